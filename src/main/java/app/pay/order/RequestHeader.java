package app.pay.order;

/**
 * Leading parameters of a signed pay request: who asks (merchant, app, session), the request code
 * and the signature.
 */
public class RequestHeader {
	public int code;
	public String sign = "";

	public String toParamString() {
		return "MerchantID=" + PayConstants.merchantId
				+ "&AppID=" + PayConstants.appId
				+ "&SessionID=" + PayConstants.sessionId
				+ "&Code=" + code
				+ "&Sign=" + sign;
	}
}
