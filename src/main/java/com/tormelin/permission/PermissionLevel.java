package com.tormelin.permission;

import android.Manifest;
import android.os.Build;

/**
 * 权限级别：NECESSARY 为读写本地书籍所需的存储权限（Android 13 起改为分区存储，不再需要申请）。
 */
public enum PermissionLevel {
	NECESSARY;

	String[] permissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return new String[0];
		}
		return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	}
}
