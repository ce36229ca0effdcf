/*
 * Keeps one shared, static, ordered list that records open activities as "Activity:<class>:<hash>"
 * keys, with plain path strings added after them. push appends an activity key and add appends any
 * string. remove cuts out an activity's entry together with the paths that follow it, up to the
 * next activity key. serialize flattens the list into a comma-separated string of class names and
 * paths.
 */
package com.tormelin.analytics;

import android.app.Activity;

import com.tormelin.changdulib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
	public static List<String> stack = new ArrayList<>();
	public static final List<String> scratch = new ArrayList<>();
	public static final String ACTIVITY_PREFIX = "Activity:";
	private static final String SEPARATOR = ":";
	
	public static void clear() {
		stack.clear();
	}
	
	/**
	 * Activity keys contribute only their class name, the second ':' piece, so
	 * ["Activity:com.a.Main:77", "home"] gives "com.a.Main,home"; an empty list gives "".
	 */
	public static String serialize() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0, size = stack.size(); i < size; ++i) {
			if (stack.get(i).startsWith(ACTIVITY_PREFIX)) {
				String[] splits = stack.get(i).split(SEPARATOR);
				builder.append(splits[1]);
			}
			else {
				builder.append(stack.get(i));
			}
			builder.append(",");
		}
		if (builder.length() > 0) {
			builder.setLength(builder.length() - 1);
		}
		return builder.toString();
	}
	
	/**
	 * The hash code keeps two live instances of the same activity class apart.
	 */
	public static String keyOf(Activity activity) {
		return ACTIVITY_PREFIX + activity.getComponentName().getClassName() + SEPARATOR
				+ activity.hashCode();
	}
	
	public static void push(Activity activity) {
		final String key = keyOf(activity);
		add(key);
	}
	
	/**
	 * Searches from the end for the last matching key, then removes it and every following entry
	 * before the next activity key, or up to the end; e.g. [A1, p1, A2, p2] minus A1 leaves [A2,
	 * p2]. An unknown activity leaves the list unchanged.
	 */
	public static void remove(Activity activity) {
		final String key = keyOf(activity);
		int size = stack.size();

		// find key in stack
		int start = -1;
		for (int i = size - 1; i >= 0; --i) {
			String k = stack.get(i);
			if (k.equals(key)) {
				start = i;
				break;
			}
		}

		if (start > -1) {
			// look for next "Activity:"
			int end = -1;
			if (start < size - 1) {
				for (int i = start + 1; i < size; ++i) {
					String k = stack.get(i);
					if (k.startsWith(ACTIVITY_PREFIX)) {
						end = i;
						break;
					}
				}
			}

			List<String> removeList;
			if (end > -1 && end > start) {
				removeList = stack.subList(start, end);
			} else { // remove to end
				removeList = stack.subList(start, size);
			}
			
			if(removeList.size() > 0){
				scratch.clear();
				scratch.addAll(removeList);
				// The subList is a view of stack, so it is copied first. Clearing the view drops
				// only that range from stack.
				removeList.clear();
				scratch.clear();
			}
		}
		
		Logger.d(
				"stringStack:" + stack 
				+ ",activity:" + activity 
				);
	}
	
	public static void add(String path) {
		stack.add(path);
	}
}
