/*
 * Renders one comment row from the first child of a FormChildItem, a PortalItem_Style9, into the
 * inflated layout: avatar or cover image, badge images, texts, stats, a reply button and up to
 * five replies in a panel that is inflated from a ViewStub only when needed. Clicks on the row,
 * the reply button or a reply register a callback with ActivityCallbackRegistry under the
 * comment's commentID. When a Response_7001 comes back, that callback appends the new reply,
 * raises msgCount, puts the comment back into its form and calls group() on the item listener.
 * bindData stores the item in a field that every listener reads, so binding must happen before any
 * click, and listeners act on the row bound most recently. The reply button opens one static
 * PopupWindow shared by all instances, and dismissPopup and destroy tear it down.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.CommentContentResolver;
import com.tormelin.netprotocol.client.PortalClientItem_Style9;
import com.tormelin.netprotocol.client.Turnable;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.settings.KvStore;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.zone.adapter.ClickWrapData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.adapter.creator.widget.MockTabRprcoFormView;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.view.StyleBookCoverView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Item creator for comment rows; the holder caches the views, and the bind helpers below are
 * called only from bindData.
 */
public class CommentItemCreator2 extends LayoutItemCreator<CommentItemCreator2.CommentViewHolder, FormChildItem> {

    private static final String TAG = "CommentItemCreator";
    /**
     * Shared by every instance, so only one reply popup exists at a time; showReplyPopup dismisses
     * any popup that is still showing before it builds a new one, and the dismiss listener sets
     * this back to null.
     */
    private static PopupWindow popupWindow;
    /**
     * Overwritten on each bindData call, so the listeners below always see the row bound last, not
     * necessarily the row that was clicked.
     */
    private FormChildItem itemData;
    /**
     * When true and the same commentID is requested again, the next showReplyPopup call returns
     * without showing anything and clears this flag.
     */
    private static boolean skipPopup;
    /**
     * commentID of the comment whose popup was requested last; it is empty when no popup is
     * tracked and is reset by dismissPopup.
     */
    private static String lastPopupCommentId = "";

    /**
     * The base creator receives the layout resource that createHolder later binds views from.
     */
    public CommentItemCreator2() {
        super(R.layout.style_comment_newest_ebase);
    }

