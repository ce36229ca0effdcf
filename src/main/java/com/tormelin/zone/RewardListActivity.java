/*
 * Shows a book's reward screen with two tabs: a gift list loaded by protocol 40063 and a reward
 * rank loaded by protocol 40065, each with its own adapter and page counter. Once a book id is
 * present, onCreate starts both first-page loads. Each response replaces or extends its adapter
 * and stores a TabInfo with the header data as the tag of its tab view; the header and send button
 * are then bound from the selected tab's tag. A scroll listener asks for a footer refresh at the
 * bottom of the list, the footer listener moves the selected tab to its next page, and a header
 * refresh resets it to the first page.
 */
package com.tormelin.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.adapter.creator.widget.NavigationView;
import com.tormelin.zone.ndaction.NdActionDispatcher;

public class RewardListActivity extends BaseActivity {

    TextView sendRewardText;
    ListView rewardList;
    private ImageView bookImage;
    private TextView bookNameText;
    private TextView weekRankText;
    private TextView weekRewardText;
    private TextView nextRewardText;
    NavigationBar navigationBar;
    GiftListAdapter giftAdapter;
    RewardRankAdapter rankAdapter;
    private TextView[] tabs;
    View                 headerView;
    NetDataManager       netLoader;
    private RefreshGroup refreshGroup;
    private ImageView    emptyImage;
    /**
     * Filled from the EXTRA_BOOK_ID extra; onCreate stops before setting any content when it is
     * still empty.
     */
    private String       bookId           = "";
    /**
     * Pages count from 1, and each tab keeps its own page number, which is sent as the pi
     * parameter with ps set to pageSize.
     */
    private final int    firstPage        = 1;
    private final int    pageSize         = 20;
    private int          giftPage         = firstPage;
    private int          rankPage         = firstPage;
    /**
     * Set at the start of either load and cleared by its pulled or error callback; both tabs share
     * it, so the scroll listener asks for no more while any request is running.
     */
    boolean              loading          = false;
    boolean isVoice = false;

    public static String EXTRA_BOOK_ID = "bookid";
    public static String EXTRA_SHOW_RANK = "show_rank";
    public static String EXTRA_IS_VOICE = "is_voice";
    ProtocolData.Response_9002 bookResponse;

    IDrawablePullover imagePuller;

    /**
     * The TabInfo last drawn into the header, which bindTabInfo compares against to skip redrawing
     * the same data.
     */
    TabInfo currentInfo;

    /**
     * Header data from one 40063 or 40065 response, kept as the tag of the matching tab view.
     */
    public class TabInfo {
        private String name;
        private String weekReward;
        private String weekRank;
        private String nextReward;
        private String cover;
        private String tabButtonCaption;
        private String tabButtonAction;

        public TabInfo(String name, String weekReward, String weekRank, String nextReward, String cover,String tabButtonCaption,String tabButtonAction) {
            this.name = name;
            this.weekReward = weekReward;
            this.weekRank = weekRank;
            this.nextReward = nextReward;
            this.cover = cover;
            this.tabButtonCaption = tabButtonCaption;
            this.tabButtonAction = tabButtonAction;
        }

        @Override
        public boolean equals(Object o) {
            // Caption and action are not compared, so two infos that differ only in button fields
            // count as equal; bindTabInfo updates the button before this check for that reason.
            return o instanceof TabInfo && name.equals(((TabInfo) o).name) && weekRank.equals(((TabInfo) o).weekRank) && weekReward.equals(((TabInfo) o).weekReward) && nextReward.equals(((TabInfo) o).nextReward) && cover.equals(((TabInfo) o).cover);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }


    public static void start(Activity activity, String bookId, boolean showRank){
        startWithVoice(activity,bookId,showRank,false);
    }

    /**
     * Carries the book id, whether to open the rank tab, and whether the book is a voice book as
     * intent extras; onCreate and openRankTabIfRequested read them back.
     */
    public static void startWithVoice(Activity activity, String bookId, boolean showRank, boolean isVoice){
        Intent intent = new Intent(activity,RewardListActivity.class);
        intent.putExtra(EXTRA_BOOK_ID,bookId);
        intent.putExtra(EXTRA_SHOW_RANK,showRank);
        intent.putExtra(EXTRA_IS_VOICE,isVoice);
        activity.startActivity(intent);
    }

