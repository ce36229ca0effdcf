/*
 * Snapshots a TextDraw view into the bitmap cache. On a background thread it draws the view onto
 * an ARGB_8888 bitmap of the view's size. It then writes that bitmap as a JPEG at quality 80 to
 * the path BookCacheUtils.getCacheFile gives for the book id or the fallback key. Finally it trims
 * the bitmap directory to its five most recently modified files.
 */
package com.tormelin.bookread.text.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.common.BitmapUtils;
import com.tormelin.mainutil.CollectionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Comparator;
import java.util.List;

public class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
    private TextDraw view;
    private final String bookId;
    // bookId 为空或为0时，使用该值作为缓存文件名
    private final String fallbackKey;

    public SaveBitmapTask(TextDraw view, String bookId, String fallbackKey) {
        this.view = view;
        this.bookId = bookId;
        this.fallbackKey = fallbackKey;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With a null view nothing is drawn and no trimming happens.
        if (view == null)
            return null;
        long start = System.currentTimeMillis();
        final int width = view.getWidth();
        final int height = view.getHeight();
        Bitmap img = null;
        FileOutputStream out = null;
        try {
            // The bitmap takes the view's current size; a view of zero width or height makes
            // createBitmap throw, and the catch below absorbs that.
            img = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas localCanvas = new Canvas(img);
            view.draw(localCanvas);
            String bitmapPath = BookCacheUtils.getCacheFile(bookId,
                    fallbackKey);
            out = new FileOutputStream(bitmapPath);
            img.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the write succeeded; the bitmap is recycled only after compress
            // has returned, so the file is complete by then.
            BitmapUtils.recycleBitmap(img);
            StreamUtil.closeQuietly(out);
        }
        Logger.debug("time use in cache bitmap:"
                + (System.currentTimeMillis() - start));
        try {
            File[] files = new File(BookCacheUtils.BITMAP_CACHE_DIR).listFiles();
            final int len = files.length;
            // Trimming runs even when saving failed. With 7 files sorted newest first, indices 5
            // and 6, the two oldest, are deleted.
            if (len > 5) {
                List<File> fileList = CollectionUtils.toList(files);
                // 按修改时间从新到旧排序，只保留最新的5个
                CollectionUtils.sortListUnchecked(fileList,
                        new Comparator<File>() {

                            @Override
                            public int compare(File lhs, File rhs) {
                                return Long.compare(rhs.lastModified(), lhs
                                        .lastModified());
                            }
                        });
                for (int i = 5; i < len; i++) {
                    fileList.get(i).delete();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }
}
