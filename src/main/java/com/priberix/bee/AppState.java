/*
 * Process-wide singleton that holds the application Context and the last time value fetched from
 * the server, reached only through static methods. syncServerTime requests the current-time URL
 * and stores the returned value on success. getServerTime wraps that stored value in a DateHelper,
 * or, while nothing has been stored yet, starts a sync and falls back to the device clock.
 */
package com.priberix.bee;

import android.content.Context;

import com.priberix.bee.network.AppApiUrls;
import com.priberix.bee.utils.DateHelper;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

import java.util.Date;

public class AppState {
    private static volatile AppState instance;
    private Context appContext;
    private long lastServerTime=0;
    private AppState(){}

    /**
     * Lazily creates the single instance; synchronized so concurrent first callers share one
     * object.
     */
    private static synchronized AppState getInstance(){
        if(instance==null){
            instance=new AppState();
        }
        return instance;
    }

    public static Context getContext() {
        return AppState.getInstance().appContext;
    }

    public static void setContext(Context context) {
        AppState.getInstance().appContext = context;
    }

    public static void syncServerTime(){
        ApiRequester.requestPath(AppApiUrls.currentTimeUrl, new ResultListener<Long>() {
            @Override
            public void onSuccess(Long serverTime) {
                AppState.getInstance().lastServerTime=serverTime;
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {

            }
        });
    }

    public static DateHelper getServerTime(){
        // Zero marks "never synced", so the first call returns device time while the request runs,
        // and later calls use the server value once it arrives.
        if(AppState.getInstance().lastServerTime==0){
            syncServerTime();
            return new DateHelper(new Date());
        }
        return new DateHelper(AppState.getInstance().lastServerTime);
    }
}
