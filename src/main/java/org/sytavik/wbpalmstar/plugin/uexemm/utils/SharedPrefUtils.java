package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;

public class SharedPrefUtils {

    public static String getString(Context ctx, String file, String key) {
        return getString(ctx, file, key, null);
    }

    public static String getString(Context ctx, String file, String key, String defValue) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /** A null value removes the key. */
    public static void putString(Context ctx, String file, String key, String value) {
        ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
