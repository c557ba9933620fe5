/*
 * Holds the order behind a loss-prevention record: store and vendor, payment type and time, buyer
 * phone, platform and cart ids, several long amount fields, V1 and V2 discount totals with a
 * discount detail list, and the ware lines. Most fields are public and also have accessors. The
 * discount totals and the detail list are private and can only be reached through their accessors.
 * LossPreventionAdapter sums the ware counts, shows the platform and cart line, and formats the
 * pay time and the amount after vendor promotion.
 */
package com.priberix.bee.lossprevention;

import com.priberix.bee.model.BaseDto;

import java.util.Date;
import java.util.List;

public class wmsProduceOrder extends BaseDto {

    public long erpStoreId;
    public String erpStoreName;
    /**
     * A primitive long, unlike the boxed orderId on wmsLossPrevention, so it reads 0 rather than
     * null when unset.
     */
    public long orderId;
    public String venderName;
    /**
     * These amounts are plain longs that default to 0 when unset; this class states no unit for
     * them.
     */
    public long promotionPrice;
    public long orderPrice;
    public long useCoupon;
    public String onlinePaymentType;
    public String onlinePaymentTypeName;
    public long pointAmount;//积分抵扣金额
    public long actualPayAmount;//实付金额
    public long payDiscountAmount;//支付优惠金额
    public int userCreditScore;//信用分数

    public String platformNum;//平台号
    public String cartDeviceId;//车编号
    /**
     * A ready text form of the pay time, separate from orderPayTime. The list adapter formats the
     * Date itself and does not read this field.
     */
    public String orderPayTimeFormat;

    /**
     * May be null; the list adapter then shows an empty pay time.
     */
    public Date orderPayTime;
    /**
     * No accessor is declared for this field. The list adapter reads it directly and treats null
     * or empty as no phone.
     */
    public String orderUserPhone;

    /**
     * Boxed, so it can be null. The list row passes it to StringUtils.formatAmount without a check.
     */
    public Long wareAmtDeductVenderPromotion;
    /**
     * Both totals are boxed and private, so they may be null and are read only through their
     * getters.
     */
    private Long totalDiscountAmount;//V1优惠总额
    private Long totalDiscountAmountV2;//V2优惠总额

    /**
     * Private like the totals, and it may be null because nothing here initializes it.
     */
    private List<AmountContent> discountDetailList;

    /**
     * May be null; the list adapter counts a null or empty list as zero items.
     */
    public List<WmsProduceWare> wareList;


    public Long getTotalDiscountAmountV2() {
        return totalDiscountAmountV2;
    }

    public void setTotalDiscountAmountV2(Long totalDiscountAmountV2) {
        this.totalDiscountAmountV2 = totalDiscountAmountV2;
    }

    public Long getTotalDiscountAmount() {
        return totalDiscountAmount;
    }

    public void setTotalDiscountAmount(Long totalDiscountAmount) {
        this.totalDiscountAmount = totalDiscountAmount;
    }

    public List<AmountContent> getDiscountDetailList() {
        return discountDetailList;
    }

    public void setDiscountDetailList(List<AmountContent> discountDetailList) {
        this.discountDetailList = discountDetailList;
    }

    public String getPlatformNum() {
        return platformNum;
    }

    public void setPlatformNum(String platformNum) {
        this.platformNum = platformNum;
    }

    public String getCartDeviceId() {
        return cartDeviceId;
    }

    public void setCartDeviceId(String cartDeviceId) {
        this.cartDeviceId = cartDeviceId;
    }

    public long getPointAmount() {
        return pointAmount;
    }

    public void setPointAmount(long pointAmount) {
        this.pointAmount = pointAmount;
    }

    public long getActualPayAmount() {
        return actualPayAmount;
    }

    public void setActualPayAmount(long actualPayAmount) {
        this.actualPayAmount = actualPayAmount;
    }

    public long getPayDiscountAmount() {
        return payDiscountAmount;
    }

    public void setPayDiscountAmount(long payDiscountAmount) {
        this.payDiscountAmount = payDiscountAmount;
    }

    public int getUserCreditScore() {
        return userCreditScore;
    }

    public void setUserCreditScore(int userCreditScore) {
        this.userCreditScore = userCreditScore;
    }

    public String getOrderPayTimeFormat() {
        return orderPayTimeFormat;
    }

    public void setOrderPayTimeFormat(String orderPayTimeFormat) {
        this.orderPayTimeFormat = orderPayTimeFormat;
    }

    public String getOnlinePaymentTypeName() {
        return onlinePaymentTypeName;
    }

    public void setOnlinePaymentTypeName(String onlinePaymentTypeName) {
        this.onlinePaymentTypeName = onlinePaymentTypeName;
    }

    public String getErpStoreName() {
        return erpStoreName;
    }

    public void setErpStoreName(String erpStoreName) {
        this.erpStoreName = erpStoreName;
    }

    /**
     * Returns the primitive field, so there is no null case here.
     */
    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOnlinePaymentType() {
        return onlinePaymentType;
    }

    public void setOnlinePaymentType(String onlinePaymentType) {
        this.onlinePaymentType = onlinePaymentType;
    }

    public Date getOrderPayTime() {
        return orderPayTime;
    }

    public void setOrderPayTime(Date orderPayTime) {
        this.orderPayTime = orderPayTime;
    }

    public List<WmsProduceWare> getWareList() {
        return wareList;
    }

    public void setWareList(List<WmsProduceWare> wareList) {
        this.wareList = wareList;
    }


    public long getErpStoreId() {
        return erpStoreId;
    }

    public void setErpStoreId(long erpStoreId) {
        this.erpStoreId = erpStoreId;
    }

    public String getVenderName() {
        return venderName;
    }

    public void setVenderName(String venderName) {
        this.venderName = venderName;
    }

    public long getUseCoupon() {
        return useCoupon;
    }

    public void setUseCoupon(long useCoupon) {
        this.useCoupon = useCoupon;
    }

    public long getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(long promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public long getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(long orderPrice) {
        this.orderPrice = orderPrice;
    }

}
