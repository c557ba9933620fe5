/*
 * Serializable group of one business unit's code and its devices, each told apart by
 * BusinessUnitDevice.type.
 */
package com.priberix.bee.model;

import java.io.Serializable;
import java.util.List;

/**
 * One gate counter with its devices (controller, camera, gates).
 */
public class BusinessUnit implements Serializable {
    public String businessUnitCode;
    public List<BusinessUnitDevice> deviceList;
}
