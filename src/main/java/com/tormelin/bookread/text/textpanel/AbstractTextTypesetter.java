/*
 * Base for the typesetters: it measures character widths and offers shared helpers that subclasses
 * use to lay out lines. Widths come from one static 65536-entry byte table and a single CJK width,
 * shared by every instance and keyed to the last text size and typeface seen, so a measure with
 * another font setting wipes them for all. measureRun passes to measureRunBounded, which hands
 * this object to TextMeasureUtils.measureTextEx, while measureRunFlagged is left to subclasses.
 * Other helpers drop blank lines from break arrays, read indentation from ReadSettings, adjust
 * full-width punctuation widths and cut text with an ellipsis.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.setting.ReadSettings;
import com.tormelin.ui.util.ResourceUtil;

/**
 * Superclass of all the typesetter engines
 */
public abstract class AbstractTextTypesetter implements TextMeasurer {
    protected Paint paint = null;
    protected boolean forceRemeasure = false;
    private boolean measureDirect = false;
    boolean shouldIndentFirstLine;

    protected int indent = 12;
    protected int height;
    protected int width;
    /**
     * Starts at -1 so the first keying always sees a change, since a null typeface hashes to 0
     * here.
     */
    protected static int typefaceHash = -1;
    protected static float cachedTextSize;
    /**
     * Indexed by char value; 0 means "not measured yet", and widths are stored as bytes and read
     * back with & 0xff, so entries cover 0 to 255.
     */
    protected static byte[] charWidthCache;

    public final static int LARGE_GAP = 12;
    public final static int SMALL_GAP = 8;
    public final static int LINE_GAP = 4;
    public final static char SPACE_CHAR = ' ';
    public final static char QUOTE_CHAR = '\'';
    public static final char DOUBLE_QUOTE_CHAR = '"';

    public static int SKIP_MARK_1 = 9853;
    public static int SKIP_MARK_2 = 9955;
    public static int SKIP_MARK_3 = 9900;
    public static int SKIP_MARK_4 = 9909;

    static public final int NONE = -1;
    static public final int ZERO = 0;
    static public final int NO_JUSTIFY_MODE = 0;
    static public final int JUSTIFY_MODE = 1;
    static public final int MODE_TWO = 2;
    static public final int MODE_THREE = 3;

    public static final float EPSILON = 0.01f;

    /**
     * Also clears the TextPanel cache even when no width table exists yet.
     */
    public static void clearTypesetCache() {
        TextPanel.clearCache();

        if (charWidthCache == null) {
            return;
        }

        Logger.log("clearTypeset()...");
        // Zeroing marks every entry unmeasured, so measureCharWidth measures each character again
        // on its next use.
        for (int i = 0; i < charWidthCache.length; i++) {
            charWidthCache[i] = 0;
        }

        // NUL and the byte order mark keep a fixed width of 1
        charWidthCache[0] = 1;
        // A non-zero entry is never measured again, so these two keep width 1 until the next
        // clear.
        charWidthCache[65279] = 1;
    }

    /**
     * Only the full-width comma, colon, exclamation and question marks map to ASCII; any other
     * char comes back unchanged.
     */
    static public char toHalfWidthPunctuation(char ch) {
        switch (ch) {
            case '\uFF0C':
                return ',';
            case '\uFF1A':
                return ':';
            case '\uFF01':
                return '!';
            case '\uFF1F':
                return '?';
        }
        return ch;
    }

    public static boolean isSupportedChar(char c) {
        // The range covers digits, both letter cases and the ASCII symbols between them in code
        // order, such as '@' and '['.
        if (c >= '0' && c <= 'z') {
            return true;
        }
        for (char ch : ACCENTED_LETTERS) {
            if (ch == c) {
                return true;
            }
        }
        for (char ch : CYRILLIC_LETTERS) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }

    private static char[] ACCENTED_LETTERS = "\u00e0\u00e2\u00e4\u00e8\u00e9\u00ea\u00eb\u00ee\u00ef\u00f4\u0153\u00f9\u00fb\u00fc\u00ff\u00e7\u00c0\u00c2\u00c4\u00c8\u00c9\u00ca\u00cb\u00ce\u00cf\u00d4\u0152\u00d9\u00db\u00dc\u0178\u00c7\u2019"
            .toCharArray();
    private static char[] CYRILLIC_LETTERS = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f"
                    .toCharArray();

