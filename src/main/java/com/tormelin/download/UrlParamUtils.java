/*
 * Splits a URL's query string into a ContentValues of name/value strings and offers a
 * case-insensitive lookup over the result. checkBookId uses the parser to log a warning when the
 * bookid parameter is blank.
 */
package com.tormelin.download;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;

import java.util.Map;
import java.util.Set;

public class UrlParamUtils {
	
	private UrlParamUtils() {
		
	}
	
	public static final void checkBookId(String url) {
		ContentValues data = parseUrl(url);
		if (data != null && data.containsKey("bookid")) {
			String bookid = data.getAsString("bookid");
			// The literal string "null" counts as missing as well.
			if (TextUtils.isEmpty(bookid) || "null".equals(bookid)) {
				Logger.d("WARN: BookID is null.");
			}
		}
	}

	public static final ContentValues parseUrl(String url) {
		ContentValues data = null;
		if (!TextUtils.isEmpty(url)) {
			// Only the text between the first and second '?' is parsed, so "a?x=1?y=2" yields x=1
			// and drops y.
			String[] values = url.split("\\?");
			if (values != null && values.length > 0) {
				String query;
				url = values[0];
				if (values.length >= 2 && !TextUtils.isEmpty(values[1])) {
					String[] params = values[1].split("\\&");
					if (params != null && params.length > 0) {
						for (int j = 0, size = params.length; j < size; j++) {
							if (!TextUtils.isEmpty(params[j]) && params[j].indexOf("=") != -1) {
								query = params[j];
								// split drops trailing empty strings, so "k=" stores "" and
								// "k=a=b" stores "a". A pair like "=v" is skipped because its key
								// is empty, and values are stored as written, without decoding.
								String[] pair = query.split("=");
								if (pair != null && pair.length > 0 && !TextUtils.isEmpty(pair[0])) {
									// Stays null, not empty, when no usable pair is found.
									if (data == null) {
										data = new ContentValues();
									}
									// The first occurrence wins, so "a=1&a=2" keeps a=1.
									if (!data.containsKey(pair[0])) {
										data.put(pair[0], pair.length >= 2 ? pair[1] : "");
									}
								}
							}
						}
					}
				}
			}
		}
		return data;
	}

	/**
	 * Returns the first entry, in valueSet iteration order, whose key matches after both sides are
	 * lowercased. It returns null for an empty key, an empty map or no match.
	 */
	public static final String getValueIgnoreCase(String key, ContentValues contentValues) {
		if (!TextUtils.isEmpty(key) && contentValues != null && contentValues.size() > 0) {
			Set<Map.Entry<String, Object>> valueSet = contentValues.valueSet();
			if (valueSet != null) {
				for (Object obj : valueSet) {
					Map.Entry<String, Object> entry = (Map.Entry<String, Object>) obj;
					if (entry != null && !TextUtils.isEmpty(entry.getKey())
							&& entry.getKey().toLowerCase().equals(key.toLowerCase())) {
						return entry.getValue().toString();
					}
				}
			}
		}
		return null;
	}
}
