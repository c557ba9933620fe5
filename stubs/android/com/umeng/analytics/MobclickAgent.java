// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics; not served here): a plain stand-in with
// the two switches the app sets. Nothing is reported anywhere.
package com.umeng.analytics;

public class MobclickAgent {

    public static void setDebugMode(boolean enable) {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
