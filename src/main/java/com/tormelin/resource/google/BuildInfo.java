/*
 * Compile-time build constants: debugging off, release build type and the application id.
 */
package com.tormelin.resource.google;

public final class BuildInfo {

  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.tormelin.resource.google";

  public static final String BUILD_TYPE = "release";
}
