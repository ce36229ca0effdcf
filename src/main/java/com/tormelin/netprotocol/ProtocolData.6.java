package com.tormelin.netprotocol;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * NdData 数据实体类
 */
public class ProtocolData implements Serializable {

    public class HotProblemRepInfo {
        public String name; // 问题
        public boolean isRedNotice;
    }

    public class UserBasicInfo {
        public long userId;
        public String nick;
        public String headUrl;
    }

    /**
     * Each item covers the half-open range moreThanEqual <= value < lessThan. For example, 10 and
     * 20 cover 10 through 19, and 20 itself is outside the range.
     */
    public class Response_40082_Item {
        public String tipStr;
        public int moreThanEqual;// 大于等于
        public int lessThan;// 小于
    }

    public class PacketData {
        public String title;
        public String intro;
        public String btnText;
        public String imgSrc;
        public String linkUrl;
    }

    public class Privilege {
        public String icon;
        public String title;
        public String subTitle;
    }

    public class VipRechargeWayCfgs {
        public ArrayList<VipRechargeWayCfg> cfgs;
    }

    public class VipRechargeWayCfg {
        public int type;
        public ArrayList<Integer> codes;
    }

    public class MoneyItem {
        public String leftWord;// 100币
        public int type;
        public String money;// 6.00元
        public String midWord;
        public int isChoose;
        public int isRecomment;
        public String itemId;
    }

    public class MsgInfo {
        public long msgid;
        public long uid;
        public String nick;
        public String head;
        public String headFrameUrl;
        public long touid;
        public String msg;
        public String ts;
        public int type;
        public String act;
        public long ts2;
        public int source;
        public int isvip;//1=vip 0非vip

        @Override
        public String toString() {
            // headFrameUrl is not part of this string, so it never appears in text built from
            // toString.
            return "MsgInfo{" +
                    "msgid=" + msgid +
                    ", uid=" + uid +
                    ", nick='" + nick + '\'' +
                    ", head='" + head + '\'' +
                    ", touid=" + touid +
                    ", msg='" + msg + '\'' +
                    ", ts='" + ts + '\'' +
                    ", type=" + type +
                    ", act='" + act + '\'' +
                    ", ts2=" + ts2 +
                    ", source=" + source +
                    ", isvip=" + isvip +
                    '}';
        }
    }

    // 获取欢迎语的返回包
    public class WelcomeWordResponse extends BaseNdData {

        /**
         * The version id is fixed at 1, so it stays the same when fields are added or removed.
         * Each response also keeps a hidden reference to its enclosing ProtocolData, which is
         * therefore written along with it when serialized.
         */
        private static final long serialVersionUID = 1L;

        public String word;
        public boolean isOnCustomerService;
        public String customerServiceWord;

        public WelcomeWordResponse(byte[] rawdata) {
            super(rawdata);
        }

        @Override
        void parseData(byte[] rawData) {
            NetReader nr = new NetReader(rawData);
            // Every hand-written parser here follows one pattern. The leading int is read only
            // when check() passes, because && short-circuits, and the body is parsed only when
            // that int is positive. Otherwise every field keeps its default (null, 0 or false),
            // and the caller sees that through resultState and errMsg.
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                word = nr.readString();
                // Only a value of exactly 1 gives true. Any other value, such as 0, 2 or -1, gives
                // false.
                isOnCustomerService = nr.readBool() == 1;
                customerServiceWord = nr.readString();
                nr.recordEnd();
            }
            // These are copied after the body whether or not the body was parsed, so they are set
            // on every path through this method.
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 获取可反馈客服的问题列表的返回包
    public class GetHostProblemResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public ArrayList<HotProblemRepInfo> problemList;

        public GetHostProblemResponse(byte[] rawdata) {
            super(rawdata);
        }

