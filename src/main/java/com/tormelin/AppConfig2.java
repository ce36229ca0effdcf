/*
 * Holds app-wide settings as static fields: final constants for paths, keys and device model
 * names, plus mutable fields that other code overwrites. Several mutable defaults come from
 * AppConfig or string resources when the class loads. initResourceConfig then fills the
 * resource-driven URLs, classes and versions, and AnalyticsManager.applyRemoteConfig may later
 * replace URLs with remote values, so the last writer wins. Static initializers run in declaration
 * order, so baseImgUrl is set before the URLs built from it. Those derived URLs do not follow
 * later changes to baseImgUrl unless they are reassigned.
 */
package com.tormelin;

import android.app.Activity;

import com.tormelin.download.url.UrlProxyManager;
import com.tormelin.ui.util.ResourceUtil;

public class AppConfig2 {

	public static final int clientId = AppConfig.clientProId;

	/**
	 * Starts from AppConfig. applyRemoteConfig replaces it with any non-empty remote value.
	 */
	public static String apiUrlHead = AppConfig.apiUrlHead;

	/**
	 * 自动更新服务器地址
	 */
	public static String upgradeBaseUrl = "https://upgrade.reader.example";

	public static final String pushAppKey = AppConfig.dingtalkAppId;

	public static boolean featureSwitch = AppConfig.showChapterPrice;

	public static final String channelName = AppConfig.readSearchUrl;

	public static String finderUrl = AppConfig.configFinderUrl;

	public static String lazyBookUrl = AppConfig.lazyerUrl;

	/**
	 * 图片服务器默认地址
	 */
	public static String baseImgUrl = ResourceUtil.getString(R.string.default_base_img_url);

	public static String defaultAppNo = AppConfig.shelfGameCenterUrl;
	
	/**
	 * Replaced by the remote value only when that value parses as an integer; otherwise the
	 * current value stays.
	 */
	public static int praiseDisplayMode = 1;

	public static final String defaultEntryPath = AppConfig.uniCpid;

	public static final String alternateEntryPath = AppConfig.uniAppId;

	/**
	 * Has four %s slots, filled in order with cpid, appid, imsi and usercode when passed to
	 * String.format.
	 */
	public static String wostoreUvaUrlFormat = "http://wostore.cn/UvaUri?cpid=%s&appid=%s&imsi=%s&usercode=%s";

	public static String defaultChannelCode = "999";

	/**
	 * Stays 0 until initResourceConfig reads the VER_WEB_API integer resource.
	 */
	public static int webApiVersion = 0;

	/**
	 * 配置文件版本号
	 */
	public static String configVersion = "1";

	public static final String[] knownHashes = new String[] {
			"0F224B212E3A404098EBDB61CAA79804", "1B49D2C733BA49D195F21BF69B0F354F",
			"1C2D85268E8A4EAD8D45C7014EF62F75", "2FACACD15F224A36B140C263E62C1A31",
			"3C19D53124714CD3BEA580580909CC0B", "8B2EF1ACA7244D8E8FD93606808E1898",
			"9AEB4E5D3B36400EB0CD1A52EA5D1812", "23F9ED791394425BA316D6B35072ECA7",
			"34ED6DF271934286BB689DE8F94DEDB6"
	};

	/**
	 * rootBookClass, gameClass and rootGamePath all stay null until initResourceConfig runs.
	 */
	public static String rootBookClass;

	/**
	 * 游戏分类
	 */
	public static String gameClass;

	public static String rootGamePath;

	public static final String booksHomePath = "/temp/books_home.htm";

	public static final String magazineHomePath = "/temp/magazine_home.htm";

	public static final String cartoonHomePath = "/temp/cartoon_home.htm";

	/**
	 * ViaFly插件apk下载地址
	 */
	public static String viaFlyApkUrl = AppConfig2.baseImgUrl + "/resource/ViaFly.apk";

	/**
	 * Relative form of the ViaFly download; the full URL is baseImgUrl followed by this same text.
	 */
	public static final String viaFlyApkPath = "/resource/ViaFly.apk";

