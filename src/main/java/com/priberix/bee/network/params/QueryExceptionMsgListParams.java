/*
 * Holds exception message list filters like MessageQueryParam plus startDate, endDate and
 * markStateRead; the two constructors differ only in whether the startDay and endDay range is set.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

import java.util.Date;

/**
 * 查询异常消息列表
 *
 */

public class QueryExceptionMsgListParams extends ApiParam {
    public Integer source;
    public Integer type;
    public Long userId;
    public Long startMessageId;
    public Integer state;
    public Integer startDay;
    public Integer endDay;
    public Integer limit;
    /**
     * Neither constructor sets startDate or endDate, so both stay null unless assigned afterwards.
     */
    public Date startDate;
    public Date endDate;
    /**
     * Always non-null after construction, since both constructors box a primitive boolean into it.
     */
    public Boolean markStateRead;

    public QueryExceptionMsgListParams(Integer source, Integer type, Long userId, Long startMessageId, Integer state, Integer startDay, Integer endDay, Integer limit, boolean markStateRead) {
        this.source = source;
        this.type = type;
        this.userId = userId;
        this.startMessageId = startMessageId;
        this.state = state;
        this.startDay = startDay;
        this.endDay = endDay;
        this.limit = limit;
        this.markStateRead = markStateRead;
    }

    /**
     * startDay and endDay stay null here.
     */
    public QueryExceptionMsgListParams(Integer source, Integer type, Long userId, Long startMessageId, Integer state, Integer limit, boolean markStateRead) {
        this.source = source;
        this.type = type;
        this.userId = userId;
        this.startMessageId = startMessageId;
        this.state = state;
        this.limit = limit;
        this.markStateRead = markStateRead;
    }
}
