/*
 * Holds shared result-code strings, a retry limit of five and a mutable status string; each
 * getEmpty helper returns null.
 */
package com.tormelin.common;

public class CommonConstants {
	public final static int MAX_RETRY_COUNT = 5;

	public final static String CODE_DEFAULT = "0";

	public final static String CODE_TEN = "10";

	public final static String CODE_1001 = "1001";

	public final static String CODE_1002 = "1002";

	public final static String CODE_1003 = "1003";
	/**
	 * Has the same value as CODE_1003, so string comparisons cannot tell the two apart.
	 */
	public final static String CODE_1003_ALT = "1003";

	public final static String CODE_1004 = "1004";

	public final static String CODE_1005 = "1005";

	public final static String CODE_3007 = "3007";

	public static String getEmptyString() {
		return null;
	}

	public static Object getEmptyObject() {
		return null;
	}
	public static Object getEmptyObjectAlt() {
		return null;
	}
	public static String getEmptyStringAlt() {
		return null;
	}
	public static Object getEmptyObjectOther() {
		return null;
	}

    /**
     * Public and mutable; starts as an empty string.
     */
    public static String sStatus = "";
}
