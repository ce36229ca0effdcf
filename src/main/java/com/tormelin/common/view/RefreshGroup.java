/*
 * A FrameLayout that adds pull-to-refresh at its top and bottom edges around a scrollable child.
 * On touch-down it finds the scrollable child under the finger. Once a vertical drag passes the
 * touch slop in a direction that child can no longer scroll, the group takes over the gesture.
 * Downward drags move a RefreshHeader that is drawn over the content; upward drags scroll the
 * group itself to reveal a footer placed below its bottom edge. Releasing past the header or
 * footer height starts a refresh and calls that edge's RefreshListener, and the stop methods
 * restore the idle state. The group also hosts a full-size error view and forwards nested-scroll
 * calls to a NestedScrollingChildHelper.
 */
package com.tormelin.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.refresh.PullRefreshHeader;
import com.tormelin.common.view.refresh.RefreshHeader;
import com.tormelin.home.Changdu;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.view.NestedTouchScroller;

public class RefreshGroup extends FrameLayout implements NestedScrollingChild {

    /**
     * Callback for one edge; the header and the footer each hold their own. onScrollChanged gets
     * the value just passed to that edge's scrollTo: negative while the header shows, positive
     * while the footer shows, and 0 on reset. onRefresh is called only after the refreshing UI is
     * in place.
     */
    public interface RefreshListener {
        void onRefresh();

        void onScrollChanged(int scrollY);
    }

    /**
     * Which edges may be pulled. The group starts in MODE_NONE, so no pull works until setMode is
     * called. In onTouchEvent, MODE_PULL_UP (via canPullUp) allows the header drag and
     * MODE_PULL_DOWN (via canPullDown) allows the footer drag.
     */
    public static final int MODE_NONE = 0, MODE_BOTH = 1, MODE_PULL_DOWN = 2, MODE_PULL_UP = 3;
    /**
     * Style codes handed to refreshStyle.setMode; the constructor applies STYLE_DEFAULT.
     */
    public static final int STYLE_ARROW = 11;

    public static final int STYLE_DEFAULT = 12;

    /**
     * Consecutive states 0 to 5, shared by headerState and footerState. Dragging switches between
     * READY (past the edge height) and RELEASED (pulled back under it), a refresh sets REFRESHING,
     * and finishing sets NORMAL.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULL_START = STATE_NORMAL + 1;
    private static final int STATE_PULLING = STATE_PULL_START + 1;
    private static final int STATE_RELEASED = STATE_PULLING + 1;
    private static final int STATE_READY = STATE_RELEASED + 1;
    private static final int STATE_REFRESHING = STATE_READY + 1;

    /**
     * If refreshEnabled is false or intercepting is true, onInterceptTouchEvent returns false at
     * once, so the group never takes a gesture from its children.
     */
    private boolean refreshEnabled = true;
    private boolean intercepting = false;

    private int mode;
    private int touchSlop;
    /**
     * The edge the last drag moved: HEADER, FOOTER, or 0 before any drag. ACTION_UP reads it to
     * decide which edge to settle.
     */
    private int activeDirection;
    private View touchTarget;
    private NestedTouchScroller touchHelper;
    private RefreshHeader refreshStyle;
    private RefreshListener headerListener;
    private RefreshListener footerListener;
    private NestedScrollingChildHelper nestedHelper;
    private int headerState;
    private LinearLayout footerView;
    private ImageView footerImage;
    private ProgressBar footerProgress;
    private TextView footerText;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    private String scrollUpText;
    private String scrollUpRefreshText;
    private String scrollUpLoadingText;
    /**
     * errorView
     */
    private ScrollView errorView;
    private String networkErrorMessage;
    private ImageView errorImage;
    private TextView errorText, errorText2;

    /**
     * Gesture baseline. Drag distance is the current Y minus downEvent's Y minus downOffset, where
     * downOffset is the header offset sampled when the baseline was set. The baseline is rebased
     * when a drag can't be handled or a refresh ends, so the next move measures from the finger's
     * current position.
     */
    private MotionEvent downEvent;
    private MotionEvent lastEvent;
    private int downOffset;
    /**
     * Reused by findScrollTouchTarget so that a touch-down allocates no Rect.
     */
    private Rect hitRect;
    private int footerState;
    /**
     * Measured once in addFooterView. It is also the footer's negative bottom margin and the group
     * scroll at which the footer is fully visible.
     */
    private int footerHeight;

