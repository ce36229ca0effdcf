/*
 * Holds one chapter's title, timestamp, url, content, type and size in public mutable fields, and
 * only the six-argument constructor sets size.
 */
package com.tormelin.bookread.text;

public class ChapterRecord {
	public String title = null;
	public String url = null;
	public String content = null;
	public int type;
	public long timestamp;
	public long size = 0;

	/**
	 * Leaves size at its initial 0.
	 */
	public ChapterRecord(final String title, final long timeStamp, final String url, final String content, final int type) {
		this.title = title;
		this.timestamp = timeStamp;
		this.url = url;
		this.content = content;
		this.type = type;
	}
	
	public ChapterRecord(final String title, final long timeStamp, final String url, final String content, final int type, final long size) {
		this.title = title;
		this.timestamp = timeStamp;
		this.url = url;
		this.content = content;
		this.type = type;
		this.size = size;
	}
	
	
}
