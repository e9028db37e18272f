// Stand-in for the hybrid-app engine's resource look-ups (the engine is the host program and is not rebuilt).
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;

/** Looks resources up by name in the running application. */
public class EUExUtil {

    private static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    private static int getResId(String name, String type) {
        Context context = app();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResLayoutID(String name) {
        return getResId(name, "layout");
    }

    public static int getResIdID(String name) {
        return getResId(name, "id");
    }

    public static String getString(String name) {
        int id = getResId(name, "string");
        return id == 0 ? "" : app().getString(id);
    }
}
