/*
 * One store from the user's store list, with its ids and name; only the id and the name have
 * getters.
 */
package com.priberix.bee.model;

/**
 * A store the user belongs to.
 */
public class StoreInfo extends BaseDto {
    public long erpStoreId;
    public String erpStoreName;
    public long venderId;

    public long getErpStoreId() {
        return erpStoreId;
    }

    public String getErpStoreName() {
        return erpStoreName;
    }
}
