// Stand-in for the hybrid-app engine's utilities (the engine is the host program and is not rebuilt).
package org.sytavik.wbpalmstar.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class BUtility {

    /** Asks the system to install the package file at that path. */
    public static void internalInstallApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
