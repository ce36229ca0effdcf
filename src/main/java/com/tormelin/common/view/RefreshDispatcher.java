/*
 * Stacks three layers in one FrameLayout: an optional content view, a full-size error view with
 * reload and network-check buttons, and a loading column that puts an image above a progress bar.
 * The controller methods only switch these layers between VISIBLE and INVISIBLE. setHeaderView
 * inserts the content layer once and raises the other two above it. Button clicks on the error
 * view go through one throttled listener, which either calls the ReloadListener or opens
 * NetCheckActivity.
 */
package com.tormelin.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tormelin.R;
import com.tormelin.common.StatusBarHelper2;
import com.tormelin.common.BitmapUtils;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.NetCheckActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 用来分发展示loading\error等视图
 */
public class RefreshDispatcher extends FrameLayout implements PullToRefreshController {
    /**
     * Null until setHeaderView supplies a view, so every method that touches it checks for null
     * first.
     */
    private View contentView;
    /**
     * Starts INVISIBLE. Being clickable, it consumes touches while shown, so they do not reach the
     * content beneath it.
     */
    private View errorView;
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private ReloadListener listener;
    /**
     * Both error buttons share this one instance, and it tells them apart by view id.
     */
    private ClickListener clickListener = new ClickListener();

    public RefreshDispatcher(Context context){
        this(context,null);
    }

    public RefreshDispatcher(Context context, AttributeSet attrs) {
       this(context, attrs,0);
    }

    /**
     * The error view is added before the loading layout, so the loading layer draws on top of it.
     */
    public RefreshDispatcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupDefaults();
        initViews();
    }

    private void setupDefaults(){}

    private void initViews(){
        initErrorView();
        initLoadingView();
    }

    private void initErrorView(){
        // Inflated without a parent because full-size layout params are supplied later, in
        // addView.
        errorView = View.inflate(getContext(), R.layout.layout_error, null);
        errorView.setClickable(true);
        errorView.setVisibility(INVISIBLE);

        View reloadBtn = errorView.findViewById(R.id.reloadbtn);
        reloadBtn.setOnClickListener(clickListener);

        View netCheckBtn = errorView.findViewById(R.id.bt_net_check);
        netCheckBtn.setOnClickListener(clickListener);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(errorView,layoutParams);
    }


    private void initLoadingView(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int topMargin = 0;
        // When no activity is found, the status bar height is simply left out of the margin.
        Activity activity = ActivityUtils.getActivity(this);
        if (activity != null)
            topMargin = StatusBarHelper2.getStatusBarHeight(activity);
        topMargin += AppUtils.dpToPxInt(94f);
        topMargin += BitmapUtils.getResourceSize(R.drawable.load_bg).height;
        int progressSize = (int) getResources().getDimension(R.dimen.loading_wh);
        // the space left below the status bar, logo and progress bar, a third of it goes above the logo
        int startY = (screenHeight - topMargin - progressSize) / 3 - AppUtils.dpToPxInt(10f);

        loadingLayout = new LinearLayout(getContext());
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setBackgroundResource(R.color.transparent);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // The layout fills the parent, so each child is centred horizontally by its own gravity
        // and pushed down by the image's top margin.
        frameLayoutParams.gravity = Gravity.CENTER;
        addView(loadingLayout,frameLayoutParams);


        loadingImage = new ImageView(getContext());
        loadingImage.setImageResource(R.drawable.load_bg);
        // Hidden at first; setEnabledState(true) is what reveals it.
        loadingImage.setVisibility(INVISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = startY;
        loadingLayout.addView(loadingImage,layoutParams);


        ProgressBar loadingBar = new ProgressBar(getContext());
        loadingBar.setBackgroundResource(R.drawable.tag_loading_bg);
        loadingBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.tag_scroll_loading));
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The progress bar is forced square at the loading_wh dimension and sits directly below
        // the image.
        loadingParams.width = progressSize;
        loadingParams.height = progressSize;
        loadingParams.gravity = Gravity.CENTER;
        loadingLayout.addView(loadingBar,loadingParams);


    }


    @Override
    public boolean isPullable() {
        // Pulling is allowed only after content exists and is currently shown.
        if (contentView != null && contentView.getVisibility() == VISIBLE)
            return true;

        return false;
    }

    @Override
    public boolean isRefreshing() {
        // Reports the error view's visibility.
        return errorView.getVisibility() == VISIBLE;
    }

    @Override
    public void onRefresh() {
        // Reveals the content layer if one has been set.
        if (contentView != null)
            contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMore() {
        // Hides the error layer.
        errorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void completeRefresh() {
        // Hides the content layer but keeps it in the hierarchy.
        if (contentView != null)
            contentView.setVisibility(INVISIBLE);
    }

    @Override
    public void setEnabledState(boolean enable) {
        // The whole loading layer is shown either way, so passing false shows the progress bar
        // without the image.
        loadingImage.setVisibility(enable ? VISIBLE:INVISIBLE);
        loadingLayout.setVisibility(VISIBLE);
    }

    @Override
    public void show() {
        errorView.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // Both are hidden so that a later setEnabledState starts from a known state.
        loadingImage.setVisibility(INVISIBLE);
        loadingLayout.setVisibility(INVISIBLE);
    }

    @Override
    public boolean isShowing() {
        // Tracks only the loading layer, not the image inside it.
        return loadingLayout.getVisibility() == VISIBLE;
    }

    @Override
    public void setHeaderView(View view) {
        // Only the first non-null view is accepted, and later calls are ignored.
        if (contentView == null && view != null){
            contentView = view;
            contentView.setVisibility(INVISIBLE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(view,layoutParams);
            // Raising the error view and then the loading layout keeps loading topmost and content
            // at the bottom.
            bringChildToFront(errorView);
            bringChildToFront(loadingLayout);
        }
    }


    /**
     * sets a listener that loads data again when the reload button is clicked
     */
    public void setOnDispatcherListener(ReloadListener reloadListener) {
        // Replaces any earlier listener. Null is allowed because onClick checks for it.
        this.listener = reloadListener;
    }

    /**
     * when show the errorView, click the reloadBtn to load data again
     */
    public interface ReloadListener {
        public void onReload();
    }


    private class ClickListener implements OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(final View v) {

            // Routing happens only when AppUtils.isFrameEnabled accepts this view's hash code with
            // 1000. Otherwise the click is dropped.
            if (AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                switch (v.getId()) {
                    case R.id.reloadbtn:
                        if(listener!=null){
                            listener.onReload();
                        }
                        break;
                    case R.id.bt_net_check:
                        // Started from this view's context, which the status bar lookup above also
                        // treats as possibly not an activity.
                        Intent intent = new Intent(getContext(),NetCheckActivity.class);
                        getContext().startActivity(intent);
                        break;
                }
            }
            // Tracking runs for every click, including ones the throttle dropped.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }

    }
}
