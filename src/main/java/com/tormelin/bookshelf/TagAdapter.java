/*
 * List adapter that binds plain strings as tag rows. Each holder builds a selected-state text
 * color and a selector background from two stroked rounded rectangles when it is created. bindData
 * then sets the localized text and the selected state reported by the adapter, and that one
 * setSelected call switches both the color and the background.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class TagAdapter extends ViewHolderAdapter<String, TagAdapter.TagViewHolder> {
    public TagAdapter(Context context) {
        super(context);
    }

    @Override
    protected TagViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(inflate(R.layout.item_message_reply_string_tag), this);
    }

    public static class TagViewHolder extends ViewHolderAdapter.ViewHolder<String> {
        TextView tagText;
        private ViewHolderAdapter adapter;

        public TagViewHolder(View view, ViewHolderAdapter adapter) {
            super(view);
            tagText = (TextView) view.findViewById(R.id.text);
            tagText.setTextColor(ColorStateUtils.selectedColors(Color.parseColor("#999999"), Color.parseColor("#3399ff")));
            // The two rectangles are built with the same arguments except the stroke color. The
            // selector built from both is swapped by the row's selected state.
            GradientDrawable drawableChecked = DrawableFactory.createStrokedRoundRect(getContext(), 0, Color.parseColor("#3399ff"), AppUtils.getFrameDpInt(1.0F), AppUtils.getFrameDpInt(3.0F));
            GradientDrawable drawable = DrawableFactory.createStrokedRoundRect(getContext(), 0, Color.parseColor("#e5e5e5"), AppUtils.getFrameDpInt(1.0F), AppUtils.getFrameDpInt(3.0F));
            // ViewCompat sets the background in a way that works across platform versions.
            ViewCompat.setBackground(tagText, DrawableFactory.createSelectedSelector(drawable, drawableChecked));

            this.adapter = adapter;
        }

        @Override
        protected void bindData(String data) {
            // Asked of the adapter on every bind, so rebinding after a selection change refreshes
            // the look.
            boolean selected = adapter.isSelected(data);
            tagText.setText(LocaleHelper.localizeText(data));
            tagText.setSelected(selected);
        }
    }
}
