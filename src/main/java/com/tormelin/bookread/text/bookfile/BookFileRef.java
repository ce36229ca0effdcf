/*
 * Pairs a local-file favorite with its File; both public fields may be null and can be reassigned.
 */
package com.tormelin.bookread.text.bookfile;

import com.tormelin.favorite.model.LocalFileFavorite;

import java.io.File;

public class BookFileRef {
	public LocalFileFavorite book = null;
	public File file = null;
	
	public BookFileRef(LocalFileFavorite book, File file) {
		this.book = book;
		this.file = file;
	}
}
