/*
 * Constant build settings for this package; DEBUG is false because Boolean.parseBoolean(null)
 * returns false.
 */
package com.tormelin.share.facebook;

public final class FacebookBuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.tormelin.share.facebook";
  public static final String BUILD_TYPE = "release";
}
