/*
 * Shows a book paragraph's comments in a PopupWindow placed above or below a tap point, with an
 * arrow view pointing at it. The constructor inflates the layout and calls bindViews, which wires
 * the list, adapter, footer refresh and hint click. It then calls bindData, which loads the first
 * page from the 31002 item, sizes the window and hooks a scroll listener. showAt records the
 * anchor, applies day or night colors and calls showPopup, which picks a side through gravityFor
 * and places the window. Reaching the list bottom starts a footer refresh that runs
 * requestComments for the next 31003 page, and each successful page resizes the window through
 * refreshPopup. dismiss drops the scroll listener, while the nested adapter and view holder render
 * rows and send up-vote toggles.
 */
package com.tormelin.paragraphmark;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.ReadSettings;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 段落评论弹窗
 */
public class ParagraphMarkPopup extends PopupWindow {

    /**
     * Request code passed to ParagraphMarkActivity.launchForResult when the hint text is tapped.
     */
    public static int REQUEST_CODE = 291;
    //每页请求条数
    public static int PAGE_SIZE = 10;

    /**
     * 背景布局(存在指示器，可移动的View)
     */
    private View mainLayout;

    /**
     * Separator view whose background applyTheme switches between the day and night colors.
     */
    private View divider;

    private ListView listView;//评论列表

    private TextView hintText;//无评论

    /**
     * Arrow shown above the panel when the popup sits below the anchor; updateArrowVisibility and
     * positionArrows handle it together with bottomIndicator.
     */
    private TextView topIndicator;

    /**
     * Arrow shown under the panel when the popup sits above the anchor.
     */
    private TextView bottomIndicator;

    /**
     * Wraps the list and drives footer loading: mode 2 is set while further pages exist, and 0
     * once the last page has arrived.
     */
    private RefreshGroup refreshGroup;

    private ParagraphMarkAdapter adapter;

    /**
     * First page of comments from the 31002 item; requestComments and addComment update the
     * adapter, not this field.
     */
    private List<ProtocolData.PCommentEntity> comments;

    private Activity activity;

    private String paragraphTitle;

    /**
     * Pagination of the most recently loaded page; requestComments asks for pageIndex + 1, and
     * updateFooterMode compares pageIndex with pageNum.
     */
    private BaseNdData.Pagination pageInfo;

    private String bookId;

    private String chapterId;

    /**
     * Paragraph index, sent as PIndex and passed on to the full comment page.
     */
    private int markIndex = 0;

    /**
     * True while a page request is in flight, so scrolling cannot start a second footer refresh.
     */
    private boolean loading;

    /**
     * 水平边框距离
     */
    private final int paddingHorizontal = AppUtils.getFrameDpInt(15);
    /**
     * 竖直边框距离
     */
    private int verticalOffset = paddingHorizontal;
    private int paddingFlag;
    private final int maxHeightPx;//最大高度
    private final int minHeightPx;//最小高度，确定显示的大小

    /**
     * Current popup height in pixels: first the measured layout height, then whatever updateHeight
     * computes; gravityFor and showPopup place the window with it.
     */
    private int mRealHeight;
    /**
     * Fixed popup width: the cached screen width minus the reading panel's left and right margins,
     * with the popup centered horizontally.
     */
    private final int mRealWidth;


    private int[] screenSize;//屏幕大小，[0]宽度,[1]高度

    private ProtocolData.Response_31002_Item response;
    /**
     * 箭头靠右对齐时的边距
     */
    private int arrowOffset = AppUtils.getFrameDpInt(5);

    /**
     * Arrow x and anchor y from the last showAt call, kept so that refreshPopup can place the
     * window again after the height changes.
     */
    private int anchorX = 0;
    private int anchorY = 0;

