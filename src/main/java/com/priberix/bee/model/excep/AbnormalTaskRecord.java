/*
 * List row for one abnormal task; its member summary reuses the MemberInfo type of the detail
 * response.
 */
package com.priberix.bee.model.excep;

/**
 * One row of the abnormal task list. Amounts are in cents.
 */
public class AbnormalTaskRecord {
    public long taskId;
    public String cashierNo;
    public long orderId;
    public String orderPayTimeText;
    public long abnormalPriceTotal;
    public AbnormalTaskDetailWebRes.MemberInfo memberInfo;
}
