/*
 * Callback contract for slash gestures: one method that receives a stroke's speed, angle and
 * direction code.
 */
package com.priberix.bee.view.slide.touchanalizer;

/**
 * Receives a slash: its speed (px/s), its angle (degrees, 0 = right, 90 = down) and its direction
 * code (TouchAnalizer.LEFT/UP/RIGHT/DOWN). Returns true when the slash is consumed.
 */
public interface SlashListener {
    boolean onSlash(float velocity, float direction, int pointer);
}
