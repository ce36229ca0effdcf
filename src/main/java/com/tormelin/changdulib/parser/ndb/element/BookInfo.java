/*
 * Plain mutable holder of book metadata, with a getter and setter per field and no logic between
 * them. Text fields start as null, and the int fields pageSize, pageCount and revision start at 0
 * until set.
 */
package com.tormelin.changdulib.parser.ndb.element;

/**
 * 保存当前书籍一部分附属信息
 *
 */
public class BookInfo {

	/**
	 * name and title are separate fields with separate setters; nothing here keeps them in step.
	 */
	private String name;

	private String author;

	/**
	 * pageCount is not derived from pageSize or from any other field; each is only what its setter
	 * was given.
	 */
	private int pageSize;

	private int pageCount;

	private String lastChapter;

	private String summary;

	/**
	 * Counts are ints and the size is kept as the text stored for it; no check keeps them non-negative.
	 */
	private String fileSize;

	private String genre;

	/**
	 * Links such as coverUrl and sourceUrl are kept as plain strings and are never parsed or
	 * checked here.
	 */
	private String coverUrl;

	private String publisher;

	private String status;

	private String intro;
	
	private String sourceUrl;
	
	/**
	 * A revision left at its default of 0 cannot be told apart from one explicitly set to 0.
	 */
	private int revision;
	
	private String title;
	
	private String filePath;

	private String type;

	/**
	 * publishDate is stored as the given text, so its format is whatever the caller supplies.
	 */
	private String publishDate;

	public void setType(String type) {
		this.type = type;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public int getPageCount() {
		return pageCount;
	}

	public String getLastChapter() {
		return lastChapter;
	}

	public String getSummary() {
		return summary;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getGenre() {
		return genre;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getIntro() {
		return intro;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getAuthor() {
		return author;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getRevision() {
		return revision;
	}

	public String getFilePath() {
		return filePath;
	}
	

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setLastChapter(String lastChapter) {
		this.lastChapter = lastChapter;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

}
