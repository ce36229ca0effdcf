package com.tormelin.changdulib.util.net;

import com.tormelin.download.SecureHttpClient;

/**
 * 启动时在后台线程建好共用的 HTTP 客户端（含 TLS 设置），首个请求不必等它。
 */
public class NetExecutorInit {

	public static void init() {
		SecureHttpClient.getInstance();
	}
}
