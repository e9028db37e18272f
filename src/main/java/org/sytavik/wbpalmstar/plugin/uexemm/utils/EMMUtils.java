package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.PBKDF2Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class EMMUtils {
    private static final String FILE = "emm";

    public static class AppInfo {
        public Drawable appIcon;
        public String appName;
    }

    public static AppInfo getAppInfo(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo info = ctx.getApplicationInfo();
        AppInfo appInfo = new AppInfo();
        appInfo.appIcon = info.loadIcon(pm);
        appInfo.appName = info.loadLabel(pm).toString();
        return appInfo;
    }

    /** Line breaks to &lt;br&gt;, for Html.fromHtml. */
    public static String replaceReturn(String msg) {
        return msg.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
    }

    /** isDefault is not used: the tenant account is always kept. */
    public static void saveTenantAccount(Context ctx, String tenantAccount, boolean isDefault) {
        SharedPrefUtils.putString(ctx, FILE, "tenantAccount", tenantAccount);
    }

    public static String getTenantAccount(Context ctx) {
        return SharedPrefUtils.getString(ctx, FILE, "tenantAccount", "");
    }

    /** True while no tenant account is known. */
    public static boolean isAppFirstStart(String tenantAccount) {
        return TextUtils.isEmpty(tenantAccount);
    }

    public static void saveMainAppId(Context ctx, String appId) {
        SharedPrefUtils.putString(ctx, FILE, "mainAppId", appId);
    }

    public static void saveCertPath(Context ctx, String loginName, String certPath) {
        SharedPrefUtils.putString(ctx, "certPath", loginName, certPath);
    }

    public static String getCertPathByLoginName(Context ctx, String loginName) {
        return SharedPrefUtils.getString(ctx, "certPath", loginName, "");
    }

    public static void saveServiceTypeAndJwtKey(Context ctx, String appId, int serviceType, String jwtKey) {
        SharedPrefUtils.putString(ctx, appId, "serviceType", String.valueOf(serviceType));
        SharedPrefUtils.putString(ctx, appId, "jwtKey", jwtKey);
    }

    public static int getServiceTypeForAppid(Context ctx, String appId) {
        return Integer.parseInt(SharedPrefUtils.getString(ctx, appId, "serviceType", "0"));
    }

    public static String getJwtKeyForAppid(Context ctx, String appId) {
        return SharedPrefUtils.getString(ctx, appId, "jwtKey", "");
    }

    public static void saveWidgetReportResult(Context ctx, String appId, String result) {
        SharedPrefUtils.putString(ctx, appId, "reportResult", result);
    }

    public static String getWidgetReportResult(Context ctx, EMMWWidgetData wData) {
        return SharedPrefUtils.getString(ctx, wData.m_appId, "reportResult", "");
    }

    /** Keeps what EMMAgent.offLineLogin checks and answers with, by domain name. */
    public static void saveOfflineLoginInfo(Context ctx, JSONObject loginParams, String loginResult) {
        try {
            JSONObject params = new JSONObject(loginParams.toString());
            params.remove("isFirstLogin");
            String domainName = params.optString("domainName");
            byte[] data = loginResult.getBytes(Charset.forName("UTF-8"));
            SharedPrefUtils.putString(ctx, "loginInfo", domainName, PBKDF2Encryption.getSaltedHash(params.toString(), null));
            SharedPrefUtils.putString(ctx, "loginResult", domainName,
                    HexConverter.binaryToHexString(RC4Encryption.os_encrypt(data, data.length, "RC4_KEY_PLACEHOLDER")));
        } catch (JSONException e) {
            LogUtils.oe("saveOfflineLoginInfo", e);
        }
    }
}
