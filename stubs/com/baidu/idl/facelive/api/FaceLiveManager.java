// Stand-in for the Baidu face-liveness SDK (not served): keeps the capture config it is given.
package com.baidu.idl.facelive.api;

import com.baidu.idl.facelive.api.entity.FaceLiveConfig;

public class FaceLiveManager {
    private static final FaceLiveManager INSTANCE = new FaceLiveManager();
    private FaceLiveConfig mFaceConfig;

    public static FaceLiveManager getInstance() {
        return INSTANCE;
    }

    public void setFaceConfig(FaceLiveConfig faceConfig) {
        mFaceConfig = faceConfig;
    }

    public FaceLiveConfig getFaceConfig() {
        return mFaceConfig;
    }
}
