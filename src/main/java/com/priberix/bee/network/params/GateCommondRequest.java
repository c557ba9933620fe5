/*
 * Wraps a head-and-body gate command under one request field, adding no data itself.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

/**
 * 门禁的外包请求体
 *
 */

public class GateCommondRequest extends ApiParam {
    public GateControlParams request;

    public GateCommondRequest(GateControlParams params) {
        this.request = params;
    }
}
