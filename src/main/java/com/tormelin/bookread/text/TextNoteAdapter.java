/*
 * Shows integer items as a row of text buttons, where the first, last and middle items get
 * different backgrounds and padding. setLeftDown picks which background the first item uses and
 * rebinds every row so the change shows.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class TextNoteAdapter extends AbsRecycleViewAdapter<Integer, TextNoteAdapter.TextNoteHolder> {
    private boolean leftDown = true;

    public TextNoteAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public TextNoteAdapter.TextNoteHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TextNoteHolder(this, inflateView(R.layout.list_item_text_note));
    }

    public void setLeftDown(boolean leftDown) {
        this.leftDown = leftDown;
        notifyDataSetChanged();
    }

    public class TextNoteHolder extends AbsRecycleViewHolder<Integer> {

        private AbsRecycleViewAdapter adapter;
        TextView textView;

        public TextNoteHolder(AbsRecycleViewAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            textView = (TextView) itemView;
        }

        /**
         * Position 0 is checked first, so a single item gets the first-item background and 6dp
         * left padding; the last item gets 6dp right padding, and middle items keep 3dp on both
         * sides.
         */
        @Override
        public void bindData(Integer item, int position) {
            int pl = AppUtils.getFrameDpInt(3.0f), pr = AppUtils.getFrameDpInt(3.0f);
            int bg;
            if (position == 0) {
                bg = leftDown ? R.drawable.note_btn_selector_leftdown : R.drawable.note_btn_selector_leftup;
                pl = AppUtils.getFrameDpInt(6.0f);
            } else if (adapter.isLast(item)) {
                bg = R.drawable.note_btn_selector_right;
                pr = AppUtils.getFrameDpInt(6.0f);
            } else {
                bg = R.drawable.note_btn_selector_center;
            }

            textView.setBackgroundResource(bg);
            textView.setPadding(pl, 0, pr, 0);
            // The Integer unboxes to setText(int), so each item is read as a string resource id,
            // not shown as a number.
            textView.setText(item);
        }
    }
}
