package com.tormelin.netprotocol;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every nested type except IBatchBuyItem is a non-static inner class. An instance can only be
 * created through an existing ProtocolData, as in outer.new ShopGoods(), and it keeps a reference
 * to that outer object.
 */
public class ProtocolData implements Serializable {

	public class ShopGoods {

		public String goodsId;
		public String goodsName;
		public String goodsGift;
		public int goodsPrice;

		public String goodsImgUrl;

		public String newGoodsId;

		public int recommendId ;
		public int promotionRate;
		public String salesVolume;
		public String salesVolumeRemark;
		public String labelImgUrl;
		public String shopName;
		public String shopTypeImg;
		public String shopTypeTip;
		public int couponPrice;
		public String couponPriceRemark;
		public int goodsOriginalPrice;

		public int platform;
	}

	public class ThirdPayInfo {
		public int code;
		public float minMoney;
		public String imgUrl;
		public String imgUrlBlack;
		public String pmId;
		public String thirdPaymentUrl;
		public String tip;
	}
	public class ChargeBonus {
		public int code;
		public long id;
		public int type;
		public float price;
		public String itemId;
		public String allGetCoins;
		public String btnTitle;
		public String tip;
		public String dailyGet;
		public String atOnceGet;
		public String shopItem;
		public String hWItemId;
		/**
		 * The same ChargeItemOther type is used in ChargeBonus, ChargeItem_3707 and
		 * Response_10301_ChargeItem, so changing its fields affects all three.
		 */
		public ArrayList<ChargeItemOther> allItemIdList;
		public String trackPosition;
	}
	public class ChargeItem_3707{
		public int id ;
		public String itemId ;
		public String title ;
		public String detail ;
		public float price ;
		public String remark ;
		public String trackPosition ;
		public boolean isDefault ;
		public int shopItemId ;
		public int shopItemType ;
		public int shopPayType ;
		public int priceMoney ;
		public int sumCoin ;
		public boolean isFirstCharge ;
		public String firstChargeMultiple ;
		public String extIcon ;
		public String tipColor ;
		public String extStr ;
		public String tipStr ;
		public ArrayList<ChargeItemOther> allItemIdList;
		public boolean canUseCoupon;
		public String couponRemark;
		public long couponId;
		public String couponExtIcon;
		public String percentage;
		public int code;
	}
	public class ChargeItemOther {
		public int id;
		public int shopPayType;
		public String itemId;
		public String extStr;
		public String percentage;
		public int code;
	}
	/**
	 * This class is static, so it can be extended or referenced without an enclosing ProtocolData
	 * instance. MultiBuyItem below is an inner subclass of it and still needs one.
	 */
	public static abstract class IBatchBuyItem {
		public abstract String getChapterId();
	}

	public class UserBasicInfo{
		public long userId;
		public String headUrl;
		public String nick;
	}

	public class Response_40082_Item{
		public int moreThanEqual;
		public int lessThan;
		public String tipStr;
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

	/**
	 * 经营充值接口
	 */
	public class VipRechargeWayCfgs {
		public ArrayList<VipRechargeWayCfg> cfgs;
	}

	/**
	 * 经营充值接口
	 */
	public class VipRechargeWayCfg {
		public int type;
		public ArrayList<Integer> codes;
	}

	public class MoneyItem{
		public String itemId;
		public String money;
		public String leftWord;
		public String midWord;
		public int isRecomment;
		public int type;
		/**
		 * This explicit 0 is the same as the int default, so an item counts as not chosen until
		 * something sets it.
		 */
		public int isChoose = 0;
	}

	public class Response_1027_VipConfig {
		public boolean isBuyVip;
		public String ruleTitle;
		public String ruleContent;
		public String expireDate;
		public ArrayList<Response_1027_VipConfig_Item> items;

	}


	public class Response_1027_VipConfig_Item {
		public String title;
		public String subTitle;
		public int needMoney;
		public String tip;
		public String shopItem;
		public String itemId;
		public int showCorner;
	}

