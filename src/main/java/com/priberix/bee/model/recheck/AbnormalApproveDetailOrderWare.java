/*
 * One line of the record's order: ware name, count and amount.
 */
package com.priberix.bee.model.recheck;

/**
 * A ware of the record's order. The amount is in cents.
 */
public class AbnormalApproveDetailOrderWare {
    public String wareName;
    public int wareCount;
    public long wareAmtDeductVenderPromotion;
}