    /**
     * Requests page giftPage of the gift list; the response listener decides whether the page
     * replaces or extends the adapter.
     */
    private void loadGifts() {
        loading = true;
        NetWriter writer = new NetWriter();
        writer.append("BookId", bookId);
        writer.append("pi", giftPage);
        writer.append("ps", pageSize);
        if(isVoice) {
            writer.append("BookType", 1); //传1表示听书类型的书籍，即有声书
        }
        int protocolNumber = 40063;
        String params = writer.url(protocolNumber);
        netLoader.submitPullIfExpired(DataSourceType.ACT, protocolNumber, params, ProtocolData.Response_40063.class, null, null, new DataListener<ProtocolData.Response_40063>() {
            @Override
            public void onPulled(int type, ProtocolData.Response_40063 responseData, DataResult result) {
                // Only result state 10000 touches the list and header; any other state only stops
                // the indicators and clears loading.
                if (responseData.resultState == 10000) {
                    // Page 1 replaces the list, as on the first load or a header refresh; later
                    // pages come from footer refreshes and are appended, so page 2 adds rows 21 to
                    // 40.
                    if (giftPage != firstPage) {
                        giftAdapter.addDataArray(responseData.items);
                    } else {
                        giftAdapter.setDataArray(responseData.items);
                    }
                    // A short page is taken as the last one: with pageSize 20, a page of 13 items
                    // detaches the scroll listener, so further bottom scrolls request nothing
                    // until setListScrollListener runs again.
                    if (responseData.items.size() < pageSize && tabs[0].isSelected()) {
                        removeOnScrollListener();
                    }
                    // The header info is stored on the tab, and bound right away only while the
                    // gift tab is selected.
                    TabInfo info = new TabInfo(responseData.name, responseData.weekReward, responseData.weekRank, responseData.nextReward, responseData.cover,responseData.tabButtonCaption,responseData.tabButtonAction);
                    tabs[0].setTag(info);
                    if (tabs[0].isSelected()) {
                        bindTabInfo(info,0);
                    }

                    // Both indicators are checked because the same load serves header refreshes,
                    // footer refreshes and the first load.
                    if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                        refreshGroup.stopHeaderRefresh();
                    }
                    if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                        refreshGroup.stopFooterRefresh();
                    }
                    // Both tabs load at start while the list shows only one adapter, so the
                    // waiting state and empty image are changed only for the tab on screen.
                    if(tabs[0].isSelected()) {
                        hideWaiting();
                        if (giftAdapter.getCount() < 1) {
                            emptyImage.setVisibility(View.VISIBLE);
                        } else {
                            emptyImage.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                        refreshGroup.stopHeaderRefresh();
                    }
                    if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                        refreshGroup.stopFooterRefresh();
                    }
                    if(tabs[0].isSelected()) {
                        hideWaiting();
                    }
                }
                loading = false;
            }

            @Override
            public void onError(int requestType, int errorCode, DataResult result) {
                if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                    refreshGroup.stopHeaderRefresh();
                }
                hideWaiting();
                if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                    refreshGroup.stopFooterRefresh();
                }
                loading = false;
            }

