/*
 * Backs a RecyclerView tab bar. Each TabItem carries a title, a skin icon name, a tab id and a
 * red-dot flag, and each row is inflated from item_changdu_tab. The base adapter holds the
 * selected tab: selectTab sets it through setSelectItem, and each ViewHolder reads it back through
 * isSelected while binding. selectTab and setRedPointVisible find items by tabId and then refresh
 * the whole list, so a full bind pass follows every change.
 */
package com.tormelin.home;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.skin.SkinManager;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

import java.util.List;

public class ChangduTabAdapter extends AbsRecycleViewAdapter<ChangduTabAdapter.TabItem, ChangduTabAdapter.ViewHolder> {

    public ChangduTabAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflate(R.layout.item_changdu_tab), this);
    }

    /**
     * The loop does not stop at a match, so every item with this tabId is updated. If no item
     * matches, nothing changes and no refresh happens.
     */
    public void setRedPointVisible(int tabId, boolean redPointVisible){
        List<TabItem> items = getItems();
        for (TabItem item : items) {
            if (item.tabId == tabId) {
                item.redPointVisible = redPointVisible;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Only the first item with a matching tabId becomes selected. An unknown id leaves both the
     * selection and the list untouched.
     */
    public void selectTab(@IdRes int tabId) {
        List<TabItem> items = getItems();
        for (TabItem item : items) {
            if (item.tabId == tabId) {
                setSelectItem(item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public static class TabItem {
        public String title, iconName;
        @IdRes
        public int tabId;
        public boolean redPointVisible;
    }

    public static class ViewHolder extends AbsRecycleViewHolder<TabItem> {

        TextView titleView;
        View redPoint;
        ImageView icon;
        /**
         * Kept so bindData can ask the adapter whether the bound item is the selected one.
         */
        private ChangduTabAdapter adapter;

        public ViewHolder(View itemView, ChangduTabAdapter adapter) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.text);

            redPoint = itemView.findViewById(R.id.read_point);
            Context context = itemView.getContext();
            ViewCompat.setBackground(redPoint, DrawableFactory.createRoundRect(context, Color.parseColor("#ff5959"), AppUtils.getFrameDpInt(4)));
            // The title colour comes from a skin colour state list, so the setSelected calls in
            // bindData switch it between its states.
            titleView.setTextColor(SkinManager.getInstance().getColorStateList("tab_title_state_list"));
            this.adapter = adapter;
        }

        @Override
        public void bindData(TabItem item, int position) {
            itemView.setTag(R.id.style_click_position, position);
            boolean hasTitle = !StringUtil.isEmpty(item.title);
            titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            if (hasTitle) {
                titleView.setText(item.title);
            }

            // The icon gets a 4dp bottom gap only when a title shows under it. For an empty or
            // null title, the title view is GONE and the margin is 0.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
            lp.bottomMargin = hasTitle ? AppUtils.getFrameDpInt(4) : 0;

            icon.setImageDrawable(SkinManager.getInstance().getDrawable(item.iconName));
            boolean isSelected = adapter.isSelected(item);
            icon.setSelected(isSelected);
            titleView.setSelected(isSelected);
            redPoint.setVisibility(item.redPointVisible ? View.VISIBLE : View.GONE);
        }
    }
}
