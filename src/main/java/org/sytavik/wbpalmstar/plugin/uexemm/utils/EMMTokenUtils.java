package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;

import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class EMMTokenUtils {

    /** This device's token for the app: the same on every call. */
    public static String getSoftToken(Context ctx, EMMWWidgetData wData) {
        return MD5Encryption.getMD5Code(EMMDataMgr.getDeviceId(ctx) + ":" + wData.m_appId + ":" + wData.m_appkey);
    }

    public static void saveAccessToken(Context ctx, String appId, String accessToken) {
        SharedPrefUtils.putString(ctx, appId, "accessToken", accessToken);
    }

    public static String getAccessTokenByAppId(Context ctx, String appId) {
        return SharedPrefUtils.getString(ctx, appId, "accessToken", "");
    }

    public static void removeAccessTokenByAppId(Context ctx, String appId) {
        SharedPrefUtils.putString(ctx, appId, "accessToken", null);
    }
}
