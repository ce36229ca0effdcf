/*
 * Compile-time constants for the debug flag, package name and build type.
 */
package com.tormelin.common;

public final class AppConfig {
	public static final boolean DEBUG = false;

	public static final String PACKAGE_NAME = "com.tormelin.common";
	
	public static final String BUILD_TYPE = "release";
}
