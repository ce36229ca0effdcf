/*
 * Drives the membership purchase screen: user avatar and name, card expiry messages, a rules list,
 * a two-column grid of charge items and a buy button. onCreate sets the layout, initialises
 * payment, registers for billing events, wires the views in initView, fills the user header in
 * initData and asks the presenter to load; the presenter answers through showUserInfo, which marks
 * the default item chosen and hands the items to showChargeItems. Item taps and the buy button go
 * back to the presenter, and a successful purchase reloads data and sets RESULT_OK for the caller.
 */
package com.tormelin.mvp.vipMember2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.billing.BillingEvents;
import app.core.billing.BillingListener;
import app.util.PayInitializer;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.BuildConfig;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.pay.PayPolicyPanel;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.slide.MoneyActivityGroup;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.view.ExpandableHeightListView;

import java.util.ArrayList;

public class VipMember2Activity extends BaseMvpActivity<VipMember2Contract.VipMember2Presenter> implements VipMember2Contract.VipMember2View, BillingListener {
    UserHeadView headView;
    TextView nameView;
    TextView buyButton;
    TextView messageView;
    TextView message2View;
    TextView descView;
    View emptyView;
    View shadowView;
    PayPolicyPanel agreementView;
    private ExpandableHeightListView rulesView;
    private RuleAdapter ruleAdapter;
    private RecyclerView ordersView;
    private Vip2OrderItemAdapter orderAdapter;
    private final int spanCount = 2;
    private SpaceItemDecoration spaceDecoration;

    private void initData() {
        // Without a logged-in user the header keeps its layout defaults.
        com.tormelin.zone.sessionmanage.UserSession2 login = com.tormelin.zone.sessionmanage.UserSession.getUser();
        if (login == null) {
            return;
        }
        headView.setHeadUrl(login.getUserHeadImg());
        nameView.setText(login.getNickName());
    }

