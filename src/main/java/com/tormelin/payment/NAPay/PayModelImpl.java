/*
 * Keeps the last Response_3703 and its item list, and tracks the chosen item through each item's
 * isDfault flag rather than a separate field. findCategory maps a pay type to a group of the
 * configured product category by its minVersion.
 */
package com.tormelin.payment.NAPay;

import app.pay.order.PayConstants;
import app.util.PayConfig;
import app.util.PayManager;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class PayModelImpl implements PayContract.PayModel {

    /**
     * Starts empty, so getDefaultItem returns null before any response is stored.
     */
    private ArrayList<ProtocolData.ChargeItem_3703> items = new ArrayList<>();

    private ProtocolData.Response_3703 response;

    @Override
    public PayConfig.ProductGroup findCategory(int type) {
        PayConfig.ProductCategory category = PayManager.getInstance().getProductCategory(PayConstants.PRODUCT_ID);
        for (int i = 0; i < category.groups.size(); i++) {
            PayConfig.ProductGroup group = category.groups.get(i);
            // Each type matches the first group with its minVersion: type 0 → 14, type 1 → 3, type
            // 2 → 12.
            if(type == 0){
                if(14 == group.minVersion){
                    return group;
                }
            }else if(type == 1){
               if(3 == group.minVersion){
                   return group;
               }
            }else if (type == 2) {
                if(12 == group.minVersion){
                    return group;
                }
            }
        }
        // Other types, or no matching group, give null, which payByType turns into an early
        // return.
        return null;
    }

    @Override
    public void setDefaultItem(ProtocolData.ChargeItem_3703 item) {
        // Compared by identity: only the passed object is flagged and all others are cleared; an
        // item not from this list clears every flag.
        for(ProtocolData.ChargeItem_3703 aItem : items){
            aItem.isDfault = aItem == item;
        }
    }

    @Override
    public ProtocolData.ChargeItem_3703 getDefaultItem() {
        for(ProtocolData.ChargeItem_3703 aItem : items){
            // The first flagged item wins; isDfault values sent by the server count as the
            // selection until setDefaultItem runs.
            if(aItem.isDfault) return aItem;
        }
        return null;
    }

    @Override
    public void setResponse(ProtocolData.Response_3703 response) {
        // Items and response are replaced together, so the selection is whatever the new items
        // carry.
        this.items = response.items;
        this.response = response;
    }

    @Override
    public ProtocolData.Response_3703 getResponse() {
        return this.response;
    }

}
