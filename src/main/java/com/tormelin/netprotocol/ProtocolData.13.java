package com.tormelin.netprotocol;
import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the wire records as non-static inner classes. Each parseData reads fields in exactly the
 * order they arrive, so adding, dropping or reordering one read shifts every field after it. A
 * record starts with a length. When that length is zero or less the body is skipped, and the
 * fields keep their defaults.
 */
public class ProtocolData implements Serializable {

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

	public class BookPushInfo {
		public String bookID;
		public int status;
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


	public class Response_8001_MyReplyInfo {
		public String replyerHead;
		public String message;
		public String actionUrl;
	}

	public class PortalForm {
		public int style;
		public String subCaption;
		public String caption;
		public String captionStyle;
		public String tabButtonAction;
		public String tabButtonCaption;
		public String newTabButtonAction;
		public String newTabButtonCaption;
		public String footTagAction;
		public String footTagName;
		public int rowCol;
		public int align;
		public ArrayList<PortalItem_StyleALL> dataItemList_Tmp;
		public ArrayList<PortalItem_BaseStyle> dataItemList;
		public long recordCount;
		public int pageIndex;
		public int pageSize;
		public String listButtonAction;
		public String formName;
        public int formNextUpdateTimeSpan;
        public int groupIndex;
		public int subGroupIndex;
        public int itemDivider;
        public int cellType;
        public long leftTime;
        public long endTimeStamp;
        public int headNull;
        public String switchIcon;
        public int switchType;
		public int commentType;
        public String formNextUpdateInterfaceUrl;
        /**
         * transient keeps index out of default Java serialization.
         */
        public transient int index;
	}

	public class PortalItem_Style8 extends PortalItem_BaseStyle {
        public String iD;
        public String title;
        public String resID;
        public String resType;
        public String img;// 封面或头像小图
        public String oldPandaResType;

        public String star;
        public String priceIcon;// 普通章节打折时，有价格前面有RMB标志
        public String readNum;
        public String flowerNum;
        public String eggNum;
        public String flowerAction;// 送鲜花
        public String bookOtherInfo;
		public String collectNum;
		public String collectAction;
		public int hasFlower;
		public int hasEgg;
		public int hasCollect;
		public String titleMessage;
		public VipLabelInfo vipInfo;
		public BonusCardLabelInfo bonusCardLabelInfo;
		public String maskImg;
		public String shareBookUrl;
    }

	/**
	 * BookPair is a Serializable inner class, so serializing one also writes its enclosing
	 * ProtocolData instance. ProtocolData must therefore stay Serializable.
	 */
	public class BookPair implements Serializable {
		private static final long serialVersionUID = 1L;
		public long bookId;
		public String bookName;
		public String imgUrl;
		public String url;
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

	public class TagItem {
		public String tagName;
		public String tagColor;
		public String tagAction;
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

	public class BuyItem {
		public String bookID;
		public String bookName;
		public String subName;
		public String priceString;
		public String orderPrice;
		public String payTime;
		public long chapterIndex;
		public String actionUrl;
		public int coinType;
		public int resType;
	}

	public class Pagination {
		public int pageNum;
		public int pageIndex;
		public int pageSize;
		public int recordNum;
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

	public class JiFenShopItem {
		public String description;
		public String details;
		public int id;
		public String imgUrl;
		public String imgUrl1;
		public String imgUrl2;
		public String imgUrl3;
		public String imgUrl4;
		public String imgUrl5;
		public boolean isHot;
		public int itemType;
		public String name;
		public int needJiFen;
		public int price;
		public String subTitle;
		public int volume;

		// 非实物即为虚拟物品
		public boolean isVirtual() {
			// Any item type other than Actual counts as virtual. The test compares enum ordinals,
			// so reordering the ItemType constants changes the result.
			return itemType != ItemType.Actual.ordinal();
		}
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

	public class NoticeItem {
		public String notice;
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

	public class LotteryItem {
		public int id;
		public String name;
		public String imgUrl;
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

	public class SignInfo {
		public int gain; // 签到的积分数 获得积分
		public int remainAdTime; // 广告剩余数量
		public int gainReward;  // 是否可以领取奖励
		public int gainGift;    // 礼包id
		public int exGain; // 额外获得积分
		@Deprecated
		public String admobID; // 广告id
	}

	public class DateInfo {
		public String date; // 当前日期
		public boolean isToday;//是否是今天
		public int stat; // 日期状态
		public boolean hasLottery; // 当天获得抽奖机会
		public int jiFenNum;
	}

	public class AdmobInfo {
		public String adId;
		public int adSdkType; // 广告类型
		public int adType;
		public float ratio;
	}

	public class Banner {
		public String href;
		public long id;
		public String imgUrl;
		public String name;
		public String webUrl;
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

	public class MsgInfo {
		public long msgid; // 消息id
		public long uid; // 对方id--发送者
		public String nick; // 对方昵称
		public String head; // 对方头像
		public long touid; // 接收者
		public String msg; // 消息
		public String ts; // 消息时间
		public int type; // 消息类型
		public String act;
		public long ts2;
		public int source;
		public String headFrameUrl;
		public int isvip;

		@Override
		public String toString() {
			return "MsgInfo{" + "msgid=" + msgid + ", uid=" + uid + ", nick='" + nick + '\''
					+ ", head='" + head + '\'' + ", touid=" + touid + ", msg='" + msg
					+ '\'' + ", ts='" + ts + '\'' + ", type=" + type + ", act='" + act
					+ '\'' + ", ts2=" + ts2 + ", source=" + source + ", isvip=" + isvip + '}';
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

	// <brief>书籍信息内容</brief>
	public class Response_8002_Book {
		public long bookId;
		public String imgUrl;
		public int bookDoType;
		public String bookName; // 书名
		public String authorName; // 作者名
		public String introduce; // 介绍
		public String authComment; // 作者评语
		public String readOnlineHref; // 在线阅读的路径
		public int chapterNum;
		public String lastUpdateTime;
	}

	public class Response_3009_Item {
		public int id;
		public String imgUrl;
		public String linkUrl;
		public String title;

		public ArrayList<Response_8002_Book> books;
	}

}
