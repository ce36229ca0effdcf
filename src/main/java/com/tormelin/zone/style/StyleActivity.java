/*
 * Shows one detail page built from a portal response and routes every action taken on it. onCreate
 * creates the BookDetailPanel, reads the visit URL in initData, then wires the load and click
 * listeners and starts the page load in initView. styleListener.onLoadComplete checks the first
 * item of the first form and sets the mode flags (style 9, 10, 58 or 8). Later bar, share-button
 * and comment decisions all read those flags. Taps go through formClickListener to openUrl, which
 * picks the reader, the action dispatcher or a browser screen. Comment input events arrive through
 * inputListener, and onUserInfoUpdate posts a comment and splices the result into the loaded list.
 * onPause saves the scroll history, and onNewIntent restores it.
 */
package com.tormelin.zone.style;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.Analytics;
import com.tormelin.AnalyticsHelper;
import com.tormelin.AppConfig;
import com.tormelin.AppConfig2;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsApi;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ShareReporter;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.bugs.AndroidBug5497Workaround;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadData;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.guide.GuideManager;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.RealNameCheck;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.request.UrlHelper;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.share.ShareInfo;
import com.tormelin.share.ShareListener;
import com.tormelin.suspend.SuspendingViewManager;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.adapter.creator.CommentItemCreator3;
import com.tormelin.zone.adapter.creator.PortalFormCallback;
import com.tormelin.zone.adapter.creator.WinMsgItemCreator;
import com.tormelin.zone.ndaction.ActionHandler;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.search.SearchHelper;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;
import com.tormelin.zone.style.view.portal.PortalFormNotifier;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The mode flags hasStyle9, isStyle10, isStyle58 and isStyle8 start false and are assigned only in
 * styleListener.onLoadComplete. Until the first load completes, every bar and button method
 * therefore takes its plain-page branch.
 */
public class StyleActivity extends BaseStyleActivity {
	/* 跳转至该页的action */
	public static final String CODE_VISIT_URL = "code_visit_url";
	public static final String PARAM_KEY_TITLE = "param_key_title";
	public static final String PARAM_KEY_FROM_USERGRADE = "param_key_from_usergrade";
	public static final String LOGOUT = "logout";
	/**
	 * Serves as the duration, in milliseconds, of the pop animation built by createScaleAnimation.
	 */
	private static final int DELAY_MILLIS = 300;
	public static final String IS_FROM_READ = "isFromRead";
	public static final String UMENG_SHARE = "com.umeng.share";
	// 输入框相关消息统一在此分发
	public static final String INPUT_EVENT = "input_event";
	/**
	 * Bundle keys read by inputListener. INPUT_OPERATION carries one of the OPERATION_* codes
	 * below, and any other code matches no case, so nothing happens.
	 */
	public static final String INPUT_OPERATION = "input_operation";
	public static final String INPUT_VOTE = "input_vote";
	public static final String INPUT_VOTE_COMMENT_ID = "input_vote_comment_id";
	public static final String INPUT_VOTE_STATE = "input_vote_state";
	/**
	 * These codes are switch labels in inputListener, so they must stay distinct.
	 */
	public static final int OPERATION_REPLY = 1;
	public static final int OPERATION_REFRESH = 2;
	public static final int OPERATION_VOTE = 3;
	public static final int OPERATION_VOTE_COMMENT = 4;
	public static final int OPERATION_REMOVE_COMMENT =5;

	private String shareTitle;
	private AndroidBug5497Workaround bug5497Workaround;
	private String shareIntroduce;
	private String bookId;
	private String shareUrl;
	/**
	 * Set in initShareListener to the parent activity when hosted in a group, otherwise to
	 * mContext. shareContent reads string resources through it, so it has to be set before the
	 * share text is built.
	 */
	private Context context;
	private ShareListener shareListener;
	/**
	 * Created first thing in onCreate and dereferenced without a null check by most methods below,
	 * so nothing may call them before onCreate has built it.
	 */
	BookDetailPanel styleHelper;
	private String title;
	private boolean fromUsergrade;
	private String sourceUrl;
	private String secondUrl;
	private NetDataManager dataLoader;
	private IDrawablePullover drawablePuller;
	private String visitUrl;

	/**
	 * Captured in onPause and just before a child screen is launched from inside the group.
	 * onNewIntent pushes it back into the panel when the signed-in user has not changed.
	 */
	private StyleLayout.HistoryState historyState;

	/**
	 * onDestroy sets this to true under the same monitor that initViewOnce uses, so a call to
	 * initViewOnce after destruction skips initView.
	 */
	private boolean viewInitialized;
	private String buttonAction;
	private CommentFloatWindow commentNotifier ;
	//是否动作正在执行
	private boolean ndActionRunning = false;
	//最后的动作序列id
	private long ndActionSeq=0;

	ProtocolData.Response_9002 response9002;
	ProtocolData.PortalItem_BaseStyle baseItem;
	private ProtocolData.PortalItem_Style19 style19;
	private ProtocolData.PortalItem_Style8 style8;
	private String shareLink;
	private String shareImage;
	/**
	 * Seeded from the caption of the first control in a style-9 response and incremented after
	 * each accepted comment post. It also drives the page-boundary test in onUserInfoUpdate.
	 */
	private int commentCount = 0;
	private boolean hasStyle9 = false;
	public boolean isStyle8 = false;
	private boolean isStyle10 = false;
	private boolean isStyle58 = false;
	private boolean pendingFlag = false;

	/**
	 * Unread count taken from the tab whose action URL contains actionid=30001. bindStyle19 fills
	 * it only while it is still 0, and incrementNewCount bumps it.
	 */
	private int newCount = 0;
	private boolean pendingLoad = false;
	private String shareText;
	private boolean commentEnabled = true;
	private String bookIdParam;

	// 从账本或任务栏打开时返回主界面
	private boolean finishToStore = false;

	/**
	 * -1 until a style-9 page loads its isSortAsc value. onRefreshLayout flips it with 1 -
	 * sortOrder, so 0 and 1 swap with each other.
	 */
	private int sortOrder = -1; // 评论排序
	// 底部评论跳转用到标记
	private boolean scrollToComment = false;
	// 地址参数ishideshare为1时为true
	private boolean shareVisible = true;
	// 是否隐藏标题右侧的搜索
	private boolean hideSearch = false;

	/**
	 * Holds the pending reply. Its value is the reply URL, its type is the replied user's name,
	 * and its extra is the kept draft text. inputListener compares getName() with an incoming URL
	 * to decide whether the draft survives.
	 */
	ZoneEntryInfo	replyTarget = new ZoneEntryInfo();
	
