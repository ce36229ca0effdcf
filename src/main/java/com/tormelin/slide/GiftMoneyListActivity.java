/*
 * Shows the gift list returned by protocol request 1031 and runs an item's action URL when its
 * button is tapped. Taps on the button reach the activity through the adapter's throttled inner
 * listener, which passes on the ItemHolder set as the view's tag. The ad callbacks set isLoading,
 * and taps are refused while it is true. pendingItem holds the item that was last tapped. A later
 * ad success or a result from the points-centre request then counts down or deactivates that item.
 * A reload clears pendingItem again.
 */
package com.tormelin.slide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.advertise.AdmobCallbackAdapter;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.ndaction.NdAction.ActionData;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ToJifenCenterNdaction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 礼品列表
 */
public class GiftMoneyListActivity extends BaseActivity implements
	AdmobCallbackAdapter.ExtendedAdViewCallback {

	private ListView listView;

	private GiftMoneyAdapter adapter;

	private ProtocolData.Response_1031_Item pendingItem;
	/**
	 * Set by onViewReady and cleared by onLoaded. While it is true, taps only show a toast.
	 */
	private boolean isLoading = false;
	
	@Override
	public void onViewReady() {
		// Blocks item taps until onLoaded resets the flag.
		isLoading = true;
		showWaiting(0);
	}
	
	/**
	 * Counts one use of the pending item by rewriting remainnum in its action URL. For example, 3
	 * becomes 2 and the URL is stored back. Reaching 0 is stored too and also marks the item
	 * inactive.
	 */
	@Override
	public void onSuccess() {
		if (null != pendingItem) {
			ActionData actionData = ActionData
					.parse(pendingItem.actionUrl);
			String remainnum = actionData.getParam("remainnum");
			if (!TextUtils.isEmpty(remainnum)) {
				int num = Integer.valueOf(remainnum);
				--num;
				actionData.putParam("remainnum", num + "");
				pendingItem.actionUrl = actionData.toActionString();
				if (num == 0) {
					clearPendingItem();
				}
			}
		}
	}	

	@Override
	public void onLoaded() {
		isLoading = false;
		hideWaiting();
	}

    @Override
    public void hideView() {
    }
	
	private void initView() {
		listView = (ListView) findViewById(R.id.gift_list);
		adapter = new GiftMoneyAdapter(this);
		listView.setAdapter(adapter);
		adapter.setClickListener(new OnClickListener() {
			@Override
            @SensorsDataInstrumented
			public void onClick(View v) {
				// The tag is the ItemHolder that bind set on the button, so it always points to
				// the item bound most recently.
				Logger.d("========================" + v.getTag());
				if (v.getTag() instanceof GiftMoneyAdapter.ItemHolder) {
					GiftMoneyAdapter.ItemHolder holder = (GiftMoneyAdapter.ItemHolder) v.getTag();
					if (isLoading) {
						ToastHelper.showShortText(getString(R.string.video_loading));
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					// Recorded before the URL is checked, so a later onSuccess or onActivityResult
					// acts on this item even if no action runs here.
					pendingItem = holder.item;
					String actionUrl = holder.item.actionUrl;
					ActionData actionData = ActionData
							.parse(pendingItem.actionUrl);
					if (null != actionData) {
						String remainnum = actionData.getParam("remainnum");
						// A present remainnum gates the action: for example, "2" runs it and "0"
						// does nothing. An absent or empty remainnum runs the action without a
						// limit.
						if (!TextUtils.isEmpty(remainnum)) {
							int num = Integer.valueOf(remainnum
									.trim());
							if (num > 0) {
								executeNdAction(actionUrl);
							}
						} else {
							executeNdAction(actionUrl);
						}
					} else {
						Logger.d("invalidate ndaction string :" + pendingItem.actionUrl);
						// The URL did not parse as an action, so the dispatcher gets the first
						// try. Breaking out of the labelled block skips the fallback
						// executeNdAction once the dispatcher reports that it handled the URL.
						entrust: {
							NdActionDispatcher dispatcher = NdActionDispatcher.create(GiftMoneyListActivity.this);
							if (dispatcher.dispatchUrl(pendingItem.actionUrl, false)) {
								break entrust;
							}
							executeNdAction(actionUrl);
						}
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	private void loadData() {
		showWaiting(0);
		NetWriter netWriter = new NetWriter();
		// Builds the request URL for protocol 1031. The same number is passed below as the request
		// code.
		String url = netWriter.url(1031);
		// A main-looper manager delivers the listener callbacks on the UI thread, so the adapter
		// can be updated directly.
		NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());
		// Submits a pull for request 1031, decoded as Response_1031. The method's name says it
		// fetches only once the cached data has expired.
		dataManager.submitPullIfExpired(DataSourceType.ACT, 1031,
				url, ProtocolData.Response_1031.class, null, null,
				new DataListener<ProtocolData.Response_1031>() {

					@Override
					public void onPulled(int what, ProtocolData.Response_1031 response,
							DataResult dataResult) {
						hideWaiting();
						if (null == response) {
							return;
						}

						// Only result state 10000 replaces the list. Any other state keeps the
						// current items.
						if (response.resultState == 10000) {
							adapter.setDataArray(response.items);
						} 
						
						// Shown for every non-null response, including one that succeeds.
						ToastHelper.showShortText(response.errMsg);
					}

					@Override
					public void onError(int what, int dataFrom,
							DataResult dataResult) {
						hideWaiting();
					}
					
					@Override
					public void onException(int requestCode, int dataFrom,
							DataResult dataResult, Throwable throwable) {
						// Exceptions are passed to the shared helper. Unlike onPulled and onError,
						// this path does not call hideWaiting itself.
						DataListenerHelper.notifyException(this, requestCode, dataFrom, dataResult, throwable);
					}
				}, true);
		
		// Runs right after the request is submitted, not when the response arrives.
		pendingItem = null;
	}

	/**
	 * Marks the pending item inactive and redraws the list, so bind calls updateActive(false) and
	 * the button takes the inactive look.
	 */
	private void clearPendingItem() {
		if (null != pendingItem) {
			pendingItem.isActive = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from the points-centre request, the tapped item is deactivated at once and the
		// list is then fetched again. loadData also clears pendingItem.
		if (requestCode == ToJifenCenterNdaction.DEFAULT_REQUEST_CODE) {
			clearPendingItem();
			loadData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_money_list);
		initView();
		// initView must run first, because the adapter it creates receives the loaded items.
		loadData();
	}

	static class GiftMoneyAdapter extends
			SelectableDataAdapter<ProtocolData.Response_1031_Item> {

		private OnClickListener clickListener;

		public GiftMoneyAdapter(Context context) {
			super(context);
		}

		public void setClickListener(OnClickListener clickListener) {
			this.clickListener = clickListener;
		}

		/**
		 * Caches the row views and the bound item. bind runs on every getView, so a recycled row
		 * always refers to its current item.
		 */
		class ItemHolder {
			private ImageView iconView;
			private TextView titleView;
			private TextView subTitleView;
			private TextView actionView;

			private IDrawablePullover imageLoader;

			private ProtocolData.Response_1031_Item item;

			public ItemHolder(View layout) {
				iconView = (ImageView) layout.findViewById(R.id.icon);
				titleView = (TextView) layout.findViewById(R.id.title);
				actionView = (TextView) layout.findViewById(R.id.opt);
				subTitleView = (TextView) layout.findViewById(R.id.sub_title);
				// The image loader is taken once per holder and reused for each item bound to it.
				imageLoader = DrawablePulloverHolder.getPuller();
			}

			public void bind(ProtocolData.Response_1031_Item item) {
				this.item = item;
				imageLoader.pullForImageView(this.item.icon, iconView);
				titleView.setText(this.item.title);
				// An empty subtitle hides its row so it takes up no space.
				if (TextUtils.isEmpty(this.item.subTitle)) {
					subTitleView.setVisibility(View.GONE);
				} else {
					subTitleView.setVisibility(View.VISIBLE);
				}
				subTitleView.setText(this.item.subTitle);
				updateActive(this.item.isActive);
				actionView.setTag(this);
			}

			public void setActionClickListener(OnClickListener onClickListener) {
				actionView.setOnClickListener(onClickListener);
			}

			/**
			 * Writes the flag back into the item, so the state survives when the row is recycled.
			 * Active rows use the unsel background with white text, and inactive rows use the sel
			 * background with the background colour as text.
			 */
			public void updateActive(boolean active) {
				this.item.isActive = active;
				if (active) {
					actionView.setBackgroundResource(unselectedBgRes);
					actionView.setTextColor(activeTextColor);
				} else {
					actionView.setBackgroundResource(selectedBgRes);
					actionView.setTextColor(inactiveTextColor);
				}
				actionView.setText(this.item.buttonText);
			}
		}

		private int unselectedBgRes = R.drawable.gift_money_list_item_unsel;
		private int selectedBgRes = R.drawable.gift_money_list_item_sel;

		/**
		 * Field initializers run after super(context) returns, so context is already set when this
		 * colour is resolved.
		 */
		private int activeTextColor = context.getResources().getColor(R.color.white);

		private int inactiveTextColor = context.getResources().getColor(
				R.color.common_background_color);

		private OnClickListener innerClickListener = new OnClickListener() {
			@Override
            @SensorsDataInstrumented
			public void onClick(View v) {
				// Clicks that AppUtils.isFrameEnabled refuses are dropped. For those, only the
				// tracking call runs.
				if (!AppUtils.isFrameEnabled(1131639, 1000)) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				if (null != clickListener) {
					clickListener.onClick(v);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.activity_gift_list_item, null);
				holder = new ItemHolder(convertView);
				// The listener is attached once, when the row is created. Recycled rows keep it
				// and only get a new tag from bind.
				holder.setActionClickListener(innerClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.bind(getItem(position));
			return convertView;
		}

	}

}
