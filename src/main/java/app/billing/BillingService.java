package app.billing;

import android.app.Activity;

import com.android.billingclient.api.q;

import java.util.List;

/**
 * BillingManager implements this, and so does BillingFacade, which forwards each call to a
 * BillingManager. Calls made after disconnect() do nothing. The listener-based methods report
 * errors only through onError4, and some early returns produce no callback at all.
 */
public interface BillingService {
    /**
     * 后台处理已支付订单的记录
     */
    public void fulfillPurchase(com.android.billingclient.api.m purchase);
    /**
     * 启动 购买
     * @param activity
     * @param skuId 商品id
     * @param developerPayload
     */
    public void startPurchase(final Activity activity, final String skuId, final String developerPayload);

    /**
     * 查询订单信息
     * @param skuType
     * @return
     */
    public List<com.android.billingclient.api.m> queryPurchases(final String skuType);

    /**
     * 消费商品
     * @param purchase
     * @param listener
     */
    public void consumePurchase(final com.android.billingclient.api.m purchase,final ConsumeListener listener);

    /**
     * 销毁 连接对象
     */
    public void disconnect();

    /**
     * 连接 Google play
     */
    public void connect(final AckListener listener);

    /**
     * 订阅购买
     * @param activity
     */
    public void launchSubscriptionFlow(Activity activity, final String productId, final String obfuscatedAccountId, final String oldProductId, final String oldPurchaseToken, final int prorationMode);

    /**
     *
     * 确认订单
     * @param purchase
     * @param listener
     */
    void acknowledgePurchase(final com.android.billingclient.api.m purchase,final ConsumeListener listener);

    /**
     * 启动 Google Play  购买流程
     */
    void launchPurchaseFlow(Activity activity,q skuDetails, String accountId);
}
