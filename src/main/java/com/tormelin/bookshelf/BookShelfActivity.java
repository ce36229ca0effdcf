/*
 * Runs the book shelf screen: a grid of shelf items that the user can open, sort, select, move,
 * delete and drag, plus a promotional panel whose books can be saved onto the shelf. A
 * BookshelfPresenterImpl made in createPresenter drives the data, and the presenter calls back
 * into the BookshelfDataView methods here, such as onGroupsUpdated, which pushes items into the
 * RecyclerView adapter and redraws the top bar. Edit mode lives in the adapter's edit flag, which
 * most click, touch and key handlers check first. onCreate must build the grid config, the edit
 * panel and the RecyclerView before the drag controller, and only then attach the presenter and
 * start syncing. A weak-referenced handler posts reload and refresh messages, and the static
 * shelfInstance points at the live screen from onCreate until onDestroy.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;

import com.tormelin.ViewType;
import com.tormelin.Analytics;
import com.tormelin.AnalyticsHelper;
import com.tormelin.AppConfig2;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.bookshelf.contract.BookshelfDataView;
import com.tormelin.bookshelf.contract.BookshelfPresenter;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.InitSettings;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.PathInfo;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ObjectProxyFactory;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.statusbar.DeviceUtil;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.download.DownloadData;
import com.tormelin.home.Changdu;
import com.tormelin.settings.KvStore;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.devices.DeviceActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.ViewUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.setting.ReadSettings;
import com.tormelin.skin.SkinManager;
import com.tormelin.thread.ThreadPools;
import com.tormelin.dialog.ViewDialog;
import com.tormelin.storage.FileUtils;
import com.tormelin.widgets.GridSpacingItemDecoration;
import com.tormelin.zone.BookshelfSync;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ToJifenCenterNdaction;
import com.tormelin.zone.push.ChapterPushManager;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSessionDao;
import com.tormelin.zone.style.ZoneConfig;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shelf screen activity; it implements BookshelfDataView so the presenter can push item lists,
 * dialogs and ad data back into the views built here.
 */
@com.tormelin.Markers.TypeMarker
/**
 * 书架
 *
 */
public class BookShelfActivity extends BaseMvpActivity<BookshelfPresenter> implements BookshelfDataView {

    /**
     * Static handle on the current shelf screen, set at the top of onCreate and cleared at the top
     * of onDestroy, so it is null whenever no shelf activity is alive.
     */
    public static BookShelfActivity shelfInstance;
    private static final int DEFAULT_SPAN_COUNT = 3;
    private static final long DEFAULT_DELAY_MS = 1000L;
    /**
     * Passed to AppUtils.applyFontSetting together with 3000 on every resume.
     */
    private static final int TRACK_SHELF_ID = 9001193;
    /**
     * What codes handled by handleShelfMessage: MSG_RELOAD re-attaches the presenter, while
     * MSG_REFRESH goes through refreshShelf(false), which also resets any drag.
     */
    private static final int MSG_RELOAD = 0x01;
    private static final int MSG_REFRESH = 0x02;
    /**
     * Id given to showDialog by the sort menu entry and matched in onCreateDialog.
     */
    private static final int SORT_DIALOG_ID = 3100;
    /**
     * Static, so it spans every shelf instance: the first resume runs the storage check and sets
     * it, and onDestroy clears it so the next shelf checks again.
     */
    private static boolean storageWarned;
    private final int defaultValue = -1;

    public static final int REQUEST_CODE_SHELF = 1020;
    protected static final String ADVERT_PREFS = "advert_sp";
    /**
     * Together with ToJifenCenterNdaction's request code, a RESULT_OK for this code makes the
     * presenter delete the selected items.
     */
    public static final int REQUEST_CODE_LOGIN = 1001;

    /**
     * Besides being the sync panel, a non-null value marks initTopBarButtons as already run.
     */
    private LinearLayout syncPanel;
    private ImageView wifiImage, searchImage;
    private com.tormelin.common.CommonMenu shelfMenu;
    private Button localButton, newBookButton;
    /**
     * Edit panel created once in initShelfViews; it forwards item picks to the presenter and shows
     * folder contents, the move dialog and the per-book edit view.
     */
    BookShelfEditPanel2 bookListManager;
    private BookShelfRecyclerView recyclerView;
    /**
     * The shelf grid adapter; its edit flag is the single source of edit mode read by isEditMode
     * and the touch and click handlers.
     */
    BookShelfRecyclerViewAdapter adapter;
    /**
     * Drag controller built in onCreate once the RecyclerView exists; it takes single-pointer
     * touches in edit mode and is reset on refresh, on any key press during a drag and when drag
     * listeners change.
     */
    private BookShelfDragController shelfHelper;
    private FrameLayout titleBar;
    private View contentView;
    private ImageView completePointImage;
    private UserHeadView userHeadView;
    private IDrawablePullover imagePullover;
    /**
     * Request code for the notice page started by showNotice; its result reloads the shelf.
     */
    private final int AD_REQUEST_CODE = 1000;
    Button completeButton, editButton;
    /**
     * Sign panel holder created in initRecyclerView and filled by onShelfUpdate.
     */
    SignPanelHolder adManager;
    /**
     * Non-null once a sync has been started, which keeps startZoneSync from starting a second one;
     * cancelled and cleared in onDestroy.
     */
    private BookshelfSync zoneSyncTask = null;
    /**
     * Snapshot of the sort mode and order taken by saveSortSettings, compared against current
     * settings by isSortChanged.
     */
    private int savedSortMode, savedSortOrder;
    private ShelfGridConfig gridConfig;
    /**
     * Bottom edit panel shown only in edit mode; its select, detail, delete and move buttons call
     * into the presenter.
     */
    private BookShelfEditPanel selectionManager;
    /**
     * Cleared and set to null in onDestroy.
     */
    private HashMap<String, Integer> pendingSummaryMap = new HashMap<>();
    /**
     * Drives the small dot beside the user head; applied in onCreate and setCompletePoint.
     */
    private boolean showCompletePoint = false;
    private ShelfFileClassifier refresher;
    /**
     * Becomes true on the first onGroupsUpdated, so the parent is asked to refresh its shelf state
     * only once per activity.
     */
    private boolean shelfInitialized = false;

    private View vipDeviceTipView;
    private View emptyHintView;

