/*
 * Holds the paragraphs (ReadPage items) laid out on one reading page, together with a PageContent
 * renderer that draws them. setup sizes the panel and creates the list and the renderer.
 * addParagraph appends items, registers the panel as each item's listener, passes drawable items
 * to the renderer and recomputes firstPosition. layoutParagraph records contentBottom and
 * remainingSpace, which the hit-test methods later read to map a vertical coordinate to a
 * paragraph and line. The draw methods do nothing while frozen and re-register listeners before
 * delegating to the renderer. reset empties the list and the renderer but keeps both objects,
 * while release discards them.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.tormelin.BookmarkUtils;
import com.tormelin.bookread.text.readfile.BaseReadItem;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.bookread.text.readfile.PageDrawable;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.bookread.text.readfile.ReadPageItem;
import com.tormelin.bookread.text.readfile.RubyTextLine;
import com.tormelin.bookread.text.readfile.TextLayoutPage;
import com.tormelin.bookread.text.readfile.TouchHandler;
import com.tormelin.bookread.text.readfile.ViewPage;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.CurlUtil;
import com.tormelin.common.data.Resettable;
import com.tormelin.favorite.model.ChapterRange;
import com.tormelin.setting.ReadSettings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Every paragraph it holds gets this panel as its listener, so the paragraphs' callbacks arrive at
 * onRedraw, onRecycle and requestLayout below.
 */
public class TextPanel2 implements PageLoadingView, Resettable {

    public static final float DEFAULT_RATIO = 0.1f;

    /**
     * Static, so it is shared by every panel. setup adds it to both width and height before
     * storing them, and getGlobalOffset exposes it.
     */
    private static int globalOffset = 0;

    public ViewGroup container;
    /**
     * Items in top-to-bottom order. release() sets this to null, so later calls either null-check
     * it or recreate it: getParagraphs, addParagraph, setup and findParaPosition do.
     */
    private LinkedList<ReadPage> paragraphs = new LinkedList<ReadPage>();
    public ChapterInfo pageData;
    /**
     * Only stored and returned here. Float.MIN_VALUE is the smallest positive float, so the
     * starting value is just above zero.
     */
    private float touchPosition = Float.MIN_VALUE;// 点击位置

    private int height = 0;
    private int width = 0;

    /**
     * Compared against vertical values, not widths. A layout result above it leaves contentBottom
     * unchanged, and hit-test y values above it are pulled back half a line.
     */
    private int maxWidth = 0;

    private float paddingTop = 0;

    /**
     * Bottom of the laid-out content. layoutParagraph sets it only when a result fits within
     * maxWidth; the hit tests treat any y below it as outside the content.
     */
    private float contentBottom = 0;

    private boolean paused;

    // 全局第一行的位置
    private long firstPosition = 0l;

    /**
     * While true, drawContent, drawOverlay and drawBitmapContent return at once. freeze() sets it
     * and resetLayouts() clears it.
     */
    boolean frozen = false;

    public static int getGlobalOffset() {
        return globalOffset;
    }

    /**
     * Space taken below paddingTop, minus one text size for text paragraphs, as computed by
     * layoutParagraph.
     */
    private float remainingSpace = 0;

    /**
     * True when the offset width exceeds the offset height in setup. Passed to paragraph layout,
     * measureRange and ReaderInfoPainter.
     */
    private boolean scrollDown = false;

    private boolean ready = false;

    public boolean dirty = false;

    /**
     * Starts true; reset() is the only method here that writes it, and it sets it to false.
     */
    public boolean valid = true;

    private PageChangeListener listener;

    private PageContent renderer;

    /**
     * Keeps -100 until drawOverlay stores its translateY.
     */
    private float scrollOffset = -100;

    /**
     * setup also creates the paragraph list and the renderer, so a new panel can accept paragraphs
     * at once.
     */
    public TextPanel2(int width, int height, int maxWidth) {
        setup(width, height, maxWidth);
    }

    /**
     * 清除渲染器内容
     */
    private void releaseRenderer() {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        PageContent r = renderer;
        if (null != r) {
            r.clear();
        }
    }

