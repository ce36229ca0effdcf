/*
 * Stores one row per bookshelf entry (a book or a local file) in a single SQLite table and
 * converts between those rows and BookshelfManager.BookshelfItem objects. cursorToItem and
 * toContentValues are the only translation points, and every query and upsert goes through them,
 * so the column order in CREATE_TABLE_SQL, COLUMNS and the COL_ indices must stay in step. Rows
 * are keyed mostly by absolute_path and sometimes by book_id; del_flag 0 marks an active row, and
 * markDeleted sets 1 without removing it. Public methods are synchronized on this helper, and the
 * lookups that read a single row by path also record path-to-name pairs in BookshelfManager's
 * shared name map.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.bookinfo.BookInfo;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.bookshelf.BookshelfManager.ItemState;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.zone.ndaction.NdAction;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * SQLiteOpenHelper for the bookshelf table; it creates the schema in onCreate, migrates older
 * files in onUpgrade, and wraps each read or write in a try/catch that only logs, so callers see
 * null, false or no change instead of an exception.
 */
public class BookShelfDbHelper extends SQLiteOpenHelper {


    /**
     * File name of the database under the app's database directory; it is public so other code can
     * refer to the same file.
     */
    public static final String DB_NAME = "book_shelf_item.db";

    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes onUpgrade run with the old
     * number, and each branch there is chosen by comparing against that old number.
     */
    private static final int DB_VERSION = 8;

    private static final String TABLE_NAME = "book_shelf_items";

    /**
     * Full schema with 23 columns in the same order as COLUMNS; upgraded tables gain custom_cover
     * and then support_des at the end, so the physical order matches fresh tables and "select *"
     * queries can use the COL_ indices.
     */
    private static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " (" +
                    "_id integer primary key autoincrement, " +
                    "absolute_path text, " +
                    "file_md5 text, " +
                    "create_time long, " +
                    "flag int, " +
                    "book_id text, " +
                    "book_cover text, " +
                    "book_class text, " +
                    "file_type int, " +
                    "read_time long, " +
                    "book_author text, " +
                    "img_url text, " +
                    "introduction text, " +
                    "file_name text, " +
                    "read_url text, " +
                    "res_type int, " +
                    "update_time long, " +
                    "chapter_num int, " +
                    "cover_type int, " +
                    "cover_index int, " +
                    "del_flag int," +
                    "custom_cover text," +
                    "support_des text)";

    /**
     * Positions into COLUMNS and into cursors built from the COLUMNS projection or from "select
     * *"; the number must equal the column's place in CREATE_TABLE_SQL, for example COL_DEL_FLAG
     * 20 is the 21st column, del_flag.
     */
    private static final int COL_ID = 0;
    private static final int COL_ABSOLUTE_PATH = 1;
    private static final int COL_FILE_MD5 = 2;
    private static final int COL_CREATE_TIME = 3;
    private static final int COL_FLAG = 4;
    private static final int COL_BOOK_ID = 5;
    private static final int COL_BOOK_COVER = 6;
    private static final int COL_BOOK_CLASS = 7;
    private static final int COL_FILE_TYPE = 8;
    private static final int COL_READ_TIME = 9;
    private static final int COL_BOOK_AUTHOR = 10;
    private static final int COL_IMG_URL = 11;
    private static final int COL_INTRODUCTION = 12;
    private static final int COL_FILE_NAME = 13;
    private static final int COL_READ_URL = 14;
    private static final int COL_RES_TYPE = 15;
    private static final int COL_UPDATE_TIME = 16;
    private static final int COL_CHAPTER_NUM = 17;
    private static final int COL_COVER_TYPE = 18;
    private static final int COL_COVER_INDEX = 19;
    private static final int COL_DEL_FLAG = 20;
    private static final int COL_CUSTOM_COVER = 21;
    private static final int COL_SUPPORT_DES = 22;

    /**
     * Column names indexed by the COL_ constants; passing the whole array as the projection is
     * what makes cursor.getX(COL_...) read the intended column.
     */
    private static final String[] COLUMNS = {
            "_id", "absolute_path", "file_md5", "create_time",
            "flag", "book_id", "book_cover", "book_class",
            "file_type", "read_time", "book_author", "img_url",
            "introduction", "file_name", "read_url", "res_type",
            "update_time", "chapter_num", "cover_type", "cover_index",
            "del_flag", "custom_cover", "support_des"
    };


    /**
     * Passes the application-wide context, so any number of instances share one database file;
     * SQLiteOpenHelper opens the file, and runs onCreate or onUpgrade, only on the first
     * get...Database call.
     */
    public BookShelfDbHelper() {
        super(ApplicationInit.appContext, DB_NAME, null, DB_VERSION);
    }

    /**
     * Stamps the item with the current wall-clock time; the insert paths call it so that a newly
     * inserted row gets read_time = now rather than the item's previous value.
     */
    private void markReadTime(BookshelfItem item) {
        item.lastOpenTime = System.currentTimeMillis();
    }

    /**
     * Builds an item from the cursor's current row, which the caller must have positioned; it
     * returns null only for a null or closed cursor, and the COL_ indices assume the full COLUMNS
     * order.
     */
    private BookshelfItem cursorToItem(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        // The path is the constructor argument, so the item's identity comes from absolute_path;
        // _id is never copied into the item.
        final String absolutePath = cursor.getString(COL_ABSOLUTE_PATH);
        BookshelfItem item = new BookshelfItem(absolutePath);
        item.addTime = cursor.getLong(COL_CREATE_TIME);
        // flag holds the ordinal that toContentValues writes, and ItemState.fromInt turns it back,
        // so enum order and fromInt must agree for states to survive a round trip.
        final int flagValue = cursor.getInt(COL_FLAG);
        item.state = ItemState.fromInt(flagValue);
        // Several fields are stored under columns with other names: name in book_id, thumbnailPath
        // in book_cover, parentPath in book_class, extra in read_url, bookType in res_type and
        // status in del_flag; toContentValues uses the same pairing.
        item.name = cursor.getString(COL_BOOK_ID);
        item.thumbnailPath = cursor.getString(COL_BOOK_COVER);
        item.parentPath = cursor.getString(COL_BOOK_CLASS);
        item.type = cursor.getInt(COL_FILE_TYPE);
        item.lastOpenTime = cursor.getLong(COL_READ_TIME);
        item.author = cursor.getString(COL_BOOK_AUTHOR);
        item.imageUrl = cursor.getString(COL_IMG_URL);
        item.introduce = cursor.getString(COL_INTRODUCTION);
        item.fileName = cursor.getString(COL_FILE_NAME);
        item.extra = cursor.getString(COL_READ_URL);
        item.bookType = cursor.getInt(COL_RES_TYPE);
        item.modifiedTime = cursor.getLong(COL_UPDATE_TIME);
        item.chapterCount = cursor.getInt(COL_CHAPTER_NUM);
        // cover_type feeds shelfKind and cover_index feeds coverType; updateCoverIndex and
        // updateCoverInfo write these two columns directly with the same meaning.
        item.shelfKind = cursor.getInt(COL_COVER_TYPE);
        item.coverType = cursor.getInt(COL_COVER_INDEX);
        item.status = cursor.getInt(COL_DEL_FLAG);
        // title is read from file_md5, but toContentValues never writes file_md5, so updates leave
        // that column unchanged and inserts leave it null.
        item.title = cursor.getString(COL_FILE_MD5);
        item.coverUrl = cursor.getString(COL_CUSTOM_COVER);
        item.remark = cursor.getString(COL_SUPPORT_DES);
        return item;
    }

