package com.tormelin.netprotocol;

import android.text.TextUtils;

import com.tormelin.netprotocol.client.RewardAdBase;
import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Inner-class instances hold a reference to their ProtocolData, so the outer class must be
 * Serializable for any of the nested responses to serialize.
 */
@SuppressWarnings("serial")
public class ProtocolData implements Serializable {
    /**
     * Holds the single book record of a response. The fields keep their defaults when the check
     * fails or the reported size is zero.
     */
    public class Response_8004_Book extends BaseNdData
    {
        private static final long serialVersionUID = 1L;

        public Response_8004_Book(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            // Fields are read one after another, so the read order below must match the order in
            // which the server writes them.
            NetReader nr = new NetReader(bData);
            if (nr.check()) {
                // A size of zero or less means no body. Only the result code and the error message
                // are then taken.
                int size = nr.readInt();
                if (size > 0) {
                    nr.recordBegin();
                    bookId = nr.readInt64();
                    bookName = nr.readString();
                    authorName = nr.readString();
                    imgUrl = nr.readString();
                    introduce = nr.readString();
                    readOnlineHref = nr.readString();
                    lastUpdateTime = nr.readString();
                    chapterNum = nr.readInt();
                    nr.recordEnd();
                }
            }
            // These two are set on every path, including when check() fails, so callers should
            // test resultState before trusting the fields.
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }

        public long bookId;
        public String bookName;
        public String authorName;
        public String imgUrl;
        public String introduce;
        public String readOnlineHref;
        public String lastUpdateTime;
        public int chapterNum;

    }


    /**
     * Result of the pre-purchase check for buying several items at once.
     */
    public class MultiBuyCheckResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public MultiBuyCheckResponse(byte[] bData) {
            super(bData);
        }

        @Override
        void parseData(byte[] bData) {
            NetReader nr = new NetReader(bData);
            // The body is also read when the result is 10011, not only when check() passes. Fields
            // can therefore be filled while resultState still reports a non-success code.
            if (nr.check() || nr.getResult() == 10011) {
                int size = nr.readInt();
                if (size > 0) {
                    nr.recordBegin();
                        // This acts as a presence flag for the nested CheckMsg record. When it is
                        // zero or negative, nothing is read for it and item stays null.
                        int notIp = nr.readInt();
                        if (notIp >0){
                            item = ProtocolData.getInstance().new CheckMsg();
                            // The nested record gets its own begin/end pair inside the outer one,
                            // and its reads must stay between them.
                            nr.recordBegin();
                            item.message = nr.readString();
                            item.href = nr.readString();
                            item.needTips = nr.readInt();
                            nr.recordEnd();
                        }
                        imgUrl = nr.readString();
                        linkUrl = nr.readString();
                        money = nr.readInt();
                        giftMoney = nr.readInt();
                        need = nr.readInt();
                        // The ad block comes after need in the stream. It reads from the same
                        // reader, so it must stay the last read before recordEnd.
                        admob = getParser(Response_20002_Admob.class).parse(nr);
                    nr.recordEnd();
                }
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }

        public CheckMsg item;
        public String imgUrl;
        public String linkUrl;
        public int money;
        public int giftMoney;
        public int need;
        public Response_20002_Admob admob;
    }

    /**
     * Tip attached to a multi-buy check. It exists only when the server sends the flag before it.
     */
    public class CheckMsg {
        public String message;
        public String href;
        public int needTips;

    }


    /**
     * Result of buying several items at once. It also accepts the 10011 result code, like
     * MultiBuyCheckResponse.
     */
    public class MultiBuyResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public MultiBuyResponse(byte[] bData) {
            super(bData);
        }

