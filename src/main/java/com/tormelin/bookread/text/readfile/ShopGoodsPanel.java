/*
 * Binds a shop recommendation layout: a header, a "view more" button and three goods items, all
 * wired to one click listener. findViews must run first; it looks up the header views, builds the
 * three item holders and lists the clickable views. bind then fills the header and the holders
 * from a response, and layoutItems sizes the items from the available width. Both the button and
 * each item view carry their bound data as a tag under R.id.style_click_wrap_data, so the shared
 * listener can tell clicks apart by view and data.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.ReadSettings;
import com.tormelin.ui.util.DecimalFormatUtil;
import com.tormelin.widgets.DrawableFactory;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;

public class ShopGoodsPanel {

    private View root;
    private final View.OnClickListener clickListener;

    public ShopGoodsPanel(View root, View.OnClickListener clickListener) {
        this.root = root;
        this.clickListener = clickListener;
    }

    public TextView recommendName;
    public TextView recommendSubName;
    public View activeGoodsPanel;
    public View activePanel;
    public TextView viewMoreButton;
    public View dividerView;

    ShopGoodsItemHolder[] itemHolders;

    View[] clickableViews;

    /**
     * Wraps one goods item view: cover, label mask, name, price and coupon. The item view itself
     * receives the click listener.
     */
    public static class ShopGoodsItemHolder {

        public View view;

        private FrameLayout coverPanel;
        RoundedImageView cover;
        ImageView mask;

        TextView itemName;
        TextView price;
        TextView coupon;
        LinearLayout pricePanel;

        public ShopGoodsItemHolder(View view, View.OnClickListener clickListener) {
            this.view = view;
            coverPanel = view.findViewById(R.id.panel_cover);
            cover = view.findViewById(R.id.cover);
            // Two corners are rounded by getFrameDpInt(3) and the other two left square.
            cover.setCornerRadius(AppUtils.getFrameDpInt(3), AppUtils.getFrameDpInt(3), 0, 0);
            itemName = view.findViewById(R.id.item_name);
            mask = view.findViewById(R.id.mask);
            price = view.findViewById(R.id.price);
            coupon = view.findViewById(R.id.coupon);
            pricePanel = view.findViewById(R.id.panel_price);
            view.setOnClickListener(clickListener);
        }

        public void bindGoods(ProtocolData.ShopGoods item, IDrawablePullover.ExtendedPullCallback callback) {
            // Attaches the goods object to the item view, where the click listener can read it
            // back with getTag.
            view.setTag(R.id.style_click_wrap_data, item);
            DrawablePulloverHolder.getPuller().pullForImageView(item.goodsImgUrl, cover, callback);
            DrawablePulloverHolder.getPuller().pullForImageView(item.labelImgUrl, mask, callback);
            itemName.setText(item.goodsName);
            // The price is formatted as an integer by DecimalFormatUtil.
            price.setText(DecimalFormatUtil.formatInt(item.goodsPrice));
            coupon.setText(item.goodsGift);
        }

        /**
         * The cover becomes a width-by-width square, and the item view gets the same width. Both
         * existing params objects are changed in place, so both views need params already.
         */
        public void setItemWidth(int width) {
            ViewGroup.LayoutParams layoutParams = coverPanel.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;

            layoutParams = view.getLayoutParams();
            layoutParams.width = width;
        }

        public void setShown(boolean shown) {
            // INVISIBLE keeps the item's space, so the items that remain stay where they are.
            view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }

        public void applyTheme() {
            // Night and day modes each use their own background, stroke and text colors; calling
            // this again after a mode change rebuilds them.
            boolean night = ReadSettings.getInstance().isNightMode();
            Context context = view.getContext();
            GradientDrawable mBackgroundDrawable = DrawableFactory.createStrokedRoundRect(
                    context,
                    Color.parseColor(night ? "#3b3b3b" : "#f1ffffff"),
                    Color.parseColor(night ? "#3b3b3b" : "#e7e7e7"),
                    AppUtils.getFrameDpInt(0.3f),
                    AppUtils.getFrameDpInt(3)
            );
            ViewCompat.setBackground(view,mBackgroundDrawable);
            
            // The cover gets a rounded overlay only by day; at night the foreground is cleared.
            coverPanel.setForeground(night ? null : DrawableFactory.createStrokedRoundRect(
                    context,
                    Color.parseColor("#33000000"),
                    0,
                    0,
                    AppUtils.getFrameDpInt(3)
            ));

            itemName.setTextColor(Color.parseColor(night ? "#dbffffff" : "#333333"));

            coupon.setTextColor(Color.parseColor(night ? "#98ffffff" : "#e11200"));
            // The coupon text gets its own rounded tinted background.
            mBackgroundDrawable = DrawableFactory.createStrokedRoundRect(
                    view.getContext(),
                    Color.parseColor(night ? "#762b23" : "#fdeae9"),
                    0,
                    0,
                    AppUtils.getFrameDpInt(1.5f)
            );
            ViewCompat.setBackground(coupon,mBackgroundDrawable);
        }
    }

    /**
     * Must run before bind, layoutItems or getClickableViews, which all read the fields set here.
     */
    public void findViews( ) {
        recommendName = root.findViewById(R.id.name);
        recommendSubName = root.findViewById(R.id.sub_title);
        activeGoodsPanel = root.findViewById(R.id.panel_active_goods);
        activePanel = root.findViewById(R.id.panel_active);
        dividerView = root.findViewById(R.id.divider);

        viewMoreButton = root.findViewById(R.id.view_more);
        viewMoreButton.setOnClickListener(clickListener);

        Context context = root.getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;

        itemHolders = new ShopGoodsItemHolder[3];
        itemHolders[0] = new ShopGoodsItemHolder(root.findViewById(R.id.item_0), clickListener);
        itemHolders[1] = new ShopGoodsItemHolder(root.findViewById(R.id.item_1), clickListener);
        itemHolders[2] = new ShopGoodsItemHolder(root.findViewById(R.id.item_2), clickListener);

        // The button comes first, then the three item views in order.
        clickableViews = new View[]{
                viewMoreButton, itemHolders[0].view, itemHolders[1].view, itemHolders[2].view
        };
    }

    public View[] getClickableViews() {
        return clickableViews;
    }

    /**
     * Holders at or beyond the goods count are hidden and left unbound. Example: with two goods,
     * holders 0 and 1 are shown and bound, and holder 2 becomes invisible; goods past the third
     * are ignored.
     */
    public void bind(ProtocolData.Response_30010_ShopGoodsInfo item, IDrawablePullover.ExtendedPullCallback callback) {

        viewMoreButton.setTag(R.id.style_click_wrap_data, item);
        recommendName.setText(item.recommendName);
        recommendSubName.setText(item.recommendSubName);

        int goodsCount = item.shopGoodsItem.size();

        int itemHolderCount = itemHolders.length;
        for (int i = 0; i < itemHolderCount; i++) {
            boolean shown = i < goodsCount;
            itemHolders[i].setShown(shown);
            if (shown) {
                itemHolders[i].bindGoods(item.shopGoodsItem.get(i), callback);
            }
        }
    }

    public void layoutItems(float width) {
        // Removes a getFrameDpInt(13) margin from each side before dividing.
        width -= AppUtils.getFrameDpInt(13) * 2;
        // Item width is a fixed fraction of the width left after the side margins
        int itemWidth = (int) (width / 3.1698112f);
        for (ShopGoodsItemHolder itemHolder : itemHolders) {
            itemHolder.setItemWidth(itemWidth);
        }
    }
}
