/*
 * Stores per-file data in one private SQLite database across four tables: chapter rows (MarkPlace,
 * MarkExcursion, SectOffset, ChapterName, Percentum), a split State and SplitNum per chapter,
 * online book info per chapter, and an isHint flag per book. The constructor opens or creates the
 * database and tables and puts the handle in a static field that all instances share. Most other
 * methods build SQL strings against that handle, escaping string values through SqlEscape. Most
 * writes report success as a boolean and swallow errors, and methods that return a Cursor leave
 * closing it to the caller. Multi-statement work calls beginTransaction, then
 * markTransactionSuccessful, then endTransaction, in that order.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.sql.SqlEscape;

public class ChapterDatabase {
	/**
	 * Static, so each new ChapterDatabase replaces the handle for every instance; it stays null if
	 * the first open throws, which is what the null checks in the methods guard against.
	 */
	private static SQLiteDatabase database = null;
	private final String tChapter = "chapter";
	private final String tSplitState = "chaptersplitstate";
	private final String tBookInfo = "book_info_online";
	private final String tHint = "ro_book_is_hint";
	private final String dbName = "myChapterDB";
	/**
	 * Reusable SQL buffer for hasMarkExcursion and insertChapter; each of them empties it before
	 * appending.
	 */
	private StringBuffer sqlBuilder = new StringBuffer(1024);

	public ChapterDatabase() {
		try {
			// Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
			database = ApplicationInit.appContext
					.openOrCreateDatabase(dbName, 0, null);

			// The column order fixes the positions read by index elsewhere: MarkExcursion is 2 and
			// SectOffset is 3 in a select * row.
			database.execSQL("CREATE TABLE IF NOT EXISTS " + tChapter
					+ " (" + "AbsoluteFileName VARCHAR, "
					+ "MarkPlace VARCHAR," + "MarkExcursion long,"
					+ "SectOffset int," 
					+ "ChapterName VARCHAR" 
					+ "," + "Percentum int);");
			// In a select * row, State is column 2 and SplitNum is column 3, as read by
			// getSplitState and getSplitNum.
			database.execSQL("CREATE TABLE IF NOT EXISTS " + tSplitState
					+ " (" + "AbsoluteFileName VARCHAR," + "ChapterName VARCHAR"
					+ "," + "State int,"
					+ "SplitNum int);");
			// chapterindex is column 4, which the state-2 checks read to decide whether to delete
			// the row.
			database.execSQL("CREATE TABLE IF NOT EXISTS " + tBookInfo + " ("
					+ "AbsoluteFileName VARCHAR," + "ChapterName VARCHAR,"
					+ "bookid VARCHAR," + "bookname VARCHAR,"
					+ "chapterindex int);");
			
			// isHint is column 2, read by getHintState.
			database.execSQL("CREATE TABLE IF NOT EXISTS " + tHint + " ("
					+ "AbsoluteFileName VARCHAR," + "bookid VARCHAR,"
					+ " isHint int," + " Reserved_1 int," + " Reserved_2 VARCHAR);");
			
			// With IF NOT EXISTS, an existing table keeps whatever schema it already has, and the
			// version is simply set to 0 on every construction.
			database.setVersion(0);
			Logger.log("dbversion=" + database.getVersion());
		} catch (Exception e) {
			
		}
	}

	/**
	 * Has an effect only while this instance has a transaction open; Android commits at
	 * endTransaction only if this was called after beginTransaction.
	 */
	public void markTransactionSuccessful() {
		if (database != null && inTransaction)
			database.setTransactionSuccessful();
	}
	
	/**
	 * Matches the row by file and chapter; if no row exists the update changes nothing and the
	 * method still returns true.
	 */
	public boolean updateSplitState(String absoluteFileName,
			String chapterName, int state, int splitNum) {
		if (database == null)
			return false;
		try {
			String sql = "update " + tSplitState + " set State=" + state
					+ " where AbsoluteFileName='"
					+ SqlEscape.escape(absoluteFileName)
					+ "' and ChapterName='"
					+ SqlEscape.escape(chapterName) + "';";
                                         
			database.execSQL(sql);
			// 状态为1时同时更新分割数量
			if (state == 1) {
				sql = "update " + tSplitState + " set SplitNum=" + splitNum
						+ " where AbsoluteFileName='"
						+ SqlEscape.escape(absoluteFileName)
						+ "' and ChapterName='"
						+ SqlEscape.escape(chapterName) + "';";

				database.execSQL(sql);
			}
			// 状态为2时检查在线书籍信息
			if (state == 2) {
				Cursor cursor = null;
				try {
					cursor = queryBookInfo(absoluteFileName, chapterName);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						// Only the first matching book-info row is checked; column 4 is
						// chapterindex.
						int index = cursor.getInt(4);
						// 章节索引为-1时删除该章节的在线书籍信息
						if (index == -1) {
							deleteBookInfo(absoluteFileName, chapterName);
						}
					}
				} catch (Exception e) {
					Logger.error(e);
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}

			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}	
	
	/**
	 * SQLite column names are case-insensitive, so bookId here matches the bookid column.
	 */
	public boolean updateHintState(String absoluteFileName,
			String bookId, int state) {
		if (database == null)
			return false;
		try {
			String sql = "update " + tHint + " set isHint=" + state
					+ " where AbsoluteFileName='"
					+ SqlEscape.escape(absoluteFileName)
					+ "' and bookId='"
					+ SqlEscape.escape(bookId) + "';";
                                         
			database.execSQL(sql);
		} catch (Exception e) {
			return false;
		}
		return true;
	}	

	/**
	 * Per-instance flag that keeps one instance from nesting beginTransaction calls and lets end
	 * and mark do nothing outside a transaction.
	 */
	private boolean inTransaction = false;

	public void beginTransaction() {
		if (database != null && !inTransaction) {
			database.beginTransaction();
			inTransaction = true;
		}
	}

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
	 * With a null chapterName, every book-info row of the file is deleted.
	 */
	public boolean deleteBookInfo(String absoluteFileName, String chapterName) {
		if (database == null)
			return false;
		try {
			if (chapterName != null) {
				database.execSQL("delete " + " from " + tBookInfo
						+ " where AbsoluteFileName" + "='"
						+ SqlEscape.escape(absoluteFileName)
						+ "' and ChapterName='"
						+ SqlEscape.escape(chapterName) + "';");
			} else {
				database.execSQL("delete " + " from " + tBookInfo
						+ " where AbsoluteFileName" + "='"
						+ SqlEscape.escape(absoluteFileName)  + "';");
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * With a null chapterName, every chapter row of the file is deleted.
	 */
	public boolean deleteChapter(String absoluteFileName, String chapterName) {
		if (database == null)
			return false;
		try {
			if (chapterName != null) {
				database.execSQL("delete " + " from " + tChapter
						+ " where AbsoluteFileName" + "='"
						+ SqlEscape.escape(absoluteFileName)
						+ "' and ChapterName='"
						+ SqlEscape.escape(chapterName) + "';");
			} else {
				database.execSQL("delete " + " from " + tChapter
						+ " where AbsoluteFileName" + "='"
						+ SqlEscape.escape(absoluteFileName)  + "';");
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean deleteSplitState(String absoluteFileName) {
		if (database == null)
			return false;
		try {
			database.execSQL("delete " + " from " + tSplitState
					+ " where AbsoluteFileName" + "='"
					+ SqlEscape.escape(absoluteFileName)  + "';");

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Empties the chapter table for all files.
	 */
	public boolean deleteAllChapters() {
		try {
			database.execSQL("delete " + " from " + tChapter + ";");

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean deleteChaptersByFile(String absoluteFileName) {
		if (database == null)
			return false;
		try {
			database.execSQL("delete " + " from " + tChapter
					+ " where AbsoluteFileName" + "='"
					+ SqlEscape.escape(absoluteFileName)  + "';");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * currCharset is matched against AbsoluteFileName; for example, ("a.txt", 1200) returns true
	 * when any chapter row of a.txt has MarkExcursion 1200, and false on error.
	 */
	public boolean hasMarkExcursion(String currCharset, long AMarkExcursion) {
		if (database == null)
			return false;
		Cursor cursor = null;
		boolean result = false;
		try {
			sqlBuilder.delete(0, sqlBuilder.length());
			sqlBuilder.append("select * from ").append(tChapter);
			sqlBuilder.append(" where ").append("AbsoluteFileName").append("='");
			sqlBuilder.append(SqlEscape.escape(currCharset)).append("'");
			sqlBuilder.append(" ").append("And").append(" ");
			sqlBuilder.append("MarkExcursion").append(" = ").append(AMarkExcursion).append(";");
			cursor = database.rawQuery(sqlBuilder.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return result;
	}

	/**
	 * If markTransactionSuccessful was not called since beginTransaction, the changes are rolled
	 * back; resetting the flag lets the next beginTransaction start a new transaction.
	 */
	public void endTransaction() {
		if (database != null && inTransaction) {
			database.endTransaction();
			inTransaction = false;
		}
	}
	/**
	 * Returns SplitNum from the first matching row, or -1 when the cursor is null or the read
	 * throws.
	 */
	public int getSplitNum(String absoluteFileName, String chapterName){
		Cursor cursor = null;
		int num = -1;
		try {
			cursor = database.rawQuery("select * from " + tSplitState
					+ " where AbsoluteFileName" + "='"
					+ SqlEscape.escape(absoluteFileName)
					+ "' and ChapterName='"
					+ SqlEscape.escape(chapterName) + "';", null);
			if (cursor == null)
				return -1;
			cursor.moveToFirst();
			num = cursor.getInt(3);
			cursor.close();
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return num;
	}
	
	/************************
	 * 取得章节分割状态
	 * 
	 * @param absoluteFileName
	 *            绝对文件路径
	 * @param chapterName
	 *            章节名
	 * @return 状态
	 */
	public int getSplitState(String absoluteFileName, String chapterName) {
		Cursor cursor = null;
		int state = -1;
		try {
			cursor = database.rawQuery("select * from " + tSplitState
					+ " where AbsoluteFileName" + "='"
					+ SqlEscape.escape(absoluteFileName)
					+ "' and ChapterName='"
					+ SqlEscape.escape(chapterName) + "';", null);
			// When no row matches, the state stays -1.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				state = cursor.getInt(2);
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return state;
	}

	
	/************************
	 * 取得书籍提示状态
	 * 
	 * @param absoluteFileName
	 *            绝对文件路径（未使用）
	 * @param bookId
	 *            书籍ID
	 * @return 状态
	 */
	public int getHintState(String absoluteFileName, String bookId) {
		if (database == null)
			return -1;
		Cursor cursor = null;
		int state = -1;
		try {
			// Only rows with isHint=1 are selected, so the result is 1 when the bookId has such a
			// row and -1 otherwise; for example, a row stored with state 0 gives -1.
			cursor = database.rawQuery("select * from " + tHint
					+ " where isHint=1 and bookId='"
					+ SqlEscape.escape(bookId) + "';", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				state = cursor.getInt(2);
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return state;
	}	
	
	
	/**
	 * A chapterIndex of -1 marks the row for deletion once the chapter's split state is set to 2.
	 */
	public boolean insertBookInfo(String absoluteFileName, String ChapterName,
			String bookid, String bookname, int chapterIndex) {
		if (database == null)
			return false;
		try {
			String sql = "insert into " + tBookInfo
					+ "(AbsoluteFileName,ChapterName,bookid,bookname,chapterindex)"
					+ "values('"
					+ SqlEscape.escape(absoluteFileName)
					+ "','"
					+ SqlEscape.escape(ChapterName)
					+ "','"
					+ SqlEscape.escape(bookid)
					+ "','"
					+ SqlEscape.escape(bookname) + "'," + chapterIndex + ");";

			database.execSQL(sql);

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * The return inside finally makes the method report res even if an exception escapes the
	 * catch.
	 */
	@SuppressWarnings("finally")
	public boolean insertChapter(String currCharset, String AMarkPlace,
			long AMarkExcursion, int ASectOffset, String chapterName,
			int percentum) {
		if (database == null)
			return false;
		boolean res = true;
		try {
			sqlBuilder.delete(0, sqlBuilder.length());
			sqlBuilder.append("insert into ").append(tChapter).append("(");
			sqlBuilder.append("AbsoluteFileName").append(", ")
					.append("MarkPlace").append(",");
			sqlBuilder.append("MarkExcursion").append(",");
			sqlBuilder.append("SectOffset").append(",").append("Percentum")
					.append(",");
			sqlBuilder.append("ChapterName").append(")");
			// The values follow the column list above, so percentum comes before chapterName.
			sqlBuilder.append("values('").append(SqlEscape.escape(currCharset)).append("','");
			sqlBuilder.append(SqlEscape.escape(AMarkPlace)).append("',");
			sqlBuilder.append(AMarkExcursion).append(",");
			sqlBuilder.append(ASectOffset).append(",");
			sqlBuilder.append(percentum).append(",");
			sqlBuilder.append("'").append(SqlEscape.escape(chapterName)).append("'");
			sqlBuilder.append(")").append(";");
			database.execSQL(sqlBuilder.toString());
		} catch (Exception e) {
			res = false;
		} finally {
			return res;
		}
	}

	public boolean insertSplitState(String absoluteFileName, String chapterName,
			int state) {
		if (database == null)
			return false;
		try {
			// SplitNum is not set here and stays NULL until updateSplitState is called with state
			// 1; the quoted state is stored as an integer because of the column's int affinity.
			String sql = "insert into " + tSplitState
					+ "(AbsoluteFileName,ChapterName,State)" + "values('"
					+ SqlEscape.escape(absoluteFileName)  + "','"
					+ SqlEscape.escape(chapterName)
					+ "','" + state + "');";

			database.execSQL(sql);

			// 状态为2且章节索引为-1时，删除BookInfo表中该章节的记录
			if (state == 2) {
				Cursor cursor = queryBookInfo(absoluteFileName, chapterName);
				try {
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						int index = cursor.getInt(4);
						if (index == -1) {
							// The cursor is closed before deleteBookInfo runs, so the read is
							// finished before the delete on the same table.
							cursor.close();
							deleteBookInfo(absoluteFileName, chapterName);
						} else {
							cursor.close();
						}
					}
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}	
	
	
	/**
	 * The stored state only matters to getHintState when it is 1.
	 */
	public boolean insertHintState(String absoluteFileName, String bookId, int state) {
		if (database == null)
			return false;
		try {
			String sql = "insert into " + tHint
					+ "(AbsoluteFileName,bookId,isHint)" + "values('"
					+ SqlEscape.escape(absoluteFileName)  + "','"
					+ SqlEscape.escape(bookId)
					+ "','" + state + "');";

			database.execSQL(sql);

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean isDatabaseNull() {
		if (database == null)
			return true;
		else
			return false;
	}

	/*****************************************************************************
	 * 检查章节表中是否有该文件的记录.
	 * 没有记录（或数据库不可用）时返回true,表示目录数据有丢失；反之为false.
	 * 
	 * @param absoluteFileName
	 *            绝对文件路径
	 */
	@SuppressWarnings("finally")
	public boolean isChapterMissing(String absoluteFileName) {
		if (database == null)
			return true;
		Cursor cursor = null;
		boolean res = false;
		try {
			cursor = database.rawQuery("select * from " + tChapter
					+ " where AbsoluteFileName" + "='"
					+ SqlEscape.escape(absoluteFileName)  + "';", null);
			// A null cursor throws here, and that exception, like any query error, is caught and
			// gives true.
			if (cursor.getCount() == 0) {
				res = true;
			}

		} catch (Exception e) {
			res = true;
		} finally {
			if (cursor != null)
				cursor.close();
			return res;

		}
	}

	/**
	 * Bound arguments replace the old name, so no escaping is needed; only chapter and split-state
	 * rows are renamed, and book-info and hint rows keep the old name.
	 */
	public boolean updateFileName(String oldName, String newName) {
		ContentValues cv = new ContentValues();
		cv.put("AbsoluteFileName", newName);
		boolean flag = true;
		try {
			// If this instance already has a transaction open, this call does nothing, and the
			// endTransaction below ends that outer transaction.
			beginTransaction();
			database.update(tChapter, cv, "AbsoluteFileName=?",
					new String[] { oldName });
			database.update(tSplitState, cv, "AbsoluteFileName=?",
					new String[] { oldName });
			markTransactionSuccessful();
		} catch (Exception e) {
			flag = false;
			Logger.error(e);
		} finally {
			endTransaction();
		}
		return flag;

	}

	/**
	 * Same rename through escaped SQL; it does nothing when the database is closed, and errors are
	 * only logged.
	 */
	public void updateFileNameSql(String oldName, String newName){
		if(database == null || !database.isOpen())
			return;
		try {
			beginTransaction();
			String updChapter = "update " + tChapter + " set " + "AbsoluteFileName" + "='"+ SqlEscape.escape(newName) 
							+ "'where " + "AbsoluteFileName" + " ='" + SqlEscape.escape(oldName) + "'";
			database.execSQL(updChapter);
			String updSplitState = "update " + tSplitState + " set " + "AbsoluteFileName" + "='"+ SqlEscape.escape(newName) 
					+ "'where " + "AbsoluteFileName" + " ='" + SqlEscape.escape(oldName) + "'";
			database.execSQL(updSplitState);
			markTransactionSuccessful();
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			endTransaction();
		}
	}
	
	/**
	 * Returns every chapter row of every file, or null if the query throws.
	 */
	public Cursor getAllChapters() {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT * FROM " + tChapter, null);

		} catch (Exception e) {
			
		}
		return cursor;
	}

	/**
	 * A null chapterName selects all book-info rows of the file.
	 */
	public Cursor queryBookInfo(String absoluteFileName, String chapterName) {
		if (database == null)
			return null;
		try {
			String whereClause = "select * from " + tBookInfo
					+ " where AbsoluteFileName" + "='"
					+ SqlEscape.escape(absoluteFileName) + "'";
			if (chapterName != null) {
				whereClause += "and ChapterName='"
						+ SqlEscape.escape(chapterName) + "'";
			}
			return database.rawQuery(whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns all chapter rows of the file; the caller closes the cursor.
	 */
	public Cursor queryChapters(String absoluteFileName) {
		return queryChapterRows(absoluteFileName, null);
	}

	public Cursor queryChapterRows(String absoluteFileName, String chapterName) {
		if (database == null)
			return null;
		try {
			String whereClause = "select * from " + tChapter
					+ " where AbsoluteFileName" + "='"
					+ SqlEscape.escape(absoluteFileName)  + "'";
			if (chapterName != null) {
				whereClause += "and ChapterName='"
						+ SqlEscape.escape(chapterName)  + "'";
			}
			return database.rawQuery(whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Reads MarkExcursion (column 2) from the first chapter row of the file, or returns -1 when
	 * the cursor is null.
	 */
	public long getMarkExcursion(String currCharset) {
		Cursor cursor = database.rawQuery("select * from " + tChapter
				+ " where AbsoluteFileName" + "='" 
				+ SqlEscape.escape(currCharset)  + "';", null);
		if (cursor != null) {
			cursor.moveToFirst();
			Long markExcursion = cursor.getLong(2);
			cursor.close();
			return markExcursion;
		} else {
			return -1;
		}

	}

	/**
	 * Reads SectOffset (column 3) from the first chapter row of the file, or returns 0 when the
	 * cursor is null.
	 */
	public int getSectOffset(String currCharset) {
		Cursor cursor = database.rawQuery("select * from " + tChapter
				+ " where AbsoluteFileName" + "='"
				+ SqlEscape.escape(currCharset)  + "';", null);
		if (cursor != null) {
			cursor.moveToFirst();
			int sectOffset = cursor.getInt(3);
			cursor.close();
			return sectOffset;
		}
		return 0;
	}

}
