/*
 * Serves reading and app preferences from one process-wide instance backed by the
 * SharedPreferences file "setting". Getters read prefs on each call and most setters write at once
 * with apply. The only values held in memory are the day/night flag, a decoded background, a cover
 * bitmap and an unsaved font-size preview. mode() turns keys into "day_" or "night_" variants, so
 * the current dayMode decides which copy a call touches. dayMode is read at load but stored only
 * by save, and saveState/restoreState keep it across activity recreation. Change flags build up
 * until isResetTypeset reads and clears them.
 */
package com.tormelin.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.changdulib.config.AnalyticsConfig;
import com.tormelin.R;
import com.tormelin.changdulib.LocaleHelper;

import java.io.File;
import java.io.InputStream;

/**
 * 阅读设置与应用偏好。数值保存在 SharedPreferences "setting" 中；字号、行距、字距、字体样式、
 * 颜色与背景按日间/夜间各存一份，读写时取当前模式那份。字体名沿用 "font" 文件中
 * fontStyleDayMode / fontStyleNightMode 两个键（SettingAll、TypefaceActivity 也写这两个键）。
 */
public class ReadSettings {

	/** 字号下标，字号 = 下标 + 12。 */
	public static final int DEFAULT_FONT_SIZE = 6;
	/**
	 * Fallback for both the day and the night lineSpacing keys when nothing is stored.
	 */
	public static final int DEFAULT_LINE_SPACING = 4;

	/**
	 * Day-mode text fallback shared by getTextColor and getDayTextColor.
	 */
	private static final int DEFAULT_TEXT_COLOR = Color.rgb(51, 0, 0);
	private static final int DEFAULT_COLOR_INDEX = 4;
	/**
	 * Fallbacks for a mode with no stored value: night text colour, then day and night background
	 * colours, chosen in getTextColor and getBackgroundColor by the current mode.
	 */
	private static final int NIGHT_TEXT_COLOR = 0xff6b6b6b;
	private static final int DAY_BG_COLOR = 0xfff6efdf;
	private static final int NIGHT_BG_COLOR = 0xff161616;

	/**
	 * Created lazily by getInstance; every static helper below goes through it.
	 */
	private static ReadSettings instance;

	/**
	 * These public fields live only in memory on the shared instance, so they return to these
	 * initial values when the process starts again.
	 */
	public boolean drawPaddingEnabled = true;
	/**
	 * Set only by setScreenSet in this class and not written to preferences here.
	 */
	public boolean isLandscape;
	public int layoutOption;
	public int margin = 2;
	public int messageIconInterval = 1;
	public boolean newMessageIconEnabled = true;
	public int percentIconInterval = 1;
	public boolean percentIconVisible = true;
	public boolean showMessageIcon = true;

	/**
	 * Assigned by reloadSettings; every getter and putter dereferences it, so reloadSettings must
	 * run before any of them, which getInstance ensures.
	 */
	private SharedPreferences prefs;
	/**
	 * Chooses the key prefix through mode(); changing it alone does not touch the file until save.
	 */
	private boolean dayMode;
	/**
	 * Set by calls that change layout-affecting values; isResetTypeset ORs the three and clears
	 * them.
	 */
	private boolean propertiesChanged;
	private boolean styleChanged;
	private boolean fontChanged;
	private boolean schemesLoaded;
	private int statues;
	/**
	 * Cached decoded background and the path it came from; getBackgroundDrawable reuses it only
	 * while the path matches, and setDayMode, the background setters and release drop it.
	 */
	private Drawable backgroundDrawable;
	private String backgroundDrawablePath;
	/**
	 * Default cover decoded once by getImageBitmap and cleared by release.
	 */
	private Bitmap imageBitmap;
	/**
	 * Non-null while a font size is previewed without saving; it overrides the stored textSize in
	 * getFontSizeIndex.
	 */
	private Integer fontSizePreview;

	/**
	 * Synchronized so concurrent first calls create and load a single instance; reloadSettings
	 * runs before the instance is handed out.
	 */
	public static synchronized ReadSettings getInstance() {
		if (instance == null) {
			instance = new ReadSettings();
			instance.reloadSettings();
		}
		return instance;
	}

	/** 从偏好文件重新读入（其他进程改过设置之后）。 */
	public static void refresh() {
		// Rereads dayMode from the file, which discards any unsaved mode switch; cached drawables
		// and the preview size remain.
		getInstance().reloadSettings();
	}

	/** 看图前丢弃未保存的临时改动与缓存的背景。 */
	public static void resetForImageView() {
		// release runs first so the preview size and cached background are gone before dayMode is
		// reread.
		getInstance().release();
		getInstance().reloadSettings();
	}

