/*
 * Shows an anchored bubble about upgrading VIP to SVIP. The constructor fills each text from a
 * VipUpSvip object and measures the content at 70% of screen width, and showAtView places it above
 * an anchor view. Tapping anywhere in the bubble dismisses it. showAtView depends on popupHeight,
 * which the constructor sets.
 */
package com.tormelin.changxiang;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.frame.popup.AnimatedPopup;
import com.tormelin.frame.popup.BasePopup;
import com.tormelin.html.HtmlPreprocessor;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VipUpInfoPopup extends AnimatedPopup<VipUpInfoPopup.VipUpInfoViewHolder> {
    /**
     * vipUpSvipInfo must be non-null, since its fields are read without checks; the numeric values
     * are highlighted before going into the resource format strings.
     */
    public VipUpInfoPopup(Activity context,ProtocolData.VipUpSvip vipUpSvipInfo) {
        super(context);
        VipUpInfoViewHolder holder = getViewHolder();

        holder.endDayVipView.setText(
                ContentFormatter.format(
                        String.format(
                                ResourceUtil.getString(R.string.Svip_tab_info_12),
                                HtmlPreprocessor.highlight(String.valueOf(vipUpSvipInfo.vipEndDay),"")
                        )
                )
        );

        holder.endDaySvipView.setText(
                ContentFormatter.format(
                        String.format(
                                ResourceUtil.getString(R.string.Svip_tab_info_12),
                                HtmlPreprocessor.highlight(String.valueOf(vipUpSvipInfo.svipEndDay),"")
                        )
                )
        );

        holder.upMonthView.setText(
                ContentFormatter.format(
                        String.format(
                                ResourceUtil.getString(R.string.Svip_tab_info_13),
                                HtmlPreprocessor.highlight(String.valueOf(vipUpSvipInfo.vipUpMonth),"")
                        )
                )
        );

        // The VIP validity line is hidden when vipEndTime is empty, and its text is still
        // formatted either way.
        boolean vipAvatarShow = !StringUtil.isEmpty(vipUpSvipInfo.vipEndTime);

        holder.vipValidView.setVisibility(vipAvatarShow ? View.VISIBLE : View.GONE);

        holder.vipValidView.setText(String.format(
                ResourceUtil.getString(R.string.Svip_tab_info_11),
                AppUtils.formatDate(vipUpSvipInfo.vipEndTime, true)
        ));

        // Same rule for SVIP, driven by svipEndTime.
        boolean svipAvatarShow = !StringUtil.isEmpty(vipUpSvipInfo.svipEndTime);

        holder.svipValidView.setVisibility(svipAvatarShow ? View.VISIBLE : View.GONE);

        holder.svipValidView.setText(String.format(
                ResourceUtil.getString(R.string.Svip_tab_info_11),
                AppUtils.formatDate(vipUpSvipInfo.svipEndTime, true)
        ));

        // The quotation line uses a highlighted value built from both end-day fields, plus the
        // highlighted up-month count.
        String quotation = HtmlPreprocessor.highlight(vipUpSvipInfo.vipEndDay + "" + vipUpSvipInfo.svipEndDay,"");
        holder.quotationVipView.setText(ContentFormatter.format(String.format(
                ResourceUtil.getString(R.string.Svip_tab_info_10),
                quotation,HtmlPreprocessor.highlight(String.valueOf(vipUpSvipInfo.vipUpMonth),"")
        )));

        View contentView = getContentView();

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Width is 70% of the cached screen width, e.g. 756px on a 1080px screen. Measuring at
        // that exact width with unbounded height gives the height used to place the bubble above
        // the anchor.
        popupWidth = (int) (AppUtils.getScreenSizeCached()[0] * 0.7f);

        contentView.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        popupHeight = contentView.getMeasuredHeight();
        setWidth(popupWidth);
    }

    @Override
    protected VipUpInfoViewHolder createViewHolder() {
        return new VipUpInfoViewHolder();
    }

    /**
     * Both are set in the constructor; popupWidth also goes to setWidth, while popupHeight is used
     * only for positioning.
     */
    int popupWidth, popupHeight;

    /**
     * Places the bubble on the top activity's decor view at x = 15% of screen width, which centers
     * a 70% wide popup, and y = anchor top − popupHeight − 11dp. Example: anchor at 900, height
     * 300, 11dp = 33px at 3x density gives y 567. Without an activity nothing is shown.
     */
    public void showAtView(View anchor) {
        View windowAnchor = null;
        Activity activity = getToppestActivity(mContext);
        int[] locations = new int[2];
        anchor.getLocationOnScreen(locations);
        int anchorY = locations[1];
        if (activity != null) {
            windowAnchor = activity.getWindow().getDecorView();
        }

        if (windowAnchor != null) {
            showAtLocation(windowAnchor, Gravity.NO_GRAVITY, (int) (AppUtils.getScreenSizeCached()[0] * 0.15f), anchorY - popupHeight - AppUtils.getFrameDpInt(11));
        }
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.popup_vip_up_info, null);
    }

    /**
     * Caches the six text views that the popup constructor fills.
     */
    public static final class VipUpInfoViewHolder implements BasePopup.ViewHolder {
        TextView endDayVipView,upMonthView,vipValidView,svipValidView,quotationVipView,endDaySvipView;
        @Override
        public void bind(View rootView) {
            upMonthView = rootView.findViewById(R.id.up_month);
            vipValidView = rootView.findViewById(R.id.vip_valid);
            svipValidView = rootView.findViewById(R.id.svip_valid);
            endDaySvipView = rootView.findViewById(R.id.end_day_svip);
            endDayVipView = rootView.findViewById(R.id.end_day_vip);
            quotationVipView = rootView.findViewById(R.id.quotation_vip);
        }
    }

}
