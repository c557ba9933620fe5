/*
 * Caches one Retrofit per base URL string and creates service interfaces from it. Every Retrofit
 * shares OkHttpProvider's client, has RxJava2 call adapters and converts plain strings and
 * BodyProvider bodies.
 */
package com.priberix.common.api;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * retrofit提供类
 */
public class RetrofitProvider {

    /**
     * Keyed by the exact string, so two URLs that differ only by a trailing slash get separate
     * instances.
     */
    private static Map<String, Retrofit> retrofits = new HashMap<>();

    //建立baseurl和retrofit的映射
    public static Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = createRetrofit(baseUrl);
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    //创建retrofit  baseurl+okhttp(OkHttpProvider(cache,cookieJar,setLoggingInterceptor(debug模式下))) + callAdapterFactory + converterFactory
    static Retrofit createRetrofit(String baseUrl) {
        // Retrofit rejects a base URL that does not end in /, and the client is null unless
        // OkHttpProvider.init has already run.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpProvider.getClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(new RequestBodyConverterFactory())
                .build();
    }

    public static <T>T create(String baseUrl, Class<T> klass) {
        return getRetrofit(baseUrl).create(klass);
    }
}
