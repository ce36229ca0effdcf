/*
 * Fixed build constants: release build type, debug off, and package name.
 */
package com.tormelin.common.data;

/**
 * 生成BuildConfig文件
 */
public final class DataConfig {
    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.tormelin.common.data";
}
