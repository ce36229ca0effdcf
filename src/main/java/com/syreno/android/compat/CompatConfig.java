/*
 * Compile-time constants naming the package and marking this build as a non-debug release.
 */
package com.syreno.android.compat;

public final class CompatConfig {

    public static final String PACKAGE_NAME = "com.syreno.android.compat";
    public final static boolean DEBUG = false;
    public final static String BUILD_TYPE = "release";

}
