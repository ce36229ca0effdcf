/*
 * Builds and handles rechargecoin action URLs. PayRequestBuilder writes the parameters, and the
 * static helpers fill defaults for the fields they leave out. Dispatch reads the same keys back,
 * accepting camelCase itemId and shopItemId first. It picks a product group through
 * PayManager2.selectPay. A user with a positive uid is required; otherwise the login screen opens
 * with request code 10 and -1 is returned. After filling the shared PayManager config, dispatch
 * either starts PayActivity with request code 99 or registers the activity as success listener and
 * calls MoneyNavigator.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import app.util.PayConfig;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.pay.MoneyNavigator;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.ralmetix.app.PayActivity;
import app.util.PayManager;
import com.ralmetix.app.PayManager2;

/**
 * 调用充值服务
 *
 */
public class RequestPayNdAction extends NdAction {

    /**
     * Passed to PayActivity.startPayWithBundle as the request code of the started activity.
     */
    public static final int REQUEST_CODE_PAY = 99;

    /**
     * Used both when building URLs and as this action's name, so built URLs name this same action.
     */
    public static final String ACTION_NAME = "rechargecoin";

    public static final String PARAM_CODE = "code";

    public static final String PARAM_MONEY = "money";

    public static final String PARAM_SHOP_ITEM_ID = "shopitemid";

    public static final String PARAM_ITEM_ID = "itemid";

    public static final String PARAM_ID = "id";

    public static final String PARAM_TITLE = "title";

    public static final String PARAM_PICK_CHANNEL = "pickchannel";

    public static final String PARAM_OLD_ITEM_ID = "olditemid";

    public static final String PARAM_OLD_TOKEN = "oldtoken";

    public static final String PARAM_UPGRADE_MODE = "upgradeMode";

    public static final String PARAM_COUPON_ID = "couponid";

    public static final String PARAM_PAY_SOURCE = "paysource";

    /**
     * String fields start as empty strings and ints as 0; paySource has no initial value, so it
     * stays null until set.
     */
    public static class PayRequestBuilder {

        private int code;

        private int money;

        private String shopItemId = "";

        //旧Token
        private String oldToken = "";

        //升级模式
        private int upgradeMode = 0;

        private String itemId = "";

        //旧的itemId
        private String oldItemId = "";

        private String title = "";

        private int id;

        public String couponId = "";

        public String paySource;

        private int pickChannel;

        public PayRequestBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        public PayRequestBuilder setMoney(int money) {
            this.money = money;
            return this;
        }

        public PayRequestBuilder setShopItemId(String shopItemId) {
            this.shopItemId = shopItemId;
            return this;
        }

        public PayRequestBuilder setId(int id) {
            this.id = id;
            return this;
        }

        public PayRequestBuilder setCouponId(String couponId) {
            this.couponId = couponId;
            return this;
        }

        public PayRequestBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PayRequestBuilder setOldToken(String oldToken) {
            this.oldToken = oldToken;
            return this;
        }

        public PayRequestBuilder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public PayRequestBuilder setUpgradeMode(int upgradeMode) {
            this.upgradeMode = upgradeMode;
            return this;
        }

        public PayRequestBuilder setOldItemId(String oldItemId) {
            this.oldItemId = oldItemId;
            return this;
        }

        public PayRequestBuilder setPickChannel(int pickChannel) {
            this.pickChannel = pickChannel;
            return this;
        }

        public PayRequestBuilder setPaySource(String paySource) {
            this.paySource = paySource;
            return this;
        }

        /**
         * Every base parameter is always written. The old item id, old token and upgrade mode are
         * added only when oldItemId is non-empty; with oldItemId "" the URL carries no upgrade
         * fields.
         */
        public String buildUrl() {
            ActionUrlBuilder actionUrlBuilder = new ActionUrlBuilder(ACTION_NAME);
            actionUrlBuilder.putParam(PARAM_CODE, code);
            actionUrlBuilder.putParam(PARAM_MONEY, money);
            actionUrlBuilder.putParam(PARAM_SHOP_ITEM_ID, shopItemId);
            actionUrlBuilder.putParam(PARAM_ID, id);
            actionUrlBuilder.putParam(PARAM_ITEM_ID, itemId);
            actionUrlBuilder.putParam(PARAM_COUPON_ID, couponId);
            actionUrlBuilder.putParam(PARAM_TITLE, title);
            // pickChannel is written even when no setter was called, as 0.
            actionUrlBuilder.putParam(PARAM_PICK_CHANNEL, pickChannel);
            actionUrlBuilder.putParam(PARAM_PAY_SOURCE, paySource);

            if (!StringUtil.isEmpty(oldItemId)) {
                actionUrlBuilder.putParam(PARAM_OLD_ITEM_ID, oldItemId);
                actionUrlBuilder.putParam(PARAM_OLD_TOKEN, oldToken);
                actionUrlBuilder.putParam(PARAM_UPGRADE_MODE, upgradeMode);
            }
            return actionUrlBuilder.toUrl();
        }
    }

    /**
     * Short form: no coupon and no upgrade fields.
     */
    public static String buildRechargeUrl(int code, int money, String shopItemId, int id, String itemId, String paySource) {
        return buildRechargeUrlWithSource(code, money, shopItemId, id, itemId, "", paySource);
    }

    /**
     * Adds a coupon id and passes empty old item, empty token and upgrade mode 0 to the full form.
     */
    public static String buildRechargeUrlWithSource(int code, int money, String shopItemId, int id, String itemId, String couponId, String paySource) {
        return buildRechargeUrlFull(code, money, shopItemId, id, itemId, couponId, "", "", 0, paySource);
    }

