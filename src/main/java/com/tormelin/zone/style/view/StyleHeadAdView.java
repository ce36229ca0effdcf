package com.tormelin.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * One row of the head ads (layout style_head_ad_view): up to two images, iv_img1 and iv_img2,
 * each showing one ad of the list and carrying it as its tag.
 */
public class StyleHeadAdView extends LinearLayout {

    private IDrawablePullover drawablePullover;
    private int colNum = 2;

    public StyleHeadAdView(Context context) {
        super(context);
    }

    public StyleHeadAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView[] getImageViews() {
        return new ImageView[]{(ImageView) findViewById(R.id.iv_img1), (ImageView) findViewById(R.id.iv_img2)};
    }

    public void setDrawablePullover(IDrawablePullover drawablePullover) {
        this.drawablePullover = drawablePullover;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    /**
     * Shows the ads from start on, one per image, for colNum images; the other images are hidden.
     */
    public void setData(ArrayList<ProtocolData.PortalItem_Style18_Child> items, int start) {
        ImageView[] views = getImageViews();
        for (int i = 0; i < views.length; i++) {
            int index = start + i;
            boolean shown = i < colNum && items != null && index < items.size() && items.get(index) != null;
            views[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown) {
                ProtocolData.PortalItem_Style18_Child item = items.get(index);
                views[i].setTag(item);
                if (drawablePullover != null)
                    drawablePullover.pullForImageView(item.img, views[i]);
            } else {
                views[i].setTag(null);
            }
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener, ProtocolData.PortalItem_Style18 style, int start) {
        for (ImageView view : getImageViews())
            view.setOnClickListener(listener);
    }
}
