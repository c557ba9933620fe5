/*
 * Generic callback interface that delivers one result of type T.
 */
package com.priberix.bee.callback;

public interface ResultCallback<T> {
    void onResult(T result);
}
