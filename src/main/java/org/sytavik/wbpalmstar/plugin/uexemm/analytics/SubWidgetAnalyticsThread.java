/*
 * Runs a background loop that gathers analytics for one sub-widget and either stores it locally or
 * posts it to the event-report endpoint, depending on the strategy number given at construction.
 * Before looping it lowers its own priority and asks the hosting Activity's UI thread to run
 * IPLocation for the widget's app id, so ctx must be an Activity. Each pass runs one strategy
 * branch and then waits INTERVAL_TIME ms on the thread's own monitor. The loop ends after a pass
 * in which isRunning was cleared. stopSelf clears that flag, and the local broadcast receiver
 * registered in the constructor calls stopSelf when a confirmed update arrives for this widget's
 * app id.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.Date;

import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.IPLocation;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SystemTime;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class SubWidgetAnalyticsThread extends Thread{
	
	/**
	 * Wait length in milliseconds, shared by every instance because it is static and not final. A
	 * branch may wait once and the trailing wait adds another, so a pass can take 5000 + 5000 = 10
	 * s.
	 */
	public static int INTERVAL_TIME = 5000;
	
	public static boolean dialogShow = false;

	public static boolean dialogStatus = true;
	
	/**
	 * The loop continues only while both isRun and isRunning are true; in this class only
	 * isRunning is ever cleared, by stopSelf.
	 */
	private boolean isRun = true;
	
	private boolean isRunning = true;

	/**
	 * Its m_appId keys the stored report data, the report time and the broadcast match, and the
	 * whole object goes with each HTTP post.
	 */
	private EMMWWidgetData mCurWData;
	
	public Context ctx = null;
	
	/**
	 * Selects the switch branch in run: -2, 0, 1, 2 or 3; any other value only waits.
	 */
	private int mStrategy;
	
	private BroadcastReceiver mReceiver;
	
	/**
	 * Set after the first strategy-0 pass, so the stored backlog is posted at most once per thread
	 * and later passes only save.
	 */
	private boolean strategyStartReport = false;

	private SubWidgetAnalyticsThread(){}
	
	/**
	 * The receiver is registered here, not in run, so it stays registered from construction until
	 * stopSelf runs.
	 */
	public SubWidgetAnalyticsThread(final EMMWWidgetData data,Context ctx,int strategy) {
		super("AppCan-SubWidgetAnalyticsThread");
		mCurWData = data;
		this.ctx = ctx;
		mStrategy = strategy;

		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) {
					return ;
				}
				String packageName = context.getPackageName();
				String pkg = intent.getPackage();
				// Only broadcasts aimed at this app's package are handled. The receiver stays
				// registered until a confirmed update for this widget has stopped reporting.
				if (packageName.equals(pkg)) {
					try {
						String appId = intent.getStringExtra("appId");
						String type = intent.getStringExtra("type");
						LogUtils.logDebug("SubWidgetAnalyticsThread OnReceive: "+appId+" "+type);
						// Comparing from data.m_appId means a missing appId extra just fails to
						// match, and broadcasts for other widgets are ignored.
						if (data.m_appId.equals(appId)) {
							if("updateCancelled".equals(type)){
								// 子应用取消升级，则hook也继续运行
							}else if("doUpdateWithConfirm".equals(type)){
								// The loop only sees the cleared flag after its current waits end,
								// so reporting can go on for up to one more pass.
								SubWidgetAnalyticsThread.this.stopSelf();
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(mReceiver != null && !isRunning){
						LocalBroadcastManager.getInstance(SubWidgetAnalyticsThread.this.ctx).unregisterReceiver(mReceiver);
						mReceiver = null;
					}
				}
			}
		};
		IntentFilter intentFilter  = new IntentFilter();
		intentFilter.addAction("org.sytavik.emm.widgetupdate.event.ack.action");
		LocalBroadcastManager.getInstance(ctx).registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * Unregisters at most once because mReceiver is nulled; it does not notify the waiting thread,
	 * so run stops at the end of its current pass.
	 */
	public void stopSelf(){
		if(mReceiver != null){
			LocalBroadcastManager.getInstance(ctx).unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		
		isRunning = false;
	}
	
	@Override
	public void run() {
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IPLocation.getIPLocation(ctx, mCurWData.m_appId);
			}
		});

		while(true){

			switch (mStrategy) {
			case -2: // 不上报
					// Strategy -2 never posts: each pass collects fresh data and hands it to the
					// three-argument saveReportData.
					String report = AnalyticsUtility.collectReportData(mCurWData);
					AnalyticsUtility.saveReportData(ctx,
							mCurWData.m_appId, report);
				break;

			case 0: // 启动时上报
				// On the first pass only the stored backlog is sent; data collected in this pass
				// is not added to the request body.
				if (strategyStartReport == false) {
					LogUtils.logDebug("subWidgetReportThread REPORT_STRATEGY_START");
					String reportData = AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
					// With no stored backlog the branch just waits, and the flag below is still
					// set, so the backlog is not checked again.
					if(TextUtils.isEmpty(reportData)){
						try {
							synchronized (this) {
								wait(INTERVAL_TIME);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else{
						
						String res = EMMHttpURLConnection
								.sendPostRequestByStream(ctx, mCurWData,
										EMMURLMgr.getUrlEventReport()
												+ EMMTokenUtils.getSoftToken(ctx,
														mCurWData), reportData).getResult();
						AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId,
								reportData, res);
					}
					strategyStartReport = true;
				} else {
					// Later passes store fresh data with a null result, since no post was made for
					// it.
					String reportData = AnalyticsUtility.collectReportData(mCurWData);
					AnalyticsUtility.saveReportData(ctx,
							mCurWData.m_appId, reportData, null);
				}
				
				try {
					synchronized (this) {
						wait(INTERVAL_TIME);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
	
			case 2: // 每日上报
				LogUtils.logDebug("REPORT_STRATEGY_DAILY");
				
				// A null report time means no report has been recorded yet, so the combined data
				// is posted at once.
				String reportTime = AnalyticsUtility.getReportTime(ctx,
						mCurWData.m_appId);
				// The request body is the freshly collected data followed by the stored backlog.
				String reportDailyData = AnalyticsUtility.collectReportData(mCurWData)
						+ AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
				if (reportDailyData == null || reportDailyData.length() == 0) {

					try {
						synchronized (this) {
							wait(INTERVAL_TIME);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (reportTime == null) {
						String res = EMMHttpURLConnection
								.sendPostRequestByStream(ctx, mCurWData,
										EMMURLMgr.getUrlEventReport()
												+ EMMTokenUtils.getSoftToken(ctx,
														mCurWData), reportDailyData).getResult();
						String status = AnalyticsUtility.saveReportData(ctx,
								mCurWData.m_appId, reportDailyData,res);
						// The report time moves forward only when saveReportData returns
						// "success", so after a failed post the next pass posts again instead of
						// waiting a day.
						if ("success".equals(status)) {
							AnalyticsUtility.setReportTime(ctx,
									mCurWData.m_appId);
						}
					} else {
						String res = null;
						String now = SystemTime.getNowTime();
						// Both times are parsed into Date objects so they can be compared in
						// milliseconds.
						Date reportDate = new Date(reportTime);
						Date nowDate = new Date(now);
						// 距上次上报超过一天
						if (nowDate.getTime() - reportDate.getTime() > 86400000L) {
							res = EMMHttpURLConnection
									.sendPostRequestByStream(ctx, mCurWData,
											EMMURLMgr.getUrlEventReport()
													+ EMMTokenUtils.getSoftToken(ctx,
															mCurWData), reportDailyData).getResult();
							String status = AnalyticsUtility.saveReportData(ctx,
									mCurWData.m_appId, reportDailyData,res);
							if ("success".equals(status)) {
								AnalyticsUtility.setReportTime(ctx,
										mCurWData.m_appId);
							}
	
						} else {
							// Within a day the combined data is only stored, for the next post.
							AnalyticsUtility.saveReportData(ctx,
									mCurWData.m_appId,
									reportDailyData);
						}
						
						// res is still null here when no post was made in this pass.
						LogUtils.logDebug("REPORT_STRATEGY_DAILY res == "+res);
						
						try {
							synchronized (this) {
								wait(INTERVAL_TIME);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
	
			case 1: // 实时上报
				LogUtils.logDebug("REPORT_STRATEGY_REALTIME");
				// Strategy 1 posts on every pass that has data: fresh data plus the stored
				// backlog.
				String reportRealTimeData = AnalyticsUtility.collectReportData(mCurWData)
						+ AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
				if (reportRealTimeData == null || reportRealTimeData.length() == 0) {
					try {
						synchronized (this) {
							wait(INTERVAL_TIME);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					String res = EMMHttpURLConnection
							.sendPostRequestByStream(ctx, mCurWData,
									EMMURLMgr.getUrlEventReport()
											+ EMMTokenUtils.getSoftToken(ctx,
													mCurWData), reportRealTimeData).getResult();
					AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId,
							reportRealTimeData, res);
					
					LogUtils.logDebug("REPORT_STRATEGY_REALTIME res == "+res);
					try {
						synchronized (this) {
							wait(INTERVAL_TIME);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case 3: // 仅WIFI下上报
				LogUtils.logDebug("subWidgetReportThread REPORT_STRATEGY_WIFI");
				String netName = NetworkUtils.getNetName(ctx);
				// Only an exact "WIFI" name posts; any other result, null included, takes the else
				// branch, which only stores the fresh data.
				if ("WIFI".equals(netName)) {
					String reportData = AnalyticsUtility.collectReportData(mCurWData);
					String dataWifi = AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
					String temp = reportData + dataWifi;
					if(TextUtils.isEmpty(temp)){
						try {
							synchronized (this) {
								wait(INTERVAL_TIME);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						String res = EMMHttpURLConnection
								.sendPostRequestByStream(ctx, mCurWData,
										EMMURLMgr.getUrlEventReport()
												+ EMMTokenUtils.getSoftToken(ctx,
														mCurWData), temp).getResult();
						AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId,
								temp, res);
						LogUtils.logDebug("REPORT_STRATEGY_WIFI res == "+res);
					}
				} else {
					String reportData = AnalyticsUtility.collectReportData(mCurWData);

					AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId,
							reportData, null);
					try {
						synchronized (this) {
							wait(INTERVAL_TIME);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				break;

			default:
				try {
					synchronized (this) {
						wait(INTERVAL_TIME);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			
			// Runs after every branch, so each pass lasts at least INTERVAL_TIME unless notify is
			// called on this thread object.
			try {
				synchronized (this) {
					wait(INTERVAL_TIME);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Checked only after the waits, so a stop request takes effect at the end of the
			// current pass.
			if (!isRun || !isRunning) {
				break;
			}
		}
	
	}
	
}
