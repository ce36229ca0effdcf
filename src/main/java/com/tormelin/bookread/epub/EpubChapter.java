package com.tormelin.bookread.epub;

/**
 * One table-of-contents entry of an EPUB: its title, nesting level (1 for top level) and the
 * content file it points to, relative to the unpacked book folder.
 */
public class EpubChapter {
	private final String title;
	private final String filePath;
	private final int level;
	private boolean selected;

	public EpubChapter(String title, String filePath, int level) {
		this.title = title;
		this.filePath = filePath;
		this.level = level;
	}

	public String getTitle() {
		return title;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getLevel() {
		return level;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
