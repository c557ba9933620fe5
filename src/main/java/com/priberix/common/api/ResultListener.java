/*
 * Callback that receives the parsed data on success, or a message and numeric code on failure.
 */
package com.priberix.common.api;

public interface ResultListener<T> {

    void onSuccess(T data);

    void onFailure(String message, int code);

}
