/*
 * Finds the Activity behind a Context or View by unwrapping ContextWrapper layers, and can climb
 * further to the outermost parent Activity; each other lookup method delegates to the two
 * getActivity overloads.
 */
package com.tormelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * 由 Context / View 找到所在的 Activity。
 */
public class ActivityUtils {

	/** 沿 ContextWrapper 链向里找 Activity，找不到返回 null。 */
	public static Activity getActivity(Context context) {
		while (context != null) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			// A context that is neither an Activity nor a wrapper has no base to unwrap, so the
			// search ends here.
			if (!(context instanceof ContextWrapper)) {
				return null;
			}
			// A null base ends the loop, which then returns null.
			Context base = ((ContextWrapper) context).getBaseContext();
			// A wrapper whose base is itself would otherwise loop forever.
			if (base == context) {
				return null;
			}
			context = base;
		}
		return null;
	}

	/**
	 * A null view, or a view whose context chain holds no Activity, yields null.
	 */
	public static Activity getActivity(View view) {
		return view == null ? null : getActivity(view.getContext());
	}

	/**
	 * The methods from here on are aliases of the two getActivity overloads and add no behaviour.
	 */
	public static Activity findActivity(Context context) {
		return getActivity(context);
	}

	public static Activity findActivity(View view) {
		return getActivity(view);
	}

	public static Activity fromView(View view) {
		return getActivity(view);
	}

	public static Activity fromContext(Context context) {
		return getActivity(context);
	}

	public static Activity getActivityFromContext(Context context) {
		return getActivity(context);
	}

	public static Activity getActivityFromView(View view) {
		return getActivity(view);
	}

	/** 所在 Activity 若是 ActivityGroup 的子页，返回最外层的父 Activity。 */
	public static Activity findRootActivity(Context context) {
		Activity activity = getActivity(context);
		// The loop follows getParent until an activity has none, returning that top activity or
		// null when no activity was found.
		while (activity != null && activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}
}
