/*
 * Describes one ware in an order with its amounts held as longs: unit price after promotion,
 * total, actual spend and a separate V1 actual price, plus name, count, material code, image and
 * cabinet number. Every field is public and most also have accessors, several declared after their
 * getters, which Java allows. Boxed Integer fields stay null until set, while the primitive ones
 * start at 0.
 */
package com.priberix.bee.lossprevention;

import com.priberix.bee.model.BaseDto;

public class WmsProduceWare extends BaseDto{
	/**
	 * Stored apart from actualPrice; nothing here derives either from the other.
	 */
	public long actualPriceV1;

	//商品类型
	public Integer wareType;
	/**
	 * Has no accessor, unlike its neighbours, so it can only be reached as a public field.
	 */
	public long wareAmtDeductVenderPromotion;
	public int promotionPointAmount;

	public long getActualPriceV1() {
		return actualPriceV1;
	}

	public void setActualPriceV1(long actualPriceV1) {
		this.actualPriceV1 = actualPriceV1;
	}

	public Integer getWareType() {
		return wareType;
	}

	public void setWareType(Integer wareType) {
		this.wareType = wareType;
	}

	//商品标签
	public Integer prevWareTag;

	public Integer groupId;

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

	/**
	 * Returns the per-unit price after promotion, which is declared further down with the other
	 * documented fields.
	 */
	public long getWarePromotionPrice() {
		return warePromotionPrice;
	}

	public void setWarePromotionPrice(long warePromotionPrice) {
		this.warePromotionPrice = warePromotionPrice;
	}

	public int getWareNum() {
		return wareNum;
	}

	public void setWareNum(int wareNum) {
		this.wareNum = wareNum;
	}

	public String getWareName() {
		return wareName;
	}

	public void setWareName(String wareName) {
		this.wareName = wareName;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getMatnr() {
		return matnr;
	}

	public void setMatnr(String matnr) {
		this.matnr = matnr;
	}

	public String getWareImgUrl() {
		return wareImgUrl;
	}

	public void setWareImgUrl(String wareImgUrl) {
		this.wareImgUrl = wareImgUrl;
	}

	/**
	 * The total amount, not a unit price, according to the field's own comment below.
	 */
	public long getWarePrice() {
		return warePrice;
	}

	public void setWarePrice(long warePrice) {
		this.warePrice = warePrice;
	}

	public long getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(long actualPrice) {
		this.actualPrice = actualPrice;
	}

	public String getItemNum() {
		return itemNum;
	}

	public void setItemNum(String itemNum) {
		this.itemNum = itemNum;
	}

	/**
	 * 优惠后单价
	 */
	public long warePromotionPrice;
	/**
	 * 商品名
	 */
	public String wareName;
	/**
	 * 数量
	 */
	public int wareNum;

	/**
	 * 订单ID
	 */
	public long orderId;
	/**
	 * 物料编码
	 */
	public String matnr;
	/**
	 * 商品图片
	 */
	public String wareImgUrl;
	/**
	 * 商品总金额
	 */
	public long warePrice;
	/**
	 * 商品实际支出金额
	 */
	public long actualPrice;
	/**
	 * 商品柜号
	 */
	public String itemNum;
}
