/*
 * Holds the event ids the app reports for user actions, recognizes portal forms by their caption
 * style, and hands events on to AnalyticsManager. Everything is static, and init(Context) must run
 * first: it sets the useNewAnalytics switch and replaces the empty caption strings with values
 * read from resources. The isXxxForm checks compare a form's captionStyle with those captions, so
 * before init they cannot match any caption style that has characters. reportUmengEvent and
 * reportUmengEventWithLabel log the id when TestConfig reports debug, and forward it only while
 * useNewAnalytics is true, so with the flag off an event goes no further than the log.
 */
package com.tormelin;

import android.content.Context;

import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.netprotocol.ProtocolData;

/**
 * All members are static and there are no instance fields, so callers use the constants as event
 * ids and call the methods on the class itself.
 */
public class AnalyticsHelper {

	/**
	 * Tag at the start of every debug line written by the two report methods; it is followed by
	 * five spaces and "id:" before the event id.
	 */
	public static final String UMENG = "UMENG";

	/**
	 * Gate for forwarding events to AnalyticsManager. It starts false, and within this class only
	 * init assigns it, from the use_new_analytics boolean resource; until then a report is at most
	 * logged.
	 */
	public static boolean useNewAnalytics = false;

	/**
	 * Same text as the prefix the static block puts in front of each page code. The block uses its
	 * own literal, so changing this constant alone leaves pageCodes unchanged.
	 */
	static final String BOOKCITY_HOME_CODE_PREFIX = "SC-SY-";

	/**
	 * Same text as the prefix the static block puts in front of each tab name; as with the code
	 * prefix, the block does not read this constant.
	 */
	static final String BOOKCITY_NAME_PREFIX = "书城-";

	/**
	 * Suffixes for the bookcity home page codes, rewritten in place by the static block below, so
	 * after class loading they read "SC-SY-000" through "SC-SY-005". The array reference is final
	 * but its slots are not, so any code holding the array can still change them.
	 */
	public static final String[] pageCodes = {"000", "001", "002", "003", "004", "005"};

	/**
	 * Tab titles that pair with pageCodes by index: after loading, index 0 is "书城-首页" and pairs
	 * with "SC-SY-000". This array must have at least as many entries as pageCodes, because the
	 * loop below indexes both with the length of pageCodes.
	 */
	public static final String[] tabNames = {"首页", "分类", "排行", "有声", "二次元", "免费"};

	static {
		// Runs once, when the class is initialized. Static initializers run in source order, so
		// both arrays already exist here and each prefix is applied exactly once per class load.
		int length = pageCodes.length;
		// If tabNames were shorter than pageCodes, this loop would throw
		// ArrayIndexOutOfBoundsException, which surfaces as ExceptionInInitializerError and leaves
		// the whole class unusable.
		for (int i = 0; i < length; ++i) {
			// Worked example: "003" becomes "SC-SY-003", the same form as the SC_SY_006 to
			// SC_SY_010 constants further down.
			pageCodes[i] = "SC-SY-" + pageCodes[i];
			// "有声" at index 3 becomes "书城-有声", matching the "书城-..." format of the readable
			// bookcity event names.
			tabNames[i] = "书城-" + tabNames[i];
		}
	}

	/**
	 * Code-style ids like these are plain strings passed to the report methods as eventId; nothing
	 * in this class checks them against a list of known ids.
	 */
	public static final String GG_KP_000 = "GG-KP-000";
	public static final String GG_KP_001 = "GG-KP-001";
	public static final String GG_KP_002 = "GG-KP-002";

	/** 开屏广告 */
	/**
	 * 开屏广告-成功展示
	 */
	public static final String SPLASH_AD_SHOW_SUCCESS = "开屏广告-成功展示";
	/**
	 * 开屏广告-点击
	 */
	public static final String SPLASH_AD_CLICK = "开屏广告-点击";
	/**
	 * 开屏广告-跳过
	 */
	public static final String SPLASH_AD_SKIP = "开屏广告-跳过";

	/** 注册登陆 */
	/**
	 * 注册登陆-进入页面
	 */
	public static final String LOGIN_ENTER_PAGE = "注册登陆-进入页面";
	/**
	 * 注册登陆-微信登陆
	 */
	public static final String LOGIN_WEIXIN = "注册登陆-微信登陆";
	/**
	 * 注册登陆-微博登陆
	 */
	public static final String LOGIN_WEIBO = "注册登陆-微博登陆";
	/**
	 * 注册登陆-QQ登陆
	 */
	public static final String LOGIN_QQ = "注册登陆-QQ登陆";
	/**
	 * 注册登陆-验证码
	 */
	public static final String LOGIN_VERIFY_CODE = "注册登陆-验证码";

	/** 书城_首页 */
	/**
	 * 书城-首页-爱读-切换
	 */
	public static final String BOOKCITY_HOME_LOVE_READ_SWITCH = "书城-首页-爱读-切换";
	/**
	 * 书城-首页-爱读-进入频道
	 */
	public static final String BOOKCITY_HOME_LOVE_READ_CHANNEL_ENTER = "书城-首页-爱读-进入频道";
	/**
	 * 书城-首页-爱读-分类标签
	 */
	public static final String BOOKCITY_HOME_LOVE_READ_CATEGORY_TAG = "书城-首页-爱读-分类标签";
	/**
	 * 书城-首页-爱读-进详情
	 */
	public static final String BOOKCITY_HOME_LOVE_READ_DETAIL = "书城-首页-爱读-进详情";

