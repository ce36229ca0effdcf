/*
 * Carries out the "readuserdo" action: it reads the readuserdo_type parameter, maps it to a
 * FrameUserDoType and, for most types, requires login before acting. Depending on the type it
 * sends a signed 7001 request, opens a comment, reward, ticket or other screen or dialog, opens a
 * chapter reader, or opens or downloads an epub. Network replies are turned into success or
 * failure calls on the single ReadUserDoListener set through setListener. Screen-based types
 * register an ActivityCallbackRegistry callback that converts the returned extras into a
 * Response_7001 and passes it to that same listener. If no listener is set when a reply or
 * callback arrives, the outcome is dropped.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.ChapterRewardDialog2;
import com.tormelin.bookread.text.CommentActivity;
import com.tormelin.bookread.text.DeatilRewardActivity;
import com.tormelin.bookread.text.HastenActivity;
import com.tormelin.bookread.text.DeatilRewardActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.TicketActivity;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlActions;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadData;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.PhoneUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Response_40006;
import com.tormelin.netprotocol.ProtocolData.Response_7001;
import com.tormelin.request.UrlHelper;
import com.tormelin.ui.navbar.NavBarCallbacks;
import com.tormelin.zone.download.PurchaseCache;
import com.tormelin.zone.novelzone.NovelChapterManager;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.novelzone.TROChapterActivity;
import com.tormelin.zone.search.SearchFilterActivity;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.Serializable;

/**
 * The listener field is the only state shared between dispatch and the asynchronous callbacks.
 * Each callback reads it when it fires, not when it is registered.
 */
public class ReaduserdoNdAction extends NdAction {

    /**
     * 打赏请求码
     */
    public static final int REQUEST_CODE_REWARD = 555;
    /**
     * 请求评论
     */
    public static final int REQUEST_CODE_COMMENT = 666;

    public static final int REQUEST_CODE_ALT = 444;

    public static final int REQUEST_CODE_EXTRA = 777;

    /**
     * Extra key used to pass the readuserdo_url parameter to the comment, reward, ticket and
     * hasten screens, and in the COMMENT_NEW input bundle.
     */
    public static final String NDACTION_URL_KEY = "ndAction_url";

    /**
     * Extra key used only by COMMENT to pass the reader's current chapter title when the host
     * activity is a TextViewerActivity.
     */
    public static final String RECORD_STRING_KEY = "RECORD_STRING";

    /**
     * Receives every reported outcome. While it is null, replies and screen callbacks still run
     * but report nothing.
     */
    private ReadUserDoListener listener;

    /**
     * readuserdo 的成功后续操作的监听器
     */
    public interface ReadUserDoListener {

        /**
         * readuserdo 成功的回调
         */
        void onReadUserDoSuccess(Response_7001 data);

        /**
         * readuserdo 失败的回调
         */
        void onReadUserDoFail(Response_7001 data);

    }

    @Override
    public String getActionName() {
        return "readuserdo";
    }

    /**
     * Hands off to the view path with a null WebView and ignores its result, so this path returns
     * 0 even when validation fails there.
     */
    @Override
    protected int onDispatchWithoutView(final ActionData actionData, ActionHandler actionHandler, boolean fromScene) {
        super.onDispatchWithoutView(actionData, actionHandler, fromScene);
        onDispatchWithView(null, actionData, actionHandler);
        return 0;
    }

