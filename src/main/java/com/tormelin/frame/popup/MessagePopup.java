/*
 * Shows an optional title and a message in a rounded panel with a close button, in a light or dark
 * color scheme. The constructor calls super first, then styles and fills the views it reaches
 * through getViewHolder(). Those views must already be bound when super(context) returns.
 */
package com.tormelin.frame.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.JustifyTextView;
import com.tormelin.frame.R;
import com.tormelin.frame.UiUtil;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.DrawableFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 消息弹窗
 */
public class MessagePopup extends AnimatedPopup<MessagePopup.MessageViewHolder> {

    private final String title;
    private final String message;
    private final boolean lightTheme;

    @Override
    protected MessageViewHolder createViewHolder() {
        return new MessageViewHolder();
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.layout_common_message, null);
    }

    /**
     * Defaults to the light theme.
     */
    public MessagePopup(Context context, String title, String message) {
        this(context, title, message, true);
    }

    public MessagePopup(Context context, String title, String message,boolean lightTheme) {
        super(context);

        this.title = title;
        this.message = message;
        this.lightTheme = lightTheme;

        // lightTheme picks white or dark gray for the 11dp rounded panel, and also picks the
        // matching text and close-icon tints below.
        getViewHolder().panel.setBackground(DrawableFactory.createRoundRect(context, Color.parseColor(lightTheme ? "#ffffff" : "#323232"), UiUtil.dpToPxSimple(11F)));

        getViewHolder().title.setTextColor(Color.parseColor(lightTheme ? "#333333" : "#828282"));
        getViewHolder().message.setTextColor(Color.parseColor(lightTheme? "#333333":"#828282"));
        getViewHolder().closeButton.setImageDrawable(ResourceUtil.getTintedDrawable(Color.parseColor(lightTheme ? "#ffffff" :"#a2ffffff"), R.drawable.btn_exit));

        getViewHolder().closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Dismisses first, then reports the click to the analytics helper.
                MessagePopup.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Without a title the title view is GONE, so it takes no space. The message is set even
        // when it is empty.
        boolean hasTitle = !StringUtil.isEmpty(title);
        getViewHolder().title.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if (hasTitle) {
            getViewHolder().title.setText(title);
        }
        getViewHolder().message.setText(message);
    }

    /**
     * bind resolves every view by id from the content view. An id missing from that layout leaves
     * a null field, and the constructor's first use of that field then throws.
     */
    public static final class MessageViewHolder implements BasePopup.ViewHolder {
        public TextView title;
        public JustifyTextView message;

        public ImageView closeButton;

        public View panel;

        @Override
        public void bind(View contentView) {
            title = contentView.findViewById(R.id.title);
            message = contentView.findViewById(R.id.message);
            closeButton = contentView.findViewById(R.id.close);
            panel = contentView.findViewById(R.id.panel_msg);
        }
    }
}
