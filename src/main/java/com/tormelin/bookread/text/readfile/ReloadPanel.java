/*
 * Draws a chapter's body text followed by a bordered reload button with its label centred, and
 * reloads the chapter when the button is long-pressed. The constructor measures the body and lays
 * out the label once, borrowing the typesetter's paint at a 17 sp label size. measureHeight then
 * places both texts and the button box vertically from a given top, and it must run before draw.
 * Press start and end only trigger a redraw, and hit testing uses the vertical span that
 * measureHeight found.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.LanguageSwitch;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.setting.ReadSettings;

/**
 * 重新下载
 */
public class ReloadPanel extends BaseReadItem implements PageDrawable,
		TouchHandler {
	private static boolean debugEnabled = AppConfig.debugLog;
	StringBuffer content;
	float savedTextSize;
	/**
	 * Height from topY to bottomY, set by measureHeight; 0 until then.
	 */
	private float extraHeight = 0f;
	private float topY;
	private float bottomY;

	@Override
	public float getTopOffset() {
		return topY;
	}

	/**
	 * @return the extraHeight
	 */
	@Override
	public float getContentHeight() {
		return extraHeight;
	}

	private int[] charIndexes; // 字符偏移表
	private float[] charXs; // 每个字符X坐标
	/**
	 * Per-character offsets of the body text as measured by the typesetter.
	 */
	float[] charOffsets;

	public ReloadPanel(StringBuffer content, AbstractTextTypesetter typesetter,
			int topoffset) {
		super(content);
		// 设置文本内容
		this.content = content;

		bounds = new RectF();
		reloadText = new StringBuffer(
				ResourceUtil.getString(R.string.reload_string));
		// Both texts are converted in place before any measuring, so layout uses the converted
		// characters.
		LanguageSwitch.convertLanguageBuffer(this.content);
		LanguageSwitch.convertLanguageBuffer(reloadText);
		layoutReloadText(typesetter, topoffset);
	}

	StringBuffer reloadText;
	float reloadTextSize = AppUtils.spToPx(17);
	private float[] reloadXs;
	float[] reloadOffsets;
	RectF bounds;

	private int[] reloadIndexes;

	private void layoutReloadText(AbstractTextTypesetter typesetter,
			int topoffset) {
		charIndexes = ReadPage.createLineOffsets(content, null);
		charOffsets = typesetter.measureRun(this.content, charIndexes,
				topoffset);

		// The typesetter's paint is switched to the label size only for the label layout and
		// restored at the end, so later body layout keeps the original size.
		savedTextSize = typesetter.getPaint().getTextSize();

		typesetter.getPaint().setTextSize(reloadTextSize);

		TextPanel.LayoutParams p = new TextPanel.LayoutParams();
		int width = typesetter.getWidth();
		float pageWidth = p.width = width;
		p.leftMargin = getLeftPadding();
		p.rightMargin = getRightPadding();
		p.mode = ReadSettings.getInstance().getLayoutMode();
		p.option = ReadSettings.getInstance().layoutOption;
		TextPanel textPanel = new TextPanel(typesetter.getPaint(), p);

		reloadIndexes = ReadPage.createLineOffsets(reloadText, null);
		reloadOffsets = textPanel.layoutText(
				reloadText, reloadIndexes, topoffset);
		//居中
		int count = reloadText.length();
		// Centres the label. With page width 1080, first offset 10, last offset 310 and size 50,
		// the label spans 350 px, so offset = (1080 - 350) / 2 - 10 = 355 and the first character
		// moves to 365. The label must not be empty, since count - 1 is indexed.
		float offset = (pageWidth - (reloadOffsets[count - 1]
				- reloadOffsets[0] + reloadTextSize)) / 2f - reloadOffsets[0];
		for (int i = 0; i < count; i++) {
			reloadOffsets[i] += offset;
		}
		// The button is 246 dp wide and centred horizontally; its top and bottom are set in
		// measureHeight.
		bounds.left = (width - AppUtils.getFrameDpInt(246)) / 2;
		bounds.right = (width + AppUtils.getFrameDpInt(246)) / 2;
		typesetter.getPaint().setTextSize(savedTextSize);
	}

	@Override
	protected boolean isTouchInside(float x, float y) {
		return bounds.contains(x, y);
	}

	@Override
	public boolean isHitAt(int charBeginIndex, float y) {
		// Matches any y from topY to bottomY inclusive, whatever the character index.
		return y >= topY && y <= bottomY;
	}

	@Override
	protected void onLongPress(int x, int y) {
		// Only a long press, not a tap, starts the reload.
		BookReadReceiver.reloadChapter(false);
	}

	@Override
	protected void onPressStart() {
		notifyChanged();
	}

	@Override
	protected void onPressEnd() {
		notifyChanged();
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		if (isHidden()) {
			canvas.drawPosText(content.toString(), charXs, paint);
			
			// Alpha, color, dither, style, stroke width and text size are saved here and restored
			// below, so the caller's paint comes back unchanged.
			int paintAlpha = paint.getAlpha();
			int paintColor = paint.getColor();
			boolean isDither = paint.isDither();
			Paint.Style style = paint.getStyle();
			float strokeWidth = paint.getStrokeWidth();
			
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(AppUtils.getFrameDpInt(1));
			if (isPressed()) {
				// A pressed button draws its border and label at half alpha (128 of 255); the body
				// text above is drawn before this.
				paint.setAlpha(128);
			}
			float colorRadius = AppUtils.getFrameDpInt(5);
			canvas.drawRoundRect(bounds, colorRadius, colorRadius, paint);
			
			paint.setStrokeWidth(strokeWidth);
			paint.setStyle(style);
			float textSize = paint.getTextSize();

			paint.setTextSize(reloadTextSize);
			canvas.drawPosText(reloadText.toString(), reloadXs, paint);

			paint.setTextSize(textSize);

			paint.setAlpha(paintAlpha);
			paint.setColor(paintColor);
			paint.setDither(isDither);
		}
	}

	@Override
	public float measureHeight(float width, float top, int topOffset) {
		// Stacks the body lines, an 80 dp gap, the button top, 13 dp padding, the label line, a
		// fifth of the label size plus 13 dp, the button bottom, and an 80 dp gap. This must run
		// before draw, which needs charXs and reloadXs.
		this.topY = top;
		// 内容排版
		charXs = AppUtils.ensureFloatArray(charXs, content.length() * 2 + 1);
		int[] nr = new int[] { 0, 0 };
		float lineSpacing = ReadSettings.getInstance().getLineSpacing();
		float height;
		height = LineLayout.justifyLine(width, top, topOffset, content,
				charOffsets, charIndexes, savedTextSize,
				lineSpacing, charXs, nr);

		// justifyLine returns the bottom of the last body line; the button box starts 80 dp below
		// it.
		top = height;
		top += AppUtils.getFrameDpInt(80);
		bounds.top = top;
		top += AppUtils.getFrameDpInt(13);
		reloadXs = AppUtils.ensureFloatArray(reloadXs,
				reloadText.length() * 2 + 1);
		float textBottom = LineLayout.justifyLine(width, top, topOffset,
				reloadText, reloadOffsets, reloadIndexes, reloadTextSize,
				lineSpacing, reloadXs, nr);
		if (debugEnabled)
			Logger.d(" textheight:"
					+ (textBottom - top) + ",reloadTextSize:" + reloadTextSize
					+ ",positon[1]" +reloadXs[1]+ ",startPosition"+top);

		top = textBottom;
		top += reloadTextSize / 5f;
		top += AppUtils.getFrameDpInt(13);

		bounds.bottom = top;
		height = top;

		height += AppUtils.getFrameDpInt(80);
		bottomY = height;
		extraHeight = height - this.topY;
		return bottomY;
	}

	/**
	 * Copies share the arrays, texts and bounds with the source, so measureHeight on either one
	 * updates the shared button bounds.
	 */
	public ReloadPanel(ReloadPanel other) {
		super(other);
		this.content = other.content;
		this.savedTextSize = other.savedTextSize;
		this.extraHeight = other.extraHeight;
		this.topY = other.topY;
		this.bottomY = other.bottomY;

		this.charIndexes = other.charIndexes;
		this.charXs = other.charXs;
		this.charOffsets = other.charOffsets;
		this.reloadText = other.reloadText;
		this.reloadXs = other.reloadXs;
		this.reloadOffsets = other.reloadOffsets;
		this.bounds = other.bounds;

		this.reloadIndexes = other.reloadIndexes;
	}
}
