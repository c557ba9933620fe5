/*
 * Common envelope for API results: a string code and message, typed data and the systemCode header
 * value. A result counts as a success only when its code is exactly "0000".
 */
package com.priberix.common.result;

import android.text.TextUtils;

public class BaseResult<T> {

    public String code;
    public String message;
    public T data;
    public String systemCode;

    public BaseResult() {
    }

    public BaseResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return TextUtils.equals(code, "0000");
    }

    public int getIntCode() {
        try {
            // A null or non-numeric code gives 0, and so does the success code "0000".
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
