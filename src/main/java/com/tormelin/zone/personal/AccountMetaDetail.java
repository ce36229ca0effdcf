/*
 * Builds and runs an account-detail panel: it inflates the layout, requests the user-info response
 * at creation and again on each pull-to-refresh, and reveals the account content only when the
 * result state is 10000. Both requests go through mMetaDetailPullover and report to
 * retractListener, which stops the waiting and refresh indicators and either shows the content or
 * the error view. The future field holds the request in flight so that refresh and destroy can
 * cancel it, and isOverdue is set true before each request and cleared in the callbacks. The table
 * builders fill a LinearLayout with inflated rows and switch a row to a vertical layout when its
 * measured widths nearly fill the screen width. setRewardCoin fetches a '#'-separated string on a
 * pool thread and draws it on the main thread.
 */
package com.tormelin.zone.personal;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSession;

import java.util.ArrayList;
import java.util.concurrent.Future;

/*
 * 账户档案
 */
public class AccountMetaDetail extends MetaDetail
{
	/**
	 * Root view inflated in initView and returned by getView, so it stays null until onCreate has
	 * run.
	 */
	protected View panelMetaDetail;

	private LinearLayout panel_account;
	private Button btn_bottom;
	private TextView tv_account;
	private TextView tv_total;
	private TextView title_point;
	private LinearLayout panel_point;
	private LinearLayout title_reward_coin;
	private LinearLayout panel_reward_coin;
	
	/**
	 * Stays -1 until onCreate sets it to 1002; the refresh listener reuses it for both the cache
	 * name and the request.
	 */
	private int requestType = -1;
	
	//服务器数据
	private ProtocolData.GetUserInfoResponse ndAccoundData;
	// 数据修改
	private ArrayList<AccoundEntry> accountEntryList;
	private ArrayList<IntegralEntry> pointsEntryList;
	
	/**
	 * Set true just before each request and passed as its last argument; both onError and onPulled
	 * reset it to false.
	 */
	private boolean isOverdue = false;
	/**
	 * Handle of the request in flight; onPulled clears it, while onRefresh and destroy cancel it
	 * first if it is unfinished.
	 */
	private Future<?> future;
	
	private RefreshGroup refreshGroup;
	private ScrollView sv_more;

	/**
	 * On a pull-down it cancels any unfinished request and the pullover's current work, then
	 * submits a fresh one, so at most one request from this panel is kept in future.
	 */
	private RefreshGroup.RefreshListener onHeaderViewRefreshListener = new RefreshGroup.RefreshListener() {

		@Override
		public void onRefresh() {
			if (future != null && !future.isDone()) {
				future.cancel(true);
				future = null;
			}
			if (mMetaDetailPullover != null) {
				mMetaDetailPullover.cancel();
			}
			
			if (null != mMetaDetailPullover) {
				isOverdue = true;
				String url = MetaDetailHelper.getUrl(1001, null);
				String cacheName = mMetaDetailPullover.buildCacheName(DataSourceType.QT, requestType, null, null, ProtocolData.GetUserInfoResponse.class);
				future = mMetaDetailPullover.submitPullIfExpired(DataSourceType.QT, requestType, url, ProtocolData.GetUserInfoResponse.class, null, cacheName, retractListener, isOverdue);
			}
		}

		@Override
		public void onScrollChanged(int scrollY) {
		}
	};

