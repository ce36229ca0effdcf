/*
 * Concrete payment entity that keeps every field in plain private variables and moves them across
 * process boundaries through Android's Parcel. writeToParcel and readFromParcel must list fields
 * in exactly the same order, and CREATOR uses the Parcel constructor to rebuild instances. Product
 * id derivation and the result code come from SuperPaymentEntity.
 */
package com.tormelin.payment;

import android.os.Parcel;
import android.os.Parcelable;

public final class SimplePaymentEntity extends SuperPaymentEntity implements Parcelable {

    /**
     * Android calls this to rebuild entities from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<SimplePaymentEntity> CREATOR = new Creator<SimplePaymentEntity>() {
        public SimplePaymentEntity createFromParcel(Parcel in) {
            return new SimplePaymentEntity(in);
        }

        public SimplePaymentEntity[] newArray(int size) {
            return new SimplePaymentEntity[size];
        }
    };
    
    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }
        
    /**
     * Writes thirteen strings and three ints in a fixed order. Token, state and the inherited
     * resultCode are not written, so after a round trip token is null, state is -1 and resultCode
     * is 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(channel);
        dest.writeString(description);
        dest.writeString(itemId);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(subtitle);
        dest.writeString(price);
        dest.writeInt(count);
        dest.writeInt(status);
        dest.writeInt(quantity);
        dest.writeString(extra);
        dest.writeString(orderNo);
        dest.writeString(payUrl);
        dest.writeString(callbackUrl);
        dest.writeString(sign);
    }

    /**
     * Must read in the same order as writeToParcel writes; swapping two lines would silently put
     * values into the wrong fields, or break on a string/int mismatch.
     */
    public void readFromParcel(Parcel in) {
        id = in.readString();
        channel = in.readString();
        description = in.readString();
        itemId = in.readString();
        name = in.readString();
        icon = in.readString();
        subtitle = in.readString();
        price = in.readString();
        count = in.readInt();
        status = in.readInt();
        quantity = in.readInt();
        extra = in.readString();
        orderNo = in.readString();
        payUrl = in.readString();
        callbackUrl = in.readString();
        sign = in.readString();
    }
    
    public SimplePaymentEntity() {
        super();
    }

    /**
     * Field initialisers run before readFromParcel, which then overwrites count; state keeps its
     * initial -1 because it is not in the parcel.
     */
    public SimplePaymentEntity(Parcel in) {
    	readFromParcel(in);
    }
    
    private String id, itemId, icon, name, subtitle, price, description, extra, payUrl, callbackUrl, sign, channel, orderNo, token;
    /**
     * A state of -1 marks the value as not set, apart from STATE_NONE, STATE_PENDING and
     * STATE_PAID.
     */
    private int count = 0, status, quantity, state = -1;

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getId() {
        return id;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getPrice() {
        return price;
    }
    
    @Override
    public int getCount() {
        return count;
    }
    
    @Override
    public String getChannel() {
        return channel;
    }
    
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    @Override
    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public String getPayUrl() {
        return payUrl;
    }

    @Override
    public String getSign() {
        return sign;
    }
    
    @Override
    public String getOrderNo() {
        return orderNo;
    }

    @Override
    public int getStatus() {
        return status;
    }
    
    @Override
    public int getQuantity() {
        return quantity;
    }
    
    @Override
    public String getToken() {
        return token;
    }
    
    public void setId(String id) {
        this.id = id;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
    
    @Override
    public void setStatus(int status) {
        this.status = status;
    }
    
    @Override
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    
    public void setToken(String token) {
        this.token = token;
    }
}
