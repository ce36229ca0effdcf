package app.pay.order;

import android.util.Base64;

/**
 * A part of a pay request that travels as one field: its text form, Base64-encoded.
 */
public abstract class VipContract {
	public abstract String describe();

	public String getEncoded() {
		return Base64.encodeToString(toString().getBytes(), Base64.NO_WRAP);
	}
}
