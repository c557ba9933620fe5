/*
 * Defers building an OkHttp request body until createBody is called.
 */
package com.priberix.common.api.base;

import okhttp3.RequestBody;

/**
 * Body provider
 */

public interface BodyProvider {
    RequestBody createBody();
}
