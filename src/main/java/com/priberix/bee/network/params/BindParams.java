/*
 * Carries the user id, sent as aliasId, together with a push app id for binding.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

public class BindParams extends ApiParam {

    public String aliasId;
    public String pushAppId;

    public BindParams(String userId, String pushAppId) {
        aliasId = userId;
        this.pushAppId = pushAppId;
    }
}
