/*
 * Turns queued analytics events into newline-separated JSON text. It also keeps unsent text and
 * the last report time per appId in shared preferences through SharedPrefUtils.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SystemTime;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * 统计数据: 每个事件一行JSON, 未上报的按appId保存.
 */
public class AnalyticsUtility {

    public static String collectReportData(EMMWWidgetData wData) {
        StringBuilder data = new StringBuilder();
        // Takes the events out of the agent's queue, so each event is collected once. With none
        // queued, the result is "".
        for (JSONObject event : AnalyticsAgent.takeEvents()) {
            try {
                // put adds appId to the event object itself before it is written as one line
                // ending in '\n'.
                data.append(event.put("appId", wData.m_appId)).append('\n');
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data.toString();
    }

    public static String getReportData(Context ctx, String appId) {
        return SharedPrefUtils.getString(ctx, appId, "reportData", "");
    }

    public static String saveReportData(Context ctx, String appId, String data) {
        return saveReportData(ctx, appId, data, null);
    }

    /**
     * res为null(未上报)时data追加到已存的数据后; 上报成功清空并返回"success"; 上报失败保存data(已含已存的数据).
     */
    public static String saveReportData(Context ctx, String appId, String data, String res) {
        String stored = getReportData(ctx, appId);
        if (res == null) {
            // Stored "A\n" with data "B\n" gives "A\nB\n". Data that already ends with the stored
            // text is written unchanged, and with nothing stored the data is always written as is.
            SharedPrefUtils.putString(ctx, appId, "reportData", data.endsWith(stored) ? data : stored + data);
            return null;
        }
        if (EMMHttpURLConnection.isSuccess(res)) {
            SharedPrefUtils.putString(ctx, appId, "reportData", "");
            return "success";
        }
        // The stored text is replaced, not appended to, so data must already include it.
        SharedPrefUtils.putString(ctx, appId, "reportData", data);
        return null;
    }

    public static String getReportTime(Context ctx, String appId) {
        // Null until setReportTime has run once for this appId.
        return SharedPrefUtils.getString(ctx, appId, "reportTime", null);
    }

    public static void setReportTime(Context ctx, String appId) {
        SharedPrefUtils.putString(ctx, appId, "reportTime", SystemTime.getNowTime());
    }
}
