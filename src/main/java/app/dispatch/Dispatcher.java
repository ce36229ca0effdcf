package app.dispatch;

import android.util.SparseArray;

import app.core.action.ActionHandler;

/**
 * Hands pay actions to the handler registered for their group; the app registers its handler at
 * start. An action of a group without a handler is not handled (-1001).
 */
public enum Dispatcher {
	INSTANCE;

	private final SparseArray<ActionHandler> handlers = new SparseArray<>();

	public synchronized void register(int group, ActionHandler handler) {
		handlers.put(group, handler);
	}

	public int dispatch(int group, int actionId, ActionData data) {
		ActionHandler handler;
		synchronized (this) {
			handler = handlers.get(group);
		}
		if (handler == null) {
			return -1001;
		}
		return handler.handleAction(actionId, data);
	}
}
