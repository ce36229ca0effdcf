/*
 * Sends chapter error reports to the server as request 70032, either directly with an empty
 * network field or after gathering network diagnostics. collectNetworkInfo takes the book id,
 * chapter index and URL from a ChapterInfo and skips any chapter index it has already handled.
 * Otherwise it starts a background task that builds a text report of IP, address, active network,
 * DNS, URL probe, ping and route results. When the task finishes on the main thread, it passes
 * that text to sendChapterError. The reportedChapters list is the only state kept between calls.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.AppConfig;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.net.ping.NetworkInfo2;
import com.tormelin.net.ping.PingLossChecker;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChapterErrorReporter {
    /**
     * Chapter indexes that already had a diagnostic started; entries are only added, never
     * removed, so each index is handled once for the life of this reporter.
     */
    private List<Integer> reportedChapters = new ArrayList<>();

    /**
     * 章节错误上报
     */
    public void reportChapterError(String bookId, int chapterIndex, String errorType, String message, DataListener<ProtocolData.BaseResponse> callback) {
        // Sends straight away with an empty network field, without the diagnostic text that
        // collectNetworkInfo gathers.
        sendChapterError(bookId, chapterIndex, errorType, message, "", callback);
    }

    public void sendChapterError(String bookId, int chapterIndex, String errorType, String message, String networkInfo, DataListener<ProtocolData.BaseResponse> callback) {
        if (AppConfig.debugLog) {
            Logger.d("chapter error report:" + bookId + ",chapterIndex:" + chapterIndex);
        }
        NetWriter netWriter = new NetWriter();

        // Each append adds one keyed request parameter; chapterIndex goes in as an int, and
        // networkInfo may be the multi-line diagnostic text.
        netWriter.append("bookID", bookId);
        netWriter.append("ChapterIndex", chapterIndex);
        netWriter.append("ErrorType", errorType);
        netWriter.append("Message", message);
        netWriter.append("netWorkType", networkInfo);

        String url = netWriter.url(70032);

        NetDataManager netDataManager = new NetDataManager();
        // The protocol id 70032 used to build the URL is passed here too, together with the
        // caller's callback, which collectNetworkInfo leaves null.
        netDataManager.submitPullIfExpired(DataSourceType.ACT, 70032, url, ProtocolData.BaseResponse.class, null, null, callback, true);
    }

    public void collectNetworkInfo(ChapterInfo chapterInfo){
        String bookId = chapterInfo.bookId;
        String chapterUrl = chapterInfo.chapterUrl;
        int chapterIndex = chapterInfo.chapterIndex;
        // A chapter without a book id is dropped before it is recorded, so a later call for the
        // same index can still report it.
        if(StringUtil.isEmpty(bookId)){
            return;
        }
        // indexOf compares boxed values with equals, so any earlier entry with the same index
        // stops the report.
        int intIndex = reportedChapters.indexOf(Integer.valueOf(chapterIndex));
        if(intIndex > -1){
            //同一章节只上报一次
            return;
        }
        if(AppConfig.debugLog){
            Logger.d("collect netWorkfInfo ====="+"bookId:"+bookId + ",chapterIndex:"+chapterIndex + ",chapterUrl:"+chapterUrl);
        }
        String cannotReader = ResourceUtil.getString(R.string.chapter_cannot_reader);
        // The localized cannot-read text becomes the task message, and the callback is null, so
        // nothing here observes the server reply.
        NetworkDiagnosticTask networkDiagnosticTask = new NetworkDiagnosticTask(bookId, chapterIndex, chapterUrl, cannotReader, null);
        // THREAD_POOL_EXECUTOR lets several diagnostics run in parallel instead of queueing on
        // AsyncTask's serial default executor; the blocking probes run off the main thread.
        networkDiagnosticTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The index is recorded as soon as the task starts rather than when it ends, so a repeat
        // call while the probe is still running is also skipped.
        reportedChapters.add(Integer.valueOf(chapterIndex));
    }

    /**
     * Non-static inner class, so onPostExecute can call sendChapterError on the enclosing
     * reporter.
     */
    private class NetworkDiagnosticTask extends AsyncTask<Void, Void, String> {
        Context context = ApplicationInit.appContext;

        private final String bookId;
        private final int chapterIndex;
        private final String message;

        private String chapterUrl;
        private final DataListener<ProtocolData.BaseResponse> callback;

        public NetworkDiagnosticTask(String bookId, int chapterIndex, String chapterUrl, String message, DataListener<ProtocolData.BaseResponse> callback) {
            this.bookId = bookId;
            this.chapterIndex = chapterIndex;
            this.chapterUrl = chapterUrl;
            this.message = message;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            StringBuilder stringBuilder = new StringBuilder();
            // Element 0 is written as the IP and element 1 after the address label, so the array
            // needs at least two entries.
            String[] fetchIpInfo = NetworkInfo2.fetchIpInfo();
            stringBuilder.append("IP:");
            stringBuilder.append(fetchIpInfo[0]);
            stringBuilder.append("\n");

            stringBuilder.append(context.getString(R.string.address_string));
            stringBuilder.append(fetchIpInfo[1]);
            stringBuilder.append("\n");

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            String extra = "";
            // Extra info is added only for non-Wi-Fi networks; for example, type MOBILE, subtype
            // LTE and extra info x give MOBILE[LTE],x.
            if (netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                extra = "," + netInfo.getExtraInfo();
            }

            stringBuilder.append(context.getString(R.string.network_string));
            // With no active network the line reads the literal 无, and netInfo is not
            // dereferenced.
            stringBuilder.append(netInfo == null ? "无" : netInfo.getTypeName() + "[" + netInfo.getSubtypeName() + "]" + extra);
            stringBuilder.append("\n");

            String dnsServers = NetworkInfo2.getDnsServers();
            stringBuilder.append("DNS:");
            stringBuilder.append(dnsServers);
            stringBuilder.append("\n");

            stringBuilder.append("URL:");
            stringBuilder.append(chapterUrl);
            stringBuilder.append("\n");

            // Element 0 goes under the back_string label and element 1 gets an ms suffix, so 120
            // is shown as 120ms.
            int[] probeUrl = NetworkInfo2.probeUrl(chapterUrl);
            stringBuilder.append(context.getString(R.string.back_string));
            stringBuilder.append(probeUrl[0]);
            stringBuilder.append("\n");

            stringBuilder.append(context.getString(R.string.delayed_string));
            stringBuilder.append(probeUrl[1] + "ms");
            stringBuilder.append("\n");

            // An IOException from ping drops only the ping lines not yet appended; the report
            // built so far is kept and the route step still runs.
            try {
                PingLossChecker pingResult = new PingLossChecker();
                String[] ping = pingResult.ping(chapterUrl);
                stringBuilder.append(context.getString(R.string.url_resolve));
                stringBuilder.append(ping[0]);
                stringBuilder.append("\n");

                stringBuilder.append(ping[1]);
                stringBuilder.append("\n");

                // The packet-loss line has no trailing newline, so the route-track label that
                // follows starts on the same line.
                if(!StringUtil.isEmpty(ping[2])){
                    stringBuilder.append(context.getString(R.string.packet_loss));
                    stringBuilder.append(ping[2]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Throwable is caught, so any failure, errors included, still yields a route line
                // of the failed text plus the exception message; an empty result shows the failed
                // text alone.
                String pingHost = NetworkInfo2.pingHost(chapterUrl);
                if(StringUtil.isEmpty(pingHost)){
                    pingHost = context.getString(R.string.failed_string);
                }
                stringBuilder.append(context.getString(R.string.route_track));
                stringBuilder.append(pingHost);
            } catch (Throwable e) {
                e.printStackTrace();
                stringBuilder.append(context.getString(R.string.route_track));
                stringBuilder.append(context.getString(R.string.failed_string) + e.getMessage());
            }
            if(AppConfig.debugLog){
                Logger.d(stringBuilder.toString());
            }

            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after the probes finish; the report goes in the networkInfo
            // position, so it is sent under netWorkType.
            sendChapterError(bookId, chapterIndex, message, "", result, callback);
        }
    }
}
