/*
 * Base class for comment form widgets that turns a tap on an action item into a request through
 * NdActionDispatcher.startReaduserdo, choosing the request by the user-do type parsed from the
 * item's href. Each request's success callback updates the tapped item's count text, icon or
 * animation. Results are also passed to other listeners by id through ActivityCallbackRegistry,
 * PortalFormNotifier or a StyleActivity reload. Vote flags are stored as arguments on the
 * enclosing StyleLayout and read back on the next tap, and the up-vote path also rewrites
 * item.href so a later tap sends the opposite action.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.AnalyticsHelper;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style7;
import com.tormelin.netprotocol.ProtocolData.Response_7001;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.zone.adapter.creator.CommentItemCreator;
import com.tormelin.zone.adapter.creator.CommentItemCreator2;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdAction.ActionData;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction.ReadUserDoListener;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.portal.PortalFormNotifier;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 评论组件
 */
public abstract class MockTabBaseFormView extends FormView {
    private static CryptoHelper sharedHelper = new CryptoHelper();

    public MockTabBaseFormView(Context context) {
        super(context);
    }

    public MockTabBaseFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 动作点击
     */
    protected void onActionClick(View view, View icon, boolean isAnimation, TextView txtActionCount,
            PortalItem_Style7 item) {
        // While the form is busy, taps are dropped instead of queued.
        if (isBusy())
            return;

        // Flower, egg and up-vote requests are passed a flag read from the StyleLayout arguments.
        // Without a StyleLayout that flag is always false.
        switch (NdAction.getUserDoType(item.href)) {
            case FLOWER:// 鲜花
                sendFlowerOrEgg(view, icon, isAnimation, txtActionCount, item,
                        getLayoutBoolean("data_has_flower", false));
                break;
            case EGG:// 鸡蛋
                sendFlowerOrEgg(view, icon, isAnimation, txtActionCount, item, getLayoutBoolean("data_has_egg", false));
                break;
            case OUTER_COMMENT:// 回复评论
                doReplyComment(txtActionCount, item, false);
                break;
            case REVERT_COMMENT: // 回复评论
                doReplyComment(txtActionCount, item, true);
                break;
            case REWARD_COMMENT:
                doRewardComment(txtActionCount, item);
                break;
            case BATCH:
                showActionCount(txtActionCount, item);
                break;
            case CHAPTER:// 段评
                showActionCount(txtActionCount, item);
                break;
            case SNOOTY: // 嫌弃
            case COMMEND: // 赞一个
                doCommentUpVote(view, icon, isAnimation, txtActionCount, item,
                        getLayoutBoolean("data_comment_has_up_vote", false));
                break;
            case OUTER_UP:// 点赞
                doOuterUpVote(view, icon, txtActionCount, item, getLayoutBoolean("data_comment_has_up_vote", false));
                break;
            case USER_DO_REPORT:// 举报
                doUserReport(view, icon, isAnimation, txtActionCount, item, false);
                break;
            case GET_CM_CONTENT:
                showActionCount(txtActionCount, item);
                break;
            // An href with no recognised user-do type is treated as a plain link and handed to
            // styleClickListener. Nothing happens when no listener is set.
            case NONE:
                if (null != styleClickListener) {
                    if (!TextUtils.isEmpty(item.href)) {
                        // For the two reader captions, the book name is taken after "name=" and
                        // looked for as "<name>.umd" under the app root on the sd card. For
                        // example, "...?name=abc&x=1" gives "abc" and then "abc.umd". If the file
                        // is missing, the link is followed. If it exists, the listen caption only
                        // shows a toast and the other caption opens the file.
                        if (item.caption.equals(
                                ApplicationInit.appContext.getString(R.string.comment_to_reader)) || item.caption
                                .equals(ApplicationInit.appContext.getString(R.string.url_listen_reader))) {
                            String url = "";
                            int startPosition = item.href.lastIndexOf("name=");
                            if (startPosition > 0) {
                                // The search starts 5 characters after the match, which is the
                                // length of "name=", so the value begins just past the '='.
                                int endPosition = item.href.indexOf("&", startPosition + 5);
                                if (endPosition > 0)
                                    url = item.href.substring(startPosition + 5, endPosition);
                                else
                                    url = item.href.substring(startPosition + 5, item.href.length() - 1);
                            }
                            String zipUrl = url + ".umd";
                            String filePath = AppConfig.rootDirSeparated + zipUrl;
                            File f = new File(StorageUtils.sdcardRoot + File.separator + filePath);
                            if (!f.exists()) {
                                styleClickListener.onStyleClick(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, item.href, this,
                                        extras);
                            } else if (item.caption
                                    .equals(ApplicationInit.appContext.getString(R.string.url_listen_reader))) {
                                ToastHelper.queueLongRes(R.string.all_book_down_listen);
                            } else {
                                FileBrowserHelper.create(getActivity()).openFile(f);
                            }
                        } else {
                            styleClickListener.onStyleClick(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, item.href, this, extras);
                        }
                    } else {
                        styleClickListener.onStyleClick(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, item.href, this, extras);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更改鲜花或者鸡蛋或者点赞的显示状态
     */
    private void updateVoteState(View button, View icon, boolean isAnimation, boolean hasData) {
        // Both views are needed, because the icon's selection and the button's enabled state
        // change together.
        if (null == button || null == icon) {
            return;
        }

        icon.setSelected(hasData);
        // After a flower, egg or vote has been recorded, the button is disabled so the same item
        // can't be sent twice.
        button.setEnabled(!hasData);
        // 如果点击点赞，发鲜花，发鸡蛋，则播放动画
        if (isAnimation) {
            Animation animation = createClickAnimation();
            // createClickAnimation is overridable, so a subclass may return null to turn the
            // animation off. The selection state is still applied in that case.
            if (animation == null) {
                return;
            }

            icon.clearAnimation();
            icon.startAnimation(animation);
        }

    }

    /**
     * 将数值通过回调分发给页面中第一个评论或段评表单
     */
    private void sendCommandBundle(StyleLayout styleLayout, String key, int value) {
        // Nothing is sent unless the layout argument "item_position" is above 0. A missing value
        // reads as -1 and position 0 is skipped too.
        if (null == styleLayout || getIntValue("item_position", -1) <= 0) {
            return;
        }

        ProtocolData.Response_8001 response = styleLayout.getResponse();
        if (null == response) {
            return;
        }

        ArrayList<StyleHelper.StyleFormSource> groups = StyleHelper.getFormGroups(response);
        if (null == groups || groups.isEmpty()) {
            return;
        }

        // Only the first item of the first form in each group is checked. The first group that
        // starts with a Style9 or Style17 item receives the value, and no other group does.
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            StyleHelper.StyleFormSource group = groups.get(i);
            if (null == group)
                continue;

            ProtocolData.PortalForm form = group.getFormAt(0);
            if (null == form)
                continue;

            ProtocolData.PortalItem_BaseStyle style = PortalFormUtils.getItemAt(form, 0);
            // For a Style9 item, the bundle goes to the callback registered under its commentID.
            // The StyleActivity one level down the stack is then reloaded.
            if (style instanceof ProtocolData.PortalItem_Style9) {
                String commentID = ((ProtocolData.PortalItem_Style9) style).commentID;
                Bundle bundle = new Bundle();
                bundle.putString("command_id", commentID);
                try {
                    // If putting the value fails, the bundle is still dispatched with only
                    // "command_id" set.
                    bundle.putInt(key, value);
                } catch (Exception e) {
                    Logger.d(e);
                }
                ActivityCallbackRegistry.getInstance().dispatch(commentID, bundle);
                notifyStyleActivity(1);
                return;
            }
            // For a Style17 item, the bundle goes to its chapterID. No activity is reloaded on
            // this path.
            if (style instanceof ProtocolData.PortalItem_Style17) {
                String chapterID = ((ProtocolData.PortalItem_Style17) style).chapterID;
                Bundle bundle = new Bundle();
                bundle.putString("command_id", chapterID);
                try {
                    bundle.putInt(key, value);
                } catch (Exception e) {
                    Logger.d(e);
                }
                ActivityCallbackRegistry.getInstance().dispatch(chapterID, bundle);
                return;
            }
        }
    }

    /**
     * 发送鲜花和鸡蛋
     * 
     * @param icon
     *            鲜花或者鸡蛋图标
     */
    private void sendFlowerOrEgg(final View view, final View icon, final boolean useAnim,
            final TextView txtActionCount, final PortalItem_Style7 item, boolean hasSend) {
        // Returns early without a hosting Activity, because the request needs one to run.
        final Activity activity = ActivityUtils.fromView(this);
        if (activity == null || null == item) {
            return;
        }

        // The server is told whether this item was already sent: 1 if it was, 0 if not.
        int sendType = hasSend ? 1 : 0;
        NdActionDispatcher.startReaduserdo(activity, item.href, String.valueOf(sendType), null,
                new ReadUserDoListener() {
                    @Override
                    public void onReadUserDoSuccess(Response_7001 response) {
                        if (response != null && txtActionCount != null) {
                            // The UI changes only when the response reports actionNewStatus 1. The
                            // vote state is therefore always set to selected here.
                            if (response.actionNewStatus == 1) {
                                if (item != null) {
                                    String actionCount = "0";
                                    // The count line is rewritten only when the server sends a
                                    // count. It is formatted from the item caption and that count,
                                    // then highlighted.
                                    if (!TextUtils.isEmpty(response.actionNewCountString)) {
                                        actionCount = response.actionNewCountString;
                                        String countText = getResources()
                                                .getString(R.string.flower_or_egg, item.caption, actionCount);
                                        txtActionCount.setText(
                                                ViewHelper.getHighlightedText(getContext(), countText));
                                    }
                                    updateVoteState(view, icon, useAnim, response.actionNewStatus == 1);
                                }
                            }
                            // A message equal to the month-pay success string replaces the count
                            // line. Because it runs last, it overrides any count set just above.
                            if (!TextUtils.isEmpty(response.message) && response.message.equals(
                                    getActivity().getResources().getString(R.string.pay_month_sucess))) {
                                txtActionCount.setText(response.message);
                            }
                        }
                    }

                    @Override
                    public void onReadUserDoFail(Response_7001 response) {

                    }
                });
    }

    /**
     * 直接点赞操作
     */
    private void doOuterUpVote(View button, View icon, TextView tv, PortalItem_Style7 item, boolean hasUpVote) {
        // The animation, icon and label change before the request is made, so they show whatever
        // the request's outcome.
        Animation anim = createClickAnimation();
        if (null != anim) {
            icon.clearAnimation();
            icon.startAnimation(anim);
        }

        // hasUpVote comes from "data_comment_has_up_vote". When true, the icon switches to the
        // unlike drawable and the label to cancel.
        if (hasUpVote) {
            icon.setBackgroundResource(R.drawable.quick_unlike);
            tv.setText(R.string.cancel);
        } else {
            icon.setBackgroundResource(R.drawable.icon_good_sel);
            tv.setText(R.string.vote_up);
        }

        final Activity activity = ActivityUtils.fromView(this);
        if (activity == null || null == item) {
            return;
        }

        // 点赞统计
        if (item.href.contains("actionid=30002")) {
            AnalyticsHelper.reportUmengEventWithLabel(activity, "SJXQ-PLCZ-000",
                    "\u4e66\u7c4d\u8be6\u60c5-\u70b9\u8d5e");
        }
        // The current vote flag is sent to the server as 1 or 0.
        NdActionDispatcher.startReaduserdo(activity, item.href, String.valueOf(hasUpVote ? 1 : 0), null,
                new ReadUserDoListener() {

                    @Override
                    public void onReadUserDoFail(Response_7001 response) {
                        // On failure, both comment item creators still close their popups, so the
                        // menu doesn't stay open.
                        CommentItemCreator.dismissPopup();
                        CommentItemCreator2.dismissPopup();
                    }

                    @Override
                    public void onReadUserDoSuccess(Response_7001 response) {


                        // A result state of 10003 opens UserLoginActivity instead of notifying
                        // listeners or closing the popups.
                        if (response != null && response.resultState == 10003) {
                            Intent i = new Intent(activity, UserLoginActivity.class);
                            activity.startActivity(i);
                        } else {

                            // The first guess for the id is the text between "commentid=" and the
                            // last ','. For example, "...commentid=55,1" gives "55". A non-empty
                            // "commentid" parameter from ActionData.parse replaces this guess.
                            String commentId = item.href.substring(item.href.indexOf("commentid=") + "commentid=".length(),
                                    item.href.lastIndexOf(","));
                            ActionData aData = ActionData.parse(item.href);
                            if (aData != null) {
                                String useCommentId = aData.getParam("commentid");
                                if (!TextUtils.isEmpty(useCommentId)) {
                                    commentId = useCommentId;
                                }
                            }
                            // Listeners get type 2 when "actionid=30002" appears after the start
                            // of the href, and type 3 otherwise. The form is read from this view's
                            // tag.
                            PortalFormNotifier.notifyListeners(item.href.indexOf("actionid=30002") > 0 ? 2 : 3,(ProtocolData.PortalForm) getTag(), commentId);
                            CommentItemCreator.dismissPopup();
                            CommentItemCreator2.dismissPopup();
                        }
                    }
                });
    }

    private void doRewardComment(TextView txtActionCount, PortalItem_Style7 item) {
        // The Activity is found from the context here, not from the view as the other actions do.
        final Activity activity = ActivityUtils.fromContext(getContext());
        if (activity == null || null == item) {
            return;
        }

        // The "data_old_panda_restype" layout argument, or 0 if absent, is sent as the request
        // parameter.
        int sendType = getLayoutInt("data_old_panda_restype", 0);
        NdActionDispatcher.startReaduserdo(activity, item.href, "" + sendType, null,
                new ReadUserDoListener() {
                    @Override
                    public void onReadUserDoSuccess(Response_7001 response) {
                        StyleLayout styleLayout = getStyleLayout();
                        // Without a StyleLayout the callback does nothing, since the refresh below
                        // and the bundle both need it.
                        if (null == styleLayout)
                            return;

                        // A response with a count updates the text and forwards the number to the
                        // page's first comment or chapter form. A null response reloads the layout
                        // instead. A response without a count changes nothing.
                        if (null != response) { // 更新打赏信息
                            if (!TextUtils.isEmpty(response.actionNewCountString)) {
                                txtActionCount.setText(response.actionNewCountString);

                                // A count that is not a decimal integer is passed on as 0.
                                sendCommandBundle(styleLayout, "reward_coin",
                                        NumberParser.parseInt(response.actionNewCountString));
                            }
                        } else // 刷新页面
                            styleLayout.refresh2(true, true);
                    }

                    @Override
                    public void onReadUserDoFail(Response_7001 response) {
                    }
                });
    }

    private void doUserReport(View button, View icon, boolean hasUpVote, TextView tv, PortalItem_Style7 item,
            boolean b2) {
        final Activity activity = ActivityUtils.fromView(this);
        if (activity == null || null == item) {
            return;
        }

        NdActionDispatcher.startReaduserdo(activity, item.href, "", null, new ReadUserDoListener() {

            @Override
            public void onReadUserDoSuccess(Response_7001 response) {
                // The server message is shown as a toast before the comment id is worked out.
                ToastHelper.queueLongText(response.message);
                String commentID = "";
                // The comment id is read as the "commentid" query parameter of the action URL. Any
                // parse failure leaves it empty, and then no callback is sent.
                try {
                    ActionData action = ActionData.parse(item.href);
                    Uri actionUri = Uri.parse(action.getUrl());
                    commentID = actionUri.getQueryParameter("commentid");
                } catch (Throwable e) {
                    Logger.d(e);
                    commentID = "";
                }

                if (!StringUtil.isEmpty(commentID)) { // 举报成功 执行回调
                    Bundle args = new Bundle();
                    // Operation 5 with the comment id is sent to the "input_event" callback.
                    args.putInt("input_operation", 5);
                    args.putString("input_vote_comment_id", commentID);
                    ActivityCallbackRegistry.getInstance().dispatch("input_event", args);
                }
            }

            @Override
            public void onReadUserDoFail(Response_7001 response) {

            }
        });

    }

    private void doCommentUpVote(View button, View icon, boolean isAnimation, TextView txtActionCount,
            PortalItem_Style7 item, boolean has) {
        final Activity activity = ActivityUtils.fromView(this);
        if (activity == null || null == item) {
            return;
        }

        NdActionDispatcher.startReaduserdo(activity, item.href, "", null, new ReadUserDoListener() {
            @Override
            public void onReadUserDoSuccess(Response_7001 response) {

                // Like doOuterUpVote, result state 10003 sends the user to UserLoginActivity.
                if (response != null && response.resultState == 10003) {
                    Intent i = new Intent(activity, UserLoginActivity.class);
                    activity.startActivity(i);
                } else {
                    // Only actionNewStatus 1 changes anything. The stored vote flag "has" is
                    // applied as the state to flip away from.
                    if (response != null && response.actionNewStatus == 1) {
                        if (txtActionCount != null) {
                            applyUpVoteState(button, icon, txtActionCount, isAnimation, has, item,
                                    response.actionNewCountString);

                            // The parameters are read after applyUpVoteState has rewritten
                            // item.href. So the action id sent is the swapped one: with has false,
                            // 30002 has already become 30003.
                            Map param = NetWriter.splitParameters(item.href);
                            String actionId = (String) param.get("actionid");

                            Bundle bundle = new Bundle();
                            String commandId = (String) param.get("commentid");
                            // Only the part of "commentid" before the first ',' is kept, so
                            // "123,7" becomes "123"; a value without ',' is kept whole.
                            commandId = commandId.indexOf(",") >= 0 ? commandId.substring(0, commandId.indexOf(",")) : commandId;
                            bundle.putString("command_id", commandId);
                            bundle.putString("key_action_id", actionId);
                            // The bundle goes to the callback registered under the trimmed comment
                            // id.
                            ActivityCallbackRegistry.getInstance().dispatch(commandId, bundle);
                        }
                    }
                }
            }

            @Override
            public void onReadUserDoFail(Response_7001 response) {
            }
        });
    }

    /**
     * @param actionCount
     *            需要显示的点赞数量，实际服务器返回
     */
    private void applyUpVoteState(View button, View icon, TextView txtActionCount, boolean useAnim, boolean has,
            PortalItem_Style7 item, String actionCount) {
        // Without all three views, nothing changes, including the href and the stored flag.
        if (null == button || null == icon || null == txtActionCount) {
            return;
        }

        Animation anim = createClickAnimation();
        if (null != anim) {
            icon.clearAnimation();
            icon.startAnimation(anim);
        }

        // The shown count is the server's value passed through PortalFormUtils.parseIntOrZero, not
        // a local increment.
        txtActionCount.setText(String.valueOf(PortalFormUtils.parseIntOrZero(actionCount)));

        // The icon, the actionid in item.href and "data_comment_has_up_vote" flip together. This
        // keeps the next tap's request and flag in step. Without a StyleLayout, the flag write is
        // dropped while the href still changes.
        if (has) {
            icon.setBackgroundResource(R.drawable.icon_good_unsel);
            item.href = item.href.replace("actionid=30003", "actionid=30002"); // 修改下部的参数，为可点赞状态
            setLayoutBoolean("data_comment_has_up_vote", false);
        } else {
            icon.setBackgroundResource(R.drawable.icon_good_sel);
            item.href = item.href.replace("actionid=30002", "actionid=30003"); // 修改下部的参数，为已点赞状态
            setLayoutBoolean("data_comment_has_up_vote", true);
        }

        // The button's click listener is replaced. Later taps go back through onActionClick with
        // the rewritten href, gated by AppUtils.isFrameEnabled on the view's hash code and 1500.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFrameEnabled(v.hashCode(), 1500)) {
                    onActionClick(button, icon, useAnim, txtActionCount, item);
                }
            }
        });
    }

    /**
     * 回复评论
     */
    private void doReplyComment(TextView txtActionCount, PortalItem_Style7 item, boolean needRefresh) {
        final Activity activity = ActivityUtils.fromView(this);
        if (activity == null || null == item) {
            return;
        }

        // The analytics event is sent before the request, so it counts taps rather than successful
        // replies.
        AnalyticsHelper.reportUmengEventWithLabel(activity, "SJXQ-PLCZ-002",
                "\u4e66\u7c4d\u8be6\u60c5-\u56de\u590d\u8bc4\u8bba");

        NdActionDispatcher.startReaduserdo(activity, item.href, "", null, new ReadUserDoListener() {
            @Override
            public void onReadUserDoSuccess(Response_7001 response) {
                // Only the REVERT_COMMENT path asks for a refresh. On success it reloads the
                // StyleLayout with refresh2(true, true).
                if (needRefresh) {
                    getStyleLayout().refresh2(true, true);
                }
            }

            @Override
            public void onReadUserDoFail(Response_7001 response) {
            }
        });
    }

    /**
     * 显示动作的数量响应 注：使用nd的action,数量在response中的actionNewCountString中返回
     */
    private void showActionCount(final TextView txtActionCount, PortalItem_Style7 item) {
        final Activity activity = ActivityUtils.fromView(this);
        if (activity == null || null == item) {
            return;
        }
        // Unlike the other actions, the item caption is sent as the request parameter.
        NdActionDispatcher.startReaduserdo(activity, item.href, item.caption, null, new ReadUserDoListener() {

            @Override
            public void onReadUserDoSuccess(Response_7001 response) {
                if (response != null) {
                    if (txtActionCount != null && !TextUtils.isEmpty(response.actionNewCountString)) {
                        // Only a count above 0 replaces the current text; one that is not a
                        // decimal integer counts as 0.
                        int countPan = NumberParser.parseInt(response.actionNewCountString);
                        if (countPan > 0) {
                            txtActionCount.setText(response.actionNewCountString);
                        }
                    }
                }
            }

            @Override
            public void onReadUserDoFail(Response_7001 response) {

            }
        });

    }

    /**
     * 通知style页面刷新
     * 
     * @param level
     *            刷新层级
     */
    private void notifyStyleActivity(int level) {
        // level is a position in ActivityStack. sendCommandBundle passes 1. Nothing happens unless
        // the activity there is a StyleActivity.
        BaseActivity activity = ActivityStack.getInstance().getActivityAt(level);
        if (activity != null && activity instanceof StyleActivity) {
            ((StyleActivity) activity).onReload(false, true);
        }
    }

    /**
     * 创建点击动画
     */
    protected Animation createClickAnimation() {
        // The animation scales from 1 to 1.2 on both axes around the view's centre.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, .5f,
                ScaleAnimation.RELATIVE_TO_SELF, .5f);
        animation.setStartOffset(0L);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // It runs once for 300 ms. Because fillAfter is false, the view returns to full size when
        // it ends.
        animation.setDuration(300L);
        animation.setFillAfter(false);
        animation.setRepeatCount(0);

        return animation;
    }

    /**
     * 返回StyleLayout中存储的<code>int</code>类型数据
     * 
     * @param defaultValue
     *            默认值
     */
    protected int getLayoutInt(String id, int defaultValue) {
        StyleLayout styleLayout = getStyleLayout();
        // With no StyleLayout attached, the default is returned.
        return null != styleLayout ? styleLayout.getArgInt(id, defaultValue) : defaultValue;
    }

    protected Serializable getLayoutSerializable(String id) {
        StyleLayout styleLayout = getStyleLayout();
        // With no StyleLayout attached, null is returned.
        return null != styleLayout ? styleLayout.getArgSerializable(id) : null;
    }

    protected boolean getLayoutBoolean(String id, boolean defaultValue) {
        StyleLayout styleLayout = getStyleLayout();
        // With no StyleLayout attached, the default is returned. The vote flags read by
        // onActionClick therefore fall back to false.
        return null != styleLayout ? styleLayout.getArgBoolean(id, defaultValue) : defaultValue;
    }

    protected void setLayoutBoolean(String id, boolean value) {
        StyleLayout styleLayout = getStyleLayout();
        // With no StyleLayout attached, the value is dropped, and the next read returns the
        // caller's default.
        if (null != styleLayout)
            styleLayout.putBooleanDefault(id, value);
    }
}
