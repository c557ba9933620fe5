/*
 * Store entry for a chooser list; storeName comes from the server, while sortLetters is only
 * written through setSortLetters on the client side.
 */
package com.priberix.bee.model;

/**
 * A store in the shop chooser; sortLetters is the index letter set on the device.
 */
public class Store extends BaseDto {
    public String storeName;
    private String sortLetters;

    public String getStoreName() {
        return storeName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
