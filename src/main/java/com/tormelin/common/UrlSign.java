/*
 * Signs a URL by calling a native method from the urlsign library, which is loaded once when the
 * class initializes.
 */
package com.tormelin.common;

import android.content.Context;

public class UrlSign {
	static {
		System.loadLibrary("urlsign");
	}

	/**
	 * Runs one native call at a time; any Throwable is printed and the result becomes null.
	 */
	public synchronized static String sign(String url, Context context) {
		try {
			return getNativeData(url, context);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

	}

	public static native String getNativeData(String url, Context context);
}
