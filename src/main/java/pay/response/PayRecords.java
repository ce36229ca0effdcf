/*
 * Groups the result types that RecordReader fills from pay service responses, all as non-static
 * inner classes of one Serializable holder. Because the classes are inner, each object needs an
 * enclosing PayRecords instance, and the readers get it from getInstance(). Every result extends
 * BaseInfo, so the status, code, raw data and parse time sit beside the type-specific fields. List
 * types such as GroupList and ModuleList nest ProductGroupDetail, ProductDetail and ModuleInfo
 * objects.
 */
package pay.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付服务的所有返回结果
 */
public class PayRecords implements Serializable {

    /**
     * Lazily created holder that serves only as the outer instance for the inner result classes;
     * PayRecords has no instance fields of its own.
     */
    private static PayRecords instance;

    /**
     * Creates the holder on the first call, while the field is still null, and returns the stored
     * object on later calls.
     */
    public static PayRecords getInstance() {
        if (instance == null) {
            instance = new PayRecords();
        }
        return instance;
    }

    private static final long serialVersionUID = 1L;

    /**
     * Common part of every parsed result. readTypedRecord fills all five fields after the specific
     * ones are read, and readBase fills only success, message and code when no typed record
     * applies.
     */
    public class BaseInfo {
        public boolean success;  //是否成功
        public String message;  //消息
        public String code;  //代码
        public String data;  //数据
        public long timestamp; //解析时的本地时间
    }

    public class OrderInfo extends BaseInfo {
        public long id;
        public String orderId;
        public String name;
        public int type;
        public double amount;
        public int status;
        public double discount;
        public int count;
        public int flag;
        public String payListJson; //支付方式列表（JSON）
    }

    public class RateInfo extends BaseInfo {
        public long id;  //id
        public int type;  //类型
        public double limit;  //限制
        public int level;  //级别
        public double rate;
    }

    public class ConfigInfo extends BaseInfo {
        public long id;  //id
        public int type;  //类型
        public String key;  //键
        public String value;  //值
        public String extraK;
        public String extraL;
        public String extraM;
        /**
         * These defaults matter for readConfigUpdatingEntity, which stops reading after flag and
         * ratio, so extraP through extraS stay empty strings there instead of null.
         */
        public int flag = 0; //初始化的支付方式
        public double ratio = 0; //初始化的支付金额
        public String extraP = "";
        public String extraQ = "";
        public String extraR = "";
        public String extraS = "";
    }

    public class ExtendedConfigInfo extends ConfigInfo {
    }

    /**
     * An inner class instance keeps a hidden reference to its enclosing PayRecords, so serializing
     * it also writes the holder. The holder implementing Serializable lets that succeed.
     */
    public class ProductInfo extends BaseInfo implements Serializable{
        private static final long serialVersionUID = 1L;
        public String id; //ID
        public String name; //名称
        public double price; //售价
        public int count; //数量
        public String currency; //货币币种
        public String code2;
    }

    public class ProductGroup extends BaseInfo {
        public long id;  //ID
        public String name; //分组名
        public double minPrice; //最小金额
        public double maxPrice; //最大金额
        public List<ProductInfo> products;//商品
        public long time;
    }

    public class ReceiptInfo extends BaseInfo {
        public String orderId; //ID
        public String productId; //ID
        public long price; //售价
        public int count; //数量
    }

    public class ProductDetail extends BaseInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;  //ID
        public String name;  //名称
        public String type; //类型
        public double price; //金额
        public int count; //数量
        public String desc; //描述
        public String url; //链接
        public long time; //时间
    }

    public class ProductGroupDetail extends BaseInfo {
        public long id;  //ID
        public String name; //分组名
        public double price; //金额
        public double ratio; //折扣
        public List<ProductDetail> details;//明细
        public long time;
    }

    public class GroupList extends BaseInfo {
        public int type; // 类型
        public List<ProductGroupDetail> groups;//分组
        public long total;
        public long updateTime; //更新时间
    }

    public class ItemInfo extends BaseInfo {
        public long time;
        public String name;
        public String desc;
        public String url;
    }

    public class ItemList extends BaseInfo {
        public ArrayList<ItemInfo> items;
    }

    public class ModuleInfo extends BaseInfo {
        public long id;  //ID
        public String name; //名称
        public String icon; //图标
        public String url; //链接地址
        public String version; //版本
        public String md5; //MD5签名
        public String path; //路径
    }

    public class ModuleList extends BaseInfo {
        /**
         * Starts as an empty list, but readModuleList replaces it with a new list before adding
         * modules.
         */
        public ArrayList<ModuleInfo> modules = new ArrayList<>();
        public int count;
    }

}
