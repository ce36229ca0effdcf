/*
 * Reads the screen size from the app context's display metrics, and reads other device facts from
 * Build, the default Locale and the secure settings.
 */
package app.util;

import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts sent with pay orders.
 */
public class DeviceUtils {

	/**
	 * Each call fetches the metrics again, so the values follow the current resources
	 * configuration.
	 */
	private static DisplayMetrics metrics() {
		return AppContext.getContext().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	/**
	 * Apps can no longer read the IMEI; the Android id stands for the device instead.
	 */
	public static String getImei() {
		// The value comes from Settings.Secure.ANDROID_ID, not from the telephony service.
		return android.provider.Settings.Secure.getString(AppContext.getContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	public static String getLocalLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Joins manufacturer, model and release with spaces, giving for example "<maker> <model>
	 * Android 13".
	 */
	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
