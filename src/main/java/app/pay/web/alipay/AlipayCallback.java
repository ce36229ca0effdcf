package app.pay.web.alipay;

/**
 * Hears how an Alipay payment handed to the Alipay app or caught in a pay page went.
 */
public interface AlipayCallback {
	void onResult(AlipayResult result);
}
