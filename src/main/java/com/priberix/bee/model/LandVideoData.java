/*
 * Flattened, serializable data for one business unit; address and port stay strings, as in
 * TcenterField, and the gates are kept apart as entry and exit.
 */
package com.priberix.bee.model;

import java.io.Serializable;

/**
 * What the landscape gate screen needs of one business unit: controller id and address, camera
 * serial (url) and channel (no), and its gates.
 */
public class LandVideoData implements Serializable {
    public String id;
    public String url;
    public int no;
    public String businessUnitCode;
    public String tcenterIp;
    public String centerPort;
    public GateField entryGateField;
    public GateField exitGateField;
}
