/*
 * Shows a two-tab list for one book: tab 0 lists single gifts from request 40064 and tab 1 a
 * ranking from request 40021, each paged into its own adapter while one ListView swaps between
 * them. onCreate reads the book id and type from the intent extras, sets the layout (whose
 * onContentChanged binds the view fields), wires the tabs and the refresh group, then requests the
 * first page of both lists. Pulling the header resets the selected tab's page to 1 and reloads it;
 * the footer, started by pulling or by the scroll listener reaching the bottom, moves to the next
 * page. The loading flag keeps the scroll listener from starting another page while a request is
 * pending, and each tab's tag holds the caption and action that the send-gift button shows and
 * dispatches.
 */
package com.tormelin.zone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.tormelin.common.ToastHelper;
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

public class GiftListActivity extends BaseActivity {
    /**
     * One list for both tabs; the tab listener swaps its adapter, and the scroll listener reads
     * the row count of whichever adapter is attached.
     */
    ListView listView;
    /**
     * Send-gift button: it shows the caption of a tab's TabButton and, when clicked, dispatches
     * the selected tab's action.
     */
    TextView sendGiftView;
    /**
     * Index 0 is the gift tab and index 1 the rank tab; isSelected() on these decides which page
     * counter a refresh moves and which response may change the empty view, and each tab's tag
     * carries its latest TabButton.
     */
    TextView[] tabViews;
    TabButton rankTab, giftTab;
    /**
     * Filled from the intent extras; bookType stays "0" when none is given, and an empty bookId
     * ends onCreate before the layout is set.
     */
    String bookId = "", bookType = "0";

    /**
     * Holds the latest ranking response that took the data branch in loadRankList.
     */
    ProtocolData.Response_40021 rankResponse;
    ProtocolData.Response_9002 extraResponse;

    NetDataManager dataRequester;

    private RefreshGroup refreshGroup;
    /**
     * Floor for the rollback on failure, so a failed first-page request never lowers a counter
     * below 1.
     */
    private final int firstPage = 1;
    /**
     * One-based page counter per tab: the footer raises it before its request, a failed request
     * lowers it back, and the header resets it to 1.
     */
    private int giftPage = 1, rankPage = 1;
    /**
     * Rows per page; a response with fewer items ends auto-loading for the shown tab, and the
     * scroll listener only pages on when the list holds at least this many rows. The requests send
     * the literal "20", so the two must agree.
     */
    private final int pageSize = 20;
    /**
     * Set at the start of each load and cleared when its callback finishes; while true, reaching
     * the bottom of the list does not start another page.
     */
    boolean loading = false;

    GiftAdapter giftAdapter;
    RankAdapter rankAdapter;

    NavigationBar navigationBar;
    private ImageView noDataView;

    /**
     * Header pull: reloads the selected tab from its first page.
     */
    private RefreshGroup.RefreshListener headerRefreshListener = new RefreshGroup.RefreshListener() {
        @Override
        public void onScrollChanged(int bottom) {

        }

        @Override
        public void onRefresh() {
            if (tabViews == null)
                return;
            // Re-registers the scroll listener, which a short page may have removed, so
            // auto-loading works again after the reload.
            setListScrollListener();
            int selected = -1;
            // Finds the first selected tab; with none selected the loop leaves -1.
            for (int i = 0; i < tabViews.length; i++) {
                if (tabViews[i].isSelected()) {
                    selected = i;
                    break;
                }
            }
            // 没有选中的标签时不刷新
            if (selected == -1)
                return;
            if (selected == 0) {
                // 礼物列表
                giftPage = 1;
                // The page is reset before the request, so the callback replaces the adapter rows
                // instead of appending.
                loadGiftList();

            } else {
                // 排行列表
                rankPage = 1;
                loadRankList();
            }
        }
    };

