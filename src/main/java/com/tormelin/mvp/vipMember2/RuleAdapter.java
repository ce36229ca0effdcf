/*
 * Fills a list with rule entries, each row showing a title and a content text whose escaped line
 * breaks become real ones and whose links are built by ViewHelper.buildLinkText in the
 * uniform_text_3 color. Rows are recycled through a holder kept in each row view's tag.
 */
package com.tormelin.mvp.vipMember2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.SelectableDataAdapter;

public class RuleAdapter extends SelectableDataAdapter<ProtocolData.Response_1030_Rule> {
    public RuleAdapter(Context context) {
        super(context);
    }

    /**
     * Turns literal backslash sequences into line breaks; the backslash-r backslash-n pair is
     * replaced first, because replacing backslash-n first would leave a stray literal backslash-r
     * before each break.
     */
    public String unescapeContent(String originalString) {
        return originalString.replace("\\r\\n", "\r\n").replace("\\n", "\n");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RuleViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.vip2_rule_item, null);
            viewHolder = new RuleViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder stored by the inflate branch.
            viewHolder = (RuleViewHolder) convertView.getTag();
        }

        viewHolder.bind(getItem(position));
        return convertView;
    }

    class RuleViewHolder {
        TextView titleView;
        TextView contentView;

        RuleViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);

        }

        public void bind(ProtocolData.Response_1030_Rule rule) {
            titleView.setText(rule.Title);
            contentView.setText(ViewHelper.buildLinkText(context, unescapeContent(rule.Content), null, contentView.getResources().getColor(R.color.uniform_text_3)));
        }
    }


}
