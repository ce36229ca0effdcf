/*
 * Process-wide singleton that caches purchase counts and one Response_10111. Counts are keyed by
 * the signed-in account (or "local"), book code and version, so entries stored under another user
 * are not found. clear drops both the counts and the response.
 */
package com.tormelin.zone.download;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

import java.util.HashMap;

public class PurchaseCache {

	private static PurchaseCache pInstack;

	private HashMap<String, Integer> countMap = new HashMap<String, Integer>();

	private ProtocolData.Response_10111 response = null;

	private PurchaseCache() {
	}

	/**
	 * 返回单例
	 */
	public static synchronized PurchaseCache getInstance() {
		if (pInstack == null) {
			pInstack = new PurchaseCache();
		}
		return pInstack;
	}

	public void clear() {
		countMap.clear();
		response = null;
	}

	public int getCount(String bookNdCode, int version) {
		// Call hasCount first, because the int return needs a stored entry for this user, book and
		// version.
		return countMap.get(buildKey(bookNdCode, version));
	}

	public ProtocolData.Response_10111 getResponse() {
		return response;
	}

	public boolean hasCount(String bookNdCode, int version) {
		return countMap.get(buildKey(bookNdCode, version)) != null;
	}

	public boolean hasResponse() {
		return response != null;
	}

	public void putCount(String bookNdCode, int version, int count) {
		countMap.put(buildKey(bookNdCode, version), count);
	}

	public void setResponse(ProtocolData.Response_10111 response) {
		this.response = response;
	}

	private String buildKey(String bookNdCode, int version) {
		StringBuilder builder = new StringBuilder();

		UserSession2 user = UserSession.getUser();

		// For example, with no user, book "b1" and version 3 give "local_b1_3".
		builder.append(user == null ? "local" : user.getAccount()).append("_").append(bookNdCode).append("_").append(version);
		return builder.toString();
	}
}
