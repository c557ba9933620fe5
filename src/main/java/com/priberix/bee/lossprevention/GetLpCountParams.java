/*
 * Request parameters for a count query by store. The three constructors set progressively more:
 * store only, then order type, then start and end time strings. No constructor sets erpUserId, and
 * any field a constructor skips stays null.
 */
package com.priberix.bee.lossprevention;

import com.priberix.common.api.ApiParam;

public class GetLpCountParams extends ApiParam {
	public Long erpUserId;//	说明	操作用户id
	public Long erpStoreId;//	说明	门店id
	public Integer preventionOrderType;// 说明	预占单类型
	public String startTime;//	说明	开始时间
	public String endTime;//	说明	结束时间

	public GetLpCountParams(Long erpStoreId) {
		this.erpStoreId = erpStoreId;
	}

	public GetLpCountParams(Long erpStoreId,
							int preventionOrderType) {
		this.erpStoreId = erpStoreId;
		this.preventionOrderType = preventionOrderType;
	}

	public GetLpCountParams(Long erpStoreId,
							int preventionOrderType,
							String startTime,
							String endTime) {
		this.erpStoreId = erpStoreId;
		this.preventionOrderType = preventionOrderType;
		this.startTime = startTime;
		this.endTime = endTime;

	}
}
