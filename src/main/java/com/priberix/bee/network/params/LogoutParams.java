/*
 * Carries the push app id for logout; logoutTime is the millisecond time this object was created.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

/**
 * 退出
 *
 */

public class LogoutParams extends ApiParam {

    public String pushAppId;
    public long logoutTime = System.currentTimeMillis();

    public LogoutParams(String pushAppId) {
        this.pushAppId = pushAppId;
    }
}
