// Stand-in for the Baidu OCR SDK (not served): the ID-card recognition's answer.
package com.baidu.ocr.api.callback;

import java.util.Map;

public interface OcrRecognizeCallback {
    void onCallback(int resultCode, Map<String, Object> resultMap);
}
