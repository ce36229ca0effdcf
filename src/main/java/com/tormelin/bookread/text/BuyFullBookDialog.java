/*
 * Shows a bottom popup offering to buy a whole book, fills its views from the constructor
 * arguments and the session user, and sends a purchase request when the user confirms. The
 * constructor takes the bound view holder from the base class, sets this dialog as click listener
 * on the confirm, root and charge views, and writes the title, the price and the user's balance.
 * buyFullBook checks login and affordability before the request; a success response updates the
 * session balances, sets purchased, dismisses the popup and hands the response to the listener.
 * onDismiss calls listener.dismiss only while purchased is false, and onBuySuccess sets it before
 * dismissing.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
import com.tormelin.netprotocol.ProtocolData.BuyFullBookResponse;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.MoneyNavigator;
import com.tormelin.util.ActivityUtils;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BuyFullBookDialog extends BuyDialogBase<BuyFullBookDialog.BuyFullBookViewHolder>
		implements View.OnClickListener {

	private BuyFullBookViewHolder viewHolder;

	public String bookId;

	private final String title;

	/**
	 * Price in the same units as the user's money; it is shown in currCountText and compared
	 * against money plus gift money in buyFullBook.
	 */
	private final int requiredBalance;

	/**
	 * Becomes true only in onBuySuccess, and onDismiss reads it to tell a purchase from a plain
	 * close.
	 */
	private boolean purchased = false;

	IDrawablePullover imagePuller;

	NetDataManager requester;

	/**
	 * Owner callbacks: onBought receives the successful response, and dismiss is called when the
	 * popup closes without a recorded purchase.
	 */
	public interface BuyFullBookListener {
		void onBought(BuyFullBookResponse response);

		void dismiss();
	}

	private BuyFullBookListener listener;

	public BuyFullBookDialog(Context context, String bookId, String title,
			int requiredBalance, BuyFullBookListener listener) {
		super(context);
		this.bookId = bookId;
		this.title = title;
		this.requiredBalance = requiredBalance;
		this.requester = new NetDataManager();
		this.listener = listener;
		this.imagePuller = DrawablePulloverHolder.getPuller();
		// The holder's view fields are used straight away below, so they must already be bound
		// when getViewHolder returns.
		viewHolder = getViewHolder();
		viewHolder.confirmButton.setOnClickListener(this);
		viewHolder.rootView.setOnClickListener(this);
		viewHolder.chargeText.setOnClickListener(this);
		bindUserHead(viewHolder.headView);
		viewHolder.buyBookText.setText(title);
		viewHolder.currCountText.setText(formatYuebiCount(context, requiredBalance));
		// Shows 0 when no user is in session; only money is displayed here, while buyFullBook
		// compares money plus gift money.
		int balance = 0;
		if(UserSession.getUser() !=null){
			balance = UserSession.getUser().getMoney();
		}
		viewHolder.balanceText.setText(formatYuebiCount(context, balance));
	}

	private void buyFullBook() {
		
		// A hosting Activity is needed for resources, toasts and navigation; without one the
		// confirm click does nothing.
		final Activity activity = ActivityUtils.findActivity(mContext);
		if (activity == null)
			return;
		
		if (UserSession.isLoggedIn()) {
			// Gift money counts toward the price: money 30 plus gift 20 gives 50, enough for a
			// requiredBalance of 50, while 51 opens the not-enough screen and returns before any
			// request.
			int userTotalMoney = UserSession.getUser().getMoney()
					+ UserSession.getUser().getGiftMoney();
			if (userTotalMoney >= requiredBalance) {

			} else {
				MoneyNavigator.showNotEnough(activity);
				return;
			}

			NetWriter writter = new NetWriter();
			writter.append("BookId", bookId);
			String url = writter.url(20011);
			requester.submitPullIfExpired(DataSourceType.ACT,
					7001, url,
					BuyFullBookResponse.class, null, null,
					new DataListener<BuyFullBookResponse>() {

						@Override
						public void onPulled(int type,
								BuyFullBookResponse t, DataResult source) {
							// Balances are updated and onBuySuccess runs only when resultState is
							// 10000 and book is non-null; 10000 without a book shows the generic
							// failure toast, and any other state shows the server's errMsg.
							if (t.resultState == 10000) {
								if (t.book != null) {
									// Copies the server's new balances into the session so later
									// checks and displays use the amounts left after the purchase.
									UserSession.getUser().setMoney(t.money);
									UserSession.getUser().setGiftMoney(t.giftMoney);
									ToastHelper
											.queueShortText(activity.getResources().getString(R.string.batch_buy_all_success));
									onBuySuccess(t);

								} else {
									ToastHelper
											.queueShortText(activity.getResources().getString(R.string.batch_buy_all_fail));
								}
							} else {
								ToastHelper.queueShortText(t.errMsg);
							}
						}

						@Override
						public void onError(int type, int code,
								DataResult source) {

							// The error code is appended to the failure text, for example the
							// message followed by the code number.
							ToastHelper.queueLongText(
									activity.getString(R.string.full_buy_failed) +
									code);
						}

						@Override
						public void onException(int type, int code,
								DataResult source, Throwable ex) {
							DataListenerHelper.notifyException(this, type, code, source, ex);
						}
					}, true);

		} else {
			// Not logged in: opens the login screen, and nothing here resumes the purchase after
			// login.
			Intent toLogin = new Intent(activity, UserLoginActivity.class);
			activity.startActivity(toLogin);
		}
	}

	/**
	 * purchased is set before dismiss so that onDismiss skips listener.dismiss; onBought then
	 * receives the response.
	 */
	private void onBuySuccess(BuyFullBookResponse response) {
		purchased = true;
		dismiss();
		listener.onBought(response);
	}

	@Override
	public CharSequence formatYuebiCount(Context context, int money) {
		String amount = String.valueOf(money);
		String amountInfo = amount + context.getString(R.string.present_yuebi);
		SpannableString spanStr = new SpannableString(amountInfo);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(context
				.getResources().getColor(R.color.uniform_text_5));
		spanStr.setSpan(colorSpan, 0, amount.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanStr;
	}

	/**
	 * Holds the popup's views, looked up by id in bind from the inflated layout.
	 */
	public class BuyFullBookViewHolder implements BottomPopup.BottomPopupHolder {

		public void setIndex(int index) {
			this.selectedIndex = index;
		}

		int selectedIndex = -1;

		TextView currCountText;

		TextView buyBookText;

		TextView balanceText;

		TextView chargeText;

		UserHeadView headView;

		View confirmButton;

		View rootView;
		
		View contentLayout;

		@Override
		public void bind(View popupRootView) {
			this.balanceText = (TextView) popupRootView.findViewById(R.id.balance);
			this.chargeText = (TextView) popupRootView.findViewById(R.id.charge_text);
			this.headView = (UserHeadView) popupRootView.findViewById(R.id.head);
			this.rootView = popupRootView.findViewById(R.id.root);
			this.contentLayout = popupRootView.findViewById(R.id.ll_main);
			this.currCountText = (TextView) popupRootView
					.findViewById(R.id.curr_count);
			this.buyBookText = (TextView) popupRootView
					.findViewById(R.id.buy_book);
			this.confirmButton = popupRootView
					.findViewById(R.id.comfirm_buy);
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// Dispatches by view id: confirm starts the purchase, root dismisses, and the charge text
		// opens payment.
		int id = v.getId();
		if (id == R.id.comfirm_buy) {
			buyFullBook();
		} else if (id == R.id.root) {
			dismiss();
		} else if (id == R.id.charge_text) {
			NdActionDispatcher.create((Activity)mContext).payIfLoggedIn();
		}
		// The tracking call runs after every click, whichever branch was taken.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void onDismiss() {

		// Skipped after a purchase, because onBuySuccess sets purchased before it dismisses.
		if (!purchased) {
			listener.dismiss();
		}
	}

	@Override
	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.full_book_buy_layout,
				null);
	}

	@Override
	protected BuyFullBookViewHolder createViewHolder() {
		return new BuyFullBookViewHolder();
	}

}