    /**
     * True for MODE_BOTH or MODE_PULL_UP while the footer is not refreshing; it gates the header
     * drag.
     */
    private boolean canPullUp() {
        return (mode == MODE_BOTH || mode == MODE_PULL_UP) && footerState != STATE_REFRESHING;
    }

    /**
     * True for MODE_BOTH or MODE_PULL_DOWN while the header is not refreshing; it gates the footer
     * drag.
     */
    private boolean canPullDown() {
        return (mode == MODE_BOTH || mode == MODE_PULL_DOWN) && headerState != STATE_REFRESHING;
    }

    /**
     * Scrolls the group by footerHeight so the whole footer shows and swaps the arrow for the
     * spinner and loading text. onRefresh is called last. There is no state check here, so calling
     * it during a footer refresh simply repeats these steps.
     */
    private void doFooterRefresh() {
        footerState = STATE_REFRESHING;
        scrollTo(0, footerHeight);
        if (footerListener != null) {
            footerListener.onScrollChanged(footerHeight);
        }
        footerImage.clearAnimation();
        footerImage.setVisibility(View.GONE);
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText(scrollUpLoadingText);
        if (footerListener != null) {
            footerListener.onRefresh();
        }
    }

    /**
     * Shifts the header by its full height and starts its loading animation before calling
     * onRefresh.
     */
    private void doHeaderRefresh() {
        int headerHeight = refreshStyle.getHeaderHeight();
        headerState = STATE_REFRESHING;

        refreshStyle.scrollTo(0, -headerHeight);
        if (headerListener != null) {
            headerListener.onScrollChanged(-headerHeight);
        }
        refreshStyle.startLoading();
        if (headerListener != null) {
            headerListener.onRefresh();
        }
    }

    /**
     * Returns the footer to idle at scroll 0. Once any gesture has been seen, the down point is
     * moved to the latest event and downOffset is resampled, so a finger still on screen continues
     * without a jump.
     */
    public void finishFooterRefresh() {
        footerState = STATE_NORMAL;
        scrollTo(0, 0);
        if (footerListener != null) {
            footerListener.onScrollChanged(0);
        }
        footerProgress.setVisibility(View.GONE);
        footerImage.setVisibility(View.VISIBLE);
        footerText.setText(scrollUpText);
        if (lastEvent != null) {
            downEvent.setLocation(lastEvent.getX(), lastEvent.getY());
            downOffset = getPullOffset();
        }
    }

    /**
     * Unlike the footer, this does not scroll the group. It cancels the header's settle, stops its
     * loading, then rebases the gesture in the same way.
     */
    private void finishHeaderRefresh() {
        headerState = STATE_NORMAL;
        refreshStyle.cancelSettle();
        if (headerListener != null) {
            headerListener.onScrollChanged(0);
        }
        refreshStyle.stopLoading();
        if (lastEvent != null) {
            downEvent.setLocation(lastEvent.getX(), lastEvent.getY());
            downOffset = getPullOffset();
        }
    }

