/*
 * Handles text selection in the reading view: a long press on a line creates a ChapterRange held
 * in BookmarkUtils as the current selection, later touches drag either end of it, and a popup
 * magnifier shows a scaled crop of the parent view's drawing cache near the finger. Screen points
 * become file offsets by asking the host for a page and in-page offset, then hit-testing the
 * TextPanel2 layout; scroll mode 0 converts through a scroll offset over several pages, while
 * scroll mode 1 uses the layout at index 2 of the page buffer. startSelection has to run first,
 * because it creates the popup, the ZoomView and popupOffset that onTouch, onHandleMove and
 * showMagnifierTask use, and it seeds the startX/startY/endX/endY fields from which every handle,
 * highlight and crop is derived. A 500 ms Timer then activates the selection and queues the
 * magnifier, and release tears everything down and drops the host.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.BookmarkUtils;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.bookread.text.readfile.TextLayoutPage;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.CurlUtil;
import com.tormelin.favorite.model.ChapterRange;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages text selection for both vertical and horizontal reading modes:
 * magnifier, selection handles and the long-press timer.
 */
public class TextSelectionHandler {

    /** Delay (ms) before the magnifier is shown */
    private static final long MAGNIFIER_DELAY_MS = 200L;

    /** Gap between touch point and magnifier popup (above) */
    public static int MAGNIFIER_GAP_ABOVE = AppUtils.dpToPxInt(50.0F);
    /** Gap between touch point and magnifier popup (below) */
    public static int MAGNIFIER_GAP_BELOW = AppUtils.dpToPxInt(110.0F);

    // ---- State fields ----
    private boolean wasStartHit = false;
    /**
     * wasStartHit and wasEndHit record which handle was grabbed in a gesture where the selection
     * moved; saveTouchState sets them and resetState clears them.
     */
    private boolean wasEndHit = false;
    /**
     * The four coordinates are the view-space points of the selection's start and end.
     * startSelection seeds them from the pressed line and onHandleMove moves one pair at a time.
     * Every handle position, hit box, highlight band and magnifier crop is derived from them by
     * snapping through getCharY, getCharXAt and getLineTop.
     */
    private float startX = 0;
    private float endX = 0;
    private float startY = 0;
    private float endY = 0;
    /**
     * Value 0 means no end has been chosen yet. onTouch resets it to 0 on ACTION_UP and sets it on
     * ACTION_DOWN from the touched offset. The long-press task picks -1 when the end point lies in
     * the lower half of the content and 1 otherwise.
     */
    private int Selectmode = 0;// -1:start;1:end;
    /**
     * startHandleHit is filled from isInEndHandle, whose box surrounds the handle drawn above the
     * start point, and endHandleHit from isInStartHandle, whose box surrounds the handle below the
     * end point. Both are set on ACTION_DOWN and then shift the touch y by a handle bitmap height,
     * so lookups hit the text line rather than the handle.
     */
    private boolean startHandleHit = false;
    private boolean endHandleHit = false;

    // ---- Host interface and settings ----
    private TextSelectionHost host;
    /**
     * settings comes from the ReadSettings singleton, and getScrollMode() is re-read on every
     * call, so a mode change applies from the next touch or draw. host is set to null by release.
     */
    private ReadSettings settings;

    /**
     * Host that provides coordinate conversion and resources.
     */
    public interface TextSelectionHost {
        /**
         * Maps a content position to a page index in getPages() plus an offset inside that page.
         * Every caller here passes false for forward except getOffsetAt, which passes true when
         * locating the offset after a touched character.
         */
        TextDraw.PagePosition getPositionAt(float y, boolean forward);

        /**
         * getLineTop returns 0 when this result is null or marked clickable, so such a position
         * yields the top of the view.
         */
        TextDraw.HitResult getLineAtOffset(float offset);

        TextDraw.PagePosition getLocationAt(float y);

        /**
         * Scroll mode 0 code indexes this buffer with PagePosition.pageIndex through get(), while
         * scroll mode 1 code always reads the entry at getAt(2).
         */
        CircularBuffer<TextPanel2> getPages();

        /**
         * Touch y is clamped into the band from the top inset to the top inset plus this height
         * before any lookup.
         */
        int getContentHeight();

        /**
         * Right edge used to cap both the end handle and the magnifier x while the end is dragged.
         */
        int getContentRight();

        int getLineHeight();

        int getPaddingTop();

        float getCharWidth();

        /**
         * Added to the scroll offset and the line's in-page offset to turn a line into a view y in
         * getLineTop.
         */
        float getLineOffsetY(int pageIndex);

        /**
         * The sign of this value decides the conversion in several lookups: when it is zero or
         * negative the line top is subtracted from it, otherwise it is added.
         */
        float getScrollOffset();

        /**
         * Used to draw the handle bitmaps and passed to ReadPage.loadBitmaps when a selection
         * starts.
         */
        Paint getBitmapPaint();

        /**
         * The magnifier popup is anchored to this view, and its parent's drawing cache is the
         * source of the magnified image.
         */
        View getTargetView();

        /**
         * Called after the range changes and each time the delayed magnifier task runs, so the
         * highlight is redrawn.
         */
        void invalidateView();

        /**
         * Called only from dismissSelection when save is true.
         */
        void saveProgress();

        /**
         * Selects which bitmap sizes shape the hit boxes in isInStartHandle and isInEndHandle.
         */
        boolean isLayoutReady();

        /**
         * Called with a fixed code when a touch lands outside the current selection and ends it.
         */
        void onMenuAction(int requestOpenMenu);

        /**
         * Receives the saved bookmark found under a touch by handleLongPress.
         */
        void onBookmarkTapped(ChapterRange chapterRange);

        /**
         * getViewHeight bounds the line searches in getLineTop, getOffsetAt and getOffsetInLine.
         * getHeight is read only in onTouch, to decide whether the end-handle shift applies.
         */
        int getViewHeight();

        Context getContext();

        int getHeight();

        /** Remove a pending Runnable from the host's handler */
        void removeCallback(Runnable runnable);

        /** Mark whether a long press is in progress */
        void setLongPressActive(boolean active);

        /** Whether the view is currently scrolling */
        boolean isScrolling();

        /**
         * Added to the line height as the column step of the magnifier crop, and subtracted from
         * handle x values in scroll mode 1.
         */
        int getHorizontalOffset();
    }

    // ---- Selection state ----
    private boolean selectionLocked = false;
    /**
     * selectionActive becomes true only when the long-press task runs. drawHandles draws nothing
     * while it is false, and startSelection starts nothing new while it is true. selectionLocked
     * is set when a touch outside the selection ends it, and is otherwise changed only through
     * setSelectionLocked.
     */
    private boolean selectionActive = false;

    /**
     * Horizontal shift of the page content, taken from CurlUtil's content rect. It is added to x
     * values in scroll mode 1 and used as the canvas translation in drawSelectedLine.
     */
    private int getLeftIndent() {
        return CurlUtil.getLeftOffset(CurlUtil.getContentRect().left);
    }

    /**
     * The event that began the current selection, exposed through getLastEvent.
     */
    private MotionEvent lastEvent = null;

    // ---- Magnifier popup ----
    private BitmapDrawable magnifierDrawable;
    /**
     * Both frames are loaded lazily by their getters and kept until release, and magnifierDrawable
     * points at whichever one the latest placement chose. The down frame is used when the popup
     * fits above the finger; the up frame is used when it has to go below.
     */
    private BitmapDrawable magnifierDownDrawable = null;
    private BitmapDrawable magnifierUpDrawable = null;
    private PopupWindow magnifierPopup;
    /**
     * popupOffset, magnifierPopup and zoomView stay null until the first startSelection that
     * begins a selection, so the touch and move paths rely on that call having run.
     */
    private Point popupOffset;
    /**
     * Set when showMagnifierTask shows the popup. Later touch events rerun the task when this is
     * true but the popup is no longer showing.
     */
    private boolean popupShowing;
    private ZoomView zoomView;
    /**
     * Replaced on each new long press. null means no press is pending, which isTimerIdle reports.
     */
    private Timer longPressTimer = null;
    /**
     * Set by startSelection so that the moves of the gesture that began the selection are ignored
     * by onHandleMove; the next ACTION_DOWN through onTouch clears it.
     */
    private boolean ignoreTouch = false;
    /**
     * Passed to ZoomView to say which frame is in use; true means the frame placed above the
     * touch.
     */
    private boolean magnifierDown = true;
    private boolean pendingMagnify = false; // true when the magnifier content must be built on the next show

    /**
     * Only stores the host and settings; the popup and its view are created lazily by
     * startSelection.
     */
    public TextSelectionHandler(TextSelectionHost host) {
        this.host = host;
        this.settings = ReadSettings.getInstance();
    }

    /**
     * Holds the scaled crop shown in the magnifier. Each rebuild recycles the previous crop before
     * creating the next one, and release recycles the last.
     */
    private Bitmap contentBitmap;
    /**
     * Reused for every crop, and reset before postScale so the scales do not compound.
     */
    private Matrix scaleMatrix = new Matrix();

