package com.tormelin.netprotocol;

import com.tormelin.netprotocol.client.RewardAdBase;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Most nested types are inner (non-static) classes, so each instance needs an enclosing
 * ProtocolData. Code outside an instance creates them through ProtocolData.getInstance().new.
 */
public class ProtocolData implements Serializable{

    //////////////////////////////// 返回协议数据结构定义//////////////////////////
    public class BaseResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public BaseResponse(byte[] netdata) {
            super(netdata);
        }

        /**
         * This is a minimal parse for responses that carry only status and message. The result of
         * check() is ignored and no body is read, and resultState and errMsg come from the reader
         * either way.
         */
        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            nd.check();
            resultState = nd.getResult();
            errMsg = nd.getErrorMsg();
        }
    }
	
	
	/**
	 * This is an empty base type. Portal forms keep their items in dataItemList as this type, and
	 * each style subclass adds its own fields. Child types such as PortalItem_Style50_Child and
	 * PortalItem_Style62_Child do not extend it and only appear nested inside a style.
	 */
	public static class PortalItem_BaseStyle {

    }

    /**
     * This is a common base so chapter entries from different responses can be handled by one
     * string id. Each subclass decides which of its fields serves as that id.
     */
    public abstract static class IBatchBuyItem {
        public abstract String getChapterId();
    }

    public class PortalItem_Style50_Child {
        public String name;
        public String value;
    }

    public class PCommentEntity {
        public int IsSecret;
        public String nick;
        public int IsVip;
        public String headImgUrl;
        public String headFrameUrl;
        public String content;
        public String dateTimeStr;
        public String upCount;
        public int hasUpVote;
        public ArrayList<SingleStringList> IconList;
        public long pCommentId;

    }

    public class SingleStringList {
        public String str;
    }

    public class Pagination {
        public int pageIndex;
        public int pageNum;
        public int pageSize;
        public int recordNum;
    }

    public class PortalForm {
        public int align;
        public String caption;
        public String captionStyle;
        public int cellType;
        public int commentType;
        public ArrayList<PortalItem_BaseStyle> dataItemList;
        public ArrayList<PortalItem_StyleALL> dataItemList_Tmp;
        public long endTimeStamp;
        public String footTagAction;
        public String footTagName;
        public String formName;
        public String formNextUpdateInterfaceUrl;
        public int formNextUpdateTimeSpan;
        public int groupIndex;
        public int headNull;
        /**
         * Marked transient, so serializers that honor the modifier leave index out and it is not
         * carried along with the form's data.
         */
        public transient int index;
        public int itemDivider;
        public long leftTime;
        public String listButtonAction;
        public String newTabButtonAction;
        public String newTabButtonCaption;
        public int pageIndex;
        public int pageSize;
        public long recordCount;
        public int rowCol;
        public int style;
        public String subCaption;
        public int subGroupIndex;
        public String switchIcon;
        public int switchType;
        public String tabButtonAction;
        public String tabButtonCaption;
    }

    public class Response_1023 extends BaseNdData {
        public boolean hasRealName;

        public Response_1023(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            // Parsing is delegated to the parser obtained for this class, which is handed this
            // instance to fill. Field names and types here have to stay in step with that parser.
            // The other responses that call getParser follow the same pattern.
            getParser(Response_1023.class).parse(nd, this);
        }
    }

    public class Response_1027 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public ArrayList<Response_1027_Card> cards;

        public boolean hasMonthCard;

        public String DescContent;

        public String descTitle;

        public Response_1027_VipConfig vipConfig;

        public String expireDate;

        public int showType;

        public Response_1027(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(Response_1027.class).parse(nd, this);
        }
    }

    public class Response_1027_VipConfig {
        public ArrayList<Response_1027_VipConfig_Item> items;

        public String ruleTitle;

        public String ruleContent;

        public String expireDate;

        public boolean isBuyVip;

    }

    public class Response_1028 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public int giftAmount;

        public int moneyAmount;

        public BaseNdData.Pagination pageinfo;

        public ArrayList<Response_1028_Item> items;

        public Response_1028(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);

            // The body is read only when check() passes and pkg is positive. Otherwise giftAmount
            // and moneyAmount stay 0 and pageinfo and items stay null, but resultState and errMsg
            // below are still set.
            if (nd.check()) {
                int pkg = nd.readInt();
                if (pkg > 0) {
                    nd.recordBegin();

                    // Reads must follow the wire order exactly. Reordering, adding or dropping one
                    // read shifts every field after it, and later nested records would then be
                    // read from the wrong offset.
                    this.giftAmount = nd.readInt();
                    this.moneyAmount = nd.readInt();

                    // A positive flag means a pagination record follows. On 0 or less none is
                    // present and pageinfo stays null, so callers must handle a null pageinfo even
                    // on success.
                    int flag = nd.readInt();
                    if (flag > 0) {
                        this.pageinfo = new BaseNdData.Pagination();
                        // Every recordBegin is closed by a recordEnd on the same path, mirroring
                        // how the records nest in the stream. An unbalanced pair would throw off
                        // the outer recordEnd.
                        nd.recordBegin();
                        this.pageinfo.pageIndex = nd.readInt();
                        this.pageinfo.pageNum = nd.readInt();
                        this.pageinfo.pageSize = nd.readInt();
                        this.pageinfo.recordNum = nd.readInt();
                        nd.recordEnd();
                    }

                    // The list is created only inside the body branch, so on a failed check or an
                    // empty pkg items stays null instead of empty.
                    items = new ArrayList<ProtocolData.Response_1028_Item>();
                    // With a count of 0 or less the loop does not run, so items is an empty list
                    // here rather than null.
                    int count = nd.readInt();
                    for (int i = 0; i < count; i++) {
                        // Response_1028_Item is an inner class, so it needs an enclosing
                        // ProtocolData instance, taken from getInstance().
                        Response_1028_Item chapter = ProtocolData.getInstance().new Response_1028_Item();
                        nd.recordBegin();

                        chapter.title = nd.readString();
                        chapter.time = nd.readString();
                        chapter.coinDesc = nd.readString();
                        chapter.paymentType = nd.readInt();

                        nd.recordEnd();
                        // add(i, ...) acts as an append, because i always equals the list's
                        // current size at this point.
                        items.add(i, chapter);
                    }

                    nd.recordEnd();
                }
            }
            // This is reached on every path, including a failed check or an empty pkg, so status
            // and message are always filled.
            this.resultState = nd.getResult();
            this.errMsg = nd.getErrorMsg();
        }
    }

    public class Response_1028_Item {

        public String title;
        public String time;

        public String coinDesc;

        public int paymentType;

    }

    // 协议1029
    public class Response_1029 extends BaseResponse {
        public long bookId;

        public Response_1029(byte[] netdata) {
            super(netdata);
        }

        /**
         * This overrides BaseResponse's parse, so it must set resultState and errMsg itself, just
         * as BaseResponse does.
         */
        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            boolean check = nd.check();
            if (check) {
                int pkg = nd.readInt();
                if (pkg > 0) {
                    nd.recordBegin();
                    // The id is read as a 32-bit int and widened to long. Response_113 reads its
                    // book id with readInt64, so the two responses use different widths for the id
                    // on the wire.
                    this.bookId = nd.readInt();
                    nd.recordEnd();
                }
            }
            this.resultState = nd.getResult();
            this.errMsg = nd.getErrorMsg();
        }
    }
	

	 public class Response_400061 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public ArrayList<BookUserReward> bookUserRewardInfo;
        public int rewardMoney;
        public int addUpdateCount;
        public int addUpdateLimit;
        public String remark;
        public String rewardAction;
        public ArrayList<RuleCommon> rule;
        public BaseNdData.Pagination pagination;

        public Response_400061(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);

            if (nd.check()) {
                int pkg = nd.readInt(); // 获取pkg
                if (pkg > 0) {
                    nd.recordBegin(); // 记录data的偏移

                    // The reward list is parsed first through the array parser for BookUserReward.
                    // The scalar reads after it rely on that parser consuming exactly its own part
                    // of the stream.
                    bookUserRewardInfo = getArrayParser(BookUserReward.class).parse(nd);
                    rewardMoney = nd.readInt();
                    addUpdateCount = nd.readInt();
                    addUpdateLimit = nd.readInt();
                    remark = nd.readString();
                    rewardAction = nd.readString();

                    // The list is created only when the body is present. Without a body, rule
                    // stays null, like the other list fields of this response.
                    rule = new ArrayList<ProtocolData.RuleCommon>();
                    // Rules come as a count followed by that many single-string records, each
                    // wrapped in its own record pair. A count of 0 or less leaves rule empty.
                    int ruleCount = nd.readInt();
                    for (int i = 0; i < ruleCount; i++) {
                        RuleCommon ru = ProtocolData.getInstance().new RuleCommon();
                        nd.recordBegin();
                        ru.ruleStr = nd.readString();
                        nd.recordEnd();
                        rule.add(i, ru);
                    }

                    // Pagination is read last, still inside the outer record, through the factory
                    // parser. The cast relies on the factory returning a Pagination for that
                    // class.
                    pagination = (BaseNdData.Pagination) ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(nd);

                    nd.recordEnd(); // 尝试数据段，比对pkg长度
                }
            }

            this.resultState = nd.getResult();
            this.errMsg = nd.getErrorMsg();
        }
    }

    public class BookUserReward {

        public String headImg;
        public String headFrame;
        public String nick;
        public int money;
        public String rewardTime;
        public boolean isVip;
        public String welcomeSpeech;

    }

    public class RuleCommon {

        public String ruleStr;
    }

    /**
     * This is a Serializable inner class. Serializing it also writes the enclosing ProtocolData
     * instance, which is why the outer class implements Serializable as well.
     */
    public class Response_1009_VoiceInfo implements Serializable {
        public String voice_size;
        public String voice_url;
        public int voice_length;

    }

    public class Response_40046_Admob extends RewardAdBase {
    }

    public class Response_112 extends BaseNdData {
        public ArrayList<Response_112_MulityWMLInfo> MulityWMLInfo;
        public int UserMoney;// 用户现有书币数
        public String BottomWord;// 用户书币不足提示
        public String BottomWordColor;// 提示颜色
        public String BottomWord_Link;// 提示链接
        public String FreeTips;
        public int giftMoney;  // 使用赠币时返回
        public boolean canUseGiftMoney;  // 是否可使用赠币

        public Response_112(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);

            if (nd.check()) {
                int pkg = nd.readInt();
                if (pkg > 0) {
                    nd.recordBegin();
                    // With a count of 0 or less, MulityWMLInfo ends up as an empty list. It is
                    // only null when the body is absent.
                    int count = nd.readInt();
                    MulityWMLInfo = new ArrayList<Response_112_MulityWMLInfo>();
                    for (int i = 0; i < count; i++) {
                        // Plain new works here because the ProtocolData that encloses this
                        // response is used implicitly as the outer instance.
                        Response_112_MulityWMLInfo wmlInfo = new Response_112_MulityWMLInfo();
                        nd.recordBegin();
                        wmlInfo.Name = nd.readString();
                        wmlInfo.DisCountStr = nd.readString();
                        wmlInfo.TypeNum = nd.readInt();
                        wmlInfo.Origin_Coin = nd.readInt();
                        wmlInfo.Coin = nd.readInt();
                        wmlInfo.BuyLink = nd.readString();
                        nd.recordEnd();
                        MulityWMLInfo.add(wmlInfo);
                    }

                    UserMoney = nd.readInt();
                    BottomWord = nd.readString();
                    BottomWordColor = nd.readString();
                    BottomWord_Link = nd.readString();
                    FreeTips = nd.readString();
                    giftMoney = nd.readInt();
                    // Only a value of 1 means gift money can be used. Any other value gives false.
                    canUseGiftMoney = nd.readBool() == 1;

                    nd.recordEnd();
                }
            }
            this.resultState = nd.getResult();
            this.errMsg = nd.getErrorMsg();
        }
    }

    public class Response_112_MulityWMLInfo {
        public String Name;
        public String DisCountStr;// 折扣信息
        public int TypeNum;// 书币类型
        public int Origin_Coin;// 书币原价
        public int Coin;// 折扣书币数
        public String BuyLink;// 点此购买按钮提交地址
    }

    public class Response_113 extends BaseNdData {
        public long BookId;// 书籍id
        public ArrayList<DownloadItem> DownList;

        public Response_113(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);

            if (nd.check()) {
                int pkg = nd.readInt();
                if (pkg > 0) {
                    nd.recordBegin();

                    // This is a 64-bit read, unlike the 32-bit book id read in Response_1029.
                    BookId = nd.readInt64();

                    DownList = new ArrayList<DownloadItem>();
                    int count = nd.readInt();
                    for (int i = 0; i < count; i++) {
                        DownloadItem bookDownItem = new DownloadItem();
                        nd.recordBegin();
                        bookDownItem.ChapterIndex = nd.readInt();
                        bookDownItem.DownloadUrl = nd.readString();
                        bookDownItem.ChapterName = nd.readString();
                        nd.recordEnd();
                        DownList.add(bookDownItem);
                    }
                    nd.recordEnd();
                }
            }

            this.resultState = nd.getResult();
            this.errMsg = nd.getErrorMsg();
        }
    }

    public class DownloadItem extends IBatchBuyItem {
        public int ChapterIndex;// 章节index
        public String DownloadUrl;// 书籍下载地址
        public String ChapterName;

        @Override
        public String getChapterId() {
            // The chapter index is returned as the id string, so index 12 gives "12". For this
            // type, batch-buy ids are indexes rather than chapter ids.
            return "" + ChapterIndex;
        }
    }

    /**
     * Like other Serializable inner classes here, writing an instance also writes its enclosing
     * ProtocolData.
     */
    public class MulityWMLInfo implements Serializable {
        public String autoID;
        public int batchBuyStatus;
        public String btnTextFirstLine;
        public String btnTextSecondText;
        public String chargeUrl;
        public int coin;
        public String discount;
        public String href;
        public boolean isDefault;
        public int isHot;
        public String name;
        public int origin_Coin;
        public String subTitle;
        public String tipMessage;
        public String trackPosition;
        public String value;

        @Override
        public boolean equals(Object o) {
            if (o instanceof MulityWMLInfo) {
                MulityWMLInfo info = (MulityWMLInfo) o;
                return info.name.equals(name) && info.value.equals(value) && info.href.equals(href);
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        // 批量购买状态为4时不可用
        public boolean isEnable() {
            return batchBuyStatus != 4;
        }
    }

    public class Response_117 extends BaseNdData {
        public ArrayList<MulityWMLInfo> PandaMulityWMLInfoList;
        public List<Response_117_PandaChapterInfoForBinary> Pandanotes;
        public String FreeTips;
        public int AutoPayStatus;
        public String bookismulity;
        public String BuyMessageFormat;
        public String VipPromptStr;
        public String VipPromptLink;
        public BaseNdData.Pagination PageInfo;
        public String Md5;
        public String Caption;

        public Response_117(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(Response_117.class).parse(nd, this);
        }
    }

    public class Response_117_PandaChapterInfoForBinary {
        public String Coin;
        public long Size; // int 64
        public String Name;
        public String ReadNdaction;
        public String Url;
        public String License;
        public String Coin_Original;

        public String Index;
        public String Id;

    }

    public class Response_118 extends BaseNdData {
        public String CoverUrl;
        public String BookName;
        public String AuthorName;
        public long ChapterId;
        public long ChapterIndex;
        public String ChapterName;
        public String Url;

        public Response_118(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(Response_118.class).parse(nd, this);
        }
    }

    public class Response_119 extends BaseNdData {
        public int HasUpdateRemind; // 是否强提醒
        public int displayType;
        public String CoverUrl;
        public String BookName;
        public String AuthorName;
        public String CommentNdaction;
        public int NewCommentCount; // 最新评论数
        public String BookDetailNdaction;

        public Response_119(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(Response_119.class).parse(nd, this);
        }
    }

    public class Response_11023 extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public String Name;
        public String PackageName;
        public boolean IsPlay; // 是否是play
        public String DownloadUrl;

        public Response_11023(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(Response_11023.class).parse(nd, this);
        }
    }

    public class Response_31001 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public ArrayList<PCommentEntity> commentData;

        public Response_31001(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(Response_31001.class).parse(nd, this);
        }
    }

    public class Response_31003 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public BaseNdData.Pagination pageInfo;
        public ArrayList<PCommentEntity> commentData;

        public Response_31003(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(Response_31003.class).parse(nd, this);
        }
    }

    /**
     * This is a Serializable inner class, so writing it also writes its enclosing ProtocolData.
     * The commentData list is written along with it.
     */
    public class Response_31002_Item implements Serializable {
        public int HasSecret;
        public int commentCount;// 条目数量
        public int pIndex;// 当前翻页索引
        public ArrayList<PCommentEntity> commentData;

    }

    public class Response_31002 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public ArrayList<Response_31002_Item> items;

        public Response_31002(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(Response_31002.class).parse(nd, this);
        }
    }

    public class Response_31010_JumpIcon {
        public String icon;
        public String link;
    }

    public class Response_31011_Item {
        public String chapterName;// 章节名称

        public long duration;// 片段时间

        public String size;// 缓存空间

        public String url;// 音频文件地址

        public boolean hasShowNew;// 是否显示new标签

        public long chapterIndex;
        public long chapterId;

        public int width;
        public int height;
    }

    public class UnitIDItem {
        public String unitID;
    }

    public class AdvertiseUnit {
        public float ratio;
        public int adPos;
        public int adsdkType;
        public int adType;
        public String gdsId;
        public int closeRegion;
    }

    public class ChapterItem{
        public String downloadUrl;
        public int width;
        public int height;
    }

    public class Response_20022 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public int GiftMoney;
        public int Need;
        public int Money;
        public String imgUrl;
        public String linkUrl;
        public ArrayList<ChapterItem> chapters;

        public Response_20022(byte[] bs) {
            super(bs);
        }

        @Override
        void parseData(byte[] buff) {

            NetReader nd = new NetReader(buff);
            getParser(Response_20022.class).parse(nd, this);
        }
    }

    public class Response_20023_Child {

        public String message;
        public int needTips;
        public String href;

    }

    public class Response_20023 extends BaseNdData {

        private static final long serialVersionUID = 1L;
        public int need;
        public int money;
        public String imgUrl;
        public String linkUrl;
        public int giftMoney;
        public Response_20023_Child item;

        public Response_20023(byte[] bs) {
            super(bs);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(Response_20023.class).parse(nd, this);
        }
    }

    public class Response_20024_ChapterItem extends IBatchBuyItem {
        public long chapterId;
        public long index;
        public long size;

        @Override
        public String getChapterId() {
            // The chapterId is returned as the id string, so 1005 gives "1005". This differs from
            // DownloadItem, which uses its index.
            return "" + chapterId;
        }
    }

    public class Response_20024 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public String imgUrl;// 图片Url
        public int need;
        public int money;
        public int giftMoney; // 赠币
        public String linkUrl;
        public int downloadCount;

        public ArrayList<Response_20024_ChapterItem> items;

        public Response_20024(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(Response_20024.class).parse(nd, this);
        }
    }

    public class Response_20020 extends BaseNdData {
        public ArrayList<Response_1009_VoiceInfo> Voices;
        public String id;
        public String name;
        public String index;
        public String license;
        public String coin;
        public String coin_original;

        @Override
        void parseData(byte[] buff) {

        }
    }

    public class Response_20002_Admob extends RewardAdBase {

    }

    public class Response_50037_TicketItem {
        /**
         * 代金券唯一ID
         */
        public long iD;

        /**
         * 代金券名称
         */
        public String name;

        /**
         * 代金券面额
         */
        public String money;

        /**
         * 代金券描述
         */
        public String desc;

        /**
         * 代金券使用条件
         */
        public int needCharge;

        /**
         * 过期时间
         */
        public String endTime;

        public String couponRemark;
        public String couponExtIcon;
        public String extText;
        public String expireTime;

    }

    public class Response_50040_TaskItem {
        /**
         * 任务标题
         */
        public String title;

        /**
         * 任务描述
         */
        public String desc;

        /**
         * 奖励
         */
        public String money;

        /**
         * 图标
         */
        public String icon;

        /**
         * 跳转链接
         */
        public String url;
    }

    /**
     * 分销提成列表项
     */
    public class Response_50040_ProfitItem {
        /**
         * 昵称
         */
        public String name;

        /**
         * 头像
         */
        public String header;

        /**
         * 提成
         */
        public String profit;
    }

    public class Response_80009 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public int newCommentCount;         // 新评论数
        public boolean hasVoice;            // 是否有懒人朗读
        public String voiceLink;            // 懒人朗读链接
        public boolean isShowVoiceBtn;      // 是否显示语音朗读icon图标
        public String isMulity;             // 包月状态

        public boolean hasScreenReward;     // 是否有黑屏奖励
        public boolean hasBatchDown;       // 是否有批量下载
        public String disCount;            // 打折字符串，不为空时该书籍打折
        public int addToShelfNum;          // 加入书架数量
        public boolean hasRobotVoice;		// 是否有机器人朗读
        public int intervalChapterNum;		// 显示广告的章节间隔

        public Response_80009(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);

            if (nd.check()) {
                int pkg = nd.readInt();
                if (pkg > 0) {
                    nd.recordBegin();
                    // Reads follow the wire order, not the order the fields are declared in.
                    // hasRobotVoice and addToShelfNum come right after isMulity, ahead of
                    // hasScreenReward.
                    newCommentCount = nd.readInt();
                    // Only 1 maps to true. Any other value from readBool gives false.
                    hasVoice = (nd.readBool() == 1 ? true : false);
                    voiceLink = nd.readString();
                    isShowVoiceBtn = (nd.readBool() == 1 ? true : false);
                    isMulity = nd.readString();
                    hasRobotVoice = (nd.readBool() == 1 ? true : false);
                    addToShelfNum = nd.readInt();
                    hasScreenReward = (nd.readBool() == 1 ? true : false);
                    hasBatchDown = (nd.readBool() == 1 ? true : false);
                    disCount = nd.readString();
                    intervalChapterNum = nd.readInt();
                    nd.recordEnd();
                }
            }
            this.resultState = nd.getResult();
            this.errMsg = nd.getErrorMsg();
        }
    }

    public class PortalItem_Style62_Child {
        public String Href;
        public String Img;
    }

    public class PortalItem_Style61_Child extends PortalItem_BaseStyle {
        public String Name;
        public String Value;
    }

    public class PortalItem_Style62 extends PortalItem_BaseStyle {
        public List<PortalItem_Style62_Child> Items;
        public int Num;
    }

    public class PortalItem_Style61 extends PortalItem_BaseStyle {
        public String Action;
        public int CID;
        public ArrayList<PortalItem_Style61_Child> SelectCol1;
        public ArrayList<PortalItem_Style61_Child> SelectCol2;
        public ArrayList<PortalItem_Style61_Child> SelectCol3;
        public String Title;
        public int col1Index;
        public int col2Index;
        public int col3Index;
        /**
         * A Style61 item can carry its own nested form, so portal forms and items may nest.
         */
        public PortalForm subForm;
    }

    public class PortalItem_Style60 extends PortalItem_BaseStyle {
        public String ActionUrl;
        public String BookName;
        public String ImgSrc;
        public String Introduction;
    }

    public class PortalItem_Style59_Tag {
        public String Tag;
    }

    public class PortalItem_Style59 extends PortalItem_BaseStyle {
        public String ActionUrl;
        public String BookName;
        public int BookType;
        public String Cover;
        public String MskImg;
        public String Score;
        public ArrayList<PortalItem_Style59_Tag> Tags;
    }

    public class PortalItem_Style58 extends PortalItem_BaseStyle {
        public String AddCommentLink;
        public String AddCommentWord;
        public String Anchor;
        public String AuthorName;
        public String BookName;
        public String ChapterNum;
        public String Cover;
    }

    public class PortalItem_Style57_Child {
        public int channel;
        public ArrayList<PortalItem_Style50_Child> child;
        public String name;
    }

    public class PortalItem_Style51_Item {
        public String img;
    }

    public class Response_111_JumpIcon {
        public String icon;
        public String link;
    }

    public class Response_111 extends BaseNdData {

        public ArrayList<Response_111_RwardRankInfo> RwardRankInfo;

        public String RewardRankLink;
        public String ShareLink;
        public String CommentNum;
        public String CommentLink;
        public ArrayList<Response_111_JumpIcon> jumpIcons;
        public int HasUpdateRemind;

        public Response_111(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(Response_111.class).parse(nd, this);
        }
    }

    public class HotProblemRepInfo {
        public boolean isRedNotice;
        public String name;
    }

    public class Response_111_RwardRankInfo {
        public String HeadImg;
    }

    public class PushItem {
        public int id;
        public int ver;
    }

    public class GetPromote_FriendItem {

        public String nick;
        public String totalMoney;
        public String lastMoney;
        public String todayMoney;

    }

    public class PromoteRechargeItem {

        public int promoteMoney;
        public int targetMoney;

    }

    public class PromoteUsedLogItem {
        public int usedMoney;
        public String desc;
        public String time;
        public int type;

    }

    public class QuickRecharge {
        public String Chl;
        public String LeastMoney;
        public String DefaultMoney;

    }

    public class RecentConsumBooksResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public ArrayList<RecentConsumBook> items;

        public RecentConsumBooksResponse(byte[] netdata) {
            super(netdata);
        }

        @Override
        void parseData(byte[] buff) {
            NetReader nd = new NetReader(buff);
            getParser(RecentConsumBooksResponse.class).parse(nd, this);
        }
    }

    public class RecentConsumBook {
        public long bookId;
        public String title;
        public String img;
        public int coinConsum;
        public int giftConsum;
        public String lastConsumTime;
        public String href;
        public String consumInfo;
    }

}
