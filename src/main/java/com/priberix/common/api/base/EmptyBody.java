/*
 * Builds a form whose only field is an empty "param", ApiRequest's fallback for a null body.
 */
package com.priberix.common.api.base;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Empty body
 */
public final class EmptyBody implements BodyProvider {

    @Override
    public RequestBody createBody() {
        return new FormBody.Builder().add("param", "").build();
    }
}
