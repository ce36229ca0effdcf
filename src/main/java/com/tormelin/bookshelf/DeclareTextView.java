/*
 * Text view that reads a book_name boolean attribute, with no namespace, once at construction and
 * exposes it through isBookName.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DeclareTextView extends TextView {

    private boolean bookName;

    public DeclareTextView(Context context) {
        this(context, null);
    }

    public DeclareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The code-only constructor passes null attrs, which yields false.
        bookName = attrs != null && attrs.getAttributeBooleanValue(null, "book_name", false);
    }

    public boolean isBookName() {
        return bookName;
    }
}
