/*
 * Drives a chapter purchase as a chain of Handler messages on the main looper, with each step code
 * naming one stage: entry check, login check, confirmation dialog, purchase request, result
 * dispatch, error dialogs and download. Steps are queued by sendStep or nextStep, and both record
 * the code in pendingMessage; nextStep adds 100 to it, so 5000 leads to 5100 and then to 5200.
 * Results from the purchase task, the download task and the chapter-info check go through
 * handleResult. handleResult stores the ResultMessage in the extras bundle under
 * RESULT_MESSAGE_KEY and picks the next step from its code, and later steps and dialogs read that
 * stored message back. Subclasses supply isPreviewRequired and receive onEntityReady, onPayResult
 * and onPayError, while the shared PaymentEntity is changed along the way (status, count, price,
 * callback URL).
 */
package com.tormelin.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tormelin.Analytics;
import com.tormelin.BaseActivity;
import com.tormelin.BaseBrowserActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.bookread.text.ChapterFiles;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.download.DownloadData;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.NdPurchaseData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.pay.MoneyNavigator;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ZoneState;
import com.tormelin.zone.download.ChapterBatchMenu;
import com.tormelin.zone.download.ChapterBuyDialogs;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ChapterCatalog;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.ZoneConfig;

import java.lang.ref.WeakReference;

/**
 * 购买流程处理类
 */
public abstract class PaymentHandler extends Handler {
    public static final int MSG_PAY_START                = 5300;//启动购买
    public static final int MSG_PAY_RETRY_DIALOG         = 5400;//展示购买重试窗口
    public static final int MSG_PAY_SUCCESS_DIALOG       = 5500;//展示购买成功对话框
    public static final int MSG_STEP_5600                = 5600;
    public static final int MSG_STEP_5700                = 5700;
    public static final int MSG_STEP_5800                = 5800;
    public static final int MSG_STEP_5900                = 5900;
    public static final int MSG_RECHARGE_START           = 6000;
    public static final int MSG_STEP_6100                = 6100;
    public static final int MSG_PREVIEW_CHECK            = 6200;
    public static final int MSG_STEP_6300                = 6300;
    public static final int MSG_RECHARGE_RETRY           = 6400;//充值重试
    public static final int MSG_STEP_6500                = 6500;
    public static final int MSG_SESSION_ERROR_DIALOG     = 6600;//展示充值会话失败对话框
    public static final int MSG_PAY_FAIL_DIALOG          = 6700;
    public static final int MSG_DOWNLOAD_RESULT          = 6800;
    public final static int STEP_ONE                    = 1;
    public final static int STEP_TWO                    = 2;
    public final static int STEP_THREE                  = 3;
    public final static int STEP_FOUR                   = 4;
    public final static int STEP_FIVE                   = 5;

    public final static int CODE_SESSION_ESTIMATE_ERROR = 10003;
    public final static int CODE_SESSION_EXPIRED_ALT    = 10001;

    public final static int CODE_STATUS_NINE           = 9;
    /**
     * handleResult uses these together with CODE_SESSION_ERROR: a -12 result whose message is one
     * of these numbers and that carries a price stores the price and goes to step 4800. Step 6300
     * allows one recharge prompt per attempt for 10011 and one session reset for 10003.
     */
    public final static int CODE_RECHARGE_ERROR         = 10011;
    public final static int CODE_SESSION_ERROR         = 10015;
    public final static int CODE_530                    = 530;
    public final static int CODE_540 = 540;
    /**
     * Request code for the login screen, which step 5100 starts when no user is logged in.
     */
    public final static int REQUEST_LOGIN               = 7040;
    /**
     * Bundle key under which handleResult stores the latest ResultMessage; the dialogs and steps
     * 4900, 6100, 6300 and 6500 read it back.
     */
    public final static String RESULT_MESSAGE_KEY       = "code_result_message";
    public final static String NEXT_STEP_KEY            = "code_next_step";
    private static final int STEP_CHECK               = 1;
    private static final int STEP_CHECK_ALT           = 1;
    private static final int RETRY_LIMIT                = 100;
    /**
     * Entry step queued by startCheck. From here nextStep walks 5000 → 5100 (login check) → 5200
     * (confirmation), because the codes are spaced 100 apart.
     */
    public static final int MSG_START_CHECK = 5000;//启动检查
    public static final int MSG_STEP_4900 = 4900;
    public static final int MSG_STEP_4800 = 4800;
    public static final int MSG_STEP_5100 = 5100;
    public static final int MSG_STEP_5200 = 5200;
    /**
     * Code of the most recently queued step; nextStep derives the following step from it, so it
     * must hold a real step code before nextStep is called.
     */
    public int pendingMessage = Integer.MIN_VALUE;
    /**
     * Holds the latest result message and anything merged in by addExtras.
     */
    private Bundle extras = new Bundle();
    private PaymentEntity entity;
    private NdActionDispatcher actionHelper;
    /**
     * Batch-purchase menu. queryAndShowBuyDialog creates it if it is not set, and the multi-pay
     * dialog reads the book and chapter data from it.
     */
    private ChapterBatchMenu payDialogHelper;
    private ROChapterActivity.ChapterPosition chapterCallback;
    /**
     * Multi-pay dialog currently shown by showBuyDialog; an open one is dismissed before a new one
     * replaces it.
     */
    private android.app.Dialog dialog;
    /**
     * Status copied from the entity at construction. The failure paths set it to 4, and step 6700
     * offers a retry dialog only while it is 8.
     */
    private int payType;

