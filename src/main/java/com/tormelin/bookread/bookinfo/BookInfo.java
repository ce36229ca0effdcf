/*
 * Plain data holder for the fields read from a store-book stub, with getters and setters and no
 * checks; being Serializable, it can be written out and read back whole.
 */
package com.tormelin.bookread.bookinfo;

import java.io.Serializable;

/**
 * What the BookInfo.xml inside an .ndl store-book stub says about the book.
 */
public class BookInfo implements Serializable {

	/**
	 * Fixed so stored copies keep reading after compatible changes; renaming or retyping a field
	 * breaks them.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The text fields stay null until set; nothing here checks or defaults them.
	 */
	private String bookName;
	private String author;
	private String bookId;
	private String resType;
	private String imgUrl;
	private String readUrl;
	private String introduction;
	private long updateTime;
	private int chapterNum;
	private String latestChapter;

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getReadUrl() {
		return readUrl;
	}

	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getChapterNum() {
		return chapterNum;
	}

	public void setChapterNum(int chapterNum) {
		this.chapterNum = chapterNum;
	}

	public String getLatestChapter() {
		return latestChapter;
	}
}