    /**
     * Builds the popup for one paragraph's first comment page; screenSize must hold the screen
     * width at [0] and the height at [1].
     */
    public ParagraphMarkPopup(Activity activity, ProtocolData.Response_31002_Item response, BaseNdData.Pagination pageInfo, String bookId, String chapterId, int markIndex, String paragraphTitle, int[] screenSize) {
        super(activity);
        this.activity = activity;
        this.bookId = bookId;
        maxHeightPx = AppUtils.getFrameDpInt(200);
        minHeightPx = AppUtils.getFrameDpInt(50);
        this.screenSize = screenSize;
        mRealWidth = AppUtils.getScreenSizeCached()[0] - ReadingPanelMargins.leftMargin - ReadingPanelMargins.rightMargin;

        View contentView = LayoutInflater.from(activity).inflate(R.layout.paragraph_mark_show_layout, null);
        // Measured once so that mRealHeight holds a value before updateHeight replaces it in
        // bindData.
        contentView.measure(mRealWidth, -2);
        mRealHeight = contentView.getMeasuredHeight();

        setContentView(contentView);
        // bindViews creates the adapter and the refresh group, so it must run before bindData
        // below uses them.
        bindViews(contentView);
        setFocusable(true);
        setWidth(mRealWidth);
        // A non-null background is set together with outside touchability so that a touch outside
        // the window dismisses it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        bindData(response, pageInfo, chapterId, markIndex, paragraphTitle);
    }