    /**
     * Clicking the user head does nothing in edit mode; otherwise it logs the click, opens the
     * parent's drawer and closes the shelf menu if it is open.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEditMode()) {
                return;
            }
            Analytics.logEventWithValue(BookShelfActivity.this, "10012", "书架_按钮_菜单");
            com.tormelin.analytics.ReportSender.report("Click", null, "20010000");
            AnalyticsReporter.reportClickPositionTime(20030000l);
            setParentMenuState(true);
            if(shelfMenu.isShowing()) {
                shelfMenu.hide();
            }
        }
    };
    /**
     * The complete button leaves edit mode by clearing the checked state with no item.
     */
    private View.OnClickListener completeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnalyticsReporter.reportClickPositionTime(20020100l);
            getPresenter().setBookChecked(false, null);
        }
    };
    /**
     * Toggles the shelf menu; while editing it only ever hides it, so the menu never opens over
     * the edit panel.
     */
    private View.OnClickListener wifiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shelfMenu.isShowing()) {
                shelfMenu.hide();
            } else {
                //编辑状态下，不会显示Menu,防止点到down下面的界面
                if (!isEditMode()) {
                    shelfMenu.show();
                }
            }
        }
    };

    /**
     * Opens search, tagging the intent with the same position value it reports; the click is
     * dropped when AppUtils.isFrameEnabled returns false for this view's hash code with 2000.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!AppUtils.isFrameEnabled(v.hashCode(), 2000))
                return;
            AnalyticsHelper.reportUmengEventWithLabel(BookShelfActivity.this, "SJ-SS-001", "书架-搜索");
            AnalyticsReporter.reportClickPositionTime(20010000l);
            Intent searchIntent = new Intent(BookShelfActivity.this, SearchActivity.class);
            searchIntent.putExtra("track_position", 20010000l);
            startActivity(searchIntent);
        }
    };
    /**
     * The menu is hidden before the sort dialog is requested, and the dialog itself is built in
     * onCreateDialog.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Analytics.logEventWithValue(BookShelfActivity.this, "10033", "书架_菜单_书架排序");
            AnalyticsReporter.reportClickPositionTime(20020200l);
            AnalyticsHelper.reportUmengEventWithLabel(BookShelfActivity.this, "SJ-SZ-001", "书架-设置-排序");
            //bring up sort dialog
            shelfMenu.hide();
            showDialog(SORT_DIALOG_ID);
        }
    };
    /**
     * Opens the local file browser from the menu, using the same isFrameEnabled gate as search.
     */
    private View.OnClickListener localFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtils.isFrameEnabled(v.hashCode(), 2000))
                return;
            Analytics.logEventWithValue(BookShelfActivity.this, "10002", "书架_菜单_本地文件");
            shelfMenu.hide();
            Intent intent = new Intent(BookShelfActivity.this, FileBrowser.class);
            startActivity(intent);
        }
    };

    /**
     * Nulled in onDestroy after its pending messages are removed.
     */
    private ShelfHandler handler = new ShelfHandler(this);
    /**
     * One cached params object, created on first use, is shared by every ad book view added in
     * onBookListReceived.
     */
    private android.widget.LinearLayout.LayoutParams itemLayoutParams = null;
    /**
     * While true, dispatchTouchEvent skips the drag controller; onDataChanged sets it and
     * setTouchLocked changes it.
     */
    private boolean touchLocked = false;
    /**
     * Enters edit mode with no item preselected, hiding the menu and closing the parent's panel
     * first.
     */
    private View.OnClickListener manageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnalyticsHelper.reportUmengEventWithLabel(BookShelfActivity.this, "SJ-SZ-003", "书架-设置-书籍管理");
            AnalyticsReporter.reportClickPositionTime(20020000l);
            if (shelfMenu.isShowing()) {
                shelfMenu.hide();
            }
            getPresenter().setBookChecked(true, null);
            resetParentTab();
            Analytics.logEventWithValue(BookShelfActivity.this, "10032", "书架_菜单_书籍管理");
        }
    };

    /**
     * Runs on the handler's thread after ShelfHandler checks the activity is still reachable;
     * unknown codes are ignored.
     */
    private void handleShelfMessage(Message msg) {
        switch (msg.what) {
            case MSG_RELOAD:
                reloadShelfData();
                break;
            case MSG_REFRESH:
                refreshShelf(false);
                break;
        }
    }

    /**
     * Asks the Changdu parent to close its panel; when there is no parent or it is another type,
     * the cast or call throws and the trace is printed, so the shelf keeps working outside that
     * parent.
     */
    private void resetParentTab() {
        try {
            Changdu activityGroup = (Changdu) getParent();
            activityGroup.closePanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the shelf sync only once per activity, because zoneSyncTask stays non-null until
     * onDestroy.
     */
    private void startZoneSync() {
        if (zoneSyncTask == null) {
            zoneSyncTask = new BookshelfSync();
            // When the sync reports back, the presenter re-syncs the shelf; any exception there is
            // printed rather than thrown into the sync code.
            zoneSyncTask.startSync(true, new BookshelfSync.SyncCallback() {
                @Override
                public void onCallback() {
                    try {
                        getPresenter().syncShelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Chapter push scheduling starts only when pushes are pending, and only together with
            // the first sync.
            if (ChapterPushManager.hasChapterPushes()) {
                ChapterPushManager.startPushScheduling();
            }
        }
    }

    /**
     * Binds the top bar buttons, skinning the complete and edit buttons and attaching their
     * listeners; later calls return at once.
     */
    private void initTopBarButtons() {
        if (syncPanel != null) {
            return;
        }
        syncPanel = (LinearLayout) findViewById(R.id.panel_btn_sync);
        // 完成按钮
        completeButton = (Button) findViewById(R.id.shelf_complete_btn);
        ViewUtils.setBackground(completeButton, SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
        completeButton.setTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));

        // 右上角wifi按钮
        wifiImage = (ImageView) findViewById(R.id.shelf_wifi_img);
        searchImage = (ImageView) findViewById(R.id.shelf_search_img);
        editButton = (Button) findViewById(R.id.shelf_edit_btn);
        editButton.setTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));
        ViewUtils.setBackground(editButton, SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
        completeButton.setOnClickListener(completeClickListener);
        wifiImage.setOnClickListener(wifiClickListener);
        searchImage.setOnClickListener(searchClickListener);
        editButton.setOnClickListener(manageClickListener);
    }

    /**
     * The up-level button hides the menu before the isFrameEnabled gate, so even a dropped click
     * still closes the menu.
     */
    private void initUpLevelButton() {
        Button menu = (Button) findViewById(R.id.btn_uplevel);
        if (menu != null) {
            ViewUtils.setBackground(menu, SkinManager.getInstance().getDrawable("btn_topbar_back_selector"));
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shelfMenu.isShowing()) {
                        shelfMenu.hide();
                    }
                    if (!AppUtils.isFrameEnabled(v.hashCode(), 1000))
                        return;
                    // Presenter decides how far to go back up the folder path.
                    getPresenter().onBackPressed();
                }
            });
        }
    }

    /**
     * Matching is case-insensitive because the path is lower-cased first, so "Book.NDL" counts; a
     * null path throws NullPointerException from toLowerCase.
     */
    public static boolean isNdlFile(String path) {
        path = path.toLowerCase();
        return path.endsWith(".ndl");
    }

    /**
     * Plain delegate; the argument does not need to be lower-case already.
     */
    public static boolean isNdlFileName(String lowerCase) {
        return isNdlFile(lowerCase);
    }

    /**
     * Builds the delete confirmation; the extra delete option toggles its own selected state and
     * appears only when at least one item is not an .ndl file.
     */
    private Dialog buildDeleteDialog(List<BookshelfManager.BookshelfItem> list) {
        View layout = getLayoutInflater().inflate(
                R.layout.layout_delete_bookshelf_item, null);
        layout.findViewById(R.id.delete_hint);
        final View deleteOption = layout.findViewById(R.id.delete_option);
        deleteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });
        deleteOption
                .setVisibility(hasNonNdlItems(list) ? View.VISIBLE : View.GONE);
        // Second button is the confirm one, so onButton2 carries the result and onButton1 is
        // cancel.
        ViewDialog dialog = new ViewDialog(this, R.string.delete_hint, layout,
                R.string.cancel,
                R.string.common_btn_confirm);
        dialog.setListener(new ViewDialog.ResultListener() {

            @Override
            public void onButton2(int which) {
                // Passes whether the delete option was ticked on to the presenter.
                getPresenter().setLoading(deleteOption.isSelected());
            }

            @Override
            public void onButton1(int which) {
            }
        });
        return dialog;
    }

    /**
     * Returns true on the first non-.ndl path; an empty list returns false, and ["a.ndl", "b.txt"]
     * returns true at index 1.
     */
    public static boolean hasNonNdlItems(List<BookshelfManager.BookshelfItem> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!isNdlFileName(list.get(i).path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when either sort setting differs from the last saveSortSettings snapshot.
     */
    private boolean isSortChanged() {
        return (savedSortMode != ReadSettings.getInstance().getSortMode() || savedSortOrder != ReadSettings.getInstance().getSortOrder());
    }

    /**
     * Same guarded cast as resetParentTab, asking the parent to refresh its shelf state.
     */
    private void showParentTab() {
        try {
            Changdu activityGroup = (Changdu) getParent();
            activityGroup.refreshBookShelfState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the parent type before casting, so outside the Changdu group the call is a no-op.
     */
    private void setParentMenuState(boolean enable) {
        Activity parent = getParent();
        if (isInChangduActivityGroup(parent)) {
            Changdu activityGroup = (Changdu) parent;
            activityGroup.toggleDrawer(enable);
        }
    }

    /**
     * Re-attaching the presenter reloads the shelf data; used for MSG_RELOAD and the notice
     * result.
     */
    private void reloadShelfData() {
        getPresenter().onAttach();
    }

    /**
     * Grows the title bar by the navigation padding and pushes content down to match: with
     * paddingTop 24 and a 48 px bar, the bar becomes 72 px tall and the content top margin 72.
     * Both views must be found before this runs, and their layout params must be FrameLayout ones.
     */
    @SuppressWarnings("deprecation")
    private void adjustTitleBarPadding() {
        int paddingTop = SmartBarUtils.getNavigationBarPaddingTop(this);
        int topBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height);
        titleBar.setPadding(titleBar.getPaddingLeft(), paddingTop, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        params.height = paddingTop + topBarHeight;
        titleBar.setLayoutParams(params);
        FrameLayout.LayoutParams contentLp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        contentLp.topMargin = params.height;
        contentView.setLayoutParams(contentLp);
    }

    /**
     * Records the current sort mode and order for isSortChanged.
     */
    private void saveSortSettings() {
        savedSortMode = ReadSettings.getInstance().getSortMode();
        savedSortOrder = ReadSettings.getInstance().getSortOrder();
    }

    /**
     * Chooses one of three top bar states: edit mode shows only the complete button; the root
     * folder outside edit mode shows the menu and search icons; any other folder outside edit mode
     * shows the edit button. Missing image views are looked up on demand, and search gets its
     * listener when looked up here.
     */
    private void updateTopBarState(String path, boolean isEditMode) {
        // The root test ignores case, so the path must match AppConfig2.rootBookClass apart from
        // case.
        boolean isRoot = AppConfig2.rootBookClass.equalsIgnoreCase(path);
        if (isEditMode) {
            completeButton.setVisibility(View.VISIBLE);
            if (wifiImage == null)
                wifiImage = (ImageView) findViewById(R.id.shelf_wifi_img);
            if (searchImage == null) {
                searchImage = (ImageView) findViewById(R.id.shelf_search_img);
                searchImage.setOnClickListener(searchClickListener);
            }
            searchImage.setVisibility(View.GONE);
            wifiImage.setVisibility(View.GONE);
            // Hidden menu icon also loses its listener and image, so it cannot open the menu; the
            // root branch puts both back.
            wifiImage.setOnClickListener(null);
            wifiImage.setImageBitmap(null);
            if (editButton != null)
                editButton.setVisibility(View.GONE);
        } else {
            if (isRoot) {
                if (wifiImage == null)
                    wifiImage = (ImageView) findViewById(R.id.shelf_wifi_img);
                wifiImage.setVisibility(View.VISIBLE);
                wifiImage.setOnClickListener(wifiClickListener);
                if (searchImage == null) {
                    searchImage = (ImageView) findViewById(R.id.shelf_search_img);
                    searchImage.setOnClickListener(searchClickListener);
                }
                searchImage.setVisibility(View.VISIBLE);
                searchImage.setImageDrawable(SkinManager.getInstance().getDrawable("btn_shop_search_selector"));
                wifiImage.setImageDrawable(SkinManager.getInstance().getDrawable("add_xx"));
                completeButton.setVisibility(View.GONE);
                if (editButton != null)
                    editButton.setVisibility(View.GONE);
            } else {
                if (editButton != null)
                    editButton.setVisibility(View.VISIBLE);
                completeButton.setVisibility(View.GONE);
                if (wifiImage == null)
                    wifiImage = (ImageView) findViewById(R.id.shelf_wifi_img);
                wifiImage.setVisibility(View.GONE);
                wifiImage.setOnClickListener(null);
                wifiImage.setImageBitmap(null);
                if (searchImage == null) {
                    searchImage = (ImageView) findViewById(R.id.shelf_search_img);
                    searchImage.setOnClickListener(searchClickListener);
                }
                searchImage.setVisibility(View.GONE);
            }
        }
        // The words on the two buttons show and hide with them.
        findViewById(R.id.shelf_search_text).setVisibility(searchImage.getVisibility());
        findViewById(R.id.shelf_wifi_text).setVisibility(wifiImage.getVisibility());
    }

    /**
     * Only shows the panel when initTopBarButtons has found it.
     */
    private void showSyncPanel() {
        if (syncPanel != null) {
            syncPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no signed-in user, or one without a head image, the default avatar is shown; VIP is off
     * and the frame URL is empty when there is no user.
     */
    private void refreshUserHead() {
        UserSession2 session = UserSession.getUser();
        String imgUrl = session == null ? "" : session.getUserHeadImg();
        if (StringUtil.isEmpty(imgUrl)) {
            userHeadView.setHeadResource(R.drawable.default_avatar);
        } else {
            userHeadView.setHeadUrl(imgUrl);
        }

        this.userHeadView.setVip(session == null ? false : session.isVip, session == null ? "" : session.headFrameUrl);
    }

    /**
     * gridConfig is built first because the edit panel receives it; the edit panel is created only
     * once, and its long click starts a drag only while the adapter is in edit mode.
     */
    private void initShelfViews() {
        initGridConfig();
        if (bookListManager == null) {
            bookListManager = new BookShelfEditPanel2(this, new BookShelfEditPanel2.ItemPickListener() {
                @Override
                public void onBookSelected(BookshelfItem item) {
                    getPresenter().onItemClick(item);
                }
            }, gridConfig, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (adapter.isEdit()) {
                        shelfHelper.startDrag(v);
                        return true;
                    }
                    return false;
                }
            });
        }
        // Sync starts before the top bar is bound; startZoneSync itself guards against a second
        // run.
        startZoneSync();
        // The head view gets a proxy built from menuClickListener by ObjectProxyFactory rather
        // than the listener itself.
        userHeadView.setOnClickListener((View.OnClickListener) new ObjectProxyFactory<View.OnClickListener>().createProxy(menuClickListener));
        refreshUserHead(); // 更新用户头像
        initUpLevelButton(); // 上一级按钮
        initTopBarButtons();
        showSyncPanel(); // 显示同步面板
    }

    /**
     * Confirm with the option ticked asks the presenter to load with it set and hide the empty
     * view; confirm without it loads without it and refreshes the shelf; cancel just dismisses.
     */
    private Dialog buildClearBadDialog(BookshelfItem item) {
        View layout = getLayoutInflater().inflate(
                R.layout.layout_clear_bad_bookshelf_item, null);
        layout.findViewById(R.id.delete_hint);
        final View deleteOption = layout.findViewById(R.id.delete_option);
        deleteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });

        final ViewDialog dialog = new ViewDialog(this, R.string.download_title, layout,
                R.string.cancel,
                R.string.common_btn_confirm);
        dialog.setListener(new ViewDialog.ResultListener() {

            @Override
            public void onButton2(int which) {
                boolean isChecked = deleteOption.isSelected();
                getPresenter().setLoading(isChecked);
                if (isChecked) {
                    getPresenter().hideEmptyView();
                } else {
                    refreshShelf(true);
                }
            }

            @Override
            public void onButton1(int which) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Runs on each resume: reloads caches only when the state cache is empty, lets a Changdu
     * parent refresh user info and pending tabs, applies the font setting, then moves focus to the
     * hidden button.
     */
    @SuppressWarnings("deprecation")
    public void handleResumeActions() {
        if (BookshelfManager.stateCache.isEmpty()) {
            BookshelfManager.reloadCaches();
        }
        Activity parent = getParent();
        if ((parent != null) && parent instanceof Changdu) {
            Changdu changdu = (Changdu) parent;
            changdu.refreshUserInfo();
            changdu.checkPendingTabs();
        }
        AppUtils.applyFontSetting(TRACK_SHELF_ID, 3000);

        // Storage is checked with 1024L only on the first resume after storageWarned was last
        // cleared; the flag is set either way.
        if (!storageWarned) {
            AppUtils.checkStorageAvailable(1024L, R.string.availale_not_enough_shelf);
        }
        storageWarned = true;

        focusHideButton();
    }

    /**
     * Builds the MATCH_PARENT, weight 1 params once so ad book views share a row evenly.
     */
    LinearLayout.LayoutParams createItemLayoutParams() {
        if (itemLayoutParams == null) {
            itemLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemLayoutParams.weight = 1.0f;
        }
        return itemLayoutParams;
    }

    /**
     * Hides the ad view and restores the bottom bar before routing; after ZoneConfig.passThrough,
     * a result starting with "ndaction:" is dispatched in-app, any other non-empty result opens
     * the browser activity with the original link, and an empty result does nothing.
     */
    @SuppressWarnings("deprecation")
    public void openAdLink(String link) {
        findViewById(R.id.shelf_ad_view).setVisibility(View.GONE);
        Changdu.setBottomBarVisibility(this, View.VISIBLE);
        String url = ZoneConfig.passThrough(link);
        if (url.indexOf("ndaction:") == 0) {
            NdActionDispatcher.create((Activity) mContext)
                    .dispatch(null, url, null, null, true);
        } else if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
            intent.putExtra("code_visit_url", link);
            startActivity(intent);
        }
    }

    /**
     * Safe to call whether or not the menu is open.
     */
    public void dismissShelfMenu() {
        if (shelfMenu.isShowing()) {
            shelfMenu.hide();
        }
    }

    /**
     * Presenter hands over the items to delete; the user confirms in buildDeleteDialog.
     */
    @Override
    public void onBooksLoaded(List<BookshelfManager.BookshelfItem> mergedHistory) {
        buildDeleteDialog(mergedHistory).show();
    }

    /**
     * Hides the tip, stores the session id on the current user and saves the user on
     * ThreadPools.EXECUTOR, so the screen is not blocked by the write.
     */
    public void saveDeviceSession(final int sessionId) {
        if (vipDeviceTipView != null) {
            vipDeviceTipView.setVisibility(View.GONE);
        }
        UserSession.getUser().loginNum = sessionId;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                UserSessionDao dao = new UserSessionDao();
                dao.saveSession(UserSession.getUser());
                return null;
            }
        }.executeOnExecutor(ThreadPools.EXECUTOR);
    }

    /**
     * Binds one promotional book: each bound book starts selected and turns the add button active.
     * Tapping the corner mark or the cover toggles the book in selectedAdBooks, since remove
     * returns false when it was absent and the book is added back; the add button falls back to
     * its idle image once the list is empty.
     */
    @SuppressWarnings("deprecation")
    public void bindAdBook(View layout, final ProtocolData.Response_8002_Book book,
                           IDrawablePullover pullover) {
        // Name is laid out like a shelf item by wrapping it in a root-level path, sized to the
        // current cover width.
        BookshelfUtils.bindBookName(new BookshelfItem("/" + book.bookName),
                (TextView) layout.findViewById(R.id.book_name), gridConfig.coverWidth);
        BookShelfImageView coverImage = (BookShelfImageView) layout.findViewById(R.id.shelf_cover);
        final ImageView deleteView = (ImageView) layout.findViewById(R.id.shelf_delete);
        if (book != null) {
            selectedAdBooks.add(book);
            deleteView.setSelected(true);
            findViewById(R.id.add_to_shelf).setBackgroundResource(R.drawable.add_to_shelf_selctor);
        }
        deleteView.setVisibility(View.VISIBLE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAdBooks.remove(book)) {
                    v.setSelected(false);
                } else {
                    selectedAdBooks.add(book);
                    v.setSelected(true);
                }
                if (selectedAdBooks.size() == 0) {
                    findViewById(R.id.add_to_shelf).setBackgroundResource(R.drawable.add_to_bookshelf);
                } else {
                    findViewById(R.id.add_to_shelf).setBackgroundResource(R.drawable.add_to_shelf_selctor);
                }
            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAdBooks.remove(book)) {
                    deleteView.setSelected(false);
                } else {
                    selectedAdBooks.add(book);
                    deleteView.setSelected(true);
                }
                if (selectedAdBooks.size() == 0) {
                    findViewById(R.id.add_to_shelf).setBackgroundResource(R.drawable.add_to_bookshelf);
                } else {
                    findViewById(R.id.add_to_shelf).setBackgroundResource(R.drawable.add_to_shelf_selctor);
                }
            }
        });
        // Cover is fetched only when a puller exists and the book has an image URL; otherwise the
        // layout's own image stays.
        if ((pullover != null) && !TextUtils.isEmpty(book.imgUrl)) {
            pullover.pullForImageView(book.imgUrl, R.drawable.shelf_book_empty_cover, coverImage);
        }

    }

    /**
     * Binds the empty-shelf buttons; both leave edit mode first, then one opens the store through
     * a Changdu parent and the other opens the file browser.
     */
    public void initBottomButtons() {
        emptyHintView = findViewById(R.id.showButton);
        newBookButton = (Button) findViewById(R.id.goto_newbook);
        newBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode()) {
                    getPresenter().setBookChecked(false, null);
                }
                Activity parent = getParent();
                if ((parent != null) && (parent instanceof Changdu)) {
                    try {
                        ((Changdu) parent).openBookStoreAfterGuide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        localButton = (Button) findViewById(R.id.goto_local);

        // Local file button is hidden when either product flag resource is true, matching the
        // shorter menu built in onCreate.
        if (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) || ResourceUtil.getBoolean2(R.bool.is_stories_product)) {
            localButton.setVisibility(View.GONE);
        }

        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFrameEnabled(v.hashCode(), 2000))
                    return;
                if (isEditMode()) {
                    getPresenter().setBookChecked(false, null);
                }
                Intent intent = new Intent(BookShelfActivity.this,
                        FileBrowser.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Sets up the grid with gridConfig.columnCount columns and spacing; every item spans one
     * column. Long press drags in edit mode, otherwise it enters edit mode with the pressed item,
     * taken from the view tag, already checked.
     */
    public void initRecyclerView() {
        recyclerView = (BookShelfRecyclerView) findViewById(R.id.shelf_list);
        adapter = new BookShelfRecyclerViewAdapter(this, gridConfig);
        LayoutManager layoutManager = new GridLayoutManager(this, gridConfig.columnCount);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(gridConfig.columnCount, gridConfig.columnSpacing, false));
        recyclerView.setLayoutManager(layoutManager);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (adapter != null && adapter.isEdit()) {
                    shelfHelper.startDrag(view);
                } else {
                    BookshelfItem item = (BookshelfItem) view.getTag();
                    getPresenter().setBookChecked(true, item);
                    resetParentTab();
                }
                return true;
            }
        });
        adapter.setItemClickListener(new BookShelfRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, BookshelfItem bookItem) {
                // In edit mode the bottom panel is refreshed with the selection before the click
                // reaches onBookClicked.
                if (adapter != null && adapter.isEdit()) {
                    selectionManager.refresh(adapter.getSelectItems(), adapter.getItems());
                }
                BookShelfActivity.this.onBookClicked(bookItem);
            }
        });
        // Sign panel holder is created here, so onShelfUpdate needs initRecyclerView to have run.
        adManager = new SignPanelHolder(this);
    }

    /**
     * Main data callback: a non-null empty list shows the empty hint, and a null list hides it.
     * Items, selection and edit flag go to the adapter before the panels and top bar are updated,
     * because those read the adapter's edit state.
     */
    @Override
    public void onGroupsUpdated(List<BookshelfItem> items, List<BookshelfItem> selecteds, String origin, boolean isEdit) {
        emptyHintView.setVisibility(items != null && items.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.setDataArray(items);
        adapter.setSelectItems(selecteds);
        adapter.setEdit(isEdit);
        boolean isRoot = AppConfig2.rootBookClass.equalsIgnoreCase(origin);
        updateLeftPanel(isRoot, isEdit);
        selectionManager.setPanelVisible(isEdit);
        if (isEdit) {
            selectionManager.refresh(selecteds, items);
        }
        // The parent is told to refresh only after the first data arrives.
        if (!shelfInitialized) {
            showParentTab();
            shelfInitialized = true;
        }
        updateTopBarState(origin, isEdit);
        updateTitleFor(origin);
        // The file guide is offered each time an update arrives in edit mode; WizardGuide decides
        // whether it shows.
        if (isEdit) {
            WizardGuide.showWizard(this, WizardGuide.WizardType.book_shelf_file);
        }
    }

    /**
     * Reads the adapter, so it needs initRecyclerView to have run.
     */
    public boolean isEditMode() {
        return adapter.isEdit();
    }

    public boolean isMenuShowing() {
        return shelfMenu.isShowing();
    }

    public boolean isTouchLocked() {
        return touchLocked;
    }

    /**
     * After the presenter finishes syncing, a fresh BookShelfMenu is shown.
     */
    @Override
    public void onSyncDone() {
        new BookShelfMenu(this).show();
    }

    /**
     * An error for a folder path opens the move dialog for that path.
     */
    @Override
    public void onError(String origin) {
        bookListManager.showMoveDialog(origin);
    }

    /**
     * While the menu is open, a tap only closes it and the book is not opened.
     */
    public void onBookClicked(BookshelfItem bookItem) {
        if (shelfMenu.isShowing()) {
            shelfMenu.hide();
            return;
        }
        getPresenter().onBookClick(bookItem);
    }

    /**
     * Folder items also get the folder guide, posted 300 ms later through a new Handler on the
     * calling thread's looper.
     */
    @Override
    public void onBookUpdated(BookshelfItem bookItem) {
        bookListManager.showBookEdit(bookItem);
        if (bookItem != null && bookItem.isFolder()) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    WizardGuide.showWizard(BookShelfActivity.this, WizardGuide.WizardType.book_shelf_foder);
                }
            }.sendEmptyMessageDelayed(0, 300);
        }
    }

    /**
     * Opens the browser activity on the signed default app URL.
     */
    @Override
    public void onLoadEmpty() {
        Analytics.logEventWithValue(BookShelfActivity.this, "10046", "书架_游戏_更多游戏");
        Intent vintent = new Intent(this, ShowInfoBrowserActivity.class);
        vintent.putExtra("code_visit_url",
                UrlUtils.signUrl(AppConfig2.defaultAppNo));
        startActivity(vintent);
    }

    /**
     * Adds at most three book views, since the loop breaks after index 2, then fades the ad view
     * in over 600 ms, slides the panel up over 300 ms and hides the bottom bar.
     */
    @Override
    public void onBookListReceived(ArrayList<ProtocolData.Response_8002_Book> response8002Books) {
        findViewById(R.id.show_detail).setVisibility(View.GONE);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ad_books);
        for (int i = 0; i < response8002Books.size(); i++) {
            View userLayout = View.inflate(this, R.layout.shelf_book_layout,
                    null);
            userLayout.setLayoutParams(createItemLayoutParams());

            bindAdBook(userLayout, response8002Books.get(i), imagePullover);
            layout.addView(userLayout);
            if (i == 2)
                break;
        }
        layout.setVisibility(View.VISIBLE);
        Animation ani = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        ani.setDuration(600);
        findViewById(R.id.shelf_ad_view).startAnimation(ani);
        findViewById(R.id.shelf_ad_view).setVisibility(View.VISIBLE);
        Animation ani2 = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
        ani2.setDuration(300);
        findViewById(R.id.ad_panel).startAnimation(ani2);
        findViewById(R.id.ad_panel).setVisibility(View.VISIBLE);
        Changdu.setBottomBarVisibility(this, View.GONE);
    }

    /**
     * Called last in onCreate, after the presenter is attached.
     */
    public void loadInitialData() {
        getPresenter().startSync();
    }

    /**
     * Re-attaches the presenter to reload data and clears any drag state; the isDelay flag is not
     * read, and exceptions are printed.
     */
    public void refreshShelf(boolean isDelay) {
        try {
            getPresenter().onAttach();
            if (shelfHelper != null) {
                shelfHelper.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refresh runs later on the handler's thread as refreshShelf(false), not during this call.
     */
    public void sendRefreshMessage() {
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * Unless touches are locked, single-finger events in edit mode are offered to the drag
     * controller first, and a consumed event never reaches the grid. Any Throwable falls back to
     * normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (touchLocked) {
                return super.dispatchTouchEvent(ev);
            }
            if (adapter != null && adapter.isEdit() && ev.getPointerCount() == 1 && shelfHelper != null && shelfHelper.onTouchEvent(ev)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looks the view up each time; does nothing when the layout has no hide button.
     */
    void focusHideButton() {
        if (findViewById(R.id.hide_btn) != null) {
            findViewById(R.id.hide_btn).requestFocus();
            findViewById(R.id.hide_btn).requestFocusFromTouch();
        }
    }

    public void setTouchLocked(boolean locked) {
        touchLocked = locked;
    }

    /**
     * Cleanup runs after super.finish, stopping the ad timer, resetting preferences and clearing
     * the source cache.
     */
    @Override
    public void finish() {
        super.finish();
        com.tormelin.zone.AdResourceUpdater.stopTimer();
        resetPreferences();
        BookshelfManager.clearSourceCache();
    }

    /**
     * Signs the notice URL and opens it for a result on AD_REQUEST_CODE, which reloads the shelf.
     */
    @Override
    public void showNotice(String notice) {
        AnalyticsHelper.reportUmengEventWithLabel(BookShelfActivity.this, "SJ-XS-001", "书架-新手礼包");
        Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
        intent.putExtra("code_visit_url", UrlUtils.signUrl(notice));
        startActivityForResult(intent, AD_REQUEST_CODE);
    }

    /**
     * display the advert image
     *
     * @param adBitmap image bitmap
     * @param url      image url
     */
    public void showAdImage(Bitmap adBitmap, String url) {
        if (this.findViewById(R.id.ad_image) != null) {
            findViewById(R.id.add_to_shelf).setVisibility(View.GONE);
            int w = adBitmap.getWidth();
            int h = adBitmap.getHeight();

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = h * width / w;

            if (width != 0 && height != 0) {
                ImageView ad_image = (ImageView) findViewById(R.id.ad_image);
                ViewGroup.LayoutParams lp = ad_image.getLayoutParams();
                lp.width = width;
                lp.height = height;
                ad_image.setLayoutParams(lp);
                ad_image.setScaleType(ImageView.ScaleType.FIT_XY);
                ad_image.setImageBitmap(adBitmap);
                ad_image.setVisibility(View.VISIBLE);
                Animation ani = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                ani.setDuration(600);
                findViewById(R.id.shelf_ad_view).startAnimation(ani);
                findViewById(R.id.shelf_ad_view).setVisibility(View.VISIBLE);
                Animation ani2 = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
                ani2.setDuration(300);
                findViewById(R.id.ad_panel).startAnimation(ani2);
                findViewById(R.id.ad_panel).setVisibility(View.VISIBLE);
                Changdu.setBottomBarVisibility(this, View.GONE);

            }
        }
    }

    /**
     * Tells the base activity this screen is the bookshelf.
     */
    @Override
    public ViewType getActivityType() {
        return ViewType.bookshelf;
    }

    /**
     * First call inflates the stub and wires its listeners with that call's sessionId; later calls
     * only show the view again, so the listeners keep the first id. Close saves the session, and
     * the content saves it and opens DeviceActivity.
     */
    public void showVipDeviceTip(final int sessionId) {

        if (vipDeviceTipView == null) {
            ViewStub vipDeviceTipViewStub = (ViewStub) findViewById(R.id.vip_device_tip_stub);
            vipDeviceTipViewStub.inflate();
            vipDeviceTipView = findViewById(R.id.vip_device_tip);
            View close = vipDeviceTipView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDeviceSession(sessionId);
                }
            });

            View content = vipDeviceTipView.findViewById(R.id.vip_device_tip_content);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDeviceSession(sessionId);
                    DeviceActivity.start(BookShelfActivity.this);
                }
            });
        } else {
            vipDeviceTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ad books ticked for adding: filled by bindAdBook, toggled by its listeners, read and cleared
     * by addSelectedBooks.
     */
    private ArrayList<ProtocolData.Response_8002_Book> selectedAdBooks = new ArrayList<>();

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed shelf alive; once the
     * activity is collected, messages are dropped.
     */
    private static class ShelfHandler extends Handler {

        private final WeakReference<BookShelfActivity> activityRef;

        public ShelfHandler(BookShelfActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().handleShelfMessage(msg);
            }
        }
    }

    /**
     * Grid sizes are computed once per call from current resources and screen size.
     */
    void initGridConfig() {
        gridConfig = new ShelfGridConfig();
    }

    /**
     * Ignored when the drag controller does not exist yet.
     */
    @Override
    public void setDragListener(BookshelfPresenter.BookshelfDragListener dragListener) {
        if (shelfHelper != null) {
            shelfHelper.setOperator(dragListener);
        }
    }

    /**
     * Grid sizing: columns, spacing and card sizes are derived from the shorter screen side, so
     * both orientations get the portrait count. The field values are placeholders overwritten by
     * the constructor.
     */
    public static class ShelfGridConfig {
        public int columnCount = 4;
        public int itemHeight = 210;
        private int coverWidth = 160;
        public int cardWidth = 160;
        public int cardHeight = 160;
        private int columnSpacing = 0;
        private int screenSize;
        /**
         * Reads the cover width resource and the smaller display dimension before recalculating,
         * so recalculateLayout has its inputs.
         */
        public ShelfGridConfig() {
            coverWidth = (int) ResourceUtil
                    .getDimenPixels(R.dimen.book_shelf_cover_width);
            this.screenSize = Math.min(ApplicationInit.appContext.getResources().getDisplayMetrics().heightPixels,
                    ApplicationInit.appContext.getResources().getDisplayMetrics().widthPixels);
            recalculateLayout();
        }

        /**
         * Aims for spacing close to a fifth of the cover width. Example: totalWidth 1000 and cover
         * 160 give 6 columns and spacing 8, off the target 32 by more than 8, so it drops to 5
         * columns and spacing 50, still off by 18. The cover then becomes 1000/5.8 = 172, spacing
         * 34, card 172x232 and item height 278.
         */
        public void recalculateLayout() {
            //竖屏时算出来的栏目数
            float totalWidth = this.screenSize - ResourceUtil.getDimenPixels(R.dimen.uniform_list_padding_left) - ResourceUtil.getDimenPixels(R.dimen.uniform_list_padding_right);
            // Whole covers that fit; the float result is truncated.
            this.columnCount = (int) (totalWidth / coverWidth);

            //计算间距
            columnSpacing = (int) ((totalWidth - columnCount * coverWidth) / (columnCount - 1));
            //间距与1/5封面宽的偏差过大时采取删减栏目数处理
            if (Math.abs(columnSpacing - coverWidth * 0.2f) > coverWidth * 0.2f / 4 && columnCount > 3) {
                // Drops one column only when more than three are present, then recomputes spacing
                // for the remaining columns.
                columnCount -= 1;
                columnSpacing = (int) ((totalWidth - columnCount * coverWidth) / (columnCount - 1));
            }

            //偏差过大，重新计算封面宽
            if (Math.abs(columnSpacing - coverWidth * 0.2f) > coverWidth * 0.2f / 4) {
                // Still off target, so the cover is resized so that columnCount covers plus gaps
                // of 0.2 cover each fill the width exactly.
                coverWidth = (int) (totalWidth / (columnCount + (columnCount - 1) * 0.2f));
                columnSpacing = (int) (coverWidth * 0.2f);
            }

            //卡片宽度
            cardWidth = coverWidth;

            //卡片高度
            cardHeight = (int) (cardWidth / 0.74f);

            // Item height leaves 20 percent below the card, which itself is the cover width
            // divided by 0.74.
            itemHeight = (int) (cardHeight * 1.2f);

        }
    }

    /**
     * The left panel is shown only for the root folder, and the up-level button only outside edit
     * mode when that panel exists and is hidden, so a layout without the panel never shows the
     * button.
     */
    public void updateLeftPanel(boolean left, boolean edit) {
        View leftPanel = findViewById(R.id.shelf_left_rl);
        if (leftPanel != null) {
            leftPanel.setVisibility(left ? View.VISIBLE : View.GONE);
        }
        boolean upButton = !edit && leftPanel != null && leftPanel.getVisibility() == View.GONE;
        Button uplevelBtn = (Button) findViewById(R.id.btn_uplevel);
        if (uplevelBtn != null) {
            ViewUtils.setBackground(uplevelBtn, SkinManager.getInstance().getDrawable("btn_topbar_back_selector"));
        }
        if (uplevelBtn != null) {
            uplevelBtn.setVisibility(upButton ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Head image is refreshed only outside edit mode; the dot's visibility follows the flag either
     * way.
     */
    public void setCompletePoint(boolean visible) {
        this.showCompletePoint = visible;
        if (!isEditMode()) {
            refreshUserHead();
        }
        if (showCompletePoint) {
            completePointImage.setVisibility(View.VISIBLE);
        } else {
            completePointImage.setVisibility(View.GONE);
        }
    }

    /**
     * Presenter reports a bad item; the user chooses how to clear it in buildClearBadDialog.
     */
    @Override
    public void onBookRemoved(BookshelfItem item) {
        buildClearBadDialog(item).show();
    }

    /**
     * The file browser helper and the edit panel see every result before the request-code
     * branches; only the first matching branch runs. Codes 10030 and the fixed large code need
     * their listed result codes, while code 3 re-attaches the presenter whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileBrowserHelper.onActivityResult(requestCode, resultCode, data);
        if (bookListManager != null) {
            bookListManager.onActivityResult(requestCode, resultCode, data);
        }
        if ((requestCode == REQUEST_CODE_LOGIN || requestCode == ToJifenCenterNdaction.DEFAULT_REQUEST_CODE) && resultCode == RESULT_OK) {
            getPresenter().deleteSelected();
        } else if (requestCode == (10030) && resultCode == RESULT_OK) {
            getPresenter().onRefresh();
        } else if (requestCode == 3) {
            getPresenter().onAttach();
        } else if ((requestCode == 100858687) && (resultCode == Activity.RESULT_OK)) {
            // OK result carries a URL that the Changdu parent opens; an empty URL or another
            // parent does nothing.
            String url = data.getExtras().getString("url");
            if (!TextUtils.isEmpty(url)) {
                Activity parent = getParent();
                if((parent != null) && parent instanceof Changdu) {
                    ((Changdu) parent).openIntentUrl(url, true);
                }
            }
        } else if ((requestCode == 100858687) && (resultCode == 1)) {
            // Result code 1 carries a read action instead, dispatched in-app when present.
            String action = null;
            if (data != null) {
                action = data.getStringExtra("read_url");
            }
            if (!TextUtils.isEmpty(action)) {
                NdActionDispatcher.create(BookShelfActivity.this)
                        .dispatchUrl(action, false);
            }
        } else if (requestCode == AD_REQUEST_CODE) {
            reloadShelfData();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any view work, so other code can reach the shelf during the rest of onCreate.
        shelfInstance = this;

        setContentView(R.layout.shelf_layout);

        imagePullover = DrawablePulloverHolder.getPuller();
        userHeadView = (UserHeadView) findViewById(R.id.shelf_complete_button);
        completePointImage = (ImageView) findViewById(R.id.shelf_complete_button_point);

        // Fling exit is turned off, matching isNeedExcuteFlingExit returning false.
        disableFlingExit();

        AppUtils.enableHardwareAcceleration(getWindow());

        // Favorite cache is released here, on every pause and in onDestroy.
        com.tormelin.favorite.FavoriteCache.getInstance().release();

        // When the stored value is not the current version string: marks the app as past its first
        // run, deletes the cached home page at both resolved paths, sets needDefaultBook and
        // stores the version, so this block runs once per version.
        if (!InitSettings.isInitialValue(getString(R.string.version))) {
            ReadSettings.getInstance().setFirstRun(false);
            PathInfo pathInfo = StorageUtils.resolveFile("/temp/home.htm", 0L);
            if (pathInfo.isFileExists()) {
                new File(pathInfo.getFullPath()).delete();
            }
            if (pathInfo.isFallbackExists()) {
                new File(pathInfo.getDisplayPath()).delete();
            }

            KvStore mmkv = MmkvHelper.getDefault();
            if (!mmkv.getBoolean("needDefaultBook", false)) {
                mmkv.putBoolean("needDefaultBook", true);
            }

            InitSettings.setInitialValue(this, getString(R.string.version));
        }

        // Under either product flag the menu has only manage and sort; otherwise a third
        // local-file entry is added. Both menus spin the menu icon on show and hide, or just flip
        // its selected state when animations are disabled.
        if (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) || ResourceUtil.getBoolean2(R.bool.is_stories_product)) {
            shelfMenu = new com.tormelin.common.CommonMenu(this, new int[]{R.string.menu_lib_shelf_manger,
                    R.string.menu_lib_shelf_sort}, new int[]{R.drawable.edit_sel_shelf, R.drawable.sort_selector_shelf,
                    R.drawable.wifi_selector_shelf}, new View.OnClickListener[]{manageClickListener,
                    sortClickListener}, new com.tormelin.common.CommonMenu.MenuListener() {
                @Override
                public void onShow() {
                    if (DeviceUtil.isAnimationDisabled()) {
                        wifiImage.setSelected(true);
                    } else {
                        wifiImage.setSelected(false);
                        wifiImage.startAnimation(SkinManager.getInstance().getAnimation("rotate"));
                    }
                }

                @Override
                public void onHide() {
                    if (DeviceUtil.isAnimationDisabled()) {
                        wifiImage.setSelected(false);
                    } else {
                        wifiImage.setSelected(false);
                        wifiImage.startAnimation(SkinManager.getInstance().getAnimation("rotate_back"));
                    }
                }
            });
        } else {
            shelfMenu = new com.tormelin.common.CommonMenu(this, new int[]{R.string.menu_lib_shelf_manger,
                    R.string.menu_lib_shelf_sort, R.string.localfile}, new int[]{R.drawable.edit_sel_shelf, R.drawable.sort_selector_shelf,
                    R.drawable.search_selector_shelf}, new View.OnClickListener[]{manageClickListener, sortClickListener,
                    localFileClickListener}, new com.tormelin.common.CommonMenu.MenuListener() {

                @Override
                public void onShow() {
                    if (DeviceUtil.isAnimationDisabled()) {
                        wifiImage.setSelected(true);
                    } else {
                        wifiImage.setSelected(false);
                        wifiImage.startAnimation(SkinManager.getInstance().getAnimation("rotate"));
                    }
                }

                @Override
                public void onHide() {
                    if (DeviceUtil.isAnimationDisabled()) {
                        wifiImage.setSelected(false);
                    } else {
                        wifiImage.setSelected(false);
                        wifiImage.startAnimation(SkinManager.getInstance().getAnimation("rotate_back"));
                    }

                }
            });
        }
        // Order matters: caches and the edit panel exist before the grid, and the drag controller
        // needs the RecyclerView and edit panel. A failure here is logged and onCreate carries on
        // with the remaining steps.
        try {
            BookshelfManager.reloadCaches();
            initShelfViews();
            initRecyclerView();
            shelfHelper = new BookShelfDragController(this, recyclerView, bookListManager);
        } catch (Exception e) {
            Logger.error(e);
        }
        if (showCompletePoint) {
            completePointImage.setVisibility(View.VISIBLE);
        } else {
            completePointImage.setVisibility(View.GONE);
        }
        userHeadView.requestLayout();
        // Bottom edit panel buttons map to the presenter: select to refreshData, detail to
        // showProgress, delete to cancelSync, move to moveSelected.
        selectionManager = new BookShelfEditPanel(this, new BookShelfEditPanel.EditPanelListener() {
            @Override
            public void onSelectClick() {
                getPresenter().refreshData();
            }

            @Override
            public void onDetailClick() {
                getPresenter().showProgress();
            }

            @Override
            public void onDeleteClick() {
                getPresenter().cancelSync();
            }

            @Override
            public void onMoveClick() {
                getPresenter().moveSelected();
            }
        });

        titleBar = (FrameLayout) findViewById(R.id.shelf_titlebar);
        // Skinned title bar uses the padded background when translucent bars apply.
        if (SkinManager.getInstance().isSkinWork()) {
            Drawable topBg = SmartBarUtils.isTranslucentApply() ? SkinManager.getInstance().getDrawable("topbar_bg_addition_padding_top") : SkinManager.getInstance().getDrawable("topbar_bg");
            ViewUtils.setBackground(titleBar, topBg);
        }

        contentView = findViewById(R.id.shelf_content);
        Drawable bg = SkinManager.getInstance().getDrawable("book_shelf_bg_drawable");
        ViewUtils.setBackground(findViewById(R.id.bookshelf_bg), bg);
        // Needs titleBar and contentView assigned just above.
        adjustTitleBarPadding();
        initBottomButtons();
        // Presenter attaches and loads data before syncing starts.
        getPresenter().onAttach();
        loadInitialData();
    }

    /**
     * Builds and shows a new sort dialog on every request and returns null, so the activity keeps
     * no dialog to reuse. A sort change logs the chosen folder placement and sort key, then posts
     * MSG_RELOAD.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == SORT_DIALOG_ID) {
            ShelfSortDialog dialog = new ShelfSortDialog(BookShelfActivity.this, new ShelfSortDialog.SortChangeListener() {
                @Override
                public void onSortChanged(int sortBy, int folderFlag) {
                    switch (folderFlag) {
                        case 0: // before
                            Analytics.logEventWithValue(BookShelfActivity.this, "10018", "书架_排序_文件夹在前");
                            break;
                        case 1: // after
                            Analytics.logEventWithValue(BookShelfActivity.this, "10019", "书架_排序_文件夹在后");
                            break;
                        default:
                            break;
                    }
                    switch (sortBy) {
                        case 0:
                            Analytics.logEventWithValue(BookShelfActivity.this, "10020", "书架_排序_按书籍名称（A-Z）");
                            break;
                        case 1:
                            Analytics.logEventWithValue(BookShelfActivity.this, "10021", "书架_排序_按入架时间（新-旧）");
                            break;
                        case 2:
                            Analytics.logEventWithValue(BookShelfActivity.this, "10022", "书架_排序_按阅读时间（新-旧）");
                            break;
                        default:
                            break;
                    }
                    BookShelfActivity.this.handler.sendEmptyMessage(MSG_RELOAD);
                }
            });
            dialog.show();
        }
        return null;
    }

    /**
     * Clears the static handle and cancels sync, then releases the image puller, drops queued
     * reload and refresh messages, cancels a fixed notification, clears the signed-in user, resets
     * the storage check flag and deletes expired files under the temp folder before dropping
     * references.
     */
    @Override
    protected void onDestroy() {
        shelfInstance = null;
        if (zoneSyncTask != null) {
            zoneSyncTask.cancelSync();
        }

        if (imagePullover != null) {
            imagePullover.releaseHolderCache();
            imagePullover.releaseResource();
            imagePullover = null;
        }
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
            handler.removeMessages(MSG_RELOAD);
            handler = null;
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1236);
        UserSession.setUser(null);
        storageWarned = false;
        try {
            FileUtils.deleteExpiredTemp(new File(StorageUtils.getWritablePath("/temp/")),
                    172800000L);
        } catch (IOException e) {
            Logger.debug(e);
        }
        if (pendingSummaryMap != null) {
            pendingSummaryMap.clear();
            pendingSummaryMap = null;
        }
        bookListManager = null;
        shelfHelper = null;
        selectionManager = null;
        zoneSyncTask = null;
        com.tormelin.favorite.FavoriteCache.getInstance().release();
        super.onDestroy();
    }

    /**
     * After the base handling, only downloaded epub books refresh the shelf.
     */
    @Override
    public void onDownloadComplete_book(DownloadData _Data, String format,
                                        boolean startRead) {
        super.onDownloadComplete_book(_Data, format, startRead);
        if ((format != null) && "epub".equals(format)) {
            if (_Data.isBook()) {
                refreshShelf(true);
            }
        }
    }

    /**
     * Any key during a drag only cancels the drag. Back closes the menu, then closes the edit
     * panel if it is open; otherwise the presenter handles back, and when it declines, the key
     * goes to the parent group or finishes a standalone shelf. All other paths reach
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (shelfHelper != null && shelfHelper.isDragging()) {
                shelfHelper.reset();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (shelfMenu != null && shelfMenu.isShowing()) {
                    shelfMenu.hide();
                }
                if (bookListManager != null && bookListManager.isEditMainVisible()) {
                    bookListManager.hideEditPanel(true);
                    return true;
                }
                if (!getPresenter().onBackPressed()) {
                    if (isInChangduActivityGroup()) {
                        return false;
                    } else {
                        finish();
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A reused shelf enters with a slide transition.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_exit_left);
    }

    /**
     * Presenter pauses before the favorite cache is released.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getPresenter().onPause();
        com.tormelin.favorite.FavoriteCache.getInstance().release();
    }

    /**
     * Records the shelf as the last visited tab, hides the menu and runs the resume actions.
     * Coming back from the browser finishes the shelf, yet the presenter still gets onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        KvStore mmkv = MmkvHelper.getDefault();
        mmkv.putInt("lastVisitPage", R.id.changdu_tab_book_shelf);
        dismissShelfMenu();
        handleResumeActions();
        if (BaseActivity.isFromBrowser) {
            BaseActivity.isFromBrowser = false;
            finish();
        }
        getPresenter().onResume();
    }


    /**
     * Every finger lift hides the menu, and the event is always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (shelfMenu != null && shelfMenu.isShowing()) {
                shelfMenu.hide();
            }
        }
        return true;
    }

    /**
     * Ad data: a non-empty book list fills the book panel; otherwise an image URL loads an ad
     * image shown via showAdImage, and the detail link is hidden when there is no link URL. Title
     * and listeners are set either way.
     */
    @Override
    public void onItemReceived(ProtocolData.Response_3009_Item item) {
        if (item.books.size() != 0) {
            onBookListReceived(item.books);
        } else {
            if ((item.imgUrl != null) && (item.imgUrl.length() > 0)) {
                if (TextUtils.isEmpty(item.linkUrl))
                    findViewById(R.id.show_detail).setVisibility(View.GONE);
                imagePullover.pullDrawable(this, item.imgUrl,
                        R.drawable.default_big_avatar, 0, 0,
                        new IDrawablePullover.PullCallbackAdapter() {
                            @Override
                            public void onBitmapLoaded(int position, Bitmap bitmap, String uri) {
                                showAdImage(bitmap, uri);
                            }
                        });
            }
        }
        final ProtocolData.Response_3009_Item adItem = item;
        ((TextView) findViewById(R.id.ad_title_text)).setText(item.title);

        findViewById(R.id.show_detail).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAdLink(adItem.linkUrl);
                    }
                });
        findViewById(R.id.ad_image).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAdLink(adItem.linkUrl);
                    }
                });
        // Add button saves the ticked books; close and tapping the backdrop both hide the ad and
        // restore the bottom bar.
        findViewById(R.id.add_to_shelf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSelectedBooks();
            }
        });
        findViewById(R.id.close_ad).setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                findViewById(R.id.ad_panel).setVisibility(View.GONE);
                findViewById(R.id.shelf_ad_view).setVisibility(View.GONE);
                Changdu.setBottomBarVisibility(BookShelfActivity.this, View.VISIBLE);
            }
        });
        findViewById(R.id.shelf_ad_view).setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                findViewById(R.id.ad_panel).setVisibility(View.GONE);
                findViewById(R.id.shelf_ad_view).setVisibility(View.GONE);
                Changdu.setBottomBarVisibility(BookShelfActivity.this, View.VISIBLE);
            }
        });
    }

    /**
     * Root shows the app name on the title background; any other path shows its last segment,
     * localized, so "/Books/Novels" shows "Novels". A path without "/" is shown whole.
     */
    public void updateTitleFor(String origin) {
        TextView textView = (TextView) findViewById(R.id.label_top);
        if (textView != null) {
            if (AppConfig2.rootBookClass.equalsIgnoreCase(origin)) {
                textView.setVisibility(View.VISIBLE);
                Drawable bg = SkinManager.getInstance().getDrawable("shelf_title_bg");
                textView.setText(SkinManager.getInstance().getString("app_name"));
                ViewUtils.setBackground(textView, bg);
            } else {
                ViewUtils.setBackground(textView, null);
                String title = origin.substring(origin.lastIndexOf("/") + 1);
                ((TextView) findViewById(R.id.label_top)).setText(LocaleHelper.localizeText(title));
                textView.setTextColor(SkinManager.getInstance().getColor("uniform_top_bar_title_color"));
            }
        }
    }

    /**
     * Locks touches before showing folder contents, so the drag controller is skipped until
     * setTouchLocked clears it.
     */
    @Override
    public void onDataChanged(List<BookshelfItem> items, String origin) {
        touchLocked = true;
        bookListManager.showFolderContents(BookshelfUtils.collectFolderItems(items, origin), AppConfig2.rootBookClass.equalsIgnoreCase(origin));
    }

    /**
     * Empty selection only shows a toast. Otherwise, on ThreadPools.EXECUTOR, each ticked book is
     * saved as an .ndl entry under a name not yet taken in the app folder and added to the shelf;
     * then the list is cleared, the ad hidden, the bottom bar restored and the shelf refreshed.
     */
    public void addSelectedBooks() {
        if (selectedAdBooks.size() == 0) {
            ToastHelper.queueLongText(getResources().getString(R.string.no_book_select_hite));
            return;
        }

        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {
                // Uses the SD card folder when the ensured path equals it, else the memory folder;
                // an empty ensured path is left as is.
                String path = StorageUtils.ensureSdcardAppDir();
                if (!TextUtils.isEmpty(path)) {
                    if (path.equals(StorageUtils.getSdcardAppDir())) {
                        path = StorageUtils.getSdcardAppDir();
                    } else {
                        path = StorageUtils.getMemoryAppDir();
                    }
                }
                for (int i = 0; i < selectedAdBooks.size(); i++) {
                    ProtocolData.Response_8002_Book book = selectedAdBooks.get(i);
                    File f = new File(path, selectedAdBooks.get(i).bookName
                            + ".ndl");
                    int index = 0;
                    String bookName = book.bookName;
                    // Each clash appends the counter to the original name. With Foo.ndl and
                    // Foo1.ndl present, the loop tries Foo1.ndl and then Foo2.ndl, and the book
                    // is saved as Foo2.
                    while (f.exists()) {
                        index += 1;
                        bookName = book.bookName + index;
                        f = new File(path, bookName + ".ndl");
                    }
                    // Book info is stored under the name chosen by the loop, which can differ from
                    // the book's own name, with its id and online read link.
                    NdlBookHelper.saveBookInfoInternal(false, bookName,
                            String.valueOf(book.bookId), 5, book.readOnlineHref, -1, 0, false, null);
                    BookshelfManager.addFileToShelf(f);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                selectedAdBooks.clear();
                findViewById(R.id.shelf_ad_view).setVisibility(View.GONE);
                Changdu.setBottomBarVisibility(BookShelfActivity.this, View.VISIBLE);
                hideWaiting();
                refreshShelf(true);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Waiting view appears before the work starts and is hidden in onPostExecute.
                showWaiting(1);
            }
        }.executeOnExecutor(ThreadPools.EXECUTOR);
    }

    public void onBeforeShelfLoad() {

    }

    public void onShelfGuideDismissed() {

    }

    /**
     * Fills the sign panel and records an exposure for it.
     */
    @Override
    public void onShelfUpdate(ProtocolData.Response_3525 response) {
        adManager.updateSignPanel(response);
        ExposureTracker.trackExposure(adManager.signPanel, "20040000");
    }

    /**
     * Redraws the grid with whatever the adapter already holds.
     */
    @Override
    public void onLoadFailed() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by the MVP base to create the presenter that drives this view.
     */
    @Override
    protected BookshelfPresenter createPresenter() {
        return new BookshelfPresenterImpl(this);
    }

    /**
     * Reports that fling exit is not needed for the shelf.
     */
    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

}
