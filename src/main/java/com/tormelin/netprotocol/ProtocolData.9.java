package com.tormelin.netprotocol;
import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;

// This file shows one section of the ProtocolData class. The section holds nested data holders for
// several server responses and the parsers that fill them from raw bytes. It uses these members,
// which are declared elsewhere in the class:
//   private <T> ProtocolArrayParser<T> getArrayParser(Class<T> c)
//   public static ProtocolData getInstance()
//   private <T> ProtocolParser<T> getParser(Class<T> c)
//   public class VipCate
//   public class PortalItem_StyleALL
//   public static class PortalItem_BaseStyle
public class ProtocolData implements Serializable {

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

	public class PortalForm {

		/** form名字 */
		public String formName;
		public String caption;
		public String subCaption;

		public String captionStyle;
		/**对齐*/
		public int align;
		public int style;
		public int headNull;
		public int formNextUpdateTimeSpan;
		public String formNextUpdateInterfaceUrl;
		public String footTagName;
		public String footTagAction;
		public String newTabButtonCaption;
		public String newTabButtonAction;
		public String tabButtonCaption;
		public String tabButtonAction;
		public String listButtonAction;
		/**页数*/
		public int pageIndex;
		/**每页条数*/
		public int pageSize;
		/**总数*/
		public long recordCount;
		public int cellType;
		public int itemDivider;
		public int rowCol;
		/**倒计时时长*/
		public long leftTime;
		public int commentType;
		/**开关类型*/
		public int switchType;
		/**开关icon*/
		public String switchIcon;
		/**倒计时结束时间*/
		public long endTimeStamp;
		/**页内分组标识*/
		public int groupIndex;
		/**组内元素分组标识*/
		public int subGroupIndex;
		/**
		 * Marked transient, so Java serialization leaves it out, and it reads as 0 after
		 * deserialization. No parser here fills it.
		 */
		public transient int index;

		/**
		 * No parser in this class reads this list or the _Tmp list directly. They are filled by
		 * the form parser.
		 */
		public ArrayList<PortalItem_BaseStyle> dataItemList;

		public ArrayList<PortalItem_StyleALL> dataItemList_Tmp;

	}

	/**
	 * None of the responses here use this Pagination. They use BaseNdData.Pagination, which has
	 * the same four fields.
	 */
	public class Pagination {
		public int pageIndex;
		public int pageNum;
		public int pageSize;
		public int recordNum;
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

    /**
     * The wrapper exists so that Response_40006 can leave the hero forms as null when the server
     * sends no hero block.
     */
    public class HeroItemList {
        public ArrayList<PortalForm> formList;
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
	 * This class has no fields, so nothing is read into it.
	 */
	public class RewardNoticeItem {

	}

	public class HeroRank_40018 {

		public String iD;
		public int heroAreaType;
		public String heroLevelImg;
		public String statInfo;
		public int heroStar;
		public String heroStarImg;
		public String userAccount;
		public String img;
		public String rightInfo;
		public long rewardSum;
		public boolean ifWorship;
		public String userNameHref;
		public int worshipSum;

	}

	public class BookGiftInfo {

