/*
 * Shows a reward detail screen with two panels. One panel holds a title, a link and two web views
 * filled from a 40015 response. The other holds a paged list filled from 40017 responses. onCreate
 * builds the data, then the views, then calls resetTabPanel, which shows the panel for the current
 * tab, feeds any cached response through the pull listener and submits a network pull if the cache
 * is missing or expired. Every result, cached or fetched, goes through TicketPullDataListener into
 * updateTabPanel and refreshViewComplete; failures go to the error and empty views. Only one pull
 * is tracked at a time in the shared future field: refreshes cancel it and scroll paging waits for
 * it.
 */
package com.tormelin.zone.personal;

import android.content.ContentValues;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdMonthTicketData;
import com.tormelin.netprotocol.NdRewardData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.BaseWebView;
import com.tormelin.zone.personal.adapter.RewardAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class RewardMetaDetail extends MetaDetail {
	public static final int TAG_TAB_FRIST = 0;
	public static final int TAG_TAB_SECOND = 1;

	protected ViewGroup panelMetaDetail;

	private WebView webContent;
	private WebView webFooter;

	/**
	 * Holds 4, the same value as TAG_TAB_SECOND + 3, and is only assigned here, so resetTabPanel
	 * and forceRefreshComplete always work with the list panel's branch.
	 */
	private int tab = TAG_TAB_SECOND + 3;

	/**
	 * The pending pull. Both refresh listeners and resetTabPanel cancel it before starting
	 * another, the scroll listener skips paging while it runs, and updateTabPanel sets it to null
	 * when any result arrives.
	 */
	private Future<?> future;

	private View panel_first;
	private View panel_forth;
	private ScrollView sv_more;
	private ProtocolData.Response_40015 ndMyTicketData;
	private ProtocolData.Response_40017 ndMonthTicketData;
	private TicketPullDataListener<ProtocolData.Response_40015> mMyTicketPullDataListener;
	private TicketPullDataListener<ProtocolData.Response_40017> mMonthTicketPullDataListener;

	private ArrayList<NdMonthTicketData.Entry> entryList_forth;
	private RewardAdapter adapter_forth;
	private ListView lv_forth;
	private LinearLayout footer_forth;

	private RefreshGroup rg_first;
	private RefreshGroup rg_forth;
	private TextView tv_title;
	private TextView tv_url;
	
	/**
	 * When true, the next 40015 result replaces what is shown. It is cleared after every result.
	 */
	private boolean isOverdue_first;
	/**
	 * When true, the next 40017 result clears entryList_forth and re-sets the adapter instead of
	 * appending. It is cleared after every result, success or error.
	 */
	private boolean isOverdue_forth;
	/**
	 * Becomes true once a 40015 result with state 10000 has been shown, so later failures only
	 * toast instead of replacing the visible content with the error view.
	 */
	private boolean hasContent;
	/**
	 * pageIndex is the last page requested, starting at 1; pageNum comes from each response
	 * through setPageInfo.
	 */
	private BaseNdData.Pagination pageInfo_forth;

	private AbsListView.OnScrollListener onScrollListener_forth = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView paramView,
				int paramInt) {
			// Passes the list's scroll state on to the adapter.
			if (adapter_forth != null) {
				adapter_forth.setScrollState(paramInt);
			}
		}

		@Override
		public void onScroll(AbsListView paramAbsListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (totalItemCount <= 0) {
				return;
			}

			// Only one pull runs at a time, so a fast scroll cannot request the same page twice.
			if (future != null && !future.isDone()) {
				return;
			}

			// Paging stops on the last page: with pageIndex 3 and pageNum 3, nothing more is
			// requested.
			if (pageInfo_forth == null || pageInfo_forth.pageIndex >= pageInfo_forth.pageNum) {
				return;
			}

			// Loads the next page once the last visible row reaches the total from getTotalCount
			// for the list and its footer. From pageIndex 1, the index is raised to 2 before the
			// request with pi=2 is built, and onError lowers it again if that page fails.
			if (firstVisibleItem + visibleItemCount >= getTotalCount(
					totalItemCount, lv_forth, footer_forth)) {
				String url = MetaDetailHelper.getUrl(
						40017,
						getContentValues(++pageInfo_forth.pageIndex));

				// No cache key is passed for later pages, and isOverdue_forth stays false, so the
				// new rows are appended to the list.
				future = mMetaDetailPullover.submitPullIfExpired(DataSourceType.QT,
						40017, url,
						ProtocolData.Response_40017.class, null, null,
						mMonthTicketPullDataListener, true);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object obj;
			RewardAdapter.TicketViewHolder holder;

			// Only rows tagged with a TicketViewHolder open an action URL; other rows, such as the
			// footer, are ignored, but the tracking call below still runs for every click.
			obj = view.getTag();
			if (obj != null && obj instanceof RewardAdapter.TicketViewHolder) {
				holder = (RewardAdapter.TicketViewHolder) obj;
				if (holder != null && holder.entry != null) {
					metaAction(activity, holder.entry.actionUrl, true);
				}
			}

			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};

	public RewardMetaDetail() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initData must run first, because resetTabPanel depends on the listeners, pageInfo_forth
		// and the list that it creates, and on the views from initView.
		initData();
		initView();
		ndMonthTicketData = null;
		resetTabPanel();
	}

	private void initData() {
		ndMyTicketData = null;
		ndMonthTicketData = null;
		// The inherited drawable puller is shared with the adapter and released in destroy.
		mDrawablePullover = DrawablePulloverHolder.getPuller();
		mMyTicketPullDataListener = new TicketPullDataListener<ProtocolData.Response_40015>();
		mMonthTicketPullDataListener = new TicketPullDataListener<ProtocolData.Response_40017>();
		isOverdue_first = false;
		hasContent = false;
		pageInfo_forth = new BaseNdData.Pagination();
		pageInfo_forth.pageIndex = 1;
		entryList_forth = new ArrayList<NdMonthTicketData.Entry>();
		adapter_forth = new RewardAdapter(activity);
		adapter_forth.setDrawablePullover(mDrawablePullover);
		// The adapter keeps this same list instance; updateTabPanel changes it in place and then
		// calls notifyDataSetChanged.
		adapter_forth.setEntryList(entryList_forth);
		isOverdue_forth = false;
	}

	private void initView() {
		int sdkInt;
		LinearLayout.LayoutParams lp;
		
		sdkInt = android.os.Build.VERSION.SDK_INT;
		
		panelMetaDetail = (ViewGroup) View.inflate(activity,
				R.layout.usergrade_type_7, null);

		
		panel_first = panelMetaDetail.findViewById(R.id.panel_first); // 可见性消失
		// Both panels start invisible; resetTabPanel shows the one for the current tab.
		panel_first.setVisibility(View.INVISIBLE);

		tv_title = (TextView) panelMetaDetail.findViewById(R.id.tv_title); // 全局变量标题
		tv_url = (TextView) panelMetaDetail.findViewById(R.id.url); // 全局变量url

		rg_first = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_first);
		rg_first.setMode(3);
		rg_first.hideErrorView();
		rg_first.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {

			@Override
			public void onRefresh() {
				NetDataManager netDataHelper;
				String url;
				ContentValues contentValues;
				String cachekey;

				// Any pending pull is dropped so that only this refresh's result updates the
				// panel.
				if (RewardMetaDetail.this.future != null
						&& !RewardMetaDetail.this.future.isDone()) {
					RewardMetaDetail.this.future.cancel(true);
					RewardMetaDetail.this.future = null;
				}

				netDataHelper = mMetaDetailPullover;
				if (netDataHelper != null) {
					netDataHelper.cancel();
					contentValues = null;
					url = MetaDetailHelper.getUrl(
							40015, contentValues);
					// A null set of content values gives the same cache name that resetTabPanel
					// reads for 40015, so a refresh writes where the first load looks.
					cachekey = netDataHelper.buildCacheName(DataSourceType.QT,
							40015, null,
							contentValues, ProtocolData.Response_40015.class);

					RewardMetaDetail.this.future = netDataHelper.submitPullIfExpired(DataSourceType.QT,
							40015, url,
							ProtocolData.Response_40015.class, null, cachekey,
							mMyTicketPullDataListener, true);
				}

				// Marks the panel for replacement until the result arrives and refreshViewComplete
				// clears the flag.
				RewardMetaDetail.this.isOverdue_first = true;
			}

			@Override
			public void onScrollChanged(int scrollY) {
			}
		});
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Both web views are created with the application context, added to their layout slots
		// with full width and wrapped height, and configured by setWebView.
		webContent = new BaseWebView(ApplicationInit.appContext);
        
		if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
			// The mixed-content setting exists only on Lollipop and later, so older devices skip
			// it.
			webContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

        ((LinearLayout)panelMetaDetail.findViewById(R.id.panel_content)).addView(webContent, lp);
		setWebView(webContent);

		webFooter = new BaseWebView(ApplicationInit.appContext);

		if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
			webFooter.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

     
        ((LinearLayout)panelMetaDetail.findViewById(R.id.panel_footer)).addView(webFooter, lp);
        setWebView(webFooter);
    
        sv_more = (ScrollView) panelMetaDetail.findViewById(R.id.sv_more); // 可见性
		// Hidden until a 40015 result with state 10000 makes it visible.
		sv_more.setVisibility(View.GONE);
		
		panel_forth = panelMetaDetail.findViewById(R.id.panel_forth); // 可见性
		panel_forth.setVisibility(View.INVISIBLE);
        
		lv_forth = (ListView) panelMetaDetail.findViewById(R.id.lv_forth);
		lv_forth.setSelector(activity.getResources().getDrawable(R.color.transparent));
		lv_forth.setDivider(activity.getResources().getDrawable(R.color.transparent));
		lv_forth.setDividerHeight(0);
		lv_forth.setFadingEdgeLength(0); // 滚动是是否显示边框
		lv_forth.setCacheColorHint(0);
		lv_forth.setFastScrollEnabled(true);
		lv_forth.setOnScrollListener(onScrollListener_forth);// 添加OnScrollListener
		lv_forth.setOnItemClickListener(onItemClickListener); // 单击事件选中
		lv_forth.setFooterDividersEnabled(true);
		// The list stays hidden until rows arrive, and it is hidden again on error or empty
		// results while it has no rows.
		lv_forth.setVisibility(View.GONE);//可见性

		// The footer is inflated once; showFooterView and hideFooterView add or remove it
		// depending on whether more pages remain.
		footer_forth = (LinearLayout) View.inflate(activity,
				R.layout.meta_footer, null);

		rg_forth = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_forth);// 隐藏提示信息
		rg_forth.setMode(3);
		rg_forth.hideErrorView();
		rg_forth.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {

			@Override
			public void onRefresh() {
				NetDataManager netDataHelper;
				ContentValues contentValues;
				String url;
				String cachekey;

				if (future != null && !future.isDone()) {
					future.cancel(true);
					future = null;
				}

				netDataHelper = mMetaDetailPullover;
				if (netDataHelper != null) {
					netDataHelper.cancel();
				}

				// A fresh Pagination also resets pageNum, and with pageIndex 1 the cache key is
				// always passed below, so page 1 is cached again.
				pageInfo_forth = new BaseNdData.Pagination();
				pageInfo_forth.pageIndex = 1;
				// Makes the coming result replace the list rather than append to it.
				isOverdue_forth = true;
				contentValues = getContentValues(pageInfo_forth.pageIndex);
				url = MetaDetailHelper.getUrl(
						40017, contentValues);
				cachekey = mMetaDetailPullover.buildCacheName(DataSourceType.QT,
						40017, null,
						contentValues, NdRewardData.class);

				future = mMetaDetailPullover.submitPullIfExpired(DataSourceType.QT,
						40017, url,
						ProtocolData.Response_40017.class, null,
						pageInfo_forth.pageIndex == 1 ? cachekey : null,
						mMonthTicketPullDataListener, true);
			}

			@Override
			public void onScrollChanged(int scrollY) {
			}

		});
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
	}

	/**
	 * Puts the page number under "pi" and a fixed 20 under "ps"; for example, page 2 gives pi=2,
	 * ps=20. Both the URL and the cache name are built from these values.
	 */
	private ContentValues getContentValues(int pageNo) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("pi", pageNo);
		contentValues.put("ps", 20);
		return contentValues;
	}

	private void setWebView(WebView webView){
		if (webView == null) {
			return;
		}
		
		// Each web view gets a software layer, the common background colour, no horizontal scroll
		// bar, focus, UTF-8 as the default encoding and JavaScript enabled before its HTML is
		// loaded.
		AppUtils.setLayerType(webView, View.LAYER_TYPE_SOFTWARE);
		webView.setBackgroundColor(ApplicationInit.appContext.getResources().getColor(R.color.common_background));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		 
		webView.setFocusable(true);
		webView.requestFocus();
		
		WebSettings websettings = webView.getSettings();
		websettings.setDefaultTextEncodingName("utf-8");
		websettings.setJavaScriptEnabled(true); // 设置js
	}
	
	/**
	 * One listener class serves both pull types; pullType decides which panel each callback
	 * updates.
	 */
	private class TicketPullDataListener<T extends BaseNdData> implements
	DataListener<T> {
		@Override
		public void onPulled(int pullType, T resultObject, DataResult otherValue) {
			hideWaitting();
			updateTabPanel(pullType, resultObject);
			refreshViewComplete(pullType);
		}

		@Override
		public void onError(int pullType, int errorCode, DataResult otherValue) {
			hideWaitting();
			// Undoes the increment made by the scroll listener: if page 3 fails, the index returns
			// to 2, so the next scroll asks for page 3 again. Page 1 is never lowered.
			if (pullType == 40017 && pageInfo_forth != null
					&& pageInfo_forth.pageIndex > 1) {
				pageInfo_forth.pageIndex--;
			}
			refreshViewComplete(pullType);
			showErrorView(pullType);
		}

		@Override
		public void onException(int pullType, int errorCode,
				DataResult otherValue, Throwable throwable) {
			// Exceptions are passed on to DataListenerHelper rather than handled here.
			DataListenerHelper.notifyException(this, pullType, errorCode,
					otherValue, throwable);
		}
	};


	private void updateTabPanel(int pullType, BaseNdData data) {
		int resultState;
		ArrayList<NdMonthTicketData.Entry> contentModels;
		NdMonthTicketData.Entry entry;

		switch (pullType) {
			case 40015 :
				// A missing or wrongly typed 40015 response shows the error view; a 40017 one
				// below shows the empty view instead.
				if (data == null || !(data instanceof ProtocolData.Response_40015)) {
					showErrorView(pullType);

				} else {
					ndMyTicketData = (ProtocolData.Response_40015) data;
					resultState = ndMyTicketData.resultState;
					// Content is shown only when resultState equals 10000; any other value goes to
					// the error view.
					if (resultState == 10000) {
						if (rg_first != null && rg_first.isErrorViewShown()) {
							rg_first.hideErrorView();
						}
						if(sv_more != null)	{
							sv_more.setVisibility(View.VISIBLE);
						}
						hasContent = true;
						if (tv_title != null) {
							tv_title.setText(ndMyTicketData.title);
						}
						
						// Both branches set the link text; for this one device model, tv_url is
						// also made multi-line.
						if ("MI 1SC".equals(android.os.Build.MODEL)) {
							tv_url.setSingleLine(false);
							ViewHelper.setLinkText(activity,tv_url, ndMyTicketData.url);
						}else{
							ViewHelper.setLinkText(activity,tv_url, ndMyTicketData.url);
						}
						
						if (webContent != null) {
							
							// The HTML is loaded with an empty base URL, and the tracking helper
							// receives the same arguments.
							webContent.loadDataWithBaseURL( "",ndMyTicketData.content, "text/html", "utf-8", "");
							SensorsDataAutoTrackHelper.loadDataWithBaseURL2(webContent,  "",ndMyTicketData.content, "text/html", "utf-8", "");
						}
						if (webFooter != null) {
							
							webFooter.loadDataWithBaseURL( "",ndMyTicketData.footer, "text/html", "utf-8", "");
							SensorsDataAutoTrackHelper.loadDataWithBaseURL2(webFooter,  "",ndMyTicketData.footer, "text/html", "utf-8", "");
						}
					} else {
						showErrorView(pullType);
					}
				}

				// Runs on every outcome, so the panel is never left marked for replacement and a
				// new pull can always start.
				isOverdue_first = false;
				future = null;
				break;
			case 40017:
				if (data == null || !(data instanceof ProtocolData.Response_40017)) {
					showEmptyView(pullType);

				} else {
					ndMonthTicketData = (ProtocolData.Response_40017) data;

					if (ndMonthTicketData.resultState != 10000) {
						showErrorView(pullType);

					} else if (ndMonthTicketData.content == null
							|| ndMonthTicketData.content.isEmpty()) {
						showEmptyView(pullType);

					} else {
						if (rg_forth != null && rg_forth.isErrorViewShown()) {
							rg_forth.hideErrorView();
						}

						// The page info is updated before the footer check below, so that check
						// sees the new pageNum.
						pageInfo_forth.setPageInfo(ndMonthTicketData.pageinfo);
						if (lv_forth != null) {
							lv_forth.setVisibility(View.VISIBLE);
						}
						if (entryList_forth != null) {
							// On a refresh or first load, old rows are dropped; on scroll paging,
							// the new page is appended.
							if (isOverdue_forth) {
								entryList_forth.clear();
							}

							contentModels = new ArrayList<NdMonthTicketData.Entry>();
							// Each response item is copied into a new Entry; rewardNum becomes
							// ticketCount through Integer.valueOf.
							for (int current = 0, length = ndMonthTicketData.content
									.size(); current < length; current++) {
								entry = new NdMonthTicketData().new Entry();
								entry.resName = ndMonthTicketData.content
										.get(current).resName;
								entry.resImg = ndMonthTicketData.content
										.get(current).resImg;
								entry.addTime = ndMonthTicketData.content
										.get(current).addTime;
								entry.actionUrl = ndMonthTicketData.content
										.get(current).actionUrl;
								entry.ticketCount = Integer
										.valueOf(ndMonthTicketData.content
												.get(current).rewardNum);
								entry.author = ndMonthTicketData.content
										.get(current).authorName;
								contentModels.add(entry);
							}
							entryList_forth.addAll(contentModels);
						}
						if (pageInfo_forth != null) {
							// The footer stays while pages remain: page 2 of 5 shows it, and page
							// 5 of 5 removes it.
							if (pageInfo_forth.pageIndex < pageInfo_forth.pageNum) {
								showFooterView(lv_forth, footer_forth);
							} else {
								hideFooterView(lv_forth, footer_forth);
							}
						}

						// After a replace, the adapter is set again, which rebinds the list; the
						// second check attaches it the first time rows exist while no adapter is
						// set.
						if (isOverdue_forth && lv_forth != null
								&& adapter_forth != null) {
							lv_forth.setAdapter(adapter_forth);
						}
						if (lv_forth != null && lv_forth.getAdapter() == null
								&& adapter_forth != null
								&& !adapter_forth.isEmpty()) {
							lv_forth.setAdapter(adapter_forth);
						}
						if (adapter_forth != null) {
							adapter_forth.notifyDataSetChanged();
						}
					}
				}

				isOverdue_forth = false;
				future = null;
				break;
		}
	}

	private void resetTabPanel() {
		NetDataManager dataHelper;
		ContentValues contentValues;
		String url;
		String cacheName;
		ProtocolData.Response_40015 resultValue_first;
		ProtocolData.Response_40017 resultValue_forth;

		// Clears any wait indicator and cancels the pending pull so that the panel's load starts
		// clean.
		hideWaitting();

		if (mMetaDetailPullover != null && isWaitting()) {
			mMetaDetailPullover.cancel();
		}

		if (future != null) {
			future.cancel(true);
			future = null;
		}

		panel_first.setVisibility(View.INVISIBLE);
		panel_forth.setVisibility(View.INVISIBLE);

		switch (tab) {
			case 1 :
				forceRefreshComplete();

				panel_first.setVisibility(View.VISIBLE);

				// Data already kept in memory is not loaded again.
				if (ndMyTicketData == null) {
					dataHelper = mMetaDetailPullover;
					cacheName = dataHelper.buildCacheName(DataSourceType.QT,
							40015, null, null,
							ProtocolData.Response_40015.class);
					// A cached response is sent through the same listener as network results, so
					// both follow one path into updateTabPanel.
					resultValue_first = dataHelper.loadFromFile(
							DataSourceType.QT, ProtocolData.Response_40015.class, cacheName);

					if (mMyTicketPullDataListener != null
							&& resultValue_first != null) {
						mMyTicketPullDataListener.onPulled(
								40015,
								resultValue_first, null);
					}
					isOverdue_first = dataHelper.isCacheExpired(cacheName);

					// The network is used only when there is no cache or it has expired, and the
					// wait indicator stays up until the listener hides it.
					if (resultValue_first == null || isOverdue_first) {
						url = MetaDetailHelper.getUrl(
								40015, null);
						future = dataHelper.submitPullIfExpired(
								DataSourceType.QT,
								40015, url,
								ProtocolData.Response_40015.class, null,
								cacheName, mMyTicketPullDataListener, true);
						
						showWaitting();
					}

				}
				break;

			case TAG_TAB_SECOND + 3 : // 4
				forceRefreshComplete();

				panel_forth.setVisibility(View.VISIBLE);

				// Loads only while the list is empty; once rows exist, coming back to this tab
				// keeps them.
				if (entryList_forth == null
						|| (entryList_forth != null && entryList_forth
								.isEmpty())) {
					contentValues = getContentValues(pageInfo_forth.pageIndex);
					 
					dataHelper = mMetaDetailPullover;
					cacheName = dataHelper.buildCacheName(DataSourceType.QT,
							40017, null,
							contentValues, NdRewardData.class);
					resultValue_forth = dataHelper.loadFromFile(
							DataSourceType.QT, ProtocolData.Response_40017.class, cacheName);

					if (mMonthTicketPullDataListener != null
							&& resultValue_forth != null) {
						mMonthTicketPullDataListener.onPulled(
								40017,
								resultValue_forth, null);
					}

					isOverdue_forth = dataHelper.isCacheExpired(cacheName);
					if (resultValue_forth == null || isOverdue_forth) {
						url = MetaDetailHelper.getUrl(
								40017,
								contentValues);
						future = dataHelper.submitPullIfExpired(
								DataSourceType.QT,
								40017, url,
								ProtocolData.Response_40017.class, null,
								pageInfo_forth.pageIndex == 1 ? cacheName
										: null, mMonthTicketPullDataListener,
								true);
						
						
						showWaitting();
					}
				}
				break;
		}
	}

	/**
	 * Stops the header refresh of a refresh group whose tab is not the current one.
	 */
	private void forceRefreshComplete() {
		if (rg_first != null && rg_first.isHeaderRefreshing()
				&& tab != 1) {
			rg_first.stopHeaderRefresh();
		}

		if (rg_forth != null && rg_forth.isHeaderRefreshing()
				&& tab != TAG_TAB_SECOND + 3) {
			rg_forth.stopHeaderRefresh();
		}
	}

	/**
	 * Stops the header refresh for the panel that the finished pull belongs to and clears that
	 * panel's replacement flag.
	 */
	private void refreshViewComplete(int pullType) {
		switch (pullType) {
			case 40015 :
				if (rg_first != null && rg_first.isHeaderRefreshing()) {
					rg_first.stopHeaderRefresh();
				}
				isOverdue_first = false;
				break;
			case 40017 :
				if (rg_forth != null && rg_forth.isHeaderRefreshing()) {
					rg_forth.stopHeaderRefresh();
				}
				isOverdue_forth = false;
				break;
		}
	}

	private void showErrorView(int pullType) {
		switch (pullType) {

			case 40015 :
				// The error view replaces content only while nothing has been shown; the
				// network-error toast appears either way.
				if (!hasContent) {
					 
					if (sv_more != null) {
						sv_more.setVisibility(View.GONE);
					}

					if (rg_first != null) {
						rg_first.resetErrorMessage();
						rg_first.showErrorView();
					}
				}
				ToastHelper.queueShortRes(R.string.meta_network_error);
				break;

			case 40017 :
				// The list panel shows the error view only while it has no rows, so a failed page
				// 3 leaves the earlier rows in place.
				if (entryList_forth == null
						|| (entryList_forth != null && entryList_forth
								.isEmpty())) {
					if (lv_forth != null) {
						lv_forth.setVisibility(View.GONE);
					}

					if (rg_forth != null) {
						rg_forth.resetErrorMessage();
						rg_forth.showErrorView();
					}
				}
				ToastHelper.queueShortRes(R.string.meta_network_error);
				break;
		}
	}

	/**
	 * Only 40017 has an empty state; it shows the reward-none message in place of the reset error
	 * message used by showErrorView.
	 */
	private void showEmptyView(int pullType) {
		switch (pullType) {
			case 40017 :
				if (entryList_forth == null
						|| (entryList_forth != null && entryList_forth
								.isEmpty())) {
					if (lv_forth != null) {
						lv_forth.setVisibility(View.GONE);
					}

					if (rg_forth != null) {
						rg_forth.setErrorMessage(activity
								.getString(R.string.meta_reward_none));
						rg_forth.showErrorView();
					}
				}
				break;
		}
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
	public void destroy() {
		super.destroy();

		// The footer is removed from the list and dropped before the web views are torn down.
		if (lv_forth != null
				&& footer_forth != null
				&& lv_forth.indexOfChild(footer_forth) > 0) {
			lv_forth.removeFooterView(footer_forth);
			footer_forth = null;
		}

		// Each web view is detached from its parent before destroy() and then set to null.
		if (panelMetaDetail != null && webContent != null) {
			if (webContent.getParent() instanceof ViewGroup) {
				((ViewGroup) webContent.getParent()).removeView(webContent);
			}
			webContent.destroy();
			webContent = null;
		}
		
		if (panelMetaDetail != null && webFooter != null) {
			if (webFooter.getParent() instanceof ViewGroup) {
				((ViewGroup) webFooter.getParent()).removeView(webFooter);
			}
			webFooter.destroy();
			webFooter = null;
		}

		// The pending pull is cancelled, but the field keeps its reference.
		if (future != null && !future.isDone()) {
			future.cancel(true);
		}

		// Releases the inherited pullers; only the drawable puller is set to null afterwards.
		if (mMetaDetailPullover != null) {
			mMetaDetailPullover.release();
			mMetaDetailPullover.destroy();
		}

		if (mDrawablePullover != null) {
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
			mDrawablePullover.destroy();
			mDrawablePullover = null;
		}
	}

	@Override
	public View getView() {
		// Returns the root inflated in initView, which is null until onCreate has run.
		return panelMetaDetail;
	}

	@Override
	public void pause() {
		super.pause();
	}


	@Override
	public Meta getMeta() {
		return MetaDetail.Meta.reward;
	}

	@Override
	public void finish() {
		super.finish();
	}


}
