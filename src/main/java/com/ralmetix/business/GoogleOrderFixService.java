/*
 * Works through the billing store's outstanding purchases and then locally saved orders, reporting
 * each, and stops itself when done. startFix, reached from onStartCommand or the binder, connects
 * billing and queries in-app and subscription purchases in the background, and their sizes seed
 * two counters. Each purchase is consumed or acknowledged as needed, matched to a local record and
 * reported, and every finished or failed purchase decrements its counter. When both counters are
 * zero, pending database orders and then file-store orders are reported one by one, after which
 * finishService notifies the listener. A 60-second timer set in onCreate ends the service
 * regardless.
 */
package com.ralmetix.business;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import app.billing.AckListener;
import app.billing.BillingManager;
import app.billing.BillingService;
import app.billing.ConsumeListener;
import app.order.OrderDbHelper;
import app.order.OrderFileStore;
import app.order.OrderInfo;

import com.android.billingclient.api.m;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.thread.ThreadPools;
import com.ralmetix.app.OrderFixService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 补处理未完成的 Google 支付订单
 */
public class GoogleOrderFixService extends OrderFixService {
    /**
     * Signals that a sequential pass over one order list has ended; fixFromIndex calls it after
     * the last entry.
     */
    public static interface StepCallback {
        void onDone();
    }
    /**
     * What-code of the delayed message posted in onCreate; receiving it ends the run through
     * finishService.
     */
    private final static int MSG_TIMEOUT = 777;
    BillingService billing;
    Handler timeoutHandler;
    /**
     * Single registered callback, replaced by each registerCallback and cleared with null;
     * finishService tells it when a run ends.
     */
    public FixCallback listener;
    private class ServiceBinder extends Binder implements FixBinder{
        @Override
        public void registerCallback(FixCallback callback) {
            listener = callback;
        }

        @Override
        public void fix() {
            startFix();
        }
    }

    /**
     * Guards startFix so a second start or binder fix call during a run does not query again; it
     * is reset only in finishService.
     */
    private boolean fixing = false;
    private AsyncTask queryTask;
    /**
     * Purchases of each kind still in flight, set from the query sizes and decremented once per
     * purchase whatever its outcome; both at zero starts the local-order pass. Example: 2 in-app
     * and 1 subscription give counts of 2 and 1, and the third completion opens that pass.
     */
    private AtomicInteger inAppCount = new AtomicInteger();
    private AtomicInteger subsCount = new AtomicInteger();

    /**
     * Loads pending orders from the database off the main thread, reports them in sequence, then
     * chains to fixSubsOrders.
     */
    private void fixInAppOrders() {
        new AsyncTask<Void, Void, List<OrderInfo>>() {
            @Override
            protected List<OrderInfo> doInBackground(Void... voids) {
                return OrderDbHelper.getInstance().getOrderDao().findPendingOrders();
            }

            @Override
            protected void onPostExecute(List<OrderInfo> orders) {
                fixFromIndex(orders, 0, new StepCallback() {
                    @Override
                    public void onDone() {
                        fixSubsOrders();
                    }
                });
            }
        }.executeOnExecutor(ThreadPools.BACKGROUND_EXECUTOR);
    }

    /**
     * Second pass over orders from the file store, reported the same way; its completion ends the
     * service.
     */
    private void fixSubsOrders() {
        new AsyncTask<Void, Void, List<OrderInfo>>() {
            @Override
            protected List<OrderInfo> doInBackground(Void... voids) {
                return OrderFileStore.listOrders();
            }

            @Override
            protected void onPostExecute(List<OrderInfo> orders) {
                fixFromIndex(orders, 0, new StepCallback() {
                    @Override
                    public void onDone() {
                        finishService();
                    }
                });
            }
        }.executeOnExecutor(ThreadPools.BACKGROUND_EXECUTOR);
    }

