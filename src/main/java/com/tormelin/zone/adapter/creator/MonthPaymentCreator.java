/*
 * Shows a book-bundle card built from the first child of a form item, read as a
 * PortalItem_Style51. The card has three covers, the name, totals, an HTML stats line, an optional
 * arrow and a buy button. bindData fills the views, makes the whole card open the item's jump
 * link, and stores the buy link in the button's tag. One shared listener reads that tag when the
 * button is tapped. The listener sends the link through NdActionDispatcher.startReaduserdo. On
 * success it relabels the button as bought. On failure it offers a dialog whose confirm button
 * starts the pay-if-logged-in flow. The creator remembers its last item and holder, and skips a
 * bind that repeats both.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.html.FontTagHandler;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.util.ActivityUtils;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 购买书包
 */
public class MonthPaymentCreator extends LayoutItemCreator<MonthPaymentCreator.MonthPaymentHolder, FormChildItem> {
    /**
     * The item bound most recently by this creator; bindItem skips the work when it is handed the
     * same item again for the same holder.
     */
    private FormChildItem item;

    /**
     * The holder that received the most recent bind.
     */
    private MonthPaymentHolder lastHolder;

    public MonthPaymentCreator() {
        super(R.layout.month_payment_creator);
    }

    @Override
    protected MonthPaymentHolder createHolder(Context context, View view) {
        MonthPaymentHolder holder = new MonthPaymentHolder();
        holder.leftCover = (StyleBookCoverView) view.findViewById(R.id.left);
        holder.rightCover = (StyleBookCoverView) view.findViewById(R.id.right);
        holder.centerCover = (StyleBookCoverView) view.findViewById(R.id.center);
        // Each of the three covers gets the default cover style, and the matching default image
        // for when no URL loads.
        holder.leftCover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        holder.leftCover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
        holder.rightCover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        holder.rightCover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
        holder.centerCover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        holder.centerCover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
        holder.bagName = (TextView) view.findViewById(R.id.bagName);
        holder.buyButton = (TextView) view.findViewById(R.id.btn_buy);
        holder.desc = (TextView) view.findViewById(R.id.id_des);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.arrow = (TextView) view.findViewById(R.id.jiantou);
        holder.bookTotal = (TextView) view.findViewById(R.id.book_total);
        holder.root = view;
        return holder;
    }

    @Override
    protected void bindData(MonthPaymentHolder holder, FormChildItem item, IDrawablePullover puller, Context context) {
        // Same instance bound into the same holder as the last bind: the views are left as they
        // are and no listeners are reattached.
        if (this.item == item && this.lastHolder == holder) return;

        this.item = item;
        this.lastHolder = holder;

        // The card needs at least one child, and that child must be a Style51. Any other children
        // are ignored.
        ProtocolData.PortalItem_Style51 style = (ProtocolData.PortalItem_Style51) item.children.get(0);

        holder.leftCover.setDrawablePullover(puller);
        holder.rightCover.setDrawablePullover(puller);
        holder.centerCover.setDrawablePullover(puller);
        // Image 0 goes to the centre cover, 1 to the left and 2 to the right. Each missing image
        // sets an empty URL. For example, two images fill the centre and left covers and leave the
        // right cover on its default.
        if (style.imgs.size() > 0){
            holder.centerCover.setImageUrl(style.imgs.get(0).img);
        } else {
            holder.centerCover.setImageUrl("");
        }
        if (style.imgs.size() > 1){
            holder.leftCover.setImageUrl(style.imgs.get(1).img);
        } else {
            holder.leftCover.setImageUrl("");
        }
        if (style.imgs.size() > 2){
            holder.rightCover.setImageUrl(style.imgs.get(2).img);
        } else {
            holder.rightCover.setImageUrl("");
        }
        holder.bagName.setText(style.title);
        holder.bookTotal.setText(style.subTitle);
        holder.desc.setText(style.introduce);
        // statInfo is read as HTML, and FontTagHandler handles its font tags.
        holder.content.setText(Html.fromHtml(style.statInfo, null, new FontTagHandler()));
        // The arrow shows only when isShowRightIcon is 1.
        holder.arrow.setVisibility(style.isShowRightIcon==1?View.VISIBLE:View.GONE);
        holder.buyButton.setText(style.btnText);
        // The buy link goes in the button's tag because the shared listener has no other reference
        // to this card's data.
        holder.buyButton.setTag(style.btnlink);
        // The button text is set in all cases, but the button shows only when that text is not
        // empty. The description shows only when introduce is not empty.
        if (!TextUtils.isEmpty(style.btnText)) {
            holder.buyButton.setVisibility(View.VISIBLE);
        }else{
            holder.buyButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(style.introduce)) {
            holder.desc.setVisibility(View.VISIBLE);
        }else{
            holder.desc.setVisibility(View.GONE);
        }

        // A tap anywhere on the card uses the jump link. Taps on the buy button go to the listener
        // below.
        StyleClickBinder.bindItemClickWithLabel(holder.root, this.item, style, style.jumpLink);
        holder.buyButton.setOnClickListener(buyClickListener);
    }

    public class MonthPaymentHolder implements ViewHolder {
        public StyleBookCoverView leftCover;
        public StyleBookCoverView rightCover;
        public StyleBookCoverView centerCover;
        public TextView bagName;
        public TextView content;
        public TextView desc;
        public TextView bookTotal;
        public TextView buyButton;
        public TextView arrow;
        public View root;
    }


    /**
     * One listener serves every buy button. It takes its link from the tapped view's tag and its
     * activity from the view, so it holds no card state of its own.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(final View v) {

            String link = (String) v.getTag();
            // The gate is keyed on the view id with a 1000 value. Every button inflated from this
            // layout has the same id. The tracking call is made before each early return, so every
            // tap is tracked.
            if (!AppUtils.isFrameEnabled(v.getId(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // A card with no buy link sends no request.
            if (TextUtils.isEmpty(link)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            final Activity activity = ActivityUtils.getActivity(v);
            if (activity != null) {
                NdActionDispatcher.startReaduserdo(activity, link, "", null, new ReaduserdoNdAction.ReadUserDoListener() {
                    @Override
                    public void onReadUserDoSuccess(ProtocolData.Response_7001 response_7001) {
                        // Any non-null success response relabels the button as bought. Other views
                        // and the stored item are not changed.
                        if (response_7001 != null) {
                            if(v instanceof TextView){
                                ((TextView) v).setText(R.string.already_buy);
                            }
                        }
                    }

                    @Override
                    public void onReadUserDoFail(ProtocolData.Response_7001 response_7001) {
                        // A null failure response shows no dialog.
                        if (response_7001 != null) {
                            final CustomDialog dialog = new CustomDialog(v.getContext(), R.string.hite_humoral, R.string.money_not_enough,
                                    R.string.cancel, R.string.common_btn_confirm);
                            dialog.setListener(new CustomDialog.ButtonCallback() {
                                // The cancel button has no action of its own.
                                @Override
                                public void doButton1() {

                                }

                                @Override
                                public void doButton2() {
                                    // The activity is looked up again when the confirm button is
                                    // tapped. The payment flow starts and the dialog closes only
                                    // if the button is still attached to an activity.
                                    Activity currentActivity = ActivityUtils.getActivity(v);
                                    if (currentActivity != null) {
                                        NdActionDispatcher.create(currentActivity).payIfLoggedIn();
                                        dialog.dismiss();
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
            // This tracking call runs after the request has been sent, and also when no activity
            // was found.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