        @Override
        void parseData(byte[] bData) {
            NetReader nr = new NetReader(bData);
            if (nr.check() || nr.getResult() == 10011) {
                int size = nr.readInt();
                if (size > 0) {
                    nr.recordBegin();
                    // The list is created before the count is read. An empty or negative count
                    // leaves a non-null, empty list, while a zero body size leaves it null.
                    items = new ArrayList<MultiBuyItem>();
                    int nItemCount = nr.readInt();
                    for (int i = 0; i < nItemCount; i++) {
                        // These are inner classes, so an outer instance is needed. The one from
                        // getInstance() is used, not ProtocolData.this.
                        MultiBuyItem item = ProtocolData.getInstance().new MultiBuyItem();
                        nr.recordBegin();
                        item.itemId = nr.readString();
                        item.downloadUrl = nr.readString();
                        item.type = nr.readInt();
                        item.voiceUrl = nr.readString();
                        item.voiceLength = nr.readInt();
                        nr.recordEnd();
                        // Index i always equals the current size here, so this appends in stream
                        // order.
                        items.add(i, item);
                    }
                    // The per-book trailer follows the item list. Moving it before the loop would
                    // shift every read.
                    downloadCount = nr.readInt();
                    imgUrl = nr.readString();
                    linkUrl = nr.readString();
                    money = nr.readInt();
                    giftMoney = nr.readInt();
                    need = nr.readInt();
                    admob = getParser(Response_20002_Admob.class).parse(nr);
                    nr.recordEnd();
                }
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }

        public ArrayList<MultiBuyItem> items;
        public int downloadCount;
        public String imgUrl;
        public String linkUrl;
        public int money;
        public int giftMoney;
        public int need;
        public Response_20002_Admob admob;
    }

    /**
     * One downloadable unit of a multi-buy result.
     */
    public class MultiBuyItem extends IBatchBuyItem {
        public String itemId;
        public String downloadUrl;
        public int type;
        public String voiceUrl;
        public int voiceLength;

        @Override
        public String getChapterId(){
            if(!TextUtils.isEmpty(itemId)){
                String[] strings = itemId.split("_");
                if(strings.length>2){
                    return strings[2];
                }
            }
            return "";
        }
    }


    /**
     * List of fonts offered to the user.
     */
    public class GetFontInfoResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public GetFontInfoResponse(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            NetReader nr = new NetReader(bData);
            if (nr.check()) {
                int size = nr.readInt();
                if (size > 0) {
                    nr.recordBegin();
                    fonts = new ArrayList<FontInfo>();
                    int nItemCount = nr.readInt();
                    for (int i = 0; i < nItemCount; i++) {
                        FontInfo font = ProtocolData.getInstance().new FontInfo();
                        nr.recordBegin();
                        font.fontId = nr.readInt();
                        font.fontName = nr.readString();
                        font.fontImg = nr.readString();
                        font.price = nr.readInt();
                        // Only a stored value of exactly 1 counts as bought. Any other value is
                        // false.
                        font.hasBuy = nr.readBool() == 1;
                        font.downloadUrl = nr.readString();
                        nr.recordEnd();
                        fonts.add(i, font);
                    }
                    nr.recordEnd();
                }
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }

        public ArrayList<FontInfo> fonts;
    }

    /**
     * One font entry. price and hasBuy come straight from the stream with no checking.
     */
    public class FontInfo {
        public int fontId;
        public String fontName;
        public String fontImg;
        public int price;
        public boolean hasBuy;
        public String downloadUrl;
    }


