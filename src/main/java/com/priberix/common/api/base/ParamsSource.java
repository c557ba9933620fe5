/*
 * Common way for requests and ParamMap to expose their key-value parameters.
 */
package com.priberix.common.api.base;

import java.util.Map;

/**
 * Params source
 */

public interface ParamsSource {
    Map<String, String> getParams();
}
