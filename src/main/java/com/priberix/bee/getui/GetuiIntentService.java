/*
 * Receives callbacks from the Getui push SDK after GetuiUtils registers this service. For
 * pass-through messages, it sends feedback to the SDK, parses the payload from JSON into a
 * GetuiPushMsg and shows it through NotificationHelper. For a new client id, it saves the id to
 * GlobalConfig. If a user is signed in and the network is up, it then binds the id to that user id
 * as an alias on the push service. The other callbacks only log.
 */
package com.priberix.bee.getui;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priberix.bee.AppState;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.model.BaseDto;
import com.priberix.bee.receiver.GetuiPushMsg;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.utils.NotificationHelper;
import com.priberix.bee.utils.StringUtils;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiIntentService extends GTIntentService {

    private static final String TAG = "GetuiIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // Feedback for this task and message is sent before the payload is checked, so it goes out
        // even when the payload is null or fails to parse.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // Decodes the bytes with the platform default charset.
            String data = new String(payload);

            LogUtils.debug(TAG, "payload = " + data);
            try {
                // The payload is parsed first as a generic JSONObject and then re-serialized to
                // bind GetuiPushMsg. A malformed payload throws here and is caught below, so no
                // notification is shown.
                JSONObject object = JSON.parseObject(data);
                GetuiPushMsg pushMsg = JSON.parseObject(object.toJSONString(), GetuiPushMsg.class);
                // pushId is taken from the message's own hashCode, which gives each parsed message
                // an id before it reaches NotificationHelper.
                pushMsg.pushId = pushMsg.hashCode();
                NotificationHelper.getInstance(AppState.getContext()).showPushNotification(pushMsg);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.error(TAG, "exception = " + e.getMessage());
            }
        }
        Log.d(TAG, "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, final String clientId) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientId);
        if (!StringUtils.isEmpty(clientId)) {
            // The id is stored before any binding, so GetuiUtils.bindGetui can bind it later if no
            // user is signed in yet or the network is down now.
            ConfigManager.getGlobalConfig().setGetuiRegistrationId(clientId);
            if (!StringUtils.isEmpty(clientId) && !StringUtils.isEmpty(UserSession.getUserId())) {
                // App id 5 and the user id as alias match what GetuiUtils.bindGetui sends.
                final BindGetuiParams params = new BindGetuiParams(5, clientId, UserSession.getUserId());
                if (NetworkUtils.isNetworkAvailable()) {
                    // One attempt only; both outcomes are just logged and nothing here retries.
                    ApiRequester.requestProxy("priberix_push_service-GexinAliasService-bindAlias", params, new ResultListener<BaseDto>() {
                        @Override
                        public void onSuccess(BaseDto baseDto) {
                            LogUtils.debug(TAG, "getui bind success!");
                        }

                        @Override
                        public void onFailure(String errorMsg, int errorCode) {
                            LogUtils.debug(TAG, "getui bind fail,msg = " + errorMsg);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.d(TAG, "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId()
                + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = "
                + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Log.d(TAG, "onNotificationMessageClicked -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = "
                + msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = "
                + msg.getContent());
    }
}
