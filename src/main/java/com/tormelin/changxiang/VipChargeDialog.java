/*
 * Shows a bottom sheet for buying VIP or SVIP plans from a 10301 response. The constructor wires
 * up the tabs, the plan list, the agreement checkbox and the buy button. selectTab swaps the
 * adapter's items, its view type and the button states for the chosen tab. The buy button checks
 * consent, asks PayManager2 for a pay group, then hands the single selected item to the caller's
 * PayCallback. A success listener registered on PayManager2 dismisses the dialog and notifies the
 * callback, and onDismiss unregisters it.
 */
package com.tormelin.changxiang;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.DrawableTextView;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.html.HtmlPreprocessor;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.view.ExpandableHeightListView;
import com.ralmetix.app.PayManager2;
import app.util.PayConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * The constructor reads holder fields right after super, so the holder must already be bound by
 * then.
 */
public class VipChargeDialog extends BottomPopup<VipChargeDialog.VipChargeViewHolder> {

    /**
     * onPayRequested gets the pay group value plus the chosen item's and the response's purchase
     * data; onSuccess runs after PayManager2 reports success and the dialog has been dismissed.
     */
    public interface PayCallback {
        void onPayRequested(int payWay,
                            String actionUrl,
                            String password,
                            int money,
                            String lastBuyItemId,
                            String lastBuyToken,
                            int vipUpgradeMode);

        void onSuccess();
    }

    private final int defaultTab = 3;

    private final int fixedTab = 14;

    /**
     * Base analytics position id that clicks report plus an offset: 1 for the VIP tab, 2 for the
     * SVIP tab, 3 for buy, 4 for the agreement toggle; it stays 0 until setSourceId is called.
     */
    private long sourceId;
    private PayCallback listener;

    private final ProtocolData.Response_10301 response;
    /**
     * Tallest content height seen so far, capped at 260dp, kept across tab switches so the
     * container does not shrink when a shorter list is shown.
     */
    int listHeight = 0;
    ChargeAdapter chargeAdapter;

    public VipChargeDialog(Activity context, ProtocolData.Response_10301 response) {
        this(context, response, 0);
    }

