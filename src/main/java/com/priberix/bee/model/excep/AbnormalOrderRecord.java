/*
 * Row data for one abnormal order; the server fields are public, and isSelected records which rows
 * the user has picked.
 */
package com.priberix.bee.model.excep;

/**
 * An abnormal order of a task or of a member's history. Amounts are in cents. isSelected is set
 * on the client only.
 */
public class AbnormalOrderRecord {
    public Long orderId;
    public String orderPayTimeText;
    public long abnormalPriceAmount;
    public int abnormalWareCount;
    /**
     * 2 once handled; handleType then says how: 1 call police, 2 teach, 3 other.
     */
    public int abnormalProcessStatus;
    public int handleType;
    public boolean isSelected;
}
