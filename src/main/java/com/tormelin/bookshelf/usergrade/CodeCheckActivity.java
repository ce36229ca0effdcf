/*
 * Lets the user type a code, pre-filled from the launching intent's "code" extra, and sends it as
 * request 40032. On a successful reply, the response type picks the effect: add coins to gift
 * money or to money in the session, record a book file and mark it new on the shelf, or start a
 * book download. After any successful reply the screen closes. A failed reply shows a toast and
 * leaves the screen open so the code can be tried again. The code field carries the text from
 * onCreate to initView, and submitCode overwrites it.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.download.DownloadData;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

/**
 * 兑换
 */
public class CodeCheckActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    /**
     * Never null after onCreate; each submit overwrites it with the current contents of the edit
     * box.
     */
    private String code;
    private TextView submitButton;
    private NavigationBar navigationBar;

    /**
     * Runs after onCreate has read the code, so the box shows the passed code or stays empty.
     */
    private void initView() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        submitButton = (TextView) findViewById(R.id.submit_dui);
        submitButton.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_name);
        if (!TextUtils.isEmpty(code)) {
            nameEdit.setText(code);
        } else {
            nameEdit.setText("");
        }
    }

    /**
     * Empty input shows a toast and sends nothing.
     */
    private void submitCode() {
        code = nameEdit.getText().toString();
        if (nameEdit == null || TextUtils.isEmpty(code)) {
            ToastHelper.queueShortText(getResources().getString(R.string.code_check_none));
            return;
        }
        // The waiting indicator is cleared again in onPulled and onError.
        showWaiting(false, 1, true);

        NetWriter netWriter = new NetWriter();
        netWriter.append("sn", code);
        String requestUrl = netWriter.url(40032);

        // Created with the main looper; the callbacks below update views and finish the activity.
        NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());
        dataManager.submitPullIfExpired(DataSourceType.ACT, 40032, requestUrl,
                ProtocolData.Response_40032.class, null, null, new DataListener<ProtocolData.Response_40032>() {
                    @Override
                    public void onPulled(int nDataKey, ProtocolData.Response_40032 pt, DataResult cache) {
                        if (pt != null) {
                            // errMsg is shown for every reply, success or not, so a success may
                            // queue pt.msg as a second toast.
                            ToastHelper.queueShortText(pt.errMsg);
                            if (pt.resultState == 10000) {
                                // Type 0 adds newCoin to gift money and type 1 adds it to money;
                                // for example, 20 gift money plus newCoin 5 saves 25. Both cases
                                // write the user back and set result 4081. Type 3 records a book,
                                // types 2 and 5 download one, and any other type only shows msg.
                                switch (pt.type) {
                                    case 0:
                                        ToastHelper.queueShortText(pt.msg);

                                        UserSession2 userSession = UserSession.getUser();
                                        if (userSession != null) {
                                            userSession.setGiftMoney(userSession.getGiftMoney() + pt.newCoin);
                                            UserSession.setUser(userSession);
                                        }
                                        // The launching screen receives 4081 only for the two coin
                                        // types.
                                        setResult(4081);
                                        break;
                                    case 1:
                                        ToastHelper.queueShortText(pt.msg);

                                        UserSession2 us = UserSession.getUser();
                                        if (us != null) {
                                            us.setMoney(us.getMoney() + pt.newCoin);
                                            UserSession.setUser(us);
                                        }
                                        setResult(4081);
                                        break;
                                    // If the result of ensureSdcardAppDir equals getSdcardAppDir,
                                    // the sdcard dir is used; otherwise the memory dir is used. An
                                    // empty result skips both the saving and the toast.
                                    case 3:
                                        String dir = StorageUtils.ensureSdcardAppDir();
                                        if (!TextUtils.isEmpty(dir)) {
                                            if (dir.equals(StorageUtils.getSdcardAppDir())) {
                                                dir = StorageUtils.getSdcardAppDir();
                                            } else {
                                                dir = StorageUtils.getMemoryAppDir();
                                            }
                                        }
                                        if (!TextUtils.isEmpty(dir)) {
                                            ProtocolData.Response_40032_Book bookInfo = pt.bookInfo;
                                            // The book is recorded as a file named after the book
                                            // plus .ndl. An existing file is left alone, so
                                            // redeeming the same book again does not re-add it.
                                            File file = new File(dir, bookInfo.bookName + ".ndl");
                                            if (!file.exists()) {
                                                NdlBookHelper.saveBookInfoInternal(false, bookInfo.bookName, "" + bookInfo.bookId,
                                                        5, bookInfo.readOnlineHref, -1, 0, false, "");
                                                BookshelfManager.setFileState(file, true, BookshelfManager.ItemState.NEW);
                                            }
                                            ToastHelper.queueShortText(pt.msg);
                                        }
                                        break;
                                    case 2:
                                    case 5:
                                        ToastHelper.queueShortText(pt.msg);
                                        ProtocolData.Response_40032_Book bookInfo = pt.bookInfo;
                                        // After the base handling runs, the subclass marks the
                                        // finished file as new on the shelf.
                                        DownloadData data = new DownloadData() {
                                            @Override
                                            public void onDownloadFinished() {
                                                super.onDownloadFinished();
                                                BookshelfManager.markNew(getPath());
                                            }
                                        };
                                        // The category holds the download url and the url field
                                        // holds the book id, with type 9.
                                        data.setCategory(pt.downloadUrl);
                                        data.setName(bookInfo.bookName);
                                        data.setType(9);
                                        data.setUrl("" + bookInfo.bookId);
                                        NdActionDispatcher.download(CodeCheckActivity.this, data);
                                        break;
                                    default:
                                        if (!TextUtils.isEmpty(pt.msg)) {
                                            ToastHelper.queueShortText(pt.msg);
                                        }
                                        break;
                                }
                                // Every successful reply closes the screen, whatever its type; a
                                // failed resultState keeps it open.
                                finish();
                            }

                        } else {
                            // A null response is handled like a network error.
                            ToastHelper.queueShortText(getResources().getString(R.string.network_request_error));
                        }
                        // Runs for both null and non-null replies, after the switch and finish.
                        hideWaiting();
                    }

                    @Override
                    public void onError(int nDataKey, int errorCode, DataResult cache) {
                        hideWaiting();
                        ToastHelper.queueShortText(getResources().getString(R.string.network_request_error));
                    }

                    @Override
                    public void onException(int nDataKey, int errorCode, DataResult cache, Throwable exception) {
                        // Exceptions go to the shared helper rather than to a toast.
                        DataListenerHelper.notifyException(this, nDataKey, errorCode, cache, exception);
                    }
                }, true);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Back shows the privacy dialog, then closes the screen.
            case R.id.common_back:
                AppUtils.showPrivacyDialog(this);
                finish();

                break;

            case R.id.submit_dui:
                // When isFrameEnabled rejects the tap, nothing is sent, but the click is still
                // reported to the tracker before returning.
                if (!AppUtils.isFrameEnabled(view.getId(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // The privacy dialog is shown before the request is sent.
                AppUtils.showPrivacyDialog(this);
                submitCode();

                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_check_activity);

        // A missing extra, or any failure while reading it, leaves code empty, so initView never
        // sees null.
        try {
            code = getIntent().getStringExtra("code");
            if (code == null) {
                code = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = "";
        }

        initView();
    }
}
