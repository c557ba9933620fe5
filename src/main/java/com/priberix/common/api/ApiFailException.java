/*
 * Wraps a failed BaseResult in a checked exception whose message is the result's message; sNetFail
 * is a shared instance with code -1.
 */
package com.priberix.common.api;

import com.priberix.common.result.BaseResult;

public final class ApiFailException extends Exception {

    public static ApiFailException sNetFail =
            new ApiFailException(new BaseResult<>(String.valueOf(-1), "网络异常，请稍后再试"));

    public BaseResult mBaseResult;

    public ApiFailException(BaseResult baseResult) {
        super(baseResult.message);
        this.mBaseResult = baseResult;
    }
}
