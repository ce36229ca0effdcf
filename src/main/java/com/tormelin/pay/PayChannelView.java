/*
 * Lazily inflates a pay channel row from a ViewStub and shows a Google panel and a Huawei panel
 * according to device support and a stored hide flag. refreshVisibility is the entry point. It
 * hides the row when neither channel is available, and inflates and binds the views the first time
 * one is. It then sets each panel's visibility and stacks the row vertically when both panels are
 * shown and either is too wide for half the screen. Button clicks report channel 12 or 24 to the
 * listener.
 */
package com.tormelin.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.common.view.MeasureUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.settings.MmkvHelper;
import com.ralmetix.app.PayAgentRegistry;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PayChannelView {

    /**
     * Only stores references; nothing is inflated until refreshVisibility finds a supported
     * channel.
     */
    public PayChannelView(ViewStub viewStub, ChannelListener channelListener) {
        this.context = viewStub.getContext();
        this.viewStub = viewStub;
        this.listener = channelListener;
    }

    ViewStub viewStub;

    /**
     * Stays null until the stub is inflated; setChannelsEnabled uses this to do nothing before
     * then.
     */
    View rootView;

    View googleButton;
    View googlePanel;
    View huaweiButton;
    View huaweiPanel;
    Context context;

    public interface ChannelListener{
        void onChannelClick(int channel);
    }

    private ChannelListener listener;

    // Stack both panels vertically when either is too wide for half the screen
    private void adjustLayout(boolean isSupportGoogle, boolean isSupportHuawei){
        if(isSupportGoogle && isSupportHuawei && rootView instanceof LinearLayout){
            LinearLayout container = ((LinearLayout) rootView);
            // The Google panel's measured width is scaled by 1.35 and padded by 7 dp on each side,
            // while the Huawei width is used as measured. For example, 200 px with 7 dp = 14 px
            // gives 200*1.35 + 28 = 298.
            float scale = 1.35f;

            int googlePanelWeight = (int)(MeasureUtil.measureWrappedWidth(googlePanel) * scale + AppUtils.getFrameDpInt(7) * 2);
            int huaweiPanelWeight = MeasureUtil.measureWrappedWidth(huaweiPanel);

            int margin = AppUtils.getFrameDpInt(10);

            int paddings = AppUtils.getFrameDpInt(13);

            // Half of the screen width after subtracting the right padding. With a 1080 px screen
            // and 39 px of padding, (1080-39)/2 gives 520 px per panel before stacking.
            int screenWidthHalf = (AppUtils.getScreenSizeCached()[0] - paddings) / 2;
            if(googlePanelWeight > screenWidthHalf || huaweiPanelWeight > screenWidthHalf){
                container.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams googleLayoutParams = (LinearLayout.LayoutParams) googlePanel.getLayoutParams();
                // Weight 0 together with MATCH_PARENT makes each panel span the full width once
                // the container is vertical.
                googleLayoutParams.weight = 0;
                googleLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                googleLayoutParams.topMargin = margin;

                LinearLayout.LayoutParams huaweiLayoutParams = (LinearLayout.LayoutParams) huaweiPanel.getLayoutParams();
                huaweiLayoutParams.weight = 0;
                huaweiLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                huaweiLayoutParams.topMargin = margin;

                rootView.setPadding(0, AppUtils.getFrameDpInt(3), paddings, 0);
            }
        }
    }

    public void refreshVisibility(){
        // A stored flag that can hide Google even on supported devices; Huawei has no such flag.
        boolean isHideGoogle = MmkvHelper
                .getDefault()
                .getBoolean("IS_HIDE_GOOGLE", false);

        // 12: Google channel, 24: Huawei channel
        boolean isSupportGoogle = !isHideGoogle
                && PayAgentRegistry.isDeviceSupported(context, 12);

        boolean isSupportHuawei = PayAgentRegistry.isDeviceSupported(context, 24);


        boolean isVisible = isSupportGoogle || isSupportHuawei;
        if(!isVisible) {
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
            return;
        }

        // A ViewStub can be inflated only once, so the inflated root is kept and reused on later
        // refreshes.
        if(rootView == null){
            rootView = viewStub.inflate();
            bindViews(rootView);
        }

        googlePanel.setVisibility(isSupportGoogle ? View.VISIBLE : View.GONE);
        huaweiPanel.setVisibility(isSupportHuawei ? View.VISIBLE : View.GONE);

        // Runs on every refresh but only ever switches to vertical; it never sets the orientation
        // back.
        adjustLayout(isSupportGoogle, isSupportHuawei);
    }

    public void bindViews(View rootView){
        googleButton = rootView.findViewById(R.id.pay_google);
        googlePanel = rootView.findViewById(R.id.panel_pay_google);

        huaweiButton = rootView.findViewById(R.id.pay_huawei);
        huaweiPanel = rootView.findViewById(R.id.panel_pay_huawei);
        // Each click is also reported to the analytics helper after the listener runs, whether or
        // not a listener is set.
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if(listener != null) {
                    listener.onChannelClick(12);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        huaweiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if(listener != null) {
                    listener.onChannelClick(24);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Needs the views bound by inflation. It sets the whole Huawei panel and only the Google
     * button to half opacity when not highlighted.
     */
    public void highlightChannel(boolean highlighted){
        huaweiPanel.setAlpha(highlighted ? 1 : 0.5f);
        googleButton.setAlpha(highlighted ? 1 : 0.5f);
    }

    public void setChannelsEnabled(boolean enabled) {
        if (rootView == null) {
            return;
        }

        googleButton.setEnabled(enabled);
        huaweiButton.setEnabled(enabled);

        // Only the Huawei panel's alpha changes here; the Google button is disabled without being
        // dimmed.
        huaweiPanel.setAlpha(enabled ? 1 : 0.5f);
    }
}
