/*
 * Object pool tied to activity lifetimes: activities register by hash code, and the pool empties
 * and its creation count resets once the last registered one is removed.
 */
package com.tormelin.common.data;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Object pool that is cleared once no registered activity is left.
 */
public class ActivityBoundCache<T> extends ObjectPool<T> {
       
	ArrayList<Integer> activityHashes = new ArrayList<Integer>();
	
	public ActivityBoundCache(Factory<T> factory, int maxSize) {
		super(factory, maxSize);
	}
	
	public ActivityBoundCache(Factory<T> factory, int maxSize, boolean waitForAcquire) {
		super(factory, maxSize, waitForAcquire);
	}
	
	
	public void addActivity(Activity activity) {
		activityHashes.add(activity.hashCode());
	}
	
	public void removeActivity(Activity activity) {
		// Removes only one matching entry, so an activity added twice must be removed twice before
		// the pool is cleared.
		activityHashes.remove(Integer.valueOf(activity.hashCode()));
		if (activityHashes.size() == 0) {
			pool.clear();
			createdCount = 0;
		}
	}
}
