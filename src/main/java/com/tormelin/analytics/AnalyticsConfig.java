/*
 * Compile-time constants: package name, debug switched off, release build type.
 */
package com.tormelin.analytics;

public final class AnalyticsConfig {
    public static final String PACKAGE_NAME = "com.tormelin.analytics";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
