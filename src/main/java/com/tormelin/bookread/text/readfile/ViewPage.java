/*
 * Wraps an Android View so it sits among text items on a reading page. measureHeight binds data,
 * measures the view at page width and fixes its top and bottom. attachView then adds the view to a
 * panel sized and offset by those values, so measureHeight must run first. draw paints the view
 * shifted to top, and the touch methods subtract top before testing the children of HitTestable
 * views. While attached and visible, a 3-second task repeatedly asks the listener for a redraw
 * until the view loses its parent or recycle cancels it.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.os.ViewUtils;

public abstract class ViewPage<T extends View> extends BaseReadItem implements PageDrawable,TouchHandler, IDrawablePullover.ExtendedPullCallback{
    /**
     * Vertical span of the view in page coordinates, set by measureHeight. It is used for drawing,
     * hit tests and the top margin.
     */
    private float top;
	private float bottom;
    private float height = 0;
    private float width = 0;
    T view;
    
    /**
     * Each run calls hideLater, which posts this task again, so it repeats every 3 seconds while
     * the view has a parent.
     */
    private Runnable hideTask = new Runnable() {
        
        @Override
        public void run() {
            hideLater();
        }
    };
    
    public ViewPage(Context context, StringBuffer buffer, int pageWidth) {
        super(buffer);
        this.width = pageWidth;
        view = createView(context);
        // Setup failures are only logged; the view starts invisible either way.
        try{
        	ViewUtils.setupView(view);
            view.setVisibility(View.INVISIBLE);
        }catch (Throwable e) {
        	Logger.d(e);
		}
    }
    
    protected boolean isVisibleByDefault() {
    	return false;
    }
    
    abstract T createView(Context context);
    
    protected boolean canOverflow() {
		return false;
	}

	abstract void bindView(T view);
    
    /**
     * The hit rect starts in the view's parent's coordinates, and each further ancestor's x and y
     * are added until parent is reached. A child at (10,5) inside a layout at (20,30) in parent
     * ends at (30,35). On a null parent, the offsets gathered so far remain.
     */
    private void adjustRectToParent(View view,View parent,Rect rect) {
        view.getHitRect(rect);

        View tmpView = view;
        if(tmpView == parent)
            return;
        do{
            tmpView = (View) tmpView.getParent();
            if (tmpView == null || tmpView == parent) {
                return;
            }
            rect.offset((int) tmpView.getX(),(int) tmpView.getY());
        }while(tmpView != parent);
    }
    
    @Override
    public float getTopOffset() {
        return top;
    }
    
    @Override
    public float getContentHeight() {
        return height;
    }
    
    /**
     * 判断按下的点是否在ViewPage内。HitTestable接口的需要特别处理
     */
    @Override
    protected boolean isTouchInside(float x, float y) {
        if(view instanceof HitTestable){
            // Shifts touch y by top into the view's coordinates. Only HitTestable views can report
            // a hit, and a null views array means none.
            int y2 = (int) (y-top);
            HitTestable view = (HitTestable) this.view;
            Rect rect = new Rect();
            View views[] = view.getViews();
            if(views == null)
                return false;
            for(View child : views) {
                if(child == null)
                    continue;
                adjustRectToParent(child,this.view,rect);
                if(rect.contains((int)x, y2))
                    return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean isHitAt(int pos, float paraTopY) {
        // Inclusive at both top and bottom.
        return paraTopY >= top && paraTopY <= bottom;
    }
    
    /**
     * 当用户长按时，由父布局调用
     * 
     * @param x 屏幕X座标
     * @param y 屏幕y座标
     */
    @Override
    protected void onLongPress(int x, int y) {
    	// Dropped when AppUtils.isFrameEnabled refuses this view's hash code. Otherwise every
    	// non-null child whose rect holds the point is clicked, not just the first.
    	if(!AppUtils.isFrameEnabled(view.hashCode(), 900)){
    		return;
    	}
    	if(view instanceof HitTestable){
            int y2 = (int) (y-top);
            Rect rect = new Rect();
            View views[] = ((HitTestable)view).getViews();
            if(views == null)
                return;
            for(View child : views) {
                if(child == null)
                    continue;
                adjustRectToParent(child,this.view,rect);
                if(rect.contains(x, y2)){
                	child.performClick();
                }
            }
        }
    }
    
    @Override
	protected void onPressStart() {
    	notifyChanged();
	}

	@Override
	protected void onPressEnd() {
		notifyChanged();
	}
	
	public interface HitTestable{
        void refreshColors();
        View[] getViews();
    }
	
	public interface Callback{
		public void onReady();
	}
	
    public T getView() {
        return view;
    }
    
    protected float getViewWidth() {
    	return width;
    }
    
    @MainThread
    @Override
    public void draw(Canvas canvas, Paint paint) {
        if(!isHidden())
            return;
        try{
            canvas.save();
            // Shifting by top lets the view draw at its own origin, and save and restore keep the
            // shift from affecting later drawing.
            canvas.translate(0,top);
            view.draw(canvas);
            canvas.restore();
        }catch (Throwable e) {
			e.printStackTrace();
		}
    }

	@Override
	public void destroyCache() {
		try {
			if (view != null)
				view.destroyDrawingCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onExtraResult(String url, int arg, String extra) {
		notifyChanged();
	}

	@Override
	public void onDrawableLoaded(String url, Drawable drawable) {
		notifyChanged();
	}

	@Override
	public void onBitmapLoaded(int arg, Bitmap bitmap, String extra) {
		notifyChanged();
	}

	@Override
	public float measureHeight(float originX,float spaceY, int heightPx) {
		
		// Binding first makes the measurement reflect the current content.
		bindView(view);

		view.measure(View.MeasureSpec.makeMeasureSpec((int)width, View.MeasureSpec.EXACTLY), -2);
		height = view.getMeasuredHeight();
		if(height+spaceY > heightPx && canOverflow()){
			view.measure(View.MeasureSpec.makeMeasureSpec((int)width, View.MeasureSpec.EXACTLY), -2);
			this.height = view.getMeasuredHeight();
		}
		// Top-aligned items start at spaceY or getMinTop, whichever is larger; others sit at the
		// page bottom. With spaceY 300, height 200 and heightPx 1000, top is 300 and bottom 500.
		// Bottom-aligned, they are 800 and 1000.
		if(isTopAligned()){
			top = Math.max(spaceY, getMinTop(heightPx));
		}else{
			top = heightPx - height;
		}
		bottom = top+height;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Existing layout params take the new size for the next layout pass; a view without params
		// is laid out directly.
		if(lp != null){
			lp.width = (int) width;
			lp.height = (int) height;
		}else{
			view.layout(0, 0, (int)(width),(int)(height));
		}
		return bottom;
	}
	
	protected boolean isTopAligned() {
		return true;
	}
	
	protected int getMinTop(float maxHeight) {
		return 0;
	}

	@Override
	public void attachView(ViewGroup panel) {
		
		try {
			// A view can have only one parent, so it is detached from any previous one first, and
			// failures are ignored.
			if (view.getParent() instanceof ViewGroup) { 
				((ViewGroup)view.getParent()).removeView(view);				
			}
		} catch (Throwable e) {
			// 移除失败时忽略
		}
		panel.addView(view);
		// Size comes from the last measureHeight.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = (int) width;
		layoutParams.height = (int) height;
		boolean visible = isVisibleByDefault();
		view.setVisibility(visible ? View.VISIBLE :View.GONE);

		// A hidden view is GONE and also shifted 50000px left. The top margin places it at top on
		// the panel.
		if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
			android.view.ViewGroup.MarginLayoutParams marginLp = (android.view.ViewGroup.MarginLayoutParams)layoutParams;
			marginLp.leftMargin = visible ? 0 : -50000;
			marginLp.topMargin = (int)top;
		}

		if (visible) {
			hideLater();
		}
	}
	
	private void hideLater() {
		if (view != null && view.getParent() != null) {
			notifyListener(false);
			view.postDelayed(hideTask, 3*1000);
		}
	}
	
	@Override
	public void recycle() {
		// Cancels the pending hide task before detaching so it is not left posted on the view.
		view.removeCallbacks(hideTask);
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent instanceof ViewGroup) {
			parent.removeView(view);
		}
		super.recycle();
	}
	
	public ViewPage(ViewPage<T> srcPage) {
		super(srcPage);
		this.top = srcPage.top;
		this.bottom = srcPage.bottom;
		this.height = srcPage.height;
		this.width = srcPage.width;
		// Both pages hold the same View instance.
		this.view = srcPage.view;
	}

}
