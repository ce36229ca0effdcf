/*
 * Stores UserSession2 objects in the userSessionInfo table of the database from DatabaseManager's
 * user session store, keyed by the account string in the userId column. saveSession is the write
 * path. It first clears autoLogin and login on every row, then inserts or updates the given
 * session's row, so after a save at most that row carries login=1. That row is the one
 * loadLoginSession reads back. loadAllSessions returns every row, most recent lastLoginTime first.
 * Both readers map columns by position, so they depend on the table's column order, and most query
 * failures are logged or printed rather than thrown.
 */
package com.tormelin.zone.sessionmanage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.database.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserSessionDao {
    /**
     * Builds the column-to-value map used by the ContentValues insert and update in saveSession;
     * the account string goes into the userId column, which is the key every lookup in this class
     * uses.
     */
    @NonNull
    private ContentValues toContentValues(UserSession2 userSession) {
        ContentValues cv = new ContentValues();
        cv.put("userId", userSession.getAccount());
        cv.put("password", userSession.getPassword());
        cv.put("autoLogin", userSession.getAutoLogin());
        cv.put("remember", userSession.getRemember());
        cv.put("login", userSession.getLogin());
        cv.put("flag", userSession.getFlag());
        // Stamped with the current time on every save. The fixed-width year-first pattern makes
        // text order match time order, which the DESC sort in loadAllSessions relies on.
        cv.put("lastLoginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())));

        cv.put("nickName", userSession.getNickName());
        cv.put("sex", userSession.getSex());
        cv.put("money", userSession.getMoney());
        cv.put("giftMoney", userSession.getGiftMoney());
        cv.put("payUrl", userSession.getPayUrl());
        cv.put("userHeadImg", userSession.getUserHeadImg());
        cv.put("uid", userSession.getUid());
        cv.put("viplv", userSession.getVipLv());
        cv.put("phone", userSession.getPhone());
        cv.put("moneyMethod", userSession.getMoneyMethod());
        // A Boolean put into ContentValues is stored by SQLite as 1 or 0, which is why the loaders
        // compare the column with 1.
        cv.put("isVip", userSession.isVip);
        cv.put("facebook", userSession.getFacebook());
        cv.put("introduce", userSession.getIntroduction());
        cv.put("hasSignCard", userSession.hasSignCard);
        cv.put("loginNum", userSession.loginNum);
        cv.put("headFrameUrl", userSession.headFrameUrl);
        cv.put("isNewBatchBuy", userSession.isNewBatchBuy);
        return cv;
    }

    /**
     * Returns one new session per row, newest login first, or an empty list when the table has no
     * rows. If the query or a column read throws, the exception is logged and the sessions built
     * so far are returned.
     */
    public List<UserSession2> loadAllSessions() {
        List<UserSession2> sessions = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getUserSessionStore().getDatabase().rawQuery("SELECT * FROM userSessionInfo Order By lastLoginTime DESC", null);

            while (cursor.moveToNext()) {
                UserSession2 userSession = new UserSession2();
                // Columns are read by index: 0 to 5 hold account through flag, index 6 is not read
                // here, and 23 and 24 are skipped further down. Adding or reordering table columns
                // would shift every one of these reads.
                userSession.setAccount(cursor.getString(0));
                userSession.setPassword(cursor.getString(1));
                userSession.setAutoLogin(cursor.getInt(2));
                userSession.setRemember(cursor.getInt(3));
                userSession.setLogin(cursor.getInt(4));
                userSession.setFlag(cursor.getInt(5));
                userSession.setNickName(cursor.getString(7));
                userSession.setSex(cursor.getInt(8));
                userSession.setMoney(cursor.getInt(9));
                userSession.setGiftMoney(cursor.getInt(10));
                userSession.setPayUrl(cursor.getString(11));
                userSession.setUserHeadImg(cursor.getString(12));
                userSession.setUid(cursor.getLong(13));
                userSession.setVipLv(cursor.getInt(14));
                userSession.setAcc(cursor.getInt(15));
                userSession.setEMail(cursor.getString(16));
                userSession.setExpLv(cursor.getInt(17));
                userSession.setPhone(cursor.getString(18));
                userSession.setMoneyMethod(cursor.getInt(19));
                // Any stored value other than 1 reads as false.
                userSession.isVip = cursor.getInt(20) == 1;
                userSession.setFacebook(cursor.getString(21));
                userSession.setIntroduction(cursor.getString(22));
                userSession.headFrameUrl = cursor.getString(25);
                userSession.isNewBatchBuy = cursor.getInt(26) == 1;
                sessions.add(userSession);
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            // The cursor is closed only if the query got as far as opening it; a failure to close
            // is logged on its own so the method still returns the list.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    Logger.p(ex);
                }
            }
        }
        return sessions;
    }

    /**
     * Reads only the first row with login=1; saveSession's reset keeps that to at most one row.
     * Returns null when no row matches or the query itself fails; if a column read fails part-way,
     * the partly filled session is still returned.
     */
    public UserSession2 loadLoginSession() {
        UserSession2 userSession = null;
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getUserSessionStore().getDatabase().rawQuery("SELECT * FROM userSessionInfo where login=1", null);
            if (cursor.moveToNext()) {
                userSession = new UserSession2();
                userSession.setAccount(cursor.getString(0));
                userSession.setPassword(cursor.getString(1));
                userSession.setAutoLogin(cursor.getInt(2));
                userSession.setRemember(cursor.getInt(3));
                userSession.setLogin(cursor.getInt(4));
                userSession.setFlag(cursor.getInt(5));
                userSession.setNickName(cursor.getString(7));
                userSession.setSex(cursor.getInt(8));
                userSession.setMoney(cursor.getInt(9));
                userSession.setGiftMoney(cursor.getInt(10));
                userSession.setPayUrl(cursor.getString(11));
                userSession.setUserHeadImg(cursor.getString(12));
                userSession.setUid(cursor.getLong(13));
                userSession.setVipLv(cursor.getInt(14));
                userSession.setAcc(cursor.getInt(15));
                userSession.setEMail(cursor.getString(16));
                userSession.setExpLv(cursor.getInt(17));
                userSession.setPhone(cursor.getString(18));
                userSession.setMoneyMethod(cursor.getInt(19));
                userSession.isVip = cursor.getInt(20) == 1;
                userSession.setFacebook(cursor.getString(21));
                userSession.setIntroduction(cursor.getString(22));
                userSession.headFrameUrl = cursor.getString(25);
                userSession.isNewBatchBuy = cursor.getInt(26) == 1;
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.p(e);
                }
            }
        }
        return userSession;
    }

    public void saveSession(UserSession2 session) {
        SQLiteDatabase database = DatabaseManager.getUserSessionStore().getDatabase();
        // Without a database nothing is written, including the login reset.
        if (database == null) {
            return;
        }

        int count = 0;
        try {
            // This reset must run before the write: the saved session then becomes the only row
            // that can keep login=1, and without it loadLoginSession could pick up an older
            // account.
            database.execSQL("UPDATE userSessionInfo SET autoLogin=0,login=0");

            // The existence check is by account; String.valueOf turns a null account into the text
            // "null", so that case searches for a row keyed by that text.
            Cursor cursor = database.rawQuery("SELECT userId FROM userSessionInfo WHERE userId=?;", new String[]{String.valueOf(session.getAccount())});
            // If anything in this block throws, count stays 0 and the insert branch runs.
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (count == 0) {
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, which sends the
                // write to the raw SQL fallback below.
                long id = database.insert("userSessionInfo", null, toContentValues(session));

                if (id == -1) {
                    // The fallback names 25 columns but binds 24 values, because lastLoginTime
                    // comes from SQLite's datetime('now','localtime'), which has the same
                    // year-first shape as the Java timestamp. Its column set differs from
                    // toContentValues: it adds acc, eMail and explv and leaves out hasSignCard and
                    // loginNum.
                    String sql = "INSERT INTO userSessionInfo (" +
                            "userId," +
                            "password," +
                            "autoLogin," +
                            "remember," +
                            "login," +
                            "flag," +
                            "lastLoginTime," +
                            "nickName," +
                            "sex," +
                            "money," +
                            "giftMoney," +
                            "payUrl," +
                            "userHeadImg," +
                            "uid," +
                            "viplv," +
                            "acc," +
                            "eMail," +
                            "explv," +
                            "phone," +
                            "moneyMethod," +
                            "isVip , " +
                            "facebook ," +
                            "introduce," +
                            "headframeurl ," +
                            "isNewBatchBuy " +
                            ") VALUES (" +
                            "?,?,?,?,?,?," +
                            "datetime('now', 'localtime')," +
                            "?,?,?,?,?,?," +
                            "?,?,?,?,?,?," +
                            "?,?,?,?,?,?" +
                            ");";
                    // quoted values are bound as text, unquoted ones as numbers
                    database.execSQL(sql, new Object[]{
                            String.valueOf(session.getAccount()),
                            session.getPassword(),
                            session.getAutoLogin(),
                            session.getRemember(),
                            session.getLogin(),
                            session.getFlag(),
                            session.getNickName(),
                            session.getSex(),
                            session.getMoney(),
                            session.getGiftMoney(),
                            session.getPayUrl(),
                            session.getUserHeadImg(),
                            session.getUid(),
                            session.getVipLv(),
                            session.getAcc(),
                            session.getEMail(),
                            session.getExpLv(),
                            session.getPhone(),
                            String.valueOf(session.getMoneyMethod()),
                            String.valueOf(session.isVip ? 1 : 0),
                            session.facebook,
                            session.introduction,
                            session.headFrameUrl,
                            String.valueOf(session.isNewBatchBuy ? 1 : 0)
                    });
                }
            } else {
                // update returns the number of rows changed, so 0 means no row matched the account
                // and a negative value means failure; either result sends the write to the raw SQL
                // fallback.
                long id = database.update("userSessionInfo", toContentValues(session), "userId=?", new String[]{session.getAccount()});

                if (id <= 0) {
                    // It has 23 SET placeholders plus one for the WHERE clause, and they are bound
                    // strictly in the order of the argument array below, so a column added here
                    // needs its value inserted at the same position.
                    String sql = "UPDATE userSessionInfo SET password=?" +
                            ",autoLogin=?" +
                            ",remember=?" +
                            ",login=?" +
                            ",flag=?" +
                            ", lastLoginTime=datetime('now', 'localtime')" +
                            ",nickName=?" +
                            ",sex=?" +
                            ",money=?" +
                            ",giftMoney=?" +
                            ",payUrl=?" +
                            ",userHeadImg=?" +
                            ",uid=?" +
                            " ,viplv=?" +
                            " ,acc = ?" +
                            " ,eMail = ?" +
                            " ,explv=?" +
                            " ,phone=?" +
                            " ,moneyMethod=?" +
                            " ,isVip=?" +
                            " ,facebook=?" +
                            " ,introduce=?" +
                            " ,headframeurl=?" +
                            " ,isNewBatchBuy=?" +
                            " WHERE userId=?;";
                    // The last element binds the WHERE userId, again as String.valueOf of the
                    // account, like the existence check.
                    database.execSQL(sql, new Object[]{
                            session.getPassword(),
                            session.getAutoLogin(),
                            session.getRemember(),
                            session.getLogin(),
                            session.getFlag(),
                            session.getNickName(),
                            session.getSex(),
                            session.getMoney(),
                            session.getGiftMoney(),
                            session.getPayUrl(),
                            session.getUserHeadImg(),
                            session.getUid(),
                            session.getVipLv(),
                            String.valueOf(session.getAcc()),
                            session.getEMail(),
                            session.getExpLv(),
                            session.getPhone(),
                            String.valueOf(session.getMoneyMethod()),
                            String.valueOf(session.isVip ? 1 : 0),
                            session.facebook,
                            session.introduction,
                            session.headFrameUrl,
                            String.valueOf(session.isNewBatchBuy ? 1 : 0),
                            String.valueOf(session.getAccount())
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
