/*
 * Runs a Google Play purchase for a single item inside a payment activity. onCreate checks the
 * user and item, then calls the inherited createOrder; a server order config that arrives through
 * onWebPayNeeded connects the billing service, and onAcknowledged starts either a one-time or a
 * subscription purchase. Each matching purchase sent to onPurchases is saved to the order file
 * store and the fix-order manager, then consumed or acknowledged. The shared consumeListener
 * reports the receipt for server verification and sets RESULT_OK on success. configKey and
 * configExtra carry the server order through these steps, and onDestroy releases billing and
 * starts the order-fix service.
 */
package com.ralmetix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import app.billing.BillingFacade;
import app.billing.BillingManager;
import app.billing.BillingService;
import app.billing.ConsumeListener;
import app.billing.AckListener;
import app.billing.VerifyListener;

import app.order.OrderFileStore;
import app.order.OrderInfo;

import pay.response.PayRecords;

import com.android.billingclient.api.m;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.frame.FrameGlobals;
import com.tormelin.thread.ThreadPools;
import com.ralmetix.android.lib.R;
import com.ralmetix.business.GoogleOrderFixManager;
import com.ralmetix.business.GoogleOrderFixService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Passed as the listener to BillingFacade, so billing callbacks such as onPurchases,
 * onAcknowledged and onError4 arrive on this activity.
 */
