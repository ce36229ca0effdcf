/*
 * Decodes Base64 text into bytes using Android's default decoding flags.
 */
package app.billing;

import android.util.Base64;

public class Base64Codec {
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
