/*
 * Request parameters identifying one order together with its store, operating user and device; the
 * constructor sets all six fields, and because the ids are primitive longs, none of them can be
 * null.
 */
package com.priberix.bee.lossprevention;

import com.priberix.common.api.ApiParam;

public class GetOrderDetailParams extends ApiParam {
	public long orderId;//	说明	订单ID
	public long erpStoreId;//	说明	门店id
	public long userId;//	说明	操作用户id
	public String userName;//说明	操作用户姓名
	public long deviceId;//	说明	领货柜id
	public String externalCode;//	说明	领货柜外部编码

	public GetOrderDetailParams(long orderId,
		long erpStoreId,
		long userId,
		String userName,
		long deviceId,
		String externalCode) {
		this.orderId = orderId;
		this.erpStoreId = erpStoreId;
		this.userId = userId;
		this.userName = userName;
		this.deviceId = deviceId;
		this.externalCode = externalCode;
	}
}
