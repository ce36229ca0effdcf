package app.pay.web.alipay;

public class AlipayResult {
	/** The payment reached Alipay. */
	public final boolean success;
	/** Alipay's state code of the payment, for the pay page. */
	public final String status;

	public AlipayResult(boolean success, String status) {
		this.success = success;
		this.status = status;
	}
}