	/**
	 * 书城-首页-重磅推荐-更多
	 */
	public static final String BOOKCITY_HOME_REPEAT_RECOMMEND_MORE = "书城-首页-重磅推荐-更多";
	/**
	 * 书城-首页-重磅推荐-滑动切换
	 */
	public static final String BOOKCITY_HOME_REPEAT_SWIPE_SWITCH = "书城-首页-重磅推荐-滑动切换";
	/**
	 * 书城-首页-重磅推荐-进详情
	 */
	public static final String BOOKCITY_HOME_REPEAT_RECOMMEND_DETAIL = "书城-首页-重磅推荐-进详情";

	/**
	 * 书城-首页-出版图书-分类标签
	 */
	public static final String BOOKCITY_HOME_PUBLISH_CATEGORY_TAG = "书城-首页-出版图书-分类标签";
	/**
	 * 书城-首页-出版图书-进入频道
	 */
	public static final String BOOKCITY_HOME_PUBLISH_CHANNEL_ENTER = "书城-首页-出版图书-进入频道";
	/**
	 * 书城-首页-出版图书-进详情
	 */
	public static final String BOOKCITY_HOME_PUBLISH_BOOK_DETAIL = "书城-首页-出版图书-进详情";

	/** 书城_排行榜 */
	/**
	 * 书城-排行-打赏-切换
	 */
	public static final String BOOKCITY_RANK_REWARD_SWITCH = "书城-排行-打赏-切换";
	/**
	 * 书城-排行-打赏-查看榜单
	 */
	public static final String BOOKCITY_RANK_REWARD_LIST = "书城-排行-打赏-查看榜单";
	/**
	 * 书城-排行-打赏-进详情
	 */
	public static final String BOOKCITY_RANK_REWARD_DETAIL = "书城-排行-打赏-进详情";

	/**
	 * 书城-排行-热销-切换
	 */
	public static final String BOOKCITY_RANK_HOT_SWITCH = "书城-排行-热销-切换";
	/**
	 * 书城-排行-热销-查看榜单
	 */
	public static final String BOOKCITY_RANK_HOT_VIEW_LIST = "书城-排行-热销-查看榜单";
	/**
	 * 书城-排行-热销-进详情
	 */
	public static final String BOOKCITY_RANK_HOT_DETAIL = "书城-排行-热销-进详情";

	/**
	 * 书城-排行-人气-切换
	 */
	public static final String BOOKCITY_RANK_HUMAN_SWITCH = "书城-排行-人气-切换";
	/**
	 * 书城-排行-人气-查看榜单
	 */
	public static final String BOOKCITY_RANK_HUMAN_LIST = "书城-排行-人气-查看榜单";
	/**
	 * 书城-排行-人气-进详情
	 */
	public static final String BOOKCITY_RANK_HUMAN_DETAIL = "书城-排行-人气-进详情";

	/**
	 * 书城-排行-月票-切换
	 */
	public static final String BOOKCITY_RANK_MONTH_SWITCH = "书城-排行-月票-切换";
	/**
	 * 书城-排行-月票-查看榜单
	 */
	public static final String BOOKCITY_RANK_MONTH_LIST = "书城-排行-月票-查看榜单";
	/**
	 * 书城-排行-月票-进详情
	 */
	public static final String BOOKCITY_RANK_MONTH_DETAIL = "书城-排行-月票-进详情";

	/**
	 * 书城-排行-原创月票榜
	 */
	public static final String BOOKCITY_RANK_ORIGINAL_MONTH_LIST = "书城-排行-原创月票榜";

	/**
	 * 书城-排行-堂主榜
	 */
	public static final String BOOKCITY_RANK_HALL_OF_FAME = "书城-排行-堂主榜";

	/** 书城_搜索 */
	/**
	 * 书城-书城搜索
	 */
	public static final String BOOKCITY_SEARCH = "书城-书城搜索";
	/**
	 * 书城-书城搜索-热门搜索
	 */
	public static final String BOOKCITY_SEARCH_HOT = "书城-书城搜索-热门搜索";
	/**
	 * 书城-书城搜索-自由搜索
	 */
	public static final String BOOKCITY_SEARCH_FREE = "书城-书城搜索-自由搜索";
	/**
	 * 书城-书城搜索-搜索历史
	 */
	public static final String BOOKCITY_SEARCH_HISTORY = "书城-书城搜索-搜索历史";

	/** 书城_分类 */
	/**
	 * 书城-分类-品牌分类
	 */
	public static final String BOOKCITY_CATEGORY_BRAND = "书城-分类-品牌分类";
	/**
	 * 书城-分类-字数分类
	 */
	public static final String BOOKCITY_CATEGORY_WORD_COUNT = "书城-分类-字数分类";

	/** 书城_男频 */
	public static final String BOOKCITY_MALE = "书城-男频";

