/*
 * Declares an order with a status, an id, a string form and a way to build one from JSON.
 */
package app.pay.order;

import org.json.JSONObject;

public interface OrderModel {
	public abstract int getStatus();
	public abstract String getOrderId();
	public abstract String serialize();
	public abstract OrderModel parse(JSONObject json);
}
