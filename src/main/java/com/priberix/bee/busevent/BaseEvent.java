/*
 * Carries an event type number that screens react to on the event bus.
 */
package com.priberix.bee.busevent;

/**
 * EventBus event; eventType 2 = store switched, 3 = reload loss counts, 5 = refresh ad devices.
 */
public class BaseEvent {
    public int eventType;

    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }
}