	public class Response_1027_Card {
		/**
		 * Builds a card from a VIP config item. The item's tip goes into remarks and its subTitle
		 * goes into Tip, so the names do not line up one to one.
		 */
		public Response_1027_Card(Response_1027_VipConfig_Item item) {
			this.needMoney = item.needMoney;
			this.title = item.title;
			this.remarks = item.tip;
			this.Tip = item.subTitle;
			this.itemId = item.itemId;
			this.shopItem = item.shopItem;
			this.showCorner = item.showCorner;
			// Marks the card as built from a VIP config item. The copy constructor below does not
			// carry this value over.
			this.isVipConfig = 1;
		}
		/**
		 * Copies every money, day and text field from the given card. isRight, isChoose, itemType
		 * and isVipConfig are not copied, so the new card has false/0 for them even when the
		 * source had other values.
		 */
		public Response_1027_Card(Response_1027_Card item) {
			this.allBookMoney = item.allBookMoney;
			this.allGiftMoney = item.allGiftMoney;
			this.orginMoney = item.orginMoney;
			this.needMoney = item.needMoney;
			this.firstGiveMoney = item.firstGiveMoney;
			this.firstGiveGift = item.firstGiveGift;
			this.giftPerDay = item.giftPerDay;
			this.awardMoneyPerDay = item.awardMoneyPerDay;
			this.canSignDays = item.canSignDays;
			this.title=item.title;
			this.itemId=item.itemId;
			this.shopItem=item.shopItem;
			this.showCorner=item.showCorner;
			this.remarks=item.remarks;
			this.Tip=item.Tip;
		}

		/**
		 * Leaves every field at its Java default: 0 for numbers, false for booleans, null for
		 * references.
		 */
		public Response_1027_Card() {
		}

		public boolean isRight;
		public int isChoose;
		/**
		 * 本充值的额外阅读券
		 */
		public int allBookMoney;

		/**
		 * 本充值的额外闯币
		 */
		public int allGiftMoney;
		/**
		 * 原始价格，三折则为原始价格除以 0.3
		 */
		public int orginMoney;
		/**
		 * 此支付方式的价格
		 */
		public int needMoney;
		/**
		 * 首次领取的月卡签赠的阅读币
		 */
		public int firstGiveMoney;
		/**
		 * 首次领取的月卡签赠的礼物
		 */
		public int firstGiveGift;
		/**
		 * 可领取的原价月卡的闯币
		 */
		public int giftPerDay;
		/**
		 * 可领取的原价月卡的阅读币
		 */
		public int awardMoneyPerDay;
		/**
		 * 可领取的原价月卡的签到天数
		 */
		public int canSignDays;

		public String title;
		public String Tip;
		public String remarks;
		public String itemId;
		public String shopItem;
		public int showCorner;
		/**
		 * This explicit 0 is the same as the int default. Neither constructor that takes an
		 * argument sets it, so cards built that way always start at 0.
		 */
		public int itemType=0;//首充的类型
		public int isVipConfig;


	}

	public class Response_40065_Item{
		public String userNameHref;
		public String headImg;
		public String rewardCoin;
		public int rank;
		public String name;
		public int isVip;
		public String levelImgUrl;
		public String headFrameUrl;
	}

	public class Response_40064_Item{
		public String userNameHref;
		public String rewardCoin;
		public String giftImg;
		public String statInfo;
		public String userName;
		public int isVip;
		public String levelImgUrl;
		public String headFrameUrl;
		public String img;
	}

	public class Response_40063_Item{
		public String userNameHref;
		public String rewardCoin;
		public String statInfo;
		public String userName;
		public int isVip;
		public String levelImgUrl;
		public String headFrameUrl;
		public String img;
	}

	public class Response_40048_Items {
		public int lotteryId;
		public String imgSrc;
		public String lotteryName;
	}

	public class Response_40046_SubjectItem {
		public String imgSrc;
		public String desc;
		public String link;
	}

	public class Response_40046_LotteryItem {
		public String imgSrc;
		public String title;
		public String countStr;
	}

	public class Response_40046_BookItem {
		public String cover;
		public String bookName;
		public String href;
	}

	public class Response_40046_BannerItem {
		public String imgUrl;
		public String title;
		public String desc;
		public String href;
	}

	public class Response_40046_SignItem {
		public boolean currentDay;
		/**
		 * 签到类型:1:币2:礼卷
		 */
		public int type;
		/**
		 * 签到领取状态:0:不可领，1:可领，未领，2:可领，已领，3:不可领，补领
		 */
		public int stat;
		/**
		 * 连续签到天数:1-7
		 */
		public int weekDayNum;
		/**
		 * 日期:20130322
		 */
		public String date;
		public boolean canLottery;
	}

