/*
 * Holds a snapshot of reading-display values and copies it to and from the ReadSettings singleton.
 * fromAppSettings fills a new instance from the singleton, and setAsCurrent pushes an instance
 * back through applyToReadSettings. Three int fields change names on the way: paddingTop,
 * paddingBottom and paddingRight travel as the title line color, chapter background color and
 * chapter text color. The points and margins arrays are never null, because their setters ignore
 * null and their getters return copies of the arrays.
 */
package com.tormelin.setting;

import android.graphics.PointF;

import com.tormelin.ApplicationInit;
import com.tormelin.R;

/**
 * 阅读显示设置
 * 
 */
public class DisplaySettings {
	/**
	 * getModeOne and getModeTwo return the same numbers as these two constants, 1 and 2.
	 */
	public static final int MODE_IMAGE = 0x0001;
	public static final int MODE_COLOR = 0x0002;

	public static final String MATRIX_LEFT_TOP = "matrix_left_top"; // 左上角对齐
	public static final String MATRIX_RIGHT_TOP = "matrix_right_top"; // 右上角对齐
	public static final String MATRIX_MATCH_TOP = "matrix_match_top"; // 自适应对齐

	public static final String REPEAT = "repeat"; // 重复
	public static final String MIRROR = "mirror"; // 镜像
	public static final String STRETCH = "stretch"; // 拉伸
	public static final String MATRIX = "matrix";

	private String backgroundPath;

	private String textureUri;

	private int alphaValue;

	/**
	 * A new instance starts in image mode until fromAppSettings or setDisplayMode changes it.
	 */
	private int displayMode = DisplaySettings.MODE_IMAGE;

	private String imagePath;

	private String overlayUri;

	private int spacing;

	private int screenLock;

	private int pageSpacing;

	/**
	 * This reads app resources at construction, so ApplicationInit.appContext must already be set.
	 */
	private String defaultText = ApplicationInit.appContext.getString(R.string.string_defaule);

	private int lineSpacing;

	private int fontWeight;

	private String themeName;

	private String customText;

	private String iconName;

	private int orientation;

	private String titleText;

	private int widthLimit;
	
	private int paddingTop;
	
	private int paddingBottom;
	
	private int paddingRight;
	
	/**
	 * Starts as two zeros, so getMargins can always clone it without a null check.
	 */
	private float[] margins = { 0, 0 };
	
	private long timestamp;
	private String faceName;

	/**
	 * Both coordinates of each point start at -99999 and stay there until setPoints gets a
	 * non-null array.
	 */
	private PointF[] points = { new PointF(-99999.0F, -99999.0F), new PointF(-99999.0F, -99999.0F) };
	
	private int pageIndex = 0;
	
	/**
	 * A null argument does nothing. Otherwise the instance passes itself as the last argument so
	 * the width limit and the three color fields are copied as well.
	 */
	public static void setAsCurrent(DisplaySettings ds)
	{
		if (ds != null)
		{
			applyToReadSettings(ds.getBackgroundPath(), ds.getSpacing(), ds.getDisplayMode(), ds.getImagePath(), ds.getOverlayUri(), ds.getAlphaValue(), ds.getPoints(), ds.getMargins(), ds);
		}
	}

	/**
	 * The text argument becomes the image path and cutText becomes the overlay URI. When ds is
	 * null, only the eight values passed as separate arguments are written.
	 */
	public static void applyToReadSettings(String bgPath, int spacing, int displayMode, String text, String cutText, int alphaValue,
			PointF[] points, float[] margins, DisplaySettings ds)
	{
		ReadSettings rs = ReadSettings.getInstance();
		rs.setBackgroundPath(bgPath);
		rs.setDisplayMode(displayMode);
		rs.setImagePath(text);
		rs.setOverlayUri(cutText);
		rs.setAlphaValue(alphaValue);
		// ReadSettings gets both the raw spacing value and the index that SettingAll.indexOfColor
		// finds for it.
		rs.setSpacing(spacing, SettingAll.indexOfColor(spacing));
		rs.setPoints(points);
		rs.setMargins(margins);

		if (ds != null)
		{
			rs.setWidthLimit(ds.getWidthLimit());
			// The padding fields are written into color setters here, which mirrors how
			// fromAppSettings reads the same colors back into them.
			rs.setTitleLineColor(ds.getPaddingTop());
			rs.setChapterBgColor(ds.getPaddingBottom());
			rs.setChapterTextColor(ds.getPaddingRight());
		}
	}

