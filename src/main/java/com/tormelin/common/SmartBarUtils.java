/*
 * Sets an activity's status-bar translucency and icon shade through a StatusBarStyle chosen once
 * per process from the device maker. It also reports the heights of the status bar, the app's
 * title bar and the system navigation bar. translucentApplied links the two parts: once
 * setTranslucentStatus has run, title-bar heights include room for the status bar.
 */
package com.tormelin.common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.tormelin.R;
import com.tormelin.common.statusbar.HoneycombStatusBar;
import com.tormelin.common.statusbar.MeizuStatusBar;
import com.tormelin.common.statusbar.MiuiStatusBar;
import com.tormelin.common.statusbar.StatusBarStyle;

/**
 * 状态栏与导航栏：沉浸式状态栏、状态栏图标深浅（按机型选 StatusBarStyle）、各种栏的高度，
 * 以及魅族 SmartBar。
 */
public class SmartBarUtils {

	private static StatusBarStyle statusBarStyle;
	private static boolean translucentApplied;

	private static synchronized StatusBarStyle getStyle() {
		if (statusBarStyle == null) {
			// Manufacturer and brand are lowercased together, so a match in either one picks the
			// style; anything else falls back to HoneycombStatusBar.
			String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
			if (brand.contains("xiaomi")) {
				statusBarStyle = new MiuiStatusBar();
			} else if (brand.contains("meizu")) {
				statusBarStyle = new MeizuStatusBar();
			} else {
				statusBarStyle = new HoneycombStatusBar();
			}
		}
		return statusBarStyle;
	}

	public static boolean isTranparentSupport() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/** 是否已有页面启用了沉浸式状态栏（标题栏需让出状态栏的高度）。 */
	public static boolean isTranslucentApply() {
		return translucentApplied;
	}

	public static void setTranslucentStatus(Activity activity, boolean on) {
		// Passing false does nothing: translucency is never turned off here, and
		// translucentApplied, once true, stays true for the process.
		if (on && isTranparentSupport() && activity != null) {
			getStyle().setTranslucentStatus(activity.getWindow(), StatusBarStyle.MODE_NORMAL);
			translucentApplied = true;
		}
	}

	/** 深色状态栏图标（用于浅色标题栏）。 */
	public static void setStatusBarDarkMode(Activity activity) {
		setStatusBarMode(activity, StatusBarStyle.MODE_DARK);
	}

	public static void setStatusBarLightMode(Activity activity) {
		setStatusBarMode(activity, StatusBarStyle.MODE_LIGHT);
	}

	private static void setStatusBarMode(Activity activity, int mode) {
		Window window = activity.getWindow();
		getStyle().setStatusBarMode(window, mode);
		// On Android 6.0 and later, the platform light-status-bar flag is set for MODE_DARK and
		// cleared for any other mode, except when the MIUI style is in use; other decor flags are
		// kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(getStyle() instanceof MiuiStatusBar)) {
			View decor = window.getDecorView();
			int flags = decor.getSystemUiVisibility();
			flags = mode == StatusBarStyle.MODE_DARK ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			decor.setSystemUiVisibility(flags);
		}
	}

	public static int getStatusBarHeight(Activity activity) {
		return StatusBarHelper2.getStatusBarHeight(activity);
	}

	/**
	 * An Activity goes to the public overload; otherwise it uses a positive cached height, then
	 * the system status_bar_height dimension, and 0 if the platform has none.
	 */
	private static int getStatusBarHeight(Context context) {
		if (context instanceof Activity) {
			return getStatusBarHeight((Activity) context);
		}
		int cached = StatusBarHelper2.getCachedStatusBarHeight();
		if (cached > 0) {
			return cached;
		}
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id != 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** 沉浸式时标题栏顶部要让出的状态栏高度，否则为 0。 */
	public static int getNavigationBarPaddingTop(Context context) {
		return isTranslucentApply() ? getStatusBarHeight(context) : 0;
	}

	/** 标题栏高度（含沉浸式时让出的状态栏）。 */
	public static int getNavigationBarHeight(Context context) {
		// Example: a 144-pixel bar with a 72-pixel status bar gives 216 once translucency is
		// applied and 144 before.
		return context.getResources().getDimensionPixelSize(R.dimen.syt_top_bar_height) + getNavigationBarPaddingTop(context);
	}

	/** 屏幕底部系统导航栏的高度，没有时为 0。 */
	public static int getSystemNavigationBarHeight(Activity activity) {
		Resources res = activity.getResources();
		int show = res.getIdentifier("config_showNavigationBar", "bool", "android");
		// Only a flag resource saying the bar is not shown returns 0 early; if that resource is
		// missing, the height dimension is still returned.
		if (show != 0 && !res.getBoolean(show)) {
			return 0;
		}
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id != 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** 魅族 SmartBar 机型。 */
	public static boolean hasSmartBar() {
		// Checks only the manufacturer, unlike getStyle, which also matches the brand.
		return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static void hideActionBarByActivity(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	/** 隐藏底部虚拟按键（沉浸式，滑出后自动再隐藏）。 */
	public static void hideBottomUIMenu(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Adds the flags to the current visibility instead of replacing it.
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
