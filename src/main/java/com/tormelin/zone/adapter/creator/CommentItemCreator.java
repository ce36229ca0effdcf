/*
 * Binds one comment row from a style-9 portal item into a recycled holder: the header, the cover
 * or avatar, the level and VIP icons, the content, the score, the stats, a reply button, and up to
 * five inline replies in a lazily inflated stub. Taps on a reply line, the reply button or the
 * whole row first register a callback with ActivityCallbackRegistry, keyed by the comment ID. When
 * a 7001 response later arrives, that callback prepends the new reply, bumps msgCount, swaps the
 * item back into the form list and asks the adapter to regroup. The reply button also opens a
 * horizontal popup of control actions beside it. The popup and its skip state are static, so every
 * instance shares them until dismissPopup or destroy clears them.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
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
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.CommentContentResolver;
import com.tormelin.netprotocol.client.PortalClientItem_Style9;
import com.tormelin.netprotocol.client.Turnable;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.zone.adapter.ClickWrapData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.adapter.creator.widget.MockTabRprcoFormView;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.view.StyleBookCoverView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The holder type is CommentViewHolder and the bound data is a FormChildItem; only the first entry
 * of its children list is ever shown.
 */
public class CommentItemCreator extends LayoutItemCreator<CommentItemCreator.CommentViewHolder, FormChildItem> {
    private static final String TAG = "CommentItemCreator";
    /**
     * Overwritten at the start of every bindData, so all listeners and reply callbacks read the
     * FormChildItem that was bound most recently, not necessarily the row that was tapped.
     */
    private FormChildItem adapterData;

