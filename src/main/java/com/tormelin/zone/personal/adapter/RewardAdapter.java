/*
 * Shows reward records from NdMonthTicketData entries, one row per entry, with a cover image, the
 * title, the author, a record line, a time and a "more" marker. Every cover slot is sized to the
 * default_cover bitmap, and the image is loaded through the mDrawablePullover inherited from
 * SuperAdapter, so setDrawablePullover has to be called before rows are bound. The record line is
 * built from a string template filled with ticketCount, and then each digit in it is recolored.
 * setEntryList only stores the list; the caller has to trigger the refresh.
 */
package com.tormelin.zone.personal.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdMonthTicketData;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RewardAdapter extends SuperAdapter {
	private ArrayList<NdMonthTicketData.Entry> entryList;
	private Activity activity;

	private int coverWidth, coverHeight;
	
	public RewardAdapter(Activity activity) {
		this.activity = activity;

		// The cast needs default_cover to be a bitmap drawable; its pixel size becomes the fixed
		// cover size, so rows don't change height when images arrive.
		Bitmap coverBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.default_cover)).getBitmap();
		coverWidth = coverBitmap.getWidth();
		coverHeight = coverBitmap.getHeight();
	}

	@Override
	public int getCount() {
		return entryList != null ? entryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entryList != null ? entryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TicketViewHolder holder = null;
		if (convertView != null) {
			Object object = convertView.getTag();
			if ((object != null) && (object instanceof TicketViewHolder))
				holder = (TicketViewHolder) object;
		}

		if (holder == null) {
			convertView = View.inflate(activity, R.layout.meta_reward_item, null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			holder = new TicketViewHolder();
			convertView.setTag(holder);
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgv);
			// Applied only on inflate; recycled rows keep the size they already have.
			LayoutParams lp = holder.imageView.getLayoutParams();
			lp.height = coverHeight;
			lp.width = coverWidth;
			holder.imageView.setLayoutParams(lp);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.record = (TextView) convertView.findViewById(R.id.record);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.more = convertView.findViewById(R.id.more);
			holder.author= (TextView) convertView.findViewById(R.id.author);
		}

		holder.position = position;
		holder.absListView = (AbsListView) parent;
		NdMonthTicketData.Entry entry = entryList.get(position);
		if (entry != null) {
			holder.entry = entry;

			holder.imageUrl = entry.resImg;
			// This call has no null check, so it depends on the pullover having been set.
			mDrawablePullover.pullForImageView(entry.resImg, R.drawable.default_cover, holder.imageView);
			holder.name.setText(entry.resName);
			// The template receives ticketCount and is read back from the view so the spans can be
			// laid over the finished text.
			holder.record.setText(String.format(activity.getResources().getString(R.string.usergrade_reward_record), entry.ticketCount));
			CharSequence html = holder.record.getText();
			SpannableStringBuilder style=new SpannableStringBuilder(html);
			 // The pattern matches one character at a time, so "12" yields two one-character
			 // spans; digits that come from the template itself are colored as well.
			 Pattern p=Pattern.compile("[0-9]");


			 Matcher m=p.matcher(html);
			 while(m.find())
			 {
			  int start=m.start();
			  int end=m.end();
			  style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.uniform_text_3))
			  ,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 }
			 holder.record.setText(style);
			// If formatRelativeDate throws on addTime, the raw addTime string is shown instead.
			try {
				holder.time.setText(AppUtils.formatRelativeDate( entry.addTime ));
			}catch(Throwable e){
				Logger.d(e);
				holder.time.setText(entry.addTime);
			}
			// A full-width colon joins the label and the author name.
			holder.author.setText(activity.getResources().getString(R.string.note_author_text)+"："+entry.author);
			// INVISIBLE, unlike GONE, keeps the marker's space so rows stay aligned whether or not
			// they have an action URL.
			holder.more.setVisibility(TextUtils.isEmpty(entry.actionUrl) ? View.INVISIBLE : View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Keeps the caller's list as given, with no copy and no notifyDataSetChanged.
	 */
	public void setEntryList(ArrayList<NdMonthTicketData.Entry> entryList) {
		this.entryList = entryList;
	}

	public static class TicketViewHolder extends ViewHolder {
		public TextView  name, record, time,author;
		public View more;
		public NdMonthTicketData.Entry entry;
	}
}
