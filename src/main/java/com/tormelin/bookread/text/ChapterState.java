/*
 * Holds one chapter's purchase and download status as a serializable bean: titles, a price, a paid
 * flag, a three-valued purchase state and a downloaded flag, plus an index that can be filled from
 * an attached chapter-info object.
 */
package com.tormelin.bookread.text;

import java.io.Serializable;

public class ChapterState implements Serializable {
	private static final long serialVersionUID = 1414126630815712320L;
	/**
	 * 章节标题
	 */
	private String title = null;

	/**
	 * 章节标题
	 */
	private String chapterTitle = null;

	/**
	 * 是否支付过
	 */
	private boolean paid = false;

	/**
	 * 章节价格
	 */
	private int price = 0;

	/**
	 * 章节信息
	 */
	private com.tormelin.chapterbuy.ChapterState chapterInfo = null;

	/**
	 * 0表示未确定是否购买，1表示已经购买，-1表示获取不到
	 */
	private int state = 0;

	private boolean downloaded = false; // 已下载

	/**
	 * Kept in step with the attached chapter info: setChapterInfo overwrites it from any non-null
	 * object, so a later setChapterIndex call holds only until the next setChapterInfo.
	 */
	private int chapterIndex;

	public int getPrice() {
		return price;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public int getState() {
		return state;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public com.tormelin.chapterbuy.ChapterState getChapterInfo() {
		return chapterInfo;
	}

	public String getTitle() {
		return title;
	}

	public boolean isPaid() {
		return paid;
	}

	/**
	 * True only after markBought; a new object (state 0) and one marked failed (state -1) both
	 * return false.
	 */
	public boolean isBought() {
		return this.state == 1;
	}

	/**
	 * True only after markFailed; there is no way back to state 0 once either mark has been
	 * applied.
	 */
	public boolean isFailed() {
		return this.state == -1;
	}
	
	public boolean isDownloaded() {
		return this.downloaded;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public void markBought() {
		this.state = 1;
	}

	public void markFailed() {
		this.state = -1;
	}
	
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setChapterInfo(com.tormelin.chapterbuy.ChapterState chapterInfo) {
		this.chapterInfo = chapterInfo;
		// Passing null clears the info but leaves the previous index in place.
		if (chapterInfo != null) {
			this.chapterIndex = chapterInfo.getChapterIndex();
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
