/*
 * Stores chat messages and a block list in a per-suffix SQLite database through an
 * SQLiteOpenHelper subclass. Messages are written by addMessage, addRecvMessage and
 * updateSendState. They are read back into MessageMetaData.Entry objects by createEntry, which
 * reads columns by position, so every query that feeds it must return columns in the COLUMN_ index
 * order. Message queries sort by ts1 descending, then ts_long descending, and ifShowTime and
 * getLastMessageTime rely on that order to find the newest message of a user. Most methods get the
 * database from getWritableDatabase and close it or their cursor when done; most also log failures
 * and return an empty or default result instead of throwing.
 */
package com.tormelin.zone.personal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.sql.SqlEscape;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.UniformData;
import com.tormelin.ui.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageMetaDBHelper extends SQLiteOpenHelper {

    /**
     * Positions of each column in table_message and in COLUMNS; createEntry reads a cursor by
     * these numbers, so they must match the order of select * and of the explicit column list in
     * getMainList.
     */
    private static final int COLUMN_MSG_ID = 0;
    private static final int COLUMN_UID = 1;
    private static final int COLUMN_NICK_NAME = 2;
    private static final int COLUMN_HEAD_URL = 3;
    private static final int COLUMN_IS_READ = 4;
    private static final int COLUMN_MSG = 5;
    private static final int COLUMN_TS = 6;
    private static final int COLUMN_SEND_SUCCESS = 7;
    private static final int COLUMN_IS_REPLY = 8;
    private static final int COLUMN_SHOW_TIME = 9;
    private static final int COLUMN_MSGID_S = 10;
    private static final int COLUMN_TYPE = 11;
    private static final int COLUMN_ACT = 12;
    private static final int COLUMN_TS_LONG = 13;
    private static final int COLUMN_TS1 = 14;
    private static final int COLUMN_ISSVIP = 15;
    private static final int COLUMN_HEAD_FRAME_URL = 16;

    /**
     * Column names in the same order as the COLUMN_ indexes, so COLUMNS[COLUMN_UID] is "uid";
     * upgraded tables keep this order because each ALTER TABLE appends its column at the end in
     * the same sequence.
     */
    private static final String[] COLUMNS = new String[]{
            "msg_id",
            "uid",
            "nick_name",
            "head_url",
            "is_read",
            "msg",
            "ts",
            "send_success",
            "is_reply",
            "show_time",
            "msgid_s",
            "type",
            "act",
            "ts_long",
            "ts1",
            "isVip",
            "headframeurl"
    };
    /**
     * Text layout of the ts column; addMessage, updateSendState and the version-1 upgrade parse it
     * with this pattern to fill ts_long.
     */
    public static String MESSAGE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Prefix of the file name; the constructor appends the caller's suffix and ".db", so suffix
     * "abc" gives "message_meta_abc.db".
     */
    private static final String DB_NAME = "message_meta_";
    /**
     * Each version above 1 has a matching step in onUpgrade; raising this number needs a new step
     * there, or upgraded databases will lack the new schema.
     */
    private static final int VERSION = 6;

    private static final String TABLE_MESSAGE = "table_message";
    private static final String TABLE_BLANK = "table_blank";

    /**
     * ts holds the time as text, ts_long the same time in milliseconds, and ts1 a separate
     * ordering value that all message queries sort by before ts_long.
     */
    private static final String SQL_CREATE_MESSAGE = " create table if not exists " + TABLE_MESSAGE + "(" +
            "msg_id integer primary key autoincrement, " +
            "uid text, " +
            "nick_name text, " +
            "head_url text,  " +
            "is_read integer, " +
            "msg text, " +
            "ts text, " +
            "send_success integer, " +
            "is_reply integer, " +
            "show_time integer, " +
            "msgid_s long, " +
            "type int, " +
            "act VARCHAR, " +
            "ts_long long, " +
            "ts1 long," +
            "isVip integer, " +
            "headframeurl VARCHAR" +
            ")";
    /**
     * Block list keyed by userid; addToBlank and resetAllBlank rely on this key to hold at most
     * one row per user.
     */
    private static final String SQL_CREATE_BLANK = "create table if not exists " + TABLE_BLANK + "(" +
            "userid integer primary key, " +
            "nick_name text, " +
            "head_url text" +
            ")";


    /**
     * The database file name depends on appendDbName, so each distinct suffix gets its own
     * independent file and tables.
     */
    public MessageMetaDBHelper(String appendDbName) {
        super(ApplicationInit.appContext, DB_NAME + appendDbName + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the full current schema at once; failures are only logged, so a failed statement
        // leaves the later tables or indexes uncreated.
        try {
            db.execSQL(SQL_CREATE_MESSAGE);
            db.execSQL("CREATE INDEX table_message_INDEX1 ON " + TABLE_MESSAGE + "(msgid_s)");
            db.execSQL("CREATE INDEX table_message_INDEX2 ON " + TABLE_MESSAGE + "(ts_long)");
            db.execSQL("CREATE INDEX table_message_INDEX3 ON " + TABLE_MESSAGE + "(uid)");
            db.execSQL("CREATE INDEX table_message_INDEX4 ON " + TABLE_MESSAGE + "(ts1)");
            db.execSQL(SQL_CREATE_BLANK);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Steps after the first test db.getVersion() and each ends with setVersion, so a
            // database at version 1 runs every step in sequence: 1 becomes 2, then 3, 4, 5 and 6.
            if (oldVersion <= 0) {
                db.execSQL(SQL_CREATE_MESSAGE);
            } else if (db.getVersion() == 1) {
                db.execSQL("alter table " + TABLE_MESSAGE + " add msgid_s long");
                db.execSQL("alter table " + TABLE_MESSAGE + " add type int");
                db.execSQL("alter table " + TABLE_MESSAGE + " add act VARCHAR");
                db.execSQL("alter table " + TABLE_MESSAGE + " add ts_long long");
                db.execSQL("CREATE INDEX table_message_INDEX1 ON " + TABLE_MESSAGE + "(msgid_s)");
                db.execSQL("CREATE INDEX table_message_INDEX2 ON " + TABLE_MESSAGE + "(ts_long)");

                // Backfills ts_long for existing rows. All rows are read into a list first and the
                // cursor is closed before any update is made. For example, a row whose ts is
                // "2020-01-01 00:00:00" gets that instant in milliseconds.
                Cursor cursor = null;
                try {
                    ArrayList<Update_TsInfo> tsInfos = null;
                    cursor = db.rawQuery("select msg_id,ts from " + TABLE_MESSAGE + ";", null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int count = cursor.getCount();
                        tsInfos = new ArrayList<Update_TsInfo>();

                        for (int i = 0; i < count; i++) {
                            Update_TsInfo tsInfo = new Update_TsInfo();
                            tsInfo.msg_id = cursor.getLong(0);
                            tsInfo.ts_long = AppUtils.parseTimeMillis(cursor.getString(1), MESSAGE_TIME_FORMAT);
                            tsInfos.add(tsInfo);
                            cursor.moveToNext();
                        }

                        cursor.close();
                    }

                    if (tsInfos != null && tsInfos.size() > 0) {
                        for (Update_TsInfo tsInfo : tsInfos) {
                            ContentValues cv = new ContentValues();
                            cv.put("ts_long", tsInfo.ts_long);
                            db.update(TABLE_MESSAGE, cv, "msg_id=?", new String[]{Long.toString(tsInfo.msg_id)});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    close(cursor);
                }

                db.setVersion(2);

            }

            // Each later step wraps its statements in its own try, so a failing statement, such as
            // adding a column that already exists, is logged while the version still advances.
            if (db.getVersion() == 2) {
                try {
                    //为表加上 uid 的索引
                    db.execSQL("CREATE INDEX table_message_INDEX3 ON " + TABLE_MESSAGE + "(uid)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                db.setVersion(3);
            }

            if (db.getVersion() == 3) {
                try {
                    // Uses CREATE TABLE IF NOT EXISTS, so repeating it in the version 4 and 5
                    // steps has no effect when the table already exists.
                    db.execSQL(SQL_CREATE_BLANK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("alter table " + TABLE_MESSAGE + " add ts1 long");
                    db.execSQL("CREATE INDEX table_message_INDEX4 ON " + TABLE_MESSAGE + "(ts1)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                db.setVersion(4);
            }

            if (db.getVersion() == 4) {
                try {
                    db.execSQL(SQL_CREATE_BLANK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("alter table " + TABLE_MESSAGE + " add isVip integer");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                db.setVersion(5);
            }
            if (db.getVersion() == 5) {
                try {
                    db.execSQL(SQL_CREATE_BLANK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("alter table " + TABLE_MESSAGE + " add headframeurl VARCHAR");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                db.setVersion(6);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes every column from the entry and computes ts_long from msg.ts. The msgid_s column
     * receives msg.msgId as it is before the insert; insert then returns the new local row id (or
     * -1 on failure), which replaces msg.msgId.
     */
    public void addMessage(MessageMetaData.Entry msg) {
        if (msg == null) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMNS[COLUMN_UID], msg.uid);
            values.put(COLUMNS[COLUMN_NICK_NAME], msg.nickName);
            values.put(COLUMNS[COLUMN_HEAD_URL], msg.headUrl);
            values.put(COLUMNS[COLUMN_IS_READ], msg.isRead ? 1 : 0);
            values.put(COLUMNS[COLUMN_MSG], msg.msg);
            values.put(COLUMNS[COLUMN_TS], msg.ts);
            values.put(COLUMNS[COLUMN_SEND_SUCCESS], msg.sendSuccess);
            values.put(COLUMNS[COLUMN_IS_REPLY], msg.isReply ? 1 : 0);
            values.put(COLUMNS[COLUMN_SHOW_TIME], msg.showTime ? 1 : 0);
            values.put(COLUMNS[COLUMN_MSGID_S], msg.msgId);
            values.put(COLUMNS[COLUMN_TYPE], msg.type);
            values.put(COLUMNS[COLUMN_ACT], msg.act);
            values.put(COLUMNS[COLUMN_TS_LONG], AppUtils.parseTimeMillis(msg.ts, MESSAGE_TIME_FORMAT));
            values.put(COLUMNS[COLUMN_TS1], msg.ts2);
            values.put(COLUMNS[COLUMN_ISSVIP], msg.isVip);
            values.put(COLUMNS[COLUMN_HEAD_FRAME_URL], msg.headFrameUrl);

            msg.msgId = db.insert(TABLE_MESSAGE, null, values);

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(db);
        }
    }

    /**
     * Deletes the conversation with the given user, or every conversation when uid is null.
     */
    public void deleteMsg(String uid) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (uid == null) {
                db.execSQL("delete from " + TABLE_MESSAGE);
            } else {
                db.execSQL("delete from " + TABLE_MESSAGE + " where " + COLUMNS[COLUMN_UID] + " = ? ",
                        new Object[]{uid});
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(db);
        }
    }

    /**
     * Removes one row by its local autoincrement msg_id, not by the msgid_s value.
     */
    public void deleteOneMsg(long msgId) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            //删除
            db.execSQL("delete from " + TABLE_MESSAGE + " where " + COLUMNS[COLUMN_MSG_ID] + " = ? ",
                    new Object[]{msgId});
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(db);
        }
    }

    /**
     * Re-stores an entry with a new send state by deleting its row and inserting it again, so the
     * entry gets a new msg_id. The delete comes first, so ifShowTime and getLastMessageTime look
     * only at the user's other messages. addMessage closes the database itself; the later
     * close(db) then skips it through the isOpen check.
     */
    public void updateSendState(int state, MessageMetaData.Entry entry, String ts, long ts2) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            //删除
            db.execSQL("delete from " + TABLE_MESSAGE + " where " + COLUMNS[COLUMN_MSG_ID] + "= ? ",
                    new Object[]{entry.msgId});
            //添加
            entry.sendSuccess = state;
            // When no time is given, the current time is formatted; when the resource flag is set,
            // the time-zone offset in milliseconds is subtracted first.
            if (TextUtils.isEmpty(ts)) {
                SimpleDateFormat format1 = new SimpleDateFormat(MESSAGE_TIME_FORMAT);
                long serverTimeOffset = ResourceUtil.getBoolean2(R.bool.is_use_utc_time_zone) ? AppUtils.getTimeZoneOffsetSeconds() * 1000L : 0;
                Date date = new Date(System.currentTimeMillis() - serverTimeOffset);
                entry.ts = format1.format(date);
            } else {
                entry.ts = ts;
            }
            entry.showTime = ifShowTime(entry.uid, entry.ts);//设置显示时间
            entry.ts_long = AppUtils.parseTimeMillis(entry.ts, MESSAGE_TIME_FORMAT);
            // Without a positive ts2, the entry gets the newest ts1 of this user plus one so it
            // sorts first; with no earlier messages getLastMessageTime returns 0, giving 1.
            if (ts2 > 0) {
                entry.ts2 = ts2;
            } else {
                long maxTs = getLastMessageTime(entry.uid);
                entry.ts2 = maxTs + 1;
            }
            addMessage(entry);

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(db);
        }
    }

    /**
     * 与该用户上一条消息的时间间隔是否超过5分钟
     */
    public boolean ifShowTime(String uid, String time1) {

        // Compares time1 with the ts of the newest stored message of the user, which
        // getMessage(uid, 1) returns because of its ts1/ts_long descending order. For example,
        // 10:00:00 then 10:04:59 gives 299000 ms, which is at most 300000, so false; 10:05:01
        // gives true. A gap of exactly five minutes or a negative gap gives false; no earlier
        // message gives true; a parse failure leaves false.
        boolean show = false;
        try {
            List<MessageMetaData.Entry> list = getMessage(uid, 1);

            if (list.size() > 0) {
                //取出上次通信时间
                String time2 = list.get(0).ts;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long lDate1 = format.parse(time2).getTime();
                long lDate2 = format.parse(time1).getTime();
                long diff = lDate2 - lDate1;
                long mINS = 5 * 60 * 1000;

                if (diff <= mINS) {
                    show = false;
                } else {
                    show = true;
                }

            } else {
                show = true;
            }
        } catch (Exception e) {
            Logger.d(e);
        }
        return show;
    }

    /**
     * Marks all messages of the user as read in one statement; a null uid matches no row.
     */
    public void setReadState(String uid) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.execSQL("update " + TABLE_MESSAGE + " set " + COLUMNS[COLUMN_IS_READ] + "= ? where " + COLUMNS[COLUMN_UID] + " = ? ",
                    new Object[]{1, uid});
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(db);
        }
    }

    /**
     * Counts unread rows across all users; the query returns a single row, and the loop reads it
     * once and breaks. Returns 0 when the query fails.
     */
    public Integer countNoRead() {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.rawQuery("select    count(*) from " + TABLE_MESSAGE + " where " + COLUMNS[COLUMN_IS_READ] + "=0", new String[0]);

            while (cursor.moveToFirst()) {
                count = cursor.getInt(0);
                break;
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(cursor);
        }
        return count;
    }

    /**
     * The query selects uid first, so the count is read from column index 1.
     */
    public Integer countNoRead(String uid) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery("select  " + COLUMNS[COLUMN_UID] + ", count(1) from " + TABLE_MESSAGE + " where " + COLUMNS[COLUMN_IS_READ] + "=0 and " + COLUMNS[COLUMN_UID] + " = ?", new String[]{uid});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(1);
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(cursor);
        }

        return count;
    }

    /**
     * Builds one entry per uid for the conversation list through GROUP BY, sorted by ts1 and then
     * ts_long, newest first. Each entry's noRead is then filled by a separate countNoRead(uid)
     * query, so the list costs one extra query per user.
     */
    public List<MessageMetaData.Entry> getMainList() {
        List<MessageMetaData.Entry> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();

            cursor = db.rawQuery("select msg_id, uid, nick_name, head_url, is_read, msg, ts, send_success, is_reply, show_time, msgId_s, type, act, ts_long, ts1,isVip,headframeurl from " + TABLE_MESSAGE + " group by " + COLUMNS[COLUMN_UID] + " order by " + COLUMNS[COLUMN_TS1] + " desc , " + COLUMNS[COLUMN_TS_LONG] + " desc ", null);
            while (cursor.moveToNext()) {
                MessageMetaData.Entry entry = createEntry(cursor);
                list.add(entry);

            }
            for (MessageMetaData.Entry entry : list) {
                entry.noRead = countNoRead(entry.uid);
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(cursor);
        }

        return list;
    }

    /**
     * Calls the callback at most once, for the first listed entry whose uid equals the fixed
     * string and that has unread messages; the full list is returned either way.
     */
    public List<MessageMetaData.Entry> getMainList(MessageMetaDetail.Callback callback) {
        List<MessageMetaData.Entry> list = getMainList();
        if (callback != null) {
            for (MessageMetaData.Entry e : list) {
                if (TextUtils.equals(e.uid, "37535164") && e.noRead > 0) {
                    callback.callback(e);
                    break;
                }
            }
        }

        return list;
    }

    /**
     * 获取最后一条消息的 时间戳
     */
    public long getLastMessageTime(String uid) {
        // Returns the ts1 of the user's newest message, or 0 when there is none or the stored ts1
        // is 0; updateSendState adds one to this value.
        MessageMetaData.Entry entry = getLatestMessage(uid);
        if (entry == null) return 0;
        if (entry.ts2 == 0) {//兼容旧的数据
            return 0;
        } else {
            return entry.ts2;
        }
    }

    /**
     * 获取最新一条消息的内容 uid 不为null 不仅获取内容 时间也获取
     */
    public MessageMetaData.Entry getLatestMessage(String uid) {

        MessageMetaData.Entry entry = null;
        Cursor cursor = null;
        try {
            // Uses the same ts1-then-ts_long descending order as the other message queries, so
            // limit 1 yields the message those queries list first.
            cursor = getWritableDatabase().
                    rawQuery(
                            "select * from "
                                    + TABLE_MESSAGE
                                    + " where "
                                    + COLUMNS[COLUMN_UID]
                                    + " = ? order by "
                                    + COLUMNS[COLUMN_TS1] + " desc," + COLUMNS[COLUMN_TS_LONG] + " desc"
                                    + " limit ?",
                            new String[]{
                                    uid,
                                    "1"});

            if (cursor.moveToFirst()) {//判断当前数据库中是否有数据
                entry = createEntry(cursor);
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(cursor);
        }

        return entry;
    }

    /**
     * A null limit returns every message of the user; otherwise at most limit rows, newest first.
     */
    public List<MessageMetaData.Entry> getMessage(String uid, Integer limit) {

        List<MessageMetaData.Entry> list = new ArrayList<MessageMetaData.Entry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sql = "select * from " + TABLE_MESSAGE + " where " + COLUMNS[COLUMN_UID] + " = ? order by " + COLUMNS[COLUMN_TS1] + " desc," + COLUMNS[COLUMN_TS_LONG] + " desc";
            String[] selectionArgs = null;
            if (limit == null) {
                selectionArgs = new String[]{uid};
            } else {
                sql += " limit ?";//降序排序后limit
                selectionArgs = new String[]{uid, limit + ""};
            }
            cursor = db.rawQuery(sql, selectionArgs);

            if (cursor.moveToFirst()) {
                MessageMetaData.Entry entry;
                do {
                    entry = createEntry(cursor);
                    list.add(entry);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * 查询该用户 ts_long 小于给定时间戳的消息
     *
     * @param uid   用户uid
     * @param ts    时间戳（只查询早于它的消息）
     * @param limit 最多显示（查找）的条数
     * @return 查找的消息内容
     */
    public List<MessageMetaData.Entry> getMessage(String uid, long ts, Integer limit) {
        List<MessageMetaData.Entry> list = new ArrayList<MessageMetaData.Entry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The time bound is passed as text; SQLite converts it to a number to compare it with
            // the ts_long column because that column was declared with a numeric type.
            String sql = "select * from " + TABLE_MESSAGE + " where " + COLUMNS[COLUMN_UID] + " = ? and " + COLUMNS[COLUMN_TS_LONG] + " < ? order by " + COLUMNS[COLUMN_TS1] + " desc, " + COLUMNS[COLUMN_TS_LONG] + " desc";//降序排序后limit
            String[] selectionArgs = null;
            if (limit == null) {
                selectionArgs = new String[]{uid, ts + ""};
            } else {
                sql += " limit ?";
                selectionArgs = new String[]{uid, ts + "", limit + ""};
            }
            cursor = db.rawQuery(sql, selectionArgs);

            while (cursor.moveToNext()) {
                MessageMetaData.Entry entry = createEntry(cursor);
                list.add(entry);
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(cursor);
        }

        return list;
    }

    /**
     * Returns one zero-based page of the user's messages with pagination details. The row count
     * gives the page count: 25 rows with pageSize 10 give ((25 - 1) / 10) + 1 = 3 pages. Page 2
     * uses offset 20 and returns rows 21 to 25. A pageIndex at or past the page count returns an
     * empty list that is still marked as successful. A pageSize of 0 with existing rows throws on
     * the division and marks the result as failed.
     */
    public UniformData<MessageMetaData.Entry> getMessage(String uid, int pageIndex, int pageSize) {
        UniformData<MessageMetaData.Entry> resultData = new UniformData();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            int pageNum = 0;
            int total = 0;
            cursor = db.rawQuery("select count(*) from " + TABLE_MESSAGE + " where " + COLUMNS[COLUMN_UID] + " = ?", new String[]{uid});
            if (cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
            // The count cursor is closed here because the variable is reused for the page query;
            // the finally block closes only the second cursor.
            close(cursor);

            if (total == 0) {
                pageNum = 0;
            } else {
                pageNum = ((total - 1) / pageSize) + 1;
            }
            List<MessageMetaData.Entry> list = new ArrayList<MessageMetaData.Entry>();

            //避免溢出
            if (pageIndex < pageNum) {
                cursor = db.rawQuery("select * from "
                        + TABLE_MESSAGE
                        + " where "
                        + COLUMNS[COLUMN_UID]
                        + " = ? order by " + COLUMNS[COLUMN_TS1]
                        + " desc," + COLUMNS[COLUMN_TS_LONG]
                        + " desc " //降序排序后limit
                        + " limit ? offset ?",
                        new String[]{uid, String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});

                if (cursor.moveToFirst()) {
                    MessageMetaData.Entry entry;
                    do {
                        entry = createEntry(cursor);
                        list.add(entry);
                    } while (cursor.moveToNext());
                }
            }

            BaseNdData.Pagination pagination = new BaseNdData.Pagination();
            resultData.pagination = pagination;
            pagination.pageIndex = pageIndex;
            pagination.pageSize = pageSize;
            pagination.pageNum = pageNum;
            pagination.recordNum = total;

            resultData.content = list;
            resultData.isSuccess = true;
        } catch (Exception e) {
            Logger.d(e);
            resultData.isSuccess = false;
            resultData.message = e.getMessage();
        } finally {
            close(cursor);
        }

        return resultData;
    }

    /**
     * 查找对应user 是否在黑名单
     *
     * @param userId 用户id
     * @return 是否在黑名单
     */
    public boolean checkUserIsInBlank(String userId) {
        // count starts at -1, so a failed query reports that the user is not blocked.
        boolean isInBlType;
        int count = -1;
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery("select count(*) from " + TABLE_BLANK + " where userid = ?",
                    new String[]{
                            userId
                    });
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(cursor);
        }
        isInBlType = (count <= 0) ? false : true;
        return isInBlType;
    }

    /**
     * 手动/主动拉黑
     */
    public void addToBlank(String userId, String nickName, String headUrl) {
        // Deleting before inserting replaces any existing row for the user, so nickname and avatar
        // are updated instead of conflicting with the userid key.
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.execSQL("delete from " + TABLE_BLANK + " where userid= ? ",
                    new Object[]{
                            userId
                    });
            //添加
            ContentValues values = new ContentValues();
            values.put("userid", userId);
            values.put("nick_name", nickName);
            values.put("head_url", headUrl);
            db.insert(TABLE_BLANK, null, values);

        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(db);
        }
    }

    /**
     * 从黑名单中删除
     */
    public void deleteFromBlank(String userId) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            //删除
            db.execSQL("delete from " + TABLE_BLANK + " where userid= ? ",
                    new Object[]{
                            userId
                    });
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(db);
        }
    }

    /**
     * 用给定列表替换整个黑名单
     */
    public void resetAllBlank(ArrayList<ProtocolData.UserBasicInfo> list) {
        // A null or empty list returns at once and leaves the stored block list unchanged, so this
        // method cannot empty it.
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // The delete and all inserts run in one transaction; if any step throws,
            // endTransaction runs without setTransactionSuccessful and the old list is kept. A
            // duplicate userId in the list makes that insert fail with -1 while the others still
            // commit.
            db.beginTransaction();
            db.execSQL("delete from " + TABLE_BLANK);
            for (ProtocolData.UserBasicInfo data : list) {
                //添加
                ContentValues values = new ContentValues();
                values.put("userid", data.userId);
                values.put("nick_name", data.nick);
                values.put("head_url", data.headUrl);
                db.insert(TABLE_BLANK, null, values);

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            if (db != null) {
                db.endTransaction();
                close(db);
            }
        }
    }

    public void addSendList(MessageMetaData.Entry entry) {

    }

    public void notifySendResult() {

    }

    /**
     * Returns null for a null or closed cursor; otherwise reads the current row by position, so
     * the cursor must be on a row whose columns follow the COLUMN_ order.
     */
    private MessageMetaData.Entry createEntry(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            MessageMetaData.Entry entry = new MessageMetaData.Entry();
            entry.msgId = cursor.getLong(COLUMN_MSG_ID);
            entry.uid = cursor.getString(COLUMN_UID);
            entry.nickName = cursor.getString(COLUMN_NICK_NAME);
            entry.headUrl = cursor.getString(COLUMN_HEAD_URL);
            entry.isRead = (cursor.getInt(COLUMN_IS_READ) == 1);
            entry.msg = cursor.getString(COLUMN_MSG);
            entry.ts = cursor.getString(COLUMN_TS);
            entry.sendSuccess = cursor.getInt(COLUMN_SEND_SUCCESS);
            entry.isReply = (cursor.getInt(COLUMN_IS_REPLY) == 1);
            entry.showTime = (cursor.getInt(COLUMN_SHOW_TIME) == 1);
            entry.msgId_s = cursor.getLong(COLUMN_MSGID_S);
            entry.type = cursor.getInt(COLUMN_TYPE);
            entry.act = cursor.getString(COLUMN_ACT);
            entry.ts_long = cursor.getLong(COLUMN_TS_LONG);
            entry.ts2 = cursor.getLong(COLUMN_TS1);
            entry.isVip = cursor.getInt(COLUMN_ISSVIP);
            entry.headFrameUrl = cursor.getString(COLUMN_HEAD_FRAME_URL);
            return entry;
        }
        return null;
    }


    /**
     * Rewrites only the msg text of the row with the entry's local msg_id. Unlike most methods
     * here, it neither catches exceptions nor closes the database.
     */
    public void updateMessageMsgColumn(MessageMetaData.Entry e) {
        getWritableDatabase().execSQL("update " + TABLE_MESSAGE
                + " Set " + COLUMNS[COLUMN_MSG] + "='" + SqlEscape.escape(e.msg) + "' "
                + "where " + COLUMNS[COLUMN_MSG_ID] + "=" + e.msgId + ";");
    }


    /**
     * 是否已存在该用户 msgid_s 为 0 的介绍消息
     */
    public boolean hasXiaoAnIntroduce(String uid) {
        // Counts the user's messages whose msgid_s is 0; the count query yields one row, so the
        // loop decides on its single value.
        boolean hasInfo = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.rawQuery("select count(*) from " + TABLE_MESSAGE + " where " + COLUMNS[COLUMN_UID] + " = ? and " + COLUMNS[COLUMN_MSGID_S] + " = ?"
                    ,
                    new String[]{
                            uid, "0"
                    });
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(0) > 0) {
                        hasInfo = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
            close(cursor);
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(db);
        }
        return hasInfo;
    }

    /**
     * Stores a received message unless a row with the same msgid_s exists in any conversation. New
     * messages get show_time from ifShowTime and are inserted; for an existing one, only its msg
     * text is updated, and only when instantInform is false. values must contain msgid_s, or
     * unboxing the missing Long throws before the try.
     */
    public void addRecvMessage(ContentValues values, boolean instantInform) {
        long msgIds = values.getAsLong(COLUMNS[COLUMN_MSGID_S]);

        Cursor cursor = null;
        boolean isAlike = false;
        SQLiteDatabase db = null;
        try {
            cursor = getWritableDatabase().rawQuery("select * from " + TABLE_MESSAGE + " where " + COLUMNS[COLUMN_MSGID_S] + " = " + msgIds, new String[0]);
            if (cursor.getCount() > 0) {
                isAlike = true;
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            close(cursor);
        }

        boolean showTime;
        try {
            if (!isAlike) {
                showTime = ifShowTime(values.getAsString(COLUMNS[COLUMN_UID]),
                        values.getAsString(COLUMNS[COLUMN_TS]));
                values.put(COLUMNS[COLUMN_SHOW_TIME], showTime);

                db = getWritableDatabase();
                db.insert(TABLE_MESSAGE, null, values);
            } else if (!instantInform) {
                db = getWritableDatabase();
                db.execSQL("update " + TABLE_MESSAGE + " Set " + COLUMNS[COLUMN_MSG] + "='" + SqlEscape.escape(values.getAsString(COLUMNS[COLUMN_MSG])) + "' where " + COLUMNS[COLUMN_MSGID_S] + "=" + msgIds + ";");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db);
        }
    }

    /**
     * Closes only an open database, so calling it on a database another method already closed does
     * nothing.
     */
    public void close(SQLiteDatabase db) {
        if (db != null) {
            if (db.isOpen()) {
                try {
                    db.close();
                } catch (Exception e) {
                    Logger.printException(e);
                }
            }
        }
    }

    /**
     * Close errors are logged and not thrown, so cleanup in finally blocks cannot replace the
     * method's result.
     */
    public void close(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.printException(e);
            }
        }
    }

    /**
     * Holds one row's local msg_id and parsed ts_long during the version-1 upgrade, so the read
     * pass can finish before the update pass starts.
     */
    public class Update_TsInfo {
        public long msg_id;
        public long ts_long;

        public Update_TsInfo() {
            msg_id = 0;
            ts_long = 0;
        }
    }
}