    /**
     * Footer, reached by pulling or by scrollListener calling refreshFooter: loads the next page
     * of the selected tab.
     */
    private RefreshGroup.RefreshListener footerRefreshListener = new RefreshGroup.RefreshListener() {
        @Override
        public void onScrollChanged(int bottom) {
        }

        @Override
        public void onRefresh() {
            if (tabViews == null)
                return;
            int selected = -1;
            for (int i = 0; i < tabViews.length; i++) {
                if (tabViews[i].isSelected()) {
                    selected = i;
                    break;
                }
            }
            // 没有选中的标签时不加载
            if (selected == -1)
                return;
            if (selected == 0) {
                // 礼物列表下一页
                giftPage++;
                // giftPage was raised just above; if the request fails the callback lowers it
                // again, e.g. 3 back to 2, so the next footer pull asks for page 3 again.
                loadGiftList();

            } else {
                // 排行列表下一页
                rankPage++;
                loadRankList();
            }
        }
    };

    /**
     * Builds the query for request 40064 from the book id, the current giftPage as pi, a page size
     * of 20 as ps and the book type, then hands it to dataRequester with a listener that updates
     * giftAdapter, the tab 0 TabButton and the refresh and empty views.
     */
    private void loadGiftList() {
        loading = true;
        NetWriter netWriter = new NetWriter();
        String url;
        netWriter.append("BookId", this.bookId);
        netWriter.append("pi", this.giftPage);
        netWriter.append("ps", "20");
        netWriter.append("BookType", this.bookType);
        url = netWriter.url(40064);

        dataRequester.requestData(DataSourceType.ACT, 40064, url, ProtocolData.Response_40064.class, null, null, new DataListener<ProtocolData.Response_40064>() {
            @Override
            public void onPulled(int id, ProtocolData.Response_40064 result, DataResult rawResult) {
                if (result != null) {
                    if (result.resultState == 10000) {
                        // Page 1 replaces the adapter rows and any later page appends them; e.g.
                        // after pages 1 and 2 of 20 rows each the adapter holds 40.
                        if (giftPage != 1) {
                            giftAdapter.addDataArray(result.items);
                        } else
                            giftAdapter.setDataArray(result.items);
                        // 不足一页时不再自动加载更多
                        if (result.items.size() < pageSize && tabViews[0].isSelected()) {
                            // Checked against the gift tab because the one scroll listener serves
                            // whichever tab is shown; a short gift page while the rank tab is
                            // showing leaves rank paging running.
                            removeOnScrollListener();
                        }

                        // Each successful page rebuilds the tab's TabButton from the response, so
                        // the send-gift caption and action follow the latest server values.
                        giftTab = new TabButton(result.tabButtonCaption, result.tabButtonAction);
                        tabViews[0].setTag(giftTab);
                        updateTabCaption(0);
                    } else {
                        // Any resultState other than 10000 shows the server message and undoes the
                        // footer's page increment; on page 1 nothing is lowered.
                        ToastHelper.queueShortText(result.errMsg);
                        if (giftPage > firstPage)
                            giftPage--;
                    }

                    // Both indicators are checked because this load may have been started by
                    // either the header or the footer.
                    if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                        refreshGroup.stopHeaderRefresh();
                    }
                    if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                        refreshGroup.stopFooterRefresh();
                    }
                    // Only the visible tab may hide the waiting view and toggle the empty image,
                    // so a response for the hidden tab leaves the shown list's state alone.
                    if (tabViews[0].isSelected()) {
                        hideWaiting();
                        if (giftAdapter.getCount() < 1)
                            noDataView.setVisibility(View.VISIBLE);
                        else
                            noDataView.setVisibility(View.GONE);
                    }
                }
                // Cleared even when result is null, so later loads and auto-loading are not held
                // back.
                loading = false;
            }

            @Override
            public void onError(int id, int errorCode, DataResult rawResult) {
                if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                    refreshGroup.stopHeaderRefresh();
                }
                if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                    refreshGroup.stopFooterRefresh();
                }
                // A transport error rolls the page back the same way, without a toast.
                if (giftPage > firstPage)
                    giftPage--;
                loading = false;
            }

            @Override
            public void onException(int id, int errorCode, DataResult rawResult, Throwable exception) {
                // Exceptions are passed to DataListenerHelper.notifyException together with this
                // listener.
                DataListenerHelper.notifyException(this, id, errorCode, rawResult, exception);
            }
        }, true);
    }

    /**
     * Same paging scheme as loadGiftList with request 40021, but a null result or any resultState
     * other than 10000 rolls the page back without a toast, and the refresh indicators are stopped
     * in every onPulled case.
     */
    private void loadRankList() {
        loading = true;
        String url;
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", this.bookId);
        netWriter.append("pi", this.rankPage);
        netWriter.append("ps", "20");
        netWriter.append("BookType", this.bookType);
        url = netWriter.url(40021);
        dataRequester.requestData(DataSourceType.ACT, 40021, url, ProtocolData.Response_40021.class, null, null, new DataListener<ProtocolData.Response_40021>() {
            @Override
            public void onPulled(int id, ProtocolData.Response_40021 result, DataResult rawResult) {
                if (result != null && result.resultState == 10000) {
                    // Kept whole in rankResponse before its items reach the adapter.
                    rankResponse = result;
                    if (rankPage != 1)
                        rankAdapter.addDataArray(result.items);
                    else
                        rankAdapter.setDataArray(result.items);
                    // Same shared-listener rule as the gift list, checked against tab 1.
                    if (result.items.size() < pageSize && tabViews[1].isSelected()) {
                        removeOnScrollListener();
                    }

                    // The tag is stored but the send-gift caption is not refreshed here;
                    // updateTabCaption(1) runs when the rank tab is selected.
                    rankTab = new TabButton(result.tabButtonCaption, result.tabButtonAction);
                    tabViews[1].setTag(rankTab);
                } else if (rankPage > firstPage) {
                    rankPage--;
                }

                if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                    refreshGroup.stopHeaderRefresh();
                }
                if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                    refreshGroup.stopFooterRefresh();
                }
                if (tabViews[1].isSelected()) {
                    hideWaiting();
                    if (rankAdapter.getCount() < 1)
                        noDataView.setVisibility(View.VISIBLE);
                    else
                        noDataView.setVisibility(View.GONE);
                }
                loading = false;
            }

            @Override
            public void onError(int id, int errorCode, DataResult rawResult) {
                if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                    refreshGroup.stopHeaderRefresh();
                }
                if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                    refreshGroup.stopFooterRefresh();
                }
                if (rankPage > firstPage)
                    rankPage--;
                loading = false;
            }

            @Override
            public void onException(int id, int errorCode, DataResult rawResult, Throwable exception) {
                DataListenerHelper.notifyException(this, id, errorCode, rawResult, exception);
            }
        }, true);
    }

    /**
     * Copies a tab's TabButton caption onto sendGiftView and makes the button visible; nothing
     * happens while the tab has no TabButton tag, i.e. before its first successful response. The
     * text is only set when it differs from the current one.
     */
    private void updateTabCaption(int tabIndex) {
        if (tabViews[tabIndex].getTag() != null && tabViews[tabIndex].getTag() instanceof TabButton) {
            TabButton tabButton = (TabButton)tabViews[tabIndex].getTag();
            if (!sendGiftView.getText().toString().equals(tabButton.caption)) {
                sendGiftView.setText(tabButton.caption);
            }
            if (sendGiftView.getVisibility() != View.VISIBLE)
                sendGiftView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter for the gift tab; getView reuses a recycled row with the GiftViewHolder kept in its
     * tag, or inflates item_gift_list and attaches a new holder, then binds the item at that
     * position.
     */
    public static class GiftAdapter extends SelectableDataAdapter<ProtocolData.Response_40064_Item> {
        Context hostContext;

        public GiftAdapter(Context context) {
            super(context);
            // Kept for the string resource read in bind.
            hostContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            GiftViewHolder holder;
            if (convertView != null) {
                view = convertView;
                holder = (GiftViewHolder)view.getTag();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_gift_list, null);
                holder = new GiftViewHolder();
                holder.findViews(view);
                view.setTag(holder);
            }
            ProtocolData.Response_40064_Item item = this.getItem(position);
            holder.bind(item);
            return view;
        }

        public class GiftViewHolder {
            private UserHeadView headView;
            private TextView nameView, contentView, timeView;
            private ImageView giftImage;
            private ImageView vipView, authorView, levelView;
            View itemView;

            /**
             * Fills one row and replaces its click listener, so a click always acts on the item
             * now shown.
             */
            public void bind(final ProtocolData.Response_40064_Item item) {
                headView.setHeadUrl(item.img);
                headView.setVip(item.isVip == 1,item.headFrameUrl);
                IDrawablePullover puller = DrawablePulloverHolder.getPuller();
                puller.pullForImageView(item.giftImg, giftImage);

                // Recycled rows keep their earlier visibility, so all three badges are hidden
                // first and only vipView is shown again, with the image at levelImgUrl, when that
                // URL is non-empty.
                vipView.setVisibility(View.GONE);
                levelView.setVisibility(View.GONE);
                authorView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.levelImgUrl)) {
                    puller.pullForImageView(item.levelImgUrl, vipView);
                    vipView.setVisibility(View.VISIBLE);
                }

                nameView.setText(item.userName);
                // Joins the send_gift_tip text and rewardCoin with no separator.
                contentView.setText(hostContext.getString(R.string.send_gift_tip) + item.rewardCoin);
                timeView.setText(item.statInfo);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast needs the adapter's context to be an Activity, which onCreate
                        // provides by passing the activity itself.
                        NdActionDispatcher.create((Activity)context).dispatchWithClickId(null,item.userNameHref,null,null,true,0L);
                    }
                });
            }

            /**
             * Must run once on each inflated row before bind; it caches the child views, including
             * the row root that takes the click listener.
             */
            public void findViews(View view) {
                this.itemView = view;
                headView = (UserHeadView)view.findViewById(R.id.user_head);
                nameView = (TextView)view.findViewById(R.id.userName);
                giftImage = (ImageView)view.findViewById(R.id.giftImg);
                contentView = (TextView)view.findViewById(R.id.content);
                timeView = (TextView)view.findViewById(R.id.time);
                levelView = (ImageView)view.findViewById(R.id.level);
                authorView = (ImageView)view.findViewById(R.id.author);
                vipView = (ImageView)view.findViewById(R.id.vip_v);
            }
        }

    }

    /**
     * Adapter for the rank tab; rows are inflated from item_gift_rank and each new holder gets the
     * image puller once for all its later binds.
     */
    public static class RankAdapter extends com.tormelin.zone.adapter.SelectableDataAdapter<ProtocolData.GiftUserItem> {
        public RankAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            RankViewHolder holder;
            if (convertView != null) {
                view = convertView;
                holder = (RankViewHolder)view.getTag();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_gift_rank, null);
                holder = new RankViewHolder(DrawablePulloverHolder.getPuller());
                holder.findViews(view);
                view.setTag(holder);
            }

            holder.bind(this.getItem(position), position);
            return view;
        }

        public class RankViewHolder {
            IDrawablePullover imagePuller;
            private UserHeadView headView;
            private TextView nameView, rankView;
            private ImageView[] giftImages;
            private TextView[] giftNums;
            private ImageView vipView, authorView, levelView;
            View itemView;

            public RankViewHolder(IDrawablePullover puller) {
                this.imagePuller = puller;
            }

            /**
             * Colors follow the list position, not item.rank: positions 0, 1 and 2 take rankColors
             * 0 to 2, and e.g. position 7 takes rankColors[3].
             */
            public void bind(final ProtocolData.GiftUserItem item, int position) {
                headView.setHeadUrl(item.headImg);
                headView.setVip(item.isVip == 1,item.headFrameUrl);

                vipView.setVisibility(View.GONE);
                levelView.setVisibility(View.GONE);
                authorView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.levelImgUrl)) {
                    imagePuller.pullForImageView(item.levelImgUrl, vipView);
                    vipView.setVisibility(View.VISIBLE);
                }

                // 前三名使用专属颜色
                if (position < 3)
                    rankView.setTextColor(rankColors[position]);
                else
                    rankView.setTextColor(rankColors[3]);
                rankView.setText(String.valueOf(item.rank));
                nameView.setText(String.valueOf(item.name));
                // One slot per gift up to the five slots: e.g. 3 gifts fill slots 0 to 2 and hide
                // 3 and 4, and gifts past the fifth are not shown.
                int giftSize = item.gifts.size();
                int giftImageSize = giftImages.length;
                for (int i = 0; i < giftImageSize; i++) {
                    if (i < giftSize) {
                        ProtocolData.UserGiftInfo giftInfo = item.gifts.get(i);
                        imagePuller.pullForImageView(giftInfo.img, giftImages[i]);
                        giftNums[i].setText(String.valueOf(giftInfo.num));
                    }
                    // Visibility is set for every slot, not only filled ones, so a recycled row
                    // drops slots left over from a previous item.
                    giftImages[i].setVisibility(i < giftSize ? View.VISIBLE : View.GONE);
                    giftNums[i].setVisibility(i < giftSize ? View.VISIBLE : View.GONE);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NdActionDispatcher.create((Activity)context).dispatchWithClickId(null,item.userNameHref,null,null,true,0L);
                    }
                });
            }

            public void findViews(View view) {
                headView = (UserHeadView)view.findViewById(R.id.userHead);
                nameView = (TextView)view.findViewById(R.id.userName);
                // Five fixed slots pair gift1..gift5 with num1..num5; their length bounds the loop
                // in bind.
                giftImages = new ImageView[5];
                giftNums = new TextView[5];
                giftImages[0] = (ImageView)view.findViewById(R.id.gift1);
                giftNums[0] = (TextView)view.findViewById(R.id.num1);
                giftImages[1] = (ImageView)view.findViewById(R.id.gift2);
                giftNums[1] = (TextView)view.findViewById(R.id.num2);
                giftImages[2] = (ImageView)view.findViewById(R.id.gift3);
                giftNums[2] = (TextView)view.findViewById(R.id.num3);
                giftImages[3] = (ImageView)view.findViewById(R.id.gift4);
                giftNums[3] = (TextView)view.findViewById(R.id.num4);
                giftImages[4] = (ImageView)view.findViewById(R.id.gift5);
                giftNums[4] = (TextView)view.findViewById(R.id.num5);
                rankView = (TextView)view.findViewById(R.id.rank);
                levelView = (ImageView)view.findViewById(R.id.level);
                authorView = (ImageView)view.findViewById(R.id.author);
                vipView = (ImageView)view.findViewById(R.id.vip_v);
                itemView = view;
            }
        }

        /**
         * Read once per adapter: indexes 0 to 2 color the first three rows and index 3 every later
         * row.
         */
        public int[] rankColors = new int[]{context.getResources().getColor(R.color.no_1), context.getResources().getColor(R.color.no_2), context.getResources().getColor(R.color.no_3), context.getResources().getColor(R.color.no_other),};
    }

    /**
     * Caption and action copied from a list response and stored as a tab's tag; updateTabCaption
     * shows the caption and the send-gift click dispatches the action.
     */
    public class TabButton {
        public TabButton(String caption, String action) {
            this.caption = caption;
            this.action = action;
        }

        public String caption;
        public String action;
    }

    /**
     * Intent extra key for the book type; the book id is read under "bookid".
     */
    public static final String BOOK_TYPE_EXTRA = "PARA_BOOK_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras may be missing, so each read checks the bundle first and the field defaults stay
        // otherwise.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("bookid"))
            bookId = bundle.getString("bookid");
        if (bundle != null && bundle.containsKey("bookid"))
            bookId = bundle.getString("bookid");

        if (bundle != null && bundle.containsKey(BOOK_TYPE_EXTRA))
            bookType = bundle.getString(BOOK_TYPE_EXTRA);

        // Without a book id the activity returns before setContentView, so no views are bound, no
        // request is made and onDestroy must cope with a null listView.
        if (TextUtils.isEmpty(bookId))
            return;

        // setContentView triggers onContentChanged, which binds navigationBar and the other view
        // fields used from the next line on.
        setContentView(R.layout.activity_gift_list);

        tabViews = navigationBar.getTabViews();
        navigationBar.setTabTextSize(AppUtils.getFrameDpInt(16.0F));
        navigationBar.setTabPadding(AppUtils.getFrameDpInt(11.0F), AppUtils.getFrameDpInt(6.0F), AppUtils.getFrameDpInt(11.0F), AppUtils.getFrameDpInt(6.0F));

        // Switching tabs reuses data already loaded: it re-adds the scroll listener, shows the
        // tab's caption, swaps the adapter and toggles the empty image from the adapter's row
        // count, with no new request.
        navigationBar.setTabChangeListener(new NavigationView.TabSelectListener() {
            @Override
            public void onTabSelected(int tabIndex, String caption) {
                setListScrollListener();
                if (tabIndex == 0) {
                    updateTabCaption(0);
                    listView.setAdapter(giftAdapter);
                    if (giftAdapter.getCount() < 1)
                        noDataView.setVisibility(View.VISIBLE);
                    else
                        noDataView.setVisibility(View.GONE);
                } else {
                    updateTabCaption(1);
                    listView.setAdapter(rankAdapter);
                    if (rankAdapter.getCount() < 1)
                        noDataView.setVisibility(View.VISIBLE);
                    else
                        noDataView.setVisibility(View.GONE);
                }

            }
        });

        refreshGroup.setMode(3);
        refreshGroup.initRefreshViews();
        // The header resets and reloads the selected tab, the footer loads its next page.
        refreshGroup.setOnHeaderViewRefreshListener(headerRefreshListener);
        refreshGroup.setOnFooterViewRefreshListener(footerRefreshListener);

        // Adapters and dataRequester are created before the first loads because the requests and
        // their callbacks use them; the gift adapter is attached first to match tab 0.
        giftAdapter = new GiftAdapter(this);
        rankAdapter = new RankAdapter(this);
        listView.setAdapter(giftAdapter);
        dataRequester = new NetDataManager();
        setListScrollListener();
        // Both tabs' first pages are requested at once so either tab has data when selected.
        loadRankList();
        loadGiftList();

        // Dispatches the action of the selected tab's TabButton; nothing happens while that tab
        // has no tag or an empty action.
        sendGiftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tabViews.length>0){
                    for(int i=0;i<tabViews.length;i++){
                        if(tabViews[i].isSelected()){
                            TabButton tabButton = (TabButton)tabViews[i].getTag();
                            if ( tabButton != null && !TextUtils.isEmpty(tabButton.action)) {
                                NdActionDispatcher.startReaduserdo((Activity)mContext,tabButton.action,"",null,null);
                            }

                        }
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // listView is null when onCreate returned early for a missing book id.
        if (listView != null)
            removeOnScrollListener();
    }

    /**
     * Called on every scroll change in the list's view tree; at the bottom it asks the refresh
     * group for a footer refresh, which reaches footerRefreshListener, unless a load is pending.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // 滑到底部时自动加载下一页
            if (refreshGroup.isAtBottom(listView)) {
                if (loading)
                    return;

                // Only a list holding at least one full page pages further: e.g. 15 rows against a
                // 20-row page never start a footer refresh.
                if (listView.getAdapter().getCount() >= pageSize) {
                    refreshGroup.refreshFooter();
                }
            }
        }
    };

    /**
     * Removing before adding keeps at most one registration of scrollListener however often this
     * runs, e.g. on each header refresh and tab change.
     */
    public void setListScrollListener() {
        ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.removeOnScrollChangedListener(scrollListener);
        observer.addOnScrollChangedListener(scrollListener);
    }

    /**
     * Detaches scrollListener from the list's observer; clearListener also drops the field
     * reference.
     */
    private void removeOnScrollListener(boolean clearListener) {
        if (this.scrollListener != null) {
            listView.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
            if (clearListener) {
                this.scrollListener = null;
            }
        }
    }

    /**
     * Keeps the field, so setListScrollListener can attach the same listener again later.
     */
    private void removeOnScrollListener() {
        removeOnScrollListener(false);
    }

    /**
     * Runs when setContentView installs the layout and binds the view fields that onCreate and the
     * callbacks use.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
        listView = (ListView)findViewById(R.id.giftList);
        sendGiftView = (TextView)findViewById(R.id.sendgift);
        refreshGroup = (RefreshGroup)findViewById(R.id.refreshGroup);
        noDataView = (ImageView)findViewById(R.id.none_data);
    }
}
