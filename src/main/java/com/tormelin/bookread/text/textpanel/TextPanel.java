package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

/**
 * Lays out a small block of text (author words, labels) inside its own margins, apart from the
 * page layout.
 */
public class TextPanel {

    /**
     * Size of the block: its width, the margins and padding inside it, and the first-line indent
     * in characters.
     */
    public static class LayoutParams {
        public float width;
        public int leftMargin;
        public int rightMargin;
        public int padding;
        public int topPadding;
        public int indent;
        public int mode;
        public int option;
    }

    /**
     * The block's width and margins as laid-out lines read them.
     */
    public static class PageInfo {
        public float width;
        public int marginLeft;
        public int marginRight;
    }

    private static DefaultTextTypesetter typesetter;

    private Paint paint;
    private LayoutParams params;

    public TextPanel(Paint paint, LayoutParams params) {
        reset(paint, params);
    }

    public void reset(Paint paint, LayoutParams params) {
        this.paint = paint;
        this.params = params;
    }

    /**
     * Drops the typesetter kept for the last text size and width.
     */
    public static synchronized void clearCache() {
        typesetter = null;
    }

    public Paint getPaint() {
        return paint;
    }

    public PageInfo getPageInfo() {
        PageInfo info = new PageInfo();
        info.width = (int) params.width;
        info.marginLeft = params.leftMargin;
        info.marginRight = params.rightMargin;
        return info;
    }

    /**
     * x of each char within the block, line starts in lineStarts; null when lineStarts is too
     * short.
     */
    public float[] layoutText(StringBuffer text, int[] lineStarts, int mode) {
        DefaultTextTypesetter ts;
        synchronized (TextPanel.class) {
            if (typesetter == null || typesetter.getPaint() != paint || typesetter.getWidth() != (int) params.width) {
                typesetter = (DefaultTextTypesetter) TypesetterFactory.buildTypesetter(paint, (int) params.width, 0, false);
            }
            ts = typesetter;
        }
        return ts.layout(text, lineStarts, params.leftMargin + params.padding, 0,
                params.width - params.rightMargin - params.padding, params.indent);
    }
}
