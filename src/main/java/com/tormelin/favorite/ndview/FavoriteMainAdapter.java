/*
 * Binds FavoriteItem rows into item_bookmark_main views showing a display name, a cover image, a
 * mark-count summary and a formatted time. getView derives the name from the path or source URL.
 * It then looks up the matching bookshelf record, first by book id and then by path, to find a
 * cover, and builds a placeholder record when neither lookup succeeds. It also writes the chosen
 * name back into the item's cover field.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ScreenSize;
import com.tormelin.database.BookShelfDbHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.mainutil.AppUtils;

import java.util.ArrayList;

public class FavoriteMainAdapter extends BaseAdapter {
    private ArrayList<FavoriteItem> items = null;
    private Context context = null;
    private ScreenSize coverLoader;

    public FavoriteMainAdapter(Context c) {
        super();
        context = c;
        // Reads the default cover's size once, at construction, from the default_cover drawable.
        coverLoader = BitmapUtils.getResourceSize(R.drawable.default_cover);
    }

    private String formatTitle(String sourceUrl) {
        return AppUtils.getBookNameFromUrl(sourceUrl);
    }

    public void setItems(ArrayList<FavoriteItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.items != null) {
            count = this.items.size();

        }
        return count;
    }

    /**
     * Returns the position, not the item; the item is stored on the row view's tag.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bookmark_main, null);
        }
        FavoriteItem item = this.items.get(position);

        String bookName = "";
        String sourceUrl = item.getSourceUrl();

        // For rows with a chapter name and either a source URL or a .txt/.gif path, the name is
        // taken in order from the book name in the URL, then from AppUtils.getLastPathSegment of
        // the path. The plain file name is kept only if both are empty.
        if (item.getChapterName() != null && ((sourceUrl != null && !sourceUrl.equals("")) || item.getPath().endsWith(".txt") || item.getPath().endsWith(".gif"))) {
            String mPath = item.getPath();
            bookName = mPath.substring(mPath.lastIndexOf("/") + 1);

            sourceUrl = formatTitle(sourceUrl);
            if (StringUtil.isEmpty(sourceUrl)) {
                sourceUrl = AppUtils.getLastPathSegment(mPath);
            }
            if (!StringUtil.isEmpty(sourceUrl)) {
                bookName = sourceUrl;
            }
        } else {
            String mPath = item.getPath();
            bookName = mPath.substring(mPath.lastIndexOf("/") + 1);
        }
        TextView mDate = (TextView) convertView.findViewById(R.id.name);
        TextView mTime = (TextView) convertView.findViewById(R.id.time);

        String name = BookshelfUtils.getShowName(bookName);
        String cover = item.getPath();

        // Only a non-empty book id is used here. The first matching shelf record's path, with the
        // storage base root stripped, replaces the item path as the cover source.
        if (!TextUtils.isEmpty(item.getBookId())) {

            ArrayList<BookshelfManager.BookshelfItem> books = DatabaseManager.getChapterDatabase().findByBookId(item.getBookId());

            if (books != null && !books.isEmpty()) {
                cover = books.get(0).path;
                cover = StorageUtils.stripBaseRoot(cover);
            }

        }

        BookShelfDbHelper helper = DatabaseManager.getChapterDatabase();
        ArrayList<BookshelfManager.BookshelfItem> books = helper.findByBookId(item.getBookId());

        // When the book-id lookup finds nothing, a record matching the item's path is used, or
        // else a new one built from the absolute form of cover. Either way books holds at least
        // one element for books.get(0) below.
        if (books == null || books.isEmpty()) {
            books = new ArrayList<BookshelfManager.BookshelfItem>();
            BookshelfManager.BookshelfItem bookItem = helper.findByPath(item.getPath());
            if (bookItem != null) {
                books.add(bookItem);
            } else {
                bookItem = new BookshelfManager.BookshelfItem(StorageUtils.getAbsolutePath(cover));
                books.add(bookItem);
            }
        }

        ImageView coverView = (ImageView) convertView.findViewById(R.id.cover);
        BookshelfManager.loadCover(coverView, books.get(0));

        // Stores the display name, not an image path, in the item's cover field.
        item.setCover(name);
        mDate.setText(com.tormelin.changdulib.LocaleHelper.localizeText(name));
        TextView mSummary = (TextView) convertView.findViewById(R.id.content);
        // The summary is the content_mark_total string formatted with the item's mark count.
        mSummary.setText(context.getString(R.string.content_mark_total, item.getMarkCount()));
        mTime.setText(AppUtils.formatPrettyDate(item.getTime()));
        convertView.setTag(item);

        return convertView;
    }
}