    /**
     * The error view fills the whole group.
     */
    private void addErrorView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(errorView, params);
    }

    /**
     * Measures the footer before the group has a size, then pins it to the bottom with a negative
     * bottom margin equal to its height. It therefore sits just below the visible area and appears
     * only when the group scrolls up by footerHeight.
     */
    private void addFooterView() {
        measureChild(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = -footerHeight;
        addView(footerView, params);
    }

    /**
     * Returns the scrollable direct child under the event, or null. Event coordinates are shifted
     * by the parent's scroll so they match the children's hit rectangles.
     */
    protected View findScrollTouchTarget(ViewGroup parent, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        x += parent.getScrollX();
        y += parent.getScrollY();
        final Rect frame = hitRect;
        View target = null;
        // Walks children from last to first, so the child drawn on top wins where children
        // overlap.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child != null
                    && (child.getVisibility() == View.VISIBLE || child.getAnimation() != null)) {
                child.getHitRect(frame);
                if (frame.contains((int) x, (int) y)) {
                    // Only these three kinds can be returned, because isAtTop and isAtBottom judge
                    // only them; with a null target neither edge can be pulled.
                    if (child instanceof AdapterView || child instanceof ScrollView
                            || child instanceof WebView) {
                        target = child;
                        break;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Order matters. setDownPullRefreshStyle creates refreshStyle, which initHeader settles. The
     * footer and error views must be inflated before they are added.
     */
    private void init(Context context) {
        mode = MODE_NONE;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        activeDirection = 0;
        hitRect = new Rect();
        setDownPullRefreshStyle(STYLE_DEFAULT);
        initHeader(context);
        initFooterView(context);
        initErrorView(context);
        // addFooterView measures the inflated footer to get footerHeight, so it must follow
        // initFooterView.
        addFooterView();
        addErrorView();
        initNestedScrolling();
    }

    private void initHeader(Context context) {
        headerState = STATE_NORMAL;
        refreshStyle.settle();
    }

    private void initErrorView(Context context) {
        // The error view starts visible and keeps the network error text for resetErrorMessage.
        networkErrorMessage = context.getString(R.string.network_error);
        errorView = (ScrollView) View.inflate(context, R.layout.merrorview, null);
        errorView.setVisibility(View.VISIBLE);
        errorImage = errorView.findViewById(R.id.imgv);
        errorImage.setImageResource(R.drawable.meta_none);
        errorText = errorView.findViewById(com.tormelin.common.R.id.none);
        errorText2 = errorView.findViewById(R.id.none_1);
    }

    private void initFooterView(Context context) {
        footerState = STATE_NORMAL;
        // Both animations flip the arrow 180° around its centre over 300 ms and keep the end
        // angle. rotateDown plays when a pull passes the footer height, and rotateUp plays when it
        // drops back.
        rotateUpAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(300);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(300);
        rotateDownAnimation.setFillAfter(true);
        scrollUpText = context.getString(R.string.tag_scroll_up);
        scrollUpRefreshText = context.getString(R.string.tag_scroll_up_refresh);
        scrollUpLoadingText = context.getString(R.string.tag_scroll_up_loading);
        footerView = (LinearLayout) View.inflate(context, R.layout.mfooterview, null);
        footerImage = footerView.findViewById(R.id.mFooterImageView);
        footerImage.setVisibility(View.VISIBLE);
        footerProgress = footerView.findViewById(R.id.mFooterProgressBar);
        footerProgress.setVisibility(View.GONE);
        footerText = footerView.findViewById(R.id.mFooterTextView);
        footerText.setText(scrollUpText);
    }

    private void initNestedScrolling() {
        // Nested scrolling is on from construction; setNestedScrollingEnabled can turn it off.
        nestedHelper = new NestedScrollingChildHelper(this);
        nestedHelper.setNestedScrollingEnabled(true);
        touchHelper = new NestedTouchScroller(getContext());
    }

    /**
     * Returns false for null or any type other than AdapterView, ScrollView or WebView. The
     * AdapterView and ScrollView checks compare against this group's height, not the child's.
     */
    public boolean isAtBottom(View view) {
        boolean atBottom = false;
        if (view != null) {
            if (view instanceof AdapterView<?>) {
                AdapterView<?> adapterView = (AdapterView<?>) view;
                // The last item must be visible and its view's bottom must lie within the group's
                // height; an AdapterView with no child views counts as at the bottom.
                if (adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
                    View viewChild = adapterView.getChildAt(adapterView.getChildCount() - 1);
                    if (viewChild != null) {
                        atBottom = viewChild.getBottom() <= getHeight();
                    } else {
                        atBottom = true;
                    }
                }
            } else if (view instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) view;
                View viewChild = scrollView.getChildAt(0);
                if (viewChild != null) {
                    // Example: content 2000 px tall, group 800 px, scrollY 1200 gives 2000 <=
                    // 2000, so at the bottom.
                    atBottom = viewChild.getMeasuredHeight() <= getHeight() + scrollView.getScrollY();
                } else {
                    atBottom = true;
                }
            } else if (view instanceof WebView) {
                WebView webview = (WebView) view;
                // Content height is scaled by the zoom to compare in the same pixels as height and
                // scrollY.
                atBottom = (webview.getContentHeight() * webview.getScale()) <= (webview.getHeight() + webview.getScrollY());
            }
        }
        return atBottom;
    }

    /**
     * Returns false for null or any unsupported type, so the header can't be pulled without a
     * recognised target.
     */
    private boolean isAtTop(View view) {
        boolean atTop = false;
        if (view != null) {
            if (view instanceof AdapterView<?>) {
                AdapterView<?> adapterView = (AdapterView<?>) view;
                int pos = adapterView.getFirstVisiblePosition();
                if (pos == 0) {
                    View viewChild = adapterView.getChildAt(pos);
                    if (viewChild != null) {
                        // The first item must be fully visible; a partly scrolled first row still
                        // blocks the pull.
                        atTop = viewChild.getTop() >= 0;
                    } else {
                        atTop = true;
                    }
                }
            } else if (view instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) view;
                atTop = scrollView.getScrollY() <= 0;
            } else if (view instanceof WebView) {
                WebView webView = (WebView) view;
                atTop = webView.getScrollY() <= 0;
            }
        }
        return atTop;
    }

    /**
     * Measures a view that has not been laid out yet; a missing LayoutParams counts as full width
     * and wrap-content height.
     */
    private void measureChild(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 means an unspecified size, so the width is not bound to this group's
        // current width.
        int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is exact. MATCH_PARENT and WRAP_CONTENT are negative, so
        // they measure unbounded and report the natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Takes the negative finger offset of an upward drag and scrolls the group so the footer rises
     * into view.
     */
    private void moveFooter(int yOffset) {
        activeDirection = FOOTER;
        // damp the drag distance; while refreshing, only the part beyond the footer is damped
        if (footerState != STATE_REFRESHING) {
            // Example: a 90 px upward drag gives -90 / 3 = -30, and the group scrolls by 30.
            yOffset = yOffset / 3;
        } else {
            // Example: footerHeight 60, group height 900, offset -150. 150 - 60 = 90, then 60 + 90
            // * 240 / 840 = 60 + 25 = 85, which becomes -85.
            if (Math.abs(yOffset) > footerHeight) {
                yOffset = Math.abs(yOffset) - footerHeight;
                yOffset = footerHeight
                        + yOffset * (getHeight() / 3 - footerHeight)
                        / (getHeight() - footerHeight);
                yOffset = -yOffset;
            }
        }
        // yOffset is negative here, so the scroll is positive and the content moves up.
        scrollTo(0, -yOffset);
        if (footerListener != null) {
            footerListener.onScrollChanged(-yOffset);
        }
        // States change only when the threshold is crossed, so the arrow animation and text change
        // once per crossing rather than on every move.
        if (footerState != STATE_REFRESHING) {
            if (Math.abs(yOffset) >= footerHeight) {
                if (footerState != STATE_READY) {
                    footerImage.clearAnimation();
                    footerImage.startAnimation(rotateDownAnimation);
                    footerText.setText(scrollUpRefreshText);
                    footerState = STATE_READY;
                }
            } else if (Math.abs(yOffset) < footerHeight) {
                if (footerState == STATE_READY) {
                    footerImage.clearAnimation();
                    footerImage.startAnimation(rotateUpAnimation);
                    footerText.setText(scrollUpText);
                    footerState = STATE_RELEASED;
                }
            }
        }
    }

    /**
     * Takes the positive finger offset of a downward drag; the header reports its own offset
     * through getPullOffset.
     */
    private void moveHeader(int offset) {
        int headerHeight = refreshStyle.getHeaderHeight();
        activeDirection = HEADER;
        // The header receives the raw offset before damping.
        refreshStyle.onPull(offset);
        // damp the drag distance; while refreshing, only the part beyond the header is damped
        if (headerState != STATE_REFRESHING) {
            // Integer division comes first. For example, 125 gives 12 * 4 = 48, and 9 gives 0.
            offset = offset / 10 * 4;
        } else {
            // Example: headerHeight 40, group height 900, offset 140. 900 / 10 * 4 = 360, then 40
            // + 100 * 320 / 860 = 40 + 37 = 77.
            if (Math.abs(offset) > headerHeight) {
                offset = offset - headerHeight;
                offset = headerHeight
                        + offset * (getHeight() / 10 * 4 - headerHeight)
                        / (getHeight() - headerHeight);
            }
        }
        refreshStyle.scrollTo(0, -offset);
        if (headerListener != null) {
            headerListener.onScrollChanged(-offset);
        }
        // READY marks a pull long enough to refresh on release; the release check itself uses
        // getPullOffset.
        if (headerState != STATE_REFRESHING) {
            if (Math.abs(offset) >= headerHeight) {
                if (headerState != STATE_READY) {
                    headerState = STATE_READY;
                }
            } else if (Math.abs(offset) < headerHeight) {
                if (headerState == STATE_READY) {
                    headerState = STATE_RELEASED;
                }
            }
        }
    }

    /**
     * Detaches the error view from the layout; errorView keeps its reference.
     */
    protected final void removeErrorView() {
        if (errorView != null) {
            removeView(errorView);
        }
    }

    /**
     * Values stored in activeDirection by moveFooter and moveHeader.
     */
    private final static int FOOTER = 1;

    private final static int HEADER = 2;

    private void onInitLayout() {

    }

    public RefreshGroup(Context context) {
        this(context, null);
    }

    public RefreshGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. init runs after super, so the footer and error view are the
     * first children, ahead of any children inflated from XML.
     */
    public RefreshGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * The header is not a child view; it is painted after the children so it covers them. An
     * exception from super.draw is caught, so the header is still drawn.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        refreshStyle.draw(canvas);
    }

    /**
     * Public entry points for starting or ending a refresh from code; they skip the checks the
     * touch path makes.
     */
    public void refreshFooter() {
        doFooterRefresh();
    }

    public void stopFooterRefresh() {
        finishFooterRefresh();
    }

    /** Puts the footer in its idle state: arrow shown, pull-up text. */
    public void initFooter() {
        finishFooterRefresh();
    }

    /** Puts header and footer in their idle state. */
    public void initRefreshViews() {
        finishHeaderRefresh();
        finishFooterRefresh();
    }

    public void refreshHeader() {
        doHeaderRefresh();
    }

    public void stopHeaderRefresh() {
        finishHeaderRefresh();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    /**
     * The header's current offset, used as the gesture baseline and as the header release
     * threshold.
     */
    public int getPullOffset() {
        return refreshStyle.getOffset();
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onInitLayout();
    }

    /**
     * Decides whether to take a gesture from the child under the finger. Returning true sends the
     * rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || intercepting) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downEvent = null;
                lastEvent = null;
                downOffset = 0;
                touchTarget = null;
                // The events are copied, because the framework reuses the passed MotionEvent.
                downEvent = MotionEvent.obtain(ev);
                lastEvent = MotionEvent.obtain(ev);
                downOffset = getPullOffset();
                touchTarget = findScrollTouchTarget(this, MotionEvent.obtain(ev));
                break;
            case MotionEvent.ACTION_MOVE:
                if (downEvent != null) {
                    // Example: down at y 100 with downOffset 0, move to y 130, gives offset 30. If
                    // the touch slop is 16, the check continues.
                    int offset = (int) ev.getY() - (int) downEvent.getY() - downOffset;
                    if (Math.abs(offset) < touchSlop) {
                        return false;
                    }
                    // A pull down with the target at its top, or a pull up with it at its bottom,
                    // takes the gesture; otherwise the child keeps it.
                    if (offset > 0 && isAtTop(touchTarget)
                            || offset < 0 && isAtBottom(touchTarget)) {
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The header is laid out only when this group's bounds change.
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            refreshStyle.layoutHeader(left, top, right, bottom);
        }
    }

    /**
     * Drives the pull once the gesture is intercepted or unhandled by children. Returning true
     * from a move consumes it; other paths return the FrameLayout result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event reaches touchHelper before any pull handling.
        if (touchHelper != null) {
            touchHelper.handleTouch(this, ev);
        }

        int headerHeight = refreshStyle.getHeaderHeight();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                // Kept up to date on every move so the finish methods can rebase to the finger's
                // latest position.
                lastEvent = MotionEvent.obtain(ev);
                int offset = (int) ev.getY() - (int) downEvent.getY() - downOffset;
                // A positive offset means the finger moved down, which is handled by the header.
                if (offset > 0) {
                    if (canPullUp() && isAtTop(touchTarget)) {
                        moveHeader(offset);
                        // The broadcast and onDataLoaded run on every move step that moves an
                        // edge, not once per gesture.
                        Activity activity = (Activity) this.getContext();
                        if (activity.getParent() instanceof Changdu) {
                            Intent intent = new Intent();
                            intent.setAction(Changdu.HIDE_ACTION);
                            getContext().sendBroadcast(intent);
                        }
                        if (activity instanceof StyleActivity) {
                            ((StyleActivity) activity).onDataLoaded();
                        }
                        return true;
                    } else {
                        // When the header can't move, it is reset and the baseline moves to this
                        // event, so a later pull starts from zero instead of jumping.
                        refreshStyle.scrollTo(0, 0);
                        if (headerListener != null) {
                            headerListener.onScrollChanged(0);
                        }
                        downEvent = MotionEvent.obtain(ev);
                        downOffset = getPullOffset();
                    }
                } else if (offset < 0) {
                    if (canPullDown() && isAtBottom(touchTarget)) {
                        moveFooter(offset);
                        Activity activity = (Activity) this.getContext();
                        if (activity.getParent() instanceof Changdu) {
                            Intent intent = new Intent();
                            intent.setAction(Changdu.HIDE_ACTION);
                            getContext().sendBroadcast(intent);
                        }
                        if (activity instanceof StyleActivity) {
                            ((StyleActivity) activity).onDataLoaded();
                        }
                        return true;
                    } else {
                        scrollTo(0, 0);
                        if (footerListener != null) {
                            footerListener.onScrollChanged(0);
                        }
                        downEvent = MotionEvent.obtain(ev);
                        downOffset = getPullOffset();
                    }
                }
                break;

            // On release the last dragged edge settles: past its height it starts or keeps a
            // refresh, otherwise it returns to 0.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeDirection == HEADER) {
                    if (headerState != STATE_REFRESHING) {
                        // Not refreshing: a pull of at least headerHeight starts the refresh, and
                        // a shorter pull snaps back.
                        if (Math.abs(getPullOffset()) >= headerHeight) {
                            doHeaderRefresh();
                        } else {
                            refreshStyle.scrollTo(0, 0);
                            if (headerListener != null) {
                                headerListener.onScrollChanged(0);
                            }
                        }
                    } else {
                        // Already refreshing: a pull past the header snaps back to exactly
                        // headerHeight; a shorter one stays where it was left.
                        if (Math.abs(getPullOffset()) >= headerHeight) {
                            refreshStyle.scrollTo(0, -headerHeight);
                            if (headerListener != null) {
                                headerListener.onScrollChanged(-headerHeight);
                            }
                        }
                    }
                } else if (activeDirection == FOOTER) {
                    if (footerState != STATE_REFRESHING) {
                        // The footer threshold compares the group's own scroll, which moveFooter
                        // set.
                        if (Math.abs(getScrollY()) >= footerHeight) {
                            doFooterRefresh();
                        } else {
                            scrollTo(0, 0);
                            if (footerListener != null) {
                                footerListener.onScrollChanged(0);
                            }
                        }
                    } else {
                        // The footer threshold is tested against this group's scroll, and the
                        // header threshold against getPullOffset().
                        if (Math.abs(getScrollY()) >= footerHeight) {
                            scrollTo(0, footerHeight);
                            if (footerListener != null) {
                                footerListener.onScrollChanged(footerHeight);
                            }
                        }
                    }
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    public boolean isErrorViewShown() {
        return errorView != null && errorView.getVisibility() == View.VISIBLE;
    }

    public void resetErrorMessage() {
        if (errorText != null) {
            errorText.setText(networkErrorMessage);
        }
    }

    /**
     * The header object is created on the first call only; later calls just change its mode.
     */
    public void setDownPullRefreshStyle(int style) {
        if (refreshStyle == null) {
            refreshStyle = new PullRefreshHeader(this);
        }
        refreshStyle.setMode(style);
    }

    public void setErrorImage(int resId) {
        if (errorImage != null) {
            errorImage.setImageResource(resId);
        }
    }

    public void setErrorMessage(String text) {
        if (errorText != null) {
            errorText.setText(text);
        }
    }

    /**
     * Hides the second line when the text is empty, so it takes no space.
     */
    public void setErrorMessage2(String text) {
        if (errorText2 != null) {
            errorText2.setText(text);
            errorText2.setVisibility(StringUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Passes the top margin to the header as its Y offset.
     */
    public void setHeaderViewMarginTop(int top) {
        refreshStyle.setOffsetY(top);
    }

    /**
     * Passing true stops onInterceptTouchEvent from taking gestures, leaving them to children.
     */
    public void setIntercept(boolean value) {
        this.intercepting = value;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    public void setOnFooterViewRefreshListener(RefreshListener listener) {
        this.footerListener = listener;
    }

    public void setOnHeaderViewRefreshListener(RefreshListener listener) {
        this.headerListener = listener;
    }

    public void setRefreshEnable(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    public void showErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }

    public boolean isFooterRefreshing() {
        return footerState == STATE_REFRESHING;
    }

    public boolean isHeaderRefreshing() {
        return headerState == STATE_REFRESHING;
    }
}
