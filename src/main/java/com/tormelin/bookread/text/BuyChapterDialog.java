/*
 * Shows a bottom popup for buying several chapters of one book at once, fills its price options
 * from a network request, and hands the chosen option to the buy or charge listener that the
 * caller passed in. The constructor runs the setup in a fixed order: it takes the bound view
 * holder, sets which panels are visible, sets the title, starts the 10111 request, binds the user
 * head and click listeners, and then clicks the second option so an option is selected before any
 * data arrives. The pull callback writes the returned options into the first three option views as
 * tags, and fills in the balance, the auto-buy state and the VIP entry. Clicking an option stores
 * that option's view as the confirm button's tag. Clicking confirm reads that view's tag and picks
 * a listener from its type. The auto-buy toggle is sent to the server on its own, and its result
 * is ignored.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.AppConfig2;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.bookshelf.usergrade.VipMemberActivity;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.download.ChapterBuyDialogs;
import com.tormelin.zone.download.PurchaseCache;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/**
 * 批量购买章节弹窗
 */
public class BuyChapterDialog extends BuyDialogBase<BuyChapterDialog.BuyChapterViewHolder> implements View.OnClickListener {
	private String bookId;
	private View.OnClickListener buyClickListener;
	private View.OnClickListener chargeClickListener;
	private NetDataManager requestManager;
	/**
	 * Sent with the book id when the auto-buy parameters are built; it is not used anywhere else
	 * in this class.
	 */
	private int type=0;
	/**
	 * True shows the price option panels and hides the cannot-buy panel; false does the reverse,
	 * unless tipText is also empty (see updateViewState).
	 */
	private boolean showBuyPanel;
	private String tipText;

	/**
	 * Option list from the caller. When it is non-empty it is bound in place of the server's list,
	 * both on success and on error.
	 */
	private ArrayList<ProtocolData.MulityWMLInfo> cachedWmlInfos;
	private BuyChapterViewHolder viewHolder;
	/**
	 * Indexes optionViews, whose order is one, two, three, four, five, so 1 picks twoView.
	 */
	private int selectedIndex=1;//默认选中第二个选项
	/**
	 * Optional statistics value. It is added to the 10111 request as dstat only when it is
	 * non-empty.
	 */
	private String statParam;
	/**
	 * Cache name built from the request's action data and passed to requestData as its cache key.
	 */
	private String cachedData;

	/**
	 * Field initializers such as pullCallback run before this body, so requestBuyInfo already has
	 * a listener to pass on.
	 */
	public BuyChapterDialog(Context context, String buyBookId, View.OnClickListener buyClickListener, View.OnClickListener chargeClickListener, int type,boolean showBuyPanel,String tipText,ArrayList<ProtocolData.MulityWMLInfo> cachedWmlInfos,String statParam) {
		super(context);

		this.bookId = buyBookId;
		this.buyClickListener = buyClickListener;
		this.chargeClickListener = chargeClickListener;
		this.type = type;
		this.showBuyPanel = showBuyPanel;
		this.tipText = tipText;
		this.cachedWmlInfos = cachedWmlInfos;
		this.statParam = statParam;
		requestManager = new NetDataManager();

		// The steps below read the holder's view fields, so they rely on the holder returned here
		// already being bound to the inflated layout.
		viewHolder = getViewHolder();

		viewHolder.updateViewState();
		setupTitle();
		requestBuyInfo();

		bindUserHead(viewHolder.headView);
		bindClickListeners();
		// This must come after bindClickListeners. It goes through onClick, which marks twoView
		// selected and stores it as confirmText's tag, so confirm has a target even before the
		// server answers.
		viewHolder.optionViews.get(selectedIndex).performClick();
	}