	public class Response_40032_Book{
		public long bookId;
		public String bookName;
        public String authorName;
		public String introduce;
		public String readOnlineHref;
		public int chapterNum;
		public String imgUrl;
		public String lastUpdateTime;
	}

	public class HotWordItem{
		public String item;
	}

	public class Response_40031_Item{
		public String simplified;
		public String traditional;
	}

	public class BookBaseInfo_AuthorBook{
		/**
		 * 书名
		 */
		public String bookName;
		/**
		 * 书的ID
		 */
		public long bookId;
		/**
		 * 作者名
		 */
		public String authorName;
		/**
		 * 书的封面
		 */
		public String imgUrl;
		/**
		 * 书的简介
		 */
		public String introduce;


		public String bookStar;
		/**
		 * 书的阅读数
		 */
		public int readNum;
		/**
		 * 书的状态
		 */
		public boolean bookStat;
	}

	public class BookBasicInfo_ViewedBook{
		public long bookId;
		public String bookName;
		public String imgUrl;
		public String viewedPer;
	}

	public class Response_40028_UrlItem{
		public String chapterName;
		public String downloadUrl;
	}

	public class Response_40026_BannerInfo{
        public String imgUrl;
        public String jumpUrl;
	}

	public class Response_40026_AdInfo{
        public int gdsType;
        public String imgUrl;
        public String gdsId;
        public int gdsRefresh;
        public String jumpUrl;
	}

	public class Response_40026_BookInfo{
        public long bookId;
        public String bookName;
        public String imgUrl;
        public String introduce;
        public String readOnlineHref;
        public String restypecaption;
        /**
         * 主要作者
         */
        public String authorName;
        public String chapterName;
        /**
         * 频道名
         */
        public String cName;

        public String isFull;
        /**
         * 是否显示相同追文作者标签
         */
        public int sameAuthor;
        /**
         * 扩展信息
         */
        public String extMsg;
        public String firstChapterUrl;
	}

	public class PopInfo{
		public long id;
		public int type;
		public String beginTime;
		public String endTime;
		public String imgSrc;
		public String href;
	}

	public class Response_40025_Item{
        public int id;
        public String title;
        public String imgUrl;
        public String linkUrl;
	}

	public class FriendInfo{
		public String headFrameUrl;
		public String img;
		public int isVip;
		public boolean isNewFans;
		public String nickName;
		public int sex;
		public String vIPImg;
		public String actionUrl;
	}

	public class GiftUserItem{
        public String headImg;
        public String name;
        public int rank;
        public ArrayList<UserGiftInfo> gifts;
        public int isVip;
        public String levelImgUrl;
        public String headFrameUrl;
        public String userNameHref;
	}

	public class UserGiftInfo{
        public String img;
        /**
         * 数量不为特殊值，即显示数量，为特殊值显示：****
         */
        public int num;
	}

	public class RewardNoticeItem {
		
	}

	public class HeroRank_40018{
        public long rewardSum;
        public String rightInfo;
        public String userNameHref;
        public int heroStar;
        public boolean ifWorship;
        public String iD;
        public String img;
        public String heroStarImg;
        public String statInfo;
        public String userAccount;
        public String heroLevelImg;
        public int worshipSum;
        public int heroAreaType;
	}

	public class BookGiftInfo {
        public int id;
        /**
         * 礼品名称
         */
        public String name;
        public String imgSrc;
        public String bigImgSrc;
        /**
         * 阅读币（礼券）
         */
        public int coin;
        /**
         * 折扣
         */
        public int discount;
        /**
         * 剩余数量
         */
        public int leftCount;
        public boolean noTicket;
        public String desc;
        public String msg;
        public boolean isHot;
	}

	public class RewardLog{
        public String addTime;
        public String actionUrl;
        public String resImg;
        public String resName;
        public String rewardNum;
        public String authorName;
	}

	public class MonthTicket{
		public String actionUrl;
		public String addTime;
		public String authorName;
		public String resImg;
		public String resName;
		public String ticketCount;
	}
	
	
	public class RewardItem{
		/**
		 * 闯币打赏价格
		 */
        public int reward;
        /**
         * 月票价格
         */
        public int ticket;
	}

