/*
 * Response holding a single url for opening the study platform.
 */
package com.priberix.bee.model.dmcollege;

/**
 * Entry url of the study platform.
 */
public class YXTResult {
    public String appUrl;
}
