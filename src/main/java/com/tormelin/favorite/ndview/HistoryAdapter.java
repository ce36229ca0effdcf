/*
 * Binds reading history entries to rows with a cover, a title, a second line, a relative time and
 * a read percentage. Entries whose last read time is one of two preset values take their text
 * straight from the entry and their cover from a URL in the remark field. All other entries derive
 * a title from the file path and look up a bookshelf record to load the cover. Both text lines
 * pass through the shelf display-name and locale helpers before they are shown.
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
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.parser.ndb.NdbUri;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ScreenSize;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.mainutil.AppUtils;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

    private ArrayList<LocalFileFavorite> history = null;
    private Context context = null;
    private ScreenSize defaultCover;

    public HistoryAdapter(Context c) {
        context = c;
        defaultCover = BitmapUtils.getResourceSize(R.drawable.default_cover);
    }

    public void setHistory(ArrayList<LocalFileFavorite> history) {
        this.history = history;
    }

    @Override
    public int getCount() {
        return history != null ? history.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        String remark = "";
        BookshelfManager.BookshelfItem localShelfItem = null;
        if (v == null) v = View.inflate(context, R.layout.item_history, null);
        ImageView icon = v.findViewById(R.id.cover);
        LocalFileFavorite fav = history.get(position);
        String zipName = fav.getZipName();
        String fileName = fav.getFilePath();
        String downUrl = fav.getTag();
        String other = zipName;

        String shelfFileName = fav.getFilePath();
        // preset entries load their cover from a URL
        if (fav.getLastReadTime() == 250250L
                || fav.getLastReadTime() == 250251L) {
            remark = fav.getFilePath();
            other = fav.getZipName();
            DrawablePulloverHolder.getPuller().pullForImageView(fav.getRemark(), R.drawable.default_cover, icon);
        } else {
            NdbUri ndburi = new NdbUri(fileName);
            // A chapter link in the path that carries data uses that data as the title.
            if (ndburi.isChapter() && ndburi.getData() != null) {
                remark = ndburi.getData();
            } else if (zipName != null && (!TextUtils.isEmpty(downUrl) || fileName.endsWith(".txt") || fileName.endsWith("gif"))) {
                remark = fileName.substring(fileName.lastIndexOf("/") + 1);
                String bookName = AppUtils.getBookNameFromUrl(downUrl);
                if (StringUtil.isEmpty(bookName))
                    bookName = AppUtils.getLastPathSegment(fileName);
                if (StringUtil.isEmpty(bookName))
                    other = "";
                else
                    remark = bookName;
                // Runs whether or not the line was cleared above.
                other = AppUtils.trimLeadingSpace(other);
            } else {
                // Uses the part after the last slash, for example "/sd/b/x.txt" gives "x.txt". A
                // path with no slash gives null.
                remark = fileName.lastIndexOf("/") >= 0 ? fileName.substring(fileName.lastIndexOf("/") + 1) : null;
            }
            // A series id other than empty or "0" finds the book by id and uses the first active
            // shelf entry; otherwise the entry is looked up by its absolute path. When no record
            // is found, loadCover gets null.
            if (!TextUtils.isEmpty(fav.getSeries()) && !fav.getSeries().equals("0")) {
                ArrayList<BookshelfManager.BookshelfItem> list = DatabaseManager.getChapterDatabase().findActiveByBookId(fav.getSeries());
                if (list != null && !list.isEmpty()) {
                    localShelfItem = list.get(0);
                    StorageUtils.stripBaseRoot(localShelfItem.path);
                }
            } else {
                localShelfItem = DatabaseManager.getChapterDatabase().findByPath(StorageUtils.getAbsolutePath(shelfFileName));
                if (localShelfItem != null) {
                    StorageUtils.stripBaseRoot(localShelfItem.path);
                }
            }
            BookshelfManager.loadCover(icon, localShelfItem);
        }

        remark = BookshelfUtils.getShowName(remark);
        other = BookshelfUtils.getShowName(other);

        TextView tv = (TextView) v.findViewById(R.id.name);
        tv.setText(LocaleHelper.localizeText(remark));

        tv = (TextView) v.findViewById(R.id.content);
        tv.setText(LocaleHelper.localizeText(other));

        tv = (TextView) v.findViewById(R.id.time);
        // The time text comes from the entry's display name field, formatted as a relative date.
        tv.setText(AppUtils.formatRelativeDate(fav.getDisplayName()));

        tv = (TextView) v.findViewById(R.id.percent);
        tv.setText("[" + fav.getChapterId() + "%]");
        // Only the first preset value hides the percentage; the second preset and all other
        // entries show it.
        if (fav.getLastReadTime() == 250250L) {
            tv.setVisibility(View.GONE);
        } else
            tv.setVisibility(View.VISIBLE);

        v.setTag(fav);
        return v;
    }
}
