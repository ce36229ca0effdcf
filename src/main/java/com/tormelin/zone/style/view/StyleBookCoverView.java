package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;

/**
 * Book cover of the store styles: loads its cover and its corner mask from URLs through a drawable
 * pullover, falling back to the default cover resource.
 */
public class StyleBookCoverView extends BookCoverLayout {

    private IDrawablePullover drawablePullover;
    private int defaultBookCoverResId = CoverStyle.getCoverResId(CoverStyle.DEFAULT);
    private String maskImageUrl;

    public StyleBookCoverView(Context context) {
        super(context);
    }

    public StyleBookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawablePullover(IDrawablePullover drawablePullover) {
        this.drawablePullover = drawablePullover;
    }

    public void setDefaultBookCoverResId(int resId) {
        this.defaultBookCoverResId = resId;
    }

    private IDrawablePullover getPullover() {
        return drawablePullover != null ? drawablePullover : DrawablePulloverHolder.getPuller();
    }

    /**
     * An empty url shows the default cover.
     */
    public void setImageUrl(String url) {
        setBookCover(url, defaultBookCoverResId, getPullover());
    }

    /**
     * An empty url removes the mask; a mask that arrives after another url was set is dropped.
     */
    public void setMaskImageUrl(final String url) {
        maskImageUrl = url;
        setBookMaskCover(null);
        if (TextUtils.isEmpty(url))
            return;
        getPullover().pullDrawable(getContext(), url, new IDrawablePullover.PullCallback() {
            @Override
            public void onBitmapLoaded(int tag, Bitmap bitmap, String imgUrl) {
            }

            @Override
            public void onDrawableLoaded(String imgUrl, final Drawable drawable) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(maskImageUrl))
                            setBookMaskCover(drawable);
                    }
                });
            }
        });
    }

    /**
     * Back to the default cover without a mask, before the view is bound again.
     */
    public void reset() {
        maskImageUrl = null;
        setBookMaskCover(null);
        reloadCoverDrawable();
    }
}
