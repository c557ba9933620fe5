package com.priberix.bee.lossprevention;

import com.priberix.common.api.ApiParam;

/**
 * Query for finished self-buy orders, keyed by store instead of user. Unset boxed fields stay
 * null.
 */
public class GetFreeBuyFinishOrderListParams extends ApiParam {
	public Long erpStoreId;//	说明	门店id
	public Long pageNum;// 说明	当前页页码
	public Integer pageSize;// 说明	每页展示项数
	public Integer preventionOrderType;// 说明	预占单类型
	public String orderBy;//说明	排序值
	/**
	 * Times are strings here, and the activity fills them from the server's start and end dates.
	 */
	public String startTime;//	说明	开始时间
	public String endTime;//	说明	结束时间

	public String phoneSuffix;

	/**
	 * The only constructor that stores phoneSuffix, and the one the list screen uses for type 2.
	 */
	public GetFreeBuyFinishOrderListParams(long erpStoreId,
										   String phoneSuffix,
										   long pageNum, //说明	当前页页码
										   int pageSize, //说明	每页展示项数
										   int preventionOrderType,// 说明	预占单类型
										   String startTime, //		说明	开始时间
										   String endTime, //    		说明	结束时间
										   String orderBy) {//    	说明	排序值
		this.erpStoreId = erpStoreId;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		this.preventionOrderType = preventionOrderType;
		this.startTime = startTime;
		this.endTime = endTime;
		this.orderBy = orderBy;
		this.phoneSuffix = phoneSuffix;
	}

	public GetFreeBuyFinishOrderListParams(long erpStoreId,
										   long pageNum,//说明	当前页页码
										   int pageSize,//说明	每页展示项数
										   int preventionOrderType,//说明	预占单类型
										   String orderBy) {//说明	排序值
		this.erpStoreId = erpStoreId;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		this.preventionOrderType = preventionOrderType;
		this.orderBy = orderBy;
	}

	/**
	 * Leaves preventionOrderType, the times and phoneSuffix null.
	 */
	public GetFreeBuyFinishOrderListParams(long erpStoreId,
										   long pageNum,//说明	当前页页码
										   int pageSize,//说明	每页展示项数
										   String orderBy) {//说明	排序值
		this.erpStoreId = erpStoreId;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		this.orderBy = orderBy;
	}
}