	/** 书城_女频 */
	public static final String BOOKCITY_FEMALE = "书城-女频";

	/** 书城_原创 */
	public static final String BOOKCITY_ORIGINAL = "书城-原创";

	/** 书城_完本 */
	public static final String BOOKCITY_COMPLETE = "书城-完本";

	/** 书城_有声书 */
	/**
	 * 书城-有声-热播精品
	 */
	public static final String BOOKCITY_VOICE_HOT_SELECT = "书城-有声-热播精品";
	/**
	 * 书城-有声-小编推荐
	 */
	public static final String BOOKCITY_VOICE_XIAOBIAN = "书城-有声-小编推荐";

	/** 书架 */
	public static final String SHELF_LAST = "书架-上次";
	/**
	 * The readable event names are sent as the event id exactly as written. Any change of a single
	 * character, for example a simplified versus a traditional form, produces a different event.
	 */
	public static final String SHELF_CHECKIN = "书架-签到";

	public static final String SHELF_NEWBIE_GIFT = "书架-新手礼包";
	public static final String SHELF_SEARCH = "书架-搜索";
	public static final String SHELF_INSTALL_BOOK_OPEN = "书架-装机推书籍打开";
	public static final String SHELF_CREATE_FOLDER = "书架-生成文件夹";
	public static final String SHELF_SETTING_BOOK_MANAGE = "书架-设置-书籍管理";
	public static final String SHELF_SETTING_WIFI_TRANSFER = "书架-设置-WIFI传书";
	public static final String SHELF_SETTING_SORT = "书架-设置-排序";
	public static final String SHELF_SETTING_LIST = "书架-设置-列表";

	/** 侧边栏 */
	public static final String SIDEBAR_CHECKIN = "侧边栏-签到";
	public static final String SIDEBAR_RECHARGE = "侧边栏-充值";
	public static final String SIDEBAR_MESSAGE = "侧边栏-私信";
	public static final String SIDEBAR_BOOKLIST = "侧边栏-书单";
	public static final String SIDEBAR_COMMENT = "侧边栏-评论";
	public static final String SIDEBAR_COUPON_DETAIL = "侧边栏-礼券明细";
	public static final String SIDEBAR_SETTINGS = "侧边栏-设置";
	public static final String SIDEBAR_AD_SLOT_1X = "侧边栏-广告位1-X";
	public static final String SIDEBAR_SETTINGS_READ_LAYOUT = "侧边栏-设置-阅读布局";
	public static final String SIDEBAR_SETTINGS_GRAVITY_SWITCH = "侧边栏-设置-重力感应开关";
	public static final String SIDEBAR_SETTINGS_PAGE_TURN = "侧边栏-设置-翻页设置";
	public static final String SIDEBAR_SETTINGS_ADVANCED_LAYOUT = "侧边栏-设置-高级排版";

	/** 书籍详情页 */
	/**
	 * 书籍详情-下载
	 */
	public static final String BOOK_DETAIL_DOWNLOAD = "书籍详情-下载";
	/**
	 * 书籍详情-查看目录
	 */
	public static final String BOOK_DETAIL_VIEW_CATALOG = "书籍详情-查看目录";
	/**
	 * 书籍详情-收藏
	 */
	public static final String BOOK_DETAIL_COLLECT = "书籍详情-收藏";
	/**
	 * 书籍详情-分享
	 */
	public static final String BOOK_DETAIL_SHARE = "书籍详情-分享";
	/**
	 * 书籍详情-同好推荐-滑动切换
	 */
	public static final String BOOK_DETAIL_SAME_RECOMMEND_SLIDE = "书籍详情-同好推荐-滑动切换";
	/**
	 * 书籍详情-同好推荐-进详情
	 */
	public static final String BOOK_DETAIL_SAME_RECOMMEND_DETAIL = "书籍详情-同好推荐-进详情";
	/**
	 * 书籍详情-阅读粉丝榜
	 */
	public static final String BOOK_DETAIL_READ_FANS_RANK = "书籍详情-阅读粉丝榜";
	/**
	 * 书籍详情-打赏排行
	 */
	public static final String BOOK_DETAIL_REWARD_RANK = "书籍详情-打赏排行";
	/**
	 * 书籍详情-加载更多评论
	 */
	public static final String BOOK_DETAIL_LOAD_MORE_COMMENTS = "书籍详情-加载更多评论";
	/**
	 * 书籍详情-有声公告
	 */
	public static final String BOOK_DETAIL_HAS_VOICE_NOTICE = "书籍详情-有声公告";
	/**
	 * 书籍详情-广告位
	 */
	public static final String BOOK_DETAIL_AD_SLOT = "书籍详情-广告位";
	/**
	 * 书籍详情-评论头像
	 */
	public static final String BOOK_DETAIL_COMMENT_AVATAR = "书籍详情-评论头像";
	/**
	 * 书籍详情-评论详情
	 */
	public static final String BOOK_DETAIL_COMMENT_DETAIL = "书籍详情-评论详情";
	/**
	 * 书籍详情-点赞
	 */
	public static final String BOOK_DETAIL_LIKE = "书籍详情-点赞";
	/**
	 * 书籍详情-回复评论
	 */
	public static final String BOOK_DETAIL_REPLY_COMMENT = "书籍详情-回复评论";
	/**
	 * 书籍详情-我要评论
	 */
	public static final String BOOK_DETAIL_I_WANT_COMMENT = "书籍详情-我要评论";
	/**
	 * 书籍详情-我要评论-评分
	 */
	public static final String BOOK_DETAIL_I_WANT_COMMENT_SCORE = "书籍详情-我要评论-评分";
	/**
	 * 书籍详情-我要评论-发送
	 */
	public static final String BOOK_DETAIL_I_WANT_COMMENT_SEND = "书籍详情-我要评论-发送";
	/**
	 * 书籍详情-标签点击
	 */
	public static final String BOOK_DETAIL_TAG_CLICK = "书籍详情-标签点击";
	/**
	 * 书籍详情-底部打赏
	 */
	public static final String BOOK_DETAIL_BOTTOM_REWARD = "书籍详情-底部打赏";
	/**
	 * 书籍详情-底部评论图标
	 */
	public static final String BOOK_DETAIL_BOTTOM_COMMENT_ICON = "书籍详情-底部评论图标";
	/**
	 * 书籍详情-立即阅读
	 */
	public static final String BOOK_DETAIL_READ_NOW = "书籍详情-立即阅读";

