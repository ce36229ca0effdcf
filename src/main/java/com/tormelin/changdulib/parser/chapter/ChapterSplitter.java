package com.tormelin.changdulib.parser.chapter;

import android.os.Handler;

import com.tormelin.changdulib.chapter.ChapterSource;
import com.tormelin.changdulib.io.RandomFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Finds the chapter titles of a text file: short lines such as "第十二章 ..." whose unit is one of
 * the given chapter characters. Progress (0-78 %) goes to the handler as the message's what.
 */
public class ChapterSplitter {

	private static final int MAX_TITLE_LENGTH = 40;

	/**
	 * A chapter title and the file offset of its line.
	 */
	public static class ChapterInfo {
		public final String title;
		public final long offset;

		ChapterInfo(String title, long offset) {
			this.title = title;
			this.offset = offset;
		}
	}

	private final RandomFile file;
	private final Pattern titlePattern;
	private volatile Handler handler;
	private volatile boolean stopped;
	private volatile boolean exited;

	/**
	 * code selects the chapter characters used, one bit per character; 0 uses them all.
	 */
	public ChapterSplitter(RandomFile file, int code, char[] units) {
		this.file = file;
		ArrayList<String> chars = new ArrayList<String>();
		for (int i = 0; i < units.length; i++) {
			if (units[i] != 0 && (code == 0 || (code & (1 << i)) != 0)) {
				chars.add(Pattern.quote(String.valueOf(units[i])));
			}
		}
		titlePattern = Pattern.compile("^\\s*第\\s*[0-9０-９零〇一二两三四五六七八九十百千万]+\\s*("
				+ android.text.TextUtils.join("|", chars) + ").*");
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public void setExited(boolean exited) {
		this.exited = exited;
	}

	/**
	 * The titles in file order; null when stopped or the file can't be read.
	 */
	public ArrayList<ChapterInfo> split() {
		ChapterSource source = new ChapterSource(file.getPath(), 0);
		ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
		try {
			long size = source.getSize();
			int lastPercent = -1;
			while (!stopped && !exited) {
				long start = source.getOffset();
				String line = source.readLine();
				if (line == null) {
					break;
				}
				String title = line.trim();
				if (title.length() > 0 && title.length() <= MAX_TITLE_LENGTH && titlePattern.matcher(title).matches()) {
					chapters.add(new ChapterInfo(title, start));
				}
				int percent = size == 0 ? 78 : (int) (source.getOffset() * 78 / size);
				Handler h = handler;
				if (percent != lastPercent && h != null) {
					h.sendEmptyMessage(percent);
					lastPercent = percent;
				}
			}
		} catch (IOException e) {
			return null;
		} finally {
			source.close();
		}
		return stopped || exited ? null : chapters;
	}
}
