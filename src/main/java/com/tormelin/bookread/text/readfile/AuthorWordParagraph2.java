/*
 * Places an author's-word block on a reading page as an inflated AuthorWordView sized to the
 * typesetter's width. The AuthorWordInfo passed in is kept, and bindView hands it to the view
 * together with this paragraph. The copy constructor shares that info and points the copied view
 * at the new paragraph.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.LayoutInflater;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.changdulib.parser.chapter.AuthorWordInfo;

public class AuthorWordParagraph2 extends ViewPage<AuthorWordView> {
	private static boolean debugEnabled = AppConfig.debugLog;
	private AuthorWordInfo callback = null;

	public AuthorWordParagraph2(
			Context context,
			StringBuffer text,
			AuthorWordInfo callback, AbstractTextTypesetter typesetter) {
		super(context, text, typesetter.getWidth());
		this.callback = callback;
	}

	@Override
	void bindView(AuthorWordView view) {
		if (callback != null) {
			this.view.bind(callback, this);
		}
	}

	@Override
	AuthorWordView createView(Context context) {
		return (AuthorWordView) LayoutInflater.from(context).inflate(
				R.layout.layout_readview_author_word, null);
	}

	public AuthorWordParagraph2(AuthorWordParagraph2 other) {
		super(other);
		this.callback = other.callback;
		this.view.setParagraph(this);
	}
}
