/*
 * permissions() builds a new array on every call, holding the read and write external storage
 * names.
 */
package com.tormelin.permission;

import android.Manifest;

/**
 * 权限级别：NECESSARY 为读写本地书籍所需的存储权限（应用以 SDK 30 为目标，Android 13 起仍须申请才能读共享存储）。
 */
public enum PermissionLevel {
	NECESSARY;

	String[] permissions() {
		return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	}
}
