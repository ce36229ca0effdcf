/*
 * Keeps BookRecord rows in a private SQLite table, and most queries read only rows whose ResType
 * is 5. The constructor opens the database and raises its schema through numbered versions.
 * Cursor-returning queries hand back open cursors that callers read with readBook and release with
 * closeCursor. The save and set methods write a record by updating its BookId row or, when none
 * exists, inserting one. The connection is a static field shared by all instances, and several
 * write paths call AppUtils.setDebugFlag afterwards.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.bookinfo.BookRecord;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.mainutil.AppUtils;

/**
 * 
 * 电子刊物数据库
 * 
 */
public class NdlDatabase {
	private static final String DB_NAME = "NdlDB";
	private static final String TABLE_NAME = "NdlInfo";

	/**
	 * Null until a constructor opens it; while null, every query and write method returns null,
	 * false or 0 at once. Each new instance replaces it with a freshly opened connection.
	 */
	private static SQLiteDatabase db = null;

	public NdlDatabase() {
		try {
			db = ApplicationInit.appContext.openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null);
			String sqlTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ " (AbsoluteFileName VARCHAR, BookId VARCHAR, BookName VARCHAR, ResType int, LatestUpdateTime long, ReadUrl VARCHAR, NewUpdate int DEFAULT 0);";
			db.execSQL(sqlTable);

			// The steps are separate ifs, not else-ifs, so a new file at version 0 passes every
			// step in one construction and ends at 3. ALTER TABLE appends columns, which fixes the
			// order readBook relies on: the seven created columns are 0 to 6, then chapternum 7,
			// NewChapterCount 8, LatestChapter 9, NotifyChapterPush 10, NotifyBookShelf 11, IsFull
			// 12, LatestPushShowChapterIndex 13.
			if (db.getVersion() == 0) {
				// upgrade scheme
				db.execSQL("alter table " + TABLE_NAME + " add chapternum int");
				db.execSQL("alter table " + TABLE_NAME
						+ " add NewChapterCount int");
			
				
				db.setVersion(1);
			}

			if (db.getVersion() == 1) {
				db.execSQL("alter table " + TABLE_NAME + " add LatestChapter VARCHAR");
				db.execSQL("alter table " + TABLE_NAME + " add NotifyChapterPush int DEFAULT 0");
				// New rows get bookshelf notices on and chapter push off by default; IsFull has no
				// default, so it is null until set.
				db.execSQL("alter table " + TABLE_NAME + " add NotifyBookShelf int DEFAULT " + 1);
				db.execSQL("alter table " + TABLE_NAME + " add IsFull int ");
				db.execSQL("alter table " + TABLE_NAME + " add LatestPushShowChapterIndex int DEFAULT 0 ");
				
				db.setVersion(2);
			}

			if (db.getVersion() == 2) {
				
				db.setVersion(3);
			}
			
		} catch (Exception ex) {
			Logger.d(ex);
		} 
	}

	/**
	 * A null record yields empty values, which sends saveRecord to its insert branch. The push,
	 * shelf and IsFull flags are not written, so they keep their defaults on insert and are
	 * untouched on update, while LatestPushShowChapterIndex is reset to 0 on every save.
	 */
	private ContentValues toContentValues(BookRecord fileRecord) {
		ContentValues cv = new ContentValues();
		if (fileRecord != null) {
			cv.put("AbsoluteFileName", fileRecord.absoluteFileName);
			cv.put("BookId", fileRecord.bookId);
			cv.put("BookName", fileRecord.bookName);
			cv.put("ResType", fileRecord.resType);
			cv.put("LatestUpdateTime", fileRecord.latestUpdateTime);
			cv.put("ReadUrl", fileRecord.readUrl);
			cv.put("NewUpdate", fileRecord.newUpdate ? 1 : 0);
			cv.put("chapternum", fileRecord.chapterCount);
			cv.put("NewChapterCount", fileRecord.newChapterCount);
			cv.put("LatestChapter", fileRecord.latestChapter);
			cv.put("LatestPushShowChapterIndex", 0);
		}

		return cv;
	}

	/**
	 * Reads by column position, which suits both the projection in findByBookId and the Select *
	 * cursors, whose first thirteen columns share that order; index 13 is not read. The caller
	 * must have moved the cursor onto a row. A flag becomes true only when it holds 1.
	 */
	public static BookRecord readBook(Cursor cursor) {
		BookRecord fileRecord = null;
		if (null != cursor && !cursor.isClosed() && cursor.getCount() > 0
				&& !cursor.isAfterLast()) {
			fileRecord = new BookRecord();
			fileRecord.absoluteFileName = cursor.getString(0);
			fileRecord.bookId = cursor.getString(1);
			fileRecord.bookName = cursor.getString(2);
			fileRecord.resType = cursor.getInt(3);
			fileRecord.latestUpdateTime = cursor.getLong(4);
			fileRecord.readUrl = cursor.getString(5);
			fileRecord.newUpdate = cursor.getInt(6) == 1;
			
			fileRecord.chapterCount = cursor.getInt(7);
			fileRecord.newChapterCount = cursor.getInt(8);
			fileRecord.latestChapter = cursor.getString(9);
			fileRecord.notifyChapterPush= cursor.getInt(10) == 1;
			fileRecord.notifyBookShelf = cursor.getInt(11) == 1;
			fileRecord.isFull = cursor.getInt(12) == 1;
		}
		return fileRecord;
	}

	public void closeDatabase() {
		if (db != null && db.isOpen()) {
			try {
				db.close();
			} catch (Exception ex) {
				Logger.d(ex);
			}
		}
	}
	
	public void closeCursor(Cursor c) {
		if (c != null && !c.isClosed()) {
			try {
				c.close();
			} catch (Exception ex) {
				Logger.p(ex);
			}
		}
	}
	
	/**
	 * 取得开启用户电子刊物追更的书籍
	 */
	public Cursor queryPushEnabled() {
		// Like the other cursor-returning queries, the cursor belongs to the caller, who should
		// release it with closeCursor; a query error is swallowed and yields null.
		if (db == null) {
			return null;
		}
		Cursor cursor = null;

		try {
			StringBuffer sb = new StringBuffer();
			sb.append(" Select * From ").append(TABLE_NAME);
			sb.append(" Where ").append("ResType");
			sb.append(" = ").append('5');
			sb.append(" And ").append("NotifyChapterPush");
			sb.append(" = ").append(1);

			cursor = db.rawQuery(sb.toString(), null);
		} catch (Exception ex) {

		}

		return cursor;
	}
	
	
	/**
	 * 取得BookId对应的电子刊物
	 */
	public Cursor queryByBookId(String bookId) {
		if (db == null) {
			return null;
		}
		Cursor cursor = null;

		try {
			StringBuffer sb = new StringBuffer();
			sb.append(" Select * From ").append(TABLE_NAME);
			sb.append(" Where ").append("ResType");
			sb.append(" = ").append('5');
			sb.append(" And ").append("BookId");
			sb.append(" = ?");

			// String.valueOf turns a null bookId into the text "null", so a null id matches only a
			// BookId stored as that string.
			cursor = db.rawQuery(sb.toString(), new String[] { String.valueOf(bookId) });
		} catch (Exception ex) {

		}

		return cursor;
	}
	
	
	/***
	 * 统计开启用户电子刊物追更的数量,已经开启通知
	 */
	public int countPushEnabled() {
		if (db == null) {
			return 0;
		}
		Cursor cursor = null;

		try {
			StringBuffer sb = new StringBuffer();
			sb.append(" Select count("+"BookId");
			sb.append(") From ").append(TABLE_NAME);
			sb.append(" Where ").append("ResType");
			sb.append(" = ?");
			sb.append(" And ").append("NotifyChapterPush");
			sb.append(" = ?");

			// Arguments are bound as text, but the int columns give the comparison integer
			// affinity, so "5" and "1" match stored integers. The finally block closes the cursor
			// even after the early return of the count.
			cursor = db.rawQuery(sb.toString(), new String[] { Integer.toString(5), Integer.toString(1)});
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				return cursor.getInt(0);
			}
		} catch (Exception ex) {

		}finally{
			closeCursor(cursor);
		}

		return 0;
	}
	
	

	/**
	 * 取得存在新章节的记录
	 */
	public Cursor queryNewChapters(boolean isNew) {
		if (db == null) {
			return null;
		}
		Cursor cursor = null;

		try {
			StringBuffer sb = new StringBuffer();
			sb.append(" Select * From ");
			sb.append(TABLE_NAME);

			sb.append(" Where ");
			sb.append("ResType");
			sb.append(" = ").append('5');

			sb.append(" And ");
			sb.append("NewChapterCount");
			sb.append(" > ").append(0).append(" ");

			sb.append(" And ").append("NotifyChapterPush");
			sb.append(" = ").append(1);

			// chapternum - 1 is a column expression, not a bound value: with chapternum 20, index
			// 18 is returned and index 19 is not.
			if (isNew) {
				sb.append(" And ").append("LatestPushShowChapterIndex");
				sb.append(" < ").append("chapternum - 1");
			}

			cursor = db.rawQuery(sb.toString(), null);
		} catch (Exception ex) {

		}

		return cursor;
	}
	
	
	
	
	/**
	 * 取得指定的记录
	 */
	public BookRecord findByBookId(String bookId) {
		// Unlike the cursor queries, this lookup does not filter on ResType, and only the first
		// match is read; the cursor is closed here, so the caller gets a detached record.
		if (db == null || TextUtils.isEmpty(bookId)) {
			return null;
		}

		BookRecord record = null;
		Cursor cursor = null;

		try {
			cursor = db
					.query(TABLE_NAME, new String[] { "AbsoluteFileName",
							"BookId", "BookName", "ResType", "LatestUpdateTime",
							"ReadUrl", "NewUpdate", "chapternum","NewChapterCount", "LatestChapter", 
							 "NotifyChapterPush", "NotifyBookShelf", "IsFull" }, 
							 "BookId=?",	new String[] { bookId }, null, null, null);
			
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				record = readBook(cursor);
			}
		} catch (Exception ex) {
			Logger.d(ex);
		} finally{
			closeCursor(cursor);
		}
		return record;
	}
	
	
	/**
	 * 查询指定BookID
	 */
	public Cursor queryByBookIds(String bookId) {
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(" Select * From ").append(TABLE_NAME);
			sb.append(" Where ").append("ResType");
			sb.append(" = ").append('5');
			sb.append(" And ").append("BookId");
			// Each id gets its own bound placeholder, e.g. "'a''b', 12 ,\"x\"" gives a'b, 12 and x
			// and the clause in (?,?,?).
			List<String> ids = splitBookIds(bookId);
			sb.append(" in (");
			for (int i = 0; i < ids.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append("?");
			}
			sb.append(")");
			
			cursor = db.rawQuery(sb.toString(), ids.toArray(new String[ids.size()]));
		} catch (Exception ex) {
			
		}
		
		return cursor;
	}
	

	/**
	 * Each part is trimmed, then one pair of matching single or double quotes around it is removed
	 * and doubled quotes inside collapse to one; empty parts are dropped and null input gives an
	 * empty list. A lone quote, shorter than two, is kept.
	 */
	private static List<String> splitBookIds(String bookIds) {
		List<String> ids = new ArrayList<String>();
		if (bookIds == null) {
			return ids;
		}
		for (String part : bookIds.split(",")) {
			String id = part.trim();
			if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
				id = id.substring(1, id.length() - 1).replace("''", "'");
			} else if (id.length() >= 2 && id.startsWith("\"") && id.endsWith("\"")) {
				id = id.substring(1, id.length() - 1).replace("\"\"", "\"");
			}
			if (id.length() > 0) {
				ids.add(id);
			}
		}
		return ids;
	}
	

	/**
	 * 取得所有有新章节内容的书籍
	 */
	public Cursor queryShelfUpdates() {
		if (db == null) {
			return null;
		}
		Cursor c = null;

		try {
			StringBuffer sb = new StringBuffer();
			// Same filter as queryNewChapters without isNew, except that NotifyBookShelf must be 1
			// instead of NotifyChapterPush.
			sb.append(" Select * From ").append(TABLE_NAME);
			sb.append(" Where ").append("ResType");
			sb.append(" = ").append('5');
			sb.append(" And ").append("NewChapterCount");
			sb.append(" > ").append(0).append(" ");

			sb.append(" And ").append("NotifyBookShelf");
			sb.append(" = ").append(1);

			c = db.rawQuery(sb.toString(), null);
		} catch (Exception ex) {

		}

		return c;
	}
	

	public boolean saveRecord(BookRecord record) {
		// Only a failed count returns false; an update or insert error is printed and true is
		// still returned.
		if (db == null) {
			return false;
		}

		Cursor c = null;
		int count = 0;
		ContentValues cv = null;

		try {
			cv = toContentValues(record);
			// empty values skip the lookup and go straight to insert
			if (null != cv && cv.size() > 0) {
				// SQLite matches identifiers without regard to case, so BookID names the BookId
				// column.
				String sql = "select count(" + "BookId" + ") from " + TABLE_NAME
						+ " Where BookID = ?;";
		
				
				// The lookup and the update below both bind record.bookId as given.
				c = db.rawQuery(sql, new String[] { record.bookId });
				
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					count = c.getInt(0);
				}
			}
			
			
		} catch (Exception ex) {
			Logger.d(ex);
			return false;
		} finally{
			closeCursor(c);
		}
		
		
		try {
			if (count > 0) {
				db.update(TABLE_NAME, cv,
						"BookId=?", new String[] { record.bookId });
			} else {
				db.insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

		// Reached after every write attempt, whether or not it succeeded.
		AppUtils.setDebugFlag(true, ApplicationInit.appContext);

		return true;
	}
	
	
	public boolean upsertFullFlag(BookRecord record, boolean full){
		if (db == null) {
			return false;
		}

		Cursor c = null;
		int count = 0;
		ContentValues cv = null;

		try {
			cv = toContentValues(record);
			// Besides the toContentValues columns this carries IsFull, so an insert creates the
			// row with the flag set; a null record throws at record.bookId, which the catch logs
			// before returning false.
			cv.put("IsFull", full ? 1 : 0);
			
			if (null == cv || cv.size() <= 0) {
				return false;
			}
			
			String sql = "select count(" + "BookId" + ") from " + TABLE_NAME
					+ " Where BookID = ?;";
			c = db.rawQuery(sql, new String[] { record.bookId });

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				count = c.getInt(0);
			}

		} catch (Exception ex) {
			Logger.d(ex);
			return false;
		} finally{
			closeCursor(c);
		}
		
		try {
			if (count > 0) {
				db.update(TABLE_NAME, cv,
						"BookId=?", new String[] { record.bookId });
			} else {
				db.insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

		AppUtils.setDebugFlag(true, ApplicationInit.appContext);

		
		return true;
	}
	
	
	public boolean upsertShelfFlag(BookRecord record, boolean notify){
		if (db == null) {
			return false;
		}

		Cursor c = null;
		int count = 0;
		ContentValues cv = null;

		try {
			cv = toContentValues(record);
			// Same two-step write as upsertFullFlag, carrying NotifyBookShelf instead of IsFull.
			cv.put("NotifyBookShelf", notify ? 1 : 0);
			
			if (null == cv || cv.size() <= 0) {
				return false;
			}
			
			String sql = "select count(" + "BookId" + ") from " + TABLE_NAME
					+ " Where BookID = ?;";
			c = db.rawQuery(sql, new String[] { record.bookId });

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				count = c.getInt(0);
			}

		} catch (Exception ex) {
			Logger.d(ex);
			return false;
		} finally{
			closeCursor(c);
		}
		
		try {
			if (count > 0) {
				db.update(TABLE_NAME, cv,
						"BookId=?", new String[] { record.bookId });
			} else {
				db.insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

		AppUtils.setDebugFlag(true, ApplicationInit.appContext);

		
		return true;
	}
	
	
	public boolean upsertPushFlag(BookRecord record, boolean push){
		if (db == null) {
			return false;
		}

		Cursor c = null;
		int count = 0;
		ContentValues cv = null;

		try {
			cv = toContentValues(record);
			// Same as upsertFullFlag, carrying NotifyChapterPush, which toContentValues never
			// writes.
			cv.put("NotifyChapterPush", push ? 1 : 0);
			
			if (null == cv || cv.size() <= 0) {
				return false;
			}
			
			String sql = "select count(" + "BookId" + ") from " + TABLE_NAME
					+ " Where BookID = ?;";
			c = db.rawQuery(sql, new String[] { record.bookId });

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				count = c.getInt(0);
			}

		} catch (Exception ex) {
			Logger.d(ex);
			return false;
		} finally{
			closeCursor(c);
		}
		
		try {
			if (count > 0) {
				db.update(TABLE_NAME, cv,
						"BookId=?", new String[] { record.bookId });
			} else {
				db.insert(TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

		AppUtils.setDebugFlag(true, ApplicationInit.appContext);

		
		return true;
	}
	

	/***
	 *清除"最新" 标签
	 */
	public boolean clearNewUpdate(String path) {
		if (db == null) {
			return false;
		}
		
		// Zeroes NewUpdate and NewChapterCount on the ResType 5 row whose BookId equals the
		// argument. execSQL reports no row count, so true is returned even when nothing matches.
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(" Update ").append(TABLE_NAME);
			sb.append(" Set ").append("NewUpdate");
			sb.append(" = ").append(0).append(", ");
			
			sb.append("NewChapterCount");
			sb.append(" = ").append(0).append(" ");
			
			
			sb.append(" Where ").append("ResType");
			sb.append(" = ").append('5');
			sb.append(" And ").append("BookId");
			sb.append(" = ?");

			db.execSQL(sb.toString(), new Object[] { String.valueOf(path) });
			
		} catch (Exception ex) {
			return false;
		}
		
		return true;
	}
	
	
	public boolean setFullFlag(BookRecord record, boolean full) {
		if (db == null || record == null)
			return false;

		// Touches only IsFull first; when no row has this BookId, upsertFullFlag inserts the whole
		// record, and that fallback, not this method, calls setDebugFlag.
		try {
			ContentValues cv = new ContentValues();
			cv.put("IsFull", full ? 1 : 0);

			int row = db.update(TABLE_NAME, cv, "BookId=?",
					new String[] { record.bookId });
			
			if (row <= 0) {
				upsertFullFlag(record, full);
			}
		} catch (Exception ex) {
			Logger.d(ex);
			return false;
		}

		return true;
	}
	
	
	public boolean setShelfNotify(BookRecord record, boolean shelfNotify) {
		if (db == null || record == null)
			return false;

		try {
			ContentValues cv = new ContentValues();
			cv.put("NotifyBookShelf", shelfNotify ? 1 : 0);

			int row = db.update(TABLE_NAME, cv, "BookId=?",
					new String[] { record.bookId });
			
			if (row <= 0) {
				upsertShelfFlag(record, shelfNotify);
			}
			// Called on every successful path, and also inside upsertShelfFlag when that fallback
			// runs.
			AppUtils.setDebugFlag(true, ApplicationInit.appContext);

		} catch (Exception ex) {
			Logger.d(ex);
			return false;
		}
		
		return true;
	}
	
	

	public boolean setPushNotify(BookRecord record, boolean pushNotify) {
		// Passes refresh as true, so setDebugFlag is called.
		return setPushNotifyAndRefresh(record, pushNotify, true);
	}

	public boolean setPushNotifyAndRefresh(BookRecord record, boolean notifyPush,
			boolean refresh) {
		if (db == null || record == null)
			return false;

		try {
			ContentValues cv = new ContentValues();
			cv.put("NotifyChapterPush", notifyPush ? 1 : 0);

			int row = db.update(TABLE_NAME, cv, "BookId=?",
					new String[] { record.bookId });
			
			
			// Only the call below depends on refresh: when no row exists, upsertPushFlag inserts
			// the record and calls setDebugFlag regardless.
			if (row <= 0) {
				upsertPushFlag(record, notifyPush);
			}
			
			if (refresh) {
				AppUtils.setDebugFlag(true, ApplicationInit.appContext);
			}
		} catch (Exception ex) {
			Logger.d(ex);
			return false;
		}

		return true;
	}
	
	
	

	public boolean setLastPushIndex(String bookId, int index) {
		if (db == null || StringUtil.isEmpty(bookId))
			return false;

		try {
			ContentValues cv = new ContentValues();
			cv.put("LatestPushShowChapterIndex", index);

			// Never inserts: true only if an existing row has this BookId. Every saveRecord or
			// upsert call resets this index to 0.
			int row = db.update(TABLE_NAME, cv, "BookId=?",
					new String[] { bookId });

			if (row > 0) {
				return true;
			}
			
		} catch (Exception ex) {
			Logger.d(ex);
			return false;
		}

		return false;
	}

	
}
