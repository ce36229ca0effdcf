/*
 * Popup that shows a titled single-choice list built from a string-array resource. The constructor
 * fills the list and sets the title, using the views that the nested ViewHolder's bind looks up in
 * the layout from createContentView. Callers learn which row was picked through the listener given
 * to setItemClickListener.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frame.popup.AnimatedPopup;
import com.tormelin.frame.popup.BasePopup;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.style.view.ExpandableHeightListView;

/**
 * 单选选择弹窗
 */
public class ArrayChoiceDialog extends AnimatedPopup<ArrayChoiceDialog.ViewHolder> {

    public ArrayChoiceDialog(Context context, @StringRes int titleId, @ArrayRes int itemsId) {
        super(context);
        ViewHolder vh = getViewHolder();
        // Each array entry becomes one row, and the adapter writes the string into the text1 view
        // of the item layout.
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
                context, R.layout.adg_select_dialog_item, R.id.text1,
                context.getResources().getStringArray(itemsId));
        vh.itemsList.setAdapter(listAdapter);

        String dialogTitle = ResourceUtil.getString(titleId);
        boolean hasTitle = !StringUtil.isEmpty(dialogTitle);

        // Title and divider share one visibility, so an empty title string hides both and leaves
        // no separator above the list.
        getViewHolder().titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        getViewHolder().divider.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if (hasTitle) {
            getViewHolder().titleView.setText(dialogTitle);
        }
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new ArrayChoiceDialog.ViewHolder();
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.dialog_array_items, null);
    }

    /**
     * The position the listener receives is the index into the string array passed to the
     * constructor, since the adapter holds that array in order.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        getViewHolder().itemsList.setOnItemClickListener(listener);
    }

    public static class ViewHolder implements BasePopup.ViewHolder {

        ExpandableHeightListView itemsList;
        TextView titleView;
        View divider;

        @Override
        public void bind(View contentView) {
            // These fields stay null until bind runs, and both the constructor and
            // setItemClickListener read them.
            titleView = contentView.findViewById(R.id.title);
            divider = contentView.findViewById(R.id.divider);
            itemsList = contentView.findViewById(R.id.items);
            itemsList.setExpanded(true);
            itemsList.setTouchable(true);
        }
    }
}
