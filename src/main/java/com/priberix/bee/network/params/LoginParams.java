/*
 * Collects login credentials, user type and client id, and stamps the time of construction.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

/**
 * 登录
 *
 */

public class LoginParams extends ApiParam {

    public String userName;
    public String password;
    public String userType;
    public String clientId;
    public long loginTime;

    /**
     * userType is turned into text, so 2 becomes "2"; loginTime records when this object was
     * built, not when it is sent.
     */
    public LoginParams(String userName, String password, int userType, String clientId) {
        this.userName = userName;
        this.password = password;
        this.userType = String.valueOf(userType);
        this.clientId = clientId;
        this.loginTime = System.currentTimeMillis();
    }
}
