/*
 * Binds a card holding a title, a two-line introduction and a cover image sized to the list's full
 * inner width. The image height follows the aspect ratio of the default cover drawable, worked out
 * once per creator. Clicks go to StyleClickBinder with the item's first child.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

public class Style60Creator extends
        LayoutItemCreator<Style60Creator.Holder, FormChildItem> {

    private static final String TAG = "Style60ItemCreator";

    /**
     * Width-to-height ratio of the default cover, where 0 means it has not been measured yet. The
     * first createHolder call fills it.
     */
    public float aspectRatio = 0;

    public Style60Creator() {
        super(R.layout.item_form_style60);
    }

    @Override
    protected Holder createHolder(Context context, View convertView) {

        Holder holder = new Holder();
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.intro = (TextView) convertView.findViewById(R.id.introduce);
        holder.intro.setMaxLines(2);// 多行
        holder.image = (ImageView) convertView.findViewById(R.id.image);
        holder.root = convertView;
        if (aspectRatio == 0) { // 只需初始化一次 请求图片比例
            Drawable coverDrawable = context.getResources().getDrawable(R.drawable.default_special_cover);
            // For example, a 600 x 300 default cover gives 2.0.
            aspectRatio = ((float) (coverDrawable.getIntrinsicWidth())) / coverDrawable.getIntrinsicHeight();
        }

        // 需要计算尺寸
        int availWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.uniform_list_padding_left) - context.getResources().getDimension(R.dimen.uniform_list_padding_right));
        // For example, a 1080-pixel screen with 30-pixel paddings on each side gives 1020 x 510
        // with ratio 2.0.
        int availHeight = (int) (availWidth / aspectRatio);
        ViewGroup.LayoutParams lParams = holder.image.getLayoutParams();
        lParams.width = availWidth;
        lParams.height = availHeight;
        holder.image.setLayoutParams(lParams);
        return holder;
    }

    @Override
    protected void bindData(final Holder holder, final FormChildItem childItem,
                            IDrawablePullover imagePuller, Context context) {

        if (childItem instanceof FormChildItem) {
            final FormChildItem item = childItem;
            // An item with no children leaves the holder showing whatever it showed before.
            if (0 == item.children.size()) {
                return;
            }

            ProtocolData.PortalItem_Style60 itemStyle60 = (ProtocolData.PortalItem_Style60) item.children.get(0);
            holder.title.setText(itemStyle60.BookName);
            holder.intro.setText(itemStyle60.Introduction);
            // The default cover is the placeholder, so a missing image keeps the ratio the layout
            // was sized for.
            imagePuller.pullForImageView(itemStyle60.ImgSrc, R.drawable.default_special_cover, holder.image);
            StyleClickBinder.bindItemClick(holder.root, childItem, itemStyle60);
        }
    }

    public static class Holder implements ViewHolder {

        public TextView title;
        public TextView intro;
        public ImageView image;
        public View root;
    }
}
