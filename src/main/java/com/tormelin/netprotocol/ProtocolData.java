package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolArrayParser;
import com.tormelin.netprotocol.parser.ProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holder for the wire data types. Most nested classes are inner (not static), so they keep a
 * reference to a ProtocolData and can only be created through an instance, as in
 * ProtocolData.getInstance().new X(). The static ones, PortalItem_BaseStyle and the
 * Response_1204_* parts, need no instance.
 */
public class ProtocolData implements Serializable {


	private static final long serialVersionUID = 1L;
	
	private static ProtocolData instance;
	public static final int RESULT_SUCCSSED = 10000;
	
	/**
	 * The instance is created on the first call and the same object is returned after that. Code
	 * that builds inner-class items, such as the book parsing in Response_400262, goes through it.
	 */
	public static ProtocolData getInstance() {
		if (instance == null) {
			instance = new ProtocolData();
		}
		
		return instance;
	}
	
	/**
	 * Returns the parser that ProtocolParserFactory builds for the given type. Every Response_*
	 * class here fills itself through it, except Response_400262, Response_3625 and Response_3622,
	 * which read their fields by hand.
	 */
	private <T> ProtocolParser<T> getParser(Class<T> type) {
		return ProtocolParserFactory.createParser(type);
	}
	
	private <T> ProtocolArrayParser<T> getArrayParser(Class<T> type) {
		return ProtocolParserFactory.createArrayParser(type);
	}
	
	/**
	 * BookUserReward is an inner class, so instances are created through a ProtocolData. Style81
	 * holds a list of these.
	 */
	public class BookUserReward {
		public boolean isVip;
		public String headImg;
		public String headFrame;
		public String nick;
		public String rewardTime;
		public String welcomeSpeech;
		public int money;
	}
	
	public class AdvertiseUnit {
		public int adPos;
		public int adType;
		public int closeRegion;
		public int adsdkType;
		public String gdsId;
		public float ratio;
	}
	
	/**
	 * This base is static, but its PortalItem_Style subclasses are inner classes, so creating any
	 * of them still needs a ProtocolData instance.
	 */
	public static class PortalItem_BaseStyle {
	}

	
	public class PortalItem_Style81 extends PortalItem_BaseStyle {
		public ArrayList<BookUserReward> bookUserRewardInfo;
		public String detailUrl;
	}
	
	public class PortalItem_Style80 extends PortalItem_BaseStyle {
		public String id;
		public String img;
		public String title;
		public String href;
		public ArrayList<AdvertiseUnit> adInfos;
	}
	
	public class PortalItem_Style67 extends PortalItem_BaseStyle {
		public int lineType;
	}

	public class Style66Item {
		public String tagName;
		public String tagLink;
		public String tagColor;
		public String tagTextColor;
	}
	
	public class PortalItem_Style66 extends PortalItem_BaseStyle {
		public ArrayList<Style66Item> list;
	}
	
	public class Style64_JumIcon {
		public String icon;
		public String url;
	}
	
	public class PortalItem_Style64 extends PortalItem_BaseStyle {
		public ArrayList<Style64_JumIcon> jumIcons;
		public String title;
	}
	
	public class PortalItem_Style63_Item {
		public String title;
		public String link;
	}
	
	public class PortalItem_Style63 extends PortalItem_BaseStyle {
		public String iconUrl;
		public ArrayList<PortalItem_Style63_Item> items;
	}
	
	public class Response_31010_JumpIcon {
		public String icon;
		public String link;
	}
	
	public class BookInfoDetail {
		public String bookName;
		public String bookAuthor;
		public String bookImg;
		public String bookGenre;
	}
	
	public class Response_31011_Item {
		public long chapterIndex;
		public long chapterId;
		public String chapterName;
		public String url;
		public String size;
		public long duration;
		public int width;
		public int height;
		public boolean hasShowNew;
	}
	
