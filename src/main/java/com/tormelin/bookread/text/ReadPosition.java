/*
 * Mutable holder of one reading position: an int index and two long offsets, offset and
 * actualOffset. PageHistory stores these objects, and toString prints all three fields.
 */
package com.tormelin.bookread.text;

/**
 * 阅读位置
 */
public class ReadPosition {

    private long actualOffset;
    private int index;
    private long offset;

    public long getActualOffset() {
        return this.actualOffset;
    }

    public int getIndex() {
        return index;
    }

    public long getOffset() {
        return offset;
    }

    public void setActualOffset(long actualOffset) {
        this.actualOffset = actualOffset;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "index: " + this.index + ", offset: " + this.offset + ", actualOffset: " + this.actualOffset;
    }
}
