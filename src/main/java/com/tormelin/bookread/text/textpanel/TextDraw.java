package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.tormelin.bookread.text.listener.ChapterPreloader;
import com.tormelin.bookread.text.listener.PageController;
import com.tormelin.bookread.text.listener.PageListener;
import com.tormelin.bookread.text.listener.PageManager;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.PageCurl;
import com.tormelin.common.data.ObjectPoolRegistry;
import com.tormelin.favorite.model.ChapterRange;
import com.tormelin.setting.ReadSettings;
import com.tormelin.speech.TextPaginator;

/**
 * The reading view. It keeps the laid-out pages of the open chapter (five slots around the page
 * shown, or a list in scroll mode), has PageManager lay them out, draws the page shown with its
 * status line, and turns pages on taps: left third back, right third forward, middle opens the
 * menu, a tap on a note opens it; items of the page (a pay panel) get their taps. A long press
 * starts text selection. With the Cover or Slide page-turn effect, PageCurl draws the turn between
 * the page left and the page coming: it follows a finger dragged across the page, and a tap's turn
 * or a released drag runs on to its end (or back) by itself.
 */
public class TextDraw extends View implements PageController, PageChangeListener, PageListener,
        TextSelectionHandler.TextSelectionHost {

    /**
     * Height of the status line under the text.
     */
    public static int lineHeight = ReadPanelPainter.getFooterHeight();

    public static final int STATE_SETTLED = 0;
    public static final int STATE_TURNING = 1;

    private static final int CENTER = 2;

    /**
     * Host menu requests: the selection is done and wants its note menu; the selection was ended
     * by a touch beside it (the code TextSelectionHandler passes).
     */
    public static final int MENU_NOTE = 100004;
    public static final int MENU_NOTE_CLOSED = 100005;

    /**
     * A page in the page list and the scroll offset within it.
     */
    public static class PagePosition {
        public int pageIndex = CENTER;
        public float pageOffset;
    }

    /**
     * What lies at a point of the page shown: the page, the line found and whether it holds a
     * picture.
     */
    public static class HitResult {
        public TextPanel2 page;
        public TextPanel2.PositionInfo info;
        public boolean clickable;
    }

    /**
     * The reader screen that owns the view.
     */
    public interface Host {
        void onPageShown(TextPanel2 page);

        /**
         * There is no page beyond the chapter in that direction.
         */
        void onEdgeReached(boolean next);

        /**
         * Layout reached a neighbouring chapter that is not loaded.
         */
        void onChapterNeeded(int chapterIndex);

        void onMenuRequested(int action);

        void onBookmarkTapped(ChapterRange range);

        void saveProgress();
    }

    private final CircularBuffer<TextPanel2> pages = new CircularBuffer<TextPanel2>(5);
    private final PagePosition position = new PagePosition();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ChapterPreloader preloader = new ChapterPreloader();
    private PageManager pageManager;
    private TextSelectionHandler selection;
    private Host host;

    private int pageState = STATE_SETTLED;
    private boolean waiting;
    private boolean playBookMode;
    private boolean listenSettingShown;
    private boolean paging;
    private boolean speakPending;
    private boolean bookEnd;
    private boolean longPressActive;
    /**
     * A forward turn off the last page laid out: it goes on to the next page once that is laid out.
     */
    private boolean turnPending;
    /**
     * Whether the pages held are laid out for Scroll mode: the setting, as it was when they were.
     */
    private boolean scrollMode;
    private String speakSentence;

    private float downX;
    private float downY;

    private final PageCurl pageCurl = new PageCurl();
    private Scroller scroller;
    /**
     * The turn drawn (a PageCurl state or direction; STATE_NONE when none), its two pages and the
     * point it is drawn at: the finger while it drags, then the scroller's.
     */
    private int turnType = PageCurl.STATE_NONE;
    private TextPanel2 turnFrom;
    private TextPanel2 turnTo;
    private float turnX;
    private float turnY;
    private boolean dragging;

    public TextDraw(Context context) {
        super(context);
        init(context);
    }

    public TextDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        pageManager = new PageManager(context, this, this, preloader);
        selection = new TextSelectionHandler(this);
        setFocusable(true);
        scroller = new Scroller(context);
        pageCurl.setView(this);
    }

    public void setHost(Host host) {
        this.host = host;
    }

    /**
     * Lays out chapter from offset and shows the page holding it.
     */
    public void setChapter(ChapterInfo chapter, long offset) {
        bookEnd = false;
        endTurn();
        position.pageIndex = isScrollMode() ? 0 : CENTER;
        position.pageOffset = 0;
        pageManager.setChapter(chapter, offset);
    }

    /**
     * Makes a neighbouring chapter known, so pages run on into it.
     */
    public void addChapter(ChapterInfo chapter) {
        pageManager.addChapter(chapter);
        pageManager.scheduleRefresh();
    }

    /**
     * Forgets the chapters made known, so they are asked for again, and drops the pages laid out
     * from them: no page is shown until a chapter is set again.
     */
    public void clearChapters() {
        pageManager.clearChapters();
    }

    public ChapterInfo getCurrentChapter() {
        return pageManager.getCurrentChapter();
    }

    public void release() {
        selection.release();
        preloader.cancelAll();
        pageManager.release();
    }

    public void onResume() {
        pageManager.onResume();
    }

    private boolean isScrollMode() {
        return scrollMode;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        PageBackground.getInstance().updateSize(w, h);
        pageCurl.setScreenSize(w, h);
        pageManager.setViewSize(w, h);
    }

    // ---- PageController ----

    @Override
    public TextPanel2 getCurrentPage() {
        return isScrollMode() ? pages.get(position.pageIndex) : pages.getAt(CENTER);
    }

    @Override
    public void setPage(int index, TextPanel2 page) {
        TextPanel2 old = pages.getAt(index);
        pages.setAt(page, index);
        if (old != null && old != page) {
            ObjectPoolRegistry.getFactory(TextPanel2.class).release(old);
        }
        showPage(page);
    }

    @Override
    public void addPage(int index, TextPanel2 page) {
        if (index < 0) {
            pages.addFirst(page);
            if (pages.size() > 1) {
                position.pageIndex++;
            }
        } else {
            // A full list drops its first page: the page shown moves one place to the front.
            if (pages.size() == pages.getCapacity()) {
                position.pageIndex--;
            }
            pages.addLast(page);
        }
        position.pageIndex = Math.min(position.pageIndex, pages.size() - 1);
        showPage(page);
    }

    private void showPage(TextPanel2 page) {
        if (page == null) {
            return;
        }
        page.setListener(this);
        page.getRenderer().drawPage(true);
        if (page == getCurrentPage()) {
            pageState = STATE_SETTLED;
            // The views of the page's items (a pay panel) wait, hidden, in a layer of the page's
            // own behind this view, so the taps handed to them are taken. A page from the pool
            // may still hold the layer it had in a reader left before: it gets one here.
            if (getParent() instanceof ViewGroup) {
                if (page.container == null || page.container.getParent() != getParent()) {
                    page.container = new FrameLayout(getContext());
                    ((ViewGroup) getParent()).addView(page.container, 0);
                }
                page.attachToContainer();
            }
            if (host != null) {
                host.onPageShown(page);
            }
        } else if (turnPending && page == (isScrollMode() ? pages.get(position.pageIndex + 1) : pages.getAt(CENTER + 1))) {
            nextPage();
        }
        invalidate();
    }

    @Override
    public void clearPages() {
        endTurn();
        for (int i = 0; i < pages.getCapacity(); i++) {
            TextPanel2 page = pages.getAt(i);
            if (page != null) {
                ObjectPoolRegistry.getFactory(TextPanel2.class).release(page);
            }
        }
        pages.clear();
        turnPending = false;
        scrollMode = ReadSettings.getInstance().getScrollMode() == 0;
        position.pageIndex = isScrollMode() ? 0 : CENTER;
        position.pageOffset = 0;
    }

    @Override
    public CircularBuffer<TextPanel2> getPageList() {
        return pages;
    }

    /**
     * Hands the pages held here to the layout worker, so it lays out only the missing ones.
     */
    @Override
    public void setPageList(CircularBuffer<TextPanel2> pageSnapshot) {
        pages.copyTo(pageSnapshot);
    }

    @Override
    public float getOffset() {
        return position.pageOffset;
    }

    /**
     * Hands the position shown here to the layout worker.
     */
    @Override
    public void setListener(PagePosition pagePosition) {
        pagePosition.pageIndex = position.pageIndex;
        pagePosition.pageOffset = position.pageOffset;
    }

    @Override
    public TextPanel2 getPage(boolean asCurrent) {
        return getCurrentPage();
    }

    // ---- render and layout callbacks ----

    @Override
    public void onPageChanged(TextPanel2 panel) {
        invalidate();
    }

    /**
     * The worker reached a chapter that is not loaded.
     */
    @Override
    public void onPageIndexChanged(int index) {
        if (host != null) {
            host.onChapterNeeded(index);
        }
    }

    // ---- turning pages ----

    /**
     * Shows the next page; at the end of the chapter the host is told instead. False when there
     * is no next page yet.
     */
    public boolean nextPage() {
        return animateTurn(true);
    }

    public boolean previousPage() {
        return animateTurn(false);
    }

    /**
     * Cover (0) curls the page and Slide (1) slides it; Scroll (2) scrolls and None (3), or the
     * animation turned off, turns at once.
     */
    private boolean isTurnAnimated() {
        ReadSettings rs = ReadSettings.getInstance();
        return !isScrollMode() && !rs.isAnimationDisabled() && rs.getPageTurnMode() < 2;
    }

    /**
     * Turns a page as a tap does: the page turns at once and the effect shows the turn, from the
     * page's bottom right corner forward, from its left edge back.
     */
    private boolean animateTurn(boolean forward) {
        TextPanel2 current = getCurrentPage();
        TextPanel2 target = pages.getAt(forward ? CENTER + 1 : CENTER - 1);
        if (!turn(forward)) {
            return false;
        }
        if (isTurnAnimated() && target != null) {
            PointF from = pageCurl.getCornerAnchorPoint(forward ? 0 : 1);
            startTurn(forward ? PageCurl.STATE_BACKWARD : PageCurl.STATE_FORWARD, from.x, from.y, current, target);
            settleTurn(forward ? PageCurl.STATE_BACKWARD : PageCurl.STATE_FORWARD);
        }
        return true;
    }

    /**
     * Starts drawing a turn (PageCurl.STATE_BACKWARD to the next page, STATE_FORWARD to the
     * previous) that begins at x, y. The page's right corner in y's half (top or bottom) is the one
     * turned; a previous page comes in from the left edge.
     */
    private void startTurn(int type, float x, float y, TextPanel2 from, TextPanel2 to) {
        scroller.forceFinished(true);
        pageCurl.startTouch(pageCurl.getCornerAnchorPoint(0).x, y, false);
        pageCurl.startSecondaryTouch(type == PageCurl.STATE_FORWARD ? pageCurl.getCornerAnchorPoint(1).x : x, y, false);
        pageCurl.setState(type);
        turnType = type;
        turnFrom = from;
        turnTo = to;
        turnX = x;
        turnY = y;
    }

    /**
     * Runs the turn on from where it is drawn to its end: a page turned (STATE_) over, a turn given
     * up (DIRECTION_) back.
     */
    private void settleTurn(int type) {
        Point end = ReadSettings.getInstance().getPageTurnMode() == 0 ? pageCurl.getCornerPointFor(type)
                : pageCurl.getSecondaryCorner(type);
        turnType = type;
        dragging = false;
        scroller.startScroll((int) turnX, (int) turnY, end.x - (int) turnX, end.y - (int) turnY);
        invalidate();
    }

    private void endTurn() {
        scroller.forceFinished(true);
        turnType = PageCurl.STATE_NONE;
        turnFrom = null;
        turnTo = null;
        dragging = false;
    }

    /**
     * Draws the turn under way; false when there is none (or it has just ended).
     */
    private boolean drawTurn(Canvas canvas) {
        if (turnType == PageCurl.STATE_NONE) {
            return false;
        }
        if (!dragging) {
            if (!scroller.computeScrollOffset() || scroller.isFinished()) {
                endTurn();
                return false;
            }
            turnX = scroller.getCurrX();
            turnY = scroller.getCurrY();
            invalidate();
        }
        // PageCurl takes the point afresh for each frame.
        pageCurl.moveTouchPoint(turnX, turnY);
        try {
            if (ReadSettings.getInstance().getPageTurnMode() == 0) {
                pageCurl.drawPage(canvas, turnFrom, turnTo, turnType);
            } else {
                pageCurl.drawPages(canvas, turnFrom, turnTo, turnType);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return true;
    }

    private boolean turn(boolean forward) {
        TextPanel2 current = getCurrentPage();
        if (current == null) {
            return false;
        }
        if (isScrollMode()) {
            int target = position.pageIndex + (forward ? 1 : -1);
            if (target < 0 || target >= pages.size() || pages.get(target) == null) {
                edge(forward);
                return false;
            }
            position.pageIndex = target;
            position.pageOffset = 0;
        } else {
            TextPanel2 target = pages.getAt(forward ? CENTER + 1 : CENTER - 1);
            if (target == null) {
                edge(forward);
                return false;
            }
            TextPanel2 dropped;
            if (forward) {
                dropped = pages.getAt(0);
                for (int i = 0; i < 4; i++) {
                    pages.setAt(pages.getAt(i + 1), i);
                }
                pages.setAt(null, 4);
            } else {
                dropped = pages.getAt(4);
                for (int i = 4; i > 0; i--) {
                    pages.setAt(pages.getAt(i - 1), i);
                }
                pages.setAt(null, 0);
            }
            if (dropped != null) {
                ObjectPoolRegistry.getFactory(TextPanel2.class).release(dropped);
            }
        }
        turnPending = false;
        pageState = STATE_TURNING;
        pageManager.scheduleRefresh();
        showPage(getCurrentPage());
        return true;
    }

    private void edge(boolean forward) {
        TextPanel2 current = getCurrentPage();
        boolean pending = turnPending;
        turnPending = forward;
        // The next chapter is in: its first page, laid out while the pages turned, went astray; the
        // layout takes another pass for it. A turn already waiting for it lets that pass go on.
        if (forward && current != null && pageManager.getChapter(current.getPageData().chapterIndex + 1) != null) {
            if (!pending) {
                pageManager.scheduleRefresh();
            }
            return;
        }
        // A page still being laid out is not the end of the chapter.
        if (host != null && (!forward || current == null || current.valid)) {
            host.onEdgeReached(forward);
        }
    }

    public void scrollNextPage(boolean animate) {
        nextPage();
    }

    public void flipNextPage() {
        nextPage();
    }

    public void scrollToOffset(int offset) {
        position.pageOffset = offset;
        invalidate();
    }

    public float getScrollOffset() {
        return position.pageOffset;
    }

    public boolean isPageAligned() {
        return position.pageOffset == 0;
    }

    /**
     * Whether the page shown is the last of the chapter.
     */
    public boolean isLastPage() {
        TextPanel2 current = getCurrentPage();
        if (current == null) {
            return false;
        }
        TextPanel2 next = isScrollMode() ? pages.get(position.pageIndex + 1) : pages.getAt(CENTER + 1);
        return next == null && current.valid;
    }

    /**
     * Share of the chapter before the page shown, 0 to 1; 1 on a page that reaches the chapter's
     * end, as its footer reads, whether or not the next chapter is laid out behind it.
     */
    public float getReadPercent() {
        TextPanel2 current = getCurrentPage();
        if (current == null || current.getPageData() == null || current.getPageData().fileSize <= 0) {
            return 0;
        }
        if (current.valid) {
            return 1;
        }
        return Math.min(1f, (float) current.getFirstPosition() / current.getPageData().fileSize);
    }

    public int getPageState() {
        return pageState;
    }

    public void resetPageState() {
        pageState = STATE_SETTLED;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
        invalidate();
    }

    public void setPaging(boolean paging) {
        this.paging = paging;
    }

    public boolean isPaging() {
        return paging;
    }

    // ---- listening ----

    public void setPlayBookMode(boolean playBookMode) {
        this.playBookMode = playBookMode;
        if (!playBookMode) {
            clearSpeakHighlight();
        }
    }

    public void setListenSettingShow(boolean show) {
        listenSettingShown = show;
        invalidate();
    }

    public void setListenSettingHide(boolean hide) {
        listenSettingShown = !hide;
        invalidate();
    }

    public void setSpeakPending(boolean speakPending) {
        this.speakPending = speakPending;
    }

    public boolean isReadyToSpeak() {
        return getCurrentPage() != null && !waiting && !speakPending;
    }

    /**
     * Puts the text of the page shown into the paginator in place of the page spoken before; false
     * when the page has none or is the one just spoken, so listening moves on a page.
     */
    public boolean loadSpeakPage(TextPaginator paginator) {
        TextPanel2 current = getCurrentPage();
        if (current == null || (paginator.hasPages() && paginator.getCurrentPageOffset() == current.getFirstPosition())) {
            return false;
        }
        String text = getPageText(current);
        paginator.reset();
        if (text.length() == 0) {
            return false;
        }
        paginator.addPage(current.getFirstPosition(), text, 0, text.length());
        speakPending = false;
        return true;
    }

    private static String getPageText(TextPanel2 page) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < page.getParagraphs().size(); i++) {
            String part = page.getSubTextRange(i, 0, -1);
            if (part != null && part.length() > 0) {
                text.append(part).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * Marks the sentence being read aloud, at position in the text of the page that starts at
     * pageOffset; false when the page shown is not that page.
     */
    public boolean highlightSpeak(long pageOffset, int position) {
        TextPanel2 current = getCurrentPage();
        String text = current == null ? "" : getPageText(current);
        speakSentence = null;
        if (current != null && current.getFirstPosition() == pageOffset && position >= 0 && position < text.length()) {
            int[] bounds = ReadPage.findSentenceBounds(position, new StringBuffer(text), false);
            speakSentence = text.substring(bounds[0], Math.min(bounds[1], text.length()));
        }
        invalidate();
        return speakSentence != null;
    }

    /**
     * Whether the sentence being read aloud is not on the page shown.
     */
    public boolean isHighlightOffScreen() {
        TextPanel2 current = getCurrentPage();
        return speakSentence != null && (current == null || getPageText(current).indexOf(speakSentence) < 0);
    }

    public void clearSpeakHighlight() {
        speakSentence = null;
        invalidate();
    }

    public void showBookEnd() {
        bookEnd = true;
        invalidate();
    }

    public boolean isBookEnd() {
        return bookEnd;
    }

    // ---- drawing and touch ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            PageBackground.getInstance().drawBackground(canvas);
        } catch (Throwable e) {
            Logger.error(e);
        }
        TextPanel2 current = getCurrentPage();
        ChapterInfo chapter = current == null ? null : current.getPageData();
        if (current != null && !drawTurn(canvas)) {
            current.drawContent(canvas, 0, -position.pageOffset, paint);
        }
        try {
            ReaderInfoPainter.getInstance().drawStatusInfo(canvas, getReadPercent(),
                    ReadSettings.getInstance().isNightMode(), false, chapter, getWidth(), getHeight());
            if (waiting || current == null) {
                ReaderInfoPainter.getInstance().drawLoadingHint(canvas, chapter, false);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        selection.drawHandles(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch beside an open selection ends it (the handler reports MENU_NOTE_CLOSED).
        if (selection.onTouch(event)) {
            return true;
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The items of the page (a pay panel, a link, a picture) see the press.
                touchItems(event);
                // Held still for the long-press time, the touch starts a selection.
                if (!selection.isSelectionActive()) {
                    selection.startSelection(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selection.isSelectionActive()) {
                    selection.onHandleMove(event);
                    invalidate();
                } else if (longPressActive && (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)) {
                    selection.resetState();
                }
                if (!selection.isSelectionActive()) {
                    dragTurn(event.getX(), event.getY(), slop);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (selection.isSelectionActive()) {
                    if (host != null) {
                        host.onMenuRequested(MENU_NOTE);
                    }
                    return true;
                }
                selection.resetState();
                // No long press: the selection startSelection marked on ACTION_DOWN is dropped, so
                // the next touch is not taken for one that ends a selection.
                selection.clearSelectionData();
                if (dragging) {
                    releaseTurn();
                    return true;
                }
                // A tap on an item of the page (a pay panel's button) is the item's.
                if (touchItems(event)) {
                    return true;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > slop * 4) {
                    turn(dx < 0);
                } else if (isScrollMode() && Math.abs(dy) > slop * 4) {
                    // Scroll mode: a drag up moves on, a drag down goes back.
                    turn(dy < 0);
                } else if (Math.abs(dx) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    float third = getWidth() / 3f;
                    if (selection.handleLongPress(event.getX(), event.getY())) {
                        // A tap on a note: the host opens it (onBookmarkTapped).
                    } else if (event.getX() < third) {
                        previousPage();
                    } else if (event.getX() > getWidth() - third) {
                        nextPage();
                    } else if (host != null) {
                        host.onMenuRequested(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A finger moved across the page: once past the slop, the turn to the page on that side follows
     * it (PageCurl decides the side from the way it moved).
     */
    private void dragTurn(float x, float y, int slop) {
        if (!dragging) {
            if (!isTurnAnimated() || Math.abs(x - downX) <= slop) {
                return;
            }
            pageCurl.startMove(downX, downY);
            int type = pageCurl.getTouchArea(x, y);
            TextPanel2 target = pages.getAt(type == PageCurl.STATE_BACKWARD ? CENTER + 1 : CENTER - 1);
            if (getCurrentPage() == null || target == null) {
                return;
            }
            startTurn(type, downX, downY, getCurrentPage(), target);
            dragging = true;
        }
        pageCurl.moveSecondaryPoint(x, y);
        turnX = x;
        turnY = y;
        invalidate();
    }

    /**
     * The dragging finger left the page: the page is turned, or the turn given up, as PageCurl
     * judges from how far it went; either runs on to its end.
     */
    private void releaseTurn() {
        int direction = pageCurl.getFlipDirection();
        boolean forward = turnType == PageCurl.STATE_BACKWARD;
        if (direction != turnType || !turn(forward)) {
            direction = forward ? PageCurl.DIRECTION_BACKWARD : PageCurl.DIRECTION_FORWARD;
        }
        settleTurn(direction);
    }

    /**
     * Hands the touch to the items of the page shown, in page coordinates; true when one took it.
     */
    private boolean touchItems(MotionEvent event) {
        TextPanel2 current = getCurrentPage();
        return current != null && current.handleTouch(event.getX(), event.getY() + position.pageOffset,
                event.getAction() & MotionEvent.ACTION_MASK);
    }

    /**
     * Ends the text selection, e.g. after its note was taken.
     */
    public void dismissSelection() {
        selection.dismissSelection(false);
    }

    // ---- TextSelectionHost ----

    @Override
    public PagePosition getPositionAt(float y, boolean forward) {
        PagePosition p = new PagePosition();
        p.pageIndex = position.pageIndex;
        p.pageOffset = y + position.pageOffset;
        return p;
    }

    @Override
    public HitResult getLineAtOffset(float offset) {
        HitResult result = new HitResult();
        result.page = getCurrentPage();
        if (result.page != null) {
            ReadSettings rs = ReadSettings.getInstance();
            float lineHeight = ReadPage.getReadTextSize() + rs.getLineSpacing();
            result.info = result.page.hitTest(offset, rs.getParagraphSpacing(), lineHeight);
            // A point on a line of text holds no picture, though an item above (a chapter title)
            // reaches down to that line's baseline.
            boolean onText = offset >= result.info.lineOffset && offset <= result.info.lineOffset + lineHeight;
            result.clickable = !onText && result.page.hasPictureAt(offset);
        }
        return result;
    }

    @Override
    public PagePosition getLocationAt(float y) {
        return getPositionAt(y, false);
    }

    @Override
    public CircularBuffer<TextPanel2> getPages() {
        return pages;
    }

    @Override
    public int getContentHeight() {
        return getHeight() - ReadPanelPainter.getFooterHeight();
    }

    @Override
    public int getContentRight() {
        return getWidth() - ReadingPanelMargins.rightMargin;
    }

    @Override
    public int getLineHeight() {
        return (int) ReadPage.getReadTextSize();
    }

    @Override
    public int getPaddingTop() {
        return ReadingPanelMargins.topMargin;
    }

    @Override
    public float getCharWidth() {
        paint.setTextSize(ReadPage.getReadTextSize());
        return paint.measureText("\u4e2d");
    }

    @Override
    public float getLineOffsetY(int pageIndex) {
        return 0;
    }

    @Override
    public Paint getBitmapPaint() {
        return paint;
    }

    @Override
    public View getTargetView() {
        return this;
    }

    @Override
    public void invalidateView() {
        invalidate();
    }

    @Override
    public void saveProgress() {
        if (host != null) {
            host.saveProgress();
        }
    }

    @Override
    public boolean isLayoutReady() {
        return getCurrentPage() != null;
    }

    @Override
    public void onMenuAction(int requestOpenMenu) {
        if (host != null) {
            host.onMenuRequested(requestOpenMenu);
        }
    }

    @Override
    public void onBookmarkTapped(ChapterRange chapterRange) {
        if (host != null) {
            host.onBookmarkTapped(chapterRange);
        }
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public void removeCallback(Runnable runnable) {
        removeCallbacks(runnable);
    }

    @Override
    public void setLongPressActive(boolean active) {
        longPressActive = active;
    }

    @Override
    public boolean isScrolling() {
        return pageState == STATE_TURNING;
    }

    @Override
    public int getHorizontalOffset() {
        return 0;
    }
}
