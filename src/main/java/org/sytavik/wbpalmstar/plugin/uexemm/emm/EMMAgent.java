/*
 * Acts as the process-wide entry point of the EMM plugin: it turns each plugin request (login,
 * registration, logout, password change, single sign-on, user binding, code checks, JWT token
 * validation) into an EMMThread that is started with a numeric request flag and answers through
 * EMMHandler.send2Callback with a numeric callback code. Configuration and service status live in
 * static fields: initEMM loads the XML configuration and sets PLATFORM_VERSION to 3, and
 * setAppStatus must run before any method that reads mAppStatus. When PLATFORM_VERSION is not 3,
 * request JSON is enriched with tenant account, app id, soft token and EMMDataMgr data first.
 * Offline login and the offline login-window properties are answered from shared preferences
 * instead of the network, and file encryption runs in AsyncTasks.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EMMConfigManager;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.FileEncryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.PBKDF2Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.http.Http;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.HttpRequestHeadVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.IPLocation;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SafetyVerify;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.StringUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMAppVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.LoginPropertyOptionVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.ValitionJwtTokenVO;

/**
 * Singleton whose instance fields carry login state across the certificate lookup, while the
 * static fields are shared by every caller in the process.
 */
public class EMMAgent {
    /**
     * 平台版本控制: 3 表示使用旧的请求方式, 其他值使用新的请求参数(携带租户标识等).
     * */
    public static int PLATFORM_VERSION = 4;
    /**
     * 升级提示框样式
     */
    public static int UPGRADE_PROGRESS_STYLE;
    /**
     * Maps tenant account to the last login-window property JSON passed to saveLoginProperty; only
     * filled when PLATFORM_VERSION is not 3, and read by getLoginProperty when
     * option.isGetOfflineData is set.
     */
    private static Map<String, String> loginPropertyMap = new HashMap<>(1);
    /**
     * While true, initApp runs the app signature check when the service status asks for it;
     * disableCheckAppStatus sets it to false and nothing in this class sets it back.
     */
    public static boolean checkAppStatus = true;
    /**
     * Root widget recorded by initApp; widgetStartup passes it, not its own widget argument, to
     * the gray-release check.
     */
    public static EMMWWidgetData s_rootWgt;
    /**
     * Assigned by initApp only while still null, so the first non-null listener stays for the life
     * of the process.
     */
    public static StartReportResultListener mStartResultListener;
    /**
     * Plugin instance whose cbHandler receives callback code 24 when a tenant is on its first
     * start, and which finishWidget delegates to.
     */
    private EUExEMM mEMM;
    /**
     * Loaded once by initEMM; stays null until initEMM runs.
     */
    private static EMMConfigVO mEmmConfig;
    /**
     * Dereferenced without a null check by initApp, saveLoginProperty and both offline paths, so
     * setAppStatus must be called before any of them.
     */
    private static AppStatusVO mAppStatus;
    /**
     * Holds only the most recently started request thread; each request overwrites it, so clear()
     * can stop only the latest one.
     */
    private static EMMThread sEmmThread;
    /**
     * True from the moment a CA login has to fetch the user's certificate file until
     * loginAfterLoadCert resumes that login.
     */
    private boolean isLogining = false;
    /**
     * Certificate request parked by the CA login path while the certificate file is queried, then
     * reused by loginAfterLoadCert.
     */
    private AppCanCertVO mTempCertInfo = null;
    /**
     * Login parameters parked together with mTempCertInfo for the resumed login.
     */
    private JSONObject mTempLoginInfo = new JSONObject();
    /**
     * Client certificate path stored by setClientCertVO and applied in initApp, so it must be set
     * before initApp to take effect.
     */
    private String certPath = null;
    private String certPwd = null;
    /**
     * While false, widgetStartup asks IPLocation for the location on every call.
     */
    private static boolean isGetIpLocation;

    /**
     * Initialization-on-demand holder: the JVM creates the instance when getInstance first touches
     * this class, and class initialization makes that creation happen once even with concurrent
     * callers.
     */
    private static class EMMAgentHolder {
        private static final EMMAgent sInstance = new EMMAgent();
    }

    private EMMAgent() {
    }

    public static EMMAgent getInstance() {
        return EMMAgentHolder.sInstance;
    }

    /**
     * Guarded on mEmmConfig, so the version override and the XML parse run once; if
     * getEMMConfigByXML returns null, the next call runs them again.
     */
    public void initEMM(Context context) {
        if (mEmmConfig == null) {
            setEMMPluginConfig();
            LogUtils.setPackageName(context.getPackageName());
            mEmmConfig = EMMConfigManager.getEMMConfigByXML(context);
        }
    }

