/*
 * Carries the user id for an exception message count; as a Long it may be null.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

/**
 * 获取异常消息的数量
 *
 */

public class ExceptionMsgCountParams extends ApiParam {

    public Long userId;

    public ExceptionMsgCountParams(Long userId) {
       this.userId = userId;
    }

}
