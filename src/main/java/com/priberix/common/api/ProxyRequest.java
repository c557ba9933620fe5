/*
 * Request for proxied interfaces: the path is app/proxy/ plus the code, which is also stored as
 * the interfaceCode param.
 */
package com.priberix.common.api;

import com.priberix.common.api.base.ApiRequest;

public class ProxyRequest extends ApiRequest {

    public ProxyRequest(String interfaceCode) {
        this(interfaceCode, null);
    }

    public ProxyRequest(String interfaceCode, ApiParam params) {
        super("app/proxy/" + interfaceCode, params);
        putParam("interfaceCode", interfaceCode);
    }
}
