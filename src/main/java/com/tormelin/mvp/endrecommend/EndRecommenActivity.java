/*
 * Shows the end-of-book recommendation screen as the view half of an MVP pair. The static
 * startEndActivity first pulls the end-page response, then either opens another book's reading
 * link directly or starts this activity with the book id, store flag and cache path as extras.
 * onCreate reads those extras, gives the store flag to the presenter, wires every view in initView
 * and asks the presenter to load data. The contract's view methods (showEndInfo, showBooks,
 * showEndTip, showTextPanel, showAd) render what it delivers. Clicks pass through
 * AppUtils.isFrameEnabled checks and go to the presenter or to action dispatchers, and endResponse
 * is kept so click reports can attach its style.
 */
package com.tormelin.mvp.endrecommend;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.AnalyticsHelper;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.analytics.ReportSender;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.bookread.text.textpanel.EndTextPanel;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.NavigationUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.LanguageSwitch;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Response_40026;
import com.tormelin.netprotocol.ProtocolData.Response_40026_AdInfo;
import com.tormelin.netprotocol.ProtocolData.Response_40026_BookInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.ReadSettings;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.skin.SkinManager;
import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.tormelin.zone.style.view.ExpandableHeightListView;

import java.util.ArrayList;

/**
 * Implements both the contract view and a plain click listener; the listener path serves the
 * change-batch view and the read-now button registered in initView.
 */
public class EndRecommenActivity extends BaseMvpActivity<EndRecommenContract.EndRecommenPresenter> implements EndRecommenContract.EndRecommenView, View.OnClickListener {
    /**
     * Intent extra keys written by startEndActivity and read back in onCreate; both sides must use
     * the same names.
     */
    public static final String BOOK_KEY_EXTRA = "book_key";
    public static final String IS_STORE_EXTRA = "is_store";
    public static final String CACHE_FILE_PATH_EXTRA = "cache_file_path";

    /**
     * Substituted into action templates by String.format before they reach the presenter; onCreate
     * overwrites this default with the intent extra.
     */
    private String bookId = "";
    private boolean isStore;
    private TextView styleName;
    private ExpandableHeightListView recommendBooksList;
    private ExpandableHeightGridView recommendGrid;
    private EndRecommendListAdapter bookListAdapter;
    private EndRecommendGridAdapter gridAdapter;
    private ImageView endAdImage;
    private View shareTip;
    private View presentButton, commentButton, toBookshelfButton, toBookstoreButton, rlEndAdImage, endTip;
    private View recommendContainer, recommendChangeView, endToStore, recommendNew;
    private TextView readNowView;
    /**
     * Shared by the present and comment buttons; each button's tag holds an action template set by
     * showEndInfo, and bookId is formatted into it before the presenter receives it.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Returns early when AppUtils.isFrameEnabled rejects this view's hash code for the
            // 1000 interval, so nothing below runs on a rejected click.
            if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                return;
            }

            int id = v.getId();
            if (id == R.id.present) {
                AnalyticsReporter.reportClickPositionTime(50130000L);
                AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "YD-MYT-003", "阅读-末页推-打赏作者");
                sendAction(v);
            } else if (id == R.id.comment) {
                AnalyticsReporter.reportClickPositionTime(50120000L);
                AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "YD-MYT-004", "阅读-末页推-我来说说");
                sendAction(v);
            } else {
                // Any other view acts only if it has a tag, which is trimmed before formatting;
                // sendAction does not trim.
                if (v.getTag() != null) {
                    // For a tag "act?id=%s" and bookId "88" the presenter receives "act?id=88"; a
                    // tag with no format specifier passes through unchanged because extra format
                    // arguments are ignored.
                    String action = String.format(((String) v.getTag()).trim(), bookId);
                    getPresenter().onActionClick(action);
                }
            }
        }
    };
    private TextView endingDesc;

    /**
     * Formats the view's tag with bookId as the only argument and forwards it to the presenter; a
     * view without a tag does nothing, which is the case for both buttons until showEndInfo runs.
     */
    private void sendAction(View v) {
        if (v.getTag() != null) {
            String action = String.format(((String) v.getTag()), bookId);
            getPresenter().onActionClick(action);
        }
    }
    private RelativeLayout textPanelContainer;
    private View textPanelDivider;

    /**
     * Created in code by initView, filled by showTextPanel and read by the scroll listener to
     * decide whether the read-now button may appear.
     */
    private EndTextPanel endTextPanel;

