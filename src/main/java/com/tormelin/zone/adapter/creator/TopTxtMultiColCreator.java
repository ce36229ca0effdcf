/*
 * Binds a row of up to four text columns, each with an optional small icon, from a FormChildItem's
 * children. The form's rowCol sets how many columns take part. createHolder wraps four column
 * cells and three dividers. bindData skips an item already bound to the holder; otherwise it
 * stores the item and lets the holder fill each cell and set the dividers.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

import java.util.List;

public class TopTxtMultiColCreator extends LayoutItemCreator<TopTxtMultiColCreator.MultiColHolder, FormChildItem>{
    /**
     * Last item bound. MultiColCell.bindItem reads it for click handling, so it must be set before
     * bindItems runs.
     */
    private FormChildItem currentItem;
    public TopTxtMultiColCreator(){
        super(R.layout.item_form_top_txt_multi_col);
    }

    @Override
    protected MultiColHolder createHolder(Context context, View view) {
        MultiColHolder holder = new MultiColHolder();
        holder.bindViews(view);
        return holder;
    }

    @Override
    protected void bindData(MultiColHolder multiColHolder, FormChildItem formChildItem, IDrawablePullover iDrawablePullover, Context context) {
        if(multiColHolder.boundItem==formChildItem){
            return;
        }
        currentItem = formChildItem;
        multiColHolder.boundItem = formChildItem;
        multiColHolder.bindItems(currentItem.children, currentItem.form);
    }

    public class MultiColHolder implements ViewHolder {
        MultiColCell[] columns;
        View[] dividers;
        FormChildItem boundItem;

        public void bindItems(List<ProtocolData.PortalItem_Style3> children, ProtocolData.PortalForm form){
            int maxCount = columns.length;
            // Only the four cells are filled; children after the fourth are not shown.
            int count = children.size();
            for(int i=0; i<maxCount; i++){
                // Columns without a child get null, and bindItem hides them.
                ProtocolData.PortalItem_Style3 item = i<count? children.get(i):null;
                columns[i].bindItem(i, item, form.rowCol);
            }
            for(int i=0; i<dividers.length; i++){
                // Divider i shows when i is below rowCol: rowCol 2 shows dividers 0 and 1, and
                // rowCol 3 or more shows all three.
                dividers[i].setVisibility(i<form.rowCol? View.VISIBLE:View.GONE);
            }
        }
        public void bindViews(View view){
            MultiColCell left = new MultiColCell();
            left.bindViews(view.findViewById(R.id.col0));

            MultiColCell col1 = new MultiColCell();
            col1.bindViews(view.findViewById(R.id.col1));

            MultiColCell col2 = new MultiColCell();
            col2.bindViews(view.findViewById(R.id.col2));

            MultiColCell col3 = new MultiColCell();
            col3.bindViews(view.findViewById(R.id.col3));

            columns = new MultiColCell[]{left, col1, col2, col3};

            dividers = new View[3];
            dividers[0] = view.findViewById(R.id.divider0);
            dividers[1] = view.findViewById(R.id.divider1);
            dividers[2] = view.findViewById(R.id.divider2);
        }
    }
    public class MultiColCell{
        ImageView image;
        TextView content;
        LinearLayout container;
        /**
         * Cells at pos rowCol or beyond are GONE and take no space; cells inside rowCol with no
         * item are INVISIBLE and keep their space. For example, rowCol 3 with two children shows
         * columns 0 and 1, leaves column 2 blank and removes column 3.
         */
        public void bindItem(int pos, ProtocolData.PortalItem_Style3 item, int rowCol){
            if(pos>=rowCol){
                container.setVisibility(View.GONE);
                return;
            }
            container.setVisibility(item!=null? View.VISIBLE:View.INVISIBLE);
            if(item!=null) {
                // The icon is shown only for a non-empty leftIcon, loaded with notify_play_logo as
                // the placeholder.
                image.setVisibility(StringUtil.isEmpty(item.leftIcon) ? View.GONE : View.VISIBLE);
                if(!StringUtil.isEmpty(item.leftIcon)) {
                    DrawablePulloverHolder.getPuller().pullForImageView(item.leftIcon, R.drawable.notify_play_logo, image);
                }
                content.setText(item.left);
                StyleClickBinder.bindItemClick(container, currentItem, item);
            }
        }
        public void bindViews(View view){
            image = view.findViewById(R.id.image);
            content = view.findViewById(R.id.content);
            container = (LinearLayout) view;
        }
    }
}
