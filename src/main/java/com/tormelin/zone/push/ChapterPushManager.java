/*
 * Stores and queries per-book chapter-push settings in the Ndl database, and drives the repeating
 * alarm that fires ChapterPushBroadcastReceiver's action. Read methods turn cursors into
 * BookRecord lists or single records; errors are logged and become null or false. Scheduling uses
 * one broadcast PendingIntent with request code 0 and one static connectivity receiver.
 * startPushScheduling creates each only if missing, and cancelPushScheduling removes both. The
 * base interval is eight hours, doubled when Wi-Fi is off at scheduling time.
 * ConnectivityChangeBroadcastReceiver reschedules through scheduleRepeatAlarm.
 */
package com.tormelin.zone.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.tormelin.AdaptConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.bookinfo.BookRecord;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.NdlDatabase;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;

public class ChapterPushManager {

    public static final long PUSH_INTERVAL_SECONDS = 1L * 60L * 60L * 8L;//8小时

    /**
     * Static, so at most one connectivity receiver is registered through this class. Null means
     * none is registered.
     */
    private static ConnectivityChangeBroadcastReceiver connectivityReceiver;

    /**
     * Reads every push-enabled record. Returns null, not an empty list, when there are no rows or
     * the query fails. The cursor is closed through the database helper.
     */
    public static ArrayList<BookRecord> getAllChapterPushes() {
        ArrayList<BookRecord> records = null;
        NdlDatabase ndlDatabase = null;
        Cursor cursor = null;
        try {
            ndlDatabase = DatabaseManager.getNdlDatabase();
            cursor = ndlDatabase.queryPushEnabled();
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    records = new ArrayList<>(count);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        records.add(NdlDatabase.readBook(cursor));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (ndlDatabase != null) {
                ndlDatabase.closeCursor(cursor);
            }
        }
        return records;
    }

