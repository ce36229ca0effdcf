package com.tormelin.bookread.epub;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one page of an EPUB table of contents. Level-1 chapters are shown bold; deeper ones are
 * indented. A level-1 row directly followed by deeper rows is a group heading.
 */
public class EpubChapterAdapter extends BaseAdapter {

	private final Context context;
	private final boolean dayTheme;
	private final List<EpubChapter> chapters = new ArrayList<EpubChapter>();
	private int chapterCount;
	private int selectedIndex = -1;

	public EpubChapterAdapter(Context context, boolean dayTheme) {
		this.context = context;
		this.dayTheme = dayTheme;
	}

	public void addChapter(EpubChapter chapter) {
		chapters.add(chapter);
	}

	/**
	 * Number of level-1 chapters on this page.
	 */
	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	/**
	 * Marks the row at position as selected and returns the position kept (-1 when out of range).
	 */
	public int selectChapter(int position) {
		selectedIndex = position >= 0 && position < chapters.size() ? position : -1;
		for (int i = 0; i < chapters.size(); i++) {
			chapters.get(i).setSelected(i == selectedIndex);
		}
		return selectedIndex;
	}

	/**
	 * Offset of the row from the page's first level-1 row, as an index into the book's chapter
	 * list; sub-chapters listed above that row (the first page's) count back from it.
	 */
	public int getChapterIndex(int position) {
		int first = 0;
		while (first < chapters.size() && chapters.get(first).getLevel() > 1)
			first++;
		return position - first;
	}

	public boolean isGroupItem(int position) {
		return position + 1 < chapters.size() && chapters.get(position).getLevel() == 1
				&& chapters.get(position + 1).getLevel() > 1;
	}

	@Override
	public int getCount() {
		return chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		EpubChapter chapter = chapters.get(position);
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPxInt(48)));
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setPadding(AppUtils.dpToPxInt(12 * chapter.getLevel()), 0, AppUtils.dpToPxInt(12), 0);
		view.setTypeface(null, chapter.getLevel() == 1 ? Typeface.BOLD : Typeface.NORMAL);
		view.setText(chapter.getTitle());
		if (chapter.isSelected()) {
			view.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
		} else {
			view.setTextColor(dayTheme ? Color.BLACK : ApplicationInit.appContext.getResources().getColor(R.color.dn_night_content_title_color_unsel));
		}
		return view;
	}
}
