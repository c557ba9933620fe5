/*
 * Carries a phone number, the new password and an auth code for a password reset, stored exactly
 * as passed.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

public class ResetPwdParams extends ApiParam {

    public String userPhone;
    public String newPwd;
    public String authCode;

    public ResetPwdParams(String userPhone, String newPwd, String authCode) {

        this.userPhone = userPhone;
        this.newPwd = newPwd;
        this.authCode = authCode;
    }

}
