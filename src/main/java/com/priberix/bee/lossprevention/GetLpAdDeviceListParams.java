/*
 * Request parameters naming an operating user and a store; the constructor sets both boxed Longs,
 * either of which may be null.
 */
package com.priberix.bee.lossprevention;

import com.priberix.common.api.ApiParam;

public class GetLpAdDeviceListParams extends ApiParam {
	public Long erpUserId;//	说明	操作用户id
    public Long erpStoreId;//	说明	门店id

	public GetLpAdDeviceListParams(Long erpUserId,
								   Long erpStoreId) {
		this.erpUserId = erpUserId;
		this.erpStoreId = erpStoreId;
	}
}
