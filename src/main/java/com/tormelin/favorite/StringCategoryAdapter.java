/*
 * Binds a list of strings to tab views for a RecyclerView, one TextView with an underline view per
 * item. Each holder builds its rounded-rect drawables once in the constructor, and bindData styles
 * the title according to adapter.isSelected.
 */
package com.tormelin.favorite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class StringCategoryAdapter extends AbsRecycleViewAdapter<String, StringCategoryAdapter.ViewHolder> {
    public StringCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflate(R.layout.item_string_category), this);
    }

    /**
     * Keeps a reference to its adapter so bindData can ask which item is selected.
     */
    public static class ViewHolder extends AbsRecycleViewHolder<String> {
        TextView titleView;
        View selectView;
        GradientDrawable selectedBackground;
        private final GradientDrawable normalBackground;
        private StringCategoryAdapter adapter;

        public ViewHolder(View v, StringCategoryAdapter adapter) {
            super(v);

            titleView = v.findViewById(R.id.text);
            selectView = v.findViewById(R.id.select_state);
            // Both drawables use a 2dp value from AppUtils.getFrameDpInt, blue for selected and
            // white for normal.
            selectedBackground = DrawableFactory.createStrokedRoundRect(v.getContext(), Color.parseColor("#3399ff"), 0, 0, AppUtils.getFrameDpInt(2.0f));
            normalBackground = DrawableFactory.createStrokedRoundRect(v.getContext(), Color.WHITE, 0, 0, AppUtils.getFrameDpInt(2.0f));
            this.adapter = adapter;
        }

        @Override
        public void bindData(String item, int position) {
            // The click listener in FavoritesActivity reads this tag to know which tab was
            // pressed.
            itemView.setTag(R.id.style_click_position, position);
            titleView.setText(item);
            // Selection is asked by the item's text, not by its position.
            boolean selected = this.adapter.isSelected(item);

            titleView.getPaint().setFakeBoldText(selected);
            titleView.setTextColor(Color.parseColor(selected ? "#3399ff" : "#333333"));
            // The underline always uses the selected drawable; only its visibility changes with
            // selection.
            ViewCompat.setBackground(selectView, selectedBackground);
            titleView.setTextSize(selected ? 16 : 14.5f);
            selectView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
