/*
 * Launch screen: it runs startup setup, asks VersionCheckManager whether a newer version exists,
 * and then opens the login or main screen after a one-second delay before closing itself. initData
 * does the setup: a scan-on broadcast, resetting the record dialog show count, binding the push
 * service when a token exists and the network is up, and starting TokenManager, analytics
 * encryption and the push SDK. initView starts the update check, and its callback decides when, or
 * whether, navigation happens.
 */
package com.priberix.bee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.priberix.bee.BeeApplication;
import com.priberix.bee.MainActivity;
import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.getui.GetuiUtils;
import com.priberix.bee.update.VersionCheckManager;
import com.priberix.bee.update.VersionInfo;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.utils.StringUtils;
import com.priberix.bee.utils.UiUtils;
import com.priberix.bee.view.dialog.CheckUpdateNewDialog;
import com.priberix.gate.ezui.TokenManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页，检测是否有新版本更新
 */
public class FrontDoorActvity extends BaseActivity {

    /**
     * Elapsed-realtime mark taken in initData and read again when the update check answers.
     */
    private long startTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_front_door;
    }

    @Override
    protected void initData() {
        //开启扫描
        Intent intent = new Intent("com.android.scanservice.scan.on");
        sendBroadcast(intent);


        startTime = SystemClock.elapsedRealtime();

        //每次打开应用，重置记录仪弹窗的配置对象
        ConfigManager.getRecordDialogConfig().resetShowCount();

        //已有token时，尝试调用个推的绑定
        if (!StringUtils.isEmpty(ConfigManager.getUserConfig().getToken())) {
            // Push binding is tried only for a user with a saved token and only when the network
            // is available. Otherwise an error is logged and startup goes on.
            if (NetworkUtils.isNetworkAvailable())
                GetuiUtils.bindGetui(BeeApplication.getInstance());
            else
                LogUtils.error("FrontDoorActvity", "local net error");

        }
        TokenManager.getInstance(getApplication());
        // Hides the status bar through the decor view, in addition to the full-screen setting made
        // in onCreate.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        MobclickAgent.enableEncrypt(true);

        //初始化个推
        GetuiUtils.initSdk(FrontDoorActvity.this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The update check starts once the view is set up; navigation waits for its callback.
     */
    @Override
    protected void initView() {
        checkUpdate();
    }


    @Override
    protected void onBackAction() {
        super.onBackAction();
    }


    private void checkUpdate() {
        final VersionCheckManager versionCheckManager = new VersionCheckManager(this);
        versionCheckManager.brtCheckUpdate(new VersionCheckManager.UpdateCallback() {
            @Override
            public void onResult(final VersionInfo info, final boolean hasNewVersion) {
                long endTime = SystemClock.elapsedRealtime();
                if (endTime - startTime > 1000) {
                }
                //有更新
                if (hasNewVersion && info != null) {
                    // With a new version, the dialog decides. Confirm moves on only when the
                    // update is not forced, so a forced update leaves the user on this screen.
                    // Cancel records the update as skipped and moves on.
                    versionCheckManager.showConfirmDialog(info, new CheckUpdateNewDialog.UpdateListener() {
                        @Override
                        public void onConfirm() {
                            if (!info.getForcedUpdate())
                                jumpToNextPage(1000);
                        }

                        @Override
                        public void onCancel() {
                            ConfigManager.getGlobalConfig().setUpdateSkipped(true);
                            jumpToNextPage(1000);
                        }
                    });
                } else {
                    // When there is no new version, or no info was returned, the app goes straight
                    // to the next screen.
                    jumpToNextPage(1000);
                }
            }
        });
    }


    /**
     * Logged-out users go to LoginActivity and logged-in users to MainActivity, both after
     * delayTime milliseconds.
     */
    private void jumpToNextPage(long delayTime) {
        if (!ConfigManager.getLoginConfig().isLogin()) {
            launchActivityDelayed(LoginActivity.class, delayTime);
        } else {
            launchActivityDelayed(MainActivity.class, delayTime);
        }
    }


    private void launchActivityDelayed(final Class cls, final long delayTime) {
        final Intent intent = new Intent();
        intent.setClass(this, cls);
        // Posted on the application's main handler. Finishing right after starting the next
        // activity keeps this screen off the back stack.
        BeeApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Below KitKat, the full-screen flags are cleared first so the next screen gets a
                // status bar.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //低于4.4，才显示
                    showStatusBar(FrontDoorActvity.this);
                }

                startActivity(intent);
                FrontDoorActvity.this.finish();

            }
        }, delayTime);

    }

    public static void showStatusBar(Activity activity) {

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

        // Clears only the FLAG_FULLSCREEN bit and keeps the other window flags, then also removes
        // the no-limits layout flag.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity.getWindow().setAttributes(lp);

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        UiUtils.setFullScreen(this);

    }
}
