// Stand-in for the Baidu OCR SDK (not served): its logger.
package com.baidu.ocr.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
