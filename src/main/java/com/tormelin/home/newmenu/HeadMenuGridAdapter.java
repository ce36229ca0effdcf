/*
 * Adapter that draws MenuItem2 entries as grid cells with an icon background, a name and an
 * optional badge. Recycled cells reuse a view holder kept in the view tag. The items vector can be
 * replaced through setItems or changed through getItems or the public field, and it is read again
 * on every adapter call.
 */
package com.tormelin.home.newmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;

import java.util.Vector;

public class HeadMenuGridAdapter extends BaseAdapter {
	private Context context;
	public Vector<MenuItem2> items = null;
	public static final String TAG = "f64";

	@Override
	public int getCount() {
		// A null vector, which setItems accepts, is treated as an empty grid.
		if (items == null) {
			return 0;
		}
		return items.size();

	}

	public HeadMenuGridAdapter(Context context) {
		super();
		this.context = context;
		items = new Vector<MenuItem2>();
	}

	public Vector<MenuItem2> getItems() {
		return items;
	}

	public void setItems(Vector<MenuItem2> menuItems) {
		this.items = menuItems;
	}

	@Override
	public Object getItem(int position) {
		if (items == null) {
			return null;
		}
		// Returns null for a null vector; an out-of-range position throws from Vector.get.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridViewHolder holder = null;
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.head_menu_grid_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_head_img);
			holder.countBadge = (ImageView) convertView.findViewById(R.id.tv_head_count);
			holder.name = (TextView) convertView.findViewById(R.id.tv_head_name);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		// No null check here, since rows are requested only when getCount is above zero.
		MenuItem2 item = items.get(position);

		if (item.showBadge) {
			holder.countBadge.setVisibility(View.VISIBLE);
		} else {
			holder.countBadge.setVisibility(View.GONE);
		}

		holder.name.setText(item.text);

		int resId = item.backgroundRes;
		// A backgroundRes of 0, the MenuItem2 default, skips setting a background.
		if (resId > 0) {
			try {
				holder.icon.setBackgroundResource(resId);
			} catch (OutOfMemoryError ome) {
				ome.printStackTrace();
			}
		}

		convertView.setVisibility(View.VISIBLE);
		return convertView;
	}

	class GridViewHolder {
		ImageView icon;
		ImageView countBadge;
		TextView name;
	}

}
