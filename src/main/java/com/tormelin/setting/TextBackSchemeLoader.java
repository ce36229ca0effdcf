/*
 * Loads reading-page background and text colour schemes from two sources: built-in asset folders
 * under TextBackImage, each with a cfg.ini read as Properties, and custom scheme directories in
 * writable storage, each holding a scheme.ini. Both paths fill a fresh DisplaySettings field by
 * field. A parse failure is logged, and the fields after it stay unset. initDefaultBackColors must
 * run once to seed SharedPreferences with each built-in scheme's back colour under a flag key.
 * getTextBackColor later reads that store for image-backed schemes and otherwise replaces the
 * alpha of the reader's colour.
 */
package com.tormelin.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.ColorPickerView;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class TextBackSchemeLoader
{
	/**
	 * Display mode marking an image background; fillSchemeFromAssets uses 2 for every scheme
	 * without an image.
	 */
	public static final int BG_TYPE_IMAGE = 1;

	/**
	 * Fallback back colour: used when a hex string fails to parse, when no colour is stored for a
	 * scheme, and as the "not yet seeded" default for the init flag.
	 */
	public static final int DEFAULT_BACK_COLOR_DAY = 0xa0fbfbe3;

	public static final int DEFAULT_BACK_COLOR_NIGHT = 0xb5222222;

	/**
	 * Stored as int 1 after seeding. The read default is DEFAULT_BACK_COLOR_DAY, which is never 1,
	 * so a missing key counts as "not seeded".
	 */
	public static final String PREF_INIT_KEY = "back_page_color_init";

	/**
	 * 内置换肤个数
	 */
	public static final int BUILT_IN_COUNT = 6;

	public static final int STYLE_NONE = 0;

	/**
	 * Custom schemes live at the writable path of this prefix plus the scheme name;
	 * SCHEME_FILE_NAME is appended to that directory's absolute path.
	 */
	public final static String SCHEME_DIR_PREFIX = "/SettingScheme/";

	public final static String SCHEME_FILE_NAME = "/scheme.ini";

	public final static String ASSET_DIR_NAME = "TextBackImage";

	public final static String ASSET_DIR_PATH = ASSET_DIR_NAME + File.separator;

	/**
	 * Preference file whose keys are scheme names and whose int values are ARGB back colours.
	 */
	public static final String PREF_NAME = "back_page_color";

	/**
	 * Static helpers only; no instances are created here.
	 */
	private TextBackSchemeLoader()
	{
	}

	/**
	 * 颜色值转化
	 * 
	 * @param str
	 *            颜色值(0x开头)
	 * @return Color类型颜色值 例：ffffffff
	 */
	public static int parseColorValue(String str)
	{
		String colorValue = "0x";
		// The prefix check is case-insensitive, so "0X" also matches. A null argument throws here,
		// but every caller in this class passes a non-null string.
		if (str.toLowerCase().startsWith(colorValue))
		{
			// The hex digits after the prefix are re-prefixed with '#': "0xff336699" becomes
			// "#ff336699". Color.parseColor throws on a malformed value, and callers catch
			// Throwable.
			return Color.parseColor("#" + str.substring(2));
		}
		else
		{
			return NumberParser.parseHexIntOrDefault(str, DEFAULT_BACK_COLOR_DAY);
		}
	}

	/**
	 * 获取背景色
	 * 
	 * @return Color类型颜色值
	 */
	public static int getTextBackColor()
	{
		// The reader's current colour; only its RGB part survives in the non-image branch.
		int textBackColor = ReadSettings.getInstance().getBackColor();
		String schemeName = ReadSettings.getInstance().getSchemeName();
		String labelName = AppUtils.isCustomColorLabel(schemeName) ? AppUtils.getCustomColorLabel() : schemeName;
		// Looks only in writable storage, so a missing directory gives null and falls to the
		// alpha-forcing branch.
		DisplaySettings displaySetting = loadSchemeByName(labelName);
		if (displaySetting != null && displaySetting.getDisplayMode() == BG_TYPE_IMAGE)
		{

			SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			// The lookup key is the raw scheme name, not the mapped label, matching the keys
			// written by initDefaultBackColors.
			textBackColor = prefs.getInt(schemeName,
					ReadSettings.getInstance().isNightMode() ? DEFAULT_BACK_COLOR_NIGHT : DEFAULT_BACK_COLOR_DAY);
			// Only logs that no seeded or saved colour was found; the default is still returned.
			if (textBackColor == DEFAULT_BACK_COLOR_DAY || textBackColor == DEFAULT_BACK_COLOR_NIGHT)
			{
				Logger.debug("%%  *** topic: default back page color by '" + schemeName + "'!!! ***");
			}
		}
		else
		{
			// Keeps RGB and forces the alpha byte to 0xa0. For example, 0xff336699 becomes
			// 0xa0336699.
			textBackColor = (0xa000 << 16) | (0xffffff & textBackColor);
		}
		Logger.debug("%%  *** schemeName: " + textBackColor);
		return textBackColor;
	}

	/**
	 * Maps three 0..1 float strings to an opaque colour by multiplying by 256 and clamping to 255.
	 * 1.0 gives 256, clamped to 255; 0.5 gives 128. Needs at least three elements and numeric
	 * text, or it throws.
	 */
	private static int parseRgbArray(String[] str)
	{
		// convert text color r,g,b to android color value based on RGBA_8888
		String r = str[0];
		String g = str[1];
		String b = str[2];
		float rf = Float.parseFloat(r);
		float gf = Float.parseFloat(g);
		float bf = Float.parseFloat(b);
		int color = Color.rgb(Math.min(0xff, (int) (rf * 256)), Math.min(0xff, (int) (gf * 256)),
				Math.min(0xff, (int) (bf * 256)));
		return color;
	}

	public static void initDefaultBackColors()
	{
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int hasInit = prefs.getInt(PREF_INIT_KEY, DEFAULT_BACK_COLOR_DAY);
		// The body runs only until the flag has been committed once.
		if (hasInit != 1)
		{
			SharedPreferences.Editor ed = prefs.edit();
			int backColor = DEFAULT_BACK_COLOR_DAY;
			// Built-in asset folders are numbered 1 to BUILT_IN_COUNT.
			for (int i = 1; i <= BUILT_IN_COUNT; i++)
			{
				BufferedReader reader = null;
				try
				{
					String assetPath = ASSET_DIR_PATH + i + "/cfg.ini";
					InputStream is = ApplicationInit.appContext.getAssets().open(assetPath);
					reader = new BufferedReader(new InputStreamReader(is));
					reader.readLine(); // skip the first line
					String line = reader.readLine();
					String schemeName = line.substring(line.indexOf("=") + 1);

					line = reader.readLine();
					line = reader.readLine();
					String value = line.substring(line.indexOf("=") + 1);
					// The literal "null" means no colour and falls back to the day default. A
					// missing line throws NullPointerException, which is caught, and that folder
					// is skipped.
					backColor = "null".equals(value) ? DEFAULT_BACK_COLOR_DAY : parseColorValue(value);
					ed.putInt(schemeName, backColor);
				}
				catch (Exception e)
				{
					Logger.debug(e);
				}
				finally
				{
					StreamUtil.closeQuietly(reader);
				}
			}
			// The flag is set even if some folders failed, so those folders are never seeded on
			// later runs. commit writes synchronously.
			ed.putInt(PREF_INIT_KEY, 1);
			ed.commit();
		}
	}

	/** load asset scheme info. */
	public static DisplaySettings[] loadAssetSchemes(Context context)
	{
		DisplaySettings[] settingList = null;
		String[] fileList = null;
		try
		{
			// Each entry in the asset directory becomes one scheme, with its folder name stored as
			// the background path. An IOException here returns null instead of an array.
			fileList = context.getAssets().list(ASSET_DIR_NAME);
			int length = fileList.length;
			settingList = new DisplaySettings[length];
			DisplaySettings settings;
			for (int i = 0; i < length; i++)
			{
				settings = new DisplaySettings();
				settings.setBackgroundPath(fileList[i]);
				fillSchemeFromAssets(settings, ASSET_DIR_NAME + File.separator + fileList[i]);
				settingList[i] = settings;
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		return settingList;
	}

	/** load scheme properties from the given path */
	private static void loadSchemeProperties(DisplaySettings settings, String fileName)
	{
		File file = new File(fileName);
		// A missing file leaves the settings as the caller filled them.
		if (file.exists())
		{
			Properties prop = new Properties();
			FileReader reader = null;
			try
			{
				reader = new FileReader(file);
				BufferedReader buffer = new BufferedReader(reader);
				// If loading fails, prop stays empty. The parse of backgroundType then receives
				// null and throws, so no field below is set.
				prop.load(buffer);
			}
			catch (IOException e)
			{
				Logger.debug(e);
			}
			finally
			{
				StreamUtil.closeQuietly(reader);
			}
			try
			{
				// Each key is read in order. The first missing or non-numeric value aborts the
				// rest through the outer catch.
				settings.setDisplayMode(Integer.parseInt(prop.getProperty("backgroundType")));
				settings.setImagePath(prop.getProperty("backgroundImagePath", ""));
				settings.setTextureUri(prop.getProperty("backgroundThumbPath", ""));
				settings.setAlphaValue(Integer.parseInt(prop.getProperty("backgroundColor", "0")));
				settings.setSpacing(Integer.parseInt(prop.getProperty("textColor", "0")));
				settings.setScreenLock(Integer.parseInt(prop.getProperty("textSize", "0")));
				String styleIndex = prop.getProperty("styleIndex", "0");
				settings.setPageSpacing(Integer.parseInt(styleIndex));
				settings.setLineSpacing(Integer.parseInt(prop.getProperty("hSpacing", "0")));
				settings.setFontWeight(Integer.parseInt(prop.getProperty("vSpacing", "0")));
				// The text "null" in these flag keys is stored as a real null.
				String fontStyleValue = prop.getProperty("boldFlag", "null");
				if (!fontStyleValue.equals("null"))
					settings.setFaceName(fontStyleValue);
				else
					settings.setFaceName(null);

				fontStyleValue = prop.getProperty("underLineFlag", "null");
				if (!fontStyleValue.equals("null"))
					settings.setThemeName(fontStyleValue);
				else
					settings.setThemeName(null);

				fontStyleValue = prop.getProperty("italicFlag", "null");
				if (!fontStyleValue.equals("null"))
					settings.setIconName(fontStyleValue);
				else
					settings.setIconName(null);
				settings.setTimestamp(Long.parseLong(prop.getProperty("createTime", "0")));
				settings.setDefaultText(prop.getProperty("fontStyleName", ""));

				// 值为空或"null"时使用默认值
				String pointXValue = prop.getProperty("pointX", "0");
				// Both empty and "null" coordinates fall back to the colour picker's default float
				// string; an absent key yields "0".
				if (TextUtils.isEmpty(pointXValue) || "null".equalsIgnoreCase(pointXValue))
				{
					pointXValue = ColorPickerView.DEFAULT_FLOAT_STRING;
				}
				String pointYValue = prop.getProperty("pointY", "0");
				if (TextUtils.isEmpty(pointYValue) || "null".equalsIgnoreCase(pointYValue))
				{
					pointYValue = ColorPickerView.DEFAULT_FLOAT_STRING;
				}
				String S_pointXValue = prop.getProperty("secendPointX", "0");
				if (TextUtils.isEmpty(S_pointXValue) || "null".equalsIgnoreCase(S_pointXValue))
				{
					S_pointXValue = ColorPickerView.DEFAULT_FLOAT_STRING;
				}
				String S_pointYValue = prop.getProperty("secendPointY", "0");
				if (TextUtils.isEmpty(S_pointYValue) || "null".equalsIgnoreCase(S_pointYValue))
				{
					S_pointYValue = ColorPickerView.DEFAULT_FLOAT_STRING;
				}
				// The two picker points are stored together as a two-element array, first point
				// first.
				PointF firstPoint = new PointF(Float.parseFloat(pointXValue), Float.parseFloat(pointYValue));
				PointF secondPoint = new PointF(Float.parseFloat(S_pointXValue), Float.parseFloat(S_pointYValue));
				PointF[] points = new PointF[] { firstPoint, secondPoint };
				settings.setPoints(points);

				String tan = prop.getProperty("tansPercent", "0");
				if (TextUtils.isEmpty(tan) || "null".equalsIgnoreCase(tan))
				{
					tan = ColorPickerView.DEFAULT_FLOAT_STRING;
				}
				String S_tan = prop.getProperty("secendTansPercent", "0");
				if (TextUtils.isEmpty(S_tan) || "null".equalsIgnoreCase(S_tan))
				{
					S_tan = ColorPickerView.DEFAULT_FLOAT_STRING;
				}
				// Stored as a two-element array, in the same order as the points.
				float[] tans = new float[] { Float.parseFloat(tan), Float.parseFloat(S_tan) };
				settings.setMargins(tans);
				settings.setWidthLimit(Integer.parseInt(prop.getProperty("chapterLineColor", "0")));
				settings.setPaddingTop(Integer.parseInt(prop.getProperty("titleLineColor", "0")));
				settings.setPaddingBottom(Integer.parseInt(prop.getProperty("chapterBgColor", "0")));
				settings.setPaddingRight(Integer.parseInt(prop.getProperty("chapterTextColor", "0")));
				int styleColor = 0;
				String colorValue = prop.getProperty("styleMode", "0");
				if (!StringUtil.isEmpty(styleIndex))
				{
					styleColor = Integer.valueOf(colorValue);
				}
				settings.setPageIndex(styleColor);

				settings.setOverlayUri(prop.getProperty("backgroundTileMode", ""));

				try
				{
					// The netId parse has its own catch so that a bad id does not count as a
					// failed load; the orientation is simply left unchanged.
					String netId = prop.getProperty("netId", "");
					if (!TextUtils.isEmpty(netId))
					{
						settings.setOrientation(Integer.parseInt(netId));
					}
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}

			}
			catch (Throwable e)
			{
				Logger.debug(e);
			}
		}
	}

	/**
	 * No range check: a missing folder is logged inside fillSchemeFromAssets, and a non-null
	 * settings object is still returned with asset defaults.
	 */
	public static DisplaySettings loadBuiltInScheme(int scheme)
	{
		DisplaySettings settings = new DisplaySettings();

		// load from assets
		fillBuiltInScheme(settings, scheme);
		return settings;
	}

	/** load custom scheme info. */
	public static DisplaySettings loadSchemeByName(String name)
	{
		// Returns null when no directory with this name exists.
		File schemeDir = new File(StorageUtils.getWritablePath(SCHEME_DIR_PREFIX + name));
		return loadSchemeFromDir(schemeDir);
	}

	public static DisplaySettings[] loadDefaultAssetSchemes()
	{
		return loadAssetSchemes(ApplicationInit.appContext);
	}

	public int getBuiltInCount()
	{
		return BUILT_IN_COUNT;
	}

	public static DisplaySettings loadSchemeFromDir(File schemeDir)
	{
		// customText receives the absolute directory path and backgroundPath receives the bare
		// directory name, before scheme.ini is read.
		if (schemeDir != null && schemeDir.exists() == true)
		{
			DisplaySettings settings = new DisplaySettings();
			String schemeDirPath = schemeDir.getAbsolutePath();
			settings.setCustomText(schemeDirPath);
			String schemeFilePath = schemeDirPath + SCHEME_FILE_NAME;
			settings.setBackgroundPath(schemeDir.getName());
			loadSchemeProperties(settings, schemeFilePath);
			return settings;
		}
		return null;
	}

	private static void fillBuiltInScheme(DisplaySettings settings, int i)
	{
		String dir = ASSET_DIR_PATH + i;
		fillSchemeFromAssets(settings, dir);
	}

	private static void fillSchemeFromAssets(DisplaySettings settings, String assetPath)
	{
		BufferedReader reader = null;
		InputStream is = null;
		Properties props = new Properties();
		try
		{
			// Unlike initDefaultBackColors, this path reads cfg.ini as key=value Properties, so
			// line order does not matter.
			String cfgPath = assetPath + "/cfg.ini";
			is = ApplicationInit.appContext.getAssets().open(cfgPath);
			reader = new BufferedReader(new InputStreamReader(is));
			props.load(reader);
		}
		catch (IOException e)
		{
			Logger.debug(e);

		}
		finally
		{
			StreamUtil.closeQuietly(reader);
			// Both are closed because the reader may be null if the open succeeded but wrapping it
			// failed.
			StreamUtil.closeQuietly(is);
		}

		try
		{
			String str = props.getProperty("bkimg", "");
			// An image background needs a non-empty bkimg other than "null". Its path is relative
			// to the scheme folder: "TextBackImage/3" and "bg.jpg" give "TextBackImage/3/bg.jpg".
			if (!"null".equals(str) && !StringUtil.isEmpty(str))
			{
				settings.setDisplayMode(BG_TYPE_IMAGE);
				settings.setImagePath(assetPath + File.separator + str);
			}
			else
			{
				settings.setDisplayMode(2);
			}
			str = props.getProperty("bkthumb", "");

			// An empty thumbnail stays empty instead of becoming a bare folder path.
			settings.setTextureUri(StringUtil.isEmpty(str) ? "" : assetPath + File.separator + str);
			// The tile mode defaults to "stretch" when the key is absent.
			settings.setOverlayUri(props.getProperty("bkmode", "stretch"));
			// Colour keys use parseColorValue, which accepts either a 0x-prefixed value or a plain
			// hex value.
			settings.setSpacing(parseColorValue(props.getProperty("fontcolor", "")));
			settings.setAlphaValue(parseColorValue(props.getProperty("bgcolor", "")));
			String styleIndex = props.getProperty("styleIndex", "0");
			settings.setPageSpacing(Integer.parseInt(styleIndex));
			settings.setWidthLimit(parseColorValue(props.getProperty("bigline", "")));
			settings.setPaddingTop(parseColorValue(props.getProperty("titleline", "")));
			settings.setPaddingBottom(parseColorValue(props.getProperty("textbg", "")));
			settings.setPaddingRight(parseColorValue(props.getProperty("textcolor", "")));
			int styleColor = 0;
			str = props.getProperty("styleMode", "0");
			// styleMode is stored as the page index, defaulting to 0 when the key is absent.
			if (!StringUtil.isEmpty(styleIndex))
			{
				styleColor = Integer.valueOf(str);
			}
			settings.setPageIndex(styleColor);
		}
		catch (Throwable e)
		{
			Logger.debug(e);
		}
	}
}
