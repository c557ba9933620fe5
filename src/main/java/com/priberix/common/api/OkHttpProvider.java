/*
 * Holds one OkHttpClient for the whole process, which RetrofitProvider gives to every Retrofit it
 * builds. init must run before the first Retrofit is created, because getClient returns null until
 * then. The client has a disk cache, 15-second timeouts and an in-memory cookie jar keyed by host.
 * In debug mode it also logs bodies and copies the interfaceCode request header onto the response.
 */
package com.priberix.common.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * okhttp公用类
 */
public final class OkHttpProvider {

    private static OkHttpClient client;

    public static void init(File httpCacheDir, boolean debug) {
        // Only the first call builds the client; later calls do nothing, even with other
        // arguments.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 20 * 1024 * 1024 = 20971520 bytes of cache in the given directory.
            builder.cache(new Cache(httpCacheDir, 20 * 1024 * 1024));
            if (debug) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logging);
                // Added as a network interceptor, so it runs only for responses that come from the
                // network, not from the cache.
                builder.addNetworkInterceptor(new HeaderInterceptor());
            }
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.readTimeout(15, TimeUnit.SECONDS);
            builder.writeTimeout(15, TimeUnit.SECONDS);

            builder.cookieJar(new MemoryCookieJar());
            client = builder.build();
        }
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static File getHttpCacheDir(Context context) {
        // The http-cache folder under the app's cache directory, created when it does not exist
        // yet.
        File dir = new File(context.getCacheDir(), "http-cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Each response that sets cookies replaces the whole list for its host, e.g. a later response
     * setting only b drops an earlier cookie a; nothing is kept on disk.
     */
    static final class MemoryCookieJar implements CookieJar {
        private Map<String, List<Cookie>> cookies;

        MemoryCookieJar() {
            cookies = new ConcurrentHashMap<>();
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            this.cookies.put(url.host(), cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> list = cookies.get(url.host());
            // A host with no cookies stored gets an empty list, never null.
            return list != null ? list : Collections.<Cookie>emptyList();
        }
    }

    static final class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            String interfaceCode = chain.request().header("interfaceCode");
            Response response = chain.proceed(chain.request());
            // Because this runs inside the logging interceptor, the added header shows up on the
            // response it logs.
            if (!TextUtils.isEmpty(interfaceCode)) {
                return response.newBuilder()
                        .addHeader("interfaceCode", interfaceCode)
                        .build();
            }
            return response;
        }
    }
}
