/*
 * Carries a user id and a positive count from the shelf count request.
 */
package com.tormelin.bookshelf;

public class ShelfCountResult {
    public String userId = null;

    public int count = 0;

    public ShelfCountResult(String userId, int count) {
        this.userId = userId;
        this.count = count;
    }
}
