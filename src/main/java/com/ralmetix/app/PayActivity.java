/*
 * Base screen that turns a chosen pay channel into a server-side order and routes the outcome.
 * Static helpers look up the activity class registered for a pay-method tag, check device support
 * and launch it for a result with the purchase extras. An instance restores those extras in
 * onCreate, and createOrder posts the serialized order through the request manager. On a
 * successful reply it either reports success and returns RESULT_OK, or hands a ConfigInfo to
 * handleOrderResult, which opens WebViewActivity or calls the onWebPayNeeded hook; the web page's
 * result comes back through onActivityResult.
 */
package com.ralmetix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import app.billing.BillingCache;
import pay.response.PayRecords;
import app.pay.order.PayConstants;
import paysdk.core.net.request.OrderParams;
import paysdk.core.net.request.PayRequest;
import app.util.DeviceUtils;
import app.util.NetworkChecker;
import app.util.PayConfig;
import app.util.PayManager;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.ralmetix.android.lib.R;

/**
 * 支付界面，主要用于生成订单
 */
public abstract class PayActivity extends BaseActivity {


    /**
     * Returns true for every input unless a subclass overrides it.
     */
    public boolean shouldInterceptPay(Context context, PayConfig.ProductGroup productGroup) {
        return true;
    }

    public static final String upgradeModeKey = "upgradeMode";
    public static final String oldItemIdKey = "olditemid";      //  老套餐id
    public static final String oldTokenKey = "oldtoken";        //  老订单id
    /**
     * Only pay sources starting with this prefix, compared case-insensitively, reach the order;
     * see getPaySource.
     */
    private static final String paySourcePrefix = "Ps_";
    public static final String codeKey = "KEY_CODE";

    public static final String TAG = "PayActivity";
    public static final String shopItemKey = "KEY_SHOP_ITEM";
    public static final String couponKey = "KEY_COUPON";
    private static final String merchandiseNameKey = "KEY_MERCHANDISENAMEE";

    public static final String moneyKey = "KEY_MONEY";
    public static final String paySourceKey = "paysource";

    public static final String idKey = "KEY_ID";

    private static final String extroKey = "KEY_EXTRO";

    public static final String itemIdKey = "KEY_ITEM_ID";

    /**
     * Request code for the launch of WebViewActivity and for WebViewActivity's launch of
     * PayResultActivity; onActivityResult acts only on this code.
     */
    public static final int requestCodePay = 1000;

    /**
     * Returns null when no pay activity is registered for the tag. The _bundle extras are added
     * after the standard ones, so a bundle key equal to coupon, money, shop item, item id or id
     * replaces that value, while merchandiseName is put last and wins over the bundle.
     */
    private static Intent createPayIntent(
            Context context, int tag, String money,
            String shopItem, long coupon, int id, String itemId, String merchandiseName, Bundle _bundle) {
        Intent intent = null;

        Class<?> clazz = PayAgentRegistry.getPayActivityClass(context, tag);
        if (clazz != null) {
            intent = new Intent(context, clazz);
            intent.putExtra(couponKey, coupon);
            intent.putExtra(moneyKey, money);
            intent.putExtra(shopItemKey, shopItem);
            intent.putExtra(itemIdKey, itemId);
            intent.putExtra(idKey, id);
            if (null != _bundle)
                intent.putExtras(_bundle);

            intent.putExtra(merchandiseNameKey, merchandiseName);
        }

        return intent;
    }

    /**
     * 判断支付方式是否有对应的支付界面
     *
     * @param context Context
     * @param tag     int -> 支付方式 ID
     * @return boolean
     */
    public static boolean isPayAvailable(Context context, int tag) {
        return PayAgentRegistry.getPayActivityClass(context, tag) != null;
    }

    public static boolean startPay(Activity context,
                                   int requestCode,
                                   int tag,
                                   String money,
                                   String shopItem,
                                   long coupon,
                                   int id,
                                   String itemId,
                                   String merchandiseName) {
        return startPayWithBundle(context, requestCode, tag, money, shopItem, coupon, id, itemId, merchandiseName, null);

    }

