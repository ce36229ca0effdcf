/*
 * Manages two cache directories on storage, one for view cache files and one for page bitmaps,
 * with paths fixed when the class loads. getCacheFile names a bitmap file after the MD5 of the
 * book id or of a fallback key. clearCache removes every file under both directories, either on
 * the calling thread or on the shared thread pool.
 */
package com.tormelin.bookread.text.cache;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.thread.ThreadPools;

import java.io.File;

public class BookCacheUtils {
    public static final String BOOK_CACHE_DIR = StorageUtils
            .ensureDirectory("/download/backup/bookviewcache");
    public static final String BITMAP_CACHE_DIR = StorageUtils
            .ensureDirectory("/download/backup/bookviewcachebitmap");
    public static final int MAX_CACHED_FILES = 5;
    /**
     * Walks depth first and deletes files only, so directories, including the two cache roots,
     * stay in place after a clear. A directory whose listFiles gives null or nothing is skipped.
     */
    private static void deleteRecursive(File dir) {
        if (dir.isFile()) {
            dir.delete();
        } else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                int len = files.length;
                for (int i = 0; i < len; i++) {
                    deleteRecursive(files[i]);
                }
            }
        }
    }

    public static void clearCache(){
        File dir = new File(BookCacheUtils.BOOK_CACHE_DIR);
        if (dir.exists())
            BookCacheUtils.deleteRecursive(dir);

        dir = new File(BookCacheUtils.BITMAP_CACHE_DIR);
        if (dir.exists())
            BookCacheUtils.deleteRecursive(dir);
    }
    /**
     * Runs clearCache on ThreadPools.executor rather than AsyncTask's default executor and returns
     * at once, so callers get no completion signal.
     */
    public static void clearCacheAsync(){
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                clearCache();
                return null;
            }
        }.executeOnExecutor(ThreadPools.executor);
    }
    public static final String getCacheFile(String bookId, String key) {
        String cacheDir = BookCacheUtils.BITMAP_CACHE_DIR;
        String fileName = null;
        // A book id of "0" counts as absent just like an empty one; for example bookId "0" with
        // key "k" names the file md5("k").
        if (!TextUtils.isEmpty(bookId) && !"0".equals(bookId)) {
            fileName = BookshelfUtils.md5(bookId);
        } else if (!TextUtils.isEmpty(key)) {
            fileName = BookshelfUtils.md5(key);
        }

        // Creates the bitmap directory if it is missing, so the returned path can be opened for
        // writing straight away.
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(cacheDir, fileName);
        return file.getAbsolutePath();
    }
}