    /**
     * Overrides the declared PLATFORM_VERSION of 4 with 3, so after initEMM every version check
     * below takes the branch that sends requests without tenant and soft-token fields.
     */
    private void setEMMPluginConfig() {
        PLATFORM_VERSION = 3;

        UPGRADE_PROGRESS_STYLE = 0; // 使用默认的样式
    }

    public static EMMConfigVO getEMMConfig() {
        return mEmmConfig;
    }

    /**
     * 设置Appcan服务可用性(独立保存,不影响mEmmConfig对象)
     * 
     * @param appStatus
     */
    public void setAppStatus(AppStatusVO appStatus) {
        // Whether HTTPS server certificates are checked follows the service status' isCheckService
        // flag, so the status must be set before requests are made.
        mAppStatus = appStatus;
        Http.setCheckTrustCert(mAppStatus.isCheckService);
    }

    /**
     * 获取Appcan服务可用状态
     * 
     * @return
     */
    public static AppStatusVO getAppStatus() {
        return mAppStatus;
    }

    /**
     * 设置EMM插件的实例
     * 
     * @param euexemm
     */
    public void setEUExEMMInstance(EUExEMM euexemm) {
        // Keeps the first plugin instance; later calls are ignored, so callbacks that go through
        // mEMM reach the first registered instance.
        if (mEMM == null) {
            mEMM = euexemm;
        }
    }

    /**
     * 获取EMM插件实例
     * 
     * @return
     */
    public EUExEMM getEUExEMMInstance() {
        return mEMM;
    }

    public void disableCheckAppStatus() {
        checkAppStatus = false;
    }

    /**
     * 保存客户端证书信息
     * 
     * @param certPath
     *            证书路径
     * @param certPwd
     *            证书密码
     */
    public void setClientCertVO(String certPath, String certPwd) {
        this.certPath = certPath;
        this.certPwd = certPwd;
    }

