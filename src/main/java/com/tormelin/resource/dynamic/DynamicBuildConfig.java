/*
 * Release-build constants for the dynamic package, with debugging switched off and a release build
 * type.
 */
package com.tormelin.resource.dynamic;

public final class DynamicBuildConfig {
      public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.tormelin.resource.dynamic";
  public static final String BUILD_TYPE = "release";
}
