/*
 * Static helpers over one SQLite file, E-ZINE, which each call opens with openOrCreateDatabase and
 * closes before it returns; no connection is kept between calls. T_BOOK holds the reading shelf,
 * Download holds download records, SubscribeState and DownloadState hold subscription and issue
 * rows, and T_CHANNEL holds a single channel value. createBookTable, createDownloadTable and
 * createSubscribeTable build their tables on a database the caller passes in, and they must have
 * run before the other methods touch those tables. Every SQL text is assembled by concatenation,
 * with string values passed through escapeSql. A few helpers also cover a SharedPreferences name
 * map and date formatting.
 */
package com.tormelin.bookread.ndb.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.ndb.cache.model.NdbBookInfo;
import com.tormelin.changdulib.parser.ndb.element.BookInfo;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.download.DownloadData;
import com.tormelin.mainutil.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EzineDatabase {
	/**
	 * Static switch shared through getFlag and setFlag; in this class only those two methods read
	 * or write it, and the local flag variables in other methods shadow it.
	 */
	private static boolean flag = false;
	/**
	 * Values stored as text in Download.DownloadState; "2" (STATE_DONE) marks a finished download,
	 * and loadDownloads, getCompletedDownloads and getValidDownloadState test for that value.
	 */
	public static final int STATE_NONE = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DONE = 2;
	public static final int STATE_PAUSED = 3;

	/**
	 * Returns the Size column (index 4 of Download) of the first row matching type and id, or 0
	 * when no row matches or the column is NULL; a non-numeric value such as an empty string makes
	 * Long.parseLong throw to the caller.
	 */
	public static long getDownloadSize(Context context, int type, String id) {
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		Cursor c = db
				.rawQuery("select * from Download where Type='" + type
						+ "' and Id='" + escapeSql(id) + "';", null);
		if (c != null) {
			if (c.moveToFirst()) {
				// Download columns by index come from createDownloadTable: 0 Type, 1 Id, 2 Path, 3
				// DownloadURL, 4 Size, 5 DownloadState, 6 DownloadSize, 7 PostFileName, 8
				// CreateTime, 9 LocalName, 10 Name, followed by the migrated 11 type_name, 12
				// bookID and 13 mode.
				String tmp = c.getString(4);
				c.close();
				db.close();
				return tmp == null ? 0 : Long.parseLong(tmp);
			}
			c.close();
			db.close();
			return 0;
		}
		db.close();
		return 0;
	}

	/**
	 * 获取下载记录的保存路径，没找到或者失败返回NULL
	 */
	public static String getDownloadPath(Context context, int type, String id) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			c = db.rawQuery("select * from Download where Type='" + type
					+ "' and Id='" + escapeSql(id) + "';", null);
			if (c != null) {
				if (c.moveToFirst()) {
					// Returning from inside the try still runs the finally block, so the database
					// and cursor are closed before the caller sees the Path value.
					return c.getString(2);
				}
				c.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (c != null && !c.isClosed()) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Looks up one T_BOOK row by ID and returns null when no row matches or the query throws;
	 * because the return sits inside the try, the finally block closes the cursor and database
	 * first.
	 */
	public static BookInfo getBookById(Context context, String id) {
		Cursor c = null;
		SQLiteDatabase db = null;
		BookInfo result = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			sql.append("FROM T_BOOK WHERE ");
			sql.append("ID=").append("'" + escapeSql(id) + "' ");
			c = db.rawQuery(sql.toString(), null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				// BookInfo setters do not follow the column names: name gets ID, status gets NAME,
				// filePath gets TYPE, genre EZINEORDER, lastChapter DATE, summary DESC, coverUrl
				// FACE, publisher FILEPATH, sourceUrl ROOTTAG, author READTIME, fileSize SIZE,
				// pageCount READPAGE, revision TOTALPAGE, intro PAGEDESC. insertBook writes with
				// the same mapping, so the two stay in step.
				result = new BookInfo();
				result.setName(c.getString(0));
				result.setStatus(c.getString(1));
				result.setFilePath(c.getString(2));
				result.setGenre(c.getString(3));
				result.setLastChapter(c.getString(4));
				result.setSummary(c.getString(5));
				result.setCoverUrl(c.getString(6));
				result.setPublisher(c.getString(7));
				result.setSourceUrl(c.getString(8));
				result.setAuthor(c.getString(9));
				result.setFileSize(c.getString(10));
				result.setPageCount(c.getInt(11));
				result.setRevision(c.getInt(12));
				result.setIntro(c.getString(13));
			}
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return result;
	}

	/**
	 * 通过书本的路径获取一本书 没找到返回NULL
	 */
	public static BookInfo getBookByPath(Context context, String path) {
		// Same column mapping as getBookById, but it matches on FILEPATH, the column that
		// insertBook fills from getPublisher. When several rows share a path, only the first row
		// the cursor returns is used.
		Cursor c = null;
		SQLiteDatabase db = null;
		BookInfo result = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			sql.append("FROM T_BOOK WHERE ");
			sql.append("FILEPATH=").append("'" + escapeSql(path) + "' ");
			c = db.rawQuery(sql.toString(), null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				result = new BookInfo();
				result.setName(c.getString(0));
				result.setStatus(c.getString(1));
				result.setFilePath(c.getString(2));
				result.setGenre(c.getString(3));
				result.setLastChapter(c.getString(4));
				result.setSummary(c.getString(5));
				result.setCoverUrl(c.getString(6));
				result.setPublisher(c.getString(7));
				result.setSourceUrl(c.getString(8));
				result.setAuthor(c.getString(9));
				result.setFileSize(c.getString(10));
				result.setPageCount(c.getInt(11));
				result.setRevision(c.getInt(12));
				result.setIntro(c.getString(13));
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return result;
	}

	/**
	 * 删除一本T_BOOK 中的书籍， 会删除它的封面数据。
	 */
	public static boolean deleteBook(Context context, long bookId) {

		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			// 先查询封面的路径，然后删除文件。。。
			c = db.rawQuery("SELECT FACE FROM T_BOOK WHERE ID=" + bookId, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				// FACE holds the cover file path. If it is NULL, new File(null) throws, the catch
				// returns false and the row is left in place.
				String path = c.getString(0);
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}

			// The row is deleted only after the cover lookup succeeds. bookId is numeric, so it is
			// compared without quotes against the text ID.
			db.execSQL(new StringBuffer("DELETE FROM T_BOOK ").append(
					"WHERE ID=").append(bookId).toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return false;
	}

	/**
	 * 从DOWNLOAD TABLE 查找数据
	 */
	public static int getValidDownloadState(Context context, int type,
			String id, String path) {
		// Matches a row by type plus either id or path. Returns that row's state (0 when the
		// column is NULL), or -1 when no row exists or a finished record's file is gone.
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		Cursor c = db
				.rawQuery("select * from Download where Type='" + type
						+ "' and (Id='" + escapeSql(id) + "' Or Path = '"
						+ escapeSql(path) + "');", null);
		if (c != null) {
			if (c.moveToFirst()) {
				// download state
				String tmp = c.getString(5);
				int downloadState = tmp == null ? 0 : Integer.parseInt(tmp);

				String pathTmp = c.getString(2);
				File book = new File(pathTmp);
				// A record marked finished ("2") whose file no longer exists on disk is treated as
				// stale. Its rows are removed so the next call sees no record and returns -1.
				if (!book.exists() && downloadState == 2) {
					db.execSQL("Delete From Download Where Type='" + type
							+ "' and Id='" + escapeSql(c.getString(1)) + "';");
					c.close();
					db.close();
					return -1;
				}
				c.close();
				db.close();
				return downloadState;
			}

			c.close();
			db.close();
			return -1;
		}

		db.close();
		return -1;
	}
	
	/**
	 * Builds DownloadData for every Download row that is not finished. On any exception it returns
	 * the list filled so far, or an empty list if the failure came before the loop.
	 */
	public static ArrayList<DownloadData> loadDownloads(Context context){
		ArrayList<DownloadData> result = new ArrayList<DownloadData> (0);
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			c = db.rawQuery("select * from Download;", null);
			if (c != null) {
				if (c.moveToFirst()) {
					int number = c.getCount();
					result = new ArrayList<DownloadData>(number);
					for (int i = 0; i < number; i++) {
						// A NULL DownloadState makes equals throw, which ends the loop through the
						// catch. A non-numeric state fails the same way in the parseInt call
						// further down.
						if (c.getString(5).equals("2")) {
							c.moveToNext();
							continue;
						}
						DownloadData aData = new DownloadData();
						aData.setType(c.getInt(0));
						// Each read pairs with a write in saveDownload: typeName from type_name,
						// url from bookID, category from DownloadURL and errorCode from mode.
						// Change both methods together or values will land in the wrong fields.
						aData.setTypeName(c.getString(11));
						aData.setUrl(c.getString(12));
						aData.setId(c.getString(1));
						aData.setCategory(c.getString(3));
						aData.setSize(c.getString(4));
						aData.setProgress(Integer.parseInt(c.getString(5)));
						aData.setName(c.getString(10));
						aData.setCurrentSize(c.getString(6));
						aData.setPath(c.getString(2));
						aData.setErrorCode(c.getInt(13));
						
						long curSize = StringUtil.parseIntSafe(aData.getCurrentSize());
						long totalSize = StringUtil.parseIntSafe(aData.getSize());
						// Priority holds a whole-number percentage, for example 512 of 2048 bytes
						// gives 512*100/2048 = 25. The total-size check avoids dividing by zero,
						// and those rows keep the default priority.
						if(totalSize != 0){
							aData.setPriority((int) (curSize * 100 / totalSize));
						}
						result.add(aData);
						c.moveToNext();
					}
				}
				c.close();
				db.close();
			}
		} catch (Exception e) {
			if(c != null){
				c.close();
			}
			if(db != null){
				db.close();
			}
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取下载状态表中返回的下载期刊大小
	 * 
	 * @param magazineName
	 *            期刊名
	 * @param magazineNumber
	 *            期刊的期号
	 */	
	public static long getDownloadStateSize(Context context, String magazineName,
			String magazineNumber) {
		// Returns column 8 of the first matching DownloadState row: -1 when no row matches, 0 when
		// the value is NULL.
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		Cursor c = db.rawQuery("select * from DownloadState where " + 
				"MagazineName='" + escapeSql(magazineName) + "' and " +
				"MagazineNumber='" + escapeSql(magazineNumber) + "';", null);
		if (c != null) {
			if (c.moveToFirst()) {
				// download total size
				String tmp = c.getString(8);
				c.close();
				db.close();
				return tmp == null ? 0 : Long.parseLong(tmp);
			}
			c.close();
			db.close();
			return -1;
		}
		db.close();
		return -1;
	}

    /**
     * 获取数据库中的渠道号，如果没有数据创建默认值
     */
	public static String getChannelId(Context context) {
		// Creates the one-column table on first use and seeds it with "0", so every caller gets a
		// value. It returns "0" when the table was empty or the query failed, otherwise the value
		// from the first row.
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		Cursor c = null;
		final String TABLENAME="T_CHANNEL";
		final String FIELD="CHANNELID";
		String channel="0";
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLENAME + "(" + FIELD
					+ " VARCHAR(255));");
			c = db.rawQuery("SELECT "+FIELD+" FROM "
					+ TABLENAME + ';', null);
			// Seeding here is what gives updateChannelId a row to change. An UPDATE on an empty
			// table would change nothing.
			if(c==null||c.getCount()==0){
				db.execSQL("INSERT INTO "
						+ TABLENAME + "(" + FIELD
						+ ") VALUES(?);", new Object[]{"0"});
			}else {
				c.moveToNext();
				channel=c.getString(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (c != null&&!c.isClosed()){
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.close();
		}
		return channel;
	}
    // 更新渠道号
	public static void updateChannelId(Context context,final String channelId) {
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		final String TABLENAME="T_CHANNEL";
		final String FIELD="CHANNELID";
		try {
			// No WHERE clause, so every row in T_CHANNEL takes the new value. If getChannelId has
			// never run, the table is missing and the error is only printed.
			db.execSQL("UPDATE "
					+ TABLENAME + " SET " + FIELD
					+ "=?", new Object[]{channelId});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.close();
		}
	}
	/**
	 * 获取下载状态
	 * 
	 * @param magazineName
	 *            期刊名
	 * @param magazineNumber
	 *            期刊的序号
	 */
	public static String getMagazineStateValue(Context context,
			String magazineName, String magazineNumber) {
		// Returns column 2 of the first matching DownloadState row as raw text, or null when
		// nothing matches.
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		Cursor c = db.rawQuery("select * from DownloadState where " + 
				"MagazineName='" + escapeSql(magazineName) + "' and " +
				"MagazineNumber='" + escapeSql(magazineNumber) + "';", null);
		if (c != null) {
			if (c.moveToFirst()) {
				// download state
				String sState = c.getString(2);
				c.close();
				db.close();
				return sState;
			}
			c.close();
			db.close();
			return null;
		}
		db.close();
		return null;
	}

	/**
	 * 本地书籍
	 * */
	public static List<BookInfo> getBookList(Context context, int limit) {
		Cursor c = null;
		SQLiteDatabase db = null;
		List<BookInfo> result = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			// ID is the insert time in milliseconds stored as text. For IDs with the same number
			// of digits, descending text order puts the newest inserts first. limit caps the row
			// count.
			sql.append("FROM T_BOOK ORDER BY ID DESC LIMIT ").append(limit);
			c = db.rawQuery(sql.toString(), null);

			if (c == null)
				return null;

			int number = c.getCount();
			result = new ArrayList<BookInfo>();
			BookInfo book;
			// The loop runs getCount() times, so an empty result returns an empty list and never
			// null. Null is returned only when the cursor itself is null.
			c.moveToFirst();
			for (int i = 0; i < number; i++) {
				book = new BookInfo();
				book.setName(c.getString(0));
				book.setStatus(c.getString(1));
				book.setFilePath(c.getString(2));
				book.setGenre(c.getString(3));
				book.setLastChapter(c.getString(4));
				book.setSummary(c.getString(5));
				book.setCoverUrl(c.getString(6));
				book.setPublisher(c.getString(7));
				book.setSourceUrl(c.getString(8));
				book.setAuthor(c.getString(9));
				book.setFileSize(c.getString(10));
				book.setPageCount(c.getInt(11));
				book.setRevision(c.getInt(12));
				book.setIntro(c.getString(13));
				result.add(book);
				c.moveToNext();
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return result;
	}

	/**
	 * 获取最近阅读书籍
	 * 
	 * @param limit
	 *            数量
	 */
	public static List<BookInfo> getRecentBooks(Context context, int limit) {

		Cursor c = null;
		SQLiteDatabase db = null;
		List<BookInfo> result = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			StringBuffer sql = new StringBuffer();
			// READTIME<>'' leaves out books that were never opened, because insertBook stores an
			// empty READTIME. Rows whose READTIME is NULL are also excluded.
			sql.append("SELECT ");
			sql.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			sql.append(
					"FROM T_BOOK WHERE READTIME<>'' ORDER BY READTIME DESC LIMIT ")
					.append(limit);
			c = db.rawQuery(sql.toString(), null);

			if (c == null)
				return null;

			int number = c.getCount();
			result = new ArrayList<BookInfo>();
			BookInfo book;
			c.moveToFirst();
			for (int i = 0; i < number; i++) {
				book = new BookInfo();
				book.setName(c.getString(0));
				book.setStatus(c.getString(1));
				book.setFilePath(c.getString(2));
				book.setGenre(c.getString(3));
				book.setLastChapter(c.getString(4));
				book.setSummary(c.getString(5));
				book.setCoverUrl(c.getString(6));
				book.setPublisher(c.getString(7));
				book.setSourceUrl(c.getString(8));
				book.setAuthor(c.getString(9));
				book.setFileSize(c.getString(10));
				book.setPageCount(c.getInt(11));
				book.setRevision(c.getInt(12));
				book.setIntro(c.getString(13));
				result.add(book);
				c.moveToNext();
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return result;
	}

	/***
	 * 获取最新书籍，T_BOOK的全部记录
	 */
	public static List<BookInfo> getLatestBooks(Context context) {
		// The fixed cap of 1000 rows from getBookList stands in for "all rows", newest first.
		return getBookList(context, 1000);
	}

	/**
	 * 按书名获取书籍，按ID倒序
	 * */
	public static List<BookInfo> getBooksByName(Context context, String name) {
		Cursor c = null;
		SQLiteDatabase db = null;
		List<BookInfo> result = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			sql.append("FROM T_BOOK WHERE ");
			// NAME is compared exactly, so a name differing only in case or spacing does not
			// match.
			sql.append("NAME=").append("'" + escapeSql(name) + "' ");
			sql.append("ORDER BY ID DESC");
			c = db.rawQuery(sql.toString(), null);

			if (c == null)
				return null;

			int number = c.getCount();
			result = new ArrayList<BookInfo>();
			BookInfo book;
			c.moveToFirst();
			for (int i = 0; i < number; i++) {
				book = new BookInfo();
				book.setName(c.getString(0));
				book.setStatus(c.getString(1));
				book.setFilePath(c.getString(2));
				book.setGenre(c.getString(3));
				book.setLastChapter(c.getString(4));
				book.setSummary(c.getString(5));
				book.setCoverUrl(c.getString(6));
				book.setPublisher(c.getString(7));
				book.setSourceUrl(c.getString(8));
				book.setAuthor(c.getString(9));
				book.setFileSize(c.getString(10));
				book.setPageCount(c.getInt(11));
				book.setRevision(c.getInt(12));
				book.setIntro(c.getString(13));
				result.add(book);
				c.moveToNext();
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return result;
	}

	/**
	 * 按rootTag和书名获取书籍，按ID倒序
	 * */
	public static List<BookInfo> getBooksByTagAndName(Context context,
			String rootTag, String name) {
		Cursor c = null;
		SQLiteDatabase db = null;
		List<BookInfo> result = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			// ROOTTAG holds space-separated tags (see getRootTags). LIKE with % on both sides
			// matches the tag anywhere in the text, so a short tag also matches longer tags that
			// contain it.
			sql.append("FROM T_BOOK WHERE ROOTTAG LIKE ");
			sql.append("'%" + escapeSql(rootTag) + "%' AND ");
			sql.append("NAME=").append("'" + escapeSql(name) + "' ");
			sql.append("ORDER BY ID DESC");
			c = db.rawQuery(sql.toString(), null);

			if (c == null)
				return null;

			int number = c.getCount();
			result = new ArrayList<BookInfo>();
			BookInfo book;
			c.moveToFirst();
			for (int i = 0; i < number; i++) {
				book = new BookInfo();
				book.setName(c.getString(0));
				book.setStatus(c.getString(1));
				book.setFilePath(c.getString(2));
				book.setGenre(c.getString(3));
				book.setLastChapter(c.getString(4));
				book.setSummary(c.getString(5));
				book.setCoverUrl(c.getString(6));
				book.setPublisher(c.getString(7));
				book.setSourceUrl(c.getString(8));
				book.setAuthor(c.getString(9));
				book.setFileSize(c.getString(10));
				book.setPageCount(c.getInt(11));
				book.setRevision(c.getInt(12));
				book.setIntro(c.getString(13));
				result.add(book);
				c.moveToNext();
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return result;
	}

	/**
	 * 更新最后阅读时间
	 * */
	public static boolean updateReadTime(Context context, String bookName,
			String time) {
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			// Every T_BOOK row with this NAME gets the same READTIME. It returns false only when
			// the SQL throws.
			db.execSQL("update T_BOOK set READTIME='" + escapeSql(time) + "' where NAME='"
					+ escapeSql(bookName) + "';");
			db.close();
		} catch (Exception e) {
			if (db != null) {
				db.close();
			}
			return false;
		}

		return true;

	}

	public static boolean updateReadProgress(Context context, String bookId,
			int pageIndex, String pageDesc) {
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			// Stores the page index, stamps READTIME with the current time in milliseconds and
			// saves the page description, all in a single UPDATE on the row whose ID matches.
			StringBuffer buff = new StringBuffer("UPDATE T_BOOK SET ");
			buff.append("READPAGE=").append(pageIndex).append(",");
			buff.append("READTIME=").append(System.currentTimeMillis())
					.append(",");
			// escapeSql turns a null pageDesc into an empty string, so PAGEDESC becomes '' and not
			// NULL.
			buff.append("PAGEDESC=").append("'" + escapeSql(pageDesc) + "'");
			buff.append(" WHERE ID=").append("'" + escapeSql(bookId) + "'");
			db.execSQL(buff.toString());
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null)
				db.close();
		}

		return true;
	}

	public static boolean updateRootTag(Context context, String bookId,
			String rootTag) {
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			StringBuffer buff = new StringBuffer("UPDATE T_BOOK SET ");
			// Replaces the whole ROOTTAG value. To add a tag, the caller must pass the full
			// space-separated list.
			buff.append("ROOTTAG=").append("'" + escapeSql(rootTag) + "'");
			buff.append(" WHERE ID=").append("'" + escapeSql(bookId) + "'");
			db.execSQL(buff.toString());
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null)
				db.close();
		}

		return true;
	}

	public static boolean insertDownload(Context context, int type, String id,
			String path, String downloadURL, String size, String state,
			String postFileName, String createTime, String name, String typeName
			, String bookId, int mode) {
		boolean flag = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		try {
			// Column values are quoted text except DownloadSize, LocalName and
			// PostFileName-derived fields left out of the list. DownloadSize is never written
			// here, so it stays NULL until updateDownloadSize or updateDownloadProgress sets it.
			// Null string arguments are stored as '' by escapeSql.
			db.execSQL("insert into Download"
					+ "(Type,Id,Path,DownloadURL,Size,DownloadState,PostFileName,CreateTime,Name,type_name,bookID,mode) values('"
					+ type + "','" + escapeSql(id) + "','" + escapeSql(path) + "','"
					+ escapeSql(downloadURL) + "','" + escapeSql(size) + "','" + escapeSql(state) + "','"
					+ escapeSql(postFileName) + "','" + escapeSql(createTime) + "','" + escapeSql(name) + "','" + escapeSql(typeName) +
					"','" + escapeSql(bookId) + "','" + mode + "');");
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		db.close();
		return flag;
	}

	public static boolean insertSubscribe(Context context,
			String MagazineName, String ZineID, int State,
			long SubscribeTime, String PosterFilePath, String UserName) {
		boolean flag = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		try {
			// State and SubscribeTime go in unquoted as numbers. Failures are swallowed and
			// reported only through the false result.
			db.execSQL("insert into SubscribeState"
					+ "(MagazineName,ZineID,State,SubscribeTime,PosterFilePath,UserName) values('"
					+ escapeSql(MagazineName) + "','" + escapeSql(ZineID) + "'," + State
					+ "," + SubscribeTime + ",'"
					+ escapeSql(PosterFilePath) + "','"
					+ escapeSql(UserName) + "');");
		} catch (Exception e) {

			flag = false;
		}
		db.close();
		return flag;
	}

	/**
	 * @param name
	 *            书籍得名称，这里读取的是NAME字段。
	 * */
	public static boolean deleteBookByName(Context context, String name) {
		boolean result = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		try {
			// The name is trimmed before matching, so leading or trailing spaces in the argument
			// are ignored. A null name throws before the try and is not caught.
			db.execSQL("delete  from T_BOOK where NAME='"
					+ escapeSql(name.trim()) + "';");
		} catch (Exception e) {
			result = false;
		}
		db.close();
		return result;
	}

	/**
	 * @param name
	 *            书籍得路径 filePath
	 * */
	public static boolean deleteBookByPath(Context context, String name) {
		boolean result = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		try {
			// Despite the parameter name, this matches FILEPATH exactly after trimming. A null
			// argument throws outside the try.
			db.execSQL("delete  from T_BOOK where FILEPATH='"
					+ escapeSql(name.trim()) + "';");
		} catch (Exception e) {
			result = false;
		}
		db.close();
		return result;
	}

	/**
	 * 插入一本书到T_BOOK。 如果已有相同路径的记录，返回其ID； 否则返回新记录的ID， 失败返回空值。
	 * */
	public static synchronized String insertBook(Context cxt, BookInfo bookInfo) {
		// Returns an existing row's ID when the path is already stored, otherwise the new ID, or
		// null on any failure.
		if (cxt == null || bookInfo == null) {
			return null;
		}
		Long nowTime = null;
		SQLiteDatabase db = cxt.openOrCreateDatabase("E-ZINE", 0, null);
		try {
			nowTime = System.currentTimeMillis();

			// Lookup and insert share one open database, and the method is synchronized on the
			// class, so two insertBook calls cannot both miss the lookup and insert the same path.
			// Other methods are not covered by this lock.
			String tmpId = findBookIdByPath(db, bookInfo);
			if (tmpId != null) {
				return tmpId;
			}

			StringBuffer buff = new StringBuffer();
			// The caller's BookInfo gets the new ID in its name field, matching how the query
			// methods fill name from ID. This is skipped when an existing row is returned.
			bookInfo.setName(String.valueOf(nowTime));

			buff.append("INSERT INTO T_BOOK(");
			buff.append("ID,");
			buff.append("NAME,");
			buff.append("TYPE,");
			buff.append("EZINEORDER,");
			buff.append("DATE,");
			buff.append("DESC,");
			buff.append("FACE,");
			buff.append("FILEPATH,");
			buff.append("ROOTTAG,");
			buff.append("READTIME,");
			buff.append("SIZE,");
			buff.append("PAGEDESC,");
			buff.append("READPAGE,");
			buff.append("TOTALPAGE)");
			buff.append(" VALUES('");
			// Values follow the column list in order. Null getters become '' except ROOTTAG, which
			// falls back to the app's "other" string resource.
			buff.append(nowTime + "',");
			buff.append(bookInfo.getStatus() == null ? "''," : "'"
					+ escapeSql(bookInfo.getStatus()) + "',");
			buff.append(bookInfo.getFilePath() == null ? "''," : "'"
					+ escapeSql(bookInfo.getFilePath()) + "',");
			buff.append(bookInfo.getGenre() == null ? "'',"
					: "'" + escapeSql(bookInfo.getGenre()) + "',");
			buff.append(bookInfo.getLastChapter() == null ? "'',"
					: "'" + escapeSql(bookInfo.getLastChapter()) + "',");
			buff.append(bookInfo.getSummary() == null ? "''," : "'"
					+ escapeSql(bookInfo.getSummary()) + "',");
			buff.append(bookInfo.getCoverUrl() == null ? "''," : "'"
					+ escapeSql(bookInfo.getCoverUrl()) + "',");
			buff.append(bookInfo.getPublisher() == null ? "''," : "'"
					+ escapeSql(bookInfo.getPublisher()) + "',");
			// ROOTTAG defaults to a single localized tag, so new books without a source always
			// appear under that tag in getRootTags.
			buff.append(bookInfo.getSourceUrl() == null ? "'"
					+ cxt.getResources().getString(R.string.other) + "'," : "'"
					+ escapeSql(bookInfo.getSourceUrl()) + "',");
			buff.append("'',");
			// SIZE is not taken from the book itself: getTitle is passed as the key to
			// AppUtils.getLongConfig with default 0, and the result is formatted by
			// StringUtil.formatFileSize.
			buff.append(bookInfo.getTitle() == null ? "'',"
					: "'"
							+ StringUtil.formatFileSize(AppUtils
									.getLongConfig(bookInfo.getTitle(), 0))
							+ "',");
			buff.append("'" + escapeSql(bookInfo.getIntro()) + "',");
			// READPAGE starts at 0, and TOTALPAGE takes getRevision, the same field the query
			// methods fill from TOTALPAGE.
			buff.append("0,");
			buff.append(bookInfo.getRevision() + ");");

			db.execSQL(buff.toString());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			db.close();
		}

		// nowTime is set before any statement runs, so on success this equals the ID written into
		// the row.
		return String.valueOf(nowTime);

	}

	/**
	 * 从T_book中找与目标路径匹配的book,返回第一条的id; 如果没有,返回null;
	 */
	private static String findBookIdByPath(SQLiteDatabase db, BookInfo bookInfo) {
		String result = null;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("ID ");
		sql.append("FROM T_BOOK WHERE ");
		// Matches on FILEPATH using getPublisher, which is where insertBook stores the path. The
		// caller owns db and closes it.
		sql.append("FILEPATH=").append("'" + escapeSql(bookInfo.getPublisher()) + "'");
		Cursor c = db.rawQuery(sql.toString(), null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			result = c.getString(0);
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

	/**
	 * 插入 键值对
	 */
	public static void putMagazinePair(Context context, String key, String value) {
		// Mode 0 is a private preferences file named "magazinenamepair". commit writes
		// synchronously and blocks until the value is saved.
		SharedPreferences preferences = context.getSharedPreferences(
				"magazinenamepair", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getMagazinePairName(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(
				"magazinenamepair", 0);
		return preferences.getString(key, null);
	}

	/**
	 * 获取rootTag的取值集合
	 * */
	public static Map<String, String> getRootTags(Context context) {
		Map<String, String> tagMap = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			// The map is created before the query, so a failure part way through returns the tags
			// gathered so far and not null.
			tagMap = new HashMap<String, String>();
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			c = db.rawQuery("SELECT ROOTTAG FROM T_BOOK", null);
			if (c == null) {
				return null;
			}
			int len = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < len; i++) {
				// Splits on single spaces: "news tech" adds news and tech. Two spaces in a row add
				// an empty-string key, and a NULL ROOTTAG throws, which ends the scan through the
				// catch.
				String[] array = c.getString(0).split(" ");
				for (String elem : array) {
					if (!tagMap.containsKey(elem)) {
						tagMap.put(elem, elem);
					}
				}
				c.moveToNext();
			}
			return tagMap;
		} catch (Exception e) {
			e.printStackTrace();
			return tagMap;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 按照rootTag获取，这个标签下的结果
	 * */
	public static List<NdbBookInfo> queryMagazinesByTag(Context context,
			String rootTag) {
		return queryMagazines(context, rootTag, true);
	}

	public static List<NdbBookInfo> queryMagazines(Context context,
			String rootTag, boolean isAll) {
		Cursor cs = null;
		SQLiteDatabase db = null;
		List<NdbBookInfo> result = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			StringBuffer sql = new StringBuffer();
			// With isAll, counts are taken over every row of each matching name. For a name with 3
			// rows of which only 1 has the tag, isAll gives SIZE 3 and the other branch gives 1.
			if (isAll) {
				sql.append("SELECT ");
				sql.append("A.ID,A.NAME,A.FACE,COUNT(1) SIZE ");
				sql.append("FROM T_BOOK A,");
				// The subquery picks the names having at least one row whose ROOTTAG contains the
				// tag, and the join brings back all rows of those names.
				sql.append("(SELECT DISTINCT NAME FROM T_BOOK WHERE ROOTTAG LIKE '%")
						.append(escapeSql(rootTag)).append("%') B ");
				sql.append("WHERE A.NAME=B.NAME ");
				sql.append("GROUP BY A.NAME");
			} else {
				sql.append("SELECT ");
				sql.append("ID,NAME,FACE,COUNT(1) SIZE ");
				sql.append("FROM T_BOOK WHERE ROOTTAG LIKE ");
				sql.append("'%" + escapeSql(rootTag) + "%' ");
				sql.append("GROUP BY NAME");
			}

			cs = db.rawQuery(sql.toString(), null);
			if (cs == null) {
				return null;
			}

			int number = cs.getCount();
			result = new ArrayList<NdbBookInfo>();

			NdbBookInfo magazine;
			cs.moveToFirst();
			for (int i = 0; i < number; i++) {
				magazine = new NdbBookInfo();
				// ID,NAME,FACE,COUNT(1) SIZE
				magazine.setAuthor(cs.getString(1));// name
				magazine.setTitle(cs.getString(2));// face
				magazine.setSize(cs.getInt(3));
				result.add(magazine);
				cs.moveToNext();
			}
			return result;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return result;

	}

	/**
	 * 获取本地书籍（路径不以nd:开头），按名称分组
	 * */
	public static List<NdbBookInfo> queryLocalMagazines(Context context) {
		Cursor cs = null;
		SQLiteDatabase db = null;
		List<NdbBookInfo> result = null;
		try {
			db = context.openOrCreateDatabase("E-ZINE", 0, null);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append("ID,NAME,FACE,COUNT(1) SIZE ");
			// Rows whose FILEPATH starts with "nd:" are left out. Everything else is grouped by
			// NAME using the same column mapping as queryMagazines.
			sql.append("FROM T_BOOK where FILEPATH not like 'nd:%'");
			sql.append("GROUP BY NAME");

			cs = db.rawQuery(sql.toString(), null);
			if (cs == null) {
				return null;
			}

			int number = cs.getCount();
			result = new ArrayList<NdbBookInfo>();

			NdbBookInfo magazine;
			cs.moveToFirst();
			for (int i = 0; i < number; i++) {
				magazine = new NdbBookInfo();
				// ID,NAME,FACE,COUNT(1) SIZE
				magazine.setAuthor(cs.getString(1));// name
				magazine.setTitle(cs.getString(2));// face
				magazine.setSize(cs.getInt(3));
				result.add(magazine);
				cs.moveToNext();
			}
			return result;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return result;

	}
	

	/**
	 * 创建表 T_Book
	 */
	public static boolean createBookTable(Context cxt, SQLiteDatabase db) {
		boolean flag = true;
		try {
			StringBuffer buff = new StringBuffer();
			// Column order here fixes the SELECT order the query methods rely on, except that
			// PAGEDESC is created before READPAGE and TOTALPAGE; the queries name their columns
			// explicitly, so this is unaffected. The caller owns db and closes it.
			db.execSQL(buff
					.append("CREATE TABLE IF NOT EXISTS T_BOOK(")
					.append("ID VARCHAR(20) PRIMARY KEY,")
					.append("NAME VARCHAR(255),")
					.append("TYPE VARCHAR(10),")
					.append("EZINEORDER VARCHAR(15),")
					.append("DATE VARCHAR(20),")
					.append("DESC VARCHAR(255),")
					.append("FACE VARCHAR(255),")
					.append("FILEPATH VARCHAR(255),")
					.append("ROOTTAG VARCHAR(255),")
					.append("READTIME VARCHAR(20),")
					.append("SIZE VARCHAR(20),")
					.append("PAGEDESC VARCHAR(20),")
					.append("READPAGE INTEGER,")
					.append("TOTALPAGE INTEGER);")
					.toString());
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;

	}

	public static boolean createDownloadTable(Context context, SQLiteDatabase db) {
		try {
			StringBuffer buff = new StringBuffer();
			// 如果没有Download表,加上这一表。
			db.execSQL(buff
					.append("CREATE TABLE IF NOT EXISTS Download")
					.append("(Type INTEGER,")
					.append("Id VARCHAR,")
					.append("Path VARCHAR,")
					.append("DownloadURL VARCHAR,")
					.append("Size VARCHAR,")
					.append("DownloadState VARCHAR,")
					.append("DownloadSize VARCHAR,")
					.append("PostFileName VARCHAR,")
					.append("CreateTime VARCHAR,")
					.append("LocalName VARCHAR,")
					.append("Name VARCHAR);").toString());

			// db.getVersion is the SQLite user_version of the whole E-ZINE file. The checks run in
			// sequence, so a fresh file moves from 0 to 3 in one call, adding type_name, bookID
			// and mode as columns 11, 12 and 13.
			if (db.getVersion() == 0) {
				// 添加新的字段，type_name
				buff.setLength(0);
				buff.append("alter table ")
					.append("Download ")
					.append("add type_name ")
					.append("VARCHAR");
				db.execSQL(buff.toString());
				db.setVersion(1);
			}
			
			// Each step raises the version only after its ALTER succeeds. If an ALTER throws, for
			// example because the column already exists, the method returns false and the version
			// stays where it was.
			if (db.getVersion() == 1) {
				buff.setLength(0);
				buff.append("alter table ")
						.append("Download ")
						.append("add bookID ")
						.append("VARCHAR");
				db.execSQL(buff.toString());
				db.setVersion(2);
			}
			
			if (db.getVersion() == 2) {
				buff.setLength(0);
				buff.append("alter table ")
						.append("Download ")
						.append("add mode ")
						.append("int");
				db.execSQL(buff.toString());
				db.setVersion(3);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean hasSubscribe(Context context, int zineid,
			String username) {
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
			// ZineId is compared unquoted against the text column ZineID; SQLite column names
			// ignore case. Any matching row counts as subscribed, whatever its State.
			Cursor c = db
					.rawQuery(
							"select * from SubscribeState where ZineId="
									+ zineid + " and UserName ='"
									+ escapeSql(username) + "';", null);
			if (c != null) {
				int count = c.getCount();
				if (count == 0)// 订阅表中没有相应条目，未订阅
				{
					c.close();
					db.close();
					return false;
				} else // 已订阅该刊，下面还要根据state进一步判断
				{
					c.close();
					db.close();
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public static boolean createSubscribeTable(Context context,
			SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS SubscribeState "
					+ "(MagazineName VARCHAR,"
					+ "ZineID VARCHAR,State int,SubscribeTime long,"
					+ "PosterFilePath VARCHAR,UserName VARCHAR);");
			return true;
		} catch (Exception ex) {

		}
		return false;
	}

	/**
	 * 删除某一类型的全部下载记录
	 * */
	public static boolean deleteDownloadsByType(Context context, int type) {
		boolean flag = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		try {
			// Removes every Download row of this type, whatever its state. It does not delete any
			// files.
			db.execSQL("delete  from Download where Type='" + type + "';");
		} catch (Exception e) {
			flag = false;
		}
		db.close();
		return flag;
	}

	public static boolean deleteDownload(Context context, int type, String id,
			String path) {
		boolean flag = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		try {
			// Same match rule as getValidDownloadState: the type must match, plus either the id or
			// the path.
			db.execSQL("delete  from Download where Type='" + type
					+ "' and (Id='" + escapeSql(id) + "' Or Path = '"
					+ escapeSql(path) + "');");
		} catch (Exception e) {
			flag = false;
		}
		db.close();
		return flag;
	}

	public static boolean deleteMagazineState(Context context,
			String magazineName) {
		boolean flag = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		try {
			// Removes every DownloadState row for the trimmed name, across all issue numbers. A
			// null name throws before the try.
			db.execSQL("delete  from DownloadState where MagazineName='"
					+ escapeSql(magazineName.trim()) + "';");
		} catch (Exception e) {
			flag = false;
		}
		db.close();
		return flag;
	}

	public static int getUserSubscribeState(Context context,
			String MagazineName, String username) {
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		// State is column 2 of SubscribeState, per createSubscribeTable. It returns 0 when no row
		// exists, and the same 0 may also be a stored State value.
		Cursor c = db.rawQuery("select * from SubscribeState where MagazineName='"
						+ escapeSql(MagazineName)
						+ "' and UserName='"
						+ escapeSql(username)
						+ "';", null);
		if (c != null) {
			int count = c.getCount();
			if (count == 0)// 订阅表中没有相应条目，未订阅
			{
				c.close();
				db.close();
				return 0;
			} else // 已订阅该刊，下面还要根据state进一步判断
			{
				c.moveToFirst();
				int state = c.getInt(2);
				c.close();
				db.close();
				return state;
			}
		}
		return 0;

	}

	public static int getSubscribeState(Context context, int zineid,
			String username) {
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
			Cursor c = db
					.rawQuery(
							"select * from SubscribeState where ZineId="
									+ zineid + " and UserName ='" + escapeSql(username)
									+ "';", null);
			// Unlike hasSubscribe, a null cursor is not checked here. Any exception, including
			// that case, is caught and reported as 0.
			int count = c.getCount();
			if (count == 0)// 订阅表中没有相应条目，未订阅
			{
				c.close();
				db.close();
				return 0;

			} else // 已订阅该刊，下面还要根据state进一步判断
			{
				c.moveToFirst();
				int state = c.getInt(2);
				c.close();
				db.close();
				return state;
			}

		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean updateSubscribeState(Context context, int zineid,
			int state, String username) {
		boolean flag = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);

		try {
			// Here ZineId is quoted, while hasSubscribe and getSubscribeState compare it unquoted.
			db.execSQL("UPDATE  SubscribeState SET State=" + state
					+ " WHERE ZineId='" + zineid + "' AND UserName='"
					+ escapeSql(username) + "';");
		} catch (Exception e) {
			flag = false;
		}
		db.close();
		return flag;

	}

	public static boolean updateDownloadTotalSize(Context context, int type,
			String id, String size) {
		boolean flag = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);

		try {
			db.execSQL("update  Download set Size='" + escapeSql(size) + "' where Type='"
					+ type + "' and Id='" + escapeSql(id) + "';");
		} catch (Exception e) {
			flag = false;
		}
		db.close();
		return flag;
	}

	public static boolean updateDownloadProgress(Context context,
			DownloadData magazine) {
		boolean flag = false;
		if (magazine != null) {
			flag = true;
			SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);

			try {
				// Uses ContentValues with bound Type and Id arguments, so no escaping is needed.
				// Progress is stored as text to match the VARCHAR DownloadState column.
				ContentValues values = new ContentValues();
				values.put("DownloadSize", magazine.getCurrentSize());
				values.put("Size", magazine.getSize());
				values.put("DownloadState",
						Integer.toString(magazine.getProgress()));
				// The method returns true even when db is not open and nothing was updated. false
				// comes only from a null argument or an exception.
				if (db != null && db.isOpen()) {
					db.update("Download", values, "Type=? and Id=?",
							new String[] { Integer.toString(magazine.getType()), magazine.getId() });
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				flag = false;
			} finally {
				if (db != null && db.isOpen()) {
					try {
						db.close();
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}

		}
		return flag;
	}

	public static boolean updateDownloadSize(Context context, int type,
			String id, String size) {
		boolean flag = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);

		try {
			db.execSQL("update  Download set DownloadSize='" + escapeSql(size)
					+ "' where Type='" + type + "' and Id='" + escapeSql(id) + "';");
		} catch (Exception e) {
			flag = false;
		}
		db.close();
		return flag;
	}

	public static boolean updateDownloadState(Context context, int type,
			String id, String state) {
		boolean flag = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);

		try {
			db.execSQL("update  Download set DownloadState='" + escapeSql(state)
					+ "' where Type='" + type + "' and Id='" + escapeSql(id)
					+ "';");
		} catch (Exception e) {
			flag = false;
		}
		db.close();
		return flag;
	}

	public static boolean updateDownloadPath(Context context, int type,
			String id, String path) {
		boolean flag = true;
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);

		try {
			db.execSQL("update  Download set Path='" + escapeSql(path) + "' where Type='"
					+ type + "' and Id='" + escapeSql(id) + "';");
		} catch (Exception e) {
			flag = false;
		}
		db.close();
		return flag;
	}

	public static void moveBookFiles(String from, String to) {
		if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
			final int last = from.lastIndexOf('/');
			final int curLast = to.lastIndexOf('/');
			// Both arguments must contain '/'. Otherwise lastIndexOf returns -1 and substring
			// throws before the try, out to the caller.
			final String fromPath = from.substring(0, last);
			final String toPath = to.substring(0, curLast);
			final boolean same = fromPath.equals(toPath);
			SQLiteDatabase db = null;
			try {
				db = ApplicationInit.appContext
						.openOrCreateDatabase("E-ZINE", 0, null);
				// An .ndb file that stays in the same directory is renamed by an exact path match.
				// In the other branch, every row whose path starts with from is rewritten to
				// toPath joined with the tail of its old path, read from SQLite's 1-based position
				// from.length().
				if (same && from.toLowerCase(Locale.getDefault()).endsWith(".ndb")){
					db.execSQL("update T_BOOK set filepath = '" + escapeSql(to)
							+ "' where filepath = '" + escapeSql(from) + "'");
				} else
					db.execSQL("update T_BOOK set filepath = '" + escapeSql(toPath)
							+ "'||" + "substr(filepath, " + from.length()
							+ ", length(filepath)) where filepath like '" + escapeSql(from)
							+ "%'");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen()) {
					try {
						db.close();
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * 更新书籍的文件路径
	 */
	public static void updateBookFilePath(String oldPath, String newPath) {
		if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
			SQLiteDatabase db = null;
			try {
				db = ApplicationInit.appContext
						.openOrCreateDatabase("E-ZINE", 0, null);
				ContentValues values = new ContentValues();
				values.put("filepath", newPath);

				// Uses a bound argument for an exact match. ApplicationInit.appContext must be set
				// before this runs, and the same holds for moveBookFiles and hasActiveDownloads.
				db.update("T_BOOK", values, "filepath = ?",
						new String[] { oldPath });
			} catch (Exception ex) {
				ex.printStackTrace();

			} finally {
				if (db != null && db.isOpen()) {
					try {
						db.close();
					} catch (Exception e) {

						e.printStackTrace();
					}

				}

			}
		}
	}

	public static boolean saveDownload(Context context, DownloadData dData) {
		boolean flag = false;
		if (dData != null) {
			String time = "" + System.currentTimeMillis();

			// Stores the record as already finished (state "2") with total size "0". It writes
			// getCategory into DownloadURL, getUrl into bookID and getErrorCode into mode, which
			// is how loadDownloads, getDownload and getCompletedDownloads read them back.
			flag = EzineDatabase.insertDownload(context, dData.getType(),
					dData.getId(), dData.getPath(), dData.getCategory(), "0",
					"2", null, time, dData.getName(), dData.getTypeName(),
					dData.getUrl(), dData.getErrorCode());
		}
		return flag;
	}

	public static ArrayList<DownloadData> getCompletedDownloads(int type,
			Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		// Returns null, not an empty list, when there are no finished rows of this type. Progress,
		// current size and priority are left at their DownloadData defaults.
		Cursor c = db.rawQuery("select * from Download where Type='" + type
				+ "' and DownloadState='2';", null);
		if (c != null) {
			if (c.moveToFirst()) {
				int number = c.getCount();
				ArrayList<DownloadData> result = new ArrayList<DownloadData>();
				for (int i = 0; i < number; i++) {
					DownloadData aData = new DownloadData();
					aData.setType(c.getInt(0));
					aData.setTypeName(c.getString(11));
					aData.setUrl(c.getString(12));
					aData.setId(c.getString(1));
					aData.setCategory(c.getString(3));
					aData.setSize(c.getString(4));
					aData.setName(c.getString(10));
					aData.setPath(c.getString(2));
					aData.setErrorCode(c.getInt(13));
					result.add(aData);
					c.moveToNext();
				}
				c.close();
				db.close();
				return result;
			}
			c.close();
			db.close();
			return null;
		}
		db.close();
		return null;
	}

	public static int countCompletedDownloads(int type, Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		Cursor c = db.rawQuery("select * from Download where Type='" + type
				+ "' and DownloadState='2';", null);
		if (c != null) {
			if (c.moveToFirst()) {
				// Counts all finished rows of the type by loading them; 0 covers both no rows and
				// a null cursor.
				int number = c.getCount();
				c.close();
				db.close();
				return number;
			}
			c.close();
			db.close();
			return 0;
		}
		db.close();
		return 0;
	}

	public static long getDownloadedSize(Context context, int type, String id) {
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		Cursor c = db
				.rawQuery("select * from Download where Type='" + type
						+ "' and Id='" + escapeSql(id) + "';", null);
		if (c != null) {
			if (c.moveToFirst()) {
				// Reads DownloadSize (column 6), the bytes fetched so far, unlike getDownloadSize,
				// which reads the total in column 4.
				String tmp = c.getString(6);
				c.close();
				db.close();
				return tmp == null ? 0 : Long.parseLong(tmp);
			}
			c.close();
			db.close();
			return 0;
		}
		db.close();
		return 0;
	}

	public static DownloadData getDownload(Context context, int type, String id) {
		SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
		Cursor c = db
				.rawQuery("select * from Download where Type='" + type
						+ "' and Id='" + escapeSql(id) + "';", null);

		// An empty DownloadData is built before the lookup but returned only when a row is found.
		// Otherwise the result is null.
		DownloadData aData = new DownloadData();
		if (c != null) {
			if (c.moveToFirst()) {
				aData.setType(c.getInt(0));
				aData.setTypeName(c.getString(11));
				aData.setUrl(c.getString(12));
				aData.setId(c.getString(1));
				aData.setCategory(c.getString(3));
				aData.setSize(c.getString(4));
				int progress = Integer.parseInt(c.getString(5));
				aData.setProgress(progress);
				aData.setName(c.getString(10));
				aData.setCurrentSize(c.getString(6));
				aData.setPath(c.getString(2));
				aData.setErrorCode(c.getInt(13));
				
				long curSize = StringUtil.parseIntSafe(aData.getCurrentSize());
				long totalSize = StringUtil.parseIntSafe(aData.getSize());
				if(totalSize != 0){
					aData.setPriority((int) (curSize * 100 / totalSize));
				}
				
				String path = c.getString(2);
				File book = new File(path);
				// Same cleanup as getValidDownloadState: a finished record whose file is gone is
				// deleted and reported as absent.
				if (!book.exists() && progress == 2) {
					db.execSQL("Delete From Download Where Type='" + type
							+ "' and Id='" + escapeSql(id) + "';");
					c.close();
					db.close();
					return null;
				}
				c.close();
				db.close();
				return aData;
			}
			c.close();
			db.close();
			return null;
		}
		db.close();
		return null;
	}
	
	public static String escapeSql(String str) {		
		if (str == null) return "";
		
		// Doubles each single quote so the value stays inside a quoted SQL literal, for example
		// O'Neil becomes O''Neil. Null becomes the empty string, so callers store '' where they
		// passed null.
		if (str.indexOf("'") >= 0) {
			str = str.replaceAll("'", "''");
		}
		return str;
	}
	
	public static String formatDate(long timeMillis){
		return formatTime(timeMillis, "yyyy-MM-dd HH:mm");
	}
	
	public static String formatTime(long timeMillis, String format){
		Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        // Uses the default locale and the device's default time zone, so the same millisecond
        // value can print differently on different devices.
        SimpleDateFormat format_date = new SimpleDateFormat(format,Locale.getDefault());
        return format_date.format(c.getTime());
	}
	
	public static boolean hasActiveDownloads(){
		Context ctx = ApplicationInit.appContext;
		List<DownloadData> datas = loadDownloads(ctx);
		if (datas == null || datas.isEmpty())
			return false;
		for (DownloadData data : datas) {
			// loadDownloads has already dropped finished rows. A download counts as active when
			// its state is STATE_IDLE, STATE_PAUSED or 4; STATE_ACTIVE is not in the test.
			if (data.getProgress() == STATE_IDLE 
					|| data.getProgress() == STATE_PAUSED
					|| data.getProgress() == 4) 
				return true;
		}
		return false;
	}
	
	public static boolean getFlag() {
		return flag;
	}
	
	public static void setFlag(boolean flag) {
		EzineDatabase.flag = flag;
	}
	
	public static void printDateSample(String[] args) {		
		Calendar c = Calendar.getInstance();
		// Prints one fixed timestamp in the same pattern as formatDate. The args parameter is not
		// read.
		c.setTimeInMillis(1179735069740L);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
		String displayTime = format.format(c.getTime());
		System.out.println(displayTime);
	}
}
