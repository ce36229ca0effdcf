/*
 * Places a chapter-link block on a reading page. The view is inflated from the application
 * context, sends its actions back to this paragraph, and receives the ChapterLinkInfo in bindView
 * when one was given. The copy constructor shares the same link info.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.LayoutInflater;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.changdulib.parser.chapter.ChapterLinkInfo;

public class ChapterLinkParagraph extends ViewPage<ChapterLinkView> {
	private static boolean debugEnabled = AppConfig.debugLog;
	private ChapterLinkInfo callback = null;

	public ChapterLinkParagraph(
			Context context,
			StringBuffer text,
			ChapterLinkInfo callback, AbstractTextTypesetter typesetter) {
		super(context, text, typesetter.getWidth());
		this.callback = callback;
	}

	@Override
	void bindView(ChapterLinkView view) {
		// Without link info, the view keeps whatever its layout inflated.
		if (callback != null) {
			this.view.setLinkData(callback);
		}
	}

	@Override
	ChapterLinkView createView(Context context) {
		ChapterLinkView view = (ChapterLinkView) LayoutInflater.from(
				ApplicationInit.appContext).inflate(
				R.layout.layout_readview_chapter_link, null);
		// The view sends its actions to this paragraph instance.
		view.setActionListener(this);
		return view;
	}

	public ChapterLinkParagraph(ChapterLinkParagraph other) {
		super(other);
		this.callback = other.callback;
	}
}
