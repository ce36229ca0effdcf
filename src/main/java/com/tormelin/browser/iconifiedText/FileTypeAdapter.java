/*
 * Feeds a list of IconifiedFileItem entries into rows inflated from layout_file_type, each row 60
 * dp high and showing the item's file type and name. The row at selectedIndex gets the
 * highlighted, night-mode-aware background and red name text, and every other row gets the plain
 * selector background. The list is given from outside through setItems and kept by reference, so
 * it must be set before the adapter is attached or addItem is called.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ThemeResources;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

import java.util.ArrayList;

public class FileTypeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<IconifiedFileItem> items = null;
	private int selectedIndex = -1;
	/**
	 * Converted from 60 dp once per adapter, so every row built by createItemView gets the same
	 * pixel height.
	 */
	private int itemHeight = AppUtils.dpToPxInt(60.0f);

	public FileTypeAdapter(Context context) {
		this.context = context;
	}

	private View createItemView() {
		View view = View.inflate(context, R.layout.layout_file_type, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight);
		view.setLayoutParams(lp);
		return view;
	}

	public void addItem(IconifiedFileItem it) {
		items.add(it);
		this.notifyDataSetChanged();
	}

	public void setSelectedIndex(int position) {
		selectedIndex = position;
	}

	public void setItems(ArrayList<IconifiedFileItem> items2) {
		items = items2;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = createItemView();
		}

		TextView name = (TextView) view.findViewById(R.id.file_name);
		TextView type = (TextView) view.findViewById(R.id.file_type);
		type.setText(items.get(position).getFileType());
		boolean currNightMode = ReadSettings.getInstance().isNightMode();
		// Background and text colour are set on every bind because convertView may be a recycled
		// row that was last drawn as the selected one.
		if (position == selectedIndex) {
			int selectedResID = ThemeResources.getThemeResourceId("drawable", "list_height_selector", R.drawable.list_height_selector, currNightMode);
			view.setBackgroundResource(selectedResID);
			name.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
		} else {
			int unSelectedResID = ThemeResources.getThemeResourceId("drawable", "list_selector", R.drawable.list_selector, currNightMode);
			view.setBackgroundResource(unSelectedResID);
			name.setTextColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.uniform_list_text_selector));
		}
		try {
			String nameString = items.get(position).getName();
			// A name that contains "/sdcard/" and is at least 21 characters long has its first 21
			// characters replaced by the bookstore label; a 25-character name keeps only its last
			// 4 characters after the label.
			if (nameString.contains("/sdcard/") && nameString.length() >= 21) {
				nameString = context.getString(R.string.common_label_bookStore) + nameString.substring(21);
			}
			name.setText(nameString);
		} catch (Exception e) {
			Logger.d(e);
		}
		return view;
	}
}
