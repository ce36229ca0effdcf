/*
 * Builds one process-wide OkHttpClient with 15-second connect and read timeouts, an SSL socket
 * factory whose certificate checks defer to the platform's default X509 trust manager, and a
 * hostname verifier that adds checks before the platform default. On Android API 16 through 20,
 * configureTls also installs a TlsForcingSocketFactory and a TLS 1.2-first list of connection
 * specs. The instance is created on the first getInstance call and handed out through getClient.
 */
package com.tormelin.download;

import android.os.Build;
import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class SecureHttpClient {

    public final static int TIMEOUT_SECONDS = 15;

    private OkHttpClient client;

    /**
     * Set as a side effect of createSslSocketFactory; the constructor reads it only after that
     * call, since Java evaluates the sslSocketFactory arguments left to right.
     */
    TrustAllManager trustManager;

    /**
     * Hostnames listed here are refused by the hostname verifier before any certificate check.
     */
    private static String[] blockedHosts = {
    };

    /**
     * On any exception the error is printed and null is returned, and trustManager may be left
     * unset.
     */
    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            trustManager = new TrustAllManager();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }

    /**
     * Every method forwards to the platform default X509 trust manager captured when the instance
     * is created.
     */
    public static class TrustAllManager implements X509TrustManager {

        private final X509TrustManager platformTrustManager = platformTrustManager();

        /**
         * A null KeyStore selects the system's default trust store; the first X509TrustManager
         * found is used, and if none exists IllegalStateException aborts construction.
         */
        private static X509TrustManager platformTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platformTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * 配置TLS版本，最终的请求都是通过OkHttp进行，所以要对OkHttp配置
     */
    private static void configureTls(OkHttpClient.Builder client) {
        // JELLY_BEAN up to just below LOLLIPOP is API 16 through 20; other versions keep the
        // factory set in the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 低版本的Android，此时默认的TLS版本不支持1.2
            final TrustManager[] trustAllCerts;
            try {
                trustAllCerts = new TrustManager[]{new TrustAllManager()};
            } catch (Throwable e) {
                // If the platform trust manager cannot be built, the method returns before
                // touching the builder, so the socket factory and connection specs stay unchanged.
                return;
            }
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustAllCerts, new SecureRandom());
                client.sslSocketFactory(new TlsForcingSocketFactory(sslContext.getSocketFactory()), (X509TrustManager) trustAllCerts[0]);
            } catch (Throwable e) {
                // 可能在未实现“TLS”时抛出异常，这种情况尝试使用“TLSv1.2”
                try {
                    // A second attempt with the explicit "TLSv1.2" protocol name; if it also
                    // fails, the earlier socket factory stays, but the specs below are still
                    // applied.
                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, trustAllCerts, new SecureRandom());
                    client.sslSocketFactory(new TlsForcingSocketFactory(sslContext.getSocketFactory()), (X509TrustManager) trustAllCerts[0]);
                } catch (Throwable e3) {
                    // do nothing
                }
            }

            // Specs are listed in order: TLS 1.2 only with modern cipher suites, then the broader
            // compatible set, then CLEARTEXT, which OkHttp requires in the list to allow plain
            // http URLs.
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).
                    tlsVersions(TlsVersion.TLS_1_2).
                    build();
            List<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
            specs.add(cs);
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);

            client.connectionSpecs(specs);
        }
    }

    public static SecureHttpClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class delays creating the instance until getInstance first touches it, and JVM
     * class initialisation runs that creation once even across threads.
     */
    private static class InstanceHolder{
        public static SecureHttpClient instance = new SecureHttpClient();
    }

    public OkHttpClient getClient() {
        return client;
    }

    private SecureHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .sslSocketFactory(createSslSocketFactory(), trustManager)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession sslSession) {
                        if(TextUtils.isEmpty(hostname))
                            return false;

                        if (Arrays.asList(blockedHosts).contains(hostname))
                            return false;

                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                    }
                });

        // Runs after the constructor's sslSocketFactory call, so on older Android its settings
        // replace those.
        SecureHttpClient.configureTls(builder);
        this.client = builder.build();
    }
}
