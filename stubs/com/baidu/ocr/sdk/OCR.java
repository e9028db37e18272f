// Stand-in for the Baidu OCR SDK (not served): the access-token request.
// The token server stands for a licence check, so it always refuses.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

public class OCR {
    public static final int NO_TOKEN = 110;
    private static OCR sInstance;

    public static synchronized OCR getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OCR();
        }
        return sInstance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onError(new OCRError(NO_TOKEN, "access token refused for " + context.getPackageName()));
    }
}
