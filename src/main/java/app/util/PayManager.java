package app.util;

import android.content.Context;

import com.ralmetix.app.OrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pay configuration of the app: the account and order defaults of the signed-in user, and
 * the pay channels per product category as the pay server hands them out with the dynamic key.
 * The last configuration received is kept in a file and read back on start.
 */
public class PayManager {
	private static final String CONFIG_FILE = "pay_config.json";
	private static PayManager instance;

	/** The signed-in account and the defaults of its next order. */
	public final OrderInfo config = new OrderInfo();

	private final PayConfig payConfig = new PayConfig();
	private final Map<Long, PayConfig.ProductCategory> categories = new LinkedHashMap<>();
	private String signKey = "";

	public static synchronized PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	public PayConfig getConfig() {
		return payConfig;
	}

	public String getSignKey() {
		return signKey;
	}

	public synchronized PayConfig.ProductCategory getProductCategory(long id) {
		return categories.get(id);
	}

	/** The first group, in any category, of the given pay code. */
	public synchronized PayConfig.ProductGroup getProductGroup(int payCode) {
		for (PayConfig.ProductCategory category : categories.values()) {
			for (PayConfig.ProductGroup group : category.groups) {
				if (group.minVersion == payCode) {
					return group;
				}
			}
		}
		return null;
	}

	/** The first product of the pay code's group whose amount range holds amount; -1 takes any. */
	public synchronized PayConfig.ProductItem getProductItem(int payCode, int amount) {
		PayConfig.ProductGroup group = getProductGroup(payCode);
		if (group == null) {
			return null;
		}
		for (PayConfig.ProductItem item : group.products) {
			if (amount == -1 || ((item.minAmount == -1 || amount >= item.minAmount) && (item.maxAmount == -1 || amount <= item.maxAmount))) {
				return item;
			}
		}
		return null;
	}

	/** Records the server's pay id for every product of the given pay type. */
	public synchronized void putPayId(int payType, int payId) {
		for (PayConfig.ProductCategory category : categories.values()) {
			for (PayConfig.ProductGroup group : category.groups) {
				for (PayConfig.ProductItem item : group.products) {
					if (item.payType == payType) {
						item.payId = payId;
					}
				}
			}
		}
	}

	/**
	 * Takes a configuration from the pay server; on success it replaces the current one and is
	 * kept for the next start.
	 */
	public boolean initConfig(String raw) {
		if (!parse(raw)) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(configFile());
			try {
				out.write(raw.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void loadLocalConfig() {
		File file = configFile();
		if (!file.exists()) {
			return;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			parse(bytes.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refresh() {
		loadLocalConfig();
	}

	private File configFile() {
		Context context = AppContext.getContext();
		return new File(context.getFilesDir(), CONFIG_FILE);
	}

	/**
	 * {"Code":..,"SignKey":..,"Categories":[{"Id":..,"Groups":[{"Label":..,"PayCode":..,
	 * "Products":[{"Name":..,"ChannelId":..,"PayType":..,"PayId":..,"SortOrder":..}]}]}]}
	 */
	private synchronized boolean parse(String raw) {
		try {
			JSONObject json = new JSONObject(raw);
			JSONArray categoryArray = json.getJSONArray("Categories");
			Map<Long, PayConfig.ProductCategory> parsed = new LinkedHashMap<>();
			for (int i = 0; i < categoryArray.length(); i++) {
				JSONObject categoryJson = categoryArray.getJSONObject(i);
				PayConfig.ProductCategory category = payConfig.new ProductCategory();
				JSONArray groupArray = categoryJson.getJSONArray("Groups");
				for (int j = 0; j < groupArray.length(); j++) {
					JSONObject groupJson = groupArray.getJSONObject(j);
					PayConfig.ProductGroup group = payConfig.new ProductGroup();
					group.label = groupJson.optString("Label");
					group.minVersion = groupJson.getInt("PayCode");
					group.maxVersion = group.minVersion;
					JSONArray productArray = groupJson.getJSONArray("Products");
					for (int k = 0; k < productArray.length(); k++) {
						JSONObject productJson = productArray.getJSONObject(k);
						PayConfig.ProductItem item = payConfig.new ProductItem();
						item.productName = productJson.optString("Name");
						item.channelId = productJson.optInt("ChannelId");
						item.payType = productJson.optInt("PayType");
						item.payId = productJson.optInt("PayId");
						item.sortOrder = productJson.optInt("SortOrder", item.sortOrder);
						group.products.add(item);
					}
					category.groups.add(group);
				}
				parsed.put(categoryJson.getLong("Id"), category);
			}
			categories.clear();
			categories.putAll(parsed);
			payConfig.code = json.optString("Code");
			signKey = json.optString("SignKey");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
