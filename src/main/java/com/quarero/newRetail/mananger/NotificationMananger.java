/*
 * Shows a single local notification. The constructor fetches the system NotificationManager and
 * prepares a builder with the title "提示", empty text, default sound, vibration and lights and the
 * launcher icon, first registering a channel on Android 8.0 and later. The chained setters change
 * title and text, and start posts the notification; because every instance uses the same id, each
 * start replaces the shown notification instead of adding another.
 */
package com.quarero.newRetail.mananger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.quarero.newRetail.R;

import java.util.UUID;

public class NotificationMananger {

    private static final String CHANNEL_ID = "JAC_NOTIFICATION_ID";
    private static final String CHANNEL_NAME = "JAC_NOTIFICATION_NAME";
    /**
     * Picked at random once when the class loads, so it is shared by all instances in a process
     * and changes after a restart.
     */
    private static final int NOTIFICATION_ID = UUID.randomUUID().hashCode();
    private Context mContext;
    private String mContentText = "";
    private String mContentTitle ="提示";
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mManager;

    public NotificationMananger(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        mManager = (NotificationManager) mContext.
                getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(mManager);
            mBuilder = new NotificationCompat.Builder(mContext,
                    CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(mContext);
        }

        // The ticker is built from the default title and text here and is not changed by the
        // setters.
        mBuilder.setContentTitle(mContentTitle)
                .setContentText(mContentText)
                .setTicker(mContentTitle+":"+mContentText)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel notificationChannel = new
                NotificationChannel(CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public NotificationMananger setContentText(String text) {
        mContentText = text;
        mBuilder.setContentText(mContentText);
        return this;
    }

    public NotificationMananger setContentTitle(String title) {
        mContentTitle = title;
        mBuilder.setContentTitle(mContentTitle);
        return this;
    }


    public void start() {
        // The builder is built anew on each call, so text set after one start appears on the next.
        mManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
