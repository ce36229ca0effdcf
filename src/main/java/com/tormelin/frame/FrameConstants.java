/*
 * Holds fixed build settings for the frame module: debug off and a release build type.
 */
package com.tormelin.frame;

public final class FrameConstants {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.tormelin.frame";
    public static final String BUILD_TYPE = "release";
}
