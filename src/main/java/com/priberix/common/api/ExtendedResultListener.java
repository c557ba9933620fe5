/*
 * Callback that receives the raw code and message along with the data, or a failure.
 */
package com.priberix.common.api;

/**
 * 返回信息
 */
public interface ExtendedResultListener<T> {

    void onSuccess(String code, String msg, T data);

    void onFailure(String message, int code);

}
