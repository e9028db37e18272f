package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class EMMDataMgr {
    private static String sDeviceId;

    /** This device's id; kept for putDataToJsonObj once read. */
    public static String getDeviceId(Context ctx) {
        if (sDeviceId == null) {
            sDeviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return sDeviceId;
    }

    /** Adds this device's data to json and returns it. */
    public static JSONObject putDataToJsonObj(JSONObject json) {
        try {
            json.put("platform", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
            json.put("deviceId", sDeviceId);
            json.putOpt("ipLocation", IPLocation.getLocation(json.optString("appId")));
        } catch (JSONException e) {
            LogUtils.oe("putDataToJsonObj", e);
        }
        return json;
    }

    /** An absolute path, file:// or wgt:// (under the widget's data folder) to an absolute path; else "". */
    public static String parsePath(Context ctx, EMMWWidgetData wData, String path) {
        if (path.startsWith("wgt://")) {
            return new File(ctx.getFilesDir(), "widgetone/apps/" + wData.m_appId + "/" + path.substring(6)).getAbsolutePath();
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        return path.startsWith("/") ? path : "";
    }

    public static void saveGridListInfo(Context ctx, String info) {
        SharedPrefUtils.putString(ctx, "emm", "gridListInfo", info);
    }
}
