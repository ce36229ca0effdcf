/*
 * Hosts up to four panels (HistoryFragment, BookMarkFragment, PersonalFavoriteFragment,
 * FootMarkFragment) behind a horizontal tab strip and shows one at a time in a single FrameLayout.
 * Each panel is built once by PanelFactory, cached by class, and swapped into the frame when its
 * tab is shown. onCreate builds the tabs from a comma-separated string resource, highlights the
 * tab named by the KEY_SHOW_VIEW extra, then shows its page. A tab click reports the tab,
 * highlights it and shows its page. Activity lifecycle calls are forwarded to every cached panel,
 * and menu calls go to whichever of the first two tab panels is visible.
 */
package com.tormelin.favorite;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.ReportSender;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.panel.BasePanel;
import com.tormelin.panel.PanelFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FavoritesActivity extends BaseActivity {
    /**
     * Intent extra holding the tab index to open first; TAB_0 when absent.
     */
    public static final String KEY_SHOW_VIEW = "show_view";
    public static final String KEY_AMOUNT = "favorites_amount";

    /**
     * The values 0 to 3 are both positions in the tab strip and the cases in getPage and showPage.
     */
    public static final int TAB_0 = 0;
    public static final int TAB_1 = TAB_0 + 1;
    public static final int TAB_2 = TAB_1 + 1;
    public static final int TAB_3 = TAB_2 + 1;

    private int selectedTab;

    private Bundle extras;

    private RecyclerView tabsView;
    private FrameLayout contentFrame;

    /**
     * Each field is set on the first showPage for its tab; the menu methods check the first two
     * for visibility.
     */
    private BasePanel tab0Page;
    private BasePanel tab1Page;
    private BasePanel tab2Page;
    private BasePanel tab3Page;

    /**
     * Events that dispatchLifecycle forwards; several names call a differently named panel method.
     */
    enum LifecycleEvent {
        Resume, Pause, Stop, Destroy, finish, hide, show
    }

    /**
     * Panel cache keyed by panel class, so each panel is created once and every created panel
     * receives the lifecycle events.
     */
    private Map<Class, BasePanel> pagesByClass = new HashMap<Class, BasePanel>();

    StringCategoryAdapter tabAdapter;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initData() {
    }

    View newTopView;
    /**
     * Needs the content view set, since it looks up the frame, tab strip and top bar.
     */
    private void initView() {
        contentFrame = (FrameLayout) findViewById(R.id.frame);
        tabsView = (RecyclerView) find(R.id.top_tabs);

        // Tab items get wrap-content size in both directions, so each tab is as wide as its text.
        tabsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.WRAP_CONTENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });

        tabAdapter = new StringCategoryAdapter(this);
        tabsView.setAdapter(tabAdapter);

        tabAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Logger.d("click==============================");
                // The click body runs only when AppUtils.isFrameEnabled returns true for this
                // view's hash code and 1000; the tracking call below runs either way.
                if (AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                    String data = (String) v.getTag(R.id.style_click_wrap_data);
                    // The position tag is set by StringCategoryAdapter.ViewHolder.bindData.
                    int position = (Integer) v.getTag(R.id.style_click_position);

                    // The reported position is one-based: tab 0 reports 1.
                    reportTrackPositionRelative(position + 1);

                    selectTab(position);

                    showPage(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        newTopView = find(R.id.new_top);
        // Posted so it runs once the strip is attached. The top margin is changed on the existing
        // layout params object, which does not relayout by itself, so requestLayout follows.
        tabsView.post(new Runnable() {
            @Override
            public void run() {
                ReadingPanelMargins.updateCutoutInsets(FavoritesActivity.this);
                ((ViewGroup.MarginLayoutParams) newTopView.getLayoutParams()).topMargin = SmartBarUtils.getNavigationBarPaddingTop(FavoritesActivity.this);
                newTopView.requestLayout();
            }
        });

        // The resource is split on commas, so the order of its entries must match TAB_0 to TAB_3.
        String tabTitles = getResources().getString(R.string.label_history_bookmark);
        String[] strings = tabTitles.split(",");
        tabAdapter.setDataArray(new ArrayList<>(Arrays.asList(strings)));

        // Only highlights the tab; onCreate shows the page afterwards through showRequestedView.
        selectTab(getIntent().getIntExtra(KEY_SHOW_VIEW, TAB_0));

        find(R.id.new_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void showRequestedView() {
        int requestedView = getIntent().getIntExtra(KEY_SHOW_VIEW, TAB_0);
        showPage(requestedView);
    }

    /**
     * Sends a Click report with a code picked per tab, or an empty code for an index outside TAB_0
     * to TAB_3. The whole adapter is then redrawn so the old tab's highlight is cleared too.
     */
    private void selectTab(int tab) {
        String position;
        switch (tab) {
            case TAB_1:
                position = "20010210";
                break;
            case TAB_0:
                position = "20010209";
                break;
            case TAB_2:
                position = "20010208";
                break;
            case TAB_3:
                position = "20010211";
                break;
            default:
                position = "";
                break;
        }
        ReportSender.report("Click", "", position);

        // Update the tab list
        tabAdapter.setSelectPosition(tab);
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Hides every cached panel, then attaches the requested one. The first visit stores the panel
     * in its tabN field; later visits call show again after getPage has already done so.
     */
    private void showPage(int page) {
        dispatchLifecycle(LifecycleEvent.hide);
        BasePanel panel = getPage(page);

        // for tabs on top
        switch (page) {
            // The switch only stores or re-shows the tabN fields; an index outside TAB_0 to TAB_3
            // stores nothing here.
            case TAB_0:
                if (tab0Page == null) {
                    tab0Page = panel;
                } else {
                    tab0Page.show();
                }
                break;
            case TAB_1:
                if (tab1Page == null) {
                    tab1Page = panel;
                } else {
                    tab1Page.show();
                }
                break;
            case TAB_2:
                if (tab2Page == null) {
                    tab2Page = panel;
                } else {
                    tab2Page.show();
                }
                break;
            case TAB_3:
                if (tab3Page == null) {
                    tab3Page = panel;
                } else {
                    tab3Page.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favorites_layout);
        initData();
        initView();
        // Runs after initView because getPage needs contentFrame.
        showRequestedView();
    }

    @Override
    protected void onDestroy() {
        // Panels get Destroy before the activity's own teardown.
        dispatchLifecycle(LifecycleEvent.Destroy);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back finishes the activity directly; result becomes true so the default key handling
            // is skipped.
            case android.view.KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;
        }

        if (!result)
            result = super.onKeyDown(keyCode, event);

        return result;
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only the first two tab panels take menu selections, and TAB_0's wins when both report
        // visible.
        if (null != tab0Page && tab0Page.isVisible()) {
            result = tab0Page.onMenuItemSelected(item);
        } else if (null != tab1Page && tab1Page.isVisible()) {
            result = tab1Page.onMenuItemSelected(item);
        }

        if (!result)
            result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatchLifecycle(LifecycleEvent.Pause);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared on every prepare so only the visible panel's items appear.
        menu.clear();

        boolean result = false;

        if (null != tab0Page && tab0Page.isVisible()) {
            result = tab0Page.onCreateOptionsMenu(menu);
        } else if (null != tab1Page && tab1Page.isVisible()) {
            result = tab1Page.onCreateOptionsMenu(menu);
        }

        if (!result)
            result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every cached panel receives this, hidden ones included, not just the one on screen.
        dispatchLifecycle(LifecycleEvent.Resume);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchLifecycle(LifecycleEvent.Stop);
    }

    /**
     * Forwards to every cached panel. Resume maps to onStart, finish to onAttach, and show to
     * show.
     */
    public void dispatchLifecycle(LifecycleEvent event) {
        BasePanel panel;
        for (BasePanel basePage : pagesByClass.values()) {
            panel = basePage;
            if (null != panel) {
                switch (event) {
                    case Resume:
                        panel.onStart();
                        break;
                    case Pause:
                        panel.onPause();
                        break;
                    case Stop:
                        panel.onStop();
                        break;
                    case Destroy:
                        panel.onDestroy();
                        break;
                    case finish:
                        panel.onAttach();
                        break;
                    case show:
                        panel.show();
                        break;
                    case hide:
                        panel.hide();
                        break;
                }
            }
        }
    }

    /**
     * Returns the cached panel for a tab, creating it with the intent extras on first use. When
     * the panel has a view, it replaces everything in contentFrame and gets show and onResume on
     * every call. A type outside TAB_0..TAB_3 leaves clsPanel null.
     */
    public BasePanel getPage(int type) {
        Class<? extends BasePanel> clsPanel = null;
        BasePanel basePage = null;

        switch (type) {
            case TAB_0:
                clsPanel = HistoryFragment.class;
                break;
            case TAB_1:
                clsPanel = BookMarkFragment.class;
                break;
            case TAB_2:
                clsPanel = PersonalFavoriteFragment.class;
                break;
            case TAB_3:
                clsPanel = FootMarkFragment.class;
                break;
        }

        // A panel is created with the intent's extras, not with a saved instance state, and stored
        // before use so later calls reuse it.
        basePage = pagesByClass.get(clsPanel);
        if (null == basePage) {
            basePage = PanelFactory.createPanel(clsPanel, this, getIntent().getExtras());
            pagesByClass.put(clsPanel, basePage);
        }

        if ((basePage != null) && (basePage.getView() != null) && contentFrame != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            // The frame holds one panel at a time, so the old view is removed before the new one
            // is added.
            contentFrame.removeAllViews();
            contentFrame.addView(basePage.getView(), params);
            basePage.show();
            basePage.onResume();
        }

        return basePage;
    }
}