    private void initView() {
        rulesView = findViewById(R.id.rules);

        rulesView.setExpanded(true);
        ruleAdapter = new RuleAdapter(this);
        rulesView.setAdapter(ruleAdapter);

        agreementView = new PayPolicyPanel(findViewById(R.id.vip_agreement));

        agreementView.bindPolicies(this);

        // The navigation bar stays visible unless the starting intent explicitly passes false.
        if (!getIntent().getBooleanExtra(MoneyActivityGroup.NAVIGATION_BAR_KEY, true)) {
            findViewById(R.id.navigationBar).setVisibility(View.GONE);
        }

        headView = findViewById(R.id.avatar);
        nameView = findViewById(R.id.name);
        messageView = findViewById(R.id.message);
        message2View = findViewById(R.id.message2);
        descView = findViewById(R.id.desc);
        buyButton = findViewById(R.id.buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap reaches the presenter only when AppUtils.isFrameEnabled accepts this
                // button id.
                if (AppUtils.isFrameEnabled(view.getId(), 1000)) {
                    getPresenter().onBuyClick();
                }
            }
        });
        NavigationBar navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setUpRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NdActionDispatcher.create(VipMember2Activity.this).openOfficialSite();
            }
        });
        navigationBar.setRightText(getString(R.string.help));

        ordersView = findViewById(R.id.orders);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // Tip rows span both columns, other items take one. The lookup reads orderAdapter only
        // when layout asks, by which time the adapter below has been assigned.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 提示项占满一行
                ProtocolData.Response_1030_ChargeItem data = orderAdapter.items.get(position);
                return data.itemType == 1 ? spanCount : 1;
            }
        });
        ordersView.setLayoutManager(layoutManager);
        ordersView.setNestedScrollingEnabled(false);
        orderAdapter = new Vip2OrderItemAdapter();
        orderAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked row's tag holds its item; charge rows set it in bind.
                getPresenter().onItemSelected((ProtocolData.Response_1030_ChargeItem) view.getTag());

            }

        });
        ordersView.setAdapter(orderAdapter);
        ordersView.setNestedScrollingEnabled(false);

        spaceDecoration = new SpaceItemDecoration(0);
    }

    public static void startForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, VipMember2Activity.class);
        // From an activity the screen is started for a result; from any other context it needs
        // FLAG_ACTIVITY_NEW_TASK and no result comes back.
        Activity activity = ActivityUtils.getActivity(context);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void hideWaiting() {

    }

    /**
     * Works on the given list in place. Scanning from the end, only the first tip row met is
     * removed, so a list passed in again after an earlier call drops its old tip before a new one
     * is built.
     */
    @Override
    public void showChargeItems(ArrayList<ProtocolData.Response_1030_ChargeItem> chargeItems) {
        // 去掉提示项
        for (int m = chargeItems.size() - 1; m >= 0; m--) {
            if (chargeItems.get(m).itemType == 1) {
                chargeItems.remove(m);
                break;
            }
        }

        // 找出默认项并构造提示项
        ProtocolData.Response_1030_ChargeItem chosen = null;
        ProtocolData.Response_1030_ChargeItem tipInfo = null;
        int index = 0;
        for (int m = 0, size = chargeItems.size(); m < size; m++) {
            ProtocolData.Response_1030_ChargeItem item = chargeItems.get(m);
            // Only the first item with isChoose 1 counts, and the tip is built from it.
            if (item.isChoose == 1) {
                chosen = item;
                tipInfo = ProtocolData.getInstance().new Response_1030_ChargeItem(chosen);
                // With spanCount 2, a chosen item at even position m is in the left column and its
                // tip goes after the whole row at m + 2; at odd m it is in the right column and
                // the tip goes right after it at m + 1, the start of the next row. E.g. chosen at
                // 1 in A,B,C,D gives A,B,tip,C,D.
                if (m % spanCount == 0) {
                    // 选中项在左列, 提示信息放到这一行之后
                    index = m + spanCount;
                } else {
                    // 把提示信息放到后一个
                    tipInfo.isRight = true;
                    index = m + 1;
                }
                tipInfo.itemType = 1;
                break;
            }
        }

        // 有提示信息, 插入提示信息
        if (tipInfo != null) {
            // 确保允许多放一个
            if (index > chargeItems.size()) {
                // A tip index past the end happens when the chosen item is alone in the last row:
                // chosen at 2 of A,B,C gives index 4, so a filler is appended (size 4) and the tip
                // is inserted at 4.
                chargeItems.add(ProtocolData.getInstance().new Response_1030_ChargeItem());
            }
            chargeItems.add(index, tipInfo);
        }

        orderAdapter.setItems(chargeItems);

        // Reset to the plain label first, so an earlier free-trial text does not stay when the new
        // choice has none.
        buyButton.setText(R.string.btn_buy_now);
        if (chosen != null && chosen.freeDays > 0) {
            buyButton.setText(String.format(ResourceUtil.getString(R.string.subscription_free_trial), chosen.freeDays));
        }
    }

    public void showWaiting() {

    }

    @Override
    public void showUserInfo(ProtocolData.Response_1030 userInfo) {
        if (userInfo != null) {
            boolean isVip = false;

            // With BuildConfig.ENABLE_EXTRA the header always shows VIP; otherwise only a VipCard
            // with IsBuyVip set does.
            if (BuildConfig.ENABLE_EXTRA) {
                isVip = true;
            } else {
                if (userInfo != null && userInfo.VipCard != null && userInfo.VipCard.IsBuyVip) {
                    isVip = true;
                }
            }
            headView.setVip(isVip, "");

            // When a sign card has an expiry it takes messageView and the VIP expiry moves to
            // message2View; with only a VIP card that card takes messageView and message2View is
            // hidden; with neither, the not-bought text is shown.
            boolean signCardRemain = false;
            if (userInfo.SignCard != null && !TextUtils.isEmpty(userInfo.SignCard.ExpireDate)) {
                messageView.setText(getString(R.string.sign_card_remain, AppUtils.formatDate(userInfo.SignCard.ExpireDate, true)));

                signCardRemain = true;
            }
            if (userInfo.VipCard != null && !TextUtils.isEmpty(userInfo.VipCard.ExpireDate)) {
                if (signCardRemain) {
                    message2View.setText(getString(R.string.vip_remain, AppUtils.formatDate(userInfo.VipCard.ExpireDate, true)));
                    message2View.setVisibility(View.VISIBLE);
                } else {
                    messageView.setText(getString(R.string.vip_remain, AppUtils.formatDate(userInfo.VipCard.ExpireDate, true)));
                    message2View.setVisibility(View.GONE);
                }
            }
            if ((userInfo.VipCard == null || TextUtils.isEmpty(userInfo.VipCard.ExpireDate)) && (userInfo.SignCard == null || TextUtils.isEmpty(userInfo.SignCard.ExpireDate))) {
                //所有卡都失效
                messageView.setText(R.string.not_buy_sign_card);
                message2View.setVisibility(View.GONE);
            }

            ruleAdapter.setDataArray(userInfo.Rules);

            // Marks the item at defaultIndex (0 unless changed) chosen before building the grid;
            // other items keep their isChoose values, and showChargeItems uses the first chosen
            // one it finds. ChargeItems must hold at least defaultIndex + 1 entries.
            userInfo.ChargeItems.get(orderAdapter.defaultIndex).isChoose = 1;

            showChargeItems(userInfo.ChargeItems);

            final NestedScrollView scrollView = findViewById(R.id.scroll_view);
            // Posted so the scroll to the top runs after the newly filled lists are laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
    }

    @Override
    public void onBuySuccess() {
        if (getPresenter() != null) {
            getPresenter().loadData();
        }
        // Lets the caller of startForResult see the purchase in its onActivityResult.
        setResult(RESULT_OK);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the presenter after the base class handles it.
        getPresenter().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vip_member2);
        // Payment setup and billing registration come before initView; the matching unregister is
        // in onDestroy.
        PayInitializer.init(this, null);

        BillingEvents.register(this);

        initView();
        initData();

        getPresenter().loadData();

        // The order helper is made once per instance with the application context, fix runs on
        // each create, and onDestroy closes it.
        if (payHelper == null) {
            payHelper = new com.ralmetix.business.AppOrderFixOperations(ApplicationInit.appContext);
        }
        payHelper.fix();
    }

    private com.ralmetix.business.OrderFixOperations payHelper = null;

    @Override
    protected void onDestroy() {
        if (payHelper != null) {
            payHelper.close();
        }
        BillingEvents.unregister(this);
        super.onDestroy();
    }

    @Override
    protected VipMember2Contract.VipMember2Presenter createPresenter() {
        return new VipMemberPresenter(this);
    }

    public void onNotify(int what) {

    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public void showCardRemarks(com.tormelin.netprotocol.ProtocolData.Response_1027_Card response_1027_card) {
        // Empty remarks leave the existing description text.
        if (!TextUtils.isEmpty(response_1027_card.remarks)) {
            String text = response_1027_card.remarks;
            descView.setText(text);
        }
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    public static class ActivityParams {
        public int sourceType;
        public int requestCode;
        public boolean enabled;
        public String sourceName;
    }
}
