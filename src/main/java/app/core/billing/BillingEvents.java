/*
 * Keeps a static list of BillingListener screens, each added only once. dispatchBuySuccess copies
 * the list under the class lock and then calls each listener outside the lock, so a listener can
 * unregister itself during the call without the loop failing.
 */
package app.core.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the open membership screens that a purchase went through.
 */
public class BillingEvents {
	private static final List<BillingListener> listeners = new ArrayList<>();

	public static synchronized void register(BillingListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void unregister(BillingListener listener) {
		listeners.remove(listener);
	}

	public static void dispatchBuySuccess() {
		List<BillingListener> current;
		synchronized (BillingEvents.class) {
			current = new ArrayList<>(listeners);
		}
		for (BillingListener listener : current) {
			listener.onBuySuccess();
		}
	}
}
