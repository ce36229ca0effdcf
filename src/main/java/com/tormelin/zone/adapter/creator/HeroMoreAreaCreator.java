/*
 * Builds a row with up to six hero slots, each slot having an avatar, a level icon and a
 * containing row view, plus a clickable "more" label. The data comes from the first child of a
 * FormChildItem, read as a ProtocolData.PortalItem_Style48. getView inflates the layout once for
 * each new row and caches the views in a HeroAreaHolder stored as the view's tag. bindHeroArea
 * then shows one slot per entry of imgList and hides the rest. When there is no usable list, every
 * slot and the label are hidden.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.style.view.IconView;

import java.util.ArrayList;

public class HeroMoreAreaCreator extends BaseItemCreator<FormChildItem> {

    public static final String TAG = "com.tormelin.zone.adapter.creator.j0";
    private static final boolean DEBUG3 = false;

    private FormChildItem boundItem;

    @Override
    public View getView(Context context, IDrawablePullover drawablePullover, FormChildItem item, View convertView, ViewGroup parent) {

        HeroAreaHolder holder = null;
        // A recycled view is reused whenever its tag is any ViewHolder. The cast in the else
        // branch assumes that holder is a HeroAreaHolder.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_form_hero_area_more, null);

            holder = new HeroAreaHolder();
            // The three arrays run in parallel: index i in each one is hero slot i. Their length
            // of 6 matches the fixed loop bounds in bindHeroArea.
            holder.heroAvatars = new UserHeadView[6];
            holder.levelIcons = new ImageView[6];
            holder.heroRows = new View[6];

            holder.heroAvatars[0] = (UserHeadView) convertView.findViewById(R.id.hero1);
            holder.levelIcons[0] = (ImageView) convertView.findViewById(R.id.hero_1_level);
            holder.heroRows[0] = convertView.findViewById(R.id.rl_hero1);
            holder.heroAvatars[1] = (UserHeadView) convertView.findViewById(R.id.hero2);
            holder.levelIcons[1] = (ImageView) convertView.findViewById(R.id.hero_2_level);
            holder.heroRows[1] = convertView.findViewById(R.id.rl_hero2);
            holder.heroAvatars[2] = (UserHeadView) convertView.findViewById(R.id.hero3);
            holder.levelIcons[2] = (ImageView) convertView.findViewById(R.id.hero_3_level);
            holder.heroRows[2] = convertView.findViewById(R.id.rl_hero3);
            holder.heroAvatars[3] = (UserHeadView) convertView.findViewById(R.id.hero4);
            holder.levelIcons[3] = (ImageView) convertView.findViewById(R.id.hero_4_level);
            holder.heroRows[3] = convertView.findViewById(R.id.rl_hero4);
            holder.heroAvatars[4] = (UserHeadView) convertView.findViewById(R.id.hero5);
            holder.levelIcons[4] = (ImageView) convertView.findViewById(R.id.hero_5_level);
            holder.heroRows[4] = convertView.findViewById(R.id.rl_hero5);
            holder.heroAvatars[5] = (UserHeadView) convertView.findViewById(R.id.hero6);
            holder.levelIcons[5] = (ImageView) convertView.findViewById(R.id.hero_6_level);
            holder.heroRows[5] = convertView.findViewById(R.id.rl_hero6);
            holder.moreLabel = (IconView) convertView.findViewById(R.id.textView);
            // The label is styled once, at creation: 13 text size, a 13dp square icon, and a text
            // colour from the skin's selector. Later binds change only its icon, visibility and
            // click.
            holder.moreLabel.setLabelTextSize(13F);
            holder.moreLabel.setIconShape(AppUtils.getFrameDpInt(13), AppUtils.getFrameDpInt(13));
            holder.moreLabel.setDrawablePullover(drawablePullover);
            holder.moreLabel.setLabelColor(SkinManager.getInstance().getColorStateList("uniform_red_gray_selector"));
            holder.moreLabel.setIconHorizontalAlign(false);

            // The creator-wide last item is reset whenever a new row is inflated.
            boundItem = null;
            convertView.setTag(holder);
        } else {
            holder = (HeroAreaHolder) convertView.getTag();
        }

        bindHeroArea(holder, item, drawablePullover, context);

        return convertView;
    }

    /**
     * 绑定英雄飙榜数据
     *
     */
    protected void bindHeroArea(HeroAreaHolder holder, FormChildItem item, IDrawablePullover drawablePullover, Context context) {
        // Rebinding is skipped when this same item object was the last one bound. The check is by
        // identity and is kept per view.
        if (holder.boundItem == item)
            return;

        holder.boundItem = item;
        boundItem = item;
        int heroCount = 0;
        // Raw casts are used here. Any failure in reading the first child or its list is absorbed
        // by the catch below.
        ArrayList children = (ArrayList) item.children;
        ProtocolData.PortalItem_Style48 heroAreaItem = null;

        try {
            heroAreaItem = (ProtocolData.PortalItem_Style48)children.get(0);
            heroCount = heroAreaItem.imgList.size();
        } catch (Throwable e) {
            // a missing or malformed first child leaves heroCount at 0
        }

        // On this early return the slots and the "more" label are hidden, while
        // boundItem already points at the new item.
        if (heroAreaItem == null || heroAreaItem.imgList == null || heroAreaItem.imgList.isEmpty()) {
            for (int i = 0; i < 6; i++) {
                holder.heroAvatars[i].setVisibility(View.GONE);
                holder.levelIcons[i].setVisibility(View.GONE);
                holder.heroRows[i].setVisibility(View.GONE);
            }
            holder.moreLabel.setVisibility(View.GONE);
            return;
        }
        holder.moreLabel.setVisibility(View.VISIBLE);

        int heroLevelWidth = (int)context.getResources().getDimension(R.dimen.default_hero_level_width);
        int heroLevelHeight = (int)context.getResources().getDimension(R.dimen.default_hero_level_height);

        // Example: with an imgList of 4, slots 0 to 3 are filled and shown, while slots 4 and 5
        // are set to GONE. With 9 entries, only the first 6 are shown.
        for (int i = 0; i < 6; i++) {
            if (i < heroCount) {
                ProtocolData.PortalItem_Style48_Child child = heroAreaItem.imgList.get(i);
                holder.heroAvatars[i].setHeadUrl(child.headUrl);
                holder.heroAvatars[i].setVip(child.isVip == 1, child.headFrameUrl);
                // The level image is loaded at the configured level width and height, with
                // default_avatar as its fallback drawable.
                drawablePullover.pullForImageView(child.levelUrl, R.drawable.default_avatar, heroLevelWidth, heroLevelHeight, 0, holder.levelIcons[i]);
            }

            holder.heroAvatars[i].setVisibility(i < heroCount ? View.VISIBLE : View.GONE);
            holder.levelIcons[i].setVisibility(i < heroCount ? View.VISIBLE : View.GONE);
            holder.heroRows[i].setVisibility(i < heroCount ? View.VISIBLE : View.GONE);
        }

        // The label icon comes from rightText. Only the label, not the whole row, gets the item
        // click.
        holder.moreLabel.setIcon(heroAreaItem.rightText);
        StyleClickBinder.bindItemClick(holder.moreLabel, boundItem, heroAreaItem);
    }

    public class HeroAreaHolder implements ViewHolder {
        public UserHeadView[] heroAvatars;
        public ImageView[] levelIcons;
        public View[] heroRows;
        private IconView moreLabel;
        private FormChildItem boundItem;
    }
}
