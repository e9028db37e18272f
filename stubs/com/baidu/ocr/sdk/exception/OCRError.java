// Stand-in for the Baidu OCR SDK (not served): an error of the OCR service.
package com.baidu.ocr.sdk.exception;

public class OCRError extends RuntimeException {
    private final int mErrorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
