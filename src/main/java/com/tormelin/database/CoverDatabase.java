/*
 * Keeps a SQLite table of cover records for shelf files, keyed by the md5 of each lower-cased
 * path, plus a static in-memory map from that key to cover type and cover path. Every method opens
 * the database through the helper on each call. addCover, saveCover, moveCovers and deleteByKey
 * also update the map, so lookups in fillCacheInfo stay in step once it has loaded the map from
 * all rows with delete_flag 0. Renames insert rows under new keys and flag the old rows with
 * delete_flag 1 instead of removing them, while importCovers bulk-inserts rows for files under a
 * folder that have no row yet. Most methods catch and log exceptions rather than passing them to
 * callers.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookShelfItem;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.bookshelf.ShelfTag;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.md5.Md5Calculator;
import com.tormelin.changdulib.storage.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each instance opens BookShelf.db through the application context, but the cover map and the
 * database field are static, so every instance shares them.
 */
public class CoverDatabase extends SQLiteOpenHelper {

    /**
     * 保存时间的类
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private static final String DB_NAME = "BookShelf.db";

    /**
     * Raising this runs onUpgrade, which only acts when the stored version is 1.
     */
    private static final int dbVersion = 2;

    // 存放书架封面缓存
    private static HashMap<String, ShelfTag> cacheEntries;

    /**
     * 书架封面信息表
     */
    private static final String coversTable = "CoversTable";

    /**
     * 书架封面信息表
     */
    private static final String createTableSql = "CREATE TABLE IF NOT EXISTS "
            + coversTable + " (_id integer primary key autoincrement, "
            + "filename_md5 text, " + "type int, " + "cover_path text, "
            + "short_path text, " + "file_size long, " + "content_md5 text, "
            + "last_modify_time long, " + "upload_state int, "
            + "lib_root text, " + "delete_flag int) ";

    /**
     * Set in onCreate and deleteByContentMd5, and closed in close().
     */
    private static SQLiteDatabase database;

    /**
     * SQLiteOpenHelper opens nothing here; the file is opened, and onCreate or onUpgrade run, on
     * the first getWritableDatabase or getReadableDatabase call.
     */
    public CoverDatabase() {
        super(ApplicationInit.appContext, DB_NAME, null, dbVersion);
    }

    /**
     * 往数据库中插入相关数据
     *
     * @param values
     */
    private void insertValues(ContentValues values) {
        try {
            // The row id returned by insert is not checked, so a failed insert that does not throw
            // goes unnoticed.
            SQLiteDatabase database = this.getWritableDatabase();
            if (database != null)
                database.insert(coversTable, null, values);
        } catch (Exception e) {
            Logger.d("BookShelfDataBase Error" + e.toString());
        }
    }

    /**
     * Maps item fields onto columns by position: path to filename_md5, author to cover_path, cover
     * to short_path, lastReadTime to file_size, remark to content_md5, tag to last_modify_time,
     * count to upload_state, source to lib_root and flags to delete_flag; loadAllCovers and
     * fillCoverInfo read them back with the same mapping.
     */
    private void insertCoverInfo(BookShelfItem bookShelfItem) {
        ContentValues values = new ContentValues();
        values.put("filename_md5", bookShelfItem.path);
        values.put("type", bookShelfItem.type);
        values.put("cover_path", bookShelfItem.author);
        values.put("short_path", bookShelfItem.cover);
        values.put("file_size", bookShelfItem.lastReadTime);
        values.put("content_md5", bookShelfItem.remark);
        values.put("last_modify_time", bookShelfItem.tag);
        values.put("upload_state", bookShelfItem.count);
        values.put("lib_root", bookShelfItem.source);
        values.put("delete_flag", bookShelfItem.flags);
        this.insertValues(values);
    }

    /**
     * Only touches the map once fillCacheInfo has built it; before that, writes go to the table
     * alone and the later full load picks them up. The label holds the cover path and the index
     * holds the type.
     */
    private void putCacheEntry(String bookFileName, int type, String coverPath) {
        if (cacheEntries != null) {
            ShelfTag coverType = new ShelfTag();
            coverType.label = coverPath;
            coverType.index = type;
            cacheEntries.put(bookFileName, coverType);
        }
    }

