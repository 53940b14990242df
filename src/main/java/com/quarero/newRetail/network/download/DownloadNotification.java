/*
 * Shows one download-progress notification for the app and updates it in place. The constructor
 * creates the channel when needed and posts a 0% bar at once. Each upload call rewrites the text,
 * bar and ongoing state on the same builder and reposts it under the same id. The builder is kept
 * between calls, so the title, icon and alert settings set once in init carry over to every
 * update.
 */
package com.quarero.newRetail.network.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.quarero.newRetail.R;

import java.util.UUID;

/**
 * @description 下载进度通知栏
 */
public class DownloadNotification {
    private static final String CHANNEL_ID = "JAC_DOWNLOAD_ID";
    private static final String CHANNEL_NAME = "JAC_DOWNLOAD_NAME";
    /**
     * Drawn once per process when the class loads, so every instance in that process posts under
     * the same id and replaces the notification rather than adding another.
     */
    private static final int NOTIFICATION_ID = UUID.randomUUID().hashCode();
    private Context mContext;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mManager;

    public DownloadNotification(Context mContext) {
        this.mContext = mContext;
        init();
    }

    private void init() {
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(mManager);
            mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(mContext);
        }
        // setOnlyAlertOnce limits the sound and vibration from DEFAULT_ALL to the first post;
        // later progress updates change the bar silently.
        mBuilder.setContentTitle(mContext.getString(R.string.app_name))
                .setContentText("下载进度：0%")
                .setTicker(mContext.getString(R.string.app_name) + ":下载进度：" + 0 + "%")
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false)
                .setSmallIcon(R.mipmap.ic_launcher);
        mManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Needed on Android 8.0 and later, where a notification built with a channel id that has no
     * matching channel is not shown.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel(NotificationManager manager) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(channel);
    }

    public void upload(int progress) {
        if (mBuilder != null) {
            // Exactly 100 ends the ongoing state and lets a tap dismiss it; any other value, such
            // as 40, shows "40%" and keeps the notification pinned.
            if (progress == 100) {
                mBuilder.setContentText("下载完成，开始安装");
                mBuilder.setOngoing(false);
                mBuilder.setAutoCancel(true);
            } else {
                mBuilder.setContentText("下载进度：" + progress + "%");
                mBuilder.setOngoing(true);
                mBuilder.setAutoCancel(false);
            }
            mBuilder.setProgress(100, progress, false);
            mManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
