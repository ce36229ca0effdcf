/*
 * Renders the VIP subscription screen and forwards every user action to a VipSubscribePresenter
 * that holds this activity as its view. onCreate inflates the layout, wires views and adapters,
 * shows the cached session user, then asks the presenter to load data, which answers through
 * showVipInfo, showChargeItems and updatePayButtons. Card clicks in either horizontal list go to
 * selectChargeItem. Pay clicks first set a pay type and then call submitPay, so the presenter
 * reads the type that matches the tapped control. An OK result for request code 99 and a query
 * timeout both trigger a fresh load.
 */
package com.tormelin.pay.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.vipMember2.RuleAdapter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.pay.AbsPayActivity;
import com.tormelin.pay.PayChannelView;
import com.tormelin.pay.PayPolicyPanel;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.style.view.ExpandableHeightListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class VipSubscribeActivity extends AbsPayActivity<VipContract.VipPresenter> implements VipContract.VipView, View.OnClickListener {

    /**
     * signCards shows the VIP items (response.vipItems) and signCardsPlus the SVIP items
     * (response.items), each through its own adapter.
     */
    RecyclerView signCards, signCardsPlus;
    UserHeadView avatar;
    VipCardAdapter signCardPlusAdapter;
    VipCardAdapter signCardAdapter;
    /**
     * Description boxes under each list, visible only when the selected item belongs to that list;
     * see showChargeItems.
     */
    TextView signCardsDesc, signCardsPlusDesc;
    NavigationBar navigationBar;
    TextView signCardTitle, signCardPlusTitle;
    TextView wxPay, aliPay;
    View categories;
    TextView name;
    TextView goVip;
    TextView describe;
    View bgVip;
    private ExpandableHeightListView rules;
    private RuleAdapter rulesAdapter;

    /**
     * Pay channel panel inflated from a ViewStub in initView; updatePayButtons drives its enabled
     * and highlighted state.
     */
    PayChannelView payPanel;

    @Override
    protected VipContract.VipPresenter createPresenter() {
        return new VipSubscribePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_subscribe);
        // initView must run first, because initData and refreshUserInfo use the fields it assigns,
        // and the presenter's callbacks after loadData need the adapters it creates.
        initView();
        initData();
        // Shows the locally cached user at once; when the response arrives, showVipInfo overwrites
        // avatar and name from response.userVipInfo if that is present.
        refreshUserInfo();

        getPresenter().loadData();
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    private void initData() {
        // The navigation bar is hidden only when the launching intent passes false; a missing
        // extra keeps it visible.
        navigationBar.setVisibility(getIntent().getBooleanExtra("show_navigation_bar", true) ? View.VISIBLE : View.GONE);
        categories.setVisibility(View.GONE);
    }

    private void initView() {
        new PayPolicyPanel(findViewById(R.id.vip_agreement)).bindPolicies(this);

        navigationBar = findViewById(R.id.navigation_bar);
        avatar = findViewById(R.id.avatar);
        avatar.setBorderColor(Color.WHITE);
        avatar.setBorderWidth(AppUtils.getFrameDpInt(1));

        bgVip = findViewById(R.id.bg_vip);
        name = findViewById(R.id.name);
        signCardsDesc = findViewById(R.id.sign_cards_desc);
        ViewCompat.setBackground(signCardsDesc, DrawableFactory.createStrokedRoundRect(getContext(), Color.parseColor("#f3f3f3"), 0, 0, AppUtils.getFrameDpInt(2)));
        signCardsPlusDesc = findViewById(R.id.sign_cards_plus_desc);
        ViewCompat.setBackground(signCardsPlusDesc, DrawableFactory.createStrokedRoundRect(getContext(), Color.parseColor("#f3f3f3"), 0, 0, AppUtils.getFrameDpInt(2)));

        // Text colour follows the selected state: refreshUserInfo and showVipInfo select these
        // views for VIP users, switching from the first colour to the second.
        name.setTextColor(ColorStateUtils.selectedColors(Color.parseColor("#333333"), Color.parseColor("#ffe6bb")));
        describe = findViewById(R.id.describe);
        describe.setTextColor(ColorStateUtils.selectedColors(Color.parseColor("#999999"), Color.parseColor("#ffe6bb")));
        goVip = findViewById(R.id.go_vip);
        goVip.setOnClickListener(this);

        // A channel click reports a tracking position, stores the tapped pay type, then submits;
        // setPayType must come before submitPay because submitPay reads the stored type.
        payPanel = new PayChannelView((ViewStub) findViewById(R.id.panel_pay_google_huawei_stub), new PayChannelView.ChannelListener() {
            @Override
            public void onChannelClick(int payType) {
                reportTrackPositionRelative(9);

                getPresenter().setPayType(payType);
                getPresenter().submitPay();
            }
        });
        payPanel.refreshVisibility();

        wxPay = findViewById(R.id.wx_pay);
        wxPay.setOnClickListener(this);

        categories = findViewById(R.id.categories);
        aliPay = findViewById(R.id.ali_pay);
        aliPay.setOnClickListener(this);

        signCardTitle = findViewById(R.id.sign_card_title);
        signCardPlusTitle = findViewById(R.id.sign_card_plus_title);

        signCards = findViewById(R.id.sign_cards);
        signCardsPlus = findViewById(R.id.sign_cards_plus);

        signCardAdapter = new VipCardAdapter(this);

        // One decoration is shared by both lists. With three cards, count is 2: card 0 gets a 12dp
        // left offset, cards 1 and 2 get 8dp, and card 2 also gets a 12dp right offset. A single
        // card is both first and last, so it gets 12dp on each side.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount() - 1;

                int horizontalMargin = AppUtils.getFrameDpInt(8);
                int lBorder = AppUtils.getFrameDpInt(12);
                int rBorder = AppUtils.getFrameDpInt(12);

                int left = pos == 0 ? lBorder : horizontalMargin;
                int right = pos == count ? rBorder : 0;

                outRect.set(left, 0, right, 0);
            }

            // Draws nothing; the decoration only supplies offsets.
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            }
        };

        // The two adapters differ in view type, 0 here and 1 for the plus list, and in the data
        // they receive.
        signCardAdapter.setViewType(0);
        signCardAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Relies on the adapter storing the charge item under this tag id, since
                // item.itemId is read directly below.
                ProtocolData.Response_10301_ChargeItem item = (ProtocolData.Response_10301_ChargeItem) v.getTag(R.id.style_click_wrap_data);
                // The click is reported, using the intent's track position plus 8 and the item id,
                // before the selection changes.
                AnalyticsReporter.reportClickPosition(TrackPositionHelper.buildPositionJson(TrackPositionHelper.getTrackPositionFromIntent(VipSubscribeActivity.this) + 8L, item.itemId));

                // The presenter stores the item and calls back into showChargeItems and
                // updatePayButtons.
                getPresenter().selectChargeItem(item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        signCards.setAdapter(signCardAdapter);
        signCards.setLayoutManager(createLayoutManager(3, signCardAdapter));
        signCards.addItemDecoration(itemDecoration);

        signCardPlusAdapter = new VipCardAdapter(this);
        signCardPlusAdapter.setViewType(1);
        // Same handling as the VIP list; both lists report the same position offset, so their
        // clicks differ only by item id.
        signCardPlusAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ProtocolData.Response_10301_ChargeItem item = (ProtocolData.Response_10301_ChargeItem) v.getTag(R.id.style_click_wrap_data);
                AnalyticsReporter.reportClickPosition(TrackPositionHelper.buildPositionJson(TrackPositionHelper.getTrackPositionFromIntent(VipSubscribeActivity.this) + 8L, item.itemId));

                getPresenter().selectChargeItem(item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        signCardsPlus.setAdapter(signCardPlusAdapter);
        // When the resource flag is false, the plus title and list are hidden, but the adapter
        // still receives data in showChargeItems.
        boolean supportVipUpgrade = ResourceUtil.getBoolean2(R.bool.support_vip_upgrade);
        signCardPlusTitle.setVisibility(supportVipUpgrade ? View.VISIBLE : View.GONE);
        signCardsPlus.setVisibility(supportVipUpgrade ? View.VISIBLE : View.GONE);
        signCardsPlus.setLayoutManager(createLayoutManager(3, signCardPlusAdapter));
        signCardsPlus.addItemDecoration(itemDecoration);

        // The rules list gets its rows later, from response.Rules in showVipInfo.
        rules = findViewById(R.id.rules);
        rules.setExpanded(true);
        rulesAdapter = new RuleAdapter(this);
        rules.setAdapter(rulesAdapter);
    }

    /**
     * Makes no changes when there is no session user, leaving the layout defaults until the
     * response arrives.
     */
    private void refreshUserInfo() {
        UserSession2 user = UserSession.getUser();
        if (user == null) {
            return;
        }

        avatar.setHeadUrl(user.getUserHeadImg());
        avatar.setVip(user.isVip, user.headFrameUrl);
        name.setText(user.getNickName());
        name.setSelected(user.isVip);
        goVip.setSelected(user.isVip);

        // Reserves padding equal to goVip's measured width at the right edge of the name text.
        goVip.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        name.setPadding(0, 0, goVip.getMeasuredWidth(), 0);
    }

    /**
     * Returns a horizontal, non-reversed linear layout; children added without their own layout
     * params fill the list's height, so cards stretch to the RecyclerView height.
     */
    private RecyclerView.LayoutManager createLayoutManager(int spanCount, AbsRecycleViewAdapter adapter) {
        return new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams defaultLP = super.generateDefaultLayoutParams();
                defaultLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
                return defaultLP;
            }
        };
    }

    /**
     * Also called after every successful reload, which has already cleared the presenter's
     * selection.
     */
    @Override
    public void showVipInfo(ProtocolData.Response_10301 response) {
        signCardTitle.setText(response.vipTitle);
        signCardPlusTitle.setText(response.svipTitle);
        // Passing null leaves no card selected in either list, matching the presenter's reset.
        showChargeItems(response.vipItems, response.items, null);
        rulesAdapter.setDataArray(response.Rules);

        // A VIP or SVIP user gets up to two lines, the VIP end date and then the SVIP end date,
        // joined by a newline only when both exist; with only an SVIP date the text is a single
        // line. A non-VIP user gets noVipRemark, and a missing userVipInfo leaves the text empty.
        String state = "";
        if (response != null && response.userVipInfo != null) {
            if (response.userVipInfo.isVipOrSvip) {
                if (!StringUtil.isEmpty(response.userVipInfo.vipEndDate)) {
                    state = "" + String.format(ResourceUtil.getString(R.string.coinshop_tab_info_6), AppUtils.formatDate(response.userVipInfo.vipEndDate, true));
                }
                if (!StringUtil.isEmpty(response.userVipInfo.svipEndDate)) {
                    if (!StringUtil.isEmpty(state)) {
                        state += "\n";
                    }
                    state += String.format(ResourceUtil.getString(R.string.coinshop_tab_info_7), AppUtils.formatDate(response.userVipInfo.svipEndDate, true));
                }
            } else {
                state = response.userVipInfo.noVipRemark;
            }
        }

        describe.setText(state);

        final ProtocolData.VipUpSvip vipUpSvip = response.vipUpSvipInfo;
        ProtocolData.Response_10301_UserVipInfo userVipInfo = response.userVipInfo;
        // Server user info replaces the session values set by refreshUserInfo; the toVipUrl tag is
        // what the go_vip click later opens.
        if (userVipInfo != null) {
            avatar.setHeadUrl(userVipInfo.headImg);
            avatar.setVip(response.userVipInfo.isVipOrSvip, response.userVipInfo.headFrameUrl);
            name.setText(response.userVipInfo.nick);
            bgVip.setSelected(response.userVipInfo.isVipOrSvip);
            name.setSelected(response.userVipInfo.isVipOrSvip);
            describe.setSelected(response.userVipInfo.isVipOrSvip);
            goVip.setTag(response.userVipInfo.toVipUrl);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reloads on timeout only while a presenter exists.
     */
    @Override
    protected void onQueryTimeout() {
        if (getPresenter() != null)
            getPresenter().loadData();
    }

    /**
     * Both lists must be non-null because indexOf is called on them. For example, selecting an
     * SVIP item shows signCardsPlusDesc with that item's tip and hides signCardsDesc. Both boxes
     * get the same text, but at most the ones whose list holds the item are visible.
     */
    @Override
    public void showChargeItems(List<ProtocolData.Response_10301_ChargeItem> vipItems, List<ProtocolData.Response_10301_ChargeItem> svipItems, ProtocolData.Response_10301_ChargeItem selectedItem) {
        signCardAdapter.setDataArray(vipItems);
        signCardAdapter.setSelectItem(selectedItem);
        signCardPlusAdapter.setDataArray(svipItems);
        signCardPlusAdapter.setSelectItem(selectedItem);

        signCardsDesc.setVisibility(vipItems.indexOf(selectedItem) > -1 ? View.VISIBLE : View.GONE);
        signCardsPlusDesc.setVisibility(svipItems.indexOf(selectedItem) > -1 ? View.VISIBLE : View.GONE);
        if (selectedItem != null) {
            signCardsDesc.setText(selectedItem.tip);
            signCardsPlusDesc.setText(selectedItem.tip);
        }
    }

    /**
     * The presenter passes its purchase eligibility as the first flag and "an item is selected" as
     * the second.
     */
    @Override
    public void updatePayButtons(boolean googlePayEnables, boolean submitEnables) {
        payPanel.setChannelsEnabled(googlePayEnables);
        payPanel.highlightChannel(submitEnables);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK result for request code 99 reloads; any other result is ignored here.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 99) {
                getPresenter().loadData();
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Acts only when AppUtils.isFrameEnabled allows this view id for the 500 interval;
        // rejected clicks do nothing but are still tracked below.
        if (AppUtils.isFrameEnabled(id, 500)) {
            switch (v.getId()) {
                case R.id.wx_pay:
                    getPresenter().setPayType(14);
                    getPresenter().submitPay();
                    break;
                case R.id.ali_pay:
                    getPresenter().setPayType(3);
                    getPresenter().submitPay();
                    break;
                case R.id.go_vip:
                    // The tag is set in showVipInfo; before the data loads, or with an empty URL,
                    // the click does nothing.
                    String url = (String) v.getTag();
                    if (!StringUtil.isEmpty(url)) {
                        executeNdAction(url);
                    }
                    break;
                default:
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
