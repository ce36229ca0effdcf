/*
 * Binds transaction records to rows of list_item_cost for the transactions list. getView inflates
 * a row only when no recycled view is passed in, and stores a ViewHolder in the row's tag. Later
 * calls reuse the text views found then and only rebind the item at that position.
 */
package com.tormelin.mvp.transactions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.SelectableDataAdapter;

public class TransactionsAdapter extends SelectableDataAdapter<ProtocolData.Response_1028_Item> {
    public TransactionsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflate(R.layout.list_item_cost);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set in its tag when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        ProtocolData.Response_1028_Item item = getItem(position);
        holder.bind(item);
        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView costView;

        /**
         * Both colours are resolved once per inflated row, not on every bind.
         */
        int titleColor;
        int backgroundColor;

        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.title);
            timeView = view.findViewById(R.id.time);
            costView = view.findViewById(R.id.cost);

            titleColor = view.getContext().getResources().getColor(R.color.classify_item_font);
            backgroundColor = view.getContext().getResources().getColor(R.color.background_item_color);
        }

        public void bind(ProtocolData.Response_1028_Item item) {
            titleView.setText(item.title);
            timeView.setText(AppUtils.formatRelativeDate(item.time));
            // A paymentType of 1 colours the cost with titleColor; any other value uses
            // backgroundColor.
            int color = item.paymentType == 1 ? titleColor : backgroundColor;
            costView.setTextColor(color);
            costView.setText(item.coinDesc);
        }

    }
}
