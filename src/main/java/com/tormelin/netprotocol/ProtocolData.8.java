package com.tormelin.netprotocol;

import com.tormelin.netprotocol.client.RewardAdBase;
import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The response and item types are non-static inner classes, so each needs an enclosing
 * ProtocolData instance. That is why the parsers create items with getInstance().new.
 */
public class ProtocolData implements Serializable{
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

	public class Response_40026_AdInfo {
		/**
		 * img
		 */
		public String imgUrl;
		/**
		 * link
		 */
		public String jumpUrl;
		
		public String gdsId;
		
		public int gdsType;
		
		public int gdsRefresh;
	}

	public class Response_40026_BannerInfo {
		/**
		 * img
		 */
		public String imgUrl;
		/**
		 * link
		 */
		public String jumpUrl;
	}

	public class Response_40026_BookInfo {
		/**
		 * 书名
		 */
		public String bookName;
		/**
		 * 封面
		 */
		public String imgUrl;
		/**
		 * 最新pk
		 */
		public String cName;
		/**
		 * 书id
		 */
		public long bookId;
		/**
		 * 是否完结
		 */
		public String isFull;
		/**
		 * 是否同一作者 1=是，0=否
		 */
		public int sameAuthor;
		/**
		 * 作者
		 */
		public String authorName;
		/**
		 * 阅读地址
		 */
		public String readOnlineHref;
		/**
		 * 简介
		 */
		public String introduce;
		/**
		 * 附带信息扩展，作者身份
		 */
		public String extMsg;
		/**
		 * 题材
		 */
		public String restypecaption;
		/**
		 * 当前阅读章节，为空不显示，文字随意定
		 */
		public String chapterName;
		/**
		 * 书封面上的元素跳转至第一章的地址
		 */
		public String firstChapterUrl;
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

	public class Response_40025_Item {
		/**
		 * id
		 */
		public int id;
		/**
		 * 图片
		 */
		public String imgUrl;
		/**
		 * 参数
		 */
		public String linkUrl;
		/**
		 * title
		 */
		public String title;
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

	public class HotWordItem {
		/**
		 * 热词
		 */
		public String item;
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

	public class Response_40032_Book {

		public long bookId;

		public String bookName;

		public String authorName;

		public String imgUrl;

		public String introduce;

		public String readOnlineHref;

		public String lastUpdateTime;

		public int chapterNum;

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

	public class Response_40048_Items {
		/**
		 * 抽奖ID
		 */
		public int lotteryId;
		/**
		 * 抽奖名称
		 */
		public String lotteryName;
		/**
		 * 图片地址
		 */
		public String imgSrc;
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
	 * All of its content comes from RewardAdBase.
	 */
	public class Response_40046_Admob extends RewardAdBase{
		
	}

	public class Response_40046_SubjectItem {
		public String imgSrc;
		public String desc;
		public String link;
	}

	public class Response_40046_BookItem {
		public String href;
		public String cover;
		public String bookName;
	}

	public class Response_40046_LotteryItem {
		public String imgSrc;
		public String title;
		public String countStr;
	}

	public class Response_40046_BannerItem {
		public String imgUrl;
		public String title;
		public String desc;
		public String href;
	}

	public class Response_40046_SignItem {
		/**
		 * 周天数
		 */
		public int weekDayNum;
		/**
		 * 记录时间
		 */
		public String date;
		/**
		 * 状态
		 */
		public int stat;
		/**
		 * 是否当前
		 */
		public boolean currentDay;
		/**
		 * 类型
		 */
		public int type;
		/**
		 * 是否可以抽奖
		 */
		public boolean canLottery;
	}

	public class PopInfo {

		public long id;

		public String imgSrc;

		public String beginTime;

		public String endTime;

		public String href;

		public int type;
	}
}
