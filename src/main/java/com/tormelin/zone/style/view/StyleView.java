/*
 * Builds a tabbed block as a vertical shell holding a hidden top spacer, a top bar (tab group plus
 * two right-side buttons), a frame container of per-tab children, a load-more footer and a 2px
 * bottom divider. bindData stores the form source, clears old form views, flags readajax image
 * forms, sizes the form view array and rebuilds the top bar. Selecting a tab shows the matching
 * container child and, when it is a FormView, wires it with listeners, a state key and a per-tab
 * sub-bundle. Touches cache the item under the finger, so pressed state and clickability follow
 * it. The shared extras bundle carries the tab index, position and flags between methods, and
 * MoreListener feeds pagination state to the footer and the page loader.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.TabGroup;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.style.ExtendPagination;
import com.tormelin.zone.style.FormPageLoader;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adds tab, top-bar, touch and load-more handling on top of SuperStyleView, which supplies extras,
 * the listeners and the builder used here.
 */
public class StyleView extends SuperStyleView {
    private static final int TAB_TEXT_SIZE_DEFAULT = 18;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP when the finger lifts off the item it pressed;
     * isClickable returns it, and item clicks are forwarded only while it is true.
     */
    protected boolean touchActive;
    /**
     * When true, refreshTopBar returns without rebuilding anything; each bindData resets it to
     * false.
     */
    boolean skipTopBar;
    private StyleHelper.StyleFormSource data;
    /**
     * Indexed by tab index and walked by pause, resume, destroy and getFormView; set to null by
     * destroy and, when a builder is present, by clearForms.
     */
    private FormView[] formViews;

    private View topSpaceView;
    private FrameLayout tabContainer;
    private View topBarView;

    private View footerView;
    private TextView loadMoreText;
    private View loadMoreBar;

    /**
     * Combined with topPaddingViewWarp in updateTopDivider to size the top spacer.
     */
    private int topPadding;
    private int topPaddingViewWarp;

    private boolean newStyle = true;

    /**
     * Starts at the single-line dimension and is switched by buildTabItems to the taller dimension
     * when a caption carries a highlight flag; it also sets the tab height and the y offset in
     * findItemAt.
     */
    private int topBarHeight;
    private int tabTextSize;

    // 样式外层视图
    private View shellView;
    /**
     * Bottom divider line; its visibility is driven by setDriverVisibility.
     */
    private View driverView;
    private Context context;

    private SuperStyleView.DefaultStateListener layoutMoreListener;
    /**
     * Last pagination state reported by a form view; the loader callbacks compare against it by
     * identity, so results for an older state leave the footer alone.
     */
    private ExtendPagination currentState;
    private boolean viewPageDampingSupport;

    /**
     * Page loader for load-more requests; destroy cancels its pending work.
     */
    private FormPageLoader styleHelper;

    private StyleListView styleListView;
    /**
     * Item under the finger at ACTION_DOWN; it receives pressed changes in place of the children
     * and is cleared on release.
     */
    private View pressedView;

    /**
     * Delegates to the two-argument constructor, then stores the context; only this constructor
     * sets the context field.
     */
    public StyleView(Context context) {
        this(context, null);
        this.context = context;
    }

    public StyleView(Context context, AttributeSet attrs) {
        // Fields are set first, then the view tree is built and attached as this view's only added
        // child.
        super(context, attrs);

        initFields(context);
        initLayout(context);
    }

    private void setTabPadding(int leftPadding, int rightPadding) {
    }

    /**
     * A null alignment is treated as LEFT. Left and right keep the group at wrap-content width,
     * while center stretches it to the full bar width.
     */
    private void applyTabAlign(TabGroup group, NdDataConst.AlignType align) {
        if (group != null) {
            if (align == null || align == NdDataConst.AlignType.LEFT) {
                setGroupWidth(group, LayoutParams.WRAP_CONTENT);
                setTabPadding((int) getResources().getDimension(R.dimen.syt_padding_top_bar_left), 0);
            } else if (align == NdDataConst.AlignType.CENTER) {
                setGroupWidth(group, LayoutParams.MATCH_PARENT);
                setTabPadding(0, 0);
            } else if (align == NdDataConst.AlignType.RIGHT) {
                setGroupWidth(group, LayoutParams.WRAP_CONTENT);
                setTabPadding(-1, 1);
            }
        }
    }

    /**
     * Example: with count 5, only index 4 is the last.
     */
    @Override
    protected boolean isLastIndex(int index, int count) {
        return index == count - 1;
    }