    public VipChargeDialog(final Activity context, ProtocolData.Response_10301 response, int from) {
        super(context);
        chargeAdapter = new ChargeAdapter(context);
        this.response = response;
        VipChargeViewHolder holder = getViewHolder();
        // When support_vip_upgrade is false, both the tab strip and the SVIP note panel are
        // hidden; selectTab reads the same flag again for button states.
        boolean isSupportVipUpgrade = ResourceUtil.getBoolean2(R.bool.support_vip_upgrade);
        holder.vipTabsView.setVisibility(isSupportVipUpgrade ? View.VISIBLE : View.GONE);
        holder.svipNotePanel.setVisibility(isSupportVipUpgrade ? View.VISIBLE : View.GONE);
        holder.itemsList.setAdapter(chargeAdapter);
        holder.tabVipView.setText(response.vipTitle);
        holder.tabSvipView.setText(response.svipTitle);

        // Fills the upgrade info line with the highlighted up-month count, or 0 when the response
        // has no upgrade info.
        String txt = ResourceUtil.getString(R.string.Svip_tab_info_9).replace("", "");
        String txt2 = String.format(txt, HtmlPreprocessor.highlight(String.valueOf(response.vipUpSvipInfo == null ? 0 : response.vipUpSvipInfo.vipUpMonth), ""));
        CharSequence csq = ContentFormatter.format(txt2);

        holder.vipUpInfoView.setText(csq);

        // from picks the start: 0 is the VIP tab, 1 the SVIP tab with regular items, 2 the SVIP
        // tab with upgrade items. It is clamped to a tab index, so from=2 gives index 1 (SVIP)
        // while selectTab still gets 2, and a negative value becomes 0.
        int switchTab = from;
        switchTab = Math.max(0, Math.min(switchTab, holder.tabViews.length - 1));
        selectTab(holder.tabViews[switchTab], from);

        holder.readedView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Toggling consent enables the buy button to match; this handler only looks at the
                // consent state, not at whether the plan is buyable.
                AnalyticsReporter.reportClickPositionTime(sourceId + 4);
                holder.readedView.setSelected(!holder.readedView.isSelected());
                holder.doOpenView.setEnabled(holder.readedView.isSelected());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tab clicks always open the SVIP tab with its regular items (switchFrom 1); the
                // upgrade set is reached only through the switch button.
                AnalyticsReporter.reportClickPositionTime(sourceId + (v == holder.tabVipView ? 1 : 2));
                selectTab(v, v == holder.tabVipView ? 0 : 1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        for (View tabView : holder.tabViews) {
            tabView.setOnClickListener(l);
        }

        holder.itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: marks the tapped item and redraws so rows can restyle.
                ProtocolData.Response_10301_ChargeItem selectedItem = chargeAdapter.getItem(position);
                chargeAdapter.setSelectItem(selectedItem);
                chargeAdapter.notifyDataSetChanged();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // The pay-way row stays hidden; the payment method comes from PayManager2.selectPay when
        // buying.
        holder.payWaysLayout.setVisibility(View.GONE);

        holder.goSvipView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens the SVIP web page through the action dispatcher only when the response
                // carries a non-empty URL; otherwise the tap is only tracked.
                if(response != null && response.vipUpSvipInfo != null && !StringUtil.isEmpty(response.vipUpSvipInfo.svipWebUrl)){
                    NdActionDispatcher.create(context).dispatch(null, response.vipUpSvipInfo.svipWebUrl, null, null, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        holder.switchVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The tag holds whether the upgrade set is showing, as written by selectTab's SVIP
                // branch; flipping it reselects the SVIP tab with switchFrom 2 (upgrade) or 1
                // (regular).
                boolean isSvip = (boolean) v.getTag();
                isSvip = !isSvip;
                v.setTag(isSvip);
                selectTab(holder.tabSvipView, isSvip ? 2 : 1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        holder.vipUpInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // This view is visible only when vipUpSvipInfo is non-null (see selectTab), which
                // VipUpInfoPopup needs because it reads that object's fields directly.
                new VipUpInfoPopup(context, response.vipUpSvipInfo).showAtView(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        holder.doOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Without consent the tap shows a toast and stops; every exit path still calls
                // trackViewOnClick.
                if (!holder.readedView.isSelected()) {
                    ToastHelper.queueShortRes(R.string.read_tip);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                AnalyticsReporter.reportClickPositionTime(sourceId + 3);
                // A null pay group means no payment option is available, so nothing is requested.
                PayConfig.ProductGroup payGroup = PayManager2.selectPay(12, true);
                if (payGroup == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                ProtocolData.Response_10301_ChargeItem selectedItem = null;
                // A payment is requested only when exactly one item is selected and a callback is
                // set; zero or several selected items leave the tap with analytics only.
                List<ProtocolData.Response_10301_ChargeItem> list = chargeAdapter.getSelectItems();
                if (list.size() == 1) {
                    selectedItem = list.get(0);
                }
                if (selectedItem != null && listener != null) {
                    // The pay group's minVersion is passed as payWay, and the item's shopItem,
                    // itemId and needMoney as actionUrl, password and money; the last three values
                    // come from the response.
                    listener.onPayRequested(
                            payGroup.minVersion,
                            selectedItem.shopItem,
                            selectedItem.itemId,
                            selectedItem.needMoney,
                            VipChargeDialog.this.response.lastBuyItemId,
                            VipChargeDialog.this.response.lastBuyToken,
                            VipChargeDialog.this.response.vipUpgradeMode);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Builds the two agreement links joined by the localized "and". content, without spaces,
        // becomes the displayed text, and linkStr, with spaces, goes to setLinkTextWithOptions
        // with the uniform_text_21 color.
        String vipTip = ResourceUtil.getString(R.string.vip_tip);
        String vipTipAgreement = ResourceUtil.getString(R.string.vip_tip_agreement);
        vipTipAgreement = HtmlPreprocessor.buildLink(vipTip, vipTipAgreement);
        String autoTip = ResourceUtil.getString(R.string.auto_tip);
        String autoTipAgreement = ResourceUtil.getString(R.string.auto_tip_agreement);
        autoTipAgreement = HtmlPreprocessor.buildLink(autoTip, autoTipAgreement);
        String linkStr = vipTipAgreement + " " + ResourceUtil.getString(R.string.and_string) + " " + autoTipAgreement;
        String content = vipTipAgreement + ResourceUtil.getString(R.string.and_string) + autoTipAgreement;
        holder.agreementView.setText(ViewHelper.buildLinkText(mContext, content));
        ViewHelper.setLinkTextWithOptions(mContext, holder.agreementView, linkStr, null, ResourceUtil.getColor(R.color.uniform_text_21), false);

        // Stays registered on PayManager2 while the dialog is open. On success the dialog
        // dismisses first, then the callback's onSuccess runs; onDismiss clears this listener.
        PayManager2.setSuccessListener(new PayManager2.PaySuccessListener() {
            @Override
            public void onSuccess() {
                VipChargeDialog.this.dismiss();
                listener.onSuccess();
            }
        });
    }

    /**
     * Set this before a payment can succeed: the success listener calls listener.onSuccess
     * directly, while the buy button just skips the call when listener is null.
     */
    public void setListener(PayCallback listener) {
        this.listener = listener;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    protected VipChargeViewHolder createViewHolder() {
        return new VipChargeViewHolder();
    }

    /**
     * Measures the container with the list fully expanded to get its natural height. It then
     * collapses the list back to wrap_content and pins the container to min(max(previous,
     * measured), 260dp). Example: 300px then 200px keeps 300px, and a measure above 260dp is
     * capped at 260dp.
     */
    private void adjustListHeight() {
        VipChargeViewHolder holder = getViewHolder();
        holder.itemsList.setExpanded(true);
        holder.tabsContentView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int measuredHeight = holder.tabsContentView.getMeasuredHeight();

        holder.itemsList.setExpanded(false);
        holder.itemsList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        listHeight = Math.min(listHeight = Math.max(listHeight, measuredHeight), AppUtils.getFrameDpInt(260));
        holder.tabsContentView.getLayoutParams().height = listHeight;
        holder.tabsContentView.requestLayout();
    }

    /**
     * switchFrom is 0 for VIP, 1 for regular SVIP and 2 for upgrade SVIP, and only the value 2
     * changes SVIP behavior. The method updates the tab highlight, note panel, items, adapter view
     * type and button states, then recomputes the height.
     */
    private void selectTab(View tabView, int switchFrom) {
        VipChargeViewHolder holder = getViewHolder();
        for (View tab : holder.tabViews) {
            tab.setSelected(tabView == tab);
        }

        boolean hideUpgradePanel = !ResourceUtil.getBoolean2(R.bool.support_vip_upgrade);
        boolean isSvipTab = tabView == holder.tabSvipView;
        holder.svipNotePanel.setVisibility(hideUpgradePanel || !isSvipTab ? View.GONE : View.VISIBLE);

        // In the VIP branch, consent and buy are enabled only when upgrade support is off or
        // vipBtn reports VIP as buyable; buy also needs consent.
        if (!isSvipTab) {
            holder.vipUpInfoView.setVisibility(View.GONE);
            setChargeItems(response.vipItems);
            chargeAdapter.setViewType(0);
            boolean buttonVisible = holder.readedView.isSelected() && (hideUpgradePanel || response.vipBtn != null && response.vipBtn.vipIsBuy);
            holder.doOpenView.setEnabled(buttonVisible);
            holder.readedView.setEnabled(hideUpgradePanel || response.vipBtn != null && response.vipBtn.vipIsBuy);
        } else {
            // 是否有上升vip信息
            boolean hasVipUpSvipInfo = response.upVipItems != null && response.upVipItems.size() > 0
                    && response.vipUpSvipInfo != null && response.vipUpSvipInfo.vipUpMonth > 0;
            // 上升值
            holder.vipUpInfoView.setVisibility(!hasVipUpSvipInfo || switchFrom != 2 ? View.GONE : View.VISIBLE);
            // 展示套餐是否是上升vip套餐
            boolean upSvipGroup = hasVipUpSvipInfo && switchFrom == 2;
            // 套餐ui类型 0-默认 1-上升vip
            chargeAdapter.setViewType(upSvipGroup ? 1 : 0);
            // The upgrade set shows only when upgrade items exist, vipUpMonth is positive and
            // switchFrom is 2. Example: upVipItems non-empty, vipUpMonth 3, switchFrom 1 gives the
            // regular items, with the switch button visible and labelled Svip_tab_button_2.
            setChargeItems(upSvipGroup ? response.upVipItems : response.items);

            holder.switchVipView.setText(upSvipGroup ? R.string.Svip_tab_button_1 : R.string.Svip_tab_button_2);
            holder.switchVipView.setVisibility(hasVipUpSvipInfo ? View.VISIBLE : View.GONE);
            // Stores the current group so the switch click handler can flip it.
            holder.switchVipView.setTag(upSvipGroup);

            // Buyability for the group on show is upSvipIsBuy for the upgrade set and svipIsBuy
            // otherwise; a null vipBtn counts as not buyable unless upgrade support is off.
            boolean enable = hideUpgradePanel || (upSvipGroup ? (response.vipBtn != null && response.vipBtn.upSvipIsBuy)
                    : (response.vipBtn != null && response.vipBtn.svipIsBuy));

            boolean buttonVisible = holder.readedView.isSelected() && (hideUpgradePanel || enable);
            holder.doOpenView.setEnabled(buttonVisible);
            holder.readedView.setEnabled(hideUpgradePanel || enable);
        }
        // Runs after the items change so the container height fits the new list.
        adjustListHeight();
    }

    /**
     * items must be non-null since size() is called. The first item is preselected, and an empty
     * list makes no selection call here.
     */
    private void setChargeItems(List<ProtocolData.Response_10301_ChargeItem> items) {
        chargeAdapter.setDataArray(items);
        if (items.size() > 0) {
            chargeAdapter.setSelectItem(items.get(0));
        }
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_chang_xiang_vip_cahrge, null);
    }

    /**
     * Unregisters the success listener before the base dismiss logic, so a later success cannot
     * reach this dialog.
     */
    @Override
    protected void onDismiss() {
        PayManager2.setSuccessListener(null);
        super.onDismiss();
    }

    /**
     * Finds every view of the charge layout once in bind and gives the buy button and tabs
     * state-based styling. It also treats the two pay-way views as a mutually exclusive pair.
     */
    public static class VipChargeViewHolder implements BottomPopupHolder, View.OnClickListener {

        ExpandableHeightListView itemsList;
        DrawableTextView wxPayView;
        DrawableTextView aliPayView;
        LinearLayout payWaysLayout;
        TextView readedView;
        TextView doOpenView;
        View goSvipView;
        public TextView switchVipView;
        public TextView vipUpInfoView;
        View[] tabViews;
        TextView tabVipView;
        TextView tabSvipView;
        private View svipNotePanel;
        // 菜单项容器
        View tabsContentView;
        private View vipTabsView;
        private TextView agreementView;

        @Override
        public void bind(View rootView) {
            itemsList = rootView.findViewById(R.id.items);
            itemsList.setExpanded(false);
            itemsList.setTouchable(true);

            tabsContentView = rootView.findViewById(R.id.tabs_content);
            vipTabsView = rootView.findViewById(R.id.vip_tabs);

            wxPayView = rootView.findViewById(R.id.wx_pay);
            aliPayView = rootView.findViewById(R.id.ali_pay);
            payWaysLayout = rootView.findViewById(R.id.pay_ways);
            readedView = rootView.findViewById(R.id.readed);
            // Consent starts checked, so the buy button can be enabled on first show.
            readedView.setSelected(true);
            goSvipView = rootView.findViewById(R.id.go_svip);
            switchVipView = rootView.findViewById(R.id.switch_vip);
            vipUpInfoView = rootView.findViewById(R.id.vip_up_info);
            doOpenView = rootView.findViewById(R.id.do_open);
            agreementView = rootView.findViewById(R.id.txt_agreement);
            // The buy button's background and text color follow its enabled state, which the
            // dialog's setEnabled calls drive.
            ViewCompat.setBackground(doOpenView, DrawableFactory.createEnabledSelector(
                    DrawableFactory.createRoundRect(rootView.getContext(), Color.parseColor(""), 0),
                    doOpenView.getContext().getResources().getDrawable(R.drawable.bg_btn_open_vip)
            ));
            doOpenView.setTextColor(ColorStateUtils.enabledColors(Color.parseColor(""), ResourceUtil.getColor(R.color.uniform_text_1)));


            svipNotePanel = rootView.findViewById(R.id.panel_svip_note);
            tabSvipView = rootView.findViewById(R.id.tab_svip);
            // Tab text and background follow the selected state that selectTab sets.
            tabSvipView.setTextColor(ColorStateUtils.selectedColors(ResourceUtil.getColor(R.color.uniform_text_21), Color.parseColor("")));
            Drawable d = DrawableFactory.createSelectedSelector(
                    DrawableFactory.createRoundRect(rootView.getContext(), Color.parseColor(""), 0),
                    DrawableFactory.createRoundRect(rootView.getContext(), Color.parseColor(""), 0)
            );
            ViewCompat.setBackground(tabSvipView, d);
            tabVipView = rootView.findViewById(R.id.tab_vip);

            tabVipView.setTextColor(ColorStateUtils.selectedColors(ResourceUtil.getColor(R.color.uniform_text_21), Color.parseColor("")));

            Drawable vipTabDrawable = DrawableFactory.createSelectedSelector(
                    DrawableFactory.createRoundRect(rootView.getContext(), Color.parseColor(""), 0),
                    DrawableFactory.createRoundRect(rootView.getContext(), Color.parseColor(""), 0)
            );
            ViewCompat.setBackground(tabVipView, vipTabDrawable);
            // Array order fixes the indexes, 0 for VIP and 1 for SVIP, which the constructor's
            // clamp of from relies on.
            tabViews = new View[]{tabVipView, tabSvipView};

            wxPayView.setOnClickListener(this);
            aliPayView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            // Only the two pay-way views are handled; selecting one clears the other.
            if (id == R.id.ali_pay || id == R.id.wx_pay) {
                aliPayView.setSelected(v == aliPayView);
                wxPayView.setSelected(v == wxPayView);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
