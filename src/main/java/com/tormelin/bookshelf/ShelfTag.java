/*
 * Plain holder pairing an index with a label.
 */
package com.tormelin.bookshelf;

public class ShelfTag {
    public int index;

    public String label;
}
