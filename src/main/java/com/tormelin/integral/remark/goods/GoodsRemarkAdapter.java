/*
 * List adapter that draws each log item's image, name, highlighted remark and optional action
 * button. Rows are reused through a ViewHolder stored as the row's tag, and the button listener is
 * attached only when a row is first inflated, so it must be set before rows are created. bind
 * wraps each highlight phrase found in the remark with a format string resource, then passes the
 * result through ContentFormatter.
 */
package com.tormelin.integral.remark.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;

public class GoodsRemarkAdapter extends SelectableDataAdapter<ProtocolData.LogItem> {
    private View.OnClickListener clickListener;

    public GoodsRemarkAdapter(Context context) {
        super(context);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            // The click listener is attached only here, so a listener set after a row exists never
            // reaches that row.
            convertView = LayoutInflater.from(context).inflate(R.layout.remark_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            if (null != clickListener) {
                holder.rightTextView.setOnClickListener(clickListener);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        private RoundedImageView imageView;
        private TextView titleView;
        private TextView subTitleView;
        private TextView rightTextView;
        /**
         * Each holder fetches the shared image loader once when it is created.
         */
        IDrawablePullover pullover = DrawablePulloverHolder.getPuller();

        public ViewHolder(View v) {
            imageView = v.findViewById(R.id.image);
            titleView = v.findViewById(R.id.title);
            subTitleView = v.findViewById(R.id.sub_title);
            rightTextView = v.findViewById(R.id.right_text);
        }

        public void bind(ProtocolData.LogItem item) {
            pullover.pullForImageView(item.imgUrl, imageView);
            titleView.setText(item.name);
            String remark = item.remark;
            String format = ResourceUtil.getString(R.string.hight_light_formate);
            // String.replace swaps every occurrence of a phrase, and later phrases are searched in
            // the text already rewritten by earlier ones.
            for (ProtocolData.HighLight hl : item.remarkHighLight) {
                if (remark.contains(hl.lIGHTS)) {
                    String h = hl.lIGHTS;
                    remark = remark.replace(h, String.format(format, h).trim());
                }
            }
            subTitleView.setText(ContentFormatter.format(remark));
            rightTextView.setText(item.btnText);
            // The activity's click handler reads this tag to find the item whose btnUrl it runs.
            rightTextView.setTag(item);
            // An empty btnText hides the button, so rows without an action show no button.
            rightTextView.setVisibility(StringUtil.isEmpty(item.btnText) ? View.GONE : View.VISIBLE);
        }
    }
}