public class iCDPayGooglePlayPay extends PayActivity implements VerifyListener
        ,AckListener
{
	private static final String TAG = "iCDPayGooglePlayPay";

	public static final int REQUEST_CODE_GOOGLE_PAY = 10001;

	/**
	 * 旧订阅ID
	 */
	public static final String EXTRA_OLD_ITEM_ID = "KEY_OLD_ITEM_ID";

	/**
	 * 旧订阅授权信息
	 */
	public static final String EXTRA_OLD_TOKEN = "KEY_OLD_TOKEN";

	/**
	 * Uses the same key string as EXTRA_OLD_TOKEN, so both constants name one intent extra.
	 */
	public static final String EXTRA_OLD_PURCHASE_TOKEN = "KEY_OLD_TOKEN";

	/**
	 * Server order key from ConfigInfo.key, set in startBillingConnect; sent with the receipt for
	 * verification and stored as the order record's jumpUrl.
	 */
	private String configKey;
	/**
	 * Server order id from ConfigInfo.extraK; it is passed to both purchase flows, and
	 * startPaymentFlow does nothing while it is empty.
	 */
	private String configExtra;

	/**
	 * Set only by markPaySucceeded; onDestroy reads it to decide whether to notify PayManager2.
	 */
	private boolean paySucceeded = false;

	/** user account id*/
	String userId = "";

	/**
	 * Shared by three paths: consuming a one-time purchase, acknowledging a subscription, and
	 * direct calls for subscriptions that are already acknowledged. It fulfils and tracks the
	 * purchase, then sends it for server verification.
	 */
	private ConsumeListener consumeListener = new ConsumeListener() {
		@Override
		public void onConsumed(m p) {
			if (billingService != null) {
				billingService.fulfillPurchase(p);
			}
			trackPurchase(p);
			// Only onSuccess sets RESULT_OK and closes the activity; on failure the waiting dialog
			// is hidden before the error path runs.
			BillingManager.reportOrder(iCDPayGooglePlayPay.this, configKey, configExtra, p.getOriginalJson(), p.getSignature(), new BillingManager.VerifyCallback() {
				@Override
				public void onStart() { }
				/**
				 * 支付道具验证成功回调
				 */
				@Override
				public void onSuccess() {
					dismissWaiting();
					markPaySucceeded();
					finish();
				}
				/**
				 * 支付道具验证失败回调
				 */
				@Override
				public void onFailure() {
					dismissWaiting();
					onError4(999, "callback fail", null);
				}
			});
		}

		@Override
		public void onError4(int responseCode, String sku, Throwable cause) {
		}
	};

	BillingService billingService;

	/**
	 * Wraps the application context rather than the activity and registers this activity as the
	 * listener; it is created lazily in onCreate and startBillingConnect.
	 */
	private BillingService createBillingService() {
		return new BillingFacade(getApplicationContext(), this);
	}

	/**
	 * Clearing the field makes the null checks in later callbacks skip billing calls once
	 * onDestroy has run.
	 */
	private void releaseBilling() {
		if (billingService != null) {
			billingService.disconnect();
			billingService = null;
		}
	}

	/**
	 * The price comes from parseMoney and the currency is always reported as USD, whatever the
	 * item's store price.
	 */
	private void trackPurchase(m p) {
		Map<String, String> reportMap = new HashMap<String, String>();
		reportMap.put("price", String.valueOf(parseMoney()));
		reportMap.put("currency", "USD");

		AnalyticsRegistry.getAnalytics().logEvent(this, "TYPE_PURCHASE", reportMap);

	}

	private String couponIdText()
	{
		return String.valueOf(this.couponId);
	}

	private void dismissAndFinish()
	{
		dismissWaiting();
		finish();
	}

	/**
	 * Parses "12.50" directly as 12.5. If that fails, every non-digit character is removed,
	 * including the decimal point, so "$12.50" becomes "1250" and gives 1250.0. A string with no
	 * digits leaves "", which fails to parse and gives 0.
	 */
	private double parseMoney()
	{
		double money = 0;
		try {
			money = Double.valueOf(this.moneyText);
		} catch (Throwable t) {
			Pattern p = Pattern.compile("[^0-9]");
			Matcher m = p.matcher(this.moneyText);

			try {
				money = Float.valueOf(m.replaceAll("").trim());
			} catch (Throwable t2) {
				money = 0;
			}
		}
		return money;
	}

	/**
	 * A successful ConfigInfo starts the billing connection and keeps the activity open, and so
	 * does any other non-null object. A failed ConfigInfo or a BaseInfo shows its own message, or
	 * the default tip if that message is empty, then finishes. A null message shows the default
	 * tip and finishes.
	 */
	private void handleResponse(Object message) {
		dismissWaiting();

		int resId = R.string.ipay_recharge_error_tip;
		String errorMessage = getString(resId);
		boolean switchToNextPage = false;
		if (message != null) {
			if (message instanceof PayRecords.ConfigInfo) {
				PayRecords.ConfigInfo info = (PayRecords.ConfigInfo) message;
				if (info.success) {
					switchToNextPage = true;

					startBillingConnect((PayRecords.ConfigInfo) message);
				} else
					errorMessage = info.message;
			} else if (message instanceof PayRecords.BaseInfo) {
				PayRecords.BaseInfo info = (PayRecords.BaseInfo) message;
				errorMessage = info.message;
			} else if (message instanceof Integer) {
				// switchToNextPage stays false here, so after showPayError the default tip is also
				// shown and the activity finishes.
				Integer i = (Integer) message;
				// 处理错误
				showPayError(i);
			} else {
				switchToNextPage = true;
			}
		}
		if (switchToNextPage == false) {
			if (TextUtils.isEmpty(errorMessage))
				errorMessage = getString(resId);

			ToastHelper.showShortText(errorMessage);
			dismissAndFinish();
		}
	}

	/**
	 * The caller's literal "inapp" selects the in-app event; any other value logs the subscription
	 * event with the same fields.
	 */
	private void logPurchaseEvent(m p, String logEventId) {
		String name = p.getSku();
		String userid = userId;
		String price = String.valueOf(parseMoney());
		String currency = "USD";
		String purchaseOriginJson = p.getOriginalJson();
		String signature = p.getSignature();
		String gpOrderId = p.getOrderId();
		String purchaseToken = p.getPurchaseToken();
		Map<String, String> reportMap = new HashMap<String, String>();
		reportMap.put("name", name);
		reportMap.put("userId", userid);
		reportMap.put("price", price);
		reportMap.put("currency", currency);
		reportMap.put("purchaseOriginJson", purchaseOriginJson);
		reportMap.put("signature", signature);
		reportMap.put("gpOrderId", gpOrderId);
		reportMap.put("purchaseToken", purchaseToken);
		if (logEventId == "inapp") {
			AnalyticsRegistry.getAnalytics().logEvent(this, "TYPE_PURCHASE_INAPP", reportMap);
		} else {
			AnalyticsRegistry.getAnalytics().logEvent(this, "TYPE_PURCHASE_SUBSCRIBE", reportMap);
		}

	}


	/**
	 * Runs on the background executor. If the file store throws, the stack trace is printed and
	 * GoogleOrderFixManager.saveOrder still runs, so the fix-order path keeps a record of the
	 * order.
	 */
	private void saveOrderRecord(final m purchase) {
		AsyncTask task = new AsyncTask(){

			@Override
			protected Object doInBackground(Object[] params) {
				OrderInfo order = new OrderInfo();
				order.orderId = configExtra;
				order.shopItemId = shopItem;
				order.purchaseInfo = purchase.getOriginalJson();
				order.jumpUrl = configKey;
				order.signature = purchase.getSignature();
				order.couponId =  couponIdText();

				try{
					OrderFileStore.saveInBackground(order);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				// 补单实现！
				GoogleOrderFixManager.saveOrder(order);
				return null;
			}};
		task.executeOnExecutor(ThreadPools.BACKGROUND_EXECUTOR);
	}

	/**
	 * Sets the activity result first; onDestroy later uses the flag to notify PayManager2.
	 */
	private void markPaySucceeded() {
		setResult(Activity.RESULT_OK);
		paySucceeded = true;
	}

	/**
	 * Sends one in-app and one subscription event, both filled with fixed placeholder values.
	 */
	private void logTestEvents() {
		String name = "name";
		String userid = "userid";
		String price = "10";
		String currency = "currency";
		String purchaseOriginJson = "json";
		String signature = "signature";
		String gpOrderId ="XXXXXXXXXXXXX";
		String purchaseToken ="TESTTESTTEST";
		Map<String, String> reportMap = new HashMap<String, String>();
		reportMap.put("name", name);
		reportMap.put("userId", userid);
		reportMap.put("price", price);
		reportMap.put("currency", currency);
		reportMap.put("purchaseOriginJson", purchaseOriginJson);
		reportMap.put("signature", signature);
		reportMap.put("gpOrderId", gpOrderId);
		reportMap.put("purchaseToken", purchaseToken);

		AnalyticsRegistry.getAnalytics().logEvent(this, "TYPE_PURCHASE_INAPP", reportMap);

		AnalyticsRegistry.getAnalytics().logEvent(this, "TYPE_PURCHASE_SUBSCRIBE", reportMap);
	}

	/**
	 * Looks the tracker class up by name. Because invoke gets a null receiver, the method has to
	 * be static. If the class or method is missing, the exception is printed and the purchase flow
	 * goes on.
	 */
	private void validateAndTrack(Activity activity, String money, String currency, String itemType,
								  String orderId, String purchaseData) {
		try {
			Class c = Class.forName("com.analytics.appsflyer.AnalyticsImpl");
			if (c != null) {
				Method m = c.getMethod("validateAndTrackInAppPurchase", Context.class, String.class, String.class, String.class, String.class, String.class);
				if (null != m)
					m.invoke(null, activity, money, currency, itemType, orderId, purchaseData);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the waiting dialog, shows the init-failed text followed by the billing message, and
	 * finishes; anything thrown while showing the toast or finishing is swallowed.
	 */
	@Override
	public void onError4(int responseCode, String message, Throwable cause) {
		dismissWaiting();
		if (TestConfig.getInstance().isDebug()) {
			String msg = "errorCode:" + responseCode + ",errorMessage:" + message;
		}
		try {
			ToastHelper.showShortText(getString(R.string.ipay_app_init_failed) + ":" + message);
			dismissAndFinish();
		} catch (Throwable t) {
		}
	}

	/**
	 * Each early return finishes before billing is created or an order is requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			userId = String.valueOf(UserSession.getUser().getUid());
		} catch (Throwable t) {
		}

		// If UserSession throws, userId stays "", and a uid of 0 gives "0"; either case shows the
		// parameter error and finishes.
		if (StringUtil.isEmpty(userId) || "0".equals(userId.trim())) {
			ToastHelper.queueShortRes(R.string.ipay_param_error);
			finish();
			return;
		}

		if (StringUtil.isEmpty(itemId) || "0".equals(itemId.trim())) {
			ToastHelper.queueShortText("itemId null error");
			finish();
			return;
		}

		if (billingService == null)
			billingService = createBillingService();

		Bundle bundle = new Bundle();
		bundle.putString("itemId", itemId==null?"":itemId);
		bundle.putString("shopItemId", shopItem==null?"":shopItem);
		bundle.putString("value", moneyText==null?"":moneyText);
		// An empty shopItem means a one-time charge; otherwise it is a subscription.
		// startPaymentFlow and onPurchases make the same split.
		if (StringUtil.isEmpty(shopItem))
			AnalyticsRegistry.getAnalytics().onEvent(this,"charge_amount", bundle);
		else
			AnalyticsRegistry.getAnalytics().onEvent(this,"charge_subscribe", bundle);

		// For example, package "a.b" with itemId "gold" gives "a.b|gold".
		this.channelName = this.getPackageName() + "|" + itemId;
		createOrder();

		if (TestConfig.getInstance().isForceRetry()) {
			ToastHelper.queueLongText("当前是测试状态，订单支付成功后，不会提交后台，"
					+ " 模拟订单丢失。由补单流程完成。");
		}

		// This test flag cancels right after the order request, returning through onCancel's
		// result.
		if (TestConfig.getInstance().isUserCancelPay()) {
			onCancel();
		}
	}


	/**
	 * Order matters here: notify success, release billing, then start the fix service. Under the
	 * forced-retry test flag the service is not started, so saved orders stay unfinished.
	 */
	@Override
	protected void onDestroy() {
		if (paySucceeded) {
			PayManager2.notifyPaySuccess();
		}
		releaseBilling();
		// BillingClient 释放完后，试图补单
		if (!TestConfig.getInstance().isForceRetry()) {
			try {
				FrameGlobals.appContext.startService(new Intent(FrameGlobals.appContext, GoogleOrderFixService.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onWebPayNeeded(PayRecords.ConfigInfo configInfo) {
		handleResponse(configInfo);
	}

	/**
	 * The key is saved to shared preferences before anything else. configExtra is assigned before
	 * its empty check, so on that error path it stays empty and startPaymentFlow returns without
	 * buying.
	 */
	public void startBillingConnect(PayRecords.ConfigInfo configInfo) {
		if (null != configInfo && !StringUtil.isEmpty(configInfo.key)) {
			getSharedPreferences("GOOGLE_PAY_IFNO", Context.MODE_PRIVATE).edit()
					.putString("FIELD_JUMP_URL", configInfo.key)
					.apply();
		} else {
			ToastHelper.showShortText(getString(R.string.ipay_recharge_error_tip));
			dismissAndFinish();
			return;
		}

		configExtra = configInfo.extraK;
		if (TextUtils.isEmpty(configExtra)) {
			ToastHelper.showShortText(getString(R.string.ipay_recharge_error_tip));
			dismissAndFinish();
		} else {
			this.configKey = configInfo.key;
			OrderInfo order = new OrderInfo();
			order.orderId = configExtra;
			order.jumpUrl = configKey;
			order.shopItemId = shopItem;
			order.couponId =  couponIdText();

			if (billingService == null)
				billingService = createBillingService();
			billingService.connect(this);
		}
	}

	/**
	 * Returns silently when billing is released or no server order id is set. Subscriptions log
	 * the subscriber identity first and pass the inherited oldItemId, oldToken and upgradeMode for
	 * replacing an existing plan.
	 */
	public void startPaymentFlow() {
		TestConfig.getInstance().isDebug();

		if (billingService == null)
			return;

		if (TextUtils.isEmpty(configExtra)) {
			return;
		}

		if (StringUtil.isEmpty(shopItem)) {
			billingService.startPurchase(this, itemId, configExtra);
		} else {
			Map<String, String> reportMap = new HashMap<String, String>();
			reportMap.put("subscriber_id", userId);
			AnalyticsRegistry.getAnalytics().logEvent("IDENTITY_SUBSCRIBE", reportMap);
			billingService.launchSubscriptionFlow(this, itemId, configExtra, oldItemId, oldToken, upgradeMode);
		}
	}

	@Override public void onAcknowledged() {
		startPaymentFlow();
	}

	/**
	 * Returns the coupon, money, shop item, item id and point id along with code 12, the same
	 * value getPayType returns, under result code 772.
	 */
	@Override
	public void onCancel() {
		Intent intent = new Intent();
		intent.putExtra("KEY_COUPON", String.valueOf(couponId));
		intent.putExtra("KEY_MONEY", moneyText);
		intent.putExtra("KEY_SHOP_ITEM", shopItem);
		intent.putExtra("KEY_ITEM_ID", itemId);
		intent.putExtra("KEY_ID", String.valueOf(pointId));
		intent.putExtra("KEY_CODE", 12);
		setResult(772, intent); // 付款取消直接返回
		dismissAndFinish();
	}

	@Override
	protected int getPayType() {
		return 12;
	}

	/**
	 * Only purchases whose SKU matches itemId are handled. Each one is saved before any consume or
	 * acknowledge, so under the forced-retry flag the record exists even though the flow stops.
	 */
	@Override
	public void onPurchases(List<m> purchases) {
		ToastHelper.showShortText(getString(R.string.ipay_pay_success));
		showLoading();

		for (m p : purchases) {
			// Compared without regard to case, so itemId "Gold_1" matches SKU "gold_1".
			if (!p.getSku().equalsIgnoreCase(itemId))
				continue;

			saveOrderRecord(p);

			if (TestConfig.getInstance().isForceRetry()) {
				ToastHelper.queueLongText("测试情况，订单强制异常退出。由补单完成订单流程");
				dismissAndFinish();
				return;
			}
			if (StringUtil.isEmpty(shopItem)) { // INAPP
				logPurchaseEvent(p, "inapp");
				if (billingService != null)
					billingService.consumePurchase(p, consumeListener);
			} else { // 订阅
				logPurchaseEvent(p, "subs");

				int purchaseState = p.getPurchaseState();
				// An already-acknowledged subscription goes straight to the verification step;
				// otherwise it is acknowledged first, with the same listener.
				if (purchaseState == 1) { // PURCHASED
					if (p.isAcknowledged()) {
						consumeListener.onConsumed(p);
					} else {
						if (billingService != null)
							billingService.acknowledgePurchase(p, consumeListener);
					}
				} else {
					// Other purchase states finish without setting RESULT_OK.
					dismissWaiting();
					finish();
				}
			}
		}
	}

}
