/*
 * Request parameters for submitting a recheck: the record id and the store are fixed in the
 * constructor, and the wares with their approveStatus are added through setAbnormalWareList.
 */
package com.priberix.bee.network.params.recheck;

import com.priberix.bee.model.recheck.AbnormalApproveDetailWare;
import com.priberix.common.api.ApiParam;

import java.util.List;

public class AbnormalApproveSubmitParam extends ApiParam {
    public long id;
    public long erpStoreId;
    public List<AbnormalApproveDetailWare> abnormalWareList;

    public AbnormalApproveSubmitParam(long id, long erpStoreId) {
        this.id = id;
        this.erpStoreId = erpStoreId;
    }

    /**
     * The list is kept as given, not copied, so later changes to it show up in the request.
     */
    public void setAbnormalWareList(List<AbnormalApproveDetailWare> abnormalWareList) {
        this.abnormalWareList = abnormalWareList;
    }
}
