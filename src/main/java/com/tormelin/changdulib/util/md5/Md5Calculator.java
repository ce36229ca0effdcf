/*
 * Computes a file's MD5 from its path, leaving the reading and hashing to StreamUtil.
 */
package com.tormelin.changdulib.util.md5;

import com.tormelin.changdulib.util.StreamUtil;

/**
 * 文件内容的 MD5（小写十六进制），读不到返回 null。
 */
public class Md5Calculator {

	public String calculate(String filePath) {
		return StreamUtil.fileMd5(filePath);
	}
}
