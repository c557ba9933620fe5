/*
 * A service meant only to be started: onBind returns null, so clients cannot bind to it.
 */
package com.priberix.bee.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务（运行在 :pushservice 进程）
 */
public class GetuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
