/*
 * Holds resource-type and code constants and reads a resource type out of a query-style tag.
 * parseResType splits the tag on "&" and uses the first parameter whose name, ignoring case, is
 * "restype". A non-numeric value falls back to searching the whole tag for the 5 or 8 forms and
 * otherwise yields TYPE_BOOK_5. isKnownCode is a linear membership test over KNOWN_CODES.
 */
package com.tormelin.zone;

import com.tormelin.changdulib.util.Logger;

/**
 * 资源类型
 */
public class ResourceType {
	public final static int TYPE_NONE = 0;

	public final static int TYPE_ONE = 1;

	public final static int TYPE_TWO = 2;

	public final static int TYPE_INVALID = -1;

	public final static int TYPE_ELEVEN = 11;

	public static final int TYPE_EIGHT = 8;

	public static final int TYPE_BOOK_5 = 5;

	/** Audiobooks on the shelf: free, and bought through the paid (ximalaya) source. */
	public static final int TYPE_VOICE = 10;
	public static final int TYPE_VOICE_PAID = 12;

	/**
	 * KNOWN_CODES copies these values when the class initializes, so reassigning CODE_147147 or
	 * CODE_147148 later does not change what isKnownCode accepts.
	 */
	public static int CODE_147147 = 147147;
	public static int CODE_147148 = 147148;
	public static final int CODE_147149 = 147149;
	public static final int CODE_250250 = 250250;
	public static final int CODE_250251 = 250251;
	public static final int CODE_250252 = 250252;

	/** isKnownCode 使用的代码列表 */
	public static int[] KNOWN_CODES = new int[] { 4399, CODE_147147, CODE_147149, CODE_147148, CODE_250250, CODE_250251, CODE_250252 };

	/**
	 * A null or empty tag gives TYPE_INVALID (-1) without parsing, and so does a tag with no
	 * restype parameter.
	 */
	public static int parseResType(String tag) {
		int resType = TYPE_INVALID;
		if (tag != null && !tag.equals("")) {
			resType = parseResTypeFromQuery(tag);
		}
		return resType;
	}

	private static int parseResTypeFromQuery(String tag) {
		Logger.log("split" + tag);
		// Example: "id=3&ResType=8" splits into "id=3" and "ResType=8"; the second matches
		// case-insensitively and "8" parses to 8.
		String[] queryParams = tag.split("&");
		for (int i = 0, count = queryParams.length; i < count; i++) {
			if (queryParams[i].toLowerCase().startsWith("restype=")) {
				String value = queryParams[i].substring("restype=".length());
				// Default kept when the value is not an integer, so "restype=abc" still returns 5
				// after logging a trace.
				int resType = TYPE_BOOK_5;
				try {
					resType = Integer.valueOf(value);
				} catch (Exception e) {
					// The search runs on the whole lowercased tag. For "restype=5x",
					// Integer.valueOf("5x") throws, "restype=5" is found, and 5 is returned.
					if (tag.toLowerCase().indexOf("restype=" + TYPE_BOOK_5) != -1) {
						resType = TYPE_BOOK_5;
					} else if (tag.toLowerCase().indexOf("restype=" + TYPE_EIGHT) != -1) {
						resType = TYPE_EIGHT;
					} else {
						Logger.trace();
					}
				}
				
				// Only the first matching parameter counts; later restype entries are ignored.
				return resType;
			}
		}
		return TYPE_INVALID;
	}

	public static boolean isKnownCode(int codeValue) {

		for (int i = 0; i < KNOWN_CODES.length; i++) {
			int known = KNOWN_CODES[i];
			if (known == codeValue) {
				return true;
			}
		}
		
		return false;
	}
}
