/*
 * Moves a shelf entry and its read-aloud progress from an old book id to the id carried in a
 * chapter link. The suffix is appended to both ids before they are compared. It finds the shelf
 * item, renames it through BookshelfManager.updateField, and copies the saved voice progress and
 * last chapter name under the new id. It then flags the shelf as changed.
 */
package com.tormelin.common;

import android.net.Uri;
import android.text.TextUtils;

import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.zone.ResourceType;

public class BookshelfSync {

	/**
	 * 保存书架朗读进度
	 * 
	 * @param fileName 书籍bookId
	 * @param url 	章节url
	 */
	public static void syncBookshelfProgress(String fileName, String url) {
		try {
			// The text between the first '(' and the final character is parsed as a query string,
			// so url x(id=B%20C) yields id B C; the fixed host only makes it parseable by Uri.
			String bookIdNew = Uri.parse("http://www.baidu.com?" + url.substring(url.indexOf("(")+1, url.length()-1))
					.getQueryParameter("id");
			bookIdNew = Uri.decode(bookIdNew);
			if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(bookIdNew)) return;
			bookIdNew = bookIdNew + RealVoiceActivity.realVoiceSuffix;
			String bookIdOld = fileName + RealVoiceActivity.realVoiceSuffix;
			if (bookIdOld.equals(bookIdNew)) return;
			BookshelfManager.BookshelfItem ob = BookshelfManager.findItem(bookIdOld, !bookIdNew.replace(RealVoiceActivity.realVoiceSuffix, "").endsWith("990"));
			if (ob == null) return;
			BookshelfManager.updateField(bookIdOld, bookIdNew, url);
			ReadingDatabase db = DatabaseManager.getShelfDatabase();
			int[] dat = db.getVoiceProgress(bookIdOld, "");
			int vlastindx = dat[0] ;
			if (vlastindx == 0)
				vlastindx = 1;
			int vindex = dat[1];
			String vLastChapterName = db.getLastChapterName(bookIdOld);
			db.saveVoiceHistory(bookIdNew, vlastindx + "", vLastChapterName, vindex, ob.bookType == ResourceType.CODE_147148);
			AppUtils.addBookFlag(AppUtils.ShelfType.BookShelf); 
		} catch (Throwable e) {
			// Any throwable, such as one from a null url, is printed, and the remaining steps are
			// skipped.
			e.printStackTrace();
		}
	}
}
