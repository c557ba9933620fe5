/*
 * Carries the result submitted for an abnormal task: handling type, total recovered price, remark
 * and blacklist detail ids.
 */
package com.priberix.bee.network.params.excep;

import com.priberix.common.api.ApiParam;

import java.util.List;

public class SubmitAbnormalResultParam extends ApiParam {

    public long taskId;
    public long recoverPriceTotal;
    public int handleType;
    public String remark;
    public List<Long> blacklistDetailIds;

    /**
     * Arguments come as taskId, handleType, recoverPriceTotal, unlike field order; the list is
     * kept by reference, so later caller changes show here.
     */
    public SubmitAbnormalResultParam(long taskId, int handleType, long recoverPriceTotal, String remark, List<Long> blacklistDetailIds) {
        this.taskId = taskId;
        this.handleType = handleType;
        this.recoverPriceTotal = recoverPriceTotal;
        this.remark = remark;
        this.blacklistDetailIds = blacklistDetailIds;
    }
}
