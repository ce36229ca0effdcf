package com.tormelin.analytics.umeng;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tormelin.analytics.umeng";
  public static final String BUILD_TYPE = "release";
}
