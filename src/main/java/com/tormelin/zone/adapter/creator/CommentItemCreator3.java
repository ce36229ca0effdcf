/*
 * Binds one comment from a portal form into a recycled comment row and wires its reply, vote,
 * avatar and cover clicks. bindData takes the first child of a FormChildItem as the comment, shows
 * or hides each section depending on which fields are filled, and fills icons, counts and a
 * relative time. A vote click sends the row's href through NdActionDispatcher. On success the
 * result goes to PortalFormNotifier and to ActivityCallbackRegistry under the comment id, where a
 * callback from registerCommentCallback updates the cached comment, puts it back in its form and
 * calls the item listener. One static popup of comment controls and the last comment id it was
 * shown for are shared by all instances, and dismissPopup clears them.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style7;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style9;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style9_Child;
import com.tormelin.netprotocol.ProtocolData.Response_7001;
import com.tormelin.netprotocol.client.PortalClientItem_Style9;
import com.tormelin.netprotocol.client.Turnable;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleAdapter;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.adapter.creator.widget.MockTabRprcoFormView;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.view.portal.PortalFormNotifier;
import com.tormelin.zone.style.view.StyleBookCoverView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 包含很多评论控件用来展示
 */
public class CommentItemCreator3 extends LayoutItemCreator<CommentItemCreator3.ViewHolder, FormChildItem> {
    private static final String TAG = "CommentItemNewCreator";
    /**
     * 是否跳过同一评论的下一次弹窗
     **/
    private static boolean skipNextPopup = false;
    /**
     * 记录最后一次弹出控制浮窗所关联的评论id
     **/
    private static String lastCommentId = "";
    /**
     * Static, so at most one control popup exists across all instances; showControlPopup dismisses
     * any showing one before creating another, and both the dismiss listener and dismissPopup set
     * this back to null.
     */
    private static PopupWindow popupWindow = null;
    /**
     * The FormChildItem from the most recent bindData call; the listeners and the registered
     * callback read it when they run, not when they were created.
     */
    private FormChildItem adapterData;

    /**
     * Expects the view's tag to be the URL string set by bindData, the item's href on the vote
     * button. It runs the server action, then on status 1 turns the URL's parameters into a delete
     * or add notice for the comment's id.
     */
    public static void handleActionClick(View v) {
        final String urlHash = (String) v.getTag();
        final Activity context = ActivityUtils.getActivity(v);
        if (context != null && urlHash != null) {
            NdActionDispatcher.startReaduserdo(context, urlHash, "", null, new ReaduserdoNdAction.ReadUserDoListener() {
                @Override
                public void onReadUserDoSuccess(Response_7001 response) {
                    // The invalid-session check runs before the null check, so a null response
                    // simply falls through to the return below.
                    if (response != null && response.resultState == 10003) {// 不合法的session
                        // 需要马上登录一下
                        Intent login = new Intent(context, UserLoginActivity.class);
                        context.startActivity(login);
                        return;
                    }
                    if (response == null) {
                        return;
                    }
                    // Only actionNewStatus 1 is acted on; every other value leaves the UI
                    // unchanged.
                    switch (response.actionNewStatus) {
                        case 1:
                            Map<String, String> urlParams = NetWriter.splitParameters(urlHash);
                            String actionid = urlParams.get("actionid");// 动作ID
                            // Together with the next line, delete ends up false only when actionid
                            // equals 30003 or 30016 ignoring case; every other id, 30002 and 30015
                            // included, is treated as a delete.
                            boolean delete = actionid.equalsIgnoreCase("30002") || actionid.equalsIgnoreCase("30015");
                            delete = delete || !(actionid.equalsIgnoreCase("30003") || actionid.equalsIgnoreCase("30016"));
                            String commentIdListString = urlParams.get("commentid");
                            PortalForm data = null; // 上一层表单数据为null
                            // With no commentid parameter the id comes from ReplyCommentId, and an
                            // empty PortalForm is passed on instead of null.
                            if (TextUtils.isEmpty(commentIdListString)) {
                                commentIdListString = urlParams.get("ReplyCommentId");
                                data = ProtocolData.getInstance().new PortalForm();
                            }
                            // Keeps only the first id of a comma list, e.g. "12,34" becomes "12";
                            // a leading comma gives index 0 and the string is kept whole.
                            if (commentIdListString.indexOf(",") > 0) {
                                commentIdListString = commentIdListString.substring(0, commentIdListString.indexOf(","));
                            }
                            // 2：删除，3：新增
                            if (delete) {
                                PortalFormNotifier.notifyListeners(2, data, commentIdListString);
                            } else {
                                PortalFormNotifier.notifyListeners(3, data, commentIdListString);
                            }
                            {
                                Bundle bundle = new Bundle();
                                bundle.putString("command_id", commentIdListString);
                                bundle.putString("key_action_id", actionid);
                                // The first dispatch reaches callbacks registered under this
                                // comment id, such as the one from registerCommentCallback; the
                                // second reaches listeners on the shared "comment_callback" key.
                                // Because key_action_id is set here, those callbacks skip their
                                // append branch.
                                ActivityCallbackRegistry.getInstance().dispatch(commentIdListString, bundle);
                                ActivityCallbackRegistry.getInstance().dispatch("comment_callback", bundle);

                            }
                            break;
                    }
                }

                // Failures are ignored, so the row keeps its current state.
                @Override
                public void onReadUserDoFail(Response_7001 response) {

                }
            });
        }
    }

