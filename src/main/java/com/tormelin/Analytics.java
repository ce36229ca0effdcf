/*
 * Declares many string constants (numeric codes and underscore-joined Chinese labels) alongside a
 * thin static front over the AnalyticsManager singleton. setupAnalytics has to run first: it
 * initialises AnalyticsManager and AnalyticsHelper, then loads the USE_OLD_ANALYTICS switch from a
 * boolean resource. The three log methods pass an event id, with an optional label string or
 * parameter map, to the manager only while that switch is true, and otherwise drop the event
 * without any error. The session and flush methods reach the manager whether or not the switch is
 * set.
 */
package com.tormelin;

import android.content.Context;

import java.util.Map;

public class Analytics {
	/**
	 * The numeric codes are Strings, not ints, so a caller passes them exactly as written and no
	 * number formatting is involved. Because every constant here is static final with a literal
	 * value, javac copies the value into each class that uses it. Changing a value therefore takes
	 * effect in a caller only after that caller is recompiled too.
	 */
	public static final String EVENT_CODE_10043 = "10043";
	public static final String EVENT_CODE_20035 = "20035";
	public static final String EVENT_CODE_30017 = "30017";
	public static final String EVENT_CODE_60006 = "60006";
	/**
	 * The label constants are mixed in among the numeric codes in no particular order. Declaration
	 * order has no effect on their values, since each one is a compile-time literal that does not
	 * depend on any other field.
	 */
	public static final String BOOK_DETAIL_SEND_GIFT = "书籍详情_送礼";
	public static final String EVENT_CODE_10044 = "10044";
	public static final String EVENT_CODE_20036 = "20036";
	public static final String EVENT_CODE_30018 = "30018";
	public static final String EVENT_CODE_60007 = "60007";
	public static final String BOOK_DETAIL_BATCH_BUY = "书籍详情-批量购买";
	public static final String SHELF_MENU_LOCAL_FILE = "书架_菜单_本地文件";
	public static final String EVENT_CODE_20037 = "20037";
	public static final String EVENT_CODE_30019 = "30019";
	public static final String EVENT_CODE_60008 = "60008";
	public static final String EVENT_CODE_180001 = "180001";
	public static final String SHELF_MENU_WIFI_TRANSFER = "书架_菜单_wifi传输";// 书架_菜单_wifi传输
	public static final String EVENT_CODE_20038 = "20038";
	public static final String EVENT_CODE_30020 = "30020";
	public static final String EVENT_CODE_60009 = "60009";
	public static final String EVENT_CODE_180002 = "180002";
	public static final String SHELF_BUTTON_MENU = "书架_按钮_菜单";
	public static final String EVENT_CODE_20039 = "20039";
	public static final String EVENT_CODE_30021 = "30021";
	public static final String SIDEBAR_MENU_RECHARGE = "侧边栏_菜单_充值";// 侧边栏_菜单_充值
	public static final String EVENT_CODE_180003 = "180003";
	public static final String SHELF_BUTTON_LAST = "书架_按钮_上次";
	public static final String EVENT_CODE_20040 = "20040";
	public static final String EVENT_CODE_30022 = "30022";
	public static final String SIDEBAR_MENU_BOOKMARK_HISTORY = "侧边栏_菜单_书签/历史";// 侧边栏_菜单_书签/历史
	public static final String EVENT_CODE_180004 = "180004";
	public static final String SHELF_BUTTON_SEARCH = "书架_按钮_搜索";
	public static final String EVENT_CODE_20041 = "20041";
	public static final String EVENT_CODE_30023 = "30023";
	public static final String SIDEBAR_MENU_MEMBER = "侧边栏_菜单_会员";// 侧边栏_菜单_会员
	public static final String FACEBOOK_FIRST_RUN_SKIP = "FACEBOOK首装跳过";// FACEBOOK首装跳过
	public static final String SHELF_SORT_FOLDERS_FIRST = "书架_排序_文件夹在前";// 书架_排序_文件夹在前
	public static final String EVENT_CODE_20042 = "20042";
	public static final String EVENT_CODE_30024 = "30024";
	public static final String SIDEBAR_MENU_COMMENT = "侧边栏_菜单_评论";// 侧边栏_菜单_评论
	public static final String FACEBOOK_FIRST_LOGIN_ATTEMPT = "FACEBOOK首装登录尝试";// FACEBOOK首装登录尝试
	public static final String SHELF_SORT_FOLDERS_LAST = "书架_排序_文件夹在后";// 书架_排序_文件夹在后
	public static final String EVENT_CODE_20043 = "20043";
	public static final String EVENT_CODE_30025 = "30025";
	public static final String SIDEBAR_MENU_SETTINGS = "侧边栏_菜单_设置";// 侧边栏_菜单_设置
	public static final String FACEBOOK_FIRST_AUTH_OK = "FACEBOOK首装授权成功";// FACEBOOK首装授权成功
	/**
	 * The punctuation is part of the value. This label uses full-width parentheses, while
	 * SIDEBAR_MENU_AVATAR and READER_MENU_CREATE_SHORTCUT's neighbours use ASCII ones, so retyping
	 * a value with the other kind of bracket produces a different string.
	 */
	public static final String SHELF_SORT_BY_NAME = "书架_排序_按书籍名称（A-Z）";
	public static final String EVENT_CODE_20044 = "20044";
	public static final String EVENT_CODE_30026 = "30026";
	public static final String SIDEBAR_MENU_READ_CIRCLE = "侧边栏_菜单_阅读圈";// 侧边栏_菜单_阅读圈
	public static final String FACEBOOK_FIRST_LOGIN_OK = "FACEBOOK首装登录成功";// FACEBOOK首装登录成功
	public static final String SHELF_SORT_BY_ADD_TIME = "书架_排序_按入架时间（新-旧）";
	public static final String READER_BOOKMARK = "文本阅读_书签";// 文本阅读_书签
	public static final String EVENT_CODE_30027 = "30027";
	public static final String SIDEBAR_MENU_AVATAR = "侧边栏_菜单_头像(个人主页)";// 侧边栏_菜单_头像（个人主页）
	/**
	 * This is the only mutable field in the class, and it is read by each log method on every
	 * call. It starts as false, the Java default, and only setupAnalytics assigns it here. Until
	 * that method has run, every logEvent, logEventWithValue and logEventWithParams call is
	 * silently dropped. Being public and non-final, it can also be overwritten from elsewhere, and
	 * that changes logging for the whole process.
	 */
	public static boolean USE_OLD_ANALYTICS;
	public static final String SHELF_SORT_BY_READ_TIME = "书架_排序_按阅读时间（新-旧）";// 书架_排序_按阅读时间（新-旧）
	public static final String READER_CATALOG = "文本阅读_目录";// 文本阅读_目录
	public static final String EVENT_CODE_30028 = "30028";
	public static final String SIDEBAR_MENU_AD = "侧边栏_菜单_广告";// 侧边栏_菜单_广告
	public static final String SHELF_LAZY_FIND_BOOK = "书架_懒人找书";// 书架_懒人找书
	public static final String READER_SCROLL = "文本阅读_滚屏";// 文本阅读_滚屏
	/**
	 * Unlike the other labels, this value ends with the underscore separator itself.
	 */
	public static final String BOOKCITY_TOP_TAB = "书城_顶部标签_";// 书城_顶部标签_
	public static final String EVENT_CODE_990001 = "990001";
	public static final String SHELF_GAME_MORE = "书架_游戏_更多游戏";// 书架_游戏_更多游戏
	public static final String READER_JUMP = "文本阅读_跳转";// 文本阅读_跳转
	public static final String BOOKCITY_HOME_RECHARGE = "书城_首页_充值";// 书城_首页_充值
	public static final String POPUP_AD_SLOT = "弹窗广告位";// 弹窗广告位
	public static final String SIDEBAR_PM_BADGE = "侧边栏_私信红点";// 侧边栏_私信红点
	public static final String READER_DAY_NIGHT = "文本阅读_白天夜间模式";// 文本阅读_白天夜间模式
	public static final String BOOKCITY_HOME_NEW = "书城_首页_新书";
	public static final String EVENT_CODE_70001 = "70001";
	public static final String SHELF_BOOK_ADD_LAST = "书架_书本_末本添加书籍(加号)";// 书架_书本_末本添加书籍(加号)
	public static final String READER_PREV_CHAPTER = "文本阅读_上一篇";// 文本阅读_上一篇
	public static final String BOOKCITY_HOME_COMPLETE = "书城_首页_完本";
	public static final String CHANGDU_TAB_DISCOVER = "Changdu_标签_发现";// Changdu_标签_发现
	public static final String SHELF_MENU_COVER_LIST_TOGGLE = "书架_菜单_封面模式列表模式切换";// 书架_菜单_封面模式列表模式切换
	public static final String READER_NEXT_CHAPTER = "文本阅读_下一篇";// 文本阅读_下一篇
	public static final String BOOKCITY_HOME_MONTHLY = "书城_首页_包月";
	public static final String EVENT_CODE_980001 = "980001";
	public static final String SHELF_MENU_BOOK_MANAGE = "书架_菜单_书籍管理";// 书架_菜单_书籍管理
	public static final String READER_MENU_SEARCH = "文本阅读_菜单_搜索";// 文本阅读_菜单_搜索
	public static final String BOOKCITY_HOME_TOP_AD = "书城_首页_顶部广告";
	public static final String EVENT_CODE_980002 = "980002";
	public static final String SHELF_MENU_SORT = "书架_菜单_书架排序";// 书架_菜单_书架排序
	public static final String READER_TTS = "文本阅读_朗读";// 文本阅读_朗读
	public static final String BOOKCITY_FREE_TOP_AD = "书城_免费_顶部广告";// 书城_免费_顶部广告
	public static final String CHECKIN_AD_LEFT = "签到_广告_左边";// 签到_广告_左边
	public static final String SHELF_PULL_AD = "书架_下拉广告位";// 书架_下拉广告位
	public static final String READER_SETTINGS = "文本阅读_设置";// 文本阅读_设置
	public static final String BOOKCITY_HOME_LEFT_AD = "书城_首页_左边广告";
	public static final String CHECKIN_AD_RIGHT = "签到_广告_右边";// 签到_广告_右边
	public static final String SHELF_RAR_BOOK = "书架_rar书籍";// 书架_rar书籍
	public static final String READER_COMMENT_ENTRY_FUNC = "文本阅读_评论入口_评论功能(评论完成按钮)";// 文本阅读_评论入口_评论功能(评论完成按钮)
	public static final String BOOKCITY_HOME_RIGHT_AD = "书城_首页_右边广告";
	public static final String EVENT_CODE_970001 = "970001";
	public static final String SHELF_ZIP_BOOK = "书架_zip书籍";// 书架_zip书籍
	public static final String READER_REWARD_ENTRY_FUNC = "文本阅读_评论入口_打赏功能(打赏完成按钮)";// 文本阅读_评论入口_打赏功能(打赏完成按钮)
	public static final String BOOKCITY_FREE_LEFT_AD = "书城_免费_左边广告";// 书城_免费_左边广告
	public static final String EVENT_CODE_970002 = "970002";
	public static final String SHELF_TXT_BOOK = "书架_txt书籍";// 书架_txt书籍
	public static final String READER_MENU_END_RECOMMEND_1 = "文本阅读_菜单_尾页推荐1（猜你喜欢）";// 文本阅读_菜单_尾页推荐1（猜你喜欢）
	public static final String BOOKCITY_FREE_RIGHT_AD = "书城_免费_右边广告";// 书城_免费_右边广告
	public static final String AUDIO_LOCAL = "有声_本地";// 有声_本地
	public static final String SHELF_HTML_BOOK = "书架_html书籍";// 书架_html书籍
	public static final String XUNFEI_ONLINE_TTS = "讯飞在线朗读";// 讯飞在线朗读
	public static final String BOOKCITY_TEXT_CAROUSEL_AD = "书城_文字轮播广告";// 书城_文字轮播广告
	public static final String AUDIO_XIMALAYA = "有声_喜马拉雅";// 有声_喜马拉雅
	public static final String SHELF_CBR_CBZ_BOOK = "书架_cbr和cbz书籍";// 书架_cbr和cbz书籍
	public static final String XUNFEI_OFFLINE_TTS = "讯飞离线朗读";// 讯飞离线朗读
	public static final String BOOKCITY_SEARCH_BOX = "书城_搜索_搜索框";// 书城_搜索_搜索框
	public static final String EVENT_CODE_51001 = "51001";
	public static final String SHELF_CHM_BOOK = "书架_chm书籍";// 书架_chm书籍
	public static final String TINGTING_TTS = "听听朗读";// 听听朗读
	public static final String BOOKCITY_DETAIL_AUDIO_PREVIEW = "书城_详情_有声预读";// 书城_详情_有声预读
	public static final String EVENT_CODE_51002 = "51002";
	public static final String EVENT_CODE_10002 = "10002";
	public static final String SHELF_EPUB_BOOK = "书架_epub书籍";// 书架_epub书籍
	public static final String LISTEN_REAL_PERSON = "真人听书";// 真人听书
	public static final String BOOKCITY_HOME_MALE = "书城_首页_男频";// 书城_首页_男频
	public static final String EVENT_CODE_51003 = "51003";
	public static final String EVENT_CODE_10004 = "10004";
	public static final String SHELF_BOOKCITY_BOOK = "书架_书城书籍";// 书架_书城书籍
	public static final String READER_BOOK_DETAIL_ENTRY = "文本阅读_入籍详情入口";// 文本阅读_入籍详情入口
	public static final String BOOKCITY_HOME_FEMALE = "书城_首页_女频";// 书城_首页_女频
	public static final String ACCOUNT_ASSETS = "账户中心_个人资产";// 账户中心_个人资产
	public static final String EVENT_CODE_10012 = "10012";
	public static final String SHELF_UMD_BOOK = "书架_umd书籍";// 书架_umd书籍
	public static final String READER_LISTEN_BOOK = "文本阅读_听书";// 文本阅读_听书
	public static final String BOOKCITY_HOME_ORIGINAL = "书城_首页_原创";// 书城_首页_原创
	public static final String ACCOUNT_BENEFIT_EXCHANGE = "账户中心_福利兑换";// 账户中心_福利兑换
	public static final String EVENT_CODE_10013 = "10013";
	public static final String SHELF_PDF_BOOK = "书架_pdf书籍";// 书架_pdf书籍
	public static final String READER_XUNFEI_LISTEN = "文本阅读_讯飞听书";// 文本阅读_讯飞听书
	public static final String BOOKCITY_HOME_ADULT_POPUP_COUNT = "书城_首页_18禁弹窗提示次数";// 书城_首页_18禁弹窗提示次数
	public static final String ACCOUNT_POINTS_MALL = "账户中心_积分商城";// 账户中心_积分商城
	public static final String EVENT_CODE_10014 = "10014";
	public static final String EVENT_CODE_20001 = "20001";
	public static final String READER_MORE = "文本阅读_更多";// 文本阅读_更多
	public static final String BOOKCITY_HOME_ADULT_POPUP_YES = "书城_首页_18禁弹窗(点击是次数)";// 书城_首页_18禁弹窗(点击是次数)
	public static final String EVENT_CODE_80001 = "80001";
	public static final String EVENT_CODE_10018 = "10018";
	public static final String EVENT_CODE_20002 = "20002";
	public static final String READER_BATCH_BUY = "文本阅读-批量购买";// 文本阅读-批量购买
	public static final String BOOKCITY_HOME_ADULT_POPUP_NO = "书城_首页_18禁弹窗(点击否次数)";// 书城_首页_18禁弹窗(点击否次数)
	public static final String EVENT_CODE_80002 = "80002";
	public static final String EVENT_CODE_10019 = "10019";
	public static final String EVENT_CODE_20004 = "20004";
	public static final String READER_MENU_CREATE_SHORTCUT = "文本阅读_菜单_创建快捷";// 文本阅读_菜单_创建快捷
	public static final String BOOKCITY_WEB_DOWNLOAD_COUNT = "书城_微端下载次数";// 书城_微端下载次数
	public static final String EVENT_CODE_80003 = "80003";
	public static final String EVENT_CODE_10020 = "10020";
	public static final String EVENT_CODE_20005 = "20005";
	public static final String READER_MENU_UPDATE_REMIND = "文本阅读_菜单_更新提醒";// 文本阅读_菜单_更新提醒
	public static final String BOOKCITY_WEB_OPEN_COUNT = "书城_微端打开次数";// 书城_微端打开次数
	public static final String EVENT_CODE_80004 = "80004";
	public static final String EVENT_CODE_10021 = "10021";
	public static final String EVENT_CODE_20006 = "20006";
	public static final String READER_MENU_GIFT = "文本阅读_菜单_赠送礼物";// 文本阅读_菜单_赠送礼物
	public static final String EVENT_CODE_40004 = "40004";
	public static final String EVENT_CODE_80005 = "80005";
	public static final String EVENT_CODE_10022 = "10022";
	public static final String EVENT_CODE_20008 = "20008";
	public static final String READER_LONG_PRESS_NOTE = "文本阅读_长按标注";// 文本阅读_长按标注
	public static final String EVENT_CODE_40005 = "40005";
	public static final String EVENT_CODE_80006 = "80006";
	public static final String EVENT_CODE_10029 = "10029";
	public static final String EVENT_CODE_20009 = "20009";
	public static final String READER_BRIGHTNESS = "文本阅读_亮度变化";// 文本阅读_亮度变化
	public static final String EVENT_CODE_40006 = "40006";
	public static final String EVENT_CODE_80007 = "80007";
	public static final String EVENT_CODE_10030 = "10030";
	public static final String EVENT_CODE_20010 = "20010";
	public static final String READER_FONT = "文本阅读_字体变化";// 文本阅读_字体变化
	public static final String EVENT_CODE_40007 = "40007";
	public static final String EVENT_CODE_80008 = "80008";
	public static final String EVENT_CODE_10031 = "10031";
	public static final String EVENT_CODE_20011 = "20011";
	public static final String READER_CUSTOM_BG = "文本阅读_自定义背景";// 文本阅读_自定义背景
	public static final String EVENT_CODE_40008 = "40008";
	public static final String EVENT_CODE_80009 = "80009";
	public static final String EVENT_CODE_10032 = "10032";
	public static final String EVENT_CODE_20012 = "20012";
	public static final String BOOKCITY_HOME_RECHARGE2 = "文本阅读_末页推";
	public static final String CATALOG_REFRESH = "目录_刷新";// 目录_刷新
	public static final String EVENT_CODE_80010 = "80010";
	public static final String EVENT_CODE_10033 = "10033";
	public static final String EVENT_CODE_20014 = "20014";
	public static final String READ_REWARD = "阅读_赞赏";// 阅读_赞赏
	public static final String CATALOG_BATCH_BUY = "目录-批量购买";// 目录-批量购买
	public static final String EVENT_CODE_80011 = "80011";
	public static final String EVENT_CODE_10034 = "10034";
	public static final String EVENT_CODE_20015 = "20015";
	public static final String READER_END_PAGE_AD = "文本阅读_末页推_广告";// 文本阅读_末页推_广告
	public static final String CATALOG_MENU_DOWNLOAD_ALL_FREE = "目录_菜单_下载所有免费章节";// 目录_菜单_下载所有免费章节
	public static final String EVENT_CODE_80066 = "80066";
	public static final String EVENT_CODE_10045 = "10045";
	public static final String EVENT_CODE_20023 = "20023";
	public static final String EVENT_CODE_3300 = "3300";
	public static final String CATALOG_MENU_DOWNLOAD_20 = "目录_菜单_下载20章";// 目录_菜单_下载20章
	public static final String BOOK_DETAIL_FAVORITE = "书籍详情_收藏";// 书籍详情_收藏
	public static final String EVENT_CODE_10046 = "10046";
	public static final String EVENT_CODE_20026 = "20026";
	public static final String EVENT_CODE_30008 = "30008";
	public static final String CATALOG_MENU_DOWNLOAD_REST = "目录_菜单_下载剩余全部";// 目录_菜单_下载剩余全部
	public static final String BOOK_DETAIL_SHARE = "书籍详情_分享";// 书籍详情_分享
	public static final String EVENT_CODE_10035 = "10035";
	public static final String EVENT_CODE_20027 = "20027";
	public static final String EVENT_CODE_30009 = "30009";
	public static final String EVENT_CODE_50001 = "50001";
	public static final String BOOK_DETAIL_SOURCE = "书籍详情_来源";// 书籍详情_来源
	public static final String EVENT_CODE_10036 = "10036";
	public static final String EVENT_CODE_20028 = "20028";
	public static final String EVENT_CODE_30010 = "30010";
	public static final String LOCAL_CHECKIN_1_PROFILE = "本地签到1（个人中心）";// 本地签到1（个人中心）
	public static final String BOOK_DETAIL_TYPE = "书籍详情_类型";// 书籍详情_类型
	public static final String EVENT_CODE_10037 = "10037";
	public static final String EVENT_CODE_20029 = "20029";
	public static final String EVENT_CODE_30011 = "30011";
	public static final String EVENT_CODE_50066 = "50066";
	public static final String BOOK_DETAIL_REWARD_DETAIL = "书籍详情_打赏详情";// 书籍详情_打赏详情
	public static final String EVENT_CODE_10038 = "10038";
	public static final String EVENT_CODE_20030 = "20030";
	public static final String EVENT_CODE_30012 = "30012";
	public static final String BUY_CONFIRM_BATCH = "购买确认-批量购买";// 购买确认-批量购买
	public static final String BOOK_DETAIL_GIFT_DETAIL = "书籍详情_礼物详情";// 书籍详情_礼物详情
	public static final String EVENT_CODE_10039 = "10039";
	public static final String EVENT_CODE_20031 = "20031";
	public static final String EVENT_CODE_30013 = "30013";
	public static final String EVENT_CODE_60001 = "60001";
	public static final String BOOK_DETAIL_READ_DETAIL = "书籍详情_阅读详情";// 书籍详情_阅读详情
	public static final String EVENT_CODE_10040 = "10040";
	public static final String EVENT_CODE_20032 = "20032";
	public static final String EVENT_CODE_30014 = "30014";
	public static final String EVENT_CODE_60002 = "60002";
	public static final String BOOK_DETAIL_AD = "书籍详情_广告";// 书籍详情_广告
	public static final String EVENT_CODE_10041 = "10041";
	public static final String EVENT_CODE_20033 = "20033";
	public static final String EVENT_CODE_30015 = "30015";
	public static final String EVENT_CODE_60004 = "60004";
	public static final String BOOK_DETAIL_COMMENT_POST = "书籍详情_评论/发表评论";// 书籍详情_评论/发表评论
	public static final String EVENT_CODE_10042 = "10042";
	public static final String EVENT_CODE_20034 = "20034";
	public static final String EVENT_CODE_30016 = "30016";
	public static final String EVENT_CODE_60005 = "60005";
	public static final String BOOK_DETAIL_REWARD = "书籍详情_打赏";// 书籍详情_打赏

