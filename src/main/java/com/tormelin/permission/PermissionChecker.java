/*
 * Lists which permissions of a level are not yet granted and wraps them in a PermissionResult for
 * requesting; the level starts as NECESSARY, and setLevel, if used, must come before build.
 */
package com.tormelin.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查某一级别的权限里还有哪些未被允许。
 */
public class PermissionChecker {

	private final Activity activity;
	private PermissionLevel level = PermissionLevel.NECESSARY;

	public PermissionChecker(Activity activity) {
		this.activity = activity;
	}

	public void setLevel(PermissionLevel level) {
		this.level = level;
	}

	public PermissionResult build() {
		List<String> missing = new ArrayList<String>();
		for (String permission : level.permissions()) {
			// Activity.checkSelfPermission needs API 23; any state other than granted counts as
			// missing.
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// When nothing is missing the array is empty, so needsRequest on the result gives false.
		return new PermissionResult(activity, missing.toArray(new String[0]));
	}
}
