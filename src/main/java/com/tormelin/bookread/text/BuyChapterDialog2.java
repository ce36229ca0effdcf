/*
 * Shows a bottom purchase popup for buying chapters of one book in the reading page. The user
 * picks one of several purchase options, toggles auto-buy, tops up, or opens the VIP centre.
 * Outside bulk mode the constructor requests the options, balance and auto-buy state from the
 * server. Each option view carries its data as a view tag, and the confirm button's tag points at
 * the selected option view. On confirm, options holding a MulityWMLInfo go to buyListener and any
 * other tagged option goes to fallbackListener.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.AppConfig2;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.bookshelf.usergrade.VipMemberActivity;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.download.ChapterBuyDialogs;
import com.tormelin.zone.download.PurchaseCache;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.style.ZoneConfig;
import com.tormelin.frame.popup.BottomPopup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/** 章节购买对话框[读书页] */
public class BuyChapterDialog2 extends BuyDialogBase<BuyChapterDialog2.ViewHolder> implements View.OnClickListener {

    /** 书ID */
    private String bookId;
    /**
     * Purchase mode. It is passed through to the auto-buy request, and the value 250251 switches
     * the dialog into bulk-buy behaviour.
     */
    private int mode;
    private NetDataManager loader;
    /**
     * Cache name built from the request's content values, handed to the loader so it can decide
     * whether a cached reply is still fresh.
     */
    private String responseText;
    /**
     * Extra statistics value. It is sent as the dstat request parameter only when non-empty.
     */
    private String extraStat = "";

    /**
     * Called on confirm when the selected option's tag is a MulityWMLInfo, including the
     * content-buy entry set up in ViewHolder.bind.
     */
    private View.OnClickListener buyListener;
    /**
     * Called on confirm when the selected option's tag is not a MulityWMLInfo, such as the
     * IndexTag on the free-download view.
     */
    private View.OnClickListener fallbackListener;

    /**
     * When true, every section is shown and the cannot-buy layout is hidden, whatever tipText
     * holds.
     */
    private boolean showAll;

    /**
     * Message for the cannot-buy layout. Whether it is empty also decides the layout choices in
     * applyVisibility and updateLayout.
     */
    private String tipText;

    /**
     * Index into ViewHolder.optionViews of the option clicked at construction. Index 1 is the
     * second chapter option.
     */
    private int selectedIndex = 1;

    /**
     * Options supplied by the caller. When non-empty they are shown instead of the server's list,
     * including after a network error.
     */
    private ArrayList<ProtocolData.MulityWMLInfo> wmlInfoList;

    private ViewHolder holder;

    /**
     * Delegates with an empty extraStat, so no dstat parameter is added to the request.
     */
    public BuyChapterDialog2(
            Context context,
            final String bookId,
            View.OnClickListener buyListener,
            View.OnClickListener fallbackListener,
            int mode,
            boolean showAll,
            String tipText,
            ArrayList<ProtocolData.MulityWMLInfo> wmlInfoList) {
        this(context, bookId, buyListener, fallbackListener, mode, showAll, tipText, wmlInfoList, "");
    }

    public BuyChapterDialog2(
            Context context,
            final String bookId,
            View.OnClickListener buyListener,
            View.OnClickListener fallbackListener,
            int mode,
            boolean showAll,
            String tipText,
            ArrayList<ProtocolData.MulityWMLInfo> wmlInfoList,
            String extraStat) {
        super(context);
        this.bookId = bookId;
        this.buyListener = buyListener;
        this.fallbackListener = fallbackListener;
        this.mode = mode;
        this.showAll = showAll;
        this.tipText = tipText;
        this.wmlInfoList = wmlInfoList;
        this.extraStat = extraStat;
        loader = new NetDataManager();
        // applyVisibility and setTitles below read views that ViewHolder.bind assigns, so the
        // holder returned here must already be bound to the inflated layout.
        holder = getViewHolder();
        holder.applyVisibility();
        setTitles();

        // In bulk mode no request is made: the balance comes from the current session and the
        // caller's options are bound at the end of the constructor.
        if (!isBulkBuy()) {
            requestBuyInfo();
        } else {
            UserSession2 user = UserSession.getUser();
            holder.balanceView.setText(formatYuebiCount(mContext, user.getMoney()));
        }

        bindUserHead(holder.headView);
        bindClickListeners();
        // 初始化默认选项为选中状态
        holder.optionViews.get(selectedIndex).performClick();

        if (isBulkBuy()) {
            holder.updateLayout();
            holder.bindWmlInfos(this.wmlInfoList);
        }
    }

