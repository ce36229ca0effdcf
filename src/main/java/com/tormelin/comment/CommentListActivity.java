/*
 * Screen for one book's comments: a header with cover, title and counts, a three-column grid of
 * sort tabs, and a paged, pull-to-refresh comment list. onCreate reads the book id from the
 * launching intent, builds the views, hands the id to the presenter and only then asks it for book
 * info. The presenter answers through the CommentView methods, which fill the header, swap in
 * comment pages, set the tab highlight and open replies. Tab clicks, refresh, load-more, the
 * per-comment action popup and bundles arriving under "comment_callback" are all forwarded back to
 * the presenter.
 */
package com.tormelin.comment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.f.a.q;

import com.tormelin.R;
import com.tormelin.bookread.text.CommentActivity;
import com.tormelin.bugs.AndroidBug5497Workaround;
import com.tormelin.bugs.SoftKeyboardListener;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.bitmaps.BitmapProcessor;
import com.tormelin.common.bitmaps.BlurProcessor;
import com.tormelin.common.bitmaps.TopCropProcessor;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.RealNameCheck;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.comment.CommentPresenter;
import com.tormelin.mvp.comment.CommentPresenterImpl;
import com.tormelin.mvp.comment.CommentTabs;
import com.tormelin.mvp.comment.CommentView;
import com.tormelin.mvp.personal.adapter.RecycleViewDivider;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.skin.SkinManager;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class CommentListActivity extends BaseMvpActivity<CommentPresenter> implements CommentView, View.OnClickListener {

    /**
     * Intent extra key written by start and read by initData; getStringExtra yields null when the
     * extra is absent.
     */
    public static final String BOOK_ID_EXTRA = "bookId";

    private NavigationBar navigationBar;
    private TextView titleView, fansCountView;
    private StyleBookCoverView coverView;
    private TextView commentCountView;
    private View bgBookView;
    private RecyclerView commentListView;
    CommentListAdapter commentAdapter;
    private View commentButton;
    private RecyclerView tabsView;
    private CommentCategoryAdapter categoryAdapter;
    private SmartRefreshLayout refreshLayout;
    private String bookId;
    private View commentPanel;
    private TextView noDataView;
    private View noDataPanel;
    private PopupWindow actionPopup;

    @Override
    protected boolean isUseDarkStatueBarForDefault() {
        return false;
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    /**
     * Runs before initView and before any presenter call in onCreate, because bookId is passed to
     * the presenter and later used by the comment button and openReply.
     */
    private void initData() {
        Intent intent = getIntent();
        bookId = intent.getStringExtra(BOOK_ID_EXTRA);
    }

    private Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    AndroidBug5497Workaround bugWorkaround;
    SoftKeyboardListener keyboardListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        bugWorkaround = AndroidBug5497Workaround.assistActivity(this);
        keyboardListener = new SoftKeyboardListener(this);
        keyboardListener.setCallback(new SoftKeyboardListener.KeyboardCallback() {
            @Override
            public void onKeyboardShown() {

            }

            @Override
            public void onKeyboardHidden() {

            }
        });
        // Order matters: bookId is read first, the views that showBookInfo and showComments fill
        // are created next, and book info is requested only after the presenter has the id.
        initData();
        initView();
        getPresenter().setBookId(bookId);
        getPresenter().loadBookInfo();
        // Any bundle delivered to this activity under "comment_callback" is passed unchanged to
        // the presenter's handleEvent.
        ActivityCallbackRegistry.getInstance().register(this, "comment_callback", new ActivityCallbackRegistry.Callback() {
            @Override
            public Object handle(Bundle bundle) {
                getPresenter().handleEvent(bundle);
                return false;
            }
        });
    }

    @Override
    protected CommentPresenter createPresenter() {
        return new CommentPresenterImpl(this);
    }

    private void initView() {

        disableFlingExit();
        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setUpLeftBg(SkinManager.getInstance().getDrawable("btn_topbar_back_layer_selector").mutate());
        navigationBar.setBarOpaque(0, true);

        commentPanel = findViewById(R.id.panel_comment_button);
        // White at the bottom fading to transparent at the top, so the list shows through above
        // the comment button.
        ViewCompat.setBackground(commentPanel,
                DrawableFactory.createGradientDrawable(this,
                        new int[]{Color.parseColor("#ffffff"), Color.parseColor("#00ffffff")}, GradientDrawable.Orientation.BOTTOM_TOP));
        commentButton = findViewById(R.id.comment);
        commentButton.setOnClickListener(this);

        fansCountView = findViewById(R.id.fansCount);
        noDataView = findViewById(R.id.no_data);
        noDataPanel = findViewById(R.id.panel_no_data);
        bgBookView = findViewById(R.id.bg_book);
        // Top padding is the top bar height plus the extra top inset from SmartBarUtils plus 13
        // dp, which places the header content below the navigation bar; the other three paddings
        // are kept.
        bgBookView.setPadding(bgBookView.getPaddingLeft(), (int) (getResources().getDimension(R.dimen.syt_top_bar_height) + SmartBarUtils
                .getNavigationBarPaddingTop(this)) + AppUtils.getFrameDpInt(13), bgBookView.getPaddingRight(), bgBookView.getPaddingBottom());
        commentCountView = findViewById(R.id.comment_count);
        titleView = findViewById(R.id.title);
        coverView = findViewById(R.id.cover);
        coverView.setDrawablePullover(DrawablePulloverHolder.getPuller());
        tabsView = findViewById(R.id.tabs);
        // Three columns, so the tabs wrap into rows of three.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        tabsView.setLayoutManager(layoutManager);
        categoryAdapter = new CommentCategoryAdapter(this);
        tabsView.setAdapter(categoryAdapter);

        // The eight radii are x/y pairs in GradientDrawable order (top-left, top-right,
        // bottom-right, bottom-left), so only the top two corners are rounded by 20 dp.
        float radius = AppUtils.getFrameDpInt(20);
        ViewCompat.setBackground(tabsView, DrawableFactory.createCornerRadiiDrawable(this, Color.WHITE, 0, 0,
                new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));

        // The first tab starts out selected; get(0) would throw if getTabs returned an empty list.
        List<CommentTabs.Tab> tabList = CommentTabs.getTabs();
        categoryAdapter.setDataArray(tabList);
        categoryAdapter.setSelectItem(tabList.get(0));
        categoryAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Both adapters keep each row's item in the view tag under style_click_wrap_data.
                // The highlight is updated right away, then the presenter switches sort type and
                // reloads with true, whereas pull-to-refresh reloads with false.
                CommentTabs.Tab tab = (CommentTabs.Tab) v.getTag(R.id.style_click_wrap_data);
                categoryAdapter.setSelectItem(tab);
                categoryAdapter.notifyDataSetChanged();
                getPresenter().setSortType(tab.type);
                getPresenter().reloadComments(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        commentListView = findViewById(R.id.commentList);

        commentAdapter = new CommentListAdapter(this);
        commentAdapter.setActionListener(new CommentListAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(View view, ProtocolData.DataItemList item) {
                showUserActions(view, item);
            }
        });
        commentAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // When the tag holds no item, the click is only tracked and no action runs.
                ProtocolData.DataItemList item = (ProtocolData.DataItemList) v.getTag(R.id.style_click_wrap_data);
                if (item != null) {
                    executeNdAction(item.href);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        commentListView.setAdapter(commentAdapter);
        // Overridden so rows default to full width and wrap-content height.
        commentListView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        // A 0.5 dp divider in #f5f5f5 between comment rows.
        RecycleViewDivider divider = new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, AppUtils.getFrameDpInt(0.5f), Color.parseColor("#f5f5f5"));
        commentListView.addItemDecoration(divider);

        refreshLayout = findViewById(R.id.refresh_group);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-down passes false to reloadComments; a tab switch passes true.
                getPresenter().reloadComments(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getPresenter().loadNextPage();
            }
        });
    }

    /**
     * Any exception from dismiss is printed and swallowed, so onDestroy still reaches
     * super.onDestroy.
     */
    private void dismissPopup(PopupWindow popup) {
        try {
            if (actionPopup != null) {
                actionPopup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the header backdrop from the cover url: the process step crops and blurs the loaded
     * bitmap, and the callback fades the result into view. Any failure fades in the bundled
     * default backdrop instead. view.getHeight() is read when the bitmap is processed, not when
     * the load starts.
     */
    private void loadCoverBackground(final View view, String url) {
        int screenWidth = AppUtils.getScreenSizeCached()[0];
        final int default_bg_res = BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT);
        DrawablePulloverHolder.getPuller().pullDrawable(CommentListActivity.this, url, default_bg_res, null, new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap drawable) {
                Bitmap bg = Bitmap.createBitmap(drawable);
                // 先裁剪顶部区域，再做模糊处理
                float scale = (float) screenWidth / (float) view.getHeight();
                bg = new TopCropProcessor(scale, screenWidth / 4, 1).process(bg);
                // A null crop result is returned as-is, and the blur is skipped.
                if (bg == null) {
                    return null;
                }
                bg = new BlurProcessor(20, true).process(bg);
                return bg;
            }
        }, new IDrawablePullover.PullCallbackAdapter() {
            @Override
            public void onBitmapLoaded(int seq, Bitmap bitmap, String loadedUrl) {
                // A null bitmap is sent to onExtraResult, so both failure paths end with the same
                // default background.
                if (bitmap == null) {
                    onExtraResult(loadedUrl, 0, "");
                    return;
                }
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                applyDrawable(drawable);
            }

            // 背景图从透明渐显
            private void applyDrawable(final Drawable drawable) {
                drawable.setAlpha(0);
                ViewCompat.setBackground(view, drawable);
                q animator = q.d0(0, 255);
                animator.F(new q.g() {
                    @Override
                    public void onAnimationUpdate(q animation) {
                        Integer value = (Integer) animation.N();
                        drawable.setAlpha(value);
                    }
                });
                animator.r();
            }

            @Override
            public void onExtraResult(String url, int result, String extra) {
                // Fades in default_detail_book_bg the same way; url, result and extra are ignored.
                applyDrawable(getResources().getDrawable(R.drawable.default_detail_book_bg));
            }
        });
    }

    /**
     * Entry point for this screen; initData reads back the bookId extra it stores.
     */
    public static void start(Activity activity, String bookId) {
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra(BOOK_ID_EXTRA, bookId);
        activity.startActivity(intent);
    }


    /**
     * Offers different actions depending on hasUpVote: a value of 1 passes 3 as the first action
     * type, and any other value passes 0. The listener's switch sends each selected type to its
     * presenter call, and a type it does not list does nothing. Each new popup replaces the
     * actionPopup reference, which onDestroy later dismisses.
     */
    private void showUserActions(View view, ProtocolData.DataItemList item) {
        if (item == null) {
            return;
        }
        final List<ActionItem> dataList = ActionItem.buildActions(item.hasUpVote != 1 ? 0 : 3, 5, 2);

        UserActionPopUpWindow popup = new UserActionPopUpWindow(this, dataList, new UserActionPopUpWindow.OnActionSelectedListener() {
            @Override
            public void onSelected(ActionItem action) {
                ActionItem actionItem = action;
                // 操作类型与 buildActions 传入的取值对应
                switch (actionItem.type) {
                    case 0:
                        getPresenter().upvoteComment(item);
                        break;
                    case 5:
                        getPresenter().openComment(item);
                        break;
                    case 2:
                        getPresenter().deleteComment(item);
                        break;
                    case 3:
                        getPresenter().cancelUpvote(item);
                        break;
                }
            }
        });
        popup.update();
        popup.showAsAlign(view);
        actionPopup = popup;

    }

    @Override
    public void showBookInfo(ProtocolData.Response_6660 response) {
        fansCountView.setText(response.fansCount);
        commentCountView.setText(response.commentCount);
        titleView.setText(String.valueOf(response.bookName));
        coverView.setImageUrl(response.bookCover);
        loadCoverBackground(bgBookView, response.bookCover);
    }

    @Override
    public void showLoading() {
        refreshLayout.p();
    }

    @Override
    public void showComments(int type, ProtocolData.Response_6799 response, boolean showFirstPage) {
        List<CommentTabs.Tab> tabList = categoryAdapter.getItems();
        CommentTabs.Tab selectedTab = tabList.get(0);
        for (CommentTabs.Tab tab : tabList) {
            if (tab.type == type) {
                selectedTab = tab;
                break;
            }
        }
        categoryAdapter.setSelectItem(selectedTab);
        categoryAdapter.notifyDataSetChanged();

        // Only the first group in commentDataList is used, and its item list is handed to the
        // adapter through setDataArray.
        commentAdapter.setDataArray(response.commentDataList.get(0).dataItemList);
        // The flag is true only when pagination is present and pageIndex is below pageNum: page 2
        // of 5 gives true, while page 5 of 5 or missing pagination gives false.
        refreshLayout.I(response.pagination != null && response.pagination.pageIndex < response.pagination.pageNum);
        // Only first-page results jump back to the top; otherwise the scroll position is left
        // unchanged.
        if (showFirstPage) {
            commentListView.scrollToPosition(0);
        }
        // The empty panel appears only when the list is empty and the response carries an error
        // message. An empty list without a message hides the panel and shows nothing.
        boolean showNoData = (response.commentDataList.get(0).dataItemList.size() == 0 && !StringUtil.isEmpty(response.errMsg));
        noDataPanel.setVisibility(showNoData ? View.VISIBLE : View.GONE);
        if (showNoData) {
            noDataView.setText(response.errMsg);
        }
    }

    @Override
    public void refreshComments() {
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void showNoMore() {
        refreshLayout.O();
    }

    @Override
    public void openReply(ProtocolData.DataItemList item) {
        // Opens the reply screen for this book with an empty second argument, the comment's id,
        // and whether isParagraph equals 1.
        CommentActivity.launch(this, bookId, "", item.commentID, item.isParagraph == 1);
    }

    @Override
    protected void enterAnimation() {
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    @Override
    protected void exitAnimation() {
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result, whatever its request code, is also passed to RealNameCheck after the base
        // class has handled it.
        super.onActivityResult(requestCode, resultCode, data);

        RealNameCheck.onRealNameResult(this, requestCode, resultCode, data);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the comment button is handled here, and it opens CommentActivity for bookId. Every
        // click is tracked, whatever its id.
        if (v.getId() == R.id.comment) {
            CommentActivity.start(this, bookId);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        // The action popup is dismissed before the base class tears the activity down.
        dismissPopup(actionPopup);
        super.onDestroy();
    }
}
