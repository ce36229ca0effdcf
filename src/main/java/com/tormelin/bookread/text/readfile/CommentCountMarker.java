/*
 * Draws a small oval badge showing a paragraph's comment count beside the paragraph, and opens
 * that paragraph's comments when tapped. setItem and setPosition supply the owning page and the
 * anchor point. draw looks up the count with chapterInfo.getItemByIndex(item.position), lays out
 * drawRect, and sets touchRect 20 px larger on each side. onTouch tests only touchRect, so before
 * the first badge is drawn the rect is empty and no touch hits. Each press change calls
 * item.notifyChanged so the page redraws the badge in its pressed or normal state.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.CurlUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.ReadSettings;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;

public class CommentCountMarker implements PageDrawable, TouchHandler {
    /**
     * State arrays and font metrics are static and shared by every marker; fontMetrics is scratch
     * space overwritten on each draw.
     */
    static int[] pressedState = new int[]{android.R.attr.state_pressed};
    static int[] normalState = new int[]{};
    static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private Rect drawRect = new Rect();
    private Rect touchRect = new Rect();
    boolean pressed = false;
    boolean armed = false;
    private float posX;

    /**
     * Both coordinates must be positive, or draw draws nothing.
     */
    public void setPosition(float x, float y) {
        posX = x;
        this.posY = y;
    }

    private float posY;
    private ReadPage item;

    @Override
    public float measureHeight(float drawY, float limit, int mode) {
        return 0;
    }

    private void openCommentPage() {
        ChapterInfo chapter = item.chapterInfo;
        if (chapter == null || StringUtil.isEmpty(chapter.bookId)) {
            return;
        }
        // Only the first 60 characters of the paragraph are sent as the comment snippet.
        String content = item.getBuffer().toString();
        if (content.length() > 60) {
            content = content.substring(0, 60);
        }
        // drawRect from the last draw is passed along as the badge's on-screen rectangle.
        BookReadReceiver.sendParagraphComment(drawRect, chapter.getChapterId(), content, chapter.bookId, item.position);
    }

    private void dispatchPress() {
        item.notifyChanged();
    }

    @Override
    public boolean onTouch(float x, float y, int action) {
        // A tap opens comments only if the press began inside the touch rect and was never dragged
        // out. CANCEL clears the press without opening. The result is armed && inside, and armed is set only on
        // DOWN.
        boolean inside = touchRect.contains((int) x, (int) y);
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // CANCEL computes the same condition but only redraws; only UP opens the comment
                // page.
                boolean openDetail = pressed && inside;
                if (openDetail && action == MotionEvent.ACTION_UP) {
                    openCommentPage();
                }
                pressed = false;
                if (openDetail) {
                    dispatchPress();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                pressed = inside;
                armed = inside;
                if (inside) {
                    dispatchPress();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging out clears pressed, so a later UP back inside the rect does not open
                // comments.
                if (pressed && !inside) {
                    pressed = false;
                    dispatchPress();
                }
                return armed && inside;
        }
        return armed && inside;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // A negative position means the page has no paragraph index, so nothing is drawn.
        if (item.position < 0) {
            return;
        }
        if (posX <= 0 || posY <= 0) {
            return;
        }
        ChapterInfo chapter = item.chapterInfo;
        if (chapter == null || StringUtil.isEmpty(chapter.bookId)) {
            return;
        }
        ProtocolData.Response_31002_Item commentItem = chapter.getItemByIndex(item.position);
        if (commentItem != null && commentItem.commentCount > 0) {
            // Fill is black in day mode and white otherwise, at 15% alpha.
            Drawable drawable = DrawableFactory.createOvalDrawable(ColorStateUtils.withAlpha(ReadSettings.getInstance().isDayMode() ? Color.BLACK : Color.WHITE, 0.15F));
            String text;
            // Counts above 99 are shown as "99+", which keeps the text short enough for the badge.
            if (commentItem.commentCount > 99) {
                text = "99+";
            } else {
                text = String.valueOf(commentItem.commentCount);
            }
            // The paint is shared with page text, so its style is saved here and restored after
            // the badge is drawn.
            final float textSize = paint.getTextSize();
            final boolean underlineText = paint.isUnderlineText();
            final boolean fakeBoldText = paint.isFakeBoldText();
            final float textSkewX = paint.getTextSkewX();
            final int color = paint.getColor();

            paint.setTextSkewX(0);
            paint.setUnderlineText(false);
            paint.setFakeBoldText(false);

            paint.getFontMetrics(fontMetrics);
            float fontHeight = fontMetrics.descent - fontMetrics.ascent;

            // The badge is four fifths of the font height, truncated: a height of 50.7 gives 50 *
            // 4 / 5 = 40.
            int size = (int) fontHeight * 4 / (5);
            int left = (int) (posX + paint.getTextSize());
            // top is the badge's bottom edge, set so the badge is centered on the line between
            // ascent and descent.
            int top = (int) ((posY + fontMetrics.descent) - (fontHeight - size) / 2F);

            final boolean rtl = ReadSettings.getInstance().getLayoutDirection() == 1;
            // Safe insets are fetched only for right-to-left layout; otherwise insets stays null
            // and is not read.
            Rect insets = !rtl ? null : CurlUtil.getSafeInsets();
            int padding = ReadingPanelMargins.bottomMargin;

            float right = (canvas.getWidth() - padding - (rtl ? CurlUtil.getInsetWidth(insets.left) : 0));
            float realRight = left + size;
            // Example: right 1000, size 40, left 990 gives realRight 1030, so left moves to 960;
            // the 30 px overflow exceeds size / 2 (20), so the badge also drops one text size.
            if (realRight > right) {
                // 超出右边界
                left = (int) (right - size);
                if ((int) (realRight - right) > size / 2) {
                    // 超出的范围，放到下一行
                    top += textSize;
                }
            }

            // The rectangle spans upward from top, so top is its bottom edge.
            drawRect.set(0, -size, size, 0);
            drawRect.offset(left, top);
            touchRect.set(drawRect.left - 20, drawRect.top - 20, drawRect.right + 20, drawRect.bottom + 20);

            int infoColor = ReadSettings.getInstance().getTextColor();
            canvas.save();

            drawable.setState(pressed ? pressedState : normalState);
            drawable.setBounds(drawRect);
            drawable.draw(canvas);

            // A text color of 0 keeps the paint's current color.
            if (infoColor != 0) {
                paint.setColor(infoColor);
            }
            paint.setTextSize(textSize / 2);
            // 文字宽度
            int numberSize = text.length();
            float[] numberWidthArray = new float[numberSize];
            paint.getTextWidths(text, numberWidthArray);
            float numberWidth = 0f;
            for (int number = 0; number < numberSize; number++) {
                numberWidth += numberWidthArray[number];
            }
            paint.getFontMetrics(fontMetrics);
            fontHeight = fontMetrics.descent - fontMetrics.ascent;
            // tx centers the digits horizontally; capping ty at 0 keeps the baseline no lower than
            // the badge's bottom edge.
            int tx = (int) ((drawRect.width() - numberWidth) / 2f);
            int ty = (int) Math.min(0, -((drawRect.height() - fontHeight) / 2f + fontMetrics.descent));
            // Bounds were set in absolute coordinates; the text is drawn relative to the badge
            // after this translate, which canvas.restore undoes.
            canvas.translate(left, top);
            canvas.drawText(text, tx, ty, paint);
            paint.setTextSize(textSize);
            paint.setColor(color);
            paint.setTextSkewX(textSkewX);
            paint.setUnderlineText(underlineText);
            paint.setFakeBoldText(fakeBoldText);


            canvas.restore();
        }
    }

    /**
     * Copies geometry only; item and armed are not copied, and pressed is reset.
     */
    public void copyFrom(CommentCountMarker src) {
        drawRect.set(src.drawRect);
        touchRect.set(src.touchRect);
        pressed = false;
        posX = src.posX;
        posY = src.posY;
    }

    public void setItem(ReadPage item) {
        this.item = item;
    }

    @Override
    public void destroyCache() {
        // Cache teardown is handed to PageUtil.handleEvent with this marker.
        PageUtil.handleEvent(this);
    }
}
