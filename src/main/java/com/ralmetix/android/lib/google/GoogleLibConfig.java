/*
 * Compile-time constants marking a release, non-debug build of the Google library package.
 */
package com.ralmetix.android.lib.google;

public final class GoogleLibConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.ralmetix.android.lib.google";
  public static final String BUILD_TYPE = "release";
}
