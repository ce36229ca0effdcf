/*
 * Builds and drives the book detail screen for a StyleActivity: a top NavigationBar with a
 * right-hand panel, a StyleLayout list of content, a comment bar with a smiley panel, and a bottom
 * row of up to four tabs. The constructor inflates the layout, wires the right panel, then runs
 * initTabs, the onInitHook hook and initTopBar in that order, so every view field is set before
 * any public setter is called. Clicks and text changes are turned into calls back on the activity.
 * applyLayoutMode registers scroll listeners that fade the bar and swap the comment tab icon; init
 * and destroy remove them, and destroy also releases the activity reference.
 */
package com.tormelin.zone.style;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.bookread.text.ReadMenuTheme;
import com.tormelin.bugs.SoftKeyboardListener;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.SpanEditText;
import com.tormelin.chat.smiley.SmileyView;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ThrottledClickListener;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.guide.GuideManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.RealNameCheck;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.PortalClientItem_Style9;
import com.tormelin.os.ViewUtils;
import com.tormelin.skin.SkinManager;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.AdapterItem;
import com.tormelin.zone.adapter.AdapterType;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleAdapter;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.StyleListView;
import com.tormelin.zone.style.view.SuperStyleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel is its own click, text, focus and keyboard listener, so the comment field, tabs and
 * buttons all route through the single onClick and afterTextChanged below and share the fields set
 * up in the constructor.
 */
public class BookDetailPanel extends BaseViewLifecycle implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, SoftKeyboardListener.KeyboardCallback {

    private StyleActivity activity;

    private NavigationBar topBar;

    private View rightUpPanel;
    private View commentZanView;
    private TextView readButton;
    private SpanEditText commentEdit;
    private View editCommentView;
    private Button sendButton;
    private TextView rewardButton;
    private TextView commentCountView;
    private ImageView smileyTypeIcon;
    private SmileyView smileyView;
    private TextView collectView;
    private TextView shareView;
    private TextView searchView;
    private View upvoteView;

    /**
     * Pending one-second task that creates the keyboard listener; kept so initTopBar and destroy
     * can cancel it with removeCallbacks.
     */
    private Runnable delayedCommentTask;

    /**
     * Parallel to tabViews: index i holds the views found inside tabViews[i], filled once by
     * initTabs and rebound by bindTabs.
     */
    private TabHolder[] tabHolders;
    public View[] tabViews;
    private ViewGroup bottomMenu;
    View tabContainer;
    /**
     * Set only when the delayed task runs on a live activity, so it stays null for a panel
     * destroyed within its first second; destroy checks for that.
     */
    SoftKeyboardListener crashReporter;
    View shareTipView;
    View rootView;

    /**
     * Each listener is created at most once by applyLayoutMode and nulled by destroy after it is
     * removed from the observer it was added to.
     */
    private ViewTreeObserver.OnScrollChangedListener topScrollListener, tabScrollListener;
    /**
     * Cache filled by findTypeTwoTab on first lookup and never cleared, so later rebinds keep the
     * first tab found.
     */
    private TabHolder typeTwoTab;
    private StyleLayout styleLayout;

