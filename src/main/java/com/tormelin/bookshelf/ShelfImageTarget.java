/*
 * Describes one image load for the shelf: the target ImageView and a placeholder drawable, plus
 * one identifier for what to load. The identifier is a position, a book or a string key, and each
 * constructor sets just one of them. Fields a constructor does not set keep their defaults:
 * position 0, key and book null, enabled true, and no item view. The book, item view and enabled
 * flag can be changed after construction; position, key, image and placeholder cannot.
 */
package com.tormelin.bookshelf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ShelfImageTarget {
    private ImageView image;
    private int position = 0;
    private String key = null;
    private BookshelfManager.BookshelfItem book = null;
    private Drawable placeholder;
    private boolean enabled = true;
    private View itemView;

    public ShelfImageTarget(ImageView image, Drawable loading) {
        this.image = image;
        this.placeholder = loading;
    }

    public BookshelfManager.BookshelfItem getBook() {
        return book;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public View getItemView() {
        return itemView;
    }

    public String getKey() {
        return key;
    }

    public ImageView getImage() {
        return image;

    }

    public int getPosition() {
        return position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBook(BookshelfManager.BookshelfItem book) {
        this.book = book;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param image   目标view
     * @param loading placeholder
     * @param index   位置
     */
    public ShelfImageTarget(ImageView image, Drawable loading, int index) {
        // Only this constructor sets a non-zero position.
        this.image = image;
        this.placeholder = loading;
        this.position = index;
    }

    /**
     * Identifies the load by book; key stays null and position stays 0.
     */
    public ShelfImageTarget(ImageView image, Drawable loading, BookshelfManager.BookshelfItem book) {
        this.image = image;
        this.placeholder = loading;
        this.book = book;
    }

    public ShelfImageTarget(ImageView image, Drawable loading, String key) {
        this.image = image;
        this.placeholder = loading;
        this.key = key;
    }

    /**
     * The only constructor that also records the row's item view at construction time.
     */
    public ShelfImageTarget(View view, ImageView image, Drawable loading, String key) {
        this.itemView = view;
        this.image = image;
        this.placeholder = loading;
        this.key = key;
    }

}