    /**
     * 获取Login窗口属性
     *
     * @param context
     * @param wdata
     * @param handler
     * @param option 请求选项
     */
    public void getLoginProperty(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler,LoginPropertyOptionVO option) {
        // Three outcomes, all on callback code 1: online with isGetOfflineData answers from the
        // in-memory map (null if nothing was saved for this tenant in this process), online
        // without it queries the server, and no network falls back to the stored copy.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (option.isGetOfflineData) {
                // 用于获取登录框属性数据
                String tenantAccount = EMMUtils.getTenantAccount(context);
                String result = loginPropertyMap.get(tenantAccount);
                handler.send2Callback(result, 1);
            } else {
                getLoginPropertyOnLine(context,wdata,handler,option.jwtKey);
            }
        } else {
            getLoginPropertyOffLine(context,handler);
        }
    }



    /**
     * 获取Login窗口属性
     * 
     * @param context
     * @param wdata
     * @param handler
     */
    public void getLoginProperty(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler) {
        // Passes an empty jwtKey, so the online request keeps the default service type.
        if (NetworkUtils.isNetworkAvailable(context)) {
                getLoginPropertyOnLine(context,wdata,handler,"");
        } else {
            getLoginPropertyOffLine(context,handler);
        }
    }

    private void getLoginPropertyOffLine(Context context, EUExEMM.EMMHandler handler) {
        // Stored properties are only served when offline login is enabled; they come back with an
        // isOfflineLogin field set to "true" so the caller can tell them from a server answer,
        // otherwise the callback gets null.
        if(mAppStatus.isOfflineLogin) {
            String loginProperty = SharedPrefUtils.getString(context,"loginPropertyResult",EMMUtils.getTenantAccount(context));
            loginProperty= StringUtils.putString(loginProperty,"isOfflineLogin","true");
            handler.send2Callback(loginProperty, 1);
        }else{
            handler.send2Callback(null, 1);
        }
    }

    /**
     * When PLATFORM_VERSION is not 3, the request is a POST with tenant account and app id, and a
     * non-empty jwtKey switches it to service type 1; with version 3 it is a plain GET. Both use
     * request flag 1.
     */
    private void getLoginPropertyOnLine(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler,String jwtKey){
        if (PLATFORM_VERSION != 3) {
            try {
            String tenantAccount = EMMUtils.getTenantAccount(context);
            // On a tenant's first start no request is sent; code 24 goes to the plugin's own
            // cbHandler, not to the handler passed in.
            if(EMMUtils.isAppFirstStart(tenantAccount)){
                mEMM.cbHandler.send2Callback(null, 24);
                return;
            }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tenantAccount", tenantAccount);
                jsonObject.put("appId", wdata.m_appId);
                jsonObject = EMMDataMgr.putDataToJsonObj(jsonObject);
                EMMAppVO option = new EMMAppVO();
                if(!TextUtils.isEmpty(jwtKey)){
                    option.serviceType = 1;
                    option.jwtKey = jwtKey;
                }
                sEmmThread = EMMThread.getPostThread(context, handler, wdata,
                        1, jsonObject,null,option);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        } else {
            sEmmThread = EMMThread.getGetDataThread(context, handler, wdata,
                    1);
        }
        sEmmThread.start();
    }

    /**
     * 保存登录界面属性信息
     * 
     * @param context
     * @param info
     */
    public void saveLoginProperty(Context context, String info) {
        // Both stores are keyed by the current tenant account; the preferences copy is what
        // getLoginPropertyOffLine returns when the network is down.
        if (PLATFORM_VERSION != 3) {
            loginPropertyMap.put(EMMUtils.getTenantAccount(context), info);
        }
        if(mAppStatus.isOfflineLogin){
            SharedPrefUtils.putString(context,"loginPropertyResult",EMMUtils.getTenantAccount(context),info);
        }
    }


    /**
     * 注册
     *
     * @param context
     * @param wdata
     * @param handler
     * @param jsonObject
     */
    public void regist(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, JSONObject jsonObject) {
        // Adds tenantAccount and appId to the caller's own JSON object before posting it with
        // request flag 2; with version 3 the object is sent unchanged.
        if (PLATFORM_VERSION != 3) {
            try {
                String tenantAccount = EMMUtils.getTenantAccount(context);
                if(EMMUtils.isAppFirstStart(tenantAccount)){
                    mEMM.cbHandler.send2Callback(null, 24);
                    return;
                }
                jsonObject.put("tenantAccount", tenantAccount);
                jsonObject.put("appId", wdata.m_appId);
                jsonObject = EMMDataMgr.putDataToJsonObj(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wdata, 2, jsonObject);
        sEmmThread.start();
    }

    /**
     * 检查用户证书文件
     * @param context
     * @param wdata
     * @param handler
     * @param certVO
     */
    public void queryUserCertFile(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, AppCanCertVO certVO){
        // Request flag 12; the CA login path calls this after parking its certificate and login
        // data in the instance fields.
        sEmmThread= EMMThread.getGetCertDataThread(context,handler,wdata,12,certVO);
        sEmmThread.start();
    }

    /**
     * 安卓移动管理模块初始化
     * 
     * @param context
     * @param rootWData
     * @param resultListener
     */
    public void initApp(Context context, EMMWWidgetData rootWData, StartReportResultListener resultListener) {
        // The app id is written to preferences before the startReport check, so it is stored even
        // when reporting is switched off.
        if (mStartResultListener == null) {
            mStartResultListener = resultListener;
        }
        s_rootWgt = rootWData;
        LogUtils.logDebugO(s_rootWgt.m_appId + " " + s_rootWgt.m_appkey);
        SharedPrefUtils.putString(context, "app", "appid", s_rootWgt.m_appId);
        if (!mAppStatus.startReport) {
            LogUtils.logDebug("EMM off");
            return;
        }
        // 校验应用签名
        if (checkAppStatus) {
            // Signature checking needs both checkAppStatus and the status' isCheckAppSign; a
            // failed check returns before the client certificate is set and before the main app id
            // is saved.
            if (mAppStatus.isCheckAppSign && !SafetyVerify.checkAppSign(context)) {
                return;
            }
        }
        // Uses the path and password from setClientCertVO, which are null if it was never called.
        EMMHttpURLConnection.setCertificate(mAppStatus.isCertificate, certPath, certPwd);
        EMMUtils.saveMainAppId(context, s_rootWgt.m_appId); // 保存mainAppId
    }

    /**
     *
     * @param context
     * @param wdata
     * @param handler
     * @param isCallback 为false将不执行回调
     * @param options
     */
    public void widgetStartReport(final Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler,
                                  boolean isCallback, EMMAppVO options) {
        // With PLATFORM_VERSION not 3, options must be non-null and carry a tenant account; an
        // empty one ends with callback 24 and no startup request, otherwise the account is saved
        // before the startup runs.
        if (PLATFORM_VERSION != 3) {
            String tenantAccount = options.tenantAccount;
            LogUtils.logDebug("tenantAccount:" + tenantAccount);
            if(TextUtils.isEmpty(tenantAccount)){
                handler.send2Callback(null, 24);
                return;
            }
            EMMUtils.saveTenantAccount(context, options.tenantAccount, false);
        }
        widgetStartup(context,wdata,handler,isCallback,options);
    }

    /**
     *负责向内置应用(本地存放的应用)上报策略信息
     * @param context
     * @param wData
     * @param handler
     * @param isCallback
     * @param options
     */
    public void widgetStartup(final Context context, final EMMWWidgetData wData, EUExEMM.EMMHandler handler,
                              boolean isCallback,EMMAppVO options){
        // The context is cast to Activity to post the IP lookup on the UI thread, so this method
        // needs an Activity context.
        if(!isGetIpLocation){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IPLocation.getIPLocation(context, wData.m_appId);
                }
            });
        }
        // Service type and jwtKey saved for this app id fill in whenever options is missing or has
        // an empty jwtKey; for example, options carrying jwtKey "abc" keep their own service type
        // and key, while options with an empty jwtKey take both saved values.
        int serviceType = EMMUtils.getServiceTypeForAppid(context, wData.m_appId);
        String jwtKey = EMMUtils.getJwtKeyForAppid(context,wData.m_appId);
        // 未传选项或未传jwtKey时,使用该应用保存的服务类型和jwtKey
        if(options == null){
            options = new EMMAppVO();
            options.serviceType = serviceType;
            options.jwtKey = jwtKey;
        }else if (TextUtils.isEmpty(options.jwtKey)) {
            options.serviceType = serviceType;
            options.jwtKey = jwtKey;
        }
        // Request flag 0; after the thread starts, the gray-release check runs against the root
        // widget from initApp.
        sEmmThread = EMMThread.widgetStartupThread(context, handler, wData, 0, isCallback, options);
        sEmmThread.start();

        //灰度包控制策略
        GrayRelease.checkGrayReleaseNewVersion(context,s_rootWgt);
    }


    /**
     * 用户登录
     * 
     * @param context
     * @param wdata
     * @param handler
     * @param jsonParams
     */
    public void login(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, JSONObject jsonParams) {
        // Type 0 selects the general business login.
        login(context,wdata,handler,jsonParams,0);
    }

    /**
     * 用户登录
     *
     * @param context
     * @param wdata
     * @param handler
     * @param jsonParams
     * @param type 0:通用业务  1:网格业务
     */
    public void login(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, JSONObject jsonParams, int type) {
        // Online logins start from a fresh certificate object; offline logins ignore type and
        // check the credentials against stored data.
        if (NetworkUtils.isNetworkAvailable(context)) {
            AppCanCertVO certVO = new AppCanCertVO();
            login(context, wdata, handler, certVO, jsonParams,type);
        } else {
            offLineLogin(context, handler, jsonParams);
        }
    }

    /**
     * Type 1 makes the login request use service type 1 with the jwtKey taken from the parameters.
     */
    public void loginGrid(Context context, EMMWWidgetData wData, EUExEMM.EMMHandler handler, JSONObject jsonParams){
        login(context,wData,handler,jsonParams,1);
    }

    /**
     * For CA authentication a login name is required: with a known certificate path the
     * certificate is installed and the login proceeds; with none the login is parked and the
     * certificate file is queried first. A missing name ends in a "fail" JSON on callback 3.
     */
    public void login(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, JSONObject jsonParams,AppCanCertVO certVO) {
        boolean isJsonParam = true;
        String loginName = jsonParams.optString("loginName");
        try {
            if (certVO.isCaAuth) {
                if (!TextUtils.isEmpty(loginName)) {
                    certVO.userName = loginName;
                    // This local certPath shadows the field of the same name, so the field set by
                    // setClientCertVO is untouched.
                    String certPath = EMMUtils.getCertPathByLoginName(context, loginName);
                    if (TextUtils.isEmpty(certPath)) {
                        this.isLogining = true;
                        mTempCertInfo = certVO;
                        mTempLoginInfo = jsonParams;
                        queryUserCertFile(context, wdata, handler, certVO);
                        return;
                    }
                    certVO.certPath = certPath;
                    EMMHttpURLConnection.setAppCanCertificate(certVO);
                } else {
                   // Thrown so that the catch block builds the same failure JSON as any other
                   // certificate error.
                   throw  new Exception("Wrong Cert Params");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.oe("login", e);
            isJsonParam = false;
            // 未获取证书则解析失败
            try {
                jsonParams.put("status", "fail");
                jsonParams.put("info", EUExUtil.getString("plugin_uexemm_parm_error"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        LogUtils.logDebug("Login");
        if (isJsonParam) {
            login(context, wdata, handler, certVO, jsonParams);
        }else{
            handler.send2Callback(jsonParams.toString(), 3);
        }
    }

    /**
     * Resumes the parked login with the saved certificate and parameters as a type 0 login, so a
     * CA login must have parked its state first.
     */
    public void loginAfterLoadCert(Context context, EMMWWidgetData wData, EUExEMM.EMMHandler handler, String certResult) {
        isLogining = false;
        EMMHttpURLConnection.setAppCanCertificate(mTempCertInfo);
        login(context, wData, handler, mTempCertInfo, mTempLoginInfo);
    }

    public boolean isLogining() {
        return isLogining;
    }

    private void offLineLogin(Context context, EUExEMM.EMMHandler handler, JSONObject jsonParams) {
        LogUtils.logDebug("into offLineLogin");
        if (mAppStatus.isOfflineLogin) {
            // isFirstLogin is removed before hashing, so that field does not enter the JSON text
            // compared against the stored hash.
            jsonParams.remove("isFirstLogin");
            String domainName = jsonParams.optString("domainName");
            String loginInfo = SharedPrefUtils.getString(context, "loginInfo", domainName);
            // The stored "loginInfo" value for the domain is passed in and also compared against
            // the result, so a match means these parameters hash to the same value as the stored
            // ones.
            String needLogin = PBKDF2Encryption.getSaltedHash(jsonParams.toString(), loginInfo);
            String result;
            // A null hash or a mismatch gives a "fail" JSON with the offline login error text on
            // callback 3.
            if (needLogin != null && needLogin.equals(loginInfo)) {
                result = SharedPrefUtils.getString(context, "loginResult", domainName);
                // The stored login result is hex text; it is turned into bytes, RC4-decrypted and
                // tagged with isOfflineLogin before it is returned.
                byte[] outs = HexConverter.hexStringToBinary(result);
                result =  new String(RC4Encryption.os_decrypt(outs, outs.length, "RC4_KEY_PLACEHOLDER"));
                result = StringUtils.putString(result,"isOfflineLogin","true");
            } else {
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("status", "fail");
                    errorJson.put("info", EUExUtil.getString("plugin_uexemm_offline_login_error"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result = errorJson.toString();
            }
            handler.send2Callback(result, 3);
        } else {
            // Offline login disabled: callback 3 with null.
            handler.send2Callback(null, 3);
        }
    }

    private void login(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, AppCanCertVO certVO,
                       JSONObject jsonParams){
        login(context,wdata,handler,certVO,jsonParams,0);
    }

    /**
     * All logins post with request flag 3; typeFlag 1 selects service type 1 with the jwtKey from
     * the parameters. When PLATFORM_VERSION is not 3, a tenant's first start ends with code 24,
     * otherwise tenant account, soft token and app id are added.
     */
    private void login(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, AppCanCertVO certVO, JSONObject jsonParams, int typeFlag) {
        int postFlag = 3;
        EMMAppVO option = new EMMAppVO();
        if(1 == typeFlag){
            option.serviceType = typeFlag;
            option.jwtKey = jsonParams.optString("jwtKey");
        }
        if (PLATFORM_VERSION != 3) {
            String tenantAccount = EMMUtils.getTenantAccount(context);
            if(EMMUtils.isAppFirstStart(tenantAccount)){
                mEMM.cbHandler.send2Callback(null, 24);
                return;
            }
            try {
                jsonParams.put("tenantAccount", tenantAccount);
                jsonParams.put("softToken", EMMTokenUtils.getSoftToken(context, wdata));
                jsonParams.put("appId", wdata.m_appId);
                jsonParams = EMMDataMgr.putDataToJsonObj(jsonParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wdata, postFlag, jsonParams,certVO,option);
        sEmmThread.start();
    }

     /**
     * 修改密码
     * @param context
     * @param wdata
     * @param handler
     * @param jsonParams
     */
    public void changePassword(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, JSONObject jsonParams) {
        // Access token and soft token are added when the version is not 3; if adding them throws,
        // the request is still posted with request flag 11 but with null parameters.
        if (PLATFORM_VERSION != 3) {
            try {
                jsonParams.put("accessToken", EMMTokenUtils.getAccessTokenByAppId(context, wdata.m_appId));
                jsonParams.put("softToken", EMMTokenUtils.getSoftToken(context, wdata));
                jsonParams = EMMDataMgr.putDataToJsonObj(jsonParams);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonParams = null;
            }
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wdata, 11, jsonParams);
        sEmmThread.start();
    }

    /**
     * 单点登录
     * @param context
     * @param wdata
     * @param handler
     * @param jsonParams
     */
    public void ssoLogin(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, JSONObject jsonParams) {
        // Single sign-on posts with request flag 4; the soft token is added inside the try, but
        // the EMMDataMgr data is merged even if that put failed.
        if (PLATFORM_VERSION != 3) {
            try {
                jsonParams.put("softToken", EMMTokenUtils.getSoftToken(context, wdata));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonParams = EMMDataMgr.putDataToJsonObj(jsonParams);
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wdata, 4, jsonParams);
        sEmmThread.start();
    }

    /**
     * 绑定用户
     * @param context
     * @param wdata
     * @param handler
     * @param jsonParams
     */
    public void bindUserRelation(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, JSONObject jsonParams) {
        // Binding posts with request flag 5, enriched the same way as single sign-on.
        if (PLATFORM_VERSION != 3) {
            try {
                jsonParams.put("softToken", EMMTokenUtils.getSoftToken(context, wdata));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonParams = EMMDataMgr.putDataToJsonObj(jsonParams);
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wdata, 5,
                jsonParams);
        sEmmThread.start();
    }

    /**
     * 解除用户绑定
     * @param context
     * @param wData
     * @param handler
     * @param jsonParams
     */
    public void releaseUserRelation(Context context, EMMWWidgetData wData, EUExEMM.EMMHandler handler, JSONObject jsonParams){
        // Unbinding posts with request flag 13, enriched the same way as binding.
        if (PLATFORM_VERSION != 3) {
            try {
                jsonParams.put("softToken", EMMTokenUtils.getSoftToken(context, wData));
            }  catch (JSONException e) {
                e.printStackTrace();
            }
            jsonParams = EMMDataMgr.putDataToJsonObj(jsonParams);
        }
        sEmmThread = EMMThread.getPostThread(context,handler,wData,13,jsonParams);
        sEmmThread.start();
    }


    /**
     * 校验验证码
     * @param context
     * @param wdata
     * @param handler
     * @param jsonParams
     */
    public void validateCode(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, JSONObject jsonParams) {
        // Sent as given with request flag 6 whatever the platform version.
        sEmmThread = EMMThread.getPostThread(context, handler, wdata, 6, jsonParams);
        sEmmThread.start();
    }


    /**
     *  校验绑定验证码
     * @param context
     * @param wdata
     * @param handler
     * @param jsonParams
     */
    public void validateBindCode(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, JSONObject jsonParams){
        // Sent as given with request flag 8.
        sEmmThread = EMMThread.getPostThread(context, handler, wdata, 8, jsonParams);
        sEmmThread.start();
    }

    /**
     * 验证其它方参数
     * @param context
     * @param wdata
     * @param handler
     * @param jsonParams
     */
    public void boundOtherInfo(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, JSONObject jsonParams) {
        // Sent as given with request flag 7.
        sEmmThread = EMMThread.getPostThread(context, handler, wdata, 7, jsonParams);
        sEmmThread.start();
    }

    /**
     * 用户注销
     * @param context
     * @param wdata
     * @param handler
     * @param jsonParams
     */
    public void logout(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, JSONObject jsonParams) {
        // A missing access token is filled in from the app's stored one; a jwtKey is moved out of
        // the body into the request options as service type 1, so it is not sent as a body field.
        // Null parameters become a new object holding only the access token.
        EMMAppVO vo = new EMMAppVO();
        try {
            if (jsonParams != null) {
                if (!jsonParams.has("accessToken")) {
                    jsonParams.put("accessToken",
                            EMMTokenUtils.getAccessTokenByAppId(context, wdata.m_appId));
                }
                if(jsonParams.has("jwtKey")){
                    vo.serviceType = 1;
                    vo.jwtKey = jsonParams.optString("jwtKey");
                    jsonParams.remove("jwtKey");
                }
            } else {
                jsonParams = new JSONObject();
                jsonParams.put("accessToken", EMMTokenUtils.getAccessTokenByAppId(context, wdata.m_appId));
            }
            if (PLATFORM_VERSION != 3) {
                jsonParams.put("softToken", EMMTokenUtils.getSoftToken(context, wdata));
                jsonParams = EMMDataMgr.putDataToJsonObj(jsonParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wdata, 9, jsonParams,new AppCanCertVO(),vo);
        sEmmThread.start();
    }

    /**
     * 获取验证码图片
     * @param context
     * @param wdata
     * @param handler
     */
    public void getVerificationImage(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler) {
        // With version 3 the request is posted with null parameters; otherwise it carries the soft
        // token and EMMDataMgr data. Request flag 10.
        JSONObject jsonParams = null;
        if (PLATFORM_VERSION != 3) {
            jsonParams = new JSONObject();
            try {
                jsonParams.put("softToken", EMMTokenUtils.getSoftToken(context, wdata));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonParams = EMMDataMgr.putDataToJsonObj(jsonParams);
        }
        sEmmThread = EMMThread.getPostThread(context, handler, wdata, 10, jsonParams);
        sEmmThread.start();
    }

    /**
     * 报表事件
     * 
     * @param eventId
     * @param eventDec
     * @param value
     */
    public void setEvent(String eventId, String eventDec, String value) {
        AnalyticsAgent.setEvent(eventId, eventDec, value);
    }

    /**
     * 计时事件
     * 
     * @param eventId
     * @param eventDec
     * @param value
     * @param type
     */
    public void beginEvent(String eventId, String eventDec, String value, String type) {
        AnalyticsAgent.beginEvent(eventId, eventDec, value, type);
    }

    /**
     * 结束计时事件
     * 
     * @param eventId
     * @param eventDec
     * @param value
     */
    public void endEvent(String eventId, String eventDec, String value) {
        AnalyticsAgent.endEvent(eventId, eventDec, value);
    }

    /**
     * 获取服务策略中应用的在线参数
     * 
     * @param context
     * @param appId
     * @return
     */
    public String getOnlineParams(Context context, String appId) {
        // Reads "appParam" from the preferences stored under the app id; "" when the app has none.
        return SharedPrefUtils.getString(context, appId, "appParam", "");
    }

    /**
     * 获取AccessToken
     * 
     * @param context
     * @param appId
     *            应用Id
     * @return
     */
    public String getAccessToken(Context context, String appId) {
        return EMMTokenUtils.getAccessTokenByAppId(context, appId);
    }

    /**
     * 清除存储的AccessToken
     * 
     * @param appId
     *            应用id
     */
    public void removeAccessToken(Context context, String appId) {
        EMMTokenUtils.removeAccessTokenByAppId(context, appId);
    }

    /**
     * 获取需要屏蔽的插件
     * 
     * @param context
     * @param handler
     * @param appId
     */
    public void getDisablePlugins(Context context, EUExEMM.EMMHandler handler, String appId) {
        // Returned on callback code 12; "" when nothing is stored.
        String disablePlugins = SharedPrefUtils.getString(context, appId, "disablePlugins", "");
        handler.send2Callback(disablePlugins, 12);
    }

    /**
     * 获取需要屏蔽的Window
     * 
     * @param context
     * @param handler
     * @param appId
     */
    public void getDisableWindows(Context context, EUExEMM.EMMHandler handler, String appId) {
        // Returned on callback code 13; "" when nothing is stored.
        String disableWindows = SharedPrefUtils.getString(context, appId, "disableWindows", "");
        handler.send2Callback(disableWindows, 13);
    }

    /**
     * DATA统计用于访问的数据
     * 
     * @param context
     * @param wData
     * @return
     */
    public String getWidgetInfo(Context context, EMMWWidgetData wData) {
        // Builds a JSON object with appId, channelCode, version and appKey; returns "" if building
        // fails.
        String info = "";
        try {
            info = new JSONStringer().object().key("appId").value(wData.m_appId).key("channelCode")
                    .value(wData.m_channelCode).key("version").value(wData.m_ver).key("appKey").value(wData.m_appkey)
                    .endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 获取应用上报数据后的服务器返回的数据
     * 
     * @param context
     * @param wData
     * @return
     */
    public String getWidgetReportResult(Context context, EMMWWidgetData wData) {
        return EMMUtils.getWidgetReportResult(context, wData);
    }

    /**
     * 获取软令牌
     * 
     * @param context
     * @param wData
     * @return
     */
    public String getSoftToken(Context context, EMMWWidgetData wData) {
        return EMMTokenUtils.getSoftToken(context, wData);
    }

    /**
     * 文件内容加密
     * 
     * @param context
     * @param wData
     * @param handler
     * @param path
     */
    public void fileEncrypt(final Context context, final EMMWWidgetData wData, final EUExEMM.EMMHandler handler,
            final String path) {
        // Work runs in doInBackground, so the callback is sent from the background thread; code 15
        // carries the absolute path on success and "" when the path cannot be resolved or
        // encryption fails.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                String realPath = EMMDataMgr.parsePath(context, wData, path);
                if (TextUtils.isEmpty(realPath)) {
                    LogUtils.logDebugO("fileEncrypt: path--> " + realPath + " <--format error");
                    handler.send2Callback("", 15);
                    return null;
                }
                File file = new File(realPath);
                String result = "";
                boolean flag = FileEncryption.encryptFile(file);
                if (flag) {
                    result = file.getAbsolutePath();
                }
                handler.send2Callback(result, 15);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }

        }.execute();
    }

    /**
     * 文件内容解密
     * 
     * @param context
     * @param wData
     * @param handler
     * @param srcPath
     * @param dstPath
     */
    public void fileDecrypt(final Context context, final EMMWWidgetData wData, final EUExEMM.EMMHandler handler,
            final String srcPath, final String dstPath) {
        // Both paths must be given and resolvable, otherwise code 16 carries "". The destination's
        // folders and an empty destination file are created before decryption, and on success code
        // 16 carries the destination's absolute path.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
                    LogUtils.logDebugO("fileDecrypt: srcPath--> " + srcPath + " <--  dstPath--> " + dstPath
                            + " <--path params error");
                    handler.send2Callback("", 16);
                    return null;
                }
                String realSrcPath = EMMDataMgr.parsePath(context, wData, srcPath);
                String realDstPath = EMMDataMgr.parsePath(context, wData, dstPath);
                if (TextUtils.isEmpty(realSrcPath) || TextUtils.isEmpty(realDstPath)) {
                    LogUtils.logDebugO("fileDecrypt: srcPath--> " + realSrcPath + " <--  dstPath--> " + realDstPath
                            + " <--format error");
                    handler.send2Callback("", 16);
                    return null;
                }
                String result = "";
                boolean flag;
                File file = new File(realSrcPath);
                File destFile = new File(realDstPath);
                if (!destFile.getParentFile().exists()) {
                    destFile.getParentFile().mkdirs();
                }
                try {
                    destFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Equal resolved paths mean in-place decryption; the reported path is then the
                // source path itself.
                if (realSrcPath.equals(realDstPath)) {
                    flag = FileEncryption.decryptFile(file);
                } else {
                    flag = FileEncryption.decryptFileInCoverly(file, destFile);
                }
                if (flag) {
                    result = destFile.getAbsolutePath();
                }
                handler.send2Callback(result, 16);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }

        }.execute();
    }

    /**
     * 获取当前企业标识
     * 
     * @param context
     * @return
     */
    public String getTenantAccount(Context context) {
        return EMMUtils.getTenantAccount(context);
    }

    /**
     * 输出日志文件
     * @param context
     */
    public void outputLogFile(Context context){
        LogUtils.outputLogcatInfo(context);
    }

    /**
     * 网格业务获取Gridlist
     * @param context
     * @param wdata
     * @param handler
     */
    public void getGridList(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler){
        // Grid list is fetched with a GET thread, request flag 14.
        sEmmThread = EMMThread.getGetDataThread(context, handler, wdata, 14);
        sEmmThread.start();
    }

    /**
     * 保存GRID网格窗口前端传过来的业务配置
     * @param context
     * @param configInfo
     */
    public void saveGridListInfo(Context context,String configInfo){
        EMMDataMgr.saveGridListInfo(context,configInfo);
    }

    /**
     *校验token接口
     * @param context
     * @param wdata
     * @param handler
     * @param vo
     */
    public void valitionJwtToken(Context context, EMMWWidgetData wdata, EUExEMM.EMMHandler handler, ValitionJwtTokenVO vo){
        // Request flag 15; userId and jwtkey go into a request-header object, while the body holds
        // the JWT token and app id.
        try {
            JSONObject json = new JSONObject();
            json.put("jwtToken",vo.jwtToken);
            json.put("appId",wdata.m_appId);
            sEmmThread = EMMThread.getPostThread(context,handler,wdata,15,json,
                    new HttpRequestHeadVO(vo.userId, vo.jwtkey));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        sEmmThread.start();
    }

    /**
     * Stops analytics, then calls finish and interrupt on the latest request thread and clears the
     * reference; earlier threads that were overwritten are not reached.
     */
    public void clear() {
        EMMThread.stopAnalytics();
        if (sEmmThread != null) {
            try {
                sEmmThread.finish();
                sEmmThread.interrupt();
                sEmmThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭子应用
     * @param msg
     * @param appId
     */
    public void finishWidget(String msg, String appId) {
        // Delegates to the plugin instance, so setEUExEMMInstance must have been called first.
        mEMM.finishWidget(msg,appId,false);
    }
}
