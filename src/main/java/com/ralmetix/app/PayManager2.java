/*
 * Turns the server's product configuration into a payment choice and reacts to payment outcomes
 * with toasts, a web page or a listener. Group lists come from PayManager's category for the app
 * id and are filtered through PayAgentRegistry. Selection falls back to a remembered label and
 * then to the first group. Both callbacks send result objects to showPayResult or
 * showErrorMessage, which read the static currentActivity, so that field must be set before any
 * result arrives.
 */
package com.ralmetix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.config.AppConfig;
import pay.response.PayRecords;
import app.pay.order.PayConstants;
import app.pay.order.PayConstants.PriceInfo;
import app.pay.order.PayMessageHandler.ActionCallback;
import app.pay.order.PayMessageHandler.CancelCallback;
import app.core.billing.BillingEvents;
import app.pay.event.PayEventDispatcher;
import app.util.NetworkChecker;
import app.util.PayConfig.ChannelInfo;
import app.util.PayConfig.ProductCategory;
import app.util.PayConfig.ProductGroup;
import app.util.PayConfig.ProductItem;
import app.util.PayManager;
import com.tormelin.changdulib.FileLogger;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.frame.FrameGlobals;
import com.ralmetix.android.lib.R;

import java.util.ArrayList;
import java.util.List;

public class PayManager2 {
    /**
     * showPayResult compares the current activity's class name against this, ignoring case, to
     * decide whether the web page may quit after payment.
     */
    private static final String vipActivityClassName = "com.tormelin.bookshelf.usergrade.VipMemberActivity";
    public static Activity currentActivity;
    public static int payStatus = 0;

    public static boolean quitOnExit = true;
    public static boolean paying;
    public static String title = "";

    static private PaySuccessListener successListener;

    public static void clearListener() {
        successListener = null;
    }

    /**
     * Unlike resultCallback, this one does not skip null, and any value that is neither ConfigInfo
     * nor BaseInfo is cast to Integer and shown as an error code.
     */
    static private CancelCallback successCallback = new CancelCallback() {
        @Override
        public void invoke(Object cancelValue) {
            if (cancelValue instanceof PayRecords.ConfigInfo) {
                PayRecords.ConfigInfo cfgInfo = (PayRecords.ConfigInfo) cancelValue;
                if (true == cfgInfo.success) {
                    showPayResult(cfgInfo);
                } else {
                    ToastHelper.showShortText(cfgInfo.message);
                }
            } else if (cancelValue instanceof PayRecords.BaseInfo) {
                PayRecords.BaseInfo baseInfo = (PayRecords.BaseInfo) cancelValue;
                ToastHelper.showShortText(baseInfo.message);
            } else {
                Integer errCode = (Integer) cancelValue;
                showErrorMessage(errCode);
            }
        }
    };

    static private ActionCallback resultCallback = new ActionCallback() {
        @Override
        public void invoke(Object payResult) {
            // A null result is ignored, and any type other than the three checked below is dropped
            // silently.
            if (null == payResult)
                return;
            if (payResult instanceof PayRecords.ConfigInfo) {
                PayRecords.ConfigInfo cfgInfo = (PayRecords.ConfigInfo) payResult;
                if (true == cfgInfo.success) {
                    showPayResult(cfgInfo);
                } else {
                    ToastHelper.showShortText(cfgInfo.message);
                }
            } else if (payResult instanceof PayRecords.BaseInfo) {
                PayRecords.BaseInfo baseInfo = (PayRecords.BaseInfo) payResult;
                ToastHelper.showShortText(baseInfo.message);
            } else if (payResult instanceof Integer) {
                Integer errCode = (Integer) payResult;
                showErrorMessage(errCode);
            }
        }
    };

