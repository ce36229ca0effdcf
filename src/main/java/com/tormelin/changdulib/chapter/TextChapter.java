package com.tormelin.changdulib.chapter;

import com.tormelin.changdulib.readfile.item.ChapterTailItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A chapter read paragraph by paragraph for layout: each non-blank line becomes one paragraph,
 * and after the text come the chapter's tail items.
 */
public class TextChapter extends ChapterSource {

	/**
	 * Paragraph type of plain text (see ReadPage.createPage).
	 */
	public static final int TYPE_TEXT = 2;

	private List<ChapterTailItem> items = new ArrayList<ChapterTailItem>();

	public TextChapter(String filePath, long offset) {
		super(filePath, offset);
	}

	/**
	 * Sets the items shown after the text; each is read as one more paragraph.
	 */
	public void setItems(List<ChapterTailItem> items) {
		this.items = items == null ? new ArrayList<ChapterTailItem>() : new ArrayList<ChapterTailItem>(items);
	}

	/**
	 * Back to the start of the chapter.
	 */
	public void reset() throws IOException {
		open();
		offset = 0;
	}

	/**
	 * Moves to the start of the line before the current offset: from the middle of a line to its
	 * start, from the start of a line to the start of the previous one; the first line starts at 0,
	 * its byte-order mark included, as the chapter does.
	 */
	public void advance() throws IOException {
		open();
		int line = lineAt(offset - 1);
		offset = line <= 0 ? 0 : lineStart(line);
	}

	/**
	 * Moves past the line holding the current offset, to the start of the next line (the end of
	 * the text after the last line). With advance this finds the line that holds an offset.
	 */
	public void rewindLine() throws IOException {
		open();
		long size = getSize();
		int line = lineAt(Math.min(offset, size));
		offset = line < 0 ? 0 : Math.min(lineEnd(line), size);
	}

	/**
	 * Reads the next paragraph: its text without leading blanks and line breaks, each character
	 * with its file offset. Blank lines are skipped; past the text the tail items follow one by
	 * one, with offsets past the end of the file. Null after the last.
	 */
	public ChapterData readChapter() throws IOException {
		open();
		long size = getSize();
		int line = lineAt(offset);
		while (offset < size && line >= 0 && line < getLineCount()) {
			long end = lineEnd(line);
			long[][] offsets = new long[1][];
			String text = decode(Math.max(offset, lineStart(line)), end, offsets);
			int from = 0;
			while (from < text.length() && isBlank(text.charAt(from))) {
				from++;
			}
			int to = text.length();
			while (to > from && (text.charAt(to - 1) == '\n' || text.charAt(to - 1) == '\r')) {
				to--;
			}
			offset = end;
			line++;
			if (to > from) {
				ChapterData data = new ChapterData();
				data.type = TYPE_TEXT;
				data.offset = offsets[0][from];
				data.index = line - 1;
				long[] charOffsets = new long[to - from + 1];
				System.arraycopy(offsets[0], from, charOffsets, 0, to - from);
				charOffsets[to - from] = end;
				data.setContent(text.substring(from, to), charOffsets);
				return data;
			}
		}
		int item = (int) (offset - size);
		if (offset >= size && item >= 0 && item < items.size()) {
			ChapterTailItem tail = items.get(item);
			ChapterData data = new ChapterData();
			data.type = tail.type;
			data.extra = tail.extra;
			data.offset = offset;
			data.index = getLineCount() + item;
			data.setContent(tail.text);
			offset++;
			return data;
		}
		return null;
	}

	private static boolean isBlank(char c) {
		return c == ' ' || c == '\t' || c == '\u3000' || c == '\ufeff' || c == '\r' || c == '\n' || c == '\u00a0';
	}

	/**
	 * Index of the paragraph (line) holding the file offset.
	 */
	public int getPositionOf(long offset) {
		try {
			open();
		} catch (IOException e) {
			return -1;
		}
		return Math.max(0, lineAt(offset));
	}
}
