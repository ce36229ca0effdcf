package com.tormelin.netprotocol;
import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the response and item types. Every type here is a non-static inner class, so each instance
 * carries a reference to an enclosing ProtocolData, which is Serializable.
 */
public class ProtocolData implements Serializable
{

    /**
     * Response_3507 and Response_3506 use BaseNdData.Pagination, not this type.
     */
    public class Pagination {
        public int pageIndex;
        public int pageNum;
        public int pageSize;
        public int recordNum;
    }

    public class Rule {
        public String ruleStr;
    }

    /**
     * Element type of the nested arrays read by getArrayParser in Response_3703, and of
     * allItemIdList in ChargeItem_3707 and ChargeBonus.
     */
    public class ChargeItemOther {
        public int code;
        public String extStr;
        public int id;
        public String itemId;
        public String percentage;
        public int shopPayType;
    }

    /**
     * The wire order in Response_3701 is price, amount, tipStr, extStr.
     */
    public class ChargeItem_3701 {
        // 点券
        public int price;
        // 赠送点券
        public int amount;
        // 标签 "" 无标签
        public String tipStr;
        public String extStr;
    }

    public class Response_3701 extends BaseNdData {

        /**
         * Kept fixed so that instances serialized earlier stay readable after compatible changes
         * to the class.
         */
        private static final long serialVersionUID = 1L;

        public Response_3701(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            // Fields are read strictly in the server's order. When check() fails, nothing is read
            // and isFirstCharge and items keep their defaults (false and null), so callers must
            // allow items to be null.
            if (netReader.check()) {
                int structCount = netReader.readInt();
                // Only the first struct is read, even when structCount is larger than 1.
                if (structCount > 0) {
                    netReader.recordBegin();
                    // readBool yields an int. Only 1 maps to true; 0 or any other value gives
                    // false.
                    isFirstCharge = ((netReader.readBool() == 1) ? true : false);
                    items = new ArrayList<ProtocolData.ChargeItem_3701>();
                    // A count of 0 or less leaves items as an empty list rather than null. This
                    // differs from structCount being 0, where items stays null.
                    int chargeItemCount = netReader.readInt();
                    for (int chargeItemIndex = 0; chargeItemIndex < chargeItemCount; chargeItemIndex++) {
                        // ChargeItem_3701 is a non-static inner class, so it needs an enclosing
                        // ProtocolData. Using getInstance() binds each item to that shared
                        // instance, not to the ProtocolData enclosing this response. Every nested
                        // item in this file is built the same way.
                        ChargeItem_3701 chargeItem = ProtocolData.getInstance().new ChargeItem_3701();
                        // Each item sits in its own recordBegin/recordEnd pair nested inside the
                        // outer record. The reads between them must match the item layout field
                        // for field, so adding or reordering a read shifts every later value.
                        netReader.recordBegin();
                        chargeItem.price = netReader.readInt();
                        chargeItem.amount = netReader.readInt();
                        chargeItem.tipStr = netReader.readString();
                        chargeItem.extStr = netReader.readString();
                        netReader.recordEnd();
                        // The index always equals the list's current size, so add(index, item)
                        // appends in wire order. An index past the size would throw
                        // IndexOutOfBoundsException.
                        items.add(chargeItemIndex, chargeItem);
                    }
                    netReader.recordEnd();
                }
            }
            // resultState and errMsg are copied on every path, including a failed check() or a
            // zero structCount. Callers should test them before trusting any parsed field.
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }

        public boolean isFirstCharge;
        public ArrayList<ChargeItem_3701> items;
    }

    public class Response_3600 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_3600(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            // If check() fails or structCount is 0, isAuthorize stays false and appKey and
            // authorizeUrl stay null.
            if (netReader.check()) {
                int structCount = netReader.readInt();
                if (structCount > 0) {
                    netReader.recordBegin();
                    // Only the value 1 counts as authorized.
                    isAuthorize = ((netReader.readBool() == 1) ? true : false);
                    appKey = netReader.readString();
                    authorizeUrl = netReader.readString();
                    netReader.recordEnd();
                }
            }
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }

