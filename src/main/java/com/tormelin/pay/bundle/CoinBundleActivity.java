/*
 * Shows a two-column grid of coin bundles and an expanded list of rules, both filled from one 3708
 * response that the presenter delivers through showBundles. onCreate inflates the layout and wires
 * the views before it asks the presenter to load, so both adapters exist before any data can
 * arrive. A tap on a bundle's buy button reads the bundle stored on that button. It then sends two
 * analytics reports and runs a recharge action built from the bundle and the saved response's
 * paySource.
 */
package com.tormelin.pay.bundle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ReportSender;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.mvp.vipMember2.RuleAdapter;
import com.tormelin.netprotocol.ProtocolData.ChargeBonus_3708;
import com.tormelin.netprotocol.ProtocolData.Response_3708;
import com.tormelin.pay.AbsPayActivity;
import com.tormelin.pay.PayPolicyPanel;
import com.tormelin.zone.ndaction.RequestPayNdAction;
import com.tormelin.zone.style.view.ExpandableHeightListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CoinBundleActivity extends AbsPayActivity<BundleContract.BundlePresenter> implements BundleContract.BundleView{

    private RecyclerView bundlesView;
    private ExpandableHeightListView rulesView;

    private DailyCoinBundleAdapter2 bundlesAdapter;
    private RuleAdapter rulesAdapter;
    /**
     * Holds the last response passed to showBundles and stays null until then.
     */
    private Response_3708 response;

    private void initData() {
        getPresenter().loadBundles();
    }

    private void initView() {
        new PayPolicyPanel(findViewById(R.id.vip_agreement)).bindPolicies(this);

        bundlesView = findViewById(R.id.bundles);
        bundlesView.setLayoutManager(new GridLayoutManager(this, 2));
        bundlesAdapter = new DailyCoinBundleAdapter2(this);
        bundlesAdapter.setClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The adapter tags each buy button with its bundle under this key, so the tag is
                // the tapped item.
                ChargeBonus_3708 bonusItem = (ChargeBonus_3708) v.getTag(R.id.style_click_wrap_data);

                AnalyticsReporter.reportClickPosition(TrackPositionHelper.buildPositionJsonType4(TrackPositionHelper.getTrackPosition(v) + 100L, bonusItem.itemId));
                new ReportSender.ReportBuilder("Click").setSerial1("20010308").setField1(String.valueOf((int) bonusItem.price)).setField2(String.valueOf(bonusItem.code)).setField3("1").send();
                // paySource comes from the whole response rather than the bundle, and the null
                // check falls back to an empty string when no response has been saved.
                String url = RequestPayNdAction.buildRechargeUrl(bonusItem.code, (int) bonusItem.price, bonusItem.shopItem, bonusItem.id, bonusItem.itemId, (response != null ? response.paySource : ""));
                executeNdAction(url);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        bundlesView.setAdapter(bundlesAdapter);
        rulesView = findViewById(R.id.rules);
        rulesView.setExpanded(true);
        rulesAdapter = new RuleAdapter(this);
        rulesView.setAdapter(rulesAdapter);
    }

    @Override
    public boolean needsRetention() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 99 is passed on as this screen's own result; any other
        // result leaves the screen's result unchanged.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_bundle);
        initView();
        initData();
    }

    @Override
    protected BundleContract.BundlePresenter createPresenter() {
        return new CoinBundlePresenter(this);
    }

    @Override
    public void showBundles(Response_3708 response) {
        bundlesAdapter.setDataArray(response.chargeBonusList);
        rulesAdapter.setDataArray(response.rules);
        // Saved after the adapters are filled, so later clicks can read its paySource.
        this.response = response;
    }
}