    /**
     * Runs before every draw so each item reports to this panel. Any exception stops the loop, so
     * items after that point stay unregistered until the next draw.
     */
    private void attachParagraphs() {
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return;
        }
        try {
            for (ReadPage item : list) {
                item.setListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空未回收位图的像素
     */
    public static void clearBitmap(Bitmap bitmap) {
        // Recycled bitmaps are skipped because eraseColor cannot be used on them. Colour 0 makes
        // every pixel transparent black.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.eraseColor(0);
        }
    }

    /**
     * The index is clamped into the list, so 7 with three items uses item 2. When the item reports
     * hasContent() the given y comes back truncated to whole pixels; otherwise the item measures
     * the range itself, using the panel width and scrollDown.
     */
    public float getRowOffset(int index, int position, float y, int lineHeight) {
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return 0;
        }
        if (index < 0) {
            index = 0;
        }

        if (index >= list.size()) {
            index = this.paragraphs.size() - 1;
        }
        ReadPage item = this.paragraphs.get(index);
        if (item.hasContent()) {
            return (int) y;
        }

        return item.measureRange(width, position, y, lineHeight, scrollDown);
    }

    /**
     * Uses the same clamping and hasContent short-cut as getRowOffset, then asks the item for the
     * line offset at the given character offset.
     */
    public float getParaOffset(int index, int offset, float thumbBarYPos) {
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return 0;
        }
        if (index < 0) {
            index = 0;
        }
        if (index >= list.size()) {
            index = this.paragraphs.size() - 1;
        }
        ReadPage item = this.paragraphs.get(index);
        if (item.hasContent()) {
            return (int) thumbBarYPos;
        }

