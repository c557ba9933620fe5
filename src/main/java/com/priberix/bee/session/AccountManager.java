/*
 * Logs out from whatever screen owns the instance, with one request to the logout path. On success
 * the push binding is cut first; then, on the UI thread, the session and the login flag are
 * cleared, the login screen starts and all other activities are finished. On failure nothing is
 * cleared and the user stays signed in. The activity reference is held for the whole request and
 * is used for the loading state, the toasts and the new intent.
 */
package com.priberix.bee.session;

import android.content.Intent;

import com.priberix.bee.BeeApplication;
import com.priberix.bee.R;
import com.priberix.bee.activity.LoginActivity;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.getui.GetuiUtils;
import com.priberix.bee.model.BaseDto;
import com.priberix.bee.network.params.LogoutParams;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.NotificationHelper;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

/**
 * 退出登录：通知服务器、解绑推送、清除会话并打开登录页（个人信息页和首页共用）。
 */
public class AccountManager {

    /**
     * The screen that shows the loading state and the toasts and starts the login screen; it is
     * held until the request answers.
     */
    private final BaseActivity activity;

    public AccountManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * showLoading is called directly, before the request is made, so it runs on the caller's
     * thread; each call sends its own request.
     */
    public void logout() {
        // The loading indicator is hidden on both success and failure.
        activity.showLoading();
        ApiRequester.requestPathWithParamLifecycle(activity, "app/loginOut", new LogoutParams("5")
                ,new ResultListener<BaseDto>() {
            @Override
            public void onSuccess(BaseDto entity) {
                // Push is unbound before any local session data is cleared.
                GetuiUtils.unbindGetui(BeeApplication.getInstance());
                NotificationHelper.stopPush();

                // View work and the start of the login screen are posted to the UI thread,
                // whatever thread delivers the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showToast(R.string.logout_success, 2000);
                        //清除对应数据
                        UserSession.clearSession();
                        // The login flag goes false together with the session, so nothing that
                        // checks either one sees a signed-in state.
                        ConfigManager.getLoginConfig().setLogin(false);
                        activity.hideLoading();
                        //跳转到登录页面
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // The new-task flag lets the login screen start from the activity
                        // reference. The session and login flag are already cleared, so it opens
                        // signed out; the open screens are finished, so none stays beneath it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        // Runs after startActivity, so the login screen is requested before the
                        // current screens are finished.
                        BeeApplication.getInstance().finishAllActivities();
                    }
                });
            }

            @Override
            public void onFailure(String msg, int errorType) {
                // On failure the session, login flag and push binding stay as they were.
                LogUtils.error("PersonalInfoActivity", "msg:" + msg + " code:" + errorType);
                activity.hideLoading();
                activity.showToast(R.string.logout_failure, 2000);
            }
        });
    }
}
