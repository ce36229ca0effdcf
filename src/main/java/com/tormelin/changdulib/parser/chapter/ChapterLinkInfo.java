package com.tormelin.changdulib.parser.chapter;

/**
 * A link shown at the end of a chapter: icon, text and the action it opens.
 */
public class ChapterLinkInfo {
	public String text;
	public String iconUrl;
	public String jumpUrl;
}
