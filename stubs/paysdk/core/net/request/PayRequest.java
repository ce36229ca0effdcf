/*
 * Stand-in for the pay SDK's create-order request (paysdk.core.net.request.PayRequest): a signed
 * pay request (code 120006) whose source is the order's parameters.
 */
package paysdk.core.net.request;

import app.pay.order.PaySignRequest;

public class PayRequest extends PaySignRequest {
    public final OrderParams body = new OrderParams();

    public PayRequest() {
        this.source = body;
        this.version = 120006;
        header.code = 120006;
    }
}
