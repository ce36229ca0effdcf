/*
 * Fixed build constants for this monitoring module: a release build with debug mode off.
 */
package com.tormelin.monitor.gt;

public final class GtBuildInfo {
  public static final boolean DEBUG_MODE = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tormelin.monitor.gt";
  public static final String BUILD_TYPE = "release";
}
