/*
 * Serializable device entry of a business unit; extField has to be parsed as JSON into the field
 * class that matches type before its values can be read.
 */
package com.priberix.bee.model;

import java.io.Serializable;

/**
 * type 8 = gate (extField GateField), 9 = camera (externalCode = serial, extField CameraField),
 * 10 = controller (extField TcenterField). extField is a JSON string.
 */
public class BusinessUnitDevice implements Serializable {
    public int type;
    public long id;
    public String externalCode;
    public String extField;
}
