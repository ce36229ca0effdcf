package com.tormelin;

import java.io.Serializable;

/**
 * A coupon the user holds, copied from the server's ticket list; handed between screens as an
 * intent extra.
 */
public class CouponItem implements Serializable {
    public long id;
    public String name;
    public String money;
    public String desc;
    public int needCharge;
    public String endTime;
    public String expireTime;
    public String couponRemark;
    public String couponExtIcon;
}
