package com.priberix.bee.network;

import android.text.TextUtils;

/**
 * 域名地址配置基类
 *
 */
public class EnvUrlConfig {
    public static String mainUrl = "http://open.shop.example/";
    public static String baseUrl = "http://open.shop.example/";
    public static String backupUrl = "http://open.shop.example/";

    public static void switchEnvironment(String environment) {
        if (!TextUtils.isEmpty(environment)) {
            if (environment.equals("tst")) {
                mainUrl = "http://open.shop.example/";
                baseUrl = "http://open.shop.example/";
                backupUrl = "http://open.shop.example/";

            } else if (environment.equals("official")) {
                mainUrl = "http://open.shop.example/";
                baseUrl = "http://open.shop.example/";
                backupUrl = "http://open.shop.example/";
            } else if (environment.equals("dev")) {
                mainUrl = "http://open.shop.example/";
                baseUrl = "http://open.shop.example/";
                backupUrl = "http://open.shop.example/";
            }
        }
    }
}
