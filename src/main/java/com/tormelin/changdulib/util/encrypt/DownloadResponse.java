/*
 * Computes the MD5 digest of a string by handing it to AppUtil.
 */
package com.tormelin.changdulib.util.encrypt;

import com.tormelin.changdulib.util.AppUtil;

/**
 * 签名用的摘要：字符串的 MD5。
 */
public class DownloadResponse {

	public String digest(String text) {
		return AppUtil.md5(text);
	}
}