    /**
     * Returns -1 when actionData is null or readuserdo_type is missing or not an integer.
     * Otherwise it returns 0, including when login is refused and when the type has no case below.
     */
    @Override
    public int onDispatchWithView(WebView webView, final ActionData actionData, ActionHandler actionHandler) {
        super.onDispatchWithView(webView, actionData, actionHandler);
        final Activity activity = getActivity();
        if (actionData == null) {
            return -1;
        }
        String userDoType = actionData.getParam("readuserdo_type");
        // The enum is resolved before the emptiness check, so the type is matched only after both
        // checks below pass.
        NdDataConst.FrameUserDoType frameUserDoType = NdDataConst.FrameUserDoType.toFrameUserDoType(userDoType);
        if (TextUtils.isEmpty(userDoType)) {
            return -1;
        }
        // The parsed value is discarded; this only rejects non-numeric types, so "abc" returns -1
        // while "12" goes on to the switch.
        try {
            Integer.valueOf(userDoType);
        } catch (Exception e) {
            Logger.error(e);
            return -1;
        }

        // 这些类型不需要登录
        boolean skipLogin = frameUserDoType == NdDataConst.FrameUserDoType.CHAPTER
                || frameUserDoType == NdDataConst.FrameUserDoType.BATCH
                || frameUserDoType == NdDataConst.FrameUserDoType.SEND_GIFT
                || frameUserDoType == NdDataConst.FrameUserDoType.SEARCH_FILTER
                || frameUserDoType == NdDataConst.FrameUserDoType.GET_CM_CONTENT;
        // Starts as true so the login-free types pass straight through; the other types depend on
        // ensureLoggedIn.
        boolean isLogin = true;
        if (!skipLogin) {
            isLogin = NdActionDispatcher.ensureLoggedIn(activity);
        }
        // A refused login returns 0 rather than -1, so callers cannot tell it apart from a handled
        // action.
        if (!isLogin)
            return 0;
        String readuserdo_url = actionData.getParam("readuserdo_url");
        String state_type = actionData.getParam("state_type");
        switch (frameUserDoType) {
            case FAVORITE:
                // Appends the state as an extra query pair, e.g. "u?id=5" with state_type "1"
                // becomes "u?id=5&stateType=1".
                requestUserDo(frameUserDoType, readuserdo_url + "&stateType=" + state_type);
                break;
            case COMMEND://推荐
            case MONTHPAYMENT: // 包月打赏
            case FLOWER://鲜花
            case EGG://臭蛋
            case SNOOTY://傲娇
            case OUTER_UP:
                // These types share one request shape, with the app id appended as the imei pair;
                // the reply is handled per type in requestUserDo.
                requestUserDo(frameUserDoType, readuserdo_url + "&imei=" + PhoneUtil.getAppId());
                break;
            case USER_DO_REPORT:
                requestUserDo(frameUserDoType, readuserdo_url + "&imei=" + PhoneUtil.getAppId());
                break;
            case COMMENT: // 评论
                // The callback is registered before the screen starts. A payload that is not a
                // Response_7001 is still reported as a success, with null data.
                Intent intent = newIntent(actionData, CommentActivity.class);
                if (activity instanceof TextViewerActivity) {
                    TextViewerActivity textViewerActivity = (TextViewerActivity) activity;
                    // The chapter title is added only when the comment is opened from inside the
                    // reader.
                    intent.putExtra(RECORD_STRING_KEY, textViewerActivity.getCurrentCaptureTitle());
                }
                intent.putExtra(NDACTION_URL_KEY, actionData.getParam("readuserdo_url"));
                ActivityCallbackRegistry.getInstance().register(activity, "comment_callback", new ActivityCallbackRegistry.Callback() {
                    @Override
                    public Object handle(Bundle extras) {
                        if (listener != null && extras != null) {
                            Serializable serializable = extras.getSerializable("action_data");
                            Response_7001 action_data = null;
                            if (serializable != null && serializable instanceof Response_7001) {
                                action_data = (Response_7001) serializable;
                            }
                            listener.onReadUserDoSuccess(action_data);
                        }
                        return null;
                    }
                });
                activity.startActivityForResult(intent, REQUEST_CODE_COMMENT);
                activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_bottom);
                break;
            case REWARD://打赏
                // The screen starts before its callback is registered. The reward screen returns a
                // Response_40006, so the callback wraps it in a new Response_7001 with zeroed
                // counters and its formList, keeping the listener to one data type.
                DeatilRewardActivity.start(activity, actionData.getParam("bookid"), REQUEST_CODE_REWARD);
                ActivityCallbackRegistry.getInstance().register(activity, "reward_callback", new ActivityCallbackRegistry.Callback() {
                    @Override
                    public Object handle(Bundle extras) {
                        if (listener != null && extras != null) {
                            Serializable serializable = extras.getSerializable("action_data");
                            Response_7001 action_data = null;
                            if (serializable != null && serializable instanceof Response_40006) {
                                Response_40006 response_40006 = (Response_40006) serializable;
                                action_data = ProtocolData.getInstance().new Response_7001(null);
                                action_data.actionNewCount = 0;
                                action_data.actionNewStatus = 0;
                                action_data.nextUpdateTimeSpan = 0;
                                action_data.formList = response_40006.formList;
                            }
                            listener.onReadUserDoSuccess(action_data);
                        }
                        return null;
                    }
                });
                break;
            case REWARD_COMMENT://有评论的打赏
                // Shares the "reward_callback" key with REWARD, but here the screen is given
                // reward=false and the callback expects a Response_7001 directly.
                Intent reintent = newIntent(actionData, DeatilRewardActivity.class);
                reintent.putExtra(NDACTION_URL_KEY, actionData.getParam("readuserdo_url"));
                reintent.putExtra("reward", false);
                activity.startActivityForResult(reintent, REQUEST_CODE_REWARD);
                ActivityCallbackRegistry.getInstance().register(activity, "reward_callback", new ActivityCallbackRegistry.Callback() {
                    @Override
                    public Object handle(Bundle extras) {
                        if (listener != null && extras != null) {
                            Serializable serializable = extras.getSerializable("action_data");
                            Response_7001 action_data = null;
                            if (serializable != null && serializable instanceof Response_7001) {
                                action_data = (Response_7001) serializable;
                            }
                            listener.onReadUserDoSuccess(action_data);
                        }
                        return null;
                    }
                });
                break;
            case TICKET://投票
                // Takes the book id from the "id" parameter, not "bookid", and reuses
                // REQUEST_CODE_REWARD as its request code.
                Intent ticket = newIntent(actionData, TicketActivity.class);
                ticket.putExtra(NDACTION_URL_KEY, actionData.getParam("readuserdo_url"));
                ticket.putExtra("bookId", actionData.getParam("id"));
                ticket.putExtra("resType", actionData.getParam("res_type"));
                activity.startActivityForResult(ticket, REQUEST_CODE_REWARD);
                ActivityCallbackRegistry.getInstance().register(activity, "ticket_callback", new ActivityCallbackRegistry.Callback() {
                    @Override
                    public Object handle(Bundle extras) {
                        if (listener != null && extras != null) {
                            Serializable serializable = extras.getSerializable("action_data");
                            Response_7001 action_data = null;
                            if (serializable != null && serializable instanceof Response_7001) {
                                action_data = (Response_7001) serializable;
                            }
                            listener.onReadUserDoSuccess(action_data);
                        }
                        return null;
                    }
                });
                break;
            case SEND_PRESENT: // 发送打赏
                // The dialog is anchored at the bottom of the root activity's decor view, and the
                // callback is registered on that same root activity rather than on getActivity().
                final Activity rootActivity = getRootActivity();
                // Tries the lower-case key first, then "BookType"; a missing or non-numeric value
                // leaves type at 0, e.g. "x" gives 0.
                String bookType = actionData.getParam("booktype");
                if (StringUtil.isEmpty(bookType))
                    bookType = actionData.getParam("BookType");
                int type = 0;
                try {
                    type = Integer.valueOf(bookType);
                } catch (Throwable e) {

                }
                ChapterRewardDialog2 rewardDialog = new ChapterRewardDialog2(rootActivity, actionData.getParam("bookid"), type);
                rewardDialog.showAtLocation(rootActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                ActivityCallbackRegistry.getInstance().register(rootActivity, "present_callback", new ActivityCallbackRegistry.Callback() {
                    @Override
                    public Object handle(Bundle extras) {
                        if (listener != null && extras != null) {
                            Serializable serializable = extras.getSerializable("action_data");
                            Response_7001 action_data = null;
                            if (serializable != null && serializable instanceof Response_40006) {
                                Response_40006 response_40006 = (Response_40006) serializable;
                                action_data = ProtocolData.getInstance().new Response_7001(null);
                                action_data.actionNewCount = 0;
                                action_data.actionNewStatus = 0;
                                action_data.nextUpdateTimeSpan = 0;
                                action_data.formList = response_40006.formList;
                            }
                            listener.onReadUserDoSuccess(action_data);
                        }
                        return null;
                    }
                });
                break;
            case HASTEN://催更
                // Follows the same pattern as TICKET: the book id comes from "id", the request
                // code is shared, and the result arrives through "hasten_callback".
                Intent hasten = newIntent(actionData, HastenActivity.class);
                hasten.putExtra(NDACTION_URL_KEY, actionData.getParam("readuserdo_url"));
                hasten.putExtra("bookId", actionData.getParam("id"));
                hasten.putExtra("resType", actionData.getParam("res_type"));
                activity.startActivityForResult(hasten, REQUEST_CODE_REWARD);
                ActivityCallbackRegistry.getInstance().register(activity, "hasten_callback", new ActivityCallbackRegistry.Callback() {
                    @Override
                    public Object handle(Bundle extras) {
                        if (listener != null && extras != null) {
                            Serializable serializable = extras.getSerializable("action_data");
                            Response_7001 action_data = null;
                            if (serializable != null && serializable instanceof Response_7001) {
                                action_data = (Response_7001) serializable;
                            }
                            listener.onReadUserDoSuccess(action_data);
                        }
                        return null;
                    }
                });
                break;
            // Both fall into the plain chapter reader; BATCH below differs only in opening the
            // variant that shows the content menu.
            case GET_CM_CONTENT:
            case CHAPTER:
                openChapterReader(actionData, false);
                break;
            case BATCH: // 批量购买
                openChapterReader(actionData, true);
                break;
            case REVERT_REVERT:
            case OUTER_COMMENT:
            case REVERT_COMMENT: // 回复评论
                // Three reply-style types share the comment screen, with the replied-to nick_name
                // added as an extra.
                Intent replayIntent = newIntent(actionData, CommentActivity.class);
                replayIntent.putExtra(NDACTION_URL_KEY, actionData.getParam("readuserdo_url"));
                replayIntent.putExtra("ndAction_username", actionData.getParam("nick_name"));
                activity.startActivityForResult(replayIntent, REQUEST_CODE_REWARD);
                ActivityCallbackRegistry.getInstance().register(activity, "replay_comment_callback", new ActivityCallbackRegistry.Callback() {
                    @Override
                    public Object handle(Bundle extras) {
                        if (listener != null && extras != null) {
                            Serializable serializable = extras.getSerializable("action_data");
                            Response_7001 action_data = null;
                            if (serializable != null && serializable instanceof Response_7001) {
                                action_data = (Response_7001) serializable;
                            }
                            listener.onReadUserDoSuccess(action_data);
                        }
                        return null;
                    }
                });
                break;
            case COMMENT_NEW:
                // Starts no screen. It dispatches an "input_event" bundle with input_operation 1
                // to whatever handler is registered under that key.
                Bundle bundle = new Bundle();
                bundle.putInt("input_operation", 1);
                bundle.putString(NDACTION_URL_KEY, actionData.getParam("readuserdo_url"));
                bundle.putString("ndAction_username", actionData.getParam("nick_name"));
                ActivityCallbackRegistry.getInstance().dispatch("input_event", bundle);
                break;
            case SGIN_IN:
                // Sends the URL unchanged, with no extra query pair.
                requestUserDo(frameUserDoType, readuserdo_url);
                break;
            case FEEDBACK:
                // Reads the feedback text from the parameter key "conent", spelled as written.
                submitFeedback(readuserdo_url, actionData.getParam("conent"));
                break;
            case AUTO_PAY: // 自动购买
                String auto_action_url = actionData.getParam("auto_action_url");
                // The auto-action part is appended with no separator, so it must carry its own,
                // e.g. "u?id=5" + "&auto=1" gives "u?id=5&auto=1".
                String url = readuserdo_url;
                if (!TextUtils.isEmpty(auto_action_url)) {
                    url = url + auto_action_url;
                }
                requestUserDo(frameUserDoType, url);
                break;
            case SEARCH_FILTER: // 搜索筛选器
                Intent searchFilterIntent = newIntent(actionData, SearchFilterActivity.class);

                Bundle bundleExtras = actionData.getExtras();

                // Copies the action's extras so that adding "url" does not change the bundle held
                // by actionData.
                Bundle newBundleExtra = new Bundle(bundleExtras);
                newBundleExtra.putString("url", readuserdo_url);

                searchFilterIntent.putExtras(newBundleExtra);

                activity.startActivityForResult(searchFilterIntent, 151486);
                break;
            case READ_EPUB: // 阅读epub
                String readuserdo_url1 = actionData.getParam("readuserdo_url");

                // The book id and name are read from the query of readuserdo_url. The same URL
                // becomes the download category, and the book id is passed as the download URL.
                Uri uri = Uri.parse(readuserdo_url1);

                String bookId = uri.getQueryParameter("bookid");

                String bookName = uri.getQueryParameter("name");

                File bookFile = AppUtils.getBookFile(activity, bookId, bookName);
                // A missing local file queues a download; an existing one is opened directly with
                // the raw action URL.
                if (bookFile == null || !bookFile.exists()) {
                    DownloadData downloadData = new DownloadData();
                    downloadData.setCategory(readuserdo_url1);
                    downloadData.setName(bookName);
                    downloadData.setType(9);
                    downloadData.setFlags(268435457);
                    downloadData.setUrl(bookId);
                    NdActionDispatcher.download(activity, downloadData);
                } else {
                    FileBrowserHelper.create(activity).openFile(bookFile, actionData.getRawUrl());
                }
                break;
            case CHAPTER_EPUB: // 按章节购买的epub
                String readuserdo_url2 = actionData.getParam("readuserdo_url");

                Uri eUri = Uri.parse(readuserdo_url2);

                String eBookId = eUri.getQueryParameter("bookid");

                String eBookName = eUri.getQueryParameter("name");

                File epubFile = AppUtils.getBookFile(activity, eBookId, eBookName);

                // The check is the reverse of READ_EPUB's: an existing file opens the epub info
                // page, and a missing one queues a download with different flags.
                if (epubFile != null && epubFile.exists()) {
                    AppUtils.openEpubInfo(activity, eBookId, epubFile.getAbsolutePath());
                } else {
                    DownloadData downloadData = new DownloadData();
                    downloadData.setCategory(readuserdo_url2);
                    downloadData.setName(eBookName);
                    downloadData.setType(9);
                    downloadData.setFlags(268435472);
                    downloadData.setUrl(eBookId);
                    NdActionDispatcher.download(activity, downloadData);
                }
                break;
            case DOWNLOAD_EPUB: // 全本购买的epub
                String readuserdo_url3 = actionData.getParam("readuserdo_url");

                Uri bUri = Uri.parse(readuserdo_url3);

                String bBookId = bUri.getQueryParameter("bookid");

                String bBookName = bUri.getQueryParameter("name");

                // No local file check is made; the recharge page is opened for every request.
                AppUtils.openEpubRecharge(activity, bBookId, bBookName);
                break;
            case CARTOON_CATEGORY:  //漫画类型
                // The three cartoon types only show the "no feature" toast.
                ToastHelper.queueLongRes(R.string.no_feature);
                break;
            case CARTOON_CATEGORY_U17:  //漫画类型 U17
                ToastHelper.queueLongRes(R.string.no_feature);
                break;
            case CARTOON_BATCH_BUY: //漫画批量购买
                ToastHelper.queueLongRes(R.string.no_feature);
                break;

        }
        return 0;
    }

