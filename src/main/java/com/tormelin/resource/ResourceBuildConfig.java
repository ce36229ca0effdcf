/*
 * Release-build constants for this package: debugging off, release build type.
 */
package com.tormelin.resource;

public final class ResourceBuildConfig {
      public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.tormelin.resource";
  public static final String BUILD_TYPE = "release";
}
