/*
 * Draws an image through RoundedImageView and then overlays up to four optional drawables. They
 * are a corner mask at the top left, a badge centred on the left edge, a badge at the top right
 * and a selector mask over the padded area, painted in that order so the selector ends on top.
 * Each overlay is placed from its stored size and the view size recorded in onLayout, and is
 * skipped while null or backed by a missing or recycled bitmap. The selector follows the view's
 * drawable state through drawableStateChanged, verifyDrawable and the redraw in setPressed.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.syreno.imageviewlib.roundimageview.RoundedImageView;

public class BookCoverImageView extends RoundedImageView{

	
	private Drawable leftDrawable;
	
	private Drawable rightTopDrawable;
	
	private Drawable selectorDrawable;
	
	/**
	 * Overlay sizes in pixels; the one-argument setters take them from the drawable's intrinsic
	 * size, or 0 for null.
	 */
	private int leftDrawableWidth;
	
	private int leftDrawableHeight;
	
	private int rightTopWidth;
	
	private int rightTopHeight;
	
	/**
	 * Set in onLayout and zero until the first layout.
	 */
	private int viewWidth;
	
	private int viewHeight;
	
	/**
	 * When false the get*Padding helpers return 0; only the corner mask and left badge use those
	 * helpers, the other overlays read the framework padding.
	 */
	boolean paddingEnabled = true;
	
	private Drawable cornerMaskDrawable;
	private int cornerMaskWidth;
	private int cornerMaskHeight;
	
	
	public BookCoverImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public BookCoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BookCoverImageView(Context context) {
		super(context);
	}

	
	/**
	 * Drawing a BitmapDrawable whose bitmap is recycled throws, so such drawables, and null, count
	 * as absent; any other drawable type counts as valid.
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

		// Copies the view's current state, such as pressed, into the selector so its stateful look
		// follows the view.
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
		// A failure while drawing the image is printed and swallowed so the overlays still draw.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (isDrawableValid(cornerMaskDrawable)) {
			cornerMaskDrawable.setBounds(getLeftPadding(), getTopPadding(), getLeftPadding() + cornerMaskWidth, getTopPadding() + cornerMaskHeight);
			cornerMaskDrawable.draw(canvas);
		}
		
		if (isDrawableValid(leftDrawable)) {
			
			// Vertically centred in the view height and shifted by the top padding; e.g. height
			// 100 and badge height 20 give top = pad + 40 and bottom = pad + 60.
			leftDrawable.setBounds(getLeftPadding(), getTopPadding()+(viewHeight - leftDrawableHeight) / 2, getLeftPadding() + leftDrawableWidth, getTopPadding() + (viewHeight+leftDrawableHeight) / 2);
			leftDrawable.draw(canvas);
		}
		
		if (isDrawableValid(rightTopDrawable)) {
			// Anchored inside the right padding, starting at the top padding.
			rightTopDrawable.setBounds(viewWidth - getPaddingRight() - rightTopWidth, getPaddingTop(), viewWidth - getPaddingRight(), getPaddingTop() + rightTopHeight);
			rightTopDrawable.draw(canvas);
		}
		
		if (isDrawableValid(selectorDrawable)) {
			selectorDrawable.setBounds(getPaddingLeft(), getPaddingTop(), viewWidth-getPaddingRight(), viewHeight-getPaddingBottom());
			selectorDrawable.draw(canvas);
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
	
	public void setLeftDrawable(Drawable leftDrawable) {
		this.setLeftDrawable(leftDrawable, leftDrawable == null?0:leftDrawable.getIntrinsicWidth(), leftDrawable==null?0:leftDrawable.getIntrinsicHeight());
	}
	
	public void setLeftTopCornerMask(Drawable leftTopCornerMask) {
		this.setLeftTopCornerMask(leftTopCornerMask, leftTopCornerMask == null?0:leftTopCornerMask.getIntrinsicWidth(), leftTopCornerMask==null?0:leftTopCornerMask.getIntrinsicHeight());
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Redraws so the selector, whose state drawableStateChanged has updated, shows the pressed
		// change.
		this.invalidate();
	}
	
	public void setRightTopDrawable(Drawable rightTopDrawable) {
		this.setRightTopDrawable(rightTopDrawable, rightTopDrawable == null?0:rightTopDrawable.getIntrinsicWidth(), rightTopDrawable==null?0:rightTopDrawable.getIntrinsicHeight());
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
	
	public void setLeftDrawable(Drawable leftDrawable, int width, int height) {
		this.leftDrawable = leftDrawable;
		this.leftDrawableWidth = width;
		this.leftDrawableHeight = height;
		this.invalidate();
	}
	
	public void setLeftTopCornerMask(Drawable cornerMask, int width, int height) {
		this.cornerMaskDrawable = cornerMask;
		this.cornerMaskWidth = width;
		this.cornerMaskHeight = height;
		this.invalidate();
	}
	
	public void setRightTopDrawable(Drawable rightTopDrawable,int width, int height) {
		this.rightTopDrawable = rightTopDrawable;
		this.rightTopWidth = width;
		this.rightTopHeight = height;
		this.invalidate();
	}
	
}
