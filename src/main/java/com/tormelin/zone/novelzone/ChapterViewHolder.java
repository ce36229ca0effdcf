/*
 * Binds one ChapterListItem to a chapter row: the trimmed, locale-converted name, colors and
 * background chosen by selection and by day or night mode, a VIP lock icon, then a status label, a
 * coin icon or a download progress panel picked from the item's state. The adapter passed in is
 * asked whether the item is selected, and the host activity decides the theme mode.
 */
package com.tormelin.zone.novelzone;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.util.ActivityUtils;
import com.tormelin.R;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ThemeResources;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.setting.ReadSettings;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class ChapterViewHolder extends ViewHolderAdapter.ViewHolder<ChapterListItem> {
    /**
     * Image levels for the download state icon. Levels 1 to 7 are used for progress in between.
     */
    private static final int LEVEL_COMPLETE = 8;
    private static final int LEVEL_DOWNLOADING = 9;

    private static final int DEFAULT_LEVEL = 0;
    private static final String PERCENT_FORMAT = "%d%%";

    ImageView coinIcon;
    TextView priceView;
    TextView nameView;
    ImageView lockIcon;

    View contentView;
    ImageView downloadStateIcon;
    TextView downloadStateText;
    View downloadPanel;
    TextView originalPriceView;
    private ViewHolderAdapter adapter;

    public ChapterViewHolder(ViewHolderAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        contentView = itemView.findViewById(R.id.content);
        nameView = (TextView) itemView.findViewById(R.id.name);
        priceView = (TextView) itemView.findViewById(R.id.price);
        originalPriceView = (TextView) itemView.findViewById(R.id.origin_price);
        coinIcon = (ImageView) itemView.findViewById(R.id.coin_icon);
        downloadStateIcon = (ImageView) itemView.findViewById(R.id.img_download_state);
        downloadStateText = (TextView) itemView.findViewById(R.id.text_download_state);
        downloadPanel = itemView.findViewById(R.id.panel_download);
        lockIcon = (ImageView) itemView.findViewById(R.id.lock_type);
        // Strike-through is added to the original price once here, since the holder is reused for
        // many rows.
        originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void bindData(ChapterListItem itemData) {
        ChapterItem item = itemData.chapter;
        String itemName = item.getName();
        // Names longer than four characters lose their first four, so a 10-character name shows
        // its last 6; shorter names are shown whole.
        if (itemName.length() > 4)
            itemName = item.getName().substring(4);

        boolean isDayMode = true;
        Activity activity = ActivityUtils.getActivity(contentView);
        if ((activity instanceof ContentActivity)) {
            // Hosts opened from the bookstore always use day mode; other ContentActivity hosts
            // follow the reading setting, and any other activity keeps the default of day mode.
            isDayMode = !((ContentActivity) activity).isFromBookstore ? ReadSettings.getInstance().isDayMode() : true;
        }

        nameView.setText(LocaleHelper.convert(itemName));

        if (adapter.isSelected(itemData)) {
            int color = ResourceUtil.getColor(R.color.uniform_red);
            nameView.setTextColor(color);
            priceView.setTextColor(color);
            contentView.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "list_height_selector", R.drawable.list_height_selector, isDayMode));
        } else {
            ColorStateList color = ThemeResources.getColorStateList("uniform_tab_title_selector", isDayMode);
            nameView.setTextColor(color);
            priceView.setTextColor(color);
            contentView.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "list_selector", R.drawable.list_selector, isDayMode));
        }

        int level = DEFAULT_LEVEL;
        String priceText = null;
        // Only VIP level 1 shows the lock icon; every other level hides it.
        boolean showLockIcon = item.getVipLevel() == 1;

        lockIcon.setVisibility(showLockIcon ? View.VISIBLE : View.GONE);
        if (showLockIcon) {
            int drawableId = ThemeResources.getThemeResourceId("drawable", "icon_vip_preview", isDayMode);
            lockIcon.setImageResource(drawableId);
        }

        boolean isDowloading = false;
        // Items with status 0 that are free skip the switch, so they show no label, coin or
        // download panel.
        boolean skipState = item.getStatus() == 0 && item.isFree();
        if (!skipState) {
            switch (itemData.state) {
                case 0:
                    // not purchased
                    if (item.isFree()) {
                        // level here holds a drawable resource id, later passed to
                        // setImageResource for the coin icon rather than used as an image level.
                        level = isDayMode ? R.drawable.dn_day_changdu_lock : R.drawable.dn_night_changdu_lock;
                    } else {
                        priceText = ResourceUtil.getString(R.string.free);
                    }
                    break;
                case 1:
                    // purchased
                    priceText = ResourceUtil.getString(R.string.chapter_purchased);
                    break;

                case 2:
                    // subscribed
                    priceText = ResourceUtil.getString(R.string.label_subscribemanager);
                    break;

                case 3:
                    // downloading
                    isDowloading = true;
                    // An empty label hides the price view for a downloading row; this is the last
                    // case, so it needs no break.
                    priceText = "";
            }
        }

        boolean showPriceLabel = !StringUtil.isEmpty(priceText);
        priceView.setVisibility(showPriceLabel ? View.VISIBLE : View.GONE);
        if (showPriceLabel)
            priceView.setText(priceText);

        // Only case 0 sets level, so a non-zero value means a lock drawable was picked there.
        boolean showCoin = level != DEFAULT_LEVEL;
        coinIcon.setVisibility(showCoin ? View.VISIBLE : View.GONE);
        if (showCoin) {
            coinIcon.setImageResource(level);
        }
        downloadPanel.setVisibility(isDowloading ? View.VISIBLE : View.GONE);
        if (isDowloading) {
            int status = itemData.progress;

            // Negative progress shows 0% at level 0, 100 or more shows the complete text at level
            // 8, and anything between is scaled by 9 and clamped to 1..7. Example: 50 gives 9 * 50
            // / 100 = 4; 5 gives 0, raised to 1; 95 gives 8, lowered to 7.
            if (status < 0) {
                downloadStateText.setText(String.format(PERCENT_FORMAT, 0));
                downloadStateIcon.setImageLevel(DEFAULT_LEVEL);

            } else if (status >= 100) {
                downloadStateText.setText(R.string.pad_text_complete);
                downloadStateIcon.setImageLevel(LEVEL_COMPLETE);
            } else {
                downloadStateText.setText(String.format(PERCENT_FORMAT, status));
                downloadStateIcon.setImageLevel(Math.min(LEVEL_COMPLETE - 1, Math.max(1, LEVEL_DOWNLOADING * status / 100)));
            }
        }
    }
}
