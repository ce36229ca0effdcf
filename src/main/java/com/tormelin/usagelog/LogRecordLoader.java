/*
 * Fetches two paged lists of usage log records, one through protocol 3506 and one through 3507,
 * each with its own page counter and page size. A caller asks for either the current page or the
 * next one. A request is built with the page index and size, and on a successful result the
 * records go to the caller's listener along with whether this was the last page. Failed or errored
 * requests never reach the listener.
 */
package com.tormelin.usagelog;

import android.os.Looper;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.List;

public class LogRecordLoader {
    /**
     * Page counters start at 1 and are only ever increased here; a call with isLoadNext or
     * isLoadMore false re-requests the current page rather than going back to the first.
     */
    private int logPageIndex = 1;
    private int logPageSize = 20;
    private int secondPageIndex = 1;
    private int secondPageSize = 20;

    public int getLogPageSize() {
        return logPageSize;
    }

    public void loadLogs(boolean isLoadNext, final LogItemsListener listener) {
        if (isLoadNext) {
            // The page is incremented before the URL is built, so the first next-page call asks
            // for page 2.
            logPageIndex++;
        }
        NetWriter outWriter = new NetWriter();
        outWriter.append("pi", logPageIndex);
        outWriter.append("ps", logPageSize);
        String sURL = outWriter.url(3506);

        NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());
        dataManager.requestData(DataSourceType.ACT, 3506, sURL, ProtocolData.Response_3506.class, null, null, new DataListener<ProtocolData.Response_3506>() {
            @Override
            public void onPulled(int what, ProtocolData.Response_3506 response, DataResult dataResult) {
                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                    if (listener != null) {
                        // isLastPage is a short-page test: with page size 20, 13 items gives true
                        // and 20 gives false, so a final full page is only seen as last after the
                        // following request returns fewer items.
                        listener.onLogItemsLoaded(response.logItems, response.logItems.size() < logPageSize);
                    }
                }
            }
            @Override
            public void onException(int what, int tag, DataResult dataResult, Throwable e) {
                DataListenerHelper.notifyException(this, what, tag, dataResult, e);
            }

            // Errors are dropped, so the listener gets no call at all in that case.
            @Override
            public void onError(int what, int tag, DataResult dataResult) {
            }

        }, true);
    }

    /**
     * Follows the same flow as loadLogs but for protocol 3507; here the whole response goes to the
     * listener, and the last-page test uses secondPageSize.
     */
    public void loadMoreLogs(boolean isLoadMore, final LogsPageListener listener) {
        if (isLoadMore) {
            secondPageIndex++;
        }
        NetWriter outWriter = new NetWriter();
        outWriter.append("pi", secondPageIndex);
        outWriter.append("ps", secondPageSize);
        String sURL = outWriter.url(3507);

        NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());
        dataManager.requestData(DataSourceType.ACT, 3507, sURL, ProtocolData.Response_3507.class, null, null, new DataListener<ProtocolData.Response_3507>() {
            @Override
            public void onPulled(int what, ProtocolData.Response_3507 response, DataResult dataResult) {
                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                    if (listener != null) {
                        listener.onLogsLoaded(response, response.logItems.size() < secondPageSize);
                    }
                }
            }
            @Override
            public void onException(int what, int tag, DataResult dataResult, Throwable e) {
                DataListenerHelper.notifyException(this, what, tag, dataResult, e);
            }

            @Override
            public void onError(int what, int tag, DataResult dataResult) {
            }

        }, true);
    }


    public interface LogItemsListener {
        void onLogItemsLoaded(List<ProtocolData.LogItem> logItems, boolean isLastPage);
    }

    public interface LogsPageListener{
        void onLogsLoaded(ProtocolData.Response_3507 response_3507, boolean isLastPage);
    }

}
