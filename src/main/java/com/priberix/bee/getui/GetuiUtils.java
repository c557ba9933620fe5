/*
 * Binds and unbinds the push client id to the current user id as an alias on the push service, and
 * starts the Getui SDK. bindGetui relies on the registration id that GetuiIntentService saved in
 * GlobalConfig. initSdk checks storage and phone-state permissions and requests them if any are
 * missing. It registers GetuiIntentService to receive push data in either case.
 */
package com.priberix.bee.getui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.priberix.bee.BeeApplication;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.model.BaseDto;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.utils.StringUtils;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;
import com.igexin.sdk.PushManager;

public class GetuiUtils {
    public static void bindGetui(BeeApplication application) {
        LogUtils.debug("GetuiUtils", "registerGetui");
        // Does nothing unless the saved registration id and the user id are both non-empty and the
        // network is up. There is no retry, and the result is only logged.
        if (!StringUtils.isEmpty(ConfigManager.getGlobalConfig().getGetuiRegistrationId()) && !StringUtils.isEmpty(UserSession.getUserId())) {
            BindGetuiParams params = new BindGetuiParams(5, ConfigManager.getGlobalConfig().getGetuiRegistrationId(), UserSession.getUserId());
            if (NetworkUtils.isNetworkAvailable()) {
                ApiRequester.requestProxy("priberix_push_service-GexinAliasService-bindAlias", params, new ResultListener<BaseDto>() {
                    @Override
                    public void onSuccess(BaseDto baseDto) {
                        if (baseDto != null) {
                            LogUtils.debug("GetuiUtils", "getui bind success!");
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        LogUtils.debug("GetuiUtils", "getui bind fail,msg = " + errorMsg);
                    }
                });
            }
        }
    }

    public static void unbindGetui(BeeApplication application) {
        LogUtils.debug("GetuiUtils", "registerGetui");
        // Needs the same non-empty user id, so it must run before the session's user id is
        // cleared, or it silently does nothing. unBindAliasAll is sent the same three fields as
        // the bind call.
        if (!StringUtils.isEmpty(ConfigManager.getGlobalConfig().getGetuiRegistrationId()) && !StringUtils.isEmpty(UserSession.getUserId())) {
            BindGetuiParams params = new BindGetuiParams(5, ConfigManager.getGlobalConfig().getGetuiRegistrationId(), UserSession.getUserId());
            if (NetworkUtils.isNetworkAvailable()) {
                ApiRequester.requestProxy("priberix_push_service-GexinAliasService-unBindAliasAll", params, new ResultListener<BaseDto>() {
                    @Override
                    public void onSuccess(BaseDto baseDto) {
                        LogUtils.debug("GetuiUtils", "getui unbind success!");
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        LogUtils.debug("GetuiUtils", "getui unbind fail,msg = " + errorMsg);
                    }
                });
            }
        }
    }

    public static void initSdk(Activity activity) {
        Log.d("GetuiUtils", "initializing sdk...");
        PackageManager pkgManager = activity.getPackageManager();
        boolean sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean phoneStatePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // && binds tighter than ||. A missing phone-state permission triggers a request on any API
        // level, but a missing storage permission only on API 23 and up. For example, on API 21
        // with storage denied and phone state granted, the SDK is initialized.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneStatePermission) {
            // In this branch this method does not initialize the SDK.
            requestPermissions(activity);
        } else {
            // 注册 SDK 服务
            PushManager.getInstance().initialize(activity, GetuiPushService.class);
        }
        // 注册接收推送数据的 IntentService
        PushManager.getInstance().registerPushIntentService(activity, GetuiIntentService.class);
    }

    public static void requestPermissions(Activity activity) {
        // Uses request code 0; the grant result arrives in the activity's
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity
                , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 0);
    }
}
