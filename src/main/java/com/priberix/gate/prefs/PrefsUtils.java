/*
 * Writes one string into the private "data" preferences file; commit blocks until the write
 * reaches disk.
 */
package com.priberix.gate.prefs;

import android.app.Application;
import android.content.Context;

public class PrefsUtils {
    public static final void putString(Application application, String key, String value) {
        application.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString(key, value).commit();

    }
}
