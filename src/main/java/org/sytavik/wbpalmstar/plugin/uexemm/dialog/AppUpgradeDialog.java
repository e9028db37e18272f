/*
 * Shows an upgrade prompt in a custom layout, downloads an upgrade package on a worker thread into
 * a temporary file, and then starts the APK install or offers a retry. The worker thread reports
 * progress and failures by posting codes to mProgressHandler, whose handler runs on the thread
 * that built the dialog; that handler updates the bar and switches the layout through
 * updateDialogUI. downloadedSize, mTotalSize, mTmpFile and the open connection are shared between
 * the two threads, and the byte offset is saved through EMMUpgradeUtils so a later attempt can
 * resume. Patch packages are handed off to WidgetPatchDownloadTask instead. initDownloadUpgradePkg
 * or downloadPatchPkg must be called before any button or handler code runs, because those read
 * emmStatus and mEMMThread.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.ProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.AppUpgradeDialogViewVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.EMMUpgradeUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.EMMUpgradeUtils.UpdateVO;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch.WidgetPatchDownloadTask;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * Extends AlertDialog, but show and dismiss act on a separate non-cancelable AlertDialog built in
 * the constructor, so this instance's own window goes unused.
 */
@SuppressWarnings("deprecation")
public class AppUpgradeDialog extends AlertDialog {
	/**
	 * Set in saveToFile; the worker's finally block reads it to save the path, and downloadDone
	 * and the install button read it to find the package.
	 */
	private File mTmpFile = null;
	private HttpURLConnection mHttpConnection; 
	private InputStream mInStream; 
	/**
	 * Byte offset of the resume point. It is seeded from the saved UpdateVO, reset to 0 when the
	 * server ignores the range, and reset again after being saved.
	 */
	private int downloadedSize = 0;	//保存已下载Size
	/**
	 * Full package size in bytes (content length plus resume offset), or -1 when the server gives
	 * no length.
	 */
	private int mTotalSize ;//总大小
	private AlertDialog alertDialog;
	private Context mContext; 
	private ProgressBarHandler mProgressBarHandler;
	private EMMThread mEMMThread;
	private static final String FROYO_USERAGENT = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE
			+ "; en-us; " + Build.MODEL + " Build/" + "FRF91) AppleWebKit/"
			+ "533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/" + "533.1";
	/**
	 * Static, so starting a patch download cancels a task left running by any earlier instance.
	 */
	private static WidgetPatchDownloadTask netAsyncTask = null;
	private static AppUpgradeDialog mAppUpgradeDialog = null;
	private  EMMStartReportResVO emmStatus;
	private EMMWWidgetData mWidgetData;
	private AppUpgradeDialogViewVO mAppUpgradeDialogViewVO;
	private int mMaxProgress;
	/**
	 * Inflates the layout, looks each view up by resource name, and groups the views in one view
	 * object that every UI method reads. The progress bar view comes from the ProgressBarHandler
	 * rather than from a fixed id.
	 */
	public AppUpgradeDialog(Context context,ProgressBarHandler progressBarHandler) {
		super(context);
		mContext = context;
		mProgressBarHandler = progressBarHandler;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		alertDialog = builder.create();
		View dialogView = LayoutInflater.from(mContext).inflate(EUExUtil.getResLayoutID("plugin_emm_new_app_dialog_layout"), null);
		RelativeLayout rly = (RelativeLayout) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_rly"));
		ImageView ivIcon = (ImageView) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dailog_tile_icon"));
		TextView tvTitle = (TextView) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dailog_tile_tv"));
		TextView tvMsg = (TextView) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dialog_msg"));
		Button rightBtn = (Button) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dailog_right_btn"));
		Button leftBtn = (Button) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dailog_left_btn"));
		View progressBar = mProgressBarHandler.getProgressBar(context, dialogView);
		Button centerBtn = (Button) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dailog_center_btn"));
		mAppUpgradeDialogViewVO = new AppUpgradeDialogViewVO(dialogView,rly,ivIcon,tvTitle,progressBar,tvMsg,rightBtn,leftBtn,centerBtn);
		// Upper bound used by setProgress to clamp values.
		mMaxProgress  = mProgressBarHandler.getMaxProgress(progressBar);
	}
	@Override
	public void setIcon(Drawable icon){
		mAppUpgradeDialogViewVO.getIvIcon().setBackground(icon);
	}
	public void setTitle(String title){
		mAppUpgradeDialogViewVO.getTvTitle().setText(title);
	}
	public void setMsg(String msg){
		// Returns are converted first, then the text is parsed as HTML, so markup in a server
		// message renders as styled text.
		String tempMsg = EMMUtils.replaceReturn(msg);
		mAppUpgradeDialogViewVO.getTvMsg().setText(Html.fromHtml(tempMsg));
	}
	public void setRightButtonText(String text) {
		// Setting a button's text is also what makes that button visible.
		mAppUpgradeDialogViewVO.getRightBtn().setVisibility(View.VISIBLE);
		mAppUpgradeDialogViewVO.getRightBtn().setText(text);
	}
	public void setRightButtonOnClickListener(View.OnClickListener onClickListener) {
		mAppUpgradeDialogViewVO.getRightBtn().setOnClickListener(onClickListener);
	}
	public void setLeftButtonText(String text) {
		mAppUpgradeDialogViewVO.getLeftBtn().setVisibility(View.VISIBLE);
		mAppUpgradeDialogViewVO.getLeftBtn().setText(text);
	}
	public void setLeftButtonOnClickListener(View.OnClickListener onClickListener) {
		mAppUpgradeDialogViewVO.getLeftBtn().setOnClickListener(onClickListener);
	}
	public void setCenterButtonText(String text) {
		mAppUpgradeDialogViewVO.getCenterBtn().setVisibility(View.VISIBLE);
		mAppUpgradeDialogViewVO.getCenterBtn().setText(text);
	}
	public void setCenterButtonOnClickListener(View.OnClickListener onClickListener) {
		mAppUpgradeDialogViewVO.getCenterBtn().setOnClickListener(onClickListener);
	}
	/**
	 * Every handler message passes through here, so the negative status codes are ignored rather
	 * than drawn. Values above the bar's maximum are clamped: with a maximum of 100, an input of
	 * 150 shows as 100.
	 */
	public void setProgress(int progress) {
		if (progress >= 0) {
			if(progress > mMaxProgress){
				progress = mMaxProgress;
			}
			mProgressBarHandler.setProgress(mAppUpgradeDialogViewVO.getProgressBar(),progress);
		}
	}
	@Override
	public void show() {
		alertDialog.show();
		// The custom view is installed after show(), so the builder's own content, set up when the
		// dialog is shown, does not replace it.
		alertDialog.getWindow().setContentView(mAppUpgradeDialogViewVO.getDialogView());
	}
	@Override
	public void dismiss() {
		alertDialog.dismiss();
	}
	