	public class GuessBookInfo{
        /**
         * 书的ID
         */
        public long bookId;

        /**
         * 书名
         */
        public String bookName;
        /**
         * 作者名
         */
        public String authorName;
        /**
         * 阅读url
         */
        public String readOnlineHref;
        /**
         * 简介
         */
        public String introduce;
        /**
         * 封面
         */
        public String imgUrl;
        /**
         * 类型
         */
        public String restypecaption;
        public int sameAuthor;
	}

	public class Response_33002_Book {
		public long bookId;
		public String bookName;
		public String coverImg;
		public String introduce;
		public String author;
		public String readOnlineUrl;
		public String detailUrl;
		public int canReceive;
		public int hadReceive;
	}

	// 卡片基类
	public class Card {
		// 卡片类型
		public int type;
		// 标题
		public String title;
		// 显示更多文字
		public String moreText;
		// 更多链接
		public String moreUrl;
		// 是否显示更多文字: type == 1 不使用这个属性判断
		public boolean showMore;
		// 卡片item
		public List<CardBaseItem> items;
	}

	// 卡片内item基类
	public class CardBaseItem {
	}

	// 卡片内item类型1
	public class CardBaseItem1 extends CardBaseItem {
		// 图片
		public String img;
		// 跳转链接
		public String url;
	}
	// 卡片内item类型4
	public class CardBaseItem4 extends CardBaseItem {
		// 书名
		public String name;
		// 书封面
		public String cover;
		// 书作者
		public String author;
		// 书简介
		public String introduction;
		// 书id
		public long bookId;
	}

	public class VipCateForm {
		public String moreText;
		public String moreUrl;
		public String title;
		public ArrayList<VipCate> vipCates;
	}

	public class VipCate {
		public ArrayList<VipCateImg> cateImg;
		public String subTitle;
		public String title;
		public String url;
	}

	public class VipCateImg {
		public String img;
	}
	
	public class IconTextItem {
		public String iconUrl;
		/**
		 * 显示文字
		 */
		public String text;

		/***
		 * 黑色主题下的图标链接地址
		 */
		public String blackModelIcon;
		
	}
	
	public class VipRewardTask {
		/**
		 * 任务链接
		 */
		public String link;
		/**
		 * 任务标题
		 */
		public String title;
		/**
		 * 任务内容
		 */
		public String subTitle;

		public CharSequence _title;
	}

	/**
	 * 老的20018接口返回的用户信息
	 */
	public class UserInfo1 {
		public String headImg;
		public String headFrameUrl;
		public String nick;
		/**
		 * vip过期时间文字信息
		 */
		public String expireTimeStr;
		/**
		 * 下方文字信息
		 */
		public String subTitle;
		/**
		 * 显示升级vip的按钮信息
		 */
		public String btnTitle;

		/**
		 * 是否显示升级vip的按钮
		 */
		public boolean isShowVipBtn;
		/**
		 * 升级vip动作
		 */
		public String showVipNdaction;
	}

	public class Response_30020_Item{
		public int score;
		public Response_30020_ChildItem child;
		public long id;
		public String senderHeader;
		public String senderName;
		public String userNameHref;
		public String content;
		public String sendTime;
		public String title;
		public int isVip;
		public String headFrameUrl;
		public int childType;
		public int supportNum;
		public int replyNum;
		public String replyUrl;
		public long senderId;
		public String commentUrl;
		public String detailUrl;
	}

	public class Response_30020_ChildItem{
		public int score;
		/**
		 * 书评标题
		 */
		public String title;
		public String toName;
		/**
		 * 评论时间
		 */
		public String sendTime;
		/**
		 * 书评书名
		 */
		public String bookName;
		public String userNameHref;
		/**
		 * 阅读链接
		 */
		public String readerUrl;
		/**
		 * 书评内容
		 */
		public String content;
		public String img;
		public String senderName;
		public long senderId;
	}

	public class Response_30019_Item{
		public int score;
		public Response_30019_ChildItem child;
		public String toName;
		public long id;
		public String senderHeader;
		public String senderName;
		public String userNameHref;
		public String content;
		public String sendTime;
		public String title;
		public int isVip;
		public String headFrameUrl;
		public int childType;
		/**
		 * 点赞数量
		 */
		public int supportNum;
		/**
		 * 回复数量
		 */
		public int replyNum;
		public String replyUrl;
		public long senderId;
		public String commentUrl;
		public String detailUrl;
	}

