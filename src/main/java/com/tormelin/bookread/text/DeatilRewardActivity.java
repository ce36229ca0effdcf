/*
 * A dialog-style screen for rewarding a book with in-app currency. It lays out a two-row grid of
 * preset reward tiles, asks the server (request 40010) for the user's coin balance and the preset
 * amounts, and lets the user pick a tile or type a custom amount before sending request 40006.
 * onCreate reads the intent extras, builds the tiles, binds them into a RewardPanel holder, wires
 * the clicks, then starts the info request, the entry animation and the head image. Each tile is
 * first found by an Integer tag built from its index; once the info arrives, that tag is replaced
 * by the tile's RewardItem, which submitReward reads back. A successful reward lowers the shown
 * balance locally and sets RESULT_OK for the caller.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.Analytics;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.netprotocol.ProtocolData.Response_40006;
import com.tormelin.netprotocol.ProtocolData.Response_40010;
import com.tormelin.netprotocol.ProtocolData.RewardItem;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DeatilRewardActivity extends BaseActivity implements OnClickListener {

    public static final String REWARD_CALLBACK = "reward_callback";
    public static final String BOOK_ID = "bookId";
    public static final String TYPE = "type";
    public static final String IS_VOICE = "is_voice";
    public String bookId;
    /**
     * Tiles per row; totalItems is worked out once from it at field init (3 * 2 = 6), so changing
     * columnCount later would not resize the grid.
     */
    private int columnCount = 3;
    private int totalItems = columnCount * 2;
    private int rewardType = 0;
    private RewardPanel panel;
    private float scale;
    /**
     * Index of the chosen tile, changed only by RewardItemClickListener; it starts at 1, so the
     * second tile is shown selected when the info response binds it.
     */
    private int selectedIndex = 1;
    private Activity activity;
    private NetDataManager rewardRequest;
    IDrawablePullover pullover;
    /**
     * Set once the info response succeeds; the entry animation's end reads it to decide whether
     * the loading view stays visible.
     */
    private boolean rewarded = false;
    /**
     * Kept as a field so the success callback of the reward request can subtract the amount that
     * was actually sent.
     */
    int rewardNum = 0;
    /**
     * Added to a tile index to form the tag that setColumnView sets and RewardPanel.bindViews
     * looks up; both go through getNewTag so the two always match.
     */
    private int tagOffset = -250469584;
    boolean isBookTypeVoice = false;

    /**
     * Always sends reward type 0 and not-voice; the caller's type argument becomes the request
     * code, not the reward type.
     */
    public static void start(Activity activity, String id,int type) {
        startForResult(activity, id, 0, false,type);
    }

    /**
     * Packs the book id, reward type and voice flag under the public keys that onCreate reads
     * back, and starts for a result so the caller can see RESULT_OK after a reward.
     */
    public static void startForResult(Activity activity, String bookId, int rewardType, boolean isVoice,int requestCode) {
        Intent intent = new Intent(activity, DeatilRewardActivity.class);
        intent.putExtra(BOOK_ID, bookId);
        intent.putExtra(TYPE, rewardType);
        intent.putExtra(IS_VOICE, isVoice);
        activity.startActivityForResult(intent,requestCode);
    }


    // Reward Request
    private void requestRewardInfo(final RewardPanel panel, NetDataManager dataManager) {
        // The loading view stays up until a successful response hides it; a failed or null
        // response leaves it showing.
        panel.loadingView.setVisibility(View.VISIBLE);

        NetWriter writer = new NetWriter();
        writer.append("bookId", bookId);
        writer.append("type", rewardType);
        String url = writer.url(40010);

        DataListener<Response_40010> dataListener = new DataListener<Response_40010>() {

            @Override
            public void onPulled(int id, Response_40010 data, DataResult extra) {
                if (data == null) {
                    return;
                }
                // Only resultState 10000 updates the panel; any other state is dropped without a
                // message.
                if (data.resultState == 10000) {
                    panel.coinBalance = data.coin;
                    showCoinBalance(activity, panel.balanceText, data.coin);
                    UserInfoManager.scheduleRefresh();
                    // Binds the preset tiles and swaps each tile's tag for its RewardItem, which
                    // submitReward depends on.
                    showRewardItems(data, panel.items);
                    panel.loadingView.setVisibility(View.GONE);
                    rewarded = true;
                }
            }

            @Override
            public void onError(int id, int httpStatus, DataResult extra) {
                ToastHelper.showCustomRes(R.string.network_error,
                        Gravity.CENTER, 0);
            }

            @Override
            public void onException(int id, int status, DataResult extra, Throwable tr) {
                DataListenerHelper.notifyException(this, id, status, extra, tr);
            }
        };

        // Goes through the same NetDataManager that submitReward reuses for request 40006.
        dataManager.submitPullIfExpired(DataSourceType.ACT, 40010, url, Response_40010.class, null, null, dataListener, true);
    }

    private void submitReward() {
        Analytics.logEventWithValue(
                activity, "20015", "文本阅读_评论入口_打赏功能(打赏完成按钮)");
        RewardItem reward = null;
        int customReward = -1;
        try {
            // Empty or non-numeric text throws and leaves customReward at -1, which the checks
            // below read as "no custom amount".
            customReward = Integer.valueOf(panel.rewardInput.getText()
                    .toString());
        } catch (Exception e112) {
            e112.printStackTrace();
        }

        // There is nothing selected
        if (selectedIndex < 0 && customReward == -1) {
            ToastHelper.queueLongRes(R.string.choose_one_item_to_reward);
            return;
        }

        rewardNum = 0;
        // A typed amount wins over a selected tile; with 50 typed and a tile selected, 50 is sent.
        if (customReward != -1) {
            // Typed values from 0 to 19 are turned away here; negative ones fall through and are
            // turned away by the check below.
            if (customReward >= 0 && customReward < 20) {
                ToastHelper.queueLongText(activity.getResources().
                        getString(R.string.reward_min_hint));
                return;
            }
            rewardNum = customReward;
        } else if (panel.items[selectedIndex].itemView.getTag() != null
                && panel.items[selectedIndex].itemView
                .getTag() instanceof RewardItem) {
            // The tag is a RewardItem only after showRewardItems has run; before the info response
            // arrives, the tag is still the Integer index, rewardNum stays 0 and the
            // minimum-amount hint below is shown.
            reward = (RewardItem) panel.items[selectedIndex].itemView
                    .getTag();
            rewardNum = reward.reward;
        }

        // Final gate for both sources: any amount under 20, including 0 from an unbound tile,
        // never reaches the server.
        if (rewardNum < 20) {
            ToastHelper.queueLongText(activity.getResources().
                    getString(R.string.reward_min_hint));
            return;
        }

        // onCreate already creates this manager; this only covers a call made before that.
        if (rewardRequest == null) {
            rewardRequest = new NetDataManager();
        }

        NetWriter writer = new NetWriter();
        writer.append("BookId", bookId);
        writer.append("RewardNum", rewardNum);
        writer.append("type", rewardType);
        // BookType is added only for voice books, so other books send just the three fields above.
        if (isBookTypeVoice) {
            writer.append("BookType", 1);
        }
        String url = writer.url(40006);

        DataListener<Response_40006> dataListener = new DataListener<Response_40006>() {

            @Override
            public void onPulled(int id, Response_40006 data,
                                 DataResult extra) {
                if (data == null) {
                    return;
                }
                if (data.resultState == 10000) {
                    ToastHelper.queueLongText(data.msg);
                    // The balance is lowered locally from the amount just sent instead of being
                    // fetched again; e.g. 500 shown and 100 sent gives 500 - 100 = 400.
                    panel.coinBalance = panel.coinBalance - rewardNum;
                    showCoinBalance(activity, panel.balanceText, panel.coinBalance);
                    UserInfoManager.scheduleRefresh();
                    // Marks success for the caller's onActivityResult; the dialog itself stays
                    // open.
                    setResult(RESULT_OK);
                } else {
                    ToastHelper.queueShortText(data.errMsg);
                }
            }

            @Override
            public void onError(int id, int httpStatus, DataResult extra) {
                ToastHelper.showCustomRes(R.string.network_error,
                        Gravity.CENTER, 0);
            }

            @Override
            public void onException(int id, int status, DataResult extra, Throwable tr) {
                DataListenerHelper.notifyException(this, id, status, extra, tr);
            }
        };

        rewardRequest.submitPullIfExpired(DataSourceType.ACT, 40006, url, Response_40006.class, null, null, dataListener, true);
    }

    /**
     * With no logged-in user the head gets an empty URL and the VIP state is not touched.
     */
    private void loadUserHead() {
        UserSession2 user = UserSession.getUser();
        String headimg = "";
        if (user != null) {
            headimg = user.getUserHeadImg();
        }
        panel.headView.setHeadUrl(headimg);
        if (user != null) {
            panel.headView.setVip(user.isVip, user.headFrameUrl);
        }

    }

    @Override
    protected void enterAnimation() {
        // Window transitions are held because the panel runs its own scale animations in
        // playEntryAnimation and playExitAnimation.
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    @Override
    protected void exitAnimation() {
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }
    public void playEntryAnimation() {
        Animation inAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_in);
        inAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hidden while the panel scales in so the spinner does not animate with it.
                panel.loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end, the spinner comes back only if the info response has not yet
                // succeeded.
                if (rewarded)
                    panel.loadingView.setVisibility(View.GONE);
                else
                    panel.loadingView.setVisibility(View.VISIBLE);
            }
        });
        panel.mainLayout.startAnimation(inAnimation);
    }

    @Override
    public void finish() {
        // The exit animation is started on the panel before the activity finishes; fillAfter keeps
        // the panel in its end state.
        playExitAnimation();
        super.finish();
    }

    public void playExitAnimation() {
        Animation exitAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_out);
        exitAnimation.setFillAfter(true);
        panel.mainLayout.startAnimation(exitAnimation);
    }

    /**
     * Do it when one of itemviews is selected, the othes should be unselected.
     */
    public class RewardItemClickListener implements OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Traverse all items, choose selected one to bind.
            int itemCount = panel.items.length;
            // Selection is exclusive: the clicked view is marked selected and every other tile is
            // cleared, with views matched by identity.
            for (int i = 0; i < itemCount; i++) {
                if (panel.items[i].itemView == v) {
                    selectedIndex = i;
                    panel.items[i].itemView.setSelected(true);
                } else {
                    panel.items[i].itemView.setSelected(false);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public Object getNewTag(int tag) {
        // Returns a boxed Integer; findViewWithTag matches tags with equals, so a fresh Integer of
        // the same value finds the tile.
        return tag + tagOffset;
    }

    class RewardItemHolder {

        View itemView;

        TextView rewardText;

        TextView ticketText;

        /**
         * The view is the tile that setColumnView inflated; the text and tip views come from the
         * item layout.
         */
        public void bindViews(View view) {
            itemView = view;
            rewardText = (TextView) view.findViewById(R.id.id_text);
            ticketText = (TextView) view.findViewById(R.id.id_tip);
        }

        public void bindItem(RewardItem rewardItem) {
            // A null item leaves the tile as it was; a reward of 0 or less leaves its text
            // unchanged too.
            if (rewardItem == null) {
                return;
            }

            // Glod yb
            if (rewardItem.reward > 0) {
                String yb = activity.getString(R.string.present_yuebi);
                // The text is the amount, a space and a line break, then the currency name; e.g.
                // 100 and a two-letter name give length 7, so the amount span covers 0 to 5 and
                // the name span 5 to 7.
                String rewardItemText = rewardItem.reward + " " + "\n" + yb;
                SpannableString span = new SpannableString(
                        rewardItemText);
                ForegroundColorSpan fSpan = new ForegroundColorSpan(
                        activity.getResources().getColor(R.color.uniform_text_2));
                ForegroundColorSpan frewardSpan = new ForegroundColorSpan(
                        activity.getResources().getColor(R.color.uniform_text_3));
                span.setSpan(fSpan, rewardItemText.length() - yb.length(),
                        rewardItemText.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(frewardSpan, 0, rewardItemText.length() - yb.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                rewardText.setText(span);
            }

            // Ticket
            if (rewardItem.ticket > 0) {
                // The ticket line shows only for a positive ticket count and is hidden otherwise,
                // so a reused tile does not keep an old value.
                String ticketTextStr = ResourceUtil.getString(R.string.send_num_ticket)
                        + rewardItem.ticket;
                ticketText.setText(ticketTextStr);
                ticketText.setVisibility(View.VISIBLE);
            } else {
                ticketText.setVisibility(View.GONE);
            }
        }
    }

    private class RewardPanel {
        public int coinBalance;
        // coinBalance View
        TextView balanceText;

        // mainLayout, the reward dialog
        View mainLayout;

        // The outside root layout
        View rootView;

        View loadingView;

        UserHeadView headView;
        View rewardButton;
        // Recharge yb button
        TextView chargeText;
        // InputEditext is to input you wanna reward money.
        EditText rewardInput;

        RewardItemHolder[] items;

        public void bindViews(View root) {
            rootView = root.findViewById(R.id.root);
            mainLayout = root.findViewById(R.id.ll_main);
            loadingView = root.findViewById(R.id.loading);
            headView = (UserHeadView) root.findViewById(R.id.id_head);

            rewardButton = root.findViewById(R.id.id_reward);
            chargeText = (TextView) root.findViewById(R.id.charge_text);
            rewardInput = (EditText) root.findViewById(R.id.id_et_reward);
            balanceText = (TextView) root.findViewById(R.id.read_reward_balance);

            // rewardItems: Loops the amount of all rewardItems, and bind every item.
            items = new RewardItemHolder[totalItems];
            for (int i = 0; i < totalItems; i++) {
                items[i] = new RewardItemHolder();
                // Works only after setColumnView has tagged the tiles, which is why onCreate calls
                // it first; each tile must be found here before showRewardItems replaces its tag.
                items[i].bindViews(root.findViewWithTag(getNewTag(i)));
            }

            // Losing focus, for example when another view takes it, also hides the soft keyboard.
            rewardInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        hideKeyboard();
                    }
                }
            });
        }

        public void hideKeyboard() {
            panel.rewardInput.clearFocus();
            ((InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(panel.rewardInput.getWindowToken(), 0);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // When AppUtils.isFrameEnabled, called with the view id and 1000, returns false, the click
        // is only tracked and does nothing else.
        if (!AppUtils.isFrameEnabled(v.getId(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // mainLayout has a listener but no case, so a tap on the dialog body does nothing, while a
        // tap on the surrounding root closes the screen.
        switch (v.getId()) {
            case R.id.charge_text:
                NdActionDispatcher.create(activity).payIfLoggedIn();
                break;

            // submitReward to server with reward amount
            case R.id.id_reward:
                submitReward();
                break;

            // Cancel
            case R.id.root:
                finish();
                break;
        }
        // Tracking runs once per click on both the early-return path and this one.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the layout, the animations and the listeners all use this field for
        // context.
        activity = this;
        View rootView = LayoutInflater.from(this).inflate(
                R.layout.detail_reward_layout, null);
        setContentView(rootView);
        bookId = getIntent().getStringExtra(BOOK_ID);
        rewardType = getIntent().getIntExtra(TYPE, 0);
        isBookTypeVoice = getIntent().getBooleanExtra(IS_VOICE, false);

        // Created here and shared by the info request and the reward submission.
        rewardRequest = new NetDataManager();

        pullover = DrawablePulloverHolder.getPuller();
        // The tiles must exist and be tagged before panel.bindViews looks them up, and
        // bindClickListeners needs the bound panel, so these three calls keep this order.
        setColumnView(rootView);

        panel = new RewardPanel();
        panel.bindViews(rootView);
        bindClickListeners();

        // data
        requestRewardInfo(panel, rewardRequest);
        playEntryAnimation();
        loadUserHead();
    }

    /**
     * Row one takes tiles 0 to columnCount-1 and row two takes columnCount to totalItems-1; each
     * tile has width 0 and weight 1, so tiles in a row share its width, and a 1-pixel divider goes
     * between neighbours. With 3 columns, each row is tile, divider, tile, divider, tile.
     */
    public void setColumnView(View rootView) {
        // First, create the first row of equal-width items.
        LinearLayout row1View = (LinearLayout) rootView.findViewById(R.id.id_row1);
        // Layouts of the items and of the dividers, shared by both rows.
        LayoutParams layoutParams1_1 = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, (float) 1);
        LayoutParams layoutParams1_2 = new LinearLayout.LayoutParams(1,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < columnCount; i++) {
            View innerView = View.inflate(activity, R.layout.detail_reward_item_layout, null);
            innerView.setTag(getNewTag(i));
            row1View.addView(innerView, layoutParams1_1);
            // Notice that the last item of first row hasn't divider.
            if (i != columnCount - 1) {
                View divider = new View(activity);
                divider.setBackgroundColor(activity.getResources()
                        .getColor(R.color.uniform_line));
                row1View.addView(divider, layoutParams1_2);
            }
        }

        // Second, create the second row of equal-width items.
        LinearLayout row2View = (LinearLayout) rootView.findViewById(R.id.id_row2);

        for (int i = columnCount; i < totalItems; i++) {
            View innerView = View.inflate(activity, R.layout.detail_reward_item_layout, null);
            innerView.setTag(getNewTag(i));
            row2View.addView(innerView, layoutParams1_1);
            // Notice that the last item of second row hasn't divider.
            if (i != totalItems - 1) {
                View divider = new View(activity);
                divider.setBackgroundColor(activity.getResources()
                        .getColor(R.color.uniform_line));
                row2View.addView(divider, layoutParams1_2);
            }
        }
    }

    public void showCoinBalance(Context mContext, TextView balanceText, int coinBalance) {
        /*
         * Shows the balance followed by the currency name, with the
         * number in uniform_text_5.
         */
        String coinBalanceStr = String.valueOf(coinBalance);
        String yb = mContext.getString(R.string.present_yuebi);
        // Unlike the tile text there is no line break, so the number and name sit on one line.
        String rewardItemText = coinBalanceStr + " " + yb;

        SpannableString span = new SpannableString(rewardItemText);
        ForegroundColorSpan fSpan = new ForegroundColorSpan(mContext
                .getResources().getColor(R.color.uniform_text_5));
        span.setSpan(fSpan, 0, coinBalanceStr.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        balanceText.setText(span);
    }

    /**
     * Binds at most totalItems tiles; extra rewards are ignored, and tiles beyond the list keep
     * their Integer tag, so picking one of them sends nothing. An empty list leaves every tile
     * unchanged.
     */
    public void showRewardItems(Response_40010 data, RewardItemHolder... items) {
        // setRewardItems
        if (data.rewards.size() < 1) {
            return;
        }
        for (int i = 0; i < totalItems; i++) {
            if (i >= data.rewards.size()) {
                break;
            }
            // The preselection is shown only if its index falls within the received rewards.
            if (selectedIndex == i) {
                items[i].itemView.setSelected(true);
            }
            items[i].bindItem(data.rewards.get(i));
            // After this the tile can no longer be found through getNewTag, and submitReward reads
            // the amount from this tag.
            items[i].itemView.setTag(data.rewards.get(i));
        }
    }

    /**
     * Each tile gets its own RewardItemClickListener instance; all of them share the panel and
     * selectedIndex.
     */
    public void bindClickListeners() {
        panel.chargeText.setOnClickListener(this);
        panel.rootView.setOnClickListener(this);
        panel.mainLayout.setOnClickListener(this);
        panel.rewardButton.setOnClickListener(this);
        int itemCount = panel.items.length;
        for (int i = 0; i < itemCount; i++) {
            panel.items[i].itemView
                    .setOnClickListener(new RewardItemClickListener());
        }
    }

}
