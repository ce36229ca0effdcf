/*
 * Shared constant that names the UTF-8 charset for library code.
 */
package com.tormelin.changdulib;

/**
 * 公共常量。
 */
public class LibConstants {

	public static final String CHARSET = "UTF-8";
}