    /**
     * Handles a tap on one reply line. Both tags are set in bindChildComments: the plain tag holds
     * the reply and style_click_wrap_data holds its parent comment.
     */
    private View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            ProtocolData.PortalItem_Style9_Child child = (ProtocolData.PortalItem_Style9_Child) view.getTag();
            ProtocolData.PortalItem_Style9 commentItem = (ProtocolData.PortalItem_Style9) view.getTag(R.id.style_click_wrap_data);
            // The refresh callback is registered first so it is in place before the user screen is
            // started; the form comes from the last-bound itemData.
            updateCommentList(view.getContext(), itemData.form, commentItem);
            Activity activity = ActivityUtils.getActivityFromView(view);
            // With no Activity behind the view no screen is opened, but the callback stays
            // registered.
            if (activity != null) {
                NdActionDispatcher.startReaduserdo(activity, child.replyHref, child.userName, null, null);
            }
        }
    };

    /**
     * Registers a callback under the host Activity and the comment's commentID that merges a
     * returned reply into commentItem and refreshes the form. The context is held weakly so the
     * callback does not keep it alive. Every path returns Boolean.FALSE.
     */
    private void updateCommentList(Context context, ProtocolData.PortalForm form, final ProtocolData.PortalItem_Style9 commentItem) {
        WeakReference<Context> contextRef = new WeakReference<Context>(context);
        ActivityCallbackRegistry.getInstance().register(ActivityUtils.getActivityFromContext(context), commentItem.commentID, new ActivityCallbackRegistry.Callback() {
            @Override
            public Boolean handle(Bundle bundle) {
                // If the context has already been collected, nothing is merged or refreshed.
                Context context = contextRef.get();
                if (context == null)
                    return Boolean.FALSE;

                if (bundle != null) {
                    String commandId = bundle.getString("command_id");
                    String actionId = bundle.getString("key_action_id");
                    // The merge runs only when the bundle has no key_action_id; otherwise the code
                    // skips to replacing the item and refreshing.
                    if (TextUtils.isEmpty(actionId)) {
                        Serializable beanResult = bundle.getSerializable("action_data");
                        // Needs both a non-empty command_id and a Response_7001 payload. The new
                        // reply is taken as the first data item of the first form, so an empty
                        // response list would throw here.
                        if (!TextUtils.isEmpty(commandId) && beanResult instanceof ProtocolData.Response_7001) {
                            ProtocolData.Response_7001 res = (ProtocolData.Response_7001) beanResult;
                            ProtocolData.PortalItem_Style9_Child child = (ProtocolData.PortalItem_Style9_Child) res.formList.get(0).dataItemList.get(0);
                            ArrayList<ProtocolData.PortalItem_Style9_Child> childList = commentItem.childList;
                            // Keeps the reply list at five entries: with 5 replies the oldest is
                            // removed and the new one added, leaving 5. With a null list the reply
                            // is not stored, but msgCount is still increased below.
                            if (childList != null) {
                                if (childList.size() > 4)
                                    commentItem.childList.remove(0);
                                commentItem.childList.add(child);
                            }
                            // An empty or missing msgCount counts as zero here.
                            // For example, "7" becomes "8".
                            commentItem.msgCount = String.valueOf(PortalFormUtils.parseIntOrZero(commentItem.msgCount) + 1);
                        }
                    }
                    // Puts commentItem back at the index of the form entry with the same
                    // commentID. If no entry matches, the list is left as it is.
                    int size = form.dataItemList.size();
                    for (int i = 0; i < size; i++) {
                        ProtocolData.PortalItem_BaseStyle baseStyle = form.dataItemList.get(i);
                        if (baseStyle instanceof ProtocolData.PortalItem_Style9) {
                            ProtocolData.PortalItem_Style9 temp = (ProtocolData.PortalItem_Style9) baseStyle;
                            if (temp.commentID.equals(commentItem.commentID)) {
                                form.dataItemList.remove(i);
                                form.dataItemList.add(i, commentItem);
                                break;
                            }
                        }
                    }
                    // Lets a Turnable item run turn() again now that its replies and count have
                    // changed.
                    if (commentItem instanceof Turnable) {
                        ((Turnable) commentItem).turn();
                    }
                    // Notifies the last-bound item's listener once the form data has been updated.
                    itemData.itemListener.group();
                    return Boolean.FALSE;
                }
                return Boolean.FALSE;
            }
        });
    }

    /**
     * Static so it can be called without an instance. It does nothing unless a popup is actually
     * showing, and only then are skipPopup and lastPopupCommentId reset.
     */
    public static void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            skipPopup = false;
            lastPopupCommentId = "";
        }
    }

    /**
     * Copies a comment's text on long press. The tag is either a reply (reply lines) or a client
     * comment item (main content view). With no text it returns false, so the long press is not
     * consumed.
     */
    private View.OnLongClickListener childLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String content = "";
            if(v.getTag() instanceof ProtocolData.PortalItem_Style9_Child){
                ProtocolData.PortalItem_Style9_Child c = (ProtocolData.PortalItem_Style9_Child) v.getTag();
                content = c.content;
            }
            if(v.getTag() instanceof PortalClientItem_Style9){
                PortalClientItem_Style9 c = (PortalClientItem_Style9) v.getTag();
                content = c.content;
            }
            if(TextUtils.isEmpty(content))
                return false;
            ((ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(content);
            // Records when the copy happened under the key "lastcliptime" in the default KvStore.
            KvStore mmkvHelper = MmkvHelper.getDefault();
            mmkvHelper.putLong("lastcliptime", Calendar.getInstance().getTimeInMillis());
            ToastHelper.queueShortRes(R.string.hint_copied_to_clipboard);
            return true;
        }
    };

    /**
     * Fills the reply panel: the likes line, up to five replies and a "more" link. The panel is
     * created the first time a row needs it and is then reused by the holder.
     */
    private void bindChildComments(Context context, CommentViewHolder holder, PortalClientItem_Style9 item, IDrawablePullover pullover) {
        // Comment detail rows never show the panel, even if they carry replies.
        boolean isCommentDetail = PortalFormUtils.isTypeOne(item.isCommentDetail);
        if (isCommentDetail) {
            if(holder.childPanel != null) {
                holder.childPanel.rootView.setVisibility(View.GONE);
            }
            return;
        }

        // A non-empty supportList alone is enough to show the panel, even when there are no
        // replies.
        boolean hasChild = (item.childList != null && item.childList.size() > 0) || (item.supportList != null && !TextUtils.isEmpty(item.supportList)); // 是否存在子评论

        // A ViewStub can be inflated only once, so the childPanel null check makes sure this
        // happens once per holder.
        if (hasChild && holder.childPanel == null) { // 需要展示子评论，且没有初始化
            holder.childPanel = new CommentChildPanel();
            holder.childPanel.bindViews(holder.childPanelStub.inflate());
        }

        // 显示或隐藏子评论
        if (holder.childPanel != null) {
            // Needed for recycled holders, whose panel may still be visible from a previous row.
            holder.childPanel.rootView.setVisibility(hasChild ? View.VISIBLE : View.GONE);
        }

        if (!hasChild) {
            return;
        }

        int maxVisibleCount = 5;// 超过5条，则显示"查看全部"按钮
        String supportList = item.supportList;
        ArrayList<ProtocolData.PortalItem_Style9_Child> childList = item.childList;
        // msgCount is the total number of replies, which can be larger than the number of replies
        // actually in childList.
        int msgCount = PortalFormUtils.parseIntOrZero(item.msgCount);

        boolean hasSupport = !TextUtils.isEmpty(supportList);
        // Visibility depends on the raw supportList, while the text shown below comes from
        // supportList_.
        holder.childPanel.supportListParent.setVisibility(hasSupport ? View.VISIBLE : View.GONE);
        // 有点赞且有回复时显示分隔线
        holder.childPanel.childDivider.setVisibility((hasSupport && msgCount > 0) ? View.VISIBLE : View.GONE);

        holder.childPanel.supportListText.setText(item.supportList_);

        // The loop always visits the five fixed slots. With 3 replies, slots 0 to 2 are filled and
        // shown and slots 3 and 4 are hidden, so stale text from a recycled row is never visible.
        int childCount = childList != null ? childList.size() : 0;
        for (int icount = 0; icount < maxVisibleCount; icount++) {// 设置子评论文字
            if (icount < childCount) {
                ProtocolData.PortalItem_Style9_Child child = childList.get(icount);
                // The line text comes from CommentContentResolver.turn on content, userName and
                // toName, then goes through ContentFormatter and has smileys turned into spans.
                SpannableStringBuilder sb = new SpannableStringBuilder(ContentFormatter.format(CommentContentResolver.turn(child.content, child.userName, child.toName)));
                SpannableStringBuilder sb2 = Smileyhelper.getInstance().spanNormalSmileys(sb);
                holder.childPanel.commentTexts[icount].setText(sb2);
                holder.childPanel.commentTexts[icount].setOnClickListener(childClickListener);
                holder.childPanel.commentTexts[icount].setOnLongClickListener(childLongClickListener);
                // childClickListener reads both tags; the parent comment is needed for the refresh
                // callback.
                holder.childPanel.commentTexts[icount].setTag(R.id.style_click_wrap_data, item);
                holder.childPanel.commentTexts[icount].setTag(child);
            }
            holder.childPanel.commentTexts[icount].setVisibility(icount < childCount ? View.VISIBLE : View.GONE);
        }

        // 是否展示"查看全部"按钮
        boolean showMore = msgCount > maxVisibleCount;
        // Depends on msgCount, not on childList size, so a row that has 5 replies loaded out of 12
        // still shows the link.
        holder.childPanel.moreText.setVisibility(showMore ? View.VISIBLE : View.GONE);

        if (showMore) {
            holder.childPanel.moreText.setBackgroundResource(R.drawable.bg_style_item_selector);
            holder.childPanel.moreText.setOnClickListener(moreClickListener);
            // The count shown is the number of hidden replies; for msgCount 12 the string gets 7.
            holder.childPanel.moreText.setText(String.format(context.getString(R.string.more_comment), msgCount - maxVisibleCount));
            // The holder is stored so moreClickListener can reach the row's itemView.
            holder.childPanel.moreText.setTag(holder);
        }
    }

    /**
     * Forwards the tap to the whole row, so it runs through CommentFormClickListener like a tap on
     * the row itself.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CommentViewHolder) v.getTag()).itemView.performClick();
        }
    };

    /**
     * Wraps the row's normal click listener so refresh callbacks are registered before it runs. It
     * reads the form from the style_form_data tag set in bindData and expects
     * style_click_wrap_data to hold a ClickWrapData around a PortalItem_Style9.
     */
    private class CommentFormClickListener implements View.OnClickListener {
        public View.OnClickListener baseClickListener;

        public CommentFormClickListener(View.OnClickListener baseClickListener) {
            this.baseClickListener = baseClickListener;
        }

        @Override
        public void onClick(View v) {
            ProtocolData.PortalForm form = (ProtocolData.PortalForm) v.getTag(R.id.style_form_data);

            ClickWrapData clickWrapDataTag = (ClickWrapData) v.getTag(R.id.style_click_wrap_data);
            ProtocolData.PortalItem_Style9 clickWrapData = (ProtocolData.PortalItem_Style9) clickWrapDataTag.item;
            // Rows that are not comment detail rows also register against the last-bound itemData
            // form; a second registration against the tagged form always follows.
            if (!PortalFormUtils.isTypeOne(clickWrapData.isCommentDetail)) {
                updateCommentList(v.getContext(), itemData.form, clickWrapData);
            }
            updateCommentList(v.getContext(), form, clickWrapData);
            // The wrapped listener may be null, and then only the callbacks are registered.
            if (baseClickListener != null) {
                baseClickListener.onClick(v);
            }
        }
    }

    /**
     * Reply button handler; the form and the comment come from the tags set in bindData. It
     * registers the refresh callback, then opens the popup.
     */
    private View.OnClickListener formClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProtocolData.PortalForm form = (ProtocolData.PortalForm) v.getTag(R.id.style_form_data);
            PortalClientItem_Style9 portalItem_style4 = (PortalClientItem_Style9) v.getTag(R.id.style_click_wrap_data);
            updateCommentList(v.getContext(), form, portalItem_style4);

            showReplyPopup(v, portalItem_style4, form);
        }
    };

    /**
     * Opens the commenter's page from the avatar, using the comment stored as the tag in
     * bindCovers. The work runs only when AppUtils.isFrameEnabled allows it for this view's hash
     * code with 1000.
     */
    private View.OnClickListener userHeadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                AnalyticsHelper.reportUmengEventWithLabel(v.getContext(),
                        "SJXQ-TX-000", "书籍详情-评论头像");
                ProtocolData.PortalItem_Style9 item = (ProtocolData.PortalItem_Style9) v.getTag();
                Activity activity = ActivityUtils.getActivityFromView(v);
                if (activity != null) {
                    NdActionDispatcher.startReadUserMessage(activity, item.userNameHref, item.img);
                }
            }
        }
    };

    /**
     * Builds and shows a horizontal popup with one control view per entry in controlList, placed
     * just to the left of the tapped view.
     */
    private void showReplyPopup(View view, ProtocolData.PortalItem_Style9 portalItem_style4,
                                ProtocolData.PortalForm form) {
        if (portalItem_style4 == null)
            return;
        // A suppressed request for the same comment is used up here, so the next tap opens the
        // popup again.
        if (skipPopup && lastPopupCommentId.equals(portalItem_style4.commentID)) {
            skipPopup = false;
            return;
        }
        lastPopupCommentId = portalItem_style4.commentID;
        Context context = view.getContext();
        // Stores whether the comment has an up vote in itemData before the control views are
        // created and bound.
        itemData.setStyleBoolean("data_comment_has_up_vote", PortalFormUtils.isTypeOne(portalItem_style4.hasUpVote));

        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(R.drawable.quick_bg_bg_new);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ArrayList<ProtocolData.PortalItem_Style7> list = portalItem_style4.controlList;
        int num = list.size();
        float popWindowWidth = 0;
        // The popup height is 40 dp in pixels, rounded by adding 0.5 before the int cast; at
        // density 2.0 that is 80 px, at 1.5 it is 60 px.
        float f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        float popWindowHeight = (int) (f + 0.5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.getFrameDpInt(4), AppUtils.getFrameDpInt(4),
                AppUtils.getFrameDpInt(4), AppUtils.getFrameDpInt(4));
        layout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A divider TextView follows every entry except the last, and it is added even when the
        // entry itself is null and was skipped.
        for (int i = 0; i < num; i++) {
            final ProtocolData.PortalItem_Style7 item = list.get(i);
            if (item != null) {
                MockTabRprcoFormView prop = new MockTabRprcoFormView(context);
                prop.setOnStyleClickListener(itemData.styleCallback);
                prop.setData(item, new Bundle());
                // Each control view is tagged with the form, and clicks go to
                // itemData.styleCallback.
                prop.setTag(form);
                layout.addView(prop, childParams);
            }
            if (i != num - 1) {
                TextView textView = new TextView(context);
                textView.setBackgroundResource(R.drawable.quick_line);
                layout.addView(textView, childParams);
            }
        }
        // Closes any popup already showing before the shared reference is replaced.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        layout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width is the measured content width but never less than 210 dp, so a popup with only
        // a few controls still has a fixed minimum size.
        popWindowWidth = Math.max(layout.getMeasuredWidth(), AppUtils.getFrameDpInt(210));
        popupWindow = new PopupWindow(layout, (int) popWindowWidth, (int) popWindowHeight);
        // PopupWindow needs a background drawable before outside touches can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // x is the view's left edge minus the popup width, and y centres the popup on the view.
        // Example: a view at (600, 300) with height 100 and a 420×80 popup gives x 180 and y 310.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
                        - popupWindow.getWidth(),
                location[1] + view.getHeight() / 2 - popupWindow.getHeight() / 2);
        // Focus is turned on after the popup is shown, and update() applies the change to the
        // window that is already open.
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the static reference lets later dismissPopup calls see that no popup is
                // open.
                popupWindow.setFocusable(false);
                popupWindow = null;
            }
        });
    }

    /**
     * Only client items have a formatted content_ to show. Visibility follows the raw content, and
     * the item is stored as the tag so a long press can copy it.
     */
    private void bindContent(CommentViewHolder holder, ProtocolData.PortalItem_Style9 item) {
        if (item instanceof PortalClientItem_Style9) {
            holder.content.setText(((PortalClientItem_Style9) item).content_);
            holder.content.setVisibility(TextUtils.isEmpty(item.content) ? View.GONE : View.VISIBLE);
            holder.content.setTag(item);
            holder.content.setOnLongClickListener(childLongClickListener);
        }
    }

    /**
     * imgType picks which image view is shown. For a book cover type, the avatar is shown when
     * there is no bookHref or the row is a comment detail row, and the book cover is shown
     * otherwise. App logo and news cover types each have their own view.
     */
    private void bindCovers(CommentViewHolder holder, FormChildItem itemData, ProtocolData.PortalItem_Style9 item, IDrawablePullover pullover) {
        boolean isCover = item.imgType == NdDataConst.ImgType.BOOK_COVER.value; // 是否显示封面
        boolean isAvarter = PortalFormUtils.isTypeOne(item.isCommentDetail);
        boolean noBook = TextUtils.isEmpty(item.bookHref) || isAvarter;

        if (holder.avatar != null) {
            holder.avatar.setVisibility(isCover && noBook ? View.VISIBLE : View.GONE);
            // The VIP frame is set whenever an avatar view exists, even if the avatar is hidden.
            holder.avatar.setVip(noBook && item.isVip == 1, item.headFrameUrl);
            if (isCover && noBook) {
                holder.avatar.setHeadUrl(item.img);
                // The avatar is clickable only when the comment has a userNameHref; otherwise its
                // listener is cleared.
                View.OnClickListener avatarClickListener = TextUtils.isEmpty(item.userNameHref) ? null : userHeadClickListener;
                holder.avatar.setOnClickListener(avatarClickListener);
                holder.avatar.setTag(item);
            }
        }
        if (holder.cover != null) {
            holder.cover.setVisibility(isCover && !noBook ? View.VISIBLE : View.GONE);
            if (isCover && !noBook) {
                holder.cover.setDrawablePullover(pullover);
                holder.cover.setImageUrl(item.img);
                StyleClickBinder.bindClick(holder.cover, itemData.clickListener, NdDataConst.FormStyle.COMMENT, item, itemData.form);
            }
        }

        boolean isAppLogo = item.imgType == NdDataConst.ImgType.APP_LOGO.value;// 是否显示App
        if (holder.appCover != null) {
            holder.appCover.setVisibility(isAppLogo ? View.VISIBLE : View.GONE);
            if (isAppLogo) {
                // The app logo is requested at 53 dp square, with a 10 dp value passed to the
                // image loader along with it.
                int width = AppUtils.dpToPxInt(53);
                pullover.pullForImageView(item.img, R.drawable.app_bg_1, width, width, AppUtils.dpToPxInt(10), holder.appCover);
                StyleClickBinder.bindClick(holder.appCover, itemData.clickListener, NdDataConst.FormStyle.COMMENT, item, itemData.form);
            }
        }

        boolean isNewsCover = item.imgType == NdDataConst.ImgType.NEWS_COVER.value;// 是否显示新闻封面
        if (holder.newsCover != null) {
            holder.newsCover.setVisibility(isNewsCover ? View.VISIBLE : View.GONE);
            if (isNewsCover) {
                pullover.pullForImageView(item.img, R.drawable.news_bg_1, holder.newsCover);
                StyleClickBinder.bindClick(holder.newsCover, itemData.clickListener, NdDataConst.FormStyle.COMMENT, item, itemData.form);
            }
        }
    }

    /**
     * Shows the level icon and up to three badge images. If the holder has no vipIcon, the method
     * returns before touching the badge images at all.
     */
    private void bindLevelImages(Context context, CommentViewHolder holder, PortalClientItem_Style9 item, IDrawablePullover pullover) {
        if (holder.vipIcon == null) {
            return;
        }
        boolean hasLevelImg = !TextUtils.isEmpty(item.levelImgUrl);
        holder.vipIcon.setVisibility(hasLevelImg ? View.VISIBLE : View.GONE);
        if (hasLevelImg) {
            // Visibility is decided by levelImgUrl, but the image is loaded from levelImgUrl_.
            pullover.pullForImageView(item.levelImgUrl_, holder.vipIcon);
        }
        boolean hasHeroImg = item.str_img != null && item.str_img.length != 0;
        holder.vipStarLayout.setVisibility(hasHeroImg ? View.VISIBLE : View.GONE);
        // All three badge slots are hidden first, so a recycled row shows only the badges found
        // for this item.
        holder.subTitleImage1.setVisibility(View.GONE);
        holder.subTitleImage2.setVisibility(View.GONE);
        holder.subTitleImage3.setVisibility(View.GONE);
        if (!hasHeroImg) {
            return;
        }

        int ikey = 0;
        int length = item.str_img.length;
        String[] strs = item.str_img;
        // Each image is matched to a slot by the id at the same index in imageHasid_, which must
        // be at least as long as str_img. A later image with the same id replaces an earlier one.
        // ikey counts unmatched ids, and the loop stops after 8 of them.
        for (int i = 0; i < length && ikey < 8; i++) {
            String formatId = item.imageHasid_[i];

            if (formatId.equalsIgnoreCase("herolv")) {// 等级
                pullover.pullForImageView(strs[i], holder.subTitleImage1);
                holder.subTitleImage1.setVisibility(View.VISIBLE);
            } else if (formatId.equalsIgnoreCase("top")) {// 排行
                pullover.pullForImageView(strs[i], holder.subTitleImage2);
                holder.subTitleImage2.setVisibility(View.VISIBLE);
            } else if (formatId.equalsIgnoreCase("tag1")) {// 标签
                pullover.pullForImageView(strs[i], holder.subTitleImage3);
                holder.subTitleImage3.setVisibility(View.VISIBLE);
            } else {// 其他相应的图片
                ikey++;
                continue;
            }
        }
    }

    @Override
    protected CommentViewHolder createHolder(Context context, View v) {
        // The holder caches all views of the inflated row once, so later binds do not look them up
        // again.
        CommentViewHolder holder = new CommentViewHolder();
        holder.bindViews(v);
        return holder;
    }

    /**
     * Binds one comment row. Every listener set here relies on the itemData field assigned first.
     */
    @Override
    protected void bindData(CommentViewHolder holder, FormChildItem itemData, IDrawablePullover pullover, Context context) {
        this.itemData = itemData;

        int commnetType = itemData.form.commentType;

        // The row shows only the first child of the item, which is assumed to be a
        // PortalItem_Style9.
        ProtocolData.PortalItem_Style9 item = (ProtocolData.PortalItem_Style9) itemData.children.get(0);

        // A row is treated as invalid when its commentID is empty and it is not the form's first
        // entry (index above 0). Index 0 and not found (-1) count as valid, and so does any
        // exception here.
        boolean invalidData = false;
        try {
            if (StringUtil.isEmpty(item.commentID)) {
                invalidData = itemData.form.dataItemList.indexOf(item) > 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Invalid rows hide both panels and stop binding, so fields from a recycled row stay
        // hidden.
        holder.leftPanel.setVisibility(invalidData ? View.GONE : View.VISIBLE);
        holder.rightPanel.setVisibility(invalidData ? View.GONE : View.VISIBLE);
        if (invalidData) {
            return;
        }
        // From here on the item is assumed to be a client item, which holds the formatted text
        // fields.
        PortalClientItem_Style9 portalClientItem_style9 = (PortalClientItem_Style9) item;

        int rewardCoinInt = PortalFormUtils.parseIntOrZero(item.rewardCoin);
        // The header row appears if any of user name, subtitle, club flag or a positive reward
        // count is present.
        boolean hasTop = !TextUtils.isEmpty(item.userName) || !TextUtils.isEmpty(item.subTitle) || PortalFormUtils.isTypeOne(item.isClub) || rewardCoinInt > 0;
        holder.topView.setVisibility(hasTop ? View.VISIBLE : View.GONE);

        int msgCount = PortalFormUtils.parseIntOrZero(item.msgCount);
        int upCount = PortalFormUtils.parseIntOrZero(item.upCount);
        boolean isUp = PortalFormUtils.isTypeOne(item.isUp);
        // The footer row appears with stat text, any replies, any up votes, or when the user has
        // voted up.
        boolean hasBottom = !TextUtils.isEmpty(item.statInfo) || msgCount > 0 || upCount > 0 || isUp;
        holder.bottomView.setVisibility(hasBottom ? View.VISIBLE : View.GONE);

        bindCovers(holder, itemData, item, pullover);

        bindLevelImages(context, holder, portalClientItem_style9, pullover);

        boolean hasUserName = !TextUtils.isEmpty(item.userName);
        holder.userName.setVisibility(hasUserName ? View.VISIBLE : View.GONE);
        holder.userName.setText(hasUserName ? portalClientItem_style9.userName_ : "");

        boolean hasCommentTitle = !TextUtils.isEmpty(item.commentTitle);
        holder.commentTitle.setVisibility(hasCommentTitle ? View.VISIBLE : View.GONE);
        holder.commentTitle.setText(hasCommentTitle ? portalClientItem_style9.commentTitle_ : "");

        bindContent(holder, item);
        StyleClickBinder.bindItemClick(holder.content, itemData, item);

        // The score is joined with the point_string resource; for example 8 becomes "8" followed
        // by that string, and a score of 0 hides the view.
        holder.score.setText(item.score + context.getString(R.string.point_string));

        if (item.score == 0) {
            holder.score.setVisibility(View.GONE);
        } else {
            holder.score.setVisibility(View.VISIBLE);
        }
        boolean hasStatInfo = !TextUtils.isEmpty(item.statInfo);
        holder.statInfo.setVisibility(hasStatInfo ? View.VISIBLE : View.GONE);
        // Raw stat text is set first, so it stays on screen if the relative date formatting below
        // throws.
        holder.statInfo.setText(hasStatInfo ? portalClientItem_style9.statInfo_ : "");
        try {
            holder.statInfo.setText(hasStatInfo ? AppUtils.formatRelativeDate(portalClientItem_style9.statInfo_.toString()) : "");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (!TextUtils.isEmpty(item.rewardCoin)) {
                int i = Integer.parseInt(item.rewardCoin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rows with a link get the pressed-state background and a selector text colour; the value
        // 0 removes any background left from a recycled row.
        boolean hasLink = !TextUtils.isEmpty(item.href) || !TextUtils.isEmpty(item.replyHref);
        holder.itemView.setBackgroundResource(hasLink? R.drawable.bg_style_item_selector: 0);
        holder.userName.setTextColor(hasLink?
                context.getResources().getColorStateList(R.color.uniform_dark_blue_selector):
                context.getResources().getColorStateList(R.color.uniform_text_1));

        // The reply button exists only outside comment detail rows, and its tags feed
        // formClickListener.
        boolean isFormReply = !PortalFormUtils.isTypeOne(item.isCommentDetail);
        holder.replyImageView.setVisibility(isFormReply ? View.VISIBLE : View.GONE);
        if (isFormReply) {
            holder.replyImageView.setOnClickListener(formClickListener);
            holder.replyImageView.setTag(R.id.style_form_data, this.itemData.form);
            holder.replyImageView.setTag(R.id.style_click_wrap_data, item);
        }

        bindChildComments(context, holder, portalClientItem_style9, pullover);
        // A new wrapper is created on each bind, around the clickListener of the itemData just
        // bound.
        CommentFormClickListener itemClickListener = new CommentFormClickListener(this.itemData.clickListener);

        StyleClickBinder.bindClickWithLabel(holder.itemView,
                itemClickListener,
                NdDataConst.FormStyle.toFormStyle(this.itemData.itemType >> 8),
                item,
                this.itemData.form, "");
        // CommentFormClickListener reads this tag to get the form for its callback.
        holder.itemView.setTag(R.id.style_form_data, this.itemData.form);

        holder.chapterName.setText(item.chapterName);
        holder.chapterName.setVisibility(TextUtils.isEmpty(item.chapterName) ? View.GONE : View.VISIBLE);

        // The pending task is posted only when the form's last entry is a client item with a
        // commentID, and it is cleared either way so it is handled once. An empty data list throws
        // inside the try, which leaves the task in place.
        try {
            if (itemData.pendingTask != null) {
                ProtocolData.PortalItem_BaseStyle baseStyle = itemData.form.dataItemList.get(itemData.form.dataItemList
                        .size() - 1);
                if (baseStyle instanceof PortalClientItem_Style9) {
                    if (!TextUtils.isEmpty(((PortalClientItem_Style9) baseStyle).commentID))
                        holder.itemView.post(itemData.pendingTask);
                }
                itemData.pendingTask = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the shared popup reference even when no popup was showing, which is the case
     * dismissPopup leaves untouched.
     */
    @Override
    public void destroy() {
        dismissPopup();
        popupWindow = null;
    }

    /**
     * Caches the row's views. Fields can be null when the layout lacks them, and the bind helpers
     * check the optional ones.
     */
    class CommentViewHolder implements ViewHolder {
        View leftPanel;
        View rightPanel;

        //顶部
        View topView;

        //中间
        UserHeadView avatar;
        ImageView appCover;
        ImageView newsCover;
        StyleBookCoverView cover;
        TextView userName;
        ImageView vipIcon;
        TextView commentTitle;
        TextView content;
        TextView chapterName;

        //底部
        View bottomView;
        TextView score;
        TextView statInfo;

        public ImageView subTitleImage1;
        public ImageView subTitleImage2;
        public ImageView subTitleImage3;

        public LinearLayout vipStarLayout;
        /**
         * Looked up by the generated ids vip_1 to vip_8 inside vipStarLayout.
         */
        public ImageView[] vipStars;

        // 子评论
        CommentChildPanel childPanel;
        /**
         * Inflated once, in bindChildComments, the first time a row needs its reply panel.
         */
        ViewStub childPanelStub;
        public View replyImageView;
        /**
         * The root of the row, which is also the view that receives the row click.
         */
        public View itemView;
        View rewardView;
        public TextView giftNum;
        ImageView giftImage;

        public void bindViews(View root) {
            leftPanel = root.findViewById(R.id.panel_left);
            rightPanel = root.findViewById(R.id.panel_right);
            topView = root.findViewById(R.id.top);
            bottomView = root.findViewById(R.id.bottom);

            avatar = root.findViewById(R.id.avatar);
            appCover = root.findViewById(R.id.app_cover); // 应用封面
            newsCover = root.findViewById(R.id.news_cover); // 新闻封面
            cover = root.findViewById(R.id.cover);
            giftImage = root.findViewById(R.id.gift_img);
            giftNum = root.findViewById(R.id.gift_num);
            statInfo = root.findViewById(R.id.statInfo);
            score = root.findViewById(R.id.score);
            vipIcon = root.findViewById(R.id.vip_v);
            subTitleImage1 = root.findViewById(R.id.subTitle_new1);
            subTitleImage2 = root.findViewById(R.id.subTitle_new2);
            subTitleImage3 = root.findViewById(R.id.subTitle_new3);
            rewardView = root.findViewById(R.id.reward);

            vipStarLayout = root.findViewById(R.id.vip_star);
            int max = 8;
            vipStars = new ImageView[max];
            Resources resources = root.getResources();
            String packageName = root.getContext().getPackageName();
            for (int index = 0; index < max; index++) {
                vipStars[index] = vipStarLayout.findViewById(resources.getIdentifier("vip_" + (index + 1), "id", packageName));
            }

            userName = root.findViewById(R.id.userName);
            commentTitle = root.findViewById(R.id.commentTitle);
            content = root.findViewById(R.id.content);
            // Adds 2 dp of extra spacing between content lines while keeping the line height
            // multiplier at 1.
            float lineSpace = AppUtils.getFrameDpInt(2);
            content.setLineSpacing(lineSpace, 1.0f);
            replyImageView = root.findViewById(R.id.replyImageView);

            childPanelStub = root.findViewById(R.id.child_panel);

            chapterName = root.findViewById(R.id.chapter_name);
            itemView = root;
        }

    }

    /**
     * Views of the lazily inflated reply panel. The order of commentTexts sets the five slots
     * filled by bindChildComments.
     */
    class CommentChildPanel {
        View rootView;
        TextView supportListText; // 展示有多少人点赞
        View supportListParent;
        TextView[] commentTexts; //子评论
        TextView commentText1;
        TextView commentText2;
        TextView commentText3;
        TextView commentText4;
        TextView commentText5;
        TextView moreText;
        View childDivider; //点赞跟回复的分隔线

        public void bindViews(View rootView) {
            supportListText = rootView.findViewById(R.id.supportList);
            supportListParent = rootView.findViewById(R.id.supportList_parent);
            commentText1 = rootView.findViewById(R.id.commentTV1);
            commentText2 = rootView.findViewById(R.id.commentTV2);
            commentText3 = rootView.findViewById(R.id.commentTV3);
            commentText4 = rootView.findViewById(R.id.commentTV4);
            commentText5 = rootView.findViewById(R.id.commentTV5);
            childDivider = rootView.findViewById(R.id.child_driver);
            commentTexts = new TextView[]{commentText1, commentText2, commentText3, commentText4, commentText5};
            moreText = rootView.findViewById(R.id.commentMore);
            this.rootView = rootView;
        }
    }

}
