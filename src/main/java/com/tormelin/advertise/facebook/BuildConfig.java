package com.tormelin.advertise.facebook;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.tormelin.advertise.facebook";
  public static final String BUILD_TYPE = "release";
}
