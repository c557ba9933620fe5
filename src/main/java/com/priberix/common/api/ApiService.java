package com.priberix.common.api;

import com.priberix.common.api.base.BodyProvider;

import io.reactivex.Maybe;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit的api实现类
 * Url  请求url如果是完整的url http:www.baidu.com/q1/111   如果是"q1/111"  就使用baseUrl+"q1/111"的url
 * Body 使用提供 RetrofitProvider ->RequestBodyConverterFactory 里面自定义  BodyProvider->okhttp3.RequestBody
 */
public interface ApiService {

    /**
     * Every call is a POST. Response<String> lets non-2xx replies reach the mapper. The header map
     * carries the request params.
     */
    @POST
    Maybe<Response<String>> post(@Url String url, @HeaderMap Map<String, String> headers, @Body BodyProvider body);
}
