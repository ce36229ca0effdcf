/*
 * Shows the current page of a paged flow. When the adapter's count is at most MAX_DOT_COUNT, it
 * draws a row of circle bitmaps; the current one is swapped for a skinned selected bitmap labelled
 * with its 1-based number. Larger counts are drawn as "current/total" text over a skinned
 * background. onPageSelected stores the page and redraws. Width is sized from the count (capped at
 * six), and height is 30dp unless set exactly.
 */
package com.tormelin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tormelin.R;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.view.SuperView;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.skin.SkinManager;

public class CircleFlowIndicator extends SuperView implements FlowIndicator {

	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentPage;
	private int spacing = AppUtils.dpToPxInt(3);
	private FlowAdapter flowAdapter;
	private int scrollOffset = 0;
	private int itemWidth = 0;
	private int itemGap = 0;
	private Bitmap cachedBackground = null;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read by index: 0 is the stroke color and 2 the fill color, both white by
		// default; 1 is the spacing.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int strokeColor = typedArray.getColor(0, Color.WHITE);
		int fillColor = typedArray.getColor(2, Color.WHITE);
		spacing = typedArray.getInt(1, spacing);
		initPaints(strokeColor, fillColor);
		typedArray.recycle();
	}

	public CircleFlowIndicator(Context context) {
		super(context);

		initPaints(Color.WHITE, Color.WHITE);
	}

	/**
	 * The text length picks the background. "3/12" (length 3) uses the cached bg1; a length of
	 * exactly six fetches bg1 fresh; seven or more, such as "100/120", uses bg2.
	 */
	private Bitmap getBackgroundBitmap(int textLen) {
		if (textLen < MAX_DOT_COUNT) {
			if (cachedBackground == null)
				cachedBackground = ((BitmapDrawable) SkinManager.getInstance().getDrawable("bookshelf_pageinfo_bg1")).getBitmap();
			return cachedBackground;
		} else if (textLen == MAX_DOT_COUNT)
			return ((BitmapDrawable) SkinManager.getInstance().getDrawable("bookshelf_pageinfo_bg1")).getBitmap();
		else
			return ((BitmapDrawable) SkinManager.getInstance().getDrawable("bookshelf_pageinfo_bg2")).getBitmap();
	}

	private void initPaints(int strokeColor, int fillColor) {
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(strokeColor);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(fillColor);
	}

	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			return size;
		} else {
			// Any mode other than EXACTLY, including AT_MOST, gets a fixed 30dp.
			return AppUtils.dpToPxInt(30);
		}
	}

	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int result = 0;

		// With no adapter, three dots are reserved. Ten pages cap at six: 6 × 19dp + 3dp = 117dp
		// plus padding. Only AT_MOST limits the result to the offered size.
		int count = 3;
		if (flowAdapter != null) {
			count = flowAdapter.getCount() > MAX_DOT_COUNT ? MAX_DOT_COUNT : flowAdapter.getCount();
		}

		result = getPaddingLeft() + getPaddingRight() + count * AppUtils.dpToPxInt(19) + AppUtils.dpToPxInt(3);
		if (mode == MeasureSpec.AT_MOST) {
			result = Math.min(result, size);
		}
		return result;
	}

	@Override
	public void onPageScrolled(int position, int someMore, int positionOffsetPixels, int pageWidth) {
		scrollOffset = position;
		itemWidth = (flowAdapter != null) ? flowAdapter.getWidth() : 0;
	}

	@Override
	public void onPageSelected(View contentView, int position) {
		currentPage = position;
		itemWidth = (flowAdapter != null) ? flowAdapter.getWidth() : 0;
		invalidate();
	}
	
	public int getCount(){
		return (flowAdapter != null)?flowAdapter.getCount():0;
	}

	public static final int MAX_DOT_COUNT = 6;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
			// The text branch sets textPaint to null when it finishes, so it is rebuilt here
			// before drawing.
			if (textPaint==null)
				textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			int count = 3;
			if (flowAdapter != null) {
				count = flowAdapter.getCount();
			}
			
			if (count <= MAX_DOT_COUNT) {
				Drawable drawable = getContext().getResources().getDrawable(R.drawable.shelf_circle);
				Bitmap bitmap = BitmapUtils.getBitmap(drawable);
				if (bitmap == null || bitmap.isRecycled())
					return;

				// Each dot occupies the plain bitmap's width plus itemGap, so dot i starts at
				// paddingLeft + w × i. If currentPage is at or beyond count, no dot is
				// highlighted.
				int w = bitmap.getWidth() + itemGap;
				count = count < MAX_DOT_COUNT ? count : MAX_DOT_COUNT;
				for (int iLoop = 0; iLoop < count; iLoop++) {
					if (iLoop == currentPage) {
						Bitmap currentBitmap = null;
						currentBitmap = BitmapUtils.getBitmap(SkinManager.getInstance().getDrawable("shelf_circle_selected"));
						int px = getPaddingLeft() + (w * iLoop);
						if (currentBitmap != null && !currentBitmap.isRecycled()) {
							canvas.drawBitmap(currentBitmap, px, (getHeight() - currentBitmap.getHeight()) / 2, fillPaint);
						}

						textPaint.setTextSize(AppUtils.spToPxSafe(12));
						textPaint.setColor(SkinManager.getInstance().getColor("circle_indicator_text_color"));

						float textWidth = textPaint.measureText((currentPage + 1) + "");
						// The number is centred on the plain dot's width. Its baseline sits 2dp
						// above the middle of the view's height: a height of 90px, a size of 36px
						// and 2dp = 6px give (90 − 36) / 2 + 36 − 6 = 57.
						canvas.drawText((currentPage + 1) + "",  px+(bitmap.getWidth()-textWidth)/2, (getHeight() - textPaint.getTextSize()) / 2 + textPaint.getTextSize()-AppUtils.dpToPxInt(2), textPaint);
					} else {
						canvas.drawBitmap(bitmap, getPaddingLeft() + (w * iLoop), (getHeight() - bitmap.getHeight()) / 2, strokePaint);
					}
				}
			} else {
				textPaint.setTextSize(AppUtils.spToPxSafe(12));
				textPaint.setColor(SkinManager.getInstance().getColor("indicator_color"));
				// Drawn as, for example, "8/12"; its length then chooses the background bitmap.
				String str = String.valueOf(currentPage + 1) + "/" + count;
				int length = str.length();
				float textWidth = textPaint.measureText(str);
				float hAdjust = 1;
				float textLeft = getPaddingLeft() + (getWidth() - textWidth) / 2;
				float textTop = (getHeight() - textPaint.getTextSize()) / 2 + textPaint.getTextSize()-AppUtils.dpToPxInt(6)-hAdjust;
				
				// 背景
				if (!BitmapUtils.isNullOrRecycled(getBackgroundBitmap(length))) {
					// The background is centred horizontally and placed 1dp below the top padding;
					// the text is drawn over it afterwards.
					canvas.drawBitmap(getBackgroundBitmap(length), (getWidth()-getBackgroundBitmap(length).getWidth())/2, getPaddingTop() + AppUtils.dpToPxInt(1), textPaint);
					textPaint.setColorFilter(null);
				}
				
				// 文本
				canvas.drawText(str,  textLeft, textTop, textPaint);
				textPaint = null;
				
			}
			
			
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	@Override
	public void setGetViewFlowListener(FlowAdapter adapter) {
		flowAdapter = adapter;
	}

	public void setPosition(int pos) {
		// Unlike onPageSelected, this does not invalidate, so the new page appears only on the
		// next redraw.
		currentPage = pos;
	}

	public void setStrokeColor(int strokeColor) {
		strokePaint.setColor(strokeColor);
		invalidate();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Marks the view so the next layout pass remeasures it after a visibility change.
		forceLayout();
	}

}