    /**
     * Turns an item into values for every column except _id and file_md5; it returns null only for
     * a null item and can change item.extra as a side effect, which the caller's object keeps.
     */
    private ContentValues toContentValues(BookshelfItem item) {
        if (item == null) {
            return null;
        }

        // When extra parses as an action URL carrying a non-empty TrackPosition parameter, extra
        // is replaced by the action's raw URL before it is stored in read_url, both in the values
        // and on the item itself.
        NdAction.ActionData actionData = NdAction.ActionData.parse(item.extra);
        if (actionData != null) {
            String param = actionData.getParam("TrackPosition");
            if (!StringUtil.isEmpty(param)) {
                item.extra = actionData.getRawUrl();
            }
        }

        // absolute_path is always written, so an update matched on one path but built from an item
        // with another path moves the row to the item's path; upsertItemAt relies on this.
        ContentValues values = new ContentValues();
        values.put(COLUMNS[COL_ABSOLUTE_PATH], item.path);
        values.put(COLUMNS[COL_CREATE_TIME], Long.valueOf(item.addTime));
        // Stores the enum ordinal; a null state throws here, and callers catch and log that.
        values.put(COLUMNS[COL_FLAG], Integer.valueOf(item.state.ordinal()));
        values.put(COLUMNS[COL_BOOK_ID], item.name);
        values.put(COLUMNS[COL_BOOK_COVER], item.thumbnailPath);
        values.put(COLUMNS[COL_BOOK_CLASS], item.parentPath);
        values.put(COLUMNS[COL_FILE_TYPE], Integer.valueOf(item.type));
        values.put(COLUMNS[COL_READ_TIME], Long.valueOf(item.lastOpenTime));
        values.put(COLUMNS[COL_BOOK_AUTHOR], item.author);
        values.put(COLUMNS[COL_IMG_URL], item.imageUrl);
        values.put(COLUMNS[COL_INTRODUCTION], item.introduce);
        values.put(COLUMNS[COL_FILE_NAME], item.fileName);
        values.put(COLUMNS[COL_READ_URL], item.extra);
        values.put(COLUMNS[COL_RES_TYPE], Integer.valueOf(item.bookType));
        values.put(COLUMNS[COL_UPDATE_TIME], Long.valueOf(item.modifiedTime));
        values.put(COLUMNS[COL_CHAPTER_NUM], Integer.valueOf(item.chapterCount));
        values.put(COLUMNS[COL_COVER_TYPE], Integer.valueOf(item.shelfKind));
        values.put(COLUMNS[COL_COVER_INDEX], Integer.valueOf(item.coverType));
        values.put(COLUMNS[COL_DEL_FLAG], Integer.valueOf(item.status));
        values.put(COLUMNS[COL_CUSTOM_COVER], item.coverUrl);
        values.put(COLUMNS[COL_SUPPORT_DES], item.remark);
        return values;
    }

    /**
     * Collects the paths of active rows into a set; it never returns null and answers with an
     * empty set when the table is empty, the database is unavailable or read-only, or the query
     * fails.
     */
    public synchronized HashSet<String> getBookPaths() {
        HashSet<String> result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // getReadableDatabase normally hands back a writable connection, so isReadOnly is true
            // only when the file could be opened for reading only, and then no paths are reported.
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return new HashSet<String>(1);
            }

            // Only rows with del_flag 0 count, so soft-deleted entries from markDeleted are left
            // out while their rows remain.
            String selection = COLUMNS[COL_DEL_FLAG] + "= 0";
            cursor = db.query(TABLE_NAME,
                    new String[]{COLUMNS[COL_ABSOLUTE_PATH]},
                    selection, null, null, null, null);

            if (cursor == null) {
                return new HashSet<String>(1);
            }
            final int count = cursor.getCount();
            if (count <= 0) {
                return new HashSet<String>(1);
            }

            // The set is sized to the row count; rows with a null absolute_path are skipped, and
            // duplicate paths collapse into one entry.
            result = new HashSet<String>(count);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final String path = cursor.getString(0);
                if (path != null) {
                    result.add(path);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }

