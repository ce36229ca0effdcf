/*
 * Runs a coin recharge shop screen. onCreate wires the views and adapters, then asks the presenter
 * for data, and the presenter answers through showPayData. That call fills the coin item list, the
 * payment channel row and the bonus bundle pager with its page indicator, and starts a promotion
 * countdown. Tapping a coin item selects it and pays at once, tapping a channel only changes the
 * selection, and tapping a bundle's buy button pays for that bonus, all through the presenter. The
 * countdown finishing, or certain child screens returning, triggers a reload, and coupons chosen
 * on the voucher screen are written straight onto the charge items held by the coin adapter.
 */
package com.tormelin.pay.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.CouponItem;
import com.tormelin.R;
import com.tormelin.VoucherActivity;
import com.tormelin.bookread.text.readfile.HGapItemDecorator;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.pay.AbsPay2Activity;
import com.tormelin.pay.CountdownTask;
import com.tormelin.pay.CoinItemAdapter;
import com.tormelin.pay.PayPolicyPanel;

import java.io.Serializable;
import java.util.List;

/**
 * 充值商店
 */
public class CoinShopActivity extends AbsPay2Activity<ShopContract.ShopPresenterApi> implements ShopContract.ShopView, CountdownTask.CountdownListener {

    RecyclerView coinItemsView;
    ViewPager2 bundlePager;
    RecyclerView indicatorView;
    PageIndicatorAdapter<ProtocolData.ChargeBonus> indicatorAdapter;
    CoinItemAdapter coinItemAdapter;
    DailyCoinBundleAdapter bundleAdapter;
    RecyclerView payWaysView;
    PayWayAdapter payWayAdapter;

    TextView chargeTipsView;
    TextView couponRemarkView;

    View couponLayout;

    /**
     * Title area that shows the countdown value on each onTick; it is bound once in onCreate.
     */
    CountdownViewHolder panelTitleHelper;

    /**
     * Created lazily on the first showPayData and reused on every later reload. It may still be
     * null in onDestroy if no data ever arrived.
     */
    private CountdownTask expiryCountdown;//折扣倒计时

    /**
     * Passed to the voucher screen when the coupon row is tapped; onActivityResult matches it to
     * read back the chosen coupon.
     */
    private int voucherRequestCode = 101;

    /**
     * Binds the policy panel and starts the first load; the result comes back later through
     * showPayData.
     */
    private void initData() {
        // 协议
        PayPolicyPanel policyPanel = new PayPolicyPanel(findViewById(R.id.vip_agreement));
        policyPanel.bindPolicies(this);
        getPresenter().loadData();
    }

    /**
     * Fills every panel from one response. lastSelectPay and lastSelectChannel are reselected in
     * their adapters, so a reload shows the same selection the presenter holds.
     */
    @Override
    public void showPayData(ProtocolData.Response_3707 response, ProtocolData.ChargeItem_3707 lastSelectPay, ProtocolData.ThirdPayInfo lastSelectChannel) {
        // The remark colour depends only on response.hasCoupon; the remark text is shown as sent.
        couponRemarkView.setTextColor(Color.parseColor(response.hasCoupon ? "#ff577f" : "#666666"));
        couponRemarkView.setText(response.couponNumRemark);
        couponLayout.setVisibility(View.VISIBLE);

        // 充值项
        coinItemAdapter.setDataArray(response.items);
        coinItemAdapter.setSelectItem(lastSelectPay);
        // 充值渠道
        payWayAdapter.setDataArray(response.payInfoList);
        payWayAdapter.setSelectItem(lastSelectChannel);
        // 赠送
        bundleAdapter.setDataArray(response.chargeBonusList);
        // The indicator appears only for two or more bonus pages. For example, 3 bonuses give 3
        // bars with the first selected, while 1 bonus hides the bar. Because the check needs size
        // > 1, get(0) below always has an element.
        boolean hasIndicator = response.chargeBonusList.size() > 1;
        indicatorView.setVisibility(hasIndicator ? View.VISIBLE : View.GONE);
        if (hasIndicator) {
            indicatorAdapter.setDataArray(response.chargeBonusList);
            indicatorAdapter.setSelectItem(response.chargeBonusList.get(0));//默认选第一页
        }

        // 促销倒计时
        long remainingTime = response.remainingTime;
        if (expiryCountdown == null)
            expiryCountdown = new CountdownTask();
        // The countdown calls back into onTick to update the title and into onFinish when it runs
        // out.
        expiryCountdown.start(remainingTime, this);
    }

    /**
     * When the promotion time runs out, data is loaded again. The resulting showPayData restarts
     * the same countdown with the new remainingTime.
     */
    @Override
    public void onFinish() {
        getPresenter().loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 99 is passed on as this activity's own RESULT_OK to
        // whoever started it.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
        if (requestCode == voucherRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Serializable serializable = data.getSerializableExtra("RESULT_DATA");
                if (serializable instanceof CouponItem) {
                    CouponItem item = (CouponItem) serializable;
                    //更新选中的项的优惠券
                    List<ProtocolData.ChargeItem_3707> items = coinItemAdapter.getItems();
                    if (items != null) {
                        // A coupon id of 0 or less counts as no coupon, so every item falls into
                        // the clearing branch below.
                        boolean hasCoupon = item.id > 0L;
                        for (ProtocolData.ChargeItem_3707 i : items) {
                            //可以用
                            if (i.price >= item.needCharge && hasCoupon && i.canUseCoupon) {
                                i.couponExtIcon = item.couponExtIcon;
                                i.couponRemark = item.couponRemark;
                                i.couponId = item.id;
                            }
                            //不能用就清空
                            else {
                                i.couponExtIcon = "";
                                i.couponRemark = "";
                                i.couponId = 0L;
                            }
                        }
                        // The items were changed in place rather than replaced, so the whole list
                        // is redrawn to show the new coupon fields.
                        coinItemAdapter.notifyDataSetChanged();//更新列表
                    }
                }
            }
        }
        // Reloads after request code 154 or 99 whatever the result code, so the shop reflects
        // changes made on those screens.
        if (requestCode == 154 || requestCode == 99) {
            getPresenter().loadData();//重新获取数据
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coin_shop);

