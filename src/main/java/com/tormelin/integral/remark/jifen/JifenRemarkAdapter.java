/*
 * Fills each row of the points record list from a JiFenLogItem using the view-holder pattern. A
 * row view is inflated only when none is recycled, and its ViewHolder is stored as the view's tag.
 * bind then writes the title, the time text and the signed amount.
 */
package com.tormelin.integral.remark.jifen;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.SelectableDataAdapter;

public class JifenRemarkAdapter extends SelectableDataAdapter<ProtocolData.JiFenLogItem> {

    public JifenRemarkAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent. The holder is kept in the tag so recycled rows skip the
            // findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.jifen_remark_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bind(getItem(position));
        return convertView;
    }

    public static class ViewHolder {

        private TextView titleView;
        private TextView subTitleView;
        private TextView rightTextView;

        /**
         * Parsed once per holder. The first color is used for amounts above zero and the second
         * for all other amounts.
         */
        int positiveColor = Color.parseColor("#3399ff");
        int negativeColor = Color.parseColor("#999999");

        public ViewHolder(View view) {

            titleView = (TextView) view.findViewById(R.id.title);
            subTitleView = (TextView) view.findViewById(R.id.sub_title);
            rightTextView = (TextView) view.findViewById(R.id.right_text);

        }

        public void bind(ProtocolData.JiFenLogItem logItem) {
            titleView.setText(logItem.logTitle);
            subTitleView.setText(logItem.dateTimeStr);
            // Only amounts above zero get a plus sign and the positive color. For example, 5 shows
            // as "+5", while 0 shows as "0" and -3 as "-3", both in the negative color.
            rightTextView.setText(logItem.gainNum > 0 ? "+" + logItem.gainNum : String.valueOf(logItem.gainNum));
            rightTextView.setTextColor(logItem.gainNum > 0 ? positiveColor : negativeColor);
        }
    }
}