    /**
     * Carries only the download address returned after buying a font.
     */
    public class BuyFontResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public BuyFontResponse(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            NetReader nr = new NetReader(bData);
            if (nr.check()) {
                int size = nr.readInt();
                if (size > 0) {
                    nr.recordBegin();
                    downloadUrl = nr.readString();
                    nr.recordEnd();
                }
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
        public String downloadUrl;

    }

    /**
     * Parses a list of book entries, each read as one nested record.
     */
    public class GetAutoBuyListResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public GetAutoBuyListResponse(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            NetReader nr = new NetReader(bData);
            if (nr.check()) {
                int size = nr.readInt();
                if (size > 0) {
                    nr.recordBegin();
                    items = new ArrayList<AutoBuyItem>();
                    int nItemCount = nr.readInt();
                    for (int i = 0; i < nItemCount; i++) {
                        AutoBuyItem item = ProtocolData.getInstance().new AutoBuyItem();
                        nr.recordBegin();
                        item.actionUrl = nr.readString();
                        item.closeUrl = nr.readString();
                        item.bookName = nr.readString();
                        item.introduce = nr.readString();
                        // Score is the only float on this record, and it sits between introduce
                        // and statInfo in the stream.
                        item.score = nr.readFloat();
                        item.statInfo = nr.readString();
                        item.bookImg = nr.readString();
                        nr.recordEnd();
                        items.add(i, item);
                    }
                    nr.recordEnd();
                }
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }

        public ArrayList<AutoBuyItem> items;
    }

    public class AutoBuyItem {

        public String actionUrl;
        public String closeUrl;
        public String bookName;
        public String introduce;
        public float score;
        public String statInfo;
        public String bookImg;
    }


    /**
     * The body is a bare count followed by 64-bit ids, with no nested record per id.
     */
    public class GetBuyChaptersInfoResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public GetBuyChaptersInfoResponse(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            NetReader nr = new NetReader(bData);
            if (nr.check()) {
                int size = nr.readInt();
                if (size > 0) {
                    nr.recordBegin();
                    items = new ArrayList<Long>();
                    int nItemCount = nr.readInt();
                    for (int i = 0; i < nItemCount; i++) {
                        long itemId = nr.readInt64();
                        items.add(i, itemId);
                    }
                    nr.recordEnd();
                }
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }

        public ArrayList<Long> items;
    }

    /**
     * Gift coin details. The total comes before the list in the stream.
     */
    public class GiftCoinDetailResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public GiftCoinDetailResponse(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            NetReader nr = new NetReader(bData);
            if (nr.check()) {
                int size = nr.readInt();
                if (size > 0) {
                    nr.recordBegin();
                    // total is read from the stream, not summed from the gifts below, so the two
                    // can disagree.
                    total = nr.readInt();
                    gifts = new ArrayList<GiftItem>();
                    int nItemCount = nr.readInt();
                    for (int i = 0; i < nItemCount; i++) {
                        GiftItem gift = ProtocolData.getInstance().new GiftItem();
                        nr.recordBegin();
                        gift.source = nr.readString();
                        gift.num = nr.readInt();
                        gift.endTime = nr.readString();
                        nr.recordEnd();
                        gifts.add(i,gift);
                    }

                    nr.recordEnd();
                }
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }

        public ArrayList<GiftItem> gifts;
        public int total;
    }

    public class GiftItem {
        public String source;
        public int num;
        public String endTime;
    }


    /**
     * Purchase result for a single item.
     */
    public class BuyResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public BuyResponse(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            // The reading is done by the parser obtained for this class. This method reads no
            // field itself, so the field order here does not define the wire order.
            getParser(BuyResponse.class).parse(new NetReader(bData), this);
        }

        public int money;
        public int giftMoney;
        public int type;
        public String imgUrl;
        public int lockType;
        public String txtDownloadUrl;
        public String downloadUrl;
        public String voiceDownloadUrl;
        public int need;
        public int voiceLength;
        public String message;
        public int statues;
        public String linkUrl;
        public String prompt;
        public AdmobAdDto20018 admobAdNew;
        public Response_20002_Admob admob;
        public Response_20002_AmountNotEnough forAmountNotEnough;
        /**
         * Fields filled by the parser obtained in parseData. Add new ones only together with that
         * parser.
         */
        public String speedDescription;  // 加速阅读文案
        public String speedDetailedDescription;  // 加速阅读文案详细描述
        public boolean isAdReadMode;
        public Response_20002_AdReadMode adReadMode;

        /**
         * 熊猫安卓单本书章节加速路由tag数组
         */
        public List<MulityWMLInfo> pandaMulityWMLInfoList;
    }


    /**
     * Charge prompt data shown when the balance does not cover the purchase.
     */
    public class Response_20002_AmountNotEnough {
        public int chargeMoney;
        public String chargeTip;
        public String chargeTip2;
        public String chargeUrl;
        public String separator;
        public String chargeMoreMoneyText;
        public String charageMoneyTip;
        public String fewLines;
        public String chargeDesc;
        public ArrayList<Response_20002_FootLink> footLinks;
        public Response_20002_NewShopScreen newShopScreen;
        public List<Response_20002_Tab> chargeTabInfo;
    }


    /**
     * Settings for the ad-supported reading mode, with separate images for the dark theme.
     */
    public class Response_20002_AdReadMode {
        public String defaultBg;
        public String defaultImg;
        public String defaultDesc;
        public String defaultBgDark;
        public String defaultImgDark;
        public int showAdPageSpace;
        public ArrayList<Response_20002_AdUnitItem> unitIds;
        public ArrayList<Response_20002_FootLink> footLinks;
        public Response_20002_FootLink chargeItem;
    }


    /**
     * Adds nothing to RewardAdBase. It exists so getParser can be keyed by this type.
     */
    public class Response_20002_Admob extends RewardAdBase {

    }