    /**
     * Held weakly so a queued step does not keep a finished activity alive; get() may return null.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Folder for downloaded files, set by setDownloadPath or derived in step 5300 from the count
     * in the purchase result.
     */
    private String downloadPath;

    /**
     * 确认购买按钮响应
     */
    private DialogInterface.OnClickListener payClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Confirming restores the default confirmation preference before queuing the purchase
            // step 5300.
            AppUtils.setPayConfirm(AppUtils.isPayConfirmDefault());
            sendStep(5300);
        }
    };
    /**
     * 取消购买按钮响应
     */
    private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // Cancelling turns auto-pay off and requires confirmation next time, then ends the
            // flow through step 4900 with the stored result (or -90).
            AppUtils.setAutoPayOff(true);
            AppUtils.setPayConfirm(true);
            sendStep(4900);
        }
    };

    // 对返回键的监听响应
    public DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Reacts only on key release, so one back press ends the flow once; returning false
            // lets the dialog still process the key itself.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                AppUtils.setAutoPayOff(true);
                AppUtils.setPayConfirm(true);
                sendStep(4900);
            }
            return false;
        }
    };
    private DialogInterface.OnClickListener successCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // Declining after a successful purchase marks the entity status 4 and reports an error
            // through onPayError, using the stored result or a -90 default.
            payType = 4;
            entity.setStatus(payType);

            ResultMessage msg = extras.getParcelable(RESULT_MESSAGE_KEY);
            if (msg == null) {
                msg = new ResultMessage(-90);
            }
            onPayError(msg, entity);
        }
    };

    public PaymentHandler(Activity activity, PaymentEntity entity) {
        // Runs steps on the main looper, where the dialogs and activity calls below must run.
        this(activity, entity, Looper.getMainLooper());
    }

    public PaymentHandler(Activity activity, PaymentEntity entity, Looper mainLooper) {
        super(mainLooper);
        init(activity, entity);
    }

    /**
     * Checked at step 5000; true skips the purchase chain and hands the entity to onEntityReady at
     * once.
     */
    public abstract boolean isPreviewRequired(PaymentEntity entity);

    /**
     * 显示批量购买对话框
     */
    final void queryAndShowBuyDialog() {
        // Does nothing when the activity is gone. Otherwise it fetches the zone configuration
        // first, because its isAutoPandaMulityWML value is passed into the multi-pay dialog.
        if (null != activityRef.get()) {
            if (payDialogHelper == null) {
                payDialogHelper = new ChapterBatchMenu(activityRef.get(), entity.getChannel(), entity.getCount(), entity.getName(),
                        new ChapterCatalog(), new NetDataManager());
            }
            final NetDataManager dataManager = new NetDataManager();
            // Built now from the entity's fields; see buildPayNeedText.
            final String payNeedText = buildPayNeedText(activityRef.get(), entity.getPayUrl(), entity.getIcon(),
                    entity.getExtra(), entity.getOrderNo());

            ZoneConfig.requestZoneConfig(dataManager, false, new DataListener<ProtocolData.Response_10011>() {
                @Override
                public void onPulled(int type, ProtocolData.Response_10011 response, DataResult query) {
                    // The cast sits inside try, so a failed cast only prints a stack trace and the
                    // dialog is still attempted.
                    try {
                        ((BaseActivity) activityRef.get()).hideWaiting();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showBuyDialog(dataManager, payNeedText, response.isAutoPandaMulityWML);
                }

                @Override
                public void onError(int type, int errcode, DataResult query) {
                    // Failure to load the configuration ends the flow through step 4900 instead of
                    // showing the dialog.
                    if (activityRef.get() instanceof BaseActivity) {
                        ((BaseActivity) activityRef.get()).hideWaiting();
                    }
                    sendStep(MSG_STEP_4900);
                }

                @Override
                public void onException(int type, int errcode, DataResult query, Throwable e) {
                    DataListenerHelper.notifyException(this, type, errcode, query, e);
                }
            });

        }
    }

    /**
     * 显示购买对话框
     */
    private void showBuyDialog(final NetDataManager dataManager, final String payNeedText, final int value) {
        ChapterBuyDialogs.OnSelectChangeListener selectChangeListener = new ChapterBuyDialogs.OnSelectChangeListener() {
            @Override
            public void onSelectChange(View buttonView, boolean isChecked) {
                // The checkbox is the inverse of the auto-pay-off flag: checked turns auto pay on.
                AppUtils.setAutoPayOff(!isChecked);
            }
        };
        ChapterBuyDialogs.OnConfirmListener confirmListener = new ChapterBuyDialogs.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Same outcome as the confirm button of the single-chapter dialog: the default
                // confirmation preference, then purchase step 5300.
                AppUtils.setPayConfirm(AppUtils.isPayConfirmDefault());
                sendStep(5300);
            }
        };
        ChapterBuyDialogs.OnItemActionListener onItemActionListener = new ChapterBuyDialogs.OnItemActionListener() {
            @Override
            public void onItemAction(View view) {
                // An item action behaves like cancel: auto-pay off, confirmation required, and the
                // flow ends at 4900.
                AppUtils.setAutoPayOff(true);
                AppUtils.setPayConfirm(true);
                sendStep(4900);
            }
        };
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing batch purchase logs an analytics event and ends this single purchase
                // through 4900. It then lets the batch menu act on the tapped view with the
                // chapter callback.
                Analytics.logEventWithValue(v.getContext(), "50066", "购买确认-批量购买");

                if (dialog != null) {
                    dialog.dismiss();
                }
                AppUtils.setAutoPayOff(true);
                AppUtils.setPayConfirm(true);
                sendStep(4900);
                if (payDialogHelper != null) {
                    payDialogHelper.handleViewTag(v, chapterCallback);
                }
            }
        };
        // Defaults while the dialog is open are auto-pay on and confirmation required; the
        // listeners above change them.
        AppUtils.setAutoPayOff(false);
        AppUtils.setPayConfirm(true);

        // Shown only when a batch menu exists and the activity is alive; otherwise no dialog
        // appears and no step is queued.
        if (payDialogHelper != null && activityRef.get() != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = ChapterBuyDialogs.showMulityPayDialog(activityRef.get(), payNeedText, selectChangeListener,
                    confirmListener,
                    onItemActionListener,
                    listener,
                    dataManager, payDialogHelper.getBookId(), payDialogHelper.getChapterIndex(), value, payDialogHelper.isDownloadable(),
                    payDialogHelper.getBookInfo().getPrevToken(), payDialogHelper.getBookInfo().getTitle(), payDialogHelper.getBookInfo().getAuthor());
        }
    }

    /**
     * 根据结果码分发下一步
     */
    private void handleResult(ResultMessage msg) {
        // Stored before dispatch so the step queued below can read the same message back from
        // extras.
        extras.putParcelable(RESULT_MESSAGE_KEY, msg);

        switch (msg.getCode()) {
            // Code 0 re-enters at 4800, which sets status 4 and calls onEntityReady.
            case 0:
                sendRetryStep();
                break;
            case -12:
                // Example: code -12 with message "10011" and a price set leads to the price being
                // copied to the entity and then 4800. The same result without a price falls
                // through to the checks below.
                if ((String.valueOf(CODE_SESSION_ERROR).equalsIgnoreCase(msg.getMessage()) ||
                        String.valueOf(CODE_RECHARGE_ERROR).equalsIgnoreCase(msg.getMessage()))
                        && !StringUtil.isEmpty(msg.getPrice())) {
                    entity.setPrice(msg.getPrice());
                    sendStep(MSG_STEP_4800);
                    break;
                }

                // When the support_chapter_preview resource is true, chapter info is fetched in
                // the background first, and PreviewCheckTask falls back to 6300 when that check
                // queues nothing.
                if (ResourceUtil.getBoolean2(R.bool.support_chapter_preview))
                    new PreviewCheckTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    sendStep(MSG_STEP_6300);
                break;
            // 10000 means success; step 5500 shows the success dialog or starts the download.
            case 10000:
                sendStep(MSG_PAY_SUCCESS_DIALOG);
                break;
            // -90 ends the flow, -14 shows the session-failure dialog, and any other code shows
            // the purchase error (6500) and then ends.
            case -90:
                sendStep(MSG_STEP_4900);
                break;
            case -14:
                sendStep(MSG_SESSION_ERROR_DIALOG);
                break;
            default:
                sendStep(MSG_STEP_6500);
                break;
        }
    }

    /**
     * Called at steps 5000, 4800 and 4900, so each attempt gets at most one session reset and one
     * recharge prompt in step 6300.
     */
    private void resetRetryCounts() {
        sessionRetryCount = rechargeRetryCount = 0;
    }

    /**
     * With isFromFailResult true, the status is set to 4 and onPayError is called with the stored
     * result; the download task below still starts afterwards.
     */
    private void startDownload(boolean isFromFailResult) {
        if (isFromFailResult) {
            payType = 4;
            entity.setStatus(payType);
            ResultMessage msg = extras.getParcelable(RESULT_MESSAGE_KEY);
            if (msg == null) {
                msg = new ResultMessage(-90);
            }
            onPayError(msg, entity);
        }


        // The stored result message is the download task's input.
        ResultMessage msg = extras.getParcelable(RESULT_MESSAGE_KEY);
        PurchaseHelper.newDownloadTask(entity, downloadPath, new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onResult(ResultMessage resultMessage) {
                // A result from the download task goes through the same code dispatch as a
                // purchase result.
                handleResult(resultMessage);
            }

            @Override
            public void onDownloaded(String filePath, String bookName, int innerFolderIndex) {
                DownloadData downloadData = new DownloadData();
                // For status 4 with count 12, the file location comes from NdDataHelper's purchase
                // data. When that has no download URL, a network-error toast is queued and no
                // download step is sent.
                if (entity.getStatus() == 4 && entity.getCount() == 12) {
                    NdPurchaseData purchaseData = NdDataHelper.getPurchaseData(entity.getItemId());
                    if (purchaseData == null || TextUtils.isEmpty(purchaseData.downloadUrl)) {
                        ToastHelper.queueShortRes(R.string.network_error);
                        return;
                    }
                    downloadData.setCategory(purchaseData.downloadUrl);
                }else {
                    downloadData.setCategory(filePath);
                }
                downloadData.setUrl(entity.getChannel());
                downloadData.setName(bookName);
                downloadData.setType(innerFolderIndex);
                // Posted as a message, so step 6800 starts the download on the handler's looper
                // rather than in this callback.
                sendMessage(obtainMessage(MSG_DOWNLOAD_RESULT, downloadData));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);
    }

    /**
     * 通知下一步
     */
    public void sendRetryStep() {
        // Re-enters at 4800 and records it, so a later nextStep would go to 4900.
        pendingMessage = MSG_STEP_4800;
        sendEmptyMessage(pendingMessage);
    }

    /**
     * Replaces each placeholder {i} in price with the i-th part of param split on "_". Example:
     * price "Pay {0} of {1}" with param "30_120" gives "Pay 30 of 120". If either string is empty,
     * price is returned as given.
     */
    public static String formatPayTip(String price, String param) {
        String result = price;
        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(param)) {
            String[] split = param.split("_");
            if (split != null && split.length > 0) {
                int i = 0;
                for (int l = split.length; i < l; i++) {
                    // replaceAll takes a regex, hence the escaped braces; placeholders numbered
                    // beyond the count of parts stay in the text.
                    result = result.replaceAll("\\{" + i + "\\}", split[i]);
                }
            }
        }
        return result;
    }

    public static String buildPayNeedText(Activity context, String dslPay, String icon, String priceTip, String param) {
        // Defaults to the pay_need string formatted with icon, and only a first argument equal to
        // "true" switches to the text built from priceTip and param. Callers pass the entity's pay
        // URL, icon, extra and order number in that order.
        String payNeedText = context.getString(R.string.pay_need, icon);
        if ("true".equals(dslPay)) {
            payNeedText = formatPayTip(priceTip, param);
        }
        return payNeedText;
    }

    private void init(Activity activity, PaymentEntity entity) {
        this.activityRef = new WeakReference<>(activity);
        this.entity = entity;
        actionHelper = NdActionDispatcher.create(activity);
        payType = entity.getStatus();
    }

    public void addExtras(Bundle extras) {
        // Merges into the existing bundle, so null or empty input leaves it unchanged and matching
        // keys are overwritten, RESULT_MESSAGE_KEY included.
        if (extras != null && !extras.isEmpty()) {
            this.extras.putAll(extras);
        }
    }

    /**
     * 发送检测
     */

    public void startCheck(){
        // Resets the chain to its entry step and queues it.
        pendingMessage = MSG_START_CHECK;
        sendEmptyMessage(pendingMessage);
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_START_CHECK:
                resetRetryCounts();
                // When a preview is required, pendingMessage is set to 4800 without queuing it and
                // onEntityReady is called directly, so a later nextStep would queue 4900 (4800 +
                // 100).
                if (isPreviewRequired(entity)) {
                    pendingMessage = MSG_STEP_4800;
                    onEntityReady(entity);
                } else {
                    // Otherwise nextStep queues 5100 (5000 + 100).
                    nextStep();
                }
                break;
            case MSG_STEP_4800:
                // Step 4800 hands the entity to onEntityReady with status 4.
                entity.setStatus(4);
                resetRetryCounts();
                onEntityReady(entity);
                break;
            case MSG_STEP_4900:
                // Step 4900 is the common end; it reports the stored result, or -90 when none was
                // stored, through onPayResult.
                ResultMessage message = extras.getParcelable(RESULT_MESSAGE_KEY);
                if (message == null) {
                    message = new ResultMessage(-90);
                }
                resetRetryCounts();
                onPayResult(message, entity);
                break;
            case MSG_STEP_5100:
                // Statuses 1 and 4 go straight to purchase without a login check. Otherwise a
                // logged-in user advances with nextStep (5100 + 100 = 5200 when 5100 was the last
                // step queued). A logged-out user is sent to the login screen, and the chain stops
                // until a step is queued again.
                if (entity.getStatus() != 1&&entity.getStatus()!=4) {
                    if (UserSession.isLoggedIn()) {
                        nextStep();
                    } else {
                        if (activityRef.get() != null) {
                            // 未登录时打开登录页
                            Intent intent = new Intent(activityRef.get(), UserLoginActivity.class);
                            activityRef.get().startActivityForResult(intent, REQUEST_LOGIN);
                        }
                    }
                } else {
                    sendStep(MSG_PAY_START);
                }
                break;
            case MSG_STEP_5200:
                // A non-zero quantity or any status other than 8 starts the purchase at once; only
                // quantity 0 with status 8 asks the user first.
                if (entity.getQuantity() != 0 || entity.getStatus() != 8) {
                    sendStep(MSG_PAY_START);
                } else {
                    // For count 6, the user is asked only when the confirmation preference is set
                    // or the entity carries a non-zero result code; otherwise the purchase starts
                    // without asking.
                    if (entity.getCount() == 6) {
                        if (AppUtils.isPayConfirm() || entity.getResultCode() != 0) {
                            // With chapter preview support, RetryCheckTask checks the chapter info
                            // first and shows the dialog only if that check queues nothing.
                            if (ResourceUtil.getBoolean2(R.bool.support_chapter_preview))
                                new RetryCheckTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                queryAndShowBuyDialog();
                        } else
                            sendStep(MSG_PAY_START);
                    } else {
                        // Other counts get a plain pay/cancel dialog, and a non-empty sign
                        // replaces the built text.
                        if (activityRef.get() != null) {
                            String text = buildPayNeedText(activityRef.get(), entity.getPayUrl(), entity.getIcon(),
                                    entity.getExtra(), entity.getOrderNo());
                            if (!TextUtils.isEmpty(entity.getSign())) {
                                text = entity.getSign();
                            }
                            BaseDialog.ActionListDialog dialog = new BaseDialog.ActionListDialog(activityRef.get());
                            dialog.setTitle(R.string.hite_humoral).setMessage(text)
                                    .setPositiveButton(R.string.button_pay, payClickListener)
                                    .setNegativeButton(R.string.cancel, cancelClickListener);
                            dialog.setOnKeyListener(keyListener);
                            dialog.show();
                        }
                    }
                }
                break;
            case MSG_PAY_START:
                // The purchase runs on the thread pool, and its callback feeds handleResult.
                PurchaseHelper.newPurchaseTask(new PurchaseHelper.PurchaseCallback() {
                    @Override
                    public void onDownloaded(String filePath, String bookName, int innerFolderIndex) {

                    }

                    @Override
                    public void onResult(ResultMessage resultMessage) {

                        // An entity without a count takes the count from the result, and the
                        // download folder is derived from that count.
                        if (resultMessage != null && entity.getCount() == 0) {
                            int count = resultMessage.getCount();
                            entity.setCount(count);
                            downloadPath = DownloadData.typeToFolderName(count);
                        }

                        // A null result queues no step, so the flow stops here apart from hiding
                        // the waiting indicator.
                        if (resultMessage != null) {
                            entity.setCallbackUrl(resultMessage.getCallbackUrl());
                            handleResult(resultMessage);
                        }

                        if (activityRef.get() != null && activityRef.get() instanceof BaseActivity) {
                            ((BaseActivity) activityRef.get()).hideWaiting();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entity);
                break;
            case MSG_PAY_RETRY_DIALOG:
                // In the retry dialog, "try again" goes back to 5200 (confirmation) and cancel
                // ends through 4900.
                if (activityRef.get() != null) {
                    PurchaseHelper.PurchaseDialogBuilder builder = new PurchaseHelper.PurchaseDialogBuilder(activityRef.get());
                    ResultMessage message2 = extras.getParcelable(RESULT_MESSAGE_KEY);
                    builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendStep(5200);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.common_button_cancel_2, cancelClickListener);
                    builder.createDialog(R.string.hite_humoral, message2, R.string.payment_again).show();
                }
                break;
            case MSG_PAY_SUCCESS_DIALOG:
                // Status 8 with a count other than 6 calls getBoughtChapterIds and shows a success
                // dialog. Every other case starts the download at once, and count 6 takes the
                // fail-result path of startDownload.
                if (entity.getStatus()==8&&entity.getCount() != 6) {
                    PurchaseHelper.getBoughtChapterIds(entity);
                    if (activityRef.get() != null) {
                        PurchaseHelper.PurchaseDialogBuilder builder = new PurchaseHelper.PurchaseDialogBuilder(activityRef.get());
                        ResultMessage message3 = extras.getParcelable(RESULT_MESSAGE_KEY);
                        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Before downloading, the zone is flagged as updating when the
                                // activity at stack index 1 is the bookshop, or when index 1 is an
                                // online magazine and index 2 is the bookshop. Step 6800 then
                                // leaves the download in ZoneState instead of starting it.
                                BaseActivity baseActivity = ActivityStack.getInstance().getActivityAt
                                        (1);
                                if (baseActivity != null && baseActivity.getActivityType().equals(ViewType.bookshop)) {
                                    ZoneState.getInstance().setUpdating(true);
                                } else if (baseActivity != null && baseActivity.getActivityType().equals(ViewType.magazine_online)) {
                                    baseActivity = ActivityStack.getInstance().getActivityAt
                                            (2);
                                    if (baseActivity != null && baseActivity.getActivityType().equals(ViewType.bookshop))
                                        ZoneState.getInstance().setUpdating(true);
                                }
                                startDownload(true);
                            }
                        });
                        // Declining reports an error through successCancelListener instead of
                        // downloading.
                        builder.setNegativeButton(R.string.common_button_cancel_2, successCancelListener);
                        BaseDialog.ActionListDialog dialog = builder.createDialog(R.string.hite_humoral, message3, R.string.payment_seccuss);
                        // show() is wrapped so that any exception it throws is logged rather than
                        // propagated.
                        try {
                            dialog.show();
                        }catch (Exception e){
                         Logger.printException(e);
                        }
                    }
                    break;
                }
                startDownload(entity.getCount() == 6);
                break;
            case MSG_STEP_6100:
                // Toasts the stored error text or a generic download-failed message, then ends
                // through 4900.
                if (activityRef.get() != null) {
                    ResultMessage errorMessage = extras.getParcelable(RESULT_MESSAGE_KEY);
                    String text = errorMessage.getErrorText();
                    if (!TextUtils.isEmpty(text)) {
                        ToastHelper.queueLongText(text);
                    } else {
                        ToastHelper.queueLongRes(R.string.download_fail);
                    }
                }
                sendStep(MSG_STEP_4900);
                break;
            case MSG_STEP_6300:
                ResultMessage message1 = extras.getParcelable(RESULT_MESSAGE_KEY);
                // Only -12 results are analysed here; anything else ends through 4900.
                if (message1 != null && message1.getCode() == -12) {
                    String text = message1.getMessage();
                    // The message must be all digits before parsing, e.g. "10003"; any other text
                    // shows the purchase error via 6500.
                    if (NumberParser.isDigits(text)) {
                        int i = Integer.parseInt(text);
                        switch (i) {
                            case CODE_SESSION_ESTIMATE_ERROR:
                                // 删除现有的session
                                if (sessionRetryCount < 1) {
                                    UserSession.setUser(null);
                                    sendStep(MSG_STEP_5100);
                                    sessionRetryCount++;
                                } else {
                                    Logger.debug("-- sever sessionId estimate error! --");
                                    sendStep(MSG_STEP_6500);
                                }
                                break;
                            case CODE_RECHARGE_ERROR:
                                // The first 10011 in an attempt leads to the recharge prompt 6400;
                                // a second one gives up with 6500.
                                if (rechargeRetryCount < 1) {
                                    sendStep(MSG_RECHARGE_RETRY);
                                    rechargeRetryCount++;
                                } else {
                                    Logger.debug("-- sever recharg error! --");
                                    sendStep(MSG_STEP_6500);
                                }
                                break;
                            default:
                                sendStep(MSG_STEP_6500);
                                break;
                        }
                    } else {
                        sendStep(MSG_STEP_6500);
                    }

                } else {
                    sendStep(MSG_STEP_4900);
                }
                break;
            case MSG_RECHARGE_RETRY:
                if (activityRef.get() != null) {
                    // 4900 is only queued here, so showNotEnough runs before the end of the flow
                    // is reported.
                    sendStep(MSG_STEP_4900);
                    MoneyNavigator.showNotEnough(activityRef.get());
                }
                break;
            case MSG_STEP_6500:
                // Shows the stored error, then ends through 4900.
                ResultMessage message4 = extras.getParcelable(RESULT_MESSAGE_KEY);
                PurchaseHelper.showPurchaseError(message4);
                sendStep(MSG_STEP_4900);
                break;
            case MSG_SESSION_ERROR_DIALOG:
                // Session-failure dialog whose only button ends the flow through 4900.
                if (activityRef.get() != null) {
                    PurchaseHelper.PurchaseDialogBuilder builder = new PurchaseHelper.PurchaseDialogBuilder(activityRef.get());
                    ResultMessage message5 = extras.getParcelable(RESULT_MESSAGE_KEY);
                    builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendStep(MSG_STEP_4900);
                        }
                    });
                    builder.createDialog(R.string.hite_humoral, message5, R.string.recharge_session_fail).show();
                }
                break;
            case MSG_PAY_FAIL_DIALOG:
                // Only payType 8 gets a retry dialog, where "try again" re-runs 5300 and cancel
                // ends through 4900; other types retry the purchase directly.
                if (payType == 8) {
                    if (activityRef.get() != null) {
                        PurchaseHelper.PurchaseDialogBuilder builder = new PurchaseHelper.PurchaseDialogBuilder(activityRef.get());
                        ResultMessage message3 = extras.getParcelable(RESULT_MESSAGE_KEY);
                        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendStep(5300);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.common_button_cancel_2, cancelClickListener);
                        builder.createDialog(R.string.hite_humoral, message3, R.string.pay_fail).show();
                    }
                } else {
                    sendStep(MSG_PAY_START);
                }
                break;
            case MSG_DOWNLOAD_RESULT:
                // Status 4 notifies onEntityReady before the download is handled.
                if (entity.getStatus() == 4) {
                    onEntityReady(entity);
                }

                if (msg.obj != null && msg.obj instanceof DownloadData && activityRef.get() != null) {
                    // Browser activities always download at once. Otherwise an update flag set by
                    // the success dialog is cleared and the data is left in ZoneState instead of
                    // downloading.
                    if(activityRef.get() instanceof BaseBrowserActivity){
                        NdActionDispatcher.download(activityRef.get(), (DownloadData) msg.obj);
                    } else if (ZoneState.getInstance().isUpdating()) {
                        ZoneState.getInstance().setUpdating(false);
                        ZoneState.getInstance().setDownloadData((DownloadData) msg.obj);
                    } else {
                        NdActionDispatcher.download(activityRef.get(), (DownloadData) msg.obj);
                    }
                }
                break;

        }
    }

    public PaymentEntity getEntity() {
        return entity;
    }

    public void setPayDialogHelper(ChapterBatchMenu payDialogHelper) {
        this.payDialogHelper = payDialogHelper;
    }

    public void setChapterCallback(ROChapterActivity.ChapterPosition chapterCallback) {
        this.chapterCallback = chapterCallback;
    }

    public void setDownloadPath(String downloadPath){
        this.downloadPath = downloadPath;
    }

    /**
     * 发送当前状态
     */
    public void sendStep(int what) {
        // Records the code so a later nextStep continues from it, then queues it.
        pendingMessage = what;
        sendEmptyMessage(what);
    }

    public abstract void onEntityReady(PaymentEntity entity);

    /**
     * 执行下一步
     */
    public void nextStep() {
        // Example: after sendStep(5100), nextStep queues 5200. The code is computed when nextStep
        // runs, from whatever was queued last.
        pendingMessage += 100;
        sendEmptyMessage(pendingMessage);
    }

    public abstract void onPayResult(ResultMessage message, PaymentEntity entity);

    public abstract void onCancel();

    public abstract void onPayError(ResultMessage message, PaymentEntity entity);

    public void sendPreviewCheck() {
        // Jumps straight to the confirmation step 5200, skipping the entry check and the login
        // check.
        sendStep(MSG_STEP_5200);
    }

    /**
     * 查询章节购买信息的任务
     */
    class PurchaseCheckTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Non-static inner class that reads the handler's entity and calls its methods, so the
         * subclasses create it with handler.super().
         */
        PurchaseCheckTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the thread pool and returns true when it has already queued a step, false
            // when the subclass must decide.
            ProtocolData.Action_20018_Response response;
            response = ChapterFiles.fetchChapterInfo(entity.getChannel(), entity.getDescription(), entity.getToken(),entity.getName());

            if (response != null && response.resultState == 10000) {
                // 已购买或广告阅读模式且有下载地址时直接下载
                if (!StringUtil.isEmpty(response.downloadUrl) && (response.hasBought || response.isAdReadMode)) {
                    ResultMessage message = PurchaseHelper.encodeUrlFileName(response.downloadUrl, 1);
                    message.setCode(10000);
                    entity.setCallbackUrl(message.getCallbackUrl());
                    handleResult(message);
                    return Boolean.TRUE;
                }
                ProtocolData.Response_20002_AmountNotEnough amountNotEnough = response.forAmountNotEnough;
                // When the balance is short and preview lines came back, they are saved to a file,
                // the file path is stored as the entity's price, and 4800 follows.
                if (amountNotEnough != null && amountNotEnough.fewLines != null) {
                    String outPath = ChapterFiles.savePreviewText(entity.getToken(),entity.getName(),
                            response.forAmountNotEnough.fewLines);
                    entity.setPrice(outPath);
                    sendStep(MSG_STEP_4800);
                    return Boolean.TRUE;
                }
            }

            // Reached when there is no response, the state is not 10000, or neither case above
            // applies.
            return Boolean.FALSE;
        }

    }

    /**
     * Per-attempt counters for the one-time retries in step 6300, cleared by resetRetryCounts.
     */
    private int rechargeRetryCount;
    private int sessionRetryCount;
}