	public static final String[] adNetworks = new String[] {
		"admob"
	};

	/**
	 * 新浪广告图片路径
	 */
	public static final String sinaAdImagePath = "/temp/sina_advertisement.jpg";

	public static final String payTypeCode = "11";

	/**
	 * 表情图片压缩包下载地址
	 */
	public static String smileyImageZipUrl = AppConfig2.baseImgUrl
			+ "/resource/smiley_image.zip";

	/**
	 * Relative form of the smiley archive; smileyImageZipUrl is baseImgUrl followed by this same
	 * text.
	 */
	public static final String smileyImageZipPath = "/resource/smiley_image.zip";

	public static final String encodedBlob = "AGUAPQA4bqJbMQAyADAANwAxADgAMQA3ADAAJgBzAGkAZwBuAD0ANgBkADgAZAA4AGMAMQBjADEAZQAzADAANABkADUAMgA5AGIAMwA0ADQAMgBkADYAOQA4AGMAMQBmAGIAZgBiACYAcABsAGEAdABmAG8AcgBtAD0AMQAmAGwAbwBnAGkAbgA9ADIAaQBtAGUAaQA9ACYAaQBtAHMAaQA9ACYAdABpAG0AZQA9ADIAMAAxADAAMAAyADAAOQAwADgANQAxADEAMgAmAG4AYQBtAGUAPQAxADIAMAA3ADEAOAAxADcAMAAmAGEAYwBjAG8AdQBuAHQAPQByAGUAZgBsAG8AdwBlAHIAJgBuAGkAYwBrAG4AYQBt";

	public static final long cacheExpireMs = AppConfig.clientAppId;

	public static final int maxCacheCount = AppConfig.clientPlan;

	/**
	 * 分享基础地址
	 */
	public static String shareBaseUrl = AppConfig.shareBaseUrl;

	public static int appVersionCode = 100112;

	public static boolean checkUpdateOnStart = true;

	/**
	 * Static Activity reference that stays null until some code assigns it.
	 */
	public static Activity currentActivity = null;

	/**
	 * 关于我们
	 */
	public static String aboutUsUrl ;

	/**
	 * 使用协议
	 */
	public static String servicePolicyUrl ;

	/**
	 * 版本升级url
	 */
	public static String appUpdateUrl ;

	/**
	 * 退款协议
	 */
	public static String refundPolicyUrl ;

	public static final int pageSize = 10;

	public static final String homePath = "/temp/home.htm";

	public static final String defaultHomePath = "/temp/default_home.htm";

	public static final String novelHomePath = "/temp/novel_home.htm";

	public static final String homeAssetUrl = "file:///android_asset/home.htm";
	public static final String netErrorAssetUrl = "file:///android_asset/NetConnectError.htm";

	public static final String defaultFlag = "1";
	public static final String enabledFlag = "1";
	public static final String flagOne = "1";

	public static final String defaultHomeName = "default_home.htm";

	public static final String novelHomeName = "novel_home.htm";

	public static final String booksHomeName = "books_home.htm";

	public static final String magazineHomeName = "magazine_home.htm";

	public static final String cartoonHomeName = "cartoon_home.htm";

	public static final String tempImagesPath = "/temp/images/";
	public static final String smsScheme = "sms:";
	public static final String smsBodyParam = "body=";

	public static final String keyParam = "key=";

	public static final String wostorePayHost = "http://hpay.wostore.cn";

	public static final String backStepKey = "backstep";

	public static final String webPayPath = "usercenter/WebPay";

	public static final String admobPublisherId = "YOUR_ADMOB_PUBLISHER_ID";

	public static final String loadingLogoKey = "loading_logo";

	public static final String catalogCacheName = "CatalogCache1";

	public static final String hostUrlRedirectPath = "HostUrlRedirect.aspx?";

	/**
	 * applyRemoteConfig appends this to upgradeBaseUrl to form appUpdateUrl. Its leading slash
	 * supplies the separator.
	 */
	public static final String checkBookUpdatePath = "/UpdaterService/ResUpdater/request.ashx?domain=checkbookupdate";

