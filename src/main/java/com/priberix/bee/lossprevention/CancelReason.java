/*
 * Wraps a list of CancelReasonObj entries in a BaseDto; the list stays null until setReasonList is
 * called, and the setter stores the given reference as is.
 */
package com.priberix.bee.lossprevention;

import com.priberix.bee.model.BaseDto;

import java.util.List;

public class CancelReason extends BaseDto {
    private List<CancelReasonObj> reasonList;

    public List<CancelReasonObj> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<CancelReasonObj> reasonList) {
        this.reasonList = reasonList;
    }
}
