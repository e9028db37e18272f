/*
 * Bridges script calls from a web view to a shipping-location SDK: init, start and stop each get a
 * string array whose first entry is JSON and whose second is a numeric callback id. Each method
 * parses its JSON and hands it to LocationOpenApi. The SDK's success or failure listener then
 * becomes a {"status":0} or {"status":-1} reply through jsCallbackJsonObjectWithCallbackId. The
 * static onApplicationCreate runs apart from any instance, needing only a Context, and starts
 * KeepLive with a foreground notification. start and stop share one array parser, while init alone
 * passes the credentials to the SDK.
 */
package com.gartalix.appcan.plugin.uexmapmanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.keeplive.KeepLive;
import com.hdgq.locationlib.keeplive.config.ForegroundNotification;
import com.hdgq.locationlib.keeplive.config.ForegroundNotificationClickListener;
import com.hdgq.locationlib.keeplive.config.KeepLiveService;
import com.hdgq.locationlib.listener.OnResultListener;
import com.gartalix.appcan.plugin.uexmapmanager.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

public class EUExMapManager extends EUExBase implements JSConstants {

    /********************************** 初始化相关 *********************************************/

    private static final String TAG = "EUExMapManager";

    private static boolean isInitialized = false;

    /**
     * Static, so it can run before any instance exists. The notification title is the app's label
     * string and its icon is the app icon. The click listener and both service callbacks do
     * nothing. Any exception is printed and swallowed, so the caller never sees a failure; this
     * includes a failed cast when getApplicationContext() is not an Application.
     */
    public static void onApplicationCreate(Context context) {
        try {
            ForegroundNotification foregroundNotification = new ForegroundNotification(context.getString(context.getApplicationInfo().labelRes), "定位工作中", context.getApplicationInfo().icon, new ForegroundNotificationClickListener() {
                @Override
                public void foregroundNotificationClick(Context context, Intent intent) {
                }
            });
            KeepLive.startWork((Application) context.getApplicationContext(), KeepLive.RunMode.ENERGY, foregroundNotification, new KeepLiveService() {
                @Override
                public void onWorking() {
                }

                @Override
                public void onStop() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EUExMapManager(Context context, EBrowserView eBrowserView) {
        super(context, eBrowserView);
    }

    /**
     * params[0] is the JSON config and params[1] an optional callback id; an empty array returns
     * at once with no reply.
     */
    public void init(String[] params) {
        if (params.length < 1) {
            return;
        }
        String data = params[0];
        // the config carries appSecurity, so its content is not logged
        LogUtils.d(TAG, "setServerConfig", "<config hidden>");

        // Without a second entry the id stays null, so every reply below is dropped by
        // jsCallbackJsonObjectWithCallbackId.
        final String jsCallbackIdStr;
        if (params.length > 1) {
            jsCallbackIdStr = params[1];
        } else {
            jsCallbackIdStr = null;
        }

        String appId = "";
        String appSecurity = "";
        String enterpriseSenderCode = "";
        String environment = "";

        // Missing keys read as "", and malformed JSON is only printed, so the SDK is still
        // initialised with whatever values were read.
        try {
            JSONObject jsonObject = new JSONObject(data);

            appId = jsonObject.optString(JSON_KEY_APP_ID, "");
            appSecurity = jsonObject.optString(JSON_KEY_APP_SECURITY, "");
            enterpriseSenderCode = jsonObject.optString(JSON_KEY_ENTERPRISE_SENDER_CODE, "");
            environment = jsonObject.optString(JSON_KEY_ENVIRONMENT, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // 初始化Sdk
            isInitialized = true;
            // The reply normally comes later from the listener; a synchronous throw from init is
            // caught below and reported as a failure instead.
            LocationOpenApi.init(mContext,
                    appId,
                    appSecurity,
                    enterpriseSenderCode,
                    environment,
                    new OnResultListener() {
                        @Override
                        public void onSuccess() {
                            jsCallbackJsonObjectWithCallbackId(jsCallbackIdStr, generateResultJsonString(true));
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            jsCallbackJsonObjectWithCallbackId(jsCallbackIdStr, generateResultJsonString(false));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            jsCallbackJsonObjectWithCallbackId(jsCallbackIdStr, generateResultJsonString(false));
        }
    }

    /********************************** 定位相关 ***********************************************/

    private static final int PERMISSION_REQUEST_CODE_LOCATION = 0x2B68;

    /**
     * 开始定位
     */
    public void start(String[] params) {
        // Unlike init, both entries are required; with fewer, or a null array, the call is logged
        // and dropped with no reply.
        if (params == null || params.length < 2) {
            LogUtils.e(TAG, "start: params error");
            return;
        }
        String data = params[0];
        String jsCallbackIdStr = params[1];

        LogUtils.d(TAG, "start", data);

        registerActivityResult();

        // data must be a JSON array of shipping notes, so two objects give a two-element array;
        // unparseable text gives an empty array, which is still passed to the SDK.
        List<ShippingNoteInfo> shippingNoteInfoList = parseShippingNoteInfo(data);
        ShippingNoteInfo[] shippingNoteInfos = shippingNoteInfoList.toArray(new ShippingNoteInfo[0]);
        LocationOpenApi.start(mContext, shippingNoteInfos, new OnResultListener() {
            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "start: onSuccess");
                jsCallbackJsonObjectWithCallbackId(jsCallbackIdStr, generateResultJsonString(true));
            }

            @Override
            public void onFailure(String code, String msg) {
                LogUtils.e(TAG, "start: onFailure: " + code + " " + msg);
                jsCallbackJsonObjectWithCallbackId(jsCallbackIdStr, generateResultJsonString(false));
            }
        });
    }

    /**
     * 结束定位
     */
    public void stop(String[] params) {
        if (params == null || params.length < 2) {
            LogUtils.e(TAG, "stop: params error");
            return;
        }
        String data = params[0];
        String jsCallbackIdStr = params[1];

        LogUtils.d(TAG, "stop", data);

        List<ShippingNoteInfo> shippingNoteInfoList = parseShippingNoteInfo(data);
        ShippingNoteInfo[] shippingNoteInfos = shippingNoteInfoList.toArray(new ShippingNoteInfo[0]);
        // Same flow as start: the notes from data go to LocationOpenApi.stop, and the listener
        // outcome becomes the reply.
        LocationOpenApi.stop(mContext, shippingNoteInfos, new OnResultListener() {
            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "stop: onSuccess");
                jsCallbackJsonObjectWithCallbackId(jsCallbackIdStr, generateResultJsonString(true));
            }

            @Override
            public void onFailure(String code, String msg) {
                LogUtils.e(TAG, "stop: onFailure: " + code + " " + msg);
                jsCallbackJsonObjectWithCallbackId(jsCallbackIdStr, generateResultJsonString(false));
            }
        });
    }

    /**
     * Each element is read with getString, which coerces a JSON object to its JSON text, and Gson
     * then maps that text to ShippingNoteInfo. Invalid array text throws before the loop, so the
     * caller gets an empty list rather than null.
     */
    private List<ShippingNoteInfo> parseShippingNoteInfo(String data) {
        List<ShippingNoteInfo> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                String str = jsonArray.getString(i);
                ShippingNoteInfo shippingNoteInfo = DataHelper.gson.fromJson(str, ShippingNoteInfo.class);
                list.add(shippingNoteInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /************************************ 回调相关 *********************************************/

    private String generateResultJsonString(boolean status) {
        JSONObject jsonObject = new JSONObject();
        try {
            // true gives {"status":0} and false gives {"status":-1}, using the JSConstants values.
            jsonObject.put(JSON_KEY_STATUS, status ? VALUE_STATUS_SUCCESS : VALUE_STATUS_FAIL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends jsonString to the script callback registered under the numeric id. A null or empty id
     * sends nothing. A non-numeric id such as "abc" makes parseInt throw, which is logged, and
     * nothing is sent.
     */
    private void jsCallbackJsonObjectWithCallbackId(String jsCallbackIdStr, String jsonString) {
        try {
            int jsCallbackIdInt;
            if (jsCallbackIdStr != null && !TextUtils.isEmpty(jsCallbackIdStr)) {
                jsCallbackIdInt = Integer.parseInt(jsCallbackIdStr);
            } else {
                return;
            }
            callbackToJs(jsCallbackIdInt, false, jsonString);
        } catch (NumberFormatException e) {
            LogUtils.printExceptionStacks(TAG, "jsCallbackJsonObjectWithCallbackId", e);
        }
    }

    /**
     * Builds a guarded call: code "cb" with json {"status":0} yields the header followed by
     * if(cb){cb({"status":0});}, so the function runs only when the expression is truthy.
     */
    private void jsCallbackJsonObjectWithJavascriptCode(String javascriptCode, String jsonString) {
        String js = SCRIPT_HEADER + "if(" + javascriptCode + "){"
                + javascriptCode + "(" + jsonString + ");}";
        onCallback(js);
    }

    @Override
    protected boolean clean() {
        return false;
    }
}
