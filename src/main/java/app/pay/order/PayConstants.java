/*
 * Holds the pay module's shared settings as static fields: the message codes PayMessageHandler
 * dispatches on, fixed request values, server URLs, and per-process state such as ids, the session
 * id, the channel and pay items. Non-final fields can be reassigned at run time, so the values
 * here are only starting values.
 */
package app.pay.order;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class PayConstants {
	/**
	 * MSG_* values are Message.what codes; those used as case labels in PayMessageHandler must
	 * stay distinct, or its switch will not compile.
	 */
	public static final int MSG_STATUS = 120009;
	/**
	 * merchantId and appId are mutable, and isExtendedApp reads appId at call time.
	 */
	public static long merchantId = 8888L;
	public static long appId = 4001L;
	public static final int MSG_QUERY_SECOND = 120010;
	public static final int AMOUNT = 1;
	public static final int MSG_AUTH = 120017;
	public static final int MSG_ITEM = 9998;
	public static final int MSG_SUCCESS = 9999;
	public static final int MSG_FINISH = 10000;
	public static final int MSG_REFUND = 11000;


	public static final int MSG_ORDER = 110001;
	public static final int MSG_NOTIFY = 110002;
	public static final int MSG_POLL = 110003;
	public static final int MSG_INIT = 110004;
	public static final int MSG_CLOSE = 110005;
	public static final int MSG_LOGIN = 110006;
	public static final int MSG_PROGRESS = 110007;
	public static final int MSG_DONE = 110008;
	/**
	 * MSG_STATE has no case in PayMessageHandler, nor do the MSG_EXTRA_* codes, so such a message
	 * reaches its errorCallback.
	 */
	public static final int MSG_STATE = 110009;
	public static final int MSG_PAY = 110010;
	public static final int MSG_START = 120003;
	public static final int MSG_ACTION = 120006;
	public static final int MSG_CANCEL = 120007;
	public static final int MSG_QUERY = 120008;

	public static final int MODE_CODE = 1;
	public static final int STEP_COUNT = 7;
	public static boolean payFlag;

	public static boolean testEnv;
	public static String serverAddress;
	public static String payBaseUrl ="https://mpay.example";
	public static final int PRICE_TYPE = 4;
	public static final int QTY = 2;
	public static final int ACTUAL_PRICE = 2;
	public static final int BANK_AMOUNT = 0;
	public static final int BANK_ID = 0;
	public static final String APP_CODE = "CHDU";
	public static final int MSG_EXTRA_FOURTH = 120018;
	public static final int DEFAULT_CHANNEL = 154;

	public static final int MSG_RETRY = 130001;
	public static final int MSG_RECEIPT = 130002;
	
	public static final String APP_PACKAGE = "com.tormelin";
	public static final String LEGACY_PACKAGE = "com.jiasoft.swreader";
	public static final String DEFAULT_TYPE = "3";

	public static String rechargeTitle = "阅币充值";
	public static String coinName = "阅币";
	
    public static int goodsCode = 8888201;
    
    public static final int MSG_TASK = 1017;
	/**
	 * payUrl and payUrlFormat are built from payBaseUrl at class load. Reassigning payBaseUrl later does
	 * not update them.
	 */
	public static String payUrl = payBaseUrl + "/paysdk.ashx";
	/**
	 * Holds two %d slots and then five %s slots; %d accepts only integral values such as long, so
	 * a String there makes String.format throw IllegalFormatConversionException.
	 */
	public static final String PAY_PATH_FORMAT = "/paysdk.ashx?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s&SessionID=%s&DynamicAppKey=%s&Sign=%s";
	/**
	 * Same path and query as PAY_PATH_FORMAT, prefixed with payBaseUrl once at class load.
	 */
	public static String payUrlFormat = payBaseUrl + "/paysdk.ashx?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s&SessionID=%s&DynamicAppKey=%s&Sign=%s";
	public static String channel;

	public static final int MSG_EXTRA_FIRST = 120014;
	public static final int MSG_EXTRA_SECOND = 120015;
	public static final int MSG_EXTRA_THIRD = 120016;
	public static final int PARAM_COUNT = 4;
	
	public static final int MSG_QUERY_FOURTH = 120013;
	
	/**
	 * Kept as a String and appended as its text to PaySignRequest's payload.
	 */
	public static String appVersion = "17";
	
	// 注：阅币支付比例 1元=100阅币
	public static String rateNote = "注：阅币支付比例 1元=100阅币";
	
	public static long requestCode = 1001L;
	public static String extraValue = "463045314432433342344135393638373738363932393532";
	public static String extraText = "zk.~,q5[%tWt-u%m3=#Vrg(er1vu[tqnd555550]";

	
	public static final int MSG_STATUS_SECOND = 120011;
	public static final int MSG_QUERY_THIRD = 120012;


	public static boolean payEnabled = true;
	public static String uniqueGuid = "";
	public static final String PAY_PATH = "/paysdk.ashx";
	/**
	 * A fresh random UUID each time the class loads, so it differs between processes and stays
	 * fixed within one unless reassigned.
	 */
	public static String sessionId = UUID.randomUUID().toString();
	public static boolean promptFlag;
	public static long timestamp = 0;
	/**
	 * Stays null until assigned.
	 */
	public static List<PayItem> payItems;

	/** Product line of the coin charge, as the server and the pay config know it. */
	public static final long PRODUCT_ID = 1L;
	/**
	 * CHARGE_CATEGORY equals PRODUCT_ID, so both are 1, while VIP_CATEGORY is 2.
	 */
	public static final long CHARGE_CATEGORY = PRODUCT_ID;
	public static final long VIP_CATEGORY = 2L;
	public static final long DEFAULT_START_TIME = 0L;
	public static final String DEFAULT_START_DATE = "";
	/** Seed of the pay session token; at least 20 characters. */
	public static final String KEY_SEED = "KEY_SEED_PLACEHOLDER";

	public static int coinPayId;
	public static String coinPayTip = "";
	public static String merchandiseName = "";
	public static int moneyMethod;
	public static boolean isVip;
	public static String headFrameUrl;
	public static boolean hasSignCard;

	/**
	 * With the starting appId of 4001 this returns false; any appId from 5000 up returns true.
	 */
	public static boolean isExtendedApp(){
		return appId >= 5000L;
	}

	 /**
	  * One pay channel entry with its id, type, display name and money text, the element type of
	  * payItems.
	  */
	 public static class PayItem implements Serializable{
		 public int channelId;
		 public int payType;
		 public String channelName;
		 public String money;
	 }
	 
	 /**
	  * Details of one purchase option; payMode starts at 0 and gift at false, the other fields at
	  * Java defaults.
	  */
	 public static class PayInfo implements Serializable{
		 public int channelId;
		 public String money;
		 public String channelName;
		 public String productId;
		 public String title;
		 public String months;
		 public int payMode = 0;
		 public String extra;
		 public int permission;
		 public String note;
		 public String tip;
		 public boolean gift =false;
		 public int payType;
		 public String state;
	 }

	 /** A price as a pay channel shows it for one of its price texts. */
	 public static class PriceInfo implements Serializable{
		 public String priceText;
		 public double price;
	 }

	 public interface RequestState{
		 int REQUEST = 1;
		 int RESPONSE = 2;
	 }

	 public interface ApiVersion{
		 int NEW = 1;
		 int OLD = 2;
	 }
}
