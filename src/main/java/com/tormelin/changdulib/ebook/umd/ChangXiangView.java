package com.tormelin.changdulib.ebook.umd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.ebook.BookParserBase;
import com.tormelin.changdulib.ebook.NdbBookParser;
import com.tormelin.changdulib.ebook.NdbParser;
import com.tormelin.changdulib.util.Logger;

import java.util.ArrayList;

/**
 * A comic UMD book: its chapter titles, the page each chapter starts at, and its page images.
 */
public class ChangXiangView {

	private final NdbBookParser parser;

	private ChangXiangView(NdbBookParser parser) {
		this.parser = parser;
	}

	/**
	 * Returns null unless the file is a comic UMD.
	 */
	public static ChangXiangView open(String path) {
		NdbBookParser parser = new NdbBookParser();
		if (NdbParser.parse(path, parser) != BookParserBase.BookType_Cartoon) {
			return null;
		}
		return new ChangXiangView(parser);
	}

	public ArrayList<?> getChapters() {
		return parser.getChapters();
	}

	public int[] getChapterStarts() {
		return parser.chapterOffsets;
	}

	public int getPageCount() {
		return parser.getImageCount();
	}

	public String getTitle() {
		return parser.getTitle();
	}

	/**
	 * The page image, or null when the page is missing or can't be decoded.
	 */
	public Drawable getPageDrawable(int page) {
		try {
			byte[] data = parser.readChunk(page);
			if (data == null) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap == null ? null : new BitmapDrawable(bitmap);
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}
}
