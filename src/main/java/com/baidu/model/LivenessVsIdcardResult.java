package com.baidu.model;

/** The verification service's result: the face against the ID card's photo. */
public class LivenessVsIdcardResult {
    private final int riskLevel;
    private final double score;
    private final String idcardImage;

    public LivenessVsIdcardResult(int riskLevel, double score, String idcardImage) {
        this.riskLevel = riskLevel;
        this.score = score;
        this.idcardImage = idcardImage;
    }

    public int getRiskLevel() { return riskLevel; }

    public double getScore() { return score; }

    public String getIdcardImage() { return idcardImage; }
}