    /**
     * Returns the record from the first row for the book id, or null when there is no row or an
     * error occurs.
     */
    public static BookRecord queryChapterPush(String bookId) {
        BookRecord book = null;
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getNdlDatabase().queryByBookId(bookId);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    book = NdlDatabase.readBook(cursor);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            DatabaseManager.getNdlDatabase().closeCursor(cursor);
        }
        return book;
    }

    /**
     * Same cursor walk as getAllChapterPushes, but over queryNewChapters. Callers must treat a
     * null result as no rows.
     */
    public static ArrayList<BookRecord> getChapterPushList(boolean onlyNewChapter) {
        ArrayList<BookRecord> records = null;
        NdlDatabase ndlDatabase = null;
        Cursor cursor = null;
        try {
            ndlDatabase = DatabaseManager.getNdlDatabase();
            cursor = ndlDatabase.queryNewChapters(onlyNewChapter);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    records = new ArrayList<>(count);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        records.add(NdlDatabase.readBook(cursor));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (ndlDatabase != null) {
                ndlDatabase.closeCursor(cursor);
            }
        }

        return records;
    }

    /**
     * An empty id or a lookup failure yields null.
     */
    public static BookRecord findChapterPush(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            try {
                return  DatabaseManager.getNdlDatabase().findByBookId(bookId);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return null;
    }
    /**
     * Counts push-enabled rows. An error counts as none, which lets the receiver cancel
     * scheduling.
     */
    public static boolean hasChapterPushes() {
        try {
            return DatabaseManager.getNdlDatabase().countPushEnabled() > 0;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * The muted, locked and silent checks share one rule: an empty id, a missing record, or an
     * error all read as false.
     */
    public static boolean isChapterPushMuted(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            try {
                BookRecord record = DatabaseManager.getNdlDatabase().findByBookId(bookId);
                return record != null && record.isMuted;
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return false;
    }

    public static boolean isChapterPushLocked(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            try {
                BookRecord record = DatabaseManager.getNdlDatabase().findByBookId(bookId);
                return record != null && record.isLocked;
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return false;
    }

    public static boolean isChapterPushSilent(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            try {
                BookRecord record = DatabaseManager.getNdlDatabase().findByBookId(bookId);
                return record != null && record.isSilent;
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return false;
    }

    /**
     * Upserts through upsertFullFlag, returning false on error. Scheduling is left unchanged.
     */
    public static boolean saveChapterPush(BookRecord record, boolean triggerNotify) {
        boolean result = false;
        try {
            result = DatabaseManager.getNdlDatabase().upsertFullFlag(record, triggerNotify);
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * Writes through setFullFlag rather than the upsert, returning false on error.
     */
    public static boolean updateChapterPush(BookRecord record, boolean triggerNotify) {
        boolean result = false;
        try {
            result = DatabaseManager.getNdlDatabase().setFullFlag(record, triggerNotify);
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * Saves the notify setting, then starts scheduling if any book has push enabled, whether or
     * not the save succeeded.
     */
    public static boolean saveChapterPushAndReschedule(BookRecord record, boolean triggerNotify) {
        boolean result = false;
        try {
            result = DatabaseManager.getNdlDatabase().setPushNotify(record, triggerNotify);
        } catch (Exception e) {
            Logger.error(e);
        }
        if (hasChapterPushes()) {
            startPushScheduling();
        }
        return result;
    }

    /**
     * Only 1 counts as enabled; any other value disables push. The trailing false is passed to
     * setPushNotifyAndRefresh as given.
     */
    public static boolean setChapterPushStatus(BookRecord bookRecord, int pushEnabled) {
        boolean result = false;
        try {
            result = DatabaseManager.getNdlDatabase().setPushNotifyAndRefresh(bookRecord, pushEnabled == 1, false);
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * Stores the index the broadcast receiver compares against on its next pass.
     */
    public static boolean setLastPushedIndex(String bookId, int index) {
        boolean result = false;
        try {
            result = DatabaseManager.getNdlDatabase().setLastPushIndex(bookId, index);
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * Sets a wakeup alarm that fires first after interval ms and then every interval ms.
     * FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so setRepeating replaces any
     * earlier alarm for it. Nothing happens when system push is off in config, and errors are only
     * printed.
     */
    public static void scheduleRepeatAlarm(long interval) {
        if (AdaptConfig.getInstance().isNoSysPush()) {
            return;
        }
        try {
            Intent h = new Intent(ChapterPushBroadcastReceiver.getChapterPushAction(ApplicationInit.appContext));
            // Setting the package limits the broadcast to this app.
            h.setPackage(AppUtils.getPackageNameStr());
            PushAutoTrackHelper.hookIntentGetBroadcast(ApplicationInit.appContext, 0, h, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pi = PendingIntent.getBroadcast(ApplicationInit.appContext, 0, h, PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(pi, ApplicationInit.appContext, 0, h, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the alarm only when none exists yet, and registers the connectivity receiver once.
     */
    public static void startPushScheduling() {
        if (AdaptConfig.getInstance().isNoSysPush()) {
            return;
        }
        long intervalMills = getPushIntervalMillis();
        // Without Wi-Fi, the interval is doubled by a left shift, so 8 hours becomes 16 hours.
        long backoffIntervalMills = DownloadHelper.isWifiConnected() ? intervalMills : intervalMills << 1;

        Intent h = new Intent(ChapterPushBroadcastReceiver.getChapterPushAction(ApplicationInit.appContext));
        h.setPackage(AppUtils.getPackageNameStr());
        PushAutoTrackHelper.hookIntentGetBroadcast(ApplicationInit.appContext, 0, h, PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists; that null is the test
        // for an alarm not yet scheduled. An alarm already set keeps its existing interval.
        PendingIntent pi = PendingIntent.getBroadcast(ApplicationInit.appContext, 0, h, PendingIntent.FLAG_NO_CREATE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pi, ApplicationInit.appContext, 0, h, PendingIntent.FLAG_NO_CREATE);
        try {
            if (pi == null) {
                PushAutoTrackHelper.hookIntentGetBroadcast(ApplicationInit.appContext, 0, h, PendingIntent.FLAG_UPDATE_CURRENT);
                pi = PendingIntent.getBroadcast(ApplicationInit.appContext, 0, h, PendingIntent.FLAG_UPDATE_CURRENT);
                PushAutoTrackHelper.hookPendingIntentGetBroadcast(pi, ApplicationInit.appContext, 0, h, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + backoffIntervalMills, backoffIntervalMills, pi);

            }
            // Registered dynamically on the application context, so it stays active until
            // unregisterConnectivityReceiver runs.
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityChangeBroadcastReceiver();

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                ApplicationInit.appContext.registerReceiver(connectivityReceiver, intentFilter);
            }
        } catch (Exception e) {
            Logger.warn(e);
        }

    }

    public static void cancelPushScheduling() {
        if (AdaptConfig.getInstance().isNoSysPush()) {
            return;
        }
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent and returns a new one that
        // compares equal to it. AlarmManager.cancel matches on that equality, so the scheduled
        // alarm is removed. The new PendingIntent is cancelled as well, so a later FLAG_NO_CREATE
        // lookup finds nothing and rescheduling can happen.
        Intent h = new Intent(ChapterPushBroadcastReceiver.getChapterPushAction(ApplicationInit.appContext));
        h.setPackage(AppUtils.getPackageNameStr());
        PushAutoTrackHelper.hookIntentGetBroadcast(ApplicationInit.appContext, 0, h, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pi = PendingIntent.getBroadcast(ApplicationInit.appContext, 0, h, PendingIntent.FLAG_CANCEL_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pi, ApplicationInit.appContext, 0, h, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        pi.cancel();

        unregisterConnectivityReceiver();
    }


    /**
     * An unregister failure is logged and the field is cleared anyway, so the next start registers
     * a fresh receiver.
     */
    public static void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            try {
                ApplicationInit.appContext.unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                Logger.warn(e);
            }
            connectivityReceiver = null;
        }
    }

    /**
     * 28800 seconds × 1000 = 28,800,000 ms.
     */
    public static long getPushIntervalMillis() {
        return 1000L * PUSH_INTERVAL_SECONDS;
    }

}
