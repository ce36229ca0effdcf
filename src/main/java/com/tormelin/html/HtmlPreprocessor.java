package com.tormelin.html;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the small HTML snippets (fontc colour spans, links, line breaks) that ContentFormatter
 * and Html.fromHtml render.
 */
public class HtmlPreprocessor {

	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

	/**
	 * Wraps text in a fontc span of the given colour; an empty colour takes the app's highlight
	 * red.
	 */
	public static String highlight(String text, String color) {
		if (TextUtils.isEmpty(color)) {
			color = String.format("#%06X", 0xFFFFFF & ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
		}
		return "<fontc color='" + color + "'>" + TextUtils.htmlEncode(text == null ? "" : text) + "</fontc>";
	}

	public static String buildLink(String text, String url) {
		return "<a href='" + url + "'>" + TextUtils.htmlEncode(text == null ? "" : text) + "</a>";
	}

	/**
	 * Server text keeps its line breaks when shown as HTML.
	 */
	public static String preprocess(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("\r\n", "\n").replace("\n", "<br/>");
	}

	/**
	 * Prepares text for HTML and highlights every number in it.
	 */
	public static String process(String text, String color) {
		Matcher m = NUMBER.matcher(preprocess(text));
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement(highlight(m.group(), color)));
		}
		m.appendTail(out);
		return out.toString();
	}
}
