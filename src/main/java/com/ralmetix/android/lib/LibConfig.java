/*
 * Compile-time constants marking a release, non-debug build of this library package.
 */
package com.ralmetix.android.lib;

public final class LibConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.ralmetix.android.lib";
  public static final String BUILD_TYPE = "release";
}
