/*
 * Runs the app's main screen: a bottom tab bar hosting child activities (shelf, store, finder,
 * personal, welfare), a left drawer with the account header and menu grid, floating campaign and
 * voice panels, and a long chain of startup requests. Server answers arrive through DataListener
 * fields and inner listeners; they write flags into prefs and MMKV, refresh the header, and call
 * refreshTabs, which rebuilds the visible tabs from those flags. Four weak-reference Handlers
 * carry the delayed steps (startup, tab actions, delayed post-start work, login retry and topic
 * pulls), and all four are cleared in onDestroy. onCreate must set dataRequester, tabItems and,
 * through loadCircleFlag, prefs before initMainViews runs, because initMainViews and refreshTabs
 * use all three. The static instance field lets other screens reach the live activity between
 * onCreate and onDestroy.
 */
package com.tormelin.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.Analytics;
import com.tormelin.AnalyticsHelper;
import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.BaseBrowserActivity;
import com.tormelin.LaunchTracker;
import com.tormelin.ProcessStartHelper;
import com.tormelin.PushAgentHolder;
import com.tormelin.R;
import com.tormelin.SimpleBrowserActivity;
import com.tormelin.Stats;
import com.tormelin.UserHeadView;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ReportSender;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookread.bookinfo.BookRecord;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.bookshelf.ShelfCountResult;
import com.tormelin.bookshelf.ShelfCountTask;
import com.tormelin.bookshelf.usergrade.ExpLevelView;
import com.tormelin.bookshelf.usergrade.GiftMoneyDetailsActivity;
import com.tormelin.bookshelf.usergrade.MailBindingActivity;
import com.tormelin.bookshelf.usergrade.PhoneBindingActivity;
import com.tormelin.bookshelf.usergrade.ProfileEditTask;
import com.tormelin.bookshelf.usergrade.UserEditActivity;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.config.AnalyticsConfig;
import com.tormelin.changdulib.parser.ndb.Callback;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.util.InitSettings;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.PhoneInfo;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.AppGlobals;
import com.tormelin.common.HistoryOpener;
import com.tormelin.common.NavigationUtils;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.DrawablePulloverImpl;
import com.tormelin.common.data.Factory;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.executor.IdGenerator;
import com.tormelin.common.executor.PriorityExecutors;
import com.tormelin.common.guide.GuideIntentRouter;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.database.DatabaseManager;
import com.tormelin.dialog.TwoButtonDialog;
import com.tormelin.download.DownloadHelper;
import com.tormelin.favorite.FavoritesActivity;
import com.tormelin.finder.FindActivity;
import com.tormelin.guide.GuideManager;
import com.tormelin.home.callback.UserInfoCallback;
import com.tormelin.home.newmenu.HeadGridLinearLayout;
import com.tormelin.home.newmenu.HeadMenuLinearLayout;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.ArchiveOpener;
import com.tormelin.mainutil.DefaultBookSetup;
import com.tormelin.mainutil.UserInfoListener;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.Markers.TypeMarker;
import com.tormelin.message.MessageSdk;
import com.tormelin.message.TokenCallback;
import com.tormelin.mvp.personal.PersonActivity;
import com.tormelin.mvp.personal2.Personal2Activity;
import com.tormelin.net.UrlPinger;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.os.ViewUtils;
import com.tormelin.permission.PermissionChecker;
import com.tormelin.permission.PermissionLevel;
import com.tormelin.permission.PermissionListener;
import com.tormelin.permission.PermissionResult;
import com.tormelin.push.PushManager;
import com.tormelin.realvoice.receiver.RequestPlayStateReceiver;
import com.tormelin.setting.SettingAll;
import com.tormelin.setting.SettingSchemeManager;
import com.tormelin.setting.color.ColorTypefaces;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.sign.NewSignActivity;
import com.tormelin.skin.SkinManager;
import com.tormelin.splash.SimpleSplashFragment;
import com.tormelin.storage.FileUtils;
import com.tormelin.suspend.SuspendingWindowController;
import com.tormelin.suspend.VoiceFloatController;
import com.tormelin.thread.ThreadPools;
import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.ui.util.SwipeBackGestureDetector;
import com.tormelin.welfare.NewerWelfareActivity;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.download.PurchaseCache;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.personal.MetaDetailActivity;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.personal.MyCommentActivity;
import com.tormelin.zone.push.ChapterPushManager;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSessionDao;
import com.tormelin.zone.sessionmanage.login.LoginTask;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.ZoneConfig;
import app.util.PayManager;
import com.ralmetix.business.AppOrderFixOperations;
import com.ralmetix.business.OrderFixOperations;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.AppContext;
import app.util.NetworkChecker;
import app.util.PayInitializer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class Changdu extends AbstractActivityGroup implements HeadGridLinearLayout.HeadGridListener, UserInfoListener {
    /**
     * Both main messages go through mainHandler to handleMainMessage; the login message is
     * re-queued by retryLoadUser at most three times per activity.
     */
    private static final int MSG_MAIN_LOGIN = 10000;       //悬浮窗处理逻辑
    private static final int MSG_MAIN_PULLTOPICS = 10001;  //拉取话题信息
    /**
     * Extra read into intentUrl by onCreate and onNewIntent; the value BOOK_SHOP_TAG opens the
     * store root, while any other non-empty value is loaded as a page in StyleActivity.
     */
    public static final String INTENT_URL_KEY = "intent_url";
    public static final String BOOK_SHOP_TAG = "BOOK_SHOP";
    public static final String LAST_VERSION_URL_KEY = "lastVersionUrl";
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_TEN = 10;
    public static final int MODE_TWENTY_THREE = 23;
    public static final int MODE_110 = 110;
    public static final int MODE_THREE = 3;
    public static final int REQUEST_CODE_8701 = 8701;
    /**
     * Two back presses whose times differ by less than this exit; for example presses at 1000 ms
     * and 2500 ms differ by 1500 ms and exit, while 1000 ms and 3200 ms only show the exit tip
     * again.
     */
    public static final int DOUBLE_BACK_INTERVAL_MS = 2000;
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PENDING = 2;
    public static final int REQUEST_CODE_3310 = 3310;
    public static final int REQUEST_CODE_3311 = 3311;
    public static final int FLAG_TRUE = 1;
    /**
     * The five tab messages below are posted to tabHandler and handled by handleTabAction, which
     * switches on the message's what value.
     */
    private static final int MSG_SHOW_SHELF = 1101;      //展示书架
    private static final int MSG_OPEN_DRAWER = 1102;     //关闭已打开的抽屉
    private static final int MSG_SHELF_GUIDE = 1103;     //展示书架引导
    private static final int MSG_EXIT = 1104;            //退出
    private static final int MSG_REFRESH_COUNT = 1105;   //刷新消息计数
    /**
     * Login result comes back through onActivityResult; no branch there matches it, so it falls
     * through to the group's own handler.
     */
    public static final int REQUEST_CODE_LOGIN = 1100;   //请求登录
    private static final int REQUEST_CODE_BIND = 11100;  //请求绑定手机、邮箱
    /**
     * The interval handed to AppUtils.isFrameEnabled wherever a click or a request is gated by a
     * hash key; the same key inside this window is turned away.
     */
    private static final int CLICK_INTERVAL_MS = 1000;
    /**
     * Result of UserEditActivity; onActivityResult updates the name and avatar from the returned
     * extras, or the coin texts from the session when no data comes back, and then pulls user
     * info.
     */
    private static final int REQUEST_CODE_EDIT_USER = 9; //个人信息
    /**
     * Static state shared with other screens: written from saved state in onCreate and set back to
     * false in onDestroy.
     */
    public static boolean alreadyCreated;
    /**
     * Set at the start of onCreate and nulled in onDestroy, so refreshUserState and the shelf
     * guide listener can reach the live activity and do nothing once it is gone.
     */
    public static Changdu instance;
    public static final String ACCOUNT_EXTRA = "account";
    protected static final long TAB_SCROLL_DELAY_MS = 3000L;
    /**
     * Tag string built from the class name.
     */
    private static final String TAG = Changdu.class.getSimpleName();
    public static String ALREADY_CREATED_KEY = "changdu_already_created";
    private static String TAB_INDEX_KEY = "tab_index";
    public static boolean appRunning = true;
    private static boolean customFlag = false;
    /**
     * ensureLogFile creates an empty file with this name under the storage root when no such file
     * exists yet.
     */
    private static final String CACHE_FILE_NAME = AppConfig.coverNoMediaPath; //nomedia文件地址
    /**
     * Evaluated when the class is first initialized, so ApplicationInit.appContext must already be
     * set before anything touches Changdu.
     */
    public static final String HIDE_ACTION = ApplicationInit.appContext.getPackageName() + ".hide";

    /**
     * Static, so it holds no reference to an activity; it is registered with the push agent in
     * onCreate and forwards only non-empty tokens to uploadDeviceToken.
     */
    public static TokenCallback pushTokenListener = new TokenCallback() {
        @Override
        public void onFailure(String code, String msg) {
            Logger.d(code + "======" + msg);
        }

        @Override
        public void onSuccess(String token) {
            if (TextUtils.isEmpty(token)) {
                return;
            }
            uploadDeviceToken(token);
        }
    };

    /**
     * True only when onCreate received a saved state bundle.
     */
    private boolean restoredFromState;
    /**
     * Counts queued login retries; retryLoadUser stops at 3, and showLoginFlow jumps it to 3 once
     * a session exists so no further retries are queued.
     */
    private int loadRetryCount;
    // Numbers the account pulls (the answer's tag): only the answer to the last one sent is shown.
    private int userInfoPulls;
    /**
     * Time of the last back press that showed the exit tip; 0 means no press is pending, and it is
     * reset to 0 when the exit starts.
     */
    private long lastBackPressTime;
    private boolean isInitialVersion;
    /**
     * Created by ConfigPullListener on a successful config answer and closed in onDestroy.
     */
    private AdvCheck shellDialog;
    private View menuHeaderView; //整个侧滑菜单的头部
    /**
     * Handed to the voice float controller and closed in onDestroy; ConfigPullListener shows its
     * loading state when the config pull fails.
     */
    private AdvManager advManager;
    private View chargeArea;
    private UserHeadView avatarView;
    private TextView nameView;
    private TextView nameTipView;
    private View userPanelView;
    private View coinView;
    private View giftCoinView;
    private TextView coinTextView; //书券
    private TextView giftCoinTextView; //礼券
    /**
     * Registered by registerSignReceiver in onCreate and unregistered in onDestroy.
     */
    SignNotificationReceiver signReceiver;
    private ExpLevelView expLevelView;
    private TextView phoneBindIcon;
    private TextView settingIcon;
    /**
     * Full tab list built by loadTabItems from a resource array; refreshTabs filters it into the
     * visible list and only changes the welfare item's red point on it.
     */
    public List<ChangduTabAdapter.TabItem> tabItems;
    /**
     * Pending advertise-id retry posted to the main handler for 5 s; cancelAdRetry removes it, so
     * at most one is queued at a time.
     */
    private Runnable adRetryRunnable;
    /**
     * Image loader from DrawablePulloverHolder, handed to the head menu and released in onDestroy.
     */
    private IDrawablePullover drawablePuller;
    private boolean pendingDrawerClose;
    private HeadMenuLinearLayout headMenuLayout;
    private HeadGridLinearLayout headGridLayout;
    /**
     * SharedPreferences file named by CIRCLE_KEY, assigned in loadCircleFlag; it also stores the
     * tab flags, so it must be set before initMainViews, refreshTabs or saveSettingFlags run.
     */
    private SharedPreferences prefs;
    /**
     * Floating campaign panel, created lazily by initPanelController the first time a user info
     * answer is applied.
     */
    private SuspendingWindowController panelController;
    private VoiceFloatController bottomPanelController;
    private ImageView signButton;
    private GestureDetector flingDetector;
    private DrawerLayout drawerLayout;
    private View menuView;
    /**
     * Mirrors IS_APP_STORE_KEY in prefs; refreshTabs hides the finder tab when the stored value is
     * true.
     */
    private boolean isAppStore; //本地存储的控制书城和发现栏目显隐的字段
    private LinearLayout menuContainer;
    private RecyclerView tabsView;
    public FrameLayout panelShell;
    private View tabsBackground;
    /**
     * True when the version string is not the initial value and the shelf guide was not yet shown;
     * the guide dismiss listener clears it after its first run.
     */
    private boolean needsShelfRefresh;
    private GridLayoutManager tabLayoutManager;
    private ChangduTabAdapter tabAdapter;
    private View newerRechargeView; //新人充值
    /**
     * Shared request manager, created in onCreate before initAll and destroyed and nulled in
     * onDestroy; several methods recreate it when they find it null.
     */
    private NetDataManager dataRequester;
    private SwipeBackGestureDetector gestureHandler; // 边缘侧滑退出
    private OrderFixOperations orderFixOperations;
    /**
     * Start time from onCreate; handleDelayedMessage sets it to -1 the first time it sees a
     * positive value, so onPreloadDone(true) runs once from there.
     */
    private long startTime;
    private boolean hasVersion;
    /**
     * Overwritten in onCreate from the lastVisitPage value and then from saved state;
     * setCurrentTab never stores the newer or last-read ids here, since those tabs only run an
     * action.
     */
    private int currentTabId = R.id.changdu_tab_book_shelf; // 默认显示书架页
    private String intentUrl = null; //启动页传递的intent url
    /**
     * Set by onNewIntent and openIntentUrl; it stays set until reselectTab consumes it on the next
     * tap of the already selected store tab.
     */
    private boolean pendingBookStore = false; //是否为打开广告页的跳转
    /**
     * Holds arg1 of the last message handled by delayedHandler; the starting value is kept only
     * until the first such message.
     */
    private int pendingMessageArg = -9874;
    /**
     * When true, dispatchKeyEvent sends every back key-down straight to handleBackPress before any
     * other key handling.
     */
    private boolean doubleBackExit = false; //双击退出开关
    /**
     * Header's own login state, set by updateUserHeader and showLoginFlow; several menu actions
     * require both this and UserSession.isLoggedIn.
     */
    private boolean isLoggedIn = false; //用户是否登录
    private boolean pendingBookStoreTab = false; //是否进入书城
    /**
     * This and the next three flags feed refreshBookShelfState: any one of them being true puts
     * the dot on the shelf.
     */
    private boolean hasUnreadMessages = false; //我的消息红点
    private boolean hasUnreadComments = false; //评论红点
    private boolean hasSignReminder = false; //签到红点
    private boolean hasNewFans = false; //粉丝红点
    /**
     * Read from prefs by loadCircleFlag and written back as false once the reading circle menu
     * entry is opened.
     */
    private boolean showCircle = true; //是否显示阅读圈红点
    private final String CIRCLE_KEY = "CIRCLE";
    private final String IS_APP_STORE_KEY = "isAppStore";
    private final String SHOW_NEW_PEOPLE_KEY = "SHOW_NEW_PEOPLE";
    private final String SHOW_NOVICE_ENTRANCE_KEY = "SHOWNOVICEENTRANCE";
    private final String SHOW_PERSONAL_TAB_KEY = "SHOW_PERSONAL_TAB";
    private final String SHOW_LAST_READ_TAB_KEY = "SHOW_LAST_READ_TAB";
    private final String BONUS_RED_POINT_KEY = "BONUS_IS_SHOW_RED_POINT";
    /**
     * From AppUtils.checkBookStoreOpenToday; when false, opening the store tab also updates the
     * store tab's red point.
     */
    private boolean shelfFirst = true;
    /**
     * One-shot guard in onPreloadDone: the permission check and the chapter push sync run only on
     * the first call.
     */
    private boolean initialized = false;
    private WindowManager windowManager = null;
    /**
     * notifyStackChanged ignores stack changes while this is false, so the forced jumps in
     * checkPendingTabs are not overridden by tab syncing.
     */
    private boolean allowTabSwitch = true;
    /**
     * Set by openIntentUrl so the next onResume skips the shelf guide once and then clears it.
     */
    private boolean skipDrawerOnResume = false;
    /**
     * Removed from the main handler in onDestroy when set.
     */
    private Runnable pendingRunnable = null;

    /**
     * Click on the floating campaign icon: when the panel is expanded it is restored; otherwise
     * the stored campaign URL is opened, either dispatched as an ndaction or loaded in the info
     * browser with base parameters, and then the panel is hidden.
     */
    private View.OnClickListener panelClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Each return path calls trackViewOnClick, so the click is recorded whichever branch
            // ends the handler.
            if (!AppUtils.isFrameEnabled(v.hashCode(), CLICK_INTERVAL_MS)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (panelController.isShowing()) { //点击活动图标
                panelController.restoreView();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            String activityUrl = AppUtils.getSuspendingCampaignUrl();
            if (!TextUtils.isEmpty(activityUrl)) {
                String url = ZoneConfig.passThrough(activityUrl);
                // indexOf(...) == 0 is a prefix test: only URLs that start with the scheme are
                // dispatched as actions.
                if (url.indexOf("ndaction:") == 0) {
                    NdActionDispatcher.create(Changdu.this).dispatch(null, url, null, null, true);
                } else {
                    // The second argument tells NetWriter whether the URL already carries a query
                    // string, so the base parameters are joined onto it correctly.
                    String finUrl = NetWriter.addBaseParatoUrl(url, url.contains("?"));
                    Bundle bundle = new Bundle();
                    bundle.putString("code_visit_url", finUrl);
                    bundle.putBoolean("need_to_append_sessionid", false);
                    Intent intent = new Intent(Changdu.this, ShowInfoBrowserActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            panelController.hideSuspendingView();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Swipe-back gesture handler: the store, style, search and shelf children decide for
     * themselves, any other child is finished only when the group holds more than one record, and
     * returning false leaves the gesture unhandled.
     */
    private SwipeBackGestureDetector.SwipeBackListener flingExitListener = new SwipeBackGestureDetector.SwipeBackListener() {

        @Override
        public boolean onSwipeBack() {
            if (getCurrentActivity() instanceof BookStoreActivity) {
                return ((BaseActivity) getCurrentActivity()).onFlingExitExcute();
            }
            if (getCurrentActivity() instanceof StyleActivity) {
                return ((StyleActivity) getCurrentActivity()).onFlingExitExcute();
            }
            if (getCurrentActivity() instanceof SearchActivity) {
                return ((SearchActivity) getCurrentActivity()).onFlingExitExcute();
            }
            if (getCurrentActivity() instanceof BookShelfActivity) {
                return ((BookShelfActivity) getCurrentActivity()).onFlingExitExcute();
            }
            if (hasMultipleRecords()) { //多于一个root才可以关闭
                getCurrentActivity().finish();
                return true;
            }
            return false;
        }
    };

    /**
     * Routes ad clicks by URL kind: readbyte actions open the style activity class chosen by
     * AppUtils, other ndaction URLs go to the dispatcher, and plain URLs are signed and opened in
     * the info browser as coming from the book store.
     */
    private AdvManager.AdvClickListener advClickListener = new AdvManager.AdvClickListener() {
        @Override
        public void onClick(String url) {
            if (!TextUtils.isEmpty(url)) {
                String handlerUrl = ZoneConfig.passThrough(url);
                // The readbyte test must come before the general ndaction test, because readbyte
                // URLs also start with "ndaction:" and would otherwise take the dispatcher branch.
                if (handlerUrl.indexOf("ndaction:readbyte") == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("code_visit_url", handlerUrl);
                    AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(Changdu.this,
                            AppUtils.getStyleActivityClass(handlerUrl), bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (handlerUrl.indexOf("ndaction:") == 0) {
                    NdActionDispatcher.create(Changdu.this).dispatch(null, handlerUrl, null, null, true);
                } else {
                    String finUrl = UrlUtils.signUrl(handlerUrl);
                    Bundle bundle = new Bundle();
                    bundle.putString("code_visit_url", finUrl);
                    bundle.putBoolean("from_book_store", true);
                    bundle.putBoolean("need_to_append_sessionid", false);
                    AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(Changdu.this,
                            ShowInfoBrowserActivity.class, bundle, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                }
                // Empty message with what 0 and arg1 0 reaches handleDelayedMessage 100 ms later,
                // which hides the campaign panel and records 0 as pendingMessageArg.
                delayedHandler.sendEmptyMessageDelayed(0, 100L);
            }
        }
    };

    /**
     * This handler and the two below hold the activity through a WeakReference, and removeHandlers
     * clears their queues in onDestroy so no queued step runs on a destroyed activity.
     */
    private StartupHandler startupHandler = new StartupHandler(this);
    private TabHandler tabHandler = new TabHandler(this);
    private DelayedHandler delayedHandler = new DelayedHandler(this);

    /**
     * Drawer events: opening shows the menu wizard, and sliding fades both floating panels.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        @SensorsDataInstrumented
        public void onDrawerClosed(View drawerView) {
            SensorsDataAutoTrackHelper.trackDrawerClosed(drawerView);
        }

        @Override
        @SensorsDataInstrumented
        public void onDrawerOpened(View drawerView) {
            // Called on each opening; whether the wizard actually appears is left to WizardGuide.
            WizardGuide.showWizard(Changdu.this, WizardGuide.WizardType.menu);
            if (pendingDrawerClose) {
                pendingDrawerClose = false;
            }

            SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Panels fade as the drawer opens: offset 0.5 gives alpha 0.5, and offset 0.95 gives
            // 0.05, which is below 0.1 and snaps to 0 so the panels vanish just before the drawer
            // is fully open.
            float alpha = 1.0f - slideOffset * 1.0f;

            if (alpha < 0.1f)
                alpha = 0.0f;

            if (panelController != null) {
                // A collapsed campaign panel is hidden before its alpha is set; an expanded one
                // only fades.
                if (!panelController.isShowing()) { //未展开，就隐藏
                    panelController.hideSuspendingView();
                }
                panelController.setAlpha(alpha);
            }
            if (bottomPanelController != null) {
                // Same rule for the voice panel: when it is not showing its suspended view is
                // reset before the fade.
                if (!bottomPanelController.isShowing()) {
                    bottomPanelController.resetSuspendView();
                }
                bottomPanelController.setAlpha(alpha);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    /**
     * Runs only for the shelf wizard and only while needsShelfRefresh is true; clearing the flag
     * makes the follow-up shelf work happen once per activity.
     */
    private WizardGuide.WizardDismissListener shelfGuideListener = new WizardGuide.WizardDismissListener() {
        @Override
        public void onDismiss(WizardGuide.WizardType type) {
            if (type == WizardGuide.WizardType.shelf && needsShelfRefresh) {
                BookshelfUtils.onShelfGuideDone(Changdu.instance);
                BookshelfUtils.checkShelfTip(Changdu.instance);
                needsShelfRefresh = false;
                if (getCurrentActivity() instanceof BookShelfActivity)
                    ((BookShelfActivity) getCurrentActivity()).onShelfGuideDismissed();
            }
        }
    };

    /**
     * Carries login retries and topic pulls to handleMainMessage.
     */
    private MainHandler mainHandler = new MainHandler(this);

    AtomicInteger pendingTasks;

    /**
     * 用户信息数据回调
     */
    private DataListener<ProtocolData.GetUserInfoResponse> userInfoListener = new DataListener<ProtocolData.GetUserInfoResponse>() {

        // Per-listener flag: coupon fetching, the coupon dialog and the VIP download cleanup run
        // only on the first successful answer for this activity.
        boolean loaded = false;

        @Override
        public void onPulled(int tag, ProtocolData.GetUserInfoResponse responseData, DataResult result) {
            if (tag != userInfoPulls) {
                return; // a later pull was sent: this older answer may hold old coins
            }
            // 10000 takes the full update branch and 10012 resets the session and offers a new
            // login; any other value leaves the screen unchanged.
            int resultState = responseData.resultState;
            if (resultState == 10000) {
                AnalyticsReporter.reportUserInfo(responseData, AppUtils.getDeviceIdNow());
                //存储后台控制的 书城搜索结束图标和url
                MmkvHelper.getDefault().putString("KEY_BOOK_STORE_SEARCH_END_ICON", (responseData.searchEndEnter == null) ? "" : responseData.searchEndEnter.iconUrl);
                MmkvHelper.getDefault().putString("KEY_BOOK_STORE_SEARCH_END_ACTION", (responseData.searchEndEnter != null) ? responseData.searchEndEnter.ndAction : "");

                if (getCurrentActivity() instanceof BookStoreActivity) {
                    ((BookStoreActivity) getCurrentActivity()).updateSearchEndFromUserInfo(responseData);
                }

                // Runs before the header update; when a stored tab flag changes it calls
                // refreshTabs right away.
                saveSettingFlags(responseData);
                AnalyticsRegistry.getAnalytics().logEvent("IdentityLink",
                        String.valueOf(responseData.userId) + "," + ApplicationInit.deviceId);
                AnalyticsReporter.reportUserLogin(String.valueOf(responseData.userId));

                boolean isSwitchUser;
                try {
                    // True only when a session already exists for a different user id; any
                    // exception in this lookup, such as a null uid, counts as no switch.
                    isSwitchUser = UserSession.getUser() != null
                            && responseData.userId != UserSession.getUser().getUid().longValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    isSwitchUser = false;
                }

                //设置登录设备数
                syncLogonDevices(responseData);

                //加载活动图片
                applyActivityImage(responseData);
                // MMKV flag checked here and cleared inside onFirstInstall, so the install step
                // runs once.
                if (MmkvHelper.getDefault().getBoolean("is_first_in", false)) {
                    onFirstInstall(responseData.userId);
                }

                //设置用户资料到界面
                updateUserHeader(responseData);
                // Sets the comment badge from this answer; updateUserHeader runs just before it
                // and copies the answer into the session.
                updateCommentBadge(responseData);
                // The server marks new books for this user; pullBookPush fetches them and saves
                // them to the shelf.
                if (responseData.hasNewBook) { //有书籍根据UserId推送
                    pullBookPush();
                }

                // On an account switch the message database helper is reopened before
                // refreshMessageCount counts unread messages, so the count comes from the new
                // account.
                if (isSwitchUser) {
                    DatabaseManager.reopenMessageDbHelper();
                }

                // 刷新消息通知
                refreshMessageCount();
                updateCommentBadgeNoop(responseData);
                refreshBookShelfState();
                AppUtils.startInitThread();

                // Sign alarm is scheduled only when AppUtils.isSignTip allows it.
                if (AppUtils.isSignTip())
                    SignNotificationHelper.scheduleSignAlarm();
                if (!loaded) {
                    loaded = true;
                    CouponDialogManager.fetchCoupons(Changdu.this);
                    CouponDialogRouter.showNext(null, Changdu.this);
                    // For a non-VIP account the VIP download folder is deleted on the first
                    // answer.
                    if (!responseData.isVip) {
                        FileUtils.deleteFile(new File(StorageUtils.getWritablePath("/download/vip")));
                    }
                }
                UserInfoManager.dispatchUserInfo(responseData);
                // Bought backgrounds are requested again after an account switch or while the
                // launch count is below 2.
                if (isSwitchUser || ApplicationInit.launchCount < 2) {
                    SettingSchemeManager.requestBoughtBackgrounds();
                }
            } else if (resultState == 10012) {
                //用户登录异常
                UserInfoManager.resetSession();
                // The session is reset first, so showLoginFlow sees no user and starts a new login
                // task.
                showLoginFlow();
                TwoButtonDialog dialog = new TwoButtonDialog(Changdu.this, "",
                        responseData.errMsg,
                        Changdu.this.getString(R.string.common_btn_confirm),
                        Changdu.this.getString(R.string.switch_account));
                // The second button opens the login screen with the server's message; the first
                // button only closes the dialog.
                dialog.setListener(new TwoButtonDialog.ButtonCallback() {
                    @Override
                    public void doButton2() {
                        Intent intent = new Intent(Changdu.this, UserLoginActivity.class);
                        intent.putExtra("show_logout_tip", responseData.errMsg);
                        startActivity(intent);
                    }

                    @Override
                    public void doButton1() {
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onError(int tag, int errorCode, DataResult result) {
            // On error the header is rebuilt from the stored session, or shown as a guest when
            // there is none.
            updateUserHeader(null);
        }

        @Override
        public void onException(int tag, int errorCode, DataResult result, Throwable error) {
            DataListenerHelper.notifyException(this, tag, errorCode, result, error);
        }
    };

    /**
     * Server book push for this account: a failed answer is only logged; a non-empty list is saved
     * to the shelf on a pool thread, and the shelf is refreshed only when it is the current child.
     */
    private DataListener<ProtocolData.Response_40054> bookPushListener = new DataListener<ProtocolData.Response_40054>() {
        @Override
        public void onPulled(int tag, ProtocolData.Response_40054 responseData, DataResult result) {
            ArrayList<ProtocolData.Response_8002_Book> oldItems;
            if (10000 == responseData.resultState) {
                oldItems = responseData.items;
            } else {
                Logger.d("读取书籍推送失败:" + responseData.errMsg);
                oldItems = null;
            }

            // Null or empty lists start no task.
            if (oldItems != null && oldItems.size() > 0) {
                final ArrayList<ProtocolData.Response_8002_Book> loadedItems = oldItems;
                new AsyncTask<Void, Integer, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        int size = loadedItems.size();
                        try {
                            BookshelfManager.saveOnlineBooks(loadedItems);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The size was checked to be above zero before the task started, so this
                        // is true even when saving throws.
                        return size > 0;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        if (success && getCurrentActivity() instanceof BookShelfActivity) {
                            ((BookShelfActivity) getCurrentActivity()).refreshShelf(true);
                        }
                    }
                }.executeOnExecutor(ThreadPools.DEFAULT, new Void[0]);
            }
        }

        @Override
        public void onException(int tag, int errorCode, DataResult result, Throwable error) {
            DataListenerHelper.notifyException(this, tag, errorCode, result, error);
        }

        @Override
        public void onError(int tag, int errorCode, DataResult result) {
        }
    };

    /**
     * Drawer header clicks, throttled per view and dispatched by view id; every path ends with the
     * click being recorded.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!AppUtils.isFrameEnabled(v.hashCode(), CLICK_INTERVAL_MS)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            switch (v.getId()) {
                case R.id.avatar:
                case R.id.name:
                case R.id.tv_name_tip: {
                    ReportSender.report("Click", null, "20010200");
                    // The tag is the avatar action set by updateUserHeader; a non-empty string
                    // action is handled instead of opening the personal page.
                    Object action = avatarView.getTag();
                    if (action instanceof String) {
                        String url = (String) action;
                        if (!StringUtil.isEmpty(url)) {
                            ActivityHandlerHolder.getListener().handle(Changdu.this, url);
                            break;
                        }
                    }

                    // The track position is saved and reported before PersonActivity opens.
                    long trackPosition = 20030200;
                    Changdu.this.saveTempTrackPath(trackPosition);
                    AnalyticsReporter.reportClickPositionTime(trackPosition);
                    PersonActivity.start(Changdu.this);
                    break;
                }
                case R.id.changdu_coin:
                case R.id.changdu_coin_textview:
                    // Coin views go straight to payment when logged in; payIfLoggedIn decides what
                    // happens otherwise.
                    NdActionDispatcher.create(Changdu.this).payIfLoggedIn();
                    break;
                case R.id.gift_coin: {
                    AnalyticsReporter.reportClickPositionTime(20030400L);
                    AnalyticsHelper.reportUmengEventWithLabel(Changdu.this, "CBL-MX-006", "侧边栏-礼券明细");
                    Intent intent = new Intent(Changdu.this, GiftMoneyDetailsActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.iv_changdu_to_person:
                    // 测试用推送消息，仅在调试模式下可见
                    PushManager.getInstance(v.getContext())
                            .handleMessage(PushManager.parseMsgInfo("{\n    \"act\": \"ndaction:readbyte(https://api.example/api.aspx?actionid=8001&id=20089322&restype=5&dstat=3201000.,TrackPosition=%7b%22position%22%3a30010300%2c%22index%22%3a1%2c%22moduleid%22%3a%22BookStoreIndexSecondList%22%2c%22modulename%22%3a%22Sample+Exclusives%22%2c%22type%22%3a1%2c%22serial%22%3a20089322%7d)\",\n    \"type\": \"0\",\n    \"msg\": \"\u751f\u307e\u308c\u305f\u65e5\u304b\u3089\u5bb6\u65cf\u3068\u96e2\u308c\u96e2\u308c\u306b\u306a\u3063\u305f\u30ea\u30f3\u30c0\u3002\u3044\u3064\u304b\u306f\u81ea\u5206\u306b\u4e0d\u5f53\u306a\u4ed5\u6253\u3061\u3092\u3057\u305f\u4eba\u3005\u306b\u5fa9\u8b90\u3059\u308b\u305f\u3081\u306b\u623b\u3063\u3066\u304f\u308b\u3053\u3068\u3092\u8a93\u3063\u305f\u3002\",\n    \"title\": \"\u5fa9\u8b90\u00d7\u6eba\u611b\",\n    \"showmsg\": \"1\",\n    \"msgid\": \"33669\"\n}"),
                                    true, "测试");
                    // After the push is handled, the profile editor opens, or the login screen
                    // when either login check fails.
                    openProfileEditor();
                    break;
                case R.id.iv_phone_bind: {
                    AnalyticsReporter.reportClickPositionTime(20030100L);
                    ReportSender.report("Click", null, "20010100");
                    // The resource chooses phone binding or email binding for this icon.
                    boolean needSlidePhone = getResources().getBoolean(R.bool.show_slide_bind_phone);
                    Intent intent = new Intent(Changdu.this, PhoneBindingActivity.class);
                    if (needSlidePhone) {
                        intent.setClass(Changdu.this, PhoneBindingActivity.class);
                        UserSession2 session = UserSession.getUser();
                        intent.putExtra("from", true);
                        if (session != null) {
                            intent.putExtra("phone", session.getPhone());
                            intent.putExtra("account", session.getAccount());
                        }
                        startActivityForResult(intent, REQUEST_CODE_BIND);
                        break;
                    }
                    // A server action stored by pullWelfareConfig under BIND_EMAIL_ACTION replaces
                    // the built-in email binding screen.
                    String url = MmkvHelper.getDefault().getString("BIND_EMAIL_ACTION", "");
                    if (!StringUtil.isEmpty(url)) {
                        ActivityHandlerHolder.getListener().handle(Changdu.this, url);
                        break;
                    }
                    Intent mailIntent = new Intent(Changdu.this, MailBindingActivity.class);
                    UserSession2 session = UserSession.getUser();
                    if (session != null) {
                        mailIntent.putExtra("eMail", session.getEMail());
                    }
                    startActivityForResult(mailIntent, REQUEST_CODE_BIND);
                    break;
                }
                case R.id.newer_recharge:  //新人充值
                case R.id.recharge_button:
                case R.id.recharge_tx:
                case R.id.rl_charge_area: {
                    long trackPosition = 20030600;
                    AnalyticsReporter.reportClickPositionTime(trackPosition);
                    Changdu.this.saveTempTrackPath(trackPosition);
                    Analytics.logEventWithValue(Changdu.this, "60001", "侧边栏_菜单_充值");
                    AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "CBL-CZ-002", "侧边栏-充值");
                    ReportSender.report("Click", "", "20010300");
                    NdActionDispatcher.create(Changdu.this).payIfLoggedIn();
                    break;
                }
                case R.id.rl_sign_area:
                case R.id.sign_button:
                case R.id.sign_tx: {
                    // 签到
                    if (!UserSession.isLoggedIn() && isLoggedIn) {
                        // Login is asked for only when the header believes it is logged in but the
                        // session does not; in every other case the sign flow continues.
                        Intent intent = new Intent(Changdu.this, UserLoginActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_LOGIN);
                        break;
                    }
                    AnalyticsReporter.reportClickPositionTime(20031000L);
                    AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "CBL-QD-001", "侧边栏-签到");
                    // Action stored by pullWelfareConfig under SIDEBAR_ACTION_SIGN_IN; when
                    // present it replaces doDailySign.
                    String action = MmkvHelper.getDefault().getString("SIDEBAR_ACTION_SIGN_IN", "");
                    if (!TextUtils.isEmpty(action)) {
                        ActivityHandlerHolder.getListener().handle(Changdu.this, action);
                        break;
                    }

                    doDailySign();
                    // Sets the signed icon locally; updateSignButton resets it from the session on
                    // the next header update.
                    signButton.setBackgroundResource(R.drawable.menu_header_signed_icon_selector);
                    break;
                }
                case R.id.setting:
                    AnalyticsReporter.reportClickPositionTime(20030300L);
                    ReportSender.report("Click", null, "20010900");
                    // Reuses menu mode 5, which logs its own events and opens the settings screen.
                    onMenuItemClick(5);
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 话题列表查询
     */
    private DataListener<ProtocolData.TopicQuickResponse> topicListener = new DataListener<ProtocolData.TopicQuickResponse>() {

        // Hands the answer to applyTopicQuick; errors leave the topic menu as it was.
        @Override
        public void onPulled(int tag, ProtocolData.TopicQuickResponse responseData, DataResult result) {
            applyTopicQuick(responseData);
        }

        @Override
        public void onError(int tag, int errorCode, DataResult result) {
        }

        @Override
        public void onException(int tag, int errorCode, DataResult result, Throwable error) {
            DataListenerHelper.notifyException(this, tag, errorCode, result, error);
        }
    };

    /**
     * Counter starts at zero for each new activity instance.
     */
    public Changdu() {
        pendingTasks = new AtomicInteger(0);
    }

    /**
     * Does nothing until initPanelController has created the controller.
     */
    private void showActivityPanel() {
        if (panelController != null) {
            panelController.showView(false);
        }
    }

    private int getFirstSelectGender() {
        // Defaults to 3 when no gender was saved; pullUserInfo reads the same key with a default
        // of -1 and sends a sex value only when it is 0 or above.
        return MmkvHelper.getDefault().getInt("first_select_gender", 3);
    }

    private void openProfileEditor() {
        // Both login checks must pass; otherwise the login screen opens with REQUEST_CODE_LOGIN.
        if (UserSession.isLoggedIn() && isLoggedIn) {
            Analytics.logEventWithValue(this, "60008", "侧边栏_菜单_头像(个人主页)");

            Intent intent = new Intent(this, UserEditActivity.class);
            UserSession2 session = UserSession.getUser();
            intent.putExtra("name", session.getNickName());
            intent.putExtra("gender", getFirstSelectGender());
            intent.putExtra("account", session.getAccount());
            intent.putExtra("money", session.getMoney());
            intent.putExtra("giftMoney", session.getGiftMoney());
            intent.putExtra("vipscore", session.getAcc());
            intent.putExtra("viplv", session.getVipLv());
            intent.putExtra("infoUrl", session.getInfoUrl());
            intent.putExtra("eMail", session.getEMail());
            intent.putExtra("EMAIL_BIND_STATE", session.isEmailBoundStatus());
            intent.putExtra("facebook", session.getFacebook());
            intent.putExtra("isAutoAccount ", session.isAutoAccount());
            intent.putExtra("explv", session.getExpLv());
            // The head image URL is cut by stripImageUrl before it is passed on.
            intent.putExtra("userImg", stripImageUrl(session.getUserHeadImg()));
            intent.putExtra("phone", session.getPhone());
            intent.putExtra("expImg", session.getExpImg());
            intent.putExtra("birthday", session.getBirthday());
            intent.putExtra("province", session.getProvince());
            intent.putExtra("city", session.getCity());
            intent.putExtra("country", session.getCountry());
            intent.putExtra("introduce", session.getIntroduction());
            // The result is handled in onActivityResult under REQUEST_CODE_EDIT_USER.
            startActivityForResult(intent, REQUEST_CODE_EDIT_USER);
        } else {
            startActivityForResult(new Intent(this, UserLoginActivity.class), REQUEST_CODE_LOGIN);
        }
    }

    private void updateCommentBadge(ProtocolData.GetUserInfoResponse responseData) {
        // Index 4 of the head grid is the comment badge and index 3 the message badge; nothing
        // changes when there is no answer or the grid is not built yet.
        if (responseData != null && headGridLayout != null) {
            if (responseData.unReadComment > 0) {
                hasUnreadComments = true;
                headGridLayout.setBadgeVisible(true, 4); //显示评论红点
            } else {
                hasUnreadComments = false;
                headGridLayout.setBadgeVisible(false, 4); //清除评论红点
            }
        }
    }

    //刷新用户的数据
    public static void refreshUserState() {
        // Does nothing until the activity exists and initMainViews has found tabsView; logged in
        // pulls fresh info, logged out rebuilds the header from stored data.
        Changdu changdu = Changdu.instance;
        if (changdu != null && changdu.tabsView != null) {
            if (UserSession.isLoggedIn())
                Changdu.instance.pullUserInfo();
            else
                Changdu.instance.updateUserHeader(null);
        }
    }

    private void showPendingSplashAction() {
        // Action saved by the splash screen; it is cleared before posting so it runs once.
        final String action = MmkvHelper.getDefault().getString(SimpleSplashFragment.splashKey, "");
        if (!TextUtils.isEmpty(action)) {
            MmkvHelper.getDefault().putString(SimpleSplashFragment.splashKey, "");
            // Posting defers the action until after onCreate returns, when the activity and its
            // views exist.
            ApplicationInit.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityHandlerHolder.getListener().handle(Changdu.this, action);
                }
            });
        }
    }

    /**
     * Static and synchronized: the token is saved when it differs, ignoring case, from the stored
     * one, then the registration request is posted to the main thread.
     */
    protected static synchronized void uploadDeviceToken(final String token) {
        if (!TextUtils.isEmpty(token) && !token.equalsIgnoreCase(AppUtils.getMacToken())) { //存储的token
            AppUtils.setMacToken(token);
        }
        //注册设备逻辑
        ApplicationInit.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NetWriter netWriter = new NetWriter();
                netWriter.append("ClientId", token);
                netWriter.append("MacToken", token);
                // Token type by push SDK: HMS gives 2, Firebase gives 1, any other gives 0.
                int tokenType = PushAgentHolder.getPushAgent().getSdk() == MessageSdk.HMS ? 2
                        : (PushAgentHolder.getPushAgent().getSdk() == MessageSdk.FIREBASE ? 1 : 0);
                netWriter.append("tokentype", tokenType);

                String url = netWriter.url(41003);
                // Identical registration URLs inside the click interval are dropped, so the
                // onCreate upload and the listener upload do not both send.
                if (!AppUtils.isFrameEnabled(url.hashCode(), CLICK_INTERVAL_MS)) {
                    return;
                }
                // Uses a fresh NetDataManager because a static method has no activity to take
                // dataRequester from.
                new NetDataManager().submitPullIfExpired(DataSourceType.ACT, 41003, url,
                        ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
                            @Override
                            public void onPulled(int tag, ProtocolData.BaseResponse response, DataResult result) {
                                if (response != null) {
                                    // Success records the push status as done; a non-success
                                    // answer or an error records it as failed along with the
                                    // token.
                                    if (response.resultState == 10000) {
                                        AppUtils.setUmengPushStatus(true, null);
                                    } else {
                                        AppUtils.setUmengPushStatus(false, token);
                                    }
                                }
                            }

                            @Override
                            public void onError(int tag, int errorCode, DataResult result) {
                                AppUtils.setUmengPushStatus(false, token);
                            }

                            @Override
                            public void onException(int tag, int errorCode, DataResult result, Throwable error) {
                                DataListenerHelper.notifyException(this, tag, errorCode, result, error);
                            }
                        }, true);
            }
        });
    }

    private void syncLogonDevices(ProtocolData.GetUserInfoResponse responseData) {
        // Example: the server reports 3 devices and the session holds 1, so the shelf shows a
        // device tip for 3 and the answer's count is set back to 1; a server count of 1 is saved
        // to the session through the shelf instead.
        UserSession2 session = UserSession.getUser();
        if (session != null && responseData != null) {
            // Answers for another user id are ignored.
            if (session.getUid().longValue() != responseData.userId) { //和当前登录用户不是同一用户
                return;
            }
            int remoteDeviceNum = responseData.LogonDeviceNum;  //服务端获取的设备数
            int localDeviceNum = session.loginNum;  //存储设备数
            if (remoteDeviceNum > localDeviceNum && remoteDeviceNum > 1) {
                //有新设备登录，弹出提示框
                responseData.LogonDeviceNum = localDeviceNum;
                BookShelfActivity shelfActivity = BookShelfActivity.shelfInstance;
                if (shelfActivity != null) {
                    shelfActivity.showVipDeviceTip(remoteDeviceNum);
                }
            } else {
                BookShelfActivity shelfActivity = BookShelfActivity.shelfInstance;
                if (shelfActivity != null) {
                    shelfActivity.saveDeviceSession(remoteDeviceNum);
                }
            }
        }
    }

    private void updateShelfBadge(int num) {
        // The shelf dot shows only when logged in and the count is above zero; nothing happens
        // when the shelf is not in the stack.
        boolean hasBadge = UserSession.isLoggedIn() && num > 0;
        BaseActivity baseActivity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
            @Override
            public boolean test(BaseActivity activity) {
                return activity != null && activity instanceof BookShelfActivity;
            }
        });
        if (baseActivity != null && baseActivity instanceof BookShelfActivity) {
            ((BookShelfActivity) baseActivity).setCompletePoint(hasBadge);
        }
    }

    /**
     * 推书逻辑,从外面打开常读
     */
    private boolean handleViewIntent() {
        // For a VIEW intent with a positive bookid, book details are pulled and an .ndl record is
        // saved when none exists; afterwards certain exact launch flags finish a repeated launch
        // once the app has been opened before.
        Intent intent = getIntent();
        try {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri data = intent.getData();
                if (data != null) {
                    String bookId = data.getQueryParameter("bookid");
                    long bookIdLong;
                    try {
                        // A missing or non-numeric bookid throws NumberFormatException and becomes
                        // 0, which skips the request.
                        bookIdLong = Long.parseLong(bookId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        bookIdLong = 0L;
                    }
                    if (bookIdLong > 0L && dataRequester != null) {
                        NetWriter netWriter = new NetWriter();
                        netWriter.append("BookId", bookId);
                        String url = netWriter.url(8004);
                        dataRequester.submitPullIfExpired(DataSourceType.ACT, 8004, url,
                                ProtocolData.Response_8004_Book.class, null, null,
                                new DataListener<ProtocolData.Response_8004_Book>() {
                                    @Override
                                    public void onPulled(int tag, ProtocolData.Response_8004_Book itemData, DataResult result) {
                                        if (itemData.resultState == 10000 && itemData != null) {
                                            // An empty folder result skips saving; otherwise the
                                            // SD card app folder is used when it is the one
                                            // returned, or the memory folder when not.
                                            String localFolder = StorageUtils.ensureSdcardAppDir();
                                            if (!TextUtils.isEmpty(localFolder)) {
                                                if (localFolder.equals(StorageUtils.getSdcardAppDir())) {
                                                    localFolder = StorageUtils.getSdcardAppDir();
                                                } else {
                                                    localFolder = StorageUtils.getMemoryAppDir();
                                                }
                                            }
                                            if (!TextUtils.isEmpty(localFolder)
                                                    && !new File(localFolder, itemData.bookName + ".ndl").exists()) {
                                                NdlBookHelper.saveBookInfoAsyncDelayed(false, itemData.bookName,
                                                        String.valueOf(itemData.bookId), 5, itemData.readOnlineHref, false);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int tag, int errorCode, DataResult result) {
                                    }

                                    @Override
                                    public void onException(int tag, int errorCode, DataResult result, Throwable error) {
                                        DataListenerHelper.notifyException(this, tag, errorCode, result, error);
                                    }
                                }, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //如果已经打开过，带这些启动标志的重复启动直接关闭
        SharedPreferences spInfo = getSharedPreferences("APPINFO", 0);
        // Flags are compared with ==, so only an intent whose flags are exactly NEW_TASK marks the
        // app as opened; any extra flag fails both this test and the ones below.
        if (intent != null && intent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK) {
            spInfo.edit().putBoolean("hasOpened", true).apply();
        }
        if (spInfo.getBoolean("hasOpened", false) && intent != null
                && (intent.getFlags() == 274726912
                || intent.getFlags() == 274857984
                || intent.getFlags() == 272760832)) {
            // finish is called here and again by onCreate when this returns true.
            finish();
            return true;
        }
        return false;
    }

    /**
     * 处理绑定图标显示、隐藏
     */
    private void updatePhoneBindVisibility(String phoneNumber, String email) {
        if (phoneBindIcon != null) {
            // Slide-phone mode shows the icon while no phone is bound; email mode shows it while
            // no email is bound; otherwise it is hidden.
            boolean bindSlide = getResources().getBoolean(R.bool.show_slide_bind_phone);
            if (TextUtils.isEmpty(phoneNumber) && bindSlide) {
                phoneBindIcon.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(email) && !bindSlide) {
                phoneBindIcon.setVisibility(View.VISIBLE);
            } else {
                phoneBindIcon.setVisibility(View.GONE);
            }
        }
    }

    private void loadCircleFlag() {
        // 阅读圈红点是否展示
        prefs = getSharedPreferences(CIRCLE_KEY, 0);
        showCircle = prefs.getBoolean(CIRCLE_KEY, true);
    }

    private void refreshMessageCount() {
        // The weak reference keeps the background task from holding a finished activity; the badge
        // is applied only if the activity still exists.
        final WeakReference<Changdu> change = new WeakReference<>(this);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // A missing message database counts as zero unread.
                MessageMetaDBHelper helper = DatabaseManager.getMessageDbHelper();
                if (helper != null) {
                    return helper.countNoRead();
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                if (integer == null) {
                    return;
                }
                if (change != null) {
                    Changdu changdu = change.get();
                    if (changdu != null) {
                        // A null user counts as not signed in, which turns the personal tab dot
                        // on.
                        boolean hasSigned = UserSession.getUser() == null ? false : UserSession.getUser().isSignedIn;
                        changdu.applyMessageBadge(integer, hasSigned);
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.DEFAULT, new Void[0]);
    }

    private void applyMessageBadge(int count, boolean hasSigned) {
        // The personal tab dot shows when there is unread mail or no sign-in yet; for example 0
        // unread and not signed still shows it.
        tabAdapter.setRedPointVisible(R.id.changdu_tab_personal, count > 0 || !hasSigned);
        if (count > 0) {
            hasUnreadMessages = true;
        } else {
            hasUnreadMessages = false;
        }
        if (headGridLayout != null) {
            headGridLayout.setBadgeVisible(hasUnreadMessages, 3); // 我的消息红点
        }
    }

    /**
     * 初始化抽屉控件
     */
    private void initDrawer() {
        // The listener is attached here, so drawer slides fade the floating panels from the first
        // opening.
        pendingDrawerClose = false;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerLayout.setDrawerListener(drawerListener);
    }

    private void updateRechargeHeader(boolean isNewPeople) {
        // New-user mode shows the newer recharge view instead of the regular charge area; the
        // title change below applies only to the regular one.
        if (chargeArea != null) {
            chargeArea.setVisibility(isNewPeople ? View.GONE : View.VISIBLE);
        }
        if (newerRechargeView != null) {
            newerRechargeView.setVisibility(isNewPeople ? View.VISIBLE : View.GONE);
        }
        if (menuHeaderView != null && !isNewPeople) {
            TextView recharge = (TextView) menuHeaderView.findViewById(R.id.recharge_tx);
            if (recharge == null) {
                return;
            }

            String resUrl = ZoneConfig.getZoneConfigPath();
            // Created on the main looper when onDestroy or an early path left it null.
            if (dataRequester == null)
                dataRequester = new NetDataManager(Looper.getMainLooper());

            // Reads the cached 10011 config from the zone config path; its coin shop title
            // replaces the label only when the resource allows server titles and the title is not
            // empty.
            ProtocolData.Response_10011 configData = dataRequester.loadFromFile(
                    DataSourceType.ACT, ProtocolData.Response_10011.class, resUrl);
            String defaultTitle;
            if (configData != null && ResourceUtil.getBoolean2(R.bool.is_use_service_title)) {
                defaultTitle = configData.coinShopTitle;
            } else {
                defaultTitle = null;
            }
            if (!StringUtil.isEmpty(defaultTitle))
                recharge.setText(defaultTitle);
        }
    }

    /**
     * Builds the shell: the tab bar, the drawer header and its click wiring, the app-store flag
     * pull, the first tab selection, the head grid and topic menu, and finally refreshTabs(true).
     */
    @SuppressLint("NewApi")
    private void initMainViews() {
        panelShell = (FrameLayout) findViewById(R.id.panel_shell);
        tabsBackground = findViewById(R.id.tabs_bg);
        tabsView = (RecyclerView) findViewById(R.id.tabs);
        // Span count is reset by refreshTabs to the visible tab count; height -1 (MATCH_PARENT)
        // makes each tab fill the bar.
        tabLayoutManager = new GridLayoutManager(this, 4) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
                params.height = -1;
                return params;
            }
        };
        tabsView.setLayoutManager(tabLayoutManager);
        tabAdapter = new ChangduTabAdapter(this);
        tabsView.setAdapter(tabAdapter);
        tabAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ChangduTabAdapter.TabItem tabItem = (ChangduTabAdapter.TabItem) v.getTag(R.id.style_click_wrap_data);
                if (tabItem != null) {
                    // Tapping the current tab refreshes or pops it through reselectTab; another
                    // tab switches with need=true so the click events are reported.
                    if (currentTabId == tabItem.tabId) {
                        reselectTab(tabItem.tabId);
                    } else {
                        setCurrentTab(tabItem.tabId, true);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ViewUtils.setBackgroundSafe(tabsBackground, SkinManager.getInstance().getDrawable("changdu_tab_bg"));

        // 侧滑界面的header布局
        menuHeaderView = View.inflate(this, R.layout.layout_shell_menu_header, null);
        // The cached flag is used at once, and the 601 answer only rewrites it and refreshes the
        // tabs when it differs.
        isAppStore = prefs.getBoolean(IS_APP_STORE_KEY, false);
        String url = new NetWriter().url(601);
        dataRequester.submitPullIfExpired(DataSourceType.ACT, 0, url, ProtocolData.Response_601.class, null, null, new DataListener<ProtocolData.Response_601>() {
            @Override
            public void onPulled(int tag, ProtocolData.Response_601 response, DataResult result) {
                if (response.isAppstore != isAppStore) { //appstore和本地数据不一致
                    prefs.edit().putBoolean(IS_APP_STORE_KEY, response.isAppstore).apply();
                    isAppStore = response.isAppstore;
                    refreshTabs(false); //切换tab状态
                }

                // Stored on every answer, whether or not the app-store flag changed.
                MmkvHelper.getDefault().putBoolean("IS_HIDE_GOOGLE", response.isHideGoogle);
            }

            @Override
            public void onException(int tag, int errorCode, DataResult result, Throwable error) {
                DataListenerHelper.notifyException(this, tag, errorCode, result, error);
            }

            @Override
            public void onError(int tag, int errorCode, DataResult result) {
            }
        }, false);

        // After 3 s handleDelayedMessage runs; on its first run after onCreate it also calls
        // onPreloadDone(true).
        if (delayedHandler != null)
            delayedHandler.sendEmptyMessageDelayed(0, TAB_SCROLL_DELAY_MS);

        // A URL passed by the launcher opens the store tab; otherwise the last or restored tab is
        // selected.
        if (intentUrl != null) {
            selectTabById(R.id.changdu_tab_book_store);
        } else { //默认拉取用户信息
            selectTabById(currentTabId);
            if (currentTabId != R.id.changdu_tab_book_store || currentTabId != R.id.changdu_tab_finder
                    || currentTabId != R.id.changdu_tab_last_read)
                refreshUserInfo();
        }

        // 用户头像
        avatarView = (UserHeadView) menuHeaderView.findViewById(R.id.avatar);
        avatarView.setBorderWidth(AppUtils.dpToPxInt(1.0F));
        avatarView.setBorderColor(Color.WHITE);
        avatarView.setOnClickListener(avatarClickListener);
        // A NullPointerException from session fields is caught, leaving the default avatar.
        try {
            UserSession2 session = UserSession.getUser();
            if (session != null && !TextUtils.isEmpty(session.getUserHeadImg())) {
                setAvatar(session.getUserHeadImg(), session.isVip, session.headFrameUrl);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        nameView = (TextView) menuHeaderView.findViewById(R.id.name);
        nameView.setOnClickListener(avatarClickListener);
        View toPersonView = menuHeaderView.findViewById(R.id.iv_changdu_to_person);
        toPersonView.setOnClickListener(avatarClickListener);
        // The test-push button is visible only in debug builds.
        toPersonView.setVisibility(TestConfig.getInstance().isDebug() ? View.VISIBLE : View.GONE);

        nameTipView = (TextView) menuHeaderView.findViewById(R.id.tv_name_tip);
        nameTipView.setOnClickListener(avatarClickListener);

        expLevelView = (ExpLevelView) menuHeaderView.findViewById(R.id.exp_level_view);
        // 侧滑界面的消费项显示布局
        userPanelView = menuHeaderView.findViewById(R.id.user_panel);
        coinTextView = (TextView) userPanelView.findViewById(R.id.changdu_coin_textview);
        if (coinTextView != null) {
            // Story products drop the trailing arrow icon; any failure setting the drawables is
            // only printed.
            boolean isStories = ResourceUtil.getBoolean2(R.bool.is_stories_product);
            try {
                coinTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isStories ? 0 : R.drawable.back_icon, 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        giftCoinTextView = (TextView) userPanelView.findViewById(R.id.gift_coin_textview);
        if (giftCoinTextView != null) {
            boolean isStories = ResourceUtil.getBoolean2(R.bool.is_stories_product);
            try {
                giftCoinTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isStories ? 0 : R.drawable.back_icon, 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        phoneBindIcon = (TextView) menuHeaderView.findViewById(R.id.iv_phone_bind);
        phoneBindIcon.setOnClickListener(avatarClickListener);
        settingIcon = (TextView) menuHeaderView.findViewById(R.id.setting);
        settingIcon.setOnClickListener(avatarClickListener);

        menuHeaderView.findViewById(R.id.rl_sign_area).setOnClickListener(avatarClickListener);

        chargeArea = menuHeaderView.findViewById(R.id.rl_charge_area);
        chargeArea.setOnClickListener(avatarClickListener);
        newerRechargeView = menuHeaderView.findViewById(R.id.newer_recharge);
        newerRechargeView.setOnClickListener(avatarClickListener);

        coinView = userPanelView.findViewById(R.id.changdu_coin);
        coinView.setOnClickListener(avatarClickListener);
        giftCoinView = userPanelView.findViewById(R.id.gift_coin);
        giftCoinView.setOnClickListener(avatarClickListener);
        // 侧滑菜单
        menuView = findViewById(R.id.menu);
        signButton = (ImageView) menuHeaderView.findViewById(R.id.sign_button);

        // 设置侧滑菜单的背景图
        ViewUtils.setBackgroundSafe(menuView, SkinManager.getInstance().getDrawable("bg_shelf_menu"));
        ViewUtils.setBackgroundSafe(menuHeaderView, SkinManager.getInstance().getDrawable("touxiang_bg"));
        menuContainer = (LinearLayout) findViewById(R.id.ll_menu_add);
        menuContainer.addView(menuHeaderView);
        // Top padding comes from the navigation bar helper so the header clears the status area.
        menuHeaderView.setPadding(menuHeaderView.getPaddingLeft(), SmartBarUtils.getNavigationBarPaddingTop(this), menuHeaderView.getPaddingRight(), menuHeaderView.getPaddingBottom());
        headGridLayout = (HeadGridLinearLayout) findViewById(R.id.headGridLinearLayout); //九宫格
        headGridLayout.setOnClicklisten(this);
        initHeadMenu();

        // 拉取话题信息
        mainHandler.sendEmptyMessage(MSG_MAIN_PULLTOPICS);

        // Runs last because it calls updateRechargeHeader, which needs the header views found
        // above.
        refreshTabs(true);
    }

    private void updateSignButton() {
        // 判断是否签到
        boolean hasSigned = UserSession.getUser() != null && UserSession.getUser().isSignedIn;
        boolean requestShelfFresh = true;
        // The dot shows only when not signed and a sign-in is needed: not signed with needSignIn
        // true gives a dot, while signed, or needSignIn false, gives none.
        final boolean hasRedPoint = !(hasSigned || !NdDataHelper.needSignIn());
        if (hasRedPoint) {
            signButton.setBackgroundResource(R.drawable.menu_header_unsign_icon_selector);
            hasSignReminder = true;
        } else {
            signButton.setBackgroundResource(R.drawable.menu_header_signed_icon_selector);
            hasSignReminder = false;
        }
        BaseActivity baseActivity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
            @Override
            public boolean test(BaseActivity activity) {
                return activity != null && activity instanceof BookShelfActivity;
            }
        });
        if (baseActivity != null && baseActivity instanceof BookShelfActivity) {
            ((BookShelfActivity) baseActivity).setCompletePoint(hasRedPoint);
        } else {
            requestShelfFresh = false;
        }
        // When the shelf is not in the stack yet, one more attempt runs 300 ms later on a new
        // Handler bound to the calling thread's looper.
        if (!requestShelfFresh) {
            // 书架尚未创建，延迟再同步一次
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    BaseActivity shelf = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
                        @Override
                        public boolean test(BaseActivity activity) {
                            return activity != null && activity instanceof BookShelfActivity;
                        }
                    });
                    if (shelf != null && shelf instanceof BookShelfActivity) {
                        ((BookShelfActivity) shelf).setCompletePoint(hasRedPoint);
                    }
                }
            }.sendEmptyMessageDelayed(0, 300L);
        }
    }

    public void refreshTabs(boolean needSelect) {
        // Reads the app-store flag from prefs rather than the field, so a value just written by
        // the 601 answer is seen.
        boolean isAppStore = prefs.getBoolean(IS_APP_STORE_KEY, false);
        boolean showNovice = prefs.getBoolean(SHOW_NOVICE_ENTRANCE_KEY, false);
        boolean showPersonal = prefs.getBoolean(SHOW_PERSONAL_TAB_KEY, false);
        boolean showLastRead = prefs.getBoolean(SHOW_LAST_READ_TAB_KEY, true);
        boolean showNewPeople = prefs.getBoolean(SHOW_NEW_PEOPLE_KEY, false);
        boolean showWelfare = !StringUtil.isEmpty(MmkvHelper.getDefault().getString("URL_WELFARE_CENTER", ""));
        int isShowRedPoint = prefs.getInt(BONUS_RED_POINT_KEY, 0);
        // Finder is shown only for story products outside app-store mode.
        boolean showFinder = ResourceUtil.getBoolean2(R.bool.is_stories_product) && !isAppStore;
        updateRechargeHeader(showNewPeople);

        List<ChangduTabAdapter.TabItem> showItems = new ArrayList<>();
        // Example: with shelf, store, finder, last read and personal configured, finder and
        // personal off, three items remain and the grid gets three spans.
        int size = tabItems.size();
        for (int i = 0; i < size; i++) {
            ChangduTabAdapter.TabItem item = tabItems.get(i);
            if (item.tabId == R.id.changdu_tab_newer && !showNovice)
                continue;

            if (item.tabId == R.id.changdu_tab_finder && !showFinder)
                continue;

            if (item.tabId == R.id.changdu_tab_welfare && !showWelfare)
                continue;

            if (item.tabId == R.id.changdu_tab_last_read && !showLastRead)
                continue;

            if (item.tabId == R.id.changdu_tab_personal && !showPersonal)
                continue;

            // The welfare dot follows the stored int: any value above 0 shows it.
            if (item.tabId == R.id.changdu_tab_welfare)
                item.redPointVisible = isShowRedPoint > 0;

            showItems.add(item);
        }

        tabLayoutManager.setSpanCount(showItems.size());
        tabAdapter.setDataArray(showItems);

        boolean showResult = false;

        for (ChangduTabAdapter.TabItem item : showItems) {
            if (currentTabId != item.tabId)
                continue;

            // With needSelect the current tab is opened again; without it the bar only keeps its
            // highlight.
            if (needSelect)
                selectTabById(currentTabId);

            showResult = true;
            break;
        }

        // When the current tab is not visible, for example after the server hides it, the shelf is
        // selected instead.
        if (!showResult)
            selectTabById(R.id.changdu_tab_book_shelf);
    }

    private void updateUserHeader(ProtocolData.GetUserInfoResponse userInfo) {
        // With no answer, info is built from the in-memory session, or from the stored login
        // session, which is also put back into UserSession.
        if (userInfo == null) {
            if (UserSession.getUser() != null) {
                // Inner-class creation syntax: GetUserInfoResponse is an inner class of the
                // ProtocolData instance.
                ProtocolData.GetUserInfoResponse emptyInfo = ProtocolData.getInstance().new GetUserInfoResponse(null);
                userInfo = new UserSession2().copyToResponse(emptyInfo, UserSession.getUser());
                // Marked as a success so the filled header branch below runs for session-built
                // info.
                userInfo.resultState = 10000;
                userInfo.userHeadImg = stripImageUrl(userInfo.userHeadImg);
            } else {
                UserSession2 userSession = new UserSessionDao().loadLoginSession();
                UserSession.setUser(userSession);
                if (userSession != null) {
                    ProtocolData.GetUserInfoResponse emptyInfo = ProtocolData.getInstance().new GetUserInfoResponse(null);
                    userInfo = new UserSession2().copyToResponse(emptyInfo, userSession);
                    userInfo.resultState = 10000;
                    userInfo.userHeadImg = stripImageUrl(userInfo.userHeadImg);
                }
            }
        }

        if (userInfo != null) {
            // Payment config is synced from every non-null info, including session-built info.
            PayManager.getInstance().config.account = userInfo.account;
            PayManager.getInstance().config.nickName = userInfo.nickName;
            PayManager.getInstance().config.money = userInfo.money;
            PayManager.getInstance().config.giftMoney = userInfo.giftMoney;
            PayManager.getInstance().config.userId = userInfo.userId;
            UserSession.setUser(new UserSession2().copyFromResponse(UserSession.getUser(), userInfo));
            // The session is saved on a pool thread only when it has a positive user id and a
            // non-empty account.
            if (userInfo.userId > 0L && !TextUtils.isEmpty(userInfo.account)) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        new UserSessionDao().saveSession(UserSession.getUser());
                        return null;
                    }
                }.executeOnExecutor(ThreadPools.DEFAULT);
            }

            if (userInfo.resultState == 10000) {
                setAvatar(userInfo.userHeadImg, userInfo.isVip, userInfo.headFrameUrl);
                // Stores the avatar action that avatarClickListener reads from the tag.
                avatarView.setTag(userInfo.avatarNdAction);
                if (nameView != null) {
                    nameView.setText(Smileyhelper.getInstance().toSmileySpannable(userInfo.nickName));
                }
                if (nameTipView != null) {
                    nameTipView.setVisibility(View.GONE);
                }
                if (expLevelView != null) {
                    // Level image shows only for a level above zero.
                    if (userInfo.expLv > 0) {
                        expLevelView.setVisibility(View.VISIBLE);
                        expLevelView.setExpImgString(userInfo.expImg);
                    } else {
                        expLevelView.setVisibility(View.GONE);
                    }
                }
                if (userPanelView != null) {
                    userPanelView.setVisibility(View.VISIBLE);
                }
                if (coinTextView != null) {
                    coinTextView.setText(String.valueOf(userInfo.money));
                }
                if (giftCoinTextView != null) {
                    giftCoinTextView.setText(String.valueOf(userInfo.giftMoney));
                }

                updateSignButton();
                updatePhoneBindVisibility(userInfo.phone, userInfo.eMail);
                isLoggedIn = true;
            } else {
                isLoggedIn = false;
                updateSignButton();
            }
        } else {
            // Guest header: default avatar, name tip shown, level and coin panel hidden.
            if (avatarView != null) {
                avatarView.setHeadResource(R.drawable.default_big_avatar);
            }
            if (nameTipView != null) {
                nameTipView.setVisibility(View.VISIBLE);
            }
            if (expLevelView != null) {
                expLevelView.setVisibility(View.GONE);
            }
            if (userPanelView != null) {
                userPanelView.setVisibility(View.GONE);
            }
            isLoggedIn = false;

            // 没登录，只需要更新签到按钮
            updateSignButton();
        }
    }

    private void saveSettingFlags(ProtocolData.GetUserInfoResponse responseData) {
        // Only successful answers change the flags.
        if (responseData == null || responseData.resultState != 10000) {
            return;
        }

        boolean isNeedRefresh = false;

        SharedPreferences.Editor editor = prefs.edit();
        boolean savedShowNovice = prefs.getBoolean(SHOW_NOVICE_ENTRANCE_KEY, false);
        boolean savedShowNewPeople = prefs.getBoolean(SHOW_NEW_PEOPLE_KEY, false);
        int isShowRedPoint = prefs.getInt(BONUS_RED_POINT_KEY, 0);
        //存储新人tab的显示状态
        boolean isShowNovice = responseData.isShowNoviceEntrance;
        // Example: stored novice false and the server sends true, so both novice keys are written
        // and the tabs refresh; equal values write nothing.
        if (savedShowNovice != isShowNovice || savedShowNewPeople != responseData.showNewPeople) {
            editor.putBoolean(SHOW_NOVICE_ENTRANCE_KEY, isShowNovice);
            editor.putBoolean(SHOW_NEW_PEOPLE_KEY, responseData.showNewPeople);
            isNeedRefresh = true;
        }

        //存储“我的”和“上次”Tab显示状态
        if (prefs.getBoolean(SHOW_PERSONAL_TAB_KEY, false) != responseData.personalMainPage || prefs.getBoolean(SHOW_LAST_READ_TAB_KEY, true) != responseData.lastFunction) {
            editor.putBoolean(SHOW_PERSONAL_TAB_KEY, responseData.personalMainPage);
            editor.putBoolean(SHOW_LAST_READ_TAB_KEY, responseData.lastFunction);
            isNeedRefresh = true;
        }

        if (isShowRedPoint != responseData.bonusIsShowRedPoint) { //存储福利是否有红点
            editor.putInt(BONUS_RED_POINT_KEY, responseData.bonusIsShowRedPoint);
            isNeedRefresh = true;
        }

        // The editor is applied only when a value changed; otherwise nothing is written.
        if (isNeedRefresh) {
            editor.apply();
            refreshTabs(false);
        }
        // Shop type is stored on each successful answer.
        MmkvHelper.getDefault().putInt("USER_SHOP_TYPE", responseData.userShopType);
    }

    private void pullWelfareConfig() {
        String url = new NetWriter().url(12042);
        // Pulls key-value settings and stores each known key in MMKV; a change to the welfare URL
        // refreshes the tabs because the welfare tab's visibility depends on it.
        dataRequester.submitPullIfExpired(
                DataSourceType.ACT, 12042, url, ProtocolData.Response_12042.class,
                null, null, new DataListener<ProtocolData.Response_12042>() {
                    @Override
                    public void onPulled(int tag, ProtocolData.Response_12042 responseData, DataResult result) {
                        if (responseData.resultState == 10000) {

                            boolean needToRefresh = false;
                            for (ProtocolData.KeyValue data : responseData.datas) {
                                switch (data.key) {
                                    case "welfareCenterUrl": {
                                        String savedUrl = MmkvHelper.getDefault().getString("URL_WELFARE_CENTER", "");
                                        String oldUrl = savedUrl != null ? savedUrl : "";
                                        boolean isOldEmpty = StringUtil.isEmpty(oldUrl);
                                        boolean isNewEmpty = StringUtil.isEmpty(data.value);
                                        // Refresh when old and new differ: empty to a URL
                                        // refreshes, both empty does not, and the same URL does
                                        // not.
                                        if (!(isOldEmpty && isNewEmpty) && !oldUrl.equals(data.value)) {
                                            needToRefresh = true;
                                        }
                                        MmkvHelper.getDefault().putString("URL_WELFARE_CENTER", data.value);
                                        break;
                                    }
                                    case "bookshelfShowSignIn":
                                        MmkvHelper.getDefault().putString("BOOK_SHELF_SHOW_SIGN_IN", data.value);
                                        break;
                                    case "pasteboardEnable":
                                        MmkvHelper.getDefault().putString("PASTEBOARD_ENABLE", data.value);
                                        // A value of "0" turns the pasteboard off; no value here
                                        // turns it back on.
                                        if (!TextUtils.isEmpty(data.value) && data.value.equalsIgnoreCase("0")) {
                                            ApplicationInit.pasteboardEnabled = false;
                                        }
                                        break;
                                    case "sideBarActionSignIn":
                                        MmkvHelper.getDefault().putString("SIDEBAR_ACTION_SIGN_IN", data.value);
                                        break;
                                    case "webViewCache":
                                        try {
                                            // Expects a JSON object with enable and cacheSize; a
                                            // parse failure is logged and leaves the stored cache
                                            // settings unchanged.
                                            JSONObject json = new JSONObject(data.value);
                                            boolean enable = json.optBoolean("enable", false);
                                            long cacheSize = json.optLong("cacheSize", 0L);
                                            MmkvHelper.getDefault().putBoolean("KEY_ENABLE_WEB_CACHE", enable);
                                            MmkvHelper.getDefault().putLong("KEY_WEB_CACHE_SIZE", cacheSize);
                                        } catch (Throwable ex) {
                                            Logger.d(ex);
                                        }
                                        break;
                                    case "usercenterActionBindEmail":
                                        MmkvHelper.getDefault().putString("BIND_EMAIL_ACTION", data.value);
                                        break;
                                    case "usercenterActionFreeCoin":
                                        MmkvHelper.getDefault().putString("FREE_COIN_ACTION", data.value);
                                        break;
                                    case "bookshelfActionPointCenterToTask":
                                        MmkvHelper.getDefault().putString("POINT_CENTER_TASK_ACTION", data.value);
                                        break;
                                    case "bookshelfActionPointCenter":
                                        MmkvHelper.getDefault().putString("POINT_CENTER_ACTION", data.value);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            if (needToRefresh)
                                refreshTabs(false);
                        }
                    }

                    @Override
                    public void onError(int tag, int errorCode, DataResult result) {
                        Logger.d("tag:" + tag + ",errorCode:" + errorCode);
                    }

                    @Override
                    public void onException(int tag, int errorCode, DataResult result, Throwable error) {
                        DataListenerHelper.notifyException(this, tag, errorCode, result, error);
                    }
                }, true);
    }

    private void uploadAdvertiseId() {
        // Gated by the hash of the server URL, so repeated calls within the click interval send
        // nothing.
        if (!AppUtils.isFrameEnabled(AppConfig.serverUrl.hashCode(), CLICK_INTERVAL_MS)) {
            return;
        }

        NetWriter netWriter = new NetWriter();
        if (AdvertiseFactory.isInitialized()) {
            netWriter.append("idfa", AdvertiseFactory.getInstance().getAAId());
        } else {
            // Without an advertise id an empty value is sent and one delayed getInstance call is
            // queued 5 s later; any earlier queued call is cancelled first.
            netWriter.append("idfa", "");
            //没有获得AAID就去重新申请
            cancelAdRetry();
            adRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    AdvertiseFactory.getInstance();
                }
            };
            ApplicationInit.mainHandler.postDelayed(adRetryRunnable, 5000L);
        }
        netWriter.append("androidId", AppUtils.getFrameCode());
        String url = netWriter.url(8104);
        // Sent with no listener, so the answer is not used.
        dataRequester.submitPullIfExpired(DataSourceType.ACT, 8104, url, ProtocolData.BaseResponse.class,
                null, null, null, true);
    }

    private void initAll() {
        // Order matters: loadCircleFlag sets prefs, which initMainViews reads.
        loadCircleFlag();
        initMainViews();
    }

    /**
     * 两次返回键间隔小于2秒则退出
     */
    private void handleBackPress() {
        // Example: a press at 5000 ms after one at 4000 ms is within 2000 ms, so the timer is
        // reset and the exit runs 300 ms later; otherwise the time is saved and the tip shown.
        if (System.currentTimeMillis() - lastBackPressTime < DOUBLE_BACK_INTERVAL_MS) {
            lastBackPressTime = 0L;
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    clearAndExit();
                }
            }.sendEmptyMessageDelayed(0, 300L);
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastHelper.queueShortRes(R.string.exit_tip);
        }
    }

    private boolean openDrawer() {
        // Returns true in every case.
        drawerLayout.openDrawer(menuView);
        return true;
    }

    private void initPanelController() {
        // Created once; show is called on every call with the campaign click listener.
        if (panelController == null) {
            panelController = new SuspendingWindowController(this, drawerLayout.findViewById(R.id.panel_main));
        }
        panelController.show(panelClickListener);
    }

    private void checkShopIntent() {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                String param = data.getQueryParameter("showshop");
                // Only a showshop value of 1, trimmed and compared ignoring case, sets the
                // needshop flag.
                if (param != null && "1".equalsIgnoreCase(param.trim())) {
                    SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences("needshop", 0).edit();
                    editor.putBoolean("showshop", true);
                    editor.apply();
                }
            }
        }
    }

    private void initHeadMenu() {
        // Built once, using the display width, and added under the header in the menu container.
        if (headMenuLayout == null) {
            headMenuLayout = new HeadMenuLinearLayout(this, drawablePuller,
                    getWindowManager().getDefaultDisplay().getWidth());
            headMenuLayout.clearTopicItems();
            menuContainer.addView(headMenuLayout);
        }
    }

    private String stripImageUrl(String userHeadImg) {
        // Cuts the URL at the first comma after the "?": "a.jpg?w=1,2" becomes "a.jpg?w=1"; with
        // no "?", a "?" at position 0, or no comma after it, the string is returned unchanged.
        if (!TextUtils.isEmpty(userHeadImg)) {
            int index = userHeadImg.indexOf("?");
            int indexEnd = userHeadImg.indexOf(",", index);
            if (index > 0 && indexEnd > 0) {
                userHeadImg = userHeadImg.substring(0, indexEnd);
            }
        }
        return userHeadImg;
    }

    private void pullBookPush() {
        // Needs a login and a live request manager; the same URL is dropped when sent again within
        // 3000 ms.
        if (UserSession.isLoggedIn() && dataRequester != null) {
            String url = new NetWriter().url(40054);
            if (!AppUtils.isFrameEnabled(url.hashCode(), 3000)) {
                return;
            }
            dataRequester.submitPullIfExpired(DataSourceType.ACT, 40054, url,
                    ProtocolData.Response_40054.class, null, null, bookPushListener, false);
        }
    }

    private void pullTopicQuick() {
        if (dataRequester != null) {
            DataSourceType sourceType = DataSourceType.ACT;
            // A named cache is used for topic answers, unlike most pulls here.
            String name = dataRequester.buildCacheName(sourceType, 10004, null, null,
                    ProtocolData.TopicQuickResponse.class);
            String url = MetaDetailHelper.getUrl(10004, null);
            dataRequester.submitPullIfExpired(sourceType, 10004, url,
                    ProtocolData.TopicQuickResponse.class, null, name, topicListener, true);
        }
    }

    private void pullUserInfo() {
        pullUserInfo(false);
    }

    /** After a change of coins (coinsChanged) the pull is never dropped by the once-a-second limit. */
    private void pullUserInfo(boolean coinsChanged) {
        if (UserSession.isLoggedIn()) {
            if (dataRequester != null) {
                // Query parts: device channel id, time zone offset in seconds, android id, and sex
                // only when a gender of 0 or above was saved.
                DataSourceType source = DataSourceType.QT;
                String cacheName = dataRequester.buildCacheName(source, 1001, null, null,
                        ProtocolData.GetUserInfoResponse.class);
                ContentValues contentValues = new ContentValues();
                contentValues.put("chl", ApplicationInit.deviceId);
                contentValues.put("UtcOffset", Long.valueOf(AppUtils.getTimeZoneOffsetSeconds()));
                contentValues.put("android_id", AppUtils.getFrameCode());

                int userGender = MmkvHelper.getDefault().getInt("first_select_gender", -1);
                if (userGender >= 0) {
                    //引导页选择的性别
                    contentValues.put("sex", Integer.valueOf(userGender));
                }

                String url = MetaDetailHelper.getUrl(1001, contentValues);
                // A normal pull with the same URL inside the click interval is dropped; a coin
                // change skips this check.
                if (!coinsChanged && !AppUtils.isFrameEnabled(url.hashCode(), CLICK_INTERVAL_MS)) {
                    return;
                }
                // The tag is raised only when a request is actually sent; for example pulls 1 and
                // 2 are sent, and the answer to 1 arriving after 2 was sent is ignored by
                // userInfoListener.
                dataRequester.submitPullIfExpired(source, ++userInfoPulls, url,
                        ProtocolData.GetUserInfoResponse.class, null, cacheName, userInfoListener, true);
            }
        }
    }

    private void registerSignReceiver() {
        // Listens for the sign notification action until unregisterSignReceiver runs in onDestroy.
        signReceiver = new SignNotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SignNotificationHelper.ACTION_SIGN_NOTIFICATION);
        registerReceiver(signReceiver, intentFilter);
    }

    private void removeHandlers() {
        // Clears all four handler queues, including delayed messages, so nothing runs after
        // destroy.
        if (startupHandler != null)
            startupHandler.removeCallbacksAndMessages(null);
        if (tabHandler != null)
            tabHandler.removeCallbacksAndMessages(null);
        if (delayedHandler != null)
            delayedHandler.removeCallbacksAndMessages(null);
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
    }

    private void setSoftInputAdjust() {
        // Pan mode with the soft keyboard hidden, set when the shelf or last-read tab opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void showLoginFlow() {
        // Runs only when no session exists; with a session the retry count jumps to 3 so queued
        // retries stop.
        if (UserSession.getUser() == null) {
            new LoginTask(getBaseContext(), new UserInfoCallback() {
                @Override
                public void onLoadStart() {
                    // Each load start queues another login message through retryLoadUser, up to
                    // the retry limit.
                    retryLoadUser();
                }

                @Override
                public void onLoadEnd() {
                    UserSession2 session = UserSession.getUser();
                    // Assumes the task has placed a session by now; the header is filled from it
                    // the same way updateUserHeader fills it from an answer.
                    String userHeadUrl = stripImageUrl(session.getUserHeadImg());

                    // 更新本地缓存信息用于做支付
                    PayManager.getInstance().config.account = session.getAccount();
                    PayManager.getInstance().config.nickName = session.getNickName();
                    PayManager.getInstance().config.money = session.getMoney();
                    PayManager.getInstance().config.giftMoney = session.getGiftMoney();
                    PayManager.getInstance().config.userId = session.getUid();
                    setAvatar(userHeadUrl, session.isVip, session.headFrameUrl);
                    if (nameView != null) {
                        nameView.setText(Smileyhelper.getInstance().toSmileySpannable(session.getNickName()));
                    }
                    if (nameTipView != null) {
                        nameTipView.setVisibility(View.GONE);
                    }
                    if (expLevelView != null) {
                        if (session.getExpLv() > 0) {
                            expLevelView.setVisibility(View.VISIBLE);
                            expLevelView.setExpImgString(session.getExpImg());
                        } else {
                            expLevelView.setVisibility(View.GONE);
                        }
                    }
                    if (userPanelView != null) {
                        userPanelView.setVisibility(View.VISIBLE);
                    }
                    if (coinTextView != null) {
                        coinTextView.setText(String.valueOf(session.getMoney()));
                    }
                    if (giftCoinTextView != null) {
                        giftCoinTextView.setText(String.valueOf(session.getGiftMoney()));
                    }

                    updateSignButton();
                    updatePhoneBindVisibility(session.getPhone(), session.getEMail());
                    isLoggedIn = true;

                    // 评论红点
                    if (headGridLayout != null) {
                        if (session.unReadComment > 0) {
                            hasUnreadComments = true;
                            headGridLayout.setBadgeVisible(hasUnreadComments, 4);
                        } else {
                            hasUnreadComments = false;
                            headGridLayout.setBadgeVisible(hasUnreadComments, 4);
                        }
                    }
                    refreshMessageCount();
                    refreshBookShelfState();

                    if (MmkvHelper.getDefault().getBoolean("is_first_in", false)) {
                        onFirstInstall(session.getUid());
                    }
                    // On a first launch a full user info pull follows the login.
                    if (ApplicationInit.launchCount <= 1) {
                        pullUserInfo();
                    }
                }

                @Override
                public void onUserInfo(ProtocolData.GetUserInfoResponse responseData) {
                    //加载活动图片
                    applyActivityImage(responseData);
                    saveSettingFlags(responseData);
                }
            }).executeOnExecutor(ThreadPools.DEFAULT, new String[0]);
        } else {
            loadRetryCount = 3;
        }
    }

    private void retryLoadUser() {
        if (mainHandler != null) {
            // Count goes 0 to 1 to 2 to 3; each step queues a login message 300 ms later, so at
            // most three are sent.
            if (loadRetryCount < 3) {
                loadRetryCount++;
                mainHandler.sendEmptyMessageDelayed(MSG_MAIN_LOGIN, 300L);
            }
        }
    }

    /**
     * Widens the left drawer's drag edge by reading the private mLeftDragger and mEdgeSize fields
     * of DrawerLayout and ViewDragHelper through reflection; the edge becomes the larger of its
     * current size and screen width times widthRate, for example 1080 px times 0.3 gives 324 px.
     * Missing fields or access errors are logged and leave the edge unchanged.
     */
    public static void widenDrawerEdge(Activity activity, DrawerLayout drawerLayout, float widthRate) {
        if (activity != null && drawerLayout != null) {
            try {
                Field mDrag = drawerLayout.getClass().getDeclaredField("mLeftDragger");
                mDrag.setAccessible(true);
                ViewDragHelper draggerObj = (ViewDragHelper) mDrag.get(drawerLayout);
                Field edgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
                edgeSize.setAccessible(true);
                //widthRate是屏幕宽度的比例
                edgeSize.setInt(draggerObj, Math.max(edgeSize.getInt(draggerObj), (int) (AppUtils.getScreenSizeCached()[0] * widthRate)));
            } catch (NoSuchFieldException e) {
                Logger.d(e);
            } catch (IllegalArgumentException e) {
                Logger.d(e);
                Logger.d(e);
            } catch (IllegalAccessException e) {
                Logger.d(e);
            }
        }
    }

    private void finishOtherActivities() {
        // The search runs once per stack entry counted at the start, and each pass finishes the
        // first activity whose parent is not this group.
        int size = ActivityStack.getInstance().size();
        for (int i = 0; i < size; i++) {
            BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
                @Override
                public boolean test(BaseActivity object) {
                    return object != null && object.getParent() != Changdu.this;
                }
            });
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private boolean closeDrawerIfOpen() {
        // Returns whether it closed the drawer, so callers can treat a back or menu press as used
        // up.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(menuView)) {
            drawerLayout.closeDrawer(menuView);
            return true;
        }
        return false;
    }

    private void ensureLogFile() {
        String dir = StorageUtils.sdcardRoot + File.separator;
        final File file = new File(dir + File.separator + CACHE_FILE_NAME);
        // The file is created on a background task only when it is not already a file; creation
        // errors are ignored.
        if (!file.isFile()) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                    }
                    return null;
                }
            }.execute();
        }
    }

    private void cleanDownloadCache() {
        // On its own thread: when the download folder holds 20 or more mp3 files, the six oldest
        // by modification time are deleted; for example 25 files leave 19.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = StorageUtils.getWritablePath("/download");
                File folder = new File(path);
                if (folder.exists()) {
                    ArrayList list = FileUtils.findFilesBySuffix(folder, ".mp3");
                    if (list.size() >= 20) {
                        // 删除最早的6个音频文件
                        Collections.sort(list, new Comparator<File>() {
                            @Override
                            public int compare(File a, File b) {
                                return Long.compare(a.lastModified(), b.lastModified());
                            }
                        });
                        for (int i = 0; i < 6; i++) {
                            ((File) list.get(i)).delete();
                        }
                    }
                }
            }
        }).start();
    }

    public static void setTabBarHidden(Activity activity, boolean hidden) {
        // Shorthand for setBottomBarVisibility with GONE or VISIBLE.
        setBottomBarVisibility(activity, hidden ? View.GONE : View.VISIBLE);
    }

    private void unregisterSignReceiver() {
        // Exceptions from unregistering, for example when the receiver was not registered, are
        // only printed.
        try {
            if (signReceiver != null) {
                unregisterReceiver(signReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBottomBarVisibility(Activity activity, int visibility) {
        // Acts only on a child whose parent is Changdu; a hidden bar sets the content's bottom
        // margin to 0, and a shown bar restores the bottom panel height from resources.
        if (activity != null) {
            Activity parent = activity.getParent();
            if (parent != null && parent instanceof Changdu) {
                Changdu changdu = (Changdu) parent;
                changdu.tabsView.setVisibility(visibility);
                changdu.tabsBackground.setVisibility(visibility);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) changdu.panelShell.getLayoutParams();
                lp.bottomMargin = visibility == View.GONE ? 0 : (int) ResourceUtil.getDimenPixels(R.dimen.uniform_bottom_panel_height);
                changdu.panelShell.setLayoutParams(lp);
            }
        }
    }

    private void handleMainMessage(Message msg) {
        // Login messages restart showLoginFlow; topic messages pull topics; other values are
        // ignored.
        int what = msg.what;
        if (what != MSG_MAIN_LOGIN) {
            if (what == MSG_MAIN_PULLTOPICS) {
                pullTopicQuick();
            }
        } else {
            showLoginFlow();
        }
    }

    private void openBookStoreTab() {
        // A launcher URL wins: BOOK_SHOP_TAG opens the store root, any other URL opens in
        // StyleActivity, and the URL is cleared so it is used once.
        if (intentUrl != null) {
            if (intentUrl.equals(BOOK_SHOP_TAG)) {
                startChildActivity(BookStoreActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (!shelfFirst) {
                    tabAdapter.setRedPointVisible(R.id.changdu_tab_book_store, false);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("code_visit_url", intentUrl);
                bundle.putBoolean("from_book_shop", true);
                launchActivity(null, StyleActivity.class, bundle, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, false);
            }
            intentUrl = null;
        } else if (hasMultipleRecords()) {
            try {
                if (pendingBookStoreTab) {
                    clearStackToRoot();
                    startChildActivity(BookStoreActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    pendingBookStoreTab = false;
                    if (!shelfFirst) {
                        tabAdapter.setRedPointVisible(R.id.changdu_tab_book_store, true);
                    }
                } else {
                    showTopActivity();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            // With a single record the store root is opened.
            startChildActivity(BookStoreActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!shelfFirst) {
                tabAdapter.setRedPointVisible(R.id.changdu_tab_book_store, false);
            }
        }
    }

    private void handleTabAction(int what) {
        if (MSG_SHOW_SHELF == what) {
            selectTabById(R.id.changdu_tab_book_shelf);
        } else if (MSG_OPEN_DRAWER == what) {
            if (isDrawerOpen()) {
                toggleDrawer(false);
            }
        } else if (MSG_SHELF_GUIDE == what) {
            // The shelf guide is posted only while the last-read tab flag is true.
            if (prefs.getBoolean(SHOW_LAST_READ_TAB_KEY, true)) {
                WizardGuide.postShowWizard(this, WizardGuide.WizardType.shelf, shelfGuideListener, 100);
            }
        } else if (MSG_EXIT == what) {
            clearAndExit();
        } else if (MSG_REFRESH_COUNT == what) {
            refreshMessageCount();
            refreshBookShelfState();
        }
    }

    private void handlePacketData(ProtocolData.PacketData data) {
        PacketDialog.showPacketDialog(this, data);
    }

    private void handleDelayedMessage(Message msg) {
        // Records arg1: 1 after the last-read tab, 0 from the ad click, onPause and the start
        // delay.
        pendingMessageArg = msg.arg1;
        if (panelController != null) {
            panelController.hideSuspendingView();
        }
        PushManager.getInstance(ApplicationInit.appContext).setBadgeListener(this);
        // The first delayed message after onCreate sees a positive startTime and runs
        // onPreloadDone(true) once; later ones skip it.
        if (startTime > 0L) {
            startTime = -1L;
            onPreloadDone(true);
        }
    }

    private synchronized void checkPermissions() {
        // Checks the necessary permission level; when nothing needs asking, the granted path runs
        // at once.
        PermissionChecker builder = new PermissionChecker(this);
        builder.setLevel(PermissionLevel.NECESSARY);
        PermissionResult result = builder.build();
        if (result.needsRequest()) {
            result.request(new PermissionListener() {
                @Override
                public void onKeyEvent(int keyCode, KeyEvent event) {
                    // Back on the permission prompt finishes the activity, as does cancelling it.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                }

                @Override
                public void onGranted() {
                    afterPermissionGranted();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else {
            afterPermissionGranted();
        }
    }

    private void handleStartupMessage(Message msg) {
        // isFirst defaults to true when extras exist without the key and is false with no extras
        // at all; the saved gender is sent again only when it is 0 or above.
        boolean isFirst = getIntent().getExtras() != null
                ? getIntent().getExtras().getBoolean("is_gender_first_tag", true) : false;
        final int gender = MmkvHelper.getDefault().getInt("first_select_gender", -1);
        if (isFirst && gender >= 0) {
            try {
                // 再次更新性别
                new ProfileEditTask(this, getIntent(), null, null, gender, null, null, null, null, false)
                        .executeOnExecutor(ThreadPools.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Checks the default books and prepares storage on a pool thread; a storage
                // failure is only logged.
                boolean isSuccess = DefaultBookSetup.isDefaultBooksReady();
                if (!DefaultBookSetup.initStorage(Changdu.this, isSuccess)) {
                    Logger.d("create file error");
                }
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (!ResourceUtil.getBoolean2(R.bool.need_load_online_book)) {
                    return;
                }
                SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("new_online_book_statu", 0);
                int preStatus = preferences.getInt("has_load_online_books_status", 0);
                // Evaluates as (isSuccess and status 0) or status -1: ready books with status 0
                // load online books, status -1 loads them regardless, and otherwise a merged
                // status refreshes the shelf when it is current.
                if (isSuccess && preStatus == 0 || preStatus == -1) {
                    loadOnlineBooks(gender);
                } else if (preferences.getBoolean("has_merge_books_status", false)
                        && getCurrentActivity() instanceof BookShelfActivity) {
                    ((BookShelfActivity) getCurrentActivity()).refreshShelf(true);
                }
            }
        }.executeOnExecutor(ThreadPools.DEFAULT, new Void[0]);
    }

    private void loadOnlineBooks(final int gender) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Returns 0 on success and -1 on failure, but the shelf is refreshed either way
                // when it is the current child.
                if (DefaultBookSetup.loadOnlineBooks(gender)) {
                    return 0;
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer ret) {
                if (getCurrentActivity() instanceof BookShelfActivity) {
                    ((BookShelfActivity) getCurrentActivity()).refreshShelf(true);
                }
            }
        }.executeOnExecutor(ThreadPools.DEFAULT, new Void[0]);
    }

    private void doDailySign() {
        // Events are logged before the network check, so they are sent even offline.
        AnalyticsRegistry.getAnalytics().onEvent(this, "check_in", null);
        Analytics.logEventWithValue(this, "50001", "本地签到1（个人中心）");
        ReportSender.report("Click", "", "20010400");
        // Offline nothing opens; online the sign alarm is cancelled and the server point center
        // action opens, or NewSignActivity when no action is stored.
        if (DownloadHelper.isNetworkConnected()) {
            SignNotificationHelper.cancelSignAlarm();
            String action = MmkvHelper.getDefault().getString("POINT_CENTER_ACTION", "");
            if (!StringUtil.isEmpty(action)) {
                ActivityHandlerHolder.getListener().handle(this, action);
            } else {
                NewSignActivity.start(this, 0);
            }
        }
    }

    private synchronized void afterPermissionGranted() {
        // Queues the first login retry once permissions are granted.
        retryLoadUser();
        ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
            @Override
            public boolean test(BaseActivity activity) {
                return activity != null && activity instanceof BookShelfActivity;
            }
        });
    }

    private void clearAndExit() {
        // Clears the pending navigation flags so a later start does not jump tabs.
        NavigationUtils.setShopShown(false);
        NavigationUtils.setShelfShown(false);
        NavigationUtils.setDiscoverShown(false);
        int size = ActivityStack.getInstance().size();
        ActivityStack.getInstance().enabled = true;
        // Pops and finishes as many activities as the stack held at the start.
        for (int i = 0; i < size; i++) {
            BaseActivity activity = ActivityStack.getInstance().pop();
            if (activity != null)
                activity.finish();
        }

        // Releases shared state: book parser, activity stack, databases, the push notification,
        // drawable memory and old audio files, then asks the runtime to collect.
        NdbBook.resetInstance();
        ActivityStack.getInstance().release();
        DatabaseManager.closeAll();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(PushManager.MSG_NOTIFY_ID);
        DrawablePulloverHolder.clearMemory();
        cleanDownloadCache();
        System.gc();
    }

    /**
     * 再次点击当前标签
     */
    private void reselectTab(@IdRes int viewId) {
        // Second tap on the current tab: shelf refreshes or reopens, store consumes a pending
        // store request or pops to its root, finder reloads or reopens.
        switch (viewId) {
            case R.id.changdu_tab_book_shelf: { //书架
                Activity current = getCurrentActivity();
                if (current != null && current instanceof BookShelfActivity) {
                    ((BookShelfActivity) current).refreshShelf(false);
                    break;
                }
                startChildActivity(BookShelfActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            }
            case R.id.changdu_tab_book_store: { //书城
                // The privacy dialog helper is called on each store reselect.
                AppUtils.showPrivacyDialog(this);
                Activity current = getCurrentActivity();
                // A pending store request is handled once; with BOOK_SHOP_TAG the style page gives
                // way to the store root, otherwise intentUrl opens in StyleActivity.
                if (pendingBookStore) {
                    pendingBookStore = false;
                    if (!TextUtils.isEmpty(intentUrl) && intentUrl.equals(BOOK_SHOP_TAG)) {
                        if (current instanceof SearchActivity) { //统一从Search里退出
                            AbstractActivityGroup.ActivityGroupUtils.goBackInChild(current);
                            current = getCurrentActivity();
                        }
                        if (current instanceof StyleActivity) {
                            startChildActivity(BookStoreActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            AbstractActivityGroup.ActivityGroupUtils.setPendingClassName(current);
                        } else if (current instanceof BookStoreActivity) {
                            ((BookStoreActivity) current).refreshVisibleLayouts();
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("code_visit_url", intentUrl);
                        bundle.putBoolean("from_book_shop", true);
                        startChildActivity(StyleActivity.class, bundle, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    }
                    return;
                }
                // With more than one record, the store tab pops to its root instead of refreshing.
                if (hasMultipleRecords()) {
                    clearStackToRoot();
                    break;
                }
                if (current instanceof BookStoreActivity) {
                    ((BookStoreActivity) current).refreshVisibleLayouts();
                }
                break;
            }
            case R.id.changdu_tab_finder: { //发现
                Activity current = getCurrentActivity();
                if (current != null && current instanceof FindActivity) {
                    ((FindActivity) current).reloadPage();
                    break;
                }
                startChildActivity(FindActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            }
            default:
                break;
        }
    }

    private void switchTab(@IdRes int tabId) {
        switchTabInternal(tabId, false);
    }

    /**
     * @param need 是否由点击标签触发
     */
    private void switchTabInternal(@IdRes int tabId, boolean need) {
        // A collapsed campaign panel is hidden, and the drawer is unlocked only on the shelf tab.
        closePanel();
        setDrawerLock(tabId == R.id.changdu_tab_book_shelf);
        // Sent as the user account when there is no session.
        String emptyAccount = "";
        switch (tabId) {
            case R.id.changdu_tab_book_shelf:
                try {
                    startChildActivity(BookShelfActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Click reports are sent only when need is true, that is for a tab tap.
                if (need) {
                    AnalyticsReporter.reportClickPositionTime(20000000L);
                    ReportSender.report("Click", "", "20000000");
                }
                setSoftInputAdjust();
                break;
            case R.id.changdu_tab_book_store:
                if (need) {
                    ReportSender.report("Click", "", "30000000");
                    AnalyticsReporter.reportClickPositionTime(30000000L);
                }
                openBookStoreTab();
                break;
            case R.id.changdu_tab_finder:
                try {
                    tabAdapter.setRedPointVisible(R.id.changdu_tab_finder, false);
                    // Opening the finder clears its red point and its stored flag.
                    prefs.edit().putBoolean("find_tab_red", false).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Analytics.logEventWithValue(this, "70001", "Changdu_标签_发现");

                if (need)
                    ReportSender.report("Click", "", "40000000");
                startChildActivity(FindActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.changdu_tab_last_read: {
                Analytics.logEventWithValue(this, "10013", "书架_按钮_上次");
                AnalyticsHelper.reportUmengEventWithLabel(this, "SJ-SC-001", "书架-上次");
                ReportSender.report("Click", "", "50000000");
                Activity activity = getCurrentActivity();
                if (activity instanceof BaseActivity) {
                    // History opens from the current child when it is a BaseActivity, otherwise
                    // from the group.
                    new HistoryOpener(activity, null).open();
                } else {
                    new HistoryOpener(this, null).open();
                }
                Handler handler = delayedHandler;
                if (handler != null) {
                    // After 3 s a delayed message with arg1 1 reaches handleDelayedMessage.
                    handler.sendMessageDelayed(handler.obtainMessage(0, 1, 1), TAB_SCROLL_DELAY_MS);
                }
                setSoftInputAdjust();
                break;
            }
            case R.id.changdu_tab_newer:
                if (need)
                    ReportSender.report("Click", "", "11000000");
                // Newer and last read run actions; setCurrentTab leaves the highlighted tab and
                // currentTabId unchanged for both.
                NewerWelfareActivity.start(this, 0);
                break;
            case R.id.changdu_tab_personal:
                if (need) {
                    AnalyticsReporter.reportClickPositionTime(40000000L);
                    new ReportSender.ReportBuilder("Click").setSerial1("12000000").send();
                }
                startChildActivity(Personal2Activity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.changdu_tab_welfare: {
                UserSession2 session = UserSession.getUser();
                Bundle bundle = new Bundle();
                String welfareUrl = MmkvHelper.getDefault().getString("URL_WELFARE_CENTER", "");
                // Falls back to the resource URL when no welfare URL was stored.
                bundle.putString("code_visit_url", TextUtils.isEmpty(welfareUrl) ? getString(R.string.welfareCenter_url) : welfareUrl);
                bundle.putBoolean("code_web_embed", true);
                bundle.putBoolean("slide_to_exit", false);
                bundle.putString("user_account", session != null ? session.getAccount() : emptyAccount);
                bundle.putBoolean("layout_to_refresh_enable", false);
                startChildActivity(ShowInfoBrowserActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (getCurrentActivity() instanceof BaseBrowserActivity) {
                    BaseBrowserActivity browserActivity = (BaseBrowserActivity) getCurrentActivity();
                    Intent browserIntent = browserActivity.getIntent();
                    String oldAccount = browserIntent.getStringExtra("user_account");
                    // When the browser was opened under another account, the new account is
                    // written into its intent and the page reloaded.
                    if (!StringUtil.isEmpty(oldAccount) && session != null && !oldAccount.equals(session.getAccount())) {
                        //和新账号不一致时重新加载
                        browserIntent.putExtra("user_account", session.getAccount());
                        browserActivity.reloadData();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onUserInfoLoaded(ProtocolData.GetUserInfoResponse responseData) {
        saveSettingFlags(responseData);
    }

    public void hideActivityPanel() {
        if (panelController != null) {
            panelController.hideLayout();
        }
    }

    public void refreshBookShelfState() { //更新书架控件红点状态
        // The shelf dot is off only when all four red point flags are false; nothing changes when
        // the shelf is not in the stack.
        BaseActivity baseActivity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
            @Override
            public boolean test(BaseActivity activity) {
                return activity != null && activity instanceof BookShelfActivity;
            }
        });
        if (baseActivity != null && baseActivity instanceof BookShelfActivity) {
            if (!hasUnreadMessages && !hasUnreadComments && !hasSignReminder && !hasNewFans) {
                ((BookShelfActivity) baseActivity).setCompletePoint(false);
            } else {
                ((BookShelfActivity) baseActivity).setCompletePoint(true);
            }
        }
    }

    public void handleGuideIntent(Intent intent) {
        // Passes the intent to GuideIntentRouter; called from onCreate and onNewIntent.
        GuideIntentRouter.handleIntent(this, intent);
    }

    public void refreshUserInfo() {
        pullUserInfo();
    }

    @Override
    protected ViewGroup createContainerView() {
        // Children are placed in panelShell, which initMainViews finds.
        return panelShell;
    }

    public void checkPendingTabs() {
        // Each navigation flag is consumed once; shop and finder jumps are posted to tabsView,
        // while the shelf jump runs at once.
        if (NavigationUtils.isShopShown()) {
            NavigationUtils.setShopShown(false);
            allowTabSwitch = false;
            closeDrawerIfOpen();
            finishOtherActivities();
            if (tabsView != null) {
                tabsView.post(new Runnable() {
                    @Override
                    public void run() {
                        selectTabById(R.id.changdu_tab_book_store);
                    }
                });
            }
        } else {
            allowTabSwitch = true;
        }

        if (NavigationUtils.isShelfShown()) {
            Logger.d("==========================进getShowShelf判断");
            NavigationUtils.setShelfShown(false);
            allowTabSwitch = false;
            closeDrawerIfOpen();
            finishOtherActivities();
            if (tabsView != null) {
                selectTabById(R.id.changdu_tab_book_shelf);
            }
        } else {
            allowTabSwitch = true;
        }

        if (NavigationUtils.isDiscoverShown()) {
            NavigationUtils.setDiscoverShown(false);
            allowTabSwitch = false;
            closeDrawerIfOpen();
            finishOtherActivities();
            if (tabsView != null) {
                tabsView.post(new Runnable() {
                    @Override
                    public void run() {
                        selectTabById(R.id.changdu_tab_finder);
                    }
                });
            }
        } else {
            allowTabSwitch = true;
        }
    }

    @Override
    public int getStackOffset() {
        // The current tab id is used as the stack offset, so each tab keeps its own records.
        return currentTabId;
    }

    public void initGestureDetector() {
        // Counts a fling as rightward when the move is mostly horizontal to the right or the speed
        // is; for example dx 120 and dy 30 is rightward.
        flingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean isFling = false;
                if (e2 != null && e1 != null) {
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    // 向右滑动
                    if (dx > 0 && dx > Math.abs(dy) || velocityX > 0 && velocityX > Math.abs(velocityY)) {
                        isFling = true;
                    }
                }
                return isFling;
            }
        });
    }

    @Override
    protected boolean shouldSkipRecord(AbstractActivityGroup.ActivityRecord record) {
        // isAssignableFrom is true when the record's class is BookStoreActivity or one of its
        // supertypes, and those records are skipped.
        if (record.activityClass.isAssignableFrom(BookStoreActivity.class))
            return true;

        return super.shouldSkipRecord(record);
    }

    public void loadTabItems() {
        List<ChangduTabAdapter.TabItem> list = new ArrayList<>();

        // Tab order and set come from a resource array; an unknown id still gets an item with null
        // title and icon.
        int[] tabIds = ResourceUtil.getIntArray(R.array.changdu_tabs_ids);

        for (int i = 0, size = tabIds.length; i < size; i++) {
            int tabId = tabIds[i];

            String title = null;
            String iconName = null;

            if (tabId == R.id.changdu_tab_book_shelf) {
                title = getString(R.string.label_bookcase);
                iconName = "tab_shelf_selector";
            } else if (tabId == R.id.changdu_tab_book_store) {
                title = getString(R.string.pad_text_shop);
                iconName = "tab_shop_selector";
            } else if (tabId == R.id.changdu_tab_finder) {
                title = getString(R.string.label_finder);
                iconName = "tab_find_selector";
            } else if (tabId == R.id.changdu_tab_last_read) {
                title = getString(R.string.label_last);
                iconName = "tab_last_selector";
            } else if (tabId == R.id.changdu_tab_newer) {
                // The newer tab has an empty title and shows its icon only.
                title = "";
                iconName = "tab_newer_selector";
            } else if (tabId == R.id.changdu_tab_personal) {
                title = getString(R.string.personal_label);
                iconName = "tab_personal_selector";
            } else if (tabId == R.id.changdu_tab_welfare) {
                title = getString(R.string.welfare_center);
                iconName = "tab_welfare_selector";
            }

            ChangduTabAdapter.TabItem item = new ChangduTabAdapter.TabItem();
            item.tabId = tabIds[i];
            item.title = title;
            item.iconName = iconName;
            list.add(item);
        }

        tabItems = list;
    }

    protected void applyTopicQuick(ProtocolData.TopicQuickResponse responseData) {
        // A non-empty topic list fills the menu and an empty or null one clears it; nothing
        // happens before the menu container exists.
        if (responseData != null && menuContainer != null) {
            if (responseData.topics != null && responseData.topics.size() != 0) {
                if (headMenuLayout != null) {
                    headMenuLayout.setTopicItems(responseData.topics);
                }
            } else if (headMenuLayout != null) {
                headMenuLayout.clearTopicItems();
            }
            if (headMenuLayout != null) {
                headMenuLayout.setMenuLVDividerHeight();
            }
            menuContainer.invalidate();
        }
    }

    @Override
    public void notifyStackChanged(boolean add, int tabId) {
        // The base class runs first; while allowTabSwitch is false only the base step runs.
        super.notifyStackChanged(add, tabId);

        if (!allowTabSwitch)
            return;

        if (add) {
            // A push selects the tab through setCurrentTab, which also runs that tab's switch; a
            // pop only moves the highlight, mapping search and style pages to the store tab.
            selectTabById(tabId);
        } else {
            Activity current = getCurrentActivity();
            if (current != null && tabsView != null) {
                if (current instanceof BookShelfActivity) {
                    tabAdapter.selectTab(R.id.changdu_tab_book_shelf);
                } else if ((current instanceof BookStoreActivity) || (current instanceof SearchActivity)) {
                    tabAdapter.selectTab(R.id.changdu_tab_book_store);
                } else if (current instanceof FindActivity) {
                    tabAdapter.selectTab(R.id.changdu_tab_finder);
                } else if (current instanceof StyleActivity) {
                    tabAdapter.selectTab(R.id.changdu_tab_book_store);
                }
            }
        }
    }

    /**
     * 验证是否不是书架
     */
    protected boolean isNotShelf(String name) {
        // An empty name counts as not the shelf.
        if (TextUtils.isEmpty(name))
            return true;

        return !BookShelfActivity.class.getName().equals(name);
    }

    public boolean isDrawerOpen() {
        // Any exception counts as closed.
        try {
            return drawerLayout != null && drawerLayout.isDrawerOpen(menuView);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onPreloadDone(boolean preload) {
        // Order repair and the session time run on each call; with sessionCount 1000 and now 4000
        // the duration is 3000 ms.
        if (orderFixOperations == null) {
            orderFixOperations = new AppOrderFixOperations(this);
        }
        orderFixOperations.fix();
        Stats.sessionDuration = System.currentTimeMillis() - Stats.sessionCount;
        onPreload(preload);
        // Permission check and chapter push sync run on the first call only.
        if (initialized) {
            return;
        }
        checkPermissions();
        initialized = true;
        if (preload) {
            String url = new NetWriter().url(1014);
            if (dataRequester == null) {
                dataRequester = new NetDataManager();
            }
            // Syncs chapter push status: first against .ndl files in the app folder, matching book
            // ids ignoring case, then the rest against shelf database entries.
            dataRequester.submitPullIfExpired(DataSourceType.ACT, 1014, url, ProtocolData.Response_1014.class, null, null, new DataListener<ProtocolData.Response_1014>() {
                @Override
                public void onPulled(int tag, ProtocolData.Response_1014 responseData, DataResult result) {
                    if (responseData == null || responseData.resultState != 10000) {
                        return;
                    }
                    ArrayList<ProtocolData.BookPushInfo> bookPushInfoList = responseData.bookPushInfoList;
                    if (bookPushInfoList == null) {
                        return;
                    }
                    // 本地已有的ndl书籍
                    File folder = new File(StorageUtils.ensureSdcardAppDir());
                    ArrayList<String> ndlPaths = new ArrayList<>();
                    File[] files = folder.listFiles();
                    // Only plain files ending in .ndl are taken; a null listing gives an empty
                    // list.
                    if (files != null && files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                String absolutePath = files[i].getAbsolutePath();
                                if (absolutePath.endsWith(".ndl")) {
                                    ndlPaths.add(absolutePath);
                                }
                            }
                        }
                    }
                    for (String path : ndlPaths) {
                        BookRecord bookInfo = NdlBookHelper.readBookShelfItem(path);
                        ProtocolData.BookPushInfo matched = null;
                        for (ProtocolData.BookPushInfo pushInfo : bookPushInfoList) {
                            try {
                                if (TextUtils.isEmpty(pushInfo.bookID) || !pushInfo.bookID.equalsIgnoreCase(bookInfo.bookId)) {
                                    continue;
                                }
                            } catch (Exception e) {
                                // Any exception, such as a null record, skips that entry.
                                continue;
                            }
                            matched = pushInfo;
                            break;
                        }
                        if (matched != null) {
                            ChapterPushManager.setChapterPushStatus(bookInfo, matched.status);
                            // Matched entries are removed so the database pass does not set them
                            // again.
                            bookPushInfoList.remove(matched);
                        }
                    }
                    // 书架数据库中的书籍
                    for (ProtocolData.BookPushInfo pushInfo : bookPushInfoList) {
                        // The first active database item's path is read when it is not empty.
                        ArrayList<BookshelfManager.BookshelfItem> items = DatabaseManager.getChapterDatabase().findActiveByBookId(pushInfo.bookID);
                        if (items != null && !items.isEmpty()) {
                            String path = items.get(0).path;
                            if (!TextUtils.isEmpty(path)) {
                                ChapterPushManager.setChapterPushStatus(NdlBookHelper.readBookShelfItem(path), pushInfo.status);
                            }
                        }
                    }
                }

                @Override
                public void onError(int tag, int errorCode, DataResult result) {
                }

                @Override
                public void onException(int tag, int errorCode, DataResult result, Throwable error) {
                    DataListenerHelper.notifyException(this, tag, errorCode, result, error);
                }
            }, true);
        }
    }

    public void toggleDrawer(boolean byMenuKey) {
        // Throttled per drawer at 350 ms: an open drawer is closed, a closed one opened.
        if (drawerLayout != null && AppUtils.isFrameEnabled(drawerLayout.hashCode(), 350) && !closeDrawerIfOpen()) {
            openDrawer();
        }
    }

    @Override
    public void onMenuItemClick(int mode) {
        // Mode 9999 queues a message count and shelf dot refresh through tabHandler.
        if (mode == 9999) { //刷新消息数量
            Handler handler = tabHandler;
            if (handler != null) {
                handler.sendEmptyMessage(MSG_REFRESH_COUNT);
            }
            return;
        }
        switch (mode) {
            case 0: //阅读圈
                // Reading circle needs both login checks; otherwise the login screen opens.
                if (UserSession.isLoggedIn() && isLoggedIn) {
                    Analytics.logEventWithValue(this, "60007", "侧边栏_菜单_阅读圈");
                    Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
                    intent.putExtra("code_visit_url", AppConfig.serverUrl);
                    startActivity(intent);
                    if (headGridLayout != null) {
                        showCircle = false;
                        // The circle flag is saved as false only when the head grid exists.
                        prefs.edit().putBoolean(CIRCLE_KEY, showCircle).apply();
                    }
                    break;
                }
                startActivityForResult(new Intent(this, UserLoginActivity.class), REQUEST_CODE_LOGIN);
                break;
            case 1: //书签/历史
                saveTempTrackPath(20030800L);
                AnalyticsReporter.reportClickPositionTime(20030800L);
                Analytics.logEventWithValue(this, "60002", "侧边栏_菜单_书签/历史");
                AnalyticsHelper.reportUmengEventWithLabel(this, "CBL-SD-004", "侧边栏-书单");
                ReportSender.report("Click", "", "20010800");
                startActivity(new Intent(this, FavoritesActivity.class));
                break;
            case 2: //会员
                if (UserSession.isLoggedIn()) {
                    Analytics.logEventWithValue(this, "60004", "侧边栏_菜单_会员");
                    NdActionDispatcher.create(this).dispatchUrl(AppConfig.doToVipAction, true);
                    break;
                }
                startActivityForResult(new Intent(this, UserLoginActivity.class), REQUEST_CODE_LOGIN);
                break;
            case 3: { //我的消息
                AnalyticsReporter.reportClickPositionTime(20031100L);
                ReportSender.report("Click", "", "20010600");
                if (!UserSession.isLoggedIn()) {
                    startActivityForResult(new Intent(this, UserLoginActivity.class), REQUEST_CODE_LOGIN);
                    break;
                }
                Analytics.logEventWithValue(this, "10029", "侧边栏_私信红点");
                AnalyticsHelper.reportUmengEventWithLabel(this, "CBL-SX-003", "侧边栏-私信");
                Intent myMsgIntent = new Intent(this, MetaDetailActivity.class);
                UserSession2 info = UserSession.getUser();
                MetaDetailHelper.Entry entry = new MetaDetailHelper.Entry();
                entry.templet = MetaDetailHelper.Entry.Templet.auto;
                entry.code = "Message";
                entry.title = ResourceUtil.getString(R.string.userCenter_message);
                entry.iconResURL = stripImageUrl(info.getUserHeadImg());
                myMsgIntent.putExtra("meta_data", entry);
                myMsgIntent.putExtra("newfans", hasNewFans);
                myMsgIntent.putExtra("isFriendModule", true);
                // Request 1000's result is handled in onActivityResult, which may recount and
                // update the shelf dot.
                startActivityForResult(myMsgIntent, 1000);
                break;
            }
            case 4: { //评论
                AnalyticsReporter.reportClickPositionTime(20030700L);
                Analytics.logEventWithValue(this, "60005", "侧边栏_菜单_评论");
                AnalyticsHelper.reportUmengEventWithLabel(this, "CBL-PL-005", "侧边栏-评论");
                ReportSender.report("Click", "", "20010700");
                Intent intent = new Intent(this, MyCommentActivity.class);
                intent.putExtra("track_position", 20030700L);
                startActivity(intent);
                // The comment badge is cleared only when logged in.
                if (UserSession.isLoggedIn()) {
                    if (headGridLayout != null) {
                        headGridLayout.setBadgeVisible(false, 4);
                    }
                }
                break;
            }
            case 5: //设置
                AnalyticsReporter.reportClickPositionTime(20030300L);
                Analytics.logEventWithValue(this, "60006", "侧边栏_菜单_设置");
                AnalyticsHelper.reportUmengEventWithLabel(this, "CBL-SZ-000", "侧边栏-设置");
                ReportSender.report("Click", "", "20010900");
                startActivity(new Intent(this, SettingAll.class));
                break;
            case 6: //帮助
                AnalyticsReporter.reportClickPositionTime(20030900L);
                try {
                    // Help page failures are only logged.
                    SimpleBrowserActivity.launch(this, getResources().getString(R.string.url_help));
                } catch (Throwable e1) {
                    Logger.d(e1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In double-back mode every back key-down goes to handleBackPress first.
        if (doubleBackExit && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }

        Activity currentActivity = getCurrentActivity();
        // 抽屉打开时，按返回键关闭抽屉
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isDrawerOpen()) {
            if (currentActivity != null && currentActivity instanceof BookShelfActivity
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                toggleDrawer(true);
            }
            return true;
        }
        // 在书架界面点击Menu按钮，切换抽屉
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && currentActivity != null && currentActivity instanceof BookShelfActivity) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                toggleDrawer(true);
            }
            return true;
        }

        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && currentActivity != null) {
            boolean isShelf = currentActivity instanceof BookShelfActivity;
        }

        if (currentActivity != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) { //手动处理back
                // Back key-down goes to the child first; when its onKeyDown returns false, the
                // double-back exit runs.
                if (!currentActivity.onKeyDown(event.getKeyCode(), event) && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    handleBackPress();
                }
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Without a child, back events go to handleBackPress.
            handleBackPress();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 书架页向右滑动打开抽屉
        if (flingDetector != null && flingDetector.onTouchEvent(event) && getCurrentActivity() instanceof BookShelfActivity) {
            BookShelfActivity shelfActivity = (BookShelfActivity) getCurrentActivity();
            if (shelfActivity != null && !shelfActivity.isMenuShowing()) {
                if (!shelfActivity.isEditMode()) {
                    drawerLayout.openDrawer(menuView);
                    return true;
                }
                if (!shelfActivity.isEditMode()) {
                    drawerLayout.openDrawer(menuView);
                    return true;
                }
            }
        }

        boolean result = false;
        try {
            // Swipe-back next; exceptions are printed and count as not handled.
            result = gestureHandler.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result) // 手势向右滑动实现返回
            return true;

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Logs after the finish.
        Logger.print("$$  finish activity: " + getClass().getSimpleName());
    }

    /**
     * 获取当前签到需要领取的礼券
     */
    public ProtocolData.UserSignResponse getCurrentSignGift() {
        // Returns the cached 4002 answer, or null when nothing is cached.
        String url = new NetWriter().url(4002);
        if (dataRequester == null) {
            dataRequester = new NetDataManager();
        }
        ProtocolData.UserSignResponse responseData = dataRequester.pullCached(DataSourceType.ACT, 4002, url,
                ProtocolData.UserSignResponse.class);
        if (responseData != null) {
            return responseData;
        }
        return null;
    }

    public synchronized void onFirstInstall(final long uid) {
        // The flag is cleared first, so later calls from other answers do nothing.
        MmkvHelper.getDefault().putBoolean("is_first_in", false);
        Logger.d("first install ========================");
        new InstallAuthHelper().checkAuthOnInstall(this);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Ping parameters: action, app id, user id and device id; errors on this
                    // thread are only printed.
                    String params = "action=1&appid=" + ApplicationInit.appContext.getPackageName();
                    params = params + "&userid=" + uid;
                    UrlPinger.ping(params + "&mac=&idfa=" + PhoneInfo.readDeviceId(ApplicationInit.appContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void showShelfGuide() {
        // Queues MSG_SHELF_GUIDE, which shows the guide only while the last-read tab flag is true.
        Handler handler = tabHandler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_SHELF_GUIDE);
        }
    }

    public void setDrawerLock(boolean isCurrentShelf) {
        if (drawerLayout != null) {
            // Locked closed on every tab but the shelf.
            drawerLayout.setDrawerLockMode(isCurrentShelf ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void cancelAdRetry() {
        // Removes the queued advertise retry and clears the field, so a second call does nothing.
        if (adRetryRunnable != null) {
            ApplicationInit.mainHandler.removeCallbacks(adRetryRunnable);
            adRetryRunnable = null;
        }
    }

    public void setAvatar(String url, boolean isVip, String frameUrl) {
        // Does nothing before initMainViews finds the avatar view.
        if (avatarView == null) {
            return;
        }
        String headUrl = stripImageUrl(url);
        avatarView.setHeadUrl(headUrl);
        avatarView.setVip(isVip, frameUrl);
    }

    public void openBookStoreAfterGuide() {
        // The flag is set after the switch, so this switch does not see it; it is used the next
        // time the store tab opens with more than one record.
        selectTabById(R.id.changdu_tab_book_store);
        pendingBookStoreTab = true;
    }

    public void selectTabById(@IdRes int tabId) {
        setCurrentTab(tabId, false);
    }

    public void setCurrentTab(@IdRes int currentTabId, boolean need) {
        // Newer and last-read ids only run their action; every other id is highlighted and stored
        // as the current tab.
        if (currentTabId != R.id.changdu_tab_newer && currentTabId != R.id.changdu_tab_last_read) {
            tabAdapter.selectTab(currentTabId);
            this.currentTabId = currentTabId;
        }
        switchTabInternal(currentTabId, need);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a coin change the coins are shown from the session at once, and then a pull is
        // sent that skips the click throttle.
        if (requestCode == 4081 && resultCode == 4081) {
            UserSession2 session = UserSession.getUser();
            if (session != null) {
                if (coinTextView != null) {
                    coinTextView.setText(String.valueOf(session.getMoney()));
                }
                if (giftCoinTextView != null) {
                    giftCoinTextView.setText(String.valueOf(session.getGiftMoney()));
                }
            }
            pullUserInfo(true);
        }
        if (requestCode == REQUEST_CODE_EDIT_USER) { //个人信息
            // Returned data carries the new name and image; an empty name leaves the name view
            // unchanged.
            if (data != null) {
                Bundle b = data.getExtras();
                String name = b.getString("name");
                if (nameView != null && !name.equals("")) {
                    nameView.setText(Smileyhelper.getInstance().toSmileySpannable(name));
                }
                String imgUrl = b.getString("userImg");
                avatarView.setHeadUrl(imgUrl);
                ToastHelper.queueShortRes(R.string.usergrade_edit_success);
                pullUserInfo();
            } else {
                UserSession2 session = UserSession.getUser();
                if (session != null) {
                    if (coinTextView != null) {
                        coinTextView.setText(String.valueOf(session.getMoney()));
                    }
                    if (giftCoinTextView != null) {
                        giftCoinTextView.setText(String.valueOf(session.getGiftMoney()));
                    }
                }
                pullUserInfo();
            }
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK && data != null) {
                String metaName = data.getStringExtra("meta");
                // Only the message meta with need_notify counts shelf updates and sets the shelf
                // dot.
                if (!TextUtils.isEmpty(metaName) && MetaDetail.Meta.valueOf(metaName) == MetaDetail.Meta.message
                        && data.getBooleanExtra("need_notify", false)) {
                    new ShelfCountTask(new Callback<ShelfCountResult>() {
                        @Override
                        public void onSuccess(ShelfCountResult result) {
                            if (result != null && tabsView != null) {
                                updateShelfBadge(result.count);
                            }
                        }
                    }).executeOnExecutor(ThreadPools.DEFAULT, new String[]{""});
                }
            }
        } else if (REQUEST_CODE_BIND == requestCode) { //绑定手机、邮箱界面回调
            // The icon is hidden only when the bound value is non-empty and not the resource's
            // "none" text.
            if (resultCode == RESULT_OK) {
                if (phoneBindIcon != null) {
                    boolean needSlidePhone = getResources().getBoolean(R.bool.show_slide_bind_phone);
                    UserSession2 session = UserSession.getUser();
                    if (session != null) {
                        if (needSlidePhone) {
                            if (!TextUtils.isEmpty(session.getPhone())
                                    && !session.getPhone().equals(getResources().getString(R.string.usergrade_edit_none_email))) {
                                phoneBindIcon.setVisibility(View.GONE);
                            }
                        } else if (!TextUtils.isEmpty(session.getEMail())
                                && !session.getEMail().equals(getResources().getString(R.string.usergrade_edit_none_email))) {
                            phoneBindIcon.setVisibility(View.GONE);
                        }
                    }
                }
                pullUserInfo();
            }
        } else {
            // Request codes not matched above, including 4081, reach the group's handler.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Handled first so the splash action is queued before anything else.
        showPendingSplashAction();
        SkinManager.init(getApplicationContext());
        loadTabItems();
        gestureHandler = new SwipeBackGestureDetector(this, flingExitListener);
        // startTime and Stats.sessionCount share the start time; onPreloadDone subtracts it to get
        // the session duration.
        Stats.sessionCount = startTime = System.currentTimeMillis();
        lastBackPressTime = 0L;
        instance = this;
        AppUtils.applyNavHideForModel(getWindow().getDecorView());
        if (AnalyticsConfig.getConfig() == null) {
            AnalyticsConfig.init(this);
        }
        // All four values come from the same version check.
        hasVersion = !InitSettings.isInitialValue(getString(R.string.version));
        isInitialVersion = InitSettings.isInitialValue(getString(R.string.version));
        boolean initialVersion = InitSettings.isInitialValue(getString(R.string.version));
        needsShelfRefresh = !InitSettings.isInitialValue(getString(R.string.version)) && !BookshelfUtils.isGuideShown(this);
        AppUtils.enableHardwareAcceleration(getWindow());
        // super.onCreate runs after instance and the gesture handler are set.
        super.onCreate(savedInstanceState);
        UserInfoManager.addListener(this);
        if (TextUtils.isEmpty(AppGlobals.name)) {
            AppGlobals.firstRun = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product);
            AppGlobals.inited = ResourceUtil.getBoolean2(R.bool.is_stories_product);
            AppGlobals.forceUpdate = false;
            AppGlobals.name = ResourceUtil.getString(R.string.api_url_head);
        }
        ColorTypefaces.init();
        registerSignReceiver();
        dataRequester = new NetDataManager();
        // Receives badge updates from push messages; removed in onDestroy.
        PushManager.getInstance(ApplicationInit.appContext).setBadgeListener(this);
        UserSession2 session = UserSession.getUser();
        if (session != null) {
            AnalyticsRegistry.getAnalytics().logEvent("IdentityLink",
                    session.getUid() + "," + ApplicationInit.sessionId + "," + ApplicationInit.deviceId);
        }
        AppContext.setContext(ApplicationInit.appContext);
        PayInitializer.init(this, null);
        String enable = MmkvHelper.getDefault().getString("PASTEBOARD_ENABLE", "");
        if (!TextUtils.isEmpty(enable) && enable.equalsIgnoreCase("0")) {
            ApplicationInit.pasteboardEnabled = false;
        }
        // A launch finished by handleViewIntent returns before any view is built.
        if (handleViewIntent()) {
            finish();
            return;
        }
        checkShopIntent();
        shelfFirst = AppUtils.checkBookStoreOpenToday();
        intentUrl = getIntent().getStringExtra(INTENT_URL_KEY);
        setContentView(R.layout.layout_shell);

        initDrawer();

        // 设置上次Tab
        currentTabId = MmkvHelper.getDefault().getInt("lastVisitPage", R.id.changdu_tab_book_shelf);

        // 恢复
        if (savedInstanceState != null) {
            // Saved state overrides the stored last tab.
            alreadyCreated = savedInstanceState.getBoolean(ALREADY_CREATED_KEY, false);
            currentTabId = savedInstanceState.getInt(TAB_INDEX_KEY);
            restoredFromState = true;
        }

        // A restored last-read tab runs its action at once, before the views are built.
        if (currentTabId == R.id.changdu_tab_last_read)
            switchTab(currentTabId);

        try {
            // getPuller throws when no factory is set; a factory is set and the puller fetched
            // again.
            drawablePuller = DrawablePulloverHolder.getPuller();
        } catch (Exception e) {
            DrawablePulloverHolder.setFactory(new Factory<IDrawablePullover>() {
                @Override
                public IDrawablePullover create() {
                    return new DrawablePulloverImpl(ApplicationInit.appContext);
                }
            });
            drawablePuller = DrawablePulloverHolder.getPuller();
        }

        loadRetryCount = 0;

        // Runs after dataRequester, tabItems and the drawer are ready, which initMainViews needs.
        initAll(); //初始化所有控件
        // After 100 ms handleStartupMessage sends the gender again and sets up default books.
        startupHandler.sendEmptyMessageDelayed(0, 100L);

        ensureLogFile();

        // The config listener gets the negated initial-version flag as its init argument.
        ZoneConfig.requestZoneConfig(dataRequester, hasVersion, new ConfigPullListener(!initialVersion));
        LaunchTracker.onLaunch();
        ProcessStartHelper.start(this);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(PushManager.MSG_NOTIFY_ID);
        // The listener uploads future tokens; a token already known is uploaded now, and
        // duplicates within the click interval are dropped.
        PushAgentHolder.getPushAgent().register(pushTokenListener);
        try {
            String token = PushAgentHolder.getPushAgent().getToken();
            if (!TextUtils.isEmpty(token)) {
                uploadDeviceToken(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = new NetWriter().url(50016);
        if (dataRequester == null) {
            dataRequester = new NetDataManager();
        }
        // Answer and error are both ignored.
        dataRequester.submitPullIfExpired(DataSourceType.ACT, 50016, url, ProtocolData.BaseResponse.class,
                null, null, new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int tag, ProtocolData.BaseResponse response, DataResult result) {
                    }

                    @Override
                    public void onError(int tag, int errorCode, DataResult result) {
                    }

                    @Override
                    public void onException(int tag, int errorCode, DataResult result, Throwable error) {
                        DataListenerHelper.notifyException(this, tag, errorCode, result, error);
                    }
                }, true);
        bottomPanelController = new VoiceFloatController(this, drawerLayout, advManager) {
            @Override
            public int getPositionY() {
                // Example at density 3 with no campaign panel and no navigation bar: 130 dp is 390
                // px, plus 10 dp gives 420 px, and 80 dp more is added when the sign panel shows;
                // a campaign panel shorter than the screen supplies its own height instead of the
                // 130 dp base.
                int[] realSize = AppUtils.getScreenSizeCached();
                int suspendY = AppUtils.dpToPxInt(130.0F) + SmartBarUtils.getSystemNavigationBarHeight(Changdu.this);
                return (panelController != null && Math.abs(panelController.getTotalHeight()) < realSize[1]
                        ? panelController.getTotalHeight() : suspendY)
                        + AppUtils.dpToPxInt(10.0F) + (AppUtils.isSuspendingSignShow() ? AppUtils.dpToPxInt(80.0F) : 0);
            }
        };

        initGestureDetector();
        // Pending links are handled here only on a fresh start; onNewIntent handles them later.
        if (savedInstanceState == null) {
            AppLinkHandler.processPendingLinks(this);
        }
        BookshelfUtils.prepare();
        uploadAdvertiseId();
        AnalyticsReporter.initDelegate();
        SettingSchemeManager.updateSchemesIfNeeded();
        handleGuideIntent(getIntent());
        pullWelfareConfig();
        SettingSchemeManager.requestBoughtBackgrounds();
    }

    @Override
    protected void onDestroy() {
        // An exception in this block skips the rest of it but not the steps that follow.
        try {
            if (bottomPanelController != null) {
                bottomPanelController.destroy();
            }
            if (dataRequester != null) {
                dataRequester.destroy();
                dataRequester = null;
            }
            if (drawablePuller != null) {
                drawablePuller.releaseResource();
                drawablePuller.releaseHolderCache();
                drawablePuller.destroy();
                drawablePuller = null;
            }
            if (panelController != null) {
                panelController.removeWindow();
            }
            if (pendingRunnable != null) {
                ApplicationInit.mainHandler.removeCallbacks(pendingRunnable);
            }
            PushManager.getInstance(ApplicationInit.appContext).setBadgeListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInfoManager.removeListener(this);
        cancelAdRetry();
        if (shellDialog != null) {
            shellDialog.close();
            shellDialog = null;
        }
        if (advManager != null) {
            advManager.close();
            advManager = null;
        }
        if (orderFixOperations != null) {
            orderFixOperations.close();
        }
        removeHandlers();
        PurchaseCache.getInstance().clear();
        PriorityExecutors.getInstance().cancelAll();
        IdGenerator.getInstance().reset();
        // With instance null, refreshUserState does nothing.
        instance = null;
        alreadyCreated = false;
        unregisterSignReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All keys but volume are used up here.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent for the steps below.
        setIntent(intent);
        AppLinkHandler.processPendingLinks(this);
        handleGuideIntent(intent);
        intentUrl = getIntent().getStringExtra(INTENT_URL_KEY);
        // A non-empty URL closes the drawer, sets the pending store flag and selects the store
        // tab, where openBookStoreTab uses and clears the URL.
        if (!TextUtils.isEmpty(intentUrl)) {
            if (isDrawerOpen()) {
                toggleDrawer(false);
            }
            if (tabsView != null) {
                pendingBookStore = true;
                selectTabById(R.id.changdu_tab_book_store);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        if (tabsView == null) {
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        if (closeDrawerIfOpen()) {
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After 2 s handleDelayedMessage hides the campaign panel.
        delayedHandler.sendEmptyMessageDelayed(0, 2000L);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        try {
            // Exceptions from the base onResume are printed so the rest still runs.
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshMessageCount();
        GuideManager.refreshGuides();
        GuideManager.clearGuides();

        setDrawerLock(getCurrentActivity() instanceof BookShelfActivity);
        // With cached chapters and a child class marked with TypeMarker, the shelf guide shows
        // unless openIntentUrl asked to skip once or the drawer is open.
        if (ArchiveOpener.hasCachedChapters() && getCurrentActivity() != null
                && getCurrentActivity().getClass().isAnnotationPresent(TypeMarker.class)) {
            if (skipDrawerOnResume) {
                skipDrawerOnResume = false;
            } else if (!drawerLayout.isDrawerOpen(menuView)) {
                showShelfGuide();
            }
        }

        // Without any child yet, the shelf is opened.
        if (getCurrentActivity() == null) { //第一次运行
            selectTabById(R.id.changdu_tab_book_shelf);
        }

        // The campaign panel is hidden when suspending sign is off; otherwise its image is
        // refreshed.
        if (!AppUtils.isSuspendingSignShow()) {
            hideActivityPanel();
        } else if (panelController != null) {
            panelController.refreshImage();
        }

        checkPendingTabs();

        if (bottomPanelController != null)
            bottomPanelController.updatePosition();
        RequestPlayStateReceiver.sendRequest(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored by onCreate into alreadyCreated and currentTabId.
        outState.putBoolean(ALREADY_CREATED_KEY, true);
        outState.putInt(TAB_INDEX_KEY, currentTabId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean canStartActivity(Class<? extends Activity> cls) {
        // Refuses StyleActivity and its supertypes.
        if (cls.isAssignableFrom(StyleActivity.class))
            return false;

        return super.canStartActivity(cls);
    }

    public synchronized void clearCache() {
        PurchaseCache.getInstance().clear();
    }

    public void openIntentUrl(String url, boolean jumpStore) {
        // The next onResume skips the shelf guide; a non-empty URL closes the drawer and opens the
        // store tab, with jumpStore kept for reselectTab.
        skipDrawerOnResume = true;
        this.intentUrl = url;
        if (!TextUtils.isEmpty(url)) {
            if (isDrawerOpen()) {
                toggleDrawer(false);
            }
            if (tabsView != null) {
                pendingBookStore = jumpStore;
                selectTabById(R.id.changdu_tab_book_store);
            }
        }
    }

    @Override
    protected boolean shouldFocusActivity(Class cls) {
        // FindActivity and its supertypes are not focused.
        if (cls.isAssignableFrom(FindActivity.class))
            return false;

        return super.shouldFocusActivity(cls);
    }

    public void closePanel() {
        try {
            // Only a collapsed panel is hidden; exceptions are printed.
            if (panelController != null && !panelController.isShowing()) { //未展开，就隐藏
                panelController.hideSuspendingView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyActivityImage(ProtocolData.GetUserInfoResponse responseData) {
        // The panel is created or shown first; a campaign needs both image and URL, otherwise it
        // is cleared and hidden.
        initPanelController();
        if (!TextUtils.isEmpty(responseData.activityImg) && !TextUtils.isEmpty(responseData.activityUrl)) {
            AppUtils.setSuspendingCampaign(true, responseData.activityImg, responseData.activityUrl);
            showActivityPanel();
            ArrayList<String> list = new ArrayList<>();
            list.add(responseData.activityUrl);
            // Exposure of the campaign URL is reported with the current time.
            AnalyticsReporter.reportExposureWithTime(30040000L, list);
        } else {
            AppUtils.setSuspendingCampaign(false, null, null);
            hideActivityPanel();
        }
    }

    private void updateCommentBadgeNoop(ProtocolData.GetUserInfoResponse responseData) {
    }

    public int getCoinStep(int coinNum) {
        // Step by coin count: 2500 gives 100, 750 gives 50, 120 gives 10, 99 or any negative value
        // gives 1, and 10000 or more gives 1000.
        if (coinNum >= 10000) {
            return 1000;
        } else if (coinNum >= 1000 && coinNum < 10000) {
            return 100;
        } else if (coinNum >= 500 && coinNum < 1000) {
            return 50;
        } else if (coinNum >= 100 && coinNum < 500) {
            return 10;
        } else {
            return 1;
        }
    }

    public void onPreload(boolean preload) {
    }

    public void hideMenuPanel() {
    }

    @Override
    public void onUserInfoError() {
    }

    @Override
    protected boolean isUseTranslucentStatus() {
        return false;
    }

    @Override
    protected boolean isHideNavigationBar() {
        return true;
    }

    /**
     * Plain holder of a tab's title and subtitle views and paddings.
     */
    public class TabViewHolder {
        public int leftPadding;
        public int rightPadding;
        public int gap;
        public TextView titleView;
        public TextView subtitleView;

        public TabViewHolder(TextView titleView, TextView subtitleView) {
            this.titleView = titleView;
            this.subtitleView = subtitleView;
        }
    }

    private static class MainHandler extends Handler {
        private final WeakReference<Changdu> owner;

        public MainHandler(Changdu changdu) {
            owner = new WeakReference<>(changdu);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message when the activity is gone.
            if (owner.get() != null) {
                owner.get().handleMainMessage(msg);
            }
        }
    }

    private static class DelayedHandler extends Handler {
        private final WeakReference<Changdu> owner;

        public DelayedHandler(Changdu changdu) {
            owner = new WeakReference<>(changdu);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Same weak check before delayed work.
            if (owner.get() != null) {
                owner.get().handleDelayedMessage(msg);
            }
        }
    }

    private static class TabHandler extends Handler {
        private final WeakReference<Changdu> owner;

        public TabHandler(Changdu changdu) {
            owner = new WeakReference<>(changdu);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the what value is passed on.
            if (owner.get() != null) {
                owner.get().handleTabAction(msg.what);
            }
        }
    }

    private static class StartupHandler extends Handler {
        private final WeakReference<Changdu> owner;

        public StartupHandler(Changdu changdu) {
            owner = new WeakReference<>(changdu);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ignores messages after the activity is collected.
            if (owner.get() != null) {
                owner.get().handleStartupMessage(msg);
            }
        }
    }

    /**
     * Config answer: on 10000 it refreshes tabs, stores sign time and text, game keys and
     * channels, loads the ad check and sets quick recharge values; on error it shows the ad
     * loading view.
     */
    private class ConfigPullListener implements DataListener<ProtocolData.Response_10011> {

        private boolean needsInit;

        public ConfigPullListener(boolean needsInit) {
            this.needsInit = needsInit;
        }

        @Override
        public void onPulled(int tag, ProtocolData.Response_10011 responseData, DataResult result) {
            if (responseData != null && responseData.resultState == 10000) {
                refreshTabs(false);
                PermissionChecker builder = new PermissionChecker(Changdu.this);
                builder.setLevel(PermissionLevel.NECESSARY);
                builder.build().needsRequest();
                if (!TextUtils.isEmpty(responseData.signTime))
                    AppUtils.setSignTime(responseData.signTime);
                if (!TextUtils.isEmpty(responseData.signMsg))
                    AppUtils.setSignText(responseData.signMsg);
                ArrayList<ProtocolData.CpGameInfo> cpGameMap = responseData.cpGameMap;
                if (cpGameMap != null && cpGameMap.size() > 0) {
                    // Each game writes two entries: game id to key and package id to channel.
                    SharedPreferences.Editor edit = ApplicationInit.appContext.getSharedPreferences("hgameinfo", 0).edit();
                    for (int i = 0; i < responseData.cpGameMap.size(); i++) {
                        edit.putString(String.valueOf(responseData.cpGameMap.get(i).gameId), responseData.cpGameMap.get(i).key);
                        edit.putString(responseData.cpGameMap.get(i).packageId, responseData.cpGameMap.get(i).channel);
                    }
                    edit.apply();
                }

                shellDialog = new AdvCheck();
                shellDialog.loadAdv(Changdu.this, needsInit, new AdvCheck.AdvCallback() {
                    @Override
                    public void onResult(boolean success, String msg, long orderId, AdvCheck.RootAdvResult payResult, ItemInfo itemInfo) {
                    }
                });

                ProtocolData.QuickRecharge quickRecharge = responseData.quickRecharge;
                if (quickRecharge != null) {
                    try {
                        // Parse failures of the channel or the default money are ignored; the
                        // least money is still set.
                        NetworkChecker.setQuickRecharge(Changdu.this, Integer.valueOf(quickRecharge.Chl), Double.valueOf(responseData.quickRecharge.DefaultMoney));
                    } catch (Throwable throwable) {
                    }
                    NetworkChecker.setLeastMoney(Changdu.this, responseData.quickRecharge.LeastMoney);
                }
            }
        }

        @Override
        public void onError(int tag, int errorCode, DataResult result) {
            if (advManager != null) {
                // Shows loading only when advManager exists.
                advManager.setLoadingVisible(true);
            }
        }

        @Override
        public void onException(int tag, int errorCode, DataResult result, Throwable error) {
            DataListenerHelper.notifyException(this, tag, errorCode, result, error);
        }
    }
}
