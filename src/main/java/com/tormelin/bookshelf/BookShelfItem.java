/*
 * Mutable record for one shelf entry; a new item defaults to the lib source, an empty remark and
 * tag, zero counters and the NONE state.
 */
package com.tormelin.bookshelf;

public class BookShelfItem {
    public final static String DEFAULT_SOURCE = "lib";
    public int type;
    public String path;
    public String title;
    public String author;
    public String cover;
    public long lastReadTime = 0;
    public String remark = "";
    public int count = 0;
    public String source = DEFAULT_SOURCE;
    public int flags = 0;
    public BookshelfManager.ItemState state = BookshelfManager.ItemState.NONE;
    public String tag = "";
}
