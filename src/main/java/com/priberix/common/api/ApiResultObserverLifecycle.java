/*
 * Lifecycle-bound counterpart of ApiResultObserver that serves either a ResultListener or an
 * ExtendedResultListener. A stream error is logged and becomes onFailure with code -1 for
 * whichever listener is set.
 */
package com.priberix.common.api;

import com.priberix.common.rx.MaybeObserverLifecycle;
import com.priberix.common.result.BaseResult;
import com.priberix.common.util.ErrorLogger;

public class ApiResultObserverLifecycle<T> extends MaybeObserverLifecycle<BaseResult<T>> {

    private final String TAG = "ApiResultObserverLifecycle";
    private final ResultListener<T> resultListener;

    /**
     * Each constructor sets exactly one of the two listener fields; the other stays null.
     */
    private final ExtendedResultListener<T> resultListenerExtend;

    public ApiResultObserverLifecycle(android.arch.lifecycle.LifecycleOwner lifecycle,
                                      ResultListener<T> resultListener) {
        super(lifecycle);
        this.resultListener = resultListener;
        this.resultListenerExtend = null;
    }

    public ApiResultObserverLifecycle(android.arch.lifecycle.LifecycleOwner lifecycle,
                                      ExtendedResultListener<T> resultListenerExtend) {
        super(lifecycle);
        this.resultListener = null;
        this.resultListenerExtend = resultListenerExtend;
    }

    @Override
    public void onErrorLogic(Throwable error) {
        ErrorLogger.logError(TAG, "onErrorLogic: " + error.getMessage());
        if (resultListenerExtend != null) {
            resultListenerExtend.onFailure("网络异常，请稍后再试", -1);
        } else if (resultListener != null) {
            resultListener.onFailure("网络异常，请稍后再试", -1);
        }


    }

    @Override
    public void onSuccessLogic(BaseResult<T> result) {
        if (resultListenerExtend != null) {
            // The extended listener gets code, message and data raw, with no success check and no
            // EventHandler dispatch, so failed results arrive in onSuccess too.
            resultListenerExtend.onSuccess(result.code, result.message, result.data);
        } else if (resultListener != null) {
            // The plain listener goes through the usual success and failure dispatch.
            ApiResultHelper.dispatchResult(result, resultListener);
        }
    }
}
