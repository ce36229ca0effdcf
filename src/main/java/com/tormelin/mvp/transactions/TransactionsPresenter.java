/*
 * Loads a month's transaction records page by page over protocol 1028 and pushes them to the view.
 * A reload resets the model to page 1, re-enables load-more and shows the waiting view. Each call
 * then requests the next page of getPageSize() items for the stored year and month. A reply
 * shorter than a full page disables load-more and clears hasMore, which stops the checks driven by
 * scrolling. Replies to requests older than the latest reload are dropped.
 */
package com.tormelin.mvp.transactions;

import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.concurrent.Future;

public class TransactionsPresenter extends BasePresenter<TransactionsContract.View2, TransactionsContract.Model> implements TransactionsContract.Presenter {

    private NetDataManager dataLoader;

    private Future<?>      loadTask;

    private boolean loading = false;
    // Counts reloads; an answer to a request sent before the latest reload is ignored.
    private int reloads;
    private boolean hasMore = true;
    private int year;
    /**
     * year and month stay 0 until a date is picked, so the first load and the first opening of the
     * picker use 0 for both.
     */
    private int month;

    public TransactionsPresenter(TransactionsContract.View2 view) {
        super(view);
        dataLoader = new NetDataManager();
    }

    @Override
    public TransactionsContract.Model createModel() {
        return new TransactionsModel();
    }

    @Override
    public void loadRecords(final boolean bReload) {
        if (getView() == null) {
            return;
        }

        // Load-more requests made while one is in flight are dropped. The flag is cleared in onPulled and
        // onError.
        if (loading && !bReload) return;
        NetWriter netWriter = new NetWriter();
        if (bReload) {
            reloads++;
            getModel().resetPage();
            getView().enableLoadMore();
            getView().showDefaultWaiting();
        }
        netWriter.append("year", year);
        netWriter.append("month", month);
        // On a reload resetPage sets 1, so this sends pi=1 and leaves 2 for the next load-more.
        netWriter.append("pi", getModel().nextPage());
        netWriter.append("ps", getModel().getPageSize());
        String url = netWriter.url(1028);

        loading = true;
        // Captures the reload count for this request. A load-more sent while reloads is 3 carries
        // 3; if a reload raises the count to 4 before it answers, its reply is skipped.
        final int reload = reloads;

        dataLoader.pullData(DataSourceType.ACT
                , 1028
                , url
                , ProtocolData.Response_1028.class
                , null
                , null
                , new DataListener<ProtocolData.Response_1028>() {

                    @Override
                    public void onPulled(final int act, final ProtocolData.Response_1028 response_1028, final DataResult dataResult) {
                        if (reload != reloads) return;
                        if (response_1028 != null) {
                            if (response_1028.resultState == 10000 && getView() != null) {
                                getView().showCoinState(response_1028.moneyAmount, response_1028.giftAmount);
                                getView().showRecords(bReload, response_1028.items);
                                getView().finishLoading();
                                // With a page size of 20, a reply of 7 items ends paging. Exactly
                                // 20 keeps hasMore true, so one more page is tried even if it
                                // turns out empty.
                                if (response_1028.items.size() < getModel().getPageSize()) {
                                    getView().disableLoadMore();
                                    hasMore = false;
                                } else {
                                    hasMore = true;
                                }
                            }

                            // The message is queued whatever the result state, as long as a
                            // response arrived.
                            ToastHelper.queueShortText(response_1028.errMsg);
                        }

                        // A null response skips straight here: loading is cleared and the waiting
                        // view hidden, but finishLoading is not called.
                        loading = false;
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                    }

                    @Override
                    public void onError(int protocolNumber, int errorCode, DataResult dataResult) {
                        if (reload != reloads) return;
                        if (getView() != null) {
                            // A failed request stops both refresh indicators, shows the error view
                            // and turns load-more off until the next reload turns it back on.
                            getView().finishLoading();
                            getView().hideRefreshing();
                            getView().disableLoadMore();
                            getView().hideWaiting();
                        }
                        loading = false;
                    }

                    @Override
                    public void onException(final int act, final int errCode, final DataResult dataResult, final Throwable e) {
                        DataListenerHelper.notifyException(this, act, errCode, dataResult, e);
                    }

                }
                , true);
    }

    public boolean isLoading() {
        if (loadTask == null) {
            return false;
        }
        return !loadTask.isDone();
    }

    @Override
    public void loadNextPage() {
        loadRecords(false);
    }

    @Override
    public void onDateSelected(int year, int month) {
        this.year = year;
        this.month = month;
        getView().showYearMonth(this.year, this.month);
        loadRecords(true);
    }

    @Override
    public void onScrollChanged() {
        // Scrolling checks for more only when the list holds at least one full page; for example,
        // 12 items with a page size of 20 never trigger it.
        if (getView() != null && !isLoading() && getView().getItemCount() >= getModel().getPageSize()) {
            if (hasMore) {
                getView().checkLoadMore();
            }
        }
    }

    @Override
    public void onDatePickClicked() {
        getView().showDatePicker(year, month);
    }
}
