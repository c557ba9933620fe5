/*
 * Posts status-bar notifications for incoming push messages and switches the push service off and
 * on. getInstance keeps one shared helper and swaps its context on every later call.
 * showPushNotification builds the notification from a GetuiPushMsg and takes sound and vibration
 * settings from UserSession. It also attaches a broadcast PendingIntent to
 * NotificationClickReceiver that carries the whole message. The message's pushId is both the
 * notification id and the PendingIntent request code, so a later message with the same id replaces
 * the earlier one. stopPush, resumePush and cancelNotification are static and need no instance.
 */
package com.priberix.bee.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.priberix.bee.AppState;
import com.priberix.bee.R;
import com.priberix.bee.receiver.GetuiPushMsg;
import com.priberix.bee.receiver.NotificationClickReceiver;
import com.priberix.bee.session.UserSession;
import com.igexin.sdk.PushManager;

/**
 * 通知栏消息管理
 */
public class NotificationHelper {

    private Context context;
    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed helper.
     */
    private static volatile NotificationHelper instance = null;
    private NotificationManager notificationManager;

    private NotificationHelper(Context cxt) {
        initContext(cxt);
    }

    /**
     * Re-run on every later getInstance call, so context and notificationManager follow the most
     * recent caller's context.
     */
    private void initContext(Context cxt) {
        this.context = cxt;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance(Context ctx) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(ctx);
                }
            }
        } else {
            // Only an existing helper takes the new context here; on the very first call the
            // constructor stores it instead.
            instance.initContext(ctx);
        }
        return instance;
    }
    public void showPushNotification(GetuiPushMsg getuiPushMsg) {

        LogUtils.debug("NotificationUtil", "sendPushNotify");
        try {
            String appName = getuiPushMsg.title;
            // An empty title falls back to the app name. An empty content is logged and the method
            // returns without posting anything.
            if(TextUtils.isEmpty(appName)){
                appName = context.getResources().getString(R.string.app_name);
            }
            if (StringUtils.isEmpty(getuiPushMsg.content)) {
                LogUtils.error("NotificationUtil", "content is empty...");
                return;
            }

            // The builder uses the application context from AppState, not the helper's stored
            // context.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    AppState.getContext()).setSmallIcon(R.mipmap.icon)//小图标
                    .setContentTitle(appName)//标题
                    .setContentText(getuiPushMsg.content);//正文

            boolean soundEnabled = UserSession.isSoundEnabled();
            boolean vibrateEnabled = UserSession.isVibrateEnabled();
            // Lights are always on; sound is on only when soundEnabled is true and vibration only
            // when vibrateEnabled is true.
            int defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
            // Example: sound off with vibration on gives LIGHTS | VIBRATE. Both on matches no
            // branch and keeps the initial value with all three flags.
            if (!soundEnabled && !vibrateEnabled) {
                defaults = Notification.DEFAULT_LIGHTS;
            } else if (!soundEnabled && vibrateEnabled) {
                defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
            } else if (soundEnabled && !vibrateEnabled) {
                defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
            }
            mBuilder.setDefaults(defaults);

            // The whole message travels in the intent, so GetuiPushMsg must be Parcelable or
            // Serializable for this putExtra call to compile.
            Intent intent = new Intent(context, NotificationClickReceiver.class).setAction(NotificationClickReceiver.ACTION_GO_TO_ORDER_DETAIL);
            intent.putExtra("getuiPushMsg", getuiPushMsg);
            int id = getuiPushMsg.pushId;
            // Request code id combined with FLAG_UPDATE_CURRENT means a repeated pushId reuses the
            // pending intent and replaces its extras with this message. This matches the
            // notification that notify replaces under the same id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppState.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(id, mBuilder.build());

        } catch (Exception e) {
            // Any exception while building or posting is logged, and the message is dropped;
            // nothing is rethrown to the caller.
            LogUtils.error("NotificationUtil", e.getMessage());
        }
    }

    /**
     * 停止个推消息推送
     */
    public static void stopPush(){
        LogUtils.debug("NotificationUtil", "stopPush");
        // Stops the push SDK's service for the application context; resumePush turns push back on
        // through the same manager.
        PushManager.getInstance().stopService(AppState.getContext());
    }

    /**
     * 恢复个推消息推送
     */
    public static void resumePush(){
        LogUtils.debug("NotificationUtil", "resumePush");
        PushManager.getInstance().turnOnPush(AppState.getContext());
    }

    /**
     * Uses the context passed in rather than the shared instance, so it works even if getInstance
     * was never called. Failures are only logged.
     */
    public static void cancelNotification(Context context, int notifyId) {
        try {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notifyId);
            LogUtils.info("NotificationUtil", "cancel tag : " + notifyId);
        } catch (Exception e) {
            LogUtils.error("NotificationUtil", "exception" + e.getMessage());
        }
    }
}