    /** 提交自动购买 */
    private void submitAutoBuy() {
        // onClick toggles the selection before calling here, so this reads the state the user just
        // chose.
        boolean selected = holder.autoBuyView.isSelected();
        int refId = 0;  // 0 表示关闭 1 表示开启
        if (selected) {
            refId = 1;
        }

        String baseUrl = ZoneConfig.getPandaMulityWMLAutoActionUrl();
        baseUrl = ZoneConfig.passThrough(baseUrl);

        // An empty URL after passThrough means no request is sent. The toggle still shows the
        // user's choice.
        if (!TextUtils.isEmpty(baseUrl)) {

            String paramString = "";
            paramString = ChapterBuyDialogs.appendBookParams(paramString, bookId, mode);
            paramString = ChapterBuyDialogs.appendStateParam(paramString, refId);

            // Neither callback changes the view, so the shown auto-buy state stays as set in
            // onClick whatever the server replies.
            NdActionDispatcher.startReaduserdo(
                    (Activity) mContext,
                    baseUrl,
                    paramString,
                    null,
                    new ReaduserdoNdAction.ReadUserDoListener() {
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
     * Builds a protocol 10111 request for this book, derives its cache name, then asks the loader
     * to fetch only if the cache has expired. Results arrive in pullCallback.
     */
    private void requestBuyInfo() {
        NetWriter wr = new NetWriter();
        wr.append("BookID", bookId);
        wr.append("ExcType", 0);
        if (!TextUtils.isEmpty(extraStat)) {
            wr.append("dstat", extraStat);
        }
        String url = wr.url(10111);
        NdAction.ActionData ad = NdAction.ActionData.parse("ndaction:readbyte(" + url + ")");

        // If building the cache name throws, responseText keeps its earlier value (null on the
        // first call) and the fetch below is still attempted.
        try {
            responseText = loader.buildCacheName(
                    DataSourceType.ACT,
                    10111,
                    null,
                    ad.toContentValues(),
                    ProtocolData.Response_10111.class);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            loader.submitPullIfExpired(
                    DataSourceType.ACT,
                    10111,
                    url,
                    ProtocolData.Response_10111.class,
                    null,
                    responseText,
                    pullCallback,
                    true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the 10111 reply. Option data may come from the caller, but balance, auto-buy state
     * and VIP entry visibility always come from the server reply.
     */
    DataListener<ProtocolData.Response_10111> pullCallback =
            new DataListener<ProtocolData.Response_10111>() {

                @Override
                public void onError(int pullType, int pullId, DataResult result) {
                    // On error the caller's options are still shown when present. Only without
                    // them is a network-error toast shown.
                    if (wmlInfoList != null && !wmlInfoList.isEmpty()) {
                        holder.bindWmlInfos(wmlInfoList);
                    } else {
                        ToastHelper.showShortRes(R.string.network_error);
                    }
                }

                @Override
                public void onException(
                        int pullType, int pullId, DataResult result, Throwable cause) {
                    DataListenerHelper.notifyException(this, pullType, pullId, result, cause);
                }

                @Override
                public void onPulled(
                        int pullType, ProtocolData.Response_10111 response, DataResult result) {
                    // Nothing is updated unless the reply exists, has resultState 10000 and
                    // carries a non-empty option list. Otherwise the views keep their initial
                    // state.
                    if (response != null && response.resultState == 10000) {
                        ArrayList<ProtocolData.MulityWMLInfo> list = response.pandaMulityWMLInfoList;
                        if (list != null && !list.isEmpty()) {
                            // The reply is stored in the shared PurchaseCache before the options
                            // are bound.
                            PurchaseCache.getInstance().setResponse(response);
                            if (wmlInfoList != null && !wmlInfoList.isEmpty()) {
                                holder.bindWmlInfos(wmlInfoList);
                            } else {
                                holder.bindWmlInfos(response.pandaMulityWMLInfoList);
                            }

                            holder.balanceView.setText(formatYuebiCount(mContext, response.yBCount));
                            holder.autoBuyView.setSelected(response.status == 1);

                            if (response.isShow) {
                                holder.vipCenterView.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE rather than GONE keeps the VIP entry's space in the
                                // layout.
                                holder.vipCenterView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            };

    public void clearCallback() {
        this.pullCallback = null;
    }

    /**
     * Fills the chapter-count string resource with chapterNumStr and colours only the first place
     * the number appears in the result.
     */
    public CharSequence buildChapterNumText(String chapterNumStr) {
        String str =
                String.format(mContext.getString(R.string.buy_chapter_num), chapterNumStr);
        SpannableString sp = new SpannableString(str);
        sp.setSpan(
                new ForegroundColorSpan(
                        mContext.getResources().getColor(R.color.uniform_text_3)),
                str.indexOf(chapterNumStr),
                str.indexOf(chapterNumStr) + chapterNumStr.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * The only mode value checked anywhere here. It selects bulk behaviour in the constructor.
     */
    private boolean isBulkBuy() {
        return mode == 250251;
    }

    private void bindClickListeners() {
        holder.rootView.setOnClickListener(this);
        holder.chargeTextView.setOnClickListener(this);
        holder.confirmView.setOnClickListener(this);
        holder.oneHolder.setClickListener(this);
        holder.twoHolder.setClickListener(this);
        holder.threeHolder.setClickListener(this);
        holder.fourHolder.setClickListener(this);
        holder.contentView.setOnClickListener(this);
        holder.downloadFreeView.setOnClickListener(this);
        holder.autoBuyView.setOnClickListener(this);
        holder.vipCenterView.setOnClickListener(this);
    }

    @Override
    public CharSequence formatYuebiCount(Context context, int count) {
        String countText = String.valueOf(count);
        String sourceText = countText + context.getString(R.string.present_yuebi);
        SpannableString spanText = new SpannableString(sourceText);
        spanText.setSpan(new ForegroundColorSpan(
                        context.getResources().getColor(R.color.uniform_text_5)),
                0, countText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.store_buy_bookchapter, null);
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The six option ids share one branch: the clicked view is selected, every other option is
        // deselected, and the clicked view becomes confirmView's tag.
        switch (view.getId()) {
            case R.id.download_res:
            case R.id.download_free:
            case R.id.one:
            case R.id.two:
            case R.id.three:
            case R.id.four:
                for (int i = 0; i < holder.optionViews.size(); i++) {
                    if (view == holder.optionViews.get(i)) {
                        holder.confirmView.setTag(holder.optionViews.get(i));
                        holder.optionViews.get(i).setSelected(true);
                    } else {
                        holder.optionViews.get(i).setSelected(false);
                    }
                }
                break;
            case R.id.comfire:
                // The confirm tag is an option view, and that view's own tag holds its data. If
                // the option was never given data, confirm does nothing.
                View v = (View) view.getTag();
                if (v != null && v.getTag() != null) {
                    Object action = v.getTag();
                    if (action instanceof ProtocolData.MulityWMLInfo) {
                        AnalyticsRegistry.getAnalytics().onEvent(mContext, "bulk_chapter_buy", null);
                        if (buyListener != null) {
                            buyListener.onClick(v);
                        }
                    } else {
                        if (fallbackListener != null) {
                            fallbackListener.onClick(v);
                        }
                    }
                }
                break;
            case R.id.root:
                dismiss();
                break;
            case R.id.charge_text:
                NdActionDispatcher.create((Activity) mContext).payIfLoggedIn();
                break;
            case R.id.id_autobuy:
                // Flips the toggle first so submitAutoBuy sends the new state: 1 when now
                // selected, 0 when not.
                view.setSelected(!view.isSelected());
                submitAutoBuy();
                break;

            case R.id.vip_member_center:
                // When AppUtils.isFrameEnabled refuses the click, it is tracked and the method
                // returns before the VIP screen opens, so the tracking call at the end is not
                // reached twice.
                if (!AppUtils.isFrameEnabled(view.getId(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                VipMemberActivity.start(mContext, 1240);
                dismiss();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Replaces the listener used on confirm for options tagged with MulityWMLInfo.
     */
    public void setBuyListener(View.OnClickListener buyListener) {
        this.buyListener = buyListener;
    }

    /**
     * Holds the popup's views and builds optionViews in a fixed order: the four chapter options,
     * then the content-buy entry, then free download. Indices 0 to 5 follow that order.
     */
    public class ViewHolder implements BottomPopup.BottomPopupHolder {

        @Override
        public void bind(View contentView) {
            // The inflated root is kept so updateLayout can look up views not held in fields.
            rootLayout = contentView;
            oneHolder =
                    new OptionHolder(contentView.findViewById(R.id.one));
            twoHolder =
                    new OptionHolder(contentView.findViewById(R.id.two));
            threeHolder =
                    new OptionHolder(contentView.findViewById(R.id.three));
            fourHolder =
                    new OptionHolder(contentView.findViewById(R.id.four));
            // The field contentView is the download_res entry, while the parameter of the same
            // name is the whole inflated layout.
            this.contentView = contentView.findViewById(R.id.download_res);
            this.downloadFreeView = contentView.findViewById(R.id.download_free);
            this.vipCenterView = contentView.findViewById(R.id.vip_member_center);
            this.chargeTextView = (TextView) contentView.findViewById(R.id.charge_text);
            this.balanceView = ((TextView) contentView.findViewById(R.id.read_reward_balance));
            this.rootView = contentView.findViewById(R.id.root);
            this.headView = (UserHeadView) contentView.findViewById(R.id.head);
            this.titleView = (TextView) contentView.findViewById(R.id.title);
            this.descView = (TextView) contentView.findViewById(R.id.id_des);
            this.confirmView = (TextView) contentView.findViewById(R.id.comfire);
            this.autoBuyView = (TextView) contentView.findViewById(R.id.id_autobuy);
            buyChapterLayout = (LinearLayout) contentView.findViewById(R.id.ll_buychapter);
            remainChapterLayout = (LinearLayout) contentView.findViewById(R.id.ll_remain_chapter);
            // The three sections switched together in applyVisibility: buy-chapter,
            // remaining-chapter and filler view.
            sectionViews[0] = buyChapterLayout;
            sectionViews[1] = remainChapterLayout;
            sectionViews[2] = contentView.findViewById(R.id.fill_view);
            this.cannotBuyLayout = (RelativeLayout) contentView.findViewById(R.id.rl_cannot_buy);
            cannotTipView = (TextView) contentView.findViewById(R.id.cannot_tip);
            // An IndexTag rather than a MulityWMLInfo, so confirming this option goes to
            // fallbackListener.
            downloadFreeView.setTag(new ChapterBuyDialogs.IndexTag(0));
            optionViews.add(oneHolder.getView());
            optionViews.add(twoHolder.getView());
            optionViews.add(threeHolder.getView());
            optionViews.add(fourHolder.getView());
            // A locally built option whose tag is a MulityWMLInfo with value "-1", so confirming
            // the content-buy entry goes to buyListener with this data.
            ProtocolData.MulityWMLInfo contentBuyEntranceFake =
                    ProtocolData.getInstance().new MulityWMLInfo();
            contentBuyEntranceFake.href =
                    AppConfig2.apiUrlHead
                            + "?actionid=20004&typevalue=-1";
            contentBuyEntranceFake.value = "-1";
            this.contentView.setTag(contentBuyEntranceFake);
            optionViews.add(this.contentView);
            optionViews.add(downloadFreeView);
        }

        /**
         * Used in bulk mode: hides the remaining-chapter and smart sections. Without a tip it
         * fixes the main area to 190 dp; with a tip it shows the cannot-buy layout instead.
         */
        public void updateLayout() {
            rootLayout.findViewById(R.id.ll_remain_chapter).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.smart_layout).setVisibility(View.GONE);
            if (TextUtils.isEmpty(tipText)) {
                rootLayout.findViewById(R.id.ll_main).getLayoutParams().height =
                        AppUtils.dpToPxInt(190.0F);
                rootLayout.findViewById(R.id.ll_main).requestLayout();
            } else {
                cannotBuyLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Fills the four option slots in order. Extra entries are ignored and missing ones hide
         * their slot. For example, two infos show options one and two and make three and four
         * invisible.
         */
        public void bindWmlInfos(ArrayList<ProtocolData.MulityWMLInfo> infoArrayList) {
            int length = infoArrayList.size();
            OptionHolder[] holdersArray =
                    new OptionHolder[] {oneHolder, twoHolder, threeHolder, fourHolder};
            for (int i = 0; i < holdersArray.length; i++) {
                OptionHolder holder = holdersArray[i];
                holder.setInfo(i < length ? infoArrayList.get(i) : null);
            }
        }

        public void applyVisibility() {
            // With no tip and showAll false, only the remaining-chapter section is visible and the
            // content-buy entry is hidden.
            if (TextUtils.isEmpty(tipText) && !showAll) {
                cannotBuyLayout.setVisibility(View.GONE);
                sectionViews[0].setVisibility(View.GONE);
                sectionViews[1].setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            } else {
                // Otherwise showAll true shows all sections and hides the cannot-buy layout.
                // showAll false hides the sections and shows the cannot-buy layout with the tip.
                for (int i = 0; i < sectionViews.length; i++) {
                    sectionViews[i].setVisibility(showAll ? View.VISIBLE : View.GONE);
                }
                cannotBuyLayout.setVisibility(showAll ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(tipText)) {
                    cannotTipView.setText(tipText);
                }
            }
        }

        OptionHolder oneHolder;
        OptionHolder twoHolder;
        OptionHolder threeHolder;
        OptionHolder fourHolder;

        View contentView;
        View downloadFreeView;
        View vipCenterView;
        TextView chargeTextView;
        TextView balanceView;
        View rootView;
        UserHeadView headView;
        TextView titleView;
        TextView descView;
        TextView confirmView;
        TextView autoBuyView;

        LinearLayout buyChapterLayout;
        LinearLayout remainChapterLayout;
        View[] sectionViews = new View[3];

        ArrayList<View> optionViews = new ArrayList<View>();

        RelativeLayout cannotBuyLayout;
        TextView cannotTipView;
        private View rootLayout;
    }

    /**
     * Wraps one option view with its value label and discount badge.
     */
    public class OptionHolder {
        View view;
        TextView valueText;
        TextView tipText;

        public OptionHolder(View view) {
            this.view = view;
            valueText = (TextView) view.findViewById(R.id.id_text);
            tipText = (TextView) view.findViewById(R.id.id_tip);
        }

        public View getView() {
            return view;
        }

        public void setInfo(ProtocolData.MulityWMLInfo info) {
            // A null info only hides the view and leaves its earlier tag in place.
            view.setVisibility(info == null ? View.INVISIBLE : View.VISIBLE);
            if (info != null) {
                view.setTag(info);
                // Shows the plain name when value is empty or "0". Otherwise it shows the
                // highlighted chapter-count text built from value.
                valueText.setText(StringUtil.isEmpty(info.value) || "0".equals(info.value)
                        ? info.name
                        : buildChapterNumText(info.value));
                // The discount badge is shown only for a non-empty discount other than "0".
                if (!TextUtils.isEmpty(info.discount) && !info.discount.equals("0")) {
                    tipText.setText(info.discount);
                    tipText.setVisibility(View.VISIBLE);
                } else {
                    tipText.setVisibility(View.GONE);
                }
            }
        }

        public void setClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Uses the first two entries of the chapter_autobuy array as title and description, at 14 sp
     * and 10 sp. The array must hold at least two entries.
     */
    public void setTitles() {
        String[] titles = mContext.getResources().getStringArray(R.array.chapter_autobuy);
        holder.titleView.setText(titles[0]);
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        holder.descView.setText(titles[1]);
        holder.descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }
}
