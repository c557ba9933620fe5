/*
 * Shows one loss-prevention order and, for a live order, lets staff pass it or cancel it with a
 * reason. initData reads the extras: an order serialized under "info" is drawn at once from
 * initView, while type 1 fetches the order by id in onLoadData and only then shows the pass and
 * cancel buttons. Every request carries the signed-in store and user plus the pickup device bound
 * in the stock config. Pass and cancel also send the stored start time and the current time. Pass
 * goes straight to submit, while cancel first fetches a reason list into a dialog; either success
 * closes the screen.
 */
package com.priberix.bee.lossprevention;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.model.AdDeviceInfo;
import com.priberix.bee.model.BaseDto;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.StringUtils;
import com.priberix.bee.view.dialog.CommonDialog;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One loss-prevention order with its wares. Type 1, opened from a push or the home scan, loads the live order by
 * "orderId" and lets the user pass it or cancel it with a reason, on the pickup device bound on the
 * home screen. Type 2 shows the finished order passed in "info".
 */
public class LPOrderDetailActivity extends BaseActivity {
    private static final String API_DETAIL = "priberix-lossprevention-api-PreventionGwAppClient-preventionDetail";
    private static final String API_PASS = "priberix-lossprevention-api-PreventionGwAppClient-passPrevention";
    private static final String API_CANCEL = "priberix-lossprevention-api-PreventionGwAppClient-cancelPrevention";
    private static final String API_CANCEL_REASONS = "priberix-lossprevention-api-PreventionGwAppClient-cancelReasonList";

    /**
     * 1 loads and handles a live order; any other value only displays the order that was passed
     * in.
     */
    private int type;
    /**
     * Taken from the passed order when there is one, else from the "orderId" extra.
     */
    private long orderId;
    // 领货开始时间: when the push was opened
    private Date lpStartTime;
    /**
     * Null until passed in or loaded; pass reads the user's credit score from it.
     */
    private wmsLossPrevention lossPrevention;
    /**
     * Read once at start, so a device bound while this screen is open is not picked up.
     */
    private AdDeviceInfo device;
    private OrderDetailAdapter goodsAdapter;
    private TextView shopText, orderNumText, phoneText, payTimeText, countText, payValueText;

    @Override
    protected int getLayoutId() {
        return R.layout.lp_order_detail;
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // The screen expects extras; getInt gives 0 when "type" is absent, which only displays.
        type = extras.getInt("type");
        lossPrevention = (wmsLossPrevention) extras.getSerializable("info");
        // A passed order wins over the "orderId" extra; getLong gives 0 when neither is present.
        orderId = lossPrevention != null ? lossPrevention.getOrderId() : extras.getLong("orderId");
        // May be null when the opener gave no start time; it is then sent as null.
        lpStartTime = (Date) extras.getSerializable("lpStartTime");
        device = ConfigManager.getStockConfig().getBindDeviceInfo();
        goodsAdapter = new OrderDetailAdapter(this, 0);
    }

    @Override
    protected void initView() {
        shopText = (TextView) findViewById(R.id.tvShop);
        orderNumText = (TextView) findViewById(R.id.tv_order_num);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        payTimeText = (TextView) findViewById(R.id.tv_pay_time);
        countText = (TextView) findViewById(R.id.tv_count);
        payValueText = (TextView) findViewById(R.id.tv_pay_value);
        RecyclerView goodsView = (RecyclerView) findViewById(R.id.rv_goods);
        goodsView.setLayoutManager(new LinearLayoutManager(this));
        goodsView.setAdapter(goodsAdapter);
        // A passed order can be drawn now; a type 1 order is drawn when loadDetail returns.
        if (lossPrevention != null) {
            showOrder();
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.left_title_back).setOnClickListener(this);
        findViewById(R.id.tv_pass).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Only type 1 fetches; every other type relies on the order passed in.
        if (type == 1) {
            loadDetail();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.tv_pass:
                passOrder();
                break;
            case R.id.tv_cancel:
                loadCancelReasons();
                break;
        }
    }

    private static long deviceId(AdDeviceInfo device) {
        // Falls back to 0 when no device is bound or it has no id, so requests never carry a null
        // device id.
        return device != null && device.getDeviceId() != null ? device.getDeviceId() : 0L;
    }

    private static String externalCode(AdDeviceInfo device) {
        // Null when no device is bound.
        return device != null ? device.getExternalCode() : null;
    }

    /**
     * Loads a live order as the signed-in user on the bound pickup device; the home scan checks a code with it too.
     */
    public static void requestDetail(BaseActivity activity, long orderId, ResultListener<wmsLossPrevention> listener) {
        // Reads the bound device at call time, since this static method also serves the scanner,
        // which keeps no device of its own.
        AdDeviceInfo device = ConfigManager.getStockConfig().getBindDeviceInfo();
        GetOrderDetailParams params = new GetOrderDetailParams(orderId, UserSession.getStoreId(),
                Long.valueOf(UserSession.getUserId()), UserSession.getUserName(),
                deviceId(device), externalCode(device));
        // Results go straight to the caller's listener and no loading dialog is shown here, so
        // callers show their own.
        ApiRequester.requestProxyWithParamLifecycle(activity, API_DETAIL, params, listener);
    }

    private void loadDetail() {
        // The dialog is hidden on both outcomes.
        showProgressLoading(null);
        requestDetail(this, orderId, new ResultListener<wmsLossPrevention>() {
            @Override
            public void onSuccess(wmsLossPrevention result) {
                hideLoading();
                // Replaces any order passed in, so pass uses the freshly loaded credit score.
                lossPrevention = result;
                showOrder();
                // Pass and cancel are offered only for a loaded live order.
                findViewById(R.id.rel_handle).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                // On failure the buttons stay hidden, so the order cannot be passed or cancelled.
                hideLoading();
                showToast(errorMessage, Toast.LENGTH_LONG);
            }
        });
    }

