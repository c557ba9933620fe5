/*
 * Parsed from a camera device's extField JSON; holds only the channel number.
 */
package com.priberix.bee.model;

/**
 * Camera extField: the channel number on the camera device.
 */
public class CameraField {
    public int no;
}