		public int id;
		public String name;
		public int discount;
		public int coin;
		public String msg;
		public String desc;
		public String imgSrc;
		public String bigImgSrc;
		public boolean isHot;
		public int leftCount;
		public boolean noTicket;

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
                        int cnt1 = aNetReader.readInt();
                        for (int i = 0; i < cnt1; i++) {
                            // Each item is created on the shared instance because RewardLog is a
                            // non-static inner class.
                            RewardLog temp = ProtocolData.getInstance().new RewardLog();
                            aNetReader.recordBegin();
                            {
                                temp.resName = aNetReader.readString();
                                temp.rewardNum = aNetReader.readString();
                                temp.resImg = aNetReader.readString();
                                temp.addTime = aNetReader.readString();
                                temp.actionUrl = aNetReader.readString();
                                temp.authorName = aNetReader.readString();
                            }
                            aNetReader.recordEnd();

                            // Adding at index i appends, since i always equals the list size here.
                            // With count 3 the items land at 0, 1 and 2 in wire order.
                            content.add(i, temp);
                        }


                    }
                    aNetReader.recordEnd();
                }
            }
            this.resultState = aNetReader.getResult();
            this.errMsg = aNetReader.getErrorMsg();
        }

    }

    public class RewardLog {

        public String resName;
        public String rewardNum;
        public String resImg;
        public String addTime;
        public String actionUrl;
        public String authorName;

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
                        int cnt1 = aNetReader.readInt();
                        // Each ticket entry is its own record with six strings. ticketCount
                        // arrives as a string, not an int.
                        for (int i = 0; i < cnt1; i++) {
                            MonthTicket temp = ProtocolData.getInstance().new MonthTicket();
                            aNetReader.recordBegin();
                            {
                                temp.resName = aNetReader.readString();
                                temp.ticketCount = aNetReader.readString();
                                temp.resImg = aNetReader.readString();
                                temp.addTime = aNetReader.readString();
                                temp.actionUrl = aNetReader.readString();
                                temp.authorName = aNetReader.readString();
                            }
                            aNetReader.recordEnd();
                            content.add(i, temp);
                        }


                    }
                    aNetReader.recordEnd();
                }
            }
            this.resultState = aNetReader.getResult();
            this.errMsg = aNetReader.getErrorMsg();
        }

    }

    public class MonthTicket {
        public String resName;
        public String ticketCount;
        public String resImg;
        public String addTime;
        public String actionUrl;
        public String authorName;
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
                        int cnt6 = aNetReader.readInt();
                        for (int i5 = 0; i5 < cnt6; i5++) {
                            int tmp6 = aNetReader.readInt();
                            ticketCfgs.add(i5, tmp6);
                        }

                        // superMsg follows the config list on the wire, so it can only be read
                        // after all cnt6 ints.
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
                        int cnt5 = aNetReader.readInt();
                        for (int i4 = 0; i4 < cnt5; i4++) {
                            RewardItem tmp5 = ProtocolData.getInstance().new RewardItem();
                            aNetReader.recordBegin();
                            {
                                tmp5.reward = aNetReader.readInt();
                                tmp5.ticket = aNetReader.readInt();
                            }
                            aNetReader.recordEnd();

                            rewards.add(i4, tmp5);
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

    public class RewardItem {
        public int reward;
        public int ticket;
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
    public class GuessBookInfo {
        public long bookId;
        public String bookName;
        public String authorName;
        public String imgUrl;
        public String introduce;
        public String readOnlineHref;
        public String restypecaption;
        public int sameAuthor;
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

    public class IconTextItem {
        public String iconUrl;
        public String blackModelIcon;
        public String text;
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

    public class VipCateForm {
        public String title;
        public String moreUrl;
        public String moreText;

        public ArrayList<VipCate> vipCates;
    }

    public class UserInfo1 {

        public String nick;
        public String subTitle;
        public String btnTitle;
        public String showVipNdaction;
        public String headImg;
        public boolean isShowVipBtn;
        public String headFrameUrl;
        public String expireTimeStr;
    }

    public class VipRewardTask {
        public String title;
        public String subTitle;
        public String link;
        public CharSequence _title;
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

    public class Response_33002_Book {
        public long bookId;
        public String detailUrl;

        public String bookName;
        public String coverImg;
        public String introduce;

        public String readOnlineUrl;
        public String author;
        public int hadReceive;
        public int canReceive;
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
                        int cnt3 = aNetReader.readInt();
                        for (int i2 = 0; i2 < cnt3; i2++) {
                            FriendInfo tmp3 = ProtocolData.getInstance().new FriendInfo();
                            aNetReader.recordBegin();
                            {
                                tmp3.nickName = aNetReader.readString();
                                tmp3.img = aNetReader.readString();
                                tmp3.actionUrl = aNetReader.readString();
                                tmp3.vIPImg = aNetReader.readString();
                                {
                                    // readBool yields an int here. Only a value of exactly 1
                                    // becomes true; 0, 2 or any other value gives false.
                                    int tmpInt = aNetReader.readBool();
                                    //int转bool
                                    tmp3.isNewFans = tmpInt == 1;
                                }
                                // sex and isVip stay as raw ints, so no mapping is applied to
                                // them.
                                tmp3.sex = aNetReader.readInt();
                                tmp3.isVip = aNetReader.readInt();
                                tmp3.headFrameUrl = aNetReader.readString();
                            }
                            aNetReader.recordEnd();

                            frients.add(i2, tmp3);
                        }
                    }
                    aNetReader.recordEnd();
                }
            }

            this.resultState = aNetReader.getResult();
            this.errMsg = aNetReader.getErrorMsg();
        }

    }

    public class FriendInfo {
        public String nickName;
        public String img;
        public String actionUrl;
        public String vIPImg;
        public boolean isNewFans;
        public int sex;
        public int isVip;
        public String headFrameUrl;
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
                        int cnt3 = aNetReader.readInt();
                        for (int i2 = 0; i2 < cnt3; i2++) {
                            GiftUserItem tmp3 = ProtocolData.getInstance().new GiftUserItem();
                            aNetReader.recordBegin();
                            {
                                tmp3.headImg = aNetReader.readString();
                                tmp3.name = aNetReader.readString();

                                tmp3.gifts = new ArrayList<UserGiftInfo>();
                                // The inner gift count is read inside the user record. With a
                                // count of 2, two img and num pairs follow before rank is read.
                                int cnt5 = aNetReader.readInt();
                                for (int i4 = 0; i4 < cnt5; i4++) {
                                    UserGiftInfo tmp5 = ProtocolData.getInstance().new UserGiftInfo();
                                    aNetReader.recordBegin();
                                    {
                                        tmp5.img = aNetReader.readString();
                                        tmp5.num = aNetReader.readInt();
                                    }
                                    aNetReader.recordEnd();

                                    tmp3.gifts.add(i4, tmp5);
                                }
                                // rank and the fields after it come after the nested gift list on
                                // the wire, so the inner loop must run first.
                                tmp3.rank = aNetReader.readInt();
                                tmp3.levelImgUrl = aNetReader.readString();
                                tmp3.userNameHref = aNetReader.readString();
                                tmp3.isVip = aNetReader.readInt();
                                tmp3.headFrameUrl = aNetReader.readString();
                            }
                            aNetReader.recordEnd();

                            items.add(i2, tmp3);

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

    public class GiftUserItem {
        public String headImg;
        public String name;

        public ArrayList<UserGiftInfo> gifts;
        public int rank;
        public String levelImgUrl;
        public String userNameHref;
        public int isVip;
        public String headFrameUrl;
    }

    public class UserGiftInfo {
        public String img;

        public int num;
    }
}
