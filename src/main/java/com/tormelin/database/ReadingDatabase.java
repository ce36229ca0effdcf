/*
 * Keeps one SQLite database of reading history (histroy), per-file chapter records
 * (chapterRecord), book notes (BookNote) and recently used smileys, and gives the rest of the app
 * query and write methods over it. The constructor opens the file, creates the three main tables
 * and walks the stored schema version forward to 14 inside one transaction. All instance methods
 * then share the single static connection. Many deletions are soft: they set deleteFlag to 1 and
 * stamp LastReadTime, and many readers filter on deleteFlag = 0, while a few methods issue real
 * DELETEs. Stored file paths pass through StorageUtils.stripBaseRoot, and lookups repeat that step
 * so keys match. Methods that return a Cursor leave closing it to the caller.
 */
package com.tormelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.parser.ndb.NdbUri;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.Smiley;
import com.tormelin.common.sql.SqlEscape;
import com.tormelin.favorite.FavoriteEntry;
import com.tormelin.favorite.model.ChapterRange;
import com.tormelin.favorite.model.LocalBookFavorite;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.realvoice.service.VoiceManagerService;
import com.tormelin.zone.ResourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every instance works on the same static connection, so building a second instance reopens the
 * file and replaces the handle the first one was using.
 */
public class ReadingDatabase {

    /**
     * Shared by all instances and assigned in the constructor. Many methods return early with a
     * failure value when it is null; others call it directly, so they need a constructed instance
     * first.
     */
    private static SQLiteDatabase database;

	/**
	 * The file and table names are spelled as the stored schema has them; changing one of these
	 * strings would make CREATE TABLE IF NOT EXISTS build a new, empty table instead of reaching
	 * the existing rows.
	 */
	private final static String DB_NAME = "myHistroyDB";
	private final static String HISTORY_TABLE = "histroy";
    private final static String CHAPTER_RECORD_TABLE = "chapterRecord";
    private final static String BOOK_NOTE_TABLE = "BookNote";
    private final static String SMILEY_HISTORY_TABLE = "smiley_history";

    /**
     * tip is the primary key, so inserting a tip that is already stored fails; saveSmiley removes
     * the old row first for that reason. This statement runs only in the version 8 upgrade step.
     */
    private final static String CREATE_SMILEY_HISTORY_SQL = " create table if not exists smiley_history" + "(tip TEXT primary key, name TEXT, path TEXT, time LONG)";

    /**
     * Opens or creates the private database through the application context, then runs table
     * creation and every schema upgrade as one transaction, so a failure part way leaves the
     * committed schema as it was.
     */
    ReadingDatabase() {
        database = ApplicationInit.appContext.openOrCreateDatabase(
                DB_NAME, Context.MODE_PRIVATE, null);

        // Begun before the CREATE statements so they and the ALTERs below commit together; the
        // finally block ends it, and only a reached setTransactionSuccessful makes the work stick.
        database.beginTransaction();

        // IF NOT EXISTS leaves an existing table untouched, so older files keep their old columns
        // and depend on the version steps below. This column order is what positional reads such
        // as getChapterIndex (index 9) and getPercentumByFile (index 3) rely on.
        database.execSQL("CREATE TABLE IF NOT EXISTS histroy (AbsoluteFileName VARCHAR, MarkPlace VARCHAR,"
                + "MarkExcursion long,SectOffset int, NewUpDate int, ReadTime long, ReadNum int, Percentum int, ChapterName VARCHAR, ChapterIndex int, SiteID VARCHAR, BookID VARCHAR, SiteFlag int, LastReadTime DateTime,"
                + " url VARCHAR, offset int, type int, deleteFlag int DEFAULT 0" + ");");

        // chapterRecord has no deleteFlag column; its rows are removed with a real DELETE in
        // deleteChapterRecord, and saveChapterRecord only ever inserts.
        database.execSQL("CREATE TABLE IF NOT EXISTS chapterRecord (AbsoluteFileName VARCHAR, MarkPlace VARCHAR,"
                + "MarkExcursion long,SectOffset int,  NewUpDate int, ReadTime long, ReadNum int, Percentum int, ChapterName VARCHAR,  ChapterIndex int, SiteID VARCHAR, BookID VARCHAR, SiteFlag int, LastReadTime DateTime,"
                + " url VARCHAR, offset int, type int" + ");");

        // The autoincrement id is the key used by markNoteDeleted, markNotesDeletedByIds,
        // queryNoteById, queryNotesByIds, updateNoteColor and updateNoteContent. Column order here
        // fixes the indices that importHistoryAndNotes reads with getInt and getString.
        database.execSQL("CREATE TABLE IF NOT EXISTS BookNote (id\tinteger primary key autoincrement, AbsoluteFileName VARCHAR, MarkPlace VARCHAR,"
                + "MarkExcursion long,SectOffset int,  NewUpDate int, ReadTime long, ReadNum int, Percentum int, ChapterName VARCHAR,  ChapterIndex int, SiteID VARCHAR, BookID VARCHAR, SiteFlag int, LastReadTime DateTime, "
                + " url VARCHAR, offset int, noteBeginLocation long, noteEndLocation long, color int, "
                + " noteContent VARCHAR, type int, deleteFlag int DEFAULT 0" + ");");
        
        // Declared outside the try so the finally block can close it; only the version 2 branch
        // opens it.
        Cursor histroyTableExistters = null; 
        try {
            // 按数据库版本逐级升级表结构
            if (database.getVersion() == 0) {
                // Version 0 means a file whose tables were just made by the CREATE statements
                // above with every column up to deleteFlag, so no ALTER is needed; jumping to 5
                // lets the separate if-steps below add the newer columns.
                database.setVersion(5);
            } else if (database.getVersion() == 1) {
                // A version 1 histroy table has only the first five columns; these ALTERs append
                // the rest in the same order as the CREATE statement, so positional reads give the
                // same columns on upgraded and new files.
                database.execSQL("alter table histroy add ReadTime long");
                database.execSQL("alter table histroy add ReadNum int");
                database.execSQL("alter table histroy add Percentum int");
                database.execSQL("alter table histroy add ChapterName VARCHAR");
                database.execSQL("alter table histroy add ChapterIndex int");
                database.execSQL("alter table histroy add SiteID VARCHAR");
                database.execSQL("alter table histroy add BookID VARCHAR");
                database.execSQL("alter table histroy add SiteFlag int");
                database.execSQL("alter table histroy add LastReadTime DateTime");
                database.execSQL("alter table histroy add url VARCHAR");
                database.execSQL("alter table histroy add offset int");
                database.execSQL("alter table histroy add type int");
                
                // Only the last four chapterRecord columns are added here; this step takes the
                // earlier ones as already present in a version 1 file.
                database.execSQL("alter table chapterRecord add LastReadTime DateTime");
                database.execSQL("alter table chapterRecord add url VARCHAR");
                database.execSQL("alter table chapterRecord add offset int");
                database.execSQL("alter table chapterRecord add type int");
                
                // DEFAULT 0 gives existing rows deleteFlag 0, so they stay visible to every query
                // that filters on deleteFlag = 0.
                database.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
                database.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");
                
                database.setVersion(5);
                
            } else if (database.getVersion() == 2) {
                // Version 2 files exist with two histroy layouts, and the column count of this
                // probe tells them apart. SELECT * reports its columns even when the table holds
                // no rows.
                histroyTableExistters =
                        database.rawQuery("SELECT * From histroy Limit 1 ", null);
                int intColumn = -1;
                if (histroyTableExistters != null) {
                    intColumn = histroyTableExistters.getColumnCount();
                }
                // Example: a table with 9 columns gets the eight columns from ChapterIndex to
                // type; one with 10 or more is taken to have ChapterIndex through SiteFlag already
                // and gets only the last four. A count left at -1 also takes the else path.
                if (intColumn != -1 && intColumn < 10) {
                    database.execSQL("alter table histroy add ChapterIndex int");
                    database.execSQL("alter table histroy add SiteID VARCHAR");
                    database.execSQL("alter table histroy add BookID VARCHAR");
                    database.execSQL("alter table histroy add SiteFlag int");
                    database.execSQL("alter table histroy add LastReadTime DateTime");
                    database.execSQL("alter table histroy add url VARCHAR");
                    database.execSQL("alter table histroy add offset int");
                    database.execSQL("alter table histroy add type int");
                } else {
                    database.execSQL("alter table histroy add LastReadTime DateTime");
                    database.execSQL("alter table histroy add url VARCHAR");
                    database.execSQL("alter table histroy add offset int");
                    database.execSQL("alter table histroy add type int");
                }
                
                database.execSQL("alter table chapterRecord add LastReadTime DateTime");
                database.execSQL("alter table chapterRecord add url VARCHAR");
                database.execSQL("alter table chapterRecord add offset int");
                database.execSQL("alter table chapterRecord add type int");
                
                database.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
                database.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");
                
                database.setVersion(5);
                
            } else if (database.getVersion() == 3) {
                // A version 3 file already has histroy columns up to SiteFlag and needs the four
                // from LastReadTime on in both tables, plus deleteFlag.
                database.execSQL("alter table histroy add LastReadTime DateTime");
                database.execSQL("alter table histroy add url VARCHAR");
                database.execSQL("alter table histroy add offset int");
                database.execSQL("alter table histroy add type int");
                
                database.execSQL("alter table chapterRecord add LastReadTime DateTime");
                database.execSQL("alter table chapterRecord add url VARCHAR");
                database.execSQL("alter table chapterRecord add offset int");
                database.execSQL("alter table chapterRecord add type int");
                database.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
                database.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");
                
                database.setVersion(5);
            } else if (database.getVersion() == 4) {
                // A version 4 file lacks only the deleteFlag columns in histroy and BookNote.
                database.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
                database.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");
                
                database.setVersion(5);
            }
            // From here the checks are separate ifs, so a file at any version up to 13 passes
            // through every later step in turn: version 4, for example, goes to 5, 6 and 7, gains
            // screen_shot_path at 8, the smiley table at 9, and so on to 14. The 5 and 6 steps
            // only bump the number.
            if (database.getVersion() == 5) {
            	database.setVersion(6);
            }
            if (database.getVersion() == 6) {
            	database.setVersion(7);
            }
            if (database.getVersion() == 7) {
            	// This is the column moveHistoryToFile copies as SCREEN_SHOT_PATH; SQLite matches
            	// column names without regard to case.
            	database.execSQL("alter table histroy add screen_shot_path varchar");
            	database.setVersion(8);
            }
            if (database.getVersion() == 8) {
            	// The smiley table is created only in this step, so getSmileys and saveSmiley
            	// depend on the file having passed it.
            	database.execSQL(CREATE_SMILEY_HISTORY_SQL);
                database.setVersion(9);
            }
            
            if (database.getVersion() == 9) {
                // Holds the play time that saveVoiceHistory writes and that getVoiceProgress,
                // getRealVoicePlayTime and setRealVoicePlayTime read or update.
                database.execSQL("alter table histroy add real_voice_play_time int");
                database.setVersion(10);
            }

            // 增加自定义flag
            if (database.getVersion() == 10) {
                // DEFAULT 0 keeps older rows matching the extra_flag = 0 test in
                // queryVisibleHistory.
                database.execSQL("alter table histroy add extra_flag int DEFAULT 0");
                database.setVersion(11);
            }

            // 增加自定义Url
            if (database.getVersion() == 11) {
                // Filled by saveHistoryExtra, saveVideoHistory and saveOnlineHistory.
                database.execSQL("alter table histroy add coverUrl varchar ");
                database.setVersion(12);
            }
            
            // 增加自定义BookNmae chapterId
            if (database.getVersion() == 12) {
                // chapterId is read back by getChapterId; bookName is also matched by
                // markHistoryDeleted next to AbsoluteFileName.
                database.execSQL("alter table histroy add chapterId varchar ");
                database.execSQL("alter table histroy add bookName varchar ");
                database.setVersion(13);
            }
            
            if (database.getVersion() == 13) {
                // Written by saveVideoHistory and read back by getVideoPosition and getVideoTotal.
                database.execSQL("alter table histroy add videoPosition long ");
                database.execSQL("alter table histroy add videoTotal long ");
                database.setVersion(14);
            }
                        
            // Reached only when every step above succeeded; any exception skips it, so
            // endTransaction rolls back the schema changes made inside this try.
            database.setTransactionSuccessful();

        } catch (Exception e) {
            // A failure is only logged; construction still completes and the connection stays open
            // at whatever schema was last committed.
            Logger.debug(e);
        } finally { 
            if (database != null) {
                database.endTransaction();
            }
            
            // Closes the probe cursor that only the version 2 branch opens.
            if (histroyTableExistters != null && !histroyTableExistters.isClosed()) {
                histroyTableExistters.close();
            }
            
        }
	}

