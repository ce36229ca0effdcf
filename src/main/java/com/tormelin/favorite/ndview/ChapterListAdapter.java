/*
 * Shows a list of chapter entries, each as a chapter view with its title and percentage, and
 * highlights one selected position. Chapters are appended one at a time or replaced as a whole,
 * and both clear and setChapters drop the selection. Views are recycled only while they are not
 * highlighted, so a row's selected look never carries over to another position.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.ThemeResources;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

import java.util.ArrayList;

public class ChapterListAdapter extends BaseAdapter {

    private ArrayList<FavoriteItem> chapters = new ArrayList<FavoriteItem>();
    private Context context = null;
    /**
     * Position of the highlighted row, or -1 for none. setSelectedPosition does not refresh the
     * list, so the caller must notify the adapter to redraw.
     */
    private int selectedPosition = -1;
    /**
     * Replaced in the constructor by 60 dp converted to pixels; every chapter row and the footer
     * use this fixed height.
     */
    private int itemHeight = 60;

    public ChapterListAdapter(Context c) {
        itemHeight = AppUtils.dpToPxInt(60);
        context = c;
    }

    public void addChapter(FavoriteItem chapter) {
        chapters.add(chapter);
        notifyDataSetChanged();
    }

    public void clear() {
        chapters.clear();
        notifyDataSetChanged();
        selectedPosition = -1;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setChapters(ArrayList<FavoriteItem> chapters) {
        selectedPosition = -1;
        // The given list is kept by reference, so later changes to it show here after a notify.
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= chapters.size()) return null;
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position one past the last chapter gets a newly built footer text from the
        // search_new_chapter string instead of a chapter row; this view is never reused.
        if (position == chapters.size()) {
            TextView loadChapterView = new TextView(context);
            loadChapterView.setTextSize(17);
            loadChapterView.setText(context.getString(R.string.search_new_chapter));
            loadChapterView.setTextColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.list_text_selector));
            loadChapterView.setMaxLines(2);
            loadChapterView.setGravity(android.view.Gravity.CENTER_VERTICAL);
            loadChapterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, itemHeight));
            loadChapterView.setBackgroundResource(R.drawable.list_selector);
            loadChapterView.setPadding(10, 0, 10, 0);
            return loadChapterView;
        }
        NdChapterView ndChapterView = null;
        // A recycled view is reused only if it is a chapter view not tagged "selected"; otherwise
        // a new one is built.
        if (convertView != null && convertView instanceof NdChapterView && (convertView.getTag() == null || !convertView.getTag().equals("selected"))) {
            ndChapterView = (NdChapterView) convertView;
            ndChapterView.setChapterName(chapters.get(position).getSummary());
            ndChapterView.setPercentView(chapters.get(position).getPercent());
        } else {
            ndChapterView = new NdChapterView(context);
            ndChapterView.setChapterName(chapters.get(position).getSummary());
            ndChapterView.setPercentView(chapters.get(position).getPercent());
        }
        ndChapterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, itemHeight));
        boolean isNight = ReadSettings.getInstance().isNightMode();
        // The tag marks the highlighted view so the check above will not hand it to another
        // position.
        if (position == selectedPosition) {
            ndChapterView.setTag("selected");
            ndChapterView.setBackgroundResource(ThemeResources.getThemeResourceId("drawable"
                    , "list_height_selector", R.drawable.list_height_selector, isNight));
            ndChapterView.setColor(ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
        } else {
            ndChapterView.setTag(null);
            ndChapterView.setBackgroundResource(ThemeResources.getThemeResourceId("drawable"
                    , "list_selector", R.drawable.list_selector, isNight));
            ndChapterView.setColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.uniform_list_text_selector));
        }
        ndChapterView.setPadding(10, 0, 10, 0);
        return ndChapterView;
    }

}
