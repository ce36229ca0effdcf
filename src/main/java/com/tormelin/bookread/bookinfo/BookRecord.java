/*
 * Mutable record with public fields and no logic, read and written directly by callers: a shelf
 * book's identity, update counts, and its push, notification and reading-position flags.
 */
package com.tormelin.bookread.bookinfo;

/**
 * A store book on the shelf (.ndl stub) with its update and new-chapter push state, as kept in
 * the ndl database.
 */
public class BookRecord {
	public String absoluteFileName;
	public String bookId;
	public String bookName;
	public int resType;
	public long latestUpdateTime;
	public String readUrl;
	public boolean newUpdate;
	public int chapterCount;
	public int newChapterCount;
	public String latestChapter;
	public boolean notifyChapterPush;
	public boolean notifyBookShelf;
	public boolean isFull;
	public boolean isMuted;
	public boolean isLocked;
	public boolean isSilent;
	public int pushState;
	public boolean pushToShelf;
	public String siteId;
	public int chapterIndex;
	public int readIndex;
	public int selectedChapterIndex;
	public boolean chapterMissing;
	public boolean needToJumpNext;

	/**
	 * Leaves every field at its Java default (null, 0 or false) for callers that fill the fields
	 * one by one.
	 */
	public BookRecord() {
	}

	/**
	 * Sets only the ten fields it takes; the flags, push state, site id and reading positions keep
	 * their defaults.
	 */
	public BookRecord(String absoluteFileName, String bookId, String bookName, int resType, long latestUpdateTime,
			String readUrl, boolean newUpdate, int chapterCount, int newChapterCount, String latestChapter) {
		this.absoluteFileName = absoluteFileName;
		this.bookId = bookId;
		this.bookName = bookName;
		this.resType = resType;
		this.latestUpdateTime = latestUpdateTime;
		this.readUrl = readUrl;
		this.newUpdate = newUpdate;
		this.chapterCount = chapterCount;
		this.newChapterCount = newChapterCount;
		this.latestChapter = latestChapter;
	}
}
