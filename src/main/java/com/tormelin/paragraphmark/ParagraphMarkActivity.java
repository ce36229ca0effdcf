/*
 * Lets the reader write a note on one paragraph of a book and send it. launchForResult packs the
 * book id, chapter id, paragraph index and paragraph text into the intent. onCreate sets the
 * layout, then initData reads those extras along with the toggle labels and colours and checks
 * them. initView then wires the editor, emoji panel, back arrow, type toggle and counter, and a
 * text watcher caps the length, refreshes the counter and enables send. A successful send stores
 * the returned comment in CommentListHelper.currentComment and finishes with RESULT_OK. Leaving
 * with a draft asks for confirmation first.
 */
package com.tormelin.paragraphmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.bookread.text.readfile.CommentListHelper;
import com.tormelin.bugs.SoftKeyboardListener;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.UrlEncoder;
import com.tormelin.chat.SpanEditText;
import com.tormelin.chat.smiley.SmileyView;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.request.UrlHelper;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.dialog.CustomDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.UnsupportedEncodingException;

public class ParagraphMarkActivity extends BaseMvpActivity<ParagraphMarkContract.ParagraphMarkPresenter> implements
        ParagraphMarkContract.ParagraphMarkView, OnClickListener {
    /**
     * The two mark types serve three roles: indexes into switchLabels and switchColors, and the
     * IsSecret value sent with the note. The selected state of markTypeView picks between them.
     */
    public static final int MARK_TYPE_PLAIN = 0;    //普通批注
    public static final int MARK_TYPE_SECRET = 1;    //密语
    /**
     * Intent extra keys shared by launchForResult, initData and the result intent built after a
     * successful send.
     */
    public static String EXTRA_PARA_INDEX = "para_index", EXTRA_CONTENT = "content_key",
            EXTRA_CHAPTER_ID = "chapter_id", EXTRA_BOOK_ID = "book_id";
    public static final int MAX_PREVIEW_LENGTH = ResourceUtil.getInteger2(R.integer.max_para_preview_length);//批注时段落预览
    private SoftKeyboardListener keyboardMonitor;
    private SpanEditText contentEditText;
    private ImageView emojiToggle;
    private TextView markTypeView;
    private TextView countView;
    private TextView paraStrView;
    private TextView sendView;
    /**
     * Defaults to -1 in initData when the extra is absent, and checkArgs treats -1 as invalid.
     */
    private int paraIndex;
    private String bookId;
    private String chapterId;
    private String paraContent;
    private NavigationBar navigationBar;
    //用户能输入文字的上限
    private int maxContentLength = ResourceUtil.getInteger2(R.integer.max_para_content_length);
    private SmileyView smileyView;
    /**
     * Loaded from R.array.para_switch in initData. Entries 0 and 1 are read by the MARK_TYPE_PLAIN
     * and MARK_TYPE_SECRET indexes, so the array needs at least two entries.
     */
    private String[] switchLabels;
    /**
     * Sized 2 so the two mark type constants can index it directly.
     */
    private int[] switchColors = new int[2];

    /**
     * Packs the book id, chapter id, paragraph index and the paragraph text passed as содержание
     * into the intent and starts this screen for a result. After a successful send, the caller
     * receives RESULT_OK with the same three identifiers.
     */
    public static void launchForResult(Activity activity, String содержание,
                                       String bookId, String chapterId, int paraIndex, int requestCode) {
        Intent intent = new Intent(activity, ParagraphMarkActivity.class);
        intent.putExtra(EXTRA_CONTENT, содержание);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
        intent.putExtra(EXTRA_PARA_INDEX, paraIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Must run before initView, because initView shows paraContent and updateMarkType reads
     * switchLabels and switchColors.
     */
    private void initData() {
        switchLabels = getResources().getStringArray(R.array.para_switch);
        switchColors[MARK_TYPE_PLAIN] = getResources().getColor(R.color.uniform_new_gray_light);
        switchColors[MARK_TYPE_SECRET] = getResources().getColor(R.color.para_close_color);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        bookId = bundle.getString(EXTRA_BOOK_ID);
        chapterId = bundle.getString(EXTRA_CHAPTER_ID);
        paraContent = bundle.getString(EXTRA_CONTENT);
        paraIndex = bundle.getInt(EXTRA_PARA_INDEX, -1);
        checkArgs();
    }

    private void initView() {
        // When the soft keyboard hides, an open smiley panel is closed with it. The monitor is
        // stopped in onDestroy.
        keyboardMonitor = new SoftKeyboardListener(this);
        keyboardMonitor.setCallback(new SoftKeyboardListener.KeyboardCallback() {
            @Override
            public void onKeyboardHidden() {
                if (smileyView.isSmileyVisible()) {
                    smileyView.setShow(false);
                }
            }

            @Override
            public void onKeyboardShown() {
            }
        });
        navigationBar = (NavigationBar) find(R.id.navigationBar);
        navigationBar.setUpLeftBg(SkinManager.getInstance().getDrawable("btn_topbar_back_layer_selector"));
        navigationBar.setBarOpaque(0, true);
        // The back arrow goes through onBackPressed, so the draft confirmation in confirmExit
        // applies here too.
        navigationBar.setUpLeftListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ParagraphMarkActivity.this.onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        contentEditText = (SpanEditText) find(R.id.editText_content);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // count is measured before any truncation, so it can exceed maxContentLength.
                // updateCount clamps what it displays in that case.
                int count = s.toString().length();
                if (count > maxContentLength) {
                    // Calling setText inside afterTextChanged fires this watcher again with the
                    // shortened text, so the second pass reports the capped length. With a limit
                    // of 200, pasting up to 205 characters cuts the text back to 200 and the
                    // counter shows 200/200.
                    contentEditText.setText(s.subSequence(0, maxContentLength));
                }
                updateCount(count);
                // Send is enabled only when the text contains something other than whitespace.
                sendView.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        smileyView = (SmileyView) find(R.id.smileyView);
        // Binds the smiley panel to contentEditText, starts it hidden, and gives it the same limit
        // the text watcher enforces.
        smileyView.setParam(contentEditText);
        smileyView.selectTab(1);
        smileyView.setShow(false);
        smileyView.setMaxLength(maxContentLength);
        emojiToggle = (ImageView) find(R.id.chat_img_type_selected);
        emojiToggle.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Toggles the emoji panel. When opening it, the keyboard is hidden first so the
                // panel and keyboard are not on screen together.
                int visibility = smileyView.getVisibility();
                if (visibility == View.GONE) {
                    AppUtils.hideKeyboard(contentEditText);
                }

                smileyView.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        markTypeView = (TextView) find(R.id.mark_type);
        markTypeView.setOnClickListener(this);
        sendView = (TextView) find(R.id.para_send);
        sendView.setOnClickListener(this);
        countView = (TextView) find(R.id.num_count);
        paraStrView = (TextView) find(R.id.paraStr);
        paraStrView.setText(paraContent);
        // Starts in plain mode with a zero counter, which matches the unselected markTypeView.
        updateMarkType(false);
        updateCount(0);
    }

    /**
     * Returns true only when the content field is empty. That is the same condition under which
     * confirmExit lets the screen close without a dialog.
     */
    @Override
    public boolean isNeedExcuteFlingExit() {
        if (StringUtil.isEmpty(((EditText) findViewById(R.id.editText_content)).getText().toString())) {
            return true;
        }
        return false;
    }

    /**
     * Hides the keyboard first and leaves only when confirmExit allows it. Otherwise the dialog's
     * exit button finishes the screen itself.
     */
    @Override
    public void onBackPressed() {
        if (contentEditText != null) {
            AppUtils.hideKeyboard(contentEditText);
        }
        if (confirmExit()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when there is no editor or the draft is empty, letting back proceed. With text
     * present it shows a cancel/exit dialog and returns false; cancel does nothing and exit calls
     * finish directly.
     */
    private boolean confirmExit() {
        if (contentEditText != null) {
            if (TextUtils.isEmpty(contentEditText.getText().toString())) {
                return true;
            }
            CustomDialog dialog = new CustomDialog(this, R.string.para_exit_tip, R.string.para_dialog_content,
                    R.string.common_button_cancel_2, R.string.button_exit);
            dialog.setListener(new CustomDialog.ButtonCallback() {

                @Override
                public void doButton1() {
                }

                @Override
                public void doButton2() {
                    ParagraphMarkActivity.this.finish();
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Finishes the screen when the book id, chapter id or paragraph text is empty, or the
     * paragraph index kept its -1 default.
     */
    private void checkArgs() {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)
                || TextUtils.isEmpty(paraContent) || paraIndex == -1) {
            finish();
        }
    }

    /**
     * Both helpers map the toggle state to an index: true selects MARK_TYPE_SECRET and false
     * selects MARK_TYPE_PLAIN. Before initData has loaded switchLabels, they fall back to the
     * light gray colour and an empty label.
     */
    private int getSwitchColor(boolean state) {
        if (null != switchLabels) {
            return switchColors[state ? MARK_TYPE_SECRET : MARK_TYPE_PLAIN];
        } else {
            return getResources().getColor(R.color.uniform_new_gray_light);
        }
    }

    private String getSwitchLabel(boolean state) {
        if (null != switchLabels) {
            return switchLabels[state ? MARK_TYPE_SECRET : MARK_TYPE_PLAIN];
        } else {
            return "";
        }
    }

    /**
     * Shows current/limit. At or above the limit it shows limit/limit and colours only the leading
     * number, whose length is the digit count of the limit. With a limit of 200, the coloured span
     * covers characters 0 to 3, the 200 before the slash.
     */
    void updateCount(int currentCount) {
        String countText = currentCount + "/" + maxContentLength;
        SpannableString spanStr;
        if (currentCount >= maxContentLength) {
            spanStr = new SpannableString(maxContentLength + "/" + maxContentLength);
            spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.para_close_color)), 0, String.valueOf(maxContentLength).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            countView.setText(spanStr);
        } else {
            countView.setText(countText);
        }
    }

    /**
     * Changes only the label text and colour. The selected flag on markTypeView, which
     * submitComment reads, is set by onClick after this call.
     */
    void updateMarkType(boolean state) {
        String label = getSwitchLabel(state);
        markTypeView.setTextColor(getSwitchColor(state));
        markTypeView.setText(label);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Handles both the send button and the mark type toggle, which initView registers with
        // this activity.
        switch (v.getId()) {
            case R.id.para_send:
                AppUtils.hideKeyboard(contentEditText);
                String content = contentEditText.getText().toString();

                // Only a completely empty string stops here. Whitespace-only text is already
                // blocked by the watcher disabling the button.
                if (TextUtils.isEmpty(content)) {
                    break;
                }
                AnalyticsRegistry.getAnalytics().onEvent(this, "do_comment", null);

                submitComment(content);
                break;

            case R.id.mark_type:
                // The view's selected state is the only record of plain versus secret: it is
                // flipped here and read again when sending.
                boolean state = !v.isSelected();
                updateMarkType(state);
                v.setSelected(state);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The layout must be set before initData and initView, since initView looks up every view with
     * find.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paragraph_mark_layout);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the keyboard monitor created in initView before the base class tears down.
        if (null != keyboardMonitor) {
            keyboardMonitor.stop();
        }
        super.onDestroy();
    }

    //网络请求
    private void submitComment(final String content) {
        // postData is the form body built by UrlHelper.buildQuery. It holds the book id, paragraph
        // index, secret flag, note text and chapter id, each encoded as UTF-8 by UrlEncoder.
        byte[] postData = null;
        try {
            UrlHelper.UrlParam BookId = new UrlHelper.UrlParam("BookId", UrlEncoder.encodeWithCharset(bookId, "UTF-8"));
            UrlHelper.UrlParam ChapterId = new UrlHelper.UrlParam("ChapterId", UrlEncoder.encodeWithCharset(chapterId, "UTF-8"));
            postData = UrlHelper.buildQuery(BookId,
                    new UrlHelper.UrlParam("PIndex", UrlEncoder.encodeWithCharset(paraIndex + "", "UTF-8")),
                    new UrlHelper.UrlParam("IsSecret", UrlEncoder.encodeWithCharset((markTypeView.isSelected() ? MARK_TYPE_SECRET : MARK_TYPE_PLAIN) + "", "UTF-8")),
                    new UrlHelper.UrlParam("Content", UrlEncoder.encodeWithCharset(content, "UTF-8")),
                    ChapterId
            );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // If building the body threw, postData stays null. The method then returns before the
        // waiting indicator appears, so nothing is sent and nothing needs hiding.
        if (postData == null) return;
        showWaiting(0);
        // The URL carries the book id, chapter id, paragraph index and secret flag but not the
        // note text, which travels only in postData.
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookId);
        netWriter.append("ChapterId", chapterId);
        netWriter.append("PIndex", paraIndex);
        netWriter.append("IsSecret", markTypeView.isSelected() ? MARK_TYPE_SECRET : MARK_TYPE_PLAIN);
        // The same number is passed both to url and to submitPullWithBytes as the request id.
        String url = netWriter.url(31001);
        NetDataManager netDataManager = new NetDataManager();
        netDataManager.submitPullWithBytes(DataSourceType.ACT, 31001, url, ProtocolData.Response_31001.class, null, null,
                new DataListener<ProtocolData.Response_31001>() {
                    @Override
                    public void onPulled(int id, ProtocolData.Response_31001 response, DataResult result) {
                        // Only a resultState of 10000 leads to a result being returned. Any other
                        // state falls through to the errMsg toast and hides the indicator, leaving
                        // the screen and draft open.
                        if (response.resultState == 10000) {
                            ProtocolData.PCommentEntity data = null;
                            try {
                                // A null or empty commentData list throws here and is caught,
                                // leaving data null.
                                data = response.commentData.get(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // With no comment data, the indicator is hidden and nothing is toasted
                            // or returned.
                            if (data == null) {
                                hideWaiting();
                                return;
                            }
                            Intent resultIntent = new Intent();
                            Bundle extras = new Bundle();
                            extras.putInt(EXTRA_PARA_INDEX, paraIndex);
                            extras.putString(EXTRA_CHAPTER_ID, chapterId);
                            extras.putString(EXTRA_BOOK_ID, bookId);
                            resultIntent.putExtras(extras);

                            // The new comment is handed back through the static
                            // CommentListHelper.currentComment, while the intent carries only the
                            // identifiers.
                            CommentListHelper.currentComment = data;
                            ParagraphMarkActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                            ParagraphMarkActivity.this.finish();
                        }
                        // Also reached on success after finish. errMsg is therefore toasted in
                        // every onPulled case except the empty-data return above.
                        ToastHelper.queueShortText(response.errMsg);
                        hideWaiting();
                    }

                    @Override
                    public void onError(int id, int error, DataResult result) {
                        // A network error keeps the screen and its draft, so the note can be sent
                        // again.
                        ToastHelper.queueShortRes(R.string.send_no_net_fail_tip);
                        hideWaiting();
                    }

                    @Override
                    public void onException(int id, int error, DataResult result, Throwable exception) {
                        DataListenerHelper.notifyException(this, id, error, result, exception);
                    }
                }, postData
        );
    }

    @Override
    protected ParagraphMarkContract.ParagraphMarkPresenter createPresenter() {
        // ParagraphMarkPresenterImpl receives this activity as its view for the MVP base class.
        return new ParagraphMarkPresenterImpl(this);
    }

    @Override
    protected boolean shouldUpdateBarStatueAfterResume() {
        return false;
    }

    @Override
    protected boolean isUseTranslucentStatus() {
        return false;
    }
}
