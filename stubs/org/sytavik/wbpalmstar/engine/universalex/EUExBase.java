// Stand-in for the hybrid-app engine's plug-in base class (the engine is the host program and is not rebuilt).
package org.sytavik.wbpalmstar.engine.universalex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {
    public static final String SCRIPT_HEADER = "javascript:";
    protected Context mContext;
    protected EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Makes this plug-in the receiver of the page activity's results. */
    public void registerActivityResult() {
        if (mContext instanceof EBrowserActivity) {
            ((EBrowserActivity) mContext).registerActivityResult(this);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        registerActivityResult();
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }

    /** Hands the script to the page. */
    public void onCallback(String js) {
        mBrwView.loadUrl(js);
    }

    /** Calls the page's callback function of that id with the arguments as JavaScript values. */
    public void callbackToJs(int callbackId, boolean hasNext, Object... args) {
        StringBuilder js = new StringBuilder(SCRIPT_HEADER + "uexCallback.callback(" + callbackId + "," + (hasNext ? 1 : 0));
        for (Object arg : args) {
            js.append(',').append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        onCallback(js.append(");").toString());
    }

    /** Closes the widget of that appId, whose page is this plug-in's activity, leaving resultInfo for its opener. */
    public void finishWidget(String resultInfo, String appId, boolean isWgtBG) {
        android.util.Log.i("EUExBase", "finishWidget " + appId + ": " + resultInfo);
        ((Activity) mContext).finish();
    }

    protected abstract boolean clean();
}
