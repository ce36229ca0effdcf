/*
 * Shows two lists of friend entries, an interest list and a fans list, on one screen, with a tab
 * bar that switches between them. onCreate runs initData, which reads the intent extras and
 * creates the loader, the image puller and two empty lists, and then initViews, which builds the
 * adapters over those lists and selects the starting tab. Choosing a tab goes through switchTab
 * into showCurrentTab, which shows that tab's RefreshGroup, sets protocolId and, on the tab's
 * first visit, loads it through reloadCurrentFriends and requestFriends. The network callback
 * refills the shared list in place and notifies its adapter. The hasNewFans flag is cleared when
 * the fans list loads, kept across saved instance state, and handed back to the caller in finish.
 */
package com.tormelin.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.TabGroup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData.FriendInfo;
import com.tormelin.netprotocol.ProtocolData.Response_40022;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult; a result for it whose boolean extra
     * "param_change_account" is true reloads the interest list.
     */
    public static final int REQUEST_ACCOUNT_CHANGE = 0x111111;
    /**
     * 感兴趣 tab index
     */
    public static final int TAB_INTEREST = 0;
    /**
     * 粉丝 tab index
     */
    public static final int TAB_FANS = 1;
    /**
     * 导航栏tag
     */
    public static final String EXTRA_TAG_MODE = "_FRIENDS_TAG_MODE";

    /**
     * Each of these three getters picks the interest or fans object by tagMode; any value other
     * than TAB_INTEREST, including the initial -1, yields the fans object.
     */
    public BaseAdapter getAdapter() {
        return tagMode == TAB_INTEREST ? interestAdapter : fansAdapter;
    }

    public List<FriendInfo> getDatas() {
        return tagMode == TAB_INTEREST ? interestData : fansData;
    }

    public RefreshGroup getRefreshView() {
        return tagMode == TAB_INTEREST ? interestRefresh : fansRefresh;
    }

    /**
     * A pull-down on either tab's RefreshGroup reloads whichever tab tagMode selects, using the
     * protocolId that showCurrentTab last set.
     */
    RefreshGroup.RefreshListener refreshListener = new RefreshGroup.RefreshListener() {

        @Override
        public void onRefresh() {
            reloadCurrentFriends();
        }

        @Override
        public void onScrollChanged(int arg0) {
        }
    };
    private ListView interestList;
    private List<FriendInfo> fansData;
    private List<FriendInfo> interestData;
    private  TabGroup.OnTabChangeListener tabChangeListener;
    /**
     * Written by showCurrentTab and read by reloadCurrentFriends, so it always follows the tab
     * shown most recently.
     */
    private int protocolId;

    /**
     * Must run before initViews, because the adapters are built over fansData and interestData and
     * initViews reads the tagMode set here.
     */
    private void initData() {
    	// Without the extra, the field default of -1 stays, and initViews then falls back to the
    	// interest tab.
    	tagMode =  getIntent().getIntExtra(EXTRA_TAG_MODE, tagMode);
        hasNewFans = getIntent().getBooleanExtra("hasNewFans", hasNewFans);
        dataLoader = new NetDataManager();
        imagePuller = DrawablePulloverHolder.getPuller();
        fansData = new ArrayList<FriendInfo>();
        interestData = new ArrayList<FriendInfo>();
        // The cast assumes default_avatar is a bitmap drawable; its pixel size is kept in
        // avatarWidth and avatarHeight.
        Bitmap defaultBitmap = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.default_avatar)).getBitmap();
        avatarWidth = defaultBitmap.getWidth();
        avatarHeight = defaultBitmap.getHeight();

    }
    private void initViews() {
        navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.head_id_friends));
        tabGroup = (TabGroup)findViewById(R.id.tabGroup);
        tabGroup.setTabs(
                new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.add_interest))
                , new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.friends_fans))
        );
        tabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
        tabGroup.setTabBackgroundResource(R.drawable.title_selector);
        // Only indexes 0 and 1 reach switchTab; any other index is ignored.
        tabChangeListener = new TabGroup.OnTabChangeListener(){
                    @Override
                    public void onTabChanged(TabGroup tabGroup, int newSel) {
                        switch (newSel){
                            case 0:
                            case 1:
                                switchTab(newSel);
                                break;
                        }
                    }
                };
        tabGroup.setOnTabChangeListener(tabChangeListener);
        interestList = (ListView) findViewById(R.id.flow_interest);
        fansList = (ListView) findViewById(R.id.fans);
        // Each list shows its own empty view with its own hint text while its adapter has no rows.
        interestList.setEmptyView(findViewById(R.id.empty_view_interest));
        fansList.setEmptyView(findViewById(R.id.empty_view_fans));
        ((TextView) fansList.getEmptyView().findViewById(R.id.empty_hint))
                .setText(getResources().getString(R.string.friends_fans_empty));
        ((TextView) interestList.getEmptyView().findViewById(R.id.empty_hint))
                .setText(getResources().getString(R.string.friends_interest_empty));
        // Both lists share one scroll listener and one click listener, which find the right
        // adapter through the list view passed to them.
        fansList.setOnScrollListener(scrollListener);
        interestList.setOnScrollListener(scrollListener);
        fansList.setOnItemClickListener(itemClickListener);
        interestList.setOnItemClickListener(itemClickListener);
        // Transparent selector and divider, zero divider height, no fading edge and a zero cache
        // color hint, applied the same way to both lists.
        fansList.setSelector(getResources().getDrawable(R.color.transparent));
        fansList.setDivider(getResources().getDrawable(R.color.transparent));
        fansList.setDividerHeight(0);
        fansList.setFadingEdgeLength(0);
        fansList.setCacheColorHint(0);
        interestList.setSelector(getResources().getDrawable(R.color.transparent));
        interestList.setDivider(getResources().getDrawable(R.color.transparent));
        interestList.setDividerHeight(0);
        interestList.setFadingEdgeLength(0);
        interestList.setCacheColorHint(0);

        fansRefresh = (RefreshGroup) findViewById(R.id.refresh_fans);
        // Both refresh groups get the same mode, start with their error view hidden, and share
        // refreshListener.
        fansRefresh.setMode(3);
        fansRefresh.hideErrorView();
        fansRefresh.setOnHeaderViewRefreshListener(refreshListener);
        
        interestRefresh = (RefreshGroup) findViewById(R.id.refresh_interest);
        interestRefresh.setMode(3);
        interestRefresh.hideErrorView();
        interestRefresh.setOnHeaderViewRefreshListener(refreshListener);
        // Each adapter keeps a reference to the list it is given, so requestFriends filling that
        // same list and calling notifyDataSetChanged updates its rows.
        interestAdapter = new FriendsAdapter(interestData, TAB_INTEREST);
        fansAdapter = new FriendsAdapter(fansData, TAB_FANS);

        interestList.setAdapter(interestAdapter);
        fansList.setAdapter(fansAdapter);


        // switchTab acts only when the index differs from tagMode, so tagMode is reset before
        // selecting the tab requested by the intent (interest when none or unknown).
        int initialTab = tagMode == TAB_FANS ? TAB_FANS : TAB_INTEREST;
        tagMode = -1;
        tabGroup.setSelectedTabIndex(initialTab);
    }



    /**
     * Protocol ids for the fans and interest tabs; requestFriends passes them to NetWriter.url and
     * to the data loader.
     */
    final int fansProtocolId = 40023;
    final int interestProtocolId = 40022;

    /**
     *  设置图片，图片路径来自网络
     */
    private void loadVipImage(ImageView targetView, String imageDesc) {
        if (targetView == null) {
            return;
        }
        // Strips the "<img src='" prefix and "'/>" suffix around the path; for example "<img
        // src='a/v.png'/>" becomes "a/v.png", and a null or empty description becomes "".
        String path = TextUtils.isEmpty(imageDesc) ? "" : imageDesc.replace("<img src='", "").replace("'/>", "");
        // On an empty path the view is hidden.
        if ( TextUtils.isEmpty(path) != false) { // 路径为空
            targetView.setVisibility(View.GONE);
            return;
        }

        if ( imagePuller != null) {
            // The path is stored as the view's tag before the pull is started for that view.
            targetView.setTag(path);
            imagePuller.pullForImageView(path, targetView);
        }
        // Shown even when imagePuller is null, which it becomes after onDestroy.
        targetView.setVisibility(View.VISIBLE);
    }


    /**
     * Both tabs use this method; only the target list, refresh group, adapter and protocol id
     * differ, and each reply is parsed as Response_40022.
     */
    public void requestFriends(final View layer, final List<FriendInfo> datas,
                               final RefreshGroup refresh, final BaseAdapter adapter, int protocolId) {

        // 请求网络，更新Adapter
        NetWriter writer = new NetWriter();
        // The "ps" parameter is set to the largest int before the URL is built for the given
        // protocol id.
        writer.append("ps", Integer.MAX_VALUE);
        String jsonUrl = writer.url(protocolId);
        dataLoader.submitPullIfExpired(DataSourceType.ACT, protocolId, jsonUrl, Response_40022.class, null,
                null, new DataListener<Response_40022>() {

			@Override
			public void onPulled(int protocolID, Response_40022 result, DataResult requestResult) {
                // When the result or any target is null the list is left as it was.
                if (result == null||refresh == null||datas==null||adapter==null||fansRefresh==null) {
                    return;
                }
                refresh.stopHeaderRefresh();
                // Clearing and refilling keeps the same list object that the adapter holds; if
                // frients is null the list ends up empty.
                datas.clear();
                if (result.frients != null) {
                    datas.addAll(result.frients);
                }
                adapter.notifyDataSetChanged();
                // Only a load into the fans refresh group clears hasNewFans, which finish then
                // reports back.
                if (refresh.hashCode() == fansRefresh.hashCode()) {
                    //清除新粉丝标志
                    hasNewFans = false;
                }
			}
			
			@Override
			public void onException(int protocolID, int errType, DataResult requestResult,
									Throwable throwable) {
                // Passes the failure to DataListenerHelper together with this listener.
                DataListenerHelper.notifyException(this,protocolID,errType,requestResult,throwable);

			}
			
			@Override
			public void onError(int protocolID, int errCode, DataResult requestResult) {
				String msg = "pullNdData 40022 errorCode:" + errCode;
				// On an error code the header refresh stops and the list keeps its previous rows.
				refresh.stopHeaderRefresh();
				showErrorMessage(errCode);
			}
		}, true);
    }

    /**
     * Adapter over one of the two lists; listType decides whether new-fan highlighting applies to
     * its rows.
     */
    class FriendsAdapter extends BaseAdapter {

        private List<FriendInfo> datas;
        private int scrollState = 0;
        int listType;

        public void setScrollState(int state) {
            this.scrollState = state;
        }

        public FriendsAdapter(List<FriendInfo> datas, int listType) {
            this.datas = datas;
            this.listType = listType;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendInfo data = datas.get(position);
            ViewHolder vh;
            // A new row is inflated and its ViewHolder stored in the tag; recycled rows reuse that
            // holder, so views are looked up once per inflated row.
            if (convertView == null) {
                convertView = View.inflate(FriendsActivity.this,
                        R.layout.layout_friend_item, null);
                convertView.setBackgroundResource(R.drawable.list_selector);
                vh = new ViewHolder();
                vh.headView = (UserHeadView) convertView
                        .findViewById(R.id.friend_head);
                vh.nickNameView = (TextView) convertView
                        .findViewById(R.id.friend_nicename);
                vh.vipView = (ImageView) convertView.findViewById(R.id.user_vip);
                vh.sexView = (ImageView) convertView.findViewById(R.id.user_sex);
                convertView.setTag(vh);

            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The background is set on every bind because a recycled row may carry the other one;
            // new fans on the fans tab get list_selector, all other rows list_selector_old.
            if (listType == TAB_FANS && data.isNewFans) {// 新粉丝
                convertView
                        .setBackgroundResource(R.drawable.list_selector);

            } else {
                convertView
                        .setBackgroundResource(R.drawable.list_selector_old);
            }

            vh.headView.setHeadUrl(data.img);
            // The VIP frame is requested only when isVip is 1.
            vh.headView.setVip(data.isVip == 1,data.headFrameUrl);
            loadVipImage(vh.vipView, data.vIPImg);

            // Values 1 and 2 show an icon; 3 and every other value hide it, which also clears an
            // icon left on a recycled row.
            switch (data.sex) {
                case 1:// boy
                    vh.sexView.setBackgroundResource(R.drawable.user_sex_boy);
                    vh.sexView.setVisibility(android.view.View.VISIBLE);
                    break;
                case 2:// gril
                    vh.sexView.setBackgroundResource(R.drawable.user_sex_gril);
                    vh.sexView.setVisibility(android.view.View.VISIBLE);
                    break;
                case 3:
                    vh.sexView.setVisibility(android.view.View.GONE);
                    break;
                default:
                    vh.sexView.setVisibility(android.view.View.GONE);
                    break;
            }
            vh.nickNameView.setText(data.nickName);
            return convertView;
        }
    }

    class ViewHolder {
        public UserHeadView headView;
        TextView nickNameView;
        ImageView vipView;
        ImageView sexView;
    }

    private ListView fansList;
    private BaseAdapter interestAdapter;
    private BaseAdapter fansAdapter;
    private IDrawablePullover imagePuller;
    private RefreshGroup fansRefresh;
    private RefreshGroup interestRefresh;
    
    private NetDataManager dataLoader;

    private int avatarWidth;
    private int avatarHeight;
    private boolean hasNewFans;

    /**
     * -1 means no tab is selected yet, so the first switchTab call always differs from it.
     */
    private  int tagMode = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_friends);
        initData();
        initViews();
    }

    TabGroup tabGroup;
    NavigationBar navigationBar;

    /**
     * A non-null tag on the RefreshGroup marks the tab as loaded; only the first showing loads,
     * and later switches keep the rows until a pull-down refresh.
     */
    private void showCurrentTab() {
        RefreshGroup currentRefresh = null;
        switch (tagMode) {
            case TAB_INTEREST:
                fansRefresh.setVisibility(View.GONE);
                interestRefresh.setVisibility(View.VISIBLE);
                currentRefresh = interestRefresh;
                protocolId = interestProtocolId;
                break;
            case TAB_FANS:
                interestRefresh.setVisibility(View.GONE);
                fansRefresh.setVisibility(View.VISIBLE);
                currentRefresh = fansRefresh;
                protocolId = fansProtocolId;
                break;
        }
        if (currentRefresh != null
                && currentRefresh.getTag() == null) {
            reloadCurrentFriends();
            currentRefresh.setTag(1);
        }
    }

    /**
     * Reselecting the current tab does nothing, so it sends no extra request.
     */
    private void switchTab(int index) {
        if (tagMode != index) {
            tagMode = index;
            showCurrentTab();
        }
    }

    /**
     * The puller is released before super.onDestroy and set to null, so loadVipImage skips pulls
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        if (imagePuller != null) {
            imagePuller.releaseHolderCache();
            imagePuller.releaseResource();
            imagePuller.destroy();
            imagePuller = null;
        }
        super.onDestroy();
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Forwards the scroll state to the list's adapter; the cast relies on both lists using
        // FriendsAdapter.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            ((FriendsAdapter) view.getAdapter()).setScrollState(scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // When AppUtils.isFrameEnabled returns false for this list's hash and 1000, the click
            // is only tracked and no page opens.
            if (!AppUtils.isFrameEnabled(parent.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            // The entry comes from the clicked list's own adapter; its actionUrl and img go to
            // NdActionDispatcher.
            FriendInfo info = (FriendInfo) parent.getAdapter().getItem(position);
            NdActionDispatcher.startReadUserMessage(FriendsActivity.this, info.actionUrl, info.img);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_ACCOUNT_CHANGE:
                if (data != null
                        && data.getBooleanExtra("param_change_account", false)) {
                    // Reloads the interest objects directly, whatever tab is showing.
                    reloadInterestFriends();
                }
                break;
            default: {
                break;
            }
        }
    }

    @Override
    public void finish() {
        //对新粉丝标志的保存
        Intent intent = new Intent();
        // Hands hasNewFans back to the caller with result code 4370 before finishing.
        intent.putExtra("hasNewFans", hasNewFans);
        setResult(4370, intent);
        super.finish();
    }

    /**
     * 是否需要调用滑动退出
     */
    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    /**
     * Always targets the interest list, refresh group, adapter and interestProtocolId, whatever
     * tagMode holds.
     */
    public void reloadInterestFriends() {
        requestFriends(null, interestData, interestRefresh, interestAdapter, interestProtocolId);
    }

    /**
     * Targets the current tab through the tagMode getters and the protocolId that showCurrentTab
     * set.
     */
    public void reloadCurrentFriends() {
        requestFriends(getLayer(), getDatas(), getRefreshView(), getAdapter(), protocolId);
    }


    public View getLayer() {
        return null;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under "friends_hasNewFriends", the same key onRestoreInstanceState reads.
        outState.putBoolean("friends_hasNewFriends", hasNewFans);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onCreate, so the restored value overrides the "hasNewFans"
        // intent extra read in initData; false when the key is absent.
        hasNewFans = savedInstanceState.getBoolean("friends_hasNewFriends", false);
    }
}
