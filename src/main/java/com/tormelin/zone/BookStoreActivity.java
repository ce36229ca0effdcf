/*
 * Hosts the book store screen: a tab indicator above a StyleViewPager whose pages come from a
 * BookStorePagerAdapter. onCreate either inflates the layout detached, when the activity is inside
 * an activity group, or sets it as the content view. initData then starts a zone-config request
 * and initView creates the adapter. DataPullCallback stores the Response_10011, and setupTabs
 * turns its first frame with tabs into pager tabs. Page changes pause the old page's layout and
 * resume the new one, while lifecycle callbacks (pause, resume, new intent, reload) reach every
 * BookStoreLayout child the pager currently holds.
 */
package com.tormelin.zone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import changdu.android.support.v4.view.ViewPager;

import com.tormelin.Analytics;
import com.tormelin.AnalyticsHelper;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.ImageDensity;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.common.view.PagerTabIndicator;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.CompletionCallback;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.home.Changdu;
import com.tormelin.Markers.TypeMarker;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.ViewUtils;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.skin.SkinManager;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.personal.MetaDetailActivity;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.search.SearchHelper;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSessionDao;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.ZoneConfig;
import com.tormelin.zone.style.view.StyleViewPager;
import com.tormelin.zone.style.view.SuperStyleView;

import java.util.ArrayList;

@TypeMarker
public class BookStoreActivity extends BaseStyleActivity {
    /**
     * Request code for the message-center activity; onActivityResult passes every result straight
     * to super.
     */
    protected static final int META_DETAIL_REQUEST_CODE = 1003;
    /**
     * Used both as the saved-state key and as the intent extra name, so a launcher can pick the
     * first tab with the same key that recreation uses.
     */
    private static String TAB_INDEX_KEY = "store_tab_index";
    /**
     * Bundle key under which the pager's own Parcelable state is written in onSaveInstanceState
     * and read back in onRestoreInstanceState.
     */
    private static final String PAGER_STATE_KEY = "pager_save_state";
    private BookStoreMainLayout mainLayout;
    /**
     * Set in onCreate from saved state or the intent extra, then by every page selection; the page
     * listener reads it to find the page being left.
     */
    private int currentTabIndex;
    private StyleViewPager viewPager;
    /**
     * Becomes true only after setupTabs installs the adapter, so later data pulls don't rebuild
     * the tabs and the wizard guide stops showing.
     */
    boolean tabsLoaded = false;

    private PagerTabIndicator tabIndicator;
    private ImageView searchEndIcon;
    private NetDataManager dataManager;
    /**
     * Last response from the zone-config pull; it is overwritten even with null, but tabs are only
     * built from a non-null one.
     */
    private ProtocolData.Response_10011 response;
    /**
     * Tab definitions from the chosen frame, index-aligned with the pager pages; entries can be
     * null, which refreshVisibleLayouts treats as an invalid current tab.
     */
    private ProtocolData.ClientFrameTab[] tabs;
    private BookStorePagerAdapter tabAdapter;
    private View storeTopDivider;

    /**
     * Passed to each page through the adapter so a page's search action opens the search screen
     * without extra arguments.
     */
    private BookStoreLayout.OnBookStoreListener searchClickListener = new BookStoreLayout.OnBookStoreListener() {

        @Override
        public void onSearchClick() {
            SearchHelper.startSearchActivity(BookStoreActivity.this, null);
        }
    };



