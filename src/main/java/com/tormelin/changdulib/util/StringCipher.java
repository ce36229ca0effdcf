/*
 * Converts Chinese text between traditional and simplified script with ICU transliterators,
 * remembering each result per direction in its own map. Every lookup and insert goes through the
 * static synchronized convert, so the class lock guards both caches, and clearCache takes that
 * same lock. The caches keep every distinct input until clearCache runs.
 */
package com.tormelin.changdulib.util;

import android.icu.text.Transliterator;

import java.util.HashMap;
import java.util.Map;

/**
 * 简繁转换：encrypt 转为简体，decrypt 转为繁体（ICU 的 Hant-Hans / Hans-Hant 转写）。
 * 转过的字符串留在缓存里，clearCache 清掉。
 */
public class StringCipher {

	private static StringCipher instance;

	private final Transliterator toSimplified = Transliterator.getInstance("Hant-Hans");
	private final Transliterator toTraditional = Transliterator.getInstance("Hans-Hant");
	private final Map<String, String> simplifiedCache = new HashMap<String, String>();
	private final Map<String, String> traditionalCache = new HashMap<String, String>();

	/**
	 * Created lazily on the first call; both transliterators are built at that point.
	 */
	public static synchronized StringCipher getInstance() {
		if (instance == null) {
			instance = new StringCipher();
		}
		return instance;
	}

	private static synchronized String convert(Transliterator t, Map<String, String> cache, String src) {
		// Null and empty strings are returned unchanged and never enter the cache.
		if (src == null || src.length() == 0) {
			return src;
		}
		String result = cache.get(src);
		if (result == null) {
			result = t.transliterate(src);
			cache.put(src, result);
		}
		return result;
	}

	public String encrypt(String src) {
		return convert(toSimplified, simplifiedCache, src);
	}

	public String decrypt(String src) {
		return convert(toTraditional, traditionalCache, src);
	}

	public void encryptBuffer(StringBuffer buffer) {
		String converted = encrypt(buffer.toString());
		// The whole content is replaced in place, so callers keep using the same StringBuffer.
		buffer.replace(0, buffer.length(), converted);
	}

	public void decryptBuffer(StringBuffer buffer) {
		String converted = decrypt(buffer.toString());
		buffer.replace(0, buffer.length(), converted);
	}

	public synchronized void clearCache() {
		// Locking the class matches convert's static lock, so a clear cannot interleave with a
		// lookup or an insert.
		synchronized (StringCipher.class) {
			simplifiedCache.clear();
			traditionalCache.clear();
		}
	}
}
