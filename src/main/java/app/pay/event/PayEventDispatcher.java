/*
 * Keeps a static list of PayEventListener screens, each added only once. dispatchPayFinished
 * copies the list under the class lock and calls onPayFinished on each listener outside the lock,
 * so a listener may unregister itself while it is being called.
 */
package app.pay.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the open screens that a payment went through.
 */
public class PayEventDispatcher {
	private static final List<PayEventListener> listeners = new ArrayList<>();

	public static synchronized void register(PayEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void unregister(PayEventListener listener) {
		listeners.remove(listener);
	}

	public static void dispatchPayFinished() {
		List<PayEventListener> current;
		synchronized (PayEventDispatcher.class) {
			current = new ArrayList<>(listeners);
		}
		for (PayEventListener listener : current) {
			listener.onPayFinished();
		}
	}
}
