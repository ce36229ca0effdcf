/*
 * Drives the recharge panel: bindAmountInfo inflates the panel from its stub on first use, fills
 * the pay button, tips and foot links from the amount data, then overlays the details of the
 * selected payment tab. The selected tab type is kept in private preferences, so a tab clicked
 * once is chosen again on later binds. Clicks on the pay button, foot links and options go to the
 * listener as action URIs, and onReady is signalled once the panel's layout is settled. The view
 * fields stay null until the first visible bind, and refreshChannels and refreshTheme return early
 * until then.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.CurlUtil;
import com.tormelin.common.view.MeasureUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.ReadSettings;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.creator.RecyclerViewRefresher;

import java.util.ArrayList;

public class PayPanel {

    public static final String PREFERENCE_NAME = "pay_preference";
    public static final String TAB_TYPE_KEY = "pay_tab_type";

    /**
     * Null until bindAmountInfo inflates panelStub; the other view fields are set only after that.
     */
    View panelView;
    ViewStub panelStub;

    TextView goToGpView;
    TextView chargeTipView;
    TextView chargeTip2View;
    RecyclerView footLinksView;
    FootLinkAdapter footLinkAdapter;
    RecyclerView payChannelsView;
    PayTabAdapter payTabAdapter;
    HGapItemDecorator channelDecorator;
    TextView optionsView;

    /**
     * Receives action URIs and onReady calls; it is also given to the tab adapter as its tab click
     * callback.
     */
    private PayPanelListener listener;
    /**
     * Last value passed to bindAmountInfo, read by getSelectedTab and refreshChannels; it may be
     * null.
     */
    private ProtocolData.Response_20002_AmountNotEnough amountInfo;

    private Context context;

    public PayPanel(View view, PayPanelListener listener) {
        context = view.getContext();
        panelStub = view.findViewById(R.id.panel_pay_stub);
        this.listener = listener;

        // panelView is still null here, so this call returns at once; the views are set up when
        // bindAmountInfo first inflates the stub.
        initViews(panelView);
    }

    private void bindThirdPayment(ProtocolData.Response_20002_ThirdPayment paymentInfo) {
        // A null payment hides the foot links and both tips, but leaves the pay button's text and
        // tag unchanged.
        ArrayList<ProtocolData.Response_20002_FootLink> footLinks = paymentInfo == null ? null : paymentInfo.footLinks;
        boolean showFootLinks = footLinks != null && footLinks.size() > 0;
        footLinksView.setVisibility(showFootLinks ? View.VISIBLE : View.GONE);
        if (showFootLinks) {
            footLinkAdapter.setDataArray(footLinks);
        }

        String chargeTip = paymentInfo == null ? "" : paymentInfo.chargeTip;
        boolean isShowChargeTip = !StringUtil.isEmpty(chargeTip);
        chargeTipView.setVisibility(isShowChargeTip ? View.VISIBLE : View.GONE);
        if (isShowChargeTip) {
            chargeTipView.setText(chargeTip);
        }

        String chargeTipSupply = paymentInfo == null ? "" : paymentInfo.chargeTip2;
        boolean isShowChargeTipSupply = !StringUtil.isEmpty(chargeTipSupply);
        chargeTip2View.setVisibility(isShowChargeTipSupply ? View.VISIBLE : View.GONE);
        if (isShowChargeTipSupply) {
            chargeTip2View.setText(chargeTipSupply);
        }

        // The user data flag is set whenever any payment object is bound, even if its fields are
        // empty.
        if (paymentInfo != null) {
            AppUtils.setUserDataFlag(true);
        }

        if (paymentInfo != null) {
            if (!StringUtil.isEmpty(paymentInfo.chargeDesc)) {
                // The button text changes only when chargeDesc is present, with the money tip
                // appended when given; the tag is set either way, and a null URL makes the click
                // do nothing.
                goToGpView.setText(paymentInfo.chargeDesc + (StringUtil.isEmpty(paymentInfo.charageMoneyTip) ? "" : paymentInfo.charageMoneyTip));
            }

            goToGpView.setTag(paymentInfo.chargeUrl);
        }
    }

    private void initViews(View panelView) {
        if (panelView == null)
            return;

        Context context = panelView.getContext();

        goToGpView = panelView.findViewById(R.id.goToGp);
        goToGpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click goes on only when AppUtils.isFrameEnabled accepts this view's hash
                // code with 1000; otherwise it is dropped.
                if (!AppUtils.isFrameEnabled(view.hashCode(), 1000))
                    return;

                // The tag holds the chargeUrl set in bindThirdPayment; if there is no tag, nothing
                // is sent.
                Object tag = view.getTag();
                if (tag != null) {
                    String uri = tag.toString();
                    listener.executeNdAction(uri);
                }
            }
        });

        chargeTipView = panelView.findViewById(R.id.charge_tip);
        chargeTip2View = panelView.findViewById(R.id.charge_tip_2);

        footLinksView = panelView.findViewById(R.id.foot_links);
        footLinkAdapter = new FootLinkAdapter(context);
        footLinkAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the foot link stored on the item view under style_click_wrap_data; an item
                // without one is ignored.
                ProtocolData.Response_20002_FootLink cacheData = (ProtocolData.Response_20002_FootLink) view.getTag(R.id.style_click_wrap_data);

                if (cacheData != null) {
                    listener.executeNdAction(cacheData.linkUrl);
                }
            }
        });
        footLinksView.setAdapter(footLinkAdapter);
        footLinksView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Gives every row full width, because the default vertical parameters wrap
                // content.
                RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                return params;
            }
        });
        footLinksView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 16dp above every link, including the first.
                outRect.top = AppUtils.getFrameDpInt(16);
            }
        });

        payChannelsView = panelView.findViewById(R.id.pay_channels);
        payTabAdapter = new PayTabAdapter(context);
        payTabAdapter.setTabClickCallback(listener);
        payChannelsView.setAdapter(payTabAdapter);
        payChannelsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        payChannelsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Signals onReady on every scroll state change of the channel row.
                listener.onReady();
            }
        });

        channelDecorator = new HGapItemDecorator();
        payChannelsView.addItemDecoration(channelDecorator);

        payTabAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ProtocolData.Response_20002_Tab cacheData = (ProtocolData.Response_20002_Tab) view.getTag(R.id.style_click_wrap_data);

                if (cacheData != null) {
                    // The clicked type is saved first, so getSelectedTab picks this tab again on
                    // later binds.
                    saveTabType(cacheData.type);

                    payTabAdapter.setSelectedType(cacheData.type);
                    payTabAdapter.notifyDataSetChanged();

                    // The tab's own payment info replaces the tips, links and button action shown
                    // for the previous tab.
                    bindThirdPayment(cacheData.thirdPaymentInfo);

                    View panel = PayPanel.this.panelView;
                    // Remeasures at the current width: if the height is unchanged, the layout is
                    // already right and onReady fires; otherwise a relayout is requested through
                    // BookReadReceiver.
                    if (MeasureUtil.measureHeightForWidth(panel, panel.getWidth()) == PayPanel.this.panelView.getHeight()) {
                        listener.onReady();
                    } else {
                        BookReadReceiver.sendRequestLayout();
                    }
                }
            }
        });

        optionsView = panelView.findViewById(R.id.options);
        // The resource string is parsed as HTML, so its markup styles the options text.
        optionsView.setText(Html.fromHtml(context.getString(R.string.more_recharge_options)));
        optionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isFrameEnabled(view.hashCode(), 1000))
                    return;

                Object tag = view.getTag();
                if (tag != null) {
                    String uri = tag.toString();
                    listener.executeNdAction(uri);
                }
            }
        });

        applyTheme();
    }

    private ProtocolData.Response_20002_Tab getSelectedTab() {
        // With no data or no tabs there is nothing to select.
        if (amountInfo == null || amountInfo.chargeTabInfo == null || amountInfo.chargeTabInfo.size() == 0) {
            return null;
        }

        int selectedType = getSavedTabType();
        // Falls back to the first tab when no tab matches the saved type, which defaults to 0.
        // With tab types 2 and 5, a saved 5 picks the second tab, and a saved 0 or 7 picks the
        // first.
        ProtocolData.Response_20002_Tab selectedTab = amountInfo.chargeTabInfo.get(0);
        for (ProtocolData.Response_20002_Tab tab : amountInfo.chargeTabInfo) {
            if (tab.type == selectedType) {
                selectedTab = tab;
                break;
            }
        }

        return selectedTab;
    }

    private int getSavedTabType() {
        SharedPreferences sHistoryPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sHistoryPreferences.getInt(TAB_TYPE_KEY, 0);
    }

    private void saveTabType(int type) {
        SharedPreferences sHistoryPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getSavedTabType already sees the new type.
        sHistoryPreferences.edit().putInt(TAB_TYPE_KEY, type).apply();
    }

    private void applyTheme() {
        // Colours follow the mode at the time of the call, so a mode switch only shows after
        // applyTheme runs again.
        boolean isDayMode = ReadSettings.getInstance().isDayMode();

        int bubbleTextColor = Color.parseColor(isDayMode ? "#999999" : "#5C5C5C");

        // Builds the pay button's two-colour left-to-right gradient; new drawables are created on
        // each call.
        GradientDrawable payButtonDrawable = DrawableFactory.createGradientDrawableStroked(context,
                new int[]{
                        Color.parseColor(isDayMode ? "#7584e9" : "#384070"),
                        Color.parseColor(isDayMode ? "#72a4f5" : "#3b507d")
                },
                GradientDrawable.Orientation.LEFT_RIGHT,
                0, 0, AppUtils.getFrameDpInt(20)
        );

        ViewCompat.setBackground(goToGpView, payButtonDrawable);
        goToGpView.setTextColor(isDayMode ? Color.WHITE : Color.parseColor("#8f9094"));
        chargeTipView.setTextColor(isDayMode ? Color.WHITE : Color.parseColor("#8f9094"));
        ViewCompat.setBackground(chargeTipView, ReadDrawableFactory.createRedBadgeDrawable(context, AppUtils.getFrameDpInt(7)));
        ViewCompat.setBackground(chargeTip2View, ReadDrawableFactory.createRedBadgeDrawable(context, AppUtils.getFrameDpInt(7)));

        chargeTip2View.setTextColor(isDayMode ? Color.WHITE : Color.parseColor("#8f9094"));

        // Rebinds the visible rows of both lists so they take the current mode.
        RecyclerViewRefresher.refreshVisibleItems(footLinksView);
        RecyclerViewRefresher.refreshVisibleItems(payChannelsView);

        optionsView.setTextColor(bubbleTextColor);
    }

    public void refreshChannels() {
        // Needs both an inflated panel and bound data; otherwise nothing happens.
        if (panelView == null || amountInfo == null) {
            return;
        }

        payTabAdapter.setDataArray(amountInfo.chargeTabInfo);

        ProtocolData.Response_20002_Tab selectedTab = getSelectedTab();
        if (selectedTab != null) {
            payTabAdapter.setSelectedType(selectedTab.type);
        }

        // Before the first layout the width is 0, so the screen width is used instead. For a 1080
        // width with 40 padding on each side, the channels must fit into 1000.
        int viewWidth = panelView.getWidth();
        if (viewWidth == 0) {
            viewWidth = CurlUtil.getScreenWidth();
        }
        int textViewWidth = viewWidth - panelView.getPaddingLeft() - panelView.getPaddingRight();
        boolean fitResult = HGapItemDecorator.resizeToFit(payChannelsView, channelDecorator, textViewWidth);

        // onReady fires only when resizeToFit returns true.
        if (fitResult) {
            listener.onReady();
        }
    }

    public void bindAmountInfo(ProtocolData.Response_20002_AmountNotEnough amountInfo) {
        // Stored before the checks, so refreshChannels sees this value even when the panel is
        // hidden below.
        this.amountInfo = amountInfo;

        // No data, or data that carries newShopScreen, hides the panel instead of showing it.
        if (amountInfo == null || amountInfo.newShopScreen != null) {
            if (panelView != null) {
                panelView.setVisibility(View.GONE);
            }
            return;
        }

        // A ViewStub can be inflated only once, so inflation and view setup run only while
        // panelView is still null.
        if (panelView == null) {
            panelView = panelStub.inflate();
            initViews(panelView);
        }
        panelView.setVisibility(View.VISIBLE);

        ProtocolData.Response_20002_ThirdPayment thirdPayInfo = null;
        if (amountInfo != null) {
            // Copies the amount data's top-level fields into a payment object, so one binding
            // method serves both the defaults and each tab.
            thirdPayInfo = ProtocolData.getInstance().new Response_20002_ThirdPayment();
            thirdPayInfo.charageMoneyTip = amountInfo.charageMoneyTip;
            thirdPayInfo.chargeUrl = amountInfo.chargeUrl;
            thirdPayInfo.chargeDesc = amountInfo.chargeDesc;
            thirdPayInfo.chargeTip = amountInfo.chargeTip;
            thirdPayInfo.chargeTip2 = amountInfo.chargeTip2;
            thirdPayInfo.footLinks = amountInfo.footLinks;
        }
        bindThirdPayment(thirdPayInfo);

        boolean showTabInfo = amountInfo.chargeTabInfo != null && amountInfo.chargeTabInfo.size() > 0;
        payChannelsView.setVisibility(showTabInfo ? View.VISIBLE : View.GONE);
        // When tabs exist, the selected tab's payment info is bound over the defaults; a tab
        // without it hides the tips and links again.
        if (showTabInfo) {
            ProtocolData.Response_20002_Tab selectedTab = getSelectedTab();
            if (selectedTab != null) {
                bindThirdPayment(selectedTab.thirdPaymentInfo);
            }
        }

        // Fixed action URI that the options click sends to the listener.
        optionsView.setTag("ndaction:rechargecoin(pickchannel=1 )");
    }

    public void refreshTheme() {
        // applyTheme uses the panel's views, which do not exist before the first inflation.
        if (panelView == null)
            return;

        applyTheme();
    }

    /**
     * Adds the action URI handler to the page callback whose onReady the panel signals.
     */
    public interface PayPanelListener extends ViewPage.Callback {
        void executeNdAction(String uri);
    }
}
