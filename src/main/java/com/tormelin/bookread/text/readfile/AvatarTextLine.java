/*
 * Lays out and draws one centered line of text with an avatar bitmap to its left, and reacts to
 * presses on it. The constructor lays the text out once at a fixed size and shifts the character
 * positions to center them. measureHeight then places the line at a given y, fills the
 * per-character draw positions and sets the avatar's vertical edges. draw paints the text and the
 * avatar, and asks for the avatar again whenever none has arrived yet. The avatar rectangle and
 * touch bounds get their horizontal edges in the constructor and their vertical edges in
 * measureHeight, so draw and the touch checks rely on measureHeight having run.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.changdulib.chapter.ChapterData;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

// Centered text line with an avatar drawn to the left of its first character.
public class AvatarTextLine extends BaseReadItem implements PageDrawable, TouchHandler {
    private static boolean debug = AppConfig.debugLog;
    /**
     * Text size used for both layout and drawing of this line, independent of the paint's size
     * when the line is built.
     */
    private float fontSize = AppUtils.spToPxLegacy(ApplicationInit.appContext, 16);
    private float avatarSize = AppUtils.getFrameDpInt(25);
    private float avatarMargin = AppUtils.getFrameDpInt(14);
    private float top;
    private float bottom;
    private float height;
    /**
     * Set by the avatar callback; measureHeight clears it so the next draw requests the avatar
     * again.
     */
    public boolean loaded = false;
    int[] charIndexes;
    /**
     * Left x of each character after centering, computed once in the constructor.
     */
    float[] charPositions;
    private RectF bounds;
    /**
     * Interleaved x,y draw positions filled by LineLayout.justifyLine: two floats per character
     * plus one spare.
     */
    protected float[] positions;
    private int padding = AppUtils.getFrameDpInt(1);
    /**
     * Fields initialize in declaration order, so padding already holds its value when this reads
     * it.
     */
    float lineSpacing = padding;

    ChapterData.AvatarInfo item;

    private Bitmap avatar;
    /**
     * Left and right are set in the constructor, top and bottom in measureHeight.
     */
    Rect avatarRect;

    public AvatarTextLine(StringBuffer segment, ChapterData.AvatarInfo item, AbstractTextTypesetter buffer) {
        super(segment);
        height = 0;
        this.item = item;

        // The typesetter's paint is switched to this line's size for layout and set back at the
        // end of the constructor, so later users of that paint keep their size.
        float oldFontSize = buffer.getPaint().getTextSize();
        AbstractTextTypesetter.clearTypesetCache();
        buffer.getPaint().setTextSize(fontSize);
        int width = buffer.getWidth();
        TextPanel.LayoutParams layoutParams = new TextPanel.LayoutParams();
        layoutParams.width = width;
        layoutParams.leftMargin = getLeftPadding();
        layoutParams.rightMargin = getRightPadding();
        layoutParams.padding = padding;
        layoutParams.indent = 0;
        TextPanel textPanel = new TextPanel(buffer.getPaint(), layoutParams);
        charIndexes = ReadPage.createLineOffsets(segment, charIndexes);
        charPositions = textPanel.layoutText(segment, charIndexes, 1);

        // Each character is counted as fontSize wide, so maxRight approximates the right edge of
        // the text.
        float maxRight = 0;
        float minLeft = width;
        for (int i = 0; i < charPositions.length; i++) {
            maxRight = Math.max(maxRight, charPositions[i] + fontSize);
            minLeft = Math.min(minLeft, charPositions[i]);
        }
        // Half the unused width is added to every x. Example: width 1000, last character at 600
        // and fontSize 40 give maxRight 640 and a shift of 180. Nothing is shifted when the text
        // already reaches the width.
        float padding = (width - maxRight) / 2;
        if (padding > 0) {
            for (int i = 0; i < charPositions.length; i++) {
                charPositions[i] += padding;
            }
        }

        avatarRect = new Rect();
        // The avatar ends avatarMargin to the left of the first character; this needs at least one
        // character position.
        avatarRect.left = (int) (charPositions[0] - (avatarMargin + avatarSize));
        avatarRect.right = (int) (avatarRect.left + avatarSize);

        // Touch bounds span the full width; their top and bottom come from measureHeight.
        bounds = new RectF();
        bounds.left = 0;
        bounds.right = width;

        buffer.getPaint().setTextSize(oldFontSize);
    }

    @Override
    public float getTopOffset() {
        return top;
    }

    @Override
    public float getContentHeight() {
        return height;
    }

    @Override
    protected boolean isTouchInside(float x, float y) {
        return bounds.contains(x, y);
    }

    @Override
    public boolean isHitAt(int offset, float y) {
        // Only the vertical range is checked; offset is not used.
        return y >= top && y <= bottom;
    }

    @Override
    protected void onLongPress(int x, int y) {
        // A long press sends this line's target id through BookReadReceiver.
        BookReadReceiver.sendJump(item.targetId);
    }

    @Override
    protected void onPressStart() {
        // Redraw so draw picks up the pressed alpha; onPressEnd redraws at full alpha.
        notifyChanged();
    }

    @Override
    protected void onPressEnd() {
        notifyChanged();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (!isHidden()) {
            return;
        }

        // The paint is shared, so alpha, color and size are saved here and restored at the end of
        // draw.
        int oldAlpha = paint.getAlpha();
        int oldColor = paint.getColor();
        float oldTextSize = paint.getTextSize();

        paint.setTextSize(fontSize);

        paint.setColor(ReadSettings.getInstance().getTextColor());

        if (isPressed()) {
            paint.setAlpha(128);
        } else {
            paint.setAlpha(255);
        }

        // Draws the whole buffer using the per-character positions that measureHeight filled.
        canvas.drawPosText(buffer.toString(), positions, paint);

        if (avatar != null) {
            canvas.drawBitmap(avatar, null, avatarRect, paint);
        }

        // Until the callback fires, every draw issues another request, passing the default avatar
        // resource and the avatar rectangle's size.
        if (!loaded) {
            DrawablePulloverHolder.getPuller().pullDrawable(null, item.avatarUrl, R.drawable.default_avatar, avatarRect.width(), avatarRect.height(), new IDrawablePullover.PullCallbackAdapter() {
                @Override
                public void onExtraResult(String url, int type, String skuId) {

                }

                @Override
                public void onBitmapLoaded(int bookId, Bitmap bitmap, String url) {
                    // Keeps the bitmap, marks it loaded and requests a redraw so the avatar
                    // appears.
                    avatar = bitmap;
                    loaded = true;
                    notifyChanged();
                }
            });
        }

        paint.setAlpha(oldAlpha);
        paint.setColor(oldColor);
        paint.setTextSize(oldTextSize);
    }

    @Override
    public float measureHeight(float maxWidthPx, float currentYPx, int lineIndex) {
        loaded = false;
        top = currentYPx;
        // The touch bounds start below a getFrameDpInt(20) gap above the text.
        float y = currentYPx + AppUtils.getFrameDpInt(20);
        bounds.top = y;
        float height = fontSize;
        // Grown to two floats per character plus one before justifyLine writes into it.
        positions = AppUtils.ensureFloatArray(positions, buffer.length() * 2 + 1);
        y = LineLayout.justifyLine(maxWidthPx, y, lineIndex, buffer,
                charPositions, charIndexes,
                height, lineSpacing, positions, new int[]{0, 0});

        // The avatar's bottom sits fontSize/5 below the y returned by justifyLine. Example: a
        // returned y of 200 with fontSize 40 gives bottom 208 and top 208 minus avatarSize.
        avatarRect.bottom = (int) (fontSize / 5 + y);
        avatarRect.top = (int) (avatarRect.bottom - avatarSize);
        y += AppUtils.getFrameDpInt(10);
        bounds.bottom = y;
        bottom = y;
        // Height runs from top, so it includes the gaps above and below the text.
        this.height = y - top;
        return bounds.bottom;
    }

    /**
     * The copy shares the arrays, bounds and avatarRect objects with other, so measuring either
     * one moves both; loaded is reset, so the copy requests its avatar again.
     */
    public AvatarTextLine(AvatarTextLine other) {
        super(other);
        this.height = 0;
        this.loaded = false;
        this.top = other.top;
        this.bottom = other.bottom;
        this.height = other.height;
        this.charIndexes = other.charIndexes;
        this.charPositions = other.charPositions;
        this.bounds = other.bounds;
        this.positions = other.positions;
        this.lineSpacing = other.lineSpacing;
        this.padding = other.padding;
        this.fontSize = other.fontSize;
        this.avatar = other.avatar;
        this.avatarRect = other.avatarRect;
        this.item = other.item;
    }
}
