/*
 * Fixed build constants for the Firebase messaging module: a release build with debug mode off.
 */
package com.tormelin.message.firebase;

public final class FirebaseBuildInfo {
  public static final boolean DEBUG_MODE = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tormelin.message.firebase";
  public static final String BUILD_TYPE = "release";
}
