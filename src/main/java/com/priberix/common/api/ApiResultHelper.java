/*
 * Turns a Retrofit string response into a BaseResult and routes it to a listener. parseResponse
 * handles HTTP failure and the systemCode header, while parseJson reads code, message and data.
 * parseJson chooses how to parse data from the target type that getGenericType takes from the
 * listener. dispatchResult sends the data of a successful result to onSuccess; for a failed one it
 * lets EventHandler claim the failure before calling onFailure.
 */
package com.priberix.common.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priberix.common.dispatch.EventHandler;
import com.priberix.common.result.BaseResult;
import com.priberix.common.util.ErrorLogger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Response;

/**
 * 结果通用处理类
 */
public final class ApiResultHelper {

    /**
     * 解析结果
     *
     * @param response 结果
     * @param type     对应的data
     */
    public static <T> BaseResult<T> parseResponse(Response<String> response, Type type) {
        BaseResult<T> result;
        // A non-2xx response is not parsed; it becomes code -1 with the same message as
        // ApiFailException.sNetFail.
        if (response.isSuccessful()) {
            result = parseJson(response.body(), type);
        } else {
            result = new BaseResult<>();
            result.code = String.valueOf(-1);
            result.message = "网络异常，请稍后再试";
        }

        String systemCode = response.headers().get("systemCode");
        // Applied in both branches; e.g. a missing or empty header gives "00".
        result.systemCode = TextUtils.isEmpty(systemCode) ? "00" : systemCode;
        return result;
    }

    /**
     * 解析数据
     *
     * @param json json
     * @param type 字段类型
     * @param <T>  类型
     */
    public static <T> BaseResult<T> parseJson(String json, Type type) {
        BaseResult<T> result = new BaseResult<>();
        try {
            // Any failure from here on, including a body that is not a JSON object, is caught
            // below and reported as code -2.
            JSONObject jsonObject = JSON.parseObject(json);
            result.code = jsonObject.getString("code");
            result.message = jsonObject.getString("message");
            String data = jsonObject.getString("data");
            // Checked first, so these target types ignore the data field entirely, even when it is
            // empty. A string target takes the data field as it is, empty or missing included.
            if (isVoidType(type)) {
                // Data comes from parsing an empty object, not from the response.
                result.data = JSON.parseObject("{}", type);
            } else if (isStringType(type)) {
                result.data = (T) data;
            } else if (TextUtils.isEmpty(data)) {
                // Missing or empty data: a plain class such as User is parsed from {}, while a
                // parameterized type such as List<User> is parsed from [].
                result.data = JSON.parseObject(emptyJsonFor(type), type);
            } else {
                result.data = JSON.parseObject(data, type);
            }
        } catch (Throwable e) {
            ErrorLogger.logError("ApiResultHelper", e.getMessage());
            result.code = String.valueOf(-2);
            result.message = "返回结果异常";
        }

        return result;
    }

    private static boolean isVoidType(Type type) {
        return type.equals(Void.class) || type.equals(Object.class) || type.equals(kotlin.Unit.class);
    }

    private static boolean isStringType(Type type) {
        return type.equals(String.class);
    }

    /**
     * Decides by Type kind only: any Class gives {}, anything else, such as a ParameterizedType,
     * gives [].
     */
    public static String emptyJsonFor(Type type) {
        if (type instanceof Class<?>) {
            return "{}";
        } else {
            return "[]";
        }
    }

    /**
     * 分发结果（由结果监听来处理）
     *
     * @param result   数据
     * @param listener 监听
     */
    public static <T> void dispatchResult(BaseResult<T> result, ResultListener<T> listener) {
        if (result.isSuccess()) {
            listener.onSuccess(result.data);
        } else {
            // A true return means the failure counts as handled, and the listener is never told.
            if (EventHandler.dispatch(result)) {
                return;
            }
            //错误分发 传入业务层的   code message 和 监听者
            notifyError(result.message, result.getIntCode(), listener);
        }
    }

    public static void notifyError(String message, int code, ResultListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            listener.onFailure(message, code);
        }
    }

    /**
     * 获取类的泛型
     *
     * @param obj 传入对象
     * @return 返回泛型
     */
    public static Type getGenericType(Object obj) {
        // Uses the first interface the class implements directly and that interface's first type
        // argument; throws if there is none or it is raw.
        Type type = obj.getClass().getGenericInterfaces()[0];
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
