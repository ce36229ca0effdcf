/*
 * Drives the voice-chapter purchase page: it loads prices and balance for a book and chapter, lets
 * the user pick an option, and then either sends the user to recharge or buys the option and
 * queues its audio files for download. init must run first, because it stores the book id, chapter
 * index and extra tip in the model, and refresh and reload reuse them. Page data comes from
 * protocol 112 and the purchase uses protocol 113, both through NetDataManager. Each callback
 * checks the view again because it can be gone when a reply arrives. selectItem stores the option
 * that reload later spends.
 */
package com.tormelin.mvp.voiceBuy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ServiceHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.IDownloadService;
import com.tormelin.html.FontTagHandler;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.realvoice.RealVoiceDialogs;
import com.tormelin.realvoice.RealVoiceSettings;
import com.tormelin.realvoice.VideoCachePathResolver;
import com.tormelin.realvoice.receiver.VoiceBuyRefreshReceiver;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceBuyPresenter extends BasePresenter<VoiceBuyContract.VoiceBuyView, VoiceBuyContract.VoiceBuyModel> implements VoiceBuyContract.VoiceBuyPresenter {

    public VoiceBuyPresenter(VoiceBuyContract.VoiceBuyView iView) {
        super(iView);
    }

    @Override
    public void onContentClick() {
        if (getView() != null) {
            getView().setAnimationDuration(100L);
            getView().closeWithResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void confirmPurchase() {
        // When the model reports free tips, confirming only closes the page and no request is
        // sent.
        if (getModel().hasFreeTips()) {
            if (getView() != null) getView().closePage();
            return;
        }
        // Without permission from RealVoiceSettings, a confirm dialog is shown first, which needs
        // the view to be a Context. Only its second button goes on to reload; the other callbacks
        // leave the page open with nothing bought.
        if (RealVoiceSettings.isVoiceAllowed()) {
            reload();
        } else {
            RealVoiceDialogs.showConfirmDialog((Context) getView(), R.string.voice_no_wifi_download, R.string.cancel, R.string.continue_listener, new RealVoiceDialogs.DialogCallback() {
                @Override
                public void onFirstButton(Dialog dialog) {

                }

                @Override
                public void onSecondButton(Dialog dialog) {
                    reload();
                }

                @Override
                public void onConfirmedWithCheck(Dialog dialog) {

                }
            });
        }
    }

    @Override
    public void selectItem(ProtocolData.Response_112_MulityWMLInfo item) {
        // With free tips the button gets the plain confirm label and the selection is not stored
        // in the model.
        if (getModel().hasFreeTips()) {
            String confirmText = ResourceUtil.getString(R.string.common_btn_confirm);

            if (getView() != null) getView().setConfirmText(confirmText);
            return;
        }

        if (item != null) {
            getModel().setSelectedItem(item);

            String confirmText;
            Spanned price;
            // Equal Coin and Origin_Coin show a single price; otherwise both are shown. For
            // example, Origin_Coin 100 and Coin 80 fill the discount text with 100 then 80.
            if (item.Coin == item.Origin_Coin) {
                price = Html.fromHtml(String.format(ResourceUtil.getString(R.string.voice_buy_need_money), item.Coin), null, new FontTagHandler());
            } else {
                price = Html.fromHtml(String.format(ResourceUtil.getString(R.string.voice_buy_discount_money), item.Origin_Coin, item.Coin), null, new FontTagHandler());
            }
            if (getView() != null) getView().setPriceText(price);

            // The label only reflects whether the user can afford the item. With a total of 50, an
            // item costing 80 shows the recharge label, and reload then sends the user to pay
            // instead of buying.
            if (item.Coin <= getModel().getTotalMoney()) {
                confirmText = ResourceUtil.getString(R.string.common_btn_confirm);
            } else {
                confirmText = ResourceUtil.getString(R.string.voice_buy_recharge);
            }
            if (getView() != null) getView().setConfirmText(confirmText);

        }
    }

    @Override
    public VoiceBuyContract.VoiceBuyModel createModel() {
        return new VoiceBuyModelImpl();
    }

    /**
     * Binds the download service just long enough to register each item as a status listener, then
     * unbinds from inside onConnected. An exception there skips the remaining items and the
     * unbind, and is only logged.
     */
    public void startDownload(final List<DownloadData> downloads) {
        DownloadServiceConnection serviceConnection = new DownloadServiceConnection() {
            @Override
            public void onConnected() {
                IDownloadService service;
                try {
                    service = getService();

                    if (service != null) {
                        for (DownloadData data : downloads) {
                            service.registerStatusListener(data);
                        }
                    }

                    unbindDownloadService(this);
                } catch (Exception e) {
                    Logger.d(e);
                }
            }
        };
        ServiceHelper.getInstance().bindService(ApplicationInit.appContext, DownloadManagerService.class, null,
                serviceConnection, Context.BIND_AUTO_CREATE, true);
    }

    public void unbindDownloadService(DownloadServiceConnection serviceConnection) {
        if (serviceConnection != null) {
            ServiceHelper.getInstance().unbindService(ApplicationInit.appContext, DownloadManagerService.class,
                    serviceConnection, false);
        }
    }

    public void showNetworkError() {
        ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
    }

    @Override
    public void reload() {
        ProtocolData.Response_112_MulityWMLInfo item = getModel().getSelectedItem();
        if (item != null) {
            // An item the user cannot afford is not bought. The user is sent to payment and the
            // page closes, which needs the view to be an Activity.
            if (item.Coin > getModel().getTotalMoney()) {
                //充值
                if (getView() != null) {
                    NdActionDispatcher.create((Activity) getView()).payIfLoggedIn();
                    getView().closePage();
                }
                return;
            }

            // The purchase request reuses the book id and chapter index stored by init, plus the
            // chosen option's TypeNum.
            NetWriter netWriter = new NetWriter();
            netWriter.append("BookId", getModel().getPayTitle());
            netWriter.append("ChapterIndex", getModel().getPageIndex());
            netWriter.append("typevalue", item.TypeNum);
            String url = netWriter.url(113);
            new NetDataManager().submitPullIfExpired(DataSourceType.ACT, 113, url, ProtocolData.Response_113.class, null, null, new DataListener<ProtocolData.Response_113>() {
                @Override
                public void onPulled(int id, ProtocolData.Response_113 response, DataResult extra) {
                    // Only resultState 10000 counts as success; any other value shows the server's
                    // errMsg and leaves the page open.
                    if (response.resultState == 10000) {
                        VideoCachePathResolver pathResolver = new VideoCachePathResolver(ApplicationInit.appContext);
                        ToastHelper.queueShortRes(R.string.download_start);
                        String path;
                        DownloadData data;
                        List<DownloadData> list = new ArrayList<>();
                        // Walks the download list from last to first and skips entries whose
                        // resolved file already exists, so buying again only queues the missing
                        // files.
                        for (int i = response.DownList.size() - 1; i >= 0; i--) {
                            String url = response.DownList.get(i).DownloadUrl;
                            //判断是否存在
                            path = pathResolver.resolve(url);
                            File voiceFile = new File(pathResolver.resolve(url));
                            if (!voiceFile.exists()) {
                                data = new DownloadData();
                                data.setType(19);
                                data.setCategory(url);
                                data.setShowToast(false);
                                data.setName(response.DownList.get(i).ChapterName);
                                data.setPath(path);
                                // The id comes from the url's string hash, so the same url always
                                // gets the same id; an empty url gets an empty id.
                                data.setId(StringUtil.isEmpty(url) ? "" : String.valueOf(url.hashCode()));
                                list.add(data);
                            }
                        }
                        // The download starts even when the list is empty. The page then closes, a
                        // refresh broadcast goes out for the book, and the report carries the
                        // whole DownList, not only the queued entries.
                        startDownload(list);
                        if (getView() != null) getView().closePage();
                        VoiceBuyRefreshReceiver.sendRefresh((Context) getView(), getModel().getPayTitle());
                        //上报下载
                        ReadActionReporter.reportBatch(getModel().getPayTitle(), ReadActionReporter.DO_TYPE_4, ReadActionReporter.BOOK_TYPE_1, getModel().getExtraTip(), "", getModel().getPageIndex() + "", response.DownList);
                    } else {
                        ToastHelper.queueShortText(response.errMsg);
                    }
                }

                @Override
                public void onError(int id, int errorCode, DataResult extra) {
                    // Network errors only show a toast; the page stays open.
                    showNetworkError();
                }

                @Override
                public void onException(int id, int errorCode, DataResult extra, Throwable exception) {
                    // Exceptions are passed to DataListenerHelper rather than handled here.
                    DataListenerHelper.notifyException(this, id, errorCode, extra, exception);
                }
            }, true);
        }
    }

    @Override
    public void refresh() {
        // Requests protocol 112 again with the stored book and chapter, but only updates the
        // balance display, not the items, explain text or tips.
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", getModel().getPayTitle());
        netWriter.append("ChapterIndex", getModel().getPageIndex());
        String url = netWriter.url(112);
        NetDataManager dataManager = new NetDataManager();
        if (getView() != null) getView().showDefaultWaiting();

        dataManager.submitPullIfExpired(DataSourceType.ACT, 112, url, ProtocolData.Response_112.class, null, null, new DataListener<ProtocolData.Response_112>() {
            @Override
            public void onPulled(int id, ProtocolData.Response_112 response, DataResult extra) {
                // Unlike init, a failed reply here hides the waiting indicator and shows a toast
                // but keeps the page open.
                if (response.resultState == 10000) {
                    if (getView() != null) {
                        // The response is loaded into the model only while a view exists, so a
                        // reply that arrives after the page is gone is dropped.
                        getModel().loadResponse(response);
                        getView().showRemain(getModel().getUserMoney(), getModel().getGiftMoney(), getModel().canUseGiftMoney());
                        getView().hideWaiting();
                    }
                } else {
                    if (getView() != null) getView().hideWaiting();
                    showNetworkError();
                }
            }

            @Override
            public void onError(int id, int errorCode, DataResult extra) {
                if (getView() != null) {
                    getView().hideWaiting();
                    showNetworkError();
                }
            }

            @Override
            public void onException(int id, int errorCode, DataResult extra, Throwable exception) {
                DataListenerHelper.notifyException(this, id, errorCode, extra, exception);
            }
        }, true);
    }

    @Override
    public void init(String BookId, int PageIndex, String extraTip) {
        // Without a view or a book id nothing is stored and no request is sent, so refresh and
        // reload later run with whatever the model already holds.
        if (getView() == null || TextUtils.isEmpty(BookId)) return;

        getView().showDefaultWaiting();
        getModel().setPayTitle(BookId);
        getModel().setPageIndex(PageIndex);
        getModel().setExtraTip(extraTip);

        NetDataManager dataManager = new NetDataManager();
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", BookId);
        netWriter.append("ChapterIndex", PageIndex);
        String url = netWriter.url(112);
        dataManager.submitPullIfExpired(DataSourceType.ACT, 112, url, ProtocolData.Response_112.class, null, null, new DataListener<ProtocolData.Response_112>() {
            @Override
            public void onPulled(int id, ProtocolData.Response_112 response, DataResult extra) {
                // On success the model is loaded first and the view is built from it in this
                // order; the cannot-buy tip is shown only when free tips exist.
                if (response.resultState == 10000) {
                    if (getView() != null) {
                        getModel().loadResponse(response);
                        getView().initView();

                        getView().showExplain(getModel().getBottomWord(), getModel().getBottomWordColor(), getModel().getBottomWordLink());

                        getView().showItems(getModel().getItems());
                        getView().showRemain(getModel().getUserMoney(), getModel().getGiftMoney(), getModel().canUseGiftMoney());
                        if (getModel().hasFreeTips()) {
                            getView().showCannotBuyTip(getModel().getFreeTips());
                        }
                        getView().hideWaiting();
                    }
                } else {
                    // Unlike refresh, any failed reply or network error here closes the page after
                    // the toast.
                    if (getView() != null) {
                        showNetworkError();
                        getView().hideWaiting();
                        getView().closePage();
                    }
                }
            }

            @Override
            public void onError(int id, int errorCode, DataResult extra) {
                if (getView() != null) {
                    showNetworkError();
                    getView().hideWaiting();
                    getView().closePage();
                }
            }

            @Override
            public void onException(int id, int errorCode, DataResult extra, Throwable exception) {
                DataListenerHelper.notifyException(this, id, errorCode, extra, exception);
            }
        }, true);
    }
}
