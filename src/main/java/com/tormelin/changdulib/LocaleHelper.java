/*
 * Reads the language choice stored in the "current_language" preferences and turns it into a
 * Locale, a context whose configuration uses that Locale, or converted text. Any stored value
 * other than the simplified or traditional keys falls back to the system default locale.
 */
package com.tormelin.changdulib;

import android.content.Context;
import android.content.res.Configuration;

import com.tormelin.changdulib.config.AnalyticsConfig;
import com.tormelin.changdulib.util.StringCipher;

import java.util.Locale;

/**
 * 应用语言：SettingLanguageActivity 存在偏好 "current_language" 里的选择
 * （language_system / language_simplified / language_traditional），未选时跟随系统。
 */
public class LocaleHelper {

	private static final String PREFS = "current_language";

	private static String getLanguage(Context context) {
		// The same name serves as both the preferences file and the key, and when nothing is
		// stored the result is "language_system".
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, "language_system");
	}

	public static boolean isTraditional(Context context) {
		return "language_traditional".equals(getLanguage(context));
	}

	public static Locale getLocale(Context context) {
		String language = getLanguage(context);
		if ("language_simplified".equals(language)) {
			return Locale.SIMPLIFIED_CHINESE;
		} else if ("language_traditional".equals(language)) {
			return Locale.TRADITIONAL_CHINESE;
		}
		return Locale.getDefault();
	}

	/** 按所选语言包一层 Context（attachBaseContext 用）。 */
	public static Context wrapContext(Context context) {
		// Copies the configuration so the caller's resources are left unchanged.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(getLocale(context));
		return context.createConfigurationContext(config);
	}

	/** 选了繁体时把文字转为繁体，否则原样返回。 */
	public static String localizeText(String text) {
		Context context = AnalyticsConfig.getContext();
		// The text is returned unchanged when it is null, when AnalyticsConfig has no context yet,
		// or when traditional is not chosen.
		if (text == null || context == null || !isTraditional(context)) {
			return text;
		}
		return StringCipher.getInstance().decrypt(text);
	}

	public static String convert(String text) {
		return localizeText(text);
	}

	public static String convertText(String text) {
		return localizeText(text);
	}
}
