/*
 * Binds a row of two category cards, left and right, from the first two children of a
 * FormChildItem. createHolder wraps each half of the layout in a SpecColumnHolder. bindData picks
 * the children, lets each column fill or hide itself, and passes each column root to
 * StyleClickBinder. A holder remembers its bound item, so binding the same object into it again is
 * skipped.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

public class CategorySpecItemCreator extends LayoutItemCreator<CategorySpecItemCreator.SpecHolder,FormChildItem> {
    private static final String TAG = "CategoryTagItemCreator";
    /**
     * Last item passed to bindData, shared by all holders of this creator.
     */
    private FormChildItem currentItem;

    public CategorySpecItemCreator() {
        super(R.layout.item_form_category_spec);
    }

    @Override
    protected SpecHolder createHolder(Context context, View view) {
        SpecHolder specHolder = new SpecHolder();
        specHolder.left = new SpecColumnHolder();
        specHolder.left.bindViews(view.findViewById(R.id.left));
        specHolder.right = new SpecColumnHolder();
        specHolder.right.bindViews(view.findViewById(R.id.right));
        currentItem = null;
        return specHolder;
    }

    @Override
    protected void bindData(SpecHolder specHolder, FormChildItem formChildItem, IDrawablePullover iDrawablePullover, Context context) {
        if(specHolder==null){
            return;
        }
        // The check compares references, so binding the same FormChildItem object again into the
        // same holder is skipped even if its children changed.
        if(formChildItem==specHolder.boundItem){
            return;
        }
        specHolder.boundItem = currentItem = formChildItem;
        // A child that is absent stays null; with only one child, right is null and its column is
        // hidden.
        ProtocolData.PortalItem_Style42 leftItem = null, rightItem = null;
        if(currentItem.children.size()>0){
            leftItem = (ProtocolData.PortalItem_Style42) currentItem.children.get(0);
        }
        if(currentItem.children.size()>1){
            rightItem = (ProtocolData.PortalItem_Style42) currentItem.children.get(1);
        }
        specHolder.left.bind(leftItem);
        specHolder.right.bind(rightItem);
        StyleClickBinder.bindItemClick(specHolder.left.root, currentItem, leftItem);
        StyleClickBinder.bindItemClick(specHolder.right.root, currentItem, rightItem);
    }

    /**
     * One card: an icon loaded through the shared puller, a title from tagName and a subtitle from
     * desc.
     */
    private class SpecColumnHolder{
        ImageView icon;
        TextView title;
        TextView subTitle;

        View root;

        public void bindViews(View view){
            icon = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.subTitle);
            root = view;
        }

        public void bind(ProtocolData.PortalItem_Style42 style){
            // INVISIBLE rather than GONE keeps the empty card's space in the row, so the other
            // card does not move.
            root.setVisibility(style==null? View.INVISIBLE:View.VISIBLE);
            if(style==null){
                return;
            }
            DrawablePulloverHolder.getPuller().pullForImageView(style.icon, icon);
            title.setText(style.tagName);
            subTitle.setText(style.desc);
        }
    }

    public class SpecHolder implements ViewHolder {
        private SpecColumnHolder left;
        private SpecColumnHolder right;
        /**
         * Item last bound into this holder; it is null until the first bind, so that bind always
         * runs for a non-null item.
         */
        private FormChildItem boundItem;
    }
}