    /**
     * Walks src recursively while building a parallel path under parent: each child's new parent
     * is parent plus separator plus the child's name. Every directory and file maps
     * md5(lower-cased parent path) to {parent path, src path}. Example: parent /lib/x and src /s/x
     * holding file a give entries for /lib/x with {"/lib/x", "/s/x"} and for /lib/x/a with
     * {"/lib/x/a", "/s/x/a"}.
     */
    private void collectFiles(File parent, File src,
                              HashMap<String, String[]> map) {
        if (src.isDirectory()) {//插入前判断
            map.put(BookshelfUtils.md5(parent.getAbsolutePath()
                            .toLowerCase()),
                    new String[]{parent.getAbsolutePath(),
                            src.getAbsolutePath()}
            );

            File[] files = src.listFiles();

            for (int i = 0; i < files.length; i++) {
                File f = new File(parent.getAbsolutePath() + File.separator
                        + files[i].getName());

                collectFiles(f, files[i], map);
            }

        } else {
            map.put(BookshelfUtils.md5(parent.getAbsolutePath()
                            .toLowerCase()),
                    new String[]{parent.getAbsolutePath(),
                            src.getAbsolutePath()});
        }
    }

    /**
     * Builds the whole mirrored map, then removes each key already present in filename_md5,
     * flagged rows included, so only paths with no row at all remain. Returns null when no
     * database is available; after an exception, the map is returned with whatever removals were
     * made before it.
     */
    private HashMap<String, String[]> findUnindexedFiles(File parent, File src) {
        HashMap<String, String[]> map = new HashMap<>();
        collectFiles(parent, src, map);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db == null)
                return null;

            cursor = db.query(coversTable, new String[]{"filename_md5"},
                    null, null, null, null, null);