    /**
     * 箭头移动位置
     * @param paramInt 横向点击位置
     * @param arrayOfView 要改变位置的View数组（箭头）
     */
    private void positionArrows(int paramInt, View... arrayOfView) {
        // Sets the left margin of each arrow view so that it points at the tapped x; views without
        // margin layout params stay where they are.
        for (int index=0;index<arrayOfView.length;index++){
            View childView = arrayOfView[index];
            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
            if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                // i is the popup's left edge on screen because the window is centered; j is the
                // arrow's layout width, so the arrows need a fixed pixel width.
                int i = (screenSize[0] - mRealWidth) / 2;
                int j = layoutParams.width;
                int k = 0;
                // Example with screen width 1080, popup width 1000 (i = 40), arrow width 30 and
                // arrowOffset 15: a tap at x = 500 fits, so the margin is 500 - 40 - 15 = 445 and
                // the arrow centers on the tap. A tap at x = 1030 passes 1040, so the margin is
                // 1000 - 30 - 15 = 955.
                if (paramInt + j <= i + mRealWidth) {
                    // 箭头中心对准点击位置
                    k = paramInt - i - j / 2;
                } else {
                    // 超出窗口右边就跟右边对齐（减去箭头宽度）
                    k = mRealWidth - j - arrowOffset;
                }
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = ((i >= paramInt) ? (j / 2 + i) : k);
            }
        }
    }

    /**
     * Replaces the shown paragraph and its first page, resizes the window and re-arms footer
     * loading. The cast needs commentData to be an ArrayList at runtime.
     */
    public void bindData(ProtocolData.Response_31002_Item response, BaseNdData.Pagination pageInfo, String chapterId, int markIndex, String paragraphTitle) {
        //段落评论
        this.pageInfo = pageInfo;
        this.response = response;
        this.chapterId = chapterId;
        this.markIndex = markIndex;
        this.comments = response.commentData;
        this.paragraphTitle = paragraphTitle;
        adapter.setDataArray((ArrayList<ProtocolData.PCommentEntity>) this.comments);
        adapter.notifyDataSetChanged();
        // Only mRealHeight changes here; the window itself moves on the next showPopup.
        updateHeight();//按布局需要显示的行数确定高度
        // The field starts out holding a listener, so a new one is built only after dismiss has
        // released it.
        if (scrollListener == null) {
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Loads the next page only when the list is at its bottom, no request is
                    // running and more than three rows exist; the field's default listener applies
                    // the same rule.
                    if (refreshGroup.isAtBottom(listView)) {//滚到底部才开启下拉加载
                        if (!loading && adapter.getCount()>3) {//第3条已经可以滑动了
                            refreshGroup.refreshFooter();
                        }
                    }
                }
            };
        }
        // Registered on each call; updateFooterMode right after removes it again when no further
        // page exists.
        refreshGroup.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        updateFooterMode(pageInfo);
    }

    /**
     * Replaces screenSize with the given array, which showPopup, gravityFor and positionArrows
     * read as the width at [0] and the height at [1].
     */
    public void setAnchorLocation(int[] location) {
        screenSize = location;
    }

    /**
     * @param paramInt      箭头的指向位置
     * @param paramVertical 竖直方向上距离
     * @param paramHorizontal  弹窗与指向位置在竖直方向上的间距
     */
    public void showAt(int paramInt, int paramVertical, int paramHorizontal) {
        // The third argument becomes the vertical gap between anchor and popup, which gravityFor
        // and maxPopupHeight also use.
        verticalOffset = paramHorizontal;
        // Colors are applied before showing so that the arrows and the night layer match the
        // current reading mode.
        applyTheme();
        // Stored so that refreshPopup can re-run showPopup without the caller.
        anchorX = paramInt;
        anchorY = paramVertical;
        showPopup();
    }
    /**
     * 显示弹窗的具体参数
     */
    private void showPopup() {
        //是否显示在顶部
        boolean showAtTop = (gravityFor(screenSize[1], anchorY) & Gravity.TOP) == Gravity.TOP;
        //修改指示器可见和不可见
        updateArrowVisibility(showAtTop);
        //指示器移动
        positionArrowsAt(anchorX);

        // The activity's content view serves only as the parent for showAtLocation.
        View mContentView = findContentView();

        int paramInt = screenSize[0];
        // i centers the popup horizontally on the screen width.
        int i = (paramInt - mRealWidth) / 2;
        int j = 0;
        // Example with screen height 2000, anchorY 800, mRealHeight 600 and verticalOffset 45: 800
        // + 600 + 45 = 1445 fits, so the popup opens below the anchor at y = 845. With anchorY
        // 1500 the sum 2145 reaches the bottom, so it opens above at y = 1500 - 45 - 600 = 855.
        if (showAtTop) {
            //显示在顶部
            setAnimationStyle(R.style.popwin_bottom_anim);
            j = anchorY + verticalOffset;
        } else {
            //显示在底部
            setAnimationStyle(R.style.cartoon_popwin_down_to_up_anim);
            j = anchorY - verticalOffset - mRealHeight;
        }
        try {
            // If the window is already showing, showAtLocation does nothing, so update applies the
            // new position and height after refreshPopup; any exception is only logged.
            showAtLocation(mContentView, 51, i, j);
            update(i, j, mRealWidth, mRealHeight, true);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    private void refreshPopup() {
        // Repositions only when updateHeight reports a new height, as after a page load or an
        // added comment.
        if (updateHeight()) {
            showPopup();
        }
    }

    /**
     * Returns top gravity when the popup plus its gap fits between y and height, which puts the
     * popup below the anchor, and bottom gravity otherwise.
     */
    private int gravityFor(int height, int y) {
        Logger.d("============y=" + y + "======mRealHeight=" + mRealHeight + "==y + mRealHeight=" + (y + mRealHeight) + "============height=" + height);
        return (y + mRealHeight + verticalOffset >= height ? Gravity.BOTTOM | Gravity.LEFT : Gravity.TOP | Gravity.LEFT);//弹窗框+箭头的距离底部高度
    }

    private int maxPopupHeight() {
        // Example at 3 pixels per dp on a 1920-pixel display with verticalOffset 45: min(1050, 960
        // - 30 - 45) = 885.
        return Math.min(AppUtils.getFrameDpInt(350), activity.getWindowManager().getDefaultDisplay().getHeight() / 2 - AppUtils.getFrameDpInt(10) - verticalOffset);
    }

    private View findContentView() {
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Switches the arrow drawables, the background's night layer, the hint color and the divider
     * color according to the day mode in ReadSettings.
     */
    private void applyTheme() {
        Drawable nightDrawable = null;
        Drawable mBackgroundDrawable = mainLayout.getBackground();
        // The night look is a layer with id night inside the background; alpha 0 hides it in day
        // mode and 255 shows it at night. Other background types keep their look.
        if (mBackgroundDrawable instanceof LayerDrawable) {
            nightDrawable = ((LayerDrawable) mBackgroundDrawable).findDrawableByLayerId(R.id.night);
        }
        boolean dayMode = ReadSettings.getInstance().isDayMode();
        if (dayMode) {
            bottomIndicator.setBackgroundResource(R.drawable.indicator_bottom);
            topIndicator.setBackgroundResource(R.drawable.indicator_top);
            if (nightDrawable != null)
                nightDrawable.setAlpha(0);
        } else {
            bottomIndicator.setBackgroundResource(R.drawable.indicator_bottom_night);
            topIndicator.setBackgroundResource(R.drawable.indicator_top_night);
            if (nightDrawable != null)
                nightDrawable.setAlpha(255);
        }

        // Only the hint color changes, so a hint shown in this view takes the color of the current
        // mode.
        hintText.setHintTextColor(activity.getResources().getColor(dayMode ? R.color.uniform_new_gray_light : R.color.voicetime_color));
        divider.setBackgroundResource(dayMode ? R.color.book_comment_divider_color : R.color.night_divider_color);

    }

    private void bindViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.list_mark);
        hintText = (TextView) rootView.findViewById(R.id.text_hint);
        topIndicator = (TextView) rootView.findViewById(R.id.indicator_top);
        bottomIndicator = (TextView) rootView.findViewById(R.id.indicator_bottom);
        adapter = new ParagraphMarkAdapter(activity);

        listView.setAdapter(adapter);

        refreshGroup = (RefreshGroup) rootView.findViewById(R.id.refreshGroup);
        // Footer loading starts enabled; bindData then calls updateFooterMode, which keeps or
        // clears it based on the page info.
        refreshGroup.setMode(2);
        refreshGroup.hideErrorView();
        refreshGroup.setOnFooterViewRefreshListener(new RefreshGroup.RefreshListener() {
            @Override
            public void onRefresh() {
                // The footer refresh started by the scroll listener loads the next page.
                requestComments();
            }

            @Override
            public void onScrollChanged(int paramAnonymousInt) {

            }
        });

        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // When AppUtils.isFrameEnabled returns false for this view's id and 1000, the tap
                // is only tracked; the click is tracked on both paths.
                if (!AppUtils.isFrameEnabled(v.getId(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                //跳转段落评论页
                if (activity != null)
                    ParagraphMarkActivity.launchForResult(activity,paragraphTitle,bookId,chapterId,markIndex,REQUEST_CODE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mainLayout = rootView.findViewById(R.id.main_layout);

        divider = rootView.findViewById(R.id.line);

    }

    /**
     * Default listener with the same rule as the one bindData builds; bindData creates a
     * replacement only after dismiss has cleared this field.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (refreshGroup.isAtBottom(listView)) {
                if (!loading && adapter.getCount() > 3) {//第3条已经可以滑动了
                    refreshGroup.refreshFooter();
                }
            }
        }
    };

    private void requestComments() {
        // Requests page 1 when no page info exists, otherwise the page after the last one loaded,
        // for example page 3 after page 2.
        int pageIndex = 1;
        if (pageInfo != null) {
            pageIndex = pageInfo.pageIndex +1;
        }

        // Set before sending so that the scroll listener cannot queue a second request; the pulled
        // and error callbacks clear it.
        loading = true;
        //段落评论获取评论列表
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookId);
        netWriter.append("ChapterId", chapterId);
        netWriter.append("PIndex", markIndex);
        netWriter.append("pi", pageIndex);
        netWriter.append("ps", PAGE_SIZE);
        NetDataManager netManager = new NetDataManager();
        // Fetches protocol 31003 for this book, chapter and paragraph index; the results come back
        // through the listener.
        netManager.submitPullIfExpired(DataSourceType.ACT, 31003, netWriter.url(31003),
                ProtocolData.Response_31003.class, null, null, new DataListener<ProtocolData.Response_31003>() {
                    @Override
                    public void onPulled(int id, ProtocolData.Response_31003 commentResponse, DataResult dataResult) {
                        // Only a response with resultState 10000 changes the data; any other
                        // pulled response just clears loading.
                        if (commentResponse != null && commentResponse.resultState == 10000) {
                            pageInfo = commentResponse.pageInfo;
                            // Page 1 replaces the rows, and later pages are appended.
                            if (pageInfo.pageIndex == 1) {
                                adapter.setDataArray(commentResponse.commentData);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.addDataArray(commentResponse.commentData);
                                adapter.notifyDataSetChanged();
                            }

                            // Resizes and re-places the window when the new row count changes the
                            // computed height, for example when the list grows from two to three
                            // rows and switches to the maximum height.
                            refreshPopup();

                            if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                                refreshGroup.stopFooterRefresh();
                            }

                            // Disables footer loading and stops scroll listening once the last
                            // page has arrived.
                            updateFooterMode(pageInfo);
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(int id, int status, DataResult dataResult) {
                        // Stops the footer spinner; pageInfo is unchanged, so a later scroll asks
                        // for the same page again.
                        if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                            refreshGroup.stopFooterRefresh();
                        }
                        loading = false;
                    }

                    @Override
                    public void onException(int id, int status, DataResult dataResult, Throwable exception) {
                        DataListenerHelper.notifyException(this, id, status, dataResult, exception);
                    }
                }, true);
    }

    private void updateFooterMode(BaseNdData.Pagination pageInfo) {
        boolean enable = false;
        // More pages remain while pageIndex is below pageNum, so pageIndex 2 with pageNum 2 turns
        // loading off; a null page info also turns it off.
        enable = pageInfo != null && pageInfo.pageIndex < pageInfo.pageNum;
        refreshGroup.setMode(enable ? 2 : 0);
        if (!enable)
            stopScrollListening();
    }

    private void stopScrollListening() {
        // The listener reference is kept, so a later bindData registers the same instance again.
        removeScrollListener(false);
    }

    /**
     * releaseAll also drops the listener reference, which makes the next bindData build a new one.
     */
    private void removeScrollListener(boolean releaseAll) {
        if (scrollListener != null) {
            refreshGroup.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            if (releaseAll)
                scrollListener = null;
        }
    }

    private void positionArrowsAt(int paramInt) {
        positionArrows(paramInt, new View[]{bottomIndicator, topIndicator});
    }

    /**
     * visible true means the popup sits below the anchor, so the top arrow shows and the bottom
     * one hides.
     */
    void updateArrowVisibility(boolean visible) {
        if (visible) {
            bottomIndicator.setVisibility(View.GONE);
            topIndicator.setVisibility(View.VISIBLE);
        } else {
            bottomIndicator.setVisibility(View.VISIBLE);
            topIndicator.setVisibility(View.GONE);
        }
        // Outside portrait both arrows hide and the gap becomes 0, and it stays 0 until the next
        // showAt sets it again. showPopup calls this after gravityFor, so the side is still chosen
        // with the old gap.
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            bottomIndicator.setVisibility(View.GONE);
            topIndicator.setVisibility(View.GONE);
            //横屏竖直余量变成0
            verticalOffset = 0;
        }
    }

    /**
     * 确定高度，确定显示的评论行数
     * @return 高度是否改变
     */
    boolean updateHeight() {
        //最大显示高度（不超过350dp，也不超过屏幕高度的一半）
        int realHeight = maxPopupHeight();
        if (adapter != null) {
            // With fewer than three rows the height follows the content: minHeightPx plus 1.2
            // times each row's measured height, capped at the maximum. Example: a minimum of 150,
            // rows measuring 200 and 300 and a maximum of 885 give 150 + 240 + 360 = 750. No rows
            // give minHeightPx, and three or more rows give the maximum.
            int count = adapter.getCount();
            //评论较少时按内容高度计算，且不超过最大高度
            if (count < 3) {
                //具体的高度，这种显示类似就是确定View的大小通过模拟测量一次
                int contentHeight = minHeightPx;
                for (int paramInt = 0; paramInt < count; paramInt++) {
                    // Each row is inflated fresh and measured with the popup width as an upper
                    // bound and unlimited height, leaving the list's own rows untouched.
                    View view = adapter.getView(paramInt, null, null);
                    view.measure(View.MeasureSpec.makeMeasureSpec(mRealWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    contentHeight = (int) (contentHeight + view.getMeasuredHeight() * 1.2D);
                    // Stops measuring once the maximum is reached; the min below caps the result.
                    if (contentHeight >= realHeight)
                        break;
                }
                realHeight = Math.min(contentHeight, realHeight);
            }
        }
        // Returns true only on a change, which refreshPopup uses to decide whether to place the
        // window again.
        if (realHeight != mRealHeight) {
            mRealHeight = realHeight;
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        // The listener is removed and released before closing, so the refresh group's tree
        // observer no longer holds it.
        removeScrollListener(true);
        super.dismiss();
    }

    public void addComment(ProtocolData.PCommentEntity entity) {
        // Null entries are ignored. A new comment goes to the front of the adapter's data list and
        // may change the height, while pageInfo stays as it is.
        if (entity == null) return;
        adapter.getData().add(0, entity);
        adapter.notifyDataSetChanged();
        refreshPopup();
    }

    /**
     * 段落评论的Adapter
     */
    static class ParagraphMarkAdapter extends SelectableDataAdapter<ProtocolData.PCommentEntity> {

        private Context context;

        public ParagraphMarkAdapter(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Reuses the holder stored as the row's tag; the theme is checked on every bind, and the
         * last row hides its divider.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder = null;
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.para_mark_show_item, null);
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            holder.applyNightMode();
            holder.bind(getItem(position));
            holder.hideDivider(position == getCount() - 1);
            return convertView;
        }

        static class CommentViewHolder {
            /**
             * Tap handler on the up-vote area. The tag holds the comment bound last, and the
             * requested state is the opposite of the current selection, which bind sets from
             * hasUpVote. The selection changes only after the server confirms.
             */
            private View.OnClickListener zanClickListener = new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (!AppUtils.isFrameEnabled(v.getId(), 1000)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (v.getTag() instanceof ProtocolData.PCommentEntity) {
                        boolean newState = !v.isSelected();
                        toggleUpVote((ProtocolData.PCommentEntity) v.getTag(), newState);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

            /**
             * Fills one row from a comment and stores the comment as the up-vote view's tag, for
             * the click handler and for the recycle check in toggleUpVote.
             */
            public void bind(final ProtocolData.PCommentEntity entity) {
                this.headView.setHeadUrl(entity.headImgUrl);
                this.timeText.setText(AppUtils.formatRelativeDate(entity.dateTimeStr));
                this.nameText.setText(entity.nick);
                SpannableStringBuilder builder = new SpannableStringBuilder(ContentFormatter.format(entity.content));
                this.contentText.setText(Smileyhelper.getInstance().spanSmileys(builder));
                //大于等于3不显示
                if (entity.upCount.trim().length() >= 3) {
                    this.zanText.setText(R.string.more_comment_tip);
                } else {
                    this.zanText.setText(entity.upCount);
                }
                this.zanWrapper.setSelected(entity.hasUpVote == 1);
                this.zanWrapper.setTag(entity);
                // Comments with IsSecret 1 show the read-self icon instead of the up-vote area.
                if (entity.IsSecret == 1) {
                    //仅自己可见
                    this.zanWrapper.setVisibility(View.GONE);
                    this.readSelfIcon.setVisibility(View.VISIBLE);
                } else {
                    this.zanWrapper.setVisibility(View.VISIBLE);
                    this.readSelfIcon.setVisibility(View.GONE);
                }
                this.headView.setVip(entity.IsVip == 1, entity.headFrameUrl);
                // 用户图标展示
                for (int i = 0; i < iconViews.length; i++) {
                    if (i < entity.IconList.size()) {
                        ProtocolData.SingleStringList singleString = entity.IconList.get(i);
                        if (singleString != null) {
                            if (!TextUtils.isEmpty(singleString.str)) {
                                imageLoader.pullForImageView(singleString.str, iconViews[i]);
                                iconViews[i].setVisibility(View.VISIBLE);
                            } else {
                                iconViews[i].setVisibility(View.GONE);
                            }
                        } else {
                            iconViews[i].setVisibility(View.GONE);
                        }
                    } else {
                        iconViews[i].setVisibility(View.GONE);
                    }
                }
            }

            private UserHeadView headView;
            private TextView nameText;
            private TextView contentText;
            private TextView timeText;
            private TextView zanText;
            private ImageView readSelfIcon;
            private View zanWrapper;
            private ImageView zanIcon;
            private View divider;

            private View itemView; // 根布局

            /**
             * Day mode last applied to this row, null until the first applyNightMode, which lets
             * unchanged rows skip recoloring.
             */
            private Boolean cachedDayMode;

            private IDrawablePullover imageLoader = DrawablePulloverHolder.getPuller();

            private ImageView[] iconViews = new ImageView[4];

            /**
             * Blocks a second vote request from this holder until the first one answers; because
             * holders are reused, it guards the row view rather than a single comment.
             */
            private boolean requesting = false;


            /**
             * 点赞
             *
             * @param newState true点赞
             */
            public void toggleUpVote(final ProtocolData.PCommentEntity comment, final boolean newState) {
                if (requesting) {
                    return;
                }
                requesting = true;
                NetWriter netWriter = new NetWriter();
                netWriter.append("CommentId", comment.pCommentId);
                // DoType 0 adds a vote and 1 removes it.
                netWriter.append("DoType", newState ? 0 : 1);
                NetDataManager netManager = new NetDataManager();
                netManager.submitPullIfExpired(DataSourceType.ACT, 31004, netWriter.url(31004),
                        ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
                            @Override
                            public void onPulled(int id, ProtocolData.BaseResponse baseResponse, DataResult dataResult) {
                                requesting = false;
                                // On resultState 10000 the local count and flag are updated
                                // without a reload. A count that cannot be parsed, such as an
                                // empty string, counts as 0, so a new vote then shows 1.
                                if (baseResponse.resultState == 10000) {
                                    int upCount = 0;
                                    try {
                                        upCount = Integer.valueOf(comment.upCount);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                    if (newState) {
                                        comment.hasUpVote = 1;
                                        comment.upCount = "" + (upCount + 1);
                                    } else {
                                        comment.hasUpVote = 0;
                                        // Removing the only vote leaves an empty count rather than
                                        // 0.
                                        if (upCount == 1) {
                                            comment.upCount = "";
                                        } else {
                                            comment.upCount = "" + (upCount - 1);
                                        }
                                    }
                                    // Rebinds only if this holder still shows the same comment; a
                                    // recycled row now bound to another comment is left alone.
                                    if (zanWrapper.getTag() == comment) {
                                        bind(comment);
                                    }
                                }
                                // The server message is shown as a toast for every pulled
                                // response, whether it succeeded or not.
                                ToastHelper.queueShortText(baseResponse.errMsg);
                            }

                            @Override
                            public void onError(int id, int status, DataResult dataResult) {
                                // An error only frees the holder; the count and the selection keep
                                // their old values.
                                requesting = false;
                            }

                            @Override
                            public void onException(int id, int status, DataResult dataResult, Throwable exception) {
                                DataListenerHelper.notifyException(this, id, status, dataResult, exception);
                            }
                        }, true);
            }


            public void bindViews(View rootView) {
                this.itemView = rootView;
                this.headView = (UserHeadView) rootView.findViewById(R.id.header);
                this.timeText = (TextView) rootView.findViewById(R.id.time);
                this.nameText = (TextView) rootView.findViewById(R.id.name);
                this.zanText = (TextView) rootView.findViewById(R.id.zan);
                this.contentText = (TextView) rootView.findViewById(R.id.content);
                this.readSelfIcon = (ImageView) rootView.findViewById(R.id.read_self);
                this.zanWrapper = rootView.findViewById(R.id.zan_wrapper);
                this.zanIcon = (ImageView) rootView.findViewById(R.id.zan_icon);
                // Icon views are looked up by the names icon_1 to icon_4 at runtime, matching the
                // four-slot array.
                for (int i = 0; i < 4; i++) {
                    iconViews[i] = (ImageView) rootView.findViewById(rootView.getContext().getResources().getIdentifier("icon_" + (i + 1), "id",
                            rootView.getContext().getPackageName()));
                }

                divider = rootView.findViewById(R.id.divider);

                this.zanWrapper.setOnClickListener(this.zanClickListener);
            }

            /**
             * Resolves colors through the row's own context, so bindViews must run first.
             */
            public int getColor(int id) {
                return this.itemView.getContext().getResources().getColor(id);
            }

            public ColorStateList getColorStateList(int id) {
                return this.itemView.getContext().getResources().getColorStateList(id);
            }

            /**
             * 应用日间/夜间模式
             */
            public void applyNightMode() {
                try {
                    // Recolors only when the day mode differs from the cached one; any exception
                    // is printed and the row keeps its current colors.
                    if ((this.cachedDayMode == null) || (this.cachedDayMode.booleanValue() != ReadSettings.getInstance().isDayMode())) {
                        this.cachedDayMode = Boolean.valueOf(ReadSettings.getInstance().isDayMode());
                        this.nameText.setTextColor(this.cachedDayMode.booleanValue() ? getColor(R.color.uniform_new_gray) : getColor(R.color.uniform_new_gray_light));
                        this.timeText.setTextColor(this.cachedDayMode.booleanValue() ? getColor(R.color.uniform_new_gray_light) : getColor(R.color.voicetime_color));
                        this.zanText.setTextColor(this.cachedDayMode.booleanValue() ? getColorStateList(R.color.para_zan_color_selector) : getColorStateList(R.color.night_para_zan_color_selector));
                        this.zanIcon.setImageResource(this.cachedDayMode.booleanValue() ? R.drawable.para_zan_selector : R.drawable.night_para_zan_selector);
                        this.readSelfIcon.setImageResource(this.cachedDayMode.booleanValue() ? R.drawable.para_read_self : R.drawable.para_read_self_night);
                        this.contentText.setTextColor(getColor(this.cachedDayMode.booleanValue() ? R.color.uniform_new_gray_dark : R.color.uniform_new_gray_light));
                        this.divider.setBackgroundResource(this.cachedDayMode.booleanValue() ? R.drawable.book_mark_divider : R.drawable.night_book_mark_divider);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void hideDivider(boolean hide) {
                if (hide) {
                    divider.setVisibility(View.GONE);
                } else {
                    // A divider hidden on a former last row is shown again when the view is reused
                    // for another position.
                    if (divider.getVisibility() == View.GONE) {
                        divider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }
}
