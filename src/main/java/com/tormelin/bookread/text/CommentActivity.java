/*
 * Runs a comment and reply editor for a book, with a text box, a smiley panel, a rating bar and a
 * submit button, and sends the text to the server. onCreate reads the launch intent through
 * initData before initView builds the views, because the reply hint in initView depends on
 * userName. When the intent carries an action URL, the text is POSTed as a body to a signed copy
 * of that URL. Otherwise a request is built from the book id, comment id, paragraph flag, score
 * and content. dataListener handles the response: it shows toasts, dispatches a result Bundle
 * through ActivityCallbackRegistry and posts messages to a weakly held Handler, which closes the
 * screen with RESULT_OK.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.Analytics;
import com.tormelin.AnalyticsHelper;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.bugs.AndroidBug5497Workaround;
import com.tormelin.bugs.SoftKeyboardListener;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.SmileyView;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.changdulib.CommonUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.download.DownloadHelper;
import com.tormelin.request.UrlHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.RealNameCheck;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Interval in milliseconds passed, together with the view's hash code, to
	 * AppUtils.isFrameEnabled to gate taps on the smiley toggle.
	 */
	public static final int CLICK_INTERVAL = 1000;
	
	/**
	 * Message codes read by handleResultMessage: success sets RESULT_OK and finishes, and failure
	 * shows msg.obj as a toast or falls back to a default text.
	 */
	private static final int MESSAGE_SUCCESS = 0;
	
	private static final int MESSAGE_FAILED = 1;
	
	private static final int MESSAGE_CLOSE  = 2;
	
	private static final int DEFAULT_ROW_COUNT = 15;
	
	public static final String EXTRA_BOOK_ID = "bookId";
	
	/**
	 * Reply target name: it fills the hint, is sent as toName and becomes replyItem.toName.
	 */
	public static final String EXTRA_USERNAME = "ndAction_username";
	
	public static final String EXTRA_COMMENT_ID = "ndAction_comment_id";
	
	public static final String EXTRA_IS_PARAGRAPH = "KEY_COMMENT_ISPARAGRAPH";
	
    /**
     * When this extra is present, initData skips the book, comment, resType and paragraph extras,
     * and submitComment takes the POST route.
     */
    public static final String EXTRA_URL = "ndAction_url";
    
    public static final String EXTRA_RES_TYPE = "resType";
    
    public static final String EXTRA_RECORD_STRING = "RECORD_STRING";
	
	/**
	 * Key used to dispatch the result bundle on every submission whose response has resultState
	 * 10000 and actionNewStatus 1.
	 */
	public static final String COMMENT_CALLBACK = "comment_callback";
    
	public static final String REPLY_COMMENT_CALLBACK = "replay_comment_callback";
    
	private String bookId;
	
	/**
	 * Stays -1 when the intent lacks the extra or uses the action URL, and is then sent as resType
	 * anyway.
	 */
	private int resType = -1;
	
	private String commentId;
	
	private boolean isParagraph;
	
	private EditText contentEditText;
	
	private RatingBar ratingBar;
	
	private NetDataManager dataLoader;
	
	private ImageView smileyToggle;
	
	private SmileyView smileyView;

	private String recordString;
	
	private String actionUrl;
	
	private String userName;
	
	/**
	 * portalForm and replyItem are filled only by buildPostBody, and only when the action URL has
	 * a commentid parameter. A non-empty replyItem.commentID is what marks a submission as a reply
	 * in onPulled.
	 */
	private ProtocolData.PortalForm portalForm = ProtocolData.getInstance().new PortalForm();
	
	private ProtocolData.PortalItem_Style9_Child replyItem = new ProtocolData.PortalItem_Style9_Child();
	
	private NavigationBar navigationBar;
	
	private View emptyArea;
	
	private View editPanel;
	
	View expandButton;
	
	View submitButton;
	
	AndroidBug5497Workaround keyboardWorkaround;
	
	SoftKeyboardListener keyboardObserver;

	/**
	 * Records that the user chose the smiley panel, so onKeyboardShown can show it again.
	 * resetSmiley clears it when the keyboard hides.
	 */
	private boolean smileyShown = false;
	
	/**
	 * Opens the editor for a plain comment, with no reply target and no comment id.
	 */
	public static final void start(Activity activity, String bookId) {
		launch(activity, bookId, "", "", false);
	}

	/**
	 * Empty userName or commentId are left out of the intent, so initData reads them back as null.
	 * The activity starts for a result with request code 0, and the caller receives RESULT_OK
	 * after a successful submission.
	 */
	public static final void launch(Activity activity, String bookId, String userName, String commentId, boolean isParagraph) {
		Intent intent = new Intent(activity, CommentActivity.class);
		intent.putExtra(EXTRA_BOOK_ID, bookId);
		if ( !StringUtil.isEmpty(userName) )
			intent.putExtra(EXTRA_USERNAME, userName);
		if ( !StringUtil.isEmpty(commentId))
			intent.putExtra(EXTRA_COMMENT_ID, commentId);
		intent.putExtra(EXTRA_IS_PARAGRAPH, isParagraph);
		activity.startActivityForResult(intent, 0);
	}
	
	/**
	 * Posted with a 500 ms delay from the smiley toggle. onDestroy removes it so it cannot run
	 * after teardown.
	 */
	private Runnable showSmileyRunnable = new Runnable() {
		@Override
		public void run() {
			showSmiley();
		}
	};
	
	/**
	 * Switches both the panel and the edit text between MATCH_PARENT and WRAP_CONTENT.
	 * requestLayout on the edit text makes the changed params take effect.
	 */
	private void setExpanded(boolean newValue) {
		editPanel.getLayoutParams().height = newValue ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		contentEditText.getLayoutParams().height = newValue ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		contentEditText.requestLayout();
	}
	
	/**
	 * On the action URL route, bookId, commentId, resType and isParagraph keep their defaults
	 * (null, null, -1, false), because that route takes its data from the URL.
	 */
	private void initData() {
		Intent data = getIntent();
		actionUrl = data.getStringExtra(EXTRA_URL);
		recordString = data.getStringExtra(EXTRA_RECORD_STRING);
		userName = data.getStringExtra(EXTRA_USERNAME);
		if(StringUtil.isEmpty(actionUrl)){
			   bookId = data.getStringExtra(EXTRA_BOOK_ID);
			   commentId = data.getStringExtra(EXTRA_COMMENT_ID);
			   resType = data.getIntExtra(EXTRA_RES_TYPE, -1);
			   isParagraph = data.getBooleanExtra(EXTRA_IS_PARAGRAPH, false);
		}
	}
	
	private void initView() {
		disableFlingExit();
		
		// Score labels are indexed by the truncated rating. For example, a rating of 3.5 shows
		// scoreOptions[3].
		String[] scoreOptions = getResources().getStringArray(R.array.commentScore);

		emptyArea = findViewById(R.id.empty_area);
	    emptyArea.setOnClickListener(this);
    	
        editPanel = findViewById(R.id.edit_panel);
        editPanel.setClickable(true);
        
        expandButton = findViewById(R.id.expand);
        submitButton = findViewById(R.id.submit);
        
        navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
        // The bar is made transparent, and tapping it goes through handleExit just like tapping
        // the empty area.
        navigationBar.setBarOpaque(0.0f, true);
        navigationBar.setOnClickListener(this);
        
        ratingText = (TextView)findViewById(R.id.tv_rating_str);
		expandButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		contentEditText = ((EditText) findViewById(R.id.editText_content));
		ratingBar = ((RatingBar) findViewById(R.id.ratingBar));
		
		ViewCompat.setBackground(contentEditText, DrawableFactory.createRoundRect(this, Color.parseColor("#f5f5f5"), AppUtils.getFrameDpInt(8.0f)));
		smileyToggle = findViewById(R.id.chat_img_type_selected);
		smileyView = findViewById(R.id.smileyView);
		smileyToggle.setOnClickListener(this);
		// Tapping the text box closes the smiley panel, clears smileyShown and brings the keyboard
		// back.
		contentEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				smileyView.setShow(false);
				smileyShown = false;
				AppUtils.showKeyboardIfActive(v);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		smileyView.setParam(contentEditText);
		smileyView.selectTab(1);
		smileyView.setShow(false);
		// The panel's visibility follows the edit text's focus.
		contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (smileyView != null) {
					smileyView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
				}
			}
		});
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean hasContext = !StringUtil.isEmpty(s.toString());
				setSubmitEnabled(hasContext);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		contentEditText.requestFocus();
		
		
		// The reply hint is the hint resource, then a space only when the boolean resource is set,
		// then the name and ": ".
		if (!TextUtils.isEmpty(userName)) {
			String hint = getResources().getString(R.string.user_do_reply_hint)
					+ (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? " " : "") + userName + ": ";
			contentEditText.setHint(hint);
		}
		
		// Submit starts disabled because the box starts empty. The TextWatcher enables it once the
		// text is non-empty.
		setSubmitEnabled(false);
		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			@Override
			@SensorsDataInstrumented
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if(ratingText != null){
					ratingText.setText(scoreOptions[(int)rating]);
				}
				AnalyticsHelper.reportUmengEventWithLabel(CommentActivity.this,
						"SJXQ-PL-004",
						"\u4e66\u7c4d\u8be6\u60c5-\u6211\u8981\u8bc4\u8bba-\u8bc4\u5206");
				SensorsDataAutoTrackHelper.trackViewOnClick(ratingBar);
			}
			
		});
	}
	
	/**
	 * When there is text, refreshView runs (failures are only printed) and dialog 0 asks for
	 * confirmation. When the box is empty, the screen finishes directly.
	 */
	private void handleExit() {

		EditText editText = (EditText) findViewById(R.id.editText_content);
		String content = editText.getText().toString();
		if (!StringUtil.isEmpty(content)) {
		 	try{
		 		AppUtils.refreshView(editText);
		 	} catch (Throwable e){
		 		e.printStackTrace();
		 	}
			showDialog(0);
		} else {
			finish();
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigationBar:
		case R.id.empty_area:
			handleExit();
			break;
		// Analytics events are sent first. Without a network connection only a toast appears, and
		// nothing is submitted.
		case R.id.submit:
			
			reportTrackPositionRelative(100);
			AnalyticsRegistry.getAnalytics().onEvent(this, "do_comment",null);
			Analytics.logEventWithValue(this, "20014", "\u6587\u672c\u9605\u8bfb_\u8bc4\u8bba\u5165\u53e3_\u8bc4\u8bba\u529f\u80fd(\u8bc4\u8bba\u5b8c\u6210\u6309\u94ae)");
			AnalyticsHelper.reportUmengEventWithLabel(CommentActivity.this,
					"SJXQ-PL-003",
					"\u4e66\u7c4d\u8be6\u60c5-\u6211\u8981\u8bc4\u8bba-\u53d1\u9001");
			if (DownloadHelper.isNetworkConnected()) {
				// When needRealNameCheck returns false, submitting waits for checkRealName's
				// onSuccess, and onCancel drops the submission. Otherwise submitComment runs at
				// once.
				if (!RealNameCheck.needRealNameCheck()) {
					RealNameCheck.checkRealName(CommentActivity.this, new RealNameCheck.RealNameCallback() {
						@Override
						public void onSuccess() {
							submitComment();
						}

						@Override
						public void onCancel() {
						}
					});
				} else {
					submitComment();
				}
			} else {
				ToastHelper.showCustomRes(R.string.common_message_netConnectFail, Gravity.CENTER, 0);
			}
			break;
		case R.id.expand:
			// The button's selected state is the single source for the expanded layout, toggled
			// and then applied.
			expandButton.setSelected(!expandButton.isSelected());
			setExpanded(expandButton.isSelected());
			break;
		case R.id.chat_img_type_selected:
			// If the panel is visible, it is hidden and focus returns to the text box. Otherwise
			// showSmileyRunnable is scheduled and smileyShown is set, so onKeyboardShown can also
			// restore the panel.
			if(AppUtils.isFrameEnabled(v.hashCode(),CLICK_INTERVAL)){
				if (smileyView.isSmileyVisible()) {
					smileyView.setShow(false);
					smileyShown = false;
					contentEditText.requestFocus();
					AppUtils.clearViewFocusState(contentEditText);
				} else {
					// 供键盘收起动作执行
					smileyView.postDelayed(showSmileyRunnable, 500);
					smileyShown = true;
					AppUtils.refreshView(contentEditText);
				}
			}
			break;
		}
		
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
	
	/**
	 * A disabled button is drawn at half alpha as well as being disabled.
	 */
	private void setSubmitEnabled(boolean b){
		submitButton.setAlpha(b?1.0f:0.5f);
		submitButton.setEnabled(b);
	}
	
	/**
	 * Receives the messages posted from dataListener and hands them to handleResultMessage on the
	 * main looper.
	 */
	private CommentHandler handler = new CommentHandler(this);
	
	/**
	 * Static, and holds the activity through a WeakReference, so a queued message such as the
	 * delayed success does not keep a finished activity. If the activity has been collected, the
	 * message is dropped.
	 */
	private static class CommentHandler extends Handler {
		private final WeakReference<CommentActivity> activityRef;
		
		public CommentHandler(CommentActivity aty){
			   activityRef = new WeakReference<CommentActivity>(aty);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(activityRef.get() != null){
			   activityRef.get().handleResultMessage(msg);
			}
		}
	}
	
	/**
	 * Hides the waiting indicator for every message. For a failure, msg.obj is read as a String,
	 * and a null or empty value falls back to the comment_failed text.
	 */
	private void handleResultMessage(Message msg){
		hideWaiting();
		switch (msg.what) {
		case MESSAGE_SUCCESS:
			setResult(RESULT_OK);
			finish();
			break;
		case MESSAGE_FAILED:
			String msgCon = null;
			if (msg.obj != null) {
				msgCon = (String) msg.obj;
			}
			if (TextUtils.isEmpty(msgCon)) {
				ToastHelper.showCustomRes(R.string.comment_failed, Gravity.CENTER, 0);
			} else {
				ToastHelper.showTextTimed(msgCon, Gravity.CENTER, 0);
			}
			break;
		}
	}
	
	private void submitComment(){
		// Text longer than 1000 characters after trimming only shows a hint, and no request is
		// sent.
		if (contentEditText.getText().toString().trim().length() > 1000) {
			ToastHelper.showCustomRes(R.string.comment_content_max_hint, Gravity.CENTER, 0);
			return;
		}
		findViewById(R.id.editText_content).setEnabled(false);
		// Checks isWaiting so a second waiting indicator is not opened over an existing one.
		if (!isWaiting()) {
			showWaiting(false, 1, true);
		}
		// The route is chosen by actionUrl: the intent-built request when it is empty, the POST
		// otherwise.
		if (StringUtil.isEmpty(actionUrl)) {
			sendCommentRequest();
		} else {
		   sendCommentByPost();
		}
		findViewById(R.id.editText_content).setEnabled(true);
	}
	
	/**
	 * Parses actionUrl's parameters. If commentid is present, replyItem gets the current nickname
	 * (empty when no user is logged in), the text, the target name and a replyHref wrapping
	 * actionUrl. portalForm then gets a fresh list holding only replyItem.
	 */
	private byte[] buildPostBody(){
		String text = contentEditText.getText().toString();
		HashMap<String, String> params = NetWriter.splitParameters(actionUrl);
		if (params.containsKey("commentid")) {
			replyItem.commentID = params.get("commentid");
			String name = UserSession.getUser() == null ? "" : UserSession.getUser().getNickName();
			replyItem.userName = name;
			replyItem.content = text;
			replyItem.toName = userName;
			replyItem.replyHref = "ndaction:readuserdo("+actionUrl+",12)";
		    portalForm.dataItemList = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
		    portalForm.dataItemList.add(replyItem);
		}
		// The body is a query with a single URL-encoded "content" parameter. If building it
		// throws, the exception is printed and null is returned.
		byte[] body = null;
		try {
			body = UrlHelper.buildQuery(new UrlHelper.UrlParam("content", URLEncoder.encode(text)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}
	
	/**
	 * Copies actionUrl and appends score as the truncated rating (4.5 becomes 4) and toName when a
	 * user name is set, then signs the result with CommonUtils.signUrlShort. Returns null when
	 * actionUrl is empty.
	 */
	private String buildSignedParams(){
		String sendUrl = null;
		if(!StringUtil.isEmpty(actionUrl)){
			StringBuffer urlBuffer = new StringBuffer(actionUrl);
			NetWriter.append(urlBuffer, "score", (int) ratingBar.getRating());
			String title = "";
			if (!TextUtils.isEmpty(title)) {
			    NetWriter.append(urlBuffer, "title", title);
			}
			if(!StringUtil.isEmpty(userName)){
				NetWriter.append(urlBuffer, "toName", userName);
			}
    		sendUrl = CommonUtils.signUrlShort(urlBuffer.toString());
		}
		return sendUrl;
	}
	
	/**
	 * Called when the keyboard hides: clears the flag, restores the normal toggle icon and hides
	 * the panel.
	 */
	private void resetSmiley() {
		smileyShown = false;
		smileyToggle.setImageResource(R.drawable.smiley_tip_normal);
		smileyView.setShow(false);
	}
	
	/**
	 * buildSignedParams and buildPostBody both read the current text and rating. The request uses
	 * protocol 7001 with the byte body and reports to dataListener.
	 */
	private void sendCommentByPost(){
		String sendUrl = buildSignedParams();
		byte[] body = buildPostBody();
		showWaiting(0);
		dataLoader.submitPullWithBytes(DataSourceType.ACT, 7001, sendUrl, ProtocolData.Response_7001.class, null, null, dataListener, body);
	}
	
	/**
	 * 提交评论
	 */
	private void sendCommentRequest() {
		// Protocol 30001 is used when there is no commentId and 30004 when there is one. In both
		// cases the response is parsed as Response_7001.
		int protocol;
		if (StringUtil.isEmpty(commentId)) {
		  protocol = 30001;
		} else {
		  protocol = 30004;
		}
		String content = contentEditText.getText().toString().trim();
		// CommentId and toName are added only when set. The content is trimmed here, unlike the
		// untrimmed text in the POST body.
		NetWriter netWriter = new NetWriter();
		netWriter.append("resType", resType);
		netWriter.append("BookId", bookId);
		netWriter.append("IsParagraph", isParagraph ? 1 : 0);
		if (!StringUtil.isEmpty(commentId)) {
		  netWriter.append("CommentId", commentId);
		}
		netWriter.append("Score", (int) ratingBar.getRating());
		if (!TextUtils.isEmpty(userName)) {
		  netWriter.append("toName", userName);
		}
		netWriter.append("Content", content);
		String netWriteUrl = netWriter.url(protocol);
		showWaiting(0);
		dataLoader.pullData(DataSourceType.ACT, protocol, netWriteUrl, ProtocolData.Response_7001.class, null, null, dataListener, true);
	}
	
	/**
	 * Shows the panel and swaps the toggle to the keyboard icon, so the next tap hides the panel
	 * again.
	 */
	private void showSmiley() {
		smileyView.setVisibility(View.VISIBLE);
		smileyToggle.setImageResource(R.drawable.smiley_key_normal);
		smileyView.setShow(true);
	}
	
	/**
	 * 接收评论的相应结果
	 */
	DataListener<ProtocolData.Response_7001> dataListener = new DataListener<ProtocolData.Response_7001>() {
		
		// Posts MESSAGE_FAILED with no obj, so the default failure text is shown.
		@Override
		public void onError(int protocolType, int errorCode, DataResult hander) {
			hideWaiting();
			handler.sendEmptyMessage(MESSAGE_FAILED);
		}
		
		@Override
		public void onException(int protocolType, int errorCode, DataResult hander, Throwable e) {
			// Passes the exception to DataListenerHelper without posting a message to the handler.
			DataListenerHelper.notifyException(this, protocolType, errorCode, hander, e);
		}
		
		@Override
		public void onPulled(int protocolType, ProtocolData.Response_7001 response, DataResult hander) {
			hideWaiting();
			if (response == null)
				return;
			if (response.resultState == 10000) {
				if (response.actionNewStatus == 1) {
					// A reply gets the reply_successed text. A new comment shows the server's
					// message, or comment_successed when that message is empty.
					if(!StringUtil.isEmpty(replyItem.commentID)){
						ToastHelper.showCustomRes(R.string.reply_successed, Gravity.CENTER, 0);
					} else {
						if(TextUtils.isEmpty(response.message)){
						  ToastHelper.showCustomRes(R.string.comment_successed, Gravity.CENTER, 0);
						} else {
						  ToastHelper.showTextTimed(response.message, Gravity.CENTER, 0);
						}
					}
					// The bundle carries the response and a "command_id": the intent's commentId
					// if set, otherwise the reply's comment id, otherwise nothing.
					Bundle bundle = new Bundle();
					bundle.putSerializable("action_data", response);
					if(!StringUtil.isEmpty(commentId)){
						bundle.putSerializable("command_id",commentId);
					}else if(!StringUtil.isEmpty(replyItem.commentID)){
						bundle.putSerializable("command_id",replyItem.commentID);
					}
					ActivityCallbackRegistry.getInstance().dispatch(COMMENT_CALLBACK, bundle);
					// For replies, portalForm holding replyItem is put into response.formList, and
					// the bundle is dispatched a second time under the comment id itself.
					if(!StringUtil.isEmpty(replyItem.commentID)){
					   response.formList = new ArrayList<>();
					   response.formList.add(portalForm);
					   bundle.putString("command_id", replyItem.commentID);
					   ActivityCallbackRegistry.getInstance().dispatch(replyItem.commentID, bundle);
					}
					// The screen stays open 800 ms after the toast before MESSAGE_SUCCESS sets
					// RESULT_OK and finishes it.
					Message message = handler.obtainMessage(MESSAGE_SUCCESS);
					handler.sendMessageDelayed(message , 800);
				} else {
					  Message msg = handler.obtainMessage(MESSAGE_FAILED, response.message);
					  handler.sendMessage(msg);
				}
			} else if (response.resultState == 10003) {
				Intent intent = new Intent(CommentActivity.this,
						UserLoginActivity.class);
				startActivity(intent);
			} else {
				ToastHelper.showTextTimed(response.errMsg, Gravity.CENTER, 0);
				hideWaiting();
			}
		}
	};

	/**
	 * 重载activity exit动画
	 */
	@Override
	protected void exitAnimation() {
		// Both the enter and exit transitions use R.anim.hold.
		overridePendingTransition(R.anim.hold, R.anim.hold);
	}

	/**
	 * 重载activity enter动画
	 */
	@Override
	protected void enterAnimation() {
		overridePendingTransition(R.anim.hold, R.anim.hold);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final CustomDialog   dialog = new CustomDialog(
				this, R.string.hite_humoral,
				R.string.comment_content_back, R.string.cancel,
				R.string.common_btn_confirm);
		dialog.setListener(new CustomDialog.ButtonCallback() {

			@Override
			public void doButton1() {
			}

			@Override
			public void doButton2() {
				dialog.dismiss();
				finish();
			}
		});
		return dialog;
	}
    
	@Override
    public void finish() {
    	 try{
    		 AppUtils.refreshView(contentEditText);
    	 } catch (Throwable e){
    		 e.printStackTrace();
    	 }
    	 super.finish();
    }
	
	@Override
	public boolean isNeedExcuteFlingExit() {
		String content = contentEditText.getText().toString();
		if (!StringUtil.isEmpty(content)) {
			try{
				AppUtils.refreshView(contentEditText);
			} catch (Throwable e){
				e.printStackTrace();
			}
			showDialog(0);
		} else {
			return true;
		}
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so that later findViewById calls succeed. Cancelling the
		// real-name check exits through handleExit.
		setContentView(R.layout.comment);
		if (!RealNameCheck.needRealNameCheck()) {
			RealNameCheck.checkRealName(CommentActivity.this, new RealNameCheck.RealNameCallback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onCancel() {
					handleExit();
				}
			});
		}
		dataLoader = new NetDataManager();
    	
		keyboardWorkaround = AndroidBug5497Workaround.assistActivity(this);
    	keyboardObserver = new SoftKeyboardListener(this);
    	// When the keyboard appears, the panel is shown again if the user chose it, and its
    	// visibility then follows the edit text's focus. When the keyboard hides, resetSmiley
    	// runs.
    	keyboardObserver.setCallback(new SoftKeyboardListener.KeyboardCallback() {
			@Override
			public void onKeyboardShown() {
				if (smileyShown) {
					showSmiley();
				}
				smileyView.setVisibility(contentEditText.hasFocus() ? View.VISIBLE : View.GONE);
			}
			@Override
			public void onKeyboardHidden() {
				resetSmiley();
			}
		});

		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		if (smileyView != null) {
			smileyView.removeCallbacks(showSmileyRunnable);
		}
		
		if (keyboardWorkaround != null) {
			keyboardWorkaround.clear();
		}
		if (keyboardObserver != null) {
			keyboardObserver.stop();
		}
		super.onDestroy();
		if ( handler != null ){
		     handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to handleExit, so text is never discarded without
		// the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to RealNameCheck, which reacts to the real-name flow's
		// request codes.
		RealNameCheck.onRealNameResult(CommentActivity.this, requestCode, resultCode, data);
	}
	
	/**
	 * Set in initView and updated by the rating listener, which checks it for null before use.
	 */
	TextView ratingText;
}
