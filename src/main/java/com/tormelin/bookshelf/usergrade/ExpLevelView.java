/*
 * Shows up to eight level badge images taken from a string of img tags. The inflated layout
 * supplies eight ImageViews, which onFinishInflate gathers into one array. setExpImgString hides
 * all of them, splits the string into urls, and loads each non-empty url into the next view in
 * order, making that view visible. setIconSize resizes all eight to a square with a left margin of
 * one sixth of the side.
 */
package com.tormelin.bookshelf.usergrade;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;

public class ExpLevelView extends LinearLayout {
    private ImageView crown1;
    private ImageView crown2;
    private ImageView sun1;
    private ImageView sun2;
    private ImageView month1;
    private ImageView month2;
    private ImageView star1;
    private ImageView star2;

    /**
     * Slots in display order, filled from the start by setExpImgString; null until onFinishInflate
     * runs.
     */
    private ImageView[] levelViews;

    public ExpLevelView(Context context) {
        super(context);
        init(null, 0);
    }

    public ExpLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Returns null for null or empty input.
     */
    private String[] splitExpImages(String expImages) {
        if (!TextUtils.isEmpty(expImages)) {
            // Splitting on the tag opener keeps the text before the first tag as piece 0. For
            // example, "<img src='a'/><img src='b'/>" gives ["", "a", "b"] once cleaned, and each
            // non-empty piece feeds the next view in order.
            String[] imgUrls = expImages.split("<img src='");
            for (int i = 0; i < imgUrls.length; i++) {
                // Only the first eight pieces are cleaned here. loadExpImage cleans each piece
                // again before use.
                if (i < 8 && !TextUtils.isEmpty(imgUrls[i])) {
                    imgUrls[i] = imgUrls[i].replace("<img src='", "");
                    imgUrls[i] = imgUrls[i].replace("'/>", "");
                }
            }
            return imgUrls;
        }
        return null;
    }

    /**
     * Strips any tag text left in the piece. With an empty url or a null view nothing happens, so
     * the view stays hidden. Otherwise the view is shown at once, and the bitmap fills it when the
     * callback arrives.
     */
    private void loadExpImage(final ImageView imageView, String expImage) {
        String url = "";
        if (!TextUtils.isEmpty(expImage)) {
            url = expImage.replace("<img src='", "");
            url = url.replace("'/>", "");
        }

        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }

        DrawablePulloverHolder.getPuller().pullDrawable(getContext(), url, 0, 0, 0,
                new IDrawablePullover.PullCallbackAdapter() {
                    @Override
                    public void onBitmapLoaded(int p, Bitmap bitmap, String imageUrl) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Does nothing before inflation. For example, 24 dp on a screen converting to 48 px gives each
     * view 48 by 48 px with an 8 px left margin. The casts require the children to use
     * LinearLayout parameters.
     */
    public void setIconSize(int dp) {
        if (levelViews == null) {
            return;
        }

        int px = AppUtils.dpToPxWithContext(getContext(), dp);
        int leftMargin = px / 6;
        LayoutParams layoutParams;
        for (ImageView imageView : levelViews) {
            layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.width = px;
            layoutParams.height = px;
            layoutParams.leftMargin = leftMargin;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Left empty; the views are found in onFinishInflate instead.
     */
    private void init(AttributeSet attrs, int defStyle) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        crown1 = (ImageView) findViewById(R.id.vip_crown1);
        crown2 = (ImageView) findViewById(R.id.vip_crown2);
        sun1 = (ImageView) findViewById(R.id.vip_sun1);
        sun2 = (ImageView) findViewById(R.id.vip_sun2);
        month1 = (ImageView) findViewById(R.id.vip_month1);
        month2 = (ImageView) findViewById(R.id.vip_month2);
        star1 = (ImageView) findViewById(R.id.vip_star1);
        star2 = (ImageView) findViewById(R.id.vip_star2);

        levelViews = new ImageView[] {crown1, crown2, sun1, sun2, month1, month2, star1, star2};
    }

    /**
     * Must be called after inflation, since levelViews is read without a null check.
     */
    public void setExpImgString(String imgUrl) {
        String[] urls = splitExpImages(imgUrl);
        for (int i = 0; i < levelViews.length; i++) {
            levelViews[i].setVisibility(GONE);
        }
        if (urls != null && urls.length > 0) {
            int v = 0;
            // Empty pieces, such as the leading one, do not use up a view. Non-empty pieces beyond
            // the eighth are ignored.
            for (int i = 0; i < urls.length; i++) {
                if (v < levelViews.length) {
                    if (!TextUtils.isEmpty(urls[i])) {
                        loadExpImage(levelViews[v++], urls[i]);
                    }
                }
            }
        }
    }
}