    /**
     * Reports orders[index] and recurses on index + 1 from the report callback, so reports run
     * strictly one at a time. Success and failure both advance, so one failing order does not
     * stall the list; a null list or an index past the end calls callback instead.
     */
    private void fixFromIndex(final List<OrderInfo> orders, final int index, StepCallback callback) {
        if (orders == null || orders.size() <= index) {
            callback.onDone();
            return;
        }
        OrderInfo order = orders.get(index);
        // Null entries are skipped synchronously without a report.
        if (order == null) {
            fixFromIndex(orders, index + 1, callback);
            return;
        }
        String purchaseInfo = order.purchaseInfo;
        String purchaseSignature = order.signature;
        ((BillingManager)null).reportOrder(this, order.jumpUrl, order.orderId, purchaseInfo, purchaseSignature, new BillingManager.VerifyCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                fixFromIndex(orders, index + 1, callback);
            }

            @Override
            public void onFailure() {
                fixFromIndex(orders, index + 1, callback);
            }
        });
    }

    /**
     * Cancels, with interruption, a query still running from an earlier connect and drops the
     * reference so a later call does nothing.
     */
    private void cancelQuery() {
        if (queryTask != null) {
            try {
                queryTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            queryTask = null;
        }
    }

    /**
     * Starts the local-order pass only once no store purchase remains in flight; it is called
     * after each purchase completes.
     */
    private void fixInAppIfIdle() {
        if (inAppCount.get() == 0 && subsCount.get() == 0) {
            fixInAppOrders();
        }
    }

    /**
     * Counters are zeroed first so counts left from an earlier run cannot hold back
     * fixInAppIfIdle.
     */
    private void queryPurchases() {
        inAppCount.set(0);
        subsCount.set(0);
        billing.connect(new AckListener() {
            @Override
            public void onError4(int responseCode, String debugMessage, Throwable error) {
                // If billing cannot connect, the store step is skipped and local orders are
                // reported directly.
                fixInAppOrders();
            }

            @Override
            public void onAcknowledged() {
                // Any earlier query is cancelled so only one query task runs at a time.
                cancelQuery();
                queryTask = new AsyncTask() {
                    List<m> inAppPurchases;
                    List<m> subsPurchases;
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        // 查询一次性付费类型的商品
                        inAppPurchases = billing.queryPurchases("inapp");
                        // 查询订阅类型的商品
                        subsPurchases = billing.queryPurchases("subs");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // A null list leaves its counter at zero, so that kind counts as done.
                        if (inAppPurchases != null) {
                            inAppCount.set(inAppPurchases.size());
                        }
                        if (subsPurchases != null) {
                            subsCount.set(subsPurchases.size());
                        }
                        handlePurchases(inAppPurchases, subsPurchases);
                    }
                };
                queryTask.executeOnExecutor(ThreadPools.BACKGROUND_EXECUTOR);
            }
        });
    }

    /**
     * Clears the fixing flag before notifying so a later startFix can begin a new run; stopSelf
     * then ends the service.
     */
    private void finishService() {
        fixing = false;
        if (listener != null) {
            listener.onFixed();
        }
        stopSelf();
    }

    private void handlePurchases(List<m> inAppPurchases, List<m> subsPurchases) {
        if (inAppCount.get() == 0 && subsCount.get() == 0) {
            // 没有需要处理的订单
            fixInAppIfIdle();
            return;
        }
        if (inAppPurchases != null) {
            for (m p : inAppPurchases) {
                // Each in-app purchase is consumed first; only a consumed purchase is looked up
                // and reported, while a consume error just counts it done.
                billing.consumePurchase(p, new ConsumeListener() {
                    @Override
                    public void onConsumed(m p) {
                        fixPurchaseAsync(p, inAppCount, false);
                    }

                    @Override
                    public void onError4(int responseCode, String debugMessage, Throwable error) {
                        inAppCount.decrementAndGet();
                        fixInAppIfIdle();
                    }
                });
            }
        }
        if (subsPurchases != null) {
            for (m p : subsPurchases) {
                // Subscriptions where p.k() is false are acknowledged before reporting; the rest
                // go straight to fixPurchaseAsync.
                if (!p.k()) {
                    billing.acknowledgePurchase(p, new ConsumeListener() {
                        @Override
                        public void onConsumed(m p) {
                            fixPurchaseAsync(p, subsCount, true);
                        }

                        @Override
                        public void onError4(int responseCode, String debugMessage, Throwable error) {
                            subsCount.decrementAndGet();
                            fixInAppIfIdle();
                        }
                    });
                } else {
                    fixPurchaseAsync(p, subsCount, true);
                }
            }
        }
    }


    private void startFix() {
        if (!fixing) {
            fixing = true;
            queryPurchases();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The billing client lives per service instance; onDestroy disconnects it.
        billing = new BillingManager(this, null);
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == MSG_TIMEOUT) {
                    finishService();
                }
            }
        };
        // Upper bound of 60 000 ms measured from creation: if the chain has not finished by then,
        // the service ends anyway.
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 60 * 1000);
    }

    @Override
    public void onDestroy() {
        cancelQuery();
        // Removing the pending timeout keeps finishService from firing on a destroyed service.
        timeoutHandler.removeMessages(MSG_TIMEOUT);
        try {
            if (billing != null) {
                billing.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting the service by intent begins a run unless one is already active.
        startFix();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected FixBinder createBinder() {
        return new ServiceBinder();
    }

    /**
     * Fulfills the purchase, then reports it to a URL taken from the local record or, failing
     * that, from shared preferences; with no URL the purchase is counted done unreported. Each
     * branch and report callback decrements counter once and rechecks idleness.
     */
    public void fixPurchase(m p, final AtomicInteger counter, OrderInfo order) {
        billing.fulfillPurchase(p);
        String orderId = p.a().a();
        String url = null;
        if (order != null) {
            url = order.jumpUrl;
        }
        if (StringUtil.isEmpty(url)) {
            // A missing preference entry reads as empty, which sends the purchase to the no-report
            // branch.
            url = getSharedPreferences("GOOGLE_PAY_IFNO", 0).getString("FIELD_JUMP_URL", "");
        }
        if (StringUtil.isEmpty(url)) {
            counter.decrementAndGet();
            fixInAppIfIdle();
        } else {
            BillingManager.reportOrder(this, url, orderId, p.d(), p.i(), new BillingManager.VerifyCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    counter.decrementAndGet();
                    fixInAppIfIdle();
                }

                @Override
                public void onFailure() {
                    counter.decrementAndGet();
                    fixInAppIfIdle();
                }
            });
        }
    }

    /**
     * Looks up the local record off the main thread, and any lookup exception yields null. In-app
     * purchases are reported even without a record, relying on the preference URL.
     */
    public void fixPurchaseAsync(final m p, final AtomicInteger counter, final boolean isSubs) {
        new AsyncTask<Void, Void, OrderInfo>() {
            @Override
            protected OrderInfo doInBackground(Void[] voids) {
                try {
                    return ((BillingManager)null).findRecord(p);
                } catch (Throwable e) {
                    // ignore
                }
                return null;
            }

            @Override
            protected void onPostExecute(OrderInfo orderInfo) {
                // 订阅订单没有本地记录时不再处理
                if (isSubs && orderInfo == null) {
                    counter.decrementAndGet();
                    fixInAppIfIdle();
                } else {
                    fixPurchase(p, counter, orderInfo);
                }
            }
        }.executeOnExecutor(ThreadPools.BACKGROUND_EXECUTOR);
    }
}
