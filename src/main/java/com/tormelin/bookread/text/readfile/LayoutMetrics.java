/*
 * Plain holder for one laid-out line's measurements: its character range, width and indent, x
 * origin, y origin with extent, and whether the line is full. The setters store values in pairs
 * with no validation.
 */
package com.tormelin.bookread.text.readfile;

public class LayoutMetrics {
    private boolean fullLine;

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getIndent() {
        return indent;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int getExtent() {
        return extent;
    }

    private int startIndex, endIndex;
    private int lineWidth, indent, originX;
    private int originY, extent;

    public boolean isFullLine() {
        return fullLine;
    }

    public void setFullLine(boolean fullLine) {
        this.fullLine = fullLine;
    }

    /**
     * The end index comes before the start index in the argument order.
     */
    public void setRange(int end, int start) {
        this.endIndex = end;
        this.startIndex = start;
    }

    public void setWidthAndIndent(int lineWidth, int indent) {
        this.lineWidth = lineWidth;
        this.indent = indent;
    }

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    /**
     * Sets the y origin and the line's height (extent), not an x/y pair.
     */
    public void setOrigin(int y, int height) {
        this.originY = y;
        this.extent = height;
    }
}