    public AbstractTextTypesetter(Paint paint, int width, int height) {
        this(paint, width, height, false);
    }

    /**
     * @param measureDirect
     *            true to measure every character directly instead of using
     *            the shared width cache
     */
    public AbstractTextTypesetter(Paint paint, int width, int height,
            boolean measureDirect) {

        // When measureDirect is false the shared table is created once and then keyed to this
        // paint, which may clear it for every other instance.
        this.height = height;
        this.width = width;
        this.paint = paint;
        this.measureDirect = measureDirect;
        if (!measureDirect) {
            if (charWidthCache == null) {
                charWidthCache = new byte[65536];
            }
            keyWidthCache();
        }
        shouldIndentFirstLine = ResourceUtil.getBoolean2(R.bool.should_indent_first_line);
    }

    /**
     * The cache belongs to whichever text size and typeface were seen last. A typesetter built or
     * measuring with a different size or typeface (a chapter title's beside the page's) clears the
     * widths for all instances.
     */
    private void keyWidthCache() {
            // Called by measureCharWidth on every cached lookup, so a paint whose size or typeface
            // changed after construction still clears stale widths.
            if (cachedTextSize != paint.getTextSize()
                    || typefaceHash != (paint.getTypeface() == null ? 0
                            : paint.getTypeface().hashCode())) {
                cachedTextSize = paint.getTextSize();
                typefaceHash = paint.getTypeface() == null ? 0 : paint
                        .getTypeface().hashCode();
                clearTypesetCache();
                // The tab width is set after the clear, which would otherwise zero it. Example:
                // height 40 and text size 30 give 140, stored as a negative byte and read back as
                // 140.
                charWidthCache['\t'] = (byte) Math.min(255, this.height * 2 + paint
                        .getTextSize() * 2);
                // Zero makes measureCharWidth measure the CJK sample again with the new font.
                cjkCharWidth = 0;
            }
    }

