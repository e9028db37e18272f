/*
 * Thin wrappers over android.util.Log; d(tag, "load", "ok") logs "load: ok" at debug level.
 */
package com.gartalix.appcan.plugin.uexmapmanager.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs at error level with the method name as message and the throwable's stack trace.
     */
    public static void printExceptionStacks(String tag, String method, Throwable throwable) {
        Log.e(tag, method, throwable);
    }
}
