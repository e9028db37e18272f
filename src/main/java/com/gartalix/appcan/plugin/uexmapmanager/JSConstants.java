package com.gartalix.appcan.plugin.uexmapmanager;

/**
 * Status codes and config keys shared with the JavaScript side.
 */
public interface JSConstants {

    // 返回结果
    String JSON_KEY_STATUS = "status";
    /**
     * 成功
     */
    int VALUE_STATUS_SUCCESS = 0;
    /**
     * 失败
     */
    int VALUE_STATUS_FAIL = -1;

    /**
     * Keys that init reads from the config.
     */
    String JSON_KEY_APP_ID = "appId";
    String JSON_KEY_APP_SECURITY = "appSecurity";
    String JSON_KEY_ENTERPRISE_SENDER_CODE = "enterpriseSenderCode";
    String JSON_KEY_ENVIRONMENT = "environment";
}
