/*
 * Holds the NetworkType enum, whose three values label no connection, Wi-Fi and mobile.
 */
package com.priberix.bee.utils;

/**
 * 常量
 */
public class Constants {
    public static enum NetworkType {
        NONE, WIFI, MOBILE
    }
}
