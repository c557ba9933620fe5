/*
 * Describes data sent to an ip and a text port, defaulting handleType to route and netType to udp.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

public class MessageContent extends ApiParam {

    public String handleType = "route";
    public String data;
    public String ip;
    public String port;
    public String netType = "udp";

    public MessageContent(String ip, String port, String data) {
        this.ip = ip;
        this.port = port;
        this.data = data;
    }


}
