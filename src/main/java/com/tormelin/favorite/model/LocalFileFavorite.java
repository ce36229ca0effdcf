/*
 * Describes a local file in the favorites list with the same FileItem behaviour as
 * LocalBookFavorite, plus memo and subtitle fields and a status that starts at 1. Item kind, code
 * and style are constants. The name, title and image-path methods branch on the lowercased
 * extension of filePath: .jpg, .gif and .bmp count as images and .zip uses zipName. Every FileItem
 * method that reads filePath needs setFilePath to have run first.
 */
package com.tormelin.favorite.model;

import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.file.item.FileItem;

import java.io.File;

public class LocalFileFavorite implements FileItem {

    private Drawable icon;
    private String filePath;
    private String note;

    private String remark;
    private int readCount;

    public int getReadCount() {
        return readCount;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    /**
     * Starts at -1 rather than 0, so a record whose read time was never set can be told apart from
     * one set to zero.
     */
    private long lastReadTime = -1L;

    public int getWordCount() {
        return wordCount;
    }

    private int wordCount;
    private int status = 1;

    public int getStatus() {
        return this.status;
    }

    private String series;

    public String getSeries() {
        return series;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    private int downloadState;

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public int getItemKind() {
        return this.itemKind;
    }

    @Override
    public int getItemCode() {
        return this.typeId;
    }

    @Override
    public int getItemStyle() {
        return 101;
    }

    /**
     * Hits the file system on each call. setFilePath must run first, because a null path makes the
     * File constructor throw NullPointerException.
     */
    public boolean isFileExists() {
        File file = new File(this.filePath);
        return file.exists();
    }

    public String getFilePath() {
        return this.filePath;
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

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public String getCategory() {
        return this.category;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public String getZipName() {
        return this.zipName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    private String displayName;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getTag() {
        return this.tag;
    }

    public String getRemark() {
        return this.remark;
    }

    private int type;
    private String publisher;
    private long modifiedTime;
    private String tag;

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterId() {
        return this.chapterId;
    }

    private int chapterId;
    private String memo;

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMemo() {
        return this.memo;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    private String subtitle;
    private int sortIndex;

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    private String name;
    private long createTime;

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return this.type;
    }

    public String getNote() {
        return this.note;
    }

    public String getPublisher() {
        return this.publisher;
    }

    /**
     * Returns null for both a null name and the stored text "null". Otherwise it returns the
     * trimmed name, so " Notes\n" gives "Notes".
     */
    public String getName() {

        if (name == null || name.equals("null"))
            return null;
        else
            return this.name.trim();
    }

    public long getCreateTime() {
        return this.createTime;
    }

    /**
     * Fixed code returned by getItemCode for every instance.
     */
    private final int typeId = 10001;

    /**
     * For an image path, returns the file name without directory or extension, e.g.
     * "/dcim/IMG_01.Bmp" gives "IMG_01". Otherwise it returns name as stored, without getName's
     * trimming or "null" check.
     */
    @Override
    public String getListName() {
        String pathLower = this.filePath.toLowerCase();
        boolean isFiles = pathLower.endsWith(".jpg") || pathLower.endsWith(".gif") || pathLower.endsWith(".bmp");    // 图片文件显示名称获取文件名
        if (isFiles) {
            // Both indices come from the original-case path. Since the path ends in an image
            // extension and '/' cannot fall after its dot, the start index never exceeds the end
            // index.
            return this.filePath.substring(this.filePath.lastIndexOf("/") + 1, this.filePath.lastIndexOf("."));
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
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Upper-case ".ZIP" also matches, since the comparison is done after lowercasing. In that case
     * zipName is returned, which is null if never set; otherwise the text after the last '/' is
     * returned.
     */
    @Override
    public String getTitle() {
        if (this.filePath.toLowerCase().endsWith(".zip"))
            return this.zipName;
        return this.filePath.substring(this.filePath.lastIndexOf('/') + 1);
    }

    /**
     * Returns the full path for .jpg, .bmp or .gif in any letter case, and null otherwise.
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

    /**
     * Declared last but still set when the object is built, so getItemKind returns this value from
     * construction on.
     */
    private final int itemKind = 7;
}
