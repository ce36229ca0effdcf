/*
 * Shows a purchase screen for an EPUB book and starts its download once it is paid for. onCreate
 * makes the window full screen and binds the download service. When the service connects,
 * loadBookState checks the local download record and then asks the server (request 107) for the
 * book. If the reply carries a URL, the download starts at once; otherwise the epub_recharge
 * layout is inflated and filled with price, balance and membership text. The confirm button sends
 * request 108, which either opens payment or starts the download. onDownloadComplete_book returns
 * the downloaded path as RESULT_OK and closes the screen.
 */
package com.tormelin.bookread.epub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.ViewType;
import com.tormelin.common.ServiceHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.IDownloadService;
import com.tormelin.html.FontTagHandler;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EpubRechargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView buyButton;
    private TextView priceView;
    private TextView currentCountView;
    private View discountView;
    private View confirmButton;
    public static final String FROM_ID_KEY = "from_id";
    public static final String BOOK_ID_KEY = "BookId";
    private String currCountFormat;
    private String priceFormat;
    private TextView balanceView;
    private String bookId;
    private TextView memberView;
    private TextView chargeView;
    private UserHeadView headView;
    private View mainLayout;

    private NetDataManager dataSet;
    /**
     * Set only when the service connects; startBuyDownload uses it to pause an existing download
     * of this book.
     */
    private IDownloadService downloadObserver = null;
    private ServiceConnection serviceConnection = null;

    /**
     * Looks up any existing download record by the activity's bookId, but stores the bookID
     * parameter as the new record's url. onDownloadComplete_book later compares that url with
     * bookId.
     */
    private void startBuyDownload(String bookID, String bookName, String url) {
        DownloadData downloadData = DatabaseManager.getReadRecordDatabase().queryDownloadByBookId(9, bookId);

        // Pauses an existing download of the same book before the new one is queued; a
        // RemoteException is only printed.
        if (downloadData != null) {
            try {
                downloadObserver.pause(downloadData.getType(), downloadData.getId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        showWaiting(0);
        DownloadData data = new DownloadData();
        data.setCategory(url);
        data.setName(bookName);
        // Type 9 and these flags match the queryDownloadState query in loadBookState, so a later
        // check finds this download.
        data.setType(9);
        data.setFlags(268435712);
        data.setUrl(bookID);
        NdActionDispatcher.download(this, data);
    }

    private void bindDownloadService() {
        // Waits for the service before loading book state, so downloadObserver is set before any
        // download can start.
        serviceConnection = new DownloadServiceConnection() {
            @Override
            public void onConnected() {
                downloadObserver = getService();
                loadBookState();
            }
        };
        ServiceHelper.getInstance().bindService(getApplicationContext(), DownloadManagerService.class, null, serviceConnection, Context.BIND_AUTO_CREATE, true);
    }

    /**
     * Sends request 108 for the current bookId. The waiting indicator is hidden in onPulled and
     * onError.
     */
    private void requestBuy() {
        NetWriter writer = new NetWriter();
        writer.append(BOOK_ID_KEY, bookId);
        String url = writer.url(108);
        showWaiting(0);
        dataSet.submitPullIfExpired(DataSourceType.ACT, 108, url, ProtocolData.Response_108.class,
                null, null, new DataListener<ProtocolData.Response_108>() {

                    @Override
                    public void onPulled(int requestType, ProtocolData.Response_108 data, DataResult dataResult) {
                        hideWaiting();
                        // Fields are used only when resultState is 10000. Any other non-null reply
                        // shows its errMsg, and the screen stays open.
                        if (data != null && data.resultState == 10000) {
                            if (TextUtils.isEmpty(data.url)) {
                                // With no download URL, it starts the payment flow for a logged-in
                                // user.
                                NdActionDispatcher.create((Activity) mContext).payIfLoggedIn();
                            } else {
                                startBuyDownload("" + data.bookId, data.bookName, data.url);
                                ToastHelper.queueShortRes(R.string.download_epub_buy);

                                ReadActionReporter.reportDefault("" + data.bookId, ReadActionReporter.DO_TYPE_5,
                                        ReadActionReporter.DO_TYPE_0, "", "", "");
                            }
                        } else if (data != null) {
                            ToastHelper.queueShortText(data.errMsg);
                        }
                    }

                    @Override
                    public void onError(int requestType, int errCode, DataResult dataResult) {
                        hideWaiting();
                        String msg = "pullNdData 108 error:" + errCode;
                        ToastHelper.queueShortRes(R.string.network_request_error);
                    }

                    @Override
                    public void onException(int requestType, int errorCode, DataResult dataResult, Throwable error) {
                        DataListenerHelper.notifyException(this, requestType, errorCode, dataResult, error);
                    }
                }, false);

    }

    /**
     * Must run before bindDownloadService, because the connection callback uses bookId and
     * dataSet.
     */
    private void readIntentExtras() {
        currCountFormat = getString(R.string.curr_count_format);
        priceFormat = getString(R.string.book_price_format);
        bookId = getIntent().getStringExtra(BOOK_ID_KEY);
        dataSet = new NetDataManager();
    }

    /**
     * Runs from onContentChanged, so these views exist only after
     * setContentView(R.layout.epub_recharge). Until then they are null.
     */
    private void bindViews() {
        headView = (UserHeadView) findViewById(R.id.head);
        buyButton = (TextView) findViewById(R.id.buy_book);
        priceView = (TextView) findViewById(R.id.book_price);
        currentCountView = (TextView) findViewById(R.id.curr_count);
        discountView = findViewById(R.id.special_discount);
        confirmButton = findViewById(R.id.comfirm_buy);
        balanceView = (TextView) findViewById(R.id.balance);
        mainLayout = findViewById(R.id.ll_main);
        memberView = (TextView) findViewById(R.id.member);
        confirmButton.setOnClickListener(this);
        memberView.setOnClickListener(this);
        chargeView = (TextView) findViewById(R.id.charge_text);
        chargeView.setOnClickListener(this);
    }

    /**
     * Called on service connect and after any activity returns RESULT_OK. If the stored download
     * state is 0, 1 or 3, the screen closes with a toast and no request is made.
     */
    private void loadBookState() {
        int iState = DatabaseManager.getReadRecordDatabase().queryDownloadState(9, bookId, 268435712);

        if (iState == 0 || iState == 1 || iState == 3) {
            ToastHelper.queueShortRes(R.string.download_book_exists);
            finish();
            return;
        }

        showWaiting(0);
        NetWriter writer = new NetWriter();
        writer.append(BOOK_ID_KEY, bookId);
        String url = writer.url(107);

        dataSet.submitPullIfExpired(DataSourceType.ACT, 107, url, ProtocolData.Response_107.class,
                null, null, new DataListener<ProtocolData.Response_107>() {
                    @Override
                    public void onPulled(int requestType, ProtocolData.Response_107 data, DataResult dataResult) {
                        hideWaiting();
                        if (data != null && data.resultState == 10000) {
                            // A URL in the reply means no purchase screen is needed, and the
                            // download begins directly.
                            if (!TextUtils.isEmpty(data.url)) {
                                startBuyDownload("" + data.bookId, data.bookName, data.url);
                                return;
                            }

                            // Inflating here triggers onContentChanged, which binds the views that
                            // the following lines fill.
                            setContentView(R.layout.epub_recharge);

                            UserSession2 session = UserSession.getUser();
                            // A missing session gives an empty head URL, and the VIP frame is not
                            // set.
                            headView.setHeadUrl(session == null ? "" : session.getUserHeadImg());
                            if (session != null) {
                                headView.setVip(session.isVip, session.headFrameUrl);
                            }

                            /**
                             * 书本信息
                             */
                            buyButton.setText(data.bookName);
                            // A discount is shown when the discounted price is positive or the
                            // reply marks the user as VIP.
                            boolean hasDiscount = data.discoutPrice > 0 || data.isVip;
                            /**
                             * 特惠价：XXX点。
                             */
                            if (hasDiscount) {
                                String discount = data.price + getString(R.string.present_yuebi);
                            }
                            discountView.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
                            /**
                             * 书本价格
                             */
                            String price = data.price + "";
                            // With a discount, the price goes through priceFormat and is rendered
                            // as HTML with FontTagHandler. Without one, it is the number followed
                            // by the currency string.
                            priceView.setText(hasDiscount ? Html.fromHtml(String.format(priceFormat, price), null, new FontTagHandler())
                                    : price + getString(R.string.present_yuebi));
                            /**
                             * 当前作币获赠币
                             */
                            String totalMoney = data.money + "";
                            String grantMoney = data.giftMoney + "";
                            String dis = String
                                    .format(currCountFormat, totalMoney, grantMoney);
                            // The two-argument getBalanceString colours only the digits of the
                            // balance.
                            balanceView.setText(getBalanceString(mContext, data.money));
                            /**
                             * 当前折扣价
                             */
                            currentCountView.setText(getBalanceString(data.discoutPrice));
                            currentCountView.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);

                            memberView.setText(data.vipPromptStr);
                            if (!TextUtils.isEmpty(data.vipPromptStr)) {
                                memberView.setVisibility(View.VISIBLE);
                            } else {
                                memberView.setVisibility(View.GONE);
                            }
                            // The link is kept in the view's tag for onClick to run; without a
                            // link the text takes the plain colour.
                            if (!TextUtils.isEmpty(data.vipPromptLink)) {
                                memberView.setTag(data.vipPromptLink);
                                memberView.setTextColor(getResources().getColorStateList(R.color.btn_blue_color_sel_new));
                            } else {
                                memberView.setTextColor(getResources().getColor(R.color.uniform_text_2));
                            }
                        } else {
                            // A non-success or null reply closes the screen, showing errMsg when
                            // the reply is non-null.
                            if (data != null) {
                                ToastHelper.queueShortText(data.errMsg);
                            }
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(int requestType, int errCode, DataResult dataResult) {
                        // Unlike requestBuy, a failed 107 request closes the screen, because no
                        // layout has been shown.
                        hideWaiting();
                        String msg = "pullNdData 107 error:" + errCode;
                        ToastHelper.queueShortRes(R.string.network_request_error);
                        if (!isFinishing()) {
                            finish();
                        }
                    }

                    @Override
                    public void onException(int requestType, int errorCode, DataResult dataResult, Throwable error) {
                        DataListenerHelper.notifyException(this, requestType, errorCode, dataResult, error);
                    }
                }, false);
    }

    @Override
    public void doBackPressEvent() {
        onBackPressed();
    }

    @Override
    public ViewType getActivityType() {
        return ViewType.epub_download;
    }

    public CharSequence getBalanceString(int value) {
        return getBalanceString(this, value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a started activity re-runs the whole state check and request 107.
        if (resultCode == Activity.RESULT_OK) {
            loadBookState();
        }
    }

    @Override
    public void onBackPressed() {
        hideWaiting();
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // If AppUtils.isFrameEnabled rejects the click, it is only passed to tracking; every path
        // still calls trackViewOnClick.
        if (!AppUtils.isFrameEnabled(hashCode(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.comfirm_buy) {
            requestBuy();
        } else if (id == R.id.member) {
            // The tag holds vipPromptLink and is set only when that link is non-empty.
            if (memberView.getTag() != null)
                executeNdAction((String) memberView.getTag());
        } else if (id == R.id.charge_text) {
            NdActionDispatcher.create((Activity) mContext).payIfLoggedIn();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        bindViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before super.onCreate so it applies from the first layout.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        super.onCreate(savedInstanceState);
        readIntentExtras();
        bindDownloadService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The last argument is true only when the database reports no unfinished download.
        if (serviceConnection != null) {
            ServiceHelper.getInstance().unbindService(getApplication(), DownloadManagerService.class, serviceConnection, !DatabaseManager.getReadRecordDatabase().hasUnfinishedDownload());
        }

        if (dataSet != null) {
            dataSet.destroy();
            dataSet = null;
        }
    }

    @Override
    public void onDownloadComplete_book(DownloadData data, String newName, boolean bOpen) {
        super.onDownloadComplete_book(data, newName, bOpen);
        if (newName == null || !"epub".equals(newName)) {
            return;
        }

        if (!data.isReaderFlag()) {
            return;
        }

        if (!bookId.equals(data.getUrl())) {
            return;
        }

        hideWaiting();
        // Returns the downloaded file as "absolutePath", the same extra name the chapter list
        // reads.
        setResult(Activity.RESULT_OK, new Intent().putExtra("absolutePath", data.getPath()));
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that ends outside mainLayout's visible area closes the screen. Before the layout
        // is inflated mainLayout is null, and touches go to the default handling.
        if (mainLayout != null && event.getAction() == MotionEvent.ACTION_UP) {
            mainLayout.getGlobalVisibleRect(visibleRect);
            if (!visibleRect.contains((int) event.getX(), (int) event.getY())) {
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void overridePendingTransition(int enter_anim, int exit_anim) {
        // Ignores the requested animations and always passes 0 and 0.
        super.overridePendingTransition(0, 0);
    }

    Rect visibleRect = new Rect();

    /**
     * Colours only the number. For example, with value 120 the span covers characters 0 to 3 and
     * leaves the currency string in its default colour.
     */
    public CharSequence getBalanceString(Context context, int value) {
        String amountText = String.valueOf(value);
        String currencyText = context.getString(R.string.present_yuebi);
        String result = amountText + currencyText;
        SpannableString ss = new SpannableString(result);
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.uniform_text_5)), 0, amountText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

}
