/*
 * Runs the sign card renewal screen. It shows the user's profile and current card status, two
 * horizontal lists of cards to buy (standard and plus), a rule list and payment buttons, and it
 * passes user choices to a presenter. onCreate builds the views, applies intent options, fills the
 * user header and then asks the presenter to load data. The presenter answers through
 * showCardLists, showSignCardInfo and setPayButtons. Card taps and payment taps go back as
 * selectCharge, selectPayChannel and pay, and a matching activity result or a query timeout calls
 * loadData again.
 */
package com.tormelin.pay.sign;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 签到卡续费界面
 */
public class SignSubscribeActivity extends AbsPayActivity<SignSubscribeContract.SignSubscribePresenter>
        implements SignSubscribeContract.SignSubscribeView,View.OnClickListener {

    ExpandableHeightListView rulesListView;
    TextView wxPayView, aliPayView, nameView, describeView, cardsDescView, plusCardsDescView, cardTitleView, plusCardTitleView;
    private RuleAdapter rulesAdapter;
    UserHeadView avatarView;
    View categoriesView,signBgView;
    NavigationBar navigationBar;

    PayChannelView payPanel;

    /**
     * Both are raw SignCardAdapter instances; the plus one differs only in its card type.
     */
    SignCardAdapter cardsAdapter, plusCardsAdapter;
    RecyclerView cardsRecycler, plusCardsRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_subscribe);
        // initView has to come first: initData and loadUserInfo use views it looks up, and the
        // callbacks triggered by loadData fill the adapters it creates.
        initView();
        initData();
        loadUserInfo();
        getPresenter().loadData();
    }

    /**
     * 初始化界面中次视图的数据和相应功能
     *
     */
    private void initData() {
        // The navigation bar shows unless the caller passes show_navigation_bar as false.
        navigationBar.setVisibility(getIntent().getBooleanExtra("show_navigation_bar", true) ? View.VISIBLE : View.GONE);
        categoriesView.setVisibility(View.GONE);
    }

    /**
     * 初始化次界面中相应的视图
     *
     */
    private void initView() {
         new PayPolicyPanel(findViewById(R.id.vip_agreement)).bindPolicies(this);
        navigationBar = findViewById(R.id.navigation_bar);

        // Channel taps from this panel report relative track position 6 and then select the
        // channel before calling pay, the same order the ali_pay and wx_pay buttons use in
        // onClick.
        payPanel = new PayChannelView((ViewStub) findViewById(R.id.panel_pay_google_huawei_stub), new PayChannelView.ChannelListener() {
            @Override
            public void onChannelClick(int channel) {
                reportTrackPositionRelative(6);
                getPresenter().selectPayChannel(channel);
                getPresenter().pay();
            }
        });
        payPanel.refreshVisibility();

        signBgView = findViewById(R.id.bg_sign);

        cardsDescView = findViewById(R.id.sign_cards_desc);
        ViewCompat.setBackground(cardsDescView, DrawableFactory.createStrokedRoundRect(getContext(), Color.parseColor("#f3f3f3"), 0, 0, AppUtils.getFrameDpInt(2)));

        plusCardsDescView = findViewById(R.id.sign_cards_plus_desc);
        ViewCompat.setBackground(plusCardsDescView, DrawableFactory.createStrokedRoundRect(getContext(), Color.parseColor("#f3f3f3"), 0, 0, AppUtils.getFrameDpInt(2)));

        nameView = findViewById(R.id.name);
        nameView.setTextColor(ColorStateUtils.selectedColors(Color.parseColor("#333333"), Color.parseColor("#333333")));
        wxPayView = findViewById(R.id.wx_pay);
        wxPayView.setOnClickListener(this);
        categoriesView = findViewById(R.id.categories);
        aliPayView = findViewById(R.id.ali_pay);
        aliPayView.setOnClickListener(this);
        avatarView = findViewById(R.id.avatar);
        avatarView.setBorderColor(Color.WHITE);
        avatarView.setBorderWidth(AppUtils.getFrameDpInt(1));
        describeView = findViewById(R.id.describe);
        describeView.setTextColor(ColorStateUtils.selectedColors(Color.parseColor("#666666"), Color.parseColor("#806242")));

        cardTitleView = findViewById(R.id.sign_card_title);
        plusCardTitleView = findViewById(R.id.sign_card_plus_title);

        cardsRecycler = findViewById(R.id.sign_cards);
        plusCardsRecycler = findViewById(R.id.sign_cards_plus);

        // One local adapter variable serves both lists; cardsAdapter captures the first instance
        // here before the variable is reassigned below.
        SignCardAdapter<SignCardViewHolder> adapter = new SignCardAdapter(this);
        cardsAdapter = adapter;
        adapter.setCardType(SignCardAdapter.TYPE_CARD);
        // The same decoration instance is added to both recyclers; it reads the item count from
        // whichever parent it decorates, so each list gets its own edge spacing.
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                final int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();
                // Example with three cards: position 0 gets 12 dp on the left and positions 1 and
                // 2 get 8 dp. --itemCount yields 2, so only position 2 gets 12 dp on the right,
                // which gives the row equal outer margins.
                int left = position == 0 ? AppUtils.getFrameDpInt(12) : AppUtils.getFrameDpInt(8);
                int bottom = 0;
                int right = position == --itemCount ? AppUtils.getFrameDpInt(12) : 0;
                int top = 0;

                outRect.set(left, top, right, bottom);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            }
        };
        adapter.setItemClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Reads the charge item stored under style_click_wrap_data on the clicked view;
                // the click ends by handing that item to the presenter's selectCharge.
                ProtocolData.Response_1030_ChargeItem data = (ProtocolData.Response_1030_ChargeItem) v.getTag(R.id.style_click_wrap_data);

                // The reported click position is the intent's track position plus 5, paired with
                // the item's id.
                AnalyticsReporter.reportClickPosition(TrackPositionHelper.buildPositionJsonType4(TrackPositionHelper.getTrackPositionFromIntent(SignSubscribeActivity.this) + 5L, data.ItemId));
                getPresenter().selectCharge(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cardsRecycler.setAdapter(adapter);
        cardsRecycler.setLayoutManager(createLayoutManager(3, adapter));
        cardsRecycler.addItemDecoration(decoration);

        adapter = new SignCardAdapter<>(this);
        adapter.setCardType(SignCardAdapter.TYPE_PLUS);
        // Same handler as the standard list, so clicks in both lists report the same position
        // offset.
        adapter.setItemClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                ProtocolData.Response_1030_ChargeItem data = (ProtocolData.Response_1030_ChargeItem) v.getTag(R.id.style_click_wrap_data);

                AnalyticsReporter.reportClickPosition(TrackPositionHelper.buildPositionJsonType4(TrackPositionHelper.getTrackPositionFromIntent(SignSubscribeActivity.this) + 5L, data.ItemId));
                getPresenter().selectCharge(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        plusCardsRecycler.setAdapter(adapter);
        plusCardsRecycler.setLayoutManager(createLayoutManager(3, adapter));
        plusCardsRecycler.addItemDecoration(decoration);
        plusCardsAdapter = adapter;

        rulesListView = findViewById(R.id.rules);
        rulesListView.setExpanded(true);
        rulesAdapter = new RuleAdapter(this);
        rulesListView.setAdapter(rulesAdapter);

        // When support_vip_upgrade is false, the plus title and list are hidden, but their adapter
        // is still created and still filled by showCardLists.
        boolean supportPlusCard = ResourceUtil.getBoolean2(R.bool.support_vip_upgrade);
        plusCardTitleView.setVisibility(supportPlusCard ? View.VISIBLE : View.GONE);
        plusCardsRecycler.setVisibility(!supportPlusCard ? View.GONE : View.VISIBLE);
    }


    /**
     * 加载用户数据
     *
     */
    private void  loadUserInfo(){
        // With no user the header keeps its layout defaults and no field is set.
        UserSession2 user = UserSession.getUser();
        if (user == null) {
            return;
        }

        avatarView.setHeadUrl(user.getUserHeadImg());
        avatarView.setVip(user.isVip, user.headFrameUrl);
        nameView.setText(user.getNickName());
        // The name's selected state follows hasSignCard.
        nameView.setSelected(user.hasSignCard);
    }


    /**
     * 创建 RecyclerView.LayoutManager
     */
    private RecyclerView.LayoutManager createLayoutManager(int spanCount, AbsRecycleViewAdapter adapter) {
        // Builds a horizontal, non-reversed list whose children stretch to the recycler's height.
        return new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Only the height is changed; the width keeps the default value.
                final RecyclerView.LayoutParams res = super.generateDefaultLayoutParams();
                res.height = RecyclerView.LayoutParams.MATCH_PARENT;
                return res;
            }
        };
    }


    @Override
    public void showCardLists(List<ProtocolData.Response_1030_ChargeItem> cards, List<ProtocolData.Response_1030_ChargeItem> plusCards, ProtocolData.Response_1030_ChargeItem defaultSelect) {
        // The same defaultSelect is handed to both adapters, so the standard and the plus list
        // each get it as their selected item.
        cardsAdapter.setDataArray(cards);
        cardsAdapter.setSelectItem(defaultSelect);
        plusCardsAdapter.setDataArray(plusCards);
        plusCardsAdapter.setSelectItem(defaultSelect);

        // indexOf compares with equals, so each description box shows only under the list that
        // holds defaultSelect. Example: if defaultSelect is the second plus card, cardsDescView
        // hides and plusCardsDescView shows.
        boolean isSelectCard = cards.indexOf(defaultSelect ) > -1;
        cardsDescView.setVisibility(isSelectCard ? View.VISIBLE : View.GONE);
        boolean isSelectPlusCard = plusCards.indexOf(defaultSelect) > -1;
        plusCardsDescView.setVisibility(isSelectPlusCard ? View.VISIBLE : View.GONE);


        // With a null selection, indexOf returns -1 unless a list holds a null entry, so both
        // boxes hide and their old text stays.
        if (null != defaultSelect) {
            cardsDescView.setText(defaultSelect.Tip);
            plusCardsDescView.setText(defaultSelect.Tip);
        }
    }

    @Override
    public void showSignCardInfo(ProtocolData.Response_1030 info) {
        // Rules update whenever info exists, even when SignCard is missing.
        if (info != null) {
            setRules(info.Rules);
        }
        if (info == null || info.SignCard == null) {
            return;
        }

        String text = "";

        // Example: with both dates set, the text is the coinshop_tab_info_4 line, a newline, then
        // the coinshop_tab_info_5 line. With only plusExpireDate set, it is that single line with
        // no leading newline, and with neither it stays empty.
        if (info.SignCard.HasMonthCard) {
            if (!StringUtil.isEmpty(info.SignCard.ExpireDate)) {
                text += String.format(ResourceUtil.getString(R.string.coinshop_tab_info_4),
                        AppUtils.formatDate(info.SignCard.ExpireDate,true));
            }

            if (!StringUtil.isEmpty(info.SignCard.plusExpireDate)) {
                if (!StringUtil.isEmpty(text)) {
                    text += '\n';
                }

                text += String.format(ResourceUtil.getString(R.string.coinshop_tab_info_5),
                        AppUtils.formatDate(info.SignCard.plusExpireDate,true));
            }
        } else {
            // Without a month card, the noMonthCardRemark field is shown as is.
            text = info.SignCard.noMonthCardRemark;
        }
        describeView.setText(text);

        // The selected state makes describeView use the second color of its color list, and the
        // same flag goes to signBgView.
        describeView.setSelected(info.SignCard.HasMonthCard);
        signBgView.setSelected(info.SignCard.HasMonthCard);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setPayButtons(boolean enable, boolean select) {
        // enable turns the channel buttons on or off; select is passed to highlightChannel.
        payPanel.setChannelsEnabled(enable);
        payPanel.highlightChannel(select);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 99 reloads the data; any other result is
        // ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                getPresenter().loadData();
            }
        }
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();

        // When AppUtils.isFrameEnabled returns false for this id with 500, the click is still
        // tracked but does nothing else.
        if (!AppUtils.isFrameEnabled(id,500)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (id == R.id.ali_pay) {
            getPresenter().selectPayChannel(3); // 支付宝支付渠道
            getPresenter().pay();
        } else if (id == R.id.wx_pay) {
            getPresenter().selectPayChannel(14); // 微信支付渠道
            getPresenter().pay();
        }
        // Tracking runs on both exit paths, so every click is reported exactly once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onQueryTimeout() {
        // Reloads only when a presenter is present.
        if (getPresenter() != null) {
            getPresenter().loadData();
        }
    }

    public void setRules(ArrayList<ProtocolData.Response_1030_Rule> rules) {
        // Replaces the rule list contents with the server-provided rules.
        rulesAdapter.setDataArray(rules);

    }

    @Override
    protected SignSubscribeContract.SignSubscribePresenter createPresenter() {
        // The screen's presenter is always a ChargeSignPresenter bound to this view.
        return new ChargeSignPresenter(this);
    }
}
