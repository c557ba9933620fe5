// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk; not served). There is no push cloud here:
// initialize() starts the given push service and, as the SDK does once it has registered, hands the registered
// GTIntentService this device's client id; pushTransmission() hands it a pass-through message.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Class<? extends Service> serviceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private boolean pushOn;
    private boolean clientIdPending;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        this.context = context.getApplicationContext();
        this.serviceClass = serviceClass;
        context.startService(new Intent(context, serviceClass));
        pushOn = true;
        clientIdPending = true;
        handOverClientId();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        this.context = context.getApplicationContext();
        this.intentServiceClass = intentServiceClass;
        handOverClientId();
    }

    /**
     * This stub ignores the task, message and action ids and only answers whether push is on,
     * whereas the Getui SDK reports the action to its servers.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return pushOn;
    }

    public void stopService(Context context) {
        pushOn = false;
        if (serviceClass != null) {
            context.stopService(new Intent(context, serviceClass));
        }
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    /** Delivers a pass-through (transmission) message to the registered intent service; false when push is off. */
    public boolean pushTransmission(String taskId, String messageId, byte[] payload) {
        if (!pushOn || intentServiceClass == null) {
            return false;
        }
        final GTTransmitMessage msg = new GTTransmitMessage(null, taskId, messageId,
                context.getPackageName(), clientId(), payload);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The Getui SDK delivers callbacks to the registered GTIntentService as an Android
                // service. This stub instead makes a plain instance with newInstance, which the
                // system never creates or attaches, and calls it on the main thread.
                newIntentService().onReceiveMessageData(context, msg);
            }
        });
        return true;
    }

    private void handOverClientId() {
        if (!clientIdPending || !pushOn || intentServiceClass == null) {
            return;
        }
        clientIdPending = false;
        final String cid = clientId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                newIntentService().onReceiveClientId(context, cid);
            }
        });
    }

    /** One id per installation, kept like the SDK keeps it. */
    private String clientId() {
        // The id is made on the device from a random UUID and kept in shared preferences, so it
        // lasts until the app's data is cleared. The Getui SDK instead gets its client id from
        // Getui's servers when it registers.
        SharedPreferences prefs = context.getSharedPreferences("igexin_stand_in", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    private GTIntentService newIntentService() {
        try {
            return intentServiceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
