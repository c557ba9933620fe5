/*
 * Request parameters for one page of a user's recheck list; currentPage and pageSize are passed
 * through unchecked.
 */
package com.priberix.bee.network.params.recheck;

import com.priberix.common.api.ApiParam;

public class AbnormalApproveListParam extends ApiParam {
    public String userId;
    public int currentPage;
    public int pageSize;

    public AbnormalApproveListParam(String userId, int currentPage, int pageSize) {
        this.userId = userId;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }
}
