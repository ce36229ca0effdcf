/*
 * Builds one horizontal row with one inflated cell per child of a FormChildItem, each child read
 * as PortalItem_Style7, with a divider drawable drawn only between cells. bindFlowerEgg asks
 * NdAction for the action type of the child's href and chooses the icon, caption and state from
 * it. Flower and egg cells show a count from the item's style data; they become selected once the
 * user has given one and are then disabled. Every cell's click goes to onCommentClick with a flag
 * that is true only for flower and egg cells. The built row is tagged with its item, so getView
 * can return it unchanged for the same instance.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import changdu.android.support.v7.widget.LinearLayoutCompat;

import com.tormelin.R;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.ndaction.NdAction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/**
 * 新评论组件
 */
public class FlowerEggCreator extends CommentCreator {
    public static final String TAG = "com.tormelin.zone.adapter.creator.c0";

    private void bindFlowerEgg(Context context, FormChildItem item, RelativeLayout flowerEgg, final ProtocolData.PortalItem_Style7 style, IDrawablePullover l) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int paddingLeftFirst = (int) context.getResources().getDimension(R.dimen.mock_tab_flower_egg_lpad_first);
        int measureWidth = metrics.widthPixels;
        int dividerWidth = (int) (TypedValue.applyDimension(1, 1f, metrics) + .5d);
        // Half the screen width less a 1 dp divider. Example: 1080 px wide at density 3 gives a 3
        // px divider (3.5 truncated) and (1080 - 3) / 2 = 538 px per cell.
        int singleWidth = (measureWidth - dividerWidth) / 2;

        int width = 0;

        // 鲜花、鸡蛋类型为 true
        boolean enable = false;
        final ImageView image = flowerEgg.findViewById(R.id.image);
        final TextView caption = flowerEgg.findViewById(R.id.caption);
        ImageView special = flowerEgg.findViewById(R.id.special);
        int padding = (int) (TypedValue.applyDimension(1, 10, metrics) + .5d);

        String href = style.href;
        switch (NdAction.getUserDoType(href)) {
            case FLOWER: {
                // Flags and counts are read from the item's style data, with false and 0 passed as
                // the defaults.
                boolean hasFlower = item.getStyleBoolean("data_has_flower", false);
                image.setImageResource(R.drawable.icon_flower_selector); // src请使用selector
                image.setSelected(hasFlower);

                int num = item.getStyleInt("data_num_flower", 0);
                String text = context.getResources().getString(R.string.flower_or_egg, style.caption, String.valueOf(num));
                caption.setText(ViewHelper.getHighlightedText(context, text));
                // Room left for the caption after the first cell's left padding, the icon width
                // and 10 dp; with 538 px, 40 px padding, a 60 px icon and 30 px, it is 408 px. A
                // caption at least that wide drops the padding and centres the cell instead.
                width = singleWidth - paddingLeftFirst - BitmapUtils.getResourceSize(R.drawable.icon_flower_sel).width - padding;
                if (caption.getPaint().measureText(caption.getText().toString()) >= width) {
                    flowerEgg.setPadding(0, 0, 0, 0);
                    flowerEgg.setGravity(Gravity.CENTER);
                }
                // A cell the user has already given to is disabled, so it takes no further touch
                // clicks.
                flowerEgg.setEnabled(!hasFlower);
                enable = true;
                break;
            }
            case EGG: {
                boolean hasEgg = item.getStyleBoolean("data_has_egg", false);
                image.setImageResource(R.drawable.icon_egg_selector); // src请使用selector
                image.setSelected(hasEgg);

                int num = item.getStyleInt("data_num_egg", 0);
                String text = context.getResources().getString(R.string.flower_or_egg, style.caption, String.valueOf(num));
                caption.setText(ViewHelper.getHighlightedText(context, text));
                width = singleWidth - paddingLeftFirst - BitmapUtils.getResourceSize(R.drawable.icon_egg_sel).width - padding;
                if (caption.getPaint().measureText(caption.getText().toString()) >= width) {
                    flowerEgg.setPadding(0, 0, 0, 0);
                    flowerEgg.setGravity(Gravity.CENTER);
                }
                flowerEgg.setEnabled(!hasEgg);
                enable = true;
                break;
            }
            case CHAPTER: {
                image.setImageResource(R.drawable.icon_content_selector); // src请使用selector
                caption.setText(style.caption);
                break;
            }
            // Unlike CHAPTER, this case also centres the content and clears the padding.
            case GET_CM_CONTENT:

                image.setImageResource(R.drawable.icon_content_selector);
                caption.setText(style.caption);
                flowerEgg.setGravity(Gravity.CENTER);
                flowerEgg.setPadding(0, 0, 0, 0);
                break;
            case BATCH:
                image.setImageResource(R.drawable.icon_download_selector);
                caption.setText(style.caption);
                if (!TextUtils.isEmpty(style.maskImg)) {
                    special.setVisibility(View.VISIBLE);
                } else {
                    special.setVisibility(View.GONE);
                }
                break;
            // Any other action type loads style.img through the given pullover instead of using a
            // fixed icon.
            default: {
                l.pullForImageView(style.img, image);
                caption.setText(style.caption);
                break;
            }
        }

        // Click metadata is bound first; the explicit listener set next routes taps to
        // onCommentClick.
        StyleClickBinder.bindItemClick(flowerEgg, item, style);

        // A final copy is needed because the anonymous listener below captures it.
        final boolean enable2 = enable;
        flowerEgg.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // 组件的点击事件
                onCommentClick(flowerEgg, image, enable2, caption, style);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public View getView(Context context, IDrawablePullover l, FormChildItem formItem, View convertView, ViewGroup parent) {
        // The whole row is rebuilt unless convertView was built for this same FormChildItem
        // instance; otherwise convertView is returned untouched.
        if (convertView == null || this.item != formItem || convertView.getTag() != formItem) {
            // Stored before the loop so each cell is bound against this item.
            this.item = formItem;
            // Each child must be a PortalItem_Style7, or the cast in the loop fails.
            ArrayList styles = (ArrayList) formItem.children;

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int padding = (int) (TypedValue.applyDimension(1, 10, metrics) + .5d);

            int count = styles.size();

            Drawable dividerDrawable = context.getResources().getDrawable(R.drawable.line_row_new_style_repeat);

            LinearLayoutCompat flowerEggContainer = new LinearLayoutCompat(context);
            flowerEggContainer.setOrientation(LinearLayout.HORIZONTAL);
            flowerEggContainer.setDividerDrawable(dividerDrawable);
            flowerEggContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            LinearLayoutCompat.b_2 params = new LinearLayoutCompat.b_2(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            // A fixed 20 * 2 + 10 = 50 dp height, for example 150 px at density 3; one params
            // object is shared by every cell.
            params.height = (int) (TypedValue.applyDimension(1, 20 * 2 + 10, metrics) + .5d);

            RelativeLayout flowerEgg;
            ProtocolData.PortalItem_Style7 style;
            for (int i = 0; i < count; i++) {
                style = (ProtocolData.PortalItem_Style7) styles.get(i);
                flowerEgg = (RelativeLayout) View.inflate(context, R.layout.item_widget_flower_egg, null);
                bindFlowerEgg(context, this.item, flowerEgg, style, l);
                flowerEggContainer.addView(flowerEgg, params);
            }
            // The tag is what the identity check above compares on the next call.
            flowerEggContainer.setTag(formItem);
            convertView = flowerEggContainer;
        }
        return convertView;
    }

    private class Placeholder {
    }
}
