/*
 * Pages abnormal tasks for one store by currentPage and pageSize.
 */
package com.priberix.bee.network.params.excep;

import com.priberix.common.api.ApiParam;

public class QueryAbnormalTaskPageListParam extends ApiParam {

    public long erpStoreId;
    /**
     * Defaults to 1 and no constructor changes it, so every query carries 1 unless reassigned.
     */
    public int  processStatus = 1;
    public int  currentPage;
    public int  pageSize;

    public QueryAbnormalTaskPageListParam(long erpStoreId, int currentPage, int pageSize) {
        this.erpStoreId = erpStoreId;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }


}
