package app.order;

/**
 * A Google Play order as the app keeps it until the server confirms it: one row of t_order_v2
 * (OrderDao) or one file of OrderFileStore.
 */
public class OrderInfo {
	public int id;
	public String shopItemId;
	public String jumpUrl;
	public String orderId;
	public String purchaseInfo;
	public String signature;
	public String couponId;
	public int state;
}