	/**
	 * Delegates straight to the manager singleton. It neither reads nor writes USE_OLD_ANALYTICS,
	 * so it does not depend on setupAnalytics having run.
	 */
	public static void initAnalytics(Context ctx) {
		AnalyticsManager.getInstance().killProcess(ctx);
	}

	/**
	 * Call this before any log method. The manager and the helper are initialised before the flag
	 * is read, so by the time events can be forwarded, both have finished init.
	 */
	public static void setupAnalytics(Context ctx) {
		AnalyticsManager.getInstance().init(ctx);
		AnalyticsHelper.init(ctx);
		// The flag is assigned last. If either init call throws, this line is never reached and
		// the flag keeps its previous value, which is false on a first run, so all logging stays
		// off. getBoolean throws Resources.NotFoundException if the resource is absent, which also
		// leaves the flag unchanged. The value comes from the app's resources, so it can differ
		// between resource configurations without any code change.
		USE_OLD_ANALYTICS = ctx.getResources().getBoolean(R.bool.use_old_analytics);
	}

	// 上报事件不带参数
	public static void logEvent(Context ctx, String eventId) {
		// Events are forwarded only when the resource switch was true at setup. Otherwise the call
		// returns having done nothing, with no return value or exception to tell the caller.
		// Example: with use_old_analytics set to false, logEvent(ctx, EVENT_CODE_10043) never
		// touches the manager.
		if (USE_OLD_ANALYTICS) {
			AnalyticsManager.getInstance().onEvent(ctx, eventId);
		}
	}

