/*
 * Turns "ndaction:" strings into actions and runs them through handler objects chosen by action
 * name. ActionData.parse splits a string such as ndaction:name(args) into a lower-cased name and
 * an argument, and moves any track-position tag into a TrackPosition parameter. createHandler
 * looks the name up in a properties table loaded once from a raw resource, creates the mapped
 * NdAction subclass by reflection and binds it to an Activity. dispatch reports click and event
 * analytics, resolves relative URLs against the WebView page when there is one, then calls the
 * with-view or without-view hook. ActionUrlBuilder writes strings in the same format, and two
 * static fields shared by every instance hold the last reported event id and its time.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseBrowserActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.UrlEncoder;
import com.tormelin.common.UrlUtils;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.favorite.model.LocalBookFavorite;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.zone.style.StyleActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Base class for one action handler: subclasses supply getActionName and override whichever
 * dispatch hook they support; the activity must be set, as createHandler does, before newIntent or
 * getRootActivity are used.
 */
public abstract class NdAction {

	/**
	 * Result codes for dispatch and the hooks: zero means handled and negative values mean not
	 * handled or an error; in this class only RESULT_NOT_HANDLED and RESULT_ERROR_NULL_DATA are
	 * ever returned.
	 */
	public static final int RESULT_HANDLED = 0;
	
	public static final int RESULT_NOT_HANDLED = -1;
	
	public static final int RESULT_ERROR_NO_ACTIVITY = -2;
	
	public static final int RESULT_ERROR_NO_CONTEXT = -3;
	
	public static final int RESULT_ERROR_NO_VIEW = -4;
	
	public static final int RESULT_ERROR_NULL_DATA = -5;
	
	public static final int RESULT_ERROR_NO_URL = -6;
	
	/**
	 * Default prefix that parse matches when no prefix is passed.
	 */
	public static final String PREFIX = "ndaction:";
	
	/**
	 * Pattern for a full action string, e.g. formatAction("read", "id=5") gives
	 * "ndaction:read(id=5)".
	 */
	public static final String FORMAT = "ndaction:%s(%s)";
	
	/** http://xxxxxx */
	public static final String DYNAMIC = "__dynamic";
	
	/**
	 * Context for intents and the start of the parent walk; null until setActivity is called.
	 */
	private Activity activity;

	/**
	 * Builds an intent with the bound activity as context, so track position and intent flags from
	 * ad are copied the same way as in createIntent.
	 */
	protected Intent newIntent(ActionData ad, Class<?> cls) {
		return createIntent(activity, ad, cls);
	}
	
	/**
	 * 从Activity发起的行为
	 * @param ad
	 * @return
	 */
	public final int dispatchFromActivity(ActionData ad) {
		// The handler comes from the activity only for the two activity types that expose one; any
		// other case passes null, and since no WebView is given the call always ends in
		// onDispatchWithoutView with fromRule false.
		final ActionHandler handler;
		if (getActivity() != null) {
			final Activity activity = getActivity();
			if (activity instanceof BaseBrowserActivity) {
				handler = ((BaseBrowserActivity) activity).getNdActionHandler();
			} else if (activity instanceof StyleActivity) {
				handler = ((StyleActivity) activity).getNdActionHandler();
			} else {
				handler = null;
			}
		} else {
			handler = null;
		}
		return dispatch(null, ad, handler, false);
	}

	/**
	 * Null ad returns RESULT_ERROR_NULL_DATA before anything else; otherwise the click position
	 * and event id are reported first, and a failure in event reporting is only logged so it
	 * cannot block the action.
	 */
	public final int dispatch(WebView webView, ActionData ad, ActionHandler handler, boolean fromRule) {
		if (ad != null) {
			String trackPosition = ad.getParam("TrackPosition");
			if (!StringUtil.isEmpty(trackPosition)) {
				AnalyticsReporter.reportClickPosition(trackPosition);
			}
			try {
				reportCdsEvent(ad);
			} catch (Throwable e) {
				Logger.logError(e);
			}
			if (webView != null) {
				final String ad_url = ad.getUrl();
				if (!TextUtils.isEmpty(ad_url)) {
					// Trimming and removing quotes come before resolution so the page URL sees a
					// bare relative path; the absolute result is written back into ad, so the hook
					// and later readers of ad see it.
					String url = ad_url.trim();
					url = UrlUtils.removeQuotes(url);
					// 通过URL定位,解析相对地址.
					url = UrlUtils.resolveRelativeUrl(webView.getUrl(), url);
					ad.setUrl(url);
				}
				return onDispatchWithView(webView, ad, handler);
			} else {
				return onDispatchWithoutView(ad, handler, fromRule);
			}
		} else {
			return RESULT_ERROR_NULL_DATA;
		}
	}

