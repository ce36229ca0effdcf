package app.core.charge.model;

/**
 * Charge offers as the pay screens list them: the top items of a channel and its bottom pay items.
 */
public class ChargeData {
	public static class ChargeInfo {
		public int id;
		public String title;
		public String detail;
		public String remark;
		public String tipStr;
		public String extStr;
		public int shopItemId;
		public String itemId;
		public int shopItemType;
		public String tipColor;
		public String price;
		public boolean isDefault;
		public int shopPayType;
		public String oldItemId;
	}

	public static class PayItem {
		public int price;
		public int amount;
		public String extStr;
		public String tipStr;
	}
}
