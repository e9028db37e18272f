package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class LogUtils {
    private static String mTag = "uexEMM";

    public static void setPackageName(String packageName) {
        mTag = "uexEMM-" + packageName;
    }

    public static void logDebug(String msg) {
        Log.d(mTag, msg);
    }

    public static void logDebugO(String msg) {
        Log.i(mTag, msg);
    }

    public static void logError(String msg) {
        Log.e(mTag, msg);
    }

    public static void oe(String tag, Exception e) {
        Log.e(mTag, tag, e);
    }

    /** Writes the app's logcat to a file in the app's external files folder. */
    public static void outputLogcatInfo(final Context ctx) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(ctx.getExternalFilesDir(null), "emm_log_" + System.currentTimeMillis() + ".txt");
                try {
                    Process p = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
                    InputStream in = p.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1;) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    logDebug("outputLogcatInfo: " + file.getAbsolutePath());
                } catch (Exception e) {
                    oe("outputLogcatInfo", e);
                }
            }
        }.start();
    }
}
