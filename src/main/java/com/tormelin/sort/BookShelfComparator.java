/*
 * Orders bookshelf entries so the most recently recorded book comes first, then by shelf default
 * index, then by name. compare picks a time for each side: lastOpenTime for BookshelfItem pairs,
 * the newest child time for a pair of directories, and otherwise a favorite time from
 * FavoriteCache or, when that cache is not loaded, a creation time from the reading database.
 * Lookups are memoized in bookIdCache and bookCache across calls until reset clears them, so reset
 * must run before re-sorting after favorites or history change. Remaining ties go to
 * FileNameComparator.
 */
package com.tormelin.sort;

import android.text.TextUtils;

import com.tormelin.bookread.bookinfo.BookInfo;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.favorite.FavoriteCache;
import com.tormelin.favorite.model.LocalFileFavorite;

import java.io.File;
import java.util.HashMap;
import java.util.zip.ZipEntry;

public class BookShelfComparator implements ResettableComparator<Object> {
    /**
     * Final tie-breaker; it also knows how to take names from ZipEntry and BookshelfItem pairs.
     */
    private FileNameComparator pinyinComparator = new FileNameComparator();
    private ReadingDatabase bookInfoManager = DatabaseManager.getShelfDatabase();

    /**
     * Times per book path or ZIP entry name and per folder; a 0 is stored for books with no
     * record, so the database is not queried again for them until reset.
     */
    private HashMap<String, Long> bookIdCache = new HashMap<String, Long>();

    /**
     * Parsed BookInfo per NDL file name, so a file is not parsed again for the same name; a null
     * entry (nothing parsed) is parsed again on the next lookup.
     */
    private HashMap<String, BookInfo> bookCache = new HashMap<String, BookInfo>();

