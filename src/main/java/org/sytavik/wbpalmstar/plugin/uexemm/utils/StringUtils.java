package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    /** The JSON text with key set to value; a null or non-JSON text comes back as it is. */
    public static String putString(String json, String key, String value) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json).put(key, value).toString();
        } catch (JSONException e) {
            LogUtils.oe("putString", e);
            return json;
        }
    }
}
