/*
 * Binds a row of up to three book covers from the style-60 children of a grid item. createHolder
 * wires one BookCoverCell to each of the left, centre and right slots, and bindData hands each
 * cell its child and the item's form. The creator keeps the item being bound in currentItem, which
 * the cells read when they attach their click handlers, so bindData sets it before binding the
 * cells. A holder that already shows the same item object is skipped.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.style.view.StyleBookCoverView;

public class HumanisticGridCreator extends
        LayoutItemCreator<HumanisticGridCreator.GridHolder, FormChildItem> {

    private IDrawablePullover pullover;
    private FormChildItem currentItem;
    public static final String CLASS_NAME = CartoonTopGridCreator.class
            .getName();

    public HumanisticGridCreator() {
        super(R.layout.item_form_humanistic_top_grid_image);
    }

    private String groupKey;

    @Override
    protected void bindData(GridHolder holder, FormChildItem data,
                            IDrawablePullover puller, Context context) {
        if (holder == null)
            return;
        // The check is by identity, so an equal but new item object is bound again.
        if (data == holder.boundItem)
            return;
        holder.boundItem = currentItem = data;
        int padding = AppUtils.getFrameDpInt(15);
        // Bottom padding is 0 while startIndex is below endIndex minus one, and 15 dp otherwise:
        // startIndex 0 with endIndex 3 gives 0 < 2 and no padding, while startIndex 2 gives 2 < 2
        // false and 15 dp.
        holder.rootView.setPadding(holder.rootView.getPaddingLeft(), holder.rootView.getPaddingTop(), holder.rootView.getPaddingRight(), currentItem.startIndex < (currentItem.endIndex - 1) ? 0 : padding);
        // Missing children become null, which the cells show as empty slots.
        ProtocolData.PortalItem_Style60 children0 = currentItem.children.size() > 0 ? (ProtocolData.PortalItem_Style60) currentItem.children.get(0) : null;
        ProtocolData.PortalItem_Style60 children1 = currentItem.children.size() > 1 ? (ProtocolData.PortalItem_Style60) currentItem.children.get(1) : null;
        ProtocolData.PortalItem_Style60 children2 = currentItem.children.size() > 2 ? (ProtocolData.PortalItem_Style60) currentItem.children.get(2) : null;
        holder.leftCell.bindCell(context, currentItem.form, children0, 0);
        holder.centerCell.bindCell(context, currentItem.form, children1, 1);
        holder.rightCell.bindCell(context, currentItem.form, children2, 2);
    }

    @Override
    protected GridHolder createHolder(Context context, View rootView) {
        GridHolder holder = new GridHolder();
        holder.rootView = rootView;
        holder.leftCell = new BookCoverCell();
        holder.leftCell.bindViews(rootView.findViewById(R.id.left));
        holder.centerCell = new BookCoverCell();
        holder.centerCell.bindViews(rootView.findViewById(R.id.center));
        holder.rightCell = new BookCoverCell();
        holder.rightCell.bindViews(rootView.findViewById(R.id.right));
        // Creating a holder clears the shared current item; bindData sets it again before any cell
        // is bound.
        currentItem = null;
        return holder;
    }

    public class GridHolder implements ViewHolder {
        public View rootView;
        BookCoverCell leftCell;
        BookCoverCell centerCell;
        BookCoverCell rightCell;
        FormChildItem boundItem;
    }

    public class BookCoverCell {
        View itemView;
        StyleBookCoverView coverView;
        TextView typeLeftView;
        TextView typeRightView;
        TextView messageView;

        public void bindCell(Context context, ProtocolData.PortalForm form, ProtocolData.PortalItem_Style60 itemData, int itemIndex) {
            int rowCol = form.rowCol;
            // With rowCol 2, the right cell (index 2) is removed from the layout; with rowCol 0 or
            // less, no cell is removed. A cell without data is made invisible, keeping its space
            // so the others stay in their columns.
            if (rowCol > 0 && itemIndex >= rowCol) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(itemData == null ? View.INVISIBLE : View.VISIBLE);
            }
            if (itemData != null) {
                // Covers load through the shared puller from DrawablePulloverHolder, not the
                // puller passed to bindData, and the result is kept in the creator's field.
                pullover = DrawablePulloverHolder.getPuller();
                // 封面
                coverView.setBookCover(itemData.ImgSrc,
                        BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.LARGE), pullover);
                coverView.setBookName("");
                typeLeftView.setText(R.string.lable_humanistics);
                typeRightView.setText("");

                // The click is bound with currentItem, which is why bindData assigns it before
                // binding the cells.
                StyleClickBinder.bindItemClick(itemView, currentItem, itemData);
            }
        }

        public void bindViews(View itemView) {
            this.itemView = itemView;
            coverView = (StyleBookCoverView) itemView
                    .findViewById(R.id.bookCover);
            coverView.setLines(1);
            // 其他信息
            messageView = (TextView) itemView.findViewById(R.id.message);
            typeLeftView = (TextView) itemView.findViewById(R.id.type_left);
            typeRightView = (TextView) itemView.findViewById(R.id.type_right);
        }
    }
}
