/*
 * Fetches a URL with a GET request and returns the body as a string. The body is unzipped when the
 * server reports gzip content encoding. Any failure is printed and leaves the result as "".
 */
package com.tormelin.changdulib.util;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpUtil {
	/**
	 * 获取URL正文
	 */
	public static String fetchUrlContent(String url) {
		String ret = "";
		InputStream is = null;
		try {
			URL u = new URL(url);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			// Only the connect timeout is set here, at 30 seconds; no read timeout is set.
			c.setConnectTimeout(30000);
			c.setRequestMethod("GET");
			c.setRequestProperty("Host", u.getHost());
			c.setDoInput(true);
			c.connect();
			String encoding = c.getContentEncoding();
			if (!TextUtils.isEmpty(encoding)
					&& encoding.toLowerCase().equalsIgnoreCase("gzip")) {
				is = new GZIPInputStream(c.getInputStream());
			} else {
				is = c.getInputStream();
			}
			ret = StreamUtil.readToString(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(is);
		}
		return ret;
	}
}
