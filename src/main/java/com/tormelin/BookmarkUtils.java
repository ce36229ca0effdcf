/*
 * Keeps reading-screen note state in static fields and reads notes from the shelf database.
 * getBookmarks chooses which path to look notes up under, then hands off to queryBookmarks, which
 * turns each cursor row into a ChapterRange. A "current" bookmark and book-file pair is shared
 * process-wide. bindActivity and unbindActivity clear that pair, keyed by the hash of the last
 * activity bound. A five-entry highlight colour palette is exposed, and it can be replaced.
 */
package com.tormelin;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;

import androidx.annotation.WorkerThread;

import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.favorite.model.ChapterRange;

import java.util.ArrayList;
import java.util.List;

public class BookmarkUtils {
    static ChapterRange currentBookmark;
    private static ChapterInfo currentBookFile;
    /**
     * Holds the hashCode of the most recently bound activity, so a later bind overwrites it and
     * takes ownership.
     */
    public static int activityHash;
    /**
     * The five ints match the five text entries in highlightColorNames, index for index, at least
     * until setHighlightColors replaces this array.
     */
    static int[] highlightColors = new int[]{Color.rgb(246, 45, 43), Color.rgb(234, 224, 55), Color.rgb(43, 243, 246),
            Color.rgb(68, 234, 55), Color.rgb(119, 55, 234)};
    static String[] highlightColorNames = new String[]{"RGB(246,45,43)","RGB(234,224,55)","RGB(43,243,246)",
		"RGB(68,234,55)","RGB(119,55,234)"};

    /**
     * Does database work, hence meant to run off the main thread. Any exception is only logged, so
     * the caller gets no sign of failure.
     */
    @WorkerThread
    public static void saveBookmark(ChapterRange bookmark) {
        ReadingDatabase shelfDatabase = DatabaseManager.getShelfDatabase();
        try {
            shelfDatabase.markNoteDeleted(bookmark.getChapterIndex());
        } catch (Exception ex) {
            Logger.d(ex);
        }

    }

    /**
     * file must be non-null. The return contract is the same as queryBookmarks. A ZIP or RAR
     * entry's and an EPUB chapter's notes are kept under the archive or book (its extraInfo), as
     * the reader saves them.
     */
    public static List<ChapterRange> getBookmarks(ChapterInfo file) {
        // The extension check applies to the whole lowercased extraInfo. "Novel.EPUB" matches and
        // is used, while "a.zip.bak" does not, so the lookup falls back to filePath.
        String path = file.extraInfo != null && file.extraInfo.toLowerCase().matches(".*\\.(zip|rar|epub)") ? file.extraInfo : file.filePath;
        return queryBookmarks(path, file.bookId, file.chapterUrl, file.chapterIndex, file.chapterName);
    }

    public static List<ChapterRange> queryBookmarks(String filePath, String bookId, String chapterUrl, int index, String chapterName) {
        // 打开数据库
        ReadingDatabase shelfDatabase = DatabaseManager.getShelfDatabase();
        Cursor cursor = null;
        try {
            cursor = shelfDatabase.queryNotesForFile(filePath, bookId, chapterUrl, index, chapterName);

            // Returns null, never an empty list, both when no rows match and when the query
            // throws, so callers must null-check.
            if (cursor != null && cursor.getCount() > 0) {
                List<ChapterRange> list = new ArrayList<>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    ChapterRange noteItem = new ChapterRange();
                    // Columns are read by position (0, then 17 to 20), so this depends on the
                    // column order of queryNotesForFile's result.
                    noteItem.setChapterIndex(cursor.getInt(0));
                    noteItem.setStartTime(cursor.getLong(17));
                    noteItem.setEndTime(cursor.getLong(18));
                    noteItem.setLevel(cursor.getInt(19));
                    noteItem.setLabel(cursor.getString(20));
                    list.add(noteItem);
                    cursor.moveToNext();
                }
                return list;
            }
            return null;
        } catch (Exception ex) {
            Logger.d(ex);
            return null;
        } finally {
            // The cursor is closed in finally, so it is released on the success path, the
            // null-return path and the error path alike.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static int[] getHighlightColors() {
        return highlightColors;
    }

    public static ChapterRange getCurrentBookmark() {
        return currentBookmark;
    }

    public static ChapterInfo getCurrentBookFile() {
        return currentBookFile;
    }

    public static void bindActivity(Activity binder) {
        activityHash = binder.hashCode();
        // Binding clears any selection left by a previous activity.
        setCurrent(null, null);
    }

    public static void unbindActivity(Activity binder) {
        // Only the activity that bound last clears the current selection
        if (activityHash == binder.hashCode()) {
            setCurrent(null, null);
        }
    }

    public static void setHighlightColors(int[] highlightColors) {
        BookmarkUtils.highlightColors = highlightColors;
    }

    public static void setCurrent(ChapterRange currentBookmark, ChapterInfo currentBookmarkFile) {
        BookmarkUtils.currentBookmark = currentBookmark;
        BookmarkUtils.currentBookFile = currentBookmarkFile;
    }
}
