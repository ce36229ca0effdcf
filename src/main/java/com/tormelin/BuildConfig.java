package com.tormelin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tormelin.jareader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jareader";
  public static final int VERSION_CODE = 262;
  public static final String VERSION_NAME = "5.5.2";
  public static final boolean ENABLE_EXTRA = false;
  public static final boolean ENABLE_DEFAULT = true;
}