    /**
     * Pressed state goes to the cached item instead of every child. On release the cache is
     * cleared first, so the list view is then given a null motion view.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        if (pressedView != null) {
            pressedView.setPressed(pressed);
            if (!pressed)
                pressedView = null;
        }

        if (styleListView != null)
            styleListView.setMotionView(pressedView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Masking drops the pointer-index bits, so multi-touch variants compare equal to the plain
        // actions.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // The item is looked up before each action is dispatched, so ACTION_UP can compare where
        // the finger lifted with where it went down.
        View view = findItemAt((int) event.getX(), (int) event.getY());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 按下根据对象缓存
                touchActive = true;
                // Releases a different item still shown pressed, so that only one item appears
                // pressed at a time.
                if (pressedView != null && pressedView != view && pressedView.isPressed())
                    pressedView.setPressed(false);

                pressedView = view;
                // Goes through dispatchSetPressed, which presses the item just cached.
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                // 抬起不在开始对象上，直接设置为成不可点状态
                if (pressedView != view)
                    touchActive = false;
                break;
        }

        // Click handling in the children runs here, after touchActive has been updated for this
        // gesture.
        boolean result = super.dispatchTouchEvent(event);

        // After the gesture ends or is cancelled the item is unpressed, whatever the children did
        // with the event.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pressedView != null)
                pressedView.setPressed(false);
        }

        return result;
    }

    /**
     * Tries the top bar first in raw coordinates. Otherwise y is shifted below the bar (skipped
     * when the bar is GONE) and passed to the visible container child. Example: y 150 with a 100px
     * bar gives 50 to the FormView, which resolves its own item; any other child is returned
     * whole.
     */
    @Override
    protected View findItemAt(int toX, int toY) {
        View result;
        result = super.findTouchedChild(topBarView, toX, toY);

        if (result == null) {
            if (topBarView != null && (topBarView.getVisibility() != View.GONE))
                toY -= topBarHeight;

            View visibleChild = findPressedChild();

            if (visibleChild != null) {
                if (visibleChild instanceof FormView)
                    result = ((FormView) visibleChild).findItemAt(toX, toY);
                else
                    result = visibleChild;
            }
        }

        return result;
    }

    /**
     * Clickability follows the last gesture rather than a clickable flag, so a tap that lifts off
     * its item is not treated as clickable.
     */
    @Override
    public boolean isClickable() {
        return touchActive;
    }

