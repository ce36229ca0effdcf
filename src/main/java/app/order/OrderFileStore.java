/*
 * Keeps a copy of each order as a small text file under the temp/order directory, one file per
 * purchaseInfo and signature pair. saveInBackground writes the fields joined by '|' on a new
 * thread, and parseFile reads them back by the same positions, so the two must change together.
 * listOrders narrows listAll to orders in state 2, and load and delete find a file by recomputing
 * its name.
 */
package app.order;

import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderFileStore {
	public static final String orderDir = "/temp/order/";
	public static final String SEPARATOR = "|";
	public static final String SEPARATOR_REGEX = "\\|";


	/**
	 * Returns at once; the write happens on a new thread and failures are only printed, so a load
	 * straight after may not see the file yet.
	 */
	public static void saveInBackground(final OrderInfo order) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File orderFile = fileFor(order.purchaseInfo, order.signature);
					StringBuilder strBuilder = new StringBuilder();
					// This field order must match the indexes in parseFile; a null field is
					// written as the text null.
					strBuilder.append(order.orderId);
					strBuilder.append(SEPARATOR);
					strBuilder.append(order.jumpUrl);
					strBuilder.append(SEPARATOR);
					strBuilder.append(order.shopItemId);
					strBuilder.append(SEPARATOR);
					strBuilder.append(order.couponId);
					strBuilder.append(SEPARATOR);
					strBuilder.append(order.purchaseInfo);
					strBuilder.append(SEPARATOR);
					strBuilder.append(order.signature);
					strBuilder.append(SEPARATOR);
					strBuilder.append(order.state);
					StreamUtil.writeToFile(orderFile, strBuilder.toString());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void delete(String purchaseInfo, String signature) {
		File orderFile = fileFor(purchaseInfo, signature);
		if (orderFile.exists()) {
			orderFile.delete();
		}
	}

	/**
	 * Adds a null entry for each file that cannot be parsed, and returns null if the path is not a
	 * directory.
	 */
	public static List<OrderInfo> listAll() {
		String dirPath = StorageUtils.ensureDirectory(orderDir);
		File dir = new File(dirPath);
		if (dir.isDirectory()) {
			List<OrderInfo> orders = new ArrayList<OrderInfo>();
			File[] files = dir.listFiles();
			for (File file : files) {
				OrderInfo order = parseFile(file);
				orders.add(order);
			}
			return orders;
		} else {
			return null;
		}
	}

	/**
	 * 获取未完成的订单。
	 */
	public static List<OrderInfo> listOrders() {
		List<OrderInfo> ret = new ArrayList<OrderInfo>();
		List<OrderInfo> orders = listAll();
		if (orders != null) {
			for (OrderInfo order : orders) {
				if (order != null && order.state == 2) {
					ret.add(order);
				}
			}
		}
		return ret;
	}

	/**
	 * The name is the decimal String.hashCode of the two strings joined; for example "a" and "b"
	 * give "ab", hash 97*31+98 = 3105, so the file is 3105. Pairs with equal hashes map to the
	 * same file.
	 */
	private static File fileFor(String purchaseInfo, String signature) {
		String dirPath = StorageUtils.ensureDirectory(orderDir);
		int hash = (purchaseInfo + signature).hashCode();
		String fileName = String.valueOf(hash);
		return new File(dirPath + fileName);
	}

	public static OrderInfo load(String purchaseInfo, String signature) {
		File orderFile = fileFor(purchaseInfo, signature);
		if (orderFile.exists()) {
			OrderInfo order = parseFile(orderFile);
			if (order != null) {
				return order;
			}
		}

		return null;
	}

	/**
	 * At least four fields are needed; fewer throw inside the try and give null. The fields from
	 * the fifth on are optional, and a state that is not an integer becomes 0.
	 */
	private static OrderInfo parseFile(File file) {
		try {
			String itemStr = StreamUtil.readFile(file);
			if (!StringUtil.isEmpty(itemStr)) {
				OrderInfo purchaseInfo = new OrderInfo();
				String[] strs = itemStr.split(SEPARATOR_REGEX);
				int num = strs.length;
				purchaseInfo.orderId = strs[0];
				purchaseInfo.jumpUrl = strs[1];
				purchaseInfo.shopItemId = strs[2];
				purchaseInfo.couponId = strs[3];
				if (num > 4) {
					purchaseInfo.purchaseInfo = strs[4];
				}
				if (num > 5) {
					purchaseInfo.signature = strs[5];
				}
				if (num > 6) {
					try {
						purchaseInfo.state = Integer.valueOf(strs[6]);
					} catch (Throwable e) {
						purchaseInfo.state = 0;
					}
				}
				return purchaseInfo;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
}
