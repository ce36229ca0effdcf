/*
 * Binds one row of a portal form into three fixed cells (left, center, right), each showing a book
 * cover and an optional price line. createHolder wires each cell to its child view. bindData takes
 * the form's first three children, casts each to PortalItem_Style41 and passes it to its cell with
 * an index. The creator keeps the item being bound in currentForm, which the cells read when
 * attaching click handling, so bindData sets it before any cell binds. Cells past the form's
 * rowCol are GONE, and missing children leave an INVISIBLE cell.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.style.view.StyleBookCoverView;

public class GridImageCreator extends LayoutItemCreator<GridImageCreator.GridViewHolder, FormChildItem> {
    /**
     * Shared by every holder this creator makes, not kept per row; it holds the item of the latest
     * bindData call, or null after createHolder.
     */
    private FormChildItem currentForm;
    public static final String TAG = "com.tormelin.zone.adapter.creator.z0";
    public GridImageCreator() {
        super(R.layout.item_form_top_grid_image);
    }

    @Override
    protected GridViewHolder createHolder(Context context, View converView) {
        GridViewHolder holder = new GridViewHolder();
        holder.rootView = converView;
        holder.left = new GridCell();
        holder.left.bindViews(converView.findViewById(R.id.left));
        holder.center = new GridCell();
        holder.center.bindViews(converView.findViewById(R.id.center));
        holder.right = new GridCell();
        holder.right.bindViews(converView.findViewById(R.id.right));
        currentForm = null;
        return holder;
    }

    @Override
    protected void bindData(GridViewHolder holder, FormChildItem item, IDrawablePullover drawablePuller, Context context) {
        if (holder == null){
            return;
        }
        // This is a reference check. An equal but distinct item is bound again, and the same item
        // is skipped only when this holder already shows it.
        if(item == holder.boundItem){
            return;
        }
        holder.boundItem = currentForm = item;
        View rootView = holder.rootView;
        // Only the bottom padding changes: 10dp while startIndex is below endIndex - 1, otherwise
        // 12dp. Example: startIndex 3 and endIndex 5 give 3 < 4 and 10dp, while startIndex 4 and
        // endIndex 5 give 12dp.
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(),
                rootView.getPaddingRight(),currentForm.startIndex < currentForm.endIndex - 1 ? AppUtils.dpToPxInt(10.0f) : AppUtils.dpToPxInt(12.0f));
        ProtocolData.PortalItem_Style41 child1 = null;
        if(currentForm.children.size() > 0){
            // Every child must be a PortalItem_Style41 or the cast throws ClassCastException; a
            // form with fewer than three children leaves the remaining cells null.
            child1 = (ProtocolData.PortalItem_Style41) currentForm.children.get(0);
        }
        ProtocolData.PortalItem_Style41 child2 = null;
        if(currentForm.children.size() > 1){
            child2 = (ProtocolData.PortalItem_Style41) currentForm.children.get(1);
        }
        ProtocolData.PortalItem_Style41 child3 = null;
        if(currentForm.children.size() > 2){
            child3 = (ProtocolData.PortalItem_Style41) currentForm.children.get(2);
        }
        // The indices 0, 1 and 2 are checked against form.rowCol inside bind, so each cell must
        // get its own position.
        holder.left.bind(context,currentForm.form,child1,0);
        holder.center.bind(context,currentForm.form,child2,1);
        holder.right.bind(context,currentForm.form,child3,2);
    }

    /**
     * Caches one cell's views; bindViews must run before bind, which uses these fields directly.
     */
    public class GridCell{
        View itemView;
        StyleBookCoverView coverView;

        TextView messageView;
        public void bind(Context context, ProtocolData.PortalForm form, ProtocolData.PortalItem_Style41 child, int index){
            // The track-position tag is written only for a real child: it is cleared when the href
            // yields no position, and left unchanged when child is null.
            if (child != null) {
                String trackPosition = NdAction.getTrackPositionOf(child.bookHref);
                if (!TextUtils.isEmpty(trackPosition)) {
                    itemView.setTag(R.id.style_click_track_position,
                            trackPosition);
                } else {
                    itemView.setTag(R.id.style_click_track_position, null);
                }
            }
            // rowCol 每一行item的个数
            if (form.rowCol > 0 && index >= form.rowCol) {
                itemView.setVisibility(View.GONE); // 超过每一行的个数，均为GONE，来保证是不会被设置VISIBLE
                return;
            }
            // INVISIBLE, unlike GONE, keeps the empty cell's space in the row.
            itemView.setVisibility(child == null ? View.INVISIBLE : View.VISIBLE);
            if(child != null) {
                coverView.setDrawablePullover(DrawablePulloverHolder.getPuller());
                coverView.setImageUrl(child.bookImg);
                coverView.setMaskImageUrl(child.maskImg);
                coverView.setBookName(child.bookName);
                // Any positive cellType shows the message line, but only 1 and 2 give it text;
                // other positive values leave it empty.
                messageView.setVisibility(child.cellType > 0 ? View.VISIBLE : View.GONE);
                if(child.cellType > 0) {
                    setPriceText(context,child,messageView);
                }
                // Reads the creator's currentForm, which bindData sets just before the cells bind.
                StyleClickBinder.bindItemClick(itemView, currentForm, child);
            }
        }

        /**
         * Builds the price line from two spans with no separator: the cellType label in green at
         * 1.2x size, then three_per_thousand formatted with pricePerThousand and struck through.
         */
        private void setPriceText(Context context, ProtocolData.PortalItem_Style41 child, TextView priceView) {
            String freeStr = "";
            if (child.cellType == 1){
                freeStr = context.getResources().getString(R.string.free_bookstore);
            }
            if (child.cellType == 2){
                //千分之
                freeStr = context.getString(R.string.one_per_thousand);
            }

            if (StringUtil.isEmpty(freeStr)){//如果什么都没有，就全部显示空
                priceView.setText("");
            }else{
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString topString = new SpannableString(freeStr);
                topString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_green_auxiliary_color_new)),0, freeStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                topString.setSpan(new RelativeSizeSpan(1.2f), 0, freeStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                String original = String.format(context.getString(R.string.three_per_thousand),child.pricePerThousand);
                SpannableString bottomString = new SpannableString(original);
                bottomString.setSpan(new StrikethroughSpan(),0, original.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(topString);
                builder.append(bottomString);
                priceView.setText(builder);
            }
        }

        /**
         * Fixes the cover to the LARGE style and its matching default resource once per cell, so
         * bind only sets per-item data.
         */
        public void bindViews(View view) {
            itemView = view;
            coverView = view.findViewById(R.id.bookCover);
            messageView = view.findViewById(R.id.message);
            coverView.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
            int coverResId = BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.LARGE);
            coverView.setDefaultBookCoverResId(coverResId);
        }
    }

    public class GridViewHolder implements ViewHolder {
        public View rootView;
        GridCell left;
        GridCell center;
        GridCell right;
        /**
         * The last item bound, compared by reference in bindData to skip rebinding.
         */
        FormChildItem boundItem;
    }
}
