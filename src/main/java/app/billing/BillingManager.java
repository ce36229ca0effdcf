/*
 * Drives the billing client for one-time items and subscriptions and keeps local order records in
 * step with finished purchases. The constructor builds the client with purchasesListener, which
 * passes purchase lists, cancels and errors to the VerifyListener. Connect, consume and
 * acknowledge retry by calling themselves again from their own result callbacks. Methods that need
 * the client do nothing, and report nothing, once disconnect has set it to null. fulfillPurchase
 * and the static reportOrder run on ThreadPools.EXECUTOR, updating order records that findRecord
 * locates and the GoogleOrderFixManager marks.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import app.dispatch.ActionData;
import app.dispatch.Dispatcher;
import app.order.OrderDbHelper;
import app.order.OrderFileStore;
import app.order.OrderInfo;
import com.android.billingclient.api.p;
import com.android.billingclient.api.q;
import com.android.billingclient.api.r;
import com.android.billingclient.api.s;
import com.tormelin.MetaDataUtils;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.HttpUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.thread.ThreadPools;
import com.ralmetix.business.GoogleOrderFixManager;
import com.ralmetix.util.gplay.SignatureVerifier;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements BillingService {
    public static final String TAG = "BillingManager";
    /**
     * Shared by the connect, consume, acknowledge and reportOrder retry paths; with 3, each path
     * makes at most four attempts, the first plus three retries.
     */
    private static int MAX_RETRIES = 3;
    /**
     * Created only in the constructor and set to null by disconnect, so an instance cannot be
     * connected again after disconnect; a new BillingManager is needed.
     */
    private com.android.billingclient.api.d_2 billingClient;
    private Context context;
    /**
     * Receives purchase updates from purchasesListener and errors from the query and launch paths;
     * every use of it is null-checked.
     */
    private VerifyListener listener;

    /**
     * Handed to the client builder in the constructor; it is the only path in this class by which
     * purchase lists reach the VerifyListener.
     */
    private p purchasesListener = new p() {
        @Override
        public void d(com.android.billingclient.api.h billingResult, List<com.android.billingclient.api.m> list) {
            // A b() of 1 becomes onCancel and any other non-zero value becomes onError4 with b()
            // and a(); a b() of 0 with a null list also lands here and reaches onError4 with code
            // 0.
            if (billingResult.b() != 0 || list == null) {
                if (listener != null) {
                    if (billingResult.b() == 1) {
                        listener.onCancel();
                    } else {
                        listener.onError4(billingResult.b(), billingResult.a(), null);

                    }
                }
            } else {
                if (listener != null) {
                    listener.onPurchases(list);
                }
            }
        }
    };

    /**
     * Only the application context goes to the client builder; the passed Context itself is kept
     * just in the context field.
     */
    public BillingManager(Context context, VerifyListener listener) {
        this.context = context;
        this.listener = listener;

        billingClient = com.android.billingclient.api.d_2.h(context.getApplicationContext())
                .c(purchasesListener)
                .b()
                .a();
        settings = TestConfig.getInstance();
        // Read once here by MetaDataUtils; isSignatureValid checks every queried purchase against
        // this key.
        publicKey = MetaDataUtils.getMetaStringNoPrefix(context, "google_base64encodedpublickey");
    }

    /**
     * Reports a purchase to url in the background and, when the server answers success, updates
     * the GoogleOrderFixManager mark for it; callback then gets onSuccess or onFailure from
     * onPostExecute on the main thread.
     */
    public static void reportOrder(final Context context, final String url, final String orderId, final String purchaseData, final String signature,
                                   final VerifyCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                boolean success = false;
                String urlString = url;
                // Uses & when url already has a query string; for example, a url of /notify
                // becomes /notify?OrderId=42, followed by &GoogleData= and &Signature=.
                if (urlString.contains("?")) {
                    urlString += "&OrderId=" + orderId;
                } else {
                    urlString += "?OrderId=" + orderId;
                }
                // Both values are Base64-encoded with NO_WRAP, so no line breaks enter the URL.
                String encSignature = android.util.Base64.encodeToString(signature.getBytes(), android.util.Base64.NO_WRAP);
                String encOrder = android.util.Base64.encodeToString(purchaseData.getBytes(), android.util.Base64.NO_WRAP);
                urlString += "&GoogleData=" + encOrder;
                urlString += "&Signature=" + encSignature;

                // Attempts run for i = 0 to 3: a failed attempt below MAX_RETRIES sleeps 800 ms
                // and tries again, so the worst case is four requests and about 2.4 seconds of
                // sleeping.
                for (int i = 0; ; i++) {
                    String result = HttpUtil.fetchUrlContent(urlString);
                    // Only a body equal to success, in any letter case, counts; any other body or
                    // a null result fails this attempt.
                    if ("success".equalsIgnoreCase(result)) {
                        if (TestConfig.getInstance().isDebug()) {
                            String tip = "callbacksuccess:" + urlString;
                        }
                        success = true;
                        break;
                    }
                    if (i < MAX_RETRIES) {
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

                if (success) {
                    try {
                        ((OrderFileStore) null).delete(purchaseData, signature);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Reached only after a successful report: with no orderId the purchase data is
                    // marked as an error, otherwise the orderId is marked done.
                    if (StringUtil.isEmpty(orderId)) {
                        GoogleOrderFixManager.markError(purchaseData);
                    } else {
                        GoogleOrderFixManager.markDone(orderId);
                    }
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }


        }.executeOnExecutor(ThreadPools.EXECUTOR);
    }

    /**
     * Dispatches the record with id 1022 set both on the ActionData and in the dispatch call;
     * pay_data goes to data and order_data to extra.
     */
    private static void logEvent(String pay_data, String order_data) {
        ActionData actionData = new ActionData();
        actionData.actionId = 1022;
        actionData.data = pay_data;
        actionData.extra = order_data;
        Dispatcher.INSTANCE.dispatch(1, 1022, actionData);
    }

    /**
     * Looks the purchase up first by the orderId from a().a(), then by d(), then in OrderFileStore
     * using d() and i(); returns null when all three miss.
     */
    public static OrderInfo findRecord(com.android.billingclient.api.m purchase) {
        OrderInfo oldOrder = OrderDbHelper.getInstance().getOrderDao().findByOrderId(purchase.a().a());
        if (oldOrder == null) {
            oldOrder = OrderDbHelper.getInstance().getOrderDao().findByPurchaseInfo(purchase.d());
        }
        if (oldOrder == null) {
            // A record found only on file is inserted into the database, so the next lookup for
            // this purchase stops at the database.
            oldOrder = OrderFileStore.load(purchase.d(), purchase.i());
            if (oldOrder != null) {
                OrderDbHelper.getInstance().getOrderDao().insert(oldOrder);
            }
        }
        return oldOrder;
    }

    TestConfig settings;
    public String publicKey;

    /**
     * Sends one acknowledge request built from h() and retries from inside the result callback;
     * starting from 0, at most four requests go out before onError4 receives the last b() and a().
     */
    private void acknowledgeWithRetry(com.android.billingclient.api.m purchase, int retries, ConsumeListener listener) {
        com.android.billingclient.api.c_2 acknowledgePurchaseResponseListener = new com.android.billingclient.api.c_2() {
            @Override
            public void e(com.android.billingclient.api.h billingResult) {
                if (billingResult.b() == 0) {
                    if (listener != null) {
                        listener.onConsumed(purchase);
                    }
                } else if (retries < MAX_RETRIES) {
                    acknowledgeWithRetry(purchase, retries + 1, listener);
                } else {
                    if (listener != null) {
                        listener.onError4(billingResult.b(), billingResult.a(), null);
                    }
                }
            }
        };
        // With no client nothing is sent and the listener is never called, not even with an error.
        if (billingClient != null) {
            com.android.billingclient.api.b_2 acknowledgePurchaseParams =
                    com.android.billingclient.api.b_2.b()
                            .b(purchase.h())
                            .a();
            billingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Runs finishPurchase on ThreadPools.EXECUTOR so the database and file lookups stay off the
     * caller's thread; any Throwable is printed and dropped, and the caller gets no result.
     */
    @Override
    public void fulfillPurchase(final com.android.billingclient.api.m purchase) {
        new AsyncTask<Object,Object,Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    finishPurchase(purchase);
                }catch (Throwable th){
                    th.printStackTrace();
                }
                return null;

            }
        }.executeOnExecutor(ThreadPools.EXECUTOR);
    }

    /**
     * Queries details for the single id as type inapp and launches the flow for the first entry;
     * an empty or null list reports CODE_UNKNOWN with an empty message, and a non-zero b() reports
     * b() and a().
     */
    @Override
    public void startPurchase(final Activity activity, String inapp_item_id, final String developerPayload) {
        List<String> skuList = new ArrayList<>();
        skuList.add(inapp_item_id);
        r.a params =
                r.c();
        params.b(skuList).c("inapp");

        if(billingClient != null) {
            // Execute the query.
            billingClient.k(params.a(),
                    new s() {
                        @Override
                        public void c(com.android.billingclient.api.h billingResult, List<q> skuDetailsList) {
                            if (billingResult.b() == 0) {
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    final q skuDetails = skuDetailsList.get(0);
                                    launchPurchaseFlow(activity, skuDetails, developerPayload);
                                } else {
                                    if (listener != null) {
                                        listener.onError4(ErrorListener.CODE_UNKNOWN, "", null);
                                    }
                                }
                            } else if (listener != null) {
                                listener.onError4(billingResult.b(), billingResult.a(), null);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Synchronous: returns an empty list when the client is null or c() of the result is not 0;
     * otherwise it returns only entries whose f() is 1 and whose signature check passes.
     */
    @Override
    public List<com.android.billingclient.api.m> queryPurchases(String skuType) {
        List<com.android.billingclient.api.m> purchases = new ArrayList<>();
        if(billingClient != null) {
            com.android.billingclient.api.m.b_2 purchasesResult = billingClient.j(skuType);
            if (purchasesResult.c() == 0) {
                List<com.android.billingclient.api.m> list = purchasesResult.b();
                for (com.android.billingclient.api.m p : list) {
                    if (p.f() == 1) {
                        if (isSignatureValid(p)) {
                            purchases.add(p);
                        }
                    }
                }
            }
        }
        return purchases;
    }

    /**
     * Every call starts at retry 0, so each consume gets the full retry count.
     */
    @Override
    public void consumePurchase(final com.android.billingclient.api.m purchase, ConsumeListener listener) {
        if (TestConfig.getInstance().isDebug()) {
            String message = "start consumeInAppPurchase" + purchase.d();
        }
        consumeWithRetry(purchase, 0, listener);
    }

    /**
     * Ends the client through c() and drops it; later calls on this instance that need the client
     * return without acting.
     */
    @Override

    public void disconnect() {
        if (billingClient != null) {
            billingClient.c();
        }
        billingClient = null;

    }

    /**
     * The listener gets onAcknowledged, or onError4 after the last failed attempt, and nothing at
     * all if disconnect ran earlier.
     */
    @Override
    public void connect(final AckListener listener) {
        connectWithRetry(0, listener);
    }

    /**
     * The same details query as startPurchase but as type subs; before launching it works out an
     * old token, and prorationMode is handed on to launchBillingFlow.
     */
    @Override
    public void launchSubscriptionFlow(final Activity activity,
                                       final String productId,
                                       final String obfuscatedAccountId,
                                       final String oldProductId,
                                       final String oldPurchaseToken,
                                       final int prorationMode) {
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        r.a params =
                r.c();
        params.b(skuList).c("subs");

        r skusParams = params.a();
        if(billingClient != null) {
            // Execute the query.
            billingClient.k(skusParams,
                    new s() {
                        @Override
                        public void c(com.android.billingclient.api.h billingResult, List<q> skuDetailsList) {
                            if (billingResult.b() == 0) {
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    final q skuDetails = skuDetailsList.get(0);
                                    String oldToken = "";
                                    // Without oldProductId the old token stays empty; with it, a
                                    // given oldPurchaseToken is used instead of a lookup.
                                    if (!StringUtil.isEmpty(oldProductId)) {
                                        if (!StringUtil.isEmpty(oldPurchaseToken)) {
                                            oldToken = oldPurchaseToken;
                                        } else {
                                            // The lookup scans current subs purchases for one
                                            // whose j() matches oldProductId ignoring case, with
                                            // f() of 1 and k() true, and takes its h(); if none
                                            // matches or c() is non-zero, the token stays empty.
                                            com.android.billingclient.api.m.b_2 oldPurchasesResult = billingClient.j("subs");
                                            if (oldPurchasesResult.c() == 0) {
                                                List<com.android.billingclient.api.m> oldList = oldPurchasesResult.b();
                                                for (com.android.billingclient.api.m p : oldList) {
                                                    if (p.j().equalsIgnoreCase(oldProductId)
                                                            && p.f() == 1
                                                            && p.k()) {
                                                        oldToken = p.h();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    launchBillingFlow(activity, skuDetails, obfuscatedAccountId, oldProductId, oldToken, prorationMode);

                                } else {
                                    if (listener != null) {
                                        listener.onError4(ErrorListener.CODE_UNKNOWN, "", null);
                                    }
                                }
                            } else if (listener != null) {
                                listener.onError4(billingResult.b(), billingResult.a(), null);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Passes publicKey, d() and i() to SignatureVerifier.verify; a false result keeps the purchase
     * out of queryPurchases.
     */
    private boolean isSignatureValid(com.android.billingclient.api.m purchase) {
        return SignatureVerifier.verify(publicKey, purchase.d(), purchase.i());
    }

    /**
     * Clears the in-progress mark for d() first. With no local order it logs a record with a -1
     * extra; otherwise it logs with the coupon id, sets state 2 and marks the order in progress
     * before saving it in the background.
     */
    private void finishPurchase(com.android.billingclient.api.m purchase) {
        GoogleOrderFixManager.markNotInProgress(purchase.d());
        OrderInfo order = findRecord(purchase);
        if (order == null) {
            // The record is d(), i() and c() joined with | and Base64-encoded without line breaks;
            // when an order exists, c() is replaced by order.orderId.
            String data = new String(Base64.encode((purchase.d() + "|" + purchase.i() + "|" + purchase.c()).getBytes(), Base64.NO_WRAP));
            // 客户端订单状态为空
            logEvent(data, "-1");
            return;
        } else {
            // log event
            String data = new String(Base64.encode((purchase.d() + "|" + purchase.i() + "|" + order.orderId).getBytes(), Base64.NO_WRAP));
            String orderId = order.orderId;
            logEvent(data, order.couponId);
            order.state = 2;
            // Separate try blocks, so a failing mark does not stop the save, and neither failure
            // escapes to fulfillPurchase.
            try {
                GoogleOrderFixManager.markInProgress(orderId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                OrderFileStore.saveInBackground(order);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the flow on the activity with the given details and account id; only a non-null
     * result with a non-zero b() is reported here, and nothing is reported for a b() of 0.
     */
    private void launchBillingFlow(Activity activity, q skuDetails,
                                   String obfuscatedAccountId, String oldSkuId, String oldPurchaseToken, int prorationMode) {
        // TextUtils.isEmpty also catches null, so a null or empty account id ends the launch
        // silently.
        if (TextUtils.isEmpty(obfuscatedAccountId)) {
            return;
        }
        com.android.billingclient.api.g.a builder = com.android.billingclient.api.g.h();
        builder.f(skuDetails).b(obfuscatedAccountId);//唯一标志用户id
        if (!StringUtil.isEmpty(oldSkuId)) {
            if (!StringUtil.isEmpty(oldPurchaseToken)) {
            }
        }
        com.android.billingclient.api.g flowParams = builder.a();
        if(billingClient != null) {
            com.android.billingclient.api.h responseCode = billingClient.f(activity, flowParams);
            if (responseCode != null && responseCode.b() != 0
                    && listener != null) {
                listener.onError4(responseCode.b(), responseCode.a(), null);
            }
        }
    }

    /**
     * Builds consume params from h() on each attempt and retries from the callback the same way as
     * acknowledgeWithRetry; onConsumed receives the original purchase, not the callback's string
     * argument.
     */
    private void consumeWithRetry(com.android.billingclient.api.m purchase, int retries, ConsumeListener listener) {
        com.android.billingclient.api.i consumeParams =
                com.android.billingclient.api.i.b()
                        .b(purchase.h())
                        .a();

        com.android.billingclient.api.j onConsumeListener = new com.android.billingclient.api.j() {
            @Override
            public void h(com.android.billingclient.api.h billingResult, String str) {
                if (billingResult.b() == 0) {
                    if (listener != null) {
                        listener.onConsumed(purchase);
                    }
                } else if (retries < MAX_RETRIES) {
                    consumeWithRetry(purchase, retries + 1, listener);
                } else {
                    if (listener != null) {
                        listener.onError4(billingResult.b(), billingResult.a(), null);
                    }
                }
            }
        };
        // Without a client nothing is sent and no listener call happens.
        if(billingClient != null) {
            // Consume the purchase async
            billingClient.b(consumeParams, onConsumeListener);
        }
    }

    /**
     * Starts at retry 0; success also arrives as onConsumed, the same callback that consume uses.
     */
    @Override
    public void acknowledgePurchase(com.android.billingclient.api.m purchase, ConsumeListener listener) {
        acknowledgeWithRetry(purchase, 0, listener);
    }

    /**
     * A plain purchase: no old sku, no old token and prorationMode 0.
     */
    @Override
    public void launchPurchaseFlow(Activity activity, q skuDetails, String obfuscatedAccountId){
        this.launchBillingFlow(activity, skuDetails, obfuscatedAccountId, "", "", 0);
    }

    /**
     * 连接 Google play
     */
    private void connectWithRetry(final int retries, final AckListener listener) {

        // Each failure with retries below MAX_RETRIES starts a new attempt with retries + 1, so
        // one connect tries at most four times; listener must not be null, because onAcknowledged
        // and onError4 are called on it directly.
        if(billingClient != null) {
            // Start setup. This is asynchronous and the specified listener will be called
            // once setup completes.
            billingClient.l(new com.android.billingclient.api.f_2() {
                @Override
                public void a(com.android.billingclient.api.h billingResult) {

                    if (billingResult.b() == 0) {
                        listener.onAcknowledged();
                        return;
                    } else if (retries < MAX_RETRIES) {
                        connectWithRetry(retries + 1, listener);
                    } else {
                        listener.onError4(billingResult.b(), billingResult.a(), null);
                    }
                }

                @Override
                public void b() {

                }
            });
        }
    }

    /**
     * reportOrder calls onSuccess or onFailure, whichever matches the outcome, on the main thread
     * after its background work.
     */
    public interface VerifyCallback {
        public void onStart();

        public void onSuccess();

        public void onFailure();
    }
}
