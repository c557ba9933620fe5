/*
 * Holds the main, base and backup server addresses as mutable statics, and lets switchEnvironment
 * replace all three together by environment name.
 */
package com.priberix.bee.network;

import android.text.TextUtils;

/**
 * 域名地址配置基类
 *
 */
public class EnvUrlConfig {
    /**
     * These defaults apply until a matching switch.
     */
    public static String mainUrl = "https://open.shop.example/";
    public static String baseUrl = "https://open.shop.example/";
    public static String backupUrl = "https://open.shop.example/";

    /**
     * Matches the name exactly and case-sensitively against tst, official and dev; a null, empty
     * or unknown name leaves all three addresses unchanged.
     */
    public static void switchEnvironment(String environment) {
        if (!TextUtils.isEmpty(environment)) {
            if (environment.equals("tst")) {
                mainUrl = "https://open.shop.example/";
                baseUrl = "https://open.shop.example/";
                backupUrl = "https://open.shop.example/";

            } else if (environment.equals("official")) {
                mainUrl = "https://open.shop.example/";
                baseUrl = "https://open.shop.example/";
                backupUrl = "https://open.shop.example/";
            } else if (environment.equals("dev")) {
                mainUrl = "https://open.shop.example/";
                baseUrl = "https://open.shop.example/";
                backupUrl = "https://open.shop.example/";
            }
        }
    }
}
