/*
 * Runs the search screen: keystrokes in the input field drive debounced suggestion requests, and a
 * submitted keyword loads a result page into the style layout. SearchTextWatcher sends each edit
 * to onInputChanged, which switches which panel is visible and calls onKeywordChanged; that posts
 * a delayed MSG_SEARCH to the handler, which calls requestSuggestions. The suggestion response
 * goes to searchResultListener, which merges local bookshelf matches with server items into
 * historyAdapter. Any path that submits a search (IME search, right button, list rows, hot and
 * history tags, intent keyword) ends in performSearch. onCreate must run initData before initView,
 * because initView wires the ZoneConfig, data manager and adapter created there into the views;
 * onDestroy releases them.
 */
package com.tormelin.zone.search;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.AnalyticsHelper;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.StatusBarHelper2;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.util.ActivityUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.request.UrlHelper;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style3;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style4;
import com.tormelin.netprotocol.ProtocolData.Response_105;
import com.tormelin.netprotocol.ProtocolData.Response_8001;
import com.tormelin.netprotocol.ProtocolData.TagItem;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.os.ViewUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.adapter.creator.widget.FlowLayout;
import com.tormelin.zone.adapter.creator.widget.TagAdapter;
import com.tormelin.zone.adapter.creator.widget.TagFlowLayout;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.search.SearchResultAdapter.BookShelfHolder;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.ZoneConfig;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 搜索Activity
 */
public class SearchActivity extends BaseStyleActivity implements SearchConstants {
    @SuppressWarnings("WeakerAccess")
    private ImageView backButton;
    /**
     * Shown only while the input holds text; tapping it clears the input through
     * clearClickListener.
     */
    private View clearView;
    @SuppressWarnings("WeakerAccess")
    private EditText inputView;
    /**
     * Gets freeSearchClickListener attached again on every input change, in setClearVisible.
     */
    private TextView rightButton;

    /**
     * Handed to styleLayout in initView; onDestroy calls forceGc on it and drops the reference.
     */
    private ZoneConfig styleViewBuilder;
    /**
     * Created in initData and shared by the zone config request, the hot-word load, suggestion
     * requests and styleLayout. onDestroy sets it to null, and requestSuggestions checks for that,
     * so a suggestion message that fires late does nothing.
     */
    private com.tormelin.common.data.NetDataManager dataPullover;
    private IDrawablePullover drawablePullover;

    /**
     * what code for the debounced suggestion request; its obj is a KeywordMessage.
     */
    private static final int MSG_SEARCH = 10001;
    /**
     * what code for a delayed finish() queued by closeDelayedListener.
     */
    private static final int MSG_FINISH = 10000;

    private int itemHeightPx; // 列表项高度
    /**
     * Worked out once in initData from the screen height; the adapter lists are padded to this
     * many rows.
     */
    private int visibleRowCount; // 界面可见项数
    /**
     * Holds the current keyword plus two sections, history or shelf items and store items. Its
     * keyword decides whether an incoming suggestion response is still current.
     */
    private SearchResultAdapter historyAdapter;
    private StyleLayout styleLayout;

    /**
     * getCurrentKeyword treats a hint equal to this string, or to specifyHint, as "no keyword".
     */
    private String defaultHint;
    private String specifyHint;

    /**
     * In activity-group mode it is a layout inflated but never set as content, and the
     * findViewById override searches inside it. Otherwise it is the root found after
     * setContentView.
     */
    private ViewGroup rootView;

    TextWatcher textWatcher;

    private View topBar;
    private SearchPanel searchPanel;

    // 热门搜索与搜索历史面板，点击搜索后隐藏
    private View hotPanel;

    private View nestBar;
    // 搜索的历史和模糊匹配
    private ListView historyList;

    /**
     * Holders the adapter has reported through selectionListener, which dispatchTouchEvent resets
     * when a tap lands outside them. It is a SoftReference, so get() can return null after the
     * collector clears it, and every reader checks for that.
     */
    SoftReference<List<BookShelfHolder>> selectedItems;

    private boolean ready = false;

    /**
     * Delivers MSG_SEARCH and MSG_FINISH on the thread that created the activity; onCreate also
     * posts the delayed applyInitialKeyword through it.
     */
    private Handler handler = new SearchHandler(this);

    /**
     * Holds the activity only through a WeakReference, so a delayed message still queued cannot
     * keep the activity reachable. If the activity has been collected, the message is dropped.
     */
    private static final class SearchHandler extends Handler {
        private final WeakReference<SearchActivity> activityRef;

