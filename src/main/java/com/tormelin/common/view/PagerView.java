/*
 * Extends a lazy-loading pager with height wrapping and tap detection for an optional listener.
 * When the height spec is not exact, onMeasure measures every child and makes the pager as tall as
 * the tallest one. The listener may claim touches during interception and is told of down, cancel
 * and up. It gets onSingleTap for the current item when the finger lifts within 15 pixels of where
 * it went down on both axes, and the pager then does not handle that up event.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import changdu.android.support.v4.view.LazyViewPager;

public class PagerView extends LazyViewPager
{
	
	public interface OnSingleTouchListener
	{
		boolean onInterceptTouch(int index, MotionEvent event);
		
		void onSingleTap(int index, MotionEvent event);
		
		void onDown(MotionEvent event);
		
		void onCancel();
		
		void onUp();
	}
	
	/**
	 * With no listener, touch handling is exactly the parent's.
	 */
	OnSingleTouchListener singleTouchListener;
	
	/**
	 * The down position and the latest position in view-local pixels, compared on ACTION_UP to
	 * detect a tap.
	 */
	PointF downPoint = new PointF();
	PointF currentPoint = new PointF();
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public PagerView(Context context)
	{
		super(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public PagerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean returnValue = super.dispatchTouchEvent(ev);

		return returnValue;
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		
    	if (singleTouchListener != null)
    	{
    		// A true return takes the gesture away from child views before the pager's own swipe
    		// detection sees it.
    		if (singleTouchListener.onInterceptTouch(this.getCurrentItem(), ev))
    		{
    			return true;
    		}
    	}
    		
    	return super.onInterceptTouchEvent(ev);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int mode = MeasureSpec.getMode(heightMeasureSpec);

		// 高度不是精确值时，以子视图的最大高度作为高度
		if (mode != MeasureSpec.EXACTLY)
		{
			measureChildren(widthMeasureSpec, heightMeasureSpec);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				int h = child.getMeasuredHeight();
				if (h > height)
					height = h;
			}

			// Children measured at 120 and 180 pixels give an exact 180-pixel spec; with no
			// children the height becomes 0.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		
		if (singleTouchListener != null)
		{ 
			currentPoint.x = ev.getX();
			currentPoint.y = ev.getY();
			
			if (ev.getAction() == MotionEvent.ACTION_DOWN){
				downPoint.x = ev.getX();
				downPoint.y = ev.getY(); 
				singleTouchListener.onDown(ev);
			}
			
			if (ev.getAction() == MotionEvent.ACTION_CANCEL)
			{
				singleTouchListener.onCancel();
			}
			
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				singleTouchListener.onUp();
				// The 15 limit is in raw pixels, not dp, so the tap tolerance is physically
				// smaller on denser screens.
				if((Math.abs(downPoint.x -   currentPoint.x) < 15.0f) && (Math.abs(downPoint.y - currentPoint.y) < 15.0f)){
					// 单次点击 
					singleTouchListener.onSingleTap(this.getCurrentItem(), ev);
					return true;
				}
			}
		}
		return super.onTouchEvent(ev);
	}
	
	public void setOnSingleTouchListener(OnSingleTouchListener listener)
	{
		singleTouchListener = listener;
	}
}
