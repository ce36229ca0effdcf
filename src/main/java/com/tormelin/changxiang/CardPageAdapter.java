/*
 * Supplies the pages of a ViewPager of VIP cards and animates them as a stack. createPage inflates
 * each card, turns it by -90 degrees and stores a VipCardHolder in the view's tag. bindPage and
 * transformPage both read that tag back, so they rely on the page having come from createPage. The
 * holder fills the card from a UserVipInfo and hands the shared listener to the open button, while
 * transformPage fades, shrinks and shifts the pages to the right of the current one so they sit
 * behind it.
 */
package com.tormelin.changxiang;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.AbsPagerAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class CardPageAdapter extends AbsPagerAdapter<UserVipInfo> implements View.OnClickListener, ViewPager.PageTransformer {
    /**
     * Given to each card's open button in bind, so it must be set before pages are bound; cards
     * bound earlier keep the listener they got until they are bound again.
     */
    private View.OnClickListener clickListener;

    @Override
    protected void bindPage(View view, List<UserVipInfo> userVipInfos, int index) {
        VipCardHolder holder = (VipCardHolder) view.getTag();
        UserVipInfo userVipInfo = userVipInfos.get(0);
        holder.bind(userVipInfo, index, clickListener);
    }

    @Override
    protected View createPage(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_changxiang_vip_item, null);
        // Keeping the holder in the tag lets bindPage and transformPage reach the child views
        // without looking them up again.
        root.setTag(new VipCardHolder(root));
        root.setRotation(-90);
        return root;
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        Logger.d("position:" + position);
        VipCardHolder holder = (VipCardHolder) page.getTag();
        View root = holder.root;
        // Pages more than one step to the right vanish; otherwise alpha drops 0.4 per step, so
        // position 0 gives 1, 0.5 gives 0.8 and ±1 gives 0.6.
        page.setAlpha(position > 1 ? 0 : Math.min(1, 1 - Math.abs(position) * 0.4f));
        // Scaling about the bottom centre keeps a shrunken card's bottom edge in place.
        page.setPivotY(page.getHeight());
        page.setPivotX(page.getWidth() / 2);
        // Only pages to the right shrink, by 0.13 per step with a floor of 0.87: position 0.5
        // gives 0.935, 1 or more gives 0.87, and pages to the left keep scale 1.
        float scale = Math.max(0.87f, 1 - Math.max(0, position) * 0.13f);
        page.setScaleY(scale);
        page.setScaleX(scale);
        // Lifts right-hand pages by up to a quarter of their height: position 0.5 moves up 0.125
        // of the height, and anything past 1 stays at 0.25.
        page.setTranslationY(-Math.min(1, Math.max(0, position)) * page.getHeight() * 0.25f);
        // Moving back by position times the width cancels the pager's own horizontal offset, so
        // later pages stay over the current one instead of sliding in beside it.
        page.setTranslationX(-Math.max(0, position) * page.getWidth());

        float translationZ = -Math.max(0, position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            page.setTranslationZ(translationZ);
        } else {
            ViewCompat.setTranslationZ(page, translationZ);
        }
    }

    public static class VipCardHolder {
        public int position;

        public View root;

        UserHeadView userInfoView;
        View openPanel;
        TextView accountText, subTitleText, openButton;
        TextView expireText;
        ImageView cornerImage;

        public VipCardHolder(View view) {
            root = view.findViewById(R.id.root);
            // Card width is the screen width less getFrameDpInt(13) on each side, and the height
            // keeps vip_bg's aspect ratio; e.g. a 1080 screen with a margin of 39 gives 1002, and
            // a 690×300 drawable then gives 1002*300/690 = 435, multiplied first so the integer
            // division loses less.
            int width = AppUtils.getScreenSizeCached()[0] - AppUtils.getFrameDpInt(13) * 2;
            Drawable vipDrawable = ResourceUtil.getDrawable4(R.drawable.vip_bg);
            int height = width * vipDrawable.getIntrinsicHeight() / vipDrawable.getIntrinsicWidth();
            root.getLayoutParams().height = height;
            userInfoView = view.findViewById(R.id.user_info_view);
            openPanel = view.findViewById(R.id.panel_open);
            accountText = view.findViewById(R.id.account);
            subTitleText = view.findViewById(R.id.subTitle);
            openButton = view.findViewById(R.id.btn_open);
            expireText = view.findViewById(R.id.expireText);
            cornerImage = view.findViewById(R.id.conner);
        }

        public void bind(UserVipInfo userVipInfo, int position, View.OnClickListener clickListener) {
            this.position = position;

            ProtocolData.UserInfo1 userInfo = userVipInfo.userInfo;
            accountText.setText(Smileyhelper.getInstance().toSmileySpannable(userInfo.nick));
            userInfoView.setHeadUrl(userInfo.headImg);

            // A non-empty expiry string marks the user as a member; it picks the head frame and
            // decides whether expireText is shown, and the expiry text is only rewritten in that
            // case.
            boolean memberOn = !StringUtil.isEmpty(userInfo.expireTimeStr);
            userInfoView.setVip(memberOn, userInfo.headFrameUrl);
            if (memberOn) {
                expireText.setText(userInfo.expireTimeStr);
            }
            openButton.setOnClickListener(clickListener);
            // The click listener reads this tagged user info back to learn which account's button
            // was tapped.
            openButton.setTag(R.id.style_click_wrap_data, userVipInfo.userInfo);

            openPanel.setVisibility(userVipInfo.userInfo.isShowVipBtn ? View.VISIBLE : View.GONE);
            openButton.setText(userVipInfo.userInfo.btnTitle);
            expireText.setVisibility(memberOn ? View.VISIBLE : View.GONE);
            subTitleText.setText(userInfo.subTitle);
            // vipStatus is the corner image level and also picks the background: 0 selects vip_bg,
            // any other value vip_bg_s.
            cornerImage.setImageLevel(userVipInfo.vipStatus);
            root.setBackgroundResource(userVipInfo.vipStatus == 0 ? R.drawable.vip_bg : R.drawable.vip_bg_s);
        }
    }
}
