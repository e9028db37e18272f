// Stand-in for the Baidu OCR SDK (not served): the OCR access token.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private String mAccessToken;

    public String getAccessToken() {
        return mAccessToken;
    }
}
