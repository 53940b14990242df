// Stand-in for com.tencent.android.tpush.XGPushBaseReceiver of the unserved XG push SDK (a push
// service): the base of the app's push receiver. The host side (a test, or the launcher as the
// push server would) delivers a message by sending ACTION_PUSH_MESSAGE to the app with the EXTRA_*
// values. A text message (EXTRA_TYPE TYPE_TEXT) goes to onTextMessage; any other is shown as a
// notification and reported to onNotifactionShowedResult. Tapping that notification sends
// ACTION_FEEDBACK back to the same receiver, which reports the click to onNotifactionClickedResult
// and keeps it for XGPushManager.onActivityStarted.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_TEXT = "text";
    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    /** Notifications open an activity when tapped. */
    private static final int ACTION_TYPE_ACTIVITY = 1;
    private static final String CHANNEL_ID = "xg_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        long msgId = intent.getLongExtra(EXTRA_MSG_ID, System.currentTimeMillis());
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (ACTION_FEEDBACK.equals(intent.getAction())) {
            XGPushClickedResult click = new XGPushClickedResult(msgId, title, content, custom);
            XGPushManager.clicked(click);
            onNotifactionClickedResult(context, click);
        } else if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            if (TYPE_TEXT.equals(intent.getStringExtra(EXTRA_TYPE))) {
                onTextMessage(context, new XGPushTextMessage(title, content, custom));
            } else {
                showNotification(context, intent, msgId, title, content);
                Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                String activity = launcher != null && launcher.getComponent() != null
                        ? launcher.getComponent().getClassName() : null;
                onNotifactionShowedResult(context,
                        new XGPushShowedResult(msgId, title, content, ACTION_TYPE_ACTIVITY, activity));
            }
        }
    }

    private void showNotification(Context context, Intent message, long msgId, String title,
            String content) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A tap only broadcasts back to this receiver and opens no activity. In the XG SDK,
        // tapping the notification starts the app's activity.
        Intent click = new Intent(message).setClass(context, getClass()).setAction(ACTION_FEEDBACK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        int id = (int) msgId;
        int icon = context.getApplicationInfo().icon;
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click, flags))
                .build();
        manager.notify(id, notification);
    }

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

    /**
     * This stub never calls it: XGPushManager answers only through XGIOperateCallback. The XG SDK
     * also reports registration to the receiver here.
     */
    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onUnregisterResult(Context context, int errorCode);
}
