/*
 * Detail response for one abnormal task: the order and cart data of the task, abnormalPriceTotal
 * for the whole task, its order records and a summary of its member.
 */
package com.priberix.bee.model.excep;

import java.util.List;

/**
 * One abnormal task with its member and order records. Amounts are in cents.
 */
public class AbnormalTaskDetailWebRes {
    public long taskId;
    public String cartDeviceId;
    public String cashierNo;
    public long orderId;
    public String orderPayTimeText;
    public long abnormalPriceTotal;
    public List<AbnormalOrderRecord> abnormalOrderRecords;
    public MemberInfo memberInfo;

    /**
     * Summary of the member behind the task, also reused by the AbnormalTaskRecord rows;
     * abnormalPriceAmount is in cents, like the other amounts.
     */
    public static class MemberInfo {
        public long memberId;
        public String phone;
        public int abnormalOrderCount;
        public int abnormalWareCount;
        public long abnormalPriceAmount;
        public String abnormalLevel;
        public int resumeTimes;
        public String abnormalTimeText;
        public String photoUrl;
    }
}
