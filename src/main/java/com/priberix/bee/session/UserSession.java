/*
 * Caches the logged-in user and notification preferences in static fields backed by ConfigManager.
 * Each getter loads its value from the config when the field is null, and each setter updates the
 * field and the config together. clearSession nulls the cached values and the stored user, so
 * later reads reload them.
 */
package com.priberix.bee.session;

import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.model.UserInfo;
import com.priberix.bee.update.VersionInfo;

/**
 * User session management center
 */
public class UserSession {

    private static UserInfo userInfo = null; // 用户信息
    private static VersionInfo versionInfo = null; // 版本信息
    /**
     * Boolean objects rather than primitives, so null can mean "not loaded yet" and trigger a read
     * from the global config.
     */
    private static Boolean autoPlayEnabled = null; //自动播放
    private static Boolean soundEnabled = null; // 是否开启声音
    private static Boolean vibrateEnabled = null; // 是否震动

    /**
     * 获取用户信息
     */
    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = ConfigManager.getUserConfig().getUser();
        }
        return userInfo;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
        ConfigManager.getUserConfig().saveUser(info);
    }

    /**
     * 清除用户信息
     */
    public static void clearSession() {
        UserSession.userInfo = null;
        ConfigManager.getUserConfig().clearUserInfo();
        // The preference flags are only uncached here; the global config keeps them, so the next
        // getter reloads the same saved choices after logout.
        autoPlayEnabled = null;
        soundEnabled = null;
        vibrateEnabled = null;
    }

    public static String getUserId() {
        if (userInfo == null) {
            userInfo = ConfigManager.getUserConfig().getUser();
        }
        // When no user is cached or stored, the result is an empty string rather than null.
        if (userInfo == null) {
            return "";
        }
        return userInfo.userId;
    }
    public static long getStoreId() {
        if (userInfo == null) {
            userInfo = ConfigManager.getUserConfig().getUser();
        }
        // Only the first store is used; a missing user or an empty store list gives 0, so with no
        // login the result is 0L.
        if (userInfo == null || userInfo.stores == null || userInfo.stores.isEmpty()) {
            return 0L;
        }
        return userInfo.stores.get(0).getErpStoreId();
    }

    public static String getUserName() {
        if (userInfo == null) {
            userInfo = ConfigManager.getUserConfig().getUser();
        }
        // Unlike the other getters there is no null check, so this needs a user already cached or
        // saved in the config.
        return userInfo.userName;
    }

    public static String getStoreName() {
        if (userInfo == null) {
            userInfo = ConfigManager.getUserConfig().getUser();
        }
        if (userInfo == null || userInfo.stores == null || userInfo.stores.isEmpty()) {
            return "";
        }
        return userInfo.stores.get(0).getErpStoreName();
    }

    public static void setVersionInfo(VersionInfo info) {
        versionInfo = info;
        // Stores the JSON form of info in the global config; info must not be null because toJson
        // is called on it.
        ConfigManager.getGlobalConfig().setLastCheckVersionInfo(info.toJson());
    }

    public static boolean isSoundEnabled() {
        if (soundEnabled == null) {
            soundEnabled = ConfigManager.getGlobalConfig().isNotiEnableSound();
        }
        // Unboxes the cached Boolean, so a false read from the config is kept and returned until
        // setSoundEnabled or clearSession changes it.
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean soundEnabled) {
        UserSession.soundEnabled = soundEnabled;
        ConfigManager.getGlobalConfig().setNotiEnableSound(soundEnabled);
    }

    public static boolean isVibrateEnabled() {
        if (vibrateEnabled == null) {
            vibrateEnabled = ConfigManager.getGlobalConfig().isNotiEnableVibrate();
        }
        return vibrateEnabled;
    }

    public static void setVibrateEnabled(boolean vibrateEnabled) {
        UserSession.vibrateEnabled = vibrateEnabled;
        ConfigManager.getGlobalConfig().setNotiEnableVibrate(vibrateEnabled);
    }

    public static boolean isAutoPlayEnabled() {
        if (autoPlayEnabled == null) {
            autoPlayEnabled = ConfigManager.getGlobalConfig().isAutoPlayEnabled();
        }
        return autoPlayEnabled;
    }

    public static void setAutoPlayEnabled(boolean autoPlayEnabled){
        UserSession.autoPlayEnabled = autoPlayEnabled;
        ConfigManager.getGlobalConfig().setAutoPlayEnabled(autoPlayEnabled);
    }

}
