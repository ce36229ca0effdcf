/*
 * Serializable result object that ChapterBuyManager fills while deciding how a chapter can be
 * read. It carries the state code, the local file path, the download and pay URLs, the price, and
 * the chapter, chapter list and catalog involved. Fields are set through plain setters with no
 * checks, and locked is written directly.
 */
package com.tormelin.chapterbuy;

import android.widget.PopupWindow;

import com.tormelin.zone.novelzone.ChapterCatalog;
import com.tormelin.zone.novelzone.ChapterDataSource;
import com.tormelin.zone.novelzone.ChapterItem;

import java.io.Serializable;

public class ChapterState implements Serializable {

	private static final long serialVersionUID = 1414126630815712321L;
	private String bookId;
	private String bookName;
	private String filePath;
	private String chapterId;
	private int chapterIndex;
	/**
	 * 0 for a bought chapter, otherwise the chapter's price, as ChapterBuyManager sets it.
	 */
	private int price;
	/**
	 * URL of the downloaded text; empty for preview excerpts.
	 */
	private String url;
	private String payUrl;
	private ChapterItem[] chapters;
	/**
	 * Holds a ChapterBuyManager STATE_* value or a raw server code such as 10001; it stays 0 until
	 * setState runs.
	 */
	private int state;
	private ChapterItem chapter;
	/**
	 * PopupWindow does not implement Serializable, so this field must be null whenever the object
	 * goes through Java serialization.
	 */
	private PopupWindow popupWindow;
	private String promptText;
	/**
	 * Declared as ChapterDataSource but set through a ChapterCatalog parameter.
	 */
	private ChapterDataSource readerInfo;
	private boolean preview;
	private boolean autoBuy;
	private String fromId;

	private String errorMessage;

	/**
	 * ChapterBuyManager sets this to true only on states that point to the pay page.
	 */
	public boolean locked = false;

	public final void setChapters(ChapterItem[] chapters) {
		this.chapters = chapters;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final void setChapter(ChapterItem chapter) {
		this.chapter = chapter;
	}

	public final void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	public final void setPromptText(String promptText) {
		this.promptText = promptText;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public final void setReaderInfo(ChapterCatalog readerInfo) {
		this.readerInfo = readerInfo;
	}

	public final void setFromId(String formId) {
		this.fromId = formId;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public final String getBookId() {
		return bookId;
	}

	public final String getBookName() {
		return bookName;
	}

	public final String getFilePath() {
		return filePath;
	}

	public final String getChapterId() {
		return chapterId;
	}

	public final int getChapterIndex() {
		return chapterIndex;
	}

	public final int getPrice() {
		return price;
	}

	public String getUrl() {
		return url;
	}

	public final ChapterItem[] getChapters() {
		return chapters;
	}

	public final int getState() {
		return state;
	}

	public final ChapterItem getChapter() {
		return chapter;
	}

	public final PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public final String getPromptText() {
		return promptText;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public final ChapterDataSource getReaderInfo() {
		return readerInfo;
	}

	public final String getFromId() {
		return fromId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean getAutoBuy() {
		return autoBuy;
	}

	public boolean getPreview() {
		return preview;
	}

	public final void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setAutoBuy(boolean autoBuy) {
		this.autoBuy = autoBuy;
	}

	public final void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public final void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public final void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public final void setPrice(int price) {
		this.price = price;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
