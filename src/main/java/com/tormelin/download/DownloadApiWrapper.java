/*
 * Implements DownloadApi by forwarding every call unchanged to a delegate given at construction,
 * returning the delegate's result and letting its exceptions propagate. Subclasses can override
 * just the methods they want to change and still reach the underlying implementation through
 * getDelegate, so behavior can be added around a DownloadApi without reimplementing it. No method
 * checks the delegate for null, so a null delegate fails with NullPointerException on the first
 * call.
 */
package com.tormelin.download;

import com.tormelin.common.ResultMessage2;
import com.tormelin.download.DownloadFactory.DownloadCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;

public class DownloadApiWrapper<T extends ResultMessage2> implements DownloadApi<T> {
	
	/**
	 * Single target of all forwarding; set once in the constructor and never replaced.
	 */
	private DownloadApi<T> delegate;
	
	/**
	 * Accepts a DownloadApi of any result type; from here on the wrapper treats it as producing T.
	 */
	public DownloadApiWrapper(DownloadApi delegate){
		this.delegate = delegate;
	}
	
	@Override
	public InputStream openStream(String filePath, int retry) throws IOException {
		return this.delegate.openStream(filePath, retry);
	}

	@Override
	public void getStreamAsync(String url, DownloadCallback<InputStream> listener, int retry) {
		this.delegate.getStreamAsync(url, listener, retry);
	}

	@Override
	public Document getDocument(String url, int retry) {
		return this.delegate.getDocument(url, retry);
	}

	@Override
	public T fetchMessage(String reqURI, String postData, boolean gzip, int retry) {
		return this.delegate.fetchMessage(reqURI, postData, gzip, retry);
	}

	@Override
	public void fetchStringAsync(String reqURI, DownloadCallback<String> listener, int flags) {
		this.delegate.fetchStringAsync(reqURI, listener, flags);
	}

	@Override
	public void setSignature(byte[] signature) {
		this.delegate.setSignature(signature);
	}

	@Override
	public void submitAsync(String reqURI, String postData, boolean gzip,
			DownloadCallback<Integer> listener, int flags) {
		this.delegate.submitAsync(reqURI, postData, gzip, listener, flags);
	}

	/**
	 * The checked Exception from the delegate's getDocumentAsync is rethrown as-is, matching the
	 * interface signature.
	 */
	@Override
	public void getDocumentAsync(String url, DownloadCallback<Document> listener, int flags) throws Exception {
		this.delegate.getDocumentAsync(url, listener, flags);
	}

	@Override
	public T fetchSync(String reqURI, String postData, int flags) {
		return this.delegate.fetchSync(reqURI, postData, flags);
	}

	@Override
	public void getResultAsync(String url, DownloadCallback<DownloadPayload> listener, int flags) {
		this.delegate.getResultAsync(url, listener, flags);
	}

	@Override
	public String fetchString(String url, String param, int flags) {
		return this.delegate.fetchString(url, param, flags);
	}

	@Override
	public void getStringAsync(String url, String param, DownloadCallback<String> listener, int flags) {
		this.delegate.getStringAsync(url, param, listener, flags);
	}

	@Override
	public byte[] fetchBytes(String reqURI, int flag) {
		return this.delegate.fetchBytes(reqURI, flag);
	}

	@Override
	public void downloadToFileAsync(String url, String param, DownloadCallback<Integer> listener, int flags) {
		this.delegate.downloadToFileAsync(url, param, listener, flags);
	}

	@Override
	public String fetchText(String reqURI, int flag) {
		return this.delegate.fetchText(reqURI, flag);
	}
	
	@Override
	public void setHeaders(HashMap<String, Object> headers) {
		this.delegate.setHeaders(headers);
	}
	
	/**
	 * Protected so subclasses can call the wrapped implementation directly, for example to bypass
	 * their own overrides.
	 */
	protected DownloadApi<T> getDelegate(){
		return this.delegate;
	}
}
