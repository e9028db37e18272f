/*
 * Builds and shows the plugin's modal dialogs: network or API failure prompts, exit prompts, an
 * erase-data spinner, the upgrade prompt and a signature-error prompt. Most entry points act only
 * when the Context is an Activity and build the dialog inside runOnUiThread.
 * dismissEraseDataDialog and signatureError post to the main Looper instead. Button and message
 * texts come from EUExUtil string resources. Exit buttons kill the process when m_wgtType is 0 and
 * otherwise ask EMMAgent to finish the sub-widget. The erase-data spinner is held in a static
 * field that the show and dismiss methods share.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.CircleGradualProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.CircleProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.ProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.RollProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.StraightProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class EmmDialog {

	/**
	 * Refers to the spinner from the latest showEraseDataDialog call; dismissEraseDataDialog
	 * closes whichever dialog this refers to.
	 */
	private static ProgressDialog eraseDataDialog;
	/**
	 * 提示网络异常
	 * @param context
	 */
	public static void showMAMFail(Context context,EMMWWidgetData wData) {
		// Uses errorType 0, so the negative button only dismisses the dialog, and handler and
		// isAutoStartEMM go unused.
		String errMsg = EUExUtil.getString("plugin_uexemm_network_error_msg");
		showMAMFail(context, wData, 0, errMsg, null, false);
	}

	public static void showMAMFail(Context context, String errorHint, EUExEMM.EMMHandler handler, EMMWWidgetData wData, boolean isAutoStartEMM) {
		// Uses errorType 1, which turns the negative button into a retry using this handler and
		// flag.
		showMAMFail(context, wData, 1, errorHint, handler, isAutoStartEMM);
	}

	/**
	 * 
	 * @param context
	 * @param wData 当前application的更新数据
	 * @param errorType 0:未响应（网络异常），1：EMM API返回的错误。
	 * @param errMsg  若error=1,则errMsg为EMM API返回的异常内容。
	 */
	private static void showMAMFail(final Context context,
									final EMMWWidgetData wData,
									final int errorType,
									final String errMsg,
									final EUExEMM.EMMHandler handler,
									final boolean isAutoStartEMM){
		// With a non-Activity context nothing is shown and no button action can ever run.
		if(context instanceof Activity){
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String confirmStr = "";
					String cancelStr = "";
					String title = "";
					String msg ;
					// Type 0 gets the exit-app label; any other type gets the exit-sub-app label.
					if(wData.m_wgtType==0){
						confirmStr = EUExUtil.getString("plugin_uexemm_exit_app");
					}else{
						confirmStr = EUExUtil.getString("plugin_uexemm_exit_sub_app");
					}

					// Type 0 pairs a "continue" button with the network-error title; any other
					// type pairs "retry" with the warning title.
					if (errorType == 0) {
						cancelStr = EUExUtil.getString("plugin_uexemm_continue");
						title = EUExUtil.getString("plugin_uexemm_network_error_title");
					}else {
						cancelStr = EUExUtil.getString("plugin_uexemm_retry");
						title = EUExUtil.getString("plugin_uexemm_warning_title");
					}
					AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);

					// A null or empty errMsg falls back to the generic failure message.
					if(TextUtils.isEmpty(errMsg)){
						msg = EUExUtil.getString("plugin_uexemm_mamfail_msg");
					} else {
						msg = errMsg;
					}
					// An effectively final copy, so the exit listener can pass the message that
					// was actually shown to finishWidget.
					final String showMsg = msg;
					// Not cancelable, so only the two buttons close the dialog.
					normalDialog.setMessage(msg).setTitle(title).setCancelable(false);
					normalDialog.setPositiveButton(confirmStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if(wData.m_wgtType==0){
								android.os.Process.killProcess(android.os.Process.myPid());
							}else{
								EMMAgent.getInstance().finishWidget(showMsg, wData.m_appId);
							}
						}
					});
					normalDialog.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Retry reruns widgetStartup with the same context, data, handler and
							// auto-start flag and a null last argument; for type 0 the button only
							// dismisses.
							if (1 == errorType) {
								// 重试：重新调用EMMAgent.widgetStartup()
								EMMAgent.getInstance().widgetStartup(context, wData, handler, isAutoStartEMM, null);
							}
						}
					});
					normalDialog.show();
				}
			});
		}
	}
	
	/**
	 * 显示结束的dialog
	 * @param mContext
	 * @param msg
	 */
	public static void showExitAppDialog(Context mContext, EMMWWidgetData mCurWData, String msg){
		// Passes an empty URL, so the dialog gets no second button.
		showExitAppDialog(mContext, mCurWData, msg, "");
	}

	public static void showExitAppDialog(final Context mContext,final EMMWWidgetData data,final String errorMsg, final String replaceVerUrl){
		if(mContext instanceof Activity){
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String str = "";
					if(data.m_wgtType==0){
						str = EUExUtil.getString("plugin_uexemm_exit_app");
					}else{
						str = EUExUtil.getString("plugin_uexemm_exit_sub_app");
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(errorMsg)
							.setCancelable(false)
							.setPositiveButton(str, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							if(data.m_wgtType==0){
								android.os.Process.killProcess(android.os.Process.myPid());
							}else{
								EMMAgent.getInstance().finishWidget(errorMsg, data.m_appId);
							}
						}
					});

					// A non-empty replaceVerUrl adds a button that opens the URL through an
					// ACTION_VIEW intent.
					if (!TextUtils.isEmpty(replaceVerUrl)) {
						builder.setNegativeButton(EUExUtil.getString("plugin_uexemm_goto_replce_ver"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent mIntent = new Intent();
								mIntent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(replaceVerUrl);
								mIntent.setData(content_url);
								mContext.startActivity(mIntent);

								// Clicking a button closes an AlertDialog, so showing the builder
								// again puts a new copy of the same prompt on screen.
								builder.show();
							}
						});
					}

					builder.show();
				}
			});
		}
	}

	/**
	 * 擦除数据时 展示dialog
	 * @param mContext
	 * @param text
	 */
	public static void showEraseDataDialog(final Context mContext, final String text) {
		if(mContext instanceof Activity){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each call replaces the stored reference with a new spinner, not cancelable,
					// that shows the given text.
					eraseDataDialog = new ProgressDialog(mContext);
					eraseDataDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					eraseDataDialog.setCancelable(false);
					eraseDataDialog.setMessage(text);
					eraseDataDialog.show();
				}
			});
		}
	}

	/**
	 * 擦除数据结束 关闭 dialog
	 */
	public static void dismissEraseDataDialog() {
		// Posted to the UI thread, so it runs after a showEraseDataDialog posted before it. Only a
		// dialog that is still showing is dismissed, and the reference is cleared only in that case.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (eraseDataDialog != null && eraseDataDialog.isShowing()) {
					eraseDataDialog.dismiss();
					eraseDataDialog = null;
				}
			}
		});
	}
	
	/**
	 * 提示升级
	 * @param mContext
	 * @param emmStatus
	 * @param thread
	 * @param mCurWData
	 */
	public static void showNewAppDialog(final Context mContext,
										final EMMStartReportResVO emmStatus,
										final EMMThread thread, final EMMWWidgetData mCurWData) {
		if(mContext instanceof Activity){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Blank or whitespace-only update hints are replaced by the default prompt.
					String content = emmStatus.updateHints;
					if (content == null || content.trim().length() == 0) {
						content = EUExUtil.getString("plugin_uexemm_new_app_default_prompt");
					}
					String rightButtonText = EUExUtil.getString("plugin_uexemm_update_now");
					String leftButtonText = EUExUtil.getString("plugin_uexemm_update_later");
					// Only the exact string "true" makes the update forced, which relabels the
					// left button as exit.
					if("true".equals(emmStatus.forceUpdate)){
						leftButtonText = EUExUtil.getString("plugin_uexemm_exit_app");
					}
					EMMUtils.AppInfo appInfo = EMMUtils.getAppInfo(mContext);
					ProgressBarHandler progressBarHandler = null;
					// Styles 0 to 3 pick a progress-bar handler; any other value passes null to
					// AppUpgradeDialog.
					switch (EMMAgent.UPGRADE_PROGRESS_STYLE) {
						case 0:
							progressBarHandler = new StraightProgressBarHandler();
							break;
						case 1:
							progressBarHandler = new CircleProgressBarHandler();
							break;
						case 2:
							progressBarHandler = new RollProgressBarHandler();
							break;
						case 3:
							progressBarHandler = new CircleGradualProgressBarHandler();
							break;
					}
					final AppUpgradeDialog alertDialog = new AppUpgradeDialog(mContext, progressBarHandler);
					alertDialog.setIcon(appInfo.appIcon);
					alertDialog.setTitle(appInfo.appName);
					alertDialog.setMsg(content);
					alertDialog.setRightButtonText(rightButtonText);
					// Button id 0 (right, update now) and 1 (left, later or exit) select the
					// action in NewAppButtonClick.
					NewAppButtonClick rightButtonClick = new NewAppButtonClick(0,
							mContext, mCurWData, emmStatus, thread, alertDialog);
					alertDialog.setRightButtonOnClickListener(rightButtonClick);
					alertDialog.setLeftButtonText(leftButtonText);
					NewAppButtonClick leftButtonClick = new NewAppButtonClick(1,
							mContext, mCurWData, emmStatus, thread, alertDialog);
					alertDialog.setLeftButtonOnClickListener(leftButtonClick);
					alertDialog.show();
				}
			});
		}
	}
	
	/**
	 * 签名错误的提示框
	 * @param context
	 */
	public static void signatureError(Context context){
		// Unlike the other dialogs there is no Activity check here; the dialog is built on the
		// main Looper with whatever context is given.
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
				normalDialog.setTitle(EUExUtil.getString("plugin_uexemm_warning_title"));
				normalDialog.setMessage(EUExUtil.getString("plugin_uexemm_app_sign_error_msg"));
				normalDialog.setCancelable(false);
				normalDialog.setPositiveButton(
						EUExUtil.getString("plugin_uexemm_exit_app"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The only way out of this non-cancelable prompt is to kill the
								// process.
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
				normalDialog.create();
				normalDialog.show();
			}
		});
	}

}
