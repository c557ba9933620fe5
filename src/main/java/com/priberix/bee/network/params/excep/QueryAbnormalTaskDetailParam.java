/*
 * Identifies one abnormal task by taskId for a detail lookup.
 */
package com.priberix.bee.network.params.excep;

import com.priberix.common.api.ApiParam;

public class QueryAbnormalTaskDetailParam extends ApiParam {

    public long taskId;

    public QueryAbnormalTaskDetailParam(long taskId) {
        this.taskId = taskId;
    }
}
