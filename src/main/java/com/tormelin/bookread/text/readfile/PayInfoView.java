/*
 * Shows the chapter-unlock panel. It fills in the balances, the unlock and coupon buttons, the VIP
 * speed hint, the rewarded-ad entry and three sub-panels from either an Action_20018_Response or a
 * BuyResponse, then recolors everything for day or night reading. bindData stores the response and
 * chapter and sets texts and visibility. It hands the unlock options to UnlockPanelHolder and the
 * shortfall info to PayPanel and CoinPackPanel, and it ends with setColor. The unlock, coupon and
 * charge paths end in BookReadReceiver.reloadChapterWithType with a bit set from buildFlags.
 * Unlocks reload at once; charges reload from a PayManager2 success listener installed by
 * listenForRecharge. View tags under R.id.style_click_wrap_data carry state between steps, and
 * onFinishInflate must run before bindData or setColor because it looks up every child and creates
 * the panel controllers.
 */
package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;

import com.tormelin.util.ActivityUtils;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.advertise.AdFullEventListener;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdUnitConverter;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseRequester;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ReportSender;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.ViewerActivity;
import com.tormelin.changdulib.FileLogger;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.ViewTagBinder;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Action_20018_Response;
import com.tormelin.netprotocol.ProtocolData.AdmobAdDto20018;
import com.tormelin.netprotocol.ProtocolData.BuyResponse;
import com.tormelin.netprotocol.ProtocolData.ChargeBonus;
import com.tormelin.netprotocol.ProtocolData.ChargeItem_3707;
import com.tormelin.netprotocol.ProtocolData.MulityWMLInfo;
import com.tormelin.netprotocol.ProtocolData.ThirdPayInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.pay.shop.PayHelper;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.setting.ReadSettings;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.ui.util.SpannableUtil;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.LoadListener;
import com.tormelin.zone.sessionmanage.UserSession;
import com.ralmetix.app.PayManager2;

import java.util.List;

import app.util.PayConfig;
import app.util.PayManager;

/**
 * Child views must exist in the inflated layout. vipPanel and vipTip are null-checked so a layout
 * may leave them out, while the other children are used without checks.
 */
public class PayInfoView extends LinearLayout implements ViewPage.HitTestable {
    public static final boolean DEBUG = false;
    private static final String LOG_TAG = "payInfoView";
    /**
     * Key of the int read from MmkvHelper.getDefault() in bindData, where it is compared with
     * lastPayIndex to decide whether the check hint is ticked again.
     */
    public static String CHAPTER_INDEX_KEY = "PAY_CHAPTER_INDEX";
    /**
     * bindData puts this tag on unlockMsg for a BuyResponse with resultState 10015, and setColor
     * then colors that message red. buildFlags adds bit 4 when unlockHint carries this value.
     */
    public static final String DISPENSE_TAG = "DISPENSE_XML_ND_NEWUSER";
    /**
     * updateSpeedHint puts this tag on unlockHint when a speed description exists. It adds bit 8
     * in buildFlags and makes buyWithFlags leave the user-data flag untouched.
     */
    public static final String UNLOCK_SPEED_TAG = "UNLOCK_VIP_SPEED";
    /**
     * Static, so the check-hint choice is shared by every instance and survives rebinding. The
     * panel click sets it to the toggled state, and bindData resets it to true when the chapter or
     * the stored pay index changes.
     */
    private static boolean autoCheckHint = true;
    /**
     * Last response passed to bindData. The refresh button checks its type to choose the reload
     * argument.
     */
    private BaseNdData ndData;
    private UnlockPanelHolder unlockController;
    private PayPanel shopController;
    private CoinPackPanel chargeController;
    private TextView unlockButton;
    private TextView couponUnlockButton;
    TextView balanceTitle;
    View balanceDivider;
    TextView unlockHint;
    TextView checkHint;
    TextView unlockMsg;
    View checkHintPanel;
    ImageView checkHintImage;

    View vipPanel;
    TextView vipText;
    ImageView vipTip;

    View watchAdView;
    TextView adTitle;
    TextView adQuantity;

    /**
     * Receives onPanelChanged when a sub-panel is ready, when the unlock check state changes and
     * when the check hint is toggled.
     */
    private PayPanelItem changeListener;

    public ChapterInfo bookInfo;
    TextView coinsText;
    TextView giftsText;
    TextView refreshButton;
    /**
     * Mode seen on the previous setColor call. It starts false, so a first setColor in day mode
     * also refreshes the sub-panel themes.
     */
    boolean dayMode;
    /**
     * bindData compares this with prevChapterIndex but never writes it itself.
     */
    public static int lastChapterIndex;
    /**
     * Values from the previous bindData, shared by all instances, used to detect a new chapter or
     * a changed stored pay index.
     */
    static int prevChapterIndex, lastPayIndex;

