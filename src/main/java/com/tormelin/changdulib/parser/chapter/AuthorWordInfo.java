package com.tormelin.changdulib.parser.chapter;

/**
 * The author's words shown at the end of a chapter, with an optional recommended book.
 */
public class AuthorWordInfo {
	public String title;
	public String content;
	public String recommend;
	public String recommendLink;
	public String author;
	public String avatarUrl;
	public BookInfo book;

	/**
	 * A recommended book: its name, cover, rating and the action that opens it.
	 */
	public static class BookInfo {
		public String name;
		public String coverUrl;
		public String rating;
		public String action;
	}
}
