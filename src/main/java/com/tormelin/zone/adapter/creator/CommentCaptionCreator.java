/*
 * Builds and binds a list row that shows up to six comment tabs, a loading spinner and a caption
 * bar with an optional action button. getView creates the views once per row and keeps them in a
 * CaptionHolder. bindData turns the form's children into tabs, selects the stored tab index and
 * starts loading that tab's comments. Selecting a tab stores the index in the shared form and
 * fetches the tab's comment sub-form through a readcomment action and a signed 8001 request,
 * unless one is already attached, then asks the adapter to regroup. bindCaption shows the caption,
 * subcaption and button of the selected tab's sub-form, and a button click starts that sub-form's
 * tab action.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import changdu.android.support.v7.widget.LinearLayoutCompat;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.view.TabGroup;
import com.tormelin.ui.util.SpannableUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ActivityUtils;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.FormDataAdapter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.ReadCommentNdAction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/**
 * Keeps the last bound FormChildItem in the inherited item field, which bindData compares and
 * replaces and the load error path refreshes.
 */
public class CommentCaptionCreator extends CommentCreator {

    public static final String TAG = "com.tormelin.zone.adapter.creator.a0";

    /**
     * Text size handed to TabGroup; bindData recomputes it while building each tab, and the value
     * set for the last tab built is the one applied to all tabs.
     */
    private int tabTextSize;
    /**
     * Pixel height of the tab bar chosen per tab: the two-line bar height for captions with a
     * numeric second part, otherwise the single-line height; it feeds the text size calculation.
     */
    private int textHeightPx;

    /**
     * Default tab text size
     */
    private static final int DEFAULT_TEXT_SIZE = 15;

