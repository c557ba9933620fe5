/*
 * Callback contract through which TouchAnalizer hands a listener each recognised behaviour and its
 * packed values.
 */
package com.priberix.bee.view.slide.touchanalizer;

/**
 * Receives the behaviours a TouchAnalizer recognises. Returns true when the event is consumed.
 */
public interface TouchListener {
    boolean onTouchBehavior(TouchAnalizer.BehaviorType behaviorType, float velocity, float direction, int pointer);
}
