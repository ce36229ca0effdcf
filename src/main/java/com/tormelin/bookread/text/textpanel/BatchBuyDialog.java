/*
 * Bottom popup that offers batch chapter purchase options for one book. The constructor builds the
 * themed option list, then requests protocol 10112 with the book id and a one-based chapter index.
 * The response fills the option list, the coin and gift balances, and either the buy layout or the
 * free-message layout. Tapping an option makes it the adapter's selection and rebuilds the action
 * button. Tapping the action button routes by the selected item's batchBuyStatus to the buy
 * listener, to a charge page followed by a retried purchase, or to the action listener. The check
 * hint toggles its state and reports it through a read-user-do request.
 */
package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.bookread.text.readfile.MulityWMLInfoListAdapter;
import com.tormelin.bookread.text.readfile.ProtocolRequestRetry;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.ViewTagBinder;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.frame.UiUtil;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.mvp.personal.adapter.RecycleViewDivider;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.ReadSettings;
import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.LoadListener;
import com.tormelin.zone.download.ChapterBuyDialogs;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.ZoneConfig;
import com.ralmetix.app.PayManager2;

import java.util.ArrayList;
import java.util.List;

public class BatchBuyDialog extends BottomPopup<BatchBuyDialog.BatchBuyViewHolder> implements View.OnClickListener {
    private MulityWMLInfoListAdapter adapter;
    private ArrayList<ProtocolData.MulityWMLInfo> batchBuyList;
    private boolean autoBuyFlag;
    private int batchType;
    private String extraInfo;
    /**
     * Stays empty unless the context is an Activity, and is sent as CharpterIndex in the request.
     */
    private String chapterIndex = "";
    private String bookId;
    private View.OnClickListener buyListener;
    private View.OnClickListener actionListener;
    private BatchBuyViewHolder viewHolder;
    private NetDataManager dataLoader;
    /**
     * Holds the cache name built from the request and passed to submitPullIfExpired; it stays null
     * if buildCacheName throws.
     */
    private String responseJson;
    private int pageNum = 1;

    private String statParam;

