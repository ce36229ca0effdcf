/*
 * Turns a PayReader response into PayRecords result objects. readTypedRecord is the main entry: it
 * calls readRecord, which picks a parser by the response's protocol code, and then stamps the
 * status fields, the raw data text and the local parse time onto the result. Most parsers read a
 * leading count, and only when it is positive do they create one result and read its fields
 * between beginRecord and endRecord; child records get their own nested begin/end pairs. Otherwise
 * they return null. Two parsers also write into shared singletons: pay IDs go to PayManager, and a
 * pay amount and type go to PayInfo.
 */
package pay.response;

import app.pay.reader.PayReader;

import app.util.PayManager;

import com.ralmetix.app.PayInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers with no state of their own; every result they build is an inner-class object
 * created through PayRecords.getInstance().
 */
public class RecordReader {
    /**基本结果：成功标志、消息和代码*/
    public static PayRecords.BaseInfo readBase(PayReader reader) {
        new PayRecords();
        // BaseInfo is an inner class, so it needs the shared holder as its outer instance; data
        // and timestamp keep their defaults here.
        PayRecords.BaseInfo base = PayRecords.getInstance().new BaseInfo();
        base.success = (reader.isSuccess());
        base.message = (reader.getMessage());
        // The int code becomes text by concatenation, e.g. 120006 gives "120006".
        base.code = (reader.getCode() + "");
        return base;
    }

    /**
     * 按协议代码解析结果，并填充基本字段
     * */
    public static <T extends PayRecords.BaseInfo> T readTypedRecord(PayReader reader) {
        // readRecord returns null when a parser's count is not positive. In that case none of the
        // status fields below are set, and null goes back to the caller.
        PayRecords.BaseInfo base = readRecord(reader);
        if (base != null) {
            // These overwrite any values readBase already set, so every non-null result carries
            // the same status fields, whichever parser built it.
            base.success = (reader.isSuccess());
            base.message = (reader.getMessage());
            base.code = (reader.getCode() + "");
            // String concatenation turns a null from getData() into the text "null" instead of
            // leaving the field null.
            base.data = reader.getData() + "";
            base.timestamp = System.currentTimeMillis();
        }
        // The cast to T is unchecked, so a mismatch between the record built for the code and the
        // caller's expected type surfaces as a ClassCastException at the caller.
        return (T) base;
    }

    public static PayRecords.BaseInfo readRecord(PayReader reader) {
        // When the reader reports no readable record, only the status fields are taken and no body
        // fields are read.
        if (!reader.canReadRecord()) {
            return readBase(reader);
        }
        int code = reader.getCode();

        // Codes that share a layout map to parsers with identical reads. 110001 and 110002 read an
        // order with a pay list, and 110010 reads the order without it. 120001, 120002 and 120005
        // read a rate. 120008, 120010 and 120014 read one group, and 120009 and 120011 read one
        // detail. 120012, 120013 and 120015 read a group list.
        switch (code) {
            case 110001: return readOrderWithPays(reader);
            case 110002: return readOrderWithPaysAlt(reader);
            case 110010: return readOrderSimple(reader);
            case 130001: return readModuleList(reader);
            case 120001: return readRate(reader);
            case 120002: return readRateAlt(reader);
            case 120005: return readRateAlt2(reader);
            case 120006: return readConfig(reader);
            case 120007: return readConfigUpdatingEntity(reader);
            case 120008: return readProductGroups(reader);
            case 120010: return readProductGroupsAlt(reader);
            case 120009: return readProductDetail(reader);
            case 120011: return readProductDetailAlt(reader);
            case 120012: return readGroupList(reader);
            case 120013: return readGroupListAlt(reader);
            case 120014: return readProductGroup(reader);
            case 120015: return readGroupListAlt2(reader);
            case 120017: return readItemList(reader);

            // Any code not listed yields a BaseInfo that holds only the status fields.
            default: return readBase(reader);
        }
    }

    public static PayRecords.BaseInfo readReceiptOrBase(PayReader reader) {
        // Receipts have their own gate and code. 1017 is not in readRecord's switch, so within
        // this class this method is the only caller of readReceipt.
        if (!reader.canReadReceipt()) {
            return readBase(reader);
        }

        int code = reader.getCode();

        switch (code) {
            case 1017: return readReceipt(reader);
            default: return readBase(reader);
        }
    }