    /**
     * Attached to the tab indicator in setupTabs, which forwards page changes from the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            if (viewPager == null)
                return;

            // currentTabIndex still holds the previous page here, so the old layout is hidden
            // before the index is overwritten below. Each tab's layout is the adapter's view for
            // that index: the pager's child order is not its page order.
            if (viewPager != null && viewPager.z() != null) {
                View view = (View) tabAdapter.k(viewPager, currentTabIndex);
                if (view != null && view instanceof BookStoreLayout) {
                    BookStoreLayout storeLayout = (BookStoreLayout) view;
                    storeLayout.pause();
                }

                view = (View) tabAdapter.k(viewPager, index);
                if (view != null && view instanceof BookStoreLayout) {
                    BookStoreLayout storeLayout = (BookStoreLayout) view;
                    storeLayout.resume();
                }

                // A newly shown page that implements CompletionCallback is told it has finished,
                // matching what onResume does for all pages.
                if (view instanceof CompletionCallback) {
                    ((CompletionCallback)view).onFinished();
                }
            }
            // selectedTabIndex is static, so it is shared across all instances of this activity.
            selectedTabIndex = index;
            currentTabIndex = index;

            // Items are the StylePagerTab array built in setupTabs; positionTag is the
            // TrackPosition parameter taken from that tab's href.
            StylePagerTab tab = (StylePagerTab) tabAdapter.getItem(index);
            if (!StringUtil.isEmpty(tab.positionTag)) {
                AnalyticsReporter.reportClickPosition(tab.positionTag);
            }

            // The event id is "3300" followed by the page index, e.g. page 2 logs "33002".
            Analytics.logEventWithValue(  BookStoreActivity.this,"3300"+ index,"书城_顶部标签_" + index);

            // The bounds check lets there be more tabs than entries in pageCodes; later tabs just
            // skip this report.
            if(index >= 0 && index < AnalyticsHelper.pageCodes.length) {
                AnalyticsHelper.reportUmengEventWithLabel(BookStoreActivity.this, AnalyticsHelper.pageCodes[index], AnalyticsHelper.tabNames[index]);
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Handles clicks inside the styled views of every page; it is handed to the adapter in
     * initView.
     */
    private SuperStyleView.StyleClickListener styleViewListener = new StyleActionHandler(
            this);

    /**
     * An empty icon URL hides the end icon; otherwise the image is loaded and the action string is
     * stored in the view tag, where the icon's click listener reads it.
     */
    private void updateSearchEnd(String iconUrl, String ndAction) {
        if (searchEndIcon == null)
            return;

        boolean hasIcon = !StringUtil.isEmpty(iconUrl);
        searchEndIcon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);

