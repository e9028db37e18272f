package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * 灰度发布: 不升级(或下载失败)时归还本设备在灰度版本中的名额. 记录保存到服务器确认为止,
 * 每次启动后再发送一次未确认的记录.
 */
public class GrayRelease {
	private static final String FILE = "grayRelease";

	public static void freeGrayReleaseVersion(Context ctx, EMMWWidgetData wData, EMMStartReportResVO status) {
		if ("true".equals(status.grayRelease)) {
			SharedPrefUtils.putString(ctx, FILE, wData.m_appId, status.newAppVersion);
			free(ctx, wData);
		}
	}

	public static void checkGrayReleaseNewVersion(Context ctx, EMMWWidgetData wData) {
		if (SharedPrefUtils.getString(ctx, FILE, wData.m_appId) != null) {
			free(ctx, wData);
		}
	}

	private static void free(final Context ctx, final EMMWWidgetData wData) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject().put("appId", wData.m_appId)
							.put("version", SharedPrefUtils.getString(ctx, FILE, wData.m_appId))
							.put("softToken", EMMTokenUtils.getSoftToken(ctx, wData));
					String res = EMMHttpURLConnection.sendPostRequestByStream(ctx, wData, EMMURLMgr.getUrlFreeGrayRelease(),
							EMMDataMgr.putDataToJsonObj(json).toString()).getResult();
					if (EMMHttpURLConnection.isSuccess(res)) {
						SharedPrefUtils.putString(ctx, FILE, wData.m_appId, null);
					}
				} catch (Exception e) {
					LogUtils.oe("GrayRelease", e);
				}
			}
		}.start();
	}
}
