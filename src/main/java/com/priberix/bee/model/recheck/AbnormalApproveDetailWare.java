/*
 * Serializable ware of a recheck record; isChecked derives the done state from approveStatus, and
 * setValue copies the edits back from a copy that a recheck screen changed.
 */
package com.priberix.bee.model.recheck;

import java.io.Serializable;

/**
 * A ware to recheck. approveStatus: 1 to recheck, 2 normal, 3 missed scan confirmed, 4 refused.
 * The price is in cents.
 */
public class AbnormalApproveDetailWare implements Serializable {
    public long id;
    public long orderId;
    public long blacklistDetailId;
    public String wareName;
    public String wareCode;
    public long warePrice;
    public int wareCount;
    public int approveStatus;
    public String rejectReason;

    /**
     * True once the ware no longer waits for a recheck.
     */
    public boolean isChecked() {
        // Any value but 1 counts as checked, including 0 on an object whose status was never set;
        // for example, 3 gives true.
        return approveStatus != 1;
    }

    /**
     * Takes over what a recheck screen changed on a copy of this ware.
     */
    public void setValue(AbnormalApproveDetailWare ware) {
        // id, orderId and blacklistDetailId are not copied, so the ware keeps its identity.
        wareName = ware.wareName;
        wareCode = ware.wareCode;
        warePrice = ware.warePrice;
        wareCount = ware.wareCount;
        approveStatus = ware.approveStatus;
        rejectReason = ware.rejectReason;
    }
}
