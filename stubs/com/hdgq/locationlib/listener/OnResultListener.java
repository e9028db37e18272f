// Stand-in for the hdgq location SDK's result listener (not served).
package com.hdgq.locationlib.listener;

public interface OnResultListener {
    void onSuccess();

    void onFailure(String code, String msg);
}