    /**
     * 优先设置排列
     * 仅第一个有排列顺序，返回1；仅第二个有排列顺序，返回-1
     * 如果两个都没有排列顺序，返回0
     */
    private int compareByFileOrder(Object o1, Object o2) {
        // Only File pairs carry a default index; any other pair counts as having no order.
        if (o1 instanceof File && o2 instanceof File) {
            File file1 = (File) o1;
            File file2 = (File) o2;

            // getDefaultIndex returns -1 when the file has no default position.
            int order1 = BookshelfManager.getDefaultIndex(file1);
            int order2 = BookshelfManager.getDefaultIndex(file2);
            if (order1 == -1 && order2 == -1) {
                return 0;
            } else if (order1 != -1 && order2 != -1) {
                // Ascending index: 2 vs 5 gives -1, so the file at index 2 comes first.
                return order1 > order2 ? 1 : (order1 < order2 ? -1 : 0);
            } else if (order1 != -1) {
                return 1;
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Newest time among the folder's direct children, cached per folder; a missing path or a
     * non-directory gives 0 without touching the cache.
     */
    private long folderBookId(File file) {
        long value = 0;
        if (file == null || !file.exists() || !file.isDirectory()) {
            return value;
        }

        // The "dir:" prefix keeps folder entries apart from plain file-path entries in the shared
        // cache.
        String key = "dir:" + file.getAbsolutePath();
        Long val = bookIdCache.get(key);
        if (val == null) {
            value = maxBookId(file.listFiles());
            bookIdCache.put(key, value);
        } else {
            value = val;
        }

        return value;
    }

    /**
     * Time for one book path or entry name. When FavoriteCache is loaded, favoriteIdOf never
     * returns -1, so its value is used directly; only an unloaded cache reaches the database
     * lookup below.
     */
    private long bookIdOf(String filename) {
        long value = favoriteIdOf(filename);
        if (value != -1)
            return value;

        // A null or empty name gives 0 and is not cached.
        value = 0;
        if (!TextUtils.isEmpty(filename)) {
            Long val = bookIdCache.get(filename);
            if (val == null) {
                LocalFileFavorite book = null;
                // NDL books are found in history by book name, taken from the shelf or else parsed
                // from the file; other files are found by their path.
                if (NdlBookHelper.isNdlFile(filename)) {
                    String bookName = BookshelfManager.getBookName(filename);
                    if (TextUtils.isEmpty(bookName) && bookCache.get(filename) == null) {
                        BookInfo bookInfo = NdlBookHelper.parseBookInfo(filename);
                        bookCache.put(filename, bookInfo);
                        bookName = bookInfo != null ? bookInfo.getBookName() : null;
                    }

                    try {
                        if (!TextUtils.isEmpty(bookName)) {
                            book = bookInfoManager.getHistoryRecordByBook(bookName);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else {
                    try {
                        book = bookInfoManager.getHistoryRecord(filename);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                // A failed or empty lookup still caches 0, so that book is not retried until
                // reset.
                long id = book != null ? book.getCreateTime() : (long) 0;
                bookIdCache.put(filename, id);
                value = id;
            } else {
                value = val;
            }
        }

        return value;
    }

    /**
     * Favorite time for a path, or -1 only when FavoriteCache is not loaded, which tells callers
     * to fall back to the database.
     */
    private long favoriteIdOf(String filename)
    {
        if(!FavoriteCache.getInstance().isLoaded())
        {
            return -1;
        }

        long value;

        // NDL books are keyed in FavoriteCache by book name, other files by their path with the
        // storage base root stripped.
        if (NdlBookHelper.isNdlFile(filename)) {
            String bookName = BookshelfManager.getBookName(filename);
            // With no name known to the shelf, the book info is parsed once and kept in bookCache.
            if (TextUtils.isEmpty(bookName)) {
                Logger.d("BookShelfItemHelper.getBookIDbyFilePath error !!! ");
                BookInfo bookInfo = bookCache.get(filename);
                if (bookInfo == null) {
                    bookInfo = NdlBookHelper.parseBookInfo(filename);
                    bookCache.put(filename, bookInfo);
                }

                if(bookInfo != null)
                {
                    bookName = bookInfo.getBookName();
                }
            }

            if (!TextUtils.isEmpty(bookName))
            {
                value = FavoriteCache.getInstance().getTime(bookName);
            }
            else
            {
                // No name to look up counts as not favorited.
                value = -1;
            }

        } else {
            value = FavoriteCache.getInstance().getTimeOrDefault(StorageUtils.stripBaseRoot(filename));
        }

        // A -1 from the cache or from the branch above becomes 0, keeping -1 free as the
        // not-loaded signal; a book that is not a favorite then ranks like one with no time.
        if(value == -1)
        {
            return 0;
        }

        return value;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Loading here lets favoriteIdOf serve times; if the cache still reports not loaded, every
        // lookup goes to the database.
        if (!FavoriteCache.getInstance().isLoaded())
            FavoriteCache.getInstance().load();

        if (o1 == null || o2 == null)
            throw new IllegalArgumentException("The file of one is null");

        int result;

        long bookId1 = 0, bookId2 = 0;

        File file1 = null;
        File file2 = null;
        String filename1 = null;
        String filename2 = null;

        BookshelfItem bookShelfItem1 = null;
        BookshelfItem bookShelfItem2 = null;

        boolean isFileOrDir = false;
        boolean isBookShelf = false;

        if (o1 instanceof BookshelfItem && o2 instanceof BookshelfItem) {
            isBookShelf = true;
            bookShelfItem1 = (BookshelfItem) o1;
            bookShelfItem2 = (BookshelfItem) o2;
        } else if (o1 instanceof File && o2 instanceof File) {
            file1 = (File) o1;
            file2 = (File) o2;

            // If either file is missing, both names stay null and the pair is not treated as two
            // directories.
            if (file1.exists() && file2.exists()) {
                // Folder times are used only when both sides are directories; a directory against
                // a file looks up both paths with bookIdOf.
                isFileOrDir = file1.isDirectory() && file2.isDirectory();

                filename1 = file1.getAbsolutePath();
                filename2 = file2.getAbsolutePath();
            }
        }else if(o1 instanceof ZipEntry && o2 instanceof ZipEntry){
            ZipEntry entry1=(ZipEntry) o1;
            ZipEntry entry2=(ZipEntry) o2;
            filename1=entry1.getName();
            filename2=entry2.getName();
        }


        // An exception is logged and any time not yet assigned stays 0.
        try {
            bookId1 = isFileOrDir ? folderBookId(file1) : (isBookShelf ? bookShelfItem1.lastOpenTime : bookIdOf(filename1));
            bookId2 = isFileOrDir ? folderBookId(file2) : (isBookShelf ? bookShelfItem2.lastOpenTime : bookIdOf(filename2));
        } catch (Exception e) {
            Logger.d(e);
        }

        // Larger time first: 500 vs 300 returns -1, so o1 sorts ahead.
        if (bookId1 < bookId2) {
            return 1;
        } else if (bookId1 > bookId2) {
            return -1;
        }

        // Set only for File pairs, so BookshelfItem and ZipEntry ties skip the default-index step.
        if (file1 != null && file2 != null) {
            String parent1 = file1.getParentFile().getAbsolutePath();
            String parent2 = file2.getParentFile().getAbsolutePath();
            // Both files' parents are checked against the SD card and memory app
            // directories.
            if ((parent1.equalsIgnoreCase(StorageUtils.getSdcardAppDir()) ||
                    parent1.equalsIgnoreCase(StorageUtils.getMemoryAppDir())) &&
                    (parent2.equalsIgnoreCase(StorageUtils.getSdcardAppDir()) ||
                    parent2.equalsIgnoreCase(StorageUtils.getMemoryAppDir()))) {
                // SD卡和内存应用目录下的书籍先按默认排列顺序比较
                int orderResult = compareByFileOrder(o1, o2);
                // 0 means neither has an index or both share one; such pairs go on to name order.
                if (orderResult != 0) {
                    return orderResult;
                }
            }
        }

        // Name order on the original objects, using FileNameComparator's type dispatch.
        result = pinyinComparator.compare(o1, o2);

        return result;
    }

    /**
     * Drops all cached times and parsed book info so the next sort reads current favorites and
     * history.
     */
    @Override
    public void reset() {
        if (bookIdCache != null) {
            bookIdCache.clear();
        }
        if (bookCache != null) {
            bookCache.clear();
        }
    }

    /**
     * Largest time among the given files, without descending into subfolders. With FavoriteCache
     * loaded each child's favorite time is used; otherwise each child's database create time,
     * where the first exception ends the scan and the maximum so far is returned. A null or empty
     * array gives 0.
     */
    public long maxBookId(File[] fileArray) {
        long value = 0;

        if (fileArray == null || fileArray.length <= 0) {
            return value;
        }

        if (FavoriteCache.getInstance().isLoaded()) {
            for (File f : fileArray) {
                value = Math.max(value, favoriteIdOf(f.getAbsolutePath()));
            }
        } else {
            try {
                for (File f : fileArray) {
                    LocalFileFavorite book = bookInfoManager.getHistoryRecord(f.getAbsolutePath());
                    long createTime = book == null ? 0 : book.getCreateTime();
                    value = Math.max(createTime, value);
                }
            } catch (Exception e) {
                Logger.d(e);
            }
        }
        return value;
    }
}