    /**
     * Click handler for an inline reply line; bindChildComments tags each line with the child
     * reply as its default tag and with the parent item under style_click_wrap_data.
     */
    private View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProtocolData.PortalItem_Style9_Child itemChild = (ProtocolData.PortalItem_Style9_Child) v
                    .getTag();
            ProtocolData.PortalItem_Style9 itemData = (ProtocolData.PortalItem_Style9) v
                    .getTag(R.id.style_click_wrap_data);
            // Registers the refresh against adapterData.form before navigating, so a reply posted
            // from the opened page can be merged back into this list.
            insertReplyAndRefresh(v.getContext(), adapterData.form, itemData);
            Activity activity = ActivityUtils.getActivity(v);
            if (null != activity) {
                NdActionDispatcher.startReaduserdo(activity, itemChild.replyHref, itemChild.userName,
                        null, null);
            }
        }
    };

    /**
     * The tag is the row's holder, set in bindChildComments; clicking the root view makes "more"
     * behave exactly like tapping the whole row, which goes through ReplyClickWrapper.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentViewHolder holder = (CommentViewHolder) v.getTag();
            holder.rootView.performClick();
        }
    };

    /**
     * Reply-button handler; bindData tags the button with the form and the first item, which is
     * always a PortalClientItem_Style9 by the time the button is shown.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ProtocolData.PortalForm itemDataForm = (ProtocolData.PortalForm) v
                    .getTag(R.id.style_form_data);
            PortalClientItem_Style9 itemData = (PortalClientItem_Style9) v
                    .getTag(R.id.style_click_wrap_data);
            insertReplyAndRefresh(v.getContext(), itemDataForm, itemData);
            // The callback is registered before the popup opens, so any action chosen in the popup
            // can report back through it.
            showControlPopup(v, itemData, itemDataForm);
        }
    };

    /**
     * Avatar click: opens the user's message page with the item's userNameHref and image, and
     * reports an analytics event first.
     */
    private View.OnClickListener userHeadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns early whenever AppUtils.isFrameEnabled rejects this view's hash code with
            // 1000, so repeated taps are ignored until it accepts again.
            if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                return;
            }
            AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "SJXQ-TX-000", "书籍详情-评论头像");
            ProtocolData.PortalItem_Style9 portalItemData = (ProtocolData.PortalItem_Style9) v
                    .getTag();
            Activity activity = ActivityUtils.getActivity(v);
            if (null != activity) {
                NdActionDispatcher.startReadUserMessage(activity, portalItemData.userNameHref, portalItemData.img);
            }
        }
    };

    /**
     * Registers, for the host activity and keyed by itemData.commentID, a callback that merges a
     * newly posted reply into itemData and into itemDataForm. It then tells the adapter to
     * regroup. Every path through the callback returns false.
     */
    private void insertReplyAndRefresh(Context ctx, ProtocolData.PortalForm itemDataForm,
                                       ProtocolData.PortalItem_Style9 itemData) {
        // The context is held weakly so a pending callback does not keep a finished activity
        // alive; once it is collected the callback does nothing.
        final WeakReference<Context> weakContext = new WeakReference<Context>(ctx);
        ActivityCallbackRegistry.getInstance()
                .register(
                        ActivityUtils.getActivity(ctx),
                        itemData.commentID,
                        new ActivityCallbackRegistry.Callback() {
                            @Override
                            public Boolean handle(Bundle bundle) {
                                if (weakContext.get() == null) {
                                    return false;
                                }
                                if (bundle != null) {
                                    String commandId = bundle.getString("command_id");
                                    // A reply is merged only when key_action_id is empty,
                                    // command_id is non-empty and action_data is a Response_7001.
                                    // The first item of that response's first form is taken as the
                                    // new child reply.
                                    if (TextUtils.isEmpty(bundle.getString("key_action_id"))) {
                                        Serializable data = bundle
                                                .getSerializable("action_data");
                                        if (!TextUtils.isEmpty(commandId)
                                                && data instanceof ProtocolData.Response_7001) {
                                            ProtocolData.Response_7001 response7001 = (ProtocolData.Response_7001) data;
                                            ProtocolData.PortalItem_Style9_Child item = (ProtocolData.PortalItem_Style9_Child) response7001.formList
                                                    .get(0).dataItemList.get(0);
                                            // A null childList means the reply itself is dropped,
                                            // but msgCount below is still incremented.
                                            if (itemData.childList != null) {
                                                itemData.childList.add(0, item);
                                            }
                                            // msgCount is read as a decimal integer, empty or
                                            // missing counting as 0; "3" becomes "4".
                                            itemData.msgCount = String
                                                    .valueOf(PortalFormUtils
                                                            .parseIntOrZero(itemData.msgCount) + 1);
                                        }
                                    }
                                    // Looks for the first style-9 entry in the form whose
                                    // commentID equals itemData's. For example, with [A(id 1),
                                    // B(id 7)] and itemData id 7, the position is 1 and B is
                                    // replaced by itemData.
                                    int displayPosition = -1;
                                    for (int i = 0, size = itemDataForm.dataItemList.size(); i < size; i++) {
                                        ProtocolData.PortalItem_BaseStyle formItem = itemDataForm.dataItemList
                                                .get(i);
                                        if (formItem instanceof ProtocolData.PortalItem_Style9) {
                                            ProtocolData.PortalItem_Style9 style9Data = (ProtocolData.PortalItem_Style9) formItem;
                                            if (style9Data.commentID
                                                    .equals(itemData.commentID)) {
                                                displayPosition = i;
                                                break;
                                            }
                                        }
                                    }
                                    // When no entry matches, the form list is left unchanged; the
                                    // regroup below still runs.
                                    if (displayPosition >= 0) {
                                        itemDataForm.dataItemList.remove(displayPosition);
                                        itemDataForm.dataItemList.add(displayPosition, itemData);
                                    }

                                    // turn() runs after the list update whenever itemData
                                    // implements Turnable.
                                    if (itemData instanceof Turnable) {
                                        ((Turnable) itemData).turn();
                                    }
                                    // Uses the listener of adapterData, i.e. the last bound item,
                                    // to trigger the regroup.
                                    adapterData.itemListener.group();
                                    return false;
                                }
                                return false;
                            }
                        });
    }

    /**
     * When set and the same commentID is tapped again, the next showControlPopup call returns
     * without a popup and clears this flag.
     */
    private static boolean skipNextPopup;
    /**
     * The ID of the comment whose popup was shown last, compared in showControlPopup and reset by
     * dismissPopup.
     */
    private static String lastPopupCommentId = "";

    /**
     * Static, so at most one control popup exists across all creator instances; showing a new one
     * dismisses the old.
     */
    private static PopupWindow popupWindow;

    /**
     * Acts only while a popup is showing; dismissing it also fires the onDismiss listener set in
     * showControlPopup, which clears the field too.
     */
    public static void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            skipNextPopup = false;
            lastPopupCommentId = "";
        }
    }

    /**
     * Row click handler: registers reply refreshes and then passes the click to the form's own
     * click listener.
     */
    private class ReplyClickWrapper implements View.OnClickListener {
        public View.OnClickListener delegate;

        public ReplyClickWrapper(View.OnClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClick(View v) {
            ProtocolData.PortalForm itemDataForm = (ProtocolData.PortalForm) v
                    .getTag(R.id.style_form_data);
            ProtocolData.PortalItem_Style9 itemData = (ProtocolData.PortalItem_Style9) ((ClickWrapData) v
                    .getTag(R.id.style_click_wrap_data)).item;
            // For non-detail comments, the refresh is also registered against adapterData.form;
            // the second call below always registers against the form tagged on the row.
            if (!PortalFormUtils.isTypeOne(itemData.isCommentDetail)) {
                insertReplyAndRefresh(v.getContext(), adapterData.form, itemData);
            }
            insertReplyAndRefresh(v.getContext(), itemDataForm, itemData);
            if (null != delegate) {
                delegate.onClick(v);
            }
        }
    }

    /**
     * Shows the likes line and up to LINE_COUNT replies under a comment. Detail comments hide the
     * whole panel. The ViewStub is inflated only the first time a holder needs it, and from then
     * on it is only toggled visible or gone.
     */
    private void bindChildComments(Context context, CommentViewHolder holder,
                                   PortalClientItem_Style9 itemData, IDrawablePullover pullover) {
        boolean isDetail = PortalFormUtils.isTypeOne(itemData.isCommentDetail);
        if (isDetail && holder.childHolder != null) {
            holder.childHolder.root.setVisibility(View.GONE);
        }

        if (isDetail) {
            return;
        }

        // The panel is needed when there is at least one reply or a non-empty like list; e.g. zero
        // replies but supportList "a,b" still inflates it.
        boolean bindChildData = (itemData.childList != null && itemData.childList.size() > 0) || (null != itemData.supportList && !TextUtils.isEmpty(itemData.supportList));
        if (bindChildData && holder.childHolder == null) {
            holder.childHolder = new CommentSubViews();
            View root = holder.childPanel.inflate();
            holder.childHolder.bindViews(root);
        }

        CommentSubViews childHolder = holder.childHolder;
        if (childHolder != null) {
            childHolder.root.setVisibility(bindChildData ? View.VISIBLE : View.GONE);
        }

        if (!bindChildData) {
            return;
        }

        String supportList = itemData.supportList;
        ArrayList<ProtocolData.PortalItem_Style9_Child> childList = itemData.childList;
        int msgCount = PortalFormUtils.parseIntOrZero(itemData.msgCount);
        boolean bindSupportList = !TextUtils.isEmpty(supportList);

        holder.childHolder.supportList.setVisibility(bindSupportList ? View.VISIBLE : View.GONE);
        // The divider between likes and replies appears only when both exist, judged by msgCount
        // rather than by childList's size.
        holder.childHolder.childDivider.setVisibility((msgCount > 0 && bindSupportList) ? View.VISIBLE : View.GONE);

        // Sets the formatted supportList_ text even when the line is hidden.
        holder.childHolder.supportList.setText(itemData.supportList_);

        // Only likes and no replies: the child list may be absent
        int size = childList == null ? 0 : childList.size();
        // Walks all five line slots so that slots beyond the reply count are hidden on recycled
        // rows; replies past the fifth are never shown inline.
        for (int i = 0; i < CommentSubViews.LINE_COUNT; i++) {
            if (i < size) {
                ProtocolData.PortalItem_Style9_Child child = childList.get(i);
                // The raw content is combined with the author and target names, formatted, then
                // passed through smiley spanning before display.
                String content = CommentContentResolver.turn(child.content, child.userName,
                        child.toName);
                SpannableStringBuilder builder = new SpannableStringBuilder(ContentFormatter.format(content));
                holder.childHolder.commentTexts[i].setText(Smileyhelper.getInstance().spanSmileys(builder));
                holder.childHolder.commentTexts[i].setOnClickListener(childClickListener);
                holder.childHolder.commentTexts[i].setTag(R.id.style_click_wrap_data, itemData);
                holder.childHolder.commentTexts[i].setTag(child);
            }
            holder.childHolder.commentTexts[i].setVisibility(i < size ? View.VISIBLE : View.GONE);
            // For example, with 3 replies dividers 0 and 1 show and 2 to 4 hide. With 5 or more, i
            // < size is true for all five slots, so every divider shows.
            if (size <= CommentSubViews.LINE_COUNT - 1) {
                // 当评论项 <=4 的时候，最后一条的分割线是不需要显示
                holder.childHolder.dividers[i].setVisibility((i < size - 1) ? View.VISIBLE : View.GONE);
            } else {
                // 当评论项 > 4 的时候，要显示分割线
                holder.childHolder.dividers[i].setVisibility((i < size) ? View.VISIBLE : View.GONE);
            }
        }

        // Driven by msgCount, not the list length. For example, msgCount 12 shows "more" formatted
        // with 7, while msgCount 5 hides it.
        boolean hasMore = msgCount > CommentSubViews.LINE_COUNT;
        holder.childHolder.moreComment.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        if (hasMore) {
            holder.childHolder.moreComment.setBackgroundResource(R.drawable.bg_style_item_selector);
            holder.childHolder.moreComment.setOnClickListener(moreClickListener);
            holder.childHolder.moreComment.setText(String.format(
                    context.getString(R.string.more_comment),
                    msgCount - CommentSubViews.LINE_COUNT));
            holder.childHolder.moreComment.setTag(holder);
        }
    }

    /**
     * Only PortalClientItem_Style9 gets text; visibility follows the raw content while the text
     * shown is the formatted content_.
     */
    private void bindContent(CommentViewHolder holder, ProtocolData.PortalItem_Style9 itemData) {
        if (itemData instanceof PortalClientItem_Style9) {
            PortalClientItem_Style9 style9Data = (PortalClientItem_Style9) itemData;
            holder.content.setText(style9Data.content_);
            holder.content.setVisibility(TextUtils.isEmpty(itemData.content) ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * imgType selects which of the three cover views shows. A book cover appears either as a small
     * avatar or as a full cover. Any cover view that the layout lacks is null and is skipped.
     */
    private void bindImages(CommentViewHolder holder, FormChildItem formItemData,
                            ProtocolData.PortalItem_Style9 itemData, IDrawablePullover pullover) {
        boolean bindBookCover = itemData.imgType == NdDataConst.ImgType.BOOK_COVER.value;
        boolean bindAppCover = itemData.imgType == NdDataConst.ImgType.APP_LOGO.value;
        boolean bindNewsCover = itemData.imgType == NdDataConst.ImgType.NEWS_COVER.value;

        boolean isDetail = PortalFormUtils.isTypeOne(itemData.isCommentDetail);
        // The avatar form is used when bookHref is empty or the comment is a detail; e.g. a
        // book-cover item with a bookHref on a non-detail row gets the full cover instead.
        boolean isAr = TextUtils.isEmpty(itemData.bookHref) || isDetail;
        boolean showTinyAvatar = bindBookCover && isAr;
        // headView为null说明使用的是没有头像的布局，不需要显示头像
        if (holder.avatar != null) {
            holder.avatar.setVisibility(showTinyAvatar ? View.VISIBLE : View.GONE);
            // The VIP frame is set even when the avatar is hidden, and it applies only in the
            // avatar case with isVip 1.
            holder.avatar.setVip(isAr && itemData.isVip == 1, itemData.headFrameUrl);
            if (showTinyAvatar) {
                holder.avatar.setHeadUrl(itemData.img);
                View.OnClickListener cl = null;
                // With no userNameHref the listener is set to null, so a recycled avatar does not
                // keep a previous row's handler.
                if (!TextUtils.isEmpty(itemData.userNameHref)) {
                    cl = userHeadClickListener;
                }
                holder.avatar.setOnClickListener(cl);
                holder.avatar.setTag(itemData);
            }

        }

        if (holder.bookCover != null) {
            holder.bookCover.setVisibility(
                    bindBookCover && !isAr ? View.VISIBLE : View.GONE);
            if (bindBookCover && !isAr) {
                holder.bookCover.setDrawablePullover(pullover);
                holder.bookCover.setImageUrl(itemData.img);
                StyleClickBinder.bindClick(holder.bookCover, formItemData.clickListener, NdDataConst.FormStyle.COMMENT, itemData,
                        formItemData.form);
            }
        }

        if (holder.appCover != null) {
            holder.appCover.setVisibility(bindAppCover ? View.VISIBLE : View.GONE);
            if (bindAppCover) {
                // The app logo request passes a square size of 43 + 10 = 53 dp in pixels and a
                // further 10 dp value to the pullover.
                int coverWidth = AppUtils.dpToPxInt(43f + 10);
                pullover.pullForImageView(itemData.img,
                        R.drawable.app_bg_1, coverWidth, coverWidth,
                        AppUtils.dpToPxInt(10), holder.appCover);
                StyleClickBinder.bindClick(holder.appCover, formItemData.clickListener, NdDataConst.FormStyle.COMMENT, itemData,
                        formItemData.form);
            }
        }

        if (holder.newsCover != null) {
            holder.newsCover.setVisibility(bindNewsCover ? View.VISIBLE : View.GONE);
            if (bindNewsCover) {
                pullover.pullForImageView(itemData.img,
                        R.drawable.news_bg_1, holder.newsCover);
                StyleClickBinder.bindClick(holder.newsCover, formItemData.clickListener, NdDataConst.FormStyle.COMMENT, itemData,
                        formItemData.form);
            }
        }
    }

    /**
     * levelIcon being null marks a layout without these views; the method then returns before
     * touching the hero, top, tag or star icons.
     */
    private void bindLevelIcons(Context context, CommentViewHolder holder,
                                PortalClientItem_Style9 data, IDrawablePullover pullover) {
        if (holder.levelIcon == null) {
            return;
        }
        // Visibility is decided from levelImgUrl, but the image loaded is levelImgUrl_.
        boolean showLevelIcon = !TextUtils.isEmpty(data.levelImgUrl);
        holder.levelIcon.setVisibility(showLevelIcon ? View.VISIBLE : View.GONE);
        if (showLevelIcon) {
            pullover.pullForImageView(data.levelImgUrl_, holder.levelIcon);
        }

        // Every icon is reset to gone first so a recycled row keeps no icons from its previous
        // comment.
        boolean isTag = (data.str_img != null) && (data.str_img.length != 0);
        holder.vipStarLayout.setVisibility(isTag ? View.VISIBLE : View.GONE);
        holder.heroLevelIcon.setVisibility(View.GONE);
        holder.topIcon.setVisibility(View.GONE);
        holder.tagIcon.setVisibility(View.GONE);
        for (ImageView star : holder.vipStars) {
            if (star != null) {
                star.setVisibility(View.GONE);
            }
        }
        if (isTag) {
            int count = 0;
            // str_img and imageHasid_ are paired by index. The IDs herolv, top and tag1 fill their
            // own icons, and any other ID fills the next VIP star. For example, ids [top, x, y]
            // show the top icon plus stars 0 and 1. The loop stops once eight stars are used.
            for (int i = 0, size = data.str_img.length; i < size && count < 8; i++) {
                String img = data.str_img[i];
                String filed = data.imageHasid_[i];
                if (filed.equalsIgnoreCase("herolv")) {
                    pullover.pullForImageView(img, holder.heroLevelIcon);
                    holder.heroLevelIcon.setVisibility(View.VISIBLE);
                } else if (filed.equalsIgnoreCase("top")) {
                    pullover.pullForImageView(img, holder.topIcon);
                    holder.topIcon.setVisibility(View.VISIBLE);
                } else if (filed.equalsIgnoreCase("tag1")) {
                    pullover.pullForImageView(img, holder.tagIcon);
                    holder.tagIcon.setVisibility(View.VISIBLE);
                } else {
                    ImageView star = holder.vipStars[count];
                    if (star != null) {
                        pullover.pullForImageView(img, star);
                        star.setVisibility(View.VISIBLE);
                    }
                    count++;
                }
            }
        }
    }

    /**
     * Builds a horizontal strip with one view per control item plus separators, and shows it as a
     * popup to the left of the tapped view, centred on it vertically.
     */
    private void showControlPopup(final View view,
                                  ProtocolData.PortalItem_Style9 itemData, ProtocolData.PortalForm form) {

        if (itemData == null) {
            return;
        }
        // A repeat tap on the same comment is swallowed once while skipNextPopup is set.
        if (skipNextPopup && lastPopupCommentId.equals(itemData.commentID)) {
            skipNextPopup = false;
            return;
        }
        lastPopupCommentId = itemData.commentID;
        Context context = view.getContext();

        final ArrayList<ProtocolData.PortalItem_Style7> list = itemData.controlList;

        // Stores whether the comment is already up-voted on adapterData before the control views
        // are created.
        adapterData.setStyleBoolean("data_comment_has_up_vote", PortalFormUtils.isTypeOne(itemData.hasUpVote));
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(R.drawable.quick_bg_bg_new);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int size = list.size();
        // The cast binds before the multiplication, so one rounded 96 dp width is multiplied by
        // the control count; at density 2 with 3 controls that is 192 × 3 = 576 px, and the height
        // is 80 px.
        int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96f, dm) + 0.5) * size;
        int height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, dm) + 0.5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPxInt(4.0f),
                AppUtils.dpToPxInt(4.0f), AppUtils.dpToPxInt(4.0f),
                AppUtils.dpToPxInt(4.0f));

        layout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams componentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Each non-null control becomes a view that reports through adapterData.styleCallback and
        // carries the form as its tag. A separator follows every index but the last, even when
        // that control was null.
        for (int i = 0; i < size; i++) {

            ProtocolData.PortalItem_Style7 controlItem = list.get(i);

            if (controlItem != null) {
                MockTabRprcoFormView item = new MockTabRprcoFormView(context);
                item.setOnStyleClickListener(adapterData.styleCallback);
                item.setData(controlItem, new Bundle());
                item.setTag(form);
                layout.addView(item, componentParams);
            }

            if (i != size - 1) {
                // 分隔
                TextView line = new TextView(context);
                line.setBackgroundResource(R.drawable.quick_line);
                layout.addView(line, componentParams);
            }
        }

        // The old popup is dismissed before the static field is replaced, so it cannot be left on
        // screen without a reference.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new PopupWindow(layout, width, height);
        // A background drawable is set together with setOutsideTouchable(true), which PopupWindow
        // needs in order to dismiss on touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        int[] viewWindowLocationXY = new int[2];
        view.getLocationOnScreen(viewWindowLocationXY);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // The popup's right edge touches the view's left edge. For example, a 60 px view at (700,
        // 1000) with a 576×80 popup gives x = 124 and y = 1000 + 30 − 40 = 990.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                viewWindowLocationXY[0] - popupWindow.getWidth(), viewWindowLocationXY[1]
                        + view.getHeight() / 2 - popupWindow.getHeight() / 2);
        // Focusability is changed after showing, and update() applies it to the visible popup.
        popupWindow.setFocusable(true);
        popupWindow.update();
        // Clearing the static field on any dismissal lets the next call build a fresh popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.setFocusable(false);
                popupWindow = null;
            }
        });
    }

    public CommentItemCreator() {
        super(R.layout.style_comment_newest);
    }

    @Override
    protected CommentViewHolder createHolder(Context context, View parent) {
        CommentViewHolder holder = new CommentViewHolder();
        holder.bindViews(parent);
        return holder;
    }

    /**
     * Binds only the first child of the item, which must be a PortalItem_Style9, and cast later to
     * PortalClientItem_Style9. Sections are shown or hidden so that every view on a recycled row
     * is reset.
     */
    @Override
    protected void bindData(CommentViewHolder holder, final FormChildItem itemData,
                            IDrawablePullover pullover, final Context context) {
        adapterData = itemData;
        final int ct = itemData.form.commentType;

        List<ProtocolData.PortalItem_BaseStyle> dataList = itemData.children;

        ProtocolData.PortalItem_Style9 firstItem = (ProtocolData.PortalItem_Style9) dataList.get(0);

        // A placeholder row is one whose first item has an empty commentID and sits after index 0
        // in the form list; any exception during the check counts as a real row.
        boolean emptyItem;
        try {
            emptyItem = StringUtil.isEmpty(firstItem.commentID)
                    && itemData.form.dataItemList.indexOf(firstItem) > 0;
        } catch (Throwable e) {
            e.printStackTrace();
            emptyItem = false;
        }
        holder.leftPanel.setVisibility(emptyItem ? View.GONE : View.VISIBLE);
        holder.rightPanel.setVisibility(emptyItem ? View.GONE : View.VISIBLE);

        // 说明当前的数据是为空的，不需要进行任何数据绑定
        if (emptyItem) {
            return;
        }

        final PortalClientItem_Style9 item = (PortalClientItem_Style9) firstItem;

        int rewardCoin = PortalFormUtils.parseIntOrZero(firstItem.rewardCoin);
        // The header shows when there is a user name or subtitle, when isClub is 1, or when
        // rewardCoin parses above 0; e.g. no names but rewardCoin "5" still shows it.
        boolean showUser = !(TextUtils.isEmpty(firstItem.userName)
                && TextUtils.isEmpty(firstItem.subTitle)) || PortalFormUtils.isTypeOne(firstItem.isClub) || rewardCoin > 0;
        holder.topPanel.setVisibility(showUser ? View.VISIBLE : View.GONE);

        int msgCount = PortalFormUtils.parseIntOrZero(firstItem.msgCount);
        int upCount = PortalFormUtils.parseIntOrZero(firstItem.upCount);
        boolean isTypeOne = PortalFormUtils.isTypeOne(firstItem.isUp);
        // The footer hides only when there is no statInfo, msgCount and upCount are both 0 or
        // less, and isUp is not 1.
        boolean showStatus = !(TextUtils.isEmpty(firstItem.statInfo) && msgCount <= 0 && upCount <= 0 && !isTypeOne);

        holder.bottomPanel.setVisibility(showStatus ? View.VISIBLE : View.GONE);

        bindImages(holder, itemData, item, pullover);
        bindLevelIcons(context, holder, item, pullover);

        boolean hasUserName = !TextUtils.isEmpty(firstItem.userName);
        holder.userName.setVisibility(hasUserName ? View.VISIBLE : View.GONE);
        holder.userName.setText(hasUserName ? item.userName_ : "");

        boolean hasCommentTitle = !TextUtils.isEmpty(firstItem.commentTitle);
        holder.commentTitle.setVisibility(hasCommentTitle ? View.VISIBLE : View.GONE);
        holder.commentTitle.setText(hasCommentTitle ? item.commentTitle_ : "");

        bindContent(holder, firstItem);

        StyleClickBinder.bindItemClick(holder.content, adapterData, item);
        // The score is shown as the number followed by a string resource, and is hidden when it is
        // 0.
        holder.score.setText(firstItem.score + context.getString(R.string.point_string));
        if (firstItem.score == 0) {
            holder.score.setVisibility(View.GONE);
        } else {
            holder.score.setVisibility(View.VISIBLE);
        }

        boolean hasStatInfo = !TextUtils.isEmpty(firstItem.statInfo);
        holder.statInfo.setVisibility(hasStatInfo ? View.VISIBLE : View.GONE);
        holder.statInfo.setText(hasStatInfo ? item.statInfo_ : "");

        try {
            if (!TextUtils.isEmpty(firstItem.rewardCoin)) {
                Integer.parseInt(firstItem.rewardCoin);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The pressed-state background is applied only when href or replyHref is set; the click
        // binding below is made either way.
        boolean clickable = !(TextUtils.isEmpty(firstItem.href) && TextUtils
                .isEmpty(firstItem.replyHref));
        holder.rootView.setBackgroundResource(clickable ? R.drawable.bg_style_item_selector : 0);

        // Detail comments get no reply button, matching the hidden reply panel in
        // bindChildComments.
        boolean showReplay = !PortalFormUtils.isTypeOne(firstItem.isCommentDetail);
        holder.replyView.setVisibility(showReplay ? View.VISIBLE : View.GONE);
        if (showReplay) {
            holder.replyView.setOnClickListener(commentClickListener);
            holder.replyView.setTag(R.id.style_form_data, adapterData.form);
            holder.replyView.setTag(R.id.style_click_wrap_data, firstItem);
        }

        bindChildComments(context, holder, item, pullover);

        // Wrapping the form's click listener makes the reply refresh register before the normal
        // row click runs.
        View.OnClickListener oc = new ReplyClickWrapper(adapterData.clickListener);

        // The form style comes from itemType's bits above the lowest eight; e.g. 0x0A01 >> 8 gives
        // 0x0A.
        StyleClickBinder.bindClickWithLabel(holder.rootView, oc, NdDataConst.FormStyle.toFormStyle(itemData.itemType >> 8),
                firstItem, itemData.form, "");

        // ReplyClickWrapper reads this form tag together with a ClickWrapData stored under
        // style_click_wrap_data.
        holder.rootView.setTag(R.id.style_form_data, adapterData.form);

        // chapterName is hidden when empty, so a recycled row shows no previous chapter.
        holder.chapterName.setText(firstItem.chapterName); // 截取评论的章节名显示
        holder.chapterName.setVisibility(TextUtils.isEmpty(firstItem.chapterName) ? View.GONE
                : View.VISIBLE);
    }

    /**
     * Views of the style_comment_newest layout. The avatar, covers and level icon can be null
     * depending on the layout, and childHolder stays null until the reply stub is inflated.
     */
    public class CommentViewHolder  implements ViewHolder{
        View leftPanel;
        View rightPanel;
        public LinearLayout vipStarLayout; //vip 星星的容器
        public ImageView tagIcon;
        public ImageView topIcon;
        public ImageView heroLevelIcon;
        public ImageView[] vipStars; // vip星星,最多8个
        public View replyView;
        public View rootView; // 整体
        View topPanel;
        View bottomPanel;
        UserHeadView avatar;
        ImageView appCover;
        ImageView newsCover;
        StyleBookCoverView bookCover;
        TextView statInfo;
        View rewardView; // 打赏标志
        ImageView levelIcon;
        TextView userName;
        TextView commentTitle;
        TextView content;
        TextView chapterName;
        ViewStub childPanel;
        TextView score;

        public void bindViews(View convertView) {
            leftPanel = convertView.findViewById(R.id.panel_left);
            rightPanel = convertView.findViewById(R.id.panel_right);
            topPanel = convertView.findViewById(R.id.top);
            bottomPanel = convertView.findViewById(R.id.bottom);
            avatar = convertView.findViewById(R.id.avatar);
            appCover = convertView.findViewById(R.id.app_cover);
            newsCover = convertView.findViewById(R.id.news_cover);
            bookCover = convertView.findViewById(R.id.cover);
            statInfo = convertView.findViewById(R.id.statInfo);
            score = convertView.findViewById(R.id.score);
            levelIcon = convertView.findViewById(R.id.vip_v);
            heroLevelIcon = convertView.findViewById(R.id.subTitle_new1);
            topIcon = convertView.findViewById(R.id.subTitle_new2);
            tagIcon = convertView.findViewById(R.id.subTitle_new3);
            rewardView = convertView.findViewById(R.id.reward);
            vipStarLayout = convertView.findViewById(R.id.vip_star);
            vipStars = new ImageView[8];
            Resources re = convertView.getResources();
            String pkgName = convertView.getContext().getPackageName();
            // The eight star views are looked up by the resource names vip_1 to vip_8 inside the
            // star container; bindLevelIcons skips any entry that is null.
            for (int v = 0; v < 8; v++) {
                vipStars[v] = vipStarLayout.findViewById(re.getIdentifier("vip_" + (v + 1), "id", pkgName));
            }
            userName = convertView.findViewById(R.id.userName);
            commentTitle = convertView.findViewById(R.id.commentTitle);
            content = convertView.findViewById(R.id.content);
            // Adds 2 dp of extra spacing between content lines, with the spacing multiplier left
            // at 1.
            float lineSpace = AppUtils.dpToPxInt(2.0f);
            content.setLineSpacing(lineSpace, 1f);
            replyView = convertView.findViewById(R.id.replyImageView);

            childPanel = convertView.findViewById(R.id.child_panel);
            chapterName = convertView.findViewById(R.id.chapter_name);
            // The root is the row view itself, so moreClickListener's performClick goes through
            // the row's click binding.
            rootView = convertView;
        }

        /**
         * Created and filled in bindChildComments the first time this holder needs the reply
         * panel.
         */
        CommentSubViews childHolder; // 回复子列表
    }

    /**
     * Views of the inflated reply panel; commentTexts[i] and dividers[i] belong to the same line
     * slot.
     */
    class CommentSubViews {
        /**
         * Matches the five reply and divider IDs bound below; both arrays are sized by it.
         */
        static final int LINE_COUNT = 5;
        TextView supportList; // 显示赞列表
        View childDivider; // 子评论driver
        TextView commentText1;
        TextView commentText2;
        TextView commentText3;
        TextView commentText4;
        TextView commentText5;

        TextView moreComment;//查看更多评论
        TextView[] commentTexts;

        TextView divider1;
        TextView divider2;
        TextView divider3;
        TextView divider4;
        TextView divider5;

        TextView[] dividers;
        View root;

        public void bindViews(View root) {
            supportList = root.findViewById(R.id.supportList);
            commentText1 = root.findViewById(R.id.commentTV1);
            commentText2 = root.findViewById(R.id.commentTV2);
            commentText3 = root.findViewById(R.id.commentTV3);
            commentText4 = root.findViewById(R.id.commentTV4);
            commentText5 = root.findViewById(R.id.commentTV5);

            divider1 = root.findViewById(R.id.comment_divider1);
            divider2 = root.findViewById(R.id.comment_divider2);
            divider3 = root.findViewById(R.id.comment_divider3);
            divider4 = root.findViewById(R.id.comment_divider4);
            divider5 = root.findViewById(R.id.comment_divider5);

            childDivider = root.findViewById(R.id.child_driver);

            commentTexts = new TextView[LINE_COUNT];
            commentTexts[0] = commentText1;
            commentTexts[1] = commentText2;
            commentTexts[2] = commentText3;
            commentTexts[3] = commentText4;
            commentTexts[4] = commentText5;

            dividers = new TextView[LINE_COUNT];
            dividers[0] = divider1;
            dividers[1] = divider2;
            dividers[2] = divider3;
            dividers[3] = divider4;
            dividers[4] = divider5;

            moreComment = root.findViewById(R.id.commentMore);

            this.root = root;

        }

    }

    /**
     * Also clears the static popup reference when no popup is showing, so a hidden popup is not
     * held; this affects every instance.
     */
    @Override
    public void destroy() {
        dismissPopup();
        popupWindow = null;
    }
}
