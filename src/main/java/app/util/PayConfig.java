/*
 * Holds the pay configuration as plain public fields. The top level carries a price multiplier, a
 * cache duration, a prefix, a session id and the merchant code. Its inner classes nest recharge
 * rules into categories, groups, products and channels. The inner classes are non-static, so each
 * instance has to be created through an enclosing PayConfig instance. Other code reads and writes
 * every field directly, and nothing here checks the values.
 */
package app.util;

import app.pay.order.PayConstants;

import java.io.Serializable;
import java.util.ArrayList;

public class PayConfig implements Serializable {

    public double multiplier = 2.0;
    public int cacheHours = 24;
    public String prefix = "";
    /**
     * Starts empty; PayInitializer fills it with a generated value on first use and reuses it
     * afterwards, so clearing it makes a new one get generated.
     */
    public String sessionId = "";
    /** Merchant code the pay server hands out with the config; part of every order signature. */
    public String code = "";

    public class ProductGroup {
        public String label = "";
        public int minVersion = 1;
        public int maxVersion = 1;
        public int minCount = 0;
        public int maxCount = 0;
        /**
         * Groups sit inside ProductCategory, categories inside RechargeRule, and rules inside
         * RechargeRuleList.periods, giving the chain list, rule, category, group, product,
         * channel.
         */
        public ArrayList<ProductItem> products = new ArrayList<ProductItem>();
        public String channel = "";
        public String groupKey;
        public int priority = 9999;
    }

    public class ProductCategory {
        public ArrayList<ProductGroup> groups = new ArrayList<ProductGroup>();
    }

    public class RechargeRule {
        public long startTime = PayConstants.DEFAULT_START_TIME;
        public String startDate = PayConstants.DEFAULT_START_DATE;
        public int weight = 100;
        public ArrayList<ProductCategory> categories = new ArrayList<ProductCategory>();
    }

    /**
     * As a non-static inner class, serializing an item also writes its enclosing PayConfig, so the
     * outer class has to stay Serializable for this to work.
     */
    public class ProductItem implements Serializable{
        public String productCode = "";
        public String productName = "";
        public int minAmount = -1;
        public int maxAmount = -1;
        public int sortOrder = 1;
        public int level = 0;
        public String tag = "";
        public ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        public ArrayList<String> labels = new ArrayList<String>();
        public String title = "";
        /**
         * Boxed, so it can be set to null, and code that unboxes it then throws; it starts as
         * false.
         */
        public Boolean recommended = false;
        public String remark = "";
        public ArrayList<PayConstants.PayInfo> options = new ArrayList<PayConstants.PayInfo>();
        /** The pay channel this item goes through, its pay type and the server's pay id for it. */
        public int channelId;
        public int payType;
        public int payId;
    }

    public class ExchangeRate {
        public double rate = 1;
        public String currency = "";
    }

    public class ChannelInfo implements Serializable {
        public int status = 0;
        public int enabled = 1;
        public int flags = 0;
        public String channelName;
        public String icon = "";
        public String url = "";
        public String description = "";
    }

    public class RechargeRuleList {
        public ArrayList<RechargeRule> periods = new ArrayList<RechargeRule>();
    }

    public class ChannelList {
        public ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
    }

    public class AmountRange {
        public double minValue = 50.0;
        public double step = 1.0;
        public double maxValue = 50000.0;
    }

    public class TimingPolicy {
        public int pageSize = 1;
        public double timeoutSeconds = 200.0;
    }

    public class AmountLimit {
        public double defaultValue = 20.0;
        public double step = 1.0;
        public double maxValue = 50000.0;
    }

    public class RetryPolicy {
        public int maxRetries = 20;
        public int retryDelay = 5;
    }
}
