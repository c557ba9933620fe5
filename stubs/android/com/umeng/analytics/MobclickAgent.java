// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics; not served here): a plain stand-in with
// the two switches the app sets. Nothing is reported anywhere.
package com.umeng.analytics;

public class MobclickAgent {

    static boolean debugMode;
    static boolean encrypt;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }
}
