// Stand-in for the EZUIKit SDK entry (com.ezvizuikit.open; not served): keeps the access token the
// players need, so a test can see what the app set.
package com.ezvizuikit.open;

import android.app.Application;

public class EZUIKit {

    private static String accessToken;

    /**
     * Ignores both arguments here; the SDK initializes itself with them.
     */
    public static void initWithAppKey(Application application, String key) {
    }

    public static void setDebug(boolean on) {
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static String getAccessToken() {
        return accessToken;
    }
}
