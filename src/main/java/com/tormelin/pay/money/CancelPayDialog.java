/*
 * Shows an animated popup asking whether to leave a payment, with an exit button and a stay
 * button. The holder finds both buttons and a background view in the inflated
 * dialog_pay_cancel_alert layout and gives them rounded drawables built in code, and the
 * constructor then wires the clicks. Both buttons close the popup, but only exit goes on to notify
 * the caller through ConfirmListener.
 */
package com.tormelin.pay.money;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.frame.popup.AnimatedPopup;
import com.tormelin.frame.popup.BasePopup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.widgets.DrawableFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CancelPayDialog extends AnimatedPopup<CancelPayDialog.CancelDialogHolder> {
    public CancelPayDialog(Context context, final ConfirmListener listener) {
        super(context);
        // The holder is read straight after super(context), so the superclass must already have
        // created the content view and bound the holder by then, or these fields would still be
        // null.
        getViewHolder().exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, so the caller reacts with the
                // dialog already closing; with a null listener the button only closes it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                // Each click is reported to the analytics tracker after the handler has done its
                // own work.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        getViewHolder().stayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    protected CancelPayDialog.CancelDialogHolder createViewHolder() {
        return new CancelPayDialog.CancelDialogHolder();
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.dialog_pay_cancel_alert, null);
    }


    public interface ConfirmListener {
        void onConfirm();
    }

    public static final class CancelDialogHolder implements BasePopup.ViewHolder {
        public View exitButton;
        public View stayButton;
        public View backgroundView;

        @Override
        public void bind(View container) {
            exitButton = container.findViewById(R.id.exit);
            stayButton = container.findViewById(R.id.stay);

            backgroundView = container.findViewById(R.id.bg);
            ViewCompat.setBackground(backgroundView, DrawableFactory.createRoundRect(container.getContext(), -1, AppUtils.getFrameDpInt(8.0f)));

            // The exit button gets a stroked rounded rectangle and the stay button a filled one,
            // so the two choices look different; each bind builds new drawables, so no two holders
            // share one.
            GradientDrawable normalDrawable = DrawableFactory.createStrokedRoundRect(container.getContext(), 0, Color.parseColor("#dee3e6"), AppUtils.getFrameDpInt(1.0f), AppUtils.getFrameDpInt(2.0f));
            ViewCompat.setBackground(exitButton, normalDrawable);

            GradientDrawable selectedDrawable = DrawableFactory.createRoundRect(container.getContext(), Color.parseColor("#3399ff"), AppUtils.getFrameDpInt(2.0f));
            ViewCompat.setBackground(stayButton, selectedDrawable);

        }
    }
}
