/*
 * Keeps stock-taking settings in the bee_stock_config file, with every key prefixed with the
 * current user id through buildKey. The store, the store list and the bound device are saved as
 * the JSON from their toJson methods. The store and device are parsed back with fastjson into
 * Store and AdDeviceInfo.
 */
package com.priberix.bee.config;

import com.alibaba.fastjson.JSON;
import com.priberix.bee.model.AdDeviceInfo;
import com.priberix.bee.model.Store;
import com.priberix.bee.model.Stores;
import com.priberix.bee.session.UserSession;

/**
 * 盘点设置
 */
public class StockConfig extends PreferenceStore {

    public static final String TAG = StockConfig.class.getSimpleName();

    public StockConfig() {
        super();
        prefsName = "bee_stock_config";
    }

    /**
     * 设置是否需要显示提示对话框
     */
    public void setShowTipDialog(boolean needToShow) {
        putBoolean(buildKey("KEY_BEE_SHOW_TIP_DIALOG"), needToShow);
    }

    /**
     * 保存选择的门店信息
     *
     * @param store 门店信息
     */
    public void setSelectedStore(Store store) {
        putString(buildKey("KEY_BEE_SELECT_STORE"), store.toJson());
    }

    /**
     * 获取先中的门店信息
     */
    public Store getSelectedStore() {
        // Reads the same user-prefixed key that setSelectedStore wrote; if the user id has changed
        // or nothing was saved, getString yields null.
        String jsonString = getString(buildKey("KEY_BEE_SELECT_STORE"));
        return JSON.parseObject(jsonString, Store.class);
    }

    /**
     * 设置绑定的设备信息
     */
    public void setBindDeviceInfo(AdDeviceInfo device) {
        // 判空
        if (device == null) return;
        // 保存数据
        putString(buildKey("KEY_BEE_BIND_DEVICE_ID"), device.toJson());
    }

    /**
     * 获取绑定的设备信息
     */
    public AdDeviceInfo getBindDeviceInfo() {
        // Returns the device saved by setBindDeviceInfo for this user; passing a null device
        // writes nothing, so the earlier value stays.
        return JSON.parseObject(getString(buildKey("KEY_BEE_BIND_DEVICE_ID")), AdDeviceInfo.class);
    }


    /**
     * 设置门店列表
     *
     * @param stores 门店列表
     */
    public void setStores(Stores stores) {
        // 判空
        if (stores == null) return;
        // 保存数据
        putString(buildKey("KEY_BEE_STORES"), stores.toJson());
    }

    /**
     * 记录门店已切换
     */
    public void setStoreSwitched(boolean switched) {
        putBoolean(buildKey("KEY_BEE_STORE_SWITCHED"), switched);
    }

    /**
     * 合成Key。userId拼接key
     *
     * @param key 原key
     * @return 拼装后的key
     */
    public String buildKey(String key) {
        // No separator is added: user id 42 and KEY_BEE_STORES give 42KEY_BEE_STORES.
        return UserSession.getUserId() + key;
    }

}
