/*
 * Plain holder that ConsoleConfigManager fills from face_console_config.json through Gson, so each
 * field name must match a key of that file. Keys missing there leave 0, 0.0, false or null.
 */
package com.baidu.model;

import java.util.List;

/** The face-verification plan set up in the Baidu console, as read from the app's assets. */
public class ConsoleConfig {
    private String planId;
    private String onlineImageQuality;
    private String onlineLivenessQuality;
    private double riskScore;
    private float blur;
    private float illumination;
    private float maxIllumination;
    private float leftEyeOcclu;
    private float rightEyeOcclu;
    private float noseOcclu;
    private float mouthOcclu;
    private float leftCheekOcclu;
    private float rightCheekOcclu;
    private float chinOcclu;
    private int pitch;
    private int yaw;
    private int roll;
    private int faceLiveType;
    /**
     * Null when the file has no actions key; read together with getFaceLiveType.
     */
    private List<String> actions;
    private float liveScore;
    private int faceActionNum;

    public String getPlanId() { return planId; }
    public String getOnlineImageQuality() { return onlineImageQuality; }
    public String getOnlineLivenessQuality() { return onlineLivenessQuality; }
    public double getRiskScore() { return riskScore; }
    public float getBlur() { return blur; }
    public float getIllumination() { return illumination; }
    public float getMaxIllumination() { return maxIllumination; }
    public float getLeftEyeOcclu() { return leftEyeOcclu; }
    public float getRightEyeOcclu() { return rightEyeOcclu; }
    public float getNoseOcclu() { return noseOcclu; }
    public float getMouthOcclu() { return mouthOcclu; }
    public float getLeftCheekOcclu() { return leftCheekOcclu; }
    public float getRightCheekOcclu() { return rightCheekOcclu; }
    public float getChinOcclu() { return chinOcclu; }
    public int getPitch() { return pitch; }
    public int getYaw() { return yaw; }
    public int getRoll() { return roll; }
    /** 0 colour, 1 action, 2 silent liveness. */
    public int getFaceLiveType() { return faceLiveType; }
    /**
     * Returns the field itself, not a copy, so a caller that changes the list changes the config
     * shared through the singleton manager.
     */
    public List<String> getActions() { return actions; }
    public float getLiveScore() { return liveScore; }
    public int getFaceActionNum() { return faceActionNum; }
}