    public static String buildRechargeUrlFull(int code, int money, String shopItemId, int id, String itemId, String couponId,
                                              String oldItemId, String oldToken, int upgradeMode, String paySource) {
        // title and pickChannel are never set here, so the URL carries an empty title and
        // pickchannel 0.
        PayRequestBuilder builder = new PayRequestBuilder();
        builder
                .setCode(code)
                .setShopItemId(shopItemId)
                .setItemId(itemId)
                .setMoney(money)
                .setCouponId(couponId)
                .setOldItemId(oldItemId)
                .setUpgradeMode(upgradeMode)
                .setOldToken(oldToken);
        builder.setId(id);
        builder.setPaySource(paySource);
        return builder.buildUrl();
    }

    @Override
    protected int onDispatchWithView(WebView linkView, ActionData linkTarget, ActionHandler handler) {
        Activity activity = getActivity();
        // A missing or non-numeric id leaves 0; the exception is dropped.
        int id = 0;
        try {
            id = Integer.valueOf(linkTarget.getParam(PARAM_ID));
        } catch (Throwable ex) {}

        // The camelCase key is checked first; the lowercase constant is only a fallback when it is
        // empty.
        String itemId = linkTarget.getParam("itemId");
        if (StringUtil.isEmpty(itemId)) {
            itemId = linkTarget.getParam(PARAM_ITEM_ID);
        }

        String oldItemId = linkTarget.getParam(PARAM_OLD_ITEM_ID);

        String oldToken = linkTarget.getParam(PARAM_OLD_TOKEN);

        // A missing or invalid upgradeMode stays 0.
        int upgradeMode = 0;
        try {
            upgradeMode = Integer.valueOf(linkTarget.getParam(PARAM_UPGRADE_MODE));
        } catch (Throwable ex) {
        }

        String money = linkTarget.getParam(PARAM_MONEY);

        // A missing or invalid code stays 0 and the exception is logged.
        int code = 0;
        try {
            code = Integer.valueOf(linkTarget.getParam(PARAM_CODE));
        } catch (Throwable ex) {
            Logger.d(ex);
        }

        String shopItemId = linkTarget.getParam("shopItemId");
        if (StringUtil.isEmpty(shopItemId)) {
            shopItemId = linkTarget.getParam(PARAM_SHOP_ITEM_ID);
        }
        // The coupon id is parsed as a long here; a missing or non-numeric value gives 0.
        long couponId = 0;
        try {
            couponId = Long.valueOf(linkTarget.getParam(PARAM_COUPON_ID));
        } catch (Throwable ex) {
        }
        // paySource is never null past this line; a missing value becomes "".
        String paySource = TextUtils.isEmpty(linkTarget.getParam(PARAM_PAY_SOURCE)) ? "" : linkTarget.getParam(PARAM_PAY_SOURCE);
        String title = linkTarget.getParam(PARAM_TITLE);
        // Only "1", in any case, enables channel picking; the flag is passed negated to selectPay.
        boolean pickChannel = "1".equalsIgnoreCase(linkTarget.getParam(PARAM_PICK_CHANNEL));
        if (TextUtils.isEmpty(title)) {
            // A missing title falls back to the charge_coin string.
            title = activity.getString(R.string.charge_coin);
        }

        // The product group is chosen before the login check, from the parsed code.
        PayConfig.ProductGroup minVersion = PayManager2.selectPay(code, !pickChannel);
        UserSession2 user2 = UserSession.getUser();
        if (user2 == null || user2.getUid() <= 0) {
            // 用户为空或uid无效，进行登陆
            Intent intent = new Intent(activity, UserLoginActivity.class);
            activity.startActivityForResult(intent, 10);
            return -1;
        }

        PayManager.getInstance().config.account = user2.getAccount();
        PayManager.getInstance().config.nickName = user2.getNickName();
        PayManager.getInstance().config.money = user2.getMoney();
        PayManager.getInstance().config.giftMoney = user2.getGiftMoney();
        PayManager.getInstance().config.userId = user2.getUid();

        // PayActivity starts only when a group was found and at least one of money or itemId is
        // non-empty; for example money "" with itemId "vip1" still starts it.
        if (minVersion != null && (!StringUtil.isEmpty(money) || !StringUtil.isEmpty(itemId))) {
            Bundle data = new Bundle();
            // The upgrade fields and pay source travel in the Bundle; the other values are passed
            // as direct arguments.
            data.putString(PARAM_OLD_ITEM_ID, oldItemId);
            data.putString(PARAM_OLD_TOKEN, oldToken);
            data.putInt(PARAM_UPGRADE_MODE, upgradeMode);
            data.putString(PARAM_PAY_SOURCE, paySource);
            PayActivity.startPayWithBundle(activity, REQUEST_CODE_PAY, minVersion.minVersion, money, shopItemId, couponId, id, itemId, title, data);
        } else {
            // In this fallback path, the host activity is registered for success callbacks only if
            // it implements PaySuccessListener.
            if (activity instanceof PayManager2.PaySuccessListener) {
                PayManager2.setSuccessListener((PayManager2.PaySuccessListener) activity);
            }
            MoneyNavigator.showNotEnoughWithToast(getActivity(), false);
        }
        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData linkTarget, ActionHandler handler, boolean bNewActivity) {
        // Delegates with a null WebView; the view is not used by the dispatch logic.
        return onDispatchWithView(null, linkTarget, handler);
    }

    @Override
    public String getActionName() {
        return ACTION_NAME;
    }
}
