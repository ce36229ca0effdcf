/*
 * Shows recently consumed books in a list: each row displays a cover loaded through the shared
 * DrawablePulloverHolder loader, the title, the coin and gift amounts, and the last consumption
 * time as a relative date. A recycled row is reused when its tag is a PaymentViewHolder; otherwise
 * meta_payment_item_ebase is inflated with the list_selector background, and its views are cached
 * in a new holder stored as the tag. Rows are read by index from the list given to setEntryList.
 */
package com.tormelin.zone.personal.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class PaymentEBaseAdapter extends SuperAdapter {
    private Activity activity;
    /**
     * Holds the caller's list itself; null counts as an empty list.
     */
    private ArrayList<ProtocolData.RecentConsumBook> entryList;

    public PaymentEBaseAdapter(Activity activity) {
        this.activity = activity;
    }

    public static class PaymentViewHolder extends ViewHolder {
        public ImageView book_cover;
        public TextView name;
        public TextView coin;
        public TextView gift;
        public TextView time;
        public ProtocolData.RecentConsumBook entry;
    }

    @Override
    public int getCount() {
        // Zero until a list is set.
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
        PaymentViewHolder viewHolder = null;
        // 尝试复用View
        if (convertView != null) {
            Object tag = convertView.getTag();
            // Only a tag of this holder type is reused; any other tag leads to a fresh row.
            if (tag != null && tag instanceof PaymentViewHolder) {
                viewHolder = (PaymentViewHolder) tag;
            }
        }
        // 创建新View并绑定
        if (viewHolder == null) {
            convertView = View.inflate(activity,
                    R.layout.meta_payment_item_ebase, null);
            convertView.setBackgroundResource(R.drawable.list_selector);
            viewHolder = new PaymentViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.book_cover = (ImageView) convertView.findViewById(R.id.book_cover);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.coin = (TextView) convertView.findViewById(R.id.coin);
            viewHolder.gift = (TextView) convertView.findViewById(R.id.gift);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
        }
        // 更新数据
        viewHolder.position = position;
        // parent must be an AbsListView, or the cast throws.
        viewHolder.absListView = (AbsListView) parent;
        // Non-null here, since rows are requested only below getCount.
        ProtocolData.RecentConsumBook entry = entryList.get(position);
        if (entry != null) {
            viewHolder.entry = entry;
            // default_cover stays in the ImageView until the cover at entry.img loads.
            DrawablePulloverHolder.getPuller().pullForImageView(entry.img, R.drawable.default_cover, viewHolder.book_cover);
            viewHolder.name.setText(entry.title);
            // The amounts are turned into text with String.valueOf.
            viewHolder.coin.setText(String.valueOf(entry.coinConsum));
            viewHolder.gift.setText(String.valueOf(entry.giftConsum));
            // Any exception from formatting the time is not caught here and leaves getView.
            viewHolder.time.setText(AppUtils.formatRelativeDate(entry.lastConsumTime));
        }
        return convertView;
    }

    /**
     * Stores the list as is, without a copy.
     */
    public void setEntryList(ArrayList<ProtocolData.RecentConsumBook> entryList) {
        this.entryList = entryList;
    }
}