    static public StringBuffer normalizeText(StringBuffer chs) {
        // Strips the double angle brackets, black lenticular brackets and curly double quotes
        // anywhere in the trimmed text.
        String s = chs.toString().trim().replace("\u300A", "").replace("\u300B", "").replace("\u3010", "")
                .replace("\u3011", "").replace("\u201C", "").replace("\u201D", "");
        if (s.startsWith("\uFF08")) {
            s = s.replace("\uFF08", "").replace("\uFF09", "");
        }
        // Pads short results, so "A" becomes "A  " and an empty input becomes two spaces.
        if (s.length() <= 1)
            s = s + "  ";
        return new StringBuffer(s);
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public float[] measureRun(StringBuffer buffer, int[] iA, int start) {
        // The first-line indent flag comes from the should_indent_first_line resource read in the
        // constructor.
        return this.measureRunBounded(buffer, iA, start,
                shouldIndentFirstLine);
    }

    @Override
    public int getLineHeight() {
        return height;
    }

    @Override
    public void setEllipsize(boolean ellipsis) {
        // While true, measureCharWidth measures every non-CJK character again instead of trusting
        // the cache.
        forceRemeasure = ellipsis;
    }

    @Override
    public int getWidth() {
        return width;
    }

    protected final boolean isWhitespace(char ch) {
        boolean result =
        // ascii space
        ch == 32 ||
        // ASCII tab
        ch == 9 ||
        // unicode whitespace range
                (ch >= 0x2002 && ch <= 0x200d) ||
                // ideographic space
                (ch == 0x3000) ||
                // unicode 0x00a0 (&nbsp;)
                (ch == 0x00a0) ||
                // narrow no-break space
                (ch == 0x202f);

        return result;
    }

    protected final boolean isOpeningPunctuation(char ch) {
        boolean result = //
        ch == '(' || // ascii
                ch == '[' || //
                ch == '{' || //
                ch == '\u2019' || // curly single quote
                ch == '\u3001' || // ideographic comma
                ch == '\u300A' || // double angle bracket
                ch == '\u201C' || // curly double quote
                ch == '\uFF08' || // fullwidth paren
                ch == ':' || //
                ch == '\uFF1A' // fullwidth colon
        ;

        return result;
    }

    protected final boolean isClosingPunctuation(char ch) {
        boolean result = //
        ch == ')' || // ascii
                ch == '}' || //
                ch == ']' || //
                ch == '\u3002' || // ideographic stop
                ch == '\u3001' || // ideographic comma
                ch == '\u2018' || // curly single quote
                ch == '\u201d' || // curly double quote
                ch == '\uff0c' || // fullwidth comma
                ch == '\uff09' || // fullwidth closing paren
                ch == '\uff1a' || //
                ch == '\uff1b' || // fullwidth semicolon
                ch == '\uff1f' || // fullwidth question mark
                ch == ',' || // ascii
                ch == '!' || //
                ch == '?' || //
                ch == ';' || //
                ch == ':' || //
                ch == '%' || //
                ch == ' ' || // weird, but could be at the start of a line
                ch == '\u300B' || //
                ch == '\uff01' // fullwidth exclamation
        ;

        return result;
    }

    @Override
    public float[] measureRunBounded(StringBuffer buffer, int[] markers, int count,
            boolean indentFirstLine) {
        return TextMeasureUtils.measureTextEx(this, buffer, markers, count,
                indentFirstLine);
    }

    @Override
    abstract public float[] measureRunFlagged(StringBuffer buffer, int[] breaks, int wrapChars,
            boolean indentFirstLine, int startX);

    protected void trimLeadingSpaces(StringBuffer buffer,
            float[] horizontalLayoutTracking, int[] breaks, int justifyMode) {
        // removes blank lines according to the blank line setting: mode 1
        // keeps only the first of consecutive blank lines, mode 2 removes
        // all of them
        boolean resume = justifyMode == JUSTIFY_MODE;
        int lastNonSpacedLine = -1;

        int bufferLength = buffer.length();
        for (int i = 0; i < breaks.length; i++) {
            int ithBreak = breaks[i];
            // Breaks already set to NONE or past the buffer end are skipped.
            if (ithBreak != NONE && ithBreak < bufferLength) {
                // find the end of the line
                int nextBreak;
                // A line ends at the next valid break, or at the buffer end when none follows.
                if (i + 1 < breaks.length && breaks[i + 1] != NONE
                        && breaks[i + 1] < bufferLength) {
                    nextBreak = breaks[i + 1];
                } else {
                    // final line
                    nextBreak = buffer.length();
                }
                // a placeholder line counts as content
                boolean singleSpaceLine = (buffer.charAt(breaks[i]) == 0x001E);

                // finds the first non space char to determines
                // if the line is empty
                if (!singleSpaceLine) {
                    for (int j = breaks[i]; j < nextBreak; j++) {
                        if (buffer.charAt(j) != ' '
                                && buffer.charAt(j) != '\r'
                                && buffer.charAt(j) != '\n'
                                && buffer.charAt(j) != '\u3000'
                                && buffer.charAt(j) != '\t'
                                && buffer.charAt(j) != 0) {
                            // Despite its name, the flag is true once the line holds any visible
                            // character, meaning the line is content.
                            singleSpaceLine = true;
                            break;
                        }
                    }
                }
                if (singleSpaceLine) {
                    // look at the next line
                    resume = false;
                    // Content ends any run of blank lines, so a blank line seen earlier no longer
                    // counts as trailing.
                    lastNonSpacedLine = -1;
                    continue;
                }
                if ((resume && ReadSettings.getInstance()
                        .getBlankLineMode() == 1)|| ReadSettings.getInstance()
                        .getBlankLineMode() == 2) {
                    for (int j = breaks[i]; j < nextBreak; j++) {
                        // Each character of a removed line is tagged with SKIP_MARK_4 in the
                        // tracking array, and its break becomes NONE.
                        horizontalLayoutTracking[j] = SKIP_MARK_4;
                    }
                    breaks[i] = NONE;
                } else {
                    // The kept blank line is remembered so the pass below can drop it if no
                    // content follows.
                    lastNonSpacedLine = i;
                    resume = true;
                }
            }
        }

        // Under mode 1 with justifyMode NONE, a trailing blank run loses even its first line.
        // Example: lines text, blank, blank keep the first blank in the loop, drop the second,
        // then drop the first here.
        if (ReadSettings.getInstance().getBlankLineMode() == 1&& lastNonSpacedLine != NONE
                && justifyMode == NONE) {
            int nextBreak;
            if (lastNonSpacedLine + 1 < breaks.length
                    && breaks[lastNonSpacedLine + 1] != NONE) {
                nextBreak = breaks[lastNonSpacedLine + 1];
            } else {
                // assume a final line
                nextBreak = buffer.length();
            }

            // mark the trailing blank line as skipped
            int maxJ = horizontalLayoutTracking.length;
            // Indexes past the tracking array length are skipped.
            for (int j = breaks[lastNonSpacedLine]; j < nextBreak; j++)
                if (j < maxJ)
                    horizontalLayoutTracking[j] = SKIP_MARK_4;
            breaks[lastNonSpacedLine] = NONE;
        }
    }

    protected int getIndentLength(StringBuffer chars) {
        int result = ZERO;
        int style = ReadSettings.getInstance().getIndentStyle();

        // Style 0 means no indentation, so existing leading whitespace is not counted.
        if (style == 0) {
            return result;
        }

        int index = 0;
        while (index < chars.length()
                && isWhitespace(chars.charAt(index))) {
            index++;
        }

        result = index;
        return result;
    }

    /**
     * Styles 1 and 2 give that many indent units; 0 or any other value gives 0.
     */
    protected int getIndentCount() {
        int result = ZERO;
        int style = ReadSettings.getInstance().getIndentStyle();

        if (style == 0) {
            result = ZERO;
            return result;
        }

        else if (style == 1) {
            return 1;
        }

        else if (style == 2) {
            return 2;
        }

        // bad style
        return result;
    }

    /**
     * Width shared by all ideographs in the range below, measured once from the and_string
     * resource.
     */
    public static int cjkCharWidth = 0;

    protected int measureCharWidth(char ch) {
        if (measureDirect) {
            return (int) paint.measureText((ch + ""));
        }
        keyWidthCache();
        // CJK ideographs share one cached width
        if (ch > '\u4e00' && ch < '\u9fbf') {
            if (cjkCharWidth < 1) {
                cjkCharWidth = (int) paint.measureText(ApplicationInit.appContext.getString(R.string.and_string));
            }

            return cjkCharWidth;
        }
        // A character measuring zero is measured again on every call, since 0 means unmeasured.
        if (charWidthCache[ch] == 0 || forceRemeasure)
            charWidthCache[ch] = (byte) paint.measureText((ch + ""));

        // The mask turns stored bytes 128 to 255 back into positive widths.
        return charWidthCache[ch] & 0xff;
    }

    protected int measureStringWidth(String str) {
        return (int) paint.measureText(str);
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    // width difference between a full-width punctuation mark and its ASCII form
    protected final int getPunctuationAdjust(char ch) {
        // Ideographic comma and stop compare with themselves and get a third of their own width.
        // Example: width 30 gives 10. The four full-width marks get their width minus the ASCII
        // form, for instance 30 minus 8 gives 22; any other char gives 0.
        int compareWith;
        switch (ch) {
            case '\u3001':
            case '\u3002':
                compareWith = ch;
                break;
            case '\uFF01':
                compareWith = '!';
                break;
            case '\uFF0C':
                compareWith = ',';
                break;
            case '\uFF1A':
                compareWith = ':';
                break;
            case '\uFF1F':
                compareWith = '?';
                break;
            default:
                compareWith = 0;
                break;
        }

        if (compareWith == '\u3002' || compareWith == '\u3001') {
            return measureCharWidth(ch) / 3;
        }
        if (compareWith != 0) {
            return measureCharWidth(ch) - measureCharWidth((char) compareWith);
        }
        return 0;
    }

    /**
     * Needs count of at least 2, and both buffer and ithTracking must reach index count.
     */
    protected StringBuffer appendEllipsis(StringBuffer buffer, float[] ithTracking,int count) {
        float dotWidth = paint.measureText(".");
        // If three dots after the position at count - 2 would pass width minus bottomMargin, the
        // dots start one character earlier. Example: position 200, dot width 5, width 215, margin
        // 10: 215 exceeds 205, so count drops to 9.
        if (ithTracking[count - 2] + 3 * dotWidth > this.width
                - ReadingPanelMargins.bottomMargin)
            count = count - 1;

        // The dot at count - 2 keeps that character's position, and the next two follow at one dot
        // width each.
        ithTracking[count - 1] = ithTracking[count - 2] + dotWidth;
        ithTracking[count] = ithTracking[count - 1] + dotWidth;
        buffer.setCharAt(count - 2, '.');
        buffer.setCharAt(count - 1, '.');
        buffer.setCharAt(count, '.');
        // After the three dots are written, everything beyond them is deleted, leaving count + 1
        // characters.
        count = count + 1;
        buffer.delete(count, buffer.length());
        return buffer;
    }
}
