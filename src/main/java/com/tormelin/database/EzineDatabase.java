/*
 * Keeps the reader's local SQLite store: a T_BOOK table of imported books, a Download table of
 * download records, SubscribeState rows and a one-row T_CHANNEL value. All instances share one
 * static database handle that the constructor opens. An instance must therefore be built before
 * any query, including the static queryDownloadCountByState, and close() ends access for every
 * instance. insertBook writes book rows after checking for an existing row with the same path and
 * saving a cover image, and the query methods read them back into BookInfo objects through one
 * fixed column-to-setter mapping. Download rows are found by Type plus Id, Path or bookID, read by
 * column position, and deleted when marked complete but their file is gone.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.ndb.cache.model.NdbBookInfo;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.element.BookInfo;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.download.DownloadData;
import com.tormelin.mainutil.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EzineDatabase {
	/**
	 * Name of the database file, opened in app-private mode; every table used below lives in this
	 * one file.
	 */
	public static final String EZINE_DB_NAME = "E-ZINE";
	public static final String BOOK_TABLE = "T_BOOK";
	/**
	 * Shared by all instances and replaced by each constructor call; stays null if the first open
	 * fails, and methods then throw or, inside their try blocks, return their failure value.
	 */
	private static SQLiteDatabase database = null;
	
	/**
	 * Download states.
	 */
	public static final int INVALID = -1;
	/**
	 * These values are stored as text in the DownloadState column and parsed back with
	 * Integer.parseInt; the lookups return INVALID (-1) when no row is found.
	 */
	public static final int IDLE = 0;
	public static final int RUNNING = 1;
	/**
	 * A COMPLETE row whose Path file no longer exists is deleted by the state and record lookups
	 * instead of being returned.
	 */
	public static final int COMPLETE = 2;
	public static final int FAILED = 3;
	
	/**
	 * Static flag that nothing in this class reads or sets except the two accessors below.
	 */
	private static boolean changed = false;
	
	public static boolean getChanged() {
		return changed;
	}

	public static void setChanged(boolean changed) {
		EzineDatabase.changed = changed;
	}
	
	/**
	 * Opens or creates the E-ZINE database and logs its version; a failure is logged, not thrown,
	 * and leaves the previous handle (or null) in place.
	 */
	public EzineDatabase() {
		try {
			database = ApplicationInit.appContext.openOrCreateDatabase(EZINE_DB_NAME, Context.MODE_PRIVATE, null);
			Logger.info(database.getVersion());
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * 插入一本书
	 * @return 若表中已存在该路径，则返回已有书籍ID；失败返回null
	 */
	public synchronized String insertBook(BookInfo bookInfo) {
		// This timestamp becomes both the row ID and the book's name, so the returned ID equals
		// the base name of the saved cover file.
		long nowTime = System.currentTimeMillis();
		if (bookInfo == null) {
			return null;
		}
		try {
			// The duplicate check takes the publisher value as the path, the same value written to
			// FILEPATH below; when a row is found, nothing is saved or inserted.
			String bookId=queryBookIdByPath(database, bookInfo);
			if (bookId != null) {
				return bookId;
			}
			
			// The name must be set before saveFaceImage, which names the cover file after it.
			bookInfo.setName(String.valueOf(nowTime));
			// Runs before the SQL is built because it may replace the cover URL with the saved
			// JPEG path or the magazine description; its result is ignored, so a book without a
			// cover is still inserted.
			saveFaceImage(bookInfo);
			
			// Values follow the column list in order: status to NAME, file path to TYPE, genre to
			// EZINEORDER, last chapter to DATE, summary to DESC, cover URL to FACE, publisher to
			// FILEPATH, source URL to ROOTTAG, an empty READTIME, formatted size to SIZE, intro to
			// PAGEDESC, 0 to READPAGE and revision to TOTALPAGE.
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("INSERT INTO T_BOOK(");
			strBuffer.append("ID,");
			strBuffer.append("NAME,");
			strBuffer.append("TYPE,");
			strBuffer.append("EZINEORDER,");
			strBuffer.append("DATE,");
			strBuffer.append("DESC,");
			strBuffer.append("FACE,");
			strBuffer.append("FILEPATH,");
			strBuffer.append("ROOTTAG,");
			strBuffer.append("READTIME,");
			strBuffer.append("SIZE,");
			strBuffer.append("PAGEDESC,");
			strBuffer.append("READPAGE,");
			strBuffer.append("TOTALPAGE)");
			strBuffer.append(" VALUES('");
			// ID is quoted text. Every ID is a millisecond count of the same length, so ORDER BY
			// ID DESC in the queries puts newer books first. A second insert in the same
			// millisecond violates the primary key and makes this method return null.
			strBuffer.append(nowTime + "',");
			strBuffer.append(bookInfo.getStatus() == null ? "'',"
					: "'" + escapeSql(bookInfo.getStatus()) + "',");
			strBuffer.append(bookInfo.getFilePath() == null ? "'',"
					: "'" + escapeSql(bookInfo.getFilePath()) + "',");
			strBuffer.append(bookInfo.getGenre() == null ? "'',"
					: "'" + escapeSql(bookInfo.getGenre()) + "',");
			strBuffer.append(bookInfo.getLastChapter() == null ? "'',"
					: "'" + escapeSql(bookInfo.getLastChapter()) + "',");
			strBuffer.append(bookInfo.getSummary() == null ? "'',"
					: "'" + escapeSql(bookInfo.getSummary()) + "',");
			strBuffer.append(bookInfo.getCoverUrl() == null ? "'',"
					: "'" + escapeSql(bookInfo.getCoverUrl()) + "',");
			strBuffer.append(bookInfo.getPublisher() == null ? "'',"
					: "'" + escapeSql(bookInfo.getPublisher()) + "',");
			// A null source URL stores the localized "other" string, so ROOTTAG is never null for
			// rows inserted here, which the tag queries and queryRootTags read.
			strBuffer
					.append(bookInfo.getSourceUrl() == null ? "'"
							+ ApplicationInit.appContext.getResources().getString(R.string.other) + "',"
							: "'" + escapeSql(bookInfo.getSourceUrl()) + "',");
			// READTIME starts empty, so queryHistoryBooks skips the book until updateBookReadPage
			// or updateBookReadTime sets a time.
			strBuffer.append("'',");
			// SIZE holds a formatted size string built from the long config value stored under the
			// title as key, defaulting to 0.
			strBuffer.append(bookInfo.getTitle() == null ? "'',"
					: "'" + StringUtil.formatFileSize(AppUtils.getLongConfig(bookInfo.getTitle(), 0L)) + "',");
			strBuffer.append("'" + escapeSql(String.valueOf(bookInfo.getIntro())) + "',");
			strBuffer.append("0,");
			strBuffer.append(bookInfo.getRevision() + ");");
			// Any SQL failure, the duplicate ID case included, is logged and turned into a null
			// result by the catch below.
			database.execSQL(strBuffer.toString());
			Logger.info("insrt one book, success.");
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
		
		return String.valueOf(nowTime);
	}
	
	/**
	 * Reads the first row for type, book ID and flag. Returns -1 when there is none, IDLE when
	 * DownloadState is null and otherwise the stored state. A COMPLETE row whose Path file is gone
	 * is deleted and reported as -1.
	 */
	public int queryDownloadState(int type, String bid, int flag) {
		String sql = "select * from Download where Type='"+type+"' and bookID='"+ escapeSql(bid)+"' and flag='"+flag+"';";
		Cursor cursor = database.rawQuery(sql, null);
		int state = INVALID;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Column 5 is DownloadState; there is no try block, so a non-numeric value makes
				// Integer.parseInt throw out of this method.
				String temp = cursor.getString(5);
				if (temp != null) {
					state =Integer.parseInt(temp) ;
				} else {
					state = IDLE;
				}
				
				// Column 2 is Path, checked on disk only to detect a finished download whose file
				// was removed.
				String mPath = cursor.getString(2);
				File  downFile = new File(mPath);
				if (downFile.exists() == false && state == COMPLETE) {
					// Deletes every row matching the same three conditions as the select, not just
					// the first.
					sql = "Delete From Download Where Type='"+ type
					+ "' and bookID='" + escapeSql(bid) + "' and flag='"+flag+"';";
					database.execSQL(sql);
					cursor.close();
					return -1;
				}else{
					cursor.close();
					return state ;
					
				}
				
			}
			else{
				cursor.close();
				return -1;
			}
		}
		
		// Reached only when rawQuery returns null.
		return state;
	}
	
	/**
	 * Matches a row by Id or by Path within the type, so a record can be found from either key;
	 * the stale-row delete below removes by Type and Id only.
	 */
	public int queryDownloadStateById(int type, String id,String path) {
		String sql = "select * from Download where Type='" + type + "' and (Id='"
				+ escapeSql(id) + "' Or Path = '" + escapeSql(path) + "');";
		Cursor cursor = database.rawQuery(sql, null);
		int state = INVALID;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String temp = cursor.getString(5);
				if (temp != null) {
					state =Integer.parseInt(temp) ;
				} else {
					state = IDLE;
				}
				
				String mPath = cursor.getString(2);
				File  downFile = new File(mPath);
				if (downFile.exists() == false && state == COMPLETE) {
					sql = "Delete From Download Where Type='"+ type
					+ "' and Id='" + escapeSql(id) + "';";
					database.execSQL(sql);
					cursor.close();
					return -1;
				}else{
					cursor.close();
					return state ;
					
				}
				
			}
			else{
				cursor.close();
				return -1;
			}
		}
		
		return state;
	}
	
	/**
	 * Reads column 6, DownloadSize. Returns 0 when the row or the value is missing.
	 */
	public long queryDownloadCurrentSize(int formatId, String fileUrl) {

		// 从数据库查询下载进度信息
		String sql = "select * from Download where Type='" + formatId
				+ "' and Id='" + escapeSql(fileUrl) + "';";
		// The key is Type plus Id, and only the first matching row is read.
		Cursor cursor = database.rawQuery(sql, null);
		long curSize = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String temp = cursor.getString(6);
				// The cursor is closed before parsing, so a NumberFormatException from
				// Long.parseLong leaves no cursor open.
				cursor.close();
				if (temp != null) {
					curSize = Long.parseLong(temp);
				}
			} else {
				cursor.close();
				return 0;
			}
		} else
			return 0;

		return curSize;
	}
	

	/**
	 * Builds a DownloadData from the first row for the type and book ID whose flag is one of the
	 * two listed values. Returns null when there is no such row. It also returns null when that
	 * row is COMPLETE with its file gone, and then deletes every row of that type and book ID
	 * whatever their flag.
	 */
	public DownloadData queryDownloadByBookId(int type,String mBookId) {
		// 从数据库查询下载进度信息
		
		String sql = "select * from Download where Type='" + type
		+ "' and bookID='" + escapeSql(mBookId) + "' and flag in('268435457','268435472');";
		Cursor cursor = database.rawQuery(sql, null);
		DownloadData mData = new DownloadData();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Positions 11 to 17 (type_name, bookID, mode, isgame, package, totalsize, flag)
				// exist only after createDownloadTable has run its version steps; bookID maps to
				// url, mode to error code, isgame to chapter offset, package to extra text and
				// totalsize to extra.
				mData.setType(cursor.getInt(0));
				String bookId = cursor.getString(12);
				mData.setTypeName(cursor.getString(11));
				mData.setUrl(bookId);
				mData.setId(cursor.getString(1));
				mData.setCategory(cursor.getString(3));
				mData.setSize(cursor.getString(4));
				// The raw state is kept in this local for the stale-file check below, even when
				// setProgress is later overwritten with a percentage.
				int state = Integer.parseInt(cursor.getString(5));
				mData.setProgress(state);
				mData.setName(cursor.getString(10));

				mData.setCurrentSize(cursor.getString(6));
				mData.setPath(cursor.getString(2));
				mData.setErrorCode(cursor.getInt(13));
				// Progress becomes a percentage when Size is nonzero: 512 bytes of 2048 gives 512
				// * 100 / 2048 = 25. The product is computed in long, so large byte counts don't
				// overflow before the division.
				long curSize = StringUtil.parseIntSafe(mData.getCurrentSize());
				long totalSize = StringUtil.parseIntSafe(mData.getSize());
				if (totalSize != 0) {
					int progress = (int) (curSize * 100 / totalSize);
					mData.setProgress(progress);
				}
				mData.setExtraText(cursor.getString(15));
				mData.setChapterOffset(cursor.getInt(14));
				mData.setExtra(cursor.getString(16));
				mData.setFlags(cursor.getInt(17));
				
				
				String mPath = cursor.getString(2);
				File  downFile = new File(mPath);
				if (downFile.exists() == false && state == COMPLETE) {
					sql = "Delete From Download Where Type='"+ type
					+ "' and bookID='" + escapeSql(mBookId) + "';";
					database.execSQL(sql);
					cursor.close();
					return null;
				}
				
				cursor.close();
				return mData;
			}else {
				cursor.close();
				return null;
			}			
		} 

		return null;
	}
	
	/**
	 * Returns column 2 (Path) of the first row for type and Id, or null. The finally block closes
	 * the cursor on the early return too, and any exception gives null.
	 */
	public String queryDownloadPath(int formatId, String fileId) {
		Cursor cursor = null;
		try {
			String sql = "select * from Download where Type='" + formatId
			+ "' and Id='" + escapeSql(fileId) + "';";
			cursor = database.rawQuery(sql, null);
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor.getString(2);
				}
				else{
					cursor.close();
					return null;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns column 2 of the first DownloadState row for the magazine name and number, or null
	 * when there is no such row.
	 */
	public String queryStateValue(String magazineName, String magazineNumber) {

		String sql = "select * from DownloadState where MagazineName='"
				+ escapeSql(magazineName) + "' and MagazineNumber='"
				+ escapeSql(magazineNumber) + "';";
		Cursor cursor = database.rawQuery(sql, null);
		String stateValue = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				stateValue = cursor.getString(2);
				cursor.close();
				return stateValue;
			}
			else{
				cursor.close();
				return null;
			}
		} else
			return null;
	}
	
	/**
	 * Returns column 8 of the matching DownloadState row parsed as a long: 0 when that column is
	 * null and -1 when no row matches.
	 */
	public long queryStateTime(String magazineName, String magazineNumber) {

		String sql = "select * from DownloadState where MagazineName='"
				+ escapeSql(magazineName) + "' and MagazineNumber='"
				+ escapeSql(magazineNumber) + "';";
		Cursor cursor = database.rawQuery(sql, null);
		long stateTime = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String temp = cursor.getString(8);
				cursor.close();
				if (temp != null)
					stateTime = Long.parseLong(temp);
				else
					stateTime = 0;
				return stateTime;
			}
			else{
				cursor.close();
				return -1;
			} 
			 
		} else
			return -1;
	}
	
	/**
	 * Writes state unquoted into DownloadState for Type and Id; true means only that the statement
	 * ran without an exception, even if no row matched.
	 */
	public boolean updateStatus(int formatId, String fileId,
			String state) {
		boolean result = false;
		
		try {
			String sql = "update  Download " + "set DownloadState="
					+ state + " where Type='" + formatId + "' and Id='"
					+ escapeSql(fileId) + "';";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Rewrites Path for Type and Id; true means only that the statement ran, not that a row
	 * changed.
	 */
	public boolean updatePath(int formatId, String fileId,
			String path) {
		boolean result = false;
		
		try {
			String sql = "update  Download " + "set Path='"
					+ escapeSql(path) + "' where Type='" + formatId + "' and Id='"
					+ escapeSql(fileId) + "';";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Stores the downloaded byte count as text in DownloadSize for Type and Id; the readers parse
	 * it back into the progress percentage.
	 */
	public boolean updateDownloadSize(int formatId, String fileId,
			String currentSize) {
		boolean result = false;


		try {
			String sql = "update  Download " + "set DownloadSize='"
					+ escapeSql(currentSize) + "' where Type='" + formatId + "' and Id='"
					+ escapeSql(fileId) + "';";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns every Download row except those whose DownloadState is "2" (COMPLETE) or whose
	 * isgame column is 1. An empty table gives an empty list, and an exception returns the items
	 * gathered before it.
	 */
	public ArrayList<DownloadData> loadAll() {
		ArrayList<DownloadData> list = new ArrayList<DownloadData>(0);
		try
		{
			String sql = "select * from Download";
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int nCount = cursor.getCount();
					list = new ArrayList<DownloadData>(nCount);
					String bookId = null;
					long curSize = 0;
					long totalSize = 0;
					int progress = 0;
					for (int i = 0; i < nCount; i++) {
						// Skipped rows still advance the cursor, so the loop counter counts rows
						// read, not items added.
						if (cursor.getString(5).equals("2") ||cursor.getInt(14) == 1) {
							cursor.moveToNext();
							continue;
						}
						DownloadData mData = new DownloadData();
						mData.setType(cursor.getInt(0));
						String mPath = cursor.getString(2);
						bookId = cursor.getString(12);
						mData.setTypeName(cursor.getString(11));
						mData.setUrl(bookId);
						mData.setId(cursor.getString(1));
						mData.setCategory(cursor.getString(3));
						mData.setSize(cursor.getString(4));
						// Progress starts as the stored state and is replaced by the percentage
						// below when Size parses to a nonzero value.
						mData.setProgress(Integer.parseInt(cursor.getString(5)));
						mData.setName(cursor.getString(10));
						mData.setCurrentSize(cursor.getString(6));
						mData.setPath(mPath);
						mData.setErrorCode(cursor.getInt(13));
						curSize =  StringUtil.parseIntSafe(mData.getCurrentSize());
						totalSize =  StringUtil.parseIntSafe(mData.getSize());
						if (totalSize != 0) {
							progress = (int) (curSize * 100 / totalSize);
							mData.setProgress(progress);
						}
						mData.setExtraText(cursor.getString(15));
						mData.setChapterOffset(cursor.getInt(14));
						mData.setExtra(cursor.getString(16));
						mData.setFlags(cursor.getInt(17));
						list.add(mData);
						cursor.moveToNext();
					}
					cursor.close();
				} else {
					cursor.close();
					return list;
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return list;
	}
	
	/**
	 * 是否存在状态为0、3或4的下载记录
	 */
	public boolean hasUnfinishedDownload() {
		// Relies on loadAll having already dropped completed rows and games. Returns
		// true on the first row in state 0, 3 or 4.
		List<DownloadData> list = loadAll();
		// A null or empty list from loadAll gives false.
		if (list != null && !list.isEmpty()) {
			for (DownloadData mData : list) {
				if (mData.getProgress() != 0 && mData.getProgress() != 3 && mData.getProgress() != 4) {
					continue;
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Static, so it uses the handle opened by the last constructed instance; counts rows of the
	 * type in state "2" and returns 0 when there are none.
	 */
	public static int queryDownloadCountByState(int type) {
		String sql = "select * from Download where Type='" + type + "' and DownloadState='2';";
		Cursor cursor = database.rawQuery(sql, null);
		int count = 0;
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				return 0;
			}
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Returns rows of the type in state "2" with only the identity, path, URL and mode fields
	 * filled (no progress or sizes), or null rather than an empty list when there are none.
	 */
	public ArrayList<DownloadData> queryDownloadsByState(int type) {
		String sql = "select * from Download where Type='" + type + "' and DownloadState='2';";
		ArrayList<DownloadData> list = null;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int nCount = cursor.getCount();
				list = new ArrayList<DownloadData>();
				for (int i = 0; i < nCount; i++) {
					DownloadData mData = new DownloadData();
					mData.setType(cursor.getInt(0));
					String bookId = cursor.getString(12);
					mData.setTypeName(cursor.getString(11));
					mData.setUrl(bookId);
					mData.setId(cursor.getString(1));
					mData.setCategory(cursor.getString(3));
					mData.setSize(cursor.getString(4));
					mData.setName(cursor.getString(10));
					mData.setPath(cursor.getString(2));
					mData.setErrorCode(cursor.getInt(13));
					list.add(mData);
					cursor.moveToNext();
				}
				cursor.close();
			} else {
				cursor.close();
				return null;
			}
		}
		return list;
	}
	
	/**
	 * Returns rows with isgame = 1, newest CreateTime first. CreateTime is text, so the order is
	 * by string, which matches time order while the millisecond strings have equal length. Returns
	 * null when there are none, unlike loadAll's empty list.
	 */
	public ArrayList<DownloadData> queryGameDownloads() {
		String sql = "select * from Download where isgame = 1 order by CreateTime Desc;";
		ArrayList<DownloadData> list = new ArrayList<DownloadData>(0);
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int nCount = cursor.getCount();
				list = new ArrayList<DownloadData>(nCount);
				
				long curSize = 0;
				long totalSize = 0;
				int progress = 0;
				for (int i = 0; i < nCount; i++) {
					DownloadData mData = new DownloadData();
					mData.setType(cursor.getInt(0));
					String bookId = cursor.getString(12);
					mData.setTypeName(cursor.getString(11));
					mData.setUrl(bookId);
					mData.setId(cursor.getString(1));
					mData.setCategory(cursor.getString(3));
					mData.setSize(cursor.getString(4));
					mData.setProgress(Integer.parseInt(cursor.getString(5)));
					mData.setName(cursor.getString(10));
					mData.setCurrentSize(cursor.getString(6));
					mData.setPath(cursor.getString(2));
					mData.setErrorCode(cursor.getInt(13));
					
					curSize = StringUtil.parseIntSafe(mData.getCurrentSize());
					totalSize = StringUtil.parseIntSafe(mData.getSize());
					
					if (totalSize != 0) {
						progress = (int) (curSize * 100 / totalSize);
						mData.setProgress(progress);
					}
					
					mData.setExtraText(cursor.getString(15));
					mData.setChapterOffset(cursor.getInt(14));
					mData.setExtra(cursor.getString(16));
					mData.setFlags(cursor.getInt(17));
					
					list.add(mData);
					cursor.moveToNext();
				}
				cursor.close();
			}
			else{
				cursor.close();
				return null;
				
			}
		}
		return list;
	}
	
	/**
	 * 更新下载进度、大小与状态
	 */
	public boolean update(DownloadData mData) {
		boolean result = true;
		if (mData != null) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("DownloadSize", mData.getCurrentSize());
				cv.put("Size", mData.getSize());
				cv.put("DownloadState", Integer.toString(mData.getProgress()));
				cv.put("totalsize", mData.getExtra());
				if (database != null && database.isOpen()) {
					database.update("Download", cv, "Type=? and Id=?",
							new String[] {Integer.toString(mData.getType()), mData.getId()});
				}
				return result;
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return false;
	}
	
	/**
	 * Uses the same mapping as queryDownloadByBookId but is keyed by Type and Id; a COMPLETE row
	 * whose file is gone is deleted and null is returned.
	 */
	public DownloadData queryDownloadById(int type, String fileId) {
		String sql = "select * from Download where Type='" + type + "' and Id='"
				+ escapeSql(fileId) + "';";
		Cursor cursor = database.rawQuery(sql, null);
		DownloadData mData = new DownloadData();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mData.setType(cursor.getInt(0));
				String bookId = cursor.getString(12);
				mData.setTypeName(cursor.getString(11));
				mData.setUrl(bookId);
				mData.setId(cursor.getString(1));
				mData.setCategory(cursor.getString(3));
				mData.setSize(cursor.getString(4));
				int state = Integer.parseInt(cursor.getString(5)) ;
				mData.setProgress(state );
				mData.setName(cursor.getString(10));
				
				mData.setCurrentSize(cursor.getString(6));
				mData.setPath(cursor.getString(2));
				mData.setErrorCode(cursor.getInt(13));
				long curSize = StringUtil.parseIntSafe(mData.getCurrentSize());
				long totalSize = StringUtil.parseIntSafe(mData.getSize());
				if (totalSize != 0) {
					int progress = (int) (curSize * 100 / totalSize);
					mData.setProgress(progress);
				}
				mData.setExtraText(cursor.getString(15));
				mData.setChapterOffset(cursor.getInt(14));
				mData.setExtra(cursor.getString(16));
				mData.setFlags(cursor.getInt(17));
				
				String mPath = cursor.getString(2);
				File  downFile = new File(mPath);
				if (downFile.exists() == false && state == COMPLETE) {
					sql = "Delete From Download Where Type='"+ type
					+ "' and Id='" + escapeSql(fileId) + "';";
					database.execSQL(sql);
					cursor.close();
					return null;
				}else{
					cursor.close();
					return mData;
					
				}
				
			}
			else{
				cursor.close();
				return null;
			}
			
		}
		return null;
	}
	
	/**
	 * Reads column 4, Size.
	 */
	public long queryDownloadTotalSize(int formatId, String fileId) {
		// Only the first row for Type and Id is read; a null Size gives 0.
		String sql = "select * from Download where Type='" + formatId
				+ "' and Id='" + escapeSql(fileId) + "';";
		Cursor cursor = database.rawQuery(sql, null);
		long totalSize = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String temp = cursor.getString(4);
				cursor.close();
				if (temp != null) {
					totalSize = Long.parseLong(temp);
				}
				return totalSize;
			}
			else{
				cursor.close();
				return 0;
			}
		} else
			return 0;
	}
	
	public boolean updateDownloadTotalSize(int formatId, String fileId,
			String totalSize) {
		boolean result = false;
		
		try {
			// Stores the total byte count as text in Size, the value the readers divide by for the
			// percentage.
			String sql = "update  Download " + "set Size='"
					+ escapeSql(totalSize) + "' where Type='" + formatId + "' and Id='"
					+ escapeSql(fileId) + "';";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Sets State for the zine ID and user name; true means only that the statement ran.
	 */
	public boolean updateSubscribeState(int zine__id, int state,String userName) {
		boolean result = false;


		
		try {
			String sql = "UPDATE  SubscribeState "
					+ "SET State=" + state + " " 
					+ "WHERE ZineId='" + zine__id +"' AND UserName='"+escapeSql(userName) + "';";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Creates T_BOOK if absent. Every column except READPAGE and TOTALPAGE is text, so IDs and
	 * read times compare and sort as strings.
	 */
	public boolean createBookTable() {
		boolean result = true;

        
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("CREATE TABLE IF NOT EXISTS T_BOOK(");
			strBuffer.append("ID VARCHAR(20) PRIMARY KEY,");
			strBuffer.append("NAME VARCHAR(255),");
			strBuffer.append("TYPE VARCHAR(10),");
			strBuffer.append("EZINEORDER VARCHAR(15),");
			strBuffer.append("DATE VARCHAR(20),");
			strBuffer.append("DESC VARCHAR(255),");
			strBuffer.append("FACE VARCHAR(255),");
			strBuffer.append("FILEPATH VARCHAR(255),");
			strBuffer.append("ROOTTAG VARCHAR(255),");
			strBuffer.append("READTIME VARCHAR(20),");
			strBuffer.append("SIZE VARCHAR(20),");
			strBuffer.append("PAGEDESC VARCHAR(20),");
			strBuffer.append("READPAGE INTEGER,");
			strBuffer.append("TOTALPAGE INTEGER);");
			
			database.execSQL(strBuffer.toString());
			Logger.info("create database success!");
		} catch (Exception e) {
			Logger.error(e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Creates the base Download table with eleven columns, then adds columns one version step at a
	 * time using the database's user version.
	 */
	public boolean createDownloadTable() {
		boolean result = true;

        
		try {
			StringBuffer strBuffer = new StringBuffer();

			strBuffer.append("CREATE TABLE IF NOT EXISTS Download(");
			strBuffer.append("Type INTEGER,");
			strBuffer.append("Id VARCHAR,");
			strBuffer.append("Path VARCHAR,");
			strBuffer.append("DownloadURL VARCHAR,");
			strBuffer.append("Size VARCHAR,");
			strBuffer.append("DownloadState VARCHAR,");
			strBuffer.append("DownloadSize VARCHAR,");
			strBuffer.append("PostFileName VARCHAR,");
			strBuffer.append("CreateTime VARCHAR,");
			strBuffer.append("LocalName VARCHAR,");
			strBuffer.append("Name VARCHAR");
			strBuffer.append(");");
			database.execSQL(strBuffer.toString());
			// Each step runs only when the version equals its starting number and then raises it.
			// A new database (version 0) runs all five steps up to 5, while one at version 3 runs
			// only the last two. The readers index columns 11 to 17 by position, so a new column
			// must go in a further step from version 5 to keep those positions. If an ALTER fails,
			// the version stays put and that step runs again on the next call.
			if (database.getVersion() == 0) {
				database.execSQL("alter table Download add type_name VARCHAR"); 
				database.setVersion(1);
			}
			if (database.getVersion() == 1) {
				database.execSQL("alter table Download add bookID VARCHAR"); 
				database.setVersion(2);
			}
			if (database.getVersion() == 2) {
				database.execSQL("alter table Download add mode int"); 
				database.setVersion(3);
			}
			if (database.getVersion() == 3) {
				database.execSQL("alter table Download add isgame int"); 
				database.execSQL("alter table Download add package VARCHAR");
				database.execSQL("alter table Download add totalsize VARCHAR");
				database.setVersion(4);
			}
			if (database.getVersion() == 4) {
				database.execSQL("alter table Download add flag int");
				database.setVersion(5);
			}
			
		} catch (Exception e) {
			Logger.error(e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Creates SubscribeState if absent; a failure is swallowed and reported only as false.
	 */
	public boolean createSubscribeTable() {
		boolean result = false;

        
		try {
			StringBuffer strBuffer = new StringBuffer();

			strBuffer.append("CREATE TABLE IF NOT EXISTS SubscribeState (");
			strBuffer.append("MagazineName VARCHAR,");
			strBuffer.append("ZineID VARCHAR,");
			strBuffer.append("State int,");
			strBuffer.append("SubscribeTime long,");
			strBuffer.append("PosterFilePath VARCHAR,");
			strBuffer.append("UserName VARCHAR");
			strBuffer.append(");");
			database.execSQL(strBuffer.toString());
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Every value, numbers included, is written as a quoted literal, and SQLite's integer column
	 * affinity turns the quoted Type, mode, isgame and flag into integers. Null strings become
	 * empty through escapeSql, and LocalName is left NULL.
	 */
	public boolean insert( int type, String cid,
			String path, String url, String size,  String state,
			 String postFileName, String createTime, String name, String type_name,
			String bookID, int mode, int isgame, String package_name, String total, int flag) 
	{
		boolean result = false;
		
		try {
			String sql = "insert into Download(Type,Id,Path,DownloadURL,Size,DownloadState,PostFileName,CreateTime,Name,type_name,bookID,mode,isgame,package ,totalsize,flag) "
				+ "values('" + type + "','" + escapeSql(cid) + "','" + escapeSql(path)
				+ "','" + escapeSql(url) + "','" + escapeSql(size) + "','"
				+ escapeSql(state) + "','" + escapeSql(postFileName) + "','" + escapeSql(createTime)
				+ "','" + escapeSql(name) + "','" + escapeSql(type_name) + "','" + escapeSql(bookID) + "','" + mode + "','" + isgame + "','" + escapeSql(package_name) + "','" + escapeSql(total) + "','" + flag + "');";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) { 
			Logger.error(e);
		}
		return result;
	}
	
	public boolean insertDownloadData(DownloadData mData) {
		boolean result = false;
		if (mData != null) {
			// New records start with Size "0" and state "2", and CreateTime is the current
			// millisecond count that queryGameDownloads sorts on. The later arguments mirror the
			// readers' mapping: url to bookID, error code to mode, chapter offset to isgame, extra
			// text to package and extra to totalsize.
			result = insert(mData.getType(), mData.getId(), mData.getPath(),
					mData.getCategory(), "0", "2", null, ""
							+ System.currentTimeMillis(), mData.getName(), mData.getTypeName(), mData.getUrl(), mData.getErrorCode(), mData.getChapterOffset(), mData.getExtraText(), mData.getExtra(), mData.getFlags());
		}
		return result;
	}

	public boolean insertSubscribe(String magazineName, String zineId,
			int state, long subscribeTime,String posterPath,String userName) {
		boolean result = false;
		try {
			// State and SubscribeTime go in as bare numbers, while the strings are escaped and
			// quoted.
			String sql = "insert into SubscribeState(MagazineName,ZineID,State,SubscribeTime,PosterFilePath,UserName) "
					+ "values('"
					+ escapeSql(magazineName)
					+ "','"
					+ escapeSql(zineId)
					+ "',"
					+ state
					+ "," + subscribeTime + ",'" + escapeSql(posterPath) +"','"+escapeSql(userName)+ "');";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Doubles each single quote so the value fits inside a quoted SQL literal, e.g. it's becomes
	 * it''s. A null argument becomes the empty string, so it is stored or matched as ''.
	 */
	public String escapeSql(String str) {
		if (str == null) return "";
		if (str.indexOf("'") >= 0)
			str = str.replaceAll("'", "''");
		return str;
	}
	
	/**
	 * Sets READPAGE, PAGEDESC and READTIME (the current millisecond count) on the row whose ID
	 * equals fileName, which puts the book into queryHistoryBooks results.
	 */
	public boolean updateBookReadPage(String fileName, int readPage, String pageDesc) {
		boolean result = false;
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("UPDATE T_BOOK SET READPAGE=");
			strBuffer.append(readPage + ",");
			strBuffer.append("READTIME=" + System.currentTimeMillis() + ",");
			strBuffer.append("PAGEDESC='" + escapeSql(pageDesc) + "'");
			strBuffer.append(" WHERE ID='" + escapeSql(fileName) + "'");
			database.execSQL(strBuffer.toString());
			Logger.info("register Book success.");
			result = true;
		} catch (Exception e) {
			Logger.error(e);
		}
		
		return result;
	}
	
	/**
	 * Replaces ROOTTAG on the row whose ID equals fileName; the tag queries then match against the
	 * new value.
	 */
	public boolean updateBookRootTag(String fileName, String rootTag) {
		boolean result = false;
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("UPDATE T_BOOK SET ROOTTAG=");
			strBuffer.append("'" + escapeSql(rootTag) + "'");
			strBuffer.append(" WHERE ID='" + escapeSql(fileName) + "'");
			database.execSQL(strBuffer.toString());
			Logger.info("register Book success.");
			result = true;
		} catch (Exception e) {
			Logger.error(e);
		}
		
		return result;
	}
	
	/**
	 * 修改电子书路径
	 */
	public void updateBookFilePathPrefix(String oldPath, String newPath) {
		// Both paths must contain a '/', because the folder split below runs before the try block.
		if (TextUtils.isEmpty(oldPath) == true || TextUtils.isEmpty(newPath) == true) {
			return;
		}
		
		int oldSlashPos = oldPath.lastIndexOf('/');
		int newSlashPos = newPath.lastIndexOf('/');
		String oldFolder = oldPath.substring(0, oldSlashPos);
		String newFolder = newPath.substring(0, newSlashPos);
		boolean folderEqual = oldFolder.equals(newFolder);
		String sql;
		
		try {
			// The same folder and an .ndb file mean a single exact rename of that path.
			if (folderEqual == true && oldPath.toLowerCase().endsWith(".ndb") == true) {
				sql = "update " + BOOK_TABLE + " set filepath = '" + escapeSql(newPath) + "'"
						+ " where filepath = '" + escapeSql(oldPath) + "'";
			} else {
				// Otherwise each FILEPATH starting with oldPath becomes newFolder plus the tail
				// from position oldPath.length(); substr counts from 1, so the tail keeps
				// oldPath's last character. With oldPath /sd/old/ (length 8) and newPath /sd/new/,
				// /sd/old/x.ndb becomes /sd/new plus /x.ndb, giving /sd/new/x.ndb.
				sql = "update "
						+ BOOK_TABLE
						+ " set filepath = '" + escapeSql(newFolder) + "'||substr(filepath, "
						+ oldPath.length()
						+ ", length(filepath)) "
						+ "where filepath like '" + escapeSql(oldPath) + "%'";
			}
			
			database.execSQL(sql);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * Returns books whose ROOTTAG contains rootTag and whose NAME equals fileName, newest ID
	 * first. Every BookInfo reader here maps ID to name, NAME to status, TYPE to type, EZINEORDER
	 * to revision, DATE to publish date, DESC to summary and FACE to cover URL. It also maps
	 * FILEPATH to file path, ROOTTAG to source URL, READTIME to last chapter, SIZE to file size,
	 * READPAGE to page count, TOTALPAGE to page size and PAGEDESC to intro.
	 */
	public List<BookInfo> queryBooksByTagAndName(String rootTag, String fileName) {
		Cursor result = null;
		List<BookInfo> bookInfos = null;
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("SELECT ");
			strBuffer.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			strBuffer.append("FROM T_BOOK WHERE ");
			strBuffer.append("ROOTTAG LIKE ");
			// The tag is wrapped in % on both sides, so it also matches when it is part of a
			// longer tag.
			strBuffer.append("'%" + escapeSql(rootTag) + "%' AND ");
			strBuffer.append("NAME=");
			strBuffer.append("'" + escapeSql(fileName) + "' ");
			strBuffer.append("ORDER BY ID DESC");
			result = database.rawQuery(strBuffer.toString(), null);
			if (result == null) {
				
				return null;
			}
			// An empty result still gives an empty list. Null comes back only when rawQuery
			// returns null or throws before the list exists, and an exception mid-loop returns the
			// rows read so far.
			int indexNum = result.getCount();
			bookInfos = new ArrayList<BookInfo>();
            result.moveToFirst();
            for (int index = 0; index < indexNum; index++) {
            	BookInfo bookInfo = new BookInfo();
            	bookInfo.setName(result.getString(0));
            	bookInfo.setStatus(result.getString(1));
            	bookInfo.setType(result.getString(2));
            	bookInfo.setRevision(result.getInt(3));
            	bookInfo.setPublishDate(result.getString(4));
            	bookInfo.setSummary(result.getString(5));
            	bookInfo.setCoverUrl(result.getString(6));
            	bookInfo.setFilePath(result.getString(7));
            	bookInfo.setSourceUrl(result.getString(8));
            	bookInfo.setLastChapter(result.getString(9));
            	bookInfo.setFileSize(result.getString(10));
            	bookInfo.setPageCount(result.getInt(11));
            	bookInfo.setPageSize(result.getInt(12));
            	bookInfo.setIntro(result.getString(13));
            	bookInfos.add(bookInfo);
				result.moveToNext();
            }
            Logger.info("get Books By TagAndName success.");
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (result != null && !result.isClosed()) {
				result.close();
			}
		}
		
		return bookInfos;
	}

	/**
	 * Newest books first by ID; limit is appended as a number and caps how many rows come back.
	 */
	public List<BookInfo> queryLatestBooks(int limit) {
		Cursor result = null;
		List<BookInfo> bookInfos = null;
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("SELECT ");
			strBuffer.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			strBuffer.append("FROM T_BOOK ");
			strBuffer.append("ORDER BY ID DESC LIMIT " + limit);
			result = database.rawQuery(strBuffer.toString(), null);
			if (result == null) {
				
				return null;
			}
			int indexNum = result.getCount();
			bookInfos = new ArrayList<BookInfo>();
            result.moveToFirst();
            for (int index = 0; index < indexNum; index++) {
            	BookInfo bookInfo = new BookInfo();
            	bookInfo.setName(result.getString(0));
            	bookInfo.setStatus(result.getString(1));
            	bookInfo.setType(result.getString(2));
            	bookInfo.setRevision(result.getInt(3));
            	bookInfo.setPublishDate(result.getString(4));
            	bookInfo.setSummary(result.getString(5));
            	bookInfo.setCoverUrl(result.getString(6));
            	bookInfo.setFilePath(result.getString(7));
            	bookInfo.setSourceUrl(result.getString(8));
            	bookInfo.setLastChapter(result.getString(9));
            	bookInfo.setFileSize(result.getString(10));
            	bookInfo.setPageCount(result.getInt(11));
            	bookInfo.setPageSize(result.getInt(12));
            	bookInfo.setIntro(result.getString(13));
            	bookInfos.add(bookInfo);
				result.moveToNext();
            }
            Logger.info("getLatestDownBook success.");
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (result != null && !result.isClosed()) {
				result.close();
			}
		}
		
		return bookInfos;
	}
	
	public List<BookInfo> queryAllBooks() {
		// Caps the result at 1000 books instead of reading the table without a limit.
		return queryLatestBooks(1000);
	}

	/**
	 * Returns books whose NAME equals fileName exactly, newest ID first, with the shared column
	 * mapping.
	 */
	public List<BookInfo> queryBooksByName(String fileName) {
		Cursor result = null;
		List<BookInfo> bookInfos = null;
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("SELECT ");
			strBuffer.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			strBuffer.append("FROM T_BOOK WHERE ");
			strBuffer.append("NAME=");
			strBuffer.append("'" + escapeSql(fileName) + "' ");
			strBuffer.append("ORDER BY ID DESC");
			result = database.rawQuery(strBuffer.toString(), null);
			if (result == null) {
				
				return null;
			}
			int indexNum = result.getCount();
			bookInfos = new ArrayList<BookInfo>();
            result.moveToFirst();
            for (int index = 0; index < indexNum; index++) {
            	BookInfo bookInfo = new BookInfo();
            	bookInfo.setName(result.getString(0));
            	bookInfo.setStatus(result.getString(1));
            	bookInfo.setType(result.getString(2));
            	bookInfo.setRevision(result.getInt(3));
            	bookInfo.setPublishDate(result.getString(4));
            	bookInfo.setSummary(result.getString(5));
            	bookInfo.setCoverUrl(result.getString(6));
            	bookInfo.setFilePath(result.getString(7));
            	bookInfo.setSourceUrl(result.getString(8));
            	bookInfo.setLastChapter(result.getString(9));
            	bookInfo.setFileSize(result.getString(10));
            	bookInfo.setPageCount(result.getInt(11));
            	bookInfo.setPageSize(result.getInt(12));
            	bookInfo.setIntro(result.getString(13));
            	bookInfos.add(bookInfo);
				result.moveToNext();
            }
            Logger.info("get book by name, success.");
		} catch (Exception e) {
			Logger.error(e);
		}  finally {
			if (result != null && !result.isClosed()) {
				result.close();
			}
		}
		
		return bookInfos;
	}
	
	/**
	 * Returns the first row whose FILEPATH equals filePath, or null. The comparison is exact and
	 * case-sensitive, so a path that differs in case or in a trailing slash doesn't match.
	 */
	public BookInfo queryBookByPath(String filePath) {
		BookInfo bookInfo = null;
		Cursor result = null;
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("SELECT ");
			strBuffer.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			strBuffer.append("FROM T_BOOK WHERE ");
			strBuffer.append("FILEPATH=");
			strBuffer.append("'" + escapeSql(filePath) + "' ");
			result = database.rawQuery(strBuffer.toString(), null);
			if (result != null && result.getCount() > 0) {
            	result.moveToFirst();
            	bookInfo = new BookInfo();
	        	bookInfo.setName(result.getString(0));
	        	bookInfo.setStatus(result.getString(1));
	        	bookInfo.setType(result.getString(2));
	        	bookInfo.setRevision(result.getInt(3));
	        	bookInfo.setPublishDate(result.getString(4));
	        	bookInfo.setSummary(result.getString(5));
	        	bookInfo.setCoverUrl(result.getString(6));
	        	bookInfo.setFilePath(result.getString(7));
	        	bookInfo.setSourceUrl(result.getString(8));
	        	bookInfo.setLastChapter(result.getString(9));
	        	bookInfo.setFileSize(result.getString(10));
	        	bookInfo.setPageCount(result.getInt(11));
	        	bookInfo.setPageSize(result.getInt(12));
	        	bookInfo.setIntro(result.getString(13));
	            Logger.info("get one book success.");
            }
		} catch (Exception e) {
			Logger.error(e);
		}  finally {
			if (result != null && !result.isClosed()) {
				result.close();
			}
		}
		
		return bookInfo;
	}
	
	/**
	 * query book by id.
	 */
	public BookInfo queryBookById(String bookId) {
		BookInfo bookInfo = null;
		Cursor result = null;
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("SELECT ");
			strBuffer.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			strBuffer.append("FROM T_BOOK WHERE ");
			strBuffer.append("ID=");
			strBuffer.append("'" + escapeSql(bookId) + "' ");
			// Gives null when no row has that ID or when any exception is thrown.
			result = database.rawQuery(strBuffer.toString(), null);
			if (result != null && result.getCount() > 0) {
            	result.moveToFirst();
            	bookInfo = new BookInfo();
	        	bookInfo.setName(result.getString(0));
	        	bookInfo.setStatus(result.getString(1));
	        	bookInfo.setType(result.getString(2));
	        	bookInfo.setRevision(result.getInt(3));
	        	bookInfo.setPublishDate(result.getString(4));
	        	bookInfo.setSummary(result.getString(5));
	        	bookInfo.setCoverUrl(result.getString(6));
	        	bookInfo.setFilePath(result.getString(7));
	        	bookInfo.setSourceUrl(result.getString(8));
	        	bookInfo.setLastChapter(result.getString(9));
	        	bookInfo.setFileSize(result.getString(10));
	        	bookInfo.setPageCount(result.getInt(11));
	        	bookInfo.setPageSize(result.getInt(12));
	        	bookInfo.setIntro(result.getString(13));
	            Logger.info("get one book success.");
            }
		} catch (Exception e) {
			Logger.error(e);
		}  finally {
			if (result != null && !result.isClosed()) {
				result.close();
			}
		}
		
		return bookInfo;
	}
	
	/**
	 * Takes the path from getPublisher, matching how insertBook fills FILEPATH. It runs outside a
	 * try, so a query error reaches insertBook's catch and becomes a null result.
	 */
	private String queryBookIdByPath(SQLiteDatabase db, BookInfo bookInfo) {
		String filePath = bookInfo.getPublisher();
		Cursor cursor = null;
		
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("SELECT ID ");
		strBuffer.append("FROM T_BOOK WHERE ");
		strBuffer.append("FILEPATH=");
		strBuffer.append("'" + escapeSql(filePath) + "'");
		
		String id = null;
		
		cursor = db.rawQuery(strBuffer.toString(), null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			id = cursor.getString(0);
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return id;
	}
	
	/**
	 * Groups books whose FILEPATH doesn't start with nd: by NAME and returns one entry per group:
	 * NAME as author, FACE as title and the row count as size. Within a group, SQLite takes FACE
	 * from one of the group's rows.
	 */
	public List<NdbBookInfo> queryBookCategories() {
		Cursor result = null;
		List<NdbBookInfo> bookInfos = null;
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("SELECT ");
			strBuffer.append("ID,NAME,FACE,COUNT(1) SIZE ");
			strBuffer.append("FROM T_BOOK where FILEPATH not like 'nd:%'");
			strBuffer.append("GROUP BY NAME");
			result = database.rawQuery(strBuffer.toString(), null);
			if (result == null) {
				
				return null;
			}
			int indexNum = result.getCount();
			bookInfos = new ArrayList<NdbBookInfo>();
            result.moveToFirst();
            for (int index = 0; index < indexNum; index++) {
            	NdbBookInfo bookInfo = new NdbBookInfo();
            	bookInfo.setAuthor(result.getString(1));
            	bookInfo.setTitle(result.getString(2));
            	bookInfo.setSize(result.getInt(3));
            	bookInfos.add(bookInfo);
				result.moveToNext();
            }
            Logger.info("get all book catg success.");
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (result != null && !result.isClosed()) {
				result.close();
			}
		}
		return bookInfos;
	}
	
	/**
	 * Same as queryBookDirectoriesByTag with fuzzy matching switched on.
	 */
	public List<NdbBookInfo> queryBookDirectories(String title) {
		return queryBookDirectoriesByTag(title, true);
	}
	
	/**
	 * Only books with a nonempty READTIME, most recent first. READTIME is text, so the order is by
	 * string, which matches time order for millisecond values of equal length.
	 */
	public List<BookInfo> queryHistoryBooks(int number) {
		Cursor result = null;
		List<BookInfo> bookInfos = null;
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("SELECT ");
			strBuffer.append("ID,NAME,TYPE,EZINEORDER,DATE,DESC,FACE,FILEPATH,ROOTTAG,READTIME,SIZE,READPAGE,TOTALPAGE,PAGEDESC ");
			strBuffer.append("FROM T_BOOK ");
			strBuffer.append("WHERE READTIME<>'' ");
			strBuffer.append("ORDER BY READTIME DESC ");
			strBuffer.append("LIMIT " + number);
			result = database.rawQuery(strBuffer.toString(), null);
			if (result == null) {
				
				return null;
			}
			int indexNum = result.getCount();
			bookInfos = new ArrayList<BookInfo>();
            result.moveToFirst();
            for (int index = 0; index < indexNum; index++) {
            	BookInfo bookInfo = new BookInfo();
            	bookInfo.setName(result.getString(0));
            	bookInfo.setStatus(result.getString(1));
            	bookInfo.setType(result.getString(2));
            	bookInfo.setRevision(result.getInt(3));
            	bookInfo.setPublishDate(result.getString(4));
            	bookInfo.setSummary(result.getString(5));
            	bookInfo.setCoverUrl(result.getString(6));
            	bookInfo.setFilePath(result.getString(7));
            	bookInfo.setSourceUrl(result.getString(8));
            	bookInfo.setLastChapter(result.getString(9));
            	bookInfo.setFileSize(result.getString(10));
            	bookInfo.setPageCount(result.getInt(11));
            	bookInfo.setPageSize(result.getInt(12));
            	bookInfo.setIntro(result.getString(13));
            	bookInfos.add(bookInfo);
				result.moveToNext();
            }
            Logger.info("getHistoryBook success.");
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (result != null && !result.isClosed()) {
				result.close();
			}
		}
		return bookInfos;
	}
	
	/**
	 * Removes the cover file named in FACE before deleting the row. The numeric id is compared
	 * against the ID stored as text, which SQLite matches through the column's text affinity.
	 */
	public boolean deleteBookById(long id) {
		SQLiteDatabase db = database;
		Cursor cursor = null;
		
		try {
			String sql = "SELECT FACE FROM T_BOOK WHERE ID=" + id;
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String facePath = cursor.getString(0);
				File file = new File(facePath);
				if (file.exists() == true) {
					file.delete();
				}
			}
			
			sql = "DELETE FROM T_BOOK WHERE ID=" + id;
			db.execSQL(sql);
			Logger.info("delete success,id="+id);
		} catch (Exception e) {
			Logger.error(e);
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return true;
	}
	
	/**
	 * True when any SubscribeState row has the zine ID and user name; an error gives false.
	 */
	public boolean hasSubscribe(int zine__id,String userName)
	{
		boolean result = false;
		Cursor cursor = null;
		try {
			String sql = "select * from SubscribeState where ZineId="
					+ zine__id + " and UserName ='" + escapeSql(userName)  + "';";
			cursor = database.rawQuery(sql, null);
			result = cursor.getCount() != 0;
		} catch (Exception e) {
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns column 2 (State) of the first match, or 0 when there is none or on error.
	 */
	public int querySubscribeState(int zine__id,String userName)
	{
		Cursor cursor = null;
		int state = 0;
		try {
			String sql = "select * from SubscribeState where ZineId="
					+ zine__id + " and UserName ='" + escapeSql(userName)  + "';";
			cursor = database.rawQuery(sql, null);
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				state = cursor.getInt(2);
				return state;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return state;
	}
	
	/**
	 * Same lookup as querySubscribeState but matched by magazine name; there is no try block, so
	 * query errors reach the caller.
	 */
	public int querySubscribeStateByMagazine(String magazineName,String userName)
	{
		Cursor cursor = null;
		int state = 0;
		String sql = "select * from SubscribeState where MagazineName='"
				+ escapeSql(magazineName) + "' and UserName='" + escapeSql(userName) + "';";
		cursor = database.rawQuery(sql, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			state = cursor.getInt(2);
			cursor.close();
			return state;
		}else
		{
			cursor.close();
			return 0;
		}		
	}
	
	/**
	 * Sets READTIME to the given text, which queryHistoryBooks then sorts as a string.
	 */
	public boolean updateBookReadTime(String bookId, String time) {
		boolean result = false;
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("update T_BOOK set READTIME='");
			strBuffer.append(escapeSql(time));
			strBuffer.append("' where ID='");
			strBuffer.append(escapeSql(bookId));
			strBuffer.append("';");
			database.execSQL(strBuffer.toString());
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	

	/**
	 * Removes every record of the type whose Id matches fileId or whose Path matches the third
	 * argument.
	 */
	public boolean delete(int formatId, String fileId, String qustion) {
		boolean result = false;

		
		try {
			
			String sql = "delete  from Download where Type='" + formatId
					+ "' and (Id='" + escapeSql(fileId) + "' Or Path = '" + escapeSql(qustion) + "');";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * Removes all Download records of one type; true means only that the statement ran.
	 */
	public boolean deleteDownloadsByType( int formatId) {
		boolean result = false;

		
		try {
			
			String sql = "delete  from Download where Type='" + formatId
					+ "';";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Trims the name first; a null name throws inside the try and gives false.
	 */
	public boolean deleteDownloadState( String magazineName) {
		boolean result = false;

		
		try {
			
			String sql = "delete  from DownloadState where MagazineName='" 
					+ escapeSql(magazineName.trim()) + "';";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Deletes every book whose NAME equals the trimmed argument; cover files are left on disk,
	 * unlike deleteBookById.
	 */
	public boolean deleteBookByName( String questionName) {
		boolean result = false;

		
		try {
			
			String sql = "delete  from T_BOOK where NAME='" 
					+ escapeSql(questionName.trim()) + "';";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Deletes the book whose FILEPATH equals the trimmed argument; a null argument gives false.
	 */
	public boolean deleteBookByPath( String questionName) {
		boolean result = false;

		
		try {
			
			String sql = "delete  from T_BOOK where FILEPATH='" 
					+ escapeSql(questionName.trim()) + "';";
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * With fuzzyMatch, picks each NAME that has at least one row whose ROOTTAG contains rootTag
	 * and counts all rows with that NAME, tagged or not. Without it, only the matching rows are
	 * counted. Two books named X, one tagged A and one untagged, give size 2 for tag A with fuzzy
	 * matching and 1 without.
	 */
	public List<NdbBookInfo> queryBookDirectoriesByTag(String rootTag, boolean fuzzyMatch) {
		Cursor result = null;
		List<NdbBookInfo> bookInfos = null;
		try {
			StringBuffer strBuffer = new StringBuffer();
			if (fuzzyMatch == true) {
				strBuffer.append("SELECT ");
				strBuffer.append("A.ID,A.NAME,A.FACE,COUNT(1) SIZE FROM T_BOOK A,");
				strBuffer.append("(SELECT DISTINCT NAME FROM T_BOOK WHERE ROOTTAG LIKE '%");
				strBuffer.append(escapeSql(rootTag));
				strBuffer.append("%') B ");
				strBuffer.append("WHERE A.NAME=B.NAME GROUP BY A.NAME");
			} else {
				strBuffer.append("SELECT ");
				strBuffer.append("ID,NAME,FACE,COUNT(1) SIZE ");
				strBuffer.append("FROM T_BOOK WHERE ROOTTAG LIKE ");
				strBuffer.append("'%" + escapeSql(rootTag) + "%' ");
				strBuffer.append("GROUP BY NAME");
			}
			
			result = database.rawQuery(strBuffer.toString(), null);
			if (result == null) {
				
				return null;
			}
			int indexNum = result.getCount();
			bookInfos = new ArrayList<NdbBookInfo>();
            result.moveToFirst();
            for (int index = 0; index < indexNum; index++) {
            	NdbBookInfo bookInfo = new NdbBookInfo();
            	bookInfo.setAuthor(result.getString(1));
            	bookInfo.setTitle(result.getString(2));
            	bookInfo.setSize(result.getInt(3));
            	bookInfos.add(bookInfo);
				result.moveToNext();
            }
            Logger.info("get BookDir success.");
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (result != null && !result.isClosed()) {
				result.close();
			}
		}
		return bookInfos;
	}
	
	/**
	 * Splits each ROOTTAG on single spaces and collects the distinct pieces as both key and value,
	 * so two spaces in a row add an empty-string tag. An exception on any row ends the scan, and
	 * the tags gathered so far are returned.
	 */
	public Map<String, String> queryRootTags() {
		Cursor result = null;
		Map<String, String> tagLib = new HashMap<String, String>();
		try {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("SELECT ");
			strBuffer.append("ROOTTAG ");
			strBuffer.append("FROM T_BOOK");
			result = database.rawQuery(strBuffer.toString(), null);
			if (result == null) {
				
				return null;
			}
			int indexNum = result.getCount();
            result.moveToFirst();
            for (int index = 0; index < indexNum; index++) {
            	String tagString = result.getString(0);
            	String[] tags = tagString.split(" ");
            	for (String tag : tags) {
            		if (tagLib.containsKey(tag) == false) {
            			tagLib.put(tag, tag);
            		}
            	}
				result.moveToNext();
            }
            Logger.info("getRootCatg success.");
		} catch (Exception e) {
			Logger.error(e);
		}  finally {
			if (result != null && !result.isClosed()) {
				result.close();
			}
		}
		
		return tagLib;
	}
	
	/**
	 * Closes the static handle shared by every instance, so all instances lose access until a new
	 * one is constructed.
	 */
	public void close() {
		if (database != null && database.isOpen()) {
			try {
				database.close();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
	
	/**
	 * Updates every T_CHANNEL row with a bound argument. getChannelId creates the table and its
	 * row, so it must have run first for this update to find anything.
	 */
	public void updateChannelId(String channelId) {
		try {
			String sql = "UPDATE T_CHANNEL SET CHANNELID=?";
			database.execSQL(sql, new Object[] {channelId});
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * Creates T_CHANNEL on demand and seeds it with "0" when it is empty, so the first call
	 * returns "0" and later calls return the first row's value. Errors are logged and "0" is
	 * returned.
	 */
	public String getChannelId() {
		String result = "0";
		Cursor cursor = null;
		
		try {
			String sql = "CREATE TABLE IF NOT EXISTS T_CHANNEL(CHANNELID VARCHAR(255));";
			database.execSQL(sql);
			sql = "SELECT CHANNELID FROM T_CHANNEL;";
			cursor = database.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() == 0) {
				sql = "INSERT INTO T_CHANNEL(CHANNELID) VALUES(?);";
				database.execSQL(sql, new Object[] {result});
			} else {
				// moveToNext from the cursor's starting position, before the first row, lands on
				// the first row.
				cursor.moveToNext();
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			StreamUtil.closeQuietly(cursor);
		}
		
		return result;
	}
	
	/**
	 * Exact-match rename of a single FILEPATH using bound arguments; an empty or null path makes
	 * it do nothing.
	 */
	public void updateFilePath(String oldPath, String newPath) {
		if (TextUtils.isEmpty(oldPath) == true || TextUtils.isEmpty(newPath) == true) {
			return;
		}
		
		try {
			ContentValues cv = new ContentValues();
			cv.put("filepath", newPath);
			database.update(BOOK_TABLE, cv, "filepath = ?", new String[] {oldPath});
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * 描述: 保存图片
	 */
	private boolean saveFaceImage(BookInfo bookInfo) {
		boolean result = true;
		FileOutputStream fos = null;
		
		try {
			String publisher = bookInfo.getPublisher();
			if (AppUtils.getIntConfig(publisher, -1) != -1) {
				result = true;
				return result;
			}
			
			NdbBook ndbBook = NdbBook.getOrOpen(publisher);
			if (ndbBook != null) {
				if (ndbBook.getBookType() == 1) {
					bookInfo.setCoverUrl(ndbBook.getMagazineInfo().getDescription());
					result = true;
					return result;
				}
				
				// The cast expects a BitmapDrawable; any other drawable type throws
				// ClassCastException, which the catch below turns into false.
				BitmapDrawable drawable = (BitmapDrawable)ndbBook.getCoverDrawable(60, 80);
				if (drawable != null) {
					String dir = StorageUtils.getWritablePath("/magazine/face/");
					File dirFile = new File(dir);
					if (dirFile.exists() == false) {
						dirFile.mkdirs();
					}
					
					String path = dir + bookInfo.getName() + ".JPG";
					File faceFile = new File(path);
					if (faceFile.exists() == false) {
						faceFile.createNewFile();
					}
					
					fos = new FileOutputStream(faceFile);
					
					// Writes the cover as JPEG at quality 100. The cover URL is set only after the
					// write, so a failed write leaves it unchanged.
					drawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					bookInfo.setCoverUrl(path);
					Logger.info("save face success,path:" + path);
					
					// The bitmap is recycled once written, so the drawable can't be drawn again
					// after this point.
					if (drawable.getBitmap() != null) {
						if (drawable.getBitmap().isRecycled() == false) {
							drawable.getBitmap().recycle();
						}
						System.gc();
					}
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		} finally {
			// Closes the stream on every path, including the early returns that never opened it.
			StreamUtil.closeQuietly(fos);
		}
		
		return result;
	}
	
}
