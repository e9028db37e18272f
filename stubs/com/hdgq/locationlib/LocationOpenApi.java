// Stand-in for the hdgq location SDK (not served), which reports a truck's position for shipping notes to the national freight platform: it checks its input and keeps the running notes in memory.
package com.hdgq.locationlib;

import android.content.Context;
import android.text.TextUtils;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import java.util.HashSet;
import java.util.Set;

public class LocationOpenApi {
    private static boolean sInitialized;
    private static final Set<String> sRunning = new HashSet<>();

    public static void init(Context context, String appId, String appSecurity, String enterpriseSenderCode, String environment, OnResultListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity) || TextUtils.isEmpty(enterpriseSenderCode) || TextUtils.isEmpty(environment)) {
            listener.onFailure("100001", "init: empty appId, appSecurity, enterpriseSenderCode or environment");
            return;
        }
        sInitialized = true;
        listener.onSuccess();
    }

    public static void start(Context context, ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!sInitialized) {
            listener.onFailure("100002", "start: not initialized");
        } else if (check(notes, false, listener)) {
            for (ShippingNoteInfo note : notes) {
                sRunning.add(key(note));
            }
            listener.onSuccess();
        }
    }

    public static void stop(Context context, ShippingNoteInfo[] notes, OnResultListener listener) {
        if (check(notes, true, listener)) {
            for (ShippingNoteInfo note : notes) {
                sRunning.remove(key(note));
            }
            listener.onSuccess();
        }
    }

    private static boolean check(ShippingNoteInfo[] notes, boolean mustRun, OnResultListener listener) {
        if (notes == null || notes.length == 0) {
            listener.onFailure("100003", "no shipping notes");
            return false;
        }
        for (ShippingNoteInfo note : notes) {
            String key = key(note);
            if (key == null) {
                listener.onFailure("100004", "shipping note without shippingNoteNumber or serialNumber");
                return false;
            }
            if (mustRun && !sRunning.contains(key)) {
                listener.onFailure("100005", "shipping note not running: " + key);
                return false;
            }
        }
        return true;
    }

    private static String key(ShippingNoteInfo note) {
        if (note == null || TextUtils.isEmpty(note.shippingNoteNumber) || TextUtils.isEmpty(note.serialNumber)) {
            return null;
        }
        return note.shippingNoteNumber + "/" + note.serialNumber;
    }
}