            @Override
            public void onException(int type, int code, DataResult result, Throwable cause) {
                DataListenerHelper.notifyException(this, type, code, result, cause);
            }
        }, true);
    }

    /**
     * Works like loadGifts, but uses protocol 40065 and its own page counter rankPage.
     */
    private void loadRewardRank() {
        loading = true;
        NetWriter writer = new NetWriter();
        writer.append("BookId", bookId);
        writer.append("pi", rankPage);
        writer.append("ps", pageSize);
        if(isVoice) {
            writer.append("BookType", 1); //传1表示听书类型的书籍，即有声书
        }
        int protocolNumber = 40065;
        String params = writer.url(protocolNumber);
        netLoader.submitPullIfExpired(DataSourceType.ACT, protocolNumber, params, ProtocolData.Response_40065.class, null, null, new DataListener<ProtocolData.Response_40065>() {
            @Override
            public void onPulled(int type, ProtocolData.Response_40065 responseData, DataResult result) {
                if (responseData.resultState == 10000) {
                    if (rankPage != firstPage) {
                        rankAdapter.addDataArray(responseData.items);
                    } else {
                        rankAdapter.setDataArray(responseData.items);
                    }
                    // The end of the rank list is detected only by an empty page: a page of 13
                    // items keeps the listener attached, and only the next page, if it returns
                    // nothing, detaches it.
                    if (responseData.items.isEmpty() && tabs[1].isSelected()) {
                        removeOnScrollListener();
                    }
                    // Stored on the tab only; the header shows it once the rank tab is selected
                    // and refreshTabInfo reads it back.
                    TabInfo info = new TabInfo(responseData.name, responseData.weekReward, responseData.weekRank, responseData.nextReward, responseData.cover,responseData.tabButtonCaption,responseData.tabButtonAction);
                    tabs[1].setTag(info);

                    if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                        refreshGroup.stopHeaderRefresh();
                    }
                    if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                        refreshGroup.stopFooterRefresh();
                    }
                    if(tabs[1].isSelected()) {
                        hideWaiting();
                        if (rankAdapter.getCount() < 1) {
                            emptyImage.setVisibility(View.VISIBLE);
                        } else {
                            emptyImage.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                        refreshGroup.stopHeaderRefresh();
                    }
                    if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                        refreshGroup.stopFooterRefresh();
                    }
                    if(tabs[1].isSelected()) {
                        hideWaiting();
                    }
                }
                loading = false;
            }

            @Override
            public void onError(int requestType, int errorCode, DataResult result) {
                // Clears the refresh indicators and the loading flag without changing the waiting
                // state.
                if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                    refreshGroup.stopHeaderRefresh();
                }
                if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                    refreshGroup.stopFooterRefresh();
                }
                loading = false;
            }

            @Override
            public void onException(int type, int code, DataResult result, Throwable cause) {
                DataListenerHelper.notifyException(this, type, code, result, cause);
            }
        }, true);
    }

    /**
     * Expects the tab's tag to already hold a TabInfo; its only caller is bindTabInfo, which runs
     * only after a response has set that tag. Text and visibility are set only when they differ
     * from the current state.
     */
    private void updateSendRewardText(int selectedTab){
        TabInfo tag = (TabInfo)tabs[selectedTab].getTag();
        if (!sendRewardText.getText().toString().equals(tag.tabButtonCaption)) {
            sendRewardText.setText(tag.tabButtonCaption);
        }
        if (sendRewardText.getVisibility() != View.VISIBLE) {
            sendRewardText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On a tab switch, the header is redrawn from that tab's stored info, the matching adapter is
     * swapped in, and the empty image follows that adapter's count. The scroll listener is
     * attached again because reaching the last page on the other tab may have removed it.
     */
    private void initData() {
        navigationBar.setTabChangeListener(new NavigationView.TabSelectListener() {
            @Override
            public void onTabSelected(int position, String tabName) {
                if (position == 0) {
                    refreshTabInfo(0);
                    rewardList.setAdapter(giftAdapter);
                    if (giftAdapter.getCount() < 1) {
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        emptyImage.setVisibility(View.GONE);
                    }
                } else {
                    refreshTabInfo(1);
                    rewardList.setAdapter(rankAdapter);
                    if (rankAdapter.getCount() < 1) {
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        emptyImage.setVisibility(View.GONE);
                    }
                }
                setListScrollListener();
            }
        });
    }


    /**
     * A pull-down re-attaches the scroll listener, which reaching the last page may have removed,
     * then reloads the selected tab from page 1 so its list is replaced. It does nothing while
     * tabs is still unset.
     */
    private RefreshGroup.RefreshListener headerRefreshListener = new RefreshGroup.RefreshListener() {
        @Override
        public void onScrollChanged(int l) {}

        @Override
        public void onRefresh() {
            if (tabs == null) return;
            setListScrollListener();
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i].isSelected()) {
                    if (i == 0) {
                        giftPage = firstPage;
                        loadGifts();
                    } else {
                        rankPage = firstPage;
                        loadRewardRank();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Runs when refreshGroup reports a footer refresh: it advances only the selected tab's page
     * and loads it, and the response is appended to the list.
     */
    private RefreshGroup.RefreshListener footerRefreshListener = new RefreshGroup.RefreshListener() {
        @Override
        public void onScrollChanged(int l) {}

        @Override
        public void onRefresh() {
            if (tabs == null) return;
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i].isSelected()) {
                    if (i == 0) {
                        giftPage++;
                        loadGifts();
                    } else {
                        rankPage++;
                        loadRewardRank();
                    }
                    break;
                }
            }
        }
    };


    /**
     * Order matters here. The book id and the voice flag are read first, since both loads send
     * them. setContentView then fills the view fields through onContentChanged. The header is
     * inflated and its children are found before the list adds it. The tabs are fetched before the
     * loads and listeners index tabs[0] for gifts and tabs[1] for the rank.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(EXTRA_BOOK_ID)) {
            bookId = bundle.getString(EXTRA_BOOK_ID);
        }
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (bundle != null && bundle.containsKey(EXTRA_IS_VOICE)) {
            isVoice = bundle.getBoolean(EXTRA_IS_VOICE);
        }
        setContentView(R.layout.activity_reward_list);

        headerView = View.inflate(this, R.layout.reward_list_header, null);
        bindHeaderViews();
        refreshGroup.setMode(3);
        refreshGroup.hideErrorView();
        refreshGroup.setOnHeaderViewRefreshListener(headerRefreshListener);
        refreshGroup.setOnFooterViewRefreshListener(footerRefreshListener);
        // Added before setAdapter, which ListView requires for header views on older platform
        // versions.
        rewardList.addHeaderView(headerView);

        tabs = navigationBar.getTabViews();
        navigationBar.setTabTextSize(AppUtils.getFrameDpInt(16.0F));
        navigationBar.setTabPadding(AppUtils.getFrameDpInt(11.0F), AppUtils.getFrameDpInt(6.0F), AppUtils.getFrameDpInt(11.0F), AppUtils.getFrameDpInt(6.0F));
        netLoader = new NetDataManager();
        giftAdapter = new GiftListAdapter(this);
        rankAdapter = new RewardRankAdapter(this);
        rewardList.setAdapter(giftAdapter);
        initData();

        setListScrollListener();

        // Both tabs load up front, so a later tab switch can show data and header info at once.
        loadGifts();
        loadRewardRank();
        // Runs the action of the selected tab's TabInfo; before that tab's response has arrived
        // there is no tag, and a click does nothing.
        sendRewardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < tabs.length; i++) {
                    if (tabs[i].isSelected()) {
                        TabInfo tag = (TabInfo)tabs[i].getTag();
                        if (tag != null && !TextUtils.isEmpty(tag.tabButtonAction)) {
                            NdActionDispatcher.startReaduserdo((Activity) mContext, tag.tabButtonAction,"",null,null);
                        }
                    }
                }
            }
        });

        // Runs last, so the tab listener and adapters already exist when the rank tab view is
        // clicked by code.
        openRankTabIfRequested(getIntent().getExtras());
    }

    /**
     * Opens the rank tab only when EXTRA_SHOW_RANK is present and true; a missing bundle or a
     * false value keeps the gift tab.
     */
    private void openRankTabIfRequested(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey(EXTRA_SHOW_RANK)) {
            if (bundle.getBoolean(EXTRA_SHOW_RANK, false)) {
                navigationBar.getTabViews()[1].performClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the scroll listener from the list's view tree observer when the screen is
        // destroyed.
        if (rewardList != null) {
            removeOnScrollListener();
        }
    }

    /**
     * With release false the listener object is kept so setListScrollListener can attach it again;
     * with release true the field is cleared and later calls do nothing.
     */
    private void removeOnScrollListener(boolean release) {
        if (scrollListener != null) {
            rewardList.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            if (release) {
                scrollListener = null;
            }
        }
    }

    private void removeOnScrollListener() {
        removeOnScrollListener(false);
    }

    /**
     * Fires on every scroll change of the view tree. When the list is at the bottom and no load is
     * running, it asks for a footer refresh, but only if the adapter holds at least a full page,
     * because a shorter list has no next page.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            //到底部
            if (refreshGroup.isAtBottom(rewardList) && !loading) {
                //有更多
                if (rewardList.getAdapter().getCount() >= pageSize) {
                    refreshGroup.refreshFooter();
                }
            }
        }
    };

    /**
     * Removing before adding keeps a single registration, even though tab switches and header
     * refreshes call this again and again.
     */
    public void setListScrollListener() {
        rewardList.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        rewardList.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }


    /**
     * The header's child views are found on the inflated headerView, because the header is not
     * part of the activity content when this runs.
     */
    public void bindHeaderViews() {
        bookImage = (ImageView) headerView.findViewById(R.id.book_img);
        bookNameText = (TextView) headerView.findViewById(R.id.book_name);
        weekRankText = (TextView) headerView.findViewById(R.id.week_rank);
        weekRewardText = (TextView) headerView.findViewById(R.id.week_reward);
        nextRewardText = (TextView) headerView.findViewById(R.id.next_reward);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Called by setContentView, so every field set here is available right after the layout is
        // set in onCreate.
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        rewardList = (ListView) findViewById(R.id.rewardList);
        sendRewardText = (TextView) findViewById(R.id.send_reward);

        emptyImage = (ImageView) findViewById(R.id.none_data);
        refreshGroup = (RefreshGroup) findViewById(R.id.refreshGroup);
    }


    /**
     * Binds only when a response has already stored a TabInfo on the tab; the instanceof test also
     * rejects a missing tag.
     */
    public void refreshTabInfo(int selectedTab) {
        if (tabs[selectedTab].getTag() != null && tabs[selectedTab].getTag() instanceof TabInfo) {
            bindTabInfo((TabInfo) tabs[selectedTab].getTag(),selectedTab);
        }
    }

    /**
     * The send button is updated on every call, because TabInfo.equals ignores the button fields.
     * The header is redrawn only when the info differs from currentInfo. The week rank hides a
     * zero value, and the week reward does not.
     */
    public void bindTabInfo(TabInfo info, int selectedTabPosition) {
        updateSendRewardText(selectedTabPosition);
        if (currentInfo != null) {
            if (!currentInfo.equals(info)) {
                currentInfo = info;
            } else {
                return;
            }
        } else {
            currentInfo = info;
        }
        if (imagePuller == null) {
            imagePuller = DrawablePulloverHolder.getPuller();
        }
        imagePuller.pullForImageView(info.cover, bookImage);
        setHighlightText(weekRankText, info.weekRank, getString(R.string.reward_week_rank), true);
        setNumHightLight(weekRewardText, info.weekReward, getString(R.string.reward_week));
        // The name is shown uncolored.
        bookNameText.setText(info.name);
    }

    public void setNumHightLight(TextView view, String target, String text) {
        setHighlightText(view, target, text, false);
    }

    /**
     * Formats text with target as its argument, then colors target's first occurrence. For
     * example, the pattern "No.%s" with target "12" gives "No.12", index 3, and a span from 3 to
     * 5. If target is not found, or zeroDontShow is set and target trims to "0", the view shows
     * reward_week_rank_no instead.
     */
    public void setHighlightText(TextView view, String target, String text, boolean zeroDontShow) {
        String text1 = String.format(text, target);
        int numIndex = target.length();
        int index = text1.indexOf(target);
        if (index != -1 && !(target.trim().equals("0") && zeroDontShow)) {
            SpannableString spannableString = new SpannableString(text1);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.uniform_text_5));
            spannableString.setSpan(colorSpan, index, numIndex + index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(spannableString);
        } else {
            view.setText(getString(R.string.reward_week_rank_no));
        }
    }

    public class RewardRankAdapter extends SelectableDataAdapter<ProtocolData.Response_40065_Item> {
        /**
         * The first three list positions each get their own color, and every later position uses
         * the fourth.
         */
        public int[] noColors = new int[]{context.getResources().getColor(R.color.no_1),
                context.getResources().getColor(R.color.no_2),
                context.getResources().getColor(R.color.no_3),
                context.getResources().getColor(R.color.no_other)};

        public RewardRankAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RewardViewHolder viewHolder;
            if (convertView == null) {
                // Inflating against parent without attaching keeps the layout parameters of the
                // row layout's root.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_reward_rank, parent, false);
                viewHolder = new RewardViewHolder(DrawablePulloverHolder.getPuller());
                viewHolder.findViews(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RewardViewHolder) convertView.getTag();
            }
            viewHolder.bind((ProtocolData.Response_40065_Item) getItem(position), position);
            return convertView;
        }

        public class RewardViewHolder {
            private UserHeadView headView;
            private TextView nameText;
            private TextView rewardText;
            private TextView rankText;
            private ImageView levelIcon;
            private ImageView authorIcon;
            private ImageView vipIcon;
            IDrawablePullover imagePuller;
            View itemView;

            public RewardViewHolder(IDrawablePullover imagePuller) {
                this.imagePuller = imagePuller;
            }

            /**
             * Recycled rows may hold a previous item's icons, so all three are hidden first and
             * only the level image is shown again, in vipIcon. The rank color follows the list
             * position, not item.rank: position 1 gets noColors[1], and position 5 gets
             * noColors[3]. The click listener is replaced on each bind, so it opens the current
             * item's userNameHref.
             */
            public void bind(ProtocolData.Response_40065_Item item, int position) {
                headView.setHeadUrl(item.headImg);
                headView.setVip(item.isVip == 1, item.headFrameUrl);

                levelIcon.setVisibility(View.GONE);
                authorIcon.setVisibility(View.GONE);
                vipIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.levelImgUrl)) {
                    imagePuller.pullForImageView(item.levelImgUrl, vipIcon);
                    vipIcon.setVisibility(View.VISIBLE);
                }
                if (position < 3) {
                    rankText.setTextColor(noColors[position]);
                } else {
                    rankText.setTextColor(noColors[3]);
                }
                rankText.setText(String.valueOf(item.rank));

                nameText.setText(String.valueOf(item.name));
                // The reward count is colored through the activity's helper, with a zero still
                // shown.
                setNumHightLight(rewardText, item.rewardCoin, context.getString(R.string.reward_content));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NdActionDispatcher.create((Activity)context).dispatchWithClickId(null,item.userNameHref,null,null,true,0L);
                    }
                });
            }

            public void findViews(View view) {
                headView = (UserHeadView) view.findViewById(R.id.userHead);
                nameText = (TextView) view.findViewById(R.id.userName);
                rewardText = (TextView) view.findViewById(R.id.reward_num);
                rankText = (TextView) view.findViewById(R.id.rank);
                levelIcon = (ImageView) view.findViewById(R.id.level);
                authorIcon = (ImageView) view.findViewById(R.id.author);
                vipIcon = (ImageView) view.findViewById(R.id.vip_v);
                itemView = view;
            }
        }
    }

    public class GiftListAdapter extends SelectableDataAdapter<ProtocolData.Response_40063_Item> {

        public GiftListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_list, null);
                viewHolder = new GiftViewHolder();
                viewHolder.findViews(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GiftViewHolder) convertView.getTag();
            }
            viewHolder.bind((ProtocolData.Response_40063_Item) getItem(position));
            return convertView;
        }

        public class GiftViewHolder {
            private UserHeadView headView;
            private TextView nameText;
            private ImageView giftImage;
            private TextView rewardText;
            private TextView statText;
            private ImageView authorIcon;
            private ImageView levelIcon;
            private ImageView vipIcon;
            View itemView;

            /**
             * The gift image is hidden and the icons are reset on every bind, because rows are
             * recycled. The level image goes into authorIcon, which findViews binds to the view
             * with id vip_v.
             */
            public void bind(ProtocolData.Response_40063_Item item) {

                IDrawablePullover imagePuller = DrawablePulloverHolder.getPuller();
                headView.setHeadUrl(item.img);
                headView.setVip(item.isVip == 1, item.headFrameUrl);
                giftImage.setVisibility(View.INVISIBLE);

                authorIcon.setVisibility(View.GONE);
                vipIcon.setVisibility(View.GONE);
                levelIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.levelImgUrl)) {
                    imagePuller.pullForImageView(item.levelImgUrl, authorIcon);
                    authorIcon.setVisibility(View.VISIBLE);
                }
                // A rewardCoin that is missing or not an integer leaves num at 0, so the
                // reward_content_single text is used for 0 or 1 and reward_content for any larger
                // count.
                int num = 0;
                try {
                    num = Integer.valueOf(item.rewardCoin);
                } catch (Throwable e) {
                }
                setNumHightLight(rewardText, item.rewardCoin, context.getResources().getString(num <= 1 ? R.string.reward_content_single : R.string.reward_content));
                nameText.setText(item.userName);

                // When statInfo cannot be formatted as a date, the raw string is shown instead.
                try {
                    statText.setText(AppUtils.formatDate(item.statInfo, true));
                } catch (Exception e) {
                    statText.setText(item.statInfo);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NdActionDispatcher.create((Activity)context).dispatchWithClickId(null,item.userNameHref,null,null,true,0L);
                    }
                });

            }

            /**
             * The icon fields map to ids crosswise: vipIcon to level, levelIcon to author, and
             * authorIcon to vip_v.
             */
            public void findViews(View view) {
                itemView = view;
                headView = (UserHeadView) view.findViewById(R.id.user_head);
                nameText = (TextView) view.findViewById(R.id.userName);
                giftImage = (ImageView) view.findViewById(R.id.giftImg);
                rewardText = (TextView) view.findViewById(R.id.content);
                statText = (TextView) view.findViewById(R.id.time);
                vipIcon = (ImageView) view.findViewById(R.id.level);
                levelIcon = (ImageView) view.findViewById(R.id.author);
                authorIcon = (ImageView) view.findViewById(R.id.vip_v);
            }
        }

    }
}
