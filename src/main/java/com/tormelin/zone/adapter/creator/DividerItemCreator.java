/*
 * Produces a plain divider view of at least 7 dp on the portal divider background, built in code
 * rather than inflated. The first_head_cover layer inside that background is made fully opaque or
 * fully transparent depending on the bound item's startIndex. A holder skips binding the same item
 * twice.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.adapter.AdapterItem;
import com.tormelin.zone.adapter.FormChildItem;

public class DividerItemCreator extends BaseItemCreator<AdapterItem> {
    public static final  String CLASS_NAME = "com.tormelin.zone.adapter.creator.f0";
    /**
     * Last item bound; while it is null, getView builds a new view even when one is offered for
     * reuse.
     */
    FormChildItem currentItem;
    @Override
    public View getView(Context context, IDrawablePullover iDrawablePullover, AdapterItem adapterItem, View view, ViewGroup viewGroup) {
        DividerHolder viewHolder;
        // A new view is built when nothing has been bound yet or the recycled view carries no
        // holder tag. A new holder has no bound item, so the first bind always runs on it.
        if (this.currentItem == null || view == null || !(view.getTag() instanceof ViewHolder)) {
            view = new View(context);
            viewHolder = new DividerHolder();
            viewHolder.root = view;
            view.setBackgroundResource(R.drawable.portal_out_divider_bg);
            view.setMinimumHeight(AppUtils.getFrameDpInt(7f));
            view.setTag(viewHolder);
            this.currentItem = null;
        } else
            viewHolder = (DividerHolder) view.getTag();
        bindView(viewHolder, adapterItem, iDrawablePullover, context);
        return view;
    }
    /**
     * adapterItem must be a FormChildItem for the cast. A startIndex equal to Integer.MAX_VALUE
     * gives alpha 255 and shows the layer; any other value gives 0 and hides it.
     */
    protected void bindView(DividerHolder viewHolder, AdapterItem adapterItem, IDrawablePullover iDrawablePullover, Context context) {
        if (viewHolder.boundItem == adapterItem)
            return;
        viewHolder.boundItem = adapterItem;
        this.currentItem = (FormChildItem) adapterItem;
        int i = this.currentItem.startIndex == 2147483647 ? 255 : 0;
        ((LayerDrawable) viewHolder.root.getBackground()).findDrawableByLayerId(R.id.first_head_cover).setAlpha(i);
    }

    public class DividerHolder implements ViewHolder{
        public View root;
        AdapterItem boundItem;
        public DividerHolder(){

        }
    }
}