	/**
	 * Options for updateDialogUI types 1 and 2. pkgType picks which download the retry button
	 * restarts.
	 */
	public static class UpdateDialogUIConfig {
		public boolean forceUpdate;
		public String msg;
		public String mimetype;
		public String pkgType;
	}
	
	/**
	 * Callers pass a bare extension such as "apk", not a full path, which is what MimeTypeMap
	 * expects.
	 */
	private String getMimeType(String filePath) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath);
	}

	/**
	 * 下载升级包
	 * @param context
	 * @param emmStatus
	 * @param mWidgetData
	 * @param mEMMThread
	 */
	public void initDownloadUpgradePkg(Context context,EMMStartReportResVO emmStatus,EMMWWidgetData mWidgetData,EMMThread mEMMThread){
		// These fields must be set before the download starts, because the worker thread, the
		// handler and the button listeners all read them.
		this.mContext = context;
		this.emmStatus = emmStatus;
		this.mWidgetData = mWidgetData;
		this.mEMMThread = mEMMThread;
		downloadUpgradePkg(context);
	}
	
	
	private void downloadUpgradePkg(final Context context) {
		// Type 0 switches the layout to its downloading state before the worker thread starts.
		updateDialogUI(context,0, null);
		final String url = this.emmStatus.newAppUrl;
		// The saved record holds the size and offset from an earlier attempt at the same URL, so
		// that attempt can be resumed.
		final UpdateVO updateVO = EMMUpgradeUtils.getUpdateVO(mContext, this.emmStatus.pkgType , this.emmStatus.newAppUrl);
		mTotalSize = updateVO.totalSize;
		downloadedSize = updateVO.downloaded;
		new Thread() {
			@Override
			public void run() {
				try {
					// Without mounted external storage, code -2 closes the dialog, shows a toast
					// and wakes mEMMThread.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 检测sd是否可用
						mProgressHandler.sendMessage(mProgressHandler.obtainMessage(-2, EUExUtil.getString("plugin_uexemm_no_sd_card")));
						return;
					}
					mHttpConnection = EMMHttpURLConnection.getHttpURLConnection(context, url, 40000, false);
					mHttpConnection.setRequestMethod("GET");
					mHttpConnection.addRequestProperty("Connection", "Keep-Alive");
					mHttpConnection.addRequestProperty("Charset", "utf-8");
					mHttpConnection.addRequestProperty("User-Agent", FROYO_USERAGENT);
					// This setter is static, so it changes redirect handling for every
					// HttpURLConnection in the process.
					HttpURLConnection.setFollowRedirects(true);
					// On resume, asks for the remainder of the file; with 5000 bytes saved, the
					// header is "bytes=5000-". Both spellings of the header name are sent.
					if (downloadedSize != 0) {
						// **important:检查文件大小, 设置HTTP头**
						mHttpConnection.addRequestProperty("RANGE", "bytes=" + downloadedSize + "-");
						mHttpConnection.addRequestProperty("Range", "bytes=" + downloadedSize + "-");
					}
					String cookieString = getCookie(url);
					if (cookieString != null) {
						mHttpConnection.setRequestProperty("Cookie", cookieString);
					}
					LogUtils.logDebug("requestUrl: " + url);
					mHttpConnection.connect();
					int responseCode = mHttpConnection.getResponseCode();
					LogUtils.logDebug("responseCode: " + responseCode);
					// Only a 206 response with a Content-Range header counts as a resumed
					// transfer. Any other 2xx reply carries the whole body, so the offset goes
					// back to 0 and the file is rewritten from its start.
					if (responseCode >= 200 && responseCode < 300) {
						String responseSize = "";

						if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
							responseSize = mHttpConnection.getHeaderField("Content-Range");
						}
						if (TextUtils.isEmpty(responseSize)) {// 服务器不支持断点续传，从头下载
							downloadedSize = 0;
							LogUtils.logDebugO("Server doesn't support Resuming Broken Transfer!");
						} else {
							LogUtils.logDebugO("Content-Range = " + responseSize);
						}

						saveToFile(context, mHttpConnection, url, updateVO);
					} else {
						// Non-2xx replies go through code -4, which shows the failure layout with
						// a retry button.
						mProgressHandler.sendMessage(mProgressHandler.obtainMessage(-4, EUExUtil.getString("plugin_uexemm_connect_error")));
					}
				} catch (Exception e) {
					e.printStackTrace();
					mProgressHandler.sendMessage(mProgressHandler.obtainMessage(-4, EUExUtil.getString("plugin_uexemm_download_error")));
				} finally {
					// Runs on success and on failure alike: it saves the file path, total and
					// offset for the next attempt, then clears the in-memory offset.
					String filePath = "";
					if(mTmpFile != null){
						filePath = mTmpFile.getAbsolutePath();
					}
					EMMUpgradeUtils.updateUpdateVO(mContext,filePath,  emmStatus.pkgType, url, mTotalSize, downloadedSize);
					downloadedSize = 0;
				}
			}
		}.start();

	}
	
	/**
	 * msg.what carries either a percentage below 100, the code 100, or a negative status: -1 done,
	 * -2 no storage, -3 stop only, -4 failure. obj carries the file extension or an error text.
	 */
	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int progress = msg.what;
			setProgress(progress);
			switch (progress) {
			case -1:// 下载完成
				downloadDone(mContext, (String) msg.obj);
				break;
			case 100:// 进度条显示完成
				// Defers the done step by one second so the full bar stays visible first. It
				// returns early, so the connection stays open until code -1 arrives.
				mProgressHandler.sendMessageDelayed(mProgressHandler.obtainMessage(-1, msg.obj), 1000);
				return;
			case -4:// 下载出错
				UpdateDialogUIConfig config = new UpdateDialogUIConfig();
				config.msg = (String) msg.obj;
				config.forceUpdate = "true".equals(emmStatus.forceUpdate);
				config.pkgType = "upgrade";
				updateDialogUI(mContext,2, config);
				// A failed upgrade releases the gray-release version that was reserved for it.
				GrayRelease.freeGrayReleaseVersion(mContext, EMMAgent.s_rootWgt, emmStatus);
				break;
			case -3:
				break;
			case -2:
				dismiss();
				Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				// The start report waits for the dialog to close, as the buttons' notify does.
				synchronized (mEMMThread) {
					mEMMThread.notify();
				}
				return;
			default:
				return;
			}
			// Reached only for codes -1, -3 and -4. Because it runs on the handler thread, the
			// connection is closed from one place.
			stopDownload();//这里用handler，这样就不存在多线程同步问题
		}
	};
	
	private String getCookie(String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		return cookieManager.getCookie(url);
	}
	
	@SuppressWarnings("resource")
	private void saveToFile(final Context context, HttpURLConnection conn, String url,UpdateVO updateVO) throws Exception {
		boolean errorFlag = false;
		LogUtils.logDebug("saveToFile: url is " + url);
		try {
			mInStream = conn.getInputStream();
		} catch (IOException e1) {
			e1.printStackTrace(); 
			throw e1;
		}
		if(mInStream == null) return;
		long contentLength = conn.getContentLength(); 
		LogUtils.logDebug("contentLength:"+contentLength+ " downloadedSize:"+downloadedSize);
		// An unknown length leaves the total unknown (<= 0), so completion is sent after the loop.
		mTotalSize = contentLength > 0 ? (int) contentLength + downloadedSize : -1;
		byte buffer[] = new byte[1024*3];
		int numread; 
		RandomAccessFile dFile = null;
		String extension = FileUtils.getFileExtension(url, "apk");

		try {
			String fileName = EMMUpgradeUtils.getUpgradeTempFileName(context);
			//判断是否是第一次下载,如果第一次下载则新建文件,如果是续下载则继续写入原来的文件
			if(TextUtils.isEmpty(updateVO.filePath)){
				mTmpFile = new File(fileName+"."+extension);// 生成临时文件
			}else{
				mTmpFile = new File(updateVO.filePath);
			}
			LogUtils.logDebug("saveToFile: localFile is "+mTmpFile.getAbsolutePath());
			dFile = new RandomAccessFile(mTmpFile, "rw"); 
			// Writing starts at the resume offset; after a range rejection, this is 0.
			dFile.seek(downloadedSize);
			while((numread = mInStream.read(buffer)) != -1){ 
				dFile.write(buffer,0, numread);
				if (contentLength > 0){// 是下载进度
					downloadedSize = downloadedSize + numread;//累计已下载多少
					// Example: 5000 of 10000 bytes gives 50. The cast truncates, so 9999 bytes
					// still gives 99, and code 100 is sent only once every byte has arrived.
					int p = (int) (((float) downloadedSize / mTotalSize) * 100);// 已下载进度百分比
					if (p != 100) {// 没下载完成
						mProgressHandler.sendEmptyMessage(p);
					} else {// 下载完成，安装
						sendFullProgress(extension);
					}
				} 
			}	 
			// A stream that ends early is reported as -4. With an unknown total of -1 this check
			// never triggers.
			if (downloadedSize < mTotalSize) {
				LogUtils.logError("downLoader apk error, numread == -1!");
				mProgressHandler.sendMessage(mProgressHandler.obtainMessage(-4,EUExUtil.getString("plugin_uexemm_download_error")));
			}
			LogUtils.logDebug("saveToFile done!");
		} catch (IOException e) {
			e.printStackTrace();
			errorFlag = true;
		}finally{
			if(dFile != null){
				try {
					dFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Write errors are rethrown so the worker's catch sends the download-error message.
		if (errorFlag) {
			throw new Exception("AppUpgradeDialog progress error!");
		}else{
			//文件下载完成
			if(mTotalSize <= 0){
				LogUtils.logDebug("download finish --- downLoaderSise: "+downloadedSize);
				sendFullProgress(extension);
			}
		}
			
	}
	/**
	 * 发送进度完成信息
	 * @param extension
	 */
	private void sendFullProgress(String extension) {
		// Code 100 carries the extension; the handler later forwards it unchanged in its -1
		// message.
		mProgressHandler.sendMessage(mProgressHandler.obtainMessage(100,extension));
	}

	/**
	 * 下载完成
	 * @param context
	 * @param extension
	 */
	private void downloadDone(Context context,String extension){
		// Installs only when pkgType is "upgrade" (any case). It shows the finished layout and
		// launches the installer; if that throws, -4 reports that the app was not found. The
		// install button calls this again to retry.
		LogUtils.logDebug("downloadDone");
		UpdateDialogUIConfig config = new UpdateDialogUIConfig();
		config.forceUpdate = "true".equals(emmStatus.forceUpdate);
		if("upgrade".equalsIgnoreCase(emmStatus.pkgType)){
			String mimeType = getMimeType(extension);
			if(!TextUtils.isEmpty(mimeType)){
				config.mimetype = mimeType;
			}
			updateDialogUI(context,1,config);
			String file = mTmpFile.getAbsolutePath();
			try {
				//引导安装
				BUtility.internalInstallApk(context,file);
			} catch (Exception e) {
				e.printStackTrace();
				mProgressHandler.sendMessage(mProgressHandler.obtainMessage(-4,
		                EUExUtil.getString("plugin_uexemm_not_found_app")));
			}
		}
	}
	
	private void stopDownload(){
		// Fields are nulled after closing, so a second call does nothing.
		LogUtils.logDebug("stopDownload");
		try {
			if (mHttpConnection != null) {
				mHttpConnection.disconnect();
				mHttpConnection = null;
			}
			if (mInStream != null) {
				mInStream.close(); 
				mInStream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 
	public void updateDialogUI(final Context context,int type, final UpdateDialogUIConfig config) {
		// Type 0 shows the downloading state, 1 the finished state and 2 the failed state. Type 1
		// reads config.forceUpdate without a null check, so it needs a config. Type 2 falls back
		// to default texts when config is null, but then its buttons do nothing.
		switch (type) {
		case 0:// 开始下载
			mProgressBarHandler.downloadNewAppBegin(mAppUpgradeDialogViewVO);
			break;
		case 1:// 下载完成，等待安装
			String str = config.forceUpdate ? EUExUtil.getString("plugin_uexemm_exit_app"):EUExUtil.getString("plugin_uexemm_upgrade_later");
			mProgressBarHandler.downloadNewAppFinish(context,mAppUpgradeDialogViewVO, EUExUtil.getString("plugin_uexemm_download_completed"), new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Closes the dialog and wakes the thread waiting on mEMMThread. A forced
					// update then ends the whole process rather than letting the old version keep
					// running.
					if (config != null) {
						dismiss();
						synchronized (mEMMThread) {
							mEMMThread.notify();
						}
						if (config.forceUpdate) {
							mEMMThread.killMyPid();
						}
					}
				}
			},str,new View.OnClickListener(){
			    @Override
			    public void onClick(View v) {
			        if(config != null){
			            // Takes the extension from the temp file's own path, since the original
			            // message is gone by now.
			            String extName = FileUtils.getFileExtension(mTmpFile.getAbsolutePath(), "apk");
			            downloadDone(context, extName);
			        }
			    }
			},EUExUtil.getString("plugin_uexemm_install_upgrade") );
			break;
			case 2:// 下载失败
				final String msg = config != null ? config.msg : EUExUtil.getString("plugin_uexemm_download_fail");
				final String exitBtnText = config != null && config.forceUpdate ? EUExUtil.getString("plugin_uexemm_exit_app"):EUExUtil.getString("plugin_uexemm_upgrade_later") ;
				mProgressBarHandler.downloadNewAppFinish(context,mAppUpgradeDialogViewVO, msg, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (config != null) {
							dismiss();
							synchronized (mEMMThread) {
								mEMMThread.notify();
							}
							if (config.forceUpdate) {
								mEMMThread.killMyPid();
							}
						}
					}
				},exitBtnText,new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (config != null) {
							// Retry restarts the matching download. An upgrade resumes from
							// whatever offset the worker's finally block saved.
							if("upgrade".equals(config.pkgType)){
								downloadUpgradePkg(context);
							}else if("patch".equals(config.pkgType)){
								downloadPatchPkg();
							}
						}
					}
				},EUExUtil.getString("plugin_uexemm_download_again"));
				break;
			default:
				break;
		}
	}
	
	/**
	 * 下载补丁包
	 * @param context
	 * @param emmStatus
	 * @param mWidgetData
	 * @param mEMMThread
	 * @param mDialog
	 */
	public void downloadPatchPkg(Context context,EMMStartReportResVO emmStatus,EMMWWidgetData mWidgetData,EMMThread mEMMThread,AppUpgradeDialog mDialog){
		// Stores the same fields as initDownloadUpgradePkg. The given dialog goes into a static
		// field and is passed on to the patch task.
		this.mContext = context;
		this.emmStatus = emmStatus;
		this.mWidgetData = mWidgetData;
		this.mEMMThread = mEMMThread;
		mAppUpgradeDialog = mDialog;
		downloadPatchPkg();
	}
	
	private void downloadPatchPkg() {
		if (netAsyncTask != null) {
			netAsyncTask.cancel(true);
			netAsyncTask = null;
		}
		UpdateVO vo = EMMUpgradeUtils.getUpdateVO(mContext,emmStatus.pkgType,
				emmStatus.newAppUrl);
		updateDialogUI(mContext,0, null);
		netAsyncTask = new WidgetPatchDownloadTask(mContext,emmStatus,mEMMThread,mAppUpgradeDialog,mWidgetData);
		// A saved partial patch resumes with its offset and total as extra arguments. Otherwise
		// only the URL is passed.
		if(!vo.isContinue){
			netAsyncTask.execute(emmStatus.newAppUrl);
		}else{
			netAsyncTask.execute(emmStatus.newAppUrl,vo.downloaded,vo.totalSize);
		}
	}
}
