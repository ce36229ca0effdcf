/*
 * Shows comment sort tabs as a grid of labels and highlights the tab the adapter reports as
 * selected. Each holder keeps a reference to the adapter that created it, and bindData asks that
 * adapter about selection, so a new selection only shows once the rows are bound again.
 */
package com.tormelin.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.frame.FrameGlobals;
import com.tormelin.frame.UiUtil;
import com.tormelin.mvp.comment.CommentTabs;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class CommentCategoryAdapter extends AbsRecycleViewAdapter<CommentTabs.Tab, CommentCategoryAdapter.ViewHolder> {


    public static class ViewHolder extends AbsRecycleViewHolder<CommentTabs.Tab> {

        /**
         * Back-reference set in the constructor and read only in bindData to ask whether the bound
         * tab is selected.
         */
        private CommentCategoryAdapter adapter;

        TextView titleText;
        View selectStateView;
        GradientDrawable background;

        public ViewHolder(View view, CommentCategoryAdapter adapter) {
            super(view);
            titleText = view.findViewById(R.id.text);
            selectStateView = view.findViewById(R.id.select_state);

            // The indicator drawable is built once per holder and reused on every bind. It is
            // filled (no stroke) with 2 dp corners: the layout makes it a bar under the label.
            background = DrawableFactory.createStrokedRoundRect(view.getContext(), Color.parseColor("#3399ff"), 0, 0, UiUtil.dpToPx(FrameGlobals.appContext, 2.0F));
            ViewCompat.setBackground(selectStateView, background);

            this.adapter = adapter;

        }

        @Override
        public void bindData(CommentTabs.Tab item, int position) {
            titleText.setText(item.title);

            // A selected tab gets a bold blue label and a visible indicator, and any other tab
            // gets a grey label. The indicator is INVISIBLE rather than GONE, so it keeps its
            // space and rows stay the same height either way.
            boolean selected = adapter.isSelected(item);
            titleText.getPaint().setFakeBoldText(selected);
            titleText.setTextColor(Color.parseColor(selected ? "#3399ff" : "#b3b3b3"));

            selectStateView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }


    public CommentCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes this adapter to the holder so bindData can query the current selection.
        return new ViewHolder(inflate(R.layout.item_comment_category), this);
    }
}
