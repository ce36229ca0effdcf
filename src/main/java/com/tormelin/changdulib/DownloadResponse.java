/*
 * Holds the charset name used for downloaded content.
 */
package com.tormelin.changdulib;

/**
 * 下载内容的字符集。
 */
public class DownloadResponse {

	public static final String CHARSET = "UTF-8";
}
