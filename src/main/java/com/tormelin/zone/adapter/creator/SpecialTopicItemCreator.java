/*
 * Binds a special-topic card from the first child of a FormChildItem: a title, a two-line
 * introduction and a wide cover image. createHolder sizes the image for each holder so that it
 * spans the screen between the list paddings with the default cover's aspect ratio. bindData fills
 * the text, loads the image, and sets the track-position tag and click handling.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.ndaction.NdAction;

public class SpecialTopicItemCreator extends LayoutItemCreator<SpecialTopicItemCreator.SpecialTopicHolder, FormChildItem> {
    private static final String TAG = "SpecialTopicItemCreator";

    public SpecialTopicItemCreator() {
        super(R.layout.item_form_special_topic);
    }

    /**
     * Cover width divided by height. 0 means it is not yet measured, and the first createHolder
     * fills it from the default cover drawable; every later holder reuses that value.
     */
    public float coverRatio = 0f;

    @Override
    protected SpecialTopicHolder createHolder(Context context, View view) {
        SpecialTopicHolder specialTopicHolder = new SpecialTopicHolder();
        specialTopicHolder.title = view.findViewById(R.id.title);
        specialTopicHolder.introduce = view.findViewById(R.id.introduce);
        specialTopicHolder.introduce.setMaxLines(2);
        specialTopicHolder.image = view.findViewById(R.id.image);
        specialTopicHolder.root = view;
        if(coverRatio==0f) {
            Drawable drawable = (context.getResources().getDrawable(R.drawable.default_special_cover));
            float coverW = drawable.getIntrinsicWidth();
            float coverH = drawable.getIntrinsicHeight();
            coverRatio = coverW / coverH;
        }
        float left = context.getResources().getDimension(R.dimen.uniform_list_padding_left);
        float right = context.getResources().getDimension(R.dimen.uniform_list_padding_right);
        // Example: a screen 1080 px wide with 48 px padding on each side gives 984 px; with a
        // ratio of 2.0 the height is 492 px.
        int imgW = (int) (context.getResources().getDisplayMetrics().widthPixels-left-right);
        int imgH =(int)(imgW/coverRatio);
        ViewGroup.LayoutParams params = specialTopicHolder.image.getLayoutParams();
        params.width = imgW;
        params.height = imgH;
        specialTopicHolder.image.setLayoutParams(params);
        return specialTopicHolder;
    }

    @Override
    protected void bindData(SpecialTopicHolder specialTopicHolder, FormChildItem formChildItem, IDrawablePullover iDrawablePullover, Context context) {
        // Passes only for a non-null item.
        if(formChildItem instanceof FormChildItem){
            ProtocolData.PortalItem_Style45 item = (ProtocolData.PortalItem_Style45) formChildItem.children.get(0);
            if(item!=null){
                String ph = NdAction.getTrackPositionOf(item.href);
                // The track-position tag is set when one exists and cleared otherwise, so a
                // recycled root does not keep its earlier tag.
                if(!TextUtils.isEmpty(ph)){
                    specialTopicHolder.root.setTag(R.id.style_click_track_position, ph);
                } else {
                    specialTopicHolder.root.setTag(R.id.style_click_track_position, null);
                }
            }
            // Without a first child nothing is filled in, so the holder keeps whatever it showed
            // before.
            if(item==null) return;
            specialTopicHolder.title.setText(item.title);
            specialTopicHolder.introduce.setText(item.introduce);
            // The default cover shows until the image at item.img loads; the same drawable set the
            // ratio used for sizing.
            iDrawablePullover.pullForImageView(item.img, R.drawable.default_special_cover, specialTopicHolder.image);
            StyleClickBinder.bindItemClick(specialTopicHolder.root, formChildItem, item);
        }
    }

    public static class SpecialTopicHolder implements ViewHolder {
        public TextView title;
        public TextView introduce;
        public ImageView image;
        public View root;
    }
}
