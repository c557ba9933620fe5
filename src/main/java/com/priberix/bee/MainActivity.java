/*
 * Home screen that shows the signed-in user, their first store, two order counts, review-task
 * entries, the bound device and a QR code. It first fills views from the cached UserSession user,
 * then fetches a fresh user; once a store is known it loads the counts, review task counts and
 * gate devices. Counts are reloaded again on resume, on pull-to-refresh and on EventBus events.
 * Clicks route to other screens or dialogs, some gated on a count, on network or on a known store.
 * The bound device is kept in StockConfig and reconciled against the server's device list in
 * syncDevices.
 */
package com.priberix.bee;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priberix.bee.activity.ExceptionListActivity;
import com.priberix.bee.activity.GateListActivity;
import com.priberix.bee.activity.MipcaActivityCapture;
import com.priberix.bee.activity.PersonalInfoDetailActivity;
import com.priberix.bee.activity.WebViewActivity;
import com.priberix.bee.activity.excep.ExcepTaskListActivity;
import com.priberix.bee.activity.recheck.RecheckListActivity;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.busevent.BaseEvent;
import com.priberix.bee.callback.ResultCallback;
import com.priberix.bee.galaxy.code.GalaxyUrlBuilder;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.config.StockConfig;
import com.priberix.bee.lossprevention.FinishLPOrderListActivity;
import com.priberix.bee.lossprevention.GetLpAdDeviceListParams;
import com.priberix.bee.lossprevention.GetLpCountParams;
import com.priberix.bee.lossprevention.GetLpTotalCountParams;
import com.priberix.bee.lossprevention.QrCodeDialog;
import com.priberix.bee.lossprevention.wmsLossPreventionCount;
import com.priberix.bee.model.AdDeviceInfo;
import com.priberix.bee.model.AdDevices;
import com.priberix.bee.model.GateDeviceData;
import com.priberix.bee.model.StoreInfo;
import com.priberix.bee.model.UserInfo;
import com.priberix.bee.model.common.AbnormalTaskCountWebRes;
import com.priberix.bee.model.dmcollege.UnreadTimesResult;
import com.priberix.bee.model.dmcollege.YXTResult;
import com.priberix.bee.network.params.GetGateControlParams;
import com.priberix.bee.network.params.common.QueryApproveAbnormalTaskCountParam;
import com.priberix.bee.receiver.NotificationClickReceiver;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.utils.StringUtils;
import com.priberix.bee.utils.UiUtils;
import com.priberix.bee.view.RefreshLayout;
import com.priberix.bee.view.dialog.ChooseAdDeviceDialog;
import com.priberix.bee.view.dialog.CommonDialog;
import com.priberix.common.api.ApiParam;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;
import com.google.zxing.WriterException;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 损耗预防首页
 */
