/*
 * Base class for payment entities that derives the product id from the entity's own getters and
 * stores the result code. getProductIdNumber builds on getProductId, so subclasses only supply the
 * field accessors.
 */
package com.tormelin.payment;

import android.text.TextUtils;

import com.tormelin.mainutil.AppUtils;

public abstract class SuperPaymentEntity implements PaymentEntity {

    /**
     * Uses the id if set, otherwise the part after the first "_" of the item id.
     */
    @Override
    public String getProductId() {
        String id = null;
        String tempId = null;
        if (TextUtils.isEmpty(getId())) {
            if (!TextUtils.isEmpty(getItemId())) {
                // Example: empty id and item id "vip_1001_m" give "1001"; an item id without "_"
                // gives null.
                String[] s = getItemId().split("_");
                if (s != null && s.length > 1)
                    tempId = s[1];
            }
        } else {
            tempId = getId();
        }
        if (tempId != null)
            id = tempId;
        return id;
    }
    
    private int resultCode;
    
    @Override
    public void setResultCode(int result) {
        this.resultCode = result;
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }
    
    @Override
    public long getProductIdNumber() {
        // Looks the derived id up through AppUtils.getLongConfig with -1 as the default.
        return AppUtils.getLongConfig(getProductId(), -1L);
    }
}
