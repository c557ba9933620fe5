/*
 * put filters through ParamUtils, but getParams returns the live backing map, so writes made
 * through it, as in ApiRequest.putParams, bypass that filter.
 */
package com.priberix.common.api.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds request parameters, skipping empty keys and values.
 */
public final class ParamMap implements ParamsSource {

    private final Map<String, String> params = new HashMap<>();

    public void put(String key, String value) {
        ParamUtils.putIfNotEmpty(params, key, value);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
