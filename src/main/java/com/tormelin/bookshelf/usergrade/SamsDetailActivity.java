/*
 * Runs a one-to-one message conversation screen: a list of Entry rows filled by a presenter, a
 * text bar with a smiley panel, picture sending and a row of quick-question chips. onCreate builds
 * the views in initView, then initData wires the adapter listeners, reads the Entry extra and
 * calls the presenter's submitVote, which answers through the IMessageView callbacks such as
 * showEntries, updateVote and setLoadMoreEnabled. New messages come from PushManager listener
 * callbacks and from a 20-second Timer that calls pullMessages; handleNewMessage then sets
 * pendingNotice so the next showEntries checks the first entry. Focus, keyboard and smiley state
 * are shared through focusedEditText, the inputFocusPending flag set by the keyboard callbacks,
 * and delayed runnables that are removed before being posted again.
 */
package com.tormelin.bookshelf.usergrade;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig;
import com.tormelin.PermissionCallback;
import com.tormelin.R;
import com.tormelin.bugs.AndroidBug5497Workaround;
import com.tormelin.bugs.SoftKeyboardListener;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.SpanEditText;
import com.tormelin.chat.smiley.SmileyView;
import com.tormelin.common.PhotoChoiceDialog;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.ViewPictureActivity;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.personal.ImagePicker;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.push.PushManager;
import com.tormelin.push.PushMessageListener;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.skin.SkinManager;
import com.tormelin.storage.FileUtils;
import com.tormelin.thread.ThreadPools;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MessageMetaData.Entry;
import com.tormelin.zone.personal.MsgTransform;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the MVP view for the presenter made in createPresenter, and also receives push message
 * callbacks, soft keyboard shown/hidden callbacks and clicks on the close-service and image-pick
 * views.
 */
