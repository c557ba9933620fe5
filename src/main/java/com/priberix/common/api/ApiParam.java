/*
 * Holds paging values as strings and serializes the object to JSON with fastjson.
 */
package com.priberix.common.api;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ApiParam implements Serializable {

    public String pageNum;

    public String pageSize;

    public String toJson() {
        return JSONObject.toJSONString(this);
    }
}
