package com.tormelin.changdulib.ebook;

/**
 * Kinds of book a parser reads.
 */
public interface BookType {
	int BookType_Text = 1;
	int BookType_Cartoon = 2;
}
