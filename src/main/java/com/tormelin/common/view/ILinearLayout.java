/*
 * A LinearLayout that hands two hooks to listeners set from outside. Each dispatchSetPressed call
 * is reported after LinearLayout has passed the pressed state to its children, and an intercept
 * listener can claim a touch stream before LinearLayout's own intercept rule runs.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ILinearLayout extends LinearLayout
{
    public ILinearLayout(Context context)
    {
        super(context);
    }

    public void setColorFilter(ColorFilter filter)
    {
    }

    public ILinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    @Override
    protected void dispatchSetPressed(boolean pressed)
    {
        super.dispatchSetPressed(pressed);
        if (pressedListener != null)
        {
            pressedListener.onDispatchSetPressed(this, pressed);
        }
    }
    private OnDispatchSetPressedListener pressedListener;
    public void setOnDispatchSetPressedListener(OnDispatchSetPressedListener pl)
    {
        pressedListener = pl;
    }
    
    private OnInterceptTouchListener interceptListener;
    
    public void setOnInterceptTouchListener(OnInterceptTouchListener l)
    {
        interceptListener = l;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // A true answer from the listener intercepts the gesture, so later events go to this
        // layout's onTouchEvent. A false answer falls back to LinearLayout's rule.
        if(interceptListener!=null && interceptListener.onInterceptTouch(ev))
            return true;
            
        return super.onInterceptTouchEvent(ev);
    }
}