	/**
	 * Display mode 1 maps to MODE_IMAGE; any other value maps to MODE_COLOR. Background path, texture,
	 * orientation, title, custom text, timestamp and page index are not copied. Passing the result
	 * to applySettings therefore writes an empty background path.
	 */
	public static DisplaySettings fromAppSettings()
	{
		ReadSettings rs = ReadSettings.getInstance();

		DisplaySettings ds = new DisplaySettings();

		if (rs.getDisplayMode() == MODE_IMAGE)
		{
			ds.setDisplayMode(MODE_IMAGE);
		}
		else
		{
			ds.setDisplayMode(MODE_COLOR);
		}
		ds.setImagePath(rs.getImagePath());
		ds.setOverlayUri(rs.getOverlayUri());
		ds.setAlphaValue(rs.getAlphaValue());
		ds.setSpacing(rs.getSpacing());
		ds.setScreenLock(rs.getScreenLock());
		ds.setPageSpacing(rs.getPageSpacing());
		ds.setDefaultText(rs.getDefaultText());
		ds.setLineSpacing(rs.getLineSpacing());
		ds.setFontWeight(rs.getFontWeight());

		ds.setFaceName(rs.getFaceName());

		ds.setThemeName(rs.getThemeName());
		ds.setIconName(rs.getIconName());
		ds.setMargins(rs.getMargins());
		ds.setPoints(rs.getPoints());

		ds.setWidthLimit(rs.getWidthLimit());
		// Stores the title line color under paddingTop, so a round trip through
		// applyToReadSettings puts it back in the same place.
		ds.setPaddingTop(rs.getTitleLineColor());
		ds.setPaddingBottom(rs.getChapterBgColor());
		ds.setPaddingRight(rs.getChapterTextColor());
		return ds;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public int getFontWeight() {
		return fontWeight;
	}

	public void setFontWeight(int fontWeight) {
		this.fontWeight = fontWeight;
	}

	public void setAlphaValue(int alphaValue) {
		this.alphaValue = alphaValue;
	}

	/**
	 * Writes the same field as setOverlayUri, so the last call to either one wins.
	 */
	public void setCutText(String cutText) {
		this.overlayUri = cutText;
	}

	public void setImagePath(String filePath) {
		this.imagePath = filePath;
	}

	public void setTextureUri(String textureUri) {
		this.textureUri = textureUri;
	}

	public void setOverlayUri(String overlayUri) {
		this.overlayUri = overlayUri;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public void setFaceName(String name) {
		this.faceName = name;
	}

	public void setPaddingBottom(int bottom) {
		this.paddingBottom = bottom;
	}

	public void setWidthLimit(int widthLimit) {
		this.widthLimit = widthLimit;
	}

	public void setPaddingRight(int right) {
		this.paddingRight = right;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public void setIconName(String name) {
		this.iconName = name;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setTitleText(String name) {
		this.titleText = name;
	}

	/**
	 * A null argument keeps the current array. A non-null one is stored by reference, not copied.
	 */
	public void setPoints(PointF[] points) {
		if (points != null) {
			this.points = points;
		}
	}

	public void setCustomText(String text) {
		this.customText = text;
	}

	public void setPageSpacing(int spacing) {
		this.pageSpacing = spacing;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setMargins(float[] margins) {
		if (margins != null) {
			this.margins = margins;
		}
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int getAlphaValue() {
		return alphaValue;
	}

	public void setScreenLock(int screenLock) {
		this.screenLock = screenLock;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}

	public String getTextureUri() {
		return textureUri;
	}

	public String getOverlayUri() {
		return overlayUri;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public String getFaceName() {
		return faceName;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public int getWidthLimit() {
		return widthLimit;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public String getIconName() {
		return iconName;
	}

	public int getOrientation() {
		return orientation;
	}

	public String getTitleText() {
		return titleText;
	}

	/**
	 * clone copies only the array, so the returned PointF objects are the same ones this instance
	 * holds.
	 */
	public PointF[] getPoints() {
		return points.clone();
	}

	public String getCustomText() {
		return customText;
	}

	public int getPageSpacing() {
		return pageSpacing;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public float[] getMargins() {
		return margins.clone();
	}

	public int getSpacing() {
		return spacing;
	}

	public int getScreenLock() {
		return screenLock;
	}

	public String getDefaultText() {
		return defaultText;
	}

	public void setBackgroundPath(String backgroundPath) {
		this.backgroundPath = backgroundPath;
	}

	public String getBackgroundPath() {
		// Returns an empty string instead of null when no background path has been set.
		return backgroundPath != null ? backgroundPath : "";
	}

	public static int getModeTwo() {
		return 2;
	}

	public static int getModeOne() {
		return 1;
	}
}