    /**
     * Runs on the view's thread: it is posted 200 ms after ACTION_DOWN or after the long press,
     * and the move handlers run it directly when the popup must be shown again. It builds the crop
     * only when pendingMagnify is set, then shows the popup at popupOffset.
     */
    Runnable showMagnifierTask = new Runnable() {
        public void run() {
            try {
                host.invalidateView();
                if (pendingMagnify) {
                    // Build the magnifier content once after the long press
                    pendingMagnify = false;
                    try {
                        magnifierDrawable = getMagnifierDownDrawable();
                        zoomView.setZoomBitmapDrawable(magnifierDrawable);
                        magnifierDown = true;
                        // The popup goes above the start point first: popupY is the start y minus
                        // the frame height minus the upper gap. Example: startY 300, a 200 px
                        // frame and a 150 px gap give -50, so the popup moves below, to 300 plus
                        // the lower gap, and the up frame is used.
                        float y = startY;
                        // top is the start line's top in view coordinates, and it becomes the top
                        // row of the crop.
                        int top = (int) getLineTop(y) + getTopInset();
                        int popupY = (int) (startY - magnifierDrawable.getIntrinsicHeight() - MAGNIFIER_GAP_ABOVE);
                        if (popupY < 0) {
                            popupY = (int) (startY + MAGNIFIER_GAP_BELOW);
                            magnifierDrawable = getMagnifierUpDrawable();
                            zoomView.setZoomBitmapDrawable(magnifierDrawable);
                            magnifierDown = false;
                        }
                        zoomView.setMagnifierDown(magnifierDown);
                        // Centres the popup horizontally on the start x.
                        int x = (int) startX - magnifierDrawable.getIntrinsicWidth() / 2;
                        popupOffset.set(x, popupY);
                        // The crop comes from the parent view's drawing cache. If building the
                        // cache gives null, the 32-bit cache flag is cleared by reflection and the
                        // build is tried once more. A second null skips the crop but still shows
                        // the popup.
                        View mainView = host.getTargetView();
                        ((View) mainView.getParent()).setDrawingCacheEnabled(true);
                        ((View) mainView.getParent()).buildDrawingCache(true);
                        Bitmap drawCache = ((View) mainView.getParent()).getDrawingCache(true);
                        if (drawCache == null) {
                            enableDrawingCache();
                            ((View) mainView.getParent()).buildDrawingCache(true);
                            drawCache = ((View) mainView.getParent()).getDrawingCache(true);
                        }
                        if (drawCache != null) {
                            // The crop spans one line plus padding above and below. scale maps its
                            // height onto the frame less a 25 dp border, and width is the frame
                            // width less 10 dp, divided back by scale. Example: lineHeight 60 and
                            // padding 10 give a height of 80; a 300 by 200 px frame with 75 px and
                            // 30 px borders gives scale 125/80 = 1.5625 and width 270 / 1.5625 =
                            // 172.
                            int lineHeight = host.getLineHeight();
                            int padding = host.getPaddingTop();
                            int startX_ = 0;
                            int startY_ = top < 0 ? 0 : top;
                            startY_ = startY_ - (padding / 2);
                            int height = lineHeight + padding * 2;
                            float scale = (float) (magnifierDrawable.getIntrinsicHeight()
                                    - AppUtils.dpToPxInt(25.0F)) / (float) (height);
                            int width = (int) ((magnifierDrawable.getIntrinsicWidth() - AppUtils.dpToPxInt(10.0F))
                                    / scale);
                            // count is how many steps of lineHeight plus horizontal offset fit in
                            // the crop, and charIndex is the step under the start x counted from
                            // the left margin; the start handle steps one back. With the width of
                            // 172 and a 60 px step, count is 2.
                            int count = width / (lineHeight + host.getHorizontalOffset());
                            int charIndex = ((int) (startX) - ReadingPanelMargins.leftMargin)
                                    / (lineHeight + host.getHorizontalOffset());
                            if (Selectmode == -1) charIndex = charIndex - 1;
                            // Centres the crop on that step by moving left (count - 1) / 2 whole
                            // steps with integer division. Example: a 60 px step with count 5
                            // moves 2 steps, 120 px; count 2 moves none.
                            startX_ = ReadingPanelMargins.leftMargin
                                    + charIndex * (lineHeight + host.getHorizontalOffset())
                                    - ((count - 1) / 2 * (lineHeight + host.getHorizontalOffset()));
                            // Clamping order: the left edge is raised to 0, then shifted by the
                            // content rect left in scroll mode 1, then moved left until the right
                            // edge fits the cache, and finally the bottom and top are pulled
                            // inside. A crop wider than the cache leaves startX_ negative, and
                            // createBitmap then throws, which the surrounding catch logs.
                            if (startX_ < 0) startX_ = 0;
                            if (settings.getScrollMode() == 1) {
                                startX_ += CurlUtil.getContentRect().left;
                            }
                            if (startX_ + width > drawCache.getWidth()) {
                                // Steps one pixel at a time and ends with startX_ equal to the
                                // cache width minus width.
                                while (startX_ + width > drawCache.getWidth()) {
                                    startX_--;
                                }
                            }
                            if (startY_ + height > drawCache.getHeight()) {
                                startY_ = drawCache.getHeight() - height;
                            }
                            if (startY_ < 0) startY_ = 0;
                            try {
                                // The previous crop is recycled first, so only one scaled bitmap
                                // is held. The unscaled crop is temporary and is recycled once the
                                // filtered, scaled copy exists. An OutOfMemoryError here only
                                // skips the new content.
                                if (contentBitmap != null && !contentBitmap.isRecycled()) {
                                    contentBitmap.recycle();
                                }
                                Bitmap contentTempBitmap = Bitmap.createBitmap(drawCache, startX_, startY_, width,
                                        height);
                                scaleMatrix.reset();
                                scaleMatrix.postScale(scale, scale);
                                contentBitmap = Bitmap.createBitmap(contentTempBitmap, 0, 0, width, height,
                                        scaleMatrix, true);
                                if (contentTempBitmap != null && !contentTempBitmap.isRecycled()) {
                                    contentTempBitmap.recycle();
                                }
                                zoomView.setContentBitmap(contentBitmap);
                            } catch (OutOfMemoryError err) {
                                err.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        Logger.printException(e);
                    }
                }
                // The flag is set before showing, so later moves know the magnifier should be
                // visible. The position is the target view's left and top plus popupOffset,
                // measured with no gravity. Anything thrown while building or showing the popup is
                // logged.
                popupShowing = true;
                magnifierPopup.showAtLocation(host.getTargetView(), Gravity.NO_GRAVITY,
                        host.getTargetView().getLeft() + popupOffset.x,
                        host.getTargetView().getTop() + popupOffset.y);
            } catch (Throwable e) {
                Logger.printThrowable(e);
            }
        }
    };

    // ---- Reusable Paint (avoids per-frame allocation) ----
    Paint highlightPaint = new Paint();

    /** Update Paint color from settings (called before each draw). */
    private void updateSelectionPaint() {
        // The palette entry is picked by the highlight colour index in settings; an alpha of 150
        // out of 255 lets the text show through.
        highlightPaint.setColor(BookmarkUtils.getHighlightColors()[settings.getHighlightColorIndex()]);
        highlightPaint.setAlpha(150);
    }

    /**
     * Loaded on first use and cached; release clears the drawable callbacks and the references.
     */
    private BitmapDrawable getMagnifierDownDrawable() {
        if (magnifierDownDrawable == null) {
            magnifierDownDrawable = (BitmapDrawable) ContextCompat.getDrawable(host.getContext(),
                    R.drawable.magnifier_down);
        }
        return magnifierDownDrawable;
    }

    private BitmapDrawable getMagnifierUpDrawable() {
        if (magnifierUpDrawable == null) {
            magnifierUpDrawable = (BitmapDrawable) ContextCompat.getDrawable(host.getContext(),
                    R.drawable.magnifier_up);
        }
        return magnifierUpDrawable;
    }

    /**
     * Gives the page position of the line under a view y, in scroll mode 0 only. Every other mode
     * gets null, so drawSelectionRange draws nothing there.
     */
    private TextDraw.PagePosition locatePosition(float targetY) {
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null) return null;
        if (settings.getScrollMode() == 0) {
            float scrollY = host.getScrollOffset();
            float localY;
            if (scrollY <= 0) {
                localY = scrollY - getLineTop(targetY);
            } else {
                localY = scrollY + getLineTop(targetY);
            }
            return host.getPositionAt(localY, false);
        }
        return null;
    }

    /** Y-axis mirror of isHighlighted: check if position overlaps existing bookmarks. */
    private boolean overlapsBookmark(float x, float y) {
        // Decides whether dragging to the touch would stretch the current selection over a saved
        // bookmark of the touched page's chapter. beginPos and endPos are the current range, and
        // pos is the character at the touch.
        ChapterRange chapterRange = BookmarkUtils.getCurrentBookmark();
        if (chapterRange == null) return false;
        long pos = getCharIndexAt(x, x, y, y);
        long beginPos = chapterRange.getStartTime();
        long endPos = chapterRange.getEndTime();
        TextPanel2 currentPage = getLineAt(x, y);
        if (currentPage == null) return false;
        ChapterInfo chapterInfo = currentPage.getPageData();
        if (chapterInfo == null) return false;
        List<ChapterRange> list = chapterInfo.favorites;
        if (list != null && list.size() > 0) {
            for (ChapterRange bookmark : list) {
                // Four cases count as overlap: the touch is before a bookmark's end while the
                // range begins after it; the touch is after its end while the range ends before
                // its start; the touch is at or before its start while the range ends at or after
                // its end; or the range starts at or before its start while the touch is at or
                // after its end. Example: bookmark 100 to 120, range 130 to 150 and a touch at 90
                // match the first case, so the drag is refused.
                if (pos < bookmark.getEndTime() && beginPos > bookmark.getEndTime()) return true;
                if (pos > bookmark.getEndTime() && endPos < bookmark.getStartTime()) return true;
                if (pos <= bookmark.getStartTime() && endPos >= bookmark.getEndTime()) return true;
                if (beginPos <= bookmark.getStartTime() && pos >= bookmark.getEndTime()) return true;
            }
        }
        return false;
    }

    /** Check if [startPos, endPos] range overlaps any existing bookmarks. */
    private boolean overlapsBookmarkRange(long startPos, long endPos) {
        // Scans every page in the buffer, not only the touched one. Overlap means a non-empty
        // bookmark lies inside the range, the range start falls in [start, end), or the range end
        // falls in (start, end]. Example: bookmark 100 to 120 and range 110 to 130 overlap through
        // the start, while a zero-length bookmark at 100 matches no clause.
        CircularBuffer<TextPanel2> lstShowContentRelative = host.getPages();
        for (int k = 0; k < lstShowContentRelative.size(); k++) {
            TextPanel2 show = lstShowContentRelative.getAt(k);
            ChapterInfo table = show == null ? null : show.pageData;
            if (table != null) {
                List<ChapterRange> list = table.favorites;
                if (list != null && list != null && list.size() > 0) {
                    for (ChapterRange chapterRange : list) {
                        if ((chapterRange.getStartTime() != chapterRange.getEndTime() && startPos <= chapterRange.getStartTime()
                                && endPos >= chapterRange.getEndTime())
                                || (startPos >= chapterRange.getStartTime() && startPos < chapterRange.getEndTime()) ||
                                (endPos > chapterRange.getStartTime() && endPos <= chapterRange.getEndTime())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }

    /**
     * Mode -1 tests a start position against [start, end), and any other mode tests an end
     * position against (start, end], so a selection can meet a bookmark's boundary without
     * entering it. Example: with bookmark 100 to 120, a start at 120 or an end at 100 is allowed,
     * but a start at 119 is not.
     */
    private boolean isHighlighted(long pos, int mode) {
        CircularBuffer<TextPanel2> lstShowContentRelative = host.getPages();
        for (int k = 0; k < lstShowContentRelative.size(); k++) {
            TextPanel2 show = lstShowContentRelative.getAt(k);
            ChapterInfo table = show == null ? null : show.pageData;
            if (table != null) {
                List<ChapterRange> list = table.favorites;
                if (list != null && list != null && list.size() > 0) {
                    for (ChapterRange chapterRange : list) {
                        if (mode == -1) {
                            if (pos < chapterRange.getEndTime() && pos >= chapterRange.getStartTime()) {
                                return true;
                            }
                        } else {
                            if (pos > chapterRange.getStartTime() && pos <= chapterRange.getEndTime()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds the line under view y and returns ReadPage.getLineY at its character offset, or -1 in
     * scroll mode 0 when no page is there. An empty page falls back to the previous page, and the
     * line index is clamped to the page's lines.
     */
    private float getCharX(float y) {
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null) return 0;
        float x = 0;
        if (settings.getScrollMode() == 0) {
            float scrollY = host.getScrollOffset();
            float localY;
            if (scrollY <= 0) {
                localY = scrollY - getLineTop(y);
            } else {
                localY = scrollY + getLineTop(y);
            }
            TextDraw.PagePosition pagePos = host.getPositionAt(localY, false);
            TextPanel2 curLayout = pages.get(pagePos.pageIndex);
            if (pagePos.pageIndex <= pages.size() && curLayout != null) {
                if (curLayout.getParagraphs().size() == 0 && pagePos.pageIndex != 0) {
                    curLayout = pages.get(pagePos.pageIndex - 1);
                }
                TextPanel2.PositionInfo lineInfo = curLayout.hitTest(pagePos.pageOffset,
                        settings.getLineSpacing(), host.getCharWidth());
                int lineIndex = lineInfo.index;
                lineIndex = lineIndex < 0 ? 0 : lineIndex;
                lineIndex = lineIndex >= curLayout.getParagraphs().size() ? curLayout.getParagraphs().size() - 1 : lineIndex;
                ReadPage page = curLayout.getParagraphs().get(lineIndex);
                x = page.getLineY(lineInfo.charOffset);
            } else {
                x = -1;
            }
        } else {
            y = y - getTopInset();
            TextPanel2 layout = pages.getAt(2);
            TextPanel2.PositionInfo lineInfo = layout.hitTest(y, settings.getLineSpacing(),
                    host.getCharWidth());
            int lineIndex = lineInfo.index;
            lineIndex = lineIndex < 0 ? 0 : lineIndex;
            lineIndex = lineIndex >= layout.getParagraphs().size() ? layout.getParagraphs().size() - 1 : lineIndex;
            ReadPage paragraph = layout.getParagraphs().get(lineIndex);
            x = paragraph.getLineY(lineInfo.charOffset);
        }
        return x;
    }

    /**
     * Same lookup as getCharX, but returns the line width at the character offset and does not
     * clamp the line index.
     */
    private float getLineEndX(float y) {
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null) return 0;
        float x = 0;
        if (settings.getScrollMode() == 0) {
            float scrollY = host.getScrollOffset();
            float localY;
            if (scrollY <= 0) {
                localY = scrollY - getLineTop(y);
            } else {
                localY = scrollY + getLineTop(y);
            }
            TextDraw.PagePosition pagePos = host.getPositionAt(localY, false);
            TextPanel2 curLayout = pages.get(pagePos.pageIndex);
            if (pagePos.pageIndex <= pages.size() && curLayout != null) {
                if (curLayout.getParagraphs().size() == 0 && pagePos.pageIndex != 0) {
                    curLayout = pages.get(pagePos.pageIndex - 1);
                }
                TextPanel2.PositionInfo lineInfo = curLayout.hitTest(pagePos.pageOffset,
                        settings.getLineSpacing(), host.getCharWidth());
                ReadPage paragraph = curLayout.getParagraphs().get(lineInfo.index);
                x = paragraph.getLineWidth(lineInfo.charOffset);
            } else {
                x = -1;
            }
        } else {
            y = y - getTopInset();
            TextPanel2 layout = pages.getAt(2);
            TextPanel2.PositionInfo lineInfo = layout.hitTest(y, settings.getLineSpacing(),
                    host.getCharWidth());
            ReadPage paragraph = layout.getParagraphs().get(lineInfo.index);
            x = paragraph.getLineWidth(lineInfo.charOffset);
        }
        return x;
    }

    /**
     * Snaps an x to the row offset of the line under y through getRowOffset, and the end point is
     * snapped this way everywhere. The x comes back unchanged when there are no pages or, in
     * scroll mode 0, no page at that position.
     */
    private float getCharXAt(float x, float y) {
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null) return x;
        if (settings.getScrollMode() == 0) {
            float scrollY = host.getScrollOffset();
            float localY;
            if (scrollY <= 0) {
                localY = scrollY - getLineTop(y);
            } else {
                localY = scrollY + getLineTop(y);
            }
            TextDraw.PagePosition pagePos = host.getPositionAt(localY, false);
            TextPanel2 curLayout = pages.get(pagePos.pageIndex);
            if (pagePos.pageIndex <= pages.size() && curLayout != null) {
                if (curLayout.getParagraphs().size() == 0 && pagePos.pageIndex != 0) {
                    curLayout = pages.get(pagePos.pageIndex - 1);
                }
                TextPanel2.PositionInfo lineInfo = curLayout.hitTest(pagePos.pageOffset,
                        settings.getLineSpacing(), host.getCharWidth());
                ReadPage paragraph = curLayout.getParagraphs().get(lineInfo.index);
                int lineStart = paragraph.getLineStartOffset(lineInfo.charOffset);
                x = curLayout.getRowOffset(lineInfo.index, lineStart, x, host.getLineHeight());
            }
        } else {
            float localY = y - getTopInset();
            TextPanel2 layout = pages.getAt(2);
            TextPanel2.PositionInfo lineInfo = layout.hitTest(localY, settings.getLineSpacing(),
                    host.getCharWidth());
            int lineIndex = lineInfo.index;
            lineIndex = lineIndex < 0 ? 0 : lineIndex;
            lineIndex = lineIndex >= layout.getParagraphs().size() ? layout.getParagraphs().size() - 1 : lineIndex;
            ReadPage paragraph = layout.getParagraphs().get(lineIndex);
            int lineStart = paragraph.getLineStartOffset(lineInfo.charOffset);
            x = layout.getRowOffset(lineInfo.index, lineStart, x, host.getLineHeight());
        }
        return x;
    }

    /** Turns off the 32-bit drawing cache through reflection so that the cache can be built. */
    private void enableDrawingCache() {
        // The attach info is read from the target view's parent. Any failure is logged, and the
        // caller's retry may then still get a null cache.
        try {
            Class<?> viewClass = Class.forName("android.view.View");
            ViewParent parent = host.getTargetView().getParent();
            Field attachInfoField = viewClass.getDeclaredField("mAttachInfo");
            attachInfoField.setAccessible(true);
            Object attachInfo = attachInfoField.get(parent);
            Field use32BitField = Class.forName("android.view.View$AttachInfo")
                    .getDeclaredField("mUse32BitDrawingCache");
            use32BitField.setAccessible(true);
            use32BitField.setBoolean(attachInfo, false);
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    // ---- Touch handling logic ----

    /**
     * Handle touchscreen motion event. Handles start/end selection and handle
     * dragging.
     *
     * @param event the touchscreen motion event
     * @return true if the motion event is consumed
     */
    protected boolean onTouch(MotionEvent event) {
        // Masking removes the pointer-index bits, so the value compares directly with the action
        // constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();
        // y is clamped into the content band first; getTopInset reads only settings, so it works
        // before host is checked.
        if (y < getTopInset()) y = getTopInset();
        if (host == null)
            return false;
        int viewHeight = host.getContentHeight();
        if (y > getTopInset() + viewHeight)
            y = viewHeight + getTopInset();

        try {
            long pos = -1;
            if (action == MotionEvent.ACTION_DOWN) {
                // A new touch re-enables the move handling that startSelection had suppressed.
                ignoreTouch = false;
                ChapterRange range = BookmarkUtils.getCurrentBookmark();
                if (range != null) {
                    // This first offset uses the raw y and decides whether the touch is outside
                    // the selection.
                    pos = getOffsetAt(x, x, y, y, false);
                    startHandleHit = isInEndHandle(x, y);
                    endHandleHit = isInStartHandle(x, y);

                    // A touch on neither handle that falls outside the selected offsets, above the
                    // start line's top or below the end line's top ends the selection. The
                    // highlight is cleared, the selection is locked, the host is told, and the
                    // event is consumed.
                    if (!startHandleHit && !endHandleHit && (pos < range.getStartTime()
                            || pos > range.getEndTime() || y < getLineTop(startY)
                            || y > getLineTop(endY))) {
                        setSelectionActive(false);
                        clearSelectionData();
                        host.invalidateView();
                        selectionLocked = true;
                        host.onMenuAction(100005);
                        return true;
                    }
                    // The start handle is drawn above its line and the end handle below, so y is
                    // shifted by a circle bitmap height toward the text. The start shift applies
                    // only below the first line, and the end shift only away from the bottom.
                    float firstLineBottom = host.getLineHeight() + host.getPaddingTop();
                    if (startHandleHit && y > firstLineBottom) {
                        y = (y + (float) ReadPage.getStartCircleBitmap().getHeight());
                    } else if ((y < (host.getHeight() - TextDraw.lineHeight - firstLineBottom)) && endHandleHit) {
                        y = (y - (float) ReadPage.getEndCircleBitmap().getHeight());
                    }
                    // The offset is recomputed from the shifted y. A tap on a saved bookmark, or a
                    // position that would overlap one, ends handling here.
                    pos = getOffsetAt(x, x, y, y, false);
                    if (handleLongPress(x, y)) return true;
                    if (overlapsBookmark(x, y)) return true;

                    // Picks the end to move from the offset: past the range end moves the end,
                    // inside the range the nearer end, and at or before the start, or with the
                    // start handle hit, the start. Example: for range 100 to 200, offset 130 is 30
                    // from the start and 70 from the end, so the start moves; 160 moves the end;
                    // equal distance picks the end.
                    if (pos != -1) {
                        if (pos > range.getStartTime() &&
                                !startHandleHit) {
                            if (pos >= range.getEndTime()) {
                                Selectmode = 1;
                            } else if (pos > range.getStartTime()
                                    && pos < range.getEndTime()) {
                                if (Math.abs(pos - range.getStartTime()) < Math.abs(pos
                                        - range.getEndTime())) {
                                    Selectmode = -1;
                                } else {
                                    Selectmode = 1;
                                }
                            }
                        } else {
                            Selectmode = -1;
                        }
                    }
                    // When both hit boxes contain the touch, the end is chosen by horizontal
                    // distance to the snapped start and end x. A tie goes to the start when the
                    // touch is in the lower half of the content.
                    if (startHandleHit && endHandleHit) {

                        float sx = getCharY(startX, startY);
                        float ex = getCharXAt(endX, endY);
                        float len1 = Math.abs(x - sx);
                        float len2 = Math.abs(x - ex);
                        if (len1 < len2) {
                            Selectmode = -1;
                        } else if (len1 > len2) {
                            Selectmode = 1;
                        } else {
                            if (y > viewHeight / 2) {
                                Selectmode = -1;
                            } else
                                Selectmode = 1;
                        }
                    } else if (startHandleHit) {
                        Selectmode = -1;
                    }

                }

                // The magnifier is centred on the stored x of the chosen end rather than on the
                // finger.
                int showPointX = (int) event.getX();
                if (Selectmode == -1) {
                    showPointX = (int) startX;
                } else if (Selectmode == 1) {
                    showPointX = (int) endX;
                }

                View mainView = host.getTargetView();

                // pos stays -1 when there is no current range, so range is not read in that case.
                // The magnifier is also skipped when the offset sits exactly on a range boundary.
                if (pos != -1 && pos != range.getStartTime() && pos != range.getEndTime()) {
                    // boolenMode turns false when the moving end's offset passes the other end or
                    // equals the moving end's own current value.
                    boolean boolenMode = true;
                    if (Selectmode == -1 && (pos > range.getEndTime()
                            || pos == range.getStartTime())) {
                        boolenMode = false;
                    }
                    if (Selectmode == 1 && (pos < range.getStartTime()
                            || pos == range.getEndTime())) {
                        boolenMode = false;
                    }
                    if (boolenMode) {
                        // Same placement and crop as showMagnifierTask, but the popup y follows
                        // the finger and the cropped line comes from the chosen end.
                        magnifierDrawable = getMagnifierDownDrawable();
                        zoomView.setZoomBitmapDrawable(magnifierDrawable);
                        magnifierDown = true;
                        float tempY = Selectmode == -1 ? startY : endY;
                        int top = (int) getLineTop(tempY) + getTopInset();

                        int popupY = (int) (event.getY() - magnifierDrawable.getIntrinsicHeight() - MAGNIFIER_GAP_ABOVE);
                        if (popupY < 0) {
                            popupY = (int) (event.getY() + MAGNIFIER_GAP_BELOW);
                            magnifierDrawable = getMagnifierUpDrawable();
                            zoomView.setZoomBitmapDrawable(magnifierDrawable);
                            magnifierDown = false;
                        }
                        zoomView.setMagnifierDown(magnifierDown);
                        int x1 = showPointX - magnifierDrawable.getIntrinsicWidth() / 2;
                        popupOffset.set(x1, popupY);

                        ((View) mainView.getParent()).setDrawingCacheEnabled(true);
                        ((View) mainView.getParent()).buildDrawingCache(true);
                        Bitmap drawCache = ((View) mainView.getParent()).getDrawingCache(true);
                        if (drawCache == null) {
                            enableDrawingCache();
                            ((View) mainView.getParent()).buildDrawingCache(true);
                            drawCache = ((View) mainView.getParent()).getDrawingCache(true);
                        }
                        if (drawCache != null) {
                            int offset = host.getHorizontalOffset();
                            int lineHeight = host.getLineHeight();
                            int padding = host.getPaddingTop();
                            int _sY = top < 0 ? 0 : top;
                            _sY = _sY - (padding / 2);
                            int height = lineHeight + padding * 2;
                            float scale = (float) (magnifierDrawable
                                    .getIntrinsicHeight() - AppUtils.dpToPxInt(25.0F)) / (float) (height);
                            int width = (int) ((magnifierDrawable.getIntrinsicWidth() -
                                    AppUtils.dpToPxInt(10.0F)) / scale);
                            int count = width / (lineHeight + offset);
                            int _sX = 0;
                            int charIndex = (showPointX - ReadingPanelMargins.leftMargin) / (lineHeight + offset);
                            if (Selectmode == -1) charIndex = charIndex - 1;
                            _sX = ReadingPanelMargins.leftMargin + charIndex * (lineHeight + offset) - (
                                    (count - 1) / 2 * (lineHeight + offset));
                            if (_sX < 0) _sX = 0;
                            if (_sX + width > drawCache.getWidth()) {
                                while (_sX + width > drawCache.getWidth()) {
                                    _sX--;
                                }
                            }
                            if (_sY + height > drawCache.getHeight()) {
                                _sY = drawCache.getHeight() - height;
                            }
                            if (_sY < 0) _sY = 0;
                            try {
                                if (contentBitmap != null && !contentBitmap.isRecycled()) {
                                    contentBitmap.recycle();
                                }
                                Bitmap contentTempBitmap = Bitmap.createBitmap(drawCache, _sX, _sY, width,
                                        height);
                                scaleMatrix.reset();
                                scaleMatrix.postScale(scale, scale);
                                contentBitmap = Bitmap.createBitmap(contentTempBitmap, 0, 0, width, height,
                                        scaleMatrix, true);
                                if (contentTempBitmap != null && !contentTempBitmap.isRecycled()) {
                                    contentTempBitmap.recycle();
                                }
                                zoomView.setContentBitmap(contentBitmap);
                            } catch (OutOfMemoryError err) {
                                err.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (pos != -1) {
                // On ACTION_DOWN any pending magnifier run is dropped and a new one is posted 200
                // ms later, so a quick tap never shows it. Other actions reshow the popup if
                // needed and move it, with -1 keeping its size.
                if (action == MotionEvent.ACTION_DOWN) {
                    host.removeCallback(showMagnifierTask);
                    host.getTargetView().postDelayed(showMagnifierTask, MAGNIFIER_DELAY_MS);
                } else {
                    if (popupShowing && !magnifierPopup.isShowing()) {
                        showMagnifierTask.run();
                    }
                    magnifierPopup.update(host.getTargetView().getLeft() + popupOffset.x,
                            host.getTargetView().getTop() + popupOffset.y, -1, -1);
                }
                if (magnifierPopup.isShowing()) {
                    zoomView.invalidate();
                }
            }
        } catch (Exception e) {
            Logger.printException(e);
        }

        // ACTION_UP clears the chosen end and hides the magnifier. false is returned in every
        // case, so the caller keeps handling the event.
        if (action == MotionEvent.ACTION_UP) {
            Selectmode = 0;
            host.removeCallback(showMagnifierTask);
            popupShowing = false;
            if (magnifierPopup != null && magnifierPopup.isShowing()) {
                magnifierPopup.dismiss();
            }
            return false;
        }
        return false;
    }

    /**
     * Handle drag-to-move for selection handles.
     *
     * @param event the touchscreen motion event
     * @return true if the motion event is consumed
     */
    protected boolean onHandleMove(MotionEvent event) {
        // Moves that belong to the gesture which began the selection are dropped.
        if (ignoreTouch) return false;
        float x = event.getX();
        float y = event.getY();
        if (y < getTopInset()) y = getTopInset();
        int viewHeight = host.getContentHeight();
        if (y > getTopInset() + viewHeight)
            y = viewHeight + getTopInset();
        // Same handle compensation as onTouch; here the bottom bound for the end shift uses the
        // character width and the right margin.
        if (startHandleHit && y > host.getLineHeight() + host.getPaddingTop()) {
            y = (y + (float) ReadPage.getStartCircleBitmap().getHeight());
        } else if (y < (host.getHeight() - TextDraw.lineHeight - host.getCharWidth() - ReadingPanelMargins.rightMargin) && endHandleHit) {
            y = (y - (float) ReadPage.getEndCircleBitmap().getHeight());
        }
        long pos = -1;
        int tempX;
        if (handleLongPress(x, y)) return true;
        if (overlapsBookmark(x, y)) return true;
        // The start is located at the character under x, and the end at the offset after it.
        if (Selectmode == -1) {
            pos = getCharIndexAt(x, x, y, y);
        } else if (Selectmode == 1) {
            pos = getOffsetAt(x, x, y, y, false);
        } else {
            pos = getOffsetAt(x, x, y, y, false);
        }

        // A position inside a saved bookmark, tested for the end being moved, stops the move.
        if (isHighlighted(pos, Selectmode)) {
            return true;
        }
        tempX = host.getHorizontalOffset();
        boolean overFlow = false;
        float tempEndY;
        float tempStartX;
        ChapterRange range = BookmarkUtils.getCurrentBookmark();

        if (range != null) {
            if (pos != -1) {
                // Moving the start before the end: overFlow is set when the character and
                // after-character offsets at the touch coincide, or when the touch snaps to the
                // end's x on the end's line. In either case the start stays; otherwise it follows
                // the finger.
                if (pos < range.getEndTime()
                        && Selectmode == -1 && pos != range.getStartTime() && pos != range.getEndTime()) {
                    tempEndY = endY;
                    boolean horizontalEqual = false;
                    if (settings.getScrollMode() == 0) {
                        horizontalEqual = getCharXAt(endX, tempEndY) == getCharY(x, y) && getLineTop(y) == getLineTop(
                                tempEndY);
                    } else {
                        // In scroll mode 1 both sides add the left indent and subtract the
                        // horizontal offset, so this is the same snapped-x test in screen
                        // coordinates.
                        float endWidth = getCharXAt(endX, tempEndY) + getLeftIndent();
                        horizontalEqual = endWidth - tempX == getCharY(x, y) + getLeftIndent() - tempX && getLineTop(
                                y) == getLineTop(tempEndY);
                    }
                    overFlow = pos == getOffsetAt(x, x, y, y, false) || (horizontalEqual);
                    if (!overFlow) {
                        startX = x;
                        startY = y;
                    }
                } else if (pos > range.getStartTime() && Selectmode == 1 && pos != range.getStartTime()
                        && pos != range.getEndTime()) {
                    // Moving the end after the start: overFlow is set when the touch line is above
                    // the start line, or on it at the start's snapped x. The local endX in each
                    // inner block holds a line top and hides the field only within its braces, so
                    // the assignment after them moves the field.
                    overFlow = false;
                    if (settings.getScrollMode() == 0) {
                        tempStartX = getCharXAt(x, y);
                        float endMinY = getCharY(startX, startY);
                        float endMax = getLineTop(startY);
                        float endX = getLineTop(y);
                        if ((tempStartX == endMinY && endX == endMax) || endX < endMax) {
                            overFlow = true;
                        }
                    } else {
                        tempStartX = getCharXAt(x, y) + getLeftIndent();
                        float endMinY = getCharY(startX, startY) + getLeftIndent() - tempX;
                        float endMax = getLineTop(startY);
                        float endX = getLineTop(y);
                        if ((tempStartX - tempX == endMinY && endX == endMax) || endX < endMax) {
                            overFlow = true;
                        }
                    }
                    if (!overFlow) {
                        endX = x;
                        endY = y;
                    }
                } else {
                    // For an offset strictly inside the range with no end chosen, the nearer end
                    // moves, and only if it stays before or after the other point, compared by y
                    // and then x.
                    if (pos > range.getStartTime() && pos < range.getEndTime()) {
                        if (Selectmode == -1) {
                            if (pos < range.getEndTime() && pos != range.getEndTime()) {
                                boolean horizontalEqual;
                                if (settings.getScrollMode() == 0) {
                                    horizontalEqual = getCharXAt(endX, endY) == getCharY(x, y)
                                            && getLineTop(y) == getLineTop(endY);
                                } else {
                                    float endWidth = getCharXAt(endX, endY) + getLeftIndent();
                                    horizontalEqual = endWidth - tempX == getCharY(x, y) + getLeftIndent() - tempX
                                            && getLineTop(y) == getLineTop(endY);
                                }
                                if (!horizontalEqual) {
                                    startX = x;
                                    startY = y;
                                }
                            }
                        } else if (Selectmode == 1) {
                            if (pos > range.getStartTime() && pos != range.getStartTime()) {
                                endX = x;
                                endY = y;
                            }
                        } else {

                            if (Math.abs(pos - range.getStartTime()) < Math.abs(pos - range.getEndTime())) {
                                if (y < endY || (y == endY && x < endX)) {
                                    startX = x;
                                    startY = y;
                                }
                            } else {
                                if (y > startY || (y == startY && x > startX)) {
                                    endX = x;
                                    endY = y;
                                }

                            }
                        }
                    } else {
                        // An offset equal to the range end: the start may move there unless the
                        // touch line is below the end line, or is on it at the end's snapped x.
                        // The end may move unless the touch is above the start line or on the
                        // start's spot. Any other offset reaching this branch moves nothing.
                        if (pos == range.getEndTime()) {
                            if (Selectmode == -1) {
                                if (settings.getScrollMode() == 0) {
                                    float endMinY = getCharXAt(endX, endY);
                                    float endMax = getCharY(x, y);
                                    float endLineTop = getLineTop(endY);
                                    // From this declaration to the end of the block, endY is a
                                    // local holding the top of the touch line. endLineTop on the line
                                    // above was read from the field endY.
                                    float endY = getLineTop(y);
                                    overFlow = false;
                                    if ((endMinY == endMax && endY == endLineTop) || endY > endLineTop) {
                                        overFlow = true;
                                    }
                                } else {
                                    float endMinY = getCharXAt(endX, endY) + getLeftIndent();
                                    float endMax = getCharY(x, y) + getLeftIndent() - tempX;
                                    float endLineTop = getLineTop(endY);
                                    float endY = getLineTop(y);

                                    overFlow = false;
                                    if ((endMinY - tempX == endMax && endY == endLineTop) || endY > endLineTop) {
                                        overFlow = true;
                                    }

                                }
                                if (!overFlow) {
                                    startX = x;
                                    startY = y;
                                }

                            } else {
                                if (settings.getScrollMode() == 0) {
                                    tempStartX = getCharXAt(x, y);
                                    float endMinY = getCharY(startX, startY);
                                    float endMax = getLineTop(startY);
                                    float endX = getLineTop(y);
                                    overFlow = false;
                                    if ((tempStartX == endMinY && endX == endMax) || endX < endMax) {
                                        overFlow = true;
                                    }
                                } else {
                                    tempStartX = getCharXAt(x, y) + getLeftIndent();
                                    float endMinY = getCharY(startX, startY) + getLeftIndent() - tempX;
                                    float endMax = getLineTop(startY);
                                    float endX = getLineTop(y);
                                    overFlow = false;
                                    if ((tempStartX - tempX == endMinY && endX == endMax) || endX < endMax) {
                                        overFlow = true;
                                    }

                                }
                                if (!overFlow) {
                                    endX = x;
                                    endY = y;
                                }
                            }
                        }

                    }
                }
            }
        } else {
            // With no current range, a new ChapterRange that is not given to BookmarkUtils is used
            // for the comparisons below, and only the end point follows the finger.
            range = new ChapterRange();
            endX = x;
            endY = y;
        }
        // The popup x follows the finger unless an end is chosen. The start uses its snapped x,
        // and the end uses its snapped x capped at the content right less bottomMargin; in scroll
        // mode 1 both shift by the left indent minus the horizontal offset.
        int showPointX = (int) (event.getX());
        int showPointY = (int) (event.getY());
        if (Selectmode == -1) {
            showPointX = (int) (getCharY(startX, startY));
            if (settings.getScrollMode() == 1) {
                showPointX += getLeftIndent() - tempX;
            }
        } else if (Selectmode == 1) {
            showPointX = host.getContentRight() + getLeftIndent() - tempX - ReadingPanelMargins.bottomMargin;
            int handleX = (int) (getCharXAt(endX, endY));
            if (settings.getScrollMode() == 1) {
                handleX += getLeftIndent() - tempX;
            }
            showPointX = showPointX > handleX ? handleX : showPointX;
        }

        // When boolenMode is false, the popup keeps its x and only its y follows, and the range is
        // not rewritten.
        boolean boolenMode = true;
        if (pos != -1) {
            boolenMode = !(Selectmode == -1 &&
                    (pos > range.getEndTime() || pos == range.getStartTime()));
            if (Selectmode == 1 && (pos < range.getStartTime() || pos == range.getEndTime()))
                boolenMode = false;
            try {
                magnifierDrawable = getMagnifierDownDrawable();
                zoomView.setZoomBitmapDrawable(magnifierDrawable);
                magnifierDown = true;
                float tempY = Selectmode == -1 ? startY : endY;
                int top = (int) getLineTop(tempY) + getTopInset();

                int popupY = (int) (event.getY() - magnifierDrawable.getIntrinsicHeight() - MAGNIFIER_GAP_ABOVE);
                if (popupY < 0) {
                    popupY = (int) (event.getY() + MAGNIFIER_GAP_BELOW);
                    magnifierDrawable = getMagnifierUpDrawable();
                    zoomView.setZoomBitmapDrawable(magnifierDrawable);
                    magnifierDown = false;
                }

                zoomView.setMagnifierDown(magnifierDown);
                if (boolenMode) {
                    int x1 = showPointX - magnifierDrawable.getIntrinsicWidth() / 2;
                    popupOffset.set(x1, popupY);
                } else {

                    popupOffset.set(popupOffset.x, popupY);
                }

                if (boolenMode) {
                    long _start;
                    long _end;

                    // The range is rebuilt from the stored points: start is the character at the
                    // start point, and end is the offset after the character at the end point. An
                    // empty result is widened by one character through lastChar.
                    _start = getCharIndexAt(startX, endX, startY, endY);
                    _end = getOffsetAt(startX, endX, startY, endY, false);

                    if (_start == _end) {
                        long temp = getOffsetAt(startX, endX, startY, endY, true);
                        if (temp != -1) {
                            _end = temp;
                        }
                    }
                    // A rebuilt range that would overlap a saved bookmark is refused, and the
                    // stored range stays as it was.
                    if (overlapsBookmarkRange(_start, _end)) {
                        return true;
                    }
                    // Only the end being dragged is written, and only if it stays on its side of
                    // the other end. Example: for range 100 to 200 with the start dragged, _start
                    // 150 sets the start to 150, while _start 210 is ignored.
                    if (Selectmode == -1 && _start != -1 && _start < range.getEndTime()) {
                        range.setStartTime(_start);
                    }
                    if (Selectmode == 1 && _end != -1 && _end > range.getStartTime()) {
                        range.setEndTime(_end);
                    }

                    // The level follows the current colour index, and the view redraws the
                    // highlight before the magnifier crop is rebuilt.
                    range.setLevel(settings.getHighlightColorIndex());
                    host.invalidateView();

                    View mainView = host.getTargetView();

                    ((View) mainView.getParent()).setDrawingCacheEnabled(true);
                    ((View) mainView.getParent()).buildDrawingCache(true);
                    Bitmap drawCache = ((View) mainView.getParent()).getDrawingCache(true);
                    if (drawCache == null) {
                        enableDrawingCache();
                        ((View) mainView.getParent()).buildDrawingCache(true);
                        drawCache = ((View) mainView.getParent()).getDrawingCache(true);
                    }
                    if (drawCache != null) {
                        // Same crop geometry as showMagnifierTask, using the horizontal offset
                        // read earlier in this method as the column step.
                        int lineHeight = host.getLineHeight();
                        int padding = host.getPaddingTop();
                        int _sY = top < 0 ? 0 : top;
                        _sY = _sY - (padding / 2);
                        int height = lineHeight + padding * 2;
                        float scale = (float) (magnifierDrawable
                                .getIntrinsicHeight() - AppUtils.dpToPxInt(25.0F)) / (float) (height);
                        int width = (int) ((magnifierDrawable.getIntrinsicWidth() -
                                AppUtils.dpToPxInt(10.0F)) / scale);
                        int count = width / (lineHeight + tempX);
                        int _sX = 0;

                        int charIndex = (showPointX - ReadingPanelMargins.leftMargin) / (lineHeight + tempX);
                        if (Selectmode == -1) charIndex = charIndex - 1;
                        _sX = ReadingPanelMargins.leftMargin + charIndex * (lineHeight + tempX) - (
                                (count - 1) / 2 * (lineHeight + tempX));
                        if (_sX < 0) _sX = 0;
                        if (settings.getScrollMode() == 1) {
                            _sX += CurlUtil.getContentRect().left;
                        }
                        if (_sX + width > drawCache.getWidth()) {
                            while (_sX + width > drawCache.getWidth()) {
                                _sX--;
                            }
                        }
                        if (_sY + height > drawCache.getHeight()) {
                            _sY = drawCache.getHeight() - height;
                        }
                        if (_sY < 0) _sY = 0;

                        try {
                            if (contentBitmap != null && !contentBitmap.isRecycled()) {
                                contentBitmap.recycle();
                            }
                            Bitmap contentTempBitmap = Bitmap.createBitmap(drawCache, _sX, _sY, width,
                                    height);
                            scaleMatrix.reset();
                            scaleMatrix.postScale(scale, scale);
                            contentBitmap = Bitmap.createBitmap(contentTempBitmap, 0, 0, width, height,
                                    scaleMatrix, true);
                            if (contentTempBitmap != null && !contentTempBitmap.isRecycled()) {
                                contentTempBitmap.recycle();
                            }

                            zoomView.setContentBitmap(contentBitmap);
                        } catch (OutOfMemoryError err) {
                            err.printStackTrace();
                        }

                    }
                }

                // As in onTouch, the magnifier is reshown if it should be visible and moved to
                // popupOffset.
                if (popupShowing && !magnifierPopup.isShowing()) {
                    showMagnifierTask.run();
                }
                magnifierPopup.update(host.getTargetView().getLeft() + popupOffset.x,
                        host.getTargetView().getTop() + popupOffset.y,
                        -1, -1);
                if (magnifierPopup.isShowing()) {
                    zoomView.invalidate();
                }
            } catch (Exception e) {
                Logger.printException(e);
            }
        }
        // Every move that gets past the early checks is consumed.
        return true;
    }

    /**
     * Start selection handling: compute positions, show magnifier, create
     * bookmark range, start long-press timer.
     *
     * @param event the touchscreen motion event
     */
    protected void startSelection(MotionEvent event) {
        float y = event.getY();
        // In scroll modes other than 0 the start and end x include the left indent.
        int scrolled = 0;
        if (ReadSettings.getInstance().getScrollMode() != 0) {
            scrolled = getLeftIndent();
        }
        // The touch's page position turns the line's layout y into a view y in scroll mode 0.
        TextDraw.PagePosition pos = host.getLocationAt(y);
        // getCharAt returns null with no page laid out, outside the layout in scroll mode 1 and on a
        // page without lines; a title line or a pay panel under the touch: each ends the method here.
        ReadPage hit = getCharAt(event.getX(), event.getY());
        if (!(hit instanceof TextLayoutPage)) return;
        TextLayoutPage curTl = (TextLayoutPage) hit;
        // The start offset comes from getEndOffset and the end from getChapterOffset. They become
        // the range only when neither is -1 and the start is less than the end.
        long tempBStart = curTl.getEndOffset();
        long tempBEnd = curTl.getChapterOffset();

        // The start point is the line's first-line width at its baseline. In scroll mode 0 the
        // baseline is moved into view coordinates by subtracting the touch's in-page offset and
        // adding the touch y, then clamped to the content height. Example: baseline 400, page
        // offset 450 and touch y 30 give -20, which clamps to 0, so startX drops to the left
        // indent.
        startX = curTl.getFirstLineWidth() + scrolled;
        startY = curTl.getBaseline();
        if (settings.getScrollMode() == 0) {
            startY = Math.max(0, Math.min(curTl.getBaseline() - pos.pageOffset
                    + event.getY(), host.getContentHeight()));
            if (startY == 0) startX = scrolled;
        } else {
            startY = curTl.getBaseline();
        }

        // The end point is the previous width plus one line height, at the line's bottom. In
        // scroll mode 0, when that bottom lies below the content, the end x snaps to the content
        // right.
        endX = curTl.getPreviousWidth() + host.getLineHeight() + scrolled;
        if (settings.getScrollMode() == 0) {
            endY = Math.max(0, Math.min(curTl.getBottomY() - pos.pageOffset
                    + event.getY(), host.getContentHeight()));
            if (curTl.getBottomY() - pos.pageOffset + event.getY() > host.getContentHeight()) {
                endX = host.getContentRight();
            }
        } else {
            endY = curTl.getBottomY();
        }
        // A new selection starts only when none is active and the line supplied a start offset.
        if (!selectionActive && tempBStart != -1) {
            if (magnifierPopup != null && magnifierPopup.isShowing()) {
                magnifierPopup.dismiss();
            }

            // Create or reuse the current selection range
            ChapterRange range = BookmarkUtils.getCurrentBookmark() != null ? BookmarkUtils
                    .getCurrentBookmark() : new ChapterRange();
            if (tempBEnd != -1 && tempBStart != -1 && tempBStart < tempBEnd) {
                range.setStartTime(tempBStart);
                range.setEndTime(tempBEnd);
            }
            range.setLabel(curTl.getBuffer() == null ?
                    "" : curTl.getBuffer().toString());
            range.setLevel(settings.getHighlightColorIndex());
            BookmarkUtils.setCurrent(range, curTl.getChapterInfo());

            // Suppresses onHandleMove for the rest of this gesture, so the long press does not
            // turn into a drag at once.
            ignoreTouch = true;

            magnifierDrawable = getMagnifierDownDrawable();
            // The popup, its ZoomView and popupOffset are built once and reused; the popup takes
            // the down frame's size.
            if (zoomView == null) {
                zoomView = new ZoomView(host.getContext());
                zoomView.setZoomBitmapDrawable(magnifierDrawable);
                magnifierPopup = new PopupWindow(zoomView,
                        magnifierDrawable.getIntrinsicWidth(),
                        magnifierDrawable.getIntrinsicHeight());
                magnifierPopup.setAnimationStyle(R.style.PopupAnimation);
                popupOffset = new Point(0, 0);
            }
            zoomView.setZoomBitmapDrawable(magnifierDrawable);
            // Clears any earlier crop, so the popup does not show old content before the
            // long-press task builds a new one.
            zoomView.setContentBitmap(null);
            magnifierDown = true;
            int top = (int) getLineTop(y)
                    + getTopInset();

            int popupY = (int) (event.getY() - magnifierDrawable.getIntrinsicHeight() - MAGNIFIER_GAP_ABOVE);
            if (popupY < 0) {
                popupY = (int) (event.getY() + MAGNIFIER_GAP_BELOW);
                magnifierDrawable = getMagnifierUpDrawable();
                zoomView.setZoomBitmapDrawable(magnifierDrawable);
                magnifierDown = false;
            }

            zoomView.setMagnifierDown(magnifierDown);
            int x = (int) event.getX() - magnifierDrawable.getIntrinsicWidth() / 2;
            popupOffset.set(x, popupY);
            lastEvent = event;

            // Cancelling the previous timer keeps at most one long press pending.
            if (longPressTimer != null) {
                longPressTimer.cancel();
            }
            longPressTimer = new Timer();
            // Handle bitmaps are loaded here, before drawHandles and the hit tests need them.
            ReadPage.loadBitmaps(host.getBitmapPaint());
            // The task runs once after 500 ms on the Timer's own thread and posts the work to the
            // view's thread, where the magnifier is reached through postDelayed.
            final Timer timer = longPressTimer;
            final View target = host.getTargetView();
            final Runnable longPressAction = new Runnable() {
                public void run() {
                    // A runnable whose timer is no longer the current one was superseded or
                    // cancelled, so it does nothing.
                    if (longPressTimer != timer) return;
                    int viewHeight = host.getContentHeight();
                    // Activation needs the view to be still; while the host reports scrolling, the
                    // selection stays inactive.
                    if (!selectionActive) {
                        if (!host.isScrolling()) {
                            // Logs a fixed analytics event for the long press.
                            Analytics.logEventWithValue(ApplicationInit.appContext, "20038", "文本阅读_长按标注");
                            // endY is clamped into the content band. An end in the lower half then
                            // makes the start the handle to move; otherwise the end is.
                            endY = endY < getTopInset() ? getTopInset() : endY;
                            endY = endY > getTopInset() + viewHeight ? getTopInset()
                                    + viewHeight : endY;

                            if (endY > viewHeight / 2) {
                                Selectmode = -1;
                            } else
                                Selectmode = 1;

                            // Queues the magnifier, marks the selection active, clears the host's
                            // long-press flag, and sets pendingMagnify so the first show builds
                            // the crop.
                            host.removeCallback(showMagnifierTask);
                            host.getTargetView().postDelayed(showMagnifierTask, MAGNIFIER_DELAY_MS);
                            selectionActive = true;
                            host.setLongPressActive(false);
                            pendingMagnify = true;
                        }
                    }
                }
            };
            // The task fires once after 500 ms. The host's long-press flag stays true until then,
            // or until the timer is cancelled.
            longPressTimer.schedule(new TimerTask() {
                public void run() {
                    target.post(longPressAction);
                }
            }, 500);
            host.setLongPressActive(true);
        }
    }

    /**
     * Handle a tap on a bookmark to open bookmark options.
     *
     * @param x touch x
     * @param y touch y
     * @return true if a bookmark was tapped
     */
    protected boolean handleLongPress(float x, float y) {
        long pos;
        try {
            // An exception while locating the character counts as no bookmark hit.
            pos = getCharIndexAt(x, x, y, y);
        } catch (Exception e1) {
            Logger.printThrowable(e1);
            return false;
        }

        TextPanel2 currentPage = getLineAt(x, y);
        if (currentPage != null && currentPage.getPageData() != null) {
            List<ChapterRange> list = currentPage.getPageData().favorites;
            if (list != null) {

                // With no current selection, any offset in [start, end) of a saved bookmark opens
                // it. During a selection only offsets strictly inside it, or the exact spot of a
                // zero-length bookmark, do, so a drag can rest on a bookmark's edges. Example:
                // during a selection with bookmark 100 to 120, offsets 100 and 120 pass and 110
                // opens the bookmark.
                for (ChapterRange chapterRange : list) {
                    if (BookmarkUtils.getCurrentBookmark() == null && chapterRange.getStartTime() <= pos
                            && chapterRange.getEndTime() > pos) {
                        host.onBookmarkTapped(chapterRange);
                        return true;
                    }
                    if ((chapterRange.getStartTime() < pos
                            && chapterRange.getEndTime() > pos) ||
                            (chapterRange.getStartTime() == pos && chapterRange.getEndTime() == pos)) {
                        host.onBookmarkTapped(chapterRange);
                        return true;
                    }
                }

            }
        }
        return false;
    }

    // ---- State lifecycle ----

    /**
     * Clear the handle-hit state and cancel the long-press timer.
     */
    protected void resetState() {
        // Clears the hit flags and cancels the long-press timer, which also clears the host's
        // long-press flag.
        wasStartHit = false;
        wasEndHit = false;
        startHandleHit = false;
        endHandleHit = false;
        cancelTimer();
    }

    /**
     * Draw the selection highlight on the current page.
     *
     * @param canvas the canvas to draw on
     */
    protected void drawSelectedLine(Canvas canvas) {
        updateSelectionPaint();
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null) return;
        // Only the page at buffer index 2 is drawn, and only when its chapter data is the same
        // object that BookmarkUtils holds as the current book file.
        TextPanel2 show = pages.get(2);
        if (show == null)
            return;
        ChapterInfo pageData = show.pageData;
        ChapterInfo currFile = BookmarkUtils.getCurrentBookFile();
        if (pageData != currFile)
            return;
        canvas.save();
        // Shifts by the left indent so the highlight lines up with the content.
        canvas.translate(getLeftIndent(), 0);
        show.drawAll(canvas, highlightPaint, BookmarkUtils.getCurrentBookmark());
        canvas.restore();
    }

    /**
     * Draw selection highlights on the canvas.
     *
     * @param canvas the canvas to draw on
     */
    protected void drawSelection(Canvas canvas) {
        // Uses the stored start and end y as the band to draw.
        drawSelectionRange(canvas, startY, endY);
    }

    /**
     * Draw selection highlights for the given Y range.
     */
    protected void drawSelectionRange(Canvas canvas, float yStart, float yEnd) {
        updateSelectionPaint();
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null) return;
        ChapterInfo currFile = BookmarkUtils.getCurrentBookFile();
        TextPanel2 first;
        // The pages under yStart and yEnd are each drawn once, translated by their own scroll
        // offset, so a range within one page is drawn once. With no current book file any page
        // qualifies.
        TextDraw.PagePosition firstPos = locatePosition(yStart);
        first = firstPos == null ? null : pages.get(firstPos.pageIndex);
        if (first != null && (currFile == null || currFile == first.getPageData())) {
            canvas.save();
            canvas.translate(0, first.getScrollOffset());
            first.drawAll(canvas, highlightPaint, BookmarkUtils.getCurrentBookmark());
            canvas.restore();
        }

        TextDraw.PagePosition lastPos = locatePosition(yEnd);
        TextPanel2 last = lastPos == null ? null : pages.get(lastPos.pageIndex);
        if (last != null && last != first && (currFile == null || currFile == last.getPageData())) {
            canvas.save();
            canvas.translate(0, last.getScrollOffset());
            last.drawAll(canvas, highlightPaint, BookmarkUtils.getCurrentBookmark());
            canvas.restore();
        }
    }

    /**
     * Save the touch point, or which handle was hit when the selection moved.
     */
    protected void saveTouchState(MotionEvent event, boolean selectMoved) {
        // Without movement the touch point becomes the start point. With movement the grabbed
        // handle is recorded, and wasEndHit keeps its earlier value when the start handle was hit.
        if (!selectMoved) {
            startX = event.getX();
            startY = event.getY();
        } else {
            wasStartHit = startHandleHit;
            if (!wasStartHit)
                wasEndHit = endHandleHit;
        }
    }

    public void release() {
        // cancelTimer runs first because it calls into the host, which is dropped at the end.
        // After release, any method that calls into host throws a NullPointerException.
        cancelTimer();
        if (contentBitmap != null && !contentBitmap.isRecycled())
            contentBitmap.recycle();
        if (magnifierDownDrawable != null) {
            magnifierDownDrawable.setCallback(null);
            magnifierDownDrawable = null;
        }
        if (magnifierUpDrawable != null) {
            magnifierUpDrawable.setCallback(null);
            magnifierUpDrawable = null;
        }
        if (host != null) host.removeCallback(showMagnifierTask);
        popupShowing = false;
        if (magnifierPopup != null && magnifierPopup.isShowing()) {
            magnifierPopup.dismiss();
        }
        zoomView = null;
        magnifierPopup = null;
        host = null;
    }

    /** Cancel the long-press timer and clear the long-press flag. */
    public void cancelTimer() {
        // The host is touched only when a timer exists, so this call still works after release has
        // already cancelled the timer.
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
            host.setLongPressActive(false);
        }
    }

    public float getStartY() {
        return this.startY;
    }

    public float getEndY() {
        return this.endY;
    }

    public MotionEvent getLastEvent() {
        return lastEvent;
    }

    protected Runnable getMagnifierTask() {
        return showMagnifierTask;
    }

    private final int getTopInset() {
        // Scroll mode 1 lays text from the top with no inset; other modes offset by the panel's
        // top margin.
        return settings.getScrollMode() == 1 ? 0 : ReadingPanelMargins.topMargin;
    }

    public float getLineTop(float y) {
        // Returns the top of the line under a view y, in view coordinates without the top inset.
        // It returns 0 when the host reports no hit or a clickable one, or when the page is
        // missing or empty.
        TextDraw.HitResult result = null;
        if (settings.getScrollMode() == 0) {
            result = host.getLineAtOffset(host.getScrollOffset() - y);
        } else {
            result = host.getLineAtOffset(y);
        }
        if (result == null || result.clickable)
            return 0;

        // y loses the inset and is capped half a character width below the view height, which
        // keeps the lookup inside the view.
        y = y - getTopInset();
        if (y > host.getViewHeight()) {
            y = host.getViewHeight() - host.getCharWidth() / 2;
        }
        CircularBuffer<TextPanel2> pages = host.getPages();
        int viewHeight = host.getViewHeight();
        int lineHeight = host.getLineHeight();
        int paddingTop = host.getPaddingTop();
        float lineTop = 0;
        if (settings.getScrollMode() == 0) {
            TextDraw.PagePosition pagePos = host.getPositionAt(host.getScrollOffset() - y, false);
            if (pagePos.pageIndex < 0 || pagePos.pageIndex >= pages.size())
                return 0;
            if (pages.get(pagePos.pageIndex) == null)
                return 0;
            if (pages.get(pagePos.pageIndex).getParagraphs().size() == 0)
                return 0;
            TextPanel2.PositionInfo lineInfo = pages.get(pagePos.pageIndex).hitTest(pagePos.pageOffset,
                    settings.getLineSpacing(), host.getCharWidth());
            // In scroll mode 0 the top is the scroll offset plus the page's y plus the line's
            // offset in the page. While the line would overflow the view bottom, y moves up one
            // pixel and the top is recomputed, or set to 0 once y goes negative. Example: with a
            // 1000 px view and 60 px lines, a top of 960 overflows, so y climbs until it finds a
            // line whose top is at most 940.
            lineTop = host.getScrollOffset() + host.getLineOffsetY(pagePos.pageIndex) + lineInfo.lineOffset;
            while (lineTop + lineHeight > viewHeight) {
                y -= 1;
                if (y < 0) {
                    lineTop = 0;
                } else {
                    lineTop = getLineTop(y);
                }
            }
        } else {
            // In scroll mode 1 the single layout is used. When its content is taller than the
            // view, y is capped to the last full line, and hit tests use a line step of line
            // height plus padding.
            TextPanel2 fixLayout = pages.getAt(2);
            if (fixLayout.getContentBottom() > viewHeight) {
                if (y > fixLayout.getContentBottom() - lineHeight + paddingTop) {
                    y = fixLayout.getContentBottom() - lineHeight + paddingTop;
                }
            }
            TextPanel2.PositionInfo lineInfo = fixLayout.hitTest(y, settings.getLineSpacing(),
                    lineHeight + paddingTop);
            lineTop = lineInfo.lineOffset;
            while (lineTop + lineHeight > viewHeight) {
                y -= 1;
                lineInfo = fixLayout.hitTest(y,
                        settings.getLineSpacing(), lineHeight
                                + paddingTop);
                lineTop = lineInfo.lineOffset;
            }
        }
        return lineTop;
    }

    /**
     * True when the character under y ends its line; false with no pages or no page at that
     * position.
     */
    private boolean isAtLineEnd(float y) {
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null) return false;
        boolean ret = false;
        if (settings.getScrollMode() == 0) {
            float scrollY = host.getScrollOffset();
            float localY;
            if (scrollY <= 0) {
                localY = scrollY - getLineTop(y);
            } else {
                localY = scrollY + getLineTop(y);
            }
            TextDraw.PagePosition pagePos = host.getPositionAt(localY, false);
            TextPanel2 curLayout = pages.get(pagePos.pageIndex);
            if (pagePos.pageIndex <= pages.size() && curLayout != null) {
                if (curLayout.getParagraphs().size() == 0 && pagePos.pageIndex != 0) {
                    curLayout = pages.get(pagePos.pageIndex - 1);
                }
                TextPanel2.PositionInfo lineInfo = curLayout.hitTest(pagePos.pageOffset,
                        settings.getLineSpacing(), host.getCharWidth());
                int lineIndex = lineInfo.index;
                lineIndex = lineIndex < 0 ? 0 : lineIndex;
                lineIndex = lineIndex >= curLayout.getParagraphs().size() ? curLayout.getParagraphs().size() - 1 : lineIndex;
                ReadPage page = curLayout.getParagraphs().get(lineIndex);
                return page.isLineEnd(lineInfo.charOffset);

            }
            return ret;
        } else {
            y = y - getTopInset();
            TextPanel2 layout = pages.getAt(2);
            TextPanel2.PositionInfo lineInfo = layout.hitTest(y, settings.getLineSpacing(),
                    host.getCharWidth());
            int lineIndex = lineInfo.index;
            lineIndex = lineIndex < 0 ? 0 : lineIndex;
            lineIndex = lineIndex >= layout.getParagraphs().size() ? layout.getParagraphs().size() - 1 : lineIndex;
            ReadPage page = layout.getParagraphs().get(lineIndex);
            return page.isLineEnd(lineInfo.charOffset);
        }
    }

    /**
     * Hit box of the handle drawn below the end point: the end's snapped x and line top, enlarged
     * by 25 dp on every side. The bitmaps that size it depend on isLayoutReady.
     */
    private boolean isInStartHandle(float x, float y) {
        if (ReadPage.getEndCircleBitmap() != null) {
            if (host.isLayoutReady()) {
                float charX = getCharXAt(endX, endY)
                        + (settings.getScrollMode() == 1 ? getLeftIndent() - host.getHorizontalOffset() : 0);
                RectF rect = new RectF(charX - AppUtils.dpToPx(25.0F),
                        getLineTop(endY) + getTopInset() - AppUtils.dpToPx(25.0F),
                        (charX + ReadPage.getEndCircleBitmap().getHeight() + AppUtils.dpToPx(25.0F)),
                        (getLineTop(endY) + getTopInset() + ReadPage.getStartCircleBitmap().getHeight()
                                + ReadPage.getStartLineBitmap().getHeight() + AppUtils.dpToPx(25.0F)));
                return rect.contains(x, y);
            } else {
                float charX = getCharXAt(endX, endY)
                        + ((settings.getScrollMode() == 1 ? getLeftIndent() - host.getHorizontalOffset() : 0));
                RectF rect = new RectF(charX - AppUtils.dpToPx(25.0F),
                        getLineTop(endY) + getTopInset() - AppUtils.dpToPx(25.0F),
                        (charX + ReadPage.getStartCircleBitmap().getWidth() + AppUtils.dpToPx(25.0F)),
                        (getLineTop(endY) + getTopInset() + ReadPage.getStartCircleBitmap().getHeight()
                                + ReadPage.getStartLineTextBitmap().getHeight() + AppUtils.dpToPx(25.0F)));
                return rect.contains(x, y);
            }
        }
        return false;
    }

    /**
     * Hit box of the handle drawn above the start point. Its top is raised by the circle height to
     * match drawHandles, and the box is then enlarged by 25 dp on every side.
     */
    private boolean isInEndHandle(float x, float y) {
        if (ReadPage.getStartCircleBitmap() != null) {
            if (host.isLayoutReady()) {
                float charX = getCharY(startX, startY)
                        + (settings.getScrollMode() == 1 ? getLeftIndent() - host.getHorizontalOffset() : 0);
                float _x = charX - AppUtils.dpToPx(25.0F);
                float handleTop = getLineTop(startY) + getTopInset() - ReadPage.getStartCircleBitmap().getHeight();
                RectF rect = new RectF(_x,
                        handleTop - AppUtils.dpToPx(25.0F),
                        (_x + ReadPage.getStartCircleBitmap().getWidth() + AppUtils.dpToPx(25.0F)),
                        (handleTop + ReadPage.getStartCircleBitmap().getHeight()
                                + ReadPage.getStartLineBitmap().getHeight() + AppUtils.dpToPx(25.0F)));
                return rect.contains(x, y);
            } else {

                float x1 = getCharY(startX, startY);
                if (settings.getScrollMode() == 1) {
                    x1 += getLeftIndent() - host.getHorizontalOffset();
                }
                float handleTop = getLineTop(startY) + getTopInset() - ReadPage.getStartCircleBitmap().getHeight();
                RectF rect1 = new RectF(x1 - AppUtils.dpToPx(25.0F),
                        handleTop - AppUtils.dpToPx(25.0F),
                        (x1 + ReadPage.getStartCircleBitmap().getWidth() + AppUtils.dpToPx(25.0F)),
                        (handleTop + ReadPage.getStartCircleBitmap().getHeight()
                                + ReadPage.getStartLineBitmap().getHeight() + AppUtils.dpToPx(25.0F)));
                return rect1.contains(x, y);
            }
        }
        return false;
    }

    /**
     * Snaps an x to the paragraph offset of the line under y through getParaOffset, and the start
     * point is snapped this way everywhere. The input x comes back unchanged when there are no
     * pages or no page at that position.
     */
    protected float getCharY(float x, float y) {
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null) return x;

        float _x = x;
        if (settings.getScrollMode() == 0) {
            float scrollY = host.getScrollOffset();
            float localY;
            if (scrollY <= 0) {
                localY = scrollY - getLineTop(y);
            } else {
                localY = scrollY + getLineTop(y);
            }
            TextDraw.PagePosition pagePos = host.getPositionAt(localY, false);
            TextPanel2 curLayout = pages.get(pagePos.pageIndex);
            if (pagePos.pageIndex <= pages.size() && curLayout != null) {
                if (curLayout.getParagraphs().size() == 0 && pagePos.pageIndex != 0) {
                    curLayout = pages.get(pagePos.pageIndex - 1);
                }
                if (curLayout == null) return x;
                TextPanel2.PositionInfo lineInfo = curLayout.hitTest(pagePos.pageOffset,
                        settings.getLineSpacing(), host.getCharWidth());
                int lineIndex = lineInfo.index;
                lineIndex = lineIndex < 0 ? 0 : lineIndex;
                lineIndex = lineIndex >= curLayout.getParagraphs().size() ? curLayout.getParagraphs().size() - 1 : lineIndex;
                ReadPage paragraph = curLayout.getParagraphs().get(lineIndex);
                int lineStart = paragraph.getLineStartOffset(lineInfo.charOffset);
                _x = curLayout.getParaOffset(lineIndex, lineStart, x);
            }
        } else {
            y = y - getTopInset();
            TextPanel2 layout = pages.getAt(2);
            TextPanel2.PositionInfo lineInfo = layout.hitTest(y, settings.getLineSpacing(),
                    host.getCharWidth());
            int lineIndex = lineInfo.index;
            lineIndex = lineIndex < 0 ? 0 : lineIndex;
            lineIndex = lineIndex >= layout.getParagraphs().size() ? layout.getParagraphs().size() - 1 : lineIndex;
            ReadPage paragraph = layout.getParagraphs().get(lineIndex);
            int lineStart = paragraph.getLineStartOffset(lineInfo.charOffset);
            _x = layout.getParaOffset(lineIndex, lineStart, x);
        }
        return _x;
    }

    public TextPanel2 getLineAt(float x, float y) {
        // In scroll mode 1 the layout at index 2 is returned only for a y between its top padding
        // and content bottom; getTopInset is 0 there, so the raw y is compared. In scroll mode 0
        // the page under y is found through the scroll offset.
        CircularBuffer<TextPanel2> pages = host.getPages();
        TextPanel2 curLayout = null;
        if (settings.getScrollMode() == 1) {
            curLayout = pages.getAt(2);
            if (curLayout == null) return null;
            if (y < curLayout.getPaddingTop()) return null;
            else if (y > curLayout.getContentBottom()) return null;
            return curLayout;
        }

        float scrollY = host.getScrollOffset();
        float localY;
        if (scrollY <= 0) {
            localY = scrollY - y + getTopInset();
        } else {
            localY = scrollY + y - getTopInset();
        }
        TextDraw.PagePosition pagePos = host.getPositionAt(localY, false);
        curLayout = pages.get(pagePos.pageIndex);
        return curLayout;
    }

    public ReadPage getCharAt(float x, float y) {
        // Returns the ReadPage of the line under a point, or null when there is no page, when y is
        // outside the layout in scroll mode 1, or when the hit line index is past the page's
        // lines.
        CircularBuffer<TextPanel2> pages = host.getPages();
        TextPanel2 curLayout;
        TextPanel2.PositionInfo lineInfo;
        if (settings.getScrollMode() == 1) {
            curLayout = pages.getAt(2);
            if (curLayout == null) return null;
            if (y < curLayout.getPaddingTop()) return null;
            if (y > curLayout.getContentBottom()) return null;
            lineInfo = curLayout.hitTest(y, settings.getLineSpacing(),
                    host.getLineHeight() + host.getPaddingTop());
        } else {
            float scrollY = host.getScrollOffset();
            float localY;
            if (scrollY <= 0) {
                localY = scrollY - y + getTopInset();
            } else {
                localY = scrollY + y - getTopInset();
            }
            TextDraw.PagePosition pagePos = host.getPositionAt(localY, false);
            curLayout = pages.get(pagePos.pageIndex);
            if (curLayout == null) return null;
            lineInfo = curLayout.hitTest(pagePos.pageOffset, settings.getLineSpacing(),
                    host.getCharWidth());
        }
        if (lineInfo.index >= curLayout.getParagraphs().size()) return null;
        return curLayout.getParagraphs().get(lineInfo.index);
    }

    /**
     * Returns true if text selection is locked.
     */
    public boolean isSelectionLocked() {
        return selectionLocked;
    }

    public void setSelectionLocked(boolean locked) {
        // This class itself sets the lock only when a touch ends the selection.
        this.selectionLocked = locked;
    }

    public void setEndY(float endY) {
        // Lets the host move the end y directly; the end x is left unchanged.
        this.endY = endY;
    }

    /** True after long-press creates a bookmark selection. */
    public final boolean isSelectionActive() {
        return selectionActive;
    }

    /**
     * Set whether there is an active selection.
     *
     * @param selectionActive true if bookmark selection is active
     */
    public void setSelectionActive(boolean selectionActive) {
        // Clearing the flag also hides the magnifier, stops the timer without touching the host's
        // long-press flag, and empties the current range in BookmarkUtils.
        this.selectionActive = selectionActive;
        if (!selectionActive) {

            // Dismiss magnifier popup
            if (magnifierPopup != null && magnifierPopup.isShowing()) {
                host.removeCallback(showMagnifierTask);
                popupShowing = false;
                magnifierPopup.dismiss();
            }
            if (longPressTimer != null) {
                longPressTimer.cancel();
                longPressTimer = null;
            }
            clearSelectionData();
        }
    }

    /**
     * Dismiss the magnifier, stop the long-press timer and end the current selection.
     *
     * @param save true to save the reading progress as well
     */
    public void dismissSelection(boolean save) {
        // The magnifier and timer are always stopped. The selection is ended, progress optionally
        // saved and the view redrawn only when a current range exists.
        if (magnifierPopup != null && magnifierPopup.isShowing()) {
            host.removeCallback(showMagnifierTask);
            popupShowing = false;
            magnifierPopup.dismiss();
        }
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
        if (BookmarkUtils.getCurrentBookmark() != null) {
            setSelectionActive(false);
            clearSelectionData();
            if (save) {
                host.saveProgress();
            }
            host.invalidateView();
        }
    }

    /** Clear selection data from BookmarkUtils. */
    public void clearSelectionData() {
        // Clears both the current range and its chapter in BookmarkUtils.
        BookmarkUtils.setCurrent(null, null);
    }

    /**
     * Draw selection handles on the canvas for the current selection range.
     *
     * @param canvas the canvas to draw on
     */
    public void drawHandles(Canvas canvas) {
        // Nothing is drawn before the long press activates the selection, for an inverted range,
        // or while any handle bitmap is still unloaded.
        if (!selectionActive)
            return;
        ChapterRange range = BookmarkUtils.getCurrentBookmark();
        if (range == null || range.getEndTime() < range.getStartTime())
            return;
        if (ReadPage.getStartCircleBitmap() == null || ReadPage.getEndCircleBitmap() == null
                || ReadPage.getStartLineBitmap() == null || ReadPage.getStartLineTextBitmap() == null)
            return;
        // The start circle is centred on the snapped start x just above the line top, with the
        // line bitmap hanging down from that top.
        float left = getCharY(startX, startY) + (ReadSettings.getInstance().getScrollMode() != 0 ? getLeftIndent() : 0)
                - host.getHorizontalOffset();
        int top = (int) getLineTop(startY) + getTopInset();
        canvas.drawBitmap(ReadPage.getStartCircleBitmap(),
                left - (ReadPage.getStartCircleBitmap().getWidth() >> 1),
                top - ReadPage.getStartCircleBitmap().getHeight(), host.getBitmapPaint());
        canvas.drawBitmap(ReadPage.getStartLineBitmap(), left, top, host.getBitmapPaint());
        // The end handle sits one font size below the end line's top, less one frame dp. Its x is
        // the snapped end x, capped at the content right less bottomMargin.
        float endTop = getLineTop(endY) + getTopInset() + ReadSettings.getInstance().getFontSize()
                - AppUtils.getFrameDpInt(1.0F);
        left = getCharXAt(endX, endY) + (ReadSettings.getInstance().getScrollMode() != 0 ? getLeftIndent() : 0)
                - host.getHorizontalOffset();
        float rightLimit = (settings.getScrollMode() == 1 ?
                (host.getContentRight() + (ReadSettings.getInstance().getScrollMode() != 0 ? getLeftIndent() : 0))
                : host.getContentRight())
                - ReadingPanelMargins.bottomMargin;
        if (left > rightLimit) {
            left = rightLimit;
        }
        // rightLimit stays the drawing x only when the capped x plus the horizontal offset equals
        // it; otherwise the capped x is used. Example: with a limit of 1000 and an offset of 20,
        // an end at 980 draws at 1000, while one at 970 draws at 970.
        if (left + host.getHorizontalOffset() != rightLimit) {
            rightLimit = left;
        }
        canvas.drawBitmap(ReadPage.getEndCircleBitmap(),
                rightLimit - (ReadPage.getEndCircleBitmap().getWidth() >> 1), endTop
                        + ReadPage.getStartLineTextBitmap().getHeight(), host.getBitmapPaint());
        canvas.drawBitmap(ReadPage.getStartLineTextBitmap(), rightLimit, endTop, host.getBitmapPaint());
    }


    /**
     * Returns true when the long-press timer is idle (no timer running).
     */
    public boolean isTimerIdle() {
        return longPressTimer == null;
    }

    public long getCharIndexAt(float startPx, float endPx, float topPx, float bottomPx) {
        // Character offset at startPx on the line at topPx. Scroll mode 1 goes through
        // getCharIndexInLine. Scroll mode 0 returns 0 with no pages and -1 when the page is
        // outside the buffer, and an empty page falls back to the previous one.
        long pos;
        if (settings.getScrollMode() == 1) {
            pos = getCharIndexInLine(startPx, endPx,
                    topPx - getTopInset(), bottomPx - getTopInset());
            return pos;
        }
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null || pages.size() == 0) return 0;
        float scrollY = host.getScrollOffset();
        float localY;
        if (scrollY <= 0) {
            localY = scrollY - topPx + getTopInset();
        } else {
            localY = scrollY + topPx - getTopInset();
        }
        TextDraw.PagePosition pagePos = host.getPositionAt(localY, false);
        TextPanel2 curLayout = pages.get(pagePos.pageIndex);
        if (pagePos.pageIndex <= pages.size() && curLayout != null) {
            if (curLayout.getParagraphs().size() == 0 && pagePos.pageIndex != 0) {
                curLayout = pages.get(pagePos.pageIndex - 1);
            }
            TextPanel2.PositionInfo lineInfo = curLayout.hitTest(pagePos.pageOffset,
                    settings.getLineSpacing(), host.getCharWidth());
            int lineIndex = lineInfo.index;
            ReadPage paragraph = curLayout.getParagraphs().get(lineIndex);
            int lineStart = paragraph.getLineStartOffset(lineInfo.charOffset);
            int charIndex = curLayout.getLineIndex(lineIndex, lineStart, startPx);
            pos = curLayout.getCharOffset(lineIndex, charIndex, false);

        } else {
            pos = -1;
        }
        // Results below -1 are made positive, so -350 becomes 350, while -1 still means no
        // position.
        if (pos < -1) {
            pos = Math.abs(pos);
        }

        return pos;
    }

    public long getCharIndexInLine(float startPx, float endPx, float topPx, float bottomPx) {
        // Scroll mode 1 lookup in the layout at index 2. It returns -1 when there is no layout or
        // when y lies outside its top padding and content bottom, and the line index is clamped
        // before the line start is read.
        long pos;
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null) return -1;
        TextPanel2 fixLayout = pages.getAt(2);
        if (fixLayout == null) return -1;
        if (topPx < fixLayout.getPaddingTop()) return -1;
        if (bottomPx > fixLayout.getContentBottom()) return -1;
        int lineHeight = host.getLineHeight();
        int paddingTop = host.getPaddingTop();
        TextPanel2.PositionInfo lineInfo = fixLayout.hitTest(topPx, settings.getLineSpacing(),
                lineHeight + paddingTop);
        int lineIndex = lineInfo.index;
        lineIndex = lineIndex < 0 ? 0 : lineIndex;
        lineIndex = lineIndex >= fixLayout.getParagraphs().size() ? fixLayout.getParagraphs().size() - 1 : lineIndex;
        ReadPage paragraph = fixLayout.getParagraphs().get(lineIndex);
        int lineStart = paragraph.getLineStartOffset(lineInfo.charOffset);
        int charIndex = fixLayout.getLineIndex(lineIndex, lineStart, startPx);
        pos = fixLayout.getCharOffset(lineIndex, charIndex, false);
        if (pos < -1) {
            pos = Math.abs(pos);
        }
        return pos;
    }

    public long getOffsetAt(float startPx, float endPx, float topPx, float bottomPx, boolean lastChar) {
        // Offset just after the character at endPx on the line at bottomPx: one past the character
        // index, or two past with lastChar. Returns -1 when there are no pages or no page; scroll
        // mode 0 caps y half a character below the view height and locates the page forward.
        long pos;
        if (settings.getScrollMode() == 1) {
            pos = getOffsetInLine(startPx, endPx,
                    topPx - getTopInset(), bottomPx - getTopInset(), lastChar);
            return pos;

        }
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null || pages.size() == 0) return -1;
        float localY = bottomPx - getTopInset();
        if (localY > host.getViewHeight()) {
            localY = host.getViewHeight() - host.getCharWidth() / 2;
        }
        TextDraw.PagePosition pagePos = host.getPositionAt(host.getScrollOffset()
                - localY, true);
        TextPanel2 curLayout = pages.get(pagePos.pageIndex);
        if (curLayout != null && curLayout.getParagraphs() != null) {
            curLayout.getParagraphs().size();
        }
        if (curLayout == null) return -1;
        TextPanel2.PositionInfo lineInfo = curLayout.hitTest(pagePos.pageOffset, settings.getLineSpacing(),
                host.getCharWidth());

        int lineIndex = lineInfo.index;
        int charIndex = curLayout.getLineIndex(lineIndex,
                curLayout.getParagraphs().get(lineInfo.index).getLineStartOffset(lineInfo.charOffset),
                endPx);
        int newIndex = (lastChar) ? charIndex + 2 : charIndex + 1;
        pos = curLayout.getCharOffset(lineIndex, newIndex, true);
        // A negative offset within 4 of the file's last offset snaps to that offset; others stay
        // negative. Example: with file size 5000 the last offset is 4999, so -5001 is 2 away and
        // becomes 4999, while -4000 stays.
        if (pos < -1) {
            long last = 0;
            try {
                last = curLayout.getPageData().fileSize - 1;
            } catch (Exception e) {
                Logger.printException(e);
                last = 0;
            }
            if (last > 0 && Math.abs(Math.abs(pos) - last) <= 4) {// 误差只取4
                pos = last;
            }

        }

        return pos;
    }

    public long getOffsetInLine(float startPx, float endPx, float topPx, float bottomPx, boolean lastChar) {
        // Scroll mode 1 form of getOffsetAt; it returns -1 when there is no layout or when y is
        // below its content bottom.
        long pos;
        CircularBuffer<TextPanel2> pages = host.getPages();
        if (pages == null) return -1;
        TextPanel2 fixLayout = pages.getAt(2);
        if (fixLayout == null) return -1;
        if (bottomPx > fixLayout.getContentBottom()) return -1;
        int lineHeight = host.getLineHeight();
        int paddingTop = host.getPaddingTop();
        TextPanel2.PositionInfo lineInfo = fixLayout.hitTest(bottomPx, settings.getLineSpacing(),
                lineHeight + paddingTop);
        float y = lineInfo.lineOffset;
        // Move up until the line fits in the view
        while ((int) y + host.getLineHeight() > host.getViewHeight()) {
            TextPanel2 layout = pages.getAt(2);
            bottomPx -= 1;
            lineInfo = layout.hitTest(bottomPx, settings.getLineSpacing(),
                    host.getCharWidth());
            y = lineInfo.lineOffset;
        }

        // The line index is clamped only for the line-start lookup; getLineIndex and getCharOffset
        // receive the raw hit index.
        int lineIndex = lineInfo.index;
        lineIndex = lineIndex < 0 ? 0 : lineIndex;
        lineIndex = lineIndex >= fixLayout.getParagraphs().size() ? fixLayout.getParagraphs().size() - 1 : lineIndex;
        int charIndex = fixLayout.getLineIndex(lineInfo.index,
                fixLayout.getParagraphs().get(lineIndex).getLineStartOffset(lineInfo.charOffset),
                endPx);
        int newIndex = (lastChar) ? charIndex + 2 : charIndex + 1;
        pos = fixLayout.getCharOffset(lineInfo.index, newIndex, true);
        if (pos < -1) {
            long last = 0;
            try {
                last = fixLayout.getPageData().fileSize - 1;
            } catch (Exception e) {
                Logger.printException(e);
                last = 0;
            }
            if (last > 0 && Math.abs(Math.abs(pos) - last) <= 4) {// 误差只取4
                pos = last;
            }
        }

        return pos;
    }
}
