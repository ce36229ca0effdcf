/*
 * Lays out style-62 images for a portal item in rows of two, and each image opens its own link
 * when tapped. getView reuses or builds a vertical container and holder, then bindItems fills one
 * Style62ItemHolder per row from style.Items, two items per row, and hides extra rows. Each row
 * holder sizes its two images from the screen width when it is created. Taps are forwarded, with
 * the Href stored in the image's tag, to the style callback of the bound item.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class Style62Creator extends BaseItemCreator<FormChildItem> {

    private FormChildItem pageData;

    @Override
    public View getView(Context context, IDrawablePullover drawablePuller, final FormChildItem parent, View reuseableView, ViewGroup parentView) {
        View view = reuseableView;

        Style62Holder holder = null;
        // A view is reused only if its tag is a ViewHolder; otherwise a new container and holder
        // are made and pageData is cleared.
        if (view != null && view.getTag() instanceof ViewHolder) {
            holder = (Style62Holder) view.getTag();
        } else {
            LinearLayout container = new LinearLayout(context);
            view = container;
            container.setOrientation(LinearLayout.VERTICAL);

            holder = new Style62Holder();
            holder.container = container;

            pageData = null;
            view.setTag(holder);
        }

        bindItems(holder, parent, drawablePuller, context);
        return view;
    }

    protected void bindItems(Style62Holder holder, final FormChildItem item, IDrawablePullover drawablePuller, Context context) {
        // A holder that already shows this item is left unchanged.
        if (holder.boundItem != item) {
            holder.boundItem = item;
            pageData = item;
        } else {
            return;
        }

        ProtocolData.PortalItem_Style62 style = (ProtocolData.PortalItem_Style62) item.children.get(0);

        LinearLayout container = holder.container;
        int childCount = container.getChildCount();

        final int rowCount = style.Num;
        // Items are capped at Num times two, but each row always takes two items. With Num 3 and 5
        // items, dataCount is 5 and 5 / 2 gives 2 rows, so item 4 is not shown.
        final int dataCount = style.Items.size() < (rowCount * 2) ? style.Items.size() : (rowCount * 2);
        // Row count from Num and the item count. With Num 2 and 5 items: dataCount 4, 4 / 2
        // = 2 rows showing items 0 to 3.
        final int showRowCount = dataCount / 2;
        for (int pos = 0; pos < showRowCount; pos++) {
            View itemView = null;
            Style62ItemHolder itemHolder = null;
            // A row view is inflated and tagged with its holder only when the container has none
            // at this index; otherwise the stored holder is reused and the row is made visible
            // again.
            if (container.getChildAt(pos) == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.item_form_style_62, null);
                itemHolder = new Style62ItemHolder();
                itemHolder.initViews(itemView);
                itemView.setTag(itemHolder);
                container.addView(itemView);
            } else {
                itemHolder = (Style62ItemHolder) container.getChildAt(pos).getTag();
                container.getChildAt(pos).setVisibility(View.VISIBLE);
            }

            // Row pos shows items pos * 2 and pos * 2 + 1, and showRowCount keeps both indexes
            // below dataCount.
            itemHolder.bind(pageData, style.Items.get(pos * 2), style.Items.get(pos * 2 + 1));
        }

        // Rows left over from a larger earlier bind are hidden so that later binds can reuse them.
        for (int pos = showRowCount; pos < childCount; pos++) {
            container.getChildAt(pos).setVisibility(View.GONE);
        }

        return;
    }

    public static class Style62Holder implements ViewHolder {
        public LinearLayout container;
        private FormChildItem boundItem;
    }

    public static class Style62ItemHolder implements ViewHolder {
        private ImageView img1;
        private ImageView img2;
        /**
         * Design size of one image. Only the ratio of the two values, 73 to 159, is used, to
         * derive the height from the computed width.
         */
        private float imageWidth = com.tormelin.mainutil.AppUtils.getFrameDpInt(159);
        private float imageHeight = com.tormelin.mainutil.AppUtils.getFrameDpInt(73);
        private float ratio = (float) imageHeight / (float) imageWidth;
        private FormChildItem adapter;

        /**
         * Acts only when the tag is a String, which bind sets from Href; a null Href leaves no
         * tag, so the tap is only tracked.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag() instanceof String) {
                    if (adapter != null) {
                        adapter.styleCallback.onStyleClick(NdDataConst.FormStyle.STYLE_62, v.getTag().toString(), null, null);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        public void bind(final FormChildItem formItem, ProtocolData.PortalItem_Style62_Child item1, ProtocolData.PortalItem_Style62_Child item2) {
            // Keeps the form item so the click listener can reach its styleCallback.
            this.adapter = formItem;

            // Images load through the puller from DrawablePulloverHolder, not the one passed to
            // getView, with style_62_default passed as the default drawable.
            IDrawablePullover p = DrawablePulloverHolder.getPuller();
            p.pullForImageView(item1.Img, R.drawable.style_62_default, img1);
            p.pullForImageView(item2.Img, R.drawable.style_62_default, img2);

            // The Href stored in the tag is what the click listener sends.
            img1.setTag(item1.Href);
            img2.setTag(item2.Href);
        }

        public void initViews(View itemView) {
            img1 = (ImageView) itemView.findViewById(R.id.img_1);

            img2 = (ImageView) itemView.findViewById(R.id.img_2);

            // requestLayout runs only if at least one image changed size.
            int count = 0;
            count += resizeView(img2);
            count += resizeView(img1);
            if (count > 0) {
                itemView.requestLayout();
            }

            img1.setOnClickListener(clickListener);
            img2.setOnClickListener(clickListener);

            return;
        }

        private int resizeView(ImageView view) {
            // Width is half of the screen width minus margins of 13, 13 and 16 frame-dp, and
            // height follows the design ratio. If the margins come to 126 px on a 1080 px screen,
            // width is 477 and height about 477 × 73 / 159 = 219.
            int lenght = (int)(((float)com.tormelin.mainutil.AppUtils.getScreenSizeCached()[0] - com.tormelin.mainutil.AppUtils.getFrameDpInt(13) - com.tormelin.mainutil.AppUtils.getFrameDpInt(13) - com.tormelin.mainutil.AppUtils.getFrameDpInt(16)) / 2);
            // Returns 1 when the layout params were changed, 0 when the width already matched.
            if (view.getLayoutParams().width != lenght) {
                view.getLayoutParams().width = lenght;
                view.getLayoutParams().height = (int)((float)lenght * ratio);
                return 1;
            }
            return 0;
        }
    }
}
