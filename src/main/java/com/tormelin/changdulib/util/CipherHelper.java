/*
 * Encrypts text with a key through CryptoUtils and returns the encoded result.
 */
package com.tormelin.changdulib.util;

import java.nio.charset.StandardCharsets;

import app.crypto.CryptoUtils;

/**
 * 密码等敏感字段上传前的加密：以 key 派生的 AES 加密，结果为 Base64 文本。
 */
public class CipherHelper {

	private static final CipherHelper instance = new CipherHelper();

	public static CipherHelper getInstance() {
		return instance;
	}

	public String transform(String key, String text) {
		try {
			// The text is turned into UTF-8 bytes before encryption.
			return CryptoUtils.encode(CryptoUtils.encrypt(text.getBytes(StandardCharsets.UTF_8), key));
		} catch (Exception e) {
			// Any failure becomes an unchecked IllegalStateException, so callers never get null.
			throw new IllegalStateException(e);
		}
	}
}
