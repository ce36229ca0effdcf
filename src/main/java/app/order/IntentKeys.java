/*
 * Constant string keys for a jump URL and payment info.
 */
package app.order;

public class IntentKeys {
	public static final String jumpUrlKey = "FIELD_JUMP_URL";
	public static final String googlePayInfoKey = "GOOGLE_PAY_IFNO";
}
