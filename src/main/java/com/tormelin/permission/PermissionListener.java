/*
 * PermissionResult's fragment calls exactly one of onGranted or onCancel for each result it
 * accepts.
 */
package com.tormelin.permission;

import android.view.KeyEvent;

/**
 * 权限申请的结果：全部允许 onGranted，拒绝 onCancel；申请过程中的按键交给 onKeyEvent。
 */
public interface PermissionListener {
	void onKeyEvent(int keyCode, KeyEvent event);

	void onGranted();

	void onCancel();
}