    static public void loadAvailablePayments(List<ProductGroup> payments) {
        // The caller's list is cleared first, so a missing category or group list leaves it empty
        // rather than stale.
        payments.clear();
        ProductCategory category = PayManager.getInstance().getProductCategory(PayConstants.appId);
        if (null == category || null == category.groups)
            return;
        final ArrayList<ProductGroup> items = category.groups;
        boolean hasMomoInfo = false;
        // The code-999 group is kept without checking the registry only when the order has a phone
        // number and its pay codes contain 999.
        if (!TextUtils.isEmpty(PayManager.getInstance().config.phone)
                && containsCoinPay(PayManager.getInstance().config.payCodes))
            hasMomoInfo = true;
        for (int i = 0; i < items.size(); ++i) {
            ProductGroup item = items.get(i);
            // Because the registry maps 999 to an agent, groups with code 999 also pass the
            // registry check when this flag is false, as long as that agent exists.
            if (hasMomoInfo && item.minVersion == 999) {
                payments.add(item);
                continue;
            }
            if (null != PayAgentRegistry.getPayActivityClass(FrameGlobals.appContext, item.minVersion))
                payments.add(item);
        }
    }

    /**
     * Matches on minVersion, the same field the registry uses as protocol code; returns null when
     * the list cannot be loaded or has no match.
     */
    private static ProductGroup findPayById(int payId) {
        List<ProductGroup> payList = getPayList();
        if (payList != null) {
            for (int i = 0; i < payList.size(); i++) {
                ProductGroup item = payList.get(i);
                if (payId == item.minVersion) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * payId 0 skips the lookup. With selectOne false the result may be null; with selectOne true
     * an unmatched id falls back to the group whose label equals the stored lastpayid, ignoring
     * case ("ABC" matches "abc"), and then to the first group.
     */
    static public ProductGroup selectPay(int payId, boolean selectOne) {
        ProductGroup pay = null;
        if (payId != 0) {
            pay = findPayById(payId);
        }
        if (pay == null && selectOne) {
            List<ProductGroup> payList = getPayList();
            // An empty or missing list ends here with null even when selectOne is true.
            if (payList == null || payList.size() == 0) {
                return null;
            }

            // restore
            String lastPayId = NetworkChecker.getString("lastpayid");
            if (!StringUtil.isEmpty(lastPayId)) { // 寻找 lastpayid
                for (int i = 0; i < payList.size(); i++) {
                    ProductGroup item = payList.get(i);
                    if (lastPayId.equalsIgnoreCase(item.label)) {
                        pay = item;
                        break;
                    }
                }
            }
            if (pay == null) {
                pay = payList.get(0);
            }
        }
        return pay;
    }

    /**
     * Triggers at most one refresh, then reads the category again; a category that exists but
     * still has null groups returns null too.
     */
    private static List<ProductGroup> getPayList() {
        ProductCategory category = PayManager.getInstance().getProductCategory(PayConstants.appId);
        if (category == null || category.groups == null) {
            PayManager.getInstance().refresh();
        }
        category = PayManager.getInstance().getProductCategory(PayConstants.appId);
        if (category == null) {
            return null;
        }
        final ArrayList<ProductGroup> payments = category.groups;
        return payments;
    }


    @Nullable
    private static ProductItem choosePayOption(Context context, ProductGroup payItem) {
        ProductItem runningItem;
        // Code 3 picks by whether either of two app packages is installed: the first product whose
        // sortOrder is not 4 when one is installed, otherwise the first with sortOrder 4, or null
        // if none qualifies.
        if (3 == payItem.minVersion) {
            boolean hasAlipay = NetworkChecker.isPackageInstalled(context, "com.alipay.android.app")
                    || NetworkChecker.isPackageInstalled(context, "com.eg.android.AlipayGphone");
            for (ProductItem item : payItem.products) {
                if (hasAlipay) {
                    if (item.sortOrder != 4) {
                        runningItem = item;
                        return runningItem;
                    }
                } else {
                    if (item.sortOrder == 4) {
                        runningItem = item;
                        return runningItem;
                    }
                }
            }
            return null;
        } else {
            // Every other code takes the first product, so the group must have at least one.
            runningItem = payItem.products.get(0);
            return runningItem;
        }
    }

    /**
     * A PriceInfo whose priceText equals price and whose price is positive wins. Otherwise a
     * channel matches when its status equals price as text or the integer part of price. For price
     * "6.0", the text check fails for status 6 but the parsed 6 matches and its url is returned.
     */
    static public String getDisplayPrice(List<ChannelInfo> chinfo, List<PriceInfo> payInfo, String price) {
        if (payInfo != null && payInfo.size() > 0) {
            for (PriceInfo ipayInfo : payInfo) {
                if (price.equals(ipayInfo.priceText)) {
                    if (ipayInfo.price > 0) {
                        return String.valueOf(ipayInfo.price);
                    }
                }
            }
        }

        if (chinfo == null) {
            return "";
        }

        int imoney = 0;
        try {
            imoney = Float.valueOf(price).intValue();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        for (ChannelInfo ichinfo : chinfo) {
            if (price.equals("" + ichinfo.status)) {
                return ichinfo.url;
            }
            if (imoney == ichinfo.status) {
                return ichinfo.url;
            }
        }
        return "";
    }


    static public boolean isPaySupported(Context context, ProductGroup group) {
        return PayAgentRegistry.isSupported(context, group);
    }

    private static boolean containsCoinPay(ArrayList<Integer> lst) {
        if (lst != null) {
            for (Integer item : lst) {
                if (item == 999)
                    return true;
            }
        }
        return false;
    }

    /**
     * The listener is optional, but the two global events fire on every call, with or without one.
     */
    static public void notifyPaySuccess() {
        if (TestConfig.getInstance().isDebug())
            FileLogger.writeLog("==================notifyPaySuccess=====sListener=" + successListener);
        if (null != successListener) {
            successListener.onSuccess();
        }
        PayEventDispatcher.dispatchPayFinished();
        BillingEvents.dispatchBuySuccess();
    }

    static private void showPayResult(PayRecords.ConfigInfo cfg) {
        // The VIP activity never quits after the web page; any other activity follows quitOnExit.
        boolean exitAfter = currentActivity.getClass().getName().equalsIgnoreCase(vipActivityClassName) ? false
                : quitOnExit;
        // Any key other than the empty string opens it as a URL in WebViewActivity with request
        // code 1000.
        if (!TextUtils.equals(cfg.key, "")) {
            Intent webintent = new Intent(currentActivity, WebViewActivity.class);
            webintent.putExtra("title", title);
            webintent.putExtra("url", cfg.key);
            webintent.putExtra("needQuitOrNot", exitAfter);
            webintent.putExtra("hideWaitCursor", true);
            currentActivity.startActivityForResult(webintent, 1000);
        } else {
            // No toast is shown when extraL differs from the empty string, or when the type is 5
            // or 9 and extraK is non-empty.
            if (!TextUtils.equals(cfg.extraL, "") || (
                    (5 == cfg.type ||
                            9 == cfg.type) && !TextUtils.isEmpty(cfg.extraK)))
                return;
            if (TextUtils.isEmpty(cfg.extraM)) {
                ToastHelper.showShortRes(R.string.ipay_pay_success);
            } else {
                ToastHelper.showShortText(cfg.extraM);
            }
        }
    }

    static public void setSuccessListener(PaySuccessListener listener) {
        successListener = listener;
    }

    static public void showErrorMessage(int errCode) {
        int showId = R.string.ipay_connect_to_server_failed;
        // Codes -7 and -6 share one message, and any code not listed keeps the connection-failed
        // message.
        switch (errCode) {
            case -7:
                showId = R.string.ipay_net_read_error;
                break;
            case -6:
                showId = R.string.ipay_net_read_error;
                break;
            case -4:
                showId = R.string.ipay_net_file_error;
                break;
            case -3:
                showId = R.string.ipay_net_memory_error;
                break;
            case -2:
                showId = R.string.ipay_net_param_error;
                break;
            case -100:
                showId = R.string.ipay_net_internal_error;
                break;
        }
        String error = currentActivity.getString(showId);
        ToastHelper.showShortText(error);
        // Records the failure as result -1 with the same text the user saw.
        AppConfig.setResult(-1, error);
    }

    public interface PaySuccessListener {
        void onSuccess();
    }
}
