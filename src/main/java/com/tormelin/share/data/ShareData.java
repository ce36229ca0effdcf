/*
 * Holds the content of one share request as six strings: image URL, title, caption, description,
 * link and an extra value. Fields are public and also have plain getters and setters. The
 * no-argument constructor leaves every field null, and the six-argument constructor sets them all
 * in declaration order. Nothing here checks or converts the values, so callers must handle null or
 * empty strings themselves.
 */
package com.tormelin.share.data;

public class ShareData {

    public String imageUrl;
    public String title;
    public String caption;
    public String description;
    public String link;
    public String extra;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public String getExtra() {
        return extra;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Argument order matches the field order: imageUrl, title, caption, description, link, extra.
     */
    public ShareData(String imageUrl, String title, String caption, String description, String link, String extra) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.caption = caption;
        this.description = description;
        this.link = link;
        this.extra = extra;
    }

    public ShareData() {
    }
}
