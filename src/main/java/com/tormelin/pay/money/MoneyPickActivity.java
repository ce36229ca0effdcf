/*
 * Lets the user pick a charge item from a two-column grid and pay for it through one of several
 * channels, with an optional coupon. The presenter loads the items and calls back into
 * showChargeItems, showPayInfo, showPayConfirm and openPayUrl. Each pay button sets a numeric pay
 * type on the presenter and then calls pay. Items are reloaded on create, on event-bus refresh or
 * update, on query timeout, and after returning from request codes 99 or 154. While remainingTime
 * is positive, a countdown shows the first-charge panel, and when it ends it calls the presenter's
 * cancel.
 */
package com.tormelin.pay.money;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.events.EventBus;
import app.billing.events.EventListener;
import app.util.NetworkChecker;

import com.tormelin.R;
import com.tormelin.VoucherActivity;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.ChargeItem_3703;
import com.tormelin.netprotocol.ProtocolData.Response_3703;
import com.tormelin.netprotocol.ProtocolData.Response_50037_TicketItem;
import com.tormelin.pay.AbsPay2Activity;
import com.tormelin.pay.PayChannelView;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.ralmetix.app.PayAgentRegistry;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MoneyPickActivity extends AbsPay2Activity<PayContract.PayPresenterContract> implements PayContract.PayView, View.OnClickListener
{
    /**
     * Request code for the voucher screen, whose result carries the chosen voucher id under
     * RESULT_CODE.
     */
    private static final int REQUEST_CODE_VOUCHER = 22;

    /**
     * Assigned in onCreate from the runtime class, so a subclass gets its own simple name.
     */
    protected String pageName;

    NavigationBar navigationBar;

    protected RecyclerView itemsView = null;
    MoneyPickItemAdapter itemAdapter;

    private View categoriesView;
    private View wxPayView;
    private View aliPayView;
    PayChannelView payPanel;
    private View qqView = null;
    private View webView = null;
    private View webExtraView = null;
    private View titleView;
    private View couponView; // 优惠券

    private TextView chargeTipView;

    private TextView couponContentView; // 优惠券内容描述

    private TextView limitCountView;

    public static final String PAY_NUM = "pay_num";

    private View firstChargePanel;

    /**
     * Created in initView and stopped in onDestroy.
     */
    CountdownTextHelper countdownHelper;
    /**
     * Registered on the event bus in setupListeners and unregistered in onDestroy; refresh and
     * update both reload the charge items, and close finishes the screen.
     */
    EventListener callback = new EventListener() {

        @Override
        public void onRefresh() {
            // Any throwable is caught and printed, so a failing reload does not propagate back to
            // the event bus.
            try {
                getPresenter().loadChargeItems();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onUpdate() {
            try {
                getPresenter().loadChargeItems();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onClose() {
            MoneyPickActivity.this.finish();
        }
    };

    public static void start(Activity activity, int requestCode) {
    }

    /**
     * Reloads the items after an external payment step returns, then runs the network check only
     * when channel 14 or 3 is supported on this device.
     */
    private void refreshAfterReturn() {
        try {
            getPresenter().loadChargeItems();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (isPayChannelAvailable()) {
            NetworkChecker.check(this);
        }
    }

    @Override
    protected void onQueryTimeout() {
        // The null check stops a timeout that arrives without a presenter from failing.
        if (getPresenter() != null) {
            getPresenter().loadChargeItems();
        }
    }
    /**
     * Must run after initView, because it uses itemsView, itemAdapter, qqView and webView, which
     * initView assigns.
     */
    protected void setupListeners() {
        setupRecyclerView(itemsView);
        itemsView.scrollTo(0, 0);

        itemAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Object tag = v.getTag(R.id.style_click_wrap_data);
                // A cell without a tagged item is only tracked and otherwise ignored.
                if (tag == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                ProtocolData.ChargeItem_3703 mItem = (ProtocolData.ChargeItem_3703) tag;

                // The reported position is the track position read from this activity's intent
                // plus 2.
                AnalyticsReporter.reportClickPosition(TrackPositionHelper.buildPositionJsonType4(TrackPositionHelper.getTrackPositionFromIntent(MoneyPickActivity.this) + 2L, mItem.itemId));

                // The selection goes to both the adapter and the presenter, and
                // notifyDataSetChanged then rebinds all cells so the previously selected one is
                // redrawn as well.
                itemAdapter.setSelectItem(mItem);

                getPresenter().setChargeItem(mItem);

                itemAdapter.notifyDataSetChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        qqView.setOnClickListener(this);
        webView.setOnClickListener(this);

        EventBus.register(callback);
    }

    protected boolean isPayChannelAvailable() {
        // 14 and 3 are the types that the wx_pay and ali_pay buttons set, so this is true when
        // either of those channels is supported.
        return PayAgentRegistry.isDeviceSupported(this, 14) || PayAgentRegistry.isDeviceSupported(this, 3);
    }

    protected void initView() {
        titleView = findViewById(R.id.title);
        categoriesView = findViewById(R.id.categories);
        aliPayView = findViewById(R.id.ali_pay);
        aliPayView.setOnClickListener(this::onClick);
        wxPayView = findViewById(R.id.wx_pay);
        wxPayView.setOnClickListener(this::onClick);
        // Shown under the same condition that isPayChannelAvailable checks.
        categoriesView.setVisibility((PayAgentRegistry.isDeviceSupported(this, 14) || PayAgentRegistry.isDeviceSupported(this, 3)) ? View.VISIBLE : View.GONE);

        // 优惠券
        couponContentView = findViewById(R.id.tv_coupon_content);
        couponView = findViewById(R.id.ll_coupon);
        ViewCompat.setBackground(couponView, DrawableFactory.createStrokedRoundRect(this, Color.TRANSPARENT,
                Color.parseColor("#e5e5e5"), AppUtils.getFrameDpInt(0.5f), 0));
        couponView.setOnClickListener(this);

        navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setVisibility(getIntent().getBooleanExtra("show_navigation_bar", true ) ? View.VISIBLE : View.GONE);

        itemsView = findViewById(R.id.choosemoney_gridview);

        itemAdapter = new MoneyPickItemAdapter(this);
        itemsView.setAdapter(itemAdapter);

        // Panel clicks report a relative position of 3, then set the clicked channel and pay; they
        // do not pass through onClick.
        payPanel = new PayChannelView(findViewById(R.id.panel_pay_google_huawei_stub), new PayChannelView.ChannelListener() {
            @Override
            public void onChannelClick(int channel) {
                reportTrackPositionRelative(3);
                getPresenter().setPayType(channel);
                getPresenter().pay();
            }
        });
        payPanel.refreshVisibility();

        qqView = findViewById(R.id.pay_qq);
        ViewCompat.setBackground(qqView, DrawableFactory.createStrokedRoundRect(this, Color.parseColor("#ffffff")
                                                           , Color.parseColor("#e5e5e5")
                                                           , AppUtils.getFrameDpInt(1)
                                                           , AppUtils.getFrameDpInt(3)));
        // Shown only when channel 18, the type that pay_qq sets, is supported.
        qqView.setVisibility(PayAgentRegistry.isDeviceSupported(this, 18) ? View.VISIBLE : View.GONE);

        webView = findViewById(R.id.pay_web);
        ViewCompat.setBackground(webView, DrawableFactory.createStrokedRoundRect(this,
                Color.parseColor("#ffffff")
                , Color.parseColor("#e5e5e5")
                , AppUtils.getFrameDpInt(1)
                , AppUtils.getFrameDpInt(3)));
        webExtraView = findViewById(R.id.pay_web_extra);
        ViewCompat.setBackground(webExtraView, DrawableFactory.createRoundRect(this, Color.parseColor("#ff2122"), AppUtils.getFrameDpInt(3)));
        // Starts hidden; showChargeItems shows it when the response sets isShowThirdPayment.
        webView.setVisibility(View.GONE);

        firstChargePanel = findViewById(R.id.panel_first_charge);
        limitCountView = findViewById(R.id.limit_count);
        countdownHelper = new CountdownTextHelper();

        chargeTipView = findViewById(R.id.charge_tip);
        updateChargeTips(chargeTipView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A voucher result with RESULT_OK selects the returned id, and code 99 with RESULT_OK
        // reloads the items. Code 154, from openPayUrl, reloads whatever the result code, so a
        // browser visit that ends without RESULT_OK still refreshes the items.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_VOUCHER) {
                // When no id extra came back, the current coupon selection is left as it is.
                if (data.hasExtra("RESULT_CODE")) {
                    long voucherId = data.getLongExtra("RESULT_CODE", 0);
                    getPresenter().selectCouponById(voucherId);
                }
            }
            else if (requestCode == 99) {
                refreshAfterReturn();
            }
        }

        if (requestCode == 154) {
            refreshAfterReturn();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // When isFrameEnabled refuses this view id with the 500 argument, the click is only
        // tracked and nothing else happens.
        if (!AppUtils.isFrameEnabled(v.getId(), 500)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // Each pay button sets its channel type before pay, so pay uses the type for this click;
        // the coupon row opens the presenter's confirm dialog instead.
        switch (v.getId()) {
            case R.id.wx_pay:
                getPresenter().setPayType(14);
                getPresenter().pay();
                break;
            case R.id.ali_pay:
                getPresenter().setPayType(3);
                getPresenter().pay();
                break;
            case R.id.pay_qq:
                getPresenter().setPayType(18);
                getPresenter().pay();
                break;
            case R.id.pay_web:
               getPresenter().setPayType(15);
                getPresenter().pay();
                break;
            case R.id.ll_coupon:
                getPresenter().showConfirmDialog();
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageName = getClass().getSimpleName();

        setContentView(R.layout.activity_money_pick);

        // initView must come before setupListeners, which uses the views it finds, and both must
        // come before loading, so showChargeItems finds its views ready.
        initView();
        setupListeners();

        getPresenter().loadChargeItems();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in setupListeners and stops any countdown still running.
        EventBus.unregister(callback);
        if (countdownHelper != null ) {
            countdownHelper.stop();
        }
        super.onDestroy();
    }

    @Override
    protected PayContract.PayPresenterContract createPresenter() {
        return new PayPresenter(this);
    }

    @Override
    public void showPayInfo(ChargeItem_3703 item, Response_50037_TicketItem ticketItem, boolean hasCoupon, boolean isNoUse) {
        // isNoUse takes precedence over hasCoupon, and with a coupon available the ticket text
        // appears only if the item allows coupons and a ticket exists. For example, hasCoupon true
        // with canUseCoupon false shows the not-supported text.
        if (isNoUse) {
            couponContentView.setText(R.string.ipay_no_use_coupon);
        } else if (hasCoupon) {
            if (item.canUseCoupon && ticketItem != null) {
                couponContentView.setText(ticketItem.extText);
            } else {
                couponContentView.setText(R.string.ipay_coupon_no_support);
            }
        } else {
            couponContentView.setText(R.string.ipay_no_right_coupon);
        }
        // The selected state reflects only whether a ticket is present, whichever text was chosen
        // above.
        couponContentView.setSelected(ticketItem != null);
    }

    @Override
    public void showChargeItems(Response_3703 response_3703, ChargeItem_3703 selected) {
        itemAdapter.setDataArray(response_3703.items);
        itemAdapter.setSelectItem(selected);

        // A positive remainingTime swaps the title for the first-charge panel and starts the
        // countdown, while zero or less shows the title and hides the panel.
        boolean limitFlag = response_3703.remainingTime > 0;

        firstChargePanel.setVisibility(limitFlag ? View.VISIBLE : View.GONE);
        titleView.setVisibility(!limitFlag ? View.VISIBLE : View.GONE);
        if (limitFlag){
            countdownHelper.startCountdown(limitCountView, response_3703.remainingTime, new CountdownTextHelper.CountdownListener() {
                @Override
                public void onFinish() {
                    firstChargePanel.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    // When the countdown finishes, the panel reverts to the title and the
                    // presenter's cancel is called.
                    getPresenter().cancel();
                }
            });
        }
        webView.setVisibility(response_3703.isShowThirdPayment ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPayConfirm(ChargeItem_3703 chargeItem, Response_50037_TicketItem ticketItem) {
        // The price stays 0 unless the item allows coupons and its price parses as an integer. For
        // example, "30" gives 30, but "30.5" throws inside valueOf, the catch swallows it, and the
        // price stays 0.
        int price = 0;
        try {
            if (chargeItem.canUseCoupon) {
                price = Integer.valueOf(chargeItem.price);
            }
        } catch (Throwable th) {
        }
        // The current ticket's id is passed along with the price, or 0 when no ticket is present.
        VoucherActivity.launchVoucherWithRecharge(MoneyPickActivity.this, REQUEST_CODE_VOUCHER, price, 0, ticketItem == null ? 0: ticketItem.iD);
    }

    @Override
    public void openPayUrl(String url) {
        Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
        intent.putExtra("code_visit_url", url);
        // Returning from this browser under code 154 reloads the items in onActivityResult.
        startActivityForResult(intent, 154);
    }

    protected void setupRecyclerView(RecyclerView recyclerView) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        int spacing = AppUtils.dpToPxInt(5f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every side of every item gets the same 5dp, so adjacent items sit 10dp apart
                // while edge items are only 5dp from the list's edge.
                outRect.set(spacing, spacing, spacing, spacing);
            }
        });
        // negative padding offsets the outer item spacing
        recyclerView.setPadding(-spacing, -spacing, -spacing, -spacing);
        recyclerView.setLayoutManager(gridLayoutManager);
    }
}
