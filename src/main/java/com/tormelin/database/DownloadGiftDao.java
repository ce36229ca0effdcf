/*
 * Keeps a lookup table from download address to gift link in an app-private SQLite database. Each
 * constructor adds itself to a shared open count, opens the shared handle if needed and creates
 * the table. getGiftHref, save and deleteByUrl then use that handle. Each instance should call
 * close once, so the count can reach zero and the handle can be closed. Lookups, updates and
 * deletes all match on the exact DownloadUrl value.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;

/**
 * Stores one gift link per download address in the private database "DownloadGiftDB". The handle
 * is static, so all instances share it; a constructor reuses it while open, and it is closed once
 * every instance has called close.
 */
public class DownloadGiftDao {

    private static final String dbName = "DownloadGiftDB";
    private static SQLiteDatabase database;
    /**
     * Number of instances not yet closed. It rises in each constructor even when opening the
     * database fails, and falls once per instance in close.
     */
    private static int openCount;
    /**
     * Per-instance guard, so repeated close calls on one object lower openCount only once.
     */
    private boolean closed;
    private static final String tableName = "DownloadGift";

    public DownloadGiftDao() {
        StringBuffer sBuffer;

        try {
            synchronized (DownloadGiftDao.class) {
                // Counted before the open so that a later close balances it. For example, two
                // instances give 2: the first close leaves 1 and the handle open, and the second
                // reaches 0 and closes it.
                openCount++;
                // A handle closed by an earlier close is replaced, so an instance created after
                // all others have closed gets a fresh one.
                if (database == null || !database.isOpen()) {
                    database = ApplicationInit.appContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
                }
            }
            sBuffer = new StringBuffer();
            sBuffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sBuffer.append("DownloadUrl VARCHAR, ");
            sBuffer.append("GiftHref VARCHAR");
            sBuffer.append(");");
            // IF NOT EXISTS makes this harmless on every construction after the first. It runs
            // outside the lock, on the shared handle.
            database.execSQL(sBuffer.toString());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void close() {
        try {
            synchronized (DownloadGiftDao.class) {
                if (!closed) {
                    closed = true;
                    openCount--;
                }
                // Only the last outstanding instance closes the handle. The static field keeps the
                // closed object, which the next constructor detects through isOpen.
                if (openCount == 0 && database != null && database.isOpen()) {
                    database.close();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    public boolean deleteByUrl(String downloadUrl) {
        try {
            if (database == null)
                return false;

            StringBuilder sql = new StringBuilder();
            sql.append("Delete FROM ").append(tableName).append(" where ").append("DownloadUrl").append(" = ?").append(";");
            // The address is bound as an argument, and every row with that exact address is
            // removed. True means the statement ran, not that a row existed.
            database.execSQL(sql.toString(), new String[]{downloadUrl});
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    //根据DownloadUrl（下载地址）获取 GiftHref（礼物链接）
    public String getGiftHref(String downloadUrl) {
        Cursor c = null;
        String giftHref = "";
        if (database == null)
            return null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select").append(" * ").append("from ").append(tableName).append(" where ").append("DownloadUrl").append(" = ?").append(";");
            c = database.rawQuery(sql.toString(), new String[]{downloadUrl});
            // With no matching row the empty string is returned, while a null handle returns null,
            // so callers can see two different not-found values.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Column 1 is GiftHref because the table holds DownloadUrl and then GiftHref. With
                // duplicate addresses, only the first row read is used.
                giftHref = c.getString(1);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            closeCursor(c);
        }
        return giftHref;
    }

    //存入下载地址和礼物链接，已存在则更新
    public boolean save(String downloadUrl, String giftHref) {
        if (database == null)
            return false;
        Cursor c = null;
        int count = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("DownloadUrl", downloadUrl);
            values.put("GiftHref", giftHref);
            if (values.size() > 0) {
                String sql = "select count(DownloadUrl) from DownloadGift Where DownloadUrl = ?;";
                // Counts existing rows for the address to choose between update and insert. The
                // update rewrites every matching row.
                c = database.rawQuery(sql, new String[]{downloadUrl});
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    count = c.getInt(0);
                    if (count > 0) {
                        database.update(tableName, values, "DownloadUrl=?", new String[]{downloadUrl});
                    } else {
                        database.insert(tableName, null, values);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        } finally {
            closeCursor(c);
        }
        // Reached only when neither the query nor the write threw; a failure has already returned
        // false, so the flag is set only after a save that completed.
        AppUtils.setDebugFlag(true, ApplicationInit.appContext);
        return true;
    }
}
