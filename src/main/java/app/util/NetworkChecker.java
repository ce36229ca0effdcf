/*
 * Utility methods for the pay screens. They check whether a network is connected and show a toast
 * when it is not. Pay settings are stored in one private SharedPreferences file: string values,
 * per-pay-id counters, the last amount per pay type and the quick-recharge channel and amounts.
 * The class also URL-encodes and decodes parameters, checks whether an app is installed and opens
 * links in an external app or in WebViewActivity.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;

import com.tormelin.common.ToastHelper;
import com.ralmetix.android.lib.R;
import com.ralmetix.app.WebViewActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Helpers of the pay screens: the network state, the pay preferences (last channel and amount,
 * quick-recharge values), parameter encoding, installed apps and opening links.
 */
public class NetworkChecker {
	/**
	 * Every preference method below reads and writes this single file.
	 */
	private static final String PREFS = "ipay_settings";

	private static SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// If the connectivity service is missing, or there is no active network, the result is
		// treated as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Tells the user when there is no network; returns whether there is one.
	 */
	public static boolean check(Context context) {
		boolean connected = isConnected();
		if (!connected) {
			// The toast uses the context that was passed in, so the context must be able to
			// resolve the app's string resources.
			ToastHelper.showShortText(context.getString(R.string.ipay_connect_to_server_failed));
		}
		return connected;
	}

	public static String encodeParam(String value) {
		try {
			// A null value is encoded as an empty string, and a space becomes "+" in the result.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A malformed percent escape makes this throw, and "+" decodes to a space.
	 */
	public static String decode(String value) throws Exception {
		return URLDecoder.decode(value, "UTF-8");
	}

	public static String getString(String key) {
		// A missing key gives "" rather than null.
		return prefs().getString(key, "");
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static void addPayCount(String payId, int count) {
		String key = "paycount_" + payId;
		// Adds to the stored count under "paycount_" plus the pay id. For example, a count of 2
		// for id "7" becomes 5 after addPayCount("7", 3).
		prefs().edit().putInt(key, prefs().getInt(key, 0) + count).apply();
	}

	public static void recordPayMoney(Context context, int payType, double money) {
		// Stores the amount as text under "paymoney_" plus the pay type, so 10 is saved as "10.0".
		prefs().edit().putString("paymoney_" + payType, String.valueOf(money)).apply();
	}

	public static void setQuickRecharge(Context context, int channel, double defaultMoney) {
		// Both values go into one editor, so they are applied together.
		prefs().edit().putInt("quick_recharge_channel", channel)
				.putString("quick_recharge_money", String.valueOf(defaultMoney)).apply();
	}

	public static void setLeastMoney(Context context, String leastMoney) {
		prefs().edit().putString("quick_recharge_least_money", leastMoney).apply();
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Any package that can be looked up counts as installed; NameNotFoundException means
			// it cannot be found.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openExternal(String url, Activity activity) {
		// Throws ActivityNotFoundException if no app on the device handles the link.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void openInternal(String url, Activity activity) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		// WebViewActivity reads the address from the "url" extra.
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	public static float applyDimension(int unit, float value) {
		// Converts a value in the given unit to pixels. For example, COMPLEX_UNIT_DIP 16 at
		// density 2 gives 32.0.
		return TypedValue.applyDimension(unit, value, AppContext.getContext().getResources().getDisplayMetrics());
	}
}
