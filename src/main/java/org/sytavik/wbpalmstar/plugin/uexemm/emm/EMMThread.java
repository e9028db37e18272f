/*
 * Sends one request to the EMM server on its own thread. run builds the URL for mKind, turns
 * mOptions and mHead into headers, and sends a GET or a JSON POST. For kind 0 it handles the
 * startup report; for other kinds it stores side effects and usually passes the result to the
 * handler under FLAGS[mKind]. The startup path may block on this object's monitor until the
 * new-app dialog notifies it. One static analytics thread is shared by all instances and is
 * replaced whenever a startup report carries a reportStrategy.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.SubWidgetAnalyticsThread;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.EmmDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMURLMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequestHeadVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMAppVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * 向EMM服务发送一个请求, 应答交给EMMHandler. kind见EMMURLMgr.
 */
public class EMMThread extends Thread {
    /** 各请求类型的回调flag */
    private static final int[] FLAGS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 17, 18, 14, 19};
    /**
     * Shared by every EMMThread; startAnalytics stops the previous thread before storing a new
     * one, so at most one is held here.
     */
    private static SubWidgetAnalyticsThread sAnalyticsThread;
    private Context mContext;
    private EUExEMM.EMMHandler mHandler;
    private EMMWWidgetData mWData;
    private int mKind;
    private JSONObject mJson;
    private AppCanCertVO mCertVO;
    private EMMAppVO mOptions;
    private Object mHead;
    private boolean mIsGet;
    /**
     * Read only on the startup-report path, to decide whether the report is also sent to the
     * handler.
     */
    private boolean mIsCallback;
    /**
     * Volatile so that a finish call made from another thread is seen by run.
     */
    private volatile boolean mIsFinished;

    private EMMThread(Context ctx, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int kind, JSONObject json) {
        super("EMMThread-" + kind);
        mContext = ctx;
        mHandler = handler;
        mWData = wData;
        mKind = kind;
        mJson = json;
    }

    public static EMMThread getPostThread(Context ctx, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int kind, JSONObject json) {
        return new EMMThread(ctx, handler, wData, kind, json);
    }

    /**
     * mOptions fields become request headers in run; mCertVO must be set if this kind returns a
     * certificate (kind 12).
     */
    public static EMMThread getPostThread(Context ctx, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int kind,
                                          JSONObject json, AppCanCertVO certVO, EMMAppVO options) {
        EMMThread thread = new EMMThread(ctx, handler, wData, kind, json);
        thread.mCertVO = certVO;
        thread.mOptions = options;
        return thread;
    }

    public static EMMThread getPostThread(Context ctx, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int kind,
                                          JSONObject json, HttpRequestHeadVO head) {
        EMMThread thread = new EMMThread(ctx, handler, wData, kind, json);
        thread.mHead = head;
        return thread;
    }

    /**
     * GET requests send no body; run appends appId, and userName when mCertVO is set, as
     * URL-encoded query parameters.
     */
    public static EMMThread getGetDataThread(Context ctx, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int kind) {
        EMMThread thread = new EMMThread(ctx, handler, wData, kind, null);
        thread.mIsGet = true;
        return thread;
    }

    public static EMMThread getGetCertDataThread(Context ctx, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int kind,
                                                 AppCanCertVO certVO) {
        EMMThread thread = getGetDataThread(ctx, handler, wData, kind);
        thread.mCertVO = certVO;
        return thread;
    }

    /**
     * options only feeds the JSON body and is not stored in mOptions, so it adds no headers. If
     * building the JSON throws, the thread still gets the fields put so far.
     */
    public static EMMThread widgetStartupThread(Context ctx, EUExEMM.EMMHandler handler, EMMWWidgetData wData, int kind,
                                                boolean isCallback, EMMAppVO options) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", wData.m_appId);
            json.put("version", wData.m_ver);
            json.put("channelCode", wData.m_channelCode);
            json.put("softToken", EMMTokenUtils.getSoftToken(ctx, wData));
            json.put("serviceType", options.serviceType);
            json.putOpt("jwtKey", options.jwtKey);
            json = EMMDataMgr.putDataToJsonObj(json);
        } catch (Exception e) {
            LogUtils.oe("widgetStartupThread", e);
        }
        EMMThread thread = new EMMThread(ctx, handler, wData, kind, json);
        thread.mIsCallback = isCallback;
        return thread;
    }

    /** 结束后的应答不再处理 */
    public void finish() {
        mIsFinished = true;
    }

    public void killMyPid() {
        Process.killProcess(Process.myPid());
    }

    public static void stopAnalytics() {
        if (sAnalyticsThread != null) {
            sAnalyticsThread.stopSelf();
            sAnalyticsThread = null;
        }
    }

    @Override
    public void run() {
        try {
            String url = EMMURLMgr.getUrl(mKind);
            if (mIsGet) {
                url += "?appId=" + URLEncoder.encode(mWData.m_appId, "UTF-8");
                if (mCertVO != null) {
                    url += "&userName=" + URLEncoder.encode(mCertVO.userName, "UTF-8");
                }
            }
            Map<String, String> heads = new HashMap<>();
            // mOptions is read first and mHead second, so when both serialize the same key,
            // mHead's value wins.
            for (Object vo : new Object[]{mOptions, mHead}) {
                if (vo != null) {
                    for (Map.Entry<String, JsonElement> e : DataHelper.gson.toJsonTree(vo).getAsJsonObject().entrySet()) {
                        heads.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
            // A null body makes request use GET; a POST without JSON sends "{}".
            EMMHttpURLConnection conn = EMMHttpURLConnection.request(mContext, url,
                    mIsGet ? null : String.valueOf(mJson == null ? new JSONObject() : mJson), heads);
            String result = conn.getResult();
            // Checked only after the response arrives, so a finished thread still makes the
            // network call but stores nothing and sends no callback.
            if (mIsFinished) {
                return;
            }
            // The startup report bypasses FLAGS: handleStartReportResult decides about the
            // callback, and startAnalytics runs only after it returns, which may be after the
            // new-app dialog releases the wait.
            if (mKind == 0) {
                handleStartReportResult(result);
                startAnalytics(result);
                return;
            }
            // For kind 12 the body is the certificate file itself, so it is written to disk and
            // the result becomes its path. When EMMAgent reports a login in progress, that path
            // goes to EMMAgent instead of the handler.
            if (mKind == 12 && conn.getBytes() != null) {
                result = saveCert(conn.getBytes());
                if (EMMAgent.getInstance().isLogining()) {
                    EMMAgent.getInstance().loginAfterLoadCert(mContext, mWData, mHandler, result);
                    return;
                }
            } else if (result == null) {
                JSONObject fail = new JSONObject();
                fail.put("status", "fail");
                fail.put("info", EUExUtil.getString("plugin_uexemm_network_error_msg"));
                result = fail.toString();
            } else if (EMMHttpURLConnection.isSuccess(result)) {
                saveAnswer(result);
            }
            // FLAGS remaps the kind for the callback, e.g. kind 12 is reported as 17, while kinds
            // 0 to 11 keep their number.
            mHandler.send2Callback(result, FLAGS[mKind]);
        } catch (Exception e) {
            LogUtils.oe("EMMThread " + mKind, e);
        }
    }

    /**
     * Called only for answers with status "ok". Kind 1 stores login properties. Kind 3 stores the
     * access token, the service type and jwtKey when a jwtKey is present, and offline-login data.
     * Kind 9 drops the stored token.
     */
    private void saveAnswer(String result) throws Exception {
        if (mKind == 1) {
            EMMAgent.getInstance().saveLoginProperty(mContext, result);
        } else if (mKind == 3) {
            EMMTokenUtils.saveAccessToken(mContext, mWData.m_appId, new JSONObject(result).optString("accessToken"));
            if (mOptions != null && !TextUtils.isEmpty(mOptions.jwtKey)) {
                EMMUtils.saveServiceTypeAndJwtKey(mContext, mWData.m_appId, mOptions.serviceType, mOptions.jwtKey);
            }
            if (EMMAgent.getAppStatus().isOfflineLogin) {
                EMMUtils.saveOfflineLoginInfo(mContext, mJson, result);
            }
        } else if (mKind == 9) {
            EMMTokenUtils.removeAccessTokenByAppId(mContext, mWData.m_appId);
        }
    }

    private String saveCert(byte[] cert) throws Exception {
        // Saved as emmcert/<userName>.p12 under the app's files dir, overwriting any earlier file
        // for that user; the caller's AppCanCertVO also gets the new path.
        File file = new File(mContext.getFilesDir(), "emmcert/" + mCertVO.userName + ".p12");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(cert);
        out.close();
        mCertVO.certPath = file.getAbsolutePath();
        EMMUtils.saveCertPath(mContext, mCertVO.userName, mCertVO.certPath);
        return mCertVO.certPath;
    }

    private void startAnalytics(String result) {
        try {
            // Parsed before stopAnalytics is called, so an answer without reportStrategy leaves
            // the running analytics thread as it was.
            int strategy = new JSONObject(result).getInt("reportStrategy");
            stopAnalytics();
            sAnalyticsThread = new SubWidgetAnalyticsThread(mWData, mContext, strategy);
            sAnalyticsThread.start();
        } catch (Exception e) {
            LogUtils.logDebug("no report strategy");
        }
    }

    /** 启动上报的应答: 失败, 禁用, 擦除数据, 新版本(等待对话框按钮notify), 回调 */
    private void handleStartReportResult(String result) {
        // With no response, the failure dialog is shown and no callback is sent, whatever
        // mIsCallback is.
        if (result == null) {
            EmmDialog.showMAMFail(mContext, mWData);
            return;
        }
        EMMStartReportResVO vo = null;
        try {
            vo = DataHelper.gson.fromJson(result, EMMStartReportResVO.class);
        } catch (Exception e) {
            LogUtils.oe("handleStartReportResult", e);
        }
        // Unparseable answers and any status other than "ok" end here, passing the server's info
        // when the answer could be parsed.
        if (vo == null || !EMMHttpURLConnection.isSuccess(result)) {
            EmmDialog.showMAMFail(mContext, vo == null ? null : vo.info, mHandler, mWData, mIsCallback);
            return;
        }
        if ("true".equals(vo.eraseData)) {
            EmmDialog.showEraseDataDialog(mContext, EUExUtil.getString("plugin_uexemm_erase_data"));
            mContext.getSharedPreferences(mWData.m_appId, Context.MODE_PRIVATE).edit().clear().commit();
            deleteFile(new File(EMMDataMgr.parsePath(mContext, mWData, "wgt://")));
            EmmDialog.dismissEraseDataDialog();
        }
        // Written after the erase step, so this report and its appParam, disablePlugins and
        // disableWindows values are kept; a disabled app still gets them stored.
        EMMUtils.saveWidgetReportResult(mContext, mWData.m_appId, result);
        SharedPrefUtils.putString(mContext, mWData.m_appId, "appParam", vo.appParam);
        SharedPrefUtils.putString(mContext, mWData.m_appId, "disablePlugins", vo.disablePlugins);
        SharedPrefUtils.putString(mContext, mWData.m_appId, "disableWindows", vo.disableWindows);
        // A disabled app shows the exit dialog and stops here without a callback.
        if ("true".equals(vo.appDisabled)) {
            EmmDialog.showExitAppDialog(mContext, mWData, EUExUtil.getString("plugin_uexemm_app_disabled"), vo.replaceVerUrl);
            return;
        }
        if (!TextUtils.isEmpty(vo.newAppUrl)) {
            // The dialog receives this thread and must notify this object; until then this worker
            // stays blocked in wait, and an interrupt ends it without a callback.
            EmmDialog.showNewAppDialog(mContext, vo, this, mWData);
            synchronized (this) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        if (mIsCallback) {
            mHandler.send2Callback(result, 0);
        }
    }

    private static void deleteFile(File file) {
        // listFiles is null for a plain or missing file, so the recursion stops there. Children
        // are removed before their directory because delete fails on a non-empty one.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteFile(files[i]);
        }
        file.delete();
    }
}
