/*
 * Pairs a header and a body into one gate command.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

/**
 * 门禁控制请求的参数
 *
 */

public class GateControlParams extends ApiParam {
    private static final String TAG = "GateControlParams";
    public GateControlHeader head;
    public GateControlBody body;

    /**
     * A new header is made on every call, so each command gets its own time and sequence; reusing
     * one object resends the same pair.
     */
    public GateControlParams(String channel, String flag, String operation) {
        this.head = new GateControlHeader();
        this.body = new GateControlBody(channel, flag, operation);
    }
}
