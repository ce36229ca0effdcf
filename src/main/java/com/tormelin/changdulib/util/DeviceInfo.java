/*
 * Single shared instance that answers device questions from the resource configuration of
 * AnalyticsConfig's context.
 */
package com.tormelin.changdulib.util;

import android.content.res.Configuration;

import com.tormelin.changdulib.config.AnalyticsConfig;

/**
 * 设备信息。
 */
public class DeviceInfo {

	private static final DeviceInfo instance = new DeviceInfo();

	public static DeviceInfo getInstance() {
		return instance;
	}

	/** 最短边不小于 600dp 视为平板。 */
	public boolean isTablet() {
		Configuration config = AnalyticsConfig.getContext().getResources().getConfiguration();
		// smallestScreenWidthDp ignores orientation, so the answer does not change when the screen
		// rotates.
		return config.smallestScreenWidthDp >= 600;
	}
}