	public class Response_30019_ChildItem{
		public int score;
		public String title;
		public String bookName;
		public String sendTime;
		public String toName;
		public String userNameHref;
		public String content;
		public String img;
		public String readerUrl;
		public String senderName;
		public long senderId;
	}

	public class Response_30010_ShopGoodsInfo{
		public String recommendName;
		public String recommendSubName;
		public ArrayList<ShopGoods> shopGoodsItem;
		public String recommendLink;
		public int recommendLinkType;
		public boolean isShow;
	}

	public class Response_30010_FootLink{
		public String actionUrl;
		public String title;
	}

	public class Response_30010_Vip{
		public String icon;
		public String title;
		public String url;
	}

	public class Response_30010_GiftImg{
	}

	public class Response_30010_CommentItem{
		public String comment;
		public String recommendWord;
		public String date;
		public Response_30010_RecBook recBook;
		public String name;
		public int supportNum;
		public String reLink;
		public String reLinkWord;
		public long id;
		public String giftMsg;
		public String imgUrl;
	}

	public class MyCommentItem{
		public int score;
		public CommentChildItem child;
		public long id;
		public String senderHeader;
		public String senderName;
		public String userNameHref;
		public String content;
		public String sendTime;
		public String title;
		public String detailUrl;
		public int childType;
		public int supportNum;
		public int replyNum;
		public String replyUrl;
		public long senderId;
		public String commentUrl;
	}

	public class CommentChildItem{
		public String title;
		public String content;
		public String sendTime;
		public String bookName;
		public String userNameHref;
		public String readerUrl;
		public int score;
		public String img;
		public String senderName;
		public long senderId;
	}

	public class Response_30010_RecBook{
		public String coverImg;
		public String bookName;
		public String actionUrl;
		public String star;
	}

	public class Response_30009_Item{
		public int score;
		public Response_30009_ChildItem child;
		public long id;
		public String senderHeader;
		public String senderName;
		public String userNameHref;
		public String content;
		public String sendTime;
		public String title;
		public int childType;
		public int supportNum;
		public int replyNum;
		public String replyUrl;
		public long senderId;
		public String commentUrl;
	}

	public class Response_30009_ChildItem{
		public int score;
		public String title;
		public String sendTime;
		public String userNameHref;
		public String content;
		public String img;
		public String readerUrl;
		public String senderName;
		public long senderId;
	}

	public class Response_30008_Item{
		public int score;
		public Response_30008_ChildItem child;
		public long id;
		public String senderName;
		public String senderHeader;
		public String userNameHref;
		public String content;
		public String sendTime;
		public String title;
		public int childType;
		public int supportNum;
		public int replyNum;
		public String replyUrl;
		public long senderId;
		public String commentUrl;
	}

	public class Response_30008_ChildItem{
		public int score;
		public String title;
		public String sendTime;
		public String userNameHref;
		public String content;
		public String readerUrl;
		public String img;
		public String senderName;
		public long senderId;
	}

	public class ChapterItem {
		
		public int width;
		public int height;
		public String downloadUrl;
	}

	public class FontInfo {
		/**
		 * 字体ID
		 */
		public int fontId;
		/**
		 * 字体文件Url
		 */
		public String downloadUrl;
		/**
		 * 字体名称
		 */
		public String fontName;
		/**
		 * 字体封图
		 */
		public String fontImg;
		/**
		 * 是否已经购买
		 */
		public boolean hasBuy;
		/**
		 * 价格
		 */
		public int price;
		
	}

	/**
	 * An element's voices list can only be serialized because Response_1009_VoiceInfo is
	 * Serializable as well. Any element type added to that list must also be Serializable.
	 */
	public class Response_1009_PandaChapterInfoForBinary implements Serializable{
		public String index;//章节序号
		public String id;//章节id
		public String thirdId;
		public String name;//章节名
		public String coin;//原价
		public String coin_original;//针对三方处理现价
		public String license;//版权信息信息id

		public ArrayList<Response_1009_VoiceInfo> voices;

	}

	public class Response_1009_VoiceInfo implements Serializable{
		public String voice_url;
		public int voice_length;
		public String voice_size;

	}

