/*
 * Stores a pair only when both key and value are non-empty; null or "" in either leaves the map
 * unchanged.
 */
package com.priberix.common.api.base;

import android.text.TextUtils;

import java.util.Map;

public final class ParamUtils {
    public static void putIfNotEmpty(Map<String, String> params, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            params.put(key, value);
        }
    }
}
