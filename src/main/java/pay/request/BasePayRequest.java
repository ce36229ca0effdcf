/*
 * Pay request whose payload is a BytesSource and whose version and header code are both 11000.
 */
package pay.request;

import app.pay.order.PaySignRequest;

public class BasePayRequest extends PaySignRequest {
	public BasePayRequest() {
		this.source = new BytesSource();
		this.version = 11000;
		header.code = 11000;
	}

}
