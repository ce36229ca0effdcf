/*
 * Hosts one personal-zone detail screen. It builds a MetaDetail from the Entry passed as an intent
 * extra, places that view in a frame and sets up the navigation bar around it. Lifecycle, menu,
 * key and activity-result events go to the MetaDetail first and reach the base class only when it
 * declines them. For an entry whose code is "Message", the activity also registers as a push
 * listener and starts a 20-second polling timer. Each incoming message posts code -1 to a handler,
 * which calls remuse on the MetaDetail.
 */
package com.tormelin.zone.personal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.push.PushManager;
import com.tormelin.push.PushMessageListener;
import com.tormelin.friend.FriendsActivity;
import com.tormelin.mvp.transactions.TransactionsActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Setup order matters: onCreate reads the extras before initView runs. initView must build
 * metaDetail before initBarRight reads its Meta type.
 */
public class MetaDetailActivity extends BaseActivity implements PushMessageListener{
	public static final String CODE_META_DATA = "meta_data";
	public static final String KEY_BACK_INTENT_LOGOUT = "logout";
	
	/**
	 * Deserialized from the CODE_META_DATA extra; when null, the title falls back to the
	 * usergrade_label string and no message polling starts.
	 */
	private MetaDetailHelper.Entry metadata;
	private NavigationBar navigationBar;

	private MetaDetail metaDetail;
	private FrameLayout panelDetailShell;

	private View styleActRightUpPanel;
	private ImageView iv_xiaoan, iv_friend;
	/**
	 * Starts from the "newfans" extra, is replaced by the value FriendsActivity returns, and
	 * survives recreation under the key "friends_hasNewFriends".
	 */
	private boolean hasNewFans;
	private boolean isFriendModule;

	/**
	 * Request code for FriendsActivity; onActivityResult matches on it to read back the updated
	 * new-fans flag.
	 */
	private static final int INTEREST_CODE = 444;
	/**
	 * Created only for "Message" entries and cancelled in onDestroy under the same condition.
	 */
	private Timer pullMsgTimer;
	public MetaDetailActivity() {
		super();
	}
	
	/**
	 * Built during construction, so it uses the looper of the thread that creates the activity.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a
	 * destroyed activity reachable; messages arriving after collection are dropped.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<MetaDetailActivity> mActivity;
		
		public MyHandler(MetaDetailActivity activity){
			mActivity = new WeakReference<MetaDetailActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if ((mActivity != null)&&(mActivity.get() != null))
				mActivity.get().doHandle(msg.what);
		};
	}
	
	/**
	 * Only code -1 is acted on; onNewMessageReceive is the sender.
	 */
	private void doHandle(int code){
		switch (code) {
		case -1:
			if (metaDetail != null)
				metaDetail.remuse();
			break;

		default:
			break;
		}
	}

