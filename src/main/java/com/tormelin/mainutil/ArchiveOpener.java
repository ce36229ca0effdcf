/*
 * Opens one text or HTML entry of a compressed archive in the text viewer, starting from a plain
 * path or from one of two kinds of favorite record. Each opener loads the archive's readable-file
 * list and entry names, keeps the text and HTML entries in natural name order, finds the requested
 * chapter's index among them, and hands paths, both lists, that index and a reading position to
 * the viewer as Bundle extras. For a plain path the position comes from the history table; for a
 * favorite it comes from the record's own fields. The HTML branches also write a history row
 * before launch. A null archive or list ends the call silently, and image or other suffixes start
 * nothing.
 */
package com.tormelin.mainutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.favorite.model.LocalBookFavorite;
import com.tormelin.sort.NaturalNameComparator;

import java.util.ArrayList;
import java.util.Collections;

public class ArchiveOpener {

    /**
     * True only when the history count is above zero; any exception from the database is logged
     * and reported as false.
     */
    public static boolean hasCachedChapters() {
        boolean bHasCached = false;
        try {
            long ids = DatabaseManager.getShelfDatabase().countHistory();
            bHasCached = (ids > 0);
        } catch (Exception e) {
            Logger.logError(e);

        }
        return bHasCached;
    }