    /**
     * 取文件所在目录名，noteBookID 为空时返回 null
     */
    public static String extractParentFolderName(String fileName, String noteBookID) {
		// noteBookID acts only as a gate here; its value is not used beyond being non-empty, and
		// fileName must then be non-null.
		if (noteBookID == null || noteBookID.equals("")) {
			return null;
		}

		// Returns the name of the directory holding the file: "/sdcard/books/novel/a.txt" gives
		// "novel", "/a.txt" gives "" and a name with no slash comes back unchanged.
		int index = fileName.lastIndexOf("/");
		if (index >= 0) {
			String parentName = fileName.substring(0, index);
			fileName = parentName.substring(parentName.lastIndexOf("/") + 1);
		}
		return fileName;
    }

    /**
     * Turns a comma list into bind arguments: each item is trimmed, and an item wrapped in single
     * quotes loses them and has doubled quotes collapsed. "'a', 'b''c', 3" gives a, b'c and 3.
     * Splitting happens on every comma, quoted or not.
     */
    private static String[] splitInList(String list) {
        String[] parts = list.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
                part = part.substring(1, part.length() - 1).replace("''", "'");
            }
            parts[i] = part;
        }
        return parts;
    }

    /**
     * Builds the matching number of bind markers for an IN list: 3 gives "?,?,?".
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append('?');
        }
        return builder.toString();
    }

    /**
     * Lets insertHistoryBatch pass optional fields to SQLiteStatement.bindString, which does not
     * accept null.
     */
    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * These getters expose the table and file names for code that builds its own SQL, such as
     * statements passed to execSql or execBatch.
     */
    public static String getChapterRecordTableName() {
        return CHAPTER_RECORD_TABLE;
    }

    public static String getDatabaseName() {
        return DB_NAME;
    }

    public static String getHistoryTableName() {
        return HISTORY_TABLE;
    }

    public static String getBookNoteTableName() {
        return BOOK_NOTE_TABLE;
    }

    /**
     * Moves a file's reading history and its notes to a new path: the history row goes through
     * importHistoryRecord, then each live note is rebuilt as a LocalBookFavorite under LPath,
     * saved, and the old notes are flagged deleted.
     */
    public void importHistoryAndNotes(String oldPath, String LPath) {
        try {
            importHistoryRecord(oldPath, LPath);

            Cursor notesCursor = null;

            try {
                // Empty bookID and cpUrl send queryNotes down its file-path branch, so only notes
                // stored under oldPath come back.
                notesCursor = queryNotes(oldPath, "", "");
                if (notesCursor != null && notesCursor.getCount() > 0) {
                    int cursorSize = notesCursor.getCount();
                    // Walks from the last row back to the first, so notes are re-saved in reverse
                    // of query order and receive new autoincrement ids in that order.
                    notesCursor.moveToLast();
                    for (int i = 0; i < cursorSize; i++) {
                        LocalBookFavorite note = new LocalBookFavorite();

                        // Indices follow the BookNote CREATE order: 0 id, 2 MarkPlace, 3
                        // MarkExcursion, 4 SectOffset, 6 ReadTime, 8 Percentum, 9 ChapterName, 10
                        // ChapterIndex, 12 BookID, 14 LastReadTime, 15 url, 17 noteBeginLocation,
                        // 18 noteEndLocation, 19 color, 20 noteContent, 21 type, 22 deleteFlag.
                        // Each lands in the field that saveNote writes back to the same column, so
                        // the copy keeps its values.
                        note.setSortIndex(notesCursor.getInt(0));
                        note.setSeries(notesCursor.getString(12));
                        note.setChapterId(notesCursor.getInt(8));
                        note.setCreateTime(notesCursor.getLong(6));
                        note.setModifiedTime(notesCursor.getLong(3));
                        note.setName(notesCursor.getString(2));
                        note.setOrderIndex(notesCursor.getInt(4));
                        note.setZipName(notesCursor.getString(9));
                        note.setPageCount(notesCursor.getInt(10));
                        note.setTag(notesCursor.getString(14));
                        note.setFileSize(notesCursor.getLong(17));
                        note.setLastReadTime(notesCursor.getLong(18));
                        note.setProgress(notesCursor.getInt(19));
                        note.setRemark(notesCursor.getString(20));
                        note.setCategory(notesCursor.getString(15));
                        note.setType(notesCursor.getInt(21));
                        note.setReadCount(notesCursor.getInt(22));

                        // Only the path changes; saveNote strips it before storing.
                        note.setFilePath(LPath);

                        saveNote(note);

                        notesCursor.moveToPrevious();
                    }
                    // Runs only after every note was saved; an exception inside the loop jumps
                    // past it, so the old notes stay live alongside any copies already made.
                    markNotesDeletedByFile(oldPath);
                }
            } catch (Exception ex) {
                Logger.debug(ex);
            } finally {
				closeCursor(notesCursor);
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

	/**
	 * Soft-deletes notes for a whole online book or a whole file, depending on whether cpUrl is
	 * given; chapterIndex and chapterName do not narrow the match.
	 */
	public synchronized boolean deleteNotes(String fileName, String bookID, String cpUrl, int chapterIndex, String chapterName) {
        if (database == null) return false;
		try {
				// Stripped before the branch for every input, chapter URIs included, unlike
				// queryNotes, which keeps chapter URIs as they are.
				fileName = StorageUtils.stripBaseRoot(fileName);
            if (cpUrl != null && !cpUrl.equals("")) {
                // An online book's id is taken from its URL when the caller did not pass one.
                if (TextUtils.isEmpty(bookID))
                    bookID = AppUtils.getBookIdFromUrl(cpUrl);
                
                database.execSQL("Update BookNote"
                        + " Set deleteFlag = 1" +
                        " , LastReadTime = datetime('now', 'localtime')"
                        + " where BookId = '" + SqlEscape.escape(bookID) + "';");
            } else {
                database.execSQL("Update BookNote"
                        + " Set deleteFlag = 1" +
                              " , LastReadTime = datetime('now', 'localtime')"
                        + " where AbsoluteFileName = '" + SqlEscape.escape(fileName) + "';");
            }
            
		} catch (Exception e) {
			return false;
		}
		
		// Called only after the UPDATE succeeded; the failure path returns before it. The other
		// soft-delete and save methods follow the same order.
		AppUtils.setDebugFlag(true, ApplicationInit.appContext);

		return true;
	}

	/**
	 * Returns live notes for an online book (when cpUrl is set) or for a local file; the caller
	 * owns the cursor and must close it, and null means a failure or no connection.
	 */
	public Cursor queryNotes(String fileName, String bookID, String cpUrl) {
        if (database == null) return null;
		try {
		    Cursor cursor = null;
		    if(cpUrl != null && !cpUrl.equals("")) {
		        if (StringUtil.isEmpty(bookID)) {
		            bookID = AppUtils.getBookIdFromUrl(cpUrl);
		        }
    		    cursor = database.rawQuery("select * from "
    	                   + BOOK_NOTE_TABLE
    	                   + " where deleteFlag = 0 And"
                           + " BookId = '" + SqlEscape.escape(bookID) + "';", null);

		    } else {
		        // Chapter URIs, as NdbUri.isChapter reports them, are matched as given; other
		        // paths are stripped the same way saveNote stores them.
		        NdbUri uri = new NdbUri(fileName);
		        if (!uri.isChapter())
		            fileName = StorageUtils.stripBaseRoot(fileName);
		        cursor = database.rawQuery("select * from "
	                       + BOOK_NOTE_TABLE
	                       + " where deleteFlag = 0 And"
	                       + " AbsoluteFileName='" + SqlEscape.escape(fileName) + "';", null);
		    }
			return cursor;
		} catch (Exception e) {
			Logger.debug(e);
			return null;
		}
	}

	/**
	 * Percent read for a book, optionally for one chapter; -1 as chapterIndex drops the chapter
	 * condition. Returns 0 when no row matches.
	 */
	public int getPercentum(String BID, int chapterIndex) {
		return queryHistoryInt(BID, chapterIndex, "Percentum");
	}
	
	/**
	 * Live local notes of a file, meaning rows whose url is NULL or empty; the caller closes the
	 * cursor.
	 */
	public Cursor queryNotesWithoutUrl(String fileName) {
		try {
			fileName = StorageUtils.stripBaseRoot(fileName);
			return database.rawQuery(" SELECT * FROM "
					+ BOOK_NOTE_TABLE + " where deleteFlag = 0 And" + 
					" (url isNull Or url = '') And AbsoluteFileName='" + SqlEscape.escape(fileName) + "';", null);
		} catch (Exception e) {
			return null;
		}
	}

    /**
     * BookIDs of live online history rows, sorted; rows sharing a BookID each add an entry.
     * Returns null, not an empty list, when nothing matches or the query fails.
     */
    public ArrayList<String> getHistoryBookIdsWithUrl() {
        if (database == null) return null;
        Cursor cursor = null;
        try {
            cursor = 
                database.rawQuery(
                    " Select BookID from " + HISTORY_TABLE + 
                    " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> ''))" +
                    " Order By BookID ", null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                ArrayList<String> books = new ArrayList<String>();
                cursor.moveToFirst();
                for (int index = 0; index < cursor.getCount(); index++) {
                    books.add(cursor.getString(0));
                    cursor.moveToNext();
                }
                return books;
            }
        } catch (Exception e) {
        } finally  {
			closeCursor(cursor);
        }
        return null;
    }

    /**
     * Looks up the chapter record for a path and, when it has a non-empty BookID, returns the name
     * of the folder holding the file; otherwise null.
     */
    public String getChapterRecordFolderName(String fileName) {
        if (database == null) return null;
        Cursor cursor = null;
        try {
            NdbUri uri = new NdbUri(fileName);
            String path = !uri.isChapter() ? StorageUtils.stripBaseRoot(fileName) : fileName;
            cursor = database.rawQuery("select BookID from "
                    + CHAPTER_RECORD_TABLE
                    + " where AbsoluteFileName='" + SqlEscape.escape(path) + "'", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Passes the caller's original fileName, not the stripped path, so the folder name
                // comes from the full path.
                return extractParentFolderName(fileName, cursor.getString(0));
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * BookIDs of live online notes; each note adds one entry, so a book with five notes appears
     * five times. Returns null when there are none.
     */
    public ArrayList<String> getBookNoteBookIdsWithUrl() {
        if (database == null) return null;
        Cursor cursor = null;
        try {
            cursor = 
                database.rawQuery(
                    " Select BookID from " + BOOK_NOTE_TABLE + 
                    " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> ''))" +
                    " Order By BookID ", null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                ArrayList<String> books = new ArrayList<String>();
                cursor.moveToFirst();
                for (int index = 0; index < cursor.getCount(); index++) {
                    books.add(cursor.getString(0));
                    cursor.moveToNext();
                }
                return books;
            }
        } catch (Exception e) {
        } finally  {
			closeCursor(cursor);
        }
        return null;
    }
    
    /**
     * Live online notes of one book; the caller closes the cursor.
     */
    public Cursor queryNotesWithUrlByBook(String bookID) {
		return database.rawQuery("SELECT * FROM "
	              + BOOK_NOTE_TABLE
	              + " WHERE deleteFlag = 0 And (Not url isNull) And url <> '' And BookId = '" + SqlEscape.escape(bookID) + "'", null);
    }

    /**
     * Copies one live history row from oldPath to LPath by reading it into a LocalFileFavorite,
     * saving it under the new path and flagging the old row deleted. Any failure is swallowed and
     * nothing is copied.
     */
    public void importHistoryRecord(String oldPath, String LPath) {
        if (database == null) {
            return;
        }
        Cursor cursor=null;
        try {
            cursor = database
                    .rawQuery(
                            "select AbsoluteFileName,MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,BookID,ReadTime,ChapterIndex,url,offset, type, deleteFlag, SiteID, SiteFlag, NewUpDate, LastReadTime from "
                                    + HISTORY_TABLE
                                    + " where deleteFlag = 0 And"
                            + " AbsoluteFileName='" + SqlEscape.escape(StorageUtils.stripBaseRoot(oldPath)) + "';",
                            null);
    
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                LocalFileFavorite his = new LocalFileFavorite();
                // Columns map onto the same fields saveHistory writes back: MarkPlace to name,
                // MarkExcursion to modifiedTime, SectOffset to sortIndex, Percentum to chapterId,
                // ChapterName to zipName, BookID to series, ReadTime to createTime, ChapterIndex
                // to pageCount, url to tag, offset to wordCount, type, deleteFlag to readCount,
                // SiteID to publisher, SiteFlag to downloadState.
                his.setFilePath(cursor.getString(0));
                his.setName(cursor.getString(1));
                his.setModifiedTime(cursor.getInt(2));
                his.setSortIndex(cursor.getInt(3));
                his.setChapterId(cursor.getInt(4));
                his.setZipName(cursor.getString(5));
                his.setSeries(cursor.getString(6));
                his.setCreateTime(cursor.getLong(7));
                his.setPageCount(cursor.getInt(8));
                his.setTag(cursor.getString(9));
                his.setWordCount(cursor.getInt(10));
                his.setType(cursor.getInt(11));
                his.setReadCount(cursor.getInt(12));
                
                his.setPublisher(cursor.getString(13));
                his.setDownloadState(cursor.getInt(14));
                // status is written as NewUpDate by saveHistory, so the moved record is stored
                // with NewUpDate 1 whatever the old value was.
                his.setStatus(1);
                // The old LastReadTime text rides in displayName, which saveHistory writes back as
                // LastReadTime, so the moved record keeps its original time.
                his.setDisplayName(cursor.getString(16));
                
                his.setFilePath(LPath);
                
                // For a path ending in one of the R.array.fileEndingImage suffixes, ChapterName
                // becomes the part after the last slash, e.g. "/a/b/p1" gives "p1".
                if (AppUtils.endsWithAnySuffix(LPath, R.array.fileEndingImage)) {
                    int index = LPath.lastIndexOf('/');
                    his.setZipName(LPath.substring(index + 1));
                }
    
                // When the record has a url, saveHistory replaces rows by type and BookID, which
                // also removes the old row before markHistoryDeleted runs.
                saveHistory(his);
                
                markHistoryDeleted(oldPath);
            }
        } catch (Throwable e) {
        } finally {
			closeCursor(cursor);
		}
    }

	/**
	 * Copies every live history row of oldPath to LPath inside SQLite, then flags the originals
	 * deleted. Both paths are used as given, without stripping, and columns not listed keep their
	 * defaults in the copy.
	 */
	public void moveHistoryToFile(String oldPath, String LPath) {

		if (database != null && database.isOpen()) {
			try {
				String sql = "insert into " + HISTORY_TABLE
						+ "(AbsoluteFileName,MarkPlace,MarkExcursion,SectOffset,NewUpDate,ReadTime,ReadNum,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,type,deleteFlag,SCREEN_SHOT_PATH) select ?"
						+ ",MarkPlace,MarkExcursion,SectOffset,NewUpDate,ReadTime,ReadNum,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,type,deleteFlag,SCREEN_SHOT_PATH from "
						+ HISTORY_TABLE + " where AbsoluteFileName =?"
						+ " and deleteFlag=0";

				// Must run before the UPDATE: once the originals carry deleteFlag = 1, the SELECT
				// part finds nothing to copy.
				database.execSQL(sql, new Object[]{LPath, oldPath});
				
				// The two statements are not wrapped in a transaction, so if this one fails the
				// copies stay next to still-live originals.
				sql = "update " + HISTORY_TABLE + " set deleteFlag = 1 where AbsoluteFileName = ? and deleteFlag=0";
				database.execSQL(sql, new Object[]{oldPath});
			} catch (Exception e) {
                Logger.debug(e);
			}

		}
	}

	/**
	 * Same copy-then-flag move for notes; the copies get new autoincrement ids, and the flagged
	 * originals also get a fresh LastReadTime.
	 */
	public void moveNotesToFile(String oldPath, String LPath) {

		if (database != null && database.isOpen()) {
			try {
				String sql = "insert into "
						+ BOOK_NOTE_TABLE
						+ "(AbsoluteFileName,MarkPlace,MarkExcursion,SectOffset,NewUpDate,ReadTime,ReadNum,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,noteBeginLocation,noteEndLocation,color,noteContent,type,deleteFlag) select ?"
						+ ",MarkPlace,MarkExcursion,SectOffset,NewUpDate,ReadTime,ReadNum,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,noteBeginLocation,noteEndLocation,color,noteContent,type,deleteFlag from "
						+ BOOK_NOTE_TABLE + " where AbsoluteFileName =?"
						+ " and deleteFlag=0";

				database.execSQL(sql, new Object[]{LPath, oldPath});

                sql = "update " + BOOK_NOTE_TABLE
						+ " set deleteFlag = 1"
						+ " , LastReadTime = datetime('now', 'localtime')"
						+ " where AbsoluteFileName = ?"
						+ " and deleteFlag=0";
                
				database.execSQL(sql, new Object[]{oldPath});
			} catch (Exception e) {
                Logger.debug(e);
			}

		}
	}
    
    /**
     * Sets NewUpDate to -1 on every note of the file, deleted ones included; chapter URIs are
     * matched as given.
     */
    public synchronized boolean clearNoteUpdateFlag(String fileName) {
        if (database == null) return false;
        

		try {

			NdbUri uri = new NdbUri(fileName);
			if (!uri.isChapter())
				fileName = StorageUtils.stripBaseRoot(fileName);
			database.execSQL("update "
					+ BOOK_NOTE_TABLE + " set NewUpDate=-1 where AbsoluteFileName='" + SqlEscape.escape(fileName)
					+ "';");
		} catch (Exception e) {
			return false;
		}

		return true;
    }

    /**
     * Runs clearNoteUpdateFlag for each path inside one transaction so the updates commit
     * together. Returns false for a null or empty list.
     */
    public boolean clearNoteUpdateFlags(ArrayList<String> fileNames) {
        if (database == null) return false;
        if (fileNames == null || fileNames.size() == 0) return false;

        try {
            database.beginTransaction();
            for (int i = 0; i < fileNames.size(); i++) {
                // clearNoteUpdateFlag catches its own exceptions and returns false, which is
                // ignored here, so a failing path does not stop the batch or the commit.
                clearNoteUpdateFlag(fileNames.get(i));
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Builds one lookup key per live online note by joining the escaped BookID, ChapterIndex,
     * noteBeginLocation and noteEndLocation with no separator. Returns null when there are none.
     */
    public ArrayList<String> getNoteBookKeys() {
        if (database == null) return null;
        Cursor cursor = null;
        try {
            cursor = 
                database.rawQuery(
                    " Select BookID, ChapterIndex, noteBeginLocation, noteEndLocation from " + BOOK_NOTE_TABLE + 
                    " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> ''))" +
                    " Order By BookID ", null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                ArrayList<String> notes = new ArrayList<String>();
                cursor.moveToFirst();
                for (int index = 0; index < cursor.getCount(); index++) {
                    // Example: escaped BookID "b1", chapter 12, begin 300 and end 450 give
                    // "b112300450".
                    notes.add(
                        SqlEscape.escape(cursor.getString(0)) + 
                        cursor.getInt(1) + 
                        cursor.getLong(2) + 
                        cursor.getLong(3));
                    cursor.moveToNext();
                }
                return notes;
            }
        } catch (Exception e) {
        } finally  {
			closeCursor(cursor);
        }
        return null;
    }
    
    /**
     * Soft-deletes notes only where SiteFlag, SiteID and BookID all match.
     */
    public synchronized boolean markNotesDeletedBySite(int siteUI, String siteName, String bookID) {
        if (database == null) return false;
        
        try {
                database.execSQL("Update " + BOOK_NOTE_TABLE + " Set" +
                        " deleteFlag = 1 " +
                        " , LastReadTime = datetime('now', 'localtime') "
                        + " where SiteFlag = "
                        + siteUI + " and " + "SiteID = '" + SqlEscape.escape(siteName) + "' and BookID = '" + SqlEscape.escape(bookID) + "';");
        } catch (Exception e) {
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }
    
    /**
     * Soft-deletes every note stored under the file; chapter URIs are matched as given, other
     * paths stripped first.
     */
    public synchronized boolean markNotesDeletedByFile(String fileName) {
        if (database == null) return false;

		try {
			NdbUri uri = new NdbUri(fileName);
			if (!uri.isChapter())
				fileName = StorageUtils.stripBaseRoot(fileName);
		    database.execSQL("Update " + BOOK_NOTE_TABLE + " Set" +
	                        " deleteFlag = 1" +
	                        " , LastReadTime = datetime('now', 'localtime') where AbsoluteFileName='" + SqlEscape.escape(fileName) + "';");
		} catch (Exception e) {
			return false;
		}
		AppUtils.setDebugFlag(true, ApplicationInit.appContext);

		return true;
    }
    
    /**
     * Soft-deletes the single note with this autoincrement id.
     */
    public boolean markNoteDeleted(int id) {
        if (database == null) return false;
        
        try {
            database.execSQL("Update " + BOOK_NOTE_TABLE
                        + " Set deleteFlag = 1" +
                         " , LastReadTime = datetime('now', 'localtime')"
                        + " where id = "+ id +";");
            
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * ids is a comma list such as "3,7,9"; splitInList turns it into bind arguments and
     * placeholders supplies one marker per item. An empty string returns false before touching the
     * database.
     */
    public boolean markNotesDeletedByIds(String ids) {
       if (ids.equals("")) return false;
       if (database == null) return false;

           try {
           String[] args = splitInList(ids);
           database.execSQL("Update " + BOOK_NOTE_TABLE
                       + " Set deleteFlag = 1" +
                           " , LastReadTime = datetime('now', 'localtime')"
                       + " where id In ("+ placeholders(args.length) +");", args);
           
       } catch (Exception e) {
           return false;
       }
       return true;
   }
    

    /**
     * Reads one integer column from the most recent history row of a book. Rows are ordered by
     * LastReadTime descending, so the newest matching row wins, and soft-deleted rows are
     * included. Returns 0 when nothing matches or on error.
     */
    private int queryHistoryInt(String BID, int chapterIndex, String columnName) {
        if (database == null) return 0;

		Cursor cur = null;
		try {
		    String chapterCondition = "";
		    // -1 means any chapter; any other value adds an exact ChapterIndex match.
		    if (chapterIndex != -1) {
		        chapterCondition = " and ChapterIndex =" + chapterIndex;
		    }
		    
			// columnName is spliced into the SQL, so callers pass fixed column names; the BookID
			// is bound as an argument.
			cur = database
					.rawQuery(
							"SELECT " + columnName + " From " +  HISTORY_TABLE + " WHERE BookID = ? "
									+ chapterCondition + 
									" Order By  LastReadTime desc",
							new String[]{BID});

            if (cur == null || cur.getCount() <= 0)
               return 0;

            cur.moveToFirst();

            return cur.getInt(0);

		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}

		return 0;
	}

    /**
     * Shorthand that passes -1 so the chapter condition is left out.
     */
    private int queryHistoryIntByBook(String BID, String columnName) {
        return queryHistoryInt(BID, -1, columnName);
    }

    /**
     * Same lookup as queryHistoryInt but reads a long, as videoPosition and videoTotal need.
     */
    private long queryHistoryLong(String BID, int chapterIndex, String columnName) {
        if (database == null) return 0;

		Cursor cur = null;
		try {
		    String chapterCondition = "";
            if (chapterIndex != -1) {
                chapterCondition = " and ChapterIndex =" + chapterIndex;
            }
            
			cur = database
					.rawQuery(
							"SELECT " + columnName + " From " +  HISTORY_TABLE + " WHERE BookID = ? "
									+ chapterCondition + 
									" Order By  LastReadTime desc",
							new String[]{BID});

            if (cur == null || cur.getCount() <= 0)
               return 0;

            cur.moveToFirst();

            return cur.getLong(0);

		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}

		return 0;
	}

    private long queryHistoryLongByBook(String BID, String columnName) {
        return queryHistoryLong(BID, -1, columnName);
    }

    /**
     * Same lookup returning text; "" stands for no row or a failure, while a stored NULL comes
     * back as null from getString.
     */
    private String queryHistoryString(String BID, int chapterIndex, String columnName) {
        if (database == null) return ""; 

		Cursor cur = null;
		try {
		    String chapterCondition = "";
		    if (chapterIndex != -1) {
		        chapterCondition = " and ChapterIndex =" + chapterIndex;
		    }
		    
			cur = database
					.rawQuery("SELECT " + columnName
									+ " From " +  HISTORY_TABLE + " WHERE BookID = ? "
									+ chapterCondition +
									" Order By  LastReadTime desc", new String[]{BID});

			if (cur == null || cur.getCount() <= 0)
				return "";
			cur.moveToFirst();
			return cur.getString(0);
		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}

		return "";
	}

    private String queryHistoryStringByBook(String BID, String columnName) {
        return queryHistoryString(BID, -1, columnName); 
    }

	/**
	 * Index 9 is ChapterIndex in the histroy CREATE order; returns 0 when the file has no live
	 * row.
	 */
	public int getChapterIndex(String fileName) {
	    
            fileName = StorageUtils.stripBaseRoot(fileName);
		Cursor cursor = database.rawQuery("select * from "
				+ HISTORY_TABLE + " where deleteFlag = 0 And"
				+ " AbsoluteFileName='" + SqlEscape.escape(fileName) + "';", null);

		int result = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(9);
			}
			cursor.close();
		}
		return result;
	}

    /**
     * Returns live online rows for the book plus any row stored under the file. AND binds tighter
     * than OR in SQL, so the deleteFlag filter covers only the BookId part, and a row matching
     * AbsoluteFileName comes back whatever its deleteFlag.
     */
    public Cursor queryHistoryByBookOrFile(String BID, String fileName) {
        try {
            NdbUri uri = new NdbUri(fileName);
            if (!uri.isChapter())
                fileName = StorageUtils.stripBaseRoot(fileName);
            
            return database.rawQuery(
                    " SELECT * FROM " +  HISTORY_TABLE +  " where deleteFlag = 0 And (not url isNull And url <> ''" + 
                    " And BookId = '" + SqlEscape.escape(BID).trim()  + "')" + 
                    " Or (AbsoluteFileName='" + SqlEscape.escape(fileName) + "');",
                    null);
        } catch (Exception e) {
            Logger.debug(e);
            return null;
        }
    }

    /**
     * Live rows of one book with an exact type; the caller closes the cursor.
     */
    public Cursor queryHistoryByType(String BID, int type) {
        try {
            return database.rawQuery(
                    " SELECT * FROM " +  HISTORY_TABLE +  " where deleteFlag = 0 " 
                    + " And type = " + type 
                    + " And BookId = '" + SqlEscape.escape(BID).trim() + "' ;", null);
        } catch (Exception e) {
            Logger.debug(e);
            return null;
        }
    }
    
    /**
     * Latest stored ChapterIndex for a book across all chapters, or 0.
     */
    public int getChapterIndexByBook(String BID) {
        return queryHistoryIntByBook(BID, "ChapterIndex");
    }


    /**
     * Live rows of one book with an exact type; null on no connection or failure.
     */
    public Cursor queryHistoryByTypeAndBook(String bookId, String key, int type){
    	if(database == null)
            return null;
    	
    	Cursor cursor = null;
    	try{
    		cursor = database.rawQuery("select * from "
                    + HISTORY_TABLE
                    + " where deleteFlag = 0 "
                    + " And type = " + type
                    + " And BookID = '"+SqlEscape.escape(bookId).trim()+"' ;", null);
    	}catch (Exception e) {
    		return null;
		}
    	
    	return cursor;
    }
    
    /**
     * Live rows stored under the stripped path; the caller closes the cursor.
     */
    public Cursor queryHistoryByFile(String fileName) {
        if (database == null) return null;
        try {
			fileName = StorageUtils.stripBaseRoot(fileName);
            return database.rawQuery("select * from "
                    + HISTORY_TABLE 
					+ " where deleteFlag = 0 And "+
            " AbsoluteFileName='" + SqlEscape.escape(fileName) + "';", null);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Loads the live history row of a file into a LocalFileFavorite using the same field layout
     * saveHistory writes, so the result can be saved back unchanged. Returns null when there is no
     * row.
     */
    public LocalFileFavorite getHistoryRecord(String fileName) {
        if (database == null) return null;
        Cursor cursor = null;
        try {
			String path = StorageUtils.stripBaseRoot(fileName);
            cursor = 
                database.rawQuery(
                    "select MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,ReadTime, ChapterIndex, offset,LastReadTime from "
                   + HISTORY_TABLE
                   + " where deleteFlag = 0 And"
                   + " AbsoluteFileName=?",
                   new String[]{path});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                LocalFileFavorite historyItem = new LocalFileFavorite();
                // Keeps the caller's unstripped path, not the stored one.
                historyItem.setFilePath(fileName);
                historyItem.setName(cursor.getString(0));
                historyItem.setModifiedTime(cursor.getInt(1));
                historyItem.setSortIndex(cursor.getInt(2));
                historyItem.setChapterId(cursor.getInt(3));
                historyItem.setZipName(cursor.getString(4));
                historyItem.setCreateTime(cursor.getLong(5));
                historyItem.setPageCount(cursor.getInt(6));
                historyItem.setWordCount(cursor.getInt(7));
                historyItem.setDisplayName(cursor.getString(8));
                
                return historyItem;
            }
        } catch (Throwable ex) {
            Logger.debug(ex);
        } finally  {
			closeCursor(cursor);
        }
        return null;
    }
    
    /**
     * Live rows for one file and chapter, matched on ChapterName; a null chapterID widens the
     * query to the whole file.
     */
    public Cursor queryHistoryByFileAndChapter(String fileName, String chapterID) {
        if (database == null) return null;

        if (chapterID == null)
            return queryHistoryByFile(fileName);

        Cursor cursor = null;
        try {
			fileName = StorageUtils.stripBaseRoot(fileName);
            cursor = database.rawQuery("select * from "
            		+ HISTORY_TABLE
            		+ " where deleteFlag = 0 And" +
                                    " AbsoluteFileName='" + SqlEscape.escape(fileName) + "'" +
                                    " and ChapterName='" + SqlEscape.escape(chapterID).trim() + "';", null);
        
            return cursor;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Up to maxCount live history rows, most recently read first by ReadTime, as LocalFileFavorite
     * objects. A maxCount of 0 gives an empty list; null means no connection or a failure.
     */
    public ArrayList<LocalFileFavorite> getRecentHistory(int maxCount) {
        if (database == null) return null;
        
        Cursor bhCursor = null;
        try {
            bhCursor = 
                database.rawQuery(
                    "select AbsoluteFileName,MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,BookID,ReadTime,ChapterIndex,url ,extra_flag from "
                   + HISTORY_TABLE
                   + " Where deleteFlag = 0"
                   + " Order By ReadTime DESC limit 0," + maxCount,
                   null);

            if (bhCursor == null)
                return null;

            bhCursor.moveToFirst();
            ArrayList<LocalFileFavorite> result = new ArrayList<LocalFileFavorite>();
            // Never reads past the cursor or past maxCount.
            int readCount = bhCursor.getCount() > maxCount ? maxCount : bhCursor
                    .getCount();
            for (int i = 0; i < readCount; i++) {
                LocalFileFavorite it = new LocalFileFavorite();

                it.setFilePath(bhCursor.getString(0));
                it.setName(bhCursor.getString(1));
                // MarkExcursion is read with getInt here, as in importHistoryRecord.
                it.setModifiedTime(bhCursor.getInt(2));
                it.setSortIndex(bhCursor.getInt(3));
                it.setChapterId(bhCursor.getInt(4));
                it.setZipName(bhCursor.getString(5));
                it.setSeries(bhCursor.getString(6));
                it.setPageCount(bhCursor.getInt(8));
                it.setTag(bhCursor.getString(9));
                // Column 10 is extra_flag, so that value is what ends up in lastReadTime.
                it.setLastReadTime(bhCursor.getInt(10));
                
                bhCursor.moveToNext();
                result.add(it);
                
            }
            // Closed here and again in finally; closeCursor skips an already closed cursor.
            bhCursor.close();
            return result;
        } catch (Throwable ex) {
        } finally  {
			closeCursor(bhCursor);
        }
        
        return null;

    }

    /**
     * Counts every histroy row, soft-deleted ones included; 0 when the connection is missing,
     * closed or the query fails.
     */
    public int countHistory() {
        if (database == null || !database.isOpen())
            return 0;
        
        Cursor countCursor = null;
        int count = 0;
        try {
            countCursor = 
                database.rawQuery(
                                "select count(*) from "
                               + HISTORY_TABLE,
                               null);
            
            if (countCursor == null || countCursor.getCount() != 1)
                return 0;

            countCursor.moveToFirst();
            count = countCursor.getInt(0);
        } catch (Throwable ex) {
            Logger.debug(ex);
        } finally  {
			closeCursor(countCursor);
        }
        return count;
    }
    
    /**
     * Live rows of a book; the caller closes the cursor.
     */
    public Cursor queryHistoryByBook(String bookID) {
        if (database == null) return null;

        try {
            return database.rawQuery("select * from "
            		+ HISTORY_TABLE
            		+ " where deleteFlag = 0 And"
            		+ " BookID='" + SqlEscape.escape(bookID) + "';", null);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * First live row of a book mapped like getHistoryRecord, with the stored AbsoluteFileName as
     * the path. There is no ORDER BY, so with several rows for one BookID SQLite decides which
     * comes first.
     */
    public LocalFileFavorite getHistoryRecordByBook(String bookID) {
        if (database == null) return null;
        Cursor cursor = null;
        try {
            cursor =
                    database.rawQuery(
                                    "select MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,ReadTime, ChapterIndex, offset, AbsoluteFileName ,LastReadTime from "
                            + HISTORY_TABLE
                            + " where deleteFlag = 0 And"
                            + " BookID=?",
                            new String[]{bookID});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                LocalFileFavorite paragraph = new LocalFileFavorite();
                paragraph.setFilePath(cursor.getString(8));
                paragraph.setName(cursor.getString(0));
                paragraph.setModifiedTime(cursor.getInt(1));
                paragraph.setSortIndex(cursor.getInt(2));
                paragraph.setChapterId(cursor.getInt(3));
                paragraph.setZipName(cursor.getString(4));
                paragraph.setCreateTime(cursor.getLong(5));
                paragraph.setPageCount(cursor.getInt(6));
                paragraph.setWordCount(cursor.getInt(7));
                paragraph.setDisplayName(cursor.getString(9));

                return paragraph;
            }
        } catch (Throwable ex) {
            Logger.debug(ex);
        } finally  {
			closeCursor(cursor);
        }
        return null;
    }
    
    /**
     * ChapterIndex, SiteID, BookID and SiteFlag of a file's chapter records; the caller closes the
     * cursor.
     */
    public Cursor queryChapterRecordInfo(String fileName) {
        if (database == null) return null;
        try {
            fileName = StorageUtils.stripBaseRoot(fileName);
            return database.rawQuery("select ChapterIndex, SiteID, BookID, SiteFlag from "
                   + CHAPTER_RECORD_TABLE
                   + " where AbsoluteFileName='" + SqlEscape.escape(fileName) + "';", null);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Chapter records of one book and chapter index; the caller closes the cursor.
     */
    public Cursor queryChapterRecord(String BID, int chapterIndex) {
        if (database == null) return null;
        try {
            return database.rawQuery("select * from "
                    + CHAPTER_RECORD_TABLE
                   + " where BookId='" + SqlEscape.escape(BID).trim() + "'"
                   + " and ChapterIndex=" + chapterIndex 
                   + ";", null);
        
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Picks the note query by source: online books match BookId and ChapterIndex, .rar files match
     * ChapterName, .chm, .epub and .zip files match ChapterIndex, and any other file returns all
     * its notes. These are the same keys saveNote uses to replace a note, and the suffix test
     * ignores case, so "book.EPUB" counts as .epub.
     */
    public Cursor queryNotesForFile(String fileName, String bookID, String cpUrl, int chapter, String chapterName) {
        if (database == null) return null;
		try {
			NdbUri uri = new NdbUri(fileName);
			if (!uri.isChapter())
				fileName = StorageUtils.stripBaseRoot(fileName);

			Cursor cursor = null;

            if (cpUrl != null && !cpUrl.equals("")) {
				cursor = database.rawQuery("select * from "
                    + BOOK_NOTE_TABLE
                    + " where deleteFlag = 0 And"
                    + " BookId = '" + SqlEscape.escape(bookID) + "'" + 
                    " And ChapterIndex = " + chapter + ";", null);
            } else if (fileName.toLowerCase().endsWith(".rar")) {
				cursor = database.rawQuery("select * from "
                    + BOOK_NOTE_TABLE
                    + " where deleteFlag = 0 And"
                    + " AbsoluteFileName='" + SqlEscape.escape(fileName) + "'" + 
                    " And ChapterName = '" + SqlEscape.escape(chapterName) + "';", null);
            } else if (fileName.toLowerCase().endsWith(".chm")
                       || fileName.toLowerCase().endsWith(".epub")
                       || fileName.toLowerCase().endsWith(".zip")) {
				cursor = database.rawQuery("select * from "
                    + BOOK_NOTE_TABLE
                    + " where deleteFlag = 0 And"
                    + " AbsoluteFileName='" + SqlEscape.escape(fileName) + "'" + 
                    " And ChapterIndex = " + chapter + ";", null);
            } else {
				cursor = database.rawQuery("select * from "
		            + BOOK_NOTE_TABLE
		            + " where deleteFlag = 0 And"
		            + " AbsoluteFileName='" + SqlEscape.escape(fileName) + "';", null);
            }
			return cursor;
		} catch (Exception e) {
			Logger.debug(e);
			return null;
		}
	}
    
    /**
     * ids is a comma list split by splitInList into bound values; only live notes come back.
     */
    public Cursor queryNotesByIds(String ids) {
		try {
			String[] args = splitInList(ids);
			return database.rawQuery(" SELECT * FROM "
        			+ BOOK_NOTE_TABLE + " where deleteFlag = 0 And" + 
        			" id In(" + placeholders(args.length) + ");", args);
		} catch (Exception e) {
			Logger.debug(e);
			return null;
		}
    }
    
    /**
     * The live note with this id, or an empty cursor.
     */
    public Cursor queryNoteById(int id) {
        if (database == null) return null;
		try {
			return database.rawQuery(" SELECT * FROM "
					+ BOOK_NOTE_TABLE + " where deleteFlag = 0 And" + 
					" id = "+ id+" ;", null);
		} catch (Exception e) {
			Logger.debug(e);
			return null;
		}
    }
    
    /**
     * A ChapterRange carries the note here: getLevel is the new color and getChapterIndex the note
     * id.
     */
    public boolean updateNoteColor(ChapterRange note) {
        if (database == null || note == null) return false;
        
        try {
            database.execSQL(
                    " Update " + BOOK_NOTE_TABLE + 
                    " Set color = " + note.getLevel() + 
                    " Where id = " + note.getChapterIndex() + ";");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same ChapterRange layout, with getLabel as the new text; the edit also refreshes
     * LastReadTime.
     */
    public boolean updateNoteContent(ChapterRange note) {
        if (database == null || note == null) return false;
        
        try {
            database.execSQL(
                    " Update " + BOOK_NOTE_TABLE + 
                    " Set noteContent = '" + SqlEscape.escape(note.getLabel()) + 
                    "' , LastReadTime = datetime('now', 'localtime') " +
                    " Where id = " + note.getChapterIndex() + ";");
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Removes a note for real rather than flagging it. A usable BID (not empty and not "0")
     * matches BookID, chapter and start position; otherwise the path as given and start position
     * are used.
     */
    public boolean deleteNote(String BID, String fileName, int chapterIndex, long noteBeginLocation) {
        if (database == null) return false;
		try {
		    if (!StringUtil.isEmpty(BID) && !BID.equals("0")) {
		        database.execSQL(
		                "DELETE FROM " + BOOK_NOTE_TABLE +
		                " where BookID = ? AND ChapterIndex = "+ chapterIndex +
		                " AND noteBeginLocation = "+ noteBeginLocation + ";", new Object[]{BID});
		    } else {
		        database.execSQL(
		                "DELETE FROM " + BOOK_NOTE_TABLE +
		                " where AbsoluteFileName = ? AND noteBeginLocation = "+ noteBeginLocation + ";", new Object[]{fileName});
		    }
		} catch (Exception e) {
		    return false;
		}
		return true;
    }
    
    /**
     * Live online rows with type 0, sorted by BookID; null on no connection or failure.
     */
    public Cursor queryOnlineHistory() {
        if (database == null) return null;
        try {
            return database.rawQuery(
                        " Select * from " + HISTORY_TABLE + 
                        " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> ''))" +
                        " And type = 0" + 
                        " Order By BookID " , null);
        } catch (Exception e) {
        }
        return null;

    }
    
    /**
     * Records progress on every row of the file: ReadTime gets the current milliseconds, the
     * chapter text goes into both ChapterName and MarkPlace, and NewUpDate becomes 1. Soft-deleted
     * rows are updated too.
     */
    public synchronized boolean updateReadProgress(String fileName, String chapter, int index, int percent) {    
        if (database == null) return false;
    
        try {
            NdbUri uri = new NdbUri(fileName);
            if (!uri.isChapter())
                fileName = StorageUtils.stripBaseRoot(fileName);

            database.execSQL("update " + HISTORY_TABLE + " Set ReadTime = " + System.currentTimeMillis() + ", ChapterIndex = " + index
                                + ", ChapterName = '" + SqlEscape.escape(chapter) + "', MarkPlace = '"+ SqlEscape.escape(chapter) + "', NewUpDate = 1"
                                + " , Percentum = " + percent + ", LastReadTime = datetime('now', 'localtime') "
                                + " where AbsoluteFileName='" + SqlEscape.escape(fileName) + "';");
        } catch (Exception e) {
            return false;
        }
        
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }
    
    /**
     * BIDs is a comma list such as "'a','b'", turned into an IN list of bound values; an empty
     * string drops the BookID filter and returns every live online row with type 0, newest first.
     */
    public Cursor queryOnlineHistoryByBooks(String BIDs) {
        if (database == null) return null;
        try {
            String[] args = TextUtils.isEmpty(BIDs) ? null : splitInList(BIDs);
            return database.rawQuery(
                        " Select * from " + HISTORY_TABLE + 
                        " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> ''))" +
                        " And type = 0" +
                        (args == null ? "" : (" And BookID in (" + placeholders(args.length) + ")") ) +
                        " Order By LastReadTime DESC" , 
                        args);
        } catch (Exception e) {
        }
        return null;

    }

    /**
     * Same batching as clearNoteUpdateFlags, for history rows: one transaction, failures of single
     * paths ignored.
     */
    public boolean clearHistoryUpdateFlags(ArrayList<String> fileNames) {
        if (database == null) return false;
        if (fileNames == null || fileNames.size() == 0) return false;
        
        try {
            database.beginTransaction();
            for (int i = 0; i < fileNames.size(); i++) {
                clearHistoryUpdateFlag(fileNames.get(i));
            }
            
            database.setTransactionSuccessful();
          } catch (Exception e) {
            return false;
          } finally {
              database.endTransaction();
          }

        return true;
    }

    /**
     * Sets NewUpDate to -1 on every history row of the file, deleted ones included.
     */
    public boolean clearHistoryUpdateFlag(String fileName) {
        if (database == null) return false;
        

		try {

			NdbUri uri = new NdbUri(fileName);
			if (!uri.isChapter())
				fileName = StorageUtils.stripBaseRoot(fileName);
			database.execSQL("update "
					+ HISTORY_TABLE + " set NewUpDate=-1 where AbsoluteFileName='" + SqlEscape.escape(fileName)
					+ "';");
		} catch (Exception e) {
			return false;
		}

		return true;
    }

	/**
	 * Stamps ReadTime and LastReadTime and sets NewUpDate to 1; with a chapterID only rows whose
	 * ChapterName equals it are touched, otherwise every row of the file.
	 */
	public synchronized boolean updateReadTime(String fileName, String chapterID){
	    if (database == null) return false;
	
        try {
            NdbUri uri = new NdbUri(fileName);
            if (!uri.isChapter())
                fileName = StorageUtils.stripBaseRoot(fileName);
            if(chapterID != null){
                database.execSQL("update " + HISTORY_TABLE + " Set ReadTime = "+ System.currentTimeMillis() + " , NewUpDate = 1"
                        + ", LastReadTime = datetime('now', 'localtime') "
                        + " where AbsoluteFileName='" + SqlEscape.escape(fileName) + "'" +
                                " and ChapterName='" + SqlEscape.escape(chapterID) + "';");
             
            }else{
                database.execSQL("update " + HISTORY_TABLE + " Set ReadTime = "+ System.currentTimeMillis() + " , NewUpDate = 1" +
                		", LastReadTime = datetime('now', 'localtime') "
                        + " where AbsoluteFileName='" + SqlEscape.escape(fileName) + "';");
            }
        } catch (Exception e) {
            return false;
        }
		AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
	}

	/**
	 * order adds DESC so the most recently read come first; limit adds a LIMIT of limitCount.
	 */
	public Cursor queryOrderedHistory(boolean order, boolean limit, int limitCount) {
        try {
            return database.rawQuery("SELECT * FROM " + HISTORY_TABLE + " Where deleteFlag = 0 Order By ReadTime " +
            		(order ? " DESC " : "") + (limit ? (" Limit " + limitCount ) : "") ,
                                    null);
        } catch (Exception e) {
            return null;
        }
    }
	
    /**
     * Live rows with Percentum below 100, newest first; a limitCount of 0 or less means no limit.
     * Rows whose Percentum is NULL fail the comparison and are left out.
     */
    public Cursor queryUnfinishedHistory(int limitCount) {
        if (database == null) return null;
        
        Cursor uhCursor = null;
        try {
            uhCursor = 
                database.rawQuery(
                                " SELECT * FROM "
                               + HISTORY_TABLE
                               + " Where deleteFlag = 0"
                               + " And Percentum < 100 " 
                               + " Order By LastReadTime DESC"
                               + (limitCount > 0 ? (" LIMIT " + limitCount) : "")
                               + ";",
                               null);
        } catch (Exception e) {
            Logger.error(e);
            }
        return uhCursor;
    }
    
    /**
     * Returns 0 when the file has no live row.
     */
    public int getPercentumByFile(String fileName) {
        String path = StorageUtils.stripBaseRoot(fileName);
    
        Cursor cursor = database.rawQuery("select * from "
                + HISTORY_TABLE + " where deleteFlag = 0 And"
                + " AbsoluteFileName='" + SqlEscape.escape(path) + "';", null);

        int res = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Index 3 is SectOffset, where ComicActivity saves the page index it restores from here.
                res = cursor.getInt(3);
            }
            cursor.close();
        }

        return res;

    }
    
    /**
     * All rows of one book on one site, soft-deleted ones included.
     */
    public Cursor queryHistoryBySite(String BID, String siteID) {
        if (database == null) return null;
        try {
            return database.rawQuery(
                "select * from " + HISTORY_TABLE + 
                    " where SiteID = ?" +
                    " And BookID = ? ;", new String[]{siteID, BID});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every live history row, unordered; null when the connection is missing or closed.
     */
    public Cursor queryAllActiveHistory() {
        try {
            if (database == null || !database.isOpen()) {
                return null;
            }
            
            return 
                database.rawQuery(
                    " SELECT * " +
                    " FROM " + HISTORY_TABLE + 
                    " where deleteFlag = 0" +
                    ";", null);
        } catch (Exception e) {
            Logger.debug(e);
            return null;
        }
    }

	/**
	 * The static field keeps the closed handle, so isDatabaseOpen reports false afterwards while
	 * null checks in other methods still pass.
	 */
	public void closeDatabase() {
        if (database != null && database.isOpen()) {
            try {
                database.close();
            } catch (Exception ex) {
                Logger.warn(ex);
            }
        }
    }
    
    /**
     * Every live row with the latest LastReadTime first; errors are swallowed and give null.
     */
    public Cursor queryAllHistory() {
        Cursor ahCursor = null; 
        try {
        	ahCursor = database.rawQuery("SELECT * FROM " + HISTORY_TABLE + " Where deleteFlag = 0 " +
                                   " Order By LastReadTime " +
                                    " DESC ", null);
        } catch (Throwable e) {
        }
        return ahCursor;
    }
    
    /**
     * Live rows whose extra_flag is 0 or one of the two listed values, by LastReadTime, newest
     * first when sortReadTime is true.
     */
    public Cursor queryVisibleHistory(boolean sortReadTime) {
        try {
            return database.rawQuery("SELECT * FROM "
                                    + HISTORY_TABLE
                                    + " Where deleteFlag = 0" +
                                    		" and (extra_flag = 0 or extra_flag='250250'" +
                                    				" or extra_flag='250251' )" +
                                                                  " Order By LastReadTime " +
                                                                  (sortReadTime ? " DESC "
                                                                          : ""), null);
        } catch (Throwable e) {
            return null;
        }
    }
    
	/**
	 * Runs a caller-built statement; errors are logged and otherwise dropped.
	 */
	public void execSql(String sql) {
	    if (database == null) return;
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            Logger.debug(e);
        }
	}

	/**
	 * 执行批处理语句
	 */
	public void execBatch(List<StringBuffer> sqlArrayList, boolean transaction) {
		// Nothing runs for a null or empty list.
		if (sqlArrayList == null || sqlArrayList.size() == 0)
			return;

        if (database == null)
            return;

        try {

            if (transaction)
                database.beginTransaction();
                
            // Each statement has its own catch, so a bad one is skipped and the rest still run;
            // with transaction set, the good statements commit together. Three statements with a
            // broken second one leave the first and third applied.
            for (StringBuffer sql: sqlArrayList) {
                try {
                    database.execSQL(sql.toString());
                } catch (Exception e) {
                }
            }
            if (transaction)
                database.setTransactionSuccessful();
          } catch (Exception e) {
              Logger.debug(e);
          } finally {
              
              if (database != null && transaction) {
                  try {
                      database.endTransaction();
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
          }
	}

    /**
     * Soft-deletes rows whose AbsoluteFileName or bookName equals the given value, so one call
     * covers both the local path and a stored book name.
     */
    public synchronized boolean markHistoryDeleted(String fileName) {
        if (database == null) return false;
        
        try {

            NdbUri uri = new NdbUri(fileName);
            if (!uri.isChapter())
                fileName = StorageUtils.stripBaseRoot(fileName);

            // Escaped once here and reused in both quoted comparisons below.
            fileName = SqlEscape.escape(fileName);
            database.execSQL("Update histroy"
                    + " Set deleteFlag = 1"
                    + " , LastReadTime = datetime('now', 'localtime')"
                    + " where AbsoluteFileName='" + fileName + "'"
                    + " or  bookName='" + fileName + "' ;");
        } catch (Exception e) {
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);
        
        return true;
    }

    /**
     * Soft-deletes every history row and restamps LastReadTime on all of them, already deleted
     * ones included.
     */
    public synchronized boolean markAllHistoryDeleted() {
        try {
            database.execSQL("Update histroy"
                    + " Set deleteFlag = 1"
                    + " , LastReadTime = datetime('now', 'localtime');");
        } catch (Exception e) {
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }

    /**
     * The path is always stripped here, with no chapter-URI check; a null chapterName flags every
     * row of the file.
     */
    public boolean markHistoryDeletedByChapter(String fileName, String chapterName) {
        if (database == null) return false;

        try {
            String path = StorageUtils.stripBaseRoot(fileName);
            if (chapterName != null) {
                database.execSQL("Update histroy"
                        + " Set deleteFlag = 1"
                        + " , LastReadTime = datetime('now', 'localtime')"
                        + " where AbsoluteFileName='" + SqlEscape.escape(path) + "'"
                        + " and ChapterName='" + SqlEscape.escape(chapterName) + "';");
            } else {
                database.execSQL("Update histroy"
                        + " Set deleteFlag = 1"
                        + " , LastReadTime = datetime('now', 'localtime')"
                        + " where AbsoluteFileName='" + SqlEscape.escape(path) + "';");
            }
        } catch (Exception e) {
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }

    
    /**
     * The path is matched as given, so the caller must pass the stored, stripped form.
     */
    public synchronized boolean markHistoryDeletedByFile(String fileName) {
        if (database == null) return false;
        
        try {
            database.execSQL("Update histroy"
                    + " Set deleteFlag = 1"
                    + " , LastReadTime = datetime('now', 'localtime')"
                    + " where AbsoluteFileName='" + SqlEscape.escape(fileName) + "';");
        } catch (Exception e) {
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }
    
    /**
     * Flags only rows with type 0 for the given BookID; the type and fileName arguments do not
     * enter the statement.
     */
    public synchronized boolean markHistoryDeletedByTypeAndBook(int type, String fileName, String BID) {
        if (database == null) return false;
        
        try {
            database.execSQL("Update histroy"
                    + " Set deleteFlag = 1"
                    + " , LastReadTime = datetime('now', 'localtime')"
                    + " where type = 0 And BookID = '"+SqlEscape.escape(BID)+"';");
        } catch (Exception e) {
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }

    /**
     * Soft-deletes rows of one book with an exact type; failures are logged at error level.
     */
    public boolean markHistoryDeletedByType(int type, String bookId) {
        if (database == null) return false;

        try {
            database.execSQL("Update histroy"
                    + " Set deleteFlag = 1"
                    + " , LastReadTime = datetime('now', 'localtime')"
                    + " where type ="+type+" and bookId = '"+SqlEscape.escape(bookId)+"';");
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }

    
    /**
     * Adds a chapterRecord row using the same field-to-column layout as saveHistory, with
     * LastReadTime set to now. Nothing is removed first, so saving the same file twice leaves two
     * rows.
     */
    public synchronized boolean saveChapterRecord(LocalFileFavorite favorite) {
        if (database == null) return false;
        
        try {
            String fileName = favorite.getFilePath();
            fileName = StorageUtils.stripBaseRoot(fileName);
        
            StringBuffer strSql = new StringBuffer();
    
            String sql = "insert into "
                       + CHAPTER_RECORD_TABLE
                       + "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,ReadTime,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset)values('"
                       + SqlEscape.escape(fileName).trim()
                       + "','"
                       + SqlEscape.escape(favorite.getName()).trim()
                       + "',"
                       + favorite.getModifiedTime()
                       + ","
                       + favorite.getSortIndex()
                       + ","
                       + favorite.getCreateTime()
                       + ","
                       + favorite.getChapterId()
                       + ",'"
                       + SqlEscape.escape(favorite.getZipName())
                       + "',"
                       + favorite.getPageCount()
                       + ",'"
                       + SqlEscape.escape(favorite.getPublisher()).trim()
                       + "','"
                       + SqlEscape.escape(favorite.getSeries()).trim()
                       + "',"
                       + favorite.getDownloadState()
                       + ",datetime('now', 'localtime')"
                       + ",'"
                       + SqlEscape.escape(favorite.getTag()).trim()
                       + "'," + favorite.getWordCount() + ");";
    
            strSql.append(sql);
    
            database.execSQL(strSql.toString());
            Logger.info("add ChapterRecord success");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);
        
        return true;
    }

    /**
     * 浏览压缩包章节后更新该章节历史记录的阅读时间
     */
    public synchronized boolean updateHistory(String fileName, String chapterName) {
        if (database == null) return false;

        try {
            // The path is always stripped and both values are bound as arguments; only
            // LastReadTime changes.
            database.execSQL("Update " + HISTORY_TABLE + " Set LastReadTime = datetime('now', 'localtime')"
                    + " where AbsoluteFileName = ? And ChapterName = ?;",
                    new Object[]{StorageUtils.stripBaseRoot(fileName), chapterName});
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Removes the file's chapter records for real; chapterRecord has no deleteFlag.
     */
    public synchronized boolean deleteChapterRecord(String fileName) {
        if (database == null) return false;

        try {
            fileName = StorageUtils.stripBaseRoot(fileName);
            database.execSQL("Delete From " + CHAPTER_RECORD_TABLE
                    + " where AbsoluteFileName='" + SqlEscape.escape(fileName) + "';");
        } catch (Exception e) {
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }

    /**
     * A missing connection counts as not in history, while a query error counts as present.
     */
    public boolean isNotInHistory(String fileName) {
        if (database == null) return true;
        Cursor cusor = null;

        try {
			fileName = StorageUtils.stripBaseRoot(fileName);
            cusor = database.rawQuery("select * from "
            		+ HISTORY_TABLE
            		+ " where deleteFlag = 0 And"
            		+ " AbsoluteFileName='"
            			  + SqlEscape.escape(fileName) + "';", null);
            if (cusor.getCount() != 0) {
                return false;
            }
        } catch (Exception e) {
            Logger.debug(e);
            return false;
        }finally {
			closeCursor(cusor);
		}
        return true;
    }

    /**
     * The path is matched as given. An empty result makes getString throw after moveToFirst fails,
     * and the catch turns that into null.
     */
    public String getMarkPlace(String fileName) {
        if (database == null) return null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from "
                    + HISTORY_TABLE
                    + " where deleteFlag = 0 And"
                    + " AbsoluteFileName='" + SqlEscape.escape(fileName) + "'", null);
            if (cursor == null) return null;

            cursor.moveToFirst();
            String markPlace = cursor.getString(1);
            cursor.close();
            return markPlace;
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return null;
    }
    
    /**
     * Replaces a file's history with one row: the DELETE removes every row of the path,
     * soft-deleted ones too, and the INSERT writes the progress with LastReadTime set to now.
     */
    public synchronized boolean saveHistoryProgress(String fileName, String MarkPlace,
            long MarkExcursion, int SectOffset, long readTime,
            int ReadNum, int Percentum, int ChapterIndex, String chapter) {
        if (database == null) return false;
        
        try {
            NdbUri uri = new NdbUri(fileName);
            if (!uri.isChapter())
                fileName = StorageUtils.stripBaseRoot(fileName);

            database.execSQL("Delete From histroy Where AbsoluteFileName = '" + SqlEscape.escape(fileName).trim() + "';");
            String sql = "insert into "
                    + HISTORY_TABLE
                    + "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,ReadTime,ReadNum,Percentum,ChapterIndex,ChapterName,LastReadTime)values('"
                    + SqlEscape.escape(fileName).trim() + "','"
                    + SqlEscape.escape(MarkPlace).trim() + "',"
                    + MarkExcursion + "," + SectOffset + "," + readTime + ","
                    + ReadNum + "," + Percentum + "," + ChapterIndex + ",'"
                    + SqlEscape.escape(chapter) + "', datetime('now', 'localtime') );";
    
            database.execSQL(sql);
        } catch (Exception e) {
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);
    
        return true;
    }
    
    /**
     * Same replace-then-insert as saveHistoryProgress without ChapterIndex, and with NewUpDate set
     * to 1.
     */
    public synchronized boolean saveHistoryWithUpdate(
	            String fileName, String MarkPlace, 
	            long MarkExcursion, int SectOffset, long readTime, 
	            int ReadNum, int Percentum, String ChapterName) {
	    if (database == null) return false;
	    
	    try {
            NdbUri uri = new NdbUri(fileName);
            if (!uri.isChapter())
                fileName = StorageUtils.stripBaseRoot(fileName);

            database.execSQL("Delete From histroy Where AbsoluteFileName = '" + SqlEscape.escape(fileName).trim() + "';");
	        String sql = "insert into "
	            + HISTORY_TABLE
	            + "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,ReadTime,ReadNum,Percentum,ChapterName,NewUpDate,LastReadTime)values('"
	            + SqlEscape.escape(fileName).trim() + "','" 
	            + SqlEscape.escape(MarkPlace).trim() + "',"
	            + MarkExcursion + "," + SectOffset + "," 
	            + readTime + "," + ReadNum + "," + Percentum 
	            + ",'" + SqlEscape.escape(ChapterName) + "',1, datetime('now', 'localtime') );";

            database.execSQL(sql);
        } catch (Exception e) {
            return false;
        }
	    AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
	}
    
    /**
     * The path is used as given; only rows with the exact MarkExcursion are flagged.
     */
    public synchronized boolean markHistoryDeletedByExcursion(String fileName, long MarkExcursion) {
        if (database == null) return false;
    
        try {
            fileName = SqlEscape.escape(fileName);

            database.execSQL("Update histroy"
                        + " Set deleteFlag = 1"
                        + " , LastReadTime = datetime('now', 'localtime') "
                        + "where AbsoluteFileName='" + fileName + "' and MarkExcursion="+ MarkExcursion +";");
        } catch (Exception e) {
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }

    /**
     * Replaces and writes one history row, then records the read in the chapter database. A local
     * path without a series gets the NdbUri id as its BookID.
     */
    public synchronized boolean saveHistory(LocalFileFavorite favorite) {
        if (database == null) return false;
        
        try {
            String fileName = favorite.getFilePath();
            NdbUri uri = new NdbUri(favorite.getFilePath());
            if (!uri.isChapter()) {
                fileName = StorageUtils.stripBaseRoot(favorite.getFilePath());
            	if(favorite.getSeries()==null||favorite.getSeries().equals("")){
                    favorite.setSeries(String.valueOf(uri.getId()));
            	}
            }
            
            // Local records (empty tag, which is the url) are replaced by path; online ones by
            // type and BookID, so one online book keeps a single row per type.
            if (TextUtils.isEmpty(favorite.getTag())) {
                database.execSQL("Delete From " + HISTORY_TABLE +  " Where AbsoluteFileName = '" + SqlEscape.escape(fileName).trim() + "';");
            } else {
                database.execSQL("Delete From " + HISTORY_TABLE +  " Where type = " + favorite.getType() + " And BookID = '" + SqlEscape.escape(favorite.getSeries()).trim() + "';");
            }
            
            String sql;
            
            // displayName carries a LastReadTime string to keep, as importHistoryRecord passes; an
            // empty one falls back to the current local time.
            String readingTime = favorite.getDisplayName();
            if (StringUtil.isEmpty(readingTime))
                readingTime = "datetime('now', 'localtime')";
            else 
                readingTime = "'" + SqlEscape.escape(readingTime) +"'";
            
            // Field layout: name to MarkPlace, modifiedTime to MarkExcursion, sortIndex to
            // SectOffset, createTime to ReadTime, chapterId to Percentum, zipName to ChapterName,
            // pageCount to ChapterIndex, publisher to SiteID, series to BookID, downloadState to
            // SiteFlag, tag to url, wordCount to offset, status to NewUpDate and note to the
            // chapterId column.
            sql = "insert into " + HISTORY_TABLE + 
                  "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,ReadTime,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,type,NewUpDate,chapterId)" +
                  "values('" + SqlEscape.escape(fileName).trim()+ "','" + SqlEscape.escape(favorite.getName()).trim()+ "'," +
                  favorite.getModifiedTime() + "," + favorite.getSortIndex() + "," + 
                  favorite.getCreateTime() + "," + favorite.getChapterId() + ",'" + SqlEscape.escape(favorite.getZipName()) + "'," + favorite.getPageCount() + ",'"+
                  SqlEscape.escape(favorite.getPublisher()).trim() + "','" + SqlEscape.escape(favorite.getSeries()).trim() + "'," + favorite.getDownloadState() +
                  "," + readingTime + ",'" + SqlEscape.escape(favorite.getTag()).trim() + "'," + favorite.getWordCount() + ", " + favorite.getType() +
                  "," + favorite.getStatus() + ",'" + SqlEscape.escape(favorite.getNote()) + "');";

            database.execSQL(sql);

            String url = favorite.getTag();
            // True when there is no url, when the url holds neither ndaction:readonline nor
            // ndaction:listenonline, or when the path ends in .ndl. A url containing
            // ndaction:readonline on a .txt path gives false.
            boolean isNoteChapter = TextUtils.isEmpty(url) || ( (!url.contains("ndaction:readonline")) && (!url.contains("ndaction:listenonline")))  ||
                    favorite.getFilePath().endsWith(".ndl");
            // Gets the caller's original path, trimmed, not the stripped one.
            DatabaseManager.getChapterDatabase().saveReadRecord(emptyIfNull(favorite.getFilePath()).trim(),favorite.getSeries(), isNoteChapter);
        } catch (Exception e) {
            Logger.debug(e);
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }

    /**
     * Replaces and writes one note, mirroring saveHistory. fileSize carries noteBeginLocation and
     * pageCount carries ChapterIndex, and together with the path or BookID they identify the note
     * being replaced.
     */
    public synchronized boolean saveNote(LocalBookFavorite note) {
        if (database == null) return false;

        try {
            String fileName = note.getFilePath();
            NdbUri uri = new NdbUri(note.getFilePath());
            if (!uri.isChapter()) {
                fileName = StorageUtils.stripBaseRoot(note.getFilePath());
                if (note.getSeries() == null || note.getSeries().equals("")) {
                    note.setSeries(String.valueOf(uri.getId()));
                }
            }

            // Local notes (empty category, which is the url) are matched by path and start
            // position, narrowed by ChapterName for .rar and by ChapterIndex for .chm, .epub and
            // .zip, as queryNotesForFile reads them; online notes by BookID, chapter and start.
            if (TextUtils.isEmpty(note.getCategory())) {
                if (fileName.toLowerCase().endsWith(".rar")) {
                    database.execSQL("Delete from " + BOOK_NOTE_TABLE
                            + " where (url isNull OR url = '') And AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "'"
                            + " And ChapterName = '" + SqlEscape.escape(note.getZipName()) + "'"
                            + " And noteBeginLocation = " + note.getFileSize() + ";");
                } else if (!fileName.toLowerCase().endsWith(".chm")
                        && !fileName.toLowerCase().endsWith(".epub")
                        && !fileName.toLowerCase().endsWith(".zip")) {
                    database.execSQL("Delete from " + BOOK_NOTE_TABLE
                            + " where (url isNull OR url = '') And AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "'"
                            + "  and noteBeginLocation = " + note.getFileSize() + ";");
                } else {
                    database.execSQL("Delete from " + BOOK_NOTE_TABLE
                            + " where (url isNull OR url = '') And AbsoluteFileName='" + SqlEscape.escape(fileName).trim() + "'"
                            + " And ChapterIndex = " + note.getPageCount()
                            + " And noteBeginLocation =" + note.getFileSize() + ";");
                }
            } else {
                database.execSQL("Delete From " + BOOK_NOTE_TABLE
                        + " Where BookID = '" + SqlEscape.escape(note.getSeries()).trim() + "'"
                        + " AND ChapterIndex =" + note.getPageCount()
                        + " AND noteBeginLocation =" + note.getFileSize() + ";");
            }

            // A non-empty tag is kept as LastReadTime, as importHistoryAndNotes passes it;
            // otherwise the current local time is used.
            String readingTime = note.getTag();
            if (StringUtil.isEmpty(readingTime))
                readingTime = "datetime('now', 'localtime')";
            else
                readingTime = "'" + SqlEscape.escape(readingTime) + "'";

            // Beyond the saveHistory layout: orderIndex goes to SectOffset, category to url,
            // fileSize to noteBeginLocation, lastReadTime to noteEndLocation, progress to color
            // and remark to noteContent.
            String sql = "insert into " + BOOK_NOTE_TABLE +
                    "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,ReadTime,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,noteBeginLocation,noteEndLocation,color,noteContent,type)" +
                    "values('" + SqlEscape.escape(fileName).trim() + "','" + SqlEscape.escape(note.getName()).trim() + "'," +
                    note.getModifiedTime() + "," + note.getOrderIndex() + "," +
                    note.getCreateTime() + "," + note.getChapterId() + ",'" + SqlEscape.escape(note.getZipName()) + "'," + note.getPageCount() + ",'" +
                    SqlEscape.escape(note.getPublisher()).trim() + "','" + SqlEscape.escape(note.getSeries()).trim() + "'," + note.getDownloadState() +
                    "," + readingTime + ",'" + SqlEscape.escape(note.getCategory()).trim() + "'," + note.getWordCount() + "," +
                    note.getFileSize() + "," + note.getLastReadTime() + "," + note.getProgress() + ",'" +
                    SqlEscape.escape(note.getRemark()).trim() + "'," + note.getType() + ");";

            database.execSQL(sql);
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }
    
    /**
     * Keeps one row per BookID: every row of the book is removed, then one row is written with all
     * values bound and LastReadTime set to now.
     */
    public boolean saveHistoryExtra(String bookId, int percent, String chapter, int
            extra, String url, String chapterId, int readIndex, String bookName, String coverUrl) {
        if (database == null) return false;

        try {

            database.execSQL("Delete From histroy Where BookID = ?;", new Object[]{bookId});

            String sql = "insert into "
                    + HISTORY_TABLE
                    + "(BookID , Percentum ,url , ChapterName , extra_flag , chapterId  , " +
                    "ChapterIndex ,bookName,coverUrl ,LastReadTime  ) values ("
                    + "?,?,?,?,?,?,?,?,?" + ",datetime('now', 'localtime')" + ");";

            database.execSQL(sql, new Object[]{bookId, percent, url, chapter, extra, chapterId,
                    readIndex, bookName, coverUrl});
        } catch (Exception e) {
            return false;
        }
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);

        return true;
    }

    /**
     * 存储视频的进度和基本信息
     */
    public boolean saveVideoHistory(String bookId, long position, long total, String chapter, int
            extra, String url, String chapterId, int
                                            readIndex, String bookName, String cover) {
        if (database == null) return false;

        try {

            // Same one-row-per-BookID replace, storing the video position and total length for
            // getVideoPosition and getVideoTotal.
            database.execSQL("Delete From histroy Where BookID = ?;", new Object[]{bookId});

            String sql = "insert into "
                    + HISTORY_TABLE
                    + "(BookID , videoPosition ,videoTotal , url , ChapterName , extra_flag , chapterId  , " +
                    "ChapterIndex ,bookName,coverUrl ,LastReadTime  ) values ("
                    + "?,?,?,?,?,?,?,?,?,?" + ",datetime('now', 'localtime')" + ");";

            database.execSQL(sql, new Object[]{bookId, position, total, url, chapter, extra, chapterId,
                    readIndex, bookName, cover});
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * chapterId of the newest row of the book, or "" when none.
     */
    public String getChapterId(String bookId){
      if (database == null) return "";

      try {
      	  return queryHistoryStringByBook(bookId, "chapterId");
      } catch (Exception e) {
      }
      return "";
    }
    
    /**
     * Newest stored position for the book, or 0.
     */
    public long getVideoPosition(String bookId){
    	  if (database == null) return 0;

          try {
          	  return queryHistoryLongByBook(bookId, "videoPosition");
          } catch (Exception e) {
          }
          return 0;
    }
    /**
     * Newest stored total for the book, or 0.
     */
    public long getVideoTotal(String bookId){
  	  if (database == null) return 0;

        try {
        	  return queryHistoryLongByBook(bookId, "videoTotal");
        } catch (Exception e) {
        }
        return 0;

    }

    /**
     * ChapterName of the newest row of the book, soft-deleted rows included; "" for an empty id,
     * no connection or no row.
     */
    public String getLastChapterName(String bookId) {
        String chapterName = "";
        if (TextUtils.isEmpty(bookId))
            return chapterName;

        if (database == null) return "";

        Cursor cur = null;
        try {
            cur = database.rawQuery(
                    "SELECT ChapterName From " + HISTORY_TABLE + " WHERE BookID = ?"
                            + " Order By  LastReadTime desc",
                    new String[]{bookId});

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                chapterName = cur.getString(0);
            }
        } catch (Exception e) {
            Logger.debug(e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return chapterName;
    }

    /**
     * Replaces the book's rows with one whose ChapterIndex holds chapterId and whose extra_flag is
     * a fixed value; an empty bookId or chapterId writes nothing.
     */
    public void saveOnlineHistory(String bookId, String path ,String chapterId, String chapter, String url,String cover){
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId))
            return;

        if (database == null)
            return;

        try {
            database.execSQL("Delete From histroy WHERE BookID =?", new Object[]{bookId});
            String sql = "insert into histroy ( BookID ,AbsoluteFileName, ChapterIndex " +
                        " , ChapterName , LastReadTime , extra_flag , url  ,coverUrl ) values( ?,?,?,?" +
                        " , datetime('now', 'localtime') , '250250' ,?,?);";
            database.execSQL(sql, new Object[]{bookId, path, chapterId, chapter, url, cover});
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 存储语音小说的阅读进度
     */
    public void saveVoiceHistory(String bookId, String chapterId, String chapter, int length, boolean isVip ){
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId))
            return;

        if (database == null)
            return;

        // The play URL comes from VoiceManagerService.VOICE_PLAYER_ACTION_FORMAT with the
        // realVoiceSuffix removed from the id and 3 for VIP or 1 otherwise.
        String url =  String.format( VoiceManagerService.VOICE_PLAYER_ACTION_FORMAT , bookId.replace
                ( RealVoiceActivity.realVoiceSuffix , "") , isVip ? 3 : 1);
        try {
            database.execSQL("Delete From histroy WHERE BookID =?", new Object[]{bookId});
            String sql = "insert into histroy ( BookID , ChapterIndex ," +
                    "real_voice_play_time , ChapterName , LastReadTime ,extra_flag , url ) values( ?,?,?,?" +
                    " , datetime('now', 'localtime') ," +
                    "?,?" +
                    ");";
            // chapterId goes into ChapterIndex and length into real_voice_play_time, which
            // getVoiceProgress reads back; extra_flag takes one of two ResourceType codes
            // depending on isVip.
            database.execSQL(sql, new Object[]{bookId, chapterId, length, chapter,
                    (isVip ? ResourceType.CODE_147148 : ResourceType.CODE_147147), url});
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 查询自定义的历史记录Cursor
     */
    public Cursor queryVoiceHistory () {
        if (database == null) return null;

        Cursor cursor = null;
        try {
            // Rows whose extra_flag is the non-VIP voice code or the second listed value,
            // soft-deleted ones included; null on failure.
            cursor = database.rawQuery(
                    " Select * from " + HISTORY_TABLE +
                            " WHERE extra_flag='" + ResourceType.CODE_147147 + "' or " +
                                    " extra_flag='250251'", null);
        } catch (Throwable e) {
        }
        return cursor;
    }

    /**
     * 获取情景小说播放进度
     */
    public int[] getVoiceProgress(String bookId, String chapter) {
        // Returns {ChapterIndex, real_voice_play_time} of the newest row for the book, defaulting
        // to {1, 0}; a stored chapter 4 with play time 120 gives {4, 120}.
        int[] result = new int[]{1 , 0};
        if (TextUtils.isEmpty(bookId))
            return result;

        if (database == null) return result;

        Cursor cur = null;
        try {
            cur = database
                    .rawQuery(
                            "SELECT real_voice_play_time , ChapterIndex From " +  HISTORY_TABLE + " WHERE BookID = ?"
                                    + " Order By  LastReadTime desc",
                            new String[]{bookId});

            if (cur == null || cur.getCount() <= 0)
                return result;

            cur.moveToFirst();

            result[0] = cur.getInt(1);
            result[1] = cur.getInt(0);

        } catch (Exception e) {
            Logger.debug(e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }

        return result;
    }
    public int getRealVoicePlayTime(String bookId) {
        if (TextUtils.isEmpty(bookId)) return 0;
        
        if (database == null) return 0;
        int realVoicePlays = 0;
        Cursor cursor = null;
        try {
            // Matches on AbsoluteFileName with the given id; 0 when no row matches.
            cursor = database
                            .rawQuery("select real_voice_play_time from " + HISTORY_TABLE
                                            + " where AbsoluteFileName='" + SqlEscape.escape(bookId) + "';", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                realVoicePlays = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return realVoicePlays;
    }
    
    public void setRealVoicePlayTime(String bookId, int realVoicePlayTimes) {
        // A zero count is skipped, so a stored value is never reset to 0 through this method.
        if (TextUtils.isEmpty(bookId) || realVoicePlayTimes == 0)return;

        if (database == null) return;
        
        try {
            database.execSQL(
                    "Update " + HISTORY_TABLE + " Set real_voice_play_time = " + realVoicePlayTimes
                        + " where AbsoluteFileName='" + SqlEscape.escape(bookId) + "';");
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Rows carrying the fixed extra_flag value, soft-deleted ones included; the caller closes the
     * cursor.
     */
    public Cursor queryCustomFlagHistory() {
        if (database == null) return null;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    " Select * from " + HISTORY_TABLE +
                            " WHERE extra_flag='250252'" , null);
        } catch (Throwable e) {
        }
        return cursor;
    }

    /**
     * 按文件路径删除历史记录
     */
    public void deleteHistoryByFiles(ArrayList<String> paths) {
        // Removes rows for real; paths are bound as given, without stripping.
        if (paths == null || paths.size() <= 0) {
            return;
        }
        SQLiteStatement statement = null;

        if (database == null) return;

        try {
            // compile sql
            statement =
                    database
                            .compileStatement(" delete from " + HISTORY_TABLE
                                            + " where AbsoluteFileName = ?");
            // begin transaction
            database.beginTransaction();

            // bindString
            for (String path : paths) {
                // One compiled statement is rebound per path. A null path makes bindString throw,
                // which rolls back every delete in the batch.
                statement.bindString(1, path);
                // exec sql
                statement.execute();
            }

            // set succeed
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.debug(e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    // 添加表情
    public boolean saveSmiley(Smiley smiley, int limitCount) {
        // Moves a smiley to the stored recent list: any stored entry with the same tip is removed
        // and the new one inserted, so it is never stored twice.
        if (smiley == null || database == null) {
            return false;
        }

        boolean isFound = false;
        List<Smiley> smileys = getSmileys();
        int count;
        if (smileys == null) {
            smileys = new ArrayList<Smiley>();
            count = 0;
        } else {
            count = smileys.size();
        }
        for (Smiley smiley1 : smileys) {
            // Tips are compared ignoring case here, and deleteSmiley uses LIKE, which in SQLite
            // also ignores ASCII case.
            if (smiley1.tip.equalsIgnoreCase(smiley.tip)) {
                deleteSmiley(smiley1);
                isFound = true;
            }
        }
        // Evicts one entry only when the tip is new and the list is full; with limitCount 20 and
        // 20 stored, the first row getSmileys returned goes and the count stays 20. That query has
        // no ORDER BY, so SQLite decides which row is first.
        if (!isFound && count >= limitCount) {
            deleteSmiley(smileys.get(0));
        }
        String sql = "insert into "
                + SMILEY_HISTORY_TABLE
                + "(tip, name,path,time)values('"
                + SqlEscape.escape(smiley.tip).trim() + "','"
                + SqlEscape.escape(smiley.imageName).trim() + "','"
                + SqlEscape.escape(smiley.filePath) + "',"
                + smiley.lastModified + ");";
        try {
            database.execSQL(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Clears only the local copy returned by getSmileys.
            smileys.clear();
        }
        return true;
    }

    /**
     * Errors are printed and swallowed, so saveSmiley still tries its insert.
     */
    private void deleteSmiley(Smiley smiley) {
        if (smiley != null && database != null) {
                try {
                    database.execSQL("Delete From " + SMILEY_HISTORY_TABLE
                            + " Where tip like '"
                            + SqlEscape.escape(smiley.tip).trim() + "';");
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    // 获取表情
    public List<Smiley> getSmileys() {
        // Reads columns in table order: tip, name, path, time. Returns an empty list without a
        // connection, null on a query error.
        List<Smiley> result = new ArrayList<Smiley>();
        if (database == null) return result;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select * from " + SMILEY_HISTORY_TABLE + ";",
                    null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < count; i++) {
                        Smiley smiley = new Smiley();
                        smiley.tip = cursor.getString(0);
                        smiley.imageName = cursor.getString(1);
                        smiley.filePath = cursor.getString(2);
                        smiley.lastModified = cursor.getLong(3);
                        result.add(smiley);
                        cursor.moveToNext();
                    }
                }

            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }
        return result;
    }

    /**
     * 批量插入历史记录，任一条插入失败则整体回滚
     */
    public boolean insertHistoryBatch (ArrayList<LocalFileFavorite> historys ) {
        if (null == historys || historys.size() <= 0 || database == null)
            return true;
        SQLiteStatement statement = null;

        try {
            // ifnull lets a bound NULL fall back to the current local time, so records without a
            // saved date get now while others keep theirs.
            String sql = "insert into histroy(" +
                    "AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset," +
                    "ReadTime,Percentum,ChapterName,ChapterIndex," +
                    "SiteID,BookID,SiteFlag,LastReadTime," +
                    "url,offset,type,NewUpDate)" +
                    "values(" +
                    "?,?,?,?," +
                    "?,?,?,?," +
                    "?,?,?,ifnull(?, datetime('now', 'localtime'))," +
                    "?,?,?,?" +
                    ")";

            statement = database.compileStatement(sql);
            // begin transaction
            database.beginTransaction();

            for (LocalFileFavorite history : historys) {
                // Fields bind in the same layout saveHistory writes, with text fields passed
                // through emptyIfNull and trimmed.
                String path = StorageUtils.stripBaseRoot(history.getFilePath());
                String date = history.getDisplayName();
                if (StringUtil.isEmpty(date))
                    date = null;

                statement.bindString(1, path);
                statement.bindString(2, emptyIfNull(history.getName()).trim());
                statement.bindLong(3, history.getModifiedTime());
                statement.bindLong(4, history.getSortIndex());
                statement.bindLong(5, history.getCreateTime());
                statement.bindLong(6, history.getChapterId());
                statement.bindString(7, emptyIfNull(history.getZipName()).trim());
                statement.bindLong(8, history.getPageCount());
                statement.bindString(9, emptyIfNull(history.getPublisher()).trim());
                statement.bindString(10, emptyIfNull(history.getSeries()).trim());
                statement.bindLong(11, history.getDownloadState());
                if (date == null)
                    statement.bindNull(12);
                else
                    statement.bindString(12, date);
                statement.bindString(13, emptyIfNull(history.getTag()).trim());
                statement.bindLong(14, history.getWordCount());
                statement.bindLong(15, history.getType());
                statement.bindLong(16, history.getStatus());

                // Returning here skips setTransactionSuccessful, so endTransaction in finally
                // rolls back the rows already inserted.
                if (statement.executeInsert() < 0) {
                    return false;
                }
            }

            // set succeed
            database.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            Logger.debug(ex);
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * 把文件放入数据库
     */
    public void insertFileRecords (ArrayList<String> files) {
        if(files == null || files.size() <= 0)
        	return;
        
        if (database == null) return ;
        SQLiteStatement statement = null;
        
        try {
            // compile sql
            String sql = " insert into " + HISTORY_TABLE + "(AbsoluteFileName, offset) values(?,?)";
            statement = database.compileStatement(sql);
            // begin transaction
            database.beginTransaction();
            
            // bindString
            for (String file : files) {
                statement.bindString(1, file);
                statement.bindLong(2, 0);

                // exec sql
                statement.executeInsert();
            }
            
            // set succeed
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.debug(e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }
    
    /**
     * 判断数据库是否已经打开
     */
    public boolean isDatabaseOpen () {
        // False both before construction and after closeDatabase.
        return database != null && database.isOpen();
    }
    
    /**
     * Safe to call twice or with null; close errors are logged at warn level.
     */
    public void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				Logger.warn(e);
			}
		}
	}
    /**
     * 将最近阅读图书放入map
     */
    public boolean loadHistoryMap (HashMap<String,FavoriteEntry> historyMap) {
    	// Fills the map from live history, newest ReadTime first; returns false with no
    	// connection, a missing cursor or an exception.
    	if (database == null)
            return false;
    	boolean isSuccess = true;
    	Cursor cur = null;
        try {
            cur = database.rawQuery(
                    "select AbsoluteFileName,BookID,ReadTime from "
                            + HISTORY_TABLE
                            + " Where deleteFlag = 0"
                            + " Order By ReadTime DESC ",
                    null);

            if (cur == null)	return false;
            
            cur.moveToFirst();
            int readCount = cur.getCount();

            for (int i = 0; i < readCount; i++) {
            	FavoriteEntry entry = new FavoriteEntry();

            	// FavoriteEntry.bookId receives AbsoluteFileName, bookName receives BookID and
            	// timestamp receives ReadTime.
            	entry.bookId = cur.getString(0);
            	entry.bookName = cur.getString(1);
            	entry.timestamp = cur.getLong(2);
            	
                cur.moveToNext();
                
                // Keys by BookID unless it is empty or "0", then by path. Rows come newest first
                // and put overwrites, so the oldest row wins: two rows with BookID 77 and ReadTime
                // 200 then 100 leave the 100 entry in the map.
                if(TextUtils.isEmpty(entry.bookName) || entry.bookName.equals("0"))
                	historyMap.put(entry.bookId,entry);
                else
                	historyMap.put(entry.bookName,entry);
            }
            cur.close();
        } catch (Throwable ex) {
        	isSuccess =false;
        } finally  {
			closeCursor(cur);
        }
        
        return isSuccess;
    }
    
    /**
     * Removes every row of the book for real; only SQLException is caught, so other exceptions
     * reach the caller.
     */
    public boolean deleteHistoryByBook(String bookId) {
	    boolean result = true;
	    try {
	        database.execSQL("Delete From histroy WHERE BookID =?", new Object[]{bookId});
	    } catch (SQLException e) {
	        e.printStackTrace();
	        result = false;
	    }
	    
	    return result;
	}
    
}