    public PayInfoView(Context context) {
        super(context);
        init(context);
    }

    public PayInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PayInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = getContext();

        unlockButton = findViewById(R.id.unlock);
        couponUnlockButton = findViewById(R.id.coupon_unlock);
        unlockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.reportClickPositionTime(50040000L);
                // Passes bit 64. With no tag on unlockHint, buildFlags adds 2, so the chapter
                // reloads with 66.
                buyWithFlags(64);
            }
        });

        couponUnlockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no extra bits, so only the buildFlags value reaches the reload: 2, or 10
                // when the speed tag is set.
                buyCoupon();
            }
        });

        balanceTitle = findViewById(R.id.title_balance);
        balanceDivider = findViewById(R.id.divider_balance);

        checkHint = findViewById(R.id.check_hint);
        checkHintPanel = findViewById(R.id.panel_check_hint);
        checkHintImage = findViewById(R.id.img_check_hint);

        checkHintPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.reportClickPositionTime(50190000L);
                // The toggle happens first and its new state is copied into the static. The next
                // bindData keeps the user's choice unless the chapter or pay index changed.
                checkHintImage.setSelected(!checkHintImage.isSelected());
                autoCheckHint = checkHintImage.isSelected();
                changeListener.onPanelChanged();
            }
        });

        // showPanel in bindData feeds this controller its unlock options. A bought option either
        // starts the batch download at once or, for batchBuyStatus 3, opens the charge URL first
        // and retries after payment.
        unlockController = new UnlockPanelHolder(this, new UnlockPanelHolder.PayPanelListener() {

            @Override
            public void onItemSelected(View view, boolean checkItem) {

            }

            @Override
            public void onCheckChanged() {
                notifyChanged();
            }

            @Override
            public void onBuyItem(MulityWMLInfo info) {
                AnalyticsRegistry.getAnalytics().logEvent("Unlock chapters");
                if (info.batchBuyStatus == 3) {
                    // After a successful charge, request the batch unlock again
                    PayManager2.setSuccessListener(new PayManager2.PaySuccessListener() {

                        @Override
                        public void onSuccess() {
                            Activity activity = ActivityUtils.findActivity(PayInfoView.this);
                            if (activity instanceof BaseActivity) {
                                // The retry wrapper needs a BaseActivity; with any other activity
                                // the success callback does nothing. Its sender reopens the info
                                // captured by onBuyItem.
                                ProtocolRequestRetry mulityWMLInfoRetry = new ProtocolRequestRetry(((BaseActivity) activity), new ProtocolRequestRetry.RequestSender() {

                                    @Override
                                    public void send(MulityWMLInfo sentInfo) {
                                        openWmlInfo(info);
                                    }
                                }, new LoadListener() {

                                    @Override
                                    public void onProgress(int per) {

                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });
                                mulityWMLInfoRetry.sendRequest(info);
                            }
                        }
                    });
                    launchPayUrl(info.chargeUrl);
                } else {
                    openWmlInfo(info);
                }
            }
        });

        // bindAmountInfo in bindData feeds this controller the shortfall info. A chosen action
        // first registers the reload without bit 0x20 through prepareCharge, then goes to
        // launchPayUrl.
        shopController = new PayPanel(this, new PayPanel.PayPanelListener() {
            @Override
            public void executeNdAction(String action) {
                prepareCharge();
                launchPayUrl(action);

                AnalyticsRegistry.getAnalytics().logEvent("ClickNewRechargeItem");
            }

            @Override
            public void onReady() {
                notifyChanged();
            }
        });

        // setShopData in bindData feeds this controller. Both bundle clicks send the same click
        // report with the price cast to int and the code, then take one of two payment routes.
        chargeController = new CoinPackPanel(this, new CoinPackPanel.PanelListener() {
            @Override
            public void onMoreChargeClick(View panelView) {
                prepareCharge();
                Intent intent = new Intent(panelView.getContext(), CoinShopActivity.class);

                Activity activity = ActivityUtils.findActivity(panelView);
                if (null != activity) {
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onReady() {
                notifyChanged();
            }

            @Override
            public void onCoinBundleClick(View panelView, ChargeItem_3707 item, ThirdPayInfo thirdPayInfo, String orderId) {
                AnalyticsRegistry.getAnalytics().logEvent("ClickNewRechargeItem");
                new ReportSender.ReportBuilder("Click").setSerial1("90030004").setField1(String.valueOf((int) item.price)).setField2(String.valueOf(item.code)).setField3("1").send();

                // With no third-party URL, the item becomes an action string for launchPayUrl, and
                // the reload registered by prepareCharge lacks 0x20 unless that action is http.
                // With a URL, PayHelper pays directly, and success reloads with 0x20 because
                // listenForRecharge receives true.
                if (thirdPayInfo == null || StringUtil.isEmpty(thirdPayInfo.thirdPaymentUrl)) {
                    prepareCharge();
                    String action = PayHelper.buildItemAction(item, orderId);
                    launchPayUrl(action);
                } else {
                    listenForRecharge(true);
                    PayHelper.payItem(ActivityUtils.findActivity(panelView), item, thirdPayInfo.thirdPaymentUrl, thirdPayInfo.pmId);
                }
            }

            @Override
            public void onDailyBundleClick(View panelView, ChargeBonus bonus, ThirdPayInfo thirdPayInfo, String orderId) {
                AnalyticsRegistry.getAnalytics().logEvent("ClickNewRechargeItem");
                new ReportSender.ReportBuilder("Click").setSerial1("90030004").setField1(String.valueOf((int) bonus.price)).setField2(String.valueOf(bonus.code)).setField3("1").send();

                // Same two routes as the coin bundle, using the bonus price, code and bonus action
                // builder.
                if (thirdPayInfo == null || StringUtil.isEmpty(thirdPayInfo.thirdPaymentUrl)) {
                    prepareCharge();
                    String action = PayHelper.buildBonusAction(bonus, orderId);
                    launchPayUrl(action);
                } else {
                    listenForRecharge(true);
                    PayHelper.payBonus(ActivityUtils.findActivity(panelView), bonus, thirdPayInfo.thirdPaymentUrl, thirdPayInfo.pmId);
                }
            }
        });
        unlockMsg = findViewById(R.id.msg_unlock);

        vipPanel = findViewById(R.id.panel_vip);
        vipText = findViewById(R.id.vip_text);
        vipTip = findViewById(R.id.vip_tip);

        watchAdView = findViewById(R.id.watch_ad);
        adTitle = findViewById(R.id.ad_title);
        adQuantity = findViewById(R.id.ad_quantity);

        coinsText = findViewById(R.id.coins);
        giftsText = findViewById(R.id.gifts);
        unlockHint = findViewById(R.id.unlock_hint);
        refreshButton = findViewById(R.id.refresh);

        watchAdView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click goes on only when AppUtils.isFrameEnabled accepts this view's hash
                // code with the 1000 threshold. Clicks it rejects are dropped.
                int frameId = v.hashCode();
                int threshold = 1000;
                boolean firstClick = AppUtils.isFrameEnabled(frameId, threshold);

                if (!firstClick) {
                    return;
                }

                // bindAdView stores the ad DTO under this tag. It is null until an ad has been
                // bound.
                ProtocolData.AdmobAdDto20018 adInfo = (ProtocolData.AdmobAdDto20018) v.getTag(R.id.style_click_wrap_data);

                if (adInfo == null) {
                    return;
                }

                List<AdvertiseRequester.AdUnit> group = AdUnitConverter.toAdUnits(adInfo);

                if (group != null && group.size() > 0) {
                    // The rewarded ad is requested only when AppUtils.isBlockedDevice returns
                    // true. Its container is the ad entry's parent.
                    if (AppUtils.isBlockedDevice()) {
                        AdvertiseRequester.requestAdvertise((ViewGroup) watchAdView.getParent(), group, null, 0, new AdFullEventListener() {

                            @Override
                            public void onError(AdvertiseError error) {
                                ToastHelper.queueShortText(ResourceUtil.getString(R.string.fail_to_reward_vedio) + ":" + error.errorMessage);
                            }

                            @Override
                            public void onAdShow(AdSdkType type, AdType adType, String adAppId, String adId) {
                            }

                            @Override
                            public void onAdReward(AdSdkType type, AdType adType, String adAppId, String adId) {
                                // The reward is claimed through request 1033 with the ad
                                // identifiers and the bound book and chapter ids. Empty strings
                                // are sent when no chapter is bound yet.
                                NetWriter netWriter = new NetWriter();
                                netWriter.append("AdmobID", adId);
                                netWriter.append("AdmobConfigId", adInfo.id);
                                netWriter.append("BookId", bookInfo == null ? "" : bookInfo.bookId);
                                netWriter.append("ChapterId", bookInfo == null ? "" : bookInfo.getChapterId());
                                netWriter.append("adSdkType", AdUnitConverter.toSdkCode(type));
                                netWriter.append("adType", AdUnitConverter.toStyleCode(adType));
                                netWriter.append("adAppId", adAppId);

                                String url = netWriter.url(1033);

                                NetDataManager netDataManager = new NetDataManager();

                                netDataManager.submitPullIfExpired(DataSourceType.ACT, 1033, url, ProtocolData.Response_1033.class, null, null, new DataListener<ProtocolData.Response_1033>() {

                                    @Override
                                    public void onPulled(int dataLoaderType, ProtocolData.Response_1033 data, DataResult param) {
                                        // Only resultState 10000 grants the reward. For rewardType
                                        // "1", rewardChapterIds is split on commas, so "12,13"
                                        // records two chapters as bought for this book before the
                                        // reload with buildFlags.
                                        if (data.resultState == 10000) {
                                            if (data.rewardType.equalsIgnoreCase("1") && bookInfo != null) {
                                                String[] array = data.rewardChapterIds.split(",");
                                                PurchaseHelper.addBoughtIdArray(bookInfo.bookId, 0, array);
                                            }

                                            ToastHelper.queueShortText(data.errMsg);

                                            BookReadReceiver.reloadChapterWithType(false, buildFlags());
                                        } else {
                                            ToastHelper.queueShortText(data.errMsg);
                                        }
                                    }

                                    @Override
                                    public void onError(int dataLoaderType, int errCode, DataResult param) {
                                        ToastHelper.queueShortText("errorCode:" + errCode);
                                    }

                                    @Override
                                    public void onException(int dataLoaderType, int errCode, DataResult param, Throwable error) {
                                        // Exceptions go to DataListenerHelper instead of showing a
                                        // toast.
                                        DataListenerHelper.notifyException(this, dataLoaderType, errCode, param, error);
                                    }
                                }, true);
                            }

                            @Override
                            public void onAdSkip(AdSdkType sdkType, AdType adType, String adAppId, String adId) {
                                ToastHelper.queueShortRes(R.string.hint_reward_vedio);
                            }

                            @Override
                            public void onAdClick(AdSdkType type, AdType adType, String adAppId, String adId) {

                            }

                            @Override
                            public void onSuccess(AdSdkType type, AdType adType, String adAppId, String adId) {
                            }
                        });
                    }
                }
            }
        });

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is true only when the bound response is an
                // Action_20018_Response. The second argument is always 1 here.
                boolean reload = ndData instanceof Action_20018_Response;
                BookReadReceiver.reloadChapterWithType(reload, 1);
            }
        });
        if (null != vipTip) {
            vipTip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the detail string stored by updateSpeedHint. The tip is hidden when
                    // the last bind had no detail, so an older tag is not shown.
                    String specialDesc = (String) vipTip.getTag(R.id.style_click_wrap_data);

                    SneakPreviewDialog sneakPreviewDialog = new SneakPreviewDialog(v.getContext(),
                            ReadSettings.getInstance().isDayMode(),
                            specialDesc);
                    sneakPreviewDialog.show();
                }
            });
        }
    }

    public void setListener(PayPanelItem listener) {
        this.changeListener = listener;
    }

    /**
     * Asks the charge panel to refresh its layout and the shop panel to refresh its channels. Both
     * are null only before onFinishInflate.
     */
    public void release(ViewGroup container) {
        if (chargeController != null) {
            chargeController.refreshLayout();
        }
        if (shopController != null) {
            shopController.refreshChannels();
        }
    }

    @Override
    public void sendAccessibilityEventUnchecked(
            AccessibilityEvent event) {
        try {
            super.sendAccessibilityEventUnchecked(event);
        } catch (Throwable e) {
            Logger.d(e);
        }
    }

    /**
     * Registers the success reload without bit 0x20. For http URLs, launchPayUrl registers again
     * with 0x20 afterwards, so callers invoke this before launchPayUrl.
     */
    private void prepareCharge() {
        listenForRecharge(false);
    }

    // Reloads the chapter once the charge has succeeded
    private void listenForRecharge(final boolean reload) {

        if (TestConfig.getInstance().isDebug()) {
            FileLogger.writeLog("==================设置充值监听======");
        }

        PayManager2.setSuccessListener(new PayManager2.PaySuccessListener() {

            @Override
            public void onSuccess() {
                onUnlockDone(reload);
            }
        });
    }

    //通知数据需要重新计算一下
    final void notifyChanged() {
        // The field is read once, so the null check and the call use the same listener.
        PayPanelItem changed = this.changeListener;
        if (changed != null) {
            changed.onPanelChanged();
        }
    }

    final void openWmlInfo(MulityWMLInfo info) {
        // The type is 2 when the option has no href and 3 otherwise. The download starts only
        // inside a TextViewerActivity and uses the current bookInfo, which is null before
        // bindData.
        int type = StringUtil.isEmpty(info.href) ? 2 : 3;

        ChapterInfo book = bookInfo;

        Activity activity = ActivityUtils.findActivity(this);
        if (activity instanceof TextViewerActivity) {
            ((TextViewerActivity) activity).startMultiWmlDownload(info, book, type);
        }
    }

    /**
     * Starts at 2 and ORs in 4 or 8 depending on the tag on unlockHint. One view holds one tag, so
     * the result is 2, 6 or 10.
     */
    private int buildFlags() {
        int flag = 2;
        if (unlockHint != null && unlockHint.getTag(R.id.style_click_wrap_data) != null) {
            String data = unlockHint.getTag(R.id.style_click_wrap_data).toString();
            if (DISPENSE_TAG.equalsIgnoreCase(data)) {
                flag |= 4;
            }

            if (UNLOCK_SPEED_TAG.equalsIgnoreCase(data)) {
                flag |= 8;
            }
        }
        return flag;
    }

    private void onUnlockDone(boolean keepBalance) {
        // Stores the inverse of the check-hint selection. The reload happens only when the context
        // resolves to a ViewerActivity. Example: speed tag set and keepBalance true gives 10 |
        // 0x20 | 0x10 = 58.
        AppUtils.setUserDataFlag(checkHintImage.isSelected() == false);

        Activity activity = ActivityUtils.getActivity(getContext());

        if (null != activity && activity instanceof ViewerActivity) {
            int flag = buildFlags();

            if (keepBalance) {
                flag |= 0x20;
            }

            BookReadReceiver.reloadChapterWithType(false, flag | 0x10);
        }
    }

    private void buyCoupon() {
        buyWithFlags(0);
    }

    private void buyWithFlags(int flags) {
        // When the speed tag is on unlockHint, the user-data flag is left as it was. Otherwise it
        // is set from the unticked check hint, as in onUnlockDone.
        if (!(unlockHint != null && unlockHint.getTag(R.id.style_click_wrap_data) != null && UNLOCK_SPEED_TAG.equalsIgnoreCase(unlockHint.getTag(R.id.style_click_wrap_data).toString()))) {
            AppUtils.setUserDataFlag(checkHintImage.isSelected() == false);
        }

        AnalyticsRegistry.getAnalytics().onEvent(getContext(), "single_chapter_buy", null);

        // Caller bits combine with buildFlags. Example: the unlock button with a speed hint gives
        // 64 | 10 = 74.
        BookReadReceiver.reloadChapterWithType(false, flags | buildFlags());
    }

    /**
     * A null URL is ignored. A non-http string is sent to BaseActivity.executeNdAction and does
     * nothing in any other activity.
     */
    final void launchPayUrl(String url) {
        if (url == null) {
            return;
        }
        Activity activity = ActivityUtils.findActivity(this);
        // Only http(s) URLs get payid and paytype from the first item of product group 15. Both
        // fall back to 0 when the lookup throws, returns null or finds no products.
        if (url.startsWith("http")) {
            NetWriter writer = new NetWriter(url);

            PayConfig.ProductGroup productGroup = null;

            try {
                productGroup = PayManager.getInstance().getProductGroup(15);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            writer.append("payid", productGroup == null || productGroup.products.isEmpty() ? 0 : productGroup.products.get(0).payId);
            writer.append("paytype", productGroup == null || productGroup.products.isEmpty() ? 0 : productGroup.products.get(0).payType);
            url = writer.url();

            // Registered before the intent starts, after any listener from prepareCharge, so this
            // success reload carries bit 0x20.
            listenForRecharge(true);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            // Opened as a VIEW intent in a new task, with request code 154 passed to
            // startActivityForResult.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            activity.startActivityForResult(intent, 154);
        } else {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).executeNdAction(url);
            }
        }
    }

    private Drawable loadTintedDrawable(int tintColor, int resId) {
        return ResourceUtil.getTintedDrawable(tintColor, resId);
    }

    private Drawable greenBorderDrawable(int darkColor) {
        return tintDrawable(darkColor, R.drawable.bg_rectangle_green_border);
    }

    /**
     * Applies an SRC_ATOP filter in the given color to the resource drawable and returns the
     * result of mutate.
     */
    private Drawable tintDrawable(int color, int id) {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable.mutate();
    }

    /**
     * Hit-test callback that reapplies the current theme through setColor.
     */
    @Override
    public void refreshColors() {
        setColor();
    }

    public boolean isChargePanelVisible() {
        // Delegates to CoinPackPanel, which exists only after onFinishInflate.
        return chargeController.isPanelVisible();
    }

    @MainThread
    public void setColor() {
        Context context = getContext();

        boolean isDay = ReadSettings.getInstance().isDayMode();
        // The unlock button gets a left-to-right gradient with a 20dp radius, using a separate
        // color pair for day and for night.
        GradientDrawable gloss = DrawableFactory.createGradientDrawableStroked(context, new int[]{Color.parseColor(isDay ? "#7584e9" : "#384070"), Color.parseColor(isDay ? "#72a4f5" : "#3b507d")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, AppUtils.getFrameDpInt(20));
        ViewCompat.setBackground(unlockButton, gloss);
        unlockButton.setTextColor(isDay ? Color.WHITE : Color.parseColor("#8f9094"));

        Drawable drawable = DrawableFactory.createStrokedRoundRect(context, Color.TRANSPARENT, Color.parseColor(isDay ? "#f8e4ce" : "#4df8e4ce"), AppUtils.getFrameDpInt(1), AppUtils.getFrameDpInt(19));
        ViewCompat.setBackground(couponUnlockButton, drawable);
        couponUnlockButton.setTextColor(Color.parseColor(isDay ? "#d98f45" : "#a25b14"));

        // ViewTagBinder receives 1 in night mode and 0 in day mode.
        ViewTagBinder.applyTagsRecursive(this, !isDay ? 1 : 0);

        int readFontColor = ReadSettings.getInstance().getTextColor();

        // The check hint uses the text color at 0.38 alpha. The colors below use 0.6 alpha or the
        // full text color.
        int tintColor = ColorStateUtils.withAlpha(readFontColor, 0.38f);
        checkHint.setTextColor(tintColor);

        if (null != vipPanel) {
            drawable = DrawableFactory.createStrokedRoundRect(context, ColorStateUtils.withAlpha(ReadSettings.getInstance().isDayMode() ? Color.BLACK : Color.WHITE, 0.05f), Color.TRANSPARENT, 0, AppUtils.getFrameDpInt(12));
            ViewCompat.setBackground(vipPanel, drawable);
            vipTip.setImageDrawable(loadTintedDrawable(ColorStateUtils.withAlpha(readFontColor, 0.6f), R.drawable.icon_svip_discribe));
            vipText.setTextColor(ColorStateUtils.withAlpha(readFontColor, 0.6f));
        }

        // unlockMsg turns translucent red only when bindData tagged it with DISPENSE_TAG. Any
        // other tag, or none, keeps the reading text color.
        tintColor = unlockMsg.getTag(R.id.style_click_wrap_data) != null && DISPENSE_TAG.equalsIgnoreCase(unlockMsg.getTag(R.id.style_click_wrap_data).toString()) ? Color.parseColor("#88ff0000") : readFontColor;
        unlockMsg.setTextColor(tintColor);

        tintColor = ColorStateUtils.withAlpha(readFontColor, 0.6f);
        unlockHint.setTextColor(tintColor);

        unlockHint.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getTintedDrawable(tintColor, R.drawable.unlock_hint_left),
                null,
                ResourceUtil.getTintedDrawable(tintColor, R.drawable.unlock_hint_right),
                null);

        drawable = loadTintedDrawable(ColorStateUtils.withAlpha(readFontColor, 0.6f), R.drawable.icon_refresh_pay_2);
        refreshButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        drawable = DrawableFactory.createGradientDrawableStroked(context, new int[]{Color.parseColor(isDay ? "#f7ede3" : "#b7aba3"), Color.parseColor(isDay ? "#f8e8d7" : "#bbaa98")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, AppUtils.getFrameDpInt(24));
        ViewCompat.setBackground(watchAdView, drawable);

        tintColor = ColorStateUtils.withAlpha(readFontColor, 0.6f);
        balanceTitle.setTextColor(tintColor);
        balanceDivider.setBackgroundColor(tintColor);

        tintColor = readFontColor;
        coinsText.setTextColor(tintColor);
        giftsText.setTextColor(tintColor);
        refreshButton.setTextColor(tintColor);

        // Sub-panel themes are refreshed only when the mode flips between calls, not on every
        // repaint.
        if (dayMode != isDay) {
            unlockController.refreshTheme();
            shopController.refreshTheme();
            chargeController.recycleViews();
        }
        dayMode = isDay;
    }

    /**
     * data must be an Action_20018_Response or a BuyResponse, because anything else fails the cast
     * in the else branch. ts is compared with the current time to decide whether a delayed refresh
     * is posted.
     */
    public void bindData(BaseNdData data, long ts, ChapterInfo bookInfo) {

        this.ndData = data;
        this.bookInfo = bookInfo;

        String unlockText = "", unlockMsgText = "", hintText = "";
        boolean speedVisible = false, unlockVisible = false, bindAdVisible;
        ProtocolData.Response_20002_AmountNotEnough shopInfo = null;
        ProtocolData.ChapterExclusivelyGiftResponse exclusiveGift = null;
        boolean useCoupon = false;
        int balance = 0, gifts = 0;

        List<MulityWMLInfo> unlockOptions = null;
        AdmobAdDto20018 ad = null;

        // Cleared first so a DISPENSE_TAG from an earlier response cannot carry into this one.
        unlockMsg.setTag(R.id.style_click_wrap_data, null);
        if (data instanceof Action_20018_Response) {
            Action_20018_Response response = (Action_20018_Response) data;
            // When the chapter is already bought, the refresh button is clicked 500 ms later to
            // reload it. The null check guards the delayed run.
            if (response.hasBought)
                ApplicationInit.mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (null != refreshButton)
                            refreshButton.performClick();
                    }
                }, 500);
            // The unlock text is set only when the money is enough. Otherwise the shortfall info
            // goes to the shop and charge panels below.
            if (response.isMoneyEnough) {
                unlockText = ResourceUtil.getString(R.string.unlock_now);
            } else {
                shopInfo = response.forAmountNotEnough;
            }
            unlockOptions = response.pandaMulityWMLInfoList;
            speedVisible = !StringUtil.isEmpty(response.speedDescription);

            // Also sets or clears UNLOCK_SPEED_TAG on unlockHint, which buildFlags reads later.
            applyActionSpeed(response);

            balance = response.money;
            gifts = response.giftMoney;
            unlockMsgText = response.message;
            hintText = response.forAmountNotEnough == null ? "" : response.forAmountNotEnough.separator;
            exclusiveGift = response.exclusivelyGiftResponse;
            // A coupon button needs an exclusive gift that is flagged for use. BuyResponse never
            // sets one, so in that branch the button stays hidden.
            useCoupon = exclusiveGift != null && exclusiveGift.useExclusivelyGift;

            ad = response.admobAdNew;
        } else {
            ad = ((BuyResponse) data).admobAdNew;
            // For resultState 10015, the message is tagged DISPENSE_TAG and the unlock button
            // shows the continue text. Any other state passes the shortfall info on instead.
            if (((BuyResponse) data).resultState == 10015) {
                unlockMsg.setTag(R.id.style_click_wrap_data, DISPENSE_TAG);
                unlockText = ResourceUtil.getString(R.string.btn_yes_download_continue);
            } else {
                shopInfo = ((BuyResponse) data).forAmountNotEnough;
            }

            speedVisible = !StringUtil.isEmpty(((BuyResponse) data).speedDescription);

            unlockMsgText = ((BuyResponse) data).message;
            hintText = ((BuyResponse) data).forAmountNotEnough == null ? "" : ((BuyResponse) data).forAmountNotEnough.separator;
            applyBuySpeed((BuyResponse) data);
            balance = ((BuyResponse) data).money;
            gifts = ((BuyResponse) data).giftMoney;
            unlockOptions = ((BuyResponse) data).pandaMulityWMLInfoList;
        }

        // The unlock button shows only when one of the branches above picked a text.
        unlockVisible = !StringUtil.isEmpty(unlockText);
        unlockButton.setVisibility(unlockVisible ? VISIBLE : GONE);
        if (unlockVisible) {
            unlockButton.setText(unlockText);
        }

        bindAdView(ad);

        couponUnlockButton.setVisibility(useCoupon ? VISIBLE : GONE);

        if (useCoupon) {
            // useCoupon already implies exclusiveGift is non-null. The numbers in the gift text
            // are highlighted with span style 0.
            String couponWord = exclusiveGift != null ? exclusiveGift.exclusivelyGiftStr : "";
            SpannableUtil.SpanStyle highlight = new SpannableUtil.SpanStyle();
            highlight.styleType = 0;
            couponUnlockButton.setText(SpannableUtil.applyNumberSpansWith(couponWord, highlight));
        }

        coinsText.setText(String.valueOf(balance));
        giftsText.setText(String.valueOf(gifts));

        // bindAdVisible is reused only for the message and hint visibility, unrelated to the ad.
        bindAdVisible = !StringUtil.isEmpty(unlockMsgText);
        unlockMsg.setVisibility(bindAdVisible ? VISIBLE : GONE);
        if (bindAdVisible) {
            unlockMsg.setText(unlockMsgText);
        }

        bindAdVisible = !StringUtil.isEmpty(hintText);
        unlockHint.setVisibility(bindAdVisible ? VISIBLE : GONE);
        if (bindAdVisible) {
            unlockHint.setText(hintText);
        }

        // The check-hint panel is hidden whenever a speed description exists.
        checkHintPanel.setVisibility(speedVisible ? GONE : VISIBLE);

        // Re-check the hint whenever the chapter or the stored pay index changes
        int payIndex = MmkvHelper.getDefault().getInt(CHAPTER_INDEX_KEY, 0);
        // Example: a stored index of 5 against lastPayIndex 4 re-ticks the hint even if the user
        // unticked it. Both previous values are then updated for the next bind.
        if (lastChapterIndex != prevChapterIndex || payIndex != lastPayIndex) {
            autoCheckHint = true;
        }
        checkHintImage.setSelected(autoCheckHint);
        prevChapterIndex = lastChapterIndex;
        lastPayIndex = payIndex;

        // unlockVisible and speedVisible tell the unlock panel how to show its options. A null
        // shopInfo passes null to both shop panels.
        unlockController.showPanel(unlockVisible, speedVisible, unlockOptions);
        shopController.bindAmountInfo(shopInfo);
        chargeController.setShopData(shopInfo == null ? null : shopInfo.newShopScreen);

        try {
            // Any Throwable in this block is logged and only skips the delayed refresh.
            boolean moneyUnchanged =
                    UserSession.getUser().getMoney() == balance && UserSession.getUser().getGiftMoney() == gifts;

            // A refresh is scheduled when ts is more than 60 s from now in either direction and
            // the session balance or gift money differs from the response. Example: ts 90 s old,
            // session money 100 and response money 80 post the refresh after 500 ms.
            boolean refreshWhenDelay =
                    Math.abs(ts - System.currentTimeMillis()) > 60000L && !moneyUnchanged;
            if (refreshWhenDelay) {
                ApplicationInit.mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        UserInfoManager.scheduleRefresh();

                        if (null != refreshButton)
                            refreshButton.performClick();
                    }
                }, 500);
            }
        } catch (Throwable e) {
            Logger.d(e);
        }

        setColor();
    }

    /**
     * When the layout has no vipPanel, nothing changes, including unlockHint's tag. Otherwise the
     * panel and the tip are shown independently, and unlockHint gets UNLOCK_SPEED_TAG exactly when
     * a description exists.
     */
    private void updateSpeedHint(String speedDescription, String urlOrDetail) {
        if (vipPanel != null) {
            boolean visible = !StringUtil.isEmpty(speedDescription);
            vipPanel.setVisibility(visible ? VISIBLE : GONE);
            if (visible) {
                vipText.setText(speedDescription);
            }
            boolean hasDetail = !StringUtil.isEmpty(urlOrDetail);
            vipTip.setVisibility(hasDetail ? VISIBLE : GONE);
            // The tag is written only when a detail exists. Otherwise the tip is hidden, so an
            // older tag cannot be reached by tapping.
            if (hasDetail) {
                vipTip.setTag(R.id.style_click_wrap_data, urlOrDetail);
            }

            if (unlockHint != null) {
                unlockHint.setTag(R.id.style_click_wrap_data, visible ?
                        UNLOCK_SPEED_TAG : null);
            }
        }
    }

    private void applyActionSpeed(Action_20018_Response data) {
        updateSpeedHint(data.speedDescription, data.speedDetailedDescription);
    }

    private void bindAdView(AdmobAdDto20018 ad) {
        // A null ad hides the entry and leaves the previous DTO in the tag, where the hidden view
        // cannot be tapped.
        boolean visible = ad != null;
        watchAdView.setVisibility(visible ? VISIBLE : GONE);

        if (ad != null) {
            adTitle.setText(ad.titleFirstLine);

            boolean isDay = ReadSettings.getInstance().isDayMode();

            // Integers in titleSecondLine are highlighted with a day or night color.
            adQuantity.setText(SpannableUtil.applyStyledIntegerSpans(watchAdView.getContext(), ad.titleSecondLine, Color.parseColor(isDay ? "#eb66a2" : "#b34979")));

            watchAdView.setTag(R.id.style_click_wrap_data, ad);
        }
    }

    private void applyBuySpeed(BuyResponse data) {
        updateSpeedHint(data.speedDescription, data.speedDetailedDescription);
    }

    @Override
    public View[] getViews() {
        return ViewHitUtil.getViews(this);
    }
}
