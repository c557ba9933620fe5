/*
 * Base class for the config classes. Each subclass sets prefsName in its constructor, and every
 * typed get and put goes through one lazily opened private SharedPreferences file with that name.
 * Each write opens a fresh editor and finishes through commitEditor.
 */
package com.priberix.bee.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.priberix.bee.AppState;

abstract class PreferenceStore {

    /**
     * Opened on the first getPreferences call, which runs after the subclass constructor has set
     * prefsName; changing prefsName after that has no effect.
     */
    private SharedPreferences prefs = null;
    /**
     * Used only when a subclass constructor leaves it unchanged.
     */
    protected String prefsName = "bee_shp";

    protected SharedPreferences getPreferences() {
        if (prefs == null) {
            prefs = AppState.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    protected void putString(String key, String value) {
        SharedPreferences.Editor prefsPrivateEditor = getPreferences().edit();
        prefsPrivateEditor.putString(key, value);
        commitEditor(prefsPrivateEditor);
    }

    protected void putBoolean(String key, boolean value) {
        SharedPreferences.Editor prefsPrivateEditor = getPreferences().edit();
        prefsPrivateEditor.putBoolean(key, value);
        commitEditor(prefsPrivateEditor);
    }

    protected void putInt(String key, int value) {
        SharedPreferences.Editor prefsPrivateEditor = getPreferences().edit();
        prefsPrivateEditor.putInt(key, value);
        commitEditor(prefsPrivateEditor);
    }

    protected boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    protected int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return getString(key, null);
    }

    protected String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void clear() {
        SharedPreferences.Editor prefsPrivateEditor = getPreferences().edit();
        prefsPrivateEditor.clear();
        commitEditor(prefsPrivateEditor);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void commitEditor(SharedPreferences.Editor editor) {
        // apply updates the in-memory values at once and writes to disk in the background; commit,
        // used below API 9, writes synchronously.
        if (editor == null) return;
        if (isApplyAvailable()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public boolean isApplyAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
