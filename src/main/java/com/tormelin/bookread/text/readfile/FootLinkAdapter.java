/*
 * RecyclerView adapter that shows a list of foot links, each from one Response_20002_FootLink, in
 * a single-TextView row layout. Each holder binds its item by setting a rounded shadow background
 * and the title with spans from SpannableUtil in a fixed highlight color. It also sets the text
 * color from the day-mode setting, so rebinding picks up a mode change.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.ReadSettings;
import com.tormelin.ui.util.SpannableUtil;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class FootLinkAdapter extends AbsRecycleViewAdapter<ProtocolData.Response_20002_FootLink, FootLinkAdapter.FootLinkHolder> {

    public FootLinkAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public FootLinkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FootLinkHolder(inflateView(R.layout.item_chapter_pay_foot_link));
    }

    public static class FootLinkHolder extends AbsRecycleViewHolder<ProtocolData.Response_20002_FootLink> {
        TextView contentView;
        int highlightColor = Color.parseColor("#e05e51");

        public FootLinkHolder(View itemView) {
            super(itemView);

            contentView = (TextView)itemView.findViewById(R.id.content);
        }

        @Override
        public void bindData(ProtocolData.Response_20002_FootLink item, int position) {

            Context context = contentView.getContext();
            // The color is chosen from the day-mode setting at each bind.
            int textColor = Color.parseColor(ReadSettings.getInstance().isDayMode() ? "#333333" : "#000000");

            ViewCompat.setBackground(contentView, ReadDrawableFactory.createShadowDrawable(context, AppUtils.getFrameDpInt(21.0F)));

            contentView.setText(SpannableUtil.applyIntegerSpansIndexed(context, item.title, 0.0F, highlightColor, 2));
            contentView.setTextColor(textColor);
        }
    }
}
