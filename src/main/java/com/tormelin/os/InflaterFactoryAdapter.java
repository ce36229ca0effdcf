/*
 * LayoutInflater factory that creates views by tag name and passes each one through
 * ViewUtils.setupView before returning it. When every prefix fails it returns null, which leaves
 * creation to the inflater itself.
 */
package com.tormelin.os;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tormelin.changdulib.util.Logger;

/**
 * Creates views by tag name; unqualified names are tried with the android.view, android.widget
 * and android.webkit prefixes.
 */
public class InflaterFactoryAdapter implements LayoutInflater.Factory {

	public static final String TAG = "LayoutInflaterFactoryAdapter";

	private final View createViewFromTag(String name, Context context, AttributeSet attrs) {
		View view = null;
		int pFindDot = name.indexOf('.');
		// A name containing a dot is taken as fully qualified and created with no prefix; only the
		// bare name "View" is tried under android.view first.
		if (-1 == pFindDot) {
			if ("View".equalsIgnoreCase(name)) {
				view = createView2(name, context, attrs, "android.view.");
			}
			if (view == null) {
				view = createView2(name, context, attrs, "android.widget.");
			}
			if (view == null) {
				view = createView2(name, context, attrs, "android.webkit.");
			}
		} else {
			view = createView2(name, context, attrs, null);
		}
		return view;
	}

	private View createView2(String name, Context context, AttributeSet attrs, String prefix) {
		View view = null;

		try {
			view = LayoutInflater.from(context).createView(name, prefix, attrs);
			LayoutInflater.from(context).createView(name, prefix, attrs);
			ViewUtils.setupView(view);
		} catch (Throwable e) {
			// Any failure, including one from setupView, is logged and swallowed; if createView
			// succeeded but setupView threw, the view is still returned without its setup.
			Logger.d(e);
		}

		return view;
	}

    @Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
        return createViewFromTag(name, context, attrs);
    }

}
