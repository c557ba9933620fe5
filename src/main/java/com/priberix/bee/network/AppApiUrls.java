/*
 * Joins endpoint paths for login, validation code, password reset and app version onto the
 * inherited baseUrl.
 */
package com.priberix.bee.network;

public class AppApiUrls extends EnvUrlConfig {
    /**
     * Each url, here and in the nested classes, is fixed when its class first initializes, so
     * switchEnvironment must run before then.
     */
    public static final String currentTimeUrl = baseUrl + "app/currentTime";

    /**
     * 重新登录（代理接口编码）
     */
    public static final String LOGIN = "priberix-lossprevention-api-PreventionGwAppClient-login";

    /**
     * 登录
     */
    public static class LoginApi {
        public static final String url = baseUrl + "app/login";
    }

    /**
     * 获取验证码
     */
    public static class ValidCodeApi {
        public static final String url = baseUrl + "app/validCode";
    }
    /**
    * 重置密码
    */
    public static class ResetPassApi {
        public static final String url = baseUrl + "app/resetPass";
    }
    /**
     * 获取app最新版本接口
     */
    public static class AppVersionApi {
        public static final String url = baseUrl + "app/appVersion";
    }
}
