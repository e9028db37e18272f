// Stand-in for the Baidu OCR SDK (not served): ID-card recognition.
// It needs the OCR access token, which the licence server never grants, so it always refuses.
package com.baidu.ocr.api;

import android.content.Context;

import com.baidu.ocr.api.callback.OcrRecognizeCallback;
import com.baidu.ocr.sdk.OCR;

import java.util.HashMap;
import java.util.Map;

public class OcrRecogManager {
    private static final OcrRecogManager INSTANCE = new OcrRecogManager();

    public static OcrRecogManager getInstance() {
        return INSTANCE;
    }

    public void startOcrRecognize(Context context, Map<String, Object> params, OcrRecognizeCallback callback) {
        Map<String, Object> result = new HashMap<>();
        result.put("resultCode", OCR.NO_TOKEN);
        result.put("resultMsg", "no OCR access token for " + context.getPackageName());
        callback.onCallback(OCR.NO_TOKEN, result);
    }
}
