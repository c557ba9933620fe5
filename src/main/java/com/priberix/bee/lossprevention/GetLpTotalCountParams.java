/*
 * Request parameters with two constructors: one sets user, order type and an Integer time range,
 * the other only user and store. Skipped fields stay null, and the times here are Integers, unlike
 * GetLpCountParams' strings.
 */
package com.priberix.bee.lossprevention;

import com.priberix.common.api.ApiParam;

public class GetLpTotalCountParams extends ApiParam {
	public Long erpUserId;//	说明	操作用户id
	public Integer preventionOrderType;// 说明	预占单类型
	public Integer startTime;//	说明	开始时间
	public Integer endTime;//	说明	结束时间

	public Long erpStoreId;//	说明	门店id

	public GetLpTotalCountParams(Long erpUserId,
								 int preventionOrderType,
								 Integer startTime,
								 Integer endTime) {
		this.erpUserId = erpUserId;
		this.preventionOrderType = preventionOrderType;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public GetLpTotalCountParams(Long erpUserId,
								 Long erpStoreId){
		this.erpUserId = erpUserId;
		this.erpStoreId = erpStoreId;
	}
}
