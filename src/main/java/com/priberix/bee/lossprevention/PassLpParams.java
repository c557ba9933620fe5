package com.priberix.bee.lossprevention;

import com.priberix.common.api.ApiParam;

import java.util.Date;

/**
 * Request body for passing an order. The constructor sets every field.
 */
public class PassLpParams extends ApiParam {
	public long orderId;//说明	订单id
	public long erpStoreId;//	说明	门店id
	public String erpStoreName;//	说明	门店名称
	public long erpUserId;//	说明	操作用户id
	public String erpUserName;//	说明	操作用户名称
	public Date lpStartTime;//	说明	领货开始时间
	public Date lpEndTime;//	说明	领货结束时间
	public long deviceId;//	说明	领货柜id
	public String deviceExternalCode;//	说明	设备外部编码
	/**
	 * Boxed, so the credit score may be passed as null. All other numeric fields are primitive and
	 * always carry a value.
	 */
	public Integer userCreditScore;//	说明	用户信用分

	public PassLpParams(long orderId,//说明	订单id
						long erpStoreId,//	说明	门店id
						String erpStoreName,//	说明	门店名称
						long erpUserId,//	说明	操作用户id
						String erpUserName,//	说明	操作用户名称
						Date lpStartTime,//	说明	领货开始时间
						Date lpEndTime,//	说明	领货结束时间
						long deviceId,//	说明	领货柜id
						String deviceExternalCode,//	说明	设备外部编码
						Integer userCreditScore) {//	说明	用户信用分
		this.orderId = orderId;
		this.erpStoreId = erpStoreId;
		this.erpStoreName = erpStoreName;
		this.erpUserId = erpUserId;
		this.erpUserName = erpUserName;
		this.lpStartTime = lpStartTime;
		this.lpEndTime = lpEndTime;
		this.deviceId = deviceId;
		this.deviceExternalCode = deviceExternalCode;
		this.userCreditScore = userCreditScore;
	}
}