    /**
     * 开始支付
     *
     * @param context      Activity
     * @param requestCode  int -> 请求当前 intent 的 code
     * @param tag          int -> 支付方式 ID
     * @param money        String -> 支付金额
     * @param shopItem     String -> 商品 ID
     * @param coupon       long -> 优惠券 ID
     * @param id           int -> 商品类型，如 Q 点
     * @param merchandiseName 商品名称
     * @return boolean
     */
    public static boolean startPayWithBundle(Activity context,
                                             int requestCode,
                                             int tag, String money, String shopItem,
                                             long coupon, int id, String itemId,
                                             String merchandiseName, Bundle _bundle) {
        // An unsupported device shows an install hint for tags 14 and 18 only and returns true
        // without launching anything, so callers get false only when the device is supported but
        // no activity class is found.
        boolean bIsCanVisit = PayAgentRegistry.isDeviceSupported(context, tag);
        if (!bIsCanVisit) {
            switch (tag) {
                case 14: // 微信
                    ToastHelper.showShortRes(R.string.ipay_mobile_wxnotinstall);
                    break;
                case 18: // QQ
                    ToastHelper.showShortRes(R.string.ipay_qq_no_install);
            }
        }
        if (!bIsCanVisit) {
            return true;
        }
        Intent intent = createPayIntent(context, tag, money, shopItem, coupon, id, itemId, merchandiseName, _bundle);
        if (null != intent) {
            context.startActivityForResult(intent, requestCode);
            return true;
        }
        return false;
    }

    /**
     * Purchase parameters read in onCreate from the launch intent or restored state, and saved
     * again in onSaveInstanceState.
     */
    protected String shopItem;
    protected long couponId;
    protected String moneyText;
    protected int pointId;
    protected String itemId;
    protected String oldItemId;
    protected String oldToken;
    protected int upgradeMode;
    protected String channelName;
    public String merchandiseName;
    /**
     * Raw pay source from the intent; it reaches the order only through the prefix check in
     * getPaySource.
     */
    private String paySource;

    protected String getRechargeTitle() {
        Resources resources = getResources();
        return resources.getString(R.string.ipay_recharge_title);
    }

    /**
     * 开始弹窗等待提示
     */
    public void showLoading() {
        showWaitingMsg(R.string.hint_loading);
    }

