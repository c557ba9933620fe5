/*
 * Wraps the store's advertising device list in one holder; the list stays null until setDeviceList
 * is called.
 */
package com.priberix.bee.model;

import java.util.List;

/**
 * The store's advertising devices.
 */
public class AdDevices {
    private List<AdDeviceInfo> deviceList;

    public List<AdDeviceInfo> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<AdDeviceInfo> deviceList) {
        this.deviceList = deviceList;
    }
}
