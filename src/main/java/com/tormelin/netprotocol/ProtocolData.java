package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolArrayParser;
import com.tormelin.netprotocol.parser.ProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.tormelin.netprotocol.client.RewardAdBase;
import android.text.TextUtils;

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

    public class UnitIDItem {
        public String unitID;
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

	/**
	 * Static, so unlike most siblings it can be created without a ProtocolData instance. It shares
	 * the animate and left/right field names with PortalItem_Style13, but the two types are
	 * unrelated apart from the common base.
	 */
	public static class PortalItem_Style20 extends PortalItem_BaseStyle {
		public int animateType;
		public int animateOneScreenTimer;
		public int animateTimer;
		public String iD;
		public String left;
		public String leftHref;
		public String leftIcon;
		public String rightIcon;
		public String contentHref;
		public String content;
	}

	/**
	 * One field per item style, named after the style number. Numbers with no class in this file,
	 * such as 21 to 40, 65 and 68 to 79, have no slot. Every field starts as null, so a reader has
	 * to null-check each one it touches. Nothing in this class limits how many of them are set at
	 * once.
	 */
	public class PortalItem_StyleALL {
		public PortalItem_Style1 item_Style1;
		public PortalItem_Style2 item_Style2;
		public PortalItem_Style3 item_Style3;
		public PortalItem_Style4 item_Style4;
		public PortalItem_Style5 item_Style5;
		public PortalItem_Style6 item_Style6;
		public PortalItem_Style7 item_Style7;
		public PortalItem_Style8 item_Style8;
		public PortalItem_Style9 item_Style9;
		public PortalItem_Style10 item_Style10;
		public PortalItem_Style11 item_Style11;
		public PortalItem_Style12 item_Style12;
		public PortalItem_Style13 item_Style13;
		public PortalItem_Style14 item_Style14;
		public PortalItem_Style15 item_Style15;
		public PortalItem_Style16 item_Style16;
		public PortalItem_Style17 item_Style17;
		public PortalItem_Style18 item_Style18;
		public PortalItem_Style19 item_Style19;
		public PortalItem_Style20 item_Style20;

		public PortalItem_Style41 item_Style41;
		public PortalItem_Style42 item_Style42;
		public PortalItem_Style43 item_Style43;
		public PortalItem_Style44 item_Style44;
		public PortalItem_Style45 item_Style45;
		public PortalItem_Style46 item_Style46;
		public PortalItem_Style47 item_Style47;
		public PortalItem_Style48 item_Style48;
		public PortalItem_Style49 item_Style49;
		public PortalItem_Style50 item_Style50;
		public PortalItem_Style51 item_Style51;
		public PortalItem_Style52 item_Style52;
		public PortalItem_Style53 item_Style53;
		public PortalItem_Style54 item_Style54;
		public PortalItem_Style55 item_Style55;
		public PortalItem_Style56 item_Style56;
		public PortalItem_Style57 item_Style57;
		public PortalItem_Style58 item_Style58;
		public PortalItem_Style59 item_Style59;
		public PortalItem_Style60 item_Style60;
		public PortalItem_Style61 item_Style61;
		public PortalItem_Style62 item_Style62;
		public PortalItem_Style63 item_Style63;
		public PortalItem_Style64 item_Style64;
		public PortalItem_Style66 item_Style66;
		public PortalItem_Style67 item_Style67;
		public PortalItem_Style80 item_Style80;
		public PortalItem_Style81 item_Style81;
		
	}

	public class PortalItem_Style1 extends PortalItem_BaseStyle {
		public String iD;
		public String title;
		public String img;
		public String href;
		/**
		 * Items of this list carry only a gdsId, the same field name as the single gdsId below.
		 */
		public ArrayList<PortalItem_Style1_GdsId_Item> gdsIdItems;
		public int gdsType;
		public String gdsId;
		public int refresh;
		public int timer;
		public int canNotChange;
	}
	public class PortalItem_Style1_GdsId_Item {
		public String gdsId;
	}
	
	public class PortalItem_Style2 extends PortalItem_BaseStyle {
		public String iD;
		public String title;
		public String img;
		public String maskImg;
		public String href;
	}
	
	public class PortalItem_Style3 extends PortalItem_BaseStyle {
		public String iD;
		public String img;
		public String cName;
		public int styleType;
		public int score;
		public String star;
		public String rightInfo;
		public String rightAction;
		public String right;
		public int align;
		public String rightIcon;
		public String maskImg;
		public String author;
		public String introduce;
		public int hasSort;
		public String leftHref;
		public String rightHref;
		public String leftIcon;
		public String left;
		public int headNull;
	}
	
	public static class PortalItem_Style4 extends PortalItem_BaseStyle {
		public String iD;
		public String title;
		public int wordCount;
		public String updateInfo;
		public String anchor;		
		public String subTitle;
		public String author;
		public String href;
		public String img;
		public String introduce;
		public String upCount;
		public String msgCount;
		public String cName;
		public String backGroundHref;
		public int isRecommend;
		public int isSearch;
		public String maskImg;
		public int showType;
		public String subTitleIcon;
		public int imgType;
		public String rewardCoin;
		public String rightInfo;
		public String rightIcon;
		public String rightAction;
		public String rightImg;
		public int rightModel;
		public String rightImgText;
		public int bookType;
		
		public String star;
		public String statInfo;
		public String chapterID;
		
	}
	
	public class PortalItem_Style5 extends PortalItem_BaseStyle {
		public String iD;
		public String title;
		public String subTitle;
		public String introduce;
		public List<PortalItem_Style5_Img> IntroceImg;
		public int maxRows;
		public String href;
		public String ReadUrl;
		public String ShareLink;
		public String voiceAddress;
		public String voiceTitle;
		public String voiceLong;
		public String innerHtml;
	}
	
	public class PortalItem_Style5_Img{
		public String BigImg;
		public String Img;
	}
	
	public class PortalItem_Style6 extends PortalItem_BaseStyle {
		public String iD;
		public String centerButton;
		public String upButton;
		public String upHref;
		public String downButton;
		public String downHref;
		public String centerButtonAction;
	}

	public class PortalItem_Style7 extends PortalItem_BaseStyle {
		public String iD;
		public String caption;
		public String href;
		public String img;
		public int showType;
		public int checkFlag;
		public String maskImg;
		public String resID;
		public int   mockType;
		/**
		 * transient: Java serialization does not write the nested form, so it is null after
		 * deserialization.
		 */
		public transient PortalForm subForm;
	}

	public class PortalItem_Style8 extends PortalItem_BaseStyle {
		public String iD;
		public String img;
		public String title;
		public String star;
		public String bookOtherInfo;
		public String titleMessage;
		public VipLabelInfo vipInfo;
		public String maskImg;
		public String eggNum;
		public String flowerNum;
		public String collectNum;
		public String readNum;
		public String priceIcon;

		public int hasCollect;
		public int hasFlower;
		public int hasEgg;

		public String collectAction;
		public String flowerAction;
		public String shareBookUrl;
		public String resType;
		public String resID;
		public String oldPandaResType;

		public BonusCardLabelInfo bonusCardLabelInfo;
	}

	public class Style8_JumIcon {
		public String icon;
		public String url;
	}

	public class VipLabelInfo {
		public String title;
		public String subTitle;
		public String arrowImgurl;
		public String bgImgUrl;
		public boolean isVip;
		public String ndaction;
	}

	public static class PortalItem_Style9 extends PortalItem_BaseStyle {
		public String iD;
		public int score;
		public String rightInfo;
		public int nType;
		public String rewardCoin;
		
		public String img;
		public int imgType;
		public String subTitle;
		public String statInfo;
		
		public String commentID;
		public String commentTitle;
		public String content;
		public String userName;
		public String userNameHref;
		public String toName;
		public String upCount;
		public String msgCount;
		
		public String headFrameUrl;
		
		public int isUp;
		public String href;
		public String replyHref;
		public ArrayList<PortalItem_Style9_Child> childList;
		
		public int maxRows;
		public String giftImgUrl;
		public int giftNum;
		public String levelImgUrl;
		public String chapterName;
		public String supportList;
		public int isVip;
		public String bookHref;
		public int hasUpVote;
		/**
		 * These entries are PortalItem_Style7 items, whose subForm is transient and comes back
		 * null after serialization.
		 */
		public ArrayList<PortalItem_Style7> controlList;
		public int isCommentDetail;
		public int isClub;
	}

	public static class PortalItem_Style9_Child extends PortalItem_BaseStyle {
		public String iD;
		public int score;
		public String msgCount;
		public String rightInfo;
		public String rewardCoin;
		public String img;
		public int imgType;
		public String subTitle;
		public String statInfo;
		public String commentID;
		public String commentTitle;
		public String content;
		public String userName;
		public String userNameHref;
		public String toName;
		public String upCount;
		public int isUp;
		public String href;
		public String replyHref;
		public int maxRows;
		
		public String bookHref;
		public int hasUpVote;
		public int isCommentDetail;
		public int isClub;
	}

	public class PortalItem_Style10 extends PortalItem_BaseStyle {
		public String iD;
		public String img;
		public String userAccount;
		public String extInfo;
		public String rightInfo;
		public String statInfo;
		public int heroStar;
		public int heroAreaType;
		public String heroStarImg;
		public String headFrameUrl;
		public String heroLevelImg;
		public int isVip;
		public String userNameHref;
	}

	public class PortalItem_Style11 extends PortalItem_BaseStyle {
		public String iD;
		public ArrayList<PortalItem_Style11_Child> childList;
	}
	
	public class PortalItem_Style11_Child {
		public String lengthInfo;
		public String messageInfo;
		public String ticketInfo;			
	}
	
	public class PortalItem_Style12 extends PortalItem_BaseStyle {
		public String iD;
		public ArrayList<PortalItem_Style12_Child> rewardItemList;
		public String giftDetailHref;
		public String userRewardActionUrl;
		public String userRewardButtonCaption;
		public String userRewardMessageInfo;
	}
	
	public class PortalItem_Style12_Child {
		public int rewardImgType;
		public String caption;
		public String getCoinCount;
	}
	
	public class PortalItem_Style13 extends PortalItem_BaseStyle {
		public String iD;
		public String right;
		public String left;
		public String leftHref;
		public String rightHref;
		public int hasSort;
		public String leftIcon;
		public String rightIcon;
		public int animateType;
		public int animateOneScreenTimer;
		public int animateTimer;
	}
	
	public class PortalItem_Style14 extends PortalItem_BaseStyle {
		public String iD;
		public String title;
		public int minLength;
		public int maxLength;
		public String content;
		public String href;
	}
	
	public class PortalItem_Style15 extends PortalItem_BaseStyle {
		public String iD;
		public String title;
		public String img;
		public String author;
		public String resType;
		public String subTitle;
		public String introduction;
		public int tagCount;
		public int defaultSelCount;
		public String resID;
		public String href;
		public String adminRecommendUrl;
	}
	
	public class PortalItem_Style16 extends PortalItem_BaseStyle {
		public String iD;
		public String href;
		public int recordCount;


		public ArrayList<PortalItem_Style16_Child> childList;
	}

	public static class PortalItem_Style16_Child {
		public String title;
		public String href;
		public int isPrivate;
		public String headFrameUrl;
	}
	
	public class PortalItem_Style17 extends PortalItem_BaseStyle {

		public String iD;
		public int hasUpVote;
		public String rewardCoin;
		public String img;
		public String menuTitle;
		public String title;
		public String subTitle;
		public String upCount;
		public String msgCount;
		public String extendTitle;
		public String content;
		public String introduction;
		public String href;
		public String chapterID;
	}
	
	public class PortalItem_Style18 extends PortalItem_BaseStyle {
		public int type;
		public ArrayList<PortalItem_Style18_Child> items;
		public int num;
	}
	
	public class PortalItem_Style18_Child {
		public String img;
		public String href;
	}
	
	public class PortalItem_Style19 extends PortalItem_BaseStyle {
		public ArrayList<PortalItem_Style19_Child> items;
	}
	
	public class PortalItem_Style19_Child {
		public int type;
		public String actionUrl;
		public String tips;
		public int newCount;
	}
	
	
	public class PortalItem_Style41 extends PortalItem_BaseStyle {
		public long bookId;
		public String bookImg;
		public String bookName;
		public String bookHref;
		public int pricePerThousand;
		public int cellType;
		public String maskImg;
	}
	
	public class PortalItem_Style42 extends PortalItem_BaseStyle {
		public int tagId;
		public String tagName;
		public String icon;
		public String desc;

		public String tagLink;
		public String tagColor;

		public int styleType ;
	}
	
	public class PortalItem_Style43 extends PortalItem_BaseStyle {
		public long id;
		public String content;
		public int enumAnimateType;
		public int animateOneScreenTimer;
		public int animateTimer;
		public String maskImg;
		public String leftIcon;
		public String leftHref;
		public String left;
		public String rightIcon;
		public String contentHref;
		public String sendType;
		public String bookName;
		public String authorName;
		public String sendUserName;
		public long sendUserId;
		public String bookImg;
		public String headFrameUrl;
		public String href;
		public int isVip;
		public long bookId;
		public String bookHref;

	}
	
	public class  PortalItem_Style44 extends PortalItem_BaseStyle {
		public String tagName;
		public String tagLink;
		public int tagStyle;
	}
	
	public class  PortalItem_Style45 extends PortalItem_BaseStyle {
		public String img;
		public String title;
		public String subTitle;
		public String introduce;
		public String href;
		public String maskImg;
		public int discount;
		public boolean isDiscount;
		public int hasSort;
		public int cellNull;
	}
	
	public class  PortalItem_Style46 extends PortalItem_BaseStyle {
		public String title;
		public String subTitle;
		public String leftImg;
		public String rightImg;
		public String href;
		public ArrayList<PortalItem_Style46_Child> item;
	}
	
	public class  PortalItem_Style46_Child {
		public long bookId;
		public String bookName;
		public String authorName;
		public String bookDetail;
		public String bookImg;
		public String maskImg;
		public int categoryId;
		public String categoryName;
		public int pricePerThousand;
		public String href;
		public String subTitle;
		public String introduce;
		public int hasSort;
		public float score;
		public String statInfo;
		public String star;
		public String left;
		public String leftHref;
		public String rightAction;
		public String right;
		public String rightIcon;
		public String rightInfo;
		public String subTitleIcon;
		public String updateInfo;
		public int align;
		public int clickNum;
		public float wordCount;
		public long rewardCount;
	}
	
	public class  PortalItem_Style47 extends PortalItem_BaseStyle {
		public String title;
		public String total;
		public String imgUrl;
		public String actionUrl;
	}
	
	public class  PortalItem_Style48 extends PortalItem_BaseStyle {
		public String rightText;
		public ArrayList<PortalItem_Style48_Child> imgList;
		public String actionUrl;
	}
	
	public class  PortalItem_Style48_Child {
		public String levelUrl;
		public String headUrl;
		public int isVip;
		public String headFrameUrl;
	}
	
	public class  PortalItem_Style49 extends PortalItem_BaseStyle {
		public String content;
		public String subContent;
		public String contentUrl;
		public String title;
		public String titleUrl; 
	}
	
	
	public class  PortalItem_Style50 extends PortalItem_BaseStyle {
		public int cID;
		public String title;
		public String button;
		public String action;
		/**
		 * A plain array, not a list. Its length is whatever the producer allocated.
		 */
		public PortalForm[] subForms;

		/**
		 * transient, so it reads 0 after deserialization.
		 */
		public transient int col1Index;
		public int col2Index;

		public ArrayList<PortalItem_Style50_Child> selectCol1;
		public ArrayList<PortalItem_Style50_Child> selectCol2;

		public String buttonAction;
	}

	public class  PortalItem_Style57 extends PortalItem_BaseStyle {
		public String action;
		/**
		 * transient, like the three index fields and the expand flag below. Java serialization
		 * skips all of them, so a restored item comes back with a null subForm, indices of 0 and
		 * expand false.
		 */
		public transient PortalForm subForm;
		/**
		 * Reuses the name/value child type of PortalItem_Style50, while the second column has its
		 * own child type.
		 */
		public ArrayList<PortalItem_Style50_Child> selectCol1;
		public ArrayList<PortalItem_Style57_Child> selectCol2;

		public transient int col1Index;
		public transient int col2Index;
		public transient int col3Index;
		public transient boolean expand;
	}
	
	public class  PortalItem_Style51 extends PortalItem_BaseStyle {
		public String title;
		public String subTitle;
		public String introduce;
		public ArrayList<PortalItem_Style51_Item> imgs;
		public String btnlink;
		public String btnText;
		public int isShowRightIcon;
		public String statInfo;
		public String jumpLink;
	}
	
	public class  PortalItem_Style52 extends PortalItem_BaseStyle { 
		public String title;
		public String imgUrl;
		public String actionUrl;
		public String bookIcon;
		public String playTotal;
	}
	
	public class  PortalItem_Style53 extends PortalItem_BaseStyle { 
		public String title;
		public String intro;
		public String imgUrl;
		public String actionUrl;
		public String playTotal;
		public String chapterNum;
	}
	
	
	public class  PortalItem_Style55 extends PortalItem_BaseStyle { 
		public String headImgUrl;
		public String subTitle;
		public String userName;
		public boolean isVip;
		public String headFrameUrl;
		public String btnText;
		public String btnLink;
	}
	
	public class  PortalItem_Style56 extends PortalItem_BaseStyle { 
		public String title;
		public String subTitle;
		public String url;
		public String icon;
	}
	
	public class  PortalItem_Style54 extends PortalItem_BaseStyle {
		public String title;
		public String imgUrl;
		public String actionUrl;
	}
	
	public class Advertise{
		public int adType;
		public int closeRegion;
		public int adPos;
		public int adsdkType;
		public float ratio;
		public String gdsId;
	}

	/**
	 * Parses a response holding an optional list of book entries into books, resultState and
	 * errMsg.
	 */
	public class Response_400261 extends BaseNdData {
		/**
		 * Fixed version id. Changing it makes previously serialized instances fail to deserialize
		 * with InvalidClassException.
		 */
		private static final long serialVersionUID = 1L;
		public ArrayList<Response_40026_BookInfo> books;

		public Response_400261(byte[] bs) {
			super(bs);
		}

		@Override
		void parseData(byte[] bs) {
			NetReader reader = new NetReader(bs);
			// && short-circuits, so readInt() runs only after check() returns true. The int serves
			// only as a gate and is not passed to the parser.
			if (reader.check() && reader.readInt() > 0) {
				// recordBegin and recordEnd bracket the array parse and have to stay paired around
				// it.
				reader.recordBegin();
				// getArrayParser belongs to the enclosing ProtocolData, reached through
				// ProtocolData.this. A response therefore needs an existing outer instance.
				books = ProtocolData.this.getArrayParser(Response_40026_BookInfo.class).parse(reader);
				reader.recordEnd();
			}
			// Read outside the if, so the result code and error message are set even when the
			// payload holds no books or the check fails.
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	
	
	public class PandaRootInfo {
		public int iD;
		public String name;
		public String imgSrc;
		public String href;
		public int state;
		public String title;
		public String styleFont;
		public String version;
		public String actionHref;
	}
	
	public class PandaChapterInfo {
		public String bookID;
		public String bookName;
		public String chapterNum;
		public String lastChapterID;
		public String lastChapterName;
		public String href;
		public String isFull; 
		public String lastUpdateTime;
	}
	
	
	public class AdmobAdDto {
		public String unitID;
		public int adType;
		public int adShowType;
	}
	
	public class AdInfo {
		public String linkUrl;
		
		public String imgUrl;
	}
	
	public class Book {
        public String link;
        public String bookId;
        public String bookName;
        public String introduction;
        public String cover;
	}
	
	
	public class LotteryItem {
		public String imgUrl;
		public String name;
		public int id;
	}

	
	
	public class BookPushInfo {
		public String bookID;
		public int status;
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
        /**
         * The explicit 0 equals the int default.
         */
        public int isvip = 0;
		@Override
		public String toString() {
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
	
	public class UserOrder {
		public String orderid;
		public int type;
		public int itemcount;
	}
	
	public class SignItem {
        public int num;
        public boolean isSigned;
        public boolean isTaskFinish;
	}

	public class Trace {
		public String acceptStation;
		public String acceptTime;
	}
	
	public class Response_3523_ImgItem {
		public String response_3523_Img;
	}
	

	public class Favorite {
		public String bookID;
		public String imageUrl;
		public String bookName;
		public String actionUrl;
		public String authorName;
		public String cName;
	}
	

	public class Banner {
		public long id;
		public String href;
		public String imgUrl;
		public String name;
		public String webUrl;
	}

	/**
	 * Although it implements Serializable, it is an inner class. Serializing it also writes its
	 * hidden reference to the enclosing ProtocolData, which is why that outer class has to be
	 * Serializable too.
	 */
	public class BookPair implements Serializable {
		/**
		 * Fixed version id. Changing it stops already stored BookPair streams from being read
		 * back.
		 */
		private static final long serialVersionUID = 1L;
		public long bookId;
		public String bookName;
		public String imgUrl;
		public String url;
	}
	
	public class Response_51000 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_51000(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			// When check() fails nothing is read, and every payload field keeps its Java default:
			// null for strings and lists, 0 for numbers, false for booleans.
			if (cmdReader.check()) {
				// Only one top-level record is parsed. Any count above 1 is treated like 1, and a
				// count of 0 or below leaves the payload unread.
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					// This response has no payload fields. The record is opened and closed empty,
					// so only the result state and error message carry information.
					cmdReader.recordBegin();

					cmdReader.recordEnd();
				}

			}
			// Runs whether or not check() passed, so callers always get the result state and error
			// message, even when no fields were filled.
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}
	
	public class Response_50047 extends BaseNdData {
		private static final long serialVersionUID = 1L;
		
		public Response_50047(byte[] alldata) {
			super(alldata);
		}
		
		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					
					cmdReader.recordEnd();
				}
				
			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();
			
		}
	}
	
	public class Response_50046 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_50046(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}
	
	public class Response_50045 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_50045(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}

	/**
	 * 任务详情
	 */
	public class UserDoTask {
		public String resourcevername;
		public String resourceid;
		public String resourcename;
		public String catename;
		public String resourceversion;
		public String resourceoldvername;
		public String resourceoldversion;
		public String chl;
		public int tasktype;
		public String ipaMd5;
		public int needUpdate;
		public String projectId;
		public String placeId;
		public String identifier;
		public String commenttext;
		public String score;
		public String account;
		public String pwd;
		public int dotype;

		public String pos;
	}
	
	/**
	 * 福利
	 */
	public class Response_50040 extends BaseNdData {
		private static final long serialVersionUID = 1L;
		/**
		 * The declaration order here does not match the wire order. Only the sequence of read
		 * calls in parseData decides which value lands in which field.
		 */
		public String balance;
		public ArrayList<PromoteRechargeItem> recharges;
		public String desc;
		public ArrayList<Response_50040_TaskItem> tasks;
		public ArrayList<Response_50040_ProfitItem> profits;

		public Response_50040(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					// On the wire, balance and desc come before all three lists. Moving these
					// reads after a list would shift every later value.
					balance = cmdReader.readString();
					desc = cmdReader.readString();

					// Each list exists only when the outer record was present. Otherwise it stays
					// null, so callers must check for null. An element count of 0 or less yields
					// an empty, non-null list.
					recharges = new ArrayList<PromoteRechargeItem>();
					int leagueCount = cmdReader.readInt();
					for (int i = 0; i < leagueCount; i++) {
						// The enclosing ProtocolData instance is needed because the item class is
						// an inner class.
						PromoteRechargeItem league = ProtocolData.getInstance().new PromoteRechargeItem();
						// Each element sits in its own nested record. Every recordBegin must be
						// matched by a recordEnd before the next element or the next count is
						// read.
						cmdReader.recordBegin();
						league.promoteMoney = cmdReader.readInt();
						league.targetMoney = cmdReader.readInt();
						cmdReader.recordEnd();
						// add(i, x) works only because i always equals the current size, which
						// makes it an append. Skipping an element inside the loop would leave a
						// gap and make the next add throw IndexOutOfBoundsException.
						recharges.add(i, league);
					}

					tasks = new ArrayList<Response_50040_TaskItem>();
					int taskCount = cmdReader.readInt();
					for (int i = 0; i < taskCount; i++) {
						Response_50040_TaskItem task = ProtocolData.getInstance().new Response_50040_TaskItem();
						cmdReader.recordBegin();
						task.icon = cmdReader.readString();
						task.title = cmdReader.readString();
						task.desc = cmdReader.readString();
						task.money = cmdReader.readString();
						task.url = cmdReader.readString();
						cmdReader.recordEnd();
						tasks.add(i, task);
					}

					profits = new ArrayList<Response_50040_ProfitItem>();
					int profitCount = cmdReader.readInt();
					for (int i = 0; i < profitCount; i++) {
						Response_50040_ProfitItem profitItem = ProtocolData.getInstance().new Response_50040_ProfitItem();
						cmdReader.recordBegin();
						profitItem.name = cmdReader.readString();
						profitItem.header = cmdReader.readString();
						profitItem.profit = cmdReader.readString();
						cmdReader.recordEnd();
						profits.add(i, profitItem);
					}

					// The outer record closes only after all three lists. A field added to the
					// server layout must be read in its wire position before this line.
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}
	
	public class Response_50041 extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public int total;
		/**
		 * Reuses the 50040 profit item, so each element is read as the same three strings: name,
		 * header, profit.
		 */
		public ArrayList<Response_50040_ProfitItem> profits;

		public Response_50041(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					// Here total is an int read, while 50040 sends balance as a string. The two
					// layouts cannot share parsing code.
					total = cmdReader.readInt();

					profits = new ArrayList<Response_50040_ProfitItem>();
					int profitCount = cmdReader.readInt();
					for (int i = 0; i < profitCount; i++) {
						Response_50040_ProfitItem profitItem = ProtocolData.getInstance().new Response_50040_ProfitItem();
						cmdReader.recordBegin();
						profitItem.name = cmdReader.readString();
						profitItem.header = cmdReader.readString();
						profitItem.profit = cmdReader.readString();
						cmdReader.recordEnd();
						profits.add(i, profitItem);
					}

					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}

	public class Response_50042 extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public int inviteNum;
		public String totalMoney;
		public boolean hasBindPhone;
		public String code;

		public Response_50042(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					inviteNum = cmdReader.readInt();
					totalMoney = cmdReader.readString();
					// Only the exact value 1 gives true. Zero, 2 or any other value gives false.
					hasBindPhone = cmdReader.readBool() == 1;
					code = cmdReader.readString();
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}
	
	public class Response_50037 extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public long maxId;
		public ArrayList<Response_50037_TicketItem> items;

		public Response_50037(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();

					items = new ArrayList<Response_50037_TicketItem>();
					int count = cmdReader.readInt();
					for (int i = 0; i < count; i++) {
						Response_50037_TicketItem item = ProtocolData.getInstance().new Response_50037_TicketItem();
						cmdReader.recordBegin();
						// The item ID is a 64-bit read. Reading it with readInt would misalign
						// every field that follows.
						item.iD = cmdReader.readInt64();
						item.money = cmdReader.readString();
						item.name = cmdReader.readString();
						item.desc = cmdReader.readString();
						item.expireTime = cmdReader.readString();
						item.needCharge = cmdReader.readInt();
						item.extText = cmdReader.readString();
						item.endTime = cmdReader.readString();
						item.couponRemark = cmdReader.readString();
						item.couponExtIcon = cmdReader.readString();
						cmdReader.recordEnd();
						items.add(i, item);
					}

					// maxId follows the whole item list inside the outer record. With 2 items, it
					// is read after both item records have closed, so it must stay after the loop.
					maxId = cmdReader.readInt64();
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}

	/**
	 * Twenty-four fields are read in one fixed sequence. A new field has to be inserted at the
	 * exact position the server writes it, or every later field shifts.
	 */
	public class RegPhoneAccountResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public String account;
		public long userId;
		public String nickName;
		public int sex; // 性别
		public int money;
		public int giftMoney;
		public boolean signIn; // 签到
		public String userHeadImg; // 用户头像网址
		public String payUrl; // 充值网址
		public int vipLv; // vip等级
		public int acc;
		public boolean isAutoAccount; // 是否是自动注册账号
		public int unReadComment; // 未读评论
		public String infoUrl; // 用户信息web接口
		public String eMail; // 用户邮箱
		public int expLv; // 经验等级
		public String phone;
		public String expImg; // 经验等级图标
		public String province; // 省
		public String city; // 城市
		public String birthday; // 出生日期
		public boolean showChat; // 是否可以发言
		public String country;
		public int newFans;

		public RegPhoneAccountResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					account = cmdReader.readString();
					// userId is a 64-bit read, unlike the other numeric fields, which are 32-bit.
					userId = cmdReader.readInt64();
					nickName = cmdReader.readString();
					sex = cmdReader.readInt();
					money = cmdReader.readInt();
					giftMoney = cmdReader.readInt();
					// signIn, isAutoAccount and showChat are each true only when the wire value is
					// exactly 1.
					signIn = cmdReader.readBool() == 1;
					userHeadImg = cmdReader.readString();
					payUrl = cmdReader.readString();
					vipLv = cmdReader.readInt();
					acc = cmdReader.readInt();
					isAutoAccount = cmdReader.readBool() == 1;
					unReadComment = cmdReader.readInt();
					infoUrl = cmdReader.readString();
					eMail = cmdReader.readString();
					expLv = cmdReader.readInt();
					phone = cmdReader.readString();
					expImg = cmdReader.readString();
					province = cmdReader.readString();
					city = cmdReader.readString();
					birthday = cmdReader.readString();
					showChat = cmdReader.readBool() == 1;
					country = cmdReader.readString();
					newFans = cmdReader.readInt();
					cmdReader.recordEnd();
				}
			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();
		}
	}

	public class PromoteUsedLogResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public ArrayList<PromoteUsedLogItem> logs;

		public PromoteUsedLogResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();

					// Each log element is an int, two strings and an int, in that order, wrapped
					// in its own record.
					logs = new ArrayList<PromoteUsedLogItem>();
					int logCount = cmdReader.readInt();
					for (int i = 0; i < logCount; i++) {
						PromoteUsedLogItem log = ProtocolData.getInstance().new PromoteUsedLogItem();
						cmdReader.recordBegin();
						log.type = cmdReader.readInt();
						log.desc = cmdReader.readString();
						log.time = cmdReader.readString();
						log.usedMoney = cmdReader.readInt();
						cmdReader.recordEnd();
						logs.add(i, log);
					}

					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}

	/**
	 * 搜索首页热词
	 */
	public class GetHotWordResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public ArrayList<String> items;

		public GetHotWordResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();

					items = new ArrayList<String>();
					int count = cmdReader.readInt();
					for (int i = 0; i < count; i++) {
						// Even a single string is wrapped in its own record per element. The
						// recordBegin and recordEnd pair cannot be dropped just because there is
						// one value.
						cmdReader.recordBegin();
						String item = cmdReader.readString();
						cmdReader.recordEnd();
						items.add(i, item);
					}

					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}
	
	public class CheckNewUserPhoneResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public boolean result;
		public String msg;

		public CheckNewUserPhoneResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					result = cmdReader.readBool() == 1;
					msg = cmdReader.readString();
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}

	public class GetPromoteAccountResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public String curMoney;
		public String historyMoney;
		public String usedMoney;
		public ArrayList<GetPromote_FriendItem> firstFriends;
		public ArrayList<GetPromote_FriendItem> secondFriends;
		public ArrayList<PromoteRechargeItem> recharges;
		public String invitationAction;

		public GetPromoteAccountResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					curMoney = cmdReader.readString();
					historyMoney = cmdReader.readString();
					usedMoney = cmdReader.readString();

					firstFriends = new ArrayList<GetPromote_FriendItem>();
					int firstCount = cmdReader.readInt();
					for (int i = 0; i < firstCount; i++) {
						GetPromote_FriendItem friend = ProtocolData.getInstance().new GetPromote_FriendItem();
						cmdReader.recordBegin();
						friend.nick = cmdReader.readString();
						friend.lastMoney = cmdReader.readString();
						friend.todayMoney = cmdReader.readString();
						friend.totalMoney = cmdReader.readString();
						cmdReader.recordEnd();
						firstFriends.add(i, friend);
					}

					secondFriends = new ArrayList<GetPromote_FriendItem>();
					int secondCount = cmdReader.readInt();
					for (int i = 0; i < secondCount; i++) {
						GetPromote_FriendItem friend = ProtocolData.getInstance().new GetPromote_FriendItem();
						cmdReader.recordBegin();
						friend.nick = cmdReader.readString();
						friend.lastMoney = cmdReader.readString();
						friend.todayMoney = cmdReader.readString();
						friend.totalMoney = cmdReader.readString();
						cmdReader.recordEnd();
						secondFriends.add(i, friend);
					}

					recharges = new ArrayList<PromoteRechargeItem>();
					int rechargeCount = cmdReader.readInt();
					for (int i = 0; i < rechargeCount; i++) {
						PromoteRechargeItem recharge = ProtocolData.getInstance().new PromoteRechargeItem();
						cmdReader.recordBegin();
						recharge.promoteMoney = cmdReader.readInt();
						recharge.targetMoney = cmdReader.readInt();
						cmdReader.recordEnd();
						recharges.add(i, recharge);
					}

					// invitationAction comes after all three lists, so it must be read last, just
					// before the outer record closes.
					invitationAction = cmdReader.readString();
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}

	/**
	 * Shares the hasBindPhone and code tail with 50042, but its three leading values are all
	 * strings.
	 */
	public class GetPromoteResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public String todayMoney;
		public String lastMoney;
		public String totalMoney;
		public boolean hasBindPhone;
		public String code;

		public GetPromoteResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					todayMoney = cmdReader.readString();
					lastMoney = cmdReader.readString();
					totalMoney = cmdReader.readString();
					hasBindPhone = cmdReader.readBool() == 1;
					code = cmdReader.readString();
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}

	public class GetFriendCodeResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public boolean isBindPhone;
		public String code;

		public GetFriendCodeResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					isBindPhone = cmdReader.readBool() == 1;
					code = cmdReader.readString();
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}

	public class BuyItem {
		public String bookID;
		public long chapterIndex;
		public int coinType;
		public String bookName;
		public String orderPrice;
		public String payTime;
		public int resType;
		public String priceString;
		public String actionUrl;
		public String subName;
	}

	/**
	 * Serializing an inner-class instance also writes its enclosing ProtocolData through the
	 * hidden outer reference. The outer class must therefore stay Serializable for this class to
	 * serialize.
	 */
	public class PandaAdvInfo implements Serializable {

		public long id;
		public String gdsId;
		public int duration;
		public String imgSrc;
		public String href;
		public int isFllScreen;
		public String beginTime;
		public String endTime;
		public int showTimes; // 被展示的次数
	}

	public class PandaChapterInfoForBinary {
		public String id;
		public int adModel;
		public String buymessagevalue;
		public String coin;
		public String coin_original;
		public int isLock;// 锁定状态
		public String itemid;
		public String license;
		public String name;
		public String url;
		public int lockType;

		public String voice_url;

		public int voice_length;// 播放时长

		public int volumeallindex;// 所属卷的序号
	}

	// --------------------推送-------------------
	/**
	 * 推送的提示
	 */
	public class PushMessageResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public PushMessageResponse(byte[] alldata) {
			super(alldata);
		}
		/**
		 * These fields, like every parsed field here, have no initializers. An initializer would
		 * run after super(alldata) returns and would overwrite any value set during that call.
		 */
		public long iD;
		public String title;
		public String url;
		public String content;
		public int timeInterval;

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					// The ID is a 64-bit read, and timeInterval further down is a 32-bit read.
					iD = cmdReader.readInt64();
					title = cmdReader.readString();
					url = cmdReader.readString();
					content = cmdReader.readString();
					timeInterval = cmdReader.readInt();
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();
		}
	}

	/**
	 * 关闭聊天
	 */
	public class CloseChatResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public CloseChatResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();

					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}

	public class GetPushCfgResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public int hour;
		public ArrayList<PushItem> items;

		public GetPushCfgResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					// hour precedes the item count on the wire and sits directly in the outer
					// record, not in a nested one.
					hour = cmdReader.readInt();
					items = new ArrayList<PushItem>();
					int count = cmdReader.readInt();
					for (int i = 0; i < count; i++) {
						PushItem item = ProtocolData.getInstance().new PushItem();
						cmdReader.recordBegin();
						// Each push item is exactly two ints, id then ver, inside its own record.
						item.id = cmdReader.readInt();
						item.ver = cmdReader.readInt();
						cmdReader.recordEnd();
						items.add(i, item);

					}
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();
		}
	}

	public class GetDuibaAutoLoginResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public String url;

		public GetDuibaAutoLoginResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					// The single URL string is the whole payload. If the record is absent, url
					// stays null.
					url = cmdReader.readString();
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}
	
	/**
	 * 获取国家ID列表
	 */
	public class GetCountryDataResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public GetCountryDataResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();

					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}
	
	public class ExtGetUserInfoResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public ExtGetUserInfoResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();

					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

		}
	}

	public class Response_8001_MyReplyInfo {
		public String message;
		public String replyerHead;
		public String actionUrl;
	}
	
	public class Response_70008 extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public int status;

		public Response_70008(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();
					// status stays 0 when the record is absent, so 0 cannot be told apart from a
					// missing payload by this field alone.
					status = cmdReader.readInt();
					cmdReader.recordEnd();
				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();
		}
	}
	
	public class TagItem {
		public String tagColor;
		public String tagName;
		public String tagAction;
	}
	
	public class ReplyAppraiseResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public ReplyAppraiseResponse(byte[] alldata) {
			super(alldata);
		}

		@Override
		void parseData(byte[] alldata) {
			NetReader cmdReader = new NetReader(alldata);
			if (cmdReader.check()) {
				int recordCount = cmdReader.readInt();
				if (recordCount > 0) {
					cmdReader.recordBegin();

					cmdReader.recordEnd();

				}

			}
			resultState = cmdReader.getResult();
			errMsg = cmdReader.getErrorMsg();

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
                autoReplyMsg = getParser(MsgInfo.class).parse(nr);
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
	public class Response_40026 extends BaseNdData {

		/**
		 * Instances are Serializable. Changing this value makes previously serialized instances
		 * fail to deserialize.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * 书列表
		 */
		public ArrayList<Response_40026_BookInfo> books;
		/**
		 * 奖励点击事件
		 */
		public String rewardAction;
		/**
		 * 礼物点击事件
		 */
		public String giftAction;
		/**
		 * 评论点击事件
		 */
		public String commentAction;
		/**
		 * 未读消息数量
		 */
		public int unReadNum;
		/**
		 * ad
		 */
		public ArrayList<Response_40026_AdInfo> ads;
		/**
		 * 是否第一次分享
		 */
		public boolean firstShare;
		/**
		 * 结束文字
		 */
		public String endingDesc;
		/**
		 * 分享链接
		 */
		public String shareLink;
		/**
		 * 提示
		 */
		public String hint;
		/**
		 * banner
		 */
		public Response_40026_BannerInfo banner;
		/**
		 * 样式
		 */
		public int style;
		/**
		 * 作者
		 */
		public String authorName;
		
		public int isChangeBook;
		
		List<Void> bookUserRewards;
		
		String addMoreAction;
		
		Void teamAddMores;

		public Response_40026(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			// Every parseData here follows one layout: check(), then an int that must be positive
			// for the body to exist, then a recordBegin/recordEnd pair around the fields. Field
			// reads must match the server's order exactly, not the declaration order. If check()
			// fails or the int is zero or negative, every field keeps its default, so lists and
			// nested objects stay null.
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();
					books = getArrayParser(
							Response_40026_BookInfo.class).parse(reader);
					rewardAction = reader.readString();
					giftAction = reader.readString();
					commentAction = reader.readString();
					unReadNum = reader.readInt();
					ads = new ArrayList<ProtocolData.Response_40026_AdInfo>();
					int count = reader.readInt();
					// A count of zero or below skips the loop and leaves an empty, non-null list.
					// add(i, ...) on a list that grows by one each pass behaves like a plain
					// append.
					for (int i = 0; i < count; i++) {
						Response_40026_AdInfo ad = getInstance().new Response_40026_AdInfo();
						// Each ad is framed by its own recordBegin/recordEnd pair inside the outer
						// record. Adding or removing a read here must keep the pair balanced.
						reader.recordBegin();
						ad.imgUrl = reader.readString();
						ad.jumpUrl = reader.readString();
						ad.gdsId = reader.readString();
						ad.gdsType = reader.readInt();
						ad.gdsRefresh = reader.readInt();
						ads.add(i, ad);
						reader.recordEnd();
					}
					// Only a raw value of 1 gives true; 0 and any other value give false.
					firstShare = (reader.readBool() == 1) ? true : false;
					endingDesc = reader.readString();
					shareLink = reader.readString();
					hint = reader.readString();
					// This int only flags whether a banner follows. When it is zero or negative,
					// no banner fields are read and banner stays null.
					if (reader.readInt() > 0) {
						Response_40026_BannerInfo b = getInstance().new Response_40026_BannerInfo();
						banner = b;
						reader.recordBegin();
						b.imgUrl = reader.readString();
						b.jumpUrl = reader.readString();
						reader.recordEnd();
					}
					style = reader.readInt();
					authorName = reader.readString();
					
					// These reads sit between authorName and addMoreAction in the stream. The
					// reader is positional, so removing or reordering one shifts every field read
					// after it.
					bookUserRewards = getArrayParser(Void.class).parse(reader);
					
					addMoreAction = reader.readString();

					teamAddMores = getParser(Void.class).parse(reader);
					
					// isChangeBook is declared near the top but is the last value in the record,
					// so it must stay the final read before recordEnd.
					isChangeBook = reader.readInt();
					reader.recordEnd();
				}

			}

			// These are assigned whether or not the body was present or parsed, so callers read
			// the outcome from resultState, not from null fields.
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	
	public class Response_40025 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		/**
		 * items
		 */
		public ArrayList<Response_40025_Item> items;

		public Response_40025(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();
					items = new ArrayList<ProtocolData.Response_40025_Item>();
					int count = reader.readInt();
					for (int i = 0; i < count; i++) {
						Response_40025_Item nc = getInstance().new Response_40025_Item();
						reader.recordBegin();
						nc.id = reader.readInt();
						nc.imgUrl = reader.readString();
						nc.linkUrl = reader.readString();
						nc.title = reader.readString();
						items.add(i, nc);
						reader.recordEnd();
					}

					reader.recordEnd();
				}

			}

			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	
	public class Response_40027 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		/**
		 * wordList
		 */
		public ArrayList<HotWordItem> hotWords;

		public Response_40027(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();
					hotWords = new ArrayList<ProtocolData.HotWordItem>();
					int count = reader.readInt();
					for (int i = 0; i < count; i++) {
						HotWordItem nc = getInstance().new HotWordItem();
						reader.recordBegin();
						nc.item = reader.readString();
						hotWords.add(i, nc);
						reader.recordEnd();
					}

					reader.recordEnd();
				}

			}

			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_40032 extends BaseNdData {

		private static final long serialVersionUID = 1L;

		public int type;

		public String msg;

		public Response_40032_Book bookInfo;
		
		public String downloadUrl;
		
		public int newCoin;

		public Response_40032(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();
					type = reader.readInt();
					msg = reader.readString();
					// This is a presence flag for the nested book, the same as the banner in
					// Response_40026. bookInfo stays null when the flag is not positive, and the
					// following reads then start at downloadUrl.
					if (reader.readInt() > 0) {
						Response_40032_Book b = getInstance().new Response_40032_Book();
						bookInfo = b;
						reader.recordBegin();
						// bookId is read as a 64-bit value to match the long field. A 32-bit read
						// here would misalign every later field.
						b.bookId = reader.readInt64();
						b.bookName = reader.readString();
						b.authorName = reader.readString();
						b.imgUrl = reader.readString();
						b.introduce = reader.readString();
						b.readOnlineHref = reader.readString();
						b.lastUpdateTime = reader.readString();
						b.chapterNum = reader.readInt();
						reader.recordEnd();
					}
					downloadUrl = reader.readString();
					newCoin = reader.readInt();
					
					reader.recordEnd();
				}

			}

			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	
	public class Response_40034 extends SuperByteNdData {
		private static final long serialVersionUID = 1L;
		
		public ArrayList<PopInfo> popInfoList;

		public Response_40034(byte[] byteArray) {
			super(byteArray);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();
					
					// These three fields are inherited from SuperByteNdData and are filled before
					// the pop list, matching their place in the stream.
					actionID = reader.readString();
					applicationID = reader.readString();
					nextUpdateTimeSpan = reader.readInt();
					popInfoList = new ArrayList<PopInfo>();
					int counts = reader.readInt();
					for (int i = 0; i < counts; i++) {
						PopInfo pop = getInstance().new PopInfo();
						reader.recordBegin();
						pop.id=reader.readInt64();
						pop.imgSrc =   reader.readString();
						pop.beginTime =   reader.readString();
						pop.endTime =   reader.readString();
						pop.href =   reader.readString();
						pop.type =   reader.readInt();
						
						reader.recordEnd();
						// The item is added after recordEnd here. This makes no difference to
						// parsing, since the reads are already done.
						popInfoList.add(i, pop);
					}
					
					reader.recordEnd();
				}

			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	public class Response_40035 extends BaseNdData{
		private static final long serialVersionUID = 1L;
		public int skinId;	
		public String downUrl;	
		public String beginTime;
		public String endTime;	
		public String topFont;	
		public String topOnFontColor;	
		public String topOffFontColor;
		public String bottomFont;	
		public String bottomOnFontColor;	
		public String bottomOffFontColor;
		public String pageColor;
			
		public Response_40035(byte[] byteArray) {
			super(byteArray);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			// Every field is read unconditionally and in a fixed order. The colours are kept as
			// strings, exactly as received.
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();	
					skinId = reader.readInt();
					downUrl = reader.readString();
					beginTime = reader.readString();
					endTime = reader.readString();
					topFont = reader.readString();
					topOnFontColor = reader.readString();
					topOffFontColor = reader.readString();
					bottomFont = reader.readString();
					bottomOnFontColor = reader.readString();
					bottomOffFontColor = reader.readString();
					pageColor = reader.readString();
					reader.recordEnd();
				}

			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	
	public class Response_40053 extends BaseNdData{

		private static final long serialVersionUID = 1L;
		
		public ArrayList<String> words;
		

		public Response_40053(byte[] byteArray) {
			super(byteArray);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();
					
					words = new ArrayList<String>();
					int count = reader.readInt();
					for (int i = 0; i < count; i++) {
						// Each word is wrapped in its own record, so the begin/end pair is needed
						// even though only one string is read.
						reader.recordBegin();
						String word = reader.readString();
						reader.recordEnd();

						words.add(i, word);
					}
					reader.recordEnd();
				}

			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	
	public class Response_40054 extends BaseNdData {
		private static final long serialVersionUID = 1L;
		
		public ArrayList<Response_8002_Book> items;

		public Response_40054(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();
					items = getArrayParser(Response_8002_Book.class).parse(reader);
					reader.recordEnd();
				}
			}

			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	public class Response_8002_Book {

		public long bookId;

		public String bookName;

		public String authorName;

		public String imgUrl;

		public String introduce;

		public String readOnlineHref;

		public String lastUpdateTime;

		public int bookDoType;

		public int chapterNum;
		
		public String authComment;
		
		}
	
	public class Response_40050 extends BaseNdData {

		private static final long serialVersionUID = 1L;

		public Response_40050(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					// The record is opened and closed with no reads in between, so this response
					// carries only resultState and errMsg.
					reader.recordBegin();					
					reader.recordEnd();
				}

			}

			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
		
	public class Response_40048 extends BaseNdData {
		private static final long serialVersionUID = 1L;
		/**
		 * 奖品列表
		 */
		public ArrayList<Response_40048_Items> items;
		/**
		 * 是否可以抽奖
		 */
		public boolean canLottery;
		/**
		 * 是否抽过奖
		 */
		public boolean lotteryed;

		public String awardLog;

		public Response_40048(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();
					items = new ArrayList<ProtocolData.Response_40048_Items>();
					int count = reader.readInt();
					for (int i = 0; i < count; i++) {
						Response_40048_Items item = getInstance().new Response_40048_Items();
						reader.recordBegin();
						item.lotteryId = reader.readInt();
						item.lotteryName = reader.readString();
						item.imgSrc = reader.readString();
						reader.recordEnd();
						items.add(i, item);
					}
					// canLottery and lotteryed are true only for a raw value of 1.
					canLottery = reader.readBool() == 1;
					lotteryed = reader.readBool() == 1;
					awardLog = reader.readString();
					reader.recordEnd();
				}

			}

			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_40049 extends BaseNdData {
		/**
		 * 奖励类型
		 */
		public int type;
		/**
		 * 奖励数量
		 */
		public int num;

		public int id;

		public String rewardStr;
		/**
		 * 书籍信息
		 */
		public Response_8002_Book bookInfo;

		public Response_40049(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();
					// The read order is id, num, rewardStr, type, which differs from the
					// declaration order. Follow the reads when changing the layout.
					id = reader.readInt();
					num = reader.readInt();
					rewardStr = reader.readString();

					type = reader.readInt();

					// bookInfo comes from the shared parser for Response_8002_Book, the same
					// parser used by Response_3512 and Response_40054.
					bookInfo = getParser(Response_8002_Book.class).parse(reader);
					reader.recordEnd();
				}

			}

			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}

	}
	
	public class Response_3512 extends BaseNdData {

		private static final long serialVersionUID = 1L;

		public String rewardString;

		public String imgUrl;

		public String awardLogLink;

		public String gotoLink;

		public Response_8002_Book bookInfo;
		
		public int id;
		
		public int type;

		public Response_3512(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();

					rewardString = reader.readString();
					imgUrl = reader.readString();
					awardLogLink = reader.readString();
					gotoLink = reader.readString();
					id = reader.readInt();
					type = reader.readInt();
					// The nested book is read last, after id and type, even though it is declared
					// before them.
					bookInfo = getParser(Response_8002_Book.class).parse(reader);

					reader.recordEnd();
				}

			}

			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_3504 extends BaseNdData {

		private static final long serialVersionUID = 1L;

		public ArrayList<JiFenShopItem> items;
		public int allPageCount;

		public Response_3504(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			// Unlike its siblings, this hands the reader and this instance to a parser instead of
			// reading fields by hand. Nothing here sets resultState or errMsg.
			getParser(Response_3504.class).parse(reader, this);
		}
	}

	public class JiFenShopItem {
		public int id;
		public int itemType;
		public String name;
		public String subTitle;
		public String imgUrl1;
		public String imgUrl2;
		public String imgUrl3;
		public String imgUrl4;
		public String imgUrl5;
		public String imgUrl;
		public boolean isHot;
		public String details;
		public String description;
		/**
		 * 造假的数量
		 */
		public int volume;
		/**
		 * 所需积分或者价格
		 */
		public int needJiFen;//价格单位为分price，积分单位为points，
		/**
		 * 原价
		 */
		public int price;//价格单位为分price，积分单位为points，
		
		public boolean isVirtual(){
			// The item type arrives as a plain int and is compared with the enum's ordinal, so
			// Actual's position in ItemType is part of the protocol. For example, Actual is
			// ordinal 5, so itemType 5 is not virtual, while 0 (Unknown), any other listed value
			// or any unlisted value counts as virtual.
			return itemType != ItemType.Actual.ordinal();
		}
	}
	
	/**
	 * The ordinals are matched against ints from the server, so new constants go at the end only.
	 * Reordering or inserting before Actual changes what isVirtual returns for existing data.
	 */
	public enum ItemType{
		Unknown,
		Gift,
		/**
		 * 积分兑换
		 */
		JiFen,
		/**
		 * 小月卡
		 */
		SmallMonthCard,
		/**
		 * 大月卡
		 */
		SmallGoldVIPCard,
		/**
		 * 实体奖励
		 */
		Actual,
		/**
		 * 去看看
		 */
		AppMonthCard,
		/**
		 * 外部优惠券
		 */
		ExternalCoupons;
	}
	
	public class Response_40046 extends BaseNdData {

		private static final long serialVersionUID = 1L;

		/**
		 * sign list
		 */
		public ArrayList<Response_40046_SignItem> signItems;

		public String descript;
		/**
		 * 金币排行
		 */
		public int todayGiftNum;
		/**
		 * Banner列表
		 */
		public ArrayList<Response_40046_BannerItem> banners;
		/**
		 * 今、周，月礼券
		 */
		public ArrayList<Response_40046_BookItem> books;
		/**
		 * 更多跳转link
		 */
		public String moreLink;
		/**
		 * 更多标题
		 */
		public String moreTitle;
		/**
		 * 周礼券
		 */
		public int getGiftNum;
		/**
		 * 是否签过到
		 */
		public boolean isSigned;
		/**
		 * 流量微笑
		 */
		public String flowWx;
		/**
		 * 可领取阅读币数量
		 */
		public int backCanGetGift;
		/**
		 * 周总阅读巾
		 */
		public int weekTotalCoin;
		/**
		 * 可返流量数
		 */
		public int backCanGetExp;
		/**
		 * 累计签到数
		 */
		public int signCount;
		/**
		 * 补签数
		 */
		public int notSignCount;
		/**
		 * 可补签数
		 */
		public int canBackChance;
		/**
		 * 返流量规则
		 */
		public String backRule;
		/**
		 * 今阅读巾列表
		 */
		public ArrayList<Response_40046_LotteryItem> lotteryItems;

		public float rank;
		/**
		 * 礼包广告
		 */
		public Response_40046_Admob admob;
		/**
		 * 广告标题
		 */
		public String advTitle;
		/**
		 * 广告链接
		 */
		public String advLink;
		/**
		 * 抽奖链接
		 */
		public String lastLotteryLink;
		/**
		 * 排行榜链接
		 */
		public String achievementLink;

		public String signRuleLink;

		public String todayRecommend;

		public int todayRecommendType;

		public ArrayList<Response_40046_BookItem> todayRecommend_Books;
		public ArrayList<Response_40046_SubjectItem> todayRecommend_Subject;

		public Response_40046(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				if (reader.readInt() > 0) {
					reader.recordBegin();
					signItems = new ArrayList<ProtocolData.Response_40046_SignItem>();
					// count is reused for every list in this record. Each list is prefixed by its
					// own count, and each list is built empty before that count is read, so a zero
					// count still gives an empty list.
					int count = reader.readInt();
					for (int i = 0; i < count; i++) {
						Response_40046_SignItem item = getInstance().new Response_40046_SignItem();
						reader.recordBegin();
						item.date = reader.readString();
						item.stat = reader.readInt();
						item.weekDayNum = reader.readInt();
						item.currentDay = reader.readBool() == 1;
						item.type = reader.readInt();
						item.canLottery = reader.readBool() == 1;
						reader.recordEnd();
						signItems.add(i, item);
					}

					banners = new ArrayList<ProtocolData.Response_40046_BannerItem>();
					count = reader.readInt();
					for (int i = 0; i < count; i++) {
						Response_40046_BannerItem item = getInstance().new Response_40046_BannerItem();
						reader.recordBegin();
						item.imgUrl = reader.readString();
						item.title = reader.readString();
						item.desc = reader.readString();
						item.href = reader.readString();
						reader.recordEnd();
						banners.add(i, item);
					}
					books = new ArrayList<ProtocolData.Response_40046_BookItem>();
					count = reader.readInt();
					for (int i = 0; i < count; i++) {
						Response_40046_BookItem item = getInstance().new Response_40046_BookItem();
						reader.recordBegin();
						item.cover = reader.readString();
						item.bookName = reader.readString();
						item.href = reader.readString();
						reader.recordEnd();
						books.add( i,item);
					}

					// From here the scalars follow the server's order, not the declaration order.
					// For example, getGiftNum comes before todayGiftNum, and rank is read as a
					// float between weekTotalCoin and advTitle.
					moreLink = reader.readString();
					getGiftNum = reader.readInt();
					todayGiftNum = reader.readInt();
					canBackChance = reader.readInt();
					signCount = reader.readInt();
					weekTotalCoin = reader.readInt();
					rank = reader.readFloat();
					advTitle = reader.readString();
					advLink = reader.readString();
					isSigned = reader.readBool() == 1;
					descript = reader.readString();
					achievementLink = reader.readString();
					backCanGetExp = reader.readInt();
					backCanGetGift = reader.readInt();
					flowWx = reader.readString();
					backRule = reader.readString();
					notSignCount = reader.readInt();
					lotteryItems = new ArrayList<ProtocolData.Response_40046_LotteryItem>();
					count = reader.readInt();
					for (int i = 0; i < count; i++) {
						Response_40046_LotteryItem item = getInstance().new Response_40046_LotteryItem();
						reader.recordBegin();
						item.imgSrc = reader.readString();
						item.title = reader.readString();
						item.countStr = reader.readString();
						reader.recordEnd();
						lotteryItems.add(i, item);
					}
					lastLotteryLink = reader.readString();
					signRuleLink = reader.readString();
					moreTitle = reader.readString();
					todayRecommend = reader.readString();
					todayRecommendType = reader.readInt();
					
					// This list reuses Response_40046_BookItem with the same three reads in the
					// same order as books above. A change to that item's layout must be made in
					// both loops.
					todayRecommend_Books = new ArrayList<ProtocolData.Response_40046_BookItem>();
					count = reader.readInt();
					for (int i = 0; i < count; i++) {
						Response_40046_BookItem item = getInstance().new Response_40046_BookItem();
						reader.recordBegin();
						item.cover = reader.readString();
						item.bookName = reader.readString();
						item.href = reader.readString();
						reader.recordEnd();
						todayRecommend_Books.add(i, item);
					}
					
					todayRecommend_Subject = new ArrayList<ProtocolData.Response_40046_SubjectItem>();
					count = reader.readInt();
					for (int i = 0; i < count; i++) {
						Response_40046_SubjectItem item = getInstance().new Response_40046_SubjectItem();
						reader.recordBegin();
						item.imgSrc = reader.readString();
						item.desc = reader.readString();
						item.link = reader.readString();
						reader.recordEnd();
						todayRecommend_Subject.add(i, item);
					}

					// The ad block is the final value in the record, read through the parser for
					// Response_40046_Admob.
					admob = getParser(Response_40046_Admob.class).parse(reader);
					reader.recordEnd();
				}

			}

			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	/**
	 * Response for a portal frame: the frame title, its name, the focused form and tab, and the
	 * list of forms.
	 */
	public class Response_4000 extends SuperByteNdData 
	{
		private static final long serialVersionUID = 1L;
		/** 框架标题 */
		public String title;
		/** 框架名字 */
		public String frameName;
		/** 定位和显示的PortalForm */
		public String focusFormName;
		/** 定位显示的卡片签 */
		public int focusTabID;

		public ArrayList<PortalForm> formList;

		public Response_4000(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader aNetReader = new NetReader(data);
			if (aNetReader.check()) {
				// A first int above zero means a record follows. Otherwise every field keeps its
				// default (null or 0), and only the result state and error message below are
				// filled in.
				if (aNetReader.readInt() > 0) {
					aNetReader.recordBegin();

					// The read order is the wire order, not the declaration order. actionID,
					// applicationID and nextUpdateTimeSpan are inherited fields and come first.
					// focusTabID sits between title and frameName. Swapping two reads shifts every
					// later field.
					this.actionID = aNetReader.readString();
					this.applicationID = aNetReader.readString();
					this.nextUpdateTimeSpan = aNetReader.readInt();
					this.title = aNetReader.readString();
					this.focusTabID = aNetReader.readInt();
					this.frameName = aNetReader.readString();

					// The form list lies between frameName and focusFormName on the wire, so
					// focusFormName can only be read after the whole list has been consumed.
					this.formList = getArrayParser(PortalForm.class).parse(aNetReader);

					this.focusFormName = aNetReader.readString();
					// Every recordBegin is paired with a recordEnd at the same nesting level.
					// Dropping one leaves later reads out of step with the record boundaries.
					aNetReader.recordEnd();
				}
			}

			// This runs even when check() fails or no record is present, so callers should look at
			// resultState before trusting any field.
			resultState = aNetReader.getResult();
			errMsg = aNetReader.getErrorMsg();
		}
	}

    /**
     * Response holding a ticket count, a message, a form list and an optional hero form list.
     */
    public class Response_40006 extends BaseNdData {

        private static final long serialVersionUID = 1L;
        public int ticket;
        public String msg;
        public ArrayList<PortalForm> formList;
        public ProtocolData.HeroItemList heroList;

        public Response_40006(byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            NetReader aNetReader = new NetReader(data);
            if (aNetReader.check()) {
                if (aNetReader.readInt() > 0) {
                    aNetReader.recordBegin();

                    ticket = aNetReader.readInt();
                    msg = aNetReader.readString();

                    // The forms of this response come before the optional hero block on the wire.
                    formList = getArrayParser(PortalForm.class).parse(aNetReader);

                    if (aNetReader.readInt() > 0) {
                        // HeroItemList is an inner class, so it needs an outer instance. The
                        // shared instance from getInstance() supplies it rather than the enclosing
                        // object. heroList stays null unless its own flag int is above zero.
                        heroList = ProtocolData.getInstance().new HeroItemList();
                        aNetReader.recordBegin();
                        // The hero block is a nested record holding its own form list, read with
                        // the same array parser as the outer list.
                        heroList.formList = getArrayParser(PortalForm.class).parse(aNetReader);
                        aNetReader.recordEnd();
                    }
                    aNetReader.recordEnd();
                }
            }
            this.resultState = aNetReader.getResult();
            this.errMsg = aNetReader.getErrorMsg();
        }
    }


    public class Response_40018 extends BaseNdData {

		private static final long serialVersionUID = 1L;
		public ArrayList<BookGiftInfo> gifts;
		public ArrayList<HeroRank_40018> heroRanks;
		public int myRank;
		public int worshipToday;
		public int sendGiftBase;
		public int coin;
		public String noticeWord;
		public ArrayList<RewardNoticeItem> rewardNoticeItems;

		public Response_40018(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			// Parsing is handed to the parser obtained for this class, which fills this object
			// from the bytes. None of the reads are written out here.
			ProtocolData.this.getParser(Response_40018.class).parse(new NetReader(data), this);
		}
	}

    /**
     * A paged list of reward log entries, each read as a record of six strings.
     */
    public class Response_40017 extends BaseNdData {

        private static final long serialVersionUID = 1L;
        public BaseNdData.Pagination pageinfo;
        public ArrayList<RewardLog> content;

        public Response_40017(byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            NetReader aNetReader = new NetReader(data);
            if (aNetReader.check()) {
                if (aNetReader.readInt() > 0) {
                    aNetReader.recordBegin();
                    {
                        // The paging block is optional. When its flag int is zero or negative,
                        // pageinfo stays null while content is still created.
                        if (aNetReader.readInt() > 0) {
                            // This is BaseNdData.Pagination, not the Pagination class declared in
                            // this file.
                            pageinfo = new BaseNdData.Pagination();
                            aNetReader.recordBegin();
                            {
                                pageinfo.pageIndex = aNetReader.readInt();
                                pageinfo.pageNum = aNetReader.readInt();
                                pageinfo.pageSize = aNetReader.readInt();
                                pageinfo.recordNum = aNetReader.readInt();
                            }
                            aNetReader.recordEnd();
                        }

                        // The list is created before the count is read. A count of zero or less
                        // gives an empty list rather than null, as long as the outer record was
                        // present.
                        content = new ArrayList<ProtocolData.RewardLog>();
                        int logCount = aNetReader.readInt();
                        for (int i = 0; i < logCount; i++) {
                            // Each item is created on the shared instance because RewardLog is a
                            // non-static inner class.
                            RewardLog rewardLog = ProtocolData.getInstance().new RewardLog();
                            aNetReader.recordBegin();
                            {
                                rewardLog.resName = aNetReader.readString();
                                rewardLog.rewardNum = aNetReader.readString();
                                rewardLog.resImg = aNetReader.readString();
                                rewardLog.addTime = aNetReader.readString();
                                rewardLog.actionUrl = aNetReader.readString();
                                rewardLog.authorName = aNetReader.readString();
                            }
                            aNetReader.recordEnd();

                            // Adding at index i appends, since i always equals the list size here.
                            // With count 3 the items land at 0, 1 and 2 in wire order.
                            content.add(i, rewardLog);
                        }


                    }
                    aNetReader.recordEnd();
                }
            }
            this.resultState = aNetReader.getResult();
            this.errMsg = aNetReader.getErrorMsg();
        }

    }

    /**
     * A paged list of month ticket entries, laid out like the reward log but with ticketCount in
     * place of rewardNum.
     */
    public class Response_40016 extends BaseNdData {

        private static final long serialVersionUID = 1L;
        public BaseNdData.Pagination pageinfo;
        public ArrayList<MonthTicket> content;

        public Response_40016(byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            NetReader aNetReader = new NetReader(data);
            if (aNetReader.check()) {
                if (aNetReader.readInt() > 0) {
                    aNetReader.recordBegin();
                    {
                        // Same optional paging block as the reward log response. pageinfo is null
                        // when the flag is not positive.
                        if (aNetReader.readInt() > 0) {
                            pageinfo = new BaseNdData.Pagination();
                            aNetReader.recordBegin();
                            {
                                pageinfo.pageIndex = aNetReader.readInt();
                                pageinfo.pageNum = aNetReader.readInt();
                                pageinfo.pageSize = aNetReader.readInt();
                                pageinfo.recordNum = aNetReader.readInt();
                            }
                            aNetReader.recordEnd();
                        }
                        content = new ArrayList<ProtocolData.MonthTicket>();
                        int entryCount = aNetReader.readInt();
                        // Each ticket entry is its own record with six strings. ticketCount
                        // arrives as a string, not an int.
                        for (int i = 0; i < entryCount; i++) {
                            MonthTicket monthTicket = ProtocolData.getInstance().new MonthTicket();
                            aNetReader.recordBegin();
                            {
                                monthTicket.resName = aNetReader.readString();
                                monthTicket.ticketCount = aNetReader.readString();
                                monthTicket.resImg = aNetReader.readString();
                                monthTicket.addTime = aNetReader.readString();
                                monthTicket.actionUrl = aNetReader.readString();
                                monthTicket.authorName = aNetReader.readString();
                            }
                            aNetReader.recordEnd();
                            content.add(i, monthTicket);
                        }


                    }
                    aNetReader.recordEnd();
                }
            }
            this.resultState = aNetReader.getResult();
            this.errMsg = aNetReader.getErrorMsg();
        }

    }

    public class Response_40015 extends BaseNdData {

        private static final long serialVersionUID = 1L;
        /** 标题 */
        public String title;
        public String url;
        public String content;
        public String footer;

        public Response_40015(byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            NetReader aNetReader = new NetReader(data);
            if (aNetReader.check()) {
                if (aNetReader.readInt() > 0) {
                    aNetReader.recordBegin();
                    {
                        title = aNetReader.readString();
                        url = aNetReader.readString();
                        content = aNetReader.readString();
                        footer = aNetReader.readString();
                    }
                    aNetReader.recordEnd();
                }
            }
            this.resultState = aNetReader.getResult();
            this.errMsg = aNetReader.getErrorMsg();
        }

    }

    /**
     * Ticket details for a book, followed by a list of int config values and a trailing message.
     */
    public class Response_40013 extends BaseNdData {

        private static final long serialVersionUID = 1L;
        public String nickName;
        public String uImg;
        public int ticket;
        public String ticketHelpUrl;
        public String rewardAction;
        public String bookName;
        public String authorName;
        public int ticketMonth;
        public int ticketDay;
        public int caughtup;
        public int nextTicketCoin;
        public ArrayList<Integer> ticketCfgs;
        public String superMsg;

        public Response_40013(byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            NetReader aNetReader = new NetReader(data);
            if (aNetReader.check()) {
                if (aNetReader.readInt() > 0) {
                    aNetReader.recordBegin();
                    {
                        nickName = aNetReader.readString();
                        uImg = aNetReader.readString();
                        ticket = aNetReader.readInt();
                        ticketHelpUrl = aNetReader.readString();
                        rewardAction = aNetReader.readString();
                        bookName = aNetReader.readString();
                        authorName = aNetReader.readString();
                        ticketMonth = aNetReader.readInt();
                        ticketDay = aNetReader.readInt();
                        caughtup = aNetReader.readInt();
                        nextTicketCoin = aNetReader.readInt();

                        ticketCfgs = new ArrayList<Integer>();
                        // The ticket configuration values are bare ints, with no recordBegin or
                        // recordEnd around each one, unlike the object lists in the other
                        // responses.
                        int cfgCount = aNetReader.readInt();
                        for (int i = 0; i < cfgCount; i++) {
                            int cfg = aNetReader.readInt();
                            ticketCfgs.add(i, cfg);
                        }

                        // superMsg follows the config list on the wire, so it can only be read
                        // after all cfgCount ints.
                        superMsg = aNetReader.readString();
                    }
                    aNetReader.recordEnd();
                }
            }
            this.resultState = aNetReader.getResult();
            this.errMsg = aNetReader.getErrorMsg();
        }

    }

    /**
     * Reward choices for a book, each with a reward value and a ticket value, followed by a
     * trailing message.
     */
    public class Response_40010 extends BaseNdData {

        private static final long serialVersionUID = 1L;
        public String nickName;
        public String uImg;
        public int coin;
        public String payUrl;
        public String bookName;
        public ArrayList<RewardItem> rewards;
        public String superMsg;

        public Response_40010(byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            NetReader aNetReader = new NetReader(data);
            if (aNetReader.check()) {
                if (aNetReader.readInt() > 0) {
                    aNetReader.recordBegin();
                    {
                        nickName = aNetReader.readString();
                        uImg = aNetReader.readString();
                        coin = aNetReader.readInt();
                        payUrl = aNetReader.readString();
                        bookName = aNetReader.readString();

                        rewards = new ArrayList<RewardItem>();
                        // Each reward is a record of two ints, reward and then ticket. superMsg is
                        // read only after the loop.
                        int rewardCount = aNetReader.readInt();
                        for (int i = 0; i < rewardCount; i++) {
                            RewardItem rewardItem = ProtocolData.getInstance().new RewardItem();
                            aNetReader.recordBegin();
                            {
                                rewardItem.reward = aNetReader.readInt();
                                rewardItem.ticket = aNetReader.readInt();
                            }
                            aNetReader.recordEnd();

                            rewards.add(i, rewardItem);
                        }

                        superMsg = aNetReader.readString();
                    }
                    aNetReader.recordEnd();
                }
            }
            this.resultState = aNetReader.getResult();
            this.errMsg = aNetReader.getErrorMsg();
        }

    }

    /** 猜你喜欢：读取 bookId、bookName、authorName、imgUrl、introduce、readOnlineHref、restypecaption、sameAuthor */
    public class GuessYouLikeResponse extends BaseNdData {
        private static final long serialVersionUID = 1L;
        public ArrayList<GuessBookInfo> books;

        public GuessYouLikeResponse (byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            NetReader netReader = new NetReader(data);
            if (netReader.check()) {
                if (netReader.readInt() > 0) {
                    netReader.recordBegin();
                    // books is left null when the outer flag is not positive, and is empty when
                    // the count is zero or less.
                    books = new ArrayList<ProtocolData.GuessBookInfo>();
                    int count = netReader.readInt();
                    for (int i = 0; i < count; i++) {
                        GuessBookInfo book = ProtocolData.getInstance().new GuessBookInfo();
                        netReader.recordBegin();
                        {
                            // bookId is read as a 64-bit value to match its long field. Reading it
                            // as an int would misalign every string after it.
                            book.bookId = netReader.readInt64();
                            book.bookName = netReader.readString();
                            book.authorName = netReader.readString();
                            book.imgUrl = netReader.readString();
                            book.introduce = netReader.readString();
                            book.readOnlineHref = netReader.readString();
                            book.restypecaption = netReader.readString();
                            book.sameAuthor = netReader.readInt();
                        }

                        netReader.recordEnd();
                        books.add(i, book);
                    }

                    netReader.recordEnd();
                }
            }

            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }
    }
    /**
     * Basic book details, all read from one record.
     */
    public class BookBasicInfo extends BaseNdData {
        private static final long serialVersionUID = 1L;
        public long bookId;
        public String bookName;
        public String cName;
        public String authorName;
        public String imgUrl;
        public String introduce;
        public int star;
        public int readerNum;
        public int focusNum;
        public String updateChapter;
        public String updatetime;
        public String site;
        public String downUrl_txt;
        public int chapterNum;
        public long lastChapterId;
        public long nextChapterId;
        public String chapterName;

        public BookBasicInfo(byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            NetReader netReader = new NetReader(data);
            if (netReader.check()) {
                if (netReader.readInt() > 0) {
                    netReader.recordBegin();
                    {
                        // The read order differs from the declaration order. cName, site and
                        // downUrl_txt come last on the wire, after the chapter fields.
                        bookId = netReader.readInt64();
                        bookName = netReader.readString();
                        authorName = netReader.readString();
                        imgUrl = netReader.readString();
                        introduce = netReader.readString();
                        star = netReader.readInt();
                        readerNum = netReader.readInt();
                        focusNum = netReader.readInt();
                        updateChapter = netReader.readString();
                        updatetime = netReader.readString();
                        chapterNum = netReader.readInt();
                        // Both chapter ids are 64-bit reads, matching their long fields.
                        lastChapterId = netReader.readInt64();
                        nextChapterId = netReader.readInt64();
                        chapterName = netReader.readString();
                        cName = netReader.readString();
                        site = netReader.readString();
                        downUrl_txt = netReader.readString();
                    }

                    netReader.recordEnd();
                }
            }

            resultState = netReader.getResult();
            errMsg = netReader.getErrorMsg();
        }
    }

    public class Response_33001 extends BaseNdData {
        private static final long serialVersionUID = 1L;
        public ArrayList<IconTextItem> iconTextItems;
        public ArrayList<IconTextItem> iconVipTextItems;
        public ArrayList<VipBannerItem> banners;

        public UserInfo1 uInfo;
        public VipRewardTask rewardTask;

        public UserInfo1 vipUInfo;
        public VipRewardTask rewardTaskVip;

        public VipCateForm cateForm;

        public BookForm bookListForm;

        public int showVipView;

        public Response_33001(byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            // As with the other delegated responses, the parser for this class fills every field,
            // including the nested VIP forms and user blocks.
            ProtocolData.this.getParser(Response_33001.class).parse(new NetReader(data), this);
        }
    }

    public class VipBannerItem {
        public String imgUrl;
        public String url;
    }

    public class BookForm {
        public String title;
        public String moreUrl;
        public String moreText;
        public ArrayList<VipBookItem> books;
    }

    public class VipBookItem {
        public String cover;
        public String bookName;
        public String url;
        public long bookId;
    }

    public class Response_33002 extends BaseNdData {

        private static final long serialVersionUID = 1L;
        public long cfgId;
        public String rule;
        public ArrayList<Response_33002_Book> books;

        public Response_33002(byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            // This response is also delegated to the parser for its class instead of being read
            // field by field here.
            ProtocolData.this.getParser(Response_33002.class).parse(new NetReader(data), this);
        }

    }

    /**
     * A paged list of friend entries.
     */
    public class Response_40022 extends BaseNdData {
        private static final long serialVersionUID = 1L;

        public BaseNdData.Pagination pageinfo;
        public ArrayList<FriendInfo> frients;

        public Response_40022(byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            NetReader aNetReader = new NetReader(data);
            if (aNetReader.check()) {
                if (aNetReader.readInt() > 0) {
                    aNetReader.recordBegin();
                    {
                        // The optional paging block again. pageinfo is null unless the flag int is
                        // above zero.
                        if (aNetReader.readInt() > 0) {
                            pageinfo = new BaseNdData.Pagination();
                            aNetReader.recordBegin();
                            {
                                pageinfo.pageIndex = aNetReader.readInt();
                                pageinfo.pageNum = aNetReader.readInt();
                                pageinfo.pageSize = aNetReader.readInt();
                                pageinfo.recordNum = aNetReader.readInt();
                            }
                            aNetReader.recordEnd();
                        }

                        // The field is spelled frients, and the name is used as it stands.
                        frients = new ArrayList<ProtocolData.FriendInfo>();
                        int friendCount = aNetReader.readInt();
                        for (int i = 0; i < friendCount; i++) {
                            FriendInfo friend = ProtocolData.getInstance().new FriendInfo();
                            aNetReader.recordBegin();
                            {
                                friend.nickName = aNetReader.readString();
                                friend.img = aNetReader.readString();
                                friend.actionUrl = aNetReader.readString();
                                friend.vIPImg = aNetReader.readString();
                                {
                                    // readBool yields an int here. Only a value of exactly 1
                                    // becomes true; 0, 2 or any other value gives false.
                                    int tmpInt = aNetReader.readBool();
                                    //int转bool
                                    friend.isNewFans = tmpInt == 1;
                                }
                                // sex and isVip stay as raw ints, so no mapping is applied to
                                // them.
                                friend.sex = aNetReader.readInt();
                                friend.isVip = aNetReader.readInt();
                                friend.headFrameUrl = aNetReader.readString();
                            }
                            aNetReader.recordEnd();

                            frients.add(i, friend);
                        }
                    }
                    aNetReader.recordEnd();
                }
            }

            this.resultState = aNetReader.getResult();
            this.errMsg = aNetReader.getErrorMsg();
        }

    }

    /**
     * A list of users together with the gifts each one sent, followed by a total count and a tab
     * button.
     */
    public class Response_40021 extends BaseNdData {
        private static final long serialVersionUID = 1L;
        public ArrayList<GiftUserItem> items;
        public int recordCount;
        public String tabButtonCaption;
        public String tabButtonAction;

        public Response_40021(byte[] data) {
            super(data);
        }

        @Override
        void parseData(byte[] data) {
            NetReader aNetReader = new NetReader(data);
            if (aNetReader.check()) {
                if (aNetReader.readInt() > 0) {
                    aNetReader.recordBegin();
                    {
                        // Each gift user record holds a nested list of gift records, so the begin
                        // and end calls nest two levels deep.
                        items = new ArrayList<GiftUserItem>();
                        int userCount = aNetReader.readInt();
                        for (int i = 0; i < userCount; i++) {
                            GiftUserItem user = ProtocolData.getInstance().new GiftUserItem();
                            aNetReader.recordBegin();
                            {
                                user.headImg = aNetReader.readString();
                                user.name = aNetReader.readString();

                                user.gifts = new ArrayList<UserGiftInfo>();
                                // The inner gift count is read inside the user record. With a
                                // count of 2, two img and num pairs follow before rank is read.
                                int giftCount = aNetReader.readInt();
                                for (int j = 0; j < giftCount; j++) {
                                    UserGiftInfo gift = ProtocolData.getInstance().new UserGiftInfo();
                                    aNetReader.recordBegin();
                                    {
                                        gift.img = aNetReader.readString();
                                        gift.num = aNetReader.readInt();
                                    }
                                    aNetReader.recordEnd();

                                    user.gifts.add(j, gift);
                                }
                                // rank and the fields after it come after the nested gift list on
                                // the wire, so the inner loop must run first.
                                user.rank = aNetReader.readInt();
                                user.levelImgUrl = aNetReader.readString();
                                user.userNameHref = aNetReader.readString();
                                user.isVip = aNetReader.readInt();
                                user.headFrameUrl = aNetReader.readString();
                            }
                            aNetReader.recordEnd();

                            items.add(i, user);

                        }
                        // recordCount and both tab button strings follow the entire item list
                        // inside the outer record.
                        recordCount = aNetReader.readInt();
                        tabButtonCaption = aNetReader.readString();
                        tabButtonAction = aNetReader.readString();
                    }
                    aNetReader.recordEnd();
                }
            }
            this.resultState = aNetReader.getResult();
            this.errMsg = aNetReader.getErrorMsg();
        }

    }

	//20018书籍购买返回
	public class Action_20018_Response extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Action_20018_Response(byte[] buf) {
			super(buf);
		}

		void parseData(byte[] buf) {
			// Field reading is delegated to the parser obtained for this class, which fills this
			// instance from the reader.
			ProtocolParser<Action_20018_Response> parser = getParser(Action_20018_Response.class);
			NetReader nReader = new NetReader(buf);	        
			parser.parse(nReader, Action_20018_Response.this);
		}
		//出参
        public int giftMoney;
		
        public int money;
		
		public boolean hasBought;
		
		public String speedDetailedDescription;
		
		public String speedDescription;
		
		public int need;
		
		public boolean isMoneyEnough;
		
		public boolean isDoubleGift;
		
		public int statues;
		//广告模式
		public Response_20002_AdReadMode adReadMode;
		
		//余额不足
		public Response_20002_AmountNotEnough forAmountNotEnough;
		
		//是否广告模式
		public boolean isAdReadMode;
		
		public Response_20002_Admob admob;
		
		//锁类型
		public int lockType;
		
		public String  downloadUrl;
		
		public String txtDownloadUrl;
		
        public String prompt;
        
		public AdmobAdDto20018 admobAdNew;
		
		public String message;
		
		public List<MulityWMLInfo> pandaMulityWMLInfoList;
		
		public ChapterExclusivelyGiftResponse exclusivelyGiftResponse;

	}

	public class ChapterExclusivelyGiftResponse {
		// 是否指定打赏
		public boolean useExclusivelyGift;
		// 默认打赏数量
		public int exclusivelyGiftNum;
		// 提示语句
		public String exclusivelyGiftStr;
	}

	public class Response_20019 extends BaseNdData {
		private static final long serialVersionUID = 1L;
		
		//返回出参
		public String index;
		public String license;
		public String coin;
		public String third_id;
		//币原价
		public String coin_original;
		public String id;
		public String name;
		//音频列表
		public ArrayList<Response_1009_VoiceInfo> voices;
		
		//构造函数
		public Response_20019(byte[] buf) {
			super(buf);
		}

		@Override
		void parseData(byte[] buf) {
			NetReader reader = new NetReader(buf);
			// check() runs first, so the record count is consumed only from a reply that passes
			// it. With a zero or negative count no field is set and voices stays null. resultState
			// and errMsg below are set on every path, failure included.
			if(reader.check() &&  reader.readInt() > 0){
				reader.recordBegin();
				// Reads must follow the wire order, which differs from the field order above. id
				// and name come first; index and third_id come after the voice list. Moving one
				// read shifts every later value.
				id = reader.readString();
				name = reader.readString();
				license = reader.readString();
				coin = reader.readString();
				coin_original = reader.readString();
				voices = new ArrayList<Response_1009_VoiceInfo>();
				int count = reader.readInt();
				// Each voice sits in its own record. A count of zero or less leaves voices as an
				// empty list rather than null. add(i, info) appends, since the list size equals i
				// at that point.
				for(int i = 0;i < count;i++){
					// The item classes are non-static inner classes, so creating one needs an
					// enclosing ProtocolData; getInstance() supplies it.
					Response_1009_VoiceInfo info = ProtocolData.getInstance().new Response_1009_VoiceInfo();
					reader.recordBegin();
					info.voice_url = reader.readString();
					info.voice_length = reader.readInt();
					info.voice_size = reader.readString();
					reader.recordEnd();
					voices.add(i,info);
				}
				index = reader.readString();
				third_id = reader.readString();
				reader.recordEnd();
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	
	public class Response_30010 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_30010(byte[] buf) {
			super(buf);
		}
	
		void parseData(byte[] buf) {
			ProtocolParser<Response_30010> parser = getParser(Response_30010.class);
			NetReader reader = new NetReader(buf);	              
			parser.parse(reader, Response_30010.this);		
		}
		public ArrayList<Response_30010_GiftImg> giftImgList;
	    public Response_30010_CommentItem authorComment;
	    public ArrayList<Response_30010_CommentItem> selectedComment;
	    public int chapterCommentCount;
	    public int chapterSupportNum;
	    public Response_30010_ShopGoodsInfo shopGoodsInfo;
	    public ArrayList<Response_30010_FootLink> footLinks;
	    public Response_30010_Vip vip;
		
		
	}

	public class MyCommentResponse extends BaseNdData{
		private static final long serialVersionUID = 1L;

		public MyCommentResponse(byte[] buf) {
			super(buf);
		}
		public ArrayList<MyCommentItem> myComments;
		public BaseNdData.Pagination pageinfo;
		void parseData(byte[] buf) {
			NetReader reader = new NetReader(buf);
			if(reader.check() &&  reader.readInt() > 0){				
				reader.recordBegin();
				myComments = new ArrayList<MyCommentItem>();
				int count = reader.readInt();
				for(int i = 0;i < count;i++){
					MyCommentItem item = ProtocolData.getInstance().new MyCommentItem();				
					reader.recordBegin();
					item.id = reader.readInt64();
					item.senderId = reader.readInt64();
					item.senderName = reader.readString();
					item.senderHeader = reader.readString();
					item.title = reader.readString();
					item.content = reader.readString();
					item.score = reader.readInt();
					item.sendTime = reader.readString();
					item.supportNum = reader.readInt();
					item.replyNum = reader.readInt();
					// commentUrl comes before detailUrl on the wire, the reverse of the field
					// order in MyCommentItem.
					item.commentUrl = reader.readString();
					item.detailUrl = reader.readString();
					item.replyUrl = reader.readString();
					item.childType = reader.readInt();
					item.userNameHref = reader.readString();
					// A positive flag means a child record follows. Otherwise child stays null and
					// no child fields are consumed.
					if(reader.readInt() > 0){
						item.child = ProtocolData.getInstance().new CommentChildItem();
						reader.recordBegin();
						item.child.senderId = reader.readInt64();
						item.child.senderName = reader.readString();
						item.child.img = reader.readString();
						item.child.title = reader.readString();
						item.child.content = reader.readString();
						item.child.score = reader.readInt();
						item.child.sendTime = reader.readString();
						item.child.readerUrl = reader.readString();
						item.child.userNameHref = reader.readString();
						// In this reply bookName is the last child field. The 30019 and 30020
						// children read it earlier, followed by toName.
						item.child.bookName = reader.readString();
						reader.recordEnd();
					}
					reader.recordEnd();
					myComments.add(i,item);
				}
				
				// Pagination is optional. With a flag of zero or less, pageinfo stays null.
				if(reader.readInt() > 0){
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
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	
	public class Response_30020 extends BaseNdData{
		public Response_30020(byte[] buf) {
			super(buf);
		}
		private static final long serialVersionUID = 1L;
		public ArrayList<Response_30020_Item> myComments;
		public BaseNdData.Pagination pageinfo;
		void parseData(byte[] buf) {
			NetReader reader = new NetReader(buf);
			if(reader.check() &&  reader.readInt() > 0){				
				reader.recordBegin();
				myComments = new ArrayList<Response_30020_Item>();
				int count = reader.readInt();
				for(int i = 0;i < count;i++){
					Response_30020_Item item = ProtocolData.getInstance().new Response_30020_Item();				
					reader.recordBegin();
					item.id = reader.readInt64();
					item.senderId = reader.readInt64();
					item.senderName = reader.readString();
					item.senderHeader = reader.readString();
					item.title = reader.readString();
					item.content = reader.readString();
					item.score = reader.readInt();
					item.sendTime = reader.readString();
					item.supportNum = reader.readInt();
					item.replyNum = reader.readInt();
					item.commentUrl = reader.readString();
					item.replyUrl = reader.readString();
					item.childType = reader.readInt();
					item.userNameHref = reader.readString();
					if(reader.readInt() > 0){
						item.child = ProtocolData.getInstance().new Response_30020_ChildItem();
						reader.recordBegin();
						item.child.senderId = reader.readInt64();
						item.child.senderName = reader.readString();
						item.child.img = reader.readString();
						item.child.title = reader.readString();
						item.child.content = reader.readString();
						item.child.score = reader.readInt();
						item.child.sendTime = reader.readString();
						item.child.readerUrl = reader.readString();
						item.child.userNameHref = reader.readString();
						item.child.bookName = reader.readString();
						item.child.toName = reader.readString();
						reader.recordEnd();
					}
					// In this reply detailUrl, isVip and headFrameUrl follow the child block, so
					// they are read after it. 30019 has the same layout plus a trailing toName.
					item.detailUrl = reader.readString();
					item.isVip = reader.readInt();
					item.headFrameUrl = reader.readString();
					reader.recordEnd();
					myComments.add(i,item);
				}
				
				if(reader.readInt() > 0){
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
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
	
	public class Response_30019 extends BaseNdData{
		public Response_30019(byte[] buf) {
			super(buf);
		}
		private static final long serialVersionUID = 1L;
		public ArrayList<Response_30019_Item> myComments;
		public BaseNdData.Pagination pageinfo;
		void parseData(byte[] buf) {
			NetReader reader = new NetReader(buf);
			if(reader.check() &&  reader.readInt() > 0){				
				reader.recordBegin();
				myComments = new ArrayList<Response_30019_Item>();
				int count = reader.readInt();
				for(int i = 0;i < count;i++){
					Response_30019_Item item = ProtocolData.getInstance().new Response_30019_Item();				
					reader.recordBegin();
					item.id = reader.readInt64();
					item.senderId = reader.readInt64();
					item.senderName = reader.readString();
					item.senderHeader = reader.readString();
					item.title = reader.readString();
					item.content = reader.readString();
					item.score = reader.readInt();
					item.sendTime = reader.readString();
					item.supportNum = reader.readInt();
					item.replyNum = reader.readInt();
					item.commentUrl = reader.readString();
					item.replyUrl = reader.readString();
					item.childType = reader.readInt();
					item.userNameHref = reader.readString();
					if(reader.readInt() > 0){
						item.child = ProtocolData.getInstance().new Response_30019_ChildItem();
						reader.recordBegin();
						item.child.senderId = reader.readInt64();
						item.child.senderName = reader.readString();
						item.child.img = reader.readString();
						item.child.title = reader.readString();
						item.child.content = reader.readString();
						item.child.score = reader.readInt();
						item.child.sendTime = reader.readString();
						item.child.readerUrl = reader.readString();
						item.child.userNameHref = reader.readString();
						item.child.bookName = reader.readString();
						item.child.toName = reader.readString();
						reader.recordEnd();
					}
					item.detailUrl = reader.readString();
					item.isVip = reader.readInt();
					item.headFrameUrl = reader.readString();
					// toName is the last field of each 30019 item and the one field it carries
					// beyond the 30020 item.
					item.toName = reader.readString();
					reader.recordEnd();
					myComments.add(i,item);
				}
				
				if(reader.readInt() > 0){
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
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_30014 extends BaseNdData{
		public Response_30014(byte[] buf) {
			super(buf);
		}
		private static final long serialVersionUID = 1L;
		public int newNum;
		void parseData(byte[] buf) {
			NetReader reader = new NetReader(buf);
			if(reader.check() &&  reader.readInt() > 0){				
				reader.recordBegin();
				// The reply carries a single int inside the record.
				newNum = reader.readInt();
				reader.recordEnd();
			}	
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	
	public class Response_30013 extends BaseNdData{
		public Response_30013(byte[] buf) {
			super(buf);
		}
		private static final long serialVersionUID = 1L;
		public ArrayList<Response_30010_CommentItem> selected;
		public ArrayList<Response_30010_CommentItem> normal;
		public int normalNum;
		void parseData(byte[] buf) {
			NetReader reader = new NetReader(buf);
			if(reader.check() &&  reader.readInt() > 0){				
				reader.recordBegin();
				// normalNum comes ahead of both lists. selected and normal are then read back to
				// back, each preceded by its own count.
				normalNum = reader.readInt();
				selected = new ArrayList<Response_30010_CommentItem>();
				int count = reader.readInt();
				for(int i = 0;i < count;i++){
					Response_30010_CommentItem item = ProtocolData.getInstance().new Response_30010_CommentItem();				
					reader.recordBegin();
					item.id = reader.readInt64();
					item.name = reader.readString();
					item.imgUrl = reader.readString();
					item.date = reader.readString();
					item.comment = reader.readString();
					item.supportNum = reader.readInt();	
					item.giftMsg = reader.readString();
					item.recommendWord = reader.readString();
					item.reLinkWord = reader.readString();
					// recBook is not read here, so it stays null in items from this reply.
					item.reLink = reader.readString();
					reader.recordEnd();
					selected.add(i,item);
				}
				
				// normal is built even when selected is empty, so both lists are non-null after a
				// successful parse.
				normal = new ArrayList<Response_30010_CommentItem>();
				int count1 = reader.readInt();
				for(int i = 0;i < count1;i++){
					Response_30010_CommentItem item = ProtocolData.getInstance().new Response_30010_CommentItem();				
					reader.recordBegin();
					item.id = reader.readInt64();
					item.name = reader.readString();
					item.imgUrl = reader.readString();
					item.date = reader.readString();
					item.comment = reader.readString();
					item.supportNum = reader.readInt();	
					item.giftMsg = reader.readString();
					item.recommendWord = reader.readString();
					item.reLinkWord = reader.readString();
					item.reLink = reader.readString();
					reader.recordEnd();
					normal.add(i,item);
				}
				reader.recordEnd();
			}	
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response90080ReadBackgroundDto {
		public String core12Config;
		public int id;
		public int isUse;
		public int mode;
		public String readBackImg;
		public String thumbnailImg;
	}

	public class Response90080 extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public ArrayList<Response90080ReadBackgroundDto> hasBuyReadBackList;

		public Response90080(byte[] buf) {
			super(buf);
		}

		@Override
		void parseData(byte[] buf) {
			// Field reading is delegated to the parser obtained for Response90080, with a reader
			// over the whole buffer.
			ProtocolData.this.getParser(Response90080.class).parse(new NetReader(buf), this);
		}
	}

	public class Response_9002 extends SuperByteNdData {
		private static final long serialVersionUID = 1L;
		public ArrayList<PortalItem_Style7> controls;
		public String focusFormName;
		public int focusTabID;
		public ArrayList<PortalForm> formList;
		public String frameName;
		public int isSortAsc;
		public String title;

		public Response_9002(byte[] buf) {
			super(buf);
		}

		@Override
		void parseData(byte[] buf) {
			NetReader reader = new NetReader(buf);
			if (reader.check() && reader.readInt() > 0) {
				reader.recordBegin();
				// actionID, applicationID and nextUpdateTimeSpan are inherited fields that lead
				// the record, ahead of this class's own fields.
				actionID = reader.readString();
				applicationID = reader.readString();
				nextUpdateTimeSpan = reader.readInt();
				title = reader.readString();
				focusTabID = reader.readInt();
				frameName = reader.readString();
				// formList and controls are read by array parsers from the same reader, between
				// plain reads. Their place in the sequence is fixed by the wire layout.
				formList = ProtocolData.this.getArrayParser(PortalForm.class).parse(reader);
				focusFormName = reader.readString();
				controls = ProtocolData.this.getArrayParser(PortalItem_Style7.class).parse(reader);
				isSortAsc = reader.readInt();
				reader.recordEnd();
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_20026 extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public Response_20002_AdReadMode adReadMode;
		public boolean isAdReadMode;
		public int need;

		public Response_20026(byte[] buf) {
			super(buf);
		}

		@Override
		void parseData(byte[] buf) {
			NetReader reader = new NetReader(buf);
			// 余额不足(10011)时同样带有数据
			if (reader.check() || reader.getResult() == 10011) {
				if (reader.readInt() > 0) {
					reader.recordBegin();
					need = reader.readInt();
					isAdReadMode = reader.readBool() == 1;
					adReadMode = (Response_20002_AdReadMode) ProtocolData.this.getParser(Response_20002_AdReadMode.class)
							.parse(reader);
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class GetBookGiftRankResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public GetBookGiftRankResponse(byte[] buf) {
			super(buf);
		}

		@Override
		void parseData(byte[] buf) {
			NetReader reader = new NetReader(buf);
			if (reader.check() && reader.readInt() > 0) {
				// The record is opened and closed without reading any fields. Only the result code
				// and error message are kept.
				reader.recordBegin();
				reader.recordEnd();
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class BuyFullBookResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;
		public Response_8002_Book book;
		public String downloadUrl;
		public int giftMoney;
		public String imgUrl;
		public String linkUrl;
		public int money;
		public int need;

		public BuyFullBookResponse(byte[] buf) {
			super(buf);
		}

		@Override
		void parseData(byte[] buf) {
			NetReader reader = new NetReader(buf);
			// Result 10011 is let through as in Response_20026, so balance and need figures arrive
			// with that error code. Because && short-circuits, the count is read only when the
			// first test passes. A count of zero or less leaves every field at its default, with
			// book null.
			if ((reader.check() || reader.getResult() == 10011) && reader.readInt() > 0) {
				reader.recordBegin();
				downloadUrl = reader.readString();
				imgUrl = reader.readString();
				linkUrl = reader.readString();
				money = reader.readInt();
				giftMoney = reader.readInt();
				need = reader.readInt();
				book = (Response_8002_Book) ProtocolData.this.getParser(Response_8002_Book.class).parse(reader);
				reader.recordEnd();
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}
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

    /**
     * Response carrying an account name and a 64-bit account id.
     */
    public class GetRndAccountResponse extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        public long accountId;
        public String account;

        public GetRndAccountResponse(byte[] buf)
        {
            super(buf);
        }

        /**
         * Standard layout: a check, a record count, at most one main record, then the result code
         * and message. Reads are sequential, so field order must match the wire exactly. One
         * missing or extra read shifts every later value.
         */
        @Override
        void parseData(byte[] buf) {
            NetReader prot = new NetReader(buf);
            // When check fails, no payload is read, and only the result code and message are
            // taken.
            if(prot.check())
            {
                // A count of zero or below means the response carries no main record. All data
                // fields then keep their Java defaults.
                int size = prot.readInt();
                if(size>0)
                {
                    prot.recordBegin();

                    // The account string comes before the id on the wire, even though the fields
                    // are declared the other way round.
                    account=prot.readString();
                    accountId = prot.readInt64();

                    prot.recordEnd();
                }
                // The result code and message are read after the record is closed. They are set in
                // both branches, so callers can always inspect them.
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
            else
            {
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
        }
    }
    
    /**
     * Response carrying only a book name.
     */
    public class ChatGetBookNameResponse extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /**书名*/
        public String book_Name;

        public ChatGetBookNameResponse(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader prot = new NetReader(buf);
            if(prot.check())
            {
                int size = prot.readInt();
                if(size>0)
                {
                    prot.recordBegin();

                    this.book_Name = prot.readString();

                    prot.recordEnd();
                }
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
            else
            {
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
        }
    }

    /**
     * A single search hit: one book with its cover, author, word count and brief.
     */
    public class ChatSearchResponse extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /**书籍ID*/
        public long book_Id;
        /**封面*/
        public String cover_Image;
        /**书名*/
        public String book_Name;
        /**作者名*/
        public String author_Name;
        /**字数*/
        public int length;
        /**简介*/
        public String brief;

        public ChatSearchResponse(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader prot = new NetReader(buf);
            if(prot.check())
            {
                int size = prot.readInt();
                if(size>0)
                {
                    prot.recordBegin();

                    // The wire order is id, cover, name, author, word count, brief. The reads must
                    // follow this order.
                    book_Id = prot.readInt64();
                    cover_Image = prot.readString();
                    book_Name = prot.readString();
                    author_Name = prot.readString();
                    length = prot.readInt();
                    brief = prot.readString();

                    prot.recordEnd();
                }
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
            else
            {
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
        }
    }
    
    /**
     * Sign-in result: a flag, followed by nine int rewards in three groups of three (normal, card,
     * extra).
     */
    public class Response_6001 extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /*
         * 是否已签到
         * */
        public boolean isSign;
        /*
         * 签到赠送点券
         * */
        public int gainGift;
        /*
         * 签到赠送金钱
         * */
        public int gainMoney;
        /*
         * 签到赠送积分
         * */
        public int gainJiFen;
        /*
         * 签到卡赠送点券
         * */
        public int signCardGainGift;
        /*
         * 签到卡赠送金钱
         * */
        public int signCardGainMoney;
        /*
         * 签到卡赠送积分
         * */
        public int signCardGainJiFen;
        /*
         * 额外赠送的点券
         * */
        public int extGainGift;
        /*
         * 额外赠送的金钱 
         * */
        public int extGainMoney;
        /*
         * 额外赠送的积分
         * */
        public int extGainJiFen;

        public Response_6001(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);
            if (reader.check()) {
                int listSize = reader.readInt();
                if (listSize > 0) {
                    reader.recordBegin();

                    // readBool is compared with 1, so only the value 1 gives true. Zero, or any
                    // other value, gives false.
                    isSign = reader.readBool() == 1;
                    gainGift = reader.readInt();
                    gainMoney = reader.readInt();
                    gainJiFen = reader.readInt();
                    signCardGainGift = reader.readInt();
                    signCardGainMoney = reader.readInt();
                    signCardGainJiFen = reader.readInt();
                    extGainGift = reader.readInt();
                    extGainMoney = reader.readInt();
                    extGainJiFen = reader.readInt();
                    reader.recordEnd();
                }
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            } else {
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
        }
    }

    /**
     * Response with a single download permission flag.
     */
    public class CheckCanDownloadResponse extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /*
         * 是否可以下载
         * */
        public boolean canDownload;

        public CheckCanDownloadResponse(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);
            if (reader.check()) {
                int listSize = reader.readInt();
                if (listSize > 0) {
                    reader.recordBegin();
                    // canDownload stays false when the record is absent. Callers cannot tell "not
                    // allowed" apart from "no data".
                    canDownload = reader.readBool() == 1;
                    reader.recordEnd();
                }
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            } else {
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
        }
    }

    /**
     * Sign-in status together with the sign detail list and the recommended books. Both lists are
     * inside the main record.
     */
    public class Response_6002 extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /*
        * 是否已经签到
        * */
        public boolean hasSigned;
        /*
         * 签到详情列表
         * */
        public ArrayList<SignItem1> items;
        /*
        * 签到推荐书列表
        * */
        public ArrayList<BookInfo> books;

        public Response_6002(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);
            if (reader.check()) {
                int listSize = reader.readInt();
                if (listSize > 0) {
                    reader.recordBegin();

                    hasSigned = reader.readBool() == 1;
                    // The list is created before its count is read. A zero count gives an empty
                    // list, while a missing main record leaves it null.
                    items = new ArrayList<SignItem1>();
                    int size = reader.readInt();

                    for (int i = 0; i < size; i++) {
                        // Each element is wrapped in its own record, separate from the enclosing
                        // one.
                        reader.recordBegin();
                        // SignItem1 is a non-static inner class, so it needs an enclosing
                        // ProtocolData. getInstance() supplies that enclosing object.
                        SignItem1 signItem = getInstance().new SignItem1();
                        signItem.title = reader.readString();
                        signItem.gainGift = reader.readInt();
                        signItem.gainMoney = reader.readInt();
                        signItem.gainJiFen = reader.readInt();
                        signItem.signCardGainGift = reader.readInt();
                        signItem.signCardGainMoney = reader.readInt();
                        signItem.signCardGainJiFen = reader.readInt();
                        signItem.extGainGift = reader.readInt();
                        signItem.extGainMoney = reader.readInt();
                        signItem.extGainJiFen = reader.readInt();
                        reader.recordEnd();

                        // Because i always equals the current size, add(i, x) here works like
                        // add(x).
                        items.add(i, signItem);
                    }

                    books = new ArrayList<BookInfo>();
                    // The same count variable is reused for the book list. The books come right
                    // after the last sign item.
                    size = reader.readInt();

                    for (int i = 0; i < size; i++)
                    {
                        reader.recordBegin();
                        BookInfo bookInfo = getInstance().new BookInfo();
                        bookInfo.bookId = reader.readInt64();
                        bookInfo.bookName = reader.readString();
                        bookInfo.authorName = reader.readString();
                        bookInfo.imgUrl = reader.readString();
                        bookInfo.introduce = reader.readString();
                        bookInfo.readOnlineHref = reader.readString();
                        reader.recordEnd();

                        books.add(i, bookInfo);
                    }

                    // The outer record closes only after both lists, so both lists are inside it.
                    reader.recordEnd();
                }
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            } else {
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
        }
    }

    /**
     * Book list followed by a pop list, both inside the main record.
     */
    public class Response_8002 extends BaseNdData
    {
        private static final long serialVersionUID = 1L;

        public ArrayList<Response_8002_Book> list;

        public ArrayList<Response_40038_PopInfo> popList;

        public Response_8002(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);

            if(reader.check())
            {
                int mainLength = reader.readInt();

                if (mainLength > 0)
                {
                    reader.recordBegin();

                    //bookList
                    ProtocolArrayParser<Response_8002_Book> arrayBook = getArrayParser(Response_8002_Book.class);
                    // The array parser reads the book count and the book records itself. It leaves
                    // the reader at the start of the pop count.
                    list = arrayBook.parse(reader);

                    //popList
                    popList = new ArrayList<Response_40038_PopInfo>();
                    // The pop list is read by hand right after the books. Its layout matches
                    // Response_40038_PopInfo field by field, in the order read below.
                    int popLength = reader.readInt();

                    for (int i = 0; i < popLength; i++)
                    {
                        reader.recordBegin();

                        Response_40038_PopInfo item = getInstance().new Response_40038_PopInfo();

                        item.id = reader.readInt64();
                        item.imgSrc = reader.readString();
                        item.beginTime = reader.readString();
                        item.endTime = reader.readString();
                        item.href = reader.readString();
                        item.activityName = reader.readString();

                        reader.recordEnd();

                        popList.add(i, item);
                    }

                    reader.recordEnd();
                }

                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
            else {
                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
        }
    }
    
    /**
     * Device entry. No parsing code is shown here, so it is filled only through the parser in
     * Response_6011.
     */
    public class Response_6011_Item
    {
        /*
         * 唯一识别号
         * */
        public String deviceGuid;
        /*
         * 设备名称
         * */
        public String deviceName;
        /*
         * 是否封停
         * */
        public boolean isBlock;
        /*
         * 登录时间
         * */
        public String lastLoginTime;
        /*
         * 设备类型
         * */
        public int mt;
    }

    /**
     * VIP flag, VIP device id and device list, all filled by the generic parser.
     */
    public class Response_6011 extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /*
         * 是否是vip客户
         * */
        public boolean isVip;
        /*
         * 手机串号
         * */
        public String vipDeviceGuid;

        /*
         * 设备列表
         * */
        public ArrayList<Response_6011_Item> items;

        public Response_6011(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf)
        {
            // The whole body is delegated to the parser obtained for this class. Which fields get
            // filled depends on that parser, not on any code in this class.
            ProtocolParser<Response_6011> parser = getParser(Response_6011.class);
            parser.parse(new NetReader(buf), this);
        }
    }

    /**
     * A book list wrapped in the main record. Each book is in its own record.
     */
    public class Response_6009 extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /*
         * 书籍列表
         * */
        public ArrayList<BookItem> books;

        public Response_6009(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);
            if(reader.check())
            {
                int listSize = reader.readInt();
                if (listSize > 0) {
                    reader.recordBegin();

                    books = new ArrayList<BookItem>();
                    int size = reader.readInt();
                    for (int i = 0; i < size; i++) {
                        reader.recordBegin();
                        BookItem bookItem = getInstance().new BookItem();
                        // There are two book ids and two chapter ids, each read as 64-bit values.
                        // Their order on the wire is: book ids, name, type, time, count, site,
                        // links, then chapter ids.
                        bookItem.changduBookId = reader.readInt64();
                        bookItem.androidBookId = reader.readInt64();
                        bookItem.bookName = reader.readString();
                        bookItem.restype = reader.readInt();
                        bookItem.lastUpdateTime = reader.readString();
                        bookItem.chapterNum = reader.readInt();
                        bookItem.siteId = reader.readInt();
                        bookItem.href = reader.readString();
                        bookItem.imgUrl = reader.readString();
                        bookItem.changduChapterId = reader.readInt64();
                        bookItem.androidChapterId = reader.readInt64();
                        bookItem.chapterName = reader.readString();
                        reader.recordEnd();
                        books.add(i,bookItem);
                    }
                    reader.recordEnd();
                }
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
            else
            {
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
        }
    };

    /**
     * List of error types, filled by the generic parser.
     */
    public class Response_8100 extends BaseNdData
    {
        /**
         * 报错内容
         */
        public ArrayList<ErrorType> errorTypes;

        /**
         * 解析"8100"的输出
         * @param buf
         */
        public Response_8100(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            // The body is delegated to the class parser, as in Response_6011.
            ProtocolParser<Response_8100> parser = getParser(Response_8100.class);
            parser.parse(new NetReader(buf), this);
        }
    }

    public class ErrorType
    {
        /**
         * 错误类型 ID
         */
        public long id;
        /**
         * 错误类型名称
         */
        public String errorTypeName;
    }


    /**
     * The pagination field uses BaseNdData.Pagination, not the Pagination class declared in this
     * file.
     */
    public class Response_6799 extends BaseNdData
    {
        /**
         * 分页信息
         */
        public BaseNdData.Pagination pagination;

        public int replyNum;

        public String title;

        public List<CommentDataList> commentDataList;


        public Response_6799(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            // The body is delegated to the class parser, as in Response_6011.
            ProtocolParser<Response_6799> parser = getParser(Response_6799.class);
            parser.parse(new NetReader(buf), this);
        }
    }

    /**
     * Tab counts arrive as strings, while the book id is a 64-bit number.
     */
    public class Response_6660 extends BaseNdData
    {
        /**
         * 各个Tab的数量
         */
        public String commentCount;
        public String fansCount;
        /*
         * 书评对应的书 ID
         * */
        public long bookId;
        /*
         * 书籍封面
         * */
        public String bookCover;
        /*
         * 书籍名
         * */
        public String bookName;
        /*
         * 是否是作者
         * */
        public boolean isAuthor;
        public Response_6660(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            // The body is delegated to the class parser, as in Response_6011.
            ProtocolParser<Response_6660> parser = getParser(Response_6660.class);
            parser.parse(new NetReader(buf), this);
        }
    }

    /**
     * Message status plus an optional comment, an optional reply and a nested comment list. All of
     * these sit inside one main record.
     */
    public class Response_7701 extends SuperByteNdData
    {
        private static final long serialVersionUID = 1L;

        // 返回与请求应用标识一致的提示消息
        public String message;
        // 获取当前应用的新消息状态
        public int actionNewStatus;
        // 消息提示数量
        public long actionNewCount;
        // 消息提示数量的量纲
        public String actionNewCountString;

        public H5ReturnComment comment;

        public H5ReturnReply reply;

        public ArrayList<CommentDataList> commentDataList;

        public Response_7701(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);

            if(reader.check())
            {
                int mainLength = reader.readInt();

                if (mainLength > 0) {
                    reader.recordBegin();
                    // These three fields belong to the superclass, and the server sends them first
                    // in this response.
                    actionID = reader.readString();//请求应用标识
                    applicationID = reader.readString(); //响应的应用标识
                    nextUpdateTimeSpan = reader.readInt();//下次更新的时间间隔
                    message = reader.readString();
                    actionNewStatus = reader.readInt();
                    actionNewCount = reader.readInt64();
                    actionNewCountString = reader.readString();

                    //comment
                    int commentSize = reader.readInt();
                    // The comment object is created only when the server sends a record. When
                    // commentSize is zero or negative, comment stays null and callers must check
                    // for null.
                    if (commentSize > 0) {
                        // The object is created before recordBegin, so a read that fails partway
                        // still leaves a partly filled comment here.
                        comment = getInstance().new H5ReturnComment();
                        reader.recordBegin();
                        comment.commentId = reader.readString();
                        comment.content = reader.readString();
                        comment.headUrl = reader.readString();
                        comment.sendTime = reader.readString();
                        comment.senderId = reader.readInt64();
                        comment.senderName = reader.readString();
                        comment.title = reader.readString();
                        comment.userSource = reader.readInt();
                        comment.heroLvImgUrl = reader.readString();
                        comment.senderLvImg = reader.readString();
                        reader.recordEnd();
                    }

                    //reply
                    int replySize = reader.readInt();
                    // The reply follows the same rule as comment: it stays null unless replySize
                    // is positive.
                    if (replySize > 0) {
                        reply = getInstance().new H5ReturnReply();
                        reader.recordBegin();
                        reply.content = reader.readString();
                        reply.headUrl = reader.readString();
                        reply.replyTime = reader.readString();
                        reply.senderId = reader.readInt64();
                        reply.senderName = reader.readString();
                        reply.toName = reader.readString();
                        reply.userSource = reader.readInt();
                        reply.replyId = reader.readInt64();
                        reply.heroLvImgUrl = reader.readString();
                        reply.senderLvImg = reader.readString();
                        reader.recordEnd();
                    }

                    //commentDataList
                    commentDataList = new ArrayList<CommentDataList>();
                    int dataListSize = reader.readInt();
                    // Three levels of nesting follow: data list, then item, then reply and support
                    // lists. Each level opens and closes its own record, so every recordBegin
                    // needs a matching recordEnd at the same level.
                    for (int i = 0; i < dataListSize; i++) {
                        CommentDataList dataList = getInstance().new CommentDataList();
                        reader.recordBegin();

                        dataList.dataItemList = new ArrayList<DataItemList>();
                        int itemSize = reader.readInt();
                        for (int j = 0; j < itemSize; j++) {
                            DataItemList item = getInstance().new DataItemList();
                            reader.recordBegin();
                            // Item fields are read in wire order, not declaration order. Moving
                            // any read shifts every later field in the item.
                            item.img = reader.readString();
                            item.bookHref = reader.readString();
                            item.userName = reader.readString();
                            item.userNameHref = reader.readString();
                            item.subTitle = reader.readString();
                            item.commentTitle = reader.readString();
                            item.content = reader.readString();
                            item.statInfo = reader.readString();
                            item.score = reader.readInt();
                            item.upCount = reader.readString();
                            item.msgCount = reader.readString();
                            item.rewardCoin = reader.readString();
                            item.isClub = reader.readInt();
                            item.isUp = reader.readInt();
                            item.isParagraph = reader.readInt();
                            item.replyHref = reader.readString();
                            item.maxRows = reader.readInt();
                            item.isCommentDetail = reader.readInt();
                            item.hasUpVote = reader.readInt();

                            //replyList
                            item.replyList = new ArrayList<CommentsReplyItem>();
                            // The reply list sits in the middle of the item record. The item
                            // fields read after it are still inside the same item record.
                            int replyListSize = reader.readInt();
                            for (int k = 0; k < replyListSize; k++) {
                                CommentsReplyItem replyItem = getInstance().new CommentsReplyItem();
                                reader.recordBegin();
                                replyItem.userName = reader.readString();
                                replyItem.content = reader.readString();
                                replyItem.score = reader.readInt();
                                replyItem.isClub = reader.readInt();
                                replyItem.isUp = reader.readInt();
                                replyItem.replyHref = reader.readString();
                                replyItem.maxRows = reader.readInt();
                                replyItem.isCommentDetail = reader.readInt();
                                replyItem.hasUpVote = reader.readInt();
                                replyItem.commentID = reader.readInt64();
                                replyItem.imgType = reader.readInt();
                                replyItem.toName = reader.readString();
                                reader.recordEnd();
                                item.replyList.add(k, replyItem);
                            }

                            // The remaining item fields come after the nested reply list. They are
                            // still part of the item record that was opened before img was read.
                            item.commentID = reader.readString();
                            item.iD = reader.readString();
                            item.imgType = reader.readInt();
                            item.rightInfo = reader.readString();
                            item.supportList = reader.readString();
                            item.levelImgUrl = reader.readString();
                            item.giftImgUrl = reader.readString();
                            item.giftNum = reader.readInt();
                            item.nType = reader.readInt();
                            item.isVip = reader.readInt();
                            item.chapterName = reader.readString();
                            item.headFrameUrl = reader.readString();
                            item.href = reader.readString();
                            item.commentSource = reader.readInt();
                            item.toUser = reader.readInt64();
                            item.replyCommentId = reader.readInt64();

                            //commentDetailSupports
                            item.commentDetailSupports = new ArrayList<CommentDetailSupport>();
                            // Support entries follow replyCommentId inside the item record. Each
                            // entry holds its own child list.
                            int supportSize = reader.readInt();
                            for (int k = 0; k < supportSize; k++) {
                                CommentDetailSupport support = getInstance().new CommentDetailSupport();
                                reader.recordBegin();
                                support.iD = reader.readString();
                                support.href = reader.readString();
                                support.recordCount = reader.readInt();

                                support.childList = new ArrayList<CommentDetailSupport_Child>();
                                int childSize = reader.readInt();
                                for (int m = 0; m < childSize; m++) {
                                    CommentDetailSupport_Child child = getInstance().new CommentDetailSupport_Child();
                                    reader.recordBegin();
                                    child.title = reader.readString();
                                    child.href = reader.readString();
                                    child.isPrivate = reader.readInt();
                                    child.headFrameUrl = reader.readString();
                                    reader.recordEnd();
                                    support.childList.add(m, child);
                                }

                                // This closes the support record only after its child list has
                                // been read. Closing it earlier would leave the child records
                                // unconsumed.
                                reader.recordEnd();
                                item.commentDetailSupports.add(k, support);
                            }

                            // This closes the item record after its reply and support lists have
                            // been read.
                            reader.recordEnd();
                            dataList.dataItemList.add(j, item);
                        }

                        reader.recordEnd();
                        commentDataList.add(i, dataList);
                    }

                    reader.recordEnd();
                }

                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
            else {
                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
        }
    }

    /**
     * Message status plus a form list and an optional hero form list. These share the leading
     * fields with Response_7701.
     */
    public class Response_7001 extends SuperByteNdData
    {
        private static final long serialVersionUID = 1L;

        // 返回与请求应用标识一致的提示消息
        public String message;
        // 获取当前应用的新消息状态
        public int actionNewStatus;
        // 消息提示数量
        public long actionNewCount;
        // 消息提示数量的量纲
        public String actionNewCountString;

        public ArrayList<PortalForm> formList;

        public HeroItemList heroList;

        public Response_7001(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);

            if(reader.check())
            {
                int mainLength = reader.readInt();

                if (mainLength > 0) {
                    reader.recordBegin();
                    actionID = reader.readString();//请求应用标识
                    applicationID = reader.readString(); //响应的应用标识
                    nextUpdateTimeSpan = reader.readInt();//下次更新的时间间隔
                    message = reader.readString();//返回与请求应用标识一致的提示消息
                    actionNewStatus = reader.readInt();//获取当前应用的新消息状态
                    actionNewCount = reader.readInt64();//消息提示数量
                    actionNewCountString = reader.readString();//消息提示数量的量纲

                    //formList
                    ProtocolArrayParser<PortalForm> array4 = getArrayParser(PortalForm.class);
                    // The array parser consumes the form count and all form records before the
                    // hero count is read.
                    formList = array4.parse(reader);


                    //heroList
                    int heroSize = reader.readInt();
                    // heroList stays null unless heroSize is positive. Its forms are wrapped in
                    // one extra record.
                    if(heroSize > 0){
                        heroList = getInstance().new HeroItemList();

                        reader.recordBegin();

                        // The hero forms use the same PortalForm layout as formList.
                        ProtocolArrayParser<PortalForm> array6 = getArrayParser(PortalForm.class);
                        heroList.formList = array6.parse(reader);

                        reader.recordEnd();
                    }

                    reader.recordEnd();
                }

                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
            else {
                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
        }
    }

	public class Response_1013 extends SuperByteNdData {
		private static final long serialVersionUID = 1L;

		public Response_1013(byte[] data) {
			super(data);
		}
		
		/**
		 * Stays null when the body is empty or the check fails.
		 */
		public ArrayList<PandaChapterInfo> pandaChapterInfoList;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			// When check() fails or the length is zero or less, the list stays null rather than
			// empty, so callers must test for null.
			if (reader.check()) {
				int byteLen = reader.readInt();
				if (byteLen > 0) {
					// recordBegin and recordEnd calls must stay paired and nested the same way the
					// records are. The outer pair wraps the body, and each list item gets its own
					// inner pair.
					reader.recordBegin();
					actionID = reader.readString();
					applicationID = reader.readString();
					nextUpdateTimeSpan = reader.readInt();
					pandaChapterInfoList = new ArrayList<PandaChapterInfo>();
					int length = reader.readInt();
					for (int i = 0; i < length; i++) {
						// PandaChapterInfo is a non-static inner class, so it needs an enclosing
						// ProtocolData instance, which getInstance() supplies. Every
						// getInstance().new call in this file depends on this.
						PandaChapterInfo pandaChapterInfo = getInstance().new PandaChapterInfo();
						reader.recordBegin();
						pandaChapterInfo.bookID = reader.readString();
						pandaChapterInfo.lastChapterID = reader
								.readString();
						pandaChapterInfo.lastChapterName = reader
								.readString();
						pandaChapterInfo.bookName = reader
								.readString();
						pandaChapterInfo.href = reader
								.readString();
						// isFull, lastUpdateTime and chapterNum arrive as strings, like every
						// other field of this item.
						pandaChapterInfo.isFull = reader.readString();
						pandaChapterInfo.lastUpdateTime = reader
								.readString();
						pandaChapterInfo.chapterNum = reader
								.readString();
						reader.recordEnd();
						// i always equals the list's current size, so add(i, ...) appends the
						// items in wire order.
						pandaChapterInfoList.add(i, pandaChapterInfo);
					}
					reader.recordEnd();
				}
			}
			// These are assigned even when check() failed or the body was empty, so callers always
			// get the reader's result and error text.
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_1014 extends SuperByteNdData {
		private static final long serialVersionUID = 1L;

		public Response_1014(byte[] data) {
			super(data);
		}
		
		public ArrayList<BookPushInfo> bookPushInfoList;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int byteLen = reader.readInt();
				if (byteLen > 0) {
					reader.recordBegin();
					actionID = reader.readString();
					applicationID = reader.readString();
					nextUpdateTimeSpan = reader.readInt();
					bookPushInfoList = new ArrayList<BookPushInfo>();
					int length = reader.readInt();
					for (int i = 0; i < length; i++) {
						BookPushInfo bookPushInfo = getInstance().new BookPushInfo();
						reader.recordBegin();
						bookPushInfo.bookID = reader.readString();
						bookPushInfo.status = reader.readInt();
						reader.recordEnd();
						// Items are appended in wire order, each framed by its own record and
						// holding bookID then status.
						bookPushInfoList.add(i, bookPushInfo);
					}
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_1015 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_1015(byte[] data) {
			super(data);
		}

		public long userId;
		public String nickName;
		public String moreLink;
		public String headImgUrl;
		public int sex;
		public int vipLv;
		public int expLv;
		public String expImg;
		public int source;
		public int isVip;
		public String headFrameUrl;
		public ArrayList<BookPair> items;
		public boolean isFavorite;
		
        @Override
        void parseData(byte[] data) {
            NetReader reader = new NetReader(data);
            if (reader.check()) {
                int byteLen = reader.readInt();
                if (byteLen > 0) {
                    reader.recordBegin();
                    // userId and each item's bookId are read as 64-bit values. Responses 1013 and
                    // 1014 carry their book IDs as strings instead.
                    userId = reader.readInt64();
                    nickName = reader.readString();
                    moreLink = reader.readString();
                    headImgUrl = reader.readString();
                    items = new ArrayList<BookPair>();
                    // The book list sits between headImgUrl and sex on the wire, not at the end of
                    // the record.
                    int length = reader.readInt();
                    for (int i = 0; i < length; i++) {
                        BookPair item1 = getInstance().new BookPair();
                        reader.recordBegin();
                        // Each book item is framed as its own record, and its fields are read in
                        // this order: bookId, imgUrl, bookName, url.
                        item1.bookId = reader.readInt64();
                        item1.imgUrl = reader.readString();
                        item1.bookName = reader.readString();
                        item1.url = reader.readString();
                        reader.recordEnd();
                        items.add(i, item1);
                    }
                    sex = reader.readInt();
                    vipLv = reader.readInt();
                    expLv = reader.readInt();
                    expImg = reader.readString();

                    // readBool returns an int. Only a raw value of exactly 1 counts as true, and
                    // any other value gives false.
                    int isFavoriteInt = reader.readBool();
                    // Any other value, including 0 or a negative number, leaves isFavorite false.
                    isFavorite = (isFavoriteInt == 1);

					source = reader.readInt();
					isVip = reader.readInt();
					headFrameUrl = reader.readString();
                    reader.recordEnd();
                }
            }
            resultState = reader.getResult();
            errMsg = reader.getErrorMsg();
        }
	}

	public class Response_8001 extends SuperByteNdData {
        private static final long serialVersionUID = 1L;

        public Response_8001(byte[] data) {
            super((data));
            // Keeps the raw response bytes in the public data field. The assignment only runs
            // after the superclass constructor has returned.
            this.data = data;
        }

        public byte[] data;

		public ArrayList<PortalForm> formList;
		public String buttonAction;
		public int headButton;
		public String focusFormName;
		public int focusTabID;
		public String title;
        public Response_8001_MyReplyInfo unReadReply;
        public String frameName;
        public boolean firstShare; //第一面分享
		public int bookDetailType;

        @Override
        void parseData(byte[] data) {
            NetReader reader = new NetReader(data);
            if (reader.check()) {
                int byteLen = reader.readInt();
                if (byteLen > 0) {
                    reader.recordBegin();
                    actionID = reader.readString();
                    applicationID = reader.readString();
                    // actionID, applicationID and nextUpdateTimeSpan open this body in the same
                    // order as responses 1013 and 1014.
                    nextUpdateTimeSpan = reader.readInt();
                    title = reader.readString();
					focusTabID = reader.readInt();
                    frameName = reader.readString();
                    // The forms are decoded by the generic array parser. The type of the first
                    // item in the first form later decides whether a reply record follows.
                    formList = getArrayParser(PortalForm.class).parse(reader);

                    focusFormName = reader.readString();
					headButton = reader.readInt();
                    buttonAction = reader.readString();
                    // Only a raw value of 1 sets firstShare.
                    firstShare = reader.readBool()==1;
                    try{
						bookDetailType = reader.readInt();
                        // Everything in this try block is optional on the wire. Any exception here
                        // is swallowed and leaves unReadReply null, including one from an empty
                        // formList or an empty first dataItemList. bookDetailType is read before
                        // that check, so it keeps its value even when the check throws.
                        if(formList.get(0).dataItemList.get(0) instanceof PortalItem_Style8){
                            // A reply record follows only when the first item of the first form is
                            // a PortalItem_Style8. A size of zero or less means no reply, and
                            // unReadReply stays null.
                            int size = reader.readInt();
                            if (size > 0) {
                                unReadReply = getInstance().new Response_8001_MyReplyInfo();
                                reader.recordBegin();
                                unReadReply.replyerHead = reader.readString();
                                unReadReply.message = reader.readString();
                                unReadReply.actionUrl = reader.readString();
                                reader.recordEnd();
                            }
                        }
                    }catch (Exception e){}
					reader.recordEnd();
                }
            }
            resultState = reader.getResult();
            errMsg = reader.getErrorMsg();
        }
	}

	public class Response_1019 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_1019(byte[] data) {
			super(data);
		}

		public String gdsId;
		public int adType;
		public int showTimes;
		public int showTimeSpace;
		public ArrayList<Response_1019_AdItem> adList;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int byteLen = reader.readInt();
				if (byteLen > 0) {
					reader.recordBegin();
					gdsId = reader.readString();
					adType = reader.readInt();
					showTimes = reader.readInt();
					showTimeSpace = reader.readInt();
					adList = new ArrayList<Response_1019_AdItem>();
					int length = reader.readInt();
					for (int i = 0; i < length; i++) {
						Response_1019_AdItem item = getInstance().new Response_1019_AdItem();
						reader.recordBegin();
						item.adId = reader.readString();
						// Each ad item carries its own adType, separate from the response-level
						// adType read above.
						item.adType = reader.readInt();
						reader.recordEnd();
						adList.add(i, item);
					}
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_1019_AdItem {
		public String adId;
		public int adType;
	}

	public class Response_107 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_107(byte[] data) {
			super(data);
		}

		public long bookId;
		public String bookName;
		public int price;
		public int discoutPrice; // 打折价格
		public int money;
		public int giftMoney; // 赠送币
		public String url;
		public int isFree;
		public boolean isVip;
		public String vipPromptStr;
		public String vipPromptLink;
		public String headFrameUrl;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int byteLen = reader.readInt();
				if (byteLen > 0) {
					reader.recordBegin();
					bookId = reader.readInt64();
					bookName = reader.readString();
					price = reader.readInt();
					discoutPrice = reader.readInt();
					money = reader.readInt();
					giftMoney = reader.readInt();
					url = reader.readString();
					isFree = reader.readInt();
					// Only a raw value of 1 makes isVip true.
					isVip = reader.readBool() == 1;
					vipPromptStr = reader.readString();
					vipPromptLink = reader.readString();
					headFrameUrl = reader.readString();
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_108 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_108(byte[] data) {
			super(data);
		}

		public long bookId;
		public String bookName;
		public int price;
		public int discoutPrice; // 打折价格
		public int money;
		public int giftMoney; // 赠送币
		public String url;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int byteLen = reader.readInt();
				if (byteLen > 0) {
					reader.recordBegin();
					bookId = reader.readInt64();
					bookName = reader.readString();
					price = reader.readInt();
					discoutPrice = reader.readInt();
					money = reader.readInt();
					giftMoney = reader.readInt();
					url = reader.readString();
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_105 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_105(byte[] data) {
			super(data);
		}

		public ArrayList<TagItem> tagNameList;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int byteLen = reader.readInt();
				if (byteLen > 0) {
					reader.recordBegin();
					tagNameList = new ArrayList<ProtocolData.TagItem>();
					int length = reader.readInt();
					for (int i = 0; i < length; i++) {
						TagItem tagItem = getInstance().new TagItem();
						reader.recordBegin();
						tagItem.tagName = reader.readString();
						tagItem.tagColor = reader.readString();
						tagItem.tagAction = reader.readString();
						reader.recordEnd();
						tagNameList.add(i, tagItem);
					}
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_1026 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_1026(byte[] data) {
			super(data);
		}

		/**
		 * Typed as BaseNdData.Pagination, not the Pagination class declared in this file.
		 */
		public BaseNdData.Pagination pageinfo;
		public int giftAmount;
		public int moneyAmount;
		public ArrayList<BuyItem> items;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int byteLen = reader.readInt();
				if (byteLen > 0) {
					reader.recordBegin();
					giftAmount = reader.readInt();
					moneyAmount = reader.readInt();
					// byteLen is reused for the pagination sub-record's own length. When it is
					// zero or less no pagination record is read and pageinfo stays null. The buy
					// items after it are still parsed.
					byteLen = reader.readInt();
					if (byteLen > 0) {
						// BaseNdData.Pagination is created without an enclosing instance, unlike
						// the inner classes of this file.
						pageinfo = new BaseNdData.Pagination();
						reader.recordBegin();
						pageinfo.pageIndex = reader.readInt();
						pageinfo.pageNum = reader.readInt();
						pageinfo.pageSize = reader.readInt();
						pageinfo.recordNum = reader.readInt();
						reader.recordEnd();
					}
					items = getArrayParser(BuyItem.class).parse(reader);
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_1031_Item {
		public String icon;
		public String title;
		public String buttonText;
		public String actionUrl;
		public boolean isActive;
		public String subTitle;
	}

	public class Response_1031 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_1031(byte[] data) {
			super(data);
		}

		public ArrayList<Response_1031_Item> items;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int byteLen = reader.readInt();
				if (byteLen > 0) {
					reader.recordBegin();
					items = new ArrayList<Response_1031_Item>();
					int length = reader.readInt();
					for (int i = 0; i < length; i++) {
						Response_1031_Item item = getInstance().new Response_1031_Item();
						reader.recordBegin();
						item.icon = reader.readString();
						item.title = reader.readString();
						item.buttonText = reader.readString();
						item.actionUrl = reader.readString();
						// As with the other flags, only a raw value of 1 marks the item active.
						item.isActive = reader.readBool() == 1;
						item.subTitle = reader.readString();
						reader.recordEnd();
						items.add(i, item);
					}
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	// 签到
	public class JiFenTaskItem {
		public String name;
		public String progress;
		public String link;
		public String imgUrl;
		public int id;
		public String description;
		public boolean hasFinished;
		public boolean hasGetReward;
		public int actionType;
	}

	// 充值提醒
	public class GetRechargeNoticeResponse extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public GetRechargeNoticeResponse(byte[] data) {
			super(data);
		}

		public ArrayList<NoticeItem> notices;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int len = reader.readInt();
				if (len > 0) {
					reader.recordBegin();
					notices = new ArrayList<NoticeItem>();
					// len is reused. It first holds the body length, then the number of notices.
					len = reader.readInt();
					for (int i = 0; i < len; i++) {
						NoticeItem item = getInstance().new NoticeItem();
						reader.recordBegin();
						item.notice = reader.readString();
						reader.recordEnd();
						notices.add(i, item);
					}
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	/* ---------- 积分抽奖 --------- */
	// 积分抽奖 <brief>使用积分抽奖</brief> <CodeID>3501</CodeID>
	public class Response_3501 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_3501(byte[] data) {
			super(data);
		}

		public ArrayList<String> ruleLists;
		public String headUrl;
		public String nick;
		public int myJiFen;
		public int jiFenPerTime;
		public ArrayList<LotteryItem> items;

		@Override
		protected void parseData(byte[] data) {
			// Decoding goes through the parser from getParser, which is handed this instance to
			// fill.
			getParser(Response_3501.class).parse(new NetReader(data), this);
		}
	}

	// 积分抽奖的回复 <brief>积分抽奖的回复</brief> <CodeID>3502</CodeID>
	public class Response_3502 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_3502(byte[] data) {
			super(data);
		}

		public boolean gainItem;
		public int gainItemId;
		public String gainItemUrl;
		public int currentJiFen;
		public int gainIndex;

		@Override
		protected void parseData(byte[] data) {
			// The same getParser delegation applies here, with this instance as the target.
			getParser(Response_3502.class).parse(new NetReader(data), this);
		}
	}

	// 获取签到，积分兑换任务列表 <brief>获取签到，积分兑换任务列表</brief> <CodeID>3503</CodeID>
	public class Response_3503 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_3503(byte[] data) {
			super(data);
		}

		public String nick;
		public String headUrl;
		public String headFrameUrl;
		public String vipImg;
		public String expImg;
		public boolean isVip;
		public int expLv;
		public int vipLv;
		public int myJiFen;

		public SignInfo signInfo;
		public int signDays;
		public ArrayList<DateInfo> dateInfos;
		public ArrayList<Integer> dayGain; // 签到积分数组
		public ArrayList<AdmobInfo> admobInfos;
		public ArrayList<Banner> banners;
		public ArrayList<Banner> games;

		public ArrayList<JiFenTaskItem> baseTaskItems;
		public ArrayList<JiFenTaskItem> taskItems;
		public ArrayList<JiFenShopItem> shopItems;

		@Override
		void parseData(byte[] data) {
			// The same getParser delegation applies here. All of the lists and sub-objects
			// declared above are filled through it.
			getParser(Response_3503.class).parse(new NetReader(data), this);
		}
	}

	/**
	 * Carries no fields of its own. A body, if present, is opened and closed without reading
	 * anything, and only resultState and errMsg come from the reply.
	 */
	public class Request_3100 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Request_3100(byte[] data) {
			super(data);
		}

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int byteLen = reader.readInt();
				if (byteLen > 0) {
					reader.recordBegin();
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	// <CodeID>3014</CodeID>
	public class Response_3014 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_3014(byte[] data) {
			super(data);
		}

		public String img;
		// <href>跳转URL</href>
		public String href;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int len = reader.readInt();
				if (len > 0) {
					reader.recordBegin();
					img = reader.readString();
					href = reader.readString();
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	// 应用消息应答 <CodeID>3011</CodeID>
	public class Response_3011 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_3011(byte[] data) {
			super(data);
		}

		public ArrayList<MsgInfo> msgList;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int len = reader.readInt();
				if (len > 0) {
					reader.recordBegin();
					msgList = getArrayParser(MsgInfo.class).parse(reader);
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	// <CodeID>3009</CodeID>
	public class Response_3009 extends BaseNdData {
		private static final long serialVersionUID = 1L;

		public Response_3009(byte[] data) {
			super(data);
		}

		public ArrayList<Response_3009_Item> items;

		@Override
		void parseData(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				int byteLen = reader.readInt();
				if (byteLen > 0) {
					reader.recordBegin();
					items = new ArrayList<Response_3009_Item>();
					int length = reader.readInt();
					// The item count comes straight from the wire. A count of zero or less leaves
					// items as an empty list, not null.
					for (int i = 0; i < length; i++) {
						Response_3009_Item item = getInstance().new Response_3009_Item();
						reader.recordBegin();
						item.id = reader.readInt();
						item.imgUrl = reader.readString();
						item.linkUrl = reader.readString();
						item.title = reader.readString();
						// Each item's nested book array is read inside that item's record, before
						// the record is closed.
						item.books = getArrayParser(Response_8002_Book.class).parse(reader);
						reader.recordEnd();
						items.add(i, item);
					}
					reader.recordEnd();
				}
			}
			resultState = reader.getResult();
			errMsg = reader.getErrorMsg();
		}
	}

	public class Response_3009_Item {
		public int id;
		public String imgUrl;
		public String linkUrl;
		public String title;

		public ArrayList<Response_8002_Book> books;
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
    public class SearchEndEnter {
        public String iconUrl;
        public String iconBlackUrl;
        public String ndAction;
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
