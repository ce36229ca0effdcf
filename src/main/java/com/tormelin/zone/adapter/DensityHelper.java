/*
 * Sorts the screen's display density into four levels, 0 to 3, and caches both a string form and
 * an int form in static fields. The getters compute the value on first use from the given Context,
 * with "-1" and -1 meaning not yet computed. Calling initDensity directly recomputes both.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.text.TextUtils;

public class DensityHelper {
	public static final boolean enabled = true;

	public static final int DEFAULT_SIZE = 10;
	public static final String PREFERENCE_NAME = "settings_preference";
	public static final String IMEI_KEY = "imei";

	public static final String VALUE_ONE = "1";
	public static final String CUID_KEY = "cuid_cut_cua_uid";

	private static String densityName = "-1";
	private static int densityLevel = -1;

	public static String getDensityName(Context context) {
		if (TextUtils.equals(densityName, "-1")) {
			initDensity(context);
		}

		return densityName;
	}

	public static int getDensityLevel(Context context) {
		if (densityLevel == -1) {
			initDensity(context);
		}

		return densityLevel;
	}

	public static void initDensity(Context context) {
		float densityDpi = context.getResources().getDisplayMetrics().density;
		double dd = densityDpi;
		// Each upper bound is inclusive: a density of 0.75 gives level 0, 1.0 gives 1, 1.5 gives
		// 2, and 2.0 gives 3.
		if (dd <= 0.75) {
			densityName = "0";
			densityLevel = 0;
		} else if (densityDpi <= 1.0) {
			densityName = "1";
			densityLevel = 1;
		} else if (dd <= 1.5) {
			densityName = "2";
			densityLevel = 2;
		} else {
			densityName = "3";
			densityLevel = 3;
		}
	}
}