            if (cursor != null) {
                int count = cursor.getCount();

                // An empty table means every collected path is new.
                if (count == 0)
                    return map;

                for (int i = 0; i < count; ++i) {
                    cursor.moveToPosition(i);
                    if (map.get(cursor.getString(0)) != null)
                        map.remove(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return map;
    }

    /**
     * 添加一条封面记录，封面路径为相对于读取根目录的相对路径
     *
     * @param filename
     * @param type
     * @param coverPath 相对于读取根目录的相对路径
     */
    public void addCover(String filename, int type, String coverPath) {
        // A missing file is skipped. Otherwise the row stores the file's length and modification
        // time, an empty content_md5 and no short_path; rows already present under the same key
        // are left in place.
        File file = new File(filename);

        if (!file.exists()) {
            Logger.trace();
            return;
        }

        // From here filename holds the key, which is also what the map entry below is stored
        // under, so paths that differ only in letter case share one key.
        filename = BookshelfUtils.md5(filename.toLowerCase());

        ContentValues values = new ContentValues();
        values.put("filename_md5", filename);
        values.put("type", type);
        values.put("cover_path", coverPath);
        values.put("file_size", file.length());
        values.put("content_md5", "");

        Date date = new Date(file.lastModified());
        values.put("last_modify_time", this.dateFormat.format(date));

        values.put("upload_state", 0);
        values.put("lib_root", "lib");
        values.put("delete_flag", 0);

        this.insertValues(values);

        this.putCacheEntry(filename, type, coverPath);
    }

    /***
     * 查询所有的封面图片
     */
    public Cursor queryAllCovers() {
        // Returns every row, flagged ones included; the caller owns the cursor and must close it.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.query(coversTable, null, null, null, null, null, null);
    }

    /**
     * 重命名数据库中的相关,添加一条记录再删除原来记录的方式。
     *
     * @param from     原名称
     * @param to       文件夹的名称
     * @param isStatic 是否是直接重命名文件，若是重命名文件的话为true
     */
    public void moveCovers(String from, String to, boolean isStatic) {
        // Both from and to need a '/', since substring(0, -1) throws outside the try. formatFrom
        // is the text before from's last '/': from "/a/b/c" gives "/a/b".
        int fromSlashIndex = from.lastIndexOf('/');
        int toSlashIndex = to.lastIndexOf('/');
        String formatFrom = from.substring(0, fromSlashIndex);
        to.substring(0, toSlashIndex);

        // Any existing row at the destination key is deleted first, so the copied row does not sit
        // beside an older one.
        String filename = BookshelfUtils.md5(StorageUtils.getWritablePath(to)
                .toLowerCase());
        deleteByKey(filename);

        StringBuffer sb = null;
        String newFileName = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            if (db == null)
                return;

            String selection = null;
            String[] selectionArgs = null;

            // A file rename copies only the row whose short_path equals from. A folder rename
            // copies rows whose short_path starts with from, plus the row equal to formatFrom.
            if (isStatic) {
                selection = "short_path =? and delete_flag=0";// 重命名最终的文件夹
                selectionArgs = new String[]{from};
            } else {
                selection = "(short_path like ? or short_path = ?) and delete_flag=0";// 重命名文件夹路径
                selectionArgs = new String[]{from + "%", formatFrom};
            }

            cursor = db.query(coversTable, new String[]{"filename_md5",
                            "type", "cover_path", "short_path", "file_size", "content_md5",
                            "last_modify_time", "upload_state", "lib_root", "delete_flag"},
                    selection, selectionArgs, null, null, null);

            // All copies go into one INSERT ... SELECT v1 UNION ALL SELECT v2 statement, so a
            // single execSQL writes every new row.
            sb = new StringBuffer(8192);

            sb.append("insert into ");
            sb.append(coversTable);
            sb.append("(filename_md5,type,cover_path,short_path,file_size,content_md5,last_modify_time,upload_state,lib_root,delete_flag)");
            sb.append(" select ");
            if (cursor != null) {
                int count = cursor.getCount();
                // With no matching rows, the method returns before any SQL runs; the finally block
                // still closes the cursor.
                if (count == 0)
                    return;
                for (int i = 0; i < count; ++i) {
                    cursor.moveToPosition(i);
                    if (i != 0) {
                        sb.append(" union all select ");
                    }

                    // For a row inside the moved folder, the new path is to plus the part of
                    // short_path after formatFrom and the separator that follows it. With
                    // formatFrom "/a/b" (length 4) and short_path "/a/b/c/d", substring(5) gives
                    // "c/d", which is appended to to after a '/'.
                    if (!isStatic
                            && !cursor.getString(3).equals(formatFrom)) { // 重命名 文件夹内文件
                        // Rows equal to formatFrom, and every row in a file rename, take to itself
                        // as the new path.
                        newFileName = to + "/"
                                + cursor.getString(3)
                                .substring(formatFrom.length() + 1);
                    } else // 重命名最终的文件或文件夹
                        newFileName = to;

                    // The new key follows the same rule as addCover: md5 of the lower-cased
                    // writable path.
                    filename = BookshelfUtils.md5(StorageUtils
                            .getWritablePath(newFileName).toLowerCase());

                    sb.append('\'');
                    sb.append(filename);
                    // The map moves the entry from the old key to the new one, keeping the row's
                    // type and cover_path.
                    removeCacheEntry(cursor.getString(0));
                    putCacheEntry(filename, cursor.getInt(1),
                            cursor.getString(2));

                    sb.append("',");
                    sb.append(cursor.getString(1));
                    sb.append(',');
                    // A null cover_path becomes the SQL literal null; otherwise the value goes in
                    // unquoted, as a number.
                    if (cursor.isNull(2))
                        sb.append("null");
                    else
                        sb.append(cursor.getInt(2));
                    sb.append(",'");
                    // 路径中的单引号需转义
                    sb.append(newFileName.replace("'", "''"));
                    sb.append("',");
                    sb.append(cursor.getLong(4));
                    sb.append(",'");
                    sb.append(cursor.getString(5));

                    sb.append("','");

                    // The copy gets the current time, unless the stored time lies in the future,
                    // in which case it gets the stored time plus one second. Example: stored
                    // 12:00:05 and now 12:00:00 give 12:00:06. parseTime returns -1 for empty or
                    // unparsable text, so such rows get now.
                    Date date = new Date();
                    String time = cursor.getString(6);
                    String saveTime;
                    if (this.parseTime(time) > date.getTime()) {
                        Date r = new Date(this.parseTime(time) + 1000);
                        saveTime = dateFormat.format(r);
                    } else
                        saveTime = dateFormat.format(date);
                    sb.append(saveTime);
                    sb.append("',");
                    sb.append(cursor.getInt(7));
                    sb.append(",'");
                    sb.append(cursor.getString(8));
                    sb.append("',");
                    sb.append(cursor.getInt(9));
                }
            }

            // The insert runs before the old rows are flagged. The update reuses the same
            // selection and arguments so it targets the rows that were copied.
            db.execSQL(sb.toString());
            sb.setLength(0);
            sb.append("update CoversTable set delete_flag = 1, last_modify_time = datetime('now', 'localtime') ");
            sb.append(" where ");

            sb.append(selection);
            db.execSQL(sb.toString(), selectionArgs);
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * 上传完成封面图片后更新数据库中相关的信息。
     *
     * @param content_md5
     */

    public void markUploaded(String content_md5) {
        // Every row sharing this content md5 is marked uploaded, flagged rows included.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("upload_state", 1);

            db.update(coversTable, values,
                    "content_md5=?", new String[]{content_md5});
        } catch (java.lang.Exception e) {
            Logger.d("BookShelfDataBase Error" + e.toString());
        }
    }

    /**
     * 上传完成封面图片列表 后更新数据库
     *
     * @param fileNameMd5List
     */
    public void markUploadedList(ArrayList<String> fileNameMd5List) {
        // Runs one update per key with no transaction, so an exception part-way leaves earlier
        // rows already marked; a null list throws inside the try and is only logged.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("upload_state", 1);

            int size = fileNameMd5List.size();

            for (int i = 0; i < size; i++) {
                db.update(coversTable, values,
                        "filename_md5=?", new String[]{fileNameMd5List.get(i)});
            }
        } catch (java.lang.Exception e) {
            Logger.d("BookShelfDataBase Error" + e.toString());
        }
    }

    /**
     * 更新封面的信息
     *
     * @param filename
     * @param type
     * @param coverPath
     */
    public void updateCover(String filename, int type, String coverPath) {
        // Changes only type, cover_path and the time on an existing row; a missing key updates
        // nothing, and the in-memory map is not touched here.
        filename = BookshelfUtils.md5(filename.toLowerCase());
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("cover_path", coverPath);

            Date date = new Date();
            values.put("last_modify_time", dateFormat.format(date));

            db.update(coversTable, values, "filename_md5=?",
                    new String[]{filename});
        } catch (java.lang.Exception e) {
            Logger.d("BookShelfDataBase Error" + e.toString());
        }

    }

