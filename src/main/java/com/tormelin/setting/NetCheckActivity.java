/*
 * Runs a network diagnosis on screen and lets the user send the printed report as feedback.
 * onCreate starts checkTask, which prints the app version, device model, OS version, network type
 * and public IP, then pings netCheckUrl, baseUrl and resUrlHead. When checkTask finishes, a chain
 * of PingTask hops traces the route to baseUrl, and endTrace then starts a second trace to
 * resUrlHead. The hop state lives in activity fields (nHop, lastHost, pingTime, results), and each
 * hop is started from the previous hop's onPostExecute, so the hops run one at a time and in
 * order. The send button stays disabled from the start until the second trace ends.
 */
package com.tormelin.setting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig2;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.net.ping.NetworkInfo2;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetCheckActivity extends BaseActivity {

    /**
     * These are the three hosts pinged by checkTask, in this order. baseUrl is also the first
     * traced host and resUrlHead the second.
     */
    private String netCheckUrl = ResourceUtil.getString(R.string.net_check_url);
    private String baseUrl = AppConfig2.apiUrlHead;
    private String resUrlHead = ResourceUtil.getString(R.string.res_url_head);


    private TextView resultView;

    private ScrollView scrollView;

    /**
     * This is kept so onDestroy can cancel it. PingTask instances are not held anywhere; they stop
     * through the destroyed flag instead.
     */
    private AsyncTask checkTask = null;


    private static final String PERCENT_100 = "100%";
    private static final String OPEN_PAREN = "(";
    private static final String CLOSE_PAREN = ")";
    /**
     * These message ids go through defaultHandler to doHandle, which runs them on the main thread.
     */
    private static final int MSG_SCROLL_BOTTOM = 0x1;
    private static final int MSG_BUTTON_DISABLE = 0x4;
    private static final int MSG_BUTTON_ENABLE = 0x8;


    /**
     * MAX_HOP is the highest TTL a trace uses. nHop is the TTL for the next ping; it starts at 1
     * and endTrace resets it between traces.
     */
    private final int MAX_HOP = 30;
    private int nHop = 1;

    private static final String STR_PING = "PING";
    private static final String STR_TIME = "time=";
    private static final String STR_FROM = "From";
    private static final String STR_EXCEED = "exceed";
    private static final String STR_from = "from";

    // 目标主机地址，某一跳的地址与其一致时结束trace
    private String lastHost = "";
    /**
     * This is the time in ms from launching ping to reading a "From"/"from" line. It keeps the
     * previous hop's value when no such line appears.
     */
    private float pingTime = 0;
    /**
     * Holds one entry per hop of the current trace, in hop order; endTrace prints their hosts.
     */
    private List<PingResult> results = new ArrayList<PingResult>();

    /**
     * This gates sendClickListener. Only doHandle changes it.
     */
    private boolean canSend = false;

    /**
     * This is set in onDestroy and checked at the start of PingTask.onPostExecute, so no further
     * hop is started after destruction.
     */
    private boolean destroyed = false;

    private UserInfo userInfo;
    private FeedbackAgent feedbackAgent;
    private Conversation conversation;

    private NavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.net_check_activity);
        resultView = (TextView) findViewById(R.id.tv_info);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);

        navigationBar.setUpRightListener(sendClickListener);
        navigationBar.setUpRightViewBg(SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
        navigationBar.setUpRightViewTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));

        // The feedback user info carries the user's uid as its contact. If reading the uid throws,
        // the exception is printed and the info is still set, but without a contact.
        feedbackAgent = new FeedbackAgent(this);
        userInfo = new UserInfo();
        try {
            Map<String, String> mapContact = new HashMap<String, String>();
            mapContact.put("plain", String.valueOf(UserSession.getUser().getUid()));
            userInfo.setContact(mapContact);
        } catch (Exception e) {
            e.printStackTrace();
        }
        feedbackAgent.setUserInfo(userInfo);
        feedbackAgent.updateUserInfo();
        // sendFeedback adds the report to this conversation.
        conversation = feedbackAgent.getDefaultConversation();


        // doInBackground runs on a pool thread, and each publishProgress string is appended on the
        // main thread by onProgressUpdate, in call order. The sleeps pace the output so lines
        // appear one by one.
        checkTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    String setVersion = getString(R.string.app_version) + ApplicationInit.versionName + "\n";
                    Thread.sleep(200);
                    publishProgress(setVersion);

                    String setPhone = getString(R.string.phone_model) + Build.MODEL + "\n";
                    Thread.sleep(200);
                    publishProgress(setPhone);

                    String setSystem = getString(R.string.system_version) + Build.VERSION.RELEASE + "\n";
                    Thread.sleep(200);
                    publishProgress(setSystem);

                    String setNet = getString(R.string.net_type);
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    // This checks whether the Wi-Fi adapter is enabled and joined to a network.
                    // When it is, the carrier and the active network type are not reported.
                    if (wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null
                            && wifiManager.getConnectionInfo().getNetworkId() != -1) {
                        setNet += "wifi";
                    } else {
                        // This branch reports the carrier name, then a colon, then the active
                        // network's details.
                        setNet = setNet + AppUtils.getCarrierName(NetCheckActivity.this);
                        setNet = setNet + ":";
                        ConnectivityManager connectMgr = (ConnectivityManager) ApplicationInit.appContext
                                .getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
                        if (networkInfo == null || !networkInfo.isAvailable()) {
                            setNet += getString(R.string.net_connect_error);
                        } else {
                            // Network types other than Wi-Fi and mobile add nothing after the
                            // colon.
                            int netType = networkInfo.getType();
                            if (netType == ConnectivityManager.TYPE_WIFI) {
                                setNet += "new wifi";
                            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                                String specType = networkInfo.getExtraInfo();
                                String netTypeName = networkInfo.getSubtypeName();
                                setNet = setNet + "-" + netTypeName + "-" + specType;
                            }
                        }
                    }
                    setNet += "\n";
                    Thread.sleep(200);
                    publishProgress(setNet);

                    // fetchPublicIp does blocking network I/O, which is only acceptable because
                    // this runs off the main thread.
                    String setIp = "ip: " + fetchPublicIp();
                    setIp += "\n";
                    publishProgress(setIp);

                    Thread.sleep(100);
                    publishProgress(getString(R.string.please));
                    Thread.sleep(100);
                    publishProgress(getString(R.string.shao_string));
                    Thread.sleep(100);
                    publishProgress(getString(R.string.deng_string));
                    Thread.sleep(100);
                    publishProgress(" .");
                    Thread.sleep(100);
                    publishProgress(" .");
                    Thread.sleep(100);
                    publishProgress(" .");
                    Thread.sleep(100);
                    publishProgress(" .");
                    Thread.sleep(100);
                    publishProgress(" .\n\n");

                    // params[0], params[1] and params[2] are netCheckUrl, baseUrl and resUrlHead,
                    // in the order passed to executeOnExecutor.
                    String p1 = AppUtils.pingDomain(params[0]);
                    Thread.sleep(300);
                    publishProgress(p1, "\n");

                    String p2 = AppUtils.pingDomain(params[1]);
                    Thread.sleep(300);
                    publishProgress(p2, "\n");

                    String p3 = AppUtils.pingDomain(params[2]);
                    Thread.sleep(300);
                    publishProgress(p3, "\n");

                    publishProgress("=================\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // nType 0 marks the first trace. Its endTrace chains the resUrlHead trace with
                // nType 1.
                new PingTask(MAX_HOP, baseUrl, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            protected void onPreExecute() {
                resultView.append(getString(R.string.net_check_start));
                resultView.append("=================\n");
                // Sending stays disabled until endTrace for the nType 1 trace enables it.
                defaultHandler.sendEmptyMessage(MSG_BUTTON_DISABLE);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                if (null == resultView) {
                    return;
                }
                // Empty or null values are skipped. An example is an empty ping result passed with
                // its "\n" partner.
                for (String value : values) {
                    if (!TextUtils.isEmpty(value)) {
                        resultView.append(value);
                        defaultHandler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,netCheckUrl, baseUrl, resUrlHead);
    }

    /**
     * Each instance pings one hop at TTL nHop and records one PingResult, then its onPostExecute
     * decides whether to start the next hop or end the trace.
     */
    private class PingTask extends AsyncTask<Void, Void, String> {

        private int nMax;
        /**
         * When nType is 0, endTrace starts the second trace; when it is 1, endTrace finishes the
         * check.
         */
        private int nType;
        private String strUrl;

        public PingTask(int nMax, String strUrl, int nType) {
            this.nMax = nMax;
            this.strUrl = strUrl;
            this.nType = nType;
        }

        @Override
        protected String doInBackground(Void... voids) {

            String ret = "";

            try {
                String strUrl = AppUtils.extractDomain(this.strUrl);
                try {
                    ret = runPing(strUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                PingResult pingRet;
                // A hop with 100% loss and no "exceed" text got no reply. Its entry takes the
                // leftover pingTime, and parseHost gives "*" unless a "From" line exists.
                if (ret.contains(PERCENT_100) && !ret.contains(STR_EXCEED)) {
                    pingRet = new PingResult(parseHost(ret), 0, pingTime);
                } else {
                    // At the last hop, nHop == nMax, the time comes from the reply's own "time="
                    // field rather than wall-clock. If that field is missing, parseFloat throws,
                    // the exception is caught below, and no entry is added for this hop.
                    pingRet = new PingResult(parseHost(ret), 0, nHop == nMax ? Float.parseFloat(parseTimeMs(ret)) : pingTime);
                }

                results.add(pingRet);
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String s) {


            // The do-while(false) only provides a block to leave with return.
            do {
                if (destroyed) {
                    return;
                }
                // An empty result ends this trace here with the hops found so far. That happens
                // when runPing returned no output, since its IllegalArgumentException is caught by
                // the outer catch and ret stays "".
                if (TextUtils.isEmpty(s)) {
                    endTrace(strUrl, nType);
                    return;
                }

                try {
                    // The last entry is the one this hop just added.
                    PingResult retUrl = results.get(results.size() - 1);
                    // The hop state (nHop, lastHost, pingTime, results) lives on the activity, so
                    // only one trace can run at a time. Each hop starts the next one from here on
                    // the main thread, which keeps the hops strictly in order.
                    if (!retUrl.host.equals(lastHost)) { // 尚未到达目标，继续下一跳
                        // If nMax hops pass without a host matching lastHost, the trace ends with
                        // the hops found so far.
                        if (nHop < nMax) {
                            ++nHop;
                            new PingTask(nMax, strUrl, nType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            endTrace(strUrl, nType);
                        }
                    } else {
                        // When the target answers before nMax, nHop jumps to nMax and this hop's
                        // entry is dropped. The target is then pinged again with the full TTL so
                        // the final entry uses the reply's own time. Example: the target answers
                        // at hop 5, so hop 5's entry is removed and a TTL-30 ping runs. Its host
                        // matches lastHost with nHop == nMax, so endTrace follows.
                        if (nHop < nMax) {
                            nHop = nMax;
                            results.remove(results.size() - 1);
                            new PingTask(nMax, strUrl, nType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // 已到最后一跳
                            endTrace(strUrl, nType);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (false);


            super.onPostExecute(s);
        }
    }


    /**
     * Runs one ping at TTL nHop, timing the reply line and recording the target address on the
     * first hop. It blocks until ping exits, so it must run off the main thread.
     */
    private String runPing(String strUrl) throws IOException {

        // -c 发送报文数 -t 生存时间
        String cmd = String.format("/system/bin/ping -c 1 -t %d ", nHop);
        String ret = "";

        long startNanos = 0;
        long fromNanos = 0;

        startNanos = System.nanoTime();
        // Runtime.exec with a single string splits it on whitespace into the command and its
        // arguments.
        Process p = Runtime.getRuntime().exec(cmd + strUrl);
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(p.getInputStream()));

        String line = null;
        while ((line = inputStream.readLine()) != null) {
            ret += line + "\n";
            if (line.contains(STR_FROM) || line.contains(STR_from)) {
                fromNanos = System.nanoTime();
                pingTime = (fromNanos - startNanos) / 1000000.f;
            }
        }
        // The loop above has already read to end of stream, so the process is destroyed only after
        // its output is consumed.
        p.destroy();

        // This is unchecked, not an IOException, so the catch around runPing misses it. The outer
        // catch in doInBackground handles it, leaving ret as "".
        if (ret.equals("")) {
            throw new IllegalArgumentException();
        }

        // Only the first hop's output is used to learn the target address that later hops are
        // compared with.
        if (nHop == 1) {
            // 记录目标主机地址
            lastHost = parseTargetIp(ret);
        }

        return ret;
    }


    /**
     * Returns the replying address of a hop, "*" for a silent hop, or the address in the PING
     * header when no "From" line exists.
     */
    private String parseHost(String input) {

        String ret = "";
        not_found:
        do {
            if (input.contains(STR_FROM)) {
                // The offset 5 skips "From" plus the following space.
                ret = input.substring(input.indexOf(STR_FROM) + 5);

                if (ret.contains(OPEN_PAREN)) {

                    ret = ret.substring(ret.indexOf("(") + 1, ret.indexOf(")"));
                } else {

                    String subStr = ret.substring(0, ret.indexOf("\n"));
                    if (subStr.contains(":")) {
                        ret = subStr.substring(0, subStr.indexOf(":"));
                    } else {
                        ret = subStr.substring(0, subStr.indexOf(" "));
                    }

                }
                break not_found;
            }

            // With no "From" line and 100% loss, the hop did not answer and is shown as "*".
            if (input.contains(PERCENT_100)) {
                ret = "*";
                break not_found;
            }
            // Otherwise the first parenthesized text is used. That is the address in
            // the PING header, so it matches lastHost when the target replied directly.
            ret = input.substring(input.indexOf(OPEN_PAREN) + 1, input.indexOf(CLOSE_PAREN));


        } while (false);

        return ret;
    }

    private String parseTargetIp(String input) {
        String ret = "";
        if (input.contains(STR_PING)) {
            ret = input.substring(input.indexOf(OPEN_PAREN) + 1, input.indexOf(CLOSE_PAREN));
        }
        return ret;
    }

    /**
     * For "... ttl=57 time=12.3 ms", the offset 5 skips "time=", and the text up to the next space
     * gives "12.3".
     */
    private String parseTimeMs(String input) {
        String ret = "";
        if (input.contains(STR_TIME)) {
            ret = input.substring(input.indexOf(STR_TIME) + 5);
            ret = ret.substring(0, ret.indexOf(" "));
        }
        return ret;
    }

    // Prints the hops found so far, whether or not the trace reached its target.
    private void endTrace(String strUrl, int nType) {
        resultView.append("trace desUrl:" + AppUtils.extractDomain(strUrl) + "\n");
        for (PingResult hop : results) {
            resultView.append(hop.host + "\n");
        }
        defaultHandler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
        // nType 1 ends the whole check and allows sending. Otherwise the shared hop state is
        // reset, because the next trace reuses it, and the trace to resUrlHead starts from TTL 1.
        if (nType == 1) {
            resultView.append(getString(R.string.net_check_end));
            defaultHandler.sendEmptyMessage(MSG_BUTTON_ENABLE);
        } else {
            resultView.append("\n");
            nHop = 1;
            lastHost = "";
            pingTime = 0;
            if (results != null) {
                results.clear();
            }
            new PingTask(MAX_HOP, resUrlHead, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * This is built during activity construction on the main thread, so its messages are handled
     * on the main looper.
     */
    private WeakHandler defaultHandler = new WeakHandler(this);

    /**
     * 将检测结果作为反馈发送
     *
     * @param error
     */
    private void sendFeedback(String error) {
        // onClick has already disabled the button, so it is re-enabled here to allow a retry.
        if (!DownloadHelper.isNetworkConnected()) {
            ToastHelper.queueShortRes(R.string.send_no_net_fail_tip);
            defaultHandler.sendEmptyMessage(MSG_BUTTON_ENABLE);
            return;
        }
        conversation.addUserReply(error);
        // Once the user reply is sent, a toast is queued and the activity closes. Developer
        // replies are ignored.
        conversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> list) {
                ToastHelper.queueShortRes(R.string.send_success_tip);
                finish();
            }

            @Override
            public void onReceiveDevReply(List<Reply> list) {

            }
        });

    }

    /**
     * Holds the activity only weakly, so queued messages don't keep it alive. A message arriving
     * after the activity was collected is dropped.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<NetCheckActivity> activityWeakReference;

        public WeakHandler(NetCheckActivity activity) {
            activityWeakReference = new WeakReference<NetCheckActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityWeakReference.get() != null) {
                activityWeakReference.get().doHandle(msg.what);
            }
        }
    }

    /**
     * 处理消息
     *
     * @param msgId
     */
    private void doHandle(int msgId) {
        // This runs on the main thread, so it can touch the scroll view and navigation bar.
        switch (msgId) {
            case MSG_SCROLL_BOTTOM:
                if(scrollView != null) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
                break;

            case MSG_BUTTON_DISABLE:
                canSend = false;
                navigationBar.setRightEnable(false);
                break;

            case MSG_BUTTON_ENABLE:
                canSend = true;
                navigationBar.setRightEnable(true);
                break;
            default:
                break;
        }
    }


    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            // Clicks while canSend is false are ignored. When a send starts, the button is disabled
            // so the same report is not sent twice; it is enabled again if there is no network.
            if (canSend) {
                defaultHandler.sendEmptyMessage(MSG_BUTTON_DISABLE);
                sendFeedback(resultView.getText().toString());
            }
            // The click is tracked on every tap, whether or not sending was allowed.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    /**
     * Scans a public IP lookup page, decoded as GB2312, for the line holding its ic.asp iframe.
     * The returned address is the first element of NetworkInfo2.fetchIpInfo(). Any failure while
     * reading the page is printed and does not stop that final lookup.
     */
    protected String fetchPublicIp() {
        String url = "http://m.ip138.com/";
        InputStream in = null;
        try {
            URL infoUrl = new URL(url);
            URLConnection connection = infoUrl.openConnection();
            in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "GB2312"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.contains(".ip138.com/ic.asp")) {
                    // "<iframe src=" is 12 characters long, so start + 1 + 12 lands just past the
                    // opening quote, and end + 6 extends the cut to the end of "ic.asp". A line
                    // where "ic.asp" does not come after the iframe tag is skipped.
                    int start = line.indexOf("<iframe src=") + 1;
                    int end = line.indexOf("ic.asp");
                    if (end <= start) {
                        continue;
                    }
                    start = start + 12;
                    end = end + 6;
                    line.substring(start, end);
                    break;
                }
            }
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here too, so it is released even when reading throws before
            // reader.close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String[] ipInfo = NetworkInfo2.fetchIpInfo();
        return ipInfo[0];
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops checkTask from starting the trace. A running PingTask chain stops at
        // its next onPostExecute through destroyed. Removing pending messages keeps queued scroll
        // and button updates from reaching the closing screen.
        checkTask.cancel(true);
        checkTask = null;
        destroyed = true;

        if(defaultHandler != null) {
            defaultHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }
}
