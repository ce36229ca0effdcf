/*
 * Describes a local book file in the favorites list, with file, reading-progress and catalogue
 * fields, and fulfils FileItem from its file path. The list-facing methods branch on the path's
 * lowercased extension. Paths ending in .jpg, .gif or .bmp are treated as images and named after
 * the file. Paths ending in .zip take their title from zipName. Other paths fall back to the name
 * field or to the last path segment. Most of these methods read filePath directly, so setFilePath
 * must be called before any of them.
 */
package com.tormelin.favorite.model;

import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.file.item.FileItem;

import java.io.File;

public class LocalBookFavorite implements FileItem {

    /**
     * Returned unchanged by getItemCode. The field is final, so every instance reports the same
     * code.
     */
    private final int typeCode = 10001;
    private Drawable icon;

    /**
     * Returned by getItemKind. The field is final and identical for every instance.
     */
    private final int itemKind = 7;

    private long fileSize;
    private String remark;

    public int getReadCount() {
        return readCount;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getRemark() {
        return remark;
    }

    private int readCount = 0;
    private long lastReadTime;

    public long getLastReadTime() {
        return lastReadTime;
    }

    public int getWordCount() {
        return wordCount;
    }

    private int wordCount;

    private int chapterId;

    public int getChapterId() {
        return chapterId;
    }

    private String series;

    public String getSeries() {
        return series;
    }

    private int downloadState;

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public int getItemKind() {
        return itemKind;
    }

    @Override
    public int getItemCode() {
        return typeCode;
    }

    /**
     * Fixed style code, the same for every instance.
     */
    @Override
    public int getItemStyle() {
        return 101;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    private String alias;

    private String filePath;

    /**
     * Checks the disk on every call, with no caching. filePath must be set first, because
     * java.io.File throws NullPointerException for a null path.
     */
    public boolean isFileExists() {
        File file = new File(filePath);
        return file.exists();
    }

    public String getFilePath() {
        return filePath;
    }

    private String zipName;
    private String category;
    private int pageCount;

    public void setSeries(String series) {
        this.series = series;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNote() {
        return note;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getZipName() {
        return zipName;
    }

    private String note;

    public String getCategory() {
        return category;
    }

    private int progress;
    private int rating = 0;

    public int getProgress() {
        return progress;
    }

    public int getRating() {
        return rating;
    }

    private int sortIndex;
    private String tag;

    public int getSortIndex() {
        return sortIndex;
    }

    public String getTag() {
        return tag;
    }

    private long modifiedTime;
    private String displayName;

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    private String author;
    private int orderIndex;

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    private boolean selected = false;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAuthor() {
        return author;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    private int type;
    private String publisher;

    public void setType(int type) {
        this.type = type;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public int getType() {
        return type;
    }

    public String getPublisher() {
        return publisher;
    }

    private String name;
    private long createTime;

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Treats both a missing name and the literal text "null" as absent and returns null. Otherwise
     * it strips surrounding whitespace, so "  Dune " becomes "Dune".
     */
    public String getName() {
        if (name == null || name.equals("null"))
            return null;
        else
            return name.trim();
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * For an image path, returns the file name between the last '/' and the last '.', so
     * "/sdcard/pics/Cat.JPG" gives "Cat"; a path with no '/' starts at index 0. Any other path
     * returns the raw name field, which, unlike getName, is neither trimmed nor checked for
     * "null".
     */
    @Override
    public String getListName() {

        String pathLower = this.filePath.toLowerCase();
        // The extension test runs on a lowercased copy so ".JPG" matches, while the substring
        // below cuts the original path and keeps its case. Because the path ends in one of these
        // extensions, the last '.' is always the extension's dot.
        boolean isFiles = pathLower.endsWith(".jpg") || pathLower.endsWith(".gif") || pathLower.endsWith(".bmp");
        if (isFiles) {
            String a = this.filePath.substring(this.filePath.lastIndexOf("/") + 1,
                    this.filePath.lastIndexOf("."));

            return a;
        } else {
            return this.name;
        }
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return this.icon;
    }

    @Override
    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    /**
     * A path ending in .zip is titled by zipName, which is null until setZipName runs. Any other
     * path gives everything after the last '/', e.g. "/books/a.txt" gives "a.txt".
     */
    @Override
    public String getTitle() {
        if (this.filePath.toLowerCase().endsWith(".zip"))
            return this.zipName;
        return this.filePath.substring(this.filePath.lastIndexOf('/') + 1);
    }

    /**
     * Returns the full path only for the same three image extensions that getListName recognises,
     * and null for everything else, including other image formats such as .png.
     */
    @Override
    public String getImagePath() {
        String pathLower = this.filePath.toLowerCase();

        boolean isFiles = pathLower.endsWith(".jpg") || pathLower.endsWith(".bmp") || pathLower.endsWith(".gif");
        if (isFiles) {

            return this.filePath;
        }
        return null;
    }

}