	/**
	 * 打开书籍详情页
	 */
	public static final String OPEN_BOOK_DETAIL_PAGE = "打开书籍详情页";

	/** 性别选择 */
	/**
	 * 性别选择-页面展示
	 */
	public static final String GENDER_SELECT_PAGE_SHOW = "性别选择-页面展示";
	/**
	 * 性别选择-男
	 */
	public static final String GENDER_SELECT_MALE = "性别选择-男";
	/**
	 * 性别选择-女
	 */
	public static final String GENDER_SELECT_FEMALE = "性别选择-女";
	/**
	 * 性别选择-跳过
	 */
	public static final String GENDER_SELECT_SKIP = "性别选择-跳过";

	/** 阅读_菜单 */
	/**
	 * 阅读-菜单-目录
	 */
	public static final String READ_MENU_CATALOG = "阅读-菜单-目录";
	/**
	 * 阅读-菜单-目录-批量下载
	 */
	public static final String READ_MENU_CATALOG_BATCH_DOWNLOAD = "阅读-菜单-目录-批量下载";
	/**
	 * 阅读-菜单-目录-跳转
	 */
	public static final String READ_MENU_CATALOG_JUMP = "阅读-菜单-目录-跳转";
	/**
	 * 阅读-菜单-目录-书签
	 */
	public static final String READ_MENU_CATALOG_BOOKMARK = "阅读-菜单-目录-书签";
	/**
	 * 阅读-菜单-目录-点击章节
	 */
	public static final String READ_MENU_CATALOG_CLICK_CHAPTER = "阅读-菜单-目录-点击章节";

	/**
	 * 阅读-菜单-听书-使用讯飞
	 */
	public static final String READ_MENU_LISTEN_USE_XUNFEI = "阅读-菜单-听书-使用讯飞";
	/**
	 * 阅读-菜单-听书-下载讯飞
	 */
	public static final String READ_MENU_LISTEN_XUNFEI_DOWNLOAD = "阅读-菜单-听书-下载讯飞";
	/**
	 * 阅读-菜单-听书-讯飞安装成功
	 */
	public static final String READ_MENU_LISTEN_XUNFEI_INSTALL_SUCCESS = "阅读-菜单-听书-讯飞安装成功";
	/**
	 * 阅读-菜单-听书-盛大
	 */
	public static final String READ_MENU_LISTEN_SHENG_DA = "阅读-菜单-听书-盛大";
	/**
	 * 阅读-菜单-听书
	 */
	public static final String READ_MENU_LISTEN_BOOK = "阅读-菜单-听书";
	/**
	 * 阅读-菜单-听书-取消
	 */
	public static final String READ_MENU_LISTEN_CANCEL = "阅读-菜单-听书-取消";

