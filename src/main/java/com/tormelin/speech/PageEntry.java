package com.tormelin.speech;

/**
 * One page slice: offset identifies its source, start and end bound the slice, and textLength is
 * where it begins in the paginator text.
 */
public class PageEntry {
	private long offset;// 字符偏移量
	private int length;// 当前页长度(end - start)
	private int start; // 当前页开始字符截取位置
	private int end; // 当前页结束字符截取位置
	private int textLength; // 添加该页时全文的长度

	/**
	 * 
	 * @param offset
	 * @param start
	 * @param end
	 * @param textLength
	 */
	public PageEntry(long offset, int start, int end, int textLength) {
		this.offset = offset;
		// Derived length, e.g. start 20 and end 120 give 100.
		this.length = end - start;
		this.start = start;
		this.end = end;
		this.textLength = textLength;
	}

	/**
	 * 当前页结束字符截取位置
	 * 
	 * @return
	 */
	public final int getEnd() {
		return end;
	}

	/**
	 * 字符偏移量
	 * 
	 * @return
	 */
	public final long getOffset() {
		return offset;
	}

	/**
	 * 当前页长度
	 * 
	 * @return
	 */
	public final int getLength() {
		return length;
	}

	public final int getTextLength() {
		return textLength;
	}

	/**
	 * 当前页开始截取字符位置
	 * 
	 * @return
	 */
	public final int getStart() {
		return start;
	}

	public void update(long offset, int start, int end, int textLength) {
		this.offset = offset;
		this.length = end - start;
		this.start = start;
		this.end = end;
		this.textLength = textLength;
	}
}
