/*
 * Stores reading bookmarks for local files and online books in one SQLite table, opened and
 * upgraded step by step in the constructor. Rows are usually soft-deleted: most delete methods set
 * deleteFlag to 1 and stamp LastReadTime, and most queries keep only rows with deleteFlag = 0.
 * Local rows have an empty or null url and are keyed by AbsoluteFileName. Online rows have a
 * non-empty url and are keyed by BookId. Paths that NdbUri reports as chapters are mostly used as
 * given, while other paths pass through StorageUtils.stripBaseRoot first, so reads and writes must
 * apply the same rule to find each other's rows.
 */
package com.tormelin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.parser.ndb.NdbUri;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.sql.SqlEscape;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.mainutil.AppUtils;

import java.util.ArrayList;

public class BookmarkStore {

	/**
	 * Name of the database file opened through the application context; getDatabaseName exposes
	 * it.
	 */
	private final static String DB_NAME = "myCoolUserDB";

	/**
	 * The single table holding both local and online bookmarks; getTableName exposes it.
	 */
	private final static String TABLE_NAME = "t_Users";

	/**
	 * Static, so every instance shares one handle: each constructor call reopens and replaces it,
	 * and close() on any instance closes it for all of them.
	 */
	private static SQLiteDatabase database;

	/**
	 * Opens or creates the database, then brings the table up to schema version 5, logging and
	 * swallowing any failure so that callers still get an instance.
	 */
	public BookmarkStore() {
		try {
			// Mode 0 is the private mode of Context.openOrCreateDatabase; no cursor factory is
			// passed.
			database = ApplicationInit.appContext.openOrCreateDatabase(DB_NAME, 0, null);

			// Database table creation
			String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ " (AbsoluteFileName VARCHAR, MarkPlace VARCHAR,MarkExcursion long,SectOffset int);";
			database.execSQL(createTable);

			// The upgrade blocks are chained ifs, not else-ifs: each one reads the version set by
			// the block before it, so a new database at version 0 runs all four blocks in order
			// and ends at 5.
			if (database.getVersion() == 0) {
				database.execSQL("alter table " + TABLE_NAME + " add ReadTime long");
				database.execSQL("alter table " + TABLE_NAME + " add ReadNum int");
				database.execSQL("alter table " + TABLE_NAME + " add Percentum int");
				database.execSQL("alter table " + TABLE_NAME + " add ChapterName VARCHAR");
				// Jumps from 0 straight to 2, and no block tests for version 1.
				database.setVersion(2);
			}

			// If an ALTER throws partway through a block, the catch skips the setVersion call, so
			// the stored version stays at the value that selected that block.
			if (database.getVersion() == 2) {
				database.execSQL("alter table " + TABLE_NAME + " add ChapterIndex int");
				database.setVersion(3);
			}

			if (database.getVersion() == 3) {
				database.execSQL("alter table " + TABLE_NAME + " add NewUpDate int");
				database.execSQL("alter table " + TABLE_NAME + " add BookID VARCHAR");
				database.execSQL("alter table " + TABLE_NAME + " add LastReadTime DateTime");
				database.execSQL("alter table " + TABLE_NAME + " add url VARCHAR");
				database.execSQL("alter table " + TABLE_NAME + " add offset int");
				database.execSQL("alter table " + TABLE_NAME + " add type int");
				database.setVersion(4);
			}
			
			if (database.getVersion() == 4) {
				// The DEFAULT 0 gives every existing row and every later insert that omits the
				// column an active flag; addBookmark relies on this because it never writes
				// deleteFlag.
				database.execSQL("alter table " + TABLE_NAME + " add deleteFlag int DEFAULT 0");
				database.setVersion(5);
			}

		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Reports whether any active row exists for the stripped file name in the given chapter index.
	 * The MarkExcursion argument is not part of the query.
	 */
	private boolean existsInChapter(String absoluteFileName, long MarkExcursion, int chapterIndex) {
		Cursor cur = null;
		boolean result = false;
		try {
			// Always strips here, even for chapter URIs, unlike exists and hasLocalMark.
			String fileName = StorageUtils.stripBaseRoot(absoluteFileName);
			String tempAbsName = SqlEscape.escape(fileName);
			String selectSql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + tempAbsName.trim() + "'" + " And ChapterIndex = " + chapterIndex
					+ ";";
			cur = database.rawQuery(selectSql, null);
			result = cur != null && cur.getCount() > 0;
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			closeCursor(cur);
		}
		return result;
	}

	/** 更新文件路径名 */
	public void moveBook(String file, String newFileName) {
		try {
			// The insert-select must run before the update: once the update has flagged the old
			// rows, the deleteFlag=0 filter would find nothing to copy. The new name is stored
			// exactly as passed, with no stripping.
			String sql = "insert into " + TABLE_NAME
					+ " select '" + SqlEscape.escape(newFileName) + "',MarkPlace,MarkExcursion,SectOffset,ReadTime,ReadNum,Percentum,ChapterName,ChapterIndex,NewUpdate,BookID,LastReadTime,url,offset,type,deleteFlag from "
					+ TABLE_NAME + " where AbsoluteFileName ='" + SqlEscape.escape(file) + "' and deleteFlag=0";
			database.execSQL(sql);
			// If newFileName equals file, this update also matches the copies just inserted, so
			// every row for that name ends up flagged.
			sql = "update " + TABLE_NAME + " set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') " + " where AbsoluteFileName = '"
					+ SqlEscape.escape(file) + "' and deleteFlag=0";
			database.execSQL(sql);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	/**
	 * 获取所有的书签记录
	 */
	public Cursor queryAll() {
		Cursor result = null;
		try {
			String selectSql = "SELECT * FROM " + TABLE_NAME + " Order By AbsoluteFileName";
			result = database.rawQuery(selectSql, null);
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}
	
	/**
	 * 查询所有在线书的书签
	 * @return 0 fileName;1 count;2 lastTime;3 last chapter name;4 http url
	 */
	public Cursor queryOnlineBooks() {
		// Index 5 is the latest LastReadTime and index 7 the BookId of each group. ChapterName,
		// url and ChapterIndex are bare columns, so SQLite takes their values from one row of each
		// BookId group.
		String selectSql = " SELECT AbsoluteFileName, Count(*), Max(ReadTime), ChapterName, url, Max(LastReadTime), ChapterIndex, BookId " 
				+ " FROM " + TABLE_NAME + " Where deleteFlag = 0 And (Not url isNull) And (url <> '') "
				+ " GROUP BY BookId ";

		return database.rawQuery(selectSql, null);
	}
	
	/** 
	 * 查询所有本地书的书签
	 * @return 0 fileName;1 count;2 lastTime;3 last chapter name;6 chapter index
	 */
	public Cursor queryLocalBooks() {
		// Same column layout as queryOnlineBooks without BookId, grouped per local file; index 4,
		// the url, is always empty or null for these groups.
		String selectSql = " SELECT AbsoluteFileName, Count(*), Max(ReadTime), ChapterName, url, Max(LastReadTime), ChapterIndex " 
				+ " FROM " + TABLE_NAME + " Where deleteFlag = 0 And (url isNull OR url = '') "
				+ " GROUP BY AbsoluteFileName ";

		return database.rawQuery(selectSql, null);
	}

	
	/**
	 * 查询所有未删除的书签
	 */
	public Cursor queryAllActive() {
		// Unlike queryAll, this skips soft-deleted rows. The caller closes the returned cursor.
		String selectSql = "SELECT * FROM " + TABLE_NAME + " Where deleteFlag = 0 ";
		return database.rawQuery(selectSql, null);
	}

	/**
	 * Returns null without querying when the shared handle was never opened, and null if the query
	 * throws; otherwise the caller closes the cursor.
	 */
	public Cursor queryByBookId(String bookid) {
		Cursor cur = null;
		if (database == null)
			return cur;
		
		try {
			String idEscape = SqlEscape.escape(bookid);
			String selectSql = " SELECT * FROM " + TABLE_NAME + " where deleteFlag = 0 And BookId = '" + idEscape.trim() + "' ;";
			cur = database.rawQuery(selectSql, null);
		} catch (Exception e) {
			Logger.logError(e);
		}
		return cur;
	}

	/**
	 * Returns -1 on a null cursor or on any exception. An empty result also yields -1, because
	 * getLong on a cursor with no rows throws and the catch leaves result untouched.
	 */
	public long getReadTime(String fileName, String markPlace) {
		long result = -1;
		Cursor cur = null;
		String selectSql = null;
		try {
			String tempAbsName = SqlEscape.escape(fileName);
			selectSql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='"
					+ tempAbsName + "' and markPlace='" + SqlEscape.escape(markPlace) + "';";
			cur = database.rawQuery(selectSql, null);
			if (cur == null)
				return result;
			cur.moveToFirst();
			// With select *, index 2 is MarkExcursion in the column order of the CREATE TABLE
			// statement, so the value returned is that column of the first match.
			result = cur.getLong(2);
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			closeCursor(cur);
		}
		return result;
	}

	/** 查在线书的所有章节信息 */
	public Cursor queryOnlineChapters(String bookId){
		// The BookId is used as passed; no path stripping applies to online rows.
		String idEscape = SqlEscape.escape(bookId);
		String selectSql = "SELECT * FROM " + TABLE_NAME + " WHERE deleteFlag = 0 And (Not url isNull) And url <> '' And BookId = '" + idEscape + "'";

		return database.rawQuery(selectSql, null);
	}
	
	/** 查本地书的所有章节信息 */
	public Cursor queryLocalByFile(String file){
		// Chapter URIs are matched unchanged, and other paths are stripped first, so the key
		// matches what addBookmark stored for the same path.
		NdbUri chapterFileUri = new NdbUri(file);
		String absoluteFilename = file;
		if (!chapterFileUri.isChapter()) {
			absoluteFilename = StorageUtils.stripBaseRoot(file);
		}

		String filenameEscape = SqlEscape.escape(absoluteFilename);
		String selectSql = "SELECT * FROM " + TABLE_NAME
				+ " WHERE deleteFlag = 0 And (url isNull Or url = '') And AbsoluteFileName='"
				+ filenameEscape + "'";

		return database.rawQuery(selectSql, null);
	}

	
	/**
	 * Index 3 of select * is SectOffset. An empty result makes getInt throw, the catch logs it,
	 * and 0 is returned, the same value as for a null cursor.
	 */
	public int getSectOffset(String fileName, String markPlace) {
		int result = 0;
		Cursor cur = null;
		String selectSql = null;
		try {
			String tempAbsName = SqlEscape.escape(fileName);
			markPlace = SqlEscape.escape(markPlace);
			selectSql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And " + "AbsoluteFileName='" + tempAbsName + "' and markPlace='"
					+ markPlace + "';";
			cur = database.rawQuery(selectSql, null);
			if (cur == null)
				return result;
			cur.moveToFirst();
			result = cur.getInt(3);
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			closeCursor(cur);
		}
		return result;
	}

	/** 把所有的新更新书置为非新更新 */
	public boolean markAllNotUpdated(ArrayList<String> bookids) {
		if (database == null)
			return false;

		// Null or empty input returns false before any transaction is opened.
		if (bookids == null || bookids.size() == 0)
			return false;

		try {
			database.beginTransaction();
			for (int i = 0; i < bookids.size(); i++) {
				// Returning here skips setTransactionSuccessful, so the endTransaction in finally
				// rolls back every update made earlier in this batch.
				if (!markNotUpdated(bookids.get(i)))
					return false;
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			database.endTransaction();
		}

		return true;
	}

	/** 把指定书置为非新更新 */
	public boolean markNotUpdated(String filename) {
		if (database == null)
			return false;

		String tempName = "";
		try {
			NdbUri curNdb = new NdbUri(filename);

			if (curNdb.isChapter()) {
				tempName = filename;
			} else {
				tempName = StorageUtils.stripBaseRoot(filename);
			}
			// The parameter variable is reused to hold the SQL text; tempName carries the resolved
			// key.
			filename = "update " + TABLE_NAME + " set NewUpDate=-1 where AbsoluteFileName='" + SqlEscape.escape(tempName) + "';";
			database.execSQL(filename);
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}

		return true;
	}

	public void close() {
		if (database != null && database.isOpen()) {
			try {
				database.close();
			} catch (Exception e) {
				Logger.logWarning(e);
			}
		}
	}

	/**
	 * Closes a cursor if it is open, logging a warning with the cursor itself when close fails;
	 * shared by every method here that reads its own query.
	 */
	public void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				Logger.logWarning(cursor);
			}
		}
	}

	/**
	 * Soft-deletes every row and stamps LastReadTime, including rows already flagged earlier.
	 */
	public boolean deleteAll() {
		try {
			String sql = "Update " + TABLE_NAME + " Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') ;";
			database.execSQL(sql);
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * 删除指定的某一本书，包括在线和离线章节信息
	 */
	public boolean deleteByFile(String fileName) {
		try {
			String filenameEscape = SqlEscape.escape(fileName);
			String selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 " + " , LastReadTime = datetime('now', 'localtime') "
					+ " where AbsoluteFileName='" + filenameEscape + "';";

			database.execSQL(selectSql);
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
		return true;
	}

	/** 根据具体表中数据和书名去删除数据库数据 */
	public boolean deleteBookmark(String filename, String bookId, int chapterIndex, String chapterName, long MarkExcursion, int sectoffset, int offset) {
		
		// Strips unconditionally, before the try, so an exception from stripping reaches the
		// caller instead of returning false.
		String fileName = StorageUtils.stripBaseRoot(filename);
		
		try {
			// The extension decides the chapter key: .rar archives match on ChapterName,
			// .epub/.chm/.zip on ChapterIndex, and other files on position alone. In every branch
			// a row matches on position when both MarkExcursion and SectOffset are equal or when
			// offset alone is equal.
			if (fileName.toLowerCase().endsWith(".rar")) {
				String selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "' And ChapterName = '" + SqlEscape.escape(chapterName)
						+ "' And ((MarkExcursion=" + MarkExcursion + " And SectOffset = " + sectoffset + ") Or (offset = " + offset + "));";
				database.execSQL(selectSql);
			} else if (fileName.toLowerCase().endsWith(".epub") || fileName.toLowerCase().endsWith(".chm")
					|| fileName.toLowerCase().endsWith(".zip")) {
				String selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "' And ChapterIndex = " + chapterIndex + " And ((MarkExcursion="
						+ MarkExcursion + " And SectOffset = " + sectoffset + ") Or (offset = " + offset + "));";
				database.execSQL(selectSql);
			} else {
				String selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "' And ((MarkExcursion=" + MarkExcursion + " And SectOffset = "
						+ sectoffset + ") Or (offset = " + offset + "));";
				database.execSQL(selectSql);
			}

		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * Soft-deletes all rows for one file, local or online, keyed by the chapter URI unchanged or
	 * by the stripped path.
	 */
	public boolean deleteFile(String filename){
		String selectSql = "";
		try {
			NdbUri curNdb = new NdbUri(filename);
			if (curNdb.isChapter()) {
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName='" + SqlEscape.escape(filename).trim() + "';";
			} else {
				String temp = StorageUtils.stripBaseRoot(filename);
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName='" + SqlEscape.escape(temp).trim() + "';";
			}
			database.execSQL(selectSql);
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * Flags the local rows of the file plus every online row of the book. For example, file
	 * "a.txt" with bookId "77" flags local rows named "a.txt" and online rows with BookId "77",
	 * whatever their file name.
	 */
	public boolean deleteBook(String filename, String bookId) {
		try {
			String selectSql = "";
			NdbUri curNdb = new NdbUri(filename);
			if (curNdb.isChapter()) {
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where (AbsoluteFileName='" + SqlEscape.escape(filename).trim() + "' and (url isNull Or url = ''))" 
						+ " Or ((Not url isNull And url <> '') And BookId = '" + SqlEscape.escape(bookId).trim() + "');";
			} else {
				String temp = StorageUtils.stripBaseRoot(filename);
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where (AbsoluteFileName='" + SqlEscape.escape(temp).trim() + "' and (url isNull Or url = ''))" 
						+ " Or ((Not url isNull And url <> '') And BookId = '" + SqlEscape.escape(bookId).trim() + "');";
			}
			database.execSQL(selectSql);
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
		return true;
	}

	/** 根据具体表中数据和书名去删除数据库数据 */
	public void deleteLocalBookmark(String bookId, String filename, int chapterIndex, String chapterName, int offset) {
		
		try {
			if (StringUtil.isEmpty(bookId) || bookId.equals("0")) {
				NdbUri curNdb = new NdbUri(filename);
				String fileName = filename;
				if (!curNdb.isChapter()) {
					fileName = StorageUtils.stripBaseRoot(filename);
				}
				
				// Same extension dispatch as deleteBookmark, with .pdf added to the chapter-index
				// group. Position here is the offset column only.
				if (fileName.toLowerCase().endsWith(".rar")) {
					String selectSql = "Delete from " + TABLE_NAME + " where (url isNull OR url = '') And " + "AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "'" + " And ChapterName = '" + SqlEscape.escape(chapterName) + "'"
							+ " And offset =" + offset + ";";
					database.execSQL(selectSql);
				} else if (fileName.toLowerCase().endsWith(".chm") || fileName.toLowerCase().endsWith(".epub") || fileName.toLowerCase().endsWith(".zip")
						|| fileName.toLowerCase().endsWith(".pdf")) {
					String selectSql = "Delete from " + TABLE_NAME + " where (url isNull OR url = '') And " + "AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "'" + " And ChapterIndex = " + chapterIndex + " And offset="
							+ offset + ";";
					database.execSQL(selectSql);
				} else {
					String selectSql = "Delete from " + TABLE_NAME + " where (url isNull OR url = '') And " + "AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "'" + " " + " and offset=" + offset + ";";
					database.execSQL(selectSql);
				}
			} else {
				deleteOnlineBookmark(bookId, chapterIndex, offset);
			}

		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/** 根据具体表中数据和书名去删除数据库数据 */
	public void deleteOnlineBookmark(String bookId, int chapterIndex, int offset) {
		try {
			String selectSql = "Delete from " + TABLE_NAME + " where (Not url isNull) And url <> ''" + " And " + "BookId = '" + SqlEscape.escape(bookId).trim() + "'" 
					+ " " + " and ChapterIndex = " + chapterIndex + " And offset=" + offset + ";";
			database.execSQL(selectSql);

		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	/**
	 * Soft-deletes one bookmark matched by the offset column; a non-empty http selects the online
	 * branch, keyed by BookId and chapter index, and the rest follows the extension dispatch.
	 */
	public boolean deleteMark(String fileName, String bookid, String http, int chapterIndex, long offset, String chapterName) {

		try {
			String selectSql = null;
			String fileNameTemp = StorageUtils.stripBaseRoot(fileName);
			// SQLite accepts == as equality, so this clause matches offset exactly.
			String whereCon = " And offset == " + offset;
			
			if (http != null && !http.equals("")) {
				// This branch does not check that url is non-empty, so local rows sharing the
				// BookId and chapter index also match.
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where BookId = '" + SqlEscape.escape(bookid) + "' And ChapterIndex = " + chapterIndex + whereCon + ";";
			} else if (fileNameTemp.toLowerCase().endsWith(".rar")) {
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "' And ChapterName = '" + SqlEscape.escape(chapterName) + "' " + whereCon + ";";
			} else if (fileNameTemp.toLowerCase().endsWith(".epub") || fileNameTemp.toLowerCase().endsWith(".chm") || fileNameTemp.toLowerCase().endsWith(".zip")) {
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "' And ChapterIndex = " + chapterIndex + whereCon + ";";
			} else {
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "' " + whereCon + ";";
			}
			database.execSQL(selectSql);

		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * Soft-deletes the bookmarks of one chapter that fall in a position range, choosing rows the
	 * same way as deleteMark.
	 */
	public boolean deleteRange(String fileName, String bookid, String http, int chapterIndex, String chapterName,
							   long MarkExcursionStart, int SectOffsetStart, long MarkExcursionEnd, int SectOffsetEnd, int offsetStart, int offsetEnd) {
		
		try {
			String selectSql = null;
			String whereCon = null;
			String fileNameTemp = StorageUtils.stripBaseRoot(fileName);
			
			// Three range shapes come from these branches. For example, start and end excursions
			// both 5, SectOffset 10 to 40 and offsets 100 to 200: offsetEnd 200 is greater than 5,
			// so rows match on MarkExcursion 5 with SectOffset in [10, 40), or on offset in [100,
			// 200). If offsetEnd is not greater than MarkExcursionStart, or the two excursions
			// differ, only the lower SectOffset bound applies, and only for the start excursion.
			if (MarkExcursionStart == MarkExcursionEnd) {
				if (offsetEnd > MarkExcursionStart) {
					whereCon = " And ((MarkExcursion = " + MarkExcursionStart + " And SectOffset >= " + SectOffsetStart + " And SectOffset < " + SectOffsetEnd +")  "
					 			+ " Or (offset >= " + offsetStart + " And offset < " + offsetEnd + "))";
				} else {
					whereCon = " And ((MarkExcursion = " + MarkExcursionStart + " And SectOffset >= " + SectOffsetStart + ")  "
		 			+ " Or (offset >= " + offsetStart + " And offset < " + offsetEnd + "))";
				}
			} else {
				whereCon = " And ((MarkExcursion = " + MarkExcursionStart + " And SectOffset >= " + SectOffsetStart + ")  "
			 			+ " Or (offset >= " + offsetStart + " And offset < " + offsetEnd + "))";
			}
			
			if (http != null && !http.equals("")) {
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where BookId = '" + SqlEscape.escape(bookid) + "' And ChapterIndex = " + chapterIndex + whereCon + ";";
			} else if (fileNameTemp.toLowerCase().endsWith(".rar")) {
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "' And ChapterName = '" + SqlEscape.escape(chapterName) + "' " + whereCon + ";";
			} else if (fileNameTemp.toLowerCase().endsWith(".epub") || fileNameTemp.toLowerCase().endsWith(".chm") || fileNameTemp.toLowerCase().endsWith(".zip")) {
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "' And ChapterIndex = " + chapterIndex + whereCon + ";";
			} else {
				selectSql = "Update " + TABLE_NAME + " Set deleteFlag = 1 "  + " , LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "' " + whereCon + ";";
			}
			database.execSQL(selectSql);

		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
		return true;
	}

	/** 查询所有在线书的id */
	public ArrayList<String> getBookIds(){
		if(database == null)
			return null;
		
		Cursor cur = null;
		String sql = null;
		
		try{
			sql = " Select BookID from " + TABLE_NAME 
					+ " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) Order By BookID ";
			
			cur = database.rawQuery(sql, null);
			if(cur == null || cur.getCount() <= 0)
				return null;
			
			ArrayList<String> results = new ArrayList<String>();
			cur.moveToFirst();
			// Steps by count rather than by the return value of moveToNext, reading column 0 of
			// each row.
			for (int i = 0; i < cur.getCount(); i++) {
				results.add(cur.getString(0));
				cur.moveToNext();
			}
			
			return results;
		} catch(Exception e){
			return null;
		} finally {
			closeCursor(cur);
		}
	}

	/**
	 * 根据书名查找一本书
	 * 
	 * @param absFileName 书本路径
	 * @param bookId 书本唯一Id
	 */
	public Cursor queryBook(String absFileName, String bookId, String url) {
		// Null is returned without querying only when all three keys are empty.
		if(StringUtil.isEmpty(absFileName) && StringUtil.isEmpty(bookId) && StringUtil.isEmpty(url))
			return null;
		
		Cursor cursor = null;
		String sql = null;
		
		try {
			
			// A non-empty url wins. If bookId is missing, it is derived from the url with
			// AppUtils.getBookIdFromUrl. A bookId without a url still takes the file branch below.
			if(url != null && !url.equals("")){
				if(StringUtil.isEmpty(bookId)){
					bookId = AppUtils.getBookIdFromUrl(url);
				}
				
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And BookId = '" + SqlEscape.escape(bookId) + "';";
			}else{
				String temp = StorageUtils.stripBaseRoot(absFileName);
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlEscape.escape(temp) + "';";
			}
			
			cursor = database.rawQuery(sql, null); 
		} catch (Exception e) {
			Logger.logError(e);
		}
		return cursor;
	}

	/**
	 * Finds the active rows of one chapter with the same dispatch as deleteMark. A .rar file
	 * matches on the chapter name, and a plain file returns all of its rows. The caller closes the
	 * cursor, and null means no keys were given or the query threw.
	 */
	public Cursor queryChapter(String absFileName, String bookId, String url, int chapterIndex, String chapter) {
		if(StringUtil.isEmpty(absFileName) && StringUtil.isEmpty(bookId))
			return null;
		
		Cursor cursor = null;
		String sql = null;
		
		try {
			// Stripped before the url test, so a null absFileName that reaches here with a bookId
			// goes to the catch, and the method returns null.
			String fileNameTemp = StorageUtils.stripBaseRoot(absFileName);
			
			
			if (url != null && !url.equals("")) {
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And BookId = '" + SqlEscape.escape(bookId) + "' And ChapterIndex = " + chapterIndex + ";";
			} else if (fileNameTemp.toLowerCase().endsWith(".rar")) {
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "' And ChapterName = '" + SqlEscape.escape(chapter) + "';";
			} else if (fileNameTemp.toLowerCase().endsWith(".epub") ||fileNameTemp.toLowerCase().endsWith(".chm") || fileNameTemp.toLowerCase().endsWith(".zip")) {
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "' And ChapterIndex = " + chapterIndex + ";";
			} else {
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "';";
			}
			cursor = database.rawQuery(sql, null);
		} catch (Exception e) {
			Logger.logError(e);
		}
		return cursor;
	}
	
	/**
	 * Query counterpart of deleteRange, with the same dispatch and range shapes, returning a
	 * cursor that the caller closes.
	 */
	public Cursor queryRange(String fileName, String bookid, String http, int chapterIndex, String chapterName, 
			long MarkExcursionStart, int SectOffsetStart, long MarkExcursionEnd, int SectOffsetEnd, int offsetStart, int offsetEnd){
		
		Cursor cursor = null;
		
		if(StringUtil.isEmpty(fileName) && StringUtil.isEmpty(bookid))
			return null;
		
		try {
			String sql = null;
			String fileNameTemp = StorageUtils.stripBaseRoot(fileName);
			String whereCon = null;
			
			// Differs from deleteRange by requiring offset <= 0 in the excursion clause, so rows
			// with a positive offset can match only through the offset range.
			if (MarkExcursionStart == MarkExcursionEnd) {
				if (offsetEnd > MarkExcursionStart) {
					whereCon = " And ((offset <= 0 And MarkExcursion = " + MarkExcursionStart + " And SectOffset >= " + SectOffsetStart + " And SectOffset < " + SectOffsetEnd +")  "
							+ " Or (offset >= " + offsetStart + " And offset < " + offsetEnd + "))";
				} else {
					whereCon = " And ((offset <= 0 And MarkExcursion = " + MarkExcursionStart + " And SectOffset >= " + SectOffsetStart + ")  "
							+ " Or (offset >= " + offsetStart + " And offset < " + offsetEnd + "))";
				}
			} else {
				whereCon = " And ((offset <= 0 And MarkExcursion = " + MarkExcursionStart + " And SectOffset >= " + SectOffsetStart + ")  "
						+ " Or (offset >= " + offsetStart + " And offset < " + offsetEnd + "))";
			}

			if (http != null && !http.equals("")) {
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And BookId = '" + SqlEscape.escape(bookid) + "' And ChapterIndex = " + chapterIndex + whereCon + ";";
				
			} else if (fileNameTemp.toLowerCase().endsWith(".rar")) {
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "' And ChapterName = '" + SqlEscape.escape(chapterName) + "' " + whereCon + ";";
				
			} else if (fileNameTemp.toLowerCase().endsWith(".epub") || fileNameTemp.toLowerCase().endsWith(".chm") || fileNameTemp.toLowerCase().endsWith(".zip")) {
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "' And ChapterIndex = " + chapterIndex + whereCon + ";";
				
			} else {
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + SqlEscape.escape(fileNameTemp) + "' " + whereCon + ";";
			}
			
			cursor = database.rawQuery(sql, null);
		} catch (Exception e) {
			Logger.logError(e);
		}
		return cursor;
	}
	
	/**
	 * Builds one key per active online row by joining the escaped BookID, the ChapterIndex and the
	 * escaped MarkPlace with no separator; for example "b12", 3 and "p" give "b123p".
	 */
	public ArrayList<String> getBookmarkKeys(){
		
		Cursor cur = null;
		try {
			if(database == null)
				return null;
			
			String sql = null;
			
			sql = " Select BookID, ChapterIndex, MarkPlace from " + TABLE_NAME 
					+ " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) Order By BookID ";
			
			cur = database.rawQuery(sql, null);
			// A null or empty cursor returns null from inside the try; finally still closes it.
			if(cur == null || cur.getCount() <= 0)
				return null;
			
			ArrayList<String> results = new ArrayList<String>();
			cur.moveToFirst();
			for (int i = 0; i < cur.getCount(); i++) {
				results.add(SqlEscape.escape(cur.getString(0)) + cur.getInt(1) + SqlEscape.escape(cur.getString(2)));
				cur.moveToNext();
			}
			
			return results;
		} catch(Exception e){
			Logger.logError(e);
		} finally {
			closeCursor(cur);
		}
		return null;
	}

	/**
	 * The sectoffset argument is compared with both the SectOffset column and the offset column,
	 * so either kind of row at that value counts as a match.
	 */
	public boolean exists(String filename, long MarkExcursion, int sectoffset) {
		Cursor cur = null;
		String selectSql = null;
		boolean result = false;
		try {
			filename = new NdbUri(filename).isChapter() ? filename : StorageUtils.stripBaseRoot(filename);
			String tempAbsName = SqlEscape.escape(filename);
			selectSql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And AbsoluteFileName='" + tempAbsName.trim() + "'"
					+ " And ((MarkExcursion=" + MarkExcursion + " And SectOffset = " + sectoffset + ") Or (offset = " + sectoffset + "));";
			cur = database.rawQuery(selectSql, null);
			result = cur != null && cur.getCount() > 0;
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			closeCursor(cur);
		}
		return result;
	}

	/**
	 * Replaces any bookmark at the same place: the matching row is deleted first, then the new row
	 * is inserted.
	 */
	public boolean addBookmark(FavoriteItem item) {
		try {
			String absFileName = item.getPath();
			
			absFileName = new NdbUri(absFileName).isChapter() ? absFileName : StorageUtils.stripBaseRoot(item.getPath())  ;
		
			// Receives the unresolved path, because deleteLocalBookmark applies the
			// chapter-or-strip rule itself, and the bookId decides whether local or online rows
			// are removed.
			deleteLocalBookmark(item.getBookId(), item.getPath(), item.getLastChapterIndex(), item.getChapterName(), item.getReadPosition());
			
			String lasttime = item.getTime();
			
			// An empty time is inserted as the unquoted expression, so SQLite evaluates the
			// current local time when the row is written; any other value goes in as a quoted
			// literal.
			if (StringUtil.isEmpty(lasttime))
				lasttime = "datetime('now', 'localtime')";
			else
				lasttime = "'" + SqlEscape.escape(lasttime) + "'";
			
			// Item fields map to columns in this order: summary to MarkPlace, create time to
			// MarkExcursion, sort order to SectOffset, timestamp to ReadTime, read position to
			// offset, page count to type and status to NewUpDate. ReadNum is left unset, and
			// deleteFlag takes its default of 0.
			String selectSql = "insert into " + TABLE_NAME
						+ "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,ReadTime,Percentum,ChapterIndex,ChapterName, BookID, LastReadTime, url, offset,type,NewUpDate)"
						+ "values('"
						+ SqlEscape.escape(absFileName) + "','" + SqlEscape.escape(item.getSummary()) + "'," + item.getCreateTime() + "," + item.getSortOrder() + ","
						+ item.getTimestamp() + "," + item.getPercent() + ","
						+ item.getLastChapterIndex() + ", '" + SqlEscape.escape(item.getChapterName()) + "', '"
						+ SqlEscape.escape(item.getBookId()) + "', " + lasttime + ", '" + SqlEscape.escape(item.getSourceUrl())
						+ "'," + item.getReadPosition() + "," + item.getPageCount() + "," + item.getStatus() + ")";
			
			// 执行相应的操作
			database.execSQL(selectSql);
			Logger.logInfo("addBookmark success");
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Matches active online rows on BookId, ChapterIndex and offset only; the chapter,
	 * MarkExcursion and sectOffset arguments are not part of the query.
	 */
	public boolean hasOnlineMark(String bookid, int chapterIndex, String chapter, long MarkExcursion, int sectOffset, int offset) {
		
		boolean result = false;
		Cursor cursor = null;
		
		try {
			String sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And (Not url isNull) And url <> ''"
					+ " And BookId = '" + SqlEscape.escape(bookid).trim() + "' "
					+ " and ChapterIndex = " + chapterIndex + " And offset=" + offset + ";";
			
			cursor = database.rawQuery(sql, null);
			result = cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			closeCursor(cursor);
		}
		
		return result;
	}
	
	/**
	 * Active-row version of the local branch in deleteLocalBookmark. The extension dispatch is the
	 * same except that .pdf falls through to the path-and-offset case here.
	 */
	public boolean hasLocalMark(String filename, String bookid, int chapterIndex, String chapter, long MarkExcursion, int sectOffset, int offset) {
		
		boolean result = false;
		Cursor cursor = null;
		
		try {
			String sql = null;

			NdbUri curNdb = new NdbUri(filename);

			String fileName = filename;
			if (!curNdb.isChapter()) {
				fileName = StorageUtils.stripBaseRoot(filename);
			}
			
			if (fileName.toLowerCase().endsWith(".rar")) {
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And (url isNull OR url = '') And " + "AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "'" + " And ChapterName = '" + SqlEscape.escape(chapter) + "'"
						+ " And offset =" + offset + ";";
			} else if (fileName.toLowerCase().endsWith(".chm") || fileName.toLowerCase().endsWith(".epub") || fileName.toLowerCase().endsWith(".zip")) {
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And (url isNull OR url = '') And " + "AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "'" + " And ChapterIndex = "
						+ chapterIndex + " And offset=" + offset + ";";
			} else {
				sql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And (url isNull OR url = '') And " + "AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "'" + " " + " and offset=" + offset
						+ ";";
			}
			
			cursor = database.rawQuery(sql, null);
			result = cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			closeCursor(cursor);
		}
		
		return result;
	}

	/**
	 * Reflects the shared static handle, so one instance's close() makes this false for every
	 * instance.
	 */
	public boolean isOpen() {
		return database != null && database.isOpen();
	}

	/**
	 * Returns true when no active row of the book has this SectOffset. A null cursor gives false,
	 * while a failed query logs the error and gives true.
	 */
	public boolean isSectionFree(String bookPath, int sectOffset) {

		Cursor cur = null;
		String selectSql = null;
		
		try {
			bookPath = new NdbUri(bookPath).isChapter() ? bookPath : StorageUtils.stripBaseRoot(bookPath);
			
			String tempAbsName = SqlEscape.escape(bookPath);
			
			selectSql = "select * from " + TABLE_NAME + " where deleteFlag = 0 And " + "AbsoluteFileName='" + tempAbsName.trim() + "' "
					+ " and SectOffset=" + sectOffset + ";";
			cur = database.rawQuery(selectSql, null);
			
			if (cur == null)
				return false;
			
			if (cur.getCount() == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.logError(e);
			return true;
		} finally {
			closeCursor(cur);
		}
	}

	/**
	 * Static accessors, so callers can name the table and the database file without creating an
	 * instance, which would reopen the database.
	 */
	public static String getTableName() {
		return TABLE_NAME;
	}

	public static String getDatabaseName() {
		return DB_NAME;
	}
}
