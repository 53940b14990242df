/*
 * Handles callbacks from the Tencent XG push SDK. A notification click clears all notifications,
 * resets a stored flag named by the payload's msgType, and brings the app forward. A shown
 * notification briefly wakes the screen and raises the static hasNewMessage flag. A pass-through
 * message toasts its custom content. An orderStatus of "500" sets a stored flag under that status,
 * then either pushes the content into MainActivity's JavaScript or saves it under POWER_CONTENT.
 * The two handlers share the SPUtil flags: a text message writes true under "500", and clicking a
 * notification whose msgType is "500" writes false under the same key.
 */
package com.quarero.newRetail.receiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.quarero.app.common.utils.AppManager;
import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.activity.SplashActivity;
import com.quarero.newRetail.model.XGNotification;
import com.quarero.newRetail.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 信鸽推送的广播接收器，处理透传消息、通知展示和通知点击的回调
 */
public class MessageReceiver extends XGPushBaseReceiver {
    private static final String tag = "XGPushBaseReceiver";
    /**
     * Set to true on every shown notification and never reset in this class, so whoever reads it
     * must clear it.
     */
    public static boolean hasNewMessage = false;
    /**
     * Captured only when MainActivity is the current activity at the time a text message arrives,
     * and never cleared here, so a later message may reuse a reference captured earlier.
     */
    private MainActivity mainActivity;
    @Override
    public void onDeleteTagResult(Context context, int arg0, String arg1) {
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {// 通知被点击的回调
        Timber.tag(tag).w("通知被点击 跳转到指定页面。message:%s", message.toString());
        // cancelAll removes every notification this app has posted, not just the one that was
        // clicked.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != nm) {
            nm.cancelAll(); //清空所有的通知内容
        }
        // Only the plain click action reads the custom content; other action types go straight to
        // navigation below.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {// 通知被点击
            String value = message.getCustomContent();//自定义内容，获取方式为原生Android的方式。
            if(!TextUtils.isEmpty(value)){
                try {
                    JSONObject json = new JSONObject(value);
                    if(!json.isNull("msgType")){
                        // Writes false under the key named by the msgType value, e.g.
                        // {"msgType":"500"} clears the "500" flag that onTextMessage sets to true.
                        SPUtil.putObject(json.getString("msgType"),false);
                    }
                } catch (Exception e) {
                    // Malformed JSON is only logged, and navigation below still runs.
                    e.printStackTrace();
                }
            }
        }
        // app不在前台时点击通知的处理，或者app没有启动时的处理
        Activity activity = AppManager.getInstance().currentActivity();
        // With no tracked activity the splash screen starts the app, and NEW_TASK is needed
        // because the receiver's context is not an Activity.
        if (activity == null) {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, activity.getClass());
            // CLEAR_TOP with the current activity's own class brings the existing instance forward
            // and finishes anything stacked above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, so releasing right away still
        // leaves it lit until its normal timeout.
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wl.acquire();
        wl.release();

        if (context == null || message == null) {
           return;
        }

        XGNotification notification = new XGNotification();
        notification.setMsg_id(message.getMsgId());
        notification.setTitle(message.getTitle());
        notification.setContent(message.getContent());
        notification.setNotificationActionType(message.getNotificationActionType());
        notification.setActivity(message.getActivity());
        notification.setUpdate_time(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
        //标记有新消息
        hasNewMessage = true;
        Timber.tag(tag).w("+++++++++++++++++++++++++++++展示通知的回调");
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {//透传消息的回调
        // Built from the whole message and only used for the log line at the end.
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value，获取方式原生Android的方式
        String value = message.getCustomContent();
        if(!TextUtils.isEmpty(value)){
            Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
            // Refreshes the cached reference only when MainActivity is on top; otherwise the
            // previously cached value, possibly null, is kept.
            if(AppManager.getInstance().currentActivity() instanceof MainActivity){
                mainActivity = (MainActivity) AppManager.getInstance().currentActivity();
            }
            try {
                JSONObject object = new JSONObject(value);
                // Only orderStatus "500" that also has a content field is acted on; other
                // statuses, or a missing content field, are ignored.
                if (!object.isNull("orderStatus")) {
                    String orderStatus = object.getString("orderStatus");
                    switch (orderStatus){
                        case "500":
                            if (!object.isNull("content")) {
                                String content = object.getString("content");
                                // Sets the "500" flag to true; it stays true until a clicked
                                // notification carries msgType "500".
                                SPUtil.putObject(orderStatus,true);//本地记录一个标识
                                // If MainActivity was available the content goes straight to the
                                // page; e.g. the content a"b becomes the call setrealData("a\"b").
                                if(mainActivity != null){
                                    // 内容作为转义后的字符串字面量传入JS
                                    mainActivity.loadJavascript("setrealData(" + JSONObject.quote(content) + ")");
                                } else {
                                    // Without MainActivity the content is kept in SPUtil under
                                    // POWER_CONTENT instead of being delivered now.
                                    SPUtil.putString("POWER_CONTENT",content);
                                }

                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                // A JSON failure is only logged; the toast has already been shown.
                e.printStackTrace();
            }
        }
        Timber.tag(tag).w(text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

}
