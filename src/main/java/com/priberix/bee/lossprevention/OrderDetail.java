/*
 * Describes one ware line of an order for display: name, count, several prices held as strings, an
 * image URL and tag fields. It is Serializable rather than a BaseDto, so it can travel in an
 * Android Bundle. String fields start empty and int fields start at 0, while the boxed Integer
 * fields start null.
 */
package com.priberix.bee.lossprevention;

import java.io.Serializable;

public class OrderDetail implements Serializable {
	private String name = "";

	private int count = 0;

	/**
	 * Prices are kept as text with no parsing or formatting here, unlike the long amounts in
	 * WmsProduceWare.
	 */
	private String promotionPrice = "";

	private String warePrice = "";

	private String actualPrice = "";

	//券优惠金额
	private String couponPrice = "";

	private String wareImgUrl = "";

	private String actualPay = "";

	/**
	 * Returns null until set; unboxing the result into an int would then throw a
	 * NullPointerException.
	 */
	public Integer getWareType() {
		return wareType;
	}

	public void setWareType(Integer wareType) {
		this.wareType = wareType;
	}

	//商品类型
	private Integer wareType;

    public String getActualPay() {
        return actualPay;
    }

    public void setActualPay(String actualPay) {
        this.actualPay = actualPay;
    }

    private String itemNum = "";
	/**
	 * Boxed like wareType and groupId, so it is null until set, unlike the int fields.
	 */
	private Integer prevWareTag;//商品标签
	private Integer groupId;
	private int promotionPointAmount;

	/**
	 * Public with no accessor, so it is read and written directly; it defaults to 0.
	 */
	public long wareAmtDeductVenderPromotion;

	public Integer getPrevWareTag() {
		return prevWareTag;
	}

	public void setPrevWareTag(Integer prevWareTag) {
		this.prevWareTag = prevWareTag;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public int getPromotionPointAmount() {
		return promotionPointAmount;
	}

	public void setPromotionPointAmount(int promotionPointAmount) {
		this.promotionPointAmount = promotionPointAmount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}


	public String getWarePrice() {
		return warePrice;
	}

	public void setWarePrice(String warePrice) {
		this.warePrice = warePrice;
	}

	public String getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(String actualPrice) {
		this.actualPrice = actualPrice;
	}

	public String getCouponPrice() {
		return couponPrice;
	}

	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}

	public String getWareImgUrl() {
		return wareImgUrl;
	}

	public void setWareImgUrl(String wareImgUrl) {
		this.wareImgUrl = wareImgUrl;
	}

	public String getItemNum() {
		return itemNum;
	}

	public void setItemNum(String itemNum) {
		this.itemNum = itemNum;
	}

	/**
	 * code is static and not final, so one value is shared by every user of the class and any of
	 * them can change it.
	 */
	public static class Constants{
		public static int code = 4;
	}
}
