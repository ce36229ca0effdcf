/*
 * Percent-encodes strings in the form-encoding style. Letters, digits and ".-*_" pass through, a
 * space becomes '+', and every other character becomes "%XX" per byte. encode uses the platform
 * default charset and HEX_DIGITS. encodeWithCharset collects runs of other characters and passes
 * each run to appendEncoded with the named charset.
 */
package com.tormelin.changdulib.util;

import java.io.UnsupportedEncodingException;

public class UrlEncoder {
	static final String HEX_DIGITS = "0123456789ABCDEF";

	private UrlEncoder() {
	}

	/**
	 * Each byte of str becomes '%' and two uppercase hex digits. forDigit gives lowercase a to f,
	 * and subtracting 32 turns them into A to F; e.g. byte 0xE4 gives "%E4".
	 */
	private static void appendEncoded(String str, StringBuffer out, String enc)
			throws UnsupportedEncodingException {
		byte[] bytes = str.getBytes(enc);
		for (int i = 0; i < bytes.length; i++) {
			out.append('%');
			char ch = Character.forDigit((bytes[i] >> 4) & 0xF, 16);
			// converting to use uppercase letter as part of
			// the hex value if ch is a letter.
			if (Character.isLetter(ch)) {
				ch -= 32;
			}
			out.append(ch);
			ch = Character.forDigit(bytes[i] & 0xF, 16);
			if (Character.isLetter(ch)) {
				ch -= 32;
			}
			out.append(ch);
		}
	}

	/**
	 * Letters, digits and ".-*_" pass through and space becomes '+'. Every other char, or surrogate
	 * pair, is encoded on its own in the platform default charset; e.g. '/' → "%2F".
	 */
	public static String encode(String s) {
		StringBuffer out = new StringBuffer();

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || ".-*_".indexOf(c) > -1) {
				out.append(c);
			} else if(c==' '){
				out.append('+');
			} else {
				String str;
				// A surrogate pair is kept together so it encodes as one code point; a lone
				// surrogate is encoded by itself.
				if (Character.isHighSurrogate(c) && i + 1 < s.length()
						&& Character.isLowSurrogate(s.charAt(i + 1))) {
					str = s.substring(i, i + 2);
					i++;
				} else {
					str = new String(new char[] { c });
				}
				byte[] bytes = str.getBytes();
				for (int j = 0; j < bytes.length; j++) {
					out.append('%');
					// Masking with 0xF0 before the shift keeps the sign of a negative byte out of
					// the index.
					out.append(HEX_DIGITS.charAt((bytes[j] & 0xF0) >> 4))
							.append(HEX_DIGITS.charAt(bytes[j] & 0xF));
				}
			}
		}
		return out.toString();
	}

	public static String encodeWithCharset(String s, String enc)
			throws UnsupportedEncodingException {
		if (s == null || enc == null) {
			throw new NullPointerException();
		}

		// check for UnsupportedEncodingException
		"".getBytes(enc);

		StringBuffer out = new StringBuffer();
		// start is the first index of the current run of characters to encode, or -1 when no run
		// is open; e.g. "a/b" encodes the run "/" and gives "a%2Fb".
		int start = -1;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || " .-*_".indexOf(c) > -1) {
				if (start >= 0) {
					appendEncoded(s.substring(start, i), out, enc);
					start = -1;
				}
				if (c != ' ') {
					out.append(c);
				} else {
					out.append('+');
				}
			} else {
				if (start < 0) {
					start = i;
				}
			}
		}
		// Encodes a run that reaches the end of the string.
		if (start >= 0) {
			appendEncoded(s.substring(start), out, enc);
		}

		return out.toString();
	}

}
