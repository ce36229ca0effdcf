/*
 * Lists favorite entries from the list given to setEntryList. getView reuses a row whose tag is a
 * FavoriteViewHolder or inflates a new one, then fills name, author, type and cover. The cover is
 * loaded through mDrawablePullover, and the "more" marker shows only for entries with an action
 * URL.
 */
package com.tormelin.zone.personal.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class FavoriteAdapter extends SuperAdapter {
	/**
	 * Null until setEntryList is called, and held as passed, not copied.
	 */
	private ArrayList<ProtocolData.Favorite> entryList;
	private Activity activity;

	public FavoriteAdapter(Activity context) {
		this.activity = context;
		BitmapDrawable drawable = (BitmapDrawable) activity.getResources()
				.getDrawable(R.drawable.default_cover);
		drawable.getBitmap();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is not asked for any position.
		return entryList != null ? entryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entryList != null ? entryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an entry when the list changes.
		return position;
	}

	public static class FavoriteViewHolder extends ViewHolder {
		public TextView name;
		public TextView author;
		public TextView type;
		public View more;		
		public ProtocolData.Favorite entry;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteViewHolder favoriteViewHolder = null;
		// A convert view is reused only when its tag is a FavoriteViewHolder; otherwise a new row
		// is inflated.
		if (convertView != null) {
			Object holder = convertView.getTag();
			if (holder != null && holder instanceof FavoriteViewHolder) {
				favoriteViewHolder = (FavoriteViewHolder) holder;
			}
		}
		if (favoriteViewHolder == null) {
			convertView = View.inflate(activity, R.layout.meta_favorite_item,
					null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			favoriteViewHolder = new FavoriteViewHolder();
			convertView.setTag(favoriteViewHolder);
			favoriteViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imgv);
			ViewGroup.LayoutParams layoutParams = favoriteViewHolder.imageView
					.getLayoutParams();
			
			favoriteViewHolder.imageView.setLayoutParams(layoutParams);
			favoriteViewHolder.name = (TextView) convertView
					.findViewById(R.id.name);
			favoriteViewHolder.author = (TextView) convertView
					.findViewById(R.id.author);
			favoriteViewHolder.type = (TextView) convertView
					.findViewById(R.id.type);
			favoriteViewHolder.more = convertView.findViewById(R.id.more);
		}

		favoriteViewHolder.position = position;
		// The position and list are refreshed on every bind. The cast requires the parent to be an
		// AbsListView.
		favoriteViewHolder.absListView = (AbsListView) parent;

		final ProtocolData.Favorite entry = entryList.get(position);

		// A null entry leaves the recycled row showing its previous content.
		if (entry != null) {
			favoriteViewHolder.entry = entry;
			favoriteViewHolder.imageUrl = entry.imageUrl;
			mDrawablePullover.pullForImageView(entry.imageUrl,
					favoriteViewHolder.imageView);
			favoriteViewHolder.name.setText(entry.bookName);
			favoriteViewHolder.author.setText(entry.authorName);
			favoriteViewHolder.type.setText(entry.cName);
			// INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not
			// it shows.
			favoriteViewHolder.more.setVisibility(TextUtils.isEmpty(entry.actionUrl) ? View.INVISIBLE
					: View.VISIBLE);
		}

		return convertView;
	}



	public void setEntryList(ArrayList<ProtocolData.Favorite> entryList) {
		this.entryList = entryList;
	}

}
