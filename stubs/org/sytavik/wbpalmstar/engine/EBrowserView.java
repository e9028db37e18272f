// Stand-in for the hybrid-app engine's page view (the engine is the host program and is not rebuilt).
package org.sytavik.wbpalmstar.engine;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The page a plug-in belongs to. The real engine evaluates the JavaScript in its web view; this
 * stand-in logs each script and keeps it in order, so the host can print what the page received.
 */
public class EBrowserView {
    public final List<String> scripts = new CopyOnWriteArrayList<>();

    public void loadUrl(String js) {
        Log.i("EBrowserView", js);
        scripts.add(js);
    }
}
