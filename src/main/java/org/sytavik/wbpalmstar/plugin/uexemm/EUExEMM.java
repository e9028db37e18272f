/*
 * The plug-in the page calls. Most methods read their first argument as a JSON object, choose the
 * main app's or a sub-app's widget data, and pass the request on to the shared EMMAgent together
 * with cbHandler. Results come back on cbHandler as messages whose what is an index into
 * CALLBACKS. handleMessage turns each one into a script that calls uexEMM.<name> only if the page
 * defines it. Some methods compute their result at once and post it through send2Callback with a
 * fixed index. Methods that reach wData read EMMAgent.s_rootWgt, so it must be set before they are
 * called.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppCanCertVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.AppStatusVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMAppVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.LoginPropertyOptionVO;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.ValitionJwtTokenVO;

/**
 * EMM插件: 页面调用的方法, 结果都经EMMHandler回调到JS.
 */
public class EUExEMM extends EUExBase {

    /** 回调flag对应的JS方法 */
    private static final String[] CALLBACKS = {"cbWidgetStartReport", "cbGetLoginProperty", "cbRegist", "cbLogin",
            "cbSsoLogin", "cbBindUserRelation", "cbValidateCode", "cbBoundOtherInfo", "cbValidateBindCode", "cbLogout",
            "cbGetVerificationImage", "cbChangePassword", "cbGetDisablePlugins", "cbGetDisableWindows", "cbGetGridList",
            "cbFileEncrypt", "cbFileDecrypt", "cbQueryUserCertFile", "cbReleaseUserRelation", "cbValitionJwtToken",
            "cbGetOnlineParams", "cbGetAccessToken", "cbGetWidgetInfo", "cbGetWidgetReportResult",
            "onTenantAccountNeeded", "cbGetSoftToken", "cbGetTenantAccount"};

    /**
     * Created in the constructor and bound to the main looper; the agent is given it to deliver
     * results.
     */
    public EMMHandler cbHandler;
    /**
     * The agent singleton, shared by every instance and by the static hook.
     */
    private EMMAgent mAgent = EMMAgent.getInstance();

    public static void onApplicationCreate(Context context) {
        EMMAgent agent = EMMAgent.getInstance();
        agent.initEMM(context);
        EMMConfigVO config = EMMAgent.getEMMConfig();
        // Copies the config into an AppStatusVO by serialising it to JSON and back, so fields with
        // matching names carry over and the rest stay at their defaults.
        agent.setAppStatus(DataHelper.gson.fromJson(DataHelper.gson.toJson(config), AppStatusVO.class));
        EMMWWidgetData wData = new EMMWWidgetData();
        wData.m_appId = config.appId;
        wData.m_appkey = config.appKey;
        wData.m_channelCode = config.channelCode;
        // Type 0 marks the main app; wData builds sub-app data with type 1.
        wData.m_wgtType = 0;
        try {
            // If the package lookup fails, the error is logged and m_ver stays unset.
            wData.m_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtils.oe("onApplicationCreate", e);
        }
        agent.initApp(context, wData, null);
    }

    public EUExEMM(Context context, EBrowserView view) {
        super(context, view);
        cbHandler = new EMMHandler();
        // cbHandler is created first, so it already exists once the agent holds this instance.
        mAgent.setEUExEMMInstance(this);
    }

