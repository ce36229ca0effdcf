/*
 * Binds a row of up to four colored category tags from a FormChildItem's children, with dividers
 * between the visible tags. createHolder gives each tag its own mutated copy of the selector
 * background. bindData sets each tag's text, click handling and fill color, then shows the tags
 * that have data and hides the rest.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.ViewUtils;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

public class CategoryTagItemCreator extends LayoutItemCreator<CategoryTagItemCreator.TagHolder,FormChildItem>{
    private static final String TAG = "CategoryTagItemCreator";
    public CategoryTagItemCreator(){
        super(R.layout.item_form_category_tag);
    }

    @Override
    protected TagHolder createHolder(Context context, View view) {
        TagHolder holder = new TagHolder();
        holder.tags = new TextView[4];
        holder.tags[0] = view.findViewById(R.id.tag1);
        holder.tags[1] = view.findViewById(R.id.tag2);
        holder.tags[2] = view.findViewById(R.id.tag3);
        holder.tags[3] = view.findViewById(R.id.tag4);
        holder.dividers = new View[5];
        holder.dividers[0] = view.findViewById(R.id.divider1);
        holder.dividers[1] = view.findViewById(R.id.divider2);
        holder.dividers[2] = view.findViewById(R.id.divider3);
        for(int i=0; i<4; ++i) {
            // mutate() gives this tag a drawable state of its own, so setting one tag's color in
            // bindData does not change the other tags that load the same resource.
            Drawable drawable = context.getResources().getDrawable(R.drawable.bg_form_tag_selector).mutate();
            ViewUtils.setBackground(holder.tags[i], drawable);
        }
        return holder;
    }

    @Override
    protected void bindData(TagHolder tagHolder, FormChildItem formChildItem, IDrawablePullover iDrawablePullover, Context context) {
        // Passes only for a non-null item.
        if(formChildItem instanceof FormChildItem) {
            int maxTags = 4;
            int tagCount = formChildItem.children == null ? 0 : formChildItem.children.size();
            for (int i = 0; i < maxTags; ++i) {
                if(i<tagCount) {
                    ProtocolData.PortalItem_Style42 tag = (ProtocolData.PortalItem_Style42) formChildItem.children.get(i);
                    StyleClickBinder.bindItemClick(tagHolder.tags[i], formChildItem, tag);
                    tagHolder.tags[i].setText(tag.tagName);
                    // Fallback value, used when tagColor cannot be read.
                    int bgColor = 0x88888888;
                    try {
                        // Integer.decode accepts forms such as "#3A7BFF" or "0x3A7BFF"; the low 24
                        // bits are kept and full opacity is forced, which gives 0xFF3A7BFF. A null
                        // or malformed tagColor throws, the error is ignored and the fallback
                        // stays.
                        bgColor = 0xFF000000|(0x00FFFFFF&Integer.decode(tag.tagColor));
                    }catch(Throwable error){

                    }
                    // The background must be a LayerDrawable with a bg_tag layer; only a
                    // GradientDrawable layer is recolored.
                    LayerDrawable layerDrawable = (LayerDrawable)tagHolder.tags[i].getBackground();
                    Drawable drawable = layerDrawable.findDrawableByLayerId(R.id.bg_tag);
                    if(drawable instanceof GradientDrawable){
                        ((GradientDrawable) drawable).setColor(bgColor);
                    }
                }
                tagHolder.tags[i].setVisibility(
                        i<tagCount? View.VISIBLE: View.GONE
                );
                // Divider i-1 sits before tag i and shows only with it: with two tags, divider 0
                // shows and dividers 1 and 2 are hidden.
                if(i>0) {
                    tagHolder.dividers[i - 1].setVisibility(i < tagCount ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    static public class TagHolder implements ViewHolder{
        public TextView[] tags;
        public View[] dividers;

        public TagHolder(){

        }
    }
}
