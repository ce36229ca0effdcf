/*
 * Connects recharge shop items and bonuses to the payment flow. The build methods turn an item or
 * bonus into an in-app action string. openPayUrl either opens an external http payment page, with
 * the order parameters in the query, or passes a non-http action string to the hosting
 * BaseActivity. payItem and payBonus wrap openPayUrl and swallow its exceptions. The filter
 * methods drop entries below a payment channel's minimum price. They return edited copies that
 * carry that channel's code and per-channel ids, so the caller's full lists stay unchanged for the
 * next channel switch.
 */
package com.tormelin.pay.shop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.util.PayConfig;
import app.util.PayManager;

import com.tormelin.BaseActivity;
import com.tormelin.FieldCopier;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.RequestPayNdAction;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 充值中心相关的操作释义
 */
public class PayHelper {


    /**
     * Price and id are narrowed to int by cast, so any fractional part is dropped.
     */
    public static String buildBonusAction(ProtocolData.ChargeBonus bonus, String fromPage) {
        return RequestPayNdAction.buildRechargeUrl(bonus.code, (int) bonus.price, String.valueOf(bonus.shopItem), (int) bonus.id, bonus.itemId, fromPage);
    }

    /**
     * Unlike the bonus variant, this includes the coupon id, sent as a string.
     */
    public static String buildItemAction(ProtocolData.ChargeItem_3707 item, String fromPage) {
        return RequestPayNdAction.buildRechargeUrlWithSource(item.code, (int) item.price, String.valueOf(item.shopItemId),
                item.id, item.itemId, String.valueOf(item.couponId), fromPage);
    }

    /**
     * A null payUrl does nothing. A non-http action runs only when the activity is a BaseActivity;
     * otherwise nothing happens.
     */
    public static void openPayUrl(Activity activty, int code, String itemId, String shopItemId, int configId,
                                  int money, String payUrl, String pmId, long couponId) {
        if (payUrl == null) {
            return;
        }
        // startsWith("http") also matches https URLs.
        if (payUrl.startsWith("http")) {
            //外部支付
            NetWriter netWriter = new NetWriter(payUrl);
            // payid and paytype come from the first product of group 15. When that group is
            // absent or has no products, both are sent as 0.
            PayConfig.ProductGroup group = PayManager.getInstance().getProductGroup(15);
            netWriter.append("payid", group == null || group.products.isEmpty() ? 0 : group.products.get(0).payId);
            netWriter.append("itemid", itemId);
            netWriter.append("shopitemid", shopItemId);
            netWriter.append("payconfigid", configId);
            netWriter.append("paytype", group == null || group.products.isEmpty() ? 0 : group.products.get(0).payType);
            netWriter.append("money", money);//金额
            // pmid is appended only when non-empty, so channels without one send no pmid
            // parameter.
            if (!StringUtil.isEmpty(pmId)) {
                netWriter.append("pmid", pmId);
            }
            netWriter.append("pay_code", code);
            netWriter.append("couponid", couponId);//券Id
            Uri uri = Uri.parse(netWriter.url());
            Intent it = new Intent();
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setAction(Intent.ACTION_VIEW);
            it.setData(uri);
            // Request code 154 identifies this payment launch in the activity's result callback.
            activty.startActivityForResult(it, 154);
        } else {
            if (activty instanceof BaseActivity) {
                ((BaseActivity) activty).executeNdAction(payUrl);
            }
        }
    }

    /**
     * Bonuses carry no coupon, so couponId 0 is passed. Exceptions from building or launching the
     * URL are printed and not rethrown to the caller.
     */
    public static void payBonus(Activity activity, ProtocolData.ChargeBonus bonus, String payUrl, String pmId) {
        try {
            openPayUrl(activity, bonus.code, bonus.itemId, bonus.shopItem, (int) bonus.id, (int) bonus.price, payUrl, pmId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as payBonus, but it forwards the item's couponId.
     */
    public static void payItem(Activity activity, ProtocolData.ChargeItem_3707 item, String payUrl, String pmId) {
        try {
            openPayUrl(activity, item.code, item.itemId, String.valueOf(item.shopItemId), item.id, (int) item.price, payUrl, pmId, item.couponId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据PayInfo过滤充值点
     */
    public static List<ProtocolData.ChargeBonus> filterBonuses(List<ProtocolData.ChargeBonus> bonuses, ProtocolData.ThirdPayInfo payInfo) {
        // Always returns a new list: empty for null input, and every entry unchanged when payInfo
        // is null.
        List<ProtocolData.ChargeBonus> finalBonuses = new ArrayList<>();
        if (bonuses == null) {
            return finalBonuses;
        }
        if (payInfo != null) {
            for (ProtocolData.ChargeBonus bonus1 : bonuses) {
                // Entries below the channel minimum are dropped. With minMoney 6, a bonus priced 5
                // is skipped and one priced 6 is kept.
                if (bonus1.price >= payInfo.minMoney) {
                    // Edits go to a fresh instance rather than bonus1, so the caller's source
                    // entry keeps its own code and ids.
                    ProtocolData.ChargeBonus bonus = ProtocolData.getInstance().new ChargeBonus();
                    FieldCopier.copyFields(bonus1, bonus);
                    finalBonuses.add(bonus);
                    bonus.code = payInfo.code;
                    if (bonus.allItemIdList != null && bonus.allItemIdList.size() > 0 && payInfo != null) {
                        for (ProtocolData.ChargeItemOther chargeItemOther : bonus1.allItemIdList) {
                            // The loop does not break, so if several alternatives share the
                            // channel code, the last one sets itemId and id.
                            if (chargeItemOther.code == payInfo.code) {
                                bonus.itemId = chargeItemOther.itemId;
                                bonus.id = chargeItemOther.id;
                            }
                        }
                    }
                }
            }
        } else {
            finalBonuses.addAll(bonuses);
        }
        return finalBonuses;
    }

    /**
     * 根据PayInfo过滤充值点
     */
    public static List<ProtocolData.ChargeItem_3707> filterItems(List<ProtocolData.ChargeItem_3707> items, ProtocolData.ThirdPayInfo payInfo) {
        // Same filtering as filterBonuses. A matching alternative also supplies extStr, percentage
        // and shopPayType.
        List<ProtocolData.ChargeItem_3707> finalItems = new ArrayList<>();
        if (items == null) {
            return finalItems;
        }
        if (payInfo != null) {
            for (ProtocolData.ChargeItem_3707 item1 : items) {
                if (item1.price >= payInfo.minMoney) {
                    ProtocolData.ChargeItem_3707 item = ProtocolData.getInstance().new ChargeItem_3707();
                    FieldCopier.copyFields(item1, item);
                    finalItems.add(item);
                    item.code = payInfo.code;
                    // With no alternatives listed, the copy keeps the source item's ids and only
                    // its code is switched to the channel's.
                    if (item.allItemIdList != null && item.allItemIdList.size() > 0 && payInfo != null) {
                        for (ProtocolData.ChargeItemOther chargeItemOther : item1.allItemIdList) {
                            if (chargeItemOther.code == payInfo.code) {
                                item.extStr = chargeItemOther.extStr;
                                item.percentage = chargeItemOther.percentage;
                                item.itemId = chargeItemOther.itemId;
                                item.id = chargeItemOther.id;
                                item.shopPayType = chargeItemOther.shopPayType;
                            }
                        }
                    }
                }
            }
        } else {
            finalItems.addAll(items);
        }
        return finalItems;
    }
}
