/*
 * Lets a user reset a forgotten password by phone number. One tap requests an SMS code and starts
 * a 60-second countdown; a submit tap validates the three fields, hashes the password with MD5 and
 * sends the reset. A background thread drives the countdown by posting messages to a main-thread
 * Handler, and the two share secondsLeft, countdownFinished and countdownRuns through volatile
 * fields. Every edit in any of the three inputs reruns checkInputs, which greys out and blocks the
 * submit button until all three are non-blank. On a successful reset the phone and hashed password
 * are saved to the user config and the screen closes.
 */
package com.priberix.bee.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.model.BaseDto;
import com.priberix.bee.network.AppApiUrls;
import com.priberix.bee.network.params.GetCodeParams;
import com.priberix.bee.network.params.ResetPwdParams;
import com.priberix.bee.utils.KeyboardUtils;
import com.priberix.bee.utils.Md5Utils;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.StringUtils;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;
import com.material.widget.FloatingEditText;
import com.material.widget.PaperButton;

/**
 * 忘记密码
 */

public class ForgetPasswordActivity extends BaseActivity {

    /**
     * The input views and the get-code label are bound in initView, which must run before
     * initListener attaches listeners to them.
     */
    private FloatingEditText phoneEdit;
    private FloatingEditText codeEdit;
    private FloatingEditText passwordEdit;
    private PaperButton submitButton;
    private TextView getCodeText;

    /**
     * Set to true by the handler when a countdown reaches zero or the code request fails, and by
     * onDestroy. The countdown thread checks it before each tick and stops once it is true.
     */
    private volatile boolean countdownFinished = false;
    // Each get-code tap starts a countdown of its own; an older one still sleeping ends at its next check.
    private volatile int countdownRuns = 0;

    /**
     * Kept in fields rather than locals because the reset success callback reads them. By then
     * password holds the MD5 hash, not the typed text.
     */
    private String phone;
    private String password;

    /**
     * Clear icons for the password and phone boxes, shown only while the box has non-blank text.
     * The surrounding layouts take the taps that empty the box.
     */
    private ImageView delPassImage;
    private ImageView delPhoneImage;
    private RelativeLayout passClearLayout;
    private RelativeLayout phoneClearLayout;


    /**
     * Seconds shown on the get-code label. It is reset to 60 at each request and at each finish,
     * and the countdown thread decrements it once per second.
     */
    private volatile int secondsLeft = 60;

    /**
     * 用于验证码时间倒计时
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread because the Handler is created while the activity is
        // constructed, so the countdown thread touches getCodeText only through these messages.
        // 10000 ends a countdown: it re-enables the label, restores its text, marks the countdown
        // finished and puts secondsLeft back to 60. 10001 is a tick that shows the remaining
        // seconds, unless a finish has already arrived; in that case it keeps the default text so
        // a late tick cannot overwrite it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    getCodeText.setEnabled(true);
                    countdownFinished = true;
                    getCodeText.setText("获取验证码");
                    secondsLeft = 60;
                    break;

                case 10001:
                    if (countdownFinished) {
                        getCodeText.setText("获取验证码");
                    } else {
                        getCodeText.setText("剩余" + secondsLeft + "秒");
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Opens this screen from the given context without any extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.forget_password_layout;
    }

    @Override
    protected void initData() {

    }

    /**
     * Binds the views and gives the phone box focus, so onResume can raise the keyboard on it.
     */
    @Override
    protected void initView() {
        phoneEdit = (FloatingEditText) findViewById(R.id.phone_edit);
        codeEdit = (FloatingEditText) findViewById(R.id.code_edit);
        passwordEdit = (FloatingEditText) findViewById(R.id.pass_edt);
        submitButton = (PaperButton) findViewById(R.id.user_submit_btn);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        delPassImage = (ImageView) findViewById(R.id.del_pass);
        delPhoneImage = (ImageView) findViewById(R.id.del_phone);
        passClearLayout = (RelativeLayout) findViewById(R.id.pass_clear);
        phoneClearLayout = (RelativeLayout) findViewById(R.id.phone_clear);
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();
    }

