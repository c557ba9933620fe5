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
import com.priberix.bee.utils.NotificationHelper;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

/**
 * Signs the user out from a screen: tells the server, unbinds push, clears the session and opens
 * the login screen. On failure the session stays.
 */
public class AccountManager {

    private final BaseActivity activity;

    public AccountManager(BaseActivity activity) {
        this.activity = activity;
    }

    public void logout() {
        activity.showLoading();
        ApiRequester.requestPathWithParamLifecycle(activity, "app/loginOut", new LogoutParams(String.valueOf(5)),
                new ResultListener<BaseDto>() {
                    @Override
                    public void onSuccess(BaseDto entity) {
                        activity.hideLoading();
                        GetuiUtils.unbindGetui(BeeApplication.getInstance());
                        NotificationHelper.stopPush();
                        activity.showToast(R.string.logout_success, 2000);
                        UserSession.clearSession();
                        ConfigManager.getLoginConfig().setLogin(false);
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFailure(String msg, int errorType) {
                        activity.hideLoading();
                        activity.showToast(R.string.logout_failure, 2000);
                    }
                });
    }
}
