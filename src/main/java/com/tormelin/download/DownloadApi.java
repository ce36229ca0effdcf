/*
 * Declares the download operations an implementation must offer: blocking calls that return a
 * stream, bytes, text, an XML Document or a message of type T, and asynchronous forms that report
 * through a DownloadFactory.DownloadCallback instead of returning. T, bound to ResultMessage2,
 * fixes the result type of fetchMessage and fetchSync. The int retry and flags arguments get no
 * meaning here; implementations decide it.
 */
package com.tormelin.download;

import com.tormelin.common.ResultMessage2;
import com.tormelin.download.DownloadFactory.DownloadCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;

public interface DownloadApi<T extends ResultMessage2> {
	/**
	 * 获取输入流
	 */
	InputStream openStream(String filePath, int retry) throws IOException;

	/**
	 * Interface fields are implicitly public static final, so these timeouts and the defaults
	 * below are constants shared by every implementer and caller, not per-instance settings.
	 */
	int CONNECT_TIMEOUT = 30000;
	int READ_TIMEOUT = 30000;
	int WRITE_TIMEOUT = 30000;
	int DEFAULT_RETRY = 0;

	static final int DEFAULT_FLAGS = 0;

	static final int DEFAULT_MODE = 0;

	static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * 设置通用签名
	 */
	void setSignature(byte[] signature);

	void setHeaders(HashMap<String, Object> headers);

	/**
	 * 获取字节
	 */
	byte[] fetchBytes(String reqURI, int flag);

	/**
	 * 获取文本
	 */
	String fetchText(String reqURI, int flag);

	/**
	 * 异步获取输入流
	 */
	void getStreamAsync(String url, DownloadCallback<InputStream> listener, int retry);

	/**
	 * 获取XML文档
	 */
	Document getDocument(String url, int retry);

	/**
	 * 发起请求
	 */
	T fetchMessage(String reqURI, String postData, boolean gzip, int retry);

	/**
	 * 异步获取文本
	 */
	void fetchStringAsync(String reqURI, DownloadCallback<String> listener, int flags);

	/**
	 * 异步获取XML文档
	 */
	void getDocumentAsync(String url, DownloadCallback<Document> listener, int flags) throws Exception;

	/**
	 * 同步发起请求
	 */
	T fetchSync(String reqURI, String postData, int flags);

	/**
	 * 异步发起请求
	 */
	void submitAsync(String reqURI, String postData, boolean gzip,
					 DownloadCallback<Integer> listener, int flags);
	
	/**
	 * Unlike the other asynchronous methods, this one delivers a DownloadPayload rather than a
	 * string, document or status code.
	 */
	void getResultAsync(String url,
						DownloadCallback<DownloadPayload> listener, int flags);


	void getStringAsync(String url, String param, DownloadCallback<String> listener, int flags);

	String fetchString(String url, String param, int flags);

	void downloadToFileAsync(String url, String param, DownloadCallback<Integer> listener, int flags);
}
