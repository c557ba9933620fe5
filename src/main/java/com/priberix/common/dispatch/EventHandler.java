/*
 * Keeps a global static set of handlers. dispatch passes the event to every registered handler
 * whose matches accepts it and reports whether any did. Handlers run in HashSet order, which is
 * unspecified.
 */
package com.priberix.common.dispatch;

import java.util.HashSet;
import java.util.Set;

public abstract class EventHandler<T> {

	private static Set<EventHandler> handlers = new HashSet<>();

	public static boolean dispatch(Object event) {
		boolean isHandled = false;

		for(EventHandler eventHandler : handlers) {
			if(eventHandler.matches(event)) {
				eventHandler.handle(event);
				isHandled = true;
			}
		}

		return isHandled;
	}

	public static void register(EventHandler handler) {
		handlers.add(handler);
	}

	public abstract boolean matches(T event);

	public abstract void handle(T event);
}