public class SamsDetailActivity extends BaseMvpActivity<MessageContract.IReplyPresenter>
        implements
        PushMessageListener
        , SoftKeyboardListener.KeyboardCallback
        , MessageContract.IMessageView
        , OnClickListener {

    public static final String messageUri = "content://com.tormelin.zone.personal.message";
    /**
     * Intent extra that must hold a serializable Entry for the other party; initData finishes the
     * activity when it is absent.
     */
    public static final String messageUserExtra = "message_user";

    /**
     * Boolean extra read in initData with default false and passed as the second argument of
     * submitVote.
     */
    public static final String feedBackExtra = "isFeedBack";

    /**
     * Debounce window in milliseconds given to AppUtils.isFrameEnabled, keyed by the clicked
     * view's hashCode, by the holder, avatar, navigation and resend click handlers.
     */
    private static final int clickIntervalMs = 1000;

    private static final int loadMoreButtonId = 0x693;
    // 显示快捷提问红点，隐藏快捷提问的key
    public static final String hideSmsQuickTipKey = "HideSmsQuickTip";

    /**
     * fromRabbitMq comes from the "isFromRabbitMq" extra and makes finish() launch the main
     * screen; inputFocusPending is set true by onKeyboardHidden and false by onKeyboardShown.
     */
    private boolean fromRabbitMq = false, inputFocusPending;

    /**
     * Blank footer created on first use; setLoadMoreEnabled(true) removes it and adds it again
     * with a 30dp minimum height, so repeated calls leave a single footer.
     */
    View footerView;

    // 刷新
    private RefreshGroup refreshGroup;

    // 更多
    private FrameLayout loadMoreHeader;
    private ListView messageList;
    private SpanEditText inputEdit;

    // 发送
    private TextView sendButton;

    private TextView helpInfoView;

    ImagePicker imagePicker;

    private MessageListAdapter messageAdapter;
    // 底部
    private LinearLayout bottomPanel;

    // 底部工具栏
    protected ImageView smileyToggle;

    protected SmileyView smileyView;

    /**
     * Cleared in initData and set by the long-click listener; if a later long-pressed view has no
     * Entry tag, the previous entry is still used for copying.
     */
    private Entry longPressedEntry;
    private IDrawablePullover drawablePullover;
    private View imagePickView;
    private View closeServiceView;
    private RecyclerView quickTipsView;
    SamsQuickTipAdapter quickTipAdapter;

    /**
     * Created in onCreate only when refreshing is not disabled, and cancelled in onDestroy.
     */
    private Timer refreshTimer;
    NavigationBar navigationBar;

    AndroidBug5497Workaround bugWorkaround;
    SoftKeyboardListener softKeyboardHelper;

    /**
     * Last focus-restore task; the focus listener removes it from messageList before posting a new
     * one.
     */
    private Runnable pendingFocusRunnable;

    /**
     * Set true when the camera is chosen in the picture dialog and false when the album is chosen.
     */
    private boolean cameraRequested;

    /**
     * Posted 100 ms after the smiley toggle hides the keyboard, so the panel is shown on a later
     * frame.
     */
    public Runnable showSmileyRunnable = new Runnable() {
        @Override
        public void run() {
            smileyView.setShow(true);
        }
    };

    /**
     * Set by handleNewMessage and consumed by the next showEntries, which then checks the first
     * entry's message type.
     */
    private boolean pendingNotice = false;

    /**
     * Looks for the MessageType 103 and 104 tag strings inside the raw message text: 103 shows the
     * close-service view and footer, 104 hides the close-service view, and if both tags occur, 104
     * is applied last. The parameter fromRabbitMq, not the field of the same name, picks the
     * refresh source: a push message pulls from PushManager again, anything else asks the
     * presenter to refresh the list.
     */
    private void handleNewMessage(final ProtocolData.MsgInfo msgInfo, final boolean fromRabbitMq) {
        if (msgInfo.msg.contains(MsgTransform.getFullTagString("MessageType", 103))) {
            setLoadMoreEnabled(true);
        }
        if (msgInfo.msg.contains(MsgTransform.getFullTagString("MessageType", 104))) {
            setLoadMoreEnabled(false);
        }
        if (fromRabbitMq) {
            PushManager.getInstance(this).pullMessages();
        } else {
            getPresenter().refreshList();
        }
        pendingNotice = true;
    }

    private void hideInputKeyboard() {
        // The hide helper is called only while this flag is false. onKeyboardHidden sets it and
        // onKeyboardShown clears it.
        if (!inputFocusPending) {
            AppUtils.hideKeyboard(inputEdit);
            inputFocusPending = false;
        }
    }

    /**
     * Does nothing while the panel is hidden; otherwise puts the toggle icon back to the smiley
     * image so the icon matches a closed panel.
     */
    private void hideSmileyPanel() {
        if (smileyView.isSmileyVisible()) {
            smileyToggle.setImageResource(R.drawable.icon_smiley_catch);
            smileyView.setShow(false);
        }
    }

    /**
     * Falls back to inputEdit when no field has had focus yet. The 300 ms delay makes the focus
     * request run after the toggle handler, which calls this before smileyView.setShow(false), has
     * finished.
     */
    private void showKeyboardForInput() {
        if (focusedEditText == null)
            focusedEditText = inputEdit;
        focusedEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusedEditText.requestFocus();
                AppUtils.clearViewFocusState(focusedEditText);
            }
        }, 300L);
    }

    /**
     * Must run after initView, because it uses messageList, inputEdit and the listener fields. It
     * finishes the activity before imagePicker is created when the Entry extra is missing.
     */
    private void initData() {
        messageAdapter = new MessageListAdapter(this);
        messageList.setAdapter(messageAdapter);
        messageAdapter.setResendClickListener(resendClickListener);
        // Each selection cancels the one still pending, so for selections less than 1 s apart only
        // the last entry reaches deleteEntry.
        messageAdapter.setEntryCallback(new MessageListAdapter.EntryCallback() {
            @Override
            public void onEntrySelected(final Entry entry) {
                if (pendingEntryRunnable != null)
                    messageList.removeCallbacks(pendingEntryRunnable);

                pendingEntryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (messageList != null) {
                            getPresenter().deleteEntry(entry);
                        }
                    }
                };

                messageList.postDelayed(pendingEntryRunnable, 1000L);
            }
        });
        messageAdapter.setFocusChangeListener(focusChangeListener);
        messageAdapter.setHolderClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Clicks on the same view within clickIntervalMs are dropped, but they are still
                // reported to the click tracker before returning, as on every exit path of these
                // listeners.
                if (!AppUtils.isFrameEnabled(v.hashCode(), clickIntervalMs)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Needs an Entry tag whose msgTrans.evaluateTags holds a JSON object under
                // comment_tag; a missing link throws and is caught, and then nothing is reported.
                // Type and Name fall back to 0 and "" through optInt and optString.
                try {
                    Object tag = v.getTag(R.id.style_click_wrap_data);
                    Entry entry = (Entry) tag;
                    JSONObject jsonObj = entry.msgTrans.evaluateTags.get(entry.msgTrans.comment_tag);
                    int dataID = jsonObj.optInt("Type");
                    String labelString = jsonObj.optString("Name");
                    String tagTitle = entry.msgTrans.comment_str;
                    String tagContent = entry.msgTrans.comment_content;
                    if (tagContent == null)
                        tagContent = "";

                    getPresenter().reportEntry(dataID, labelString, tagTitle, tagContent, entry);
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        messageAdapter.setContentClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                Object objData = v.getTag(R.id.style_click_wrap_data);
                final Entry entryData = (Entry) objData;
                if (entryData == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                //判断一下文件是否存在
                if (!StringUtil.isEmpty(entryData.msg) && new File(entryData.msg).exists()) {
                    ViewPictureActivity.start(SamsDetailActivity.this, entryData.msg, "chat");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (entryData != null && entryData.msgTrans != null) {
                    // Type 1 with a link runs the link as an action; otherwise any bigPicture URL
                    // opens the picture viewer, and an entry with neither does nothing.
                    if (entryData.msgTrans.messageType == 1 && !StringUtil.isEmpty(entryData.msgTrans.linkUrl)) {
                        executeNdAction(entryData.msgTrans.linkUrl);
                    } else if (!StringUtil.isEmpty(entryData.msgTrans.bigPicture)) {
                        ViewPictureActivity.start(SamsDetailActivity.this, entryData.msgTrans.bigPicture, "chat");
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        messageAdapter.setLongClickListener(longClickListener);
        messageAdapter.setClickListener(contentClickListener);
        messageAdapter.setAvatarClickListener(userClickListener);

        // Released and set to null in onDestroy.
        drawablePullover = DrawablePulloverHolder.getPuller();
        longPressedEntry = null;
        Intent intent = getIntent();
        Entry messageUser = (Entry) intent.getSerializableExtra(messageUserExtra);
        if (messageUser == null) {
            finish();
            return;
        }

        // The feedback flag defaults to false when the extra is missing.
        getPresenter().submitVote(messageUser, intent.getBooleanExtra(feedBackExtra, false));

        imagePicker = new ImagePicker(this, new ImagePicker.ImagePickCallback() {

            @Override
            public void onImagePicked(final Uri imageUri) {
                // Copies the picked image into the external cache under the current time in
                // milliseconds, downsamples it if it is larger than 5 MB, and hands the final path
                // to the presenter on the main thread.
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... voids) {
                        File file = new File(getExternalCacheDir(), String.valueOf(System.currentTimeMillis()));
                        FileUtils.copyUriToFile(SamsDetailActivity.this, imageUri, file.getPath());
                        //大于5M的就进行压缩
                        if (file.length() > 5 * 1024 * 1024) {
                            long length = file.length();//获取图片的大小
                            // One more than the number of whole 5 MB blocks, e.g. a 12 MB file
                            // gives 12 / 5 = 2, plus 1 = 3.
                            int size = (int) (length / (5 * 1024 * 1024) + 1);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;//获取图片尺寸信息
                            BitmapFactory.decodeFile(file.getPath(), options);
                            //以 2560* 1440为一个大致的尺寸为标准
                            int[] enlarge = {1440, 2560};
                            // Integer ratios against a 1440 x 2560 reference. For a 4000 x 3000
                            // photo of 12 MB: 4000/1440 = 2, 3000/2560 = 1, average (2+1)/2 = 1,
                            // and max(3, 1) = 3 becomes inSampleSize; BitmapFactory rounds a
                            // sample size that is not a power of two down to one.
                            int widthRadio = options.outWidth / enlarge[0];
                            int heightRadio = options.outHeight / enlarge[1];
                            int avgRatio = (widthRadio + heightRadio) / 2;
                            avgRatio = Math.max(size, avgRatio);
                            //设置压缩比例
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = avgRatio;
                            //BitmapFactory的方法，接收的是一个路径，返回的是一个bitmap类
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                            // When decoding fails, the copied file is sent at its original size.
                            if (bitmap == null) {
                                return file.getPath();
                            }

                            //压缩后写回文件
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(file);
                                // Writes over the same file at JPEG quality 100, so the size drop
                                // comes from downsampling, not from the quality setting.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                StreamUtil.closeQuietly(out);
                            }
                        }

                        return file.getPath();
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showDefaultWaiting();
                    }

                    @Override
                    protected void onCancelled(String val) {
                        super.onCancelled(val);
                        hideWaiting();
                    }

                    @Override
                    protected void onPostExecute(String val) {
                        hideWaiting();
                        // The final path, compressed or not, goes to the presenter's showMessage.
                        getPresenter().showMessage(val);
                    }
                }.executeOnExecutor(ThreadPools.BACKGROUND_EXECUTOR);

                // Runs right after the task starts, without waiting for the copy or compression.
                inputEdit.setText("");
            }
        }, false);
    }

    /**
     * Finds and styles every view used by initData and the callbacks; the field listeners it
     * attaches are initialised at construction, so they already exist here.
     */
    private void initView() {
        closeServiceView = findViewById(R.id.close_service);
        closeServiceView.setOnClickListener(this);

        refreshGroup = findViewById(R.id.refreshGroup);

        imagePickView = findViewById(R.id.image_pick);
        imagePickView.setOnClickListener(this);
        //刷新控件的属性设置
        refreshGroup.setMode(0);
        refreshGroup.hideErrorView();
        // 拍照/图库按钮区域
        View typeSelectedLayout = findViewById(R.id.chat_layout_type_selected);
        // 给拍照/图库加背景
        ViewCompat.setBackground(typeSelectedLayout, DrawableFactory.createRoundRect(this, Color.WHITE, AppUtils.getFrameDpInt(1)));
        // 快捷提问
        quickTipsView = findViewById(R.id.quick_tips);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.offsetChildrenHorizontal(AppUtils.getFrameDpInt(10));
        quickTipsView.setLayoutManager(linearLayoutManager);
        quickTipAdapter = new SamsQuickTipAdapter(this);
        quickTipsView.setAdapter(quickTipAdapter);
        quickTipAdapter.setItemClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The chip's tag holds its HotProblemRepInfo; a tap clears the red dot and stores
                // the key hideSmsQuickTipKey + name (for a name "X", "HideSmsQuickTipX") so
                // showHostProblem keeps the dot off later. The chip's name is then sent as a
                // message.
                ProtocolData.HotProblemRepInfo hotProblemRepInfo = (ProtocolData.HotProblemRepInfo) v.getTag(R.id.style_click_wrap_data);
                if (hotProblemRepInfo == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (hotProblemRepInfo.isRedNotice) {
                    hotProblemRepInfo.isRedNotice = false;
                    // 如果是红点项，点击后就不显示红点了
                    MmkvHelper.getDefault().putBoolean(hideSmsQuickTipKey + hotProblemRepInfo.name, true);
                    if (quickTipAdapter != null)
                        quickTipAdapter.notifyDataSetChanged();
                }
                getPresenter().showMessage(hotProblemRepInfo.name);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        navigationBar = findViewById(R.id.navigationBar);
        // 返回监听
        navigationBar.setUpLeftListener(navigationClickListener);
        // 右侧按钮监听
        navigationBar.setUpRightListener(rightClickListener);
        navigationBar.setUpRightViewBg(SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
        navigationBar.setUpRightViewTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));

        helpInfoView = findViewById(R.id.tv_help_info);

        messageList = findViewById(R.id.lv_more);
        messageList.setSelector(getResources().getDrawable(
                R.color.transparent));
        messageList.setDivider(getResources().getDrawable(
                R.color.transparent));
        messageList.setFadingEdgeLength(0);
        messageList.setFastScrollEnabled(true);
        // 防止拉动listview时黑屏
        messageList.setCacheColorHint(0);
        messageList.setDivider(null);
        messageList.setOnScrollListener(scrollListener);
        messageList.setHeaderDividersEnabled(true);
        messageList.setVisibility(View.VISIBLE);

        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            // Tapping empty content space closes both the keyboard and the smiley panel.
            rootView.setOnClickListener(new OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    hideInputKeyboard();
                    hideSmileyPanel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // The header holds an indeterminate spinner 30dp tall with 20dp side and 10dp top padding;
        // addLoadMoreHeader attaches it to the list.
        loadMoreHeader = new FrameLayout(this);
        int horPadding = AppUtils.dpToPxInt(20);
        int verPadding = AppUtils.dpToPxInt(10);
        loadMoreHeader.setPadding(horPadding, verPadding, horPadding, 0);

        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        progress.setIndeterminate(true);

        Button loadMoreButton = new Button(this);
        loadMoreButton.setId(loadMoreButtonId);
        loadMoreButton.setBackgroundResource(R.drawable.sms_load_more_selector);
        loadMoreButton.setText(R.string.usergrade_sms_load_more);
        loadMoreButton.setOnClickListener(navigationClickListener);

        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPxInt(30));
        loadMoreHeader.addView(progress, params);

        bottomPanel = findViewById(R.id.panel_bottom);
        inputEdit = findViewById(R.id.sms_edit);

        inputEdit.setOnFocusChangeListener(focusChangeListener);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The send button is enabled only when the trimmed text is not empty, so input of
                // only spaces keeps it disabled.
                sendButton.setEnabled((charSequence.toString().trim().length() > 0));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        inputEdit.setOnClickListener(navigationClickListener);

        sendButton = findViewById(R.id.btn_send_1);
        int enableText = Color.parseColor("#3399ff");
        // The disabled background is the same #3399ff colour at 30% alpha.
        int disableText = ColorStateUtils.withAlpha(enableText, 0.3f);
        //未禁用
        GradientDrawable enableCornerRectDrawable = DrawableFactory.createRoundRect(this, enableText, AppUtils.getFrameDpInt(1));
        //禁用
        GradientDrawable disableCornerRectDrawable = DrawableFactory.createRoundRect(this, disableText, AppUtils.getFrameDpInt(1));

        ViewCompat.setBackground(sendButton, DrawableFactory.createEnabledSelector(disableCornerRectDrawable, enableCornerRectDrawable));
        int enableTextColor = ColorStateUtils.withAlpha(Color.WHITE, 0.7f);
        int disableTextColor = Color.WHITE;
        sendButton.setTextColor(ColorStateUtils.enabledColors(enableTextColor, disableTextColor));
        // Starts disabled because the input starts empty.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(navigationClickListener);

        smileyToggle = findViewById(R.id.chat_img_type_selected);
        smileyToggle.setOnClickListener(navigationClickListener);

        smileyView = findViewById(R.id.smileyView);
        // The smiley panel inserts into inputEdit, opens on tab 1 and starts hidden.
        smileyView.setParam(inputEdit);
        smileyView.selectTab(1);
        smileyView.setShow(false);
    }

    /**
     * Only redraws the list, so changes made to entries in place, such as sendSuccess set to -1 by
     * a resend, become visible.
     */
    @Override
    public void showLoading() {
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    protected MessageContract.IReplyPresenter createPresenter() {
        return new MessageChatPresenter(this);
    }

    /**
     * Scrolls to the last row only when there are at least two entries; a single entry leaves the
     * scroll position as it is.
     */
    @Override
    public void showEntries(List<Entry> rawObjects) {
        messageAdapter.setDataArray(rawObjects);
        messageAdapter.notifyDataSetChanged();
        if (rawObjects.size() > 1) {
            messageList.setSelection(rawObjects.size() - 1);
        }

        // The flag is cleared even when the list is empty. After that, only the first entry is
        // checked: type 103 with a positive msgId_s enables load-more, type 104 disables it.
        if (pendingNotice) {
            pendingNotice = false;
            if (rawObjects.size() <= 0) {
                return;
            }

            Entry firstEntry = rawObjects.get(0);
            if (firstEntry == null) {
                return;
            }

            MsgTransform transform = firstEntry.msgTrans;
            if (transform == null) {
                return;
            }

            if (transform.messageType == 103 && firstEntry.msgId_s > 0) {
                setLoadMoreEnabled(true);
            }

            if (transform.messageType == 104) {
                setLoadMoreEnabled(false);
            }
        }
    }

    /**
     * A red dot stays only when the server marked the item and no hide key was stored for its
     * name.
     */
    @Override
    public void showHostProblem(ProtocolData.GetHostProblemResponse response) {
        // 点击过的快捷提问不再显示红点
        for (ProtocolData.HotProblemRepInfo hotProblemRepInfo : response.problemList) {
            boolean isShowRed = MmkvHelper.getDefault().getBoolean(hideSmsQuickTipKey + hotProblemRepInfo.name, false) ? false : hotProblemRepInfo.isRedNotice;
            hotProblemRepInfo.isRedNotice = isShowRed;
        }
        quickTipAdapter.setDataArray(response.problemList);
    }

    protected void removeLoadMoreHeader() {
        if (hasLoadMoreHeader()) {
            messageList.removeHeaderView(loadMoreHeader);
        }
    }

    /**
     * The caller gets newEntry back only if its timestamp is later than item's; a null item counts
     * as time 0, so any newEntry with a positive ts_long is returned. The activity always
     * finishes.
     */
    @Override
    public void replaceItem(Entry item, Entry newEntry) {
        long originalTime = 0;
        if (item != null) {
            originalTime = item.ts_long;
        }

        if (newEntry != null && newEntry.ts_long > originalTime) {
            Intent data = new Intent();
            data.putExtra("lastSendEntry", newEntry);
            data.putExtra("exit", true);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    /**
     * Any header counts as the load-more header.
     */
    protected boolean hasLoadMoreHeader() {
        return messageList != null && messageList.getHeaderViewsCount() > 0;
    }

    /**
     * Points the smiley panel at the field that last had focus so chosen smileys go there; the
     * panel itself is shown by showSmileyRunnable.
     */
    public void showSmileyPanel() {
        if (focusedEditText == null)
            focusedEditText = inputEdit;

        smileyView.switchEditText(focusedEditText);
    }

    /**
     * Only hides the close-service view; a footer added earlier stays in place.
     */
    @Override
    public void hideLoading() {
        setLoadMoreEnabled(false);
    }

    /**
     * Adds the header only when none exists and no adapter has been set on the list yet.
     */
    protected void addLoadMoreHeader() {
        if (!hasLoadMoreHeader()) {
            if (messageList.getAdapter() == null) {
                messageList.addHeaderView(loadMoreHeader);
            }
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean enable) {
        // The close-service view is shown exactly when enable is true. Disabling leaves the footer
        // attached; enabling removes it first, catching any exception, then adds it again.
        closeServiceView.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            if (footerView == null) {
                footerView = new View(SamsDetailActivity.this);
            }
            try {
                messageList.removeFooterView(footerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int minimumHeight = AppUtils.getFrameDpInt(30);
            footerView.setMinimumHeight(minimumHeight);
            messageList.addFooterView(footerView);
        }
    }

    /**
     * uid 112056314 always gets empty right text, whatever the vote state. Otherwise voted shows
     * the delete text, and not voted shows the help text for uid 37535164 and the add text for
     * every other uid.
     */
    @Override
    public void showVoteState(Entry entry, boolean voted) {
        if ("112056314".equalsIgnoreCase(entry.uid)) {
            navigationBar.setRightText("");
        } else if (voted) {
            navigationBar.setRightText(getString(R.string.delete_from_blank));
        } else {
            if ("37535164".equalsIgnoreCase(entry.uid)) {
                navigationBar.setRightText(getString(R.string.help));
            } else {
                navigationBar.setRightText(getString(R.string.add_to_blank));
            }
        }
    }

    @Override
    public void updateVote(Entry blackCmd, Entry selection, boolean isAdded) {
        // A null nickname becomes empty. Names over 20 characters keep 17 and gain "...", e.g. a
        // 25-character name becomes 20 characters. An empty name for uid 37535164 uses the
        // name_xiaoan string.
        String rawName = blackCmd.nickName;
        if (rawName == null) {
            rawName = "";
        }
        if (rawName.length() > 20)
            rawName = rawName.substring(0, 17) + "...";
        else if (TextUtils.isEmpty(rawName)
                && "37535164".equalsIgnoreCase(blackCmd.uid))
            rawName = getString(R.string.name_xiaoan);
        navigationBar.setTitle(rawName);

        boolean isOfficial = "37535164".equalsIgnoreCase(blackCmd.uid);

        if (isOfficial) {
            String hint = getResources().getString(R.string.official_hint);
            SpannableString spannableString = new SpannableString(hint);
            // The hint is sized to 13dp, because the second argument of AbsoluteSizeSpan marks the
            // size as dip.
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(13, true);
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputEdit.setHint(new SpannedString(spannableString));
        }
        // 仅官方账号显示快捷提问
        quickTipsView.setVisibility(isOfficial ? View.VISIBLE : View.GONE);
        showVoteState(blackCmd, isAdded);

        // Conversations with uid "0" or 112056314 hide the whole input panel; any other uid shows
        // it.
        if ("0".equals(blackCmd.uid)
                || "112056314".equalsIgnoreCase(blackCmd.uid)) {
            bottomPanel.setVisibility(View.GONE);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
        }

        // The help-info view only gets a click listener for uid 37535164.
        if (blackCmd != null && isOfficial) {
            helpInfoView.setOnClickListener(navigationClickListener);
        }

        messageAdapter.setSelectedEntry(selection);
    }

    @Override
    public void onKeyboardShown() {
        inputFocusPending = false;
    }

    @Override
    public void showTab(int page) {
        // The page value is used as a string resource id and shown as a long toast.
        ToastHelper.queueLongRes(page);
    }

    @Override
    public void showEmpty() {
        Intent intent = new Intent(SamsDetailActivity.this, ShowInfoBrowserActivity.class);
        // Tells addBaseParatoUrl whether the feedback URL already contains a "?".
        boolean bContion = AppConfig.feedbackUrl.contains("?");
        String url = NetWriter.addBaseParatoUrl(AppConfig.feedbackUrl, bContion);
        intent.putExtra("code_visit_url", url);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // When the screen was opened from a push message, finishing also launches the main screen.
        super.finish();
        hideWaiting();
        if (fromRabbitMq) {
            AppUtils.launchMain(this, true);
        }
    }

    @Override
    public void showError(int position) {
        // Scrolls the list so the row at the given position is selected.
        messageList.setSelection(position);
    }

    @Override
    public void onError(String message) {
        getPresenter().showMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results reach the image picker; cancelled picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // An open smiley panel is closed first, and only a second back press leaves.
        if (smileyView.isSmileyVisible()) {
            smileyView.setShow(false);
            return;
        }
        super.onBackPressed();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close-service view asks the presenter to load replies; the image-pick view opens the
        // album/camera choice dialog.
        if (id == R.id.close_service) {
            getPresenter().loadReplies();
        } else if (id == R.id.image_pick) {
            PhotoChoiceDialog photoChoiceDialog = new PhotoChoiceDialog(v.getContext(), ResourceUtil.getString(R.string.title_send_picture));
            photoChoiceDialog.show();
            photoChoiceDialog.setOnChoiceListener(new PhotoChoiceDialog.OnChoiceListener() {
                @Override
                public void onChoice(int type) {
                    if (type == PhotoChoiceDialog.RESULT_ALBUM) {
                        //图库
                        imagePicker.openGallery();
                        cameraRequested = false;
                    }
                    if (type == PhotoChoiceDialog.RESULT_PHOTO) {
                        //拍照
                        //检查是否有相机权限
                        requestPermission(new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                            @Override
                            public void onPermissionGranted(String[] permissions) {
                                //进入拍照
                                imagePicker.openCamera();
                            }

                            @Override
                            public void onPermissionDenied(String[] permissions) {

                            }
                        });
                        cameraRequested = true;
                    }
                    // The dialog closes after any choice, including one that is neither album nor
                    // camera.
                    photoChoiceDialog.dismiss();
                }
            });
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On one device model the keyboard starts hidden and the window pans instead of resizing.
        if (Build.MODEL.equalsIgnoreCase("MX4")) {
            getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        if (!UserSession.isLoggedIn()) {
            // finish() does not return from onCreate, so the setup below still runs for a user who
            // is not logged in.
            finish();
        }

        setContentView(R.layout.usergrade_smsdetail_layout);

        softKeyboardHelper = new SoftKeyboardListener(this);
        softKeyboardHelper.setCallback(this);

        bugWorkaround = AndroidBug5497Workaround.assistActivity(this);

        SharedPreferences sharedPreferences = getSharedPreferences("CHAT_REFRESH", Context.MODE_PRIVATE);
        // commit() writes the flag synchronously, before the screen is built.
        sharedPreferences.edit().putBoolean("CHAT_REFRESH", true).commit();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromRabbitMq = bundle.getBoolean("isFromRabbitMq", false);
        }

        // initView must come before initData, which uses the views it finds.
        initView();
        initData();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the push notification posted under MSG_NOTIFY_ID now that the conversation is
        // open.
        notificationManager.cancel(PushManager.MSG_NOTIFY_ID);

        PushManager.getInstance(this).addListener(this);

        // 标记消息界面已打开
        ApplicationInit.messageScreenOpen = true;
        if (!ApplicationInit.refreshDisabled) {
            refreshTimer = new Timer();
            // Runs on the Timer thread straight away and then every 20000 ms (20 s). The shared
            // loading flag is set before pullMessages so a tick is skipped while a pull is still
            // marked as running; this code never clears the flag.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 正在拉取时不重复拉取
                    if (!PushManager.getInstance(ApplicationInit.appContext).loading) {
                        PushManager.getInstance(ApplicationInit.appContext).loading = true;
                        PushManager.getInstance(ApplicationInit.appContext).pullMessages();
                    }
                }
            }, 0, 20000);
        }

        // The close-service view starts hidden until a type 103 message enables it.
        setLoadMoreEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from PushManager first so no more message callbacks arrive during teardown.
        PushManager.getInstance(this).removeListener(this);

        if (bugWorkaround != null) bugWorkaround.clear();
        if (softKeyboardHelper != null) softKeyboardHelper.stop();

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        ApplicationInit.messageScreenOpen = false;

        // Releases the drawable puller's holder cache and resources, destroys it and drops the
        // reference so later calls see null.
        if (drawablePullover != null) {
            drawablePullover.releaseHolderCache();
            drawablePullover.releaseResource();
            drawablePullover.destroy();
            drawablePullover = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here, unless the smiley panel is open, and goes to the presenter's
            // loadMore, with the keyboard closed afterwards.
            case KeyEvent.KEYCODE_BACK:
                if (smileyView.isSmileyVisible()) {
                    break;
                }
                // Sends Back to the presenter's loadMore instead of the default back handling.
                getPresenter().loadMore();
                hideInputKeyboard();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewMessageReceive(final ProtocolData.MsgInfo msgInfo, final boolean fromRabbitMq) {
        // handleNewMessage changes views, so the callback is moved onto the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleNewMessage(msgInfo, fromRabbitMq);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideInputKeyboard();
        hideSmileyPanel();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the image picker's state before the framework restores view state.
        imagePicker.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the image picker's state together with the activity's instance state.
        imagePicker.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Avatar taps are debounced and require a logged-in user; entries with an empty uid and the
     * two uids 37535164 and 112056314 are ignored, and any other uid goes to the presenter's
     * onTagSelected.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (!AppUtils.isFrameEnabled(v.hashCode(), clickIntervalMs)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            Object tag = v.getTag(R.id.style_click_wrap_data);

            Entry entry = (Entry) tag;

            if (!NdActionDispatcher.ensureLoggedIn(SamsDetailActivity.this)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (TextUtils.isEmpty(entry.uid)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            //官方账号不处理

            if ("37535164".equals(entry.uid)
                    || "112056314".equals(entry.uid)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            getPresenter().onTagSelected(entry.uid);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private Runnable pendingEntryRunnable = null;

    /**
     * Used by inputEdit and passed to the adapter. On gaining focus it posts a focus restore 500
     * ms later, replacing any pending one, that moves the cursor to the end of an EditText, and
     * records the field as focusedEditText for the smiley panel.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            if (hasFocus) {
                if (pendingFocusRunnable != null && messageList != null) {
                    messageList.removeCallbacks(pendingFocusRunnable);
                }

                pendingFocusRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (v == null) {
                            return;
                        }
                        v.requestFocus();
                        // 重新设置EditText光标
                        if (v instanceof EditText) {
                            ((EditText) v).setSelection(((EditText) v).getText().length());
                        }
                    }
                };

                if (messageList != null) {
                    messageList.postDelayed(pendingFocusRunnable, 500);
                }

                if (v instanceof EditText) {
                    focusedEditText = (EditText) v;
                }
            }
        }
    };

    /**
     * The right navigation button calls submitComment; its label comes from showVoteState.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            getPresenter().submitComment();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops with the first row visible, the presenter's cancel is called.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (messageList != null
                        && messageList.getFirstVisiblePosition() == 0) {
                    // 获取数据

                    getPresenter().cancel();

                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Copies the long-pressed message: without msgTrans it copies msg, for types 1 and 2
     * msgTrans.content, for any other type msg. It stores the copy time in milliseconds under
     * "lastcliptime" and shows a toast; it returns false only when no entry was ever long-pressed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof Entry) {
                longPressedEntry = (Entry) tag;
            }
            if (longPressedEntry == null) {
                return false;
            }

            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
            String copyContent = (longPressedEntry.msgTrans == null) ? longPressedEntry.msg
                    : (longPressedEntry.msgTrans.messageType == 1)
                    ? longPressedEntry.msgTrans.content : (longPressedEntry.msgTrans.messageType == 2 ?
                    longPressedEntry.msgTrans.content : longPressedEntry.msg);

            clipboardManager.setText(copyContent);
            MmkvHelper.getDefault().putLong("lastcliptime", Calendar
                    .getInstance().getTimeInMillis());
            ToastHelper.queueLongText(getResources().getString(
                    R.string.hint_copied_to_clipboard));
            return true;
        }
    };

    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Reads the plain tag first and falls back to the style_click_wrap_data tag.
            Object tag = v.getTag();

            if (tag == null) {
                tag = v.getTag(R.id.style_click_wrap_data);
            }

            // A tap whose tag is not an Entry acts as a background tap and closes the keyboard and
            // the smiley panel.
            if (tag == null || !(tag instanceof Entry)) {
                hideInputKeyboard();
                hideSmileyPanel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            Entry entry = (Entry) tag;

            if (entry.msgTrans == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            switch (entry.msgTrans.messageType) {
                case 1:
                // Types 1, 2 and 105 all dispatch linkUrl through NdActionDispatcher with the last
                // argument true.
                case 2: {
                    NdActionDispatcher.create(SamsDetailActivity.this).dispatch(null, entry.msgTrans.linkUrl, null, null, true);
                    break;
                }
                // Type 100 rows route the help and no_help buttons to toggleHelp; any other
                // view in the row runs linkUrl. Types not listed do nothing.
                case 100:
                    int id = v.getId();
                    if (id == R.id.help) {
                        getPresenter().toggleHelp(entry, true);
                    } else if (id == R.id.no_help) {
                        getPresenter().toggleHelp(entry, false);
                    } else {
                        NdActionDispatcher.create(SamsDetailActivity.this).dispatch(null, entry.msgTrans.linkUrl, null, null, true);
                    }
                    break;
                case 105: {
                    NdActionDispatcher.create(SamsDetailActivity.this).dispatch(null, entry.msgTrans.linkUrl, null, null, true);
                    break;
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The left-area check runs before the debounce, so leaving through the navigation bar is never
     * dropped as a repeat click.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            //优先顺序
            if (navigationBar != null && navigationBar.isViewInLeftArea(v)) {
                getPresenter().loadMore();
                hideInputKeyboard();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (!AppUtils.isFrameEnabled(v.hashCode(), clickIntervalMs)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            int id = v.getId();
            if (id == R.id.btn_send_1) {
                // Text is trimmed before checking: empty gives a toast, more than 1000 characters
                // gives the over-range toast (1001 is rejected, 1000 is sent), anything else is
                // sent and the field is cleared.
                String text = inputEdit.getText().toString().trim();

                if (TextUtils.isEmpty(text)) {
                    ToastHelper.queueLongRes(R.string.usergrade_sms_send_empty);
                } else if (text.length() > 1000) {
                    ToastHelper.showShortFormatRes(R.string.submitOverRange, 1000);
                } else {
                    getPresenter().showMessage(text);

                    inputEdit.setText("");
                }
            } else if (id == R.id.sms_edit) {
                // Tapping the input field closes an open smiley panel and resets the toggle icon.
                if (smileyView.isSmileyVisible()) {
                    smileyToggle.setImageResource(R.drawable.icon_smiley_catch);
                    smileyView.setShow(false);
                }

            } else if (id == R.id.chat_img_type_selected) {
                // The toggle switches between panel and keyboard: from panel to keyboard it asks
                // for focus and hides the panel; from keyboard to panel it hides the keyboard,
                // points the panel at the focused field and shows it 100 ms later.
                if (smileyView.isSmileyVisible()) {
                    smileyToggle.setImageResource(R.drawable.icon_smiley_catch);
                    showKeyboardForInput();
                    smileyView.setShow(false);
                } else {
                    smileyToggle.setImageResource(R.drawable.icon_key_catch);
                    hideInputKeyboard();
                    showSmileyPanel();
                    v.removeCallbacks(showSmileyRunnable);
                    v.postDelayed(showSmileyRunnable, 100);
                }
            } else if (id == R.id.tv_help_info) {
                showEmpty();
                // 点击反馈菜单跳转到反馈界面
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Null until a field gains focus; showKeyboardForInput and showSmileyPanel fall back to
     * inputEdit.
     */
    private EditText focusedEditText = null;

    /**
     * Resend is debounced and needs checkNetwork to return 0. Setting sendSuccess to -1 before
     * calling updateContent makes a second tap on the same entry return early; without network a
     * failure message is shown instead.
     */
    private OnClickListener resendClickListener = new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (!AppUtils.isFrameEnabled(v.hashCode(), clickIntervalMs)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            Object tag = v.getTag(R.id.style_click_wrap_data);
            Entry entry = (Entry) tag;

            if (entry == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            int netResult = NetDataManager.checkNetwork(DataSourceType.QT);

            if (netResult == 0) {
                if (entry.sendSuccess == -1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                entry.sendSuccess = -1;
                // Redraws the list so the entry's new send state shows before the presenter
                // answers.
                showLoading();

                getPresenter().updateContent(entry.uid, entry);
            } else {
                showMessage(ResourceUtil.getString(R.string.send_no_net_fail_tip));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onKeyboardHidden() {
        // Marks the keyboard as closed so hideInputKeyboard skips its hide call, and closes the
        // smiley panel if its view is currently shown.
        inputFocusPending = true;
        if (smileyView.isShown()) {
            smileyToggle.setImageResource(R.drawable.icon_smiley_catch);
            smileyView.setShow(false);
        }
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        // Returns false to the base activity's fling-exit check.
        return false;
    }
}
