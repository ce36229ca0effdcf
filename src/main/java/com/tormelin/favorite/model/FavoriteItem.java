/*
 * Mutable record of a favorited book's identity, location, marks and reading progress, used as row
 * data by the two list adapters. It implements FileItem only nominally: every FileItem method
 * returns a fixed 0, false or null, and setIcon drops its argument, so callers read the
 * list-facing data through the plain getters instead. Several fields start with non-null or
 * sentinel defaults that the adapters rely on when they format rows.
 */
package com.tormelin.favorite.model;

import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.file.item.FileItem;

public class FavoriteItem implements FileItem {
    private String bookId;
    private String bookName;
    /**
     * Starts as the empty string because both adapters call getPath().endsWith and substring
     * without a null check. Only an explicit setPath(null) makes those calls throw.
     */
    private String path = "";
    private String sourceUrl;
    private String author;
    private int pageCount;
    private long timestamp;

    public String getSummary() {
        return summary;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPageCount() {
        return pageCount;
    }

    private int type = 0;
    /**
     * FavoriteDetailAdapter hands this straight to the summary text view, so the empty default
     * gives a blank line when no summary was set.
     */
    private String summary = "";
    /**
     * FavoriteMainAdapter overwrites this with the row's display name each time it binds the item,
     * not with an image path.
     */
    private String cover;
    private String time = "";
    private int markCount;

    private long createTime = 0;

    private int readPosition;

    /**
     * FavoriteDetailAdapter shows this as "[n%]", so 45 renders as "[45%]". No range is enforced
     * here.
     */
    private int percent;

    private int status = 1;
    private int sortOrder = 0;

    private String chapterName = "";
    /**
     * Stays -1 until setLastChapterIndex is called, which lets a caller tell an unset index apart
     * from chapter 0.
     */
    private int lastChapterIndex = -1;

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setMarkCount(int markCount) {
        this.markCount = markCount;
    }

    public void setLastChapterIndex(int lastChapterIndex) {
        this.lastChapterIndex = lastChapterIndex;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setAuthor(String band) {
        this.author = band;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookId() {
        return bookId;
    }

    public String getPath() {
        return path;
    }

    public int getMarkCount() {
        return markCount;
    }

    public String getAuthor() {
        return author;
    }

    public int getLastChapterIndex() {
        return lastChapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public int getReadPosition() {
        return readPosition;
    }

    public int getPercent() {
        return percent;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * This and the following FileItem overrides return constants. Generic FileItem code therefore
     * sees every FavoriteItem as kind 0, not a file, with no title, description, icon or image
     * path.
     */
    @Override
    public int getItemKind() {
        return 0;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public int getItemCode() {
        return 0;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getItemStyle() {
        return 0;
    }

    @Override
    public String getListName() {
        return null;
    }

    /**
     * Discards the drawable, so getIcon keeps returning null.
     */
    @Override
    public void setIcon(Drawable icon) {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getImagePath() {
        return null;
    }
}
