/*
 * Builds a full-screen frame that shows a style-driven content layout with a top search bar above
 * it, and forwards lifecycle, refresh and configuration calls to that content layout. The
 * constructor creates the data and image fetchers before the views, because the content layout is
 * given both when it is built. Taps on the search text are throttled and passed to an
 * OnBookStoreListener. pause saves the content layout's history state for restoreHistory to apply
 * again later. destroy releases the content layout and both fetchers and nulls them, so most later
 * calls do nothing because of their null checks.
 */
package com.tormelin.zone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.Analytics;
import com.tormelin.R;
import com.tormelin.analytics.CompletionCallback;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.Lifecycle;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.style.ZoneConfig;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;

import java.lang.ref.SoftReference;

/**
 * 书城页布局
 */
public class BookStoreLayout extends FrameLayout implements Lifecycle, CompletionCallback {

    /**
     * Created in the constructor and handed to styleLayout; destroy releases it and sets it to
     * null.
     */
    private NetDataManager dataPullover;
    /**
     * Image fetcher taken from DrawablePulloverHolder and shared with styleLayout; setImageCache
     * feeds it, and destroy releases its cache and resources before destroying it.
     */
    private IDrawablePullover drawablePullover;
    private StyleLayout styleLayout;
    /**
     * Snapshot taken on each pause; it stays null until the first pause, and until then
     * restoreHistory does nothing.
     */
    private StyleLayout.HistoryState historyState;
    private OnBookStoreListener listener;

    private LinearLayout topBar;
    private TextView searchView;
    /**
     * Set by attachSpec; loadStyleData does nothing until a non-null handler has been attached.
     */
    private StyleHandlerFactory.LayoutHandler specHandler;

    public BookStoreLayout(Context context) {
        this(context, null);
    }

