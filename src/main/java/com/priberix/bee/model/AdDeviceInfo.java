/*
 * Holds one advertising device of the store as the server sends it; deviceId and externalCode are
 * only read through getters, while check is a flag set on the client.
 */
package com.priberix.bee.model;

/**
 * A store device the user can bind; check marks the bound one.
 */
public class AdDeviceInfo extends BaseDto {
    public Long deviceId;
    public String externalCode;
    private boolean check;

    public Long getDeviceId() {
        return deviceId;
    }

    public String getExternalCode() {
        return externalCode;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
