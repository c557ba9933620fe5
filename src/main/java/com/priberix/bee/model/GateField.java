/*
 * Serializable result of parsing a gate device's extField JSON.
 */
package com.priberix.bee.model;

import java.io.Serializable;

/**
 * Gate extField: "entry" or "exit".
 */
public class GateField implements Serializable {
    public String flag;
}
