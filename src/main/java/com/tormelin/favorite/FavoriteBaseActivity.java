/*
 * Opens, lists and manages favorite books and bookmarks for subclasses of FavoritesBase. The query
 * methods read rows from the progress database through cursors walked from the last row to the
 * first. They copy columns into FavoriteItem objects and sort them newest first by their time
 * string. openFavoriteChapter either hands a bookmark back to its caller or closes an open viewer
 * and calls openFavorite, which resets the bookshelf state and picks a reader by source URL or
 * file extension. showActionDialog asks for confirmation before calling the empty hook methods,
 * which subclasses override to act on the choice.
 */
package com.tormelin.favorite;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.changdulib.ebook.CoverExtractor;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.database.BookmarkStore;
import com.tormelin.database.DatabaseManager;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.ArchiveOpener;
import com.tormelin.sort.NaturalNameComparator;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ChapterLoader;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Every dialog, intent and finish call goes through the inherited activity field, so that field
 * must be set before any of these methods run.
 */
public class FavoriteBaseActivity extends FavoritesBase {

    /**
     * Action codes accepted by showActionDialog; any other value makes it show nothing.
     */
    protected static final int ACTION_DELETE_BOOKMARK = 0;
    protected static final int ACTION_DELETE_ALL = 1;
    protected static final int ACTION_MORE = 2;

    public static final String SHOW_NAME_KEY = "showName";

    /**
     * Hook reached from the more-actions menu; empty here, so a subclass overrides it to open the
     * item.
     */
    public void onItemOpened(FavoriteItem item) {
    }

    /**
     * Runs only after the user confirms the single-delete dialog; empty here, so the deletion
     * itself belongs to a subclass override.
     */
    public void onDeleteBookmark(FavoriteItem item) {
    }

    /**
     * Runs only after the user confirms the delete-all dialog, and receives the item the dialog
     * was opened for.
     */
    public void onDeleteAll(FavoriteItem item) {
    }

