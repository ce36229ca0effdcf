/*
 * Holds one process-wide ActivityHandler in a static field; setListener replaces it, and
 * getListener returns it, or null if none was set.
 */
package com.tormelin.ui.util;

import android.app.Activity;

public class ActivityHandlerHolder {

	private static ActivityHandler listener;

	public static ActivityHandler getListener() {
		return listener;
	}

	public static void setListener(ActivityHandler listener) {
		ActivityHandlerHolder.listener = listener;
	}

	public interface ActivityHandler {
		void handle(Activity activity, String route);
	}
}
