/*
 * Holds the process-wide download state. init stores the application Context and builds one GET
 * and one POST downloader that share the same UrlProxyListener, and the getters hand them back by
 * request method. A HandlerThread started when the class loads supplies the Looper for download
 * callbacks. A lazily built DocumentBuilder is shared by every XML parse in BaseDownloadTask
 * subclasses. The network checks read system services through the stored Context, so init must run
 * before any of them.
 */
package com.tormelin.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.UrlEncoder;
import com.tormelin.common.ResultMessage2;
import com.tormelin.download.url.UrlProxyListener;
import com.tormelin.request.UrlHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class DownloadFactory {
    public DownloadFactory() {
    }

    private static boolean isInitialized = false;

    private static Context appContext;

    private static Looper looper;

    static {
        // Started in the static initializer, so its Looper exists before any task asks for one;
        // nothing in this class stops the thread.
        HandlerThread instance = new HandlerThread("download_factory");
        instance.start();

        // HandlerThread.getLooper waits until the started thread has created its Looper, so this
        // field is set by the time class loading ends.
        looper = instance.getLooper();
    }

    /**
     * Both fields stay null until init runs, and being public they can also be reassigned from
     * outside.
     */
    public static DownloadClient getDownloader;
    public static DownloadTaskClient postDownloader;
    /**
     * Shared by every parseDocument call; it stays null if construction failed, so the next
     * getDocumentBuilder call tries again.
     */
    private static DocumentBuilder documentBuilder = null;

    /**
     * synchronized makes the null check and the creation one step, so concurrent first calls build
     * only one instance.
     */
    private static synchronized DocumentBuilder getDocumentBuilder() {
        if (null == documentBuilder) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                documentBuilder = factory.newDocumentBuilder();
                // 外部实体一律解析为空内容
                documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            } catch (Exception ex) {
                // The failure is only logged, so callers get null and must handle it.
                Logger.d(ex);
            }
        }

        return documentBuilder;
    }

    public enum RequestMethod {
        get, post,
    }

    public static DownloadApi getDownloaderByMethod(RequestMethod method) {
        // post selects the POST downloader and every other value, get included, selects the GET
        // one; a null method throws NullPointerException from the enum switch.
        switch (method) {
            case post:
                return postDownloader;
            default:
                return getDownloader;
        }
    }

    /**
     * 获取 get 请求方式的downloader
     */
    public static HttpGetDownloader getGetDownloader() {
        // Before init the field is null and the cast yields null; init stores an HttpGetDownloader
        // here, so afterwards the cast matches.
        return (HttpGetDownloader) getDownloaderByMethod(RequestMethod.get);
    }

    /**
     * 获取 post 请求方式的downloader
     */
    public static HttpDownloader getPostDownloader() {
        // Null before init; init stores an HttpDownloader here, so afterwards the cast matches.
        return (HttpDownloader) getDownloaderByMethod(RequestMethod.post);
    }

    public static void init(Context context, UrlProxyListener urlProxy) {
        appContext = context;
        getDownloader = new HttpGetDownloader<>(context, urlProxy);
        postDownloader = new HttpDownloader<>(context, urlProxy);
    }

    /**
     * 判断用户的网络是否已连接。
     *
     * @return 判断用户的网络是否已连接。true为已连接，false为未连接。
     */
    public static boolean isNetworkAvailable() {
        // appContext is set only by init, and getSystemService runs outside the try, so a call
        // before init throws instead of returning false.
        ConnectivityManager manager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean b_result = false;
        try {
            NetworkInfo ni = manager.getActiveNetworkInfo();
            // Only a non-null active network that reports connected gives true; any exception from
            // the query is printed and the result stays false.
            b_result = (ni != null) && (ni.isConnected());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b_result;
    }

    /**
     * 判断移动网络是否已连接。
     *
     * @return 判断移动网络是否已连接。true为已连接，false为未连接。
     */
    public static boolean isMobileConnected() {
        ConnectivityManager manager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks up the mobile network by type whether or not it is the active one; null means the
        // device reports no such network.
        NetworkInfo ni = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (ni != null) && (ni.isConnected());
    }

    /**
     * 判断无线网络是否已连接。
     *
     * @return 判断无线网络是否已连接。true为已连接，false为未连接。
     */
    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (ni != null) && (ni.isConnected());
    }

    /**
     * 判断用户wifi是否打开。
     *
     * @return true为已打开，false为未打开。
     */
    public static boolean isWifiEnabled() {
        WifiManager wifiMgr = (WifiManager) appContext
                .getSystemService(Context.WIFI_SERVICE);
        // Reports whether Wi-Fi is switched on, which can be true while no Wi-Fi network is
        // connected.
        return wifiMgr.isWifiEnabled();
    }

    /**
     * 下载回调使用的Looper，未创建时为主线程Looper
     */
    public static Looper getLooper() {
        return looper == null ? Looper.getMainLooper() : looper;
    }

    public static interface ProgressListener {
        public void onUpdate(int preogress);
    }

    /**
     * Base for typed downloaders: subclasses read the timeouts and retry count through the
     * protected getters, and turn a response stream into a DownloadPayload or a DOM Document;
     * getLooper returns the shared download Looper.
     */
    public static abstract class BaseDownloadTask<T extends ResultMessage2>
            implements DownloadApi<T> {

        public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

        private byte[] responseBody;
        private HashMap<String, Object> headers;

        /**
         * Zero unless set; setRetryTimes returns the value it stores.
         */
        private int retryTimes = 0;

        private int readTimeout = 30000;//30s read timeout
        private int connectTimeout = 30000; //30s connect
        /**
         * Static, so setClientInfo changes both values for every task in the process at once.
         */
        private static String clientKey = "";
        private static String clientInfo = "";

        protected Context context;

        protected int getRetryTimes() {
            return retryTimes;
        }


        protected int getConnectTimeout() {
            return connectTimeout;
        }

        protected byte[] getResponseBody() {
            return responseBody;
        }

        protected Looper getLooper() {
            return DownloadFactory.getLooper();
        }

        /**
         * The byte array StreamUtil builds from the stream becomes the payload data; an
         * IOException is rethrown unchanged, and this method does not close the stream itself.
         */
        protected DownloadPayload readResponse(InputStream stream)
                throws IOException {
            try {
                byte[] bytes = StreamUtil.toByteArray(stream);
                DownloadPayload payload = new DownloadPayload();
                payload.setData(bytes);
                return payload;
            } catch (IOException e) {
                throw e;
            }
        }

        //set Get Read Timeout
        protected void setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
        }

        //set retry times
        protected int setRetryTimes(int time) {
            return this.retryTimes = time;
        }

        //set Connect timeout
        protected void setConnectTimeout(int time) {
            connectTimeout = time;
        }

        public BaseDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        public void setSignature(byte[] value) {
            // The bytes passed to setSignature are what getResponseBody later returns.
            responseBody = value;
        }

        @Override
        public void setHeaders(HashMap<String, Object> headers) {
            this.headers = headers;
        }

        protected int getReadTimeout() {
            return this.readTimeout;
        }

        public Map<String, String> buildClientInfoHeaders(String clientInfo) {
            Map<String, String> newHeader = new HashMap<String, String>();
            // The parameter is what goes into the single clientinfo header, not the static
            // clientInfo set by setClientInfo; each call builds a new map.
            newHeader.put("clientinfo", UrlHelper.buildTrackingJson(clientInfo));
            return newHeader;
        }

        public static void setClientInfo(String key, String path) {
            clientKey = key;
            try {
                // If encoding throws, the exception is printed and clientInfo keeps its previous
                // value, while clientKey has already been updated.
                clientInfo = UrlEncoder.encodeWithCharset(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * 解析为文档
         */
        protected static Document parseDocument(InputStream stream) {
            Document doc = null;
            try {
                // A null stream, a null builder or any parse exception all give null, so callers
                // must check the result.
                if (stream != null) {
                    DocumentBuilder builder = DownloadFactory.getDocumentBuilder();
                    if (builder != null)
                        doc = builder.parse(stream);
                }
            } catch (Exception ex) {
                Logger.d(ex);
            }

            return doc;
        }
    }

    /**
     * All methods are no-ops, so subclasses override only what they need.
     */
    public static abstract class DownloadCallback<T> {

        public void onStart(int downId) {

        }

        public void onError(int downId, Exception ex) {

        }

        public void onSuccess(T result, String filePath) {

        }

        public void onProgress(int progress) {

        }

        public void onFinish(int downId) {

        }
    }
}
