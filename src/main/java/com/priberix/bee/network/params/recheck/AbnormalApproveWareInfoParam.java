/*
 * Request parameters for looking up a ware by its code, together with the blacklistDetailId of the
 * ware being rechecked; both are set once in the constructor.
 */
package com.priberix.bee.network.params.recheck;

import com.priberix.common.api.ApiParam;

public class AbnormalApproveWareInfoParam extends ApiParam {
    public long blacklistDetailId;
    public String wareCode;

    public AbnormalApproveWareInfoParam(long blacklistDetailId, String wareCode) {
        this.blacklistDetailId = blacklistDetailId;
        this.wareCode = wareCode;
    }
}
