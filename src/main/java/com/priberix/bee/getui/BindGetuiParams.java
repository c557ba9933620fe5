/*
 * Request body for the push alias bind and unbind calls: an app id, the push client id and the
 * alias.
 */
package com.priberix.bee.getui;

import com.priberix.common.api.ApiParam;

public class BindGetuiParams extends ApiParam {
    public int appId;
    public String clientId;
    public String alias;

    public BindGetuiParams(int appId, String clientId, String alias) {
        this.appId = appId;
        this.clientId = clientId;
        this.alias = alias;
    }
}
