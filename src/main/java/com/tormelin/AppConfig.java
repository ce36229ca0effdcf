/*
 * Holds the app's configuration as static fields filled from Android resources. loadConfig reads
 * each value through the two guarded getters, getIntegerResource and getStringResource, which turn
 * any failure into 0 or an empty string instead of throwing. Other code then reads the fields
 * directly. loadConfig depends on ApplicationInit.appContext already being set, and a few steps in
 * it read or parse values without that guard. buildResourceMap is a separate helper that pairs two
 * string-array resources into a lookup map.
 */
package com.tormelin;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 程序配置类
 */
public class AppConfig {

    /**
     * Checked by AppLifecycleTracker before each debug log call; loadConfig sets it to false each
     * time it runs.
     */
    public static boolean debugLog;

    public static int listenNotifyId;

    public static boolean isAndReader;

    /**
     * 跳转到VIP支付界面的ndaction action
     */
    public static String doToVipAction;

    /**
     * 获取integer资源
     *
     * @param id 资源Id
     * @return
     */
    public static int getIntegerResource(int id) {
        // Falls back to 0 on any Throwable, including a missing resource or a null appContext, so
        // callers cannot tell a stored 0 from a failure.
        int result = 0;
        try {
            result = ApplicationInit.appContext.getResources().getInteger(id);
        } catch (Throwable e) {
            Logger.d(e);
        }
        return result;
    }

