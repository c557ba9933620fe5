package com.priberix.bee.lossprevention;

import com.priberix.common.api.ApiParam;

/**
 * Query for finished prevention orders. Fields are boxed, so any field a constructor does not set
 * stays null.
 */
public class GetFinishOrderListParams extends ApiParam {
	public Long erpUserId;//说明	操作用户id
    public Long pageNum;// 说明	当前页页码
    public Integer pageSize;// 说明	每页展示项数
    public Integer preventionOrderType;// 说明	预占单类型
    public String orderBy;//说明	排序值
	/**
	 * Times here are Integer, unlike the String times in GetFreeBuyFinishOrderListParams.
	 */
	public Integer startTime;//	说明	开始时间
	public Integer endTime;//	说明	结束时间

	public String phoneSuffix;
	public Long erpStoreId;//	说明	门店id

	/**
	 * Sets type and time range but not erpStoreId, which stays null.
	 */
	public GetFinishOrderListParams(long erpUserId,
									String phoneSuffix,
									long pageNum, //说明	当前页页码
									int pageSize, //说明	每页展示项数
									int preventionOrderType,// 说明	预占单类型
									int startTime, //		说明	开始时间
									int endTime, //    		说明	结束时间
									String orderBy) {//    	说明	排序值
		this.erpUserId = erpUserId;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		this.preventionOrderType = preventionOrderType;
		this.startTime = startTime;
		this.endTime = endTime;
		this.orderBy = orderBy;
		this.phoneSuffix = phoneSuffix;
	}

	/**
	 * Sets only user, paging, type and ordering. Times, store and phone suffix stay null.
	 */
	public GetFinishOrderListParams(long erpUserId,
									long pageNum,//说明	当前页页码
									int pageSize,//说明	每页展示项数
									int preventionOrderType,//说明	预占单类型
									String orderBy) {//说明	排序值
		this.erpUserId = erpUserId;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		this.preventionOrderType = preventionOrderType;
		this.orderBy = orderBy;
	}

	//预占单
	public GetFinishOrderListParams(long erpUserId,
									String phoneSuffix,
									long pageNum,//说明	当前页页码
									int pageSize,//说明	每页展示项数
									String orderBy,//说明	排序值
									Long erpStoreId) {

		this.erpUserId = erpUserId;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		this.orderBy = orderBy;
		this.phoneSuffix = phoneSuffix;
		this.erpStoreId = erpStoreId;
	}
}
