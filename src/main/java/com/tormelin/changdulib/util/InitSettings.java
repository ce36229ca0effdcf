/*
 * Stores a version string and network flags in the "pandareader_init" SharedPreferences file, and
 * caches the version in the static field initial. getInitialValue loads that cache lazily through
 * AnalyticsConfig.getContext(). getVersionState reads only the cached field, so it reports
 * STATE_ONLINE until the field is loaded. setInitialValue writes the preference without updating
 * the cache. setInitialValue and setNetworkEnableAsync use apply; the other setters use commit and
 * block until the write is done.
 */
package com.tormelin.changdulib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormelin.changdulib.config.AnalyticsConfig;

public class InitSettings {

	public final static boolean ENABLED = true;
	private static final String INITIAL_KEY = "pandareader_initial";
	private static final String NETWORK_ENABLE_KEY = "network_enable";
	private static final String SHOW_NETWORK_STATUS_KEY = "show_network_status";
	private static final String ENABLE_NETWORK_LISTENING_KEY = "enable_network_listening";
	public static final int STATE_NONE = 0;
	public static final int STATE_ONLINE = 1;
	public static final int STATE_OFFLINE = 2;

	public static final int MODE_NONE = 0;
	public static final int MODE_WIFI = 1;
	public static final int MODE_MOBILE = 2;

	public static final int VERSION_THRESHOLD = 5;

	/**
	 * Cached version string. Null means it has not been loaded; if the stored value is also null,
	 * each getInitialValue call reads the preferences again.
	 */
	public static String initial;

	/**
	 * Null or empty gives STATE_ONLINE. Otherwise the leading digits are read after an optional
	 * leading "v" or "V": below 5 gives STATE_OFFLINE, else STATE_NONE. E.g. "v4.2" → 4 → OFFLINE,
	 * "5.1" → NONE, "10.0" → 10 → NONE.
	 */
	public static int getVersionState() {
		if (TextUtils.isEmpty(initial)) {
			return STATE_ONLINE;
		} else {
			String v = initial;
			int pos = v.substring(0, 1).equalsIgnoreCase("v") ? 1 : 0;
			int end = pos;
			while (end < v.length() && Character.isDigit(v.charAt(end))) {
				end++;
			}
			// Only the digits directly after the optional prefix are parsed; e.g. "12.3" gives 12.
			int firstVersion = Integer.parseInt(v.substring(pos, end));
			if (firstVersion < 5) {
				return STATE_OFFLINE;
			}
		}
		return STATE_NONE;
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so this edits the same file that getInitPrefs reads.
	 */
	private static SharedPreferences.Editor getInitPrefsEditor(Context context) {
		return context.getSharedPreferences("pandareader_init", 0).edit();
	}

	/**
	 * 返回当前版本号
	 */
	public static String getInitialValue() {
		if (null == initial) {
			initial = getInitPrefs(AnalyticsConfig.getContext()).getString(
					INITIAL_KEY, null);
		}

		return initial;
	}

	/**
	 * Returns MODE_NONE when no value was stored.
	 */
	public static int getNetworkEnable(Context context) {
		return getInitPrefs(context).getInt(NETWORK_ENABLE_KEY,
				MODE_NONE);
	}

	private static SharedPreferences getInitPrefs(Context context) {
		return context.getSharedPreferences("pandareader_init",
				Context.MODE_PRIVATE);
	}

	/**
	 * Null or empty gives false. Otherwise the value is compared with getInitialValue, which may
	 * load the cache first.
	 */
	public static boolean isInitialValue(String v) {
		if (!StringUtil.isEmpty(v)) {
			return v.equals(getInitialValue());
		} else {
			return false;
		}
	}

	/**
	 * commit writes before returning, so a read right after this call sees the new value.
	 */
	public static void setNetworkListening(Context context, boolean isListening) {
		SharedPreferences.Editor editor = getInitPrefsEditor(context);
		editor.putBoolean(ENABLE_NETWORK_LISTENING_KEY, isListening);
		editor.commit();
	}

	/**
	 * 设置当前版本号
	 */
	public static void setInitialValue(Context context, String value) {
		SharedPreferences.Editor editor = getInitPrefsEditor(context);
		editor.putString(INITIAL_KEY, value);
		editor.apply();
	}

	public static void setNetworkEnableAsync(Context context, int mode) {
		SharedPreferences.Editor editor = getInitPrefsEditor(context);
		editor.putInt(NETWORK_ENABLE_KEY, mode);
		editor.apply();
	}

	public static void setNetworkEnableSync(Context context, int mode) {
		SharedPreferences.Editor editor = getInitPrefsEditor(context);
		editor.putInt(NETWORK_ENABLE_KEY, mode);
		editor.commit();
	}

    public static void setShowNetworkStatus(Context context, boolean isShowing) {
    	SharedPreferences.Editor editor = getInitPrefsEditor(context);
    	editor.putBoolean(SHOW_NETWORK_STATUS_KEY, isShowing);
    	editor.commit();
    }

}
