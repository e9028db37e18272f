package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

import org.sytavik.wbpalmstar.plugin.uexemm.dialog.EmmDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;

/**
 * 应用签名校验: 签名证书的SHA-1与EMM配置的appSign比较.
 */
public class SafetyVerify {

    public static boolean checkAppSign(Context ctx) {
        String appSign = EMMAgent.getEMMConfig().appSign;
        try {
            Signature[] signatures = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())) {
                    hex.append(String.format("%02X", b));
                }
                if (appSign != null && hex.toString().equalsIgnoreCase(appSign.replace(":", ""))) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.oe("checkAppSign", e);
        }
        EmmDialog.signatureError(ctx);
        return false;
    }
}
