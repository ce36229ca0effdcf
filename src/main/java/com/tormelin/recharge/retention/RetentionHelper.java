/*
 * Offers a retention dialog after a recharge screen returns. handleActivityResult accepts one
 * request and result code pair, stores the amount, coupon, item ids and pay type, and requests
 * ticket info over protocol 3709. RetentionPullCallback stores the reply in ticketInfo and shows
 * either this helper's dialog or a plain one. Tapping the dialog's action button builds a recharge
 * URL from the stored fields and opens it.
 */
package com.tormelin.recharge.retention;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.tormelin.BaseActivity;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.RequestPayNdAction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class RetentionHelper {

    /**
     * Held weakly so the helper does not keep the activity alive; its users check get() for null.
     */
    WeakReference<BaseActivity> activityRef;
    RechargeRetentionDialog retentionDialog;

    String itemId;
    String shopItemId;
    String payType = "0";
    String dialogTag = "remain";


    int sourceCode;
    private String money;
    private String couponId;
    ProtocolData.Response_3709 ticketInfo;

    public RetentionHelper(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);

        // One dialog instance, narrowed to 85% of the width, is reused for every offer this helper
        // shows.
        retentionDialog = new RechargeRetentionDialog();
        retentionDialog.setFullWidth(false);
        retentionDialog.setWidthRatio(0.85f);
        retentionDialog.setAnimateBottom(false);

        retentionDialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                String url = "";
                AnalyticsReporter.reportClickPositionTime(40020612L);

                // Nothing happens until a ticket reply has been stored.
                if (ticketInfo != null) {
                    try {
                        int payMoney = Integer.parseInt(money);

                        int tempPayType = Integer.parseInt(payType);
                        // Type 2 offers pay with the reply's ticket id, so ticketId 55 sends "55";
                        // other types keep the coupon id from the result.
                        url = RequestPayNdAction.buildRechargeUrlWithSource(sourceCode, payMoney, shopItemId, tempPayType, itemId, ticketInfo.type == 2 ? ticketInfo.ticketId + "" : couponId, ticketInfo.paySource);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A parse failure leaves url empty, and an empty url is skipped here.
                    if (activityRef.get() != null && !TextUtils.isEmpty(url))
                        activityRef.get().executeNdAction(url);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private void setPayInfo(int sourceCode, String money, String couponId, String itemId, String shopItemId, String payType) {
        this.sourceCode = sourceCode;
        this.money = money;
        this.couponId = couponId;
        this.itemId = itemId;
        this.shopItemId = shopItemId;
        this.payType = payType;
        // The fields are stored before the request, so they are in place when the reply's dialog
        // button uses them.
        requestTicketInfo(money, couponId);
    }

    private void requestTicketInfo(String money, String couponId) {
        NetWriter netWriter = new NetWriter();
        // Empty coupon and shop item ids are sent as "0"; money is sent as given.
        netWriter.append("couponId", TextUtils.isEmpty(couponId) ? "0" : couponId);
        netWriter.append("money", money);
        netWriter.append("shopItemId", TextUtils.isEmpty(this.shopItemId) ? "0" : shopItemId);
        String url = netWriter.url(3709);
        NetDataManager dataLoader = new NetDataManager();
        // Each request gets its own loader and a callback holding that request's money and coupon.
        dataLoader.submitPullIfExpired(DataSourceType.ACT, 3709, url, ProtocolData.Response_3709.class, null, null, new RetentionPullCallback(this, money, couponId), true);

    }

    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 99 with result 772 and non-null data triggers the offer; a missing
        // KEY_CODE gives source code 0.
        if (requestCode == 99 && resultCode == 772) {
            if (data != null) {
                String money = data.getStringExtra("KEY_MONEY");
                String shopItem = data.getStringExtra("KEY_SHOP_ITEM");
                String couponId = data.getStringExtra("KEY_COUPON");
                String itemId = data.getStringExtra("KEY_ITEM_ID");
                String payType = data.getStringExtra("KEY_ID");

                setPayInfo(data.getIntExtra("KEY_CODE", 0), money, couponId, itemId, shopItem, payType);
            }
        }
    }
}
