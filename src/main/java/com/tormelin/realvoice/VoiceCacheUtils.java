/*
 * Creates bookshelf entries for voice books and builds the on-disk cache locations used by the
 * chapter list. loadCoverAndCreateBookItem fetches a cover on a background thread. It then calls
 * createBookItem on the main thread, which builds a BookshelfItem, caches the cover and adds the
 * item to the shelf. The two path helpers each make sure the per-book folder under the external
 * cache directory exists before returning a file inside it.
 */
package com.tormelin.realvoice;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.AppConfig2;
import com.tormelin.bookshelf.BookshelfCoverCache;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.bookshelf.BookshelfManager.ItemState;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.mainutil.AppUtils;

import java.io.File;

public class VoiceCacheUtils {

    /**
     * Returns null, and leaves the shelf unchanged, when bookId or cachePath is empty. Otherwise
     * it builds the item's path as the app directory plus category, then a folder named bookTitle
     * holding a file named bookId. The item is then added to the shelf and the bookshelf flag is
     * set before it is returned.
     */
    public static BookshelfItem createBookItem(String category, int type, String bookTitle, String bookId,
                                               String introduction, String cachePath, Bitmap cover, String extra, String sourceUrl) {
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(cachePath)) {
            String sdcardAppDir = StorageUtils.ensureSdcardAppDir();
            if (!TextUtils.isEmpty(sdcardAppDir)) {
                // When ensureSdcardAppDir gives the same directory as getSdcardAppDir, the SD card
                // app dir is used. Any other non-empty result is replaced by the internal memory
                // app dir.
                if (sdcardAppDir.equals(StorageUtils.getSdcardAppDir())) {
                    sdcardAppDir = StorageUtils.getSdcardAppDir();
                } else {
                    sdcardAppDir = StorageUtils.getMemoryAppDir();
                }
            }
            File file = new File(sdcardAppDir + category + File.separator + bookTitle, bookId + "");
            BookshelfItem item = new BookshelfItem(file.getAbsolutePath());
            item.addTime = System.currentTimeMillis();
            item.state = ItemState.NONE;
            item.name = bookTitle;
            // The item is filed under the root bookshelf class. sourceUrl is stored in author,
            // bookId in fileName and cachePath in imageUrl, and the time, count and kind fields
            // start at zero.
            item.parentPath = AppConfig2.rootBookClass;
            item.thumbnailPath = BookshelfUtils.toCachePath(item.path);
            item.author = sourceUrl;
            item.fileName = bookId;
            item.imageUrl = cachePath;
            item.extra = extra;
            item.bookType = type;
            item.introduce = introduction;
            item.modifiedTime = 0;
            item.chapterCount = 0;
            item.shelfKind = 0;
            item.coverType = 0;
            // The cover bitmap is cached against the item before the item is added to the shelf.
            BookshelfCoverCache.getInstance().cacheBitmapCover(item, cover);

            BookshelfManager.addToShelf(item, true);
            AppUtils.addBookFlag(AppUtils.ShelfType.BookShelf);

            return item;
        }
        return null;
    }

    /**
     * The cover is pulled synchronously at 100x100 from cachePath on the shared thread pool.
     * onPostExecute then runs createBookItem on the main thread with whatever bitmap came back.
     * extra is applied as a format string once more, with bookTitle and cachePath as its
     * arguments.
     */
    public static void loadCoverAndCreateBookItem(final Context context, final String category, final int type, final String bookTitle,
                                                  final String bookId, final String introduction, final String cachePath, final String extra, final String sourceUrl) {
        AsyncTask<String, String, Bitmap> task = new AsyncTask<String, String, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                return DrawablePulloverHolder.getPuller().pullDrawabeSync(context, strings[0], 100, 100);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                createBookItem(category, type, bookTitle + "", bookId, introduction, cachePath, bitmap, String.format(extra, bookTitle, cachePath), sourceUrl);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cachePath);
    }

    /**
     * Returns the file voice/<bookId>/<bookId>_buyinfo_<chapterIndex> under the external cache
     * dir; for example, book 42 and chapter 7 give voice/42/42_buyinfo_7. Only the folder is
     * created here, not the file.
     */
    public static File getBuyInfoFile(Context context, String bookId, String chapterIndex) {
        File dir = new File(context.getExternalCacheDir(), "voice/" + bookId);
        if (!dir.exists())
            dir.mkdirs();

        File buyInfo = new File(dir.getAbsolutePath(), bookId + "_buyinfo_" + chapterIndex);
        return buyInfo;
    }

    /**
     * Uses the same per-book folder as the buy info file. The file name joins id, page size and
     * page index; for example, 42, 100 and 3 give 42_100_3, so each page size and index has its
     * own cached response.
     */
    public static String getChapterListCachePath(Context context, String bookId, int pageSize, int pageIndex) {
        File dir = new File(context.getExternalCacheDir(), "voice/" + bookId);
        if (!dir.exists())
            dir.mkdirs();

        File cacheFile = new File(dir.getAbsolutePath(), bookId + "_" + pageSize + "_" + pageIndex);
        return cacheFile.getAbsolutePath();
    }
}
