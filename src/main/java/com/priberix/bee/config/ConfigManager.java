/*
 * Hands out one lazily created instance of each preference-backed config class through static
 * getters, so every caller shares the same object and the SharedPreferences handle it caches.
 */
package com.priberix.bee.config;

public class ConfigManager {
    /**
     * Each field stays null until its getter first runs and is never reset here, so the instance,
     * and the prefs file it opened, lasts for the rest of the process.
     */
    private static GlobalConfig globalConfig;
    private static UserConfig userConfig;
    private static RecordDialogConfig recordDialogConfig;
    private static LoginConfig loginConfig;
    private static StockConfig stockConfig;

    public static final GlobalConfig getGlobalConfig() {
        if (null == globalConfig) {
            globalConfig = new GlobalConfig();
        }
        return globalConfig;
    }

    public static final UserConfig getUserConfig() {
        if (null == userConfig) {
            userConfig = new UserConfig();
        }
        return userConfig;
    }

    public static final RecordDialogConfig getRecordDialogConfig() {
        if (null == recordDialogConfig) {
            recordDialogConfig = new RecordDialogConfig();
        }
        return recordDialogConfig;
    }

    public static final LoginConfig getLoginConfig() {
        if (null == loginConfig) {
            loginConfig = new LoginConfig();
        }
        return loginConfig;
    }

    public static final StockConfig getStockConfig() {
        if (null == stockConfig) {
            stockConfig = new StockConfig();
        }
        return stockConfig;
    }
}