	/**
	 * Registered in onCreate under INPUT_EVENT. Every branch returns false, so the result never
	 * signals that the event was consumed.
	 */
	ActivityCallbackRegistry.Callback inputListener = new ActivityCallbackRegistry.Callback(){
		@Override
		public Object handle(Bundle input) {
			int operation = input.getInt(INPUT_OPERATION);
			switch(operation){
			// When the reply target matches the previous one, the kept draft text goes back into
			// the input. Otherwise the draft is discarded before the new target is stored.
			case OPERATION_REPLY:
				String url = input.getString("ndAction_url");
				if(url.equals(replyTarget.getName())){
					styleHelper.setCommentText(replyTarget.getExtra());
				}else{
					replyTarget.setExtra("");
					styleHelper.setCommentText("");
				}
				replyTarget.setValue(url);
				String userName = input.getString("ndAction_username");
				replyTarget.setType(userName);
				if(hasStyle9) {
					styleHelper.focusComment();
				}
				// The hint reads as the reply label plus the user name and a colon. The extra
				// space before the name is added only when the Spain product flag is set.
				styleHelper.setCommentHint(getResources().getString(R.string.user_do_reply)
						+ (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)?" ":"") + userName + ": ");
				styleHelper.setSendTag(replyTarget.getName());
				break;
			// Refresh only hands the reply target to the panel through onDataLoaded. It does not
			// reload data.
			case OPERATION_REFRESH:
				onDataLoaded();
				break;
			case OPERATION_VOTE:
				String tag = input.getString(INPUT_VOTE);
				boolean flag = input.getBoolean(INPUT_VOTE_STATE);
				styleHelper.setUpvoteTag(tag);
				styleHelper.setUpvoteSelected(flag);
				break;
			// Nothing happens for an empty id or for a comment no longer found in the loaded
			// forms. Listeners receive code 2 when bVote is true and code 3 when it is false.
			case OPERATION_VOTE_COMMENT:
				String commentID = input.getString(INPUT_VOTE_COMMENT_ID,"");
				if(!TextUtils.isEmpty(commentID)) {
					boolean bVote = input.getBoolean(INPUT_VOTE_STATE);
					ProtocolData.PortalForm form = styleHelper.findCommentForm(commentID);
					if(form != null){
						PortalFormNotifier.notifyListeners(!bVote ? 3 : 2, form, commentID);
					}
				}
				break;
			case OPERATION_REMOVE_COMMENT:
				String commentID1 = input.getString(INPUT_VOTE_COMMENT_ID,"");
				if(!TextUtils.isEmpty(commentID1)) {
					styleHelper.removeComment(commentID1);
				}
				break;
			}
			return false;
		}
	};

	/**
	 * True only on a style-8 page that has a title. commentEnabled is never changed in this class,
	 * so the other two conditions decide the result.
	 */
	public boolean isCommentEnabled() {
		return title != null && isStyle8 && commentEnabled;
	}

	/**
	 * Acts only when the activity sits inside a parent group. It shows the host's bottom bar and
	 * hides the panel's own menu, except on a style-9 page that is not style 8, where the comment
	 * bar stays. finish, onRefreshData and the back key call it before leaving.
	 */
	private void hideBarIfNeeded() {
		if (getParent() == null)
			return;
		if(isStyle8)
		{
			Changdu.setBottomBarVisibility(this, View.VISIBLE);
			styleHelper.setBottomMenuVisible(false);
		}
		else if(!hasStyle9){
			Changdu.setBottomBarVisibility(this, View.VISIBLE);
			styleHelper.setBottomMenuVisible(false);
		}
	}

	private void showBar() {
		setBarHidden(false);
	}

	/**
	 * Hides the host bottom bar on style-9 and style-10 pages and also shows the comment input for
	 * style 9. On other pages it does nothing. refreshTitle calls it once a title is present.
	 */
	public void updateLoadingState() {
		if (hasStyle9) {
			Changdu.setBottomBarVisibility(this, View.GONE);
			styleHelper.setCommentVisible(true);
		} else if (isStyle10) {
			Changdu.setBottomBarVisibility(this, View.GONE);
		}
	}

	// 是否nd动作正在执行
	public boolean isNdActionRunning() {
		return ndActionRunning;
	}

	/**
	 * Grows the view to 120% around its centre over DELAY_MILLIS. With fillAfter false, the view
	 * returns to normal size when the animation ends.
	 */
	protected Animation createScaleAnimation() {
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setStartOffset(0);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(DELAY_MILLIS);
		animation.setFillAfter(false);
		animation.setRepeatCount(0);
		return animation;
	}

	/**
	 * Does nothing until a style-19 bar has been bound. The loop has no break, so when several
	 * items have type 5 the last one's URL is dispatched. The running flag and a fresh sequence id
	 * are set before dispatch, as in openUrl.
	 */
	@Override
	public void onPageShow() {
		if(style19 == null || style19.items == null) {
			return;
		}

		AnalyticsHelper.reportUmengEventWithLabel(
				StyleActivity.this, "SJXQ-LJYD-001", "书籍详情-立即阅读");

		String sourceUrl = "";
		for (ProtocolData.PortalItem_Style19_Child item : style19.items) {
			if (item.type == 5) {
				sourceUrl = item.actionUrl;
			}
		}

		if(StringUtil.isEmpty(sourceUrl))
			return;

		ndActionRunning = true;
		ActionHandler handler=getNdActionHandler();

		ndActionSeq++;
		NdActionDispatcher.create(StyleActivity.this)
				.dispatchWithClickId(null, sourceUrl, null,
						handler, true, ndActionSeq);
	}

	/**
	 * Uses the first item of type 2. That type is written into the layout's shared click handler
	 * before the action starts, so the handler's position equals 2.
	 */
	@Override
	public void onPageHide() {
		if(style19 == null || style19.items == null) {
			return;
		}

		ProtocolData.PortalItem_Style19_Child readingBarItem = null;
		for (ProtocolData.PortalItem_Style19_Child item : style19.items) {
			if (item.type == 2) {
				readingBarItem = item;
				break;
			}
		}

		if (readingBarItem == null)
			return;

		PortalFormCallback callback = getStyleLayout().clickHandler;
		callback.position = readingBarItem.type;
		NdActionDispatcher.startReaduserdo(StyleActivity.this, readingBarItem.actionUrl, "",
				null, callback);
	}

	private void requestBySwitchUser(){
	}

	public void initViewOnce() {
		synchronized (this) {
			if (!viewInitialized) {
				initView();
			}
		}
	}

	public void setPendingLoad(boolean isPending) {
		pendingLoad = isPending;
	}

	public boolean isPendingLoad() {
		return pendingLoad;
	}

	/**
	 * Reads a boolean argument from the style layout, or returns defValue when the layout is
	 * absent.
	 */
	protected boolean handleStyleKey(String key, boolean defValue) {
		StyleLayout styleLayout = getStyleLayout();
		return styleLayout != null ? styleLayout.getArgBoolean(key, defValue)
				: defValue;
	}

	protected void applyStyleFilter(String key, boolean value) {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.putBooleanDefault(key, value);
		}
	}

	/**
	 * Style-58 pages keep whatever header buttons onLoadComplete gave them. Style 9 hides both
	 * search and share. Style 8 with a title shows share and hides search when sharing is
	 * supported, and the nav-right view is shown unless ishideshare=1. Every other case shows
	 * search unless hideSearch is set and hides share.
	 */
	public void updateShareButtons() {
		if (isStyle58) {
			return;
		}
		if (hasStyle9) {
			styleHelper.setSearchVisible(false);
			styleHelper.setShareVisible(false);
		} else {
			if (ShareApiProvider.isShareSupported(this)) {
				if (isCommentEnabled()) {
					styleHelper.setSearchVisible(false);
					styleHelper.setShareVisible(true);
					styleHelper.setNavRightVisible(!shareVisible);
				} else {
					styleHelper.setSearchVisible(!hideSearch);
					styleHelper.setShareVisible(false);
				}
			} else {
				styleHelper.setSearchVisible(!hideSearch);
				styleHelper.setShareVisible(false);
			}
		}
	}

	public void hideHeaderButton() {
		if (title != null) {
			if (hasStyle9) {
				styleHelper.setCommentVisible(false);
			}
		}
	}

	/**
	 * The panel is created before initData because initData already calls into it. When the
	 * activity sits in a group the panel's root is not set as the content view, and findViewById
	 * below searches that root instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent()
				.getBooleanExtra(PARAM_KEY_FROM_USERGRADE, false) == true) {
			if (!UserSession.isLoggedIn()) {
				finish();
			}
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			finishToStore = bundle.getBoolean("isFromRabbitMq", false);
			scrollToComment = bundle.getBoolean(IS_FROM_READ, false);
			if(bundle.containsKey("ishidesearch")) {
				// hideSearch becomes true only for the exact string "1". Any other value, or a
				// missing key, leaves search visible.
				hideSearch = "1".equals(bundle.getString("ishidesearch"));
			}
		}
		styleHelper = new BookDetailPanel(this);
		View root = styleHelper.getRootView();
		if (!isInChangduActivityGroup()) {
			setContentView(root);
		}

		viewInitialized = false;
		initData();
		initViewOnce();
		initShareListener();

		// Hides the host's bottom bar for this page. It becomes visible again only through
		// bindStyle19, showBar or hideBarIfNeeded.
		setBarHidden(true);

		// Registers inputListener so that reply, refresh, vote and remove events dispatched under
		// INPUT_EVENT reach this page.
		ActivityCallbackRegistry.getInstance()
				.register(this, INPUT_EVENT, inputListener);
	}

	@Override
	protected void onDestroy() {
		// Marking the view as initialized under the lock stops initViewOnce from building the view
		// on a destroyed activity.
		synchronized (this) {
			viewInitialized = true;
		}
		if (commentNotifier != null){
			commentNotifier.dismiss();
		}
		styleHelper.destroy();
		if(bug5497Workaround != null){
			bug5497Workaround.clear();
		}
		if (dataLoader != null) {
			dataLoader.destroy();
			dataLoader = null;
		}
		if (drawablePuller != null) {
			drawablePuller.releaseHolderCache();
			drawablePuller.releaseResource();
			drawablePuller.destroy();
			drawablePuller = null;
		}

		// The media player is held in a static weak reference shared with WinMsgItemCreator. It is
		// stopped, released and the reference cleared, so no other screen finds a released player
		// there.
		if (WinMsgItemCreator.playingPlayer != null
				&& WinMsgItemCreator.playingPlayer.get() != null) {
			MediaPlayer mediaPlayer = WinMsgItemCreator.playingPlayer.get();
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			WinMsgItemCreator.playingPlayer = null;
		}
		// Only style-9 pages showed the floating view, so only they send the hide notice.
		if (hasStyle9) {
			// 通知销毁浮窗
			SuspendingViewManager.getInstance().notifyHide();
		}
		super.onDestroy();
		SmartBarUtils.setStatusBarDarkMode(this);
	}

	@Override
	public void onDownloadComplete_book(DownloadData downloadData, String fileType, boolean finished) {
		super.onDownloadComplete_book(downloadData, fileType, finished);
		// Reacts only on a style-8 page whose bookIdParam equals the finished download's id and
		// whose file type is epub. A font download opens in the file browser, and a plugin
		// download opens through openEpubInfo.
		if (isStyle8 && fileType != null && bookIdParam != null && "epub".equals(fileType)
				&& finished && bookIdParam.equals(downloadData.getId())) {
			if (downloadData.isFontFlag()) {
				FileBrowserHelper.create(this).openFile(new File(downloadData.getPath()));
			} else if (downloadData.isPluginFlag()) {
				AppUtils.openEpubInfo(this, downloadData.getId(), downloadData.getPath());
			}
		}
	}

	// 为登陆状态改变做的处理
	@Override
	public void onSignInChanged() {
		super.onSignInChanged();
		// 用户登陆状态变更，历史记录状态清空。
		styleHelper.clearHistory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, including getModelCode, read the new extras. With
		// a visit URL the page loads it; without one, resetState runs if the user changed,
		// otherwise the saved history state is restored.
		setIntent(intent);
		String url = getIntent().getStringExtra(StyleActivity.CODE_VISIT_URL);
		if (!TextUtils.isEmpty(url)) {
			styleHelper.loadPageWithOptions(url, false,true,false, false);
		} else {
			if (checkUserChanged()) {
				resetState();
			} else {
				styleHelper.setHistoryState(historyState);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every result passes through the real-name check first. Request code 333 with RESULT_OK
		// then triggers a reload with reset true and keepState false.
		RealNameCheck.onRealNameResult(this, requestCode, resultCode, data);
		if (requestCode == 333) {
			if (resultCode == RESULT_OK) {
				onReload(true, false);
			}
		}
	}

	@Override
	protected void onResume() {
		// The style-19 tabs are rebound on each resume, which hides the host bar again for style-8
		// pages.
		if (isStyle8){
			bindStyle19(style19, true, false);
		}

		Changdu.setBottomBarVisibility(this, View.GONE);

		styleHelper.applyLayoutMode(isStyle8);

		// The two database lookups are wrapped separately, so a failure in one still lets the
		// other decide. If either finds a record, the read button switches to the continue label.
		if (bookIdParam != null) {
			ArrayList<BookshelfItem> tempList = null;
			LocalFileFavorite bookItem = null;
			try {
				tempList = DatabaseManager.getChapterDatabase().findActiveByBookId(bookIdParam);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				bookItem = DatabaseManager.getShelfDatabase().getHistoryRecordByBook(bookIdParam);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (tempList != null || bookItem != null) {
				styleHelper.setReadButtonText(getResources().getString(
						R.string.btn_yes_download_continue));
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The history state is saved before leaving so that onNewIntent can restore the scroll
		// position.
		super.onPause();
		// save history state.
		historyState = styleHelper.getHistoryState();
		// The shared voice player is paused, not released, so playback could resume. The playing
		// label's icon is reset to the play drawable.
		if (WinMsgItemCreator.playingPlayer != null
				&& WinMsgItemCreator.playingPlayer.get() != null) {
			MediaPlayer mediaPlayer = WinMsgItemCreator.playingPlayer.get();
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		if (WinMsgItemCreator.playingVoiceText != null
				&& WinMsgItemCreator.playingVoiceText.get() != null) {
			TextView playingVoice = WinMsgItemCreator.playingVoiceText.get();

			Drawable drawable = getResources().getDrawable(
					R.drawable.play_voice);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			playingVoice.setCompoundDrawables(drawable, null, null, null);
			playingVoice.setCompoundDrawablePadding(10);
		}

		styleHelper.init();
	}

	/**
	 * The panel's bottom menu is hidden whichever way the host bar is switched.
	 */
	private void setBarHidden(boolean hidden) {
		Changdu.setBottomBarVisibility(this, hidden ? View.GONE : View.VISIBLE);
		styleHelper.setBottomMenuVisible(false);
	}

	/**
	 * Logs two analytics events, runs the share flow and hides the one-time share tip.
	 */
	@Override
	public void onEmptyData() {
		Analytics.logEventWithValue(ApplicationInit.appContext, "80002", "书籍详情_分享");
		AnalyticsHelper.reportUmengEventWithLabel(
				StyleActivity.this, "SJXQ-FX-001", "书籍详情-分享");
		shareImage();
		if(styleHelper != null) {
			styleHelper.setShareTipVisible(false);
		}
	}

	private void initShareListener(){
		context = getParent()!= null? getParent():mContext;
		// onCancel does nothing, and onError shows the exception message.
		shareListener =  new ShareListener() {
			@Override
			public void onCancel(int platform) {

			}

			@Override
			public void onError(int platform, Throwable t) {
				ToastHelper.queueShortText(t.getMessage());
			}

			@Override
			public void onSuccess(int platform) {
				Log.i("hello", "分享成功······");
				// 发送行为统计
				NdAction.ActionData data = NdAction.ActionData
						.parse(visitUrl);
				final Map<String, Object> params = new HashMap<String, Object>();
				params.put("BookId", bookId);
				try {
					String type = data.getParam("detailtype");
					if(!TextUtils.isEmpty(type))
						params.put("type", type);
				} catch (Throwable ex) {
					if (AppConfig.debugLog) {
						ex.printStackTrace();
					}
				}

				ShareReporter.sendShareResult(platform, params,
						new DataListener<ProtocolData.BaseResponse>() {
							@Override
							public void onPulled(int id, ProtocolData.BaseResponse response,
									DataResult dataResult) {
								if (response == null)
									return;

								// A resultState of 10000 counts as success. The server message is
								// shown if there is one, otherwise the default success string, and
								// the share tip is hidden. Any other state shows errMsg.
								if (10000 == response.resultState) {

									if (!StringUtil
											.isEmpty(response.errMsg)) {
										ToastHelper
												.queueShortText(response.errMsg);
									} else {
										ToastHelper
												.queueShortRes(R.string.share_success);
									}
									if (styleHelper != null){
										styleHelper.setShareTipVisible(false);
									}

							} else {
								ToastHelper
										.queueShortText(response.errMsg);
							}
						}

						@Override
						public void onError(int id, int errorCode,
								DataResult dataResult) {
							ToastHelper.queueShortText("errorCode:"
									+ errorCode);
						}

						@Override
						public void onException(int id, int errorCode,
								DataResult dataResult, Throwable e) {
							DataListenerHelper.notifyException(
									this, id, errorCode,
									dataResult, e);

						}
					});
			}
		};
	}
	/**
	 * Rebuilds the share data immediately before opening the share sheet, so the sheet gets the
	 * latest title, image and link.
	 */
	public void shareImage() {
		shareContent();
		ShareDownUpActivity.share2(this, shareListener);
	}

	// 分享
	private void shareContent() {
		String params = String.format(getString(R.string.share_url_parameter),
				ApplicationInit.deviceId, bookId);
		if (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)) {
			shareUrl = context.getResources().getString(R.string.book_details_share_url, bookId);
		} else if (ResourceUtil.getBoolean2(R.bool.is_stories_product)) {
			shareUrl = AppConfig2.shareBaseUrl;
		} else {
			if (AppConfig2.shareBaseUrl.contains("?"))
				shareUrl = AppConfig2.shareBaseUrl + "&" + params;
			else
				shareUrl = AppConfig2.shareBaseUrl + "?" + params;
		}
		if(!TextUtils.isEmpty(shareLink)){
			shareUrl = shareLink;
		}

		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(bookId);
		shareInfo.setType(1);

		String introduction = context.getResources().getString(R.string.changdu_share);
		if(ResourceUtil.getBoolean2(R.bool.is_stories_product))
			introduction += "《" + shareTitle + "》";
		String appName = context.getResources().getString(R.string.app_name);

		// Worked example of the 130-character cap: with an introduction of 20 characters and an
		// app name of 5, stringLength is 25. A 200-character formatted intro gives 225, which is
		// over 130, so 105 characters are kept and "···@" plus the app name is appended.
		int stringLength = introduction.length() + appName.length();
		boolean truncated = false;
		if(shareIntroduce != null){
			shareIntroduce = ContentFormatter.format(shareIntroduce).toString();
			int htmlStringLength = shareIntroduce.length();
			if((htmlStringLength + stringLength) > 130){
				//减去省略号和appName的长度
				int charLenth = 130 - stringLength;
				shareIntroduce = shareIntroduce.substring(0, charLenth);
				shareText = introduction + shareIntroduce + "···@" + appName;
				truncated = true;
			}
		}
		// When the intro fits, or is null, the full text ends with "。@" and the app name.
		if (!truncated) {
			shareText = introduction + shareIntroduce + "。@" + appName;
		}
		ShareDownUpActivity.setShareDataFull(shareImage, shareText, shareTitle,
				shareUrl, 0,
				shareInfo);
	}

	/**
	 * Acts only on style-8 pages, and scrollToTop is not read. With toggle set, the host bar is
	 * hidden and the panel menu shows every item except type 5, which onPageShow uses as the read
	 * action. Otherwise the host bar returns and the menu is hidden.
	 */
	private void bindStyle19(ProtocolData.PortalItem_Style19 style,
				boolean toggle, boolean scrollToTop) {
		if(isStyle8)
		{
			styleHelper.getStyleLayout().setRefreshEnable(true);
			{
				if (toggle) {
					Changdu.setBottomBarVisibility(this, View.GONE);
					styleHelper.setBottomMenuVisible(true);

					if (style != null && style.items != null) {
						int size = style.items.size();
						ArrayList<ProtocolData.PortalItem_Style19_Child> tabs =
								new ArrayList<ProtocolData.PortalItem_Style19_Child>();
						for (int i = 0; i < size; i++) {
							ProtocolData.PortalItem_Style19_Child item = style.items
								.get(i);
							// newCount is copied from the first 30001 tab only while it is still
							// 0, so a count raised by incrementNewCount is not overwritten on
							// resume.
							if (item.actionUrl.contains("actionid=30001")&& newCount == 0)
							{
								newCount = style.items.get(i).newCount;
							}
							if(item.type != 5){
							    tabs.add(item);
							}
						}

						styleHelper.bindTabs(tabs);
					}
				} else {
					Changdu.setBottomBarVisibility(this, View.VISIBLE);
					styleHelper.setBottomMenuVisible(false);
				}
			}
		}
	}

	protected void openUrl(final String strSourceUrl, Bundle params) {
		// Takes one of three routes. URLs starting with ndaction:readbyte open the reader screen,
		// other ndaction: URLs go to the action dispatcher, and anything else opens in the browser
		// screen with a signed URL. indexOf(...) == 0 is the prefix test.
		final String sourceUrl = ZoneConfig.passThrough(strSourceUrl);

		// 书内跳转
		if (sourceUrl.indexOf("ndaction:readbyte") == 0) {
			Bundle bundle = new Bundle();
			bundle.putString(CODE_VISIT_URL, sourceUrl);
			if (params != null) {
				bundle.putAll(params);
			}
			Class<? extends Activity> clz = AppUtils.getStyleActivityClass(sourceUrl);
			boolean showNextInGroup = isInChangduActivityGroup();
			// Inside the group the reader starts as a group child. The history state is saved then
			// because this page stays in the group rather than pausing as a separate activity.
			if (showNextInGroup) {
				String childId = AbstractActivityGroup.ActivityGroupUtils
						.startActivityFromChild(this, clz, bundle,
							Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putString("activity_name", childId);
				historyState = styleHelper.getHistoryState();
			} else {
				Intent intent = new Intent(this, clz);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			GuideManager.notifyReaderOpened();
		} else {

			if (sourceUrl.indexOf("ndaction:") == 0) {
				String format="bookid=";
				if(!TextUtils.isEmpty(sourceUrl)
						&&sourceUrl.toLowerCase().contains(format)){
					String sourceUrlLower=sourceUrl.toLowerCase();
					int bookIdIndexStart=sourceUrlLower.indexOf(format);
					int bookIdIndexEnd=sourceUrlLower.indexOf("&", bookIdIndexStart+1);
					if(bookIdIndexStart>0&&bookIdIndexEnd>0){
						//将URL解码
						String adCodeBookId=sourceUrlLower.substring(bookIdIndexStart+7, bookIdIndexEnd);
						String	adCodeBookIdChinese=URLDecoder.decode(adCodeBookId);
					}
					int adCodeSiteIdIndexStart=sourceUrlLower.indexOf("siteid=");
					int adCodeSiteIdIndexEnd=sourceUrlLower.indexOf("&", adCodeSiteIdIndexStart+1);
					if(adCodeSiteIdIndexStart>0&&adCodeSiteIdIndexEnd>0){
						String adCodeSiteId= sourceUrlLower.substring(adCodeSiteIdIndexStart+7, adCodeSiteIdIndexEnd);

						adCodeSiteId=URLDecoder.decode(adCodeSiteId);
					}
				}

				// Each dispatch gets a new sequence id and the running flag is set first. The back
				// key clears that flag.
				ndActionRunning = true;
				ActionHandler handler = getNdActionHandler();

				//保存最后的id
				ndActionSeq++;

				NdActionDispatcher.create(StyleActivity.this)
						.dispatchWithClickId(null, sourceUrl, null,
							handler, true, ndActionSeq);
			} else {
				// Params from the click are merged into the bundle after the signed URL. A params
				// entry under CODE_VISIT_URL would replace it.
				Bundle bundle = new Bundle();
				bundle.putString(CODE_VISIT_URL, UrlUtils.signUrl(sourceUrl));
				if (params != null) {
					bundle.putAll(params);
				}
				boolean showNextInGroup = isInChangduActivityGroup();
				if (showNextInGroup) {
					AbstractActivityGroup.ActivityGroupUtils
							.startActivityFromChild(this,
									ShowInfoBrowserActivity.class, bundle,
									Intent.FLAG_ACTIVITY_NEW_TASK);
					if(styleHelper != null) {
						historyState = styleHelper.getHistoryState();
					}
				} else {
					Intent intent = new Intent(this,
							ShowInfoBrowserActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}

	public void incrementNewCount()
	{
		newCount++;
	}

	/**
	 * Only the 30001, 40006 and 40019 action URLs start anything. Any other URL is ignored. The
	 * position is written into the layout's shared click handler before the call, and each call
	 * passes that handler.
	 */
	private void openNdAction(final String sourceUrl, int position) {
		final Context activity = getParent() != null ? getParent()
				: mContext;
		PortalFormCallback callback = getStyleLayout().clickHandler;
		callback.position = position;
		if (sourceUrl.contains("actionid=30001")) {
			NdActionDispatcher.startReaduserdo((Activity) activity, sourceUrl, "",
					null, callback);
		}
		else if (sourceUrl.contains("actionid=40006")) {
			NdActionDispatcher.startReaduserdo((Activity) activity, sourceUrl, "",
					null, callback);
		}
		else if (sourceUrl.contains("actionid=40019")) {
			NdActionDispatcher.startReaduserdo((Activity) activity, sourceUrl, "",
					null, callback);
		}
	}

	private void refreshTitle() {
		styleHelper.setTitle(title);
		if (!TextUtils.isEmpty(title)) {
			updateLoadingState();
		}
	}

	private void refreshCommentCount() {
		styleHelper.setCommentCount(commentCount);
	}

	/**
	 * parseUrlParams runs first and takes bookIdParam from the id query parameter. parseIdFromUrl
	 * runs only as a fallback when that left it empty.
	 */
	private void initData() {
		dataLoader = new NetDataManager();
		drawablePuller = DrawablePulloverHolder.getPuller();

		visitUrl = getIntent().getStringExtra(StyleActivity.CODE_VISIT_URL);

		parseUrlParams();

		if(TextUtils.isEmpty(bookIdParam)){
			parseIdFromUrl();
		}
		title = getIntent().getStringExtra(PARAM_KEY_TITLE);
		fromUsergrade = getIntent().getBooleanExtra(
				PARAM_KEY_FROM_USERGRADE, false);

		// "打开书籍详情页";
		if (!TextUtils.isEmpty(visitUrl)
				&& visitUrl.contains("actionid=8001")) {
			AnalyticsHelper.reportUmengEventWithLabel(
					StyleActivity.this, "SJXQ-000", "打开书籍详情页");
			Changdu.setBottomBarVisibility(this, View.GONE);
			styleHelper.setBottomMenuVisible(true);
		}
		if(!TextUtils.isEmpty(visitUrl)) {
			NdAction.ActionData actionData = NdAction.ActionData.parse(visitUrl);
			if(actionData != null) {
				// If getParams() yields null, the NullPointerException is caught and pos stays
				// null. Non-action URLs read pos from the query string instead.
				Object obj = null;
				try {
					obj = actionData.getParams().get("pos");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				if(obj != null)
					styleHelper.setClickTrackPosition(obj.toString());
			} else {
				Uri uri = Uri.parse(visitUrl);
				if(uri != null) {
					String pos = uri.getQueryParameter("pos");
					if(!StringUtil.isEmpty(pos)) {
						styleHelper.setClickTrackPosition(pos);
					}
				}
			}
		}
	}

	/**
	 * The listeners and loaders must be attached before loadPage, otherwise the load callbacks and
	 * clicks of the first page would not reach this activity.
	 */
	private void initView() {
		refreshTitle();
		if (fromUsergrade) {
			styleHelper.setEdgeRightView(R.string.change_label);
		}
		styleHelper.setStyleListener(styleListener);
		styleHelper.setDrawablePullover(drawablePuller);
		styleHelper.setDataPullover(dataLoader);
		styleHelper.setOnStyleClickListener(formClickListener);
		styleHelper.setModelCode(getIntent().getIntExtra("PARAM_MODEL_CODE",0));
		styleHelper.loadPage(visitUrl, false);
	}

	// 从地址中截取bookID，用"&id="之后的第一个&做切割
	private void parseIdFromUrl() {
		String targetStr = "&id=";
		if(!TextUtils.isEmpty(visitUrl)
				&& visitUrl.contains(targetStr)) {
			String sourceUrl = visitUrl;
			int start = sourceUrl.indexOf(targetStr);
			int end = sourceUrl.indexOf("&",start + 1);
			if(end <= 0) {
				end = sourceUrl.length();
			}
			bookIdParam = sourceUrl.substring(start, end);
			if(!TextUtils.isEmpty(bookIdParam)){
				bookIdParam = bookIdParam.replace(targetStr,"");
			}
		}
	}

	// 解析传递的参数，主要用于解析详情页URL获取id
	private void parseUrlParams() {
		if (!TextUtils.isEmpty(visitUrl)) {
			String parseUrl = visitUrl;
			if (parseUrl.contains("ndaction:")) {
				NdAction.ActionData actionData = NdAction.ActionData
						.parse(parseUrl);
				if(actionData!=null){
					if (actionData.getUrl() != null && !actionData.getUrl().isEmpty()) {
						parseUrl = actionData.getUrl();
					}
				}
			}
			Uri uri;
			try {
				uri = Uri.parse(parseUrl);
				bookIdParam = uri.getQueryParameter("id");
				String isHideShare = uri.getQueryParameter("ishideshare");
				shareVisible = !TextUtils.isEmpty(isHideShare) && isHideShare.equals("1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void findCommentFormIndex() {
		ArrayList<ProtocolData.PortalForm> list = styleHelper.getFormList();
		for (int i = 0; i < list.size(); ++i) {
			if (list.get(i).style == NdDataConst.FormStyle.COMMENT.value) {
				break;
			}
		}
	}

	/**
	 * Reads from the current intent, which onNewIntent replaces.
	 */
	public int getModelCode()
	{
		return getIntent().getIntExtra("PARAM_MODEL_CODE",0);
	}

	StyleLayout.StyleLoadListener styleListener = new StyleLayout.StyleLoadListener() {

		// The error-title string is shown until onLoadComplete replaces it with the real title.
		// The host bar is brought back while loading.
		@Override
		public void onLoadStart(ProtocolData.Response_8001 response8001Data) {
			title = getResources().getString(R.string.error_title);
			refreshTitle();
			showBar();
			WizardGuide.show(StyleActivity.this, styleHelper.getRootView(), WizardGuide.WizardType.back_right);
		}

		// A null response changes nothing. A response without forms only shows its error message.
		// Otherwise the first item of the first form decides the page mode, and the flags set here
		// drive the rest of the class.
		@Override
		public void onLoadComplete(ProtocolData.Response_8001 response8001Data) {
			if(response8001Data==null){
				return ;
			}
			title = response8001Data.title;
			if (response8001Data.formList == null) {
				if (!TextUtils.isEmpty(response8001Data.errMsg)) {
					ToastHelper.queueShortText(response8001Data.errMsg);
				}
				return;
			}
			if (response8001Data.formList != null && response8001Data.formList.get(0) != null && response8001Data.formList.get(0).dataItemList != null)
			{
				// A first item of style 50 turns on the scroll-to-top control.
				if(response8001Data.formList.get(0).dataItemList.size()>0 && response8001Data.formList.get(0).dataItemList.get(0) instanceof ProtocolData.PortalItem_Style50) {
					styleHelper.bindScrollToTop();
				}
				try {
					if (response8001Data.formList.get(0).dataItemList.size()>0) {
						baseItem = response8001Data.formList.get(0).dataItemList.get(0);
						// Style 9 is a comment thread. Control 0 gives the comment action URL and
						// the count, and control 1 gives the upvote URL and the page count. A
						// non-numeric caption throws inside Integer.valueOf, and the outer catch
						// then skips every later mode step.
						if(baseItem instanceof ProtocolData.PortalItem_Style9) {
							hasStyle9 = true;
							//通知显示浮窗
							SuspendingViewManager.getInstance().notifyShow();
							bug5497Workaround = AndroidBug5497Workaround.assistActivity(StyleActivity.this);
							isStyle10 = false;
						    response9002 = new ProtocolData().new Response_9002(response8001Data.data);
							response8001Data.data = null;
							if(response9002 != null){
							    sourceUrl = response9002.controls.get(0).href;
							    secondUrl = response9002.controls.get(1).href;
									commentCount = Integer
											.valueOf(response9002.controls.get(0).caption);
									pageCount = Integer
											.valueOf(response9002.controls.get(1).caption);

									// 点赞功能
									styleHelper.setUpvoteTag(secondUrl);

									// 阅读url
									String sourceUrl2 = NdAction.ActionData.parse(sourceUrl).getParam("readuserdo_url");
									styleHelper.setSendTag(sourceUrl2);
									replyTarget.setValue(sourceUrl2);
									// 评论排序
									sortOrder = response9002.isSortAsc;
									try{
										refreshCommentCount();
									}catch(Throwable ex)
									{
										Logger.d(ex);
									}
								styleHelper.setUpvoteSelected(((ProtocolData.PortalItem_Style9) baseItem).hasUpVote == 1);
						    }
						}
						else if(baseItem instanceof ProtocolData.PortalItem_Style10) {
							String buttonAction = response8001Data.buttonAction;
							styleHelper.setRewardTag(buttonAction);
							isStyle10 = true;
							styleHelper.showFensButton();
							hasStyle9 = false;
						}
						else {
							styleHelper.hideFensButton();
							hasStyle9 = false;
							isStyle10 = false;
						}
						if(baseItem instanceof ProtocolData.PortalItem_Style58) {
							title = response8001Data.title;
							isStyle58 = true;
							final ProtocolData.PortalItem_Style58 style58 = (ProtocolData.PortalItem_Style58)baseItem;
							// The right text button opens the style-58 add-comment link through
							// the layout's click handler.
							styleHelper.setRightTextButton(style58.AddCommentWord, new View.OnClickListener() {
								@SensorsDataInstrumented
								@Override
								public void onClick(View v) {
									PortalFormCallback callback = getStyleLayout().clickHandler;
 									NdActionDispatcher.startReaduserdo(StyleActivity.this, style58.AddCommentLink, "",
											null,callback);
									SensorsDataAutoTrackHelper.trackViewOnClick(v);
								}
							});
						}
						else {
							isStyle58 = false;
						}

						if (baseItem instanceof ProtocolData.PortalItem_Style8) {
							isStyle8 = true;
							// 显示分享引导标签
							if (response8001Data.firstShare && AppUtils.isShareTip() && ShareApiProvider
									.isShareSupported(StyleActivity.this)) {
								styleHelper.setShareTipVisible(true);
								AppUtils.clearShareTip();
							} else {
								styleHelper.setShareTipVisible(false);
							}
							styleHelper.applyLayoutMode(true);
							style8 = (ProtocolData.PortalItem_Style8)baseItem;
							styleHelper.setCollectSelected(style8.hasCollect == 1);
							styleHelper.setCollectCount(style8.collectNum);
							shareTitle = style8.title;
							shareImage = style8.img;
							bookId = style8.resID;
							// Takes the intro and share link from the first style-5 form whose
							// first item is a style-5 item, then builds the share data at once.
							for (ProtocolData.PortalForm pForm: response8001Data.formList) {
								if (pForm.style == 5) {
									ArrayList<ProtocolData.PortalItem_BaseStyle> itemList = pForm.dataItemList;
									if (itemList != null && itemList.size() > 0) {
										ProtocolData.PortalItem_BaseStyle firstItem = pForm.dataItemList.get(0);
										if(firstItem instanceof ProtocolData.PortalItem_Style5){
											ProtocolData.PortalItem_Style5 item = (ProtocolData.PortalItem_Style5)firstItem;
											shareIntroduce = item.introduce;
											shareLink = item.ShareLink;
											break;
										}
									}
								}
							}

							shareContent();

							ArrayList<ProtocolData.PortalForm> formList = response8001Data.formList;
							// The bottom bar comes from the first item of the last form. The loop
							// keeps the count of the last 30001 tab, and an empty item list calls
							// bindStyle19 with toggle false, which brings the host bar back.
							ProtocolData.PortalForm lastForm = formList.get(formList.size() - 1);
							ProtocolData.PortalItem_BaseStyle baseStyle19 = lastForm.dataItemList.get(0);
							if(baseStyle19 instanceof ProtocolData.PortalItem_Style19){
								style19 = (ProtocolData.PortalItem_Style19)baseStyle19;
								if(style19.items != null && style19.items.size() > 0){
									for(int i=0 ; i<style19.items.size() ; i++ ){
										if(style19.items.get(i).actionUrl.contains("actionid=30001")){
											newCount = style19.items.get(i).newCount;
										}
									}
 									bindStyle19(style19, true, true);

								}else{
									bindStyle19(style19, false, false);
								}
							}

							//评论跳转
							getStyleLayout().setScrollToCommont(scrollToComment);
							scrollToComment = false;
							loadComments();
						} else {
							isStyle8 = false;
						}
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
				// headButton 1 swaps search for the right label and keeps buttonAction, which
				// onLoginStateChange later opens.
				if (response8001Data.headButton == 1) {
					styleHelper.setSearchVisible(false);
					buttonAction = response8001Data.buttonAction;
					styleHelper.setEdgeRightView(R.string.title_old_subject);
				}
				refreshTitle();
				updateShareButtons();
				WizardGuide.show(StyleActivity.this, styleHelper.getRootView(), WizardGuide.WizardType.back_right);
				// The comment notice window is created once and shown again after each style-8
				// load when the resource flag is on.
				if (isStyle8&&ResourceUtil.getBoolean2(R.bool.is_use_book_detail_comment_notify)) {
					if(commentNotifier == null) {
						commentNotifier = CommentFloatWindow.create();
					}
					commentNotifier.show(StyleActivity.this, response8001Data.unReadReply, bookId);
				}
			}
		}
	};
	private int pageCount;

	/**
	 * Clicks on forms with an empty URL are ignored. The rest go through openUrl with the form's
	 * extra params.
	 */
	private SuperStyleView.StyleClickListener formClickListener = new SuperStyleView.StyleClickListener() {
		@Override
		public void onStyleClick(NdDataConst.FormStyle style, String url, View view, Bundle params) {
			if (!TextUtils.isEmpty(url)) {
				openUrl(url, params);
			}
		}
	};

	private void loadComments() {
		if(null!=styleHelper){
			styleHelper.handleDetailAction(visitUrl);
		}
	}

	public StyleLayout getStyleLayout() {
		return styleHelper.getStyleLayout();
	}

	@Override
	public View getRootView() {
		return styleHelper.getRootView();
	}

	public String getBookId() {
		return bookId;
	}

	/**
	 * Takes one of three exits. Inside a group with the activity stack disabled and this child not
	 * resumable, the group switches to BookStoreActivity with CLEAR_TOP instead of closing. With
	 * the stack enabled it is a plain finish. Otherwise the main screen is launched first when
	 * finishToStore is set, and exceptions from finish are swallowed.
	 */
	@Override
	public void finish() {
		hideHeaderButton();
		hideBarIfNeeded();
		if (!ActivityStack.getInstance().enabled
				&& !AbstractActivityGroup.ActivityGroupUtils.canActivityResume(this)
				&& isInChangduActivityGroup()) {
			AbstractActivityGroup.ActivityGroupUtils.setPendingClassName(this);
			try {
				AbstractActivityGroup.ActivityGroupUtils.startActivityFromChildNoBundle(this,
						BookStoreActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (ActivityStack.getInstance().enabled) {
			super.finish();
		} else {
			if (finishToStore) {
				AppUtils.launchMain(this, true);
			}
			try {
				super.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefreshData() {
		// Shows the privacy dialog, restores the host bar and then closes the page.
		AppUtils.showPrivacyDialog(this);

		hideHeaderButton();
		hideBarIfNeeded();
		finish();
	}

	@Override
	public void onReload(boolean reset, boolean keepState) {
		super.onReload(reset, keepState);
		styleHelper.reload(reset, keepState);
	}

	@Override
	public void onDataLoaded() {
		// Hands the reply target to the panel. It runs after a post, on the refresh operation, on
		// the back key and before a sort change.
		if(null!=styleHelper){
			styleHelper.onCommentSent(replyTarget);
		}
	}

	@Override
	public void onPullRefresh() {

		if (style8 == null)
			return;

		// The selection is flipped before the request, and the current hasCollect is sent as the
		// action's argument.
		styleHelper.setCollectSelected(style8.hasCollect == 0);
		if (style8.hasCollect == 0){
			AnalyticsHelper.reportUmengEventWithLabel(
					this, "SJXQ-SC-001", "书籍详情-收藏");

		}
		NdActionDispatcher.startReaduserdo(StyleActivity.this, style8.collectAction,
				String.valueOf(style8.hasCollect),
				null, new ReaduserdoNdAction.ReadUserDoListener() {
					@Override
					public void onReadUserDoFail(ProtocolData.Response_7001 response7001) {
						try {
						int collectNum = 0;
						if (!StringUtil.isEmpty(style8.collectNum)) {
							collectNum = Integer.valueOf(style8.collectNum);
						}
						// Worked example: a failure with collectNum "0" gives -1, which is floored
						// to "0". A non-numeric count is caught, leaving the text unchanged while
						// the selection still resets.
						collectNum--;
						if (collectNum <= 0) {
							style8.collectNum = "0";
						} else {
							style8.collectNum = String.valueOf(collectNum);
						}
						styleHelper.setCollectCount(style8.collectNum);
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
						styleHelper.setCollectSelected(false);
						style8.hasCollect = 0;
					}

					@Override
					public void onReadUserDoSuccess(ProtocolData.Response_7001 response7001) {
						try {
						int collectNum = 0;
						if (!StringUtil.isEmpty(style8.collectNum)) {
							collectNum = Integer.valueOf(style8.collectNum);
						}
						// Worked example: success with "5" stores "6". Success always marks the
						// book as collected, and failure always marks it as not collected.
						collectNum++;
						style8.collectNum = String.valueOf(collectNum);
						styleHelper.setCollectCount(style8.collectNum);
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
						styleHelper.setCollectSelected(true);
						style8.hasCollect = 1;
					}
				});

	}

	@Override
	public void onLoginStateChange() {
		// A header action kept from onLoadComplete takes priority. Without one, only pages opened
		// from the user-grade entry start the login screen for a result.
		if (!StringUtil.isEmpty(buttonAction)) {
			openUrl(buttonAction, null);
		} else {
			if (fromUsergrade) {
				final Intent intent = new Intent(this,
						UserLoginActivity.class);
				intent.putExtra("is_from_person",
							true);
				startActivityForResult(intent,
						59768);
			}
		}
	}

	@Override
	public void onTokenExpired() {
		SearchHelper.startSearchActivity(StyleActivity.this, null);
	}

	@Override
	public void onRefreshLayout() {
		onDataLoaded();

		// Worked example: sortOrder 0 becomes 1, and the reload replaces any "isasc=" followed by
		// one digit with "isasc=1". The history state is cleared so the reloaded list starts from
		// the top.
		sortOrder = 1 - sortOrder;
		getStyleLayout().setmHistoryState(null);
		getStyleLayout().reloadWithParamLists(false, false, new String[]{"isasc=" + sortOrder}, new String[]{"isasc=\\d"});
	}

	public long getNdActionSeq() {
		return ndActionSeq;
	}

	@Override
	public void onUpvoteClick(View v) {
		CommentItemCreator3.handleActionClick(v);
	}

	// 标题右侧打赏按钮实现
	@Override
	public void doReward(View v){
		Object sourceObject = v.getTag();
		if (sourceObject == null) {
			return;
		}
		String sourceUrl = (String) sourceObject;
		NdActionDispatcher.startReaduserdo(StyleActivity.this, sourceUrl,"",null, new ReaduserdoNdAction.ReadUserDoListener() {
			@Override
			public void onReadUserDoSuccess(ProtocolData.Response_7001 response7001) {
				onReload(false, true);
			}

			@Override
			public void onReadUserDoFail(ProtocolData.Response_7001 response7001) {
			}
		});
	}

	@Override
	public void onPortalItemClick(final ProtocolData.PortalItem_Style19_Child item) {
		if (item == null)
			return;

		// Maps bar types to click positions: 1 to 2, 2 to 1, 3 to 4 and 4 to 6. Types 6 and 8
		// dispatch with no listener, and any other type is ignored.
		switch (item.type) {
			case 1: {
				// 打赏
				Analytics.logEventWithValue(StyleActivity.this, "80010", "书籍详情_打赏");
				AnalyticsHelper.reportUmengEventWithLabel(
						StyleActivity.this, "SJXQ-DS-001", "书籍详情-底部打赏");
				openNdAction(item.actionUrl, 2);
				break;
			}
			case 2: // 评论
				Analytics.logEventWithValue(StyleActivity.this, "80009", "书籍详情_评论/发表评论");
				AnalyticsHelper.reportUmengEventWithLabel(
						StyleActivity.this, "SJXQ-PL-000", "书籍详情-底部评论图标");

				// The first comment tap only scrolls smoothly to the comments and sets the flag. A
				// tap once scrolled records the track path and opens the comment action.
				if(getStyleLayout().scrolledToComment) {
					saveTempTrackPath(60030000);
					reportTrackPositionAbsolute(60030000);

					openNdAction(item.actionUrl, 1);

				} else {
					getStyleLayout().scrollToCommentSmooth();
					getStyleLayout().scrolledToComment = true;
				}
				break;
			case 3:
				openNdAction(item.actionUrl, 4);
				break;
			case 4: // 送礼
				Analytics.logEventWithValue(StyleActivity.this, "80011", "书籍详情_送礼");
				openNdAction(item.actionUrl, 6);
				break;
			case 6:
			{
				// 购买
				Analytics.logEventWithValue(StyleActivity.this, "80066", "书籍详情-批量购买");
				AnalyticsHelper.reportUmengEventWithLabel(
						StyleActivity.this, "SJXQ-XZ-001", "书籍详情-下载");
				AnalyticsReporter.reportClickPositionTime(60060000L);
				NdActionDispatcher.startReaduserdo(StyleActivity.this, item.actionUrl,"",null,null);
				break;
			}
			case 8:
				NdActionDispatcher.startReaduserdo(StyleActivity.this, item.actionUrl,"",null,null);
				break;
		}
	}

	@Override
	public void onUserInfoUpdate(String submitUrl, final String content)
	{
	// The waiting indicator is shown only if it is not already up, and each early return below
	// hides it.
	if (!isWaiting())
		showWaiting(false,1,true);
		AnalyticsApi analytics = AnalyticsRegistry.getAnalytics();
		byte[] formData = null;
		analytics.onEvent(this, "do_comment", null);

		final String toName = replyTarget.getValue();
		if (!TextUtils.isEmpty(toName)) {
			submitUrl += "&toName=" + URLEncoder.encode(toName);
		}

		// Content is rejected when empty or whitespace-only, or longer than 1000 characters. Each
		// rejection shows a centred toast and returns before any request.
		if (TextUtils.isEmpty(submitUrl)) {
			ToastHelper.showCustomRes(R.string.reply_comment_url_empty,Gravity.CENTER, Toast.LENGTH_SHORT);
			hideWaiting();
			return;
		}
		//新发送评论的标记
		submitUrl += "&isNewComment=1";
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			ToastHelper.showCustomRes(R.string.reply_comment_content_empty,Gravity.CENTER, Toast.LENGTH_SHORT);
			hideWaiting();
			return;
		}

		if (content.length() > 1000) {
			ToastHelper.showCustomRes(R.string.comment_content_max_hint,Gravity.CENTER, Toast.LENGTH_SHORT);
			hideWaiting();
			return;
		}

		// The commentid is taken from the submit URL's own parameters. The content travels
		// URL-encoded in the request body, and the query is shortened and signed separately.
		final HashMap<String, String> params = NetWriter.splitParameters(submitUrl);
		try {
			formData = UrlHelper.buildQuery(new UrlHelper.UrlParam("content",
					URLEncoder.encode(content)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String shortUrl = UrlUtils.signUrlShort(submitUrl);

		final ProtocolData.PortalItem_Style9_Child newPortItem = new ProtocolData.PortalItem_Style9_Child();
		final ProtocolData.PortalForm newTargetForm = ProtocolData.getInstance().new PortalForm();

		newPortItem.commentID = params.get("commentid");
		newPortItem.userName = UserSession.getUser()!= null? UserSession.getUser().getNickName(): "";
		newPortItem.content = content;
		newPortItem.toName = toName;
		newPortItem.replyHref = "ndaction:readuserdo(" + submitUrl + ",12)";

		ArrayList<ProtocolData.PortalItem_BaseStyle> items = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
		newTargetForm.dataItemList = items;
		items.add(newPortItem);

		new NetDataManager().submitPullWithBytes(DataSourceType.ACT, 7001, shortUrl,
				ProtocolData.Response_7001.class, null, null, new DataListener<ProtocolData.Response_7001>() {

				@Override
				public void onPulled(int reaultFlag, final ProtocolData.Response_7001 data, DataResult dataResult) {
					hideWaiting();
					ToastHelper.queueShortText(data.errMsg);

					// The local list is updated only when the post succeeded with actionNewStatus
					// 1. A 10003 state opens the login screen instead.
					if (data.resultState == 10000) {
						// 只有审核通过的评论，发表评论后刷新本地列表
						if (data.actionNewStatus == 1) {
							//发表评论后，输入框自动清空
							replyTarget.setExtra("");
							styleHelper.setCommentText("");
							onDataLoaded();
							Bundle bundle = new Bundle();

							ProtocolData.PortalItem_BaseStyle baseStyle = null;
							try {
								baseStyle = data.formList.get(0).dataItemList.get(0);
								if (baseStyle instanceof ProtocolData.PortalItem_Style9){
									ProtocolData.PortalItem_Style9 portItem = (ProtocolData.PortalItem_Style9) baseStyle;
									if(!portItem.commentID.equals(newPortItem.commentID)){
										portItem.replyHref = portItem.replyHref.replace("commentid="+portItem.commentID, "commentid="+newPortItem.commentID);
										newPortItem.replyHref = portItem.replyHref;
										newPortItem.href = portItem.href;
										newPortItem.commentID = portItem.commentID;
										newPortItem.toName = portItem.toName;
									}
								}
							} catch (Throwable e) {
								// 返回数据格式不符时忽略
							}
							bundle.putSerializable("action_data", data);

							ArrayList<ProtocolData.PortalForm> formlist = styleHelper.getFormList();
							//评论数量加1
							commentCount++;
							refreshCommentCount();
							ProtocolData.PortalForm form = formlist.get(formlist.size() - 1);
							ProtocolData.PortalItem_BaseStyle bs =  form.dataItemList.get(0);
							if( bs instanceof  ProtocolData.PortalItem_Style9){
								ProtocolData.PortalItem_Style9 ps9 = (ProtocolData.PortalItem_Style9)bs;
								//发送评论成功后把模板9的空评论项去除掉
								if("".equals(ps9.commentID) && "".equals(ps9.content))
								{
									form.dataItemList.remove(0);
								}
							}
							// && binds tighter than ||. Examples: commentCount 21 gives 20 % 20 ==
							// 0, so the comment is inserted. commentCount 8 with 6 items gives a
							// partial page and a gap of 1, so it is inserted. commentCount 45 with
							// 40 items fails both tests, so the list is left alone.
							if((commentCount - 1) % 20 == 0
									|| form.dataItemList.size() % 20 != 0
									&& (commentCount - 1) - form.dataItemList.size() < 20)
							{
								// Descending order (0) puts the new comment first. Ascending or
								// unknown order appends it.
								if(sortOrder == 0){//降序
									form.dataItemList.add(0, baseStyle);
								}else if(sortOrder == 1){//升序
									form.dataItemList.add(baseStyle);
								}else{
									form.dataItemList.add(baseStyle);
								}
								styleHelper.refresh();
							}

							ArrayList<ProtocolData.PortalForm> forms = new ArrayList<ProtocolData.PortalForm>();
							data.formList = forms;
							forms.add(newTargetForm);
							bundle.putString("command_id", params.get("commentid"));
							ActivityCallbackRegistry.getInstance().dispatch(params.get("commentid"), bundle);
							ActivityCallbackRegistry.getInstance().dispatch("comment_callback", bundle);
						}

					} else if (data.resultState == 10003) {
						Intent intent = new Intent(StyleActivity.this, UserLoginActivity.class);
						startActivity(intent);
					}
				}

				@Override
				public void onError(int id, int errorCode, DataResult dataResult) {
					ToastHelper.showCustomRes(R.string.net_connect_error,Gravity.CENTER, Toast.LENGTH_SHORT);
					hideWaiting();
				}

				@Override
				public void onException(int id, int errorCode, DataResult dataResult, Throwable exception) {
					DataListenerHelper.notifyException(this, id, errorCode, dataResult, exception);
				}
			}, formData);
	}

	public ActionHandler getNdActionHandler(){
		return null;
	}

	/**
	 * A fling-to-exit finishes the page and reports the gesture as handled.
	 */
	@Override
	public boolean onFlingExitExcute() {
		finish();
		return true;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		// Back clears the reply state, hides the waiting indicator, resets the running flag and
		// restores the host bar before finishing. Other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			onDataLoaded();
			hideWaiting();
			ndActionRunning = false;

			hideHeaderButton();
			hideBarIfNeeded();
			finish();
			consumed = true;
			break;
		}

		if (!consumed){
			return super.onKeyDown(keyCode,event);
		}

		return consumed;
	}

	@Override
	public View findViewById(int id) {
		// Inside the group, the panel's root was never set as the content view, so lookups search
		// the panel instead.
		if (isInChangduActivityGroup()) {
			return styleHelper.findViewById(id);
		} else {
			return super.findViewById(id);
		}
	}
}
