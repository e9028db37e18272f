// Stand-in for the Baidu face-liveness SDK (not served): the capture's quality and liveness settings, kept as set.
package com.baidu.idl.facelive.api.entity;

import java.util.EnumMap;
import java.util.Map;

public class FaceLiveConfig {
    public boolean showResultView, openRecord, showTimeoutDialog;
    public float blurness, brightness, brightnessMax;
    public float occlusionLeftEye, occlusionRightEye, occlusionNose, occlusionMouth;
    public float occlusionLeftContour, occlusionRightContour, occlusionChin;
    public int headPitch, headYaw, headRoll, outputImageType;
    public FaceLivenessType livenessType;
    public LivenessValueModel livenessModel;
    private final Map<FaceLivenessType, LivenessValueModel> mModels = new EnumMap<>(FaceLivenessType.class);

    public void setShowResultView(boolean v) { showResultView = v; }
    public void setOpenRecord(boolean v) { openRecord = v; }
    public void setIsShowTimeoutDialog(boolean v) { showTimeoutDialog = v; }
    public void setBlurnessValue(float v) { blurness = v; }
    public void setBrightnessValue(float v) { brightness = v; }
    public void setBrightnessMaxValue(float v) { brightnessMax = v; }
    public void setOcclusionLeftEyeValue(float v) { occlusionLeftEye = v; }
    public void setOcclusionRightEyeValue(float v) { occlusionRightEye = v; }
    public void setOcclusionNoseValue(float v) { occlusionNose = v; }
    public void setOcclusionMouthValue(float v) { occlusionMouth = v; }
    public void setOcclusionLeftContourValue(float v) { occlusionLeftContour = v; }
    public void setOcclusionRightContourValue(float v) { occlusionRightContour = v; }
    public void setOcclusionChinValue(float v) { occlusionChin = v; }
    public void setHeadPitchValue(int v) { headPitch = v; }
    public void setHeadYawValue(int v) { headYaw = v; }
    public void setHeadRollValue(int v) { headRoll = v; }
    public void setOutputImageType(int v) { outputImageType = v; }

    public LivenessValueModel getLivenessValueModel(FaceLivenessType type) {
        LivenessValueModel model = mModels.get(type);
        if (model == null) {
            model = new LivenessValueModel();
            mModels.put(type, model);
        }
        return model;
    }

    public void setFaceLivenessType(FaceLivenessType type, LivenessValueModel model) {
        livenessType = type;
        livenessModel = model;
    }
}
