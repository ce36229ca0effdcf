/*
 * Screen where a logged-in user spends tickets on a book. It loads the balance and book details
 * from a URL derived from the intent's action URL, then builds a two-column grid of preset
 * amounts, a free amount field and a message field. Send posts the chosen count and message to the
 * action URL. On success it dispatches the response under TICKET_CALLBACK and closes with
 * RESULT_OK. If no session exists, onCreate opens the login screen and onResume loads data after
 * the user returns logged in. The order is fixed: initData must run before init, and
 * bindTicketViews runs only after a successful load has set ticketInfo.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ScreenSize;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TicketActivity extends BaseActivity {

    /**
     * Key under which a successful submit's response is dispatched through
     * ActivityCallbackRegistry, inside a Bundle under "action_data".
     */
    public final static String TICKET_CALLBACK = "ticket_callback";

    /**
     * Intent extra holding the submit action URL. It is also forwarded unchanged to the reward
     * screen.
     */
    public final static String ND_ACTION_URL = "ndAction_url";

    /**
     * Extra name used to pass the signed help URL to ShowInfoBrowserActivity.
     */
    public final static String CODE_VISIT_URL = "code_visit_url";

    /**
     * Intent extra read only to forward the book id to the reward screen.
     */
    public final static String BOOK_ID = "bookId";

    /**
     * Intent extra compared as a string against PUBLISHER_TYPE, so "6" selects the publisher
     * wording for the author line.
     */
    public final static String RES_TYPE = "resType";

    private static final int DEFAULT_TYPE = 0;

    private static final int PUBLISHER_TYPE = 6;//发行方催更

    /**
     * Send taps within 5000 ms of the last accepted one are ignored.
     */
    private static final long CLICK_INTERVAL_MS = 5000;

    /**
     * With 5 presets the rows hold 2, 2 and 1 items.
     */
    private static final int MAX_ITEM_COLUMNS = 2;//默认列数

    /**
     * Created in onCreate; it serves both the load request and the submit request.
     */
    private NetDataManager protocolRequester;

    /**
     * Set only from a load response whose resultState is 10000, just before bindTicketViews; every
     * view handler reads it, so none can be wired before that.
     */
    private ProtocolData.Response_40013 ticketInfo;

    private View ticketRoot;

    /**
     * Baseline screen position of the title bar, captured on its first layout and compared in
     * isTitleMovedDown.
     */
    private int[] titleLocation;

    /**
     * Preset amounts as strings, parallel to ticketCfgs and indexed by selectedIndex when sending.
     */
    private String ticketValues[];

    /**
     * Load URL, derived in init from actionUrl.
     */
    private String ticketUrl;
    /**
     * Default message hints from the ticketComment string array, indexed by preset position.
     */
    private String ticketComments[];
    private String resType;
    /**
     * Submit URL from the intent; TicketNum and Msg are appended to it in submitTicket.
     */
    private String actionUrl;

    /**
     * Released and nulled in onDestroy.
     */
    private IDrawablePullover imagePuller;

    /**
     * Set to -1 while the amount field has focus, so that no preset applies.
     */
    private int selectedIndex = 0;//默认是选择第一个

    /**
     * 所有item的selector
     */
    private ArrayList<View> selectorViews = new ArrayList<View>();

    /**
     * Starts at 0, so the first send tap always passes the interval check.
     */
    private long lastClickTime = 0;

    /**
     * Amount-field hint that shows the balance; it stays empty until the preset grid is built.
     */
    private String ticketHint = "";

    /**
     * True when onCreate found no session and opened the login screen; onResume then loads once
     * the user is logged in.
     */
    private boolean loginPending;

    /**
     * True until the first onResume after onCreate has run.
     */
    private boolean firstResume = true;

    /**
     * Allocates a zeroed baseline and fills it on the title bar's first global layout.
     */
    private void recordTitleLocation() {
        titleLocation = new int[2];
        final View titlebar = findViewById(R.id.titlebar);
        if (null != titlebar) {
            titlebar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (null != titlebar) {
                        // Removing the listener first keeps later layouts from overwriting the
                        // baseline.
                        titlebar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        titlebar.getLocationOnScreen(titleLocation);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the bar's current screen y is below the baseline, for example
     * baseline 50 and current 80. It returns false when the baseline or the bar is missing. Before
     * the first layout the baseline is {0,0}, so any y above 0 counts as moved.
     */
    private boolean isTitleMovedDown(int[] titleLocation) {
        if (null != titleLocation && titleLocation.length >= 2) {
            View titlebar = findViewById(R.id.titlebar);
            if (null != titlebar) {
                int[] currentLocation = new int[2];
                titlebar.getLocationOnScreen(currentLocation);
                return (currentLocation[1] > titleLocation[1]);
            }
        }
        return false;
    }

    /**
     * Marks only the selector at selectedIndex as selected; with -1 every selector is cleared.
     */
    private void updateSelectors() {
        if (null != selectorViews && selectorViews.size() > 0) {
            int size = selectorViews.size();
            for (int i = 0; i < size; i++) {
                View view = selectorViews.get(i);
                if (null != view) {
                    (view.findViewById(R.id.selector)).setSelected(i == selectedIndex);
                }
            }
        }
    }

    /**
     * Fills the screen from ticketInfo. With a positive balance it wires Send and, when presets
     * exist, builds the grid and amount field. Otherwise it hides the input area and shows the
     * coin count and a link to the reward screen.
     */
    private void bindTicketViews() {
        ticketRoot = findViewById(R.id.ticket_main);
        // Send works only when the balance is positive; otherwise the button is hidden.
        if (ticketInfo.ticket > 0) {
            ticketRoot.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if ((System.currentTimeMillis() - lastClickTime) >= CLICK_INTERVAL_MS) {
                        lastClickTime = System.currentTimeMillis();

                        int flower = 0;
                        // The early return skips the tracking call at the end, so it is made here.
                        if (!DownloadHelper.isNetworkConnected()) {
                            ToastHelper.showCustomRes(R.string.common_message_netConnectFail, Gravity.CENTER, Toast.LENGTH_SHORT);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        // The selected preset gives the default amount; the range check covers
                        // selectedIndex -1 while the amount field has focus.
                        if (selectedIndex >= 0 && selectedIndex < ticketValues.length) {
                            flower = Integer.valueOf(ticketValues[selectedIndex]);
                        }
                        String ticketStr = ((EditText) ticketRoot.findViewById(R.id.editText_ticket)).getText().toString();
                        // A typed amount overrides the preset; text that fails to parse keeps the
                        // preset value. For example, preset 10 with "3" typed sends 3, and with no
                        // preset and "abc" the amount stays 0.
                        if (!TextUtils.isEmpty(ticketStr)) {
                            try {
                                flower = Integer.valueOf(ticketStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // With a balance of 5: 0 or less shows the input error, 1 to 5 submits,
                        // and 6 shows the not-enough toast.
                        if (flower <= 0) {
                            ToastHelper.showCustomRes(R.string.ticket_input_error, Gravity.CENTER, Toast.LENGTH_SHORT);
                        } else if (flower <= ticketInfo.ticket) {
                            submitTicket(flower);
                        } else {
                            ToastHelper.showCustomRes(R.string.ticket_num_enough, Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        } else {
            // 隐藏发送按钮
            ticketRoot.findViewById(R.id.tv_send).setVisibility(View.GONE);

        }

        // Opens the help URL, signed with the context, in the in-app browser; it does nothing when
        // the response has no URL.
        ticketRoot.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ticketInfo.ticketHelpUrl)) {
                    String url = ticketInfo.ticketHelpUrl;
                    Intent intent = new Intent(TicketActivity.this, ShowInfoBrowserActivity.class);
                    intent.putExtra(CODE_VISIT_URL, UrlUtils.signUrlWithContext(TicketActivity.this, url));
                    startActivity(intent);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        final ImageView imageView = (ImageView) ticketRoot.findViewById(R.id.img_user);
        ScreenSize imgSize = BitmapUtils.getResourceSize(R.drawable.default_avatar);
        // The avatar is requested at the default_avatar resource's size, with default_big_avatar
        // as the placeholder.
        imagePuller.pullForImageView(ticketInfo.uImg, R.drawable.default_big_avatar, imgSize.width, imgSize.height, AppUtils.dpToPxInt(9f), imageView);

        ((TextView) ticketRoot.findViewById(R.id.tv_userName)).setText(ticketInfo.nickName);
        ((TextView) ticketRoot.findViewById(R.id.tv_balance)).setText(getString(R.string.over_hasten_ticket, String.valueOf(ticketInfo.ticket)));
        ((TextView) ticketRoot.findViewById(R.id.ticket_title)).setText(getString(R.string.ticket_title, ticketInfo.bookName));

        if (resType != null && resType.equals(String.valueOf(PUBLISHER_TYPE))){//发行方催更
            ((TextView) ticketRoot.findViewById(R.id.ticket_author)).setText(getString(R.string.ticket_publisher, ticketInfo.authorName));
        }else {
            ((TextView) ticketRoot.findViewById(R.id.ticket_author)).setText(getString(R.string.ticket_author, ticketInfo.authorName));
        }

        ((TextView) ticketRoot.findViewById(R.id.ticket_currentCount)).setText(String.valueOf(ticketInfo.ticketMonth));
        ((TextView) ticketRoot.findViewById(R.id.ticket_currentCount_today)).setText(String.valueOf(ticketInfo.ticketDay));
        ((TextView) ticketRoot.findViewById(R.id.ticket_monthLeave)).setText(String.valueOf(ticketInfo.caughtup));

        final EditText content = (EditText) ticketRoot.findViewById(R.id.ticket_content);
        content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard; gaining focus with empty text clears the hint
                // so the preset message hint disappears while typing.
                if (!hasFocus) {
                    AppUtils.hideKeyboard(v);
                } else {
                    String hintStr = ((EditText) v).getText().toString();
                    if (TextUtils.isEmpty(hintStr)) {
                        ((EditText) v).setHint(null);
                    }
                }
            }
        });

        // 注册监听，实现多行EditText上下滚动
        content.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press the field drops focus and stops the enclosing ScrollView from
                // intercepting, so its own text can scroll. On release interception is restored,
                // and focus is cleared again unless the title bar has moved below its baseline.
                // Returning false leaves normal EditText handling intact.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        v.clearFocus();
                        if (ticketRoot != null) {
                            View panel = ticketRoot.findViewById(R.id.panel_reward_scroll);
                            if (panel != null && (panel instanceof ScrollView)) {
                                ((ScrollView) panel).requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isTitleMovedDown(titleLocation))
                            v.clearFocus();
                        if (ticketRoot != null) {
                            View panel = ticketRoot.findViewById(R.id.panel_reward_scroll);
                            if (panel != null && (panel instanceof ScrollView)) {
                                ((ScrollView) panel).requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                }
                return false;
            }
        });

        // Tapping the panel hides the keyboard and moves focus to the avatar, which takes it away
        // from the message field.
        ticketRoot.findViewById(R.id.panel_content).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppUtils.hideKeyboard(content);
                imageView.requestFocus();
                imageView.setFocusableInTouchMode(true);
                ticketRoot.requestLayout();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        List<Integer> configs = ticketInfo.ticketCfgs;
        // The grid is built only when a preset list exists and the balance is positive; otherwise
        // the else branch shows the no-ticket panel.
        if (configs != null && ticketInfo.ticket > 0) {
            int size = configs.size();
            ticketValues = new String[size];
            ticketComments = new String[size];
            // Hints come from the ticketComment array resource and are indexed by preset position.
            ticketComments = this.getResources().getStringArray(R.array.ticketComment);

            for (int i = 0; i < size; i++) {
                ticketValues[i] = String.valueOf(configs.get(i));
            }

            // True above DENSITY_HIGH; such screens drop the selector panel's right padding and
            // may pull wrapped labels right with the negative margin.
            boolean isHighDensity = getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH;

            final int margin = AppUtils.dpToPxInt(-5f);
            final int line = MAX_ITEM_COLUMNS;//默认列数
            // 4 presets give rowEnd 1, so both rows draw a bottom line; 5 presets also give rowEnd
            // 1, so the third, partial row draws none.
            final int rowEnd = size / line - 1;
            ViewGroup bar = null;


            LinearLayout container = (LinearLayout) ticketRoot.findViewById(R.id.layout_coin_item);
            for (int i = 0; i < size; i++) {
                // c is the column and r the row; for example i=3 gives c=1, r=1. A new horizontal
                // row starts at each c==0.
                int c = i % line;
                int r = i / line;
                if (c == 0) {
                    bar = new LinearLayout(this);
                    container.addView(bar, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                LinearLayout item = (LinearLayout) View.inflate(this, R.layout.meta_hasten_item_1, null);

                // c never exceeds line-1, so every item shows its right line.
                item.findViewById(R.id.line_right).setVisibility(c <= line - 1 ? View.VISIBLE : View.GONE);
                item.findViewById(R.id.line_bottom).setVisibility(r <= rowEnd ? View.VISIBLE : View.GONE);
                // Left lines appear only in the first column and top lines only in the first row,
                // so shared edges are drawn once.
                item.findViewById(R.id.line_left).setVisibility(c == 0 ? View.VISIBLE : View.GONE);
                item.findViewById(R.id.line_top).setVisibility(r == 0 ? View.VISIBLE : View.GONE);

                if (isHighDensity) {
                    View panel = item.findViewById(R.id.panel_selector);
                    panel.setPadding(panel.getPaddingLeft(), panel.getPaddingTop(), 0, panel.getPaddingBottom());
                }

                View selectorView = item.findViewById(R.id.selector);
                selectorViews.add(selectorView);

                final int index = i;
                // The first item starts selected to match selectedIndex 0, and the message hint is
                // superMsg when present, else the first comment.
                if (i == 0) {
                    selectorView.setSelected(true);
                    if (!TextUtils.isEmpty(ticketInfo.superMsg)) {
                        content.setHint(ticketInfo.superMsg);
                    } else {
                        content.setHint(ticketComments[0]);
                    }
                }
                // The selector and the whole item handle taps the same way. The tap clears the
                // amount field, restores its balance hint and moves focus to the grid so the field
                // loses focus. It then selects this preset and resets the message to the matching
                // hint.
                selectorView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        EditText ticketInput = (EditText) ticketRoot.findViewById(R.id.editText_ticket);
                        ticketInput.setText("");
                        ticketInput.setHint(ticketHint);
                        AppUtils.hideKeyboard(ticketInput);
                        ticketRoot.findViewById(R.id.layout_coin_item).requestFocus();

                        // index is a per-item final copy of the loop variable, so each listener
                        // selects its own preset.
                        selectedIndex = index;
                        updateSelectors();
                        if (null != content) {
                            content.setText("");
                            if (!TextUtils.isEmpty(ticketInfo.superMsg)) {
                                content.setHint(ticketInfo.superMsg);
                            } else {
                                content.setHint(ticketComments[index]);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        EditText ticketInput = (EditText) ticketRoot.findViewById(R.id.editText_ticket);
                        ticketInput.setText("");
                        ticketInput.setHint(ticketHint);
                        AppUtils.hideKeyboard(ticketInput);
                        ticketRoot.findViewById(R.id.layout_coin_item).requestFocus();

                        selectedIndex = index;
                        updateSelectors();
                        if (null != content) {
                            content.setText("");
                            if (!TextUtils.isEmpty(ticketInfo.superMsg)) {
                                content.setHint(ticketInfo.superMsg);
                            } else {
                                content.setHint(ticketComments[index]);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                final TextView scale = (TextView) item.findViewById(R.id.scale);
                // The label shows the preset amount through the ticket_urge_type string.
                scale.setText(getString(R.string.ticket_urge_type, ticketValues[i]));

                final boolean applyMargin = isHighDensity;
                // After the label's first layout, text that wraps past one line shrinks to 12sp.
                // On high density it also gets the negative right margin and a parent relayout.
                // The listener is removed first, so the relayout does not run this again.
                scale.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        scale.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (scale.getLineCount() > 1) { // 超过一行，调小字号
                            scale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                            if (applyMargin) {
                                ((LinearLayout.LayoutParams) scale.getLayoutParams()).rightMargin = margin;
                                scale.getParent().requestLayout();
                            }
                        }
                    }
                });

                // Weight 1 splits the row equally, so a lone item in a partial last row fills the
                // whole row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1f;

                bar.addView(item, lp);
            }

            // Formatted with the balance; the preset tap handlers and the focus listener below
            // reuse it.
            ticketHint = String.format(getString(R.string.ticket_input_num_hint), ticketInfo.ticket);
            final EditText ticketInput = (EditText) ticketRoot.findViewById(R.id.editText_ticket);
            ticketInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // Focusing the amount field deselects every preset, so Send uses only the
                    // typed number. If the message is empty, its hint is reset to superMsg or the
                    // first comment.
                    if (hasFocus) {
                        selectedIndex = -1;
                        updateSelectors();

                        String hintStr = ((EditText) v).getText().toString();
                        if (TextUtils.isEmpty(hintStr)) {
                            ticketInput.setHint(null);
                        }
                        EditText editText = (EditText) ticketRoot.findViewById(R.id.ticket_content);
                        String editTextStr = editText.getText().toString();
                        if (TextUtils.isEmpty(editTextStr)) {
                            editText.setText("");
                            if (!TextUtils.isEmpty(ticketInfo.superMsg)) {
                                editText.setHint(ticketInfo.superMsg);
                            } else {
                                editText.setHint(ticketComments[0]);
                            }
                        }
                    } else {
                        // On blur the balance hint returns and the keyboard hides.
                        ticketInput.setHint(ticketHint);
                        AppUtils.hideKeyboard(v);
                    }
                }
            });

            ticketInput.setHint(ticketHint);

        } else {
            ((TextView) ticketRoot.findViewById(R.id.content_to_autor)).setVisibility(View.GONE);
            ((EditText) ticketRoot.findViewById(R.id.ticket_content)).setVisibility(View.GONE);

            // This panel replaces the input area when there is no balance or no preset list;
            // need_coins shows ticketInfo.nextTicketCoin.
            LinearLayout layout = (LinearLayout) ticketRoot.findViewById(R.id.noticket_show_info);
            layout.setVisibility(View.VISIBLE);

            ((LinearLayout) ticketRoot.findViewById(R.id.layout_ticket_input)).setVisibility(View.GONE);

            TextView need_coins = (TextView) findViewById(R.id.need_coins);
            need_coins.setVisibility(View.VISIBLE);
            need_coins.setText(String.valueOf(ticketInfo.nextTicketCoin));

            TextView reward_now = (TextView) findViewById(R.id.reward_now);
            reward_now.setVisibility(View.VISIBLE);
            reward_now.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            reward_now.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The reward screen receives the same action URL and the book id, and this
                    // screen finishes so Back does not return to it.
                    Intent reward = new Intent(TicketActivity.this, DeatilRewardActivity.class);
                    reward.putExtra(ND_ACTION_URL, actionUrl);
                    reward.putExtra(DeatilRewardActivity.BOOK_ID, getIntent().getStringExtra(BOOK_ID));
                    startActivity(reward);
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

        // The root is made visible only at the end of binding.
        ticketRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Sends num tickets with the message to actionUrl. A blank message falls back to the message
     * field's current hint, which is a preset comment or superMsg. On resultState 10000 it
     * dispatches the response and closes.
     */
    private void submitTicket(int num) {
        if (!isWaiting()) {
            showWaiting(false, 1, true);
        }

        final EditText editText = (EditText) ticketRoot.findViewById(R.id.ticket_content);
        String content = editText.getText().toString();
        // Whitespace-only text counts as empty.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            if (!TextUtils.isEmpty(editText.getHint())) {
                content = editText.getHint().toString();
            }
        }

        // The parameters are appended with "&", so actionUrl is expected to carry a query already;
        // for example "...?a=1" becomes "...?a=1&TicketNum=3&Msg=<encoded>".
        final StringBuffer ticketUrl = new StringBuffer(actionUrl);
        ticketUrl.append("&TicketNum=").append(num);
        ticketUrl.append("&Msg=").append(URLEncoder.encode(content));

        String ticketRequestUrl = UrlUtils.signUrlShort(ticketUrl.toString());

        if (!isWaiting()) {
            showWaiting(false, 1);
        }

        // Action 40012, with the reply parsed as Response_7001.
        protocolRequester.submitPullIfExpired(DataSourceType.ACT, 40012, ticketRequestUrl, ProtocolData.Response_7001.class,
                null, null, new DataListener<ProtocolData.Response_7001>() {

                    @Override
                    public void onPulled(int page, ProtocolData.Response_7001 t, DataResult dataResult) {
                        if (t == null)
                            return;

                        boolean submitted = false;
                        // Only resultState 10000 counts as success.
                        if (t.resultState == 10000) {
                            submitted = true;
                        }
                        // A server errMsg replaces the local success or failure toast.
                        if (TextUtils.isEmpty(t.errMsg)) {
                            ToastHelper.showCustomRes(submitted ? R.string.ticket_successed : R.string.ticket_failed, Gravity.CENTER, Toast.LENGTH_SHORT);
                        } else {
                            ToastHelper.showTextTimed(t.errMsg, Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                        if (submitted) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("action_data", t);
                            ActivityCallbackRegistry.getInstance().dispatch(TICKET_CALLBACK, bundle);

                            AppUtils.hideKeyboard(ticketRoot);
                            setResult(RESULT_OK);
                            finish(200);
                        }
                    }

                    // Request errors for the submit are reported to the user.
                    @Override
                    public void onError(int action, int errorCode, DataResult param) {
                        hideWaiting();
                        showErrorMessage(errorCode);
                    }

                    @Override
                    public void onException(int action, int errorCode, DataResult dataResult, Throwable e) {
                        DataListenerHelper.notifyException(this, action, errorCode, dataResult, e);
                    }

                }, true);
    }

    /**
     * Swaps the first "actionid=40012" in actionUrl for "actionid=40013" to get the load URL, then
     * requests it. A 10000 result is stored in ticketInfo and bound. It relies on initData having
     * set actionUrl.
     */
    private void init() {
        if (!isWaiting()) {
            showWaiting(false, 1);
        }

        if (!TextUtils.isEmpty(actionUrl)) {
            if (actionUrl.indexOf("actionid=40012") != -1) {
                ticketUrl = actionUrl.replaceFirst("actionid=40012", "actionid=40013");
            }
        }

        protocolRequester.submitPullIfExpired(DataSourceType.ACT, 40015, ticketUrl, ProtocolData.Response_40013.class,
                null, null, new DataListener<ProtocolData.Response_40013>() {

                    @Override
                    public void onPulled(int page, ProtocolData.Response_40013 t, DataResult dataResult) {
                        if (t == null)
                            return;

                        // errMsg is shown even when the result succeeds.
                        if (!TextUtils.isEmpty(t.errMsg)) {
                            ToastHelper.showTextTimed(t.errMsg, Gravity.CENTER, Toast.LENGTH_SHORT);
                        }

                        if (t.resultState == 10000) {
                            ticketInfo = t;
                            bindTicketViews();
                        }
                    }

                    @Override
                    public void onError(int action, int errorCode, DataResult param) {
                        showErrorMessage(errorCode);
                    }

                    @Override
                    public void onException(int action, int errorCode, DataResult dataResult, Throwable e) {
                        DataListenerHelper.notifyException(this, action, errorCode, dataResult, e);
                    }

                }, true);
    }

    /**
     * Reads the submit URL and resource type from the intent; it must run before init.
     */
    private void initData() {
        Intent data = getIntent();
        actionUrl = data.getStringExtra(ND_ACTION_URL);
        resType = data.getStringExtra(RES_TYPE);
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppUtils.hideKeyboard(v);
                finish(200);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The view, requester and image puller are set up before the login check because both the load
     * path and onDestroy use them. Without a session, loginPending tells onResume to load after
     * login.
     */
    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.layout_ticket);

        protocolRequester = new NetDataManager();
        imagePuller = DrawablePulloverHolder.getPuller();

        initView();

        if (UserSession.isLoggedIn()) {
            loginPending = false;
            recordTitleLocation();
            initData();
            init();
        } else {
            loginPending = true;
            Intent intent = new Intent(TicketActivity.this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imagePuller != null) {
            imagePuller.releaseHolderCache();
            imagePuller.releaseResource();
            imagePuller.destroy();
            imagePuller = null;
        }
    }

    /**
     * The first resume after onCreate opened login waits. A later resume with a session and
     * loginPending set loads once and clears the flag. Any resume without a session, other than
     * that first one, toasts and finishes. A logged-in resume with nothing pending reloads
     * nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is read before clearing, so only the very first resume sees true.
        boolean first = firstResume;
        firstResume = false;
        if (UserSession.isLoggedIn()) { // 已经登录
            if (loginPending) { // 之前未登录过，不然不再重新加载一遍数据
                recordTitleLocation();
                initData();
                init();
                loginPending = false;
            }
        } else if (loginPending && first) {
            // The login screen was just launched from onCreate; wait for the user to return.
        } else {
            ToastHelper.showCustomRes(R.string.please_login, Gravity.CENTER, Toast.LENGTH_SHORT);
            finish();
        }
    }
}
