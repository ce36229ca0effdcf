/*
 * Plain mutable holder for a book's title, author, size and chapter list, with no checks in its
 * setters.
 */
package com.tormelin.bookread.ndb.cache.model;

import com.tormelin.changdulib.parser.ndb.element.BookInfo;

import java.util.List;

public class NdbBookInfo {

	private int size;
	private String title;
	private String author;
	private List<BookInfo> chapters;
	
	public String getTitle(){
		return title;
	}
	
	public List<BookInfo> getChapters(){
		return chapters;
	}
	
	public String getAuthor(){
		return author;
	}
	
	public int getSize(){
		return size;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show through
	 * getChapters.
	 */
	public void setChapters(List<BookInfo> chapters) {
		this.chapters = chapters;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSize(int size) {
		this.size = size;
	}


}
