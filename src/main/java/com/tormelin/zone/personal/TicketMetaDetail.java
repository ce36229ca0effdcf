/*
 * Builds a two-tab panel: the first tab shows a title, a link text and two WebViews filled from a
 * 40015 response, and the second shows a paged list filled from 40016 responses. Each tab change
 * goes through resetTabPanel, which cancels pending work, shows one panel and loads a cached
 * response from file before requesting the network when the cache is missing or expired. Both
 * requests report to TicketPullDataListener, which routes results by request id into
 * updateTabPanel, refreshViewComplete and showErrorView. Both tabs share the single future field,
 * and the isOverdue flags decide whether the next list result replaces the entries or is appended
 * to them.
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
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.TabGroup;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdMonthTicketData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.BaseWebView;
import com.tormelin.zone.personal.adapter.TicketAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class TicketMetaDetail extends MetaDetail {
	
	/**
	 * One callback class serves both requests; the requestId it receives (40015 or 40016) selects
	 * which tab's views each helper touches, and exceptions are handed to DataListenerHelper.
	 */
	private class TicketPullDataListener<T extends BaseNdData> implements DataListener<T> {
		
		/**
		 * Ends the waiting state and the header refresh, then asks showErrorView, which replaces
		 * the panel only if it has nothing to show yet.
		 */
		@Override
		public void onError(int requestId, int errorCode, DataResult object) {
			hideWaitting();
			refreshViewComplete(requestId);
			showErrorView(requestId);
		}

		@Override
		public void onPulled(int requestId, T data, DataResult object) {
			hideWaitting();
			updateTabPanel(requestId, data);
			refreshViewComplete(requestId);
		}
		
		@Override
		public void onException(int requestId, int errorCode, DataResult object, Throwable exception) {
			DataListenerHelper.notifyException(this, requestId, errorCode, object, exception);
		}

	}
	/**
	 * Positions reported by TabGroup; onTabChanged maps them to the tab values 1 and 4 that
	 * resetTabPanel and forceRefreshComplete compare against.
	 */
	public static final int TAG_TAB_FRIST = 0;
	public static final int TAG_TAB_SECOND = 1;
	
    private int tab;
    protected ViewGroup panelMetaDetail;
    private TabGroup tabGroup;
    private TicketPullDataListener<ProtocolData.Response_40015> mMyTicketPullDataListener;
    private TicketPullDataListener<ProtocolData.Response_40016> mMonthTicketPullDataListener;
	/**
	 * Switching to the second tab drops ndMonthTicketData but keeps entryList_forth, so
	 * resetTabPanel reloads that list only if it is empty; the first tab keeps ndMyTicketData and
	 * reloads only if nothing was ever received.
	 */
	private TabGroup.OnTabChangeListener tabChangeListener = new TabGroup.OnTabChangeListener() {
		
		@Override
		public void onTabChanged(TabGroup host, int position) {
			switch (position) {
			case TAG_TAB_FRIST:
				tab = 1;
				resetTabPanel();
				break;
			case TAG_TAB_SECOND:
				tab = 4;
				ndMonthTicketData = null;
				resetTabPanel();
				break;

			default:
				break;
			}
		}
	};
    
    private View panel_first;
    private RefreshGroup rg_first;
    /**
     * Set once a 40015 response with resultState 10000 is shown; after that, showErrorView keeps
     * the content on screen and only shows a toast.
     */
    private boolean hasContent;
    private TextView tv_title;
    private TextView tv_url;
    private WebView webContent;
    private WebView webFooter;
	private ScrollView sv_more;
	private ProtocolData.Response_40015 ndMyTicketData;
	/**
	 * True while a refresh of the first tab is pending or its cache was found expired; cleared
	 * whenever a 40015 result is processed.
	 */
	private boolean isOverdue_first;
    
    private View panel_forth;
    private RefreshGroup rg_forth;

    private ListView lv_forth;
    private LinearLayout footer_forth;
	private ProtocolData.Response_40016 ndMonthTicketData;

	/**
	 * When true, the next successful 40016 result clears entryList_forth and sets the adapter
	 * again; when false, results are appended as the next page.
	 */
	private boolean isOverdue_forth;

    /**
     * Holds the index of the last loaded page and the page count from the server; pageIndex starts
     * at 1.
     */
    private BaseNdData.Pagination pageInfo_forth;
    private TicketAdapter adapter_forth;

    private ArrayList<NdMonthTicketData.Entry> entryList_forth;

	/**
	 * A single pending request shared by both tabs. onScroll skips paging while it is still
	 * running, refreshes and tab changes cancel it, and updateTabPanel nulls it once a result is
	 * handled.
	 */
	private Future<?> future;
	private AbsListView.OnScrollListener onScrollListener_forth = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (null != adapter_forth) {
                adapter_forth.setScrollState(scrollState);
            }
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The next page loads only if the list has rows, no request is running and pageIndex <
			// pageNum; for example, pageIndex 2 of pageNum 3 loads page 3, while pageIndex 3 stops
			// here.
			if (totalItemCount <= 0) {
				return;
			}
			if ((future != null) && !future.isDone()) {
				return;
			}
			if (null==pageInfo_forth) {
				return;
			}
			if (pageInfo_forth.pageIndex >= pageInfo_forth.pageNum) {
				return;
			}
			// The count is first passed through getTotalCount with the list and footer. Then, for
			// example, firstVisibleItem 12 plus visibleItemCount 8 against a total of 20 reaches
			// the end and triggers the request.
			totalItemCount = getTotalCount(totalItemCount,lv_forth,footer_forth);
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
				// The URL names the page after the current one. pageInfo_forth keeps the last loaded
				// page until setPageInfo overwrites it with the server's values. No cache name is
				// passed, so later pages are not written to the cache.
				String url = MetaDetailHelper.getUrl(40016, getContentValues(pageInfo_forth.pageIndex + 1));
				future = mMetaDetailPullover.submitPullIfExpired(DataSourceType.QT,40016, url, ProtocolData.Response_40016.class, null, null, mMonthTicketPullDataListener, true);
			}
		}

	};
	/**
	 * The row's tag must be a TicketViewHolder with a non-null entry before its actionUrl is
	 * opened; other rows open nothing, but the tracking call runs for every click.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TicketAdapter.TicketViewHolder holder = null;
			Object obj=view.getTag();
			if(null!=obj&&obj instanceof TicketAdapter.TicketViewHolder){
				holder = (TicketAdapter.TicketViewHolder)obj;
			}
			if(holder!=null&&holder.entry!=null){
				metaAction(activity, holder.entry.actionUrl, true);
			}
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}

	};

	/**
	 * Resets cached responses and flags, and creates both listeners and the list adapter;
	 * entryList_forth is handed to the adapter here, and updateTabPanel later changes it in place
	 * before calling notifyDataSetChanged.
	 */
	private void initData() {
		ndMyTicketData = null;
		ndMonthTicketData = null;
		
		mDrawablePullover = DrawablePulloverHolder.getPuller();
		mMyTicketPullDataListener = new TicketPullDataListener<ProtocolData.Response_40015>();
		mMonthTicketPullDataListener = new TicketPullDataListener<ProtocolData.Response_40016>();

        isOverdue_first = false;
        hasContent = false;
        
		pageInfo_forth = new BaseNdData.Pagination();
		// Pages are counted from 1, and only a request for page 1 is given a cache name.
		pageInfo_forth.pageIndex = 1;

        entryList_forth = new ArrayList<NdMonthTicketData.Entry>();
        adapter_forth = new TicketAdapter(activity);
        adapter_forth.setDrawablePullover(mDrawablePullover);
        adapter_forth.setEntryList(entryList_forth);
        
        isOverdue_forth = false;
	}

	/**
	 * Inflates the layout, sets up two tabs and builds both panels hidden; resetTabPanel later
	 * makes one of them visible.
	 */
	private void initView() {
		panelMetaDetail = (ViewGroup) View.inflate(activity, R.layout.usergrade_type_3, null);
		tabGroup = (TabGroup) panelMetaDetail.findViewById(R.id.tabGroup);
		tabGroup.setTabs(new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.usergrade_ticket_first)),new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.usergrade_ticket_forth)));
		tabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
        tabGroup.setTabBackgroundResource(R.drawable.title_selector);
		tabGroup.setOnTabChangeListener(tabChangeListener);
		
        panel_first = panelMetaDetail.findViewById(R.id.panel_first);
        panel_first.setVisibility(View.INVISIBLE);
        
        tv_title = (TextView) panelMetaDetail.findViewById(R.id.tv_title);
        tv_url = (TextView) panelMetaDetail.findViewById(R.id.url);
        
        rg_first = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_first);
        rg_first.setMode(3);
		rg_first.hideErrorView();
        // Cancels the shared future and any pullover work, then requests 40015 again with the same
        // cache name that resetTabPanel reads, so the fresh result can be stored there;
        // isOverdue_first marks the reload.
        rg_first.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {
			
			@Override
			public void onRefresh() {
				if ((future != null) && !future.isDone()) {
					future.cancel(true);
					future=null;
				}
				if (null!=mMetaDetailPullover) {
					mMetaDetailPullover.cancel();
					String url = MetaDetailHelper.getUrl(40015,null);
					DataSourceType srcType = DataSourceType.QT;
					String cacheName = mMetaDetailPullover.buildCacheName(srcType, 40015, null, null, ProtocolData.Response_40015.class);
					future = mMetaDetailPullover.submitPullIfExpired(srcType,40015, url, ProtocolData.Response_40015.class, null, cacheName, mMyTicketPullDataListener, true);
				}
				isOverdue_first = true;
			}
			@Override
			public void onScrollChanged(int dy) {
				
			}
		});
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each WebView fills the width and grows
        // to its content; the same params object serves both WebViews.
        LinearLayout.LayoutParams getWebViewParam = new LinearLayout.LayoutParams(-1, -2);
        webContent = new BaseWebView(ApplicationInit.appContext);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
        panelMetaDetail.<LinearLayout>findViewById(R.id.panel_content).addView(webContent, getWebViewParam);
        setWebView(webContent);
        webFooter = new BaseWebView(ApplicationInit.appContext);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webFooter.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
        panelMetaDetail.<LinearLayout>findViewById(R.id.panel_footer).addView(webFooter, getWebViewParam);
        setWebView(webFooter);
        
        // Stays hidden until a 40015 response succeeds, or is hidden again by showErrorView while
        // there is no content.
        sv_more = (ScrollView) panelMetaDetail.findViewById(R.id.sv_more);
        sv_more.setVisibility(View.GONE);
        
        panel_forth = panelMetaDetail.findViewById(R.id.panel_forth);
        panel_forth.setVisibility(View.INVISIBLE);
        lv_forth = (ListView) panelMetaDetail.findViewById(R.id.lv_forth);
		lv_forth.setSelector(activity.getResources().getDrawable(R.color.transparent));
		lv_forth.setDivider(activity.getResources().getDrawable(R.color.transparent));
		lv_forth.setDividerHeight(0);
		lv_forth.setFadingEdgeLength(0);
		lv_forth.setCacheColorHint(0);
		lv_forth.setFastScrollEnabled(true);
		lv_forth.setOnScrollListener(onScrollListener_forth);
		lv_forth.setOnItemClickListener(onItemClickListener);
		lv_forth.setFooterDividersEnabled(true);
		// Hidden until a non-empty 40016 page arrives; showErrorView and showEmptyView hide it
		// again while the list is empty.
		lv_forth.setVisibility(View.GONE);
		
		// Inflated once; showFooterView and hideFooterView attach or detach it depending on
		// whether more pages remain.
		footer_forth = (LinearLayout) View.inflate(activity, R.layout.meta_footer, null);
		
		rg_forth = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_forth);
        rg_forth.setMode(3);
        rg_forth.hideErrorView();
        // A refresh always restarts at page 1 and sets isOverdue_forth, so the result replaces the
        // list; because pageIndex is 1 here, the cache name is always passed and the result can be
        // cached.
        rg_forth.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {

			@Override
			public void onScrollChanged(int dy) {
				
			}
			
			@Override
			public void onRefresh() {
				
				if ((future != null) && !future.isDone()) {
					future.cancel(true);
					future=null;
				}
				if (null!=mMetaDetailPullover) {
					mMetaDetailPullover.cancel();
				}
				
				pageInfo_forth = new BaseNdData.Pagination();
				pageInfo_forth.pageIndex = 1;
				isOverdue_forth = true;
				
		        ContentValues contentValues = getContentValues(pageInfo_forth.pageIndex);
		        String url = MetaDetailHelper.getUrl(40016, contentValues);
		        DataSourceType srcType = DataSourceType.QT;
                String cacheName = mMetaDetailPullover.buildCacheName(srcType, 40016, null, contentValues, NdMonthTicketData.class);
		        future = mMetaDetailPullover.submitPullIfExpired(srcType, 40016, url, ProtocolData.Response_40016.class, null, pageInfo_forth.pageIndex == 1 ? cacheName : null, mMonthTicketPullDataListener, true);
			}
		});
	}
	
    /**
     * Applies the shared WebView setup: software layer, background colour, no horizontal
     * scrollbar, focus, JavaScript and a utf-8 default encoding.
     */
    private void setWebView(WebView wv) {
        if (wv != null) {
        	AppUtils.setLayerType(wv, View.LAYER_TYPE_SOFTWARE);
            wv.setBackgroundColor(ApplicationInit.appContext.getResources().getColor(R.color.common_background));
            wv.setHorizontalScrollBarEnabled(false);
            wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            wv.setFocusable(true);
            wv.requestFocus();
            WebSettings s = wv.getSettings();
            s.setDefaultTextEncodingName("utf-8");
            s.setJavaScriptEnabled(true);
        }
    }

    /**
     * actionType is the request id. In both branches the overdue flag is cleared and future is
     * nulled after handling, whatever the outcome, so onScroll may start paging again.
     */
    private void updateTabPanel(int actionType, BaseNdData data) {
        switch (actionType) {
        	case 40015:
				if (data != null && data instanceof ProtocolData.Response_40015) {
					ndMyTicketData = (ProtocolData.Response_40015) data;
					// Only resultState 10000 is shown; any other state, or a null or wrong-typed
					// response, goes to showErrorView.
					if (ndMyTicketData.resultState == 10000) {
						if (rg_first!=null&&rg_first.isErrorViewShown()) {
							rg_first.hideErrorView();
						}
						
						if (sv_more!=null) {
							sv_more.setVisibility(View.VISIBLE);
						}
						
		                hasContent = true;
		                if (tv_title != null) {
							tv_title.setTextColor(activity.getResources().getColor(R.color.black));
							tv_title.setTextSize(16);
		                	tv_title.setText(ndMyTicketData.title);
		                }
		                // On this device model the link text view is switched to multiple lines
		                // before the link text is set.
		                if("MI 1SC".equals(Build.MODEL)){
		                	tv_url.setSingleLine(false);
		                }
		                ViewHelper.setLinkText(activity, tv_url, ndMyTicketData.url);
		                if (webContent != null) {
							String contentHtml = ndMyTicketData.content;
		                    // The HTML is loaded with an empty base URL, and the same arguments
		                    // are passed to the tracking helper afterwards.
		                    webContent.loadDataWithBaseURL("", contentHtml, "text/html", "utf-8", "");
							SensorsDataAutoTrackHelper.loadDataWithBaseURL2(webContent,"", contentHtml, "text/html", "utf-8", "");
		                }
		                if (webFooter != null) {
							String footerHtml = ndMyTicketData.footer;
		                	webFooter.loadDataWithBaseURL("", footerHtml, "text/html", "utf-8", "");
							SensorsDataAutoTrackHelper.loadDataWithBaseURL2(webFooter,"", footerHtml, "text/html", "utf-8", "");
		                }
					} else {
						showErrorView(40015);
					}
				} else {
					showErrorView(40015);
				}
                isOverdue_first=false;
                future = null;
				break;
        	case 40016:
				// Unlike the 40015 branch, a null or wrong-typed response is shown as empty rather
				// than as an error.
				if (data != null && data instanceof ProtocolData.Response_40016) {
					ndMonthTicketData = (ProtocolData.Response_40016) data;
					if (ndMonthTicketData.resultState == 10000) {
						// An empty content list also leads to showEmptyView, which changes the
						// panel only while entryList_forth is still empty.
						if (ndMonthTicketData.content != null && !ndMonthTicketData.content.isEmpty()) {
							if (rg_forth!=null&&rg_forth.isErrorViewShown()) {
								rg_forth.hideErrorView();
							}
							// The server's page info replaces the local one before the footer
							// decision below and before the next onScroll check.
							pageInfo_forth.setPageInfo(ndMonthTicketData.pageinfo);
							if (lv_forth != null) {
								lv_forth.setVisibility(View.VISIBLE);
							}
							if (entryList_forth!=null) {
								if (isOverdue_forth) {
									entryList_forth.clear();
								}

								ArrayList<NdMonthTicketData.Entry> datas=new ArrayList<NdMonthTicketData.Entry>();
								
								// Each item is copied into a new Entry, with authorName stored as
								// author and ticketCount passed through Integer.valueOf.
								for(int i=0;i < ndMonthTicketData.content.size();i++){
									NdMonthTicketData tn=new NdMonthTicketData();
									NdMonthTicketData.Entry entry=tn.new Entry();
									entry.resName=ndMonthTicketData.content.get(i).resName;
									entry.resImg=ndMonthTicketData.content.get(i).resImg;
									entry.addTime=ndMonthTicketData.content.get(i).addTime;
									entry.actionUrl=ndMonthTicketData.content.get(i).actionUrl;
									entry.ticketCount=Integer.valueOf(ndMonthTicketData.content.get(i).ticketCount);
									entry.author=ndMonthTicketData.content.get(i).authorName;
									datas.add(entry);
								}
								entryList_forth.addAll(datas);
							}
							// For example, after page 1 of 3 the footer is shown; after page 3 of
							// 3 it is removed, and onScroll stops requesting.
							if (pageInfo_forth != null) {
								if (pageInfo_forth.pageIndex < pageInfo_forth.pageNum) {
									showFooterView(lv_forth, footer_forth);
								} else {
									hideFooterView(lv_forth, footer_forth);
								}
							}
							// After a replace, the adapter is set again; on an append, the adapter
							// is attached below only if the list has none yet and entries exist.
							if (isOverdue_forth) {
								if (lv_forth != null) {
									if (adapter_forth != null) {
									    lv_forth.setAdapter(adapter_forth);
									}
								}
							}
							if (lv_forth != null && lv_forth.getAdapter() == null && adapter_forth != null && !adapter_forth.isEmpty()) {
							    lv_forth.setAdapter(adapter_forth);
							}
							if (adapter_forth != null) {
							    adapter_forth.notifyDataSetChanged();
							}
						} else {
							showEmptyView(40016);
						}
					} else {
						showErrorView(40016);
					}
				} else {
					showEmptyView(40016);
				}
                isOverdue_forth=false;
                future = null;
				break;
			default:
				break;
		}
    }
    
    /**
     * Builds the query values: pi is the requested page and ps the fixed page size of 20.
     */
    private ContentValues getContentValues(int pageIndex) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pi", pageIndex);
        contentValues.put("ps", 20);
        return contentValues;
    }

    /**
     * Hides both panels, shows the selected one, then loads cache first. The waiting indicator is
     * shown only when a network request is submitted.
     */
    private void resetTabPanel() {
        hideWaitting();
        if (mMetaDetailPullover!=null&&isWaitting()) {
        	mMetaDetailPullover.cancel();
        }
        if (null!=future) {
        	future.cancel(true);
        	future=null;
		}
        panel_first.setVisibility(View.INVISIBLE);
        panel_forth.setVisibility(View.INVISIBLE);
        switch (tab) {
        	case 1:
        		forceRefreshComplete();
        		panel_first.setVisibility(View.VISIBLE);
        		if (ndMyTicketData == null) {
        			DataSourceType srcType = DataSourceType.QT;
        			String cacheName = mMetaDetailPullover.buildCacheName(srcType, 40015, null, null, ProtocolData.Response_40015.class);
        			ndMyTicketData = mMetaDetailPullover.loadFromFile(srcType, ProtocolData.Response_40015.class, cacheName);
        			// Cached data goes through the same onPulled path as network data, which
        			// clears isOverdue_first, so the expiry check must come after it; if the cache
        			// is expired, the network result then replaces the cached view.
        			if (mMyTicketPullDataListener!=null&&ndMyTicketData!=null) {
        				mMyTicketPullDataListener.onPulled(40015, ndMyTicketData, null);
        			}
					isOverdue_first = mMetaDetailPullover.isCacheExpired(cacheName);
					if (ndMyTicketData == null || isOverdue_first) {
						String url = MetaDetailHelper.getUrl(40015,null);
						future = mMetaDetailPullover.submitPullIfExpired(srcType,40015, url, ProtocolData.Response_40015.class, null, cacheName, mMyTicketPullDataListener, true);
						showWaitting();
					}
				}
    			break;
        	case 4:
				forceRefreshComplete();
        		panel_forth.setVisibility(View.VISIBLE);
        		// The cache name is built the same way as in the list refresh listener, so both
        		// read and write the same file. If that cache is expired, isOverdue_forth makes
        		// the network result replace the cached entries that onPulled just added.
        		if (entryList_forth==null||(entryList_forth!=null&&entryList_forth.isEmpty())) {
        			DataSourceType srcType = DataSourceType.QT;
        			ContentValues contentValues = getContentValues(pageInfo_forth.pageIndex);
            		String cacheName = mMetaDetailPullover.buildCacheName(srcType, 40016, null, contentValues, NdMonthTicketData.class);
            		ndMonthTicketData = mMetaDetailPullover.loadFromFile(srcType, ProtocolData.Response_40016.class, cacheName);
            		if (mMonthTicketPullDataListener!=null&&ndMonthTicketData!=null) {
            			mMonthTicketPullDataListener.onPulled(40016, ndMonthTicketData, null);
            		}
					isOverdue_forth = mMetaDetailPullover.isCacheExpired(cacheName);
					if (ndMonthTicketData == null || isOverdue_forth) {
						String url = MetaDetailHelper.getUrl(40016, contentValues);
						future = mMetaDetailPullover.submitPullIfExpired(srcType,40016, url, ProtocolData.Response_40016.class, null, pageInfo_forth.pageIndex == 1 ? cacheName : null, mMonthTicketPullDataListener, true);
        				showWaitting();
					}
				}
        		break;
        	default:
        		break;
		}
    }

    /**
     * Stops the header refresh only on the tab that is no longer selected; the current tab's
     * refresh keeps running until its result arrives.
     */
    private void forceRefreshComplete() {
		if (rg_first!=null&&rg_first.isHeaderRefreshing()) {
			if (tab != 1) {
				rg_first.stopHeaderRefresh();
			}
		}
		if (rg_forth!=null&&rg_forth.isHeaderRefreshing()) {
			if (tab != 4) {
				rg_forth.stopHeaderRefresh();
			}
		}
	}

	/**
	 * A network-error toast is queued every time; the error view replaces the panel only when the
	 * first tab has no content or the list is empty.
	 */
	private void showErrorView(int actionType) {
		switch (actionType) {
		case 40015:
			if (!hasContent) {
				if (sv_more !=null) {
					sv_more.setVisibility(View.GONE);
				}
				if (rg_first!=null) {
					rg_first.resetErrorMessage();
					rg_first.showErrorView();
				}
			}
			ToastHelper.queueShortRes(R.string.meta_network_error);
			break;
		case 40016:
			if (entryList_forth==null||(entryList_forth!=null&&entryList_forth.isEmpty())) {
				if (lv_forth != null) {
					lv_forth.setVisibility(View.GONE);
				}
				if (rg_forth!=null) {
					rg_forth.resetErrorMessage();
					rg_forth.showErrorView();
				}
			}
			ToastHelper.queueShortRes(R.string.meta_network_error);
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the header animation of the tab that matches the request and clears its overdue flag.
	 */
	private void refreshViewComplete(int actionType) {
		switch (actionType) {
		case 40015:
			if (rg_first!=null&&rg_first.isHeaderRefreshing()) {
				rg_first.stopHeaderRefresh();
			}
			isOverdue_first = false;
			break;
		case 40016:
			if (rg_forth!=null&&rg_forth.isHeaderRefreshing()) {
				rg_forth.stopHeaderRefresh();
			}
			isOverdue_forth = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Only the list tab has an empty state: it shows the "none" message in the error view while
	 * the list has no entries, without a toast.
	 */
	private void showEmptyView(int actionType) {
		switch (actionType) {
		case 40016:
			if (entryList_forth==null||(entryList_forth!=null&&entryList_forth.isEmpty())) {
				if (lv_forth != null) {
					lv_forth.setVisibility(View.GONE);
				}
				if (rg_forth!=null) {
					rg_forth.setErrorMessage(activity.getString(R.string.meta_ticket_none));
					rg_forth.showErrorView();
				}
			}
			break;
		default:
			break;
		}
	}

    /**
     * initData runs before initView so the adapter and listeners exist before the list and refresh
     * groups are wired, and only then is tab 0 selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	initData();
    	initView();
    	if (tabGroup!=null) {
    		tabGroup.setSelectedTabIndex(0);
		}
    }
    
    /**
     * Detaches the footer and WebViews before destroying them and releases the image pullover. An
     * exception in that block is only printed, so cancelling the future and releasing
     * mMetaDetailPullover still run.
     */
    @Override
    public void destroy() {
        super.destroy();
        try {
            if (lv_forth != null && footer_forth != null) {
                if (lv_forth.indexOfChild(footer_forth) > 0) {
                    lv_forth.removeFooterView(footer_forth);
                    footer_forth = null;
                }
            }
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
            
            if (mDrawablePullover!=null) {
				mDrawablePullover.releaseHolderCache();
				mDrawablePullover.releaseResource();
				mDrawablePullover.destroy();
				mDrawablePullover =null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (null!=future&&!future.isDone()) {
			future.cancel(true);
		}
        if (null!= mMetaDetailPullover) {
        	mMetaDetailPullover.release();
        	mMetaDetailPullover.destroy();
		}
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Reports this panel's Meta value, Meta.ticket.
     */
    @Override
    public Meta getMeta() {
        return Meta.ticket;
    }

    @Override
    public View getView() {
        return panelMetaDetail;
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

    @Override
    public void skinChanged() {
        super.skinChanged();
    }
}
