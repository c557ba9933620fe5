/*
 * Page response for the recheck list; each nested AbnormalApproveListDetail is one row with its
 * order, payer and count of wares to recheck.
 */
package com.priberix.bee.model.recheck;

import java.util.List;

/**
 * One page of records waiting for a recheck.
 */
public class AbnormalApproveListDetails {
    public List<AbnormalApproveListDetail> list;

    public static class AbnormalApproveListDetail {
        public long id;
        public String cashierNo;
        public long orderUserId;
        public String phone;
        public long orderId;
        public String orderPayTimeText;
        public int abnormalWareCount;
    }
}
