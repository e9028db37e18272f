// Stand-in for the hybrid-app engine's page activity (the engine is the host program and is not rebuilt).
package org.sytavik.wbpalmstar.engine;

import android.app.Activity;
import android.content.Intent;

import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

/**
 * The activity that holds the pages. It hands an activity result to the plug-in that registered
 * for it, as the engine does.
 */
public class EBrowserActivity extends Activity {
    private EUExBase mResultReceiver;

    public void registerActivityResult(EUExBase plugin) {
        mResultReceiver = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mResultReceiver != null) {
            mResultReceiver.onActivityResult(requestCode, resultCode, data);
        }
    }
}
