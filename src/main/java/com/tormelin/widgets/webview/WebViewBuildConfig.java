/*
 * Fixed build constants: package name, release build type, and debugging off.
 */
package com.tormelin.widgets.webview;

public final class WebViewBuildConfig {
	public static final String PACKAGE_NAME="com.tormelin.widgets.webview";
	public static final String BUILD_TYPE="release";
	public static final boolean DEBUG=false;
}
