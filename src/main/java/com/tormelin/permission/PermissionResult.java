/*
 * Holds the permissions a PermissionChecker found missing and asks for them through a fragment
 * with no view. request adds the fragment; the fragment's onStart asks the system, and its result
 * callback picks the listener method and then removes the fragment.
 */
package com.tormelin.permission;

import android.app.Activity;
import android.app.Fragment;

import com.tormelin.PermissionHelper;

/**
 * 未被允许的权限；request 向用户申请，结果经一个无界面的 Fragment 收回后交给 PermissionListener。
 */
public class PermissionResult {

	private static final String TAG = "permission_request";

	private final Activity activity;
	private final String[] missing;

	PermissionResult(Activity activity, String[] missing) {
		this.activity = activity;
		this.missing = missing;
	}

	public boolean needsRequest() {
		return missing.length > 0;
	}

	public void request(PermissionListener listener) {
		RequestFragment fragment = new RequestFragment();
		fragment.listener = listener;
		fragment.permissions = missing;
		// commitAllowingStateLoss lets the fragment be added even after the activity has saved its
		// state; the actual ask waits until the fragment reaches onStart.
		activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
	}

	/** 收取申请结果的 Fragment。 */
	public static class RequestFragment extends Fragment {
		PermissionListener listener;
		String[] permissions;

		@Override
		public void onStart() {
			super.onStart();
			// permissions is cleared after the first ask, so a later onStart, such as one after
			// the system dialog closes, does not ask again.
			if (permissions != null) {
				requestPermissions(permissions, PermissionHelper.REQUEST_CODE);
				permissions = null;
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
			// Results with another request code, or arriving with no listener, are ignored, and
			// the fragment stays attached.
			if (requestCode != PermissionHelper.REQUEST_CODE || listener == null) {
				return;
			}
			// Any result that allGranted rejects goes to onCancel.
			if (PermissionHelper.allGranted(grantResults)) {
				listener.onGranted();
			} else {
				listener.onCancel();
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
