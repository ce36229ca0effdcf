package app.billing.alipay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.pay.web.alipay.AlipayCallback;
import app.pay.web.alipay.AlipayResult;

/**
 * Hands a pay page's Alipay order link to the Alipay app.
 */
public class AlipayInvoker {
	private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
	/** Alipay's state of an order that was handed over and awaits its confirmation. */
	private static final String STATUS_CONFIRMING = "8000";

	/**
	 * Returns false when no Alipay app takes the link; otherwise starts it and reports the
	 * hand-over to the callback.
	 */
	public static boolean pay(Activity activity, String orderLink, AlipayCallback callback) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderLink));
		intent.setPackage(ALIPAY_PACKAGE);
		if (activity == null || intent.resolveActivity(activity.getPackageManager()) == null) {
			return false;
		}
		activity.startActivity(intent);
		if (callback != null) {
			callback.onResult(new AlipayResult(true, STATUS_CONFIRMING));
		}
		return true;
	}
}