        return item.getLineOffsetAt(offset, thumbBarYPos);
    }

    /**
     * 当前页内容
     */
    public LinkedList<ReadPage> getParagraphs() {
        // Recreates the list if release() set it to null, so callers never get null.
        if (null == paragraphs)
            paragraphs = new LinkedList<ReadPage>();
        return paragraphs;
    }

    /**
     * 最后位置
     */
    public long getLastPosition() {
        // Returns -1 for an empty list. A first visible line of -1 on the last item falls back to
        // that item's chapter offset.
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null || list.isEmpty() || list.getLast() == null)
            return -1l;

        ReadPage item = this.paragraphs.getLast();
        int lineIndex = item.getFirstVisibleLine();

        if (lineIndex == -1) {
            // no position specified
            return item.getChapterOffset();
        }

        return item.getLineOffset(lineIndex);

    }

    /**
     * 内容底部位置
     */
    public float getContentBottom() {
        return contentBottom;
    }

    /**
     * 截取当前页开始一段字符
     */
    public String getSubText(int index, int position) {
        // A max of -1 means no length limit.
        return this.getSubTextRange(index, position, -1);
    }

    /**
     * 截取当前页开始一段有效字符
     */
    public String getSubTextRange(int index, int position, int max) {
        // The index is clamped as in getRowOffset. An item with hasContent() yields "", and a null
        // list yields null.
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return null;
        }
        if (index < 0) {
            index = 0;
        }

        if (index >= list.size()) {
            index = this.paragraphs.size() - 1;
        }
        ReadPage item = this.paragraphs.get(index);
        if (item.hasContent()) {
            return "";
        }

        // A negative position becomes the buffer length capped at 10. A 25-character buffer starts
        // at 10; a 4-character buffer starts at 4 and gives "".
        if (position < 0) {
            position = item.getBuffer().length();
            if (position > 10)
                position = 10;
            Logger.debug("index == -1");
        }

        String text = item.getBuffer().substring(position);

        // Truncation to max happens before carriage returns are replaced. With max 5, "ab\rcdef"
        // gives "ab cd".
        if (max == -1 || text.length() <= max) {
            return text.replace('\r', ' ');
        }

        return text.substring(0, max).replace('\r', ' ');
    }

    /**
     * 内容实际展示高度
     */
    public int getVisibleHeight() {
        // For page-turn style 1, the curl insets are taken off. A height of 1920 with a top inset
        // of 60 and a bottom inset of 40 gives 1820.
        if (ReadSettings.getInstance().getPageTurnStyle() == 1) {
            Rect rect = CurlUtil.getContentInsets();
            return height - rect.top - rect.bottom;
        }
        return height;
    }

    /**
     * Returns -1 for an item with hasContent(); otherwise the item finds the line at y.
     */
    public int getLineIndex(int index, int position, float y) {
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return 0;
        }
        if (index < 0) {
            index = 0;
        }
        if (index >= list.size()) {
            index = this.paragraphs.size() - 1;
        }
        ReadPage item = this.paragraphs.get(index);
        if (item.hasContent()) {
            return -1;
        }

        return item.findLineAt(position, y);
    }

    public float getTouchPosition() {
        return touchPosition;
    }

    /**
     * The index is not clamped. An out-of-range index is caught and logged and gives null, while a
     * null list gives "".
     */
    public String getParagraphText(int index, float x, float y) {
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return "";
        }
        try {
            ReadPage item = this.paragraphs.get(index);
            return item.getTextAt(x, y);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Starting at paddingTop, adds the height plus paragraphSpace of each non-zero-height item
     * until one's bottom, spacing included, reaches y. If none does, current ends past every item
     * and paragraph is the last one.
     */
    public float findLineOffset(float y, float paragraphSpace, float lineSpace, float fontSpaceRatio) {
        if (y > contentBottom - paddingTop) {
            return 0;
        }

        float current = getPaddingTop();
        ReadPage paragraph = null;
        for (int i = 0; i < this.paragraphs.size(); i++) {
            if (this.paragraphs.get(i).getContentHeight() != 0) {
                paragraph = this.paragraphs.get(i);
                if (paragraph.getContentHeight() + current + paragraphSpace >= y) {
                    break;
                } else if (this.paragraphs.get(i).getContentHeight() != 0) {
                    current += this.paragraphs.get(i).getContentHeight() + paragraphSpace;
                }
            }
        }
        if (paragraph == null)
            return 0;

        float over = y - current;
        // Lines are counted down from the paragraph top. With lineSpace 40 and fontSpaceRatio 32,
        // an over of 130 stays at index 3 (the remainder 10 is within 24), while 150 rounds up to
        // 4 (the remainder 30 exceeds 24).
        int index = (int) (over / lineSpace); // 第index个文字

        if (over % lineSpace > fontSpaceRatio * 3.0f / 4.0f)
            index++;

        // Capped at the paragraph's last line index, lastVisibleLine - 1.
        if (index > paragraph.getLastVisibleLine() - 1)
            index = paragraph.getLastVisibleLine() - 1;

        // For index 0 or below, a BaseReadItem gives its bottom edge and any other item gives its
        // top.
        if (index < 1) {
            float c = 0;
            if (paragraph instanceof BaseReadItem) {
                c = paragraph.getContentHeight();
            }
            return current + c;
        }
        return current + lineSpace * index;
    }

    /**
     * Starts below the padding and the chapter-name strip. It finds the item whose end offset
     * equals currentCharOffset and moves down one lineSpace per line past its lineCountOnPage:
     * with a count of 2, a charOffset of 5 and a lineSpace of 40, it adds 120. Returns 0 when no
     * item matches.
     */
    public float getPositionY(long currentCharOffset, int charOffset, float paragraphSpace, float lineSpace) {
        float topInPage = paddingTop + ReaderInfoPainter.getInstance().getChapterNameHeight();

        for (int i = 0; i < this.paragraphs.size(); i++) {
            if (this.paragraphs.get(i).getEndOffset() == currentCharOffset) {
                topInPage += (charOffset - this.paragraphs.get(i).getLineCountOnPage()) * (lineSpace);
                return topInPage;
            }

            if (this.paragraphs.get(i).getContentHeight() != 0)
                topInPage += this.paragraphs.get(i).getContentHeight() + paragraphSpace;
        }

        Logger.debug("no find");

        return 0;
    }

    /**
     * Unlike the other lookups, an index past the end gives -1 instead of being clamped.
     */
    public long getCharOffset(int index, int line, boolean end) {
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return -1l;
        }
        if (index < 0) {
            index = 0;
        }
        if (index >= list.size()) {
            return -1l;
        }
        ReadPage item = this.paragraphs.get(index);
        if (item.hasContent()) {
            return -1l;
        }

        return item.getOffsetAt(line, end);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public PageChangeListener getListener() {
        return listener;
    }

    public long getFirstPosition() {
        return firstPosition;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getScrollOffset() {
        return scrollOffset;
    }

    /**
     * A selection counts as present when the renderer returns non-null text for -1.
     */
    public boolean hasSelection() {
        return this.renderer != null && this.renderer.getText(-1) != null;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onRedraw(boolean whole) {
        PageContent r = this.renderer;
        if (r != null) {
            r.redrawPage(whole);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * View removal runs only on the main thread. The renderer's content is cleared by reset()
     * before its pending draw work is cancelled.
     */
    @Override
    public void onRecycle() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            detachFromContainer();
        }
        reset();
        if (null != renderer)
            renderer.cancelDraw();//取消渲染，取消handler相关event
    }

    /**
     * Null pages are ignored and the list is recreated after release().
     */
    public void addParagraph(ReadPage page) {
        if (page == null)
            return;

        if (paragraphs == null)
            paragraphs = new LinkedList<ReadPage>();

        // 跳过首个可见行为0的BaseReadItem
        if ((page instanceof BaseReadItem) && page.getFirstVisibleLine() == 0)
            return;

        // The listener is set only after the skip check, so skipped items never report to this
        // panel.
        paragraphs.add(page);

        page.setListener(this);

        // Only PageDrawable items go to the renderer; the other items are kept only in the list.
        if (page instanceof PageDrawable) {
            PageDrawable texture = (PageDrawable) page;
            if (null != this.renderer)
                this.renderer.addItem(texture);
        }

        // Recomputed from the first item after every add.
        updateFirstPosition();
    }

    public boolean isRendering() {
        PageContent r = this.renderer;
        return r != null ? r.isReady() : false;
    }

    /**
     * 将内容View绑定到容器上
     */
    @MainThread
    public void attachToContainer() {
        // Needs both the list and the container; if either is missing, nothing is attached. Null
        // items are skipped.
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return;
        }
        ViewGroup parent = this.container;
        if (null == parent) {
            return;
        }
        for (ReadPage item : list) {
            if (null == item)
                continue;

            item.attachView(parent);
        }
    }

    /**
     * Only BaseReadItem items are tested, always at x = 0, so only the vertical position matters.
     */
    public boolean hasPictureAt(float y) {
        for (ReadPage item : this.paragraphs) {
            if (item instanceof BaseReadItem) {
                boolean find = ((BaseReadItem) item).isHitAt(0, y);
                if (find) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calls release() on every item while keeping them in the list.
     */
    public void refreshParagraphs() {
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return;
        }
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            ReadPage item = this.paragraphs.get(i);
            item.release();
        }
    }

    /**
     * 是否为指定范围内尾端
     */
    public boolean isTailAt(float y, float paragraphSpace, float lineSpace) {
        // A y above maxWidth becomes half a line above it: maxWidth 1800 with lineSpace 40 gives
        // 1780.
        if (y > maxWidth)
            y = maxWidth - lineSpace / 2f;

        if (y > contentBottom - paddingTop) {
            return false;
        }

        float current = getPaddingTop();
        ReadPage paragraph = null;

        // Same walk as findLineOffset, except that the stop test is strict, so a y exactly on an
        // item's lower edge moves on to the next item.
        for (int i = 0; i < this.paragraphs.size(); i++) {
            if (this.paragraphs.get(i).getContentHeight() != 0) {
                paragraph = this.paragraphs.get(i);
                if (paragraph.getContentHeight() + current + paragraphSpace > y)
                    break;
                else if (this.paragraphs.get(i).getContentHeight() != 0) {
                    current += this.paragraphs.get(i).getContentHeight()
                            + paragraphSpace;
                }
            }

        }

        if (paragraph == null)
            return false;

        // Only a paragraph with no first visible line (-1) can be a tail.
        if (paragraph.getFirstVisibleLine() != -1)
            return false;

        // True when y lies below the paragraph bottom minus paragraphSpace: with current 100,
        // height 200 and spacing 20, any y above 280 counts.
        return y - current + paragraphSpace > paragraph.getContentHeight();
    }

    /**
     * 重置，清除paragraphs内容，清除渲染器
     */
    public void reset() {
        // Keeps the list and the renderer objects for reuse, unlike release(). valid becomes false
        // and firstPosition returns to 0.
        clearRenderer();
        LinkedList<ReadPage> list = this.paragraphs;
        if (list != null) {
            list.clear();
        }
        if (null != renderer)
            renderer.clear();
        paddingTop = 0;
        dirty = false;
        valid = false;
        pageData = null;
        this.firstPosition = 0l;
    }

    public void freeze() {
        frozen = true;
    }

    /**
     * Lets the page draw again after freeze().
     */
    public void resetLayouts() {
        frozen = false;
    }

    /**
     * The first TouchHandler that accepts the event stops the loop, so later items never see it.
     */
    public boolean handleTouch(float x, float y, int action) {
        for (ReadPage item : this.paragraphs) {
            if (item instanceof TouchHandler && ((TouchHandler) item).onTouch(x, y, action)) {
                return true;
            }
        }
        return false;
    }

    public void release() {

        // After this the list and the renderer are null. getRenderer() or setup() creates a new
        // renderer, and getParagraphs() or addParagraph() creates a new list.
        releaseRenderer();
        LinkedList<ReadPage> list = this.paragraphs;
        if (list != null) {
            list.clear();
            this.paragraphs = null;
        }

        if (null != renderer) {
            renderer.destroy();
            renderer = null;
        }

        ready = false;

        paddingTop = 0;
    }

    /**
     * A non-static inner class. The zero defaults are what the hit-test methods return when
     * nothing matches.
     */
    public class PositionInfo {
        public int index = 0;
        public int charOffset = 0;
        public float lineOffset = 0.0f;
    }


    public final float getRemainingSpace() {
        return remainingSpace;
    }

    /**
     * Creates and resets a renderer on demand, for example after release().
     */
    public PageContent getRenderer() {
        if (null == renderer) {
            renderer = new PageContent(this);
            renderer.reset();
        }
        return renderer;
    }

    public Bitmap getSnapshot() {
        return null;
    }

    public void setPaused(boolean PAUSED) {
        this.paused = PAUSED;
    }

    /**
     * Runs the full layout without drawing, so contentBottom and remainingSpace are still updated.
     */
    public float measureParagraph(ReadPage paragraph, float y, Paint paint) {
        return layoutParagraph(paragraph, y, paint, false);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The item lays itself out from y and returns its new bottom. A custom-layout item then moves
     * up by the configured offset. Any other item gets bottom spacing when it has no first visible
     * line or its first visible line is its last line.
     */
    public float layoutParagraph(ReadPage paragraph, float y, Paint paint, boolean draw) {
        float ret = paragraph.layoutWrappedLine(this, paint, y, draw, maxWidth, scrollDown);

        if (paragraph.isCustomLayout()) {
            ret -= ReadSettings.getInstance().getCustomLayoutOffset();
        } else if (paragraph.getFirstVisibleLine() == -1 || paragraph.getFirstVisibleLine() == paragraph.getLastVisibleLine() - 1)
            ret += ReadSettings.getInstance().getParagraphBottomSpace();

        // 实际顶边距(文字开始点)的大小等于textsize
        if ((ret > maxWidth) && (paragraph.isLoaded() || paragraph instanceof BaseReadItem)) {
            remainingSpace = contentBottom - paddingTop - (!(paragraph instanceof BaseReadItem) ? paint.getTextSize() : 0);
        } else {
            contentBottom = ret;
            remainingSpace = ret - paddingTop - (!(paragraph instanceof BaseReadItem) ? paint.getTextSize() : 0);
        }

        return ret;
    }

    /**
     * 更新title
     */
    public void updateText(String string) {
        // Sets the same title on every item.
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return;
        }
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            ReadPage item = this.paragraphs.get(i);
            item.setTitle(string);
        }
    }

    public void clearRenderer() {
        if (renderer != null) {
            renderer.clear();
        }
    }

    public void setTouchPosition(float touchPosition) {
        this.touchPosition = touchPosition;
    }

    /**
     * Does nothing when no renderer exists, for example after release().
     */
    public void setRendererEnabled(boolean enabled) {
        if (renderer != null)
            renderer.setReady(enabled);
    }

    /**
     * 根据显示行数获取段落index
     */
    public int findParagraphIndex(int rows) {
        // Subtracts each item's shown line count (lastVisibleLine - lineCountOnPage) and returns
        // the index where rows reaches zero or below. Counts of 3, 4 and 5 with rows 6 give 1. If
        // rows never gets there, the list size is returned, and an empty list gives 0.
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return 0;
        }

        int i = 0;
        for (; i < this.paragraphs.size(); i++) {
            ReadPage paragraph = this.paragraphs.get(i);

            // isSpecial is false for every item, so only the last branch changes rows.
            if (i > 0 && isSpecial(paragraph) && isSpecial(this.paragraphs.get(i - 1))) {
            } else if (isSpecial(paragraph)) {
                rows--;
            } else {
                rows -= (paragraph.getLastVisibleLine() - paragraph.getLineCountOnPage());
            }

            if (rows <= 0)
                return i;

        }

        return i;
    }

    /**
     * Returns false for every paragraph.
     */
    public static boolean isSpecial(ReadPage paragraph) {
        return false;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * An index past the end uses the last item's chapter offset.
     */
    public long getParagraphPosition(int paragraphIndex) {
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return 0l;
        }

        if (paragraphIndex >= list.size()) {
            return this.paragraphs.getLast().getChapterOffset();
        }

        return this.paragraphs.get(paragraphIndex).getChapterOffset();
    }

    public void setListener(PageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false for any y.
     */
    public boolean isOutOfRange(float y) {
        return false;
    }

    /**
     * The lineSpace argument is passed as findPosition's fontSize. Any Throwable leaves the result
     * at zero.
     */
    public PositionInfo hitTest(float y, float paragraphSpace,
                                float lineSpace) {
        PositionInfo info = new PositionInfo();
        try {
            findPosition(y, paragraphSpace, lineSpace, info);
        } catch (Throwable e) {
            Logger.debug(e);
            info.charOffset = 0;
            info.lineOffset = 0;
            info.index = 0;
        }
        return info;
    }

    public void setFirstPosition(long firstPosition) {
        this.firstPosition = firstPosition;
    }

    /**
     * @param paragraphSpace 段落间距
     */
    public void findPosition(float y, float paragraphSpace, float fontSize, PositionInfo info) {

        // Only non-zero-height TextLayoutPage items that are not RubyTextLine are considered. It
        // picks the first whose baseline plus height reaches y, or else the last one considered;
        // with none, the result is zero.
        if (y > maxWidth)
            y = maxWidth - fontSize / 2f;

        ReadPage paragraph = null;
        ReadPage lastParagraph = null;

        for (int i = 0; i < paragraphs.size(); i++) {
            ReadPage item = paragraphs.get(i);
            if (item.getContentHeight() == 0
                    || (item instanceof RubyTextLine)
                    || !(item instanceof TextLayoutPage))
                continue;

            TextLayoutPage textPage = (TextLayoutPage) item;

            if (y <= textPage.getBaseline() + textPage.getContentHeight()) {
                paragraph = textPage;
                break;
            }

            lastParagraph = textPage;
        }

        if (paragraph != null)
            lastParagraph = paragraph;

        if (lastParagraph == null) {
            info.charOffset = 0;
            info.lineOffset = 0;
            info.index = 0;
            return;
        }

        float baseline = ((TextLayoutPage) lastParagraph).getBaseline();
        float over = y - baseline;
        if (over < 0)
            over = 0;
        // Line count from the baseline, with y above the baseline counted as 0. With baseline 300,
        // y 390, fontSize 40 and lineCountOnPage 2, it gives 2 + 2 = 4 and a lineOffset of 300 + 2
        // * 40 = 380.
        int line = (int) (over / fontSize);

        line += lastParagraph.getLineCountOnPage();

        int firstVisibleLine = lastParagraph.getFirstVisibleLine();

        // With no first visible line, the cap is the last line index; otherwise it is the first
        // visible line.
        if (firstVisibleLine == -1)
            line = Math.min(line, lastParagraph.getLastVisibleLine() - 1);
        else
            line = Math.min(line, firstVisibleLine);

        float lineOffset = baseline + (line - lastParagraph.getLineCountOnPage()) * fontSize;

        // charOffset here holds a line number, not a character offset.
        info.charOffset = line;
        info.lineOffset = lineOffset;
        info.index = paragraphs.indexOf(lastParagraph);
    }

    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }

    public PositionInfo findParaPosition(float y, float paragraphSpace, float fontSize) {
        PositionInfo info = new PositionInfo();

        // y is clamped as in isTailAt. A y outside paddingTop..contentBottom returns an all-zero
        // result.
        if (y > maxWidth)
            y = maxWidth - fontSize / 2f;

        if (y > contentBottom)
            return info;

        if (y < paddingTop)
            return info;

        int index = 0;
        int charOffset = 0;

        // Counting starts below the chapter-name strip, as in getPositionY.
        float topInPage = getPaddingTop() + ReaderInfoPainter.getInstance().getChapterNameHeight();

        ReadPage item = null;

        if (paragraphs == null)
            paragraphs = new LinkedList<ReadPage>();

        int i = 0;

        // Stops at the first item that extends past y (with 0.001 of tolerance) or whose bottom
        // comes within one fontSize of contentBottom.
        for (; i < paragraphs.size(); i++) {
            if (paragraphs.get(i).getContentHeight() != 0) {
                item = paragraphs.get(i);
                //移动过头
                if (item.getContentHeight() + topInPage + paragraphSpace > 0.001f + y) {
                    break;
                }
                //移动到了普通文本最后一行,不能再移动了
                else if (item.getContentHeight() + topInPage + paragraphSpace > contentBottom - fontSize) {
                    break;
                }

                if (paragraphs.get(i).getContentHeight() != 0)
                    topInPage += paragraphs.get(i).getContentHeight() + paragraphSpace;
            }
        }

        if (item == null)
            return info;

        // When the loop finishes without stopping, i equals the size, so it is pulled back to the
        // last index.
        if (i == paragraphs.size()) {
            i--;
            Logger.error(
                    "findParaInfo out of range ...........................................");
        }
        index = i;

        int line = 0;
        float over = y - topInPage;

        // A y beyond the item's full line count maps to the last shown line, relative to
        // lineCountOnPage.
        if (over >= item.getLastVisibleLine() * fontSize) {
            line = item.getLastVisibleLine() - item.getLineCountOnPage() - 1;
        } else {
            line = (int) (over / fontSize);

            // Corrects float error just under a line boundary: with fontSize 40, an over of
            // 119.995 floors to 2, and its remainder of 39.995 lies within 0.01 of 40, so the line
            // becomes 3.
            if (Math.abs((over % fontSize) - fontSize) < 0.01)
                line++;
        }

        // 超过contentheight，准确的恰好达到时，就不移动
        if ((line + 1) * fontSize > item.getContentHeight() + 0.1f)
            line--;

        // The line is capped at lastVisibleLine - 1, and a negative character result is raised to
        // 0.
        charOffset = item.getCharForLine(line >= item.getLastVisibleLine() ? item.getLastVisibleLine() - 1 : line);
        if (charOffset < 0)
            charOffset = 0;

        info.charOffset = charOffset;
        // An item with hasContent() reports its full height; any other item reports the start of
        // the chosen line.
        info.lineOffset = topInPage + (item.hasContent() ? item.getContentHeight() : (line) * fontSize);
        info.index = index;
        return info;
    }

    /**
     * 根据首段落更新第一行的位置
     */
    public void updateFirstPosition() {
        // Uses the first item's line offset at lineCountOnPage when that count is positive, and
        // otherwise its end offset; an empty list gives 0.
        LinkedList<ReadPage> list = this.paragraphs;
        ReadPage first = (list == null || list.size() == 0) ? null
                : this.paragraphs.getFirst();
        long offset = 0l;
        if (first != null) {
            int count = first.getLineCountOnPage();
            offset = count > 0 ? first.getLineOffset(count) : first.getEndOffset();
        }
        this.firstPosition = offset;
    }

    /**
     * 获取段落偏移值
     */
    public int findParaLineHead(int lineOffset) {
        // Subtracts each item's shown line count until the remainder reaches zero or below. For
        // counts 3 and 4 with lineOffset 5, the remainder goes to 2 and then -2, so the second
        // item is used, counting two lines back from its last line.
        LinkedList<ReadPage> list = this.paragraphs;
        int lineInHead = 0;
        if (list == null) {
            return 0;
        }

        ReadPage head = null;
        int remaining = lineOffset;
        int index = 0;
        while (true) {
            if (this.paragraphs.size() == 0) {
                return 0;
            }
            // Past the end, it stays on the last item and subtracts its count again each pass. It
            // stops with lineInHead 0 if that item adds no lines.
            if (index >= this.paragraphs.size()) {
                index = this.paragraphs.size() - 1;
                if (null != head && (this.paragraphs.get(index).getLastVisibleLine() - head.getLineCountOnPage()) == 0) {
                    Logger.debug("findParaLineHead error line: " + lineOffset);
                    break;
                }
            }

            head = this.paragraphs.get(index);
            remaining -= head.getLastVisibleLine() - head.getLineCountOnPage();
            if (remaining <= 0) {
                lineInHead = remaining;
                break;
            }
            index++;
        }
        return head.getLineLength(lineInHead + head.getLastVisibleLine() - 1);
    }

    public void updateHighlights() {
        // Selections are cleared first, so a call that finds no favorites or no rectangles leaves
        // no highlights.
        PageContent renderer = getRenderer();
        ArrayList<PageContent.HighlightRect> list = null;
        renderer.setSelections(null);
        if (renderer == null) {
            return;
        }

        ChapterInfo data = getPageData();
        List<ChapterRange> favorites = (data == null ? null : data.favorites);
        if (favorites == null) {
            return;
        }

        for (ChapterRange range : favorites) {
            for (ReadPage para : paragraphs) {
                if (!(para instanceof TextLayoutPage)) {
                    continue;
                }

                TextLayoutPage page = (TextLayoutPage) para;
                List<Rect> rects = page.getMarkRects(this, range);

                if (rects == null || rects.size() <= 0) {
                    continue;
                }
                // Masking leaves only the RGB bits, and subtracting 0x6a000000 wraps the top byte
                // to 0x96. The colour keeps its RGB with an alpha of 150 out of 255. The range
                // level indexes the colour table.
                int color = (BookmarkUtils.getHighlightColors()[range.getLevel()] & 0x00ffffff) - 0x6a000000;//修改颜色透明度
                for (Rect rect : rects) {
                    PageContent.HighlightRect area = new PageContent.HighlightRect(new RectF(rect),
                            color);
                    if (list == null) {
                        list = new ArrayList<PageContent.HighlightRect>();
                    }
                    list.add(area);
                }
            }
        }
        renderer.setSelections(list);
    }

    /**
     * 获取对应 index 的 readpage 的 EndOffset
     */
    public long getPositionOf(int paragraphIndex) {
        // An index past the end uses the last item's end offset.
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return 0l;
        }

        if (paragraphIndex >= list.size()) {
            return this.paragraphs.getLast().getEndOffset();
        }
        return this.paragraphs.get(paragraphIndex).getEndOffset();
    }

    /**
     * Asks the renderer to redraw, then recycles every item.
     */
    public void invalidateContent() {
        PageContent r = this.renderer;
        if (r != null) {
            r.redraw();
        }
        LinkedList<ReadPage> list = this.paragraphs;
        if (list != null) {
            for (ReadPage item : list) {
                item.recycle();
            }
        }
    }

    public void refreshViews() {
        LinkedList<ReadPage> list = this.paragraphs;
        if (list == null) {
            return;
        }
        for (ReadPage item : list) {
            // Only ViewPage items whose view is a ReadPageItem are refreshed.
            if (item instanceof ViewPage) {
                View view = ((ViewPage) item).getView();
                if (view instanceof ReadPageItem) {
                    ((ReadPageItem) view).refresh();
                }
            }
        }
    }

    public ChapterInfo getPageData() {
        return pageData;
    }

    /**
     * 初始化
     */
    public void setup(int width, int height, int maxWidth) {

        // Creates a list or renderer only when one is missing, so repeated calls keep their
        // contents. maxWidth does not get globalOffset.
        if (paragraphs == null)
            paragraphs = new LinkedList<ReadPage>();

        if (renderer == null) {
            renderer = new PageContent(this);
            renderer.reset();
        }

        paddingTop = 0;
        width += globalOffset;
        height += globalOffset;
        // This compares the new size passed in, so it follows the current orientation, including
        // on the first call from the constructor.
        scrollDown = width > height;
        this.maxWidth = maxWidth;
        this.height = height;
        this.width = width;

        ReaderInfoPainter.getInstance().setTextSet(scrollDown);
    }

    public void detachFromContainer() {
        // The listener is cleared before the views are removed.
        setListener(null);

        if (null != container) {
            ViewGroup parent = (ViewGroup) container.getParent();
            if (null != parent) {
                parent.removeView(container);
            }
        }

        LinkedList<ReadPage> list = this.paragraphs;
        if (list != null) {
            for (ReadPage item : list) {
                if (null == item)
                    continue;

                item.recycle();
            }
        }

        // With container null, attachToContainer does nothing until a container is assigned again.
        container = null;
    }

    /**
     * Has no body; the paused flag is stored only through setPaused.
     */
    public void pauseRenderer(boolean paused) {
    }

    @Override
    public void requestLayout() {
    }

    /**
     * Takes an int, so fractional space cannot be set here.
     */
    public void setRemainingSpace(int remainingSpace) {
        this.remainingSpace = remainingSpace;
    }

    public void drawAll(Canvas canvas, Paint paint, ChapterRange target) {
        // Each item draws its extra content for the given range.
        for (ReadPage item : this.paragraphs) {
            item.drawExtra(this, canvas, paint, target);
        }
    }

    /**
     * 绘制内容
     */
    public final void drawContent(Canvas canvas, float left, float top, Paint paint) {
        // Listeners are re-registered before each draw, so items added or re-added since the last
        // draw report to this panel.
        if (frozen) {
            return;
        }
        attachParagraphs();
        PageContent r = renderer;

        if (r != null) {
            r.drawTranslatedXY(canvas, left, top, paint, paragraphs);
        }
    }

    /**
     * 设置最大高度
     */
    public void setHeight(int value) {
        // Unlike setup, this adds no globalOffset and does not recompute scrollDown.
        height = value;
    }

    /**
     * 绘制顶层
     */
    public final void drawOverlay(Canvas canvas, float translateY, Paint bgPaint) {
        // scrollOffset is recorded only when a renderer exists.
        if (frozen) {
            return;
        }
        attachParagraphs();
        PageContent r = renderer;
        if (null != r) {
            this.scrollOffset = translateY;
            r.drawTranslatedY(canvas, translateY, bgPaint);
        }
    }

    /**
     * 绘制位图
     */
    public final void drawBitmapContent(Bitmap bitmap, Canvas canvas, float left, float top, Paint paint) {
        // Same frozen and listener handling as drawContent, but the renderer draws a thumbnail
        // into the bitmap.
        if (frozen) {
            return;
        }
        attachParagraphs();
        PageContent r = renderer;

        if (r != null) {
            r.drawThumbnail(bitmap, canvas, left, top, paint, paragraphs);
        }
    }
}