public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * First entry of the user's store list; stays null while the user has no stores, which blocks
     * count loading, the QR code and the device list.
     */
    private StoreInfo storeInfo;
    private StockConfig stockConfig;
    /**
     * Last device list from the server, after syncDevices has copied the stored check flag onto
     * the matching item.
     */
    private List<AdDeviceInfo> adDevices;
    private QrCodeDialog lossPreventionDialog;
    private RelativeLayout scanLayout;
    private RelativeLayout barcodeLayout;
    private RelativeLayout finishLayout;
    private RelativeLayout manOrderLayout;
    private RelativeLayout gateControlLayout;
    private RelativeLayout personInfoLayout;
    private TextView userNameText;
    private TextView userShopText;
    private TextView selfCountText;
    private TextView freeCountText;
    private ImageView userPhoto;
    private UserInfo userInfo;
    private TextView deviceCodeText;
    private TextView bindStateText;
    /**
     * Filled by loadLossCount, type 0 for manOrderCount and type 2 for finishCount; the matching
     * rows only open their list when the count is above zero.
     */
    private long manOrderCount;
    private long finishCount;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows only the hint.
     */
    private long lastBackPressTime;
    private View studyIcon;
    /**
     * Bound device read from StockConfig, re-read after each device list load.
     */
    private AdDeviceInfo currentDevice;
    private ChooseAdDeviceDialog chooseDeviceDialog;
    RefreshLayout refreshLayout;
    private ImageView studyTaskImage;
    /**
     * Starts as an empty object so the gate list screen gets a value before loadGateDevices
     * answers; that call replaces it with its result.
     */
    private GateDeviceData gateDeviceData = new GateDeviceData();
    //通知栏广播接收器
    private NotificationClickReceiver notificationReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.loss_prevention;
    }

    @Override
    protected void initData() {
        stockConfig = ConfigManager.getStockConfig();
        // Must run after stockConfig is set, since getCheckedDevice reads the bound device from
        // it.
        currentDevice = getCheckedDevice();

    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.common_blue);
        refreshLayout.setOnRefreshListener(this);
        scanLayout = (RelativeLayout) this.findViewById(R.id.rel_scan);
        barcodeLayout = (RelativeLayout) this.findViewById(R.id.rel_barcode);
        personInfoLayout = (RelativeLayout) this.findViewById(R.id.rel_person_info);
        finishLayout = (RelativeLayout) this.findViewById(R.id.rel_finish);
        manOrderLayout = (RelativeLayout) this.findViewById(R.id.rel_man_order);
        gateControlLayout = (RelativeLayout) this.findViewById(R.id.rel_gate_control);
        userNameText = (TextView) this.findViewById(R.id.user_name);
        userShopText = (TextView) this.findViewById(R.id.user_shop);
        userPhoto = (ImageView) this.findViewById(R.id.user_photo);
        freeCountText = (TextView) this.findViewById(R.id.tvFreeCount);
        selfCountText = (TextView) this.findViewById(R.id.tvSelfCount);
        studyTaskImage = (ImageView) this.findViewById(R.id.img_study_task);
        bindStateText = (TextView) this.findViewById(R.id.tv_bind_state);
        deviceCodeText = (TextView) this.findViewById(R.id.tv_device_code);
        studyIcon = findViewById(R.id.v_study_icon);
        // The cached session user is shown at once; only the first store is used, and storeInfo
        // stays null when the list is null or empty.
        userInfo = UserSession.getUserInfo();
        if (userInfo.stores != null && userInfo.stores.size() > 0) {
            storeInfo = userInfo.stores.get(0);
        }
        refreshUserView();
        // Fetches a fresh user; its success handler starts the count and gate loads.
        this.loadUserInfo();
    }

    private void loadUserInfo() {
        // Without network only a toast is shown; nothing retries the load later.
        if (NetworkUtils.isNetworkAvailable()) {
            ApiRequester.requestPathWithLifecycle(this, "app/getUserInfo", new ResultListener<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    if (userInfo != null) {
                        // Replaces the in-memory user and, below, the session copy; storeInfo
                        // keeps its old value when the new store list is empty.
                        MainActivity.this.userInfo = userInfo;
                        if (MainActivity.this.userInfo != null) {
                            if (MainActivity.this.userInfo.stores != null
                                    && MainActivity.this.userInfo.stores.size() > 0) {
                                storeInfo = MainActivity.this.userInfo.stores.get(0);
                            }
                            UserSession.setUserInfo(MainActivity.this.userInfo);
                            MainActivity.this.refreshUserView();
                            // Count and gate requests need a store id, so they run only once a
                            // store is known.
                            if (null != storeInfo) {
                                loadLossCount(storeInfo.getErpStoreId(), 2);
                                loadLossCount(Long.valueOf(UserSession.getUserId()), 0);
                                loadPrevDataCount();
                                loadGateDevices();
                            }
                        }

                    }
                }

                @Override
                public void onFailure(String errorMsg, int errorCode) {
                    showToast(R.string.tv_network_excrption, Toast.LENGTH_LONG);
                }
            });
        } else {
            showToast(R.string.tv_network_excrption, Toast.LENGTH_LONG);
        }

    }

    /**
     * The store name is written only when a store exists, so a user without stores keeps whatever
     * text the layout had.
     */
    private void refreshUserView() {
        if (userInfo != null) {
            userNameText.setText(userInfo.userName);
            if (storeInfo != null) {
                userShopText.setText(storeInfo.getErpStoreName());
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; onEventMainThread only receives events in between.
        EventBus.getDefault().register(this);
        notificationReceiver = new NotificationClickReceiver();
        registerNotificationReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are reloaded each time the screen returns to the front, for example after closing
        // an order list; unread times load even without a store.
        if (storeInfo != null) {
            loadLossCount(storeInfo.getErpStoreId(), 2);
            loadLossCount(Long.valueOf(UserSession.getUserId()), 0);
            loadPrevDataCount();
        }
        loadUnreadTimes();
    }

    @Override
    public void onRefresh() {
        if (storeInfo != null) {
            loadLossCount(storeInfo.getErpStoreId(), 2);
            loadLossCount(Long.valueOf(UserSession.getUserId()), 0);
            loadPrevDataCount();
        }
        loadUnreadTimes();
        // Refreshing is switched off right away, so the spinner stops before the requests answer.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterNotificationReceiver();
    }

    @Override
    protected void initListener() {
        scanLayout.setOnClickListener(this);
        barcodeLayout.setOnClickListener(this);
        finishLayout.setOnClickListener(this);
        manOrderLayout.setOnClickListener(this);
        bindStateText.setOnClickListener(this);
        deviceCodeText.setOnClickListener(this);
        studyTaskImage.setOnClickListener(this);
        userPhoto.setOnClickListener(this);
        personInfoLayout.setOnClickListener(this);
        gateControlLayout.setOnClickListener(this);
        // These two task entries get listeners by id; loadPrevDataCount later sets their counts
        // and visibility.
        findViewById(R.id.task_exception_check).setOnClickListener(this);
        findViewById(R.id.task_miss_recheck).setOnClickListener(this);
    }

    /**
     * 主界面点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_photo:
                openActivity(this, PersonalInfoDetailActivity.class);
                break;
            case R.id.rel_scan:
                MipcaActivityCapture.start(this, 1);
                break;
            case R.id.rel_barcode:
                if (storeInfo != null) {
                    showBarcode();
                } else {
                    showToast(R.string.no_shop_right, Toast.LENGTH_LONG);
                }
                break;
            case R.id.rel_man_order:
                // Type 0 in the bundle is the same code loadLossCount used to fill manOrderCount;
                // with a count of 0 the click does nothing.
                if (manOrderCount > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    openActivity(this, FinishLPOrderListActivity.class, bundle);
                }
                break;
            case R.id.rel_finish:
                // Type 2 is the same code that filled finishCount; a zero count makes the click do
                // nothing.
                if (finishCount > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    openActivity(this, FinishLPOrderListActivity.class, bundle);
                }
                break;
            case R.id.tv_device_code:
                // The device chooser needs both network and a store; if either is missing the
                // no-network toast is shown.
                if (NetworkUtils.isNetworkAvailable() && storeInfo != null) {
                    loadAdDevices(Long.parseLong(userInfo.userId), storeInfo.getErpStoreId(), true);
                } else {
                    showToast(R.string.tv_local_no_net, Toast.LENGTH_LONG);
                }
                break;
            case R.id.img_study_task:
                if (NetworkUtils.isNetworkAvailable()) {
                    openCloudSchool();
                } else {
                    showToast(R.string.tv_local_no_net, Toast.LENGTH_LONG);
                }
                break;
            case R.id.rel_gate_control:
                Bundle gateListBundle = new Bundle();
                // Passes the current gateDeviceData, which is the empty initial object until
                // loadGateDevices succeeds.
                gateListBundle.putSerializable("gateList", this.gateDeviceData);
                openActivity(this, GateListActivity.class, gateListBundle);
                break;
            case R.id.task_exception_check:
                startActivity(new Intent(this, ExcepTaskListActivity.class));
                break;
            case R.id.task_miss_recheck:
                startActivity(new Intent(this, RecheckListActivity.class));
                break;
            case R.id.rel_exception_msg:
                openActivity(this, ExceptionListActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 网页查看
     */
    public void openCloudSchool() {
        showProgressLoading(getString(R.string.common_loading_def_notice));
        LogUtils.debug("MainActivity", "phone: " + UserSession.getUserInfo().phoneNo);
        ApiRequester.requestProxyWithLifecycle(this, "cloudSchool_api-BaseUtilService-getUnifiedAppUrl", new ResultListener<YXTResult>() {
            @Override
            public void onSuccess(YXTResult webObject) {
                hideLoading();
                // A null result or empty URL is routed to onFailure with code -1, so it shows the
                // same dialog as a server error.
                if (webObject == null || TextUtils.isEmpty(webObject.appUrl)) {
                    onFailure("返回数据有误", -1);
                    return;
                }
                String url = webObject.appUrl;
                // These fields and the saved user token are serialized to JSON, URL-encoded and
                // appended to the returned URL as a cookie parameter joined with an ampersand.
                Map<String, Object> cookie = new HashMap<>();
                cookie.put("appTypeEnum", 8);
                cookie.put("userAccountType", 9);
                cookie.put("loginType", 1);
                cookie.put("overLayFlag", 2);
                cookie.put("token", ConfigManager.getUserConfig().getToken());
                url = url + "&cookie=" + Uri.encode(JSON.toJSONString(cookie));
                WebViewActivity.start(MainActivity.this, url, "学习平台", false);
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                hideLoading();
                // In the failure dialog the left button does nothing here, while the right button
                // logs the user out.
                showCommonDialog(getString(R.string.system_tips), errorMsg, new CommonDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick(CommonDialog dialog) {

                    }

                    @Override
                    public void onRightClick(CommonDialog dialog) {
                        accountManager.logout();
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super here, so it cannot close the screen directly; exitApp
        // decides between hint and exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键时的操作
            exitApp();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void exitApp() {
        // Example: a press at 10000 ms shows the hint and stores 10000; a press at 11500 ms gives
        // 1500, not above 2000, so the app exits; a press at 12500 ms instead shows the hint
        // again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            // Finishes this screen, then asks the application object to exit.
            BeeApplication.getInstance().exitApp();
        }
    }

    /**
     * A null device or one whose check flag is false shows the click-to-bind prompt and the
     * not-bound state; only a checked device shows its external code.
     */
    private void showDeviceState(AdDeviceInfo info) {
        if (info != null) {
            deviceCodeText.setText(info.isCheck() ? info.getExternalCode() : getString(R.string.lp_click_to_bind));
            bindStateText.setText(info.isCheck() ? getString(R.string.lp_device_already_bind) : getString(R.string.lp_device_not_bind));
        } else {
            deviceCodeText.setText(getString(R.string.lp_click_to_bind));
            bindStateText.setText(getString(R.string.lp_device_not_bind));
        }

    }

    /**
     * Loads one count chosen by type: 2 sends the id with the start and end of today on the server
     * clock and fills selfCountText and finishCount; 0 sends the id with the store id and fills
     * freeCountText and manOrderCount.
     */
    private void loadLossCount(Long id, final int type) {
        // Each call shows the loading indicator and hides it in its own callback, and callers
        // start two of these in a row.
        showProgressLoading(null);
        ApiParam params = null;
        if (type == 2) {
            // Each getServerTime call makes a new DateHelper, one for start of day and one for end
            // of day; before the first server sync both come from the device clock.
            params = new GetLpCountParams(id, type, AppState.getServerTime().setStartOfDay().getDateTimeString(), AppState.getServerTime().setEndOfDay().getDateTimeString());
        } else if (type == 0) {
            // Reads storeInfo, so every caller checks storeInfo before calling with type 0.
            params = new GetLpTotalCountParams(id, storeInfo.getErpStoreId());
        }
        ApiRequester.requestProxyWithParamLifecycle(this, "priberix-lossprevention-api-PreventionGwAppClient-preventionCount", params, new ResultListener<wmsLossPreventionCount>() {
            @Override
            public void onSuccess(wmsLossPreventionCount count) {
                hideLoading();
                if (count != null) {
                    if (type == 2) {
                        selfCountText.setText("" + count.getCount());
                        finishCount = count.getCount();
                    }
                    if (type == 0) {
                        freeCountText.setText("" + count.getCount());
                        manOrderCount = count.getCount();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                hideLoading();
                showToast(errorMsg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Returns null when no StockConfig was loaded.
     */
    private AdDeviceInfo getCheckedDevice() {
        if (stockConfig != null) {
            return stockConfig.getBindDeviceInfo();
        }
        return null;
    }

    /**
     * Example: the stored device has id 7 with check true and the list holds id 7, so that item's
     * check becomes true and the loop stops; if no item has id 7, or nothing is bound, the stored
     * binding becomes an empty AdDeviceInfo. A list that StringUtils.isNotEmpty rejects changes
     * nothing.
     */
    private void syncDevices(List<AdDeviceInfo> list) {
        AdDeviceInfo info = getCheckedDevice();
        if (StringUtils.isNotEmpty(list)) {
            boolean hasDevice = false;
            for (int i = 0; i < list.size(); i++) {
                AdDeviceInfo item = list.get(i);
                if (info != null && item.getDeviceId().equals(info.getDeviceId())) {
                    item.setCheck(info.isCheck());
                    hasDevice = true;
                    break;
                }
            }
            if (!hasDevice) {
                stockConfig.setBindDeviceInfo(new AdDeviceInfo());
            }
        }
    }

    private void loadPrevDataCount() {
        // Returns early when there is no session user, so no request is sent.
        if (UserSession.getUserInfo() == null) return;
        ApiRequester.requestProxyWithParamLifecycle(this,
                "priberix-lossprevention-api-PreventionGwAppClient-queryPrevDataCount", new QueryApproveAbnormalTaskCountParam(UserSession.getStoreId()), new ResultListener<AbnormalTaskCountWebRes>() {
                    @Override
                    public void onSuccess(AbnormalTaskCountWebRes result) {
                        if (result == null) {
                            LogUtils.debugWithDefaultTag("未请求到数据");
                            return;
                        }
                        if (result.prevDataCountList == null) {
                            LogUtils.debugWithDefaultTag("无数据");
                            return;
                        }
                        for (AbnormalTaskCountWebRes.PrevDataCount prevDataCount : result.prevDataCountList) {
                            // Only module codes 1 and 2 map to views, and other codes are ignored;
                            // display decides whether the task entry is shown at all.
                            switch (prevDataCount.moduleCode) {
                                case 1:
                                    // 漏复核
                                    ((TextView) findViewById(R.id.tv_miss_recheck_count)).setText(String.valueOf(prevDataCount.count));
                                    findViewById(R.id.task_miss_recheck).setVisibility(prevDataCount.display ? View.VISIBLE : View.GONE);
                                    break;
                                case 2:
                                    // 异常复核
                                    ((TextView) findViewById(R.id.tv_exception_check_count)).setText(String.valueOf(prevDataCount.count));
                                    findViewById(R.id.task_exception_check).setVisibility(prevDataCount.display ? View.VISIBLE : View.GONE);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        showToast(msg, Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Loads the store's gates (business units with their controller, camera and gates) for gate control.
     */
    private void loadGateDevices() {
        ApiRequester.requestProxyWithParamLifecycle(this, "priberix-lossprevention-api-PreventionGwAppClient-queryGateDeviceList",
                new GetGateControlParams(UserSession.getStoreId()), new ResultListener<GateDeviceData>() {
                    @Override
                    public void onSuccess(GateDeviceData result) {
                        // Stores the result as returned, replacing the initial empty object.
                        gateDeviceData = result;
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        showToast(msg, Toast.LENGTH_LONG);
                    }
                });
    }

    private void loadUnreadTimes() {
        if (UserSession.getUserInfo() == null) return;
        ApiRequester.requestProxyWithLifecycle(this,
                "cloudSchool_api-UserService-getUserUnreadTimes", new ResultListener<UnreadTimesResult>() {
                    @Override
                    public void onSuccess(UnreadTimesResult result) {
                        // INVISIBLE rather than GONE keeps the icon's space in the layout.
                        studyIcon.setVisibility(result.unreadPlans > 0 ? View.VISIBLE : View.INVISIBLE);
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        showToast(msg, Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * showDialog is true for the device code click and false for the EventBus refresh; false loads
     * silently, with no progress indicator and no chooser dialog.
     */
    private void loadAdDevices(Long userId, Long storeId, boolean showDialog) {
        if (showDialog) {
            showProgressLoading(null);
        }
        ApiRequester.requestProxyWithParamLifecycle(this, "priberix-lossprevention-api-PreventionGwAppClient-getAdDeviceList", new GetLpAdDeviceListParams(userId, storeId), new ResultListener<AdDevices>() {
            @Override
            public void onSuccess(AdDevices devices) {
                if (showDialog) {
                    hideLoading();
                }
                if (devices != null) {
                    adDevices = devices.getDeviceList();
                    // Runs before the dialog is built so the list items carry the stored check
                    // flag.
                    syncDevices(adDevices);
                    if (StringUtils.isNotEmpty(adDevices)) {
                        if (showDialog) {
                            chooseDeviceDialog = ChooseAdDeviceDialog.newInstance(adDevices);
                            chooseDeviceDialog.setCallback(new ResultCallback<AdDeviceInfo>() {
                                @Override
                                public void onResult(AdDeviceInfo result) {
                                    // The device picked in the dialog is shown in the header at
                                    // once.
                                    showDeviceState(result);
                                }
                            });
                            chooseDeviceDialog.show(MainActivity.this);
                        }
                    }
                } else {
                    // A null response clears the stored binding.
                    stockConfig.setBindDeviceInfo(new AdDeviceInfo());
                    showToast(R.string.lp_device_none, Toast.LENGTH_LONG);
                }
                // Runs whether or not the response was null, so the header always reflects the
                // binding left by syncDevices or by the reset.
                currentDevice = getCheckedDevice();
                showDeviceState(currentDevice);
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                if (showDialog) {
                    hideLoading();
                }
                showToast(errorMsg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Each call starts a new BarcodeTask; the dialog's refresh button calls this again.
     */
    private void showBarcode() {
        new BarcodeTask().execute();
    }

    /**
     * Builds the QR code off the UI thread: onPreExecute opens the dialog, doInBackground renders
     * the bitmap and onPostExecute hands it to the dialog.
     */
    private class BarcodeTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            return this.createBarcodeBitmap(strings);
        }

        @Override
        protected void onPostExecute(Bitmap bp) {
            this.showBarcodeBitmap(bp);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            this.onBarcodeProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            lossPreventionDialog = QrCodeDialog.show(MainActivity.this);
            lossPreventionDialog.show();
            lossPreventionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // On dismiss, the window brightness is set back to the value from
                    // UiUtils.getScreenBrightness, undoing the forced maximum applied when the code is
                    // shown.
                    UiUtils.setScreenBrightness(MainActivity.this, UiUtils.getScreenBrightness(MainActivity.this));
                }
            });
            lossPreventionDialog.setRefreshListener(new QrCodeDialog.RefreshListener() {
                @Override
                public void onRefresh() {
                    showBarcode();
                }
            });
        }

        protected void showBarcodeBitmap(Bitmap bitmap) {
            // A null bitmap, from a failed QR render, leaves the dialog open without a code.
            if (null != bitmap) {
                // Setting the bitmap and raising brightness to 255, the forced maximum that the
                // dismiss listener undoes, go through runDelayed with no delay.
                MainActivity.this.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lossPreventionDialog.setQrBitmap(bitmap);
                        UiUtils.setScreenBrightness(MainActivity.this, 255);
                    }
                }, 0);
            }
        }

        protected void onBarcodeProgress(Integer... progress) {
        }

        protected Bitmap createBarcodeBitmap(String... strings) {
            // Encodes a URL built from the user id at size 800; a WriterException is printed and
            // the method returns null.
            String url = GalaxyUrlBuilder.buildUrl(Long.valueOf(userInfo.userId));
            Bitmap bitmap = null;
            try {
                bitmap = UiUtils.createQrCode(url, 800);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    /**
     * EventBus delivers BaseEvent here on the main thread: type 3 reloads the two loss counts,
     * type 5 reloads the device list silently, and other types are ignored.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event != null) {
            switch (event.eventType) {
                case 3:
                    if (NetworkUtils.isNetworkAvailable()) {
                        if (null != storeInfo) {
                            loadLossCount(storeInfo.getErpStoreId(), 2);
                            loadLossCount(Long.valueOf(UserSession.getUserId()), 0);
                        }
                    } else {
                        showToast(R.string.tv_local_no_net, Toast.LENGTH_LONG);
                    }
                    break;
                case 5:
                    if (NetworkUtils.isNetworkAvailable()) {
                        if (storeInfo != null) {
                            loadAdDevices(Long.parseLong(userInfo.userId), storeInfo.getErpStoreId(), false);
                        }
                    } else {
                        showToast(R.string.tv_local_no_net, Toast.LENGTH_LONG);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //注册通知栏广播接收
    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("GO_TO_ORDER_DETAIL");
        // Receives only GO_TO_ORDER_DETAIL broadcasts, from onCreate until onDestroy unregisters
        // it.
        registerReceiver(notificationReceiver, filter);
    }

    private void unregisterNotificationReceiver() {
        // Skips unregistering when no receiver object was created.
        if (null != notificationReceiver){
            unregisterReceiver(notificationReceiver);
        }

    }

}
