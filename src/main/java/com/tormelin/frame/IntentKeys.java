/*
 * Names the intent extra keys for a book id and a source id.
 */
package com.tormelin.frame;

public interface IntentKeys {
    String BOOK_ID_KEY = "BOOK_ID_KEY";
    String FROM_ID_KEY = "from_id";
}
