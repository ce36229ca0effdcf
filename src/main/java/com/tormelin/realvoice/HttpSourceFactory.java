package com.tormelin.realvoice;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Factory for DefaultHttpDataSource sources. Every source it creates shares this User-Agent, listener,
 * timeouts and redirect setting.
 */
public final class HttpSourceFactory implements
        HttpDataSource.Factory {

    private final String userAgent;
    private final TransferListener<? super DataSource> listener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;

    private final boolean allowCrossProtocolRedirects;

    /**
     * @param userAgent The User-Agent string that should be used.
     */
    public HttpSourceFactory(String userAgent) {
        // No listener is given, so the library default timeouts apply and cross-protocol redirects
        // are allowed.
        this(userAgent, null);
    }

    @Override
    public DefaultHttpDataSource createDataSource() {
        // A new source is built on each call, and its second argument is always null.
        return new DefaultHttpDataSource(userAgent, null, listener, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects);
    }

    /**
     * @param userAgent The User-Agent string that should be used.
     * @param listener  An optional listener.
     */
    public HttpSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        // Uses the library default connect and read timeouts, and allows redirects between http
        // and https.
        this(userAgent, listener, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
    }

    /**
     * @param userAgent                The User-Agent string that should be used.
     * @param listener                 An optional listener.
     * @param connectTimeoutMillis     The connection timeout that should be used when requesting remote
     *                                 data, in milliseconds.
     * @param readTimeoutMillis        The read timeout that should be used when requesting remote data,
     *                                 in milliseconds.
     * @param allowCrossProtocolRedirects Whether cross-protocol redirects are enabled.
     */
    public HttpSourceFactory(String userAgent, TransferListener<? super DataSource> listener,
                               int connectTimeoutMillis, int readTimeoutMillis,
                               boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }
}
