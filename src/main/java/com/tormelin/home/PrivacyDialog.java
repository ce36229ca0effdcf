/*
 * Shows the privacy consent dialog and reports the user's choice to the server. The two buttons
 * share one click listener that records the choice via AppUtils.setPrivacySelect (1 for agree, 2
 * for disagree), dismisses the dialog and then calls the PrivacyDialogListener. Before the dialog
 * is shown, its view is measured at screen width and the content area is shrunk so the whole
 * dialog fits within five sixths of the screen height. The agreement text is HTML whose tagged
 * spans open agreement pages. reportPrivacyChoice sends request 40078 and keeps retrying on the
 * common executor until a user session exists.
 */
package com.tormelin.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.AppConfig2;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.SimpleBrowserActivity;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.html.FontTagHandler;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.thread.ThreadPools;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PrivacyDialog {

    /**
     * Set only after show. The button clicks dismiss the local dialog but leave this field set;
     * only dismissPrivacyDialog clears it.
     */
    private static Dialog privacyDialog;

    /**
     * MMKV key written true when the user agrees; this code never writes it false.
     */
    public static final String KEY_AGREED_PRIVACY = "hasAgreePrivacyOnDialog";

    /**
     * The null check makes repeated calls no-ops.
     */
    public static void dismissPrivacyDialog() {
        if (privacyDialog != null) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
    }

    public static void showPrivacyDialog(final Activity activity, final PrivacyDialogListener listener) {

        final View privacyView = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_alert, null);
        final Dialog dialog = new Dialog(activity, R.style.Dialog);

        TextView contentView = privacyView.findViewById(R.id.content);
        TextView leftButton = (TextView) privacyView.findViewById(R.id.button1);
        TextView rightButton = (TextView) privacyView.findViewById(R.id.button2);
        View.OnClickListener listen = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clicks that AppUtils.isFrameEnabled rejects for this view, keyed by its hash
                // code with 1000 passed, are tracked but not acted on.
                if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                switch (v.getId()) {
                    // Disagree stores selection 2, dismisses the dialog, then notifies the
                    // listener.
                    case R.id.button1:
                        //暂不启动
                        AppUtils.setPrivacySelect(2);
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onDisagree();
                        }
                        break;
                    // Agree persists the MMKV flag and selection 1 before dismissing and
                    // notifying, so the listener already sees the stored choice.
                    case R.id.button2:
                        //同意使用
                        MmkvHelper.getDefault().putBoolean(KEY_AGREED_PRIVACY, true);
                        AppUtils.setPrivacySelect(1);
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onAgree();
                        }
                        break;
                    default:
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        leftButton.setOnClickListener(listen);
        rightButton.setOnClickListener(listen);

        //协议内容
        final String tip = activity.getResources()
                .getString(R.string.privacy_alert_msg).replace("xxxx", ResourceUtil.getString(R.string.app_name));
        // The "xxxx" placeholder in the resource string is replaced with the app name before
        // parsing. FontTagHandler turns tagged spans into clickable spans that report a type.
        contentView.setText(Html.fromHtml(tip, null, new FontTagHandler(new FontTagHandler.SpanClickListener(){
            @Override
            public void onSpanClick(View widget, int type) {

                if (!AppUtils.isFrameEnabled(widget.hashCode(), 1000)) {
                    return;
                }

                // Type 1 opens AppConfig2.servicePolicyUrl. Type 2 opens the user protocol URL
                // with client_proid set to AppConfig2.clientId and mt=4. Any other type does
                // nothing.
                if (type == 1) {
                    // 隐私协议
                    SimpleBrowserActivity.launch(widget.getContext(), AppConfig2.servicePolicyUrl);
                } else if (type == 2) {
                    // 服务协议
                    SimpleBrowserActivity.launch(widget.getContext(), ApplicationInit.appContext.getResources().getString(R.string.url_user_protocol)
                            + String.format("?client_proid=%d&mt=4", AppConfig2.clientId));
                }
            }
        })));

        contentView.setFocusable(false);
        // LinkMovementMethod lets the clickable spans receive taps. The transparent highlight
        // colour removes the tinted background on a tapped link.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));

        rightButton.setText(R.string.label_agree);
        leftButton.setText(R.string.label_disagree);

        // Index 0 holds the screen width and index 1 the height.
        int[] wh = AppUtils.getScreenSize(activity);

        // Measuring at an exact screen width with unspecified height gives the dialog's natural
        // full height.
        privacyView.measure(View.MeasureSpec.makeMeasureSpec(wh[0], View.MeasureSpec.EXACTLY), View
                .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int measuredHeight = privacyView.getMeasuredHeight();
        int currentContentHeight = contentView.getMeasuredHeight();

        // Example: a 1920 px screen gives a limit of 1600. A measured height of 1800 with content
        // at 1200 gives a diff of 200, so the content becomes 1000. The height is changed before
        // setContentView so the next layout pass uses it.
        int limitHeight = wh[1] * 5 / 6;

        int diff = measuredHeight - limitHeight;
        if (diff > 0) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = currentContentHeight - diff;
        }

        dialog.setContentView(privacyView);
        // Outside taps cannot close the dialog, so one of the buttons must be used.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        privacyDialog = dialog;
    }

    /**
     * With no user session, an AsyncTask sleeps 3000 ms on ThreadPools.commonExecutor and then
     * calls this method again from onPostExecute. It keeps doing so, with no limit, until a user
     * exists. Throwables from a retry are printed, and an interruption re-sets the interrupt flag
     * and goes straight to the retry.
     */
    public static void reportPrivacyChoice(final boolean isAgreed) {

        if (UserSession.getUser() == null) {
            // 未登录时延迟后重试
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    try {
                        Thread.sleep(500 * 6);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    try {
                        reportPrivacyChoice(isAgreed);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }.executeOnExecutor(ThreadPools.commonExecutor);

            return;
        }

        // 隐私确认
        NetWriter netWriter = new NetWriter();
        netWriter.append("UserId", UserSession.getUser().getUid().longValue());
        // OperateType is 2 for agree and 1 for disagree, the reverse of the values given to
        // AppUtils.setPrivacySelect.
        netWriter.append("OperateType", isAgreed ? 2 : 1);
        // The same request code, 40078, builds the URL and is passed to requestData.
        String url = netWriter.url(40078);

        NetDataManager ndm = new NetDataManager();
        ndm.requestData(DataSourceType.ACT, 40078, url, ProtocolData.BaseResponse.class, null,
                "", null, true);
    }

    /**
     * Both callbacks run on the click thread, after the dialog has been dismissed and the choice
     * stored.
     */
    public interface PrivacyDialogListener {

        /**
         * 暂不同意
         */
        void onDisagree();

        /**
         * 同意
         */
        void onAgree();
    }
}
