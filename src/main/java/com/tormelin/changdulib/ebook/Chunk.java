package com.tormelin.changdulib.ebook;

/**
 * Position and size of one data block inside a book file.
 */
public class Chunk {
	private long offset;
	private int size;

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
