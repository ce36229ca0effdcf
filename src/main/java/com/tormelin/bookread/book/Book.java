/*
 * Holds the store's description of an online book and stores it with Java serialization. save
 * writes one object to the info file of the book's chapter folder, and fromFile reads it back,
 * returning null instead of throwing so callers can treat a missing or unreadable file as no saved
 * book.
 */
package com.tormelin.bookread.book;

import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An online book as the store describes it, also kept as the "info" file in the folder its
 * downloaded chapters are saved to.
 */
public class Book implements Serializable {

	/**
	 * Fixed so info files written earlier still read back after compatible changes such as added
	 * fields; removing or retyping a field can make fromFile return null.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String siteId;
	private String url;
	private String urlParams;
	private int bookType;
	private int sourceType;
	private int type;
	private int subType;
	private String license;
	private String path;
	private String chapterUrl;
	private String chaptersUrl;
	private int chapterIndex;
	private int chapterCount;
	private String displayName;
	private String resourceId;
	private int flag;
	private int format;
	private int status;
	private String cid;
	private String cname;
	private String author;
	private String updateTime;
	private String length;
	private String downloadUrl;
	private String postersUrl;
	private String introduce;
	private boolean vip;

	/**
	 * Writes the book to the "info" file of its chapter folder: download/&lt;key&gt;/info, or
	 * &lt;key&gt;/info for an absolute folder path.
	 */
	public static void save(String key, Book book) {
		// A key starting with "/" is taken as the folder itself; any other key goes through
		// AppUtils.decodeRegex and is placed under download/ in the writable storage path.
		String dir = key.startsWith("/") ? key : StorageUtils.getWritablePath("download/" + AppUtils.decodeRegex(key));
		File file = new File(dir, "info");
		// Creates the folder first so the output stream can open in a new folder; if that fails,
		// the open throws and the catch below logs it.
		file.getParentFile().mkdirs();
		try {
			// Any earlier info file in the folder is replaced.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(book);
			} finally {
				// Closing the object stream also closes the file stream under it, even when
				// writeObject throws.
				out.close();
			}
		} catch (Exception e) {
			// Failures are only logged; the caller gets no sign that nothing was saved.
			Logger.error(e);
		}
	}

	/**
	 * Reads a book saved by save; null when the file is missing or unreadable.
	 */
	public static Book fromFile(File file) {
		// A null, missing or directory path returns null at once, without logging.
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			FileInputStream fin = new FileInputStream(file);
			try {
				ObjectInputStream in = new ObjectInputStream(fin);
				// The cast fails for a file holding another type, and class changes that break
				// serialization make readObject fail; the catch turns both into null.
				return (Book) in.readObject();
			} finally {
				// Closing the file stream in finally releases the file even when reading fails.
				fin.close();
			}
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlParams(String urlParams) {
		this.urlParams = urlParams;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubType() {
		return subType;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getChapterUrl() {
		return chapterUrl;
	}

	public void setChapterUrl(String chapterUrl) {
		this.chapterUrl = chapterUrl;
	}

	public String getChaptersUrl() {
		return chaptersUrl;
	}

	public void setChaptersUrl(String chaptersUrl) {
		this.chaptersUrl = chaptersUrl;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setPostersUrl(String postersUrl) {
		this.postersUrl = postersUrl;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}
}
