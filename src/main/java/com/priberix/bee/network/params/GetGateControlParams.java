/*
 * Names the store whose gate list is fetched; as a primitive long, erpStoreId is never null.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

/**
 * 获取门禁列表的请求参数
 *
 */

public class GetGateControlParams extends ApiParam {
    public long erpStoreId;

    public GetGateControlParams(long erpStoreId) {
        this.erpStoreId = erpStoreId;
    }
}
