/*
 * Shows two paged lists in two tabs: the user's own comments (request 30019) and replies to the
 * user (request 30020). onCreate sends users who are not logged in to the login screen and
 * finishes; otherwise it builds the views, fetches both lists, and selects the tab given in the
 * intent. Pull-down on either list fetches with no page parameters, and pull-up requests the next
 * page from the stored response's pageinfo. Each data listener keeps only the latest response and
 * clears that list's drawn flag. resetTabPanel then draws the current tab's stored response,
 * replacing the list for page 1 and appending later pages once. Choosing the replies tab also
 * sends request 30021.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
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
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.personal.adapter.MyCommentFirstAdapter;
import com.tormelin.zone.personal.adapter.MyCommentFirstEBaseAdapter;
import com.tormelin.zone.personal.adapter.MyCommentSecondAdapter;
import com.tormelin.zone.personal.adapter.MyCommentSecondEBaseAdapter;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MyCommentActivity extends BaseActivity {

	/**
	 * Container from layout_my_comment; onCreate adds panelMetaDetail to it at full size.
	 */
	private FrameLayout panelDetailShell;

	/**
	 * Root inflated by initView that holds the tab group and both panels, so initView must run
	 * before it is added to the shell.
	 */
	protected ViewGroup panelMetaDetail;

	/**
	 * Intent extra read in onCreate to pick the first tab shown; TAG_TAB_FRIST when absent.
	 */
	public static final String TAB_INDEX_KEY = "TAB_INDEX_KEY";

	/** 获取元数据 */
	private NetDataManager mDataPullover;

	private IDrawablePullover mDrawablePullover;
	
	private TabGroup tabGroup;// 分页导航

	/**
	 * Tab indexes match the order passed to setTabs: own comments first, replies second.
	 */
	public static final int TAG_TAB_FRIST = 0;

	public static final int TAG_TAB_SECOND = 1;

	/**
	 * Views ending in "first" belong to the own-comments tab; those ending in "forth" belong to
	 * the replies tab.
	 */
	private View panel_first;

	private RefreshGroup rg_first;

	private ListView lv_first;

	MyCommentFirstAdapter mAdapter;

	private View panel_forth;

	private RefreshGroup rg_forth;
	
	private ListView lv_forth;

	SelectableDataAdapter<ProtocolData.Response_30020_Item> simpleAdapter;
	
	/**
	 * Any activity result with this request code re-fetches the own-comments list, whatever the
	 * result code is.
	 */
	public static final int INTENT_CODE_REWARD = 555;

	/** 当前tab */
	private int tab;

	/**
	 * Holds only the latest 30019 page received, not the whole list; loadMoreData reads its
	 * pageinfo to pick the next page.
	 */
	private ProtocolData.Response_30019 myCommentResponse_30008;
	
	private ProtocolData.Response_30020 myCommentResponse_30020;

	/** Whether the stored response has already been put into its list. */
	private boolean firstPageDrawn;

	/**
	 * Same role as firstPageDrawn, for the replies list.
	 */
	private boolean replyPageDrawn;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the own-comments list is re-fetched here; the replies list keeps its data.
		if (requestCode == INTENT_CODE_REWARD) {
			initData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_comment);

		// The return skips creating mDataPullover and mDrawablePullover, so initData exits early
		// and onDestroy skips the release for a finished, logged-out instance.
		if (!UserSession.isLoggedIn()) {
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
			return;
		}

		mDataPullover = new NetDataManager();

		mDrawablePullover = DrawablePulloverHolder.getPuller();

		// Must come before addView below, because it creates panelMetaDetail.
		initView();

		// 显示视图
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		panelDetailShell = (FrameLayout) findViewById(R.id.panel_meta_detail);
		panelDetailShell.addView(panelMetaDetail, lp);

		// 拉取数据
		initData();
		// Both lists are requested at start, so switching tabs can draw stored data without a new
		// request.
		initDataReply();

		if (tabGroup != null) {
			// Defaults to 0 (own comments). The second argument is true for every index other than
			// TAG_TAB_FRIST.
			int firstTab = getIntent().getIntExtra(TAB_INDEX_KEY, 0);
			tabGroup.setSelectedTabIndex(firstTab,
					firstTab != TAG_TAB_FRIST, false);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the image loader's holder cache, resources and itself, then clears the field so
		// a second pass does nothing.
		if (null != mDrawablePullover) {
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
			mDrawablePullover.destroy();
			mDrawablePullover = null;
		}

		super.onDestroy();
	}

	/**
	 * Acts only when this activity is hosted inside a parent that is a BaseActivity; a standalone
	 * instance shows nothing.
	 */
	protected void showWaitting() {
		Activity parent = getParent();
		if (null != parent && parent instanceof BaseActivity) {
			((BaseActivity) parent).showWaiting(false, 1);
		}
	}

	/**
	 * Like showWaitting, this does nothing unless the parent is a BaseActivity.
	 */
	protected void hideWaitting() {
		Activity parent = getParent();
		if (null != parent && parent instanceof BaseActivity) {
			((BaseActivity) parent).hideWaiting();
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Inflated with no parent; onCreate supplies the layout params when adding it to the
		// shell.
		panelMetaDetail = (ViewGroup) View.inflate(this,
				R.layout.usergrade_type_mycomment, null);
		
		tabGroup = (TabGroup) panelMetaDetail.findViewById(R.id.tabGroup);
		tabGroup.setTabs(new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.label_my_comment)),
				new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.reply_to_me)));
		tabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
		int textSize = 15;
		tabGroup.setTabTextSize(textSize);
		int tabBGSelector = R.drawable.title_selector;
		tabGroup.setTabBackgroundResource(tabBGSelector);
		tabGroup.setOnTabChangeListener(tabChangeListener);

		// 我的评论
		panel_first = panelMetaDetail.findViewById(R.id.panel_first);
		// Both panels start invisible; resetTabPanel makes only the current tab's panel visible.
		panel_first.setVisibility(View.INVISIBLE);
		lv_first = (ListView) panelMetaDetail.findViewById(R.id.lv_first);
		lv_first.setSelector(getResources().getDrawable(R.color.transparent));
		lv_first.setFadingEdgeLength(0);
		lv_first.setCacheColorHint(0);
		lv_first.setFastScrollEnabled(true);
{
	MyCommentFirstAdapter mAdapter2 = null;
	// A boolean resource picks the list adapter. Both classes are assigned to the
	// MyCommentFirstAdapter field, so the E-base variant is a subtype of it.
	if (ResourceUtil.getBoolean2(R.bool.use_new_my_comment_list_adapter)) {
		mAdapter2 = new MyCommentFirstEBaseAdapter(this);
	}
	else {
		mAdapter2 = new MyCommentFirstAdapter(this);
	}
	this.mAdapter = mAdapter2;
}
		lv_first.setAdapter(mAdapter);
		lv_first.setFooterDividersEnabled(true);
		rg_first = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_first);
		/*
		 * 下拉刷新
		 */
		rg_first.setMode(1);
		rg_first.hideErrorView();
		// Pull-down runs initData, which fetches with no page parameters.
		rg_first.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {

			@Override
			public void onScrollChanged(int y) {
			}

			@Override
			public void onRefresh() {
				initData();
			}
		});
		/*
		 * 上拉加载更多
		 */
		rg_first.setOnFooterViewRefreshListener(new RefreshGroup.RefreshListener() {

			@Override
			public void onScrollChanged(int y) {
			}

			@Override
			public void onRefresh() {
				// Pull-up goes through loadMoreData, which stops the footer itself when there is
				// no next page.
				loadMoreData();
			}
		});
		
		panel_forth = panelMetaDetail.findViewById(R.id.panel_forth);
		panel_forth.setVisibility(View.INVISIBLE);
		lv_forth = (ListView) panelMetaDetail.findViewById(R.id.lv_forth);
		lv_forth.setSelector(getResources().getDrawable(R.color.transparent));
		lv_forth.setFadingEdgeLength(0);
		lv_forth.setCacheColorHint(0);
{
	SelectableDataAdapter<ProtocolData.Response_30020_Item> adapterForth = null;
		// The same resource flag picks the replies adapter; either one is held as a
		// SelectableDataAdapter of 30020 items.
		if (ResourceUtil.getBoolean2(R.bool.use_new_my_comment_list_adapter)) {
		adapterForth = new MyCommentSecondEBaseAdapter(this);
		}
		else {
		adapterForth = new MyCommentSecondAdapter(this);
	}
	this.simpleAdapter = adapterForth;
}
		lv_forth.setAdapter(simpleAdapter);
		// Only the replies list has an item click listener.
		lv_forth.setOnItemClickListener(onItemClickListener);
		lv_forth.setFooterDividersEnabled(true);
		rg_forth = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_forth);
		/*
		 * 下拉刷新
		 */
		rg_forth.setMode(1);
		rg_forth.hideErrorView();
		rg_forth.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {

			@Override
			public void onScrollChanged(int y) {
			}

			@Override
			public void onRefresh() {
				initDataReply();
			}
		});
		/*
		 * 上拉加载更多
		 */
		rg_forth.setOnFooterViewRefreshListener(new RefreshGroup.RefreshListener() {

			@Override
			public void onScrollChanged(int y) {
			}

			@Override
			public void onRefresh() {
				loadMoreDataReply();
			}
		});
	}

	/**
	 * 拉取我的评论数据
	 */
	private void initData() {
		if (null == mDataPullover) {
			return;
		}
		// Passing null builds the URL with no page parameters, as for a refresh.
		String url = MetaDetailHelper.getUrl(30019, null);
		// The response arrives in pullMyCommentDataListener, which stores it and redraws.
		mDataPullover.submitPullIfExpired(DataSourceType.ACT,
				30019, url,
				ProtocolData.Response_30019.class, null, null, pullMyCommentDataListener,
				true);
	}
	
	/**
	 * 拉取我的回复
	 */
	private void initDataReply() {
		if (null == mDataPullover) {
			return;
		}
		String url = MetaDetailHelper.getUrl(30020, null);
		mDataPullover.submitPullIfExpired(DataSourceType.ACT,
				30020, url,
				ProtocolData.Response_30020.class, null, null, pullMyCommentReplyDataListener,
				true);
	}

	/**
	 * 加载更多我的评论
	 */
	private void loadMoreData() {
		// Another page is requested only when a response with pageinfo is stored and its pageIndex
		// is not pageNum. For example, pageIndex 2 of pageNum 5 asks for pi=3, while 5 of 5 goes
		// to the else branch.
		if (myCommentResponse_30008 != null
				&& myCommentResponse_30008.pageinfo != null
				&& myCommentResponse_30008.pageinfo.pageIndex != myCommentResponse_30008.pageinfo.pageNum) {
			BaseNdData.Pagination pageinfo = myCommentResponse_30008.pageinfo;

			if (null == mDataPullover) {
				return;
			}
			String url = MetaDetailHelper.getUrl(
					30019,
					getContentValues(pageinfo));
			mDataPullover.submitPullIfExpired(DataSourceType.ACT,
					30019, url,
					ProtocolData.Response_30019.class, null, null,
					pullMyCommentDataListener, true);
		}else{
			// Nothing more to load, so the footer spinner is stopped here; no response will arrive
			// to stop it.
			rg_first.stopFooterRefresh();
		}
	}

	/**
	 * 加载更多回复我的
	 */
	private void loadMoreDataReply() {
		// Same paging rule as loadMoreData, applied to the stored 30020 response.
		if (myCommentResponse_30020 != null
				&& myCommentResponse_30020.pageinfo != null
				&& myCommentResponse_30020.pageinfo.pageIndex != myCommentResponse_30020.pageinfo.pageNum) {
			BaseNdData.Pagination pageinfo = myCommentResponse_30020.pageinfo;

			if (null == mDataPullover) {
				return;
			}
			String url = MetaDetailHelper.getUrl(
					30020,
					getContentValues(pageinfo));
			mDataPullover.submitPullIfExpired(DataSourceType.ACT,
					30020, url,
					ProtocolData.Response_30020.class, null, null,
					pullMyCommentReplyDataListener, true);
		}else{
			// Stops the replies footer when no next page exists.
			rg_forth.stopFooterRefresh();
		}
	}

	/**
	 * Builds the next-page query: pi is pageIndex + 1 and ps keeps the page size, so pageIndex 1
	 * with pageSize 20 gives pi=2, ps=20. A null pageinfo returns null, which gives the same URL
	 * as a first-page fetch.
	 */
	private ContentValues getContentValues(BaseNdData.Pagination pageinfo) {
		if (null == pageinfo) {
			return null;
		}

		ContentValues values = new ContentValues();
		values.put("pi", pageinfo.pageIndex + 1);
		values.put("ps", pageinfo.pageSize);
		return values;
	}

	/**
	 * 切换tab
	 */
	private void resetTabPanel() {
		// Redraws only the current tab from its stored response. It is called on every tab change
		// and after every pull, so it must tolerate seeing the same response again.
		hideWaitting();
		if (panel_first == null || panel_forth == null) {
			return;
		}
		panel_first.setVisibility(View.INVISIBLE);
		panel_forth.setVisibility(View.INVISIBLE);
		
		// When the current tab has no stored response yet, its panel is shown but the list and
		// footer are left untouched.
		switch (tab) {
		case TAG_TAB_FRIST:
			panel_first.setVisibility(View.VISIBLE);
			if (myCommentResponse_30008 != null) {
				// 有数据
				if (myCommentResponse_30008.myComments != null
						&& myCommentResponse_30008.myComments.size() > 0) {
					lv_first.setVisibility(View.VISIBLE);
					// Pages after the first are appended once. Page 1, including a pull-down refresh,
					// replaces the list. This reads pageinfo when the response has items and paging info.
					if (myCommentResponse_30008.pageinfo != null
							&& myCommentResponse_30008.pageinfo.pageIndex > 1) {
						// resetTabPanel also runs on tab switches, so without this flag a stored
						// later page would be appended again on every switch. For example, page 2
						// is appended once; switching away and back sees firstPageDrawn true and
						// skips it. onPulled clears the flag for each new response.
						if (!firstPageDrawn) {
							mAdapter.addDataArray(myCommentResponse_30008.myComments);
						}
					} else {
						mAdapter.setDataArray(myCommentResponse_30008.myComments);
					}
					firstPageDrawn = true;
					mAdapter.notifyDataSetChanged();
					rg_first.hideErrorView();
				} else {
					// The list is hidden and the "no comments" message is shown in the refresh
					// group's error area.
					showEmptyView(tab);// 没有数据
				}
				// The footer is stopped whether the page had items or not, ending any pending
				// load-more.
				rg_first.stopFooterRefresh();// 加载更多
			}
			break;
		case TAG_TAB_SECOND:
			panel_forth.setVisibility(View.VISIBLE);
			if (myCommentResponse_30020 != null) {
				// 有数据
				if (myCommentResponse_30020.myComments != null
						&& myCommentResponse_30020.myComments.size() > 0) {
					lv_forth.setVisibility(View.VISIBLE);
					if (myCommentResponse_30020.pageinfo != null
							&& myCommentResponse_30020.pageinfo.pageIndex > 1) {
						// Same append-once rule as the own-comments list, using replyPageDrawn.
						if (!replyPageDrawn) {
							simpleAdapter.addDataArray(myCommentResponse_30020.myComments);
						}
					} else {
						simpleAdapter.setDataArray(myCommentResponse_30020.myComments);
					}
					replyPageDrawn = true;
					simpleAdapter.notifyDataSetChanged();
					rg_forth.hideErrorView();
				} else {
					showEmptyView(tab);// 没有数据
				}
				// Ends any pending load-more on the replies list.
				rg_forth.stopFooterRefresh();// 加载更多
			}
			break;
		}
		
	}

	/**
	 * 显示无数据视图
	 */
	private void showEmptyView(int p) {
		// Shows the empty message when the tab has no stored response or its stored list is empty.
		// A stored response whose list is null, or one that has items, returns early and leaves
		// the views as they are.
		switch (p) {
		case TAG_TAB_FRIST:
			if (myCommentResponse_30008 != null
					&& (myCommentResponse_30008.myComments == null
					|| myCommentResponse_30008.myComments.size() > 0)) {
				return;
			}
			if (lv_first != null) {
				lv_first.setVisibility(View.GONE);
			}
			if (rg_first != null) {
				rg_first.setErrorMessage(getString(R.string.meta_my_comment));
				rg_first.showErrorView();
			}
			break;

		case TAG_TAB_SECOND:
			if (myCommentResponse_30020 != null
					&& (myCommentResponse_30020.myComments == null
					|| myCommentResponse_30020.myComments.size() > 0)) {
				return;
			}
			if (lv_forth != null) {
				lv_forth.setVisibility(View.GONE);
			}
			if (rg_forth != null) {
				rg_forth.setErrorMessage(getString(R.string.meta_my_comment_reply));
				rg_forth.showErrorView();
			}
			break;
		}
	}

	/**
	 * 显示加载错误视图
	 */
	private void showErrorView(int p) {
		// The list is replaced by the error view only when nothing is shown yet; a failed
		// load-more keeps existing items. The network-error toast is queued in every case.
		switch (p) {
		case TAG_TAB_FRIST:
			if (myCommentResponse_30008 == null
					|| myCommentResponse_30008.myComments == null
					|| myCommentResponse_30008.myComments.size() <= 0) {
				if (lv_first != null) {
					lv_first.setVisibility(View.GONE);
				}
				if (rg_first != null) {
					// resetErrorMessage is needed because showEmptyView may have set a
					// tab-specific message in the same error view.
					rg_first.resetErrorMessage();
					rg_first.showErrorView();
				}
			}
			ToastHelper.queueShortRes(R.string.meta_network_error);
			break;

		case TAG_TAB_SECOND:
			if (myCommentResponse_30020 == null
					|| myCommentResponse_30020.myComments == null
					|| myCommentResponse_30020.myComments.size() <= 0) {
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
	 * Stops the header spinner of any tab that is refreshing while it is not the current tab; the
	 * current tab's spinner keeps running.
	 */
	private void forceRefreshComplete() {
		if (rg_first != null) {
			if (rg_first.isHeaderRefreshing()) {
				if (tab != TAG_TAB_FRIST) {
					rg_first.stopHeaderRefresh();
				}
			}
		}
		if (rg_forth != null) {
			if (rg_forth.isHeaderRefreshing()) {
				if (tab != TAG_TAB_SECOND) {
					rg_forth.stopHeaderRefresh();
				}
			}
		}
	}
	
	/**
	 * 刷新控制器视图完毕
	 */
	private void refreshViewComplete(int p) {
		// The data listeners call this with their own tab, so a spinner stops when its own request
		// ends, even if another tab is shown.
		switch (p) {
		case TAG_TAB_FRIST:
			if (rg_first != null) {
				if (rg_first.isHeaderRefreshing()) {
					rg_first.stopHeaderRefresh();
				}
			}
			break;

		case TAG_TAB_SECOND:
			if (rg_forth != null) {
				if (rg_forth.isHeaderRefreshing()) {
					rg_forth.stopHeaderRefresh();
				}
			}
			break;
		}
	}
	
	/**
	 * 上报标记已读
	 */
	private void uploadReadMarkToServer() {
		// Uses a fresh NetDataManager with no listener, so the result of request 30021 is ignored.
		// It is sent each time the replies tab is chosen.
		String url = new NetWriter().url(30021);
		NetDataManager netManager = new NetDataManager();

		netManager.submitPullIfExpired(DataSourceType.ACT,
				30021, url,
				ProtocolData.BaseResponse.class, null, null, null, true);
	}
	
	private TabGroup.OnTabChangeListener tabChangeListener = new TabGroup.OnTabChangeListener() {
		
		@Override
		public void onTabChanged(TabGroup group, int index) {
			// tab is set before resetTabPanel because that method draws whichever tab the field
			// names.
			switch (index) {
			case TAG_TAB_FRIST:
				reportTrackPositionRelative(1);
				tab = TAG_TAB_FRIST;
				resetTabPanel();
				break;
			case TAG_TAB_SECOND:
				reportTrackPositionRelative(2);
				tab = TAG_TAB_SECOND;
				resetTabPanel();
				uploadReadMarkToServer();
				break;
			default:
				break;
			}
		}

	};
	
	/** 拉取我的评论 */
	private DataListener<ProtocolData.Response_30019> pullMyCommentDataListener = new DataListener<ProtocolData.Response_30019>() {

		@Override
		public void onError(int key, int requestCode, DataResult result) {
			showErrorView(TAG_TAB_FRIST);
			refreshViewComplete(TAG_TAB_FRIST);
			hideWaitting();
		}

		@Override
		public void onPulled(int key, ProtocolData.Response_30019 result,
				DataResult pullDataResult) {
			// Replaces the stored page and clears the drawn flag, so the next resetTabPanel draws
			// this page exactly once.
			myCommentResponse_30008 = result;
			firstPageDrawn = false;

			resetTabPanel();
			// Runs after resetTabPanel and uses the current tab, which may differ from the tab
			// this response belongs to.
			showEmptyView(tab);
			refreshViewComplete(TAG_TAB_FRIST);
			hideWaitting();
		}

		@Override
		public void onException(int key, int requestCode, DataResult result,
				Throwable ex) {
			// Exceptions go to DataListenerHelper; this listener does not reset the spinners or
			// error views.
			DataListenerHelper.notifyException(this, key, requestCode, result,
					ex);
		}
	};
	
	/** 拉取我的回复 */
	private DataListener<ProtocolData.Response_30020> pullMyCommentReplyDataListener = new DataListener<ProtocolData.Response_30020>() {

		@Override
		public void onError(int key, int requestCode, DataResult result) {
			showErrorView(TAG_TAB_SECOND);
			refreshViewComplete(TAG_TAB_SECOND);
			hideWaitting();
		}

		@Override
		public void onPulled(int key, ProtocolData.Response_30020 result,
				DataResult pullDataResult) {
			// Same handling as the own-comments listener, for the replies response and its drawn
			// flag.
			myCommentResponse_30020 = result;
			replyPageDrawn = false;

			resetTabPanel();
			showEmptyView(tab);
			refreshViewComplete(TAG_TAB_SECOND);
			hideWaitting();
		}

		@Override
		public void onException(int key, int requestCode, DataResult result,
				Throwable ex) {
			// As in the first listener, exceptions are passed on without touching the views.
			DataListenerHelper.notifyException(this, key, requestCode, result,
					ex);
		}
	};
	
	/** list列表的监听事件 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The view's tag is checked against MyCommentSecondAdapter's holder type before being
			// cast.
			Object tag = view.getTag();
			if (tag != null && tag instanceof MyCommentSecondAdapter.MyCommentViewHolder) {
				MyCommentSecondAdapter.MyCommentViewHolder holder = (MyCommentSecondAdapter.MyCommentViewHolder) tag;
			}
			// Reports the list click to the Sensors Data auto-track helper.
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};
	
}
