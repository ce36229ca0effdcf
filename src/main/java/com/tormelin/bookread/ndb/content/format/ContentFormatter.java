package com.tormelin.bookread.ndb.content.format;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.tormelin.html.FontTagHandler;

import org.xml.sax.XMLReader;

/**
 * Turns the server's small HTML snippets into styled text; "fontc" tags (colour, size, clickable)
 * go to a {@link FontTagHandler}.
 */
public final class ContentFormatter {

	/** Receives the tags that Html itself does not know. */
	public interface TagCallback {
		void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader);
	}

	private ContentFormatter() {
	}

	public static Spanned format(String source) {
		return fromHtml(source, null, new FontTagHandler());
	}

	public static Spanned fromHtml(String source) {
		return fromHtml(source, null, null);
	}

	public static Spanned fromHtml(String source, Html.ImageGetter imageGetter, TagCallback tagCallback) {
		return Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY, imageGetter,
				tagCallback == null ? null : tagCallback::handleTag);
	}
}
