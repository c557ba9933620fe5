/*
 * Carries one phone number, stored as phoneNum from the constructor argument.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

public class YXTParams extends ApiParam {
    private static final String TAG = "YXTParams";
    public String phoneNum;

    public YXTParams(String num) {
        phoneNum = num;
    }
}
