/*
 * Carries the old and new password for a password change, stored as passed.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

public class UpdatePwdParams extends ApiParam {

    public String oldPwd;
    public String newPwd;

    public UpdatePwdParams(String oldPwd, String newPwd) {
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
    }
}
