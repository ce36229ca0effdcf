/*
 * Fixed build flags and the package name for this module, set for a non-debug release build.
 */
package com.tormelin.advertise.admob;

public final class AdmobConstants {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.tormelin.advertise.admob";
    public static final String BUILD_TYPE = "release";
}
