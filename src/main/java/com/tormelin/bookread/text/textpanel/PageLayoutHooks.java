/*
 * Two static hooks named for before and after a paragraph is laid out on a panel; both bodies are
 * empty.
 */
package com.tormelin.bookread.text.textpanel;

import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.changdulib.chapter.ChapterSource;

public class PageLayoutHooks {
	public static void beforeLayout(ChapterSource data, TextPanel2 page, ReadPage input) {
	}

	public static void afterLayout(ChapterSource data, TextPanel2 page, ReadPage input) {
	}
}
