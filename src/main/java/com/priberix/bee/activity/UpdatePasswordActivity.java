/*
 * Lets a signed-in user change their password, then logs in again with it. PasswordTextWatcher
 * watches the three fields: it shows or hides each clear icon and calls checkInputs to enable or
 * dim the submit button. onClick checks length, characters and match, hashes the passwords with
 * Md5Utils and calls submitNewPassword. On success the hashed new password is saved in the user
 * config. reloginWithNewPassword reads it back to get a fresh token, then finishes, or opens
 * LoginActivity when login fails or no account is stored.
 */
package com.priberix.bee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priberix.bee.BeeApplication;
import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.model.BaseDto;
import com.priberix.bee.model.LoginInfo;
import com.priberix.bee.network.AppApiUrls;
import com.priberix.bee.network.params.LoginParams;
import com.priberix.bee.network.params.UpdatePwdParams;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.KeyboardUtils;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.Md5Utils;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.utils.RequestParams;
import com.priberix.bee.utils.StringUtils;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;
import com.material.widget.FloatingEditText;
import com.material.widget.PaperButton;

public class UpdatePasswordActivity extends BaseActivity {

    private FloatingEditText oldPwdEdit;
    private FloatingEditText newPwdEdit;
    private FloatingEditText confirmPwdEdit;
    private PaperButton submitButton;
    private ImageView clearOldImage;
    private ImageView clearNewImage;
    private ImageView clearConfirmImage;
    private RelativeLayout clearOldLayout;
    private RelativeLayout clearNewLayout;
    private RelativeLayout clearConfirmLayout;

