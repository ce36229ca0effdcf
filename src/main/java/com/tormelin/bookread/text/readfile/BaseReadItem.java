/*
 * Wraps one paragraph's text buffer as a page item and implements the page-drawing and touch
 * interfaces, mostly with fixed defaults that subclasses override. layoutLine calls
 * layoutWrappedLine, which gets the item's height from measureHeight and records in drawState
 * whether it fit (-1) or overflowed (0). getFirstVisibleLine and isHidden both read that state.
 * onTouch turns a DOWN that isTouchInside accepts into a press, and an UP still inside into
 * onLongPress, with onPressStart and onPressEnd around it. The copy constructor shares the same
 * buffer and chapter-data references rather than copying them.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.tormelin.AppConfig;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.changdulib.chapter.ChapterData;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.LanguageSwitch;
import com.tormelin.setting.ReadSettings;

public abstract class BaseReadItem extends ReadPage implements PageDrawable, TouchHandler {
    /**
     * Written by setBreakIndex and isLineEnd and returned by getLineCountOnPage; stays -1 until
     * one of those runs.
     */
    private int selectedIndex = -1;
    /**
     * After a layout, -1 means the item fit within the draw height and 0 means it overflowed;
     * setPageIndex can also store any value here.
     */
    private int drawState = -1;
    /**
     * Left out of Java serialization; true only from a DOWN inside the item until the next UP.
     */
    private transient boolean pressed = false;
    private int lineCount = 1;
    private long startOffset;
    private long endOffset;
    private ChapterData dataSource;
    protected StringBuffer buffer;

    /**
     * Copies every field except pressed, so a copy never starts in the pressed state.
     */
    public BaseReadItem(BaseReadItem page) {
        super(page);
        this.selectedIndex = page.selectedIndex;
        this.drawState = page.drawState;
        this.lineCount = page.lineCount;
        this.startOffset = page.startOffset;
        this.endOffset = page.endOffset;
        this.dataSource = page.dataSource;
        this.buffer = page.buffer;
    }

    public BaseReadItem(StringBuffer buffer) {
        this.buffer = buffer;
        // Language conversion runs once, when the item is built from raw text; the copy
        // constructor skips it.
        LanguageSwitch.convertLanguageBuffer(buffer);
    }

    @Override
    public int getLineIndexAt(int charOffset) {
        return 0;
    }

    @Override
    public int getLineStartOffset(int lineIndex) {
        return 0;
    }

    @Override
    public int getCharCount() {
        return 0;
    }

    @Override
    public int getPageLength() {
        return 0;
    }

    @Override
    public String getPageText() {
        return "";
    }

    /**
     * With this default no touch is ever inside, so onTouch never starts a press unless a subclass
     * overrides it.
     */
    protected boolean isTouchInside(float paraX, float paraY) {
        return false;
    }

    @Override
    public int findLineAt(int lineIndex, float yPos) {
        return lineIndex;
    }

    public boolean isHitAt(int yPos, float paraY) {
        return false;
    }

    @Override
    public float getLineY(int lineIndex) {
        return 0;
    }

    protected void onLongPress(int xPos, int yPos) {

    }

    @Override
    public int getVisibleLineCount() {
        return 0;
    }

    protected void onPressStart() {

    }

    protected void onPressEnd() {

    }

    @Override
    public int findLineForChar(int lineIndex) {
        return 0;
    }

    @Override
    public int getCharForLine(int lineIndex) {
        return 0;
    }

    @Override
    public String getTextAt(float xPos, float yPos) {
        return null;
    }

    @Override
    public void destroyCache() {

    }

    @Override
    public int getLineLength(int lineIndex) {
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public float getLineWidth(int lineIndex) {
        return 0;
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    protected boolean isSingleLineMode() {
        return false;
    }

    @Override
    protected boolean isReadingMode() {
        return false;
    }

    @Override
    public boolean isLineVisible(int lineIndex) {
        return false;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setDrawOffset(int offset) {

    }

    @Override
    public int indexOfText(int charOffset, String keyword) {
        return 0;
    }

    @Override
    public float measureRange(int start, int end, float y, int height, boolean draw) {
        return 0;
    }

    @Override
    public float getLineOffsetAt(int lineIndex, float yPos) {
        return 0;
    }

    @Override
    public float getLineHeight(int lineIndex) {
        // Returns -1 rather than 0, so callers can tell "no line height" apart from a zero-height
        // line.
        return -1;
    }

    @Override
    public String getLineText(int lineIndex) {
        return "";
    }

    @Override
    public void setPageIndex(int index) {
        // Writes drawState directly, which changes what getFirstVisibleLine and isHidden report
        // until the next layout.
        this.drawState = index;
    }

    @Override
    public void setEndOfChapter(boolean end) {

    }

    @Override
    public long getChapterOffset() {
        // Returns the value last passed to setChapterLength.
        return endOffset;
    }

    @Override
    public void setChapterData(ChapterData dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int getLineCountOnPage() {
        return selectedIndex;
    }

    @Override
    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    @Override
    public float layoutLine(TextPanel2 textPanel, Paint paint, float lineY, 
                            int drawHeight, boolean handleComments) {
        float endY = layoutWrappedLine(textPanel, paint, lineY, false, drawHeight, handleComments);
        // Paragraph spacing is added only when layout left drawState at -1 (the item fit); an
        // overflowing item returns its raw end Y.
        if (getFirstVisibleLine() == -1) {
            endY += ReadSettings.getInstance().getParagraphSpacing();
        }
        return endY;
    }

    @Override
    public float layoutWrappedLine(TextPanel2 textPanel, Paint paint, float lineY, 
                                   boolean script, int drawHeight, boolean handleComments) {
        if (AppConfig.debugLog) {
            Logger.d(" start yoffset:" + lineY + ",drawheight:" + drawHeight + "----------" + this);
        }
        // Example: lineY 100 and drawHeight 800; if this returns 760 the item fits and drawState
        // becomes -1, and if it returns 820 drawState becomes 0.
        float endY = measureHeight(0, lineY, drawHeight);
        if (endY <= drawHeight) {

            drawState = -1;
        } else {
            drawState = 0;
        }
        if (AppConfig.debugLog) {
            Logger.d(" end yoffset:" + endY + ",drawheight:" + drawHeight + "----------" + this);
        }

        return endY;
    }

    protected boolean isHidden() {
        return drawState == -1;
    }

    protected boolean isPressed() {
        return pressed;
    }

    @Override
    public int getFirstVisibleLine() {
        return drawState;
    }

    @Override
    public int getLastVisibleLine() {
        return lineCount;
    }

    @Override
    public long getOffsetAt(int lineIndex, boolean end) {
        // Delegates to the chapter data, so setChapterData (or a copied source) must come first or
        // this dereferences null.
        return dataSource.getOffset(lineIndex);
    }

    @Override
    public ChapterData getChapterData() {
        return dataSource;
    }

    @Override
    public boolean onTouch(float x, float y, int action) {
        // Computed for every action, so the UP check uses the release point, not the press point.
        final boolean touchInside = isTouchInside(x, y);
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = touchInside;
            if (touchInside) {
                onPressStart();
            }
        }

        // MOVE and CANCEL never change pressed; once a press began outside, every event up to the
        // next DOWN returns false.
        if (!pressed) {
            return false;
        }

        boolean result = false;
        // Example: DOWN inside sets pressed; UP inside calls onLongPress, then onPressEnd, and
        // returns true; UP outside skips onLongPress and returns false but still ends the press.
        if (action == MotionEvent.ACTION_UP) {
            result = true;
            if (touchInside && pressed) {
                this.onLongPress((int) x, (int) y);
            } else {
                result = false;
            }
            if (pressed) {
                pressed = false;
                onPressEnd();
            }
            pressed = false;
        }
        return result;
    }

    @Override
    public int[] getLineBounds(int lineIndex) {
        // Bounds are looked up in this item's own buffer with lineIndex as the position.
        return ReadPage.findSentenceBounds(lineIndex, buffer, false);
    }

    @Override
    public long getEndOffset() {
        // Returns startOffset, the same value getLineOffset gives for every line index.
        return startOffset;
    }

    @Override
    public long getLineOffset(int lineIndex) {
        return startOffset;
    }

    @Override
    public void setBreakIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void setChapterLength(long endOffset) {
        this.endOffset = endOffset;
    }

    @Override
    public boolean isLineEnd(int lineNumber) {
        // Also stores the line number as the break index, and always answers true.
        selectedIndex = lineNumber;
        return true;
    }

    @Override
    public StringBuffer getBuffer() {
        return buffer;
    }
}
