/*
 * Holds shared constant strings and a debug flag: a search key, a thread name prefix and three
 * action names. It also exposes the density constants inherited from DensityHelper, and its
 * private constructor prevents instances.
 */
package com.tormelin.zone.adapter;

public final class AdapterConstants extends DensityHelper {
	public static final boolean DEBUG_MODE = false;
	public static final String SEARCH_KEY = "searchkey";
	public static final String THREAD_PREFIX = "app_thread_";

    public static final String ACTION_SCREEN_OFF = "action.SCREEN_OFF";

    public static final String ACTION_SCREEN_ON = "action.SCREEN_ON";

    public static final String ACTION_HOME_READY = "action.HOMEREADY";

    private static final String TAG = "e";

	private AdapterConstants() {
		
	}
}
