/*
 * Draws a shelf cover image and, after the image, can paint one centered line of title text over
 * it. setText and setTextShow both trigger a redraw, and the text appears only while shown and
 * non-empty. The view also carries the shelf item bound to it and hands out default covers from
 * the shared cover cache.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.mainutil.AppUtils;

/**
 * 书架封面：图片上可叠加书名(无封面图时)
 */
public class BookShelfImageView extends ImageView {

    protected BookshelfItem bookItem;

    private String text;

    private boolean textShow = true;

    private Paint paint;

    public BookShelfImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookShelfImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShelfImageView(Context context) {
        this(context, null);
    }

    public void setCurrentBookShelfItem(BookshelfItem item) {
        this.bookItem = item;
    }

    public BookshelfItem getCurrentBookShelfItem() {
        return bookItem;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextShow(boolean show) {
        this.textShow = show;
        invalidate();
    }

    public Drawable getDefaultCover(int kind) {
        return BookshelfCoverCache.getInstance().getDefaultCover(kind);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textShow && !TextUtils.isEmpty(text)) {
            // The paint is built on the first draw that has text and kept for later draws.
            if (paint == null) {
                paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setTextSize(AppUtils.spToPxSafe(10));
            }
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // breakText counts how many characters fit in 80% of the inner width; when the title
            // is cut, the last fitting character gives way to an ellipsis, so with 12 of 20
            // characters fitting the line is the first 11 plus "...". A count of 0 or 1 draws the
            // full title.
            int len = paint.breakText(text, true, width * 0.8f, null);
            String line = len < text.length() && len > 1 ? text.substring(0, len - 1) + "..." : text;
            float x = getPaddingLeft() + (width - paint.measureText(line)) / 2;
            // The baseline sits 30% of the view height below the top padding.
            canvas.drawText(line, x, getPaddingTop() + getHeight() * 0.3f, paint);
        }
    }
}
