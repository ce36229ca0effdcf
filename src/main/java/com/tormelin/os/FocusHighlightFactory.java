/*
 * LayoutInflater factory that builds each view through LayoutInflater.createView and then turns
 * off its default focus highlight. Names without a dot are tried under android.view (only for
 * "View"), then android.widget, then android.webkit, stopping at the first prefix that yields a
 * view; dotted names are created as given. A null result leaves creation to the inflater itself.
 */
package com.tormelin.os;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates views with the default focus highlight turned off.
 */
public class FocusHighlightFactory implements LayoutInflater.Factory {

	private static final String NAMESPACE_RES_AUTO = "http://schemas.android.com/apk/res-auto";

	private static final String ATTR_ENABLE = "enable";

	private boolean isTintAttribute(String attributeName) {
		if ("background".equalsIgnoreCase(attributeName))
			return true;
		if ("textColor".equalsIgnoreCase(attributeName))
			return true;
		return false;
	}

	public final View createViewFromTag(String name, Context context, AttributeSet attrs) {
		View view = null;
		int pFindDot = name.indexOf('.');

		// Example: "TextView" skips android.view, since only "View" is tried there, and is then
		// built as android.widget.TextView.
		if (-1 == pFindDot) {
			if ("View".equalsIgnoreCase(name)) {
				view = createView3(name, context, attrs, "android.view.");
			}
			if (view == null) {
				view = createView3(name, context, attrs, "android.widget.");
			}
			if (view == null) {
				view = createView3(name, context, attrs, "android.webkit.");
			}
		} else {
			view = createView3(name, context, attrs, null);
		}
		return view;
	}

	View createView3(String name, Context context, AttributeSet attrs, String prefix) {
		View view = null;

		try {
			view = LayoutInflater.from(context).createView(name, prefix, attrs);

			// This call throws NoSuchMethodError below API 26; the empty catch still returns the
			// view built above, with its highlight left on.
			view.setDefaultFocusHighlightEnabled(false);
		}catch (Throwable e){

		}

		return view;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view = createViewFromTag(name, context, attrs);

		return view;
	}
}
