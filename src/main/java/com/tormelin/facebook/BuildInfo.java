/*
 * Compile-time constants naming this module's package and marking it a non-debug release build.
 */
package com.tormelin.facebook;

public final class BuildInfo {
  public static final String PACKAGE_NAME = "com.tormelin.facebook";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
