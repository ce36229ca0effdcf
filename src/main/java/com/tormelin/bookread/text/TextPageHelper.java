/*
 * Static helpers for a paged book list: loading cover images through a BitmapLoader into an
 * ImageView, joining values from shelf history into a comma-separated string, building request
 * URLs with NetWriter, and sizing a three-column grid to the screen. Each method stands alone and
 * shares no state with the others.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ScreenSize;
import com.tormelin.common.StatusBarHelper2;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.netreader.NetWriter;

public class TextPageHelper {
    /**
     * Grid dimensions in pixels; the two-argument constructor leaves width, height and spacing at
     * 0.
     */
    public static class GridLayout {
        private int columns = 3;
        private int rows = 3;
        private int itemWidth;
        private int itemHeight;
        private int spacing;

        public GridLayout(int columns, int rows) {
            this.columns = columns;
            this.rows = rows;
        }

        public int getItemHeight() {
            return itemHeight;
        }

        public int getItemWidth() {
            return itemWidth;
        }

        public int getRows() {
            return rows;
        }

        public int getColumns() {
            return columns;
        }

        public int getSpacing() {
            return spacing;
        }

        /**
         * Items per page, e.g. 3 columns by 4 rows gives 12.
         */
        public int getPageSize() {
            return columns * rows;
        }

        public GridLayout(int columns, int rows, int itemWidth, int itemHeight, int spacing) {
            this.columns = columns;
            this.rows = rows;
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            this.spacing = spacing;
        }
    }

    private TextPageHelper() {

    }

    /**
     * 加载封面图
     * @param imageView 封面控件
     * @param bitmapLoader bitmap加载器
     * @param url 图片地址
     * @param bookId 未使用
     * @param imageSize 压缩数据
     */
    public static void loadImage(final ImageView imageView, BitmapLoader bitmapLoader, String url, String bookId, ScreenSize imageSize) {
        // Returns without loading when the view, loader, URL or size is missing; prepare and
        // onFail do nothing, so a failed load leaves the view as it was.
        if (imageView == null || bitmapLoader == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (imageSize == null) {
            return;
        }

        bitmapLoader.loadBitmap(url, imageSize, new BitmapLoader.LoadCallback() {
            @Override
            public void prepare() {

            }

            @Override
            public void onSuccess(TextResult result) {
                // Runs on the loader's Looper thread; the bitmap is set only for code "0" with a
                // Bitmap payload that BitmapUtils does not reject.
                if (imageView == null) {
                    return;
                }

                if (result == null) {
                    return;
                }

                if (!"0".equals(result.getCode())) {
                    return;
                }

                Object data = result.getData();
                if (data == null) {
                    return;
                }

                if (!(data instanceof Bitmap)) {
                    return;
                }

                Bitmap bitmap = (Bitmap) data;
                if (BitmapUtils.isNullOrRecycled(bitmap)) {
                    return;
                }

                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFail() {

            }
        });
    }

    public static String getBookIds() {
        StringBuilder bookIds = new StringBuilder();
        Cursor cursor = null;
        try {
            // Joins the string in column 11 of each active history row with commas; for example
            // rows holding "a", "b" and "c" give "a,b,c". A null cursor or no rows yields an empty
            // string, and an exception returns whatever was gathered before it.
            cursor = DatabaseManager.getShelfDatabase().queryAllActiveHistory();
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    String bookId = cursor.getString(11);
                    bookIds.append(bookId);
                    cursor.moveToNext();
                    // The first value is appended before the loop, so commas fall only between
                    // values.
                    for (int i = 1; i < count; i++) {
                        bookId = cursor.getString(11);
                        bookIds.append(',');
                        bookIds.append(bookId);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.d(ex);
        } finally {
            // The cursor is closed in finally on every path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return bookIds.toString();
    }

    public static String bookDetailUrl(int pageIndex, int pageSize, String bookId) {
        // Only BookID is written, as the given id or 0 when the id is null or empty.
        NetWriter netWriter = new NetWriter();
        if (!TextUtils.isEmpty(bookId)) {
            netWriter.append("BookID", bookId);
        } else {
            netWriter.append("BookID", 0);
        }
        return netWriter.url(40026);
    }

    public static String pageListUrl(int pageIndex, int pageSize, String bookId) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("PageIndex", pageIndex);
        // A page size of 0 is sent as an empty value instead of "0".
        netWriter.append("PageSize", pageSize != 0 ? String.valueOf(pageSize) : "");
        if (!TextUtils.isEmpty(bookId)) {
            netWriter.append("BookID", bookId);
        } else {
            netWriter.append("BookID", 0);
        }
        return netWriter.url(40007);
    }

    public static GridLayout computeGridLayout(Activity activity) {
        // Stays null, and is returned as null, when the activity is null.
        GridLayout gridLayout = null;

        if (activity != null) {
            DisplayMetrics metrics = ApplicationInit.appContext.getResources().getDisplayMetrics();
            ScreenSize bgScreenSize = BitmapUtils.getResourceSize(R.drawable.cover_background);
            int windowHeight = metrics.heightPixels;
            int statusBarHeight = StatusBarHelper2.getStatusBarHeight(activity);
            int bgHeight = bgScreenSize.height;
            int spacing = (int) AppUtils.applyDimension(2, 12f);
            int itemHeight = 0;

            // One device model has 60 pixels taken off the height before any other arithmetic.
            if (Build.MODEL.equals("Kindle Fire")) {
                windowHeight = windowHeight - 60;
            }

            // Item height comes from AppUtils.applyDimension with unit code 2: 130 on windows
            // taller than 960 pixels, 135 otherwise.
            if (windowHeight > 960) {
                itemHeight = (int) AppUtils.applyDimension(2, 130f);
            } else {
                itemHeight = (int) AppUtils.applyDimension(2, 135f);
            }

            // Rows are how many item heights fit after subtracting the status bar and two sizes
            // converted with unit code 1 (44 and 50). For example, a 1920-pixel window, a 72-pixel
            // status bar, conversions of 132 and 150 and an item height of 390 give
            // (1920-72-132-150)/390 = 4 rows.
            int rows = (windowHeight - statusBarHeight - (int) AppUtils.applyDimension(1, 44f) - (int) AppUtils.applyDimension(1, 50f)) / itemHeight;
            // Each column gets an equal third of the screen width, remainder dropped.
            int itemWidth = metrics.widthPixels / 3;
            // The value passed as spacing is each row's share of the height left after subtracting
            // 54 instead of 50; with the numbers above and 162 for 54, (1920-72-132-162)/4 = 388.
            int padding = (windowHeight - statusBarHeight - (int) AppUtils.applyDimension(1, 44f) - (int) AppUtils.applyDimension(1, 54f)) / rows;

            gridLayout = new GridLayout(3, rows, itemWidth, itemHeight, padding);
        }

        return gridLayout;
    }
}