    /**
     * Fetches the end-page data before any UI opens, so the caller supplies only an activity, the
     * book id, the store flag and a request code.
     */
    public static void startEndActivity(final Activity activity, final String bookId, final boolean isStore, final int requestCode) {
        NetWriter writer = new NetWriter();
        writer.append("BookId", bookId);
        // The same request number feeds both the URL and the cache name, so the cache path handed
        // to the new activity belongs to this request.
        String url = writer.url(40026);
        final NetDataManager netDataManager = new NetDataManager();
        ContentValues values = new ContentValues();
        DataResult result = new DataResult(0x42);
        // The cache name is computed before the pull so the started activity can pass the same
        // path to the presenter's loadEndData.
        final String cachePath = netDataManager.buildCacheName(DataSourceType.ACT, 40026, result, values, ProtocolData.Response_40026.class);

        DataListener listener = new DataListener<ProtocolData.Response_40026>() {

            @Override
            public void onPulled(int type, ProtocolData.Response_40026 t, DataResult dataResult) {
                // Only a resultState of 10000 leads anywhere; any other state is dropped with no
                // toast and no screen.
                if (10000 == t.resultState) {
                    // A positive isChangeBook skips this screen and opens the first book's
                    // readOnlineHref through the shared activity handler; if the book list is null
                    // or empty, nothing happens.
                    if (t.isChangeBook > 0) {
                        if (t.books != null && t.books.size() > 0) {
                            ActivityHandlerHolder.getListener().handle(activity, t.books.get(0).readOnlineHref);
                        }
                    } else {
                        // Started for a result so requestCode comes back to the caller's
                        // onActivityResult.
                        Intent intent = new Intent(activity, EndRecommenActivity.class);
                        intent.putExtra(BOOK_KEY_EXTRA, bookId);
                        intent.putExtra(IS_STORE_EXTRA, isStore);
                        intent.putExtra(CACHE_FILE_PATH_EXTRA, cachePath);
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }

            @Override
            public void onError(int type, int errorCode, DataResult dataResult) {
                // On error only a long toast for the error code appears; no activity is started.
                ToastHelper.queueLongRes(errorCode);
            }

            @Override
            public void onException(int type, int errorCode, DataResult dataResult, Throwable t) {
                DataListenerHelper.notifyException(this, type, errorCode, dataResult, t);
            }
        };
        netDataManager.submitPullIfExpired(DataSourceType.ACT, 40026, url, ProtocolData.Response_40026.class, result, cachePath, listener, true);
    }

    /**
     * Must run after setContentView and after isStore is read from the intent, because the share
     * button, the new-recommendation block and the end tip all depend on isStore.
     */
    private void initView() {
        endingDesc = findViewById(R.id.ending_desc);
        endTip = findViewById(R.id.end_tip);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        // The navigation bar is padded down by the SmartBarUtils value only when no skin is
        // active.
        if (!SkinManager.getInstance().isSkinWork()) {
            navigationBar.setPadding(0, SmartBarUtils.getNavigationBarPaddingTop(this), 0, 0);
        }
        // Sharing is offered only in store mode where ShareApiProvider supports it; in that case
        // the bar is also made transparent.
        if (isStore && ShareApiProvider.isShareSupported(this)) {
            navigationBar.setUpRightViewBg(getResources().getDrawable(R.drawable.share_icon_unsel));
            navigationBar.setBarOpaque(0.0F, false);
            navigationBar.setUpRightListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping share also hides the share tip bubble before the presenter handles
                    // the share.
                    if (shareTip != null) {
                        shareTip.setVisibility(View.GONE);
                    }
                    AnalyticsReporter.reportClickPositionTime(50140000L);
                    AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "YD-MYT-002", "阅读-末页推-推荐给朋友");
                    getPresenter().onShareClick();
                }
            });
        }
        endAdImage = (ImageView) findViewById(R.id.end_ad_img);
        rlEndAdImage = findViewById(R.id.rl_end_ad_img);
        recommendChangeView = findViewById(R.id.recommend_change);
        recommendChangeView.setOnClickListener(this);
        recommendBooksList = (ExpandableHeightListView) findViewById(R.id.recommend_books);
        recommendBooksList.setExpanded(true);
        recommendBooksList.setTouchable(true);
        recommendBooksList.setDivider(DrawableFactory.createRoundRect(this, Color.parseColor("#e5e5e5"), 0));
        bookListAdapter = new EndRecommendListAdapter(this);
        bookListAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each list row carries its book under the style_click_wrap_data tag; rows without
                // one are ignored.
                ProtocolData.Response_40026_BookInfo bookInfo = (ProtocolData.Response_40026_BookInfo) v.getTag(R.id.style_click_wrap_data);
                if (bookInfo != null) {
                    openBook(bookInfo);
                }
            }
        });
        recommendBooksList.setAdapter(bookListAdapter);

        recommendGrid = (ExpandableHeightGridView) findViewById(R.id.recommend_grid_books);
        recommendGrid.setExpanded(true);
        recommendGrid.setTouchable(true);
        gridAdapter = new EndRecommendGridAdapter(this);
        recommendGrid.setAdapter(gridAdapter);
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ProtocolData.Response_40026_BookInfo model = (ProtocolData.Response_40026_BookInfo) adapterView.getItemAtPosition(position);
                if (null != model) {
                    openBook(model);
                }
            }
        });
        // Grid sizes are fractions of screen width over 367 with integer division: on a
        // 1080-pixel-wide screen spacing is 1080*18/367 = 52, item width 1080*97/367 = 285 and
        // item height 1080*130/367 = 382 pixels.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int spacing = dm.widthPixels * 18 / 367;
        recommendGrid.setHorizontalSpacing(spacing);
        int itemWidth = dm.widthPixels * 97 / 367;
        int itemHeight = dm.widthPixels * 130 / 367;
        gridAdapter.setSize(itemWidth, itemHeight);
        recommendNew = findViewById(R.id.layout_recommend_new);
        // Store mode shows the new-recommendation block and hides the end tip; otherwise the
        // reverse.
        recommendNew.setVisibility(isStore ? View.VISIBLE : View.GONE);
        endTip.setVisibility(isStore ? View.GONE : View.VISIBLE);
        toBookshelfButton = findViewById(R.id.to_bookshelf);
        View panelToBookSelf = findViewById(R.id.panel_to_bookshelf);
        ViewCompat.setBackground(panelToBookSelf, DrawableFactory.createStrokedRoundRect(this, Color.parseColor("#3399ff"), 0, 0, AppUtils.getFrameDpInt(3.0F)));
        toBookshelfButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsReporter.reportClickPositionTime(50150000L);
                getPresenter().onBookshelfClick();
            }
        });
        toBookstoreButton = findViewById(R.id.to_bookstore);
        View panelToBookstore = findViewById(R.id.panel_to_bookstore);
        ViewCompat.setBackground(panelToBookstore, DrawableFactory.createStrokedRoundRect(this, 0, Color.parseColor("#3399ff"), AppUtils.getFrameDpInt(1.0F), AppUtils.getFrameDpInt(3.0F)));
        toBookstoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsReporter.reportClickPositionTime(50160000L);
                getPresenter().onBookstoreClick();
            }
        });
        final String title = getResources().getString(R.string.show_end_title);
        navigationBar.setTitle(title);

        shareTip = findViewById(R.id.share_tip);
        styleName = (TextView) findViewById(R.id.style_name);
        presentButton = findViewById(R.id.present);
        commentButton = findViewById(R.id.comment);
        commentButton = findViewById(R.id.comment);
        // The share tip starts hidden where sharing is unsupported; showEndInfo checks the same
        // condition before it shows the tip.
        if (!ShareApiProvider.isShareSupported(this)) {
            shareTip.setVisibility(View.GONE);
        }
        // Both buttons rely on tags that showEndInfo sets later; until then sendAction finds no
        // tag and does nothing.
        presentButton.setOnClickListener(actionClickListener);
        commentButton.setOnClickListener(actionClickListener);
        endToStore = findViewById(R.id.end_to_store);
        recommendContainer = findViewById(R.id.layout_recommend_container);
        readNowView = findViewById(R.id.tv_readnow);
        readNowView.setOnClickListener(this);
        textPanelContainer = findViewById(R.id.panel_text);
        textPanelDivider = findViewById(R.id.panel_text_divider);
        // The panel is added at the top of its container with wrap-content height; its text size
        // is the reader's size offset plus 12.
        endTextPanel = new EndTextPanel(this);
        endTextPanel.setPadding(5, 20, 5, 0);
        endTextPanel.refreshSettings();
        endTextPanel.refreshColor();
        endTextPanel.setTextsize(ReadSettings.getInstance().getTextSizeOffset() + 12);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textPanelContainer.addView(endTextPanel, layoutParams);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.sc_view);
        // Shows and fades in the read-now button as the text panel scrolls into view.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Any exception from the layout reads is caught and printed, so scrolling carries
                // on.
                try {
                    // The threshold lies half a viewport above the panel's top, so the button
                    // appears once the panel's top edge passes the middle of the visible area.
                    float top = textPanelContainer.getTop() - scrollView.getHeight() / 2;
                    boolean show = scrollView.getScrollY() > top;
                    if (readNowView != null) {
                        // Hidden before the threshold, or when the panel is missing or has no
                        // paragraphs to read.
                        if (!show || endTextPanel == null || !endTextPanel.hasParagraphs()) {
                            readNowView.setVisibility(View.GONE);
                        } else {
                            readNowView.setVisibility(View.VISIBLE);
                            // Alpha rises linearly over one viewport height past the threshold,
                            // clamped to 0..1: with a 1000-pixel viewport, panel top 1500
                            // (threshold 1000) and scrollY 1250, alpha is 250/1000 = 0.25.
                            float alpha = Math.max(0, Math.min(1, (scrollView.getScrollY() - top) / (float) scrollView.getHeight()));
                            // Once the panel's bottom is inside the viewport the button is fully
                            // opaque, however close to the threshold the scroll is.
                            if (scrollView.getScrollY() + scrollView.getHeight() >= textPanelContainer.getBottom()) {
                                alpha = 1;
                            }
                            readNowView.setAlpha(alpha);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by list rows, grid items and the read-now button; the click report carries the book
     * id and endResponse's style, or 0 before any response arrives.
     */
    private void openBook(ProtocolData.Response_40026_BookInfo model) {
        AnalyticsHelper.reportUmengEventWithLabel(EndRecommenActivity.this, "YD-MYT-001", "阅读-末页推-推荐书籍点击");
        ReportSender.report("Click", String.valueOf(model.bookId), "90020000", String.valueOf(endResponse == null ? 0 : endResponse.style));
        executeNdAction(model.readOnlineHref);
    }

    /**
     * 打开url页面
     */
    public void openUrl(String url) {
        // Callers must pass a non-null url; adClickListener checks for emptiness first. After
        // trimming, a url starting with "ndaction:" is dispatched in-app and any other opens
        // ShowInfoBrowserActivity under the code_visit_url extra.
        url = url.trim();
        if (url.indexOf("ndaction:") == 0) {
            NdActionDispatcher.create((Activity) mContext).dispatch(null, url, null, null, true);
        } else {
            Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
            intent.putExtra("code_visit_url", url);
            startActivity(intent);
        }
    }

    @Override
    public void setLoading(boolean show) {
    }

    @Override
    public void showError(String msg) {
    }

    /**
     * The last response given to showEndInfo; click reports read its style and use 0 while it is
     * null.
     */
    private Response_40026 endResponse;

    /**
     * A null or empty list changes nothing, so any books already shown stay.
     */
    @Override
    public void showBooks(ArrayList<Response_40026_BookInfo> books) {
        if (books != null && books.size() > 0) {
            Response_40026_BookInfo model = books.get(0);
            // A null chapterName throws on length() and lands in the catch, leaving the panel's
            // visibility unchanged while the adapters are still filled.
            try {
                String chapterTitle = model.chapterName;
                // Titles longer than four characters lose their first four: a seven-character
                // title keeps its last three, and a title of four or fewer is kept whole.
                if (chapterTitle.length() > 4) {
                    chapterTitle = chapterTitle.substring(4);
                }
                // The text panel shows only when both the trimmed title and the first-chapter URL
                // are non-empty.
                boolean canReadNow = !StringUtil.isEmpty(chapterTitle) && !StringUtil.isEmpty(model.firstChapterUrl);
                endTextPanel.setVisibility(!canReadNow ? View.GONE : View.VISIBLE);
                if (canReadNow) {
                    chapterTitle = LanguageSwitch.convertLanguage(chapterTitle);
                    endTextPanel.setChapterTitle(chapterTitle);
                }
            } catch (Exception e) {
                Logger.d(e);
            }
            if (readNowView != null) {
                // The read-now button carries the first book, so onClick opens that same book.
                readNowView.setTag(model);
            }
            // Both adapters get the same list; showEndInfo's style check decides which one is
            // visible.
            bookListAdapter.setDataArray(books);
            gridAdapter.setDataArray(books);
        }
    }

    @Override
    public void showEndInfo(Response_40026 info) {

        // Stored even when null, so later click reports use 0 as the style.
        endResponse = info;
        if (info != null) {
            // The present button uses rewardAction when either of these two product flags is set
            // and giftAction otherwise.
            boolean isSpanishProduct = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) || ResourceUtil.getBoolean2(R.bool.is_stories_product);
            presentButton.setTag(isSpanishProduct ? info.rewardAction : info.giftAction);
            commentButton.setTag(info.commentAction);
            // The share tip appears at most once per stored flag: it needs firstShare,
            // AppUtils.isShareTip and share support, and the flag is cleared once the tip is
            // shown.
            if (info.firstShare && AppUtils.isShareTip() && ShareApiProvider.isShareSupported(this)) {
                findViewById(R.id.share_tip).setVisibility(View.VISIBLE);
                AppUtils.clearShareTip();
            } else {
                findViewById(R.id.share_tip).setVisibility(View.GONE);
            }
            // After the adapters are filled, style chooses the layout: below 1 shows the grid
            // under the has-looked header, 1 or more shows the list under the category header, and
            // only style 2 adds the text panel and its divider.
            showBooks(info.books);
            //推荐书籍样式
            recommendGrid.setVisibility(info.style < 1 ? View.VISIBLE : View.GONE);
            recommendBooksList.setVisibility(info.style >= 1 ? View.VISIBLE : View.GONE);
            styleName.setText(info.style < 1 ? R.string.show_end_haslook : R.string.book_in_category);
            //是否显示文本面板
            textPanelContainer.setVisibility(info.style == 2 ? View.VISIBLE : View.GONE);
            textPanelDivider.setVisibility(info.style == 2 ? View.VISIBLE : View.GONE);
        }
        // When the presenter returns false the recommendation container is made visible; this
        // check runs even when info is null.
        if (!getPresenter().shouldShowRecommend()) {
            recommendContainer.setVisibility(View.VISIBLE);
        }
        // Exposure tracking is queued after every call, including one with a null response.
        scheduleExposureReport();
    }

    @Override
    public void showEndTip(String tip) {
        // Does nothing if the view was never found; a null or empty tip falls back to the default
        // end tip string.
        if (endingDesc == null) {
            return;
        }

        if (!TextUtils.isEmpty(tip)) {
            endingDesc.setText(tip);
        } else {
            endingDesc.setText(R.string.show_end_tip);
        }
    }

    /**
     * The panel's height is measured at the container's current width and written into its layout
     * params, so the container needs a laid-out width by then; otherwise the width passed is 0.
     */
    @Override
    public void showTextPanel(ArrayList<String> paragraphs) {
        if (endTextPanel != null) {
            endTextPanel.setParagraphData(paragraphs);
            endTextPanel.invalidate();
            int height = endTextPanel.measureContentHeight(textPanelContainer.getWidth());
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) endTextPanel.getLayoutParams());
            layoutParams.height = height;
            endTextPanel.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void openAction(String action) {
        // Uses the parent activity when this one is embedded in another, otherwise mContext cast
        // to Activity.
        Activity activity = (Activity) (getParent() != null ? getParent() : mContext);
        NdActionDispatcher.startReaduserdo(activity, action, "", null, null);
    }

    @Override
    public void hideRecommend() {
        // INVISIBLE rather than GONE keeps the container's space in the layout.
        recommendContainer.setVisibility(View.INVISIBLE);
        shareTip.setVisibility(View.GONE);
    }

    @Override
    public void openBookstore() {
        // Shares its fixed key with onClick, so both go through the same AppUtils.isFrameEnabled
        // entry.
        if (!AppUtils.isFrameEnabled(-1655831541, 1000)) {
            return;
        }

        AnalyticsHelper.reportUmengEventWithLabel(this, "YD-MYT-005", "阅读-末页推-逛逛书城");
        // Reported before switching tabs, with the same style fallback of 0 as openBook.
        ReportSender.report("Click", "30000000", "90020300", String.valueOf(endResponse == null ? 0 : endResponse.style));
        NavigationUtils.showShopTab(this);
    }

    @Override
    public void backToBookshelf() {
        if (!AppUtils.isFrameEnabled(-1656198828, 1000)) {
            return;
        }

        ReportSender.report("Click", "20000000", "90020200", String.valueOf(endResponse == null ? 0 : endResponse.style));
        AnalyticsHelper.reportUmengEventWithLabel(this, "YD-MYT-006", "阅读-末页推-返回书架");
        NavigationUtils.showShelfTab(this);
    }

    /**
     * Handles the change-batch view and the read-now button; read-now opens the book tagged by
     * showBooks and ignores a missing or foreign tag.
     */
    @Override
    public void onClick(View v) {
        if (!AppUtils.isFrameEnabled(-1655831541, 1000)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.recommend_change) {
            AnalyticsReporter.reportClickPositionTime(50180000L);
            getPresenter().onRecommendChange();
        } else if (id == R.id.tv_readnow) {
            if (v.getTag() instanceof ProtocolData.Response_40026_BookInfo) {
                openBook(((ProtocolData.Response_40026_BookInfo) v.getTag()));
            }
        }
    }

    /**
     * isStore is read before initView, which depends on it, and the presenter receives the store
     * mode before loadEndData is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textbrowser_recommend);
        // getStringExtra returns null when the extra is missing, which replaces the empty default.
        bookId = getIntent().getStringExtra(BOOK_KEY_EXTRA);
        String cache_file_path = getIntent().getStringExtra(CACHE_FILE_PATH_EXTRA);
        isStore = getIntent().getBooleanExtra(IS_STORE_EXTRA, false);
        getPresenter().setStoreMode(isStore);
        initView();
        getPresenter().loadEndData(bookId, cache_file_path);
    }

    /**
     * Posted to the grid's message queue so tracking runs after the current layout pass; grid and
     * list are both tracked under the same position module, whichever is visible.
     */
    private void scheduleExposureReport() {
        if (recommendGrid == null) {
            return;
        }

        recommendGrid.post(new Runnable() {
            @Override
            public void run() {
                ExposureTracker.trackExposure(recommendGrid, TrackPositionHelper.buildPositionModuleJson(50170000L, ""));
                ExposureTracker.trackExposure(recommendBooksList, TrackPositionHelper.buildPositionModuleJson(50170000L, ""));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key closes this screen and consumes the event instead of opening a menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void showAd(Response_40026_AdInfo adInfo) {
        final ViewGroup adsWrapper = (ViewGroup) findViewById(R.id.ads_wrapper);
        final View rlAdImage = adsWrapper.findViewById(R.id.rl_end_ad_img);
        // Only ads with an image URL do anything; the ad area stays hidden until a bitmap arrives
        // in the callback.
        if (!TextUtils.isEmpty(adInfo.imgUrl)) {
            DrawablePulloverHolder.getPuller().pullDrawable(this, adInfo.imgUrl, R.drawable.about_logo, 0, 0, new IDrawablePullover.PullCallbackAdapter() {
                @Override
                public void onBitmapLoaded(int pullType, Bitmap b, String url) {
                    if (b != null) {
                        int width = b.getWidth();
                        int height = b.getHeight();
                        int[] size = AppUtils.getScreenSizeCached();
                        // Height keeps the bitmap's aspect ratio at size[0] minus 30dp: with
                        // size[0] = 1080, 30dp = 90 pixels and a 600x300 bitmap, height is
                        // (1080-90)/600*300 = 495 pixels.
                        int realHeight = (int) ((float) (size[0] - AppUtils.getFrameDpInt(30.0F)) / width * height);
                        // If the image view is missing by callback time, nothing is resized or
                        // shown.
                        if (endAdImage == null) {
                            return;
                        }

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) endAdImage.getLayoutParams();
                        layoutParams.height = realHeight;
                        endAdImage.setLayoutParams(layoutParams);
                        endAdImage.requestLayout();
                        endAdImage.setImageBitmap(b);
                        findViewById(R.id.rl_end_ad_img).setVisibility(View.VISIBLE);
                        rlAdImage.setVisibility(View.VISIBLE);
                        adsWrapper.setVisibility(View.VISIBLE);
                    }
                }


            });
            // Tag and listener are set at once, before the bitmap loads, so adClickListener can
            // read the ad from the tag.
            endAdImage.setTag(adInfo);
            endAdImage.setOnClickListener(adClickListener);
        }


    }

    @Override
    public boolean onFlingExitExcute() {
        return true;
    }

    @Override
    protected EndRecommenContract.EndRecommenPresenter createPresenter() {
        return new EndRecommendPresenterImpl(this);
    }

    /**
     * Opens the tagged ad's jumpUrl through openUrl; views without an ad tag or with an empty
     * jumpUrl are ignored.
     */
    View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof Response_40026_AdInfo) {
                Response_40026_AdInfo adInfo = (Response_40026_AdInfo) v.getTag();
                if (!TextUtils.isEmpty(adInfo.jumpUrl)) {
                    openUrl(adInfo.jumpUrl);
                }
            }
        }
    };
}
