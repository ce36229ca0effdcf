/*
 * Mutable holder for one order's product id, name and integer status.
 */
package com.tormelin.ec;

public class OrderInfo {
    public String productId;
    public String productName;
    public int status;
}
