/*
 * A lazily created singleton that rewrites URL hosts through a server-supplied map while the user
 * has a valid order. Two AsyncTasks fetch the order state and the host map from signed server URLs
 * and, on the main thread, pass them to updateOrderState and setHostMap; UnionProxyViewActivity
 * also feeds updateOrderState from page cookies. rewriteUrl swaps a URL's host only while active,
 * hasValidOrder and a non-empty hostMap all hold, and isActive also needs proxyEnabled, which only
 * refreshProxyState sets.
 */
package com.tormelin.download.url;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.tormelin.MetaDataUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.HttpUtil;
import com.tormelin.changdulib.util.PhoneInfo;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.CollectionUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlProxyManager implements UrlProxyListener {

	public static String BASE_URL = "http://203.0.113.10:15088";

	public static String webBaseUrl = " http://203.0.113.10:16001";

	static String appId = "";
	static String appKey = "";

	public static final boolean DEBUG_MODE = false;

	private static UrlProxyManager instance;

	public static UrlProxyManager getInstance() {
		if (instance == null)
			instance = new UrlProxyManager();
		return instance;
	}

	boolean active = false;

	public String orderState = "";

	/**
	 * Fetches the order state off the main thread. A parse failure or a non-zero 'state' field
	 * yields an empty string, which onPostExecute still forwards to updateOrderState.
	 */
	class OrderStateTask extends AsyncTask<Object, Object, Object> {

		private final Context context;

		public OrderStateTask(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object... params) {
			String result = HttpUtil.fetchUrlContent(buildSignedUrl(context, ORDER_STATE_PATH));

			JSONObject object = null;
			try {
				object = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String orderState = "";
			if (object != null) {
				int state = object.optInt("state", -1);
				if (state == 0) {
					JSONObject dataJson = object.optJSONObject("data");
					orderState = dataJson.optString("order_state", "");
				}
			}
			Logger.d("result:" + result);
			return orderState;
		}

		@Override
		protected void onPostExecute(Object result) {
			String orderState = (String) result;
			updateOrderState(orderState);
		}
	}

	/**
	 * Builds a sourceurl-to-agenturl map from the 'data' array, where a repeated sourceurl keeps
	 * the last agenturl. A parse failure or a non-zero state yields null, and setHostMap(null)
	 * turns rewriting off. rewriteUrl looks entries up by bare host, so only keys equal to a URL
	 * host ever match.
	 */
	class ProxyAddressTask extends AsyncTask<Object, Object, Object> {

		private Context context;

		public ProxyAddressTask(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object... params) {
			String result = HttpUtil.fetchUrlContent(buildAddressUrl(context));

			JSONObject object = null;
			try {
				object = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Map<String, String> hostMap = null;
			if (object != null) {
				int state = object.optInt("state", -1);
				if (state == 0) {
					JSONArray dataJson = object.optJSONArray("data");
					int length = dataJson.length();
					hostMap = new HashMap<>(length);
					for (int i = 0; i < length; i++) {
						JSONObject itemJson = dataJson.optJSONObject(i);
						String srcUrl = itemJson.optString("sourceurl");
						String agentUrl = itemJson.optString("agenturl");
						hostMap.put(srcUrl, agentUrl);
					}
				}
			}
			return hostMap;
		}

		@Override
		protected void onPostExecute(Object result) {
			Map<String, String> hostMap = null;
			if (result instanceof Map) {
				hostMap = (Map<String, String>) result;
			}
			setHostMap(hostMap);
		}
	}

	private static final String ORDER_STATE_PATH = "/appApi/getUserOrderState.ashx?";
	private static final String LOCATION_PATH = "/appApi/getPhoneNumberLocation.ashx?";
	private static final String PROXY_ADDRESS_PATH = "/appApi/getProxyAddress.ashx?";

	public void init(Context context) {
	}

	public void reset() {
	}

	/**
	 * The context is unused. proxyEnabled follows mobile connectivity and stays false until this
	 * is called, which keeps isActive and isTrialActive false.
	 */
	public void refreshProxyState(Context context) {
		proxyEnabled = DownloadHelper.isMobileConnected();
	}

	public static final String DEFAULT_VALUE = "";

	private boolean proxyEnabled;

	/**
	 * Signs the four core parameters and appends the rest unsigned. The millisecond clock is cut
	 * to its first 10 digits, e.g. 1234567890123 gives 1234567890, and dynamickey is that value
	 * mod 3 (here 0). appid, dynamickey, phonenum and timestamp are sorted lexicographically,
	 * joined, stripped of the '&' separator, suffixed with '&' and appKey, Base64-encoded without
	 * line breaks, digested with Md5Util.digest and upper-cased.
	 */
	private String buildSignedUrl(Context context, String path) {
		String url;
		String timestamp = String.valueOf(System.currentTimeMillis());
		if(timestamp.length() >= 10){
			timestamp = timestamp.substring(0,10);
		}
		long timeNum = Long.parseLong(timestamp);
		String dynamicKey = timeNum % 3 + DEFAULT_VALUE;
		String timeStr = timeNum + DEFAULT_VALUE;
		String phoneNumber = getPhoneNumber(context);
		String versionName = MetaDataUtils.getVersionName(context);
		// String concatenation turns a null device id into the text 'null'.
		String imsi = "" + PhoneInfo.getDeviceId(context);

		List<String> params = new ArrayList<String>();

		params.add("appid=" + appId + "&");
		params.add("timestamp=" + timeStr + "&");
		params.add("phonenum=" + phoneNumber + "&");
		params.add("dynamickey=" + dynamicKey + "&");

		// 排序
		CollectionUtils.sortListUnchecked(params, new Comparator<String>() {
			@Override
			public int compare(String object1, String object2) {
				return object1.compareTo(object2);
			}

		});
		// 签名：排序后的参数拼接appKey，Base64后取摘要并转大写
		String sign = StringUtil.join(params);
		sign = StringUtil.trimSeparator(sign, "&");
		sign += "&" + appKey;
		sign = new String(Base64.encode(sign.getBytes(), Base64.NO_WRAP));
		sign = Md5Util.digest(sign).toUpperCase();
		String deviceType = "android";

		// These are added after signing, so devicetype, version, imsi and channelid follow the
		// sorted part in insertion order and are not covered by sign.
		params.add("devicetype=" + deviceType + "&");
		params.add("version=" + versionName + "&");
		params.add("imsi=" + imsi + "&");
		params.add("channelid=" + "app" + "&");

		String urlParams = StringUtil.join(params);
		urlParams = StringUtil.trimSeparator(urlParams, "&");

		url = BASE_URL + path + urlParams + "&sign=" + sign;

		return url;
	}

	/**
	 * Same scheme as buildSignedUrl but without phonenum, so only appid, dynamickey and timestamp
	 * are signed; the getPhoneNumber result is discarded.
	 */
	private String buildAddressUrl(Context context) {
		String url;
		long timeNum = Long.parseLong(String.valueOf(System.currentTimeMillis()).substring(0, 10));
		String dynamicKey = timeNum % 3 + DEFAULT_VALUE;
		String timeStr = timeNum + DEFAULT_VALUE;
		getPhoneNumber(context);
		String versionName = MetaDataUtils.getVersionName(context);
		String imsi = "" + PhoneInfo.getDeviceId(context);

		List<String> params = new ArrayList<String>();

		params.add("appid=" + appId + "&");
		params.add("timestamp=" + timeStr + "&");
		params.add("dynamickey=" + dynamicKey + "&");

		// 排序
		CollectionUtils.sortListUnchecked(params, new Comparator<String>() {
			@Override
			public int compare(String object1, String object2) {
				return object1.compareTo(object2);
			}

		});
		// 签名：排序后的参数拼接appKey，Base64后取摘要并转大写
		String sign = StringUtil.join(params);
		sign = StringUtil.trimSeparator(sign, "&");
		sign += "&" + appKey;
		sign = new String(Base64.encode(sign.getBytes(), Base64.NO_WRAP));
		sign = Md5Util.digest(sign).toUpperCase();
		String deviceType = "android";

		params.add("devicetype=" + deviceType + "&");
		params.add("version=" + versionName + "&");
		params.add("imsi=" + imsi + "&");
		params.add("channelid=" + "app" + "&");

		String urlParams = StringUtil.join(params);
		urlParams = StringUtil.trimSeparator(urlParams, "&");

		url = BASE_URL + PROXY_ADDRESS_PATH + urlParams + "&sign=" + sign;

		return url;
	}

	/**
	 * Builds the unsigned page URL opened by UnionProxyViewActivity. Parameters keep insertion
	 * order, and a failed version lookup is sent as 'version=null'.
	 */
	public String buildWebUrl(Context context) {
		String url;
		long timeNum = Long.parseLong(String.valueOf(System.currentTimeMillis()).substring(0, 10));
		String dynamicKey = timeNum % 3 + DEFAULT_VALUE;
		String timeStr = timeNum + DEFAULT_VALUE;
		String phoneNumber = getPhoneNumber(context);
		String versionName;
		try {
			versionName = MetaDataUtils.getVersionName(context);
		} catch (Throwable e) {
			e.printStackTrace();
			versionName = null;
		}
		String imsi = "" + PhoneInfo.getDeviceId(context);

		List<String> params = new ArrayList<String>();

		params.add("appid=" + appId + "&");
		params.add("timestamp=" + timeStr + "&");
		params.add("phonenum=" + phoneNumber + "&");

		String deviceType = "android";

		params.add("devicetype=" + deviceType + "&");
		params.add("version=" + versionName + "&");
		params.add("imsi=" + imsi + "&");
		params.add("channelid=" + "app" + "&");

		String wapUrlParams = StringUtil.join(params);
		wapUrlParams = StringUtil.trimSeparator(wapUrlParams, "&");

		url = webBaseUrl + "/Index.html?" + wapUrlParams;

		return url;
	}

	/**
	 * A null number becomes DEFAULT_VALUE, and a longer number keeps its last 11 characters, e.g.
	 * '0012345678901' gives '12345678901'.
	 */
	public String getPhoneNumber(Context context) {
		String phoneNumber = PhoneInfo.getPhoneNumber(context);
		if (phoneNumber == null) {
			phoneNumber = DEFAULT_VALUE;
		}
		// 只保留最后11位
		if(phoneNumber.length() > 11){
			phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
		}
		StringUtil.isEmpty(phoneNumber);
		return phoneNumber;
	}

	/**
	 * Only "1", "2" and "3" count as valid. A null argument would throw, because a switch on a
	 * String dereferences it, so callers must pass non-null values.
	 */
	public static boolean isValidState(String state) {
		switch (state) {
			case "1":
			case "2":
			case "3":
				return true;
		}
		return false;
	}

	public void updateOrderState(String orderState) {
		if (orderState == null) {
			orderState = DEFAULT_VALUE;
		}

		// Recomputed before the early return, so hasValidOrder reflects the latest state even when
		// nothing else changes.
		hasValidOrder = isValidState(orderState);

		if (orderState.equals(this.orderState) && hostMap != null && hostMap.size() > 0)
			return;

		this.orderState = orderState;

		// An invalid state empties the current map in place. E.g. moving from "2" to "0" clears
		// it, so rewriteUrl stops swapping hosts until setHostMap supplies a new map.
		if (!hasValidOrder && hostMap != null) {
			hostMap.clear();
		}
	}

	boolean hasValidOrder = false;

	public boolean hasOrder() {
		return active && hasValidOrder;
	}

	Map<String, String> hostMap;

	public void setHostMap(Map<String, String> hostMap) {
		this.hostMap = hostMap;
	}

	@Override
	public void onHostChanged(String oldHost, String newHost) {

	}

	/**
	 * Returning null lets the composite fall through to other listeners.
	 */
	@Override
	public String resolveProxy(String url) {
		return null;
	}

	@Override
	public void onError(String url, Throwable error) {
		ProxyEvents.logError(this, url, error);
	}

	@Override
	public String rewriteUrl(String url) {
		if (active && hasValidOrder && hostMap != null && hostMap.size() > 0) {
			String host = "";
			try {
				host = (new URL(url)).getHost();
            } catch (Throwable ignored) {
            }
            
			// A malformed URL leaves host empty and the URL unchanged. With h1 mapped to h2, a URL
			// whose host is h1 comes back with h2 in its place.
			if (!StringUtil.isEmpty(host)) {
				String newHost = hostMap.get(host);
				if (!StringUtil.isEmpty(newHost)) {
					url = url.replace(host, newHost);
				}
			}
		}

		return url;
	}

	@Override
	public boolean isActive() {
		// Unlike rewriteUrl, this also requires proxyEnabled, and UrlProxyHolder's composite calls
		// rewriteUrl only on listeners that report active.
		return active && proxyEnabled && hasValidOrder;
	}

	public boolean isEnabled() {
		return false;
	}

	public boolean isTrialActive() {
		// True when proxying is possible but no valid order exists.
		return active && proxyEnabled && !hasValidOrder;
	}
}