    /**
     * 打开收藏项
     */
    private void openFavorite(
            FavoriteItem item) {
        // A null item opens nothing and shows no message.
        if (item == null)
            return;

        // Bookshelf state is cleared before any reader starts. With a book id, only the child
        // states under that id are cleared; otherwise the whole state for the path is reset.
        String bookId = item.getBookId();
        if (!TextUtils.isEmpty(bookId)) {
            BookshelfManager.clearChildStates(item.getPath(), bookId);
        } else {
            BookshelfManager.resetState(item.getPath());
        }

        // A non-empty source URL marks an online book, which goes to the action dispatcher without
        // any check for a local file.
        if (!TextUtils.isEmpty(item.getSourceUrl())) {
            NdActionDispatcher.create(activity)
                    .dispatchFavoriteBook(item);
        } else {
            String path = item.getPath();
            File f = new File(path);
            // A missing local file stops here with a short toast, before any extension is
            // examined.
            if (f.exists() == false) {
                ToastHelper.queueShortRes(R.string.common_message_fileNotExist);
                return;
            }
            Bundle bd = new Bundle();
            int pos;
            String curExt;
            // The extension is the text from the last dot, lower-cased, so a/book.TXT gives .txt.
            // With no dot, lastIndexOf gives -1 and pos becomes 0, so the whole path is compared
            // and a path such as a/book matches no branch. A dot in a folder name, as in
            // a/my.dir/book, yields .dir/book, which matches no branch either.
            pos = item.getPath().lastIndexOf('.');
            pos = pos > 0 ? pos : 0;
            curExt = item.getPath().substring(pos).toLowerCase();
            if (curExt.equals(".txt")) {
                // The saved place travels as create time, sort order and read position under
                // location, sectOffset and actualOffset, the same three keys every branch below
                // uses.
                Intent intent = new TextViewerIntents.Builder(activity).build();
                bd.putString("absolutePath", item.getPath());
                bd.putLong("location", item.getCreateTime());
                bd.putInt("sectOffset", item.getSortOrder());
                bd.putInt("actualOffset", item.getReadPosition());
                intent.putExtras(bd);

                // ChapterLoader state is reset only on this plain-text branch, right before the
                // viewer starts.
                ChapterLoader.reset();
                activity.startActivity(intent);
                return;
            } else if (curExt.equals(".zip")) {
                // On the one device model named here, ZIP favorites open nothing and show no
                // message.
                if ("SM-N7507".equalsIgnoreCase(Build.MODEL)) {
                    // 该机型不打开ZIP
                    return;
                }
                // 获得list
                CompressFile compressFile = CompressFileFactory
                        .createCompressFile(path);
                ArrayList<IconifiedFileItem> fileStringList = new ArrayList<IconifiedFileItem>();
                ArrayList<String> filePathList = new ArrayList<String>();
                ArrayList<String> entryIdList = new ArrayList<String>();
                // Both lists come from the archive; if either is null, the method returns without
                // opening anything.
                ArrayList<String> fileList = compressFile.getReadableFiles();
                ArrayList<String> entryNamesList = compressFile.getEntryNames();
                int en = -1;
                if (fileList == null)
                    return;
                if (entryNamesList == null)
                    return;
                // sort file list
                Collections.sort(fileList, new NaturalNameComparator(activity));
                // Only entries ending in an HTML or text suffix from the resource arrays are kept,
                // each tagged with its index in the unsorted entry list.
                for (int i = 0; i < entryNamesList.size(); i++) {
                    String entryName = entryNamesList.get(i);
                    if (AppUtils.endsWithAnySuffix(entryName,
                            R.array.fileEndingHTML)
                            || AppUtils.endsWithAnySuffix(entryName,
                            R.array.fileEndingText)) {
                        IconifiedFileItem item1 = new IconifiedFileItem(
                                entryName);
                        item1.setEntryIndex(i);
                        fileStringList.add(item1);
                    }
                }
                // sort list
                Collections
                        .sort(fileStringList, new NaturalNameComparator(
                                activity));
                String entryId;
                // en becomes the sorted position whose entry index equals the saved last chapter
                // index, compared as strings, and stays -1 when no kept entry matches. Take
                // entries b.txt at 0, p.png at 1 and a.txt at 2 with saved index 2: the kept items
                // are b.txt and a.txt, and if the comparator puts a.txt first, en is 0.
                for (int i = 0; i < fileStringList.size(); i++) {
                    filePathList.add(fileStringList.get(i).getPath());
                    entryId = Integer.toString(fileStringList.get(i).getEntryIndex());
                    entryIdList.add(entryId);
                    if (entryId.equals(Integer.toString(item
                            .getLastChapterIndex()))) {
                        en = i;// 找到filePosition;
                    }
                }

                // filePathList, compressEntryIdList and filePosition line up index by index, while
                // fileList is the separately sorted list of readable files.
                Intent intent = new TextViewerIntents.Builder(activity).build();
                bd.putString("chapterName", item.getChapterName());
                bd.putString("absolutePath", item.getPath());
                bd.putLong("location", item.getCreateTime());
                bd.putInt("sectOffset", item.getSortOrder());
                bd.putInt("actualOffset", item.getReadPosition());
                bd.putInt("chapterIndex", item.getLastChapterIndex());
                // The from value is RARBrowser on this branch even though the file is a ZIP
                // archive.
                bd.putString("from", "RARBrowser");
                // 文件path
                bd.putStringArrayList("filePathList", filePathList);
                bd.putStringArrayList("fileList", fileList);
                bd.putStringArrayList("compressEntryIdList", entryIdList);
                bd.putInt("filePosition", en);
                bd.putString("compressFileAbsolutePath", path);
                intent.putExtras(bd);
                activity.startActivity(intent);
                return;
            } else if (curExt.equals(".rar")) {
                // RAR archives are handed to ArchiveOpener with callbacks that do nothing on
                // completion or dismissal.
                ArchiveOpener.openFavoriteArchive(activity, item, new ArchiveOpener.ArchiveCallback() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                return;
            } else if (curExt.equals(".html") || curExt.equals(".htm")) {
                // HTML
                Intent intent = new TextViewerIntents.Builder(activity).build();
                bd.putString("absolutePath", item.getPath());
                bd.putLong("location", item.getCreateTime());
                bd.putInt("sectOffset", item.getSortOrder());
                bd.putInt("actualOffset", item.getReadPosition());
                bd.putInt("chapterIndex", item.getLastChapterIndex());
                intent.putExtras(bd);
                activity.startActivity(intent);
                return;
            } else if (curExt.equals(".chm")) {
                // CHM
                Intent intent = new TextViewerIntents.Builder(activity).build();
                bd.putString("absolutePath", item.getPath());
                bd.putLong("location", item.getCreateTime());
                bd.putInt("sectOffset", item.getSortOrder());
                bd.putInt("actualOffset", item.getReadPosition());
                bd.putInt("chapterIndex", item.getLastChapterIndex());
                // Unlike the branches above there is no return here, but the chain ends, so
                // control still reaches the end of the method.
                intent.putExtras(bd);
                activity.startActivity(intent);
            } else if (curExt.endsWith(".umd")) {
                // UMD
                if (new CoverExtractor(item.getPath()).parseChapters() == 1) {
                    Intent intent = new TextViewerIntents.Builder(activity).build();
                    bd.putString("chapterName", item.getChapterName());
                    bd.putString("absolutePath", item.getPath());
                    bd.putLong("location", item.getCreateTime());
                    bd.putInt("sectOffset", item.getSortOrder());
                    bd.putInt("actualOffset", item.getReadPosition());
                    intent.putExtras(bd);
                    activity.startActivity(intent);
                }
            } else if (curExt.endsWith(".epub")) {
                // EPUB
                Intent intent = new TextViewerIntents.Builder(activity).build();
                bd.putString("absolutePath", item.getPath());
                bd.putLong("location", item.getCreateTime());
                bd.putInt("sectOffset", item.getSortOrder());
                bd.putInt("actualOffset", item.getReadPosition());
                bd.putInt("chapterIndex", item.getLastChapterIndex());
                intent.putExtras(bd);
                activity.startActivity(intent);
            }
        }

    }

    /**
     * 查询所有书收藏
     */
    protected final ArrayList<FavoriteItem> queryAllFavorites() {
        // Returns null rather than an empty list when neither query yields rows, so callers must
        // check for null.
        ArrayList<FavoriteItem> result = null;
        BookmarkStore progressStore = null;
        Cursor localCursor = null;
        Cursor onlineCursor = null;

        try {
            progressStore = DatabaseManager.getProgressDatabase();

            // Local rows are read from the last cursor row back to the first. Only columns 0 to 6
            // are copied and no book id is set, so openFavorite later resets the whole path state
            // for these items.
            localCursor = progressStore.queryLocalBooks();
            if ((localCursor != null) && (localCursor.getCount() > 0)) {
                FavoriteItem item;
                int count = localCursor.getCount();
                localCursor.moveToLast();
                result = new ArrayList<FavoriteItem>();
                for (int i = 0; i < count; i++) {
                    item = new FavoriteItem();

                    item.setPath(localCursor.getString(0));// BOOK_KEY
                    item.setMarkCount(localCursor.getInt(1));// MARK_COUNT
                    item.setTimestamp(localCursor.getLong(2));// TIMESTAMP

                    item.setChapterName(localCursor.getString(3));// CHAPTER_NAME
                    item.setSourceUrl(localCursor.getString(4));// FILE_URL
                    item.setTime(localCursor.getString(5));// LAST_UPDATE
                    item.setLastChapterIndex(localCursor.getInt(6));// CHAPTER_INDEX
                    result.add(item);

                    localCursor.moveToPrevious();
                }
            }
        } catch (Exception ex) {
            Logger.d(ex);
            // 本地查询出错时不再查询在线记录
            sortByTime(result);
            return result;
        } finally {
            if ((localCursor != null) && (localCursor.isClosed() == false)) {
                localCursor.close();
            }
        }

        // Reaching this point means the first block finished without throwing, so progressStore
        // has already been used once and is not null.
        try {
            onlineCursor = progressStore.queryOnlineBooks();
            if ((onlineCursor != null) && (onlineCursor.getCount() > 0)) {
                FavoriteItem item;
                int count = onlineCursor.getCount();
                onlineCursor.moveToLast();
                // Online rows are appended to the local list, or start the list when there were no
                // local rows.
                if (result == null)
                    result = new ArrayList<FavoriteItem>();

                for (int i = 0; i < count; i++) {
                    item = new FavoriteItem();

                    item.setPath(onlineCursor.getString(0));// BOOK_KEY
                    item.setMarkCount(onlineCursor.getInt(1));// MARK_COUNT
                    item.setTimestamp(onlineCursor.getLong(2));// TIMESTAMP

                    item.setChapterName(onlineCursor.getString(3));// CHAPTER_NAME
                    item.setSourceUrl(onlineCursor.getString(4));// FILE_URL
                    item.setTime(onlineCursor.getString(5));// LAST_UPDATE
                    item.setLastChapterIndex(onlineCursor.getInt(6));// CHAPTER_INDEX
                    // Only online rows carry a book id, read from column 7.
                    item.setBookId(onlineCursor.getString(7));
                    result.add(item);

                    onlineCursor.moveToPrevious();
                }
            }
        } catch (Exception ex) {
            Logger.d(ex);
        } finally {
            if ((onlineCursor != null) && (onlineCursor.isClosed() == false)) {
                onlineCursor.close();
            }
        }
        // The merged list is re-sorted by time, so the local-then-online order of appending does
        // not survive.
        sortByTime(result);

        return result;
    }

    /**
     * 打開章
     */
    protected final void openFavoriteChapter(FavoriteItem curBookMark) {
        // A null bookmark does nothing.
        if (curBookMark == null)
            return;

        // The host activity must be a BaseActivity or this cast throws. When the host is of type
        // text_chapter, the bookmark is not opened here. After the bookshelf state is cleared, its
        // place is returned to the caller with result code 45 and the host finishes.
        if (((BaseActivity) activity).getActivityType().equals(ViewType.text_chapter)) {
            String bookId = curBookMark.getBookId();
            if (!TextUtils.isEmpty(bookId)) {
                BookshelfManager.clearChildStates(curBookMark.getPath(), bookId);
            } else {
                BookshelfManager.resetState(curBookMark.getPath());
            }
            Intent result = new TextViewerIntents.Builder(activity).build();
            Bundle mExtra = new Bundle();
            mExtra.putString("absolutePath", curBookMark.getPath());
            mExtra.putString("chapterName", curBookMark.getChapterName());
            mExtra.putLong("location", curBookMark.getCreateTime());
            mExtra.putInt("sectOffset", curBookMark.getSortOrder());
            mExtra.putInt("actualOffset", curBookMark.getReadPosition());
            // from is FileBrowser here, and no chapterIndex is put, unlike the archive and HTML
            // branches of openFavorite.
            mExtra.putString("from", "FileBrowser");
            result.putExtras(mExtra);
            activity.setResult(45, result);
            activity.finish();
            return;
        }

        // From any host other than the bookmark detail or read-only chapter screen, one open text
        // or PDF viewer found in the activity stack is finished before the new reader starts.
        if (!(activity instanceof BookMarkDetailActivity)
                && !(activity instanceof ROChapterActivity)) {
            // 关闭已打开的文本或PDF阅读界面
            ActivityStack instance = ActivityStack.getInstance();
            // This local variable hides the activity field only inside this if block, so the null
            // check and finish below act on the found viewer, not on the host.
            BaseActivity activity = instance.find(new ActivityStack.ActivityPredicate() {
                @Override
                public boolean test(BaseActivity activity) {
                    if (activity == null) {
                        return false;
                    }
                    ViewType activityType = activity.getActivityType();
                    if (activityType == ViewType.text_view
                            || activityType == ViewType.pdf_viewer) {
                        return true;
                    }
                    return false;
                }
            });
            if (activity != null) {
                activity.finish();
            }
        }

        // Every bookmark that did not take the text_chapter return above is opened here.
        openFavorite(curBookMark);

        // Here activity is the field again. The host finishes after opening unless it is the
        // bookmark detail screen or has type ndbtype1, ro_chapter or ndbtype1_online.
        if (activity != null
                && !(activity instanceof BookMarkDetailActivity)) {
            ViewType activityType = ((BaseActivity) activity)
                    .getActivityType();
            boolean condition = activityType == ViewType.ndbtype1
                    || activityType == ViewType.ro_chapter
                    || activityType == ViewType.ndbtype1_online;
            if (!condition) {
                activity.finish();
            }
        }
    }

    /**
     * 显示dialog
     */
    protected final void showActionDialog(int action, final FavoriteItem item) {
        // A null item shows no dialog for any action.
        if (item == null) {
            return;
        }
        switch (action) {
            case ACTION_DELETE_ALL: {// 删除所有
                final CustomDialog dialog = new CustomDialog(activity, 0,
                        R.string.bookMark_message_isDelAllBookMark,
                        R.string.cancel, R.string.common_btn_confirm);

                dialog.show();
                // The listener is attached after show(). doButton1 only dismisses, while doButton2
                // dismisses and then runs the delete-all hook.
                dialog.setListener(new CustomDialog.ButtonCallback() {
                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }

                    @Override
                    public void doButton2() {
                        dialog.dismiss();
                        onDeleteAll(item);
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                break;
            }
            case ACTION_DELETE_BOOKMARK: {// 删除单条
                final CustomDialog dialog = new CustomDialog(activity, 0,
                        R.string.bookMark_message_isDelTheBookMark,
                        R.string.cancel, R.string.common_btn_confirm);

                dialog.show();
                // Same two-button flow as the delete-all dialog, but confirming runs
                // onDeleteBookmark for this single item.
                dialog.setListener(new CustomDialog.ButtonCallback() {
                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }

                    @Override
                    public void doButton2() {
                        dialog.dismiss();
                        onDeleteBookmark(item);
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                break;
            }
            case ACTION_MORE: {// 更多
                // The more menu lists the strings of history_operation_2 in the new_dialog style;
                // each tap dismisses the menu before acting.
                BaseDialog.ActionListDialog dialog = new BaseDialog.ActionListDialog(
                        activity, R.style.new_dialog, true);
                dialog.setItems(R.array.history_operation_2,
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int position) {
                                dialog.dismiss();
                                switch (position + 1) {
                                    case 0:
                                        onItemOpened(item);
                                        break;
                                    case 1:
                                        // Choosing a delete entry calls showActionDialog again, so
                                        // the user still confirms in a second dialog before any
                                        // hook runs.
                                        showActionDialog(ACTION_DELETE_BOOKMARK,
                                                item);
                                        break;
                                    case 2:
                                        showActionDialog(ACTION_DELETE_ALL, item);
                                        break;
                                    default:
                                        break;
                                }
                                // Each tap is also reported to the analytics helper along with its
                                // position.
                                SensorsDataAutoTrackHelper.trackDialog(dialog,position);
                            }
                        });
                // This dialog type is built with create() before show(), while the confirm dialogs
                // above are shown directly.
                dialog.create().show();
                break;
            }
        }
    }

    /**
     * Sorts in place, newest time first; a null or empty list is left as it is.
     */
    protected final void sortByTime(ArrayList<FavoriteItem> result) {
        if (result == null) {
            return;
        }
        if (result.isEmpty()) {
            return;
        }
        Comparator<FavoriteItem> comparator = new Comparator<FavoriteItem>() {

            @Override
            public int compare(FavoriteItem a, FavoriteItem b) {
                // Items with a null time sort after every item that has one, and two null times
                // count as equal.
                String x = a.getTime();
                String y = b.getTime();
                if (x == null && y != null) {
                    return 1;
                }
                if (x != null && y == null) {
                    return -1;
                }
                if (x == null && y == null) {
                    return 0;
                }
                int ret = 0;
                // A new formatter is built for each comparison, and the time strings must match
                // this exact pattern to parse.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Calendar calendara = Calendar.getInstance();
                Calendar calendarb = Calendar.getInstance();
                // If either string fails to parse, the exception is only printed and that Calendar
                // keeps the current time from getInstance, so the pair is still compared.
                try {
                    calendara.setTime(sdf.parse(x));
                    calendarb.setTime(sdf.parse(y));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ret = calendara.compareTo(calendarb);
                // Negating compareTo puts the later time first. If a is later than b, compareTo
                // gives 1 and the comparator returns -1, so a sorts ahead.
                ret *= -1;
                return ret;
            }
        };
        if (result != null)
            Collections.sort(result, comparator);
    }

    /**
     * 查询书信息
     */
    protected final ArrayList<FavoriteItem> queryByPaths(String path,
                                                         String chapterPath) {
        // Same contract as queryAllFavorites: null when there are no rows, a partial list after a
        // local failure, otherwise a merged list sorted by time.
        ArrayList<FavoriteItem> result = null;
        BookmarkStore progressStore = null;
        Cursor localCursor = null;
        Cursor onlineCursor = null;

        try {
            progressStore = DatabaseManager.getProgressDatabase();

            // Local rows match the file path. Both cursors share one column layout: 0 path, 1
            // summary, 2 create time, 3 sort order, 4 timestamp, 6 percent, 7 chapter name, 8 last
            // chapter index, 10 book id, 11 time, 12 source URL, 13 read position.
            localCursor = progressStore.queryLocalByFile(path);
            if ((localCursor != null) && (localCursor.getCount() > 0)) {

                FavoriteItem item;
                String pathTmp;
                int count = localCursor.getCount();
                localCursor.moveToLast();
                result = new ArrayList<FavoriteItem>();
                for (int i = 0; i < count; i++) {
                    item = new FavoriteItem();
                    // A stored path that getAbsolutePath cannot resolve is kept as it is in the
                    // table.
                    pathTmp = StorageUtils
                            .getAbsolutePath(localCursor.getString(0));
                    if (pathTmp == null) {
                        pathTmp = localCursor.getString(0);
                    }
                    item.setPath(pathTmp);
                    item.setBookId(localCursor.getString(10));

                    item.setPercent(localCursor.getInt(6));
                    item.setTimestamp(localCursor.getLong(4));
                    // Create time, sort order and read position are what openFavorite later sends
                    // as location, sectOffset and actualOffset. Items from these queries can
                    // therefore restore a reading place, while items from queryAllFavorites leave
                    // these at FavoriteItem's defaults.
                    item.setCreateTime(localCursor.getLong(2));

                    item.setSummary(localCursor.getString(1));
                    item.setSortOrder(localCursor.getInt(3));
                    item.setChapterName(localCursor.getString(7));

                    item.setLastChapterIndex(localCursor.getInt(8));

                    item.setSourceUrl(localCursor.getString(12));
                    item.setTime(localCursor.getString(11));
                    item.setReadPosition(localCursor.getInt(13));

                    // Moving the cursor before the add does no harm, because the item already
                    // holds this row's values.
                    localCursor.moveToPrevious();
                    result.add(item);
                }
            }
        } catch (Exception ex) {
            Logger.d(ex);
            // 本地查询出错时不再查询在线记录
            sortByTime(result);
            return result;
        } finally {
            if ((localCursor != null) && (localCursor.isClosed() == false)) {
                localCursor.close();
            }
        }
        try {

            // Online rows are looked up by chapterPath rather than path, so the two lists need not
            // come from the same key.
            onlineCursor = progressStore.queryOnlineChapters(chapterPath);
            if ((onlineCursor != null) && (onlineCursor.getCount() > 0)) {

                FavoriteItem item;
                int count = onlineCursor.getCount();
                onlineCursor.moveToLast();
                if (result == null)
                    result = new ArrayList<FavoriteItem>();
                String pathTmp;
                for (int i = 0; i < count; i++) {
                    item = new FavoriteItem();
                    pathTmp = StorageUtils.getAbsolutePath(onlineCursor
                            .getString(0));
                    if (pathTmp == null) {
                        pathTmp = onlineCursor.getString(0);
                    }
                    item.setPath(pathTmp);
                    item.setBookId(onlineCursor.getString(10));
                    item.setPercent(onlineCursor.getInt(6));
                    item.setTimestamp(onlineCursor.getLong(4));
                    item.setCreateTime(onlineCursor.getLong(2));

                    item.setSummary(onlineCursor.getString(1));
                    item.setSortOrder(onlineCursor.getInt(3));
                    item.setChapterName(onlineCursor.getString(7));

                    item.setLastChapterIndex(onlineCursor.getInt(8));

                    item.setSourceUrl(onlineCursor.getString(12));
                    item.setTime(onlineCursor.getString(11));
                    item.setReadPosition(onlineCursor.getInt(13));

                    result.add(item);

                    onlineCursor.moveToPrevious();
                }
            }
        } catch (Exception ex) {
            Logger.d(ex);
        } finally {
            if ((onlineCursor != null) && (onlineCursor.isClosed() == false)) {
                onlineCursor.close();
            }
        }
        sortByTime(result);
        return result;
    }

    /**
     * 筛选查询
     */
    protected final ArrayList<FavoriteItem> queryByFilter(
            String key, String bookName, String intent, int filter, String author) {
        // Any failure here is only logged, and whatever rows were read are still sorted and
        // returned.
        ArrayList<FavoriteItem> result = null;
        BookmarkStore progressStore = null;
        Cursor queryCursor = null;

        try {
            progressStore = DatabaseManager.getProgressDatabase();

            // Rows use the same column layout as queryByPaths, and each path is resolved the same
            // way, falling back to the stored string.
            queryCursor = progressStore.queryBook(key, bookName, intent);
            if ((queryCursor != null) && (queryCursor.getCount() > 0)) {

                FavoriteItem item;
                int count = queryCursor.getCount();
                queryCursor.moveToLast();
                result = new ArrayList<FavoriteItem>();
                String pathTmp;
                for (int i = 0; i < count; i++) {
                    item = new FavoriteItem();

                    pathTmp = StorageUtils.getAbsolutePath(queryCursor
                            .getString(0));
                    if (pathTmp == null) {
                        pathTmp = queryCursor.getString(0);
                    }
                    item.setPath(pathTmp);
                    item.setBookId(queryCursor.getString(10));
                    item.setPercent(queryCursor.getInt(6));
                    item.setTimestamp(queryCursor.getLong(4));
                    item.setCreateTime(queryCursor.getLong(2));

                    item.setSummary(queryCursor.getString(1));
                    item.setSortOrder(queryCursor.getInt(3));
                    item.setChapterName(queryCursor.getString(7));

                    item.setLastChapterIndex(queryCursor.getInt(8));

                    item.setSourceUrl(queryCursor.getString(12));
                    item.setTime(queryCursor.getString(11));
                    item.setReadPosition(queryCursor.getInt(13));

                    result.add(item);

                    queryCursor.moveToPrevious();
                }
            }
        } catch (Exception ex) {
            Logger.d(ex);
        } finally {
            if ((queryCursor != null) && (queryCursor.isClosed() == false)) {
                queryCursor.close();
            }
        }

        // Returns null when the cursor has no rows, as the other queries do.
        sortByTime(result);
        return result;
    }
}