    // Click listener
    private View.OnClickListener captionClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The button's tag holds the bound FormChildItem, set in bindCaption only for
            // clickable comment types; the selected tab's sub-form supplies the action, and its
            // commentType is written to data.creator.position before dispatch.
            FormChildItem data = (FormChildItem) v.getTag();
            ProtocolData.PortalForm subForm = getSubForm(data);
            // The style value is passed on as a string restype, "0" when the style is absent.
            int oldPandaRestype = data.getStyleInt("data_old_panda_restype", 0);
            String restype = oldPandaRestype + "";
            data.creator.position = subForm.commentType;
            Activity activity = ActivityUtils.getActivity(v);
            // Dispatch needs an Activity; when the view has none, the click starts nothing but is
            // still reported to the analytics helper.
            if (activity != null) {
                NdActionDispatcher.startReaduserdo(activity, subForm.tabButtonAction, restype, null, data.creator);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    // Tab listener
    private TabGroup.OnTabChangeListener tabChangeListener = new TabGroup.OnTabChangeListener() {

        @Override
        public void onTabChanged(TabGroup parent, int selectedId) {
            boolean indexChanged = false;
            // The item and holder come from the tags that bindData sets before it registers this
            // listener.
            FormChildItem data = (FormChildItem) parent.getTag(R.id.style_form_data);
            CaptionHolder holder = (CaptionHolder) parent.getTag(R.id.style_view_holder);

            if (null != data) {
                // The selected index lives in the shared form, so getSubForm and later binds
                // follow the new tab.
                if (data.form.index != selectedId) {
                    indexChanged = true;
                    data.form.index = selectedId;
                }

                // Load comment list
                loadCommentForTab(data, selectedId, holder);

                // Regrouping is requested only on a real change; reselecting the same tab still
                // reaches loadCommentForTab, which fetches only while that tab has no sub-form.
                if (indexChanged) {
                    data.itemListener.group();
                }
            }
        }

        @Override
        public void onPrepare(int id) {

        }
    };

    /**
     * Fetches comments for one tab only when its Style7 entry has no sub-form yet and its href
     * parses to a readcomment action; a loaded sub-form stays on the entry, so later selections
     * reuse it without a request.
     */
    private void loadCommentForTab(final FormChildItem data, final int currentIndex,
            final CaptionHolder holder) {
        ProtocolData.PortalItem_Style7 item = (ProtocolData.PortalItem_Style7) data.form.dataItemList
                .get(currentIndex);
        if (item.subForm == null) {
            NdAction.ActionData action = NdAction.ActionData.parse(item.href);
            if (action != null && "readcomment".equals(action.getAction())) {
                loadComments(holder, data.dataSource, item, currentIndex, data.itemListener);
            }
        }
    }

    /**
     * Get comment data from the server
     */
    private void loadComments(final CaptionHolder holder, final NetDataManager dataSource,
            final ProtocolData.PortalItem_Style7 item, final int currentIndex,
            final FormDataAdapter itemListener) {

        // The spinner is shown before the request starts and is hidden again in onError and
        // onPulled.
        holder.loadingLayout.setVisibility(View.VISIBLE);
        // After 50 ms a synthetic ACTION_CANCEL is sent to the inherited listView, ending any
        // touch gesture it is tracking; the event is recycled after dispatch because obtain takes
        // it from a pool.
        holder.loadingLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0);
                listView.dispatchTouchEvent(event);
                event.recycle();
            }
        }, 50);

        // The readcomment action is resolved through a callback that receives the protocol type
        // and the parsed action; the callback always returns true, including when the action or
        // data source is null.
        NdActionDispatcher.startReadComment(item.href, new ReadCommentNdAction.CommentCallback() {

            @Override
            public boolean onComment(int procotolType, NdAction.ActionData action) {
                if (null != action) {
                    if (null != dataSource) {
                        // The tab index travels in DataResult.flag, so onPulled can drop a response
                        // that arrives after another tab was selected.
                        dataSource.pullData(DataSourceType.ACT, procotolType, UrlUtils.signUrl(action.getUrl()),
                                ProtocolData.Response_8001.class,
                                new DataResult(currentIndex), null,
                                new DataListener<ProtocolData.Response_8001>() {

                                    @Override
                                    public void onError(int protocolType, int resultCode, DataResult extData) {
                                        // On error the spinner is hidden and the creator's
                                        // currently bound item is refreshed, which may be a
                                        // different item than the one that started this load.
                                        holder.loadingLayout.setVisibility(View.GONE);

                                        CommentCaptionCreator.this.item.refresh();
                                    }

                                    @Override
                                    public void onException(int protocolType, int resultCode,
                                            DataResult extData, Throwable e) {
                                        // Exceptions are forwarded to the shared helper rather
                                        // than handled here.
                                        DataListenerHelper.notifyException(this, protocolType,
                                                resultCode, extData, e);
                                    }

                                    @Override
                                    public void onPulled(int protocolType,
                                            ProtocolData.Response_8001 response, DataResult extData) {
                                        holder.loadingLayout.setVisibility(View.GONE);
                                        // Any result state other than 10000 shows the server's
                                        // message as a toast and leaves the sub-form unset, so
                                        // selecting the tab again retries the load.
                                        if (10000 != response.resultState) {
                                            ToastHelper.showShortText(response.errMsg);
                                            return;
                                        }

                                        if ((null != extData && currentIndex != extData.flag) ||
                                                null == response || null == response.formList) {
                                            return; // This callback data is not for current tab
                                        }

                                        int len = response.formList.size();
                                        String commentType = null != action ? action
                                                .getParam("comment_type") : "0";
                                        for (int i = 0; i < len; i++) {
                                            item.subForm = response.formList
                                                    .get(i);
                                            // The comment type is read from the action's
                                            // comment_type parameter; bindCaption uses it to pick
                                            // the button's text, icon, colors and clickability,
                                            // and group() notifies the adapter of the new
                                            // sub-form.
                                            item.subForm.commentType = NumberParser
                                                    .parseInt(commentType);
                                            itemListener.group();
                                        }
                                    }
                                }, false);

                    }
                }
                return true;
            }
        });
    }

    // Bind caption data
    private void bindCaption(Context context, CaptionHolder holder, FormChildItem data) {
        // When the selected tab has no sub-form, the whole caption bar is hidden and nothing else
        // is bound.
        ProtocolData.PortalForm subForm = getSubForm(data);
        boolean hasSubForm = null != subForm;
        holder.container.setVisibility(hasSubForm ? View.VISIBLE : View.GONE);

        if (hasSubForm) {
            holder.caption.setText(subForm.caption);

            boolean hasSubCaption = !TextUtils.isEmpty(subForm.subCaption);
            holder.subCaption.setVisibility(hasSubCaption ? View.VISIBLE : View.GONE);
            if (hasSubCaption) {
                holder.subCaption.setText(subForm.subCaption);
            }

            int commentType = subForm.commentType;
            // Type 3 shows the button even without caption text, using a fixed string resource,
            // its own background and gray text with no icon.
            final boolean hasTabButtonCaption = !TextUtils.isEmpty(subForm.tabButtonCaption)
                    || 3 == commentType;
            holder.tabButtonCaption.setVisibility(hasTabButtonCaption ? View.VISIBLE : View.GONE);
            if (hasTabButtonCaption) {
                holder.tabButtonCaption
                        .setText(3 == commentType ?
                                context.getText(R.string.caption_note) :
                                subForm.tabButtonCaption);
                holder.tabButtonCaption.setBackgroundResource(3 == commentType ?
                        R.drawable.caption_yuepiao_bg : R.drawable.btn_caption_selector);
                Drawable leftDrawable = null;
                // The text color is reset first because a recycled holder may still carry the gray
                // color from an earlier type 3 bind.
                holder.tabButtonCaption.setTextColor(holder.defaultButtonColors);
                if (1 == commentType) {// 评论
                    leftDrawable = context.getResources().getDrawable(R.drawable.caption_comment);
                } else if (2 == commentType) { // 打赏
                    leftDrawable = context.getResources().getDrawable(R.drawable.caption_reward);
                } else if (3 == commentType) {
                    holder.tabButtonCaption.setTextColor(context.getResources()
                            .getColorStateList(R.color.uniform_light_gray));
                } else if (4 == commentType) { // 礼物
                    leftDrawable = context.getResources().getDrawable(R.drawable.caption_gift);
                } else if (5 == commentType) { // 催更
                    leftDrawable = context.getResources().getDrawable(R.drawable.caption_cuigeng);
                } else if (6 == commentType) {
                    leftDrawable = context.getResources().getDrawable(R.drawable.caption_gift);
                }

                if (null != leftDrawable) {
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its intrinsic size first.
                    leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
                            leftDrawable.getIntrinsicHeight());
                    holder.tabButtonCaption.setCompoundDrawablePadding(AppUtils.dpToPxInt(1));
                }
                // Passing null here clears an icon left over from an earlier bind of a type
                // without an icon.
                holder.tabButtonCaption.setCompoundDrawables(leftDrawable, null, null, null);

                // Only types 1, 2, 4, 5 and 6 get the click listener, with the item in the tag;
                // every other type, including 3, drops the listener and tag and is made
                // non-clickable.
                if (1 == commentType || 2 == commentType || 4 == commentType || 5 == commentType
                        || 6 == commentType) {
                    holder.tabButtonCaption.setOnClickListener(captionClickListener);
                    holder.tabButtonCaption.setTag(data);
                } else {
                    holder.tabButtonCaption.setOnClickListener(null);
                    holder.tabButtonCaption.setClickable(false);
                    holder.tabButtonCaption.setTag(null);
                }
            }
        }
    }

    @Override
    public View getView(Context context, IDrawablePullover dpProvider, FormChildItem item,
            View convertView, ViewGroup parent) {
        CaptionHolder holder = null;
        // A row view is built only when the list passes no convertView; otherwise the holder
        // stored as the view's tag is reused.
        if (null == convertView) {
            LinearLayoutCompat layout = new LinearLayoutCompat(context);
            convertView = layout;
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);

            TabGroup tabGroup = new TabGroup(context);
            int px = AppUtils.dpToPxInt(8);
            tabGroup.setTabPadding(px, -1, px, -1);
            layout.addView(tabGroup);

            // Loading layout
            FrameLayout loadingLayout = new FrameLayout(context);

            ProgressBar loadingProgressBar = new ProgressBar(context);
            loadingProgressBar.setIndeterminateDrawable(
                    context.getResources().getDrawable(R.drawable.tag_scroll_loading));
            loadingProgressBar
                    .setBackgroundResource(R.drawable.tag_loading_bg);
            int dimen = (int) context.getResources().getDimension(R.dimen.loading_wh);
            // The spinner is a centred square sized by the loading_wh dimension, and the frame's
            // minimum height adds 20 dp to it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dimen, dimen);
            params.gravity = Gravity.CENTER;
            loadingLayout.addView(loadingProgressBar, params);

            loadingLayout.setMinimumHeight(dimen + AppUtils.dpToPxInt(20));

            layout.addView(loadingLayout);

            // Caption text
            View captionLayout = View.inflate(context, R.layout.layout_comment_caption, null);
            layout.addView(captionLayout);

            // Config ViewHolder
            holder = new CaptionHolder();
            holder.container = captionLayout;
            holder.caption = (TextView) captionLayout.findViewById(R.id.caption);
            holder.subCaption = (TextView) captionLayout.findViewById(R.id.subCaption);
            holder.tabButtonCaption = (TextView) captionLayout.findViewById(R.id.tabBtnCaption);
            holder.defaultButtonColors = holder.tabButtonCaption.getTextColors();
            holder.tabGroup = tabGroup;
            holder.loadingLayout = loadingLayout;

            // The caption bar and spinner start hidden; bindCaption and loadComments show them
            // once there is data or a load in progress.
            holder.container.setVisibility(View.GONE);
            holder.loadingLayout.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (CaptionHolder) convertView.getTag();
        }

        bindData(holder, item, dpProvider, context);

        return convertView;
    }

    /**
     * Returns the sub-form of the selected tab, or null when the entry at form.index is null or
     * its comments have not loaded; the entry is cast to Style7.
     */
    public ProtocolData.PortalForm getSubForm(FormChildItem data) {
        int index = data.form.index;
        ProtocolData.PortalItem_Style7 style7 = (ProtocolData.PortalItem_Style7) data.form.dataItemList
                .get(index);
        ProtocolData.PortalForm subForm = null;
        if (null != style7) {
            subForm = style7.subForm;
        }
        return subForm;
    }

    protected void bindData(CaptionHolder holder, FormChildItem oldItem,
            IDrawablePullover dpProvider, Context context) {
        // The whole bind is skipped when oldItem is the same instance already bound to this
        // creator, so tabs are not rebuilt and comments are not reloaded on every getView.
        if (item == oldItem)
            return;

        item = oldItem;

        float barHeight = context.getResources().getDimension(R.dimen.syt_top_bar_height);
        final int itemCount = item.children.size();
        ArrayList<TabGroup.TabItem> tabs = new ArrayList<TabGroup.TabItem>();
        for (int i = 0; i < itemCount; i++) {
            // The cap applies to child positions 0 to 5, not to tabs produced: a child skipped
            // below still uses one of the six positions.
            if (i >= 6) { // Max 6 tabs
                break;
            }
            ProtocolData.PortalItem_BaseStyle temp = (ProtocolData.PortalItem_BaseStyle) item.children.get(i);
            if (null == temp || !(temp instanceof ProtocolData.PortalItem_Style7)) {
                continue;
            }

            ProtocolData.PortalItem_Style7 style = (ProtocolData.PortalItem_Style7) temp;
            // Only TAB_ASSORT and DETAIL_COMMENT_REWARD items with a caption become tabs
            if ((style.mockType != NdDataConst.MockType.TAB_ASSORT.value
                    && style.mockType != NdDataConst.MockType.DETAIL_COMMENT_REWARD.value)
                    || TextUtils.isEmpty(style.caption))
                continue;

            if (null == style || TextUtils.isEmpty(style.caption))
                continue;

            // A caption split by "\r" into two parts whose second part is all digits, such as
            // "Comments\r12", becomes a two-line tab "Comments\n12" sized for the taller bar; any
            // other caption is a one-line tab at the default size.
            String[] captionParts = TextUtils.split(style.caption, "\r");
            if (null != captionParts && 2 == captionParts.length
                    && !TextUtils.isEmpty(captionParts[1])
                    && TextUtils.isDigitsOnly(captionParts[1])) {
                textHeightPx = (int) context.getResources()
                        .getDimension(R.dimen.syt_top_bar_height_2);
                int padding = AppUtils.dpToPxInt(14);
                // The bar height minus 14 dp of padding at top and bottom is split across two
                // lines and converted from px by scaledDensity; for example 100 px, 28 px padding
                // and scaledDensity 2 give (100 - 56) / 4 = 11.
                tabTextSize = (int) ((textHeightPx - padding * 2) / (context
                        .getResources().getDisplayMetrics().scaledDensity * 2));

                CharSequence text = style.caption.replace("\r", "\n");

                if (!captionParts[1].equals("0")) {
                    // Decorate the title when its flag is not 0
                    text = SpannableUtil.applyNumberSpans(context, text, 0.7f);
                }

                tabs.add(new TabGroup.TabItem(text));
            } else {
                textHeightPx = (int) context.getResources()
                        .getDimension(R.dimen.syt_top_bar_height);
                tabTextSize = DEFAULT_TEXT_SIZE;
                tabs.add(new TabGroup.TabItem(style.caption));
            }
        }

        TabGroup tabGroup = holder.tabGroup;

        // With no tabs, the tab group keeps whatever it showed before and no comments are loaded;
        // the caption bar is still bound below.
        if (!tabs.isEmpty()) {
            TabGroup.TabItem[] tabArray = tabs.toArray(new TabGroup.TabItem[tabs.size()]);
            tabGroup.setTabs(tabArray);
            // Set shared parameters
            tabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
            tabGroup.setTabTextSize(tabTextSize);
            tabGroup.setTabTextStyle(TabGroup.TextStyle.NORMAL);
            tabGroup.setTabTitleColorStateListResource(
                    R.color.uniform_light_gray_black_selector);
            tabGroup.setTabBackgroundResource(
                    R.drawable.title_selector);
            tabGroup.setTabParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            tabGroup.setOnTabChangeListener(tabChangeListener);

            // Set param
            tabGroup.setTag(R.id.style_form_data, item);
            tabGroup.setTag(R.id.style_view_holder, holder);

            // Default select current index
            tabGroup.setSelectedTabIndex(item.form.index, false, false);
            // After restoring the stored index, the tab's comments are requested directly here.
            loadCommentForTab(item, item.form.index, holder);
        }

        // Runs on every bind that was not skipped, so the caption follows the selected tab's
        // current sub-form.
        bindCaption(context, holder, item);
    }

    /**
     * Views of one row, stored as the row view's tag; defaultButtonColors keeps the button's text
     * colors from the layout so that bindCaption can restore them.
     */
    public class CaptionHolder implements ViewHolder {

        public View container;

        public TabGroup tabGroup;

        public TextView caption;

        public TextView subCaption;

        public TextView tabButtonCaption;

        public View loadingLayout;

        public ColorStateList defaultButtonColors;

    }

}
