package com.tormelin.changdulib.ebook;

/**
 * A chapter title and the offset it starts at.
 */
public class TitledText {
	private final String title;
	private final int offset;

	public TitledText(String title, int offset) {
		this.title = title;
		this.offset = offset;
	}

	public String getTitle() {
		return title;
	}
}
