/*
 * Sends a gate control command to a store device through the server and reports the outcome only
 * as top-of-screen toasts. With no network it shows the no-network toast and sends nothing.
 * Otherwise it turns the channel, flag and operation into JSON and wraps that string with the
 * device ip and port in a message that is serialized again. It then submits the message with the
 * store and device IDs to the push-to-device proxy endpoint.
 */
package com.priberix.bee.session;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.priberix.bee.R;
import com.priberix.bee.model.BaseDto;
import com.priberix.bee.network.params.GateCommondRequest;
import com.priberix.bee.network.params.GateControlCommond;
import com.priberix.bee.network.params.GateControlParams;
import com.priberix.bee.network.params.MessageContent;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.utils.ToastUtils;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

public class GateCommander {
    public static void sendGateCommand(final Context context, Long storeId, String deviceId, String ip, String port, String channel, String flag,String operation) {
        // 检查网络连接状态
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(context, context.getString(R.string.tv_local_no_net), Gravity.TOP,
                    context.getResources().getColor(R.color.gate_toast_fail), Toast.LENGTH_LONG);
            return;
        }

        GateControlParams params = new GateControlParams(channel, flag, operation);
        // The command is serialized before it is placed in MessageContent, so the device payload
        // travels as a JSON string nested inside another JSON string.
        String paramJson = JSONObject.toJSONString(new GateCommondRequest(params));

        MessageContent messageContent = new MessageContent(ip, port, paramJson);

        // 请求服务端接口
        ApiRequester.requestProxy("priberix-lossprevention-api-PreventionGwAppClient-pushMessageToDevice",
                new GateControlCommond(storeId, deviceId, JSONObject.toJSONString(messageContent)),
                new ResultListener<BaseDto>() {
                    @Override
                    public void onSuccess(BaseDto baseDto) {
                        ToastUtils.showToast(context, context.getString(R.string.gate_control_command_succ), Gravity.TOP,
                                context.getResources().getColor(R.color.gate_toast_succ), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        ToastUtils.showToast(context, context.getString(R.string.gate_control_command_fail), Gravity.TOP,
                                context.getResources().getColor(R.color.gate_toast_fail), Toast.LENGTH_LONG);
                    }
                });
    }
}
