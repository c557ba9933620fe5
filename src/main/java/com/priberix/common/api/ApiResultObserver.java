/*
 * Adapts the Rx stream to a ResultListener. A stream error is logged and becomes onFailure with
 * code -1 and the same message as sNetFail. An emitted BaseResult goes through
 * ApiResultHelper.dispatchResult.
 */
package com.priberix.common.api;

import com.priberix.common.rx.BaseMaybeObserver;
import com.priberix.common.result.BaseResult;
import com.priberix.common.util.ErrorLogger;

/**
 * 请求结果处理类
 */
public class ApiResultObserver<T> extends BaseMaybeObserver<BaseResult<T>> {

    private final String TAG = "ApiResultObserver";
    private final ResultListener<T> resultListener;


    public ApiResultObserver(ResultListener<T> resultListener) {
        this.resultListener = resultListener;
    }


    @Override
    public void onErrorLogic(Throwable error) {
        ErrorLogger.logError(TAG, "onErrorLogic: " + error.getMessage());
        resultListener.onFailure("网络异常，请稍后再试", -1);
    }

    @Override
    public void onSuccessLogic(BaseResult<T> result) {
        ApiResultHelper.dispatchResult(result, resultListener);
    }

}