	/**
	 * Only the bottom button is wired to this listener; a tap starts the pay action, which the
	 * dispatcher runs only for a logged-in user.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_bottom) {
				NdActionDispatcher.create(activity).payIfLoggedIn();
			}
		}
	};

	/**
	 * Every outcome of a user-info request ends here; onError and onPulled both stop the waiting
	 * and refresh indicators first, so a failed pull never leaves the header spinning.
	 */
	@SuppressWarnings("unchecked")
	private DataListener<ProtocolData.GetUserInfoResponse> retractListener = new DataListener<ProtocolData.GetUserInfoResponse>() {
		@Override
		public void onException(int protocolId, int flag, DataResult result, Throwable exception) {
			DataListenerHelper.notifyException(this, protocolId, flag, result, exception);
		}

		@Override
		public void onError(int protocolId, int flag, DataResult result) {
			hideWaitting();
			if ((null != refreshGroup) && refreshGroup.isHeaderRefreshing()) {
				refreshGroup.stopHeaderRefresh();
			}
			showErrorView();
			isOverdue = false;
		}

		@Override
		public void onPulled(int protocolId, ProtocolData.GetUserInfoResponse response, DataResult result) {
			hideWaitting();
			if ((null != refreshGroup) && refreshGroup.isHeaderRefreshing()) {
				refreshGroup.stopHeaderRefresh();
			}

			// Only a non-null response for protocol 1002 counts; anything else shows the error
			// view. A response whose result state is not 10000 leaves the views exactly as they
			// were.
			if ((protocolId == 1002) && (null != response)) {
				ndAccoundData = response;
				if (ndAccoundData.resultState == 10000) {
					// 请求成功
					if ((null != refreshGroup) && refreshGroup.isErrorViewShown()) {
						refreshGroup.hideErrorView();
					}
					if (null != btn_bottom) {
						btn_bottom.setVisibility(View.VISIBLE);
					}
					if (null != sv_more) {
						sv_more.setVisibility(View.VISIBLE);
					}

					// Reads the account again from the current session, so a login that changed
					// since creation shows up after each successful pull.
					updateUserId();
					
					if (null != tv_total) {
						tv_total.setVisibility(View.VISIBLE);
						tv_total.setText(activity.getString(R.string.usergrade_my_overage));
					}
				}
			} else {
				showErrorView();
			}
			isOverdue = false;
			future = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Data and views must exist before the request is submitted, because the callback writes
		// to tv_total, sv_more and btn_bottom.
		initData();
		initView();

		requestType = 1002;
		if (null != mMetaDetailPullover) {
			DataSourceType sourceType = DataSourceType.QT;
			
			String cacheName = mMetaDetailPullover.buildCacheName(sourceType, 1002, null, null, ProtocolData.GetUserInfoResponse.class);
			
			isOverdue = true;
			String url = MetaDetailHelper.getUrl(1001, null);
			future = mMetaDetailPullover.submitPullIfExpired(sourceType, requestType, url, ProtocolData.GetUserInfoResponse.class, null, cacheName, retractListener, isOverdue);
			// The waiting indicator is shown after submission and hidden by either onError or
			// onPulled.
			showWaitting();
		}
	}

	private void initData()
	{
		// Resets the response and the overdue flag and starts both entry lists empty.
		ndAccoundData = null;
		isOverdue = false;

		accountEntryList = new ArrayList<AccoundEntry>();
		pointsEntryList = new ArrayList<IntegralEntry>();
	}

	private void initView()
	{
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_1, null);
		sv_more = (ScrollView) panelMetaDetail.findViewById(R.id.sv_more);
		// The scroll area, bottom button, total label and the point and reward titles all start
		// hidden, and only a successful pull reveals the scroll area, button and total.
		sv_more.setVisibility(View.GONE);
		
		refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
		refreshGroup.setMode(3); // 支持下拉更新
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
		
		tv_account = (TextView) panelMetaDetail.findViewById(R.id.tv_account);
		// Called as soon as tv_account is found so the account name is visible before any data
		// arrives.
		updateUserId(); // 初始默认账户
		tv_total = (TextView) panelMetaDetail.findViewById(R.id.tv_total);
		tv_total.setVisibility(View.GONE);
		panel_account = (LinearLayout) panelMetaDetail.findViewById(R.id.panel_account);

		btn_bottom = (Button) panelMetaDetail.findViewById(R.id.btn_bottom);
		btn_bottom.setText(R.string.usergrade_account_btn);
		btn_bottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recharge, 0, 0, 0);
		int padding = AppUtils.dpToPxInt(5f);
		btn_bottom.setCompoundDrawablePadding(padding);
		btn_bottom.setVisibility(View.GONE);
		btn_bottom.setOnClickListener(listener);

		title_point = (TextView) panelMetaDetail.findViewById(R.id.title_point);
		title_point.setText(activity.getString(R.string.usergrade_points_label));
		title_point.setVisibility(View.GONE);
		panel_point = (LinearLayout) panelMetaDetail.findViewById(R.id.panel_point);