    /**
     * Signs the URL and pulls a 7001 reply as a Response_7001. The same analytics event "80001" is
     * logged on every call, whatever the type.
     */
    private void requestUserDo(final NdDataConst.FrameUserDoType frameUserDoType, final String url) {
        Analytics.logEventWithValue(ApplicationInit.appContext, "80001", "书籍详情_收藏");// 收藏
        new NetDataManager().submitPullIfExpired(DataSourceType.ACT, 7001, UrlUtils.signUrlShort(url),
                ProtocolData.Response_7001.class, null, null,
                new DataListener<Response_7001>() {
                    @Override
                    public void onPulled(int requestTag, Response_7001 resultData, DataResult dataResult) {
                        // Runs before the null check, so an AUTO_PAY reply is passed to
                        // saveActionStatus even when it is null; that method checks for null
                        // itself.
                        if (frameUserDoType == NdDataConst.FrameUserDoType.AUTO_PAY) {
                            saveActionStatus(resultData, url);
                        }
                        if (resultData == null) {
                            return;
                        }
                        if (listener == null) {
                            return;
                        }
                        String message = null;
                        // For state 10000, MONTHPAYMENT always counts as success. Other types
                        // succeed only when actionNewStatus is 1, so a reply with status 0 under
                        // 10000 calls onReadUserDoFail and still toasts its message.
                        if (resultData.resultState == 10000) {
                            if (frameUserDoType != NdDataConst.FrameUserDoType.MONTHPAYMENT) {
                                if (resultData.actionNewStatus == 1)
                                    listener.onReadUserDoSuccess(resultData);
                                else
                                    listener.onReadUserDoFail(resultData);
                            } else {
                                listener.onReadUserDoSuccess(resultData);
                            }
                            message = resultData.message;
                        } else if (resultData.resultState == 10003) {
                            // Opens the login page and shows no toast, because message stays null.
                            openLoginPage();
                        } else if (resultData.resultState == 10011) {
                            // MONTHPAYMENT reports failure to the listener; other types start the
                            // pay flow through payIfLoggedIn, with no listener call.
                            if (frameUserDoType == NdDataConst.FrameUserDoType.MONTHPAYMENT) {
                                // 包月打赏失败的回调
                                listener.onReadUserDoFail(resultData);
                            } else {
                                NdActionDispatcher.create(getActivity()).payIfLoggedIn();
                            }

                        } else {
                            // Any other state shows errMsg, and the listener is not called.
                            message = resultData.errMsg;
                        }
                        // The toast appears only when the chosen text is non-empty, so 10003 and
                        // 10011 never toast.
                        if (!TextUtils.isEmpty(message)) {
                            ToastHelper.showTextTimed(message, Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(int requestTag, int errorCode, DataResult dataResult) {
                        // Errors are only logged; the listener gets no failure call.
                        Logger.log(requestTag);
                    }

                    @Override
                    public void onException(int requestTag, int errorCode, DataResult dataResult, Throwable exception) {
                        // Exceptions are handed to the shared helper, with this listener, instead
                        // of being handled here.
                        DataListenerHelper.notifyException(this, requestTag, errorCode, dataResult, exception);
                    }
                }, true);

    }

    /**
     * Posts the content as a form-encoded body. Success depends only on actionNewStatus being 1,
     * with no resultState check and no toast.
     */
    private void submitFeedback(String url, String content) {

        byte[] body = null;

        try {
            // If building the body throws, body stays null and the request is still sent.
            body = UrlHelper.buildQuery(new UrlHelper.UrlParam("content", content));
        } catch (Exception e) {
            e.printStackTrace();
        }

        new NetDataManager().submitPullWithBytes(DataSourceType.ACT,
                7001,
                UrlUtils.signUrlShort(url), ProtocolData.Response_7001.class, null,
                null, new DataListener<ProtocolData.Response_7001>() {

                    @Override
                    public void onPulled(int requestTag, ProtocolData.Response_7001 resultData,
                                         DataResult dataResult) {
                        if (resultData == null || listener == null) {
                            return;
                        }
                        if (resultData.actionNewStatus == 1)
                            listener.onReadUserDoSuccess(resultData);
                        else
                            listener.onReadUserDoFail(resultData);
                    }

                    @Override
                    public void onError(int requestTag, int errorCode, DataResult dataResult) {
                    }

                    @Override
                    public void onException(int requestTag, int errorCode, DataResult dataResult, Throwable exception) {
                        DataListenerHelper.notifyException(this, requestTag, errorCode, dataResult, exception);
                    }
                }, body);

    }


    /**
     * Builds and starts a chapter reader for the book. The whole body is wrapped so that any
     * failure is logged and no screen opens.
     */
    private void openChapterReader(final ActionData actionData, boolean show_Content_Menu) {
        try {
            String onlineUrl = actionData.getParam("readuserdo_url");
            Intent intent = newIntent(actionData, show_Content_Menu ? TROChapterActivity.class : ROChapterActivity.class);

            String bookName = actionData.getParam("name");
            String bookId = actionData.getParam("bookid");
            String sitId = actionData.getParam("siteid");
            String dstat = actionData.getParam("dstat");

            // The history row for (bookid, siteid) supplies the start index and chapter id through
            // two separate queries; with no row they fall back to 0 and "".
            int chapterIndex = queryChapterIndex(bookId, sitId);
            NovelChapterManager chapterhtml = createChapterInfo(onlineUrl, bookName, bookId, sitId, chapterIndex);

            Bundle extras = new Bundle();
            extras.putInt("chapterIndex", chapterIndex);
            extras.putString("siteid", sitId);
            extras.putString("bookid", bookId);
            extras.putString("chapterid", queryChapterId(bookId, sitId));
            // The "chaptersurl" extra is filled from the manager's getSiteId(), as written.
            extras.putString("chaptersurl", chapterhtml.getSiteId());
            extras.putString("bookname", chapterhtml.getBookName());
            extras.putInt("siteFlag", 1);
            extras.putString("from", "readuserdo");
            // Gives the reader a readonline form of the raw action URL; see toOnlineUrl for the
            // rewrite.
            extras.putString("key_primeval_url", toOnlineUrl(actionData.getRawUrl()));
            // The action's code is passed through under the key "isButtonGouMai".
            extras.putInt("isButtonGouMai", actionData.getCode());

            intent.putExtras(extras);
            intent.putExtra("markBookId", bookId);
            // Also set inside extras above; this putExtra runs after putExtras and writes the same
            // value to the same key.
            intent.putExtra("chapterIndex", chapterIndex);
            intent.putExtra("show_Content_Menu", show_Content_Menu);

            if (getActivity() instanceof NavBarCallbacks.NightModeChecker) {
                // When the host can report night mode, the flag is its inverse; otherwise it
                // defaults to true.
                intent.putExtra("is_from_bookstore", !((NavBarCallbacks.NightModeChecker) getActivity()).isNightMode());
            } else {
                intent.putExtra("is_from_bookstore", true);
            }
            if (!TextUtils.isEmpty(dstat)) {
                // from_id is added only when dstat is non-empty, so the reader sees no key at all
                // otherwise.
                intent.putExtra("from_id", dstat);
            }
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Shows a scrollable text dialog. Confirm starts the pay flow through payIfLoggedIn, and
     * cancel only dismisses; both report the click to the tracking helper after acting.
     */
    private void showListenDialog(String message) {

        BaseDialog.ActionListDialog addToBookListDialog = new BaseDialog.ActionListDialog(getActivity());
        addToBookListDialog.setTitle(R.string.title_listen_dialog);
        TextView textView = new TextView(getActivity());
        ScrollView scrollView = new ScrollView(getActivity());
        textView.setTextColor(getActivity().getResources().getColor(R.color.common_black));
        textView.setTextSize(20);
        textView.setPadding(10, 10, 10, 10);
        textView.setText(message);
        textView.setScrollContainer(true);
        scrollView.addView(textView);
        addToBookListDialog.setView(scrollView);
        addToBookListDialog.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                NdActionDispatcher.create(getActivity()).payIfLoggedIn();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        addToBookListDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        addToBookListDialog.create().show();
    }

    /**
     * Caches the purchase state only for state 10000, storing 1 when actionNewStatus is 1 and 0
     * otherwise, keyed by the id and type parsed from the request URL.
     */
    private void saveActionStatus(Response_7001 resultData, String url) {
        if (resultData != null && resultData.resultState == 10000) {
            PurchaseCache purchaseCache = PurchaseCache.getInstance();
            Book book = UrlActions.parseBookIdUrl(url);
            if (resultData.actionNewStatus == 1) {
                purchaseCache.putCount(book.getId(), book.getBookType(), 1);
            } else {
                purchaseCache.putCount(book.getId(), book.getBookType(), 0);
            }
        }
    }

    private void openLoginPage() {
        Intent intent = new Intent(getActivity(), UserLoginActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * 转为在线阅读url
     */
    private String toOnlineUrl(String url) {
        // With no "readuserdo" in the URL, it is returned unchanged.
        if (url.indexOf("readuserdo") == -1) {
            return url;
        }
        // Rewrites the first occurrence, then cuts at the last comma and closes the parenthesis,
        // e.g. "x:readuserdo(a,b,c)" becomes "x:readonline(a,b)".
        url = url.replaceFirst("readuserdo", "readonline");
        int index = url.lastIndexOf(',');
        // With no comma, only the name is replaced.
        if (index == -1) {
            return url;
        } else {
            url = url.substring(0, index) + ")";
        }
        return url;
    }


    /**
     * 查询章节id
     */
    private String queryChapterId(String bookId, String albumSiteId) {
        // Returns column 22 of the first history row, or "" when there is no row or the query
        // throws; the cursor is closed in every case.
        String chapterId = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getShelfDatabase().queryHistoryBySite(bookId, albumSiteId);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                chapterId = cursor.getString(22);
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return chapterId;
    }


    /**
     * Returns column 9 of the first history row as the start index, or 0 when there is no row or
     * the query fails.
     */
    private int queryChapterIndex(String bookId, String albumSiteId) {
        int chapterIndex = 0;
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getShelfDatabase().queryHistoryBySite(bookId, albumSiteId);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                chapterIndex = cursor.getInt(9);
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return chapterIndex;
    }

    /**
     * Creates or reuses the chapter manager for the book and moves it to the start index. It is
     * protected, so a subclass can replace it.
     */
    protected NovelChapterManager createChapterInfo(String onlineUrl, String bookName, String bookId, String albumSiteId, int chapterIndex) {
        NovelChapterManager manager = NovelChapterManager.createOrReuse(bookId, onlineUrl, albumSiteId, bookName, null);
        manager.setCurrentIndex(chapterIndex);
        return manager;
    }

    /**
     * Replaces the single listener; passing null stops all reporting.
     */
    public void setListener(ReadUserDoListener listener) {
        this.listener = listener;
    }

}