    /**
     * Data for upgrading from VIP to SVIP.
     */
    public class VipUpSvip {
        public String svipWebUrl;
        public String vipEndTime;
        public int vipEndDay;  //剩余天数,按当前时间
        public int vipUpMonth;
        public String svipEndTime;
        public int svipEndDay;
    }

    public class ClientFrame {
        public String frameName;
        public ArrayList<ClientFrameTab> frameTabList;
    }

    public class Response_10301_UserVipInfo {
        public String headImg;
        public String headFrameUrl;
        public String nick;
        public boolean isVipOrSvip;
        public String vipEndDate;
        public String svipEndDate;
        public String noVipRemark;
        public String toVipUrl;
    }

    /**
     * One purchasable charge item.
     */
    public class Response_10301_ChargeItem {
        public String itemId;
        // 充值的代号
        public String hWItemId;
        public String title;
        public String tip;
        public int needMoney;
        public int originMoney;
        public int showCorner;      // 角标类型 0无角标，1促销
        public String itemWelfare;  // 如125元/年，立赠24mcoin
        public int freeDays;	//赠送几天
        public String subTitle;		//副标题
        public String shopItem;
        public ArrayList<ChargeItemOther> chargeItemOthers;
        public boolean isBuyBtn;
    }

    public class CpGameInfo {
        public long gameId;
        public String packageId;
        public String channel;
        public String key;
    }

    public class Response_1030_Rule {
        public String Title;
        public String Content;
    }

    public class QuickRecharge {
        public String DefaultMoney; //默认充值金额
        public String LeastMoney;
        public String Chl;          //渠道号，对应充值的充值渠道
    }

    /**
     * Charge and VIP page data.
     */
    public class Response_10301 extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public Response_10301(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            // Same as a plain getParser call. ProtocolData.this just names the enclosing instance
            // explicitly.
            ProtocolData.this.getParser(Response_10301.class).parse(new NetReader(bData), this);
        }

        public ArrayList<Response_10301_ChargeItem> vipItems;
        public ArrayList<Response_10301_ChargeItem> upVipItems;
        public ArrayList<Response_10301_ChargeItem> items;
        public ArrayList<Response_1030_Rule> Rules;
        public Response_10301_UserVipInfo userVipInfo;

        public String vipTitle;
        public String svipTitle;

        public String lastBuyItemId;
        public VipUpSvip vipUpSvipInfo;         // 升级信息
        public String lastBuyToken;
        public VipBtn vipBtn;

