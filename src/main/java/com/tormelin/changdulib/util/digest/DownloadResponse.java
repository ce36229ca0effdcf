/*
 * Delegates to StreamUtil.md5: lowercase hex, or null on error; the stream stays open.
 */
package com.tormelin.changdulib.util.digest;

import com.tormelin.changdulib.util.StreamUtil;

import java.io.InputStream;

/**
 * 数据摘要：流内容的 MD5。
 */
public class DownloadResponse {

	public String getMd5(InputStream in) {
		return StreamUtil.md5(in);
	}
}
