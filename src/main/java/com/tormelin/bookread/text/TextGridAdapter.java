/*
 * Fills grid cells from maps of strings: an icon whose resource id is stored as text, a title, and
 * an optional count badge whose background depends on the count's length and on day or night mode.
 * getView reuses recycled views through a GridViewHolder kept in the view's tag. bind also applies
 * an optional enabled flag that dims the icon.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.os.ViewUtils;
import com.tormelin.setting.ReadSettings;
import com.tormelin.zone.adapter.SelectableDataAdapter;

import java.util.List;
import java.util.Map;

/**
 * 图标加文字的网格适配器，可显示数量角标
 */
public class TextGridAdapter extends SelectableDataAdapter<Map<String, String>> {
	/**
	 * Used for inflation and for loading the badge drawables.
	 */
	private Context context;

	public TextGridAdapter(Context context, List arrayList) {
		super(context, arrayList);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		// A view is inflated only when none is recycled; the holder goes into the tag so later
		// calls skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.text_grid_item, parent, false);
			holder = new GridViewHolder();
			holder.findViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		Map<String, String> item = getItem(position);
		holder.bind(item);
		return convertView;
	}

	class GridViewHolder {
		View root;
		ImageView icon;
		TextView title;
		TextView count;

		public void findViews(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.item_image);
			title = (TextView) convertView.findViewById(R.id.item_text);
			count = (TextView) convertView.findViewById(R.id.comment_count);
			this.root = convertView;
		}

		public void bind(Map<String, String> item) {
			try {
				// item_image must hold an integer resource id as text; a missing or non-numeric
				// value makes parsing throw, the trace is printed and the icon keeps whatever it
				// showed before.
				String icon_res = String.valueOf(item.get("item_image"));
				int icon_id = Integer.valueOf(icon_res);
				icon.setImageResource(icon_id);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			String titleText = item.get("item_text");
			title.setText(titleText);
			String countText = item.get("item_count");
			count.setText(countText);
			if (!TextUtils.isEmpty(countText)) {
				if (ReadSettings.getInstance().isDayMode()) {
					// A count of two or more characters gets the _bg drawable and a single
					// character the _single one; for example "12" uses _bg and "5" uses _single.
					if (countText.length() > 1)
						ViewUtils.setBackground(count,context.getResources()
								.getDrawable(R.drawable.book_detail_comment_count_bg));
					else
						ViewUtils.setBackground(count, context.getResources().getDrawable(
								R.drawable.book_detail_comment_count_single));
				} else {
					if (countText.length() > 1)
						ViewUtils.setBackground(count, context.getResources().getDrawable(
								R.drawable.dn_night_book_detail_comment_count_bg));
					else
						ViewUtils.setBackground(count, context.getResources().getDrawable(
								R.drawable.dn_night_book_detail_comment_count_single));
				}
				count.setVisibility(View.VISIBLE);
			} else {
				// An empty or missing count hides the badge and frees its space.
				count.setVisibility(View.GONE);
			}

			String enableText = item.get("item_enable");
			// The enabled state changes only when item_enable is present; any value other than
			// "true" disables the cell and title and sets the icon alpha to 0x80, about half of
			// 0xFF.
			if (!TextUtils.isEmpty(enableText)) {
				boolean enable = "true".equals(enableText);
				root.setEnabled(enable);
				title.setEnabled(enable);
				if (enable) {
					icon.getDrawable().setAlpha(0xFF);
				} else {
					icon.getDrawable().setAlpha(0x80);
				}
			}
		}

	}
}