    /**
     * Holds the icon, name and tip views of one bottom tab, and maps a child item's type to the
     * icon, label and badge that tab shows.
     */
    private class TabHolder {
        /**
         * The child is stored on tabRoot's tag, where onClick, resetNewCount and findTypeTwoTab
         * read it back; types without a case leave icon and label from any earlier bind.
         */
        public void bindChild(ProtocolData.PortalItem_Style19_Child portalItem_Style19_Child) {
            tabRoot.setTag(portalItem_Style19_Child);
            switch (portalItem_Style19_Child.type) {
                case 8:
                    icon.setImageResource(R.drawable.tab_book_detail_batch_buy);
                    nameView.setText(ApplicationInit.appContext.getString(R.string.text_button_pay));
                    break;
                case 0:
                    icon.setImageResource(R.drawable.book_collect);
                    nameView.setText(ApplicationInit.appContext.getString(R.string.add_collect));
                    break;
                case 2:
                    // On the first bind the icon has no tag yet, so the check waits for a post to
                    // styleLayout and runs after the list has had a chance to lay out its items.
                    if (icon.getTag() == null) {
                        styleLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (styleLayout.hasVisibleFlagItem()) {
                                    icon.setTag(0);
                                    icon.setImageResource(R.drawable.detail_bottom_comment);
                                } else {
                                    icon.setTag(1);
                                    icon.setImageResource(R.drawable.tab_book_detail_comment);
                                }
                            }
                        });
                    } else {
                        // On later binds the state is checked right away, the same way the scroll
                        // listener in applyLayoutMode does; the Integer on the icon's tag gates
                        // each swap, since each branch acts only on one value and writes the
                        // other, so repeat calls in an unchanged state change nothing.
                        if (styleLayout.hasVisibleFlagItem()) {
                            if (BookDetailPanel.this.findTypeTwoTab().tipView.getVisibility() == View.VISIBLE) {
                                resetNewCount();
                            }
                            if (findTypeTwoTab().icon.getTag() != null) {
                                int i = (int) findTypeTwoTab().icon.getTag();
                                if (0 == i) {
                                    findTypeTwoTab().icon.setImageResource(R.drawable.detail_bottom_comment);
                                    findTypeTwoTab().icon.setTag(1);
                                }
                            }
                        } else {
                            if (findTypeTwoTab().icon.getTag() != null) {
                                int i = (int) findTypeTwoTab().icon.getTag();
                                if (1 == i) {
                                    findTypeTwoTab().icon.setImageResource(R.drawable.tab_book_detail_comment);
                                    findTypeTwoTab().icon.setTag(0);
                                }
                            }
                        }
                    }
                    nameView.setText(ApplicationInit.appContext.getString(R.string.label_comment));
                    // The badge is driven by newCount as text; for example 0 or -3 hides it, 7
                    // shows "7" on the single-digit background, and 150 shows "99+" on the wider
                    // background because the length test reads the raw "150", not the shown text.
                    String s = "" + portalItem_Style19_Child.newCount;
                    try {
                        if (TextUtils.isEmpty(s) || Integer.valueOf(s) <= 0) {
                            tipView.setVisibility(View.GONE);
                        } else {
                            try {
                                if (Integer.valueOf(s) > 99) {
                                    tipView.setText("99+");
                                } else {
                                    tipView.setText(s);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                tipView.setText(s);
                            }
                            if (s.length() > 1) {
                                ViewUtils.setBackground(tipView, ApplicationInit.appContext.getResources().getDrawable(R.drawable.book_detail_comment_count_bg));
                            } else {
                                ViewUtils.setBackground(tipView, ApplicationInit.appContext.getResources().getDrawable(R.drawable.book_detail_comment_count_single));
                            }
                            tipView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        tipView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    icon.setImageResource(R.drawable.tab_book_detail_gift);
                    nameView.setText(ApplicationInit.appContext.getString(R.string.user_do_reward));
                    break;
                case 3:
                    icon.setImageResource(R.drawable.tab_bottom_gift_selector);
                    nameView.setText(ApplicationInit.appContext.getString(R.string.head_id_mon_ticket));
                    break;
                case 4:
                    icon.setImageResource(R.drawable.tab_book_detail_gift);
                    nameView.setText(ApplicationInit.appContext.getString(R.string.head_id_mon_ticket));
                    break;
                case 6:
                    icon.setImageResource(R.drawable.tab_book_detail_download);
                    nameView.setText(ApplicationInit.appContext.getString(R.string.batch_buy_button_1));

                    // An empty or null tips hides the badge; otherwise the text gets a gradient
                    // background built by ReadMenuTheme.
                    if (!TextUtils.isEmpty(portalItem_Style19_Child.tips)) {
                        tipView.setText(portalItem_Style19_Child.tips);
                        ReadMenuTheme.buildGradientBackground(tipView, true, false);
                        tipView.setVisibility(View.VISIBLE);
                    } else {
                        tipView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        ImageView icon;
        TextView nameView;
        TextView tipView;
        View tabRoot;

        /**
         * Must run before bindChild, since that method writes to all four fields without null
         * checks.
         */
        public void bindViews(View root) {
            icon = (ImageView)root.findViewById(R.id.icon);
            nameView = (TextView)root.findViewById(R.id.name);
            tipView = (TextView) root.findViewById(R.id.tip);
            tabRoot = root;
        }
    }

    /**
     * Field initializers such as tabClickListener run before this body, so that listener is
     * already non-null when it is attached to collectView below.
     */
    public BookDetailPanel(StyleActivity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_book_detail, null);
        // The right panel is inflated detached here and only attached to the bar in initTopBar via
        // setUpRightPanel.
        rightUpPanel = View.inflate(activity, R.layout.layout_book_detail_right_up_panel, null);

        // All three right-panel buttons start hidden; setSearchVisible, setShareVisible and
        // applyLayoutMode reveal them later. Each selector drawable is mutated so changes to it do
        // not reach other users of the same drawable.
        collectView = (TextView) rightUpPanel.findViewById(R.id.book_detail_collect);
        collectView.setCompoundDrawablesWithIntrinsicBounds(null, ResourceUtil.getDrawable4(R.drawable.book_collect_layer_selector).mutate(), null, null);
        collectView.setVisibility(View.GONE);

        shareView = (TextView) rightUpPanel.findViewById(R.id.book_detail_share);
        // The word stands on the square, as the shelf's Search does, so it reads however the bar fades.
        ViewUtils.setBackground(shareView, ResourceUtil.getDrawable4(R.drawable.share_button_layer_selector).mutate());
        shareView.setText(R.string.person_share);
        shareView.setVisibility(View.GONE);

        searchView = (TextView) rightUpPanel.findViewById(R.id.book_detail_search);
        searchView.setCompoundDrawablesWithIntrinsicBounds(null, ResourceUtil.getDrawable4(R.drawable.search_button_layer_selector).mutate(), null, null);
        searchView.setVisibility(View.GONE);

        // Collect and search keep the shared color list only in their tags; share stores its own
        // list in the tag and also applies it as text color at once.
        ColorStateList colorStateList = activity.getResources().getColorStateList(R.color.navigationview_text_color_right_up);
        collectView.setTag(colorStateList);
        // The Share word keeps its own colour on its square, however the bar fades.
        ColorStateList shareColor = activity.getResources().getColorStateList(R.color.uniform_topbar_righttext_color);
        shareView.setTag(shareColor);
        shareView.setTextColor(shareColor);
        searchView.setTag(colorStateList);

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BookDetailPanel.this.activity != null) {
                    BookDetailPanel.this.activity.shareImage();
                }
            }
        });

        collectView.setOnClickListener(tabClickListener);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookDetailPanel.this.activity.onTokenExpired();
            }
        });

        // initTabs must come before initTopBar, and onInitHook sits between them, so an override
        // sees the tabs already bound but not yet the top bar or comment views.
        initTabs(rootView);
        onInitHook();
        initTopBar();
    }

    /**
     * Empty by default; an override runs during construction, before initTopBar, so it must not
     * touch topBar, styleLayout or the comment views.
     */
    public void onInitHook() {
    }

    /**
     * Hides the badge of the type-2 tab and zeroes newCount on the child stored in its tag, so a
     * later bindChild of that same object will not show the badge again.
     */
    private void resetNewCount() {
        TabHolder typeTwo = findTypeTwoTab();
        if (typeTwo != null) {
            typeTwo.tipView.setVisibility(View.GONE);
            Object tag = typeTwo.tabRoot.getTag();
            if (tag != null && tag instanceof ProtocolData.PortalItem_Style19_Child) {
                ((ProtocolData.PortalItem_Style19_Child)tag).newCount = 0;
            }
        }
    }

    /**
     * Exactly four tab slots are wired, each with this panel as its click listener; bindTabs later
     * decides which are shown.
     */
    private void initTabs(View rootView) {
        bottomMenu = (ViewGroup) rootView.findViewById(R.id.buttom_menu);
        tabViews = new View[4];
        tabHolders = new TabHolder[4];
        tabContainer = rootView.findViewById(R.id.rl_tab_text1);

        tabViews[0] = rootView.findViewById(R.id.tab_text1);
        tabViews[1] = rootView.findViewById(R.id.tab_text2);
        tabViews[2] = rootView.findViewById(R.id.tab_text3);
        tabViews[3] = rootView.findViewById(R.id.tab_text4);

        for (int i = 0; i < 4; i++) {
            View view = tabViews[i];
            tabHolders[i] = new TabHolder();
            tabHolders[i].bindViews(view);
            view.setOnClickListener(this);
        }
        readButton = (TextView) rootView.findViewById(R.id.btn_read);
        readButton.setOnClickListener(this);
    }

    private void initTopBar() {
        View rootView = this.rootView;
        topBar = (NavigationBar)rootView.findViewById(R.id.topBar);

        // Back first tells the activity through onDataLoaded and then pops it; the activity check
        // covers a click arriving after destroy has cleared it.
        topBar.setUpLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BookDetailPanel.this.activity != null) {
                    BookDetailPanel.this.activity.onDataLoaded();
                    BookDetailPanel.this.activity.onBackPressed();
                }
            }
        });

        topBar.setUpRightPanel(rightUpPanel);

        editCommentView = rootView.findViewById(R.id.editComment);
        editCommentView.setOnClickListener(this);
        commentZanView = rootView.findViewById(R.id.comment_zan);

        styleLayout = (StyleLayout) rootView.findViewById(R.id.style_content);

        commentEdit = (SpanEditText)rootView.findViewById(R.id.comments);
        sendButton = (Button)rootView.findViewById(R.id.send_btn);
        upvoteView = rootView.findViewById(R.id.upvote);
        commentCountView = (TextView)rootView.findViewById(R.id.comments_count);

        sendButton.setOnClickListener(this);
        upvoteView.setOnClickListener(this);

        smileyTypeIcon = (ImageView)rootView.findViewById(R.id.chat_img_type_selected);
        smileyTypeIcon.setOnClickListener(this);

        smileyView = (SmileyView)rootView.findViewById(R.id.smileyView);
        // The smiley panel is bound to the comment field, opened on tab 1 and starts hidden; the
        // smiley icon in onClick toggles it.
        smileyView.setParam(commentEdit);
        smileyView.selectTab(1);
        smileyView.setShow(false);

        commentEdit.addTextChangedListener(this);
        commentEdit.setOnFocusChangeListener(this);

        rewardButton = (TextView) findViewById(R.id.sendreward);
        rewardButton.setOnClickListener(this);

        shareTipView = findViewById(R.id.share_tip);

        // A task left from an earlier call is cancelled so only one keyboard listener is created.
        if (delayedCommentTask != null) {
            commentEdit.removeCallbacks(delayedCommentTask);
        }

        // Creating the keyboard listener is put off by one second and skipped if the activity is
        // already finishing; any throwable from it is printed and swallowed, so the panel works
        // without keyboard callbacks.
        delayedCommentTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity != null && !activity.isFinishing()) {
                        crashReporter = new SoftKeyboardListener(activity);
                        crashReporter.setCallback(BookDetailPanel.this);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        commentEdit.postDelayed(delayedCommentTask, 1000L);
    }

    /**
     * Returns 0 when there is no list yet; a StyleListView reports its offset through
     * measureScrollY, and any other view falls back to its own scrollY.
     */
    private int getScrollOffset() {
        int offset = 0;
        View listView = styleLayout.getListViewRef();
        if (listView == null)
            return 0;

        if (listView instanceof StyleListView) {
            offset = ((StyleListView)listView).measureScrollY();
        } else {
            offset = listView.getScrollY();
        }

        return offset;
    }

    public void setNavRightVisible(boolean isShow) {
        if (topBar != null) {
            topBar.setRightVisible(isShow);
        }
    }

    public void hideFensButton() {
        findViewById(R.id.fensButton).setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard and closes the smiley panel whatever the field holds.
     */
    public void onCommentSent(ZoneEntryInfo zoneEntryInfo) {
        AppUtils.hideKeyboard(commentEdit);
        resetSmiley();

        if (TextUtils.isEmpty(commentEdit.getText().toString())) {
            sendButton.setVisibility(View.GONE);
            commentCountView.setVisibility(View.VISIBLE);
            smileyTypeIcon.setVisibility(View.GONE);
            sendButton.setTag(zoneEntryInfo.getName());
            zoneEntryInfo.setType("");
            zoneEntryInfo.setExtra(commentEdit.getText().toString());
            commentEdit.setText("");
            commentEdit.setHint(R.string.i_have_something_to_say);
        }
    }

    public void loadPage(String url, boolean reload) {
        if (styleLayout != null)
            styleLayout.pushUrlSimple(url, reload);
    }

    /**
     * Unlike loadPage this has no null check, which is fine here because styleLayout is always set
     * during construction.
     */
    public void loadPageWithOptions(String url, boolean addToHistory, boolean clearToBottom,
                                    boolean forceReload, boolean recordUrl) {
        styleLayout.pushUrlWithFlags(url, addToHistory, clearToBottom, forceReload, recordUrl);
    }

    public StyleLayout.HistoryState getHistoryState() {
        return styleLayout.captureState();
    }

    public void clearHistory() {
        styleLayout.reset(false);
    }

    public void setStyleListener(StyleLayout.StyleLoadListener listener) {
        styleLayout.setLoadListener(listener);
    }

    public void reload(boolean clearOld, boolean usePush) {
        styleLayout.refresh2(clearOld, usePush);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The position reported with the exposures of this page.
     */
    public void setClickTrackPosition(String position) {
        styleLayout.setTag(R.id.style_click_track_position, position);
    }

    /**
     * commentId must be non-null, since it is the receiver of equalsIgnoreCase; the list adapter
     * may be wrapped in a HeaderViewListAdapter, so it is unwrapped before the StyleAdapter check,
     * and without such an adapter nothing happens.
     */
    public void removeComment(String commentId) {
        StyleAdapter s = null;
        View listView = styleLayout.getListViewRef();
        if (listView instanceof ListView) {
            ListAdapter adapter = ((ListView)listView).getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
            }

            if (adapter instanceof StyleAdapter) {
                s = (StyleAdapter)adapter;
            }
        }

        if (s == null) {
            return;
        }

        boolean deleteFlag = false;
        for (StyleHelper.StyleFormSource sfs : s.styleHelpers) {
            for (ProtocolData.PortalForm form : sfs.getForms()) {
                for (ProtocolData.PortalItem_BaseStyle baseItem : form.dataItemList) {
                    if ((baseItem instanceof PortalClientItem_Style9)) {
                        PortalClientItem_Style9 temp = (PortalClientItem_Style9) baseItem;
                        if (commentId.equalsIgnoreCase(temp.commentID)) {
                            // The item is removed while the for-each loop is still on it; the
                            // break right after keeps the iterator from advancing, which would
                            // otherwise throw a ConcurrentModificationException.
                            form.dataItemList.remove(baseItem);
                            deleteFlag = true;
                            break;
                        }
                    }
                }
                // Only the first matching comment is removed; the flag breaks out of all three
                // loops.
                if (deleteFlag) {
                    break;
                }
            }

            if (deleteFlag) {
                break;
            }
        }
        // refresh UI
        if (deleteFlag) {
            // group is called only when something was removed, so a miss does not rebuild the
            // adapter.
            s.group();
        }
    }

    /**
     * Send is shown and enabled only while the field holds at least one character; whitespace
     * counts here, and onClick then rejects a trimmed-empty text with a toast.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int len = commentEdit.getText().toString().length();
        sendButton.setEnabled(len > 0);
        sendButton.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void resetSmiley() {
        smileyTypeIcon.setImageResource(R.drawable.smiley_tip_normal);
        smileyView.setShow(false);
    }

    /**
     * Reads detailtype, id and the dstat key from the action string and reports a view of the
     * book, with an empty detailtype falling back to DO_TYPE_0; a parse or report failure is
     * printed and ignored, so it never interrupts the caller.
     */
    public void handleDetailAction(String action) {
        try {
            NdAction.ActionData actionData = NdAction.ActionData.parse(action);
            String type = actionData.getParam("detailtype");
            String bookId = actionData.getParam("id");
            String dstat = actionData.getParam(ReadActionReporter.KEY_DSTAT);
            if (TextUtils.isEmpty(type)) {
                type = ReadActionReporter.DO_TYPE_0;
            }
            ReadActionReporter.reportDefault(bookId, ReadActionReporter.DO_TYPE_1, type, dstat, "", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void setCollectCount(String text) {
        this.collectView.setText(text);
    }

    public void setCollectSelected(boolean isSelected) {
        collectView.setSelected(isSelected);
    }

    /**
     * Hides or shows the whole bottom bar, both the tab row and the read button.
     */
    public void setBottomMenuVisible(boolean isShow) {
        bottomMenu.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setCommentVisible(boolean isShow) {
        commentZanView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setCommentCount(int count) {
        commentCountView.setText(ApplicationInit.appContext.getString(R.string.comments_count, count));
    }

    public void setDataPullover(NetDataManager netDataManager) {
        styleLayout.setDataPullover(netDataManager);
    }

    public void setDrawablePullover(IDrawablePullover drawablePullover) {
        styleLayout.setDrawablePullover(drawablePullover);
    }

    public void setRewardTag(String tag) {
        rewardButton.setTag(tag);
    }

    public void setHistoryState(StyleLayout.HistoryState state) {
        styleLayout.setHistoryState(state);
    }

    /**
     * Takes the fade listener off the bar's observer; a later applyLayoutMode with hideTopBar adds
     * it back, so calling init before it keeps the listener from being added twice.
     */
    @Override
    public void init() {
        if (topScrollListener != null) {
            topBar.getViewTreeObserver().removeOnScrollChangedListener(topScrollListener);
        }
    }

    public void setCommentHint(String hint) {
        commentEdit.setHint(hint);
    }

    public void setCommentText(String text) {
        commentEdit.setText(text);
    }

    public void setModelCode(int styleId) {
        styleLayout.setModelCode(styleId);
    }

    /**
     * One listener serves both the bar and its title: a ListView jumps to position 0 and any other
     * non-null list view is scrolled to the origin.
     */
    public void bindScrollToTop() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View listView = styleLayout.getListViewRef();
                if (listView instanceof ListView) {
                    ((ListView)listView).setSelection(0);
                } else if (listView != null) {
                    listView.scrollTo(0, 0);
                }
            }
        };
        topBar.setOnClickListener(listener);
        topBar.setUpTitleListener(listener);
    }

    /**
     * Each listener is removed from the same observer it was added to, then nulled so a repeat
     * call skips it.
     */
    @Override
    public void destroy() {
        if (topScrollListener != null) {
            if (topBar != null) {
                topBar.getViewTreeObserver().removeOnScrollChangedListener(topScrollListener);
                topScrollListener = null;
            }
        }
        if (tabScrollListener != null) {
            if (tabHolders[1].tipView != null) {
                tabHolders[1].tipView.getViewTreeObserver().removeOnScrollChangedListener(tabScrollListener);
                tabScrollListener = null;
            }
        }
        // Stops the keyboard listener and cancels the delayed task in case it has not run yet, so
        // no listener is made for a dead panel.
        if (crashReporter != null) {
            crashReporter.stop();
        }
        if (commentEdit != null && delayedCommentTask != null) {
            commentEdit.removeCallbacks(delayedCommentTask);
        }
        styleLayout.destroy();
        // Clearing the activity releases it; handlers that check activity for null then do
        // nothing, but others still dereference it.
        activity = null;
    }

    public void setOnStyleClickListener(SuperStyleView.StyleClickListener clickListener) {
        styleLayout.setOnStyleClickListener(clickListener);
    }

    public void setRightTextButton(String text, View.OnClickListener listener) {
        if (topBar != null) {
            // The listener is wrapped in a ThrottledClickListener so fast repeat taps are filtered
            // before they reach the caller.
            topBar.setUpRightView(null, text, null, R.color.voice_right_color, new ThrottledClickListener(listener));
        }
    }

    /**
     * In style 8 the panel's own search button is toggled; otherwise search is put on the bar's
     * right view only when visible is true, and false leaves the bar unchanged.
     */
    public void setSearchVisible(boolean visible) {
        if(activity.isStyle8){
            searchView.setVisibility(visible ? View.VISIBLE  : View.GONE);
        } else {
            if (visible) {
                // The word stands on the square in black, as the shelf's Search does.
                topBar.setUpRightView(0, R.string.smart_search_label, R.drawable.btn_shop_search_selector, android.R.color.black, new ThrottledClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookDetailPanel.this.activity.onTokenExpired();
                    }
                }));
                // The background comes from the skin and is mutated so this bar's state does not
                // leak into other users of that drawable.
                topBar.setUpRightViewBg(SkinManager.getInstance().getDrawable("btn_shop_search_selector").mutate());
            }
        }
    }

    public void setSendTag(String tag) {
        sendButton.setTag(tag);
    }

    public void setShareTipVisible(boolean visible) {
        if (shareTipView != null)
            shareTipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View findViewById(int id) {
        return this.rootView.findViewById(id);
    }

    /**
     * Mirrors setSearchVisible: style 8 toggles the panel button, otherwise only true installs a
     * share button on the bar's right view.
     */
    public void setShareVisible(boolean visible) {
        if (activity.isStyle8) {
            shareView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            if (visible) {
                topBar.setUpRightView(0,0, R.drawable.share_button_layer_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookDetailPanel.this.activity.shareImage();
                    }
                });
                topBar.setUpRightViewBg(SkinManager.getInstance().getDrawable("share_button_layer_selector").mutate());
            }
        }
    }

    /**
     * Only FORM_CHILD items are examined, and only their first child; returns null when commentId
     * is empty, the adapter is not a StyleAdapter, or no first child has that comment id, compared
     * ignoring case.
     */
    public ProtocolData.PortalForm findCommentForm(String commentId) {
        View listView = styleLayout.getListViewRef();
        if (listView instanceof ListView) {
            ListAdapter adapter = ((ListView)listView).getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
            }

            if (adapter instanceof StyleAdapter) {
                List<AdapterItem> items = ((StyleAdapter)adapter).items;
                if (items != null) {
                    for (AdapterItem ai : items) {
                        if (ai.itemType == AdapterType.FORM_CHILD && ai instanceof FormChildItem) {
                            FormChildItem item = (FormChildItem)ai;
                            List<?> baseStyles = item.children;
                            if (baseStyles != null && !baseStyles.isEmpty()) {
                                Object baseStyle = baseStyles.get(0);
                                if (baseStyle instanceof PortalClientItem_Style9) {
                                    if (!TextUtils.isEmpty(commentId) && commentId.equalsIgnoreCase(((PortalClientItem_Style9) baseStyle).commentID)) {
                                        return item.form;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Does nothing when the spain-product boolean resource is set; otherwise state 0 shows the
     * ascending label unselected and any other value the descending label selected.
     */
    public void setSortState(int state) {
        if (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)) {
            return;
        }

        topBar.setUpRightView(R.drawable.sort_state_selector, state != 0 ? R.string.sort_des: R.string.sort_asc,
                    0, R.color.uniform_topbar_righttext_color, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BookDetailPanel.this.activity.onRefreshLayout();
                        }
                    });
        topBar.setUpRightSelectState(state != 0);
        topBar.setUpRightViewLeftComponentDrawable(SkinManager.getInstance().getDrawable("sort_state_selector").mutate());
        topBar.setUpRightViewBg(null);
        topBar.setUpRightViewTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));
    }

    /**
     * Returns the tab whose item type is 2, falling back to the second tab.
     */
    public TabHolder findTypeTwoTab() {
        // bindChild stores each child on tabRoot's tag, so the search finds the tab bound to a
        // type-2 child; before bindTabs no tag matches and tab 1 is cached as the fallback.
        TabHolder typeTwoTab = this.typeTwoTab;
        if (typeTwoTab != null) {
            return typeTwoTab;
        }
        if (tabHolders != null) {
            for (int i = 0; i < tabHolders.length; i++) {
                Object tag = tabHolders[i].tabRoot.getTag();
                if (tag != null && tag instanceof ProtocolData.PortalItem_Style19_Child
                        && ((ProtocolData.PortalItem_Style19_Child) tag).type == 2) {
                    this.typeTwoTab = tabHolders[i];
                    break;
                }
            }
            // The fallback needs at least two tabs; with one or none this returns null and callers
            // that dereference it would fail.
            if (this.typeTwoTab == null && tabHolders.length > 1) {
                this.typeTwoTab = tabHolders[1];
            }
        }
        return this.typeTwoTab;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        onFocusStateChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        // Each view is gated by its hash code with a 1000 window; when the gate returns false the
        // click is dropped before any case runs.
        if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
            return;
        }

        switch (v.getId()) {
            case R.id.right_view:
                activity.onLoginStateChange();
                break;
            case R.id.upvote:
                activity.onUpvoteClick(upvoteView);
                break;
            case R.id.send_btn:
                // A text that is empty after trimming shows a toast and returns without calling
                // the activity.
                if (StringUtil.isEmpty(commentEdit.getText().toString().trim())) {
                    ToastHelper.showCustomRes(R.string.reply_comment_content_empty, Gravity.CENTER, 0);
                    return;
                }

                if (!RealNameCheck.needRealNameCheck()) {
                    RealNameCheck.checkRealName(activity, new RealNameCheck.RealNameCallback() {
                        @Override
                        public void onSuccess() {
                            // The text is read when the callback runs, not when Send was pressed,
                            // so edits made meanwhile are sent.
                            activity.onUserInfoUpdate((String) sendButton.getTag(), commentEdit.getText().toString());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
                }
                activity.onUserInfoUpdate((String) sendButton.getTag(), commentEdit.getText().toString());
                break;
            case R.id.sendreward:
                activity.doReward(rewardButton);
                break;
            case R.id.chat_img_type_selected:
                // With the smiley panel open, a tap closes it and refocuses the field; otherwise
                // the keyboard is hidden and the panel is shown 100 ms later, after the request to
                // hide the keyboard has gone out.
                if (smileyView.isSmileyVisible()) {
                    smileyTypeIcon.setImageResource(R.drawable.smiley_tip_normal);
                    commentEdit.requestFocus();
                    AppUtils.clearViewFocusState(commentEdit);
                    smileyView.setShow(false);
                } else {
                    smileyTypeIcon.setImageResource(R.drawable.smiley_key_normal);
                    AppUtils.hideKeyboard(commentEdit);
                    commentEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            smileyView.setShow(true);
                        }
                    }, 100L);
                }
                break;
            case R.id.btn_read:
                GuideManager.onReadClicked();
                activity.onPageShow();
                break;
            case R.id.editComment:
                activity.onPageHide();
                break;
            case R.id.back:
                activity.onRefreshData();
                break;
            // No break here on purpose: tab 2 first clears its new-comment badge and then falls
            // through to the same portal click as the other tabs.
            case R.id.tab_text2:
                resetNewCount();
            case R.id.tab_text3:
            case R.id.tab_text4:
            case R.id.tab_text1:
                // The tag is the child set by bindChild; a tab clicked before bindTabs passes null
                // to the activity.
                ProtocolData.PortalItem_Style19_Child portalItem_Style19_Child = (ProtocolData.PortalItem_Style19_Child) v.getTag();
                activity.onPortalItemClick(portalItem_Style19_Child);
                break;
        }
    }

    public void setTitle(String title) {
        if (!StringUtil.isEmpty(title)) {
            topBar.setTitle(title);
        }
    }

    @Override
    public void onKeyboardShown() {
    }

    /**
     * When the keyboard closes, an open smiley panel is closed too and the icon goes back to its
     * normal image.
     */
    @Override
    public void onKeyboardHidden() {
        if (smileyView.isSmileyVisible()) {
            smileyTypeIcon.setImageResource(R.drawable.smiley_tip_normal);
            smileyView.setShow(false);
        }
    }

    public void setUpvoteSelected(boolean isSelected) {
        if (upvoteView != null) {
            upvoteView.setSelected(isSelected);
        }
    }

    public void setUpvoteTag(String tag) {
        if (upvoteView != null) {
            upvoteView.setTag(tag);
        }
    }

    @Override
    public void refresh() {
        styleLayout.refreshAdapter();
    }

    public void showFensButton() {
        findViewById(R.id.fensButton).setVisibility(View.VISIBLE);
    }

    /**
     * Applies the editing layout straight away instead of waiting for the focus callback.
     */
    public void focusComment() {
        commentEdit.requestFocus();
        AppUtils.clearViewFocusState(commentEdit);
        onFocusStateChanged(true);
    }

    public void setReadButtonText(String text) {
        readButton.setText(text);
    }

    public void setEdgeRightView(int resid) {
        topBar.setUpRightView(0, resid, R.drawable.btn_topbar_edge_selector, R.color.btn_topbar_text_selector,
                new ThrottledClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookDetailPanel.this.activity.onLoginStateChange();
                    }
                }));
        Drawable drawable = SkinManager.getInstance().getDrawable("btn_topbar_edge_selector").mutate();
        topBar.setUpRightViewBg(drawable);
        topBar.setUpRightViewTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));
    }

    public ArrayList<ProtocolData.PortalForm> getFormList() {
        return styleLayout.getResponse().formList;
    }

    /**
     * The first min(4, size) tabs are bound and shown and the rest hidden; for example three
     * children leave tab 3 gone, and a fifth child is ignored.
     */
    public void bindTabs(ArrayList<ProtocolData.PortalItem_Style19_Child> portalItem_style19_children) {
        int size = portalItem_style19_children.size();
        int length = tabHolders.length;
        for (int i = 0; i < length; i++) {
            TabHolder holder = tabHolders[i];
            if (i < size)
                holder.bindChild(portalItem_style19_children.get(i));
            holder.tabRoot.setVisibility(i < size ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Used by the collect button; its 1500 window is longer than the 1000 used in onClick.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ignore repeated clicks
            if (!AppUtils.isFrameEnabled(v.hashCode(), 1500)) {
                return;
            }
            activity.onPullRefresh();
        }
    };

    public StyleLayout getStyleLayout() {
        return styleLayout;
    }

    /**
     * The same editing layout is applied whatever hasFocus holds: Send and the smiley icon are
     * shown and the comment count hidden.
     */
    void onFocusStateChanged(boolean hasFocus) {
        sendButton.setVisibility(View.VISIBLE);
        commentCountView.setVisibility(View.GONE);
        smileyTypeIcon.setVisibility(View.VISIBLE);
    }

    public void setTabVisible(boolean visible) {
        tabContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onUpdateHook() {
    }

    /**
     * Switches the layout between the overlaid (transparent) top bar and the regular one.
     */
    public void applyLayoutMode(boolean hideTopBar) {
         // With hideTopBar the list starts at the very top and its header is pushed down by the
         // bar height, so the first content sits under the overlaid bar; otherwise the list itself
         // starts below the bar.
         topBar.updateStatusBarStyle();
         RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) styleLayout.getLayoutParams();
         int navHeight = SmartBarUtils.getNavigationBarHeight(activity);
         layoutParams.topMargin = hideTopBar ? 0 : navHeight;
         styleLayout.setLayoutParams(layoutParams);
         styleLayout.setDownPullRefreshStyle(hideTopBar ? 11 : 12);
         styleLayout.setHeaderViewMarginTop(hideTopBar ? navHeight : 0);

         // The overlaid mode shows collect and gives Back its layered skin drawable; the back
         // listener below is reset in both modes and swallows any failure.
         if (hideTopBar) {
             collectView.setVisibility(View.VISIBLE);
             topBar.setUpLeftBg(SkinManager.getInstance().getDrawable("btn_topbar_back_layer_selector").mutate());
         }
         topBar.setUpLeftListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 try {
                     BookDetailPanel.this.activity.onDataLoaded();
                     BookDetailPanel.this.activity.onBackPressed();
                 } catch (Throwable e) {
                     if (AppConfig.debugLog)
                        e.printStackTrace();
                 }
             }
         });

         // Built once, the listener runs the same check as bindChild for type 2 on each scroll,
         // but only when the list is a ListView and its last visible position has a non-negative
         // view type.
         if (hideTopBar && tabScrollListener == null) {
             tabScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                 @Override
                 public void onScrollChanged() {
                     View listView = styleLayout.getListViewRef();
                     if (listView instanceof ListView) {
                         ListView origin = (ListView) listView;
                         int lastVisiblePosition = origin.getLastVisiblePosition();
                         if (origin.getAdapter().getItemViewType(lastVisiblePosition) >= 0 && origin.getAdapter().getCount() >= lastVisiblePosition) {
                             if (styleLayout.hasVisibleFlagItem()) {
                                 if (findTypeTwoTab().tipView.getVisibility() == View.VISIBLE) {
                                     resetNewCount();
                                 }
                                 if (findTypeTwoTab().icon.getTag() != null) {
                                     int i = (int)findTypeTwoTab().icon.getTag();
                                     if (0 == i) {
                                         findTypeTwoTab().icon.setImageResource(R.drawable.detail_bottom_comment);
                                         findTypeTwoTab().icon.setTag(1);
                                     }
                                 }
                             } else {
                                 if (findTypeTwoTab().icon.getTag() != null) {
                                     int i = (int)findTypeTwoTab().icon.getTag();
                                     if (1 == i) {
                                         findTypeTwoTab().icon.setImageResource(R.drawable.tab_book_detail_comment);
                                         findTypeTwoTab().icon.setTag(0);
                                     }
                                 }
                             }
                         }
                     }
                 }
             };
         }

        if (hideTopBar) {
            if (topScrollListener == null) {
                topBar.applyTopbarBackground();
                // The fade listener is built once; scrolls past 10 pixels hide the share tip, and
                // bar opacity grows with the offset.
                topScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        int scrollOffset = getScrollOffset();
                        if (scrollOffset > 10) {
                            if (shareTipView != null && shareTipView.getVisibility() == View.VISIBLE)
                                setShareTipVisible(false);
                        }

                        int topBarHeight = topBar.getHeight();
                        float alpha = 0.0f;
                        if (0 != topBarHeight) {
                            //4倍顶部栏高度透明变化完成
                            float alphaSize = 4.0f * topBarHeight;
                            // For example a bar 120 pixels high gives alphaSize 480, so offset 240
                            // yields 0.5 and offset 600 is capped at 0.999; a bar not yet measured
                            // (height 0) stays at 0.
                            alpha = Math.max(Math.min(scrollOffset / alphaSize, 0.999F), 0);
                        }
                        topBar.setBarOpaque(alpha, true);
                    }
                };
            }
            // Added on every call with hideTopBar; init removes the fade listener first to avoid
            // stacking, and the tab listener sits on tab 1's tip observer, the one destroy removes
            // it from.
            topBar.getViewTreeObserver().addOnScrollChangedListener(topScrollListener);
            tabHolders[1].tipView.getViewTreeObserver().addOnScrollChangedListener(tabScrollListener);
        }
    }
}
