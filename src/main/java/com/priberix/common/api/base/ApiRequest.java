/*
 * Describes one API call as a host, a path, a body provider and a parameter map. Constructors
 * chain down to the three-argument one, which fills defaults; parameters are added afterwards and
 * read back through getParams.
 */
package com.priberix.common.api.base;

import com.priberix.common.api.ApiParam;

import java.util.Map;

public class ApiRequest implements IRequest {

    private final String path;
    private final String host;
    private final BodyProvider body;
    private final ParamMap params;

    public ApiRequest(String path) {
        this(path, new ParamRequestBody());
    }

    public ApiRequest(String path, BodyProvider body) {
        this("", path, body);
    }

    public ApiRequest(String host, String path, BodyProvider body) {
        this.path = path;
        this.host = host;
        // A null body becomes EmptyBody, so getBody never returns null and callers can call
        // createBody without a check.
        if (body == null) {
            this.body = new EmptyBody();
        } else {
            this.body = body;
        }
        params = new ParamMap();
    }

    /**
     * Copies straight into the backing map, so unlike putParam it keeps empty keys and values; a
     * null map is ignored.
     */
    public ApiRequest putParams(Map<String, String> params) {
        if (params == null) {
            return this;
        }
        this.params.getParams().putAll(params);
        return this;
    }

    public ApiRequest(String path, ApiParam param) {
        this(path, new ParamRequestBody(param));
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public Map<String, String> getParams() {
        return params.getParams();
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public BodyProvider getBody() {
        return body;
    }
}
