package com.tormelin.bookread.text;

/**
 * 书单列表里的一本书（OnlineBookLoader.fetchBookList 从 item 节点读出）
 */
public class BookItem {

	public final String author;
	public final String bookName;
	public final String bookId;
	public final String resTypeCaption;
	public final String imgUrl;
	public final String readOnlineHref;
	public final String introduction;
	public final int state;

	public BookItem(String author, String bookName, String bookId, String resTypeCaption, String imgUrl,
			String readOnlineHref, String introduction, int state) {
		this.author = author;
		this.bookName = bookName;
		this.bookId = bookId;
		this.resTypeCaption = resTypeCaption;
		this.imgUrl = imgUrl;
		this.readOnlineHref = readOnlineHref;
		this.introduction = introduction;
		this.state = state;
	}
}
