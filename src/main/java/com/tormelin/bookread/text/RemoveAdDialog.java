/*
 * Bottom popup offering ways to drop ads from a chapter: a charge option, a pay-to-remove option
 * priced from the chapter's ad page data, and up to three footer links. Link options go through
 * the action dispatcher after a global payment-success listener is registered, so that a finished
 * recharge asks the reader to relayout and closes the popup. The remove option buys the chapter
 * with request 20002, optionally after a confirmation hint, and on a no-coins result offers a
 * recharge that retries the purchase. The view holder must exist before bindChapter or
 * setOptionListener is called, and onDismiss clears the global payment listener.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.ad.AdPageInfo;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.changdulib.FileLogger;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Response_20002_FootLink;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ActivityUtils;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.UserSession;
import com.ralmetix.app.PayManager2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class RemoveAdDialog extends BottomPopup<RemoveAdDialog.AdViewHolder> {
	private ChapterInfo chapter;
	/**
	 * Set by createViewHolder; bindChapter and setOptionListener dereference it, so the holder
	 * must have been created first.
	 */
	private AdViewHolder viewHolder;
	private int adPrice;


	public RemoveAdDialog(Context context) {
		super(context);
	}

	@Override
	protected AdViewHolder createViewHolder() {
		// The assignment inside the return keeps a reference for the later bind calls.
		return viewHolder = new AdViewHolder(mContext);
	}

	/**
	 * Replaces any payment-success listener set earlier; the new one requests a reader relayout
	 * and closes this popup.
	 */
	private void registerRechargeCallback(Context context) {
		if (TestConfig.getInstance().isDebug()) {
			FileLogger.writeLog("==================设置充值监听======");
		}
		PayManager2.setSuccessListener(new PayManager2.PaySuccessListener() {
			@Override
			public void onSuccess() {
				if (TestConfig.getInstance().isDebug()) {
					FileLogger.writeLog("==================充值成功回调onSuccess======");
				}
				BookReadReceiver.sendRequestLayout();
				dismiss();
			}
		});
	}

	@Override
	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.remove_ad_pop_layout, null);
	}

	public void bindChapter(ChapterInfo chapter) {
		this.chapter = chapter;
		// The ad page data lives in the chapter's loader field, and both the price text and the
		// hint dialog read adType from it.
		final AdPageInfo adPage = chapter.loader;
		adPrice = adPage.adType;

		viewHolder.bindData(adPage);
	}

	public void setOptionListener(OptionListener listener) {
		viewHolder.setOptionListener(listener);
	}

	@Override
	protected void onDismiss() {
		super.onDismiss();
		// Cleared so that a later payment made elsewhere neither relayouts the reader nor
		// dismisses this closed popup, including the retry listener set from the no-coins dialog.
		PayManager2.setSuccessListener(null);
	}

	public class AdViewHolder implements BottomPopup.BottomPopupHolder, View.OnClickListener{
		private TextView closeButton;
		private TextView titleView;

		/**
		 * Two option slots, looked up by the resource names option_1 and option_2.
		 */
		private TextView[] optionViews = new TextView[2];
		/**
		 * Footer slots foot_link1 to foot_link3; a name missing from the layout leaves its entry
		 * null, which the loops below check for.
		 */
		private TextView[] footLinkViews = new TextView[3];
		private OptionListener optionListener;

		private Context context;

		public AdViewHolder(Context context) {
			this.context = context;
		}

		@Override
		public void bind(View view) {
			closeButton = (TextView) view.findViewById(R.id.close);
			titleView = (TextView) view.findViewById(R.id.title);

			for (int i = 0; i < optionViews.length; i++) {
				// Resolved by name at runtime; the option views are used without a null check
				// below, so both must be present in the layout.
				optionViews[i] = 
						(TextView) view.findViewById(view.getResources().getIdentifier("option_" + (i + 1), "id", view.getContext().getPackageName()));
			}

			for (int i = 0; i < footLinkViews.length; i++) {
				footLinkViews[i] =
						(TextView) view.findViewById(
								view.getResources().getIdentifier("foot_link" + (i + 1), "id", view.getContext().getPackageName()));
			}

			closeButton.setOnClickListener(this);
			for (TextView textView : optionViews) {
				textView.setOnClickListener(this);
			}

			for (TextView textView : footLinkViews) {
				if (textView != null) {
					textView.setOnClickListener(this);
				}
			}
		}

		public void bindData(AdPageInfo adPage) {
			Response_20002_FootLink chargeItem = adPage.adReadMode.chargeItem;
			// Without a charge item the first option keeps its layout text and has no tag, so a
			// click on it passes a null link.
			if (chargeItem != null) {
				optionViews[0].setText(chargeItem.title);
				optionViews[0].setTag(adPage.adReadMode.chargeItem.linkUrl);
			}

			// The format receives adType as its price argument.
			optionViews[1].setText(context.getString(R.string.remove_ads, adPage.adType));
			optionViews[1].setOnClickListener(this);

			ArrayList<Response_20002_FootLink> footLinks = adPage.adReadMode.footLinks;

			// With no list, the footer views stay as laid out, neither filled nor hidden.
			if (footLinks == null) {
				return;
			}
			int size = footLinks.size();
			for (int i = 0; i < footLinkViews.length; i++) {
				TextView textView = footLinkViews[i];
				if (textView != null) {
					// With two links, slots 0 and 1 get text and a link tag and are shown, while
					// slot 2 is set to GONE.
					if (i < size) {
						textView.setText(footLinks.get(i).title);
						textView.setTag(footLinks.get(i).linkUrl);
					}

					textView.setVisibility(i < size ? View.VISIBLE : View.GONE);
				}
			}
		}

		/**
		 * Registers the recharge callback before dispatching, because the link may open a payment
		 * flow. Returns whether the dispatcher handled the link; if it did not, or no activity was
		 * found, the option listener gets the type and view instead. Type is 1 for the charge
		 * option and 0 for footer links.
		 */
		public boolean handleFootLinkClick(Context context, String link, int type, View v) {
			boolean result = false;

			registerRechargeCallback(context);
			Activity activity = ActivityUtils.getActivity(context);
			if (activity != null) {
				result = NdActionDispatcher.create(activity).dispatchUrl(link, false);
			}

			if (!result && optionListener != null) {
				optionListener.onOptionClick(type, v);
			}

			return result;
		}

		public void setOptionListener(OptionListener listener) {
			optionListener = listener;
		}

		@Override
		@SensorsDataInstrumented
		public void onClick(View view) {
			switch(view.getId()) {
				case R.id.close:
					dismiss();
					break;
				case R.id.option_1:
					handleFootLinkClick(view.getContext(), (String)view.getTag(), 1, view);
					break;
				case R.id.foot_link1:
				case R.id.foot_link2:
				case R.id.foot_link3:
					handleFootLinkClick(view.getContext(), (String)view.getTag(), 0, view);
					break;
				case R.id.option_2:
					chooseRemoveMethod();
					break;
			}
			// Analytics tracking runs for every click, including ids matched by no case.
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}

		/**
		 * Buys the current chapter with request 20002, sending the book id, the chapter id and the
		 * user's VIP flag as 1 or 0. Result 10000 relayouts the reader and closes the popup; 10011
		 * turns the hint back on and shows the no-coins dialog. Any other result, a null response
		 * or an error is only logged.
		 */
		private void requestBuyChapter() {
			NetWriter netWriter = new NetWriter();
			netWriter.append("BookId", chapter.bookId);
			netWriter.append("ChapterId", chapter.getChapterId());
			netWriter.append("ClientVipState", UserSession.getUser().isVip ? 1 : 0);
			String url = netWriter.url(20002);

			new NetDataManager().requestData(DataSourceType.ACT, 20002, url, ProtocolData.BuyResponse.class, null, null, new DataListener<ProtocolData.BuyResponse>() {

				@Override
				public void onPulled(int pid, ProtocolData.BuyResponse data, DataResult dataResult) {
					if (data == null) {
						Logger.d("error:ndData null");
						return;
					}

					if (data.resultState == 10000) {
						BookReadReceiver.sendRequestLayout();
						dismiss();
					} else if (data.resultState == 10011) {
						// Forces the confirmation hint on, so the next remove attempt asks again.
						AppUtils.setShowRemoveAdHint(true);
						showNoCoinsDialog();
					}
				}

				@Override
				public void onError(int pid, int errorCode, DataResult dataResult) {
					Logger.d("error:" + errorCode);
				}

				@Override
				public void onException(int pid, int dataSource, DataResult dataResult, Throwable e) {
					DataListenerHelper.notifyException(this, pid, dataSource, dataResult, e);
				}
			}, true);
		}

		private void showNoCoinsDialog() {
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_book_advertise_no_coins, null);

			final BaseDialog dialog = new BaseDialog.ActionListDialog(context).create();
			dialog.setCustomView(contentView);
			dialog.show();

			View cancel = contentView.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					dialog.dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
			View buyCoin = contentView.findViewById(R.id.buy);
			buyCoin.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					// Overwrites the global listener so that a completed recharge retries the
					// purchase; it stays until it is replaced or the popup's onDismiss clears it.
					PayManager2.setSuccessListener(new PayManager2.PaySuccessListener() {
						@Override
						public void onSuccess() {
							requestBuyChapter();
						}
					});
					// Casts the context straight to Activity, so the popup must be built with an
					// Activity context for this path.
					NdActionDispatcher.create((Activity) context).dispatchUrl("ndaction:rechargecoin( )", false);
					dialog.dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
		}

		/**
		 * Buys at once unless the hint flag is set, in which case the confirmation dialog comes
		 * first.
		 */
		private void chooseRemoveMethod() {
			if (!AppUtils.isShowRemoveAdHint()) {
				requestBuyChapter();
			} else {
				showRemoveChapterHint();
			}
		}

		private void showRemoveChapterHint() {
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_book_advertise_remove_chapter_hint, null);
			final BaseDialog dialog = new BaseDialog.ActionListDialog(context).create();
			dialog.setCustomView(contentView);
			dialog.show();

			final View hintView = contentView.findViewById(R.id.hint);
			// Starts selected; confirming while it is selected turns the hint off for later
			// attempts.
			hintView.setSelected(true);
			hintView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					view.setSelected(!view.isSelected());
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});

			View cancel = contentView.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					dialog.dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});

			TextView removeHint = (TextView) contentView.findViewById(R.id.message);
			String removeHintFormat = context.getResources().getString(R.string.hint_remove_ad_in_chapter);
			// The message format receives the chapter's adType as its price.
			removeHint.setText(String.format(removeHintFormat, chapter.loader.adType));
			contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					// Selected (the default) stores false, so later remove clicks buy directly;
					// deselecting it stores true and keeps the hint.
					boolean noMoreHint = !hintView.isSelected();
					AppUtils.setShowRemoveAdHint(noMoreHint);

					requestBuyChapter();

					dialog.dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
		}
	}



	/**
	 * Fallback for link clicks the dispatcher does not handle; type 1 is the charge option and 0 a
	 * footer link.
	 */
	public interface OptionListener {
		void onOptionClick(int type, View v);
	}
}
