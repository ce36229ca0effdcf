package com.tormelin.netprotocol;
import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ProtocolData only groups the protocol data shapes as nested classes. Most of them are inner
 * (non-static) classes, so each instance holds a hidden reference to an enclosing ProtocolData.
 * They must be created as outer.new X(), and code that builds them by reflection has to pass that
 * outer instance as the first constructor argument. Only the classes declared static can be
 * created on their own.
 */
public class ProtocolData implements Serializable {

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
	 * One form of a portal page. It is an inner class, and all its state is plain public fields
	 * with no checks, so every field can be null or 0 unless the producer fills it.
	 */
	public class PortalForm {
		/**
		 * transient, so Java serialization skips it. After a round trip it reads 0 and has to be
		 * assigned again.
		 */
		public transient int index;
		public int groupIndex;
		public int style;
		public int switchType;
		public String switchIcon;
		public int rowCol;
		public int pageSize;
		public int pageIndex;
		public String subCaption;
		public int cellType;
		/**
		 * Items are held through the empty base type. Callers must check and cast to the concrete
		 * PortalItem_StyleN before reading any field.
		 */
		public ArrayList<PortalItem_BaseStyle> dataItemList;
		public String caption;
		public String captionStyle;
		public String formName;
		public long recordCount;
		public String newTabButtonCaption;
		public String newTabButtonAction;
		public String tabButtonCaption;
		public String tabButtonAction;
		public String listButtonAction;
		public int headNull;
		public long leftTime;
		/**
		 * The explicit 0 is the same as the field default. It only fixes the starting value of
		 * every new form.
		 */
		public int subGroupIndex = 0;
		/**
		 * An alternative holder to dataItemList. Each entry is a wrapper with one field per style
		 * instead of a base-typed item.
		 */
		public ArrayList<PortalItem_StyleALL> dataItemList_Tmp;
		public long endTimeStamp;
		public String footTagName;
		public String footTagAction;
		public String formNextUpdateInterfaceUrl;
		public int formNextUpdateTimeSpan;
		/**
		 * The explicit 0 equals the default value of an int field.
		 */
		public int commentType = 0;
		public int align;
		public int itemDivider;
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
	
	/**
	 * Empty base type. Its only role is to let items of unrelated styles share one list typed
	 * PortalItem_BaseStyle. Being static, it can be extended by both the static and the inner
	 * style classes.
	 */
	public static class PortalItem_BaseStyle {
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
	
	public class  PortalItem_Style50_Child { 
		public String name;
		public String value;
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
	
	public class  PortalItem_Style59 extends PortalItem_BaseStyle { 
		public String BookName;
		public int  BookType;
		public String Cover;
		public String Score;
		public String ActionUrl;
		public String MskImg;
		public ArrayList<PortalItem_Style59_Tag> Tags;
	}
	public class  PortalItem_Style60 extends PortalItem_BaseStyle {
		public String ImgSrc;
		public String Introduction;
		public String BookName;
		public String ActionUrl;
	}
	
	public class  PortalItem_Style58 extends PortalItem_BaseStyle {
		public String ChapterNum;
		public String Anchor;
		public String BookName;
		public String Cover;
		public String AuthorName;
		public String AddCommentWord;
		public String AddCommentLink;
	}
	
	public class  PortalItem_Style61 extends PortalItem_BaseStyle {
		public String Title;
		public ArrayList<PortalItem_Style61_Child> SelectCol1;
		public ArrayList<PortalItem_Style61_Child> SelectCol2;
		public ArrayList<PortalItem_Style61_Child> SelectCol3;
		public String Action;
		public PortalForm subForm;

		public int col1Index;
		public int col2Index;
		public int col3Index;

		public int CID;
	}
	
	public class  PortalItem_Style62 extends PortalItem_BaseStyle {
		public int Num;
		public List<PortalItem_Style62_Child> Items;
	}
	
	
	public class  PortalItem_Style63 extends PortalItem_BaseStyle {
		public String iconUrl;
		public ArrayList<PortalItem_Style63_Item> items;
	}
	
	public class  PortalItem_Style64 extends PortalItem_BaseStyle {
		public String title;
		public ArrayList<Style64_JumIcon> jumIcons;
	}
	
	public class  PortalItem_Style66 extends PortalItem_BaseStyle {
		public ArrayList<Style66Item> list;
	}
	
	public class  PortalItem_Style67 extends PortalItem_BaseStyle {
		public int lineType;
	}
	
	public class  PortalItem_Style80 extends PortalItem_BaseStyle {
		public String id;
		public String title;
		public String img;
		public String href;
		public ArrayList<AdvertiseUnit> adInfos;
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
	
	public class PortalItem_Style81 extends PortalItem_BaseStyle {
		public ArrayList<BookUserReward> bookUserRewardInfo;
		public String detailUrl;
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
	
}