	public class AutoBuyItem {
		public String bookImg;
		public String bookName;
		public float score;
		public String statInfo;
		public String closeUrl;
		public String actionUrl;
		public String introduce;
	}
	
	public class CheckMsg {
		/**
		 * 信息
		 */
		public String message;
		/**
		 * 动作
		 */
		public String href;
		/**
		 * 1显示，0不显示
		 */
		public int needTips;
		
	}

	/**
	 * The type value distinguishes chapter purchases from voice purchases, but getChapterId reads
	 * only itemId and ignores type.
	 */
	public class MultiBuyItem extends IBatchBuyItem {
		/**
		 * 按章节购买 0， 按声音购买 1，暂时也只有这两种
		 */
		public int type;
		public String itemId;
		public String downloadUrl;
		public String voiceUrl;
		public int voiceLength;//声音时长


		/**
		 * Returns the third underscore-separated segment of itemId, or an empty string when itemId
		 * is null or empty or has fewer than three segments.
		 */
		@Override
		public String getChapterId() {
			if(!TextUtils.isEmpty(itemId)){
				// String.split drops trailing empty strings but keeps leading ones. "a_b_c" gives
				// ["a","b","c"], and "_b_c" gives ["","b","c"], so both return "c". "a_b_" gives
				// ["a","b"], which has length 2, so it returns "".
				String[] strings = itemId.split("_");
				// Segments after the third are ignored, so "a_b_c_d" also returns "c".
				if(strings.length>2){
					return strings[2];
				}
			}
			return "";
		}
	}

	public class AdmobAdDto20018 {
		public int adShowType;
		public int adType;
		public int id;
		public String titleFirstLine;
		public String titleSecondLine;
		public String unitID;
	}

	public class Response_20002_AdReadMode {
		public Response_20002_FootLink chargeItem;
		public String defaultBg;
		public String defaultBgDark;
		public String defaultDesc;
		public String defaultImg;
		public String defaultImgDark;
		public ArrayList<Response_20002_FootLink> footLinks;
		public int showAdPageSpace;
		public ArrayList<Response_20002_AdUnitItem> unitIds;
	}

	public class Response_20002_AdUnitItem {
		public int adType;
		public int maxShowNum;
		public String unitId;
	}

	public class Response_20002_ThirdPayment {
		public String charageMoneyTip;
		public String chargeDesc;
		public String chargeTip;
		public String chargeTip2;
		public String chargeUrl;
		public ArrayList<Response_20002_FootLink> footLinks;
	}

	public class Response_20002_Tab {
		public boolean hasBonus;
		public String iconBlackUrl;
		public String iconUrl;
		public Response_20002_ThirdPayment thirdPaymentInfo;
		public int type;
	}

	public class Response_20002_AmountNotEnough {
		public String charageMoneyTip;
		public String chargeDesc;
		public int chargeMoney;
		public String chargeMoreMoneyText;
		/**
		 * This field is declared as List, unlike the ArrayList fields next to it. Any List
		 * implementation can be assigned here.
		 */
		public List<Response_20002_Tab> chargeTabInfo;
		public String chargeTip;
		public String chargeTip2;
		public String chargeUrl;
		public String fewLines;
		public ArrayList<Response_20002_FootLink> footLinks;
		public Response_20002_NewShopScreen newShopScreen;
		public String separator;
	}

	public class Response_20002_NewShopScreen {
		/**
		 * Each of these lists stays null until it is assigned, so reading it must allow for null.
		 */
		public ArrayList<ChargeBonus> chargeBonusList;
		public ArrayList<ChargeItem_3707> items;
		public ArrayList<ThirdPayInfo> payInfoList;
		public String paySource;
	}

	public class Response_20002_FootLink {
		public String linkUrl;
		public String title;
	}

