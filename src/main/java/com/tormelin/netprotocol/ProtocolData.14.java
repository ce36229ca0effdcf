package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holder for the wire-format response types and the records inside them. Most nested types are
 * non-static inner classes, so every instance is bound to an enclosing ProtocolData; the
 * hand-written parsers create them with ProtocolData.getInstance().new X(). Because the outer
 * class is Serializable, serializing a nested object also serializes that enclosing instance.
 */
public class ProtocolData implements Serializable {

    /** 分页数据 */
    public class Pagination {
        public int pageIndex;
        public int pageNum;
        public int pageSize;
        public int recordNum;
    }
    public class BookInfoDetail{
        public String bookAuthor;
        public String bookGenre;
        public String bookImg;
        public String bookName;
    }
    public class BuyItem{
        public long chapterIndex;
        public String payTime;
        public int resType;
        public int coinType;
        public String orderPrice;
        public String priceString;
        public String actionUrl;
        public String bookID;
        public String bookName;
        public String subName;
    }
    public class GetBuyListResponse extends BaseNdData{
        private static final long serialVersionUID = 1L;
        public ArrayList<BuyItem> items;
        public BaseNdData.Pagination pageinfo;
        public GetBuyListResponse(byte[] srcData) {
            super(srcData);
        }

        @Override
        void parseData(byte[] srcData) {
            // The reader is strictly sequential, so the reads below must follow the wire order
            // exactly. Reordering, adding or dropping a read shifts every later field.
            NetReader reader = new NetReader(srcData);
            if (reader.check()) {
                // A positive leading int means the body record is present. Otherwise items and
                // pageinfo stay null, and only the status and message below are filled.
                if (reader.readInt() > 0) {
                    reader.recordBegin();
                    // The list is consumed before the pagination flag because the pagination block
                    // follows it on the wire.
                    items = getArrayParser(BuyItem.class).parse(reader);
                    // pageinfo
                    if (reader.readInt() > 0) {
                        pageinfo = new BaseNdData.Pagination();
                        reader.recordBegin();
                        // The four ints arrive in this fixed order: pageIndex, pageNum, pageSize,
                        // recordNum.
                        pageinfo.pageIndex = reader.readInt();
                        pageinfo.pageNum = reader.readInt();
                        pageinfo.pageSize = reader.readInt();
                        pageinfo.recordNum = reader.readInt();
                        reader.recordEnd();
                    }
                    reader.recordEnd();
                }
            }
            // Runs outside the check, so a response whose check fails still reports its result
            // state and error message.
            resultState = reader.getResult();
            errMsg = reader.getErrorMsg();
        }
    }

    public class UserInfo {
        public String nick;//用户昵称
        public String introduction;//个人介绍
        public int sex;//性别
        public int isVip;//是否VIP用户
        public int vipLv;//VIP等级
        public int expLv;//用户等级
        public String headImg;//用户头像
        public boolean isFollow;//是否关注
        public boolean isMyself;//用户本人（匿名用户访问我的书架时）
        public String qCodeUrl;//二维码地址
        public String expImg;
        public float rankPercent;//排名
        public String headFrameUrl;//头像框
        public long weekReadTime;//本周阅读时长 单位分钟
        public String rank;
        public String backGroundImg;
    }
    public class RecentRead {
        public String coverUrl;
        public String bookName;
        public long bookId;
        public String href;
    }
    public class BtnItem {
        public String imgUrl;
        public String url;
        public String text;
        public String blackImgUrl;
    }
    public class UserAssetItem {
        public String text;
        public String url;
        public int num;
    }
    public class VipInfo {
        public String dateTimeStr;
        public String leftTitle;
        public String rightTitle;
        public String url;
    }
    public class BookComment_Book {
        public String coverUrl;
        public String bookName;
        public String rightTitle;
        public String desc;
        public String cateName;
        public String score;
        public String authorName;
        public ArrayList<Comment_Item> comments;
        public String href;
    }

    public class Comment_Item {
        public String CommentTitle;
        public String headUrl;
        public String nick;
        public String content;
        public int commentScore;
        public String dateTime;

    }
    public class Response_121 extends BaseNdData{
        private static final long serialVersionUID = 1L;

