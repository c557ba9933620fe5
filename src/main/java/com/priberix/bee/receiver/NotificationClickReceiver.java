/*
 * Handles clicks on status-bar push notifications. For the order-detail action, it reads the
 * serialized push message and copies its extras into an ExceptionMsgInfo. It then cancels the
 * notification by its push id and routes on the extras' type. A logged-in user goes to the
 * matching detail screen; anyone else is sent to the login screen. openLpOrderDetail is public and
 * static and builds the bundle the loss-prevention order detail screen receives.
 */
package com.priberix.bee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priberix.bee.activity.ExceptionMsgDetailActivity;
import com.priberix.bee.activity.LoginActivity;
import com.priberix.bee.activity.excep.ExcepTaskDetailsActivity;
import com.priberix.bee.activity.recheck.RecheckDetailsActivity;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.getui.PushMsgInfo;
import com.priberix.bee.lossprevention.LPOrderDetailActivity;
import com.priberix.bee.model.ExceptionMsgInfo;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.NotificationHelper;
import com.priberix.bee.utils.StringUtils;

import java.util.Date;

/**
 * 状态栏推送的点击Brocast
 *
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    /**
     * onReceive handles only intents with this action and ignores every other action.
     */
    public static String ACTION_GO_TO_ORDER_DETAIL = "GO_TO_ORDER_DETAIL";

    private static String TAG = "NotificationClickReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug(TAG, "onReceiver");

        if (intent.getAction().equals(ACTION_GO_TO_ORDER_DETAIL)) {
            GetuiPushMsg getuiPushMsg = (GetuiPushMsg) intent.getSerializableExtra("getuiPushMsg");
            ExceptionMsgInfo info = new ExceptionMsgInfo();

            PushMsgInfo pushMsgInfo = getuiPushMsg.extras;
            // A message without extras returns here, so its notification stays shown and nothing
            // opens.
            if(null==pushMsgInfo){
                return;
            }

            // Field mapping onto the model the detail screens take: name becomes userName, date
            // becomes created, message becomes title, and orderNo becomes orderId.
            info.platformNo = pushMsgInfo.platformNo;
            info.userName = pushMsgInfo.name;
            info.created = pushMsgInfo.date;
            info.title = pushMsgInfo.message;
            info.orderId = pushMsgInfo.orderNo;
            info.deviceCode = pushMsgInfo.deviceCode;
            info.deviceId = pushMsgInfo.deviceId;
            info.type = pushMsgInfo.type;
            info.taskId = pushMsgInfo.taskId;

            int type = info.type;

            // The cancel runs before the login check, so the notification is removed whether or
            // not the user is logged in.
            NotificationHelper.getInstance(context);
            NotificationHelper.cancelNotification(context, getuiPushMsg.pushId);

            if (ConfigManager.getLoginConfig().isLogin()) {
                // A type with no case below opens nothing; the notification has already been
                // cancelled.
                switch (type) {
                    // These three types share one screen, which receives the whole info object
                    // under the key info.
                    case 8:
                    case 10:
                    case 15:
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info", info);
                        BaseActivity.openActivity(context, ExceptionMsgDetailActivity.class, bundle);
                        break;
                    case 7:
                        // An order number of 0 opens nothing.
                        if (info.orderId != 0) {
                            openLpOrderDetail(context, info.orderId);
                        }
                        break;
                    // Both task types pass taskId as a string under record_id. NEW_TASK is
                    // required because a receiver's context is not an activity.
                    case 0x1000001:
                        Intent taskIntent = new Intent();
                        taskIntent.setClass(context, ExcepTaskDetailsActivity.class);
                        taskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        taskIntent.putExtra("record_id",String.valueOf(info.taskId));
                        context.startActivity(taskIntent);
                        break;
                    case 0x1000002:
                        Intent recheckIntent = new Intent();
                        recheckIntent.setClass(context, RecheckDetailsActivity.class);
                        recheckIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        recheckIntent.putExtra("record_id",String.valueOf(info.taskId));
                        context.startActivity(recheckIntent);
                        break;

                }

            } else {
                // The push content is not passed to the login screen, so after logging in the user
                // is not taken to the item.
                Intent loginIntent = new Intent();
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                loginIntent.setClass(context, LoginActivity.class);
                context.startActivity(loginIntent);
            }
        }
    }

    /**
     * 打开防损订单详情
     */
    public static void openLpOrderDetail(Context context, long orderId) {
        Date currentDate = StringUtils.getCurrentDate();
        Bundle bundleDetail = new Bundle();
        // Every order opened here (from a push or the home scan) uses type 1, with the open time as lpStartTime.
        bundleDetail.putInt("type", 1);
        bundleDetail.putSerializable("lpStartTime", currentDate);
        bundleDetail.putLong("orderId", orderId);
        BaseActivity.openActivity(context, LPOrderDetailActivity.class, bundleDetail);
    }

}
