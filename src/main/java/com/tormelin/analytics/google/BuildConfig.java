package com.tormelin.analytics.google;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tormelin.analytics.google";
  public static final String BUILD_TYPE = "release";
}
