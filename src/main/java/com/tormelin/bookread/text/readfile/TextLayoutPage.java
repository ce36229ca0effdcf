/*
 * Lays out and draws one paragraph of chapter text. The constructor normalizes the buffer and has
 * the typesetter fill two arrays: charPositions, one position or marker value per character, and
 * lineStarts, the first character index of each row with -1 for unused slots. setDrawOffset or
 * isLineEnd picks the first row (lineIndex). drawText then walks characters from that row, sends
 * glyphs, underlines, highlights and images to the panel's PageContent, and stops at the page
 * bottom. It records the stop row in selectionStart (-1 when the paragraph finished), plus
 * baseline and lineWidth, which getMarkRects, getLineLength and the cursor calls read afterwards.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.bookread.text.textpanel.PageContent;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.changdulib.chapter.ChapterData;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.CurlUtil;
import com.tormelin.favorite.model.ChapterRange;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.LanguageSwitch;
import com.tormelin.setting.ReadSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TextLayoutPage extends ReadPage implements PageDrawable, TouchHandler {

    /**
     * Set in loadSettings when the settings have a highlight config; when true, drawText adds an
     * underline for each row it starts.
     */
    private boolean hasHighlight;
    /**
     * Paragraph characters after ideographic spaces become plain spaces and the record separator
     * is stripped; the copy constructor shares this buffer by reference.
     */
    private StringBuffer text = null;
    /**
     * Filled by the typesetter: a horizontal position per character, or a SKIP_MARK constant for
     * characters that are hidden or belong to an image name. Where a value is not greater than the
     * one before it, a new row starts.
     */
    private float[] charPositions;
    /**
     * Index into lineStarts of the first row this page draws.
     */
    private int lineIndex;

    /**
     * Row counter while drawText runs; afterwards -1 means the paragraph ended on this page, and
     * any other value is the last row drawn.
     */
    private int selectionStart = -1;

    /**
     * Chapter offset range of the paragraph; getChapterText and getMarkRects clip requests against
     * it.
     */
    private long startOffset;
    private long endOffset;

    /**
     * Vertical extent drawn (y minus baseline after drawText, or contentHeight from setSpacing);
     * read by getContentHeight and getBottomY.
     */
    private float lineWidth;
    private float viewWidth;

    public int lineSpacing;


    /**
     * Number of filled lineStarts slots, counted lazily by getLastVisibleLine; zero means not yet
     * counted.
     */
    private int lineCount;
    /**
     * Row limit from setSpacing or setBreakIndex; a positive value makes drawText stop once its
     * row counter reaches it.
     */
    private int wrapLines;

    /**
     * Set by setEndOfChapter and by indexOfText when an image marker pair is found; switches
     * getPageText, getLastVisibleLine, getLineOffset, hasContent and drawExtra.
     */
    private boolean specialPage;
    /**
     * -1 until indexOfText computes it; after that the cached value is returned.
     */
    private int pageCount = -1;
    /**
     * Cleared at the start of every drawText; addMark updates entries by id and getTextAt
     * hit-tests them.
     */
    private ArrayList<LayoutMetrics> marks;
    private ReadSettings settings;

    /**
     * Start indices of the matches recorded by setTitle; isHighlighted tests each against
     * markLength, and release clears all three fields.
     */
    private int[] markStarts;
    private int markCount;
    private int markLength;
    private ChapterData textData;

    private int[] lineStarts;

    /**
     * True when an image pushed drawing past the page bottom; isLoaded returns it.
     */
    private boolean overflowed;
    private boolean firstLineSpecial;
    private boolean lastLineSpecial;

    private String bookKey;
    private String chapterKey;
    private int touchTolerance;
    CommentCountMarker gestureHandler;


    /**
     * y minus the text size at the start of drawText; getMarkRects uses it as the top of the first
     * drawn row.
     */
    private float baseline;

    private TextLayoutPage() {
        gestureHandler = new CommentCountMarker();
    }

    private static boolean debugEnabled = false;

    /**
     * The lineStarts and charPositions arrays and the marks list are copied, so re-laying out the
     * copy leaves the source page untouched. The text buffer, chapter data and mark objects
     * themselves are shared. The gesture handler copies the source handler's state and is then
     * pointed at this page.
     */
    public TextLayoutPage(TextLayoutPage page) {
        super(page);
        gestureHandler = new CommentCountMarker();
        overflowed = false;
        text = page.text;

        lineStarts = new int[page.lineStarts.length];
        for (int i = 0; i < page.lineStarts.length; i++) {
            lineStarts[i] = page.lineStarts[i];
        }
        charPositions = new float[page.charPositions.length];
        for (int j = 0; j < charPositions.length; j++) {
            charPositions[j] = page.charPositions[j];
        }
        lineIndex = page.lineIndex;
        selectionStart = page.selectionStart;
        startOffset = page.startOffset;
        endOffset = page.endOffset;

        textData = page.textData;
        if (page.marks != null) {
            marks = new ArrayList<LayoutMetrics>();
            int size = page.marks.size();
            for (int i = 0; i < size; i++) {
                marks.add(page.marks.get(i));
            }
        } else
            marks = page.marks;
        settings = page.settings;
        bookKey = page.bookKey;
        chapterKey = page.chapterKey;
        specialPage = page.specialPage;

        lineCount = page.lineCount;
        lineWidth = page.lineWidth;
        viewWidth = page.viewWidth;
        pageCount = page.pageCount;
        firstLineSpecial = page.firstLineSpecial;
        lastLineSpecial = page.lastLineSpecial;
        touchTolerance = page.touchTolerance;
        baseline = page.baseline;
        if (gestureHandler != null) {
            gestureHandler.copyFrom(page.gestureHandler);
            gestureHandler.setItem(this);
        }
        // The fallback must come before loadSettings, which reads line spacing and highlight
        // config from settings.
        if (settings == null) {
            settings = ReadSettings.getInstance();
        }
        loadSettings();

    }

    @Override
    public void destroyCache() {
    }

    /**
     * Normalizes the text, estimates a lineStarts size, and asks the typesetter to fill lineStarts
     * and return charPositions for the wrap width. A null result is taken to mean lineStarts was
     * too small, so there is one retry with a doubled array.
     */
    public TextLayoutPage(StringBuffer buffer, AbstractTextTypesetter r,
                          ReadSettings settings, String bookKey, String chapterKey, int wrapChars) {
        gestureHandler = new CommentCountMarker();
        text = new StringBuffer(ReadPage
                .stripRecordSeparator(buffer.toString().replace('\u3000', ' ')));
        // Runs before measuring, so any change the language conversion makes to the buffer is what
        // the typesetter measures.
        onRecycle();
        lineStarts = allocateLineStarts(this.text.length(), false);
        charPositions = r.measureRun(text, lineStarts, wrapChars);
        viewWidth = r.getWidth();
        if (charPositions == null) {
            lineStarts = allocateLineStarts(this.text.length(), true);
            charPositions = r.measureRun(text, lineStarts, wrapChars);
        }
        // Starts at the first filled row; when the typesetter filled none, row 0 is used.
        lineIndex = 0;
        while (lineIndex < lineStarts.length && lineStarts[lineIndex] == -1) {
            lineIndex++;
        }
        if (lineIndex == lineStarts.length) {
            lineIndex = 0;
        }
        this.settings = settings;
        this.bookKey = bookKey;
        this.chapterKey = chapterKey;
        overflowed = false;
        gestureHandler.setItem(this);
        if (this.settings == null)
            this.settings = ReadSettings.getInstance();
        loadSettings();
    }

    /**
     * Spacing plus a third of (text size + 12); for example, size 30 and spacing 10 give 10 + 42/3
     * = 24.
     */
    private int getLineOffset() {
        int topPadding = ReadSettings.getInstance().getTextSize() + 12;
        return lineSpacing + topPadding / 3;
    }

    /**
     * Counts the characters from lineOffset to where drawing ended: the text end when the
     * paragraph finished, otherwise the start of the stop row. For example, length 120 with
     * selectionStart -1 and offset 50 gives 70. It returns 0 for an invalid lineIndex or an offset
     * before the first drawn row.
     */
    @Override
    public int getLineIndexAt(int lineOffset) {
        if (lineIndex < 0 || lineStarts == null || lineIndex >= lineStarts.length)
            return 0;
        if (lineIndex != 0 && lineOffset < lineStarts[lineIndex])
            return 0;

        int end = (selectionStart == -1 ? text.length() : lineStarts[selectionStart]);

        return end - lineOffset;
    }

    /**
     * Records the starts of up to 300 non-overlapping matches, resuming each search after the
     * previous match; for example, "ab" in "ababab" gives 0, 2, 4.
     */
    @Override
    public void setTitle(String title) {
        int offset = text.indexOf(title, 0);
        markLength = title.length();
        markStarts = new int[300];
        while (markCount < 300 && offset != -1) {
            markStarts[markCount] = offset;
            markCount++;
            offset = text.indexOf(title, offset + title.length());
        }
    }

    @Override
    public float getTopOffset() {
        return baseline;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.selectionStart = pageIndex;
    }

    @Override
    public long getChapterOffset() {
        return endOffset;
    }

    @Override
    public void setChapterData(ChapterData contents) {
        this.textData = contents;
    }

    /**
     * For the first filled row, skips leading characters that sit at the left margin while their
     * successor is also at it. It returns the first character more than a pixel past the margin,
     * or one at the margin whose successor is past it. A drop in position (row end) stops the scan
     * and falls back to the stored start. Other rows return the stored start, and unused rows
     * return 0.
     */
    @Override
    public int getLineStartOffset(int index) {
        if (lineStarts[index] == -1)
            return 0;
        if (index == getPageLength()) {
            int lineSart = lineStarts[index];
            while (lineSart < text.length() && lineSart < charPositions.length) {
                if (lineSart + 1 < charPositions.length && charPositions[lineSart] <= charPositions[lineSart + 1]) {
                    if (charPositions[lineSart] < ReadingPanelMargins.leftMargin + 0.0001
                            && lineSart + 1 < text.length() && charPositions[lineSart + 1] > ReadingPanelMargins.leftMargin + 1
                            || charPositions[lineSart] > ReadingPanelMargins.leftMargin + 1) {
                        return lineSart;
                    } else {
                        lineSart++;
                    }
                } else
                    break;
            }
        }
        return lineStarts[index];
    }

    @Override
    public int getLineCountOnPage() {
        return lineIndex;
    }

    @Override
    public void setStartOffset(long start) {
        this.startOffset = start;
    }

    /**
     * getFirstVisibleLine returns selectionStart, so paragraph spacing is added only when drawText
     * finished the whole paragraph.
     */
    @Override
    public float layoutLine(TextPanel2 panel, Paint paint, float y, int pageHeight, boolean isPaging) {
        float result = layoutWrappedLine(panel, paint, y, false, pageHeight, isPaging);
        if (getFirstVisibleLine() == -1) {
            result += ReadSettings.getInstance().getParagraphSpacing();
        }

        return result;
    }

    @Override
    public int getCharCount() {
        return getLineLength(lineIndex);
    }

    @Override
    public float layoutWrappedLine(TextPanel2 panel, Paint paint, float y,
                                   boolean justified, int pageHeight, boolean isPaging) {
        y = drawText(panel, paint, y, justified, pageHeight, isPaging);
        // When drawing stopped on a row other than the last, the handler's position is reset to
        // the origin.
        if (selectionStart != -1 && selectionStart != lineCount - 1) {
            setCursorPosition(0, 0);
        }
        return y;
    }

    /**
     * Index of the first filled row, or 0 when none is filled.
     */
    @Override
    public int getPageLength() {
        for (int i = 0; i < lineStarts.length; i++)
            if (lineStarts[i] != -1)
                return i;
        return 0;
    }

    @Override
    public void onRecycle() {
        LanguageSwitch.convertLanguageBuffer(text);
    }

    @Override
    public float getContentHeight() {
        return lineWidth;
    }

    /**
     * The id is stored and matched through the origin-x field; an existing mark with that id is
     * moved, otherwise one is appended. Nothing happens before drawText has created the list.
     */
    protected void addMark(int id, int x, int y) {
        if (marks != null) {
            int size = marks.size();
            for (int i = 0; i < size; i++) {
                if (marks.get(i).getOriginX() == id) {
                    marks.get(i).setOrigin(x, y);
                    return;
                }
            }
            LayoutMetrics mark = new LayoutMetrics();
            mark.setOriginX(id);
            mark.setOrigin(x, y);
            marks.add(mark);
        }
    }

    /**
     * For special pages, joins the directory resolved for this book and chapter with the text
     * between the first 0x1e and the first 0x17 character. Any exception from the lookup or the
     * substring leaves the empty string as the result.
     */
    @Override
    public String getPageText() {
        String cover = "";
        if (specialPage) {
            String pageInfo = text.toString();
            int start = 0;
            while (start < pageInfo.length() && pageInfo.charAt(start) != 0x1e) {
                start++;
            }
            int end = 0;
            while (end < pageInfo.length() && pageInfo.charAt(end) != 0x17) {
                end++;
            }
            String parentPath;
            try {
                parentPath = BitmapUtils.resolveDirectory(bookKey, chapterKey);
                cover = parentPath + "/" + pageInfo.substring(start + 1, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cover;
    }

    /**
     * Without the bigger flag, the passed length is replaced by an estimate from text length, text
     * size and margins. For example, 100 characters at size 20 with margins summing to 40 give
     * 100/5 + 100/4 + 2 = 47, capped at the text length. With the flag and an existing array, the
     * size doubles. The minimum is 1, every slot starts at -1, and the field is replaced as well
     * as returned.
     */
    protected int[] allocateLineStarts(int textLength, boolean bigger) {
        if (lineStarts != null && bigger)
            textLength = 2 * lineStarts.length;
        else {
            if (ReadSettings.getInstance().getTextSize() > 30) {
                textLength = 5 + text.length() / 3;
            } else
                textLength = text.length() / 5;
            if (80
                    - (ReadSettings.getInstance().getMarginLeft() + ReadSettings.getInstance().getMarginRight()) > 30) {
                textLength += text.length() / 4;
            }
            textLength += 2;
            if (textLength > text.length()) {
                textLength = text.length();
            }
        }
        if (textLength <= 0) {
            textLength = 1;
        }
        lineStarts = new int[textLength];
        for (int i = 0; i < lineStarts.length; i++) {
            lineStarts[i] = -1;
        }
        return lineStarts;
    }

    /**
     * Returns a character index, not a row. From the clamped start, it walks to the first
     * character whose cell contains y: position ≤ y < next position. It also stops at a row-start
     * character left of y, or at a row-ending character when y is past both. For example,
     * positions 10, 30, 50 with y = 35 from index 0 give 1. With no next character, the last
     * examined index is returned.
     */
    @Override
    public int findLineAt(int lineIndex, float y) {
        if (charPositions == null || charPositions.length == 0)
            return 0;
        int index = lineIndex;
        if (index >= charPositions.length) {
            index = charPositions.length - 1;
        }
        int i = index >= 0 ? index : 0;
        while (true) {
            if (i >= charPositions.length) {
                index = lineIndex;
                break;
            }
            if (i + 1 > charPositions.length - 1) {
                index = i;
                break;
            }
            if (i == 0 && charPositions[i] > ReadingPanelMargins.leftMargin && y <= charPositions[i]) {
                index = i;
                break;
            }
            if (charPositions[i] == ReadingPanelMargins.leftMargin && y <= charPositions[i]) {
                index = i;
                break;
            }
            if (charPositions[i] <= y &&
                    charPositions[i + 1] > y) {
                index = i;
                break;
            }
            if (charPositions[i] <= y &&
                    charPositions[i + 1] <= y && charPositions[i] >= charPositions[i + 1]) {
                index = i;
                break;

            }
            i++;

        }
        return index;
    }

    public float drawText(TextPanel2 panel, Paint paint, float y,
                          boolean justified, int pageHeight, boolean isPaging) {
        // displayText and positions are the panel's shared buffers for this chapter; each plain
        // character appends one glyph and an x,y pair, so posIndex starts after the existing
        // pairs.
        PageContent content = panel.getRenderer();
        StringBuffer displayText = content
                .getText(textData.index);
        float[] positions = content.getPositions(textData.index);
        int posIndex = displayText.length() * 2;
        if (charPositions == null || charPositions.length <= 0)
            return y;
        float textSize = paint.getTextSize();
        firstLineSpecial = false;
        lastLineSpecial = false;
        if (marks == null)
            marks = new ArrayList<LayoutMetrics>();
        else {
            marks.clear();
        }
        int globalOffset = TextPanel2.getGlobalOffset();
        // This local shadows the field; it is the panel width minus the global offset, and minus
        // the safe-area insets in layout mode 1, and it serves as the right end of underlines.
        int viewWidth = panel.getWidth() - globalOffset;
        if (settings.getLayoutMode() == 1 && settings.isSafeAreaEnabled()) {
            Rect safeRect = CurlUtil.getSafeRect();
            viewWidth -= (safeRect.left + safeRect.right);
        }
        baseline = y - textSize;

        if (lineIndex == -1)
            lineIndex = 0;
        // Counts rows from the first drawn row; the early return leaves the page undrawn when that
        // row was never filled.
        selectionStart = lineIndex;
        int i = lineStarts[selectionStart], firstLine = 1, rightHPadding = 0;
        if (i == -1)
            return y;
        int pageStart = i;
        while (i < text.length()) {
            int type = (int) charPositions[i];

            // Counts up to three following characters with exactly the same position value. Such a
            // run is drawn as one label holding the code point at i, and then skipped. For
            // example, positions 40, 40, 40 add one label and move i past all three.
            rightHPadding = 0;
            for (int nh = 1; nh < 4; nh++) {
                if (i + nh >= text.length() || charPositions[i + nh] != charPositions[i])
                    break;
                else
                    rightHPadding++;
            }
            if (rightHPadding > 0) {
                if (i != pageStart && charPositions[i] < charPositions[i - 1] + 0.001f && type != AbstractTextTypesetter.SKIP_MARK_1)
                    y += textSize + lineSpacing;
                StringBuilder drawBuilder = new StringBuilder(Character.toChars(text.codePointAt(i)).length);
                drawBuilder.append(Character.toChars(text.codePointAt(i)));
                content.addLabel(drawBuilder.toString(), charPositions[i],
                        y);
                i += rightHPadding;
            } else if (type != AbstractTextTypesetter.SKIP_MARK_4) {
                // Underlines the first drawn row and every later row start (position not above the
                // previous one) that still lies above the page height. On the next-to-last row,
                // the line ends at the last drawable character's position plus the text size,
                // capped at the right limit.
                if (charPositions[i] < AbstractTextTypesetter.SKIP_MARK_1
                        && (firstLine != 0 || charPositions[i] < charPositions[i - 1] + 0.001f)) {

                    float endY = firstLine != 0 ? y : y + textSize
                            + lineSpacing;
                    if (endY < pageHeight) {
                        int currentLine = findLineForChar(i);
                        if (hasHighlight) {
                            float lineEndY = viewWidth - ReadingPanelMargins.bottomMargin;
                            if (currentLine == getLastVisibleLine() - 1) {
                                int j = charPositions.length - 1;
                                while (j >= i && charPositions[j] > AbstractTextTypesetter.SKIP_MARK_1 - 0.1) {
                                    j--;
                                }
                                lineEndY = charPositions[j] + textSize;
                                if (lineEndY > viewWidth - ReadingPanelMargins.bottomMargin) {
                                    lineEndY = viewWidth - ReadingPanelMargins.bottomMargin;
                                }
                            }
                            content.addLine(charPositions[getLineStartOffset(currentLine)],
                                    AppUtils.dpToPxInt(3.0f) + endY,
                                    lineEndY, endY + AppUtils.dpToPxInt(3.0f));
                        }
                        firstLine = 0;
                    }
                }
                // Characters marked SKIP_MARK_1 are never drawn or counted.
                if (type != AbstractTextTypesetter.SKIP_MARK_1) {
                    char charDraw = text.charAt(i);
                    // Converts punctuation to half width when the row's first position, times 100
                    // through BigDecimal of its decimal string, truncates to an odd integer. For
                    // example, 12.35 gives 1235. Going through the string avoids float rounding
                    // such as 1234.9999.
                    if (selectionStart < lineStarts.length && selectionStart >= 0 && lineStarts[selectionStart] < charPositions.length && lineStarts[selectionStart] >= 0) {
                        float y2 = new BigDecimal(Float.toString(charPositions[lineStarts[selectionStart]])).multiply(new BigDecimal(100)).floatValue();
                        if (lineStarts[selectionStart] != -1 && (int) y2 % 2 == 1) {
                            charDraw = AbstractTextTypesetter.toHalfWidthPunctuation(charDraw);
                        }
                    }
                    int charIndex = i;
                    // An image is a SKIP_MARK_3 character, then name characters marked
                    // SKIP_MARK_2, then a closing SKIP_MARK_3; it is drawn only when the closing
                    // marker is present.
                    if (type == AbstractTextTypesetter.SKIP_MARK_3) {
                        // collect the image name that follows the image marker
                        StringBuilder string = new StringBuilder(text.length());
                        while (charIndex + 1 < charPositions.length
                                && charPositions[charIndex + 1] == AbstractTextTypesetter.SKIP_MARK_2) {
                            charIndex++;
                            string.append(text.charAt(charIndex));
                        }
                        if (charIndex + 1 < charPositions.length) {
                            charIndex++;
                        }
                        if (charPositions[charIndex] == AbstractTextTypesetter.SKIP_MARK_3) {
                            BitmapUtils.setPageHeight(pageHeight);
                            int height = BitmapUtils.drawImageElement(panel, content.new ImageSpan2(string.toString(),
                                    bookKey, chapterKey), paint, y, justified);
                            // When the image overruns the page and justified is false, positions
                            // are stored and the page is flagged overflowed and not special, then
                            // it returns. Otherwise drawing continues after the closing marker
                            // with specialPage set.
                            y += height;
                            if (y > pageHeight && !justified) {
                                content.setPositions(textData.index, positions);
                                overflowed = true;
                                setEndOfChapter(false);
                                lineWidth = y - baseline;
                                selectionStart = 0;
                                return y;
                            } else {
                                overflowed = false;
                                selectionStart += charIndex - i;
                                setEndOfChapter(true);
                                i = charIndex + 1;
                                continue;
                            }

                        }

                    }
                    // Operator precedence makes the second stop test apply only when y is still
                    // above the page bottom, where y - pageHeight < 10 always holds. So it stops
                    // once the row counter equals a positive wrapLines.
                    if (charIndex != pageStart && charPositions[charIndex] < charPositions[charIndex - 1] + 0.001f && type != AbstractTextTypesetter.SKIP_MARK_1) {
                        selectionStart++;
                        y += textSize + lineSpacing;
                        if (y >= pageHeight || y - pageHeight < 10 && wrapLines > 0 && selectionStart == wrapLines) {//当显示到页(面+10个像素值)底时截断
                            if (debugEnabled) {
                                String logs = "charDraw = " + charDraw;
                                logs += "yOffset:" + y + "drawHeight:" + pageHeight
                                        + ":" + text.toString();
                            }
                            // Steps back so selectionStart names the last row that fit;
                            // getLineLength then ends at the following row's start. lineWidth
                            // still includes the advance for the unfitted row.
                            selectionStart--;
                            lineWidth = y - baseline;
                            content.setPositions(textData.index, positions);
                            return y;
                        }
                    }
                    // U+FFFD and NUL are skipped. Highlighted characters get a rectangle one pixel
                    // wider on each side and are drawn separately through appendChar with a
                    // derived overlay colour; all others go into the shared buffer with their x,y
                    // pair.
                    if (charDraw != 0xfffd && charDraw != 0) {
                        if (markLength != 0 && isHighlighted(charIndex)) {
                            content
                                    .addHighlight(charPositions[charIndex] - 1,
                                            y - paint.getTextSize() + 4,
                                            charPositions[charIndex]
                                                    + paint.measureText(""
                                                    + text.charAt(charIndex))
                                                    + 1, y + 4,
                                            settings.getHighlightColor());
                            content.setOverlayColor(~(settings
                                    .getHighlightColor()
                                    << 2) >> 2
                                    | 0xff000000);
                            content.appendChar(charDraw, charPositions[charIndex], y);
                        } else {
                            displayText.append(charDraw);
                            // ensureFloatArray may return a different array, which is why
                            // positions is written back with setPositions on every exit.
                            positions = AppUtils.ensureFloatArray(positions, posIndex + 1);
                            positions[posIndex++] = charPositions[charIndex];
                            positions[posIndex++] = y;
                        }
                    }
                    i = charIndex;
                }
            }
            i++;
        }
        // Reaching the end marks the paragraph finished (-1) and puts the cursor at the last pair
        // written. When no pair exists, the negative index throws and the catch falls back to
        // (0,0).
        content.setPositions(textData.index, positions);
        selectionStart = -1;
        lineWidth = y - baseline;
        try {
            setCursorPosition(positions[posIndex - 2], positions[posIndex - 1]);
        } catch (Throwable e) {
            Logger.logError(e);
            setCursorPosition(0, 0);
        }
        return y + textSize;
    }

    /**
     * Only the last row yields a value: the position of the last character not marked SKIP_MARK_1,
     * or 0 when there is none.
     */
    @Override
    public float getLineY(int lineIndex) {
        if (lineIndex == (lineCount - 1)) {
            int index = charPositions.length - 1;
            while (index >= 0 && charPositions[index] == AbstractTextTypesetter.SKIP_MARK_1) {
                --index;
            }
            return index >= 0 ? charPositions[index] : 0;
        }
        return 0;
    }

    /**
     * Returns the row whose range holds charIndex; a filled row followed by an unused slot or the
     * array end accepts any index at or past its start. It returns -1 when none matches.
     */
    protected int findLineStart(int charIndex) {
        for (int i = 0; i < lineStarts.length; i++) {
            if (lineStarts[i] == -1)
                continue;
            if (i + 1 < lineStarts.length && lineStarts[i + 1] != -1) {
                if (lineStarts[i] <= charIndex && lineStarts[i + 1] > charIndex) {
                    return i;
                }
            } else {
                if (lineStarts[i] <= charIndex)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the last filled row, not a count; 0 when none is filled.
     */
    @Override
    public int getVisibleLineCount() {
        for (int i = lineStarts.length - 1; i >= 0; i--) {
            if (lineStarts[i] != -1)
                return i;
        }
        return 0;
    }

    /**
     * Characters from the first drawn row's start to the text end, or to the start of the row
     * after the stop row.
     */
    public int getLineLength() {
        int result = 0, ln = selectionStart == -1 ? text.length()
                : lineStarts[selectionStart + 1];
        result = ln - lineStarts[lineIndex];
        return result;
    }

    @Override
    public int getFirstVisibleLine() {
        return selectionStart;
    }

    /**
     * After a partial draw, returns the position of the character just before the stop row;
     * otherwise returns the last positive position in the array, or 0.
     */
    public float getPreviousWidth() {
        if (charPositions == null)
            return 0;
        if (charPositions.length == 0)
            return 0;
        if (selectionStart > 0) {
            return charPositions[lineStarts[selectionStart] - 1];
        } else {
            int tempIndex = charPositions.length - 1;
            while (tempIndex >= 0) {
                if (charPositions[tempIndex] <= 0) {
                    --tempIndex;
                } else
                    break;
            }
            return tempIndex == -1 ? 0 : charPositions[tempIndex];
        }
    }

    /**
     * Counts filled rows once and caches the result in lineCount; special pages return the cached
     * value without counting.
     */
    @Override
    public int getLastVisibleLine() {
        if (specialPage)
            return lineCount;
        if (lineCount == 0) {
            for (int i = 0; i < lineStarts.length; i++) {
                if (lineStarts[i] != -1)
                    lineCount++;
            }
        }
        return lineCount;
    }

    public float getBottomY() {
        return baseline + lineWidth;
    }

    /**
     * Walks rows from lineIndex and returns the one whose range holds charIndex; the last filled
     * row returns itself. It returns 0 for characters before the first drawn row or when no row
     * matches.
     */
    @Override
    public int findLineForChar(int charIndex) {
        int i = lineIndex;
        if (charIndex < lineStarts[i])
            return 0;
        while (i <= getLastVisibleLine()) {
            if (lineStarts[i] == -1) {
                i++;
                continue;
            }
            if (i != getVisibleLineCount()) {
                if (charIndex < lineStarts[i])
                    i++;
                else {

                    if (i + 1 < lineStarts.length
                            && charIndex < lineStarts[i + 1]) {

                        return i;
                    } else {
                        i++;
                        continue;
                    }
                }
            } else {
                return i;
            }

        }
        return 0;
    }

    /**
     * Position of the first character of the first drawn row, or of index 0 when lineIndex is 0.
     */
    public float getFirstLineWidth() {
        if (charPositions == null)
            return 0;
        if (charPositions.length == 0)
            return 0;
        if (lineIndex > 0)
            return charPositions[lineStarts[lineIndex]];
        else
            return charPositions[0];
    }

    /**
     * Returns the lineStarts index reached after counting paragraphEnd filled rows from lineIndex,
     * with paragraphEnd clamped below the row count. For example, lineIndex 2 and paragraphEnd 3
     * over filled rows give 5. Running off the filled rows gives the last row if filled, else
     * lineIndex.
     */
    @Override
    public int getCharForLine(int paragraphEnd) {
        int lastStart = getLastVisibleLine();
        if (lastStart <= 0 || lastStart > lineStarts.length)
            return 0;

        if (paragraphEnd >= lastStart)
            paragraphEnd = lastStart - 1;
        int i = lineIndex;
        int length = 0;
        while (i < lineStarts.length && length < paragraphEnd) {
            if (lineStarts[i] != -1) {
                length += 1;
            }
            i++;
        }
        if (i == lineStarts.length || lineStarts[i] == -1) {
            if (i >= lastStart) {
                i = lastStart - 1;
                if (lineStarts[i] != -1)
                    return i;
            }
            return lineIndex;
        }

        return i;
    }

    public float getBaseline() {
        return baseline;
    }

    /**
     * Returns -1 outside the paragraph's range; otherwise returns the last row whose chapter
     * offset does not exceed mOffset. For example, row offsets 100, 150, 200 and mOffset 170 give
     * row 1.
     */
    @Override
    public int findOffsetLine(long mOffset) {
        if (mOffset < startOffset || mOffset > endOffset)
            return -1;
        int linesCount = lineStarts == null ? 0 : lineStarts.length;
        for (int i = 1; i <= linesCount; i++)
            if (i == linesCount || lineStarts[i] == -1
                    || getLineOffset(i) > mOffset)
                return i - 1;
        return -1;
    }

    protected int getCurrentLineStart() {
        return lineStarts[lineIndex];
    }

    /**
     * Returns the id of the first mark whose origin-y lies within touchTolerance of x and whose
     * extent lies within it of y.
     */
    @Override
    public String getTextAt(float x, float y) {
        if (marks == null)
            return null;
        int markCount = marks.size();
        int i = 0;
        while (i < markCount) {
            LayoutMetrics mark = marks.get(i);
            if (Math.abs(mark.getOriginY() - x) <= touchTolerance
                    && Math.abs(mark.getExtent() - y) <= touchTolerance) {
                return String.valueOf(mark.getOriginX());
            }
            i++;
        }
        return null;
    }

    protected int getTextLength() {
        return text.length();
    }

    /**
     * Maps an index in the chapter data to a chapter offset, clamping to the last character. For
     * ordinary characters, the offset is negated when index equals the length, meaning one past
     * the end. For CR, LF or NUL with checkInverse, it steps back to the last ordinary character
     * and returns the offset after it; otherwise it returns -1.
     */
    @Override
    public long getOffsetAt(int index, boolean checkInverse) {
        if (this.textData == null || textData.getLength() == 0)
            return -1;
        int charIndex = index;
        if (charIndex >= textData.getLength())
            charIndex = textData.getLength() - 1;
        if (textData.getContent().charAt(charIndex) != '\n'
                && textData.getContent().charAt(charIndex) != '\r'
                && textData.getContent().charAt(charIndex) != '\0') {
            return textData.getLength() == index ? -textData.getOffset(charIndex)
                    : textData.getOffset(charIndex);
        }
        if (checkInverse) {
            for (charIndex--; charIndex >= 0; charIndex--)
                if (textData.getContent().charAt(charIndex) != '\n'
                        && textData.getContent().charAt(charIndex) != '\r'
                        && textData.getContent().charAt(charIndex) != '\0') {
                    return textData.getOffset(charIndex + 1);
                }
        }
        return -1;
    }

    /**
     * Last character index of the row: one before the next filled row with a nonzero start, or
     * before the text end when there is none.
     */
    protected final int getLineEndIndex(int currentLine) {
        int lineEnd;
        while (true) {
            currentLine++;
            if (currentLine >= lineStarts.length) {
                lineEnd = text.length();
                break;
            }
            if (lineStarts[currentLine] != -1 && lineStarts[currentLine] != 0) {
                lineEnd = lineStarts[currentLine];
                break;
            }
        }
        return lineEnd - 1;
    }

    public List<Rect> getMarkRects(TextPanel2 panel, ChapterRange range) {
        if (range.getEndTime() <= startOffset || range.getStartTime() >= endOffset)
            return null;
        List<Rect> rects = null;
        final int textPaddingBottom = ReadingPanelMargins.bottomMargin;
        final int xEnd = (int) (viewWidth - textPaddingBottom);

        // Clamp the range to this paragraph's characters (its start offset lies before the blank
        // lines and indent the chapter reader skips), then map both ends to character indices
        // through ChapterData offsets. The start is stepped back one from the first character
        // past it.
        long startTime = Math.max(textData.getOffset(0), range.getStartTime());
        int startOffIndex = 0;
        while (startOffIndex < text.length()) {
            if (textData.getOffset(startOffIndex) > startTime) {
                startOffIndex -= 1;
                break;
            }
            startOffIndex++;
        }
        // When no character's offset exceeds startTime, the start index falls back to 0.
        if (startOffIndex >= text.length()) {
            startOffIndex = 0;
        }
        // Finds the row holding the start character: the last filled row starting at or before it.
        int currentLineIndex = lineStarts.length - 1;
        while (currentLineIndex >= 0) {
            if (lineStarts[currentLineIndex] != -1 && startOffIndex >= lineStarts[currentLineIndex])
                break;
            currentLineIndex--;
        }
        if (currentLineIndex < 0) {
            currentLineIndex = 0;
        }
        // endOffIndex becomes the last character whose offset precedes the clipped end, and
        // endLineIndex the row before the first filled row starting after it.
        long endTime = endOffset < range.getEndTime() ? endOffset : range.getEndTime();
        int endOffIndex = text.length() - 1;
        for (int j = 0; j < text.length(); j++) {
            if (textData.getOffset(j) >= endTime) {
                endOffIndex = j - 1;
                break;
            }
        }

        int endLineIndex = lineCount - 1;
        for (int i = 0; i < lineStarts.length; i++) {
            if (lineStarts[i] == -1)
                continue;
            if (endOffIndex < lineStarts[i]) {
                endLineIndex = i - 1;
                break;
            }
        }

        float leading = getTextSize();
        float paddingTop = ReadSettings.getInstance().getRectGap();

        float paddingBottom = AppUtils.getFrameDpInt(1.0f);

        // Covers rows from the first drawn row through the stop row, or through the last row when
        // the paragraph was finished.
        int localLineCount = selectionStart > -1 ? selectionStart : (lineCount - 1);
        localLineCount -= lineIndex;
        for (int line = 0; line <= localLineCount; line++) {
            if (line + lineIndex < currentLineIndex || line + lineIndex > endLineIndex) {
                continue;
            }
            // Rows are evenly spaced from the baseline. For example, baseline 100, row 2, spacing
            // 10, leading 40 gives 200 minus 1 dp.
            float yTop = baseline + line * (lineSpacing + leading) - paddingBottom;
            float yBottom = yTop + leading + paddingBottom * 2;

            // The first row starts at the range's start character and later rows at their first
            // character. Only the end row stops short of the right limit, using the end
            // character's position plus leading adjusted by the next character's position.
            float xStart = line + lineIndex == currentLineIndex ? charPositions[startOffIndex] : charPositions[lineStarts[line + lineIndex]];
            float xEnd2;
            if (line + lineIndex == endLineIndex) {
                xEnd2 = charPositions[endOffIndex] + leading;
                float nextCharWidth = endOffIndex + 1 < charPositions.length ? charPositions[endOffIndex + 1] : 0;
                if (nextCharWidth > xEnd2)
                    xEnd2 = nextCharWidth - paddingTop;
                else if (nextCharWidth > charPositions[endOffIndex])
                    xEnd2 = nextCharWidth;
                xEnd2 = Math.min(xEnd2, xEnd);
            } else {
                xEnd2 = xEnd;
            }
            if (rects == null) {
                rects = new ArrayList<Rect>();

            }

            // Widened by half the rect gap on the left and a full gap on the right.
            Rect r = new Rect((int) (xStart - paddingTop / 2), (int) yTop, (int) (xEnd2 + paddingTop), (int) yBottom);
            rects.add(r);
        }
        return rects;

    }

    /**
     * Returns the next position after i, skipping SKIP_MARK_1 entries; it returns -1 at a row
     * start (left margin or margin + 0.01) or at the array end.
     */
    protected float findNextCharWidth(float[] positions, int i) {
        i++;
        while (i >= 0 && i < positions.length
                && (positions[i] != ReadingPanelMargins.leftMargin && positions[i] != ReadingPanelMargins.leftMargin + 0.01f)) {
            if (positions[i] == AbstractTextTypesetter.SKIP_MARK_1) {
                i++;
                continue;
            }
            return positions[i];
        }
        return -1;
    }

    /**
     * Must run after settings is assigned; both constructors call it last.
     */
    protected void loadSettings() {
        lineSpacing = settings.getLineSpacing();
        hasHighlight = settings.getHighlightConfig() != null;
    }

    @Override
    public ChapterData getChapterData() {
        return textData;
    }

    /**
     * Linear scan over the recorded matches; each covers markLength characters from its start.
     */
    protected final boolean isHighlighted(int offset) {
        for (int i = 0; i < markCount; i++) {
            if (offset >= markStarts[i]
                    && offset < markStarts[i] + markLength) {
                return true;
            }
        }
        return false;
    }

    /**
     * Touches reach the gesture handler only when gestures are enabled in the settings.
     */
    @Override
    public boolean onTouch(float x, float y, int action) {
        if (gestureHandler != null && settings.isGestureEnabled()) {
            return gestureHandler.onTouch(x, y, action);
        }
        return false;
    }

    @Override
    public int[] getLineBounds(int lineIndex) {
        return ReadPage
                .findSentenceBounds(lineIndex, text, false);
    }

    public boolean isFirstLineSpecial() {
        return firstLineSpecial;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (gestureHandler != null && settings.isGestureEnabled()) {
            gestureHandler.draw(canvas, paint);

        }
    }

    public boolean isLastLineSpecial() {
        return lastLineSpecial;
    }

    @Override
    public long getEndOffset() {
        return startOffset;
    }


    /**
     * The handler gets the real position only once the paragraph has finished; partial pages
     * always get (0,0).
     */
    public float setCursorPosition(float x, float y) {
        if (selectionStart == -1)
            gestureHandler.setPosition(x, y);
        else
            gestureHandler.setPosition(0, 0);
        return 0;
    }

    /**
     * Returns the start index stored for the row: -1 for unused slots and 0 out of range.
     */
    @Override
    public int getLineLength(int lineIndex) {
        if (lineIndex < 0 || lineIndex >= lineStarts.length)
            return 0;
        return lineStarts[lineIndex];
    }

    /**
     * Special pages, and rows whose start is 0 or -1, map to the chapter offset of the first
     * character.
     */
    @Override
    public long getLineOffset(int lineIndex) {
        if (specialPage && textData.getLength() > 0)
            return textData.getOffset(0);

        if (lineIndex < 0 || lineIndex >= lineStarts.length)
            return 0;
        if (lineStarts[lineIndex] <= 0)
            return textData.getOffset(0);

        return textData.getOffset(lineStarts[lineIndex]);
    }


    @Override
    public void release() {
        markStarts = null;
        markLength = 0;
        markCount = 0;
    }

    /**
     * Position of the row's first visible character, as chosen by getLineStartOffset; rows at or
     * past lineCount give 0.
     */
    @Override
    public float getLineWidth(int lineStart) {
        if (lineStart < 0 || lineStart >= lineCount)
            return 0;
        int offset = getLineStartOffset(lineStart);
        if (offset < 0 || offset >= charPositions.length)
            return 0;
        return charPositions[offset];
    }

    @Override
    public boolean hasContent() {
        return specialPage;
    }

    @Override
    public boolean isLoaded() {
        return this.overflowed;
    }

    /**
     * True when the first filled row, read from its start to the text end, contains only spaces,
     * ideographic spaces, tabs, NUL, CR or LF.
     */
    @Override
    protected boolean isSingleLineMode() {
        if (lineStarts.length <= 0)
            return false;
        boolean hasContent = false;
        for (int i = 0; i < lineStarts.length; i++) {
            if (lineStarts[i] >= 0) {
                for (int j = lineStarts[i]; j < text.length(); j++) {
                    if (text.charAt(j) == '\u3000' || text.charAt(j) == '\t'
                            || text.charAt(j) == ' ' || text.charAt(j) == '\0'
                            || text.charAt(j) == '\r' || text.charAt(j) == '\n') {
                    } else {
                        hasContent = true;
                        break;
                    }
                }
                if (!hasContent) {
                    return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Same whitespace test as isSingleLineMode, applied from the last filled row to the text end.
     */
    @Override
    protected boolean isReadingMode() {
        if (lineStarts.length <= 0)
            return false;
        boolean hasContent = false;
        for (int i = lineStarts.length - 1; i >= 0; i--) {
            if (lineStarts[i] >= 0) {
                for (int j = lineStarts[i]; j < text.length(); j++) {
                    if (text.charAt(j) == '\u3000' || text.charAt(j) == '\t'
                            || text.charAt(j) == ' ' || text.charAt(j) == '\0'
                            || text.charAt(j) == '\r' || text.charAt(j) == '\n') {
                    } else {
                        hasContent = true;
                        break;
                    }
                }
                if (!hasContent) {
                    return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Fills the rectangles from getMarkRects with the caller's paint; skipped for special pages, a
     * null range or empty text.
     */
    @Override
    public void drawExtra(TextPanel2 panel, Canvas canvas, Paint paint, ChapterRange range) {
        if (specialPage)
            return;
        if (range == null)
            return;
        if (text == null || text.length() == 0)
            return;
        List<Rect> rects = getMarkRects(panel, range);
        if (rects != null && rects.size() > 0) {
            for (Rect r : rects) {
                canvas.drawRect(r, paint);
            }
        }
    }

    @Override
    public boolean isLineVisible(int line) {
        return line == lineCount - 1 || specialPage;
    }

    /**
     * Maps a character offset to the row that contains it: an exact start match, or the row before
     * the first unused or later-starting row. For example, starts 0, 20, 40, -1 with offset 25
     * give row 1. An offset before the first start gives -1, which drawText treats as 0. A loop
     * with no break leaves lineIndex unchanged.
     */
    @Override
    public void setDrawOffset(int lineOffset) {
        if (text.toString().isEmpty()) {
            lineIndex = 0;
            return;
        }
        for (int i = 0; i < lineStarts.length; i++) {

            if (lineOffset == lineStarts[i]) {
                lineIndex = i;
                break;
            }

            if (lineStarts[i] == -1 || lineOffset < lineStarts[i]) {
                lineIndex = i - 1;
                break;
            }
        }
    }

    /**
     * Computed once. Each complete image marker pair sets specialPage, and the last one found sets
     * pageCount. For example, a bitmap of 500 with padding 20 and spacing 30 gives height 520, and
     * (520 + 29) / 50 truncates to 10, plus 1 gives 11.
     */
    @Override
    public int indexOfText(int pageBottomPadding, String chapterKey) {
        if (pageCount == -1) {
            for (int i = 0; i < charPositions.length; i++) {
                if (charPositions[i] == AbstractTextTypesetter.SKIP_MARK_3) {
                    StringBuilder string = new StringBuilder(text.length());
                    while (++i < charPositions.length && charPositions[i] == AbstractTextTypesetter.SKIP_MARK_2) {
                        string.append(text.charAt(i));
                    }
                    if (i < charPositions.length && charPositions[i] == AbstractTextTypesetter.SKIP_MARK_3) {
                        specialPage = true;
                        int height = BitmapUtils.getBitmapHeight(string.toString()
                                , chapterKey, this.chapterKey) + pageBottomPadding;
                        int stride = lineSpacing;

                        pageCount = (int) ((height + stride - 1.0f) / (stride +
                                pageBottomPadding)) + 1;
                    }
                }
            }
        }

        if (pageCount == -1)
            pageCount = 0;
        return pageCount;
    }

    @Override
    public float measureHeight(float i, float firstLineTopOffset, int layoutSettingsIndex) {
        return 0;
    }

    /**
     * Finds the character at startOffset and y. If the next character is drawable and its position
     * drops, the result is the right limit: pageHeight minus the global offset, the mode-1 safe
     * insets and the bottom margin. If it is drawable without a drop, the result is its position.
     * Otherwise the result is the current position plus lineSpacing.
     */
    @Override
    public float measureRange(int pageHeight, int startOffset, float startY, int lineSpacing, boolean includeFirstLine) {
        int lineIndex = findLineAt(startOffset, startY);
        if (lineIndex + 1 < charPositions.length && charPositions[lineIndex + 1] != AbstractTextTypesetter.SKIP_MARK_1)
            if (charPositions[lineIndex] > charPositions[lineIndex + 1]) {
                int globalOffset = TextPanel2.getGlobalOffset();
                int wrapWidth = pageHeight - globalOffset;
                if (settings.getLayoutMode() == 1) {
                    Rect safeRect = CurlUtil.getSafeRect();
                    wrapWidth -= (safeRect.left + safeRect.right);
                }
                startY = wrapWidth - ReadingPanelMargins.bottomMargin;
            } else
                startY = charPositions[lineIndex + 1];
        else startY = charPositions[lineIndex] + lineSpacing;
        return startY;
    }

    @Override
    public float getLineOffsetAt(int offset, float y) {
        if (charPositions == null || charPositions.length == 0)
            return 0;
        int lineOffset = findLineAt(offset, y);
        return charPositions[lineOffset];
    }

    @Override
    public void setSpacing(float contentHeight) {
        // Division binds first, so lineSpacing is added to the row count; for example, 600 / 30 +
        // 10 gives 30.
        wrapLines = (int) (contentHeight / getTextSize() + lineSpacing);
        selectionStart = lineIndex + wrapLines;
        this.lineWidth = contentHeight;
    }

    /**
     * Returns the first position from i onward not marked SKIP_MARK_1, or -1 past the end.
     */
    @Override
    public float getLineHeight(int i) {
        while (i >= 0 && i < charPositions.length) {
            if (charPositions[i] == AbstractTextTypesetter.SKIP_MARK_1)
                i++;
            else
                return charPositions[i];
        }
        return -1;
    }

    @Override
    public void setBreakIndex(int numChars) {

        wrapLines = numChars;


    }

    /**
     * Clips the request to the paragraph and converts offsets to indices by subtracting
     * startOffset. For example, start 1000, end 1100 and a request of 1050–2000 give characters 50
     * to 100.
     */
    @Override
    public String getChapterText(long start, long end) {
        if (text == null || text.length() == 0)
            return null;
        if (start >= endOffset || end < startOffset)
            return null;
        start = Math.max(start, startOffset);
        end = Math.min(endOffset, end);
        int start_ = Math.max(0, (int) (start - startOffset));
        int end_ = Math.min(text.length(), (int) (end - startOffset));
        return text.substring(start_, end_);
    }

    @Override
    public void setChapterLength(long longValue) {
        endOffset = longValue;

    }

    /**
     * Returns text from the row's start to the end of the paragraph, not just that row.
     */
    @Override
    public String getLineText(int lineIndex) {
        if (lineStarts[lineIndex] == -1)
            return "";

        return text.substring(lineStarts[lineIndex], text.length());
    }

    /**
     * Clamps the row into range. For a filled row, makes it the first drawn row and returns true.
     * For an unused row, moves lineIndex to the nearest filled row before it (unchanged if there
     * is none) and returns false.
     */
    @Override
    public boolean isLineEnd(int currentLine) {

        currentLine = currentLine < 0 ? 0 : currentLine;
        currentLine = currentLine >= lineStarts.length ? lineStarts.length - 1 : currentLine;


        if (lineStarts[currentLine] == -1) {
            for (int i = currentLine - 1; i >= 0; i--) {
                if (lineStarts[i] != -1) {
                    lineIndex = i;
                    break;
                }
            }
            return false;
        }
        lineIndex = currentLine;

        return true;



    }

    @Override
    public StringBuffer getBuffer() {
        return text;
    }

    @Override
    public void setEndOfChapter(boolean b) {
        specialPage = b;
    }

}
