/*
 * Fetches a paged list of favourite books with request type 130, and updates one book's entry with
 * request type 131, reporting results to callbacks. Both requests go through a NetDataManager
 * built on the main looper. The page number is the only state kept across calls: a refresh sets it
 * to 1, a load more raises it, and a failed load more lowers it again.
 */
package com.tormelin.favorite.ndview;

import android.os.Looper;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

public class FavoriteRequester {

    /**
     * 1-based number of the last requested page.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    public void refresh(final FavoriteRequester.LoadCallback callback) {

        requestPage(false, callback);
    }

    public void requestPage(boolean loadmore, final LoadCallback callback) {
        if (loadmore) {
            // The page is advanced before the request is sent, so a refresh made while this
            // request is pending can replace it.
            this.pageIndex++;
        } else {
            this.pageIndex = 1;
        }

        NetWriter netWriter = new NetWriter();

        // Remembers which page this call asked for, for the rollback in onError.
        final int requestedPage = this.pageIndex;
        netWriter.append("pi", this.pageIndex);
        netWriter.append("ps", pageSize);

        String url_ = netWriter.url(130);

        NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());

        netDataManager.pullData(DataSourceType.ACT, 130, url_,
                ProtocolData.Response_130.class, null, null,
                new DataListener<ProtocolData.Response_130>() {

                    @Override
                    public void onPulled(int requestType, ProtocolData.Response_130 response, DataResult result) {

                        // A result state of 10000 counts as success; any other state passes the
                        // server's message to the callback, and the page number is not rolled back
                        // in that case.
                        if (response.resultState == 10000) {
                            if (callback != null) {
                                callback.onPageLoaded(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(response.errMsg);
                            }
                        }
                    }

                    @Override
                    public void onError(int requestType, int resultState, DataResult result) {
                        // Undoes the advance only if no later call changed the page meanwhile. For
                        // example, after page 3 a load more asks for 4; if it fails the page goes
                        // back to 3, but if a refresh has already set it to 1 the value is left
                        // alone. The callback gets an empty message.
                        if (loadmore && pageIndex == requestedPage) {
                            pageIndex--;
                        }
                        if (callback != null) {
                            callback.onError("");
                        }
                    }

                    @Override
                    public void onException(int requestType, int resultState, DataResult result, Throwable e) {
                        // Exceptions are handed to the shared helper rather than reported to the
                        // callback directly.
                        DataListenerHelper.notifyException(this, requestType, resultState, result, e);
                    }
                }, true);
    }

    public void updateBookFavorite(boolean loadmore, ProtocolData.Response_130_BookItem item, final DeleteCallback callback) {
        NetWriter netWriter = new NetWriter();

        netWriter.append("BookId", item.bookId);
        // With the flag set the request also carries a value of -1; otherwise only the book id is
        // sent.
        if (loadmore) {
            netWriter.append("value", -1);
        }
        String url_ = netWriter.url(131);

        NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());

        netDataManager.pullData(DataSourceType.ACT, 131, url_,
                ProtocolData.BaseResponse.class, null, null,
                new DataListener<ProtocolData.BaseResponse>() {

                    @Override
                    public void onPulled(int requestType, ProtocolData.BaseResponse response, DataResult result) {

                        // Same success rule as the page request: 10000 calls onSuccess, and
                        // anything else passes the server's message.
                        if (response.resultState == 10000) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(response.errMsg);
                            }
                        }
                    }

                    @Override
                    public void onError(int requestType, int resultState, DataResult result) {
                        if (callback != null) {
                            callback.onError("");

                        }
                    }

                    @Override
                    public void onException(int requestType, int resultState, DataResult result, Throwable e) {
                        DataListenerHelper.notifyException(this, requestType, resultState, result, e);
                    }
                }, true);
    }

    public interface LoadCallback {
        void onPageLoaded(ProtocolData.Response_130 response);

        void onError(String errMsg);
    }

    public interface DeleteCallback {
        void onSuccess();

        void onError(String errMsg);
    }
}
