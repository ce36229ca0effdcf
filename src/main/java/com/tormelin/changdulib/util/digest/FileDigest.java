/*
 * Delegates to StreamUtil.fileMd5 by absolute path; a missing or unreadable file gives null.
 */
package com.tormelin.changdulib.util.digest;

import com.tormelin.changdulib.util.StreamUtil;

import java.io.File;

/**
 * 文件内容的 MD5（小写十六进制）。
 */
public class FileDigest {

	public String md5(File file) {
		return StreamUtil.fileMd5(file.getAbsolutePath());
	}
}