    /**
     * A null or empty params array, or text that is not a JSON object, gives an empty object, so
     * callers never receive null; a call with no argument sees {}.
     */
    private static JSONObject json(String[] params) {
        try {
            return new JSONObject(params[0]);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** params中appId指明子应用时为该子应用, 否则为主应用 */
    private static EMMWWidgetData wData(JSONObject json) {
        // A missing appId defaults to the main app's id. When the root id is "main" and the page
        // sends {"appId":"x"}, a new type-1 widget is built, with appKey, version and channelCode
        // read from the same JSON, missing ones as "".
        String appId = json.optString("appId", EMMAgent.s_rootWgt.m_appId);
        if (appId.equals(EMMAgent.s_rootWgt.m_appId)) {
            // The shared root object itself is returned, not a copy.
            return EMMAgent.s_rootWgt;
        }
        EMMWWidgetData wData = new EMMWWidgetData();
        wData.m_appId = appId;
        wData.m_appkey = json.optString("appKey");
        wData.m_ver = json.optString("version");
        wData.m_channelCode = json.optString("channelCode");
        wData.m_wgtType = 1;
        return wData;
    }

    private static <T> T vo(String[] params, Class<T> cls) {
        // Parses params again and maps the whole object onto cls through Gson, so keys matching
        // field names fill them and an empty object yields defaults.
        return DataHelper.gson.fromJson(json(params).toString(), cls);
    }

    public void widgetStartReport(String[] params) {
        JSONObject json = json(params);
        mAgent.widgetStartReport(mContext, wData(json), cbHandler, true, vo(params, EMMAppVO.class));
    }

    public void getLoginProperty(String[] params) {
        JSONObject json = json(params);
        // With no keys at all, the overload without options is used; any key, even appId alone,
        // selects the options overload.
        if (json.length() == 0) {
            mAgent.getLoginProperty(mContext, wData(json), cbHandler);
        } else {
            mAgent.getLoginProperty(mContext, wData(json), cbHandler, vo(params, LoginPropertyOptionVO.class));
        }
    }

    /** isCaAuth为true时使用CA证书登录 */
    public void login(String[] params) {
        JSONObject json = json(params);
        AppCanCertVO certVO = vo(params, AppCanCertVO.class);
        // certVO is built from the same JSON, so the page's isCaAuth key chooses the
        // CA-certificate path.
        if (certVO.isCaAuth) {
            mAgent.login(mContext, wData(json), cbHandler, json, certVO);
        } else {
            mAgent.login(mContext, wData(json), cbHandler, json);
        }
    }

    public void queryUserCertFile(String[] params) {
        mAgent.queryUserCertFile(mContext, wData(json(params)), cbHandler, vo(params, AppCanCertVO.class));
    }

    public void loginGrid(String[] params) {
        JSONObject json = json(params);
        mAgent.loginGrid(mContext, wData(json), cbHandler, json);
    }

    public void regist(String[] params) {
        JSONObject json = json(params);
        mAgent.regist(mContext, wData(json), cbHandler, json);
    }

    public void changePassword(String[] params) {
        JSONObject json = json(params);
        mAgent.changePassword(mContext, wData(json), cbHandler, json);
    }

    public void ssoLogin(String[] params) {
        JSONObject json = json(params);
        mAgent.ssoLogin(mContext, wData(json), cbHandler, json);
    }

    public void bindUserRelation(String[] params) {
        JSONObject json = json(params);
        mAgent.bindUserRelation(mContext, wData(json), cbHandler, json);
    }

    public void releaseUserRelation(String[] params) {
        JSONObject json = json(params);
        mAgent.releaseUserRelation(mContext, wData(json), cbHandler, json);
    }

    public void validateCode(String[] params) {
        JSONObject json = json(params);
        mAgent.validateCode(mContext, wData(json), cbHandler, json);
    }

    public void validateBindCode(String[] params) {
        JSONObject json = json(params);
        mAgent.validateBindCode(mContext, wData(json), cbHandler, json);
    }

    public void boundOtherInfo(String[] params) {
        JSONObject json = json(params);
        mAgent.boundOtherInfo(mContext, wData(json), cbHandler, json);
    }

    public void logout(String[] params) {
        JSONObject json = json(params);
        mAgent.logout(mContext, wData(json), cbHandler, json);
    }

    public void getVerificationImage(String[] params) {
        mAgent.getVerificationImage(mContext, wData(json(params)), cbHandler);
    }

    public void getGridList(String[] params) {
        mAgent.getGridList(mContext, wData(json(params)), cbHandler);
    }

    public void valitionJwtToken(String[] params) {
        mAgent.valitionJwtToken(mContext, wData(json(params)), cbHandler, vo(params, ValitionJwtTokenVO.class));
    }

    public void getOnlineParams(String[] params) {
        // 20 is the index of cbGetOnlineParams in CALLBACKS. The value is computed here on the
        // calling thread and delivered later on the main looper.
        cbHandler.send2Callback(mAgent.getOnlineParams(mContext, wData(json(params)).m_appId), 20);
    }

    public void getAccessToken(String[] params) {
        // 21 is cbGetAccessToken.
        cbHandler.send2Callback(mAgent.getAccessToken(mContext, wData(json(params)).m_appId), 21);
    }

    public void removeAccessToken(String[] params) {
        // No callback follows this call.
        mAgent.removeAccessToken(mContext, wData(json(params)).m_appId);
    }

    public void getDisablePlugins(String[] params) {
        mAgent.getDisablePlugins(mContext, cbHandler, wData(json(params)).m_appId);
    }

    public void getDisableWindows(String[] params) {
        mAgent.getDisableWindows(mContext, cbHandler, wData(json(params)).m_appId);
    }

    public void getWidgetInfo(String[] params) {
        // 22 is cbGetWidgetInfo.
        cbHandler.send2Callback(mAgent.getWidgetInfo(mContext, wData(json(params))), 22);
    }

    public void getWidgetReportResult(String[] params) {
        // 23 is cbGetWidgetReportResult.
        cbHandler.send2Callback(mAgent.getWidgetReportResult(mContext, wData(json(params))), 23);
    }

    public void getSoftToken(String[] params) {
        // 25 is cbGetSoftToken; index 24, onTenantAccountNeeded, is not sent from this class.
        cbHandler.send2Callback(mAgent.getSoftToken(mContext, wData(json(params))), 25);
    }

    public void getTenantAccount(String[] params) {
        // 26 is cbGetTenantAccount; params are ignored.
        cbHandler.send2Callback(mAgent.getTenantAccount(mContext), 26);
    }

    public void saveGridListInfo(String[] params) {
        // The first argument is passed on as raw text without being parsed, so a call with no
        // argument throws here.
        mAgent.saveGridListInfo(mContext, params[0]);
    }

    public void setEvent(String[] params) {
        JSONObject json = json(params);
        // Missing keys become "" through optString. The event calls never reach wData, so an appId
        // in params has no effect here.
        mAgent.setEvent(json.optString("eventId"), json.optString("eventDesc"), json.optString("value"));
    }

    public void beginEvent(String[] params) {
        JSONObject json = json(params);
        mAgent.beginEvent(json.optString("eventId"), json.optString("eventDesc"), json.optString("value"),
                json.optString("type"));
    }

    public void endEvent(String[] params) {
        JSONObject json = json(params);
        mAgent.endEvent(json.optString("eventId"), json.optString("eventDesc"), json.optString("value"));
    }

    public void fileEncrypt(String[] params) {
        JSONObject json = json(params);
        // A missing path is passed on as "".
        mAgent.fileEncrypt(mContext, wData(json), cbHandler, json.optString("path"));
    }

    public void fileDecrypt(String[] params) {
        JSONObject json = json(params);
        mAgent.fileDecrypt(mContext, wData(json), cbHandler, json.optString("srcPath"), json.optString("dstPath"));
    }

    public void outputLogFile(String[] params) {
        mAgent.outputLogFile(mContext);
    }

    @Override
    protected boolean clean() {
        // Clears the shared agent, which every instance and the static hook use.
        mAgent.clear();
        return true;
    }

    public class EMMHandler extends Handler {

        EMMHandler() {
            // Binding to the main looper makes handleMessage run on the main thread, whatever
            // thread sent the message.
            super(Looper.getMainLooper());
        }

        public void send2Callback(String result, int flag) {
            obtainMessage(flag, result).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what must lie between 0 and 26. Flag 3, for example, gives uexEMM.cbLogin.
            String name = "uexEMM." + CALLBACKS[msg.what];
            // Backslashes are doubled before quotes are escaped, so the backslash added in front
            // of a quote is not doubled again. it's\ok becomes 'it\'s\\ok', and a null result
            // becomes the JS literal null.
            String arg = msg.obj == null ? "null"
                    : "'" + ((String) msg.obj).replace("\\", "\\\\").replace("'", "\\'") + "'";
            // The if guard keeps a page that defines no such callback from throwing a reference
            // error.
            onCallback(SCRIPT_HEADER + "if(" + name + "){" + name + "(" + arg + ");}");
        }
    }
}