	/**
	 * Right-side controls depend on the Meta type. "message" gets an inflated panel with two
	 * icons, "payment" gets an optional transactions button, and every other type leaves the right
	 * side hidden.
	 */
	private void initBarRight(){
		navigationBar.setRightVisible(false);
		if (metaDetail == null)
			return;
		if (metaDetail.getMeta()==MetaDetail.Meta.message){
			navigationBar.setRightPointVisible(hasNewFans);
			styleActRightUpPanel = LayoutInflater.from(this).inflate(R.layout.layout_message_right_up_panel,null);
			iv_xiaoan = (ImageView)styleActRightUpPanel.findViewById(R.id.iv_xiaoan);
			iv_xiaoan.setOnClickListener(new View.OnClickListener() {

				@SensorsDataInstrumented
				@Override
				public void onClick(View v) {
					reportTrackPositionAbsolute(30080100);

					String url = ResourceUtil.getString(R.string.ndaction_url_official);
					executeNdAction(url);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			iv_friend = (ImageView)styleActRightUpPanel.findViewById(R.id.iv_friend);
			iv_friend.setOnClickListener(new View.OnClickListener() {

				@SensorsDataInstrumented
				@Override
				public void onClick(View v) {
					reportTrackPositionAbsolute(30080200);

					Intent intent = new Intent(MetaDetailActivity.this, FriendsActivity.class);
					// The current flag goes to FriendsActivity, and onActivityResult reads the
					// changed value back under the same key.
					intent.putExtra("hasNewFans", hasNewFans);
					startActivityForResult(intent,INTEREST_CODE);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			navigationBar.setUpRightPanel(styleActRightUpPanel);
		}else if (metaDetail.getMeta()==MetaDetail.Meta.payment){
			navigationBar.setRightVisible(true);
			navigationBar.setRightPointVisible(false);
			// The transactions button appears only when the show_transactions boolean resource is
			// true.
			if (ResourceUtil.getBoolean2(R.bool.show_transactions)) {
				//交易记录
				navigationBar.setUpRightView(0, R.string.transactions_title, 0, new View.OnClickListener() {
					@SensorsDataInstrumented
					@Override
					public void onClick(View view) {
						TransactionsActivity.start(MetaDetailActivity.this);
						SensorsDataAutoTrackHelper.trackViewOnClick(view);
					}
				});
			}

		}
	}
	
	private void initView() {
		String title = getString(R.string.usergrade_label);;
		if (metadata != null)
			title = metadata.title;

		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.setTitle(LocaleHelper.localizeText(title));

		panelDetailShell = (FrameLayout) findViewById(R.id.panel_meta_detail);
		// Must precede initBarRight, which returns early while metaDetail is still null.
		requestBySwitchUser();
		initBarRight();
	}

	/**
	 * Also used to rebuild the screen from onActivityResult. Any exception is only logged, so the
	 * frame can stay empty and metaDetail keeps whatever value it already had.
	 */
	private void requestBySwitchUser() {
		try {
			metaDetail = MetaDetail.createMetaDetail(this,metadata,getIntent().getExtras());
			if (panelDetailShell != null && metaDetail != null
					&& metaDetail.getView() != null) {
				FrameLayout.LayoutParams fLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				panelDetailShell.addView(metaDetail.getView(), fLayoutParams);
			}
		} catch (Exception ex) {
			Logger.d(ex);
		}

	}

	@Override
	public void finish() {
		super.finish();
		if (metaDetail != null)
			metaDetail.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A MetaDetail that returns true fully consumes the result, so none of the handling below
		// runs.
		if (metaDetail != null && metaDetail.activityResult(requestCode, resultCode, data)) {
			return;
		}

		// This request code with result 0 (RESULT_CANCELED) rebuilds the detail. Old views are
		// removed and the old MetaDetail destroyed first, so two views never stack in the frame.
		if(requestCode==59768&&resultCode==0){
			//重新加载
			if(panelDetailShell!=null)
				panelDetailShell.removeAllViews();
			if (metaDetail != null)
				metaDetail.destroy();
			requestBySwitchUser();
			return;
		}
		//朋友圈
		if(requestCode==INTEREST_CODE){
			hasNewFans = data.getBooleanExtra("hasNewFans", false);
			navigationBar.setRightPointVisible(hasNewFans);
		}
		if (mHandler != null) {
			// Drops pending -1 refresh messages that were queued while another activity was in
			// front.
			mHandler.removeCallbacksAndMessages(null);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only schedules closing; the rest of onCreate still runs.
		if (!UserSession.isLoggedIn())
			finish();
		setContentView(R.layout.layout_meta_detail);

		metadata = (MetaDetailHelper.Entry) getIntent().getSerializableExtra(CODE_META_DATA);

		// The default is the field's current value, which is false on a fresh instance.
		hasNewFans = getIntent().getBooleanExtra("newfans", hasNewFans);
		isFriendModule = getIntent().getBooleanExtra("isFriendModule", isFriendModule);
		initView();
		
		//清除消息通知
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(PushManager.MSG_NOTIFY_ID);
		// The case-insensitive match means "message" or "MESSAGE" also enables listening and
		// polling.
		if (metadata != null && metadata.code.compareToIgnoreCase("Message")==0){
			PushManager.getInstance(this).addListener(this);
			// Global flag that onDestroy resets under the same condition.
			ApplicationInit.messageListening = true;
			pullMsgTimer = new Timer();
			// Fires immediately and then every 20000 ms on the Timer's own thread. The shared
			// loading flag is set before pullMessages so that a tick arriving mid-pull starts no
			// second pull.
			pullMsgTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!PushManager.getInstance(ApplicationInit.appContext).loading){
						PushManager.getInstance(ApplicationInit.appContext).loading = true;
						PushManager.getInstance(ApplicationInit.appContext).pullMessages();
					}
				}
			}, 0, 20000);
		}
		
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		if (metaDetail != null) {
			if(metaDetail.createOptionsMenu(menu)){
				return true;
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	};

	@Override
	protected void onDestroy() {
		// This condition mirrors the one in onCreate, so the listener, flag and timer are undone
		// only when they were set up.
		if (metadata != null && metadata.code.compareToIgnoreCase("Message")==0){
			ApplicationInit.messageListening = false;
			PushManager.getInstance(this).removeListener(this);
			if (pullMsgTimer != null){
				pullMsgTimer.cancel();
				pullMsgTimer = null;
			}
		}

		// Views are detached before the MetaDetail is destroyed, matching the order of the rebuild
		// path in onActivityResult.
		if(panelDetailShell!=null)
			panelDetailShell.removeAllViews();
		if (metaDetail != null)
			metaDetail.destroy();
		super.onDestroy();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (metaDetail != null && metaDetail.keyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewMessageReceive(ProtocolData.MsgInfo msgInfo, boolean readCache) {
		if (mHandler != null)
			mHandler.sendEmptyMessage(-1);
	}

	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		if (metaDetail != null) {
			if(metaDetail.optionsItemSelected(item)){
				SensorsDataAutoTrackHelper.trackMenuItem(this,item);
				return true;
			}
		}

		boolean b = super.onOptionsItemSelected(item);
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return b;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (metaDetail != null)
			metaDetail.pause();
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		if (metaDetail != null) {
			if(metaDetail.prepareOptionsMenu(menu)){
				return true;
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	};

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These keys must match those written in onSaveInstanceState; missing keys restore false.
		hasNewFans = savedInstanceState.getBoolean("friends_hasNewFriends", false);
		isFriendModule = savedInstanceState.getBoolean("friends_isFriendModule", false);
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (metaDetail != null) {
			metaDetail.notifyDataChange();
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		if (metaDetail != null) {
			// The MetaDetail writes into the same bundle before the activity's own two flags are
			// added.
			metaDetail.saveInstanceState(outState);
		}
		outState.putBoolean("friends_hasNewFriends", hasNewFans);
		outState.putBoolean("friends_isFriendModule", isFriendModule);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
}
