package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;

/**
 * 向EMM服务查询本机地址的位置, 按appId保存应答.
 */
public class IPLocation {
    private static final Map<String, String> sLocations = new ConcurrentHashMap<>();

    public static void getIPLocation(final Context ctx, final String appId) {
        new Thread("IPLocation") {
            @Override
            public void run() {
                try {
                    String result = EMMHttpURLConnection.sendPostRequestByStream(ctx, null,
                            EMMURLMgr.getUrlIPLocation(), new JSONObject().put("appId", appId).toString()).getResult();
                    if (EMMHttpURLConnection.isSuccess(result)) {
                        sLocations.put(appId, result);
                    }
                } catch (Exception e) {
                    LogUtils.oe("getIPLocation", e);
                }
            }
        }.start();
    }

    /** 保存的应答, 没有时为null */
    public static String getLocation(String appId) {
        return sLocations.get(appId);
    }
}
