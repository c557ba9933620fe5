/*
 * Targets a store by erpStoreId and a device by deviceId, passing messageContent on as a
 * ready-made string.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

/**
 * 门禁控制请求的参数
 *
 */

public class GateControlCommond extends ApiParam {
    public Long erpStoreId;
    public String deviceId;
    public String messageContent;

    public GateControlCommond(Long erpStoreId, String deviceId, String messageContent) {
        this.erpStoreId = erpStoreId;
        this.deviceId = deviceId;
        this.messageContent = messageContent;
    }
}
