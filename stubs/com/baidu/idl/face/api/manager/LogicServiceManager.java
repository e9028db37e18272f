// Stand-in for the Baidu face SDK (not served): licence init and face verification.
// The licence check stands for a licence server, so it always refuses and no verification runs.
package com.baidu.idl.face.api.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LogicServiceManager {
    public static final int NOT_INITIALIZED = 1;
    public static final int LICENSE_REFUSED = 2;
    private static final LogicServiceManager INSTANCE = new LogicServiceManager();
    private int mCode = NOT_INITIALIZED;
    private String mMsg = "SDK not initialised";

    public static LogicServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String licenseID, String licenseFileName, LogicInitCallback callback) {
        mCode = LICENSE_REFUSED;
        mMsg = "licence refused: id '" + licenseID + "', file '" + licenseFileName + "'";
        callback.onCallback(mCode, mMsg);
    }

    public void startFaceRecognize(Context context, Map<String, Object> params, LogicServiceCallbck callback) {
        Map<String, Object> result = new HashMap<>();
        result.put("resultCode", mCode);
        result.put("resultMsg", mMsg);
        callback.onCallback(mCode, result);
    }
}