    /**
     * 从 封面文件中更新相关的信息
     *
     * @param filename
     */
    public void refreshCoverFromFile(String filename) {
        // Loads the live row into a fresh item, or defaults when none exists, then rewrites it
        // through saveCover with now set, refreshing size and time from the file.
        BookShelfItem bookShelfItem = new BookShelfItem();
        this.fillCoverInfo(filename, bookShelfItem);
        saveCover(bookShelfItem, filename, true);
    }

    /**
     * Replaces the row for the item's key: fills in a content md5 and size from the file, settles
     * the time, and stores short_path relative to the base root. It then deletes the old row and
     * inserts the new one. A null item does nothing.
     */
    public void saveCover(BookShelfItem bookShelfItem, String filePath, boolean now) {
        if (bookShelfItem == null)
            return;

        File file = new File(filePath);
        if (file.exists()) {
            // Files without a stored md5 have it computed from their contents; folders get null.
            if (StringUtil.isEmpty(bookShelfItem.remark))// 如果书籍文件的md5值为空
            {
                if (file.isFile())
                    bookShelfItem.remark = new Md5Calculator()
                            .calculate(filePath);
                else
                    bookShelfItem.remark = null;

            }

            // When not forced, an item with no time takes the file's modification time.
            if (!now && StringUtil.isEmpty(bookShelfItem.tag)) {
                Date date = new Date(file.lastModified());
                bookShelfItem.tag = this.dateFormat.format(date);
            }
            if (file.isFile())
                bookShelfItem.lastReadTime = file.length();
            else
                // 如果是文件夹的话，让大小为0
                bookShelfItem.lastReadTime = 0;
        }

        // A forced save, or one still lacking a time, gets now, or the stored time plus one second
        // when that lies in the future, so a rewrite never moves the time backwards.
        if (now || StringUtil.isEmpty(bookShelfItem.tag)) {
            Date date = new Date();

            if (this.parseTime(bookShelfItem.tag) > date.getTime()) {
                Date r = new Date(this.parseTime(bookShelfItem.tag) + 1000);

                bookShelfItem.tag = dateFormat.format(r);
            } else
                bookShelfItem.tag = dateFormat.format(date);

        }

        // A non-empty author, which is stored as cover_path, forces type 2.
        if (!StringUtil.isEmpty(bookShelfItem.author)) {
            bookShelfItem.type = 2;
        }

        bookShelfItem.cover = StorageUtils.stripBaseRoot(filePath);

        // The key is derived from filePath only when the item does not already carry one.
        if (StringUtil.isEmpty(bookShelfItem.path))
            bookShelfItem.path = BookshelfUtils.md5(filePath.toLowerCase());

        // Delete then insert, so the row gets a fresh _id and any older row under the key is gone.
        deleteByKey(bookShelfItem.path);

        insertCoverInfo(bookShelfItem);

        // The map's label is the author value, which is the same value that was written to
        // cover_path.
        this.putCacheEntry(bookShelfItem.path, bookShelfItem.type,
                bookShelfItem.author);
    }