	public static SharedPreferences getPreferences(String name) {
		// Opens a named private preferences file; this class uses "setting" and "font".
		return AnalyticsConfig.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void reloadSettings() {
		prefs = getPreferences("setting");
		// A missing key means day mode.
		dayMode = prefs.getBoolean("dayMode", true);
	}

	public void save(Context context) {
		// commit writes synchronously, unlike the apply used by the other setters, so the flag is
		// on disk when this returns.
		prefs.edit().putBoolean("dayMode", dayMode).commit();
	}

	public void resetToDefault() {
		// Both files are cleared synchronously, then caches are dropped and dayMode is reread, so
		// it returns to true and every getter falls back to its built-in default.
		prefs.edit().clear().commit();
		getPreferences("font").edit().clear().commit();
		release();
		reloadSettings();
	}

	/** 页面重建时保留尚未 save 的日夜模式。 */
	public void saveState(Bundle outState) {
		outState.putBoolean("readSettings.dayMode", dayMode);
	}

	public void restoreState(Bundle savedInstanceState) {
		// Goes through setDayMode so the cached background is dropped; a null Bundle or one
		// without the key leaves the current mode.
		if (savedInstanceState != null && savedInstanceState.containsKey("readSettings.dayMode")) {
			setDayMode(savedInstanceState.getBoolean("readSettings.dayMode"));
		}
	}

	public void release() {
		// Clears in-memory caches only; stored preferences stay. Clearing fontSizePreview ends any
		// unsaved font-size preview.
		backgroundDrawable = null;
		backgroundDrawablePath = null;
		imageBitmap = null;
		fontSizePreview = null;
	}

	// ---------- storage helpers ----------

	private String mode() {
		// Prefix for per-mode keys, for example textColor becomes "day_textColor" or
		// "night_textColor".
		return dayMode ? "day_" : "night_";
	}

	private int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	private void putInt(String key, int value) {
		// apply updates the in-memory map at once and writes to disk in the background, so a read
		// right after sees the new value.
		prefs.edit().putInt(key, value).apply();
	}

	private boolean getBool(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	private void putBool(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	private String getStr(String key, String def) {
		return prefs.getString(key, def);
	}

	private void putStr(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	private float getFloat(String key, float def) {
		return prefs.getFloat(key, def);
	}

	// ---------- day / night ----------

	public boolean isDayMode() {
		return dayMode;
	}

	public boolean isNightMode() {
		return !dayMode;
	}

	public void setDayMode(boolean dayMode) {
		// The cached background was built for the old mode's path or colour, so it must go; the
		// new mode is stored only by save.
		this.dayMode = dayMode;
		backgroundDrawable = null;
	}

	public boolean isSavedDayMode() {
		// Reads the file, so this can differ from isDayMode after an unsaved setDayMode or
		// restoreState.
		return prefs.getBoolean("dayMode", true);
	}

	public boolean isDefaultTheme() {
		return dayMode;
	}

	public boolean isDarkTheme() {
		return !dayMode;
	}

	public int getDayModeState() {
		// 0 for day, 1 for night; getThemeState and getThemeId return the same.
		return dayMode ? 0 : 1;
	}

	public int getThemeState() {
		return getDayModeState();
	}

	public int getThemeId() {
		return getDayModeState();
	}

	public boolean isThemeVersionApplied(int version) {
		// True once a version at least this high was saved; with nothing stored only versions of 0
		// or below count as applied.
		return getInt("themeVersion", 0) >= version;
	}

	public void saveThemeVersion(int version) {
		putInt("themeVersion", version);
	}

	// ---------- text colour ----------

	public int getTextColor() {
		// Falls back to the day or night default constant, matching the current mode.
		return getInt(mode() + "textColor", dayMode ? DEFAULT_TEXT_COLOR : NIGHT_TEXT_COLOR);
	}

	public int getBaseTextColor() {
		return getTextColor();
	}

	public int getDayTextColor() {
		return getInt("day_textColor", DEFAULT_TEXT_COLOR);
	}

	public int getNightTextColor() {
		return getInt("night_textColor", NIGHT_TEXT_COLOR);
	}

	/** index 为 SettingAll 预设颜色的下标，-1 表示自选颜色。 */
	public void setTextColor(int color, int index) {
		// One editor stores colour and preset index together so the two keys of the current mode
		// stay in step.
		prefs.edit().putInt(mode() + "textColor", color).putInt(mode() + "colorIndex", index).apply();
	}

	public void setFontColor(int color) {
		// Writes only the colour and leaves the stored colorIndex as it was.
		putInt(mode() + "textColor", color);
	}

	public void setPageTextColor(int color) {
		putInt(mode() + "pageTextColor", color);
	}

	public int getSpacing() {
		return getTextColor();
	}

	public void setSpacing(int color, int index) {
		setTextColor(color, index);
	}

	public int getLineColor() {
		// Keeps the RGB of the text colour and replaces its alpha, for example the day default
		// 0xff330000 becomes 0x33330000; getStatePanelColor and getRubyBackgroundColor do the same
		// with other alphas.
		return (getTextColor() & 0x00ffffff) | 0x33000000;
	}

	public int getStatePanelColor() {
		return (getTextColor() & 0x00ffffff) | 0x99000000;
	}

	public int getUnderlineColor() {
		return getTextColor();
	}

	public int getRubyBackgroundColor() {
		return (getTextColor() & 0x00ffffff) | 0x22000000;
	}

	public int getHighlightColorIndex() {
		return getInt("highlightColorIndex", 0);
	}

	public int getHighlightColor() {
		return getInt("highlightColor", 0x66ffd54f);
	}

	public String getHighlightConfig() {
		return getUnderline();
	}

	public String getColorLabel() {
		return getSchemeName();
	}

	// ---------- background ----------

	public int getBackgroundColor() {
		return getInt(mode() + "bgColor", dayMode ? DAY_BG_COLOR : NIGHT_BG_COLOR);
	}

	public int getBackColor() {
		return getBackgroundColor();
	}

	public void setBackgroundColor(int color) {
		putInt(mode() + "bgColor", color);
		backgroundDrawable = null;
	}

	public void setPageBackgroundColor(int color) {
		putInt(mode() + "pageBgColor", color);
	}

	public int getEdgeFadeColor() {
		// Background RGB with alpha cleared to zero, a fully transparent form of the background
		// colour.
		return getBackgroundColor() & 0x00ffffff;
	}

	/** 1 图片背景，2 纯色背景。 */
	public int getBackgroundType() {
		return getInt(mode() + "bgType", 2);
	}

	public void setBackgroundType(int type) {
		putInt(mode() + "bgType", type);
		backgroundDrawable = null;
	}

	public String getBackgroundImagePath() {
		return getStr(mode() + "bgPath", "");
	}

	public void setBackgroundImagePath(String path) {
		// Null is stored as an empty string, which getBackgroundDrawable treats as no image.
		putStr(mode() + "bgPath", path == null ? "" : path);
		backgroundDrawable = null;
	}

	public void setBackgroundPath(String path) {
		setBackgroundImagePath(path);
	}

	public String getDayBackgroundPath() {
		return getStr("day_bgPath", "");
	}

	public String getNightBackgroundPath() {
		return getStr("night_bgPath", "");
	}

	/** 背景图的铺放方式（DisplaySettings.REPEAT / MIRROR / STRETCH / MATRIX...）。 */
	public String getBackgroundMode() {
		return getStr("backgroundMode", "stretch");
	}

	public void setDisplayStyle(int style) {
		putInt("displayStyle", style);
	}

	public Drawable getBackgroundDrawable(Context context) {
		String path = getBackgroundImagePath();
		// An image is used only when the type is 1, the path is non-empty and the file exists;
		// otherwise a fresh ColorDrawable of the current background colour is returned on each
		// call.
		if (getBackgroundType() == 1 && !TextUtils.isEmpty(path) && new File(path).exists()) {
			// Decodes again only when nothing is cached or the stored path has changed.
			if (backgroundDrawable == null || !path.equals(backgroundDrawablePath)) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				// If decoding fails, the colour drawable is cached under this path, so the file is
				// not retried until the cache is cleared or the path changes.
				backgroundDrawable = bitmap == null ? new ColorDrawable(getBackgroundColor())
						: new BitmapDrawable(context.getResources(), bitmap);
				backgroundDrawablePath = path;
			}
			return backgroundDrawable;
		}
		return new ColorDrawable(getBackgroundColor());
	}

	public int getPageEdgeMode() {
		return getInt("pageEdgeMode", 0);
	}

	public boolean isShowBookBox() {
		return getBool("showBookBox", false);
	}

	// ---------- schemes ----------

	public String getSchemeName() {
		// Day and night names fall back to different string resources when no scheme is stored.
		return dayMode ? getDaySchemeName() : getNightSchemeName();
	}

	public void setSchemeName(String name) {
		putStr(mode() + "scheme", name == null ? "" : name);
	}

	public String getDaySchemeName() {
		return getStr("day_scheme", AnalyticsConfig.getContext().getString(R.string.default_read_theme_day));
	}

	public String getNightSchemeName() {
		return getStr("night_scheme", AnalyticsConfig.getContext().getString(R.string.default_read_theme_night));
	}

	public String getDayScheme() {
		return getDaySchemeName();
	}

	public String getNightScheme() {
		return getNightSchemeName();
	}

	/** 写入方案时所用的一份：true 为日间（SettingSchemeManager.applyDefaultScheme 以此分别写入日间、夜间方案）。 */
	public boolean isSchemeApplying() {
		return dayMode;
	}

	public void setSchemeApplying(boolean applying) {
		// Same as setDayMode: false switches the instance to night mode and drops the cached
		// background, and nothing is stored until save.
		setDayMode(applying);
	}

	public void markSchemesLoaded(boolean loaded) {
		// Keeps the field and the stored key in step.
		schemesLoaded = loaded;
		putBool("schemesLoaded", loaded);
	}

	public void setSchemesReset(boolean reset) {
		// False does nothing; only true clears the loaded mark.
		if (reset) {
			markSchemesLoaded(false);
		}
	}

	public void setStyleChanged(boolean changed) {
		styleChanged = changed;
	}

	public void setDefaultStyle(boolean isDefault) {
		putBool("defaultStyle", isDefault);
	}

	public void setRestoredDefault(boolean restored) {
		putBool("restoredDefault", restored);
	}

	public void setPropertiesChanged(boolean changed) {
		propertiesChanged = changed;
	}

	public boolean isResetTypeset() {
		// Reading consumes the flags: a second call returns false until another change, so only
		// one caller sees each pending relayout.
		boolean reset = propertiesChanged || styleChanged || fontChanged;
		propertiesChanged = styleChanged = fontChanged = false;
		return reset;
	}

	// scheme file values (SettingFont / DisplaySettings)

	public int getAlphaValue() {
		return getInt("alphaValue", 0);
	}

	public void setAlphaValue(int value) {
		putInt("alphaValue", value);
	}

	public int getDisplayMode() {
		return getInt("displayMode", 1);
	}

	public void setDisplayMode(int mode) {
		putInt("displayMode", mode);
	}

	public String getImagePath() {
		return getStr("imagePath", "");
	}

	public void setImagePath(String path) {
		putStr("imagePath", path);
	}

	public String getOverlayUri() {
		return getStr("overlayUri", "");
	}

	public void setOverlayUri(String uri) {
		putStr("overlayUri", uri);
	}

	public int getScreenLock() {
		return getInt("screenLock", 0);
	}

	public void setScreenLock(int lock, boolean save) {
		// With save false the call has no effect.
		if (save) {
			putInt("screenLock", lock);
		}
	}

	public int getPageSpacing() {
		return getInt("pageSpacing", 0);
	}

	public void setPageSpacing(int spacing) {
		putInt("pageSpacing", spacing);
	}

	public String getDefaultText() {
		return getStr("defaultText", AnalyticsConfig.getContext().getString(R.string.string_defaule));
	}

	public int getFontWeight() {
		return getInt("fontWeight", 0);
	}

	public void setFontWeight(int weight) {
		putInt("fontWeight", weight);
	}

	public String getFaceName() {
		return getStr("faceName", "");
	}

	public void setFaceName(String name) {
		putStr("faceName", name);
	}

	public String getThemeName() {
		return getStr("themeName", "");
	}

	public void setThemeName(String name) {
		putStr("themeName", name);
	}

	public String getIconName() {
		return getItalic();
	}

	public float[] getMargins() {
		// Each value reads as 0 when nothing is stored.
		return new float[] { getFloat("marginX", 0), getFloat("marginY", 0) };
	}

	public void setMargins(float[] margins) {
		// Null arrays and arrays shorter than two are ignored; elements past the second are not
		// stored.
		if (margins != null && margins.length >= 2) {
			prefs.edit().putFloat("marginX", margins[0]).putFloat("marginY", margins[1]).apply();
		}
	}

	public PointF[] getPoints() {
		// Each coordinate with nothing stored reads as -99999f.
		return new PointF[] { new PointF(getFloat("p0x", -99999f), getFloat("p0y", -99999f)),
				new PointF(getFloat("p1x", -99999f), getFloat("p1y", -99999f)) };
	}

	public void setPoints(PointF[] points) {
		if (points != null && points.length >= 2) {
			prefs.edit().putFloat("p0x", points[0].x).putFloat("p0y", points[0].y)
					.putFloat("p1x", points[1].x).putFloat("p1y", points[1].y).apply();
		}
	}

	public int getWidthLimit() {
		return getInt("widthLimit", 0);
	}

	public void setWidthLimit(int limit) {
		putInt("widthLimit", limit);
	}

	/** 配色方案的标题线、章节背景与章节文字颜色（titleline、textbg、textcolor），与页边距分开存放。 */
	public int getTitleLineColor() {
		return getInt("titleLineColor", 0);
	}

	public void setTitleLineColor(int color) {
		putInt("titleLineColor", color);
	}

	public int getChapterBgColor() {
		return getInt("chapterBgColor", 0);
	}

	public void setChapterBgColor(int color) {
		putInt("chapterBgColor", color);
	}

	public int getChapterTextColor() {
		return getInt("chapterTextColor", 0);
	}

	public void setChapterTextColor(int color) {
		putInt("chapterTextColor", color);
	}

	// ---------- font ----------

	public String getFontStyleName() {
		// Reads the separate "font" file with the key of the current mode, falling back to the
		// string_defaule resource.
		return getPreferences("font").getString(dayMode ? "fontStyleDayMode" : "fontStyleNightMode",
				AnalyticsConfig.getContext().getString(R.string.string_defaule));
	}

	public String getFontName() {
		return getFontStyleName();
	}

	public String getFontId() {
		return getFontStyleName();
	}

	public String getTypefaceId() {
		return getFontStyleName();
	}

	public String getTypefaceName() {
		return getFontStyleName();
	}

	public void setFontName(String name) {
		// Writes the same name for both modes and commits synchronously, then flags fontChanged
		// for isResetTypeset.
		getPreferences("font").edit().putString("fontStyleDayMode", name)
				.putString("fontStyleNightMode", name).commit();
		fontChanged = true;
	}

	public void setFontChanged(boolean changed) {
		fontChanged = changed;
	}

	public void setOnlineFont(boolean online) {
		putBool("onlineFont", online);
	}

	/** 字号下标（字号 = 下标 + 12）。 */
	public int getFontSizeIndex() {
		// An unsaved preview wins over the stored index.
		if (fontSizePreview != null) {
			return fontSizePreview;
		}
		return getInt(mode() + "textSize", DEFAULT_FONT_SIZE);
	}

	public int getFontSize() {
		return getFontSizeIndex();
	}

	public int getTextSizeLevel() {
		return getFontSizeIndex();
	}

	public int getTextSizeOffset() {
		return getFontSizeIndex();
	}

	public int getDayTextSize() {
		return getInt("day_textSize", DEFAULT_FONT_SIZE);
	}

	public int getNightTextSize() {
		return getInt("night_textSize", DEFAULT_FONT_SIZE);
	}

	public void setFontSizeIndex(int index, boolean save) {
		// With save true the index is stored for the current mode and any preview ends; with save
		// false storage stays and the index is only previewed, for example (8, false) makes
		// getFontSizeIndex return 8 until release or a saving call. Either way propertiesChanged
		// is set.
		if (save) {
			putInt(mode() + "textSize", index);
		}
		fontSizePreview = save ? null : Integer.valueOf(index);
		propertiesChanged = true;
	}

	/** 字号下标（字号 = 下标 + 12）。 */
	public int getTextSize() {
		return getFontSizeIndex();
	}

	public int getLineSpacing() {
		return getInt(mode() + "lineSpacing", DEFAULT_LINE_SPACING);
	}

	public int getLineSpace() {
		return getLineSpacing();
	}

	public int getVerticalSpacing() {
		return getLineSpacing();
	}

	public int getDayLineSpacing() {
		return getInt("day_lineSpacing", DEFAULT_LINE_SPACING);
	}

	public int getNightLineSpacing() {
		return getInt("night_lineSpacing", DEFAULT_LINE_SPACING);
	}

	public void setLineSpacing(int spacing) {
		putInt(mode() + "lineSpacing", spacing);
	}

	/** 0 双倍行距，1 单倍行距。 */
	public int getLineSpacingType() {
		return getInt("lineSpacingType", 1);
	}

	public int getFontSpacing() {
		return getInt(mode() + "charSpacing", 0);
	}

	public int getHorizontalSpacing() {
		return getFontSpacing();
	}

	public int getDayCharSpacing() {
		return getInt("day_charSpacing", 0);
	}

	public int getNightCharSpacing() {
		return getInt("night_charSpacing", 0);
	}

	public void setFontSpacing(int spacing) {
		putInt(mode() + "charSpacing", spacing);
	}

	/** 粗体、斜体、下划线：非 null 即开启。 */
	public String getBold() {
		return getStr(mode() + "bold", null);
	}

	public String getBoldSetting() {
		return getBold();
	}

	public String getBoldStyle() {
		return getBold();
	}

	public String getShowBold() {
		return getBold();
	}

	public String getDayBold() {
		return getStr("day_bold", null);
	}

	public String getNightBold() {
		return getStr("night_bold", null);
	}

	public void setShowBold(String bold) {
		putStr(mode() + "bold", bold);
	}

	public String getItalic() {
		return getStr(mode() + "italic", null);
	}

	public String getItalicSetting() {
		return getItalic();
	}

	public String getItalicStyle() {
		return getItalic();
	}

	public String getSkewStyle() {
		return getItalic();
	}

	public String getShowItalic() {
		return getItalic();
	}

	public String getDayItalic() {
		return getStr("day_italic", null);
	}

	public String getNightItalic() {
		return getStr("night_italic", null);
	}

	public void setShowItalic(String italic) {
		putStr(mode() + "italic", italic);
	}

	public String getUnderline() {
		return getStr(mode() + "underline", null);
	}

	public String getUnderlineStyle() {
		return getUnderline();
	}

	public String getShowUnderline() {
		return getUnderline();
	}

	public String getDayUnderline() {
		return getStr("day_underline", null);
	}

	public String getNightUnderline() {
		return getStr("night_underline", null);
	}

	public void setShowUnderline(String underline) {
		putStr(mode() + "underline", underline);
	}

	/** 选了粗/斜/下划线中任一项即不再是常规样式。 */
	public void setPlainStyle(boolean plain) {
		if (plain) {
			// Removing the three keys makes their getters return null, meaning off; false keeps
			// any stored styles and only records the flag.
			prefs.edit().remove(mode() + "bold").remove(mode() + "italic").remove(mode() + "underline").apply();
		}
		putBool("plainStyle", plain);
	}

	// ---------- typesetting ----------

	/** 翻页方向：0 上下滚动，1 左右翻页。 */
	public int getTurnPageMode() {
		return getInt("turnPageDirection", 1);
	}

	public void setTurnPageMode(int mode) {
		setTurnPageDirection(mode);
	}

	public void setTurnPageDirection(int direction) {
		putInt("turnPageDirection", direction);
	}

	public int getScrollMode() {
		return getTurnPageMode();
	}

	public int getPageMode() {
		return getTurnPageMode();
	}

	public int getLayoutMode() {
		return getTurnPageMode();
	}

	public int getReadMode() {
		return getTurnPageMode();
	}

	public int getPageTurnStyle() {
		return getTurnPageMode();
	}

	/** 翻页效果：0 覆盖，1 滑动，2 上下，3 无动画（SettingAll 的 pageTurnModeViews 下标）。 */
	public int getPageTurnMode() {
		return getInt("turnPageEffect", 0);
	}

	public void setTurnPageEffect(int effect) {
		putInt("turnPageEffect", effect);
	}

	public void setTurnPageAnimation(boolean animation) {
		putBool("turnPageAnimation", animation);
	}

	public boolean isAnimationDisabled() {
		return !getBool("turnPageAnimation", true);
	}

	public boolean isLeftSideNextPage() {
		return getBool("leftSideNextPage", false);
	}

	public boolean isReserveRightEdge() {
		return getBool("reserveRightEdge", false);
	}

	public int getScrollTab() {
		return getInt("scrollTab", 0);
	}

	public int getScrollSpeed() {
		// Speed is kept per tab, for example tab 2 reads key scrollSpeed_2, defaulting to 50.
		return getInt("scrollSpeed_" + getScrollTab(), 50);
	}

	/** save 为 false 时只改内存中的速度，为 true 时连同所选方式写入。 */
	public void saveScrollSpeed(int tab, int speed, boolean save) {
		// The speed for tab is written in every case; save also stores tab as the selected one,
		// which getScrollSpeed reads.
		SharedPreferences.Editor editor = prefs.edit().putInt("scrollSpeed_" + tab, speed);
		if (save) {
			editor.putInt("scrollTab", tab);
		}
		editor.apply();
	}

	/** 1 为按 HTML 排版的文件。 */
	public int getFormatMode() {
		return getInt("formatMode", 0);
	}

	public int getTypesetMode() {
		return getInt("typesetMode", 1);
	}

	public int getIndentStyle() {
		return getIndentChars();
	}

	public boolean isFirstLineIndent() {
		return getIndentChars() > 0;
	}

	public int getIndentChars() {
		return getInt("indentChars", 2);
	}

	public void setIndentChars(Integer chars) {
		// The Integer is unboxed for putInt, so null throws a NullPointerException;
		// setEmptyLineMode and setParagraphDistance behave the same.
		putInt("indentChars", chars);
	}

	public int getEmptyLineMode() {
		return getInt("emptyLineMode", 0);
	}

	public int getBlankLineMode() {
		return getEmptyLineMode();
	}

	public void setEmptyLineMode(Integer mode) {
		putInt("emptyLineMode", mode);
	}

	public float getParagraphDistance() {
		return getFloat("paragraphDistance", 0.5f);
	}

	public void setParagraphDistance(Float distance) {
		prefs.edit().putFloat("paragraphDistance", distance).apply();
	}

	/** 段间距（像素）：段距系数乘以字号。 */
	public float getParagraphSpacing() {
		// Uses the size index plus 12 as the font size: the defaults give 0.5 × (6 + 12) = 9.
		return getParagraphDistance() * (getTextSize() + 12);
	}

	public int getParagraphBottomSpace() {
		// Casting truncates, for example 9.5 becomes 9.
		return (int) getParagraphSpacing();
	}

	public int getParagraphSpacingMode() {
		return getInt("paragraphSpacingMode", 0);
	}

	public float getTitleSpacing() {
		return getTextSize();
	}

	public float getSpacingScale() {
		return 0.5f;
	}

	public int getPaddingLeft() {
		return getInt("paddingLeft", 16);
	}

	public void setPaddingLeft(int padding) {
		putInt("paddingLeft", padding);
	}

	public int getPaddingRight() {
		return getInt("paddingRight", 16);
	}

	public void setPaddingRight(int padding) {
		putInt("paddingRight", padding);
	}

	public int getPaddingTop() {
		return getInt("paddingTop", 16);
	}

	public void setPaddingTop(int padding) {
		putInt("paddingTop", padding);
	}

	public int getPaddingBottom() {
		return getInt("paddingBottom", 16);
	}

	public void setPaddingBottom(int padding) {
		putInt("paddingBottom", padding);
	}

	public int getLeftMargin() {
		return getPaddingLeft();
	}

	public int getRightMargin() {
		return getPaddingRight();
	}

	public int getTopMargin() {
		return getPaddingTop();
	}

	public int getBottomMargin() {
		return getPaddingBottom();
	}

	public int getLeftPadding() {
		return getPaddingLeft();
	}

	public int getRightPadding() {
		return getPaddingRight();
	}

	public int getMarginLeft() {
		return getPaddingLeft();
	}

	public int getMarginRight() {
		return getPaddingRight();
	}

	public int getPageMargin() {
		return getPaddingTop();
	}

	private static int dp(int value) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (value * AnalyticsConfig.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public float getTopPadding() {
		// Stored padding is in dp; this and getBottomPadding return pixels, while getPaddingTop
		// and its aliases return the raw dp value.
		return dp(getPaddingTop());
	}

	public float getBottomPadding() {
		return dp(getPaddingBottom());
	}

	public float getRectGap() {
		return getTopPadding();
	}

	public int getCustomLayoutOffset() {
		return getInt("customLayoutOffset", 0);
	}

	public int getLayoutDirection() {
		return getInt("layoutDirection", 0);
	}

	public int getDensityDpi() {
		return AnalyticsConfig.getContext().getResources().getDisplayMetrics().densityDpi;
	}

	public int getTargetDensity() {
		return getDensityDpi();
	}

	// ---------- reader chrome ----------

	public boolean isFullScreen() {
		return getBool("fullScreen", true);
	}

	public void setFullScreen(boolean fullScreen) {
		putBool("fullScreen", fullScreen);
	}

	/** 0 全屏，1 显示状态栏。 */
	public int getFullScreenType() {
		// Derived from fullScreen, whose default true gives 0.
		return isFullScreen() ? 0 : 1;
	}

	public int getHeaderMode() {
		return getFullScreenType();
	}

	public boolean isShowStatusBar() {
		return !isFullScreen();
	}

	public int getCutoutMode() {
		return getInt("cutoutMode", 0);
	}

	public boolean hasRightCutout() {
		// Cutout mode 2 means a right cutout; any nonzero mode turns on the safe area.
		return getCutoutMode() == 2;
	}

	public boolean isSafeAreaEnabled() {
		return getCutoutMode() != 0;
	}

	public boolean isInsetsEnabled() {
		return isSafeAreaEnabled();
	}

	public boolean isShowChapterName() {
		return getBool("showChapterName", true);
	}

	public void setShowChapterName(boolean show) {
		putBool("showChapterName", show);
	}

	public boolean isShowReadDetail() {
		return getBool("showReadDetail", true);
	}

	public void setShowReadDetail(boolean show) {
		putBool("showReadDetail", show);
	}

	public boolean isShowRightSide() {
		return getBool("showRightSide", true);
	}

	public void setShowRightSide(boolean show) {
		putBool("showRightSide", show);
	}

	public boolean isShowStatePanel() {
		return isShowReadDetail();
	}

	public boolean isShowStateBanner() {
		return isShowChapterName();
	}

	/** 1 为带状态栏的面板样式。 */
	public int getPanelStyle() {
		return getFullScreenType();
	}

	public boolean isRightGestureEnabled() {
		return getBool("rightGesture", false);
	}

	public void setRightGestureEnabled(boolean enabled) {
		putBool("rightGesture", enabled);
	}

	public boolean isGestureEnabled() {
		return isRightGestureEnabled();
	}

	public int getChapterAdStyle() {
		return getInt("chapterAdStyle", 0);
	}

	public int getAutoBuyMode() {
		return getInt("autoBuy", 0);
	}

	public void setAutoBuyMode(int mode) {
		putInt("autoBuy", mode);
	}

	public Bitmap getImageBitmap() {
		// Decoded once and kept until release.
		if (imageBitmap == null) {
			imageBitmap = BitmapFactory.decodeResource(AnalyticsConfig.getContext().getResources(), R.drawable.bookcover_0);
		}
		return imageBitmap;
	}

	/**
	 * Opens a new stream on each call; the caller owns it and has to close it.
	 */
	public InputStream getDefaultCoverStream() {
		return AnalyticsConfig.getContext().getResources().openRawResource(R.drawable.bookcover_0);
	}

	public void setStatues(int statues) {
		this.statues = statues;
	}

	// ---------- page behaviour ----------

	public boolean isSaveOneLine() {
		return getBool("saveOneLine", false);
	}

	public void setSaveOneLine(boolean save) {
		putBool("saveOneLine", save);
	}

	public boolean isAlwaysTurnNext() {
		return getBool("alwaysTurnNext", false);
	}

	public void setAlwaysTurnNext(boolean always) {
		putBool("alwaysTurnNext", always);
	}

	public boolean isTurnBySoundKey() {
		return getBool("turnBySoundKey", true);
	}

	public void setTurnBySoundKey(boolean enabled) {
		putBool("turnBySoundKey", enabled);
	}

	public boolean isDownloadAnimationEnabled() {
		return getBool("downloadAnimation", true);
	}

	public void setDownloadAnimationEnabled(boolean enabled) {
		putBool("downloadAnimation", enabled);
	}

	public boolean isDownloadSoundEnabled() {
		return getBool("downloadSound", false);
	}

	public void setDownloadSoundEnabled(boolean enabled) {
		putBool("downloadSound", enabled);
	}

	/** 语言选了繁体（SettingLanguageActivity）。 */
	public boolean isTraditional() {
		// Not stored in these preferences; LocaleHelper decides from the context.
		return LocaleHelper.isTraditional(AnalyticsConfig.getContext());
	}

	// ---------- screen, brightness, power ----------

	/** 0 竖屏，1 横屏，2 随系统。 */
	public int getScreenOrientation() {
		return getInt("screenOrientation", 0);
	}

	public void setScreenOrientation(int orientation) {
		putInt("screenOrientation", orientation);
	}

	public void setScreenSet(int screenSet) {
		// Only 1 means landscape; any other value clears the flag.
		isLandscape = screenSet == 1;
	}

	public boolean isSystemBright() {
		return getBool("systemBright", true);
	}

	public boolean isFollowSystemBrightness() {
		return isSystemBright();
	}

	public void setSystemBright(boolean systemBright) {
		putBool("systemBright", systemBright);
	}

	public boolean isTouchChangeEnabled() {
		return getBool("touchChange", false);
	}

	public void setTouchChange(boolean enabled) {
		putBool("touchChange", enabled);
	}

	public int getCustomBrightness() {
		return getInt("customBrightness", 128);
	}

	public void setCustomBrightness(int brightness) {
		putInt("customBrightness", brightness);
	}

	public int getScreenLight() {
		return getCustomBrightness();
	}

	/** 等于 SavePower.version 时为省电模式。 */
	public int getPowerMode() {
		return getInt("powerMode", 0);
	}

	public int getLightMode() {
		return getPowerMode();
	}

	public int getContentMode() {
		return getPowerMode();
	}

	public int getSavePowerVersion() {
		return getPowerMode();
	}

	public boolean isPowerModeFixed() {
		return getBool("powerModeFixed", false);
	}

	public int getCumulateTime() {
		return getInt("cumulateTime", 0);
	}

	public void setCumulateTime(int index) {
		putInt("cumulateTime", index);
	}

	public int getEyestrainIndex() {
		return getCumulateTime();
	}

	public int getSpaceSetting() {
		return getInt("spaceSetting", 0);
	}

	// ---------- shelf and files ----------

	public int getSortMode() {
		return getShelfSortType();
	}

	/**
	 * Reads folderSiteState, while getSortMode and getSortType read shelfSortType.
	 */
	public int getSortOrder() {
		return getFolderSiteState();
	}

	public int getSortType() {
		return getShelfSortType();
	}

	public int getShelfSortType() {
		return getInt("shelfSortType", 0);
	}

	public void setShelfSortType(int type) {
		putInt("shelfSortType", type);
	}

	public int getFolderSiteState() {
		return getInt("folderSiteState", 0);
	}

	public void setFolderSiteState(int state) {
		putInt("folderSiteState", state);
	}

	public int getFolderOrder() {
		return getFolderSiteState();
	}

	public void setFirstRun(boolean firstRun) {
		putBool("firstRun", firstRun);
	}

	public String getMainSkinName() {
		return getStr("mainSkinName", "");
	}

	public String getSuspendingCampaignUrl() {
		return getStr("suspendingCampaignUrl", "");
	}
}
