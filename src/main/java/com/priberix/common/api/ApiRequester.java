/*
 * Static entry point for POST calls that end in a ResultListener. Each helper builds an IRequest,
 * either a plain path or a ProxyRequest, usually with the shared common params added. doRequest
 * then picks the URL and sends the request through a cached Retrofit ApiService. ResponseMapper
 * turns the raw response into a BaseResult typed from the listener's generic argument, and an
 * observer hands it to the listener: ApiResultObserverLifecycle for the lifecycle variants,
 * ApiResultObserver for the others. One shared instance holds the base URL and the common params,
 * so configure has to run before any request that relies on the base URL.
 */
package com.priberix.common.api;

import android.text.TextUtils;

import com.priberix.common.api.base.ApiRequest;
import com.priberix.common.api.base.IRequest;
import com.priberix.common.dispatch.EventHandler;
import com.priberix.common.result.BaseResult;
import com.priberix.common.util.RxSchedulers;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * api安排
 */
public class ApiRequester {

    /**
     * Created eagerly; every static method reads its fields, so configure and setCommonParams
     * change what later requests use.
     */
    private static ApiRequester instance = new ApiRequester();

    private String baseUrl;

    private String appKey;

    /**
     * Added to each request built by the path and proxy helpers below; request and
     * requestWithLifecycle send the caller's IRequest as given.
     */
    private Map<String, String> commonParams = new HashMap<>();

    /**
     * Overwrites both values on each call and returns the shared instance, on which
     * setErrorHandler can be called.
     */
    public static ApiRequester configure(String baseUrl, String appKey) {
        instance.baseUrl = baseUrl;
        instance.appKey = appKey;
        return instance;
    }


    private static String getBaseUrl() {
        return instance.baseUrl;
    }


    //准备请求  headers  body(主要是params)
    private static Maybe<Response<String>> doRequest(IRequest request) {
        String host = request.getHost();
        // A non-empty host on the request overrides the configured base URL; e.g. an empty host
        // falls back to the URL given to configure.
        String baseUrl = TextUtils.isEmpty(host) ? getBaseUrl() : host;
        // getParams() fills ApiService's header map and getBody() the body, which
        // RequestBodyConverterFactory turns into an OkHttp RequestBody.
        return RetrofitProvider.create(baseUrl, ApiService.class)
                .post(request.getPath(), request.getParams(), request.getBody());
    }

    //订阅请求格式化  请求到格式化的订阅  请求-T  格式化-T 观察者-T
    public static <T> void subscribe(IRequest request, io.reactivex.functions.Function<Response<String>, BaseResult<T>> formatter, MaybeObserver<BaseResult<T>> observer){
        // Nothing is sent until subscribe; the formatter turns each Response into a BaseResult
        // before the RxSchedulers transformer is applied and the observer receives it.
        doRequest(request)
                .map(formatter)
                .compose(RxSchedulers.transformer())
                .subscribe(observer);
    }

    //调用订阅  请求-T 回调-T 观察者-T
    public static <T> void requestWithLifecycle(android.arch.lifecycle.LifecycleOwner lifecycle, IRequest request, ResultListener<T> listener) {
        // 构造通知者
        ApiResultObserverLifecycle<T> observer = new ApiResultObserverLifecycle<>(lifecycle, listener);
        // 获取结果解析类的数据类型
        Type type = ApiResultHelper.getGenericType(listener);
        // 构造结果解析类（见ResponseMapper）  type指的解析类data   结果解析类，都会转化BaseResult,只是data不一样
        ResponseMapper<T> mapper = new ResponseMapper<>(type);
        // 生成请求并订阅
        subscribe(request, mapper, observer);
    }


    /**
     * The listener's class must directly implement ResultListener with a concrete type argument,
     * e.g. new ResultListener<User>(){} gives User; getGenericType fails otherwise.
     */
    public static <T> void request(IRequest request, ResultListener<T> listener) {
        ApiResultObserver<T> observer = new ApiResultObserver<>(listener);
        Type type = ApiResultHelper.getGenericType(listener);
        ResponseMapper<T> mapper = new ResponseMapper<>(type);
        subscribe(request, mapper, observer);
    }


    //调用订阅  重载请求的方式 传path  请求-T 回调-T 观察者-T
    public static <T> void requestPath(String path, ResultListener<T> listener) {
        request(new ApiRequest(path).putParams(instance.commonParams), listener);
    }


    //调用订阅  重载请求的方式
    public static <T> void requestPathWithLifecycle(android.arch.lifecycle.LifecycleOwner lifecycle, String path,ResultListener<T> listener) {
        requestWithLifecycle(lifecycle, new ApiRequest(path).putParams(instance.commonParams), listener);
    }


    //调用订阅  重载请求的方式
    public static <T> void requestPathWithParamLifecycle(android.arch.lifecycle.LifecycleOwner lifecycle, String path, ApiParam param,
                                                         ResultListener<T> listener) {
        requestWithLifecycle(lifecycle, new ApiRequest(path, param).putParams(instance.commonParams), listener);
    }

    //调用订阅  重载请求的方式
    public static <T> void requestProxyWithLifecycle(android.arch.lifecycle.LifecycleOwner lifecycle, String interfaceCode, ResultListener<T> listener) {
        // ProxyRequest turns the code into the path app/proxy/<code> and also stores it as the
        // interfaceCode param.
        requestWithLifecycle(lifecycle, new ProxyRequest(interfaceCode).putParams(instance.commonParams), listener);
    }

    //调用订阅  重载请求的方式
    public static <T> void requestProxyWithParamLifecycle(android.arch.lifecycle.LifecycleOwner lifecycle, String interfaceCode, ApiParam param, ResultListener<T> listener) {
        requestWithLifecycle(lifecycle, new ProxyRequest(interfaceCode, param).putParams(instance.commonParams), listener);
    }

    //同 requestProxyWithParamLifecycle
    public static <T> void post(android.arch.lifecycle.LifecycleOwner lifecycle, String interfaceCode, ApiParam param, ResultListener<T> listener) {
        requestProxyWithParamLifecycle(lifecycle, interfaceCode, param, listener);
    }

    public static <T> void requestProxy(String interfaceCode, ApiParam param, ResultListener<T> listener) {
        request(new ProxyRequest(interfaceCode, param).putParams(instance.commonParams), listener);
    }

    /**
     * Registers through the static EventHandler, which dispatchResult consults for failed results
     * before the listener.
     */
    public void setErrorHandler(EventHandler handler) {
        EventHandler.register(handler);
    }

    public static void setCommonParams(Map<String,String> map){
        if(instance != null){
            // Replaces rather than merges: an empty map removes all common params, and a null map
            // throws in putAll after the clear.
            instance.commonParams.clear();
            instance.commonParams.putAll( map);
        }

    }
}
