/*
 * Lets Retrofit take a BodyProvider as @Body by giving it a converter that calls
 * BodyProvider.createBody. Scalars is registered first, but a BodyProvider passes through it and
 * reaches this factory.
 */
package com.priberix.common.api;

import android.support.annotation.Nullable;

import com.priberix.common.api.base.BodyProvider;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 使用自定义的转换工厂类  把  自定义的 BodyProvider 转成  okhttp3.RequestBody
 */
public class RequestBodyConverterFactory extends Converter.Factory {

    @Nullable
    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            Retrofit retrofit) {
        // Exact type match only; any other type gets null, so Retrofit tries the next factory.
        if (type == BodyProvider.class) {
            return ParamBodyConverter.INSTANCE;
        }
        return null;
    }

    static final class ParamBodyConverter implements Converter<BodyProvider, RequestBody> {
        /**
         * Holds no state, so one shared instance serves every call.
         */
        static final ParamBodyConverter INSTANCE = new ParamBodyConverter();

        @Override
        public RequestBody convert(BodyProvider provider) throws IOException {
            return provider.createBody();
        }
    }
}