	/**
	 * Gated the same way as logEvent. The label string reaches the manager's onEventWithLabel
	 * unchanged, so any null or empty label is handled, or not, by the manager.
	 */
	public static void logEventWithValue(Context ctx, String eventId, String eventValue) {
		if (USE_OLD_ANALYTICS) {
			AnalyticsManager.getInstance().onEventWithLabel(ctx, eventId, eventValue);
		}
	}

	/**
	 * Gated the same way as logEvent. The map reference itself is handed on, not a copy, so a
	 * caller that changes the map afterwards may affect what the manager sees.
	 */
	public static void logEventWithParams(Context ctx, String eventId, Map<String, String> params) {
		if (USE_OLD_ANALYTICS) {
			AnalyticsManager.getInstance().onEventWithParams(ctx, eventId, params);
		}
	}

	/**
	 * Unlike the log methods, this is not gated by USE_OLD_ANALYTICS. The manager is called even
	 * when event logging is off, and even before setupAnalytics has run.
	 */
	public static void beginSession(Context ctx) {
		AnalyticsManager.getInstance().onPause(ctx);
	}

	/**
	 * Also ungated: it reaches the manager regardless of the flag or of whether setup has
	 * happened.
	 */
	public static void endSession(Context ctx) {
		AnalyticsManager.getInstance().onResume(ctx);
	}

	public static void onBootstrap(Context context) {
	}

	public static void onShutdown(Context context) {
	}

	/**
	 * Ungated like the session methods. It calls the manager directly and does not check
	 * USE_OLD_ANALYTICS.
	 */
	public static void flushEvents(Context ctx) {
		AnalyticsManager.getInstance().preInit(ctx);
	}
}
