/*
 * Rx map step that keeps the data Type taken from the listener and passes each Response to
 * ApiResultHelper.parseResponse. Parse failures come back as code -2 results, not as Rx errors.
 */
package com.priberix.common.api;

import com.priberix.common.result.BaseResult;

import java.lang.reflect.Type;

import retrofit2.Response;

public class ResponseMapper<T> implements io.reactivex.functions.Function<Response<String>, BaseResult<T>>{
    private final Type type;

    public ResponseMapper(Type type) {
        this.type = type;
    }

    @Override
    public BaseResult<T> apply(Response<String> response) throws Exception {
        return toResult(response);
    }

    public BaseResult<T> toResult(Response<String> response) {
        return ApiResultHelper.parseResponse(response, type);
    }
}
