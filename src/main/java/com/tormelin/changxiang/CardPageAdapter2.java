/*
 * Feeds a vertical ViewPager2 of VIP membership cards through a RecyclerView adapter and also
 * serves as its page transformer. Card height and the open-button listener are stored on the
 * adapter and copied into each ViewHolder when it is created, so both must be set before the pager
 * creates holders. bindData fills a card from a UserVipInfo, and transformPage fades, scales and
 * offsets the cards around the current one.
 */
package com.tormelin.changxiang;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class CardPageAdapter2 extends AbsRecycleViewAdapter<UserVipInfo, CardPageAdapter2.ViewHolder> implements ViewPager2.PageTransformer {
    private View.OnClickListener clickListener;
    /**
     * Pixel height for every card's root view; it is read only when a holder is created.
     */
    private int cardHeight;

    public int getCardHeight() {
        return cardHeight;
    }

    public CardPageAdapter2(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_changxiang_vip_item, parent, false);
        // Height and listener are captured here, so later calls to setCardHeight or
        // setClickListener do not reach holders that already exist.
        return new ViewHolder(this, view, cardHeight, clickListener);
    }

    public void setCardHeight(int cardHeight) {
        this.cardHeight = cardHeight;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Alpha falls 0.6 per step away from the current page but never below 0.6: position 0
        // gives 1, ±0.5 gives 0.7, and from about ±0.67 on it stays 0.6.
        page.setAlpha(Math.min(1, Math.max(0.6f, 1 - Math.abs(position) * 0.6f)));
        page.setPivotY(page.getHeight());
        page.setPivotX(page.getWidth() / 2);
        // Pages at or after the current one keep scale 1; earlier ones shrink toward 0.87, so
        // position -0.5 gives 0.935 and -1 or less gives 0.87.
        float scale = Math.min(1, Math.max(0, position + 1) * 0.13f + 0.87f);
        page.setScaleY(scale);
        page.setScaleX(scale);

        float offset = position;
        // Pages two or more steps away get no vertical offset at all.
        if (position <= -2.0f || position >= 2.0f) {
            offset = 0;
        }

        // Only pages before the current one move, pushed down by 0.8 of their height per step:
        // -0.5 shifts 0.4 of the height and -1 shifts 0.8, while positive positions and -2 or less
        // stay in place.
        page.setTranslationY(Math.max(-0.8f * offset, 0) * page.getHeight());

        // Negative elevation for later pages draws them beneath the current card; ViewCompat
        // covers releases older than Lollipop.
        float translationZ = -Math.max(0, position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            page.setTranslationZ(translationZ);
        } else {
            ViewCompat.setTranslationZ(page, translationZ);
        }
    }

    public static class ViewHolder extends AbsRecycleViewHolder<UserVipInfo> {
        private View.OnClickListener clickListener;
        private AbsRecycleViewAdapter<UserVipInfo, ViewHolder> adapter;
        public View rootView;
        UserHeadView userInfoView;
        View openPanel;
        TextView accountText, subTitleText, openButton;
        TextView expireText;
        ImageView cornerImage;

        public ViewHolder(AbsRecycleViewAdapter<UserVipInfo, ViewHolder> adapter, View itemView, int cardHeight, View.OnClickListener clickListener) {
            super(itemView);
            this.adapter = adapter;
            rootView = itemView.findViewById(R.id.root);
            this.clickListener = clickListener;

            // Every card takes the adapter's height, so a height of 0 would collapse the card.
            rootView.getLayoutParams().height = cardHeight;
            userInfoView = itemView.findViewById(R.id.user_info_view);
            userInfoView.setBorderWidth(AppUtils.getFrameDpInt(1));
            userInfoView.setBorderColor(Color.WHITE);
            openPanel = itemView.findViewById(R.id.panel_open);
            accountText = itemView.findViewById(R.id.account);
            subTitleText = itemView.findViewById(R.id.subTitle);
            openButton = itemView.findViewById(R.id.btn_open);
            expireText = itemView.findViewById(R.id.expireText);
            cornerImage = itemView.findViewById(R.id.conner);

            rootView.setClickable(true);
        }

        @Override
        public void bindData(UserVipInfo userVipInfo, int position) {
            // A null item hides the card and skips the rest of the binding.
            rootView.setVisibility(userVipInfo == null ? View.GONE : View.VISIBLE);
            if (userVipInfo == null) {
                return;
            }
            ProtocolData.UserInfo1 userInfo = userVipInfo.userInfo;
            // Without user info the texts, avatar and button tag are left as they were, but the
            // listener, corner level and background below are still applied.
            if (userInfo != null) {
                accountText.setText(Smileyhelper.getInstance().toSmileySpannable(userInfo.nick));
                userInfoView.setHeadUrl(userInfo.headImg);

                // A non-empty expiry string marks a member; it sets the head frame and shows
                // expireText, and the expiry text is only rewritten in that case.
                boolean memberOn = !StringUtil.isEmpty(userInfo.expireTimeStr);
                userInfoView.setVip(memberOn, userInfo.headFrameUrl);
                if (memberOn) {
                    expireText.setText(userInfo.expireTimeStr);
                }
                // The listener set in ChangXiangActivity reads this tag back to learn which
                // account the button belongs to.
                openButton.setTag(R.id.style_click_wrap_data, userInfo);

                openPanel.setVisibility(userInfo.isShowVipBtn ? View.VISIBLE : View.GONE);
                openButton.setText(userInfo.btnTitle);
                // Any vipStatus other than 0 selects the _s variants, here for the button and
                // below for the card background; the same value is also the corner image level.
                ViewCompat.setBackground(openButton, ResourceUtil.getDrawable4(userVipInfo.vipStatus == 0 ? R.drawable.bg_btn_open : R.drawable.bg_btn_open_s));
                openButton.setText(userInfo.btnTitle);
                expireText.setVisibility(memberOn ? View.VISIBLE : View.GONE);
                subTitleText.setText(userInfo.subTitle);
            }

            openButton.setOnClickListener(clickListener);
            cornerImage.setImageLevel(userVipInfo.vipStatus);
            rootView.setBackgroundResource(userVipInfo.vipStatus == 0 ? R.drawable.vip_bg : R.drawable.vip_bg_s);
        }
    }
}