        public boolean isAuthorize;
        public String appKey;
        public String authorizeUrl;
    }

    /**
     * The fields are filled in Response_3703's read order, not in the order declared here.
     * oldItemId is never read there and stays null.
     */
    public class ChargeItem_3703 {
        public int shopItemId;
        public String itemId;
        public String oldItemId;
        public int id;
        public String title;
        public String detail;
        public String remark;
        public String tipStr;
        public String extStr;
        public int shopItemType;
        public String tipColor;
        // 是否是系统推荐的充值项
        public boolean isDfault;
        public int shopPayType;
        // 是否可以使用券
        public boolean canUseCoupon;
        // 是否是首充
        public boolean isFirstCharge;
        // 首充翻倍比例
        public String firstChargeMultiple;
        public int sumCoin;
        public String price;
        public int priceMoney;
        public ArrayList<ChargeItemOther> chargeItemOthers;
    }

    /**
     * Filled by the parser for Response_3707. Here price is a float, unlike the String in
     * ChargeItem_3703.
     */
    public class ChargeItem_3707 {

        public int code;
        // 唯一Id
        public int id;
        // 对应编号
        public int shopItemId;
        // 在线充值的id
        public String itemId;
        public String title;
        public String detail;
        public String remark;
        public String tipStr;
        public String extStr;
        public int shopItemType;
        public String tipColor;
        public int shopPayType;
        // 是否可以使用券
        public boolean canUseCoupon;
        // 是否是首充
        public boolean isFirstCharge;
        // 首充翻倍比例
        public String firstChargeMultiple;
        public int sumCoin;
        public int priceMoney;
        public float price;
        // 该项是否默认
        public boolean isDefault;
        // 统计位置
        public String trackPosition;
        public ArrayList<ChargeItemOther> allItemIdList;

        public String extIcon;
        public String percentage;
        public String couponRemark;
        public long couponId;
        // 使用券显示ICON
        public String couponExtIcon;
    }

    /**
     * Filled by the parser for Response_3708. The coin amounts are strings rather than numbers.
     */
    public class ChargeBonus_3708 {
        public String itemId;
        public String shopItem;
        public int id;
        public int type;
        public float price;
        public String hwitemId;
        // 按钮文案
        public String btnName;
        // 标题
        public String title;
        // 图片
        public String imgUrl;
        // 领取金币飘过去的图片
        public String atOnceGetAwartCoinImgUrl;
        // 立即领取的金币数
        public String atOnceGetAwartCoin;
        // 全部可领的文案
        public String allGetCoinsRemark;
        public String expireTime;
        public String atOnceGetCoins;
        public String atOnceGetCoinsImgUrl;
        public String allGetCoins;
        public String dailyGetCoins;
        public String dailyGetCoinsImgUrl;
        public int code;
    }

    /**
     * Element type of payInfoList in Response_3707.
     */
    public class ThirdPayInfo {
        public int code;
        public String imgUrl;
        public String imgUrlBlack;
        public String pmId;
        public String tip;
        public String thirdPaymentUrl;
        public float minMoney;
    }

    /**
     * Element type of chargeBonusList in Response_3707. id here is a long, while ChargeBonus_3708
     * uses an int.
     */
    public class ChargeBonus {
        public long id;
        public int code;
        public int type;
        public float price;
        public String trackPosition;
        public String tip;
        public String btnTitle;
        public String itemId;
        public ArrayList<ChargeItemOther> allItemIdList;
        public String atOnceGet;
        public String dailyGet;
        public String allGetCoins;
        public String shopItem;
        public String hWItemId;
    }

    public class Response_3708 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_3708(byte[] pProtocolData) {
            super(pProtocolData);
        }

        public ArrayList<Response_1030_Rule> rules;
        public ArrayList<ChargeBonus_3708> chargeBonusList;
        public ArrayList<Void> payInfoList;
        public String paySource;
        public String freeCoinsTip;
        public ArrayList<Void> raceInfo;
        public Void bonusCardInfo;
        public ArrayList<Void> bonusCardPowerInfo;

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            // Field reading is delegated to the parser that getParser returns for this class, so
            // the wire order is defined there and not in this method. resultState and errMsg are
            // not assigned in this method.
            getParser(Response_3708.class).parse(netReader, this);
        }
    }

    public class Response_3707 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_3707(byte[] pProtocolData) {
            super(pProtocolData);
        }

        public ArrayList<ChargeItem_3707> items;
        public boolean hasCoupon;
        public long remainingTime;
        public String paySource;
        public ArrayList<ThirdPayInfo> payInfoList;
        public ArrayList<ChargeBonus> chargeBonusList;
        public String couponNumRemark;

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            // Same delegation as Response_3708. The layout of items, payInfoList and
            // chargeBonusList comes from the parser for Response_3707.
            getParser(Response_3707.class).parse(netReader, this);
        }
    }

    public class Response_3703 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_3703(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            if (netReader.check()) {
                int structCount = netReader.readInt();
                if (structCount > 0) {
                    int chargeItemCount = 0;

                    if (0 < structCount) {
                        netReader.recordBegin();
                        // items is assigned only inside this branch. With structCount 0, items,
                        // ruleLists and all the strings stay null.
                        items = new ArrayList<ProtocolData.ChargeItem_3703>();
                        // This count sizes the item list. The same variable is reused for the rule
                        // count at 330, so the two loops must not overlap.
                        chargeItemCount = netReader.readInt();
                        for (int chargeItemIndex = 0; chargeItemIndex < chargeItemCount; chargeItemIndex++) {
                            ChargeItem_3703 chargeItem = ProtocolData.getInstance().new ChargeItem_3703();
                            netReader.recordBegin();
                            chargeItem.id = netReader.readInt();
                            // 标题
                            chargeItem.title = netReader.readString();
                            // 详细的介绍
                            chargeItem.detail = netReader.readString();
                            chargeItem.remark = netReader.readString();
                            chargeItem.tipStr = netReader.readString();
                            chargeItem.extStr = netReader.readString();
                            chargeItem.shopItemId = netReader.readInt();
                            chargeItem.itemId = netReader.readString();
                            chargeItem.shopItemType = netReader.readInt();
                            chargeItem.tipColor = netReader.readString();
                            // 钱
                            chargeItem.price = netReader.readString();
                            // isDfault, canUseCoupon and isFirstCharge are true only when the wire
                            // value is exactly 1.
                            chargeItem.isDfault = ((netReader.readBool() == 1) ? true : false);
                            chargeItem.shopPayType = netReader.readInt();
                            chargeItem.canUseCoupon = ((netReader.readBool() == 1) ? true : false);
                            chargeItem.isFirstCharge = ((netReader.readBool() == 1) ? true : false);
                            chargeItem.firstChargeMultiple = netReader.readString();
                            chargeItem.sumCoin = netReader.readInt();
                            chargeItem.priceMoney = netReader.readInt();
                            // The nested ChargeItemOther array is the last read inside each item's
                            // record, just before recordEnd. Moving it would shift every field
                            // read after it.
                            chargeItem.chargeItemOthers = getArrayParser(ChargeItemOther.class).parse(netReader);
                            netReader.recordEnd();
                            items.add(chargeItemIndex, chargeItem);
                        }
                        // title, imgUrl, the rules, remainingTime, isShowThirdPayment,
                        // thirdPaymentUrl and paySource follow the item list inside the same outer
                        // record. They line up only after every item has been consumed.
                        title = netReader.readString();
                        imgUrl = netReader.readString();
                        // The rule list is created even when the rule count is 0. It stays null
                        // only if the outer struct is absent.
                        ruleLists = new ArrayList<ProtocolData.Rule>();
                        chargeItemCount = netReader.readInt();
                        for (int chargeItemIndex2 = 0; chargeItemIndex2 < chargeItemCount; chargeItemIndex2++) {
                            Rule chargeItem = ProtocolData.getInstance().new Rule();
                            netReader.recordBegin();
                            chargeItem.ruleStr = netReader.readString();
                            netReader.recordEnd();
                            ruleLists.add(chargeItemIndex2, chargeItem);
                        }
                        // Read as a 64-bit value to match the wire type. Any other read width
                        // would misplace isShowThirdPayment and the strings after it.
                        remainingTime = netReader.readInt64();
                        isShowThirdPayment = ((netReader.readBool() == 1) ? true : false);
                        thirdPaymentUrl = netReader.readString();
                        paySource = netReader.readString();
                        netReader.recordEnd();
                    }
                }
            }
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }

        public String imgUrl;
        public boolean isShowThirdPayment;
        public String title;
        public ArrayList<Rule> ruleLists;
        public ArrayList<ChargeItem_3703> items;
        public String paySource;
        // 支付界面剩余的倒计时的时间
        public long remainingTime;
        // 第三方支付链接
        public String thirdPaymentUrl;
    }

    public class SignItem {
        public boolean isSigned, isTaskFinish;
        public int num;

    }

    public class Response_3525 extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public Response_3525(byte[] pProtocolData) {
            super(pProtocolData);
        }

        public SignItem signInfo;
        public ArrayList<Book> books;
        public ArrayList<AdInfo> adInfos;

        @Override
        protected void parseData(byte[] pProtocolData) {
            NetReader netReader = new NetReader(pProtocolData);
            // Delegated to the parser for Response_3525. signInfo, books and adInfos are filled
            // only by that parser.
            getParser(Response_3525.class).parse(netReader, this);
        }
    }

    public class Book {

        public String link;
        public String introduction;
        public String bookId;
        public String bookName;
        public String cover;

    }

    public class AdInfo {

        public String linkUrl;
        public String imgUrl;

    }

    public class Response_3524 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_3524(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            if (netReader.check()) {
                int structCount = netReader.readInt();
                if (structCount > 0) {
                    int traceCount = 0;

                    if (0 < structCount) {
                        netReader.recordBegin();
                        logisticCode = netReader.readString();
                        shipperCode = netReader.readString();
                        shipperName = netReader.readString();
                        // The trace list is created before its count is read, so a count of 0
                        // gives an empty list rather than null.
                        traces = new ArrayList<ProtocolData.Trace>();
                        traceCount = netReader.readInt();
                        for (int traceIndex = 0; traceIndex < traceCount; traceIndex++) {
                            Trace trace = ProtocolData.getInstance().new Trace();
                            netReader.recordBegin();
                            trace.acceptStation = netReader.readString();
                            trace.acceptTime = netReader.readString();
                            netReader.recordEnd();
                            traces.add(traceIndex, trace);
                        }
                        // state and success come after the trace list. A wrong trace count or
                        // trace layout misaligns both.
                        state = netReader.readInt();
                        // success is true only for a wire value of exactly 1.
                        success = ((netReader.readBool() == 1) ? true : false);
                        netReader.recordEnd();
                    }
                }
            }
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }

        public String shipperCode;
        public String shipperName;
        public int state;
        public String logisticCode;
        public ArrayList<Trace> traces;
        public boolean success;
    }

    public class Trace {

        public String acceptTime;
        public String acceptStation;

    }

    public class Response_3523 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_3523(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            if (netReader.check()) {
                int structCount = netReader.readInt();
                if (structCount > 0) {
                    int response_3523_ImgItemCount = 0;

                    if (0 < structCount) {
                        netReader.recordBegin();
                        name = netReader.readString();
                        needJiFen = netReader.readInt();
                        // Price is read as a float, unlike the string price of ChargeItem_3703.
                        price = netReader.readFloat();
                        details = netReader.readString();
                        // canExchange is true only for a wire value of exactly 1.
                        canExchange = ((netReader.readBool() == 1) ? true : false);
                        response_3523_ImgItems = new ArrayList<ProtocolData.Response_3523_ImgItem>();
                        response_3523_ImgItemCount = netReader.readInt();
                        for (int response_3523_ImgItemIndex = 0; response_3523_ImgItemIndex < response_3523_ImgItemCount; response_3523_ImgItemIndex++) {
                            Response_3523_ImgItem response_3523_ImgItem = ProtocolData.getInstance().new Response_3523_ImgItem();
                            netReader.recordBegin();
                            response_3523_ImgItem.response_3523_Img = netReader.readString();
                            netReader.recordEnd();
                            response_3523_ImgItems.add(response_3523_ImgItemIndex, response_3523_ImgItem);
                        }
                        // id is read after the image list, not with the other scalar fields before
                        // it. The image count must be right for id to be correct.
                        id = netReader.readInt();
                        netReader.recordEnd();
                    }
                }
            }
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }

        public String name;
        public String details;
        public int id;
        public boolean canExchange;
        public ArrayList<Response_3523_ImgItem> response_3523_ImgItems;
        public int needJiFen;
        public float price;
    }

    /**
     * Wraps a single image string. Response_3523 reads each one inside its own record.
     */
    public class Response_3523_ImgItem {

        public String response_3523_Img;

    }

    public class Response_3516 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_3516(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            if (netReader.check()) {
                int structCount = netReader.readInt();
                if (structCount > 0) {

                    if (0 < structCount) {
                        netReader.recordBegin();
                        // The wire order is name, address, phone. This differs from the field
                        // declaration order, and only the read order matters.
                        sendName = netReader.readString();
                        sendAddress = netReader.readString();
                        sendPhone = netReader.readString();
                        netReader.recordEnd();
                    }
                }
            }
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }

        public String sendName;
        public String sendPhone;
        public String sendAddress;
    }

    public class Response_3507 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_3507(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            if (netReader.check()) {
                int structCount = netReader.readInt();
                if (structCount > 0) {
                    int jiFenLogItemCount = 0;

                    if (0 < structCount) {
                        netReader.recordBegin();
                        sumAdd = netReader.readInt();
                        sumConsume = netReader.readInt();
                        logItems = new ArrayList<ProtocolData.JiFenLogItem>();
                        jiFenLogItemCount = netReader.readInt();
                        for (int jiFenLogItemIndex = 0; jiFenLogItemIndex < jiFenLogItemCount; jiFenLogItemIndex++) {
                            JiFenLogItem jiFenLogItem = ProtocolData.getInstance().new JiFenLogItem();
                            netReader.recordBegin();
                            jiFenLogItem.logTitle = netReader.readString();
                            jiFenLogItem.dateTimeStr = netReader.readString();
                            jiFenLogItem.gainNum = netReader.readInt();
                            netReader.recordEnd();
                            logItems.add(jiFenLogItemIndex, jiFenLogItem);
                        }
                        // allPageCount sits between the log list and the optional pagination
                        // block.
                        allPageCount = netReader.readInt();
                        // The pagination block is preceded by its own count. At 0 or less, no
                        // record is opened and pageinfo stays null. A positive count reads exactly
                        // one Pagination, whatever the count's value.
                        if (netReader.readInt() > 0) {
                            // The four page fields are read in the order index, num, size, record
                            // count.
                            pageinfo = new BaseNdData.Pagination();
                            netReader.recordBegin();
                            pageinfo.pageIndex = netReader.readInt();
                            pageinfo.pageNum = netReader.readInt();
                            pageinfo.pageSize = netReader.readInt();
                            pageinfo.recordNum = netReader.readInt();
                            netReader.recordEnd();
                        }
                        netReader.recordEnd();
                    }
                }
            }
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }

        public int sumAdd;
        public int sumConsume;
        public ArrayList<JiFenLogItem> logItems;
        public int allPageCount;
        public BaseNdData.Pagination pageinfo;
    }

    /**
     * gainNum is the only numeric field. logTitle and dateTimeStr are read before it.
     */
    public class JiFenLogItem {

        public String logTitle;
        public String dateTimeStr;
        public int gainNum;

    }

    public class ShopTipContent {

        public String question;
        public String anwser;

    }

    /**
     * Filled by the parser for Response_3506. remarkHighLight holds HighLight entries.
     */
    public class LogItem {

        public int shopItemId;
        public String name;
        public int itemType;
        public String imgUrl;
        public String remark;
        public ArrayList<HighLight> remarkHighLight;
        public String btnText;
        public long id;
        public String btnUrl;
    }

    public class HighLight {

        public String lIGHTS;

    }

    public class Response_3506 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_3506(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            // Delegated to the parser for Response_3506. pageinfo uses BaseNdData.Pagination, as
            // in Response_3507.
            getParser(Response_3506.class).parse(netReader, this);
        }

        public ArrayList<LogItem> logItems;
        public int allPageCount;
        public BaseNdData.Pagination pageinfo;
    }

    public class Response_3505 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_3505(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            if (netReader.check()) {
                int structCount = netReader.readInt();
                if (structCount > 0) {

                    if (0 < structCount) {
                        netReader.recordBegin();
                        // The only field of this response. jiFen stays 0 when check() fails or
                        // structCount is 0.
                        jiFen = netReader.readInt();
                        netReader.recordEnd();
                    }
                }
            }
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }

        public int jiFen;
    }

    /**
     * Filled by Response_40067 in the order gameId, key, channel, packageId.
     */
    public class CpGameInfo {

        public long gameId;
        public String key;
        public String channel;
        public String packageId;
    }

    public class Response_40067 extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public Response_40067(byte[] pProtocolData) {
            super(pProtocolData);
        }

        public ArrayList<CpGameInfo> cpGameMap;

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            if (netReader.check()) {
                int structCount = netReader.readInt();
                if (structCount > 0) {
                    int cpGameInfoCount = 0;
                    netReader.recordBegin();
                    // Despite its name, cpGameMap is a list. Entries sharing a gameId are all
                    // kept, in arrival order.
                    cpGameMap = new ArrayList<CpGameInfo>();
                    cpGameInfoCount = netReader.readInt();
                    for (int i = 0; i < cpGameInfoCount; i++) {
                        CpGameInfo cpGameInfo = ProtocolData.getInstance().new CpGameInfo();
                        netReader.recordBegin();
                        // gameId is a 64-bit read. key, channel and packageId follow it, so its
                        // width must match the wire.
                        cpGameInfo.gameId = netReader.readInt64();
                        cpGameInfo.key = netReader.readString();
                        cpGameInfo.channel = netReader.readString();
                        cpGameInfo.packageId = netReader.readString();
                        netReader.recordEnd();
                        cpGameMap.add(i, cpGameInfo);
                    }
                    netReader.recordEnd();
                }
            }
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }
    }

    public class Response_40065 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_40065(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            if (netReader.check()) {
                int structCount = netReader.readInt();
                if (structCount > 0) {
                    int response_40065_ItemCount = 0;
                    netReader.recordBegin();
                    // Seven header strings precede the item count, and their order is the wire
                    // order. Response_40063 reads the same seven strings in the same order.
                    cover = netReader.readString();
                    name = netReader.readString();
                    weekReward = netReader.readString();
                    weekRank = netReader.readString();
                    nextReward = netReader.readString();
                    tabButtonCaption = netReader.readString();
                    tabButtonAction = netReader.readString();
                    items = new ArrayList<ProtocolData.Response_40065_Item>();
                    response_40065_ItemCount = netReader.readInt();
                    for (int response_40065_ItemIndex = 0; response_40065_ItemIndex < response_40065_ItemCount; response_40065_ItemIndex++) {
                        Response_40065_Item response_40065_Item = ProtocolData.getInstance().new Response_40065_Item();
                        netReader.recordBegin();
                        // The per-item layout of 40065 starts with headImg and name, and rank is
                        // an int in the middle. It is not interchangeable with the 40063 or 40064
                        // item layouts.
                        response_40065_Item.headImg = netReader.readString();
                        response_40065_Item.name = netReader.readString();
                        response_40065_Item.rewardCoin = netReader.readString();
                        response_40065_Item.rank = netReader.readInt();
                        response_40065_Item.levelImgUrl = netReader.readString();
                        response_40065_Item.userNameHref = netReader.readString();
                        // isVip is an int here, not a bool read.
                        response_40065_Item.isVip = netReader.readInt();
                        response_40065_Item.headFrameUrl = netReader.readString();
                        netReader.recordEnd();
                        items.add(response_40065_ItemIndex, response_40065_Item);
                    }
                    // recordCount follows the item list inside the outer record.
                    recordCount = netReader.readInt();
                    netReader.recordEnd();
                }
            }
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }

        public String tabButtonCaption;
        public String weekRank;
        public String tabButtonAction;
        public String nextReward;
        public String cover;
        public ArrayList<Response_40065_Item> items;
        public int recordCount;
        public String weekReward;
        public String name;
    }

    /**
     * Filled by Response_40065 in its own read order, not the one declared here.
     */
    public class Response_40065_Item {

        public String headImg;
        public String name;
        public String rewardCoin;
        public int rank;
        public String levelImgUrl;
        public String userNameHref;
        public int isVip;
        public String headFrameUrl;
    }

    public class Response_40064 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_40064(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            if (netReader.check()) {
                int structCount = netReader.readInt();
                if (structCount > 0) {
                    int response_40064_ItemCount = 0;
                    netReader.recordBegin();
                    // 40064 has only the two tab strings before the item count, with no cover,
                    // name or reward fields.
                    tabButtonCaption = netReader.readString();
                    tabButtonAction = netReader.readString();
                    items = new ArrayList<ProtocolData.Response_40064_Item>();
                    response_40064_ItemCount = netReader.readInt();
                    for (int response_40064_ItemIndex = 0; response_40064_ItemIndex < response_40064_ItemCount; response_40064_ItemIndex++) {
                        Response_40064_Item response_40064_Item = ProtocolData.getInstance().new Response_40064_Item();
                        netReader.recordBegin();
                        response_40064_Item.img = netReader.readString();
                        response_40064_Item.levelImgUrl = netReader.readString();
                        response_40064_Item.userName = netReader.readString();
                        response_40064_Item.userNameHref = netReader.readString();
                        response_40064_Item.rewardCoin = netReader.readString();
                        response_40064_Item.statInfo = netReader.readString();
                        // giftImg sits between statInfo and isVip. This is the only layout
                        // difference from the Response_40063 item, so both loops must keep their
                        // own order.
                        response_40064_Item.giftImg = netReader.readString();
                        response_40064_Item.isVip = netReader.readInt();
                        response_40064_Item.headFrameUrl = netReader.readString();
                        netReader.recordEnd();
                        items.add(response_40064_ItemIndex, response_40064_Item);
                    }
                    // recordCount is read after all items and before the outer recordEnd.
                    recordCount = netReader.readInt();
                    netReader.recordEnd();
                }
            }
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }

        public String tabButtonCaption;
        public String tabButtonAction;
        public ArrayList<Response_40064_Item> items;
        public int recordCount;
    }

    /**
     * Filled by Response_40064. It differs from Response_40063_Item only by giftImg.
     */
    public class Response_40064_Item {

        public String img;
        public String giftImg;
        public String statInfo;
        public String userName;
        public String levelImgUrl;
        public String userNameHref;
        public String rewardCoin;
        public int isVip;
        public String headFrameUrl;
    }

    public class Response_40063 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public Response_40063(byte[] pProtocolData) {
            super(pProtocolData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader netReader = new NetReader(pData);
            if (netReader.check()) {
                int structCount = netReader.readInt();
                if (structCount > 0) {
                    int response_40063_ItemCount = 0;
                    netReader.recordBegin();
                    cover = netReader.readString();
                    name = netReader.readString();
                    weekReward = netReader.readString();
                    weekRank = netReader.readString();
                    /* 下周能够获得的点券数 */
                    nextReward = netReader.readString();
                    tabButtonCaption = netReader.readString();
                    tabButtonAction = netReader.readString();
                    items = new ArrayList<ProtocolData.Response_40063_Item>();
                    response_40063_ItemCount = netReader.readInt();
                    for (int response_40063_ItemIndex = 0; response_40063_ItemIndex < response_40063_ItemCount; response_40063_ItemIndex++) {
                        Response_40063_Item response_40063_Item = ProtocolData.getInstance().new Response_40063_Item();
                        netReader.recordBegin();
                        // Same order as the Response_40064 item, but without giftImg. isVip
                        // follows statInfo directly.
                        response_40063_Item.img = netReader.readString();
                        response_40063_Item.levelImgUrl = netReader.readString();
                        response_40063_Item.userName = netReader.readString();
                        response_40063_Item.userNameHref = netReader.readString();
                        response_40063_Item.rewardCoin = netReader.readString();
                        response_40063_Item.statInfo = netReader.readString();
                        response_40063_Item.isVip = netReader.readInt();
                        response_40063_Item.headFrameUrl = netReader.readString();
                        netReader.recordEnd();
                        items.add(response_40063_ItemIndex, response_40063_Item);
                    }
                    // recordCount follows the item list. If check() fails, it stays 0 and items
                    // stays null.
                    recordCount = netReader.readInt();
                    netReader.recordEnd();
                }
            }
            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }

        public String tabButtonCaption;
        public String weekRank;
        public String tabButtonAction;
        public String nextReward;
        public String cover;
        public ArrayList<Response_40063_Item> items;
        public int recordCount;
        public String weekReward;
        public String name;
    }

    public class Response_40063_Item {

        public String img;
        public String statInfo;
        public String userName;
        public String levelImgUrl;
        public String userNameHref;
        public String rewardCoin;
        public int isVip;
        public String headFrameUrl;
    }

    /**
     * Element type of the rules list in Response_3708. It is filled only by that response's
     * parser.
     */
    public class Response_1030_Rule {

        public String Title;
        public String Content;

    }
}