	/**
	 * Instances can be serialized only together with their enclosing ProtocolData, which is also
	 * Serializable.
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

		/**
		 * Two MulityWMLInfo objects are equal when name, value and href match. Every other field
		 * is ignored, including coin, discount and batchBuyStatus.
		 */
		@Override
		public boolean equals(Object o) {
			if(o instanceof MulityWMLInfo){
				MulityWMLInfo info = (MulityWMLInfo) o;
				// The fields of the other object are the receivers here, so its name, value and
				// href must be non-null for this comparison to return a result.
				return info.name.equals(name) && info.value.equals(value) && info.href.equals(href);
			}
			// For any object that is not a MulityWMLInfo, this falls back to Object.equals, which
			// is a reference comparison. A null argument therefore gives false.
			return super.equals(o);
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		/**
		 * 批量购买状态为4时不可用
		 */
		public boolean isEnable() {
			// Only status 4 disables an item. Any other value, including 0 and negative numbers,
			// counts as enabled.
			return batchBuyStatus != 4;
		}
	}

	public class Response_10301_UserVipInfo {
		public String headFrameUrl;
		public String headImg;
		public boolean isVipOrSvip;
		public String nick;
		public String noVipRemark;
		public String svipEndDate;
		public String toVipUrl;
		public String vipEndDate;
	}

	public class VipUpSvip {
		/**
		 * The day counts are ints and the matching end times are strings, so the two forms can be
		 * handled separately.
		 */
		public int svipEndDay;
		public String svipEndTime;
		public String svipWebUrl;
		public int vipEndDay;
		public String vipEndTime;
		public int vipUpMonth;
	}

	public class Response_10301_ChargeItem {
		public ArrayList<ChargeItemOther> chargeItemOthers;
		public int freeDays;
		public String hWItemId;
		public boolean isBuyBtn;
		public String itemId;
		public String itemWelfare;
		public int needMoney;
		public int originMoney;
		public String shopItem;
		public int showCorner;
		public String subTitle;
		public String tip;
		public String title;
	}

	public class CpGameInfo {
		public String channel;
		public long gameId;
		public String key;
		public String packageId;
	}

	public class ClientFrame {
		public String frameName;
		public ArrayList<ClientFrameTab> frameTabList;
	}

	public class ClientFrameTab {
		public String href;
		public int tabID;
		public String title;
	}


	/**
	 * 20018接口返回的admob Ad信息
	 */
	public class AdmobInfo {
		/**
		 * 0   AD_UNKNOWN                = 0,          <!--  默认，未知AD类型 -->
		 *    1   AD_ADONGO_BANNER  = 1    <!--  广告牛播banner广告，图片 -->
		 *    2   AD_ADONGO_INTER           = 2    <!--  广告牛中间页广告，图片 -->
		 *    3   AD_ADMOB_BANNER_LARGE     = 3    <!--  AdmobSDK banner小广告 -->
		 *    4   AD_ADMOB_BANNER_SMALL     = 4    <!--  AdmobSDK banner大广告 -->
		 *    5   AD_ADMOB_INTER            = 5    <!--  AdmobSDK 中间页广告，文字链 -->
		 */
		public int adType;
		/**
		 * 0  AD_SDK_UNKNOWN = 0,         <!-- 默认，未知AD_SDK类型 -->
		 *   1  AD_SDK_ADONGO = 1,          <!-- 广告牛AD 0-->
		 *   2  AD_SDK_ZHIFEI = 2,          <!-- 智飞AD 1-->
		 *   3  AD_SDK_ADMOB = 3,          <!-- AdmobSDK 2-->
		 */
		public int adSdkType;
		public String adId;
		/**
		 * Only a float is declared here. Nothing in this class limits its range.
		 */
		public float ratio;
	}


	/**
	 * 20018接口返回的dateinfo信息
	 */
	public class DateInfo {
		/**
		 * 当天的签到状态:0:不可领，1:可领，未领，2:可领，已领，3:不可领，补领
		 */
		public int stat;
		/**
		 * 签到的日期:20130621
		 */
		public String date;
		/**
		 * 今天签到是否会抽奖
		 */
		public boolean hasLottery;
		public boolean isToday;
		public int jiFenNum ;
	}


	/**
	 * 20018接口返回的Signinfo 信息
	 */
	public class SignInfo {
		/**
		 * 还可以签到的次数,-1代然次数未知
		 */
		public int remainAdTime;
		/**
		 * 额外收益
		 */
		public int exGain;
		/**
		 * 签到回复的礼物日ID
		 */
		@Deprecated
		public String admobID;
		/**
		 * 签到被币
		 */
		public int gain;
		/**
		 * 签到回复的积分
		 */
		public int gainReward;
		/**
		 * 签到回复的礼物
		 */
		public int gainGift;
	}
	
	
	public class Coupon {
		/**
		 * 优惠券总数
		 */
        public int couponTotalQuantity;
        /**
         * 优惠券剩余数量
         */
        public int couponRemainQuantity;
        /**
         * 优惠券开始时间
         */
        public String couponStartTime;
        /**
         * 优惠券结束时间
         */
        public String couponEndTime;
        /**
         * 优惠券价格
         */
        public int couponPrice;
        /**
         * 优惠券门槛
         */
        public int couponMinAmount;
	}