    /**
     * Reads the PortalItem_Style9 from the view's tag and opens its replyHref; the user name is
     * passed only for type-two items, otherwise an empty string.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            PortalItem_Style9 data = (PortalItem_Style9) v.getTag();
            String url = data.replyHref;
            boolean isTypeTwo = StyleAdapter.isTypeTwo(data);
            Activity context = ActivityUtils.getActivity(v);
            if (context != null) {
                NdActionDispatcher.startReaduserdo(context, url, isTypeTwo ? data.userName : "", null, null);
            }
        }
    };

    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Returns at once when AppUtils.isFrameEnabled rejects this view's hashCode with a
            // 2000 argument, so taps it rejects start no action.
            if (!AppUtils.isFrameEnabled(v.hashCode(), 2000))
                return;

            handleActionClick(v);
        }
    };
    /**
     * Expects the view's tag to be a ViewHolder and forwards the click to that row's itemView.
     */
    private View.OnClickListener forwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.itemView.performClick();
        }
    };

    public CommentItemCreator3() {
        // Every row this creator builds is inflated from style_comment_detail.
        super(R.layout.style_comment_detail);
    }

    private void registerCommentCallback(Context context, PortalForm data, PortalItem_Style9 item) {
        // The registry holds the callback, so the context is reached only through a weak
        // reference; once it has been collected, the callback returns false and does nothing.
        WeakReference<Context> weakContext = new WeakReference<Context>(context);

        final PortalForm dataForm = data;
        final PortalItem_Style9 dataItem = item;

        // Keyed by the comment id, so the dispatches in handleActionClick reach this callback for
        // the same comment.
        ActivityCallbackRegistry.getInstance().register(ActivityUtils.getActivityFromContext(context), item.commentID, new ActivityCallbackRegistry.Callback() {

            @Override
            public Boolean handle(Bundle args) {
                Context ctx = weakContext.get();
                if (ctx == null) {
                    return false;
                }
                if (args == null) {
                    return false;
                }

                String commandId = args.getString("command_id");
                // The append branch runs only for bundles without key_action_id, i.e. those
                // carrying a Response_7001 under action_data rather than an action id.
                if (TextUtils.isEmpty(args.getString("key_action_id"))) {
                    Serializable actionData = args.getSerializable("action_data");

                    if (!TextUtils.isEmpty(commandId) && actionData instanceof Response_7001) {
                        // Assumes the response's first form has a first item and that it is a
                        // PortalItem_Style9_Child; that item is the new reply.
                        PortalItem_Style9_Child actionItem = (PortalItem_Style9_Child) ((Response_7001) actionData).formList.get(0).dataItemList.get(0);
                        if (dataItem.childList != null) {
                            // Drops the oldest reply before adding, so a list of 5 stays at 5 (5 →
                            // 4 → 5) and a list of 3 grows to 4.
                            if (dataItem.childList.size() > 4) {
                                dataItem.childList.remove(0);
                            }
                            ((ProtocolData.PortalItem_Style9) dataItem).childList.add(actionItem);
                        }
                        // msgCount is a numeric string, e.g. "7" becomes "8".
                        dataItem.msgCount = String.valueOf(Integer.valueOf(dataItem.msgCount) + 1);
                    }
                }

                // Swaps the updated item in at the index of the entry with the same commentID, so
                // the form's order is unchanged; only the first match is replaced.
                int n = dataForm.dataItemList.size();

                for (int i = 0; i < n; ++i) {
                    PortalItem_BaseStyle styleItem = dataForm.dataItemList.get(i);
                    if (styleItem instanceof ProtocolData.PortalItem_Style9) {
                        PortalItem_Style9 tempItem = (PortalItem_Style9) styleItem;
                        if (tempItem.commentID.equals(dataItem.commentID)) {
                            dataForm.dataItemList.remove(i);
                            dataForm.dataItemList.add(i, dataItem);
                            break;
                        }
                    }
                }

                // Turnable items get turn() called after every handled bundle, whichever branch
                // ran.
                if (dataItem instanceof Turnable) {
                    ((Turnable) dataItem).turn();
                }
                // Tells the listener of the most recently bound adapter data that the list
                // changed.
                adapterData.itemListener.group();
                // Every path returns false.
                return false;
            }
        });
    }

    /**
     * 隐藏弹窗
     */
    public static void dismissPopup() {
        // Only a popup that is showing is dismissed; the skip flag and last comment id are reset
        // only in that case.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            skipNextPopup = false;
            lastCommentId = "";
        }
    }

    @Override
    protected CommentItemCreator3.ViewHolder createHolder(Context context, View itemView) {
        CommentItemCreator3.ViewHolder result = new CommentItemCreator3.ViewHolder();

        // The holder's view lookups run once per inflated row; bindData then reuses them for each
        // item.
        result.bindViews(itemView);

        return result;
    }

    @Override
    protected void bindData(final CommentItemCreator3.ViewHolder cell, FormChildItem data, IDrawablePullover puller, Context context) {
        adapterData = data;
        PortalForm form = data.form;
        int commentType = form.commentType;
        List<ProtocolData.PortalItem_BaseStyle> children = data.children;
        // The comment is the first child, cast to both the protocol and client types, so a
        // different child type here throws ClassCastException.
        ProtocolData.PortalItem_Style9 item = (ProtocolData.PortalItem_Style9) children.get(0);
        PortalClientItem_Style9 clientItem = (PortalClientItem_Style9) item;


        int score = PortalFormUtils.parseIntOrZero(item.rewardCoin);
        // The top area is hidden only when all four are absent: no user name, no subtitle, isClub
        // not type one, and a reward of 0 or less.
        boolean hasContent = !(TextUtils.isEmpty(item.userName) && TextUtils.isEmpty(item.subTitle) && !PortalFormUtils.isTypeOne(item.isClub) && score <= 0);
        cell.topView.setVisibility(hasContent ? View.VISIBLE : View.GONE);

        int msgCount = PortalFormUtils.parseIntOrZero(item.msgCount);
        int upCount = PortalFormUtils.parseIntOrZero(item.upCount);
        boolean isUp = PortalFormUtils.isTypeOne(item.isUp);
        // The bottom area is hidden only when statInfo is empty and msgCount, upCount and isUp are
        // all zero or false; e.g. upCount "3" alone keeps it visible.
        boolean hasEditTime = !(TextUtils.isEmpty(item.statInfo) && !(msgCount > 0 || upCount > 0 || isUp));
        cell.bottomView.setVisibility(hasEditTime ? View.VISIBLE : View.GONE);
        bindImages(cell, adapterData, item, puller);
        bindLevelIcons(context, cell, clientItem, puller);

        // username
        boolean hasUserName = !TextUtils.isEmpty(item.userName);
        cell.userNameView.setVisibility(hasUserName ? View.VISIBLE : View.GONE);
        // Visibility follows the raw userName, but the shown text is the client item's userName_;
        // the same pattern applies to the title, right info and time below.
        cell.userNameView.setText(hasUserName ? clientItem.userName_ : "");
        //comment title
        boolean showCommentTitle = !TextUtils.isEmpty(item.commentTitle);
        cell.commentTitleView.setVisibility(showCommentTitle ? View.VISIBLE : View.GONE);
        cell.commentTitleView.setText(showCommentTitle ? clientItem.commentTitle_ : "");
        // contentView
        bindContent(cell, item);
        //右侧文
        boolean showRight = !TextUtils.isEmpty(item.rightInfo);
        cell.rightInfoView.setVisibility(showRight ? View.VISIBLE : View.GONE);
        if (showRight) {
            cell.rightInfoView.setText(clientItem.rightInfo_);
        }
        //功能区
        boolean isTypeOne = StyleAdapter.isTypeOne(item);
        // The vote button's tag is the href that handleActionClick reads back as its URL, and the
        // reply view's tag is the item itself for replyClickListener.
        cell.upButton.setTag(item.href);
        cell.msgCountView.setTag(item);
        //点赞，回复
        bindReplyText(cell.msgCountView, item.msgCount, isTypeOne);
        bindUpCount(cell.upButton, item.upCount, isTypeOne);

        boolean hasUpVoted = item.hasUpVote == 1;
        cell.upButton.setSelected(hasUpVoted);
        //阅读分
        cell.scoreView.setText(item.score + context.getString(R.string.point_string));
        // A score of 0 hides the score view; its text is still set before the check.
        if (item.score == 0) {
            cell.scoreView.setVisibility(View.GONE);
        } else {
            cell.scoreView.setVisibility(View.VISIBLE);
        }
        //发表日期
        boolean showTime = !TextUtils.isEmpty(item.statInfo);
        cell.statInfoView.setVisibility(showTime ? View.VISIBLE : View.GONE);
        cell.statInfoView.setText(showTime ? clientItem.statInfo_ : "");
        // The plain statInfo_ text is set first, so if formatRelativeDate throws, the row still
        // shows the unformatted time.
        try {
            cell.statInfoView.setText(showTime ? AppUtils.formatRelativeDate(clientItem.statInfo_.toString()) : "");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Only type-two items make the whole row clickable; its background selector is used only
        // when href or replyHref is present, otherwise the background resource is cleared with 0.
        if (StyleAdapter.isTypeTwo(item)) {
            boolean enable = !(TextUtils.isEmpty(item.href) && TextUtils.isEmpty(item.replyHref));
            cell.itemView.setBackgroundResource(enable ? R.drawable.bg_style_item_selector : 0);
            //局部点击
            ForwardingClickListener userNameClickListener = new ForwardingClickListener(replyClickListener);
            // The form style comes from the upper bits of itemType, e.g. itemType 2305 (0x0901)
            // shifted right by 8 gives 9.
            StyleClickBinder.bindClickWithLabel(cell.itemView, userNameClickListener, NdDataConst.FormStyle.toFormStyle(adapterData.itemType >> 8), item, adapterData.form, item.replyHref);
            // styleClickListener reads the form back from this tag.
            cell.itemView.setTag(R.id.style_form_data, adapterData.form);
        }
    }


    /**
     * Redirects a row click to the wrapped listener, passing the row's reply view instead, because
     * that view's tag holds the comment item the reply listener needs.
     */
    private class ForwardingClickListener implements View.OnClickListener {

        public OnClickListener clickListener;

        public ForwardingClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // The clicked view's tag must be this row's ViewHolder.
            ViewHolder holder = (ViewHolder) v.getTag();
            if (clickListener != null) {
                clickListener.onClick(holder.msgCountView);
            }
        }
    }


    /**
     * Caches the row's child views so each bind does no repeated findViewById calls.
     */
    class ViewHolder implements com.tormelin.zone.adapter.creator.ViewHolder {
        View topView;
        View bottomView;
        UserHeadView avatarView;
        public TextView scoreView;
        ImageView appCoverView;
        ImageView newsCoverView;
        StyleBookCoverView bookCoverView;
        TextView statInfoView;
        ImageView vipIcon;
        public ImageView heroLvIcon;
        /**
         * 顶置icon
         */
        public ImageView topIcon;
        /**
         * 标签icon
         */
        public ImageView tag1Icon;
        public LinearLayout vipStarLayout;
        public ImageView[] vipStarIcons;
        TextView userNameView;
        TextView commentTitleView;
        TextView contentView;
        public TextView rightInfoView;
        public TextView upButton;
        /**
         * 回复
         */
        public TextView msgCountView;
        public View itemView;

        ViewStub viewStub;

        public void bindViews(View convertView) {
            topView = convertView.findViewById(R.id.top);
            bottomView = convertView.findViewById(R.id.bottom);
            avatarView = (UserHeadView) convertView.findViewById(R.id.avatar);
            scoreView = (TextView) convertView.findViewById(R.id.score);
            appCoverView = (ImageView) convertView.findViewById(R.id.app_cover);
            newsCoverView = (ImageView) convertView.findViewById(R.id.news_cover);
            bookCoverView = (StyleBookCoverView) convertView.findViewById(R.id.cover);
            statInfoView = (TextView) convertView.findViewById(R.id.statInfo);
            vipIcon = convertView.findViewById(R.id.vip_v);
            heroLvIcon = convertView.findViewById(R.id.subTitle_new1);
            topIcon = convertView.findViewById(R.id.subTitle_new2);
            tag1Icon = convertView.findViewById(R.id.subTitle_new3);
            vipStarLayout = convertView.findViewById(R.id.vip_star);
            // Eight star slots; bindLevelIcons fills at most eight and hides the rest.
            vipStarIcons = new ImageView[8];
            Resources resources = convertView.getResources();
            String packageName = convertView.getContext().getPackageName();
            for (int i = 0; i < 8; i++) {
                // The slots are found by resource name vip_1 to vip_8 inside vipStarLayout, so
                // that layout must exist and hold all eight ids.
                vipStarIcons[i] = (ImageView) vipStarLayout.findViewById(resources.getIdentifier("vip_" + (i + 1), "id", packageName));
            }
            userNameView = (TextView) convertView.findViewById(R.id.userName);
            commentTitleView = (TextView) convertView.findViewById(R.id.commentTitle);
            contentView = (TextView) convertView.findViewById(R.id.content);
            rightInfoView = (TextView) convertView.findViewById(R.id.rightInfo);
            upButton = convertView.findViewById(R.id.upCount);
            msgCountView = convertView.findViewById(R.id.msgCount);
            itemView = convertView;
        }
    }


    /**
     * 根据实体类绑定ICON
     */
    private void bindImages(CommentItemCreator3.ViewHolder holder, FormChildItem data, PortalItem_Style9 item, IDrawablePullover puller) {
        // shouldHide is true when the item is a comment detail or has no bookHref; for book-cover
        // items it picks the round avatar over the book cover, so only one of them shows.
        boolean isBookCover = item.imgType == NdDataConst.ImgType.BOOK_COVER.value;
        boolean shouldHide = PortalFormUtils.isTypeOne(item.isCommentDetail);
        shouldHide = shouldHide || TextUtils.isEmpty(item.bookHref);
        // 头像
        if (holder.avatarView != null) {
            holder.avatarView.setVisibility(isBookCover && shouldHide ? View.VISIBLE : View.GONE);
            if (isBookCover && shouldHide) {
                holder.avatarView.setHeadUrl(item.img);
                // The avatar's listener is set to null when there is no userNameHref, which also
                // clears a listener left on a recycled row.
                OnClickListener listener = TextUtils.isEmpty(item.userNameHref) ? null : userClickListener;
                holder.avatarView.setOnClickListener(listener);
                holder.avatarView.setTag(item);
            }

            boolean vip = (item.isVip == 1);
            // The VIP frame depends on shouldHide and isVip only, not on the image type.
            holder.avatarView.setVip(shouldHide && vip, item.headFrameUrl);
        }
        if (holder.bookCoverView != null) {
            holder.bookCoverView.setVisibility(isBookCover && !shouldHide ? View.VISIBLE : View.GONE);
            if (isBookCover && !shouldHide) {
                holder.bookCoverView.setDrawablePullover(puller);
                holder.bookCoverView.setImageUrl(item.img);
                StyleClickBinder.bindClick(holder.bookCoverView, data.clickListener, NdDataConst.FormStyle.COMMENT, item, data.form);
            }
        }

        boolean isAppCover = item.imgType == NdDataConst.ImgType.APP_LOGO.value;
        if (holder.appCoverView != null) {
            holder.appCoverView.setVisibility(isAppCover ? View.VISIBLE : View.GONE);
            if (isAppCover) {
                // App logos are requested at 53dp square with 10dp passed as the last size
                // argument, and app_bg_1 as the placeholder.
                int size = AppUtils.dpToPxInt(53.0F);
                puller.pullForImageView(item.img, R.drawable.app_bg_1, size, size, AppUtils.dpToPxInt(10.0F), holder.appCoverView);
                StyleClickBinder.bindClick(holder.appCoverView, data.clickListener, NdDataConst.FormStyle.COMMENT, item, data.form);
            }
        }
        boolean isNewsCover = item.imgType == NdDataConst.ImgType.NEWS_COVER.value;
        if (holder.newsCoverView != null) {
            holder.newsCoverView.setVisibility(isNewsCover ? View.VISIBLE : View.GONE);
            if (isNewsCover) {
                // News covers use the puller's default size with news_bg_1 as the placeholder.
                puller.pullForImageView(item.img, R.drawable.news_bg_1, holder.newsCoverView);
                StyleClickBinder.bindClick(holder.newsCoverView, data.clickListener, NdDataConst.FormStyle.COMMENT, item, data.form);
            }
        }
    }

    private void bindLevelIcons(Context context, ViewHolder holder, PortalClientItem_Style9 item, IDrawablePullover iDrawablePullover) {
        // Layouts without a level icon skip all level and star icons.
        if (null == holder.vipIcon) {
            return;
        }
        /**普通等级标签*/
        boolean sucessful = !TextUtils.isEmpty(item.levelImgUrl);
        holder.vipIcon.setVisibility(sucessful ? View.VISIBLE : View.GONE);
        if (sucessful) {
            iDrawablePullover.pullForImageView(item.levelImgUrl_, holder.vipIcon);
        }
        // str_img

        String[] str_img = item.str_img;
        // A null or empty icon array hides the whole star row.
        boolean validImage = str_img != null && str_img.length != 0;
        holder.vipStarLayout.setVisibility(validImage ? View.VISIBLE : View.GONE);

        /**herolv英雄等级*/
        holder.heroLvIcon.setVisibility(View.GONE);
        /**顶置icon*/
        holder.topIcon.setVisibility(View.GONE);
        /**标签icon*/
        holder.tag1Icon.setVisibility(View.GONE);
        int index = 0;
        if (validImage) {
            int length = str_img.length;
            // The loop stops once eight star slots are filled, so later dedicated icons such as
            // herolv are then skipped too.
            for (int i = 0; i < length && index < 8; i++) {
                // imageHasid_ runs parallel to str_img; each entry decides whether the icon at the
                // same index goes to a dedicated view or the next star slot.
                String has_id = item.imageHasid_[i];
                if (has_id.equalsIgnoreCase("herolv")) {
                    iDrawablePullover.pullForImageView(str_img[i], holder.heroLvIcon);
                    holder.heroLvIcon.setVisibility(View.VISIBLE);
                } else if (has_id.equalsIgnoreCase("top")) {
                    iDrawablePullover.pullForImageView(str_img[i], holder.topIcon);
                    holder.topIcon.setVisibility(View.VISIBLE);
                } else if (has_id.equalsIgnoreCase("tag1")) {
                    iDrawablePullover.pullForImageView(str_img[i], holder.tag1Icon);
                    holder.tag1Icon.setVisibility(View.VISIBLE);
                } else {
                    // e.g. ids "top", "x", "y" show the top icon and fill star slots 0 and 1,
                    // leaving index 2.
                    iDrawablePullover.pullForImageView(str_img[i], holder.vipStarIcons[index]);
                    index++;
                }
            }
        }
        // Shows only the slots filled above and hides the rest, so stars from a previously bound
        // item do not remain.
        for (int i = 0; i < 8; i++) {
            holder.vipStarIcons[i].setVisibility(i < index ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * When isFullView is true the reply view is shown with a single space; otherwise it is hidden
     * and given the count text.
     */
    private void bindReplyText(TextView msgAction, String msgCount, boolean isFullView) {
        msgAction.setVisibility(isFullView ? View.VISIBLE : View.GONE);
        if (!isFullView) {
            msgAction.setText(msgCount);
        } else {
            msgAction.setText(" ");
        }
        msgAction.setOnClickListener(replyClickListener);
    }

    /**
     * The vote view is always visible; it shows the count only when isFullView is false, and each
     * bind sets actionClickListener on it again.
     */
    private void bindUpCount(TextView upAction, String upCount, boolean isFullView) {
        upAction.setVisibility(View.VISIBLE);
        if (!isFullView) {
            upAction.setText(upCount);
        } else {
            upAction.setText(" ");
        }
        upAction.setOnClickListener(actionClickListener);
    }

    /**
     * Text is set only for client items; an empty raw content hides the view.
     */
    private void bindContent(ViewHolder holder, PortalItem_Style9 item) {
        if (item instanceof PortalClientItem_Style9) {
            holder.contentView.setText(((PortalClientItem_Style9) item).content_);
            holder.contentView.setVisibility(TextUtils.isEmpty(item.content) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reads the form and item from the view's tags, registers the update callback for that
     * comment, then shows the control popup next to the view.
     */
    private OnClickListener styleClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            PortalForm data = (PortalForm) v.getTag(R.id.style_form_data);
            PortalClientItem_Style9 item = (PortalClientItem_Style9) v.getTag(R.id.style_click_wrap_data);

            registerCommentCallback(v.getContext(), data, item);

            showControlPopup(v, item, data);
        }
    };
    private OnClickListener userClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Gated like the vote button, with 1000 in place of 2000.
            if (!AppUtils.isFrameEnabled(v.hashCode(), 1000))
                return;
            PortalItem_Style9 data = (PortalItem_Style9) v.getTag();
            Activity context = ActivityUtils.getActivity(v);
            if (context != null) {
                // Opens the user's messages from the item's userNameHref and image, both taken
                // from the avatar's tag set in bindImages.
                NdActionDispatcher.startReadUserMessage(context, data.userNameHref, data.img);
            }
        }
    };

    /**
     * 弹出用于控制评论操作的浮动控件
     */
    private void showControlPopup(View parentView, PortalItem_Style9 item, PortalForm data) {

        if (item == null) {
            return;
        }

        // When the skip flag is set and the same comment is tapped again, the flag is cleared and
        // no popup is shown for this tap.
        if (skipNextPopup && lastCommentId.equals(item.commentID)) {
            skipNextPopup = false;
            return;
        }

        lastCommentId = item.commentID;
        Context context = parentView.getContext();

        // Records the current vote state on the adapter data so the popup's controls can read it
        // through styleCallback.
        adapterData.setStyleBoolean("data_comment_has_up_vote", PortalFormUtils.isTypeOne(item.hasUpVote));

        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(R.drawable.quick_bg_bg);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ArrayList<PortalItem_Style7> controlList = item.controlList;
        int count = controlList.size();
        // Each control gets 80dp rounded to whole pixels, e.g. at density 2 three controls give
        // 160 × 3 = 480 px, plus getFrameDpInt(6).
        int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm) + 0.5) * count + AppUtils.getFrameDpInt(6);
        // One row of 38dp, 76 px at density 2, plus getFrameDpInt(12).
        int height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, dm) + 0.5) + AppUtils.getFrameDpInt(12);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(AppUtils.getFrameDpInt(4), AppUtils.getFrameDpInt(4), AppUtils.getFrameDpInt(4), AppUtils.getFrameDpInt(4));
        layout.setLayoutParams(lp);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // A separator is added after every index but the last, even when that index's control is
        // null.
        for (int i = 0; i < count; i++) {
            PortalItem_Style7 control = controlList.get(i);
            if (control != null) {
                MockTabRprcoFormView tempChild = new MockTabRprcoFormView(context);
                MockTabRprcoFormView childView = tempChild;
                tempChild.setOnStyleClickListener(adapterData.styleCallback);
                childView.setData(control, new Bundle());
                // Each control view carries the form as its tag.
                childView.setTag(data);
                layout.addView(childView, params);
            }
            if (i != count - 1) {
                TextView line = new TextView(context);
                line.setBackgroundResource(R.drawable.quick_line);
                layout.addView(line, params);
            }
        }

        // A popup already showing, perhaps for another comment, is closed first so only one stays
        // on screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new PopupWindow(layout, width, height);
        // On older platform versions a PopupWindow reacts to outside touches only when a
        // background is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        int[] location = new int[2];
        parentView.getLocationOnScreen(location);

        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Places the popup to the left of the anchor, centered on it vertically, e.g. anchor at
        // (600, 300) with height 100 and a 480×100 popup gives x = 120, y = 300 + 50 − 50 = 300.
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, (location[0] - popupWindow.getWidth()), location[1] + parentView.getHeight() / 2 - popupWindow.getHeight() / 2);
        popupWindow.setFocusable(true);
        // On dismissal the static reference is cleared so dismissPopup and the next
        // showControlPopup do not act on a closed window.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.setFocusable(false);
                popupWindow = null;
            }
        });
    }
}
