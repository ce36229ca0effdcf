/*
 * Four static hooks that take an analytics service plus session, page-event, duration or user-ID
 * data; their bodies do nothing, so calls leave the service and arguments untouched.
 */
package com.tormelin.analytics;

import java.util.ArrayList;

// currently empty
public final class EmptyAnalyticsHelper {
	public static void reportSession(AnalyticsService analytics, long timeMilli, ArrayList<String> events) {
	
	}
	
	public static void reportEvents(AnalyticsService analytics, String rawPage, ArrayList<String> events) {
	
	}
	
	public static void setDuration(AnalyticsService analytics, long duration) {
	
	}
	
	public static void setUserId(AnalyticsService analytics, String userId) {
	
	}
}
