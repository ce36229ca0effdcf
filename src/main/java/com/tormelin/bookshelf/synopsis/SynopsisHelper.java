/*
 * Decides whether a local NDL book file should get its synopsis screen, and stores the per-book
 * flag that stops it. shouldShowForFile parses the file into a BookInfo, and isPendingDefaultBook
 * checks that its "bookId_resType" key is among the built-in tags or the '#'-separated online ids,
 * has no MMKV flag, and has no reading history in the shelf database. It also maps numeric
 * resource types to labels.
 */
package com.tormelin.bookshelf.synopsis;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.bookinfo.BookInfo;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookread.book.Book;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlActions;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.zone.ndaction.NdAction;

import java.io.File;

public class SynopsisHelper {

	/**
	 * Builds keys such as "123_5" from book id "123" and resource type "5".
	 */
	private static final String KEY_FORMAT = "%1$s_%2$s";

	/**
	 * 11 maps to the cartoon label, 8 to the book label, and every other value, including the
	 * fallback 5, to the novel label.
	 */
	public static String getTypeLabel(int type) {
		String label = "";
		switch (type) {
		case 11:
			label = ApplicationInit.appContext.getString(R.string.label_cartoon);
			break;
		case 8:
			label = ApplicationInit.appContext.getString(R.string.label_book);
			break;
		default:
			label = ApplicationInit.appContext.getString(R.string.label_novel);
			break;
		}
		return label;
	}
	
	public static String[] getOnlineDataList(String key){
        SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("onlineData", Context.MODE_PRIVATE);
        String value = preferences.getString(key, "");
		// For example a stored "a#b" yields two ids, and String.split drops trailing empty
		// entries.
		return value.split("#");
	}

	//设置标识
	public static void setFlag(String key) {
		// The flag is stored as true in the default MMKV store, and getBooleanFlag reads false for
		// keys never set.
		MmkvHelper.getDefault().putBoolean(key,true);
	}

	public static boolean getBooleanFlag(String key) {
		return MmkvHelper.getDefault().getBoolean(key,false);
	}

	public static String getBookKey(BookInfo book) {
		String key = null;
		if (book != null) {
			key = String.format(KEY_FORMAT, book.getBookId(), book.getResType());
		}
		return key;
	}

	public static boolean shouldShowForFile(File file) {
		boolean can = false;
		if (null != file && file.exists() && NdlBookHelper.isNdlFile(file.getName())) {
			BookInfo book = NdlBookHelper.parseBookInfo(file.getAbsolutePath());
			if (book != null) {
				can = isPendingDefaultBook(book);
			}else{
				// A parse failure shows a long toast naming the file and leaves the result false.
				ToastHelper.showLongFormatRes(R.string.parse_error, file.getName());
			}
		}
		return can;
	}

	private static boolean isPendingDefaultBook(BookInfo book) {
		boolean is = false;
		if (book != null) {
			String key = getBookKey(book);
			if (!TextUtils.isEmpty(key)) {
				String[] defaultBooks = ApplicationInit.appContext.getResources().getStringArray(R.array.default_books_tag);
				// Built-in tags fill the first slots and online ids follow them. The array is sized
				// to hold both lists exactly.
				String[] ids = getOnlineDataList("online_ndl_bookid");
				String[] onlineids = new String[defaultBooks.length + ids.length];
				int i = 0;
				for (String book_id : defaultBooks) {
					onlineids[i] = book_id;
					i++;
				}
				if(ids.length > 0){
					for (i = 0; i < ids.length; i++) {
						onlineids[defaultBooks.length + i] = ids[i];
					}
				}

				for(i=0;i<onlineids.length;i++){
					if(key.equals(onlineids[i])){
						is = !getBooleanFlag(key);
						//点击过就符合条件为空
						if(getBooleanFlag(key)){
							return false;
						}
						//判断本地数据库中该书是否存在阅读章节数据 存在->无需展示介绍页
						if(is && hasLocalChapters(book)){
							return false;
						}
						break;
					}
				}
			}
		}
		return is;
	}

	private static boolean hasLocalChapters(BookInfo book) {
		boolean has = false;
		if (book != null) {
			// The read URL goes through NdAction.ActionData and UrlActions into a Book whose type
			// picks the history query; types other than 5 and 8 run no query and report false.
			NdAction.ActionData actionData = NdAction.ActionData.parse(book.getReadUrl());
			if (actionData != null) {
				String url = actionData.getUrl();
				Book book1 = UrlActions.parseBookUrl(url);
				Cursor cursor = null;
				try {
					ReadingDatabase database = DatabaseManager.getShelfDatabase();

					if (book1.getType() == 5) {
						cursor = database.queryHistoryByTypeAndBook(book1.getId(), String.valueOf(book1.getSubType()), 0);
					} else if (book1.getType() == 8) {
						cursor = database.queryHistoryByType(book1.getId(), 2);
					}

					if (cursor != null && cursor.getCount() > 0) {
						has = true;
					}

				} catch (Exception e) {
					// Any exception, including one from a null Book returned by parseBookUrl, is
					// logged and leaves has false, and the finally block closes the cursor in
					// every case.
					Logger.d(e);
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			}
		}
		return has;
	}
}
