/*
 * Builds a payment panel with two tabs: a paged history of recent purchases, fetched with protocol
 * 1005, and a list of automatic purchases, fetched with protocol 20006. initData has to run before
 * initView, because initView hands the image loader that initData creates to the auto adapter. Tab
 * switches, pull-to-refresh and scrolling to the bottom of the history list all submit requests.
 * Their answers come back through retractListener or mOnPullDataListener, which fill the adapters
 * and choose between the list, an empty view and an error view. pageInfo, isOverdue and future are
 * shared by all history paths, so a replacing load and an appended page never run at once.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.TabGroup;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.personal.adapter.AutoPaymentAdapter;
import com.tormelin.zone.personal.adapter.PaymentEBaseAdapter;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Future;

public class PaymentEBaseMetaDetail extends MetaDetail {
	

	private NetDataManager mDataPullover;
	private IDrawablePullover mDrawablePullover;
	private ZoneConfig mStyleViewBuilder;
	/**
	 * Tab indices follow the order in which initView adds the tabs: history first, automatic
	 * second.
	 */
	private static final int TAG_TAB_HISTORY = 0;
	private static final int TAG_TAB_AUTO = 1;
	/**
	 * Index of the tab last selected; showEmptyView and updataTitleCount use it to pick which
	 * panel to update.
	 */
	private int tab;
	
	//历史
	private PaymentEBaseAdapter adapter;
	private RefreshGroup refreshGroup;
	private ListView lv_more;
	/**
	 * The same list is handed to adapter through setEntryList, so adding to it and then calling
	 * notifyDataSetChanged is how new history rows reach the screen.
	 */
	private ArrayList<ProtocolData.RecentConsumBook> entryList;
	private boolean isInit;
	/**
	 * Last history response; it stays null until the first response arrives, and the history tab
	 * treats null as the signal to start a load.
	 */
	private ProtocolData.RecentConsumBooksResponse ndPaymentData;
	/**
	 * Current history page; pageIndex starts at 1, and more pages are requested only while
	 * pageIndex is below pageNum.
	 */
	private BaseNdData.Pagination pageInfo;
	/**
	 * True while the pending history request should replace the list (tab load or refresh) rather
	 * than append to it; onError also reads it to decide whether to roll back pageIndex.
	 */
	private boolean isOverdue;
	private LinearLayout footer;
	/**
	 * Pending history request; while it is set and not done, onScroll starts no further page, and
	 * a refresh cancels it.
	 */
	private Future<?> future;
	
	//自动
	AutoPaymentAdapter autoPaymentAdapter;
	/**
	 * Cleared only after a non-empty automatic list arrives, so reselecting the tab reuses the
	 * adapter's rows; an empty result leaves it true, so the next selection fetches again.
	 */
	private boolean isNeedAutoPayment = true;// 是否刷新自动消费列表
	private RefreshGroup refreshGroup_auto;
	private ListView lv_more_auto;
	private TextView tv_title_auto;
	
	
	private View panel_first;
	private View view_more;
	private TabGroup mTabGroup;//选项卡
	protected View panelMetaDetail;

	private TabGroup.OnTabChangeListener tabChangeListener = new TabGroup.OnTabChangeListener() {
		@Override
		public void onTabChanged(TabGroup sender, int index) {
			// Each branch swaps visibility between the history panel and the automatic panel, then
			// loads data only if that tab has none yet.
			switch (index) {
			case TAG_TAB_HISTORY:
				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).reportTrackPositionRelative(100);
				}
				tab = TAG_TAB_HISTORY;
				if (refreshGroup_auto != null) {
					refreshGroup_auto.setVisibility(View.INVISIBLE);
				}
				if (panel_first != null) {
					panel_first.setVisibility(View.VISIBLE);
				}
				// History is therefore fetched once on first selection; later switches show what
				// entryList already holds, and only pull-to-refresh or scrolling fetches again.
				if (ndPaymentData == null) {
					if (mMetaDetailPullover != null) {
						int pageIndex = pageInfo.pageIndex;
						ContentValues params = getContentValues(pageIndex);
						String url = MetaDetailHelper.getUrl(1005, params);
						String cacheKey = null;
						DataSourceType dataSourceType = DataSourceType.QT;
						// The cache key is built from the same page parameters, so
						// submitPullIfExpired can answer from a stored response for this page.
						cacheKey = mMetaDetailPullover.buildCacheName(dataSourceType, 1005, null, params, ProtocolData.RecentConsumBooksResponse.class);
						
						// Marks this as a replacing load, so retractListener clears entryList
						// before adding rows and sets the adapter again.
						isOverdue = true;
						future = mMetaDetailPullover.submitPullIfExpired(dataSourceType, 1005, url, ProtocolData.RecentConsumBooksResponse.class, null, cacheKey, retractListener, true);
						showWaitting();
					}
				}
				break;
			case TAG_TAB_AUTO:
				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).reportTrackPositionRelative(200);
				}
				tab = TAG_TAB_AUTO;
				if (refreshGroup_auto != null) {
					refreshGroup_auto.setVisibility(View.VISIBLE);
				}
				if (panel_first != null) {
					panel_first.setVisibility(View.INVISIBLE);
				}
				lv_more_auto.setVisibility(View.VISIBLE);
				if (mDataPullover != null) {
					// Three outcomes: fetch when flagged; otherwise show the count title if the
					// adapter has rows; otherwise show the empty view.
					if (isNeedAutoPayment) {
						getAutoPayment();
						showWaitting();
					} else if (autoPaymentAdapter.getCount() > 0 && tv_title_auto != null) {
						tv_title_auto.setVisibility(View.VISIBLE);
						// The row count fills the title's format string, so 3 rows put 3 into the
						// title text.
						String text = String.format(ApplicationInit.appContext.getString(R.string.usergrade_auto_payment_title),autoPaymentAdapter.getCount());
						tv_title_auto.setText(text);
					} else {
						if (tv_title_auto != null) {
							tv_title_auto.setVisibility(View.GONE);
						}
						showEmptyView(tab);
					}
				}
				break;
			}
		}
	};
	

	private DataListener<ProtocolData.GetAutoBuyListResponse> mOnPullDataListener = new DataListener<ProtocolData.GetAutoBuyListResponse>() {

		@Override
		public void onPulled(int protocol, ProtocolData.GetAutoBuyListResponse result, DataResult dataResult) {

			// A null result skips every step below, so the waiting indicator and views stay as
			// they were.
			if (result != null) {
				hideWaitting();

				if (refreshGroup_auto != null && refreshGroup_auto.isHeaderRefreshing()) {
					refreshGroup_auto.stopHeaderRefresh();
				}
				// setDataArray takes this response's items as the adapter's rows; items is read
				// here without a null check.
				autoPaymentAdapter.setDataArray(result.items);

				if (result.items.size()>0 && tv_title_auto != null) {
					tv_title_auto.setVisibility(View.VISIBLE);
					String text=String.format(ApplicationInit.appContext.getString(R.string.usergrade_auto_payment_title), result.items.size());
					tv_title_auto.setText(text);
					// Only a non-empty result clears the flag; an empty one keeps it true so the
					// tab fetches again next time.
					isNeedAutoPayment = false;
				} else {
					if (tv_title_auto != null) {
						tv_title_auto.setVisibility(View.GONE);
					}
					showEmptyView(tab);
				}

			}
		}

		@Override
		public void onError(int protocol, int errorCode, DataResult dataResult) {
			hideWaitting();
			if (refreshGroup_auto != null && refreshGroup_auto.isHeaderRefreshing()) {
				refreshGroup_auto.stopHeaderRefresh();
			}
			showErrorView(tab);
		}

		@Override
		public void onException(int protocol, int errorCode, DataResult dataResult, Throwable e) {
			// Exceptions are handed on to DataListenerHelper instead of being handled here.
			DataListenerHelper.notifyException(this, protocol, errorCode, dataResult, e);
		}

	};
	
	private RefreshGroup.RefreshListener onHeaderViewRefreshListener = new RefreshGroup.RefreshListener() {
		@Override
		public void onScrollChanged(int top) {

		}

		@Override
		public void onRefresh() {
			// The in-flight page request is cancelled first, so an older page cannot append rows
			// after the list restarts at page 1.
			if (future != null && !future.isDone()) {
				future.cancel(true);
				future = null;
			}
			if (mMetaDetailPullover != null) {
				mMetaDetailPullover.cancel();
			}
			// A fresh Pagination restarts at page 1 and drops the previous page count until the
			// new response arrives.
			pageInfo = new BaseNdData.Pagination();
			pageInfo.pageIndex = 1;
			isOverdue = true;
			ContentValues params = getContentValues(pageInfo.pageIndex);
			String url = MetaDetailHelper.getUrl(1005, params);
			String cacheKey = null;
			DataSourceType dataSourceType = DataSourceType.QT;
			cacheKey = mMetaDetailPullover.buildCacheName(dataSourceType, 1005, null, params, ProtocolData.RecentConsumBooksResponse.class);
			future = mMetaDetailPullover.submitPullIfExpired(dataSourceType, 1005, url, ProtocolData.RecentConsumBooksResponse.class, null, cacheKey, retractListener, true);
		}
	};
	
	
	private DataListener<ProtocolData.RecentConsumBooksResponse> retractListener = new DataListener<ProtocolData.RecentConsumBooksResponse>() {

		@Override
		public void onPulled(int protocol, ProtocolData.RecentConsumBooksResponse data, DataResult dataResult) {
			hideWaitting();
			if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
				refreshGroup.stopHeaderRefresh();
			}
			// Only non-null data for protocol 1005 updates the list; anything else goes to the
			// history error view.
			if ((null != data) && (1005 == protocol)) {
				ndPaymentData = data;
				Logger.log("$$  " + ndPaymentData);
				// Only a resultState of 10000 shows the list; any other value shows the history
				// error view.
				if (ndPaymentData.resultState == 10000) {
					if (panelMetaDetail != null) {
						panelMetaDetail.setVisibility(View.VISIBLE);
					}
					if (ndPaymentData.items != null && !ndPaymentData.items.isEmpty()) {

						if (refreshGroup != null && refreshGroup.isErrorViewShown()) {
							refreshGroup.hideErrorView();
						}

						if (lv_more != null) {
							lv_more.setVisibility(View.VISIBLE);
						}
						BaseNdData.Pagination pageInfo = PaymentEBaseMetaDetail.this.pageInfo;

						if (entryList != null) {
							// A replacing load clears first, so a refresh shows page 1 alone; a
							// page load appends, so 20 shown rows plus a 20-row page give 40.
							if (isOverdue) {
								entryList.clear();
							}
							entryList.addAll(ndPaymentData.items);
						}

						if (pageInfo != null) {
							// The footer stays while more pages remain: pageIndex 2 of pageNum 5
							// shows it, 5 of 5 hides it.
							if (pageInfo.pageIndex < pageInfo.pageNum) {
								showFooterView(lv_more, footer);
							} else {
								hideFooterView(lv_more, footer);
							}
						}

						// On a replacing load the adapter is set again, which puts the list back
						// at its top.
						if (isOverdue && lv_more != null && adapter != null) {
							lv_more.setAdapter(adapter);
						}

						// Covers a page arriving while the list still has no adapter and the
						// adapter already holds rows.
						if (lv_more != null && lv_more.getAdapter() == null && adapter != null && !(adapter.isEmpty())) {
							lv_more.setAdapter(adapter);
						}

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						// A successful response without items shows the no-payment message only
						// when entryList is empty, so an empty later page keeps the rows already
						// shown.
						showEmptyView(TAG_TAB_HISTORY);
					}
				} else {
					showErrorView(TAG_TAB_HISTORY);
				}
			} else {
				showErrorView(TAG_TAB_HISTORY);
			}
			// Both are reset after every pulled response, which lets the next scroll to the bottom
			// request another page.
			isOverdue = false;
			future = null;
		}

		@Override
		public void onError(int protocol, int errorCode, DataResult dataResult) {
			hideWaitting();
			if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
				refreshGroup.stopHeaderRefresh();
			}
			showErrorView(TAG_TAB_HISTORY);
			// A failed appended page undoes the increment made in onScroll: if pageIndex went from
			// 2 to 3 and the request fails, it returns to 2, so the next scroll asks for page 3
			// again.
			if (!isOverdue && pageInfo != null) {
				pageInfo.pageIndex--;
			}
			isOverdue = false;
		}

		@Override
		public void onException(int protocol, int errorCode, DataResult dataResult, Throwable e) {
			DataListenerHelper.notifyException(this, protocol, errorCode, dataResult, e);
		}
	};
	
	/**
	 * Fetches the automatic purchase list; unlike the history requests, no cache key is passed.
	 */
	private void getAutoPayment() {
		String url = MetaDetailHelper.getUrl(20006, null);
		mDataPullover.submitPullIfExpired(DataSourceType.ACT, 20006, url, ProtocolData.GetAutoBuyListResponse.class, null, null, mOnPullDataListener, true);
	}
	
	/**
	 * Parameters for one history page: the page index under "pi" and the fixed value 20 under
	 * "ps".
	 */
	private ContentValues getContentValues(int pageIndex) {
		ContentValues params = new ContentValues();
		params.put("pi", Integer.valueOf(pageIndex));
		params.put("ps", Integer.valueOf(20));
		return params;
	}
	
	/**
	 * Resets all history state to page 1 with an empty list; pageInfo must exist before the
	 * history tab reads pageInfo.pageIndex.
	 */
	private void initData() {
		mStyleViewBuilder = new ZoneConfig();
		mDataPullover = new NetDataManager();
		mDrawablePullover = DrawablePulloverHolder.getPuller();
		isInit = false;
		ndPaymentData = null;
		pageInfo = new BaseNdData.Pagination();
		pageInfo.pageIndex = 1;
		entryList = new ArrayList<ProtocolData.RecentConsumBook>();
		adapter = new PaymentEBaseAdapter(activity);
		adapter.setDrawablePullover(mDrawablePullover);
		adapter.setEntryList(entryList);
		isOverdue = false;
	}
	
	private void initView() {
		// Every view comes from this one layout; both lists start hidden and are shown once data
		// arrives or the automatic tab is selected.
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_6_ebase, null);
		mTabGroup = (TabGroup) panelMetaDetail.findViewById(R.id.tabGroup);
		
		mTabGroup.setTabs(
				new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.payment_history_tab)),
				new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.payment_auto)));
		mTabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
		mTabGroup.setTabBackgroundResource(R.drawable.title_selector_payment);
		mTabGroup.setTabPadding(0, AppUtils.getFrameDpInt(9.0f), 0, AppUtils.getFrameDpInt(9.0f));


		mTabGroup.setOnTabChangeListener(tabChangeListener);
		
		///历史
		panel_first = panelMetaDetail.findViewById(R.id.panel_first);
		view_more = panelMetaDetail.findViewById(R.id.view_more);
		
		view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                PaymentSearchActivity.start(v.getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
		
		refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
		refreshGroup.setMode(3);
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);

		lv_more = (ListView) panelMetaDetail.findViewById(R.id.lv_more);
		lv_more.setSelector(activity.getResources().getDrawable(R.color.transparent));
		lv_more.setDivider(activity.getResources().getDrawable(R.color.transparent));
		lv_more.setDividerHeight(0);
		lv_more.setFadingEdgeLength(0);
		lv_more.setCacheColorHint(0);
		lv_more.setFastScrollEnabled(true);
		// Both lists share onScrollListener, but onScroll only loads pages when the scrolled list
		// is lv_more.
		lv_more.setOnScrollListener(onScrollListener);
		lv_more.setOnItemClickListener(bookClickListener);
		lv_more.setFooterDividersEnabled(true);
		
		lv_more.setVisibility(View.GONE);
		
		//自动
		refreshGroup_auto = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup_auto);
		refreshGroup_auto.setMode(3);
		refreshGroup_auto.hideErrorView();
		refreshGroup_auto.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {
			@Override
			public void onScrollChanged(int top) {

			}
			@Override
			public void onRefresh() {
				// Pull-to-refresh on the automatic tab always fetches, whatever the flag held.
				isNeedAutoPayment = true;
				getAutoPayment();
			}
		});
		tv_title_auto = (TextView) panelMetaDetail.findViewById(R.id.tv_title_auto);
		lv_more_auto = (ListView) panelMetaDetail.findViewById(R.id.lv_more_auto);
		lv_more_auto.setSelector(activity.getResources().getDrawable(R.color.transparent));
		lv_more_auto.setDivider(activity.getResources().getDrawable(R.color.transparent));
		lv_more_auto.setDividerHeight(0);
		lv_more_auto.setFadingEdgeLength(0);
		lv_more_auto.setCacheColorHint(0);
		lv_more_auto.setFastScrollEnabled(true);
		lv_more_auto.setOnScrollListener(onScrollListener);
		lv_more_auto.setOnItemClickListener(onItemClickListener);
		lv_more_auto.setFooterDividersEnabled(true);
		lv_more_auto.setVisibility(View.GONE);


		// Inflated once and reused by showFooterView and hideFooterView on the history list.
		footer = (LinearLayout) View.inflate(activity, R.layout.meta_footer, null);
		
		autoPaymentAdapter = new AutoPaymentAdapter(activity, mDrawablePullover);
		/**
		 * 关闭
		 */
		autoPaymentAdapter.setOnCloseClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				// The close button's tag carries the AutoBuyItem it belongs to, and its closeUrl
				// is what startReaduserdo is given.
				final ProtocolData.AutoBuyItem item = (ProtocolData.AutoBuyItem) view.getTag();
				NdActionDispatcher.startReaduserdo(activity, item.closeUrl, null, null, new ReaduserdoNdAction.ReadUserDoListener() {
						@Override
						public void onReadUserDoFail(ProtocolData.Response_7001 desc) {
							//请求返回成功后，再移除。
							if(desc.resultState==10000){
								// The row is removed and the title count updated only from
								// onReadUserDoFail with a resultState of 10000;
								// onReadUserDoSuccess leaves the list unchanged.
								autoPaymentAdapter.removeItem(item);
								updataTitleCount(autoPaymentAdapter.getCount());
							}
						}

						@Override
						public void onReadUserDoSuccess(ProtocolData.Response_7001 desc) {
						}
					});
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		
		lv_more_auto.setAdapter(autoPaymentAdapter);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only a PaymentViewHolder tag with an entry leads to an action; any other row is just
			// tracked.
			Object obj = view.getTag();
			if (obj != null && obj instanceof PaymentEBaseAdapter.PaymentViewHolder) {
				PaymentEBaseAdapter.PaymentViewHolder holder = (PaymentEBaseAdapter.PaymentViewHolder) obj;
				if (holder != null) {
					if ( holder.entry != null) {
						// The path is rootDirSeparated plus the entry title plus ".umd" under the
						// sdcard root; an existing file opens in the file browser, otherwise
						// metaAction follows the entry's href.
						String filePath = AppConfig.rootDirSeparated+holder.entry.title+".umd";
						String sdcardPath = StorageUtils.sdcardRoot+ File.separator+filePath;
						final File file = new File(sdcardPath);
						if (file.exists()) {
							FileBrowserHelper.create(activity).openFile(file);
						}else{
							metaAction(activity, holder.entry.href, true);
						}
					}
				}
				
			}
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};
	
	private AdapterView.OnItemClickListener bookClickListener = new AdapterView.OnItemClickListener() {
			@Override
			@SensorsDataInstrumented
		public void onItemClick(final AdapterView<?> adapter, View view, int position, long id) {
		Object obj = view.getTag();
		if(obj!=null&&obj instanceof PaymentEBaseAdapter.PaymentViewHolder){
			PaymentEBaseAdapter.PaymentViewHolder holder =(PaymentEBaseAdapter.PaymentViewHolder) obj;
			if(holder!=null){
				ProtocolData.RecentConsumBook entry = holder.entry;
				if(entry!=null){
					// Opens the purchase history of this one book, keyed by bookId.
					PaymentHistoryActivity.start(activity, entry.bookId);
				}
			}
		}
		SensorsDataAutoTrackHelper.trackListView(adapter, view, position);
	    }
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0 && listView == lv_more) {
				// Pages only when no history request is pending and more pages remain, so a fast
				// fling does not send the same page twice.
				if ((future == null || future.isDone()) && pageInfo != null && pageInfo.pageIndex < pageInfo.pageNum) {
					// 是否到达列表底部
					if (firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, lv_more, footer)) {
						// The index advances before the response arrives; isOverdue stays false,
						// so the result is appended, and onError rolls the index back on failure.
						int pageIndex = ++pageInfo.pageIndex;
						ContentValues params = getContentValues(pageIndex);
						String url = MetaDetailHelper.getUrl(1005, params);
						future = mMetaDetailPullover.submitPullIfExpired(DataSourceType.QT, 1005, url, ProtocolData.RecentConsumBooksResponse.class, null, null, retractListener, true);
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {
			if (adapter != null) {
				// Scroll state from either list is passed to the history adapter only.
				adapter.setScrollState(i);
			}
		}
	};


	/**
	 * Both branches act only when their list has no rows, so an empty answer after earlier rows
	 * leaves those rows visible.
	 */
	private void showEmptyView(int tab) {
		switch (tab) {
		case TAG_TAB_HISTORY:
			if (entryList == null || entryList.isEmpty()) {
				if (lv_more != null) {
					lv_more.setVisibility(View.GONE);
				}
				if (refreshGroup != null) {
					refreshGroup.setErrorMessage(activity.getString(R.string.meta_payment_none));
					// History uses one message line; the automatic tab fills the second line too.
					refreshGroup.setErrorMessage2("");
					refreshGroup.showErrorView();
				}
			}
			break;
		case TAG_TAB_AUTO:
			if ((autoPaymentAdapter != null) && (autoPaymentAdapter.getCount() == 0)) {
				//内容为空时，把["所有自动消费" + 空白]那块去掉
				if (tv_title_auto != null) {
					tv_title_auto.setVisibility(View.GONE);
				}
				if (lv_more_auto != null) {
					lv_more_auto.setVisibility(View.GONE);
				}
				if (refreshGroup_auto != null) {
					refreshGroup_auto.setErrorMessage(activity.getString(R.string.meta_auto_payment_none));
					refreshGroup_auto.setErrorMessage2(activity.getString(R.string.meta_auto_payment_none_1));
					refreshGroup_auto.showErrorView();
				}
			}
			break;
		}

	}
	
	private void showErrorView(int tab) {

		switch (tab) {
		case TAG_TAB_HISTORY:
			// The error view replaces the list only when there are no rows; with rows already
			// shown, only the toast below appears.
			if (entryList == null || entryList.isEmpty()) {
				if (lv_more != null) {
					lv_more.setVisibility(View.GONE);
				}
				if (refreshGroup != null) {
					refreshGroup.resetErrorMessage();
					refreshGroup.showErrorView();
				}
			}
			break;
		case TAG_TAB_AUTO:
			if (autoPaymentAdapter == null || autoPaymentAdapter.getCount() == 0) {
				if (tv_title_auto != null) {
					tv_title_auto.setVisibility(View.GONE);
				}
				if (lv_more != null) {
					lv_more_auto.setVisibility(View.GONE);
				}
				if (refreshGroup_auto != null) {
					refreshGroup_auto.resetErrorMessage();
					refreshGroup_auto.showErrorView();
				}
			}
			break;
		}

		// The toast shows on every call, whatever the tab or row count.
		ToastHelper.showShortRes(R.string.meta_network_error);
	}



	@Override
	public Meta getMeta() {
		return Meta.payment;
	}

	
	@Override
	public View getView() {
		// Null until onCreate has run initView.
		return panelMetaDetail;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initData creates the image loader that initView gives to the automatic
		// adapter.
		initData();
		initView();
		if(mTabGroup!=null){
			// The history tab is the one selected first.
			mTabGroup.setSelectedTabIndex(TAG_TAB_HISTORY, true, false);
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
		
	}

	@Override
	public void skinChanged() {
		super.skinChanged();
	}
	
	@Override
	public void destroy() {
		super.destroy();

		// The pending page request is cancelled before the pullover it runs on is released.
		if (future != null && !future.isDone()) {
			future.cancel(true);
		}

		if (mMetaDetailPullover != null) {
			mMetaDetailPullover.release();
		}
		
		if (mStyleViewBuilder != null) {
			mStyleViewBuilder.forceGc();
			mStyleViewBuilder = null;
		}
		

		if (mDataPullover != null) {
			mDataPullover.destroy();
			mDataPullover = null;
		}

		// The image loader is released after the data manager, and its field cleared so later
		// calls skip it.
		if (mDrawablePullover != null) {
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
			mDrawablePullover.destroy();
			mDrawablePullover = null;
		}
	}
	
	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void remuse() {
		super.remuse();
	}
	
	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
	}

	/**
	 * 更新标题个数
	 * @param count
	 */
	public void updataTitleCount(int count){
		// A count above 0 rewrites the title; 0 hides the title and shows the empty view for the
		// tab field's current tab.
		if(tv_title_auto != null && count>0){
			String text=String.format(ApplicationInit.appContext.getString(R.string.usergrade_auto_payment_title), count);
			tv_title_auto.setText(text);
		} else{
			if (tv_title_auto != null) {
				tv_title_auto.setVisibility(View.GONE);
			}
			showEmptyView(tab);
		}
	}
}
