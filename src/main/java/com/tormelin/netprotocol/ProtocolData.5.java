package com.tormelin.netprotocol;
import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds every response parser and item type as a non-static inner class. Each instance therefore
 * needs an enclosing ProtocolData, which is why items are built as ProtocolData.getInstance().new
 * X() rather than with a plain new.
 */
public class ProtocolData implements Serializable {
	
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
	
	public class Response_50040_TaskItem {
		public String icon;
		public String title;
		public String desc;
		public String money;
		public String url;
	}
	
	public class Response_50040_ProfitItem {
		public String name;
		public String header;
		public String profit;
	}

	public class PromoteRechargeItem {
		public int promoteMoney;
		public int targetMoney;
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

	public class Response_50037_TicketItem {
		public long iD;
		public String money;
		public String name;
		public String desc;
		public String expireTime;
		public int needCharge;
		public String extText;
		public String endTime;
		public String couponRemark;
		public String couponExtIcon;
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

	public class PromoteUsedLogItem {
		public int type;
		public String desc;
		public String time;
		public int usedMoney;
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
						String tmp = cmdReader.readString();
						cmdReader.recordEnd();
						items.add(i, tmp);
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

	public class GetPromote_FriendItem {
		public String nick;
		public String lastMoney;
		public String todayMoney;
		public String totalMoney;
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

	public class Pagination {
		public int pageNum;
		public int pageSize;
		public int pageIndex;
		/**
		 * 总数
		 */
		public int recordNum;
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
	
	public class PushItem {
		public int id;
		public int ver;// 推送类型的版本号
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
	
	public class Response_111_JumpIcon {
		public String icon;
		public String link;
	}

	public class Response_111_RwardRankInfo {
		public String HeadImg;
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
}
