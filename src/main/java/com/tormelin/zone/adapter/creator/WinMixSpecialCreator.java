/*
 * Binds a selection-list row. createHolder looks up the cover, title, rating, right-side text or
 * icon and intro views, sets the default cover style, and reads the coin size. bindRightInfo shows
 * either the HTML right text or, when that is absent, the right icon. It tags the chosen view with
 * the right action and falls back to a "more" view when neither is present. itemClickListener
 * reads that tagged action string and sends "readuserdo" actions to startReaduserdo, while any
 * other action is dispatched as a URL. pressStateListener clears the pressed state on the
 * right-side views when pressEnabled is set.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.OnDispatchSetPressedListener;
import com.tormelin.common.view.SmartTextView;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.util.ActivityUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.ZoneConfig;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 精选列表
 */
public class WinMixSpecialCreator extends SparseTextItemCreator<WinMixSpecialCreator.WinMixSpecialHolder> {
    /**
     * Read from R.dimen.book_list_coin in createHolder, and overwritten each time a holder is
     * created.
     */
    private int coinSize;
    /**
     * pressStateListener acts only while this is true.
     */
    private boolean pressEnabled;
    /**
     * Only reports the click to Sensors tracking.
     */
    private View.OnClickListener trackingClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public WinMixSpecialCreator() {
        super(R.layout.style_win_mix_special);
    }

    /**
     * Null or non-visible views are skipped.
     */
    private void setPressedIfVisible(View view, boolean pressed) {
        if ((view != null) && (view.getVisibility() == View.VISIBLE)) {
            view.setPressed(pressed);
        }
    }

    /**
     * Expects the clicked view's tag to be a PortalItem_Style3, whose rightAction goes through
     * ZoneConfig.passThrough. The action is dispatched only when an Activity is found, but the
     * click is tracked either way.
     */
    public View.OnClickListener rightActionListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ProtocolData.PortalItem_Style3 style3 = (ProtocolData.PortalItem_Style3) v.getTag();
            String ndAction = ZoneConfig.passThrough(style3.rightAction);
            Activity activity = ActivityUtils.findActivity(v);
            if (activity != null)
                NdActionDispatcher
                        .create(activity)
                        .dispatchWithClickId(null, ndAction, null, null, true, 0L);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void bindRightInfo(WinMixSpecialHolder holder, ProtocolData.PortalItem_Style4 style, IDrawablePullover drawablePullover) {
        View rightInfo = null;

        // Both right views are hidden first, so a recycled row does not keep the previous item's
        // text or icon.
        holder.rightInfo.setVisibility(View.GONE);
        holder.rightIcon.setVisibility(View.GONE);

        // Text takes priority: the icon is used only when rightInfo is empty.
        if (!TextUtils.isEmpty(style.rightInfo)) {
            holder.rightInfo.setText(Html.fromHtml(style.rightInfo));
            holder.rightInfo.setVisibility(View.VISIBLE);

            rightInfo = holder.rightInfo;
        } else if (!TextUtils.isEmpty(style.rightIcon)) {
            holder.rightIcon.setDrawablePullover(drawablePullover);
            holder.rightIcon.setIconShape(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.rightIcon.setIcon(style.rightIcon);
            holder.rightIcon.setVisibility(View.VISIBLE);

            rightInfo = holder.rightIcon;
        }

        if (rightInfo != null) {
            // itemClickListener later reads this tag as the action string.
            rightInfo.setTag(style.rightAction);
            rightInfo.setOnClickListener(itemClickListener);
        }

        // "More" is shown only when neither the text nor the icon was shown.
        holder.rightMore.setVisibility(rightInfo == null ? View.VISIBLE : View.GONE);
    }

    private OnDispatchSetPressedListener pressStateListener = new OnDispatchSetPressedListener() {
        @Override
        public void onDispatchSetPressed(View v, boolean pressed) {
            // Forces both right views out of the pressed state, so a press on the row does not
            // highlight them.
            if (pressEnabled && v != null) {
                setPressedIfVisible(v.findViewById(R.id.rightInfo), false);
                setPressedIfVisible(v.findViewById(R.id.rightIcon), false);
            }
        }
    };

    @Override
    protected void bindData(WinMixSpecialHolder holder, FormChildItem item, IDrawablePullover imageGetter, Context context) {
        // Reads the first child as a PortalItem_Style4 only when a different item instance
        // arrives.
        if (boundItem != item) {
            boundItem = item;
            ProtocolData.PortalItem_Style4 style = (ProtocolData.PortalItem_Style4) item.children.get(0);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // An empty action only records the click.
            String ndaction = (String) v.getTag();
            if (StringUtil.isEmpty(ndaction)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            Activity activity = ActivityUtils.findActivity(v);
            if (activity != null) {
                NdAction.ActionData action = NdAction.ActionData.parse(ndaction);
                // Only actions whose parsed name is "readuserdo" take this path, and a failure is
                // reported to onUserDoFailed.
                if (action != null && "readuserdo".equals(action.getAction())) {
                    NdActionDispatcher.startReaduserdo(activity, ndaction, "", null, new ReaduserdoNdAction.ReadUserDoListener() {
                        @Override
                        public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
                        }

                        @Override
                        public void onReadUserDoFail(ProtocolData.Response_7001 response) {
                            onUserDoFailed();
                        }
                    });
                } else {
                    // Any other action, including one that does not parse, is dispatched as a URL.
                    NdActionDispatcher.create(activity).dispatchUrl(ndaction, true);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Receives readuserdo failures from itemClickListener.
     */
    private void onUserDoFailed() {
    }

    @Override
    protected WinMixSpecialHolder createHolder(Context context, View itemView) {
        WinMixSpecialHolder holder = new WinMixSpecialHolder();

        holder.cover = (StyleBookCoverView) itemView.findViewById(R.id.cover);
        holder.subTitleIcon = (IconView) itemView.findViewById(R.id.subTitleIcon);
        holder.title = (TextView) itemView.findViewById(R.id.title);
        holder.star = (RatingBar) itemView.findViewById(R.id.star);
        holder.starInfo = (StriketTextView) itemView.findViewById(R.id.starInfo);
        holder.rightInfo = (TextView) itemView.findViewById(R.id.rightInfo);
        holder.rightIcon = (IconView) itemView.findViewById(R.id.rightIcon);
        holder.rightMore = itemView.findViewById(R.id.rightMore);
        holder.introduce = (SmartTextView) itemView.findViewById(R.id.introduce);
        holder.bottomView = itemView.findViewById(R.id.bottom);

        holder.itemView = itemView;

        // The default cover style also supplies the placeholder resource.
        holder.cover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        holder.cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));

        // 默认设置
        coinSize = (int) context.getResources().getDimension(R.dimen.book_list_coin);
        return holder;
    }

    /**
     * Caches the row's child views, which createHolder finds once per inflated row.
     */
    public class WinMixSpecialHolder implements ViewHolder {
        /**
         * 封面
         */
        public StyleBookCoverView cover;

        public IconView subTitleIcon;

        /**
         * 名称
         */
        public TextView title;

        public RatingBar star;

        public StriketTextView starInfo;

        public TextView rightInfo;

        public IconView rightIcon;

        public View rightMore;
        /**
         * 简介
         */
        public SmartTextView introduce;

        public View bottomView;

        public View itemView;

        public StriketTextView strikeInfo;
    }
}
