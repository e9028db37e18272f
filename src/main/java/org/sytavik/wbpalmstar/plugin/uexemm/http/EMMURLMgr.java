/*
 * Builds EMM endpoint URLs by appending a path to the configured serverUrl, which is read again on
 * every call.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.http;

import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;

/**
 * EMM服务地址, 取自EMM配置的serverUrl.
 */
public class EMMURLMgr {
    /** 按EMMThread的请求类型排列 */
    private static final String[] PATHS = {"startReport", "loginProperty", "regist", "login", "ssoLogin",
            "bindUser", "validateCode", "boundOtherInfo", "validateBindCode", "logout", "verificationImage",
            "changePassword", "userCert", "releaseUser", "gridList", "validateJwt"};

    private static String getServerUrl() {
        return EMMAgent.getEMMConfig().serverUrl;
    }

    public static String getUrl(int kind) {
        // kind indexes PATHS, e.g. kind 3 gives serverUrl + "/login"; values outside 0 to 15
        // throw.
        return getServerUrl() + "/" + PATHS[kind];
    }

    public static String getUrlEventReport() {
        // Unlike the other URLs, this one ends with a slash.
        return getServerUrl() + "/eventReport/";
    }

    public static String getUrlFreeGrayRelease() {
        return getServerUrl() + "/freeGrayRelease";
    }

    public static String getUrlIPLocation() {
        return getServerUrl() + "/ipLocation";
    }
}
