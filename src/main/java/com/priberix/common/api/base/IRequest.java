/*
 * Read-only view of a request: host, path, body provider and, through ParamsSource, its
 * parameters.
 */
package com.priberix.common.api.base;

public interface IRequest extends ParamsSource {
    String getPath();

    String getHost();

    BodyProvider getBody();

    enum HttpMethod {
        POST
    }
}