	/**
	 * Response_31010 fills its fields through the parser for its own class, and reads no fields by
	 * hand.
	 */
	public class Response_31010 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public ArrayList<Response_31010_JumpIcon> jumpIcons;
		public long bookId;
		public String CoverUrl;
		public String bookName;
		public String authorName;
		public String intorduce;
		public String shareLinke;

		public Response_31010(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			// The parser fills the fields of this instance from the reader. The response object is
			// not replaced, so it keeps its identity for callers.
			ProtocolParser<Response_31010> parser = getParser(Response_31010.class);
			parser.parse(reader, this);
		}

	}
	
	/**
	 * The response classes here type their pagination fields as BaseNdData.Pagination, not as this
	 * class. Changing this one does not change what those fields hold.
	 */
	public class Pagination {
		
		public int pageSize;
		public int pageIndex;
		public int recordNum;
		public int pageNum;

	}
	
	public class Response_31011 extends BaseNdData {
	
		private static final long serialVersionUID = 1L;
		public String md5;
		/**
		 * BaseNdData.Pagination is a separate type from the Pagination class declared in this
		 * file.
		 */
		public BaseNdData.Pagination pageInfo;
		public ArrayList<Response_31011_Item> chapterList;
	
		public Response_31011(byte[] data) {
			super(data);
		}
	
		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_31011> parser = getParser(Response_31011.class);
			parser.parse(reader, this);
		}
	
	}

	public class LogItem {
		public long id;
		public int shopItemId;
		public int itemType;
		public String name;
		public String remark;
		public ArrayList<HighLight> remarkHighLight;
		public String btnText;
		public String btnUrl;
		public String imgUrl;
	}
	
	public class ShopGoods {
		public String goodsImgUrl;
		public String goodsName;
		public String labelImgUrl;
		public int goodsPrice;
		public int platform;
		public String salesVolume;
		public String salesVolumeRemark;
		public int goodsOriginalPrice;
		public int couponPrice;
		public String couponPriceRemark;
		public String goodsGift;
		public String shopName;
		public String shopTypeImg;
		public String shopTypeTip;
		public String goodsId;
		public String newGoodsId;
		public int recommendId;
		public int promotionRate;
	}
	
	public class Response_3615 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public List<ShopGoods> defaultBasisGoodsItem;
		public BaseNdData.Pagination pageinfo;

		public Response_3615(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3615> parser = getParser(Response_3615.class);
			parser.parse(reader, this);
		}

	}
	
	public class BuyProcess {
		public String iconTitle;
		public String iconUrl;
	}
	
	public class Imgurl {
		public String imgUrlPath;
	}

	public class Coupon {
		public int couponPrice;
		public int couponMinAmount;
		public int couponTotalQuantity;
		public int couponRemainQuantity;
		public String couponStartTime;
		public String couponEndTime;
	}
	
	public class NoVipInfo {
		public boolean isShow;
		public String title;
		public String moneyTitle;
		public String linkUrl;
	}
	
	public class ChargeItemOther {
		public int id;
		public String percentage;
		public String itemId;
		public String extStr;
		public int shopPayType;
		public int code;
	}

	public class BuyHistory {
		public String headUrl;
		public String buyRM;
	}
	
	public class Response_3612 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public BaseNdData.Pagination pageinfo;
		public int allPageCount;
		public ArrayList<LogItem> logItems;

		public Response_3612(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3612> parser = getParser(Response_3612.class);
			parser.parse(reader, this);
		}

	}
	public class ShopRebateTipContents {
		public String question;
		public ArrayList<AnwserClass> anwser;
	}
	
	public class AnwserClass {
		public String rM;
	}
	
	public class OrderInfo {
		public String orderNum;
		public int orderMoneyType;
		public String orderImgurl;
		public long rebate;
		public String orderStatusRm;
		public String orderGoodsName;
		public String orderTime;
		
	}
	
	public class ShopTipContent {
		public String question;
		public String anwser;
	}
	
	public class Response_3611 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public int itemType;
		public String name;
		public float price;// 商品兑换价格
		public float originalPrice;// 商品原价
		public String priceStatement;// 价格说明
		public String importantStatement;// 重要说明
		public String details;// 详细说明
		public String outWebUrl;// 外部链接
		public String endTime;// 兑换到截止时间
		public String exchangeRate;// 兑换比例
		public boolean canExchange;// 是否可以直接兑换
		public Response_3611(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3611> parser = getParser(Response_3611.class);
			parser.parse(reader, this);
		}

	}
	
	public class ShopGoodsExchange {
		public int id;//兑换记录id
		public int itemType;//商品类型
		public String imgUrl;//商品图片地址
		public String name;//商品名称
		public float price;//商品兑换价格
		public float originalPrice;//商品原价
		public String priceStatement;//价格说明
		public int inventoryCount;//库存数量
		public String startTime;//开始时间
		public String endTime;//结束时间
		public boolean isHot;//是否为热门
		public int volume;
		public int totalCount;// 一共兑换的份额
		public String subTitle;//副标题
		public String description;//描述
		public String details;//详细说明
		public String outWebUrl;// 外部链接
		public String importantStatement;//重要说明
		public String imgUrl1;//大图5张
		public String imgUrl2;
		public String imgUrl3;
		public String imgUrl4;
		public String imgUrl5;
		public int minVer;
		public int maxVer;
	}
	
	public class ShopHotSearch {
		public int id;
		public String hotSearchText;// 商品文字
		public String hotSearchImgUrl;// 商品图标
	}
	
	public class Response_400262_BookInfo {
		public long bookId;
		public String bookName;
		public String authorName;
		public String imgUrl;
		public String introduce;
		public String readOnlineHref;
		public String bookDetailsHref;
	}
	
	public class Response_3610 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public BaseNdData.Pagination pageinfo;
		public int allPageCount;// 商品总页数

		public ArrayList<ShopGoodsExchange> items;

		public Response_3610(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3610> parser = getParser(Response_3610.class);
			parser.parse(reader, this);
		}

	}
	
	public class Response_3609 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public long rebateBalance; // 获取返利订单的详细信息-返利金额 rebateBalance
		public int entryAmount; // 获取返利订单的详细信息-累计入账 entryAmount
		public int pendingEntryAmount; // 获取返利订单的详细信息-待入账 pendingEntryAmount
		public String goGetCashUrl; // 获取返利订单的详细信息-去提现链接 goGetCashUrl
		public boolean isShowCash; // 获取返利订单的详细信息-是否展示提现 isShowCash
		public ArrayList<OrderInfo> orderInfos;
		public ArrayList<ShopRebateTipContents> shopRebateTipContents;
		public BaseNdData.Pagination pageinfo;
		
		public Response_3609(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3609> parser = getParser(Response_3609.class);
			parser.parse(reader, this);
		}

	}
	
	public class Response_3607 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public String backgroundColor;// 背景色
		public BaseNdData.Pagination pageinfo;
		public ArrayList<ShopGoods> shopGoodsItem;

		public Response_3607(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3607> parser = getParser(Response_3607.class);
			parser.parse(reader, this);
		}

	}
	
	public class Response_400262 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public ArrayList<Response_400262_BookInfo> books;
		public int intervalTime;
		public boolean isShow;
		public String sourceVersion;
		public Response_400262(byte[] data) {
			super(data);
		}
		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			// When check() fails, books stays null and intervalTime, isShow and sourceVersion keep
			// their defaults. resultState and errMsg below are still set either way.
			if (reader.check()) {
				// This leading count only decides whether the data block is read at all. When it
				// is zero or less, the block is skipped and books stays null. The number of books
				// is the second count, read inside the record.
				if(reader.readInt() > 0) {
					// Every read up to the matching recordEnd belongs to one outer record. Each
					// read takes the next value from the stream, so the reads must keep this exact
					// order.
					reader.recordBegin();
					books = new ArrayList<Response_400262_BookInfo>();
					// A count of zero or less leaves books as an empty list rather than null, and
					// the loop body never runs.
					int count = reader.readInt();
	    			for (int i = 0; i < count; i++) {
	    				// Response_400262_BookInfo is an inner class, so every item needs an
	    				// enclosing ProtocolData; the shared instance from getInstance() supplies
	    				// it, not the ProtocolData that holds this response.
	    				Response_400262_BookInfo item = ProtocolData.getInstance().new Response_400262_BookInfo();
	    				// Each book is its own nested record opened and closed around its fields.
	    				// The wire order is one 64-bit id followed by six strings, and the
	    				// assignments must follow that order.
	    				reader.recordBegin();
	    				item.bookId = reader.readInt64();
	    				item.bookName = reader.readString();
	    				item.authorName = reader.readString();
	    				item.imgUrl = reader.readString();
	    				item.introduce = reader.readString();
	    				item.readOnlineHref = reader.readString();
	    				item.bookDetailsHref = reader.readString();
	    				reader.recordEnd();
	    	            // i always equals the current size here, so this appends. With a count of
	    	            // 3 the books land at indexes 0, 1 and 2 in read order.
	    	            books.add(i, item);
					}
	    			// These three values follow the last book inside the outer record. They are
	    			// read only after every book record has been closed.
	    			intervalTime = reader.readInt();
	    			// readBool is compared as a number, so only exactly 1 gives true. Any other
	    			// value, such as 0 or 2, gives false.
	    			isShow = reader.readBool() == 1;
	    			sourceVersion = reader.readString();
					reader.recordEnd();
				}
			}
			// This is outside both ifs, so the result state and error message are taken from the
			// reader even when no data block was read.
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	
	public class Response_3606 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public int recommendId;
		public BaseNdData.Pagination pageinfo;
		public ArrayList<ShopGoods> shopGoodsItem;

		public Response_3606(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3606> parser = getParser(Response_3606.class);
			parser.parse(reader, this);
		}

	}
	
	public class Response_3605 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public ArrayList<ShopHotSearch> hotSearchs;

		public Response_3605(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3605> parser = getParser(Response_3605.class);
			parser.parse(reader, this);
		}

	}

	public class KeyValue {
		public String key;
		public String value;
	}

	public class Response_12042 extends BaseNdData {
		public ArrayList<KeyValue> datas;

		public Response_12042(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_12042> parser = getParser(Response_12042.class);
			parser.parse(reader, this);
		}

	}

	/**
	 * Response_1204_Banners is a static class, so the banner, navigation, card and user-info types
	 * of Response_1204 can be created without a ProtocolData instance.
	 */
	public static class Response_1204_Banners {
		public String img;
		public String title;
		public String url;
	}

	public static class Response_1204_Navigation {
		public String imgUrl;
		public String imgUrlBlack;
		public int isShowRed;
		public String ndAction;
		public String title;
	}

	public static class Response_1204_CardInfo {
		public String blackIconUrl;
		public String btnName;
		public String expireTime;
		public String iconUrl;
		public String ndAction;
		public String subTitle;
		public String title;
	}

	public static class Response_1204_UserInfo {
		public int coinsNum;
		public String expImg;
		public int freeCoinsNum;
		public String headFrameUrl;
		public String headImg;
		public boolean isShowEmailBound;
		public boolean isShowPhoneBound;
		public String nick;
		public String tip;
		public int vipLv;
		public long weekReadTime;
	}

	public class Response_1204 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public ArrayList<Response_1204_Banners> banners;
		public Response_1204_CardInfo cardInfo;
		public ArrayList<Response_1204_Navigation> listNavigation;
		/**
		 * listNavigation and navigation share one element type, but they are separate fields and
		 * separate lists.
		 */
		public ArrayList<Response_1204_Navigation> navigation;
		public Response_1204_UserInfo userInfo;

		public Response_1204(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_1204> parser = getParser(Response_1204.class);
			parser.parse(reader, this);
		}

	}

	public class ActiveBanner {
		public ArrayList<ShopBanner> activeDoubleBanner;
		public ShopBanner activeSingleBanner;
	}

	public class ActiveRecommend {
		public String activityTip;
		public String name;
		public int recommendId;
		public ArrayList<ShopGoods> shopGoodsItem;
		public String subTitle;
	}

	public class ShopVip {
		public boolean isShowVip;
		public boolean isVip;
		public String vipUrl;
	}

	public class Tip {
		public int id;
		public String imgUrl;
		public int linkType;
		public String linkUrl;
		public String name;
	}

	public class Category {
		public String categoryImgUrl;
		public String categoryName;
		public int recommendId;
		public ArrayList<SortType> sortTypeContents;
	}

	public class SortType {
		public ArrayList<SortTypeContent> content;
		public String name;
		public int type;
	}

	public class SortTypeContent {
		public int sortValue;
		public int upOrDown;
	}

	public class ShopGoodsModel {
		public ShopBanner bannerInfo;
		public int modelType;
		public String recommendBtnName;
		public int recommendId;
		public String recommendName;
		public ArrayList<ShopGoods> shopGoodsItem;
	}

	public class ShopBanner {
		public String imgUrl;
		public int linkType;
		public String linkUrl;
		public String name;
		public int recommendId;
	}

	public class Response_3625 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public boolean gusessIsShow;
		public boolean moneyCardIsShow;
		public String moneyCardUrl;
		public int recommendId;

		public Response_3625(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				// Same gate as in Response_400262. A count of zero or less leaves every field at
				// its default.
				if (reader.readInt() > 0) {
					reader.recordBegin();
					// The wire order is recommendId, the two flags and then the URL, which differs
					// from the declaration order above. Any change to these reads must follow the
					// data layout, not the field list.
					recommendId = reader.readInt();
					// Only a value of exactly 1 is taken as true, for both flags.
					gusessIsShow = reader.readBool() == 1;
					moneyCardIsShow = reader.readBool() == 1;
					moneyCardUrl = reader.readString();
					reader.recordEnd();
				}
			}
			// Set whether or not the data block was present.
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}

	}

	public class Response_3622 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public String content;

		public Response_3622(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				// If the block is absent or check() fails, content stays null.
				if (reader.readInt() > 0) {
					reader.recordBegin();
					content = reader.readString();
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}

	}

	public class Response_3614 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public String backgroundColor;
		public ArrayList<ShopTipContent> shopTipContents;
		public String shopTipImg;

		public Response_3614(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3614> parser = getParser(Response_3614.class);
			parser.parse(reader, this);
		}

	}

	public class Response_3608 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public String backgroundColor;
		public ArrayList<ShopBanner> banners;
		public boolean isZeroBuy;
		public int modelType;
		public BaseNdData.Pagination pageinfo;
		public String recommendBtnName;
		public String recommendName;
		public ArrayList<ShopGoods> shopGoodsItem;

		public Response_3608(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3608> parser = getParser(Response_3608.class);
			parser.parse(reader, this);
		}

	}

	public class Response_3604 extends BaseNdData {
		public String activeBackgroundColor;
		public ActiveBanner activeBannerInfo;
		public ActiveRecommend activeRecommendInfo;
		public String backgroundColor;
		public ArrayList<ShopBanner> banners;
		public ArrayList<Category> categorys;
		public ArrayList<ShopBanner> circularColumn;
		public ArrayList<ShopBanner> defaultMiddleBanner;
		public Tip defaultTip;
		public boolean isNewUser;
		public boolean isShowBanner;
		public boolean isShowCategory;
		public boolean isShowRebate;
		public boolean isShowSearch;
		public boolean isShowTip;
		public String searchTip;
		public ArrayList<ShopGoodsModel> shopGoodsModels;
		public ShopVip shopVipInfo;

		public Response_3604(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3604> parser = getParser(Response_3604.class);
			parser.parse(reader, this);
		}

	}

	public class Response_3603 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public String appId;
		public String mobile_short_url;
		public String mobile_url;
		public String pagePath;
		public int platform;
		public String remark;
		public String schema_url;

		public Response_3603(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3603> parser = getParser(Response_3603.class);
			parser.parse(reader, this);
		}

	}

	public class Response_3602 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public List<BuyHistory> buyHistoryInfos;
		public ArrayList<BuyProcess> buyProcessInfos;
		public Coupon couponInfo;
		public String goodsGift;
		public String goodsId;
		public ArrayList<Imgurl> goodsImgUrls;
		public String goodsName;
		public int goodsOriginalPrice;
		public int goodsPrice;
		public boolean isShowBuyHistory;
		public boolean isZeroBuy;
		public String labelTip;
		public NoVipInfo noVipInfoShow;
		public int recommendId;
		public String salesVolume;
		public int saveMoney;
		public String shareGoodsUrl;
		public String shareTitle;
		public String shopTypeImg;
		public String shopTypeTip;

		public Response_3602(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_3602> parser = getParser(Response_3602.class);
			parser.parse(reader, this);
		}

	}

	public class Response_1202 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public String defaultNdaction;

		public Response_1202(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_1202> parser = getParser(Response_1202.class);
			parser.parse(reader, this);
		}

	}

	public class Response_1033 extends BaseNdData {
		public String rewardChapterIds;
		public String rewardType;

		public Response_1033(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_1033> parser = getParser(Response_1033.class);
			parser.parse(reader, this);
		}

	}

	public class Response_1030_Rule {
		public String Content;
		public String Title;
	}

	public class Response_1030_ChargeItem {
		public int firstGiveGift;
		public int firstGiveMoney;
		public String hWItemId;
		public int isChoose;
		public boolean isRight;
		public String oldItemId;
		public int originMoney;
		/**
		 * A plain item keeps 0. The copy constructor below sets 1, which is the only way the code
		 * shown tells a copied item from one built directly.
		 */
		public int itemType = 0;
		public int NeedMoney;
		public String Title;
		public String SubTitle;
		public String Tip;
		public String ItemId;
		public String ShopItem;
		public int ShowCorner;
		public int ChargeType;
		public int freeDays;
		public int cardType;
		public int bookMoney;
		public int giftMoney;
		public ArrayList<ChargeItemOther> chargeItemOthers;

		public Response_1030_ChargeItem() {
		}

		// Copies the charge fields of another item and marks the copy with itemType 1
		public Response_1030_ChargeItem(Response_1030_ChargeItem item) {
			// Only the fields assigned here carry over. firstGiveGift, firstGiveMoney, hWItemId,
			// isChoose, isRight, oldItemId and originMoney keep their defaults in the copy (0,
			// null or false).
			NeedMoney = item.NeedMoney;
			Title = item.Title;
			SubTitle = item.SubTitle;
			Tip = item.Tip;
			ItemId = item.ItemId;
			ShopItem = item.ShopItem;
			ShowCorner = item.ShowCorner;
			ChargeType = item.ChargeType;
			freeDays = item.freeDays;
			cardType = item.cardType;
			bookMoney = item.bookMoney;
			giftMoney = item.giftMoney;
			// The reference is shared, not the contents, so adding to or removing from this list
			// changes it for the source item too.
			chargeItemOthers = item.chargeItemOthers;
			itemType = 1;
		}
	}

	public class Response_1030_VipCard {
		public String ExpireDate;
		public boolean IsBuyVip;
	}

	public class Response_1030_SignCard {
		public String ExpireDate;
		public boolean HasMonthCard;
		public String noMonthCardRemark;
		public String plusExpireDate;
	}

	/**
	 * ChargeItems may contain both plain items and copies made with the copy constructor. Their
	 * itemType tells them apart.
	 */
	public class Response_1030 extends BaseNdData {
		public ArrayList<Response_1030_ChargeItem> ChargeItems;
		public ArrayList<Response_1030_Rule> Rules;
		public Response_1030_SignCard SignCard;
		public Response_1030_VipCard VipCard;
		public String paySource;

		public Response_1030(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			ProtocolParser<Response_1030> parser = getParser(Response_1030.class);
			parser.parse(reader, this);
		}

	}

}
