/*
 * Sets up the app process: stores a static instance, picks the server environment from manifest
 * meta-data and configures the shared HTTP requester only in the main process. Activity start and
 * stop callbacks keep a count of started activities, so a 0-to-1 step marks a return to
 * foreground, when a separate push process is restarted if it is missing. A gateway error code
 * clears the session, closes tracked activities and opens LoginActivity in a fresh task. exitApp
 * tells the scan service to stop, finishes activities and ends the process.
 */
package com.priberix.bee;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.priberix.bee.activity.LoginActivity;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.getui.GetuiUtils;
import com.priberix.bee.network.EnvUrlConfig;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.KeyboardUtils;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.RequestParams;
import com.priberix.bee.utils.UiUtils;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.OkHttpProvider;
import com.priberix.common.dispatch.EventHandler;
import com.priberix.common.result.BaseResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BeeApplication extends MultiDexApplication {
	private static final String TAG = "BeeApplication";
	public ArrayList<Activity> activities;
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
	/**
	 * Set in onCreate, so getInstance returns null before the application object is created.
	 */
	private static BeeApplication instance;

	public static Handler getMainHandler() {
		return MAIN_HANDLER;
	}

	/**
	 * Started-but-not-stopped activities; only touched from lifecycle callbacks, which run on the
	 * main thread.
	 */
	private int activityCount = 0;

	public static BeeApplication getInstance() {
		return instance;
	}

	/**
	 * 关闭所有activit
	 */
	public void finishAllActivities() {
		if(activities != null) {
			// Iterating a snapshot keeps the loop unaffected if activities changes while finish()
			// runs.
			List<Activity> copy = new ArrayList<Activity>();
			copy.addAll(activities);

			for(Activity activity : copy) {
				activity.finish();
			}

			copy.clear();

			activities.clear();
		}
	}

	/** 退出应用程序服务 */
	public void exitApp() {
		sendScanOffBroadcast();
		finishAllActivities();
		// Ends the process right after the broadcast and finish calls are issued.
		System.exit(0);
	}

	/**
	 * 通知扫码服务结束扫码
	 */
	private void sendScanOffBroadcast() {
		sendBroadcast(new Intent("com.android.scanservice.scan.off"));
	}

	
	@Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppState.setContext(getApplicationContext());
        String procName = KeyboardUtils.getProcessName(this, android.os.Process.myPid());
        // Only the process whose name equals the package name runs main init; other processes such
        // as the push service skip it, yet every process still registers the lifecycle callbacks.
        if(procName != null && procName.equals("com.priberix.bee")) {
        	initMainProcess();
        }
        
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
    
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

		@Override
		public void onActivityStopped(Activity activity) {
    		// Switching activities starts the new one before stopping the old, so the count stays
    		// above zero and only a real move to background reaches 0.
    		BeeApplication.this.activityCount--;
    		if(BeeApplication.this.activityCount == 0) {
    			LogUtils.debug(TAG, "app回到后台");
    		}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Count 0 before incrementing means the app is coming back to the foreground, e.g. 0
			// to 1 after all activities were stopped.
			if(BeeApplication.this.activityCount == 0) {
				LogUtils.debug(TAG, "app回到前台");
				boolean getuiServiceExist = UiUtils.isProcessRunning(BeeApplication.this, "com.priberix.bee:pushservice");
				LogUtils.debug(TAG, "getuiServiceExist = " + getuiServiceExist);
				if(!getuiServiceExist) {
					GetuiUtils.initSdk(activity);
				}
			}
			
			BeeApplication.this.activityCount++;
			LogUtils.debug(TAG, "activityAmount = " + BeeApplication.this.activityCount);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			
		}

		@Override
		public void onActivityResumed(Activity activity) {
			
		}

		@Override
		public void onActivityPaused(Activity activity) {
			
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			
		}
	};
    
    private void initMainProcess() {
		Intent broadcast = new Intent("com.android.scanservice.output.foreground");
		broadcast.putExtra("Scan_output_foreground", false);
		sendBroadcast(broadcast);
		loadEnvironment();

		// Created only here, so in non-main processes activities stays null and
		// finishAllActivities does nothing.
		if (activities == null) {
			activities = new ArrayList<Activity>();
		}

		// Initialize global http client with its cache directory
		OkHttpProvider.init(OkHttpProvider.getHttpCacheDir(this), BuildFlags.DEBUG);
        ApiRequester.configure("https://open.shop.example/", "https://file-open.shop.example/")
                .setErrorHandler(new EventHandler() {

					@Override
					public boolean matches(Object event) {
						if (event instanceof BaseResult) {
							BaseResult rslt = (BaseResult) event;
							// matches does the cleanup itself and returns true so handle runs; the
							// common request params are rebuilt after the session is cleared so
							// later requests use the logged-out state.
							if (rslt.code.equals("GW1003")) {
								UserSession.clearSession();
								ConfigManager.getLoginConfig().setLogin(false);
								finishAllActivities();
								ApiRequester.setCommonParams(RequestParams.buildRequestParams(BeeApplication.getInstance()));
								return true;
							}
						}
						return false;
					}

					@Override
					public void handle(Object event) {
						Intent intent = new Intent(BeeApplication.this, LoginActivity.class);
						// NEW_TASK is needed when starting from an application context, and
						// CLEAR_TASK removes any remaining activities so login is the only screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}

				});
        
        ApiRequester.setCommonParams(RequestParams.buildRequestParams(this));
        
        AppState.syncServerTime();
        MobclickAgent.setDebugMode(true);
	}

	private void loadEnvironment() {
		try {
			ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			// If the manifest has no meta-data, bundle is null and the resulting exception is
			// caught below, leaving the environment unswitched.
			String env = bundle.getString("ENV");

			EnvUrlConfig.switchEnvironment(env);
		} catch (Exception e) {
			LogUtils.error(TAG, "read nameplate error: " + e.getMessage());
		}
	}
}
