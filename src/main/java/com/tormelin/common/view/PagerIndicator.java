/*
 * Draws one dot per page with the selected one in the selected colour, either as a circle or, when
 * the "new" attribute is set, as a wider rounded bar. When the page count exceeds maxCount, which
 * onLayout derives from the width, it draws an "index/count" label in a rounded box instead.
 * setCount triggers a new measure and draw, setIndex only a redraw, and indicatorLocation aligns
 * either form left, centre or right. Colours end up taken from SkinManager, dot size and spacing
 * from fixed dp values.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.skin.SkinManager;

public class PagerIndicator extends View {
	private int unselectedColor;
	private int selectedColor;
	private Paint paint;

	/**
	 * Reset to 0 in initPaint, so nothing is drawn until setCount is called.
	 */
	private int count = 4;// 指示器总数
	private int selectedIndex;// 当前索引
	private float dotRadius = 10;
	private float dotSpacing = 10;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Replaced in onLayout whenever the bounds change.
	 */
	private int maxCount = 10;// 超过maxcount 展示文本形式的计数
	RectF highlightRect = new RectF();// 高亮圆角矩形

	private int defaultSize = 26;

	private int textColor;// 绘制文本的颜色
	private int textBackgroundColor;// 绘制文本背景的颜色

	private final float baseScale = 1;
	private final float highlightScale = 2;
	private final float strokeScale = 1;

	private boolean useRoundHighlight = true;// 选中项是否绘制为圆角矩形
	private int indicatorLocation = 1;

	public PagerIndicator(Context context) {
		this(context, null);
	}

	public PagerIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// The colour attributes here are read without a namespace.
		if (attrs != null) {
			this.selectedColor = attrs.getAttributeIntValue(null, "sel", SkinManager.getInstance()
					.getColor("hintSel"));
			this.unselectedColor = attrs.getAttributeIntValue(null, "unsel", getResources().getColor(
					R.color.hintUnSel));

			// 是否为圆角高亮Indicator
			useRoundHighlight = attrs.getAttributeBooleanValue(null, "new", false);
		} else {
			this.selectedColor = SkinManager.getInstance().getColor("hintSel");
			this.unselectedColor = getResources().getColor(R.color.hintUnSel);
		}
		if(attrs != null) {
			// Raw indices into the NavigationView styleable are used for spacing, radius and both
			// colours.
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.NavigationView, defStyleAttr, 0);
			dotSpacing = ta.getDimension(3, 10f);
			dotRadius = ta.getDimension(2, 10f);
			unselectedColor = ta.getColor(1, getContext().getResources().getColor(R.color.hintUnSel));
			selectedColor = ta.getColor(0, getContext().getResources().getColor(R.color.hintSel));
			ta.recycle();
		}
		// Skin colours are assigned last, so they take effect over both attribute sources above.
		selectedColor = SkinManager.getInstance().getColor("hintSel");
		unselectedColor = SkinManager.getInstance().getColor("hintUnSel");
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		// The dp values here are applied after the constructor's attribute reads, so they decide
		// dot size and spacing.
		selectedIndex = 0;
		count = 0;

		dotRadius = AppUtils.dpToPxWithContext(getContext(), 2.0f);
		dotSpacing = AppUtils.dpToPxWithContext(getContext(), 4.0f);

		// The count label reverses the pair: unselected colour for text, selected colour for its
		// box.
		textColor = unselectedColor;
		textBackgroundColor = selectedColor;

	}

	public int getMaxCount() {
		return maxCount;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// A count of 0 or less draws only the base view.
		if (count > 0) {
			if (count > maxCount) {
				// 绘制计数文本
				drawCountText(canvas);
			} else {
				// 绘制圆点
				drawDots(canvas);
			}
		}
	}

	private void drawDots(Canvas canvas) {
		// Space left after all dots and gaps, used as the right-aligned start and halved to
		// centre; e.g. width 100, radius 3, spacing 6, count 4 gives 100 - 24 - 30 = 46, centred
		// 23, left 0.
		float startX = viewWidth - count * 2 * dotRadius - (count + 1) * dotSpacing;
		switch (indicatorLocation){
			case INDICATOR_LEFT:
				startX=0;
				break;
			case INDICATOR_CENTER:
				startX = startX/2;
				break;
			case INDICATOR_RIGHT:
				break;
		}
		float startY = viewHeight / 2.0f;
		for (int i = 0; i < count; i++) {
            // Dot i is placed at startX + 2ri + spacing(i + 1); with startX 46, radius 3 and
            // spacing 6, dot 0 is at 52 and dot 3 at 88.
            float centerX = startX + i * 2 * dotRadius + (i+1)*dotSpacing;// 圆点中心x坐标
			float centerY = startY;// 圆点中心y坐标
			// 当前索引 绘制select颜色
			paint.setColor((i == selectedIndex) ? selectedColor : unselectedColor);

			if (useRoundHighlight) {
				// 选中项绘制为圆角矩形
				if (i != selectedIndex) {
					canvas.drawCircle(centerX, centerY, dotRadius * baseScale, paint);
				} else {
					// The highlight is highlightScale times wider than a dot and as tall, e.g.
					// radius 3 gives a 12 by 6 box with corner radius 3.
					highlightRect.set(centerX - dotRadius * highlightScale, centerY - dotRadius * strokeScale, centerX + dotRadius * highlightScale, centerY + dotRadius
							* strokeScale);
					canvas.drawRoundRect(highlightRect, dotRadius * baseScale, dotRadius * baseScale, paint);
				}
			} else
			// 绘制圆点
			canvas.drawCircle(centerX, centerY, dotRadius * baseScale, paint);
		}

	}

	/**
	 * 绘制字符计数
	 * 
	 * @param canvas
	 */
	private void drawCountText(Canvas canvas) {

		// 待绘制的文本
		String countText = selectedIndex + 1 + "/" + count;

		// 设置画笔的字体大小
		paint.setTextSize(AppUtils.spToPxLegacy(getContext(), 14.0f));
		// 获取字符串在水平方向的绘制长度
		float measureText = paint.measureText(countText);

		// 文本内边距
		float padding = AppUtils.dpToPxWithContext(getContext(), 2.0f);

		// 绘制文本背景的区域
		float textBgWidth = measureText + padding * 2;
		// The box is the 14sp text height plus 2dp above and below and sits on the view's bottom
		// edge; the baseline is 4dp above that edge.
		float textBgHeight = paint.getTextSize() + padding * 2;
		// Centred by default; for selectedIndex 1 and count 12 the label reads "2/12".
		float left = getWidth() / 2 - textBgWidth / 2;
		float right = getWidth() / 2 + textBgWidth / 2;
		// 绘制文本的起始点x坐标
		float startX = (viewWidth - measureText) / 2;

        // Left and right alignment move both the box and the text start inward by padding
        // multiples from the matching edge.
        switch (indicatorLocation){
            case INDICATOR_LEFT:
                left = padding;
                right = textBgWidth + padding * 2;
                startX = padding * 2;
                break;
            case INDICATOR_RIGHT:
                left = getWidth() - textBgWidth - padding * 2;
                right = getWidth() - padding;
                startX = viewWidth - measureText - padding * 2;
                break;
            case INDICATOR_CENTER:
                break;
        }

		RectF rectF = new RectF(left, getHeight() - textBgHeight, right, getHeight());
		float radiusX = AppUtils.dpToPxWithContext(getContext(), 5.0f);
		float radiusY = AppUtils.dpToPxWithContext(getContext(), 5.0f);
		// 设置画笔背景颜色
		paint.setColor(textBackgroundColor);
		// 绘制文本背景的矩形
		canvas.drawRoundRect(rectF, radiusX, radiusY, paint);
		// 绘制文本的起始点y坐标
		float startY = getHeight() - padding * 2;
		// 设置画笔颜色
		paint.setColor(textColor);
		// 绘制文本
		canvas.drawText(countText, startX, startY, paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			viewWidth = right - left;
			viewHeight = bottom - top;
			// Number of dots that fit in the width, e.g. width 100, spacing 6, radius 3 gives (100
			// - 6) / 12 = 7.8, truncated to 7; this overrides any value from setMaxCount.
			maxCount = (int) ((viewWidth - dotSpacing) / (2 * dotRadius + dotSpacing));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 在这里测量控件的宽、高
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// AT_MOST 测量模式会将控件尽可能大的设置成父容器指定的尺寸，但是不能超过该尺寸
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Below maxCount the height is one dot diameter plus vertical padding; otherwise it
			// fits the count label's text height and 2dp padding on each side.
			if (count < maxCount) {
				// 表示mCount个圆可以由绘制到控件
				heightSize = (int) (getPaddingBottom() + getPaddingTop() + Math.max(2 * dotRadius * baseScale, 2 * dotRadius * strokeScale));
			} else if (count >= maxCount) {
				// 表示控件没有足够的空间绘制圆
				heightSize = (int) (AppUtils.spToPxLegacy(getContext(), 14.0f) + AppUtils.dpToPxWithContext(getContext(), 2.0f) * 2.0f);
			} else {
				heightSize = 0;
			}
		}

		if (widthMode != MeasureSpec.EXACTLY) {
			// E.g. radius 3, spacing 6, count 4 gives 48 + 24 - 1 = 71 plus horizontal padding;
			// resolveSize then caps it to what the parent allows.
			widthSize = (int) (dotRadius * 2 * baseScale * 2 * count + dotSpacing * count - 1) + getPaddingLeft() + getPaddingRight();
		}

		setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(heightSize, heightMeasureSpec));
	}

	public void setColorFilter(ColorFilter colorFilter) {
		if (paint != null) {
			paint.setColorFilter(colorFilter);
		}
	}


	/**
	 * Stores the count and asks for a new measure and draw, since the width and height follow it.
	 */
	public void setCount(int count) {
		// Only count is changed; the selected index is not checked against it.
		this.count = count;
		requestLayout();
		invalidate();
	}

	public void setIndex(int index) {
		// Size does not depend on the index, so a redraw is enough.
		this.selectedIndex = index;
		invalidate();
	}

    public static final int INDICATOR_LEFT = 0; // 显示左
    public static final int INDICATOR_CENTER = 1; // 显示中间
    public static final int INDICATOR_RIGHT = 2; // 显示右侧

    /**
     * No invalidate here; the new location shows on the next draw.
     */
    public void setIndicatorLocation(int location){
        indicatorLocation = location;
    }
	/**
	 * Replaced again the next time onLayout sees changed bounds.
	 */
	public void setMaxCount(int count) {
		this.maxCount = count;
	}

}
