// Stand-in for the hdgq location SDK's keep-alive work (not served): it posts the foreground notification and reports that the work runs.
package com.hdgq.locationlib.keeplive;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.hdgq.locationlib.keeplive.config.ForegroundNotification;
import com.hdgq.locationlib.keeplive.config.KeepLiveService;

public class KeepLive {
    private static final String CHANNEL_ID = "keep_live";

    public enum RunMode { ENERGY }

    public static void startWork(Application application, RunMode runMode, ForegroundNotification notification, KeepLiveService service) {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, notification.title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(application, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(application);
        }
        manager.notify(1, builder.setContentTitle(notification.title).setContentText(notification.description)
                .setSmallIcon(notification.iconRes).setOngoing(true).build());
        service.onWorking();
    }
}