        @Override
        void parseData(byte[] rawData) {
            NetReader nr = new NetReader(rawData);
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                // The list is created before the count is read. A count of zero or less therefore
                // yields an empty list rather than null; only a failed header leaves it null.
                problemList = new ArrayList<HotProblemRepInfo>();
                int numOfProblem = nr.readInt();
                for (int i = 0; i < numOfProblem; i++) {
                    // The item types are non-static inner classes, so creating one needs an
                    // enclosing ProtocolData instance. getInstance() supplies it for the .new
                    // expression.
                    HotProblemRepInfo problem = getInstance().new HotProblemRepInfo();
                    // Each item has its own recordBegin/recordEnd pair nested inside the
                    // response's pair. Every begin is matched by an end, innermost first.
                    nr.recordBegin();
                    problem.name = nr.readString();
                    problem.isRedNotice = (1 == nr.readBool());
                    nr.recordEnd();
                    // i runs from 0 upward with one add per pass, so add(i, ...) always appends,
                    // and list positions match wire order.
                    problemList.add(i, problem);
                }
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 获取用户列表的返回包
    public class GetBanUserListResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public ArrayList<UserBasicInfo> userList;

        public GetBanUserListResponse(byte[] rawdata) {
            super(rawdata);
        }

        @Override
        void parseData(byte[] rawData) {
            NetReader nr = new NetReader(rawData);
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                userList = new ArrayList<UserBasicInfo>();
                int numOfUser = nr.readInt();
                for (int i = 0; i < numOfUser; i++) {
                    UserBasicInfo user = getInstance().new UserBasicInfo();
                    nr.recordBegin();
                    // The user id is read as a 64-bit value, matching the long field. Reading it
                    // as a 32-bit int would misalign the nick and headUrl that follow.
                    user.userId = nr.readInt64();
                    user.nick = nr.readString();
                    user.headUrl = nr.readString();
                    nr.recordEnd();
                    userList.add(i, user);
                }
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 发送私信返回
    public class SendMessageResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;
        public String ts;
        public long ts2;

        public MsgInfo autoReplyMsg;

        public SendMessageResponse(byte[] rawdata) {
            super(rawdata);
        }

        @Override
        void parseData(byte[] rawData) {
            NetReader nr = new NetReader(rawData);
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                // ts and ts2 are read in this order, string then 64-bit int, before the nested
                // message data.
                ts = nr.readString();
                ts2 = nr.readInt64();
                getParser(MsgInfo.class).parse(nr);
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 按区间显示的提示文案列表
    public class Response_40082 extends BaseNdData {

        private static final long serialVersionUID = 1L;
        public ArrayList<Response_40082_Item> items;

        public Response_40082(byte[] buff) {
            super(buff);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nr = new NetReader(buff);
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                items = new ArrayList<Response_40082_Item>();
                // The list is created before the size is read, so a size of zero or less leaves it
                // empty rather than null.
                int __size = nr.readInt();
                for (int __i = 0; __i < __size; __i++) {
                    Response_40082_Item info = getInstance().new Response_40082_Item();
                    nr.recordBegin();
                    info.tipStr = nr.readString();
                    info.moreThanEqual = nr.readInt();
                    info.lessThan = nr.readInt();
                    nr.recordEnd();
                    items.add(__i, info);
                }
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 获取书籍的相关信息
    public class Response_40076 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public String bookName;
        public String authorName;
        public String coverUrl;
        public String path;
        public String smallAppId;
        public String description;
        public String qrCodeUrl;

        public Response_40076(byte[] buff) {
            super(buff);
        }

        @Override
        void parseData(byte[] buff) {
            // Parsing is delegated to a parser looked up by class and handed this object to fill,
            // so no reader logic lives in this method.
            getParser(Response_40076.class).parse(new NetReader(buff), this);
        }
    }

    // 通用打包
    public class Response_40075 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public int isShow;
        public PacketData data;

        public Response_40075(byte[] buff) {
            super(buff);
        }

        @Override
        void parseData(byte[] buff) {
            // Like Response_40076, the class-specific parser is given this object to fill,
            // including the nested PacketData.
            getParser(Response_40075.class).parse(new NetReader(buff), this);
        }
    }

    // 获取vip充值列表
    public class Response_40071 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public ArrayList<MoneyItem> listMoney;
        public ArrayList<Privilege> vipPrivileges;
        public boolean isVip;
        public String userName;
        public String subTitle;
        public String headImgUrl;
        public String headFrameUrl;
        public VipRechargeWayCfgs vipRechargeWay;

        public Response_40071(byte[] rawData) {
            super(rawData);
        }

        @Override
        void parseData(byte[] rawData) {
            NetReader nr = new NetReader(rawData);
            // Reads follow wire order, not field declaration order: head image URL, user name, VIP
            // flag, subtitle, money list, recharge ways, privileges, and headFrameUrl last. Moving
            // any read shifts every field after it.
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                headImgUrl = nr.readString();
                userName = nr.readString();
                isVip = (1 == nr.readBool());
                subTitle = nr.readString();

                listMoney = new ArrayList<MoneyItem>();
                int numOfMoney = nr.readInt();
                // Each money item holds seven values in this exact order: string, int, string,
                // string, int, int, string.
                for (int i = 0; i < numOfMoney; i++) {
                    MoneyItem info = getInstance().new MoneyItem();
                    nr.recordBegin();
                    info.leftWord = nr.readString();
                    info.type = nr.readInt();
                    info.money = nr.readString();
                    info.midWord = nr.readString();
                    info.isChoose = nr.readInt();
                    info.isRecomment = nr.readInt();
                    info.itemId = nr.readString();
                    nr.recordEnd();
                    listMoney.add(i, info);
                }

                // Only a positive length means a recharge-way block follows. Otherwise
                // vipRechargeWay stays null, even on a successful response, and the reader moves
                // straight on to the privilege count.
                int vipWayCfgsLen = nr.readInt();
                if (vipWayCfgsLen > 0) {
                    vipRechargeWay = getInstance().new VipRechargeWayCfgs();
                    nr.recordBegin();
                    vipRechargeWay.cfgs = new ArrayList<VipRechargeWayCfg>();
                    int numOfCfgs = nr.readInt();
                    for (int i = 0; i < numOfCfgs; i++) {
                        VipRechargeWayCfg way = getInstance().new VipRechargeWayCfg();
                        nr.recordBegin();
                        way.type = nr.readInt();
                        way.codes = new ArrayList<Integer>();
                        // Codes are bare ints with no record bracket of their own, unlike the
                        // other list items. A count of 3 reads exactly three ints, then closes the
                        // enclosing way record.
                        int way_len = nr.readInt();
                        for (int j = 0; j < way_len; j++) {
                            way.codes.add(j, nr.readInt());
                        }
                        nr.recordEnd();
                        vipRechargeWay.cfgs.add(i, way);
                    }
                    nr.recordEnd();
                }

                // As with the money list, the privilege list is created before its count is read,
                // so zero privileges gives an empty list.
                vipPrivileges = new ArrayList<Privilege>();
                int numOfprivilege = nr.readInt();
                for (int i = 0; i < numOfprivilege; i++) {
                    Privilege info = getInstance().new Privilege();
                    nr.recordBegin();
                    info.icon = nr.readString();
                    info.title = nr.readString();
                    info.subTitle = nr.readString();
                    nr.recordEnd();
                    vipPrivileges.add(i, info);
                }
                headFrameUrl = nr.readString();
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 获取用户签到情况的返回包
    public class GetSignStatusResponse extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public ArrayList<Integer> signDays;

        public String serverTime;

        public GetSignStatusResponse(byte[] rawData) {
            super(rawData);
        }

        @Override
        void parseData(byte[] rawData) {
            NetReader nr = new NetReader(rawData);
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                signDays = new ArrayList<Integer>();
                // Day numbers come first as a counted run of bare ints, then serverTime as a
                // single string after the list.
                int numOfDays = nr.readInt();
                for (int i = 0; i < numOfDays; i++) {
                    signDays.add(i, nr.readInt());
                }
                serverTime = nr.readString();
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 用户签到的返回包
    public class UserSignResponse extends BaseNdData {

        private static final long serialVersionUID = 1L;

        /**
         * 获取礼物数量
         */
        public int getGiftNum;

        /**
         * 对应月卡已签到获得的云币
         */
        public int giftMoney;

        /**
         * 是否有月卡，0为没有，1为有
         */
        public int monthCardGift;

        /**
         * 月卡已签到可获得云币数，免费模式不返回
         */
        public int monthCardRewardMoney;

        public UserSignResponse(byte[] rawData) {
            super(rawData);
        }

        @Override
        void parseData(byte[] rawData) {
            NetReader nr = new NetReader(rawData);
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                // The four ints arrive in this fixed order with no field markers, so swapping two
                // reads silently swaps their values.
                getGiftNum = nr.readInt();
                giftMoney = nr.readInt();
                monthCardGift = nr.readInt();
                monthCardRewardMoney = nr.readInt();
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 周活动(3907)
    public class Response_3907 extends BaseNdData {
        public Response_3907(byte[] pData) {
            super(pData);
        }

        private static final long serialVersionUID = 1L;

        public boolean isShow;
        public String title;
        public String subTitle;
        public int taskId;
        public String imgUrl;
        public String btnName;
        public String ndAction;

        @Override
        void parseData(byte[] buff) {
            NetReader nr = new NetReader(buff);
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                // As elsewhere, only a wire value of 1 sets isShow.
                isShow = nr.readBool() == 1;
                title = nr.readString();
                subTitle = nr.readString();
                taskId = nr.readInt();
                imgUrl = nr.readString();
                btnName = nr.readString();
                ndAction = nr.readString();
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 周活动（3906）
    public class Response_3906 extends BaseNdData {
        public Response_3906(byte[] pData) {
            super(pData);
        }

        private static final long serialVersionUID = 1L;

        /**
         * 活动规则说明
         */
        public ArrayList<Rule> ruleLists;

        @Override
        void parseData(byte[] buff) {
            NetReader nr = new NetReader(buff);
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                ruleLists = new ArrayList<Rule>();
                // Each rule has its own record bracket even though it carries only one string.
                int ruleLength = nr.readInt();
                for (int i = 0; i < ruleLength; i++) {
                    Rule rule = getInstance().new Rule();
                    nr.recordBegin();
                    rule.ruleStr = nr.readString();
                    nr.recordEnd();
                    ruleLists.add(i, rule);
                }
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 周活动任务完成领取
    public class Response_3905 extends BaseNdData {
        public Response_3905(byte[] pData) {
            super(pData);
        }

        private static final long serialVersionUID = 1L;

        @Override
        void parseData(byte[] buff) {
            NetReader nr = new NetReader(buff);
            // This response has no fields. The record bracket is still opened and closed, and only
            // resultState and errMsg carry information to the caller.
            if (nr.check() && (nr.readInt() > 0)) {
                nr.recordBegin();
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 新手福利3903
    public class Response_3903 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public ArrayList<BookPushList> bookPushShelf;

        public DayTaskContent dayTaskContent;//日常任务

        public Response_3903(byte[] pData) {
            super(pData);
        }

        @Override
        void parseData(byte[] pData) {
            NetReader nr = new NetReader(pData);
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                bookPushShelf = new ArrayList<BookPushList>();
                // This is the item count, not a list. Each item then holds a single pushToShelf
                // string inside its own record.
                int bookPushList = nr.readInt();
                for (int i = 0; i < bookPushList; i++) {
                    BookPushList bookPushInfo = getInstance().new BookPushList();
                    nr.recordBegin();
                    bookPushInfo.pushToShelf = nr.readString();
                    nr.recordEnd();
                    bookPushShelf.add(i, bookPushInfo);
                }

                // Only a positive value means a DayTaskContent record follows. Zero or a negative
                // value leaves the field null, reads nothing more, and goes straight to the outer
                // recordEnd.
                int dayTaskContent = nr.readInt();
                if (dayTaskContent > 0) {
                    // The local int dayTaskContent read above shadows the field of the same name,
                    // so every write to the parsed object must go through this. Without the
                    // prefix, these lines would target the int and would not compile.
                    this.dayTaskContent = getInstance().new DayTaskContent();
                    nr.recordBegin();
                    this.dayTaskContent.id = nr.readInt();
                    this.dayTaskContent.dayTitle = nr.readString();
                    this.dayTaskContent.daySubTitle = nr.readString();
                    this.dayTaskContent.dayLabel = nr.readString();
                    this.dayTaskContent.isToday = nr.readBool() == 1;
                    this.dayTaskContent.showType = nr.readInt();
                    this.dayTaskContent.linkUrl = nr.readString();
                    this.dayTaskContent.endTip = nr.readString();
                    this.dayTaskContent.btnName = nr.readString();
                    this.dayTaskContent.taskTitle = nr.readString();
                    // The welfare list sits in the middle of the record, between taskTitle and
                    // taskToComplete. It must stay in that position or every later read in this
                    // record is misaligned.
                    this.dayTaskContent.welfareInfoList = ProtocolParserFactory.createArrayParser(WelfareInfo.class).parse(nr);
                    this.dayTaskContent.taskToComplete = nr.readString();
                    this.dayTaskContent.smallLinkType = nr.readInt();
                    nr.recordEnd();

                }
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    //新手福利（3902）
    public class Response_3902 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public boolean isGet;

        public String surplusTitle;

        public String surplusTimeStr;

        public int surplusTime;

        public Response_3902(byte[] rawData) {
            super(rawData);
        }

        @Override
        void parseData(byte[] rawData) {
            NetReader nr = new NetReader(rawData);
            if (nr.check() && nr.readInt() > 0) {
                nr.recordBegin();
                isGet = nr.readBool() == 1;
                surplusTitle = nr.readString();
                surplusTimeStr = nr.readString();
                surplusTime = nr.readInt();
                nr.recordEnd();
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
    }

    // 新手福利总入口（3901）
    public class Response_3901 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        /* 第一个新手福利cell显示内容 */
        public NoviceWelfareFirst noviceFirstInfo;

        /* 第二个新手福利cell显示内容 */
        public NoviceWelfareSecond noviceSecondInfo;

        /* 第三个新手福利cell中的分类内容 */
        public NoviceWelfareThird noviceThirdInfo;

        //新手福利页面规则说明Url
        public String ruleUrl;

        public Response_3901(byte[] rawData) {
            super(rawData);
        }

        @Override
        void parseData(byte[] rawData) {
            NetReader nr = new NetReader(rawData);
            // The reader is built here and passed with this object to the class-specific parser,
            // which fills the three cell fields and ruleUrl.
            getParser(Response_3901.class).parse(nr, this);
        }
    }

    public class Rule {
        public String ruleStr;
    }

    public class BookPushList {
        public String pushToShelf;
    }

    public class NoviceWelfareThird {
        public String title;
        public NoviceCategoryInfo categoryInfo;
        public ArrayList<TaskBookInfo> bookInfo;
    }

    public class NoviceCategoryInfo {
        public String title;
        public String subTitle;
        public ArrayList<CategoryInfo> categoryInfoList;
        public String moreUrl;
    }

    public class CategoryInfo {
        public int cID;
        public int channel;
        public String cName;
        public int cType;
        public String bookNum;
        public int moreType;
        public String categoryUrl;
    }

    public class TaskBookInfo {
        public String bookName;
        public String imgLocalSrc;
        public String introduce;
        public String sumCount;
        public String fullStat;
        public String pushToShelf;
        public String readUrl;
        public long chapterId;
        public long bookId;
        public int siteId;
        public int cID;
        public String cName;
        public int authorId;
        public String authorName;
        public boolean isInBookShelf;
    }

    public class NoviceWelfareSecond {
        public String title;
        public String subTitle;
        public int dayIndex;//当前第几天
        public ArrayList<WelfareInfo> welfareInfoList;
        public ArrayList<DayTaskContent> dayTaskContentInfo;
        public DayTaskCarousel dayTaskCarouselInfo;
        public String endTip;
    }

    public class DayTaskContent {
        public int id;
        public String dayTitle;
        public String daySubTitle;
        public String dayLabel;
        public boolean isToday;
        public int showType;
        public String linkUrl;
        public String endTip;
        public String btnName;
        public String taskTitle;
        public ArrayList<WelfareInfo> welfareInfoList;
        public String taskToComplete;
        public int smallLinkType;
    }

    public class DayTaskCarousel {
        public boolean isOpen;
        public String title;
        public ArrayList<DayTaskTrailer> trailerRemarkInfo;
    }

    public class DayTaskTrailer {
        public String trailerTitle;
        public String trailerRemark;
    }

    public class WelfareInfo {
        public String imgUrl;
        public String title;
        public String remark;
        public String btnName;
        public String dayRemark;
        public String detailImgUrl;
        public String imgUrlTop;
        public String imgUrlDarkTop;
    }

    public class NoviceWelfareFirst {
        public String title;
        public String greetings;
        public String giftName;
        public int surplusTime;
        public String surplusTimeStr;
        public boolean isGet;
        public String surplusTitle;
        public String getBtnName;
    }

    public class BonusCardLabelInfo {
        public String title;
        public String subTitle;
        public String ndaction;
    }

    //     充值送的数据
    public class ChargeBonus_3708 {
        public String imgUrl;
        public String title;
        public int id;
        public float price;
        public String expireTime;
        public int code;
        public int type;
        public String allGetCoins;
        public String allGetCoinsRemark;
        public String dailyGetCoins;
        public String atOnceGetCoins;
        public String atOnceGetAwartCoin;
        public String dailyGetCoinsImgUrl;
        public String atOnceGetCoinsImgUrl;
        public String atOnceGetAwartCoinImgUrl;
        public String shopItem;
        public String btnName;
        public String itemId;
        public String hwitemId;
    }

    public class ThirdPayInfo {
        public String imgUrl;
        public String imgUrlBlack;
        public int code;
        public String tip;
        public String pmId;
        public float minMoney;
        public String thirdPaymentUrl;
    }

    public class ChargeBonus {
        public long id;
        public float price;
        public String atOnceGet;
        public String dailyGet;
        public String allGetCoins;
        public String tip;
        public String shopItem;
        public String btnTitle;
        public int type;
        public int code;
        public String trackPosition;
        public ArrayList<ChargeItemOther> allItemIdList;
        public String itemId;
        public String hWItemId;
    }

    public class ChargeItem_3707 {

        public String title;
        public String remark;
        public String percentage;
        public int id;
        public int priceMoney;//充值金额
        public int sumCoin;//充值币值
        public float price;
        public int shopPayType;
        public String extIcon;
        public String extStr;

        public String tipStr;
        public String tipColor;
        public int shopItemId;
        public int shopItemType;
        public boolean isDefault;
        public boolean isFirstCharge;
        //检查是否有优惠券
        public boolean canUseCoupon;
        public long couponId;
        public String couponExtIcon;
        public String firstChargeMultiple;
        public String itemId;
        public int code;
        public String detail;
        public String couponRemark;

        public String trackPosition;

        public ArrayList<ChargeItemOther> allItemIdList;


    }

    //     支付列表Items
    public class ChargeItemOther {
        public int id;
        public String itemId;
        public int shopPayType;
        public String extStr;
        public String percentage;
        public int code;
    }

    //3703老版的支付列表
    public class ChargeItem_3703 {
        public String title;
        public String remark;
        public int id;
        public int priceMoney;//充值金额
        public int sumCoin;//充值币值
        public String price;
        public int shopPayType;
        public String extStr;
        public String oldItemId;
        public String tipStr;
        public String tipColor;
        public int shopItemId;
        public int shopItemType;
        public boolean isDfault;
        public boolean isFirstCharge;
        public boolean canUseCoupon;
        public String firstChargeMultiple;
        public String itemId;
        public String detail;
        public ArrayList<ChargeItemOther> chargeItemOthers;
    }


    public class TicketReturn {
        public String title;
        public String baseNum;
        public String extTitle;
        public String extNum;
    }

    public class Response_3709 extends BaseNdData {
        public Response_3709(byte[] pData) {
            super(pData);
        }

        private static final long serialVersionUID = 1L;
        public String title;
        public String subTitle;
        public long ticketId;
        public String ticketExpireTime;

        public TicketReturn leftTicketReturn;
        public TicketReturn rightTicketReturn;
        public String paySource;
        public String remark;
        public int type;
        public int seconds;

        @Override
        void parseData(byte[] buff) {
            // Parsing is delegated to the class-specific parser, which fills this object,
            // including both TicketReturn fields.
            getParser(Response_3709.class).parse(new NetReader(buff), this);
        }
    }
}
