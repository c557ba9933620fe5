/*
 * Request parameters for the detail of one recheck record: the store and the record id.
 */
package com.priberix.bee.network.params.recheck;

import com.priberix.common.api.ApiParam;

public class AbnormalApproveDetailParam extends ApiParam {
    public long erpStoreId;
    public long id;

    public AbnormalApproveDetailParam(long erpStoreId, long id) {
        this.erpStoreId = erpStoreId;
        this.id = id;
    }
}
