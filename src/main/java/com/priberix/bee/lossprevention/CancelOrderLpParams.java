/*
 * Carries the values sent to cancel an order: device, order, store, operating user, the pickup
 * time window and a cancel reason. All fields are public and each also has a getter and setter, so
 * callers may use either path. No constructor or initial values are given, so unset long fields
 * read 0 and unset String and Date fields read null.
 */
package com.priberix.bee.lossprevention;

import com.priberix.common.api.ApiParam;

import java.util.Date;

public class CancelOrderLpParams extends ApiParam {
	public long deviceId;//说明	领货柜id
	public String deviceExternalCode;//说明	设备外部编码
	public long orderId;//	说明	订单id
	public long erpStoreId;//	说明	门店id
	public String erpStoreName;//	说明	门店名称
	public long erpUserId;//	说明	操作用户id
	public String erpUserName;//说明	操作用户名称
	public Date lpStartTime;//	说明	领货开始时间
	public Date lpEndTime;//	说明	领货结束时间
	/**
	 * Declared as long, the same type as CancelReasonObj.cancelReasonCode, so a reason's code
	 * copies over without conversion.
	 */
	public long cancelReasonCode;//	说明	取消原因
	/**
	 * Text paired with cancelReasonCode; it stays null if never set, whereas CancelReasonObj
	 * starts its own description as an empty string.
	 */
	public String cancelReasonDesc;

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceExternalCode() {
		return deviceExternalCode;
	}

	public void setDeviceExternalCode(String deviceExternalCode) {
		this.deviceExternalCode = deviceExternalCode;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getErpStoreId() {
		return erpStoreId;
	}

	public void setErpStoreId(long erpStoreId) {
		this.erpStoreId = erpStoreId;
	}

	public String getErpStoreName() {
		return erpStoreName;
	}

	public void setErpStoreName(String erpStoreName) {
		this.erpStoreName = erpStoreName;
	}

	public long getErpUserId() {
		return erpUserId;
	}

	public void setErpUserId(long erpUserId) {
		this.erpUserId = erpUserId;
	}

	public String getErpUserName() {
		return erpUserName;
	}

	public void setErpUserName(String erpUserName) {
		this.erpUserName = erpUserName;
	}

	public Date getLpStartTime() {
		return lpStartTime;
	}

	public void setLpStartTime(Date lpStartTime) {
		this.lpStartTime = lpStartTime;
	}

	public Date getLpEndTime() {
		return lpEndTime;
	}

	public void setLpEndTime(Date lpEndTime) {
		this.lpEndTime = lpEndTime;
	}

	public long getCancelReasonCode() {
		return cancelReasonCode;
	}

	public void setCancelReasonCode(long cancelReasonCode) {
		this.cancelReasonCode = cancelReasonCode;
	}

	public String getCancelReasonDesc() {
		return cancelReasonDesc;
	}

	public void setCancelReasonDesc(String cancelReasonDesc) {
		this.cancelReasonDesc = cancelReasonDesc;
	}
}
