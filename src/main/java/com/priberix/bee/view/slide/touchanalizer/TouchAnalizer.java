/*
 * Feeds every MotionEvent of a gesture into a VelocityTracker that lives from touch down until
 * release or cancel, and records the most fingers seen. On release it measures the velocity in
 * pixels per second. A fast enough stroke is classed by its dominant axis and passed, with its
 * speed and angle, to the listener registered for SLASH. Nothing is recognised without that
 * listener, and events that arrive before a touch down are ignored.
 */
package com.priberix.bee.view.slide.touchanalizer;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * Recognises slash gestures (a fast stroke released while moving) and reports them to the listener
 * registered for SLASH. The pointer argument carries flags plus a direction code in the low four
 * bits: START (0x10) on touch down, with x and y in place of velocity and direction; SLASH_SINGLE
 * (0x20) or SLASH_MULTI (0x40) on release, for a one- or several-finger slash.
 */
public class TouchAnalizer {

    public enum BehaviorType {
        SLASH
    }

    public static final int START = 0x10;
    public static final int SLASH_SINGLE = 0x20;
    public static final int SLASH_MULTI = 0x40;
    public static final int LEFT = 1;
    public static final int UP = 2;
    public static final int RIGHT = 3;
    public static final int DOWN = 4;
    /** Slower releases (px per second) are not slashes. */
    private static final float MIN_VELOCITY = 1000f;

    /**
     * Holds one listener per behaviour type; registering the same type again replaces the earlier
     * listener.
     */
    private final Map<BehaviorType, TouchListener> listeners = new EnumMap<>(BehaviorType.class);
    private VelocityTracker tracker;
    private int pointers;

    public void registerListener(BehaviorType type, TouchListener listener) {
        listeners.put(type, listener);
    }

    /**
     * Returns true when the listener consumed the behaviour this event completes.
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        TouchListener listener = listeners.get(BehaviorType.SLASH);
        if (listener == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A tracker left from a gesture that never reached up or cancel is recycled before a
            // new one is obtained.
            if (tracker != null) {
                tracker.recycle();
            }
            tracker = VelocityTracker.obtain();
            tracker.addMovement(ev);
            pointers = 1;
            return listener.onTouchBehavior(BehaviorType.SLASH, ev.getX(), ev.getY(), START);
        }
        // There is no tracker before the first down and after each up or cancel, so stray events
        // are dropped.
        if (tracker == null) {
            return false;
        }
        tracker.addMovement(ev);
        // The highest pointer count of the whole gesture is kept, so a second finger that lifts
        // before the final up still marks the slash as multi-finger.
        pointers = Math.max(pointers, ev.getPointerCount());
        if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            tracker.recycle();
            tracker = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // A unit of 1000 ms gives the velocity in pixels per second, the same unit as
            // MIN_VELOCITY.
            tracker.computeCurrentVelocity(1000);
            float vx = tracker.getXVelocity();
            float vy = tracker.getYVelocity();
            tracker.recycle();
            tracker = null;
            float speed = (float) Math.hypot(vx, vy);
            if (speed >= MIN_VELOCITY) {
                // Example: vx -1200 and vy 500 give a speed of 1300 and LEFT, because |vx| > |vy|.
                // The angle is atan2(500, -1200) ≈ 157.4°, and with one finger the pointer value
                // is 0x20 | 1 = 0x21. Equal components count as vertical.
                int dir = Math.abs(vx) > Math.abs(vy) ? (vx < 0 ? LEFT : RIGHT) : (vy < 0 ? UP : DOWN);
                float angle = (float) Math.toDegrees(Math.atan2(vy, vx));
                return listener.onTouchBehavior(BehaviorType.SLASH, speed, angle,
                        (pointers > 1 ? SLASH_MULTI : SLASH_SINGLE) | dir);
            }
        }
        // Moves, cancels and releases slower than MIN_VELOCITY report nothing and return false.
        return false;
    }
}
