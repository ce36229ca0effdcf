/*
 * Stores and looks up records in a private SQLite table keyed by file path and size, returning
 * each match as a ChapterRecord. The database handle is a static field, so all instances share it.
 * Each constructor reopens it and makes sure the table exists, and closeDatabase on any instance
 * closes it for every other instance too. If no open has succeeded, the handle is null: query
 * returns null and clearInfos returns at once.
 */
package com.tormelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.ChapterRecord;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.sql.SqlEscape;

public class AppraisedDatabase {
    private static final String DB_NAME = "AppraisedDB";
    private static final String TABLE_NAME = "AppraisedInfo";

    /**
     * Stays null until an open succeeds, because open failures are only logged.
     */
    private static SQLiteDatabase database;

    public AppraisedDatabase() {
        try {
            database = ApplicationInit.appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            // IF NOT EXISTS keeps existing rows, and this column order is what query() reads by
            // index.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "AbsoluteFileName VARCHAR, " +
                    "Size long, " +
                    "BookId VARCHAR, " +
                    "BookName VARCHAR, " +
                    "ResType int, " +
                    "AppraiseTime long);");
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    public void closeDatabase() {
        if (null != database && database.isOpen()) {
            try {
                database.close();
            } catch (Exception e) {
                Logger.d(e);
            }
        }
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.p(e);
            }
        }
    }

    public void clearInfos() {
        if (null == database) {
            return;
        }

        try {
            // Removes every row but keeps the table, so later queries still work without a new
            // CREATE.
            database.execSQL("Delete From " + TABLE_NAME + ";");
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    public ChapterRecord query(String absoluteDir, long size) {
        if (null == database) {
            return null;
        }

        Cursor cursor = null;
        ChapterRecord chapterRecord = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append(" Select * From ").append(TABLE_NAME).append(" Where ");
            // A row matches only when both path and Size are equal. The path is passed through
            // SqlEscape.escape and trimmed before quoting, so ("/a.txt", 1024) finds only rows
            // with that path and Size 1024.
            sql.append("AbsoluteFileName").append(" = '").append(SqlEscape.escape(absoluteDir).trim()).append("' ");
            sql.append("And ").append("Size").append(" = ").append(size);

            cursor = database.rawQuery(sql.toString(), null);

            if (cursor != null && cursor.getCount() > 0) {
                // When several rows share the same path and size, only the first is read.
                cursor.moveToFirst();
                chapterRecord = new ChapterRecord(cursor.getString(0), cursor.getLong(1),
                        cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getLong(5));
            }
        } catch (Exception e) {
            // Any SQL or cursor error is reported as no match, and the finally block still closes
            // the cursor.
            return null;
        } finally {
            closeCursor(cursor);
        }
        return chapterRecord;
    }

}