		//读取积分奖励充值
		title_reward_coin = (LinearLayout) panelMetaDetail.findViewById(R.id.title_reward_coin);
		panel_reward_coin = (LinearLayout) panelMetaDetail.findViewById(R.id.panel_reward_coin);
		title_reward_coin.setVisibility(View.GONE);
		panel_reward_coin.setVisibility(View.GONE);
	}

	private void updateUserId()
	{
		if (null != tv_account) {
			UserSession2 user = UserSession.getUser();
			// A missing session or an empty account both give an empty label instead of null text.
			String userId = user != null ? user.getAccount() : "";
			tv_account.setText((TextUtils.isEmpty(userId) ? "" : userId));
		}
	}
	
	/**
	 * 判断数字的范围，多加一些边界条件
	 */
	private boolean rangeMarginError(int digit, int range) {
		// Reduces to digit > range - 3, so true when fewer than 3 pixels remain; with a range of
		// 1080, a digit of 1078 or 1100 returns true and 1077 returns false.
		return digit > range || ((digit <= range) && ((range - digit) < 3));
	}
	
	/**
	 * 判断是否需要周全处理个别机型的适配问题<br>
	 * 返回true,需要<br>
	 */
	protected boolean isNeedToAdapt(){
		// Exact, case-sensitive match on a single Build.MODEL value; the method is protected so a
		// subclass can widen the check.
		if ("MI 1SC".equals(Build.MODEL)) { // 改善小米MI 1SC 机型在账户详情&积分&账户奖励充值界面异常
			return true;
		}
		return false;
	}
	
	/**
	 * One row of the account table; coin is stored as a float but shown with its fraction dropped.
	 */
	public class AccoundEntry {
		public String title;
		public float coin;
		public String url;
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("title: ").append(this.title)
				.append(", coin: ").append(this.coin)
				.append(", url: ").append(this.url);
				
			return sb.toString();
		}
	}
	
	/**
	 * One row of the points table; grade is text that is appended after the title when drawn.
	 */
	public class IntegralEntry {
		public String title;
		// 积分
		public String grade;
		public String url;
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("title: ").append(this.title)
				.append(", grade: ").append(this.grade)
				.append(", url: ").append(this.url);
				
			return sb.toString();
		}
	}

	private void createAccountTableLayout(LinearLayout parent, ArrayList<AccoundEntry> list) {
		// Locks on this panel so two builders cannot fill the same parent at once.
		synchronized (this) {
			if (null != parent) {
				// The old rows are cleared before the empty check, so a null or empty list leaves
				// the parent blank rather than showing stale rows.
				parent.removeAllViews();
				
				if ((null == list) || list.isEmpty()) return; // 数据为空
			} else {
				return;
			}
			
			parent.setBackgroundResource(R.drawable.item_radius_bg);
			int entrySize = list.size();
			LayoutParams lpContainer = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			AccoundEntry entryItem = null;
			for (int index = 0; index < entrySize; ++index) {
				entryItem = list.get(index);
				
				//加载整个item布局
				View contentView = View.inflate(activity, R.layout.meta_account_item, null);
				
				TextView textView = (TextView) contentView.findViewById(R.id.name);
				textView.setText(entryItem.title);
				// The title must be non-null here; a title containing the gift string gets the
				// gift-coin icon in place of the default image.
				if (entryItem.title.contains(activity.getString(R.string.usergrade_gift))) {
					ImageView gold_coin = (ImageView) contentView.findViewById(R.id.imgv);
					gold_coin.setImageResource(R.drawable.gift_coin);
				}
				
				textView = (TextView) contentView.findViewById(R.id.coin);
				// The cast truncates toward zero, so 12.9 shows as "12" and -3.7 as "-3".
				textView.setText(Integer.toString((int) entryItem.coin));

				textView = (TextView) contentView.findViewById(R.id.url);
				
				if (TextUtils.isEmpty(entryItem.url)) {
					textView.setVisibility(View.GONE);
				} else {
					// 改善小米MI 1SC 机型在账户详情&积分&账户奖励充值界面异常
					if (isNeedToAdapt()) {
						textView.setSingleLine(false);							
					}

					textView.setVisibility(View.VISIBLE);
					// The width check below runs after the link text is set, so it measures the
					// text actually shown.
					ViewHelper.setLinkText(activity, textView, entryItem.url);
					// 计算是否把内容放到下一行显示
					float padding = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f);
					float itemInterval = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f);
					// The cast binds before the multiply, so each value is rounded to whole pixels
					// first; at density 2 the padding is 20 and the interval 10, giving 20*4 +
					// 10*2 = 100 pixels.
					int charWidthPadding = (int) (padding + 0.5) * 4 + (int) (itemInterval + 0.5) * 2;
					
					// 标题
					Paint paint = textView.getPaint();
					TextView textName = (TextView) contentView.findViewById(R.id.name);
					int charWidthName = (int) (textName.getPaint().measureText(textName.getText().toString()) + 0.5);
					
					// 金币/点券(g)
					int charWidthCoin = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.size_meta_coin) + 0.5);
					textView = (TextView) contentView.findViewById(R.id.coin);
					int charWidthcoin = (int) (textView.getPaint().measureText(textView.getText().toString()) + 0.5);
					
					// 说明链接
					textView = (TextView) contentView.findViewById(R.id.url);
					int charWidthUrl = (int) (paint.measureText(textView.getText().toString()) + 0.5);
					// Sums fixed padding, title width, the coin dimension, the coin text width and
					// the link width to estimate one line's width in pixels.
					int charOneCharacters = charWidthPadding + charWidthName + charWidthCoin + charWidthcoin + charWidthUrl;
					int screenWidth = ApplicationInit.appContext.getResources().getDisplayMetrics().widthPixels;
					if (rangeMarginError(charOneCharacters, screenWidth)) { // 剩余给自己的空间小于3个像素也不行，因为屏幕一像素的误差即换行也是不行
						// 把内容放到下一行显示
						View relateView = (View) textView.getParent();
						if (null != relateView) {
							if (relateView instanceof LinearLayout) {
								LinearLayout relateTable = (LinearLayout) relateView;
								relateTable.setOrientation(LinearLayout.VERTICAL);
							}
						}
					}
				}
				parent.addView(contentView, lpContainer);

				// A 1-pixel separator goes between rows but not after the last, so n entries
				// produce n - 1 lines.
				if (index < entrySize - 1) {
					LinearLayout line = new LinearLayout(activity);
					line.setBackgroundResource(R.drawable.line_v);
					line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
					parent.addView(line);
				}
			}
		}
	}

	private void createPointsTableLayout(LinearLayout parent, ArrayList<IntegralEntry> list) {
		synchronized (this) {
			if (null != parent) {
				parent.removeAllViews();
				
				if ((null == list) || list.isEmpty()) return; // 数据为空
			} else {
				return;
			}
			
			parent.setBackgroundResource(R.drawable.item_radius_bg);
			int entrySize = list.size();
			LayoutParams lpContainer = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			IntegralEntry entryItem = null;
			for (int index = 0; index < entrySize; ++index) {
				entryItem = list.get(index);
				
				//加载整个item布局
				View contentView = View.inflate(activity, R.layout.meta_points_item, null);
				
				TextView textView = (TextView) contentView.findViewById(R.id.title);
				String strTitle = entryItem.title;
				String strGrade = entryItem.grade;
				// The title and grade share one TextView, told apart only by colour.
				SpannableString spanString = new SpannableString(strTitle + strGrade);  
				// 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; with title "Points: " and
				// grade "120", characters 0 to 8 are gray and 8 to 11 are black.
				spanString.setSpan(new ForegroundColorSpan(ApplicationInit.appContext.getResources().getColor(R.color.uniform_dark_gray) ), 0, strTitle.length(), 33);
				spanString.setSpan(new ForegroundColorSpan(ApplicationInit.appContext.getResources().getColor(R.color.common_black) ), strTitle.length(), (strTitle + strGrade).length(), 33);  
				textView.setText(spanString);

				textView = (TextView) contentView.findViewById(R.id.url);
				
				if (TextUtils.isEmpty(entryItem.url)) {
					textView.setVisibility(View.GONE);
				} else {
					// 改善小米MI 1SC 机型在账户详情&积分&账户奖励充值界面异常
					if (isNeedToAdapt()) {
						textView.setSingleLine(false);							
					}

					textView.setVisibility(View.VISIBLE);
					ViewHelper.setLinkText(activity, textView, entryItem.url);
					// 计算是否把内容放到下一行显示
					float padding = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f);
					// This row has no coin columns, so only four paddings are counted; at density
					// 2 that is 80 pixels.
					int charWidthPadding = (int) (padding + 0.5) * 4;
					
					// 标题
					Paint paint = textView.getPaint();
					TextView textName = (TextView) contentView.findViewById(R.id.title);
					int charWidthName = (int) (textName.getPaint().measureText(textName.getText().toString()) + 0.5);
					
					// 说明链接
					textView = (TextView) contentView.findViewById(R.id.url);
					int charWidthUrl = (int) (paint.measureText(textView.getText().toString()) + 0.5);
					// Same estimate as the account table without the coin terms, checked against
					// the screen width by rangeMarginError.
					int charOneCharacters = charWidthPadding + charWidthName + charWidthUrl;
					int screenWidth = ApplicationInit.appContext.getResources().getDisplayMetrics().widthPixels;
					if (rangeMarginError(charOneCharacters, screenWidth)) { // 如果剩余空间小于3个像素也不行
						// 把内容放到下一行显示
						View relateView = (View) textView.getParent();
						if (null != relateView) {
							if (relateView instanceof LinearLayout) {
								LinearLayout relateTable = (LinearLayout) relateView;
								relateTable.setOrientation(LinearLayout.VERTICAL);
							}
						}
					}
				}
				parent.addView(contentView, lpContainer);

				if (index < entrySize - 1) {
					LinearLayout line = new LinearLayout(activity);
					line.setBackgroundResource(R.drawable.line_v);
					line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
					parent.addView(line);
				}
			}
		}
	}

	private void setRewardCoin() {
		// The network fetch runs on the shared thread pool so it can proceed alongside other
		// tasks, and onPostExecute touches the views back on the main thread.
		new AsyncTask<Void, Void, String[]>() {
			
			@Override
			protected String[] doInBackground(Void... params) {
				return getRewardCoinInfo();
			}
		
			@Override
			protected void onPostExecute(String[] result) {
				if ((null != title_reward_coin) && (null != panel_reward_coin)) {
					// The reward section is shown only when at least a name and a value are
					// present; otherwise both title and panel are hidden.
					if ((null != result) && (result.length >=2)) {
						title_reward_coin.setVisibility(View.VISIBLE);
						panel_reward_coin.setVisibility(View.VISIBLE);
						createRewardCoinLayout(panel_reward_coin, result);
					} else {
						title_reward_coin.setVisibility(View.GONE);
						panel_reward_coin.setVisibility(View.GONE);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Returns null when the fetch fails, the reader check fails, either count is zero, or the
	 * tenth string is empty.
	 */
	private String[] getRewardCoinInfo() {
		String[] rewardCoinArr = null;
		try {
			String url = MetaDetailHelper.getUrl(1011, null);
			// Blocking download; it must only be called off the main thread, as setRewardCoin
			// does.
			byte[] data = DownloadHelper.getGetDownloader().fetchBytes(url, 60000);
			NetReader reader = new NetReader(data);
			// 检测数据完整性以及是否发生错误
			if (reader.check() && (reader.readInt() != 0))
			{
				reader.recordBegin();
				if (reader.readInt() != 0) {
					reader.recordBegin();
					// The first nine strings of the inner record are read only to advance the
					// reader; the tenth carries the reward data.
					reader.readString();
					reader.readString();
					reader.readString();
					reader.readString();
					reader.readString();
					reader.readString();
					reader.readString();
					reader.readString();
					reader.readString();
					String strRewardCoin = reader.readString();
					if (!TextUtils.isEmpty(strRewardCoin)) {
						// Splitting "Bonus#50#detail" gives ["Bonus", "50", "detail"]: name, coin
						// text and an optional link.
						rewardCoinArr = strRewardCoin.split("#");
					}
					// Each recordBegin is closed by a matching recordEnd, inner before outer.
					reader.recordEnd();
				}
				reader.recordEnd();
			}
		} catch (Exception e) {
			// Any failure, including a null download or a malformed payload, is logged and turns
			// into a null result.
			Logger.d(e);
		}
		
		return rewardCoinArr;
	}

	/**
	 * Draws a single row with no separators: element 0 as the name, element 1 as the coin text and
	 * an optional element 2 as a link.
	 */
	private void createRewardCoinLayout(LinearLayout parent, String[] rewardCoinEntry) { 
		synchronized (this) {
			// Needs a parent and at least two elements; otherwise it returns without clearing the
			// old row.
			if ((null != parent) && (null != rewardCoinEntry) && rewardCoinEntry.length >=2) {
				parent.removeAllViews();
			} else {
				return;
			}
			
			parent.setBackgroundResource(R.drawable.item_radius_bg);
			LayoutParams lpContainer = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			//加载整个item布局
			View contentView = View.inflate(activity, R.layout.meta_account_item, null);
			TextView textView = (TextView) contentView.findViewById(R.id.name);
			textView.setText(rewardCoinEntry[0]);

			ImageView gold_coin = (ImageView) contentView.findViewById(R.id.imgv);
			// This row always uses the gift-coin icon, unlike account rows, which check their
			// title.
			gold_coin.setImageResource(R.drawable.gift_coin);

			textView = (TextView) contentView.findViewById(R.id.coin);
			textView.setText(rewardCoinEntry[1]);

			textView = (TextView) contentView.findViewById(R.id.url);

			// A two-element array or an empty third element hides the link view.
			if ((rewardCoinEntry.length <= 2) || TextUtils.isEmpty(rewardCoinEntry[2])) {
				textView.setVisibility(View.GONE);
			} else {
				// 改善小米MI 1SC 机型在账户详情&积分&账户奖励充值界面异常
				if (isNeedToAdapt()) {
					textView.setSingleLine(false);							
				}

				textView.setVisibility(View.VISIBLE);
				// Link taps go to MetaDetail.metaAction with the tapped url instead of the default
				// link handling used by the other tables.
				ViewHelper.setLinkText(activity, textView, rewardCoinEntry[2], new SimpleUrlSpan.OnUrlClickListener() {
					
					@Override
					public void onClick(String url, View view) {
						MetaDetail.metaAction(activity, url, true);
						
					}
				});
				// 计算是否把内容放到下一行显示
				float padding = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f);
				float itemInterval = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f);
				int charWidthPadding = (int) (padding + 0.5) * 4 + (int) (itemInterval + 0.5) * 2;
				
				// 标题
				Paint paint = textView.getPaint();
				TextView textName = (TextView) contentView.findViewById(R.id.name);
				int charWidthName = (int) (textName.getPaint().measureText(textName.getText().toString()) + 0.5);
				
				// 金币/点券(g)
				int charWidthCoin = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.size_meta_coin) + 0.5);
				textView = (TextView) contentView.findViewById(R.id.coin);
				int charWidthcoin = (int) (textView.getPaint().measureText(textView.getText().toString()) + 0.5);
				
				// 说明链接
				textView = (TextView) contentView.findViewById(R.id.url);
				int charWidthUrl = (int) (paint.measureText(textView.getText().toString()) + 0.5);
				// Same width estimate as the account table: four paddings, two intervals, the
				// name, the coin dimension, the coin text and the link.
				int charOneCharacters = charWidthPadding + charWidthName + charWidthCoin + charWidthcoin + charWidthUrl;
				int screenWidth = ApplicationInit.appContext.getResources().getDisplayMetrics().widthPixels;
				if (rangeMarginError(charOneCharacters, screenWidth)) { // 剩余给自己的空间小于3个像素也不行，因为屏幕一像素的误差即换行也是不行
					// 把内容放到下一行显示
					View relateView = (View) textView.getParent();
					if (null != relateView) {
						if (relateView instanceof LinearLayout) {
							LinearLayout relateTable = (LinearLayout) relateView;
							relateTable.setOrientation(LinearLayout.VERTICAL);
						}
					}
				}
			}
			parent.addView(contentView, lpContainer);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public void pause() {
		super.pause();
	}
	@Override
	public void destroy() {
		super.destroy();
		// Cancels the request in flight before the pullover is released, so the callback is not
		// left waiting on a released helper.
		if (future != null && !future.isDone()) {
			future.cancel(true);
			future = null;
		}
		if (mMetaDetailPullover != null) {
			mMetaDetailPullover.release();
			mMetaDetailPullover.destroy();
			// Clearing the field makes the null checks in onRefresh skip any later pull.
			mMetaDetailPullover = null;
		}
	}

	@Override
	public Meta getMeta()
	{
		// Identifies this panel as the account entry of Meta.
		return Meta.accound;
	}

	@Override
	public View getView() 
	{
		return panelMetaDetail;
	}
	
	/**
	 * Used both by onError and by a response that is null or not for protocol 1002; it hides the
	 * content and button, shows the refresh group's error view and queues a network-error toast.
	 */
	private void showErrorView() { // 网络异常展示
		if (null != sv_more) {
			sv_more.setVisibility(View.GONE);
		}
		if (null != btn_bottom) {
			btn_bottom.setVisibility(View.GONE);
		}

		if (null != refreshGroup) {
			refreshGroup.resetErrorMessage();
			refreshGroup.showErrorView();
		}
		ToastHelper.queueShortRes(R.string.meta_network_error);
	}

	@Override
	public void remuse() {
		super.remuse();
	}

	@Override
	public void skinChanged() {
		super.skinChanged();
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
	}
}
