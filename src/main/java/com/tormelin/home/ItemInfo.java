/*
 * Holds one book entry and defines when two entries count as the same book.
 */
package com.tormelin.home;

import android.text.TextUtils;

public class ItemInfo {

    public int bookType;

    /**
     * 书籍guid
     */
    public String bookGuid;

    public long updateTime;

    /**
     * 书籍名称
     */
    public String bookName;

    /**
     * 书籍作者名称
     */
    public String authorName;

    public String coverUrl;

    public String summary;
    public int chapterCount;

    public int position;

    public String sourceKey;

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;

        ItemInfo other = (ItemInfo) o;
        // When both sides have a sourceKey, only name, author, type and sourceKey decide, ignoring
        // case. So entries named "Abc" and "ABC" with the same author, type and key are equal
        // whatever their guid or updateTime.
        if (!TextUtils.isEmpty(sourceKey) && !TextUtils.isEmpty(other.sourceKey)) {
            return this.bookName.equalsIgnoreCase(other.bookName)
                    && this.authorName.equalsIgnoreCase(other.authorName)
                    && this.bookType == other.bookType
                    && this.sourceKey.equalsIgnoreCase(other.sourceKey)
                    ;
        } else {
            // Otherwise both guids must be non-empty, or the result is false. Guid, updateTime,
            // name, author, cover URL, type and chapter count must then all agree.
            return !TextUtils.isEmpty(bookGuid)
                    && !TextUtils.isEmpty(other.bookGuid)
                    && this.updateTime == other.updateTime
                    && this.bookGuid.equalsIgnoreCase(other.bookGuid)
                    && this.bookName.equalsIgnoreCase(other.bookName)
                    && this.authorName.equalsIgnoreCase(other.authorName)

                    && (this.coverUrl == null ? other.coverUrl == null : this.coverUrl.equalsIgnoreCase(other.coverUrl))

                    && this.bookType == other.bookType
                    && this.chapterCount == other.chapterCount;
        }
    }

    @Override
    public int hashCode() {
        // The hash is taken from bookType alone, which both equality branches compare.
        return bookType;
    }
}