	/**
	 * Default for handlers that need a page; returning RESULT_NOT_HANDLED tells the caller nothing
	 * was done.
	 */
	protected int onDispatchWithView(WebView webView, ActionData ad, ActionHandler handler) {
		return RESULT_NOT_HANDLED;
	}

	/**
	 * Default for calls with no WebView, including every call from dispatchFromActivity.
	 */
	protected int onDispatchWithoutView(ActionData ad, ActionHandler handler, boolean fromRule) {
		return RESULT_NOT_HANDLED;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * 取最顶层的父Activity
	 * @return
	 */
	public Activity getRootActivity(){
		// Follows getParent until it returns null, so a top-level activity returns itself;
		// activity must not be null here.
		Activity theOne = activity;
		Activity parent = activity.getParent();
		while (parent != null) {
			theOne = parent;
			parent = parent.getParent();
		}
		return theOne;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public abstract String getActionName();
	
	/**
	 * Track position comes first from the TrackPosition parameter through TrackPositionHelper;
	 * only if that gives 0 or less is the plain numeric track_position parameter tried. A value
	 * that fails to parse stays 0 and is dropped, so "abc" adds no extra and "42" adds 42L.
	 */
	public static final Intent createIntent(Activity activity, ActionData ad,
			Class<?> cls) {
		Intent i = new Intent(activity, cls);
		if (ad != null) {
			long trackPosition = getTrackPosition(ad);
			if (trackPosition > 0) {
				i.putExtra("track_position", trackPosition);
			} else {
				String str = ad.getParam("track_position");
				if (!StringUtil.isEmpty(str)) {
					long value = 0L;
					try {
						value = Long.valueOf(str);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					if (value > 0) {
						i.putExtra("track_position", value);
					}
				}
			}
			// intent_flag is read as a decimal int and replaces all of the intent's flags when it
			// is above zero; a non-number or 0 leaves the flags unchanged.
			String intentflag = ad.getParam("intent_flag");
			if (!StringUtil.isEmpty(intentflag)) {
				int flag = 0;
				try {
					flag = Integer.valueOf(intentflag);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (flag > 0) {
					i.setFlags(flag);
				}
			}
		}
		return i;
	}

	/**
	 * Action names as they appear between the prefix and the opening parenthesis; they are
	 * lower-case because parse lower-cases the name it extracts.
	 */
	public static final String BACK = "back";
	public static final String RELOAD = "reload";
	public static final String GO = "go";// url
	public static final String ABOUT = "about";
	public static final String FEEDBACK = "feedback";

	public static final String GET_HISTORY = "gethistory";

	public static final String LOAD_REWARD_AD = "loadrewardad";

	public static final String READ_COMIC = "readcomic";

	public static final String READ_ONLINE = "readonline";
	public static final String READ_BYTE = "readbyte";
	public static final String READ_BYTE_18 = "readbyte18";
	public static final String READ_BOOK = "readbook";
	public static final String READ = "read";
	public static final String READ_COMMENT = "readcomment";
	public static final String READ_AJAX = "readajax";
	public static final String READ_FEEDBACK = "readfeedback";
	public static final String SETTING = "setting";
	public static final String SHARE_TO = "shareto";
	public static final String PUSH_TO_SHELF = "pushtoshelf";
	public static final String ADD = "add";

	public static final String SMS = "sms";
	public static final String DIAL = "dial";
	public static final String VISIT = "visit";
	
	public static final String LAST_READ = "lastread";
	public static final String HISTORY = "history";
	public static final String LOCAL_LIB = "locallib";
	public static final String DOWNLOAD = "download";
	public static final String LISTEN_BOOK = "listenbook";
	public static final String LISTEN_ONLINE = "listenonline";
	public static final String FAVORITE = "favorite";

	public static final String TO_BOOK_LIST = "tobooklist";
	public static final String READ_USER_DO = "readuserdo";
	public static final String GO_SNS = "gosns";
	public static final String GO_MAG_SNS = "gomagsns";
	public static final String GO_BOOK_SNS = "gobooksns";
	public static final String GO_COMIC_SNS = "gocomicsns";
	public static final String GO_MY_CENTER = "gomycenter";
	public static final String READ_USER_MESSAGE = "readusermessage";
	public static final String REQUEST_ADVERTISE = "requestadvertise";
	public static final String SEARCH_BOOK = "searchbook";
	public static final String VIEW_BOOK_INFO = "viewbookinfoaction";
	public static final String BOOK_ADD_UPDATE = "bookaddupdate";

	public static final String TALK = "talk";
	public static final String BOOKMARK = "bookmark";

	public static final String TO_IN_WEB = "toinweb";
	public static final String TO_IN_XB_WEB = "toinxbweb";
	public static final String TO_IN_PAY_WEB = "toinpayweb";

	public static final String TO_BOOKSTORE = "tobookstore";
	public static final String TO_BOOKSHELF = "tobookshelf";
	public static final String TO_DISCOVER = "todiscover";
	public static final String TO_SIGN_IN = "tosignin";
	public static final String TO_SELECT_PROBLEM = "toselectproblem";
	public static final String TO_COMMENT = "tocomment";

	public static final String TO_GIFT_ACCOUNT = "togiftaccount";
	public static final String TO_GIFT_MONEY = "togiftmoney";
	
	public static final String TO_ACCOUNT_INFO = "toaccountinfo";
	public static final String TO_CODE_CHECK = "tocodecheck";

	public static final String TO_VIP_CENTER = "tovipcenter";
	public static final String TO_VIP_TASK = "toviptask";
	public static final String TO_COUPON_DETAIL = "tocoupondetail";

	public static final String TO_NEW_COMMENT = "tonewcomment";
	public static final String TO_COIN_SHOP = "tocoinshop";
	public static final String TO_COIN_PACK_DETAIL = "tocoinpackdetail";

	public static final String TO_MY_EXCHANGE = "tomyexchange";
	public static final String TO_MONTH_TICKET_RECORD = "tomonthticketrecord";
	
	public static final String TO_VIP = "tovip";

	public static final String TO_JIFEN_CENTER = "tojifencenter";
	public static final String TO_JIFEN_DETAIL = "tojifendetail";
	public static final String TO_MY_DEVICES = "tomydevices";

	public static final String TO_GIFT_DETAIL = "togiftdetail";
	public static final String TO_PAYMENT_DETAIL = "topaymentdetail";
	public static final String TO_FAQ = "tofaq";
	public static final String TO_NEW_WELFARE = "tonewerwelfare";
	public static final String TO_CHECK_IN_CARD = "tocheckincard";

	public static final String TO_BROWSER = "tobrowser";
	public static final String GO_TO_WX = "gotowx";
	public static final String COPY_WX = "copywx";
	public static final String GET_CONTACT = "getcontact";

	public static final String LOGIN = "login";
	public static final String LOGOUT = "logout";
	
	public static final String TO_BIND_EMAIL = "tobindemail";
	public static final String BIND_THIRD_ACCOUNT = "bindthirdaccount";
	public static final String FACEBOOK = "facebook";
	
	public static final String SHOW_VIP_PAY_VIEW = "showvippayview";

	public static final String UMENG_FEED_BACK = "toumengfeedback";//友盟反馈界面
	/**分享*/
	public static final String WEB_SHARE = "webshare";
	public static final String GAME_SHARE = "gameshare";
	public static final String JUMP_WEB_GAME = "jumpwebgame";

	public static final String REFRESH_USER_INFO = "refreshuserinfo";


	public static final String GO_TO_BIND_PHONE = "gotobindphone";

	public static final String TO_XIMALAYA_CATEGORY = "toximalayacategory";
	public static final String RECHARGE_COIN = "rechargecoin";
	public static final String LOCAL_RECHARGE = "localrecharge";
	public static final String TO_PERSON_INFO = "topersoninfo";
	public static final String TO_ALL_CENTER = "tomallcenter";
	public static final String TO_ALL_TOPIC = "tomalltopic";
	public static final String TO_ALL_DETAIL = "tomalldetail";

	public static final String TO_VOICE_CARTOON = "tovoicecartoon";
	public static final String TO_VOICE_PLAYER = "tovoiceplayer";
    /**充值熊猫币*/
    public static final String PAY_PANDA_COIN = "paypandacoin";

	public static final String GUID_PREFIX = "guid:";

	/**
	 * Shared across all instances: the last event id reported by reportCdsEvent and the time it
	 * was last seen, used to skip repeats within one second.
	 */
	public static String lastCdsEventId;
	public static long lastCdsEventTime = 0;

	public static interface DispatchListener {
		boolean onDispatched(final WebView webView, String url);
	}

	/**
	 * Returns 0 when actionData is null or has no TrackPosition parameter; otherwise the value
	 * TrackPositionHelper parses from it.
	 */
	public static long getTrackPosition(ActionData actionData) {
		long trackPosition = 0;
		if (actionData != null) {
			String tpStr = actionData.getParam("TrackPosition");
			if (!StringUtil.isEmpty(tpStr)) {
				trackPosition = TrackPositionHelper.parseTrackPosition(tpStr);
			}
		}
		return trackPosition;
	}

	/**
	 * A string without the prefix makes parse return null, and the call on null throws; that is
	 * caught here and gives "". A parsed action with no TrackPosition parameter gives null.
	 */
	public static final String getTrackPositionOf(String url) {
		try {
			return ActionData.parse(url).getTrackPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Only a readuserdo action whose readuserdo_type parameter is all digits is converted; every
	 * other input, including a URL that does not parse, gives NONE.
	 */
	public static NdDataConst.FrameUserDoType getUserDoType(String url) {
		NdDataConst.FrameUserDoType type = NdDataConst.FrameUserDoType.NONE;

		ActionData actionData = ActionData.parse(url);
		if (null != actionData && "readuserdo".equals(actionData.getAction())) {
			String str = actionData.getParam("readuserdo_type");
			if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
				type = NdDataConst.FrameUserDoType.toFrameUserDoType(str);
			}
		}

		return type;
	}
	
	/**
	 * True only for the readonline, readbook and readcomic action names; a URL that fails to parse
	 * or has no action name gives false.
	 */
	public static boolean isReadAction(String url) {
		boolean flag = false;

		ActionData data = ActionData.parse(url);
		if (data != null) {
			String action = data.getAction();
			if (!TextUtils.isEmpty(action)) {
				flag = "readonline".equals(action) || "readbook".equals(action) || "readcomic".equals(action);
			}
		}

		return flag;
	}

	/**
	 * Null or empty input gives false instead of throwing.
	 */
	public static boolean startsWithPrefix(String in, String prefix) {
		return !TextUtils.isEmpty(in) && in.startsWith(prefix);
	}
	
	/**
	 * Returns null for an empty or unmapped action name. A missing class, a class that is not an
	 * NdAction, or one with no public no-argument constructor makes the reflection call throw, and
	 * that reaches the caller. NdAction's own class loader is used, with Class.forName as the
	 * fallback when it is null.
	 */
	public static NdAction createHandler(Activity activity, String action) throws Throwable {
		if (!TextUtils.isEmpty(action)) {
			String className = lookupHandlerClass(action);
			if (!TextUtils.isEmpty(className)) {
				NdAction handler;
				ClassLoader cl = NdAction.class.getClassLoader();
				if (cl != null) {
					handler = (NdAction) cl.loadClass(className).newInstance();
				} else {
					handler = (NdAction) Class.forName(className).newInstance();
				}
				handler.setActivity(activity);
				return handler;
			}
		}
		return null;
	}
	
	/**
	 * The first call loads ActionConfig and with it the resource table; if that load failed, every
	 * lookup returns null.
	 */
	public static String lookupHandlerClass(String action) {
		return ActionConfig.properties.getProperty(action);
	}

	/**
	 * Takes the text between the first '(' and the last ')', trimmed and lower-cased, e.g.
	 * "ndaction:read(ID=5)" gives "id=5". With only '(' it runs to the end; with no parentheses
	 * the input comes back unchanged and untrimmed.
	 */
	public static String extractArgument(String url) {
		String key = url.trim();
		int pos1 = key.indexOf('(');
		int pos2 = key.lastIndexOf(')');
		if (pos1 > -1 || pos2 > -1) {
			if (pos2 == -1) {
				pos2 = key.length();
			}
			url = key.substring(pos1 + 1, pos2);
			url = url.toLowerCase().trim();
		}
		return url;
	}

	/**
	 * The id comes from the cdsceventid parameter when present. Otherwise the lower-cased argument
	 * is split on commas, and a piece beginning with "http" is read as a URI query. Any other
	 * piece is cut from after "cdsceventid=" to the next '&' or its end. The first non-empty id
	 * stops the search.
	 */
	private static void reportCdsEvent(ActionData ad) {
		final String argument = extractArgument(ad.getRawUrl());
		String eveId = ad.getParam("cdsceventid");
		if (TextUtils.isEmpty(eveId)) {
			String[] array = argument.split(",");
			if (array != null && array.length > 0) {
				for (String s : array) {
					if (TextUtils.isEmpty(s) || !s.contains("cdsceventid=")) {
						continue;
					}
					
					if (s.startsWith("http")) {
						Uri uri = Uri.parse(s);
						eveId = Uri.decode(uri.getQueryParameter("cdsceventid"));
					}
					if (!TextUtils.isEmpty(eveId)) {
						break;
					}
					int pos1 = s.indexOf("cdsceventid=");
					if (pos1 >= 0 && pos1 < s.length()) {
						int pos2 = s.indexOf("&", pos1);
						// 12 is the length of "cdsceventid=", so e.g. in "a=1&cdsceventid=xy&b=2"
						// the key starts at 4, the next '&' is at 18, and the cut from 16 to 18
						// gives "xy". The '&' search starts at the key, and the key holds no '&',
						// so searching before the shift gives the same result.
						pos1 += 12;
						if (pos2 == -1) {
							pos2 = s.length();
						}
						eveId = s.substring(pos1, pos2);
						if (!TextUtils.isEmpty(eveId)) {
							break;
						}
					}
				}
			}
		}
		if (!TextUtils.isEmpty(eveId)) {
			// A different id is always reported; the same id is reported only if at least 1000 ms
			// have passed since it was last seen.
			if (!eveId.equals(lastCdsEventId) || System.currentTimeMillis() - lastCdsEventTime >= 1000) {
				AnalyticsHelper.reportUmengEventWithLabel(ApplicationInit.appContext, eveId, "auto");
			}
			// The time is updated even when the report was skipped, so an id repeated less than a
			// second apart each time keeps being suppressed.
			lastCdsEventTime = System.currentTimeMillis();
			lastCdsEventId = eveId;
		}
	}

	/**
	 * 路由配置
	 */
	private static class ActionConfig {
		/**
		 * Maps an action name to a fully qualified handler class name; it is loaded once when the
		 * class is first used. A failed read is logged and leaves the table empty or partly
		 * filled.
		 */
		public static Properties properties = new Properties();

		static {
			InputStream is = null;
			try {
				is = ApplicationInit.appContext.getResources().openRawResource(R.raw.nd_action);
				properties.load(is);
			} catch (Exception e) {
				Logger.logError(e);
			} finally {
				StreamUtil.closeStream(is);
			}
		}
	}

	/**
	 * 动作数据
	 */
	public static class ActionData {
	    /**
	     * Parsed form of one action string: its name, argument URL, a parameter map and extra
	     * fields that callers set directly; parse itself fills only the name, URL, raw string and
	     * TrackPosition.
	     */
	    public static final String PULL_TAG = "pull_tag";
	    public static final String FORM_TYPE = "formtype";
	    public static final String COMMENT_TYPE = "comment_type"; //评论类型
	    public static final String STATE_TYPE = "state_type";
		public static final String DSTAT = "dstat";
		public static final String SOURCE = "source";
		public static final String SHOW_DIALOG = "show_dialog";
		private Bundle extras;
		private FavoriteItem favoriteSource;
		private LocalBookFavorite favoriteCallback;

		/** 漫画阅读器章节id */
		public static final String CARTOON_CHAPTER_ID = "ndaction_cartoon_chapter_id";
		/** 漫画阅读器章节链接 */
		public static final String CARTOON_CHAPTER_URL = "ndaction_cartoon_chapter_url";

		public static final String KEYWORD = "keyword";
		public static final String AVATAR_URL = "avatar_url";
		public static final String AUTO_ACTION_URL = "auto_action_url";
		public static final String FILE_EXTENSION = "file_extension";
		public static final String UNICOM_PAY_CODE = "unicom_pay_code";
		public static final String UNICOM_USER_CODE = "unicom_user_code";
		public static final String UNICOM_ORDER_ID = "unicom_order_id";
		public static final String UNICOM_SMS_CODE = "unicom_sms_code";
		public static final String UNICOM_PRODUCT_DESC = "unicom_product_desc";
		public static final String UNICOM_PRODUCT_ID = "unicom_product_id";

		public static final String NEED_TO_JUMP_NEXT = "need_to_jump_next";

		public static final String ACTION = "action";
		public static final String URL = "url";
		public static final String BOOK_ID = "book_id";
		public static final String BOOK_ITEM_ID = "book_itemid";
		public static final String BOOK_NAME = "book_name";
		public static final String GUID_BYTES = "guid_bytes";
		public static final String CHAPTER_INDEX = "ndaction_chapter_index";
		public static final String SHOW_DIR = "ndaction_showdir";
		public static final String RES_TYPE = "res_type";
		public static final String INDEX = "index";
		public static final String SOFTWARE_NAME = "software_name";
		public static final String SOFTWARE_URL = "software_url";
		public static final String BOOK_PRICE = "book_price";
		public static final String BOOK_PAY_URL = "book_pay_url";
		public static final String SAVE_AS_FILE_NAME = "save_as_file_name";
		public static final String FROM_HISTORY = "from_history";
		public static final String MESSAGE_RECHARGE_PANDA_COIN = "message_recharge_panda_coin";
		public static final String LIST = "list";
		public static final String CONTENT = "conent";
		public static final String PHONE = "phone";
		public static final String NICK_NAME = "nick_name";
		public static final String ID = "id";
		public static final String HISTORY_AMOUNT = "history_amount";
		
		public static final String READ_USER_DO_URL = "readuserdo_url";
		public static final String READ_USER_DO_TYPE = "readuserdo_type";
		
		public static final String RECHARGE_PANDA_COIN_PARAMS = "rechargepandacoin_params";
		public static final String RECHARGE_PANDA_COIN_PID = "rechargepandacoin_pid";

		// for share
		public static final String SHARE_TYPE = "share_type";

		public static final int VALUE_0 = 0;
		public static final int VALUE_1 = 1;
		public static final int VALUE_2 = 2;

		public static final int VALUE_0_B = 0;
		public static final int VALUE_1_B = 1;

		public static final int VALUE_0_C = 0;

		public static final String STR_ZERO = "0";
		public static final String STR_ONE = "1";

		private String action;
		private String tag;
		private int position = 0;
		private String title = "";
		private int status = 0;
		private String index;
		private int code;
		private int type = 0;
		private int level = 0;
		private int mode = 0;
		/**
		 * Parameter values read through getParam; the map returned by getParams is this same
		 * object, so outside changes show up here.
		 */
		private Map<String, String> params = new HashMap<String, String>(32);
		/**
		 * The original action string; toString returns it and equals compares against it, and
		 * parse rewrites it without the track part when one is found.
		 */
		private String rawUrl;
		private String source = "";

		private String url;

		/**
		 * Leaves action, url and params empty; parse fills them afterwards.
		 */
		public ActionData(String rawUrl) {
			this.rawUrl = rawUrl;
		}

		/**
		 * Seeds params with the three values so getParam("action"), getParam("url") and
		 * getParam("index") work; rawUrl stays null with this constructor.
		 */
		public ActionData(String action, String url, String index) {
			super();
			this.action = action;
			this.url = url;
			this.index = index;

			// 初始化参数, 方便后面的get操作. *防止丢失.*
			params.put(ACTION, action);
			params.put(URL, url);
			params.put(INDEX, index);
		}

		public static final ActionData parse(String url) {
			return parse(url, null);
		}

		/**
		 * Returns null unless url starts with the prefix. If '(' appears after position 0 and a
		 * ')' after it, the name before '(' is lower-cased and the text between them, quotes
		 * removed, is split into argument and track part. If there is no '(' at position 1 or
		 * later, the whole rest becomes the action name, or DYNAMIC with the rest as url when it
		 * is an http or https address. A '(' with no later ')' leaves the action null.
		 */
		public static final ActionData parse(String url, String prefix) {
			if (TextUtils.isEmpty(prefix)) {
				prefix = PREFIX;
			}
			ActionData ad = null;
			if (startsWithPrefix(url, prefix)) {
				ad = new ActionData(url);
				String rest = url.substring(prefix.length()).trim();
				int pos1 = rest.indexOf('(');
				if (pos1 > 0) {
					int pos2 = rest.lastIndexOf(')');
					if (pos2 > pos1) {
						String action = rest.substring(0, pos1).toLowerCase()
								.trim();
						ad.setAction(action);
						String key = UrlUtils
								.removeQuotes(rest.substring(pos1 + 1, pos2));
						String[] pts = TrackPositionHelper
								.splitTrackPosition(key);
						// Only when a track part exists is url set here, and rawUrl is rebuilt
						// from the name and the argument without the track part.
						if (!StringUtil.isEmpty(pts[1])) {
							ad.putParam("TrackPosition", pts[1]);
							ad.rawUrl = ActionUrlBuilder.formatAction(action, pts[0]);
							ad.url = pts[0];
						}
						// Runs after TrackPosition is stored, and passes the argument with the
						// track part removed.
						NdActionDispatcher2.dispatch(ad, action, pts[0]);
					}
				} else {
					if (URLUtil.isNetworkUrl(rest)) {
						ad.setAction(DYNAMIC);
						ad.setUrl(rest);
					} else {
						ad.setAction(rest);
					}
				}
			}
			return ad;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public void setExtras(Bundle extras) {
			this.extras = extras;
		}

		public void setFavoriteSource(FavoriteItem favoriteSource) {
			this.favoriteSource = favoriteSource;
		}

		public void setFavoriteCallback(LocalBookFavorite favoriteCallback) {
			this.favoriteCallback = favoriteCallback;
		}

		public void setIndex(String index) {
			this.index = index;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setFavoriteInfo(LocalFileFavorite favoriteInfo) {
			this.favoriteInfo = favoriteInfo;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void putParam(String key, String value) {
			params.put(key, value);
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * False when other is null or has no action name; otherwise the two names are compared
		 * exactly.
		 */
		public boolean isSameAction(ActionData other) {
			String next = other != null ? other.getAction() : "";
			return !TextUtils.isEmpty(next) ? next.equals(getAction()) : false;
		}

		/**
		 * An empty or null name gives false, even when this object has no action either.
		 */
		public boolean isAction(String action) {
			return !TextUtils.isEmpty(action) ? action.equals(getAction())
					: false;
		}

		public void removeParam(String key) {
			params.remove(key);
		}

		public String getAction() {
			return action;
		}

		public Bundle getExtras() {
			return extras;
		}

		public FavoriteItem getFavoriteSource() {
			return favoriteSource;
		}

		public LocalBookFavorite getFavoriteCallback() {
			return favoriteCallback;
		}

		public String getIndex() {
			return index;
		}

		@Override
		public boolean equals(Object o) {
			// Compares this raw string with the other object's toString, which is its raw string.
			if (o != null && (o instanceof ActionData)) {
				return rawUrl.equals(((ActionData) o).toString());
			}
			return super.equals(o);
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		/**
		 * Copies every parameter, null values included, into a new ContentValues keyed by
		 * parameter name.
		 */
		public ContentValues toContentValues() {
			ContentValues cv = new ContentValues();
			if (params != null && !params.isEmpty()) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry != null) {
						cv.put(entry.getKey(), entry.getValue());
					}
				}
			}
			return cv;
		}

		public int getPosition() {
			return position;
		}

		public int getStatus() {
			return status;
		}

		public String getTitle() {
			return title;
		}

		private LocalFileFavorite favoriteInfo;

		public LocalFileFavorite getFavoriteInfo() {
			return favoriteInfo;
		}

		public int getCode() {
			return code;
		}

		public int getLevel() {
			return level;
		}

		public int getMode() {
			return mode;
		}

		/**
		 * Parameters are joined with '&' in HashMap order and written without encoding, e.g.
		 * action "read" with only id=5 gives "ndaction:read(id=5)"; with the three-argument
		 * constructor the seeded action, url and index entries appear too.
		 */
		public String toActionString() {
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(getAction()).append("(");
			int index = 1;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (index != 1) {
					sb.append("&");
				}
				sb.append(entry.getKey()).append("=").append(entry.getValue());
				index++;
			}
			sb.append(")");
			return sb.toString();
		}

		public int getType() {
			return type;
		}

		public String getParam(String key) {
			return params.get(key);
		}

		public Map<String, String> getParams() {
			return this.params;
		}

		public String toString() {
			return rawUrl;
		}

		public String getRawUrl() {
			return rawUrl;
		}

		public String getTag() {
			return tag;
		}

		public String getSource() {
			return source;
		}

		public String getTrackPosition() {
			return getParam("TrackPosition");
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * Collects parameters for one action and formats them with buildUrl; null values are dropped
	 * when put.
	 */
	public static class ActionUrlBuilder {

		private String action;

		private Map<String, Object> params;

		public ActionUrlBuilder(String action) {
			this.action = action;
			params = new HashMap<String, Object>();
		}

		public void putParam(String key, Object val) {
			if (val == null) {
				return;
			}

			params.put(key, val);
		}

		public String toUrl() {
			return buildUrl(action, params);
		}

		public static String formatAction(String action, String param) {
			return String.format(NdAction.FORMAT, action, param);
		}

		/**
		 * Skips empty keys and null values; a String value is UTF-8 encoded through UrlEncoder,
		 * falling back to the raw text if that throws, and anything else uses String.valueOf.
		 * Order follows the map, e.g. {id=5} with action "read" gives "ndaction:read(id=5)"; a
		 * null map gives "ndaction:read()".
		 */
		public static String buildUrl(String action, Map<String, ?> params) {
			String str = "";
			if (params != null) {
				StringBuffer ret = new StringBuffer();
				for (String key : params.keySet()) {
					if (StringUtil.isEmpty(key)) {
						continue;
					}
					Object value = params.get(key);
					if (value == null) {
						continue;
					}
					if (value instanceof String) {
						String paramVal = (String) value;
						try {
							paramVal = UrlEncoder.encodeWithCharset(paramVal, "utf-8");
						} catch (Throwable e) {
							e.printStackTrace();
						}
						ret.append(String.format("%s=%s&", key, paramVal));
					} else {
						ret.append(String.format("%s=%s&", key, String.valueOf(value)));
					}
				}
				if (ret.length() > 0) {
					// Each pair was written with a trailing '&', so the last one is cut off; an
					// empty buffer is left as it is.
					ret.setLength(ret.length() - 1);
				}
				str = ret.toString();
			}
			return String.format(NdAction.FORMAT, action, str);
		}
	}
}
