/*
 * Names the store, by erpStoreId, whose abnormal task count is queried; it cannot be null.
 */
package com.priberix.bee.network.params.common;

import com.priberix.common.api.ApiParam;

public class QueryApproveAbnormalTaskCountParam extends ApiParam {
    public long erpStoreId;

    public QueryApproveAbnormalTaskCountParam(long erpStoreId) {
        this.erpStoreId = erpStoreId;
    }
}