    /**
     * initChapterIndex runs before requestBatchBuyData so the request carries the chapter index,
     * and the adapter is created and attached before the request so the callback has a list to
     * fill.
     */
    public BatchBuyDialog(Context context, String bookId, View.OnClickListener buyListener, View.OnClickListener actionListener, int batchType, boolean autoBuyFlag, String extraInfo, ArrayList<ProtocolData.MulityWMLInfo> batchBuyList, String statParam) {
        super(context);
        this.bookId = bookId;
        this.buyListener = buyListener;
        this.actionListener = actionListener;
        this.batchType = batchType;
        this.autoBuyFlag = autoBuyFlag;
        this.extraInfo = extraInfo;
        this.batchBuyList = batchBuyList;
        this.statParam = statParam;

        dataLoader = new NetDataManager();

        viewHolder = getViewHolder();
        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Opened from the bookstore: always use the day theme
        boolean dayMode = true;
        // A non-Activity context, or an intent without is_from_bookstore set to true, falls back
        // to the reader's own day/night setting.
        if (!(context instanceof Activity) || !((Activity) context).getIntent().getBooleanExtra("is_from_bookstore", false)) {
            dayMode = ReadSettings.getInstance().isDayMode();
        }
        getViewHolder().applyTheme(dayMode);

        adapter = new MulityWMLInfoListAdapter(context);
        adapter.setSelectionMode(dayMode);

        viewHolder.itemList.setAdapter(adapter);
        // Divider sized 13 dp and not drawn after the last row.
        RecycleViewDivider divider = new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, UiUtil.dpToPxSimple(13), 0);
        divider.setDrawLast(false);
        viewHolder.itemList.addItemDecoration(divider);
        // Overridden so rows created without layout params fill the list's width instead of
        // wrapping their content.
        viewHolder.itemList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });


        // Each item view carries its data under R.id.style_click_wrap_data; the tapped item
        // becomes the selection, and the action button's text and enabled state follow it.
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolData.MulityWMLInfo selectItem = (ProtocolData.MulityWMLInfo) v.getTag(R.id.style_click_wrap_data);
                adapter.setSelectItem(selectItem);
                adapter.notifyDataSetChanged();

                refreshBuyButton(selectItem);
            }
        });

        initChapterIndex(context);

        requestBatchBuyData();

        bindListeners();
    }

    /**
     * Builds the protocol URL from BookId, CharpterIndex and the optional dstat, and derives a
     * cache name from it. It then pulls from the network only if that cache has expired,
     * delivering the result to batchBuyCallback.
     */
    private void requestBatchBuyData() {
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookId);
        netWriter.append("CharpterIndex", chapterIndex);
        if (!TextUtils.isEmpty(statParam)) {
            netWriter.append("dstat", statParam);
        }
        String url = netWriter.url(10112);
        NdAction.ActionData data = NdAction.ActionData.parse("ndaction:readbyte(" + url + ")");

        // A NullPointerException here is printed and swallowed, so the pull below still runs with
        // responseJson left null.
        try {
            responseJson = dataLoader.buildCacheName(DataSourceType.ACT, 10112, null, data.toContentValues(), ProtocolData.Response_10112.class);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            dataLoader.submitPullIfExpired(DataSourceType.ACT, 10112, url, ProtocolData.Response_10112.class, null, responseJson, batchBuyCallback, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a non-null response whose resultState is 10000 updates the UI; any other pulled result
     * is ignored without feedback, while a network error shows a toast.
     */
    DataListener<ProtocolData.Response_10112> batchBuyCallback = new DataListener<ProtocolData.Response_10112>() {
        @Override
        public void onPulled(int protocolNumber, ProtocolData.Response_10112 dataType, DataResult result) {
            if (null != dataType && dataType.resultState == 10000) {
                setBatchList(dataType.batchBuyTypeList);
                // The first item flagged isDefault becomes the initial selection. With no such
                // item the selection is null, and refreshBuyButton then leaves the button as laid
                // out.
                ProtocolData.MulityWMLInfo item = findDefaultItem(dataType.batchBuyTypeList);
                adapter.setSelectItem(item);
                adapter.notifyDataSetChanged();

                refreshBuyButton(item);
                viewHolder.coinsText.setText(String.valueOf(dataType.userCoins));
                viewHolder.giftText.setText(String.valueOf(dataType.giftMoney));
                viewHolder.buyGroup.setVisibility(TextUtils.isEmpty(dataType.freeMessage) ? View.VISIBLE : View.GONE);
                // This runs after refreshBuyButton, so a non-empty freeMessage hides the hot
                // corner icon even when the default item set it visible.
                if (!TextUtils.isEmpty(dataType.freeMessage)) {
                    viewHolder.cornerIcon.setVisibility(View.GONE);
                }
                viewHolder.defaultGroup.setVisibility(TextUtils.isEmpty(dataType.freeMessage) ? View.GONE : View.VISIBLE);
                viewHolder.tipText.setText(dataType.freeMessage);
                // The check hint starts selected only when status is 1, the same 1/0 convention
                // that sendReadUserDo sends back.
                viewHolder.checkHint.setSelected(dataType.status == 1);
            }
        }

        @Override
        public void onError(int protocolNumber, int errorCode, DataResult result) {
            ToastHelper.queueShortRes(R.string.network_error);
        }

        @Override
        public void onException(int protocolNumber, int errorCode, DataResult result, Throwable e) {
            DataListenerHelper.notifyException(this, protocolNumber, errorCode, result, e);
        }
    };

    /**
     * Reads the zero-based chapterIndex intent extra (default 0) and stores it one-based as a
     * string. For example, an extra of 4 gives "5", and a missing extra gives "1".
     */
    private void initChapterIndex(Context context) {
        if (context instanceof Activity) {
            chapterIndex = "" + (((Activity) context).getIntent().getIntExtra("chapterIndex", 0) + 1);
            if (TextUtils.isEmpty(chapterIndex)) {
                chapterIndex = "1";
            }
        }
    }

    /**
     * Returns the first item with isDefault set, or null for a null list or when no item matches.
     */
    private ProtocolData.MulityWMLInfo findDefaultItem(ArrayList<ProtocolData.MulityWMLInfo> mulityWMLInfos) {
        if (mulityWMLInfos != null) {
            for (ProtocolData.MulityWMLInfo item : mulityWMLInfos) {
                if (item.isDefault) {
                    return item;
                }
            }
        }
        return null;
    }

    private void bindListeners() {
        getViewHolder().actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated clicks within 1000 ms
                if (!UiUtil.hasFlag(v.getId(), 1000)) {
                    return;
                }

                // Only the first selected item is used. The status checks are independent, so an
                // item whose status is not 2, 3 or 5 does nothing on click.
                List<ProtocolData.MulityWMLInfo> list = adapter.getSelectItems();
                if (list != null && !list.isEmpty()) {
                    ProtocolData.MulityWMLInfo item = list.get(0);
                    if (item.batchBuyStatus == 2) {
                        // The click is reported only for a positive track position, offset by 500
                        // and tagged with the item name; for example, position 12 is reported as
                        // 512.
                        long trackPosition = TrackPositionHelper.getTrackPosition(v);
                        if (trackPosition > 0) {
                            AnalyticsReporter.reportClickPosition(TrackPositionHelper.buildPositionModuleJson(trackPosition + 500, item.name));
                        }
                        notifyBuy(item);
                    }
                    if (item.batchBuyStatus == 3) {
                        // Status 3 opens the item's chargeUrl on the topmost activity and
                        // registers a pay-success listener. After payment, ProtocolRequestRetry
                        // resends the purchase for the same item through notifyBuy, and the dialog
                        // dismisses on either load callback. The retry casts mContext to
                        // BaseActivity, so this path needs a popup built with such a context.
                        ActivityHandlerHolder.getListener().handle(getToppestActivity(v.getContext()), item.chargeUrl);
                        PayManager2.setSuccessListener(new PayManager2.PaySuccessListener() {
                            @Override
                            public void onSuccess() {
                                new ProtocolRequestRetry((BaseActivity) mContext, new ProtocolRequestRetry.RequestSender() {
                                    @Override
                                    public void send(ProtocolData.MulityWMLInfo mulityWMLInfo) {
                                        notifyBuy(mulityWMLInfo);
                                    }
                                }, new LoadListener() {
                                    @Override
                                    public void onProgress(int len) {
                                        dismiss();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        dismiss();
                                    }
                                }).sendRequest(item);
                            }
                        });
                    }
                    if (item.batchBuyStatus == 5) {
                        if (actionListener != null) {
                            // Status 5 hands the action listener a new view tagged with
                            // IndexTag(0) rather than the clicked view, so the listener has to
                            // read the index from the tag.
                            View tag = new View(v.getContext());
                            tag.setTag(new ChapterBuyDialogs.IndexTag(0));
                            actionListener.onClick(tag);
                        }
                    }
                }
            }
        });

        getViewHolder().checkHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before sending, so sendReadUserDo reports the new value.
                v.setSelected(!v.isSelected());
                sendReadUserDo();
            }
        });
    }

    /**
     * Builds a one- or two-line label: the first line as given, then, if present, the second text
     * on a new line at 10 dp. The button's text size is set to text_size_14 only in the two-line
     * case. A null item leaves the button untouched.
     */
    private void refreshBuyButton(ProtocolData.MulityWMLInfo item) {
        if (item != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(new StringBuffer(item.btnTextFirstLine));
            if (!TextUtils.isEmpty(item.btnTextSecondText)) {
                SpannableString spannableString = new SpannableString(item.btnTextSecondText);
                spannableString.setSpan(new AbsoluteSizeSpan(10, true), 0, item.btnTextSecondText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append("\n").append(spannableString);
                getViewHolder().actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimenPixels(R.dimen.text_size_14));
            }
            getViewHolder().actionButton.setText(builder);

            // Status 4 disables the button, which the state lists from applyTheme draw with the
            // disabled background and text colour; every other status enables it.
            if (item.batchBuyStatus == 4) {
                getViewHolder().actionButton.setEnabled(false);
            } else {
                getViewHolder().actionButton.setEnabled(true);
            }
            // The corner icon shows only when isHot equals 1.
            getViewHolder().cornerIcon.setVisibility(item.isHot == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes the item to buyListener as the tag of a new, detached view, because the listener only
     * receives a View.
     */
    private void notifyBuy(ProtocolData.MulityWMLInfo info) {
        if (buyListener != null) {
            View tag = new View(mContext);
            tag.setTag(info);
            buyListener.onClick(tag);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Sends the check hint state as 1 or 0, together with the book id and batchType, to the zone
     * auto-action URL. Nothing is sent when that URL is empty, and both result callbacks do
     * nothing. mContext is cast to Activity here.
     */
    private void sendReadUserDo() {
        int statustemp = getViewHolder().checkHint.isSelected() ? 1 : 0;
        String url = ZoneConfig.passThrough(ZoneConfig.getPandaMulityWMLAutoActionUrl());
        if (!TextUtils.isEmpty(url)) {
            NdActionDispatcher.startReaduserdo((Activity) mContext, url, ChapterBuyDialogs.appendStateParam(ChapterBuyDialogs.appendBookParams("", bookId, batchType), statustemp), null, new ReaduserdoNdAction.ReadUserDoListener() {
                @Override
                public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {

                }

                @Override
                public void onReadUserDoFail(ProtocolData.Response_7001 response) {

                }
            });
        }
    }


    /**
     * Clears only the field, so any later requestBatchBuyData call would pass a null listener.
     */
    public void release() {
        this.batchBuyCallback = null;
    }

    /**
     * Returns, for example, "120 " followed by the present_yuebi string, with only the number and
     * its trailing space coloured uniform_text_5.
     */
    public CharSequence buildCoinText(Context context, int coins) {
        String realPart = String.valueOf(coins) + " ";
        String coinsText = realPart + context.getString(R.string.present_yuebi);
        SpannableString spannableString = new SpannableString(coinsText);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.uniform_text_5)), 0, realPart.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Replaces the adapter's data; batchBuyCallback calls notifyDataSetChanged afterwards.
     */
    public void setBatchList(ArrayList<ProtocolData.MulityWMLInfo> list) {
        adapter.setDataArray(list);
    }

    public void setBuyListener(View.OnClickListener buyListener) {
        this.buyListener = buyListener;
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.store_buy_bookchapter_ebase2, null);
    }

    @Override
    protected BatchBuyViewHolder createViewHolder() {
        return new BatchBuyViewHolder(mContext);
    }

    /**
     * Holds the popup's views. bind fills every field from the root view, and applyTheme reads
     * rootView and actionButton, so it must run after bind.
     */
    public static class BatchBuyViewHolder implements BottomPopup.BottomPopupHolder {
        RecyclerView itemList;
        View closeButton;
        TextView actionButton;
        TextView tipText;
        View cornerIcon;
        TextView coinsText;
        TextView giftText;
        Group defaultGroup;
        Group buyGroup;
        View checkHint;

        private View rootView;

        /**
         * No views are looked up here; every field stays null until bind runs.
         */
        public BatchBuyViewHolder(Context context) {

        }

        /**
         * Gives the root a day or night background rounded at 21 dp and tags its children for the
         * mode. It also gives the action button a state list: a left-to-right gradient when
         * enabled, and a flat rounded fill with a dimmer text colour when disabled.
         */
        public void applyTheme(boolean dayMode) {
            Context context = rootView.getContext();
            int radius;
            radius = UiUtil.dpToPxSimple(21);
            CharSequence color = dayMode ? "#ffffff" : "#161616";
            int bgColor = Color.parseColor(color.toString());

            // Only the top corners are rounded
            float[] radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
            GradientDrawable bgDrawable = DrawableFactory.createCornerRadiiDrawable(context, bgColor
                    , 0, 0
                    , radii);
            ViewCompat.setBackground(rootView, bgDrawable);
            ViewTagBinder.applyTagsRecursive(rootView, !dayMode ? 1 : 0);

            int[] ints = new int[2];
            ints[0] = Color.parseColor(dayMode ? "#7584e9" : "#4b5595");
            ints[1] = Color.parseColor(dayMode ? "#72a3f5" : "#49669b");
            GradientDrawable bgDrawable2 = DrawableFactory.createGradientDrawableStroked(context, ints, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, UiUtil.dpToPxSimple(22));
            CharSequence color2 = dayMode ? "#e4e4e4" : "#323232";
            int bgColor2 = Color.parseColor(color2.toString());
            GradientDrawable bgDrawable3 = DrawableFactory.createRoundRect(context, bgColor2, UiUtil.dpToPxSimple(22));

            // The not-enabled state must come before the wildcard, because the wildcard matches
            // every state and the first match wins.
            Drawable setDrawable = DrawableFactory.createStateListDrawable(new int[][]{new int[]{-android.R.attr.state_enabled}, StateSet.WILD_CARD}, new Drawable[]{bgDrawable3, bgDrawable2});
            // The current text colour is read before the state list replaces it, so enabled text
            // keeps the layout's own colour.
            int color1 = actionButton.getCurrentTextColor();
            ViewCompat.setBackground(actionButton, setDrawable);
            ColorStateList stateList = ColorStateUtils.createColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, StateSet.WILD_CARD}, new int[]{dayMode ? Color.parseColor("#c9c9c9") : Color.parseColor("#4d4d4d"), color1});
            actionButton.setTextColor(stateList);
        }

        /**
         * Called with the inflated content view; stores it for applyTheme and looks up each view
         * by id.
         */
        @Override
        public void bind(View rootView) {
            this.rootView = rootView;

            Context context = rootView.getContext();

            itemList = rootView.findViewById(R.id.items);
            closeButton = rootView.findViewById(R.id.close);
            actionButton = rootView.findViewById(R.id.btn_action);
            tipText = rootView.findViewById(R.id.default_tip);
            cornerIcon = rootView.findViewById(R.id.icon_corner_batch_buy);
            coinsText = rootView.findViewById(R.id.coins);
            giftText = rootView.findViewById(R.id.gifts);
            defaultGroup = rootView.findViewById(R.id.default_group);
            buyGroup = rootView.findViewById(R.id.buy_group);
            checkHint = rootView.findViewById(R.id.img_mulity_check_hint);
        }
    }

}