        public UserInfo uInfo;//用户信息
        public VipInfo vip;//VIP信息
        public String recentBookTitle;//最近常读标题
        public String myComentTitle;//我的书评标题
        public String rBook_MoreLink;//书架更多跳转链接
        public String rBook_MoreTitle;//书架更多显示内容
        public String hotTile;
        public ArrayList<RecentRead> recentBooks;//最近常读列表
        public ArrayList<RecentRead> hotBooks;//最热书籍推荐
        public ArrayList<BookComment_Book> myComent ;//用户书评列表
        public ArrayList<BtnItem> btnItems;//用户相关按钮
        public ArrayList<UserAssetItem> assetItems;//用户资产信息及链接
        public BaseNdData.Pagination pageInfo;//书评分页信息

        @Override
        void parseData(byte[] srcData) {
            // The generic parser fills this existing instance in place rather than returning a new
            // object, so the field set declared above is what it populates.
            ProtocolParser<Response_121> parser = getParser(Response_121.class);
            parser.parse(new NetReader(srcData), this);
        }
        public Response_121(byte[] srcData) {
            super(srcData);
        }
    }

    public class Response_122 extends BaseNdData{

        private static final long serialVersionUID = 1L;

        public int recentBookStatus;//最近阅读信息更新控制 1:去除 2:显示
        public int myCommentStatus;//我的书评信息更新控制 1:去除 2:显示

        @Override
        void parseData(byte[] srcData) {
            ProtocolParser<Response_122> parser = getParser(Response_122.class);
            parser.parse(new NetReader(srcData), this);
        }
        public Response_122(byte[] srcData) {
            super(srcData);
        }


    }

    public class Response_124 extends BaseNdData{
        private static final long serialVersionUID = 1L;

        public BaseNdData.Pagination pageInfo;//分页信息
        public ArrayList<BookComment_Book> myComent ;//用户书评列表
        @Override
        void parseData(byte[] srcData) {
            ProtocolParser<Response_124> parser = getParser(Response_124.class);
            parser.parse(new NetReader(srcData), this);
        }
        public Response_124(byte[] srcData) {
            super(srcData);
        }
    }

    public class Response_601 extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public String ver;//版本
        public boolean isAppstore; //是否走 STORE模式
        public boolean isHideGoogle;//是否隐藏Google登录按钮
        @Override
        void parseData(byte[] srcData) {
            ProtocolParser<Response_601> parser = getParser(Response_601.class);
            parser.parse(new NetReader(srcData), this);
        }