    private View findPressedChild() {
        View result = null;

        // Only the visible child is searched; when none is visible, no item is hit.
        if (tabContainer != null) {
            // onTabChanged leaves only the selected child VISIBLE, so the first visible child is
            // the current tab.
            for (int i = 0, size = tabContainer.getChildCount(); i < size; i++) {
                View child = tabContainer.getChildAt(i);
                if ((child.getVisibility() == View.VISIBLE)) {
                    result = child;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the saved tab index, or 0 without extras. While is_view_init is set and data is
     * bound, the index is resolved once through findFocusIndex and written back, and the flag is
     * cleared; while data is null the flag stays set for a later call.
     */
    private int getCurrentTabIndex() {
        int result = 0;

        if (extras != null) {
            result = extras.getInt("item_tabindex", 0);
            if (extras.getBoolean("is_view_init")) {
                if (data != null) {
                    result = data.findFocusIndex(result);
                    extras.putInt("item_tabindex", result);
                    extras.putBoolean("is_view_init", false);
                }
            }
        }

        return result;
    }

    /**
     * Example: a base key K and tab 2 give "K, tabIndex=2", so each tab keeps its own load state.
     */
    private String buildStateKey(int tabIndex) {
        return getStateKey() + ", " + "tabIndex=" + tabIndex;
    }

    /**
     * Returns 4 when the form has a new-tab caption and 0 otherwise. refreshTopBar ORs this with
     * the top label's result, and updateTopLabels tests the combined flags for 4 to show this
     * button. The click handler looks up the current form when clicked, not the form passed here.
     */
    private int bindNewTabButton(ProtocolData.PortalForm form) {
        int result = 0;
        if (form != null) {
            // The button lives inside the top bar built by initLayout, so this must run after
            // construction.
            TextView button = (TextView) topBarView.findViewById(R.id.top_new_label_right);
            button.setText(form.newTabButtonCaption);

            OnClickListener clickListener = new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    ProtocolData.PortalForm form = getCurrentForm();
                    if (form != null) {
                        if (styleClickListener != null) {
                            NdDataConst.FormStyle formStyle = NdDataConst.FormStyle.toFormStyle(form.style);
                            styleClickListener.onStyleClick(formStyle, form.newTabButtonAction, StyleView.this, extras);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

            button.setOnClickListener(clickListener);
            if (!TextUtils.isEmpty(form.newTabButtonCaption))
                result = 4;
        }
        return result;
    }

    /**
     * Returns 2 when the form has a tab-button caption and 0 otherwise; refreshTopBar uses a
     * nonzero result to keep the bar visible.
     */
    private int bindTopLabelButton(ProtocolData.PortalForm firstForm) {
        int result = 0;
        if (firstForm != null) {
            TextView button = (TextView) topBarView.findViewById(R.id.top_label_right);
            button.setText(firstForm.tabButtonCaption);

            OnClickListener clickListener = new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Clicks that AppUtils.isFrameEnabled rejects for this view are tracked and
                    // otherwise dropped.
                    if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    ProtocolData.PortalForm form = getCurrentForm();
                    if (form != null) {
                        // Actions whose passed-through text starts with ndaction:refresh are
                        // forwarded at once, skipping the extras changes below.
                        String param = ZoneConfig.passThrough(form.tabButtonAction);
                        if (param.indexOf("ndaction:refresh") == 0) {
                            if (styleClickListener != null)
                                styleClickListener.onStyleClick(NdDataConst.FormStyle.toFormStyle(form.style), form.tabButtonAction, StyleView.this, extras);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        if (styleClickListener != null) {
                            int tabIndex = -1;
                            int position;
                            int specifyType = 0;
                            // Before dispatch, extras are marked with data_chang 1 and the action
                            // URL, and specify_type is read; without extras the tab index stays -1
                            // and the specify branch is skipped.
                            if (extras != null) {
                                position = extras.getInt("item_position");
                                tabIndex = extras.getInt("item_tabindex");
                                extras.putInt("data_chang", 1);
                                extras.putString("url_data_chang", form.tabButtonAction);
                                specifyType = getIntValue("specify_type", 0);
                            }

                            // specify_type 1 is set by checkReadAjaxForms. The current tab's form
                            // view is passed the form's rowCol (4 when the form is null) to
                            // removeItems, its data is cached in extras when Serializable, and it
                            // reloads before the listener is called.
                            if (specifyType == 1) {
                                if (data != null && data.getForms() != null && data.getForms().size() > tabIndex) {
                                    ProtocolData.PortalForm currtent = data.getForms().get(tabIndex);
                                    int rowCol = currtent != null ? currtent.rowCol : 4;
                                    FormView formView = getFormView(tabIndex);
                                    if (formView != null) {
                                        formView.removeItems(rowCol);
                                        Object cacheData = formView.getData();
                                        if (cacheData != null && cacheData instanceof Serializable) {
                                            putSerializableExtra("data_cache", (Serializable) cacheData);
                                        }
                                        formView.reload(true);
                                    }
                                }
                                // These flags go into extras ahead of the click dispatch below,
                                // which receives the same bundle.
                                putIntExtra("data_opt", 1);
                                putBooleanExtra("is_request_layout", true);
                            }

                            styleClickListener.onStyleClick(NdDataConst.FormStyle.toFormStyle(form.style), form.tabButtonAction, StyleView.this, extras);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

            button.setOnClickListener(clickListener);
            if (!TextUtils.isEmpty(firstForm.tabButtonCaption))
                result = 2;
        }
        return result;
    }

    /**
     * Returns null when no data is bound, the list is empty or the index is past the end; for
     * example, index 3 with 3 forms gives null.
     */
    private ProtocolData.PortalForm getCurrentForm() {
        ProtocolData.PortalForm result = null;

        if (data != null) {
            int tabIndex = getCurrentTabIndex();
            ArrayList<ProtocolData.PortalForm> forms = data.getForms();
            if (forms != null) {
                int size = forms.size();
                if (size > 0 && tabIndex < size) {
                    result = forms.get(tabIndex);
                }
            }
        }
        return result;
    }

    /**
     * Expects data and extras to be present; refreshTopBar calls it only after its own null check
     * on data. Null or empty captions produce no tab.
     */
    private TabGroup.TabItem[] buildTabItems() {
        ArrayList<ProtocolData.PortalForm> forms = data.getForms();
        if (forms == null || forms.isEmpty()) {
            // 没有标签
            return null;
        }

        int size = forms.size();
        ArrayList<TabGroup.TabItem> items = new ArrayList<TabGroup.TabItem>(size);
        boolean initIndex;

        initIndex = extras.getBoolean("item_tabindex_query", false);
        for (int i = 0; i < size; i++) {
            ProtocolData.PortalForm form = data.getForms().get(i);
            if (form == null)
                continue;
            if (TextUtils.isEmpty(form.caption))
                continue;

            // A caption of two \r-separated parts whose second part is digits becomes a two-line
            // tab with a taller bar. Text size is (bar height − 2×14dp) / (2×scaledDensity); for
            // example, a 200px bar at density 2 gives (200 − 56) / 4 = 36.
            String[] captions = TextUtils.split(form.caption, "\r"); // 格式：头部名称 高亮标识
            if (captions != null && captions.length == 2 && !TextUtils.isEmpty(captions[1]) && TextUtils.isDigitsOnly(captions[1])) {
                topBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height_2);
                tabTextSize = (int) ((topBarHeight - (AppUtils.dpToPxInt(14) * 2)) / (getResources().getDisplayMetrics().scaledDensity * 2));
                CharSequence text = form.caption.replace("\r", "\n");
                // A flag other than "0" highlights the tab. The first highlighted tab becomes the
                // focus, and item_tabindex_query stops later rebuilds from moving it.
                if (!captions[1].equals("0")) {
                    text = ViewHelper.getHighlightedText(getContext(), text);
                    if (!initIndex) {
                        // 第一个高亮Tab作为焦点Tab
                        extras.putInt("item_tabindex", i);
                        extras.putBoolean("item_tabindex_query", true);
                        initIndex = true;
                    }
                }

                items.add(new TabGroup.TabItem(text));
            } else {
                // Each captioned form rewrites the height and text size, so the last one decides
                // them for the whole bar.
                topBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height);
                tabTextSize = TAB_TEXT_SIZE_DEFAULT;
                items.add(new TabGroup.TabItem(form.caption));
            }
        }
        // Null when every caption was skipped; setupTabGroup then returns at once and the tab bit
        // in refreshTopBar stays clear.
        TabGroup.TabItem[] res = null;
        if (!items.isEmpty()) {
            res = items.toArray(new TabGroup.TabItem[items.size()]);
        }
        return res;
    }

    /**
     * Cancels loader work, destroys each form view, then drops the array, so pause, resume and
     * getFormView find no forms afterwards.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (styleHelper != null)
            styleHelper.cancelAll();

        if (formViews != null && formViews.length > 0) {
            for (FormView formView : formViews) {
                if (formView != null)
                    formView.destroy();
            }

            formViews = null;
        }
    }

    public boolean isNewStyle() {
        return newStyle;
    }

    public void setNewStyle(boolean newStyle) {
        this.newStyle = newStyle;
    }

    /**
     * When a builder and forms exist, formViews is sized to the form count so getFormView and
     * getFormCount match the bound data; the tab container is returned in every case.
     */
    private View prepareFormViews(StyleHelper.StyleFormSource data) {
        if (data == null || styleBuilder == null)
            return tabContainer;

        ArrayList<ProtocolData.PortalForm> forms = data.getForms();
        if (forms == null || forms.isEmpty())
            return tabContainer;

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        int size = forms.size();
        int tabIndex = getCurrentTabIndex();

        formViews = new FormView[size];
        return tabContainer;
    }

    /**
     * 为条目视图设置单击事件
     */
    protected View setItemClick(View view, int position, int index, NdDataConst.FormStyle formStyle, ProtocolData.PortalItem_BaseStyle itemStyle) {
        return setItemClickWithArgs(view, position, index, formStyle, itemStyle, null);
    }

    /**
     * 为条目视图设置单击事件，单击时附带额外参数
     */
    protected View setItemClickWithArgs(final View view, int position, int index, final NdDataConst.FormStyle formStyle, final ProtocolData.PortalItem_BaseStyle itemStyle, final Bundle args) {
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Bundle bundle = new Bundle(extras);
                    if (args != null) {
                        bundle.putAll(args);
                    }
                    if (styleClickListener != null) {
                        if (itemStyle != null && touchActive) {
                            styleClickListener.onStyleClick(formStyle, PortalFormUtils.getItemHref(itemStyle), view, bundle);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        return view;
    }

    /**
     * Each tab's bundle is stored inside extras under getSubStateKey (index 1 gives "__STAB_1").
     * It is created on first use and reused afterwards, and each call refreshes its sub position,
     * sub tab index and item position. Returns null without extras.
     */
    public Bundle getSubBundle(int index) {
        Bundle result = null;
        if (extras != null) {
            String stateKey = getSubStateKey(index);
            Parcelable stateValue = extras.getParcelable(stateKey);
            if (stateValue != null)
                result = (Bundle) stateValue;
            if (result == null) {
                result = new Bundle();
                extras.putParcelable(stateKey, result);
            }

            result.putInt("item_sub_position", index);
            result.putInt("item_sub_tab_index", extras.getInt("item_sub_tab_index", 0));
            result.putInt("item_position", extras.getInt("item_position", 0));
        }
        return result;
    }

    public String getSubStateKey(int index) {
        return "__STAB_" + index;
    }

    /**
     * Null input hides the shell and keeps the previous data. The data is stored before the steps
     * below because each one reads this.data; the form views are prepared before the top bar,
     * whose tab selection configures them.
     */
    public void bindData(StyleHelper.StyleFormSource data) {
        if (data == null) {
            setShellViewVisibility(View.GONE);
            return;
        }

        this.data = data;
        clearForms();

        skipTopBar = false;
        checkReadAjaxForms();
        prepareFormViews(this.data);
        refreshTopBar(this.data);
        updateTopDivider();

        // Marks the first bind as done, so isFirstShow reports false from then on.
        putBooleanExtra("is_styleview_frist", false);
    }

    /**
     * True rebinds the stored data through bindData (null data hides the shell); false only
     * refreshes the top spacer and requests a layout.
     */
    public void refreshView(boolean updateData) {
        if (updateData) {
            bindData(data);
        } else {
            updateTopDivider();
            super.requestLayout();
        }
    }

    /**
     * False without data, forms or extras, or when the saved index is out of range. Otherwise
     * true, except for a button-widget form whose mock type is DETAIL_RPRCO; a null form counts as
     * visible.
     */
    public boolean isDriverVisible(StyleHelper.StyleFormSource data, Bundle extras) {
        boolean result = false;
        if (data != null && data.getForms() != null && !data.getForms().isEmpty() && extras != null) {
            int tabIndex = extras.getInt("item_tabindex", 0);
            if (data.getForms().size() > tabIndex) {
                ProtocolData.PortalForm config = data.getForms().get(tabIndex);
                result = config == null || config.style != NdDataConst.FormStyle.OPT_WIDGET_BUTTON.value || StyleHelper.getMockType(config) != NdDataConst.MockType.DETAIL_RPRCO;
            }
        }
        return result;
    }

    /**
     * The spacer appears only when item_position is 0, with height topPadding − 3dp +
     * topPaddingViewWarp. Example: topPadding 30px, 3dp = 6px at density 2 and warp 10 give 34px.
     */
    private void updateTopDivider() {
        if (topSpaceView != null) {
            boolean isTop = false;
            if (extras != null) {
                isTop = extras.getInt("item_position", -1) == 0;
            }

            int visible = (isTop ? View.VISIBLE : View.GONE);
            if (isTop) {
                ViewGroup.LayoutParams params = topSpaceView.getLayoutParams();
                int height = topPadding - AppUtils.dpToPxInt(3) + topPaddingViewWarp;
                if (params != null) {
                    if (params.height != height) {
                        params.height = height;
                    }
                }
            }
            topSpaceView.setVisibility(visible);
        }
    }

    // 显示、隐藏更多标签
    private void updateTopLabels(TabGroup group, NdDataConst.AlignType align, int newTabStyle) {
        if (group != null) {
            // The new-tab button shows only for nonzero flags that ShowRightLabel.is accepts for
            // 4.
            boolean showNew = newTabStyle != 0 && NdDataConst.ShowRightLabel.is(newTabStyle, 4);

            // Left shows the right label and spacer. Center hides the label and gives the group
            // weight 1 only when the new-tab button shows, hiding the spacer. Right hides the
            // label. The divider and new-tab button follow showNew in all three cases.
            if (align == null || align == NdDataConst.AlignType.LEFT) {
                topBarView.findViewById(R.id.top_label_right).setVisibility(View.VISIBLE);
                topBarView.findViewById(R.id.space).setVisibility(View.VISIBLE);
                setGroupWeight(group, 0);
            } else if (align == NdDataConst.AlignType.CENTER) {
                topBarView.findViewById(R.id.top_label_right).setVisibility(View.GONE);
                topBarView.findViewById(R.id.space).setVisibility(showNew ? View.GONE : View.VISIBLE);
                setGroupWeight(group, showNew ? 1 : 0);
            } else if (align == NdDataConst.AlignType.RIGHT) {
                topBarView.findViewById(R.id.top_label_right).setVisibility(View.GONE);
                topBarView.findViewById(R.id.space).setVisibility(View.VISIBLE);
                setGroupWeight(group, 0);
            }

            topBarView.findViewById(R.id.divider).setVisibility(showNew ? View.VISIBLE : View.GONE);
            topBarView.findViewById(R.id.top_new_label_right).setVisibility(showNew ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A visible bar pulls the container up by 4dp with a negative top margin; a hidden bar resets
     * the margin to 0.
     */
    private void updateTabMargin(boolean isHide) {
        if (tabContainer != null) {
            ViewGroup.LayoutParams params = tabContainer.getLayoutParams();
            if (params != null && params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).topMargin = isHide ? 0 : AppUtils.dpToPxInt(-4);
                tabContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Only LinearLayout params are changed, and setLayoutParams is not called, so the new weight
     * takes effect on the next layout pass.
     */
    private void setGroupWeight(TabGroup group, int weight) {
        if (group != null) {
            ViewGroup.LayoutParams params = group.getLayoutParams();
            if (params != null && params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).weight = weight;
            }
        }
    }

    /**
     * As with setGroupWeight, the width change waits for the next layout pass and ignores other
     * parameter types.
     */
    private void setGroupWidth(TabGroup group, int width) {
        if (group != null) {
            ViewGroup.LayoutParams params = group.getLayoutParams();
            if (params != null && params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).width = width;
            }
        }
    }

    /**
     * Returns null when no array exists or the index is past its end.
     */
    public FormView getFormView(int tabIndex) {
        return formViews != null && tabIndex < formViews.length ? formViews[tabIndex] : null;
    }

    public int getFormCount() {
        return formViews == null ? 0 : formViews.length;
    }

    public StyleHelper.StyleFormSource getData() {
        return data;
    }

    public View getShellView() {
        return shellView;
    }

    /**
     * Returns the StyleLayout that holds the list view, not this view's own parent.
     */
    public StyleLayout getStyleLayout() {
        ListView listView = styleListView;
        if (listView != null) {
            ViewParent parent = listView.getParent();
            if (parent != null && parent instanceof StyleLayout)
                return (StyleLayout) parent;
        }
        return null;
    }

    public StyleListView getStyleListView() {
        return styleListView;
    }

    public void setStyleListView(StyleListView styleListView) {
        this.styleListView = styleListView;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    /**
     * The argument is a visibility constant, such as View.GONE.
     */
    public void setShellViewVisibility(int view) {
        if (shellView != null)
            shellView.setVisibility(view);
    }

    public void setDriverVisibility(StyleHelper.StyleFormSource data, Bundle extras) {
        if (driverView != null)
            driverView.setVisibility(isDriverVisible(data, extras) ? VISIBLE : GONE);
    }

    public void setDriverVisibility(int visibility) {
        if (driverView != null)
            driverView.setVisibility(visibility);
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setTopPaddingViewWarp(int topPaddingViewWarp) {
        this.topPaddingViewWarp = topPaddingViewWarp;
    }

    @Override
    public void setVisibility(int visibility) {
        // Skips the call when the visibility is unchanged.
        if (getVisibility() != visibility)
            super.setVisibility(visibility);
    }

    @Override
    public void notifyParentLayout() {
        ViewParent parent = getParent();
        if (parent == null)
            return;
        // Only a StyleLayout parent is told to refresh its adapter; any other parent gets no
        // notice.
        if (parent instanceof StyleLayout) {
            ((StyleLayout) parent).notifyAdapterChanged();
        }
    }

    @Override
    public void pause() {
        // Forwards the pause to every live form view.
        super.pause();
        if (formViews != null && formViews.length > 0) {
            for (FormView currForm : formViews) {
                if (currForm != null)
                    currForm.pause();
            }
        }
    }

    @Override
    public void resume() {
        // Forwards the resume to every live form view.
        super.resume();
        if (formViews != null && formViews.length > 0) {
            for (FormView currForm : formViews) {
                if (currForm != null)
                    currForm.resume();
            }
        }
    }

    /**
     * Empties the container without requesting a layout. Listeners are detached from every form
     * view in all cases, but form views are destroyed and the array dropped only when a builder
     * exists; without one, the old views stay in the array with their listeners removed.
     */
    public void clearForms() {
        if (tabContainer != null) {
            tabContainer.removeAllViewsInLayout();
        }

        if (formViews != null) {
            for (int i = 0, len = formViews.length; i < len; i++) {
                // 预先清空对像关系
                FormView formView = formViews[i];
                if (formView != null) {
                    formView.setOnStyleViewMoreListener(null);
                    formView.setOnStyleLayoutMoreListener(null);
                }
            }
        }

        if (styleBuilder != null) {
            if (formViews != null) {
                for (int i = 0, len = formViews.length; i < len; i++) {
                    FormView formView = formViews[i];
                    if (formView != null) {
                        formView.destroy();
                    }
                }

                formViews = null;
            }
        }
    }

    /**
     * For TOP_IMG forms whose tab action parses to a readajax action (case-insensitive),
     * recordCount is set to 4 and specify_type to 1. bindTopLabelButton later reads that flag to
     * reload the tab in place.
     */
    private void checkReadAjaxForms() {
        if (data == null || data.getForms() == null || data.getForms().isEmpty())
            return;

        for (ProtocolData.PortalForm form : data.getForms()) {
            if (form == null) continue;
            if (form.style == NdDataConst.FormStyle.TOP_IMG.value) {
                if (TextUtils.isEmpty(form.tabButtonAction))
                    continue;

                NdAction.ActionData actionData = NdAction.ActionData.parse(form.tabButtonAction);
                if (actionData == null)
                    continue;

                if ("readajax".equalsIgnoreCase(actionData.getAction())) {
                    form.recordCount = 4;
                    putIntExtra("specify_type", 1);
                    putIntExtra("specify_type", 1);
                }
            }
        }
    }

    /**
     * 设置加载更多控件状态
     * 需要隐藏或显示时，统一从这里控制
     */
    private void updateLoadMoreState(ExtendPagination state) {
        if (state != null) {
            if (state.isSpecify) {

                if (loadMoreText != null)
                    loadMoreText.setText(R.string.style_read_more);

                if (footerView != null)
                    footerView.setVisibility(View.VISIBLE);
            } else {
                if (loadMoreText != null)
                    loadMoreText.setText(R.string.style_load_more);

                if (state.pageIndex * state.pageSize >= state.recordNum) {
                    if (footerView != null)
                        footerView.setVisibility(View.GONE);
                } else {
                    if (footerView != null)
                        footerView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (footerView != null)
                footerView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载更多控件状态控制
     */
    private void setLoadMoreEnabled(boolean enabled) {
        if (loadMoreText != null) {
            loadMoreText.setOnClickListener(enabled ? loadMoreClickListener : null);
        }
    }

    /**
     * Sets single-line defaults; buildTabItems may change them later.
     */
    private void initFields(Context context) {
        styleHelper = FormPageLoader.create();
        topBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height);
        tabTextSize = TAB_TEXT_SIZE_DEFAULT;
    }

    /**
     * The children stack in order: a 10dp spacer hidden until updateTopDivider, the top bar, the
     * tab container, the footer and a 2px divider. findItemAt's y offset relies on the bar sitting
     * above the container.
     */
    private void initLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // 外壳视图
        this.shellView = linearLayout;

        LinearLayout.LayoutParams params = null;
        LinearLayout.LayoutParams linearLayoutParams = null;

        // 上空余
        topSpaceView = new FrameLayout(getContext());
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPxInt(10));
        linearLayout.addView(topSpaceView, linearLayoutParams);
        topSpaceView.setVisibility(GONE);

        // 第一栏栏目
        View tabView = View.inflate(getContext(), R.layout.style_panel_top_bar, null);
        topBarView = tabView;
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(topBarView, linearLayoutParams);

        // 表栏目容器
        tabContainer = new FrameLayout(context);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(tabContainer, params);

        footerView = View.inflate(getContext(), R.layout.style_footer, null);

        loadMoreText = (TextView) footerView.findViewById(R.id.btn_load_more);
        loadMoreBar = footerView.findViewById(R.id.bar_load_more);

        linearLayout.addView(
                footerView,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        );

        // 底部分隔线
        driverView = new FrameLayout(context);
        driverView.setBackgroundResource(R.drawable.line_rank_style_repeat);

        linearLayout.addView(
                driverView,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2)
        );

        addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * onPrepare saves the index about to be chosen in extras and hands the bundle to
     * itemStateListener before the tab switch happens.
     */
    private TabGroup.OnTabChangeListener tabChangeListener = new TabGroup.OnTabChangeListener() {
        @Override
        public void onPrepare(int prepareIndex) {
            if (extras != null)
                extras.putInt("item_tabindex", prepareIndex);

            if (itemStateListener != null) {
                itemStateListener.onExtrasChanged(extras);
            }
        }

        @Override
        public void onTabChanged(TabGroup group, int checkIndex) {
            if (tabContainer == null) return;
            int size = tabContainer.getChildCount();
            if (size <= checkIndex) return;

            for (int i = 0; i < size; i++) {
                View child = tabContainer.getChildAt(i);
                if (child == null) continue;
                if (i == checkIndex) {
                    child.setVisibility(VISIBLE);

                    if (child instanceof FormView) {
                        FormView formView = (FormView) child;
                        formView.setCurTabIndex(checkIndex);

                        // The view's bound data is reset before it is reconfigured and given the
                        // form by setData below.
                        formView.onDataBound(null, null);
                        ProtocolData.PortalForm form = data.getForms().get(checkIndex);

                        formView.setStyleView(StyleView.this);
                        // 表标签位置索引
                        formView.setTabIndex(i);
                        formView.setCurTabIndex(checkIndex);
                        // 是否有更多按钮
                        formView.setHasNext(hasNext);
                        // 表样式
                        formView.setModelCode(modelCode);
                        // 是否只显示首个表
                        formView.setOnlyOne(onlyOne && size == 1);
                        // 加载状态保存对象
                        formView.setStateKey(buildStateKey(i));

                        formView.setStyleViewBuilder(styleBuilder);
                        formView.setDataPullover(dataPullover);
                        formView.setDrawablePullover(drawablePullover);

                        formView.setOnStyleClickListener(styleClickListener);
                        formView.setOnItemStateChangedListener(itemStateListener);
                        formView.setOnStyleViewMoreListener(new MoreListener());
                        formView.setOnStyleLayoutMoreListener(layoutMoreListener);

                        formView.setArguments(arguments);

                        // 对扩展参数进行缺省值处理
                        Bundle extras = getSubBundle(i);
                        // 搜索栏显隐判断
                        boolean searchFilter = !TextUtils.isEmpty(form.caption) && form.caption.contains("\r");
                        extras.putBoolean("search_filter", searchFilter);

                        formView.ensureExtras(extras);
                        // A fresh bundle each time carries the list index and the damping flag
                        // into setData.
                        Bundle initExtras = new Bundle();
                        initExtras.putInt("item_list_index", i);
                        initExtras.putBoolean("view_page_support_damping", viewPageDampingSupport);
                        formView.setData(form, initExtras);

                        formView.setVisibility(VISIBLE);
                    }
                } else {
                    // Hidden children are still told the current tab index.
                    child.setVisibility(GONE);
                    if (child instanceof FormView) {
                        FormView formView = (FormView) child;
                        formView.setCurTabIndex(checkIndex);
                    }
                }
            }
        }
    };

    /**
     * Repeated taps on the selected tab have no effect.
     */
    private TabGroup.OnTabClickAgainListener tabClickAgainListener = new TabGroup.OnTabClickAgainListener() {
        @Override
        public void onClickAgain(TabGroup group, int clickIndex) {

        }
    };

    /**
     * Does nothing without items, so the group keeps its previous tabs. Sound effects are turned
     * off during setup so the programmatic selection makes no click sound.
     */
    public void setupTabGroup(TabGroup group, TabGroup.TabItem[] items, int checkIndex, TabGroup.OnTabChangeListener changeListener, TabGroup.OnTabClickAgainListener clickListener) {
        if (group == null
                || items == null
                || items.length <= 0)
            return;

        group.setTabs(items);

        boolean enable = group.isSoundEffectsEnabled();
        if (enable)
            group.setSoundEffectsEnabled(false);

        group.setTabDividerResource(R.drawable.title_center_separator, 2);
        group.setTabTextSize(tabTextSize);
        group.setTabTextStyle(TabGroup.TextStyle.NORMAL);
        group.setTabTitleColorStateList(getResources().getColorStateList(R.color.uniform_light_gray_black_selector));
        group.setTabBackgroundResource(R.drawable.title_selector);
        // Each tab takes the bar height computed in buildTabItems.
        group.setTabParams(LayoutParams.WRAP_CONTENT, topBarHeight, 1);
        int padding = AppUtils.dpToPxInt(8);
        group.setTabPadding(padding, -1, padding, -1);

        group.setOnTabChangeListener(changeListener);
        group.setClickAgainListener(clickListener);

        // An out-of-range index falls back to the first tab; for example, 5 with 3 items becomes
        // 0.
        if (checkIndex >= items.length || checkIndex < 0) {
            checkIndex = 0;
        }

        group.setSelectedTabIndex(checkIndex, false);
        if (enable)
            group.setSoundEffectsEnabled(true); // 还原原有的音效设置

    }

    /**
     * 刷新TopBar内容
     */
    public View refreshTopBar(StyleHelper.StyleFormSource data) {
        if (skipTopBar || topBarView == null)
            return topBarView;

        if (data == null) {
            return topBarView;
        }

        // Tab items are built before the current form is read, because building can write the
        // first highlighted tab into item_tabindex.
        TabGroup.TabItem[] items = buildTabItems();
        ProtocolData.PortalForm currentForm = getCurrentForm();

        // 顶部右侧按钮
        int topLabel = bindTopLabelButton(currentForm);
        int newTabLabel = bindNewTabButton(currentForm);

        int visibility = 0;
        visibility |= (items != null && items.length > 0) ? 16 : 0;
        visibility |= (topLabel != 0) || (newTabLabel != 0) ? 1 : 0;

        TabGroup group = (TabGroup) topBarView.findViewById(R.id.top_bar_group);
        // Applies the height that buildTabItems may have just changed.
        ViewGroup.LayoutParams layoutParams = topBarView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = topBarHeight;
            topBarView.setLayoutParams(layoutParams);
        }
        setupTabGroup(group, items, getCurrentTabIndex(), tabChangeListener, tabClickAgainListener);
        applyTabAlign(group, currentForm == null ? NdDataConst.AlignType.LEFT : NdDataConst.AlignType.toAlignType(currentForm.align));
        updateTopLabels(group, currentForm == null ? NdDataConst.AlignType.LEFT : NdDataConst.AlignType.toAlignType(currentForm.align), topLabel | newTabLabel);
        topBarView.setVisibility(visibility == 0 ? View.GONE : View.VISIBLE);
        updateTabMargin(visibility == 0);

        return topBarView;
    }

    public void setOnStyleLayoutMoreListener(SuperStyleView.DefaultStateListener listener) {
        this.layoutMoreListener = listener;
    }

    public void setViewPageDampingSupport(boolean viewPageDampingSupport) {
        this.viewPageDampingSupport = viewPageDampingSupport;
    }

    public boolean isTopBarVisible() {
        return topBarView != null && topBarView.getVisibility() == VISIBLE;
    }

    public boolean isFirstShow() {
        // True until the first bindData clears the flag.
        return getBooleanExtra("is_styleview_frist", false);
    }

    /**
     * A specified state forwards listButtonAction with no style or extras. Otherwise the progress
     * bar replaces the text, and the next page loads only while pageIndex × pageSize < recordNum;
     * dataListener restores the text afterwards.
     */
    private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ExtendPagination state = currentState;
            if (state != null) {
                if (state.isSpecify) {
                    String url = state.listButtonAction;
                    if (styleClickListener != null) {
                        styleClickListener.onStyleClick(null, url, v, null);
                    }
                } else {
                    if (loadMoreBar != null)
                        loadMoreBar.setVisibility(View.VISIBLE);

                    if (loadMoreText != null)
                        loadMoreText.setVisibility(View.INVISIBLE);

                    if (state.pageIndex * state.pageSize < state.recordNum) {
                        if (styleHelper != null)
                            styleHelper.load(dataPullover, state, dataListener);
                    }
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * A failure always shows the network toast, but the footer controls are restored only when the
     * failed state is still current.
     */
    private FormPageLoader.FormLoadListener dataListener = new FormPageLoader.FormLoadListener() {
        @Override
        public void onFailure(ExtendPagination state) {
            ToastHelper.queueShortRes(R.string.network_error);

            if (state == currentState) {
                if (loadMoreBar != null)
                    loadMoreBar.setVisibility(View.INVISIBLE);

                if (loadMoreText != null)
                    loadMoreText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(ExtendPagination state, ProtocolData.PortalForm form) {
            // The footer is updated only for the current state, so a late result from a replaced
            // form is ignored.
            if (state == currentState) {
                if (loadMoreBar != null)
                    loadMoreBar.setVisibility(View.INVISIBLE);

                if (loadMoreText != null)
                    loadMoreText.setVisibility(View.VISIBLE);

                updateLoadMoreState(state);

            }
        }
    };

    /**
     * onTabChanged gives each shown form view a new instance. A reported state becomes
     * currentState and drives the footer, and a toggle attaches or detaches the load-more click.
     */
    private class MoreListener implements SuperStyleView.FormStateListener {
        @Override
        public void onState(ExtendPagination state) {
            currentState = state;
            updateLoadMoreState(currentState);
        }

        @Override
        public void onToggle(boolean enabled) {
            setLoadMoreEnabled(enabled);
        }
    }

}
