/*
 * Declares the analytics operations callers use: initialization, optionally with an application
 * and user properties; login, launch, page-view and position reports carrying event lists; session
 * duration and channel setting; and app-client business events with category, action, label,
 * value, key and parameter map.
 */
package com.tormelin.analytics;

import android.app.Application;

import com.tormelin.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface AnalyticsService extends Marker {
	void initialize();
	void ensureProperties();
	void setUserProperties(Map<String, String> props);
	void initializeWithProperties(Application application, Map<String, String> props);
	void reportLogin(String flag);
	void reportLaunch();
	void reportPageView(String flag, ArrayList<String> events);
	void reportPosition(long flag, ArrayList<String> events);
	void setSessionDuration(long flag);
	void setChannel2(String positionJson);

	void reportAppClientBiz(
			String eventCategory,
			String eventAction,
			String eventLabel,
			String eventValue,
			String key,
			HashMap<String, Object> paramMap
	);
}
