/*
 * Shows a list of IconItem entries as IconifiedTextView_list rows with a configurable text size
 * and colour. The row at selectedIndex is tagged "selected" and given the highlighted background
 * and red text. Other rows get the plain selector background and either the colour from
 * setTextColor or the shared colour-state list. The setters only change fields, so their effect
 * appears on the next redraw; addItem is the only method here that calls notifyDataSetChanged.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.ThemeResources;
import com.tormelin.setting.ReadSettings;

import java.util.ArrayList;
import java.util.List;

public class IconifiedTextAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so getCount works before setItems, which replaces the list by reference.
	 */
	private List<IconItem> items = new ArrayList<IconItem>();
	int textSize = 17;
	int textColor = Color.DKGRAY;
	boolean customTextColor = false;
	int selectedIndex = -1;

	public IconifiedTextAdapter(Context context) {
		this.context = context;
	}

	public void addItem(IconItem it) {
		items.add(it);
		this.notifyDataSetChanged();
	}

	public void setTextColor(int color) {
		this.textColor = color;
		this.customTextColor = true;
	}

	public void setSelectedIndex(int position) {
		selectedIndex = position;
	}

	public void setItems(List<IconItem> items2) {
		items = items2;
	}

	public void setTextSize(int size) {
		textSize = size;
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
		IconifiedTextView_list itv;
		// 选中过的视图不复用，重新创建
		if (convertView == null || (convertView!=null && convertView.getTag() != null && convertView.getTag().equals("selected"))) {
			itv = new IconifiedTextView_list(context, items.get(position));
			itv.setTextSize(textSize);

		} else {
			itv = (IconifiedTextView_list) convertView;
			itv.setText(items.get(position).getName());
			itv.setIcon(items.get(position).getIcon());
			itv.setTextSize(textSize);
		}
		boolean currNightMode = ReadSettings.getInstance().isNightMode();
		if (position == selectedIndex) {
			itv.setTag("selected");
			itv.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "list_height_selector", R.drawable.list_height_selector, currNightMode));
			itv.setColor(ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
		} else {
			// Clearing the tag lets this view be recycled for another position later.
			itv.setTag(null);
			itv.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "list_selector", R.drawable.list_selector, currNightMode));
			// customTextColor turns true on the first setTextColor call and never goes back, so
			// from then on unselected rows use textColor.
			if (customTextColor) {
				itv.setColor(textColor);
			} else {
				itv.setColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.uniform_list_text_selector));
			}
		}
		itv.setPadding(10, 0, 10, 0);
		return itv;
	}
}
