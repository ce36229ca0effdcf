/*
 * Each call returns a new Connection around the client from SecureHttpClient.
 */
package com.tormelin.connection;

import com.tormelin.download.SecureHttpClient;

/**
 * 取共用 HTTP 客户端的连接。
 */
public class ConnectionManager {

	public static Connection getConnection() {
		return new Connection(SecureHttpClient.getInstance().getClient());
	}
}
