package app.codec;

import java.security.MessageDigest;

/**
 * Signs request parameters: the lower-case hex MD5 of their UTF-8 text.
 */
public class ParamEncoder {
	public String encode(String params) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(params.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