        chargeTipsView = findViewById(R.id.charge_tips);
        // Filled by the inherited helper before the rest of the layout is wired.
        updateChargeTips(chargeTipsView);

        couponRemarkView = find(R.id.coupon_remark);
        bundlePager = findViewById(R.id.coin_bundles);
        bundlePager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        indicatorView = findViewById(R.id.indicator);
        indicatorView.setLayoutManager(new LinearLayoutManager(CoinShopActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // Empty anonymous subclass, because PageIndicatorAdapter is declared abstract.
        indicatorAdapter = new PageIndicatorAdapter<ProtocolData.ChargeBonus>(this) {
        };
        indicatorView.setAdapter(indicatorAdapter);

        //主要用于统一间距
        int spacing = AppUtils.getFrameDpInt(7);
        // Puts a 7dp gap between indicator bars.
        HGapItemDecorator gapItemDecorator  = new HGapItemDecorator();
        gapItemDecorator .setSpacing(spacing);
        indicatorView.addItemDecoration(gapItemDecorator );

        bundleAdapter = new DailyCoinBundleAdapter(this);
        bundlePager.setAdapter(bundleAdapter);
        bundlePager.setOffscreenPageLimit(3);//3个页面长期保持在内存
        //设置页面切换效果
        bundlePager.setPageTransformer(bundleAdapter);

        bundleAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DailyCoinBundleAdapter tags each buy button with its ChargeBonus under
                // style_click_wrap_data; a button without a tag does nothing.
                ProtocolData.ChargeBonus bonus = (ProtocolData.ChargeBonus) v.getTag(R.id.style_click_wrap_data);
                if (bonus != null) {
                    getPresenter().payBonus(bonus);
                }
            }
        });
        //页面切换监听
        bundlePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Moves the indicator selection to the bonus on the new page. If the lookup
                // throws, the error is printed and the indicator keeps its old selection.
                try {
                    ProtocolData.ChargeBonus bonus = bundleAdapter.getItem(position);
                    indicatorAdapter.setSelectItem(bonus);
                    indicatorAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        coinItemsView = findViewById(R.id.coin_items);
        coinItemAdapter = new CoinItemAdapter(this);
        coinItemsView.setAdapter(coinItemAdapter);
        // Forces each row's default width to MATCH_PARENT so coin items span the list width.
        coinItemsView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams lp = super.generateDefaultLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                return lp;
            }
        });
        // There is no separate confirm step: a tap both selects the item and starts payment.
        coinItemAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolData.ChargeItem_3707 item = (ProtocolData.ChargeItem_3707) v.getTag(R.id.style_click_wrap_data);
                getPresenter().selectItem(item);
                // 发起支付
                getPresenter().pay();
            }
        });
        this.panelTitleHelper = new CountdownViewHolder();
        this.panelTitleHelper.bindViews(findViewById(R.id.panel_title));
        payWaysView = findViewById(R.id.pay_ways);
        payWayAdapter = new PayWayAdapter(this);
        payWaysView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        payWaysView.setAdapter(payWayAdapter);
        // Highlights the tapped channel locally and tells the presenter; no payment starts here.
        payWayAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolData.ThirdPayInfo thirdPayInfo = (ProtocolData.ThirdPayInfo) v.getTag(R.id.style_click_wrap_data);
                payWayAdapter.setSelectItem(thirdPayInfo);
                payWayAdapter.notifyDataSetChanged();
                getPresenter().selectPayInfo(thirdPayInfo);
            }
        });
        //初始化数据
        initData();

        couponLayout = find(R.id.coupon_layout);
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the voucher screen for a result under voucherRequestCode; the chosen
                // coupon is applied in onActivityResult.
                VoucherActivity.launchVoucherWithRecharge(getActivity(), voucherRequestCode, Integer.MAX_VALUE, 0, 0L);
            }
        });
    }

    public boolean isSwipeExitEnabled() {
        return true;
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before the activity is torn down; the check covers the case where
        // showPayData never ran.
        if (expiryCountdown != null) {
            expiryCountdown.cancel();//结束定时
        }

        super.onDestroy();
    }

    @Override
    protected ShopContract.ShopPresenterApi createPresenter() {
        // The presenter gets this activity as its ShopView, which is how showPayData gets called.
        return new ShopPresenter(this);
    }

    /**
     * Forwards each countdown value unchanged to the title helper.
     */
    @Override
    public void onTick(long value) {
        if (panelTitleHelper != null) {
            panelTitleHelper.showCountdown(value);
        }
    }
}
