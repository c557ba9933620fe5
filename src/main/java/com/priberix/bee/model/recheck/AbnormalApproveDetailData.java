/*
 * Detail of one recheck record. orderWareList holds every ware of the order, while
 * abnormalWareList holds only the wares to recheck, each carrying its approveStatus.
 */
package com.priberix.bee.model.recheck;

import java.util.List;

/**
 * One recheck record: its order, member, video and wares. Amounts are in cents.
 */
public class AbnormalApproveDetailData {
    public long id;
    public String cartDeviceId;
    public String cashierNo;
    public long orderId;
    public String orderPayTimeText;
    public long orderUserId;
    public String phone;
    public long wareAmtDeductVenderPromotion;
    public int abnormalWareCount;
    public String photoUrl;
    public String abnormalVideoUrl;
    public String abnormalVideoBreviaryUrl;
    public List<AbnormalApproveDetailOrderWare> orderWareList;
    public List<AbnormalApproveDetailWare> abnormalWareList;
}
