/*
 * Recipient name, phone and address; Serializable so it can be returned as an Intent extra.
 */
package com.tormelin.integral.address;

import java.io.Serializable;

public class AddressInfo implements Serializable {
    public String name;
    public String phone;
    public String address;
}
