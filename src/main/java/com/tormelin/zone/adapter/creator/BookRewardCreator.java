/*
 * Builds one list row that shows book reward entries in an auto-scrolling pager. getView creates
 * the pager and its RewardPagerAdapter on first use. When the row is recycled, it only pushes new
 * entries and the detail link into the adapter it already has. The adapter inflates each page and
 * keeps a RewardHolder in the page's tag for bindPage to reuse. The same adapter is the page
 * transformer that makes pages slide vertically, and it handles taps by dispatching the detail
 * link.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.ScreenSize;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.html.HtmlPreprocessor;
import com.tormelin.widgets.AutoScrollViewPager;
import com.tormelin.zone.adapter.AbsPagerAdapter;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class BookRewardCreator extends BaseItemCreator<FormChildItem> {
    public static final String CLASS_NAME = "com.tormelin.zone.adapter.creator.w0";
    private int itemHeight;
    private int itemWidth;

    /**
     * Sizes the row to the height from the dimension resource and the full screen width, and also
     * records both values in itemHeight and itemWidth.
     */
    public AbsListView.LayoutParams buildLayoutParams(Context context) {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        int h = (int) context.getResources().getDimension(R.dimen.add_more_bookdetail_item_height);
        layoutParams.height = itemHeight = h;
        ScreenSize screenSize =  ScreenSize.fromDisplay();
        int width = screenSize.width;
        layoutParams.width = itemWidth = width;
        return layoutParams;
    }

    @Override
    public View getView(Context context, IDrawablePullover puller, FormChildItem data, View convertView, ViewGroup parent) {
        AutoScrollViewPager autoScrollViewPager;
        // A new pager is built only when there is no view to recycle; the item's first child is
        // cast to the style-81 data that carries the reward list and the detail link.
        if (convertView == null) {
            ProtocolData.PortalItem_Style81 justTagData = (ProtocolData.PortalItem_Style81) data.children.get(0);
            RewardPagerAdapter adapter = new RewardPagerAdapter();
            adapter.setLoop(true);
            adapter.setItems(justTagData.bookUserRewardInfo);
            adapter.setDetailUrl(justTagData.detailUrl);
            autoScrollViewPager = new AutoScrollViewPager(context);
            autoScrollViewPager.setAdapter(adapter);
            // The adapter itself is passed as the transformer, so its transformPage decides where
            // each page is drawn.
            autoScrollViewPager.setPageTransformer(false, adapter);
            autoScrollViewPager.setAutoScroll(true);
            autoScrollViewPager.setScrollInterval(5000);
            autoScrollViewPager.setScrollVelocity(100);
            autoScrollViewPager.setLayoutParams(buildLayoutParams(context));
        } else {
            // Recycling casts convertView to a pager and reuses it. A cast failure or an empty
            // children list inside the try is only printed, and the row keeps showing its previous
            // entries.
            autoScrollViewPager = (AutoScrollViewPager) convertView;
            if (autoScrollViewPager.getAdapter() != null && autoScrollViewPager.getAdapter() instanceof RewardPagerAdapter) {
                try {
                    ProtocolData.PortalItem_Style81 justTagData = (ProtocolData.PortalItem_Style81) data.children.get(0);
                    RewardPagerAdapter adapter = (RewardPagerAdapter) autoScrollViewPager.getAdapter();
                    adapter.setItems(justTagData.bookUserRewardInfo);
                    adapter.setDetailUrl(justTagData.detailUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return autoScrollViewPager;
    }

    /**
     * AbsPagerAdapter calls createPage to build a page and bindPage to fill it; this one object is
     * also the click listener for every page and the pager's transformer.
     */
    private class RewardPagerAdapter extends AbsPagerAdapter<ProtocolData.BookUserReward> implements View.OnClickListener, ViewPager.PageTransformer {
        private String detailUrl;

        @Override
        protected void bindPage(View view, List<ProtocolData.BookUserReward> list, int position) {
            RewardHolder holder = (RewardHolder) view.getTag();
            holder.bindReward(list, position, this);
        }

        @Override
        protected View createPage(Context context) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.style_add_more, null);
            RewardHolder holder = new RewardHolder();
            holder.bindViews(rootView);
            // Storing the holder as the tag is what lets bindPage find the child views again
            // without new lookups, so bindPage only works on pages made here.
            rootView.setTag(holder);
            return rootView;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Only links that begin with "ndaction:" are dispatched, through the view's context
            // cast to Activity; an empty or different link does nothing except the tracking call
            // below, which runs in every case.
            if (!TextUtils.isEmpty(detailUrl)) {
                if (detailUrl.indexOf("ndaction:") == 0) {
                    NdActionDispatcher.create((Activity) v.getContext())
                            .dispatch(null, detailUrl, null, null, true);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        /**
         * For the page right of centre, position is 1: translationX becomes minus the page width,
         * cancelling the pager's sideways offset, and translationY becomes one page height,
         * placing the page below. At position 0 both are zero, so pages move up and down instead
         * of left and right.
         */
        @Override
        public void transformPage(@NonNull View page, float position) {
            int pagerHeight = page.getHeight();
            int pagerWidth = page.getWidth();
            page.setTranslationY(pagerHeight * position);//往下滑动
            page.setTranslationX(-position * pagerWidth);//y轴平移计算等同x轴，换成y改为x轴上下翻页
        }

        private class RewardHolder {
            View rootView;
            UserHeadView headView;
            TextView nameView;
            TextView giftView;

            /**
             * Does nothing for a null or empty list, and then the page also gets no click
             * listener. The shown entry is read from the first element of the list.
             */
            private void bindReward(List<ProtocolData.BookUserReward> list, int position, View.OnClickListener listener) {
                if (list != null && list.size() > 0) {
                    ProtocolData.BookUserReward bookUserReward = list.get(0);
                    headView.setHeadUrl(bookUserReward.headImg);
                    headView.setVip(bookUserReward.isVip, bookUserReward.headFrame);
                    // The nickname is parsed as HTML first, and smiley codes in the resulting text
                    // are then turned into spans.
                    nameView.setText(Smileyhelper.getInstance().spanNormalSmileys(new SpannableStringBuilder(Html.fromHtml(bookUserReward.nick))));
                    LinearGradient mLinearGradient;
                    // A zero or negative amount shows the welcome text centred, with a gradient
                    // shader on the text paint; a positive amount shows the formatted amount
                    // aligned left.
                    if (bookUserReward.money <= 0) {
                        mLinearGradient = new LinearGradient(0, 0, 0, giftView.getPaint().getTextSize(), Color.parseColor(""), Color.parseColor(""), Shader.TileMode.CLAMP);
                        giftView.getPaint().setShader(mLinearGradient);
                        giftView.setText(bookUserReward.welcomeSpeech);
                        giftView.setGravity(Gravity.CENTER);
                    } else {
                        // The shader lives on the paint of a reused view, so it is cleared here;
                        // otherwise a page that earlier showed a welcome text would keep the
                        // gradient.
                        giftView.getPaint().setShader(null);
                        // The amount is wrapped in highlight markup, inserted into the string
                        // resource through String.format, and the result is parsed back with
                        // Html.fromHtml; for example, money 50 becomes the text "50" inside the
                        // highlight.
                        String res_String = HtmlPreprocessor.highlight(String.valueOf(bookUserReward.money), "");
                        String res_format_String = String.format(rootView.getResources().getString(R.string.bonusChap_count_info2), res_String);
                        giftView.setText(Html.fromHtml(res_format_String));
                        giftView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }
                    rootView.setOnClickListener(listener);
                }
            }

            /**
             * Must run before bindReward, which uses every view found here; the head border width
             * is 2 scaled through getFrameDpInt.
             */
            public void bindViews(View rootView) {
                this.rootView = rootView;
                headView = (UserHeadView) rootView.findViewById(R.id.user_head);
                headView.setBorderColor(Color.parseColor(""));
                headView.setBorderWidth(AppUtils.getFrameDpInt(2));
                nameView = (TextView) rootView.findViewById(R.id.tv_user_name);
                giftView = (TextView) rootView.findViewById(R.id.tv_user_gift);
            }
        }
    }
}
