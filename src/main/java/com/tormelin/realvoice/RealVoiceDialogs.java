/*
 * Builds the real-voice dialogs: a purchase confirmation and two-button prompts, one of them for
 * playing over mobile data. Each method shows its dialog, wires its buttons to caller callbacks
 * and returns the dialog so the caller can dismiss it. Checked boxes save choices through
 * RealVoiceSettings: the buy dialog can turn off the buy alert, and the Wi-Fi dialog can mark a
 * network key as allowed.
 */
package com.tormelin.realvoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.SelectToggleListener;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.download.url.UnionProxyViewActivity;
import com.tormelin.download.url.UrlProxyManager;
import com.tormelin.realvoice.service.BookInfo;
import com.tormelin.realvoice.service.ChapterVoice;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.dialog.ViewDialog;
import com.tormelin.util.ActivityUtils;

public class RealVoiceDialogs {
    /**
     * Shared by all Wi-Fi dialogs; when true, the free mobile data link stays hidden even while a
     * trial is active.
     */
    public static boolean mobileDataAlertSuppressed = false;
    /**
     * The dialog is shown before its content is filled. Text uses the book price when payType is
     * 1, else the chapter price.
     */
    public static Dialog showBuyDialog(final Context context, BookInfo bookInfo, ChapterVoice chapter, final View.OnClickListener confirmListener) {
        View contentview = View.inflate(context, R.layout.realvoicebuydialog, null);
        final BaseDialog dialog = new BaseDialog.ActionListDialog(context).create();
        dialog.setCustomView(contentview);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView textview = (TextView) contentview.findViewById(R.id.text);
        // payType 1 selects the book wording with fullPrice; any other value uses the chapter
        // coin.
        boolean isBook = bookInfo.payType == 1;
        {
            textview.setText(isBook ? String.format(context.getString(R.string.voice_buy_book_dialog), bookInfo.fullPrice)
                    : String.format(context.getString(R.string.voice_buy_chapter_dialog), chapter.coin));
        }

        // Starts checked, so confirming without touching it turns the buy alert off.
        final TextView checkBox = (TextView)contentview.findViewById(R.id.check);
        checkBox.setSelected(true);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
            }
        });
        // Book purchases hide the box and clear it, so confirming a book never changes the buy
        // alert setting.
        if (isBook) {
            checkBox.setSelected(false);
            checkBox.setVisibility(View.GONE);
        }

        TextView button2 = (TextView) contentview.findViewById(R.id.button2);
        button2.setText(R.string.common_btn_confirm);
        TextView button1 = (TextView) contentview.findViewById(R.id.button1);
        button1.setText(R.string.cancel);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Confirm does not dismiss the dialog; closing it is left to confirmListener or to the
        // caller holding the returned dialog.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isSelected()) {
                    // Runs before confirmListener, so the listener already sees the alert
                    // disabled.
                    RealVoiceSettings.setBuyAlertEnabled(false);
                }
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }

            }
        });

        return dialog;
    }


    /**
     * onConfirmedWithCheck is called only by showWifiDialog, just before onSecondButton when the
     * box is checked.
     */
    public interface DialogCallback {
        void onFirstButton(Dialog dialog);
        void onSecondButton(Dialog dialog);
        void onConfirmedWithCheck(Dialog dialog);
    }

    /**
     * Same as showTwoButtonDialog with no dismiss listener.
     */
    public static Dialog showConfirmDialog(Context context, int msg, int first, int second, final DialogCallback callback) {
        return showTwoButtonDialog(context, msg, first, second, callback, null);
    }

    public static Dialog showTwoButtonDialog(Context context, int msg, int first, int second, final DialogCallback callback, DialogInterface.OnDismissListener dismissListener) {

        final Dialog dialog = new CustomDialog(context, R.string.tip_title_humoral, msg, first, second);
        ((CustomDialog) dialog).setListener(new CustomDialog.ButtonCallback() {
            // Callbacks receive the dialog so they can dismiss it; with a null callback both
            // buttons do nothing here.
            @Override
            public void doButton1() {
                if (callback != null) {
                    callback.onFirstButton(dialog);
                }
            }
            @Override
            public void doButton2() {
                if (callback != null) {
                    callback.onSecondButton(dialog);
                }
            }});
        dialog.show();
        // Set after show; a null listener leaves the dialog without one.
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    public static Dialog showWifiDialog(Context context, int msg, int first, int second, final DialogCallback callback, DialogInterface.OnDismissListener dismissListener, String networkKey) {
        View contentView = View.inflate(context, R.layout.voice_wifi_dialog, null);
        View appendView = View.inflate(context, R.layout.voice_wifi_dialog_appendix, null);

        View freeMobileData = contentView.findViewById(R.id.open_free_mobile_data);
        // The link shows only when the alert is not suppressed and the proxy trial is active.
        boolean showFreeMobileTip = !mobileDataAlertSuppressed && UrlProxyManager.getInstance().isTrialActive();
        freeMobileData.setVisibility(showFreeMobileTip ? View.VISIBLE : View.GONE);
        freeMobileData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the proxy screen only when an activity can be resolved from the context.
                Activity activity = ActivityUtils.getActivity(context);
                if (activity != null) {
                    UnionProxyViewActivity.startUnionProxy(activity);
                }
            }
        });

        ((TextView) contentView.findViewById(R.id.content)).setText(msg);
        final View checkView = appendView.findViewById(R.id.check);
        // Pre-checked, so confirming saves the Wi-Fi choice for networkKey unless the user
        // unchecks it.
        checkView.setSelected(true);
        checkView.setOnClickListener(new SelectToggleListener());
        final Dialog dialog = new ViewDialog(context, R.string.tip_title_humoral, contentView, first, second, appendView);
        ((ViewDialog) dialog).setListener(new ViewDialog.ResultListener() {
            @Override
            public void onButton1(int i) {
                if (callback != null) {
                    callback.onFirstButton(dialog);
                }
            }

            @Override
            public void onButton2(int i) {
                if (callback != null) {
                    // Saving happens only when a callback exists; the setting is written before
                    // onConfirmedWithCheck, and onSecondButton always follows.
                    if (checkView.isSelected()) {
                        RealVoiceSettings.setWifiVoiceEnabled(networkKey, true);
                        callback.onConfirmedWithCheck(dialog);
                    }
                    callback.onSecondButton(dialog);
                }
            }
        });
        dialog.show();
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }
}
