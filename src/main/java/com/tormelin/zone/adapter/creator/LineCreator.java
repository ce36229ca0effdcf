/*
 * Builds a full-width divider row one pixel high for list adapters. getView reuses a recycled view
 * whose tag is a holder, or else creates a bare View with a repeating line background. It then
 * always passes the holder to bindRow, which does nothing here and is open for subclasses to
 * override.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.zone.adapter.AdapterItem;

/**
 * 分隔线
 *
 */
public class LineCreator extends BaseItemCreator<AdapterItem> {
    public static final String TAG = "com.tormelin.zone.adapter.creator.n";

    public class LineHolder implements ViewHolder {
        public View rowView;
    }

    @Override
    public View getView(Context context, IDrawablePullover pullover, AdapterItem item, View convertView, ViewGroup parent) {
        LineHolder holder;

        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (LineHolder) convertView.getTag();
        } else {
            convertView = new View(context);
            holder = new LineHolder();
            holder.rowView = convertView;
            convertView.setBackgroundResource(R.drawable.line_row_new_style_repeat);
            // AbsListView.LayoutParams fit a view that a list adapter returns, and the height of 1
            // is in raw pixels, not dp.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            convertView.setTag(holder);
        }

        bindRow(holder, item, pullover, context);

        return convertView;
    }

    /**
     * This runs on every getView call, for new and recycled rows alike.
     */
    protected void bindRow(LineHolder holder, AdapterItem adapter, IDrawablePullover idp, Context context) {

    }

}
