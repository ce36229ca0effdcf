/*
 * Binds FavoriteItem rows into item_bookmark_detail views, numbering them in descending order with
 * a zero-padded index, and shows each item's name, summary, formatted time and percent. The list
 * comes from either constructor or from setItems and is held by reference, not copied. Night-mode
 * colours and drawables are applied only inside a ContentActivity that was not opened from the
 * bookstore.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.common.ThemeResources;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

import java.util.ArrayList;

public class FavoriteDetailAdapter extends BaseAdapter {
    private ArrayList<FavoriteItem> items = null;
    private Context context = null;

    public FavoriteDetailAdapter(Context c) {
        super();
        context = c;
    }

    public void setItems(ArrayList<FavoriteItem> items) {
        this.items = items;
    }

    public FavoriteDetailAdapter(ArrayList<FavoriteItem> items, Context c) {
        super();
        this.items = items;
        this.context = c;
    }

    /**
     * A null list counts as empty, so no rows are requested before items are set.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (this.items != null) {
            count = this.items.size();

        }
        return count;
    }

    /**
     * Returns the position itself, not the FavoriteItem.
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

        // Inflates only when the list offers no recycled row; reused rows have their texts rebound
        // below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bookmark_detail, null);
        }
        FavoriteItem item = this.items.get(position);

        String bookName = "";
        String sourceUrl = item.getSourceUrl();
        // Both branches take the text after the last '/' of the path. Rows with a chapter name and
        // either a non-empty source URL or a .txt/.gif path are also passed through
        // AppUtils.trimLeadingSpace4.
        if (item.getChapterName() != null && ((sourceUrl != null && !sourceUrl.equals("")) || item.getPath().endsWith(".txt")
                || item.getPath().endsWith(".gif"))) {
            String mPath = item.getPath();
            bookName = mPath.substring(mPath.lastIndexOf("/") + 1);
            bookName = AppUtils.trimLeadingSpace4(bookName);
        } else {
            String mPath = item.getPath();
            bookName = mPath.substring(mPath.lastIndexOf("/") + 1);
        }

        // Numbers count down from the list size. With 12 items, position 0 is "12. name" and
        // position 5 is "07. name"; values under 10 get a leading zero.
        String title = BookshelfUtils.getShowName((items.size() - position) < 10 ?
                "0" + (items.size() - position) + ". " + bookName : (items.size() - position) + ". " + bookName);
        TextView textView = (TextView) convertView.findViewById(R.id.name);
        textView.setText(com.tormelin.changdulib.LocaleHelper.localizeText(title));
        TextView mSummary = (TextView) convertView.findViewById(R.id.content);
        mSummary.setText(com.tormelin.changdulib.LocaleHelper.localizeText(item.getSummary()));
        TextView mTime = (TextView) convertView.findViewById(R.id.time);
        mTime.setText(AppUtils.formatPrettyDate(item.getTime()));
        TextView mPercent = (TextView) convertView.findViewById(R.id.percent);
        mPercent.setText("[" + item.getPercent() + "%]");

        // Stores the bound item on the row, since getItem yields only the position.
        convertView.setTag(item);

        if (context instanceof ContentActivity) {
            // isHtml holds the day-mode flag. Theming runs only when that flag is false and the
            // activity was not opened from the bookstore; otherwise the layout's own colours
            // remain.
            boolean isHtml = ReadSettings.getInstance().isDayMode();
            if (!((ContentActivity) context).isFromBookstore && !isHtml) {
                convertView.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "list_selector", R.drawable.list_selector, isHtml));
                textView.setTextColor(context.getResources().getColor(R.color.dn_night_content_title_color_unsel));
                mSummary.setTextColor(context.getResources().getColor(R.color.dn_night_content_list_item_color_second));
                mTime.setTextColor(context.getResources().getColor(R.color.dn_night_content_list_item_color_second));
                mPercent.setTextColor(context.getResources().getColor(R.color.dn_night_content_list_item_color_second));

                ImageView imageView = (ImageView) convertView.findViewById(R.id.bookmark_detail);
                imageView.setImageResource(ThemeResources.getThemeResourceId("drawable", "bookmark_detail", R.drawable.bookmark_detail, isHtml));
            }
        }
        return convertView;
    }
}