	/**
	 * 阅读-菜单-书评
	 */
	public static final String READ_MENU_BOOK_COMMENT = "阅读-菜单-书评";
	/**
	 * 阅读-菜单-书签
	 */
	public static final String READ_MENU_BOOKMARK = "阅读-菜单-书签";
	/**
	 * 阅读-菜单-想法
	 */
	public static final String READ_MENU_THINK = "阅读-菜单-想法";
	/**
	 * 阅读-菜单-滚屏
	 */
	public static final String READ_MENU_SCROLL_SCREEN = "阅读-菜单-滚屏";
	/**
	 * 阅读-菜单-滚屏-覆盖
	 */
	public static final String READ_MENU_SCROLL_COVER = "阅读-菜单-滚屏-覆盖";
	/**
	 * 阅读-菜单-滚屏-仿真
	 */
	public static final String READ_MENU_SCROLL_SIMULATE = "阅读-菜单-滚屏-仿真";
	/**
	 * 阅读-菜单-设置
	 */
	public static final String READ_MENU_SETTINGS = "阅读-菜单-設置";
	/**
	 * 阅读-菜单-设置-更多設置
	 */
	public static final String READ_MENU_SETTINGS_MORE = "阅读-菜单-設置-更多設置";
	/**
	 * 阅读-菜单-设置-翻页
	 */
	public static final String READ_MENU_SETTINGS_PAGE_TURN = "阅读-菜单-設置-翻页";
	/**
	 * 阅读-菜单-设置-翻页-无
	 */
	public static final String READ_MENU_SETTINGS_PAGE_TURN_NONE = "阅读-菜单-設置-翻页-无";
	/**
	 * 阅读-菜单-设置-翻页-上下
	 */
	public static final String READ_MENU_SETTINGS_PAGE_TURN_UPDOWN = "阅读-菜单-設置-翻页-上下";
	/**
	 * 阅读-菜单-设置-翻页-滑动
	 */
	public static final String READ_MENU_SETTINGS_PAGE_TURN_SLIDE = "阅读-菜单-設置-翻页-滑动";
	/**
	 * 阅读-菜单-设置-翻页-仿真
	 */
	public static final String READ_MENU_SETTINGS_PAGE_TURN_SIMULATE = "阅读-菜单-設置-翻页-仿真";
	/**
	 * 阅读-菜单-书籍详情
	 */
	public static final String READ_MENU_BOOK_DETAIL = "阅读-菜单-书籍详情";

	/** 阅读_其他 */
	/**
	 * 阅读-快捷支付
	 */
	public static final String READ_QUICK_PAY = "阅读-快捷支付";
	/**
	 * 阅读-微信支付
	 */
	public static final String READ_WEIXIN_PAY = "阅读-微信支付";
	/**
	 * 阅读-支付宝支付
	 */
	public static final String READ_ALIPAY_PAY = "阅读-支付宝支付";
	/**
	 * 阅读-QQ钱包支付
	 */
	public static final String READ_QQ_WALLET_PAY = "阅读-QQ钱包支付";
	/**
	 * 阅读-白天黑夜切换
	 */
	public static final String READ_DAY_NIGHT_SWITCH = "阅读-白天黑夜切换";
	/**
	 * 弹出设置菜单
	 */
	public static final String READ_POPUP_SETTINGS_MENU = "阅读-弹出设置菜单";
	/**
	 * 阅读-进入眼保健操模式
	 */
	public static final String READ_ENTER_EYE_HEALTH_MODE = "阅读-进入眼保健操模式";
	/**
	 * 阅读-进入末页推
	 */
	public static final String READ_ENTER_END_PAGE_RECOMMEND = "阅读-进入末页推";
	/**
	 * 阅读-末页推-推荐书籍点击
	 */
	public static final String READ_END_RECOMMEND_BOOK_CLICK = "阅读-末页推-推荐书籍点击";
	/**
	 * 阅读-末页推-推荐给朋友
	 */
	public static final String READ_END_RECOMMEND_FRIEND = "阅读-末页推-推荐给朋友";
	/**
	 * 阅读-末页推-我来说说
	 */
	public static final String READ_END_SAY_SAY = "阅读-末页推-我来说说";
	/**
	 * 阅读-末页推-打赏作者
	 */
	public static final String READ_END_REWARD_AUTHOR = "阅读-末页推-打赏作者";
	/**
	 * 阅读-末页推-逛逛书城
	 */
	public static final String READ_END_TANTAN_BOOKCITY = "阅读-末页推-逛逛书城";
	/**
	 * 阅读-末页推-返回书架
	 */
	public static final String READ_END_BACK_SHELF = "阅读-末页推-返回书架";
	/**
	 * 阅读-余额不足弹窗
	 */
	public static final String READ_BALANCE_INSUFFICIENT_POPUP = "阅读-余额不足弹窗";

	/**
	 * From here on the ids are short hyphenated codes rather than readable names. Each value is
	 * the string reported, so two constants with the same value cannot be told apart once
	 * reported.
	 */
	public static final String ZCDL_000 = "ZCDL-000";
	public static final String ZCDL_WX_001 = "ZCDL-WX-001";
	public static final String ZCDL_QQ_001 = "ZCDL-QQ-001";
	public static final String ZCDL_WB_001 = "ZCDL-WB-001";
	public static final String ZCDL_YZM_001 = "ZCDL-YZM-001";

	/**
	 * The SC_PH ids come in groups numbered 1xx to 5xx, and the last digit tells the ids within a
	 * group apart; for example, SC_PH_203 is the third id of the second group.
	 */
	public static final String SC_PH_101 = "SC-PH-101";
	public static final String SC_PH_102 = "SC-PH-102";
	public static final String SC_PH_103 = "SC-PH-103";

	public static final String SC_PH_201 = "SC-PH-201";
	public static final String SC_PH_202 = "SC-PH-202";
	public static final String SC_PH_203 = "SC-PH-203";

	public static final String SC_PH_301 = "SC-PH-301";
	public static final String SC_PH_302 = "SC-PH-302";
	public static final String SC_PH_303 = "SC-PH-303";

	public static final String SC_PH_401 = "SC-PH-401";
	public static final String SC_PH_402 = "SC-PH-402";
	public static final String SC_PH_403 = "SC-PH-403";

