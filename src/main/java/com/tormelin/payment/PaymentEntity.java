/*
 * Declares the parcelable data contract for one payable item: getters and setters for its display
 * fields, pricing, order and signing data, plus the payment state, status, token and result code.
 * Integer constants name the states, item types and bit flags that implementations and callers
 * exchange.
 */
package com.tormelin.payment;

import android.os.Parcelable;

public interface PaymentEntity extends Parcelable {
    /**
     * SimplePaymentEntity starts its state at -1, which matches none of these values until
     * setState is called.
     */
    public static final int STATE_NONE = 0, STATE_PENDING = 1, STATE_PAID = 2;
    
    public static final int TYPE_NORMAL = 0, TYPE_RENEW = 1;

    /**
     * Each flag is a distinct bit, so flags can be combined with | and tested with &; FLAG_NONE is
     * the empty set.
     */
    public static final int FLAG_NONE = 0x00000000, FLAG_A = (1 << 0), FLAG_B = (1 << 1), FLAG_C = (1 << 2), FLAG_D = (1 << 3);

    public String getIcon();

    public String getId();
    
    public String getItemId();
    
    public String getName();
    
    public String getSubtitle();

    public String getPrice();
    
    public int getCount();

    public String getChannel();

    public String getDescription();
    
    public String getCallbackUrl();

    public String getPayUrl();

    public String getSign();

    public String getExtra();
    
    public String getOrderNo();
    
    public int getStatus();
    
    public int getQuantity();
    
    public String getToken();
    
    public int getResultCode();
    
    /**
     * 取支付状态
     */
    public int getState();
    
    /**
     * Numeric form of getProductId; SuperPaymentEntity returns -1 when no number can be found.
     */
    public long getProductIdNumber();
    
    public String getProductId();

    public void setId(String id);

    public void setState(int state);

    public void setItemId(String itemId);
    
    public void setName(String name);
    
    public void setSubtitle(String subtitle);
    
    public void setIcon(String icon);
    
    public void setPrice(String price);
    
    public void setCount(int count);
    
    public void setChannel(String channel);
    
    public void setDescription(String description);
    
    public void setSign(String sign);
    
    public void setExtra(String extra);
    
    public void setCallbackUrl(String callbackUrl);
    
    public void setPayUrl(String payUrl);
    
    public void setOrderNo(String orderNo);
    
    public void setStatus(int status);
    
    public void setQuantity(int quantity);
    
    public void setToken(String token);
    
    public void setResultCode(int result);
}
