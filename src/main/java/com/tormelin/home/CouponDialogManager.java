/*
 * Shows a one-time coupon list dialog on the home screen, using coupons fetched with protocol
 * 50037. fetchCoupons clears the shared static state and sends the request. Its callbacks mark the
 * data loaded and call showDialog, which draws only once setEnabled(true) has also run, so
 * whichever of the fetch or the router's enable call comes last triggers the dialog. The dialog is
 * built at once but shown after a delay, and the fetched maxId is saved only when it really
 * appears. Dismissal hands control back to CouponDialogRouter and resets all state, while
 * CouponAdapter binds each CouponItem to a list row.
 */
package com.tormelin.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.CouponItem;
import com.tormelin.R;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.LeanTextView;
import com.tormelin.html.FontTagHandler;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CouponDialogManager {
    /**
     * Gate for showDialog; resetState clears it, so after each fetch only setEnabled(true), as
     * called from CouponDialogRouter, lets the dialog appear.
     */
    public static boolean enabled;
    /**
     * The saved marker lives in this private preferences file under KEY_MAX_ID; fetchCoupons reads
     * it, with 0 when absent, and the delayed show writes it.
     */
    private static final String PREF_NAME = "coupon_dialog";
    private static final String KEY_MAX_ID = "max_id";
    /**
     * Marker from the last fetch; resetState sets it to 0, and onPulled replaces it only when
     * resultState is 10000.
     */
    private static long maxId = -1;
    /**
     * Set by either fetch callback. resetState clears it.
     */
    private static boolean dataLoaded;
    /**
     * Null until a successful fetch fills it; null and empty both send showDialog to the router
     * instead of drawing anything.
     */
    private static List<CouponItem> coupons;
    /**
     * The dialog currently built, or null after resetState; the close button, the span clicks and
     * the delayed show all read this static field when they run, not a copy taken at build time.
     */
    private static Dialog dialog;
    /**
     * Lists with at most this many coupons get a wrap-content height; longer lists keep the height
     * given by the layout.
     */
    private static final int SMALL_LIST_LIMIT = 2;

    /**
     * Runs after the dialog closes or is dropped, so the next fetch and show start from cleared
     * state.
     */
    static void onDismissed() {
        CouponDialogManager.resetState();
    }

    /**
     * 拉取线上优惠券内容
     */
    public static void fetchCoupons(final Activity activity) {
        NetDataManager dataManager = new NetDataManager();
        // Resetting before the request means a delayed show left over from an earlier call finds
        // dialog null and does nothing; it also turns enabled off until the router enables it
        // again.
        resetState();
        NetWriter netWriter = new NetWriter();
        // The stored marker, or 0 if none was saved, is sent as MaxId.
        netWriter.append("MaxId", activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(KEY_MAX_ID, 0L));
        String url = netWriter.url(50037);
        dataManager.submitPullIfExpired(DataSourceType.ACT, 50037, url,
                ProtocolData.Response_50037.class, null, null, new DataListener<ProtocolData.Response_50037>() {
                    @Override
                    public void onException(int protocolNumber, int requestId, DataResult dataResult, Throwable throwable) {
                        // Exceptions go to the shared helper and leave dataLoaded false, so
                        // showDialog keeps returning early until another fetch.
                        DataListenerHelper.notifyException(this, protocolNumber, requestId, dataResult, throwable);
                    }

                    @Override
                    public void onError(int protocolNumber, int requestId, DataResult dataResult) {
                        // An error still counts as loaded: coupons stays null from resetState, so
                        // showDialog, once enabled, passes straight to the router.
                        dataLoaded = true;
                        showDialog(activity);
                    }

                    @Override
                    public void onPulled(int protocolNumber, ProtocolData.Response_50037 response, DataResult dataResult) {
                        dataLoaded = true;
                        // Only resultState 10000 fills coupons and maxId; any other state leaves
                        // coupons null and takes the same router path as an error.
                        if (response.resultState == 10000) {
                            maxId  = response.maxId;
                            // Items are copied field by field into a fresh list, so a response
                            // with no items gives an empty list, which showDialog treats like
                            // null.
                            coupons = new ArrayList<CouponItem>();
                            for (ProtocolData.Response_50037_TicketItem item : response.items) {
                                CouponItem couponItem = new CouponItem();
                                couponItem.id = item.iD;
                                couponItem.money = item.money;
                                couponItem.name = item.name;
                                couponItem.desc = item.desc;
                                couponItem.expireTime = item.expireTime;
                                couponItem.needCharge = item.needCharge;
                                couponItem.endTime = item.endTime;
                                couponItem.couponExtIcon = item.couponExtIcon;
                                couponItem.couponRemark = item.couponRemark;
                                coupons.add(couponItem);
                            }
                        }
                        showDialog(activity);
                    }
                }, true);
    }

    /**
     * Synchronized on the class because both fetch callbacks and the router call it. The checks
     * run in order: not ready, nothing to show, already showing.
     */
    public synchronized static void showDialog(final Activity activity) {
        if (!enabled || !dataLoaded) {
            return;
        }

        // With nothing to show, control moves to the router right away and no dialog is built.
        if (coupons == null || coupons.isEmpty()) {
            CouponDialogRouter.showNext(CouponDialogManager.class, activity);
            return;
        }

        // A call while the dialog is visible must not build a second one over it.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The wrapped theme is used only to inflate the content; the Dialog itself takes the
        // activity and a full-screen transparent style.
        Context context = SmartBarUtils.isTranparentSupport() ? new ContextThemeWrapper(activity, R.style.coupon_dialog_immersion)
                : new ContextThemeWrapper(activity, R.style.coupon_dialog_no_immersion);

        View contentView = View.inflate(context, R.layout.app_coupon_dialog, null);
        dialog = new Dialog(activity, R.style.Theme_Dialog_Fullscreen_Transparent);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Full width, height sized to the content and centred vertically; taps outside do not
        // cancel it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(false);

        // Any dismissal, whether from the close button, a span tap or the back key, advances the
        // router and then clears state, leaving dialog null.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CouponDialogRouter.showNext(CouponDialogManager.class, activity);
                CouponDialogManager.onDismissed();
            }
        });

        TextView text1 = contentView.findViewById(R.id.text1);
        // The count text is the number followed by the string resource; for example, 3 coupons
        // give "3" and then that resource text.
        text1.setText(coupons.size() + activity.getResources().getString(R.string.coupon_dialog_list_count));

        View view_advert_close = contentView.findViewById(R.id.advert_close);
        ListView listView = contentView.findViewById(R.id.coupon_lv);

        // A single coupon gets 16 pixels of bottom padding; setPadding takes raw pixels, not dp.
        if (coupons.size() == 1) {
            listView.setPadding(0, 0, 0, 16);
        } else {
            listView.setPadding(0, 0, 0, 0);
        }

        if (coupons.size() <= SMALL_LIST_LIMIT) {
            listView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        CouponAdapter couponAdapter = new CouponAdapter(activity, coupons);
        listView.setAdapter(couponAdapter);
        // Dismissing here fires the dismiss listener above, which resets all state; the Sensors
        // Data call records the click.
        view_advert_close.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView text3 = contentView.findViewById(R.id.text3);

        // The recharge text is HTML rendered with FontTagHandler, whose clickable spans report
        // their index; the LinkMovementMethod set below is what lets those spans receive taps.
        text3.setText(Html.fromHtml(activity.getResources().getString(R.string.coupon_recharge_text), null, new FontTagHandler(new FontTagHandler.SpanClickListener() {
            @Override
            public void onSpanClick(View widget, int index) {
                // AppUtils.isFrameEnabled, keyed by the widget hash plus the span index and given
                // 1000, decides whether this tap is handled; a rejected tap leaves the dialog
                // open.
                if (!AppUtils.isFrameEnabled(widget.hashCode() + index, 1000)) {
                    return;
                }

                // Only span index 1 starts payment; every accepted span tap, index 1 included,
                // then closes the dialog.
                if (index == 1) {
                    NdActionDispatcher.create(activity).payIfLoggedIn();
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        })));

        text3.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps tapped spans from showing a coloured selection box.
        text3.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));

        // Showing is delayed. If the dialog was cleared by then, nothing is shown and the marker
        // is not saved. If the activity has lost focus, the same holds and the router moves on.
        ApplicationInit.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.hasWindowFocus() && dialog != null) {
                    // Saving just before show means the marker advances only for a dialog that
                    // actually appears; fetchCoupons sends it back as MaxId next time.
                    activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putLong(KEY_MAX_ID, maxId).apply();
                    dialog.show();
                } else if (dialog != null) {
                    CouponDialogRouter.showNext(CouponDialogManager.class, activity);
                    CouponDialogManager.onDismissed();
                }
            }
        }, AppAdvertDialog.SHOW_DELAY_MILLIS);
    }

    /**
     * Called by CouponDialogRouter with true; within this class, only resetState sets it back to
     * false.
     */
    public static void setEnabled(boolean enabled) {
        CouponDialogManager.enabled = enabled;
    }

    /**
     * Also clears dataLoaded.
     */
    private static void resetState() {
        // Every shared field is cleared, enabled included, so a new dialog needs both a fresh
        // fetch result and a new setEnabled(true); maxId goes back to 0.
        dataLoaded = false;
        dialog = null;
        coupons = null;
        enabled = false;
        maxId = 0;
    }

    /**
     * ListView adapter over the coupon list; rows are recycled through a ViewHolder kept as the
     * view tag.
     */
    static class CouponAdapter extends BaseAdapter {
        private Context context;

        private List<CouponItem> items;

        public CouponAdapter(Context context, List<CouponItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout once and caches its child views in the tag; recycled
            // rows reuse that holder and only rebind data.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.coupon_lv_item, null);
                holder.typeText = convertView.findViewById(R.id.coupon_item_type);
                holder.yuanText = convertView.findViewById(R.id.voucher_item_yuan);
                holder.priceText = convertView.findViewById(R.id.voucher_item_price);
                holder.detailText = convertView.findViewById(R.id.voucher_item_detail);
                holder.validityText = convertView.findViewById(R.id.voucher_item_validity);
                holder.dashLine = convertView.findViewById(R.id.voucher_item_dashline_normal);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            CouponItem item = items.get(position);

            // The size depends on the length of the amount text; see getPriceTextSize.
            holder.priceText.setTextSize(getPriceTextSize(item));

            holder.priceText.setText(item.money);
            holder.detailText.setText(item.desc);
            // TextUtils.isEmpty covers both null and "", and both hide the validity line; the else
            // branch must make it visible again because a recycled row may have hidden it.
            if (TextUtils.isEmpty(item.expireTime)) {
                holder.validityText.setVisibility(View.GONE);
            } else {
                holder.validityText.setVisibility(View.VISIBLE);
                holder.validityText.setText(item.expireTime);
            }

            holder.typeText.setText(item.name);

            // Colours are applied again on every bind, so a recycled row carries nothing over from
            // its previous item.
            holder.yuanText.setTextColor(context.getResources().getColor(R.color.voucher_text_red));
            holder.priceText.setTextColor(context.getResources().getColor(R.color.voucher_text_red));
            holder.validityText.setTextColor(context.getResources().getColor(R.color.voucher_text_gray));

            return convertView;
        }

        /**
         * Maps the length of String.valueOf(money) to a size in sp: up to 3 characters gives 25,
         * exactly 4 gives 20, and 5 or more gives 15. For example, "50" gives 25, "1000" gives 20
         * and "12345" gives 15; a null item keeps 25.
         */
        private int getPriceTextSize(CouponItem item) {
            int textSize = 25;
            if (item != null) {
                String price = String.valueOf(item.money);
                if (price.length() > 4) {
                    textSize = 15;
                } else if (price.length() > 3) {
                    textSize = 20;
                }
            }
            return textSize;
        }

        /**
         * Child views of one row, cached once per recycled convertView.
         */
        private class ViewHolder {
            LeanTextView typeText;

            TextView yuanText;

            TextView priceText;

            TextView detailText;

            TextView validityText;

            ImageView dashLine;
        }
    }
}