        if (hasIcon) {
            // A density suffix is added to the URL before the image loader pulls it into the view.
            iconUrl = ImageDensity.appendDefaultDensity(iconUrl);
            DrawablePulloverHolder.getPuller().pullForImageView(iconUrl, searchEndIcon);
            searchEndIcon.setTag(R.id.style_click_wrap_data, ndAction);
        }
    }

    /**
     * Asks the hosting Changdu activity to refresh its tab bar; when the parent is missing or
     * another type, the cast or call throws and the exception is only printed.
     */
    private void updateParentTabBar() {

        try {
            final Changdu parentActivity = (Changdu) getParent();
            parentActivity.refreshTabs(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void openMessageCenter() {
        Analytics.logEventWithValue(this, "10029", "侧边栏_私信红点");

        Intent intent = new Intent(this, MetaDetailActivity.class);
        if(UserSession.getUser() == null){
            UserSessionDao userDao = new UserSessionDao();
            UserSession.setUser(userDao.loadLoginSession());
        }
        UserSession2 data = UserSession.getUser();
        if (data != null) {
            MetaDetailHelper.Entry entry = new MetaDetailHelper.Entry();
            entry.templet = MetaDetailHelper.Entry.Templet.auto;
            entry.code = "Message";
            entry.title = ResourceUtil.getString(R.string.userCenter_message);
            entry.iconResURL = data.getUserHeadImg();
            intent.putExtra("meta_data", entry);
            intent.putExtra("newfans", false);
            intent.putExtra("isFriendModule", true);
            startActivityForResult(intent, META_DETAIL_REQUEST_CODE);
        }
    }

    private View storeBar;
    private View paddingTopView;
    /**
     * Sizes the spacer view to the top padding SmartBarUtils reports, so the store bar starts
     * below it; paddingTopView must already be found, as onCreate does first.
     */
    private void adjustTopPadding() {
        int height = SmartBarUtils.getNavigationBarPaddingTop(this);
        float barHeight = getResources().getDimension(R.dimen.syt_top_bar_height);

        ViewGroup.LayoutParams layoutParams = paddingTopView.getLayoutParams();
        layoutParams.height = height;
        paddingTopView.setLayoutParams(layoutParams);
    }

    /**
     * Uses only the first frame with a non-empty tab list, e.g. frames [null, empty, three tabs]
     * give three pager tabs from the third frame; reusing count for the inner size is harmless
     * because the outer loop breaks right after.
     */
    private void setupTabs() {
        StylePagerTab[] result = null;

        if (response != null && response.clientFrame != null
                && !response.clientFrame.isEmpty()) {
            int count = response.clientFrame.size();
            for (int i = 0; i < count; i++) {
                ProtocolData.ClientFrame clientFrame = response.clientFrame
                        .get(i);
                ArrayList<ProtocolData.ClientFrameTab> tabsList = clientFrame == null ? null
                        : clientFrame.frameTabList;
                if (tabsList == null || tabsList.isEmpty())
                    continue;

                count = tabsList.size();
                result = new StylePagerTab[count];
                tabs = new ProtocolData.ClientFrameTab[count];
                for (int j = 0; j < count; j++) {
                    tabs[j] = tabsList.get(j);
                    // A null tab definition leaves its slot in both arrays null.
                    if (tabs[j] == null)
                        continue;

                    result[j] = new StylePagerTab(tabs[j].title);
                    result[j].setCount(0);

                    NdAction.ActionData action = NdAction.ActionData.parse(tabs[j].href);
                    // The tab tag holds the passed-through raw URL of the tab's action, and
                    // positionTag keeps its TrackPosition parameter for click reporting.
                    result[j].setTag(ZoneConfig.passThrough(action.getRawUrl()));
                    result[j].positionTag = action.getParam("TrackPosition");
                }
                break;
            }
        }

        if (tabIndicator != null) {
            if (result != null) {
                // Returning here leaves tabsLoaded false, so a later successful pull can try again
                // once the pager and adapter exist.
                if (viewPager == null || tabAdapter == null)
                    return;

                // The restored index goes to the indicator before it is bound to the pager.
                tabIndicator.setLastTabIndex(currentTabIndex);
                tabIndicator.setOnPageChangeListener(pageChangeListener);
                tabAdapter.setItems(result);
                viewPager.setAdapter(tabAdapter);
                tabIndicator.setViewPager(viewPager);
                tabsLoaded = true;

                if (tabIndicator.getVisibility() != View.VISIBLE)
                    tabIndicator.setVisibility(View.VISIBLE);
            } else {
                // No usable frame hides the tab bar.
                tabIndicator.setVisibility(View.GONE);
            }
        }
    }

    private ZoneConfig styleDataManager;


    /**
     * Receives the zone-config pull; the wizard guide is shown whenever a pull ends with tabs
     * still not loaded, and also on any error.
     */
    private class DataPullCallback implements DataListener<ProtocolData.Response_10011> {

        @Override
        public void onPulled(int what, ProtocolData.Response_10011 response,
                             DataResult dataResult) {
            BookStoreActivity.this.response = response;
            if (BookStoreActivity.this.response != null && !tabsLoaded) {
                setupTabs();
            }

            if (!tabsLoaded) {
                WizardGuide.show(BookStoreActivity.this, mainLayout,
                		WizardGuide.WizardType.viewpager_lr);
            }
        }

        @Override
        public void onError(int what, int errorCode, DataResult result) {
            WizardGuide.show(BookStoreActivity.this, mainLayout,
                    WizardGuide.WizardType.viewpager_lr);
        }

        @Override
        public void onException(int what, int errorCode, DataResult result,
                                Throwable exception) {
            // Exceptions are left to the shared helper rather than handled here.
            DataListenerHelper.notifyException(this, what, errorCode, result, exception);
        }
    }

    /**
     * styleDataManager must exist before initView, which hands it to the adapter as its style view
     * builder.
     */
    private void initData() {

        dataManager = new NetDataManager();
        ZoneConfig.requestZoneConfigWithSign(dataManager, false, new DataPullCallback(), true);
        styleDataManager = new ZoneConfig();
    }

    private void initPlaceholder() {
    }

    
    /**
     * Does nothing without mainLayout; the view lookups only fill in what onCreate did not already
     * find, and the adapter is created fresh with its three listeners.
     */
    private void initView() {
    	if (mainLayout == null) {
            return;
        }
    	if (tabIndicator == null) {
    		tabIndicator = (PagerTabIndicator) mainLayout
    		.findViewById(R.id.top_table_group);
    	}
    	if (viewPager == null) {
    		viewPager = (StyleViewPager) mainLayout.findViewById(R.id.viewPager);
    	}
        viewPager.setStyleViewPagerCompat(1);
        tabAdapter = new BookStorePagerAdapter(this);
        tabAdapter.setOnStyleClickListener(styleViewListener);
        tabAdapter.setStyleViewBuilder(styleDataManager);
        tabAdapter.setOnBookStoreListener(searchClickListener);
    }
    
    
    @Override
    public void onSignInChanged() {
    	super.onSignInChanged();
    }  
    /**
     * Static, so the last selected tab is visible to code outside any one instance.
     */
    public static int selectedTabIndex;

    /**
     * If the current index is past the end of tabs or points at a null tab, e.g. three tabs and
     * index 3, the indicator is moved to tab 0 and no layout is touched; otherwise every loaded
     * page re-enables pull without a reload.
     */
    public void refreshVisibleLayouts() {
        // 当前栏目无效时回到第一个栏目
        if (tabs != null && (currentTabIndex >= tabs.length
                || tabs[currentTabIndex] == null) && tabIndicator != null) {
            tabIndicator.setSelectedTabIndex(0);
            return;
        }

        if (viewPager != null && viewPager.z() != null) {
            int count = viewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = viewPager.getChildAt(i);
                if (view == null || !(view instanceof BookStoreLayout))
                    continue;

                BookStoreLayout storeLayout = (BookStoreLayout) view;
                storeLayout.setPullEnabled(true,false);
            }
        }
    }


    /**
     * A response without a search-end entry passes empty strings, which hides the end icon; result
     * itself must not be null.
     */
    public void updateSearchEndFromUserInfo(ProtocolData.GetUserInfoResponse result){
        ProtocolData.SearchEndEnter item = result.searchEndEnter;
        updateSearchEnd(item == null ? "" : item.iconUrl, item == null ? "" : item.ndAction);
    }

    /**
     * When embedded, mainLayout is not the window content, so lookups search the pager first and
     * then the tab indicator instead of the window.
     */
    @Override
    public View findViewById(int id) {
        if (isInChangduActivityGroup() && mainLayout != null) {
            View view = viewPager.findViewById(id);
            if (view == null)
                view = tabIndicator.findViewById(id);
            return view;
        }

        return super.findViewById(id);
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * In embedded mode this is the detached layout the group shows, not a view from
     * setContentView.
     */
    @Override
    public View getRootView() {
        return mainLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The layout, pager and indicator must all be in place before initView, which only looks them
     * up when they are still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableFlingExit();

        if (isInChangduActivityGroup()) {
            // 嵌入式的整体布局
            mainLayout = (BookStoreMainLayout) View.inflate(this, R.layout.layout_book_store, null);
        } else {
            setContentView(R.layout.layout_book_store);
            mainLayout = (BookStoreMainLayout) findViewById(R.id.root_view_id);
        }

        viewPager = (StyleViewPager) mainLayout.findViewById(R.id.viewPager);
        tabIndicator = (PagerTabIndicator) mainLayout.findViewById(R.id.top_table_group);

        storeTopDivider = mainLayout.findViewById(R.id.store_top_group_divider);

        storeTopDivider.setBackgroundColor(SkinManager.getInstance().getColor("store_top_group_divider_color"));

        // A saved index wins over the intent extra; both default to tab 0.
        if (savedInstanceState != null) {
            currentTabIndex = savedInstanceState.getInt(TAB_INDEX_KEY, 0);
        } else {
            currentTabIndex = getIntent().getIntExtra(TAB_INDEX_KEY, 0);
        }

        storeBar = mainLayout.findViewById(R.id.storeBar);
        paddingTopView = mainLayout.findViewById(R.id.paddingTopView);
        paddingTopView.setBackgroundColor(SkinManager.getInstance().getColor("top_common_background_color"));
        ViewUtils.setBackgroundDrawable(storeBar.findViewById(R.id.storeNestBar), SkinManager.getInstance().getDrawable("topbar_bg_without_border"));

        // Reports the search click with its position code and saves the same code as the temporary
        // track path before opening the search screen.
        mainLayout.findViewById(R.id.input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 搜索点击
                AnalyticsHelper.reportUmengEventWithLabel(BookStoreActivity.this, "SC-SY-010", "书城-书城搜索");
                AnalyticsReporter.reportClickPositionTime(30070000L);
                saveTempTrackPath(30070000L);

               Intent intent = new Intent(BookStoreActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        searchEndIcon = mainLayout.findViewById(R.id.search_end);
        // Runs the action stored in the tag by updateSearchEnd; a missing or empty tag makes the
        // click do nothing.
        searchEndIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ndAction = (String) v.getTag(R.id.style_click_wrap_data);
                if (!StringUtil.isEmpty(ndAction)) {
                    executeNdAction(ndAction);
                }
            }
        });

        // initData must run before initView so the adapter gets a non-null style builder.
        initPlaceholder();
        initData();
        initView();
        adjustTopPadding();
    }

    @Override
    public boolean onFlingExitExcute() {
        return false;
    }

    /**
     * The data manager is destroyed and cleared before the pager's layouts and the activity itself
     * are torn down.
     */
    @Override
    protected void onDestroy() {
        if (dataManager != null) {
            dataManager.destroy();
            dataManager = null;
        }
        if (styleDataManager != null)
            styleDataManager.forceGc();
        viewPager.destroyLayouts();

        super.onDestroy();
    }

    /**
     * The menu key is always consumed; back returns false without finishing when a Changdu parent
     * hosts this activity, and otherwise finishes first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Activity parent = getParent();
            if (parent != null && parent instanceof Changdu) {
                return false;
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * setIntent makes later getIntent calls see the new intent; each loaded page then restores its
     * history.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);


        if (viewPager != null && viewPager.z() != null) {

            int count = viewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = viewPager.getChildAt(i);
                if (view == null || !(view instanceof BookStoreLayout))
                    continue;

                BookStoreLayout storeLayout = (BookStoreLayout) view;
                storeLayout.restoreHistory();
            }
        }
    }

    /**
     * Pauses every loaded page, not only the visible one.
     */
    @Override
    protected void onPause() {

        super.onPause();

        // pause() runs on the main thread, before a later onResume can resume the layouts.
        if (viewPager != null && viewPager.z() != null) {
            int count = viewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = viewPager.getChildAt(i);
                if (view == null || !(view instanceof BookStoreLayout))
                    continue;

                BookStoreLayout storeLayout = (BookStoreLayout) view;
                storeLayout.pause();
            }
        }
    }

    /**
     * The pager restores the state saved under PAGER_STATE_KEY; nothing happens without a bundle
     * or a pager.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        if (state == null || viewPager == null)
            return;
        Parcelable wrappedState = state.getParcelable(PAGER_STATE_KEY);
        viewPager.onRestoreInstanceState(wrappedState);
    }

    /**
     * The end icon is reloaded from stored values on each resume, and coming back from the browser
     * clears that flag and finishes. Otherwise this page is recorded as the last visited one and
     * the parent tab bar refreshes. All loaded pages are resumed in either case.
     */
    @Override
    protected void onResume() {

        super.onResume();

        updateSearchEnd(MmkvHelper.getDefault().getString("KEY_BOOK_STORE_SEARCH_END_ICON", ""),
                MmkvHelper.getDefault().getString("KEY_BOOK_STORE_SEARCH_END_ACTION", ""));

        if (BaseActivity.isFromBrowser) {
            BaseActivity.isFromBrowser = false;
            finish();
        } else {
            MmkvHelper.getDefault().putInt("lastVisitPage", R.id.changdu_tab_book_store);
            updateParentTabBar();
        }

        if (viewPager != null && viewPager.z() != null) {
            int count = viewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = viewPager.getChildAt(i);
                if(view == null)
                    continue;
                if (view instanceof BookStoreLayout) {
                    BookStoreLayout storeLayout = (BookStoreLayout)view;
                    storeLayout.resume();
                }
                if (view instanceof CompletionCallback) {
                    ((CompletionCallback)view).onFinished();
                }
            }
        }
    }

    /**
     * The tab index is written before super, and the pager's state, or null without a pager, goes
     * under its own key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(TAB_INDEX_KEY, currentTabIndex);
        super.onSaveInstanceState(outState);

        if (outState == null)
            return;

        Parcelable wrappedState = viewPager == null ? null : viewPager
                .onSaveInstanceState();
        outState.putParcelable(PAGER_STATE_KEY, wrappedState);
    }

    /**
     * Passes the enabled and reload flags on to every loaded BookStoreLayout page.
     */
    @Override
    public void onReload(boolean enabled, boolean needReload) {
        super.onReload(enabled, needReload);

        if (viewPager != null && viewPager.z() != null) {
            int count = viewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = viewPager.getChildAt(i);
                if (view == null)
                    continue;
                if (view instanceof BookStoreLayout) {
                    BookStoreLayout storeLayout = (BookStoreLayout)view;
                    storeLayout.setPullEnabled(enabled,needReload);
                }
            }
        }
    }
}
