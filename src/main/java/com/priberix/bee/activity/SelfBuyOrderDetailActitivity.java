/*
 * Shows one self-checkout order passed in the launching Intent as the serializable extra "info".
 * Displayed fields include the store, payment type, highlighted order number, paid amount, pay
 * time, device code, item totals, a goods list and a collapsible discount list. initData reads the
 * extra and creates the layout managers and the empty lists. initView then reads those fields, so
 * it depends on initData having run first. fillOrderViews converts each WmsProduceWare into an
 * OrderDetail row for OrderDetailAdapter, while the discount amounts go to DiscountAdapter.
 */
package com.priberix.bee.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.adapter.DiscountAdapter;
import com.priberix.bee.adapter.OrderDetailAdapter;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.lossprevention.AmountContent;
import com.priberix.bee.lossprevention.OrderDetail;
import com.priberix.bee.lossprevention.WmsProduceWare;
import com.priberix.bee.lossprevention.wmsLossPrevention;
import com.priberix.bee.lossprevention.wmsProduceOrder;
import com.priberix.bee.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelfBuyOrderDetailActitivity extends BaseActivity implements View.OnClickListener {

    private TextView orderNumText;
    private TextView countText;
    private TextView shopNameText;
    private TextView deviceCodeText;

    private TextView payTimeText;
    private TextView payTypeText;

    private RecyclerView goodsRecyclerView;
    private OrderDetailAdapter goodsAdapter;
    private RecyclerView discountRecyclerView;
    private DiscountAdapter discountAdapter;
    private LinearLayoutManager goodsLayoutManager;
    private LinearLayoutManager discountLayoutManager;

    private RelativeLayout hideRow;
    private RelativeLayout discountRow;
    private RelativeLayout discountListLayout;
    private RelativeLayout payTypeRow;
    private RelativeLayout backLayout;

    private TextView payValueText;
    private TextView totalDiscountText;
    private TextView hideText;

    private TextView phoneText;

    /**
     * The wrapper taken from the "info" extra; when it is null, initView skips every order field
     * and the discount section.
     */
    private wmsLossPrevention lossPreventionInfo;
    /**
     * Taken from lossPreventionInfo in initView; the discount block there runs only when this is
     * non-null.
     */
    private wmsProduceOrder order;

    /**
     * Filled by fillOrderViews and handed to goodsAdapter only after it is complete.
     */
    private List<OrderDetail> orderDetails;
    private List<AmountContent> discountList;
    /**
     * Starts false, so the first tap on the hide row shows the list and sets the discount_close
     * label.
     */
    private boolean discountExpanded;
    private Bundle intentExtras;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(0, R.id.rel_selfbuy_order_detail);
    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(this);
        hideRow.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.selfbuy_order_detail;
    }

    @Override
    protected void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.left_title_back);
        shopNameText = (TextView) findViewById(R.id.tvShop);
        deviceCodeText = (TextView) findViewById(R.id.tvDeviceCode);
        orderNumText = (TextView) findViewById(R.id.tv_order_num);
        payTypeRow = (RelativeLayout) findViewById(R.id.rel_pay_type);
        payTypeText = (TextView) findViewById(R.id.tv_pay_type);
        payTimeText = (TextView) findViewById(R.id.tv_pay_time);
        countText = (TextView) findViewById(R.id.tv_count);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        payValueText = (TextView) findViewById(R.id.tv_pay_value);
        discountRow = (RelativeLayout) findViewById(R.id.rel_discount);
        totalDiscountText = (TextView) findViewById(R.id.tv_total_discount_value);

        hideRow = (RelativeLayout) findViewById(R.id.rel_hide);
        hideText = (TextView) findViewById(R.id.tv_hide);
        discountListLayout = (RelativeLayout) findViewById(R.id.rel_discount_list);

        goodsRecyclerView = (RecyclerView) findViewById(R.id.rv_goods);
        goodsRecyclerView.setHasFixedSize(true);
        // goodsLayoutManager comes from initData; if initData had not run yet, it would still be
        // null here.
        goodsRecyclerView.setLayoutManager(goodsLayoutManager);
        goodsAdapter = new OrderDetailAdapter(this);
        goodsRecyclerView.setAdapter(goodsAdapter);

        if (lossPreventionInfo != null) {
            order = lossPreventionInfo.getOrder();
            // fillOrderViews must run before setOrderDetails, because it is what adds the rows to
            // orderDetails.
            fillOrderViews();
            goodsAdapter.setOrderDetails(orderDetails);
        }
        discountRecyclerView = (RecyclerView) findViewById(R.id.rv_discount);
        discountRecyclerView.setLayoutManager(discountLayoutManager);
        discountAdapter = new DiscountAdapter(this);
        discountRecyclerView.setAdapter(discountAdapter);
        if (order != null) {
            discountList = order.getDiscountDetailList();
            // The value is unboxed by the comparison below, so it must not be null.
            Long totalDiscount = order.getTotalDiscountAmountV2();
            // Only a positive total shows the discount row; zero or less hides it.
            if (totalDiscount > 0) {
                discountRow.setVisibility(View.VISIBLE);
                totalDiscountText.setText("-￥" + StringUtils.formatAmount(totalDiscount));
            } else {
                discountRow.setVisibility(View.GONE);
            }
            // With a null or empty list the adapter gets nothing, yet the total row above may
            // still be visible.
            if (discountList != null && discountList.size() > 0) {
                discountAdapter.setDiscounts(discountList);
            }
        }

    }

    @Override
    protected void initData() {
        // The launching Intent must carry extras; getExtras returns null otherwise and the next
        // line would throw.
        intentExtras = getIntent().getExtras();
        // A missing "info" key yields null, which initView treats as "no order".
        lossPreventionInfo = (wmsLossPrevention) intentExtras.getSerializable("info");
        goodsLayoutManager = new LinearLayoutManager(this);
        orderDetails = new ArrayList<OrderDetail>();
        discountLayoutManager = new LinearLayoutManager(this);
        discountList = new ArrayList<AmountContent>();
    }

    /**
     * Puts a space before the last four characters, e.g. "1234567890" becomes "123456 7890". The
     * id needs at least four characters, or substring gets a negative end and throws.
     */
    private String formatOrderId(String orderId) {
        int length = orderId.length();
        return orderId.substring(0, length - 4) + " " + orderId.substring(length - 4, length);
    }

    private void fillOrderViews() {
        shopNameText.setText(order.getErpStoreName());
        // Without a payment type name, the whole payment row is hidden rather than left blank.
        if (!StringUtils.isEmpty(order.getOnlinePaymentTypeName())) {
            payTypeText.setText(order.getOnlinePaymentTypeName());
        } else {
            payTypeRow.setVisibility(View.GONE);
        }
        String wmOrderNo = formatOrderId(String.valueOf(order.getOrderId()));
        SpannableString sp = new SpannableString(wmOrderNo);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.common_red));
        // The red span covers the last four characters, the group after the inserted space:
        // "123456 7890" has length 11, so it runs from 7 to 11 and colours "7890".
        int start = wmOrderNo.length() >= 4 ? wmOrderNo.length() - 4 : 0;
        sp.setSpan(foregroundColorSpan, start, wmOrderNo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        orderNumText.setText(sp);
        // The paid amount comes from the order's wareAmtDeductVenderPromotion field, read directly
        // rather than through a getter.
        payValueText.setText("￥" + StringUtils.formatAmount(order.wareAmtDeductVenderPromotion));
        String payTime = order.getOrderPayTimeFormat();
        // An empty pay time leaves the view with whatever text the layout gives it.
        if (!StringUtils.isEmpty(payTime)) {
            payTimeText.setText(payTime);
        }
        // The device code shows only when both parts are non-empty. The Java literal "\\" is a
        // single backslash, so "P1" and "C9" display as "P1\C9".
        if (!StringUtils.isEmpty(lossPreventionInfo.getOrder().getPlatformNum()) && !StringUtils.isEmpty(lossPreventionInfo.getOrder().getCartDeviceId())) {
            deviceCodeText.setText("" + lossPreventionInfo.getOrder().getPlatformNum() + "\\" + lossPreventionInfo.getOrder().getCartDeviceId());
        }

        List<WmsProduceWare> wareList = order.getWareList();
        if (wareList != null) {
            if (wareList.size() > 0) {
                // size counts ware lines and count sums their quantities: wares with quantities 2
                // and 3 give size 2 and count 5 in the formatted string.
                int size = wareList.size();
                int count = 0;
                for (int i = 0; i < size; i++) {
                    WmsProduceWare ware = wareList.get(i);
                    int waresNum = ware.getWareNum();
                    count += waresNum;
                }
                String countStr = getString(R.string.self_buy_order_detail_count, "" + size, "" + count);
                countText.setText(countStr);
            }
        }

        // Builds one OrderDetail per ware, in list order, and appends it to orderDetails; running
        // this again would add every row a second time.
        if (wareList != null) {
            for (int i = 0; i < wareList.size(); i++) {
                WmsProduceWare wareTemp = wareList.get(i);
                OrderDetail orderDetail = new OrderDetail();
                // Name and item number are copied only when non-empty; otherwise the OrderDetail
                // keeps its own defaults.
                if (!StringUtils.isEmpty(wareTemp.getWareName())) {
                    orderDetail.setName(wareTemp.getWareName());
                }
                if (!StringUtils.isEmpty(wareTemp.getItemNum())) {
                    orderDetail.setItemNum(wareTemp.getItemNum());
                }
                orderDetail.setCount(wareTemp.getWareNum());
                orderDetail.setPromotionPointAmount(wareTemp.getPromotionPointAmount());
                orderDetail.setPrevWareTag(wareTemp.getPrevWareTag());
                orderDetail.setGroupId(wareTemp.getGroupId());
                // A promotion price of zero or less leaves promotionPrice unset.
                if (wareTemp.getWarePromotionPrice() > 0L) {
                    orderDetail.setPromotionPrice("￥" + StringUtils.formatAmount(wareTemp.getWarePromotionPrice()));
                }
                orderDetail.setWareImgUrl(wareTemp.getWareImgUrl());
                orderDetail.setActualPrice("￥" + StringUtils.formatAmount(wareTemp.getActualPriceV1()));
                // This is the line total, unit price times quantity: a price of 500 with quantity
                // 3 gives 1500 before formatAmount.
                orderDetail.setWarePrice("￥" + StringUtils.formatAmount(wareTemp.getWarePrice() * wareTemp.getWareNum()));
                orderDetail.setWareType(wareTemp.getWareType());
                orderDetail.wareAmtDeductVenderPromotion = wareTemp.wareAmtDeductVenderPromotion;
                orderDetails.add(orderDetail);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.rel_hide:
                // The label is chosen from the state before the flip: when collapsed, it becomes
                // discount_close and the list is then shown; when expanded, it becomes
                // discount_open and the list is hidden.
                if (discountExpanded) {
                    hideText.setText(getResources().getText(R.string.discount_open));
                } else {
                    hideText.setText(getResources().getText(R.string.discount_close));
                }
                discountExpanded = !discountExpanded;
                discountListLayout.setVisibility(discountExpanded ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
