/*
 * Handles taps on the buttons of comment items (like, reply, reward, flower, egg, chapter and
 * plain links) for concrete item creators that extend this class. onCommentClick sorts the tap by
 * the user-do type that NdAction reads from dataItem.href and hands it to one handler. Each
 * handler sends the link through NdActionDispatcher.startReaduserdo. On success the handler either
 * rewrites a text view, switches the like icon and its link, reloads the StyleLayout, or sends a
 * Bundle to ActivityCallbackRegistry under the comment's id. Every path reads or writes the style
 * flags on the shared protected item, so a subclass must set item before any click reaches this
 * code. Every failure callback here is empty.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.util.ActivityUtils;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.StyleLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public abstract class  CommentCreator extends BaseItemCreator<FormChildItem> {

    protected FormChildItem item;

    public static final String CLASS_NAME = "com.tormelin.zone.adapter.creator.z";

    /**
     * 评论回复
     */
    private void revertComment(TextView textView, ProtocolData.PortalItem_Style7 dataItem, final boolean isRefresh) {
        // The activity is found from the view. Nothing is sent when the view is detached from an
        // activity or the data item is null.
        final Activity activity = ActivityUtils.getActivity(textView);

        if (activity != null && dataItem != null) {
            NdActionDispatcher.startReaduserdo(activity, dataItem.href, "", null, new ReaduserdoNdAction.ReadUserDoListener() {
                @Override
                public void onReadUserDoSuccess(ProtocolData.Response_7001 response_7001) {
                    // The reply-link path (REVERT_COMMENT) passes true and reloads the whole
                    // layout. The outer-comment path passes false, so no view is updated after the
                    // request.
                    if (isRefresh) {
                        item.styleLayout.refresh2(true, true);
                    }
                }

                @Override
                public void onReadUserDoFail(ProtocolData.Response_7001 response_7001) {
                }
            });
        }
    }

    /**
     * 书币打赏
     */
    private void rewardComment(TextView textView, ProtocolData.PortalItem_Style7 dataItem) {
        final Activity activity = ActivityUtils.getActivity(textView);

        if (activity != null && dataItem != null) {
            // The resource type is sent as text, for example a stored value of 2 becomes "2". With
            // no stored value it becomes "0".
            String oldPandaType = "" + item.getStyleInt("data_old_panda_restype", 0);
            NdActionDispatcher.startReaduserdo(activity, dataItem.href, oldPandaType, null, new ReaduserdoNdAction.ReadUserDoListener() {
                @Override
                public void onReadUserDoSuccess(ProtocolData.Response_7001 response_7001) {
                    StyleLayout parent = item.styleLayout;
                    if (parent != null) {
                        // A non-null response only changes the view when it carries a new count.
                        // That count is shown and also sent to other screens as reward_coin. A
                        // null response reloads the whole layout instead.
                        if (response_7001 != null) {
                            if (!TextUtils.isEmpty(response_7001.actionNewCountString)) {
                                textView.setText(response_7001.actionNewCountString);
                                dispatchRewardBundle(parent, "reward_coin", NumberParser.parseInt(response_7001.actionNewCountString));
                            }
                        } else {
                            parent.refresh2(true, true);
                        }
                    }
                }

                @Override
                public void onReadUserDoFail(ProtocolData.Response_7001 response_7001) {

                }
            });
        }
    }

    protected static final String RECHARGE_PANDA_COIN_ACTION = "ndaction:rechargepandacoin";

    /**
     * 刷新stylActivity
     */
    private void refreshStyleActivity(int index) {
        // Only a StyleActivity at that stack position is reloaded. Any other activity, or an empty
        // slot, is ignored.
        BaseActivity activity = ActivityStack.getInstance().getActivityAt(index);
        if (activity != null && activity instanceof StyleActivity) {
            ((StyleActivity) activity).onReload(false, true);
        }
    }

    private void updateVoteState(View btnReplyPariseLayout, View image, boolean isAnim, boolean isVote) {
        if (btnReplyPariseLayout != null && image != null) {
            // The selected state follows isVote, and the button is disabled once voted, so a voted
            // item can't be tapped again. The animation is cleared first so that a running scale
            // restarts from the start.
            image.setSelected(isVote);
            btnReplyPariseLayout.setEnabled(!isVote);
            if (isAnim) {
                Animation anim = createScaleAnimation();

                if (anim != null) {
                    image.clearAnimation();
                    image.startAnimation(anim);
                }
            }
        }
    }

    private void dispatchRewardBundle(StyleLayout parent, String key, int value) {
        if (null == parent)
            return;
        // Items without an item_position style value get the default -1. Those items, and the item
        // at position 0, send nothing.
        int currentPosition = item.getStyleInt("item_position", -1);
        if (currentPosition <= 0)
            return;

        ProtocolData.Response_8001 styles = parent.getResponse();
        if (styles == null)
            return;

        ArrayList<StyleHelper.StyleFormSource> groups = StyleHelper.getFormGroups(styles);
        if (groups == null || groups.isEmpty())
            return;

        int groupSize = groups.size();
        // Each group is checked by the first item of its first form. The first group led by a
        // Style9 or a Style17 item gets the bundle, and the method then returns. Groups led by any
        // other item, or with no form, are skipped.
        for (int group = 0; group < groupSize; group++) {

            StyleHelper.StyleFormSource formGroup = groups.get(group);

            if (formGroup == null)
                continue;

            ProtocolData.PortalForm tempForm = formGroup.getFormAt(0);
            if (tempForm == null) {
                continue;
            }

            ProtocolData.PortalItem_BaseStyle bStyle = PortalFormUtils.getItemAt(
                    tempForm, 0);
            if (bStyle != null && bStyle instanceof ProtocolData.PortalItem_Style9) {
                ProtocolData.PortalItem_Style9 style9 = (ProtocolData.PortalItem_Style9) bStyle;
                String commentId = style9.commentID;
                Bundle bundle = new Bundle();
                // Listeners registered under the comment id receive the id plus the reward value
                // under the given key, for example reward_coin → 15. A failure to put the value is
                // only logged, and the bundle is still sent.
                bundle.putString("command_id", commentId);
                try {
                    bundle.putInt(key, value);
                } catch (Exception e) {
                    Logger.d(e);
                }
                ActivityCallbackRegistry.getInstance().dispatch(commentId, bundle);
                // Only the Style9 branch also reloads the StyleActivity at stack index 1. The
                // Style17 branch only sends the bundle.
                refreshStyleActivity(1);
                return;
            } else if (bStyle != null && bStyle instanceof ProtocolData.PortalItem_Style17) {
                ProtocolData.PortalItem_Style17 style17 = (ProtocolData.PortalItem_Style17) bStyle;
                // Style17 items use their chapter id as the key, so listeners must be registered
                // under that id.
                String commentId = style17.chapterID;
                Bundle bundle = new Bundle();
                bundle.putString("command_id", commentId);
                try {
                    bundle.putInt(key, value);
                } catch (Exception e) {
                    Logger.d(e);
                }
                ActivityCallbackRegistry.getInstance().dispatch(commentId, bundle);
                return;
            }
        }
    }

    /**
     * 评论点赞成功修改数据
     */
    private void bindVoteButton(final View btnReplyPariseLayout, final View image,
                                final TextView countView, boolean isAnim, boolean isVote, final ProtocolData.PortalItem_Style7 dataItem,
                                String newCountString) {
        if (btnReplyPariseLayout == null || image == null || countView == null) {
            return;
        }
        Animation anim = createScaleAnimation();
        if (anim != null) {
            image.clearAnimation();
            image.startAnimation(anim);
        }

        // The count text from the server is parsed by PortalFormUtils.parseIntOrZero before it is
        // shown. A reply of "12" shows 12.
        int countInt = PortalFormUtils.parseIntOrZero(newCountString);
        countView.setText(String.valueOf(countInt));

        // isVote is the state before this tap. A liked item becomes unliked: its icon turns
        // unselected, actionid=30003 in the link becomes actionid=30002, and the flag is stored as
        // false. An unliked item goes the opposite way. The next tap therefore sends the opposite
        // action.
        if (isVote) {
            image.setBackgroundResource(R.drawable.icon_good_unsel);
            dataItem.href = dataItem.href.replace("actionid=30003", "actionid=30002");
            item.setStyleBoolean("data_comment_has_up_vote", false);
        } else {
            image.setBackgroundResource(R.drawable.icon_good_sel);
            dataItem.href = dataItem.href.replace("actionid=30002", "actionid=30003");
            item.setStyleBoolean("data_comment_has_up_vote", true);
        }

        // The listener is replaced so that later taps go through onCommentClick with the rewritten
        // link and the updated flag. Only the onCommentClick call depends on the isFrameEnabled
        // gate, which is keyed on this view's hash with a 1500 value. The tracking call runs on
        // every tap.
        btnReplyPariseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (AppUtils.isFrameEnabled(v.hashCode(), 1500))
                onCommentClick(v, image, isAnim, countView, dataItem);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void openChapterAction(final TextView textView, final ProtocolData.PortalItem_Style7 dataItem) {
        final Activity activity = ActivityUtils.getActivity(textView);
        if (activity != null && dataItem != null) {
            // The item caption is sent as the extra.
            NdActionDispatcher.startReaduserdo(activity, dataItem.href, dataItem.caption, null, new ReaduserdoNdAction.ReadUserDoListener() {
                @Override
                public void onReadUserDoSuccess(ProtocolData.Response_7001 response_7001) {
                    if (response_7001 != null) {
                        // The text is replaced only by a count that parses above zero, so "0"
                        // leaves the old text shown.
                        if (textView != null
                                && !TextUtils.isEmpty(response_7001.actionNewCountString) &&
                                NumberParser.parseInt(response_7001.actionNewCountString) > 0)
                            textView.setText(response_7001.actionNewCountString);
                    }
                }

                @Override
                public void onReadUserDoFail(ProtocolData.Response_7001 response_7001) {

                }
            });
        }
    }

    /**
     * 评论点赞
     */
    private void handleCommend(final View btnReplyPariseLayout, final View image,
                               boolean isAnim, final TextView countView,
                               final ProtocolData.PortalItem_Style7 dataItem, boolean isVote) {
        final Activity activity = ActivityUtils.getActivity(btnReplyPariseLayout);
        if (activity != null && dataItem != null) {
            NdActionDispatcher.startReaduserdo(activity, dataItem.href, "", null, new ReaduserdoNdAction.ReadUserDoListener() {
                @Override
                public void onReadUserDoSuccess(ProtocolData.Response_7001 response_7001) {
                    // A result state of 10003 opens the login screen and changes nothing else.
                    if (response_7001 != null && response_7001.resultState == 10003) {
                        Intent intent = new Intent(activity, UserLoginActivity.class);
                        activity.startActivity(intent);
                    } else if (response_7001 != null) {
                        // The views change only when the new status is 1. Any other status leaves
                        // the views and the stored flag as they were.
                        if (response_7001.actionNewStatus == 1) {
                            if (countView != null) {
                                bindVoteButton(btnReplyPariseLayout,
                                        image, countView, isAnim, isVote,
                                        dataItem,
                                        response_7001.actionNewCountString);

                                // bindVoteButton has already swapped the action id in the link, so
                                // key_action_id carries the action the next tap will send.
                                Map<String, String> map = NetWriter
                                        .splitParameters(dataItem.href);
                                String actionId = map.get("actionid");
                                Bundle bundle = new Bundle();
                                String dataId = map.get("commentid");
                                // Only the part before the first comma is kept, so "123,456" is
                                // sent as "123". This id is both the registry key and the
                                // command_id value.
                                dataId = dataId.indexOf(",") >= 0 ? dataId.substring(0, dataId.indexOf(",")) : dataId;
                                bundle.putString("command_id", dataId);
                                bundle.putString("key_action_id", actionId);
                                ActivityCallbackRegistry.getInstance().dispatch(dataId, bundle);
                            }
                        }
                    }
                }

                @Override
                public void onReadUserDoFail(ProtocolData.Response_7001 response_7001) {

                }
            });
        }
    }

    private void handleFlowerEgg(final View btnReplyPariseLayout, final View image,
                                 boolean isAnim, final TextView countView,
                                 final ProtocolData.PortalItem_Style7 dataItem, boolean hasFlowerOrEgg) {
        final Activity activity = ActivityUtils.getActivity(btnReplyPariseLayout);
        if (activity != null && dataItem != null) {
            // The current flower or egg flag is sent as "1" or "0". This method never writes the
            // flag back.
            NdActionDispatcher.startReaduserdo(activity, dataItem.href, hasFlowerOrEgg ? "1" : "0", null, new ReaduserdoNdAction.ReadUserDoListener() {
                @Override
                public void onReadUserDoSuccess(ProtocolData.Response_7001 response_7001) {
                    if (response_7001 != null) {
                        if (countView != null) {
                            // On status 1 the count line is rebuilt from the flower_or_egg string,
                            // filled with the caption and the new count and then highlighted.
                            // Inside this branch the ternary below always yields true, so the
                            // button ends selected and disabled.
                            if (response_7001.actionNewStatus == 1 && dataItem != null) {
                                if (!TextUtils.isEmpty(response_7001.actionNewCountString))
                                    countView.setText(ViewHelper.getHighlightedText(activity, activity.getResources()
                                            .getString(R.string.flower_or_egg, dataItem.caption, response_7001.actionNewCountString)));
                                updateVoteState(btnReplyPariseLayout, image, isAnim, response_7001.actionNewStatus == 1 ? true : false);
                            }

                            // A message equal to the pay_month_sucess string replaces the count
                            // text, even when the status was not 1.
                            if (!TextUtils.isEmpty(response_7001.message)
                                    && response_7001.message.equals(activity.getResources().getString(R.string.pay_month_sucess)))
                                countView.setText(response_7001.message);
                        }
                    }
                }

                @Override
                public void onReadUserDoFail(ProtocolData.Response_7001 response_7001) {

                }
            });
        }
    }

    private void handleOuterUp(final View btnReplyPariseLayout, final View image,
                               final TextView countView,
                               final ProtocolData.PortalItem_Style7 dataItem, final boolean isRefresh) {
        final Activity activity = ActivityUtils.getActivity(btnReplyPariseLayout);
        if (activity != null && dataItem != null) {
            NdActionDispatcher.startReaduserdo(activity, dataItem.href, "", null, new ReaduserdoNdAction.ReadUserDoListener() {
                @Override
                public void onReadUserDoSuccess(ProtocolData.Response_7001 response_7001) {
                    // onCommentClick passes the current like flag here, so the layout reloads only
                    // when the item was already liked before the tap.
                    if (isRefresh) {
                        item.styleLayout.refresh2(true, true);
                    }

                }

                @Override
                public void onReadUserDoFail(ProtocolData.Response_7001 response_7001) {

                }
            });
        }

    }

    /**
     * 库外点赞、回复、打赏
     */
    protected void onCommentClick(View v, View image, boolean isAnim,
                                  TextView countView, ProtocolData.PortalItem_Style7 dataItem) {
        final Context context = v.getContext();
        boolean hasUpVote = false;
        boolean hasFlowerOrEgg = false;
        // SNOOTY and COMMEND share one handler. GET_CM_CONTENT, CHAPTER and BATCH all open the
        // chapter action. FLOWER and EGG differ only in which stored flag they read.
        switch (NdAction.getUserDoType(dataItem.href)) {
            case SNOOTY:
            case COMMEND:
                hasUpVote = item.getStyleBoolean("data_comment_has_up_vote", false);
                handleCommend(v, image, isAnim,
                        countView, dataItem,
                        hasUpVote);
                break;
            case OUTER_COMMENT:
                // Both comment popups are closed before the reply request is sent.
                CommentItemCreator.dismissPopup();
                CommentItemCreator2.dismissPopup();
                revertComment(countView, dataItem, false);
                break;
            case OUTER_UP:
                hasUpVote = item.getStyleBoolean("data_comment_has_up_vote", false);
                handleOuterUp(v, image, countView,
                        dataItem, hasUpVote);
                break;
            case REVERT_COMMENT:
                revertComment(countView,  dataItem, true);
                break;
            case GET_CM_CONTENT:
                openChapterAction(countView,  dataItem);
                break;
            case CHAPTER:
            case BATCH:
                openChapterAction(countView,  dataItem);
                break;
            case REWARD_COMMENT:
                rewardComment(countView,  dataItem);
                break;
            case FLOWER:
                hasFlowerOrEgg = item.getStyleBoolean("data_has_flower", false);
                handleFlowerEgg(v, image, isAnim,
                        countView,  dataItem,
                        hasFlowerOrEgg);
                break;
            case EGG:
                hasFlowerOrEgg = item.getStyleBoolean("data_has_egg", false);
                handleFlowerEgg(v, image, isAnim,
                        countView,  dataItem,
                        hasFlowerOrEgg);
                break;
            // With no style callback, nothing happens. For the two reader captions the code first
            // looks for a local .umd file. Every other link, and any link with no local file, goes
            // to the style callback as a button click.
            case NONE:// 非验证性协议ND库外操作
                if (item.styleCallback != null) {
                    if (!TextUtils.isEmpty(dataItem.href)) {
                        if (dataItem.caption.equals(ApplicationInit.appContext.getString(R.string.comment_to_reader))
                                || dataItem.caption.equals(ApplicationInit.appContext.getString(R.string.url_listen_reader))) {
                            // The name is taken from the last "name=" in the link. It ends at the
                            // next '&', or at the end of the link less its final character. For
                            // example, "…?name=abc&x=1" gives "abc". A "name=" at index 0 is not
                            // used, which leaves pathName empty.
                            int nameStr = dataItem.href.lastIndexOf("name=");
                            String pathName = "";
                            if (nameStr > 0) {
                                int endStr = dataItem.href.indexOf("&", nameStr + 5);
                                if (endStr > 0)
                                    pathName = dataItem.href.substring(nameStr + 5, endStr);
                                else
                                    pathName = dataItem.href.substring(nameStr + 5, dataItem.href.length() - 1);
                            }

                            // The file is looked up at the storage root, then the app folder, then
                            // the name plus ".umd".
                            String bookPath = AppConfig.rootDirSeparated + pathName + ".umd";
                            File umdFile = new File(StorageUtils.sdcardRoot + File.separator + bookPath);
                            if (umdFile.exists()) {
                                // For the listen caption, an existing file only shows a toast and
                                // the request is not sent. For the comment caption, the file is
                                // opened in the file browser instead.
                                if (dataItem.caption.equals(ApplicationInit.appContext.getString(R.string.url_listen_reader))) {
                                    ToastHelper.queueLongRes(R.string.all_book_down_listen);
                                    return;
                                }
                                // This cast needs the tapped view's context to be an Activity.
                                FileBrowserHelper.create((Activity) context).openFile(umdFile);
                                return;
                            }
                        }
                        item.styleCallback.onStyleClick(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, dataItem.href, v, null);
                    } else
                        item.styleCallback.onStyleClick(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, dataItem.href, v, null);
                }
                break;
        }
    }

    /**
     * 点赞动画
     */
    protected Animation createScaleAnimation() {
        // The image grows from 1.0 to 1.2 on both axes around its own centre (pivot 0.5 of its
        // size). The growth is eased in and out, starts at once and lasts 300 ms.
        ScaleAnimation myAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        myAnimation.setStartOffset(0);
        myAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        myAnimation.setDuration(300);
        // 不恢复图片
        myAnimation.setFillAfter(false);
        // 动画执行次数
        myAnimation.setRepeatCount(0);
        return myAnimation;
    }

}
