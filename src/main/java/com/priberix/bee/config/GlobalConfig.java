/*
 * Stores app-wide settings in the bee_global_config prefs file. The update-check flags, the push
 * registration id and the last login account use fixed keys. The notification and auto-play
 * switches use keys prefixed with the current user id, so each user keeps their own values. Reads
 * fall back to a default when a key was never written.
 */
package com.priberix.bee.config;

import com.priberix.bee.session.UserSession;

public class GlobalConfig extends PreferenceStore {

    public GlobalConfig() {
        prefsName = "bee_global_config";
    }

    /**
     * Defaults to false until setNeedShowNewVersion stores a value.
     */
    public boolean isNeedShowNewVersion() {
        return getBoolean("bee_need_show_new_version_sign");
    }

    public void setNeedShowNewVersion(boolean isNeed) {
        putBoolean("bee_need_show_new_version_sign", isNeed);
    }

    public void setLastCheckVersionInfo(String versionJsonStr) {
        putString("bee_last_check_version_info", versionJsonStr);
    }

    public void setGetuiRegistrationId(String registrationId) {
        putString("bee_getui_registration_id", registrationId);
    }

    public String getGetuiRegistrationId() {
        return getString("bee_getui_registration_id", "");
    }

    public void setLastLoginAccount(String account) {
        putString("bee_last_login_accout", account);
    }

    public String getLastLoginAccount() {
        return getString("bee_last_login_accout", "");
    }

    public void setNotiEnable(boolean isEnable) {
        // The key is the user id followed by the suffix, so user id 42 gives 42_bee_noti_enable;
        // after another user signs in, reads return that user's value or the default.
        putBoolean(UserSession.getUserId() + "_bee_noti_enable", isEnable);
    }

    public boolean isNotiEnable() {
        // A switch that was never set reads as true, so notifications, sound, vibration and
        // auto-play start enabled for a new user.
        return getBoolean(UserSession.getUserId() + "_bee_noti_enable", true);
    }

    public void setNotiEnableSound(boolean isEnableSound) {
        putBoolean(UserSession.getUserId() + "_bee_noti_enable_sound", isEnableSound);
    }

    public boolean isNotiEnableSound() {
        return getBoolean(UserSession.getUserId() + "_bee_noti_enable_sound", true);
    }

    public void setNotiEnableVibrate(boolean isEnableVibrate) {
        putBoolean(UserSession.getUserId() + "_bee_noti_enable_vibrate", isEnableVibrate);
    }

    public boolean isNotiEnableVibrate() {
        return getBoolean(UserSession.getUserId() + "_bee_noti_enable_vibrate", true);
    }

    public void setAutoPlayEnabled(boolean isAutoPlay) {
        putBoolean(UserSession.getUserId() + "_bee_auto_play", isAutoPlay);
    }

    public boolean isAutoPlayEnabled() {
        return getBoolean(UserSession.getUserId() + "_bee_auto_play", true);
    }

    public void setUpdateSkipped(boolean isSkipped) {
        putBoolean("bee_update_skipped", isSkipped);
    }

}
