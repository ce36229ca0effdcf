/*
 * Shows the user's purchase history and automatic-payment subscriptions as two tabs of one
 * inflated panel. onCreate runs initData, which builds the shared entryList, the pagination state
 * and the adapters, and then initView, which wires the tabs, lists and refresh groups to the
 * listener fields. The history tab pulls protocol 1004 page by page through the inherited
 * mMetaDetailPullover into retractListener, which fills entryList. Scrolling near the end asks for
 * the next page, and pull-to-refresh starts again from page 1. The auto tab pulls protocol 20006
 * through mDataPullover into mOnPullDataListener, and isNeedAutoPayment keeps a non-empty result
 * from being fetched again.
 */
package com.tormelin.zone.personal;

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
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.personal.adapter.AutoPaymentAdapter;
import com.tormelin.zone.personal.adapter.PaymentAdapter;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Future;

public class PaymentMetaDetail extends MetaDetail {

	/**
	 * Tab indexes as passed to onTabChanged; showEmptyView and showErrorView also take them to
	 * pick which panel to update.
	 */
	private static final int TAG_TAB_HISTORY = 0;

	private static final int TAG_TAB_AUTO = 1;

	/**
	 * Used only for the auto-payment list (protocol 20006); the history list goes through the
	 * inherited mMetaDetailPullover.
	 */
	private NetDataManager mDataPullover;

	private IDrawablePullover mDrawablePullover;

	protected View panelMetaDetail;

	private TabGroup mTabGroup;

	private TextView tv_title;

	private ListView lv_more;

	private RefreshGroup refreshGroup;

	private TextView tv_title_auto;

	private ListView lv_more_auto;

	private RefreshGroup refreshGroup_auto;

	/** 自定义样式构建器 */
	private ZoneConfig mStyleViewBuilder;

	/**
	 * The same list instance is handed to the adapter in initData, so adding to or clearing it and
	 * then calling notifyDataSetChanged updates the history rows.
	 */
	private ArrayList<ProtocolData.BuyItem> entryList;

	private PaymentAdapter adapter;

	/**
	 * Last history response; it stays null until the first one arrives, and the history tab
	 * handler only starts a load while it is null.
	 */
	private ProtocolData.GetBuyListResponse ndPaymentData;

	/**
	 * Current history page; the scroll listener raises pageIndex before requesting the page, and
	 * retractListener.onError lowers it again when an appended page fails.
	 */
	private BaseNdData.Pagination pageInfo;

	/**
	 * In-flight history pull; the scroll listener treats a null or finished future as "not
	 * loading" before it requests another page.
	 */
	private Future<?> future;

	private LinearLayout footer;

	private boolean isInit;

	/**
	 * True when the pending history response should replace entryList from page 1, false when it
	 * should append a further page; every history response or error sets it back to false.
	 */
	private boolean isOverdue;

	/**
	 * Last selected tab, read by the auto-list callbacks and updataTitleCount to choose which
	 * panel gets the empty or error view.
	 */
	private int tab;

	/**
	 * Stays true until a non-empty auto list arrives; after that, switching back to the tab shows
	 * the adapter's existing rows instead of fetching again.
	 */
	private boolean isNeedAutoPayment = true;

