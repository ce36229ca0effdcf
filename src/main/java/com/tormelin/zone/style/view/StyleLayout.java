package com.tormelin.zone.style.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tormelin.R;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.StatusBarHelper2;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.Lifecycle;
import com.tormelin.common.view.OnInterceptTouchListener;
import com.tormelin.common.view.PauseResumeCallback;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.guide.GuideManager;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.request.UrlHelper;
import com.tormelin.setting.NetCheckActivity;
import com.tormelin.util.ActivityUtils;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.action.ActionIdResolver;
import com.tormelin.zone.adapter.AdapterItem;
import com.tormelin.zone.adapter.AdapterType;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.FormDataMerger;
import com.tormelin.zone.adapter.StyleAdapter;
import com.tormelin.zone.adapter.StyleItem;
import com.tormelin.zone.adapter.creator.PortalFormCallback;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReadBtyeNdAction;
import com.tormelin.zone.style.ExtendPagination;
import com.tormelin.zone.style.FormPageLoader;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StyleLayout extends RefreshGroup implements Lifecycle {

    public static final String MODEL_CODE_KEY = "PARAM_MODEL_CODE";
    public static final int MODEL_CODE_0 = 0;
    /**
     * Of these codes, the code in this file treats only MODEL_CODE_1 specially: it enables the
     * one-time scroll to a sign-in or comment-reward form in scrollToFlaggedForm.
     */
    public static final int MODEL_CODE_1 = 1;
    public static final int MODEL_CODE_2 = 2;


    private StyleListView listView; // 统一用ListView实现
    private LinearLayout loadingLayout; // loading view
    private View errorView2; // 统一的错误信息界面
    private FrameLayout footerLayout;
    private FrameLayout.LayoutParams footerParams;
    private View footerView3;

    /**
     * Package-private so that code in the same package can reach the adapter directly; it is
     * created once in init and replaced by no other code here.
     */
    StyleAdapter adapter; // 适配器

    /**
     * currentIndex is also the flag of the RequestParams built by loadUrl, so handleResponse
     * compares a reply's flag with it to tell the latest request from earlier ones; pushed URLs
     * use -1, and reloads reuse the existing value.
     */
    private int currentIndex; // 当前URL的协议ID
    private String currentUrl; // 当前加载的协议URL
    /**
     * previousIndex and previousUrl name the page whose position buildHistoryState records;
     * saveCurrentHistory moves the current pair into them after each push, and a negative
     * previousIndex makes history go through push and pop rather than keyed put.
     */
    private int previousIndex; // 上一个URL的协议ID < 0表示无效
    private String previousUrl; // 前一个URL, 当前页面

    /**
     * Incremented by saveCurrentHistory and decremented by popHistory; the only reader here is
     * getDebugInfo.
     */
    private int layer; // 虚拟子层，用于调试

    // 最后处理的协议数据
    private ProtocolData.Response_8001 response;

    // 页面加载过程监听
    private StyleLoadListener loadListener;

    private IDrawablePullover drawablePullover;
    private NetDataManager dataPullover;
    private FormPageLoader dataLoader;

    /**
     * While true, showLoadingView also shows the large loading image; showListView sets it to
     * false after the first successful display.
     */
    private boolean firstLoad = true;
    /**
     * Written by reloadWithParams and read by requestPage; the last value stays in effect for
     * later push loads as well, so a reload with clearOld false also suppresses the loading
     * overlay for subsequent pushes.
     */
    private boolean clearOnReload = true; // 需不需要清空基组件
    private ImageView loadingImage; // 加载中的视图容器

    private HistoryStack historyStack;
    /**
     * The argument bundle of the page now shown; buildHistoryState stores this same Bundle object
     * in the history entry, so later puts also change what that entry holds.
     */
    private Bundle argsBundle;
    private boolean flinging; // 是否是fling状态
    private boolean scrolling; // 判断是否在滚动
    private boolean scrollToComment; // 是否需要定位到评论
    // 构造时附加的参数，如模块ID
    private int modelCode;
    private Bundle arguments;

    /**
     * Only stored and returned here; the pull-to-refresh listener sets it to null before
     * reloading.
     */
    private HistoryState savedHistory;
    /**
     * Non-null between onRestoreInstanceState and the reply that consumes it; while set,
     * requestPage reads from cache and handleResponse takes its history as the restore point.
     */
    private SavedState restoredState;

    private OnInterceptTouchListener touchInterceptor;
    private SuperStyleView.StyleClickListener styleClickListener;

    private ZoneConfig styleViewBuilder;

    private OverdueCallback overdueCallback;
    private PageCallback pageCallback;
    private FormMergeCallback formMergeCallback;


    /**
     * Toggled by pageStateListener; until it is true the scroll listener never requests another
     * page.
     */
    private boolean pageLoaded; // 是否允许加载更多


    /**
     * One-shot guard so that scrollToFlaggedForm moves the list at most once during the life of
     * this layout, even across later responses.
     */
    private boolean formScrolled = false; // 判断Form是否滚动过
    // 设置页面是否有阻尼
    private boolean pageDamping = true;

    // 是否正在加载更多
    private boolean loadingMore = false;

    public static interface ScrollListener {
        void bindListView(AbsListView listView);
    }

    /**
     * Instance state holding only the history entry captured by captureState; the View's own state
     * travels as the superclass part.
     */
    public static class SavedState extends BaseSavedState {
        HistoryState history;

        @SuppressWarnings("unused")
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The parcelable written after the superclass state must be read back in the same order,
         * as the Parcel constructor below does.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeParcelable(history, flags);
        }

        public SavedState(Parcel in) {
            super(in);

            // The class loader of this class is passed so that the nested HistoryState type can be
            // resolved when the parcel is read in a new process.
            StyleLayout.HistoryState his = (StyleLayout.HistoryState) in.readParcelable(getClass().getClassLoader());
            history = his;
        }
    }

    /**
     * History entries live in one SparseArray with two key ranges: push and pop use
     * keyFor(topIndex), while put and get take raw keys given by callers. For example, after two
     * pushes topIndex is 1 and the entries sit under keys 1000 and 1001, while
     * put(getNextIndex(0), state) writes key 1 and leaves topIndex unchanged.
     */
    protected static class HistoryStack {
        private int topIndex = -1;
        private SparseArray<HistoryState> stack;

        public HistoryStack() {
            stack = new SparseArray<HistoryState>();
        }

        /**
         * Clears the entries but leaves topIndex as it was, so isEmpty can still report false
         * after a clear; pop then finds no entry and returns null without moving topIndex.
         */
        public void clear() {
            if (stack != null) {
                stack.clear();
            }
        }

        public int nextKey() {
            return topIndex + 1;
        }

        public int currentKey() {
            return topIndex;
        }

        /**
         * Takes a raw key, so reading a pushed entry needs get(keyFor(i)); popHistory passes
         * getNextIndex(currentIndex), which reaches entries written by put.
         */
        public HistoryState get(int index) {
            if (stack != null) {
                return stack.get(index);
            } else {
                return null;
            }
        }

        public boolean isEmpty() {
            return topIndex < 0;
        }

        /**
         * 取出栈顶项
         */
        public HistoryState pop() {
            // Returns null and leaves topIndex alone when the stack is empty or no entry exists
            // under the top key, so a failed pop never lowers the index.
            HistoryState ret = null;

            if (stack != null && !isEmpty()) {
                ret = stack.get(keyFor(topIndex));

                if (ret != null) {
                    stack.delete(keyFor(topIndex));
                    topIndex--;
                }
            }

            return ret;
        }

        public int keyFor(int index) {
            return index + 1000;
        }

        /**
         * 压入新的栈顶
         */
        public void push(HistoryState v) {
            // A null state is ignored rather than pushed, so topIndex only counts real entries;
            // HistoryState.create returns null for an empty URL, which makes such pages vanish
            // from the push range.
            if (stack != null && v != null) {
                topIndex++;
                stack.put(keyFor(topIndex), v);
            }
        }

        /**
         * Overwrites whatever is stored under the raw key without touching topIndex.
         */
        public void put(int index, HistoryState v) {
            if (stack != null && v != null) {
                stack.put(index, v);
            }
        }
    }

    /**
     * The DataResult passed along with each request and returned to the callbacks; its flag
     * carries currentIndex at request time so the reply can be matched to the request.
     */
    protected static class RequestParams extends DataResult {
        public static enum NavAction {
            NONE, PUSH, RESET, GO_BACK
        }

        public Bundle args; // 请求参数集
        public NavAction action;
        public HistoryState historyState;
        public boolean usePush; // 是否水平推入
        public boolean useReset; // 是否需要清空

        public RequestParams(int flag) {
            super(flag);
        }

        public String getArgString(String key) {
            return args != null && !TextUtils.isEmpty(key) ? args.getString(key) : null;
        }


        @Override
        public String toString() {
            return "";
        }

        /**
         * usePush is filled from the caller's pushAdapter argument and later decides whether
         * handleResponse restores the history position or jumps to the top.
         */
        public static RequestParams obtain(int flag, Bundle args, NavAction action, HistoryState state, boolean usePush, boolean useReset) {
            RequestParams ret = new RequestParams(flag);
            ret.args = args;
            ret.action = action;
            ret.historyState = state;
            ret.usePush = usePush;
            ret.useReset = useReset;

            return ret;
        }

    }

    /**
     * One navigation step: the protocol index and URL of a page, the adapter position and pixel
     * offset of its first visible row, its argument bundle, and per-row state keyed by int.
     */
    public static class HistoryState implements Parcelable {
        public int index;
        public String url;
        public int position;
        public int offsetY;
        public Bundle argsBundle;
        public SparseArray<Object> sparseObjects;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("index: ");
            builder.append(index);
            builder.append(", ");
            builder.append("url: ");
            builder.append(url);
            builder.append(", ");
            builder.append("position: ");
            builder.append(position);
            builder.append(", ");
            builder.append("y: ");
            builder.append(offsetY);

            return builder.toString();
        }

        /**
         * Returns null when the URL is empty, so every caller has to null-check the result.
         */
        public static HistoryState create(int index, String url, int position, int y) {
            HistoryState ret = null;
            if (!TextUtils.isEmpty(url)) {
                ret = new HistoryState();

                ret.url = url;
                ret.index = index;
                ret.position = position;
                ret.offsetY = y;
            }

            return ret;
        }


        @SuppressWarnings("unused")
        public static final Creator<HistoryState> CREATOR = new Creator<HistoryState>() {

            public HistoryState createFromParcel(Parcel in) {
                return new HistoryState(in);
            }

            public HistoryState[] newArray(int size) {
                return new HistoryState[size];
            }
        };

        public HistoryState() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Field order here must match the Parcel constructor below; adding a field means
            // changing both places together.
            out.writeInt(index);
            out.writeString(url);
            out.writeInt(position);
            out.writeInt(offsetY);
            out.writeBundle(argsBundle);
            out.writeSparseArray(sparseObjects);
        }

        public HistoryState(Parcel in) {
            index = in.readInt();
            url = in.readString();
            position = in.readInt();
            offsetY = in.readInt();
            argsBundle = in.readBundle();
            // readSparseArray needs a class loader to rebuild the Bundle values that captureState
            // put into sparseObjects.
            sparseObjects = in.readSparseArray(getClass().getClassLoader());
        }
    }

    public StyleLayout(Context context) {
        this(context, null);
    }

    public StyleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // initFields runs before init because createAdapter, called from init, hands dataLoader to
        // the adapter.
        initFields(context);

        init(context);
    }

    private void initFields(Context context) {
        // Creates the page loader, history stack, empty argument bundle and the three data
        // callbacks; modelCode starts at MODEL_CODE_0 until setModelCode changes it.
        dataLoader = FormPageLoader.create();
        historyStack = new HistoryStack();
        argsBundle = new Bundle();
        modelCode = MODEL_CODE_0;
        overdueCallback = new OverdueCallback();
        pageCallback = new PageCallback();
        formMergeCallback = new FormMergeCallback();
    }

    private ExtendPagination pageInfo;

    private void markPageLoaded(boolean value) {
        pageLoaded = value;
    }

    /**
     * 定位到需要签到或评论奖励的表单
     */
    private boolean scrollToFlaggedForm(ArrayList<StyleHelper.StyleFormSource> list) {
        boolean ret = false;

        // Runs only for MODEL_CODE_1, a non-empty group list and an existing list view, and only
        // once because formScrolled is set at once; a second response never moves the list again.
        if (modelCode == MODEL_CODE_1 && list != null && !list.isEmpty() && listView != null && !formScrolled) {
            formScrolled = true;

            boolean find = false; // 是否满足需求
            int idx = 0; // 最终需要定位的Index
            final int count = list.size();

            // A sign-in hit sets find and stops both loops, while a reward-button hit stops only
            // the inner loop, so later groups can still replace idx. With groups [A holding a
            // reward button, B holding a sign-in form that needs sign-in], idx becomes 0 at A,
            // then 1 at B, and the scan ends there.
            for (int i = 0; i < count && !find; i++) {
                StyleHelper.StyleFormSource source = list.get(i);

                if (source != null) {
                    ArrayList<ProtocolData.PortalForm> outerList = source.getForms();
                    if (outerList != null && !outerList.isEmpty()) {
                        boolean innerFind = false; // 当前组内是否已找到
                        int outerSize = outerList.size();
                        for (int outerIndex = 0; outerIndex < outerSize && !innerFind; outerIndex++) {
                            ProtocolData.PortalForm form = outerList.get(outerIndex);
                            if (form != null) {
                                NdDataConst.FormStyle outerStyle = NdDataConst.FormStyle.toFormStyle(form.style);
                                switch (outerStyle) {
                                    case SIGN_IN: {
                                        // 当签到表单需要显示登录信息时
                                        boolean needSign = NdDataHelper.needSignIn();

                                        if (needSign) {
                                            find = true;
                                            innerFind = true;
                                            idx = i;
                                        }

                                        break;
                                    }
                                    case OPT_WIDGET_BUTTON: { // 抽奖宝箱按钮 - 评论送宝箱按钮
                                        // A reward button counts only when its first item is a
                                        // Style7 whose mockType is DETAIL_COMMENT_REWARD.
                                        boolean display = hasMockCommentReward(form.dataItemList);
                                        if (display) {
                                            innerFind = true;
                                            idx = i;
                                        }
                                        break;
                                    }
                                    case DETAIL_WEB:
                                        // A DETAIL_WEB form does not pick a target; its first
                                        // item's counts and flags are copied into the argument
                                        // bundle as it is passed during the scan.
                                        this.saveStyle8Data(form.dataItemList);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            final int theIndex = idx;
            // The selection is posted so it runs after the adapter change has been laid out; the
            // method returns true whenever it gets this far, so with no hit the list is sent to
            // group 0 and applyResponse skips its own positioning.
            post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(theIndex);
                }
            });
            ret = true;
        }

        return ret;
    }

    private boolean hasMockCommentReward(ArrayList<ProtocolData.PortalItem_BaseStyle> list) {
        boolean ret = false;

        // Only the first item of the form is examined; an empty or null list yields false.
        if (list != null && !list.isEmpty()) {
            ProtocolData.PortalItem_BaseStyle item = list.get(0);
            ret = item != null && item instanceof ProtocolData.PortalItem_Style7;

            if (ret) { // 判断是否抽奖或宝箱
                ProtocolData.PortalItem_Style7 style7 = (ProtocolData.PortalItem_Style7) item;
                ret = style7 != null && style7.mockType == NdDataConst.MockType.DETAIL_COMMENT_REWARD.value;
            }
        }

        return ret;
    }

    private void saveStyle8Data(ArrayList<ProtocolData.PortalItem_BaseStyle> list) {
        // Only a first item of type Style8 is used; the values go through PortalFormUtils parsing
        // and are written with override, so each new response replaces the values of the previous
        // one.
        if (list != null && !list.isEmpty()) {
            ProtocolData.PortalItem_BaseStyle item = list.get(0);
            if (item != null && item instanceof ProtocolData.PortalItem_Style8) {
                ProtocolData.PortalItem_Style8 style8 = (ProtocolData.PortalItem_Style8) item;
                int flowerNum = PortalFormUtils.parseIntOrZero(style8.flowerNum);
                int eggNum = PortalFormUtils.parseIntOrZero(style8.eggNum);
                boolean hasFlower = PortalFormUtils.isTypeOne(style8.hasFlower);
                boolean hasEgg = PortalFormUtils.isTypeOne(style8.hasEgg);
                int resType = PortalFormUtils.parseIntOrZero(style8.oldPandaResType);
                putIntDefault("data_num_flower", flowerNum);
                putIntDefault("data_num_egg", eggNum);
                putBooleanDefault("data_has_flower", hasFlower);
                putBooleanDefault("data_has_egg", hasEgg);
                putSerializableDefault("data_old_panda_restype", Integer.valueOf(resType));
            }
        }
    }

    public boolean hasVisibleFlagItem() {
        boolean ret = false;

        // Walks the visible rows, converting list positions to adapter positions by subtracting
        // header views. With first 0, last 5 and one header, adapter positions -1 to 4 are
        // checked, -1 is skipped, and the walk stops early once a position reaches the adapter
        // count, which excludes the footer row. Assumes listView and adapter exist, which init
        // guarantees.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        int offset = listView.getHeaderViewsCount();
        int count = adapter.getCount();

        for (int i = first; i <= last; i++) {
            int realPosition = i - offset;
            if (realPosition >= count) {
                break;
            }
            if (realPosition < 0) {
                continue; // 不处理顶部元素
            }

            AdapterItem adapterItem = adapter.getItem(realPosition);
            if (adapterItem instanceof FormChildItem) {
                FormChildItem item = (FormChildItem) adapterItem;
                if (item != null && item.itemType == AdapterType.E) {
                    ret = true;
                    break;
                }
            }

        }

        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An installed interceptor gets the first say; when it claims the event, RefreshGroup's
        // own intercept logic is bypassed.
        if (touchInterceptor != null && touchInterceptor.onInterceptTouch(event)) {
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    public static final int MODEL_CODE_3 = 3;

    /**
     * Records the latest pagination info and refreshes the footer from it, and lets the list state
     * open or close paging through markPageLoaded.
     */
    private SuperStyleView.DefaultStateListener pageStateListener = new SuperStyleView.DefaultStateListener() {
        @Override
        public void onState(ExtendPagination extend) {
            pageInfo = extend;
            updateFooter(pageInfo);
        }

        @Override
        public void onToggle(boolean loaded) {
            markPageLoaded(loaded);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // scrolling is true for both touch scrolling and flinging, flinging only for the
            // latter; every other state resets both to false.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    scrolling = false;
                    flinging = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    flinging = false;
                    scrolling = true;

                    // The context is cast to Activity without a check, so this layout has to be
                    // created with an Activity context; when that activity is hosted inside a
                    // Changdu parent, starting a touch scroll broadcasts Changdu.HIDE_ACTION.
                    Activity activity = (Activity) getContext();
                    boolean fromChangDu = activity.getParent() instanceof Changdu;
                    if (fromChangDu) {
                        Intent intent = new Intent();
                        intent.setAction(Changdu.HIDE_ACTION);
                        getContext().sendBroadcast(intent);
                    }
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    flinging = true;
                    scrolling = true;
                    break;

                default:
                    scrolling = false;
                    flinging = false;
                    break;
            }

            // When scrolling settles, exposure is reported for the list, but only if a tracking
            // tag was stored on this layout under R.id.style_click_track_position.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Object tag = StyleLayout.this.getTag(R.id.style_click_track_position);
                if (null != tag) {
                    ExposureTracker.trackExposure(view, tag.toString());
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // 页面未加载完毕，不能进行翻页
            if (!pageLoaded) {
                return;
            }

            int count = totalItemCount;
            if (count > 0) {
                ExtendPagination extend = pageInfo;
                // More records exist while pageIndex times pageSize is below recordNum; for
                // example page 2 of size 20 covers 40 of 45 records, so one more page is
                // requested, while page 3 covers 60 and stops paging.
                if (extend != null && extend.pageIndex * extend.pageSize < extend.recordNum) {
                    // The last visible row reaching totalItemCount, which counts headers and the
                    // footer, means the user has scrolled to the end.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        if (dataLoader != null && !loadingMore) {
                            loadingMore = true;
                            // After destroy sets dataLoader to null this branch is skipped, so
                            // paging stops.
                            dataLoader.load(dataPullover, extend, loadCallback);
                        }
                    }
                }
            }

            if (listView != null) {
                // 松开取消选择状态
                View motionView = listView.getMotionView();
                if (motionView != null && motionView.isPressed()) {
                    motionView.setPressed(false);
                }

                listView.setMotionView(null);
            }

        }
    };

    private FormPageLoader.FormLoadListener loadCallback = new FormPageLoader.FormLoadListener() {
        @Override
        public void onFailure(ExtendPagination extend) {
            // A failed page request only shows a toast and reopens paging; pageInfo is kept, so
            // the next scroll to the end retries the same page.
            ToastHelper.showShortRes(R.string.network_error);
            loadingMore = false;
        }

        @Override
        public void onSuccess(ExtendPagination extend, ProtocolData.PortalForm form) {
            // The footer is updated only if the reply belongs to the current pagination object;
            // after reset sets pageInfo to null, a late reply cannot bring the footer back.
            if (extend == pageInfo) {
                updateFooter(extend);
            }
            loadingMore = false;
        }
    };

    private RefreshGroup.RefreshListener refreshListener = new RefreshGroup.RefreshListener() {
        @Override
        public void onRefresh() {
            // A pull-down refresh clears the saved history and reloads without the loading
            // overlay, because the header already shows progress, and without restoring the
            // previous position.
            setmHistoryState(null);
            refresh2(false, false);
        }

        @Override
        public void onScrollChanged(int offset) {
        }
    };

    private void updateFooter(ExtendPagination extend) {
        // Does nothing until init has created the footer container, view and params; the same
        // more-records test as onScroll decides whether the footer is shown.
        if (footerLayout != null && footerView3 != null && footerParams != null) {
            if (extend != null && extend.pageIndex * extend.pageSize < extend.recordNum) {
                // 还没有找到最后一页
                if (footerLayout.getChildCount() <= 0) {
                    footerLayout.addView(footerView3, footerParams);
                }
            } else {
                if (footerLayout.getChildCount() > 0) {
                    footerLayout.removeView(footerView3);
                }
            }
        }
    }

    public void setModelCode(int code) {
        modelCode = code;
    }

    private StyleAdapter createAdapter() {
        // The click listener set here is still null when init runs; setOnStyleClickListener
        // installs the real one later.
        StyleAdapter ret = new StyleAdapter(getContext(), DrawablePulloverHolder.getPuller(), listView);
        ret.setActionListener(styleClickListener);
        ret.setStyleConfig(dataLoader);
        ret.setDataPullover(dataPullover);
        ret.setStyleLayout(this);
        return ret;
    }

    private void init(Context context) {
        super.hideErrorView();
        // The argument 3 is passed to RefreshGroup.setMode as is; its meaning is defined by
        // RefreshGroup.
        super.setMode(3);
        super.setOnHeaderViewRefreshListener(refreshListener);

        footerLayout = new FrameLayout(getContext());
        footerParams = new FrameLayout.LayoutParams(-1, -2);
        footerView3 = View.inflate(getContext(), R.layout.meta_footer, null);

        View view = View.inflate(getContext(), R.layout.layout_stylelistview, null);

        // The list normally comes from the inflated layout; if its root is not a StyleListView, a
        // plain one is built in code so listView is never null after init.
        if (view != null && view instanceof StyleListView) {
            listView = (StyleListView) view;
        } else {
            listView = new StyleListView(context);
        }
        // Rows that implement PauseResumeCallback are paused as soon as they are moved to the
        // recycler's scrap heap, so off-screen rows stop their work.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof PauseResumeCallback) {
                    ((PauseResumeCallback) view).onPause();
                }
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        this.addView(listView, params);
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // The footer container is added before setAdapter, since older Android versions reject
        // addFooterView on a list that already has an adapter; the container stays in place and
        // updateFooter only swaps its child.
        listView.addFooterView(footerLayout); // 添加尾部视图
        listView.setScrollingCacheEnabled(false);
        listView.setFadingEdgeLength(0);
        listView.setOnScrollListener(scrollListener); // 监听滚动事件

        // The error and loading views are added after the list, so they are drawn above it in this
        // FrameLayout-based group.
        addErrorView2();
        addLoadingView();

        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * add common loading view
     */
    @SuppressWarnings("deprecation")
    private void addLoadingView() {
        Resources res = getResources();
        // The loading image is placed relative to the screen height. With a 1920 px screen, 60 px
        // status bar, 94 dp of 282 px, a 300 px background and a 120 px spinner, loadingMargin is
        // 1158 and the image top margin becomes 1158 / 3 - 30 = 356 px at density 3.
        int screenHeight = res.getDisplayMetrics().heightPixels;
        int statusHeight = StatusBarHelper2.getStatusBarHeight((Activity) getContext());
        int loadBgHeight = BitmapUtils.getResourceSize(R.drawable.load_bg).height;
        int loadingHeight = (int) res.getDimension(R.dimen.loading_wh);
        int loadingMargin = screenHeight - statusHeight - AppUtils.dpToPxInt(94.0f) - loadBgHeight - loadingHeight;

        loadingLayout = new LinearLayout(getContext());
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setBackgroundResource(R.color.transparent);
        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parentParams.gravity = Gravity.CENTER;

        // A failure to add the container is only printed; the image and spinner are still added to
        // the unattached container afterwards.
        try {
            addView(loadingLayout, parentParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingImage = new ImageView(getContext());

        try {
            loadingImage.setImageResource(R.drawable.load_bg);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.gravity = Gravity.CENTER;
            ll.topMargin = loadingMargin / 3 - AppUtils.dpToPxInt(10.0f);
            loadingLayout.addView(loadingImage, ll);

            try {
                ProgressBar pb = new ProgressBar(getContext());
                pb.setBackgroundResource(R.drawable.tag_loading_bg);
                pb.setIndeterminateDrawable(getResources().getDrawable(R.drawable.tag_scroll_loading));
                LinearLayout.LayoutParams pb_ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pb_ll.width = loadingHeight;
                pb_ll.height = loadingHeight;
                pb_ll.gravity = Gravity.CENTER;
                loadingLayout.addView(pb, pb_ll);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        }


    }

    private void addErrorView2() {
        errorView2 = View.inflate(getContext(), R.layout.layout_error, null);
        errorView2.setClickable(true);
        Button reload = (Button) errorView2.findViewById(R.id.reloadbtn);
        reload.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Both buttons first ask AppUtils.isFrameEnabled with this view's hash and 1000;
                // when it refuses, the click is only recorded by the analytics helper and nothing
                // else happens.
                if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Reload shows the loading overlay and reloads the current URL in reset mode
                // without restoring the history position.
                refresh2(true, false); //直接刷新页面
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        Button networkCheckBtn = (Button) errorView2.findViewById(R.id.bt_net_check);
        networkCheckBtn.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Intent intent = new Intent(getContext(), NetCheckActivity.class);
                getContext().startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The view starts hidden with GONE, while hideErrorView2 later uses INVISIBLE, which keeps
        // it in layout but not drawn.
        errorView2.setVisibility(View.GONE);
        addView(errorView2);
    }

    /**
     * 显示loading view
     */
    public void showLoading() {
        // Uses the plain style, so the list stays visible under the loading view.
        showLoadingView(false);
    }

    public boolean isLoadingVisible() {
        return loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isFlinging() {
        return flinging;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * 显示error view2
     */
    public void showErrorView2() {
        if (errorView2 != null) {
            errorView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏error view2
     */
    public void hideErrorView2() {
        if (errorView2 != null) {
            errorView2.setVisibility(View.INVISIBLE);
        }
    }

    public HistoryState popHistory() {
        HistoryState ret = null;

        if (historyStack != null) {
            // With a negative currentIndex the top pushed entry is removed and returned; otherwise
            // the entry stored by put under currentIndex + 1 is only read and stays in the stack.
            // Either way layer is lowered by one.
            ret = currentIndex < 0 ? historyStack.pop() : historyStack.get(getNextIndex(currentIndex));
        }

        layer--;

        return ret;
    }

    private void saveCurrentHistory() {

        // Records the page described by previousUrl before the new one takes over: negative
        // indexes go onto the push range, others are written under previousIndex + 1. Nothing is
        // recorded when previousUrl is empty, which is the case for the first page.
        if (!(historyStack == null || TextUtils.isEmpty(previousUrl))) {
            HistoryState history = this.buildHistoryState();
            if (previousIndex < 0) {
                historyStack.push(history);
            } else {
                historyStack.put(getNextIndex(previousIndex), history);
            }
        }

        // The shift happens whether or not an entry was recorded, so the page now being loaded
        // becomes the previous page for the next push.
        previousIndex = currentIndex;
        previousUrl = currentUrl;
        layer++;
    }

    /**
     * 获取下一个历史栈帧索引号
     */
    public int getNextIndex(int index) {
        return index + 1;
    }

    private HistoryState resetHistory() {
        HistoryState ret = null;

        // The condition checks currentUrl, but the entry itself is built by buildHistoryState from
        // previousUrl and previousIndex. For a negative currentIndex the top entry is replaced and
        // returned; otherwise the entry goes under currentIndex + 1 and null is returned.
        if (!(historyStack == null || TextUtils.isEmpty(currentUrl))) { // 使用当前的地址
            HistoryState history = this.buildHistoryState();
            if (currentIndex < 0) {
                historyStack.pop();
                historyStack.push(history);

                ret = history;
            } else {
                historyStack.put(getNextIndex(currentIndex), history);
            }
        }

        return ret;
    }

    public final void reset(boolean usePush) {
        // Cancels running page loads, clears paging state and the footer, empties the whole
        // history stack and asks the style builder to release memory; the usePush argument is not
        // read here.
        if (dataLoader != null) {
            dataLoader.cancelAll();
        }
        loadingMore = false;
        pageInfo = null;
        markPageLoaded(false);
        if (footerLayout.getChildCount() > 0) {
            footerLayout.removeView(footerView3);
        }
        if (historyStack != null) {
            historyStack.clear();
        }
        if (styleViewBuilder != null) {
            styleViewBuilder.forceGc();
        }
    }

    public HistoryState getSavedHistory() {
        return savedHistory;
    }

    public void setmHistoryState(HistoryState mHistoryState) {
        this.savedHistory = mHistoryState;
    }

    public String getSearchKey() {
        // Returns an empty string when no arguments were set, and otherwise whatever the bundle
        // holds under searchkey, which can be null.
        Bundle bundle = arguments;
        return bundle == null ? "" : bundle.getString("searchkey");
    }

    public String getDebugInfo(int position) {
        return "cIndex=" + currentIndex + ", layer=" + layer + ", position=" + position;
    }

    /**
     * Receives replies to the cache read started during state restore; it applies the cached data,
     * ends the restore, and triggers a fresh reload when the result is marked overdue or when the
     * read fails.
     */
    private class OverdueCallback implements DataListener<ProtocolData.Response_8001> {

        @Override
        public synchronized void onPulled(int flag, ProtocolData.Response_8001 result, DataResult extra) {
            // handleResponse runs before restoredState is cleared, so it can still take the saved
            // history as the restore point for this reply.
            onLoadPulled(flag, result, extra);

            restoredState = null;

            if (extra != null && extra.isOverdue) { // 数据过期,重新请求
                // The reload uses the current URL in reset mode with the loading overlay,
                // replacing the stale cached page.
                refresh2(true, false);
            }

            if (result != null && !TextUtils.isEmpty(result.errMsg)) {
                ToastHelper.showShortText(result.errMsg);
            }

        }

        @Override
        public synchronized void onError(int flag, int errCode, DataResult extra) {
            // A failed cache read is not shown as an error page; restore mode is dropped and the
            // current URL is loaded normally.
            restoredState = null;
            refresh2(true, false);
        }

        @Override
        public void onException(int flag, int errCode, DataResult extra, Throwable e) {
            DataListenerHelper.notifyException(this, flag, errCode, extra, e);
        }
    }


    /**
     * Receives replies to ordinary page requests; on success it applies the page, drives the guide
     * steps and shows any server message, and on failure it defers to onLoadError.
     */
    private class PageCallback implements DataListener<ProtocolData.Response_8001> {

        @Override
        public synchronized void onPulled(int flag, ProtocolData.Response_8001 result, DataResult extra) {
            onLoadPulled(flag, result, extra);

            // The store guide is shown only when the page lives inside BookStoreActivity, while
            // finishGuide is called after every successful reply.
            if (getContext() instanceof BookStoreActivity) {
                GuideManager.showStoreGuide();
            }

            GuideManager.finishGuide();

            if (result != null && !TextUtils.isEmpty(result.errMsg)) {
                ToastHelper.showShortText(result.errMsg);
            }
        }

        @Override
        public synchronized void onError(int flag, int errCode, DataResult extra) {
            onLoadError(flag, errCode, extra);
        }

        @Override
        public void onException(int flag, int errCode, DataResult extra, Throwable e) {
            DataListenerHelper.notifyException(this, flag, errCode, extra, e);
        }
    }

    private class FormMergeCallback implements DataListener<ProtocolData.Response_8001> {

        @Override
        public synchronized void onPulled(int flag, ProtocolData.Response_8001 result, DataResult extra) {
            // Merging needs a displayed list, so a reply that arrives before any rows exist is
            // dropped.
            if (listView == null || adapter == null || adapter.getCount() <= 0) {
                return;
            }
            boolean changed = false;
            // Old and new forms are paired only when both have a non-empty tabButtonCaption and
            // equal captions; for example an old form with caption Hot is filled from each new
            // form captioned Hot, and forms without a tab caption are never touched.
            for (ProtocolData.PortalForm oldForm : response.formList) {
                if (oldForm != null && !TextUtils.isEmpty(oldForm.tabButtonCaption)) {
                    String key = oldForm.caption;
                    for (ProtocolData.PortalForm newForm : result.formList) {
                        if (newForm != null && !TextUtils.isEmpty(newForm.tabButtonCaption) &&
                                newForm.caption.equals(key)) {
                            // 使用新数据填充老数据
                            FormDataMerger.replaceForm(oldForm, newForm);
                            changed = true;
                        }
                    }
                }
            }

            if (changed) {
                // The adapter regroups only when at least one form was replaced.
                adapter.group();
            }
        }

        @Override
        public synchronized void onError(int flag, int errCode, DataResult extra) {
        }

        @Override
        public void onException(int flag, int errCode, DataResult extra, Throwable e) {
            DataListenerHelper.notifyException(this, flag, errCode, extra, e);
        }
    }

    public void setDataPullover(NetDataManager dataPullover) {
        // The adapter receives the same manager; without this call requestPage returns before
        // sending anything.
        this.dataPullover = dataPullover;
        adapter.setDataPullover(dataPullover);
    }

    public void setViewPageDampingSupport(boolean support) {
        pageDamping = support;
    }

    public void setOnStyleClickListener(final SuperStyleView.StyleClickListener listener) {
        // Wraps the caller's listener so that special links are handled here and only the rest
        // reach it. The ndaction checks use the passThrough form of the link, while the web test
        // looks at the raw linkUrl.
        this.styleClickListener = new SuperStyleView.StyleClickListener() {
            @Override
            public void onStyleClick(final NdDataConst.FormStyle style, String linkUrl, final View view, final Bundle args) {
                String dest = ZoneConfig.passThrough(linkUrl);
                // A TOP_TXT refresh link is loaded quietly with protocol 7001 and merged into the
                // displayed forms by formMergeCallback instead of opening anything.
                if (style == NdDataConst.FormStyle.TOP_TXT && dest.indexOf("ndaction:refresh") == 0) {
                    // 刷新顶部form，刷新完成后合并到列表
                    String url = dest.replace("ndaction:refresh(", "");
                    // After the prefix is removed the last character is dropped; for
                    // ndaction:refresh(abc) the request URL becomes abc.
                    url = url.substring(0, url.length() - 1);
                    dataPullover.submitPullIfExpired(DataSourceType.ACT, 7001,
                            url, ProtocolData.Response_8001.class, null, null, formMergeCallback, true);
                    return;
                }

                if (!linkUrl.startsWith("www.") && !linkUrl.startsWith("http:")) {
                    if (dest.indexOf("ndaction:readuserdo") == 0) { // 请求读指令
                        // The shared clickHandler is told position 1 before the read-user-do
                        // action starts; without an Activity, the link falls through to the ajax
                        // and listener handling below.
                        PortalFormCallback pfc = clickHandler;
                        pfc.position = 1;
                        Activity activity = ActivityUtils.getActivity(StyleLayout.this);
                        if (activity != null) {
                            NdActionDispatcher.startReaduserdo(activity, dest, "", null, pfc);
                            return;
                        }
                    } else if (dest.indexOf("ndaction:readbyte18") == 0) {
                        // For readbyte18 links the callback passes the action's raw URL to the
                        // caller's listener in place of the original link and returns true.
                        NdActionDispatcher.startReadByte(dest, new ReadBtyeNdAction.ByteCallback() {

                            @Override
                            public boolean a(int code, NdAction.ActionData action) {
                                String rawUrl = action.getRawUrl();
                                if (listener != null) {
                                    listener.onStyleClick(style, rawUrl, view, args);
                                }
                                return true;
                            }
                        });
                        return;
                    }

                    // tryReadAjax gets the first chance at the link; the caller's listener is used
                    // only when it returns false.
                    if (!StyleHelper.tryReadAjax(linkUrl, view, args, dataPullover, true)) {
                        if (listener != null) {
                            listener.onStyleClick(style, linkUrl, view, args);
                        }
                    }
                    return;
                }

                String browserUrl = linkUrl.startsWith("www.") ? "http://" + linkUrl : linkUrl;
                Intent intent = new Intent(getContext(), ShowInfoBrowserActivity.class);
                intent.putExtra("code_visit_url", UrlUtils.signUrlWithContext(getContext(), browserUrl));
                getContext().startActivity(intent);
            }
        };

        adapter.setActionListener(styleClickListener);
    }

    /**
     * Initialized with the other field initializers before the constructor body runs, so it exists
     * by the time any click can reach setOnStyleClickListener's wrapper.
     */
    public PortalFormCallback clickHandler = new PortalFormCallback(this);

    public void setFirstLoad(boolean value) {
        firstLoad = value;
    }

    /**
     * 显示loading layout
     */
    public void showLoadingView(boolean newStyle) {
        // While the pull-down header is refreshing, the overlay is not shown, so the header stays
        // the only progress indicator.
        if (isHeaderRefreshing()) {
            return;
        }

        // Pull-to-refresh is disabled while loading and turned back on by showListView.
        setRefreshEnable(false);

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        if (loadingImage != null) {
            // Only the first load shows the large image; later loads show just the spinner.
            if (!firstLoad) {
                loadingImage.setVisibility(View.INVISIBLE);
            } else {
                loadingImage.setVisibility(View.VISIBLE);
            }
        }

        // The new style hides the list completely and always shows the image, for loads that
        // replace the page's content.
        if (newStyle) {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (loadingImage != null) {
                loadingImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示listview
     */
    public void showListView() {
        // Runs after every reply, success or failure, so the overlay never stays up once a request
        // finishes.
        setRefreshEnable(true);
        firstLoad = false;

        // 隐藏loading layout
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.INVISIBLE);
        }

        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void setHistoryState(HistoryState state) {
        // Without a saved state, or for a null state, the list goes to the top; otherwise the
        // saved position and pixel offset of the first row are restored.
        if (state != null && listView != null) {
            listView.setSelectionFromTop(state.position, state.offsetY); // 定位
        } else {
            if (listView != null) {
                listView.setSelectionFromTop(0, 0); // 定位到顶
            }
        }
    }

    public View getListViewRef() {
        return listView;
    }

    private SparseArray<Bundle> toBundleSparse(SparseArray<Object> sparseArray) {
        // Keeps only Bundle values; returns null rather than an empty array when the input is null
        // or empty, which applyResponse then replaces with a new empty array.
        SparseArray<Bundle> ret = null;

        if (sparseArray != null && sparseArray.size() > 0) {
            ret = new SparseArray<Bundle>();
            final int size = sparseArray.size();
            for (int i = 0; i < size; i++) {
                int k = sparseArray.keyAt(i);
                Object obj = sparseArray.get(k);

                if (obj != null && obj instanceof Bundle) {
                    ret.put(k, (Bundle) obj);
                }
            }
        }

        return ret;
    }

    private SparseArray<Object> toObjectSparse(SparseArray<Bundle> sparseArray) {
        // The reverse conversion for saving: null Bundles are dropped, and an empty input gives
        // null.
        SparseArray<Object> ret = null;

        if (sparseArray != null && sparseArray.size() > 0) {
            ret = new SparseArray<Object>();
            final int size = sparseArray.size();
            for (int i = 0; i < size; i++) {
                int k = sparseArray.keyAt(i);
                Bundle obj = sparseArray.get(k);

                if (obj != null) {
                    ret.put(k, obj);
                }
            }
        }

        return ret;
    }

    /**
     * 将loading layout下移顶栏高度
     */
    public void setLoadViewMarginTop() {
        // Moves the loading container down by the store top bar height; it must run after init,
        // because loadingLayout is used without a null check.
        ViewGroup.LayoutParams paramss = loadingLayout.getLayoutParams();
        if (paramss instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) paramss;
            lp.topMargin = (int) getContext().getResources().getDimension(R.dimen.store_top_bar_height);
            loadingLayout.setLayoutParams(lp);
        }
    }

    public void setLoadListener(StyleLoadListener listener) {
        loadListener = listener;
    }

    public void onLoadPulled(int flag, ProtocolData.Response_8001 result, DataResult extra) {
        handleResponse(flag, result, extra);
    }

    /**
     * 处理请求失败
     */
    public void onLoadError(int flag, int errCode, DataResult extra) {
        // The header refresh is stopped and the list shown first, so a failure never leaves the
        // overlay up.
        stopHeaderRefresh();
        showListView();

        // If a page is already displayed, only a toast is shown and the old content stays; with
        // nothing shown yet, the error view appears and the listener's onLoadStart is called with
        // null.
        if (response != null) {
            ToastHelper.showShortRes(R.string.tip_net_process);
        } else {
            showErrorView2();
            if (loadListener != null) {
                loadListener.onLoadStart(null);
            }
        }
    }

    /**
     * 处理数据响应结果
     */
    public void handleResponse(int flag, ProtocolData.Response_8001 result, DataResult extra) {
        // The header refresh stops for every reply, even one that handleResponse then ignores.
        stopHeaderRefresh(); // 停止刷新

        // Only the reply to the latest request is applied; a reply whose flag differs from
        // currentIndex, or one without extra data, still hides the loading and error views below
        // but changes nothing else.
        if (extra != null && extra.flag == currentIndex) { // 当前请求的响应
            HistoryState history = null; // 需要恢复的历史恢复点

            // A reply with extra data that is not a RequestParams keeps these defaults and no
            // history step.
            boolean usePush = true; // 默认加入水平导航
            boolean useReset = false; // 默认不使用重置模式

            if (extra instanceof RequestParams) {
                RequestParams params = (RequestParams) extra;
                useReset = params.useReset;
                usePush = params.usePush;

                if (params.action == RequestParams.NavAction.PUSH) { // 压栈
                    // For a push, the history step recorded under the previous page is read back
                    // first when previousIndex is not negative, then the previous page is saved
                    // and the current one becomes previous.
                    if (previousIndex >= 0) {
                        history = popHistory();
                    }
                    saveCurrentHistory();
                } else if (params.action == RequestParams.NavAction.RESET) { // 替换当前的

                    // resetHistory runs before reset, because reset empties the stack; what
                    // survives is the returned entry, which is only used to position the list.
                    history = resetHistory();
                    reset(usePush);

                    if (adapter != null) {
                        adapter.clearCache();
                    }
                } else {
                    // 弹出栈
                    if (params.historyState != null) {
                        previousIndex = this.currentIndex;
                        previousUrl = this.currentUrl;
                        history = params.historyState;
                    } else {
                        history = popHistory();
                        // 恢复前一个地址
                        previousIndex = this.currentIndex;
                        previousUrl = this.currentUrl;
                    }
                }
            }

            // 恢复保存的状态
            if (restoredState != null) {
                HistoryState mayHistory = restoredState.history;

                if (mayHistory != null) {
                    restoredState = null;
                    history = mayHistory;
                }
            }

            applyResponse(result, history, usePush, useReset);
        }

        showListView(); // 显示列表，隐藏加载
        hideErrorView2();
    }

    private void applyResponse(ProtocolData.Response_8001 result, HistoryState history, boolean usePush, boolean useReset) {

        // When the response names a focus form, the name is replaced by that of the form now shown
        // in the first group of the old adapter items, which are read before setItems replaces
        // them; any failure here is only printed.
        if (!StringUtil.isEmpty(result.focusFormName) && this.adapter != null) {
            // 取第一组当前显示的form作为焦点form
            try {
                ArrayList<StyleHelper.StyleFormSource> formGroups = this.adapter.getStyleHelperItems();
                if (formGroups != null && formGroups.size() > 0) {
                    StyleHelper.StyleFormSource formSource = formGroups.get(0);
                    int index = formSource.currentIndex;
                    ArrayList<ProtocolData.PortalForm> forms = formSource.getForms();
                    if (forms != null && forms.size() > index) {
                        result.focusFormName = forms.get(index).formName;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        this.response = result;

        // 通知回调
        if (loadListener != null) {
            loadListener.onLoadComplete(result);
        }

        // Positions and per-row bundles come from the history entry; without one, the current
        // argument bundle is kept and the rows start with an empty bundle array.
        SparseArray<Bundle> sparseArray = null;
        if (history != null) {
            argsBundle = history.argsBundle;
            sparseArray = toBundleSparse(history.sparseObjects);
        }

        // Reset mode clears the arguments after the history bundle was taken over, so a reset page
        // starts with no arguments.
        if (useReset) {
            argsBundle.clear(); // 清空参数
        }

        boolean formScrolled = false; // 是否定位成功过
        if (adapter != null) {
            // The order matters: cache and per-row bundles are set before the items, empty
            // WIN_MESSAGE forms are dropped and the search key applied before the forms are
            // grouped, and the flagged-form scroll runs on the final list.
            adapter.clearCache(); // 清空缓存
            // 添加缓存中的切换Position
            adapter.bundles = sparseArray != null ? sparseArray : new SparseArray<Bundle>();
            removeEmptyForms(result); //去掉废数据
            applySearchKey(result.formList);
            ArrayList<StyleHelper.StyleFormSource> list =
                    StyleHelper.getFormGroups(this.response);
            adapter.setItems(list); // 刷新

            adapter.notifyDataSetChanged();

            // The local formScrolled holds whether the flagged-form scroll took over positioning;
            // it is separate from the one-shot field of the same name.
            formScrolled = scrollToFlaggedForm(list);
        }

        // The comment jump is delayed by 120 ms so that it runs after the new rows have been laid
        // out.
        if (scrollToComment) {  // 延迟定位到评论
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToCommentPosition();
                }
            }, 120);
        }

        // In push mode the list returns to the history position, or to the top when there is none;
        // otherwise it always starts at the top.
        if (!formScrolled && listView != null) {
            if (usePush) { // 水平HISTORY模式, 光标归位
                setHistoryState(history);
            } else {
                listView.setSelectionFromTop(0, 0);
            }
        }

        Object mayTag = getTag(R.id.style_click_track_position);

        if (null != mayTag) {
            ExposureTracker.trackExposure(StyleLayout.this, mayTag.toString());
        }
    }


    public void removeEmptyForms(ProtocolData.Response_8001 result) {
        // Only WIN_MESSAGE forms are inspected, and every item in them is cast to Style5. An item
        // is dropped when its innerHtml, trimmed, is exactly <br>, or when it has no innerHtml,
        // title, subTitle, href or introduce; a form left with no items, or with a null list, is
        // then removed.
        if (result == null || result.formList == null) {
            return;
        }
        List<ProtocolData.PortalForm> removeForms = new ArrayList<ProtocolData.PortalForm>();
        List<ProtocolData.PortalItem_Style5> removeStyle5 = new ArrayList<ProtocolData.PortalItem_Style5>();
        for (ProtocolData.PortalForm form : result.formList) {
            if (form.style == NdDataConst.FormStyle.WIN_MESSAGE.value) {
                ArrayList<ProtocolData.PortalItem_BaseStyle> items = form.dataItemList;
                if (items != null && items.size() > 0) {
                    removeStyle5.clear();
                    for (ProtocolData.PortalItem_BaseStyle baseStyle : form.dataItemList) {
                        ProtocolData.PortalItem_Style5 style5 = (ProtocolData.PortalItem_Style5) baseStyle;
                        if (style5.innerHtml != null && "<br>".equals(style5.innerHtml.trim())) {
                            removeStyle5.add(style5);
                            continue;
                        }

                        boolean hasInnerHtml = !TextUtils.isEmpty(style5.innerHtml) && !"<br>".equals(style5.innerHtml.trim());
                        boolean hasTitle = !TextUtils.isEmpty(style5.title);
                        boolean hasSubTitle = !TextUtils.isEmpty(style5.subTitle);
                        boolean hasHref = !TextUtils.isEmpty(style5.href);
                        boolean hasIniIntroduce = !TextUtils.isEmpty(style5.introduce);
                        if (hasInnerHtml || hasTitle || hasSubTitle || hasHref || hasIniIntroduce) {
                        } else {
                            removeStyle5.add(style5);
                        }
                    }
                    // Items and forms are first collected and removed afterwards, because removing
                    // inside the for-each loops would throw ConcurrentModificationException.
                    if (removeStyle5.size() > 0) {
                        form.dataItemList.removeAll(removeStyle5);
                        removeStyle5.clear();
                    }
                }

                if (form.dataItemList == null || form.dataItemList.size() == 0) {
                    removeForms.add(form);
                }
            }
        }
        result.formList.removeAll(removeForms);
    }

    /**
     * 恢复状态
     */
    public void restoreState(Parcelable state) {
        // Delegates to onRestoreInstanceState, which expects a SavedState from saveState; another
        // Parcelable type fails the cast there.
        this.onRestoreInstanceState(state);
    }

    /**
     * 更新适配器
     */
    public void refreshAdapter() {
        // The rebuild is posted so it runs on the UI thread after the current frame, and it reuses
        // the stored response without refetching.
        if (adapter == null) {
            return;
        }

        // 重新填充
        this.post(new Runnable() {
            @Override
            public void run() {
                adapter.clearCache();

                ArrayList<StyleHelper.StyleFormSource> list =
                        StyleHelper.getFormGroups(response);
                adapter.setItems(list);

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 保存状态
     */
    public Parcelable saveState() {
        return this.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The restored state is only stored here; it takes effect in the next requestPage, which
        // reads from cache, and in handleResponse, which restores its position.
        SavedState savedState = (SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());

        this.restoredState = savedState; // 重新恢复
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The history captured here describes the page held in previousUrl together with the
        // current per-row bundles.
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.history = captureState();

        return state;
    }

    /**
     * 获取缓存的协议数据
     *
     * @return 协议解析后的数据结构体
     */
    public ProtocolData.Response_8001 getResponse() {
        return response;
    }

    public StyleListView getStyleListView() {
        return listView;
    }

    public void setStyleViewBuilder(ZoneConfig builder) {
        this.styleViewBuilder = builder;
    }

    /**
     * 带参数重新加载当前页面
     */
    public void reloadWithParams(boolean clearOld, boolean usePush, boolean useReset, String[] addParams, String[] removeParams) {
        // With clearOld, the loading overlay is shown at once and requestPage shows it again;
        // without it, requestPage skips the overlay for this and later loads.
        if (clearOld) {
            showLoading();
        }

        clearOnReload = clearOld;

        String url = currentUrl;

        // Each entry in removeParams is matched as text in the current URL, and the first matching
        // pattern decides how its occurrence is cut out; empty entries are skipped.
        if (!TextUtils.isEmpty(url) && removeParams != null && removeParams.length > 0) {
            for (String param : removeParams) {
                if (TextUtils.isEmpty(param)) {
                    continue;
                }

                if (url.indexOf("?" + param) != -1) {
                    url = url.replace(param + "&", "");
                } else if (url.indexOf("&" + param) != -1) {
                    url = url.replace("&" + param, "");
                } else if (url.matches(".+&" + param + ".+")) {
                    url = url.replaceAll("&" + param, "");
                }
            }
        }

        // Each entry of addParams is inserted with a leading ampersand into a buffer built from
        // the URL after removal.
        if (addParams != null && addParams.length > 0) {
            StringBuffer param = new StringBuffer(url);
            for (String p : addParams) {
                param.insert(url.length() - 1, "&" + p);
            }
            url = param.toString();
        }

        // The reload keeps the current protocol index and uses RESET, so handleResponse replaces
        // the current history entry instead of adding one; useNews is always true here.
        loadUrlWithFlags(currentIndex, url, RequestParams.NavAction.RESET, true, false, usePush, useReset);
    }


    /**
     * 增删参数后重新加载当前页面
     */
    public void reloadWithParamLists(boolean clearOld, boolean usePush, String[] addParams, String[] removeParams) {
        // Same as reloadWithParams with reset mode off.
        reloadWithParams(clearOld, usePush, false, addParams, removeParams);
    }

    /**
     * 追加参数后重新加载当前页面
     */
    public void reloadWithAddParams(boolean clearOld, boolean usePush, String[] addParams) {
        reloadWithParams(clearOld, usePush, false, addParams, null);
    }

    /**
     * 重新加载当前页面
     */
    public void refresh2(boolean clearOld, boolean usePush) {
        // Plain reload of the current URL with no parameter changes.
        reloadWithParams(clearOld, usePush, false, null, null);
    }

    /**
     * 使用水平HISTORY进入，后续可回退到原来的页面
     *
     * @param url          目标地址
     * @param hideListView 是否需要隐藏ListView
     */
    public void pushUrlSimple(String url, boolean hideListView) {
        // Pushes with index -1, so the step is stored in the stack's push range, and leaves the
        // list cached by the data manager unchanged.
        pushUrlAt(-1, url, hideListView);
    }

    /**
     * 使用水平HISTORY进入，并附带请求参数
     */
    public void pushUrlWithArgs(String url, Bundle args, boolean useNews, boolean hideListView, boolean pushAdapter, boolean useReset) {
        // The only push variant that forwards a request argument bundle; the others send null.
        loadUrl(-1, url, args, RequestParams.NavAction.PUSH, useNews, hideListView, pushAdapter, useReset);
    }

    /**
     * 使用水平HISTORY进入，后续可回退到原来的页面
     *
     * @param url     目标地址
     * @param useNews 是否清空Wap类
     */
    public void pushUrlWithFlags(String url, boolean useNews, boolean hideListView, boolean pushAdapter, boolean useReset) {
        loadUrlWithFlags(-1, url, RequestParams.NavAction.PUSH, useNews, hideListView, pushAdapter, useReset);
    }

    /**
     * 使用水平HISTORY进入，后续可回退到原来的页面
     *
     * @param protocolId   协议ID
     * @param url          目标地址
     * @param hideListView 是否需要隐藏ListView
     */
    public void pushUrlAt(int protocolId, String url, boolean hideListView) {
        // pushUrl always asks for history positioning and no reset.
        pushUrl(protocolId, url, RequestParams.NavAction.PUSH, false, hideListView);
    }

    /**
     * 推入历史堆栈
     */
    private void pushUrl(int id, String targetUrl, RequestParams.NavAction action, boolean useNews, boolean hideListView) {
        loadUrlWithFlags(id, targetUrl, action, useNews, hideListView, true, false);
    }

    private void loadUrlWithFlags(int id, String targetUrl, RequestParams.NavAction action, boolean useNews, boolean hideListView, boolean pushAdapter, boolean useReset) {
        loadUrl(id, targetUrl, null, action, useNews, hideListView, pushAdapter, useReset);
    }

    private void loadUrl(int id, String targetUrl, Bundle args, RequestParams.NavAction action, final boolean useNews, final boolean hideListView, boolean pushAdapter, boolean useReset) {
        // The index and URL are recorded before the request is sent, so any earlier reply still in
        // flight fails the flag test in handleResponse once it arrives, unless its index is the
        // same.
        currentIndex = id;
        currentUrl = targetUrl;
        if (getContext() instanceof BookStoreActivity) {
            // Inside BookStoreActivity the guide is prepared here and then shown or finished by
            // PageCallback.
            GuideManager.prepareGuide();
        }

        final RequestParams params = RequestParams.obtain(currentIndex, args, action, null, pushAdapter, useReset);
        // When startReadByte accepts the URL, the page is requested from the callback with the
        // code and URL the action supplies plus its content values; only when it declines is the
        // protocol id resolved from the URL.
        final boolean loadByte = NdActionDispatcher.startReadByte(currentUrl, new ReadBtyeNdAction.ByteCallback() {

            @Override
            public boolean a(int code, NdAction.ActionData action) {
                if (action != null) {

                    requestPage(code, action.getUrl(), params, action.toContentValues(), useNews, hideListView);
                }
                return true;
            }
        });

        if (!loadByte) {

            requestPage(ActionIdResolver.resolveActionId(currentUrl), currentUrl, params, null, useNews, hideListView);
        }

    }

    /**
     * 发起页面请求
     *
     * @param clearOld 是否清空Wap类
     */
    private void requestPage(int id, final String targetUrl, RequestParams params, ContentValues contentValues, boolean clearOld, boolean hideListView) {
        // Nothing is requested for an id of -1, an empty URL or a missing data manager, and the
        // loading view, if already shown, stays as it was.
        if (id == -1 || TextUtils.isEmpty(targetUrl) || dataPullover == null) {
            return;

        }
        // The cache name is built from the protocol id and content values, not from the URL.
        String cacheName = dataPullover.buildCacheName(DataSourceType.ACT, id, null, contentValues,
                ProtocolData.Response_8001.class);


        // During state restore the page is read from cache through overdueCallback, with the
        // loading view hidden, so the saved content reappears without a visible load.
        if (restoredState != null) { // 处于状态恢复中，加载缓存数据
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.INVISIBLE);
            }

            dataPullover.submitPull(DataSourceType.ACT, id, ProtocolData.Response_8001.class,
                    params, cacheName, true, overdueCallback);
        } else {
            if (clearOnReload) {
                showLoadingView(hideListView);
            }

            // Ids 5001 and 5002 send the search key from the arguments as a Keyword query body; an
            // encoding failure is printed and the request goes out with a null body.
            if (id == 5001 || id == 5002) {
                Bundle bundle = getArguments();
                String key_id = bundle == null ? "" : bundle.getString("searchkey");
                byte[] body = null;
                try {
                    body = UrlHelper.buildQuery(new UrlHelper.UrlParam("Keyword", key_id));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                dataPullover.submitPullWithBytes(DataSourceType.ACT, id, UrlUtils.signUrl(targetUrl),
                        ProtocolData.Response_8001.class, params, cacheName, pageCallback, body);
            } else {
                // Other ids are fetched only when the cached copy has expired; clearOld is passed
                // through as the last argument.
                dataPullover.submitPullIfExpired(DataSourceType.ACT, id, UrlUtils.signUrl(targetUrl),
                        ProtocolData.Response_8001.class, params, cacheName, pageCallback, clearOld);
            }
        }
    }

    @Override
    protected View findScrollTouchTarget(ViewGroup group, MotionEvent ev) {
        return listView;
    }

    public static interface StyleLoadListener {
        void onLoadStart(ProtocolData.Response_8001 result);

        void onLoadComplete(ProtocolData.Response_8001 result);
    }

    public int getSecondFormItemCount() {
        // Returns the item count of the form at index 2 of the last response's form list, or 0
        // before any response has arrived.
        return response != null ?
                response.formList.get(2).dataItemList.size() : 0;
    }

    @Override
    public void pause() {
        // Only child views currently attached to the list are paused; recycled rows were paused by
        // the recycler listener.
        if (listView == null || listView.getChildCount() <= 0) {
            return;
        }

        final int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = listView.getChildAt(i);
            if (childView != null && childView instanceof StyleView) {
                ((StyleView) childView).pause();
            }
        }
    }

    @Override
    public void resume() {
        // Resumes the same attached StyleView rows that pause reaches.
        if (listView == null || listView.getChildCount() <= 0) {
            return;
        }

        final int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = listView.getChildAt(i);
            if (childView != null && childView instanceof StyleView) {
                ((StyleView) childView).resume();
            }
        }
    }

    @Override
    public void destroy() {
        // Setting dataLoader to null after cancelling stops any further paging from onScroll.
        if (dataLoader != null) { // 销毁数据加载器
            dataLoader.cancelAll();
            dataLoader = null;
        }

        if (listView != null && listView.getChildCount() > 0) {
            final int count = listView.getChildCount();

            // Only attached StyleView rows are destroyed; the adapter is released afterwards.
            for (int i = 0; i < count; i++) {
                View chidView = listView.getChildAt(i);
                if (chidView != null && chidView instanceof StyleView) {
                    StyleView styleView = (StyleView) chidView;

                    styleView.destroy();
                }
            }

        }

        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void setHeaderViewMarginTop(int marginTop) {
        super.setHeaderViewMarginTop(marginTop);
    }


    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int findCommentPosition() {
        // Returns the first adapter position whose StyleItem currently shows a COMMENT form, or 0
        // when there is none, so callers treat a comment at position 0 the same as no comment.
        int ret = 0;

        final int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            AdapterItem item = adapter.getItem(i);

            if (item instanceof StyleItem) {
                StyleItem styleItem = (StyleItem) item;

                StyleHelper.StyleFormSource source = styleItem.style;

                ProtocolData.PortalForm theForm = source.getFormAt(source.currentIndex);

                if (theForm != null && theForm.style == NdDataConst.FormStyle.COMMENT.value) {
                    ret = i;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * 定位到评论
     */
    public void scrollToCommentPosition() {
        // Acts only when setScrollToCommont requested it, and only once per request; the comment
        // row is placed below the header views with the navigation bar height as its top offset.
        int position = findCommentPosition();

        if(position == 0){
            return;
        }

        int navHeight = SmartBarUtils.getNavigationBarHeight(this.getContext());
        int offset = navHeight;

        if (scrollToComment) {
            scrollToComment = false;
            scrolledToComment = true;
            listView.setSelectionFromTop(position
                    + listView.getHeaderViewsCount(), offset);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void scrollToCommentSmooth() {
        // On KitKat and later the list scrolls smoothly and then, after 200 ms, the exact position
        // is set, since a smooth scroll can stop short of the target; on older versions it jumps
        // to the row and, from Honeycomb on, scrolls back by the offset.
        final int position = findCommentPosition();

        if(position == 0){
            return;
        }

        int navHeight = SmartBarUtils.getNavigationBarHeight(this.getContext());
        final int offset = navHeight;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            listView.smoothScrollToPositionFromTop(position + listView.getHeaderViewsCount(), offset);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), offset);
                    }
                }
            }, 200);

        } else {
            listView.setSelection(position + listView.getHeaderViewsCount());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                listView.smoothScrollByOffset(-offset);
            }
        }
    }

    public HistoryState captureState() {
        // Adds the adapter's per-row bundles to the entry from buildHistoryState; when there is no
        // previous URL the result is null and nothing is saved.
        HistoryState ret = buildHistoryState();
        if (ret != null && adapter != null) {
            ret.sparseObjects = toObjectSparse(adapter.bundles);
        }

        return ret;
    }

    public HistoryState buildHistoryState() {
        HistoryState ret = null;

        // The entry describes previousIndex and previousUrl, with the first visible position and
        // the top pixel of the first child; an invisible first child leaves the offset at 0.
        if (!TextUtils.isEmpty(previousUrl)) {
            int x = 0;
            int y = 0;

            if (listView != null && listView.getChildCount() > 0) {
                x = listView.getFirstVisiblePosition();

                View child = listView.getChildAt(0);
                if (child != null && child.getVisibility() == View.VISIBLE) {
                    y = child.getTop();
                }
            }

            ret = HistoryState.create(previousIndex, previousUrl, x, y);
            if (ret != null) {
                ret.argsBundle = argsBundle;
            }
        }

        return ret;
    }

    public final void clearArgs() {
        if (argsBundle != null) {
            argsBundle.clear();
        }
    }

    public void putSerializable(String key, Serializable value, boolean override) {
        // A value is written when the key is absent or override is true; otherwise an existing
        // value is kept.
        if (argsBundle != null && (!argsBundle.containsKey(key) || override)) {
            argsBundle.putSerializable(key, value);
        }
    }

    public void putInt(String key, int value, boolean override) {
        if (argsBundle != null && (!argsBundle.containsKey(key) || override)) {
            argsBundle.putInt(key, value);
        }
    }

    public void putBoolean(String key, boolean value, boolean override) {
        if (argsBundle != null && (!argsBundle.containsKey(key) || override)) {
            argsBundle.putBoolean(key, value);
        }
    }

    /**
     * These variants always override, so the newest value replaces any earlier one.
     */
    public final void putSerializableDefault(String key, Serializable value) {
        putSerializable(key, value, true);
    }

    public final void putIntDefault(String key, int value) {
        putInt(key, value, true);
    }

    public final void putBooleanDefault(String key, boolean value) {
        putBoolean(key, value, true);
    }

    public final void removeArg(String key) {
        if (argsBundle != null) {
            argsBundle.remove(key);
        }
    }

    public final boolean containsArg(String key) {
        return argsBundle != null ? argsBundle.containsKey(key) : false;
    }

    public final boolean getArgBoolean(String key, boolean dv) {
        return argsBundle != null ? argsBundle.getBoolean(key, dv) : dv;
    }

    public final int getArgInt(String key, int dv) {
        return argsBundle != null ? argsBundle.getInt(key, dv) : dv;
    }

    public final Serializable getArgSerializable(String key) {
        return argsBundle != null ? argsBundle.getSerializable(key) : null;
    }

    /**
     * Does nothing without a search key; otherwise the key is handed to every style4 client item
     * in WIN_MIX forms.
     */
    public void applySearchKey(List<ProtocolData.PortalForm> formlist) {
        if (formlist == null) {
            return;
        }
        String key = getSearchKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        ArrayList<ProtocolData.PortalItem_BaseStyle> itemlist;
        PortalClientItem_style4 form4Style;
        for (ProtocolData.PortalForm form : formlist) {
            if (form.style == NdDataConst.FormStyle.WIN_MIX.value) {
                itemlist = form.dataItemList;
                for (ProtocolData.PortalItem_BaseStyle baseStyle : itemlist) {
                    if (baseStyle instanceof PortalClientItem_style4) {
                        form4Style = (PortalClientItem_style4) baseStyle;
                        form4Style.setsearchKey(key);
                    }
                }
            }
        }
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        this.touchInterceptor = listener;
    }

    public void setScrollToCommont(boolean scrollToCommont) {
        this.scrollToComment = scrollToCommont;
    }

    /**
     * Set by scrollToCommentPosition once it has jumped to the comment form; this file never
     * resets it.
     */
    public boolean scrolledToComment = false;

    public void setDrawablePullover(IDrawablePullover pullover) {
        drawablePullover = pullover;
        // The list and scroll listener are handed to the pullover through pauseOnscroll; the
        // pullover passed in must not be null.
        drawablePullover.pauseOnscroll(listView, scrollListener);
    }

}