    private static PayRecords.BaseInfo readReceipt(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.ReceiptInfo receiptInfo = null;
        // Unlike the other parsers, any non-zero count starts a record, including a negative one;
        // only zero returns null.
        int count = reader.readInt();
        if (count != 0) {
            reader.beginRecord();
            // These two strings and the following int are read and discarded, which moves the
            // reader past them to the order ID.
            reader.readString();
            reader.readString();
            reader.readInt();
            PayRecords instance = PayRecords.getInstance();
            receiptInfo = instance.new ReceiptInfo();
            receiptInfo.orderId = (reader.readString());
            receiptInfo.productId = (reader.readString());
            // Price is read as a long here, while the other result types read prices as doubles.
            receiptInfo.price = (reader.readLong());
            receiptInfo.count = (reader.readInt());
            reader.endRecord();
        }
        return receiptInfo;
    }

    private static PayRecords.BaseInfo readOrderWithPays(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.OrderInfo orderInfo = null;
        // Only one order is read, even when the count is above 1.
        if (reader.readInt() > 0) {
            PayRecords instance = PayRecords.getInstance();
            orderInfo = instance.new OrderInfo();
            reader.beginRecord();
            orderInfo.id = (reader.readLong());
            orderInfo.orderId = (reader.readString());
            orderInfo.name = (reader.readString());
            orderInfo.type = (reader.readInt());
            orderInfo.amount = (reader.readDouble());
            orderInfo.status = (reader.readInt());
            orderInfo.discount = (reader.readDouble());
            orderInfo.count = (reader.readInt());
            orderInfo.flag = (reader.readInt());
            // The pay list arrives as JSON text; it is kept raw in payListJson and also parsed
            // below.
            orderInfo.payListJson = (reader.readString());
            try {
                // Each array element must be an object with integer PayType and PayID. For
                // example, [{"PayType":2,"PayID":15}] calls putPayId(2, 15), and elements are
                // passed on in array order.
                JSONArray array = new JSONArray(orderInfo.payListJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int payType = jsonObject.getInt("PayType");
                    int payId = jsonObject.getInt("PayID");
                    PayManager.getInstance().putPayId(payType, payId);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            reader.endRecord();
        }
        return orderInfo;
    }

    private static PayRecords.BaseInfo readOrderWithPaysAlt(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.OrderInfo orderInfo = null;
        // Same reads and PayManager updates as readOrderWithPays, for code 110002.
        if (reader.readInt() > 0) {
            PayRecords instance = PayRecords.getInstance();
            orderInfo = instance.new OrderInfo();
            reader.beginRecord();
            orderInfo.id = (reader.readLong());
            orderInfo.orderId = (reader.readString());
            orderInfo.name = (reader.readString());
            orderInfo.type = (reader.readInt());
            orderInfo.amount = (reader.readDouble());
            orderInfo.status = (reader.readInt());
            orderInfo.discount = (reader.readDouble());
            orderInfo.count = (reader.readInt());
            orderInfo.flag = (reader.readInt());
            orderInfo.payListJson = (reader.readString());
            try {
                JSONArray array = new JSONArray(orderInfo.payListJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int payType = jsonObject.getInt("PayType");
                    int payId = jsonObject.getInt("PayID");
                    PayManager.getInstance().putPayId(payType, payId);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            reader.endRecord();
        }
        return orderInfo;
    }

    private static PayRecords.BaseInfo readOrderSimple(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.OrderInfo orderInfo = null;
        // Same order fields as readOrderWithPays, but reading stops after flag, so payListJson
        // stays null and PayManager is not touched.
        if (reader.readInt() > 0) {
            PayRecords instance = PayRecords.getInstance();
            orderInfo = instance.new OrderInfo();
            reader.beginRecord();
            orderInfo.id = (reader.readLong());
            orderInfo.orderId = (reader.readString());
            orderInfo.name = (reader.readString());
            orderInfo.type = (reader.readInt());
            orderInfo.amount = (reader.readDouble());
            orderInfo.status = (reader.readInt());
            orderInfo.discount = (reader.readDouble());
            orderInfo.count = (reader.readInt());
            orderInfo.flag = (reader.readInt());
            reader.endRecord();
        }
        return orderInfo;
    }

    private static PayRecords.BaseInfo readRate(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.RateInfo rateInfo = null;
        // Rate layout is id, type, limit, level and rate; readRateAlt and readRateAlt2 read it the
        // same way.
        if (reader.readInt() > 0) {
            PayRecords instance = PayRecords.getInstance();
            rateInfo = instance.new RateInfo();
            reader.beginRecord();
            rateInfo.id = (reader.readLong());
            rateInfo.type = (reader.readInt());
            rateInfo.limit = (reader.readDouble());
            rateInfo.level = (reader.readInt());
            rateInfo.rate = (reader.readDouble());
            reader.endRecord();
        }
        return rateInfo;
    }

    private static PayRecords.BaseInfo readRateAlt(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.RateInfo rateInfo = null;
        if (reader.readInt() > 0) {
            PayRecords instance = PayRecords.getInstance();
            rateInfo = instance.new RateInfo();
            reader.beginRecord();
            rateInfo.id = (reader.readLong());
            rateInfo.type = (reader.readInt());
            rateInfo.limit = (reader.readDouble());
            rateInfo.level = (reader.readInt());
            rateInfo.rate = (reader.readDouble());
            reader.endRecord();
        }
        return rateInfo;
    }

    private static PayRecords.BaseInfo readRateAlt2(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.RateInfo rateInfo = null;
        if (reader.readInt() > 0) {
            PayRecords instance = PayRecords.getInstance();
            rateInfo = instance.new RateInfo();
            reader.beginRecord();
            rateInfo.id = (reader.readLong());
            rateInfo.type = (reader.readInt());
            rateInfo.limit = (reader.readDouble());
            rateInfo.level = (reader.readInt());
            rateInfo.rate = (reader.readDouble());
            reader.endRecord();
        }
        return rateInfo;
    }

    private static PayRecords.BaseInfo readConfig(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.ConfigInfo baseInfo = null;
        if (reader.readInt() > 0) {
            PayRecords instance = PayRecords.getInstance();
            // All thirteen fields are read, including extraP through extraS, so the empty-string
            // defaults in ConfigInfo are overwritten.
            baseInfo = instance.new ConfigInfo();
            reader.beginRecord();
            baseInfo.id = (reader.readLong());
            baseInfo.type = (reader.readInt());
            baseInfo.key = (reader.readString());
            baseInfo.value = (reader.readString());
            baseInfo.extraK = (reader.readString());
            baseInfo.extraL = (reader.readString());
            baseInfo.extraM = (reader.readString());
            baseInfo.flag = (reader.readInt());
            baseInfo.ratio = (reader.readDouble());
            baseInfo.extraP = (reader.readString());
            baseInfo.extraQ = (reader.readString());
            baseInfo.extraR = (reader.readString());
            baseInfo.extraS = (reader.readString());
            reader.endRecord();
        }
        return baseInfo;
    }

    private static PayRecords.BaseInfo readConfigUpdatingEntity(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.ConfigInfo configInfo = null;
        if (reader.readInt() > 0) {
            PayRecords instance = PayRecords.getInstance();
            configInfo = instance.new ConfigInfo();
            reader.beginRecord();
            configInfo.id = (reader.readLong());
            configInfo.type = (reader.readInt());
            configInfo.key = (reader.readString());
            configInfo.value = (reader.readString());
            configInfo.extraK = (reader.readString());
            configInfo.extraL = (reader.readString());
            configInfo.extraM = (reader.readString());
            configInfo.flag = (reader.readInt());
            // Reads stop after ratio, so the last four strings keep their empty defaults.
            configInfo.ratio = (reader.readDouble());
            // Copies ratio into PayInfo.payAmount and flag into payType, changing that shared
            // state on every parse of code 120007.
            PayInfo.getInstance().payAmount = configInfo.ratio;
            PayInfo.getInstance().payType = configInfo.flag;
            reader.endRecord();
        }
        return configInfo;
    }

    private static PayRecords.BaseInfo readProductGroups(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.ProductGroupDetail boobooGroup = null;
        // Group layout: name comes before id, then price, ratio, a child count, the detail
        // records, and a trailing int time.
        int number = reader.readInt();
        if (number > 0) {
            boobooGroup = PayRecords.getInstance().new ProductGroupDetail();
            reader.beginRecord();
            boobooGroup.name = (reader.readString());
            boobooGroup.id = (reader.readLong());
            boobooGroup.price = (reader.readDouble());
            boobooGroup.ratio = (reader.readDouble());
            boobooGroup.details = new ArrayList<>();
            List<PayRecords.ProductDetail> recordDetails = boobooGroup.details;
            // A zero or negative child count leaves details as an empty list, not null.
            int count = reader.readInt();
            for (int i = 0; i < count; ++i) {
                PayRecords.ProductDetail boobooDetail = PayRecords.getInstance().new ProductDetail();
                reader.beginRecord();
                boobooDetail.id = (reader.readString());
                boobooDetail.name = (reader.readString());
                boobooDetail.type = (reader.readString());
                boobooDetail.price = (reader.readDouble());
                boobooDetail.count = (reader.readInt());
                boobooDetail.desc = (reader.readString());
                boobooDetail.url = (reader.readString());
                boobooDetail.time = (reader.readLong());
                reader.endRecord();
                // add(i, ...) appends here, since i always equals the list's current size inside
                // this loop.
                recordDetails.add(i, boobooDetail);
            }
            // The group time is read as an int and widened to long, while each detail's time is
            // read as a full long.
            boobooGroup.time = (reader.readInt());
            reader.endRecord();
        }
        return boobooGroup;
    }

    private static PayRecords.BaseInfo readProductDetail(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.ProductDetail boobooDetail = null;
        if (reader.readInt() > 0) {
            boobooDetail = PayRecords.getInstance().new ProductDetail();
            reader.beginRecord();
            // Detail layout, the same one used for the children inside groups: id, name and type
            // as strings, then price, count, desc, url and a long time.
            boobooDetail.id = (reader.readString());
            boobooDetail.name = (reader.readString());
            boobooDetail.type = (reader.readString());
            boobooDetail.price = (reader.readDouble());
            boobooDetail.count = (reader.readInt());
            boobooDetail.desc = (reader.readString());
            boobooDetail.url = (reader.readString());
            boobooDetail.time = (reader.readLong());
            reader.endRecord();
        }
        return boobooDetail;
    }

    private static PayRecords.BaseInfo readProductGroupsAlt(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.ProductGroupDetail boobooGroup = null;
        // Same layout and reads as readProductGroups, for code 120010.
        if (reader.readInt() > 0) {
            boobooGroup = PayRecords.getInstance().new ProductGroupDetail();
            reader.beginRecord();
            boobooGroup.name = (reader.readString());
            boobooGroup.id = (reader.readLong());
            boobooGroup.price = (reader.readDouble());
            boobooGroup.ratio = (reader.readDouble());
            boobooGroup.details = new ArrayList<>();
            List<PayRecords.ProductDetail> recordDetails = boobooGroup.details;
            int count = reader.readInt();
            for (int i = 0; i < count; ++i) {
                PayRecords.ProductDetail boobooDetail = PayRecords.getInstance().new ProductDetail();
                reader.beginRecord();
                boobooDetail.id = (reader.readString());
                boobooDetail.name = (reader.readString());
                boobooDetail.type = (reader.readString());
                boobooDetail.price = (reader.readDouble());
                boobooDetail.count = (reader.readInt());
                boobooDetail.desc = (reader.readString());
                boobooDetail.url = (reader.readString());
                boobooDetail.time = (reader.readLong());
                reader.endRecord();
                recordDetails.add(i, boobooDetail);
            }

            boobooGroup.time = (reader.readInt());
            reader.endRecord();
        }
        return boobooGroup;
    }

    private static PayRecords.BaseInfo readProductDetailAlt(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.ProductDetail boobooDetail = null;
        if (reader.readInt() > 0) {
            // Same layout and reads as readProductDetail, for code 120011.
            boobooDetail = PayRecords.getInstance().new ProductDetail();
            reader.beginRecord();
            boobooDetail.id = (reader.readString());
            boobooDetail.name = (reader.readString());
            boobooDetail.type = (reader.readString());
            boobooDetail.price = (reader.readDouble());
            boobooDetail.count = (reader.readInt());
            boobooDetail.desc = (reader.readString());
            boobooDetail.url = (reader.readString());
            boobooDetail.time = (reader.readLong());
            reader.endRecord();
        }
        return boobooDetail;
    }

    private static PayRecords.BaseInfo readGroupList(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.GroupList groupList = null;
        // Group list layout: updateTime, a group count, then each group in the readProductGroups
        // layout, all inside one outer record.
        int count = reader.readInt();
        if (count > 0) {
            // type and total are not read here and stay 0.
            groupList = PayRecords.getInstance().new GroupList();
            reader.beginRecord();
            groupList.updateTime = (reader.readLong());
            groupList.groups = new ArrayList<>();
            List<PayRecords.ProductGroupDetail> details = groupList.groups;
            int number = reader.readInt();
            for (int i = 0; i < number; ++i) {
                PayRecords.ProductGroupDetail boobooGroup = PayRecords.getInstance().new ProductGroupDetail();
                reader.beginRecord();
                boobooGroup.name = (reader.readString());
                boobooGroup.id = (reader.readLong());
                boobooGroup.price = (reader.readDouble());
                boobooGroup.ratio = (reader.readDouble());
                boobooGroup.details = new ArrayList<>();
                List<PayRecords.ProductDetail> boobooDetails = boobooGroup.details;
                int boobooCount = reader.readInt();
                for (int i_ = 0; i_ < boobooCount; ++i_) {
                    PayRecords.ProductDetail boobooDetail = PayRecords.getInstance().new ProductDetail();
                    reader.beginRecord();
                    boobooDetail.id = (reader.readString());
                    boobooDetail.name = (reader.readString());
                    boobooDetail.type = (reader.readString());
                    boobooDetail.price = (reader.readDouble());
                    boobooDetail.count = (reader.readInt());
                    boobooDetail.desc = (reader.readString());
                    boobooDetail.url = (reader.readString());
                    boobooDetail.time = (reader.readLong());
                    reader.endRecord();
                    boobooDetails.add(i_, boobooDetail);
                }

                boobooGroup.time = (reader.readInt());
                reader.endRecord();
                // Each group's own begin/end pair closes before the group is added; the endRecord
                // after the loop closes the outer list record.
                details.add(i, boobooGroup);
            }
            reader.endRecord();
        }
        return groupList;
    }

    private static PayRecords.BaseInfo readGroupListAlt(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.GroupList groupList = null;
        int count = reader.readInt();
        // Same layout and reads as readGroupList, for code 120013.
        if (count > 0) {
            groupList = PayRecords.getInstance().new GroupList();
            reader.beginRecord();
            groupList.updateTime = (reader.readLong());
            groupList.groups = new ArrayList<>();
            List<PayRecords.ProductGroupDetail> details = groupList.groups;
            int number = reader.readInt();
            for (int i = 0; i < number; ++i) {
                PayRecords.ProductGroupDetail boobooGroup = PayRecords.getInstance().new ProductGroupDetail();
                reader.beginRecord();
                boobooGroup.name = (reader.readString());
                boobooGroup.id = (reader.readLong());
                boobooGroup.price = (reader.readDouble());
                boobooGroup.ratio = (reader.readDouble());
                boobooGroup.details = new ArrayList<>();
                List<PayRecords.ProductDetail> boobooDetails = boobooGroup.details;
                int boobooCount = reader.readInt();
                for (int i_ = 0; i_ < boobooCount; ++i_) {
                    PayRecords.ProductDetail boobooDetail = PayRecords.getInstance().new ProductDetail();
                    reader.beginRecord();
                    boobooDetail.id = (reader.readString());
                    boobooDetail.name = (reader.readString());
                    boobooDetail.type = (reader.readString());
                    boobooDetail.price = (reader.readDouble());
                    boobooDetail.count = (reader.readInt());
                    boobooDetail.desc = (reader.readString());
                    boobooDetail.url = (reader.readString());
                    boobooDetail.time = (reader.readLong());
                    reader.endRecord();
                    boobooDetails.add(i_, boobooDetail);
                }

                boobooGroup.time = (reader.readInt());
                reader.endRecord();
                details.add(i, boobooGroup);
            }
            reader.endRecord();
        }
        return groupList;
    }

    private static PayRecords.BaseInfo readProductGroup(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.ProductGroupDetail boobooGroup = null;
        int number = reader.readInt();
        // Same layout and reads as readProductGroups, for code 120014.
        if (number > 0) {
            boobooGroup = PayRecords.getInstance().new ProductGroupDetail();
            reader.beginRecord();
            boobooGroup.name = (reader.readString());
            boobooGroup.id = (reader.readLong());
            boobooGroup.price = (reader.readDouble());
            boobooGroup.ratio = (reader.readDouble());
            boobooGroup.details = new ArrayList<>();
            List<PayRecords.ProductDetail> details = boobooGroup.details;
            int count = reader.readInt();
            for (int i = 0; i < count; ++i) {
                PayRecords.ProductDetail detail = PayRecords.getInstance().new ProductDetail();
                reader.beginRecord();
                detail.id = (reader.readString());
                detail.name = (reader.readString());
                detail.type = (reader.readString());
                detail.price = (reader.readDouble());
                detail.count = (reader.readInt());
                detail.desc = (reader.readString());
                detail.url = (reader.readString());
                detail.time = (reader.readLong());
                reader.endRecord();
                details.add(i, detail);
            }
            boobooGroup.time = (reader.readInt());
            reader.endRecord();
        }
        return boobooGroup;
    }

    private static PayRecords.BaseInfo readGroupListAlt2(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.GroupList groupList = null;
        int count = reader.readInt();
        // Same layout and reads as readGroupList, for code 120015.
        if (count > 0) {
            groupList = PayRecords.getInstance().new GroupList();
            reader.beginRecord();
            groupList.updateTime = (reader.readLong());
            groupList.groups = new ArrayList<>();
            List<PayRecords.ProductGroupDetail> groupDetails = groupList.groups;
            int number = reader.readInt();
            for (int i = 0; i < number; ++i) {
                PayRecords.ProductGroupDetail detail = PayRecords.getInstance().new ProductGroupDetail();
                reader.beginRecord();
                detail.name = (reader.readString());
                detail.id = (reader.readLong());
                detail.price = (reader.readDouble());
                detail.ratio = (reader.readDouble());
                detail.details = new ArrayList<>();
                List<PayRecords.ProductDetail> childDetails = detail.details;
                // t is the number of detail records in this group; zero or less leaves
                // childDetails empty.
                int t = reader.readInt();
                for (int j = 0; j < t; ++j) {
                    PayRecords.ProductDetail childDetail = PayRecords.getInstance().new ProductDetail();
                    reader.beginRecord();
                    childDetail.id = (reader.readString());
                    childDetail.name = (reader.readString());
                    childDetail.type = (reader.readString());
                    childDetail.price = (reader.readDouble());
                    childDetail.count = (reader.readInt());
                    childDetail.desc = (reader.readString());
                    childDetail.url = (reader.readString());
                    childDetail.time = (reader.readLong());
                    reader.endRecord();
                    childDetails.add(j, childDetail);
                }
                detail.time = (reader.readInt());
                reader.endRecord();
                groupDetails.add(i, detail);
            }
            reader.endRecord();
        }
        return groupList;
    }

    private static PayRecords.BaseInfo readModuleList(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.ModuleList moduleList = null;
        // Module layout: a module count, then modules of a long id and six strings each, then a
        // separate int count.
        if (reader.readInt() > 0) {
            moduleList = PayRecords.getInstance().new ModuleList();
            reader.beginRecord();
            // Replaces the list made by the field initializer, so only the modules read here
            // remain.
            moduleList.modules = new ArrayList<>();
            ArrayList<PayRecords.ModuleInfo> modules = moduleList.modules;
            int count = reader.readInt();
            for (int i = 0; i < count; ++i) {
                PayRecords.ModuleInfo module = PayRecords.getInstance().new ModuleInfo();
                reader.beginRecord();
                module.id = (reader.readLong());
                module.name = (reader.readString());
                module.icon = (reader.readString());
                module.url = (reader.readString());
                module.version = (reader.readString());
                module.md5 = (reader.readString());
                module.path = (reader.readString());
                reader.endRecord();
                modules.add(i, module);
            }
            // This count comes from the data and is not derived from modules.size().
            moduleList.count = reader.readInt();
            reader.endRecord();
        }
        return moduleList;
    }

    private static PayRecords.BaseInfo readItemList(PayReader reader) {
        if (null == reader)
            return null;
        PayRecords.ItemList itemList = null;
        if (reader.readInt() > 0) {
            // Here beginRecord comes before the object is created; the field read order is
            // unaffected.
            reader.beginRecord();
            itemList = PayRecords.getInstance().new ItemList();
            itemList.items = new ArrayList<>();
            int count = reader.readInt();
            for (int i = 0; i < count; ++i) {
                PayRecords.ItemInfo itemInfo = PayRecords.getInstance().new ItemInfo();
                reader.beginRecord();
                // Item time is read as an int and widened into the long field.
                itemInfo.time = (reader.readInt());
                itemInfo.name = (reader.readString());
                itemInfo.desc = (reader.readString());
                itemInfo.url = (reader.readString());
                reader.endRecord();
                // Appends in read order, since i equals the list's current size.
                itemList.items.add(i, itemInfo);
            }
            reader.endRecord();
        }
        return itemList;
    }
}