	public static final String SC_PH_501 = "SC-PH-501";
	public static final String SC_PH_502 = "SC-PH-502";
	
	
	/**
	 * These share the "SC-SY-" prefix with the entries the static block builds. SC_SY_006 onward
	 * continue the numbering after the last pageCodes entry, "SC-SY-005".
	 */
	public static final String SC_SY_YSTJ_001 = "SC-SY-YSTJ-001";
	public static final String SC_SY_YSTJ_002 = "SC-SY-YSTJ-002";
	public static final String SC_SY_006 = "SC-SY-006";
	public static final String SC_SY_007 = "SC-SY-007";
	public static final String SC_SY_008 = "SC-SY-008";
	public static final String SC_SY_009 = "SC-SY-009";
	public static final String SC_SY_010 = "SC-SY-010";

	public static final String SC_SY_ZB_001 = "SC-SY-ZB-001";
	public static final String SC_SY_ZB_002 = "SC-SY-ZB-002";
	public static final String SC_SY_ZB_003 = "SC-SY-ZB-003";

	public static final String SC_SY_AD_001 = "SC-SY-AD-001";
	public static final String SC_SY_AD_002 = "SC-SY-AD-002";
	public static final String SC_SY_AD_003 = "SC-SY-AD-003";
	public static final String SC_SY_AD_004 = "SC-SY-AD-004";
	
	public static final String SC_SS_002 = "SC-SS-002";
	public static final String SC_SS_001 = "SC-SS-001";
	
	public static final String SC_SS_003 = "SC-SS-003";
	
	public static final String SC_FL_001 = "SC-FL-001";
	
	public static final String SC_FL_002 = "SC-FL-002";
	
	
	public static final String SC_SY_CB_001 = "SC-SY-CB-001";
	public static final String SC_SY_CB_002 = "SC-SY-CB-002";
	public static final String SC_SY_CB_003 = "SC-SY-CB-003";
	
	
	public static final String YD_CD_XQ_000 = "YD-CD-XQ-000";
	
	public static final String YD_CD_SP_000 = "YD-CD-SP-000";
	
	public static final String YD_CD_GP_000 = "YD-CD-GP-000";
	public static final String YD_CD_GP_001 = "YD-CD-GP-001";
	public static final String YD_CD_GP_002 = "YD-CD-GP-002";
	
	public static final String YD_CD_000 = "YD-CD-000";
	public static final String YD_CD_SZ_000 = "YD-CD-SZ-000";
	public static final String YD_CD_SZ_001 = "YD-CD-SZ-001";
	public static final String YD_CD_SZ_002 = "YD-CD-SZ-002";
	public static final String YD_CD_SZ_FY000 = "YD-CD-SZ-FY000";
	public static final String YD_CD_SZ_FY001 = "YD-CD-SZ-FY001";
	public static final String YD_CD_SZ_FY002 = "YD-CD-SZ-FY002";
	public static final String YD_CD_SZ_FY003 = "YD-CD-SZ-FY003";
	public static final String YD_CD_CQ_000 = "YD-CD-CQ-000";
	public static final String YD_FF_000 = "YD-FF-000";
	public static final String YD_FF_001 = "YD-FF-001";
	public static final String YD_FF_002 = "YD-FF-002";
	public static final String YD_FF_003 = "YD-FF-003";
	public static final String YD_FF_004 = "YD-FF-004";
	
	public static final String YD_CD_ML_000 = "YD-CD-ML-000";
	public static final String YD_CD_ML_001 = "YD-CD-ML-001";
	public static final String YD_CD_ML_002 = "YD-CD-ML-002";
	public static final String YD_CD_ML_003 = "YD-CD-ML-003";
	public static final String YD_CD_ML_004 = "YD-CD-ML-004";
	
	public static final String YD_CD_XF_000 = "YD-CD-XF-000";
	
	public static final String YD_CD_TS_000 = "YD-CD-TS-000";
	public static final String YD_CD_TS_005 = "YD-CD-TS-005";
	
	public static final String YD_MYT_006 = "YD-MYT-006";
	
	public static final String YD_CD_TS_001 = "YD-CD-TS-001";
	public static final String YD_CD_TS_002 = "YD-CD-TS-002";
	public static final String YD_CD_TS_003 = "YD-CD-TS-003";
	public static final String YD_CD_TS_004 = "YD-CD-TS-004";
	public static final String YD_HYMS_000 = "YD-HYMS-000";
	public static final String YD_YBJC_000 = "YD-YBJC-000";
	
	
	public static final String XB_XZ_000 = "XB-XZ-000";
	public static final String XB_XZ_001 = "XB-XZ-001";
	public static final String XB_XZ_002 = "XB-XZ-002";
	public static final String XB_XZ_003 = "XB-XZ-003";

	public static final String SQ_SZ_000 = "SQ-SZ-000";
	public static final String SQ_SZ_001 = "SQ-SZ-001";
	public static final String SQ_SZ_002 = "SQ-SZ-002";
	
	public static final String CBL_QD_001 = "CBL-QD-001";
	
	public static final String CBL_CZ_002 = "CBL-CZ-002";
	
