/*
 * Builds a padded FrameLayout row in code and, for one kind of item, puts a StyleHeroView inside
 * it. The calls run getView → bind → addHeroView → bindHeroView. bind skips an item object that
 * the holder already shows. A hero view is built only when the first child is a
 * ProtocolData.PortalItem_Style10 whose area type maps to HERO_MORE_INFO. It is created lazily,
 * kept in the holder for reuse on later binds, and added to the frame once.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.style.view.StyleHeroView;

public class StyleHeroCreator2 extends BaseItemCreator<FormChildItem> {

    private FormChildItem boundItem;

    /**
     * 绑定英雄飙榜区数据
     * 
     * @param heroItem
     */
    private View bindHeroView(ProtocolData.PortalItem_Style10 heroItem, StyleHeroHolder holder,
            IDrawablePullover drawablePullover, Context context) {
        StyleHeroView hero = holder.heroView;
        // For any other area type, the view already in the holder is returned unchanged, or null
        // if none was made yet. A hero view added earlier therefore keeps its old content.
        if (heroItem != null
                && NdDataConst.HeroAreaType.toHeroAreaType(heroItem.heroAreaType) == NdDataConst.HeroAreaType.HERO_MORE_INFO) {

            if (hero == null) {
                hero = new StyleHeroView(context, true);
                holder.heroView = hero;
            }

            hero.setDrawablePullover(drawablePullover);
            hero.setStyle(StyleHeroView.HintStyle.fromValue(heroItem.heroStar));
            hero.setHint(heroItem.heroStar);
            hero.setAvatarUrl2(heroItem.img);
            hero.setVipShowIcon(heroItem.isVip, heroItem.headFrameUrl);

            // The click is bound only when a user link is present. Otherwise the listener is
            // cleared, so a reused view does not keep the previous item's click.
            if (!TextUtils.isEmpty(heroItem.userNameHref)) {
                // This uses the creator-wide boundItem, which bind sets just before it calls
                // addHeroView.
                StyleClickBinder.bindItemClick(hero, boundItem, heroItem);
            } else {
                hero.setOnClickListener(null);
            }

            // Account, stat info and level are refreshed on every bind for this type, after the
            // avatar and VIP frame are set.
            hero.setUserAccount(heroItem.userAccount);

            hero.setStatInfo(heroItem);
            hero.setLevel(heroItem, 0);
        }

        return hero;
    }

    @Override
    public View getView(Context context, IDrawablePullover drawablePullover, FormChildItem item, View convertView, ViewGroup parent) {

        StyleHeroHolder holder = null;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            FrameLayout oriRoot = new FrameLayout(context);
            convertView = oriRoot;
            oriRoot.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT, 16));
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 13dp at
            // density 1.5 is 19.5 px, plus 0.5 gives 20 px.
            int padding1 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, displayMetrics) + 0.5); // 13dp
            int padding2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics) + 0.5); // 15dp
            // The padding is 13dp on the left and right and 15dp on the top and bottom.
            oriRoot.setPadding(padding1, padding2, padding1, padding2);
            // One params object is made per row and stored in the holder. It is used when the hero
            // view is added to the frame.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            holder = new StyleHeroHolder();
            holder.container = oriRoot;
            holder.params = params;
            convertView.setTag(holder);
        } else {
            holder = (StyleHeroHolder) convertView.getTag();
        }

        bind(holder, item, drawablePullover, context);

        return convertView;
    }

    public void addHeroView(FormChildItem item, final StyleHeroHolder holder, IDrawablePullover drawablePullover,
            Context context) {
        FrameLayout oriRoot = holder.container;

        // A null item, a null children list or an empty one leaves the frame as it is.
        if (item != null && item.children != null && !item.children.isEmpty()) {
            ProtocolData.PortalItem_BaseStyle heroItem = (ProtocolData.PortalItem_BaseStyle) item.children.get(0);

            if (heroItem != null && heroItem instanceof ProtocolData.PortalItem_Style10) {

                View view = bindHeroView((ProtocolData.PortalItem_Style10) heroItem, holder,
                        drawablePullover, context);

                // The parent check makes sure the reused hero view is added only once. An Android
                // view that already has a parent cannot be added again.
                if (view != null && view.getParent() == null) {
                    oriRoot.addView(view, holder.params);
                }
            }
        }
    }

    protected void bind(StyleHeroHolder holder, FormChildItem item, IDrawablePullover drawablePullover, Context context) {
        // The same item object is not rebound. The check is by identity against the last item this
        // holder bound.
        if (holder.boundItem == item)
            return;

        holder.boundItem = item;
        boundItem = item;

        addHeroView(item, holder, drawablePullover, context);
    }

    /**
     * This holder keeps the frame, its lazily built hero view, that view's layout params, and the
     * last item bound into the row.
     */
    public class StyleHeroHolder implements ViewHolder {
        public FrameLayout container;
        public StyleHeroView heroView;
        public FrameLayout.LayoutParams params;
        public FormChildItem boundItem;
    }
}
