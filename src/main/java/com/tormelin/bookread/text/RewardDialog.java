/*
 * Shows a bottom popup for tipping a book. It loads the user's avatar, coin balance and up to six
 * preset reward options, lets the user pick one or type an amount, and submits the tip. The
 * constructor inflates six item views into two rows of three and tags each with tagForIndex, so
 * the same views can be found again and bound to RewardItemViewHolder slots; it then wires clicks
 * and starts loadRewardInfo. After a successful load, each filled item's tag holds its RewardItem,
 * which submitReward reads when no amount is typed. A typed amount wins over the selected preset,
 * and amounts under 20 are rejected before any request is sent.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.tormelin.Analytics;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Response_40006;
import com.tormelin.netprotocol.ProtocolData.Response_40010;
import com.tormelin.netprotocol.ProtocolData.Response_7001;
import com.tormelin.netprotocol.ProtocolData.RewardItem;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Deprecated
public class RewardDialog extends BottomPopup<RewardDialog.RewardViewHolder> implements View.OnClickListener {

	public static final String BOOK_ID_KEY = "bookId";

	/**
	 * Three items per row; with totalItemCount this gives six slots, and addRewardItems, bind and
	 * bindRewardItems all loop up to that count.
	 */
	private int firstRowCount = 3;

	private int totalItemCount = firstRowCount * 2;

	/**
	 * Base added to a slot index to form each item view's lookup tag.
	 */
	private int tagBase = 0xf1122330;

	private RewardViewHolder viewHolder;

	private Context context;

	IDrawablePullover imagePuller;

	/**
	 * Index of the chosen preset; it starts at 1, so the second item is marked selected once
	 * rewards load, and it changes only through item clicks.
	 */
	private int selectedIndex = 1;

	private NetDataManager requester;

	public String bookId;

	ReaduserdoNdAction.ReadUserDoListener readUserDoListener;

	public RewardDialog(Context context, String bookId,
			ReaduserdoNdAction.ReadUserDoListener readUserDoListener) {
		super(context);
		this.bookId = bookId;
		this.context = context;
		this.requester = new NetDataManager();
		this.imagePuller = DrawablePulloverHolder.getPuller();
		this.readUserDoListener = readUserDoListener;
		viewHolder = getViewHolder();
		addRewardItems(viewHolder.rootView);
		// Finds each item view by the tag addRewardItems set, so addRewardItems must run first;
		// the slot array itself was created in the holder's bind.
		for (int idx = 0; idx < totalItemCount; idx++) {
			viewHolder.rewardItems[idx].bindViews(viewHolder.rootView
					.findViewWithTag(tagForIndex(idx)));
		}
		bindClickListeners();
		loadRewardInfo(viewHolder, requester);
	}

	/**
	 * 刷新打赏信息
	 */
	private void loadRewardInfo(final RewardViewHolder holder, NetDataManager manager) {
		// The loading view is hidden only when a response arrives with resultState 10000; errors
		// just show a toast and leave it visible.
		holder.loadingView.setVisibility(View.VISIBLE);
		NetWriter writter = new NetWriter();
		writter.append(BOOK_ID_KEY, bookId);
		String url = writter.url(40010);
		DataListener<Response_40010> dataListener = new DataListener<ProtocolData.Response_40010>() {

			@Override
			public void onPulled(int type, Response_40010 t, DataResult source) {
				if (t == null) {
					return;
				}
				if (t.resultState == 10000) {
					holder.headView.setHeadUrl(t.uImg);
					// Keeps the server coin balance on the holder so a successful tip can subtract
					// from it without reloading.
					holder.balance = t.coin;
					showBalance(context, holder.balanceText, t.coin);
					bindRewardItems(t, holder.rewardItems);
					holder.loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onException(int type, int code, DataResult source,
					Throwable ex) {
				DataListenerHelper.notifyException(this, type, code, source, ex);
			}

			@Override
			public void onError(int type, int code, DataResult source) {
				ToastHelper.showCustomRes(R.string.network_error, Gravity.CENTER, 0);
			}
		};
		manager.submitPullIfExpired(DataSourceType.ACT,
						40010, url,
						Response_40010.class, null, null, dataListener, true);
	}

	/**
	 * 提交打赏信息
	 */
	private void submitReward() {
		Analytics.logEventWithValue(context, "20015",
				"\u6587\u672c\u9605\u8bfb_\u8bc4\u8bba\u5165\u53e3_\u6253\u8d4f\u529f\u80fd(\u6253\u8d4f\u5b8c\u6210\u6309\u94ae)");
		
		// -1 means no custom amount: empty or non-numeric input fails to parse and leaves it at
		// -1.
		int customReward = -1;
		try {
			customReward = Integer
					.valueOf(viewHolder.amountInput.getText()
							.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Input "50" is used whatever preset is selected; input "10" gets the minimum hint; empty
		// input falls back to the selected item's tag, which is a RewardItem only after a
		// successful load.
		if (selectedIndex < 0 && customReward == -1) {
			ToastHelper.queueLongRes(R.string.choose_one_item_to_reward);
			return;
		} else  {
			if (customReward != -1) {

				if (customReward < 20
						&& customReward >= 0) {
					ToastHelper.queueLongText(context.getResources().getString(
							R.string.reward_min_hint));
					return;
				}

				rewardNum = customReward;
			} else if (viewHolder.rewardItems[selectedIndex].itemView.getTag() != null
					&& viewHolder.rewardItems[selectedIndex].itemView.getTag() instanceof RewardItem) {
				rewardNum = ((RewardItem) viewHolder.rewardItems[selectedIndex].itemView
						.getTag()).reward;
			} else {
				ToastHelper.queueLongRes(R.string.choose_one_item_to_reward);
				return;
			}
		}

		// Catches preset values below 20 and typed negative amounts, which the earlier check lets
		// through.
		if (rewardNum < 20) {
			ToastHelper.queueLongText(context.getResources().getString(
					R.string.reward_min_hint));
			return;
		}

		// Created again if it is null; the constructor normally sets it.
		if (requester == null) {
			requester = new NetDataManager();
		}

		NetWriter writter = new NetWriter();
		writter.append("BookId", bookId);
		writter.append("RewardNum", rewardNum);
		String url = writter.url(40006);

		requester.submitPullIfExpired(DataSourceType.ACT,
				40006, url,
				Response_40006.class, null, null,
				new DataListener<Response_40006>() {

					@Override
					public void onPulled(int type, Response_40006 t,
							DataResult source) {
						if (t == null) {
							return;
						}
						if (t.resultState == 10000) {
							ToastHelper
									.queueLongText(t.msg);

							// Builds a response with its count, status and time span set to 0 and
							// passes it to the listener as the success notice.
							Response_7001 responseAction = ProtocolData
									.getInstance().new Response_7001(null);
							responseAction.actionNewCount = 0;
							responseAction.actionNewStatus = 0;
							responseAction.nextUpdateTimeSpan = 0;

							if (readUserDoListener != null) {
								readUserDoListener
										.onReadUserDoSuccess(responseAction);
							}
							// Subtracts locally: a balance of 200 and a reward of 50 show 150; the
							// balance is not fetched again from the server.
							viewHolder.balance -= rewardNum;
							showBalance(context, viewHolder.balanceText, viewHolder.balance);
						} else {
							ToastHelper.queueShortText(t.errMsg);
						}
					}

					@Override
					public void onError(int type, int code, DataResult source) {
						ToastHelper.showCustomRes(R.string.network_error, Gravity.CENTER, 0);
					}

					@Override
					public void onException(int type, int code,
							DataResult source, Throwable ex) {
						DataListenerHelper.notifyException(this, type, code, source, ex);
					}
				}, true);
	}

	/**
	 * Amount of the latest submission, set in submitReward and read by its success callback.
	 */
	int rewardNum = 0;

	/**
	 * The same tag must be used when adding item views and when looking them up in the
	 * constructor.
	 */
	public Object tagForIndex(int index) {
		return Integer.valueOf(tagBase + index);
	}

	/**
	 * Runs when the amount field loses focus: it clears focus, then hides the soft keyboard for
	 * that field's window.
	 */
	public void hideKeyboard() {
		viewHolder.amountInput.clearFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(viewHolder.amountInput.getWindowToken(), 0);
	}

	/**
	 * 展示余额
	 */
	public void showBalance(Context context, TextView textView, int amount) {
		String amountText = String.valueOf(amount);
		String amountInfo = amountText + context.getString(R.string.present_yuebi);
		SpannableString spanStr = new SpannableString(amountInfo);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(context
				.getResources().getColor(R.color.uniform_text_5));
		spanStr.setSpan(colorSpan, 0, amountText.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(spanStr);
	}

	/**
	 * 添加奖励列表
	 */
	public void addRewardItems(View root) {
		// Weight 1 with zero width gives each item an equal share of the row, and a one-pixel
		// divider goes between items but not after the last, so each row holds three items and two
		// dividers.
		LinearLayout firstRow = (LinearLayout) root.findViewById(R.id.id_row1);
		LayoutParams itemLayoutParams = new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1);

		LayoutParams lineParams = new LayoutParams(1,
				LayoutParams.MATCH_PARENT);

		View item;
		for (int idx = 0; idx < firstRowCount; idx++) {
			item = android.view.View.inflate(context,
					R.layout.detail_reward_item_layout, null);
			item.setTag(tagForIndex(idx));
			firstRow.addView(item, itemLayoutParams);
			if (idx != firstRowCount - 1) {
				View divider = new View(context);
				divider.setBackgroundColor(context.getResources().getColor(
						R.color.uniform_line));
				firstRow.addView(divider, lineParams);
			}
		}

		LinearLayout secondRow = (LinearLayout) root.findViewById(R.id.id_row2);

		// The second row continues at indices 3 to 5 so that tags stay unique across both rows.
		for (int idx = firstRowCount; idx < totalItemCount; idx++) {
			item = android.view.View.inflate(context,
					R.layout.detail_reward_item_layout, null);
			item.setTag(tagForIndex(idx));
			secondRow.addView(item, itemLayoutParams);
			if (idx != totalItemCount - 1) {
				View divider = new View(context);
				divider.setBackgroundColor(context.getResources().getColor(
						R.color.uniform_line));
				secondRow.addView(divider, lineParams);
			}
		}
	}

	/**
	 * 填充奖励列表
	 */
	public void bindRewardItems(Response_40010 response, RewardItemViewHolder... rewards) {
		// 没有礼物，不展示奖励列表
		if (response.rewards.size() < 1) {
			return;
		}
		// Binds at most six rewards; extra server entries are ignored, and slots without data keep
		// their Integer tag.
		for (int idx = 0; idx < totalItemCount
				&& idx < response.rewards.size(); idx++) {
			// The default selection is marked only if that slot gets data, so with index 1 at
			// least two rewards are needed.
			if (selectedIndex == idx) {
				rewards[idx].itemView.setSelected(true);
			}
			rewards[idx].bindReward(response.rewards.get(idx));
			// Replaces the index tag with the RewardItem, which submitReward reads as the chosen
			// amount.
			rewards[idx].itemView.setTag(response.rewards.get(idx));
		}
	}

	/**
	 * 绑定事件监听器
	 */
	public void bindClickListeners() {
		viewHolder.chargeText.setOnClickListener(this);
		viewHolder.rootView.setOnClickListener(this);
		// The content layout gets this listener too but matches no case in onClick, so taps on it
		// are consumed there and do not count as root clicks that dismiss.
		viewHolder.contentLayout.setOnClickListener(this);
		
		viewHolder.rewardButton.setOnClickListener(this);
		for (int idx = 0; idx < viewHolder.rewardItems.length; idx++) {
			viewHolder.rewardItems[idx].itemView
					.setOnClickListener(new RewardItemClickListener());
		}
	}

	/**
	 * Single choice: the clicked slot becomes selectedIndex and is marked selected, and every
	 * other slot is cleared.
	 */
	public class RewardItemClickListener implements View.OnClickListener {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			for (int idx = 0; idx < viewHolder.rewardItems.length; idx++) {
				if (viewHolder.rewardItems[idx].itemView == v) {
					selectedIndex = idx;
					viewHolder.rewardItems[idx].itemView.setSelected(true);
				} else {
					viewHolder.rewardItems[idx].itemView.setSelected(false);
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}

	@Override
	protected View createContentView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.detail_reward_layout,
				null);
		return view;
	}

	class RewardItemViewHolder  {
		View itemView;

		TextView rewardText;

		TextView tipText;

		public void bindViews(View root) {
			itemView = root;
			rewardText = (TextView) root.findViewById(R.id.id_text);
			tipText = (TextView) root.findViewById(R.id.id_tip);
		}

		public void bindReward(RewardItem reward) {
			if (reward == null) {
				return;
			}

			// A reward of zero or less leaves the text that was there before.
			if (reward.reward > 0) {
				// Reward 100 gives "100 ", a newline, then the label; the last two characters get
				// one color and everything before them another.
				String amount = reward.reward + " " + '\n' + context.getString(R.string.present_yuebi);
				SpannableString spanStr = new SpannableString(amount);
				Context mContext = context;
				ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.uniform_text_2));
				ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.uniform_text_3));
				spanStr.setSpan(colorSpan1, amount.length() - 2,
						amount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spanStr.setSpan(colorSpan2, 0, amount.length() - 2,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				rewardText.setText(spanStr);
			}
			// The tip line is shown only for a positive ticket count and hidden otherwise.
			if (reward.ticket > 0) {
				String message = context.getString(R.string.send_num_ticket)
						+ reward.ticket;
				tipText.setText(message);
				tipText.setVisibility(View.VISIBLE);
			} else {
				tipText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the popup's views; balance mirrors the last loaded coin count and is decreased after
	 * each successful tip.
	 */
	public class RewardViewHolder implements BottomPopup.BottomPopupHolder {

		UserHeadView headView;

		RewardItemViewHolder[] rewardItems;

		View rewardButton;

		TextView balanceText;

		EditText amountInput;

		int balance;

		TextView chargeText;

		View rootView;

		View contentLayout;

		View loadingView;

		@Override
		public void bind(View popupRootView) {
			this.rootView = popupRootView.findViewById(R.id.root);
			this.contentLayout = popupRootView.findViewById(R.id.ll_main);
			this.loadingView = popupRootView.findViewById(R.id.loading);
			
			headView = (UserHeadView) popupRootView.findViewById(R.id.id_head);
			rewardButton = popupRootView.findViewById(R.id.id_reward);
			chargeText = (TextView) popupRootView.findViewById(R.id.charge_text);
			amountInput = (EditText) popupRootView.findViewById(R.id.id_et_reward);
			this.balanceText = (TextView) popupRootView.findViewById(R.id.read_reward_balance);
			// Creates the six empty slot holders; the constructor attaches their views later
			// through bindViews.
			rewardItems = new RewardItemViewHolder[totalItemCount];

			for (int idx = 0; idx < totalItemCount; idx++) {
				rewardItems[idx] = new RewardItemViewHolder();
			}
			
			this.amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						hideKeyboard();
					}
				}
			});
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_reward:
			submitReward();
			break;
		case R.id.charge_text:
			NdActionDispatcher.create((Activity)context).payIfLoggedIn();
			break;
		// Dismisses only while the popup is still showing, so a repeated tap does not dismiss
		// twice.
		case R.id.root:
			if (isShowing()) {
				dismiss();
			}
			break;
		}
		
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected RewardViewHolder createViewHolder() {
		return new RewardViewHolder();
	}
	
	
}
