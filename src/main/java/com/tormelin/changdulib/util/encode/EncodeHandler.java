/*
 * Turns any text into its MD5 hash string through AppUtil.md5.
 */
package com.tormelin.changdulib.util.encode;

import com.tormelin.changdulib.util.AppUtil;

/**
 * 把地址等任意文本编成可作文件名的串（MD5 十六进制）。
 */
public class EncodeHandler {

	public String encode(String text) {
		return AppUtil.md5(text);
	}
}
