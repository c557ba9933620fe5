/*
 * Builds a gate command header with fixed version, client code and type.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

import java.util.UUID;

/**
 * 门禁控制请求的头部
 *
 */

public class GateControlHeader extends ApiParam {
    public String version = "1.0";
    /**
     * Set at construction, so each header has its own millisecond time and a fresh random UUID
     * sequence.
     */
    public String time = String.valueOf(System.currentTimeMillis());
    public String clientCode = "1002";
    public String sequence = String.valueOf(UUID.randomUUID());
    public String type = "gate";

    GateControlHeader() {}
}