    /**
     * Filled in onClick with trimmed text. oldPassword and newPassword are then replaced by their
     * MD5 hashes for the request callbacks. confirmPassword stays plain, since it is only used for
     * the equality check.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(0, R.id.lin_reset_pwd);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reset_pwd_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        oldPwdEdit = (FloatingEditText) findViewById(R.id.reset_pwd_old_edt);
        newPwdEdit = (FloatingEditText) findViewById(R.id.reset_pwd_new_edt);
        confirmPwdEdit = (FloatingEditText) findViewById(R.id.reset_pwd_new_again_edt);

        submitButton = (PaperButton) findViewById(R.id.submit_reset_pwd_btn);
        clearOldImage = (ImageView) findViewById(R.id.reset_pwd_clear_old_img);
        clearNewImage = (ImageView) findViewById(R.id.reset_pwd_clear_new_img);
        clearConfirmImage = (ImageView) findViewById(R.id.reset_pwd_clear_new_again_img);
        clearOldLayout = (RelativeLayout) findViewById(R.id.reset_pwd_old_clear);
        clearNewLayout = (RelativeLayout) findViewById(R.id.reset_pwd_new_clear);
        clearConfirmLayout = (RelativeLayout) findViewById(R.id.reset_pwd_new_again_clear);

        // Focus starts on the old-password field, the same field onResume opens the soft keyboard
        // for and onPause closes it for.
        oldPwdEdit.requestFocus();
        oldPwdEdit.setFocusableInTouchMode(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyboardUtils.setSoftInputVisible(context, oldPwdEdit, true);
    }

    @Override
    protected void initListener() {
        // All five clickable views go to this activity's onClick, which switches on the view id.
        findViewById(R.id.left_title_back).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clearOldLayout.setOnClickListener(this);
        clearNewLayout.setOnClickListener(this);
        clearConfirmLayout.setOnClickListener(this);

        // Each watcher gets its own field's id, so one class can tell which clear icon to toggle.
        oldPwdEdit.addTextChangedListener(new PasswordTextWatcher(this, R.id.reset_pwd_old_edt));
        newPwdEdit.addTextChangedListener(new PasswordTextWatcher(this, R.id.reset_pwd_new_edt));
        confirmPwdEdit.addTextChangedListener(new PasswordTextWatcher(this, R.id.reset_pwd_new_again_edt));
    }


    /**
     * 检测输入的内容，并更新提交按钮的状态
     *
     * @return 三项输入均不为空时返回true
     */
    private boolean checkInputs() {
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        // Because of the trim, a field holding only spaces counts as empty. The dimmed white_tra
        // colour and setPaperClickable(false) mark the button as inactive, and onClick still runs
        // this check again before submitting.
        if (StringUtils.isEmpty(oldPwd) || StringUtils.isEmpty(newPwd) || StringUtils.isEmpty(confirmPwd)) {
            submitButton.setTextColor(context.getResources().getColor(R.color.white_tra));
            submitButton.setPaperClickable(false);
            return false;
        }
        submitButton.setTextColor(context.getResources().getColor(R.color.white));
        submitButton.setPaperClickable(true);
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_reset_pwd_btn:
                if (checkInputs()) {
                    oldPassword = oldPwdEdit.getText().toString().trim();
                    newPassword = newPwdEdit.getText().toString().trim();
                    confirmPassword = confirmPwdEdit.getText().toString().trim();
                    // Checks run in order: length, then letters and digits only, then equality.
                    // The first failure shows a toast and stops. For example, "abc12" has 5
                    // characters and fails the length check before the character check runs.
                    if (newPassword.length() < 6 || newPassword.length() > 16) {
                        showToast("新密码长度只能为6~16个字符", 2000);
                        return;
                    } else if (!StringUtils.isAlphanumeric(newPassword)) {
                        showToast("新密码只能输入字母和数字", 2000);
                        return;
                    }
                    // Confirm gets the same rules, so its own message names the field when
                    // newPassword passed. Equality is compared only after both fields are
                    // well-formed.
                    if (confirmPassword.length() < 6 || confirmPassword.length() > 16) {
                        showToast("确认密码长度只能为6~16个字符", 2000);
                        return;
                    } else if (!StringUtils.isAlphanumeric(confirmPassword)) {
                        showToast("确认密码只能输入字母和数字", 2000);
                        return;
                    }
                    if (!newPassword.equals(confirmPassword)) {
                        showToast("新密码两次输入不一致", 2000);
                        return;
                    }
                    // Hashing overwrites the fields in place, so both the request and the stored
                    // password use the hashes.
                    oldPassword = Md5Utils.md5(oldPassword);
                    newPassword = Md5Utils.md5(newPassword);
                    submitNewPassword();
                }
                break;
            case R.id.left_title_back:
                finish();
                break;
            // setText("") fires the field's watcher, which hides its clear icon and runs
            // checkInputs again, dimming the button.
            case R.id.reset_pwd_new_again_clear:
                confirmPwdEdit.setText("");
                break;
            case R.id.reset_pwd_new_clear:
                newPwdEdit.setText("");
                break;
            case R.id.reset_pwd_old_clear:
                oldPwdEdit.setText("");
                break;
        }
    }

    /**
     * One class serves all three fields; inputId picks the clear icon to toggle. Its stored
     * context is not read, because the methods use the outer activity's views and checkInputs
     * directly.
     */
    class PasswordTextWatcher implements TextWatcher {

        private Context context;
        private int inputId;

        public PasswordTextWatcher(Context context, int inputId) {
            this.context = context;
            this.inputId = inputId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is trimmed first, so spaces alone hide the clear icon just like an empty
            // field.
            String content = s.toString().trim();
            if (content != null && !"".equalsIgnoreCase(content)) {
                switch (inputId) {

                    case R.id.reset_pwd_old_edt:
                        clearOldImage.setVisibility(View.VISIBLE);
                        break;
                    case R.id.reset_pwd_new_edt:
                        clearNewImage.setVisibility(View.VISIBLE);
                        break;
                    case R.id.reset_pwd_new_again_edt:
                        clearConfirmImage.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                switch (inputId) {

                    case R.id.reset_pwd_old_edt:
                        clearOldImage.setVisibility(View.GONE);
                        break;

                    case R.id.reset_pwd_new_edt:
                        clearNewImage.setVisibility(View.GONE);
                        break;

                    case R.id.reset_pwd_new_again_edt:
                        clearConfirmImage.setVisibility(View.GONE);
                        break;

                }
            }
            // Runs on every change in any field, so the button state always follows all three
            // fields.
            checkInputs();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * When offline it only shows a toast. Otherwise the loading indicator stays up through the
     * re-login after success; it is hidden by onFailure here or by reloginWithNewPassword.
     */
    protected void submitNewPassword() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast("网络异常，不能修改密码", Toast.LENGTH_LONG);
            return;
        }

        showLoading(true);
        // Sends the hashed old and new passwords to the app/updatePass path.
        ApiRequester.requestPathWithParamLifecycle(UpdatePasswordActivity.this,
                "app/updatePass",
                new UpdatePwdParams(oldPassword, newPassword),
                new ResultListener<BaseDto>() {
                    @Override
                    public void onSuccess(BaseDto data) {
                        showToast(R.string.reset_pwd_succ, 2000);
                        // Must be saved before re-login, because reloginWithNewPassword reads the
                        // password from the user config, not from the field.
                        ConfigManager.getUserConfig().setPassword(newPassword);
                        reloginWithNewPassword();
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        hideLoading();
                        showToast(msg, 2000);
                    }
                }
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.info("UpdatePasswordActivity", "onPause");
        // Closes the keyboard that onResume opened, so it does not stay over the next screen.
        KeyboardUtils.setSoftInputVisible(context, oldPwdEdit, false);
    }

    /**
     * Logs in again with the stored account and the newly stored hashed password to get a fresh
     * token and user info.
     */
    private void reloginWithNewPassword() {
        String password = ConfigManager.getUserConfig().getPassword();
        final String userName = ConfigManager.getUserConfig().getAccount();
        // 账号为空时直接跳转登录页
        if (TextUtils.isEmpty(userName)) {
            LogUtils.error("UpdatePasswordActivity", "checkUserLogin account is null");
            hideLoading();
            // Even with a delay of 0, this posts through the main handler, so LoginActivity starts
            // and this screen finishes on a later message, not inside this call.
            startActivityDelayed(LoginActivity.class, 0);
            return;
        }
        ApiRequester.requestProxyWithParamLifecycle(UpdatePasswordActivity.this,
                AppApiUrls.LOGIN,
                new LoginParams(userName, password, ConfigManager.getLoginConfig().getUserType(), "5"),
                new ResultListener<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo data) {
                        hideLoading();
                        // If the success body is null, the loader is hidden but no token is saved
                        // and the screen stays open.
                        if (null != data) {
                            ConfigManager.getUserConfig().setPassword(password);
                            ConfigManager.getUserConfig().setToken(data.token);
                            UserSession.setUserInfo(data.userInfo);
                            ConfigManager.getLoginConfig().setLogin(true);
                            // Shared request parameters are rebuilt only after the new token and
                            // user info are stored.
                            ApiRequester.setCommonParams(RequestParams.buildRequestParams(getApplication()));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        LogUtils.debug("UpdatePasswordActivity", "msg: " + msg + " code: " + code);
                        hideLoading();
                        showToast(msg, 2000);
                        //重新登录失败，清除登录状态
                        ConfigManager.getLoginConfig().setLogin(false);
                        // Unlike the success path, a failure always leaves this screen for
                        // LoginActivity.
                        startActivityDelayed(LoginActivity.class, 0);
                    }
                }
        );
    }

    /**
     * Posts the start of targetActivity to the main handler after delayMs, then finishes this
     * activity so it drops off the back stack. Both callers pass 0.
     */
    private void startActivityDelayed(final Class targetActivity, long delayMs) {
        final Intent intent = new Intent();
        intent.setClass(UpdatePasswordActivity.this, targetActivity);
        BeeApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        }, delayMs);
    }

}
