/*
 * Initializes payment by loading the local pay config on a background executor and, when given an
 * Activity, pulling a dynamic key response from the server. The response is passed to PayManager,
 * and the caller's callback runs if the config was built. The session id in PayManager's config is
 * shared state across these steps. loadDynamicKey creates it once, decryptKey derives a cached
 * encrypted key from it, and requestDynamicKey signs the request URL with it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.billing.BillingCache;
import app.crypto.CryptoUtils;
import app.codec.ParamEncoder;
import app.pay.order.PayConstants;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.RandomUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.thread.ThreadPools;
import com.ralmetix.android.lib.R;

import java.lang.ref.SoftReference;

public class PayInitializer {

    /**
     * A soft reference lets the callback be reclaimed under memory pressure; once it is cleared,
     * the success notification is skipped without error.
     */
    private static SoftReference<InitCallback> callbackRef;

    /**
     * Stays empty until encryption in decryptKey succeeds; a failed attempt leaves it empty, so
     * the next call tries again.
     */
    private static String cachedKey = "";

    /**
     * Synchronized so concurrent callers end up with one session id. Example: a random long of
     * 8312945 gives "8312945", which is longer than 4, so the segment is "8312". A string of four
     * characters or fewer, such as "-42", uses the fixed fallback segment instead.
     */
    private static synchronized String loadDynamicKey() {

        if (TextUtils.isEmpty(PayManager.getInstance().getConfig().sessionId)) {
            String session = String.valueOf(RandomUtil.randomLong());
            int offset = session.length() > 4 ? 4 : 0;
            String segment = offset != 0 ? session.substring(0, offset) : "xxxx";
            String decoded = CryptoUtils.encode((PayConstants.KEY_SEED.substring(0, 20) + segment).getBytes());
            PayManager.getInstance().getConfig().sessionId = decoded;
        }

        return PayManager.getInstance().getConfig().sessionId;
    }
    private static String decryptKey() {

        String key = cachedKey;
        // Called even when the key is already cached because it also makes sure the session id
        // exists; requestDynamicKey reads that id right after this method returns.
        String unsafeToken = loadDynamicKey();

        if (TextUtils.isEmpty(key)) {
            try {
                byte[] envelope = CryptoUtils.encrypt(unsafeToken.getBytes(), "ENCRYPTION_KEY_PLACEHOLDER");
                key = CryptoUtils.encode(envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cachedKey = key;
        return key;
    }

    public static void handleKeyResponse(final String url, final String data) {
        Context ctx = AppContext.getContext();
        // With no connection and no data there is nothing to parse, so only the connection-failed
        // toast is shown and no config is loaded.
        if (!NetworkChecker.isConnected() && data == null) {
            ToastHelper.showShortText(ctx.getString(R.string.ipay_connect_to_server_failed));
            return;
        }

        if (data instanceof String || data == null) {
            // A null body becomes an empty string, which initConfig receives like any other
            // response.
            String raw = (data != null && data instanceof String) ? data : "";
            try {
                // A false result means no config could be built from the response; the init-failed
                // toast is shown and the callback is not run.
                boolean bInitSucc = PayManager.getInstance().initConfig(raw);
                if (!bInitSucc) {
                    ToastHelper.showShortText(ctx.getString(R.string.ipay_app_init_failed));
                    return;
                }
                if(callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onSuccess();
                }
            } catch (Exception e) {

            }
        } else {
            try {
                ToastHelper.showShortText(ctx.getString(R.string.ipay_connect_to_server_failed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void init(Activity activity, InitCallback callback) {
        // 先进行本地支付配置初始化
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    PayManager.getInstance().loadLocalConfig();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(ThreadPools.backgroundExecutor);

        // Stored before the key request so its response can reach the callback; passing null
        // clears any earlier callback.
        callbackRef = callback != null ? new SoftReference<>(callback) : null;

        // 再请求动态密钥（网络）
        if (activity == null) {
            // Without an activity only the local config is loaded; no key request is made, so the
            // callback is not reached from here.
            return;
        }

        // merchantId becomes the first URL format argument, which requestDynamicKey names
        // startTime.
        requestDynamicKey(activity, PayConstants.merchantId);
    }

    public static void requestDynamicKey(Context activity, long startTime) {

        // Must run before the next line because it creates the session id that the signature
        // combines with the sign key.
        String data = decryptKey();
        String orbitSignature = new ParamEncoder().encode(PayManager.getInstance().getSignKey() + PayManager.getInstance().getConfig().sessionId);
        String url = String.format(PayConstants.payUrlFormat, startTime, PayConstants.appId, "3", PayConstants.appVersion, PayConstants.sessionId, data, orbitSignature);

        BillingCache serviceGateway = new BillingCache();
        // Pulled data goes to handleKeyResponse. Exceptions are reported to analytics with the
        // URL, the error code and the stack trace under the "DynamicKey" tag. Errors are passed on
        // to DataListenerHelper.
        serviceGateway.submitPullIfExpired(DataSourceType.ACT, 10000, url, String.class, null, null, new DataListener<String>() {
            @Override
            public void onException(int protocolId, int errorCode, DataResult result, Throwable ex) {
                AnalyticsReporter.reportPayError(url, errorCode, Log.getStackTraceString(ex), "", "DynamicKey");
                Logger.d("errorCode:" + errorCode);
            }

            @Override
            public void onPulled(int protocolId, String data, DataResult result) {
                handleKeyResponse(url,data);
            }

            @Override
            public void onError(int protocolId, int errorCode, DataResult result) {
                DataListenerHelper.notifyIgnored(this, protocolId, errorCode, result);
            }
        }, true);

    }

    public interface InitCallback {
        void onSuccess();
    }
}
