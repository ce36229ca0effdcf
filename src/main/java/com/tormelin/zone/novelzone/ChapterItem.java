/*
 * Serializable value object for one chapter, holding identifiers, display name, author, status,
 * price, VIP level, size and cover. Identity rests on key alone: equals and hashCode both read
 * only key, so two items with the same key count as one in hashed collections whatever their other
 * fields hold. ChapterLoader uses getName and getExtension to name a downloaded file, and
 * ChapterViewHolder reads name, status, free flag and VIP level to draw a row.
 */
package com.tormelin.zone.novelzone;

import android.text.TextUtils;

import java.io.Serializable;

public class ChapterItem implements Serializable {
    /**
     * Fixed version id, so serialized items stay readable while the serialized form stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String key;
    private String title = null;
    /**
     * Defaults to an empty string, unlike the other text fields, so getSubtitle returns non-null
     * until setSubtitle is given null.
     */
    private String subtitle = "";
    private String url = null;
    private String ignored = null;
    private String name = null;
    private String author = null;
    private int status = 0;
    private int index;
    private boolean free = false;
    private int size;
    private int pageCount;
    private String path;
    private int vipLevel;
    private int price;
    private int discount;
    private String coverUrl;

    /**
     * Fills only the seven given fields; title, url, path, price, size and the other numbers keep
     * their defaults (null or zero) until set.
     */
    public ChapterItem(String id, String author, String key,
                       String name, int status, boolean free,
                       String ignored) {
        this.id = id;
        this.key = key;
        this.author = author;
        this.name = name;
        this.status = status;
        this.free = free;
        this.ignored = ignored;
    }

    public ChapterItem() {

    }

    public final String getId() {
        return id;
    }


    public final String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIgnored() {
        return ignored;
    }

    public final int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getAuthor() {
        return author;
    }

    public String getKey() {
        return key;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof ChapterItem)) {
            return false;
        }

        ChapterItem comparedItem = (ChapterItem) o;
        // An item whose key is null or empty is unequal to every object, itself included;
        // otherwise keys are compared with String.equals, and a null key on the other object gives
        // false.
        if (TextUtils.isEmpty(this.key)) {
            return false;
        }

        return this.key.equals(comparedItem.key);
    }

    /**
     * Always .zip; ChapterLoader.seekTo appends it to the name to form the download file name, so
     * a name Chapter1 becomes Chapter1.zip.
     */
    public String getExtension() {
        return ".zip";
    }

    public int hashCode() {
        // A null key hashes to 0, which stays consistent with equals because only non-empty keys
        // ever compare equal.
        return key == null ? 0 : key.hashCode();
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getSize() {
        return size;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public int getPrice() {
        return price;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isFree() {
        return free;
    }

    public int getDiscount() {
        return discount;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIgnored(String ingored) {
        this.ignored = ingored;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Takes an int flag rather than a boolean: only 1 makes the item free, so 0, 2 or -1 all store
     * false.
     */
    public void setFree(int hadOrder) {
        this.free = hadOrder == 1;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
