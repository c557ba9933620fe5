/*
 * Pages abnormal orders for one order user and vendor by currentPage and pageSize.
 */
package com.priberix.bee.network.params.excep;

import com.priberix.common.api.ApiParam;

public class QueryAbnormalOrderPageListParam extends ApiParam {

    public long orderUserId;
    public long vendorId;
    public int currentPage;
    public int pageSize;
    /**
     * Not set by the constructor, so it stays 0 unless assigned afterwards.
     */
    public int abnormalProcessStatus;
    public QueryAbnormalOrderPageListParam(long orderUserId, long vendorId , int currentPage, int pageSize) {
        this.orderUserId = orderUserId;
        this.vendorId = vendorId;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }
}
