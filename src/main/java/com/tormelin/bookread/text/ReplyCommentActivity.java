/*
 * Hosts a screen where the user writes a reply to a comment, opened with an action URL and an
 * optional target user name as intent extras. The send button in the navigation bar checks the
 * network and possibly real-name status, then submitComment validates the text, builds a signed
 * request URL and posts the URL-encoded content through NetDataManager. The network listener never
 * touches views directly: it posts messages to ReplyResultHandler, which toasts the result and, on
 * success, schedules finish through CloseHandler. Leaving with unsent text, by back key, left
 * button or fling, first shows dialog 0 to confirm discarding it. All three handlers hold the
 * activity weakly, and onDestroy clears their queues.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.SmileyView;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.RealNameCheck;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.request.UrlHelper;
import com.tormelin.skin.SkinManager;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ReplyCommentActivity extends BaseActivity {
	/** 直接回复--》 回复用户评论 */
	public static final String ACTION_URL_KEY = "ndAction_url";
	/**
	 * Optional user being replied to; when present it is appended to the request URL as toName and
	 * shown in the input hint.
	 */
	public static final String ACTION_USERNAME_KEY = "ndAction_username";
	public static final String REPLY_CALLBACK_KEY = "replay_comment_callback";

	/**
	 * The what codes shared by ReplyResultHandler and CloseHandler; handleReplyResult has no case
	 * for MSG_LOGIN_REQUIRED, so that message only hides the waiting indicator.
	 */
	private static final int MSG_REPLY_SUCCESS = 0;
	private static final int MSG_REPLY_FAILED = 1;
	private static final int MSG_FINISH = 2;
	private static final int MSG_LOGIN_REQUIRED = 3;

	private String actionUrl;
	private String targetUserName;
	private View rootView;
	/**
	 * Reused on every submission; each successful reply is wrapped in this form and attached to
	 * the response dispatched under the comment id.
	 */
	private ProtocolData.PortalForm portalForm = ProtocolData.getInstance().new PortalForm();
	private ProtocolData.PortalItem_Style9_Child commentItem = new ProtocolData.PortalItem_Style9_Child();
	private SmileyView smileyView;
	private View smileyContainer;
	private ImageView smileyToggleIcon;
	private NavigationBar navigationBar;

	/**
	 * Counted in Java chars by submitComment: 1000 passes, 1001 is rejected with a toast.
	 */
	public static final int MAX_CONTENT_LENGTH = 1000; // 最大回复长度

	private SmileyHandler smileyHandler = new SmileyHandler(this);
	private ReplyResultHandler resultHandler = new ReplyResultHandler(this);
	private CloseHandler closeHandler = new CloseHandler(this);

	/**
	 * Shows the smiley panel when its message arrives, delayed so the soft keyboard can close
	 * first; the weak reference lets a pending message outlive the activity without keeping it
	 * alive.
	 */
	private static class SmileyHandler extends Handler {
		private final WeakReference<ReplyCommentActivity> activityRef;

		public SmileyHandler(ReplyCommentActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() != null) {
				activityRef.get().showSmiley();
			}
		}
	}

	/**
	 * Moves reply results from the network callback onto this handler's looper before
	 * handleReplyResult touches views.
	 */
	private static class ReplyResultHandler extends Handler {
		private final WeakReference<ReplyCommentActivity> activityRef;

		public ReplyResultHandler(ReplyCommentActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() != null) {
				activityRef.get().handleReplyResult(msg);
			}
		}
	}

	/**
	 * Runs the delayed finish; posting it lets the keyboard hide before the activity closes.
	 */
	private static class CloseHandler extends Handler {
		private final WeakReference<ReplyCommentActivity> activityRef;

		public CloseHandler(ReplyCommentActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() != null) {
				activityRef.get().handleFinishMessage(msg);
			}
		}
	}

	// 表情控件焦点变化
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		// Gaining focus while the smiley panel is open closes the panel and resets the toggle
		// icon, so the keyboard and panel don't show together.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && smileyView.isSmileyVisible()) {
				smileyToggleIcon.setImageResource(R.drawable.smiley_tip_normal);
				smileyView.setShow(false);
			}
		}
	};

	/**
	 * Non-empty text asks for confirmation through dialog 0; otherwise the keyboard is hidden and
	 * finish is posted 200 ms later.
	 */
	private void confirmExit() {
		EditText et = (EditText) findViewById(R.id.editText_content);
		String content = et.getText().toString();
		if (!StringUtil.isEmpty(content)) {
			showDialog(0);
		} else {
			AppUtils.hideKeyboard(rootView);
			closeHandler.sendEmptyMessageDelayed(MSG_FINISH, 200);
		}
	}

	/**
	 * Consumes the back key so a reply in progress is never dropped without the confirm dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleFinishMessage(Message msg) {
		switch (msg.what) {
		case MSG_FINISH:
			finish();
			break;
		}
	}

	/**
	 * Fling-to-exit is allowed only when the input is empty; otherwise it shows the same discard
	 * dialog and blocks the gesture.
	 */
	@Override
	public boolean isNeedExcuteFlingExit() {
		EditText et = (EditText) findViewById(R.id.editText_content);
		String content = et.getText().toString();
		if (!StringUtil.isEmpty(content)) {
			showDialog(0);
			return false;
		} else
			return true;
	}

	private void showSmiley() {
		smileyView.setShow(true);
	}

	/**
	 * The waiting indicator is hidden for every message code before the switch; success sets
	 * RESULT_OK so the caller can tell a reply was posted.
	 */
	private void handleReplyResult(Message msg) {
		hideWaiting();
		switch (msg.what) {
		case MSG_REPLY_SUCCESS:
			ToastHelper.showCustomRes(R.string.reply_successed, Gravity.CENTER, Toast.LENGTH_SHORT);
			AppUtils.hideKeyboard(rootView);
			setResult(Activity.RESULT_OK);
			closeHandler.sendEmptyMessageDelayed(MSG_FINISH, 200);
			break;

		// Uses the server's text when one was passed in msg.obj and falls back to the generic
		// failure string when it is null or empty, as it is for onError.
		case MSG_REPLY_FAILED:
			String message = (String) msg.obj;
			if (TextUtils.isEmpty(message))
				ToastHelper.showCustomRes(R.string.reply_failed, Gravity.CENTER, Toast.LENGTH_SHORT);
			else
				ToastHelper.showTextTimed(message, Gravity.CENTER, Toast.LENGTH_SHORT);
			break;
		}
	}


	/**
	 * The input is disabled and the waiting indicator shown while the request is prepared; every
	 * early return below undoes both.
	 */
	private void submitComment() {
		findViewById(R.id.editText_content).setEnabled(false);
		final String actionUrl = this.actionUrl;
		if (!isWaiting())
			showWaiting(false, 1, true);
		EditText et = (EditText) rootView.findViewById(R.id.editText_content);
		String content = et.getText().toString();

		// The trim check rejects whitespace-only text, which the send button's emptiness check may
		// let through.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			ToastHelper.showCustomRes(R.string.reply_comment_content_empty, Gravity.CENTER, Toast.LENGTH_SHORT);
			hideWaiting();
			findViewById(R.id.editText_content).setEnabled(true);
		} else {
			String targetUrl = actionUrl;
			if (!TextUtils.isEmpty(targetUserName)) {
				if (targetUrl.contains("?")) {
					targetUrl += "&";
				} else
					targetUrl += "?";
				targetUrl += "toName=" + URLEncoder.encode(targetUserName);
			}
			// The length check runs after the URL is built but before anything is stored or sent.
			if (content.length() > MAX_CONTENT_LENGTH) {
				ToastHelper.showCustomRes(R.string.comment_content_max_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
				hideWaiting();
				findViewById(R.id.editText_content).setEnabled(true);
				return;
			}

			// Parameters come from the unmodified actionUrl, so toName is not among them;
			// commentid keys both the stored item and the second callback dispatch.
			final HashMap<String, String> params = NetWriter.splitParameters(this.actionUrl);

			commentItem.commentID = params.get("commentid");
			String userName = UserSession.getUser() != null ? UserSession.getUser().getNickName() : "";
			commentItem.userName = userName;
			commentItem.content = content;
			commentItem.toName = targetUserName;
			// Stores an action string so the displayed reply can itself be replied to, wrapping
			// the toName-extended URL.
			commentItem.replyHref = "ndaction:readuserdo(" + targetUrl + ",12)";
			portalForm.dataItemList = new ArrayList<>();
			portalForm.dataItemList.add(commentItem);

			// The content is sent in the request body, not the URL; if building the query throws,
			// body stays null and is still passed to the request.
			byte[] body = null;
			try {
				body = UrlHelper.buildQuery(new UrlHelper.UrlParam("content", URLEncoder.encode(content)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			AnalyticsRegistry.getAnalytics().onEvent(this, "do_comment", null);

			// The signed form of targetUrl is what goes to the server under request type 7001.
			String enc = UrlUtils.signUrlShort(targetUrl);
			NetDataManager netDataManager = new NetDataManager();

			netDataManager.submitPullWithBytes(DataSourceType.ACT, 7001, enc,
					ProtocolData.Response_7001.class, null, null, new DataListener<ProtocolData.Response_7001>() {

						@Override
						public void onPulled(int requestId, ProtocolData.Response_7001 response, DataResult result) {
							// Result state 10000 with actionNewStatus 1 counts as success; 10000
							// with any other status fails using response.message, while other
							// states fail using response.errMsg.
							if (response.resultState == 10000) {
								if (response.actionNewStatus == 1) {
									resultHandler.sendEmptyMessage(MSG_REPLY_SUCCESS);
									Bundle bundle = new Bundle();
									bundle.putSerializable("action_data", response);
									ActivityCallbackRegistry.getInstance().dispatch(REPLY_CALLBACK_KEY, bundle);
									// The first dispatch has already run when formList and
									// command_id are added, so only the commentid listeners get
									// the same bundle after these lines have added both.
									response.formList = new ArrayList<>();
									response.formList.add(portalForm);
									bundle.putString("command_id", params.get("commentid"));
									ActivityCallbackRegistry.getInstance().dispatch(params.get("commentid"), bundle);
								} else {
									Message message = resultHandler.obtainMessage(MSG_REPLY_FAILED, response.message);
									resultHandler.sendMessage(message);
								}
							} else if (response.resultState == 10003) {
								resultHandler.sendEmptyMessage(MSG_LOGIN_REQUIRED);
								Intent intent = new Intent(ReplyCommentActivity.this, UserLoginActivity.class);
								startActivity(intent);
							} else {
								Message message = resultHandler.obtainMessage(MSG_REPLY_FAILED, response.errMsg);
								resultHandler.sendMessage(message);
							}
						}

						// Transport errors carry no text, so handleReplyResult shows the generic
						// failure string.
						@Override
						public void onError(int requestType, int resultCode, DataResult errorMsg) {
							resultHandler.sendEmptyMessage(MSG_REPLY_FAILED);
						}

						@Override
						public void onException(int requestType, int resultCode, DataResult errorMsg, Throwable e) {
							DataListenerHelper.notifyException(this, requestType, resultCode, errorMsg, e);
						}
					}, body);

			// The input is re-enabled as soon as the request is handed to NetDataManager, not when
			// its result arrives.
			findViewById(R.id.editText_content).setEnabled(true);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		RealNameCheck.onRealNameResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reply_comment);

		// The real-name flow runs only when needRealNameCheck returns false; cancelling it closes
		// the screen.
		if (!RealNameCheck.needRealNameCheck())
			RealNameCheck.checkRealName(this, new RealNameCheck.RealNameCallback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onCancel() {
					finish();
				}
			});

		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		actionUrl = intent.getStringExtra(ACTION_URL_KEY);
		targetUserName = intent.getStringExtra(ACTION_USERNAME_KEY);
	}

	/**
	 * The send button starts disabled and is enabled by the text watcher below once the input has
	 * text.
	 */
	private void initView() {
		disableFlingExit();
		rootView = findViewById(R.id.reply_comment_main);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);

		navigationBar.setUpLeftListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmExit();
			}
		});

		navigationBar.setRightEnable(false);
		navigationBar.setUpRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no network connection only a toast is shown; when needRealNameCheck returns
				// false, submission waits for checkRealName to succeed, and cancelling sends
				// nothing.
				if (DownloadHelper.isNetworkConnected()) {
					if (!RealNameCheck.needRealNameCheck()) {
						RealNameCheck.checkRealName(ReplyCommentActivity.this, new RealNameCheck.RealNameCallback() {
							@Override
							public void onSuccess() {
								submitComment();
							}

							@Override
							public void onCancel() {

							}
						});
					} else
						submitComment();
				} else {
					ToastHelper.showCustomRes(R.string.common_message_netConnectFail, Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			}
		});
		navigationBar.setUpRightViewBg(SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
		navigationBar.setUpRightViewTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));

		// 表情输入框
		final EditText contentEditText = (EditText) findViewById(R.id.editText_content);
		smileyView = (SmileyView) findViewById(R.id.smileyView);
		smileyContainer = findViewById(R.id.smiley_container);
		smileyToggleIcon = (ImageView) findViewById(R.id.chat_img_type_selected);
		smileyView.setParam(contentEditText);
		smileyView.selectTab(1);
		smileyView.setShow(false);

		// 切换表情
		smileyToggleIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Repeated clicks are dropped whenever AppUtils.isFrameEnabled returns false for
				// this view.
				if (!AppUtils.isFrameEnabled(v.hashCode(), 1000))
					return;
				// The focus listener is detached so the requestFocus below does not also run
				// focusChangeListener; it is reattached at the end of the click.
				contentEditText.setOnFocusChangeListener(null);
				if(smileyView.isSmileyVisible()) {
					smileyToggleIcon.setImageResource(R.drawable.smiley_tip_normal);
					contentEditText.requestFocus();
					smileyView.setShow(false);
					AppUtils.clearViewFocusState(contentEditText);
				} else {
					smileyToggleIcon.setImageResource(R.drawable.smiley_key_normal);
					AppUtils.hideKeyboard(contentEditText);
					// The panel opens 100 ms after the keyboard is hidden, through SmileyHandler.
					smileyHandler.sendEmptyMessageDelayed(1, 100);
				}
				contentEditText.setOnFocusChangeListener(focusChangeListener);
			}
		});

		// 点击后关闭表情输入
		contentEditText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				smileyToggleIcon.setImageResource(R.drawable.smiley_tip_normal);
				smileyView.setShow(false);
			}
		});

		// When the is_ereader_spain_product flag is true, a space separates the hint text from the
		// user name.
		if (!TextUtils.isEmpty(targetUserName)) {
			contentEditText.setHint(getResources().getString(R.string.user_do_reply_hint)
					+ (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? " " : "") + targetUserName + ": ");
		}

		contentEditText.setOnFocusChangeListener(focusChangeListener);

		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				EditText et = (EditText) findViewById(R.id.editText_content);
				String content = et.getText().toString();
				boolean isEmpty = StringUtil.isEmpty(content);

				// Runs on every edit, so the send button follows whether the current text is
				// empty.
				navigationBar.setRightEnable(!isEmpty);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		contentEditText.clearFocus();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Button 2 confirms discarding the text: the keyboard is hidden and finish is posted 200
		// ms later, while button 1 leaves the reply open.
		final CustomDialog dialog = new CustomDialog(this, R.string.hite_humoral, R.string.reply_content_back,
				R.string.cancel, R.string.common_btn_confirm);
		dialog.setListener(new CustomDialog.ButtonCallback() {
			@Override
			public void doButton1() {
				// cancel
			}

			@Override
			public void doButton2() {
				dialog.dismiss();
				AppUtils.hideKeyboard(rootView);
				closeHandler.sendEmptyMessageDelayed(MSG_FINISH, 200);
			}
		});
		return dialog;
	}


	/**
	 * Removing all queued messages stops a delayed finish, smiley show or reply result from
	 * running after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smileyHandler != null)
			smileyHandler.removeCallbacksAndMessages(null);
		if (resultHandler != null)
			resultHandler.removeCallbacksAndMessages(null);
		if (closeHandler != null)
			closeHandler.removeCallbacksAndMessages(null);
	}
}
