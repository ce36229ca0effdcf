/*
 * Collects reader launch parameters in a fluent builder and packs them into an Intent aimed at the
 * text viewer activity. Each field has an unset marker: -1 for most numbers, null or empty for
 * strings, null for lists and false for flags. build copies only the fields that are set, under
 * fixed bundle keys. source is the exception and is always written, defaulting to 0.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.changdulib.util.StringUtil;

import java.util.ArrayList;

public class TextViewerIntents {
	public static class Builder {
		private int siteFlag = -1; // 站点标记

		private String siteId;

		private long location = -1;

		private int chapterIndex = -1;

		private String from;

		private int sectOffset = -1;

		private int actualOffset = -1;

		private String bookId;

		private String keyPrimevalUrl;

		private String bookName; // 书名

		private String chapterName; // 章节名称

		private String chapterUrl; // 章节地址

		private String absolutePath; // 书的绝对路径

		private String compressFilePath;

		private ArrayList<String> filePathList;

		private ArrayList<String> fileList;

		private ArrayList<String> compressEntryIdList;

		/**
		 * The default is 0, not -1 as for the other numeric fields, so build writes filePosition 0
		 * unless -1 is set explicitly.
		 */
		private int filePosition;

		private boolean needToJumpNext; // 是否需要跳下一章

		private boolean fromHistory; // 是否来自历史记录

		private Context context;

		/**
		 * Always written by build, as 0 when never set.
		 */
		private int source;
		
		private boolean readOnly;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Example: a builder with only bookId "123" and chapterIndex 5 yields the extras bookID,
		 * chapterIndex, filePosition 0 and source 0.
		 */
		public Intent build() {
			Bundle bundle = new Bundle();
			if (!StringUtil.isEmpty(bookId)) {
				bundle.putString("bookID", bookId);
			}
			if (!StringUtil.isEmpty(chapterName)) {
				bundle.putString("chapterName", chapterName);
			}
			if (!StringUtil.isEmpty(chapterUrl)) {
				bundle.putString("chapterURL", chapterUrl);
			}
			// -1 is the unset marker, so a chapter index of -1 can never be passed along.
			if (chapterIndex != -1) {
				bundle.putInt("chapterIndex", chapterIndex);
			}
			if (!StringUtil.isEmpty(absolutePath)) {
				bundle.putString("absolutePath", absolutePath);
			}
			if (!StringUtil.isEmpty(siteId)) {
				bundle.putString("siteID", siteId);
			}
			if (!StringUtil.isEmpty(bookName)) {
				bundle.putString("book_name", bookName);
			}
			// The long location uses the same -1 marker.
			if (location != -1) {
				bundle.putLong("location", location);
			}
			if (sectOffset != -1) {
				bundle.putInt("sectOffset", sectOffset);
			}
			if (actualOffset != -1) {
				bundle.putInt("actualOffset", actualOffset);
			}
			if (!StringUtil.isEmpty(from)) {
				bundle.putString("from", from);
			}
			if (!StringUtil.isEmpty(keyPrimevalUrl)) {
				bundle.putString("key_primeval_url", keyPrimevalUrl);
			}
			// Lists are stored even when empty; only null skips them.
			if (filePathList != null) {
				bundle.putStringArrayList("filePathList", filePathList);
			}
			if (fileList != null) {
				bundle.putStringArrayList("fileList", fileList);
			}
			if (compressEntryIdList != null) {
				bundle.putStringArrayList("compressEntryIdList",
						compressEntryIdList);
			}
			if (filePosition != -1) {
				bundle.putInt("filePosition", filePosition);
			}
			if (siteFlag != -1) {
				bundle.putInt("siteFlag", this.siteFlag);
			}
			if (!StringUtil.isEmpty(compressFilePath)) {
				bundle.putString("compressFileAbsolutePath", compressFilePath);
			}
			// Flags are stored only when true; false leaves the key absent rather than storing
			// false.
			if (needToJumpNext) {
				bundle.putBoolean("need_to_jump_next", true);
			}
			if (fromHistory) {
				bundle.putBoolean("from_history", true);
			}

			bundle.putInt("source", source);
			
			if (readOnly) {
				bundle.putBoolean("ro", true);
			}

			// The stored context only supplies the package for the explicit component; no launch
			// flags are added.
			Intent intent = new Intent(context, TextViewerActivity.class);
			intent.putExtras(bundle);
			return intent;
		}

		public Builder setActualOffset(int actualOffset) {
			this.actualOffset = actualOffset;

			return this;
		}
		
		public Builder setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;

			return this;
		}

		public Builder setBookId(String bookId) {
			this.bookId = bookId;

			return this;
		}

		/**
		 * Unlike the other setters this returns void, so it cannot be chained.
		 */
		public void setBookName(String bookName) {
			this.bookName = bookName;
		}

		public Builder setChapterIndex(int chapterIndex) {
			this.chapterIndex = chapterIndex;

			return this;
		}

		public Builder setChapterName(String chapterName) {
			this.chapterName = chapterName;

			return this;
		}

		public Builder setChapterUrl(String chapterUrl) {
			this.chapterUrl = chapterUrl;

			return this;
		}

		public Builder setCompressEntryIdList(
				ArrayList<String> compressEntryIdList) {
			this.compressEntryIdList = compressEntryIdList;

			return this;
		}

		public Builder setCompressFilePath(String compressFilePath) {
			this.compressFilePath = compressFilePath;

			return this;
		}

		public Builder setFileList(ArrayList<String> fileList) {
			this.fileList = fileList;

			return this;
		}

		public Builder setFilePathList(ArrayList<String> filePathList) {
			this.filePathList = filePathList;

			return this;
		}

		public Builder setFilePosition(int filePosition) {
			this.filePosition = filePosition;

			return this;
		}

		public Builder setFrom(String from) {
			this.from = from;

			return this;
		}

		public Builder setFromHistory(boolean fromHistory) {
			this.fromHistory = fromHistory;

			return this;
		}

		public Builder setKeyPrimevalUrl(String keyPrimevalUrl) {
			this.keyPrimevalUrl = keyPrimevalUrl;

			return this;
		}

		public Builder setLocation(long location) {
			this.location = location;

			return this;
		}

		public Builder setNeedToJumpNext(boolean needToJumpNext) {
			this.needToJumpNext = needToJumpNext;

			return this;
		}

		public Builder setAbsolutePath(String absolutePath) {
			this.absolutePath = absolutePath;

			return this;
		}

		public Builder setSectOffset(int sectOffset) {
			this.sectOffset = sectOffset;

			return this;
		}

		public Builder setSiteFlag(int siteFlag) {
			this.siteFlag = siteFlag;

			return this;
		}

		public Builder setSiteId(String siteId) {
			this.siteId = siteId;

			return this;
		}

		public Builder setSource(int source) {
			this.source = source;

			return this;
		}
	}

}