	public class Imgurl {
		public String imgUrlPath;
	}
	
	public class GoodsItem {
        /**
         * 商品id
         */
		public String goodsId ;
        /**
         * 商品名
         */
		public String goodsName;
        /**
         * 商品礼物描述
         */
		public String goodsGift;
        /**
         * 商品价格
         */
		public int goodsPrice;
        /**
         * 商品图标
         */
		public String goodsImgUrl;
		public String newGoodsId;
	}



	public class GiftItem {
		public String source;
		public int num;
		public String endTime;
	}

	public class NoticeItem {
		/**
		 * 公告
		 */
		public String notice;
	}

	public class TopicQuickItem {
		/**
		 * 	专题id
		 */
		public int topicId;
		/**
		 * 专题名
		 */
		public String topicName;
		/**
		 * 快选介绍
		 */
		public String title;
		/**
		 * 快选详细外链地址
		 */
		public String detailActionUrl;
		/**
		 * 快选图标
		 */
		public String icon;
	}

	public class Response_40038_PopInfo {
        /**
         * 活动id
         */
		public long id;
        /**
         * 活动名称
         */
		public String activityName;
        /**
         * 活动图片链接地址
         */
		public String imgSrc;
        /**
         * 活动跳转链接
         */
		public String href;
        /**
         * 活动开始时间
         */
		public String beginTime;
        /**
         * 活动结束时间
         */
		public String endTime;
	}

	/**
	 * 20023接口返回的第一个列表项信息
	 * 
	 */
	public class HeroItemList {
		/**
		 * 轮播广告
		 */
		public ArrayList<PortalForm> formList;

	}

	
	/**
	 * 20023接口返回的bookItem信息
	 * 
	 */
	public class BookItem {
		/**
		 * 书名
		 */
		public String bookName;
		
		/**
		 * 书的封面的url
		 */
		public String imgUrl;
		
		/**
		 * 书城ID
		 */
		public long changduBookId;
		
		/**
		 * 书最新章节名
		 */
		public String chapterName;
		
		
		/**
		 * hundle 号连接
		 */
		public String href;
		
		/**
		 * 安卓书的逻辑时的ID
		 */
		public long androidBookId;
		
		/**
		 * 安卓微端的逻辑时的站点ID
		 */
		public int siteId;
		
		/**
		 * 安卓微端的逻辑时的最后一章的id号
		 */
		public long androidChapterId;
		
		/**
		 * 书城最后一章id号
		 */
		public long changduChapterId;

		public int chapterNum;
		/**
		 * 最新的更新时间
		 */
		public String lastUpdateTime;
		
		/**
		 * 书的分时用
		 */
		public int restype;
	}

	public class BookInfo{
		public long bookId;
		public String bookName;
        public String authorName;
        public String introduce;
        public String readOnlineHref;
        public String imgUrl;
	}
	
	
	
	public class SignItem1  {
		/**
		 * 签到列表的标题
		 */
		public String title;
		/**
		 * 签到的用户领到的闯币
		 */
		public int gainMoney;
		/**
		 * 签到的用户领到的礼物
		 */
		public int gainGift;
		/**
		 * 签到的用户领到的阅读币
		 */
		public int gainJiFen;
		public int signCardGainJiFen;

		/**
		 * 签到卡 用户领到的闯币
		 */
		public int signCardGainMoney;
		/**
		 * 签到卡 用户领到的礼物
		 */
		public int signCardGainGift;
		/**
		 * 扩展签到获得 签到的用户领到的闯币
		 */
		public int extGainMoney;
		/**
		 * 扩展签到获得 签到的用户领到的礼物
		 */
		public int extGainGift;
		/**
		 * 扩展签到获得 签到的用户领到的阅读币
		 */
		public int extGainJiFen;

	}

}
