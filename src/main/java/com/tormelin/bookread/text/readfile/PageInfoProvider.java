/*
 * Lets a chapter source supply its ChapterInfo, which buildPage copies into the page.
 */
package com.tormelin.bookread.text.readfile;

public interface PageInfoProvider {
	ChapterInfo getBookInfo();
}
