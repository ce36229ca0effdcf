/*
 * Holds one order's times, status, id, token, pay type, channel, raw JSON and pay source as public
 * fields; getStatus and getOrderId return the matching fields.
 */
package app.pay.order;

import org.json.JSONObject;

public class PayOrder implements OrderModel{
	public long startTime = 0;
	public long endTime = 0;
	public int status = 0;
	public String orderId = "";
	public String token = "";
	public int payType = 1; 
	/**
	 * Starts at -1, unlike the other int fields, which start at 0 or 1.
	 */
	public int channel = -1;
	public JSONObject json = null;
	public PaySource source = null;

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getOrderId() {
		return orderId;
	}

	@Override
	public String serialize() {
		return "";
	}

	@Override
	public OrderModel parse(JSONObject json) {
		return null;
	}
}
