/*
 * Base for the app's screens. onCreate registers the screen in the application's activity list,
 * sets the layout from getLayoutId and applies any pending status bar color. It then runs
 * parseIntent, initData, initView, initListener, afterInit and onLoadData in that fixed order, so
 * subclasses create shared objects in initData before initView uses them and start requests in
 * onLoadData once views exist. onDestroy dismisses any loading dialog and removes the screen from
 * the list. The class also offers toasts that any thread may post, one reusable loading dialog, a
 * confirm dialog, delayed tasks and a helper to open screens.
 */
package com.priberix.bee.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.priberix.bee.BeeApplication;
import com.priberix.bee.R;
import com.priberix.bee.session.AccountManager;
import com.priberix.bee.view.dialog.CommonDialog;

/**
 * 所有页面的基类：设置布局，按顺序调用各初始化钩子，提供提示、加载框和跳转方法。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Context context;
    protected BaseActivity activity;
    protected Intent intent;
    /**
     * Created while the screen is constructed, before onCreate sets context.
     */
    protected AccountManager accountManager = new AccountManager(this);
    private ProgressDialog loadingDialog;
    /**
     * -1 means no status bar color has been requested.
     */
    private int titleBarMode = -1;
    private int titleBarRootId;
    /**
     * Set once the layout exists, so initTitleBar knows whether to apply the color now or leave it
     * for onCreate.
     */
    private boolean contentSet;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = activity = this;
        intent = getIntent();
        BeeApplication app = BeeApplication.getInstance();
        // When the application instance or its list is absent, the screen is simply not tracked.
        if (app != null && app.activities != null) {
            app.activities.add(this);
        }
        setContentView(getLayoutId());
        // Marked before the pending color is applied, so any later initTitleBar call applies at
        // once.
        contentSet = true;
        applyTitleBar();
        parseIntent();
        initData();
        initView();
        initListener();
        afterInit();
        onLoadData();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before the window goes away.
        hideLoading();
        BeeApplication app = BeeApplication.getInstance();
        if (app != null && app.activities != null) {
            app.activities.remove(this);
        }
        super.onDestroy();
    }

    protected void parseIntent() {
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void afterInit() {
    }

    protected void onLoadData() {
    }

    @Override
    public void onBackPressed() {
        // Back goes through onBackAction, so subclasses change the back behavior in one place; by
        // default it finishes.
        onBackAction();
    }

    protected void onBackAction() {
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    /** 状态栏/标题栏：mode 0 为主题色，1 为深色；rootViewId 为页面根布局。可在 super.onCreate 之前调用。 */
    protected void initTitleBar(int mode, int rootViewId) {
        titleBarMode = mode;
        titleBarRootId = rootViewId;
        if (contentSet) {
            applyTitleBar();
        }
    }

    private void applyTitleBar() {
        // Does nothing until a mode is set and the root view is in the current layout; e.g. a call
        // before setContentView only records the mode.
        if (titleBarMode < 0 || findViewById(titleBarRootId) == null) {
            return;
        }
        // Mode 1 gives a fixed dark gray; any other non-negative mode uses the theme's primary
        // color.
        getWindow().setStatusBarColor(titleBarMode == 1 ? 0xFF333333
                : ContextCompat.getColor(this, R.color.colorPrimary));
    }

    public void showToast(final String msg, final int duration) {
        // Posted to the UI thread so background callbacks can call it; the application context
        // keeps the toast from referring to this screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Toast only has short and long: LENGTH_LONG or any value above 2000 gives long,
                // e.g. 3000 gives long and 1500 gives short.
                Toast.makeText(getApplicationContext(), msg,
                        duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(int resId, int duration) {
        showToast(getString(resId), duration);
    }

    public void showLoading(boolean cancelable) {
        showProgressLoading(null);
        // Cancelability is set on the shared dialog after showing it, replacing whatever an
        // earlier call left.
        loadingDialog.setCancelable(cancelable);
    }

    public void showLoading() {
        showLoading(false);
    }

    public void showProgressLoading(String msg) {
        // Nothing is shown on a screen that is finishing.
        if (isFinishing()) {
            return;
        }
        // One dialog is created lazily and reused; a null message falls back to the default
        // loading text.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg != null ? msg : getString(R.string.common_loading_def_notice));
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showCommonDialog(final String title, String message, CommonDialog.ButtonClickListener listener) {
        // The title text is set once the dialog's view has been created.
        CommonDialog.createWithDesc(0, message, 0, android.R.string.cancel, android.R.string.ok)
                .setCreatedListener(new CommonDialog.ViewCreatedListener() {
                    @Override
                    public void onViewCreated(CommonDialog dialog) {
                        dialog.setTitle(title);
                    }
                })
                .setClickListener(listener)
                .showIn(this);
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        // Nothing here removes the task, so it still runs after this screen finishes.
        BeeApplication.getMainHandler().postDelayed(runnable, delayMillis);
    }

    /** 打开页面；非 Activity 的 context（如广播）需要 NEW_TASK。 */
    public static void openActivity(Context from, Class<?> to, Bundle extras) {
        Intent intent = new Intent(from, to);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    public static void openActivity(Context from, Class<?> to) {
        openActivity(from, to, null);
    }
}