	public static final String CBL_SX_003 = "CBL-SX-003";
	
	public static final String CBL_SD_004 = "CBL-SD-004";
	
	public static final String CBL_PL_005 = "CBL-PL-005";
	
	public static final String CBL_MX_006 = "CBL-MX-006";
	
	public static final String CBL_GG_001 = "CBL-GG-001";
	
	public static final String CBL_SZ_000 = "CBL-SZ-000";
	
	public static final String CBL_SZ_001 = "CBL-SZ-001";
	
	public static final String CBL_SZ_002 = "CBL-SZ-002";
	
	public static final String CBL_SZ_003 = "CBL-SZ-003";
	
	public static final String CBL_SZ_004 = "CBL-SZ-004";
	
	public static final String SJ_QD_001 = "SJ-QD-001";
	public static final String SJ_ZJ_001 = "SJ-ZJ-001";
	public static final String SJ_SC_001 = "SJ-SC-001";
	public static final String SJ_WJJ_001 = "SJ-WJJ-001";
	public static final String SJ_XS_001 = "SJ-XS-001";
	public static final String SJ_SZ_001 = "SJ-SZ-001";
	public static final String SJ_SZ_002 = "SJ-SZ-002";
	public static final String SJ_SZ_003 = "SJ-SZ-003";
	public static final String SJ_SZ_004 = "SJ-SZ-004";
	public static final String SJ_SS_001 = "SJ-SS-001";
	
	public static final String SJXQ_000 = "SJXQ-000";
	public static final String SJXQ_PL_000 = "SJXQ-PL-000";
	public static final String SJXQ_PL_001 = "SJXQ-PL-001";
	public static final String SJXQ_PL_002 = "SJXQ-PL-002";
	public static final String SJXQ_PL_003 = "SJXQ-PL-003";
	public static final String SJXQ_PL_004 = "SJXQ-PL-004";
	public static final String SJXQ_PLCZ_000 = "SJXQ-PLCZ-000";
	public static final String SJXQ_PLCZ_001 = "SJXQ-PLCZ-001";
	public static final String SJXQ_PLCZ_002 = "SJXQ-PLCZ-002";
	public static final String SJXQ_YS_000 = "SJXQ-YS-000";
	public static final String SJXQ_TX_000 = "SJXQ-TX-000";
	public static final String SJXQ_THTJ_001 = "SJXQ-THTJ-001";
	public static final String SJXQ_THTJ_002 = "SJXQ-THTJ-002";
	public static final String SJXQ_MR_001 = "SJXQ-MR-001";
	public static final String SJXQ_DS_001 = "SJXQ-DS-001";
	/**
	 * Holds the same value as SJXQ_DS_001, so an event reported through either constant arrives as
	 * the same id.
	 */
	public static final String BOOK_DETAIL_DS_001 = "SJXQ-DS-001";
	public static final String SJXQ_YDFS_001 = "SJXQ-YDFS-001";
	public static final String SJXQ_GG_001 = "SJXQ-GG-001";
	public static final String SJXQ_XZ_001 = "SJXQ-XZ-001";
	public static final String SJXQ_FX_001 = "SJXQ-FX-001";
	public static final String SJXQ_SC_001 = "SJXQ-SC-001";
	public static final String SJXQ_BQ_000 = "SJXQ-BQ-000";
	public static final String SJXQ_LJYD_001 = "SJXQ-LJYD-001";
	
	public static final String YD_MYT_000 = "YD-MYT-000";
	
	public static final String YD_MYT_001 = "YD-MYT-001";
	
	public static final String YD_MYT_002 = "YD-MYT-002";
	
	public static final String YD_MYT_003 = "YD-MYT-003";
	
	public static final String YD_MYT_004 = "YD-MYT-004";
	
	public static final String YD_MYT_005 = "YD-MYT-005";
	
	
	/** 各版块对应的 caption，在 init 中从资源读取 */
	public static String captionZbtj = "";
	/**
	 * Each Female/Male pair is tested together by one isXxxForm method, and a match with either
	 * variant is enough. Until init replaces them, the empty defaults make every check fail for a
	 * form whose caption style has characters.
	 */
	public static String captionYpbFemale = "";
	public static String captionYpbMale = "";
	public static String captionDsbFemale = "";
	public static String captionDsbMale = "";
	public static String captionRqbFemale = "";
	public static String captionRqbMale = "";
	public static String captionRxbFemale = "";
	public static String captionRxbMale = "";
	public static String captionAdFemale = "";
	public static String captionAdMale = "";
	public static String captionCbts = "";
	public static String captionThtj = "";
	
	/**
	 * The test behind every isXxxForm method. A form whose caption style is empty never matches;
	 * otherwise the comparison ignores letter case, so a style "ABC" matches a caption "abc". The
	 * form itself must not be null, because its field is read directly.
	 */
	private static boolean matchesCaption(ProtocolData.PortalForm form, String caption) {
		// Checked first, so an empty caption style returns false whatever caption is passed in,
		// including a caption that is still empty.
		if (StringUtil.isEmpty(form.captionStyle))
			return false;
		// A caption still at its empty default cannot equal a caption style that reached this
		// line.
		return form.captionStyle.equalsIgnoreCase(caption);
	}