    /**
     * 导入数据库中没有的文件信息
     *
     * @param libRoot
     */
    public void importCovers(String libRoot, String srcFolder) {
        // Mirrors srcFolder under libRoot, keeps only paths with no row yet, and writes one
        // multi-row insert with type 0, null cover_path, upload_state 0, lib_root 'lib' and
        // delete_flag 0.
        try {
            StringBuffer sb = new StringBuffer(
                    "insert into "
                            + coversTable
                            + "(filename_md5,type,cover_path,short_path,file_size,content_md5,last_modify_time,upload_state,lib_root,delete_flag) select ");
            File lib = new File(StorageUtils
                    .getWritablePath(libRoot));
            File src = new File(StorageUtils.getWritablePath(srcFolder));

            HashMap<String, String[]> filePathHashMap = findUnindexedFiles(lib, src);

            if (filePathHashMap == null || filePathHashMap.size() == 0)
                return;

            // Counts appended rows, so the union separator is added only before the second and
            // later rows.
            int index = 1;

            Iterator<Map.Entry<String, String[]>> it = filePathHashMap
                    .entrySet().iterator();
            Md5Calculator dMD5 = new Md5Calculator();
            while (it.hasNext()) {
                Map.Entry<String, String[]> entry = it.next();
                String key = entry.getKey();
                String[] wPath = entry.getValue();

                File file = new File(wPath[1]);
                // Entries whose source file no longer exists are logged and left out.
                if (file.exists()) {
                    if (index != 1)
                        sb.append(" union all select ");
                    // filename_md5
                    sb.append('\'');
                    sb.append(key);
                    sb.append("',0,null,'");

                    // 路径中的单引号需转义
                    sb.append(String.valueOf(StorageUtils.stripBaseRoot(wPath[0]))
                            .replace("'", "''"));
                    sb.append("',");
                    // The size comes from the source file, while the md5 below is computed from
                    // the mirrored path under libRoot, and only when the source is a file.
                    sb.append(file.length());
                    String md5 = "";
                    if (file.isFile())
                        md5 = dMD5.calculate(new File(wPath[0])
                                .getAbsolutePath());
                    sb.append(",'" + md5 + "',");
                    // The time is filled in by SQLite, in the same text layout as dateFormat.
                    sb.append("datetime('now', 'localtime')");

                    // upload_state
                    sb.append(",0,'lib',0");
                    index++;
                } else {
                    Logger.d("file not exist !");
                }
            }

            SQLiteDatabase db = this.getWritableDatabase();

            if (db == null)
                return;

            db.execSQL(sb.toString());
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    @Override
    public synchronized void close() {
        // Closes the helper, then the static handle kept by onCreate or deleteByContentMd5.
        super.close();
        if (database != null)
            database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the handle in the static field that close() later shuts.
        database = db;
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the columns that version 1 lacked; any other old version is left as is. If one add
        // throws, for example because the column already exists, the remaining adds are skipped
        // and the error is logged.
        if (oldVersion == 1) {
            try {
                db.execSQL("alter table " + coversTable + " add short_path text");
                db.execSQL("alter table " + coversTable + " add file_size long");
                db.execSQL("alter table " + coversTable + " add content_md5 text");
                db.execSQL("alter table " + coversTable + " add last_modify_time long");
                db.execSQL("alter table " + coversTable + " add upload_state int");
                db.execSQL("alter table " + coversTable + " add lib_root text");
                db.execSQL("alter table " + coversTable + " add delete_flag int");
                db.setVersion(newVersion);
            } catch (Exception e) {
                Logger.d("BookShelfCoversDBHelper Error:" + e.toString());
            }
        }
    }

    /**
     * Removes every row with this content md5, flagged or not; the in-memory map is left
     * unchanged.
     */
    public void deleteByContentMd5(String fileMD5) {
        try {
            database = getWritableDatabase();
            database.delete(coversTable, "content_md5=?",
                    new String[]{fileMD5});
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Uses the same key rule as addCover before deleting.
     */
    public void deleteByPath(String key) {
        deleteByKey(BookshelfUtils.md5(key.toLowerCase()));
    }

    /**
     * Removes the rows outright, unlike moveCovers and markDeleted, which only flag them, and
     * drops the map entry too.
     */
    public void deleteByKey(String key) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(coversTable, "filename_md5=?", new String[]{key});
            removeCacheEntry(key);
        } catch (java.lang.Exception e) {
            Logger.d("BookShelfDataBase Error" + e.toString());
        }
    }

    public void removeCacheEntry(String filename) {
        if (cacheEntries != null)
            cacheEntries.remove(filename);
    }

    /**
     * fillCoverInfo only finds rows with delete_flag 0; saveCover then rewrites the row with
     * delete_flag 1 and the current time.
     */
    public void markDeleted(String filename) {
        BookShelfItem bookShelfItem = new BookShelfItem();

        this.fillCoverInfo(filename, bookShelfItem);
        bookShelfItem.flags = 1;
        this.saveCover(bookShelfItem, filename, true);
        // saveCover has just put the key back in the map, so it is removed again here.
        removeCacheEntry(BookshelfUtils.md5(filename.toLowerCase()));
    }

    /**
     * Returns null for zero or negative times.
     */
    public String formatTime(long last_modify_time) {
        try {
            if (last_modify_time > 0) {
                return dateFormat.format(new Date(last_modify_time));
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Returns every row, flagged ones included. A null in type, file_size, upload_state or
     * delete_flag makes a parse throw, and the catch then returns only the rows read before it.
     */
    public synchronized ArrayList<BookShelfItem> loadAllCovers() {
        ArrayList<BookShelfItem> items = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selection = "1==1";

            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(coversTable, new String[]{"filename_md5", "type",
                    "cover_path", "short_path", "file_size", "content_md5",
                    "last_modify_time", "upload_state", "lib_root",
                    "delete_flag"}, selection, null, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                BookShelfItem item;
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    item = new BookShelfItem();
                    item.path = cursor.getString(0);
                    item.type = Integer.parseInt(cursor.getString(1));
                    item.author = cursor.getString(2);
                    item.cover = cursor.getString(3);
                    item.lastReadTime = Long.parseLong(cursor.getString(4));
                    item.remark = cursor.getString(5);
                    item.tag = cursor.getString(6);
                    item.count = Integer.parseInt(cursor.getString(7));
                    item.source = cursor.getString(8);
                    item.flags = Integer.parseInt(cursor.getString(9));

                    String fileRealPath = StorageUtils
                            .getWritablePath(item.cover);
                    // A missing content md5 is computed from the file at the resolved short_path,
                    // but only on the returned item; the table is not updated.
                    if (StringUtil.isEmpty(item.remark)) {
                        File file = new File(fileRealPath);
                        if (file.exists() && file.isFile()) {
                            item.remark = new Md5Calculator()
                                    .calculate(StorageUtils
                                            .getWritablePath(item.cover));
                        }
                    }

                    items.add(item);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return items;
    }

    /**
     * Reads only the live row (delete_flag 0) for the key; upload_state is not copied. On a miss
     * or an error, path is set to the key, type to 0 and author to "", and false is returned.
     */
    public synchronized boolean fillCoverInfo(String filename,
                                              BookShelfItem bookShelfItem) {
        Cursor cursor = null;
        filename = BookshelfUtils.md5(filename.toLowerCase());

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query(coversTable, new String[]{"type", "cover_path",
                    "file_size", "content_md5", "short_path", "last_modify_time",
                    "lib_root", "delete_flag"}, "delete_flag = 0 And filename_md5=?",
                    new String[]{filename}, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                bookShelfItem.path = filename;
                bookShelfItem.type = Integer.parseInt(cursor.getString(0));
                bookShelfItem.author = cursor.getString(1);
                bookShelfItem.lastReadTime = cursor.getLong(2);
                bookShelfItem.remark = cursor.getString(3);
                bookShelfItem.cover = cursor.getString(4);
                bookShelfItem.tag = cursor.getString(5);
                bookShelfItem.source = cursor.getString(6);
                bookShelfItem.flags = cursor.getInt(7);

                // The finally block still closes the cursor after this return.
                return true;
            } else {
                bookShelfItem.path = filename;
                bookShelfItem.type = 0;
                bookShelfItem.author = "";
                return false;
            }
        } catch (java.lang.Exception e) {
            Logger.d("BookShelfDataBase Error" + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        bookShelfItem.path = filename;
        bookShelfItem.type = 0;
        bookShelfItem.author = "";

        return false;
    }

    /**
     * On the first call, loads the map from every live row. It then sets title to the key and,
     * when the cached type is nonzero, copies that type to shelfKind and the parsed cover path to
     * coverType. Returns true whenever the key is cached, even with type 0. If loading fails, the
     * map stays created but partly filled, and later calls do not reload it.
     */
    public synchronized boolean fillCacheInfo(
            BookshelfItem bookShelfEntry) {
        String filename = bookShelfEntry.path;

        if (cacheEntries == null) {
            cacheEntries = new HashMap<String, ShelfTag>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = this.getReadableDatabase();

                cursor = db.query(coversTable, new String[]{"filename_md5",
                                "type", "cover_path"}, "delete_flag = 0", null, null, null,
                        null);
                if (cursor != null) {
                    int count = cursor.getCount();

                    if (count > 0) {
                        cursor.moveToFirst();
                        String key = null;
                        ShelfTag value = null;
                        for (int i = 0; i < count; ++i) {
                            value = new ShelfTag();
                            value.index = Integer.parseInt(cursor.getString(1));
                            value.label = cursor.getString(2);
                            key = cursor.getString(0);
                            cacheEntries.put(key, value);
                            cursor.moveToNext();
                        }
                    }

                }
            } catch (java.lang.Exception e) {
                Logger.d("BookShelfDataBase Error" + e.toString());
                return false;
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }

        }
        boolean result = false;

        filename = BookshelfUtils.md5(filename.toLowerCase());
        bookShelfEntry.title = filename;
        ShelfTag coverType = cacheEntries.get(filename);

        if (coverType != null) {
            if (coverType.index != 0) {
                bookShelfEntry.shelfKind = coverType.index;
                // A non-numeric label makes Integer.valueOf throw NumberFormatException, which is
                // not caught here.
                bookShelfEntry.coverType = Integer.valueOf(coverType.label);
            }
            result = true;
        }

        return result;
    }

    /**
     * 根据时间字符串来获得毫秒表示的时间
     *
     * @param time
     * @return
     */
    public long parseTime(String time) {
        // Returns -1 for empty or unparsable text, which every caller compares as earlier than
        // now.
        if (StringUtil.isEmpty(time))
            return -1;

        try {
            return dateFormat.parse(time).getTime();
        } catch (Exception e) {
            Logger.error(" error time format " + time);
            Logger.error(e);
        }
        return -1;
    }

}
