/*
 * Turns the service's JSON answer into a LivenessVsIdcardResult, or into a FaceException carrying
 * error_code and error_msg.
 */
package com.baidu.util;

import com.baidu.model.LivenessVsIdcardResult;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the verification service's answer. */
public class PoliceCheckResultParser {

    /** @return the result, or null when the answer holds none */
    public LivenessVsIdcardResult parse(String resultJson) throws FaceException, JSONException {
        // Text that is not a JSON object throws JSONException to the caller.
        JSONObject json = new JSONObject(resultJson);
        // optInt gives 0 when error_code is absent, so an answer without it is taken as success.
        int errorCode = json.optInt("error_code");
        if (errorCode != 0) {
            throw new FaceException(errorCode, json.optString("error_msg"));
        }
        JSONObject result = json.optJSONObject("result");
        if (result == null) {
            return null;
        }
        // Missing fields fall back to 0 for risk_level, NaN for score and "" for idcard_image.
        return new LivenessVsIdcardResult(result.optInt("risk_level"), result.optDouble("score"),
                result.optString("idcard_image"));
    }
}