    /**
     * 读取Keys-Values形式的资源<br>
     * 资源文件示例：<br>
     * <string-array name="xxx_dic_keys"> <item>XXXX</item> .... </string-array>
     *
     * @param keysId
     * @param valuesId
     * @return
     */
    public static Map<String, String> buildResourceMap(int keysId, int valuesId) {
        String[] keys = null;
        String[] values = null;
        Map<String, String> map = new HashMap<String, String>();
        try {
            keys = ApplicationInit.appContext.getResources().getStringArray(keysId);
            values = ApplicationInit.appContext.getResources().getStringArray(valuesId);
        } catch (Throwable ex) {

        }
        // If either array could not be loaded the map comes back empty; the exception caught just
        // above is dropped without logging.
        if ((keys == null) || (values == null)) {
            return map;
        }
        // Pairs by index up to the shorter array, so extra keys or values are ignored: 3 keys and
        // 2 values give 2 entries. A repeated key keeps the value of its last occurrence, because
        // HashMap.put overwrites.
        int count = Math.min(keys.length, values.length);
        for (int i = 0; i < count; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /**
     * 获取String类型资源
     *
     * @param id
     * @return
     */
    public static String getStringResource(int id) {
        // The fallback on any failure is the empty string rather than null.
        String result = "";
        try {
            result = ApplicationInit.appContext.getString(id);
        } catch (Throwable e) {
            Logger.d(e);
        }
        return result;
    }

    /**
     * Must run after ApplicationInit.appContext is set; otherwise the guarded reads fall back to 0
     * and empty strings, and parsing client_proid throws. When an unguarded step throws, every
     * field assigned after it keeps its previous value.
     */
    public static void loadConfig() {
        listenNotifyId = getIntegerResource(R.integer.listen_notify_id);

        actionButtonText = getStringResource(R.string.action_button);
        personalAssetUrl = getStringResource(R.string.personalasseturl);
        // With a root path resource of app, this gives sdcardRoot + "/app/" where the separator is
        // "/"; the trailing separator lets callers append file names directly.
        rootDir = StorageUtils.sdcardRoot + File.separator
                + getStringResource(R.string.root_path) + File.separator;

        // trim removes surrounding whitespace from the resource text; an empty fallback stays
        // empty.
        rechargeText = getStringResource(R.string.recharge).trim();
        trafficText = getStringResource(R.string.traffic).trim();
        serverUrl = getStringResource(R.string.url);
        itemCount = getIntegerResource(R.integer.count);
        configFinderUrl = getStringResource(R.string.config_finder);
        lazyerUrl = getStringResource(R.string.lazyer);

        // Relative path with a literal slash and no storage root, e.g. "app/covers/.nomedia" for a
        // root path of app.
        coverNoMediaPath = getStringResource(R.string.root_path)
                + "/covers/.nomedia";
        shelfGameCenterUrl = getStringResource(R.string.shelf_game_center);
        mResourceUrl = getStringResource(R.string.mresourceurl);

        sdkPushNotifyId = getIntegerResource(R.integer.sdk_push_notifyication_id);
        sdkPushMessageId = getIntegerResource(R.integer.sdk_push_notifyication_message_id);
        weiboAppKey = getStringResource(R.string.weibo_app_key);
        weiboAppSecret = getStringResource(R.string.weibo_app_scret);

        chatRequestUrl = getStringResource(R.string.chat_request_url);

        dingtalkAppId = getStringResource(R.string.dingtalk_app_id);

        // For root path app, rootDirSeparated is "/app/" and rootDirPrefixed is "/app", both
        // without the storage root.
        rootDirSeparated = File.separator
                + getStringResource(R.string.root_path) + File.separator;
        rootDirPrefixed = File.separator + getStringResource(R.string.root_path);
        umengAppKey = getStringResource(R.string.umeng_app_key);
        umengMessageSecret = getStringResource(R.string.umeng_message_secret);
        feedbackUrl = getStringResource(R.string.feed_back_url);

        // Not guarded: an empty fallback or non-numeric text makes parseInt throw
        // NumberFormatException out of loadConfig.
        clientProId = Integer
                .parseInt(getStringResource(R.string.client_proid));
        clientAppId = getIntegerResource(R.integer.client_appid);
        clientPlan = getIntegerResource(R.integer.client_applan);
        apiUrlHead = getStringResource(R.string.api_url_head);
        uniCpid = getStringResource(R.string.uni_cpid);
        uniAppId = getStringResource(R.string.uni_appid);

        // True only for the exact, case-sensitive text true; "True" or a failed lookup gives
        // false.
        showChapterPrice = getStringResource(R.string.isshowchapterprise).equals("true");

        face2FaceShareUrl = getStringResource(R.string.face2face_share_url);

        defaultIconUrl = getStringResource(R.string.default_icon_url);
        realVoiceBaseUrl = getStringResource(R.string.real_voice_base_rul);
        ximalayaAppSecret = getStringResource(R.string.ximalaya_appsecret);

        // 关闭调试日志
        debugLog = false;

        doToVipAction = getStringResource(R.string.do_to_vip_ndaction);
        shareBaseUrl = getStringResource(R.string.share_base_url);

        // Read straight from Resources without the try/catch used by the getters, so a missing
        // bool resource throws here.
        isAndReader = ApplicationInit.appContext.getResources().getBoolean(R.bool.isAndReader);

        payBaseUrl = getStringResource(R.string.pay_base_url);
        readSearchUrl = getStringResource(R.string.read_search_url);
        cacheTag = MetaDataUtils.getVersionName(ApplicationInit.appContext);
    }


    public static String umengAppKey; // 当前使用的友盟接口在友盟平台注册的APPKEY
    public static String umengMessageSecret; // 当前使用的友盟接口在友盟平台注册的Message密钥

    public static String rootDir; // 存储卡上的根目录
    public static String rootDirSeparated; // 前后用分隔符隔开的根目录名
    public static String rootDirPrefixed; // 以分隔符开头的根目录名
    public static String rechargeText;
    public static String trafficText;
    public static String serverUrl; // 服务器地址
    public static int itemCount;

    public static String configFinderUrl; // 配置信息查询地址
    public static String lazyerUrl;

    public static String coverNoMediaPath;

    /**
     * 书架游戏中心的地址
     */
    public static String shelfGameCenterUrl;

    public static int sdkPushNotifyId; // sdk通知栏提示的Id
    public static int sdkPushMessageId; // sdk消息提示的Id
    public static String weiboAppKey;
    public static String weiboAppSecret;

    public static String mResourceUrl;
    //个人资产相关
    public static String personalAssetUrl;

    public static String chatRequestUrl;

    public static String dingtalkAppId;
    public static String actionButtonText;
    /**
     * 反馈地址
     */
    public static String feedbackUrl;
    /**
     * 分享地址
     */
    public static String shareBaseUrl;
    /**
     * 章节角标是否显示标价
     */
    public static boolean showChapterPrice;

    /**
     * 面对面分享地址
     */
    public static String face2FaceShareUrl;
    /**
     * 默认头像的url
     */
    public static String defaultIconUrl;
    /**
     * 真人语音的基础url
     */
    public static String realVoiceBaseUrl;

    /**
     * 喜马拉雅SDK 密钥
     */
    public static String ximalayaAppSecret;

    /**
     * 接口地址头
     */
    public static String apiUrlHead;

    /**
     * Parsed from a string resource rather than read from an integer resource.
     */
    public static int clientProId;

    /**
     * Loaded from an integer resource and widened to long on assignment.
     */
    public static long clientAppId;

    public static int clientPlan;

    public static String uniCpid;

    public static String uniAppId;

    public static String payBaseUrl;

    /**
     * 阅读器内搜索的url
     */
    public static String readSearchUrl;
    /** Part of every data-cache name, so a new app version starts with fresh caches. */
    public static String cacheTag;

}
