/*
 * Maps integer payment protocol codes to PayHost agents that ClassInstantiator builds once, when
 * the class loads, from a path and a class name. Queries by code (activity class, fix service,
 * device support) return null or false when the code has no agent. The bulk operations walk every
 * slot and skip null entries. interceptWebPay lets the first agent that claims a URL handle it,
 * and isSupported links product configuration to this table by using a group's minVersion as the
 * protocol code.
 */
package com.ralmetix.app;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import app.pay.web.alipay.AlipayCallback;
import app.util.PayConfig;
import com.tormelin.pay2.ClassInstantiator;

import java.util.ArrayList;
import java.util.List;

public class PayAgentRegistry {

    /**
     * Keyed by protocol code; every reader treats a stored null the same as an absent key, so the
     * loops below check each value before using it.
     */
    static SparseArray<PayHost> agents = new SparseArray<>();

    static {
        // Insertion order has no effect: SparseArray keeps its keys sorted, so the index loops
        // below visit agents in ascending code order 3, 12, 14, 18, 20, 24, 999.
        agents.put(12 /*google pay*/, (PayHost) ClassInstantiator.instantiateByClassName("/google/pay", "com.ralmetix.app.GooglePayAgent"));
        agents.put(14 /*weixin pay*/, (PayHost) ClassInstantiator.instantiateByClassName("/weixin/pay", "com.ralmetix.app.WeixinPayAgent"));
        agents.put(18 /*qq pay*/, (PayHost) ClassInstantiator.instantiateByClassName("/qqWallet/pay", "com.ralmetix.app.QQWalletPayAgent"));
        agents.put(24 /*huawei abroad pay*/, (PayHost) ClassInstantiator.instantiateByClassName("/huaweiabroad/pay", "com.ralmetix.app.HuaweiAbroadPayAgent"));
        agents.put(3 /*alipay*/, (PayHost) ClassInstantiator.instantiateByClassName("/zhifubao/pay", "com.ralmetix.app.ZhifubaoPayAgent"));
        agents.put(20 /*huawei pay*/, (PayHost) ClassInstantiator.instantiateByClassName("/huawei/pay", "com.ralmetix.app.HuaweiPayAgent"));
        agents.put(999 /*coin exchange pay*/, (PayHost) ClassInstantiator.instantiateByClassName("/coin/pay", "com.ralmetix.app.ICDPayCoinExchangeAgent"));
    }

    public static void closeAll() {
        for (int i = 0, count = agents.size(); i < count; i++) {
            PayHost item = agents.valueAt(i);
            if (item != null) {
                item.close();
            }
        }
    }

    public static void fixAll() {
        for (int i = 0, count = agents.size(); i < count; i++) {
            PayHost item = agents.valueAt(i);
            if (item != null) {
                item.fix();
            }
        }
    }

    /**
     * The context is not consulted; an unknown code gives null rather than an exception.
     */
    public static Class<? extends OrderFixService> getFixServiceClass(Context context, int protocolCode) {
        PayHost item = agents.get(protocolCode);
        if (item == null) {
            return null;
        }
        return item.getFixService();
    }

    /**
     * A null result here is how PayManager2 drops product groups that have no agent for their
     * code.
     */
    public static Class<? extends PayActivity> getPayActivityClass(Context context, int protocolCode) {
        PayHost item = agents.get(protocolCode);
        if (item == null) {
            return null;
        }
        return item.getPayClass();
    }

    /**
     * Agents are asked in ascending code order and the loop stops at the first true, so later
     * agents never see a URL an earlier one claimed; false means no agent took it.
     */
    public static boolean interceptWebPay(Activity activity, String url, AlipayCallback callback) {
        for (int i = 0, count = agents.size(); i < count; i++) {
            PayHost item = agents.valueAt(i);
            if (item != null && item.interceptWebPay(activity, url, callback)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeviceSupported(Context context, int protocolCode) {
        PayHost item = agents.get(protocolCode);
        if (item == null) {
            return false;
        }
        return item.isDeviceSupport();
    }

    /**
     * @return true:可用
     */
    public static boolean isSupported(Context context, PayConfig.ProductGroup item) {
        // The group's minVersion field serves as the protocol code, so a group with minVersion 20
        // is checked against the agent stored under 20.
        return isDeviceSupported(context, item.minVersion);
    }

    public static List<PayHost> getAllAgents() {
        List<PayHost> result = new ArrayList<>();
        for (int i = 0, count = agents.size(); i < count; i++) {
            PayHost item = agents.valueAt(i);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static List<Class<OrderFixService>> getFixServiceClasses() {
        // getFixService is called twice per agent, and only agents with a non-null class
        // contribute an entry.
        List list = new ArrayList();
        for (int i = 0, count = agents.size(); i < count; i++) {
            PayHost item = agents.valueAt(i);
            if (item != null && item.getFixService() != null) {
                list.add(item.getFixService());
            }
        }
        return list;
    }
}
