/*
 * Response wrapper; the list is null unless the page response fills it.
 */
package com.priberix.bee.model.excep;

import java.util.List;

/**
 * One page of a member's abnormal order history.
 */
public class AbnormalOrderPageWebRes {
    public List<AbnormalOrderRecord> abnormalOrderRecords;
}
