package com.tormelin.favorite;

/**
 * A plain record of a book's id, name and timestamp, stored in FavoriteCache under the book id.
 */
public class FavoriteEntry {
    public String bookId;
    public String bookName;
    public long timestamp;
}