    /**
     * Shows the soft keyboard for phoneEdit each time the screen comes to the foreground; onPause
     * hides it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        KeyboardUtils.setSoftInputVisible(context, phoneEdit, true);
    }

    /**
     * All clicks are routed through onClick. Each input gets its own InputWatcher keyed by its
     * view id, so one class can tell the boxes apart.
     */
    @Override
    protected void initListener() {
        submitButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        passClearLayout.setOnClickListener(this);
        phoneClearLayout.setOnClickListener(this);

        passwordEdit.addTextChangedListener(new InputWatcher(this, R.id.pass_edt));
        phoneEdit.addTextChangedListener(new InputWatcher(this, R.id.phone_edit));
        codeEdit.addTextChangedListener(new InputWatcher(this, R.id.code_edit));

        findViewById(R.id.left_title_back).setOnClickListener(this);
    }


    /**
     * 判断输入框必填的三个条件, 是否有内容
     */
    private boolean checkInputs() {
        // Fields are trimmed, so text of only spaces counts as empty. Besides returning the
        // result, this also sets the submit button's colour and clickability, which is why every
        // text change calls it.
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code) || StringUtils.isEmpty(password)) {
            submitButton.setTextColor(context.getResources().getColor(R.color.white_tra));
            submitButton.setPaperClickable(false);
            return false;
        } else {
            submitButton.setTextColor(context.getResources().getColor(R.color.white));
            submitButton.setPaperClickable(true);
            return true;
        }
    }

    /**
     * 输入框TextWatcher
     */
    class InputWatcher implements TextWatcher {
        /**
         * Only viewId decides which clear icon to toggle. The code box has no icon, so for it only
         * checkInputs runs.
         */
        private Context context;
        private int viewId;

        public InputWatcher(Context context, int viewId) {
            this.context = context;
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Runs on every keystroke in the watched box. It hides that box's clear icon when the
         * trimmed text is empty, shows it otherwise, then refreshes the submit button state.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String txt = s.toString().trim();
            if (txt == null || "".equalsIgnoreCase(txt)) {
                switch (viewId) {
                    case R.id.pass_edt:
                        delPassImage.setVisibility(View.GONE);
                        break;
                    case R.id.phone_edit:
                        delPhoneImage.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
            } else {
                switch (viewId) {
                    case R.id.pass_edt:
                        delPassImage.setVisibility(View.VISIBLE);
                        break;
                    case R.id.phone_edit:
                        delPhoneImage.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
            checkInputs();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The base class handles the click first. The switch then routes back, the two clear actions,
     * get-code and submit.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.left_title_back:

                finish();
                break;
            // Setting empty text fires the InputWatcher, which hides the clear icon and disables
            // submit.
            case R.id.pass_clear:
                passwordEdit.setText("");
                break;
            case R.id.phone_clear:
                phoneEdit.setText("");
                break;

            // Checks the phone before any request: blank, or not exactly 11 characters, sets an
            // error on the box and returns without starting a countdown. For example, "1380013800"
            // has 10 characters and stops at the length check.
            case R.id.tv_get_code: {
                String phone = phoneEdit.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    phoneEdit.setValidateResult(false, "手机号不能为空");
                    return;
                }
                if (phone.length() != 11) {
                    phoneEdit.setValidateResult(false, "输入的手机号必须为11位");
                    return;
                }
                //判断网络是否异常
                if (!NetworkUtils.isNetworkAvailable()) {
                    showToast("网络异常，不能获取验证码", Toast.LENGTH_LONG);
                    return;
                }
                //获取验证码没请求一次，暂时禁用获取验证码按钮，待验证码时间倒计时完毕在开启该按钮
                getCodeText.setEnabled(false);
                // The label is disabled first and the counters are reset, so the new countdown
                // starts at 60 and unfinished. The request and the countdown then run side by
                // side.
                secondsLeft = 60;
                countdownFinished = false;
                showLoading();
                // Success only shows a toast and leaves the countdown running. Failure posts
                // 10000, which ends the countdown at once and lets the user tap again.
                ApiRequester.requestPathWithParamLifecycle(this, AppApiUrls.ValidCodeApi.url,
                        new GetCodeParams(phone),
                        new ResultListener<BaseDto>() {
                            @Override
                            public void onSuccess(BaseDto result) {
                                hideLoading();
                                showToast("验证码已发送至您的手机，请注意查收",3000);
                            }

                            @Override
                            public void onFailure(String error, int code) {
                                hideLoading();
                                //获取验证码异常，则提示错误信息
                                showToast(error,2000);
                                handler.sendEmptyMessage(10000);
                            }
                        });


                // Tags this thread with its own run number. If a later tap increments
                // countdownRuns, this loop ends at its next check instead of ticking alongside the
                // new one.
                final int run = ++countdownRuns;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass posts a tick with the current value, sleeps one second, then
                        // decrements. From 60 the label shows 60 down to 1. After the decrement to
                        // 0, the next pass posts 10000 and breaks, about 60 seconds in all.
                        while (!countdownFinished && run == countdownRuns) {
                            if (secondsLeft == 0) {
                                handler.sendEmptyMessage(10000);
                                break;
                            } else {
                                handler.sendEmptyMessage(10001);

                                // An interrupt only cuts the wait short; the count still drops by
                                // one.
                                try {
                                    // 睡眠1秒
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                //开始倒计时（秒）
                                secondsLeft--;
                            }

                        }
                    }
                }).start();

                break;
            }

            // checkInputs runs again, so a tap while any box is blank does nothing.
            case R.id.user_submit_btn:
                if (checkInputs()) {
                    //判断网络是否异常
                    if (!NetworkUtils.isNetworkAvailable()) {
                        showToast("网络异常，不能重设密码", Toast.LENGTH_LONG);
                        return;
                    }
                    // Checks run in the order phone, code, password. The first failure marks that
                    // box and returns without a request. For example, an 11-digit phone with code
                    // "12345" fails at the 6-character code check.
                    String code = codeEdit.getText().toString().trim();
                    phone = phoneEdit.getText().toString().trim();
                    if (phone.length() != 11) {
                        phoneEdit.setValidateResult(false, "输入的手机号必须为11位");
                        return;
                    }
                    if (code.length() != 6) {
                        codeEdit.setValidateResult(false, "请输入6位长度的验证码");
                        return;
                    }

                    password = passwordEdit.getText().toString().trim();
                    // After trimming, the password must be 6 to 16 characters long and must pass
                    // StringUtils.isAlphanumeric. For example, "abc12" has 5 characters and fails
                    // the length check first.
                    if (password.length() < 6 || password.length() > 16) {
                        passwordEdit.setValidateResult(false, "密码长度只能为6~16个字符");
                        return;
                    }

                    if (!StringUtils.isAlphanumeric(password)) {
                        passwordEdit.setValidateResult(false, "密码只能输入字母和数字");
                        return;
                    }

                    // The field's plain password is replaced by its MD5 hash, so both the request
                    // and the saved account use the hash. Only a fixed message is logged.
                    password = Md5Utils.md5(password);
                    LogUtils.info("ForgetPasswordActivity", "MD5后的密码已生成");
                    showLoading();
                    // On success the phone and hash are stored and the screen closes. On failure
                    // the error is shown and the inputs stay for another try.
                    ApiRequester.requestPathWithParamLifecycle(this, AppApiUrls.ResetPassApi.url,
                            new ResetPwdParams(phone, password, code),
                            new ResultListener<BaseDto>() {
                                @Override
                                public void onSuccess(BaseDto result) {
                                    hideLoading();
                                    showToast("修改成功",2000);
                                    ConfigManager.getUserConfig().saveAccount(phone,password);
                                    finish();
                                }

                                @Override
                                public void onFailure(String error, int code) {
                                    hideLoading();
                                    showToast(error,2000);
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marking the countdown finished makes a running countdown thread leave its loop after its
     * current sleep, so it stops posting ticks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownFinished = true;
    }

    /**
     * Hides the keyboard whenever the screen leaves the foreground, pairing with onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.info("ForgetPasswordActivity","onPause");
        KeyboardUtils.setSoftInputVisible(context,phoneEdit,false);
    }
}
