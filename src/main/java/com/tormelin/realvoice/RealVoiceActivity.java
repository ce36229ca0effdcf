/*
 * Runs the audio-book player screen. It reads a book id, chapter and boolean flag from the intent,
 * starts and binds VoiceManagerService with them, and then fills the UI from
 * PlayerControl.PlayerListener callbacks, while taps on play, next, previous, the seek bar,
 * quality and sleep-timer options go back to the bound PlayerControl. Request 111 loads extra book
 * info (reward rank, comment count, share and comment links, jump icons), and request 3013 is sent
 * once the service connects. The waiting view is hidden once both the first state callback and the
 * 111 reply have counted down loadLatch. Actions on a mobile network can first show a wifi dialog,
 * whose callback is kept in pendingWifiCallback so an activity result can resume it.
 */
package com.tormelin.realvoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.AppConfig;
import com.tormelin.Analytics;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.ShareReporter;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.bookread.text.ChapterRewardDialog2;
import com.tormelin.bookread.text.DeatilRewardActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.common.ServiceHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.bitmaps.BitmapProcessor;
import com.tormelin.common.bitmaps.BlurProcessor;
import com.tormelin.common.bitmaps.RegionCropProcessor;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.url.UnionProxyViewActivity;
import com.tormelin.download.url.UrlProxyManager;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.voiceBuy.VoiceBuyActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.os.ViewUtils;
import com.tormelin.pay.MoneyNavigator;
import com.tormelin.realvoice.service.BookInfo;
import com.tormelin.realvoice.service.ChapterVoice;
import com.tormelin.realvoice.service.PlayerControl;
import com.tormelin.realvoice.service.VoiceManagerService;
import com.tormelin.realvoice.service.VoiceServiceConnection;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.share.ShareInfo;
import com.tormelin.share.ShareListener;
import com.tormelin.skin.SkinManager;
import com.tormelin.util.ActivityUtils;
import com.syreno.imageviewlib.roundimageview.newview.RoundImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class RealVoiceActivity extends BaseActivity implements OnClickListener {
    /**
     * Answers false to the base class's fling-exit query.
     */
    @Override
    public boolean onFlingExitExcute() {
        return false;
    }

    // the waiting view is hidden once both the book state and the extra book info have arrived
    private CountDownLatch loadLatch = new CountDownLatch(2);

    /**
     * countDown on a latch already at zero does nothing and getCount stays 0, so every later call
     * hides the waiting view again. Example: the state callback takes the count from 2 to 1, then
     * the 111 reply takes it to 0 and hideWaiting runs.
     */
    private void onLoadStepDone() {
        loadLatch.countDown();
        if (loadLatch.getCount() == 0) {
            hideWaiting();
        }
    }

    private View downloadView;
    private View shareView;
    private View commentView;
    private View commentNumView;
    /**
     * Filled by applyBookExtraInfo from the 111 reply and read by the share click; it stays null
     * until that reply succeeds.
     */
    private String shareLink;
    /**
     * Filled from the 111 reply; the comment click opens it only when it is non-empty.
     */
    private String commentLink;
    private View otherReadWayView;
    private LinearLayout otherWayGroup;
    private View rankGroupView;
    /**
     * Set from HasUpdateRemind == 1 in the 111 reply. It is read only when the menu popup is first
     * built, because the popup is cached afterwards.
     */
    private boolean hasUpdateRemind;

    /**
     * Drop-down menu from the navigation bar holding an update-reminder toggle and a free-data
     * entry. It is focusable and outside-touchable, with an empty BitmapDrawable background so
     * touches outside the popup can dismiss it.
     */
    static class VoiceMenuPopup extends PopupWindow {
        View freeDataView;
        String bookIdValue;
        boolean hasUpdate;

        public VoiceMenuPopup(Context context, String bookId, boolean hasUpdate) {
            super(context);

            // Removes every "_RL" occurrence so the id sent in request 70006 carries no suffix.
            bookIdValue = bookId.replace(realVoiceSuffix, "");
            this.hasUpdate = hasUpdate;
            View menuView = LayoutInflater.from(context).inflate(R.layout.voice_menu_layout, null);
            setContentView(menuView);
            setFocusable(true);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setAnimationStyle(R.style.popwin_bottom_anim);
            setBackgroundDrawable(new BitmapDrawable());
            setOutsideTouchable(true);

            View updateView = menuView.findViewById(R.id.update);
            updateView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    toggleUpdateRemind(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The initial selection shows the value passed in; after that, the popup's own
            // hasUpdate flips only on a successful toggle.
            updateView.setSelected(this.hasUpdate);

            freeDataView = menuView.findViewById(R.id.free_mobile_data);
            freeDataView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The activity is resolved from the clicked view and may be null, in which
                    // case nothing opens. The popup is dismissed either way.
                    Activity activity = ActivityUtils.getActivity(v);
                    if (null != activity) {
                        UnionProxyViewActivity.startUnionProxy(activity);
                    }

                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            refreshFreeDataState();
        }

        /**
         * StateType is 0 when the reminder is currently on and 1 when it is off, so each call asks
         * for the opposite state. Example: hasUpdate true sends StateType 0; a reply with
         * resultState 10000 sets hasUpdate false, clears the view's selection and shows
         * menu_update_tip2. Any other result, or a network error, leaves the state as it was and
         * shows the error toast.
         */
        public void toggleUpdateRemind(final View view) {
            int stateType = hasUpdate ? 0 : 1;
            NetWriter writer = new NetWriter();
            writer.append("BookIDS", bookIdValue);
            writer.append("StateType", stateType);

            String url = writer.url(70006);
            NetDataManager dataManager = new NetDataManager();
            dataManager
                    .submitPullIfExpired(DataSourceType.ACT, 70006, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
                        @Override
                        public void onPulled(int reqId, ProtocolData.BaseResponse data, DataResult resultSource) {
                            // 10000 is the success code checked in every reply handler in this
                            // class.
                            if (data.resultState == 10000) {
                                hasUpdate = !hasUpdate;
                                if (null != view) {
                                    view.setSelected(hasUpdate);
                                }

                                if (hasUpdate) {
                                    ToastHelper.queueShortRes(R.string.menu_update_tip);
                                } else {
                                    ToastHelper.queueShortRes(R.string.menu_update_tip2);
                                }
                            } else {
                                ToastHelper.queueShortRes(R.string.notify_me_by_new_chapter_error);
                            }
                        }

                        @Override
                        public void onError(int reqId, int errCode, DataResult errResult) {
                            ToastHelper.queueShortRes(R.string.notify_me_by_new_chapter_error);
                        }

                        @Override
                        public void onException(int reqId, int exceptionCode, DataResult source, Throwable ex) {
                            // Exceptions go to the shared helper rather than showing a toast here.
                            DataListenerHelper.notifyException(this, reqId, exceptionCode, source, ex);
                        }
                    }, true);
        }

        /**
         * Runs on every menu open, because the popup is reused and the proxy state can change
         * between opens. The entry is hidden when the proxy is not enabled, and it is shown
         * selected when an order exists.
         */
        public void refreshFreeDataState() {
            freeDataView.setVisibility(UrlProxyManager.getInstance().isEnabled() ? View.VISIBLE : View.GONE);
            freeDataView.setSelected(UrlProxyManager.getInstance().hasOrder());
        }
    }

    /**
     * Wraps one of the three reward-rank item views and shows its avatar as a circle with a 1 px
     * white border.
     */
    static class RankViewHolder {
        View rankItemView;
        RoundImageView headImage;
        IDrawablePullover imagePuller;
        View rankBadge;

        public RankViewHolder(View rankItemView) {
            imagePuller = DrawablePulloverHolder.getPuller();
            headImage = rankItemView.findViewById(R.id.img_head);
            headImage.setCircle(true);
            headImage.setBorderWidth(1);
            headImage.setBorderColor(headImage.getContext().getResources().getColor(R.color.white));
            rankBadge = rankItemView.findViewById(R.id.rank);
            this.rankItemView = rankItemView;
        }

        /**
         * Rank 1 and rank 2 get their own badges; any other value, including 3, falls through to
         * the third badge.
         */
        public void bindRank(String headImageUrl, int rank) {
            imagePuller.pullForImageView(headImageUrl, R.drawable.default_avatar, headImage);

            if (1 == rank) {
                rankBadge.setBackgroundResource(R.drawable.voice_rank_1);
            } else if (2 == rank) {
                rankBadge.setBackgroundResource(R.drawable.voice_rank_2);
            } else {
                rankBadge.setBackgroundResource(R.drawable.voice_rank_3);
            }
        }
    }

    /**
     * Built in initView; indices 0 to 2 hold the views for ranks 1 to 3.
     */
    RankViewHolder[] rankViews;
    NetDataManager dataFetcher;
    IDrawablePullover imagePuller;

    /**
     * Request code for VoiceBuyActivity. A RESULT_OK reply reopens the chapter list through
     * contentImage.
     */
    public static final int REQUEST_VOICE_BUY = 100;
    public static final String CONTENT_BUY_EXTRA = "content_2_buy";
    /**
     * Minimum gap in ms between accepted clicks on the same view id, passed to
     * AppUtils.isFrameEnabled in onClick.
     */
    private final int clickInterval = 1 * 1000;
    TextView voicePreView;
    TextView startView;
    TextView voiceNextView;
    /**
     * Null until onServiceConnected assigns it, so click paths check it before use.
     */
    PlayerControl voiceService;
    VoiceServiceConnection serviceConnection;
    private Dialog wifiDialog;
    /**
     * Callback of the most recent wifi dialog. onActivityResult runs it for request 313179085 on
     * RESULT_OK, then clears it.
     */
    private RealVoiceDialogs.DialogCallback pendingWifiCallback;
    /**
     * Result of bindService; unbindVoiceService acts only when this is true.
     */
    private boolean serviceBound;

    /**
     * The in-memory bookId never carries this suffix. It is appended again for bookshelf ids,
     * network-state keys and the wifi dialog, for example "123" becomes "123_RL".
     */
    public static String realVoiceSuffix = "_RL";
    public static String bookIdExtra = "realvoicebookid";
    public static String chapterIndexExtra = "chapterIndex";
    public static String bookNameExtra = "bookname";
    public static String bookCoverExtra = "bookcover";
    public static String authorExtra = "author";
    public static String ximalayaExtra = "ximalaya";
    public static String fromIdExtra = "from_id";
    public static String chaptExtra = "chapt";

    VoiceMenuPopup voiceMenu;
    BookshelfManager.BookshelfItem bookshelfInfo;

    public static final int REQUEST_CHAPTER_SELECT = 334;

    public static final int clockOptionCount = 5;

    /**
     * Sends request 111 for the unsuffixed id and shows the waiting view if it is not already up.
     * It also runs again after a successful reward. By then the latch is already at zero, so the
     * reply's onLoadStepDone hides the waiting view shown here straight away.
     */
    public void requestBookExtraInfo() {
        String realBookid = bookId.replace(RealVoiceActivity.realVoiceSuffix, "");
        if (TextUtils.isEmpty(realBookid)) {
            return;
        }

        if (!isWaiting()) {
            showWaiting(0);
        }

        NetWriter writer = new NetWriter();
        writer.append("BookId", realBookid);
        String url = writer.url(111);

        dataFetcher.submitPullIfExpired(DataSourceType.ACT, 111, url, ProtocolData.Response_111.class, null, null,
                new DataListener<ProtocolData.Response_111>() {

                    @Override
                    public void onPulled(int reqId, ProtocolData.Response_111 respone, DataResult resultSource) {
                        // On success the reply fills rank, comment and link views; otherwise only
                        // a non-empty server message is shown. Both branches count the load step
                        // down so the waiting view can go.
                        if (respone.resultState == 10000) {
                            applyBookExtraInfo(respone);
                        } else {
                            if (!TextUtils.isEmpty(respone.errMsg)) {
                                ToastHelper.queueShortText(respone.errMsg);
                            }
                        }
                        onLoadStepDone();
                    }

                    @Override
                    public void onError(int reqId, int errCode, DataResult errResult) {
                        // A network failure also counts down, so the screen is not stuck waiting
                        // on this request.
                        onLoadStepDone();
                        ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
                    }

                    @Override
                    public void onException(int reqId, int exceptionCode, DataResult source, Throwable ex) {
                        DataListenerHelper.notifyException(this, reqId, exceptionCode, source, ex);
                    }
                }, true);
    }

    /**
     * Sends request 3013 for the unsuffixed id with no listener, so its reply is not used in this
     * class.
     */
    private void requestBookDetail() {
        NetWriter writer = new NetWriter();
        writer.append("BookId", bookId);
        String url = writer.url(3013);
        dataFetcher.submitPullIfExpired(DataSourceType.ACT, 3013, url, ProtocolData.BaseResponse.class, null, null, null, true);
    }

    /**
     * An empty id is ignored and the field keeps its old value. replaceAll takes a regular
     * expression, but "_RL" has no special characters, so it matches literally.
     */
    public void setBookId(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        bookId = bookId.replaceAll(realVoiceSuffix, "");
        this.bookId = bookId;
    }

    /**
     * Makes two pulls from the same cover URL. The first sets bookCoverView's background, with an
     * overlay image when goTextView carries a to-read URL. The second crops, blurs, tints and
     * fades the cover in as the page background. goTextView's tag must be set before this runs,
     * which onStateChanged does.
     */
    public void loadBookCover(String bookCover) {
        imagePuller.pullForViewBg(bookCover, R.drawable.default_detail_book_bg,
                0, 0, 0, bookCoverView);
        if (goTextView.getTag() != null)
            bookCoverView.setImageResource(R.drawable.voice_book_cover_selector);

        imagePuller.pullDrawable(this, bookCover, BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT), null, new BitmapProcessor() {

            @Override
            public Bitmap process(Bitmap source) {
                // The crop keeps the screen's aspect ratio. It is 70% of the source height, starts
                // 30% from the top, and is shifted in x by the screen margin's share of the screen
                // width. Example: a 1080×1920 screen gives r = 0.5625; a 300×400 cover gives
                // bHeight 280, bWidth 157, moveR = 390/1080 ≈ 0.361 and beginX 108, so the crop
                // runs over x 108–265 and y 120–400.
                int[] metrics = AppUtils.getScreenSizeCached();
                float r = metrics[0] / ((float) metrics[1]);
                int bHeight = source.getHeight() * 7 / 10;
                int bWidth = (int) (bHeight * r);
                float moveR = ((metrics[0] - source.getWidth()) / 2.0f) / ((float) metrics[0]);
                int beginX = (int) (source.getWidth() * moveR);
                Bitmap result = null;
                // Any exception from the crop or the blur returns the unprocessed source, so a
                // background is still produced.
                try {
                    result = new RegionCropProcessor(beginX, source.getHeight() * 3 / 10, bWidth,
                            bHeight).process(source);
                    result = new BlurProcessor(100, true).process(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = source;
                }

                return result;

            }
        }, new IDrawablePullover.PullCallbackAdapter() {

            // The drawable starts at alpha 0 and is tinted with MULTIPLY by 0xCC, which scales
            // each channel by 204/255 = 0.8. The listener registered on c.f.a.q copies each value
            // N() returns into the drawable's alpha, with d0 given the range 0 to 255.
            private void process(final Drawable drawable) {
                drawable.setAlpha(0);
                int tintColor = 0xFFCCCCCC;
                drawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
                ViewUtils.setBackground(mainBgView, drawable);
                c.f.a.q alphaChange = c.f.a.q.d0(0, 255);
                alphaChange.F(new c.f.a.q.g() {
                    @Override
                    public void onAnimationUpdate(c.f.a.q animation) {
                        int alphaCount = (Integer) animation.N();
                        drawable.setAlpha(alphaCount);
                    }
                });
                alphaChange.r();

                // Only when no bookshelf entry is known, the service gets postRefresh with 3 × 60
                // × 1000 = 180000.
                if (bookshelfInfo == null) {
                    if (voiceService != null) {
                        voiceService.postRefresh(3 * 60 * 1000);
                    }
                }
            }

            @Override
            public void onExtraResult(String extra, int resType, String message) {
                // When the pull ends with an extra result instead of a bitmap, the default
                // background goes through the same tint and fade.
                Drawable drawable = getResources().getDrawable(R.drawable.default_detail_book_bg);
                process(drawable);
            }

            @Override
            public void onBitmapLoaded(int id, Bitmap target, String extra) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), target);
                process(drawable);
            }

        });
    }

    @NonNull
    private Bundle startVoiceService() {
        Bundle bundle = new Bundle();
        bundle.putString(bookIdExtra, bookId);
        bundle.putBoolean(ximalayaExtra, ximalaya);
        String fromId = getIntent().getStringExtra(fromIdExtra);
        bundle.putString(fromIdExtra, fromId);
        bundle.putString(chaptExtra, chapterId);

        Intent intent = new Intent(this, VoiceManagerService.class);
        intent.putExtras(bundle);
        startService(intent);
        return bundle;
    }

    /**
     * A field changes only when its key is present, so an intent without a key keeps the earlier
     * value. This runs from onCreate and again from onNewIntent.
     */
    private void readIntent(Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            if (data.containsKey(bookIdExtra)) {
                // The raw extra is assigned before setBookId, so an empty or null extra still
                // overwrites bookId. setBookId then strips the suffix only from a non-empty value.
                bookId = intent.getStringExtra(bookIdExtra);
                setBookId(bookId);
            }
        }

        if (data != null) {
            if (data.containsKey(ximalayaExtra)) {
                ximalaya = intent.getBooleanExtra(ximalayaExtra, false);
            }
        }

        if (data != null && data.containsKey(chaptExtra)) {
            chapterId = intent.getStringExtra(chaptExtra);
        }

        // The flag is written to a static field in RealVoiceDialogs, so it affects every later
        // dialog call, not just this screen's.
        RealVoiceDialogs.mobileDataAlertSuppressed = ximalaya;
    }


    public void hideClockPanel() {
        clockView.setVisibility(View.GONE);
    }

    /**
     * When the book has a bookshelf entry, its time is updated and the screen closes. Otherwise a
     * dialog asks whether to add the book. Cancel clears the service's listeners and closes. Join
     * calls postRefresh(0) and closes.
     */
    @Override
    public void finish() {
        if (bookshelfInfo == null) {
            // A missing entry is looked up again, because neither onShelfItemCreated nor the
            // service connection may have supplied one.
            bookshelfInfo = BookshelfManager.findItem(bookId + realVoiceSuffix, ximalaya);
        }

        if (bookshelfInfo != null) {
            if (bookshelfInfo != null) {
                BookshelfManager.updateTime(System.currentTimeMillis(), getDBBookId(),
                        bookshelfInfo.path);
            }

            AppUtils.addBookFlag(AppUtils.ShelfType.BookShelf);
            superFinish();
        } else {
            CustomDialog dialog = new CustomDialog(this, R.string.hite_humoral, R.string.hint_exit_bookshelf_tip,
                    R.string.cancel, R.string.join_the_bookshelf);

            dialog.show();
            dialog.setListener(new CustomDialog.ButtonCallback() {

                @Override
                public void doButton1() {
                    if (voiceService != null) {
                        voiceService.clearListeners();
                    }
                    superFinish();
                }

                @Override
                public void doButton2() {
                    if (voiceService != null) {
                        voiceService.postRefresh(0);
                    }
                    superFinish();
                }
            });
        }
    }

    /**
     * Calls the base finish directly, skipping the bookshelf prompt in finish().
     */
    public void superFinish() {
        super.finish();
    }

    public void closeActivity() {
        super.finish();
    }

    /**
     * Example: bookId "123" gives "123_RL", the form used for bookshelf lookups.
     */
    public String getDBBookId() {
        return bookId + realVoiceSuffix;
    }

    /**
     * Formats seconds as mm:ss; whole hours are dropped by % 3600. Example: 3725 becomes 125,
     * giving "02:05"; 59 gives "00:59".
     */
    public String getTimeStringFromSecond(int seconds) {
        StringBuffer buffer = new StringBuffer();
        int time = seconds % 3600;
        int m = time / 60;
        buffer.append(m < 10 ? "0" + m : m + "").append(":");
        int s = time % 60;
        buffer.append(s < 10 ? "0" + s : s + "");
        return buffer.toString();
    }

    /**
     * A null reply changes nothing. The rank group is shown only with a non-empty list, and its
     * tag keeps RewardRankLink for the rank_group click. Entries beyond the list size keep their
     * existing visibility.
     */
    public void applyBookExtraInfo(ProtocolData.Response_111 respone) {
        if (respone != null) {
            if (respone.RwardRankInfo != null && !respone.RwardRankInfo.isEmpty()) {
                rankGroupView.setVisibility(View.VISIBLE);
                rankGroupView.setTag(respone.RewardRankLink);

                if (respone.RwardRankInfo.size() > 0) {
                    rankViews[0].rankItemView.setVisibility(View.VISIBLE);
                    rankViews[0].bindRank(respone.RwardRankInfo.get(0).HeadImg, 1);
                }

                if (respone.RwardRankInfo.size() > 1) {
                    rankViews[1].rankItemView.setVisibility(View.VISIBLE);
                    rankViews[1].bindRank(respone.RwardRankInfo.get(1).HeadImg, 2);
                }

                if (respone.RwardRankInfo.size() > 2) {
                    rankViews[2].rankItemView.setVisibility(View.VISIBLE);
                    rankViews[2].bindRank(respone.RwardRankInfo.get(2).HeadImg, 3);
                }
            } else {
                rankGroupView.setVisibility(View.GONE);
            }

            hasUpdateRemind = (respone.HasUpdateRemind == 1);

            // The badge background depends on the length of the count text: "5" uses the single
            // background, while "12" uses the wider one.
            if (!TextUtils.isEmpty(respone.CommentNum)) {
                TextView num = findViewById(R.id.comment_num);
                num.setText(respone.CommentNum);
                if (respone.CommentNum.length() > 1) {
                    ViewUtils.setBackground(num, mContext.getResources().getDrawable(R.drawable.book_detail_comment_count_bg));
                } else {
                    ViewUtils.setBackground(num, mContext.getResources().getDrawable(R.drawable.book_detail_comment_count_single));
                }
            }

            shareLink = respone.ShareLink;
            commentLink = respone.CommentLink;

            // The icons are removed before re-adding, so a repeated 111 reply does not duplicate
            // them. A null or empty list leaves the section's visibility unchanged.
            if (null != respone.jumpIcons && respone.jumpIcons.size() > 0) {
                otherReadWayView.setVisibility(View.VISIBLE);
                otherWayGroup.removeAllViews();
                for (ProtocolData.Response_111_JumpIcon icon : respone.jumpIcons) {
                    otherWayGroup.addView(createJumpIconView(icon));
                }
            }
        }
    }

    /**
     * Builds a 55×25 dp icon with 10 dp right padding. Its tag keeps the link, and a tap passes
     * that link to executeNdAction.
     */
    private View createJumpIconView(ProtocolData.Response_111_JumpIcon jumpIcon) {
        ImageView jumpIconView = new ImageView(this);
        jumpIconView.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.getFrameDpInt(55.0f), AppUtils.getFrameDpInt(25.0f)));
        imagePuller.pullForImageView(jumpIcon.icon, jumpIconView);
        jumpIconView.setPadding(0, 0, AppUtils.getFrameDpInt(10.0f), 0);
        jumpIconView.setTag(jumpIcon.link);

        jumpIconView.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String tag = (String) v.getTag();
                executeNdAction(tag);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return jumpIconView;
    }

    /**
     * Looks up views and attaches listeners. It depends on readIntent having run, because the flag
     * decides whether the top-right menu is set up and which reward views show.
     */
    public void initView() {
        voiceQualityIndex = RealVoiceSettings.getStoredVoiceQuality();

        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setUpLeftBg(SkinManager.getInstance().getDrawable("btn_topbar_back_layer_selector"));
        navigationBar.setBarOpaque(0, true);
        if (!ximalaya) {
            navigationBar.setUpRightViewBg(getResources().getDrawable(R.drawable.voice_menu_selector));
            navigationBar.setUpRightListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The popup is built once and reused, so hasUpdateRemind is read only at that
                    // first creation.
                    if (null == voiceMenu) {
                        voiceMenu = new VoiceMenuPopup(v.getContext(), bookId, hasUpdateRemind);
                    }
                    voiceMenu.refreshFreeDataState();
                    voiceMenu.showAsDropDown(v, 0, 20);

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        qualityChoiceView = findViewById(R.id.choice_quality_view);
        qualityChoiceView.setOnClickListener(this);

        clockView = findViewById(R.id.clock_view);
        clockView.setOnClickListener(this);

        mainBgView = findViewById(R.id.main_bg);
        goTextView = findViewById(R.id.go_text);

        loadingBar = findViewById(R.id.loading);
        bookCoverView = findViewById(R.id.book_cover);
        bookCoverView.setOnClickListener(this);

        voiceSeekBar = findViewById(R.id.voice_seek);
        voiceSeekBar.setOnSeekBarChangeListener(seekBarListener);

        bookName = findViewById(R.id.book_name);
        bookSource = findViewById(R.id.book_source);

        bookAuthor = findViewById(R.id.book_author);
        bookAnchor = findViewById(R.id.book_anchor);
        bookCoin = findViewById(R.id.book_coin);
        bookStatus = findViewById(R.id.book_statu);

        bookDesc = findViewById(R.id.book_desc);
        chapterName = findViewById(R.id.chapter_name);
        currentPosition = findViewById(R.id.current_position);
        totalPosition = findViewById(R.id.total_position);
        contentImage = findViewById(R.id.content);
        voicePreView = findViewById(R.id.voice_pre);
        startView = findViewById(R.id.start);
        voiceNextView = findViewById(R.id.voice_next);

        clock = findViewById(R.id.clock);
        clock.setOnClickListener(this);

        startView.setOnClickListener(this);
        voiceNextView.setOnClickListener(this);
        voicePreView.setOnClickListener(this);

        qualityViews[0] = findViewById(R.id.voice_lq);
        qualityViews[1] = findViewById(R.id.voice_hq);
        qualityViews[2] = findViewById(R.id.voice_sq);
        qualityViews[3] = findViewById(R.id.voice_auto);

        for (int i = 0; i < qualityViews.length; i++) {
            qualityViews[i].setOnClickListener(qualityClickListener);
        }

        voiceQualityIndex = RealVoiceSettings.getStoredVoiceQuality();
        // The stored value indexes qualityViews directly, so it must be between 0 and 3.
        qualityViews[voiceQualityIndex].setSelected(true);

        clockViews[0] = findViewById(R.id.clock_10);
        clockViews[1] = findViewById(R.id.clock_20);
        clockViews[2] = findViewById(R.id.clock_30);
        clockViews[3] = findViewById(R.id.clock_40);
        clockViews[4] = findViewById(R.id.clock_60);
        clockViews[5] = findViewById(R.id.clock_close);

        rankGroupView = findViewById(R.id.rank_group);

        // Each string becomes one timer option's label. The loop runs over the array's length, so
        // the array must have at most six entries to fit clockViews.
        String[] clocks = getResources().getStringArray(R.array.voice_clock_items);
        for (int i = 0; i < clocks.length; i++) {
            clockViews[i].setText(clocks[i]);
            clockViews[i].setOnClickListener(clockClickListener);
        }

        contentImage.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (voiceService != null) {
                    // Opens the chapter list with the service's getDuration value plus the book
                    // name and cover; the tap does nothing until the service is connected.
                    VoiceBookCategoryActivity.launch(RealVoiceActivity.this, bookId, voiceService.getDuration(),
                            voiceService.getBookInfo().bookName, voiceService.getBookInfo().cover, ximalaya);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        rewardView = findViewById(R.id.reward);
        rewardView.setOnClickListener(this);

        downloadView = findViewById(R.id.download);
        shareView = findViewById(R.id.share);
        commentView = findViewById(R.id.comment);
        commentNumView = findViewById(R.id.comment_num);

        commentView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        downloadView.setOnClickListener(this);

        if (!ShareApiProvider.isShareSupported(this)) {
            shareView.setVisibility(View.GONE);
        }

        rankGroupView.setOnClickListener(this);

        findViewById(R.id.tv_reward).setOnClickListener(this);

        // INVISIBLE keeps tv_reward's space in the layout, while GONE removes it. Exactly one of
        // the two reward areas is shown for each flag value.
        if (ximalaya) {
            findViewById(R.id.tv_reward).setVisibility(View.INVISIBLE);
            findViewById(R.id.op_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_reward).setVisibility(View.GONE);
            findViewById(R.id.op_layout).setVisibility(View.VISIBLE);
        }

        rankViews = new RankViewHolder[3];
        rankViews[0] = new RankViewHolder(findViewById(R.id.rank_1));
        rankViews[1] = new RankViewHolder(findViewById(R.id.rank_2));
        rankViews[2] = new RankViewHolder(findViewById(R.id.rank_3));


        boolean dbg = AppConfig.debugLog;
        otherReadWayView = find(R.id.other_read_way);

        otherWayGroup = (LinearLayout) find(R.id.other_way_group);
    }

    /**
     * Labels line up with qualityViews by index: 0 lq, 1 hq, 2 sq, 3 auto.
     */
    public void updateQualityTexts() {
        for (int i = 0; i < qualityViews.length; i++) {
            qualityViews[i].setText(getString(qualityLabelIds[i]));
        }
    }

    /**
     * Every service-driven UI update arrives through these callbacks. The service receives this
     * listener in onServiceConnected.
     */
    PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public void onStateChanged(BookInfo info, ChapterVoice voice) {
            // info.bookId is compared with the unsuffixed bookId; state for any other book is ignored.
            if (!info.bookId.equals(bookId)) {
                return;
            }

            // Empty values keep whatever text the view already shows.
            setTextIfNotEmpty(bookAnchor, info.sounder);
            setTextIfNotEmpty(bookAuthor, info.author);
            setTextIfNotEmpty(bookCoin, info.coin);
            setTextIfNotEmpty(bookStatus, info.status);

            bookName.setText(info.bookName);
            bookDesc.setText(info.desc);
            if (TextUtils.isEmpty(info.source)) {
                bookSource.setVisibility(View.GONE);
            } else {
                bookSource.setText(info.source);
                bookSource.setVisibility(View.VISIBLE);
            }

            // The to-read URL goes into goTextView's tag before loadBookCover runs, because that
            // method and the book_cover click both read it.
            if (!TextUtils.isEmpty(info.toReadUrl)) {
                goTextView.setTag(info.toReadUrl);
                goTextView.setVisibility(View.VISIBLE);
            } else {
                goTextView.setVisibility(View.GONE);
            }

            loadBookCover(info.cover);
            chapterName.setText(voice.chapterName);
            totalPosition.setText(getTimeStringFromSecond(voice.length));

            // The button switches to its pause form only when the service reports it is playing.
            if (voiceService != null && voiceService.isPlaying()) {
                setPlayState(PlayState.pause);
            }

            // Counts one load step; repeated state callbacks leave the latch at zero.
            onLoadStepDone();
        }

        @Override
        public void onChapterPrepared(ChapterVoice voice) {
            chapterName.setText(voice.chapterName);
            // The seek bar works in milliseconds, so the length in seconds is multiplied by 1000:
            // 300 s gives a max of 300000. Positions of 1000 or less are shown as 0.
            voiceSeekBar.setMax(voice.length * 1000);
            voiceSeekBar.setProgress(voice.position <= 1000 ? 0 : voice.position);
            voiceSeekBar.setSecondaryProgress(0);
            totalPosition.setText(getTimeStringFromSecond(voice.length));
        }

        @Override
        public void onPlayStateChanged(boolean previous, boolean next) {
            updateVoiceButtons(previous, next);
        }

        @Override
        public void onTitleChanged(String text) {
            try {
                // An empty title is shown unchanged; a numeric one is treated as seconds, so "600"
                // becomes "10:00". Any other text fails parsing and is shown as it is.
                clock.setText(TextUtils.isEmpty(text) ? text : getTimeStringFromSecond(Integer.valueOf(text)));
            } catch (NumberFormatException e) {
                clock.setText(text);
            }
        }

        @Override
        public void getStatus() {
            showWaiting(0);
        }

        @Override
        public void refresh() {
            hideWaiting();
        }

        @Override
        public void onTimerChanged(PlayState state) {
            setPlayState(state);
        }

        @Override
        public void onBuffering(int bufferPosition) {
            if (voiceSeekBar != null) {
                voiceSeekBar.setSecondaryProgress(bufferPosition);
            }
        }

        @Override
        public void onProgress(int position) {
            if (voiceSeekBar != null) {
                voiceSeekBar.setProgress(position);
            }
        }

        @Override
        public void onStop() {
            if (voiceService != null) {
                VoiceBookCategoryActivity.launch(RealVoiceActivity.this, bookId,
                        voiceService.getDuration(), voiceService.getBookInfo().bookName,
                        voiceService.getBookInfo().cover, ximalaya);
            }
        }

        @Override
        public void onEnd() {
            openBuyPage();
        }

        @Override
        public void onProgressInit(int duration, int position) {
            // Here the max is set straight from duration, without the ×1000 used in
            // onChapterPrepared.
            voiceSeekBar.setMax(duration);
            voiceSeekBar.setProgress(position);
        }

        @Override
        public void onShelfItemCreated(BookshelfManager.BookshelfItem item) {
            // Storing the item makes finish() skip the add-to-bookshelf prompt.
            bookshelfInfo = item;
        }

        @Override
        public void onCollectChanged(final RealVoiceDialogs.DialogCallback callback) {
            // On a mobile network with the proxy inactive, the action waits for the wifi dialog
            // and the callback is kept for onActivityResult. Otherwise the callback runs at once
            // with a null dialog.
            if (RealVoiceSettings.isMobileNetwork(bookId + realVoiceSuffix) && !UrlProxyManager.getInstance().isActive()) {
                pendingWifiCallback = callback;

                wifiDialog = RealVoiceDialogs.showWifiDialog(RealVoiceActivity.this,
                        R.string.voice_no_wifi_listener, R.string.cancel, R.string.continue_listener, new RealVoiceDialogs.DialogCallback() {
                            @Override
                            public void onFirstButton(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onSecondButton(Dialog dialog) {
                                // The caller's continue action runs before the dialog is
                                // dismissed.
                                callback.onSecondButton(dialog);
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirmedWithCheck(Dialog dialog) {
                                if (voiceService != null) {
                                    voiceService.postRefresh(0);
                                }
                            }
                        }, null, bookId + realVoiceSuffix);
            } else {
                callback.onSecondButton(null);
            }
        }

        @Override
        public void onChapterLoaded(ChapterVoice voice) {
            chapterName.setText(voice.chapterName);
        }

        @Override
        public void onUrlChanged(final String url) {
            // The pending buy dialog from onChapterChanged is closed first. openPayPage then calls
            // MoneyNavigator.showNotEnoughWithToast and does not pass the url on.
            if (playDialog != null) {
                if (playDialog.isShowing()) {
                    playDialog.dismiss();
                }
            }

            openPayPage(url);
        }

        @Override
        public void onChapterChanged(BookInfo book, ChapterVoice voice) {
            // The dialog is kept in playDialog so onUrlChanged can close it. Tapping it confirms
            // the purchase through the service and then dismisses it.
            playDialog = RealVoiceDialogs.showBuyDialog(RealVoiceActivity.this.mContext, book, voice,
                    new OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (voiceService != null) {
                                voiceService.confirmBuy();
                            }
                            playDialog.dismiss();

                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
        }

        @Override
        public void resetPlayer() {
        }
    };
    Dialog playDialog;
    private NavigationBar navigationBar;
    private ProgressBar loadingBar;
    private SeekBar voiceSeekBar;
    private ImageView contentImage;
    private TextView bookName;
    private TextView bookAuthor;
    private TextView bookAnchor;
    private TextView bookCoin;
    private TextView bookStatus;
    private TextView bookDesc;
    private TextView bookSource;
    private View mainBgView;
    private View goTextView;
    private View qualityChoiceView;
    private View clockView;
    private View rewardView;
    private TextView chapterName;
    private TextView currentPosition;
    private TextView totalPosition;
    private TextView clock;
    private int voiceQualityIndex = 0;
    /**
     * Icon order matches qualityViews and qualityLabelIds: lq, hq, sq, auto.
     */
    private int[] qualityIcons = new int[]{R.drawable.voice_type_lq,
            R.drawable.voice_type_hq, R.drawable.voice_type_sq, R.drawable.voice_type_au};

    /**
     * Four quality options, filled in initView.
     */
    private TextView[] qualityViews = new TextView[4];

    /**
     * Six timer options: five durations plus close, filled in initView.
     */
    private TextView[] clockViews = new TextView[6];
    private ImageView bookCoverView;
    /**
     * Always kept without the "_RL" suffix; it starts empty until readIntent or the service
     * supplies an id.
     */
    private String bookId = "";

    private String chapterId = "";

    private boolean ximalaya = false;
    /**
     * Starts as null in onCreate, so the first setPlayState call always applies.
     */
    PlayState playState;

    public void showClockPanel() {
        clockView.setVisibility(View.VISIBLE);
    }


    int[] qualityLabelIds = new int[]{R.string.voice_quality_item_lq,
            R.string.voice_quality_item_hq, R.string.voice_quality_item_sq,
            R.string.voice_quality_item_auto};


    /**
     * Returns early if the state is unchanged. start and pause pick the button's background.
     * loadding hides the button and shows the progress bar, and any other state shows the button
     * again.
     */
    private void setPlayState(PlayState state) {
        if (state == playState) {
            return;
        }

        this.playState = state;
        if (startView != null) {
            switch (state) {
                case start:
                    startView.setBackgroundResource(
                            R.drawable.voice_start_selector);
                    break;
                case pause:
                    startView.setBackgroundResource(
                            R.drawable.voice_pause_selector);
                    break;
                default:
                    break;
            }

            if (this.playState != PlayState.loadding) {
                loadingBar.setVisibility(View.GONE);
                startView.setVisibility(View.VISIBLE);
            } else {
                startView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The arguments mean "disable": onPlayStateChanged passes (previous, next) straight through,
     * so true greys out that button.
     */
    private void updateVoiceButtons(boolean disablePrevious, boolean disableNext) {
        if (disablePrevious) {
            setViewsDisabled(true, voicePreView);
        } else {
            setViewsDisabled(false, voicePreView);
        }

        if (disableNext) {
            setViewsDisabled(true, voiceNextView);
        } else {
            setViewsDisabled(false, voiceNextView);
        }
    }

    /**
     * Each view must have a background, because its alpha is changed. Disabled views get alpha
     * 125, about half, and enabled views get 255.
     */
    public void setViewsDisabled(boolean disabled, View... views) {
        for (View view : views) {
            Drawable background = view.getBackground();
            view.setEnabled(!disabled);
            if (disabled) {
                background.setAlpha(125);
            } else {
                background.setAlpha(255);
            }
        }
    }

    /**
     * Shows the chosen quality's icon in the navigation bar's right view, closes the quality panel
     * and stores the index.
     */
    public void applyQuality(int index) {
        int iconRes = qualityIcons[index];
        navigationBar.setUpRightViewBg(getResources().getDrawable(iconRes));
        qualityChoiceView.setVisibility(View.GONE);
        RealVoiceSettings.setVoiceQuality(index);
    }

    public void openPayPage(String url) {
        MoneyNavigator.showNotEnoughWithToast(this, false);
    }

    /**
     * Dereferences voiceService, so it may run only after the service has connected. The book id
     * is sent without its suffix, and fromId comes from the current intent.
     */
    public void openBuyPage() {
        VoiceBuyActivity.start(this, REQUEST_VOICE_BUY, bookId.replace(realVoiceSuffix, ""), voiceService.getDuration(), getIntent().getStringExtra(fromIdExtra));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This request is handled before the RESULT_OK check. The pending wifi callback runs only
        // on RESULT_OK but is cleared in every case.
        if (requestCode == 313179085) {
            if (resultCode == Activity.RESULT_OK) {
                if (pendingWifiCallback != null) {
                    pendingWifiCallback.onSecondButton(wifiDialog);
                }
            }

            pendingWifiCallback = null;

            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // After a successful purchase, the chapter list opens through contentImage's click, or
        // directly when that view is missing.
        if (requestCode == REQUEST_VOICE_BUY) {
            if (null == contentImage) {
                if (null != voiceService) {
                    VoiceBookCategoryActivity.launch(this, bookId, voiceService.getDuration(),
                            voiceService.getBookInfo().bookName, voiceService.getBookInfo().cover, ximalaya);
                }
            } else {
                contentImage.performClick();
            }

        } else if (REQUEST_CHAPTER_SELECT == requestCode) {
            // With the "content_2_buy" flag set, the download action runs, or the buy page opens
            // when the download view is missing. Otherwise a chapter choice switches chapters only
            // when its index differs from getDuration. Example: getDuration 4 and index "7" call
            // setChapterInfo, while index "4" calls resetPlayer. A non-numeric index throws in
            // Integer.valueOf and is caught.
            Serializable command = data.getSerializableExtra("selectChapter");
            if (data.getBooleanExtra("content_2_buy", false)) {
                if (null != downloadView) {
                    downloadView.performClick();
                } else if (voiceService != null) {
                    openBuyPage();
                }
            } else if (command instanceof ProtocolData.Response_1009_PandaChapterInfoForBinary) {
                ProtocolData.Response_1009_PandaChapterInfoForBinary info = (ProtocolData.Response_1009_PandaChapterInfoForBinary) command;
                try {
                    if (voiceService != null) {
                        if (voiceService.getDuration() != Integer.valueOf(info.index)) {
                            voiceService.setChapterInfo(info);
                        } else {
                            voiceService.resetPlayer();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each back press closes one open panel, quality first and then timer. Only when neither is
     * open does the screen go back.
     */
    @Override
    public void onBackPressed() {
        if (View.VISIBLE == qualityChoiceView.getVisibility()) {
            qualityChoiceView.setVisibility(View.GONE);
            return;
        }

        if (View.VISIBLE == clockView.getVisibility()) {
            clockView.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks on the same view id within clickInterval are still tracked but do nothing else.
        if (!AppUtils.isFrameEnabled(v.getId(), clickInterval)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.book_cover: {
                // The cover opens the to-read link only when onStateChanged has stored one in
                // goTextView's tag.
                if (goTextView.getTag() != null)
                    executeNdAction((String) goTextView.getTag());
            }
            break;
            case R.id.choice_quality_view: {
                qualityChoiceView.setVisibility(View.GONE);
            }
            break;
            case R.id.clock_view: {
                hideClockPanel();
            }
            break;
            case R.id.download:
                if (voiceService != null) {
                    voiceService.prepare();
                }
                break;
            case R.id.share:
                // The share text is subtitle + description + "@" + app name, and the description
                // is cut so it fits within 130 characters minus reduce. Example: a 6-character
                // subtitle and 4-character app name give reduce 10. A 200-character description is
                // cut to 120 characters and "···" is appended, making 134 characters in total. A
                // short one ends with "。" instead.
                String subtitle = getResources().getString(R.string.changdu_share);
                String appName = getResources().getString(R.string.app_name);
                int reduce = subtitle.length() + appName.length();

                // The book's cover, name and description come from the bound service; a tap
                // before it is connected shares nothing.
                if (voiceService == null) {
                    break;
                }
                String title = voiceService.getBookInfo().desc;
                if (title == null) {
                    title = "";
                } else {
                    title = ContentFormatter.format(title).toString();
                }

                if (title.length() > 130 - reduce) {
                    title = subtitle + title.substring(0, 130 - reduce) + "···" + "@"
                            + appName;
                } else {
                    title = subtitle + title + "。" + "@"
                            + appName;
                }

                // After a successful share the result is reported with the unsuffixed BookId and
                // Type 2. Every outcome ends in a toast: the server's message only on 10000 with a
                // non-empty errMsg, and share_success otherwise, including errors.
                final ShareListener shareListener = new ShareListener() {
                    @Override
                    public void onError(int i, Throwable e) {
                        ToastHelper.queueShortText(e.getMessage());
                    }

                    @Override
                    public void onCancel(int i) {
                    }

                    @Override
                    public void onSuccess(int i) {
                        Log.i("\u5206\u4eab\u6210\u529f", "\u6210\u529f\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
                        Map<String, Object> action = new HashMap<String, Object>();
                        action.put("BookId", bookId.replace(realVoiceSuffix, ""));
                        action.put("Type", 2);

                        ShareReporter.sendShareResult(i, action, new DataListener<ProtocolData.BaseResponse>() {
                            @Override
                            public void onPulled(int i, ProtocolData.BaseResponse baseResponse, DataResult dataResult) {
                                if (null == baseResponse || 10000 != baseResponse.resultState) {
                                    ToastHelper.queueShortRes(R.string.share_success);
                                    return;
                                }

                                if (!StringUtil.isEmpty(baseResponse.errMsg)) {
                                    ToastHelper.queueShortText(baseResponse.errMsg);
                                } else {
                                    ToastHelper.queueShortRes(R.string.share_success);
                                }
                            }

                            @Override
                            public void onError(int i, int i2, DataResult dataResult) {
                                ToastHelper.queueShortRes(R.string.share_success);
                            }

                            @Override
                            public void onException(int i, int i2, DataResult dataResult, Throwable throwable) {
                                DataListenerHelper.notifyException(this, i, i2, dataResult, throwable);
                            }
                        });
                    }
                };

                // This extra share info, titled with the bookId and of type 2, is passed only when
                // shareLink's useMini parameter is "1". Any failure to parse the link leaves isUl
                // false.
                ShareInfo shareLittleProgma = new ShareInfo();
                shareLittleProgma.setTitle(bookId);
                shareLittleProgma.setType(2);

                boolean isUl = false;
                try {
                    Uri uri = Uri.parse(shareLink);
                    isUl = "1".equals(uri.getQueryParameter("useMini"));

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                ShareDownUpActivity.setShareDataFull(voiceService.getBookInfo().cover, title, voiceService.getBookInfo().bookName, shareLink, 0, isUl ? shareLittleProgma : null);

                ShareDownUpActivity.share2(RealVoiceActivity.this, shareListener);
                break;
            case R.id.comment:
                if (!TextUtils.isEmpty(commentLink)) {
                    executeNdAction(commentLink);
                }
                // The comment-count badge is hidden on every tap, whether or not a link exists.
                if (commentNumView != null) {
                    commentNumView.setVisibility(View.GONE);
                }
                break;
            case R.id.clock:
                showClockPanel();
                break;
            case R.id.voice_next:
                if (voiceService != null) {
                    voiceService.next();
                }
                break;
            case R.id.voice_pre:
                if (voiceService != null) {
                    voiceService.previous();
                }

                break;
            case R.id.start:
                if (voiceService == null) {
                    break;
                }
                // A cached audio file skips the wifi prompt. If resolving the cache path throws,
                // the file counts as not cached.
                boolean isCached = false;
                try {
                    String url = voiceService.getAudioUrl();
                    String path = new VideoCachePathResolver(this).resolve(url);
                    isCached = new File(path).exists();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The wifi dialog appears only when the player is paused, the network is mobile,
                // the file is not cached and the proxy is inactive. Otherwise playback starts if a
                // network connection exists, or a connection-error toast is shown. The callback is
                // also kept in pendingWifiCallback for onActivityResult.
                if (!voiceService.isPlaying() && RealVoiceSettings.isMobileNetwork(bookId + realVoiceSuffix)
                        && !isCached && !UrlProxyManager.getInstance().isActive()) {
                    wifiDialog = RealVoiceDialogs.showWifiDialog(RealVoiceActivity.this,
                            R.string.voice_no_wifi_listener, R.string.cancel, R.string.continue_listener, pendingWifiCallback = new RealVoiceDialogs.DialogCallback() {
                                @Override
                                public void onFirstButton(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onSecondButton(Dialog dialog) {
                                    startPlayback();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirmedWithCheck(Dialog dialog) {
                                    if (voiceService != null) {
                                        voiceService.postRefresh(0);
                                    }
                                }
                            }, null, bookId + realVoiceSuffix);
                } else if (DownloadHelper
                        .isNetworkConnected()) {
                    startPlayback();
                } else {
                    ToastHelper.queueShortRes(R.string.net_connect_error);
                }

                break;
            case R.id.tv_reward:
            case R.id.reward: {
                // Both reward views open the same dialog, with type 2 when the flag is set and 1
                // otherwise. A successful reward reloads request 111 so the rank list refreshes.
                ChapterRewardDialog2 handler = new ChapterRewardDialog2(RealVoiceActivity.this, bookId, ximalaya ? 2 : 1, new ChapterRewardDialog2.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        requestBookExtraInfo();
                    }
                });
                handler.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.rank_group: {
                // The tag holds RewardRankLink from applyBookExtraInfo; it is null until a
                // non-empty rank list arrives.
                String rankLink = (String) rankGroupView.getTag();
                if (!StringUtil.isEmpty(rankLink)) {
                    executeNdAction(rankLink);
                }
            }
            break;
            default:
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the thumb while paused seeks to the release point and starts playback;
            // while playing, the drags already sent seekTo.
            if (!voiceService.isPlaying()) {
                voiceService.seekTo(seekBar.getProgress());
                voiceService.start();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags seek; programmatic progress updates just refresh the label. The
            // label shows whole seconds, for example progress 65000 shows "01:05".
            if (fromUser) {
                voiceService.seekTo(progress);
            }
            currentPosition.setText(getTimeStringFromSecond(progress / 1000));
        }
    };

    /**
     * Playback starts through resetPlayer; nothing happens without a connected service.
     */
    private void startPlayback() {
        if (voiceService != null) {
            voiceService.resetPlayer();
        }
    }

    View.OnClickListener qualityClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            final View clickedView = v;

            // On a mobile network with the proxy inactive, the panel closes and the choice waits
            // for the dialog's continue button. Otherwise it applies at once. In both paths only
            // the clicked view stays selected, its position becomes the index, and switchQuality
            // receives the value read back from RealVoiceSettings after applyQuality has stored
            // it.
            if (RealVoiceSettings.isMobileNetwork(bookId + realVoiceSuffix) && !UrlProxyManager.getInstance().isActive()) {

                qualityChoiceView.setVisibility(View.GONE);
                RealVoiceDialogs.DialogCallback callback = new RealVoiceDialogs.DialogCallback() {
                    @Override
                    public void onFirstButton(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onSecondButton(Dialog dialog) {
                        for (int i = 0; i < qualityViews.length; i++) {
                            qualityViews[i].setSelected(clickedView == qualityViews[i]);
                            if (clickedView == qualityViews[i]) {
                                voiceQualityIndex = i;
                            }
                        }

                        applyQuality(voiceQualityIndex);
                        if (voiceService != null) {
                            voiceService.switchQuality(RealVoiceSettings.getVoiceQuality());
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmedWithCheck(Dialog dialog) {
                        if (voiceService != null) {
                            voiceService.postRefresh(0);
                        }
                    }
                };

                pendingWifiCallback = callback;
                wifiDialog = RealVoiceDialogs.showWifiDialog(RealVoiceActivity.this,
                        R.string.voice_no_wifi_listener, R.string.cancel, R.string.continue_listener, callback, null,
                        bookId + realVoiceSuffix
                );
            } else {
                for (int i = 0; i < qualityViews.length; i++) {
                    qualityViews[i].setSelected(clickedView == qualityViews[i]);
                    if (clickedView == qualityViews[i]) {
                        voiceQualityIndex = i;
                    }
                }

                Logger.d("===============================================voiceQualityIndex" + voiceQualityIndex);
                applyQuality(voiceQualityIndex);

                if (voiceService != null) {
                    voiceService.switchQuality(RealVoiceSettings.getVoiceQuality());
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    View.OnClickListener clockClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Only the tapped timer option stays selected.
            for (int i = 0; i < clockViews.length; i++) {
                clockViews[i].setSelected(v == clockViews[i]);
            }

            final View clickView = v;
            // State 2 with the proxy inactive shows the wifi dialog before setting the timer,
            // state 1 sets it directly, and state 0 shows a connection-failure toast. The view's
            // tag holds seconds as text, so a tag of "600" passes 600000 to setSleepTimer. A view
            // without a tag sets nothing.
            int networkstate = RealVoiceSettings.getNetworkState(bookId + realVoiceSuffix, 0);
            if (networkstate == 2 && !UrlProxyManager.getInstance().isActive()) {
                RealVoiceDialogs.DialogCallback callback = new RealVoiceDialogs.DialogCallback() {
                    @Override
                    public void onFirstButton(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onSecondButton(Dialog dialog) {
                        if (v.getTag() != null) {
                            int time = Integer.parseInt((String) v.getTag());
                            if (voiceService != null) {
                                voiceService.setSleepTimer(time * 1000);
                            }
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmedWithCheck(Dialog dialog) {
                        if (voiceService != null) {
                            voiceService.postRefresh(0);
                        }
                    }
                };

                pendingWifiCallback = callback;
                wifiDialog = RealVoiceDialogs.showWifiDialog(RealVoiceActivity.this,
                        R.string.voice_no_wifi_listener, R.string.cancel, R.string.continue_listener, callback, null,
                        bookId + realVoiceSuffix
                );
            } else if (networkstate == 1) {
                if (v.getTag() != null) {
                    int time = Integer.parseInt((String) v.getTag());
                    if (voiceService != null) {
                        voiceService.setSleepTimer(time * 1000);
                    }
                }
            } else if (networkstate == 0) {
                ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
            }

            // The panel closes 200 ms after the click, so the new selection stays visible until
            // then.
            clickView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideClockPanel();
                }
            }, 200);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. readIntent must run before initView, which reads the flag, and before
        // startVoiceService, which copies the fields. The fetcher and image puller must exist
        // before requestBookExtraInfo and before any cover load.
        setContentView(R.layout.realvoice);

        this.dataFetcher = new NetDataManager();
        imagePuller = DrawablePulloverHolder.getPuller();

        playState = null;
        readIntent(getIntent());
        initView();
        updateQualityTexts();

        Bundle bundle = startVoiceService();
        showWaiting(0);
        Analytics.logEventWithValue(this, "970001", "有声_本地");

        // On connection the listener is attached and a refresh is requested. The service's id is
        // used when the intent gave none, then the bookshelf entry is looked up and request 3013
        // is sent.
        serviceConnection = new VoiceServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName comp, IBinder service) {
                super.onServiceConnected(comp, service);
                voiceService = getService();
                voiceService.addListener(playerListener);
                voiceService.refresh();

                if (TextUtils.isEmpty(bookId)) {
                    bookId = voiceService.getBookId();
                }

                bookshelfInfo = BookshelfManager.findItem(getDBBookId(), ximalaya);
                requestBookDetail();
            }
        };

        serviceBound = ServiceHelper.getInstance().bindService(this, VoiceManagerService.class, bundle, serviceConnection, Context.BIND_AUTO_CREATE, true);

        // Runs without waiting for the service, so it uses the id read from the intent.
        requestBookExtraInfo();
    }

    /**
     * Does nothing unless binding succeeded. The listener slot is given null before unbinding
     * through the application context.
     */
    private void unbindVoiceService() {
        if (serviceBound) {
            if (voiceService != null) {
                voiceService.addListener(null);
            }

            ServiceHelper.getInstance().unbindService(getApplicationContext(), VoiceManagerService.class, serviceConnection, false);
        }
    }

    @Override
    protected void onDestroy() {
        unbindVoiceService();
        // stop() is called only when nothing is playing; a playing service is left as it is after
        // this screen closes.
        if (voiceService != null && !voiceService.isPlaying()) {
            voiceService.stop();
        }

        playerListener = null;
        super.onDestroy();
    }

    /**
     * The new extras are read into the fields and the intent is passed to the service. getIntent()
     * is not replaced here, so fromIdExtra is still read from the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        if (voiceService != null) {
            voiceService.handleIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground asks the connected service for a fresh state, which
        // arrives through playerListener.
        if (voiceService != null) {
            voiceService.refresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (voiceService != null) {
            // Going into the background asks the service to update its notification.
            voiceService.updateNotification();
        }
    }

    private void setTextIfNotEmpty(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    /**
     * Ignores an empty id or "0". The reward view sends type 0 with showCurrent true, tv_reward
     * sends type 1, and any other view sends type 0 with showCurrent false.
     */
    public void showChapterReward(View v) {
        if (TextUtils.isEmpty(bookId) || "0".equals(bookId)) {
            return;
        }

        int type = 0;
        boolean showCurrent = false;
        if (v.getId() == R.id.reward) {
            showCurrent = true;
            type = 0;
        } else if (v.getId() == R.id.tv_reward) {
            type = 1;
        }

        DeatilRewardActivity.startForResult(this, bookId, type, showCurrent, 0);
    }

    /**
     * setPlayState maps start and pause to the button's two backgrounds, while loadding swaps the
     * button for the progress bar.
     */
    public enum PlayState {
        start, pause, loadding
    }
}
