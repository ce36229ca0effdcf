/*
 * Shows a bottom popup offering "take photo", "from album" or "cancel", and reports the choice to
 * an OnChoiceListener as an int code. The BottomPopup parent obtains the layout from
 * createContentView and the holder from createViewHolder; the holder's bind finds the three
 * buttons and the title in that layout. The constructor uses the holder's titleView right after
 * super(context), so the holder must already be bound by then. setOnChoiceListener wires one
 * shared click listener onto all three buttons, which branches on the clicked view's id.
 */
package com.tormelin.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frame.popup.BottomPopup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PhotoChoiceDialog extends BottomPopup<PhotoChoiceDialog.PhotoChoiceViewHolder> {

    public interface OnChoiceListener {
        void onChoice(int result);
    }

    /**
     * These codes are not final, so onChoice receives whatever values they hold when the click
     * happens.
     */
    public static int RESULT_CANCEL = 0;

    public static int RESULT_PHOTO = 1;

    public static int RESULT_ALBUM = 2;

    private String title;

    public static class PhotoChoiceViewHolder implements BottomPopup.BottomPopupHolder {
        public TextView photoButton;
        public TextView albumButton;
        public TextView cancelButton;
        public TextView titleView;

        public void bindListener(final OnChoiceListener listener) {
            // With a null listener the buttons are left untouched, so any listener set earlier
            // stays in place.
            if (listener == null) {
                return;
            }

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.from_photo) {
                        listener.onChoice(RESULT_PHOTO);
                    } else if (id == R.id.from_album) {
                        listener.onChoice(RESULT_ALBUM);
                    } else if (id == R.id.cancel) {
                        listener.onChoice(RESULT_CANCEL);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };
            photoButton.setOnClickListener(onClickListener);
            albumButton.setOnClickListener(onClickListener);
            cancelButton.setOnClickListener(onClickListener);
        }

        @Override
        public void bind(View contentView) {
            photoButton = (TextView) contentView.findViewById(R.id.from_photo);
            albumButton = (TextView) contentView.findViewById(R.id.from_album);
            cancelButton = (TextView) contentView.findViewById(R.id.cancel);
            // The title id comes from this package's R class, while the other three come from
            // com.tormelin.R.
            titleView = (TextView) contentView.findViewById(com.tormelin.common.R.id.title);
        }
    }

    public PhotoChoiceDialog(Context context) {
        this(context, null);
    }

    public PhotoChoiceDialog(Context context, String title) {
        super(context);

        this.title = title;

        // A null or empty title keeps the title text from the layout.
        if (!StringUtil.isEmpty(title)) {
            getViewHolder().titleView.setText(title);
        }
    }

    @Override
    protected View createContentView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return layoutInflater.inflate(R.layout.choice_photo_layout, null);
    }

    @Override
    protected PhotoChoiceViewHolder createViewHolder() {
        return new PhotoChoiceViewHolder();
    }

    /**
     * Each call replaces the click listeners on all three buttons, except when listener is null.
     */
    public void setOnChoiceListener(final OnChoiceListener listener) {
        PhotoChoiceViewHolder viewHolder = getViewHolder();
        viewHolder.bindListener(listener);
    }
}
