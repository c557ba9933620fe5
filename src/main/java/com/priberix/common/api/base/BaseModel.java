/*
 * Gives every model subclass a toJson that serializes its own fields with fastjson.
 */
package com.priberix.common.api.base;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class BaseModel implements Serializable {
    public String toJson() {
        return JSONObject.toJSONString(this);
    }
}
