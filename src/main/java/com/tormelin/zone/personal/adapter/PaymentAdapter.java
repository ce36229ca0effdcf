/*
 * Shows purchase records in a list: each row displays the book name, subName, price, pay time and
 * a "more" marker when the record has an action URL. The data comes from setEntryList and is read
 * by index. A recycled row is reused when its tag is a PaymentViewHolder; otherwise
 * meta_payment_item is inflated with the list_selector background, and its views are cached in a
 * new holder stored as the tag.
 */
package com.tormelin.zone.personal.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;

import java.util.ArrayList;

public class PaymentAdapter extends SuperAdapter {
    private Activity activity;
    /**
     * Holds the caller's list itself, not a copy; null counts as an empty list.
     */
    private ArrayList<ProtocolData.BuyItem> entryList;

    public PaymentAdapter(Activity activity) {
        this.activity = activity;
    }

    public static class PaymentViewHolder extends ViewHolder {
        public TextView name;
        public TextView direction;
        public TextView cost;
        public TextView time;
        public ProtocolData.BuyItem entry;
        public View more;
    }

    @Override
    public int getCount() {
        // Zero until a list is set, so the list asks for no rows.
        return entryList != null ? entryList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return entryList != null ? entryList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentViewHolder viewHolder = null;

        // 尝试复用View
        if (convertView != null) {
            Object tag = convertView.getTag();
            // Only a tag of this holder type is reused; any other tag leads to a fresh row below.
            if (tag != null && tag instanceof PaymentViewHolder) {
                viewHolder = (PaymentViewHolder) tag;
            }
        }

        // 创建新View并绑定
        if (viewHolder == null) {
            convertView = View.inflate(activity,
                    R.layout.meta_payment_item, null);
            convertView.setBackgroundResource(R.drawable.list_selector);
            viewHolder = new PaymentViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.direction = (TextView) convertView.findViewById(R.id.direction);
            viewHolder.cost = (TextView) convertView.findViewById(R.id.cost);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.more = convertView.findViewById(R.id.more);
        }

        // 更新数据
        viewHolder.position = position;
        // Records the position and the parent list on the holder; parent must be an AbsListView,
        // or the cast throws.
        viewHolder.absListView = (AbsListView) parent;
        // entryList is non-null here, because the list asks only for positions below getCount.
        ProtocolData.BuyItem entry = entryList.get(position);
        if (entry != null) {
            viewHolder.entry = entry;
            viewHolder.name.setText(entry.bookName);
            viewHolder.direction.setText(entry.subName);
            // Passes the price string to ViewHelper.getHighlightedText with common_red as the
            // color.
            viewHolder.cost.setText(ViewHelper.getHighlightedText(convertView.getContext(), entry.priceString, ResourceUtil.getColor(R.color.common_red)));
            viewHolder.time.setText(entry.payTime);
            // INVISIBLE hides the marker but keeps its space, so rows with and without an action
            // URL line up.
            viewHolder.more.setVisibility(TextUtils.isEmpty(entry.actionUrl) ? View.INVISIBLE : View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Stores the list as is.
     */
    public void setEntryList(ArrayList<ProtocolData.BuyItem> entryList) {
        this.entryList = entryList;
    }

}
