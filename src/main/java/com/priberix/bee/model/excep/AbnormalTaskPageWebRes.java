/*
 * Response wrapper; each record is one row of the task list.
 */
package com.priberix.bee.model.excep;

import java.util.List;

/**
 * One page of the store's abnormal tasks.
 */
public class AbnormalTaskPageWebRes {
    public List<AbnormalTaskRecord> abnormalTaskRecords;
}
