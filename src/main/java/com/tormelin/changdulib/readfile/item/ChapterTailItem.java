package com.tormelin.changdulib.readfile.item;

/**
 * An item shown after a chapter's text (pay panel, end marker, author words, tags, shop, ads):
 * its paragraph type, its text and the data the paragraph view needs.
 */
public class ChapterTailItem {
	public final int type;
	public final String text;
	public final Object extra;

	public ChapterTailItem(int type, String text, Object extra) {
		this.type = type;
		this.text = text;
		this.extra = extra;
	}
}
