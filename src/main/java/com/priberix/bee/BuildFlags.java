/*
 * Holds a build-wide debug switch parsed from a string literal, here true.
 */
package com.priberix.bee;

public final class BuildFlags {

    public static final boolean DEBUG = Boolean.parseBoolean("true");

}