        public SearchHandler(SearchActivity activity) {
            activityRef = new WeakReference<SearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SEARCH:
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof KeywordMessage) {
                        // Reached 300 ms after the last non-empty edit, because onKeywordChanged
                        // removes any pending MSG_SEARCH before queuing a new one.
                        activity.requestSuggestions(((KeywordMessage) obj).keyword);
                    }
                    break;
                case MSG_FINISH:
                    activity.finish();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Registered in onResume and removed in onPause, so hints only arrive while the screen is in
     * the foreground. The interval argument is ignored.
     */
    private HotWordManager.HintListener hintListener = new HotWordManager.HintListener() {

        @Override
        public void onHint(final String hint, int interval) {
            if (inputView != null) {
                // Posting to the view runs setHint on the UI thread whichever thread calls onHint;
                // the null check runs again inside the Runnable because the view may be gone by
                // then.
                inputView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (inputView != null) {
                            inputView.setHint(hint);
                        }
                    }
                });

            }
        }

    };

    /**
     * Keeps selectedItems in step with the adapter's reports. Duplicates are ignored, and a list
     * cleared by the collector is rebuilt holding only the new holder.
     */
    private SearchSelectionListener selectionListener = new SearchSelectionListener() {

        @Override
        public void onAttach(BookShelfHolder holder) {
            // Example: after the soft reference is cleared, attaching holder H gives a fresh list
            // holding only H.
            if (selectedItems == null || selectedItems.get() == null) {
                selectedItems = new SoftReference<List<BookShelfHolder>>(new ArrayList<BookShelfHolder>());
                selectedItems.get().add(holder);
            } else {
                boolean isNew = true;
                // Duplicates are found by identity (==), not equals.
                for (BookShelfHolder h : selectedItems.get()) {
                    if (h == holder) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    selectedItems.get().add(holder);
                }
            }
        }

        @Override
        public void onDetach(BookShelfHolder holder) {
            if (selectedItems != null && selectedItems.get() != null) {
                // List.remove(Object) matches by equals and removes only the first match; holders
                // that are not in the list are ignored.
                selectedItems.get().remove(holder);
            }
        }
    };

    /**
     * Wraps the keyword so handleMessage can check the type of msg.obj before using it.
     */
    private class KeywordMessage {
        public String keyword;

        public KeywordMessage(String keyword) {
            this.keyword = keyword;
        }
    }

    /**
     * Only afterTextChanged acts. Text set from code (setInputText, setText in performSearch and
     * the tag listeners) also goes through it, so every such call updates the panels and schedules
     * a suggestion request.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            onInputChanged(s);
        }
    }

    /**
     * Only reports the click to the auto-track helper; it is attached to the root inflated in
     * activity-group mode.
     */
    private View.OnClickListener trackingClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Returns null for an empty keyword. getExtra then yields null and searchResultListener drops
     * the response.
     */
    private Bundle buildKeywordBundle(String keyword) {
        Bundle extras = null;
        if (!TextUtils.isEmpty(keyword)) {
            extras = new Bundle();
            extras.putString("keyword", keyword);
        }

        return extras;
    }

    /**
     * Attach object for a suggestion request; its extras carry the keyword as typed, so the
     * response can be matched to the input that asked for it.
     */
    private static class KeywordRequest extends DataResult {

        public KeywordRequest(int flag) {
            super(flag);
        }

        public static KeywordRequest create(int flag, Bundle extras) {
            KeywordRequest request = new KeywordRequest(flag);
            request.extras = extras;
            return request;
        }

        public Bundle extras;

        /**
         * Returns null when there are no extras or the key is empty, rather than throwing.
         */
        public String getExtra(String key) {
            if (extras != null && !TextUtils.isEmpty(key)) {
                return extras.getString(key);
            }

            return null;
        }
    }

    /**
     * Builds the suggestion list from a 5002 response. Stale or failed responses are dropped, then
     * the two sections are filled: local shelf matches and server store items.
     */
    private com.tormelin.common.data.DataListener<Response_8001> searchResultListener = new com.tormelin.common.data.DataListener<Response_8001>() {

        @Override
        public void onPulled(int anyPostion, Response_8001 response, DataResult attachData) {
            // Only a response for position 5002 with resultState 10000 and a KeywordRequest attach
            // gets past this point.
            if (anyPostion != 5002 || response == null ||
                    response.resultState != 10000 ||
                    attachData == null || !(attachData instanceof KeywordRequest)) {
                return;
            }

            final KeywordRequest keywordRequest = (KeywordRequest) attachData;

            // 判断本地记录和返回的结果是否匹配
            if (keywordRequest.flag != 5002) {
                return;
            }

            // Stale-response guard. If "ab" is requested and the user then types "abc", the
            // adapter keyword becomes "abc" first, so the late "ab" response fails equals and is
            // discarded.
            String keyword = keywordRequest.getExtra("keyword");
            if (historyAdapter == null || TextUtils.isEmpty(keyword) ||
                    !keyword.equals(historyAdapter.getKeyword())) {
                return;
            }

            ArrayList<PortalForm> list = response.formList;
            if (list == null || list.isEmpty()) {
                return;
            }

            ArrayList<SearchData> datas = new ArrayList<SearchData>();
            {
                String groupHeader = getString(R.string.bookshelf_group);

                // Searches the chapter database for the keyword and groups the hits under the
                // bookshelf header.
                LinkedList<SearchData> shelfList = SearchHelper.buildShelfItems(
                        DatabaseManager.getChapterDatabase().searchByKeyword(keyword), groupHeader);
                if (shelfList != null && !shelfList.isEmpty()) {
                    ReadingDatabase db = DatabaseManager.getShelfDatabase();
                    for (SearchData searchData : shelfList) {
                        Object obj = searchData.data;
                        // Each bookshelf hit gets its reading-history record, looked up by book
                        // name first, then by path; with neither, the record is null.
                        if (obj instanceof BookshelfManager.BookshelfItem) {
                            BookshelfManager.BookshelfItem bookitem = (BookshelfManager.BookshelfItem) obj;

                            if (bookitem != null) {
                                if (!StringUtil.isEmpty(bookitem.name)) {
                                    searchData.favoriteItem = db.getHistoryRecordByBook(bookitem.name);
                                } else if (!StringUtil.isEmpty(bookitem.path)) {
                                    searchData.favoriteItem = db.getHistoryRecord(bookitem.path);
                                } else {
                                    searchData.favoriteItem = null;
                                }
                            }
                        }
                    }

                    // Set only when there are shelf matches; otherwise the history section keeps
                    // the null that onKeywordChanged set.
                    historyAdapter.setHistoryItems(shelfList);
                }
            }
            {
                // Scans the server forms. The texts of a style-3 form become the suggestion words,
                // and a style-4 form becomes hotForm. If several forms share a style, the last
                // usable one wins.
                String groupHeader = getString(R.string.bookstore_goup);
                String[] textArray = null;
                PortalForm hotForm = null;

                for (PortalForm portalForm : list) {
                    if (portalForm == null) {
                        continue;
                    }

                    if (portalForm.style == 3) {
                        ArrayList<PortalItem_BaseStyle> itemList = portalForm.dataItemList;
                        if (itemList == null || itemList.isEmpty()) {
                            continue;
                        }

                        int itemCount = itemList.size();
                        // The array is sized to the item list, so any entry that is not
                        // PortalItem_Style3 stays null in it.
                        textArray = new String[itemCount];
                        for (int i = 0; i < itemCount; i++) {
                            PortalItem_BaseStyle baseItem = itemList.get(i);
                            if (baseItem != null && baseItem instanceof PortalItem_Style3) {
                                PortalItem_Style3 item = (PortalItem_Style3) baseItem;
                                textArray[i] = item.left;
                            }
                        }
                    } else if (portalForm.style == 4) {
                        hotForm = portalForm;
                    }
                }

                ArrayList<SearchData> itemList = SearchHelper.buildSearchPageItems(null, textArray, hotForm, groupHeader);
                if (itemList != null && !itemList.isEmpty()) {
                    datas.addAll(itemList);
                }
            }

            // Pads the store section to visibleRowCount rows before the list is redrawn.
            historyAdapter.setStoreItems(SearchHelper.padItemList(datas, visibleRowCount));
            historyAdapter.notifyDataSetChanged();

            // Reports exposure for the suggestion list once it holds the new rows.
            trackListExposure();
        }

        @Override
        public void onException(int anyPostion, int index, DataResult attachData, Throwable e) {
            DataListenerHelper.notifyException(this, anyPostion, index, attachData, e);
        }

        @Override
        public void onError(int anyPostion, int index, DataResult attachData) {
        }

    };

    private StyleLayout.StyleLoadListener styleListener = new StyleLayout.StyleLoadListener() {

        @Override
        public void onLoadStart(Response_8001 data) {
        }

        @Override
        public void onLoadComplete(Response_8001 data) {
        }

    };

    /**
     * Hides the keyboard, then routes the clicked query. A query that does not parse as an action,
     * or whose action is "readbyte", opens a style activity with the passed-through URL.
     * "readuserdo" goes to startReaduserdo with the layout's arguments and click handler. Any
     * other action goes to the generic dispatcher. The last two branches run only while
     * styleLayout exists.
     */
    private SuperStyleView.StyleClickListener styleClickListener = new SuperStyleView.StyleClickListener() {
        @Override
        public void onStyleClick(NdDataConst.FormStyle style, String query, View view, Bundle extras) {
            AppUtils.hideKeyboard(inputView);
            if (!TextUtils.isEmpty(query)) {
                NdAction.ActionData data = NdAction.ActionData.parse(query);
                if (data == null || "readbyte".equals(data.getAction())) {
                    Bundle bundle = new Bundle();
                    String url = ZoneConfig.passThrough(query);
                    bundle.putString("code_visit_url", url);

                    // SINGLE_TOP plus REORDER_TO_FRONT brings a running instance of the target
                    // activity forward instead of stacking a new one.
                    AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(
                            SearchActivity.this, AppUtils.getStyleActivityClass(url),
                            bundle,
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else if (styleLayout != null) {
                    if ("readuserdo".equals(data.getAction())) {
                        NdActionDispatcher.startReaduserdo(
                                SearchActivity.this, query, null, styleLayout.getArguments(),
                                styleLayout.clickHandler);
                    } else {
                        NdActionDispatcher.create(SearchActivity.this)
                                .dispatch(null, query, null, null, true);
                    }
                }
            }
        }
    };

    /**
     * Acts on the clicked row's type. Type 0 clears search history and leaves only padding rows.
     * 1048832 and 1114368 toggle the adapter's expand state. 4352 dispatches the href of its
     * PortalItem_Style4. 4096 and 4097 carry a keyword string that is searched. Rows of other
     * types are only tracked.
     */
    private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SearchData item = (SearchData) parent.getItemAtPosition(position);
            int type = item.type;

            switch (type) {
                case 0:
                    SearchHelper.clearSearchHistory();

                    if (historyAdapter != null) {
                        historyAdapter.setStoreItems(SearchHelper.padItemList(null, visibleRowCount));
                        historyAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1048832:
                case 1114368:
                    if (historyAdapter != null) {
                        historyAdapter.toggleExpand();
                    }
                    break;
                case 4352:
                    PortalItem_Style4 dataItem = (PortalItem_Style4) item.data;
                    NdActionDispatcher.create(SearchActivity.this)
                            .dispatch(null, dataItem.href, null, null, true);

                    break;
                case 4096:
                case 4097:
                    String keyword = (String) item.data;

                    // The click position is the intent's track position plus 500; for example,
                    // 1000 reports 1500.
                    long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(SearchActivity.this) + 500L;
                    String positionJSON = TrackPositionHelper.buildPositionModuleJson(trackPosition, keyword);
                    AnalyticsReporter.reportClickPosition(positionJSON);

                    // Must come before performSearch, which reads the keyword back from the input.
                    // The text change also rebuilds the list through the watcher before the search
                    // switches to the results.
                    setInputText(keyword);
                    performSearch();
                    break;
            }

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Reported before the input is cleared, because clearing changes what
            // getCurrentKeyword returns (it then falls back to the hint).
            long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(SearchActivity.this) + 400L;
            String positionJSON = TrackPositionHelper.buildPositionModuleJson(trackPosition, getCurrentKeyword());
            AnalyticsReporter.reportClickPosition(positionJSON);

            // Empty text makes the watcher hide the clear button and the suggestion list and show
            // the hot panel again.
            setInputText("");

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Hides the keyboard first, then finishes after 150 ms through MSG_FINISH instead of at once.
     */
    private View.OnClickListener closeDelayedListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            AppUtils.hideKeyboard(inputView);

            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_FINISH, 150L);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener freeSearchClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Reports the label event, then the click at the intent's track position plus 300,
            // then runs the search.
            AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "SC-SS-001", "书城-书城搜索-自由搜索");

            long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(SearchActivity.this) + 300L;
            String positionJSON = TrackPositionHelper.buildPositionModuleJson(trackPosition, getCurrentKeyword());
            AnalyticsReporter.reportClickPosition(positionJSON);

            performSearch();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The search action submits; unspecified, next and go are consumed without doing anything. Any
     * other action returns false and is left to the default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            boolean handled = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_GO:
                    handled = true;
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    // Writes the current keyword back into the input, so an empty input with a
                    // non-default hint is filled with that hint text. A null keyword sets empty
                    // text, and performSearch then returns early.
                    setInputText(getCurrentKeyword());

                    handled = true;
                    AnalyticsHelper.reportUmengEventWithLabel(SearchActivity.this, "SC-SS-001", "书城-书城搜索-自由搜索");

                    long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(SearchActivity.this) + 300L;
                    String positionJSON = TrackPositionHelper.buildPositionModuleJson(trackPosition, getCurrentKeyword());
                    AnalyticsReporter.reportClickPosition(positionJSON);

                    performSearch();
                    break;
            }

            return handled;
        }

    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };

    /**
     * hasFocus here means only "input is non-empty". Non-empty shows the clear button and the
     * suggestion list; empty shows the hot panel. The result layout is hidden either way, so
     * performSearch has to show it again after it sets text.
     */
    private void onInputChanged(Editable editable) {
        boolean hasFocus = false;

        if (editable != null && editable.length() > 0) {
            hasFocus = true;
        }

        setClearVisible(hasFocus);
        onSearchStateChanged(hasFocus);
        historyList.setVisibility(hasFocus ? View.VISIBLE : View.GONE);

        setListVisible(false);
        searchPanel.setPanelVisible(hasFocus);

        // A null Editable is passed on as the empty keyword.
        onKeywordChanged(editable != null ? editable.toString() : "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        defaultHint = getResources().getString(R.string.hite_search);
        specifyHint = getResources().getString(R.string.hite_search_specify);

        // Runs 300 ms later, after initView has created inputView and the panels, so the intent
        // keyword can be typed in and searched.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyInitialKeyword();
            }
        }, 300L);

        // In activity-group mode the layout is inflated without being set as content. If inflating
        // throws, it falls back to the normal setContentView path.
        if (isInChangduActivityGroup()) {
            try {
                rootView = (ViewGroup) View.inflate(this, R.layout.layout_search, null);
                rootView.setOnClickListener(trackingClickListener);
            } catch (Exception e) {
                e.printStackTrace();
                setContentView(R.layout.layout_search);
                rootView = (ViewGroup) this.findViewById(R.id.root_view_id);
            }
        } else {
            setContentView(R.layout.layout_search);
            rootView = (ViewGroup) this.findViewById(R.id.root_view_id);
        }

        // 初始化runtime data
        initData();

        // 初始化view
        initView();

        // Needs searchPanel from initView; an empty prefix loads the whole saved history into the
        // tag panel.
        searchPanel.setHistory(SearchHelper.getSearchHints(""));
        // The first load passes false, which allows one retry on error.
        loadHotWords(false);

        // Shows the keyboard here; applyInitialKeyword later clears focus if the intent carries a
        // keyword.
        AppUtils.showKeyboard(this, inputView, true);
    }

    /**
     * Loads the hot-word tags (request 105) into searchPanel, showing the loading view and
     * spinning the refresh icon until a callback stops them. The cache path and securityCheck go
     * to the data manager. Both onError and onPulled hide the loading view and stop the animation;
     * only onPulled with resultState 10000 replaces the tags.
     */
    @SuppressWarnings("WeakerAccess")
    public void loadHotWords(final boolean securityCheck) {
        searchPanel.loadingView.setVisibility(View.VISIBLE);

        NetWriter netWriter = new NetWriter();
        String url = netWriter.url(105);

        // Cache file for the hot-word response, under the app's writable storage.
        String nopath = StorageUtils.getWritablePath("download/__HOT_WORDS");

        searchPanel.refreshView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
        dataPullover.submitPullIfExpired(DataSourceType.ACT,
                105,
                url, Response_105.class, null, nopath,
                new DataListener<Response_105>() {
                    @Override
                    public void onError(int logic, int code, DataResult attach) {
                        searchPanel.loadingView.setVisibility(View.GONE);
                        // An error reloads once with securityCheck set to true. An error on that
                        // reload does not trigger another one.
                        if (!securityCheck) {
                            loadHotWords(true);
                        }
                        searchPanel.refreshView.clearAnimation();
                    }

                    @Override
                    public void onException(int anyPostion, int index, DataResult attachData, Throwable e) {
                        DataListenerHelper.notifyException(this, anyPostion, index, attachData, e);
                    }

                    @Override
                    public void onPulled(int anyPostion, Response_105 responseData, DataResult attach) {
                        searchPanel.loadingView.setVisibility(View.GONE);
                        if (responseData.resultState == 10000) {
                            // Any other resultState keeps the tags already shown.
                            searchPanel.setHotTags(responseData.tagNameList);
                        }
                        searchPanel.refreshView.clearAnimation();
                    }
                }, securityCheck);
    }

    /**
     * Goes through the text watcher like any edit, so it also switches panels and schedules a
     * suggestion request.
     */
    private void setInputText(String keyword) {
        if (inputView != null) {
            inputView.setText(keyword);
        }
    }

    /**
     * 执行搜索
     */
    private void performSearch() {
        // A blank keyword does nothing: "   " trims to empty and returns here.
        String keyword = getCurrentKeyword();
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }

        final EditText inputView = this.inputView;

        // Setting the same text again runs the watcher, which shows the suggestion list and hides
        // the results; the lines below then reverse that.
        inputView.setText(keyword);
        // Puts the cursor after the last character.
        inputView.setSelection(keyword.length());

        onSearchStateChanged(!TextUtils.isEmpty(keyword));
        AppUtils.hideKeyboard(inputView);

        // Hides the hot panel and the suggestion list (setHistoryVisible(true) sets it GONE) and
        // shows the result layout.
        hotPanel.setVisibility(View.GONE);
        setHistoryVisible(true);
        setListVisible(true);

        loadSearchPage(keyword);

        // Refreshes the history tags, since loadSearchPage has just saved this keyword.
        searchPanel.setHistory(SearchHelper.getSearchHints(""));
    }

    /**
     * Saves the keyword to history, then loads request 5001 into styleLayout with the keyword as
     * "searchkey". History keeps the typed form; when the stories-product flag is set, only the
     * sent copy passes through CryptoHelper.decrypt.
     */
    private void loadSearchPage(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        SearchHelper.saveSearchHistory(keyword);
        if (styleLayout != null) {
            if (ResourceUtil.getBoolean2(R.bool.is_stories_product)) {
                keyword = CryptoHelper.getInstance().decrypt(keyword);
            }

            NetWriter netWriter = new NetWriter();

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The VIP-area flag and the track position (plus 600) are copied from the
                // launching intent into the request.
                if (bundle.containsKey("isviparea")) {
                    Object entranceType = bundle.get("isviparea");
                    netWriter.appendObject("isviparea", entranceType);
                }
                if (bundle.containsKey("track_position")) {
                    netWriter.appendObject("pos", (bundle.getLong("track_position")) + 600L);
                }
            }


            String url = netWriter.url(5001);
            Bundle extras = new Bundle();
            // A null filter clears any filter a previous applyFilter put into the arguments.
            extras.putSerializable("args_filter", null);
            extras.putString("searchkey", keyword);

            // 加载到搜索列表
            styleLayout.setArguments(extras);
            // Arguments must be set before the push so the layout loads with this keyword.
            styleLayout.pushUrlWithFlags(url, true, false, false, true);
        }
    }

    private void onSearchStateChanged(boolean hasFocus) {

    }

    /**
     * 输入关键字改变后的模糊匹配
     */
    private void onKeywordChanged(final String keyword) {
        if (historyAdapter == null) {
            return;
        }

        historyAdapter.setKeyword(keyword);

        // The default rows are the saved history items; a clear row is added only when the keyword
        // is empty and there is history to clear.
        ArrayList<SearchData> typeItems = SearchHelper.toItemList(4097, null);
        final boolean isEmpty = TextUtils.isEmpty(keyword);
        if (isEmpty && typeItems != null && !typeItems.isEmpty()) {
            typeItems.add(SearchHelper.createClearItem());
        }
        // Drops the shelf section until the next matching response fills it.
        historyAdapter.setHistoryItems(null);
        historyAdapter.setStoreItems(SearchHelper.padItemList(typeItems, visibleRowCount));
        historyAdapter.notifyDataSetChanged();

        // Debounce: with a, b, c typed within 300 ms, each edit removes the pending message, so
        // only "abc" is requested. An empty keyword queues nothing, and a message already queued
        // for an older keyword is dropped by the keyword guard when its response arrives.
        if (!isEmpty && handler != null) {
            handler.removeMessages(MSG_SEARCH);
            Message message = handler.obtainMessage(MSG_SEARCH, new KeywordMessage(keyword));
            handler.sendMessageDelayed(message, 300L);
        }
    }

    // 搜索提示
    @SuppressWarnings("WeakerAccess")
    private void requestSuggestions(String keyword) {

        if (dataPullover == null) {
            return;
        }

        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        NetWriter netWriter = new NetWriter();
        // Keeps the text as typed for the match bundle, because the adapter keyword the response
        // is checked against is the typed text, not the transformed one.
        final String typedKeyword = keyword;

        if (ResourceUtil.getBoolean2(R.bool.is_stories_product)) {
            keyword = CryptoHelper.getInstance().decrypt(keyword);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("isviparea")) {
                Object entranceType = bundle.get("isviparea");
                netWriter.appendObject("isviparea", entranceType);
            }
            if (bundle.containsKey("track_position")) {
                // The suggestion request's position is the intent track position plus 500, the
                // same offset used for the list's exposure and clicks.
                netWriter.appendObject("pos", (bundle.getLong("track_position")) + 500L);
            }
        }

        String url = netWriter.url(5002);

        Bundle extras = buildKeywordBundle(typedKeyword);
        String cacheName = dataPullover.buildCacheName(DataSourceType.ACT,
                5002,
                null, null,
                Response_8001.class);

        KeywordRequest request = KeywordRequest.create(5002,
                extras);
        byte[] body;
        try {
            // If building the body throws, the request is still sent with a null body.
            body = UrlHelper.buildQuery(new UrlHelper.UrlParam("Keyword", keyword));
        } catch (Throwable t) {
            t.printStackTrace();
            body = null;
        }

        dataPullover.submitPullWithBytes(DataSourceType.ACT,
                5002,
                url, Response_8001.class, request,
                cacheName, searchResultListener, body);
    }

    private void initData() {
        // Example: with 1920 px, a 60 px status bar, a title height of 294 px and an item height
        // of 165 px, visibleRowCount = (1920 - 60 - 294) / 165 = 1566 / 165 = 9 (integer
        // division).
        int windowsHeight = getResources().getDisplayMetrics().heightPixels;
        // For one device model, 60 px is subtracted from the screen height before the row count is
        // worked out.
        if (android.os.Build.MODEL.equals("Kindle Fire")) {
            windowsHeight -= 60;
        }

        int statusBarHeight = StatusBarHelper2.getStatusBarHeight(this);
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        int titleHeight = (int) (AppUtils.applyDimension(1, 98.0F) + 0.5);

        // 列表项高度
        itemHeightPx = (int) (AppUtils.applyDimension(1, 55.0F) + 0.5);
        visibleRowCount = (windowsHeight - statusBarHeight - titleHeight) / itemHeightPx;

        styleViewBuilder = new ZoneConfig();
        dataPullover = new com.tormelin.common.data.NetDataManager();
        drawablePullover = DrawablePulloverHolder.getPuller();
        // Starts the zone config request on the shared data manager.
        ZoneConfig.requestZoneConfig(dataPullover, false, null);

        historyAdapter = new SearchResultAdapter(this);
        // The adapter reports holders to selectionListener, which fills selectedItems.
        historyAdapter.setResultListener(selectionListener);
    }

    private void initView() {
        styleLayout = (StyleLayout) findViewById(R.id.style_content);
        topBar = findViewById(R.id.topBar);
        nestBar = findViewById(R.id.nestBar);
        hotPanel = findViewById(R.id.hotPanel);
        historyList = (ListView) this.findViewById(R.id.searchHistory);

        styleLayout = (StyleLayout) this.findViewById(R.id.style_content);
        // styleLayout gets the builder, data manager and image loader from initData, so initData
        // must already have run.
        styleLayout.setStyleViewBuilder(styleViewBuilder);
        styleLayout.setLoadListener(styleListener);
        styleLayout.setDataPullover(dataPullover);
        styleLayout.setDrawablePullover(drawablePullover);
        styleLayout.setOnStyleClickListener(styleClickListener);
        styleLayout.setModelCode(3);

        try {
            // Stored as a string tag; if reading the intent position throws, the tag is left
            // unset.
            long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(SearchActivity.this) + 600L;
            styleLayout.setTag(R.id.style_click_track_position, "" + trackPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        historyList.setDivider(getResources().getDrawable(R.color.uniform_line));
        // A zero height hides the divider even though a drawable is set.
        historyList.setDividerHeight(0);
        historyList.setOnItemClickListener(historyItemClickListener);
        historyList.setAdapter(historyAdapter);

        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Exposure is reported only when scrolling stops, not on every scroll frame.
                if (SCROLL_STATE_IDLE == scrollState) {
                    trackListExposure();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        backButton = (ImageView) this.findViewById(R.id.common_back);
        backButton.setImageDrawable(SkinManager.getInstance().getDrawable("btn_topbar_back_selector"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Reports at the intent track position plus 200 before finishing.
                long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(SearchActivity.this) + 200L;
                String positionJSON = TrackPositionHelper.buildPositionModuleJson(trackPosition, getCurrentKeyword());
                AnalyticsReporter.reportClickPosition(positionJSON);

                finish();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        clearView = findViewById(R.id.clear);
        clearView.setOnClickListener(clearClickListener);
        rightButton = (TextView) this.findViewById(R.id.right);
        rightButton
                .setTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));

        inputView = (EditText) this.findViewById(R.id.input);

        // For one device model the input starts with the specific hint.
        if ("GT-I9200".equalsIgnoreCase(Build.MODEL)) {
            inputView.setHint(R.string.hite_search_specify);
        }

        textWatcher = new SearchTextWatcher();
        inputView.addTextChangedListener(textWatcher);
        inputView.setOnEditorActionListener(editorActionListener);
        inputView.setOnFocusChangeListener(focusListener);

        // Must come after hotPanel is found; the panel looks up its own views inside it.
        searchPanel = new SearchPanel(hotPanel);
        searchPanel.setRefreshClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AnalyticsReporter.reportClickPositionTime(TrackPositionHelper.getTrackPositionFromIntent(SearchActivity.this) + 801L);

                // Passes true, so an error on this manual refresh is not retried.
                loadHotWords(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchPanel.setHotTagClickListener(new TagFlowLayout.OnTagClickListener<TagItem>() {

            @Override
            public boolean onTagClick(View view, int position, TagItem tagItem, FlowLayout parent) {
                // A tag with an action runs that action instead of searching its name.
                if (!TextUtils.isEmpty(tagItem.tagAction)) {
                    executeNdAction(tagItem.tagAction);
                } else {
                    long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(SearchActivity.this) + 800L;
                    String positionJSON = TrackPositionHelper.buildPositionModuleJson(trackPosition, tagItem.tagName);
                    AnalyticsReporter.reportClickPosition(positionJSON);

                    AnalyticsHelper.reportUmengEventWithLabel(SearchActivity.this, "SC-SS-002",
                            "书城-书城搜索-热门搜索");

                    // Setting text directly still goes through the watcher; performSearch then
                    // reads it back as the keyword.
                    inputView.setText(tagItem.tagName);
                    performSearch();
                }
                return true;
            }
        });
        searchPanel.setHistoryTagClickListener(new TagFlowLayout.OnTagClickListener<String>() {

            @Override
            public boolean onTagClick(View view, int position, String historyItem, FlowLayout parent) {
                // History-tag clicks report at the intent track position plus 900.
                long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(SearchActivity.this) + 900L;
                String positionJSON = TrackPositionHelper.buildPositionModuleJson(trackPosition, historyItem);
                AnalyticsReporter.reportClickPosition(positionJSON);

                AnalyticsHelper.reportUmengEventWithLabel(SearchActivity.this, "SC-SS-003",
                        "书城-书城搜索-搜索历史");

                inputView.setText(historyItem);
                performSearch();
                return true;
            }
        });
        searchPanel.setDeleteConfirmListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SearchHelper.clearSearchHistory();

                if (historyAdapter != null) {
                    historyAdapter.setStoreItems(SearchHelper.padItemList(null, visibleRowCount));
                    historyAdapter.notifyDataSetChanged();
                }

                // setHistory hides the confirm view again and hides the delete icon once the
                // history is empty.
                searchPanel.setHistory(SearchHelper.getSearchHints(""));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The top bar background is replaced only when a skin is active; the variant with extra
        // top padding is used when the translucent bar applies.
        if (SkinManager.getInstance().isSkinWork()) {
            Drawable bgnormal;
            if (SmartBarUtils.isTranslucentApply()) {
                bgnormal = SkinManager.getInstance().getDrawable(
                        "topbar_bg_addition_padding_top");
            } else {
                bgnormal = SkinManager.getInstance().getDrawable("topbar_bg");
            }
            ViewUtils.setBackground(topBar, bgnormal);
        }

        // Runs last, after every view whose layout params it changes has been found.
        applyNavigationBarInsets();
    }

    /**
     * true hides the suggestion list and false shows it.
     */
    @SuppressWarnings("WeakerAccess")
    private void setHistoryVisible(boolean hasFocus) {
        if (this.historyList != null) {
            this.historyList.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
        }
    }

    private void setClearVisible(boolean hasFocus) {
        if (hasFocus) {
            this.clearView.setVisibility(View.VISIBLE);
        } else {
            this.clearView.setVisibility(View.GONE);
        }

        // Rebinds the right button on every call, so any other listener set on it is replaced at
        // the next edit.
        this.rightButton.setOnClickListener(freeSearchClickListener);
    }

    /**
     * Showing the results also reports exposure for the layout at the intent track position plus
     * 600; hiding reports nothing.
     */
    private void setListVisible(boolean hasResult) {
        if (styleLayout != null) {
            styleLayout.setVisibility(hasResult ? View.VISIBLE : View.GONE);
        }

        if (hasResult) {
            long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(this) + 600L;
            ExposureTracker.trackExposure(styleLayout, "" + trackPosition);
        }
    }

    /**
     * Controls the panel of hot-word and search-history tags: the two tag layouts, the loading
     * view, the refresh icon, and a delete icon that turns into a confirm view. The activity sets
     * the listeners; this class only swaps the delete and confirm views.
     */
    private static class SearchPanel {
        private TagFlowLayout hotTagLayout;
        private View loadingView;
        private TagFlowLayout historyLayout;
        private View refreshView;
        private View deleteView;
        private View deleteConfirmView;
        private View rootView;

        public SearchPanel(View view) {

            hotTagLayout = (TagFlowLayout) view.findViewById(R.id.hot);
            loadingView = view.findViewById(R.id.loading);
            hotTagLayout.setVerticalSpacing(AppUtils.getFrameDpInt(10.0F));
            hotTagLayout.setHorizontalSpacing(AppUtils.getFrameDpInt(10.0F));
            // Hot tags are limited to four lines.
            hotTagLayout.setMaxLine(4);
            historyLayout = (TagFlowLayout) view.findViewById(R.id.history);
            historyLayout.setVerticalSpacing(AppUtils.getFrameDpInt(10.0F));
            historyLayout.setHorizontalSpacing(AppUtils.getFrameDpInt(10.0F));
            refreshView = view.findViewById(R.id.iv_refresh);
            deleteView = view.findViewById(R.id.iv_delete);
            deleteConfirmView = view.findViewById(R.id.deleteConfirm);
            rootView = view;

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Uses the track position stored on the clicked view plus 901, not the
                    // intent's.
                    long trackPosition = TrackPositionHelper.getTrackPosition(v) + 901L;
                    AnalyticsReporter.reportClickPositionTime(trackPosition);
                    deleteView.setVisibility(View.GONE);
                    deleteConfirmView.setVisibility(View.VISIBLE);
                    // The confirm view goes back to the delete icon in setHistory, or in
                    // dispatchTouchEvent when a tap lands outside it.
                    deleteConfirmView.startAnimation(AnimationUtils.loadAnimation(
                            deleteConfirmView.getContext(), R.anim.show_left_anim));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        public void setHistory(String[] items) {
            if (items == null) {
                return;
            }
            // The array is copied into an ArrayList, so the adapter does not share the caller's
            // array.
            HistoryTagAdapter adapter = new HistoryTagAdapter(new ArrayList<String>(Arrays.asList(items)));
            historyLayout.setAdapter(adapter);
            deleteConfirmView.setVisibility(View.GONE);

            // An empty array shows an empty layout and hides the delete icon.
            deleteView
                    .setVisibility((items == null || items.length == 0) ?
                            View.GONE :
                            View.VISIBLE);
        }

        /**
         * 热门搜索词条的PV
         */
        @SuppressWarnings("unchecked")
        private void trackHotTagExposure() {
            try {
                long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(ActivityUtils.getActivity(rootView)) + 800L;
                ArrayList<String> exposureJSON = new ArrayList<String>();

                List tagNames = hotTagLayout.getAdapter().getDataList();

                if (tagNames != null) {
                    for (TagItem tagItem : (List<TagItem>) tagNames) {
                        exposureJSON.add(TrackPositionHelper.buildModuleJson(tagItem.tagName));
                    }

                    AnalyticsReporter.reportExposureWithTime(trackPosition, exposureJSON);
                }
            } catch (Throwable t) {
            }
        }

        public void setDeleteConfirmListener(View.OnClickListener listener) {
            deleteConfirmView.setOnClickListener(listener);
        }

        /**
         * Replaces the adapter, then reports the new tags' exposure.
         */
        public void setHotTags(List<TagItem> items) {
            HotTagAdapter adapter = new HotTagAdapter(items);
            hotTagLayout.setAdapter(adapter);

            trackHotTagExposure();
        }

        public void setHistoryTagClickListener(TagFlowLayout.OnTagClickListener<String> listener) {
            historyLayout.setOnTagClickListener(listener);
        }

        public void setHotTagClickListener(TagFlowLayout.OnTagClickListener listener) {
            hotTagLayout.setOnTagClickListener(listener);
        }

        public void setRefreshClickListener(View.OnClickListener listener) {
            refreshView.setOnClickListener(listener);
        }

        /**
         * hasInput hides the panel; clearing the input shows it again and reports the hot tags'
         * exposure.
         */
        public void setPanelVisible(boolean hasInput) {
            rootView.setVisibility(hasInput ? View.GONE : View.VISIBLE);

            if (!hasInput) {
                trackHotTagExposure();
            }
        }
    }

    public static class HistoryTagAdapter extends TagAdapter<String> {

        /**
         * Create a new data adapter.
         *
         * @param list a list of data;
         */

        public HistoryTagAdapter(List<String> list) {
            super(list);
        }

        @Override
        public View getView(FlowLayout parent, int position, String item) {
            // Builds a new grey tag view on each call; views are not reused.
            TextView textView = new TextView(parent.getContext());
            textView.setText(item);
            textView.setBackgroundResource(R.drawable.bg_form_tag_selector_grey);
            textView.setTextSize(13f);

            textView.setTextColor(textView.getContext().getResources()
                    .getColor(R.color.uniform_text_2));
            textView.setPadding(AppUtils.getFrameDpInt(11.0F), AppUtils.getFrameDpInt(7.0F),
                    AppUtils.getFrameDpInt(11.0F), AppUtils.getFrameDpInt(7.0F));
            return textView;
        }
    }

    /**
     * Builds hot tags whose background layer bg_tag is filled with the item's colour.
     */
    private static class HotTagAdapter extends TagAdapter<TagItem> {

        /**
         * Create a new data adapter.
         *
         * @param list a list of data;
         */

        public HotTagAdapter(List<TagItem> list) {
            super(list);
        }

        @Override
        public View getView(FlowLayout parent, int position, TagItem item) {
            TextView textView = new TextView(parent.getContext());
            textView.setText(item.tagName);
            textView.setBackgroundResource(R.drawable.bg_form_tag_selector);

            // The cast needs bg_form_tag_selector to resolve to a LayerDrawable; the colour is
            // applied only if its bg_tag layer is a GradientDrawable.
            LayerDrawable background = (LayerDrawable) textView.getBackground();
            Drawable drawable = background.findDrawableByLayerId(R.id.bg_tag);
            if (drawable instanceof GradientDrawable) {
                GradientDrawable shape = (GradientDrawable) drawable;
                int color = 0xFF0000FF;
                try {
                    // Integer.decode accepts "#", "0x" or decimal forms. A null value or a
                    // malformed one such as "0x80112233" (too big for an int) throws and leaves
                    // the fallback.
                    color = Integer.decode(item.tagColor);
                } catch (Throwable t) {
                }
                // Forces full opacity: "#336699" decodes to 0x336699 and is drawn as 0xFF336699.
                shape.setColor(0xFF000000 | color);
            }

            textView.setTextSize(13f);

            textView.setTextColor(textView.getContext().getResources()
                    .getColor(R.color.uniform_text_6));
            textView.setPadding(AppUtils.getFrameDpInt(11.0F), AppUtils.getFrameDpInt(7.0F),
                    AppUtils.getFrameDpInt(11.0F), AppUtils.getFrameDpInt(7.0F));
            return textView;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the layout, the builder, the data manager and the image loader, nulling each so
        // later callbacks see them as gone.
        super.onDestroy();
        if (styleLayout != null) {
            styleLayout.destroy();
        }
        if (styleViewBuilder != null) {
            styleViewBuilder.forceGc();
            styleViewBuilder = null;
        }

        if (dataPullover != null) {
            dataPullover.destroy();
            dataPullover = null;
        }

        if (drawablePullover != null) {
            drawablePullover.releaseHolderCache();
            drawablePullover.releaseResource();
            drawablePullover.destroy();
            drawablePullover = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so hint updates stop while the screen is not
        // visible.
        HotWordManager.getInstance().removeListener(hintListener);

        // Pauses the result layout after hiding the keyboard; onResume resumes it.
        AppUtils.hideKeyboard(this.inputView);
        if (this.styleLayout != null) {
            this.styleLayout.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        HotWordManager.getInstance().addListener(hintListener);

        if (this.styleLayout != null) {
            this.styleLayout.resume();
        }
    }

    /**
     * Passed to the adapter through setResultListener in initData; the activity implements it to
     * keep selectedItems.
     */
    public interface SearchSelectionListener {
        public void onAttach(BookShelfHolder holder);

        public void onDetach(BookShelfHolder holder);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw coordinates are screen-based, matching the global visible rects they are tested
        // against.
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();

        // 点击在选中项之外时，取消其删除状态
        if (selectedItems != null && selectedItems.get() != null && !selectedItems.get().isEmpty()) {

            // Iterates over a copy because matching holders are removed from the live list inside
            // the loop.
            List<BookShelfHolder> selectedList = new ArrayList<BookShelfHolder>(selectedItems.get());
            for (BookShelfHolder holder : selectedList) {
                Rect rect = new Rect();
                holder.itemView.getGlobalVisibleRect(rect);

                // A holder is reset only when the tap is outside its visible area; tapping inside
                // keeps its state.
                if (!rect.contains(x, y)) {
                    holder.resetDeleteState();
                    selectedItems.get().remove(holder);
                }
            }
        }

        if (searchPanel.deleteConfirmView != null && searchPanel.deleteConfirmView.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            searchPanel.deleteConfirmView.getGlobalVisibleRect(rect);
            // A tap outside the confirm view cancels it and shows the delete icon again.
            if (!rect.contains(x, y)) {
                searchPanel.deleteConfirmView.setVisibility(View.GONE);
                searchPanel.deleteView.setVisibility(View.VISIBLE);
            }
        }

        // The event is always dispatched on, so the checks above never block touches.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public View findViewById(int id) {
        // In activity-group mode the views live in the detached rootView, not the window content,
        // so lookups go there.
        if (isInChangduActivityGroup() && rootView != null) {
            return rootView.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /***
     * 按导航栏高度调整列表、style 和热门面板的位置
     */
    private void applyNavigationBarInsets() {
        final int navigationBarHeight = SmartBarUtils.getNavigationBarHeight(this);
        final int paddingTop = SmartBarUtils.getNavigationBarPaddingTop(this);
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) styleLayout.getLayoutParams();
            params.topMargin = navigationBarHeight;
            styleLayout.setLayoutParams(params);
        }

        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) historyList.getLayoutParams();
            params.topMargin = navigationBarHeight;
            historyList.setLayoutParams(params);
        }

        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hotPanel.getLayoutParams();
            params.topMargin = navigationBarHeight;
            hotPanel.setLayoutParams(params);
        }

        {
            topBar.setPadding(topBar.getPaddingLeft(), paddingTop, topBar.getPaddingRight(),
                    topBar.getPaddingBottom());

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topBar.getLayoutParams();
            params.height = navigationBarHeight;
            topBar.setLayoutParams(params);
        }
    }

    /**
     * Back clears a non-empty input instead of leaving; with an empty input the default back
     * behaviour runs.
     */
    @Override
    public void onBackPressed() {

        boolean inputEmpty = StringUtil.isEmpty(inputView.getText().toString());
        if (inputEmpty) {
            super.onBackPressed();
        } else {
            inputView.setText("");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back on key down: an empty input finishes and consumes the key, while a
        // non-empty input is cleared and false is returned.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    boolean inputEmpty = StringUtil.isEmpty(inputView.getText().toString());
                    if (inputEmpty) {
                        finish();
                        return true;
                    } else {
                        inputView.setText("");
                        return false;
                    }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 搜索建议列表的曝光统计
     */
    private void trackListExposure() {
        try {
            long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(this) + 500L;
            ExposureTracker.trackExposure(historyList, "" + trackPosition);
        } catch (Throwable t) {

        }
    }

    private String buildSearchUrl(String url, String keyword) {
        // Appends the keyword with form encoding; "a b" becomes "a+b".
        return url + "&KeyWord=" + URLEncoder.encode(keyword);
    }

    /**
     * Rebuilds the search URL from the keyword and the selected filters, then pushes it into
     * styleLayout with the filter data as arguments. Each selected option with a non-empty href
     * adds "&" + href. A RADIO group stops after its first selected option, so with options X and
     * Y both selected only X's href is added.
     */
    private void applyFilter(String keyword, NdSearchFilterData filterData) {
        if (TextUtils.isEmpty(keyword) || filterData == null) {
            return;
        }
        // Without filter groups nothing is pushed and the current results stay.
        if (filterData.searchFilters == null || filterData.searchFilters.isEmpty()) {
            return;
        }

        String query = buildSearchUrl(ZoneConfig.getSearchUrl(), keyword);
        StringBuilder records = new StringBuilder(query);

        NdSearchFilterData.SearchFilter item;
        final int filterSize = filterData.searchFilters.size();
        for (int i = 0; i < filterSize; i++) {
            item = filterData.searchFilters.get(i);
            // Null groups and groups without options are skipped.
            if (item == null || item.searchFilterInfos == null ||
                    item.searchFilterInfos.isEmpty()) {
                continue;
            }

            NdSearchFilterData.SearchFilterInfo info;

            int size = item.searchFilterInfos.size();
            for (int j = 0; j < size; j++) {
                info = item.searchFilterInfos.get(j);
                if (info == null || !info.isSelected) {
                    continue;
                }

                if (!TextUtils.isEmpty(info.href)) {
                    records.append("&");
                    records.append(info.href);
                }

                // 单选时只取第一个选中项
                if (item.selectModel == NdDataConst.SelectModel.RADIO) {
                    break;
                }
            }
        }

        String url = records.toString();
        if (!TextUtils.isEmpty(url) && styleLayout != null) {
            Bundle extras = new Bundle();
            extras.putSerializable("args_filter", filterData);

            styleLayout.setArguments(extras);
            styleLayout.pushUrlWithFlags(url, true, false, false, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The screen for request code 151486 returns a keyword and filter data; they are
            // applied only on RESULT_OK with a non-empty keyword and an NdSearchFilterData.
            case 151486:
                if (resultCode == RESULT_OK && data != null) {
                    String keyword = data.getStringExtra("args_keyword");
                    final Serializable obj = data.getSerializableExtra(
                            "args_filter");

                    if (!TextUtils.isEmpty(keyword) && obj != null &&
                            obj instanceof NdSearchFilterData) {
                        applyFilter(keyword, (NdSearchFilterData) obj);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Returns the launching intent's "keyword" extra, or null if there is no intent or no extras.
     */
    private String getIntentKeyword() {
        final Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                return extras.getString("keyword");
            }
        }

        return null;
    }

    /**
     * Returns null rather than an empty string for empty input.
     */
    private String getInputText() {
        if (inputView == null || TextUtils.isEmpty(inputView.getText())) {
            return null;
        }

        return inputView.getText().toString();
    }

    /**
     * Falls back to the hint for empty input, so a hint pushed by HotWordManager can be searched
     * as is. The default or specific hint (case-insensitive) gives null instead.
     */
    private String getCurrentKeyword() {
        String keyword = getInputText();
        if (TextUtils.isEmpty(keyword)) {
            keyword = inputView.getHint().toString();
            if (defaultHint.equalsIgnoreCase(keyword) || specifyHint.equalsIgnoreCase(keyword)) {
                keyword = null;
            }
        }

        return keyword;
    }

    /**
     * An intent keyword is typed in and searched, and focus is cleared. Otherwise the input is
     * emptied, which through the watcher shows the hot panel and the default history rows, and in
     * activity-group mode the keyboard is shown.
     */
    private void applyInitialKeyword() {
        String keyword = getIntentKeyword();

        if (!TextUtils.isEmpty(keyword)) {
            setInputText(keyword);
            performSearch();
            if (inputView != null) {
                inputView.clearFocus();
            }
        } else {
            setInputText("");
            if (isInChangduActivityGroup()) {
                AppUtils.showKeyboard(this, inputView, true);
            }
        }
    }
}
