/*
 * Recycler adapter that shows error-type names as selectable text rows, with colors chosen by the
 * day or night reading mode. Each holder keeps a reference to the adapter, so bindData can ask
 * whether its item is selected and set the row's selected state, which the background selector
 * turns into a different fill.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.ReadSettings;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class TranslateErrorTypeAdapter extends AbsRecycleViewAdapter<ProtocolData.ErrorType, TranslateErrorTypeAdapter.TranslateErrorTypeHolder> {

    public TranslateErrorTypeAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    @NonNull
    public TranslateErrorTypeHolder onCreateViewHolder(@NonNull ViewGroup p, int pos) {
        // Every view type gets the same row layout.
        return new TranslateErrorTypeHolder(this,inflateView(R.layout.list_item_translate_error));
    }

    public static class TranslateErrorTypeHolder extends AbsRecycleViewHolder<ProtocolData.ErrorType> {
        private AbsRecycleViewAdapter adapter;
        private TextView textView;

        public TranslateErrorTypeHolder(AbsRecycleViewAdapter adapter,View itemView) {
            super(itemView);
            this.adapter = adapter;
            textView = itemView.findViewById(R.id.text);

            Context ctx = itemView.getContext();
            Drawable selected = DrawableFactory.createSelectedSelector(
                DrawableFactory.createRoundRect(ctx, Color.WHITE, 0),
                DrawableFactory.createRoundRect(ctx, Color.parseColor("#eceef0"), 0));

            // The mode is read once when the holder is built, so existing holders keep their
            // colors after a mode switch until they are recreated.
            boolean isNightMode = !ReadSettings.getInstance().isDayMode();

            ViewCompat.setBackground(textView, isNightMode ? DrawableFactory.createSelectedSelector(
                DrawableFactory.createRoundRect(ctx, Color.parseColor("#1a1a1a"), 0),
                DrawableFactory.createRoundRect(ctx, Color.parseColor("#333333"), 0)) : selected);

            textView.setTextColor(ReadSettings.getInstance().isDayMode() ? Color.parseColor("#333333") : Color.parseColor("#999999"));
        }

        @Override
        public void bindData(ProtocolData.ErrorType item, int position) {
            textView.setText(item.errorTypeName);
            // The selected state is set on every bind because holders are reused across items.
            textView.setSelected(adapter.isSelected(item));
        }
    }
}
