// Stand-in for the EZUIKit SDK entry (com.ezvizuikit.open; not served): keeps the app key and the
// access token the players need, so a test can see what the app set.
package com.ezvizuikit.open;

import android.app.Application;

public class EZUIKit {

    private static String appKey;
    private static String accessToken;
    private static boolean debug;

    public static void initWithAppKey(Application application, String key) {
        appKey = key;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAccessToken() {
        return accessToken;
    }
}
