/*
 * Lists user asset entries as two-line cells, with a bold number over a smaller label, and hides
 * the divider on the last row. getView lets the base ViewHolderAdapter build or reuse the row and
 * bind it, then adjusts the divider.
 */
package com.tormelin.mvp.personal.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class UserAssetAdapter extends ViewHolderAdapter<ProtocolData.UserAssetItem, UserAssetAdapter.AssetViewHolder> {

    public UserAssetAdapter(Context context) {
        super(context);
    }

    @Override
    protected AssetViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new AssetViewHolder(inflateView(R.layout.person_info_layout));
    }

    public void setLineVisible(View view, boolean isLast) {
        view.findViewById(R.id.line).setVisibility(isLast ? View.GONE : View.VISIBLE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set on every call because rows are reused; e.g. with 3 items only position 2 hides its
        // line.
        setLineVisible(view, position == getCount() - 1);
        return view;
    }

    public class AssetViewHolder extends ViewHolder<ProtocolData.UserAssetItem> {

        private TextView titleView;

        public AssetViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }

        @Override
        protected void bindData(ProtocolData.UserAssetItem data) {
            // For num 12 and text "Coins", the content is "12\nCoins"; the label gets 0.65
            // relative size and the number is made bold.
            String content = data.num + "\n" + data.text;
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.65f);
            int index = content.indexOf(data.text);
            // If the search finds nothing, the span is skipped instead of being set with an
            // invalid range.
            if (index >= 0) {
                builder.setSpan(sizeSpan, index, index + data.text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // String.valueOf produces the same digits used in the concatenation, so the number is
            // found at index 0.
            index = content.indexOf(String.valueOf(data.num));
            StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            if (index >= 0) {
                builder.setSpan(styleSpan, index, index + String.valueOf(data.num).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            titleView.setText(builder);
            // Stores the bound item under style_click_wrap_data, so click handling can read it
            // back from the cell.
            view.setTag(R.id.style_click_wrap_data, data);
        }
    }
}
