/*
 * Holds one book's paging and download state in a single shared instance and turns a 1-based
 * chapter position into a cached page, a download and a stored record. seekTo picks page and slot,
 * loads the page through BookCacheLoader via requestPage when it differs, downloads the chapter
 * under /download/ plus path and saves the file path as token in the annotation database. Static
 * helpers read a saved offset, open a downloaded file and drop the shared instance.
 */
package com.tormelin.zone.novelzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.book.BookChapter;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.browser.compressfile.ZipCompressFile;
import com.tormelin.database.ChapterDatabase;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadTask;
import com.tormelin.home.cache.BookCacheLoader;

import java.io.IOException;

public class ChapterLoader {

    /**
     * Chapters per page, used by the page request and by seekTo's page and slot arithmetic.
     */
    private static final int PAGE_SIZE = 10;
    private Activity activity = null;
    private String name;
    private String bookId;
    private String path;
    private String token;
    private String url;
    private int position;
    private int page;
    private int totalPages;
    private int pageCount;
    private int chapterCount;
    /**
     * Set by requestPage and cleared at the end of loadPage; while it is set, further page
     * requests are ignored.
     */
    private boolean loading = false;
    private BookChapter[] chapters = null;
    private DownloadTask downloadTask = null;

    private static ChapterLoader instance;

    private ChapterLoader(Activity activity, String bookId, String name, String url, String path) {
        this.activity = activity;
        this.bookId = bookId;
        this.name = name;
        this.url = url;
        this.path = path;
    }

    /**
     * Runs synchronously and replaces chapters with this page; the loader's total, page index and
     * page count go into totalPages, pageCount and chapterCount as named.
     */
    private void loadPage(int page) {
        BookCacheLoader loader = new BookCacheLoader(activity);
        chapters = loader.loadBooks(name, bookId, page, PAGE_SIZE, 0);
        totalPages = loader.getTotalCount();
        pageCount = loader.getPageIndex();
        chapterCount = loader.getPageCount();
        loading = false;
    }

    /**
     * Reads column 4 of the first book-info row for name; returns -1 when the cursor is null or
     * empty, and the cursor is closed on both paths.
     */
    public static int getSavedOffset(Context context, String name) {
        ChapterDatabase db = DatabaseManager.getAnnotationDatabase();
        Cursor cursor = db.queryBookInfo(name, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int pos = cursor.getInt(4);
            cursor.close();
            return pos;
        }
        if (cursor != null)
            cursor.close();

        return -1;
    }

    /**
     * Once an instance exists these arguments are ignored until reset is called, so a different
     * book needs reset first.
     */
    public static ChapterLoader getOrCreate(Activity activity, String bookId, String name, String url, String path) {
        if (instance != null) {
            return instance;
        }

        instance = new ChapterLoader(activity, bookId, name, url, path);
        return instance;
    }

    /**
     * Returns null when getOrCreate has not run since the last reset.
     */
    public static ChapterLoader getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        return null;
    }

    /**
     * .txt opens the text viewer, restoring location and offsets from columns 2, 3 and 15 of the
     * first shelf history row if one exists; .zip goes through ZipCompressFile with request code 0
     * and stops when that returns null or throws; any other extension does nothing.
     */
    public static void openFile(Activity activity, String path) {
        Bundle bundle = new Bundle();
        if (path.endsWith(".txt")) {
            TextViewerIntents.Builder builder = new TextViewerIntents.Builder(activity);
            bundle.putString("absolutePath", path);
            Cursor cursor = DatabaseManager.getShelfDatabase().queryHistoryByFile(path);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long location = cursor.getLong(2);
                int sectOffset = cursor.getInt(3);
                int actualOffset = cursor.getInt(15);
                bundle.putLong("location", location);
                bundle.putInt("sectOffset", sectOffset);
                bundle.putInt("actualOffset", actualOffset);
                builder.setFromHistory(true);
            }
            if (cursor != null)
                cursor.close();

            bundle.putString("from", "online");
            Intent intent = builder.build();
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (path.endsWith(".zip")) {
            Intent intent;
            try {
                intent = ZipCompressFile.buildOpenIntent(activity, path, bundle, 0);
                if (intent == null)
                    return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            activity.startActivityForResult(intent, 0);
        }
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Replaces the stored record for the downloaded file.
     */
    private void saveRecord() {
        ChapterDatabase db = DatabaseManager.getAnnotationDatabase();
        // Deleting first keeps a single row per token when the same file is downloaded again.
        db.deleteBookInfo(getToken(), null);
        db.insertBookInfo(getToken(), null, getBookId(), getPath(), getPosition());
    }

    public BookChapter[] getChapters() {
        return chapters;
    }

    public String getBookId() {
        return bookId;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getUrl() {
        return url;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    /**
     * position is 1-based; reset true keeps the stored position, but the argument still drives the
     * lookup. Example: 23 gives page 22 / 10 + 1 = 3 and slot 22 % 10 = 2.
     */
    public synchronized boolean seekTo(int position, boolean reset) {
        if (!reset)
            this.position = position;

        int currentPage = (position - 1) / PAGE_SIZE + 1;
        if (currentPage != page) {
            requestPage(currentPage);
        }

        if (chapters == null)
            return false;

        int index = (position - 1) % PAGE_SIZE;
        // A short last page can hold fewer than PAGE_SIZE chapters, so a slot past its end returns
        // false.
        if (index >= chapters.length)
            return false;

        // download
        downloadTask = new DownloadTask(activity, chapters[index].getUrl(), "/download/" + path, chapters[index].getName() + chapters[index].getExtension());
        // Only a successful download sets token to the file path and rewrites the record.
        if (downloadTask.download(true)) {
            token = downloadTask.getFilePath();
            saveRecord();
            return true;
        }
        return false;
    }

    public void requestPage(int page) {
        if (loading)
            return;
        loading = true;
        this.page = page;
        loadPage(page);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    /**
     * Only the latest task made by seekTo is cancelled and its temporary files removed.
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask.deleteTempFiles();
        }
    }

    /**
     * Saves a Book keyed by path with this loader's id, url, chapter count, display name and the
     * given chapter index; a failure in setId is printed and the rest is still saved.
     */
    public void openBook(int chapterIndex) {
        Book book = new Book();
        book.setName(path);
        try {
            book.setId(String.valueOf(bookId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        book.setChapterCount(chapterCount);
        book.setUrl(url);
        book.setChapterIndex(chapterIndex);
        book.setDisplayName(name);
        Book.save(path, book);
    }
}