        public Response_601(byte[] srcData) { super(srcData); }

    }


    public class Response_130 extends BaseNdData {
        private static final long serialVersionUID = 1L;
        public ArrayList<Response_130_BookItem> books;
        public BaseNdData.Pagination pageinfo;

        public Response_130(byte[] srcData) {
            super(srcData);
        }

        @Override
        void parseData(byte[] srcData) {
            NetReader reader = new NetReader(srcData);
            if (reader.check()) {
                if (reader.readInt() > 0) {
                    reader.recordBegin();
                    // The list is created only once the body record is known to be present. A
                    // count of 0 gives an empty list, while a missing body leaves books null.
                    books = new ArrayList<Response_130_BookItem>();
                    int count = reader.readInt();
                    for (int i = 0; i < count; i++) {
                        // Creating the inner class needs an enclosing instance, which is why this
                        // goes through ProtocolData.getInstance().
                        Response_130_BookItem item = ProtocolData.getInstance().new Response_130_BookItem();
                        reader.recordBegin();
                        item.coverImg = reader.readString();
                        item.bookName = reader.readString();
                        item.intorduce = reader.readString();
                        item.cateName = reader.readString();
                        item.star = reader.readString();
                        item.url = reader.readString();
                        item.bookId = reader.readInt64();
                        reader.recordEnd();
                        // i always equals the current size here, so add(i, item) just appends in
                        // wire order.
                        books.add(i, item);
                    }
                    // pageinfo
                    if (reader.readInt() > 0) {
                        pageinfo = new BaseNdData.Pagination();
                        reader.recordBegin();
                        pageinfo.pageIndex = reader.readInt();
                        pageinfo.pageNum = reader.readInt();
                        pageinfo.pageSize = reader.readInt();
                        pageinfo.recordNum = reader.readInt();
                        reader.recordEnd();
                    }
                    reader.recordEnd();
                }
            }
            resultState = reader.getResult();
            errMsg = reader.getErrorMsg();
        }
    }

    public class Response_130_BookItem {
        public String coverImg;// 封面url
        public String bookName;// 书名
        public String intorduce;// 介绍
        public String cateName;// 分类名
        public String star;// 星星数
        public String url;// 跳转地址
        public long bookId;

    }

    /**
     * Declared static so that subclasses need no enclosing ProtocolData instance. Implementers
     * only have to supply the chapter id.
     */
    public abstract static class IBatchBuyItem {
        public abstract String getChapterId();
    }

    public class PandaChapterInfoForBinary  {
        public String id;
        public String name;
        public String license;// 授权码
        public int voice_length;
        public String voice_url;
        public String coin; //章节价格
        public String coin_original;//章节原价
        public int lockType; //-1 vip章 0普通章 1 限时免费 2 兑换券；3 限免
        public int isLock;//0章节没枷锁 2章节加密 4 章节加密手动购买 8 章节加密自动购买
        public String url;//章缓存地址
        public int volumeallindex; //在全部章节中的位置
        public String buymessagevalue; //如果是兑换券 方案里的兑换码
        public String itemid; //章ID
        public int adModel;// 小说内广告 0:按广告关 1:广告开


    }
    /**
     * Serializable like the outer class. Serializing an instance also writes the enclosing
     * ProtocolData through the implicit outer reference.
     */
    public class Response_1009_PandaChapterInfoForBinary implements Serializable  {
        public String id;
        public String name;
        public String license;// 授权码
        public String coin; //章节价格
        public String coin_original;//章节原价
        public ArrayList<Response_1009_VoiceInfo> voices;
        public String index;// 序号
        public String thirdId;// 第三方id

    }
    public class Response_1009_VoiceInfo implements Serializable {
        public String voice_url;
        public int voice_length;
        public String voice_size;
    }




    public class MulityWMLInfo implements Serializable {
        public String name;
        public String value;
        public String href;
        public String tipMessage;// 提示信息
        public int isHot;// 是否默认选中(-1:默认选中(最热),0:否,1:默认选中(不是最热))
        public int coin;// 现价
        public String discount;
        public int batchBuyStatus;//批量购买状态，4为不可用
        public String chargeUrl;
        public String autoID;// 自动购买协议参数
        public String subTitle;//附加文案
        public int origin_Coin;//原价
        public String btnTextFirstLine;//按钮文案第一行
        public String btnTextSecondText;//按钮文案第二行

        public boolean isDefault;
        public String trackPosition;//用户增长打点用

        @Override
        public boolean equals(Object o) {
            // Two entries are equal when name, value and href match. All other fields, including
            // prices and status, are ignored for equality.
            if (o instanceof MulityWMLInfo) {
                MulityWMLInfo src = (MulityWMLInfo) o;
                return src.name.equals(this.name) && src.value.equals(this.value)
                        && src.href.equals(this.href);
            }
            // For any object that is not a MulityWMLInfo, this falls back to identity comparison.
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        public boolean isEnable() {
            // Only the value 4 disables the entry. Any other value, including 0 or negative
            // values, counts as enabled.
            return batchBuyStatus != 4;
        }

    }


    public class Response_1009 extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public long bookId;// 小说id
        public String bookName;// 小说名
        public String cover;// 封面url
        public String desc;// 简介
        public String author; // 作者
        public String sounder; // 播音者
        public String status; // 更新状态
        public String coin;// 全本价
        public ArrayList<Response_1009_PandaChapterInfoForBinary> pandanotes;// 章节列表
        public BaseNdData.Pagination pageinfo;
        public long buyUser;// 购买用户
        public String toReadUrl;// 去往阅读器的地址
        public String coverImgUrl;// 封面url
        public int payType;// 付费方式 1包月
        public int fullPrice;// 包月价
        public String source;// 订阅类型描述
        public int fullPrice_original; //原价
        @Override
        void parseData(byte[] srcData) {
            // The field order below is the wire order of the 1009 body. The chapter list, the
            // optional pagination and the trailing scalars must stay in this sequence.
            NetReader reader = new NetReader(srcData);
            if (reader.check()) {
                if (reader.readInt() > 0) {
                    reader.recordBegin();
                    bookId = reader.readInt64();
                    bookName = reader.readString();
                    cover = reader.readString();
                    desc = reader.readString();
                    author = reader.readString();
                    sounder = reader.readString();
                    status = reader.readString();
                    coin = reader.readString();
                    pandanotes = new ArrayList<Response_1009_PandaChapterInfoForBinary>();
                    // The chapter count precedes the chapter records, and each chapter is wrapped
                    // in its own recordBegin/recordEnd pair.
                    int pandanotesCount = reader.readInt();
                    for (int i = 0; i < pandanotesCount; i++) {
                        Response_1009_PandaChapterInfoForBinary pandanotes_item = ProtocolData.getInstance().new Response_1009_PandaChapterInfoForBinary();
                        reader.recordBegin();
                        pandanotes_item.id = reader.readString();
                        pandanotes_item.name = reader.readString();
                        pandanotes_item.license = reader.readString();
                        pandanotes_item.coin = reader.readString();
                        pandanotes_item.coin_original = reader.readString();
                        // The voice list is nested inside the chapter record, with its own count
                        // and a record per voice. A count of 0 leaves an empty, non-null list.
                        pandanotes_item.voices = new ArrayList<Response_1009_VoiceInfo>();
                        int voicesCount = reader.readInt();
                        for (int j = 0; j < voicesCount; j++) {
                            Response_1009_VoiceInfo voices_item = ProtocolData.getInstance().new Response_1009_VoiceInfo();
                            reader.recordBegin();
                            voices_item.voice_url = reader.readString();
                            voices_item.voice_length = reader.readInt();
                            voices_item.voice_size = reader.readString();
                            reader.recordEnd();
                            pandanotes_item.voices.add(j, voices_item);
                        }
                        // index and thirdId sit after the voice list within the same chapter
                        // record. Moving these reads before the loop would misread every following
                        // chapter.
                        pandanotes_item.index = reader.readString();
                        pandanotes_item.thirdId = reader.readString();
                        reader.recordEnd();
                        pandanotes.add(i, pandanotes_item);
                    }
                    // pageinfo
                    if (reader.readInt() > 0) {
                        pageinfo = new BaseNdData.Pagination();
                        reader.recordBegin();
                        pageinfo.pageIndex = reader.readInt();
                        pageinfo.pageNum = reader.readInt();
                        pageinfo.pageSize = reader.readInt();
                        pageinfo.recordNum = reader.readInt();
                        reader.recordEnd();
                    }
                    buyUser = reader.readInt64();
                    toReadUrl = reader.readString();
                    coverImgUrl = reader.readString();
                    payType = reader.readInt();
                    fullPrice = reader.readInt();
                    // fullPrice_original is read before source even though it is declared after
                    // it. The wire order here differs from the declaration order.
                    fullPrice_original = reader.readInt();
                    source = reader.readString();
                    reader.recordEnd();
                }
            }
            resultState = reader.getResult();
            errMsg = reader.getErrorMsg();
        }

        public Response_1009(byte[] srcData) {
            super(srcData);
        }
    }

    public class UserDoTask {
        public int dotype;//签到:dotype=1; commenttext:评论的文字内容
        public String resourceid; //	String	资源id
        public String pwd; //	String	登录用户的密码
        public int tasktype;//	int	任务类型
        public String chl;//	String	渠道
        public String resourceversion; //	String	资源版本号
        public String resourceoldversion;//	String	资源(旧)版本号
        public String identifier;//	String	唯一号
        public String projectId;//	String	实验号
        public String account; //	String	账号
        public String resourceoldvername;//	String	资源(旧)版本名
        public String placeId;//	String	上报位ID
        public String commenttext;
        public String resourcevername;//	String	版本功能描述
        public String pos;//	String	下发文案ID
        public String catename;//	String	分类名
        public int needUpdate;//	int	资源是否有更新
        public String score; //	String	评论的分数
        public String resourcename; //	String	资源名
        public String ipaMd5;
    }

    public class ActivityInfo {
        public String activityUrl;
        public String activityImg;
        public String activityId;
        public int activityShowType; // 0:1-n次展示；1:不再展示
    }

    public class GetUserInfoResponse extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public String account;
        public long userId;
        public long orderTime;
        public String userHeadImg;// 用户头像
        public String nickName;// 昵称
        public String facebook;
        public String google;
        public String twitter;
        public int acc;
        public int sex;//用户性别(1:男;2:女)
        public int defaultSexy;//默认用户性别 (1:男;2:女)
        public int money;
        public int giftMoney;
        public int newFans;// 0表示无新增，其它值表示新增数目
        public String phone;
        public String eMail;// 邮箱
        public String infoUrl;
        public String payUrl;
        public VipInfo vip;
        public int expLv;//等级:Lv.1
        public String expImg;//经验值
        public String introduction;// 用户介绍
        public String province;//省
        public String city;//市
        public String country;//国
        public String birthday;
        public int vipLv;//
        public int LogonDeviceNum;// 设备限制数目

        public String noAdTime;
        public String readTimeStr;//成就里面的文案
        public String readTimeStrV2;//替代readTimeStr的文案
        public String mothCardExpireTime;
        public boolean isVip;
        public boolean isAutoAccount; //是否为自动登录账号，不显示修改登录密码与绑定邮箱,并修改退出文字
        public boolean hasSignCard;//true:领取签名，false:非签名用户
        public boolean closeChangeLanguage; //true为关闭切换语言按钮，false:正常展示
        public ArrayList<UserOrder> orders;//所有的订单，以前购买的书放在了这里
        public boolean signIn;
        public boolean hasNewBook;//是否有新词
        public boolean showChat; // 是否展示
        public boolean emailBoundStatus; // true:开启换绑，false标识非开启换绑
        public int rechargeOption;//充值二次确认主题 (1主题选项；默认选项； 2：按钮选项；3：跳转选项，依次递增)
        public String rechargeTag;
        public boolean isShowNoviceEntrance; //看到成就入口后至少展示3天(默认false)
        public boolean lastFunction;// 免开热点流程
        public int userShopType;//用户购买商品 1:不展示第二次弹窗；2:点击原本充值按钮弹出充值档位列表
        public boolean showWeiXin;//true:显示(按服务器情况)
        public int activityHiddenTime;//活动红底是否显示 -1：本次启动不显示绿红点，0：展示绿红点(默认), 数值：倒计时时间以免延时显示  单位：s
        public boolean bookStoreShowSwitch;//true:打开阅读器显示书籍详情，false：打开阅读器直接弹出乐币余额不足弹窗
        public int openHalfSceenAd; // 开屏广告位
        public boolean isNewBatchBuy;//默认false：旧布加页面 true：新布加页面
        public boolean showMonthCard; //是否显示连续包月
        public boolean showNewPeople; //新人免流
        public boolean personalMainPage;
        public String line;

        public ArrayList<ActivityInfo> activities;//首页活动按钮
        public String activityUrl;
        public String activityImg;
        public int activityShowType;

        public int unReadComment;
        public String avatarNdAction;

        public UserDoTask userTask;
        public int isNotShowMoney;
        public int isNotShowChargeBtn;
        public String VipDeviceGuid;//防盗账号号码
        public String bonusUrl;
        public String bonusBagUrl;
        public int bonusIsShowRedPoint;


        public String headFrameUrl;//头像框
        public SearchEndEnter searchEndEnter;
        public boolean ShowPayTM;//false：显示外部充值渠道的button


        //当屏配置
        public Void screenConfig;

        @Override
        void parseData(byte[] srcData) {
            // Parsing goes through the generic parser, which fills this instance in place.
            ProtocolParser<GetUserInfoResponse> parser = getParser(GetUserInfoResponse.class);
            parser.parse(new NetReader(srcData), this);
        }

        public GetUserInfoResponse(byte[] srcData) {
            super(srcData);
        }
    }
    /** 所有订单项 */
    public class UserOrder {
        public int type;// 订单类型,2 vip充值,3 java全本,6 android全本
        public String orderid;// 订单id
        public int itemcount;// 数量
    }
    public class SearchEndEnter {
        public String iconUrl;
        public String iconBlackUrl;
        public String ndAction;
    }
    public class Favorite {
        public String actionUrl;
        public String authorName;
        public String bookID;
        public String bookName;
        public String cName;
        public String imageUrl;
    }
    public class GetUserFavoriteResponse extends BaseNdData {

        private static final long serialVersionUID = 1L;

        public ArrayList<Favorite> content;// 用户收藏列表
        public BaseNdData.Pagination pageinfo;

        public GetUserFavoriteResponse(byte[] srcData) {
            super(srcData);
        }

        @Override
        void parseData(byte[] srcData) {
            // Same layout as the other list responses: a body flag, a count-prefixed list of item
            // records, then an optional pagination block.
            NetReader reader = new NetReader(srcData);
            if (reader.check()) {
                if (reader.readInt() > 0) {
                    reader.recordBegin();
                    // Created only when the body is present. A count of 0 yields an empty list,
                    // and a missing body leaves content null.
                    content = new ArrayList<Favorite>();
                    int contentCount = reader.readInt();
                    for (int i = 0; i < contentCount; i++) {
                        Favorite content_item = ProtocolData.getInstance().new Favorite();
                        reader.recordBegin();
                        content_item.actionUrl = reader.readString();
                        content_item.authorName = reader.readString();
                        content_item.bookID = reader.readString();
                        content_item.bookName = reader.readString();
                        content_item.cName = reader.readString();
                        content_item.imageUrl = reader.readString();
                        reader.recordEnd();
                        content.add(i, content_item);
                    }
                    // pageinfo
                    if (reader.readInt() > 0) {
                        pageinfo = new BaseNdData.Pagination();
                        reader.recordBegin();
                        pageinfo.pageIndex = reader.readInt();
                        pageinfo.pageNum = reader.readInt();
                        pageinfo.pageSize = reader.readInt();
                        pageinfo.recordNum = reader.readInt();
                        reader.recordEnd();
                    }
                    reader.recordEnd();
                }
            }
            resultState = reader.getResult();
            errMsg = reader.getErrorMsg();
        }
    }
    /**
     * Account Center 登陆成功 返回的数据
     */
    public class LoginResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public String account;// 账号
        public long userId;
        public String headFrameUrl;//头像框
        public String userHeadImg;// 用户头像
        public String nickName;// 昵称
        public String sID;
        public String payUrl;
        public String phone;

        public int sex;// 用户性别(1:男;2:女)
        public int money;
        public int giftMoney;
        public int newFans;// 0表示无新增，其它值表示新增数目
        public int unReadComment;
        public boolean isAutoAccount;
        public String infoUrl;
        public String eMail;// 邮箱

        public int acc;
        public VipInfo vip;


        /*用户经验等级*/
        public int expLv;//等级:Lv.1
        public String expImg;//经验值
        public String province;//省
        public String city;//市
        public String country;//国


        public String introduction;// 用户介绍

        public String birthday;

        public int vipLv;

        public boolean signIn;
        public boolean showChat; // 是否展示
        public boolean isVip;

        public LoginResponse(byte[] srcData) {
            super(srcData);
        }

        @Override
        void parseData(byte[] srcData) {
            NetReader reader = new NetReader(srcData);
            if (reader.check()) {
                if (reader.readInt() > 0) {
                    reader.recordBegin();
                    // The reads follow the wire order, not the field declaration order. For
                    // example, signIn is read right after giftMoney, and headFrameUrl is read
                    // last.
                    account = reader.readString();
                    userId = reader.readInt64();
                    nickName = reader.readString();
                    sex = reader.readInt();
                    money = reader.readInt();
                    giftMoney = reader.readInt();
                    // Only a value of exactly 1 becomes true. Any other value read as a bool
                    // becomes false.
                    signIn = reader.readBool() == 1;
                    userHeadImg = reader.readString();
                    sID = reader.readString();
                    payUrl = reader.readString();
                    vipLv = reader.readInt();
                    acc = reader.readInt();
                    phone = reader.readString();
                    isAutoAccount = reader.readBool() == 1;
                    unReadComment = reader.readInt();
                    infoUrl = reader.readString();
                    eMail = reader.readString();
                    expLv = reader.readInt();
                    expImg = reader.readString();
                    province = reader.readString();
                    city = reader.readString();
                    birthday = reader.readString();
                    showChat = reader.readBool() == 1;
                    country = reader.readString();
                    newFans = reader.readInt();
                    isVip = reader.readBool() == 1;
                    introduction = reader.readString();
                    // The VIP block is read by the generic parser mid-record. headFrameUrl follows
                    // it on the wire, so that parser has to consume exactly the VIP portion.
                    vip = getParser(VipInfo.class).parse(reader);
                    headFrameUrl = reader.readString();
                    reader.recordEnd();
                }
            }
            resultState = reader.getResult();
            errMsg = reader.getErrorMsg();
        }

        /**
         * Takes no source bytes, so nothing is read from a NetReader when this constructor is
         * used.
         */
        public LoginResponse() {}
    }
    public class BaseResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public BaseResponse(byte[] srcData) {
            super(srcData);
        }

        @Override
        void parseData(byte[] srcData) {
            NetReader reader = new NetReader(srcData);
            // The check result is not used to branch. No body is read, and only the result state
            // and error message are taken.
            reader.check();
            resultState = reader.getResult();
            errMsg = reader.getErrorMsg();
        }
    }

    public class GetChaptersResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public String voiceBase;
        public BookInfoDetail bookInfoDetail;
        public ArrayList<PandaChapterInfoForBinary> pandanotes;//章节列表
        public String bookLicense;
        public String bookismulity;//是否支持多种语言
        public int bookStat;
        public String normalBaseUrl;
        public String vipBaseUrl;
        public boolean isAdReadMode;//是否为广告模式
        public AdmobAdDto footerAd; // 小说底部广告位
        public AdmobAdDto chapterEndAd; // 章节广告位
        public boolean isIncrement;//在增量更新模式下 是否增量章节 1:增量,0:全量
        public int expireTimeSpan;//过期时间(更新本地过期章节)
        public int showAdEveryChapterNum;//每显示全屏插页广告的章节数
        public String isfull;//是否包月:0未包月,1包月,2包月过期
        public String fromurl;//返回按钮跳转详情页还是阅读器::0没有所属书籍或者所属书籍需要跳转书城的都返回详情页1:返回书城
        public int coinimg;//乐币金额
        public String caption;//标题（连包内容）
        public String tips;//提示文本(在线看正文接口中)
        public int isdaoban;//防盗版
        public String daobantip;//防盗版
        public int fullPrice;//包月价格
        public int fullPrice_original;//包月原价
        public String buymessageformat;//购买弹窗格式
        public String freeTips;
        public BaseNdData.Pagination pageinfo;
        public String vipPromptStr;//扫书vip弹窗描述文之代号
        public String vipPromptLink;//Vip提示跳转链接
        public String md5;
        public ArrayList<MulityWMLInfo> pandaMulityWMLInfoList;


        @Override
        void parseData(byte[] srcData) {
            // Delegates to the generic parser, which fills this instance in place.
            ProtocolParser<GetChaptersResponse> parser = getParser(GetChaptersResponse.class);
            parser.parse(new NetReader(srcData), this);
        }

        public GetChaptersResponse(byte[] srcData) {
            super(srcData);
        }
    }

    public class AdmobAdDto {
        public String unitID;// 广告ID号
        public int adType;//原生广告类型
        public int adShowType;// 广告样式
    }


    public class PandaRootInfo {
        public int iD;
        public String imgSrc;
        public String href;
        public String title;
        public String name;
        public String actionHref;
        public String version;
        public int state;
        public String styleFont;

    }
    // 1012: 中心书城
    public class PandaAdvInfo implements Serializable  {
        public String imgSrc;
        public String beginTime;
        public String endTime;
        public int duration;
        public String href;
        public long id;
        public int isFllScreen;
        public String gdsId;
        public int showTimes;

    }
    // 1012: 中心书城
    public class Response_1012 extends SuperByteNdData {
        private static final long serialVersionUID = 1L;
        public ArrayList<PandaAdvInfo> pandaAdvInfoList;// 广告信息列表
        public ArrayList<PandaRootInfo> pandaRootInfoList;

        @Override
        void parseData(byte[] srcData) {
            // The 1012 body starts with actionID, applicationID and nextUpdateTimeSpan, followed
            // by two count-prefixed lists in fixed order: ads first, then root entries.
            NetReader reader = new NetReader(srcData);
            if(reader.check()) {
                if(reader.readInt() > 0){
                    reader.recordBegin();
                    actionID = reader.readString();
                    applicationID = reader.readString();
                    nextUpdateTimeSpan = reader.readInt();
                    // Both lists are created whenever the body record is present, so a count of 0
                    // leaves them empty rather than null.
                    pandaAdvInfoList = new ArrayList<ProtocolData.PandaAdvInfo>();
                    int pandaAdvInfoListCount = reader.readInt();
                    for (int i = 0; i < pandaAdvInfoListCount; i++) {
                        PandaAdvInfo pandaAdvInfoList_item = ProtocolData.getInstance().new PandaAdvInfo();
                        reader.recordBegin();
                        pandaAdvInfoList_item.imgSrc = reader.readString();
                        pandaAdvInfoList_item.beginTime = reader.readString();
                        pandaAdvInfoList_item.endTime = reader.readString();
                        pandaAdvInfoList_item.duration = reader.readInt();
                        pandaAdvInfoList_item.href = reader.readString();
                        pandaAdvInfoList_item.id = reader.readInt64();
                        pandaAdvInfoList_item.isFllScreen = reader.readInt();
                        pandaAdvInfoList_item.gdsId = reader.readString();
                        pandaAdvInfoList_item.showTimes = reader.readInt();
                        reader.recordEnd();
                        pandaAdvInfoList.add(i, pandaAdvInfoList_item);
                    }
                    // The root list can only be read once every ad record has been consumed,
                    // because it follows the last ad record on the wire.
                    pandaRootInfoList = new ArrayList<ProtocolData.PandaRootInfo>();
                    int pandaRootInfoListCount = reader.readInt();
                    for (int i = 0; i < pandaRootInfoListCount; i++) {
                        PandaRootInfo pandaRootInfoList_item = ProtocolData.getInstance().new PandaRootInfo();
                        reader.recordBegin();
                        pandaRootInfoList_item.iD = reader.readInt();
                        pandaRootInfoList_item.imgSrc = reader.readString();
                        pandaRootInfoList_item.href = reader.readString();
                        pandaRootInfoList_item.title = reader.readString();
                        pandaRootInfoList_item.name = reader.readString();
                        pandaRootInfoList_item.actionHref = reader.readString();
                        pandaRootInfoList_item.version = reader.readString();
                        pandaRootInfoList_item.state = reader.readInt();
                        pandaRootInfoList_item.styleFont = reader.readString();
                        reader.recordEnd();
                        pandaRootInfoList.add(i, pandaRootInfoList_item);
                    }
                    reader.recordEnd();
                }
            }
            resultState = reader.getResult();
            errMsg = reader.getErrorMsg();
        }
        public Response_1012(byte[] necessaryData) {
            super(necessaryData);
        }
    }

    public class Response_1002 extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public Response_1002(byte[] srcData) {
            super(srcData);
        }

        @Override
        void parseData(byte[] srcData) {
            NetReader reader = new NetReader(srcData);
            if (reader.check()) {
                // The body record is opened and closed without reading any field from it. Only the
                // result state and error message matter for this response.
                if (reader.readInt() > 0) {
                    reader.recordBegin();
                    reader.recordEnd();
                }
            }
            resultState = reader.getResult();
            errMsg = reader.getErrorMsg();
        }
    }

}
