/*
 * Order query result holding product id and name lists, a total, and three type codes.
 */
package com.tormelin.ec;

import java.util.List;

public class QueryResult {
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_VIP = 2;
    public static final int TYPE_SUBSCRIBE = 3;

    public List<String> productIds;
    public List<String> productNames;

    public int total;

}
