package com.tormelin.changdulib.chapter;

/**
 * One paragraph read from a chapter: its text, the file offset of each character, its paragraph
 * type (see ReadPage.createPage) and the data a non-text paragraph shows.
 */
public class ChapterData {

	public long offset;
	public int type;
	public Object extra;
	public int index;
	private String content;
	private long[] offsets;

	/**
	 * The author's words attached to a chapter.
	 */
	public static class AuthorInfo {
		public String title;
		public String authorName;
		public String avatar;
		public String content;
		public String tag;
		public String buttonText;
		public String link;
	}

	/**
	 * A chapter tag of the author.
	 */
	public static class AuthorTag {
		public String name;
	}

	/**
	 * A user avatar line: the picture and what tapping it opens.
	 */
	public static class AvatarInfo {
		public String avatarUrl;
		public String targetId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Sets the text with the file offset of each character plus one past the end.
	 */
	public void setContent(String content, long[] offsets) {
		this.content = content;
		this.offsets = offsets;
	}

	public int getLength() {
		return content == null ? 0 : content.length();
	}

	/**
	 * File offset of character charIndex; getLength() gives the offset just past the text.
	 */
	public long getOffset(int charIndex) {
		if (offsets != null && charIndex >= 0 && charIndex < offsets.length) {
			return offsets[charIndex];
		}
		return offset + charIndex;
	}
}