    /**
     * With no product item for getPayType() the screen ends with a toast. Otherwise the order is
     * serialized once into orderData, which is both the request body and the payload attached to
     * error reports.
     */
    protected void createOrder() {
        int payTag = getPayType();
        //组装订单
        PayConfig.ProductItem channel = findChannel(payTag);
        if (channel == null) {
            ToastHelper.queueShortText("channel not exit");
            finish();
            return;
        }
        PayRequest order = buildOrderRequest(channel.channelId, channel.payType, channelName, moneyText, DeviceUtils.getDeviceInfo(), couponId, shopItem, merchandiseName, pointId, itemId);
        final byte[] orderData = order.toBytes();
        String callUrl = NetWriter.addBaseParatoUrl(PayConstants.payUrl);
        // Every listener path except the ConfigInfo branch and onError ends in finish(): a null
        // reply shows an error toast, a failed reply toasts the server message and is reported,
        // and a successful reply that is not a ConfigInfo counts as a completed payment.
        requestManager.submitPullWithBytes(DataSourceType.ACT,
                120006,
                callUrl,
                PayRecords.BaseInfo.class, null, null,
                new DataListener<PayRecords.BaseInfo>() {
                    @Override
                    public void onPulled(int nDataType, PayRecords.BaseInfo response, DataResult result) {
                        // The loading dialog shown in onCreate is dismissed before any branch
                        // runs.
                        dismissWaiting();
                        if (response == null) {
                            finish();
                            ToastHelper.showShortRes(R.string.error_title);
                            return;
                        }

                        if (response.success) {
                            if (response instanceof PayRecords.ConfigInfo) {
                                //交易信息
                                PayRecords.ConfigInfo configInfo = (PayRecords.ConfigInfo) response;
                                handleOrderResult(configInfo);
                            } else {
                                //充值成功。
                                if (TextUtils.isEmpty(response.message)) {
                                    ToastHelper.showShortRes(R.string.ipay_pay_success);
                                } else {
                                    ToastHelper.showShortText(response.message);
                                }

                                PayManager2.notifyPaySuccess();
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        } else {
                            ToastHelper.showShortText(response.message);
                            AnalyticsReporter.reportPayError(callUrl, response.success ? 1 : 0, response.message, orderData + "", "createOrder");

                            finish(); // 不需要用户操作,直接退出
                        }
                    }

                    @Override
                    public void onException(int nDataType, int statusCode, DataResult result, Throwable t) {
                        AnalyticsReporter.reportPayError(callUrl, statusCode, Log.getStackTraceString(t), orderData + "", "");
                        ToastHelper.showShortText("errorCode:" + statusCode);
                        finish();
                    }

                    @Override
                    public void onError(int nDataType, int statusCode, DataResult result) {
                        // Plain errors go to DataListenerHelper.notifyIgnored and, unlike
                        // exceptions, do not close the screen.
                        DataListenerHelper.notifyIgnored(this, nDataType, statusCode, result);
                    }

                }, orderData);

        // The channel label is counted and stored as lastpayid right after submission without
        // looking at the reply; a tag of -1 or an empty label records nothing.
        String lasPayKey = "";
        if (payTag != -1) {
            PayConfig.ProductGroup productGroup = PayManager.getInstance().getProductGroup(payTag);
            lasPayKey = productGroup.label;//支付渠道
        }

        //记录本次支付方式
        if (!TextUtils.isEmpty(lasPayKey)) {
            NetworkChecker.addPayCount(lasPayKey, 1);
            NetworkChecker.putString("lastpayid", lasPayKey);
        }
    }

    /**
     * Each of channelName, memberId, money and orderRemark falls back to the PayManager config
     * value when the argument is null or empty. paySource works the other way: a non-empty config
     * value wins and the filtered activity source is used only otherwise.
     */
    private PayRequest buildOrderRequest(int channelId, int payType, String money, String moneyText, String merchandiseName, long timeValue, String memberId, String channelName, int pintCount, String orderRemark) {
        OrderInfo orderInfo = PayManager.getInstance().config;
        PayRequest orderRequest = new PayRequest();

        OrderParams orderBody = orderRequest.body;
        orderBody.channelId = channelId;
        orderBody.payType = payType;
        orderBody.appId = orderInfo.appId;
        orderBody.channel = TextUtils.isEmpty(channelName) ? orderInfo.channel : channelName;
        orderBody.uuid = orderInfo.uuid;
        orderBody.merchandiseName = merchandiseName;
        orderBody.moneyText = moneyText;
        orderBody.extra = orderInfo.extraParam;
        orderBody.timestamp = orderInfo.timestamp;
        orderBody.memberId = TextUtils.isEmpty(memberId) ? orderInfo.memberId : memberId;
        orderBody.moneyValue = TextUtils.isEmpty(money) ? orderInfo.moneyValue : money;
        orderBody.orderRemark = TextUtils.isEmpty(orderRemark) ? orderInfo.orderRemark : orderRemark;
        String payInfoSource = getPaySource();
        orderBody.paySource = TextUtils.isEmpty(orderInfo.paySource) ? payInfoSource : orderInfo.paySource;
        orderBody.timeValue = String.valueOf(timeValue);
        orderBody.pointCount = pintCount;

        return orderRequest;

    }

    /**
     * "ps_home" is kept because the prefix check ignores case; "home" or null gives an empty
     * string.
     */
    private String getPaySource() {
        if (TextUtils.isEmpty(paySource) || !paySource.toLowerCase().startsWith(paySourcePrefix.toLowerCase())) {
            return "";
        }
        return paySource;
    }

    private void handleOrderResult(PayRecords.ConfigInfo orderInfo) {
        if (!TextUtils.isEmpty(moneyText)) {
            NetworkChecker.recordPayMoney(this, getPayType(), Double.parseDouble(moneyText));
        }

        // An empty key, or a screen not in web pay mode, goes to the onWebPayNeeded hook and arms
        // finishAfterRedirect; with isWebPayMode returning false here, that branch is the default.
        // Otherwise the key is opened as the URL of a WebViewActivity.
        if (TextUtils.equals(orderInfo.key, "") || !isWebPayMode())
        {
            finishAfterRedirect = true;
            onWebPayNeeded(orderInfo);
        } else {
            // 用web打开
            Intent _it = new Intent(this, WebViewActivity.class);
            String title = "";
            if (getPayType() > 0)
                title = getRechargeTitle();
            else
                title = getRechargeTitle();
            _it.putExtra("title", title);
            _it.putExtra("url", orderInfo.key);
            _it.putExtra("needQuitOrNot", needQuit);
            _it.putExtra("hideWaitCursor", true);

            startActivityForResult(_it, PayActivity.requestCodePay);
        }
    }

    protected abstract int getPayType();

    /**
     * A subclass returns true to have handleOrderResult open the returned key in WebViewActivity.
     */
    protected boolean isWebPayMode() {
        return false;
    }

    /**
     * Receives the order data when the web page is not used; empty here.
     */
    protected void onWebPayNeeded(PayRecords.ConfigInfo response) {

    }

    protected PayConfig.ProductItem findChannel(int payType) {
        return PayManager.getInstance().getProductItem(payType, -1);
    }

    /**
     * Created in onCreate; finish() calls its finish() and onDestroy calls its destroy().
     */
    BillingCache requestManager;

    /**
     * Every exit route, including the listener callbacks, passes through here, so the request
     * manager is finished before the activity closes.
     */
    @Override
    public void finish() {
        if (requestManager != null)
            requestManager.finish();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = new BillingCache();
        // A fresh launch reads the extras; a recreation reads the same keys from the bundle
        // written in onSaveInstanceState, with 0 as the default for numbers.
        if (savedInstanceState == null) {
            couponId = getIntent().getLongExtra(couponKey, 0);
            shopItem = getIntent().getStringExtra(shopItemKey);
            moneyText = getIntent().getStringExtra(moneyKey);
            pointId = getIntent().getIntExtra(idKey, 0);
            itemId = getIntent().getStringExtra(itemIdKey);
            oldItemId = getIntent().getStringExtra(oldItemIdKey);
            oldToken = getIntent().getStringExtra(oldTokenKey);
            upgradeMode = getIntent().getIntExtra(upgradeModeKey, 0);
            merchandiseName = getIntent().getStringExtra(merchandiseNameKey);
            paySource = getIntent().getStringExtra(paySourceKey);
        } else {
            couponId = savedInstanceState.getLong(couponKey, 0);
            shopItem = savedInstanceState.getString(shopItemKey);
            moneyText = savedInstanceState.getString(moneyKey);
            pointId = savedInstanceState.getInt(idKey, 0);
            itemId = savedInstanceState.getString(itemIdKey);
            oldItemId = savedInstanceState.getString(oldItemIdKey);
            oldToken = savedInstanceState.getString(oldTokenKey);
            upgradeMode = savedInstanceState.getInt(upgradeModeKey, 0);
            merchandiseName = savedInstanceState.getString(merchandiseNameKey);
            paySource = savedInstanceState.getString(paySourceKey);
        }

        if (TestConfig.getInstance().isDebug()) {
            String itemIdText = "mItemId：" + itemId;
            String shopItemText = "shopItemId：" + shopItem;
            String payMoneyText = "mPayMoney：" + moneyText;
        }

        // "0" and the literal text "null" both count as no shop item, so later empty checks treat
        // them as absent.
        if ("0".equals(shopItem) || "null".equals(shopItem))
            shopItem = "";

        showLoading();
    }

    @Override
    protected void onDestroy() {
        // Any throwable from dismissing the dialog is swallowed so the request manager is still
        // destroyed.
        try {
            dismissWaiting();
        } catch (Throwable t) {
        }
        if (requestManager != null)
            requestManager.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK for the web pay code is passed on as a success; the screen finishes for any
        // result code under that request code.
        if (requestCode == PayActivity.requestCodePay) {
            if (resultCode == Activity.RESULT_OK) {
                PayManager2.notifyPaySuccess();
                setResult(Activity.RESULT_OK);    //继续返回
            }
            finish();
        }
    }

    /**
     * Set only by handleOrderResult and never reset.
     */
    private boolean finishAfterRedirect = false;    //充值页重定向之后返回为true

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        if (finishAfterRedirect) {  //充值页已重定向。点击其他区域之后，本页自动退出，不作任何处理(充值的最终结果由充值页面返回并在onActivityResult中处理)
            this.finish();
            // Returning true consumes the event so the view tree never receives it.
            return true;
        }
        return super.dispatchTouchEvent(evt);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putLong(couponKey, couponId);
        state.putString(shopItemKey, shopItem);
        state.putString(moneyKey, moneyText);
        state.putInt(idKey, pointId);
        state.putString(itemIdKey, itemId);
        state.putString(merchandiseNameKey, merchandiseName);
        state.putLong(couponKey, couponId);
        state.putString(oldItemIdKey, oldItemId);
        state.putString(oldTokenKey, oldToken);
        state.putInt(upgradeModeKey, upgradeMode);
        state.putString(paySourceKey, paySource);
    }
}