    public BookStoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookStoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before initViews, which passes both fetchers into the StyleLayout; in the other
        // order the layout would get nulls.
        initPullovers();
        initViews();
    }

    private void initPullovers() {
        // 数据拉取器
        dataPullover = new NetDataManager();
        // 图片拉取器
        drawablePullover = DrawablePulloverHolder.getPuller();
    }

    private void initSearchBar() {
        topBar = new LinearLayout(getContext());
        topBar.setBackgroundResource(R.drawable.topbar_bg);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER);
        // 拦截点击，避免穿透到下层
        topBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Stays hidden until showTopBar is called.
        topBar.setVisibility(View.GONE);
        LayoutParams topBarLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topBarLp.gravity = Gravity.TOP;
        topBarLp.topMargin = AppUtils.dpToPxInt(11);
        addView(topBar, topBarLp);

        LinearLayout searchBar = new LinearLayout(getContext());
        searchBar.setBackgroundResource(R.drawable.bg_shop_search);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams searchBarLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        searchBarLp.leftMargin = searchBarLp.rightMargin = AppUtils.dpToPxInt(10);
        topBar.addView(searchBar, searchBarLp);

        TextView tv = new TextView(getContext());
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search, 0, 0, 0);
        tv.setCompoundDrawablePadding(AppUtils.dpToPxInt(5));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setSingleLine(true);
        tv.setHintTextColor(getResources().getColor(R.color.uniform_light_gray_new));
        tv.setHint(R.string.hite_search);
        // For this one Build.MODEL value, checked ignoring case, a different hint string replaces
        // the default.
        if ("GT-I9200".equalsIgnoreCase(Build.MODEL))
            tv.setHint(R.string.hite_search_specify);
        tv.setTextSize(17);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drops the tap when AppUtils.isFrameEnabled returns false for this view's hash
                // code and a 1000 interval, so rapid repeated taps open search only once.
                if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                    return;
                }

                // The analytics event is logged only when a listener is set, so with no listener a
                // tap is neither tracked nor handled.
                if (listener != null) {
                    Analytics.logEventWithValue(v.getContext(), "30019", "书城_搜索_搜索框");
                    listener.onSearchClick();
                }
            }
        });
        searchBar.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        searchView = tv;
    }

    private void initStyleLayout() {
        styleLayout = new StyleLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP;
        addView(styleLayout, layoutParams);
        //禁用ViewPage列表内容的上下滑动带动顶部样式View阻尼滑动效果
        styleLayout.setViewPageDampingSupport(false);
        styleLayout.setDrawablePullover(drawablePullover);
        styleLayout.setDataPullover(dataPullover);
        styleLayout.setLoadViewMarginTop();
    }

    private void initViews() {
        // The style layout is added first and the search bar second; a FrameLayout draws later
        // children on top, so the bar overlays the content.
        initStyleLayout();

        initSearchBar();
    }

    @Override
    public void onFinished() {
        if (styleLayout != null) {
            // post queues the work on the view's message queue, so tracking runs after the current
            // pass rather than inside the callback.
            styleLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because destroy may null styleLayout
                    // before the queued work runs.
                    if (styleLayout != null) {
                        Object tag = styleLayout.getTag(R.id.style_click_track_position);
                        if (tag != null) {
                            ExposureTracker.trackExposure(styleLayout, tag.toString());
                        }
                    }
                }
            });
        }
    }

    public void refreshStyle() {
        // No refresh is started while the loading view is showing, which avoids starting a second
        // load over one that is still running.
        if (null != styleLayout && !styleLayout.isLoadingVisible()) {
            styleLayout.refresh2(false, false);
        }
    }

    @Override
    public void destroy() {
        // The content layout is destroyed before the fetchers it was given.
        if (styleLayout != null) {
            styleLayout.destroy();
            styleLayout = null;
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

    /**
     * @return 书城标签header View
     */
    public View getStyleHeaderView() {
        if (styleLayout != null) {
            return styleLayout.getListViewRef();
        }

        return null;
    }

    public StyleLayout getStyleLayout() {
        return styleLayout;
    }

    public void attachSpec(int componentId) {
        // Replaces any earlier handler; if the factory returns null for this id, specHandler
        // becomes null and loadStyleData stops doing anything.
        specHandler = StyleHandlerFactory.createHandler(componentId);
        if (specHandler != null) {
            specHandler.applyBookStore(this);
        }
    }

    public void loadStyleData(String data) {
        if (specHandler != null) {
            // A case-insensitive match replaces the whole string with the URL NetWriter builds for
            // 5003. For example, "x?ActionId=5003&p=1" becomes url(5003), and p=1 is dropped. A
            // string ending in "actionid=5003" with no "&" after it does not match.
            if (data != null && data.toLowerCase().contains("actionid=5003" + "&")) {
                data = new NetWriter().url(5003);
            }

            specHandler.applyStyle(styleLayout, data);
        }
    }

    public void restoreHistory() {
        // Works only after pause has captured a state at least once.
        if (historyState != null && styleLayout != null) {
            styleLayout.setHistoryState(historyState);
        }
    }

    public void setPullEnabled(boolean isPullDown, boolean pullEnabled) {
        if (styleLayout != null) {
            // isPullDown only switches pull-to-refresh on or off. pullEnabled starts a refresh
            // right away, and unlike refreshStyle it does not check the loading view first.
            styleLayout.setRefreshEnable(isPullDown);
            if (pullEnabled)
                styleLayout.refresh2(false, false);
        }
    }

    public void showTopBar() {
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    ////////////////////////////////Lifecycle/////////////////////////////////

    @Override
    public void pause() {
        if (styleLayout != null) {
            styleLayout.pause();
            // The state is captured after styleLayout has paused, so the snapshot reflects the
            // paused layout.
            historyState = styleLayout.captureState();
        }
    }

    @Override
    public void resume() {
        if (styleLayout != null) {
            styleLayout.resume();
        }
    }

    ////////////////////////////////public method /////////////////////////////////

    public void setImageCache(SparseArray<SoftReference<Drawable>> imageCache) {
        if (drawablePullover != null){
            drawablePullover.setImageCache(imageCache);
        }
    }

    public void setOnBookStoreListener(final OnBookStoreListener listener) {
        this.listener = listener;
    }

    public void setOnStyleClickListener(SuperStyleView.StyleClickListener listener) {
        if (styleLayout != null)
            styleLayout.setOnStyleClickListener(listener);
    }

    public void setStyleLayoutPositionTag(String styleLayoutPositionTag) {
        // onFinished reads this tag as the exposure position, and it tracks nothing while the tag
        // is unset.
        if (styleLayout != null)
            styleLayout.setTag(R.id.style_click_track_position, styleLayoutPositionTag);
    }

    public void setmStyleViewBuilder(ZoneConfig mStyleViewBuilder) {
        // Has no null check, unlike its neighbours, so it must be called while styleLayout exists,
        // before destroy.
        this.styleLayout.setStyleViewBuilder(mStyleViewBuilder);
    }

    ////////////////////////////////inner class /////////////////////////////////

    public interface OnBookStoreListener {
        /**
         * Called from the search text's click handler, after throttling and the analytics event.
         */
        void onSearchClick();
    }
}
