/*
 * Keeps a static list of EventListener screens and passes refresh, update and close calls on to
 * each of them. Registering and removing take the class lock, and a listener already in the list
 * is not added twice. Each broadcast copies the list under that lock and then calls the listeners
 * outside it, so a listener may unregister itself while it is being called.
 */
package app.billing.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands recharge events to the pay screens that are open.
 */
public class EventBus {
	private static final List<EventListener> listeners = new ArrayList<>();

	public static synchronized void register(EventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void unregister(EventListener listener) {
		listeners.remove(listener);
	}

	private static synchronized List<EventListener> snapshot() {
		return new ArrayList<>(listeners);
	}

	public static void refresh() {
		for (EventListener listener : snapshot()) {
			listener.onRefresh();
		}
	}

	public static void update() {
		for (EventListener listener : snapshot()) {
			listener.onUpdate();
		}
	}

	public static void close() {
		for (EventListener listener : snapshot()) {
			listener.onClose();
		}
	}
}
