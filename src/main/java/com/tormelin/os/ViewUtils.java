/*
 * Turns off the default focus highlight on views and sets view backgrounds. setup and applyFix
 * each put a factory on the activity's inflater so that views it inflates go through setupView,
 * while prepareView walks a view tree that was built some other way.
 */
package com.tormelin.os;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视图的统一处理：关掉系统默认的焦点高亮（Android 8 起），设背景。
 */
public class ViewUtils {

	/** 给 Activity 装上 InflaterFactoryAdapter，之后它填充的每个视图都经过 setupView。 */
	public static void setup(Activity activity) {
		installFactory(activity, new InflaterFactoryAdapter());
	}

	/** ActivityGroup 同样要去掉焦点高亮，用 FocusHighlightFactory。 */
	public static void applyFix(Activity activity) {
		installFactory(activity, new FocusHighlightFactory());
	}

	/**
	 * An inflater keeps only one factory, so one is set only when none is there yet; a second
	 * call, or a factory set earlier by other code, leaves the existing one in place. It must run
	 * before the activity inflates its layout to cover that layout.
	 */
	private static void installFactory(Activity activity, LayoutInflater.Factory factory) {
		LayoutInflater inflater = activity.getLayoutInflater();
		if (inflater.getFactory() == null) {
			inflater.setFactory(factory);
		}
	}

	public static void setupView(View view) {
		// setDefaultFocusHighlightEnabled exists only from API 26 (Android O), so older versions
		// and null views are skipped.
		if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			view.setDefaultFocusHighlightEnabled(false);
		}
	}

	/** 对不是经 factory 填充出来的视图树逐个 setupView。 */
	public static void prepareView(View view) {
		setupView(view);
		// The recursion visits every descendant depth first; for a group with three children that
		// each hold one child, setupView runs on seven views.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				prepareView(group.getChildAt(i));
			}
		}
	}

	/**
	 * Unlike setBackgroundSafe, a null view here throws, and a null drawable clears the
	 * background.
	 */
	public static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/** 视图或图片为空时不动。 */
	public static void setBackgroundSafe(View view, Drawable drawable) {
		if (view != null && drawable != null) {
			view.setBackground(drawable);
		}
	}

	public static void setBackgroundDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static void setViewBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
}
