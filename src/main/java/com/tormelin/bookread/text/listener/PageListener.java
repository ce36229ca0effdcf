/*
 * Callback interface with one method taking the changed page index.
 */
package com.tormelin.bookread.text.listener;

public interface PageListener {
    void onPageIndexChanged(int index);
}