        public int vipUpgradeMode;  // 升级svip的方式，0-跳支付页面，1-跳h5
        public String paySource;    // 支付来源渠道
    }

    /**
     * The TAB_ constants are the tab indices. The booleans say whether each option has already
     * been bought.
     */
    public class VipBtn {
        public final static int TAB_VIP = 0;
        public final static int TAB_SVIP = 1;
        public final static int TAB_VIP_UP_SVIP = 2;

        public boolean vipIsBuy;
        public boolean svipIsBuy;
        public boolean upSvipIsBuy;
    }


    /**
     * Implements Serializable itself because it is held in lists inside BuyResponse and
     * Response_10111.
     */
    public class MulityWMLInfo implements Serializable {
        public String name;
        public String value;
        public String href;
        public String discount;
        public String btnTextFirstLine;
        public String btnTextSecondText;
        public int coin;
        public int origin_Coin;
        public String trackPosition;
        public boolean isDefault;
        public int isHot; //0非惠 1惠
        public String autoID;
        public String subTitle;
        public int batchBuyStatus;
        public String tipMessage;
        public String chargeUrl;

        @Override
        public boolean equals(Object o) {
            if (o instanceof MulityWMLInfo) {
                final MulityWMLInfo info = (MulityWMLInfo) o;
                // name, value and href are dereferenced on the argument side, so both objects need
                // them non-null for this to return instead of throwing.
                return info.name.equals(name) && info.value.equals(value) && info.href.equals(href);
            }
            // For a non-MulityWMLInfo argument this falls back to Object.equals, which compares
            // identity.
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Every batchBuyStatus except 4 counts as enabled, including zero and negative values.
         */
        public boolean isEnable(){
            return batchBuyStatus != 4;
        }
    }

    /**
     * The no-argument constructor creates an instance without parsing any buffer.
     */
    public class Response_10111 extends SuperByteNdData {
        private static final long serialVersionUID = 1L;

        public Response_10111() {
        }

        public Response_10111(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            NetReader nr = new NetReader(bData);
            if (nr.check()) {
                int size = nr.readInt();
                if (size > 0) {
                    nr.recordBegin();
                    actionID = nr.readString();
                    applicationID = nr.readString();
                    nextUpdateTimeSpan = nr.readInt();
                    // The list parser reads from the same stream position, so the list must stay
                    // between nextUpdateTimeSpan and status.
                    pandaMulityWMLInfoList = getArrayParser(MulityWMLInfo.class).parse(nr);
                    status = nr.readInt();
                    yBCount = nr.readInt();
                    // Only a stored value of exactly 1 makes isShow true.
                    isShow = nr.readBool() == 1;
                    nr.recordEnd();
                }
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }

        public int status;
        public int yBCount;
        public boolean isShow;
        public ArrayList<MulityWMLInfo> pandaMulityWMLInfoList;

    }


    /**
     * Read entirely by the parser obtained for this class. The fields below must stay in step with
     * that parser.
     */
    public class Response_10112 extends SuperByteNdData {

        public Response_10112(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            getParser(Response_10112.class).parse(new NetReader(bData), this);
        }

        public int status;
        public int userCoins;
        public String freeMessage;
        public int giftMoney;
        public ArrayList<MulityWMLInfo> batchBuyTypeList;

    }

    /**
     * Carries the MD5 of a resource file and its download address.
     */
    public class Response_1300 extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public Response_1300(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            getParser(Response_1300.class).parse(new NetReader(bData), this);
        }

        public String fileMD5;
        public String resourceUrl;
    }

    /**
     * Startup configuration, read by the parser obtained for this class.
     */
    public class Response_10011 extends SuperByteNdData {
        private static final long serialVersionUID = 1L;

        public Response_10011(byte[] byBuffer) {
            super(byBuffer);
        }

        @Override
        void parseData(byte[] bData) {
            getParser(Response_10011.class).parse(new NetReader(bData), this);
        }

        public String initRecommandUrl;
        public String searchUrl;
        public String detailUrl;
        public String signTime;
        public String signMsg;
        public String fetchUrl;
        public String pandaAndroidPushUrl;
        public String pandaIphonePushListUrl;
        public String pandaIphonePushActionUrl;
        public String cartoonIndexUrl;
        public String novelIndexUrl;
        public String eBookIndexUrl;
        public String eZineIndexUrl;
        public String pandaIndexUrl;
        public String pandaInitAdvUrl;
        public QuickRecharge quickRecharge;
        public int addToShelfNum;       //提示加入书架的触发次数
        public int commentMaxLength;    //带图+评论书荒留言最大字数
        public int notesCommentMaxLength;//书荒留言最大字数
        public int monthTicketCommentMaxLength;//投月票评论最大字数
        public int rewardCommentMaxLength;//带奖励帖子评论字数
        public int userMessageContentMaxLength;//用户发送留言中留言的最大个数
        public int rewardCoinMin;//能够设置为赠送书币的最小数量
        public int ActionSpeedRecordNum;//客户端上传阅读数量
        public int clientFrameType;
        public int isAutoPandaMulityWML; // 是否自动默认选中（1-yes,2-no）
        public String pandaMulityWMLAutoUrl;
        public String pandaMulityWMLListUrl;
        public String pandaMulityWMLUrl;
        public String pandaMulityWMLAutoActionUrl;


        public String pandaPYHNewSectionUrl;    // 新拉取排行榜新数据地址
        public String pandaPYHUpdateCoUrl;      // 拉取公布阅币数据地址

        public boolean ShowPayTM;       //买完充值是否显示TM按钮

        public String readerHeroScoreUrl;//阅读->加速阅读
        public String rabbitMQUrl;//RabbitMQ地址
        public boolean showGame;//是否显示游戏相关，false不显示，true显示

        public String pandaPYHUrl;//排行榜H5页实时更新地址
        public String clientReadCommentUrl;//客户端评论接口
        public String zeroListUrl;//0元区接口
        public String overrideHosts;//hosts域名调用

        public String coinShopTitle;

        // 界面框架，最外层的TabId、frame名字和框架下ID的映射
        public ArrayList<ClientFrame> clientFrame;

        public ArrayList<CpGameInfo> cpGameMap;
    }

    public class AdmobAdDto20018 {
        public int id;  //主键
        public String unitID;  //广告id
        public String titleFirstLine;  //标题第1行
        public String titleSecondLine;  //标题第2行
        public int adShowType;  //广告内容展示属性
        public int adType;  //广告类型
    }

    public class TopicQuickItem
    {
        public int topicId; //话题id，通过此id构造话题详情url
        public String icon;
        public String topicName;//可以为空
        public String title;//描述类非必需字段
        public String detailActionUrl;
    }

    /**
     * Quick topic list. A zero body size leaves topics null, while a zero count leaves it empty.
     */
    public class TopicQuickResponse extends BaseNdData
    {
        private static final long serialVersionUID = 1L;

        public TopicQuickResponse(byte[] byBuffer) {
            super(byBuffer);
        }
        @Override
        void parseData(byte[] bData) {
            NetReader nr = new NetReader(bData);
            if (nr.check()) {
                int size = nr.readInt();
                if (size > 0) {
                    nr.recordBegin();
                    topics = new ArrayList<TopicQuickItem>();
                    int nItemCount = nr.readInt();
                    for (int i = 0; i < nItemCount; i++) {
                        TopicQuickItem item = ProtocolData.getInstance().new TopicQuickItem();
                        nr.recordBegin();
                        // topicId comes first in each record. The stream order is id, icon, name,
                        // title, then detail URL.
                        item.topicId = nr.readInt();
                        item.icon = nr.readString();
                        item.topicName = nr.readString();
                        item.title = nr.readString();
                        item.detailActionUrl = nr.readString();
                        nr.recordEnd();
                        topics.add(i, item);
                    }
                    nr.recordEnd();
                }
            }
            resultState = nr.getResult();
            errMsg = nr.getErrorMsg();
        }
        public ArrayList<TopicQuickItem> topics;
    }

    /**
     * One comment entry, with its reply list and support details.
     */
    public class DataItemList {
        public int nType;
        public int isParagraph;
        public int imgType;
        public String commentID;
        public String commentTitle;
        public String chapterName;
        public String bookHref; //动态跳转到书
        public int isClub;
        public int commentSource;
        public String iD;
        public String headFrameUrl;
        public String levelImgUrl;
        public String subTitle;
        public int score;
        public String content;
        public int isUp;
        public int isVip;
        public String userName;
        public String userNameHref;
        public String img;
        public int hasUpVote;
        public int maxRows;
        public String replyHref;
        public ArrayList<CommentsReplyItem> replyList;
        public String msgCount;
        public String upCount;
        public String rewardCoin;
        public String statInfo;
        public String rightInfo;
        public List<String> str_img;
        public String href;
        public String supportList;
        public int isCommentDetail;
        public ArrayList<CommentDetailSupport> commentDetailSupports;
        public int giftNum;
        public String giftImgUrl;
        public long  replyCommentId;
        public long  toUser;
    }

    public class CommentDetailSupport_Child{
        public String headFrameUrl;
        public String href;
        public String title;
        public int isPrivate;
    }

    public class CommentDetailSupport {
        public String iD;
        public String href;
        public int recordCount;
        public ArrayList<CommentDetailSupport_Child> childList;
    }

    public class CommentsReplyItem {
        public String userName;
        public String replyHref;
        public String content;
        public int isClub;
        public int imgType;
        public int isUp;
        public int maxRows;
        public int hasUpVote;
        public String toName;
        public int score;
        public int isCommentDetail;
        public long commentID;
    }

    /**
     * Wrapper for a list of comment entries.
     */
    public class CommentDataList {
        public ArrayList<DataItemList> dataItemList;
    }

    /**
     * Comment data returned from a web page.
     */
    public class H5ReturnComment {
        public String commentId;
        public String title;
        public String content;
        public String sendTime;
        public long senderId;
        public String senderName;
        public String headUrl;
        public String heroLvImgUrl;
        public String senderLvImg;
        public int userSource;
    }

    /**
     * Reply data returned from a web page. replyId is 64-bit, like senderId.
     */
    public class H5ReturnReply {
        public long replyId;
        public String toName;
        public String content;
        public String replyTime;
        public long senderId;
        public String senderName;
        public String headUrl;
        public String heroLvImgUrl;
        public String senderLvImg;
        public int userSource;
    }
}
