/*
 * Mutable record of a shelf position, a book and an optional tag.
 */
package com.tormelin.bookshelf;

import android.text.TextUtils;

public class ShelfEntry {
    private int position;
    private BookshelfManager.BookshelfItem book;
    private String tag;

    public ShelfEntry(int position, BookshelfManager.BookshelfItem book, String tag) {
        this.position = position;
        this.book = book;
        this.tag = tag;
    }

    public BookshelfManager.BookshelfItem getBook() {
        return book;
    }

    public String getTag() {
        return tag;
    }

    public int getPosition() {
        return position;
    }

    /**
     * False for both a null and an empty tag.
     */
    public boolean hasTag() {
        return !TextUtils.isEmpty(tag);
    }

    public void setBook(BookshelfManager.BookshelfItem book) {
        // Calls equals on the current book, so the entry must have been built with a non-null book
        // before setBook is used.
        if (!this.book.equals(book)) {
            this.book = book;
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPosition(int position) {
        if (position != this.position) {
            this.position = position;
        }
    }
}
