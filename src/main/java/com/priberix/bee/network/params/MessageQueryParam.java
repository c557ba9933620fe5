/*
 * Holds message query filters: source, type, user, a starting message id, state, a day range and a
 * limit; all are boxed, so any may be null.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

/**
 * 消息查询参数
 *
 */

public class MessageQueryParam extends ApiParam {
    public Integer source;
    public Integer type;
    public Long userId;
    public Long startMessageId;
    public Integer state;
    public Integer startDay;
    public Integer endDay;
    public Integer limit;

    /**
     * Sets every filter, including the startDay to endDay range.
     */
    public MessageQueryParam(Integer source, Integer type, Long userId, Long startMessageId, Integer state, Integer startDay, Integer endDay, Integer limit) {
        this.source = source;
        this.type = type;
        this.userId = userId;
        this.startMessageId = startMessageId;
        this.state = state;
        this.startDay = startDay;
        this.endDay = endDay;
        this.limit = limit;
    }

    /**
     * Leaves startDay and endDay null, so this form carries no day range.
     */
    public MessageQueryParam(Integer source, Integer type, Long userId, Long startMessageId, Integer state, Integer limit) {
        this.source = source;
        this.type = type;
        this.userId = userId;
        this.startMessageId = startMessageId;
        this.state = state;
        this.limit = limit;
    }
}
