/*
 * Holds the channel, operation and flag of a gate command.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

/**
 * 门禁控制请求的body
 *
 */

public class GateControlBody extends ApiParam {
    public String channel;
    public String operation;
    public String flag;

    /**
     * Package-private, so only code in this package, such as GateControlParams, builds it;
     * arguments come as channel, flag, operation.
     */
    GateControlBody(String channel, String flag, String operation) {
        this.channel = channel;
        this.flag = flag;
        this.operation = operation;
    }
}