	private TabGroup.OnTabChangeListener tabChangeListener = new TabGroup.OnTabChangeListener() {
		@Override
		public void onTabChanged(TabGroup tabGroup, int tabIndex) {
			switch (tabIndex) {
			case TAG_TAB_HISTORY:
				tab = TAG_TAB_HISTORY;
				if (null != refreshGroup_auto)
					refreshGroup_auto.setVisibility(View.INVISIBLE);
				if (null != refreshGroup)
					refreshGroup.setVisibility(View.VISIBLE);
				// Fetch history only if nothing has arrived yet, using pageInfo's current page (1
				// after initData); isOverdue is set so the result replaces the list, and the cache
				// key lets submitPullIfExpired reuse cached data.
				if ((null == ndPaymentData) && (mMetaDetailPullover != null)) {
					ContentValues contentValues = getContentValues(pageInfo.pageIndex);
					String key = mMetaDetailPullover.buildCacheName(DataSourceType.QT, 1004,
							null, contentValues, ProtocolData.GetBuyListResponse.class);
					isOverdue = true;
					String url = MetaDetailHelper.getUrl(1004, contentValues);
					future = mMetaDetailPullover.submitPullIfExpired(DataSourceType.QT,
							1004, url, ProtocolData.GetBuyListResponse.class, null, key,
							retractListener, true);
					showWaitting();
				}
				break;
			case TAG_TAB_AUTO:
				tab = TAG_TAB_AUTO;
				if (null != refreshGroup_auto)
					refreshGroup_auto.setVisibility(View.VISIBLE);
				if (null != refreshGroup)
					refreshGroup.setVisibility(View.INVISIBLE);
				lv_more_auto.setVisibility(View.VISIBLE);

				// The auto-list branch does nothing until initData has created mDataPullover.
				if (null != mDataPullover) {
					if (isNeedAutoPayment) {
						getAutoPayment();
						showWaitting();
					} else {
						// Reuses already loaded rows: with 3 items the title is the auto-payment
						// format string filled with 3; with none, the empty message is shown.
						if (autoPaymentAdapter.getCount() > 0 && null != tv_title_auto) {
							tv_title_auto.setVisibility(View.VISIBLE);
							String title = String.format(ApplicationInit.appContext
									.getString(R.string.usergrade_auto_payment_title), autoPaymentAdapter.getCount());
							tv_title_auto.setText(title);
						} else {
							if (null != tv_title_auto)
								tv_title_auto.setVisibility(View.GONE);
							showEmptyView(tab);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Receives the auto-payment list for the auto tab.
	 */
	private DataListener<ProtocolData.GetAutoBuyListResponse> mOnPullDataListener = new DataListener<ProtocolData.GetAutoBuyListResponse>() {

		@Override
		public void onError(int protocolId, int type, DataResult result) {
			hideWaitting();
			if (null != refreshGroup_auto && refreshGroup_auto.isHeaderRefreshing())
				refreshGroup_auto.stopHeaderRefresh();
			showErrorView(tab);
		}

		@Override
		public void onPulled(int protocolId, ProtocolData.GetAutoBuyListResponse data, DataResult result) {
			// Only a non-null response updates the view.
			if (data != null) {
				hideWaitting();
				if (null != refreshGroup_auto && refreshGroup_auto.isHeaderRefreshing())
					refreshGroup_auto.stopHeaderRefresh();
				// 请求数据成功
				autoPaymentAdapter.setDataArray(data.items);
				if (data.items.size() > 0 && null != tv_title_auto) {
					tv_title_auto.setVisibility(View.VISIBLE);
					String title = String.format(ApplicationInit.appContext
							.getString(R.string.usergrade_auto_payment_title), data.items.size());
					tv_title_auto.setText(title);
					// Reached only for a non-empty list, so an empty result leaves
					// isNeedAutoPayment true and the next visit to the tab fetches again.
					isNeedAutoPayment = false;
				} else {
					if (null != tv_title_auto)
						tv_title_auto.setVisibility(View.GONE);
					showEmptyView(tab);
				}
			}
		}

		@Override
		public void onException(int protocolId, int type, DataResult result, Throwable e) {
			DataListenerHelper.notifyException(this, protocolId, type, result, e);
		}

	};

	/** 下拉刷新 */
	private RefreshGroup.RefreshListener onHeaderViewRefreshListener = new RefreshGroup.RefreshListener() {

		// Pull-to-refresh on history: the in-flight load and the pullover are cancelled first so a
		// late page can't be appended after the reset, then page 1 is requested with isOverdue set
		// so it replaces the list.
		@Override
		public void onRefresh() {

			if (future != null && !future.isDone()) {
				future.cancel(true);
				future = null;
			}
			if (mMetaDetailPullover != null) {
				mMetaDetailPullover.cancel();
			}

			pageInfo = new BaseNdData.Pagination();
			pageInfo.pageIndex = 1;
			isOverdue = true;
			ContentValues contentValues = getContentValues(pageInfo.pageIndex);
			String url = MetaDetailHelper.getUrl(1004, contentValues);
			// Page-1 loads pass a cache key; later page loads from the scroll listener pass null
			// instead.
			String key = mMetaDetailPullover.buildCacheName(DataSourceType.QT, 1004, null,
					contentValues, ProtocolData.GetBuyListResponse.class);
			future = mMetaDetailPullover.submitPullIfExpired(DataSourceType.QT, 1004, url,
					ProtocolData.GetBuyListResponse.class, null, key, retractListener, true);

		}

		@Override
		public void onScrollChanged(int scrollY) {
		}

	};

	/** 数据拉取 */
	private DataListener<ProtocolData.GetBuyListResponse> retractListener = new DataListener<ProtocolData.GetBuyListResponse>() {

		@Override
		public void onError(int protocolId, int type, DataResult result) {
			hideWaitting();
			if (null != refreshGroup && refreshGroup.isHeaderRefreshing())
				refreshGroup.stopHeaderRefresh();
			showErrorView(TAG_TAB_HISTORY);
			// An appended page had its index raised before the request, so it is stepped back; if
			// page 2 fails, pageIndex returns to 1 and the next scroll asks for page 2 again.
			if (!isOverdue && null != pageInfo)
				pageInfo.pageIndex--;
			isOverdue = false;
		}

		@Override
		public void onPulled(int protocolId, ProtocolData.GetBuyListResponse data, DataResult result) {
			hideWaitting();
			if (null != refreshGroup && refreshGroup.isHeaderRefreshing())
				refreshGroup.stopHeaderRefresh();
			// Anything other than a non-null protocol 1004 response falls through to the error
			// view.
			if ((protocolId == 1004) && (data != null)) {
				// 请求数据成功
				ndPaymentData = data;
				Logger.log("$$  " + ndPaymentData);
				// Only resultState 10000 is treated as success; other values show the error view.
				if (ndPaymentData.resultState == 10000) {
					// 显示view
					if (panelMetaDetail != null)
						panelMetaDetail.setVisibility(View.VISIBLE);
					// 显示listview
					if ((ndPaymentData.items != null) && (!ndPaymentData.items.isEmpty())) {
						// 隐藏提示
						if (refreshGroup != null && refreshGroup.isErrorViewShown())
							refreshGroup.hideErrorView();
						if (lv_more != null && lv_more.getVisibility() != View.VISIBLE) {
							lv_more.setVisibility(View.VISIBLE);
						}
						// Updates pageInfo from the response's pagination; the next-page check
						// below depends on it.
						if (null != pageInfo)
							pageInfo.setPageInfo(ndPaymentData.pageinfo);
						if ((null != ndPaymentData.pageinfo) && (null != tv_title)) {
							tv_title.setVisibility(View.VISIBLE);
							String title = String.format(
									ApplicationInit.appContext.getString(R.string.usergrade_payment_title), ""
											+ ndPaymentData.pageinfo.recordNum);
							tv_title.setText(title);
						}
						if (entryList != null) {
							// A full reload clears old rows first; a further page is appended to
							// what is already shown.
							if (isOverdue) {
								entryList.clear();
							}
							entryList.addAll(ndPaymentData.items);
						}

						if (null != pageInfo) {
							// Footer shows while pages remain: at page 1 of pageNum 3 it is shown,
							// at page 3 of 3 it is hidden.
							if (pageInfo.pageIndex < pageInfo.pageNum) {
								showFooterView(lv_more, footer);
							} else {
								hideFooterView(lv_more, footer);
							}
						}
						// After a full reload the adapter is attached to the list again.
						if (isOverdue) {
							if (null != lv_more && null != adapter) {
								lv_more.setAdapter(adapter);
							}
						}

						if (null != lv_more) {
							// On the first data the adapter is attached only once it has items.
							if (lv_more.getAdapter() == null) {
								if (null != adapter && !adapter.isEmpty()) {
									lv_more.setAdapter(adapter);
								}
							}
						}

						if (adapter != null)
							adapter.notifyDataSetChanged();

					} else {
						showEmptyView(TAG_TAB_HISTORY);
					}
				} else {
					showErrorView(TAG_TAB_HISTORY);
				}
			} else {
				showErrorView(TAG_TAB_HISTORY);
			}
			// Clearing both flags marks the history load as finished, which lets the scroll
			// listener request the next page.
			isOverdue = false;
			future = null;

		}

		@Override
		public void onException(int protocolId, int type, DataResult result, Throwable e) {
			DataListenerHelper.notifyException(this, protocolId, type, result, e);
		}

	};

	/**
	 * Shared by both lists, but only the history list paginates.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter != null) {
				adapter.setScrollState(scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Empty lists and the auto list return here, so only lv_more triggers page loads.
			if (totalItemCount <= 0 || view != lv_more)
				return;
			// 没有正在读取数据
			if ((future == null || future.isDone()) && pageInfo != null && pageInfo.pageIndex < pageInfo.pageNum) {
				// Fires once the last visible row reaches the total from getTotalCount; at page 1
				// of 3 this sends pi=2 with no cache key, and isOverdue is still false, so the
				// rows are appended.
				if (firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, lv_more, footer)) {
					ContentValues contentValues = getContentValues(++pageInfo.pageIndex);
					String url = MetaDetailHelper.getUrl(1004, contentValues);
					future = mMetaDetailPullover.submitPullIfExpired(DataSourceType.QT,
							1004, url, ProtocolData.GetBuyListResponse.class, null, null,
							retractListener, true);
				}
			}
		}

	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@SensorsDataInstrumented
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Both lists use this listener; a row whose tag is not a PaymentViewHolder is only
			// tracked.
			Object obj = view.getTag();
			if (obj != null && obj instanceof PaymentAdapter.PaymentViewHolder) {

				PaymentAdapter.PaymentViewHolder holder = (PaymentAdapter.PaymentViewHolder) obj;
				if (null != holder && null != holder.entry) {
					// Looks for a local copy at sdcardRoot + separator + rootDirSeparated +
					// bookName + ".umd"; if it exists it is opened with the file browser,
					// otherwise the entry's actionUrl is followed.
					String umdname = holder.entry.bookName + ".umd";
					String name = AppConfig.rootDirSeparated + umdname;
					String filePath = StorageUtils.sdcardRoot + File.separator;
					File file = new File(filePath + name);
					if (file.exists()) {
						FileBrowserHelper.create(activity).openFile(file);
					} else {
						MetaDetail.metaAction(activity, holder.entry.actionUrl, true);
					}
				}
			}
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};
	AutoPaymentAdapter autoPaymentAdapter;

	/**
	 * Sends no parameters, and the returned future is not kept, so pull-to-refresh and destroy do
	 * not cancel this request through future.
	 */
	private void getAutoPayment() {
		ContentValues contentValues = null;
		String url = MetaDetailHelper.getUrl(20006, contentValues);
		mDataPullover.submitPullIfExpired(DataSourceType.ACT, 20006, url,
				ProtocolData.GetAutoBuyListResponse.class, null, null, mOnPullDataListener, true);
	}

	/**
	 * pi is the page number and ps the page size, fixed at 20 rows.
	 */
	private ContentValues getContentValues(int pageIndex) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("pi", pageIndex);
		contentValues.put("ps", 20);
		return contentValues;
	}

	@Override
	public void destroy() {
		super.destroy();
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
		if (mDrawablePullover != null) {
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
			mDrawablePullover.destroy();
			mDrawablePullover = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public Meta getMeta() {
		return Meta.payment;
	}

	@Override
	public View getView() {
		return panelMetaDetail;
	}

	/**
	 * Must run before initView, which passes mDrawablePullover to AutoPaymentAdapter.
	 */
	private void initData() {
		mStyleViewBuilder = new ZoneConfig();
		mDataPullover = new NetDataManager();
		mDrawablePullover = DrawablePulloverHolder.getPuller();
		isInit = false;
		ndPaymentData = null;
		pageInfo = new BaseNdData.Pagination();
		pageInfo.pageIndex = 1;
		entryList = new ArrayList<ProtocolData.BuyItem>();
		adapter = new PaymentAdapter(activity);
		adapter.setDrawablePullover(mDrawablePullover);
		adapter.setEntryList(entryList);
		isOverdue = false;
	}

	private void initView() {
		// Builds the two-tab panel; each tab has its own refresh group, title and list, and the
		// tab listener switches which refresh group is visible.
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_6, null);
		// 切换选项卡
		mTabGroup = (TabGroup) panelMetaDetail.findViewById(R.id.tabGroup);
		mTabGroup.setTabs(new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.payment_history)),
				new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.payment_auto)));
		mTabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
		mTabGroup.setTabBackgroundResource(R.drawable.title_selector);
		mTabGroup.setOnTabChangeListener(tabChangeListener);

		refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
		refreshGroup.setMode(3);
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);

		tv_title = (TextView) panelMetaDetail.findViewById(R.id.tv_title);

		lv_more = (ListView) panelMetaDetail.findViewById(R.id.lv_more);
		// 设置点击时的颜色
		lv_more.setSelector(activity.getResources().getDrawable(R.color.transparent));
		lv_more.setDivider(activity.getResources().getDrawable(R.color.transparent));
		lv_more.setDividerHeight(0);
		lv_more.setFadingEdgeLength(0);
		lv_more.setCacheColorHint(0);
		lv_more.setFastScrollEnabled(true);
		lv_more.setOnScrollListener(onScrollListener);
		lv_more.setOnItemClickListener(onItemClickListener);
		lv_more.setFooterDividersEnabled(true);
		// Both lists start hidden; a history response with items makes lv_more visible, and
		// selecting the auto tab shows lv_more_auto.
		lv_more.setVisibility(View.GONE);

		refreshGroup_auto = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup_auto);
		refreshGroup_auto.setMode(3);
		refreshGroup_auto.hideErrorView();
		refreshGroup_auto.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {
			@Override
			public void onScrollChanged(int scrollY) {
			}

			@Override
			public void onRefresh() {
				// Auto-list refresh forces a new fetch even if a list was already loaded.
				isNeedAutoPayment = true;
				getAutoPayment();
			}

		});

