/*
 * Carries the phone number, sent as userPhone, for a code request.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

public class GetCodeParams extends ApiParam {

    public String userPhone;
    public GetCodeParams(String phone) {

        userPhone = phone;
    }

}
