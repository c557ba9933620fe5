/*
 * Serializable root of the gate device response; each entry is one business unit.
 */
package com.priberix.bee.model;

import java.io.Serializable;
import java.util.List;

/**
 * The store's gate devices, grouped by business unit (one counter/passage each).
 */
public class GateDeviceData implements Serializable {
    public List<BusinessUnit> deviceData;
}