		tv_title_auto = (TextView) panelMetaDetail.findViewById(R.id.tv_title_auto);

		lv_more_auto = (ListView) panelMetaDetail.findViewById(R.id.lv_more_auto);
		// 设置点击时的颜色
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

		footer = (LinearLayout) View.inflate(activity, R.layout.meta_footer, null);

		autoPaymentAdapter = new AutoPaymentAdapter(activity, mDrawablePullover);
		autoPaymentAdapter.setOnCloseClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// The close button's tag carries its AutoBuyItem; the item is removed and the
				// title count updated only in onReadUserDoFail when resultState is 10000, while
				// onReadUserDoSuccess does nothing.
				final ProtocolData.AutoBuyItem item = (ProtocolData.AutoBuyItem) v.getTag();
				NdActionDispatcher.startReaduserdo(activity, item.closeUrl, null, null,
						new ReaduserdoNdAction.ReadUserDoListener() {
							@Override
							public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {

							}

							@Override
							public void onReadUserDoFail(ProtocolData.Response_7001 response) {
								if (response.resultState == 10000) {
									autoPaymentAdapter.removeItem(item);
									updataTitleCount(autoPaymentAdapter.getCount());
								}
							}
						});
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		lv_more_auto.setAdapter(autoPaymentAdapter);
	}

	/**
	 * Shows the "none" message only when the chosen tab's list has no rows, so a later empty page
	 * does not hide rows already loaded.
	 */
	private void showEmptyView(int tab) {
		switch (tab) {
		case TAG_TAB_HISTORY:
			if (null == entryList || entryList.isEmpty()) {
				if (null != tv_title)
					tv_title.setVisibility(View.GONE);
				if (null != lv_more)
					lv_more.setVisibility(View.GONE);
				if (null != refreshGroup) {
					refreshGroup.setErrorMessage(activity.getString(R.string.meta_payment_none));
					refreshGroup.setErrorMessage2("");
					refreshGroup.showErrorView();
				}
			}
			break;
		case TAG_TAB_AUTO:
			if (autoPaymentAdapter.getCount() == 0) {
				if (null != tv_title_auto)
					tv_title_auto.setVisibility(View.GONE);
				if (null != lv_more_auto)
					lv_more_auto.setVisibility(View.GONE);
				if (null != refreshGroup_auto) {
					refreshGroup_auto.setErrorMessage(activity.getString(R.string.meta_auto_payment_none));
					refreshGroup_auto.setErrorMessage2(activity.getString(R.string.meta_auto_payment_none_1));
					refreshGroup_auto.showErrorView();
				}
			}
			break;
		}
	}

	/**
	 * Uses the same no-rows guard as showEmptyView, but the network-error toast is queued on every
	 * call, even when rows stay visible.
	 */
	private void showErrorView(int tab) {
		switch (tab) {
		case TAG_TAB_HISTORY:
			if (null == entryList || entryList.isEmpty()) {
				if (null != tv_title)
					tv_title.setVisibility(View.GONE);
				if (null != lv_more)
					lv_more.setVisibility(View.GONE);
				if (null != refreshGroup) {
					refreshGroup.resetErrorMessage();
					refreshGroup.showErrorView();
				}
			}
			break;
		case TAG_TAB_AUTO:
			if (autoPaymentAdapter.getCount() == 0) {
				if (null != tv_title_auto)
					tv_title_auto.setVisibility(View.GONE);
				if (null != lv_more_auto)
					lv_more_auto.setVisibility(View.GONE);
				if (null != refreshGroup_auto) {
					refreshGroup_auto.resetErrorMessage();
					refreshGroup_auto.showErrorView();
				}
			}
			break;
		}
		ToastHelper.queueShortRes(R.string.meta_network_error);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Data must exist before the views are wired, and the first tab is then selected.
		initData();
		initView();
		if (null != mTabGroup)
			mTabGroup.setSelectedTabIndex(0);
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
	public void saveInstanceState(Bundle savedInstanceState) {
		super.saveInstanceState(savedInstanceState);
	}

	/** 在修改皮肤后回调 */
	@Override
	public void skinChanged() {
		super.skinChanged();
	}

	/**
	 * With a count of 0 the title is hidden and, when the auto tab is current, the empty message
	 * appears; a positive count only rewrites the title text.
	 */
	public void updataTitleCount(int count) {
		if (null != tv_title_auto && count > 0) {
			String title = String.format(ApplicationInit.appContext.getString(R.string.usergrade_auto_payment_title),
					count);
			tv_title_auto.setText(title);
		} else {
			if (null != tv_title_auto)
				tv_title_auto.setVisibility(View.GONE);
			showEmptyView(tab);
		}
	}
}