	public static final String emptyText = "";
	public static final String emptyParam = "";
	public static final String emptyExtra = "";

	public static final String HTC_ONE_X_MODEL = "HTC One X";

	public static final String HTC_INCREDIBLE_S_MODEL = "HTC Incredible S";

	public static final String GT_I9200_MODEL = "GT-I9200";

	public static final String SM_N9109W_MODEL = "SM-N9109W";

	/**
	 * Compared with Build.MODEL ignoring case in AnalyticsManager to decide whether analytics are
	 * disabled.
	 */
	public static final String SM_N7507_MODEL = "SM-N7507";

	public static final String HTC_802_MODEL = "HTC 802";

	public static final String presetId = "37535164";
	public static final String presetCode = "112056314";

	public static final int firesSize = 4;
	public static final String kindleFireModel = "Kindle Fire";
	public static final String meizuM9Model = "meizu_m9";

	public static final String modelM351 = "M351";
	public static final String modelM355 = "M355";
	public static final String modelM040 = "M040";

	public static final String gameCenterKey = "gamecenter";

	public static final String downloadBindCashKey = "downloadbindcash";

	public static final String downloadCashKey = "downloadcash";

	public static final String downloadSmsKey = "downloadsms";
	public static final String hgameInfoKey = "hgameinfo";

	public static final String mi1scModel = "MI 1SC";

	public static final String modelM032 = "M032";
	
	public static final String firstSmsPayKey = "FIRST_SMS_PAY_KEY";
	
	public static final String systemSettingKey = "SYSTEM_SETTING" ;
	public static final int NONE_VALUE = 0;
	public static final int ONE_VALUE = 1;
	public static final int NEGATIVE_ONE = -1;
	public static final int FLAG_TRUE = 1;
	public static final int FLAG_FALSE = 0;
	public static final int SIX_VALUE = 6;
	public static final int TEN_THOUSAND_VALUE = 10000;

	public static final String channelFive = "5", typeFour = "4";

	public static final String codeFour = "4";

	/**
	 * Defaults to 0, and nothing in this class assigns it.
	 */
	public static int baseRequestCode;

	public final static int modeTwo = 2;
	public final static int modeThree = 3;
	public final static int modeFour = 4;
	public final static int modeFive = 5;
	public final static int modeSix = 6;

	public static final String levelThree = "3";
	public static final String levelFour = "4";
	public static final String levelFive = "5";
	public static final String levelSix = "6";
	public static final String levelSeven = "7";
	public static final String levelEight = "8";
	public static final String levelNine = "9";

	// 从资源中加载地址、分类及版本配置
	public static void initResourceConfig() {
		// Resources must be available before this is called. Each call rereads every value,
		// overwriting earlier assignments, including an appUpdateUrl set by applyRemoteConfig.
		appUpdateUrl = ResourceUtil.getString(R.string.url_app_update);
		aboutUsUrl = ResourceUtil.getString(R.string.url_about_us);
		refundPolicyUrl = ResourceUtil.getString(R.string.url_refund_policy);
		// The client id is concatenated with an extra query parameter before formatting. For
		// example, a clientId of 12 fills the format's placeholder with "12&mt=4".
		servicePolicyUrl = String.format(ResourceUtil.getString(R.string.url_service_policy), clientId + "&mt=4");
		rootBookClass = ResourceUtil.getString(R.string.root_book_class);
		gameClass = ResourceUtil.getString(R.string.game_class);
		// Joins the two classes with a slash, so "books" and "games" give "books/games".
		rootGamePath = rootBookClass + "/" + gameClass;
		webApiVersion = AppConfig.getIntegerResource(R.integer.VER_WEB_API);
		configVersion = ResourceUtil.getString(R.string.config_ver);
		// Replaces the URL proxy's host map with one built from the default_umeng_host_key and
		// default_umeng_host_values array resources.
		UrlProxyManager.getInstance().setHostMap(AppConfig.buildResourceMap(R.array.default_umeng_host_key,
				R.array.default_umeng_host_values));
	}
}
