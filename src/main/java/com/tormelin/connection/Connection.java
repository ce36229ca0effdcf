/*
 * Wraps an HTTP client so callers can stop its work: close cancels every queued and running call
 * on that client and evicts its idle pooled connections, which affects anyone else using the same
 * client.
 */
package com.tormelin.connection;

import okhttp3.OkHttpClient;

/**
 * 共用 HTTP 客户端上的连接；close 断开连接池里空闲的连接并取消进行中的请求。
 */
public class Connection {

	private final OkHttpClient client;

	Connection(OkHttpClient client) {
		this.client = client;
	}

	public void close() {
		client.dispatcher().cancelAll();
		client.connectionPool().evictAll();
	}
}