	/**
	 * Called from onClick after the toggle has already flipped, so the state sent is the new one.
	 * The empty listener ignores both success and failure, so the toggle keeps its new state
	 * whatever the server replies.
	 */
	private void requestAutoBuy() {
		//1 自动购买，0 不自动购买
		int state = viewHolder.autoBuyText.isSelected() ? 1 : 0;

		// If the configured URL is empty, nothing is sent, but the toggle still shows the new
		// state.
		String url = ZoneConfig.passThrough(ZoneConfig.getPandaMulityWMLAutoActionUrl());

		if (!TextUtils.isEmpty(url)) {
			Activity context = (Activity)mContext;
			//绑定book信息
			String paramStr = ChapterBuyDialogs.appendStateParam(ChapterBuyDialogs.appendBookParams("", bookId, type), state);
			// The book and state parameters are passed as a query-style string; the null argument
			// is given no value here.
			NdActionDispatcher.startReaduserdo(context, url, paramStr, null, new ReaduserdoNdAction.ReadUserDoListener() {
				@Override
				public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
				}

				@Override
				public void onReadUserDoFail(ProtocolData.Response_7001 response) {
				}
			});
		}
	}

	/**
	 * Builds the 10111 URL from BookID, ExcType 0 and an optional dstat. The same command id keys
	 * both the cache name and the request. The answer arrives in pullCallback.
	 */
	private void requestBuyInfo() {
		NetWriter netWriter = new NetWriter();
		netWriter.append("BookID", bookId);
		netWriter.append("ExcType", 0);
		if(!TextUtils.isEmpty(statParam)) {
			netWriter.append("dstat", statParam);
		}
		String url = netWriter.url(10111);
		// The URL is wrapped in a readbyte action string only so it can be parsed into ActionData,
		// whose content values make up the cache name.
		NdAction.ActionData actionData = NdAction.ActionData.parse("ndaction:readbyte(" + url + ")");
		try {
			cachedData = requestManager.buildCacheName(DataSourceType.ACT, 10111, null, actionData.toContentValues(), ProtocolData.Response_10111.class);
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}

		try {
			requestManager.requestData(DataSourceType.ACT, 10111, url, ProtocolData.Response_10111.class, null, cachedData, pullCallback, true);
		} catch (NullPointerException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * One listener handles every clickable view, and onClick tells them apart by view id.
	 */
	private void bindClickListeners() {
		viewHolder.rootView.setOnClickListener(this);
		viewHolder.vipCenterView.setOnClickListener(this);
		viewHolder.confirmText.setOnClickListener(this);
		viewHolder.oneView.setOnClickListener(this);
		viewHolder.twoView.setOnClickListener(this);
		viewHolder.threeView.setOnClickListener(this);
		viewHolder.fourView.setOnClickListener(this);
		viewHolder.fiveView.setOnClickListener(this);
		viewHolder.autoBuyText.setOnClickListener(this);
		viewHolder.chargeText.setOnClickListener(this);
	}

	/**
	 * Unlike the base version, this adds a space after the number and colors both the digits and
	 * that space. For a count of 25, the colored range is characters 0 to 3 of "25 " followed by
	 * the label.
	 */
	@Override
	public CharSequence formatYuebiCount(Context context, int yuebiCount) {
		String yuebiStr = String.valueOf(yuebiCount) + " ";
		String text = yuebiStr + context.getString(R.string.present_yuebi);
		SpannableString spannableString = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.uniform_text_5));
		spannableString.setSpan(span, 0, yuebiStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	@Override
	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.store_buy_bookchapter_ebase, null);
	}

	@Override
	protected BuyChapterViewHolder createViewHolder() {
		return new BuyChapterViewHolder();
	}

	/**
	 * Declared as a field so requestBuyInfo can pass it to the data manager. Only a response with
	 * resultState 10000 and a non-empty option list changes the dialog; any other response leaves
	 * the initial state unchanged.
	 */
	DataListener<ProtocolData.Response_10111> pullCallback = new DataListener<ProtocolData.Response_10111> () {
		@Override
		public void onPulled(int cmdId, ProtocolData.Response_10111 response, DataResult asyncResult) {
			if (response == null || response.resultState != 10000) {
				return;
			}
			if (response.pandaMulityWMLInfoList ==null || response.pandaMulityWMLInfoList.isEmpty()) {
				return;
			}
			// The whole response is stored in the shared purchase cache before any view is
			// updated.
			PurchaseCache.getInstance().setResponse(response);

			// The caller's list takes priority for the options, but the balance, auto-buy and VIP
			// fields below always come from the response.
			if(cachedWmlInfos!=null && !cachedWmlInfos.isEmpty()) {
				bindWmlInfos(cachedWmlInfos);
			} else {
				bindWmlInfos(response.pandaMulityWMLInfoList);
			}

			viewHolder.balanceText.setText(formatYuebiCount(mContext, response.yBCount));
			viewHolder.autoBuyText.setSelected(response.status == 1);
			// INVISIBLE keeps the entry's space in the layout, so hiding it does not shift the
			// views around it.
			if(response.isShow) {
				viewHolder.vipCenterView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.vipCenterView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onError(int cmdId, int errorCode, DataResult asyncResult) {
			// On a network error the dialog can still offer options if the caller supplied a list;
			// without one, only a toast is shown.
			if(cachedWmlInfos!=null && !cachedWmlInfos.isEmpty()) {
				bindWmlInfos(cachedWmlInfos);
			} else {
				ToastHelper.queueShortRes(R.string.network_error);
			}
		}

		@Override
		public void onException(int cmdId, int errorCode, DataResult asyncResult, Throwable t) {
			DataListenerHelper.notifyException(this, cmdId, errorCode, asyncResult, t);
		}
	};

	public void clearCallback() {
		pullCallback = null;
	}

	/**
	 * Inner, not static, so updateViewState can read the dialog's tipText and showBuyPanel.
	 */
	public class BuyChapterViewHolder implements BottomPopup.BottomPopupHolder {
		View oneView;
		View twoView;
		View threeView;
		View fourView;
		View fiveView;

		View vipCenterView;
		TextView price30Text;
		TextView tip30Text;
		TextView price40Text;
		TextView tip40Text;
		TextView price100Text;
		TextView tip100Text;
		TextView chargeText;
		TextView balanceText;

		View rootView;
		UserHeadView headView;
		TextView titleText;
		TextView desText;
		TextView confirmText;
		TextView autoBuyText;
		LinearLayout buyChapterLayout;
		LinearLayout remainChapterLayout;

		RelativeLayout cannotBuyLayout;
		TextView cannotTipText;

		/**
		 * Filled in bind in the order one, two, three, four, five. onClick and selectedIndex
		 * depend on this order.
		 */
		ArrayList<View> optionViews = new ArrayList<View>();
		/**
		 * Index 0 is the batch-buy layout, 1 the remaining-chapter layout and 2 a filler view.
		 * updateViewState shows or hides them as a group.
		 */
		View[] priceOptionViews = new View[3];

		/**
		 * With no tip and no buy panel, it shows only the remaining-chapter layout and hides the
		 * download-all option. Otherwise all three price views follow showBuyPanel and the
		 * cannot-buy panel does the opposite. For example, with showBuyPanel false and a tip of
		 * "X", the options are hidden and the cannot-buy panel shows "X".
		 */
		public void updateViewState() {
			if (TextUtils.isEmpty(tipText) && !showBuyPanel) {
				cannotBuyLayout.setVisibility(View.GONE);
				priceOptionViews[0].setVisibility(View.GONE);
				priceOptionViews[1].setVisibility(View.VISIBLE);
				fourView.setVisibility(View.GONE);
				return;
			}

			for (int i = 0; i < priceOptionViews.length; i++) {
				priceOptionViews[i].setVisibility(showBuyPanel ? View.VISIBLE : View.GONE);
			}

			// The tip text is set only when it is non-empty, so an empty tip leaves the layout's
			// own text in place.
			cannotBuyLayout.setVisibility(showBuyPanel ? View.GONE : View.VISIBLE);
			if (!TextUtils.isEmpty(tipText)) {
				cannotTipText.setText(tipText);
			}
		}

		/**
		 * The tags set here decide the confirm path. fiveView carries an IndexTag and goes to the
		 * charge listener; fourView carries a MulityWMLInfo built here and goes to the buy
		 * listener. oneView to threeView get their tags later, in bindWmlInfos.
		 */
		@Override
		public void bind(View root) {
			oneView = root.findViewById(R.id.one);
			twoView = root.findViewById(R.id.two);
			threeView = root.findViewById(R.id.three);
			fourView = root.findViewById(R.id.four);
			fiveView = root.findViewById(R.id.five);

			vipCenterView = root.findViewById(R.id.vip_member_center);
			price30Text = (TextView) root.findViewById(R.id.id_text_30);
			tip30Text = (TextView) root.findViewById(R.id.id_tip_30);
			price40Text = (TextView) root.findViewById(R.id.id_text_40);
			tip40Text = (TextView) root.findViewById(R.id.id_tip_40);
			price100Text = (TextView) root.findViewById(R.id.id_text_100);
			tip100Text = (TextView) root.findViewById(R.id.id_tip_100);
			chargeText = (TextView) root.findViewById(R.id.charge_text);
			balanceText = (TextView) root.findViewById(R.id.read_reward_balance);

			rootView = root.findViewById(R.id.root);
			headView = (UserHeadView) root.findViewById(R.id.head);
			titleText = (TextView) root.findViewById(R.id.title);
			desText = (TextView) root.findViewById(R.id.id_des);
			confirmText = (TextView) root.findViewById(R.id.comfire);
			autoBuyText = (TextView) root.findViewById(R.id.id_autobuy);
			buyChapterLayout = (LinearLayout) root.findViewById(R.id.ll_buychapter);
			remainChapterLayout = (LinearLayout) root.findViewById(R.id.ll_remain_chapter);

			priceOptionViews[0] = buyChapterLayout;
			priceOptionViews[1] = remainChapterLayout;
			priceOptionViews[2] = root.findViewById(R.id.fill_view);

			cannotBuyLayout = (RelativeLayout) root.findViewById(R.id.rl_cannot_buy);
			cannotTipText = (TextView) root.findViewById(R.id.cannot_tip);

			fiveView.setTag(new ChapterBuyDialogs.IndexTag(0, ResourceUtil.getString(R.string.download_all_chapter_free)));
			optionViews.add(oneView);
			optionViews.add(twoView);
			optionViews.add(threeView);

			// A local option with value "-1", built so download-all takes the same buy-listener
			// path as the server options.
			ProtocolData.MulityWMLInfo downloadAll = ProtocolData.getInstance().new MulityWMLInfo();
			downloadAll.href = AppConfig2.apiUrlHead+"?actionid=20004&typevalue=-1";
			downloadAll.value = "-1";
			downloadAll.name = ResourceUtil.getString(R.string.download_all);
			fourView.setTag(downloadAll);
			optionViews.add(fourView);
			optionViews.add(fiveView);
		}
	}

	/**
	 * Fills the chapter-count template with num and colors the first occurrence of num in the
	 * result. num must appear in the formatted text, because indexOf would otherwise return -1 for
	 * the span start.
	 */
	public CharSequence formatChapterNum(String num) {
		String text = String.format(mContext.getString(R.string.buy_chapter_num), num);
		SpannableString spannableString = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.uniform_text_3));
		spannableString.setSpan(span, text.indexOf(num), text.indexOf(num) + num.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * 更新菜单状态
	 *
	 * @param multiInfos
	 */
	public void bindWmlInfos(ArrayList<ProtocolData.MulityWMLInfo> multiInfos) {
		// Binds at most the first three entries, one per option view, and leaves any view without
		// a matching entry unchanged. Each entry becomes its view's tag, which confirm later
		// passes to the buy listener.
		if (multiInfos.size() > 0) {
			viewHolder.oneView.setTag(multiInfos.get(0));
			viewHolder.price30Text.setText(formatChapterNum(multiInfos.get(0).value));
			// For the first option only, a discount of "0" is also treated as no discount and the
			// tip is hidden.
			if(!TextUtils.isEmpty(multiInfos.get(0).discount) && !multiInfos.get(0).discount.equals("0")) {
				viewHolder.tip30Text.setText(multiInfos.get(0).discount);
				viewHolder.tip30Text.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tip30Text.setVisibility(View.GONE);
			}
		}

		if (multiInfos.size() > 1) {
			viewHolder.price40Text.setText(formatChapterNum(multiInfos.get(1).value));
			viewHolder.twoView.setTag(multiInfos.get(1));
			if(!TextUtils.isEmpty(multiInfos.get(1).discount)) {
				viewHolder.tip40Text.setText(multiInfos.get(1).discount);
				viewHolder.tip40Text.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tip40Text.setVisibility(View.GONE);
			}
		}

		if (multiInfos.size() > 2) {
			viewHolder.price100Text.setText(formatChapterNum(multiInfos.get(2).value));
			viewHolder.threeView.setTag(multiInfos.get(2));

			if(!TextUtils.isEmpty(multiInfos.get(2).discount)) {
				viewHolder.tip100Text.setText(multiInfos.get(2).discount);
				viewHolder.tip100Text.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tip100Text.setVisibility(View.GONE);
			}
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// Every case ends by breaking out to the shared tracking call at the bottom; the only case
		// that returns early tracks the click itself first.
		switch (v.getId()) {
			case R.id.root: {

				dismiss();
			}
			break;
			case R.id.id_autobuy: {
				// Flips the selection before the request, so requestAutoBuy reads the new state.
				v.setSelected(!v.isSelected());
				requestAutoBuy();
			}
			break;
			case R.id.comfire: {
				long clickTime = TrackPositionHelper.getTrackPosition(v);
				// The confirm tag holds the selected option view, not its data, so the listeners
				// receive the option view itself.
				View selectedView = (View) v.getTag();
				if (selectedView == null) {
					break;
				}

				Object selectedTag = selectedView.getTag();
				// This event is sent even when the option's tag is still null, for example when
				// confirm is pressed before any data has been bound.
				AnalyticsRegistry.getAnalytics().onEvent(mContext, "bulk_chapter_buy", null);
				if (selectedTag != null) {
					// Server options and the download-all option go to the buy listener; an
					// IndexTag or any other tag type goes to the charge listener. A position
					// report is sent only when the tracked click time is positive.
					if (selectedTag instanceof ProtocolData.MulityWMLInfo) {
						if (clickTime > 0) {
							AnalyticsReporter.reportClickPosition(TrackPositionHelper.buildPositionModuleJson(clickTime + 500L,((ProtocolData.MulityWMLInfo) selectedTag).name));
						}
						buyClickListener.onClick(selectedView);
					} else if(selectedTag instanceof ChapterBuyDialogs.IndexTag) {
						if (clickTime > 0) {
							AnalyticsReporter.reportClickPosition(TrackPositionHelper.buildPositionModuleJson(clickTime + 500L,((ChapterBuyDialogs.IndexTag) selectedTag).label));
						}
						chargeClickListener.onClick(selectedView);
					} else {
						chargeClickListener.onClick(selectedView);
					}
				}
			}
			break;
			case R.id.one:
			case R.id.two:
			case R.id.three:
			case R.id.four:
			// Selects the clicked view, deselects all the others and makes it the confirm target.
			// The counter i moves in step with the loop, so get(i) is the same view as optionView.
			case R.id.five: {
				int i = 0;
				for (View optionView:viewHolder.optionViews) {
					if (v == optionView) {
						viewHolder.confirmText.setTag(viewHolder.optionViews.get(i));
						viewHolder.optionViews.get(i).setSelected(true);
					} else {
						optionView.setSelected(false);
					}

					i++;
				}
			}
			break;
			case R.id.vip_member_center: {
				// When this check fails, the click is tracked and nothing else happens; the return
				// skips the shared tracking call at the end, so it tracks here.
				if (!AppUtils.isFrameEnabled(v.getId(),1000)) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				// Dismisses the popup after opening the member page.
				VipMemberActivity.start(mContext,1240);
				dismiss();
			}
			break;
			case R.id.charge_text: {
				NdActionDispatcher.create((Activity) mContext).payIfLoggedIn();
			}
			break;
			default:
				break;
		}
		// Reached by every case except the early return in the VIP case.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Replaces the listener that confirm uses for server and download-all options.
	 */
	public void setBuyClickListener(View.OnClickListener listener) {
		buyClickListener = listener;
	}

	/**
	 * Uses the first entry of the chapter_autobuy string array as the title, at 14 sp.
	 */
	public void setupTitle() {
		Resources rsc = mContext.getResources();
		String[] autoBuys = rsc.getStringArray(R.array.chapter_autobuy);
		viewHolder.titleText.setText(autoBuys[0]);
		viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
	}
}
