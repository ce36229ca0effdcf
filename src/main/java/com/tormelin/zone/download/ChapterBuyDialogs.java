/*
 * Builds a purchase dialog in code: a message, an auto-buy checkbox and an optional batch-buy
 * link, with buy and cancel buttons, and reports each choice through the caller's listeners. The
 * two public show methods differ only in how they compose the message and the box's start state;
 * both go through join and show. The two append methods build query strings by plain concatenation
 * onto whatever parameters the caller already has.
 */
package com.tormelin.zone.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.NetDataManager;

import java.net.URLEncoder;

/**
 * The chapter purchase prompt the reader shows for a paid chapter, and the parameters the
 * auto-purchase requests carry.
 */
public class ChapterBuyDialogs {

    /** The auto-buy box changed. */
    public interface OnSelectChangeListener {
        void onSelectChange(View caller, boolean checked);
    }

    /** The purchase was confirmed. */
    public interface OnConfirmListener {
        void onConfirm();
    }

    /** The prompt was left without buying. */
    public interface OnItemActionListener {
        void onItemAction(View caller);
    }

    /**
     * Tag of a purchase option: which option, and the label reported with it.
     */
    public static class IndexTag {
        /**
         * Set as the batch view's tag, so its click listener can read which option was tapped.
         */
        public final int index;
        public final String label;

        public IndexTag(int index) {
            this(index, "");
        }

        public IndexTag(int index, String label) {
            this.index = index;
            this.label = label;
        }
    }

    /**
     * Adds the book to an auto-purchase query: "&id=BOOK&restype=TYPE".
     */
    public static String appendBookParams(String params, String bookId, int resType) {
        // A null id becomes empty; otherwise the id is URL-encoded. With params "a=1", id "x y"
        // and type 3, the result is "a=1&id=x+y&restype=3". Null params give a string that starts
        // with "&".
        String id = bookId == null ? "" : URLEncoder.encode(bookId);
        return (params == null ? "" : params) + "&id=" + id + "&restype=" + resType;
    }

    /**
     * Adds the wanted auto-purchase state (1 on, 0 off): "&state=STATE".
     */
    public static String appendStateParam(String params, Object state) {
        // The state is added as its string form, so 1 gives "&state=1" and null gives
        // "&state=null".
        return (params == null ? "" : params) + "&state=" + state;
    }

    /**
     * The prompt for one paid chapter. The box starts checked when auto-buy is on (autoBuy, or the
     * server's default isAutoPandaMulityWML == 1).
     */
    public static Dialog showPayDialog(Activity activity, String payUrl, OnSelectChangeListener selectListener,
                                       OnConfirmListener confirmListener, OnItemActionListener cancelListener,
                                       View.OnClickListener batchListener, NetDataManager dataLoader, String bookId,
                                       int resType, int isAutoPandaMulityWML, boolean autoBuy, String payInfo, String payExtra) {
        // The message is payInfo and payExtra on separate lines. The box starts checked if autoBuy
        // is true or the server value is exactly 1.
        return show(activity, join(payInfo, payExtra), autoBuy || isAutoPandaMulityWML == 1,
                selectListener, confirmListener, cancelListener, batchListener);
    }

    /**
     * The prompt of a purchase check: payNeedText says what the chapter costs.
     */
    public static Dialog showMulityPayDialog(Activity activity, String payNeedText, OnSelectChangeListener selectListener,
                                             OnConfirmListener confirmListener, OnItemActionListener cancelListener,
                                             View.OnClickListener batchListener, NetDataManager dataLoader, String bookId,
                                             int chapterIndex, int value, boolean downloadable, String priceInfo,
                                             String discountInfo, String extraInfo) {
        // Joins up to four parts, skipping empty ones, and always starts with the box checked.
        // Text "Cost 5", an empty price, discount "10% off" and a null extra give "Cost 5\n10%
        // off".
        return show(activity, join(payNeedText, join(priceInfo, join(discountInfo, extraInfo))), true,
                selectListener, confirmListener, cancelListener, batchListener);
    }

    /**
     * Empty or null parts are dropped: ("", "b") gives "b", ("a", null) gives "a", and two nulls
     * give "", so the result is never null.
     */
    private static String join(String a, String b) {
        if (TextUtils.isEmpty(a))
            return b == null ? "" : b;
        return TextUtils.isEmpty(b) ? a : a + "\n" + b;
    }

    private static Dialog show(Activity activity, String message, boolean checked,
                               final OnSelectChangeListener selectListener, final OnConfirmListener confirmListener,
                               final OnItemActionListener cancelListener, final View.OnClickListener batchListener) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels, which is 32 px at density 2. The bottom padding stays 0
        // because the dialog's buttons follow.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        content.addView(messageView);
        final CheckBox autoBuyBox = new CheckBox(activity);
        autoBuyBox.setText(R.string.payment_auto);
        autoBuyBox.setChecked(checked);
        autoBuyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectListener != null)
                    selectListener.onSelectChange(buttonView, isChecked);
            }
        });
        content.addView(autoBuyBox);
        TextView batchView = new TextView(activity);
        batchView.setText(R.string.batch_buy_all);
        batchView.setPadding(0, padding / 2, 0, padding / 2);
        batchView.setTag(new IndexTag(0));
        batchView.setOnClickListener(batchListener);
        // Without a batch listener the link is gone and takes no space.
        batchView.setVisibility(batchListener == null ? View.GONE : View.VISIBLE);
        content.addView(batchView);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(R.string.btn_buy_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (confirmListener != null)
                            confirmListener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Both this button and cancelling by back key or outside tap report to the
                        // same listener. Each passes the checkbox so the listener can read the
                        // chosen state. A button press dismisses without cancelling, so leaving
                        // the dialog once gives one call.
                        if (cancelListener != null)
                            cancelListener.onItemAction(autoBuyBox);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (cancelListener != null)
                            cancelListener.onItemAction(autoBuyBox);
                    }
                })
                .create();
        // Shown before returning, so the caller gets a dialog already on screen and can dismiss it
        // later.
        dialog.show();
        return dialog;
    }
}
