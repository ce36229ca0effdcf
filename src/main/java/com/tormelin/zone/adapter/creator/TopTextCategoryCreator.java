/*
 * Fills a two-cell category row from the first two children of a FormChildItem, each read as
 * PortalItem_Style3. createHolder wires a CellHolder to the left and right views of the inflated
 * layout. bindData picks the children, hands each to its cell's bindStyle and then attaches click
 * handling through StyleClickBinder. The holder remembers the last bound item, so rebinding the
 * same instance does nothing.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.ndaction.NdAction;

/**
 * <p>
 * 顶部的分类列表
 * <p/>
 */
public class TopTextCategoryCreator extends LayoutItemCreator<TopTextCategoryCreator.CategoryHolder, FormChildItem> {
    public static final String TAG = "com.tormelin.zone.adapter.creator.c1";
    private FormChildItem data;

    public TopTextCategoryCreator() {
        // Hands the fixed two-cell layout to LayoutItemCreator, which inflates it.
        super(R.layout.item_form_top_txt_cell_category);
    }

    @Override
    protected CategoryHolder createHolder(Context context, View convertView) {
        CategoryHolder categoryHolder = new CategoryHolder();

        categoryHolder.left = new CellHolder();
        categoryHolder.left.bindViews(convertView.findViewById(R.id.left));

        categoryHolder.right = new CellHolder();
        categoryHolder.right.bindViews(convertView.findViewById(R.id.right));

        // Clears the creator's last bound item whenever a row is newly built.
        data = null;
        return categoryHolder;
    }

    @Override
    protected void bindData(CategoryHolder holder, FormChildItem formItem, IDrawablePullover l, Context context) {
        if (holder == null) {
            return;
        }
        // The same instance as the holder's last bind is skipped, so edits inside an already bound
        // item are not redrawn.
        if (formItem == holder.boundItem) {
            return;
        }
        holder.boundItem = formItem;

        this.data = formItem;

        // With one child the right cell gets null and is hidden; with none, both are hidden.
        // Children past the second are ignored.
        ProtocolData.PortalItem_Style3 itemLeft = null;
        if (this.data.children.size() > 0) {
            itemLeft = (ProtocolData.PortalItem_Style3) this.data.children.get(0);
        }

        ProtocolData.PortalItem_Style3 itemRight = null;
        if (this.data.children.size() > 1) {
            itemRight = (ProtocolData.PortalItem_Style3) this.data.children.get(1);
        }
        holder.left.bindStyle(itemLeft);
        holder.right.bindStyle(itemRight);
        // Runs on every rebind, so a hidden cell is still passed to the binder, with a null style.
        StyleClickBinder.bindItemClick(holder.left.root, this.data, itemLeft);
        StyleClickBinder.bindItemClick(holder.right.root, this.data, itemRight);
    }

    public class CategoryHolder implements ViewHolder {
        private CellHolder left;
        private CellHolder right;
        /**
         * Item last bound to this holder, compared by identity in bindData.
         */
        private FormChildItem boundItem;
    }

    private class CellHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        View root;

        public void bindViews(View convertView) {
            icon = convertView.findViewById(R.id.image);
            title = convertView.findViewById(R.id.title);
            subtitle = convertView.findViewById(R.id.subTitle);

            root = convertView;
        }

        public void bindStyle(ProtocolData.PortalItem_Style3 item) {
            // INVISIBLE keeps the empty cell's space in the layout.
            root.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
            if (null == item) {
                return;
            }

            if (null != item) {
                // The track position comes from leftHref and is stored only when non-empty, otherwise cleared.
                String position = NdAction.getTrackPositionOf(item.leftHref);

                if (!TextUtils.isEmpty(position)) {
                    root.setTag(R.id.style_click_track_position, position);
                } else {
                    root.setTag(R.id.style_click_track_position, null);
                }
            }
            // The default cover resource is passed along with the image url. The icon is loaded
            // through DrawablePulloverHolder's puller rather than the IDrawablePullover given to
            // bindData.
            DrawablePulloverHolder.getPuller().pullForImageView(item.img, BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT), icon);
            title.setText(item.left);
            subtitle.setText(item.right);
            // An empty right text hides the subtitle entirely.
            subtitle.setVisibility(StringUtil.isEmpty(item.right) ? View.GONE : View.VISIBLE);
        }
    }
}
