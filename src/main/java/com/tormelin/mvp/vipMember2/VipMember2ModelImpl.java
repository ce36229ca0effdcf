/*
 * Keeps the screen's state in memory: VIP and auto-renew flags, and the list of charge items whose
 * isChoose fields record the chosen item. It also picks a default payment product group from
 * PayManager's charge category.
 */
package com.tormelin.mvp.vipMember2;

import app.pay.order.PayConstants;
import app.util.PayConfig;
import app.util.PayManager;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class VipMember2ModelImpl implements VipMember2Contract.VipMember2Model {
    private boolean autoRenew = false;

    private boolean vip;
    private ArrayList<ProtocolData.Response_1030_ChargeItem> chargeItems = new ArrayList<>();

    @Override
    public boolean isVip() {
        return vip;
    }

    @Override
    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    @Override
    public void setVip(boolean vip) {
        this.vip = vip;
    }

    @Override
    public boolean isAutoRenew() {
        return autoRenew;
    }

    @Override
    public void selectItem(ProtocolData.Response_1030_ChargeItem item) {
        // Compares by identity, so only the very instance from the list becomes chosen; an item
        // not in the list clears every choice.
        for (ProtocolData.Response_1030_ChargeItem chargeItem : chargeItems) {
            chargeItem.isChoose = chargeItem == item ? 1 : 0;
        }
    }

    @Override
    public ProtocolData.Response_1030_ChargeItem getSelectedItem() {
        // Returns the first chosen item, or null when none is chosen.
        for (ProtocolData.Response_1030_ChargeItem chargeItem : chargeItems) {
            if (chargeItem.isChoose == 1) {
                return chargeItem;
            }
        }
        return null;
    }

    @Override
    public PayConfig.ProductGroup getDefaultPayChannel() {
        PayConfig.ProductCategory category = PayManager.getInstance().getProductCategory(PayConstants.CHARGE_CATEGORY);

        // 优先返回 minVersion 为 12 的分组, 否则返回第一个
        PayConfig.ProductGroup result = null;
        // A category with no groups returns null; e.g. groups with minVersion 10, 12, 12 return
        // the second.
        for (int i = 0; i < category.groups.size(); i++) {
            PayConfig.ProductGroup item = category.groups.get(i);
            if (i == 0) {
                result = item;
            }
            if (12 == item.minVersion) {
                return item;
            }
        }
        return result;
    }

    @Override
    public void setChargeItems(ArrayList<ProtocolData.Response_1030_ChargeItem> items) {
        // Keeps the caller's list itself, so later changes to it show up here.
        this.chargeItems = items;
    }

    @Override
    public ArrayList<ProtocolData.Response_1030_ChargeItem> getChargeItems() {
        return chargeItems;
    }
}
