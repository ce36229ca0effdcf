/*
 * A lazy view pager that, at the start of each gesture, looks inside its current page for a nested
 * pager under the touch and hands it to the parent class, then clears it when the gesture ends.
 * The lookup only runs after setStyleViewPagerCompat has chosen a finder for an SDK level.
 * Exceptions thrown during the parent's dispatch are logged, and the event then counts as
 * unhandled. destroyLayouts tears down the BookStoreLayout pages that are currently attached.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import changdu.android.support.v4.view.LazyViewPager;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.zone.BookStoreLayout;

public class StyleViewPager extends LazyViewPager
{
    public StyleViewPager(Context context)
    {
        super(context);
    }

    public StyleViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Stays null until setStyleViewPagerCompat runs; until then no nested pager is searched for or
     * cleared.
     */
    private PagerLocator.PagerFinder nestHelper;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Masking drops the pointer index, so a second finger's pointer-down is not treated as a
        // new gesture start.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                if (nestHelper != null)
                {
                    View root = getCurrentView();
                    if (root != null && root instanceof ViewGroup)
                    {
                        final ViewGroup group = (ViewGroup) root;
                        setNestViewPager(nestHelper.find(group, ev));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing at up or cancel makes each gesture do its own search on the next down.
                if (nestHelper != null)
                    setNestViewPager(null);
                break;
        }
        try
        {
            return super.dispatchTouchEvent(ev);
        }
        catch (Exception e)
        {
            Logger.d(e);
        }
        return false;
    }

    /**
     * Does nothing without an adapter; otherwise it calls destroy on each attached child that is a
     * BookStoreLayout and skips all other children.
     */
    public void destroyLayouts()
    {
        if (getAdapter() == null)
            return;
        final int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View v = getChildAt(i);
            if (v == null || !(v instanceof BookStoreLayout))
                continue;
            ((BookStoreLayout) v).destroy();
        }
    }

    public void setStyleViewPagerCompat(int sdk)
    {
        nestHelper = PagerLocator.create(sdk);
    }
}