        // result stays null if the query threw before the set was built, so the fallback keeps the
        // never-null contract.
        if (result == null) {
            return new HashSet<String>(1);
        }
        return result;
    }

    /**
     * Renames a book id across every row that carries oldBookId and sets read_url on those same
     * rows; it does nothing when either id is empty or the database is read-only.
     */
    public synchronized void updateBookIdAndReadUrl( String oldBookId, String newBookId,String readUrl) {
        if (TextUtils.isEmpty(oldBookId) || TextUtils.isEmpty(newBookId)) {
            return;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }
            // Matching on book_id alone means all rows with that id change together, including
            // soft-deleted ones; a null readUrl stores null in read_url.
            String where = COLUMNS[COL_BOOK_ID] + "=?";
            String[] args = new String[]{oldBookId};
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_BOOK_ID], newBookId);
            cv.put(COLUMNS[COL_READ_URL], readUrl);
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Returns every row with the given book_id, active or soft-deleted, in table order; it returns
     * null rather than an empty list for an empty id, no match, an unavailable database or a
     * failed query.
     */
    public synchronized ArrayList<BookshelfItem> findByBookId( String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        ArrayList<BookshelfItem> result = null;
        Cursor cursor = null;
        try {
            // A writable connection is used for this read; only isOpen is checked, so this works
            // even when the database is in read-only mode.
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return null;
            }
            // Matching is exact on book_id; the id is bound as an argument, so quotes in it need
            // no escaping.
            String selection = COLUMNS[COL_BOOK_ID] + "=?";
            String[] args = new String[]{bookId};
            cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
            if (cursor == null) {
                return null;
            }
            final int count = cursor.getCount();
            if (count <= 0) {
                return null;
            }
            result = new ArrayList<BookshelfItem>(count);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BookshelfItem item = cursorToItem(cursor);
                result.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * 更新阅读时间
     *
     * @param bookId
     */
    public synchronized void updateReadTime(long time, String bookId, String absolutePath) {

        // Sets read_time on rows whose book_id and absolute_path both match, so a row found by
        // only one of the two keys is left untouched; nothing is checked beforehand, and any
        // failure, such as a null argument, is only logged.
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            String where = COLUMNS[COL_BOOK_ID] + "=? and " + COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{bookId, absolutePath};
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_READ_TIME], Long.valueOf(time));
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Searches active books by author or file name and returns them newest-read first; an empty
     * keyword or an unavailable database gives null, and a query that matches nothing gives an
     * empty list.
     */
    public synchronized List<BookshelfItem> searchByKeyword(String searchContent) {
        List<BookshelfItem> list = null;

        // The keyword is checked before trimming, so "   " passes this test and then searches with
        // "%%", which matches every active row that passes the other filters.
        if (TextUtils.isEmpty(searchContent)) {
            return list;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return list;
            }
            // Both LIKE clauses share one keyword; the other filters keep only active rows with
            // file_type 0 and leave out any row whose res_type is 4399.
            String selection = " ( " + COLUMNS[COL_BOOK_AUTHOR] + " like ? or " + COLUMNS[COL_FILE_NAME] + " like ? ) and " + COLUMNS[COL_DEL_FLAG]
                    + " = 0  and " + COLUMNS[COL_FILE_TYPE] + " = 0 and " + COLUMNS[COL_RES_TYPE] + " != 4399";
            // Trims the keyword and wraps it for substring matching; for example " sea " becomes
            // "%sea%" and matches author "Seaborne" because SQLite LIKE ignores ASCII case, while
            // % or _ typed by the user act as wildcards.
            String[] args = new String[]{"%" + searchContent.trim() + "%", "%" + searchContent.trim() + "%"};
            // distinct is true; rows with the same read_time are ordered by _id descending, so the
            // newer row comes first.
            cursor = db.query(true, TABLE_NAME, COLUMNS, selection, args, null, null, COLUMNS[COL_READ_TIME] + " desc," + COLUMNS[COL_ID] + " desc ", null);
            // The list is created only after the query succeeds, so an exception thrown by the
            // query leaves the method returning null.
            list = new ArrayList<BookshelfItem>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BookshelfItem item = cursorToItem(cursor);
                    list.add(item);
                }
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }

        return list;
    }

    /**
     * Overwrites every column that toContentValues fills for the row at absolutePath, including
     * absolute_path itself, which takes bookshelfItem.path; no row is inserted when none matches.
     */
    public synchronized void updateItem(String absolutePath, BookshelfItem bookshelfItem) {

        if (TextUtils.isEmpty(absolutePath)) {
            return;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }
            String where = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{absolutePath};
            // toContentValues returns null for a null item; update then throws, and the catch only
            // logs it.
            ContentValues cv = toContentValues(bookshelfItem);
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Like findByBookId but limited to active rows; it also returns null rather than an empty list
     * when nothing matches.
     */
    public synchronized ArrayList<BookshelfItem> findActiveByBookId( String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        ArrayList<BookshelfItem> result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return null;
            }
            // del_flag is bound as the text "0"; the column's integer affinity makes SQLite
            // compare it as the number 0, so it matches the rows that other queries select with "=
            // 0".
            String selection = COLUMNS[COL_BOOK_ID] + "=? and " + COLUMNS[COL_DEL_FLAG] + "=? ";
            String[] args = new String[]{bookId, "0"};
            cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
            if (cursor == null) {
                return null;
            }
            final int count = cursor.getCount();
            if (count <= 0) {
                return null;
            }
            result = new ArrayList<BookshelfItem>(count);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BookshelfItem item = cursorToItem(cursor);
                result.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Rewrites the whole row at item.path from the item; it does nothing when coverUrl is empty,
     * so a custom cover cannot be cleared through this method.
     */
    public synchronized void updateCustomCover(BookshelfItem item) {
        if (TextUtils.isEmpty(item.coverUrl)) {
            return;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }
            String where = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{item.path};
            ContentValues cv = toContentValues(item);
            // toContentValues has already put coverUrl under custom_cover, so this line stores the
            // same value again.
            cv.put(COLUMNS[COL_CUSTOM_COVER], item.coverUrl);
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 删除item
     *
     * @param absolutePath
     */
    public void markDeleted(String absolutePath) {
        // Soft delete: setting del_flag to 1 hides the row from every "del_flag = 0" query while
        // findByPath, getAllItems and the existence checks can still see it; deleteByPath removes
        // the row for good.
        updateStatus(absolutePath, 1);
    }

    /**
     * 查找
     *
     * @param bookClass
     */
    public synchronized ArrayList<BookshelfItem> findByBookClass(String bookClass) {
        // An empty class name short-circuits here; otherwise the result, ordering and null cases
        // are exactly those of queryActiveByBookClass.
        if (TextUtils.isEmpty(bookClass)) {
            return null;
        }
        // The nested call is also synchronized on this instance; Java monitors are reentrant, so
        // the thread does not block on itself.
        return queryActiveByBookClass(bookClass);
    }

    /**
     * Writes delFlag for the row at absolutePath with no checks first; 0 makes the row active
     * again, and markDeleted passes 1.
     */
    public synchronized void updateStatus(String absolutePath, int delFlag) {
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            String where = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{absolutePath};
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_DEL_FLAG], Integer.valueOf(delFlag));
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Returns the active rows of one class ordered by read_time, newest first; it returns null for
     * an empty class, no rows, an unavailable or read-only database, or a failed query.
     */
    public synchronized ArrayList<BookshelfItem> queryActiveByBookClass( String bookClass) {
        if (TextUtils.isEmpty(bookClass)) {
            return null;
        }
        ArrayList<BookshelfItem> result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return null;
            }
            // The ORDER BY is written into the selection string; query() places the selection
            // after WHERE and has no orderBy of its own here, so the clause ends up last in the
            // SQL. Passing an orderBy argument as well would give two ORDER BY clauses and an SQL
            // error.
            String selection =
                    COLUMNS[COL_BOOK_CLASS] + " = ?  and " + COLUMNS[COL_DEL_FLAG] + "= 0  order by " + COLUMNS[COL_READ_TIME] + " desc ";
            String[] args = new String[]{bookClass};
            cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
            if (cursor == null) {
                return null;
            }
            final int count = cursor.getCount();
            if (count <= 0) {
                return null;
            }
            result = new ArrayList<BookshelfItem>(count);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BookshelfItem item = cursorToItem(cursor);
                if (item != null) {
                    result.add(item);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Sets book_author on every row whose book_id matches, with no empty checks; a null author
     * stores null.
     */
    public synchronized void updateBookAuthor(String bookId, String author) {
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_BOOK_AUTHOR], author);
            db.update(TABLE_NAME, cv, COLUMNS[COL_BOOK_ID] + "=?", new String[]{bookId});
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Stores supportDes on every row with the given book_id; null or empty input is stored as ""
     * so that the column is not null after this call.
     */
    public synchronized void updateSupportDes( String bookId, String supportDes) {
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            String where = COLUMNS[COL_BOOK_ID] + "=?";
            String[] args = new String[]{bookId};
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_SUPPORT_DES], TextUtils.isEmpty(supportDes) ? "" : supportDes);
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Appends the active rows of bookClass to the caller's list and returns that same list,
     * unsorted; on an empty class, no rows or a failure the list comes back unchanged.
     */
    public synchronized ArrayList<BookshelfItem> appendByBookClass(ArrayList<BookshelfItem> itemList, String bookClass) {
        if (TextUtils.isEmpty(bookClass)) {
            return itemList;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return itemList;
            }
            // Unlike queryActiveByBookClass this selection has no ordering, so the appended rows
            // come in whatever order SQLite returns them.
            String selection =
                    COLUMNS[COL_BOOK_CLASS] + " = ?  and " + COLUMNS[COL_DEL_FLAG] + "= 0";
            String[] args = new String[]{bookClass};
            cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
            if (cursor == null) {
                return itemList;
            }
            final int count = cursor.getCount();
            if (count <= 0) {
                return itemList;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BookshelfItem item = cursorToItem(cursor);
                if (item != null) {
                    itemList.add(item);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }

        return itemList;
    }

    /**
     * Moves every row, deleted ones included, from one class to another; both names must be
     * non-empty, and merging into an existing class adds no checks for duplicate file names.
     */
    public synchronized void updateBookClass(String sourceBookClass, String targetBookClass) {
        if (TextUtils.isEmpty(sourceBookClass)) {
            return;
        }
        if (TextUtils.isEmpty(targetBookClass)) {
            return;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }
            String where = COLUMNS[COL_BOOK_CLASS] + "=?";
            String[] args = new String[]{sourceBookClass};
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_BOOK_CLASS], targetBookClass);
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 按绝对路径更新类别
     *
     * @param key
     */
    public synchronized void updateBookClassByPath(String key, String bookClass) {
        // Changes the class of the single row at the given absolute path; nothing happens when
        // either argument is empty or no row has that path.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(bookClass)) {
            return;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }
            String where = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{key};
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_BOOK_CLASS], bookClass);
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 保存阅读记录
     *
     * @param path
     * @param bookId
     */

    public synchronized void saveReadRecord( String path, String bookId, boolean saveIfnotActive) {

        // Sets read_time to now for the book being opened, matching first by book id, then by
        // path, then by a book file found on storage, and as a last resort inserting a fresh row
        // when saveIfnotActive is true. Nothing is done when there is no path and the id is empty
        // or "0".
        if (TextUtils.isEmpty(path) && (TextUtils.isEmpty(bookId) || "0".equals(bookId))) {
            return;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }

            // A bookId of "0" counts as absent, just like an empty one.
            String where = "";
            String[] args = null;
            // A usable bookId takes priority over the path, so an update by book_id can touch
            // several rows that share that id.
            if (!TextUtils.isEmpty(bookId) && !"0".equals(bookId)) {
                where = COLUMNS[COL_BOOK_ID] + " = ?";
                args = new String[]{bookId};
            } else if (!TextUtils.isEmpty(path)) {
                where = COLUMNS[COL_ABSOLUTE_PATH] + " = ? ";
                args = new String[]{path};
            } else {
                where = COLUMNS[COL_DEL_FLAG] + " = 0 ";
            }
            long currentTime = Calendar.getInstance().getTimeInMillis() ;
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_READ_TIME], Long.valueOf(System.currentTimeMillis()));
            // update returns the number of rows changed, and each later fallback runs only while
            // this count is still 0.
            int i = db.update(TABLE_NAME, cv, where, args);
            // An EPUB's history carries its own identifier, while its shelf row keeps its title: found by path.
            if (i <= 0 && !TextUtils.isEmpty(path)) {
                // The path fallback reuses the same values, so it also writes only read_time.
                i = db.update(TABLE_NAME, cv, COLUMNS[COL_ABSOLUTE_PATH] + " = ? ", new String[]{path});
            }

            // 没有更新到记录时，按书籍 id 查找本地书籍文件再更新
            if (i <= 0) {
                // The start and end times only feed the debug log, which reports the elapsed time
                // of the storage lookup in whole seconds.
                long startTime = System.currentTimeMillis();
                Logger.d("====================statr time="+startTime);
                // Looks in the app folder on external storage for a file belonging to bookId; this
                // also runs when bookId is empty or "0", as long as a path was given.
                String bookFileName = NdlBookHelper.findBookFile(StorageUtils.sdcardRoot+StorageUtils.getFolderName(), bookId, "5");
                if (!TextUtils.isEmpty(bookFileName)) {
                    BookInfo bookInfo = NdlBookHelper.parseBookInfo(bookFileName);
                    if (bookInfo != null) {
                        // When the file parses, its metadata joins the pending read_time, so the
                        // row is refreshed and linked to the parsed book id in the same update.
                        cv.put(COLUMNS[COL_BOOK_ID], bookInfo.getBookId());
                        cv.put(COLUMNS[COL_READ_URL], bookInfo.getReadUrl());
                        cv.put(COLUMNS[COL_RES_TYPE], bookInfo.getResType());
                        cv.put(COLUMNS[COL_FILE_NAME], bookInfo.getBookName());
                        cv.put(COLUMNS[COL_INTRODUCTION], bookInfo.getIntroduction());
                        cv.put(COLUMNS[COL_IMG_URL], bookInfo.getImgUrl());
                        cv.put(COLUMNS[COL_BOOK_AUTHOR], bookInfo.getAuthor());
                    }
                    // The row is matched by the found file's path rather than by the caller's
                    // path, so the book file can be matched even when the caller's path and id
                    // found nothing.
                    i = db.update(TABLE_NAME, cv, COLUMNS[COL_ABSOLUTE_PATH] + " = ? ", new String[]{bookFileName});
                }

                long endTime = System.currentTimeMillis();
                // Integer division truncates, so a lookup that took 1999 ms is logged as 1.
                long resultTime = (endTime - startTime) / 1000;
                Logger.d("====================end time="+  endTime);
                Logger.d("====================resulttime="+  resultTime);
            }

            // A row for this path can only be missing at this point, so the delete removes
            // nothing; a fresh item in state NONE is built by BookshelfManager, stamped with the
            // current time and written through upsertItem.
            if (i <= 0 && !TextUtils.isEmpty(path) && saveIfnotActive) {
                deleteByPath(path);
                BookshelfItem item = BookshelfManager.buildItem(path,ItemState.NONE);
                markReadTime(item);
                upsertItem(item);
            }
        } catch (Exception ex) {
            Logger.d(ex);
        }
    }

    /**
     * 获取分类下的本地文件
     *
     * @param bookClassPath
     * @return
     */
    public synchronized ArrayList<BookshelfItem> findLocalByBookClass( String bookClassPath) {
        // Returns the active file_type 1 rows in a class, which createItem produces; it returns
        // null for an empty class name, no rows, a read-only database or a failure.
        if (TextUtils.isEmpty(bookClassPath)) {
            return null;
        }
        ArrayList<BookshelfItem> result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return null;
            }

            String selection = COLUMNS[COL_BOOK_CLASS] + " = ? and " + COLUMNS[COL_FILE_TYPE] + "= 1 and " + COLUMNS[COL_DEL_FLAG] + "= 0";
            String[] args = new String[]{bookClassPath};
            cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
            if (cursor == null) {
                return null;
            }
            final int count = cursor.getCount();
            if (count <= 0) {
                return null;
            }

            result = new ArrayList<BookshelfItem>(count);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BookshelfItem item = cursorToItem(cursor);
                if (item != null) {
                    result.add(item);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * 在分类下新建一条 file_type 为 1 的记录
     *
     * @param path       绝对路径
     * @param fileName   文件名称
     * @param basePath   所在的分类
     */
    public synchronized BookshelfItem createItem(String path, String fileName, String basePath) {
        // Inserts a file_type 1 row under basePath and returns the item that was built; all three
        // arguments must be non-empty, and any failure returns null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        if (TextUtils.isEmpty(basePath)) {
            return null;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            // shelfKind 0 and coverType -1 are stored in cover_type and cover_index; -1 is the
            // same value that updateCoverIndex treats as "no index" when it writes cover_type 0.
            BookshelfItem item = new BookshelfItem(path);
            item.addTime = System.currentTimeMillis();
            item.state = ItemState.NONE;
            item.type = 1;
            item.parentPath = basePath;
            item.fileName = fileName;
            item.shelfKind = 0;
            item.coverType = -1;
            // The values are captured before markReadTime runs, so read_time must be put again
            // below, or the row would keep the item's initial lastOpenTime.
            ContentValues cv = toContentValues(item);
            if (cv == null) {
                return null;
            }
            // The same time stamp goes into both the returned item and the stored row, so the two
            // agree.
            markReadTime(item);
            cv.put(COLUMNS[COL_READ_TIME], Long.valueOf(item.lastOpenTime));
            db.insert(TABLE_NAME, null, cv);
            return item;
        } catch (Exception ex) {
            Logger.d(ex);
        }
        return null;
    }

    /**
     * 按路径更新，没有记录时插入
     *
     * @param item
     */
    public synchronized void insertItem(SQLiteDatabase database, BookshelfItem item) throws Exception {
        // Updates the row at item.path with the full item, or inserts it with read_time set to now
        // when no row has that path; the caller supplies the database, and a closed or read-only
        // one is skipped silently.
        try {

            if (item == null || database == null || !database.isOpen() || database.isReadOnly()) {
                return;
            }
            // The update keeps the item's own lastOpenTime; only the insert branch resets it to
            // now.
            String where = COLUMNS[COL_ABSOLUTE_PATH] + " = ? ";
            String[] args = new String[]{item.path};
            ContentValues cv = toContentValues(item);
            int i = database.update(TABLE_NAME, cv, where, args);
            // update returns 0 both when no row matches and when the table is empty, so both cases
            // lead to an insert.
            if (i <= 0) {
                markReadTime(item);
                cv.put(COLUMNS[COL_READ_TIME], Long.valueOf(item.lastOpenTime));
                database.insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 在数据库没有该路径的记录时，插入新的记录；
     *
     * @param item
     */
    public synchronized boolean insertIfAbsent(SQLiteDatabase database, BookshelfItem item) throws Exception {

        // Inserts the item only when no row, active or deleted, has its path, and returns true
        // once the insert has been issued; an existing path or any exception returns false.
        if (item == null || database == null || !database.isOpen() || database.isReadOnly()) {
            return false;
        }
        boolean insetOk = false;
        try {
            // prepareItem runs before toContentValues, so whatever it fills on the item is part of
            // the stored values.
            BookshelfManager.prepareItem(item);
            ContentValues cv = toContentValues(item);
            // The existence check uses findByPath, which opens this helper's own connection rather
            // than the database passed in, and also records the path-to-name pair in the shared
            // name map.
            BookshelfItem first = findByPath(item.path);
            if (first == null) {
                markReadTime(item);
                cv.put(COLUMNS[COL_READ_TIME], Long.valueOf(item.lastOpenTime));
                database.insert(TABLE_NAME, null, cv);
                insetOk = true;
            }
        } catch (Exception e) {
            Logger.d(e);
        }
        return insetOk;

    }

    /**
     * 查找分类下是否有相同的文件或者目录
     *
     * @param baseclass
     * @param fileName
     * @return
     */
    public boolean hasSameNameFile(String baseclass, String fileName) {

        // Reports whether an active row in the class has exactly this file name; this is the same
        // test as existsByNameAndClass, but this method is not synchronized.
        if (TextUtils.isEmpty(baseclass)) {
            return false;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return false;
            }

            // An exact match on file_name, so "A.txt" and "a.txt" count as different names.
            String selection = COLUMNS[COL_BOOK_CLASS] + " = ?  and " + COLUMNS[COL_DEL_FLAG] + "= 0 and " + COLUMNS[COL_FILE_NAME] + " = ?";
            String[] args = new String[]{baseclass, fileName};
            cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
            if (cursor == null) {
                return false;
            }
            final int count = cursor.getCount();
            if (count <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * 只更新某些字段
     *
     * @param database
     * @param item
     */
    public void saveItem(SQLiteDatabase database, BookshelfItem item) throws Exception {
        // Upserts with syncDelFlag false, so an existing row gets only its book_id refreshed and
        // keeps its del_flag; a missing row is inserted in full.
        upsertItemWithBookId(database, item, false);
    }

    /**
     * Returns the first row with this path, deleted or not, or null; a hit with a non-empty book
     * id also stores path to name in BookshelfManager's name map, which later code can read
     * without a query.
     */
    public synchronized BookshelfItem findByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BookshelfItem item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return null;
            }
            String selection = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{path};
            cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = cursorToItem(cursor);
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        // The name map is updated after the cursor is closed, and only for a non-empty name, so an
        // empty id never overwrites a mapping that is already there.
        if (item != null && !TextUtils.isEmpty(item.name)) {
            BookshelfManager.getNameMap().put(item.path, item.name);
        }
        return item;
    }

    /**
     * A light upsert: an existing row at item.path gets only book_id, plus del_flag when
     * syncDelFlag is true, while a missing row is inserted with every field and read_time set to
     * now.
     */
    public synchronized void upsertItemWithBookId(SQLiteDatabase database, BookshelfItem item, boolean syncDelFlag) throws Exception {
        BookshelfManager.prepareItem(item);
        if (item == null || database == null || !database.isOpen() || database.isReadOnly()) {
            return;
        }
        try {
            String where = COLUMNS[COL_ABSOLUTE_PATH] + " = ? ";
            String[] args = new String[]{item.path};
            // The update values hold just book_id (and maybe del_flag), so author, covers and
            // read_time of an existing row are kept.
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_BOOK_ID], item.name);
            // With syncDelFlag a stored item.status of 0 revives a soft-deleted row and 1 hides
            // it.
            if (syncDelFlag) {
                cv.put(COLUMNS[COL_DEL_FLAG], Integer.valueOf(item.status));
            }
            int i = database.update(TABLE_NAME, cv, where, args);
            // Only on a miss are the full values built, so the insert carries the whole item while
            // the update touched just one or two columns.
            if (i <= 0) {
                cv = toContentValues(item);
                markReadTime(item);
                cv.put(COLUMNS[COL_READ_TIME], Long.valueOf(item.lastOpenTime));
                database.insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 更新文件路径
     *
     * @param path
     * @param newPath
     */
    public synchronized void updateAbsolutePath( String path, String newPath) {
        // Changes the key of the row at path to newPath, keeping every other column; nothing
        // happens if either path is empty, and a row already at newPath is not merged.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (TextUtils.isEmpty(newPath)) {
            return;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }

            // Matching is on the exact stored string, so a path that differs only by a trailing
            // slash does not match.
            String where = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{path};
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_ABSOLUTE_PATH], newPath);
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 在传入的数据库中按路径查找
     *
     * @param key
     * @return
     */
    public synchronized BookshelfItem findByPathInDb( String key, SQLiteDatabase database) {

        // Same lookup as findByPath but against a database the caller passes in, such as one used
        // inside the caller's own transaction; an empty key or a closed database gives null.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        BookshelfItem item = null;
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen()) {
                return null;
            }
            String selection = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{key};
            cursor = database.query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                item = cursorToItem(cursor);
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        // As in findByPath, a found item with a non-empty name is recorded in the shared name map.
        if (item != null && !TextUtils.isEmpty(item.name)) {
            BookshelfManager.getNameMap().put(item.path, item.name);
        }
        return item;
    }

    /**
     * 更新图片顺序
     *
     * @param path
     * @param coverIndex
     */
    public synchronized void updateCoverIndex( String path, int coverIndex) {
        // Sets the cover index for the row at path and derives cover_type from it.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }

            String where = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{path};
            ContentValues cv = new ContentValues();
            //修改封面类型标记
            if (coverIndex > -1) {
                // Any index of 0 or more selects cover_type 2, anything lower selects 0; for
                // example 3 stores cover_type 2 and cover_index 3, while -1 stores 0 and -1.
                cv.put(COLUMNS[COL_COVER_TYPE], Integer.valueOf(2));
            } else {
                cv.put(COLUMNS[COL_COVER_TYPE], Integer.valueOf(0));
            }
            cv.put(COLUMNS[COL_COVER_INDEX], Integer.valueOf(coverIndex));
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 查找书籍中的本地文件
     *
     * @param bookClass
     * @param key
     */
    public synchronized BookshelfItem findLocalByClassAndName( String bookClass, String key) {

        // Finds the first file_type 1 row in a class with the given file name; unlike
        // hasSameNameFile this includes soft-deleted rows, and a hit is also recorded in the name
        // map.
        if (TextUtils.isEmpty(bookClass)) {
            return null;
        }
        BookshelfItem item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return null;
            }
            // file_type is written as a literal here while the other columns come from COLUMNS;
            // the text is the same.
            String selection = COLUMNS[COL_BOOK_CLASS] + "=? and file_type = 1 and " + COLUMNS[COL_FILE_NAME] + "=?";
            String[] args = new String[]{bookClass, key};
            cursor = db.query(TABLE_NAME, COLUMNS, selection, args, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                item = cursorToItem(cursor);
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        if (item != null && !TextUtils.isEmpty(item.name)) {
            BookshelfManager.getNameMap().put(item.path, item.name);
        }
        return item;
    }

    /**
     * 更新图片的顺序和类型
     *
     * @param path
     * @param coverIndex
     * @param coverType
     */
    public synchronized void updateCoverInfo(String path, int coverIndex, int coverType) {
        // Writes cover_type and cover_index as given, with no derivation, for the row at path;
        // these columns load into shelfKind and coverType.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }

            String where = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{path};
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_COVER_TYPE], Integer.valueOf(coverType));
            cv.put(COLUMNS[COL_COVER_INDEX], Integer.valueOf(coverIndex));
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 获取所有元素
     */
    public synchronized ArrayList<BookshelfItem> getAllItems() {

        // Loads every row, soft-deleted ones included, in table order; it returns null rather than
        // an empty list for an empty table, a read-only database or a failure.
        ArrayList<BookshelfItem> result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return null;
            }
            // With no selection and COLUMNS as projection, every row maps through cursorToItem
            // unchanged.
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            final int count = cursor.getCount();
            if (count <= 0) {
                return null;
            }
            result = new ArrayList<BookshelfItem>(count);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BookshelfItem item = cursorToItem(cursor);
                if (item != null) {
                    result.add(item);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * 更新图片地址
     *
     * @param path
     * @param url
     */
    public synchronized void updateBookCover( String path, String url) {
        // Stores url in book_cover, which loads as thumbnailPath; both path and url must be
        // non-empty, so this method cannot clear a cover.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }

            String where = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{path};
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_BOOK_COVER], url);
            db.update(TABLE_NAME, cv, where, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Removes the rows for a list of paths for good, in one transaction; an exception rolls back
     * every deletion made so far.
     */
    public synchronized void deleteByPaths( ArrayList<String> pathList) {

        if (pathList == null || pathList.size() <= 0) {
            return;
        }
        SQLiteDatabase db = null;
        SQLiteStatement newStatement = null;
        try {
            db = super.getWritableDatabase();
            // One statement is compiled once and re-bound for each path, so a long list does not
            // recompile the SQL.
            String where = " delete from " + TABLE_NAME + " where " + COLUMNS[COL_ABSOLUTE_PATH] + " = ?";
            newStatement = db.compileStatement(where);
            // The transaction is opened after compiling; commit happens only when
            // setTransactionSuccessful is reached, so a failed delete at any path undoes the whole
            // batch.
            db.beginTransaction();
            for (String key : pathList) {
                newStatement.bindString(1, key);
                newStatement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.d(ex);
        } finally {
            // endTransaction commits when the transaction was marked successful and rolls back
            // otherwise; the statement is closed after that.
            if (db != null) db.endTransaction();
            if (newStatement != null) newStatement.close();
        }

    }

    /**
     * Returns the first row whose book_id matches, deleted or not, in table order; the first
     * argument does not change the query, and no match or a failure gives null.
     */
    public synchronized BookshelfItem findFirstByBookId( String bookId, boolean first) {
        BookshelfItem item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            String sql = "select *" + " from " + TABLE_NAME + " t where " + "t." + COLUMNS[COL_BOOK_ID] + "=? ";
            String[] args = new String[]{bookId};
            if (db == null || !db.isOpen()) {
                return null;
            }

            cursor = db.rawQuery(sql, args);
            // moveToFirst is false on an empty cursor, so the count check adds nothing beyond it.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                item = cursorToItem(cursor);
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        return item;
    }

    /**
     * Same query as findFirstByBookId without the flag argument; the row returned is whichever
     * SQLite yields first.
     */
    public synchronized BookshelfItem findItemByBookId( String bookId) {
        BookshelfItem item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            String sql = "select *" + " from " + TABLE_NAME + " t where " + "t." + COLUMNS[COL_BOOK_ID] + "=?";
            String[] args = new String[]{bookId};
            if (db == null || !db.isOpen()) {
                return null;
            }

            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                item = cursorToItem(cursor);
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        return item;
    }

    /**
     * 按书籍 id 查找 res_type 为 147149 的记录
     *
     * @param bookId bookId
     */

    public synchronized BookshelfItem findByBookIdAndResType( String bookId) {

        // Returns the first row that matches both the book id and res_type 147149, or null.
        BookshelfItem item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            String sql = "select *" + " from " + TABLE_NAME + " t where " + "t." + COLUMNS[COL_BOOK_ID] + "=? and " + "t." + COLUMNS[COL_RES_TYPE] + "=? ";
            // The res_type value is bound as text and compared through the column's integer
            // affinity, the same way del_flag "0" is in findActiveByBookId.
            String[] args = new String[]{bookId, "147149"};
            if (db == null || !db.isOpen()) {
                return null;
            }

            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                item = cursorToItem(cursor);
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        return item;
    }


    /**
     * 删除.bpt文件
     */
    public void deleteBptFiles() {

        // Deletes every file ending in ".bpt" in the bookshelf cover directory; onCreate and
        // upgrades from versions below 8 call it, so cached files and a new or migrated table
        // start out together.
        File file = new File(BookshelfUtils.getCoverDir().getAbsolutePath());
        if (file.exists()) {
            // The filter is a case-sensitive suffix test, so "x.BPT" is kept.
            File[] bptFiles = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".bpt");
                }
            });
            for (File bptFile : bptFiles) {
                bptFile.delete();
            }
        }
    }

    /**
     * 按指定路径更新，没有记录时插入
     *
     * @param database
     * @param absolutePath 绝对路径
     * @param item
     */
    public synchronized void upsertItemAt(SQLiteDatabase database, String absolutePath, BookshelfItem item) {

        // Writes the item over the row keyed by absolutePath, which may differ from item.path, and
        // so renames that row to item.path; with no row there, the item is inserted with read_time
        // set to now.
        if (database == null) return;

        if (TextUtils.isEmpty(absolutePath) || item == null) {
            return;
        }

        // prepareItem runs before the values are built, so its changes are stored;
        // upsertItemNoCheck is the variant that skips it.
        BookshelfManager.prepareItem(item);
        try {
            String where = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{absolutePath};
            ContentValues cv = toContentValues(item);
            if (cv == null) {
                return;
            }
            // The match uses absolutePath while the values carry item.path, so updating at an old
            // path moves the row to the new one in one statement.
            int i = database.update(TABLE_NAME, cv, where, args);
            if (i <= 0) {
                markReadTime(item);
                cv.put(COLUMNS[COL_READ_TIME], Long.valueOf(item.lastOpenTime));
                database.insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Null-tolerant close used by every query method's finally block; a failure while closing is
     * logged and does not propagate.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

    }

    /**
     * Overridden only to add synchronized; the body delegates to the base class, so calls through
     * this method and through super.getWritableDatabase() get the same connection.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * 更新或插入新的item
     *
     * @param item
     */

    public synchronized void upsertItem(BookshelfItem item) {
        // Updates the row at item.path with the whole item or inserts it, using the helper's own
        // writable connection; saveReadRecord uses it for its last-resort insert.
        if (item == null) {
            return;
        }
        // Runs BookshelfManager.prepareItem on the caller's item before it is stored, so that the
        // stored values include whatever prepareItem fills.
        BookshelfManager.prepareItem(item);
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            String where = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{item.path};
            ContentValues cv = toContentValues(item);
            int i = db.update(TABLE_NAME, cv, where, args);
            if (i <= 0) {
                markReadTime(item);
                cv.put(COLUMNS[COL_READ_TIME], Long.valueOf(item.lastOpenTime));
                db.insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Opens the helper's writable database and delegates to upsertItemAt, so oldPath selects the
     * row and item.path becomes its new key.
     */
    public synchronized void upsertItemDefault(String oldPath, BookshelfItem item) {
        try {
            upsertItemAt(super.getWritableDatabase(), oldPath, item);
        } catch (Exception e) {
            Logger.d(e);
        }
    }
    
    /**
     * Removes the row at path for good from a database the caller passes in; an empty path or a
     * closed or read-only database does nothing.
     */
    public synchronized void deleteByPathInDb(SQLiteDatabase database, String path) {

        if (TextUtils.isEmpty(path) || database == null) {
            return;
        }
        try {

            if (database == null || !database.isOpen() || database.isReadOnly()) {
                return;
            }

            String selection = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{path};
            database.delete(TABLE_NAME, selection, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }


    /**
     * 删除操作
     *
     * @param path
     */

    public synchronized void deleteByPath(String path) {
        // Hard delete through the helper's own connection; compare markDeleted, which keeps the
        // row and only sets del_flag.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {

            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }

            String selection = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{path};
            db.delete(TABLE_NAME, selection, args);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 更新状态
     *
     * @param path  绝对路径
     * @param bookId bookId
     * @param state 状态
     */
    public synchronized void updateStateByBookId(String path, String bookId, ItemState state) {

        // Sets flag to the state for rows with this book id, falling back to the row at path and
        // then to inserting a new row built for path; every argument must be present and the id
        // must not be "0".
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(path) || state == null || "0".equals(bookId)) {
            return;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return;
            }

            // Matching by book_id can update several rows, and each of them gets the same state.
            String where = COLUMNS[COL_BOOK_ID] + "=?";
            String[] args = new String[]{bookId};
            ContentValues cv = new ContentValues();
            cv.put(COLUMNS[COL_FLAG], Integer.valueOf(state.ordinal()));
            //如果这本书籍不存在，就重新插入
            int i = db.update(TABLE_NAME, cv, where, args);
            // An EPUB's history carries its own identifier, while its shelf row keeps its title: found by path.
            if (i <= 0) {
                i = db.update(TABLE_NAME, cv, COLUMNS[COL_ABSOLUTE_PATH] + " = ? ", new String[]{path});
            }
            // Both updates missed, so BookshelfManager builds an item for path in the requested
            // state, and it is inserted with read_time set to now.
            if (i <= 0) {
                BookshelfItem item = BookshelfManager.buildItem(path,state);
                cv = toContentValues(item);
                markReadTime(item);
                cv.put(COLUMNS[COL_READ_TIME], Long.valueOf(item.lastOpenTime));
                db.insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Loads the active rows with file_type 0, that is, the book entries as opposed to the
     * file_type 1 rows from createItem; no rows, a read-only database or a failure give null.
     */
    public synchronized ArrayList<BookshelfItem> queryBookshelfItems() {
        ArrayList<BookshelfItem> result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return null;
            }

            // No ORDER BY is given, so callers that need an order must sort the list themselves.
            String selection = COLUMNS[COL_FILE_TYPE] + " = 0  and " + COLUMNS[COL_DEL_FLAG] + "= 0";
            cursor = db.query(TABLE_NAME, COLUMNS, selection, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            final int count = cursor.getCount();
            if (count <= 0) {
                return null;
            }
            result = new ArrayList<BookshelfItem>(count);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BookshelfItem item = cursorToItem(cursor);
                if (item != null) {
                    result.add(item);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Runs once when the file is first created: it builds the table at the current schema and
     * removes ".bpt" files in the cover directory; errors are only logged.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_SQL);
            deleteBptFiles();
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * i is the old schema version; every step is tested against it, so one pass handles any
     * starting version, for example from 5 the ".bpt" files are removed and support_des is added,
     * while from 2 the table is rebuilt and neither ALTER runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int l) {
        try {

            // Versions below 3 lose every row: the table is dropped and recreated at the current
            // schema, which already has both later columns.
            if (i < 3) {
                db.execSQL("drop table if exists " + TABLE_NAME);
                db.execSQL(CREATE_TABLE_SQL);
            }
            // Only a version-3 file lacks custom_cover; it is added before support_des below,
            // which keeps the physical column order equal to COLUMNS.
            if (i >= 3 && i < 4) {
                db.execSQL("alter table " + TABLE_NAME + " add custom_cover VARCHAR");
            }
            // Every upgrade from below 8 clears ".bpt" files in the cover directory, just as a
            // fresh create does.
            if (i < 8) {
                deleteBptFiles();
            }
            // Files from versions 3 to 6 get support_des; all steps share one try, so a failing
            // ALTER skips the remaining steps and is only logged.
            if (i >= 3 && i < 7) {
                // 添加 support_des 字段
                db.execSQL("alter table " + TABLE_NAME + " add support_des VARCHAR");
            }

        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Returns the non-null book ids ordered by read_time, newest first, joined as ",id1,id2," with
     * a leading and trailing comma; no rows gives null, and any exception gives null.
     */
    public synchronized String buildRecentBookIds(String supportIds) {
        StringBuffer localBookId = null;
        SQLiteDatabase db;
        try {
            db = super.getWritableDatabase();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(" Select book_id From ");
            stringBuffer.append(TABLE_NAME);
            // Soft-deleted rows are not filtered out, so they appear in the list too.
            stringBuffer.append(" Where book_id is not null ");
            // supportIds is pasted into the SQL text unchanged, so it must already be a
            // comma-separated list of valid SQL literals, for example "'a','b'"; its ids are left
            // out of the result.
            if (!TextUtils.isEmpty(supportIds)) {
                stringBuffer.append(" And book_id  not in (");
                stringBuffer.append(supportIds);
                stringBuffer.append(") ");
            }
            stringBuffer.append(" Order By read_time DESC ");
            Cursor cursor = db.rawQuery(stringBuffer.toString(), null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    // The leading comma, plus one after each id, lets callers look for an exact id
                    // by searching for ",id,": two rows "12" and "34" give ",12,34,".
                    localBookId = new StringBuffer(",");
                    for (int i = 0; i < count; i++) {
                        String bookid = cursor.getString(0);
                        // The real-voice suffix is stripped from each id, so a stored "12" plus
                        // that suffix is reported as "12", and a book stored both ways appears
                        // twice.
                        localBookId.append(bookid.replace(RealVoiceActivity.realVoiceSuffix, ""));
                        localBookId.append(",");
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            // The shared connection is closed here; SQLiteOpenHelper opens a new one on the next
            // get...Database call.
            db.close();
        } catch (Exception ex) {
            return null;
        }
        return localBookId == null ? null : localBookId.toString();
    }

    /**
     * 更新或插入新的item
     *
     * @param item
     */

    public synchronized void upsertItemNoCheck(BookshelfItem item) {
        // Same update-or-insert as upsertItem, but without the prepareItem step, so the item is
        // stored exactly as the caller filled it.
        if (item == null) {
            return;
        }
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            String where = COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{item.path};
            ContentValues cv = toContentValues(item);
            int i = db.update(TABLE_NAME, cv, where, args);
            if (i <= 0) {
                markReadTime(item);
                cv.put(COLUMNS[COL_READ_TIME], Long.valueOf(item.lastOpenTime));
                db.insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 查找分类下是否有相同的文件或者目录
     *
     * @param baseclass
     * @param key
     * @return
     */
    public synchronized boolean existsByNameAndClass( String baseclass, String key) {

        // True when an active row in baseclass has exactly this file name; both arguments must be
        // non-empty, and a read-only database or a failure gives false.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (TextUtils.isEmpty(baseclass)) {
            return false;
        }

        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Selecting only _id is enough because the caller only needs to know whether a row
            // exists; the cursor's row count gives the answer.
            String sql = "select t." + COLUMNS[COL_ID] + " from " + TABLE_NAME + " t where " + "t." + COLUMNS[COL_FILE_NAME] + "=? and " + "t." + COLUMNS[COL_BOOK_CLASS] + "=? and " + "t." + COLUMNS[COL_DEL_FLAG] + "= 0";
            String[] args = new String[]{key, baseclass};
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return false;
            }

            cursor = db.rawQuery(sql, args);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * 查看是否存在
     *
     * @param path
     * @return
     */
    public synchronized boolean existsByAbsolutePath(String path) {

        // True when any row, active or soft-deleted, has this exact path; an empty path, a
        // read-only database or a failure gives false.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sql = "select t." + COLUMNS[COL_ID] + " from " + TABLE_NAME + " t where " + "t." + COLUMNS[COL_ABSOLUTE_PATH] + "=? ";
            String[] args = new String[]{path};
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return false;
            }

            cursor = db.rawQuery(sql, args);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * 查看该路径的记录是否存在
     *
     * @param path
     * @return
     */
    public synchronized boolean containsPath(String path) {

        // Same check as existsByAbsolutePath: deleted rows count as present, and failures give
        // false.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sql = "select t." + COLUMNS[COL_ID] + " from " + TABLE_NAME + " t where " + "t." + COLUMNS[COL_ABSOLUTE_PATH] + "=?";
            String[] args = new String[]{path};
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return false;
            }

            cursor = db.rawQuery(sql, args);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * 查看是否存在
     *
     * @param bookClass
     * @return
     */
    public synchronized boolean existsByBookClass(String bookClass) {

        // True when any row, deleted ones included, belongs to this class, so a class whose
        // entries were all soft-deleted still exists by this test.
        if (TextUtils.isEmpty(bookClass)) {
            return false;
        }

        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sql = "select t." + COLUMNS[COL_ID] + " from " + TABLE_NAME + " t where " + "t." + COLUMNS[COL_BOOK_CLASS] + "=? ";
            String[] args = new String[]{bookClass};
            if (db == null || !db.isOpen() || db.isReadOnly()) {
                return false;
            }

            cursor = db.rawQuery(sql, args);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * The inverse of containsPath, with a different result on failure: true only when the query
     * ran and found no row for key, while an empty key, a read-only database or an exception all
     * give false.
     */
    public synchronized boolean isPathMissing(String key) {
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {

            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDatabase();
                String sql = "select t." + COLUMNS[COL_ID] + " from " + TABLE_NAME + " t where " + "t." + COLUMNS[COL_ABSOLUTE_PATH] + "=?";
                String[] args = new String[]{key};
                if (db == null || !db.isOpen() || db.isReadOnly()) {
                    return result;
                }

                cursor = db.rawQuery(sql, args);
                // The empty branch leaves result false when a row exists; only a null cursor or a
                // zero count sets it to true.
                if (cursor != null && cursor.getCount() > 0) {
                } else {
                    result = true;
                }

            } catch (Exception e) {
                Logger.d(e);
            } finally {
                closeCursor(cursor);
            }
        }

        return result;

    }


    /**
     * True when no row at key has flag equal to ItemState.NEW.toValue(), so a row in any other
     * state still counts as missing here; an empty key, a read-only database or an exception give
     * false.
     */
    public synchronized boolean isNewItemMissing(String key) {
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {

            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDatabase();
                String sql = "select t." + COLUMNS[COL_ID] + " from " + TABLE_NAME + " t where " + "t." + COLUMNS[COL_ABSOLUTE_PATH] + "=? and " + "t." + COLUMNS[COL_FLAG] + "=? ";
                // flag is compared with the string from toValue, while toContentValues writes the
                // ordinal; the state counts as NEW only when the two represent the same number.
                String[] args = new String[]{key, ItemState.NEW.toValue()};
                if (db == null || !db.isOpen() || db.isReadOnly()) {
                    return result;
                }

                cursor = db.rawQuery(sql, args);
                if (cursor != null && cursor.getCount() > 0) {
                } else {
                    result = true;
                }

            } catch (Exception e) {
                Logger.d(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return result;

    }


}
