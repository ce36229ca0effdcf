package com.tormelin.netprotocol;

import com.tormelin.netprotocol.client.RewardAdBase;
import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProtocolData implements Serializable {

	//1009返回数据
	public class Response_1009_VoiceInfo implements Serializable{
	    public String voice_url;
	    public int voice_length;
	    public String voice_size;		
	}

	public class Response_20002_AdReadMode {

		//阅读广版下是否显示ad页数
	    public int showAdPageSpace;	
	    //默认文字描述
	    public String defaultDesc;
	    //默认图片URL地址
	    public String defaultImg;
	    //默认背景URL地址
	    public String defaultBg;

		public String defaultImgDark;

		public String defaultBgDark;
	    //默认充值点
	    public Response_20002_FootLink chargeItem;
	    //默认文字链接请求地址
	    public ArrayList<Response_20002_FootLink> footLinks;
	    //google unit id
	    public ArrayList<Response_20002_AdUnitItem> unitIds;
	}

	/**
	 * Empty subclass; all fields come from RewardAdBase.
	 */
	public class Response_20002_Admob extends RewardAdBase {}

	public class AdmobAdDto20018 {
		public int adShowType;
		public int adType;
		public int id;
		public String titleFirstLine;
		public String titleSecondLine;
		public String unitID;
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
	
	public class Response_30010_GiftImg {

		
		
	}
	
	public class Response_30010_Vip {
		public String icon;
		public String title ;
		public String url ;
	}
	
	public class Response_30010_FootLink {

	      public String title ;
	      public String actionUrl ;
	      
	}	

	public class Response_30010_CommentItem {
		public long id;
		public String name;
		public String imgUrl;
		public String date;
		public String comment;
		public int supportNum;
		public String giftMsg;
		public String recommendWord;
		public String reLinkWord;
		public String reLink;
		public Response_30010_RecBook recBook;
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
	
//商城对象数据
	public class Response_30010_ShopGoodsInfo {

		public boolean isShow;
	    public String recommendName;
	    public String recommendSubName;
	    public String recommendLink;
	    public int recommendLinkType;
	    public ArrayList<ShopGoods> shopGoodsItem;
	}
	
	public class MyCommentItem{
		public long id;
		public long senderId;
		public String senderName;
		public String  senderHeader;
		public String title;
		public String content;
		public int score;
		public String sendTime;
		public int supportNum;
		public int replyNum;
		public String detailUrl;
		public String commentUrl;
		public String replyUrl;
		public String  userNameHref;	
		public int  childType;
		public CommentChildItem child;
	}
	
	public class CommentChildItem{
		public long senderId;
		public String senderName;
		public String  img;
		public String title;
		public String bookName;
		public String content;
		public int score;
		public String sendTime;
		public String  readerUrl;
		public String  userNameHref;		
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
	
	public class Response_30020_Item{
		public long id;
		public long senderId;
		public String senderName;
		public String  senderHeader;
		public String title;
		public String content;
		public int score;
		public String sendTime;
		public int supportNum;
		public int replyNum;
		public String commentUrl;
		public String replyUrl;
		public String userNameHref;
		public int childType;
		public Response_30020_ChildItem child;
		public String detailUrl;
		public int isVip;
		public String headFrameUrl;
	}
	
	public class Response_30019_Item{
		public long id;
		public long senderId;
		public String senderName;
		public String  senderHeader;
		public String title;
		public String content;
		public int score;
		public String sendTime;
		public int supportNum;
		public int replyNum;
		public String commentUrl;
		public String replyUrl;
		public String userNameHref;
		public int childType;
		public Response_30019_ChildItem child;
		public String detailUrl;
		public int isVip;
		public String headFrameUrl;
		public String toName;
	}
	
	public class Response_30020_ChildItem{
		public long senderId;
		public String senderName;
		public String  img;
		public String title;
		public String content;
		public int score;
		public String sendTime;
		public String readerUrl;
		public String userNameHref;
		public String bookName;
		public String toName;
	}
	public class Response_30019_ChildItem{
		public long senderId;
		public String senderName;
		public String  img;
		public String title;
		public String content;
		public int score;
		public String sendTime;
		public String readerUrl;
		public String userNameHref;
		public String bookName;
		public String toName;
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
		
	public class Pagination {
		public int pageIndex;
		public int pageNum;//页数
		public int pageSize;
		public int recordNum;//记录总数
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
		 * transient keeps index out of Java serialization, so it reads 0 after deserialization.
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

	public class PortalItem_Style7 extends PortalItem_BaseStyle {
		public String caption;
		public int checkFlag;
		public String href;
		public String iD;
		public String img;
		public String maskImg;
		public int mockType;
		public String resID;
		public int showType;
		/**
		 * subForm is transient, so it is null after deserialization.
		 */
		public transient PortalForm subForm;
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
				// The leading count gates only the need record. The ad-mode flag and the
				// ad-read-mode block after it are read whether or not the count is positive.
				if (reader.readInt() > 0) {
					reader.recordBegin();
					need = reader.readInt();
					reader.recordEnd();
				}
				isAdReadMode = reader.readBool() == 1;
				adReadMode = (Response_20002_AdReadMode) ProtocolData.this.getParser(Response_20002_AdReadMode.class)
						.parse(reader);
				reader.recordEnd();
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
	
}
