/*
 * Parsed from a controller device's extField JSON; the port is kept as text.
 */
package com.priberix.bee.model;

/**
 * Controller extField: the address the gate commands are routed to.
 */
public class TcenterField {
    public String ip;
    public String port;
}