    /**
     * absolutePath and the archive itself use the resolved path. The history lookup, the history
     * write and compressFileAbsolutePath keep the path exactly as passed.
     */
    public static void openCompressFileChapter(final Activity activity, final String path, final String chapterName, final ArchiveCallback callback) {
        String strArchiveFilename = path;
        String tmp = StorageUtils.getAbsolutePath(path);
        // A null from getAbsolutePath keeps the original path.
        if (tmp != null) {
            strArchiveFilename = tmp;
        }
        CompressFile compressFile = CompressFileFactory.createCompressFile(strArchiveFilename);
        // A null archive object ends the call without opening anything.
        if (compressFile == null)
            return;
        final ArrayList<IconifiedFileItem> iconList = new ArrayList<IconifiedFileItem>();
        ArrayList<String> tags = new ArrayList<String>();
        ArrayList<String> archiveFiles = compressFile.getReadableFiles();
        ArrayList<String> originalNames = compressFile.getEntryNames();
        // Both lists are needed: the readable list is passed on whole as fileList, and the entry
        // names feed the chapter index. If either is missing, the call ends.
        if (archiveFiles == null) {
            return;
        }
        if (originalNames == null) {
            return;
        }

        try {
            // A comparator failure is only printed here, so opening continues with the readable
            // list as it then stands.
            Collections.sort(archiveFiles, new NaturalNameComparator(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String archiveFile;
        // Keeps only HTML and text entries. setEntryIndex records each entry's position in the unsorted
        // entry-name list, so it survives the sort below.
        for (int i = 0; i < originalNames.size(); i++) {
            archiveFile = originalNames.get(i);
            if (AppUtils.endsWithAnySuffix(archiveFile, R.array.fileEndingHTML)
                    || AppUtils.endsWithAnySuffix(archiveFile, R.array.fileEndingText)) {
                IconifiedFileItem tmpItem = new IconifiedFileItem(archiveFile);
                tmpItem.setEntryIndex(i);
                iconList.add(tmpItem);
            }
        }
        // filePathList follows this sorted order, so filePosition below indexes the sorted list,
        // not the archive's own entry order.
        Collections.sort(iconList, new NaturalNameComparator(activity));
        int filePosition = -1;
        // filePosition stays -1 when no entry matches; if several entries match after normalizing,
        // the last one wins.
        for (int i = 0; i < iconList.size(); i++) {
            tags.add(iconList.get(i).getName());
            archiveFile = iconList.get(i).getName();
            // When the chapter name has no backslash, backslashes in entry names become slashes
            // before comparing, so an entry stored as dir\ch1.txt matches chapter dir/ch1.txt.
            // tags still keeps the unmodified names.
            if (!chapterName.contains("\\")) {
                archiveFile = archiveFile.replaceAll("\\\\", "/");
            }
            if (archiveFile.equals(chapterName)) {
                filePosition = i;
            }
        }

        final TextViewerIntents.Builder builder = new TextViewerIntents.Builder(activity);
        // Branches on the chapter's own suffix: text and HTML open the viewer, image entries reach
        // the last empty branch, and any other suffix does nothing.
        if (AppUtils.endsWithAnySuffix(chapterName, R.array.fileEndingText)) {

            Bundle bundle = new Bundle();
            bundle.putString("from", "RARBrowser");
            bundle.putString("absolutePath", strArchiveFilename);
            bundle.putString("chapterName", chapterName);
            bundle.putString("compressFileAbsolutePath", path);


            if (chapterName != null) {
                Cursor cHistory = DatabaseManager.getShelfDatabase().queryHistoryByFileAndChapter(path, chapterName);
                // Only an existing history row supplies the position; without one the bundle lacks
                // the location and offset keys and the builder is not marked as from history.
                if (cHistory.getCount() > 0) {
                    cHistory.moveToFirst();
                    // history columns: 2 = location, 3 = section offset, 15 = actual offset
                    bundle.putLong("location", cHistory.getLong(2));
                    bundle.putInt("sectOffset", cHistory.getInt(3));
                    bundle.putInt("actualOffset", cHistory.getInt(15));

                    // Must stay before builder.build() later in this branch, since the intent is
                    // produced from the builder's state at that call.
                    builder.setFromHistory(true);
                }
                // The cursor is closed whether or not a row was found; this branch has no try
                // block, so a throwing query reaches the caller.
                cHistory.close();
            }
            bundle.putInt("filePosition", filePosition);
            // On the SM-N7507 model the two lists are left out, so the viewer gets filePosition
            // without the lists it indexes.
            if (!"SM-N7507".equalsIgnoreCase(Build.MODEL)) {
                bundle.putStringArrayList("filePathList", tags);
                bundle.putStringArrayList("fileList", archiveFiles);
            }


            Intent intentViewer = builder.build();
            intentViewer.putExtras(bundle);
            activity.startActivity(intentViewer);

        } else if (AppUtils.endsWithAnySuffix(chapterName, R.array.fileEndingHTML)) {

            // On that same model HTML chapters are not opened at all, while the text branch still
            // opens without lists.
            if ("SM-N7507".equalsIgnoreCase(Build.MODEL)) {
                return;
            }
            ReadingDatabase mDatabase = DatabaseManager.getShelfDatabase();

            // The intent is built before the history lookup here, and setFromHistory is never
            // called, so a restored position travels only in the extras.
            Intent intentViewer = builder.build();

            Bundle bundle = new Bundle();

            bundle.putString("from", "RARBrowser");
            bundle.putString("absolutePath", strArchiveFilename);
            bundle.putString("chapterName", chapterName);
            bundle.putString("compressFileAbsolutePath", path);

            if (chapterName != null) {
                try {
                    // The old position is read before saveHistoryWithUpdate runs, so the extras
                    // carry the earlier values whatever the write stores.
                    Cursor cHistory = mDatabase.queryHistoryByFileAndChapter(path, chapterName);
                    if (cHistory != null && cHistory.getCount() > 0) {
                        cHistory.moveToFirst();
                        bundle.putLong("location", cHistory.getLong(2));
                        bundle.putInt("sectOffset", cHistory.getInt(3));
                        bundle.putInt("actualOffset", cHistory.getInt(15));
                    }
                    if (cHistory != null && !cHistory.isClosed()) {
                        cHistory.close();
                    }
                    // Records this path and chapter with empty and zero values. A failure in
                    // either the query or this write is logged and the viewer still opens.
                    mDatabase.saveHistoryWithUpdate(path,
                            "",
                            0L,
                            0,
                            0L,
                            0,
                            0,
                            chapterName);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            bundle.putInt("filePosition", filePosition);
            bundle.putStringArrayList("filePathList", tags);
            bundle.putStringArrayList("fileList", archiveFiles);

            intentViewer.putExtras(bundle);
            activity.startActivity(intentViewer);
        } else if (AppUtils.endsWithAnySuffix(chapterName, R.array.fileEndingImage)) {
            // image entries are not opened
        }
    }

    /**
     * Subclasses must implement onComplete; onDismiss does nothing unless overridden.
     */
    public abstract static class ArchiveCallback {
        public abstract void onComplete();

        public void onDismiss() {
        }
    }

    /**
     * Same listing and matching as openCompressFileChapter, but it uses the item's stored path
     * without absolute-path resolution and takes the position from the item instead of history.
     */
    public static void openFavoriteArchive(final Context context, final FavoriteItem item, final ArchiveCallback callback) {
        String strArchiveFilename = item.getPath();
        String chapterName = item.getChapterName();
        CompressFile compressFile = CompressFileFactory.createCompressFile(strArchiveFilename);
        if (compressFile == null)
            return;
        final ArrayList<IconifiedFileItem> iconList = new ArrayList<IconifiedFileItem>();
        ArrayList<String> tags = new ArrayList<String>();
        ArrayList<String> archiveFiles = compressFile.getReadableFiles();
        ArrayList<String> originalNames = compressFile.getEntryNames();
        if (archiveFiles == null) {
            return;
        }
        if (originalNames == null) {
            return;
        }

        // Unlike openCompressFileChapter, this sort is not wrapped in a try, so a comparator
        // exception reaches the caller before anything opens.
        Collections.sort(archiveFiles, new NaturalNameComparator(context));
        String archiveFile;
        for (int i = 0; i < originalNames.size(); i++) {
            archiveFile = originalNames.get(i);
            if (AppUtils.endsWithAnySuffix(archiveFile, R.array.fileEndingHTML)
                    || AppUtils.endsWithAnySuffix(archiveFile, R.array.fileEndingText)) {
                IconifiedFileItem tmpItem = new IconifiedFileItem(archiveFile);
                tmpItem.setEntryIndex(i);
                iconList.add(tmpItem);
            }
        }
        Collections.sort(iconList, new NaturalNameComparator(context));
        int filePosition = -1;
        for (int i = 0; i < iconList.size(); i++) {
            tags.add(iconList.get(i).getName());
            archiveFile = iconList.get(i).getName();
            if (!chapterName.contains("\\")) {
                archiveFile = archiveFile.replaceAll("\\\\", "/");
            }
            if (archiveFile.equals(chapterName)) {
                filePosition = i;
            }
        }

        // Both path extras hold the same stored path here.
        if (AppUtils.endsWithAnySuffix(chapterName, R.array.fileEndingText)) {
            Intent intent = new TextViewerIntents.Builder(context).build();
            Bundle bundle = new Bundle();
            bundle.putString("from", "RARBrowser");
            bundle.putString("absolutePath", strArchiveFilename);
            bundle.putString("chapterName", chapterName);
            bundle.putString("compressFileAbsolutePath", strArchiveFilename);
            // The position keys are copied from getCreateTime, getSortOrder and getReadPosition
            // unconditionally, so they are always present, unlike the history-based opener where
            // they may be absent.
            bundle.putLong("location", item.getCreateTime());
            bundle.putInt("sectOffset", item.getSortOrder());
            bundle.putInt("actualOffset", item.getReadPosition());

            bundle.putInt("filePosition", filePosition);

            if (!"SM-N7507".equalsIgnoreCase(Build.MODEL)) {
                bundle.putStringArrayList("filePathList", tags);
                bundle.putStringArrayList("fileList", archiveFiles);
            }

            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (AppUtils.endsWithAnySuffix(chapterName, R.array.fileEndingHTML)) {
            // On SM-N7507 HTML chapters are not opened; text chapters above open without the
            // lists.
            if ("SM-N7507".equalsIgnoreCase(Build.MODEL)) {
                return;
            }
            ReadingDatabase mDatabase = DatabaseManager.getShelfDatabase();

            Intent intent = new TextViewerIntents.Builder(context).build();

            Bundle bundle = new Bundle();

            bundle.putString("from", "RARBrowser");
            bundle.putString("absolutePath", strArchiveFilename);
            bundle.putString("chapterName", chapterName);
            bundle.putString("compressFileAbsolutePath", strArchiveFilename);

            if (chapterName != null) {
                try {
                    // Only the history write happens here; the extras below still come from the
                    // item, so this write does not change what the viewer receives.
                    mDatabase.saveHistoryWithUpdate(strArchiveFilename,
                            "",
                            0L,
                            0,
                            0L,
                            0,
                            0,
                            chapterName);
                } catch (Exception e) {
                    Logger.logError(e);

                }
            }
            bundle.putLong("location", item.getCreateTime());
            bundle.putInt("sectOffset", item.getSortOrder());
            bundle.putInt("actualOffset", item.getReadPosition());
            bundle.putInt("filePosition", filePosition);
            bundle.putStringArrayList("filePathList", tags);
            bundle.putStringArrayList("fileList", archiveFiles);

            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (AppUtils.endsWithAnySuffix(chapterName, R.array.fileEndingImage)) {
            // image entries are not opened
        }
    }

    /**
     * The chapter is the favorite's zip name and the archive its file path. The position extras
     * come from getModifiedTime, getOrderIndex and getFileSize.
     */
    public static void openFavoriteArchiveChapter(final Context context, LocalBookFavorite favourite, final ArchiveCallback callback) {
        String strArchiveFilename = favourite.getFilePath();
        String chapterName = favourite.getZipName();
        CompressFile compressFile = CompressFileFactory.createCompressFile(strArchiveFilename);
        if (compressFile == null)
            return;
        final ArrayList<IconifiedFileItem> iconList = new ArrayList<IconifiedFileItem>();
        ArrayList<String> tags = new ArrayList<String>();
        ArrayList<String> archiveFiles = compressFile.getReadableFiles();
        ArrayList<String> originalNames = compressFile.getEntryNames();
        if (archiveFiles == null) {
            return;
        }
        if (originalNames == null) {
            return;
        }

        Collections.sort(archiveFiles, new NaturalNameComparator(context));
        String archiveFile;
        for (int i = 0; i < originalNames.size(); i++) {
            archiveFile = originalNames.get(i);
            if (AppUtils.endsWithAnySuffix(archiveFile, R.array.fileEndingHTML)
                    || AppUtils.endsWithAnySuffix(archiveFile, R.array.fileEndingText)) {
                IconifiedFileItem tmpItem = new IconifiedFileItem(archiveFile);
                tmpItem.setEntryIndex(i);
                iconList.add(tmpItem);
            }
        }
        Collections.sort(iconList, new NaturalNameComparator(context));
        int filePosition = -1;
        for (int i = 0; i < iconList.size(); i++) {
            tags.add(iconList.get(i).getName());
            archiveFile = iconList.get(i).getName();
            if (!chapterName.contains("\\")) {
                archiveFile = archiveFile.replaceAll("\\\\", "/");
            }
            if (archiveFile.equals(chapterName)) {
                filePosition = i;
            }
        }
        if (AppUtils.endsWithAnySuffix(chapterName, R.array.fileEndingText)) {

            // On SM-N7507 this opener returns before building anything for text chapters, whereas
            // its HTML branch below has no model check.
            if ("SM-N7507".equalsIgnoreCase(Build.MODEL)) {
                return;
            }
            Intent intent = new TextViewerIntents.Builder(context).build();
            Bundle bundle = new Bundle();

            bundle.putString("from", "RARBrowser");
            bundle.putString("absolutePath", strArchiveFilename);
            bundle.putString("chapterName", chapterName);
            bundle.putString("compressFileAbsolutePath", strArchiveFilename);

            bundle.putLong("location", favourite.getModifiedTime());
            bundle.putInt("sectOffset", favourite.getOrderIndex());

            bundle.putInt("filePosition", filePosition);

            if (!"SM-N7507".equalsIgnoreCase(Build.MODEL)) {
                bundle.putStringArrayList("filePathList", tags);
                bundle.putStringArrayList("fileList", archiveFiles);
            }


            // The file size is narrowed by an int cast before it is stored as actualOffset.
            bundle.putInt("actualOffset", (int) (favourite.getFileSize()));
            intent.putExtras(bundle);
            context.startActivity(intent);

        } else if (AppUtils.endsWithAnySuffix(chapterName, R.array.fileEndingHTML)) {

            ReadingDatabase mDatabase = DatabaseManager.getShelfDatabase();

            Intent intent = new TextViewerIntents.Builder(context).build();


            Bundle bundle = new Bundle();

            bundle.putString("from", "RARBrowser");
            bundle.putString("absolutePath", strArchiveFilename);
            bundle.putString("chapterName", chapterName);
            bundle.putString("compressFileAbsolutePath", strArchiveFilename);

            if (chapterName != null) {
                try {
                    // As in openFavoriteArchive, this history write does not feed the extras set
                    // below.
                    mDatabase.saveHistoryWithUpdate(strArchiveFilename,
                            "",
                            0L,
                            0,
                            0L,
                            0,
                            0,
                            chapterName);
                } catch (Exception e) {
                    Logger.logError(e);

                }
            }

            bundle.putInt("filePosition", filePosition);
            bundle.putStringArrayList("filePathList", tags);
            bundle.putStringArrayList("fileList", archiveFiles);
            bundle.putInt("actualOffset", (int) (favourite.getFileSize()));
            bundle.putLong("location", favourite.getModifiedTime());
            bundle.putInt("sectOffset", favourite.getOrderIndex());

            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (AppUtils.endsWithAnySuffix(chapterName, R.array.fileEndingImage)) {
            // image entries are not opened
        }
    }

}
