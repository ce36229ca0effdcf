/*
 * Shows a book cover either as a loaded image or as a default cover with the book name written on
 * it, with an optional selector mask over everything. The default cover is used only for a
 * custom-kind item of a special format. Setters write the name, cover index, kind and resource
 * type into bookItem and request a redraw. The image setters choose one source path in loadCover
 * and hand it to the shared image puller. onDraw asks BookshelfCoverCache whether the item needs
 * the default cover, then draws either the superclass image or that cover plus wrapped text, using
 * the size stored in onLayout.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfImageView;
import com.tormelin.bookshelf.BookshelfCoverCache;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.mainutil.AppUtils;

public class BookCoverImageView2 extends BookShelfImageView {

	private String bookCover;
	private String customCover;
	private String imageUrl;
	
	private int viewWidth;
	
	private int viewHeight;
	
	boolean paddingEnabled = true;
	
	private Paint textPaint;
	
	private Rect textBounds;
	
	private Drawable selectorDrawable;
	
	public static final int COVER_TYPE_CUSTOM = 2;
	public static final int COVER_TYPE_TEMPLATE = 6;
	
	public BookCoverImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Reads the XML attributes; coverIndex and coverType default to -1 when absent, and the
		// coverMask drawable gets this view as its callback.
		TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.BookCoverImageView2,defStyle,0);
		String bookName = a.getString(R.styleable.BookCoverImageView2_bookName);
		int coverIndex = a.getInt(R.styleable.BookCoverImageView2_coverIndex, -1);
		int coverType = a.getInt(R.styleable.BookCoverImageView2_coverType, -1);
		
		Drawable selector = null;
		if (a.hasValue(R.styleable.BookCoverImageView2_coverMask)) {
			selector = a.getDrawable(R.styleable.BookCoverImageView2_coverMask);
			selector.setCallback(this);
		}
		a.recycle();
		// bookItem must exist before the setters below, which write into it; the coverType
		// attribute lands in shelfKind and coverIndex in bookItem.coverType.
		this.bookItem = new BookshelfItem("");
		
		this.setBookName(bookName);
		this.setCoverType(coverType);
		this.setCoverIndex(coverIndex);
		
		if (selector != null) {
			this.setSelectorMask(selector);
		}
	}
	
	public BookCoverImageView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BookCoverImageView2(Context context) {
		this(context, null);
	}

	
	/**
	 * Null and BitmapDrawables with a missing or recycled bitmap count as absent, because drawing
	 * a recycled bitmap throws.
	 */
	private boolean isDrawableValid(Drawable drawable) {
		if (drawable == null) {
			return false;
		}
		
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap == null || bitmap.isRecycled()) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		final Drawable d = selectorDrawable;
		if (d == null){
			return;
		}

		if (d != null && d.isStateful()) {
			d.setState(getDrawableState());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable defaultDrawable = null;
		// A default cover applies only when the item is of a special format and its kind is
		// COVER_TYPE_CUSTOM (2); which picture is chosen depends on bookItem.coverType.
		boolean isSpecialCover = BookshelfCoverCache.getInstance().isSpecialFormat(this.bookItem);
		if (isSpecialCover && this.bookItem.shelfKind == COVER_TYPE_CUSTOM) {
			defaultDrawable = this.getDefaultCover(this.bookItem.coverType);
		}
		
		// The superclass image is drawn only when no usable default cover exists, so the two never
		// overlap.
		if (!isDrawableValid(defaultDrawable)) {
			super.onDraw(canvas);
		}
		
		if (isSpecialCover && isDrawableValid(defaultDrawable)) {
			defaultDrawable.setBounds(getPaddingLeft(), getPaddingTop(),viewWidth-getPaddingRight(), viewHeight-getPaddingBottom());
			defaultDrawable.draw(canvas);
			
			if (!StringUtil.isEmpty(this.bookItem.fileName)) {
				initTextPaint();
				if (textBounds == null) {
					textBounds = new Rect();
				}
				// Text box inset 10% of the width on each side and starting 26% down; e.g. a 100
				// by 140 view with no padding gives left 11, right 90, top 36, bottom 140.
				// drawWrappedText reads only its top, left and width.
				textBounds.left = (int)(getPaddingLeft() + viewWidth * 0.1f) + 1;
				textBounds.right = (int)(viewWidth - viewWidth*0.1f - getPaddingRight());
				textBounds.top = (int)(getPaddingTop() + viewHeight * 0.26f);
				textBounds.bottom = (int)(viewHeight - getPaddingBottom());
				
				drawWrappedText(canvas, this.bookItem.fileName, textBounds, textPaint);
			}
			
		}
		
		if (isDrawableValid(selectorDrawable)) {
			// Unlike the cover, the selector ignores padding and covers the whole view.
			selectorDrawable.setBounds(0, 0, viewWidth, viewHeight);
			selectorDrawable.draw(canvas);
		}
		
	}
	
	private void initTextPaint() {
		// Created once, on the first draw that needs text: black, anti-aliased, sized by
		// AppUtils.spToPxSafe(10.5f).
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setColor(0xFF000000);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(AppUtils.spToPxSafe(10.5f));
		}
		
	}
	
	private boolean isPresetCover() {
		// True for the custom kind with coverType 0 to 5 or 101; && binds tighter than ||, so the
		// range and the 101 check are alternatives.
		if (this.bookItem.shelfKind == COVER_TYPE_CUSTOM) {
			int index = this.bookItem.coverType;
			if (index >= 0 && index <= 5 || index == 101) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Draws at most two lines, each baseline at rect.top plus i times (text size + 1 dp). For each
	 * line, len shrinks from the remaining length until the prefix measures strictly less than
	 * rect.width(). The first line is centred; a second line that still cannot hold the rest is
	 * cut one character shorter, ends in "..." and is left-aligned.
	 */
	public void drawWrappedText(Canvas canvas, String text, Rect rect, Paint paint) {
		int lines=2;
		int maxLineWidth=0;
        // Example: width 80 and 10 px per character. With ten characters, 100 is too wide and 80
        // is not strictly less, so 7 fit and are centred at left + 5; the last 3 fit and are
        // centred at left + 25. With twenty characters, 13 remain for the second line, only 7 fit,
        // so 6 plus "..." are drawn.
        for( int i = 0; i < lines; i++ ) {
        	int len;
            for(len = text.length(); len > 0; len--) {
            	maxLineWidth = (int)paint.measureText(text, 0, len);
                if(maxLineWidth < rect.width()) {
                    break;
                }
            }

            int y = (int)(rect.top + (paint.getTextSize() + AppUtils.dpToPxInt(1))*i);
            if (i == 1 && len > 1 && len < text.length() ) {
            	canvas.drawText(text.substring(0, len-1) + "...", rect.left, y, paint);
            } else if (len > 0) {
            	canvas.drawText(text.substring(0, len), rect.left + (rect.width() - maxLineWidth)/2, y, paint);
            } else {
            	// Nothing fits or nothing is left, so no more lines are drawn.
            	break;
            }
            
            // The next line starts after the characters just drawn.
            text = text.substring(len);
        }
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The size is updated only when the bounds changed; otherwise the last value stays.
		if (changed) {
			viewWidth = right - left;
			viewHeight = bottom - top;
		}
	}
	
	public int getBottomPadding() {
		if (!paddingEnabled) {
			return 0;
		}
		
		return super.getPaddingBottom();
	}
	
	/**
	 * Each of the three cover setters stores its value and reloads; loadCover decides which source
	 * wins.
	 */
	public void setBookCover(String cover) {
		this.bookCover = cover;
		loadCover();
	}
	
	public void setBookName(String bookName) {
		this.bookItem.fileName = bookName;
		this.postInvalidate();
	}
	
	public void setCoverIndex(int coverIndex) {
		this.bookItem.coverType = coverIndex;
		this.postInvalidate();
	}
	
	public void setCoverType(int coverType) {
		// Stored as bookItem.shelfKind, which onDraw compares with COVER_TYPE_CUSTOM.
		this.bookItem.shelfKind = coverType;
		this.postInvalidate();
	}
	
	public void setCustomCover(String customCover) {
		this.customCover = customCover;
		loadCover();
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		loadCover();
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Redraws so the selector shows its updated pressed state.
		this.invalidate();
	}
	
	public void setResType(int resType) {
		this.bookItem.bookType = resType;
		this.postInvalidate();
	}
	
	public void setSelectorMask(Drawable d) {
		this.selectorDrawable = d;
		// refreshDrawableState runs drawableStateChanged, so the new selector gets the current
		// state at once.
		this.refreshDrawableState();
		this.invalidate();
	}
	  
	public int getLeftPadding() {
		if (!paddingEnabled) {
			return 0;
		}
		
		return super.getPaddingLeft();
	}
	
	public int getRightPadding() {
		if (!paddingEnabled) {
			return 0;
		}
		
		return super.getPaddingRight();
	}
	
	public int getTopPadding() {
		if (!paddingEnabled) {
			return 0;
		}
		
		return super.getPaddingTop();
	}
	
	@Override
	protected boolean verifyDrawable(Drawable dr) {
		// Accepting the selector lets redraws that the drawable requests through its callback
		// reach this view.
		return selectorDrawable == dr || super.verifyDrawable(dr);
	}
	
	private void loadCover() {
		// Priority is imageUrl, then customCover, then bookCover, each passed over when
		// StringUtil.isEmpty; e.g. an empty imageUrl and a set customCover load customCover even
		// when bookCover is set. When all three are empty no request is made.
		String bookPath = "";
		if (!StringUtil.isEmpty(this.imageUrl)) {
			bookPath = this.imageUrl;
		} else if (!StringUtil.isEmpty(this.customCover)) {
			bookPath = this.customCover;
		} else {
			bookPath = this.bookCover;
		}
		
		if (!StringUtil.isEmpty(bookPath)) {
			DrawablePulloverHolder.getPuller().pullForImageView(bookPath, this);
		}
	}
	
	
}