	/**
	 * True when the caption style matches the single captionZbtj resource; unlike most of the
	 * checks below, this one has no Female/Male pair.
	 */
	public static boolean isZbtjForm(ProtocolData.PortalForm form) {
		return matchesCaption(form, captionZbtj);
	}
	
	/**
	 * The female caption is tested first and the male one only if that fails; because of the
	 * short-circuit OR, either match alone returns true.
	 */
	public static boolean isYpbForm(ProtocolData.PortalForm form) {
		return matchesCaption(form, captionYpbFemale) || matchesCaption(form, captionYpbMale);
	}
	
	public static boolean isDsbForm(ProtocolData.PortalForm form) {
		return matchesCaption(form, captionDsbFemale) || matchesCaption(form, captionDsbMale);
	}
	
	/**
	 * A form satisfies more than one of these checks only if two caption resources hold the same
	 * text when case is ignored.
	 */
	public static boolean isRqbForm(ProtocolData.PortalForm form) {
		return matchesCaption(form, captionRqbFemale) || matchesCaption(form, captionRqbMale);
	}
	
	public static boolean isRxbForm(ProtocolData.PortalForm form) {
		return matchesCaption(form, captionRxbFemale) || matchesCaption(form, captionRxbMale);
	}
	
	/**
	 * Ad forms are recognized by caption style alone; no other field of the form is consulted.
	 */
	public static boolean isAdForm(ProtocolData.PortalForm form) {
		return matchesCaption(form, captionAdFemale) || matchesCaption(form, captionAdMale);
	}
	
	/**
	 * Single-caption check like isZbtjForm; it fails for every form until init has loaded
	 * captionCbts.
	 */
	public static boolean isCbtsForm(ProtocolData.PortalForm form) {
		return matchesCaption(form, captionCbts);
	}
	
	/**
	 * Single-caption check against captionThtj, with the same dependence on init as the others.
	 */
	public static boolean isThtjForm(ProtocolData.PortalForm form) {
		return matchesCaption(form, captionThtj);
	}
	

	/**
	 * Must run before the form checks and the report methods give their intended results. Calling
	 * it again rereads every value from that context's resources and overwrites the shared static
	 * fields.
	 */
	public static void init(Context context){
		// The forwarding switch comes from a boolean resource, so its value can differ between
		// builds or resource qualifiers without any code change.
		useNewAnalytics = context.getResources().getBoolean(R.bool.use_new_analytics);
		
		captionZbtj = context.getString(R.string.caption_zbtj);
		// Resources whose names end in _nan fill the Male fields, and those ending in _nv fill the
		// Female fields. The paired checks accept either, so swapping them would change only what
		// code reading these fields directly sees.
		captionYpbMale = context.getString(R.string.caption_ypb_nan);
		captionYpbFemale = context.getString(R.string.caption_ypb_nv);
		captionDsbMale = context.getString(R.string.caption_dsb_nan);
		captionDsbFemale = context.getString(R.string.caption_dsb_nv);
		captionRqbMale = context.getString(R.string.caption_rqb_nan);
		captionRqbFemale = context.getString(R.string.caption_rqb_nv);
		captionRxbMale = context.getString(R.string.caption_rxb_nan);
		captionRxbFemale = context.getString(R.string.caption_rxb_nv);
		captionAdMale = context.getString(R.string.caption_ad_nan);
		captionAdFemale = context.getString(R.string.caption_ad_nv);
		captionCbts = context.getString(R.string.caption_cbts);
		captionThtj = context.getString(R.string.caption_thtj);
	}
	
	/**
	 * 报告友盟消息事件
	 * 
	 * @param context
	 * @param eventId
	 */
	public static void reportUmengEvent(Context context, String eventId) {
		// Logging depends only on the debug setting, not on useNewAnalytics, so in debug every
		// call is logged even when nothing is forwarded. For eventId "SC-SY-000" the line reads
		// "UMENG     id:SC-SY-000".
		if (TestConfig.getInstance().isDebug()) // 打印出友盟上报id
			Logger.d(UMENG + "     id:" + eventId);

		// When the flag is false the method ends after at most logging; the context is used only
		// when it is passed to AnalyticsManager.
		if (useNewAnalytics)
			AnalyticsManager.getInstance().onEvent(context, eventId);
	}

	/**
	 * 报告友盟消息事件+ 标签
	 * 
	 * @param context
	 * @param eventId
	 * @param label
	 */
	public static void reportUmengEventWithLabel(Context context, String eventId, String label) {
		// Example: eventId "SC-PH-101" with label "abc" logs "UMENG     id:SC-PH-101,label:abc". A
		// null label prints as the text "null", because string concatenation turns null into that
		// text.
		if (TestConfig.getInstance().isDebug()) // 打印出友盟上报id
			Logger.d(UMENG + "     id:" + eventId + ",label:" + label);

		// Forwarding uses the same flag as reportUmengEvent, so init's resource value switches
		// both methods on and off together.
		if (useNewAnalytics)
			AnalyticsManager.getInstance().onEventWithLabel(context, eventId, label);
	}
}