    private void showOrder() {
        // Requires a loaded order; the number shown is this screen's orderId, not a field read
        // from the order.
        wmsProduceOrder order = lossPrevention.getOrder();
        orderNumText.setText(String.valueOf(orderId));
        shopText.setText(order.getErpStoreName());
        phoneText.setText(order.orderUserPhone);
        payTimeText.setText(order.getOrderPayTimeFormat());
        payValueText.setText("￥" + StringUtils.formatAmount(order.wareAmtDeductVenderPromotion));
        // One row per ware, built as the self-buy detail builds its rows.
        List<OrderDetail> details = new ArrayList<>();
        // Counts pieces, not lines: wares of 2 and 3 pieces give 5.
        int count = 0;
        if (order.getWareList() != null) {
            for (WmsProduceWare ware : order.getWareList()) {
                count += ware.getWareNum();
                OrderDetail detail = new OrderDetail();
                detail.setName(ware.getWareName());
                detail.setItemNum(ware.getItemNum());
                detail.setCount(ware.getWareNum());
                detail.setPromotionPointAmount(ware.getPromotionPointAmount());
                detail.setPrevWareTag(ware.getPrevWareTag());
                detail.setWareImgUrl(ware.getWareImgUrl());
                // The line price is unit price times quantity, e.g. a unit price of 350 with 3
                // pieces formats 1050.
                detail.setWarePrice("￥" + StringUtils.formatAmount(ware.getWarePrice() * ware.getWareNum()));
                detail.setWareType(ware.getWareType());
                detail.wareAmtDeductVenderPromotion = ware.wareAmtDeductVenderPromotion;
                details.add(detail);
            }
        }
        countText.setText(getString(R.string.tv_total_count_short, "" + count));
        goodsAdapter.setDetails(details);
    }

    private void passOrder() {
        // Needs the order loaded, which is why the buttons appear only after loadDetail succeeds.
        PassLpParams params = new PassLpParams(orderId, UserSession.getStoreId(), UserSession.getStoreName(),
                Long.valueOf(UserSession.getUserId()), UserSession.getUserName(), lpStartTime, new Date(),
                deviceId(device), externalCode(device), lossPrevention.getOrder().getUserCreditScore());
        submit(API_PASS, params, R.string.lp_pass_done);
    }

    private void loadCancelReasons() {
        showProgressLoading(null);
        // The reasons are fetched again on every cancel tap.
        ApiRequester.requestProxyWithLifecycle(this, API_CANCEL_REASONS, new ResultListener<CancelReason>() {
            @Override
            public void onSuccess(CancelReason result) {
                hideLoading();
                showCancelReasons(result.getReasonList());
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                hideLoading();
                showToast(errorMessage, Toast.LENGTH_LONG);
            }
        });
    }

    private void showCancelReasons(List<CancelReasonObj> reasons) {
        RecyclerView reasonView = new RecyclerView(this);
        reasonView.setLayoutManager(new LinearLayoutManager(this));
        CancelReasonAdapter adapter = new CancelReasonAdapter(this);
        adapter.setCancelReasons(reasons);
        reasonView.setAdapter(adapter);
        // The right button resource is 0 and its handler is empty, so tapping a reason row is the
        // only way to cancel the order from this dialog.
        final CommonDialog dialog = CommonDialog.createButtonDialog(R.string.lp_cancel_reason_title, android.R.string.cancel, 0)
                .setCustomView(reasonView);
        adapter.setOnItemClickListener(new CancelReasonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CancelReasonObj reason) {
                // Closes the dialog, then submits the chosen reason.
                dialog.dismiss();
                cancelOrder(reason);
            }
        });
        dialog.setClickListener(new CommonDialog.ButtonClickListener() {
            @Override
            public void onLeftClick(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CommonDialog dialog) {
            }
        }).showIn(this);
    }

    private void cancelOrder(CancelReasonObj reason) {
        CancelOrderLpParams params = new CancelOrderLpParams();
        params.setDeviceId(deviceId(device));
        params.setDeviceExternalCode(externalCode(device));
        params.setOrderId(orderId);
        params.setErpStoreId(UserSession.getStoreId());
        params.setErpStoreName(UserSession.getStoreName());
        params.setErpUserId(Long.valueOf(UserSession.getUserId()));
        params.setErpUserName(UserSession.getUserName());
        params.setLpStartTime(lpStartTime);
        // The end time is taken when the reason is chosen.
        params.setLpEndTime(new Date());
        params.setCancelReasonCode(reason.getCancelReasonCode());
        params.setCancelReasonDesc(reason.getCancelReasonDesc());
        submit(API_CANCEL, params, R.string.lp_cancel_done);
    }

    /**
     * Sends pass or cancel; on success the order is done and the screen closes.
     */
    private void submit(String interfaceCode, com.priberix.common.api.ApiParam params, final int doneResId) {
        // The dialog is hidden on both outcomes.
        showProgressLoading(null);
        ApiRequester.requestProxyWithParamLifecycle(this, interfaceCode, params, new ResultListener<BaseDto>() {
            @Override
            public void onSuccess(BaseDto result) {
                hideLoading();
                showToast(doneResId, Toast.LENGTH_LONG);
                // Finishing after success leaves no way to send a second pass or cancel from this
                // screen.
                finish();
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                hideLoading();
                // On failure the screen stays open, so the action can be tried again.
                showToast(errorMessage, Toast.LENGTH_LONG);
            }
        });
    }
}
