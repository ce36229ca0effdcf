package com.tormelin.bookread.epub;

/**
 * Dublin Core metadata of an EPUB package, plus whether the archive lacks content files that the
 * spine lists (a partly downloaded store book).
 */
public class EpubMetadata {
	String title = "";
	String author = "";
	String bookId = "";
	boolean incomplete;

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getBookId() {
		return bookId;
	}

	public boolean isIncomplete() {
		return incomplete;
	}
}
